/*
 * Renders a menu parent page as HTML. It makes sure the session holds an AustinContext and sends a
 * user who is not logged in to the login page; otherwise it checks page privileges, applies locale
 * and look parameters, logs user activity and writes the page head with session-timeout scripts.
 * The body shows either a no-privilege warning, or one paragraph for each child page the user may
 * view followed by a back table and a timing script. An error becomes either an error-page
 * redirect or a visible stack trace, and a finally block closes the performance log and database
 * work and unregisters the thread. When the GUI context holds a forward URL, the request is
 * forwarded there with its stored parameters.
 */
package cyvaro;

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
import java.util.Set;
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

public class spec_map_parent extends HttpJspBase {


	/**
	 * Page identifier shared by every request. It selects the title, URL, page id, view privilege,
	 * color scheme, activity log entry and performance labels used below.
	 */
	static int	subMenu = ResourceList.PAGE_OBJ_SPEC_MAP_PARENT;


  /**
   * Set to true by _jspx_init and read by nothing else shown here.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests set the flag only once; it does no other setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  /**
   * Handles one request. The outer try flushes output and releases the page context on every path.
   * The inner try/finally pairs FuzaoThread.registerJSP with unregisterThread and always closes
   * the database context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a page context with a session and an 8192-character auto-flushing buffer. That
      // buffer is what lets out.clear() discard output before the forwards below, as long as
      // nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,"", true, 8192, true);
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
      // These three headers ask browsers and proxies not to cache the response.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the configured charset, which the
      // meta tag in the head repeats.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // Locking the session makes the lookup and the creation one step. Two concurrent requests in
      // the same session therefore share a single AustinContext instead of each storing its own.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception _bean_exc) { 
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext",_bean_exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

	// A context whose security state is not valid counts as not logged in. The current URI, after
	// validateGotoURL, is stored as the forward URL and the request goes to the login page.
	if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

		FuzaoRequest req = new FuzaoRequest(request);

		String urlToReturn = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(urlToReturn);

		out.write("\n");
		// Discards the buffered newlines, because a forward needs a response that has not been
		// committed.
		out.clear();
		{
          pageContext.forward( ""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"" );
        }
	}
	else {
	try {

		// Ties this thread to the page URL; the finally block further down calls
		// FuzaoThread.unregisterThread to undo it.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		FuzaoRequest req = new FuzaoRequest(request);

		// Clears the session-scoped performance log so that the timings dumped at the end cover
		// only this request.
		ctx.getPerfLog().reset();

		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

		// True only when the page is not one of the listed exempt pages and the user lacks the
		// view action named after the page id. For example, a page id X is checked as X__view.
		boolean bNoPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
			(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
			!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
				ctx.getPageId(subMenu) + "__view")) &&
			(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
			(subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
			(subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
			(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

		// Ends up true only when the page is marked Austin-only and the current context is not
		// Austin; otherwise it is false.
		boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);

		if (bAustinOnly && !ctx.isAustin()) {
			bAustinOnly = true;
		}
		else {
			bAustinOnly = false;
		}

		boolean bInvalid = bNoPrivilege || bAustinOnly;

		// Help pages stay accessible
		if (bInvalid && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
			// Pages whose id starts with HELP_ (indexOf returns 0) are never flagged. Any other
			// invalid page marks the context, so the body shows a warning instead of content.
			ctx.setValid(false);
		}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);


		// Read before rendering starts. It is the company logged for user activity when the
		// context is Austin.
		int soldToCompanyId = ctx.getCompanyId();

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

	// Server-side timer that is read near the end of the page to report server time in the footer
	// script and to AustinPerformance.
	AustinTimer timer = new AustinTimer();

	// Check for locale setting
	if (null != req.getParameter("locale")) {

	    // The value is split on underscores into up to three parts. For example, en_US gives
	    // language en and country US with no variant, and fr gives language fr only. Any parts
	    // after the third are ignored.
	    String sLocale = req.getParameter("locale");

	    // Default values
	    String sLanguage = "";
	    String sCountry = "";
	    String sVariant = "";

	    StringTokenizer tokenizer = new StringTokenizer(sLocale, "_");

	    if (tokenizer.hasMoreTokens()) {
		sLanguage = tokenizer.nextToken();

		if (tokenizer.hasMoreTokens()) {
		    sCountry = tokenizer.nextToken();

		    if (tokenizer.hasMoreTokens()) {
			sVariant = tokenizer.nextToken();
		    }
		}
	    }

	    // Set the user's locale

	    ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
	}

	// Only bit 1 of the user's log flag matters. A flag of 3 is logged (3 & 1 = 1), while a flag
	// of 2 is not (2 & 1 = 0).
	if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {

	    int	iUserId = ((IUserData) ctx.getSecurityContext()).getUserId();

	    // If the current company is Austin, log the currently selected company id
	    int	iCurrentCompanyId = ctx.isAustin() ? soldToCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();

	    // Writes one activity row per page view, holding the user, the company, the page
	    // identifier and the current time.
	    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, iCurrentCompanyId, subMenu, new Date()));
	}


	ctx.getLocalContext().setPage(subMenu);
	// Header timing runs from here to the end of the breadcrumb script and is closed before body
	// timing starts.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// A display_look parameter rebuilds the look before getLook() is used for the style sheet, the
	// paragraphs and the bottom row below.
	if (null != req.getParameter("display_look")) {
			ctx.getGUIContext().buildLook(req.getParameter("display_look"));
	}

	out.write("\n\n");
	out.write("\n");
	out.write("<html>\n");
	out.write("<head>\n");
	out.write("<title>");
	out.print( Tools.displayTitle(ctx, subMenu) );
	out.write("</title>\n");


	out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
	out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
	out.print( Const.CHARSET_VALUE );
	out.write("\">\n");
	out.write("\n");
	out.print( UtilBean.getHeadFont() );
	out.write("\n");
	out.write("<script src=\"/js/tools.js\"></script>\n");
	out.write("\n");
	out.write("\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
	out.write("\n");
	out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
	out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
	out.write("\n");
	out.write("<script>\n");
	out.write("function nyi() { alert('not yet implemented');}\n");
	out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
	out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
	out.write("Menu.prototype.showTimeout = 250;\n");
	out.write("Menu.prototype.closeTimeout = 250;\n");
	out.write("</script>\n");
	out.write("\n\n");


	out.write("\n\n");
	out.print( ctx.getGUIContext().getLook().getStyleSheet() );
	out.write("\n\n");
	out.print( UtilBean.getAppFont(ctx) );
	out.write("\n\n");

	// Warn the user one sixth of the session timeout before it expires
	int	iMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	// With a value of 1800 seconds the warning is 300 seconds. The scripts below then fire after
	// (1800 - 300) * 1000 = 1500000 ms and tell the user that 300 / 60 = 5 minutes remain. Integer
	// division drops any remainder in both steps.
	int	iMaxInactiveIntervalWarning = iMaxInactiveInterval/6;

	out.write("\n");
	out.write("<script language=\"JavaScript\">\n");
	out.write("\n");
	out.write("\n");
	// Both script functions compare the time since the last post with the same threshold. If it
	// has been reached they ask the user and, on consent, submit reset_session_form to /blank.jsp
	// and schedule the next check; otherwise they reschedule themselves for the remaining time.
	out.write("    setLastPostTime();\n");
	out.write("    function resetTrigoSessionIE4()\n");
	out.write("    {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write(")\n");
	out.write("        {\n");
	out.write("            if (window.confirm(\"Your session will time-out in ");
	out.print( iMaxInactiveIntervalWarning/60 );
	out.write(" minutes. Would you like to reset your session with the server?\"))\n");
	out.write("            {\n");
	out.write("                var f = document.reset_session_form;\n");
	out.write("                f.submit();\n");
	out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write(");\n");
	out.write("            }\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n");
	out.write("\n");
	// Popup variant, which writes the form and the confirm dialog into a small window. It is used
	// when the IE4 branch below does not apply.
	out.write("    function resetTrigoSessionPopup(a) {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write(")\n");
	out.write("        {\n");
	out.write("            h = 100;\n");
	out.write("            w = 100;\n");
	out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
	out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
	out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
	out.write("                \n");
	out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
	out.write("            reset_session_window.document.writeln('<html><body>');\n");
	out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
	out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
	out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
	out.print( iMaxInactiveIntervalWarning/60 );
	out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
	out.write("            reset_session_window.document.writeln('    {');\n");
	out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
	out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write(");');\n");
	out.write("            reset_session_window.document.writeln('    }');\n");
	out.write("            reset_session_window.document.writeln('<\\/script>');\n");
	out.write("            reset_session_window.document.writeln('</body></html>');\n");
	out.write("            reset_session_window.close();\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n");
	out.write("\n");
	// IE4 browsers get a hidden iframe as the form target and the inline confirm; other browsers
	// use the popup. In either case the first check is scheduled at the full threshold.
	out.write("    if (IE4)\n");
	out.write("    {\n");
	out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
	out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
	out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
	out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write(");\n");
	out.write("    }\n");
	out.write("    else\n");
	out.write("    {\n");
	out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print( (iMaxInactiveInterval-iMaxInactiveIntervalWarning)*1000 );
	out.write(");\n");
	out.write("    }\n");
	out.write("</script>\n");
	out.write("\n");
	out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
	out.write("\n");
	out.print( UtilBean.getToolbarPos(ctx) );
	out.write("\n");
	out.write("\n");
	out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
	out.write("\n");
	out.write("<style type=\"text/css\">\n");
	out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
	out.write("</style>\n");
	out.write("\n");
	out.write("</head>\n");
	out.write("\n");
	out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	out.write("");


	    // Build the breadcrumb path from the current menu up to its root
	    StringBuffer	bufPath = new StringBuffer();
	    // bufMenuPathInfo collects the cells from the current page upward, and bufPath wraps them
	    // in a one-row table.
	    StringBuffer	bufMenuPathInfo = new StringBuffer();

	    TopMenu2 mainMenu=ctx.getMenu(subMenu);
	    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(mainMenu.getColorSchemeName());

	    bufPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	    // The current page's own name is bold and unlinked and takes the remaining width of the
	    // row.
	    bufMenuPathInfo.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>" +
	      "<b><font color='#111111'>" +
	      mainMenu.getMainPageName(ctx) +
	      "</font></b></td>");



	// Each pass moves one level up and places that level's link and a separator in front of the
	// cells built so far. For a page C under B under root A, the result reads A, separator, B,
	// separator, C. Only the root shows getName(); the other levels show their main page name.
	while(mainMenu.getParentMenu()!=null)
	{
			mainMenu=mainMenu.getParentMenu();
			String strChoice= null == mainMenu.getParentMenu() ? mainMenu.getName() : mainMenu.getMainPageName(ctx);

			// Keeps the cells built so far so they can be appended after the new parent cell.
			StringBuffer	bufTemp = bufMenuPathInfo;

			bufMenuPathInfo = new StringBuffer();

    		bufMenuPathInfo.append(
          "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" +
          ctx.getPageURL(mainMenu.getMainPageId()) + "'>" +
          "<b><font color='#111111'>" +
          strChoice +
          "</font></b></a></td>" +
					"<td valign='middle'>" +
					colorScheme.getSeparatorImgTag(ctx) +
					"</td>" +
					bufTemp
					);
	}

    bufPath.append(bufMenuPathInfo);

    		bufPath.append("</tr></table>");
	out.write("\n");
	out.write("\n");
	out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
	out.write("\n");
	out.write("<script language='JavaScript'>\n");
	out.write("\n");
	out.write("var page_bookmark_mylinks_extra = '';\n");
	out.write("var page_bookmark_mylinks_title = '';\n");
	out.write("var page_bookmark_mylinks_submenu_id = '';\n");
	out.write("");


		// For pages with the add flag, a link cell is escaped for JavaScript and passed to addLink
		// in the left frame, reached as top.frames[0].frames[0].frames[0]. The call is made only
		// when each frame and LastVisitedModule.instance exist.
		if (ctx.getPageAddFlag(subMenu))
		{
		    StringBuffer	sb = new StringBuffer();

			sb.append("<a class=popupMenu target=rightframe href=\"");
			sb.append(ctx.getPageURL(subMenu));
			sb.append("\">");
			sb.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
			sb.append(ctx.getPageTitle(subMenu));
			sb.append("</td></a>");

			out.write("\n");
			out.write("   page_bookmark_mylinks_submenu_id = '");
			out.print( ctx.getPageId(subMenu) );
			out.write("';\n");
			out.write("   var trigoframe = top.frames[0];\n");
			out.write("    if (trigoframe != null)\n");
			out.write("    {\n");
			out.write("        var contentframe = trigoframe.frames[0];\n");
			out.write("        if (contentframe != null)\n");
			out.write("        {\n");
			out.write("           var leftfrm = contentframe.frames[0];\n");
			out.write("           if (leftfrm != null\n");
			out.write("               && leftfrm.LastVisitedModule != null\n");
			out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
			out.write("           {\n");
			out.write("               leftfrm.LastVisitedModule.instance.addLink('");
			out.print( subMenu );
			out.write("', '");
			out.print( StringUtils.escapeForJS(sb.toString()) );
			out.write("');\n");
			out.write("           }\n");
			out.write("        }\n");
			out.write("    }\n");
		}

	out.write("\n");
	out.write("\n");
	out.write("if (window.parent)\n");
	out.write("{\n");
	out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
	out.write("    {\n");
	out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
	// The path uses single-quoted attributes, so printing it raw inside this double-quoted
	// JavaScript string leaves the string intact. It is shown only if the parent document has a
	// path_of_active_page element.
	out.print(bufPath.toString());
	out.write("\";\n");
	out.write("    }\n");
	out.write("}\n");
	out.write("\n");
	out.write("</script>\n");
	out.write("\n");

	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// The flag was cleared above for a page the user may not view, and the warning replaces the
	// body. setValid(true) then restores the session-scoped context so the next page starts out
	// valid.
	if (!ctx.isValid())
	{
			out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.println("You do not have privilege to access this page.<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());
			ctx.setValid(true);
	}
	else
	{

	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");

	// Built from this request; it supplies the back table printed after the child paragraphs.
	BackLink back = new BackLink(req);

	// Show a paragraph for each child page the user may view
	out.write("\n");

	// Each child page is listed with its title and description only when the user holds its view
	// action. A user with neither action sees just the back table.
	if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_MAPPING_CONSOLE__view)) {
		out.write("\n");
		out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_MAPPING_CONSOLE,
			ctx.getPageTitle(ResourceList.PAGE_OBJ_MAPPING_CONSOLE), ResourceList.PAGE_OBJ_MAPPING_CONSOLE, req) );
		out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_MAPPING_CONSOLE) );
		out.write("\n");
		out.print( ctx.getGUIContext().getLook().endParagraph() );
		out.write("\n");
	}

    out.write("\n");

	if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPEC_MAP__view)) {
		out.write("\n");
		out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_MAP,
			ctx.getPageTitle(ResourceList.PAGE_OBJ_SPEC_MAP), ResourceList.PAGE_OBJ_SPEC_MAP, req) );
		out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_SPEC_MAP) );
		out.write("\n");
		out.print( ctx.getGUIContext().getLook().endParagraph() );
		out.write("\n");
	}

    out.write("\n");
    out.print( back.displayBackTable(ctx) );
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- start footer -->\n");
    out.write("\n");
    	}
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

	out.write("\n");
	out.write("\n");
	out.write("<script>\n");
	out.write("if (null != initialTime)\n");
	out.write("{\n");
	out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
	out.write("}\n");
	out.write("");


	// Timing failures are printed and swallowed so that the footer and the bottom row still
	// render.
	try {
	  timer.stop();
	  // Adds the server time to the client time computed from initialTime; the alert that would
	  // show both stays commented out in the script.
	  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	  AustinPerformance.update(subMenu, timer.getDiff());
	} catch (Throwable ex) {
	  ex.printStackTrace();
	}

	out.write("\n");
	out.write("// alert(sPerformance);\n");
	out.write("</script>\n");
	out.write("\n");
	out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
	out.write("       \n");
	out.write("\n");
	out.write("</body>\n");
	out.write("</html>\n");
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
	} catch (Throwable ex) {
		// Redirect to the static error page unless the stack trace may be shown
		String sError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
			Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
		// Errors that are not an AustinException are logged. When the exception_visible setting is
		// exactly "true" and the context is Austin, the stack trace is shown through
		// UtilBean.showError instead of the redirect script. Any failure along the way is ignored,
		// and whatever sError holds is still printed.
		try {
			if (!(ex instanceof AustinException)) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
			}
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				ex.printStackTrace(pw);
				sError = UtilBean.showError(ctx, caw.toString());
				pw.close();
			}
		}
		catch (Throwable ignored) {
		}
		finally {
			out.println(sError);
		}
	} finally {
		// Closing order is: clean up the database context, end the page timer, start a
		// transaction, dump the performance log, then commit. Any failure rolls back, and cleanUp
		// runs again in either case.
		try {
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

			ctx.getDBContext().useTransaction();

	   		ctx.getPerfLog().dump();

			ctx.getDBContext().commit();
		}
		catch (Throwable ex) {
			ctx.getDBContext().rollback();
			ex.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
		}
		finally {
			ctx.getDBContext().cleanUp();
		}

		// Undoes registerJSP from the start of the page, including after an error.
		FuzaoThread.unregisterThread();
	}

	// When page code has set a forward URL, its parameters are joined into a query string and the
	// request is forwarded, discarding the buffered page.
	if (null != ctx &&
		null != ctx.getGUIContext() &&
		ctx.getGUIContext().isJSPForwardSet()) {

		StringBuffer	sbQS = new StringBuffer("");

		HashMap map = ctx.getGUIContext().getJSPForwardParams();

		if (null != map && map.size() > 0) {
			// The first entry starts with ? and later entries with &. Keys and values are appended
			// as they stand, in HashMap iteration order, so {a=1, b=2} can give ?a=1&b=2.
			int x = 0;
			for (Map.Entry me : (Set<Map.Entry>) map.entrySet()) {
				String sKey = (String) me.getKey();

				String sValue = (String) me.getValue();

				if (x == 0 ) {
					sbQS.append("?" + sKey + "=" + sValue + "");
				}
				else {
					sbQS.append("&" + sKey + "=" + sValue + "");
				}

				x++;
			}
		}

		String sURL = ctx.getGUIContext().getJSPForwardURL() + sbQS.toString();

		out.clear();
          pageContext.forward( ""+sURL+"" );
  }
	else {
		out.write("\n");
		out.write("\n");
		out.write("\n\n");
	}
	}
  }
  catch (Exception ex) {
    // Any exception that escapes, including one from the forwards, clears unflushed output and is
    // passed to the page context's exception handling.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  }
  finally {
    // Flushes whatever remains and returns the page context to the factory on every path.
    if (out instanceof JspWriterImpl) {
      ((JspWriterImpl) out).flush();
      }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
