package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens an object group (access control group) on its page (obg_id). */
public class EditObjectGroupWA extends WebAction {

    /**
     * Uses the same page as NewObjectGroupWA. The "edit" doit here and "new_obg" there tell the
     * two apart.
     */
    private static final Info INFO = new Info("EditObjectGroup", ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, "edit",
        new String[] {"obg_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * Sets a fixed id that setObgId can replace later. A call with an Exp argument resolves to the
     * Exp overload, because it is more specific than Object.
     */
    public EditObjectGroupWA(AustinContext ctx, int obgId) {
        super(ctx, INFO);
        set("obg_id", obgId);
    }

    /** Sets the group the action opens, as an expression evaluated in the browser (a drop-down's value). */
    public void setObgId(austin.web.webactions.Exp obgId) {
        set("obg_id", obgId);
    }

    public int getObgId() {
        return getInt("obg_id");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }

    /** Sets the group to open: an id, or an Exp evaluated in the browser (a drop-down's value). */
    public void setObgId(Object obgId) {
        set("obg_id", obgId);
    }
}
