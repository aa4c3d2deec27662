package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the entries of a collaboration area (col_area_id) in a step (step_path) on the item workflow step page (mode: VIEW_ALL_RECORDS_IN_STEP). */
public class EditColAreaItemsWA extends WebAction {

    /**
     * mode is a plain parameter that the caller's JavaScript passes like the others.
     */
    private static final Info INFO = new Info("EditColAreaItems", ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP, "edit_col_area_items",
        new String[] {"col_area_id", "step_path", "mode"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * No instances; only the form and function are printed.
     */
    private EditColAreaItemsWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
