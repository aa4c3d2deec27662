/*
 * Renders an HTML page with the run progress of one scheduled job, either live from the
 * running-job status or historically for a given schedule and run index. _jspService takes the
 * session-scoped AustinContext, creating it on first use, and forwards to the login page when the
 * security context is invalid. It then checks the view privilege and writes the head, the session
 * time-out script, the breadcrumb path, the body and the footer into a buffered JspWriter. The
 * body picks its mode from the job_id, sch_id and sch_index parameters and adds matching buttons
 * and compare actions. Performance timing, thread registration and the database context are opened
 * at the start and closed in finally blocks, and a forward URL set on the GUI context is followed
 * after the page is written.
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

/** cvsTagName: $Name:  $
  * cvsHeader: $Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_run_progress_info.jsp#1 $
  */
public class schedule_run_progress_info extends HttpJspBase {

  // info about page / menu
  static int subMenu =  ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO;

  // CVS variables
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_run_progress_info.jsp#1 $";
  static final String cvsTagName = "$Name:  $";


    public schedule_run_progress_info( ) {
    }

    /**
     * Guard for _jspx_init so that its body runs only on the first call; it is never reset.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests see one consistent value of the flag; beyond
     * setting the flag it does no work.
     */
    public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
        _jspx_inited = true;
      }
    }

  /**
   * Handles every request for this page; all output goes through the page context's writer, so
   * headers and a forward stay possible until the 8192-character buffer is flushed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
	throws IOException, ServletException {


    // Kept null outside the try so the closing catch and finally blocks can test whether setup got
    // far enough to clear, flush or release them.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-character buffer and auto-flush; the buffer is what lets
      // out.clear() and pageContext.forward() work later, because nothing has reached the client
      // yet.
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
// Disable caching ...
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 // Replaces the content type set above with the configured charset; this takes effect because the
 // leading newlines are still held in the buffer.
 response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
  out.write('\n');
  AustinContext ctx=null;
  // Locking on the session makes concurrent requests from one browser share a single AustinContext
  // instead of each creating and storing its own.
  synchronized (session) {
  ctx=(AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
  if(ctx== null){
    try{
      // Beans.instantiate loads the class through this servlet's class loader; any failure is
      // wrapped in a ServletException and stops the request.
      ctx=(AustinContext)Beans.instantiate(this.getClass().getClassLoader(),"austin.context.AustinContext");
    }
    catch(Exception e){
      throw new ServletException
      (" Cannot create bean of class "+"austin.context.AustinContext", e);
    }
    // Stored in session scope so later requests, and other pages of the same session, reuse the
    // same context.
    pageContext.setAttribute("ctx",ctx, PageContext.SESSION_SCOPE);
  }
  }
  out.write('\n');

  // For a user who is not logged in, the requested URI is passed through validateGotoURL and
  // remembered as the forward target, and the request goes to the login page instead.
  if (!ctx.getSecurityContext().isValid()) {
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  ctx.getGUIContext().setJSPForwardURL(ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI()));
  out.write('\n');
      // Clearing first discards the newlines already buffered; a forward after the response has
      // been committed would fail.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      // Leaves the page at once; the outermost finally still flushes the writer and releases the
      // page context.
      return;
  }
  // Everything from here runs under a catch that prints an error script and a finally that closes
  // the performance log and database context, so both run even when the page body throws.
  try {




      // Paired with FuzaoThread.unregisterThread() in the finally block below, so the thread is
      // released on every path through this try.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  // performance handling
  ctx.getPerfLog().reset();
  // Opens the outermost performance section; its matching end call sits in the finally block so it
  // is closed even after an exception.
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));


     // Set only when the page needs a "__view" privilege the user lacks and the page is not one of
     // the exempt page constants listed in the condition.
     boolean isInvalid = false;
      // valid?
    if(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
       subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
           !ctx.getSecurityContext().hasAccess(
                 ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))&&
       subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY&&
       subMenu != ResourceList.PAGE_OBJ_RENDERER&&
       subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP&&
       subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
      isInvalid = true;
    }
    // Austin-only ?
    boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // A page whose ID starts with "HELP_" (indexOf returns 0) is never marked invalid; otherwise
    // the context's valid flag is cleared and read again before the body is written.
    if ((isInvalid || isAustinOnly) && !(ctx.getPageId(subMenu).indexOf("HELP_") == 0)) {
      ctx.setValid(false);
    }

     // _subMenu_ = menu to use
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // check if Austin is viewing data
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

    AustinTimer sTimer = new AustinTimer();
      // Splits the locale parameter on underscores into language, country and variant, e.g.
      // "de_CH" gives language "de", country "CH" and an empty variant; any fourth token is
      // ignored.
      if (null != fuzaoRequest.getParameter("locale")) {
        String sLocaleCountry = "";
        String sLocaleLanguage = "";
        String sLocaleVariant = "";
        String sLocale = fuzaoRequest.getParameter("locale");
        StringTokenizer st = new StringTokenizer(sLocale, "_");
        if (st.hasMoreTokens()) {
        sLocaleLanguage = st.nextToken();
          if (st.hasMoreTokens()) {
          sLocaleCountry = st.nextToken();
            if (st.hasMoreTokens()) {
            sLocaleVariant = st.nextToken();
            }
          }
        }
        ctx.getLocaleContext().setLocale(new Locale(sLocaleLanguage, sLocaleCountry, sLocaleVariant));
      }


      // write to useractivity table
      if(
        ((
          1
          & ctx.getSecurityContext().getLogFlag()
         ) == 1)) {

        // Reached only when the lowest bit of the log flag is set, e.g. a flag of 3 gives 3 & 1 =
        // 1 and logs the visit, while 2 gives 0 and skips it.
        int userId = ctx.getSecurityContext().getUserId();
        // An Austin user is logged against the company currently being viewed, any other user
        // against the company of their own security context.
        int cId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
          userId,
          cId,
          subMenu,
          new Date()));
      }

    // local context
    ctx.getLocalContext().setPage(subMenu);

      // performance handling
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      // Rebuilding the look here, before the head is written, means the style sheet and paragraph
      // markup below already use the requested look.
      if (null != fuzaoRequest.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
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

      // session time-out warning: shown one sixth of the inactive interval before it expires
      int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
      // With the default of 1800 seconds the warning interval is 300, the script timer fires after
      // (1800 - 300) * 1000 = 1500000 ms and the prompt reads "5 minutes"; integer division means
      // an interval under 360 seconds shows "0 minutes".
      int warningInterval = maxInactiveInterval / 6;
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // The same millisecond delay is printed in every branch of the script, both as the threshold
      // for time since the last post and as the timer delay.
      out.print((maxInactiveInterval - warningInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warningInterval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warningInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warningInterval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningInterval) * 1000);
      // In the IE4 branch the reset request goes through a hidden form aimed at a hidden iframe;
      // the other branch opens a small popup window that asks the question and submits its own
      // form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

      // build the path of the active page, from the top menu down to this page
      StringBuffer path = new StringBuffer();
      // pathCells is rebuilt on each pass of the loop below and the finished cells go into path,
      // which wraps them in a one-row table.
      StringBuffer pathCells = new StringBuffer();
      // The chain of parent menus of this page's menu supplies the breadcrumb entries, and the
      // colour scheme of the page's own menu supplies every separator image.
      TopMenu2 menu = ctx.getMenu(subMenu);
      IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
      path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
      pathCells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
      pathCells.append("<b><font color='#111111'>");
      pathCells.append(menu.getMainPageName(ctx));
      pathCells.append("</font></b></td>");
      // Each pass prepends the parent's linked cell and a separator to the cells built so far, so
      // for a root menu R above a menu M the row reads R, separator, M, separator, page name. The
      // topmost menu shows its own name, the others their main page name.
      while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();
        String menuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
        StringBuffer previousCells = pathCells;
        pathCells = new StringBuffer();
        pathCells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        pathCells.append(ctx.getPageURL(menu.getMainPageId()));
        pathCells.append("'><b><font color='#111111'>");
        pathCells.append(menuName);
        pathCells.append("</font></b></a></td>");
        pathCells.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        pathCells.append(previousCells);
      }
      path.append(pathCells);
      path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      // When the page may be bookmarked, its ID and link are handed to the left frame's
      // LastVisitedModule; the frame chain is checked step by step in the script, so a missing
      // frame just skips the call.
      if (ctx.getPageAddFlag(subMenu)) {
        String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + ctx.getPageTitle(subMenu) + "</td></a>";
        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // Escaped because the link HTML is printed inside a single-quoted JavaScript string.
        out.print(StringUtils.escapeForJS(bookmarkLink));
        out.write("');\n           }\n        }\n    }\n");
      }
      // Copies the breadcrumb table into the parent document's path_of_active_page element, only
      // when such an element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

      // performance handling
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    // performance handling
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

       // When the access check failed, only a warning paragraph is written, and the flag is set
       // back to true so it does not carry over to the next request of this session.
       if (!ctx.isValid()) {
         out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page."+"<br>");
         out.println(ctx.getGUIContext().getLook().endParagraph());

          // reset valid flag
        ctx.setValid(true);
      } else {

        // custom page code goes here
        
          out.write("\n");
          out.write("\n\n");

    // The back link is always the first button, so it is shown even when the job ID is invalid or
    // the job is not running.
    ButtonList buttons = new ButtonList();
    BackLink backLink = new BackLink(fuzaoRequest);
    buttons.addButton(ctx, backLink);
    // The Checks methods turn the raw parameters into ints; whether each one is usable is decided
    // by the matching isXxxValid call below.
    int jobId = Checks.checkJobId(fuzaoRequest.getParameter("job_id"));
    int schId = Checks.checkScheduleId(fuzaoRequest.getParameter("sch_id"));
    int schIndex = Checks.checkScheduleIndex(fuzaoRequest.getParameter("sch_index"));
    // Without a valid job ID only a message is written, and no mode-specific buttons are added.
    if (!Checks.isJobIdValid(jobId)) {
      //invalid job_id. Display default message
      out.println(UtilBean.showResult(ctx, "No information available for this job at this time."));
    } else {
      // valid job_id
      boolean isHistorical = (Checks.isScheduleIdValid(schId) && Checks.isScheduleIndexValid(schIndex));
      // Both actions stay null unless a running job or a historical run was found, which gates the
      // extra buttons further down.
      WebAction swa = null;
      WebAction gwa = null;
      // The refresh button submits page_refresh_form at the end of the page, which posts the same
      // three IDs back to this page.
      if (!isHistorical) {
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH), "onClick='document.page_refresh_form.submit(); return false'", true));
        //look into the currently running jobs to find the schedule effecting these job
        RunningInfoPlus rInfo = JobStatus.getRunningInfoPlusByJobId(jobId);
        // For a running job the schedule ID is taken from the running info, overwriting the
        // parameter, so the compare actions and the refresh form carry the schedule actually in
        // use.
        if (null != rInfo) {
          schId = rInfo.getScheduleId();
          out.println(ScheduleDetailViewer.getRunProgressInfo(ctx, fuzaoRequest, subMenu, jobId, schId, rInfo.getSchDetail()));
          swa = new SchRunProgressForJobCurrentCompareWA(ctx, jobId, schId, schIndex);
          gwa = new SchRunProgressForScheduleCurrentCompareWA(ctx, jobId, schId, schIndex);
        } else {
          //job is not currently running
          out.println(UtilBean.showResult(ctx, "This job is currently not running"));
        }
      } else {
        //schedule and schedule run is provided. Show schedule/job historical compare
        out.println(ScheduleDetailViewer.getRunProgressInfo(ctx, fuzaoRequest, subMenu, jobId, schId, schIndex));
        // Historical mode needs both a valid schedule ID and a valid run index, and takes them
        // unchanged from the request.
        swa = new SchRunProgressForJobHistoricalCompareWA(ctx, jobId, schId, schIndex);
        gwa = new SchRunProgressForScheduleHistoricalCompareWA(ctx, jobId, schId, schIndex);
      }
      // Both actions are assigned together in each branch, so this holds exactly when the job is
      // running now or a historical run was given.
      if (swa != null && gwa != null) {
        // valid job, schedule and schedule run
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO), "onClick='submit_schedule_run_info(\"" + jobId + "\", \"" + schId + "\", \"" + schIndex + "\"); return false;'", true));
        // Each of these buttons passes the job ID, schedule ID and run index as quoted strings to
        // a page script function.
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF), "onClick='submit_schedule_run_perf_info(\"" + jobId + "\", \"" + schId + "\", \"" + schIndex + "\"); return false;'", true));
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG), "onClick='submit_schedule_run_debug_info(\"" + jobId + "\", \"" + schId + "\", \"" + schIndex + "\"); return false;'", true));
        // Added as a plain image in a table cell rather than a submit button.
        buttons.addButton("<table border=0><tr><td>" + ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG) + "</td></tr></table>");
        buttons.addButton(swa.getSubmit(true));
        buttons.addButton(gwa.getSubmit(true));
      }
    // The button list is written twice, once through the look's scroller and once as plain markup.
    out.println("<p>");
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
    out.println(buttons.toString());
    }
  

        // custom page code ends here
        
          out.write("\n\n");
          // The forms and scripts of the job status and of all four compare actions are written in
          // every mode, including when the job ID is invalid.
          out.print(JobStatus.getJobForm(ctx, backLink));
          out.write("\n");
          out.print(SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx, backLink));
          out.write("\n");
          out.print(SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx, backLink));
          out.write("\n");
          out.print(SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx, backLink));
          out.write("\n");
          out.print(SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx, backLink));
          // Carries the three IDs as currently held, so in live mode a refresh posts the schedule
          // ID taken from the running info; the back link's hidden fields keep the back chain.
          out.write("\n<form method=post name=page_refresh_form action='");
          out.print(Tools.getURL(ctx, subMenu));
          out.write("'>\n    <input type=hidden name=job_id value='");
          out.print(jobId);
          out.write("'>\n    <input type=hidden name=sch_id value='");
          out.print(schId);
          out.write("'>\n    <input type=hidden name=sch_index value='");
          out.print(schIndex);
          out.write("'>\n    ");
          out.print(backLink.getIntoForm());
          out.write("\n</form>\n\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
      } // end of else tag

      // performance handling
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      // HTML footer
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
        // Timing errors are printed and swallowed so the footer and the closing tags are still
        // written.
        try {
      sTimer.stop();
      out.println("sPerformance += \"[Server (ms): " + sTimer.getDiff() + "]\";");
      // Records the server time of this request against the page's sub-menu ID.
      AustinPerformance.update(subMenu, sTimer.getDiff());
        } catch (Throwable t) {
        t.printStackTrace();
      }
        out.write("\n// alert(sPerformance);\n</script>\n\n");
      // Writes the look's bottom row for this page before the closing body and html tags.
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
  } catch(Throwable localThrowable) {
        // By default the browser's top window is sent to the static error page; the stack trace
        // replaces this only under the condition below.
        String alertString = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
        try {
          // Exceptions other than AustinException are logged under "jsp.footer" before anything
          // else is decided.
          if (!(localThrowable instanceof AustinException)) {
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Not an AustinException", localThrowable);
          }
          // Only when exception_visible is configured as "true" and the user is an Austin user is
          // the full stack trace shown to the browser.
          if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
            CharArrayWriter errBuf = new CharArrayWriter(1000);
            PrintWriter pErrWriter = new PrintWriter(errBuf);
            localThrowable.printStackTrace(pErrWriter);
            alertString = UtilBean.showError(ctx, errBuf.toString());
            pErrWriter.close();
          }
        } catch (Throwable t) {
          //do nothing here
        } finally {
          // In finally so that either the redirect script or the error text is written even when
          // the logging above throws.
          out.println(alertString);
        }
  } finally {
        try {
          // Closes the database context of the page before the performance log is written in its
          // own transaction, so a failed commit is rolled back without touching page work, and the
          // inner finally cleans up again either way.
          ctx.getDBContext().cleanUp();
    // performance handling
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

          //process the performance logs
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
      } catch (Throwable t) {
          // process the error
          ctx.getDBContext().rollback();
          t.printStackTrace();
          Logger logger = Logger.getLogger("jsp.footer");
          logger.error("Performance: rollback", t);
        } finally {
          ctx.getDBContext().cleanUp();
      }

    // Matches the registerJSP call at the start and runs on every path, including the error path.
    FuzaoThread.unregisterThread();
  }

  // check for JSP forward
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
     // Builds a query string from the forward parameters: the first pair gets "?", the rest "&",
     // e.g. {a=1, b=2} gives "?a=1&b=2", with the order following HashMap iteration.
     StringBuffer forwardURI = new StringBuffer("");
     HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
     String y = "";
     String z = "";
     if (null != forwardParams && forwardParams.size() > 0) {
      Iterator it = forwardParams.entrySet().iterator();
      int i = 0;
      while (it.hasNext()) {
         Map.Entry pairs = (Map.Entry)it.next();
         y = (String) pairs.getKey();
         z = (String) pairs.getValue();
         // Process key and value
         if (i == 0) {
           forwardURI.append("?" + y + "=" + z + "");
         } else {
           forwardURI.append("&" + y + "=" + z + "");
         }
         i++;
       }
     }
    // Discards everything this page buffered so only the forwarded page reaches the client.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardURI.toString());
 } else {
        out.write("\n");
        out.write("\n");
        out.write("\n");
 }

      } catch (Exception ex) {
        // A buffered partial page is cleared before the page context handles the exception, so the
        // error output is not mixed with it.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
      } catch (Error err) {
        // Errors are rethrown unchanged, while any other non-Exception throwable is wrapped in a
        // ServletException.
        throw err;
      } catch (Throwable t) {
        throw new ServletException(t);
      } finally {
        // Runs on every path, including the early return after the login forward: flushes the
        // writer and gives the page context back to the factory.
        if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
