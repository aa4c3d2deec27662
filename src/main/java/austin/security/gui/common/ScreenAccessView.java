package austin.security.gui.common;

import austin.context.AustinContext;
import austin.gendb.GenSecOacObjectAction;
import austin.locale.AustinPage;
import austin.locale.PageList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.gui.interfaces.ISecurityAccessInfoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The screens a role may view: each top menu with the pages listed in it, then the other pages,
 * with a check box each (the page's view action in the default object group). A role granted
 * Screen__view views every screen, and its screens are not listed.
 */
public class ScreenAccessView implements ISecurityAccessInfoView {

    /** Tells the handler the boxes were shown, so the screens left unchecked are taken away. */
    public static final String SHOWN = "screen_access_shown";

    /** args: doit2, role id, whether the role views every screen. */
    public String getView(AustinContext ctx, Object[] args) throws Exception {
        // args[0] is not read here.
        int roleId = ((Integer) args[1]).intValue();
        boolean viewAll = ((Boolean) args[2]).booleanValue();
        // No boxes and no SHOWN field are written, so the handler leaves the role's screen grants
        // unchanged.
        if (viewAll) return "The role may view every screen (Screen: view).";
        boolean editable = ObjectTypeActionsView.isEditable(ctx, roleId);
        Set<String> grants = ObjectTypeActionsView.getGrants(ctx, roleId);
        String obg = Integer.toString(((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId());
        // SHOWN is written only with editable boxes; the handler ignores any post without it, so
        // read-only boxes never clear grants.
        StringBuffer b = new StringBuffer(editable ? "<input type=hidden name=" + SHOWN + " value=true>" : "");
        b.append("<table border=0 cellspacing=0 cellpadding=1>");
        boolean others = false;
        for (AustinPage page : getScreens()) {
            GenSecOacObjectAction a = getViewAction(page);
            boolean top = page.hasFlag("top");
            // The heading is written once, before the first page without a menu; getScreens puts
            // those pages last.
            if (!top && page.getMenu() == null && !others) {
                others = true;
                b.append("<tr><td><b>Other screens</b></td></tr>");
            }
            b.append("<tr><td>").append(top ? "" : "&nbsp;&nbsp;&nbsp;&nbsp;")
                .append(ObjectTypeActionsView.checkBox(ObjectTypeActionsView.getCheckBoxName(a.getName(), obg),
                    grants.contains(obg + "_" + a.getId()), editable))
                .append(top ? "<b>" : "").append(ObjectTypeActionsView.escape(page.getTitle())).append(top ? "</b>" : "")
                .append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    /** The screens in the order they are listed: each top menu followed by its pages, then the others. */
    public static List<AustinPage> getScreens() {
        List<AustinPage> screens = new ArrayList<AustinPage>();
        for (AustinPage top : PageList.getTopMenus()) {
            screens.add(top);
            for (AustinPage p : PageList.getPages()) {
                // Pages without a view action, such as help pages, are left out of both the list
                // and the handler's save.
                if (!p.hasFlag("top") && top.getKey().equals(p.getMenu()) && getViewAction(p) != null) screens.add(p);
            }
        }
        for (AustinPage p : PageList.getPages()) {
            if (!p.hasFlag("top") && p.getMenu() == null && getViewAction(p) != null) screens.add(p);
        }
        return screens;
    }

    /** The view action of a page or top menu, or null for pages without one (help pages). */
    public static GenSecOacObjectAction getViewAction(AustinPage page) {
        // The action id is PAGE plus the page's reference; an action whose name does not start
        // with PAGE_OBJ is not a view action.
        GenSecOacObjectAction a = ObjectActionInfo.getObjectAction(ObjectActionInfo.PAGE + page.getIntRef());
        return a == null || !a.getName().startsWith("PAGE_OBJ") ? null : a;
    }
}
