/*
 * Builds the buttons and the hidden form that post "view_event" with six values to the
 * collaboration area differences page, and reads the event id back there.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Shows an event (ceh_id, at step_path) of the history of an entry of a collaboration area. */
public class ColAreaHistoryEventWA extends WebAction {

    /**
     * Six parameters give the browser function f plus arg0 to arg5, in this order, and any value
     * the constructor leaves unset is sent as ''.
     */
    private static final Info INFO = new Info("ColAreaHistoryEvent", ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, "view_event",
        new String[] {"src_catalog_id", "col_area_id", "src_item_id", "col_area_item_id", "step_path", "ceh_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * stepPath is the only string value, and getJsSubmit escapes it for JavaScript inside single
     * quotes.
     */
    public ColAreaHistoryEventWA(AustinContext ctx, int srcCatalogId, int colAreaId, int srcItemId, int colAreaItemId, String stepPath, int cehId) {
        super(ctx, INFO);
        set("src_catalog_id", srcCatalogId);
        set("col_area_id", colAreaId);
        set("src_item_id", srcItemId);
        set("col_area_item_id", colAreaItemId);
        set("step_path", stepPath);
        set("ceh_id", cehId);
    }

    public ColAreaHistoryEventWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getCehId() {
        return getInt("ceh_id");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
