/*
 * Serves an audit-log search page: it sets up a per-session context, checks login and page access,
 * and writes the HTML head, a session-timeout script and a breadcrumb path. It then shows a search
 * form for a user and a date range and, once that form is posted, a table of matching audit log
 * entries. Control runs top to bottom through _jspService, and the session-scoped context object
 * carries security, locale, look, dates, performance logging and database state between the steps.
 * A failed login check forwards to the login page before anything else runs. A failed access check
 * only marks the context invalid, so the body prints a warning instead of the form. After the
 * body, a shared finally block commits the performance log and cleans up the database context, and
 * the page then forwards to any URL the context holds, with that URL's parameters appended.
 */
package alerts;

import austin.audit.AuditLog;
import austin.context.interfaces.IDateContext;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ctrls.SecurityCtrls;
import austin.util.StringUtils;
import austin.web.webobjects.controls.DateInputCtrl;
import austin.web.webobjects.controls.SelectIdCtrl;

import java.io.IOException;
import java.util.Date;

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

public class aud_search extends HttpJspBase {
  /**
   * Page identifier used throughout the request: it keys the page URL and title, the access check,
   * the audit activity record, the current submenu and every performance log entry.
   */
  static int subMenu = ResourceList.PAGE_OBJ_AUD_SEARCH;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/alerts/aud_search.jsp#2 $"; 
  static final String cvsTagName = "$Name:  $";
  

  /**
   * Set once by _jspx_init, which is synchronized so concurrent first requests cannot both run the
   * initialization; the initialization does nothing beyond setting this flag.
   */
  private boolean _jspx_inited = false;
  public final synchronized void _jspx_init() throws JasperException {
    if( !_jspx_inited ) {
      _jspx_inited = true;
    }
  }
  /**
   * Handles one request; all output goes through the page context's buffered writer, which lets
   * later steps clear it and forward elsewhere.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;
      try {
        if (true) {
          _jspx_init();
          _jspxFactory = JspFactory.getDefaultFactory();
          response.setContentType("text/html;charset=ISO-8859-1");
          // The arguments request a session, an 8192-character buffer and auto-flush; out.clear
          // before a forward only discards output still held in that buffer.
          pageContext = _jspxFactory.getPageContext(this, request, response,
                          "", true, 8192, true);
          pageContext.getServletContext();
          pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();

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
          out.write('\n');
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
// These headers stop browsers and proxies from caching the page, so each visit re-runs the access
// check and the search.
response.setHeader("Pragma", "no-cache");
          response.setHeader("Expires", "-1");
          response.setHeader("Cache-Control", "no-cache");
          out.write("\n\n");
          out.write("\n\n");
// Replaces the ISO-8859-1 content type set above with the configured charset constant; the meta
// tag written into the head uses the same value.
response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
          out.write('\n');
austin.context.AustinContext ctx = null;
// Locking on the session stops two parallel requests of one session from each creating a context,
// so only one context object is stored under "ctx" in session scope.
synchronized (session) {
	ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null){
		try {
			ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
		} catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}
          out.write('\n');
// Unauthenticated users are forwarded to the login page, and the requested URI is validated and
// saved as the forward URL. The buffer is cleared first because a forward cannot follow committed
// output. The return skips the rest of the page, including the cleanup in the later finally block.
if(!((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
	javax.servlet.http.HttpServletRequest newReq = new austin.appsvr.current.context.FuzaoRequest(request);
	String gotoURL = ctx.getGUIContext().validateGotoURL(newReq.getRequestURI());
	ctx.getGUIContext().setJSPForwardURL(gotoURL);
          out.write('\n');
          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
          if(true) return;
}
try{
	int page_id_for_close_session = subMenu;
	// Registers this page with the thread bookkeeping; the matching unregisterThread call is in
	// the outer finally block near the end of the page.
	austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	
	austin.appsvr.current.context.FuzaoRequest fuzaoRequest = new austin.appsvr.current.context.FuzaoRequest(request);
	//Standard Security stuff. User, passwords, acl check and the works.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	// Only the no-privilege and sign-out pages pass without a lookup; any other page needs the
	// "<page id>__view" object action in the user's access handler.
	boolean okToEnter = ( subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
	if (!okToEnter) {
		String objid = ctx.getPageId(subMenu);
		okToEnter = ((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(objid + "__view"));
	}
	// pages that may always be entered
	if (!okToEnter && subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) okToEnter = true;
	if (!okToEnter && subMenu == ResourceList.PAGE_OBJ_RENDERER) okToEnter = true;
	if (!okToEnter && subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) okToEnter = true;
	if (!okToEnter && subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) okToEnter = true;
	
	// reason1 is a failed access check, and reason2 is a page whose Austin-only flag is set while
	// ctx.isAustin() is false. Either one marks the context invalid unless the page id starts with
	// "HELP_", since indexOf returns 0 only for that prefix. The page still renders, but the body
	// later shows a warning instead of the form.
	boolean reason1 = !okToEnter;
	boolean reason2 = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	if ( reason1 || reason2 ) {
		if ( ctx.getPageId(page_id_for_close_session).indexOf("HELP_") != 0) {
			ctx.setValid(false);
		}
	}
	
	// current page id to keep track of the submenu so that tables can
	// find the appropriate type of look.
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	int companyId = ctx.getCompanyId();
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
          out.write('\n');
          out.write('\n');
          out.write('\n');
          out.write('\n');
          out.write("\n\n");
          out.write('\n');
          out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Started before the head is written; it is stopped in the footer script to report server
// milliseconds.
AustinTimer __timer_stop = new AustinTimer();
// A "locale" parameter such as "de_CH_x" is split on underscores into language "de", country "CH"
// and variant "x". A value of "en" gives Locale("en", "", ""), because missing parts stay empty
// strings. The result is set on the session context's locale context.
if (null != fuzaoRequest.getParameter("locale")) 
{
	String language = "";
	String country = "";
	String variant = "";
	String locale = fuzaoRequest.getParameter("locale");

	java.util.StringTokenizer localeTokens = new java.util.StringTokenizer(locale, "_");
	if (localeTokens.hasMoreTokens())
	{
		language = localeTokens.nextToken();
		if (localeTokens.hasMoreTokens())
		{
			country = localeTokens.nextToken();
			if (localeTokens.hasMoreTokens())
			{
				variant = localeTokens.nextToken();
			}
		}
	}
	
	ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
}

// Checking audit log flag.
if ((1 & ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag() ) == 1){
		int userId = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
		// Users for whom ctx.isAustin() is true are recorded under the context's current company,
		// and all others under their own user company.
		int companyIdForAudit = ctx.isAustin() ? companyId : ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
		java.util.Date date = new java.util.Date();
		austin.gendb.GenSecLogUseractivity activity = new austin.gendb.GenSecLogUseractivity(userId,companyIdForAudit,subMenu,date);
		austin.gendb.GenSecLogUseractivityTable.insert(ctx,activity);
}
ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// A display_look parameter rebuilds the look before the head below reads its style sheet, so the
// new look already applies to this response.
if (null != fuzaoRequest.getParameter("display_look")) 
{
	ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}
          out.write("\n\n\n<html>\n<head>\n<title>");
          out.print(Tools.displayTitle(ctx,subMenu));
          out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print(austin.util.Const.CHARSET_VALUE);
          out.write("\">\n\n");
          out.print(UtilBean.getHeadFont());
          out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
          out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
          out.write('\n');
          out.write('\n');
          out.print(ctx.getGUIContext().getLook().getStyleSheet());
          out.write('\n');
          out.write('\n');
          out.print(UtilBean.getAppFont(ctx));
          out.write('\n');
          out.write('\n');
// auto session reset javascript based on how long session will be valid on server
int maxInactiveInterval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 30*60);
int interval = maxInactiveInterval / 6;
          out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print((maxInactiveInterval-(interval))*1000);
          out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
          out.print( interval / 60 );
          out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((maxInactiveInterval-(interval))*1000);
          out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((maxInactiveInterval-(interval))*1000);
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print((maxInactiveInterval-(interval))*1000);
          out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
          out.print( interval / 60 );
          out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((maxInactiveInterval-(interval))*1000);
          out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((maxInactiveInterval-(interval))*1000);
          // When IE4 is true, the reset form is submitted into a hidden iframe; otherwise a small
          // popup asks the question and submits from its own document. Both paths re-arm their
          // timer, and while the warning is not yet due they wait only the time remaining since
          // the last post.
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((maxInactiveInterval-(interval))*1000);
          out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((maxInactiveInterval-(interval))*1000);
          out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print(UtilBean.getToolbarPos(ctx));
          out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// Create path
StringBuffer pth = new StringBuffer();		// the html code for the path display
// Holds the path cells built so far, starting from the current page and growing outward; each loop
// pass wraps the previous content in a fresh buffer.
StringBuffer name = new StringBuffer();		// keeps temporary path nodes
TopMenu2 node = ctx.getMenu(subMenu);			// start at node in menu tree where the user has arrived at
// The arrival node's color scheme supplies the separator image placed between every pair of path
// entries.
IColorScheme col = ctx.getGUIContext().getColorScheme(node.getColorSchemeName());

pth.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
			
// Add name of page 
name.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
name.append("<b><font color='#111111'>");
name.append(node.getMainPageName(ctx));
name.append("</font></b></td>");
				
// prepend the names of the parent menus
while (node.getParentMenu() != null)
{
	// Each pass moves one level up and prepends that parent as a link to its main page, followed
	// by a separator. For a page C under B under A, the row reads A link, separator, B link,
	// separator, then C in bold with no link.
	node = node.getParentMenu();	// jump one level up in the menu tree

	// The topmost node shows its getName, while intermediate parents show getMainPageName.
	String tempName = node.getParentMenu() == null ? node.getName() : node.getMainPageName(ctx);
	
	// Keeps the cells built so far so they can be appended after the new parent's cell, which puts
	// the parent to the left.
	StringBuffer stringBuffer = name;
	name = new StringBuffer();
	// Add name of page
		name.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	
		name.append(ctx.getPageURL(node.getMainPageId()));
		name.append("'><b><font color='#111111'>");
		name.append(tempName);
		name.append("</font></b></a></td>");
	
	// separator
	name.append("<td valign='middle'>");
	name.append(col.getSeparatorImgTag(ctx));
	name.append("</td>");
	name.append(stringBuffer);				
}

pth.append(name);						// add name of the current page (an maybe some names of higher level menues)
pth.append("</tr></table>");

          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// When the page's add flag is set, the script reaches the left frame through
// top.frames[0].frames[0].frames[0], checking each level and LastVisitedModule.instance for null.
// It then adds a link keyed by this page id, with the link HTML escaped for a JavaScript string.
if (ctx.getPageAddFlag(subMenu)) 
{
	String mylink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu)+ "</td></a>";
          out.write("\n   page_bookmark_mylinks_submenu_id = '");
          out.print(ctx.getPageId(subMenu));
          out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
          out.print( subMenu );
          out.write("', '");
          out.print( StringUtils.escapeForJS(mylink) );
          out.write("');\n           }\n        }\n    }\n");
}
          // Writes the breadcrumb table into the parent window's path_of_active_page element, but
          // only when that element exists.
          out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          out.print( pth.toString() );
          out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// The warning replaces the whole body, and setValid(true) clears the flag so a denial here does
// not carry over to the next page served from this session.
if (!ctx.isValid()){
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
	ctx.setValid(true);
} else {
          out.write('\n');
          // The client-side check joins the messages from both date checks and submits the form
          // only when the joined text is empty.
          out.write("\n\n\n\n\n<script language=\"JavaScript\">\nfunction check_srch_form()\n{\n    var f = document.srch_audit_events_form;\n    var s = \"\"\n        + checkDate(f, \"srch_from\", \"\", \"date from\")\n        + checkDate(f, \"srch_to\", \"\", \"date to\");\n    if (s == \"\")\n    {\n        f.submit();\n        return true;\n    }\n    showFormError(s);\n    return false;\n}\n\n</script>\n\n");
// get parameters
String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");		

int srch_userid = StringUtils.checkInt(fuzaoRequest.getParameter("srch_userid"), -1);
String srch_event_name = StringUtils.checkString(fuzaoRequest.getParameter("srch_event_name"), "-1");
String evtList = StringUtils.checkString(fuzaoRequest.getParameter("evt_list"), "-1");
String srch_from = StringUtils.checkString(fuzaoRequest.getParameter("srch_from_date"), "");
String srch_to = StringUtils.checkString(fuzaoRequest.getParameter("srch_to_date"), "");

final String userids[] = new String[0];
          out.write("\n\n\n\n\n");
          out.write("\n<form method=post name=srch_audit_events_form action=\"");
          out.print(Tools.getURL(ctx, subMenu) );
          out.write("\">\n<input type=hidden name=doit value=srch_audit_log>\n");

// Two-column table: tmparr is refilled for each label-and-control row, and the button row uses the
// one-cell tmparr2 with colspan=2 so it spans both columns.
TableBean tableBean2 = new TableBean(fuzaoRequest, ctx, subMenu, "Audit Log Search", 2, null, null, "");
String tmparr2[] = new String[1];
String tmparr[] = new String[2];
String tmparr_dt[] = {"colspan=2"};

tmparr[0] = "User:";
// The user drop-down is preselected with the submitted srch_userid, and its getId value later
// filters the search.
SelectIdCtrl dd_user = SecurityCtrls.newDropDownUsers(ctx,"srch_userid",srch_userid);
tmparr[1] = dd_user.toString();
tableBean2.addRow(tmparr);
tmparr[0] = "Date From:";
tmparr[1] = (new DateInputCtrl(ctx,"srch_from",DateInputCtrl.parseDateOnly(srch_from),1)) + "";
tableBean2.addRow(tmparr);
tmparr[0] = "Date To:";
tmparr[1] = (new DateInputCtrl(ctx,"srch_to",DateInputCtrl.parseDateOnly(srch_to),1)) + "";
tableBean2.addRow(tmparr);
tmparr2[0] = "<center>" + UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "onclick='check_srch_form() ; return false'", true) + "</center>";
tableBean2.addRow(tmparr2, tmparr_dt);
          out.println(tableBean2.displayTable());
          out.write("\n\n</form>\n<p>\n");
if (doit.equals("srch_audit_log")) {
// ********************************************** START SEARCH

	// get parameters
	boolean anyError = false;
	String errorMsg = "";
	// These fallbacks are passed to checkString for a date field left blank. A blank 'date to' is
	// replaced below by the current time, so such a search runs up to now.
	String fromDate = StringUtils.checkString(srch_from,"01-JAN-2000");
	String toDate = StringUtils.checkString(srch_to,"01-JAN-2020");
	
	// Both fields are also validated on the server, and the messages collect as "- ..." lines so
	// one error box lists every bad field.
	if (!ctx.getDateContext().isValid(fromDate)) {
		anyError = true;
		errorMsg += "- 'date from' is not valid\n";
	}
	if (!ctx.getDateContext().isValid(toDate)) {
		anyError = true;
		errorMsg += "- 'date to' is not valid\n";
	}
	
	if (anyError) 
	{
		out.println( UtilBean.showFormError(errorMsg) );
	}
	else
	{
            IDateContext dtCtx = ctx.getDateContext();
		// The entered text is parsed and passed through addDateForJava to give the lower bound of
		// the search.
		java.util.Date dateFrom = dtCtx.addDateForJava(dtCtx.parseCurrentDate(fromDate));
		java.util.Date dateTo = srch_to.trim().length() == 0 ? new java.util.Date() : dtCtx.addDateForJava(dtCtx.parseCurrentDate(toDate));
		int userId = dd_user.getId();
		String[] auditTypeIds = fuzaoRequest.getParameterValues("auditCheckBox");
		
                String[] eve = null;
                String temp = null;
            
            
                // event names come as a list separated by commas, quotes or blanks
                if(!evtList.equalsIgnoreCase("All") &&  !evtList.equals("-1") )
                {
                // Commas and single quotes become blanks before splitting, so "A,'B' C" yields A,
                // B and C. The value "All" in any case, or the "-1" default, leaves eve null.
                java.util.StringTokenizer stk = new java.util.StringTokenizer(evtList.replace(',', ' ').replace('\'',' '), " ");    
                eve = new String[stk.countTokens()];
                int i = 0;
                while(stk.hasMoreTokens()) 
                    {
                    temp = stk.nextToken();
                    eve[i] = temp;
                    i++;
                    }
                }
		
		// Results are limited to the context's company, the chosen user, the event names and the
		// date range.
		AuditLog[] auditLogs = AuditLog.getAuditLogs(ctx, ctx.getCompanyId(), userId, eve, dateFrom, dateTo);
		// A null result and an empty array both report "No events found".
		if (auditLogs==null || auditLogs.length==0)
		{
			out.println( UtilBean.showResult(ctx, "No events found") );
		}
		else
		{
			String[] headings = new String[]{"Date","User Name","Event Name","Description"};
			TableBean table = new TableBean(fuzaoRequest, ctx, subMenu, "Search Results", headings.length, headings, null, "");
			// One row array is refilled for every log entry before it is added to the table.
			String[] row = new String[]{"","","",""};
			Date date = null;
			for (int i=0; i<auditLogs.length; ++i)
			{
				
                 // Each timestamp is converted from its database form, shifted by
                 // addDateForDisplay and then printed with formatDateForDB; the description is
                 // HTML-escaped before display.
                 date = ctx.getDateContext().dateFromDB(auditLogs[i].getTimestamp());
      date = ctx.getDateContext().addDateForDisplay(date);
      row[0] = ctx.getDateContext().formatDateForDB(date);
				row[1] = UtilBean.displayUser(ctx, auditLogs[i].getUserId()); 
				row[2] = auditLogs[i].getEventName();
				row[3] = StringUtils.escapeForHTML(auditLogs[i].getDescription());
				table.addRow(row, new String[]{"","","",""});
			}
			out.println( table.displayTable() );
		}
	}
// ********************************************** END SEARCH
}
          out.write("\n</a>\n<p>\n\n");
out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu, true) );
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
}
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
          // Client time runs from the initialTime set at the top of the page to the moment this
          // script runs; the server time printed below comes from __timer_stop.
          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Any failure while reporting timings is printed and swallowed, so it cannot abort the footer.
try {
	__timer_stop.stop();
	out.println("sPerformance += \"[Server (ms): " + (__timer_stop.getDiff()) + "]\";");
	// Records this request's server time against the page id.
	AustinPerformance.update(subMenu, __timer_stop.getDiff());
} catch (Throwable exc) {
	exc.printStackTrace();
}
          out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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
          } catch( Throwable ex) {
// The default output sends the top window to the static error page through a script.
String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
/*
* On an exception the user is sent to the static error page,
* or shown the stack trace when exceptions are configured visible.
* Only the exceptions that are not an AustinException are dumped
* to the error log.
*/

//try-catch to catch all errors that popup while trying to inform the user about the 
//error
try
{

	if ( !(ex instanceof austin.error.AustinException) ) {
		austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
	}

    // The stack trace replaces the redirect only when exception_visible is exactly "true" and
    // ctx.isAustin() holds; the trace is captured through a PrintWriter into a character buffer.
    boolean exceptionVisible = "true".equals(austin.util.Configuration.getValue("exception_visible", ""));
	if ( exceptionVisible && ctx.isAustin())
	{
			java.io.CharArrayWriter outstr = new java.io.CharArrayWriter(1000);
			java.io.PrintWriter out2 = new java.io.PrintWriter( outstr );
			ex.printStackTrace( out2 );
			errorOutput = UtilBean.showError(ctx, outstr.toString());
			out2.close();
	}
}
catch(Throwable anyError)
{
	// errors while reporting the error are ignored
}
finally
{
          // Prints whichever output was chosen, even when building the stack-trace text failed.
          out.println(errorOutput);
}
} finally {
	// Cleans up, closes the page timer, then dumps the performance log inside a transaction and
	// commits it. If any step throws, the transaction is rolled back and the error logged. The
	// database context is cleaned up in either case.
	try {
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	} catch (Throwable exc) {
		ctx.getDBContext().rollback();
		exc.printStackTrace();
		austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
	} finally {
		ctx.getDBContext().cleanUp();
		    
	}
// Pairs with the registerJSP call at the start of the page's try block.
austin.util.FuzaoThread.unregisterThread();

}
// forward to the URL set by the page, if any
if(null == ctx || null == ctx.getGUIContext() 
        || !ctx.getGUIContext().isJSPForwardSet())
{
          out.write('\n');
          out.write('\n');
          out.write('\n');
	if(true)
	  return;
}
// Parameters are appended as "?key=value" first and "&key=value" after that, so {a=1, b=2} gives
// "?a=1&b=2", in HashMap iteration order, which is not fixed.
java.lang.StringBuffer query = new java.lang.StringBuffer("");
java.util.HashMap params = ctx.getGUIContext().getJSPForwardParams();

if(null != params && params.size() > 0)
{
	int i = 0;
	java.util.Iterator iter = params.entrySet().iterator();
	while(iter.hasNext())
	{
	    java.util.Map.Entry me = (java.util.Map.Entry) iter.next();
	    java.lang.String key = (String) me.getKey();
	    java.lang.String value = (String) me.getValue();
	
		if(i == 0)
		{
		  query.append("?"+key+"="+value+"");
		}
		else
		{
		  query.append("&"+key+"="+value+"");
		}
		++i;
	}
}
//clear buffer before setting HTTP headers
out.clear();
// Forwards to the URL stored on the GUI context, with the query string built above.
pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + query.toString());

        }
      } catch( Exception ex) { 
        // On an uncaught exception, output still in the buffer is discarded before the page
        // context handles the exception.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
      } finally { 
        // Flushes the remaining output and returns the page context to the factory whether or not
        // an exception occurred.
        if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }}
