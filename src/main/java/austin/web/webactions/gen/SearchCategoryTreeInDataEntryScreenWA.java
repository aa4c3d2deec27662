package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens a hierarchy in the category data entry screen, to search its categories (ctr_id). */
public class SearchCategoryTreeInDataEntryScreenWA extends WebAction {

    private static final Info INFO = new Info("SearchCategoryTreeInDataEntryScreen", ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, "search_category_tree_in_data_entry",
        new String[] {"ctr_id"}, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);

    public static final String DOIT = INFO.doit;

    public SearchCategoryTreeInDataEntryScreenWA(AustinContext ctx, int ctrId) {
        super(ctx, INFO);
        set("ctr_id", ctrId);
    }

    public SearchCategoryTreeInDataEntryScreenWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getCtrId() {
        return getInt("ctr_id");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
