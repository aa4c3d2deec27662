/*
 * Serves the reports menu page as an HTML response to one request at a time. It finds or creates a
 * per-session context bean and sends users without a valid security context to the login page.
 * Otherwise it checks view access, logs the visit, and writes a header, a breadcrumb path, one
 * paragraph per report area the user may view, and a footer. The context object ctx carries the
 * security state, look, performance log, database context and any pending forward through all
 * these steps. A finally block ends the page timing, commits the performance dump and unregisters
 * the thread, and then any forward set during the page replaces the buffered output.
 */
package syvilor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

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

public class reports extends HttpJspBase {
    /**
     * Page identifier used for every lookup of URL, page id, title, menu, privilege and timing key
     * in this page. It is static, so every instance and request shares the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_REPORTS;

    /**
     * Set once by _jspx_init; read and written only inside that synchronized method.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized on the instance so concurrent first requests see a consistent flag; the method
     * does nothing beyond setting it.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Called for each request. Any Exception is routed to the page context's exception handling,
     * an Error is rethrown unchanged, and other Throwables are wrapped in a ServletException. The
     * writer is flushed and the page context released in every case where they were obtained.
     */
    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
            throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This ISO-8859-1 content type is set first and then replaced by the configured
            // charset at the second setContentType call further down.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are servlet, request, response, no error page URL, session required, an
            // 8192-character buffer and autoflush. The buffer is what lets out.clear() discard
            // output before a forward, which is only possible while nothing has been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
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

    /* make sure no caching of any page */

            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // Overrides the earlier content type so the header charset matches the meta tag, which
            // prints the same constant.
            response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

            out.write('\n');

            austin.context.AustinContext ctx = null;

            // Locking the session means that when two requests of one session arrive together,
            // only the first creates the context bean and the second finds it in session scope.
            // Without the lock each could store its own instance.
            synchronized (session) {
                ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Beans.instantiate loads the class by name through this class's loader
                        // and builds an instance. Any failure here becomes a ServletException
                        // naming the class, so the page stops before any security check.
                        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write('\n');

            // An invalid security context sends the user to the login page. The validated request
            // URI is stored as the forward URL in the GUI context, and the buffered output is
            // cleared because a forward needs an uncommitted response.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
                String sGotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(sGotoURL);
                out.write('\n');
                out.clear();
                pageContext.forward(
                        austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) +
                                "" + "");
            } else {
                try {
                    // Registers the running thread with this page's URL. The outer finally below
                    // unregisters it even when the page throws.
                    austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                    // The performance log is reset so that only this request's timings are
                    // recorded. The "Page::" entry begun here is ended in the finally block.
                    ctx.getPerfLog().reset();

                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                    // True only when the page is none of the exempt pages and the user lacks the
                    // object action named by the page id plus "__view". For a page id "X" the
                    // action looked up is "X__view".
                    boolean isInvalidAction = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                    );
                    // True when the page is flagged as restricted to users for whom ctx.isAustin()
                    // holds and the current user is not one of them.
                    boolean isAustinOnlyPage = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
                    // indexOf("HELP_") != 0 exempts ids that start with HELP_. "HELP_MAIN" gives 0
                    // and is never invalidated, while "MY_HELP_X" gives 3 and can be. Marking the
                    // context invalid does not stop rendering; the body shows a warning instead of
                    // the report sections.
                    if ((isInvalidAction || isAustinOnlyPage) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        ctx.setValid(false);
                    }
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    // Captured here for the activity log below, where it is used when
                    // ctx.isAustin() holds.
                    int iCompanyId = ctx.getCompanyId();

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
                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                    out.write(
                            "\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                    // announce the beginning
                    // of profiling
                    AustinTimer srvrTimer = new AustinTimer();
                    // A locale parameter such as "fr_CA" gives language "fr", country "CA" and an
                    // empty variant. Tokens after the third are ignored, so "a_b_c_d" yields
                    // variant "c". StringTokenizer skips empty tokens, so "_CA" yields language
                    // "CA", and an empty value yields three empty parts.
                    if (null != fuzaoRequest.getParameter("locale")) {
                        String currentLocale = fuzaoRequest.getParameter("locale");
                        String language = "";
                        String country = "";
                        String variant = "";
                        StringTokenizer tokens = new StringTokenizer(currentLocale, "_");
                        if (tokens.hasMoreTokens()) {
                            language = tokens.nextToken();
                            if (tokens.hasMoreTokens()) {
                                country = tokens.nextToken();
                                if (tokens.hasMoreTokens()) {
                                    variant = tokens.nextToken();
                                }
                            }
                        }
                        ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
                    }
                    // record the page visit when user activity logging is on
                    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
                        // Reached only when bit 0 of the user's log flag is set. A flag of 3 gives
                        // 1 & 3 = 1 and logs the visit, while a flag of 2 gives 0 and does not.
                        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                        // For users where ctx.isAustin() holds, the context's company id is
                        // recorded; everyone else is recorded under the company id from their own
                        // user data.
                        int companyId = ctx.isAustin() ? iCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
                        // Inserts one activity row with user, company, this page id and the
                        // current time, before any page HTML is written.
                        GenSecLogUseractivityTable.insert(ctx,
                                new GenSecLogUseractivity(userId, companyId,
                                        subMenu, new java.util.Date()));
                    }
                    ctx.getLocalContext().setPage(subMenu);
                    // The header timing span is closed once the breadcrumb script is written,
                    // before the body timing starts.
                    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                    {
                        // A display_look parameter rebuilds the look before anything is rendered,
                        // so the stylesheet, paragraphs and bottom row all use the new look.
                        if (null != fuzaoRequest.getParameter("display_look")) {
                            ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                        }
                        out.write("\n\n\n<html>\n<head>\n<title>");
                        out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
                        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                        out.print(austin.util.Const.CHARSET_VALUE);
                        out.write("\">\n\n");
                        out.print(UtilBean.getHeadFont());
                        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                        out.write("\n\n");
                        out.print(ctx.getGUIContext().getLook().getStyleSheet());
                        out.write("\n\n");
                        out.print(UtilBean.getAppFont(ctx));
                        out.write("\n\n");
                        // Session timeout in seconds read from configuration, with 1800 passed as
                        // the fallback.
                        int sesTimeout = austin.util.StringUtils.checkInt
                                (austin.util.Configuration.getValue("max_inactive_interval"),
                                        1800);
                        // The warning lead time is one sixth of the timeout. With 1800 seconds it
                        // is 300, so the script timers fire after (1800 − 300) × 1000 = 1,500,000
                        // ms and the prompt says 300 / 60 = 5 minutes. Integer division truncates,
                        // so 1000 seconds gives 166, a prompt of 2 minutes and a timer of 834,000
                        // ms.
                        int timeoutWarningTime = sesTimeout / 6;

                        // The emitted script has two variants chosen in the browser: IE4 submits a
                        // hidden form into a hidden iframe, while other browsers open a small
                        // popup that submits the form. Each variant re-arms its timer for the
                        // remaining time when the warning point has not been reached.
                        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                        out.print((timeoutWarningTime) / 60);
                        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                        out.print((timeoutWarningTime) / 60);
                        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print((sesTimeout - timeoutWarningTime) * 1000);
                        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                        out.print(UtilBean.getToolbarPos(ctx));
                        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                        // sFootPrint is the table wrapper of the breadcrumb, and sMenuName holds
                        // its cells as they are built from the current page up to the top menu.
                        StringBuffer sFootPrint = new StringBuffer();
                        StringBuffer sMenuName = new StringBuffer();
                        // The color scheme is looked up by the name the page's menu declares and
                        // supplies the separator image between breadcrumb cells.
                        austin.menu.TopMenu2 menu = ctx.getMenu(subMenu);
                        austin.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
                        sFootPrint.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                        sMenuName.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                        sMenuName.append("<b><font color='#111111'>");
                        sMenuName.append(menu.getMainPageName(ctx));
                        sMenuName.append("</font></b></td>");
                        // Each step up the menu chain prepends a linked cell and a separator, so
                        // the finished row reads from the top menu down to the current page. For a
                        // page P under menu B under top menu A, the row is A, separator, B,
                        // separator, then P in bold without a link. The top menu is labelled with
                        // its name, and the others with their main page name.
                        while (menu.getParentMenu() != null) {
                            menu = menu.getParentMenu();
                            String sLabel = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
                            // Keeping the previous buffer and appending it after the new cells is
                            // what places the parent ahead of everything built so far.
                            StringBuffer sReverseFootPrint = sMenuName;
                            sMenuName = new StringBuffer();
                            sMenuName.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                            sMenuName.append(ctx.getPageURL(menu.getMainPageId()));
                            sMenuName.append("'><b><font color='#111111'>");
                            sMenuName.append(sLabel);
                            sMenuName.append("</font></b></a></td>");
                            sMenuName.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
                            sMenuName.append(sReverseFootPrint);
                        }

                        sFootPrint.append(sMenuName);
                        sFootPrint.append("</tr></table>");

                        // The three page_bookmark variables are declared empty for every page;
                        // only pages with the add flag fill in the submenu id below.
                        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                        // For pages with the add flag, the script records the page id and, if the
                        // nested frames top.frames[0].frames[0].frames[0] and their
                        // LastVisitedModule instance exist, adds a link for this page there.
                        // escapeForJS is applied because the link HTML is placed inside a
                        // single-quoted script string.
                        if (ctx.getPageAddFlag(subMenu)) {
                            String sLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
                            sLink += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td>";
                            sLink += "</a>";
                            out.write("\n   page_bookmark_mylinks_submenu_id = '");
                            out.print(ctx.getPageId(subMenu));
                            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                            out.print(subMenu);
                            out.write("', '");
                            out.print(austin.util.StringUtils.escapeForJS(sLink));
                            out.write("');\n           }\n        }\n    }\n");
                        }

                        // Writes the breadcrumb HTML into the parent window's path_of_active_page
                        // element when the page is framed and that element exists.
                        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                        out.print(sFootPrint.toString());
                        out.write("\";\n    }\n}\n\n</script>\n\n");

                        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                        /* If the context is not valid, the user does not have access to this page. */
                        if (!ctx.isValid()) {
                            // The flag was cleared at the access check above. Resetting it after
                            // the warning keeps the session-wide context from carrying the denial
                            // into the next page this session opens.
                            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                            out.println("You do not have privilege to access this page.<br>");
                            out.println(ctx.getGUIContext().getLook().endParagraph());
                            ctx.setValid(true);  // must reset the flag!
                        } else {

                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            // Built from the request before the sections are written, and rendered
                            // as the back-link table after them.
                            austin.selectBeans.BackLink backLink = new austin.selectBeans.BackLink(fuzaoRequest);

                            out.write("\n");

                            // view authority
                            if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_REPORT_CONSOLE__view)) {
                                out.write("\n");
                                // Each section prints a paragraph with the target page's title and
                                // description, gated by that page's own view action. The five
                                // checks are independent, so a user who holds none of the actions
                                // sees only the back-link table.
                                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_REPORT_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_REPORT_CONSOLE), ResourceList.PAGE_OBJ_REPORT_CONSOLE, fuzaoRequest));
                                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_REPORT_CONSOLE));
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().endParagraph());
                                out.write("\n");
                            }

                            // view authority

                            out.write("\n");
                            if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_REPORT_DEF__view)) {
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_REPORT_DEF, ctx.getPageTitle(ResourceList.PAGE_OBJ_REPORT_DEF), ResourceList.PAGE_OBJ_REPORT_DEF, fuzaoRequest));
                                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_REPORT_DEF));
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().endParagraph());
                                out.write("\n");
                            }

                            // view authority

                            out.write("\n");
                            if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_REPORT_VIEW__view)) {
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_REPORT_VIEW, ctx.getPageTitle(ResourceList.PAGE_OBJ_REPORT_VIEW), ResourceList.PAGE_OBJ_REPORT_VIEW, fuzaoRequest));
                                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_REPORT_VIEW));
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().endParagraph());
                                out.write("\n");
                            }

                            // view authority

                            out.write("\n");
                            if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE__view)) {
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE), ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE, fuzaoRequest));
                                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE));
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().endParagraph());
                                out.write("\n");
                            }

                            // view authority

                            out.write("\n");
                            if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SUPPLIER_HISTORY__view)) {
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SUPPLIER_HISTORY, ctx.getPageTitle(ResourceList.PAGE_OBJ_SUPPLIER_HISTORY), ResourceList.PAGE_OBJ_SUPPLIER_HISTORY, fuzaoRequest));
                                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SUPPLIER_HISTORY));
                                out.write("\n");
                                out.print(ctx.getGUIContext().getLook().endParagraph());
                                out.write("\n");
                            }

                            // add the back links

                            out.write("\n");
                            // Back links follow the report sections and come before the footer.
                            out.print(backLink.displayBackTable(ctx));

                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            out.write("\n\n\n<!-- start footer -->\n\n");
                        }

                        // Closes the body span for both the warning path and the normal path,
                        // since both run inside this block.
                        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                    }

                    // Client time is measured in the browser from initialTime to when this script
                    // runs, and the server time is appended to sPerformance below.
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                    try {
                        // The server timer is stopped here, after the whole body is written. Its
                        // difference is printed into the script and recorded for this page id, and
                        // any failure is only printed so the page still completes.
                        srvrTimer.stop();
                    {
                        out.println("sPerformance += \"[Server (ms): " + srvrTimer.getDiff() + "]\";");
                        AustinPerformance.update(subMenu, srvrTimer.getDiff());
                    }
                    } catch (Throwable exc) {
                        exc.printStackTrace();
                    }
                    out.write("\n// alert(sPerformance);\n</script>\n\n");
                    // The bottom row is rendered by the current look for this page.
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
                } catch (Throwable exc) {
                    // Any failure while building the page ends in a script that moves the top
                    // window to the static error page. That script is the default output for the
                    // failure.
                    String sRedirectCmd = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" +
                            austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                            "</script>\n";
                    try {
                        // Only failures that are not AustinException are logged here.
                        if (!(exc instanceof AustinException)) {
                            austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
                        }
                        // Only when exception_visible is configured as "true" and ctx.isAustin()
                        // holds is the redirect replaced by a display of the full stack trace.
                        if ("true".equals(austin.util.Configuration.getValue("exception_visible", ""))
                                && ctx.isAustin()) {
                            // Create a string containing the stack trace
                            java.io.CharArrayWriter outBuf;
                            java.io.PrintWriter outStream;
                            // The CharArrayWriter starts at 1000 characters and grows as the stack
                            // trace is written into it.
                            outBuf = new java.io.CharArrayWriter(1000);
                            outStream = new java.io.PrintWriter(outBuf);
                            exc.printStackTrace(outStream);
                            sRedirectCmd = UtilBean.showError(ctx, outBuf.toString());
                            outStream.close();
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        // Runs even if logging or formatting threw, so the client always receives
                        // either the redirect or the stack-trace display.
                        out.println(sRedirectCmd);
                    }
                } finally {
                    // Steps run in this order: release database resources, end the "Page::"
                    // timing, open a transaction, dump the performance log inside it, and commit.
                    // On any failure the transaction is rolled back and logged, and cleanUp runs
                    // again in every case. The thread is unregistered after all of this.
                    try {
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } catch (Throwable exc) {
                        ctx.getDBContext().rollback();
                        exc.printStackTrace();
                        austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
                    } finally {
                        ctx.getDBContext().cleanUp();
                    }
                    austin.util.FuzaoThread.unregisterThread();
                }
                // With no forward set, the page output stands as written. Otherwise the buffered
                // output is dropped and the request is forwarded to the stored URL.
                if (ctx == null || ctx.getGUIContext() == null || !ctx.getGUIContext().isJSPForwardSet()) {
                    out.write('\n');
                    out.write('\n');
                    out.write("\n\n");
                } else {
                    // Forward parameters become a query string with "?" before the first pair and
                    // "&" before the rest, so {a=1, b=2} gives "?a=1&b=2". The pair order follows
                    // the HashMap's iteration order, not the order of insertion. Keys and values
                    // are cast to String.
                    StringBuffer query = new StringBuffer("");
                    HashMap hParameters = ctx.getGUIContext().getJSPForwardParams();
                    if (hParameters != null && hParameters.size() > 0) {
                        int iIndex = 0;
                        Iterator itr = hParameters.entrySet().iterator();


                        while (itr.hasNext()) {
                            Map.Entry entry = (Map.Entry) itr.next();
                            String sKey = (String) entry.getKey();
                            String sValue = (String) entry.getValue();
                            if (iIndex == 0) {
                                query.append("?" + sKey + "=" + sValue + "");
                            } else {
                                query.append("&" + sKey + "=" + sValue + "");
                            }
                            iIndex++;
                        }
                    }
                    // clear() throws an IOException once the buffer has been flushed, so a forward
                    // only succeeds while the output still fits in the 8192-character buffer.
                    out.clear();
                    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + query.toString());
                }
            }
        } catch (Exception ex) {
            // Unflushed output is discarded before the page context's exception handling runs, so
            // partial HTML does not precede the error response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // The writer is flushed and the page context released even after an exception. Each
            // step is guarded because the failure may have happened before they were obtained.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
