/*
 * Renders a usage-report page: it checks login and page rights, then writes the page head, a
 * breadcrumb trail and a date-range form, and on a "submit_search" post it adds up report rows and
 * database totals into HTML tables. The single request method `_jspService` runs these steps in
 * order, all on a per-session `AustinContext` held in session scope. That context carries the
 * security state, GUI settings, performance log and DB connection. The DB connection is committed
 * and cleaned up in a finally block before any pending internal forward. Any throwable from the
 * page body is turned into a script that redirects the top window to the static error page.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.context.common.DateContext;
import austin.db.QueryExec;
import austin.enum_.gen.CatalogTypeEnum;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SQLConstJSP;
import austin.util.StringUtils;
import austin.web.webobjects.controls.DateInputCtrl;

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

/**
 * Request handler served through `HttpJspBase`; the container calls `_jspService` once per
 * request, and all per-request state lives in locals or in the session context.
 */
public class usage_report extends HttpJspBase {

/**
 * Page-object id used as the key for every lookup on the context (URL, page id, title, menu,
 * flags) and for activity logging and performance stats.
 */
static int subMenu = ResourceList.PAGE_OBJ_USAGE_REPORT;
static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/usage_report.jsp#1 $";
static final String cvsTagName = "$Name$"; 

    
    /**
     * Set once by `_jspx_init`; the init method does nothing else, so the flag only guards a
     * no-op.
     */
    private boolean _jspx_inited = false;
    
    /**
     * Synchronized so that concurrent first requests see a single transition of `_jspx_inited`.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if( !_jspx_inited ) {
            _jspx_inited = true;
        }
    }
    
    /**
     * Order of work: page context setup, session context lookup, login check, body rendering
     * inside try/catch/finally, DB commit and cleanup, then an optional forward. The outer
     * handlers clear the buffer on exceptions and always release the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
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
            // Arguments request a session, an 8192-character output buffer and auto-flush, so
            // output stays buffered and headers can still change until 8192 characters are
            // written.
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
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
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
            // Three anti-caching headers are sent together, so browsers and proxies refetch the
            // report each time instead of showing stale figures.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
 
// Replaces the ISO-8859-1 content type set above with the configured charset; this still takes
// effect because the newlines written so far are only in the buffer.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
            out.write("\n");

// cache session's context between calls

    AustinContext ctx = null;
    boolean needbean = false;
    // Locking on the session makes two simultaneous first requests from one session create and
    // store a single context, not two competing ones.
    synchronized(session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
            needbean = true;

            try {
              ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
              throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

    out.write('\n');
    // redirect to login page if need be
    if (!(((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()))
    {
        // The request is wrapped so that the goto URL comes from the wrapper's request URI, and
        // that URI is passed through `validateGotoURL` before being stored as the post-login
        // forward target.
        HttpServletRequest req = new FuzaoRequest(request);

        String gotoUrl = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoUrl); 
        
        out.write("\n");
        
        
        // The buffered output is discarded before forwarding, because a forward needs an
        // uncommitted response. The `return` skips the body, but the outer finally still flushes
        // and releases the page context.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
    }
    
try
{
    // Registers this page URL with the current thread; the matching `unregisterThread` call runs
    // in the body's finally block, so it happens even when rendering throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest req = new FuzaoRequest(request);

    // The log is reset first so that the "Page::" span begun here and ended in the finally block
    // covers only this request.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // simple access rights
    boolean lacksViewRight = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
               (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +"__view")));
                
    boolean notEffCompanyPage = subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY;
    boolean bRenderer = subMenu != ResourceList.PAGE_OBJ_RENDERER ? false : true;
    boolean bItemWorkflowStep = subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ? false : true;
    boolean bSignOut = subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ? false : true;
    // The view-right check counts only for pages other than the effective-company, renderer,
    // item-workflow-step and sign-out pages; for this page, `subMenu` is the usage-report id.
    boolean noViewAccess = lacksViewRight && notEffCompanyPage && !bRenderer && !bItemWorkflowStep && !bSignOut;
    boolean austinOnly =  ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // Access is denied when the user lacks the page's "__view" right on a page not exempted above
    // (noViewAccess), or when the page is restricted to internal users and this user is not one (austinOnly). Page
    // ids starting with "HELP_" are never denied. Denial only marks the context; the body then
    // shows a warning instead of content.
    if ((noViewAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) ctx.setValid(false);

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Taken once here; it is the company id written to the activity log when `isAustin()` is true.
    int companyId = ctx.getCompanyId();
    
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
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Started before the head is written; stopped near the footer to print the server time into
    // the page script and record it in `AustinPerformance`.
    AustinTimer _grt = new AustinTimer();

    // the following section is responsible for setting the locale for this user interface
    if (null != req.getParameter("locale")) {
        String locale = req.getParameter("locale");
        String country = "";
        String lang = "";
        String variant = "";
        // Splits on "_" into language, country and variant: "en_US" gives lang "en", country "US",
        // variant "". "fr" gives only a language, and missing parts stay empty strings.
        StringTokenizer strtok = new StringTokenizer(locale, "_");
        if (strtok.hasMoreTokens()) {
               lang = strtok.nextToken();

            if (strtok.hasMoreTokens()) {
                country = strtok.nextToken();

                if (strtok.hasMoreTokens())
                    variant = strtok.nextToken();
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
    }

    // Log page access activity for this user
    if (1 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()))
    {
            int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
            // When `isAustin()` is true, the row carries the context's company id from above.
            // Otherwise it uses the company id from the user data. Logging happens only when bit 0
            // of the log flag is set: flag 3 logs, flag 2 does not.
            int company_id = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivityTable.insert(ctx,
                new GenSecLogUseractivity(user_id, company_id, subMenu, 
                        new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // This is so that the skin can be changed on the fly.
    if (null != req.getParameter("display_look"))
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));

    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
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

// Session length in seconds from configuration, with 1800 as the fallback when the value is absent
// or not an integer.
int nTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// A sixth of the timeout is the warning lead. With 1800 s, nMinutes is 300, the scripts warn after
// (1800-300)*1000 = 1500000 ms, and the prompt shows 300/60 = 5 minutes.
int nMinutes = nTimeout / 6;

    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    // This same millisecond threshold is printed several times below: as the elapsed-time test, as
    // the re-arm delay after a reset, and, minus the elapsed time, as the delay for the next
    // check.
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( nMinutes / 60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( nMinutes / 60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (nTimeout - nMinutes) * 1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx) );
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb bar: `linkBuf` starts as the current page's name without a link, and
    // each parent's link plus a separator is put in front of it.
    StringBuffer allLinksBuf = new StringBuffer();
    StringBuffer linkBuf = new StringBuffer();
    TopMenu2 curMenu = ctx.getMenu(subMenu);
    IColorScheme scheme = ctx.getGUIContext().getColorScheme(curMenu.getColorSchemeName());

    allLinksBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    linkBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    linkBuf.append("<b><font color='#111111'>");
    linkBuf.append(curMenu.getMainPageName(ctx));
    linkBuf.append("</font></b></td>");

    String name = null;

    // walk up the menu tree, prepending a link for each parent
    while (curMenu.getParentMenu() != null)
    {
        curMenu = curMenu.getParentMenu();
        // The topmost menu, which has no parent, shows its plain name; intermediate menus show
        // their main page name.
        name = (null == curMenu.getParentMenu()) ? curMenu.getName() : curMenu.getMainPageName(ctx);

        // Prepending works by keeping the old buffer and appending it after the new cell. For a
        // chain Root > Mid > Current, the result is Root-link, separator, Mid-link, separator,
        // Current.
        StringBuffer olderLinkBuf = linkBuf;
        linkBuf = new StringBuffer();

        linkBuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        linkBuf.append(ctx.getPageURL(curMenu.getMainPageId()));
        linkBuf.append("'><b><font color='#111111'>");
        linkBuf.append( name );
        linkBuf.append("</font></b></a></td>");

        linkBuf.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
        linkBuf.append(olderLinkBuf);
    }

    allLinksBuf.append(linkBuf);
    allLinksBuf.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages with the add flag register a bookmark link in the left frame's module, and only if
 // each nested frame along the way exists.
 if (ctx.getPageAddFlag(subMenu)) { 

            String addMyLinksHTML = 
"<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + 
"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +            
            ctx.getPageTitle(subMenu) + "</td></a>"; 
 
            out.write("\n   page_bookmark_mylinks_submenu_id = '");

            out.print( ctx.getPageId(subMenu) );

 out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link HTML contains double quotes and sits inside a single-quoted JavaScript string argument,
// so it is escaped for JS before printing.
out.print(StringUtils.escapeForJS(addMyLinksHTML));
out.write("');\n           }\n        }\n    }\n");
 } 

	out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
	out.print(allLinksBuf.toString());
	out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu)); 
 ctx.getPerfLog().begin("Page::Body::"  +  ctx.getPageURL(subMenu)); 
 // When the access check above cleared the valid flag, only a warning paragraph is shown, in place
 // of the form and report.
 if(!ctx.isValid()) 
{ 
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph()); 
    // Valid is set back to true so that the denial affects only this request, as the context is
    // shared across the session's requests.
    ctx.setValid(true);
} else { 
    out.write("\n");
 /* ---------------------------BODY CONTENT STARTS HERE-AFTER THIS POINT----------------------------------*/ 
    out.write("\n\n<script language=\"JavaScript\">\nfunction check_usage_report_form()\n{\n    var f = document.usage_report_form;\n    var s = \"\"\n        + checkNonEmptyDate(f, \"usage_report_from\", \"\", \"Date From\", false)\n        + checkNonEmptyDate(f, \"usage_report_to\", \"\", \"Date To\", false);\n    if (s == \"\")\n        return true;\n    showFormError(s);\n    return false;\n}\n\n</script>\n\n");
 // A missing "doit" defaults to "-1", which matches no branch, so a plain visit shows only the
 // form.
 String doit = StringUtils.checkString(req.getParameter("doit"), "-1");
                
                String usageReportFromDate = StringUtils.checkString(req.getParameter("usage_report_from_date"), "");
                String usageReportToDate = StringUtils.checkString(req.getParameter("usage_report_to_date"), ""); 
    out.write("\n\n<form method=post name=usage_report_form action=\"");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_USAGE_REPORT) );
    out.write("\" onsubmit='return check_usage_report_form()'>\n<input type=hidden name=doit value='submit_search'>\n<input type=hidden name=page value=0>\n\n");

    // Four cells per row, matching the column count of 4 given to the `TableBean`: a label and a
    // date control, twice.
    String td[] = new String[4];

    // first part - criteria
    TableBean tb = new TableBean(null, ctx, subMenu, 
                "Set Timeframe", 4, null, null, "");
    td[0] = "Date From:";
    // The previously posted date strings are parsed back into the controls, so the form keeps the
    // user's range after a search.
    td[1] = new DateInputCtrl(ctx, "usage_report_from", DateInputCtrl.parseDateOnly(usageReportFromDate), 1).toString();
    td[2] = "Date To:";
    td[3] = new DateInputCtrl(ctx, "usage_report_to", DateInputCtrl.parseDateOnly(usageReportToDate), 1).toString();
    

    tb.addRow(td);
    out.println(tb.displayTable()); 

   
    out.println("<p>" + UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "usage_report_form", true)); 
    out.println("</form>");


// The report runs only for posts carrying the hidden `doit` value "submit_search" that the form
// always sends.
if("submit_search".equals(doit))
{
                  DateContext dc = ctx.getDateContext();

                 // The posted strings go to the `Date(String)` constructor; an empty or unparsable
                 // value throws `IllegalArgumentException`, and the outer catch turns that into
                 // the error-page redirect.
                 Date fDate = new Date(usageReportFromDate);
                 Date tDate = new Date(usageReportToDate);
              
                 // Both dates pass through `addDateForJava` on the date context before anything
                 // else, and every later comparison, label and query uses these adjusted values.
                 Date fromDate = ctx.getDateContext().addDateForJava(fDate);
                 Date toDate = ctx.getDateContext().addDateForJava(tDate);
                  String errorMsg = "";  
        boolean sameDate = false;
        // `Date.compareTo` returns only -1, 0 or 1, so the three cases cover every result and the
        // default branch is not reached.
        int compare = fromDate.compareTo(toDate);
         switch(compare)
         {
                case -1:
                        //all is well, checks out fine
                        break;
                case 0:
                        //dates are the same....
                        sameDate = true;
                        break;
                // A start after the end triggers a browser alert, and clearing `doit` makes the
                // check below skip all queries, so no tables are drawn.
                case 1:
                        //bad start date. Start date is after endDate
                          out.write(" <script language=\"JavaScript\">alert(\"'To' date is prior to 'from' date.  Please choose again.\");</script>");

                        doit="";
                        break;
                default:
                          System.out.println("USAGE_REPORT - Date comparison error");
         }
         

          String displayDate = "";

         // When both dates fall in the same year, the "from" date uses the formatter without a
         // year, so the year appears once. Hyphens become spaces in both parts.
         if(fromDate.getYear() == toDate.getYear())
         {
            displayDate = dc.formatJava4HtmlDateNoYearFullMonth(fromDate).replace('-',' ') + " to " + dc.formatJava4HtmlDateFullMonth(toDate).replace('-',' ');

         }
         else
         {
                 displayDate = dc.formatJava4HtmlDateFullMonth(fromDate).replace('-',' ') + " to " + dc.formatJava4HtmlDateFullMonth(toDate).replace('-',' ');
         }

         // Equal dates replace the range text with the single formatted date.
         if(sameDate)
         {
        displayDate = dc.formatJava4HtmlDateFullMonth(toDate).replace('-',' ');
         }



      // Checked again because the date comparison may have cleared `doit`.
      if("submit_search".equals(doit))
   {
        // The rows cover the chosen range. Column 2 holds a usage data-type code and column 3 a
        // count; the loop below uses only these two columns.
        String[][] dateResult = QueryExec.getBetweenDates(ctx, ctx.getDateContext().formatJava4DBDate(fromDate), ctx.getDateContext().formatJava4DBDate(toDate));       
      
        
    int feedCount = 0;
    int totalCatalogs = 0;
    int totalSKUs = 0;
    int newSKUsAdded = 0;
    int totalSKUsModified = 0;
    int totalSKUsDeleted = 0;
    int totalSKUsInSystem = 0;
    int newOrders = 0;
    int closedOrders = 0;
    int totalOrders = 0;
    int uniqueUsers =0;
        // Counts are summed per type, so several rows with the same code accumulate. For example,
        // rows (ITEM_ADDED, "4") and (ITEM_ADDED, "6") give `newSKUsAdded` = 10. Codes not tested
        // here are ignored, and a non-numeric count throws `NumberFormatException`.
        for(int k = 0; k < dateResult.length; k++)
        {
           
            
            if(dateResult[k][2].equals(UsageReportDataTypeEnum.DB_TO_MKT_ENUM.db ))
                    totalCatalogs += Integer.parseInt(dateResult[k][3]);
            else if (dateResult[k][2].equals(UsageReportDataTypeEnum.CTG_FILE_TO_DB_UPLOADED_ENUM.db))
                feedCount += Integer.parseInt(dateResult[k][3]);
            else if (dateResult[k][2].equals(UsageReportDataTypeEnum.PO_STATUS_NEW_ENUM.db))
                newOrders += Integer.parseInt(dateResult[k][3]);
            else if (dateResult[k][2].equals(UsageReportDataTypeEnum.PO_STATUS_CLOSED_ENUM.db))
                closedOrders += Integer.parseInt(dateResult[k][3]);
            else if (dateResult[k][2].equals(UsageReportDataTypeEnum.ITEM_ADDED_ENUM.db))
                newSKUsAdded += Integer.parseInt(dateResult[k][3]);
            else if(dateResult[k][2].equals(UsageReportDataTypeEnum.ITEM_DELETED_ENUM.db))
                totalSKUsDeleted += Integer.parseInt(dateResult[k][3]);
            else if (dateResult[k][2].equals(UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM.db))
                totalSKUsModified += Integer.parseInt(dateResult[k][3]);
            else if (dateResult[k][2].equals(UsageReportDataTypeEnum.CATALOG_ITEMS_ENUM.db))
                totalSKUs += Integer.parseInt(dateResult[k][3]);
        }

        
        //get some general statistics
        String n = ctx.getDBContext().executeQuery(SQLConstJSP.getSelectQuery(
         null, "tctg_itm_item", true, true, "*",
         new String[]{"itm_company_id = " + ctx.getCompanyId(), "and exists" + 
         SQLConstJSP.getSelectQuery(
         new String[]{"1"}, "tctg_ctg_catalog", true, false, null, 
         new String[]{"ctg_catalog_cd = itm_container_id", " and ctg_type = '"+ CatalogTypeEnum.CATALOG_ENUM.db +"'"} , false, null)}, false, null))[0][0];
         
        // These queries filter on the company id, not on the chosen dates, so they show
        // whole-system figures next to the range figures. Each result's first cell is parsed
        // below.
        String orderCountQuery = ctx.getDBContext().executeQuery(SQLConstJSP.getSelectQuery(
         null, "tpor_por_purchase_order", true, true, "*",
         new String[]{"por_sup_company_id = " + ctx.getCompanyId() + ""}, false, null))[0][0];
         
         
        // The company filter uses the column for the user's company; the first result cell becomes
        // the "Unique Users" figure.
        String userCountQuery = ctx.getDBContext().executeQuery(SQLConstJSP.getSelectQuery(
         null, "tsec_scu_user", true, true, "*",
         new String[]{"scu_company_id = " + ctx.getCompanyId() + " "}, false, null))[0][0]; 


         // All three totals go through `Integer.parseInt`, so a null or non-numeric first cell
         // throws, and the outer catch handles it.
         int totalSKUCount = Integer.parseInt(n);
         int tOrders = Integer.parseInt(orderCountQuery);
         int tUsers = Integer.parseInt(userCountQuery);

         // One row per role of the current company is written under "By role", in the order this
         // call returns them.
         GenSecRolRole[] roles = GenSecRolRoleTable.getByCompany(ctx, ctx.getCompanyId()); 
out.write("\n\n<table border='0' cellspacing='0' cellpadding='0' width='100%'>\n  <tr align='center' valign='middle'>\n    <td colspan=3 bgcolor='875B53'><b><font size='3' color='#FFFFFF'>Usage Reports\n      for <font color='#FFcc66'>[");
 out.print(displayDate); 
out.write("]</font></font></b></td>\n  </tr>\n  <tr align='center' valign='middle'>\n    <td colspan=3>&nbsp;</td>\n  </tr>\n  <tr align='center'>\n    <td width='50%' align='left' valign='top'>\n      <table width='90%' border='0' cellspacing='0' cellpadding='0'>\n        <tr>\n          <td bgcolor='AB8C86' align='center'><b>Aggregations</b></td>\n        </tr>\n        <tr>\n          <td align='center'>\n            <br>\n            <table border='0' cellspacing='1' cellpadding='5' bgcolor='#666666' width='70%'>\n              <tr>\n                <td bgcolor='#999999'>Feeds</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(feedCount); 
out.write("</td>\n              </tr>\n            </table>\n\n        </td>\n        </tr>\n        </table>\n    <p>&nbsp;</p></td>\n        <td width='2' bgcolor='#666666' align='left'><img src='/locales/en_US/images/newlook/spacer.gif' width='2' height='1'></td>\n    <td width='50%' align='right' valign='top'>\n      <table width='90%' border='0' cellspacing='0' cellpadding='0'>\n        <tr>\n          <td bgcolor='AB8C86' align='center'><b>Syndications</b></td>\n        </tr>\n        <tr>\n          <td align='center' height='82'> <br>\n            <table border='0' cellspacing='1' cellpadding='5' bgcolor='#666666' width='70%'>\n              <tr>\n                <td bgcolor='#999999'>Catalogs</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(totalCatalogs); 
out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='#999999'>SKUs</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(totalSKUs); 
out.write("</td>\n              </tr>\n            </table>\n\n          </td>\n        </tr>\n      </table>\n    <p>&nbsp;</p></td>\n  </tr>\n  <tr align='center'>\n    <td width='50%' align='left' valign='top'>\n      <table width='90%' border='0' cellspacing='0' cellpadding='0'>\n        <tr>\n          <td bgcolor='AB8C86' align='center'><b>SKUs</b></td>\n        </tr>\n        <tr>\n          <td align='center'>\n            <br>\n            <table border='0' cellspacing='1' cellpadding='5' bgcolor='#666666' width='70%'>\n              <tr>\n                <td bgcolor='#999999'>Added</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(newSKUsAdded); 
out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='#999999'>Modified</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(totalSKUsModified); 
out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='#999999'>Deleted</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(totalSKUsDeleted); 
out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='#999999'>Total Skus in the System</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(totalSKUCount); 
out.write("</td>\n              </tr>\n            </table>\n\n          </td>\n        </tr>\n      </table>\n    <p>&nbsp;</p></td>\n    <td width='2' bgcolor='#666666' align='left'><img src='/locales/en_US/images/newlook/spacer.gif' width='2' height='1'></td>\n    <td width='50%' align='right' valign='top'>\n      <table width='90%' border='0' cellspacing='0' cellpadding='0'>\n        <tr>\n          <td bgcolor='AB8C86' align='center'><b>Orders</b></td>\n        </tr>\n        <tr>\n          <td align='center'>\n        <br><table border='0' cellspacing='1' cellpadding='5' bgcolor='#666666' width='70%'>\n              <tr>\n                <td bgcolor='#999999'>New Orders</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(newOrders); 
out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='#999999'>Closed Orders</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(closedOrders); 
out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='#999999'>Total Orders in the System</td>\n                <td bgcolor='c4c4c4' width='100'>");
 out.print(tOrders); 
out.write("</td>\n              </tr>\n            </table>\n\n          </td>\n        </tr>\n      </table>\n    <p>&nbsp;</p></td>\n  </tr>\n  <tr align='center'>\n    <td width='50%' colspan='3'>&nbsp;</td>\n  </tr>\n  <tr align='center' valign='middle'>\n    <td colspan=3 bgcolor='875B53'><b><font size='3' color='#FFFFFF'>System Users</font></b></td>\n  </tr>\n  <tr align='center'>\n    <td width='50%' colspan='3'>&nbsp;</td>\n  </tr>\n  <tr align='center' valign='top'>\n    <td width='50%' colspan='3'>\n      <table width='45%' border='0' cellspacing='0' cellpadding='0'>\n        <tr>\n          <td bgcolor='AB8C86' align='center'><b>Users</b></td>\n        </tr>\n        <tr>\n           <td align='center'>\n           <br><table border='0' cellspacing='1' cellpadding='5' bgcolor='#666666' width='70%'>\n              <tr>\n                <td bgcolor='#999999'>Unique Users</td>\n                <td bgcolor='c4c4c4' width='100'><font size='3'><b>");
 out.print(tUsers); 
out.write("</b></font></td>\n              </tr>\n            </table>\n    <br>\n<table border='0' cellspacing='1' cellpadding='5' bgcolor='#666666' width='70%'>\n              <tr>\n                <td bgcolor='#AB8C86' colspan='2'>By role</td>\n              </tr>\n                                            ");

           // Runs one query per role, so the number of round trips grows with the number of roles.
           for(int t = 0; t < roles.length; t++)
           {
              String rName = roles[t].getRoleName();
              int rId = roles[t].getRoleId();
                          
              // Filters the user-role map on both company and role id; the first result cell is
              // parsed as that role's user count.
              String queryS = ctx.getDBContext().executeQuery(SQLConstJSP.getSelectQuery(
              null, "tsec_urm_user_role_map", true, true, "*",
              new String[]{"urm_company_id = " + ctx.getCompanyId(), " and urm_role_id = " + rId + ""}, false, null))[0][0];
               
               int uCount = Integer.parseInt(queryS);
                          
out.write("\n              <tr>\n                <td bgcolor='#999999'>");
out.print(rName);
out.write("</td>\n                <td bgcolor='c4c4c4' width='100'>");
out.print(uCount);
out.write("</td>\n              </tr>\n                                                ");
} 
out.write("\n            </table>\n</td>\n</tr>\n</table>\n<p>&nbsp;</p>\n    </td>\n  </tr>\n</table>\n\n");
    }
}

    out.write("\n\n");
 /* ---------------------------BODY CONTENT ENDS HERE-BEFORE THIS POINT----------------------------------*/ 
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
     } 
// Closes the body span even on the access-denied path, because it sits outside the valid/invalid
// branch.
ctx.getPerfLog().end("Page::Body::"  +  ctx.getPageURL(subMenu)); 

    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Failures while timing or recording performance are only printed, so they cannot stop the
  // footer from being written.
  try {
    _grt.stop();
    out.println("sPerformance += \"[Server (ms): " + _grt.getDiff() + "]\";");
    AustinPerformance.update(subMenu, _grt.getDiff());
  } catch (Throwable t) { 
    t.printStackTrace(); 
  }
    out.write("\n// alert(sPerformance);\n</script>\n\n");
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

} catch (Throwable t) { 

    // The default error output is a script sending the top window to the static error page; it
    // stays the output unless the detailed trace branch below replaces it.
    String strReturn= 
"<script language=\"JavaScript\">\n"+
"top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+
"</script>\n";
    try
    {
        // Only throwables that are not `AustinException` are logged with their trace here.
        if(!(t instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }

        // A stack trace is shown in the page only when configuration sets exception_visible to
        // "true" and `isAustin()` is true; all other users get only the redirect.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter cs = new CharArrayWriter(1000);
            PrintWriter ps = new PrintWriter(cs);

            t.printStackTrace(ps);
            strReturn = UtilBean.showError(ctx, cs.toString());
            ps.close();
        }

    } catch (Throwable tInside) {
        // keep the redirect to the static error page
    } finally {
        // Printed in finally, so the redirect script is written even if logging or trace
        // formatting failed.
        out.println(strReturn);
    }

} finally {

    // Cleanup order: clean up the DB context, end the page span, start a transaction, dump the
    // performance log, then commit. The dump comes after `useTransaction` and before `commit`, and
    // any throw in these steps leads to a rollback.
    try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	ctx.getDBContext().useTransaction(); 
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable debugT) { 
        // After a failed commit sequence, the rollback comes before the log calls, so the
        // transaction is undone even if logging fails.
        ctx.getDBContext().rollback();
        debugT.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", debugT);
    } finally {
        // Runs whether or not the commit succeeded, so the DB context is cleaned up for the
        // session's next request.
        ctx.getDBContext().cleanUp();
    }

    // Pairs with `registerJSP` at the start of the try block.
    FuzaoThread.unregisterThread();
}

    /* If need be, internally forward using GUI context */
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        // The forward target may have been set by the login check or by code run through the
        // context. Parameters are appended as a query string, in the order the `HashMap` iterates
        // them.
        StringBuffer params = new StringBuffer("");
        HashMap paramMap = ctx.getGUIContext().getJSPForwardParams();
        
        if (null != paramMap && paramMap.size() > 0)
        {
            Iterator iter = paramMap.entrySet().iterator();
            int i = 0;
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry)iter.next();
                String key = (String)me.getKey();
                String value = (String)me.getValue();

                // The first pair starts the query string with "?", and later pairs join with "&":
                // {a=1, b=2} can yield "?a=1&b=2".
                if (i == 0)
	                params.append("?" + key + "=" + value + "");
	            else
	                params.append("&" + key + "=" + value + "");
                    
	            i++;
            }
           
        }
        
        // The buffered page is discarded so that only the forward target's output is sent.
        // `JspWriter.clear` throws `IOException` if the buffer was already flushed, so this works
        // only while the output is still buffered.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
    }
    else
    {
        out.write("\n");
        out.write("\n");
        out.write("\n");
    }

    } catch (Exception exc) {
        // Buffered output is dropped before `handlePageException`, so a partial page is not mixed
        // with the error page.
        if (out != null && out.getBufferSize() != 0) out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(exc);
    } catch (Error err) {
        throw err;
    } catch (Throwable t) {
        throw new ServletException(t);
    }
    finally {
        // Flushes whatever remains in the buffer before the page context is released back to the
        // factory.
        if( out instanceof JspWriterImpl ) {
        ((JspWriterImpl)out).flush();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
