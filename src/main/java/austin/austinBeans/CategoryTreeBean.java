package austin.austinBeans;

import austin.util.Checks;

import trigo_content.interfaces.ICategoryTree;
import trigo_element.interfaces.IUnique;

/** A hierarchy the user chose. */
public class CategoryTreeBean extends AustinBean {

    /** The chosen hierarchy, or, when none is chosen, an IUnique whose id is the default (invalid) one. */
    public Object getBean() {
        return isSet() ? get() : (IUnique) () -> Checks.CATEGORY_TREE_ID_DEFAULT_VALUE;
    }

    /** The chosen hierarchy, or null. */
    public ICategoryTree getTree() {
        return (ICategoryTree) get();
    }

    public void setBean(ICategoryTree tree) {
        set(tree);
        setName(tree == null ? "" : tree.getName());
    }
}
