package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the item data entry screen on a search by example of a catalog (catalog_id, ctg_version). */
public class SearchCatalogInDataEntryScreenWA extends WebAction {

    private static final Info INFO = new Info("SearchCatalogInDataEntryScreen", ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "search_catalog_in_data_entry",
        new String[] {"catalog_id", "ctg_version"}, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);

    public static final String DOIT = INFO.doit;

    public SearchCatalogInDataEntryScreenWA(AustinContext ctx, int catalogId, int versionId) {
        super(ctx, INFO);
        set("catalog_id", catalogId);
        set("ctg_version", versionId);
    }

    public SearchCatalogInDataEntryScreenWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getCatalogId() {
        return getInt("catalog_id");
    }

    public int getVersionId() {
        return getInt("ctg_version");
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
