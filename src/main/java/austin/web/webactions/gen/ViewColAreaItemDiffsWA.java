/*
 * Builds the action that opens the collaboration area item differences page. It carries a source
 * catalog, a collaboration area, the two item ids and a step path. The value constructor stores
 * them; the request constructor takes them from a post, and the typed getters read them back.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Shows the differences of an entry of a collaboration area (col_area_item_id) with its source entry (src_item_id of src_catalog_id), and its history. */
public class ViewColAreaItemDiffsWA extends WebAction {

    /**
     * The five keys follow the constructor's argument order, and each getter reads one of them by
     * the same name.
     */
    private static final Info INFO = new Info("ViewColAreaItemDiffs", ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, "view_diffs",
        new String[] {"src_catalog_id", "col_area_id", "src_item_id", "col_area_item_id", "step_path"}, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);

    /**
     * The source item and the collaboration area item are separate ids; swapping srcItemId and
     * colAreaItemId compiles silently because both are ints.
     */
    public ViewColAreaItemDiffsWA(AustinContext ctx, int srcCatalogId, int colAreaId, int srcItemId, int colAreaItemId, String stepPath) {
        super(ctx, INFO);
        set("src_catalog_id", srcCatalogId);
        set("col_area_id", colAreaId);
        set("src_item_id", srcItemId);
        set("col_area_item_id", colAreaItemId);
        set("step_path", stepPath);
    }

    /**
     * Used on the receiving side: the getters below then return what the request posted under
     * these keys.
     */
    public ViewColAreaItemDiffsWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getSrcCatalogId() {
        return getInt("src_catalog_id");
    }

    public int getColAreaId() {
        return getInt("col_area_id");
    }

    public int getSrcItemId() {
        return getInt("src_item_id");
    }

    public int getColAreaItemId() {
        return getInt("col_area_item_id");
    }

    /**
     * This is the only parameter kept as a String; the others are read through getInt.
     */
    public String getStepPath() {
        return getString("step_path");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
