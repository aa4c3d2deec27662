/*
 * Renders a job details page: it checks sign-in and view privilege, handles two posted actions
 * (stopping every schedule of a job, or pinning the job to one named scheduler), and then draws a
 * month calendar of the job's scheduled activity and a table of job information with action
 * buttons. All per-user state lives in one session-scoped AustinContext bean, which supplies the
 * security, locale, GUI, database and performance-log contexts used throughout. A request runs
 * through header output, body output and footer timing, then a finally block closes database work
 * and writes the performance log. Hidden forms and small JavaScript functions at the end post back
 * to this page or to related schedule pages, and a JSP forward set during the request runs last.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSchScjJob;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.CalendarBean;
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
import austin.util.DateUtils;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.SchRunProgressForJobWA;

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

import trigo_scheduler.common.ExecutableCache;
import trigo_scheduler.common.Job;

/**
 * Page servlet whose whole behaviour sits in _jspService; the class holds no per-request fields,
 * so concurrent requests share only the static page id and the init flag.
 */
public class job_details extends HttpJspBase
{

  /**
   * Page id passed to nearly every context lookup below (URL, title, menu, privileges, activity
   * log, timing), so changing it makes the page present itself as a different menu entry.
   */
  static int subMenu = ResourceList.PAGE_OBJ_JOB_DETAILS;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/job_details.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Guarded by the synchronized _jspx_init, so it flips from false to true at most once per
   * servlet instance.
   */
  private boolean _jspx_inited = false;

  /**
   * Sets the init flag on first call; later calls do nothing, and no other setup work happens
   * here.
   */
  public final synchronized void _jspx_init() throws JasperException 
  {
    if (!_jspx_inited)
    {
      _jspx_inited = true;
    }
  }

  /**
   * Builds the whole response for one request; the outer catch turns exceptions into the
   * container's page-exception handling and the outer finally always flushes the writer and
   * releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try
    {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // A second setContentType further down sets the charset from Const.CHARSET_VALUE, so this
      // ISO-8859-1 value is only the initial one.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page URL, a session is required, an 8192-character output buffer
      // and auto-flush on; the buffer is what lets out.clear() discard output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                                                "",true,8192,true);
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
      out.write("\n\n");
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

    // Three no-cache headers together keep browsers and proxies from showing a stale job status
    // after an action.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");

    response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

    out.write('\n');

  AustinContext __ctx = null;
  // Locking on the session lets two concurrent requests of one user see a single context bean
  // instead of each creating and storing its own.
  synchronized (session) {
    __ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (__ctx == null){
      try {
        // Any failure to create the bean is wrapped in a ServletException, which the outer catch
        // hands to pageContext.handlePageException.
        __ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception __exception) {
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", __exception);
      }
      pageContext.setAttribute("ctx", __ctx, PageContext.SESSION_SCOPE);
    }
  }

    out.write('\n');

  // not signed in: remember the requested page and go to the login page
  if (!((ISecurityAuthenticationHandler) __ctx.getSecurityContext()).isValid())
  {
    // The requested URI is passed through validateGotoURL and stored, so after a successful login
    // the user can be sent back to this page.
    HttpServletRequest loginRequest = new FuzaoRequest(request);
    String gotoURL = __ctx.getGUIContext().validateGotoURL(loginRequest.getRequestURI());
    __ctx.getGUIContext().setJSPForwardURL(gotoURL);
    out.write("\n");
    // Discarding the buffered output is required before forwarding, and the return skips the rest
    // of the page, including the inner finally block.
    out.clear();
    pageContext.forward(Tools.getURL(__ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
  }

  try
  {
    // Registers the current thread under this page's URL; the matching
    // FuzaoThread.unregisterThread call is in the inner finally block.
    FuzaoThread.registerJSP(__ctx.getPageURL(subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    // Resetting the performance log first keeps timings of an earlier request in the same session
    // out of this page's dump.
    __ctx.getPerfLog().reset();
    __ctx.getPerfLog().begin("Page::" + __ctx.getPageURL(subMenu));

    // without the view privilege (or on Austin-only pages for others) the body shows a warning instead
    boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && !((ISecurityAccessHandler) __ctx.getSecurityContext()).hasAccess(
            ObjectActionInfo.getObjectActionId(__ctx.getPageId(subMenu) + "__view"))
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
    // A page flagged as isAustin-only is refused to any context whose isAustin() is false, in the
    // same way as a missing view privilege.
    boolean austinOnly = __ctx.getPageAustinOnlyFlag(subMenu) && !__ctx.isAustin();
    // indexOf(...) != 0 exempts every page whose id starts with HELP_; for all others the context
    // is marked invalid, which later swaps the page body for the warning paragraph.
    if ((noPrivilege || austinOnly) && __ctx.getPageId(subMenu).indexOf("HELP_") != 0)
    {
      __ctx.setValid(false);
    }
    __ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Read once here and used only for the activity-log row when isAustin() is true.
    int companyId = __ctx.getCompanyId();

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


  // Starts the server-side timer; it is stopped and reported in the footer script and in
  // AustinPerformance.
  AustinTimer timer = new AustinTimer();

  // The locale parameter is split on underscores into up to three parts: "en_US" gives language
  // "en", country "US" and an empty variant, and "en" alone leaves both country and variant empty.
  if (null != fuzaoRequest.getParameter("locale")) {
    String locale = fuzaoRequest.getParameter("locale");
    String lng = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(locale, "_");
    if (st.hasMoreTokens()) {
      lng = st.nextToken();
      if (st.hasMoreTokens()) {
        country = st.nextToken();
        if (st.hasMoreTokens()) {
          variant = st.nextToken();
        }
      }
    }
    Locale l = new Locale(lng, country, variant);
    __ctx.getLocaleContext().setLocale(l);
  }

    // Only bit 0 of the user's log flag enables activity logging: a flag of 3 writes a row for
    // this page view, a flag of 2 does not.
    if (1 == (1 & ((IUserData)__ctx.getSecurityContext()).getLogFlag())) {
        int userId = ((IUserData)__ctx.getSecurityContext()).getUserId();
        // With isAustin() true the row records the context's current company id, otherwise the
        // company id held on the user data.
        int sessionLogCompanyId = __ctx.isAustin() ? companyId : ((IUserData)__ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(__ctx, new GenSecLogUseractivity(userId, sessionLogCompanyId , subMenu, new Date()));
    }

  __ctx.getLocalContext().setPage(subMenu);

  __ctx.getPerfLog().begin("Page::Header::" + __ctx.getPageURL(subMenu));

  // An optional display_look parameter rebuilds the look before any stylesheet or paragraph is
  // produced from it.
  if (null != fuzaoRequest.getParameter("display_look")) {
    __ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }

    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print(Tools.displayTitle(__ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(__ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(UtilBean.getAppFont(__ctx));
    out.write("\n\n");

  // session length in seconds; the user is warned a sixth of it before the time-out
  int maxInactive = StringUtils.checkInt(
      Configuration.getValue("max_inactive_interval"), 1800);
  // Worked example with the 1800-second default: remindBefore is 300, the scripts below wait (1800
  // - 300) * 1000 = 1500000 ms and the prompt says the session ends in 300 / 60 = 5 minutes.
  int remindBefore = maxInactive / 6;

    // Both script variants measure time since the last post and, before the threshold, re-arm
    // their timer for only the remaining milliseconds; once past it they ask the user and submit a
    // form to /blank.jsp to keep the server session alive.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((maxInactive - remindBefore) * 1000);
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print(remindBefore / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((maxInactive - remindBefore) * 1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((maxInactive - remindBefore) * 1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((maxInactive - remindBefore) * 1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print(remindBefore / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((maxInactive - remindBefore) * 1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((maxInactive - remindBefore) * 1000);
    // IE4 gets a hidden iframe as the form target so the reset post does not replace this page;
    // other browsers use a small popup window that writes and submits its own form.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((maxInactive - remindBefore) * 1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((maxInactive - remindBefore) * 1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(__ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


  // _breadCrumb is the outer table, while _wholePath is rebuilt on every loop pass so each parent
  // ends up to the left of the path built so far.
  StringBuffer _breadCrumb = new StringBuffer();
  StringBuffer _wholePath = new StringBuffer();
  TopMenu2 _topmenu2 = __ctx.getMenu(subMenu);
  IColorScheme _colorscheme = __ctx.getGUIContext().getColorScheme(_topmenu2.getColorSchemeName());
  _breadCrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  _wholePath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  _wholePath.append("<b><font color='#111111'>");
  _wholePath.append(_topmenu2.getMainPageName(__ctx));
  _wholePath.append("</font></b></td>");

  // prepend a link for every parent menu
  while (_topmenu2.getParentMenu() != null)
  {
    _topmenu2 = _topmenu2.getParentMenu();
    String name = (null == _topmenu2.getParentMenu()) ? _topmenu2.getName() : _topmenu2.getMainPageName(__ctx);
    // Keeping the previous buffer and appending it last is what prepends the parent's link cell
    // and separator cell.
    StringBuffer _previousPath = _wholePath;
    _wholePath = new StringBuffer();
    _wholePath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    _wholePath.append(__ctx.getPageURL(_topmenu2.getMainPageId()));
    _wholePath.append("'><b><font color='#111111'>");
    _wholePath.append(name);
    _wholePath.append("</font></b></a></td>");
    _wholePath.append("<td valign='middle'>" + _colorscheme.getSeparatorImgTag(__ctx) + "</td>");
    _wholePath.append(_previousPath);
  }

  _breadCrumb.append(_wholePath);
  _breadCrumb.append("</tr></table>");
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages with the add flag register themselves with the left frame's last-visited list,
 // passing the page id and a link escaped so it can sit inside a JavaScript string.
 if (__ctx.getPageAddFlag(subMenu)) {
        String btn = "<a class=popupMenu target=rightframe href=\""+__ctx.getPageURL(subMenu)+"\">" +
          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
          __ctx.getPageTitle(subMenu) + "</td></a>";

    // Each frame lookup is null-checked in the emitted script, so the link is added only when the
    // expected frameset and LastVisitedModule object exist.
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(__ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu);
    out.write("', '");
    out.print(StringUtils.escapeForJS(btn));
    out.write("');\n           }\n        }\n    }\n");
    
 } 

    // Copies the breadcrumb into the parent window's path_of_active_page element; the breadcrumb's
    // own markup uses single-quoted attributes, which keeps it from closing this double-quoted
    // literal.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(_breadCrumb.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");

  __ctx.getPerfLog().end("Page::Header::" + __ctx.getPageURL(subMenu));
  __ctx.getPerfLog().begin("Page::Body::" + __ctx.getPageURL(subMenu));

// Only the privilege check at the top can make the context invalid; resetting it to true right
// after the warning stops the session-scoped flag from blocking the next page.
if (!__ctx.isValid())
{
  out.println(__ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page."+"<br>");
  out.println(__ctx.getGUIContext().getLook().endParagraph());
  __ctx.setValid(true);
}
else
{

    out.write("\n");
    out.write("\n<script src=\"/js/tree.js\"></script>\n");

    __ctx.getCompanyId();
    ((IUserData)__ctx.getSecurityContext()).getUserId();

    // month defaults to -1, which below means the current month; run_on_svc falls back to null,
    // which the change action treats as "any scheduler".
    int job_id = Checks.checkJobId(fuzaoRequest.getParameter("job_id"));
    int month = StringUtils.checkInt(fuzaoRequest.getParameter("month"), -1);
    String run_on_svc = StringUtils.checkString(fuzaoRequest.getParameter("run_on_svc"), null);

    String action_stop = "stop";
    String action_change_run_on_svc = "change_run_on_svc";

    // doit selects the action, and "-1" when absent matches neither action so the page only
    // displays.
    String action = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
    // Stops all schedules of the job in one transaction and shows the count returned by
    // Job.stopAllSchedules; on an AustinException the transaction is rolled back and an error line
    // is printed instead.
    if (action_stop.equals(action))
    {
      try
      {
        __ctx.getDBContext().useTransaction();
        int ct = Job.stopAllSchedules(__ctx, job_id);
        out.println(UtilBean.showResult(__ctx, ct + " schedules for this job have been successfully Stopped") );
        __ctx.getDBContext().commit();
      }
      catch (AustinException AustinException_stop)
      {
        __ctx.getDBContext().rollback();
        out.println(UtilBean.showResult(__ctx, "There was an error stopping the schedules"));
      }
    }
    else if (action_change_run_on_svc.equals(action) && Checks.isJobIdValid(job_id))
    {
      try
      {
        __ctx.getDBContext().useTransaction();
        Job _job = Job.getById(__ctx, job_id);
        _job.setRunOnSvc(run_on_svc);
        _job.insertToDb();
        __ctx.getDBContext().commit();
        // A null value, from an absent parameter, is reported as resetting the job to run on any
        // scheduler.
        if (null == run_on_svc)
        {
          out.println(UtilBean.showResult(__ctx, "Job reset to run on any scheduler"));
        }
        else
        {
          out.println(UtilBean.showResult(__ctx, "Job set to only run on scheduler '" + StringUtils.escapeForHTML(run_on_svc) + "'"));
        }
      }
      catch (Exception Ex)
      {
        __ctx.getDBContext().rollback();
        out.println(UtilBean.showResult(__ctx, "There was an error trying to set the 'run on scheduler' parameter"));
      }
      finally
      {
        // The cleanUp call here releases the database context used by this action before the
        // display queries below start.
        __ctx.getDBContext().cleanUp();
      }
    }

    // The base back link comes from the request; detailsLink adds this page with a hidden job_id
    // so the schedule pages reached from the forms can return here.
    BackLink link = new BackLink(fuzaoRequest);
    BackLink detailsLink = link.addNewLink(Tools.getURL(__ctx, subMenu), " Job Details"
                                      ,"<input type=hidden name=job_id value=" + job_id+">");
    ButtonList buttons = new ButtonList();
    // Starts from the current date; a posted month replaces only the month field, so the year
    // stays the current year.
    Calendar gc = Calendar.getInstance();
    if (month != -1) {
      gc.set(Calendar.MONTH, month);
    }

  // The previous and next buttons call submit_change_month with the shown month minus or plus one,
  // for example 4 and 6 when month 5 is displayed.
  String title = "Scheduled Times in " +
        UtilBean.getSubmitButtonJS(__ctx, __ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_PREVIOUS_MONTH),
                                   "",
                                   -1, -1, "absmiddle", "onClick='submit_change_month(\"" + (gc.get(Calendar.MONTH)-1) + "\"); " +
                                   "return false'", false);

  title += "<font color='#ffc948' size='2'>" + DateUtils.months[gc.get(Calendar.MONTH)] + "</font>";
  title += UtilBean.getSubmitButtonJS(__ctx, __ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_NEXT_MONTH),
                                      "",
                                      -1, -1, "absmiddle", "onClick='submit_change_month(\"" + (gc.get(Calendar.MONTH)+1) + "\"); " +
                                      "return false'", false);

  // A one-element row array gives the calendar table a single column holding the whole calendar
  // HTML.
  String[] calendar_line = new String[]{null};
  TableBean table = new TableBean(fuzaoRequest, __ctx, subMenu, title, calendar_line.length, null, null);

  try
  {
    // An invalid job id skips both tables and prints "No Jobs were found"; any exception in this
    // block is printed through UtilBean.showError instead.
    if (Checks.isJobIdValid(job_id))
    {
      Job _job = Job.getById(__ctx, job_id);
      GenSchScjJob job = ((GenSchScjJob) _job);
      // A recurring value of 'R' marks a recurring job; only such jobs get the add-schedule and
      // disable-all-schedules buttons.
      boolean jobRecurring = (job.getRecurring() == 'R');

      // The calendar for the chosen month and year is built from the job's activity string for
      // that same month and year.
      calendar_line[0] = (new CalendarBean(__ctx, subMenu)).CalendarTableDetail(gc.get(Calendar.MONTH), gc.get(Calendar.YEAR),
        _job.getScheduledActivityString(gc.get(Calendar.MONTH), gc.get(Calendar.YEAR)));

      table.addRow(calendar_line);
      out.println(table.displayTable());

    String[] columns = {"Created by",
                       "Description",
                       "Schedule Information",
                       "Action",
                       "Run on scheduler"};
    table = new TableBean(fuzaoRequest, __ctx, subMenu, "Job Information"
                          , columns.length, columns, null, null);

    // the header array is reused for the single data row
    int _i = 0;
    // Five cells are filled in header order: creator, description, schedule summary, action
    // buttons, run-on-scheduler form, so _i ends at 5, the header count.
    columns[_i++] = UtilBean.displayUser(__ctx, job.getUserId());
    columns[_i++] = StringUtils.escapeForHTML(job.getDescription()) +
        "<br> Running: " +
        ExecutableCache.getDescription(_job.getExecutableEnum());

    ButtonList bl1 = new ButtonList();
    if (jobRecurring)
    {
      bl1.addButton(UtilBean.getSubmitButtonJS(__ctx, __ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                                               "onClick='submit_update_schedule(\"" + job.getJobId() + "\"); return false'", true));
    }

    int schedtCt;
    // The schedule count decides between a link that opens the schedule list page and plain "No
    // Associated Schedules" text.
    if ((schedtCt=_job.getSchedules().length) > 0)
    {
      columns[_i++] = "<a href='' onClick='submit_view_schedules_form(\"" + job.getJobId() + "\"); return false;'>" + schedtCt +
          " associated schedules"+ " </a>";
      if (jobRecurring)
      {
        bl1.addButton(UtilBean.getSubmitButtonJS(__ctx, __ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_DISABLED),
                                                 " DISABLE ALL SCHEDULES"
                                                 ,"onClick='submit_stop_schedules_form(\"" + job.getJobId() + "\"); return false'", true));
      }
    }
    else
    {
      columns[_i++] = "No Associated Schedules";
    }

    // The run-progress button is added for every job, whether or not it recurs or has schedules;
    // its form and script come from getFormAndJS near the end.
    bl1.addButton((new SchRunProgressForJobWA(__ctx, job.getJobId(), Checks.checkScheduleId(null)
                                              , Checks.checkScheduleIndex(null))).getSubmit(true));

    columns[_i++] = bl1.toString();

    ButtonList buttons2 = new ButtonList();
    // The form is opened in this first entry and closed in the last, so the Go button and the
    // back-link fields between them are posted with it; the current value is HTML-escaped into the
    // text field.
    buttons2.addButton(new StringBuffer().append("<form method=post name=change_run_on_svc_form action=")
        .append(Tools.getURL(__ctx, subMenu)).append(">")
        .append("<input type=hidden name=doit value=").append(action_change_run_on_svc).append(">")
        .append("<input type=textfield name='run_on_svc' value='")
        .append(StringUtils.escapeForHTML(StringUtils.checkString(_job.getRunOnSvc(), ""))).append("'>")
        .append("<input type=hidden name=job_id value='")
        .append(job.getJobId()).append("'>").toString());
    buttons2.addButton(UtilBean.getSubmitButtonJS(__ctx, __ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON),
                                                  "onClick='document.change_run_on_svc_form.submit(); return false'", true));
    buttons2.addButton(link.getIntoForm());
    buttons2.addButton("</form>");
    columns[_i++] = buttons2.toString();

    table.addRow(columns);

    out.println("<p>");
    out.println(table.displayTable());
  }
  else
  {
    out.println("No Jobs were found");
  }

  }
  catch (Exception E)
  {
    out.println(UtilBean.showError(__ctx, "There was an error processing your request", E));
  }

    out.write("\n\n");
 // The bottom button list holds only the back link and is shown both in the look's scroller and
 // printed after it.
 buttons.addButton(__ctx, link); 
    out.write("\n<p>\n\n");
 out.println(__ctx.getGUIContext().getLook().getScroller(subMenu, buttons)); 
    out.write("\n\n");
 out.print(buttons); 
    // stop_schedules_form posts doit=stop back to this page; its job_id is filled in by
    // submit_stop_schedules_form only after the user confirms.
    out.write("\n\n<form method=post name=stop_schedules_form action=\"");
    out.print(Tools.getURL(__ctx, subMenu));
    out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value='stop'>\n    ");
    out.print(detailsLink.getIntoForm());
    // view_schedules_form and update_schedule_form post to the schedule pages, each carrying
    // detailsLink so those pages can link back here.
    out.write("\n</form>\n\n<form method=post name=view_schedules_form action=\"");
    out.print(Tools.getURL(__ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN));
    out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value='view'>\n    ");
    out.print(detailsLink.getIntoForm());
    out.write("\n</form>\n\n<form method=post name=update_schedule_form action=\"");
    out.print(Tools.getURL(__ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE));
    out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=edit value='new'>\n    ");
    out.print(detailsLink.getIntoForm());
    // change_month_form keeps the current job_id and posts a new month value, which the month
    // parameter reading near the top turns into the calendar shown.
    out.write("\n</form>\n<form method=post name=change_month_form action=\"");
    out.print(Tools.getURL(__ctx, subMenu));
    out.write("\">\n<input type=hidden name=job_id value=\"");
    out.print(job_id);
    out.write("\">\n<input type=hidden name=month value=\"\">\n");
    out.print(link.getIntoForm());
    out.write("\n</form>\n\n<script language=\"JavaScript\">\nfunction submit_change_month(month)\n{\n    var f = document.change_month_form;\n    f.month.value = month;\n    f.submit();\n    return false;\n}\n\nfunction submit_update_schedule(id) {\n    var f = document.update_schedule_form;\n    f.job_id.value = id;\n    f.submit();\n    return false;\n}\n\n\nfunction submit_stop_schedules_form(id) {\n    var f = document.stop_schedules_form;\n    f.job_id.value = id;\n    if (!confirm(\"Are you sure you want to STOP all schedules for this job ?\")) {\n        return false;\n    }\n    f.submit();\n    return false;\n}\n\nfunction submit_view_schedules_form(id) {\n    var f = document.view_schedules_form;\n    f.job_id.value = id;\n    f.submit();\n    return false;\n}\n</script>\n\n");
    out.print(SchRunProgressForJobWA.getFormAndJS(__ctx, detailsLink));
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

} // valid

  __ctx.getPerfLog().end("Page::Body::" + __ctx.getPageURL(subMenu));

    // The footer script adds the client time since initialTime and the server time from the timer
    // to sPerformance.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try
    {
      // Stopping the timer records this page's server time through AustinPerformance.update; any
      // Throwable here is only printed, so a timing failure cannot break the page.
      timer.stop();
      out.println("sPerformance += \"[" + "Server" + " (" + "ms" + "): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable Thr)
    {
      Thr.printStackTrace();
    }

    out.write("\n// alert(sPerformance);\n</script>\n\n");
    out.println(__ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
  catch (Throwable Throwable_custom_width)
  {
    // by default send the browser to the static error page
    String errorOutput = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(__ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
    try
    {
      // Only throwables that are not AustinException are logged to the jsp.footer logger.
      if (!(Throwable_custom_width instanceof AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", Throwable_custom_width);
      }
      // When exception_visible is "true" and isAustin() is true, the redirect script is replaced
      // by the stack trace shown through UtilBean.showError.
      if ("true".equals(Configuration.getValue("exception_visible", "")) && __ctx.isAustin())
      {
        CharArrayWriter caw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(caw);
        Throwable_custom_width.printStackTrace(pw);
        errorOutput = UtilBean.showError(__ctx, caw.toString());
        pw.close();
      }
    }
    catch (Throwable Thr)
    {}
    finally
    {
      // Printing from the finally block means the error output is written even if logging or
      // formatting the stack trace throws.
      out.println(errorOutput);
    }
  }
  finally
  {
    try
    {
      // Releases any database work left from the page, then dumps the performance log in its own
      // transaction; a failure rolls that transaction back and is logged, and the last cleanUp
      // runs either way.
      __ctx.getDBContext().cleanUp();
      __ctx.getPerfLog().end("Page::" + __ctx.getPageURL(subMenu));
      __ctx.getDBContext().useTransaction();
      __ctx.getPerfLog().dump();
      __ctx.getDBContext().commit();
    }
    catch (Throwable Throwable_Finally)
    {
      __ctx.getDBContext().rollback();
      Throwable_Finally.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", Throwable_Finally);
    }
    finally
    {
      __ctx.getDBContext().cleanUp();
    }
    // Pairs with the registerJSP call at the start of the page work, and runs whether the page
    // body finished or failed.
    FuzaoThread.unregisterThread();
  } // finally

// Some call during the request may have set a JSP forward; if so, the buffered page is discarded
// and the request is forwarded to that URL.
if (null != __ctx && null != __ctx.getGUIContext() && __ctx.getGUIContext().isJSPForwardSet()) {
              StringBuffer strQueryString = new StringBuffer("");
              HashMap hmParams = __ctx.getGUIContext().getJSPForwardParams();
              if(null != hmParams && hmParams.size() > 0) {              
                int num = 0;
                Iterator iterator = hmParams.entrySet().iterator();
                while(iterator.hasNext()) {
                  Map.Entry entry = (Map.Entry)iterator.next();
                  String key = (String)entry.getKey();
                  String value = (String)entry.getValue();
                  // The first stored parameter starts the query string with "?" and each later one
                  // adds "&", so keys a and b give "?a=1&b=2"; keys and values are concatenated as
                  // stored.
                  if(num == 0) {
                    strQueryString.append("?"+key+"="+value+"");
                  } else {
                    strQueryString.append("&"+key+"="+value+"");
                  }
                  num++;                
                }
              }

   out.clear(); pageContext.forward(__ctx.getGUIContext().getJSPForwardURL()+strQueryString.toString()); 
} else { out.write("\n");
    out.write("\n");
    out.write("\n");
}

    }
    catch (Exception ex)
    {
      // Output already buffered is dropped so the container's error handling starts from an empty
      // page.
      if (out != null && out.getBufferSize() != 0)
      {
        out.clearBuffer();
      }
      if (pageContext != null)
      {
        pageContext.handlePageException(ex);
      }
    }
    catch (Error error)
    {
      // Errors are rethrown unchanged, while other non-Exception throwables are wrapped in a
      // ServletException.
      throw error;
    }
    catch (Throwable throwable)
    {
      throw new ServletException(throwable);
    }
    finally
    {
      // Flushing and releasing the page context run for every outcome, including the login forward
      // and its early return.
      if (out instanceof JspWriterImpl)
      {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
