/*
 * Renders an administration page that lists the files under the $TOP/logs directory and lets an
 * authorized user open a tail view of one of them in a popup window. One service method does all
 * the work. It gets or creates the session's context, forwards unauthenticated users to the login
 * page and checks view access, then writes the shared header, breadcrumb path and session time-out
 * script. The body groups files from the log directory and its first-level subdirectories under
 * sorted directory headings, with a radio button and a line-count form that feed the tail page. A
 * nested finally ends performance logging, commits or rolls back the database context and
 * unregisters the thread before any pending forward runs.
 */
package administration;

import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/** 
 * Page listing the log files under $TOP/logs so that one can be tailed.
 */
public class tail_log extends HttpJspBase {

    /////////////////////////////////////////////////////////////
    // Start of JSP Filename
    /////////////////////////////////////////////////////////////
    static int subMenu = ResourceList.PAGE_OBJ_TAIL_LOG;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/tail_log.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /////////////////////////////////////////////////////////////
    // End of JSP Filename
    /////////////////////////////////////////////////////////////


private boolean _jspx_inited = false;

/**
 * Synchronized so that concurrent first requests set the flag only once; the method has no other
 * effect.
 */
public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
        _jspx_inited = true;
    }
}


/**
 * Generated page body. The outer try/finally always releases the page context, while the inner
 * try/catch turns page failures into an error-page script instead of a servlet exception.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;
    Object application = null;
    Object config = null;

  try {

    
    _jspx_init();
    
    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // Buffered 8192-character writer with auto-flush and a session. The buffer is what lets
    // out.clear() discard output before the forwards below.
    pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
    application = pageContext.getServletContext();
    config  = pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();

    out.write("\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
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

    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");

    // Sets the content type a second time, using the application's configured charset.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

    out.write("\n");

    // The AustinContext already exists, otherwise it means the session timed-out
    austin.context.AustinContext austinContext = null;
    // Locks on the session so that two concurrent requests in one session cannot each create and
    // store a separate AustinContext under "ctx".
    synchronized(session)
    {
      austinContext = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if ( austinContext == null )
      {
          try
          {
              austinContext = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch (Exception exc)
          {
              throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
      };
    }

    out.write("\n");


    // Validate authentication

    if ( ! ((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid() )
    {
        // When the security context is not valid, the validated request URI is stored as the JSP
        // forward URL and the buffered output is cleared. The request is then forwarded to the
        // login page, and the return skips the rest of the page.
        austin.appsvr.current.context.FuzaoRequest fzrequest = new austin.appsvr.current.context.FuzaoRequest(request);
        austinContext.getGUIContext().setJSPForwardURL(austinContext.getGUIContext().validateGotoURL(fzrequest.getRequestURI()));

        out.write("\n");
        out.clear();
        pageContext.forward(austin.menu.Tools.getURL(austinContext,
                ResourceList.PAGE_OBJ_ENTER_LOGIN)  + "");
        return;
    }

    try {

    // Log page info to thread

    austin.util.FuzaoThread.registerJSP( austinContext.getPageURL(subMenu) );
    // Wraps the request once and reuses it for the locale and display_look parameters read below.
    austin.appsvr.current.context.FuzaoRequest fzrequest = new austin.appsvr.current.context.FuzaoRequest(request);

    // Reset perf log
    austinContext.getPerfLog().reset();
    // This "Page::" timing is closed in the finally block near the end, so it is recorded even
    // when the body throws.
    austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

    // Verify if has access to this object

    int invalid_access = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                ! ((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) &&
                subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                ) ? 1 : 0;
    // A value of 1 means the page is flagged as restricted to Austin users and the current user is
    // not one. invalid_access is 1 only when the page is not an exempt page and the user lacks the
    // "<pageId>__view" action.
    int austin_only_page = (austinContext.getPageAustinOnlyFlag(subMenu) && ! austinContext.isAustin()) ? 1 : 0;

    // Pages whose id starts with "HELP_" are never marked invalid. The invalid flag is not acted
    // on here: the body checks it after the header, so the warning still shows inside the normal
    // page frame.
    if ((invalid_access == 1 || austin_only_page == 1) &&
        austinContext.getPageId(subMenu).indexOf("HELP_") != 0)
    {
        austinContext.setValid(false);
    }

    // Save it

    austinContext.getGUIContext().setCurrentSubMenu(subMenu);

    // Page variables

    int companyId =  austinContext.getCompanyId();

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
    // initialTime is read by the client timing script written after the body.
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>");
    out.write("\n\n");
    out.write("\n");
    out.write("<script language=\"JavaScript\">\n");
    out.write("    var pagectx = new Object();\n");
    out.write("</script>\n\n");
    out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Stopped after the body; its difference is printed as the server time and passed to
    // AustinPerformance.
    AustinTimer timer = new AustinTimer();

    // Change the locale if one is requested
    if (null != fzrequest.getParameter("locale")) 
    {
        String lc = fzrequest.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";

        // Splits the parameter on underscores into up to three parts, and missing parts stay
        // empty. For example, "fr_CA" gives language "fr", country "CA" and variant "".
        StringTokenizer st = new StringTokenizer(lc, "_");
        if (st.hasMoreTokens())
        {
            language = st.nextToken();

            if (st.hasMoreTokens())
            {
                country = st.nextToken();

                if (st.hasMoreTokens())
                {
                    variant = st.nextToken();
                }
            }
        }
        austinContext.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    //////////////////////////////////////////////////////////////

    // Insert record in database history read

    int logFlag = ((austin.security.interfaces.IUserData)austinContext.getSecurityContext()).getLogFlag();
    // Only the lowest bit of the log flag enables activity logging. A flag of 3 records a row,
    // while 2 does not.
    if ((logFlag & 1) == 1)
    {
        int loggedUserId = ((austin.security.interfaces.IUserData)austinContext.getSecurityContext()).getUserId();

        // Austin users are logged against the page's current company id; other users are logged
        // against the company of their own user data.
        int loggedCompanyId = ( austinContext.isAustin() ? companyId : ((austin.security.interfaces.IUserData)austinContext.getSecurityContext()).getCompanyId() );
        austin.gendb.GenSecLogUseractivityTable.insert(austinContext,
            new austin.gendb.GenSecLogUseractivity(loggedUserId, loggedCompanyId,
                    subMenu, new Date()));
    }

    // Set the current page
    austinContext.getLocalContext().setPage(subMenu); 

    //////////////////////////////////////////////////////////////

    austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));
    //////////////////////////////////////////////////////////////
    // ATTENTION:
    // HTML page header is inserted at this point
    //////////////////////////////////////////////////////////////

    // Look requested for display
    if (null != fzrequest.getParameter("display_look"))
    {
        // Must run before the look's style sheet is printed below, so that a requested look
        // applies to this page.
        austinContext.getGUIContext().buildLook(fzrequest.getParameter("display_look"));
    }

    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print(  austin.menu.Tools.displayTitle(austinContext, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(  Const.CHARSET_VALUE );
    out.write("\">\n\n");
    out.print(  UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(  austinContext.getGUIContext().getLook().getStyleSheet() );
    out.write("\n\n");
    out.print(  UtilBean.getAppFont(austinContext));
    out.write("\n\n");
    //////////////////////////////////////////////////////////////
    // End of TRIGO_HEAD_INCLUDE
    //////////////////////////////////////////////////////////////

    // Session time-out warning
    int inactiveTime = austin.util.StringUtils.checkInt(
            austin.util.Configuration.getValue("max_inactive_interval"), 1800);

    // Warns one sixth of the inactive interval before time-out. With the default of 1800 seconds,
    // warnTime is 300, so the prompt fires after 1500000 ms and says 5 minutes.
    int warnTime = inactiveTime / 6;
    // Two variants of the reset script exist. The IE4 path submits a hidden-frame form directly,
    // and the other path opens a small popup that asks and submits from there. Each variant
    // reschedules itself by the time remaining until the warning point.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print(  warnTime / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print(  warnTime / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print(  (inactiveTime - warnTime)*1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(  UtilBean.getToolbarPos(austinContext));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // pathre2 is built from right to left: each parent found is prepended in front of what already
    // exists. For a chain A > B > C on page C, the result starts as "C", then becomes "B | C",
    // then "A | B | C", with links and separators between the cells.
    StringBuffer pathre = new StringBuffer();
    StringBuffer pathre2 = new StringBuffer();
    austin.menu.TopMenu2 topMenuXXX = austinContext.getMenu(subMenu);

    // The separator image between breadcrumb cells comes from the color scheme of the current
    // page's menu.
    IColorScheme cse = austinContext.getGUIContext().getColorScheme(topMenuXXX.getColorSchemeName());
    pathre.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    pathre2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pathre2.append("<b><font color='#111111'>");
    pathre2.append(topMenuXXX.getMainPageName(austinContext));
    pathre2.append("</font></b></td>");

    while (topMenuXXX.getParentMenu() != null)
    {
        topMenuXXX = topMenuXXX.getParentMenu();
        // The topmost menu shows its own name, and intermediate menus show their main page name.
        String path = (null == topMenuXXX.getParentMenu()) ? topMenuXXX.getName() : topMenuXXX.getMainPageName(austinContext);
        StringBuffer tmp = pathre2;
        pathre2 = new StringBuffer();
        pathre2.append("<td valign='middle' nowrap style='font-size:7pt'>");
        pathre2.append("<a target=rightframe href='");
        pathre2.append(austinContext.getPageURL(topMenuXXX.getMainPageId()));
        pathre2.append("'>");
        pathre2.append("<b><font color='#111111'>");
        pathre2.append(path);
        pathre2.append("</font></b></a></td>");
        pathre2.append("<td valign='middle'>");
        pathre2.append(cse.getSeparatorImgTag(austinContext));
        pathre2.append("</td>");
        pathre2.append(tmp);
    }

    pathre.append(pathre2);
    pathre.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages that allow bookmarking, emits script that walks the nested frames to the left
    // frame and adds this page to its LastVisitedModule links. Every frame along the way is
    // checked for null first.
    if (austinContext.getPageAddFlag(subMenu))
    {
        String page_bookmark_mylinks_extra = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + austinContext.getPageTitle(subMenu) + "</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(  austinContext.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(  subMenu );
        out.write("', '");
        // The link HTML is escaped for a single-quoted JavaScript string literal.
        out.print(  austin.util.StringUtils.escapeForJS(page_bookmark_mylinks_extra) );
        out.write("');\n           }\n        }\n    }\n");
    }

    // Puts the breadcrumb table into the parent window's path_of_active_page element, if that
    // element exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( pathre.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");

    //////////////////////////////////////////////////////////////

    austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
    // Paired with the "Page::Body::" end after the if/else, so both the warning and the listing
    // are timed.
    austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

    // We need to check privilege after including the header. We need to display the error message and
    // the footer rather than display nothing

    if ( ! austinContext.isValid() )
    {
        // Shows the privilege warning instead of the listing, then resets the flag so the session
        // context is valid again for the next page.
        out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page." + "<br>");
        out.println(austinContext.getGUIContext().getLook().endParagraph());
        austinContext.setValid(true);
    }
    else
    {
        // Const.TOP plus "/logs/" forms the log directory, and subdirectory paths are built by
        // appending a subdirectory name to this string.
        String logDir = austin.util.Const.TOP+"/logs/";
        // Collects messages from the catch blocks below, which are shown under the form when
        // non-empty.
        String logList = "";
        File logDirectory = new File(logDir);
        // One Date object is reused for every row by resetting its time to each file's
        // last-modified value.
        java.util.Date d = new java.util.Date(0);

        out.write("\n");
        out.write("\n\n");
        // openTailWin opens the tail page with the selected radio's path, the line count and the
        // entire_file checkbox state as query parameters. It only opens a new window when none is
        // open or the last one was closed.
        out.write("\n\n<script language=\"JavaScript\">\nvar win_tail_log = null;\n\nfunction openTailWin() {\n    if (win_tail_log == null || win_tail_log.closed)\n    {\n        var f = document.tailLog;\n        win_tail_log = window.open(\"");
        out.print(  Tools.getURL(austinContext, ResourceList.PAGE_OBJ_PROC_TAIL) );
        out.write("?filename=\" + get_selected_radio(f.filename).value + \"&num_lines=\" + f.num_lines.value + \"&entire_file=\" + f.entire_file.checked, \"\", \"width=800,height=400,resizable=yes,scrollbars=yes\");\n        win_tail_log.focus();\n    }\n}\n\nfunction closeWin() {\n    if (win_tail_log != null && !win_tail_log.closed)\n        win_tail_log.close();\n}\n\n</script>\n");
        // The form also targets the tail page, but the submit button's onClick returns false, so
        // the popup is the path that is used.
        out.write("<form method=\"post\"  name=\"tailLog\" action=\"");
        out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_PROC_TAIL) );
        out.write("\" onsubmit='return true'>\n");
        out.write("<b><font size=3><i>Log Directory Listing</i></font></b>\n<br><br>\n");
        out.write("<table width=\"100%\" border=0 cellspacing=0 cellpadding=0>\n\n");
        // Any failure while building the rows prints a fallback message in place of the remaining
        // rows and appends to logList.
        try
        { 
            // Names of the subdirectories of the log directory
            ArrayList dList = new ArrayList();

            // Comparator to sort Arrays of Files
            Comparator dirComp = new Comparator() 
            {
                public int compare(Object a, Object b) 
                {
                    return a.toString().compareTo(b.toString());
                }
                public boolean equals(Object obj)
                {
                    return (obj.toString() == this.toString());
                }
            };
            // HashMap to store the file that go to a given directory
            HashMap logsv = new HashMap();
            try
            {
                // List and sort the entries of the log directory
                File directory = logDirectory;
                // A failure listing the top directory is caught and replaced by a message; the
                // subdirectory pass then has nothing to scan.
                File[] fs = directory.listFiles();
                Arrays.sort(fs, dirComp);

                for (int i = 0; i < fs.length; i++)
                {
                    // Plain files are filed under the log directory itself. Anything else is
                    // queued by name for the second pass, so only one level of subdirectories is
                    // ever scanned.
                    if (fs[i].isFile())
                    {
                        String key = fs[i].getName();
                        ArrayList rt = (ArrayList)logsv.get(directory.toString());
                        if (null == rt)
                        {
                            rt = new ArrayList(); 
                        }
                        if (!rt.contains(key))
                        {
                            rt.add(key);
                        }
                        logsv.put(directory.toString(), rt);
                    }
                    else 
                    {
                        dList.add(fs[i].getName());
                    }
                }
            }
            catch (Exception e)
            {
                logList += "Could not retrieve $TOP/log directory info";
            }
            // Now get the files in the subdirectories, db_pool excluded
            try
            {
                for (int i = 0; i < dList.size(); i++)
                {
                    File directory =  new File(logDir + dList.get(i));
                    // Any subdirectory whose path ends with "db_pool" is skipped.
                    if (! directory.toString().endsWith("db_pool"))
                    {
                        File[] fs = directory.listFiles();
                        Arrays.sort(fs, dirComp);

                        for (int j = 0; j < fs.length; j++)
                        {
                            if (fs[j].isFile())
                            {
                                String key = fs[j].getName();
                                ArrayList rt = (ArrayList)logsv.get(directory.toString());
                                if (null == rt)
                                {
                                    rt = new ArrayList();
                                }
                                if (!rt.contains(key))
                                {
                                    rt.add(key);
                                }
                                logsv.put(directory.toString(), rt);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A failure in any subdirectory stops the remaining ones, and only this message is
                // added.
                logList += "Could not retrieve db_pool info";
            }

            // Walk the directories in sorted order
            Set rtset = new TreeSet(logsv.keySet());       
            Iterator rtit = rtset.iterator(); 
            while (rtit.hasNext())
            {
                String logd = (String)rtit.next();
                if (logd == null) continue;
                ArrayList rt = (ArrayList)logsv.get(logd); 
                File thislogDir = new File(logd);
                if (rt == null) continue;
                // The heading row is written only if the path is still a directory when the page
                // renders.
                if (thislogDir.isDirectory())
                {
                    out.println("<tr bgcolor='#d4d4d4'><td colspan='4'><b>" + logd + "</b></td></tr>");
                }
                for (int i = 0; i < rt.size(); ++i)
                {
                    File thislog = new File(logd, (String)rt.get(i));
                    // Files are checked again at render time, so a file deleted since the listing
                    // was made is left out.
                    if (thislog.isFile())
                    {
                        d.setTime(thislog.lastModified());
                        String row = "<tr><td width='200'> " + thislog.getName() + "</td>";
                        row += "<td width='180'> " + d.toString() + "</td>";
                        row += "<td width='100'>&nbsp;&nbsp;&nbsp; " + thislog.length() + " bytes</td><td>";
                        // The radio value is the file's full path, and it becomes the filename
                        // parameter sent to the tail page. Every row carries the checked
                        // attribute.
                        row += " <input name='filename' checked type='radio' value=";
                        row += "'" + logd + File.separator  + thislog.getName() + "'";

                        out.println(row + "></td></tr>");
                    }
                }
            }
        }
        catch (Exception e)
        { 
            out.println("Error rendering logs page; <br> Please view log files directly."); 
            logList += "Error Retrieving Log file data";
        }

        out.write("\n\n</table>\n\n");
        // The line count defaults to 500. The entire_file checkbox's state is passed along with
        // it.
        out.write("\n<table border=0 cellspacing=0 cellpadding=0><tr>\n<td nowrap>Entire Log File&nbsp;</td>\n<td><input type=\"checkbox\" name=\"entire_file\"></td>\n<td nowrap>&nbsp;&nbsp;Number of Lines:&nbsp;</td>\n<td><input name=\"num_lines\" size=\"10\" value=\"500\"></td>\n<td>");
        out.print(  UtilBean.getSubmitButtonJS(austinContext, austinContext.getMap(ResourceList.COMMON_MAP_SUBMIT), "view logs", "onClick='openTailWin(); return false'", true) );
        out.write("</td>\n</tr>\n");
        out.write("</form>\n</table>\n\n");

        // Shown only when one of the catch blocks above recorded a problem.
        if (!"".equals(logList))
        {
            out.println("<br> <br> <i> " + logList + "</i>");
        }

        out.write("\n\n");

        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n");
        out.write("<!-- start footer -->\n\n");


    }

    austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));


    // The client time is measured from initialTime to this point in the page. The server time is
    // appended below.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    // A timing or statistics failure is only printed, so it cannot replace the page with the error
    // script.
    try
    {
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff()  + "]\";");
        AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable t)
    {
        t.printStackTrace();
    }
    out.write("\n// alert(sPerformance);\n</script>\n\n");
    // The look's bottom row closes the page for both the warning and the listing branch.
    out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
    out.write("       \n\n");
    out.write("</body>\n</html>\n");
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
    catch (Throwable t)
    {
        // Send the browser to the error page, or show the stack trace when allowed
        String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        // Anything other than an AustinException is logged as well. When the exception_visible
        // setting is "true" and the user is an Austin user, the stack trace is shown instead of
        // the redirect.
        try
        {
            if (!(t instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin())
            {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                t.printStackTrace(pw);
                errorScript = UtilBean.showError(austinContext, caw.toString());
                pw.close();
            }
        }
        catch (Throwable t2)
        {
        }
        finally
        {
            // Written in a finally block, so the browser gets either the redirect or the trace
            // even if building the trace fails.
            out.println(errorScript);
        }
    }
    finally
    {
        try
        {
            // Cleans up before the "Page::" timing ends. The performance log is then dumped inside
            // a transaction and committed, or rolled back on failure, and the context is always
            // cleaned up again afterwards.
            austinContext.getDBContext().cleanUp();
            austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
            austinContext.getDBContext().useTransaction();
            austinContext.getPerfLog().dump();
            austinContext.getDBContext().commit();
        }
        catch (Throwable t)
        {
            austinContext.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
            austinContext.getDBContext().cleanUp();
        }
        // Undoes the registerJSP call near the start, and it runs whether or not the page failed.
        FuzaoThread.unregisterThread();
    }

    // A forward happens only when the GUI context holds a JSP forward URL; otherwise a few
    // newlines are written and the page ends.
    if (null == austinContext || null == austinContext.getGUIContext() || !austinContext.getGUIContext().isJSPForwardSet())
    {
        out.write("\n");
        out.write("\n");
        out.write("\n");
    }
    else
    {
        // Forward with the requested parameters appended as a query string
        StringBuffer forwardParams = new StringBuffer("");
        // Builds the query string from the stored parameters as given, with "?" before the first
        // and "&" before the rest. For {a=1, b=2} this gives "?a=1&b=2", in HashMap iteration
        // order.
        HashMap jspForwardParams = austinContext.getGUIContext().getJSPForwardParams();
        if (null != jspForwardParams && jspForwardParams.size() > 0)
        {
            int count = 0;
            Iterator paramIt = jspForwardParams.entrySet().iterator();
            while (paramIt.hasNext())
            {
                Map.Entry entry = (Map.Entry) paramIt.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (count == 0)
                {
                    forwardParams.append("?" + key + "=" + value + "");
                }
                else
                {
                    forwardParams.append("&" + key + "=" + value + "");
                }
                count++;
            }
        }
        // The buffered page output is discarded so that only the forwarded page reaches the
        // client.
        out.clear();
        pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + forwardParams.toString());
    }
  } catch (Exception ex) {
      // Clears any remaining buffered output before passing the exception to the container's page
      // exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error err) {
      throw err;
  } catch (Throwable t) {
      throw new ServletException(t);
  }
  finally {
      // Flushes the buffered output, then returns the page context to the factory whether or not
      // the request failed.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
        ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
