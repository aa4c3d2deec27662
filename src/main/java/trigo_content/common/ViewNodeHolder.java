package trigo_content.common;

import austin.context.AustinContext;
import austin.error.AustinException;

import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/** A node of a spec a view shows, by its spec and id; the node is read as the spec is now. */
public class ViewNodeHolder {

    private final int specId;
    private final int nodeId;

    public ViewNodeHolder(int specId, int nodeId) {
        this.specId = specId;
        this.nodeId = nodeId;
    }

    /** The node, or null when the spec no longer has it; an AustinException if the spec cannot be read. */
    public INode getNode(AustinContext ctx) throws AustinException {
        try {
            ISpec spec = ctx.getCatalogMgr().getSpecById(specId);
            return spec == null ? null : spec.getINode(nodeId);
        } catch (AustinException e) {
            // An AustinException passes on unchanged. Other failures are wrapped with the spec id.
            throw e;
        } catch (Exception e) {
            throw new AustinException("The spec " + specId + " could not be read", e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof ViewNodeHolder && ((ViewNodeHolder) o).nodeId == nodeId && ((ViewNodeHolder) o).specId == specId;
    }

    public int hashCode() {
        // Holders that are equal share a node id, so hashing on it alone agrees with equals.
        return nodeId;
    }
}
