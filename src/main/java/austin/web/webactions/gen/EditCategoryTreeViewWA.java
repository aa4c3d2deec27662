/*
 * Builds the buttons and the hidden form that post "edit_view" with a hierarchy name, a view name,
 * a view id and a step to the hierarchy view page.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.Exp;
import austin.web.webactions.WebAction;

/** Opens a view of a hierarchy on the view page (viewname, viewid), at a step of the page (sequence). */
public class EditCategoryTreeViewWA extends WebAction {

    private static final Info INFO = new Info("EditCategoryTreeView", ResourceList.PAGE_OBJ_CTR_VIEW, "edit_view",
        new String[] {"category_tree_name", "viewname", "viewid", "sequence"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public EditCategoryTreeViewWA(AustinContext ctx, String categoryTreeName, String viewName, int viewId, int sequence) {
        super(ctx, INFO);
        set("category_tree_name", categoryTreeName);
        set("viewname", viewName);
        set("viewid", viewId);
        set("sequence", sequence);
    }

    /**
     * An Exp is written unquoted into the call, so the browser evaluates it when the action runs;
     * new Exp("f.v.value") gives
     * editcategorytreeview_webaction(document.editcategorytreeview_webaction_form, 'T', f.v.value,
     * ...).
     */
    public void setViewname(Exp viewName) {
        set("viewname", viewName);
    }

    public void setViewid(Exp viewId) {
        set("viewid", viewId);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
