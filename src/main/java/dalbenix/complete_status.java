/*
 * Renders an HTML page showing the running and completed runs of a scheduler job and/or schedule
 * chosen by the request parameters job_id and sch_id. _jspService takes the session's
 * AustinContext, or creates one, and forwards users who are not logged in to the login page. It
 * then checks page access, logs user activity, writes a head with session-timeout scripts and a
 * breadcrumb path, and writes a body with the status table and the job form. Its finally block
 * cleans up the database context, dumps the performance log and unregisters the thread. After that
 * it follows any forward URL left on the GUI context.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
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

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;
import trigo_scheduler.common.Schedule;
import trigo_scheduler.common.ScheduleStatus;
import trigo_scheduler.view.ViewStatus;

public  class complete_status extends org.apache.jasper.runtime.HttpJspBase  {

/**
 * Page identifier that keys every context lookup below: URL, title, page id, menu, access right,
 * activity log entry and performance timing. It is static, so all instances share it.
 */
static int subMenu;
static {
subMenu = ResourceList.PAGE_OBJ_COMPLETE_STATUS;
}


  private boolean _jspx_inited = false;

  /**
   * The flag is only set here; synchronization makes concurrent first requests see a consistent
   * value.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles every request. Output is buffered until the end, so a later forward can still discard
   * what was written.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;

    try
    {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Session support is on, with an 8192-character buffer and autoflush. The forwards below
      // call out.clear(), which works only while the written output still fits in this buffer and
      // nothing has been committed.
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

	// Disable caching for pages
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the application charset; this is
      // allowed because nothing has been committed yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

	austin.context.AustinContext context = null;
	// Locking the session keeps two concurrent requests of the same session from each creating and
	// storing their own context. The second request finds the one stored by the first.
	synchronized (session) {
		context = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (context == null){
			try {
				// Any instantiation failure is rethrown as a ServletException, so the page never
				// runs without a context.
				context = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
			}
			pageContext.setAttribute("ctx", context, PageContext.SESSION_SCOPE);
		}
	}

      out.write("\n");

// For an unauthenticated session, the validated URI of this request is stored as the GUI forward
// URL before going to the login page. This path returns before the inner try, so thread
// registration, performance logging and database cleanup are skipped; the outer finally still
// releases the page context.
if (!((ISecurityAuthenticationHandler)context.getSecurityContext()).isValid()) {
	HttpServletRequest testReq = new FuzaoRequest(request);
	String redirect = context.getGUIContext().validateGotoURL(testReq.getRequestURI());
	context.getGUIContext().setJSPForwardURL(redirect);

      out.write("\n");

	// Drops the blank lines already buffered, since a forward needs an uncommitted response.
	out.clear();
	pageContext.forward(Tools.getURL(context, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	return;
}

  try {	
	// Paired with unregisterThread in the finally block below, which runs even when rendering
	// fails.
	FuzaoThread.registerJSP(context.getPageURL(subMenu));
	FuzaoRequest req = new FuzaoRequest(request);

	// The whole-page timing segment opened here is closed in the finally block. The header and
	// body segments nest inside it.
	context.getPerfLog().reset();
	context.getPerfLog().begin("Page::" + context.getPageURL(subMenu));

	// True only when the user lacks the "<pageId>__view" action and the page is not one of the
	// listed exempt pages.
	boolean noAccess =
		subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		&& !((ISecurityAccessHandler)context.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(context.getPageId(subMenu) + "__" + "view"))
		&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
		&& subMenu != ResourceList.PAGE_OBJ_RENDERER
		&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
	// True when the page is flagged Austin-only and the current user is not an Austin user.
	boolean austinOnly = context.getPageAustinOnlyFlag(subMenu) && !context.isAustin();

	// help pages stay accessible
	if ((noAccess || austinOnly) && context.getPageId(subMenu).indexOf("HELP_") != 0){
		// An invalid context makes the body show a privilege warning instead of the status
		// content, and that branch sets it back to valid.
		context.setValid(false);
	}

	context.getGUIContext().setCurrentSubMenu(subMenu);
	// Kept for the activity log: Austin users are logged against the company they are working in.
	final int cur_company_id = context.getCompanyId();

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
      // The browser start time read by the footer script to compute client-side render time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

AustinTimer timer = new AustinTimer();

    // Splits a locale parameter on underscores into up to three parts, e.g. "en_US" gives language
    // "en", country "US" and variant "". Any tokens after the third are ignored. The locale is
    // stored in the context, so later pages in the session use it too.
    if (null != req.getParameter("locale")) {
        String localeStr = req.getParameter("locale");
        String language = "", country = "", variant = "";
        StringTokenizer localeTokenizer = new StringTokenizer(localeStr, "_");
        if (localeTokenizer.hasMoreTokens()) {
            language = localeTokenizer.nextToken();
            if (localeTokenizer.hasMoreTokens()) {
                country = localeTokenizer.nextToken();
                if (localeTokenizer.hasMoreTokens()) {
                    variant = localeTokenizer.nextToken();
                }
            }
        }
        
        context.getLocaleContext().setLocale(new Locale(language, country, variant));
    }	

	// Only the lowest bit of the log flag matters. When it is set, one activity row is inserted
	// with the user id, a company id, this page and the current time.
	if ((0x1 & ((IUserData)context.getSecurityContext()).getLogFlag()) == 1){
		// Austin users are logged under the current context company; all other users under their
		// own company.
		final int u_company_id = context.isAustin()? cur_company_id: ((IUserData)context.getSecurityContext()).getCompanyId();
		GenSecLogUseractivityTable.insert(context, 
			new GenSecLogUseractivity(
				((IUserData)context.getSecurityContext()).getUserId(), 
				u_company_id, 
				subMenu,
				new java.util.Date()
		));
	}
	
	
	context.getLocalContext().setPage(subMenu);

	context.getPerfLog().begin("Page::Header::" + context.getPageURL(subMenu));

	// Rebuilding the look here, before the head is written, lets the stylesheet printed below
	// reflect the requested look.
	if (req.getParameter("display_look") != null){
		context.getGUIContext().buildLook(req.getParameter("display_look"));
	}

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(context, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
 out.print(UtilBean.getHeadFont()); 
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
 out.print(context.getGUIContext().getLook().getStyleSheet()); 
      out.write("\n\n");
 out.print(UtilBean.getAppFont(context)); 
      out.write("\n\n");

  // Idle session length in seconds from configuration, with 30*60 = 1800 passed to checkInt as the
  // fallback.
  final int maxInactiveSeconds = StringUtils.checkInt(
        Configuration.getValue("max_inactive_interval"),
        30*60
  );
  // The warning lead time is one sixth of the idle length. With 1800 s this is 300 s, so the
  // timers fire after (1800-300)*1000 = 1,500,000 ms and the message says 300/60 = 5 minutes.
  // Integer division can round down: with 200 s the lead is 33 s and the message says 0 minutes.
  final int secondsBeforeLogout = maxInactiveSeconds/6;

      // Each script timer re-arms itself. If too little time has passed since the last post, it
      // waits only the remaining milliseconds. Otherwise it asks the user, submits an empty form
      // to /blank.jsp to keep the session alive, and schedules the next check. IE4 uses a hidden
      // iframe form; other browsers use a small popup window.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
 out.print(secondsBeforeLogout/60); 
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
 out.print(secondsBeforeLogout/60); 
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((maxInactiveSeconds-secondsBeforeLogout)*1000); 
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
 out.print(UtilBean.getToolbarPos(context)); 
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Builds the breadcrumb HTML. page_path_tmp starts with the current page as its last, unlinked
	// cell. Each parent menu found is put in front as a linked cell plus a separator, so the final
	// order runs from root to current page. For menus A > B > C it ends as A, sep, B, sep, C.
	StringBuffer page_path = new StringBuffer();
	StringBuffer page_path_tmp = new StringBuffer();

	TopMenu2 m = context.getMenu(subMenu);
	// The color scheme comes from the current page's menu before m walks up to its parents, so
	// every separator uses that scheme.
	IColorScheme cs = context.getGUIContext().getColorScheme( m.getColorSchemeName() );

	page_path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	page_path_tmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	page_path_tmp.append("<b><font color='#111111'>");
	page_path_tmp.append(m.getMainPageName(context));
	page_path_tmp.append("</font></b></td>");
	
	// each parent menu is put in front of the path built so far
	while( m.getParentMenu() != null ){
		// The root menu, which has no parent, shows its own name; every other level shows its main
		// page name.
		m = m.getParentMenu();
		
		String menuName = null == m.getParentMenu()
			? m.getName()		
			: m.getMainPageName(context);

				
		// The previous buffer is kept and appended after the new cell, which prepends the new
		// cell.
		StringBuffer prevPath = page_path_tmp;
		page_path_tmp = new StringBuffer();
		page_path_tmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		page_path_tmp.append(context.getPageURL(m.getMainPageId()));
		page_path_tmp.append("'><b><font color='#111111'>");
		page_path_tmp.append(menuName);
		page_path_tmp.append("</font></b></a></td>");
		
		page_path_tmp.append("<td valign='middle'>" + cs.getSeparatorImgTag(context) + "</td>");
		page_path_tmp.append(prevPath);
	}
	page_path.append(page_path_tmp);

	page_path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
	// For pages flagged as addable, the script asks the left frame's last-visited module, when all
	// the frames exist, to add a link to this page under its numeric id. The link HTML is escaped
	// to fit inside a JS string.
	if(context.getPageAddFlag(subMenu)) {
		
		String mpageTitle = context.getPageTitle(subMenu);
		String mpageURL = context.getPageURL(subMenu);
		int mpageId = subMenu;
		
		String linkToAdd = "<a class=popupMenu target=rightframe href=\"" + mpageURL + "\">";
		linkToAdd += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";
		linkToAdd += mpageTitle;
		linkToAdd += "</td></a>";
		
		
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
 out.print(context.getPageId(subMenu)); 
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( mpageId );
      out.write("', '");
      out.print( StringUtils.escapeForJS(linkToAdd) );
      out.write("');\n           }\n        }\n    }\n");

	}
      // Shows the breadcrumb in the parent document's path_of_active_page element, if the parent
      // has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(page_path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

	
	// Closes the header timing segment; the body segment it opens is closed after the if/else, so
	// both the warning and the content are timed.
	context.getPerfLog().end("Page::Header::" + context.getPageURL(subMenu));
	context.getPerfLog().begin("Page::Body::" + context.getPageURL(subMenu));

	// Without privilege for this page, show a warning instead of its content.
	if (!context.isValid()){
		out.println(context.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(context.getGUIContext().getLook().endParagraph());
		// Resets the flag so the next request in this session starts valid and is checked again.
		context.setValid(true);
	}else{
	
      out.write("\n");
      out.write("\n\n\n");

// The new back link points at this page and carries job_id and sch_id as hidden fields, so
// following it back shows the same job and schedule.
BackLink link = new BackLink(req);

int jobId = Checks.checkJobId( req.getParameter("job_id"));
int scheduleId = Checks.checkScheduleId( req.getParameter("sch_id"));

BackLink newLink = link.addNewLink(
	Tools.getURL( context, subMenu ),
	"Job Run Results",
	"<input type=hidden name=job_id value=" + jobId + ">" +
	"<input type=hidden name=sch_id value=" + scheduleId + ">"
);

// Holds the back button; it is written through the scroller and toString() near the end of the
// body.
ButtonList buttons = new ButtonList();
buttons.addButton( context, link );

// Collects completed statuses: first those of the schedule named by sch_id, then those of every
// schedule of the job named by job_id, in the order getSchedules returns them. Either source is
// used only if its id passes the validity check.
ArrayList schStatus = new ArrayList();

if ( Checks.isScheduleIdValid( scheduleId ) )
{
	// A failed lookup is ignored: statuses gathered so far are kept, and the page still renders.
	try
	{
		Schedule schedule = Schedule.getById( context, scheduleId );
		ScheduleStatus [] tmpStatus = ScheduleStatus.EMPTY_ARRAY;
		tmpStatus = schedule.getStatus( false );
		if ( tmpStatus != null && tmpStatus.length > 0)
		{
			for(int k=0; k<tmpStatus.length; k++)
				schStatus.add( tmpStatus[k] );
		}
	}
	catch( AustinException e )
	{
	}
}

// Same handling as for the schedule above. An exception in one schedule stops the loop, and
// statuses already added are kept.
if ( Checks.isJobIdValid( jobId ) )
{
	try
	{
		Job job = Job.getById( context, jobId );

		Schedule schedules[] = job.getSchedules();
		for( int i = 0; i< schedules.length; i ++)
		{
			Schedule s = schedules[i];
			ScheduleStatus [] tmpStatus = ScheduleStatus.EMPTY_ARRAY;
			tmpStatus = s.getStatus( false );
			if ( tmpStatus != null && tmpStatus.length > 0)
			{
				for(int k=0; k<tmpStatus.length; k++)
					schStatus.add( tmpStatus[k] );
			}
			tmpStatus = s.getStatus( false );
		}
	}
	catch( AustinException e )
	{
	}
}
try
{
	String colTitle[] = {"Job Information", "Schedule Information", "Running Time", "Status", "Return Value"};
	String colWidth[] = { "width=\"30%\"", "width=\"15%\"", "width=\"25%\"", "width=\"8%\"", "width=\"22%\"" };

	// Five columns from colTitle; the table shows 15 rows per page and "No jobs found" when
	// nothing is added.
	TableBean table = new TableBean( req, context, subMenu, " Schedule Status Information ",
		colTitle.length, colTitle, null );

	table.setMsgIfEmpty("No jobs found");
	table.setPageSize(15);

	
	ViewStatus view = new ViewStatus(context);
		
	// Running information is looked up by jobId even when only sch_id was given. A null result
	// prints a plain "not running" message instead of adding rows.
	RunningInfo running[] = JobStatus.getRunningByJobId( jobId );
		
	if ( running != null)
	{
		view.showRunningStatus( table, running );
	}
	else
	{
		out.println("This Job is currently NOT running");
	}
	out.println("<p>");
	
	
	// The array is never null, so only the length check matters. The table is displayed even when
	// empty, which brings up its empty-table message.
	ScheduleStatus[] completed = new ScheduleStatus[ schStatus.size() ];
	for(int k=0; k<schStatus.size(); k++)
	{
		completed[k] = (ScheduleStatus) schStatus.get(k);
	}
	if( completed != null && completed.length > 0)
	{
		view.showCompletedStatus(table, completed, true);
	}
	out.println(table.displayTable());
}
catch (Exception exception)
{
	// Any failure while filling the table is reported with a generic line, and the stack trace
	// goes to standard error. The job form and buttons are still written.
	out.println("Error retrieving information about the job.");
	exception.printStackTrace();
}
// show form

	out.println( JobStatus.getJobForm( context, newLink ));

      // The job form above is built with the new back link, so its submissions can return here.
      out.write("\n<p>\n\n");

	// Writes the scroller, then the button markup, then the hidden form TableBean needs for
	// paging.
	out.println( context.getGUIContext().getLook().getScroller( subMenu, buttons));
      out.write("  \n\n");
 out.print(buttons.toString()); 
      out.write("\n");
      out.print( TableBean.displayForm( context, req, subMenu ));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
	}
	// Runs for both the warning branch and the content branch.
	context.getPerfLog().end("Page::Body::" + context.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	// Stops the server timer started before the head. The elapsed ms is appended to the client
	// script's sPerformance and recorded per page. Failures here are only printed, so the footer
	// is still written.
	try {
		timer.stop();
		out.println("sPerformance += "+ "\"[Server (ms): " 
		        + timer.getDiff() + "]\";");
		AustinPerformance.update( subMenu, timer.getDiff());
	}catch(Throwable t) {
	    t.printStackTrace();
	}
	
      out.write("\n// alert(sPerformance);\n</script>\n\n");
 // Closing row of the look, written before the document ends.
 out.println(context.getGUIContext().getLook().displayBottomRow(subMenu)); 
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

  } catch (Throwable e1) {
	// On any failure, the default reply is a script that sends the top window to the static error
	// page.
	String script = "<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" + Tools.getURL(context, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
    try {

	    // AustinExceptions are not logged here; every other Throwable is logged under
	    // "jsp.footer".
	    if (!(e1 instanceof austin.error.AustinException)){	
		   	Logger logger = Logger.getLogger("jsp.footer");
		   	logger.error("Not an AustinException", e1);
    	}

    // print error back to screen if necessary
    	if (
		"true".equals(
		    Configuration.getValue("exception_visible", "")
		) && context.isAustin()) {
    	    	// java.io storage for writing the stack trace
    	    	CharArrayWriter cw = new CharArrayWriter(1000);
    	    	// The stack trace is shown only when exception_visible is "true" and the user is
    	    	// an Austin user. In that case the error window script replaces the redirect.
    	    	PrintWriter pw =  new PrintWriter(cw);
    	
    	    	// write the stack trace
    	    	e1.printStackTrace(pw);
    	
    	    	// script for showing the error window to user
    	    	script = UtilBean.showError(context, cw.toString());
    	    	
    	    	// cleanup
    	    	pw.close();
    	}
    }catch(Throwable t) {
    }finally{
    	// Whatever script was chosen is always printed, even if logging or the stack trace step
    	// failed.
    	out.println(script);
    }
  } finally { 
	// Cleanup order: the page's database work is cleaned up, the page timing segment is closed,
	// and the performance log is dumped after useTransaction and before commit.
	try {
		// do crucial cleanup
		context.getDBContext().cleanUp();

		context.getPerfLog().end("Page::" + context.getPageURL(subMenu));
		context.getDBContext().useTransaction();
		context.getPerfLog().dump();

		context.getDBContext().commit();
	} catch (Throwable t) {
		// Any Throwable from the steps above rolls back the transaction and is logged under
		// "jsp.footer"; cleanUp then runs again in every case.
		context.getDBContext().rollback();
    	t.printStackTrace();
		Logger logger = Logger.getLogger("jsp.footer");
		logger.error("Performance: rollback", t);
	} finally {
		context.getDBContext().cleanUp();
	}
	
	// Matches registerJSP above and runs whether or not rendering succeeded.
	FuzaoThread.unregisterThread();
  }

	// A forward URL stored on the GUI context during this request is followed after cleanup. Its
	// parameters are turned into a query string: the first pair is prefixed with "?" and each
	// later pair with "&", so {a=1, b=2} gives "?a=1&b=2". Pairs come in HashMap iteration order,
	// and keys and values are appended unencoded.
	if (null != context && null != context.getGUIContext() && context.getGUIContext().isJSPForwardSet()){
		StringBuffer postParams = new StringBuffer("");

		
		HashMap params = context.getGUIContext().getJSPForwardParams();
		if (params !=null && params.size() > 0){
			Set returnParamKeys=params.entrySet();
			int count = 0;
			for (Iterator it = returnParamKeys.iterator(); it.hasNext();){
				Map.Entry entry2 = (Map.Entry) it.next();
				String key = (String) entry2.getKey();
				String value = (String) entry2.getValue();

				if (count == 0)
					postParams.append("?" + key + "=" +value +"");
				else
					postParams.append("&" + key + "=" +value + "");

				count++;
			}
		}

		// As with the login forward, the buffered page is discarded; this works only while nothing
		// has been flushed.
		out.clear();
		pageContext.forward(context.getGUIContext().getJSPForwardURL()+ (new String(postParams)));
		return;
	}

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception ex) {
      // Exceptions clear any buffered output and go to the page's error handling. Errors are
      // rethrown unchanged, and other Throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes what remains in the buffer and releases the page context on every path, including
      // the early login return.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
