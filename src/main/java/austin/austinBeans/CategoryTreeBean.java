package austin.austinBeans;

import trigo_content.interfaces.ICategoryTree;

/** A hierarchy the user chose (the one being worked on, a map's source or destination). */
public class CategoryTreeBean extends AustinBean {

    public ICategoryTree getBean() {
        return (ICategoryTree) get();
    }

    public void setBean(ICategoryTree tree) {
        set(tree);
        // The name follows the tree; a null tree leaves it empty.
        setName(tree == null ? "" : tree.getName());
    }
}
