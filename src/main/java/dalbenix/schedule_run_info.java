/*
 * Serves an HTML page showing the run status of one scheduled job, chosen by the job_id, sch_id
 * and sch_index request parameters. It gets or creates a session-scoped AustinContext and forwards
 * to the login page when the security context is not valid. It then checks page privileges, writes
 * the page head, and renders either a live view taken from the running queue or a historical view
 * of one completed schedule run. A finally block always ends the performance log and commits it
 * through the database context. The response may then be forwarded to a URL stored in the GUI
 * context.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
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
import trigo_scheduler.common.RunningInfo;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.common.ScheduleStatus;
import trigo_scheduler.view.ViewStatus;

public class schedule_run_info extends HttpJspBase
{
    /**
     * Page constant for this screen; it keys the URL, page id, title, menu, access check, activity
     * log entry and every performance-log label below. It is static and not final, so all
     * instances and requests share one value.
     */
    static int       subMenu             = ResourceList.PAGE_OBJ_SCHEDULE_RUN_INFO;
    static final String cvsHeader         = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_run_info.jsp#1 $";
    static final String cvsTagName        = "$Name:  $";
    /**
     * Set once by _jspx_init and never read elsewhere in this class.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized, so the check-and-set of _jspx_inited is atomic when several request threads
     * enter together; it does no other setup.
     */
    public final synchronized void _jspx_init()
        throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Handles one request from start to finish. Page output is buffered, so the later forwards can
     * discard it with out.clear(). Exceptions that escape the inner Throwable handler reach the
     * outer catch, which passes them to handlePageException. The writer is always flushed and the
     * page context is always released at the end.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error-page URL, a session is required, an 8192-byte output buffer, and
            // auto-flush. The buffer is what lets the login forward and the final forward call
            // out.clear() without a committed response.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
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

            // All three headers stop browsers and proxies from caching, so each visit fetches the
            // current run status.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // Replaces the content type set at the start with the configured charset. The meta tag
            // in the head uses the same Const.CHARSET_VALUE.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");

            AustinContext ctx = null;
            // Locking the session makes the lookup and creation one step, so two concurrent
            // requests in the same session cannot each create and store their own context.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Created through the page's class loader. Any failure is rethrown as a
                        // ServletException naming the class.
                        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");

            // For an unauthenticated user, the requested URI is passed through validateGotoURL and
            // kept as the forward URL in the GUI context. Buffered output is discarded and the
            // request is forwarded to the login page. The return leaves before the inner try, so
            // only the outer finally (flush and release) runs. No database cleanup or performance
            // logging happens on this path.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                // not signed in: remember the requested page and go to the login page
                HttpServletRequest rq = (HttpServletRequest) new FuzaoRequest(request);
                String gotoURL = ctx.getGUIContext().validateGotoURL(rq.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(gotoURL);
                out.write("\n");
                out.clear();
                pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            try {
                // Paired with FuzaoThread.unregisterThread in the inner finally, which runs
                // however the body ends.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                FuzaoRequest req = new FuzaoRequest(request);
                // Clears earlier entries from the session's performance log. The "Page::" entry
                // begun here is ended in the finally block just before the log is dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // Despite its name, this is true when access is denied. It is false if any exempt
                // page matches or if the user holds the "<pageId>__view" action; for a page id "X"
                // that is the action looked up for "X__view". It is true only for a non-exempt
                // page where that action is missing.
                boolean viewAccess = ( (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                            || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                            || ((ISecurityAccessHandler) (ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                            || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                            || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                            || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)  // always has access to workflow step page
                            || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)   // Always has access to SIGN_OUT page
                        ? false : true);

                // True only when the page is flagged as restricted to Austin users and the current
                // context is not an Austin one.
                boolean austinOnlyAccess = (ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin())? true : false;

                // Either denial marks the session context invalid, unless the page id starts with
                // "HELP_" (indexOf returns 0). The body section further down tests this flag.
                if ((viewAccess || austinOnlyAccess) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Read only when choosing the company recorded in the activity log.
                int companyID = ctx.getCompanyId();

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
                // The client-side initialTime set here is read by the footer script to compute the
                // client time in milliseconds.
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Stopped and read in the footer. Its difference is reported as the server time
                // and recorded against subMenu.
                AustinTimer austinTimer = new AustinTimer();

                // locale parameter has the form language_country_variant
                if (req.getParameter("locale") != null) {
                    String localeParam = req.getParameter("locale");
                    String country = "";
                    String language = "";
                    String variant = "";
                    // StringTokenizer skips empty tokens, so "en_US" gives ("en", "US", ""), "fr"
                    // gives ("fr", "", ""), and "_US" gives language "US" with an empty country.
                    // Any tokens after the third are ignored.
                    StringTokenizer tokens = new StringTokenizer(localeParam, "_");
                    if (tokens.hasMoreTokens()) {
                        language = tokens.nextToken();
                        if (tokens.hasMoreTokens()) {
                            country = tokens.nextToken();
                            if (tokens.hasMoreTokens()) {
                                variant = tokens.nextToken();
                            }
                        }
                    }
                    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
                }

                // log the page visit if user activity logging is enabled
                if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
                    // Only bit 0 of the log flag turns on activity logging. A flag of 3 gives 3 &
                    // 1 = 1, so the visit is logged; a flag of 2 gives 0, so it is not.
                    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                    // Austin users are logged against the context's current company, and other
                    // users against the company in their own user data.
                    int logCompanyId = ctx.isAustin() ? companyID : ((IUserData) ctx.getSecurityContext()).getCompanyId();
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
                }

                ctx.getLocalContext().setPage(subMenu);
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                // Applied before the look's style sheet is printed below, so a new look takes
                // effect on this response.
                if (req.getParameter("display_look") != null) {
                    ctx.getGUIContext().buildLook(req.getParameter("display_look"));
                }

                out.write("\n\n\n<html>\n<head>\n<title>");
                out.print( Tools.displayTitle(ctx ,subMenu));
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print( Const.CHARSET_VALUE );
                out.write("\">\n\n");
                out.print( UtilBean.getHeadFont() );
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                out.print( ctx.getGUIContext().getLook().getStyleSheet() );
                out.write("\n\n");
                out.print( UtilBean.getAppFont(ctx) );
                out.write("\n\n");

                // ------------------------------------------------------
                // Start - reset session stuff
                // ------------------------------------------------------
                int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // Sets the warning lead time to one sixth of the session lifetime, with 1800
                // seconds as the fallback. For 1800, the warning is 300 s, so the script fires
                // after (1800 - 300) * 1000 = 1,500,000 ms and says "5 minutes". Integer division
                // truncates: with 1000 the lead is 166 s, the timer is 834,000 ms and the message
                // says "2 minutes".
                int warnInactiveInterval = maxInactiveInterval / 6; // warn 5 mins before at 30 mins

                // On IE4 the reset form is written into the page and targets a hidden iframe.
                // Other browsers open a small popup that holds the form and the confirm prompt. If
                // the threshold has not yet passed since the last post, each function reschedules
                // itself for the remaining time, threshold minus timeSinceLastPost.
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000 );
                out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                out.print( warnInactiveInterval/60 );
                out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000 );
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000 );
                out.write(
                    "-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000 );
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                out.print( warnInactiveInterval/60 );
                out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000 );
                out.write(
                    ");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000 );
                out.write(
                    "-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000  );
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print( (maxInactiveInterval - warnInactiveInterval)*1000  );
                out.write(
                    ");\n    }\n</script>\n\n");

                // ------------------------------------------------------
                // End - reset session stuff
                // ------------------------------------------------------

                out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                // Prints the toolbar position settings before dockbar.js is loaded.
                out.print( UtilBean.getToolbarPos(ctx) );
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                // Breadcrumb stuff
                StringBuffer navText = new StringBuffer();
                // Builds the breadcrumb from the current page up to the root. It starts with the
                // current page's unlinked name, then each loop pass puts a linked parent cell and
                // a separator in front of the cells built so far. For root R, menu M and page P,
                // the result reads R, separator, M, separator, P.
                StringBuffer oldNavCell = new StringBuffer();

                TopMenu2 menu = ctx.getMenu(subMenu);
                IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

                navText.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                oldNavCell.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                oldNavCell.append("<b><font color='#111111'>");
                oldNavCell.append(menu.getMainPageName(ctx));
                oldNavCell.append("</font></b></td>");

                while (menu.getParentMenu() != null) {
                    menu = menu.getParentMenu();
                    // The top-level menu shows its own name, while intermediate menus show their
                    // main page name.
                    String mainName = (null == menu.getParentMenu())?
                                    menu.getName() : menu.getMainPageName(ctx);

                    // Keeps the cells built so far, so the new parent cell can be placed before
                    // them in a fresh buffer.
                    StringBuffer newNavCell = oldNavCell;
                    oldNavCell = new StringBuffer();
                    oldNavCell.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    oldNavCell.append(ctx.getPageURL(menu.getMainPageId()));
                    oldNavCell.append("'><b><font color='#111111'>");
                    oldNavCell.append(mainName);
                    oldNavCell.append("</font></b></a></td>");

                    oldNavCell.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
                    oldNavCell.append(newNavCell);
                }

                navText.append(oldNavCell);
                navText.append ("</tr></table>");

                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                // For pages flagged for adding, this builds a link to the page and asks the left
                // frame's LastVisitedModule to add it under subMenu. Each frame level is checked
                // for null in the script, so a missing frame skips the call. escapeForJS is needed
                // because the markup is placed inside a single-quoted script string.
                if (ctx.getPageAddFlag(subMenu)) {
                    String label;
                    String linkStr;
                    label = ctx.getPageTitle(subMenu);
                    linkStr = "<a class=popupMenu target=rightframe href=\"" +
                            ctx.getPageURL(subMenu) + "\">" +
                            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                            label + "</td>" +
                            "</a>";

                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print( ctx.getPageId(subMenu) );
                    out.write(
                    "';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('"
                      );
                    out.print( subMenu );
                    out.write("', '");
                    out.print( StringUtils.escapeForJS(linkStr) );
                    out.write(
                    "');\n           }\n        }\n    }\n");
                }

                // Puts the breadcrumb table into the parent window's path_of_active_page element,
                // when that element exists.
                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print( (navText.toString()) );
                out.write(
                "\";\n    }\n}\n\n</script>\n\n");

                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // When access was denied, only a warning is shown. setValid(true) resets the flag
                // on the session-scoped context, so the denial does not carry over to the next
                // page that uses it.
                if (!ctx.isValid()) {
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning" ,-1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid( true);
                }
                else { // main body of execution

                    out.write("\n");
                    out.write("\n\n");

                    // The back link is always the first button, and its state is also written into
                    // the refresh form.
                    ButtonList buttons = new ButtonList();
                    WebAction jobCompareWA = null;
                    WebAction scheduleCompareWA = null;

                    BackLink back = new BackLink(req);
                    buttons.addButton(ctx, back);

                    int runJobId = Checks.checkJobId(req.getParameter("job_id"));
                    // All three ids are parsed by Checks. Only the job id decides whether anything
                    // is shown; the schedule id and index decide between the running view and the
                    // historical view.
                    int runScheduleId = Checks.checkScheduleId(req.getParameter("sch_id"));
                    int runScheduleIndex = Checks.checkScheduleIndex(req.getParameter("sch_index"));

                    if (!Checks.isJobIdValid(runJobId)) {
                        out.println(UtilBean.showResult(ctx, "No information available for this job at this time."));
                    } else {

                        // TABLE Attributes
                        String[] tblColumns = new String[] {
                                                "Job Information",
                                                "Schedule Information",
                                                "Running Time",
                                                "Status",
                                                "Return Value",
                                                };

                        TableBean tbl = new TableBean(req, ctx, subMenu, " Schedule Status Information ", tblColumns.length, tblColumns, null);
                        tbl.setMsgIfEmpty("No jobs found");

                        ViewStatus viewStatus = new ViewStatus(ctx);

                        // Both the schedule id and the index must be valid for the historical
                        // view. If either one is invalid, the running queue is used.
                        boolean isScheduleValid = Checks.isScheduleIdValid(runScheduleId) && Checks.isScheduleIndexValid(runScheduleIndex);

                        if (!isScheduleValid) {
                            // get information from running queue
                            buttons.addButton(UtilBean.getSubmitButtonJS(ctx ,ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH), "onClick='document.page_refresh_form.submit(); return false'"   ,true));
                            // A refresh button is offered first; it posts page_refresh_form back
                            // to this page. The running view needs both a non-empty RunningInfo
                            // array and a RunningInfoPlus. If either is missing, only the "not
                            // running" message appears and both compare actions stay null.
                            RunningInfo[] jobs = JobStatus.getRunningByJobId(runJobId);
                            RunningInfoPlus runJob = JobStatus.getRunningInfoPlusByJobId(runJobId);

                            if ((jobs == null) || (jobs.length <= 0) || (runJob==null)) {
                                out.println(UtilBean.showResult(ctx, "This job is currently not running"));
                            } else {

                                // Takes the schedule id from the running job, so the compare
                                // actions and the refresh form carry it. runScheduleIndex keeps
                                // its parsed value.
                                runScheduleId = runJob.getScheduleId();

                                viewStatus.showRunningStatus(tbl, jobs);

                                out.println(tbl.displayTable());
                                out.println("<p>");
                                // The live chart is drawn from the running job's schedule detail,
                                // while the historical branch passes only the index.
                                out.println(ScheduleDetailViewer.getRunProgressInfoChart(ctx, req,  subMenu, runJob.getSchDetail() ));
                                jobCompareWA = new SchRunProgressForJobCurrentCompareWA(ctx, runJobId, runScheduleId, runScheduleIndex);
                                scheduleCompareWA = new SchRunProgressForScheduleCurrentCompareWA(ctx, runJobId, runScheduleId, runScheduleIndex);
                            }

                        } else {
                            // get information from completed schedule table
                            ScheduleStatus ss = ScheduleStatus.getByIdIndex(ctx ,runScheduleId, runScheduleIndex);
                            // If no status matches the id and index, nothing is printed for it,
                            // and both compare actions stay null.
                            if (ss != null) {

                                viewStatus.showCompletedStatus(tbl, new ScheduleStatus[] {ss}, false);

                                out.println(tbl.displayTable());
                                out.println("<p>");
                                out.println(ScheduleDetailViewer.getRunProgressInfoChart(ctx, req ,subMenu, runScheduleIndex));
                                jobCompareWA = new SchRunProgressForJobHistoricalCompareWA(ctx, runJobId, runScheduleId, runScheduleIndex);
                                scheduleCompareWA = new SchRunProgressForScheduleHistoricalCompareWA(ctx, runJobId, runScheduleId, runScheduleIndex);

                            }
                        }
                        // Both actions are set only after a status table was shown. The buttons
                        // then add the run-info image, three script buttons that pass the job id,
                        // schedule id and index as quoted strings, and the two compare submits.
                        if (jobCompareWA != null && scheduleCompareWA != null) {
                            buttons.addButton("<table border=0><tr><td>" + ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO) + "</td></tr></table>");
                            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF), "onClick='submit_schedule_run_perf_info(\"" + runJobId + "\", \"" + runScheduleId + "\", \"" + runScheduleIndex + "\"); return false;'", true));
                            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG), "onClick='submit_schedule_run_debug_info(\"" + runJobId + "\", \"" + runScheduleId + "\", \"" + runScheduleIndex + "\"); return false;'", true));
                            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG), "onClick='submit_schedule_run_progress_info(\"" + runJobId + "\", \"" + runScheduleId + "\", \"" + runScheduleIndex + "\"); return false;'", true));
                            buttons.addButton(jobCompareWA.getSubmit(true));
                            buttons.addButton(scheduleCompareWA.getSubmit(true));
                        }
                        out.println("<p>");
                        out.println(ctx.getGUIContext().getLook().getScroller(subMenu ,buttons));
                        out.println(buttons.toString());
                    }

                    out.write("\n\n");
                    // The job form and the forms and scripts for all four compare actions are
                    // printed in every branch, including when no status was found.
                    out.print( JobStatus.getJobForm(ctx, back) );
                    out.write("\n");
                    out.print( SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx, back) );
                    out.write("\n");
                    out.print( SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx, back) );
                    out.write("\n");
                    out.print( SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx, back) );
                    out.write("\n");
                    out.print( SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx, back) );
                    // Posts back to this page with the current ids and back-link state. In the
                    // running branch, sch_id carries the id taken from the running job.
                    out.write(
                        "\n<form method=post name=page_refresh_form action='");
                    out.print( Tools.getURL(ctx ,subMenu) );
                    out.write(
                        "'>\n     <input type=hidden name=job_id value='");
                    out.print( runJobId );
                    out.write("'>\n     <input type=hidden name=sch_id value='");
                    out.print( runScheduleId );
                    out.write("'>\n     <input type=hidden name=sch_index value='");
                    out.print( runScheduleIndex );
                    out.write("'>\n     ");
                    out.print( back.getIntoForm() );
                    out.write(
                        "\n</form>\n\n");

                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }

                // Closes the body entry opened after the header, for both the warning path and the
                // main path.
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                // Failures while timing are printed and ignored, so the rest of the footer is
                // still written. The server time is added to sPerformance and stored against
                // subMenu by AustinPerformance.update.
                try {
                    austinTimer.stop();
                    out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, austinTimer.getDiff());
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }

                out.write(
                    "\n// alert(sPerformance);\n</script>\n\n");
                out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
                out.write(
                    "       \n\n</body>\n</html>\n");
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
            catch (Throwable history) {

                // Any failure in the page body ends here. The default output is a script that
                // sends the top window to the static error page. Throwables that are not
                // AustinException are logged. When exception_visible is "true" and the context is
                // an Austin one, the stack trace is shown instead through showError. Errors inside
                // this handling are ignored, and the finally block always prints one of the two.
                String strFallible = "<script language=\"JavaScript\">\n" +
                                     "top.document.location.href = \"" +
                                     Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" +
                                     "</script>\n";
                try {

                    if (! (history instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error( "Not an AustinException", history);
                    }

                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter writer = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(writer);
                        history.printStackTrace(pw);
                        strFallible = UtilBean.showError(ctx, writer.toString());
                        pw.close();
                    }
                }
                catch (Throwable wtf) {
                } finally {
                    out.println(strFallible);
                }
            }
            finally {
                // The page entry is ended before dump, so the dump includes it. The dump then runs
                // inside a transaction and is committed. On any failure the transaction is rolled
                // back and logged, and cleanUp runs again in the inner finally.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                }
                catch (Throwable t) {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error( "Performance: rollback", t);
                }
                finally {
                    ctx.getDBContext().cleanUp();
                }

                // Runs after the database work whether the body succeeded or failed.
                FuzaoThread.unregisterThread();
            }

            if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
                // no forwarding URL
                out.write("\n");
                // The login path returned earlier, so this check only sees forward URLs set while
                // the page body ran.
                out.write("\n");
                out.write("\n");
            }
            else {
                StringBuffer params = new StringBuffer("");
                // Builds a query string from the forward parameters, with "?" before the first
                // pair and "&" before the rest. {a=1, b=2} yields "?a=1&b=2" or "?b=2&a=1",
                // following HashMap iteration order. Keys and values are appended as they are.
                HashMap map = ctx.getGUIContext().getJSPForwardParams();
                if (null != map && map.size() > 0) {
                    int count = 0;
                    for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry entry = (Map.Entry)it.next();
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();

                        if (0 == count) {
                            params.append("?" + key + "=" + value + "");
                        }
                        else {
                            params.append("&" + key + "=" + value + "");
                        }
                        count++;
                    }
                }
                // Discards the buffered page so that only the forward target's output is sent.
                out.clear();
                pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + params.toString());
            }
        } catch (Exception ex) {
            // The buffer is cleared only if one exists, so the error page starts from empty
            // output.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        }
        finally {
            // Flushes through the JspWriterImpl type before the page context is released.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl)out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
