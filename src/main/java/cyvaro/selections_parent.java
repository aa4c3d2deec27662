/*
 * Serves the selections parent page as a servlet that writes a full HTML page listing the
 * selection tools the current user may open. The request first gets a shared context object from
 * the session; an unauthenticated user is forwarded to the login page with the requested URL
 * saved. Otherwise the page checks access, applies any locale or look parameters and logs the
 * visit. It then writes the header scripts, a breadcrumb path and one paragraph per selection tool
 * the user can view, followed by footer timing. Database and performance cleanup always runs at
 * the end, and a forward URL set during rendering redirects the response after the page is built.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Each request runs through _jspService alone. The only per-instance state is the init flag, and
 * all per-user state lives in the session's AustinContext.
 */
public class selections_parent extends HttpJspBase
{
    /**
     * Page identifier used for every lookup this page makes: URL, page id, title, menu, access
     * flags, activity logging and performance statistics.
     */
    static int subMenu = austin.locale.ResourceList.PAGE_OBJ_SELECTIONS_PARENT;

    private boolean _jspx_inited = false;

    /**
     * Synchronized so the flag is flipped once even under concurrent first requests; there is no
     * other one-time setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!this._jspx_inited) {
            this._jspx_inited = true;
        }
    }

    /**
     * Runs top to bottom for each request: context setup, login check, access check, header,
     * breadcrumb, body, footer, then cleanup in finally, then an optional forward. Exceptions
     * inside the page body become an error redirect script. Exceptions outside it go to
     * handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        Object page = null;
        Object config = null;
        Object application = null;
        JspWriter out = null;
        selections_parent selections_parent = this; Object exception = null;
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments request a session, an 8192-character output buffer and auto-flush. The
            // buffer is what lets out.clear() discard written text before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // Three headers together keep browsers and proxies from caching the page, so every
            // visit re-runs the access check.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");

            out.write("\n\n");

            // Replaces the ISO-8859-1 content type set above with the application-wide charset.
            // This works because nothing has been flushed to the client yet.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); out.write("\n");

            AustinContext ctx;

            // Locking the session keeps two simultaneous requests from the same user from each
            // creating an AustinContext and one overwriting the other. Scope 3 is
            // PageContext.SESSION_SCOPE, so the context outlives this request and is shared by
            // every page of the session.
            synchronized (session) {
                ctx = (AustinContext)pageContext.getAttribute("ctx", 3);
                if (ctx == null) {
                    try { ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext"); }
                    catch (Exception e) { throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e); }
                    pageContext.setAttribute("ctx", ctx, 3);
                }
            }
            out.write("\n");

            // The security context is cast to different interfaces here and below, so one object
            // serves authentication, access checks and user data. A session without a valid login
            // stops here, before any access checks or logging run.
            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

                HttpServletRequest req = new FuzaoRequest(request);

                // The requested URI is checked by the GUI context before being stored, so the
                // login page can send the user back afterwards.
                String gotoURL = ctx.getGUIContext().validateGotoURL(req.getRequestURI());

                ctx.getGUIContext().setJSPForwardURL(gotoURL);
                out.write("\n");
                // Buffered text must be discarded before forwarding; a forward after content had
                // been flushed would fail.
                out.clear();
                pageContext.forward(Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
            }
            try {
                // Registers the running page for this thread. The matching
                // FuzaoThread.unregisterThread() sits in the finally block below, so the
                // registration is undone even when rendering throws.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                FuzaoRequest req = new FuzaoRequest(request);
                // Clears timings left from the previous request on the shared context. The
                // "Page::" span opened here is closed in the outer finally block.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // the page is denied without view access, or when it is reserved for Austin users
                boolean acl = false;

                // The no-privilege and sign-out pages are never denied. The inner condition also
                // exempts the effective-company, renderer and workflow-step pages, even when the
                // user lacks view access.
                if (subMenu != austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
                {
                    // The view permission is looked up by name, built from the page id plus
                    // "__view"; for example, a page id of X yields the action "X__view".
                    if (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && subMenu != austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != austin.locale.ResourceList.PAGE_OBJ_RENDERER && subMenu != austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
                    {
                        acl = true;
                    }
                }

                if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
                    acl = true;
                }

                // Pages whose id starts with "HELP_" are never blocked. For every other denied
                // page, the valid flag set false here is what makes the body below print a warning
                // instead of content.
                if (acl) {
                    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        ctx.setValid(false);
                    }
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                // Read once here and used for the activity log, where an Austin user is logged
                // under the company held by the context.
                int company_id = ctx.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");

                out.write("\n");

                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Started before the header is written and stopped in the footer, so the reported
                // server time covers header and body rendering only.
                AustinTimer timer = new AustinTimer();

                // An optional locale parameter is split on underscores into language, country and
                // variant; missing parts stay empty strings. For example, "fr_CA" gives language
                // "fr", country "CA", variant "". StringTokenizer skips empty tokens, so "_CA"
                // gives language "CA".
                if (null != req.getParameter("locale")) {
                    String tmpLocale = req.getParameter("locale");

                    String country = "", language = "", variant = "";

                    java.util.StringTokenizer st = new java.util.StringTokenizer(tmpLocale, "_");
                    if (st.hasMoreTokens()) {

                        language = st.nextToken();
                        if (st.hasMoreTokens()) {
                            country = st.nextToken();
                            if (st.hasMoreTokens()) {
                                variant = st.nextToken();
                            }
                        }
                    }

                    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
                }

                // Only the lowest bit of the user's log flag is tested; when it is set, each visit
                // to this page adds one activity row with the user, company, page id and current
                // time.
                if ((0x1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {

                    int companyId = -1;
                    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
                    // Austin users may act for another company, so the context's current company
                    // is logged. Other users always log their own company from their user data.
                    if (ctx.isAustin()) {
                        companyId = company_id;
                    } else {
                        companyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
                    }
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
                }

                ctx.getLocalContext().setPage(subMenu);

                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                // A display_look parameter rebuilds the look before the header uses it for the
                // style sheet, fonts and paragraphs.
                if (null != req.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(req.getParameter("display_look"));
                }
                out.write("\n\n\n<html>\n<head>\n<title>");
                out.print(Tools.displayTitle(ctx, subMenu));
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());

                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");

                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");

                // The session timeout comes from configuration, with 1800 as the fallback. The
                // page script treats it as seconds: it multiplies by 1000 for browser timers and
                // divides by 60 for the minutes shown to the user.
                int tout = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
                // The warning fires one sixth of the timeout before expiry. With 1800, milis is
                // 300, so the timer waits (1800-300)*1000 = 1500000 ms, and the prompt says 300/60
                // = 5 minutes remain.
                int milis = tout / 6;

                // Two browser paths share the same timing. The IE4 path submits a form into a
                // hidden iframe. The other path opens a small popup that asks and submits. Each
                // reschedules itself, taking off the time already passed since the last post, so
                // the prompt appears only after a full quiet period.
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((tout - milis) * 1000);
                out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                out.print(milis / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((tout - milis) * 1000);
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((tout - milis) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((tout - milis) * 1000);
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                out.print(milis / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((tout - milis) * 1000);
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((tout - milis) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((tout - milis) * 1000);
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((tout - milis) * 1000);
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));

                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                java.lang.StringBuffer str = new java.lang.StringBuffer();
                java.lang.StringBuffer strPart = new java.lang.StringBuffer();
                // The current page's menu supplies the colour scheme for separators and the
                // starting point of the breadcrumb walk.
                TopMenu2 menu = ctx.getMenu(subMenu);

                IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

                str.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                // The current page's own cell is plain bold text without a link and takes the
                // remaining width. Ancestor cells added in the loop are links.
                strPart.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                strPart.append("<b><font color='#111111'>");
                strPart.append(menu.getMainPageName(ctx));
                strPart.append("</font></b></td>");

                // build the breadcrumb path from the current menu up to the root
                while (null != menu.getParentMenu()) {

                    menu = menu.getParentMenu();
                    // The top menu is labelled by its name, and intermediate menus by their main
                    // page name.
                    String label = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);

                    // Each ancestor's cell and separator are put in front of the cells built so
                    // far, so the path reads from root to current page. For example, with current
                    // menu C, parent B and root A, the result is A, separator, B, separator, C.
                    java.lang.StringBuffer tmpstrPart = strPart;
                    strPart = new java.lang.StringBuffer();
                    strPart.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    strPart.append(ctx.getPageURL(menu.getMainPageId()));
                    strPart.append("'><b><font color='#111111'>");
                    strPart.append(label);
                    strPart.append("</font></b></a></td>");
                    strPart.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                    strPart.append(tmpstrPart);
                }
                str.append(strPart);
                str.append("</tr></table>");

                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                // Only pages flagged for it offer themselves to the left frame's recently visited
                // list. The script walks nested frames and quietly does nothing when any frame or
                // the list object is absent.
                if (ctx.getPageAddFlag(subMenu)) {
                    String htmlTag = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    // The link HTML contains double quotes and is placed inside a single-quoted
                    // JavaScript string, so it is escaped for JavaScript first.
                    out.print(austin.util.StringUtils.escapeForJS(htmlTag));
                    out.write("');\n           }\n        }\n    }\n");
                }

                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                // The breadcrumb markup goes inside a double-quoted JavaScript string in the
                // parent window. The attributes written above use single quotes so they do not end
                // that string.
                out.print(str.toString());
                out.write("\";\n    }\n}\n\n</script>\n\n");

                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // When the access check above marked the context invalid, only a warning paragraph
                // is shown. The flag is then set back to true because the context is shared by the
                // whole session, and the next page must start from a valid state.
                if (!ctx.isValid()) {

                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());

                    ctx.setValid(true);
                } else {
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");

                    // Built from the request and written after the tool paragraphs as the page's
                    // back-navigation table.
                    BackLink backTable = new BackLink(req);

                    out.write("\n");

                    // Each of the six tool sections below follows the same pattern. It appears
                    // only when the user has view access to that tool's page, and then shows the
                    // tool's title paragraph and description. A user with none of these rights
                    // sees only the back table.
                    if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SELECTIONS_CONSOLE__view)) {
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE), austin.locale.ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, req));

                        out.print(ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE));
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n");
                    }

                    out.write("\n");

                    if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_PREVIEW_SELECT__view)) {
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT), austin.locale.ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT, req));

                        out.print(ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n");
                    }

                    out.write("\n");

                    if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_BROWSE_SELECT__view)) {
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT), austin.locale.ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT, req));

                        out.print(ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n");
                    }

                    out.write("\n");

                    if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view)) {
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC), austin.locale.ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC, req));

                        out.print(ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n");
                    }

                    out.write("\n");

                    if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EXPRESSION_EDITOR__view)) {
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_EXPRESSION_EDITOR, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_EXPRESSION_EDITOR), austin.locale.ResourceList.PAGE_OBJ_EXPRESSION_EDITOR, req));

                        out.print(ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_EXPRESSION_EDITOR));
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n");
                    }

                    out.write("\n");

                    if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_VALIDATION_RULE_EDITOR__view)) {
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR), austin.locale.ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR, req));

                        out.print(ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR));
                        out.write("\n");
                        out.print(ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n");
                    }

                    out.write("\n");
                    out.print(backTable.displayBackTable(ctx));
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }

                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                // The client-side time runs from initialTime, set in the first script of the page,
                // until this script runs. It is collected in sPerformance together with the server
                // time appended below.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                // A failure while stopping the timer or recording statistics is only printed, so
                // the footer and closing tags are still written.
                try {
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

                    // The server time for this page id is passed to the shared performance
                    // statistics for later reporting.
                    AustinPerformance.update(subMenu, timer.getDiff());
                } catch (Throwable ex) {

                    ex.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n</script>\n\n");
                // Written after the timing script and before the closing body tag, so the look's
                // bottom row ends every rendered page, including the warning-only version.
                out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
                out.write("       \n\n</body>\n</html>\n");

                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n");
            }
            catch (Throwable ex) {

                // By default any error in the page replaces the rest of the response with a script
                // that sends the whole window (top) to the static error page.
                String redirectString = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n" + "</script>\n";

                try {
                    if (!(ex instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
                    }
                    // Only when configuration sets exception_visible to "true" and the user is an
                    // Austin user is the stack trace rendered in place of the redirect. All other
                    // users get the error page.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {

                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        ex.printStackTrace(pw);
                        String s = cw.toString();
                        redirectString = UtilBean.showError(ctx, s);

                        pw.close();
                    }
                } catch (Throwable ex2) {
                }
                finally {

                    // Written in finally so the redirect or error display is output even if
                    // logging or building the trace fails.
                    out.println(redirectString);
                }
            } finally {

                try {
                    // Cleans up the page's database work before the performance log is closed.
                    // Then a fresh transaction is opened so the timing dump is committed on its
                    // own; if any step fails, that transaction is rolled back and the error
                    // logged.
                    ctx.getDBContext().cleanUp();

                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                    ctx.getDBContext().useTransaction();

                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable ex) {

                    ctx.getDBContext().rollback();
                    ex.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
                }
                finally {

                    // Cleanup runs again whether the commit succeeded or not. After it, the thread
                    // registration made at the start of the page body is removed.
                    ctx.getDBContext().cleanUp();
                }  FuzaoThread.unregisterThread(); }

            // Without a forward URL set during rendering, the finished page is the response and
            // the method ends here.
            if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {

                out.write("\n");
                out.write("\n");
                out.write("\n\n");

                return;
            }
            // Builds the forward query string from the stored parameters. The first entry gets "?"
            // and the rest "&", so {a=1, b=2} becomes "?a=1&b=2", in the HashMap's iteration
            // order.
            StringBuffer buf = new StringBuffer("");
            HashMap params = ctx.getGUIContext().getJSPForwardParams();
            if (null != params && params.size() > 0) {

                Set s = params.entrySet();
                Iterator iter = s.iterator();
                int i = 0;
                while (iter.hasNext()) {
                    Map.Entry me = (Map.Entry)iter.next();
                    String key = (String)me.getKey();
                    String value = (String)me.getValue();
                    if (i == 0) {
                        buf.append("?" + key + "=" + value + "");
                    } else {
                        buf.append("&" + key + "=" + value + "");
                    }
                    i++;
                }
            }

            // The rendered page is discarded so only the forward target's output reaches the
            // client.
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + buf.toString());
        }
        catch (Exception pre_t) {

            // Covers failures outside the page body, such as context creation or the forward
            // itself. The buffer is cleared so the container's error page is not mixed with
            // partial output.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(pre_t);
        } finally {

            // Always flushes what is left in the buffer and returns the page context to the
            // factory, whether the request ended normally, by forward or by exception.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);

        }
    }
}
