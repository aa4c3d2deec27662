/*
 * Builds the commit action that sets the script name for one script type on the category tree
 * detail page. An instance is made either from values or from a posted request, and the getters
 * read the stored parameters back. DOIT and getFormAndJS expose the shared INFO without an
 * instance.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.Exp;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Sets a script attribute (type: a ContainerAttributeEnum db value) of the hierarchy of the session to a script ("" unsets it). */
public class SetCategoryTreeScriptWA extends WebAction {

    private static final Info INFO = new Info("SetCategoryTreeScript", ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, "set_category_tree_script",
        new String[] {"script_name", "type"}, ResourceList.COMMON_IMAGE_COMMIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public SetCategoryTreeScriptWA(AustinContext ctx, String scriptName, String type) {
        super(ctx, INFO);
        set("script_name", scriptName);
        set("type", type);
    }

    public SetCategoryTreeScriptWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    /**
     * Takes an Exp rather than a literal String, stored under the same "script_name" key the value
     * constructor fills.
     */
    public void setScriptName(Exp scriptName) {
        set("script_name", scriptName);
    }

    /**
     * A missing "script_name" comes back as "", so callers cannot tell an absent name from an
     * empty one; getType has no such fallback.
     */
    public String getScriptName() {
        return getString("script_name") == null ? "" : getString("script_name");
    }

    public String getType() {
        return getString("type");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
