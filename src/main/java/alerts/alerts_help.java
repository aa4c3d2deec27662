/*
 * Renders the help page for the alerts area as HTML for a signed-in user, or forwards to the login
 * page otherwise. For a valid session it checks view rights for this page, optionally switches the
 * locale and records the visit. It then writes a head with session-timeout scripts and pushes a
 * breadcrumb path into the parent frame. The body holds one description paragraph per alert page
 * the user may view, followed by a back link. All steps share the session-scoped AustinContext
 * bean stored under "ctx", whose validity flag, performance log, database context and forward URL
 * carry state between steps. Cleanup runs in a finally block that commits the performance dump and
 * unregisters the thread, after which any forward URL set on the GUI context redirects the
 * request.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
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

/**
 * Servlet page whose only per-request work is _jspService; every page-specific lookup goes through
 * the static subMenu id.
 */
public class alerts_help
    extends HttpJspBase
{

    /**
     * Page id used for every lookup in this page: URL, title, access check, menu, activity record
     * and performance labels; being static, it is shared by all requests.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ALERTS;

    /**
     * Guard flag for _jspx_init; it is set once and nothing else depends on it.
     */
    private boolean _jspx_inited;

    /**
     * Synchronized so concurrent first requests set the flag only once; it performs no further
     * setup.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if(!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    /**
     * Handles one request: builds the page context, ensures the session context bean exists, then
     * either forwards to login or renders the page, cleaning up the database context and thread
     * registration before any pending forward.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        Object page = null;
        Object config = null;
        Object app = null;
        JspWriter out = null;
        alerts_help _jspx_page = this;
        Object _jspx_out = null;
        try
        {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments request a session, an 8192-byte buffer and auto-flush; because output is
            // buffered, the later out.clear() calls can discard already written text before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            app = pageContext.getServletContext();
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
            // These three headers tell browsers and proxies not to cache, so each visit re-runs
            // the rights and locale logic below instead of showing a stored copy.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set earlier with the configured charset, the
            // same value later written into the meta tag.
            response.setContentType((new StringBuffer()).append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
            out.write("\n");
            Object ctxBean = null;
            boolean ctxCreated = false;
            // Locking the session keeps two parallel requests of the same session from each
            // creating a bean; scope 3 is PageContext.SESSION_SCOPE, so the bean lives as long as
            // the session.
            synchronized(session)
            {
                ctxBean = pageContext.getAttribute("ctx", 3);
                if(ctxBean == null)
                {
                    ctxCreated = true;
                    try
                    {
                        // The bean is created by class name through the page's class loader; any
                        // failure is rethrown as a ServletException, ending the request.
                        ctxBean = java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch(Exception ex)
                    {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", ex);
                    }
                    pageContext.setAttribute("ctx", ctxBean, 3);
                }
            }
            out.write("\n");
            AustinContext ctx = (AustinContext)ctxBean;
            // An unauthenticated session stores the validated requested URI as the forward target,
            // so login can return here, then clears the buffered output and forwards to the login
            // page.
            if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
            {
                FuzaoRequest req = new FuzaoRequest(request);
                String forwardUrl = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(forwardUrl);
                out.write("\n");
                out.clear();
                pageContext.forward((new StringBuffer()).append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
            } else
            {
                try
                {
                    // Ties the current thread to this page's URL; the matching unregisterThread
                    // runs in the finally block, so it happens even when rendering throws.
                    austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    FuzaoRequest req = new FuzaoRequest(request);
                    // The log is reset per request, and the "Page::" entry opened here is closed
                    // in the finally block before the log is dumped.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin((new StringBuffer()).append("Page::").append(ctx.getPageURL(subMenu)).toString());
                    // True only when subMenu is none of the listed exempt pages and the user lacks
                    // the "<pageId>__view" action right; the page id plus "__view" is turned into
                    // an action id for the lookup.
                    boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId((new StringBuffer()).append(ctx.getPageId(subMenu)).append("__view").toString())) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                    // Austin-only pages are refused to users for whom ctx.isAustin() is false.
                    boolean noAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                    // Help pages stay visible even without access to the page itself
                    if(noAccess || noAustinOnly)
                        if(ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                            ctx.setValid(false);
                    // Captured here because the activity record below uses the context's company
                    // when the user is an Austin user.
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    int nCompanyId = ctx.getCompanyId();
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
                    out.write("\n");
                    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                    AustinTimer timer = null;
                    JspWriter timerOut = out;
                    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");
                    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                    // Server-side timing starts here; the difference is printed into the client
                    // script and passed to AustinPerformance after the body is written.
                    timer = new AustinTimer();
                    // A "locale" parameter is split on underscores into language, country and
                    // variant; "de_CH" gives language "de", country "CH" and an empty variant, and
                    // a fourth part is ignored.
                    if(null != req.getParameter("locale"))
                    {
                        String sLocale = req.getParameter("locale");
                        String sCountry = "";
                        String sLang = "";
                        String sVariant = "";
                        StringTokenizer sTokenizer = new StringTokenizer(sLocale, "_");
                        if(sTokenizer.hasMoreTokens())
                        {
                            sLang = sTokenizer.nextToken();
                            if(sTokenizer.hasMoreTokens())
                            {
                                sCountry = sTokenizer.nextToken();
                                if(sTokenizer.hasMoreTokens())
                                    sVariant = sTokenizer.nextToken();
                            }
                        }
                        ctx.getLocaleContext().setLocale(new Locale(sLang, sCountry, sVariant));
                    }
                    // Only the lowest bit of the user's log flag matters: a flag of 5 records the
                    // visit, while a flag of 4 does not.
                    if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
                    {
                        int nUser = ((IUserData)ctx.getSecurityContext()).getUserId();
                        // Austin users are recorded under the company currently set in the
                        // context; other users are recorded under their own company.
                        int nCompany = ctx.isAustin() ? nCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
                        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(nUser, nCompany, subMenu, new Date()));
                    }
                    ctx.getLocalContext().setPage(subMenu);
                    ctx.getPerfLog().begin((new StringBuffer()).append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
                    // A "display_look" parameter rebuilds the look before its stylesheet and
                    // paragraph markup are written further down.
                    if(null != req.getParameter("display_look"))
                        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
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
                    // The user is warned one sixth of the inactivity interval before the session expires
                    int nMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                    int nWarnBeforeLogoffInterval = nMaxInactiveInterval / 6;
                    // Two client schemes share the same threshold: IE4 submits a form into a
                    // hidden iframe, other browsers open a small popup holding the form. When less
                    // time has passed since the last post, each function reschedules itself for
                    // the remaining milliseconds.
                    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                    out.print(nWarnBeforeLogoffInterval / 60);
                    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                    out.print(nWarnBeforeLogoffInterval / 60);
                    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((nMaxInactiveInterval - nWarnBeforeLogoffInterval) * 1000);
                    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    out.print(UtilBean.getToolbarPos(ctx));
                    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                    // The breadcrumb starts from the current menu's page name, bold and unlinked,
                    // in its own cell.
                    StringBuffer sPathLink = new StringBuffer();
                    StringBuffer sPathLinkWithHtml = new StringBuffer();
                    austin.menu.TopMenu2 menu = ctx.getMenu(subMenu);
                    austin.menu.interfaces.IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
                    String sSubMenu = "";
                    sPathLink.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                    sPathLinkWithHtml.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                    sPathLinkWithHtml.append("<b><font color='#111111'>");
                    sPathLinkWithHtml.append(menu.getMainPageName(ctx));
                    sPathLinkWithHtml.append("</font></b></td>");
                    // Prepend one linked entry per parent menu up to the root
                    while(menu.getParentMenu() != null)
                    {
                        menu = menu.getParentMenu();
                        // The root menu is labelled with its name, and every intermediate menu
                        // with its main page name.
                        sSubMenu = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
                        StringBuffer sPrevPathLink = sPathLinkWithHtml;
                        sPathLinkWithHtml = new StringBuffer();
                        sPathLinkWithHtml.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                        sPathLinkWithHtml.append(ctx.getPageURL(menu.getMainPageId()));
                        sPathLinkWithHtml.append("'><b><font color='#111111'>");
                        sPathLinkWithHtml.append(sSubMenu);
                        sPathLinkWithHtml.append("</font></b></a></td>");
                        sPathLinkWithHtml.append((new StringBuffer()).append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>").toString());
                        // New cells go in front of the earlier text, so the root ends up leftmost:
                        // for a chain C under B under A, the result reads A, separator, B,
                        // separator, C, with A and B linked into rightframe.
                        sPathLinkWithHtml.append(sPrevPathLink);
                    }

                    // The cells are wrapped in a one-row table, which the script further down
                    // writes into the parent frame's "path_of_active_page" element.
                    sPathLink.append(sPathLinkWithHtml);
                    sPathLink.append("</tr></table>");
                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                    // For pages flagged as addable, a link to this page is escaped for JavaScript
                    // and passed to addLink of LastVisitedModule in the left frame, reached
                    // through nested top.frames[0] lookups that skip quietly when any frame is
                    // absent.
                    if(ctx.getPageAddFlag(subMenu))
                    {
                        String sPageName = (new StringBuffer()).append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
                        out.write("\n   page_bookmark_mylinks_submenu_id = '");
                        out.print(ctx.getPageId(subMenu));
                        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                        out.print(subMenu);
                        out.write("', '");
                        out.print(StringUtils.escapeForJS(sPageName));
                        out.write("');\n           }\n        }\n    }\n");
                    }
                    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    out.print(sPathLink.toString());
                    out.write("\";\n    }\n}\n\n</script>\n\n");
                    // Closes the header timing and opens the body timing; both labels carry the
                    // page URL so the two entries can be matched in the log.
                    ctx.getPerfLog().end((new StringBuffer()).append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
                    ctx.getPerfLog().begin((new StringBuffer()).append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
                    // When the rights check cleared the flag, only a warning paragraph is shown.
                    // The flag is restored because ctx lives in the session, and a left-over false
                    // would otherwise refuse the next page as well.
                    if(!ctx.isValid())
                    {
                        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                        out.println("You do not have privilege to access this page.<br>");
                        out.println(ctx.getGUIContext().getLook().endParagraph());
                        ctx.setValid(true);
                    } else
                    {
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        // Built from the request now and rendered after the paragraphs as the
                        // page's back-navigation table.
                        BackLink backLink = new BackLink(req);
                        out.write("\n");
                        // Each of the three paragraphs is guarded by its own view right and shows
                        // that page's title and description, so a user with none of the rights
                        // sees only the back table.
                        if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SHOW_ALERT_SUBS__view))
                        {
                            out.write("\n");
                            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS, ctx.getPageTitle(ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS), ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS, req));
                            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS));
                            out.write("\n");
                            out.print(ctx.getGUIContext().getLook().endParagraph());
                            out.write("\n");
                        }
                        out.write("\n");
                        if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SUBSCRIBE_ALERTS__view))
                        {
                            out.write("\n");
                            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS, ctx.getPageTitle(ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS), ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS, req));
                            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS));
                            out.write("\n");
                            out.print(ctx.getGUIContext().getLook().endParagraph());
                            out.write("\n");
                        }
                        out.write("\n");
                        if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ALERTS_DISPLAY__view))
                        {
                            out.write("\n");
                            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ALERTS_DISPLAY, ctx.getPageTitle(ResourceList.PAGE_OBJ_ALERTS_DISPLAY), ResourceList.PAGE_OBJ_ALERTS_DISPLAY, req));
                            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ALERTS_DISPLAY));
                            out.write("\n");
                            out.print(ctx.getGUIContext().getLook().endParagraph());
                            out.write("\n");
                        }
                        out.write("\n");
                        out.print(backLink.displayBackTable(ctx));
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n\n\n<!-- start footer -->\n\n");
                    }
                    // Closes the body timing before the footer script and bottom row are written.
                    ctx.getPerfLog().end((new StringBuffer()).append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
                    out.write("\n");
                    out.write("\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                    // Timing failures are only printed to standard error, so the footer and
                    // closing HTML are still written.
                    try
                    {
                        timer.stop();
                        // Appends the server time to the client-side sPerformance string that the
                        // preceding script started with the client time.
                        timerOut.println((new StringBuffer()).append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());
                        AustinPerformance.update(subMenu, timer.getDiff());
                    }
                    catch(Throwable ex)
                    {
                        ex.printStackTrace();
                    }
                    out.write("\n// alert(sPerformance);\n</script>\n\n");
                    // The look supplies the closing row for this page before the body and html
                    // tags are closed.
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
                catch(Throwable ex)
                {
                    // By default a failed render emits a script that sends the top window to the
                    // static error page.
                    String sForward = (new StringBuffer()).append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
                    try
                    {
                        // Exceptions that are not AustinException are also logged under
                        // "jsp.footer"; Austin exceptions are not logged here.
                        if(!(ex instanceof AustinException))
                            Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
                        // Only when exception_visible is exactly "true" and the user is an Austin
                        // user is the stack trace shown through UtilBean.showError instead of the
                        // redirect.
                        if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                        {
                            CharArrayWriter caw = new CharArrayWriter(1000);
                            PrintWriter pw = new PrintWriter(caw);
                            ex.printStackTrace(pw);
                            sForward = UtilBean.showError(ctx, caw.toString());
                            pw.close();
                        }
                    }
                    catch(Throwable t) { }
                    // Errors while preparing the message are ignored, so some output is always
                    // written for the failed page.
                    out.println(sForward);
                }
                finally
                {
                    try
                    {
                        // Cleanup order: release the database context, close the page timing, open
                        // a transaction, dump the performance log, then commit, so the dump is
                        // written and committed in that one transaction.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end((new StringBuffer()).append("Page::").append(ctx.getPageURL(subMenu)).toString());
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    }
                    catch(Throwable ex)
                    {
                        // If any cleanup step fails, the transaction is rolled back and the error
                        // is logged; the inner finally cleans up the database context a second
                        // time either way.
                        ctx.getDBContext().rollback();
                        ex.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
                    }
                    finally
                    {
                        ctx.getDBContext().cleanUp();
                    }
                    // Undoes registerJSP on every path through the render, whether it succeeded or
                    // threw.
                    austin.util.FuzaoThread.unregisterThread();
                }
                // The forward is checked only after database cleanup and thread unregistering, so
                // a URL set on the GUI context during rendering still takes effect.
                if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
                {
                    StringBuffer params = new StringBuffer("");
                    HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
                    if(null != forwardParams && forwardParams.size() > 0)
                    {
                        Set eset = forwardParams.entrySet();
                        int cnt = 0;
                        java.util.Map.Entry entry;
                        String parName;
                        String parVal;
                        // Parameters become a query string in the map's iteration order: a map of
                        // a=1 and b=2 may give "?a=1&b=2", and an empty or null map adds nothing.
                        for(java.util.Iterator i = eset.iterator(); i.hasNext(); cnt++)
                        {
                            entry = (java.util.Map.Entry)i.next();
                            parName = (String)entry.getKey();
                            parVal = (String)entry.getValue();
                            if(cnt == 0)
                                params.append((new StringBuffer()).append("?").append(parName).append("=").append(parVal).append("").toString());
                            else
                                params.append((new StringBuffer()).append("&").append(parName).append("=").append(parVal).append("").toString());
                        }

                    }
                    // Drops the rendered HTML from the buffer, since the forward target must
                    // produce the whole response.
                    out.clear();
                    pageContext.forward((new StringBuffer()).append(ctx.getGUIContext().getJSPForwardURL()).append(params.toString()).toString());
                } else
                {
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n");
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception that escapes, including one from the forward, discards buffered output
            // and is handed to the page context's error handling.
            if(out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if(pageContext != null)
                pageContext.handlePageException(ex);
        }
        catch(Error err)
        {
            // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
            throw err;
        }
        catch(Throwable ex)
        {
            throw new ServletException(ex);
        }
        finally
        {
            // Flushes the remaining buffer and always releases the page context back to the
            // factory, even after an exception.
            if(out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            if(_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
