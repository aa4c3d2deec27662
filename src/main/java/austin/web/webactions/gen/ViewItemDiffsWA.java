/*
 * Builds the action that opens the item differences page for one item at two versions. It is made
 * from ids or from a request, and three int getters read them back.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Shows an item of the session's catalog at two versions of it, side by side. */
public class ViewItemDiffsWA extends WebAction {

    /**
     * The keys are the item and the two versions, in the order the constructor takes them.
     */
    private static final Info INFO = new Info("ViewItemDiffs", ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES, "view_item_diffs",
        new String[] {"item_id", "version_id1", "version_id2"}, ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON);

    /**
     * The two versions are stored exactly as given; nothing here orders them or checks that they
     * differ, so getVersionId1 returns whatever was passed first.
     */
    public ViewItemDiffsWA(AustinContext ctx, int itemId, int versionId1, int versionId2) {
        super(ctx, INFO);
        set("item_id", itemId);
        set("version_id1", versionId1);
        set("version_id2", versionId2);
    }

    public ViewItemDiffsWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getItemId() {
        return getInt("item_id");
    }

    public int getVersionId1() {
        return getInt("version_id1");
    }

    public int getVersionId2() {
        return getInt("version_id2");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
