package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens a spec (specid) in the spec editor. */
public class EditSpecWA extends WebAction {

    private static final Info INFO = new Info("EditSpec", ResourceList.PAGE_OBJ_SPEC_TREE, "edit",
        new String[] {"specid"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public EditSpecWA(AustinContext ctx, int specId) {
        super(ctx, INFO);
        set("specid", specId);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
