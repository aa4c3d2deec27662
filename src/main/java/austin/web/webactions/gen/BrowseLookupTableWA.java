package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Lists the entries of a lookup table (ctg_id) at a version (version_id, -1 for the current one). */
public class BrowseLookupTableWA extends WebAction {

    private static final Info INFO = new Info("BrowseLookupTable", ResourceList.PAGE_OBJ_CAT_ITEM_LIST, "browse",
        new String[] {"ctg_id", "version_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    public static final String DOIT = INFO.doit;

    public BrowseLookupTableWA(AustinContext ctx, int lookupTableId, int versionId) {
        super(ctx, INFO);
        set("ctg_id", lookupTableId);
        set("version_id", versionId);
    }

    public BrowseLookupTableWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
