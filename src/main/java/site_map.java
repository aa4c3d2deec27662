/*
 * Builds the site map for a logged-in user as one HTML page. Each top menu the user can reach
 * becomes a bold heading over links to its submenu pages, in the menus' order. A page is listed
 * only if its add flag is set and the user has access to it. A heading is written only when it has
 * at least one such page.
 */
import austin.context.AustinContext;
import austin.locale.PageList;
import austin.locale.ResourceList;
import austin.menu.SubMenu2;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Const;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * /site_map.jsp (Window > Nav map): the pages of the menu bar, by menu, each a link, as far as the
 * user's access allows; the menu bar (utils/trigoMain) lists them by the same checks.
 */
public final class site_map extends HttpJspBase {

    static int subMenu = ResourceList.PAGE_OBJ_SITE_MAP;

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
            response.sendRedirect(PageList.get(ResourceList.PAGE_OBJ_ENTER_LOGIN).getURL());
            return;
        }
        try {
            // The whole page is built in a buffer and written at the end, so a failure partway
            // through writes nothing before the ServletException.
            StringBuffer b = new StringBuffer("<html><head><title>" + Tools.displayTitle(ctx, subMenu) + "</title>"
                + ctx.getGUIContext().getLook().getStyleSheet() + "</head><body bgcolor='#ffffff'>");
            b.append(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getPageTitle(subMenu), -1));
            for (Object top : ctx.getTopMenus()) {
                TopMenu2 tm = (TopMenu2) top;
                if (!utils.trigoMain.hasPageAccess(ctx, tm)) continue;
                StringBuffer pages = new StringBuffer();
                for (Object sub : tm.getSubMenus()) {
                    SubMenu2 sm = (SubMenu2) sub;
                    if (!ctx.getPageAddFlag(sm.getPageId()) || !utils.trigoMain.hasPageAccess(ctx, sm)) continue;
                    pages.append("<li><a href='").append(ctx.getPageURL(sm.getPageId())).append("'>").append(sm.getMainPageName(ctx))
                        .append("</a></li>");
                }
                // A top menu whose pages were all filtered out leaves no heading.
                if (pages.length() > 0) b.append("<p><b>").append(tm.getName()).append("</b><ul>").append(pages).append("</ul></p>");
            }
            response.getWriter().println(b.append(ctx.getGUIContext().getLook().endParagraph()).append("</body></html>"));
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            // Cleanup runs after output or failure, but not on the redirect, which returns before
            // the try.
            ctx.getDBContext().cleanUp();
        }
    }
}
