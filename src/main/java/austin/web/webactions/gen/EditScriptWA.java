package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.Exp;
import austin.web.webactions.WebAction;

/** Opens a script of a kind (script_type: a script type number) on the script page, for a container and its spec; sel_script_name names it. */
public class EditScriptWA extends WebAction {

    /**
     * Lists six names, but the constructor sets only five. "sel_script_name" is set only through
     * setSelScriptName.
     */
    private static final Info INFO = new Info("EditScript", ResourceList.PAGE_OBJ_EDIT_SCRIPT, "edit",
        new String[] {"script_type", "script_name", "sequence", "spec_id", "container_id", "sel_script_name"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public EditScriptWA(AustinContext ctx, int scriptType, String scriptName, int sequence, int specId, int containerId) {
        super(ctx, INFO);
        set("script_type", scriptType);
        set("script_name", scriptName);
        set("sequence", sequence);
        set("spec_id", specId);
        set("container_id", containerId);
    }

    /**
     * Takes an Exp, so the script name is worked out in the browser rather than when the page is
     * rendered.
     */
    public void setSelScriptName(Exp scriptName) {
        set("sel_script_name", scriptName);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
