package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Lists the rows (items) of a lookup table (ctg_id) at a version (version_id) on the item list. */
public class BrowseLookupTableWA extends WebAction {

    /**
     * Same page and doit as CatItemListWA, but with only the catalog and version parameters.
     */
    private static final Info INFO = new Info("BrowseLookupTable", ResourceList.PAGE_OBJ_CAT_ITEM_LIST, "get_items",
        new String[] {"ctg_id", "version_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * Both values start as numbers; setVersionId can swap the version for an Exp.
     */
    public BrowseLookupTableWA(AustinContext ctx, int ctgId, int versionId) {
        super(ctx, INFO);
        set("ctg_id", ctgId);
        set("version_id", versionId);
    }

    /** The version: a number or an Exp evaluated in the browser. */
    public void setVersionId(Object versionId) {
        set("version_id", versionId);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
