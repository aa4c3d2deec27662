package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.web.webactions.WebAction;

/** Opens a hierarchy in the category data entry screen, to search its categories (ctr_id). */
public class SearchCategoryTreeInDataEntryScreenWA extends WebAction {

    private static final Info INFO = new Info("SearchCategoryTreeInDataEntryScreen", ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, "search_category_tree_in_data_entry",
        new String[] {"ctr_id"}, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);

    public static final String DOIT = INFO.doit;

    /**
     * Private and never called in this class, so no instance is made; callers only use DOIT, which
     * INFO supplies.
     */
    private SearchCategoryTreeInDataEntryScreenWA(AustinContext ctx) {
        super(ctx, INFO);
    }
}
