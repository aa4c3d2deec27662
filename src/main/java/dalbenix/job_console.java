/*
 * Serves the job console page as a JSP servlet: each request finds or creates the session-scoped
 * AustinContext, forwards users without a valid security context to the login page, checks view
 * privilege, and may apply a requested locale and log user activity. It then writes the HTML head,
 * including a session time-out reminder script and a breadcrumb path, and lets a JobConsole
 * component render the body between its form start and end calls, followed by extra hidden forms
 * for the schedule pages. The shared context ctx carries the validity flag, performance log,
 * database context and any forward URL from step to step. Errors in the page body become a
 * redirect script or a visible stack trace, a finally block writes and commits the performance
 * log, and afterwards the request is forwarded if the GUI context holds a forward URL.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.selectBeans.BackLink;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.JobStatus;

/*
 * JSP wrapper class
 */

public class job_console extends org.apache.jasper.runtime.HttpJspBase
     {

 /*
 ** Current Sub Menu
 */
    static int subMenu = ResourceList.PAGE_OBJ_JOB_CONSOLE;


/*
** Big jsp service to deal with the delivery of the page and catch any errors
*/


  private boolean _jspx_initialized = false;

  /**
   * Called at the start of every request; it only flips the flag on the first call, and
   * synchronization keeps concurrent first requests from racing on it.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_initialized) {
      _jspx_initialized = true;
    }
  }

  /**
   * Anything that escapes the page logic lands in the outer handlers: an Exception clears the
   * buffer and goes to the page context's error handling, an Error is rethrown as is, and any
   * other Throwable is wrapped in a ServletException; the page context is always released at the
   * end.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {

  JspFactory _jspxFactory = null;
  javax.servlet.jsp.PageContext pageContext = null;
  HttpSession session = null;
  
  JspWriter out = null;
  Object page = this;
  try {


// basic initialization
    _jspx_init();

    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // Asks for a session, an 8192-character buffer and autoflush; later out.clear() calls before
    // forwarding work only on output still held in this buffer.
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
    out.write("\n\n");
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
// this stuff is put here to prevent caching.
 response.setHeader("Pragma", "no-cache");
 response.setHeader("Expires", "-1");
 response.setHeader("Cache-Control", "no-cache");  // way to prevent caching of dynamic pages. this works good with http1.1
    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 charset set at the start of the request with the configured one.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write("\n");





    AustinContext ctx = null;
    AustinContext _jspx_page_ctx = null;
    boolean _jspx_page_ctx_exists = false;
    // Locking the session makes the lookup-or-create atomic per session, so two parallel requests
    // from one browser cannot each create and store their own context.
    synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null) {
        _jspx_page_ctx_exists = true;
        try {
          ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception e) {
          // A failed bean creation ends the request here, before any page output beyond blank
          // lines.
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
    out.write("\n");
 /*
 ** Direct to login if not valid.
 */
  if (!ctx.getSecurityContext().isValid()) 
   {
    // The requested URI is validated and stored as the forward target so the login flow can return
    // to this page; this return comes before the inner try, so no thread registration or
    // performance logging happens for it.
    HttpServletRequest _request = new FuzaoRequest(request);
    String _gotoURL = ctx.getGUIContext().validateGotoURL(_request.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(_gotoURL);
    out.write("\n");
    // Forwarding requires the buffered output to be discarded first.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) +"");
    return;
   }

try
 {
  // Registers the thread under this page's URL; the matching unregisterThread call sits in the
  // inner finally, so it runs even when rendering throws.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

  FuzaoRequest requiredRequest = new FuzaoRequest(request);

/*
** check Security.
*/  
  ctx.getPerfLog().reset();
  // Opens the outer "Page::" section of the performance log; it is closed in the finally block,
  // with header and body sections nested inside it.
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
  boolean bError = false;
  // bError is set only when the page is not one of the listed exempt pages and the security
  // context lacks the page id plus "__view" action.
  if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
      !ctx.getSecurityContext().hasAccess( austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
      subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
      subMenu != ResourceList.PAGE_OBJ_RENDERER && 
      subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
   bError = true;
  
  // bAustinOnly is true when this page is flagged as restricted to Austin contexts and the current
  // context is not one.
  boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
  if (bError || bAustinOnly)
   { // if there is an error, set invalid unless this is a help page.
    // indexOf("HELP_") != 0 means the page id does not start with HELP_, so a page id such as
    // HELP_JOBS keeps the context valid; the validity flag later chooses between the warning and
    // the console body.
    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0  ) 
     {
      ctx.setValid(false);
     }
   }  
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  
  
/*
** Get Company Id
*/  
  
  int _nCompanyId = ctx.getCompanyId();  
  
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
// Stopped after the body is written; its difference is sent to the client script and to
// AustinPerformance.
AustinTimer sTimer = new AustinTimer();

	// The locale parameter is split on underscores into language, country and variant; for example
	// "en_US" gives language "en", country "US" and an empty variant, and missing parts stay
	// empty.
	if (null != requiredRequest.getParameter("locale"))
	{
		String sLocale = requiredRequest.getParameter("locale");
		String sCountry = "";
		String sLanguage = "";
		String sVariant = "";

		StringTokenizer st = new StringTokenizer(sLocale, "_");
		if (st.hasMoreTokens())
		{
			sLanguage = st.nextToken();
			if (st.hasMoreTokens())
			{
				sCountry = st.nextToken();
				if (st.hasMoreTokens())
					sVariant = st.nextToken();			
			}
		}
		ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
	}
	
 
/*
**  Log User activity
*/
	if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
	{
	  // Activity is logged only when the lowest bit of the log flag is set, for example flag 3
	  // logs and flag 2 does not; Austin contexts record the current company id, others the
	  // company of the security context.
	  austin.gendb.GenSecLogUseractivity udb = new austin.gendb.GenSecLogUseractivity(
		   ctx.getSecurityContext().getUserId(),
         ( ctx.isAustin() ? _nCompanyId : ctx.getSecurityContext().getCompanyId()),
		   subMenu,
	      new java.util.Date());


	  austin.gendb.GenSecLogUseractivityTable.insert(ctx,udb);
	}

/*
** All Below this is the HTML for jsps
*/
	ctx.getLocalContext().setPage(subMenu);
	
	

  // Header timing section, closed after the breadcrumb script is written.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// A display_look parameter rebuilds the look before its stylesheet is printed further down.
if (null != requiredRequest.getParameter("display_look")) 
{
   ctx.getGUIContext().buildLook(requiredRequest.getParameter("display_look"));	
}

  out.write("\n\n\n<html>\n<head>\n<title>");
  out.print(Tools.displayTitle(ctx, subMenu));
  out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print(Const.CHARSET_VALUE);
  out.write("\">\n\n");
   out.print(austin.jspTools.UtilBean.getHeadFont()); 
  out.write("\n<script src=\"/js/tools.js\"></script>\n");
  out.write("\n\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
  out.write("\n\n");
   out.print(ctx.getGUIContext().getLook().getStyleSheet()); 
  out.write("\n\n");
   out.print(austin.jspTools.UtilBean.getAppFont(ctx)); 
  out.write("\n\n");
// set-up session warning - if max_inactive_interval is not set, 1800 seconds are used
int nMaxInactiveInterval = StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"),1800);
// With the default of 1800 seconds, nReminder is 300, so the timers below fire at (1800 - 300) *
// 1000 = 1,500,000 ms and the prompt says 300 / 60 = 5 minutes; integer division rounds the
// minutes down.
int nReminder = nMaxInactiveInterval / 6; // remind about session time-out a little ahead
  // The script has two reminder variants: IE4 submits a form into a hidden iframe, other browsers
  // open a small popup holding the form; when fired early, each reschedules itself for the
  // remaining time, threshold minus time since last post.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print(nReminder/60);
  out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print(nReminder/60);
  out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((nMaxInactiveInterval-nReminder)*1000);
  out.write(");\n    }\n</script>\n");
  out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
  out.write("\n");
   out.print(austin.jspTools.UtilBean.getToolbarPos(ctx)); 
  out.write("\n");
  out.write("\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
  out.write("\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n");
  out.write("\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// The breadcrumb is built right to left: sbBuffer starts as the current page name without a link,
// and each parent menu is prepended as a link plus separator.
StringBuffer sbPath = new StringBuffer();
StringBuffer sbBuffer = new StringBuffer();
austin.menu.TopMenu2 parentMenu = ctx.getMenu(subMenu);
// The color scheme of the current page's menu supplies the separator image used between breadcrumb
// entries.
austin.menu.interfaces.IColorScheme colorSchemeObj = ctx.getGUIContext().getColorScheme(parentMenu.getColorSchemeName());
sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
sbBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbBuffer.append("<b><font color='#111111'>");
sbBuffer.append(parentMenu.getMainPageName(ctx));
sbBuffer.append("</font></b></td>");

// prepend a link for each parent menu
while ((parentMenu = parentMenu.getParentMenu()) != null)
{
  // The top-level menu, having no parent, shows its own name; every other ancestor shows its main
  // page name.
  String mainMenuName = (null == parentMenu.getParentMenu() ? parentMenu.getName() : parentMenu.getMainPageName(ctx));
  // The text built so far is kept aside and appended after the new link, which is how each parent
  // ends up in front; for a chain A, B, current C the result is A, separator, B, separator, C.
  StringBuffer sNextLinkTxt = sbBuffer;
  sbBuffer = new StringBuffer();
  sbBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  sbBuffer.append(ctx.getPageURL(parentMenu.getMainPageId()));
  sbBuffer.append("'><b><font color='#111111'>");
  sbBuffer.append(mainMenuName);
  sbBuffer.append("</font></b></a></td>");
  sbBuffer.append("<td valign='middle'>");
  sbBuffer.append(colorSchemeObj.getSeparatorImgTag(ctx));
  sbBuffer.append("</td>");
  sbBuffer.append(sNextLinkTxt);
}
sbPath.append(sbBuffer);
sbPath.append("</tr></table>");
  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // add this page to the last visited links
  if (ctx.getPageAddFlag(subMenu))
  {
    // Link markup for the last-visited list, escaped for a JavaScript string literal when written
    // below.
    String _bk_content = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
    	_bk_content += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
  // The client script walks top.frames[0].frames[0].frames[0] and adds the link only if every
  // frame and the LastVisitedModule instance exist.
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
  out.write("', '");
  out.print(StringUtils.escapeForJS(_bk_content));
  out.write("');\n           }\n        }\n    }\n");
  }
  // The breadcrumb table replaces the contents of the parent frame's path_of_active_page element
  // when that element exists.
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print(sbPath.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

/*
** Show any error conditions
*/
	if (!ctx.isValid())
	{
		// A user failing the privilege check sees only this warning instead of the console.
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		// ctx lives in the session, so the flag is reset here to let the next request start valid.
		ctx.setValid(true);
	}
	else
	{
  out.write("\n");
  out.write("\n\n");
 

/*
**  Print the page
*/
  trigo_console.job.JobConsole trigoJspComp0005fconsole = new trigo_console.job.JobConsole (ctx,requiredRequest,out,subMenu);

  // Form Tag
  trigoJspComp0005fconsole.startTableForm();
  
//	Echo page contents
  trigoJspComp0005fconsole.display();
 
// Back Link
  austin.selectBeans.BackLink bl = (new BackLink(requiredRequest )).addNewLink(Tools.getURL(ctx, subMenu)," Jobs Console",trigoJspComp0005fconsole.getBackLinkParameters());

  // These hidden fields are written after startTableForm and before endTableForm, so they belong
  // to the console form; their values are left empty here.
  out.write("\n\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value=''>\n");
   out.print( bl.getIntoForm()); 
  out.write("\n\n");
  trigoJspComp0005fconsole.endTableForm();
  // Each of the three extra forms posts to a schedule page and repeats the back-link fields so
  // those pages can link back to this console.
  out.write("\n\n<!-- Additonnal form to view schedule status -->\n<form method=post name=view_schedules_form action=\"");
   out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN));
  out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value='view'>\n");
   out.print( bl.getIntoForm()); 
  out.write("\n</form>\n\n<!-- Additonnal form to view schedule status -->\n<form method=post name=update_schedule_form action=\"");
   out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE));
  out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=edit value='new'>\n");
   out.print( bl.getIntoForm()); 
  out.write("\n</form>\n\n<!-- Additonnal form to view schedule status -->\n<form method=post name=search_stat_form action=\"");
   out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS));
  out.write("\">\n");
   out.print( bl.getIntoForm()); 
  out.write("\n</form>\n\n\n\n");

	austin.util.ButtonList btl;
	// The console supplies its button list; the look's scroller for it is printed, then the list
	// itself.
	btl = trigoJspComp0005fconsole.getButtons();
	out.println(ctx.getGUIContext().getLook().getScroller(subMenu,btl));
	out.println(btl);
  out.write("\n\n\n");
   // Job form, run-progress form and the console's own script are written after the forms they may
   // refer to.
   out.print(JobStatus.getJobForm(ctx, bl)); 
  out.write("\n");
   out.print(austin.web.webactions.gen.SchRunProgressForJobWA.getFormAndJS(ctx, bl)); 
  out.write("\n");
   out.print(trigoJspComp0005fconsole.getJS()); 
  out.write("\n\n");
  trigoJspComp0005fconsole.displayReloadForm();
  out.write("\n\n\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");

	}
  // Runs on both the warning and the console branch, so the body section is always closed.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  // The client script computes elapsed client time from initialTime set in the head; the server
  // line is appended to sPerformance below.
  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try
{
// Failures in timing or in updating the performance statistics are only printed, so they cannot
// reach the page error handler.
sTimer.stop();
out.println("sPerformance += \"[Server (ms): " + sTimer.getDiff() + "]\";");

AustinPerformance.update(subMenu, sTimer.getDiff());
}
catch(Throwable t)
{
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
 }
 catch (Throwable cpe)
 {
  // render error on white page with tags at the top of screen also		
  String sContent = "<script language=\"JavaScript\">\n" +
  					"top.document.location.href = \"" +
  					Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
  					"</script>\n" ;

  // Exceptions that are not AustinException are logged; the default content redirects the top
  // window to the static error page, and only when exception_visible is "true" and the context is
  // Austin is the stack trace shown instead.
  try 
  {
   // if the exception is of unknown type - do log it.
   if (!( cpe instanceof austin.error.AustinException))
    Logger.getLogger("jsp.footer").error("Not an AustinException", cpe);

   // if system exceptions are enabled show it in the browser.
   String _val = austin.util.Configuration.getValue("exception_visible", "");
   if ( "true".equals(_val) && ctx.isAustin())
   {
    // The stack trace is captured as text through a PrintWriter over a CharArrayWriter and passed
    // to showError.
    java.io.CharArrayWriter neww = new java.io.CharArrayWriter(1000);
    java.io.PrintWriter _pw = new java.io.PrintWriter(neww);
    cpe.printStackTrace(_pw);
    sContent = austin.jspTools.UtilBean.showError( ctx,  neww.toString());
    _pw.close();
   }
  } 
  catch (Throwable t) {  }
  finally
  {
   // Printed in finally so the user gets some content even if logging or configuration lookup
   // throws.
   out.println( sContent );
  }
 }  /* end of exception  */
 finally
 {
  // write the performance log and commit; roll back if that fails.
  try 
  {
		// Closes the outer performance section, then writes the log inside a transaction and
		// commits; any failure rolls back and is logged, and cleanUp runs in every case.
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
  } 
  catch (final Throwable cpe)
  {
   ctx.getDBContext().rollback();

   cpe.printStackTrace();
   Logger.getLogger("jsp.footer").error("Performance: rollback", cpe);
  }
  finally
  {
   ctx.getDBContext().cleanUp();
  }

  // Pairs with registerJSP and runs whether or not the body threw.
  FuzaoThread.unregisterThread();
 }  /* end of finally */

// Without a forward URL in the GUI context the request ends here with the page already written.
if ( ctx == null || ctx.getGUIContext() == null ||
     !ctx.getGUIContext().isJSPForwardSet() )
{
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n");
  return;
}

StringBuffer buf = new StringBuffer("");
// Forward parameters become a query string, the first with "?" and the rest with "&", for example
// {a=1, b=2} gives "?a=1&b=2" in the map's iteration order.
HashMap hashmap = ctx.getGUIContext().getJSPForwardParams();
String key = null; String val = null; int counter = 0;
if ( null != hashmap && hashmap.size() > 0 ) 
{
 Set entrySet = hashmap.entrySet();
 Iterator it = entrySet.iterator();
 while ( it.hasNext() ) 
 {
  Map.Entry me = (Map.Entry) it.next();
  key = (String ) me.getKey();
  val = (String ) me.getValue();
  if ( counter == 0 )
   buf.append( "?" + key + "=" + val + "" );
  else
   buf.append( "&" + key + "=" + val + "" );
  counter = counter + 1;
 }
}

// Buffered page output is discarded so the forward target writes the whole response.
out.clear();
pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + buf.toString() );


	  } catch (Exception e) {
		// Clears any buffered output before the page context's exception handling.
		if (out != null && out.getBufferSize() != 0) out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException(e);
	  } catch (Error e) {
		throw e;
	  } catch (Throwable t) {
		throw new ServletException(t);
	  } finally {
		// Flushes the writer and releases the page context in every case.
		if (out instanceof JspWriterImpl) ((JspWriterImpl)out).flush();
		if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	  }
	}
}
