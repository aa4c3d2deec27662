package austin.austinBeans;

import trigo_content.interfaces.ISelection;

/** The selection of items the user lists (cat_item_list). */
public class SelectionBean extends AustinBean {

    public ISelection getBean() {
        return (ISelection) get();
    }

    public void setBean(ISelection selection) {
        set(selection);
        // A null selection is stored, with an empty name.
        setName(selection == null ? "" : selection.getName());
    }
}
