package trigo_customization.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String2DProcessor;
import austin.gendb.GenPerPrfPreferences;
import austin.gendb.GenPerPrfPreferencesTable;
import austin.locale.ResourceList;
import austin.menu.SubMenu2;
import austin.menu.TopMenu2;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.IUserData;
import austin.util.StringUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * The home pages of a user (at most ten, each with a name) and the modules placed on them. A
 * module shows in a box that can be minimized; its parameters are kept per placed module.
 */
public class MyHome {

    /** The modules a home page can hold, by name: a box of links to the pages of a menu. */
    public static final String MODULE_PAGES = "PAGES";

    /** The user's home pages as [page id, page name], in the order they were made. */
    public static String[][] getUserPages(AustinContext ctx, int userId) throws Exception {
        return (String[][]) new Query(ctx, "select hpg_page_id, hpg_page_name from tper_hpg_home_page where hpg_user_id = ? "
            + "order by hpg_page_id", new Object[] {userId}).execute(String2DProcessor.inst());
    }

    /**
     * Sets the minimized flag of the signed-in user's module; the text is read as an int with 0 as
     * its fallback.
     */
    public static void updateMinimizeValue(AustinContext ctx, String minimized, int instanceId) throws Exception {
        GenPerPrfPreferencesTable.updateMinimized(ctx, ((IUserData) ctx.getSecurityContext()).getUserId(), instanceId,
            StringUtils.checkInt(minimized, 0));
    }

    /** The value of a parameter of a placed module, or null. */
    public static String getParam(AustinContext ctx, int instanceId, String name) throws Exception {
        String[][] rows = (String[][]) new Query(ctx, "select prm_value from tper_prm_module_param where prm_instance_id = ? "
            + "and prm_name = ?", new Object[] {instanceId, name}).execute(String2DProcessor.inst());
        // Only the first row is read; if a name was saved twice, the database's row order decides
        // which value wins.
        return rows.length == 0 ? null : rows[0][0];
    }

    /** The boxes of the modules on a home page. */
    public static String getModulesHTML(HttpServletRequest request, AustinContext ctx, int pageId, int subMenu,
            int companyId, int userId) throws Exception {
        StringBuffer b = new StringBuffer();
        GenPerPrfPreferences[] modules = GenPerPrfPreferencesTable.getByPage(ctx, pageId);
        for (int i = 0; i < modules.length; i++) {
            GenPerPrfPreferences m = modules[i];
            // The toggle link carries the module's current minimized value, and both links carry
            // the instance id and stay on pageId.
            String toggle = "<td align='right'><a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME) + "?page_id="
                + pageId + "&instance_id=" + m.getInstanceId() + "&minimized=" + m.getMinimized() + "'><font color='#ffffff'>"
                + (m.getMinimized() == 1 ? "[+]" : "[-]") + "</font></a>&nbsp;<a href='"
                + Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_PARAMS) + "?page_id=" + pageId + "&instance_id="
                + m.getInstanceId() + "'><font color='#ffffff'>[edit]</font></a></td>";
            b.append("<table border=0 cellspacing=0 cellpadding=2 width='100%'><tr><td>");
            b.append(ctx.getGUIContext().getLook().startNamedParagraph(subMenu, getModuleTitle(ctx, m), -1, toggle));
            // A minimized module keeps its titled box, but its content and the queries that build
            // it are skipped.
            if (m.getMinimized() != 1) b.append(getModuleContent(ctx, m));
            b.append(ctx.getGUIContext().getLook().endParagraph());
            b.append("</td></tr></table>");
        }
        return b.toString();
    }

    /** The top menu a pages module shows when none is chosen. */
    public static final String DEFAULT_MENU = "DEFAULT_LAYOUT_HOME_TAB";

    /** A module placed on one of the user's pages, or null. */
    public static GenPerPrfPreferences getUserModule(AustinContext ctx, int userId, int instanceId) throws Exception {
        // Only the user's own pages are searched, so an instance id on another user's page gives
        // null.
        String[][] pages = getUserPages(ctx, userId);
        for (int i = 0; i < pages.length; i++) {
            // This is one query per page, and a user has at most ten pages.
            GenPerPrfPreferences[] modules = GenPerPrfPreferencesTable.getByPage(ctx, Integer.parseInt(pages[i][0]));
            for (GenPerPrfPreferences m : modules) if (m.getInstanceId() == instanceId) return m;
        }
        return null;
    }

    static String getModuleTitle(AustinContext ctx, GenPerPrfPreferences m) throws Exception {
        TopMenu2 menu = getMenuParam(ctx, m.getInstanceId());
        // A menu id that matches no top menu falls back to the module's name.
        return menu == null ? m.getModuleName() : menu.getName();
    }

    /** The top menu a pages module shows, the home menu by default. */
    private static TopMenu2 getMenuParam(AustinContext ctx, int instanceId) throws Exception {
        // Ids are compared exactly, so a saved id of a menu that no longer exists gives null.
        String id = StringUtils.checkString(getParam(ctx, instanceId, "menu"), DEFAULT_MENU);
        for (Iterator it = TopMenu2.getTopMenus().iterator(); it.hasNext();) {
            TopMenu2 top = (TopMenu2) it.next();
            if (top.getId().equals(id)) return top;
        }
        return null;
    }

    private static String getModuleContent(AustinContext ctx, GenPerPrfPreferences m) throws Exception {
        StringBuffer b = new StringBuffer();
        TopMenu2 menu = getMenuParam(ctx, m.getInstanceId());
        // An unknown menu gives an empty box rather than an error.
        if (menu == null) return "";
        for (Iterator it = menu.getSubMenus().iterator(); it.hasNext();) {
            SubMenu2 sm = (SubMenu2) it.next();
            // Each link shows only if the user holds the view action of its sub-menu, named by the
            // sub-menu id plus "__view".
            if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(sm.getId() + "__view"))) {
                // Links open in the frame named rightframe.
                b.append("<a target='rightframe' href='").append(ctx.getPageURL(sm.getPageId())).append("'>")
                    .append(sm.getName()).append("</a><br>");
            }
        }
        return b.toString();
    }
}
