/*
 * Renders a page that compares schedule run progress, once the session's context has passed login
 * and page-access checks. Each request runs through _jspService. It gets or creates the
 * session-scoped AustinContext, forwards to the login page if the security context is invalid,
 * then applies the locale and look parameters and logs user activity. It then writes the head,
 * with the session-timeout script and the breadcrumb, and builds the body from
 * ScheduleDetailViewer and several hidden forms. The context's perf log and DB context are shared
 * by the whole request: perf sections begin and end in nested order, and the finally block dumps
 * and commits them before any forward set on the GUI context is followed.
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
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.SchRunProgressForJobCurrentCompareWA;
import austin.web.webactions.gen.SchRunProgressForJobHistoricalCompareWA;
import austin.web.webactions.gen.SchRunProgressForScheduleCurrentCompareWA;
import austin.web.webactions.gen.SchRunProgressForScheduleHistoricalCompareWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;
import trigo_perf.view.ScheduleDetailViewer;

import trigo_scheduler.common.JobStatus;

/**
 * The container calls _jspService once per request; the only instance field is the init flag, so
 * all other state lives in locals or in the session's context.
 */
public class schedule_run_progress_compare extends org.apache.jasper.runtime.HttpJspBase {


  /**
   * Page object id used for the URL, page id, title, menu, access check and activity log; it is
   * static and not final, so every instance and request reads the same shared value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_run_progress_compare.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public schedule_run_progress_compare( ) {
  }

  /**
   * Replaces the five HTML-special characters with entities so a request value can sit inside a
   * quoted attribute, e.g. a'b<c becomes a&#39;b&lt;c; a null argument throws NullPointerException
   * at s.length(), so callers wrap values in StringUtils.checkString first.
   */
  private static String escapeHtmlAttribute(String s) {
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }
 private boolean _jspx_inited = false;
 /**
  * Synchronized so that concurrent first requests set the flag only once; it does no other work.
  */
 public final synchronized void _jspx_init() throws JasperException { 
 if (!_jspx_inited) {
 _jspx_inited = true;
  }
}
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
    throws java.io.IOException, ServletException {

    // These start as null so the outer catch and finally blocks can test them before use when
    // setup fails early.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;

        
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments give no error page, join the session, use an 8192-byte buffer and autoflush;
      // out.clear() before each forward only works while that buffer has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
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

// Declared outside the inner try so the error handler, the cleanup block and the final forward
// check can all reach it.
AustinContext ctx;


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



  response.setHeader("Pragma", "no-cache");
  // An Expires value of -1 counts as already expired, so together with the other two headers the
  // page is refetched rather than cached.
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");


      out.write("\n\n");
      out.write("\n\n");

// Overrides the content type set at the start with the configured charset, which is also echoed in
// the meta tag.
response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

      out.write("\n");
// Locking on the session makes the get-then-create-then-store sequence atomic for requests that
// also lock it, so two parallel requests of one session do not each create and store their own
// context.
synchronized (session) {
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
   try {
    // Instantiates the context through the no-argument bean path with this class's loader; any
    // failure becomes a ServletException and the page stops.
    ctx = (austin.context.AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    } catch (Exception exc) {
    throw new ServletException(" Cannot create bean of class "+ "austin.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
      out.write("\n");

if (!ctx.getSecurityContext().isValid())
{
  // Save the intended URL target in the GUI context for use by the login page.
  FuzaoRequest securedRequest = new FuzaoRequest(request);
  // This return sits inside the outer try, so the page context is still released, but the
  // per-request cleanup and thread unregister below are never reached because their try has not
  // started.
  String gotoUrl = ctx.getGUIContext().validateGotoURL(securedRequest.getRequestURI());
  ctx.getGUIContext().setJSPForwardURL(gotoUrl);
  // forward to login page and exit this jsp
  out.clear();
  pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
}

// Access to this JSP is valid at this point.

try
{
  // Register this JSP with the current thread
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

  // Generate and save the request info
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

  // Resets the perf log for this request; the "Page::" section opened here is closed in the
  // finally block just before the log is dumped.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

  // Page security check
  boolean noAccess =  subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
      && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
      && !ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
      && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
      && subMenu != ResourceList.PAGE_OBJ_RENDERER
      && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
      && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
  // An Austin only page is not open to other users
  boolean noAustinFlag =  ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
  // Pages whose id starts with HELP_ (indexOf equals 0) are never invalidated; otherwise a failed
  // view check or an Austin-only page viewed by another user marks the context invalid, and the
  // body then prints a warning instead of content.
  if ((noAccess || noAustinFlag) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
  {
    // Invalidate if access is prohibited due to security checks.
    ctx.setValid(false);
  }

  // Set the current submenu
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  // Read before the activity log so an Austin user's log entry records the company currently
  // selected in the context.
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
      // Server side timing
      AustinTimer timer = new AustinTimer();

      if (null != fuzaoRequest.getParameter("locale"))
      {
        // Splits on underscores into at most three parts, e.g. "fr_CA" gives language fr, country
        // CA and an empty variant; StringTokenizer skips empty tokens, so "_CA" gives language CA,
        // and tokens after the third are ignored.
        String locale = fuzaoRequest.getParameter("locale");
        String lang="", country="", variant="";
        StringTokenizer st = new StringTokenizer(locale,"_");
        if (st.hasMoreTokens())
        {
          lang = st.nextToken();
          if (st.hasMoreTokens())
          {
            country = st.nextToken();
            if (st.hasMoreTokens())
            {
              variant = st.nextToken();
            }
          }
        }
        ctx.getLocaleContext().setLocale(new java.util.Locale(lang,country,variant));
      }

      // Log the user activity.
      if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
      {
        int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
        // If an Austin Administrator is changing the company, log it as the changed company
        int log_company_id;
        // Austin users are logged under the company the context currently has set; all other users
        // under their own company from the user data.
        if (ctx.isAustin())
        {
          log_company_id = companyId;
        }
        else
        {
          log_company_id = ((IUserData)ctx.getSecurityContext()).getCompanyId();
        }

        GenSecLogUseractivity genSecLogUseractivity = new GenSecLogUseractivity(user_id, log_company_id, subMenu, new java.util.Date());
        GenSecLogUseractivityTable.insert(ctx, genSecLogUseractivity);
      }

      // Set the page number for the localized strings
      ctx.getLocalContext().setPage(subMenu);
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
      // The look is rebuilt before its stylesheet is printed below, so a display_look parameter
      // takes effect on this same response.
      if (null != fuzaoRequest.getParameter("display_look"))
      {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      }


      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(austin.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(austin.jspTools.UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(austin.jspTools.UtilBean.getAppFont(ctx));
      out.write("\n\n");

    String maxInactiveIntervalStr = austin.util.Configuration.getValue("max_inactive_interval");
    // Interval in seconds, falling back to 1800 when the setting cannot be read as an int; the
    // warning window is one sixth of it, so 1800 gives 300 s, timers of (1800-300)*1000 =
    // 1,500,000 ms and a "5 minutes" prompt; integer division means 1000 gives 166 s and a "2
    // minutes" prompt.
    int maxInactiveInterval = StringUtils.checkInt(maxInactiveIntervalStr, 1800);
    int timeAfterWhichTimeoutWarningDisplayed = maxInactiveInterval / 6;

      // The script compares the time since the last post with the threshold: past it, it asks the
      // user and submits a reset form, otherwise it re-arms the timer for the remaining
      // milliseconds.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(timeAfterWhichTimeoutWarningDisplayed/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                ");
      out.write("\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(timeAfterWhichTimeoutWarningDisplayed/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      // IE4 uses a hidden iframe as the reset form's target; other browsers open a small popup
      // that writes its own form, asks, and re-arms the timer on its opener.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timeAfterWhichTimeoutWarningDisplayed) * 1000);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

		        /* RSR_PATHOFACTIVEPAGE_BEGIN */
        StringBuffer sb = new StringBuffer();
        // Holds the breadcrumb cells; it starts with the current page's main page name as the last
        // cell, and parents are prepended to it.
        StringBuffer sb_array = new StringBuffer(); 
        TopMenu2 menu = ctx.getMenu(subMenu);
        String styleShortName = menu.getColorSchemeName();
        austin.menu.interfaces.IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(styleShortName);
        // Start main table
        sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        sb_array.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sb_array.append("<b><font color='#111111'>");
        sb_array.append(menu.getMainPageName(ctx));
        sb_array.append("</font></b></td>");
        while (menu.getParentMenu() != null)
        {
          menu = menu.getParentMenu();
          // The top level menu shows its own name, the others their main page name
          String name = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx));
          // Each parent is prepended by starting a new buffer with its link and separator and then
          // appending the old one; for menus A > B > C the result reads A, separator, B,
          // separator, C.
          StringBuffer tmpbuf = sb_array;
          sb_array = new StringBuffer();
          sb_array.append("<td valign='middle' nowrap style='font-size:7pt'>");
          sb_array.append("<a target=rightframe href='");
          sb_array.append(ctx.getPageURL(menu.getMainPageId()));
          sb_array.append("'><b><font color='#111111'>");
          sb_array.append(name);
          sb_array.append("</font></b></a></td>");
          sb_array.append("<td valign='middle'>");
          sb_array.append(colorScheme.getSeparatorImgTag(ctx));
          sb_array.append("</td>");
          sb_array.append(tmpbuf);
        }
        sb.append(sb_array);
        // End main table
        sb.append("</tr></table>");
        /* RSR_PATHOFACTIVEPAGE_END */

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// Only pages with the add flag offer a bookmark; the link HTML is escaped for JavaScript
	// before being placed in a quoted string, and the script adds it only when the left frame's
	// LastVisitedModule instance exists.
	if (ctx.getPageAddFlag(subMenu))
	{
  	  StringBuffer bookmark = new StringBuffer();
  	  bookmark.append("<a class=popupMenu target=rightframe href=\"");
  	  bookmark.append(ctx.getPageURL(subMenu));
  	  bookmark.append("\">");
  	  bookmark.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\"");
  	  bookmark.append(" onMouseOut=this.style.backgroundColor=\"\">");
  	  bookmark.append(ctx.getPageTitle(subMenu));
  	  bookmark.append("</td></a>");
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(bookmark.toString()));
      out.write("');\n           }\n        }\n    }\n");

	} 

      // The breadcrumb is pushed into the parent frame's path_of_active_page element only if that
      // element exists, so the page still works when loaded on its own.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sb.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

if (!ctx.isValid())
{
  // Resetting the flag afterwards means the next request in this session is checked afresh and is
  // not blocked by a stale invalid state.
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  ctx.setValid(true);
}
else
{

      out.write("\n");
      out.write('\n');
      out.write('\n');

	// The back link built from this request is passed to every form builder and written into the
	// detail form, so the return target carries across each action.
	BackLink backLink = new BackLink(fuzaoRequest);
	
      out.println(ScheduleDetailViewer.getRunProgressComparision(ctx,fuzaoRequest,subMenu));
      out.write("\n\n");
      out.print(JobStatus.getJobForm(ctx,backLink));
      out.write("\n");
      out.print(SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx,backLink));
      out.write("\n");
      out.print(SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx,backLink));
      out.write("\n");
      out.print(SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx,backLink));
      out.write("\n");
      out.print(SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx,backLink));
      // The detail form posts back to this same page, echoing doit, job_id, schedule_id and
      // schedule_index; submitDetailForm overwrites only the schedule id and index before
      // submitting.
      out.write("\n<form method=post name=detail_form action='");
      out.print(Tools.getURL(ctx,subMenu));
      out.write("'>\n    <input type=hidden name=doit value='");
      out.print(escapeHtmlAttribute(StringUtils.checkString(fuzaoRequest.getParameter("doit"))));
      out.write("'>\n    <input type=hidden name=job_id value='");
      out.print(escapeHtmlAttribute(StringUtils.checkString(fuzaoRequest.getParameter("job_id"))));
      out.write("'>\n    <input type=hidden name=schedule_id value='");
      out.print(escapeHtmlAttribute(StringUtils.checkString(fuzaoRequest.getParameter("schedule_id"))));
      out.write("'>\n    <input type=hidden name=schedule_index value='");
      out.print(escapeHtmlAttribute(StringUtils.checkString(fuzaoRequest.getParameter("schedule_index"))));
      out.write("'>\n    ");
      out.print(backLink.getIntoForm());
      out.write("\n</form>\n\n<script language=\"JavaScript\">\nfunction submitDetailForm(schedule_id, schedule_index)\n{\n    formObj = document.detail_form;\n    formObj.schedule_id.value = schedule_id;\n    formObj.schedule_index.value = schedule_index;\n    formObj.submit();\n}\n</script>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}

      // Ends the body section on both branches, so the perf log nesting stays balanced when the
      // warning is shown.
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        try
        {
          // Timing failures are printed and swallowed so the footer and closing tags are still
          // written.
          timer.stop();
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          // Appends server milliseconds to the client timing string and records the same duration
          // against this page id.
          AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch (Throwable th)
        {
          th.printStackTrace();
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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

}
catch(Throwable e)
{
  // Redirect to the error page
  String errorMsg = "<script language=\"JavaScript\">\n"
                  + "top.document.location.href = \""
                  + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)
                  + "\"\n"
                  + "</script>\n";
  // Any Throwable from the page work ends in a script that sends the top window to the static
  // error page; errors raised while logging or formatting are swallowed so the finally block still
  // prints the message.
  try
  {
    // Log the error
    if (!(e instanceof AustinException))
    {
      Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    }
    // Show the exception on the page when configured to do so
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
    {
      CharArrayWriter chaw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(chaw);
      e.printStackTrace(pw);
      errorMsg = UtilBean.showError(ctx, chaw.toString());
      pw.close();
    }
  }
  catch (Throwable th)
  {
  }
  finally
  {
    out.println(errorMsg);
  }
}
finally
{
  // Attempt to clean up from this request
  try
  {
    // Order matters: the DB context is cleaned, the page perf section closed, a transaction
    // opened, the perf log written and committed; any failure rolls back, and the DB context is
    // cleaned again either way.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  }
  catch (Throwable th)
  {
    ctx.getDBContext().rollback();
    th.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", th);
  }
  finally
  {
    ctx.getDBContext().cleanUp();
  }
  // Clear the jsp entry for this thread
  FuzaoThread.unregisterThread();
}

// Redirect to another JSP if the GUIContext so instructs at this point, and do
// not execute the rest of the code in this JSP.
if (!(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()))
{
  // Runs after cleanup, so the forward target starts with a released DB context.
  StringBuffer params = new StringBuffer("");
  HashMap map = ctx.getGUIContext().getJSPForwardParams();
  if ((null != map) && (map.size() > 0))
  {
    int flag = 0;
    Iterator itr = map.entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry mapEntry = (Map.Entry)itr.next();
      String key = (String)mapEntry.getKey();
      String val = (String)mapEntry.getValue();
      if (flag == 0)
      {
        // The first entry starts the query with ? and later ones use &, e.g. a=1 and b=2 give
        // "?a=1&b=2", in HashMap iteration order.
        params.append("?" + key + "=" + val + "");
      }
      else
      {
        params.append("&" + key + "=" + val + "");
      }
      flag++;
    }
  }
  // Finished building the string.

  // forward to the requested page
  out.clear();
  // The buffered page output was discarded just above, so only the target page's output reaches
  // the client.
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
}
else
{
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
}

    } catch (Exception ex) {
      // Unhandled exceptions discard buffered output and go to the page context's handler; Errors
      // are rethrown unchanged and other Throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes any remaining output, then returns the page context to the factory only if setup
      // got far enough to obtain one.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
