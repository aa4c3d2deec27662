package austin.austinBeans;

import trigo_element.interfaces.INode;

/** An attribute (node) of a spec the user chose; chosen with no node it stands for none. */
public class SpecAttributeBean extends AustinBean {

    private boolean chosen;

    public INode getAttribute() {
        return (INode) get();
    }

    public void setAttribute(INode node) {
        set(node);
        // Counts as chosen even for a null node, which stands for choosing none.
        chosen = true;
        setName(node == null ? "" : node.getPath());
    }

    public boolean isSet() {
        return chosen;
    }

    public void clear() {
        super.clear();
        // Runs after super.clear, so the bean counts as not set again.
        chosen = false;
    }
}
