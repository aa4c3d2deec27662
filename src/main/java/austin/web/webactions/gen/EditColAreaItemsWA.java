package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the entries of a collaboration area (col_area_id) in a step (step_path) on the item workflow step page (mode: VIEW_ALL_RECORDS_IN_STEP). */
public class EditColAreaItemsWA extends WebAction {

    private static final Info INFO = new Info("EditColAreaItems", ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP, "edit_col_area_items",
        new String[] {"col_area_id", "step_path", "mode"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public EditColAreaItemsWA(AustinContext ctx, int colAreaId, String stepPath, String mode) {
        super(ctx, INFO);
        set("col_area_id", colAreaId);
        set("step_path", stepPath);
        set("mode", mode);
    }

    public EditColAreaItemsWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getColAreaId() {
        return getInt("col_area_id");
    }

    public String getStepPath() {
        return getString("step_path");
    }

    public String getMode() {
        return getString("mode");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
