package trigo_element.common;

/** A node of a spec by the ids of both (node id -1: the spec as a whole). */
public class SpecNodeId {

    private final int specId;
    private final int nodeId;

    public SpecNodeId(int specId, int nodeId) {
        this.specId = specId;
        this.nodeId = nodeId;
    }

    public int getSpecId() {
        return specId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public boolean equals(Object o) {
        // Equal when both ids match, so the class can serve as a map or set key.
        return o instanceof SpecNodeId && ((SpecNodeId) o).specId == specId && ((SpecNodeId) o).nodeId == nodeId;
    }

    public int hashCode() {
        // Spec 2, node 5 gives 67.
        return specId * 31 + nodeId;
    }

    public String toString() {
        return specId + ":" + nodeId;
    }
}
