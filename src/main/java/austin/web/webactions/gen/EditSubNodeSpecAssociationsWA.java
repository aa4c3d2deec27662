/*
 * Describes the action that lists, in the spec editor, the specs that hold one sub-spec. The only
 * argument is sub_spec_id. An instance is built from that id or from a servlet request, and DOIT
 * exposes INFO's doit field.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Shows, in the spec editor, the specs that hold a sub-spec. */
public class EditSubNodeSpecAssociationsWA extends WebAction {

    /**
     * Unlike the edit actions in this package, INFO takes the view button image, which matches
     * this action only showing associations.
     */
    private static final Info INFO = new Info("EditSubNodeSpecAssociations", ResourceList.PAGE_OBJ_SPEC_TREE, "sub_spec_associations",
        new String[] {"sub_spec_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    public static final String DOIT = INFO.doit;

    public EditSubNodeSpecAssociationsWA(AustinContext ctx, int subSpecId) {
        super(ctx, INFO);
        set("sub_spec_id", subSpecId);
    }

    public EditSubNodeSpecAssociationsWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
