package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.web.webactions.WebAction;

/** Opens the item data entry screen on a search by example of a catalog (catalog_id, ctg_version). */
public class SearchCatalogInDataEntryScreenWA extends WebAction {

    private static final Info INFO = new Info("SearchCatalogInDataEntryScreen", ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "search_catalog_in_data_entry",
        new String[] {"catalog_id", "ctg_version"}, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);

    public static final String DOIT = INFO.doit;

    /**
     * Private and never called in this class, so no instance is made; callers only use DOIT, which
     * INFO supplies.
     */
    private SearchCatalogInDataEntryScreenWA(AustinContext ctx) {
        super(ctx, INFO);
    }
}
