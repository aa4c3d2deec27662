/*
 * Renders a page showing the performance log of one scheduler job run. The response is built as a
 * single stream. The session's AustinContext is fetched or created, and unauthenticated users are
 * forwarded to login. The page's privilege is checked, then the header is written: a breadcrumb
 * trail and a session-timeout script. The body shows either the job's current run (no valid
 * schedule run given) or a stored run picked by schedule index, followed by navigation buttons and
 * hidden forms. Finally blocks close the perf-log timers, dump the log in its own transaction, and
 * optionally forward to a URL queued in the GUI context.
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;
import trigo_perf.view.PerfLogViewer;

import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfoPlus;

/**
 * A JSP page servlet whose entire request handling lives in the single service method. All page
 * identity (URL, privilege key, menu entry, perf-log labels) is derived from the static page key
 * below.
 */
public class schedule_run_perf_info extends HttpJspBase {

  /**
   * Page key passed to every ctx lookup for URL, page id, title, menu and flags. It is static and
   * not final, so it is shared by all instances of this page.
   */
  static int subMenu=ResourceList.PAGE_OBJ_SCHEDULE_RUN_PERF_INFO;
  static final String cvsHeader="$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_run_perf_info.jsp#1 $";
  static final String cvsTagName="$Name:  $";

  public schedule_run_perf_info( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Only flips the flag on first use. Synchronization makes concurrent first calls see a single
   * initialisation.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Steps run in a fixed order: authentication, privilege and locale, access logging, header,
   * body, footer, perf-log dump, and optional forward. The inner finally blocks guarantee that the
   * perf timers end and the thread registration is undone once the login check has passed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session (needsSession true) with an 8192-character autoflushing buffer. The
      // session is therefore non-null for the synchronized block that loads the context.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      AustinContext ctx;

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
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n\n");
    out.write('\n');
    out.write("\n\n");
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

    // Disables browser and proxy caching so each visit re-reads the job's live running state.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");
  
    out.write("\n\n");
    out.write("\n\n");
    response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
    out.write('\n');
 // Locking on the session keeps two concurrent requests of the same user from each creating and
 // storing a separate AustinContext.
 synchronized(session) {
    ctx=(AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
        try {
            // Creates the context with this page's class loader. Any failure becomes a
            // ServletException, which the outer catch hands to the page context.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception e) {
            throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", e);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
       }
}
    out.write('\n');
 // Unauthenticated users get the validated current URI remembered as the forward target, then are
 // forwarded to the login page. Buffered output is cleared first. Returning here skips the inner
 // try, so no thread registration or perf timers are left open. The outer finally still flushes
 // and releases the page context.
 if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) { 
    HttpServletRequest req = new FuzaoRequest(request);
    String sURL = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(sURL);
    out.write('\n');
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
 return;} try {
	// Paired with the unregister call in the inner finally, which runs however the page ends after
	// this point.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	//wrap the request
	FuzaoRequest req = new FuzaoRequest(request);
	//perfscan
	ctx.getPerfLog().reset();
	// The log is reset before the outer "Page::" timer starts. Header and body timers nest inside
	// it, and the finally block ends this timer before dumping.
	ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

	// True when the page is neither the no-privilege page nor sign-out, the user lacks the
	// "<pageId>__view" action, and the page is not one of the exempt pages listed.
	boolean error = (((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) &&
                 !( (ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                 !((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
                   (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
                   (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
                   (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)));
	// Pages flagged for Austin users count as denied for anyone else.
	boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	// Page ids beginning with "HELP_" are never marked invalid. For other pages the invalid flag
	// makes the body show a warning instead of content.
	if ((error || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
		ctx.setValid(false);
	}
	//set current menu id so other menu items can be highlighted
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
    // initialTime marks when the browser started parsing the page. The footer script subtracts it
    // to report client-side time.
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


  // Timing...
  AustinTimer __at = new AustinTimer();



  // handle locale formatted param
  if (null != req.getParameter("locale"))
  {
    // Splits the locale parameter on underscores. "en_US_WIN" gives language en, country US,
    // variant WIN, and "fr" gives fr with empty country and variant. StringTokenizer skips empty
    // tokens, so "en__X" yields country X. An empty parameter leaves all three parts empty.
    String loc = req.getParameter("locale");
    String language_token = "";
    String country_token = "";
    String variant_token = "";
    StringTokenizer st = new StringTokenizer(loc, "_");
    if (st.hasMoreTokens())
    {
      language_token = st.nextToken();

      if (st.hasMoreTokens())
      {
        country_token = st.nextToken();

        if (st.hasMoreTokens())
        {
          variant_token = st.nextToken();
        }
      }
    }

    Locale the_locale = new Locale(language_token, country_token,
                                                   variant_token);
    ctx.getLocaleContext().setLocale(the_locale);
  }


	//log the page access
	if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
			// Reached only when bit 0 of the user's log flag is set: a flag of 3 logs, a flag of 2
			// does not.
			int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
			// Austin users are logged against the company currently selected in the context; other
			// users against their own company.
			int logCompanyId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
			GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, 
								subMenu, new Date()));
	}
	
	//record the current page
	ctx.getLocalContext().setPage(subMenu);

	//start timing the header
	ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
	//switch the display look if requested
    if (null != req.getParameter("display_look"))
    {
        // Rebuilding the look here takes effect before its stylesheet is printed just below.
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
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

  // Timeout in seconds, falling back to 1800. The warning comes one sixth before expiry: 1800
  // gives warnInterval 300, a timer of (1800-300)*1000 = 1500000 ms and a "5 minutes" prompt.
  // Integer division truncates, so 1000 gives 166 and "2 minutes".
  int maxInactiveInterval =  StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  int warnInterval = (maxInactiveInterval)/6;

  
    // Two timeout handlers are generated. The IE4 one submits a form into a hidden iframe. The
    // other opens a small popup that asks the user and submits the reset form. Each handler
    // re-arms itself for the remaining time (threshold minus time since the last post) when called
    // early, and for the full threshold after a reset.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( warnInterval/60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( warnInterval/60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-warnInterval)*1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	  // Builds the breadcrumb by walking up the parent menus, wrapping each ancestor's linked cell
	  // and a separator around what was built so far. For menus A > B > C on page C, the buffer
	  // goes "C", then "B | C", then "A | B | C".
	  StringBuffer toPrepend = new StringBuffer();
	  StringBuffer currentTitle = new StringBuffer();
	  TopMenu2 currentMenuInfo = ctx.getMenu(subMenu);
	  // The colour scheme is taken from the current page's menu before the loop reassigns
	  // currentMenuInfo. Every separator therefore uses this page's scheme.
	  IColorScheme cs = ctx.getGUIContext().getColorScheme(currentMenuInfo.getColorSchemeName());

	  toPrepend.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	  currentTitle.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	  currentTitle.append("<b><font color='#111111'>");
	  currentTitle.append(currentMenuInfo.getMainPageName(ctx));
	  currentTitle.append("</font></b></td>");

	  while (currentMenuInfo.getParentMenu() != null) {
		  currentMenuInfo = currentMenuInfo.getParentMenu();

		  // A top-level menu (no parent) is shown by its menu name. Intermediate menus are shown
		  // by the name of their main page.
		  String menuTitle = null == currentMenuInfo.getParentMenu() ? currentMenuInfo.getName() : 
			  currentMenuInfo.getMainPageName(ctx);

		  StringBuffer oldCurrentTitle = currentTitle;
		  currentTitle = new StringBuffer();

		  currentTitle.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		  currentTitle.append(ctx.getPageURL(currentMenuInfo.getMainPageId()));
		  currentTitle.append("'><b><font color='#111111'>");
		  currentTitle.append(menuTitle);
		  currentTitle.append("</font></b></a></td>");

		  currentTitle.append("<td valign='middle'>" +
							  cs.getSeparatorImgTag(ctx) +
							  "</td>");

		  currentTitle.append(oldCurrentTitle);
	  }

	  toPrepend.append(currentTitle);
	  toPrepend.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged to be remembered, builds a link cell and passes it to the left frame's
// recently-visited list, if that frame and its LastVisitedModule instance exist. The HTML is
// escaped because it is placed inside a single-quoted JavaScript string.
if (ctx.getPageAddFlag(subMenu))
{
    // add this page to the recently visited links
    StringBuffer sb = new StringBuffer();
    sb.append("<a class=popupMenu target=rightframe href=\"")
                .append(ctx.getPageURL(subMenu)).append("\">");
    sb.append(
        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
        "onMouseOut=this.style.backgroundColor=\"\">");
    sb.append(ctx.getPageTitle(subMenu)).append("</td></a>");

    
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu  );
    out.write("', '");
    out.print( StringUtils.escapeForJS(sb.toString()) );
    out.write("');\n           }\n        }\n    }\n");

}

    // Writes the breadcrumb into the parent window's path_of_active_page element when that element
    // exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(toPrepend.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
	//end the timer on the header so we can time the body content
	ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
	//start timer on body
	ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

	// The invalid flag is reset after the warning so the next request rechecks access. In this
	// branch none of the body forms are written.
	if (!ctx.isValid()) {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	} else {
    out.write("\n");
    out.write("\n");
    out.print(  PerfLogViewer.getStyleAndJs() );
    out.write("\n\n");

	ButtonList bl = new ButtonList();

		BackLink objBackLink = new BackLink(req);
		bl.addButton(ctx, objBackLink);

		// The three ids are read through Checks. The view mode depends only on whether they pass
		// the isValid checks.
		int iJobId = Checks.checkJobId(req.getParameter("job_id"));
        
        int iSchId = Checks.checkScheduleId(req.getParameter("sch_id"));
        
        int iSchIndex = Checks.checkScheduleIndex(req.getParameter("sch_index"));
        
        boolean bExpandFully = StringUtils.checkBoolean(req.getParameter("expand_fully"), false);
	
		// With no valid job id only a message is written. No button bar is printed, but the hidden
		// forms below still are.
		if (!Checks.isJobIdValid(iJobId)) {
			out.println(UtilBean.showResult(ctx, "No information available for this job at this time."));
		} else {

// Both compare actions stay null unless a performance log is actually shown. The navigation and
// compare buttons are added only when both are set.
WebAction waJobRunCmp = null;
WebAction waSchRunCmp = null;

    	// no valid schedule run given: show the job's current run
    	if (!(Checks.isScheduleIdValid(iSchId) && Checks.isScheduleIndexValid(iSchIndex))) {

            // Refresh button
			bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH),
                "onClick='document.page_refresh_form.submit(); return false'", true));
            
            // Expand fully
			bl.addButton(UtilBean.getSubmitButtonJS(ctx,
			   ctx.getMap(ResourceList.SCHEDULER_MAP_EXPANDFULLY),
               "onClick='document.page_refresh_form.expand_fully.value=\"true\"; document.page_refresh_form.submit(); return false'", true));

    // Current mode looks up the job's live run. A job that is not running gets a message and no
    // compare buttons.
    RunningInfoPlus ri = JobStatus.getRunningInfoPlusByJobId(iJobId);

    if (ri != null)
    {
            // The running schedule id replaces the request value and flows into the compare
            // actions, buttons and hidden sch_id field. Because the mode check needs both id and
            // index valid, a refresh stays in current mode while sch_index is invalid.
            iSchId = ri.getScheduleId();
            out.println("<p>" +
                PerfLogViewer.getPerfLogDetailCollapsable(ctx, subMenu,
                                                          ri.getPerfInfo(),
                                                          bExpandFully) +
                "<p>");
            waJobRunCmp = new SchRunProgressForJobCurrentCompareWA(ctx, iJobId, iSchId, iSchIndex);
            waSchRunCmp = new SchRunProgressForScheduleCurrentCompareWA(ctx, iJobId, iSchId, iSchIndex);
    }
    else
    {
        out.println(  UtilBean.showResult(ctx, "This job is currently not running") );
    }
    
}
else  
{
    // Stored runs are fixed, so only Expand fully is offered here and there is no Refresh button.
    // The historical compare actions are always created in this branch.
    bl.addButton(UtilBean.getSubmitButtonJS(ctx,
			   ctx.getMap(ResourceList.SCHEDULER_MAP_EXPANDFULLY),
               "onClick='document.page_refresh_form.expand_fully.value=\"true\"; document.page_refresh_form.submit(); return false'", true));

		out.println(PerfLogViewer.getPerfLogDetailByScheduleIndex( ctx, req, subMenu,
                                        iSchIndex, bExpandFully ) 
                                                    );
        
       waJobRunCmp = new SchRunProgressForJobHistoricalCompareWA(ctx, iJobId, iSchId, iSchIndex);
            waSchRunCmp = new SchRunProgressForScheduleHistoricalCompareWA(ctx,iJobId, iSchId, iSchIndex);

}


		// Adds links to the run-info, debug and progress views around a non-clickable image for
		// this view, followed by the two compare submits.
		if (waJobRunCmp != null && waSchRunCmp != null) {
	    	bl.addButton(UtilBean.getSubmitButtonJS(ctx,
			    ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO),
                "onClick='submit_schedule_run_info(\"" + iJobId + "\", \"" + iSchId +
                "\", \"" + iSchIndex + "\"); return false;'", true));

		    bl.addButton("<table border=0><tr><td>" +
				ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF) +
				"</td></tr></table>");

            bl.addButton(UtilBean.getSubmitButtonJS(ctx,
			    ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG),
                "onClick='submit_schedule_run_debug_info(\"" + iJobId + "\", \"" + iSchId +
                "\", \"" + iSchIndex + "\"); return false;'", true));

            bl.addButton(UtilBean.getSubmitButtonJS(ctx,
			    ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG),
                "onClick='submit_schedule_run_progress_info(\"" + iJobId + "\", \"" + iSchId +
                "\", \"" + iSchIndex + "\"); return false;'", true));

		    bl.addButton(
                waJobRunCmp.getSubmit(true));

		    bl.addButton(
                waSchRunCmp.getSubmit(true));
		}
		out.println("<p>");
		// The scroller is printed before the button list itself.
		out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
		out.println(bl.toString());
		}
    out.write("\n\n");
    // The job form and the forms of all four compare actions are written in every mode, whichever
    // pair the buttons use.
    out.print(  JobStatus.getJobForm(ctx, objBackLink) );
    out.write('\n');
    out.print(  SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx,objBackLink) );
    out.write('\n');
    out.print(  SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx,objBackLink) );
    out.write('\n');
    out.print(  SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx,objBackLink) );
    out.write('\n');
    out.print(  SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx,objBackLink) );
    // Posts back to this page with the current ids. Expand fully sets expand_fully to "true"
    // before submitting, while Refresh resends the current value, printed as true or false.
    out.write("\n<form method=post name=page_refresh_form action='");
    out.print( Tools.getURL(ctx, subMenu) );
    out.write("'>\n     <input type=hidden name=job_id value='");
    out.print( iJobId );
    out.write("'>\n     <input type=hidden name=sch_id value='");
    out.print( iSchId );
    out.write("'>\n     <input type=hidden name=sch_index value='");
    out.print( iSchIndex );
    out.write("'>\n     <input type=hidden name=expand_fully value='");
    out.print( bExpandFully );
    out.write("'>\n     ");
    out.print(  objBackLink.getIntoForm() );
    out.write("\n</form>\n\n");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n\n<!-- start footer -->\n\n");
	}   // valid
	//end timer on body
	ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
    // Client time is measured from initialTime. The server time measured by the page timer is
    // appended below.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
	// report the server side generation time
	try {
		// Reports the server generation time and records it per page. Any failure is printed and
		// swallowed so the footer still renders.
		__at.stop();
		out.println("sPerformance += \"[Server (ms): " + __at.getDiff() + "]\";");
		AustinPerformance.update(subMenu, __at.getDiff());
	} catch (Throwable te) {
		te.printStackTrace();
	}
    out.write("\n// alert(sPerformance);\n</script>\n\n");
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
    out.write("       \n\n</body>\n</html>\n");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n");
    out.write('\n');
	 }                             //try
catch (Throwable e)
 {
   // By default the error output only redirects the top window to the static error page. A stack
   // trace replaces it only when exception_visible is "true" and the user is an Austin user.
   String sError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
       Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
       "</script>\n";
 
      try
      {

         // Exceptions that are not AustinException are logged. Failures while building the message
         // are swallowed, and the finally block still prints whatever sError holds.
         if (!(e instanceof AustinException))
         Logger.getLogger("jsp.footer").error("Not an AustinException", e);
         if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            e.printStackTrace(pw);
            sError = UtilBean.showError(ctx,caw.toString());
            pw.close();
         }
      } catch (Throwable te){}
      finally {
         out.println(sError);
   } // finally
 } // catch Throwable
finally {
	//finish out the timing of the Austin code and dump it for analysis
	try{
	// Cleans up the page's database work, ends the outer timer, and writes the perf-log dump in a
	// fresh transaction that is committed. On failure it rolls back and logs. The final cleanUp
	// runs either way.
	ctx.getDBContext().cleanUp();
	ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
	ctx.getDBContext().useTransaction();
	ctx.getPerfLog().dump();
	
	ctx.getDBContext().commit();
	} catch (Throwable e) {
	ctx.getDBContext().rollback();

	e.printStackTrace();
	Logger.getLogger("jsp.footer").error("Performance: rollback",e);} 
	finally {
		ctx.getDBContext().cleanUp();
	}

// Matches the registration made after the login check; reached on success and on caught errors
// alike.
FuzaoThread.unregisterThread();

}

 // Forwarding happens only when a forward URL was queued during the page; otherwise the request
 // ends here.
 if (null==ctx||null==ctx.getGUIContext()||!ctx.getGUIContext().isJSPForwardSet()) {
    out.write('\n');
    out.write('\n');
    out.write('\n');
 return;} StringBuffer sbParams = new StringBuffer("");
    HashMap hsParams = ctx.getGUIContext().getJSPForwardParams();
    if (null!=hsParams&&hsParams.size()>0) {
        Set<Map.Entry<String,String>> set = hsParams.entrySet();
        Iterator<Map.Entry<String,String>> it = set.iterator();
        // The first parameter gets "?" and later ones "&": {a=1, b=2} becomes "?a=1&b=2". The
        // order follows HashMap iteration and is not fixed.
        for (int j=0;it.hasNext();j++) {
            Map.Entry<String,String> me = it.next();
            String key = me.getKey();
            String value = me.getValue();
            String sCURDEL = "&";
            if (j==0) {
                sCURDEL = "?";
                sbParams.append(sCURDEL+key+"="+value+"");
            }
            else {
                sbParams.append(sCURDEL+key+"="+value+"");
            }
        }
    }
    // Everything already written for this page is discarded so the forwarded target produces the
    // response.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+sbParams.toString());
    } catch (Exception e) {
        // Any pending buffered output is dropped before the page context handles the exception.
        // Errors are rethrown unchanged, and other throwables are wrapped in ServletException.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes the writer and returns the page context to the factory on every path, including
      // the login forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
