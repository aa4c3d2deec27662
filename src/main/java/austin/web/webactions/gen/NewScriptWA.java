package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the script page on a new script of a kind (script_type: a ScriptTypeEnum number), at a step of the page (sequence). */
public class NewScriptWA extends WebAction {

    /**
     * Lists "sequence", but the constructors set only script_type. Sequence stays unset until
     * setSequence is called.
     */
    private static final Info INFO = new Info("NewScript", ResourceList.PAGE_OBJ_EDIT_SCRIPT, "new",
        new String[] {"script_type", "sequence"}, ResourceList.COMMON_IMAGE_NEW_BUTTON);

    public NewScriptWA(AustinContext ctx, int scriptType) {
        super(ctx, INFO);
        set("script_type", scriptType);
    }

    public NewScriptWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    /**
     * Reads "script_type" back as an int, whichever constructor built the action.
     */
    public int getScriptType() {
        return getInt("script_type");
    }

    public void setSequence(int sequence) {
        set("sequence", sequence);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
