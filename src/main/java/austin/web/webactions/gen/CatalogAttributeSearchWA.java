package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the search of a catalog at a version (its items by attribute values). */
public class CatalogAttributeSearchWA extends WebAction {

    private static final Info INFO = new Info("CatalogAttributeSearch", ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, "",
        new String[] {"ctg_id", "ctg_version"}, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);

    public static final String DOIT = INFO.doit;

    public CatalogAttributeSearchWA(AustinContext ctx, int catalogId, int versionId) {
        super(ctx, INFO);
        set("ctg_id", catalogId);
        set("ctg_version", versionId);
    }

    public CatalogAttributeSearchWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }

    /** The action's form, posting into a frame or window (null: the same one). */
    public static String getForm(AustinContext ctx, BackLink backLink, String target) {
        return getForm(ctx, INFO, backLink, target);
    }

    public static String getJSAction() {
        return getJSAction(INFO);
    }
}
