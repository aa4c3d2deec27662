/*
 * Renders an HTML page for the menu entry held in subMenu, inside a framed layout. It fetches or
 * creates a session-scoped AustinContext and forwards unauthenticated users to the login page
 * after remembering the requested URI. Otherwise it checks view access and writes a head with
 * session-timeout scripts and a breadcrumb path that is pushed into the parent frame. The body
 * shows one paragraph per workflow page the user may view. Timers on ctx.getPerfLog() are begun
 * and ended in nested pairs (Page, Header, Body) and dumped inside a database transaction in the
 * finally block. If the GUI context then holds a forward URL, the buffered output is discarded and
 * the request is forwarded there.
 */
package talladex;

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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

public class wfltop extends HttpJspBase
{
    	/**
    	 * Page object id used as the key for this page's URL, title, access check, audit row,
    	 * locale context and performance entries; it is static and not final, so one value is
    	 * shared by every instance.
    	 */
    	static int subMenu = ResourceList.PAGE_OBJ_WFL_TOP;

	public wfltop( )
	{
	}
	private boolean _jspx_inited = false;
	/**
	 * Only flips the flag once; synchronized so concurrent first requests see a consistent value.
	 */
	public final synchronized void _jspx_init() throws JasperException {
		if (!_jspx_inited) {
			_jspx_inited = true;
		}
	}
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		AustinContext ctx = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;

		try {
			_jspx_init();
			_jspxFactory = JspFactory.getDefaultFactory();
			// The charset set here is replaced further down by the one from Const.CHARSET_VALUE.
			response.setContentType("text/html;charset=ISO-8859-1");
			// An empty error page URL, a session, an 8192-char buffer and autoFlush; the buffer is
			// what out.clear() later discards before a forward, which only works while nothing has
			// been flushed yet.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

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

 		// Set cache headers
		response.setHeader("Pragma", "no-cache");
		// Together these headers tell browsers and proxies not to reuse a stored copy, so each
		// view is rendered against the current session state.
		response.setHeader("Expires", "-1");
		response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
  				response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
			boolean isNewContext = false;
			// Locking on the session makes the look-up-then-create atomic, so two concurrent
			// requests of one session end up sharing one AustinContext instead of each storing its
			// own.
			synchronized (session) {
				ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null){
					isNewContext = true;
					// instantiate the bean
					try {
						// Creation goes through Beans.instantiate with this class's loader; any
						// failure is wrapped in a ServletException and the page is not rendered.
						ctx = (AustinContext) Beans.instantiate(
							this.getClass().getClassLoader(),
							"austin.context.AustinContext");
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
      out.write('\n');

	if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
		// save the requested URI into the ctx object,
		// so once login is successful, we can redirect the page.
		FuzaoRequest fuzaoReq = new FuzaoRequest(request);
		// The requested URI is passed through validateGotoURL and stored as the forward URL, so
		// the login flow can send the user back here once the session is valid.
		String gotoURI = ctx.getGUIContext().validateGotoURL(
			fuzaoReq.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(gotoURI);

      out.write('\n');
      // Drops the blank output written so far; forward requires an unflushed buffer.
      out.clear();
      pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
			// Returns before the inner try, so no thread registration or timer has been started
			// that would need cleanup; the outer finally still flushes and releases the page
			// context.
			return;
		}

		try {
    // Paired with FuzaoThread.unregisterThread() in the finally block below, which runs on every
    // exit from this try.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		FuzaoRequest req = new FuzaoRequest(request);

		// ==================== PERFORMANCE Begin =====================
		ctx.getPerfLog().reset();
		// Resetting first means the dump in the finally block only holds entries from this
		// request; this outer entry is ended there too.
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
		// ==================== PERFORMANCE End   =====================

		int objectId = subMenu;

		// Is the page valid ?
		boolean needPrivilege = (objectId != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
						objectId != ResourceList.PAGE_OBJ_SIGN_OUT &&
						!((ISecurityAccessHandler)
					ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
					ctx.getPageId(objectId)+"__view"))&&
						objectId != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
						objectId != ResourceList.PAGE_OBJ_RENDERER &&
						objectId != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
						objectId != ResourceList.PAGE_OBJ_SIGN_OUT
						)?true:false;

		// needPrivilege is true only when the user lacks the page's "<pageId>__view" action and
		// the page is none of the listed exempt pages; notAustinOnly is true when the page is
		// flagged Austin-only and the current user is not an Austin user.
		boolean notAustinOnly =
						ctx.getPageAustinOnlyFlag(objectId) && !ctx.isAustin();
		// A page id starting with "HELP_" is always valid; otherwise the page is valid only if no
		// privilege is missing and it is not blocked as Austin-only. For example, a user without
		// the view action gets needPrivilege true and isValid false.
		boolean isValid = (ctx.getPageId(objectId).indexOf("HELP_") == 0) ||
					(needPrivilege ? false : !notAustinOnly);
		// Only clears the flag; the body checks ctx.isValid() and sets it back to true after
		// writing the warning.
		if (!isValid) {
			ctx.setValid(false);
		}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		// Used by the audit below as the company for Austin users.
		int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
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

      // initialTime is read by the footer script to measure client-side render time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Stopped in the footer; its difference is printed into the page and passed to
	// AustinPerformance.update.
	AustinTimer timer = new AustinTimer();
	if (null != req.getParameter("locale")) {
		String lang = "";
		String country = "";
		String variant = "";
		String param = req.getParameter("locale");
		// Splits on "_" into language, country and variant, so "fr_CA" gives ("fr", "CA", "") and
		// "de" gives ("de", "", ""); a fourth part is ignored, and because StringTokenizer skips
		// empty tokens "_CA" yields the language "CA".
		StringTokenizer tok = new StringTokenizer(param, "_");
		if (tok.hasMoreTokens()) {
			lang = tok.nextToken();
			if (tok.hasMoreTokens()) {
				country = tok.nextToken();
				if (tok.hasMoreTokens()) {
					variant = tok.nextToken();
				}
			}
		}
		Locale loc = new Locale(lang, country, variant);
		ctx.getLocaleContext().setLocale(loc);
	}

	// ==================== AUDIT BEGIN ===========================

	if ((1 & ((IUserData)
			ctx.getSecurityContext()).getLogFlag()) == 1) {

		// Audit runs only when bit 1 of the log flag is set: a flag of 3 gives 3 & 1 = 1 and logs,
		// a flag of 2 gives 0 and skips.
		int newUserId = ((IUserData)
				ctx.getSecurityContext()).getUserId();

		// Austin users are logged against the company in the context, all other users against the
		// company in their own user data.
		int newCompanyId =
				(ctx.isAustin()) ? companyId : ((IUserData)
				ctx.getSecurityContext()).getCompanyId();

		// One row per view, holding user, company, this page id and the current time.
		GenSecLogUseractivityTable.insert(ctx,
				new GenSecLogUseractivity(
					newUserId,
					newCompanyId,
					subMenu,
					new Date() ) );
	}

ctx.getLocalContext().setPage(subMenu);

// ==================== AUDIT END ===========================


//*************************************************
// PERF 
//*************************************************
       ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// Rebuilding the look here, before any head output, lets the stylesheet and paragraphs below
	// use the requested look.
	if (null != req.getParameter("display_look")) {
		ctx.getGUIContext().buildLook(
			req.getParameter("display_look"));
	}

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");


   // Timeout in seconds, with 60*30 = 1800 passed to checkInt as the default.
   int max_inactive_interval = StringUtils.checkInt(
   Configuration.getValue("max_inactive_interval"), 60*30);
   // With 1800 this is 300, so the scripts below warn after (1800 - 300) * 1000 = 1,500,000 ms and
   // say "5 minutes"; integer division means an interval under 360 prints "0 minutes".
   int how_long_before_warning = max_inactive_interval / 6;

      // Both script variants compare the time since the last post with the warning threshold; if
      // it is not yet reached they reschedule for the remaining time (threshold minus elapsed),
      // otherwise they ask the user and submit reset_session_form to /blank.jsp.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( how_long_before_warning / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( how_long_before_warning / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      // IE4 gets a hidden iframe plus a form targeting it; other browsers get a small popup window
      // that writes its own form and confirm dialog and then closes.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - how_long_before_warning) * 1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Build the path of the active page, from the top menu down to this page
	StringBuffer path = new StringBuffer();
	StringBuffer crumbs = new StringBuffer();
	// Breadcrumbs start at this page's menu and walk up through getParentMenu().
	TopMenu2 menu = ctx.getMenu(subMenu);
	// The scheme of the starting menu supplies every separator image, also for parent levels.
	IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	// The current page's cell is bold text without a link and takes the remaining width.
	crumbs.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	crumbs.append("<b><font color='#111111'>");
	crumbs.append(menu.getMainPageName(ctx));
	crumbs.append("</font></b></td>");
	// Each step puts a new linked cell and separator before the crumbs built so far. For C under B
	// under root A, the result is [A][sep][B][sep][C]. The root uses getName(), the other levels
	// getMainPageName(ctx).
	while (menu.getParentMenu() != null) {
		menu = menu.getParentMenu();
		String menuLabel = (null == menu.getParentMenu()) ? menu.getName()
				: menu.getMainPageName(ctx);
		StringBuffer previous = crumbs;
		crumbs = new StringBuffer();
		crumbs.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		crumbs.append(ctx.getPageURL(menu.getMainPageId()));
		crumbs.append("'><b><font color='#111111'>");
		crumbs.append(menuLabel);
		crumbs.append("</font></b></a></td>");
		crumbs.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
		// append(Object) copies the buffer's current text, so the older crumbs end up after the
		// new parent cell.
		crumbs.append((Object) previous);
	}
	path.append((Object) crumbs);
	path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// When the page's add flag is set, the script registers a link to this page with
	// LastVisitedModule in the nested left frame, checking each frame level for null first.
	if (ctx.getPageAddFlag(subMenu)) {
		String lastVisitedLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
				+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
				+ ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // escapeForJS lets the link HTML sit inside the single-quoted script argument.
      out.print( StringUtils.escapeForJS(lastVisitedLink) );
      out.write("');\n           }\n        }\n    }\n");
	}

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The crumb markup uses single-quoted attributes and is placed inside this double-quoted
      // script string; it replaces the parent's path_of_active_page element content only when that
      // element exists.
      out.print( path.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

//*************************************************
//   PERF END, PART I
//*************************************************
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
       ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	if ( ! ctx.isValid()) {  


      // The -1 and "Warning" form of startParagraph is used for the access warning instead of a
      // page paragraph.
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());

      // Resetting the flag keeps a denied page from marking the next request on this session's
      // context as invalid.
      ctx.setValid(true);
	} else {

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
 // Built from the current request; its table is written after the paragraphs.
 BackLink back_link = new BackLink(req);
      out.write('\n');

	// Workflow Console
	if (((ISecurityAccessHandler)
    		ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_WORKFLOW_CONSOLE__view)) { 

      out.write('\n');
      // Each section below uses its target page's id for title, link and description and is
      // written only if the user has that page's view action.
      out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE,
            ctx.getPageTitle(ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE),
            ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE, req));
      out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE));
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');
 		} 
      out.write('\n');
	// Setup Workgroups
	if (((ISecurityAccessHandler)
    		ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_WORKFLOW_SETUP__view)) { 

      out.write('\n');
      out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_WORKFLOW_SETUP,
			 ctx.getPageTitle(ResourceList.PAGE_OBJ_WORKFLOW_SETUP),
			 ResourceList.PAGE_OBJ_WORKFLOW_SETUP, req));
      out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_WORKFLOW_SETUP));
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');
 		} 
      out.write('\n');
	if (((ISecurityAccessHandler)
    		ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ITEM_WORKFLOW_STEP__view)) { 

      out.write('\n');
      out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP,
			 ctx.getPageTitle(ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP),
			 ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP, req));
      out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');
 		} 

      out.write('\n');
      out.print( back_link.displayBackTable(ctx));
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

	}  //if(ctx.isValid())	

//*************************************************
//   PERF END, PART II
//*************************************************
       ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // sPerformance gets the client time since initialTime; the server time is appended by the
      // Java code that follows.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        // Timing failures are only printed, so they do not send the page to the error handler.
        try {
		timer.stop(); 
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff()+ "]\";");
		AustinPerformance.update(subMenu, timer.getDiff());
        } catch(Throwable t) {
		t.printStackTrace();
        }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      // Written whether or not the page was valid.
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

	}
	catch (Throwable t) {
		// catch any exception to display the error-page.
		String error = "<script language=\"JavaScript\">\n" +
				"top.document.location.href = \"" +
				Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
				"</script>\n";
		// The default error output is a script that moves the top window to the static error page;
		// it is printed in the finally below even if building the detailed message fails.
		try {
			// AustinException is not logged here; any other Throwable is logged under
			// "jsp.footer".
			if (! (t instanceof AustinException) ) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			}
			// The stack trace replaces the redirect only when the exception_visible setting is
			// exactly "true" and the user is an Austin user.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				error = UtilBean.showError(ctx, caw.toString());
				pw.close();
			}
		} catch (Throwable t2) {

		} finally {
			out.println(error);
		}
	} finally {
		try {
			// Cleans up before the performance entries are written, then ends the outer Page timer
			// and dumps the log inside its own transaction, which is committed on success.
			ctx.getDBContext().cleanUp();
		       ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	                ctx.getDBContext().useTransaction(); 
			ctx.getPerfLog().dump();
		        ctx.getDBContext().commit();
		} catch (Throwable t) {
	                // Any failure while dumping rolls the transaction back and is logged; cleanUp
	                // runs again in every case.
	                ctx.getDBContext().rollback();
			t.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
		} finally {
			ctx.getDBContext().cleanUp();
		}
		// Remove the thread registration
		FuzaoThread.unregisterThread();
	}

// Without a pending forward, the rendered page is the response.
if (ctx == null || ctx.getGUIContext() == null ||
		!ctx.getGUIContext().isJSPForwardSet()) {

      out.write('\n');
      out.write('\n');
      out.write("\n\n");
	return;
}
if (ctx != null && ctx.getGUIContext().isJSPForwardSet()) {
	// Parameters are appended in HashMap iteration order, "?" before the first and "&" before the
	// rest, so {id=5, mode=edit} may give "?id=5&mode=edit"; names and values are added as they
	// are.
	StringBuffer params = new StringBuffer("");
	HashMap theHash = ctx.getGUIContext().getJSPForwardParams();
	// add the parameters to the URI
	if (theHash != null && theHash.size() > 0) {
		java.util.Iterator it = theHash.entrySet().iterator();
		String name = null;
		String value = null;
		Map.Entry entry = null;
		for (int i = 0; it.hasNext(); ++i) {
			entry = (Map.Entry) it.next();
			name = (String) entry.getKey();
			value = (String) entry.getValue();
			if (i == 0) {
				params.append("?" + name + "=" + value + "");
			} else {
				params.append("&" + name + "=" + value + "");
			}
		}
	}
	// Everything rendered so far is discarded, so only the forward target's output reaches the
	// client.
	out.clear();
	pageContext.forward(
		ctx.getGUIContext().getJSPForwardURL() + params.toString());
}

    } catch (Exception t) {
      // Any Exception clears the buffer and goes to the page context's exception handling, Errors
      // are rethrown unchanged, and other Throwables are wrapped in a ServletException.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever is left and releases the page context on every exit, including after a
      // forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
