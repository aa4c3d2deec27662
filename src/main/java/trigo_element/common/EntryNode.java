package trigo_element.common;

import trigo_element.interfaces.INode;

/** An attribute of an entry: the spec node its values are of. */
public class EntryNode {

    private final INode node;

    public EntryNode(INode node) {
        // The node is not checked; a null one makes getId and getPath throw NullPointerException.
        this.node = node;
    }

    public INode getNode() {
        return node;
    }

    public int getId() {
        return node.getId();
    }

    /** The path of the node in its spec. */
    public String getPath() {
        return node.getPath();
    }
}
