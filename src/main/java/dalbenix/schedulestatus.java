/*
 * Serves a scheduler status page as a JSP servlet. It checks the session login and flags the page
 * when the user lacks view rights, then writes the common page header with a session-timeout
 * script and a breadcrumb path. After that it renders a search form and a table of running and
 * completed scheduled jobs. Request state travels through a session-scoped AustinContext, created
 * once and stored in the session, which carries security, locale, GUI, database and
 * performance-log data. A finally block commits the performance log and releases database
 * resources, and any forward queued on the GUI context is followed last.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.ScheduleStatusEnum;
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
import austin.security.ctrls.SecurityCtrls;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.CheckboxInputCtrl;
import austin.web.webobjects.controls.DateInputCtrl;
import austin.web.webobjects.controls.SelectIdCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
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

import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;
import trigo_scheduler.common.ScheduleStatus;
import trigo_scheduler.view.ViewStatus;

/**
 * One servlet instance handles every request through _jspService, and the only instance field is
 * the init flag, so per-request data lives in local variables and in the session context.
 */
public class schedulestatus extends HttpJspBase {


    /**
     * Page identifier for this screen; it selects the menu, the URLs, the title, the
     * "<pageId>__view" access check, the activity-log entry and the performance counter key.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedulestatus.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Both the visible label and the submitted value of the all-states choice; a selected value
     * equal to it loads running jobs before the main state branch runs.
     */
    static String _ALL_STATES = "ALL";
    private boolean _jspx_inited = false;

    /**
     * Sets the flag on the first call only; synchronized so concurrent first requests see a
     * consistent flag. Nothing else is initialized.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context with the session enabled, an 8192-character buffer and autoflush on;
            // buffering is what lets out.clear() discard written output before the forwards
            // further down.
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
            // Anti-caching headers in three forms, so browsers and proxies fetch the job list
            // again on every visit instead of showing a stale one.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");

            // Overrides the provisional ISO-8859-1 type set before the page context existed; the
            // meta tag in the head prints the same Const.CHARSET_VALUE, so header and markup
            // agree.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");
            AustinContext ctx = null;
            // Locking on the session makes lookup and creation a single step, so two simultaneous
            // requests in a new session end up sharing one stored AustinContext.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            // Not logged in: the requested URI, after validateGotoURL, is saved as the forward
            // target so login can come back here. Buffered output is then cleared and the request
            // is forwarded to the login page, and nothing else on this page runs.
            if (!ctx.getSecurityContext().isValid()) {
                ServletRequest frrequest = new FuzaoRequest(request);
                String creq = ((HttpServletRequest) frrequest).getRequestURI();
                creq = ctx.getGUIContext().validateGotoURL(creq);
                ctx.getGUIContext().setJSPForwardURL(creq);
                out.write("\n");
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try {
                // Registers this page on the current thread; the matching unregisterThread call is
                // in the inner finally, so it runs even when rendering throws. The performance log
                // is reset and the outer "Page::" span is opened here, and the finally block
                // closes it.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                FuzaoRequest frrequest = new FuzaoRequest(request);
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // Because && binds tighter than ||, the page is flagged in two cases. Either the
                // user lacks the "<pageId>__view" right and the page is not one of the listed
                // exempt pages, or getPageAustinOnlyFlag is set while ctx.isAustin() is false.
                if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                        !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                        ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER)) &&
                        ((subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ||
                        ((ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()))) {
                    // Page ids beginning with "HELP_" are never flagged; for any other page the
                    // invalid flag makes the body show a privilege warning instead of the search.
                    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        ctx.setValid(false);
                    }
                }
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                // Company chosen in the top menu; it becomes the activity-log company when
                // ctx.isAustin() is true.
                int cmp_id = ctx.getCompanyId();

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
                // Client start time; the footer script subtracts it from the time the page
                // finishes loading to report client milliseconds.
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n" +
                        "    var pagectx = new Object();\n" +
                        "</script>\n\n" +
                        "<script>var initialTime = (new Date()).valueOf();</script>\n");
                // Start a new timer to track the amount of time server spends
                AustinTimer perfTimer = new AustinTimer();
                // The optional locale parameter is split on underscores into language, country and
                // variant and applied before any text is rendered. "en_US" yields ("en","US",""),
                // "fr" yields ("fr","",""), and tokens beyond the third are ignored.
                if (null != frrequest.getParameter("locale")) {
                    String lc_string = frrequest.getParameter("locale");
                    String lc_lang = "";
                    String lc_country = "";
                    String lc_variant = "";
                    StringTokenizer mt = new StringTokenizer(lc_string, "_");
                    if (mt.hasMoreTokens()) {
                        lc_lang = mt.nextToken();
                        if (mt.hasMoreTokens()) {
                            lc_country = mt.nextToken();
                            if (mt.hasMoreTokens())
                                lc_variant = mt.nextToken();
                        }
                    }
                    ctx.getLocaleContext().setLocale(new Locale(lc_lang, lc_country, lc_variant));
                }
                // Only bit 0 of the log flag enables the per-page activity record. The record goes
                // to the top-menu company when ctx.isAustin() is true and to the user's own
                // company otherwise.
                if ((ctx.getSecurityContext().getLogFlag() & 1) == 1) {
                    int userId = ctx.getSecurityContext().getUserId();
                    // if logged in as austin, log activity to companyId of
                    // company specified in topmenu
                    int mcompanyId = (ctx.isAustin() ? cmp_id :
                            ctx.getSecurityContext().getCompanyId());
                    GenSecLogUseractivity ua = new
                            GenSecLogUseractivity(userId, mcompanyId,
                            subMenu, new java.util.Date());
                    GenSecLogUseractivityTable.insert(ctx, ua);
                }
                ctx.getLocalContext().setPage(subMenu);

                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                // Must run before getLook() is used for the stylesheet below, so the requested
                // look applies to this very page.
                if (null != frrequest.getParameter("display_look"))
                    ctx.getGUIContext().buildLook(frrequest.getParameter("display_look"));
                out.write("\n\n\n<html>\n<head>\n<title>");
                out.print(Tools.displayTitle(ctx, subMenu));
                out.write("</title>\n" +
                        "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n" +
                        "<script src=\"/js/tools.js\"></script>\n\n" +
                        "\n" +
                        "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" +
                        "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" +
                        "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" +
                        "\n" +
                        "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" +
                        "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" +
                        "\n" +
                        "<script>\n" +
                        "function nyi() { alert('not yet implemented');}\n" +
                        "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" +
                        "//Menu.prototype.mouseHoverDisabled = true;\n" +
                        "Menu.prototype.showTimeout = 250;\n" +
                        "Menu.prototype.closeTimeout = 250;\n" +
                        "</script>\n\n" +
                        "\n");

                /*--------------------  display style sheet  -----------------//
                //--------------------------------------------------------*/

                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");

                /*-------------------  modal refresher script  ---------------//
                //--------------------------------------------------------*/
                int defaultMax = 1800;
                // Session lifetime in seconds comes from configuration, with 1800 passed to
                // checkInt as the fallback, and the warning threshold is one sixth of it. With
                // 1800 the threshold is 300 s, so the script waits (1800-300)*1000 = 1,500,000 ms
                // after the last post and the prompt says 300/60 = 5 minutes. Integer division
                // truncates, so a lifetime of 100 prints 0 minutes.
                int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), defaultMax);
                int inactiveThresholdBeforeWarning = max_inactive_interval / 6;

                // Two reset paths are emitted. IE4 submits a hidden form into a hidden iframe,
                // while other browsers open a small popup that asks and submits. When less than
                // the wait has passed since the last post, each function reschedules itself for
                // the remaining difference.
                out.write("\n" +
                        "<script language=\"JavaScript\">\n\n\n" +
                        "    setLastPostTime();\n" +
                        "    function resetTrigoSessionIE4()\n" +
                        "    {\n" +
                        "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                        "        if (timeSinceLastPost >= ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write(")\n" +
                        "        {\n" +
                        "            if (window.confirm(\"Your session will time-out in ");
                out.print(inactiveThresholdBeforeWarning / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))\n" +
                        "            {\n" +
                        "                var f = document.reset_session_form;\n" +
                        "                f.submit();\n" +
                        "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write(");\n" +
                        "            }\n" +
                        "        }\n" +
                        "        else\n" +
                        "        {\n" +
                        "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write("-timeSinceLastPost);\n" +
                        "        }\n" +
                        "    }\n\n" +
                        "    function resetTrigoSessionPopup(a) {\n" +
                        "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                        "        if (timeSinceLastPost >= ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write(")\n" +
                        "        {\n" +
                        "            h = 100;\n" +
                        "            w = 100;\n" +
                        "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n" +
                        "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n" +
                        "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n" +
                        "                \n" +
                        "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n" +
                        "            reset_session_window.document.writeln('<html><body>');\n" +
                        "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n" +
                        "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n" +
                        "            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                out.print(inactiveThresholdBeforeWarning / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))');\n" +
                        "            reset_session_window.document.writeln('    {');\n" +
                        "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" +
                        "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write(");');\n" +
                        "            reset_session_window.document.writeln('    }');\n" +
                        "            reset_session_window.document.writeln('<\\/script>');\n" +
                        "            reset_session_window.document.writeln('</body></html>');\n" +
                        "            reset_session_window.close();\n" +
                        "        }\n" +
                        "        else\n" +
                        "        {\n" +
                        "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write("-timeSinceLastPost);\n" +
                        "        }\n" +
                        "    }\n\n" +
                        "    if (IE4)\n" +
                        "    {\n" +
                        "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" +
                        "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" +
                        "        document.writeln(\" action='/blank.jsp'></form>\");\n" +
                        "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write(");\n" +
                        "    }\n" +
                        "    else\n" +
                        "    {\n" +
                        "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_inactive_interval - inactiveThresholdBeforeWarning) * 1000);
                out.write(");\n" +
                        "    }\n" +
                        "</script>\n\n" +
                        "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n" +
                        "<style type=\"text/css\">\n" +
                        ".coolButton\t{width: 20; height: 20; margin: 1px;}\n" +
                        "</style>\n\n" +
                        "</head>\n\n" +
                        "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" ");
                out.write("MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                // Breadcrumb build: pathLine starts with the current page's name, and each loop
                // pass prepends a linked cell for the parent plus a separator. For menus A > B > C
                // viewed at C, the passes give "B, sep, C" and then "A, sep, B, sep, C".
                StringBuffer path = new StringBuffer();
                StringBuffer pathLine = new StringBuffer();
                TopMenu2 tmenu = ctx.getMenu(subMenu);
                IColorScheme cs = ctx.getGUIContext().getColorScheme(tmenu.getColorSchemeName());
                // The markup uses single quotes throughout so the finished string can sit inside
                // the double-quoted JavaScript assignment to path_of_active_page in the parent
                // frame.
                path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                pathLine.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                pathLine.append("<b><font color='#111111'>");
                pathLine.append(tmenu.getMainPageName(ctx));
                pathLine.append("</font></b></td>");
                String tname;
                StringBuffer tpmenu;
                while (tmenu.getParentMenu() != null) {
                    tmenu = tmenu.getParentMenu();
                    // Only the topmost menu, which has no parent, is labelled with getName();
                    // every other ancestor shows its main page name.
                    tname = (tmenu.getParentMenu() == null) ? tmenu.getName() :
                            tmenu.getMainPageName(ctx);
                    tpmenu = pathLine;
                    pathLine = new StringBuffer();
                    pathLine.append("<td valign='middle' nowrap style='font-size:7pt'>");
                    pathLine.append("<a target=rightframe href='");
                    pathLine.append(ctx.getPageURL(tmenu.getMainPageId()));
                    pathLine.append("'><b><font color='#111111'>");
                    pathLine.append(tname);
                    pathLine.append("</font></b></a></td>");
                    pathLine.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
                    pathLine.append(tpmenu);
                }
                path.append(pathLine);
                path.append("</tr></table>");

                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
                out.write("<script language='JavaScript'>\n\n");
                out.write("var page_bookmark_mylinks_extra = '';\n");
                out.write("var page_bookmark_mylinks_title = '';\n");
                out.write("var page_bookmark_mylinks_submenu_id = '';\n");
                // Pages with the add flag push a bookmark link into the left frame's
                // LastVisitedModule. Each frame level is tested for null, so the script does
                // nothing when the page is opened outside that frameset. The link markup goes
                // through escapeForJS because it is placed inside a single-quoted JavaScript
                // argument.
                if (ctx.getPageAddFlag(subMenu)) {
                    String bmk = "<a class=popupMenu target=rightframe href=\"" +
                            ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
                            "onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) +
                            "</td></a>";
                    out.write("\n   page_bookmark_mylinks_submenu_id = '" + ctx.getPageId(subMenu) + "';\n");
                    out.write("   var trigoframe = top.frames[0];\n");
                    out.write("    if (trigoframe != null)\n");
                    out.write("    {\n");
                    out.write("        var contentframe = trigoframe.frames[0];\n");
                    out.write("        if (contentframe != null)\n");
                    out.write("        {\n");
                    out.write("           var leftfrm = contentframe.frames[0];\n");
                    out.write("           if (leftfrm != null\n");
                    out.write("               && leftfrm.LastVisitedModule != null\n");
                    out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
                    out.write("           {\n");
                    out.write("               leftfrm.LastVisitedModule.instance.addLink('" + subMenu + "', '" + StringUtils.escapeForJS(bmk) + "');\n");
                    out.write("           }\n");
                    out.write("        }\n");
                    out.write("    }\n");
                }
                out.write("\n\n");
                out.write("if (window.parent)\n");
                out.write("{\n");
                out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
                out.write("    {\n");
                out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"" + path.toString() + "\";\n");
                out.write("    }\n");
                out.write("}\n");
                out.write("\n");
                out.write("</script>\n" +
                        "\n");

                // The header span ends and the body span begins here, so the performance log
                // separates header time from body time.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                // The invalid flag lives on the session context, so it is set back to true after
                // the warning; otherwise it would carry over to later requests that use the same
                // context.
                if (!ctx.isValid()) {
                    // Create error message.
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    // Restore ctx validity state.
                    ctx.setValid(true);
                } else {
                    out.write("\n");
                    out.write("\n\n    ");

                    // The back-link trail is read from the request, and bl2 extends it with this
                    // page so the job form written near the end links back here.
                    BackLink bl = new BackLink(frrequest);
                    BackLink bl2 = bl.addNewLink(Tools.getURL(ctx, subMenu), " Schedule Status", "");
                    Calendar cal = Calendar.getInstance();
                    StringUtils.checkString(frrequest.getParameter("doit"), "-1");
                    boolean seeOthers = false;
                    // Users with Scheduler__view_company_jobs may pick another creator. Everyone
                    // else queries their own jobs, and the "Created By" row is not shown to them.
                    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Scheduler__view_company_jobs)) {
                        seeOthers = true;
                    }

                    // The default range runs from seven days before now to one day after now, with
                    // each date converted by addDateForDisplay; the query converts the submitted
                    // dates back with addDateForJava.
                    cal.setTime(new Date());
                    cal.add(Calendar.DATE, -7);
                    Date from = ctx.getDateContext().addDateForDisplay(cal.getTime());

                    cal.setTime(new Date());
                    cal.add(Calendar.DATE, 1);
                    Date to = ctx.getDateContext().addDateForDisplay(cal.getTime());

                    // The current time shown is read from the first cell of the database time
                    // query, not from the web server clock.
                    String[][] res = QueryExec.getCurrentDbTime(ctx);
                    Date currDt = ctx.getDateContext().dateFromDB(res[0][0]);
                    out.println(UtilBean.showResult(ctx, "Current time: " + ctx.getDateContext().formatJava4HtmlDateTime3(currDt)));

                    out.write("\n\n");

                    // now create all the controls on the form
                    Form myForm = new Form(ctx, "srch_form");

                    // Labels and values are parallel arrays: the label at index i submits the
                    // value at index i, and "ALL" serves as both label and value.
                    String[] choices = new String[]{ScheduleStatusEnum.COMPLETED_ENUM.toString(ctx),
                            ScheduleStatusEnum.RUNNING_ENUM.toString(ctx),
                            ScheduleStatusEnum.SYSTEM_ENUM.toString(ctx),
                            ScheduleStatusEnum.ERROR_ENUM.toString(ctx),
                            _ALL_STATES};
                    String[] values = new String[]{ScheduleStatusEnum.COMPLETED_ENUM.db,
                            ScheduleStatusEnum.RUNNING_ENUM.db,
                            ScheduleStatusEnum.SYSTEM_ENUM.db,
                            ScheduleStatusEnum.ERROR_ENUM.db,

                            _ALL_STATES};

                    SelectInputCtrl byState = new SelectInputCtrl(ctx, "srch_by_state", choices, values);
                    // Starts empty and is filled from the request by populateCtrls. A first visit
                    // with no submitted state keeps the empty value, which selects the combined
                    // running-and-completed view.
                    byState.setValue("");
                    myForm.addCtrl(byState);
                    DateInputCtrl fromDate =
                            new DateInputCtrl(ctx, "srch_from", from, 1, DateInputCtrl.DATES_PAST);
                    myForm.addCtrl(fromDate);
                    DateInputCtrl toDate =
                            new DateInputCtrl(ctx, "srch_to", to, 1, DateInputCtrl.DATES_ALL);
                    myForm.addCtrl(toDate);
                    // The user drop-down is preselected with the current user, and its "All" entry
                    // corresponds to the default id -1.
                    SelectIdCtrl cmbUsers = SecurityCtrls.newDropDownUsers(ctx, "selected_user_id",
                            ((IUserData) ctx.getSecurityContext()).getUserId());
                    ((SelectInputCtrl) cmbUsers).setSelectStr("All");
                    cmbUsers.setIdDefaultValue(-1);
                    myForm.addCtrl(cmbUsers);
                    CheckboxInputCtrl showSysJonRuns =
                            new CheckboxInputCtrl(ctx, "viewall", "yes", false);
                    myForm.addCtrl(showSysJonRuns);
                    // All five controls read their submitted values here, so everything read
                    // afterwards reflects either the user's choices or the defaults set above.
                    myForm.populateCtrls(frrequest);
                    int queryUserId = seeOthers ? cmbUsers.getId() :
                            ((IUserData) ctx.getSecurityContext()).getUserId();

                    out.write("\n\n<form method=post name=srch_form action=\"");
                    out.print(Tools.getURL(ctx, subMenu));
                    // The hidden doit field marks the post as a search, and onsubmit runs
                    // check_srch_form, which is written at the end of the body.
                    out.write("\" onsubmit='return check_srch_form()'>\n" +
                            "<input type=hidden name=doit value=srch_stat>\n");

                    out.println(bl.getIntoForm());
                    // Each row of the search table is a label plus a control, and colspan=2 widens
                    // the control cell on most rows.
                    TableBean searchTable = new TableBean(frrequest, ctx, subMenu, "Schedule Status Search", 5, null, null, "");
                    String row[] = new String[2];
                    //------------------------------
                    byState.setSelectStr("Completed and Running");
                    //------------------------------
                    row[0] = "By current State:";
                    row[1] = byState.toString();
                    searchTable.addRow(row);
                    row[0] = "Date From:";
                    row[1] = fromDate + "";
                    searchTable.addRow(row, new String[]{"", "colspan=2"});
                    row[0] = "Date To:";
                    row[1] = toDate + "";
                    searchTable.addRow(row, new String[]{"", "colspan=2"});
                    if (seeOthers) {
                        row[0] = "Created By:";
                        row[1] = cmbUsers.toString();
                        searchTable.addRow(row, new String[]{"", "colspan=2"});
                    }

                    // The checkbox and its label share the first cell, which leaves the second
                    // cell for the search button.
                    row[0] = "View System Job Runs " + showSysJonRuns;
                    row[1] = "<center>" +
                            UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
                                    "srch_form", true) +
                            "</center>";
                    searchTable.addRow(row, new String[]{"", "colspan=2"});
                    out.println(searchTable.displayTable());
                    out.write("\n</form>\n\n\n\n");
                    try {
                        String[] columns = {
                                "Job Information",
                                "Schedule Information",
                                "Running Time",
                                "Status",
                                "Return Value"};
                        String[] columnWidth = {
                                "width=\"30%\"",
                                "width=\"15%\"",
                                "width=\"25%\"",
                                "width=\"8%\"",
                                "width=\"22%\""};
                        TableBean myTab = new TableBean(frrequest, ctx, subMenu,
                                " Schedule Status Information ", columns.length, columns, null);
                        // Results are shown 15 rows per page.
                        myTab.setPageSize(15);
                        RunningInfo[] jobsTable = null;
                        String status;
                        ScheduleStatusEnum scheduleEnum = null;
                        ScheduleStatus[] auditTab = null;
                        // The fetch depends on the state value. Empty loads running jobs plus
                        // completed audit rows in the date range, the running state loads only
                        // running jobs, and the remaining states load audit rows for that enum.
                        // For ALL, running jobs are loaded here first and scheduleEnum stays null.
                        status = byState.getValue();
                        if (!_ALL_STATES.equals(status)) {
                            scheduleEnum = ScheduleStatusEnum.getEnumFromDbName(status);
                        } else {
                            jobsTable =
                                    JobStatus.getRunningByUserCmpId
                                            (queryUserId, ctx.getCompanyId());
                        }
                        if ("".equals(byState.getValue())) {
                            jobsTable = JobStatus.getRunningByUserCmpId(queryUserId, ctx.getCompanyId());
                            auditTab = ScheduleStatus.getScheduleStatus(ctx,
                                    queryUserId, ctx.getCompanyId(),
                                    ScheduleStatusEnum.COMPLETED_ENUM,
                                    ctx.getDateContext().addDateForJava(fromDate.getDate()),
                                    ctx.getDateContext().addDateForJava(toDate.getDate()));
                        } else if (ScheduleStatusEnum.RUNNING_ENUM == ScheduleStatusEnum.getEnumFromDbName(byState.getValue())) {
                            // Running state: only running jobs are loaded, so the date range plays
                            // no part.
                            jobsTable = JobStatus.getRunningByUserCmpId(queryUserId, ctx.getCompanyId());
                        } else {
                            // Remaining states: audit rows for scheduleEnum between the two chosen
                            // dates, each converted with addDateForJava.
                            auditTab = ScheduleStatus.getScheduleStatus(ctx,
                                    queryUserId, ctx.getCompanyId(),
                                    scheduleEnum,
                                    ctx.getDateContext().addDateForJava(fromDate.getDate()),
                                    ctx.getDateContext().addDateForJava(toDate.getDate()));
                        }
                        // Null results become empty arrays so the length sum and the view methods
                        // never receive null; when both are empty, only a no-results message is
                        // printed.
                        if (jobsTable == null) jobsTable = new RunningInfo[0];
                        if (auditTab == null) auditTab = new ScheduleStatus[0];
                        if ((jobsTable.length + auditTab.length) == 0) {
                            out.println("No Results found");
                        } else {
                            // Running rows are added to the shared table before completed rows,
                            // and the checkbox state is passed to the completed view.
                            ViewStatus vs = new ViewStatus(ctx);
                            vs.showRunningStatus(myTab, jobsTable);
                            vs.showCompletedStatus(myTab, auditTab, showSysJonRuns.isChecked());
                            out.println(myTab.displayTable());
                            out.println("<p>");
                        }
                    } catch (Exception exc) {
                        // A failure while querying or displaying prints an inline error and lets
                        // the page continue, so the back table, the forms and the footer still
                        // render.
                        out.println(UtilBean.showError(ctx, "There was an error processing your request", exc));
                    }
                    //---------------------------------------------------------------------------------

                    out.write("\n\n\n");
                    // The back-link table, the TableBean form for this page and the job form close
                    // the body; getJobForm receives bl2 so it links back to this page.
                    out.print(bl.displayBackTable(ctx));
                    out.write("\n");
                    out.print(TableBean.displayForm(ctx, frrequest, subMenu, true));
                    out.write("\n");
                    out.print(JobStatus.getJobForm(ctx, bl2));
                    // Each checkDate call returns an error text or an empty string. The texts are
                    // joined, and the form submits only when the joined result is empty; otherwise
                    // showFormError displays it.
                    out.write("\n\n<script language=\"JavaScript\">\n" +
                            "function check_srch_form() {\n" +
                            "    var f = document.srch_form;\n" +
                            "    var s = \"\"\n" +
                            "        + checkDate(f, \"srch_from\", \"\", \"date from\")\n" +
                            "        + checkDate(f, \"srch_to\", \"\", \"date to\");\n" +
                            "    if (s == \"\")\n" +
                            "        return true;\n" +
                            "    showFormError(s);\n" +
                            "    return false;\n" +
                            "}\n" +
                            "</script>\n" +
                            "\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }// end if site-Valid
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                // Client time is measured from initialTime to the moment this footer script runs.
                out.write("\n\n<script>\n" +
                        "if (null != initialTime)\n" +
                        "{\n" +
                        "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" +
                        "}\n");

                // Server time comes from the timer started before the header and is recorded per
                // page id. Any failure here is printed and ignored, so it cannot replace the
                // finished page with the error script.
                try {
                    // How much time did it take to generate the page in here at the server?
                    perfTimer.stop();
                    out.println("sPerformance += \"[Server (ms): " + perfTimer.getDiff() + "]\";");

                    // Remember how good/bad are we
                    AustinPerformance.update(subMenu, perfTimer.getDiff());
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                out.write("\n" +
                        "// alert(sPerformance);\n" +
                        "</script>\n\n");
                out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
                out.write("       \n\n" +
                        "</body>\n" +
                        "</html>\n");
                // -- END REGULAR RENDERING --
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
            }// try
            catch (Throwable t) {
                // The default reaction to an unexpected error is a redirect of the top window to
                // the static error page. Failures other than AustinException are logged, and when
                // exception_visible is "true" and ctx.isAustin() holds, the stack trace is shown
                // instead. The finally prints whichever script results, even if building it
                // failed.
                String clientScript_onFailure = "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";
                try {
                    if (!(t instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }
                    /*-------------------- handle possible errors  ---------------*/
                    boolean showExceptions = "true".equals(Configuration.getValue("exception_visible", ""));
                    if (showExceptions && ctx.isAustin()) {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        t.printStackTrace(pw);
                        clientScript_onFailure = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                    }
                } catch (Throwable t2) {
                } finally {
                    out.println(clientScript_onFailure);
                }
            } // catch
            finally {
                try {
                    // Cleans up, closes the outer page span, and writes the performance dump
                    // inside a transaction. The transaction is committed, or rolled back when any
                    // step fails, and the inner finally cleans up again either way.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable th) {
                    ctx.getDBContext().rollback();
                    th.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback",th);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                // Pairs with registerJSP at the start of the inner try, so the thread registration
                // ends on every path out of the page.
                FuzaoThread.unregisterThread();
            }//finally
            // Forward processing to a new end-point.
            // We check for any forwarding requests that are queued up for the current page.
            if (null == ctx ||
                    null == ctx.getGUIContext() ||
                    !ctx.getGUIContext().isJSPForwardSet()) {
                out.write("\n");
                out.write("\n");
                out.write("\n");
                return;
            }

            // Queued forward parameters become a query string, the first joined with "?" and later
            // ones with "&". For example {a=1, b=2} gives "?a=1&b=2", in the map's iteration
            // order.
            StringBuffer tmpQueryString = new StringBuffer("");
            HashMap qParams = ctx.getGUIContext().getJSPForwardParams();
            if (null != qParams && qParams.size() > 0) {
                int i = 0;
                Set eSet = qParams.entrySet();
                Iterator it = eSet.iterator();
                while (it.hasNext()) {
                    Map.Entry me = (Map.Entry) it.next();
                    String thekey = (String) me.getKey();
                    String theval = (String) me.getValue();
                    if (i == 0) tmpQueryString.append("?" + thekey + "=" + theval + "");
                    else tmpQueryString.append("&" + thekey + "=" + theval + "");
                    i++;
                }
            }
            // Clears the buffered page output before forwarding, since a forward needs a response
            // that has not been committed.
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + tmpQueryString.toString());
        } // try
        catch (Exception ex) {
            // Anything escaping the page, including forwarding errors, discards the buffered
            // output and goes to the container's page exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } // catch
        finally {
            // Flushes what remains and returns the page context to the factory on every path out
            // of the method.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }//finally
    }//_jspService
}
