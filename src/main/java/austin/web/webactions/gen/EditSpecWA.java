package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens a spec (specid) in the spec editor, of a spec type (spec_type, "" for any). */
public class EditSpecWA extends WebAction {

    private static final Info INFO = new Info("EditSpec", ResourceList.PAGE_OBJ_SPEC_TREE, "edit",
        new String[] {"specid", "spec_type"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * Leaves "spec_type" unset. The two-argument constructor delegates here and then adds it; per
     * the class comment, "" means any type.
     */
    public EditSpecWA(AustinContext ctx, int specId) {
        super(ctx, INFO);
        set("specid", specId);
    }

    public EditSpecWA(AustinContext ctx, int specId, String specType) {
        this(ctx, specId);
        set("spec_type", specType);
    }

    /** The action's form alone (the page prints getJSAction with it). */
    public static String getForm(AustinContext ctx, BackLink backLink) {
        // A null target keeps the form in the same frame or window.
        return getForm(ctx, INFO, backLink, null);
    }

    /** The action's JavaScript function alone. */
    public static String getJSAction() {
        // Pairs with getForm when the page prints the form and the script separately. getFormAndJS
        // prints both.
        return getJSAction(INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
