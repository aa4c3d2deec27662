/*
 * Serves the schedule page for one job: the job's owner and description, a table of its schedules,
 * and buttons to enable, disable, edit, view or delete the selected schedule. Each request first
 * makes sure the session holds a valid login, then checks page access, applies any locale or look
 * parameters, and writes the page head, including a session-timeout warning script and a
 * breadcrumb path. It then carries out the schedule action named by the `doit` parameter before
 * reading and rendering the job's schedules, so the table reflects the change. Small hidden forms
 * and JavaScript post the selected schedule id back to this page or on to the update and status
 * pages. A shared footer logs performance, cleans up the database context and may forward to a URL
 * queued on the GUI context.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSchSccCompletedschedules;
import austin.gendb.GenSchSchSchedule;
import austin.gendb.GenSchScjJob;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.SchRunProgressForScheduleWA;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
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
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;
import trigo_scheduler.common.ScheduleStatus;

/**
 * The page runs as a servlet through HttpJspBase, which dispatches every request to `_jspService`.
 */
public class schedule extends HttpJspBase
{
    /**
     * Page identifier for this screen. Access checks, the page URL and title, the menu path,
     * activity logging, table construction and timing statistics are all keyed on it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule.jsp#1 $";
    static final String cvsTagName = "$Name$";



      /**
       * Set once by `_jspx_init`. Nothing else reads it, so the first call is the only one with an
       * effect.
       */
      private boolean _jspx_inited = false;

      /**
       * Synchronized so that concurrent first requests set the flag only once. It does no other
       * initialisation.
       */
      public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
          _jspx_inited = true;
        }
      }

      /**
       * Builds the whole response inside one try block. Exceptions go to the page context's error
       * handling, `Error`s are rethrown, and any other `Throwable` is wrapped in a
       * `ServletException`. The finally block always flushes the writer and releases the page
       * context.
       */
      public void _jspService(HttpServletRequest request,
              HttpServletResponse response)
        throws IOException, ServletException
      {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;


        try {
          _jspx_init();
          _jspxFactory = JspFactory.getDefaultFactory();
          response.setContentType("text/html;charset=ISO-8859-1");
          // Requests a session-enabled page context with an 8192-byte autoflushing buffer. Output
          // stays in this buffer until it fills, which is why the later `out.clear()` calls can
          // still drop what was written before a forward.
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');


    // These three headers stop browsers and proxies from caching the page. Schedule state changes
    // with each action, so a cached copy would show stale enabled or disabled flags.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");


    // Replaces the content type set above with the application's configured charset. The meta tag
    // written later in the head uses the same `Const.CHARSET_VALUE`.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
      AustinContext ctx = null;
      // Locking on the session stops two parallel requests from the same browser from each
      // creating and storing their own `AustinContext`. Otherwise one would overwrite the other's
      // session-scoped state.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // The context is created by class name through `java.beans.Beans`. A failure is
            // rethrown as a `ServletException` that keeps the cause.
            ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

// When no login is present, the requested URI is validated and stored as the forward target so the
// login page can return here. Output is discarded and the request is forwarded to login. The
// `return` skips the page entirely, though the outer finally still releases the page context.
if (!ctx.getSecurityContext().isValid()) {
    FuzaoRequest paramRouterRequest = new FuzaoRequest(request);
    String gotoURL = paramRouterRequest.getRequestURI();
    gotoURL = ctx.getGUIContext().validateGotoURL(gotoURL);
    ctx.getGUIContext().setJSPForwardURL(gotoURL);
    
      out.write('\n');
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
}



// Everything from here to the footer sits in one try block. Any throwable becomes an error-page
// redirect script, and the finally block always releases database resources and unregisters the
// thread.
try {
    // Registration is paired with `FuzaoThread.unregisterThread()` in the finally block below, so
    // it is undone on every path through the page.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest paramRouter = new FuzaoRequest(request);

    // Clearing the session-wide performance log first means the dump in the finally block contains
    // only this request's "Page::", "Page::Header::" and "Page::Body::" timings.
    ctx.getPerfLog().reset();

    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    // Access is denied only when the user lacks the page's "__view" action and the page is none of
    // the listed special pages. For this page `subMenu` is fixed, so the result depends on the
    // `hasAccess` check alone.
    boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
			(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
			(!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
			(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
			(subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
            (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
		    (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

    // A page flagged as restricted to Austin users is blocked for any other user.
    boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
    // Page ids that start with "HELP_" are exempt: `indexOf` returns 0 only for that prefix.
    // Marking the context invalid does not stop the request here; it makes the body print a
    // privilege warning instead of the schedule content.
    if ((noAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
        ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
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
 
//timing 
AustinTimer aUsTiMeR = new AustinTimer();

//deal with locale
String lStr = null;
// An optional `locale` parameter changes the session locale for this and later requests. Without
// it, the stored locale is left as it is.
if(null != paramRouter.getParameter("locale")) {
    lStr = paramRouter.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    // The value is split on underscores into at most language, country and variant. For example,
    // "en_US" gives `Locale("en", "US", "")`, and an empty value gives all three parts empty.
    StringTokenizer tk = new StringTokenizer(lStr, "_");
    if ( tk.hasMoreTokens() ) {
        language = tk.nextToken();
        if ( tk.hasMoreTokens() ) {
            country = tk.nextToken();
            if (tk.hasMoreTokens()) {
                variant = tk.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}

// Activity is logged only when bit 0 of the log flag is set. A flag of 3 logs (3 & 1 = 1), while a
// flag of 2 does not.
if ( 1 == (1 & ctx.getSecurityContext().getLogFlag()) ) { 
    // Austin users are logged against the company in the current context, other users against the
    // company of their security context.
    int companyIdToLog = ctx.isAustin()? companyId : ctx.getSecurityContext().getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( ctx.getSecurityContext().getUserId(), companyIdToLog, subMenu, new java.util.Date()));
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());


// A `display_look` parameter rebuilds the session's look before any stylesheet or paragraph markup
// is written, so it applies to this page as well.
if ( null != paramRouter.getParameter( "display_look" ) )
{
            ctx.getGUIContext().buildLook( paramRouter.getParameter( "display_look" ) );
}


      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle( ctx, subMenu ) );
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
 // A missing or non-numeric setting falls back to 1800 seconds. With that default, `warn_window`
 // is 300, so the script's timers fire after (1800 - 300) * 1000 = 1,500,000 ms, and the prompt
 // says 300 / 60 = 5 minutes.
 int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); 
      // Offer a session reset one sixth of max_inactive_interval
      // before the session times out.
      int warn_window = max_inactive_interval/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // The same threshold in milliseconds is printed into every check and timer below, so all of
      // them measure from the last post time recorded by `setLastPostTime()`.
      out.print((max_inactive_interval-warn_window) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      // Integer division truncates: a `warn_window` of 250 seconds prints "4 minutes".
      out.print(warn_window/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval-warn_window) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval-warn_window) * 1000);
      // When the threshold has not yet been reached, the next check is scheduled for the remaining
      // time (threshold minus elapsed) rather than a full interval.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval-warn_window) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warn_window/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval-warn_window) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval-warn_window) * 1000);
      // IE4 browsers submit the reset form into a hidden iframe. Other browsers open a small popup
      // that asks the question and submits its own form to the same blank page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval-warn_window) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval-warn_window) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Holds the finished breadcrumb table that is injected into the parent frame's
// `path_of_active_page` element.
final StringBuffer pathLabels = new StringBuffer();
// Starts as the current page's bold, unlinked name cell and grows leftwards as parent menus are
// added.
StringBuffer pathLinks = new StringBuffer();

final TopMenu2 bottomPathNav = ctx.getMenu( subMenu );
// The separator images between breadcrumb cells come from the colour scheme named by this page's
// own menu.
final IColorScheme mainColorScheme = ctx.getGUIContext().getColorScheme( bottomPathNav.getColorSchemeName() ); 

pathLabels.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
pathLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
pathLinks.append("<b><font color='#111111'>");
pathLinks.append( bottomPathNav.getMainPageName(ctx) );
pathLinks.append("</font></b></td>");

// walk up the menu hierarchy, prepending a link for each parent
TopMenu2 topPathMenu = bottomPathNav;
// Walks up to the root menu. Each parent's link cell and a separator are placed before everything
// built so far, so the result reads from root to current page. For current page C under B under A,
// the first pass gives "B > C" and the second "A > B > C".
while ( null != topPathMenu.getParentMenu() )
{
    topPathMenu = topPathMenu.getParentMenu();
    // The topmost menu, which has no parent, is labelled by its menu name. Intermediate menus use
    // their main page name.
    String pageName = null==topPathMenu.getParentMenu() ? 
         topPathMenu.getName() : topPathMenu.getMainPageName(ctx);

    // The old buffer is kept aside so it can be appended after the new prefix cells, which is how
    // the prepending works.
    StringBuffer pathLinksReverse = pathLinks;
    pathLinks = new StringBuffer();

    pathLinks.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"); 
    pathLinks.append( ctx.getPageURL(topPathMenu.getMainPageId()) ); 
    pathLinks.append("'><b><font color='#111111'>");
    pathLinks.append(pageName);
    pathLinks.append("</font></b></a></td>");
    pathLinks.append("<td valign='middle'>")
        .append(mainColorScheme.getSeparatorImgTag(ctx))
        .append("</td>");

    pathLinks.append( pathLinksReverse );
}

pathLabels.append( pathLinks );
pathLabels.append( "</tr></table>" );

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

   // Pages with the add flag register a bookmark anchor with the left frame's last-visited module.
   // Each frame level is null-checked in the script, so a missing frame skips the registration
   // silently.
   if ( ctx.getPageAddFlag(subMenu) )
   {
         final String bookAnchor = new StringBuffer()
             .append("<a class=popupMenu target=rightframe href=\"")
             .append(ctx.getPageURL(subMenu))
             .append("\">")
             .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
             .append(ctx.getPageTitle(subMenu))
             .append("</td></a>")
             .toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The anchor HTML is escaped for a single-quoted JavaScript string literal before being
      // inlined.
      out.print(StringUtils.escapeForJS(bookAnchor));
      out.write("');\n           }\n        }\n    }\n");
 }
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb table is printed inside a double-quoted JavaScript string. Its attributes
      // use single quotes throughout, and the parent element is updated only when it exists.
      out.print( pathLabels.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
 
ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

// Set false by the access check above, in which case only the privilege warning is shown and no
// schedule action or listing runs.
if (!ctx.isValid()) {
  // display privilege message

     
      out.println( ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1) );

    out.println("You do not have privilege to access this page.<br>");

      out.println( ctx.getGUIContext().getLook().endParagraph() );



    // The context lives in the session, so the flag is reset here. Otherwise the next page request
    // in this session would also show the warning.
    ctx.setValid(true);

} else {

      out.write("\n");
      out.write("\n<script src=\"/js/tree.js\"></script>\n");


    final int companyID = ctx.getCompanyId();
    final int userID = ctx.getSecurityContext().getUserId();

    // A missing `doit` becomes "-1", which matches no action branch, so the page only lists
    // schedules.
    final String doit = StringUtils.checkString(paramRouter.getParameter("doit"),"-1");
    // Both ids are passed through `Checks` helpers before use. The job id decides which job's
    // schedules are listed, and the schedule id decides both the action target and which radio
    // button starts checked.
    final int job_id = Checks.checkJobId(paramRouter.getParameter("job_id"));
    final int schedule_id = Checks.checkScheduleId(paramRouter.getParameter("sch_id"));


    // Each action runs in its own transaction. An `AustinException` rolls it back and prints an
    // error line, and the listing below still renders.
    if ("delete".equals(doit)) {
        try {
            ctx.getDBContext().useTransaction();
            Schedule schedule = Schedule.getById(ctx, schedule_id);

            schedule.delete();

            out.println(UtilBean.showResult(ctx, "Schedule has been deleted successfully"));
            // The success message is written before the commit. If the commit throws something
            // other than `AustinException`, it escapes to the page-level handler instead of this
            // catch.
            ctx.getDBContext().commit();
        }
        catch (AustinException e) {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showResult(ctx, "There was an error deleting the schedule"));
        }

    }

    else if ("enable".equals(doit) ) {
        try {
            ctx.getDBContext().useTransaction();
            Schedule schedule = Schedule.getById(ctx, schedule_id);

            // check the schedule type, reject actions if type is immediate.
            if(ScheduleTypeEnum.IMMEDIATE_ENUM != schedule.getSchTypeEnum() ){
	            // Enabling goes through `enableDisableSchedule` with 'E', the same call the
	            // disable branch makes with 'D'.
	            Schedule.enableDisableSchedule(ctx, schedule_id,'E');
    	        out.println(UtilBean.showResult(ctx, "Schedule has been enabled  successfully"));
            }else{
            	// Schedules of the immediate type keep their status. The transaction is still
            	// committed, though it holds no change from this branch.
            	out.println(UtilBean.showResult(ctx, "Schedule status cannot be modified. "));
            }
            ctx.getDBContext().commit();
        }
        catch (AustinException e) {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showResult(ctx, "There was an error enabling the schedule"));
        }
    }

    else if ("disable".equals(doit) ) {
        try {
            ctx.getDBContext().useTransaction();
            // Unlike enable, disabling loads no schedule and checks no type. It commits before
            // printing the success message.
            Schedule.enableDisableSchedule(ctx, schedule_id, 'D');
            ctx.getDBContext().commit();
            out.println(UtilBean.showResult(ctx, "Schedule has been disabled  successfully"));
        }
        catch (AustinException e) {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showResult(ctx, "There was an error disabling the schedule"));
        }
    }

    // The back link is built from the incoming request. The forward variant adds this page with
    // the current `job_id` as a hidden field, so the edit, status and progress pages can return to
    // this job.
    final BackLink categoryBack = new BackLink(paramRouter);
    final BackLink categoryForwardBack = categoryBack.addNewLink(Tools.getURL(ctx, subMenu),
                                                                        " Schedule Information",
                                                                        "<input type=hidden name=job_id value=\"" + job_id + "\">");

     final ButtonList buttons = new ButtonList();

    // The header labels define seven columns. The same array is then reused as each row's cell
    // buffer inside the loop below.
    String[] scheduleCols = {"Select",
                            "Created by",
                            "Type",
                            "Description",
                            "Info",
                            "Next/Last Running Time",
                            "Compare Progress For Runs"};

    TableBean schedulesTable = new TableBean(paramRouter, ctx, subMenu, "Schedule Information",
                                                scheduleCols.length, scheduleCols,
                                                null,
                                                "");

    String[] jobTableCols = {"Created By", "Description"};
    // A single-row table with the job's owner and description, shown above the schedule table.
    TableBean jobTable = new TableBean(paramRouter, ctx, subMenu, "Jobs Information",
                                                jobTableCols.length, jobTableCols,
                                                null,
                                                null);

    try {
        // Job loading, row building and button output share one try block. Any exception prints a
        // generic error line in place of the rest of this section.
        Job job = Job.getById(ctx, job_id);

        // The header array is overwritten with row values, which `addRow` then receives.
        jobTableCols[0] = UtilBean.displayUser(ctx, ((GenSchScjJob)job).getUserId());
        jobTableCols[1] = StringUtils.escapeForHTML(((GenSchScjJob)job).getDescription());
        jobTable.addRow(jobTableCols);
        // Only a job whose recurring flag is 'R' gets the "Enable Selected Schedule" button below.
        boolean job_is_recurr = ((GenSchScjJob)job).getRecurring()== 'R' ? true : false;

        out.println(jobTable.displayTable());
        out.println("<p>");

        Schedule[] schedules = job.getSchedules();

        // Each schedule fills the seven cells in a fixed order. `count` tracks the current cell:
        // after the first five writes it is 5, the time cell is written at index 5, and `++count`
        // puts the progress button at index 6.
        for (int i=0; i < schedules.length; i++) {
            int count = 0;

            boolean sch_selected = false;
            if (((GenSchSchSchedule)schedules[i]).getScheduleId() == schedule_id) {
                sch_selected = true;
            }

            // The radio value carries the schedule id. The hidden `sch_type<id>` field carries the
            // type's db code, which `submit_update_schedule` reads to refuse editing immediate
            // schedules.
            scheduleCols[count++] = "<input type=radio name=sch_id value='" + ((GenSchSchSchedule)schedules[i]).getScheduleId() + "'" + (sch_selected ? " checked" : "") + ">" +
                                        "<input type=hidden name=sch_type" + ((GenSchSchSchedule)schedules[i]).getScheduleId() + " value='" + schedules[i].getSchTypeEnum().db + "'>";

            scheduleCols[count++] = UtilBean.displayUser(ctx, ((GenSchSchSchedule)schedules[i]).getUserId());
            scheduleCols[count++] = schedules[i].getSchTypeEnum().toString(ctx);
            scheduleCols[count++] = StringUtils.escapeForHTML(((GenSchSchSchedule)schedules[i]).getDescription());
            scheduleCols[count++] = schedules[i].explainSchedule();

            // An enabled schedule shows its next running time.
            if(((GenSchSchSchedule)schedules[i]).getEnabled() ==  'E'){
            	scheduleCols[count] = new StringBuffer()
            	.append("Next: ")
            	.append(ctx.getDateContext().formatJava4HtmlDateTime(((GenSchSchSchedule)schedules[i]).getNextRunningTime())).toString();
            }
            else{
            	// A disabled schedule gets "(Disabled)" appended to its Info cell (index `count -
            	// 1` = 4), and its time cell starts with the fixed "Next: Non-Recurring" text.
            	scheduleCols[count-1] = new StringBuffer().append(scheduleCols[count-1]).append("&nbsp;&nbsp; <b>(Disabled)</b>").toString();
            	scheduleCols[count] = "Next: Non-Recurring" ;
            }

            // When a completed run exists, its start and completion times are appended to whatever
            // the time cell already holds.
            GenSchSccCompletedschedules lastRunningSchedule = ScheduleStatus.getLastRunByScheduleId(ctx,((GenSchSchSchedule)schedules[i]).getScheduleId());
            if(lastRunningSchedule != null){
            	scheduleCols[count] = new StringBuffer().append(scheduleCols[count]).append("<br> Last Start: ").append(ctx.getDateContext().formatJava4HtmlDateTime(lastRunningSchedule.getStartTime())).toString();
            	scheduleCols[count] = new StringBuffer().append(scheduleCols[count]).append("<br> Last End: ").append(ctx.getDateContext().formatJava4HtmlDateTime(lastRunningSchedule.getCompletionTime())).toString();
            }


            // Builds the "Compare Progress For Runs" action for this job and schedule. Its form
            // and script are written once after the table by `getFormAndJS`.
            final SchRunProgressForScheduleWA show = new SchRunProgressForScheduleWA(ctx, (((GenSchScjJob)job).getJobId()), ((GenSchSchSchedule)schedules[i]).getScheduleId(), Checks.checkScheduleIndex(null));

            scheduleCols[++count] = show.getSubmit(true);

            schedulesTable.addRow(scheduleCols);

        }

        // The action buttons appear only when at least one schedule exists, because every button's
        // script reads the selected radio in `sch_sel_form`.
        if (schedules.length > 0) {
            out.println("<form method=post name=sch_sel_form action='" + Tools.getURL(ctx, subMenu) + "'>");
            out.println(schedulesTable.displayTable());
            out.println("</form>");

            final ButtonList parameterButtons = new ButtonList();
            parameterButtons.addButton(ctx, categoryBack);

            // Enable is offered only for recurring jobs. Disable, edit, view and delete are always
            // offered.
            if (job_is_recurr)
            {
                parameterButtons.addButton(UtilBean.getSubmitButtonJS(ctx
                                                                     ,ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_ENABLED)
                                                                     ,"Enable Selected Schedule"
                                                                     ,"onClick='submit_change_sch_form(\"enable\"); return false'"
                                                                     ,true));
            }
            parameterButtons.addButton(UtilBean.getSubmitButtonJS(ctx
                                                                 ,ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_DISABLED)
                                                                 ,"Disable Selected Schedule"
                                                                 ,"onClick='submit_change_sch_form(\"disable\"); return false'"
                                                                 ,true));
            parameterButtons.addButton(UtilBean.getSubmitButtonJS(ctx
                                                                 ,ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG)
                                                                 ,"Edit Selected Schedule"
                                                                 ,"onClick='submit_update_schedule(); return false'"
                                                                 ,true));
            parameterButtons.addButton(UtilBean.getSubmitButtonJS(ctx
                                                                 ,ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON_LONG)
                                                                 ,"View Details for Selected Schedule"
                                                                 ,"onClick='submit_schedule_status(); return false'"
                                                                 ,true));
            parameterButtons.addButton(UtilBean.getSubmitButtonJS(ctx
                                                                 ,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG)
                                                                 ,"Delete Selected Schedule"
                                                                 ,"onClick='submit_change_sch_form(\"delete\"); return false'"
                                                                 ,true));

            // `buttons` receives no buttons before it is passed to the scroller. The schedule
            // actions are printed from `parameterButtons` on the next line.
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
            out.println(parameterButtons.toString());
        }
        else {
            out.println("No Schedule Information was found for the Jobs");
        }
    }
    catch (Exception e) {
        out.println("There was an error processing your request");
    }


      out.write("\n\n");
      // Emits the progress page's form and script, using the forward back link so that page can
      // return here.
      out.print( SchRunProgressForScheduleWA.getFormAndJS(ctx, categoryForwardBack) );
      out.write("\n\n<form method=post name=update_schedule_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE));
      out.write("\">\n<input type=hidden name=sch_id value=''>\n<input type=hidden name=edit value='save'>\n    ");
      out.print(categoryForwardBack.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=schedule_status_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_COMPLETE_STATUS));
      out.write("\">\n     <input type=hidden name=sch_id value=''>\n    ");
      out.print(categoryForwardBack.getIntoForm());
      // Posts back to this page. The script fills in `sch_id` and `doit`, and `job_id` is fixed
      // from this request, so after an action the same job is listed again.
      out.write("\n</form>\n\n<form  method=post name=change_sch_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n    <input type=hidden name=job_id value='");
      out.print(job_id);
      out.write("'>\n    <input type=hidden name=sch_id value=''>\n    <input type=hidden name=doit value=''>\n    ");
      out.print(categoryBack.getIntoForm());
      // Each submit function reads the selected radio and stops with an error if none is checked.
      // The change form also carries the action name, while the update function additionally
      // refuses schedules whose hidden type value is 'I'.
      out.write("\n</form>\n\n<script language=\"JavaScript\">\n\nfunction submit_change_sch_form (doit) {\n    var f = document.change_sch_form;\n    var sel_radio = get_selected_radio(document.sch_sel_form.sch_id);\n    if (sel_radio == null) {\n        showError('You must select a schedule.');\n        return false;\n    }\n    else {\n        f.sch_id.value = sel_radio.value;\n        f.doit.value = doit;\n        f.submit();\n        return false;\n    }\n\n}\n\nfunction submit_update_schedule(id) {\n    var f = document.update_schedule_form;\n    var sel_radio = get_selected_radio(document.sch_sel_form.sch_id);\n    if (sel_radio == null) {\n        showError('You must select a schedule.');\n        return false;\n    }\n    var sel_type  = document.sch_sel_form.elements['sch_type' + sel_radio.value];\n    if (sel_type.value == 'I') {\n        showError('Cannot edit a schedule setup to run immediately..');\n        return false;\n    }\n    else {\n        f.sch_id.value = sel_radio.value;\n        f.submit();\n        return false;\n    }\n}\nfunction submit_schedule_status(id) {\n    var f = document.schedule_status_form;\n    var sel_radio = get_selected_radio(document.sch_sel_form.sch_id);\n    if (sel_radio == null) {\n        showError('You must select a schedule.');\n        return false;\n    }\n    else {\n        f.sch_id.value = sel_radio.value;\n        f.submit();\n        return false;\n    }\n}\n</script>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 
} 


// Closes the body timing opened before the privilege check. It runs whether the warning or the
// listing was shown.
ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Server time is added to the client-side performance string and recorded per page. Any failure
 // here only prints a stack trace, so the footer is still written.
 try {aUsTiMeR.stop();
out.println("sPerformance += \"[Server (ms): " + aUsTiMeR.getDiff() + "]\";");
AustinPerformance.update(subMenu, aUsTiMeR.getDiff());}catch(Throwable t){t.printStackTrace();} 
      out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );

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
    // By default the error output is a script that sends the top window to the static error page.
    String message = "<script language=\"JavaScript\">\n" +
                     "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                     "</script>\n";
    try {
        // Only exceptions other than `AustinException` are written to the "jsp.footer" log.
        if ( !(t instanceof AustinException) ) {
            Logger.getLogger("jsp.footer").error( "Not an AustinException", t);
        }

        // When the `exception_visible` setting is "true" and the user is an Austin user, the stack
        // trace is rendered on the page in place of the redirect script.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() ) {
            // --- check if debug run ---  //
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter      pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            message = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    } catch (Throwable ignore) {
    } finally {
        // Runs even if logging or formatting failed, so some error output always reaches the
        // browser.
        out.println(message);
    }
} finally {
    try {
        // rolling back any transactions that have been opened for writing
        ctx.getDBContext().cleanUp();
        
        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
        // The performance dump is written in its own short transaction, opened only after the
        // cleanup above. A failure rolls it back and is logged without affecting the page output.
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable t) {
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error( "Performance: rollback", t);
    } finally {
        // close connection and put it back into the connction pool
        ctx.getDBContext().cleanUp();
    }

  
  // unregister this thread
  FuzaoThread.unregisterThread();

}

// Another component may have queued a forward on the GUI context. The queued parameters are
// appended as a query string before forwarding.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {   
  StringBuffer fwdParamBuffer = new StringBuffer("");

  HashMap fwdParamMap  = ctx.getGUIContext().getJSPForwardParams();

  if ((null != fwdParamMap && fwdParamMap.size() > 0)) {
      int count = 0;
      Iterator iter = fwdParamMap.entrySet().iterator();
      while(iter.hasNext()) {
        Map.Entry mEntry = (Map.Entry) iter.next();
        String key = (String) mEntry.getKey();
        String value = (String) mEntry.getValue();
        // The first parameter is prefixed with "?" and the rest with "&". For entries a=1 and b=2
        // this gives "?a=1&b=2", though the order follows the `HashMap`'s iteration order.
        if(count == 0){
            fwdParamBuffer.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString()); 
        }
        else {
            fwdParamBuffer.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
        }
        count++;    
      }   
  } 
  // Buffered page output is discarded so that only the forwarded page's content is sent.
  out.clear();
  pageContext.forward(new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(fwdParamBuffer.toString()).toString());
}  else {




      out.write('\n');
      out.write('\n');
      out.write('\n');
}
        } catch (Exception ex) {
          // The buffer is cleared before delegating to the page context so the error page does not
          // follow half-written output.
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
          // `Error`s are rethrown unchanged. Any other non-`Exception` throwable is wrapped in a
          // `ServletException`.
          throw err;
        } catch (Throwable t) {
          throw new ServletException(t);
        } finally {
          // The flush happens in finally, so buffered output is sent even when handling ended
          // early, for example after the login forward.
          if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
          }
          // The page context is always handed back to the factory when one was obtained.
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
  }
}
