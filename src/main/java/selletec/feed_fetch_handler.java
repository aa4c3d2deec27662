/*
 * Serves a page that starts a fetch for one feed. It first checks the session's login, page access
 * and optional locale, then writes the shared header with a session-timeout script and a
 * breadcrumb path. Next it branches on the data source's type: document-store and pull-FTP sources
 * get an immediate schedule added to the given job in a transaction plus a status link, web-push
 * sources get a multipart upload form, and any other type gets an error. The session-scoped
 * AustinContext carries security, GUI, locale, DB and perf-log state through every step. The
 * closing finally ends timing, stores the perf log in its own transaction and unregisters the
 * thread, and only then is any pending forward followed.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.DataSourceBean;
import austin.enum_.gen.DataSourceEnum;
import austin.enum_.gen.DataSourceTypeEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgFeeFeedTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Checks;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

public class feed_fetch_handler extends org.apache.jasper.runtime.HttpJspBase {


  /**
   * Page key passed to every ctx lookup below (URL, id, title, menu, add flag, access check,
   * activity log); changing it retargets all of them at once.
   */
  static int subMenu = austin.locale.ResourceList.PAGE_OBJ_FEED_FETCH_HANDLER;
	
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/feed_fetch_handler.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;

  /**
   * Only sets the flag on the first call; being synchronized, concurrent first requests cannot
   * both see it unset.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!this._jspx_inited) {
      this._jspx_inited = true;
    }
    
  }

  /**
   * Replaces the five HTML-special characters with entities so text can go into element content or
   * a quoted attribute; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null returns
   * null and other characters are copied unchanged.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  /**
   * The outer try maps any page exception to the container's error handling. The inner
   * try/catch/finally around the page body turns body failures into an error script and always
   * runs the perf-log and DB cleanup.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    JspWriter out = null;

    try {

      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with a session and an 8192-character auto-flushing buffer; the
      // out.clear() calls before each forward rely on output still being in that buffer.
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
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

	// Stops browsers and proxies from reusing a cached copy, so every visit reaches the server and
	// runs the scheduling or form logic again.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

// Overrides the ISO-8859-1 content type set above with the configured charset; it has to happen
// before any output is flushed.
response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

      out.write("\n");

	austin.context.AustinContext ctx = null;
// Locking the session makes the get-or-create of ctx atomic, so two concurrent requests in one
// session cannot each build and store their own context.
synchronized(session) {

	ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null) {
		try {
			ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(
				this.getClass().getClassLoader(), "austin.context.AustinContext");
		} catch (Exception ex) {
			throw new javax.servlet.ServletException(
				" Cannot create bean of class " + "austin.context.AustinContext", ex);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}


      out.write("\n");

	// Not signed in: the requested URI is saved as the forward target so the login page can come
	// back here, then the request is forwarded to login.
	if( ! ((austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
		
		HttpServletRequest cur_request = new austin.appsvr.current.context.FuzaoRequest(request);
		String validate_gotoURL = ctx.getGUIContext().validateGotoURL(cur_request.getRequestURI());

		ctx.getGUIContext().setJSPForwardURL(validate_gotoURL);

      out.write("\n");

	// Discards the buffered blank lines so the forward starts from an empty response.
	out.clear();
	pageContext.forward(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
	// Returns right after the forward so none of the page below runs or writes output.
	if (true) return;

	}

try {

	// Paired with unregisterThread in the body's finally block, which runs whether the page
	// succeeds or fails.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	FuzaoRequest fuzao_request = new FuzaoRequest(request);
	// The log is reset per request; the "Page::" span begun here is ended in the finally block
	// just before the log is dumped.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// is_valid stays 1 if the page is one of the listed exempt pages or the user holds the
	// "<pageId>__view" action, and becomes 0 otherwise.
	int is_valid = 1;
	if(!(subMenu == austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE 
	|| subMenu == austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT
	|| ((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
	|| subMenu == austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
	|| subMenu == austin.locale.ResourceList.PAGE_OBJ_RENDERER
	|| subMenu == austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
	|| subMenu == austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT))
		is_valid = 0;

	// Pages flagged for Austin users only are also refused to everyone else.
	if(ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
		is_valid = 0;

	// indexOf(...) != 0 means the id does not start with "HELP_", so help pages are never marked
	// invalid; invalid pages show a warning in the body instead of content.
	if((is_valid == 0) && ((ctx.getPageId(subMenu)).indexOf("HELP_")!=0)) {
		ctx.setValid(false);
	}

ctx.getGUIContext().setCurrentSubMenu(subMenu);
// Company of the context; used for the data source lookup and as the logged company for Austin
// users.
int company = ctx.getCompanyId();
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
{
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
}
{
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
}

java.util.Locale windowLocale;

// Stopped near the end of the page; its difference is written into the client script as server
// time and recorded with AustinPerformance.
AustinTimer austinTimer = new AustinTimer();

String locale_str = null;

if(null != fuzao_request.getParameter("locale"))
{
	locale_str = fuzao_request.getParameter("locale");

	String ln = "";
	String cn = "";
	String vn = "";

	// Splits on "_" and passes the tokens in order to Locale(language, country, variant), so
	// "en_US" gives Locale("en", "US", ""); missing tokens stay empty and tokens after the third
	// are ignored.
	java.util.StringTokenizer st = new java.util.StringTokenizer(locale_str, "_");
	if(st.hasMoreTokens())
	{
		cn = st.nextToken();
		if(st.hasMoreTokens())
		{
			ln = st.nextToken();
			if(st.hasMoreTokens())
			{
				vn = st.nextToken();
			}
		}
	}

	windowLocale = new java.util.Locale(cn, ln, vn);
	ctx.getLocaleContext().setLocale(windowLocale);
}

// Bit 0 of the user's log flag turns on activity logging: a flag of 3 gives 3 & 1 = 1 and logs, a
// flag of 2 gives 0 and does not.
if((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1){
	int log_uid	 =	((IUserData) ctx.getSecurityContext()).getUserId();
	int log_coid;

	// Austin users are logged against the context's current company, everyone else against their
	// own company.
	if(ctx.isAustin())
		log_coid = company;
	else
		log_coid = ((IUserData) ctx.getSecurityContext()).getCompanyId();

	GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(log_uid, log_coid, subMenu, new Date()));
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// Applied before the header is written, because the header prints the look's style sheet.
if(null != fuzao_request.getParameter("display_look"))
	ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( austin.menu.Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( austin.util.Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( austin.jspTools.UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( austin.jspTools.UtilBean.getAppFont(ctx) );
      out.write("\n\n");

// Timeout is in seconds, 1800 when the setting is absent or not an int; the warning comes 1/6
// earlier, so 1800 gives 300, a timer of 1000*(1800-300) = 1,500,000 ms and a "5 minutes" message.
// The division truncates, so 1000 gives a warning of 166 and "2 minutes".
int max_inactive_interval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800); // default to 1/2 hour if can't get from configuration
int warn_before_timeout = max_inactive_interval / 6; // warn user that session is timing out 1/6 b/f session is to timeout

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( warn_before_timeout/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warn_before_timeout/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(max_inactive_interval - warn_before_timeout) );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb: skip_str starts as the current page's cell, and each loop step climbs one
// menu and puts a linked cell and a separator in front of what has been built so far. With menus A
// > B > C, the result is A | B | C.
StringBuffer hole_str = new StringBuffer();
StringBuffer skip_str = new StringBuffer();

TopMenu2 cur_menu = ctx.getMenu(subMenu);
// The scheme is taken from the current menu and is used only for the separator image between
// breadcrumb cells.
IColorScheme scheme = ctx.getGUIContext().getColorScheme(cur_menu.getColorSchemeName());

hole_str.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// put up title of MainWindow
skip_str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
skip_str.append("<b><font color='#111111'>");
skip_str.append(cur_menu.getMainPageName(ctx));
skip_str.append("</font></b></td>");

// prepend one linked cell per parent menu, top-level menu shown by its name
while(cur_menu.getParentMenu() != null)
{
	cur_menu = cur_menu.getParentMenu();
	// Only the top-level menu, the one with no parent, is shown by its own name; the other
	// ancestors are shown by their main page name.
	String parent_name = null == cur_menu.getParentMenu() ? cur_menu.getName() : cur_menu.getMainPageName(ctx);

	// hold keeps the cells gathered so far, so that the new parent cell is placed in front of
	// them.
	StringBuffer hold = skip_str;
	skip_str = new StringBuffer();
	skip_str.append("<td valign='middle' nowrap style='font-size:7pt'>");
	skip_str.append("<a target=rightframe href='");
	skip_str.append(ctx.getPageURL(cur_menu.getMainPageId()));
	skip_str.append("'>");
	skip_str.append("<b><font color='#111111'>");
	skip_str.append(parent_name);
	skip_str.append("</font></b>");
	skip_str.append("</a></td>");

	skip_str.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
	skip_str.append(hold);
}

hole_str.append(skip_str);
hole_str.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// When the page can be added to links, builds a link to it and hands it to the left frame's
// LastVisitedModule. Each frame level is checked for null first, because the page may be opened
// outside the frameset.
if(ctx.getPageAddFlag(subMenu)){
	String newlinkstr = "";
	StringBuffer newlinkbuf = new StringBuffer();
	newlinkbuf.append("<a class=popupMenu target=rightframe href=\"");
	newlinkbuf.append(ctx.getPageURL(subMenu)); 
	newlinkbuf.append("\">");
	newlinkbuf.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
	newlinkbuf.append(ctx.getPageTitle(subMenu)); 
	newlinkbuf.append("</td></a>");
	newlinkstr = newlinkbuf.toString();
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print( austin.util.StringUtils.escapeForJS(newlinkstr) );
      out.write("');\n           }\n        }\n    }\n");
}
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Printed unescaped inside a double-quoted script string, so the breadcrumb markup above
      // uses single-quoted attributes; a double quote in it would end the string.
      out.print(hole_str.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


// Shows the no-privilege warning in place of the content, then resets the flag so the next request
// on this session context starts out valid.
if(!ctx.isValid())
{
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
	ctx.setValid(true);
}
else
{
      out.write("\n");
      out.write("\n\n<script language=\"JavaScript\">\nfunction check_status_form(id) {\n    document.status_sch_form.sch_id.value = id;\n    document.status_sch_form.submit();\n    return true;\n}\nfunction check_upload_file() {\n\n    var s = \"\";\n    var f = document.upload_file;\n\n    s += checkText(f.file, \"File\");\n\n    if (s == \"\") {\n        return true;\n    } else {\n        showFormError(s);\n        return false;\n    }\n\n}\n</script>\n");


	// create back link.

	BackLink back_link = new BackLink(fuzao_request);
	// Link back to the import console; getIntoForm puts it into both forms below, so the pages
	// they submit to can carry it on.
	BackLink new_link = back_link.addNewLink(Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_FEEDS_MAIN), " Import Console", "");
	
	StringUtils.checkString(fuzao_request.getParameter("doit"), "-1");
	int feed_id = Checks.checkFeedId(fuzao_request.getParameter("feed_id"));
	// Escaped feed name, "-1" when absent; it is shown in the headings and the scheduling message.
	String state = escapeHtml(StringUtils.checkString(fuzao_request.getParameter("feed_name"), "-1"));
	int data_source_id = Checks.checkDataSourceId(fuzao_request.getParameter("ds_id"));
	int job_id = Checks.checkJobId(fuzao_request.getParameter("job_id"));

	// fetch feed object

	int file_spec_id = GenCtgFeeFeedTable.getById(ctx, feed_id).getFileSpecId();

	// fetch data source

	DataSourceBean data_source = new DataSourceBean(ctx, company);
	// If the lookup fails, an error message is printed and the page still goes on to the type
	// branch below.
	try{
		data_source.getById(data_source_id);
	}catch(Exception e){
		out.println(austin.jspTools.UtilBean.showResult(ctx, "There was an error retrieving information about the data source provided."));
	}

	String feed_source_type = data_source.get(((austin.enum_.Enum) (Object) DataSourceEnum.SOURCE_TYPE_ENUM).db);
	String feed_source_name = data_source.get(((austin.enum_.Enum) (Object) DataSourceEnum.SOURCE_NAME_ENUM).db);

	// Branches on the stored .db code of the source type: the first branch covers document-store
	// and pull-FTP, the second covers web push.
	if(feed_source_type.equals(((austin.enum_.Enum) DataSourceTypeEnum.DOC_STORE_ENUM).db) || feed_source_type.equals(((austin.enum_.Enum) DataSourceTypeEnum.PULL_FTP_ENUM).db)){
		// there is no need to upload the files, just schedule job to run immediately and present status window.
	
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, state + ": " + feed_source_name + ", Fetch from Document Store", -1));
	// The job fetch, the schedule insert and the commit share one transaction; any exception rolls
	// it all back, and the finally always cleans up the DB context.
	ctx.getDBContext().useTransaction();
	try{

		Job job = Job.getById(ctx, job_id);

		// New schedule with id -1 and IMMEDIATE type; the id read from it after the commit goes
		// into the status link.
		Schedule schedule = new Schedule(ctx, -1, "Automatic Fetch", ScheduleTypeEnum.IMMEDIATE_ENUM);
	
		job.addSchedule(schedule);
		job.insertToDb();

		ctx.getDBContext().commit();

		// The link calls check_status_form, which puts the schedule id into status_sch_form and
		// submits it to the schedule popup page.
		out.println("The File Feed Fetch has been scheduled for an immediate fetch to <b>" + state + "</b>" + 
				".You can <a href='' onClick='check_status_form(\"" + schedule.getScheduleId() + "\");" + "  return false'>check the status of the fetch</a> if " + 
				"you like.");

	}catch (Exception e){
		ctx.getDBContext().rollback();
		out.println(austin.jspTools.UtilBean.showResult(ctx, "Error: Could not schedule job for running immediately."));
	}finally{
		ctx.getDBContext().cleanUp();
	}
	out.println(ctx.getGUIContext().getLook().endParagraph());

	}else if(feed_source_type.equals(((austin.enum_.Enum) DataSourceTypeEnum.PUSH_WWW_ENUM).db)){
	  // present file upload page
      out.write("\n\n\n");
      // Multipart form that posts the chosen file to the push-processing page; check_upload_file
      // blocks the submit and shows an error when the file field is empty.
      out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, state + ": " + feed_source_name + ", Manual Web Browser Content Push", -1) );
      out.write("\n<form method=post name=\"upload_file\" action=\"");
      out.print( Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_FETCH_PROCESS_PUSH_WWW) );
      out.write("\" enctype='multipart/form-data' onsubmit='return check_upload_file()'>\n   <table border=0>\n      <tr>\n         <td colspan=2>Select the file to upload, then press 'Upload'.</td>\n      </tr>\n      <tr>\n         <td>File: </td>\n         <td><input type=file name=file>  </td>\n      </tr>\n   </table>\n   <input type=hidden name=doit value=\"upload_file\">\n   <input type=hidden name=file_spec_id value=\"");
      out.print( file_spec_id );
      out.write("\">\n   <input type=hidden name=feed_id value=\"");
      out.print( feed_id );
      out.write("\">\n   ");
      out.print( new_link.getIntoForm() );
      out.write("\n   ");
      out.print( austin.jspTools.UtilBean.getSubmitButton(ctx, ctx.getMap(austin.locale.ResourceList.CATALOG_MAP_UPLOAD), "upload_file", true) );
      out.write("\n</form>\n");
      out.print( ctx.getGUIContext().getLook().endParagraph() );
      out.write("\n\n");
	}else{
		out.println(austin.jspTools.UtilBean.showError(ctx, "Currently this feed is not supported"));
	}

      // Status form used by check_status_form; it is written for every source type.
      out.write("\n\n<form method=post name=\"status_sch_form\" action=\"");
      out.print( Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_SCHEDULE_POPUP) );
      out.write("\" onsubmit='return true'>\n<input type=hidden name=sch_id value=\"\">\n");
      out.print( new_link.getIntoForm() );
      out.write("\n</form>\n\n");
      out.print( back_link.displayBackTable(ctx));
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}

// Closes the body span opened after the header, before the client timing script is written.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Failures while timing are only printed, so they cannot stop the rest of the page from being
// written.
try {
	austinTimer.stop();
	out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
	AustinPerformance.update(subMenu, austinTimer.getDiff());
} catch (Throwable e) { e.printStackTrace(); }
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
	catch(Throwable t1)
	{
		// By default, a failure in the body writes a script that sends the top window to the
		// static error page.
		String popupJS = "<script language=\"JavaScript\">\ntop.document.location.href = \"" 
		+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
		+ "\"\n" + "</script>\n";

		try
		{

			// Errors that are not AustinException are logged with their stack trace; the default
			// script above is kept.
			if(!(t1 instanceof AustinException)) 
			{
				Logger.getLogger("jsp.footer").error("Not an AustinException", t1);
			}

			String exlist = austin.util.Configuration.getValue("exception_visible", "");
			// A stack trace replaces the redirect only when the setting is exactly "true" and the
			// user is an Austin user.
			boolean exceptionVisible = "true".equals(exlist);

			if(exceptionVisible && ctx.isAustin())
			{
				java.io.CharArrayWriter sw = new java.io.CharArrayWriter(1000);
				java.io.PrintWriter pw = new java.io.PrintWriter(sw);
				t1.printStackTrace(pw);
				popupJS = austin.jspTools.UtilBean.showError(ctx, sw.toString());
				pw.close();
			}
		}
		catch(Throwable t) {} 
		finally
		{
			// Runs even if building the message failed (the inner catch swallows that), so some
			// error output is always written.
			out.println(popupJS);
		}
	}
	finally
	{
		try
		{
			// Cleans up any DB state left by the body first, so the perf log is written in a fresh
			// transaction that is committed on its own.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		}
		catch(Throwable t)
		{
			// A failed perf-log write is rolled back and logged; the cleanup in the finally still
			// runs after it.
			ctx.getDBContext().rollback();
			t.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", t);
		}
		finally
		{
			ctx.getDBContext().cleanUp();
		}
		FuzaoThread.unregisterThread();
	} 

// A forward target set during the request is followed here, after cleanup and with the buffered
// output dropped.
if(ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()){
StringBuffer querystring = new StringBuffer("");
	HashMap forward_params_map = ctx.getGUIContext().getJSPForwardParams();
	if(forward_params_map != null && forward_params_map.size() > 0){
		int i = 0;
		// Parameters are joined in map iteration order, first with "?" and the rest with "&", so
		// {a=1, b=2} gives "?a=1&b=2"; keys and values are appended as they are.
		for(Map.Entry e : (Set<Map.Entry>) forward_params_map.entrySet()){
			String key_str = (String)e.getKey();
			String value_str = (String)e.getValue();
			if(i == 0)
				querystring.append("?" + key_str + "=" + value_str +"");
			else
				querystring.append("&" + key_str + "=" + value_str +"");
			i++;

		}
	}

	out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + querystring.toString());
	// Stops right after the forward so the trailing output is not written.
	if (true) return;

}


      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception ex) {
      // Drops buffered output and passes the exception to the container's error page; an Error is
      // rethrown as is, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Always flushes the writer and releases the page context, whether the page succeeded or
      // failed.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
