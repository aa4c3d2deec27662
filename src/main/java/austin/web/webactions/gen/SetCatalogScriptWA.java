package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Sets a script attribute of the catalog of the detail page (type: a ContainerAttributeEnum db value) to a script name ("" unsets it). */
public class SetCatalogScriptWA extends WebAction {

    private static final Info INFO = new Info("SetCatalogScript", ResourceList.PAGE_OBJ_CATALOG_DETAIL, "set_catalog_script",
        new String[] {"script_name", "type"}, ResourceList.COMMON_IMAGE_COMMIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public SetCatalogScriptWA(AustinContext ctx, String scriptName, String type) {
        super(ctx, INFO);
        set("script_name", scriptName);
        set("type", type);
    }

    /**
     * Rebuilds the action from a submitted request, reading back the keys the other constructor
     * writes.
     */
    public SetCatalogScriptWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    /**
     * Unlike SetCategoryTreeScriptWA.getScriptName, this returns getString's result as is, with no
     * mapping of null to "".
     */
    public String getScriptName() {
        return getString("script_name");
    }

    public String getType() {
        return getString("type");
    }

    /** The script name, as a value or a JavaScript expression (Exp) read when the action runs. */
    public void setScriptName(Object scriptName) {
        set("script_name", scriptName);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
