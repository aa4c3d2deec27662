/*
 * Serves the item workflow step page as a servlet that writes HTML directly to the JSP output.
 * Each request loads or creates the session's AustinContext, forwards unauthenticated users to the
 * login page, and marks the context invalid when the privilege rules fail. It then applies locale
 * and look parameters, may log the visit, and writes a header with a session-timeout script and a
 * breadcrumb trail. The body is a stand-alone rendering widget, or a warning when the context is
 * invalid, followed by timing figures. Afterwards the performance log is committed, and a forward
 * URL set on the GUI context, with its parameters, is followed.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_element.common.SpecLoader;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class item_workflow_step extends HttpJspBase {
	/**
	 * Menu id of this page; every context lookup below (URL, page id, flags, menu, logging) is
	 * keyed by it.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP;

	Logger logger = Logger.getLogger("jsp.renderer");

	private boolean _jspx_inited = false;

	/**
	 * Synchronized so concurrent first requests see one consistent flag; setting it has no other
	 * effect here.
	 */
	public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
		if (! _jspx_inited) {
			_jspx_inited = true;
		}
	}

	/**
	 * Walks the path segments, split on both slash and backslash, tracking nesting depth, and
	 * rejects the path as soon as a ".." would climb above the starting level. For example
	 * "/a/../../b" goes a=1, ..=0, ..=-1 and returns false, while "/a/./b/.." ends at depth 1 and
	 * returns true. A path with no segments returns true.
	 */
	private static boolean staysWithinRoot(String path) {
		int depth = 0;
		StringTokenizer tk = new StringTokenizer(path, "/\\");
		while (tk.hasMoreTokens()) {
			String part = tk.nextToken();
			if ("..".equals(part)) {
				// Depth is decremented before the test, so the first ".." at the root already
				// yields -1 and fails.
				if (--depth < 0) {
					return false;
				}
			} else if (!".".equals(part)) {
				depth++;
			}
		}
		return true;
	}

	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws java.io.IOException, ServletException {
		//declare and set well-known variables:
		javax.servlet.jsp.JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		javax.servlet.http.HttpSession session = null;
		javax.servlet.jsp.JspWriter out = null;
		Object page = this;
		javax.servlet.jsp.JspWriter _jspx_out = null;


		try {
			_jspx_init();
			_jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// Requests a session and an 8 KB buffer; buffering lets out.clear() discard earlier
			// output before the forwards further down.
			pageContext = _jspxFactory.getPageContext(this, request, response,
						"", true, 8192, true);
			javax.servlet.ServletContext application = pageContext.getServletContext();
			javax.servlet.ServletConfig config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n\n");
			//initial anti-cache block
			response.setHeader("Pragma", "No-Cache");
			response.setDateHeader("Expires", 0);
			response.setHeader("Cache-Control", "no-Cache");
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
			//nocache
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Replaces the ISO-8859-1 content type set above with the configured charset.
			response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
			out.write("\n");
			//Authorization check
			AustinContext ctx = null;
			// Locking the session makes the check-and-create atomic, so two concurrent requests in
			// one session cannot each install their own context.
			synchronized (session) {
				ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null) {
					try {
						ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
					} catch (Exception e) {
						throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write("\n");
			// Unauthenticated users get the current URI, after validateGotoURL, stored as the
			// forward target, then the buffer is cleared and the request forwarded to the login
			// page; the return skips all page work and the finally cleanup below.
			if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
				HttpServletRequest fzrequest = new FuzaoRequest(request);

				String gotoUrl = ctx.getGUIContext().validateGotoURL(fzrequest.getRequestURI());
				ctx.getGUIContext().setJSPForwardURL(gotoUrl);

				out.write("\n");
				out.clear();
				pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

				return;
			}

			try {
				//register the jsp in the context
				austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

				//created a fuzao request object to use for fuzao parameters
				FuzaoRequest fzrequest = new FuzaoRequest(request);

				//set the page for performance
				ctx.getPerfLog().reset();
				// Opens the page-level timing entry; it is closed in the finally block just before
				// the log is dumped.
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

				//privilege check
				boolean bAccessDenied =
					subMenu		!= 	ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
					subMenu		!= 	ResourceList.PAGE_OBJ_SIGN_OUT &&
					!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
					subMenu 		!= 	ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
					subMenu 		!= 	ResourceList.PAGE_OBJ_RENDERER &&
                    subMenu         != 	ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
					subMenu 		!= 	ResourceList.PAGE_OBJ_SIGN_OUT;
				boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

				// Pages whose id starts with "HELP_" are never marked invalid; an invalid context
				// makes the body show the privilege warning instead of the widget.
				if ((bAccessDenied || bAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
					ctx.setValid(false);
				}

				//set the currentSubMenu in the GUIContext
				ctx.getGUIContext().setCurrentSubMenu(subMenu);

				//get the company id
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
		//startup 
		out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
		out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
		// Server-side timer for this render; its difference is written into the performance script
		// near the end.
		AustinTimer perfTimer = new AustinTimer();

		//setup locale
		if (null != fzrequest.getParameter("locale")) {
			//parse locale parameter
			String localeString = fzrequest.getParameter("locale");
			String language = "";
			String country = "";
			String variant = "";
			StringTokenizer tk = new StringTokenizer(localeString, "_");
			if (tk.hasMoreTokens()) {
				language = tk.nextToken();
				if (tk.hasMoreTokens()) {
					country = tk.nextToken();
					if (tk.hasMoreTokens()) {
						variant = tk.nextToken();
					}
				}
			}

			//set to the app context
			ctx.getLocaleContext().setLocale(new Locale(language, country, variant));

		}

		//start the logging
		int logactivity = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag();
		// Only bit 0 of the user's log flag turns on activity logging.
		if ((logactivity & 1) == 1) {
			int userId = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
			// Austin users are logged under the context's current company, others under their own
			// company id.
			int logCompanyId = ctx.isAustin() ? companyId : ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
			austin.gendb.GenSecLogUseractivityTable.insert(ctx,
					new austin.gendb.GenSecLogUseractivity(userId, logCompanyId, subMenu, new java.util.Date()));
		}

		//set the page
		ctx.getLocalContext().setPage(subMenu);
		//html header section
		ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

		//look
		if (null != fzrequest.getParameter("display_look")) {
			ctx.getGUIContext().buildLook(fzrequest.getParameter("display_look"));
		}

		out.write("\n\n\n<html>\n<head>\n<title>");
		out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
		out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
		out.print(Const.CHARSET_VALUE);
		out.write("\">\n\n");
		out.print(austin.jspTools.UtilBean.getHeadFont());
		out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
		//menu-up insert
		out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
		out.write("\n\n");
		out.print(ctx.getGUIContext().getLook().getStyleSheet());
		out.write("\n\n");
		out.print(austin.jspTools.UtilBean.getAppFont(ctx));
		out.write("\n\n");
		// javascript for session time out
		int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 60 * 30);
		int minToWarn = maxInactiveInterval / 6;

		out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
		// Integer division: a warning period under 60 seconds prints 0 minutes.
		out.print(minToWarn / 60);
		out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
		out.print(minToWarn / 60);
		out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
		out.print((maxInactiveInterval - minToWarn)*1000);
		out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
		//toolbar position
		out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
		out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
		//breadcrumb path of the active page
        StringBuffer pathOfActivePage = new StringBuffer();
        // Holds the cells built so far; each loop pass below wraps it with one more ancestor in
        // front.
        StringBuffer sbActive = new StringBuffer();
        
        austin.menu.TopMenu2 mn = ctx.getMenu(subMenu);
        
        austin.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(mn.getColorSchemeName());
        
        pathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        
        sbActive.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sbActive.append("<b><font color='");
        sbActive.append("#111111");
        sbActive.append("'>");
        String root = mn.getMainPageName(ctx);
        sbActive.append(root);
        sbActive.append("</font></b></td>");
        austin.menu.TopMenu2 parent = mn;
        // Walks up the parent chain, prepending each ancestor's link cell and separator image
        // ahead of what is already built. For menu C under B under A, the trail grows from [C] to
        // [B sep C] to [A sep B sep C]; the topmost ancestor shows getName(), the others their
        // main page name.
        while (null != (parent = parent.getParentMenu())) {
            String title = (null == parent.getParentMenu())
                          ? parent.getName()
                          : parent.getMainPageName(ctx);
            StringBuffer sb = new StringBuffer();
            sb.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            sb.append(ctx.getPageURL(parent.getMainPageId()));
            sb.append("'><b><font color='");
            sb.append("#111111");
            sb.append("'>");
            sb.append(title);
            sb.append("</font></b></a></td>");
            sb.append("<td valign='middle'>");
            sb.append(scheme.getSeparatorImgTag(ctx));
            sb.append("</td>");
            sb.append(sbActive);
            sbActive = sb;
        }
        
        pathOfActivePage.append(sbActive);
        pathOfActivePage.append("</tr></table>");
        
		 out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

		// For pages with the add flag, emits script that registers this page as a link in the left
		// frame's LastVisitedModule, but only when that frame chain and object exist.
		if (ctx.getPageAddFlag(subMenu)) {
			String appTitle = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
			appTitle += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

		out.write("\n   page_bookmark_mylinks_submenu_id = '");
		out.print(ctx.getPageId(subMenu));
		out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
		out.print(subMenu);
		out.write("', '");
		// The link markup is escaped for a JavaScript string literal because it is placed inside
		// single quotes.
		out.print(StringUtils.escapeForJS(appTitle));
		out.write("');\n           }\n        }\n    }\n");
		}

		out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
		// The breadcrumb HTML replaces the innerHTML of the parent window's path_of_active_page
		// element, if the parent has one.
		out.print(pathOfActivePage.toString());
		out.write("\";\n    }\n}\n\n</script>\n\n");
				
				ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

				//body section
				ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

				// The warning is shown once, and the flag is then reset because the context lives
				// in the session and would otherwise block the following requests too.
				if (!ctx.isValid()) {
					out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
					out.println("You do not have privilege to access this page.<br>");
					out.println(ctx.getGUIContext().getLook().endParagraph());
					ctx.setValid(true);
				} else {
					//main body
		out.write("\n");
		out.write("\n\n\n");
		out.write("\n");
		
				// alternate between two widget names on successive requests
				String TDRKey = "item_workflow_step_top_widget_seq";
				// Reads the stored sequence with 0 as fallback and stores the other value, so
				// successive requests in a session alternate between ITEMWFL0 and ITEMWFL1.
				int seq = StringUtils.checkInt((String) ctx.getSessionContext().getFromSession(TDRKey),0);
				ctx.getSessionContext().saveIntoSession(TDRKey,""+((seq+1)%2));

			// Spec version ids are prefetched into the cache before the widget is created and
			// rendered.
			SpecLoader.preFetchCachedSpecCurrentVersionIds(ctx);
			String randomWidgetName = "ITEMWFL"+seq;
			String randomWidgetPath = "content/ItemWorkflowStepScreen";
			// The "name" request parameter chooses the script path, with the generated widget name
			// as fallback; a name that climbs above the root, such as "../x", is replaced by the
			// generated name.
			String scriptPath = StringUtils.concatPath("/", StringUtils.checkString(fzrequest.getParameter("name"),randomWidgetName));
			if (!staysWithinRoot(scriptPath)) {
				scriptPath = StringUtils.concatPath("/", randomWidgetName);
			}
			trigo_rendering.interfaces.IStandAloneWidget sawidget = ctx.getRenderingMgr().getNewStandAloneWidget(fzrequest,randomWidgetPath,scriptPath,subMenu);
				// Debug output is switched off before plugging, which writes the widget into the
				// page buffer.
				sawidget.getRenderer().setDebug(false);
			//plug it
			sawidget.plug(fzrequest,out);

		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n\n\n<!-- start footer -->\n\n");
		
				}
				ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

				//performance display
				out.write("\n");
				// Client-side time is measured from the initialTime variable written at the start
				// of the page.
				out.write("\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
				// Timer and statistics failures are only printed, so the rest of the page and the
				// footer are still written.
				try {
					perfTimer.stop();
					out.println("sPerformance += \"[Server (ms): " + perfTimer.getDiff() + "]\";");

					//update perf numbers
					AustinPerformance.update(subMenu, perfTimer.getDiff());
				} catch (Throwable t) {
					t.printStackTrace();
				}

				out.write("\n// alert(sPerformance);\n</script>\n\n");
				//html footer section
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

			} catch (Throwable e) {
				// Default error output is a script that sends the top window to the static error
				// page; it is printed even if building the detailed version fails.
				String g = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
						"</script>\n";
				try {
					if (!(e instanceof AustinException)) {
							Logger.getLogger("jsp.footer").error("Not an AustinException", e);
					}
					String exception_visible = Configuration.getValue("exception_visible", "");
					// Only when exception_visible is exactly "true" and the user is an Austin user
					// is the stack trace rendered into the page instead of the redirect.
					if ("true".equals(exception_visible) && ctx.isAustin()) {
						java.io.CharArrayWriter charArrWr = new java.io.CharArrayWriter(1000);
						java.io.PrintWriter pr = new java.io.PrintWriter(charArrWr);
						e.printStackTrace(pr);
						g = austin.jspTools.UtilBean.showError(ctx, charArrWr.toString());
						pr.close();
					}
				} catch (Throwable t) {

				} finally {
					out.println(g);
				}

			} finally {
				try {
					//clean up contexts
					ctx.getDBContext().cleanUp();
					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

					//flush the performance stats
					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();

					//release the connection
					ctx.getDBContext().commit();
				} catch (Throwable t) {
					ctx.getDBContext().rollback();
					t.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback", t);
				} finally {
					ctx.getDBContext().cleanUp();
				}

				//release the thread registration
				austin.util.FuzaoThread.unregisterThread();
			}

			// Without a forward URL set on the GUI context the page is complete; otherwise the
			// stored parameters are added to the URL and the request is forwarded.
			if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
				out.write("\n");
				out.write("\n");
				out.write("\n");
				return;
			}

			//parse out the parameters
			StringBuffer parameters = new StringBuffer("");
			java.util.HashMap params = ctx.getGUIContext().getJSPForwardParams();
			if (null != params && params.size() > 0) {
				java.util.Iterator it = params.entrySet().iterator();
				int counter = 0;
				while (it.hasNext()) {
					java.util.Map.Entry e = (java.util.Map.Entry)it.next();
					String key = (String)e.getKey();
					String val = (String)e.getValue();

					// The first entry is prefixed with "?" and the rest with "&", so {a=1, b=2}
					// yields "?a=1&b=2" in the map's iteration order.
					if (counter == 0) {
						parameters.append("?" + key + "=" + val + "");
					} else {
						parameters.append("&" + key + "=" + val + "");
					}

					counter++;
				}
			}

			// The rendered page is discarded from the buffer so the forward target's output
			// replaces it.
			out.clear();
			pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + parameters.toString());
			
		} catch (Exception t) {
			// Uncaught exceptions clear any buffered output and go to the container's page error
			// handling; Errors propagate unchanged and other throwables are wrapped in a
			// ServletException.
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
		} catch (Error t) {
			throw t;
		} catch (Throwable t) {
			throw new ServletException(t);
		} finally {
			// The writer is flushed and the page context released on every exit, including the
			// early returns.
			if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
