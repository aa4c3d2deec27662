/*
 * Describes the action that opens the attribute groups of one node in a spec. The constructor
 * stores the spec id, the node id and the node's name under the three names INFO lists, and
 * getFormAndJS returns the matching form and script.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the attribute groups a node of a spec belongs to (node_group_associations). */
public class EditNodeGroupAssociationsWA extends WebAction {

    private static final Info INFO = new Info("EditNodeGroupAssociations", ResourceList.PAGE_OBJ_NODE_GROUP_ASSOCIATIONS, "view",
        new String[] {"spec_id", "node_id", "node_name"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * The node name is stored as given next to the two ids; nothing here checks that it belongs to
     * nodeId.
     */
    public EditNodeGroupAssociationsWA(AustinContext ctx, int specId, int nodeId, String nodeName) {
        super(ctx, INFO);
        set("spec_id", specId);
        set("node_id", nodeId);
        set("node_name", nodeName);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
