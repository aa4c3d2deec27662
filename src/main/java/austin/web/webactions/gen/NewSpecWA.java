/*
 * Describes the action that starts a new spec. It holds two Info values that differ only in their
 * key, "new" or "new_with_type". Both list spec_type and share the same name, page and image. The
 * constructor is private, so pages use only the static getFormAndJS methods.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Starts a new spec on the specs console: of a type chosen on the way (new_with_type) or not (new). */
public class NewSpecWA extends WebAction {

    private static final Info INFO = new Info("NewSpec", ResourceList.PAGE_OBJ_SPEC_TREE, "new", new String[] {"spec_type"},
        ResourceList.COMMON_IMAGE_NEW_BUTTON);

    /**
     * Same name, page, argument list and image as INFO; only the key differs, which lets a page
     * choose the typed start.
     */
    private static final Info WITH_TYPE = new Info("NewSpec", ResourceList.PAGE_OBJ_SPEC_TREE, "new_with_type",
        new String[] {"spec_type"}, ResourceList.COMMON_IMAGE_NEW_BUTTON);

    private NewSpecWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }

    /**
     * Picks the Info by the flag, for example true gives WITH_TYPE with key new_with_type, and
     * false gives INFO, as the two-argument overload does.
     */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink, boolean withType) {
        return getFormAndJS(ctx, withType ? WITH_TYPE : INFO, backLink);
    }
}
