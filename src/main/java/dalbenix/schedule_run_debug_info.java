/*
 * Renders an HTML page with the debug log of one scheduled job run, which is either a finished run
 * held in the archive or the run that is executing now. A request first gets or creates the
 * session's AustinContext and forwards to the login page if the user is not authenticated. It then
 * checks the page's view privilege, applies an optional locale and display look, and writes an
 * audit row. Next it emits the header: a session-timeout reset script and the breadcrumb path of
 * the active page. The body is either a no-privilege warning or the debug log with a button bar
 * and hidden forms. A finally block always closes the performance log and the database context,
 * and a forward stored on the GUI context is carried out last.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.WebAction;
import austin.web.webactions.gen.SchRunProgressForJobCurrentCompareWA;
import austin.web.webactions.gen.SchRunProgressForJobHistoricalCompareWA;
import austin.web.webactions.gen.SchRunProgressForScheduleCurrentCompareWA;
import austin.web.webactions.gen.SchRunProgressForScheduleHistoricalCompareWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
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
import trigo_perf.view.ScheduleDetailViewer;

import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfoPlus;

/**
 * Servlet for one page; every per-page lookup on the context (URL, id, title, flags, menu) is
 * keyed by subMenu.
 */
public class schedule_run_debug_info extends HttpJspBase {
    /**
     * Page object id passed to every ctx and Tools call below; it selects this page's menu,
     * privileges, title and performance bucket.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_RUN_DEBUG_INFO;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_run_debug_info.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Set by _jspx_init; nothing else in this class reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests flip the flag at most once; no other setup work is
     * done here.
     */
    public final synchronized void _jspx_init()
            throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Handles one GET or POST: the authentication gate, then privilege, header, body and footer
     * inside an inner try whose finally closes logging and DB state, then an optional forward, all
     * wrapped by the standard page-exception handling.
     */
    public void _jspService(HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page, a session is required, an 8192-char buffer and autoflush.
            // The buffer matters because out.clear() before each forward only works while nothing
            // has been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // Line breaks between directives and includes are copied into the response body; they
            // are harmless whitespace but count against the buffer.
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
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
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
            // All three no-cache headers ask the browser to refetch on every visit, so a refresh
            // shows the current state of a running job's log.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset="
                    + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx = null;
            // Locking on the session makes the get-or-create of "ctx" atomic per session, so two
            // parallel requests cannot each create and store a separate AustinContext.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx",
                        PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Created through the page's own class loader; any failure is rethrown as
                        // a ServletException and stops the request.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                "austin.context.AustinContext");
                    } catch (java.lang.Exception e) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext",
                                e);
                    }
                    pageContext.setAttribute("ctx", ctx,
                            PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");

            // Unauthenticated users are sent to the login page. The validated request URI is
            // stored as the JSP forward URL so the login flow can return here, and out.clear()
            // drops the buffered whitespace so the forward is allowed. The return skips the inner
            // try, so its perf-log and DB finally never runs, while the outer finally still
            // releases the page context.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                HttpServletRequest fRequest = new FuzaoRequest(request);
                String gotoUrl = ctx.getGUIContext().validateGotoURL(fRequest.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(gotoUrl);
                out.write("\n");
                out.clear();
                pageContext.forward(Tools.getURL(ctx,
                        ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            try {
                // Registers this page on the current thread; the matching
                // FuzaoThread.unregisterThread() is in the inner finally, so it runs even when the
                // body throws.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                FuzaoRequest fRequest = new FuzaoRequest(request);

                // Resets the per-request performance log before opening the whole-page section;
                // the finally block ends "Page::" plus the URL and dumps the log.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // check invalid and insufficient privileges...
                boolean invalid = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                        && (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))));
                // pages exempt from the view privilege check
                invalid = invalid && !((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) || (subMenu == ResourceList.PAGE_OBJ_RENDERER) || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
                invalid = invalid && !((subMenu == ResourceList.PAGE_OBJ_SIGN_OUT));
                // invalid is true only when the page is outside the exempt list and the user lacks
                // the object action built from the page id plus "__view" (page id X needs
                // "X__view"). austinGuard blocks pages flagged Austin-only for users for whom
                // ctx.isAustin() is false.
                boolean austinGuard = ctx.getPageAustinOnlyFlag(subMenu)
                        && !ctx.isAustin();

                if (invalid || austinGuard) {
                    // indexOf("HELP_") == 0 means the page id starts with HELP_; such pages stay
                    // valid even when a check fails, while any other id marks the context invalid.
                    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) { // HELP pages stay available
                        // The body reads this flag to show the privilege warning instead of
                        // content, then sets it back to true for the next request.
                        ctx.setValid(false);
                    }
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Company chosen in the UI, used below only by the audit record for Austin users.
                int uiCompanyId = ctx.getCompanyId();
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
                // initialTime is read by the footer script to report client-side load time in
                // milliseconds.
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


                // Stopped in the footer; its getDiff() is printed as the server time and fed to
                // AustinPerformance.
                AustinTimer austTimer = new AustinTimer();

                // to set the locale
                if (null != fRequest.getParameter("locale")) {
                    // The locale parameter is split on "_" into up to three parts. For example
                    // "en_US_WIN" gives language en, country US and variant WIN, and "fr" gives fr
                    // with empty country and variant; further tokens are ignored.
                    String var = fRequest.getParameter("locale");
                    String lang = "";
                    String country = "";
                    String variant = "";

                    StringTokenizer st = new StringTokenizer(var, "_");
                    if (st.hasMoreTokens()) {
                        lang = st.nextToken();
                        if (st.hasMoreTokens()) {
                            country = st.nextToken();
                            if (st.hasMoreTokens()) {
                                variant = st.nextToken();
                            }
                        }
                    }

                    ctx.getLocaleContext().setLocale(new Locale(lang,
                            country,
                            variant));
                }

                // ---- GenSec Audit
                if (1 == (1 & ((IUserData) ctx.getSecurityContext()).getLogFlag())) {
                    // Auditing runs only when bit 0 of the user's log flag is set: flag 3 (binary
                    // 11) logs, flag 2 (binary 10) does not. One activity row is inserted per page
                    // view with the current time.
                    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                    // Austin users are logged under the company picked in the UI; other users
                    // under their own company.
                    int varCompId = (ctx.isAustin())? uiCompanyId:((IUserData) ctx.getSecurityContext()).getCompanyId();
                    GenSecLogUseractivity activity = new GenSecLogUseractivity(userId,
                            varCompId,
                            subMenu,
                            new Date());
                    GenSecLogUseractivityTable.insert(ctx, activity);
                }

                ctx.getLocalContext().setPage(subMenu);

                // Header timing section, ended just before the body section begins.
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                // switch the display look if requested
                if (null != fRequest.getParameter("display_look")) {
                    // Rebuilds the look before any look-dependent output, so the style sheet and
                    // paragraphs below already use the new look.
                    ctx.getGUIContext().buildLook(fRequest.getParameter("display_look"));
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

                // Reset session.
                int session_max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // The timeout in seconds comes from configuration, with 1800 used when checkInt
                // cannot use the value. One sixth of it is the warning lead: with 1800, the sleep
                // is 300, the prompt fires after (1800 - 300) * 1000 = 1,500,000 ms and says 300 /
                // 60 = 5 minutes. Integer division rounds down, so a timeout of 300 gives a sleep
                // of 50 and a message of 0 minutes.
                int session_sleep_interval = session_max_inactive_interval / 6;

                // Two client variants share the same threshold. IE4 submits a form into a hidden
                // iframe, and other browsers open a small popup that submits its own form. If the
                // threshold has not been reached, each re-arms its timer for only the remaining
                // time (threshold minus timeSinceLastPost).
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                out.print(session_sleep_interval / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                out.print(session_sleep_interval / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((session_max_inactive_interval - session_sleep_interval) * 1000);
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                // building the menu path here: current page first, each parent menu is put in front
                StringBuffer selectCategoryBuff = new StringBuffer();
                // Breadcrumb assembly: temp starts with the current page's name as plain bold text
                // at 100% width. Each step up the menu tree builds a new buffer holding the
                // parent's link and a separator, then appends the previous temp, so ancestors end
                // up in front. For C under B under top menu A, the result is A > B > C. Only the
                // top menu, which has no parent, uses getName(); the others use getMainPageName.
                StringBuffer temp = new StringBuffer();
                TopMenu2 top = ctx.getMenu(subMenu);
                // The separator image comes from the color scheme of the current page's menu,
                // taken before top is moved up the tree.
                IColorScheme th = ctx.getGUIContext().getColorScheme(top.getColorSchemeName());

                selectCategoryBuff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                temp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                temp.append("<b><font color='#111111'>");
                temp.append(top.getMainPageName(ctx));
                temp.append("</font></b></td>");

                while (top.getParentMenu() != null) {
                    top = top.getParentMenu();
                    String name = (null == top.getParentMenu()) ? top.getName() : top.getMainPageName(ctx);
                    StringBuffer front = temp;
                    temp = new StringBuffer();
                    temp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    temp.append(ctx.getPageURL(top.getMainPageId()));
                    temp.append("'><b><font color='#111111'>");
                    temp.append(name);
                    temp.append("</font></b></a></td>");
                    temp.append("<td valign='middle'>" + th.getSeparatorImgTag(ctx) + "</td>");
                    temp.append(front);
                }

                selectCategoryBuff.append(temp);
                selectCategoryBuff.append("</tr></table>");


                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                // For pages with the add flag, the script adds a link to the left frame's
                // LastVisitedModule list, walking top.frames[0].frames[0].frames[0] with null
                // checks at each level. p is passed through escapeForJS because it is embedded in
                // a single-quoted JavaScript string.
                if (ctx.getPageAddFlag(subMenu)) {
                    String p = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                            + ctx.getPageTitle(subMenu) + "</td></a>";
                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    out.print(StringUtils.escapeForJS(p));
                    out.write("');\n           }\n        }\n    }\n");

                }
                // The breadcrumb HTML is inserted into the parent window's path_of_active_page
                // element. It is placed inside a double-quoted JS string, which is why the HTML
                // built above uses only single quotes.
                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(selectCategoryBuff.toString());
                out.write("\";\n    }\n}\n\n</script>\n\n");

                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                // Privilege failure shows only a warning paragraph, and resetting valid to true
                // keeps the flag from leaking into later requests that reuse this session context.
                if (!ctx.isValid()) {
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,
                            "Warning",
                            -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid(true);
                } else {
                    out.write("\n");
                    out.write("\n\n");
                    // The back link is always the first button; later buttons are appended in the
                    // order they are added here.
                    ButtonList buttonlist = new ButtonList();
                    BackLink backLink = new BackLink(fRequest);
                    buttonlist.addButton(ctx, backLink);

                    // The three request parameters are parsed by Checks. Only a valid job id leads
                    // to a debug log; otherwise a fixed "no information" message is shown.
                    int jobId = Checks.checkJobId(fRequest.getParameter("job_id"));
                    int scheduleId = Checks.checkScheduleId(fRequest.getParameter("sch_id"));
                    int scheduleIndex = Checks.checkScheduleIndex(fRequest.getParameter("sch_index"));
                    boolean isArchiveData = false;
                    WebAction jobCompareWA = null;
                    WebAction scheduleCompareWA = null;

                    // A valid schedule id plus a valid schedule index means an archived, finished
                    // run is requested; a valid job id alone means the running instance of that
                    // job.
                    if (Checks.isJobIdValid(jobId)) {
                        // a valid schedule id and index point to a finished run
                        isArchiveData = Checks.isScheduleIdValid(scheduleId)
                                && Checks.isScheduleIndexValid(scheduleIndex);

                        if (isArchiveData) {
                            // Archived case: the log is read by schedule index, and both compare
                            // actions use the historical variants with the ids from the request.
                            out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu,
                                    "Debug Log",
                                    ScheduleDetailViewer.getDebugLog(ctx, scheduleIndex)));
                            jobCompareWA = new SchRunProgressForJobHistoricalCompareWA(ctx, jobId, scheduleId, scheduleIndex);
                            scheduleCompareWA = new SchRunProgressForScheduleHistoricalCompareWA(ctx, jobId, scheduleId, scheduleIndex);
                        } else {
                            // Live case: a Refresh button submits page_refresh_form, which posts
                            // the same ids back to this page to reload the growing log.
                            buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx,
                                    ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH),
                                    "onClick='document.page_refresh_form.submit(); return false'",
                                    true));

                            // A null result means the job is not running. In that case no compare
                            // actions are created, so only the back and refresh buttons appear.
                            // When it is running, scheduleId is replaced by the running schedule's
                            // id, so the buttons and the refresh form carry it.
                            RunningInfoPlus info = JobStatus.getRunningInfoPlusByJobId(jobId);
                            if (info != null) {
                                scheduleId = info.getScheduleId();
                                out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu,
                                        "Debug Log",
                                        info.getDebugLog()));

                                jobCompareWA = new SchRunProgressForJobCurrentCompareWA(ctx, jobId, scheduleId, scheduleIndex);
                                scheduleCompareWA = new SchRunProgressForScheduleCurrentCompareWA(ctx, jobId, scheduleId, scheduleIndex);
                            } else {
                                out.println(UtilBean.showResult(ctx, "This job is currently not running"));
                            }
                        }

                        // The extra navigation buttons appear only when a log was found. Each
                        // onClick passes the job id, schedule id and schedule index as quoted
                        // strings, e.g. submit_schedule_run_info("12", "7", "3").
                        if (jobCompareWA != null && scheduleCompareWA != null) {
                            StringBuffer ahrefsb = new StringBuffer();
                            ahrefsb.append("onClick='submit_schedule_run_info(\"")
                                    .append(jobId).append("\", \"")
                                    .append(scheduleId).append("\", \"")
                                    .append(scheduleIndex).append("\"); return false;'");
                            buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx,
                                    ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO),
                                    ahrefsb.toString(),
                                    true));

                            StringBuffer ahrefsb2 = new StringBuffer();
                            ahrefsb2.append("onClick='submit_schedule_run_perf_info(\"")
                                    .append(jobId).append("\", \"")
                                    .append(scheduleId).append("\", \"")
                                    .append(scheduleIndex).append("\"); return false;'");
                            buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx,
                                    ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF),
                                    ahrefsb2.toString(),
                                    true));

                            // This page's own entry in the run-info button set is a plain image,
                            // not a submit, marking it as the current view between the other
                            // views.
                            buttonlist.addButton("<table border=0><tr><td>" +
                                    ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG) +
                                    "</td></tr></table>");

                            StringBuffer ahrefsb3 = new StringBuffer();
                            ahrefsb3.append("onClick='submit_schedule_run_progress_info(\"")
                                    .append(jobId).append("\", \"")
                                    .append(scheduleId).append("\", \"")
                                    .append(scheduleIndex).append("\"); return false;'");
                            buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx,
                                    ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG),
                                    ahrefsb3.toString(),
                                    true));

                            buttonlist.addButton(jobCompareWA.getSubmit(true));
                            buttonlist.addButton(scheduleCompareWA.getSubmit(true));
                        }

                        // The scroller and the button list are written only on the valid-job-id
                        // path; the "no information" branch shows neither.
                        out.println("<p>");
                        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonlist));
                        out.println(buttonlist.toString());
                    } else {
                        out.println(UtilBean.showResult(ctx, "No information available for this job at this time."));
                    }

                    out.write("\n\n");
                    // All hidden forms and scripts for the job form and the four compare actions
                    // are emitted whenever the user has privilege, regardless of which branch ran,
                    // so the buttons above can always find their forms.
                    out.print(JobStatus.getJobForm(ctx, backLink));
                    out.write("\n");
                    out.print(SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx, backLink));
                    out.write("\n");
                    out.print(SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx, backLink));
                    out.write("\n");
                    out.print(SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx, backLink));
                    out.write("\n");
                    out.print(SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx, backLink));
                    // The refresh form posts job_id, sch_id and sch_index plus the back-link
                    // state. sch_id holds the running schedule's id when one was found.
                    out.write("\n<form method=post name=page_refresh_form action='");
                    out.print(Tools.getURL(ctx, subMenu));
                    out.write("'>\n    <input type=hidden name=job_id value='");
                    out.print(jobId);
                    out.write("'>\n    <input type=hidden name=sch_id value='");
                    out.print(scheduleId);
                    out.write("'>\n    <input type=hidden name=sch_index value='");
                    out.print(scheduleIndex);
                    out.write("'>\n    ");
                    out.print(backLink.getIntoForm());
                    out.write("\n</form>\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }

                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                // Footer timing: the client time is measured from initialTime, and the server time
                // is appended from the timer. Any failure here is only printed, so the page still
                // completes.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                try {
                    austTimer.stop();
                    out.println("sPerformance += \"[Server (ms): " + austTimer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, austTimer.getDiff());
                } catch (Throwable x) {
                    x.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n</script>\n\n");

                // The bottom row and closing tags are written on both the warning and the content
                // paths.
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
            } catch (java.lang.Throwable t) {
                // The default response to an error in the page is a script that sends the top
                // window to the static error page.
                String script = "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";
                try {
                    // log any exception that is not an AustinException subtype
                    if (!(t instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }

                    // The stack trace replaces the redirect only when the exception_visible
                    // setting is exactly "true" and the user is an Austin user.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        t.printStackTrace(pw);

                        script = UtilBean.showError(ctx, cw.toString());
                        pw.close();
                    }
                } catch (java.lang.Throwable t1) {
                    // do nothing
                } finally {
                    out.println(script);
                }
            }
            finally {
                // finish the performance log
                try {
                    // Order matters here. The page's database work is cleaned up first, then the
                    // whole-page timing section is closed and the performance log is dumped inside
                    // its own transaction and committed. On any failure the transaction is rolled
                    // back and logged, and cleanUp runs again in every case. Unregistering the
                    // thread comes last and pairs with registerJSP.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable x) {
                    ctx.getDBContext().rollback();
                    x.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", x);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                FuzaoThread.unregisterThread();
            }
            // A forward set during the page, such as the login target set elsewhere, replaces this
            // response. The entries of the params map are joined into a query string: the first
            // gets "?" and the rest "&", so {a=1, b=2} becomes "?a=1&b=2" in HashMap iteration
            // order. out.clear() throws an IOException if the buffer has already been flushed.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                // Forward to another jsp with parameters
                String value;
                StringBuffer forwardParams = new StringBuffer("");
                HashMap map = ctx.getGUIContext().getJSPForwardParams();
                if (null != map && map.size() > 0) {
                    int i = 0;
                    for (Iterator it=map.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry entry = (Map.Entry)it.next();
                        String key = (String)entry.getKey();
                        String sValue = (String)entry.getValue();
                        value = (i == 0)? "?"+key+"="+sValue+"" : "&"+key+"="+sValue+"";
                        forwardParams.append(value);
                        i++;
                     }
                }
                out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+forwardParams.toString());
            } else {
                out.write("\n");
                out.write("\n");
                out.write("\n");
            }


        } catch (Exception e) {
            // Clears unflushed output before the container's page-exception handling. Errors are
            // rethrown unchanged, and any other Throwable is wrapped in a ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Always runs, including after the login forward's return: it flushes the remaining
            // buffer and hands the page context back to the factory.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
