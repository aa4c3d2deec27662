/*
 * Renders and saves the table of which object actions each role holds in the session's default
 * object group. Each request gets or creates the session context, forwards to login if
 * authentication is invalid, and runs an access checkpoint that can mark the context invalid. It
 * then optionally applies a locale, look or activity log entry, and writes the page head with a
 * session-timeout script and a breadcrumb path. A valid context gets the body: an "obg_save" post
 * is turned back into per-role action lists by buildAccess, reading checkbox names built by
 * getCheckBoxName. The ORM rows are then re-read and drawn as one checkbox column per visible
 * role, plus a column for an unmapped role. Finally the performance timings are logged, database
 * cleanup runs in a finally block, and any forward stored in the GUI context is followed.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.ObjectGroupEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecObtObjectType;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.security.gui.common.ObjectTypeActionsView;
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

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet for the system-wide access page. Its only shared state is the static page id and the
 * init flag; all per-user data lives in the session's context object.
 */
public class edit_system_wide_access extends HttpJspBase {

	/**
	 * Page id used throughout for the URL, title, access check, activity log entry, menu lookup
	 * and performance-log keys.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS;

	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/edit_system_wide_access.jsp#1 $";
	static final String cvsTagName = "$Name$";

	/**
	 * Prefix shared by the rendered checkbox names and buildAccess; both go through
	 * getCheckBoxName, so the names posted back always match what is read.
	 */
	static final String sPREFIX = "obg_cb";

	/**
	 * Role id comes before the action name, e.g. action "Screen__view" and role "12" give
	 * "obg_cb_12_Screen__view", and the new-role column uses "new", giving
	 * "obg_cb_new_Screen__view".
	 */
	static String getCheckBoxName(final String actionName, final String roleId) {
		return sPREFIX + "_" + roleId + "_" + actionName;
	}

	/**
	 * Returns, in the order of actions, those actions whose checkbox for roleId was posted as
	 * "on". Unchecked and disabled boxes are not sent by the browser, so they are left out, and
	 * with none checked the result is an empty array.
	 */
	static GenSecOacObjectAction[] buildAccess(
		final GenSecOacObjectAction[] actions,
		final String roleId,
		final HttpServletRequest request) {

		int i;

		// collect the actions whose checkbox is set
		ArrayList list = new ArrayList(actions.length);

		for (i = 0; i < actions.length; i++) {

			GenSecOacObjectAction action = actions[i];

			// Comparing from the constant side means a missing parameter (null) simply counts as
			// unchecked.
			if ("on".equals(request.getParameter(getCheckBoxName(action.getName(), roleId)))) {

				list.add(action);
			}
		}

		// Passing a typed zero-length array makes toArray return a GenSecOacObjectAction[], so the
		// cast cannot fail.
		return (GenSecOacObjectAction[]) list.toArray(new GenSecOacObjectAction[0]);

	}

	/**
	 * Set once by _jspx_init; nothing else reads it.
	 */
	private boolean _jspx_inited = false;

	/**
	 * Synchronized so concurrent first requests set the flag only once; it performs no other
	 * setup.
	 */
	public final synchronized void _jspx_init() throws JasperException {
		if (!_jspx_inited) {
			_jspx_inited = true;
		}
	}

	/**
	 * Builds the whole response for one request; the outer try's finally always flushes the writer
	 * and releases the page context, even after the early login forward returns.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
	  throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;

		try {
			_jspx_init();
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// Requests a session, an 8192-character buffer and auto-flush; everything written
			// stays in the buffer until it fills, which lets the later clear and forward calls
			// work.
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
			// disable caching of the page
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Overrides the content type set above; this works because the response is not
			// committed yet, since only buffered newlines have been written.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write("\n");

			AustinContext ctx;

			// Locking the session ensures two parallel requests of one session cannot each create
			// and store their own context bean.
			synchronized (session) {
				ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null) {
					try {
						// A failure to instantiate the bean is rethrown as a ServletException
						// naming the class.
						ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
					}
					catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write("\n");

			// forward to the login page if the security context is not valid
			if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

				FuzaoRequest req1 = new FuzaoRequest(request);
				// The requested URI, passed through validateGotoURL, is stored as the forward URL
				// before the request is sent to the login page.
				String gotoUrl = ctx.getGUIContext().validateGotoURL(req1.getRequestURI());
				ctx.getGUIContext().setJSPForwardURL(gotoUrl);
				out.write("\n");
				// The buffer is cleared because a forward needs an uncommitted response with no
				// page output in front of it.
				out.clear();
				pageContext.forward(
					"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				// Returning here skips the body and the inner cleanup block; only the outer
				// finally runs.
				return;
			}

			try {
				// Paired with FuzaoThread.unregisterThread in the inner finally block.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

				//get the fuzaorequest
				FuzaoRequest fr = new FuzaoRequest(request);

				// Reset performance logging
				ctx.getPerfLog().reset();
				// The "Page::" timing opened here is closed and dumped in the inner finally block,
				// so it also covers failed requests.
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

				// security checkpoint: page access control single point of entry
				boolean aValidSubmenu = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
					&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

				// bypass this on the form actions
				boolean hasAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
					ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
					||
					subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
					||
					subMenu == ResourceList.PAGE_OBJ_RENDERER
					||
					subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
					||
					subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;

				// A page flagged as restricted denies every user for whom ctx.isAustin() is false,
				// whatever their role rights.
				boolean austinPage = ctx.getPageAustinOnlyFlag(subMenu);

				boolean austinOnly = austinPage && !(ctx.isAustin());

				//deem the user context invalid if access is denied AND the
				// requested resource is not on Help.

				boolean nukeUserContext = ((aValidSubmenu && !hasAccess) || austinOnly);

				// Page ids starting with "HELP_" are never invalidated; for other pages an invalid
				// context makes the body below print a warning instead of the form.
				if (nukeUserContext && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
					ctx.setValid(false);
				}
				ctx.getGUIContext().setCurrentSubMenu(subMenu);

				// end security checkpoint
				int coid = ctx.getCompanyId();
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
				out.write(
					"\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");

				//**
				//** Set start time to allow performance testing
				//**
				AustinTimer timer = new AustinTimer();

				out.write(
					"<script>var initialTime = (new Date()).valueOf();</script>\n");

				//set locale if needed

				if ((null != fr.getParameter("locale"))) {
					// Splits the parameter on underscores: "en_US" gives language "en", country
					// "US", variant "", and "de" gives ("de", "", ""); tokens after the third are
					// ignored.
					String mlocale = fr.getParameter("locale");
					String language = "";
					String country = "";
					String variant = "";
					StringTokenizer t = new StringTokenizer(mlocale, "_");
					if (t.hasMoreTokens()) {
						language = t.nextToken();
						if (t.hasMoreTokens()) {
							country = t.nextToken();
							if (t.hasMoreTokens()) {
								variant = t.nextToken();
							}
						}
					}
					ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
				}

				//logging
				int checkACC = ((IUserData) ctx.getSecurityContext()).getLogFlag();

				// Only bit 0 of the user's log flag triggers the activity row; other bits are not
				// checked here.
				if ((checkACC & 1) == 1) {
					int logId = ((IUserData) ctx.getSecurityContext()).getUserId();
					// A user for whom isAustin() is true is logged against the company currently
					// in the context, others against their own company.
					int logCo = ctx.isAustin()
						? coid
						: ((IUserData) ctx.getSecurityContext()).getCompanyId();

					GenSecLogUseractivity la = new GenSecLogUseractivity(
						logId,
						logCo,
						subMenu,
						new Date());

					GenSecLogUseractivityTable.insert(ctx, la);
				}

				// set the page
				ctx.getLocalContext().setPage(subMenu);

				// start header timing
				ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

				// display style
				if (null != fr.getParameter("display_look")) {
					// Applied before the head is written, so the style sheet printed below already
					// reflects the chosen look.
					ctx.getGUIContext().buildLook(fr.getParameter("display_look"));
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
				/* 
				* Determine number of seconds after which we present the user 
				* with a message that their session is about to time-out
				*/
				int totalTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
				// The warning comes a sixth of the timeout before expiry: for 1800 s it is 300 s,
				// the script waits (1800-300)*1000 = 1500000 ms and the message says 300/60 = 5
				// minutes; integer division turns 50 s into "0 minutes".
				int warnBefore = totalTimeout / 6;
				out.write(
					"\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print(
					((totalTimeout - warnBefore) * 1000));
				out.write(
					")\n        {\n            if (window.confirm(\"Your session will time-out in ");
				out.print(
					warnBefore / 60);
				out.write(
					" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print(
					(totalTimeout - warnBefore) * 1000);
				out.write(
					");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print(
					(totalTimeout - warnBefore) * 1000);
				// If the timer fires early, it is re-armed for the remaining time, the full delay
				// minus the time since the last post.
				out.write(
					"-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print(
					((totalTimeout - warnBefore) * 1000));
				out.write(
					")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
				out.print(
					warnBefore / 60);
				out.write(
					" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print(
					(totalTimeout - warnBefore) * 1000);
				out.write(
					");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print(
					(totalTimeout - warnBefore) * 1000);
				// Browsers flagged IE4 reset the session by submitting a form into a hidden
				// iframe; all others use a small popup window that holds the same form.
				out.write(
					"-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print(
					(totalTimeout - warnBefore) * 1000);
				out.write(
					");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print(
					(totalTimeout - warnBefore) * 1000);
				out.write(
					");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

			/* create path buffer */

			StringBuffer path_buf = new StringBuffer();
			// part_path starts with the current page as the rightmost, unlinked cell; each loop
			// pass puts a parent link and a separator in front of it.
			StringBuffer part_path = new StringBuffer();

			TopMenu2 tm = ctx.getMenu(subMenu);

			IColorScheme scheme = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

			path_buf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
			part_path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
			part_path.append("<b><font color='#111111'>");
			part_path.append(tm.getMainPageName(ctx));
			part_path.append("</font></b></td>");

			//
			// add leading separator mark from scheme if this is the
			// tail end of path
			//
			String sep;

			//
			while (tm.getParentMenu() != null) {

				tm = tm.getParentMenu();

				// The topmost menu, which has no parent, is labelled by its name; every lower
				// ancestor is labelled by its main page name.
				String label = (null != tm.getParentMenu()) ? tm.getMainPageName(ctx) : tm.getName();

				sep = scheme.getSeparatorImgTag(ctx);

				// The old buffer is kept and appended after the new cells, which prepends them:
				// for C under B under A the result reads A, sep, B, sep, C.
				StringBuffer old_part_path = part_path;
				part_path = new StringBuffer();

				// hierarchy links level
				part_path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
				part_path.append(ctx.getPageURL(tm.getMainPageId()));
				part_path.append("'><b><font color='#111111'>");
				part_path.append(label);
				part_path.append("</font></b></a></td>"); // todo: style length

				part_path.append("<td valign='middle'>" + sep + "</td>"); // todo: style length 

				// add to memory image of accumulated part path
				part_path.append(old_part_path);
			}

			path_buf.append(part_path);

			path_buf.append("</tr></table>");
			out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
			// For pages with the add flag, the page link is offered to the left frame's
			// LastVisitedModule; each frame level is null-checked, so a missing frame just skips
			// the call.
			if (ctx.getPageAddFlag(subMenu)) {
				String page_buffer = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
					"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
				out.write("\n   page_bookmark_mylinks_submenu_id = '");
				out.print(ctx.getPageId(subMenu));
				out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
				out.print(subMenu);
				out.write("', '");
				// Escaped because page_buffer is placed inside a single-quoted JavaScript string.
				out.print(StringUtils.escapeForJS(page_buffer));
				out.write("');\n           }\n        }\n    }\n");
			}
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
			// The breadcrumb markup goes raw into a double-quoted JavaScript string, so a double
			// quote would end the string; the cells built above use single-quoted attributes.
			out.print(path_buf.toString());
			out.write("\";\n    }\n}\n\n</script>\n\n");
			ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
			ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
			// False only when the checkpoint above invalidated the context for this request.
			if (ctx.isValid()) {
			 out.write('\n');
			 out.write('\n');
			 out.write('\n');
			 // The client-side check only rejects the name "Default" when doit is "new" or
			 // "new_obg"; edit_screens copies a role's values into edit_screens_form and submits
			 // it.
			 out.write("\n\n<script language=\"JavaScript\">\nfunction submitOBGForm(doit)\n{\n    var f = document.obg_form;\n    var s = \"\";\n    if ((doit == \"new\" || doit == \"new_obg\") && f.obg_name.value == \"Default\")\n    {\n        s = \"You cannot create an ObjectGroup with a name 'Default'. Please choose a different name for the ObjectGroup\";\n    }\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.submit();\n    return true;\n}\n\nvar window_edit_screens_popup = null;\nfunction edit_screens(doit, role_id, role_name, role_desc, view_all_screens)\n{\n    var f = document.edit_screens_form;\n    var s = \"\";\n    if (s != \"\")\n    {\n      showFormError(s);\n      return false;\n    }\n   f.doit.value = \"edit_role\";\n   f.role_id.value = role_id;\n   f.role_name.value = role_name;\n   f.role_desc.value = role_desc;\n   f.view_all_screens.value = view_all_screens;\n   f.submit();\n}\n</script>\n\n");
			 /*
			  *  Display menu bar
			  */
			 BackLink bl = new BackLink(fr);
			 ButtonList ml = new ButtonList();
			 ml.addButton(ctx, bl);

			 // "-1" marks a request with no action; only "obg_save" triggers a save.
			 String doit = StringUtils.checkString(fr.getParameter("doit"), "-1");

			 // The group edited is always the security context's default group; the posted obg_id
			 // is never read.
			 int obg_id = ((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId();

			 // get bl with check marks included
			 BackLink bl1 = bl.addNewLink(
				 Tools.getURL(ctx, subMenu),
				 " Edit System-wide access",
				 "<input type=hidden name=obg_id value=" + obg_id + ">");

			 // get the object fields
			 GenSecObgObjectGroup obg = new GenSecObgObjectGroup();

			 // permissions
			 boolean hasModifyAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);

			 boolean objectGroupIsNew = false;
			 boolean isAdmin = ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();

			 // load the default obg if its id is valid
			 if (Checks.isObjectGroupIdValid(obg_id)) {
				obg = GenSecObgObjectGroupTable.getById(ctx, obg_id);

				/*
				 *  check for null conditions
				 */
				if (obg == null) {
					obg = new GenSecObgObjectGroup();
				 objectGroupIsNew = true;
				}
			 }

			 // The full action list that buildAccess filters for each role column.
			 GenSecOacObjectAction[] actions = ObjectActionInfo.getObjectActions();

			int i, j;

			/*
				*  process any saves
				*/
			if ("obg_save".equals(doit) && hasModifyAccess) {

				boolean bError = false;

				String fnc = Checks.isObjectGroupIdValid(obg_id) ? "updating" : "saving";
				String msg = Checks.isObjectGroupIdValid(obg_id) ? "updated" : "saved";

				// form data
				String obg_name = StringUtils.checkString(fr.getParameter("obg_name"), "None Available");
				String obg_desc = StringUtils.checkString(fr.getParameter("obg_desc"), "None Available");

				// check if the obg name doesn't already exist
				obg = GenSecObgObjectGroupTable.getByName(ctx, obg_name, coid);

				if (obg == null) {
					obg = new GenSecObgObjectGroup();
					objectGroupIsNew = true;
				}

				try {
					obg.setCompanyId(coid);
					obg.setName(obg_name);
					obg.setDescription(obg_desc);

					// start manual transaction
					ctx.getDBContext().useTransaction(true);

					if (Checks.isObjectGroupIdValid(obg.getId())) {
						// update-then-commit existing record

						// look up the orm
						String[][] orm = QueryExec.getOrmByObgId(ctx, obg_id, coid);

						// Determine all role ids in conjunction with this obg.
						int[] rids = new int[orm.length];

						for (i = 0; i < orm.length; i++) {

							// only do this if this is not an 'Administrator' role
							String _rid = orm[i][0];
							int rid = Checks.checkRoleId(_rid);

							// Roles holding Admin__access are never changed by this page.
							if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(rid, ObjectActionInfo.Admin__access)) {

								// only the last orm row of a role is processed
								String message = null;
								String rid_new = "-1";
								String rname = orm[i][2];

								// Only the last of consecutive rows with the same role id is
								// applied: for role ids [5, 5, 7], row 0 is skipped while rows 1
								// and 2 are applied, so each role is replaced once when its rows
								// are adjacent.
								if (!((i < orm.length - 1) && _rid.equals(orm[i + 1][0]))) {

									ArrayList types = new ArrayList();

									GenSecOacObjectAction[] access_types = new GenSecOacObjectAction[0];

									// get role specific access types and the screen access types
									try {
										// The role's current group-specific actions and its
										// per-screen actions are merged into one list before the
										// posted checkboxes are combined with them.
										types.addAll(Arrays.asList(((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultGroupSpecificObjectTypeActionsForRole(Checks.checkRoleId(_rid))));
										types.addAll(Arrays.asList(((ISecurityAccessHandler) ctx.getSecurityContext()).getScreenObjectTypeActionsForRole(Checks.checkRoleId(_rid))));
										access_types = (GenSecOacObjectAction[]) types.toArray(new GenSecOacObjectAction[0]);
									}
									catch (Exception exc) {
										exc.printStackTrace();
										throw exc;
									}

									boolean screenAccess = false;

									if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(Checks.checkRoleId(_rid),
										ObjectActionInfo.Screen__view, obg_id)) {

										screenAccess = true;
									}

									boolean ida = false;
									ArrayList newtypes = new ArrayList(access_types.length);

									// The actions whose checkboxes in this role's column were
									// posted as checked.
									GenSecOacObjectAction[] raw_actions = buildAccess(actions, _rid, fr);

									for (j = 0; j < raw_actions.length; j++) {
										if (raw_actions[j].getId() == ObjectActionInfo.Screen__view) {
											ida = true;
										}
										newtypes.add(raw_actions[j]);
									}

									// keep the screen actions only if the screen view access is unchanged
									for (j = 0; j < access_types.length; j++) {
										if (access_types[j].getName().indexOf("PAGE_OBJ") == 0) {
											if (ida == screenAccess) {
												newtypes.add(access_types[j]);
											}
										}
										else {
											newtypes.add(access_types[j]);
										}
									}

									try {
										access_types = (GenSecOacObjectAction[]) newtypes.toArray(new GenSecOacObjectAction[0]);
									}
									catch (Exception exc) {
									}
									// call the default object-level security secure method activator

									((ISecurityAccessHandler) ctx.getSecurityContext()).replaceObjectActionsForRole(coid,
										Checks.checkRoleId(_rid),
										access_types,
										obg_id);

									((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectTypesForObjectGroup(coid, access_types, obg_id);

								}
								else {
									message = rname + rname;
								}
							}
						}

					}

					// save a new  record
					String new_rid = fr.getParameter("new_role");

					// Role id chosen in the new-role dropdown; its first entry carries
					// ROLE_ID_DEFAULT_VALUE with an empty label.
					int nrid = Checks.checkRoleId(new_rid);

					if (Checks.isRoleIdValid(nrid) || objectGroupIsNew) {
						// The id returned for the inserted group replaces obg_id, so the form and
						// the ORM table drawn below use it.
						obg_id = ((ISecurityAccessHandler) ctx.getSecurityContext()).insertObjectGroup(obg);

						// The "new" column checkboxes drive both the role's actions and the
						// group's object types; buildAccess is called twice with the same inputs.
						GenSecOacObjectAction[] access_types = buildAccess(actions, "new", fr);

						// update actions
						((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectActionsForRole(coid, nrid, buildAccess(
							actions,
							"new",
							fr), obg_id);

						// update types
						((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectTypesForObjectGroup(coid, access_types, obg_id);

					}
					// try committing changes

					ctx.getDBContext().commit();
				}
				catch (Exception exc) {
					// On any failure the exception text is printed on the page, the transaction is
					// rolled back and the error result is shown instead of the success one.
					pageContext.getOut().println(exc);
					bError = true;
					ctx.getDBContext().rollback();
				}

				if (bError) {
					pageContext.getOut().println(
						UtilBean.showError(ctx, "Problem " + fnc + " System-wide access."));
				}
				else {
					pageContext.getOut().println(UtilBean.showResult(ctx, "System-wide access successfully " + msg + "."));
				}

			}
			// The form posts back to this page with doit=obg_save, which triggers the save block
			// above.
			out.write("\n<form method=post name=obg_form action=\"");
			out.print(Tools.getURL(ctx, subMenu));
			out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=obg_save>\n<input type=hidden name=obg_id value=");
			out.print(obg_id + "");
			out.write(">\n");
			out.print(bl.getIntoForm());
			out.write("\n");
			/*
			 * Get ORM
			 */

			// look up the orm
			String[][] orm0 = QueryExec.getOrmByObgId(ctx, obg_id, coid);

			// collect the visible roles
			ArrayList vis_roles = new ArrayList(orm0.length);

			// Only roles without Admin__access are shown, unless the current user is an admin, who
			// sees every role.
			for (i = 0; i < orm0.length; i++) {

				// only do this if this is not an 'Administrator' role
				int rid = Checks.checkRoleId(orm0[i][0]);

				if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(rid, ObjectActionInfo.Admin__access) || isAdmin) {
					vis_roles.add(rid + "");
				}
			}

			int[] rids = new int[vis_roles.size()];
			// The visible rows are copied into a compact array in two passes, first counting and
			// then copying; only columns 0 to 3 are copied, so column 4 stays null.
			String[][] orm = new String[vis_roles.size()][5];

			// cycle through
			for (i = 0, j = 0; i < orm0.length; i++) {

				// only do this if this is not an 'Administrator' role
				int rid = Checks.checkRoleId(orm0[i][0]);

				if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(rid, ObjectActionInfo.Admin__access) || isAdmin) {

					orm[j] = new String[5];
					rids[j] = rid;

					for (int k = 0; k < 4; k++) {
						orm[j][k] = orm0[i][k];
					}
					j++;
				}
			}

			// get the standard roles
			GenSecRolRole[] roles = GenSecRolRoleTable.getByCompany(ctx, coid);

			// used for show
			ArrayList vis_unmapped_roles = new ArrayList(roles.length);

			// Company roles that are visible but have no ORM row become the choices of the
			// new-role dropdown.
			for (i = 0; i < roles.length; i++) {

				GenSecRolRole role = roles[i];

				int role_id = role.getRoleId();

				if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(role_id, ObjectActionInfo.Admin__access) || isAdmin) {
					// check whether this role is already on the ORM
					boolean exists = false;

					for (j = 0; j < rids.length; j++) {

						if (rids[j] == role_id) {
							exists = true;
						}
					}

					if (!exists) {
						vis_unmapped_roles.add(role);
					}
				}
			}

			int len = vis_unmapped_roles.size();
			boolean showNewRole = 0 != len;
			// One label column, one per mapped role and one for the new role: 3 mapped roles plus
			// unmapped ones give 5; with neither, colc would be 1 and is raised to 2 for the
			// table.
			int colc = 1 + rids.length + (showNewRole ? 1 : 0);

			if (colc == 1) {
				colc = 2;
			}

			TableBean tb = new TableBean(null, ctx, subMenu, "System-wide Access", colc, null, null, "");
			tb.startTable(false);

			/*
			 *  Display hidden stuff
			 */
			String[] h1 = new String[2];
			h1[0] = "";
			h1[1] = "colspan=" + (colc - 1);

			h1[0] = "Name";
			// Hidden fields send the group's name and description back, so the save can find the
			// group by name; the description has "<" handled by getRidOfLessThan before HTML
			// escaping.
			pageContext.getOut().println(
				"<input type=hidden name=obg_name size=80 value='"
					+ StringUtils.escapeForHTML(obg.getName())
					+ "'>");

			h1[0] = "Description";
			pageContext.getOut().println(
				"<input type=hidden name=obg_desc value='"
					+ StringUtils.escapeForHTML(StringUtils.getRidOfLessThan(obg.getDescription()))
					+ "'>");

			/*
			 *  Display the header rows
			 */
			String ss[] = new String[colc];

			for (i = 0; i < rids.length; i++) {
				// A role with a null name is shown as the text "null".
				ss[i + 1] =
					"<map title=\""
						+ (null==orm[i][1]?"":"privileges for role '" + StringUtils.escapeForHTML(orm[i][1])) + "' and access control group '" + StringUtils.escapeForHTML(obg.getName()) + "'\">"
						+ (null==orm[i][1]?"null":StringUtils.escapeForHTML(orm[i][1]))
						+ "</map>";
			}

			if (showNewRole) {
				String newRoles[] = new String[len + 1];
				String newRoleIds[] = new String[len + 1];

				newRoles[0] = "";
				newRoleIds[0] = GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE + "";

				for (i = 0; i < len; i++) {
					GenSecRolRole role = (GenSecRolRole) vis_unmapped_roles.get(i);

					newRoles[i + 1] = role.getRoleName();
					newRoleIds[i + 1] = role.getRoleId() + "";
				}
				String name = "new";

				ss[colc - 1] =
					"Role "
						+ UtilBean.dropDown(
							ctx,
							"new_role",
							newRoleIds,
							newRoles,
							GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE + "",
							"");
			}

			ArrayList object_types = ObjectTypeInfo.getObjectTypeIds();

			// Skipped types: Admin and ObjectType, unknown types, names starting with "PAGE_OBJ_",
			// types whose default-group flag is not "Y", and every type when the group's name is
			// not the default enum value, in which case no rows are drawn.
			for (int l = 0; l < object_types.size(); l++) {

				int object_type_id = ((Integer) object_types.get(l)).intValue();

				// ignore abstract object types
				if ((object_type_id == ObjectTypeInfo.Admin) || (object_type_id == ObjectTypeInfo.ObjectType)) {
					continue;
				}

				// get the object type
				GenSecObtObjectType type = ObjectTypeInfo.getObjectType(object_type_id);

				if (null != type) {

					String details = type.getDesc();
					ss[0] = type.getName();

					// don't render Page Links that show on the menu bar
					if (ss[0].indexOf("PAGE_OBJ_") == 0) {
						continue;
					}

					ss[0] = "<map title=\"" + (null==details?"":details) + "\">" + ss[0] + "</map>";

					// don't render sections of the OBG that are not the default
					if (!type.getDefaultObg().equals("Y")) {
						continue;
					}

					if (!obg.getName().equals(ObjectGroupEnum.DEFAULT_ENUM.db)) {
						continue;
					}

					// render screen edit icons for all but the first object type
					if (l != 0) {
						String screen_access_key = "";
						for (i = 0; i < rids.length; i++) {

							int rid = -1;
							String role_name = "";
							String role_desc = "";

							// Finds the role's name and description by id; rid stays -1 if the
							// role is not in the company list.
							for (int m = 0; m < roles.length; m++) {
								GenSecRolRole role = roles[m];
								int cmp_role_id = role.getRoleId();

								if (cmp_role_id == rids[i]) {
									rid = cmp_role_id;
									role_name = role.getRoleName();
									role_desc = role.getRoleDesc();
								}
							}

							if (object_type_id == ObjectTypeInfo.Screen) {

								String rid_string = orm[i][0];
								String msg = null;
								String rid_new = "-1";
								String rid_old = orm[i][2];

								// Same duplicate-row rule as the save: only the last adjacent row
								// of a role gets a cell.
								if ((i < orm.length - 1) && rid_string.equals(orm[i + 1][0])) {
									msg = new StringBuffer().append(orm[i][2]).append(rid_old).toString();
									continue;
								}
								else {
									boolean adminAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectAction(rid_old,
										ObjectActionInfo.Screen__view);

									// bind the ID to display
									role_desc = StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.removeCarriageReturnsAndLineFeeds(role_desc)));

									// The link passes whether that role's Screen__view checkbox is
									// currently ticked as view_all_screens to edit_screens.
									screen_access_key =
										"<b><u><a href='' onclick='var view_all_screens = document.obg_form."
											+ getCheckBoxName("Screen__view", rid + "")
											+ ".checked ? true : false; edit_screens(\""
											+ StringUtils.escapeForHTML(StringUtils.escapeForJS(doit))
											+ "\", \""
											+ rid
											+ "\", \""
											+ StringUtils.escapeForHTML(StringUtils.escapeForJS(role_name))
											+ "\", \""
											+ role_desc
											+ "\", view_all_screens); return false;'>Edit Screens</a></u></b>";
								}
							}

							if (!screen_access_key.equals("")) {
								ss[i + 1] = screen_access_key;
							}
						}

						if (showNewRole) {
							ss[colc - 1] = "";
						}
					}

					// render object action for the object type
					tb.addHeader(ss);
					ss = new String[colc];

					// get all object actions for the given object type
					ArrayList actions0 = ObjectTypeInfo.getObjectActionsForObjectType(object_type_id);

					for (int m = 0; m < actions0.size(); m++) {
						int a1 = ((Integer) actions0.get(m)).intValue();

						GenSecOacObjectAction act = ObjectActionInfo.getObjectAction(a1);

						if (null != act) {
							String act_name = act.getName();

							// Each action becomes one row, with its display name in column 0.
							ss[0] = ObjectTypeActionsView.getDisplayNameForObjectAction(act_name);

							for (i = 0; i < rids.length; i++) {
								String rid_string = orm[i][0];
								String msg = null;
								String rid_new = "-1";
								String rid_old = orm[i][2];

								if ((i < orm.length - 1) && rid_string.equals(orm[i + 1][0])) {
									msg = new StringBuffer().append(orm[i][2]).append(rid_old).toString();
								}
								else {
									// A role id that is not numeric throws here and is handled by
									// the catch below, which shows the error page redirect.
									int role_id = Integer.parseInt(rid_string);

									boolean hasAdministratorAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(role_id, ObjectActionInfo.Admin__access);

									// The box is pre-checked when hasAccessToObjectAction for the
									// row's column 2 value and this action returns true.
									boolean adminAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectAction(rid_old, a1);

									 // determine checkbox name
									String check_nm = "";

									check_nm = getCheckBoxName(act_name, rid_string);

									// Disabled boxes are not submitted, which is consistent with
									// admin roles being skipped by the save.
									if (hasModifyAccess && !hasAdministratorAccess) {
										ss[i + 1] =
											"<input type=checkbox name="
												+ check_nm
												+ (adminAccess ? " checked" : "")
												+ ">";
									}
									else {
										ss[i + 1] =
											"<input type=checkbox name="
												+ check_nm
												+ (adminAccess ? " checked" : "")
												+ " disabled>";
									}
								}
							}

							if (showNewRole) {

								// The new-role column starts unchecked; its names use "new", which
								// the insert path reads.
								if (hasModifyAccess) {
									String old_id = "new";
									String check_nm = getCheckBoxName(act_name, old_id);

									ss[colc - 1] =
										"<input type=checkbox name="
											+ check_nm
											+ ">";
								}
								else {
									ss[colc - 1] = "";
								}
							}

							tb.addRow(ss);
							ss = new String[colc];
						}
					}
				}
			}

			pageContext.getOut().println(tb.displayTable());
			// The commit button is added only with modify access, calling submitOBGForm with the
			// current doit value.
			if (hasModifyAccess) {
				ml.addButton(
					UtilBean.getSubmitButtonJS(
						ctx,
						ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
						"Commit System-wide access to Role Mapping",
						"onclick='submitOBGForm(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(doit)) + "\"); return false'",
						true));

			}

			// Second form, filled by edit_screens, that posts to the screen access popup with bl1
			// so that page can link back here.
			out.write("\n</form>\n\n<form method=\"post\" name=edit_screens_form action=\"");
			out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
			out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=view_all_screens value=''>\n");
			out.print(bl1.getIntoForm());
			out.write("\n<input type=hidden name=role_id value=''>\n<input type=hidden name=role_name value=''>\n<input type=hidden name=role_desc value=''>\n</form>\n\n");
			out.println(ctx.getGUIContext().getLook().getScroller(subMenu, ml));
			out.write("\n\n");
			out.print(ml);
			out.write("\n\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n\n\n<!-- start footer -->\n\n");
			}
		else {
			// Shown when the checkpoint invalidated the context; the context is then made valid
			// again, so the denial lasts only for this request.
			out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.println("You do not have privilege to access this page.<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());

			// reset validity of the application context
			ctx.setValid(true);
		}

			ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
			// log performance
			try {
				// Server time is appended to the client-side timing string and stored per page;
				// any failure here is only printed.
				timer.stop();
				pageContext.getOut().println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
				AustinPerformance.update(subMenu, timer.getDiff());
			}
			catch (Throwable e) {
				e.printStackTrace();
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
		} //
		catch (Throwable excJSP) {
			// The default reply to a failure is a script that sends the top window to the static
			// error page.
			String alertScript =
				"<script language=\"JavaScript\">\n"
					+ "top.document.location.href = \""
					+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
					+ "\"\n"
					+ "</script>\n";
			try {
				if (!(excJSP instanceof AustinException)) {
					Logger.getLogger("jsp.footer").error("Not an AustinException", excJSP);
				}

				// When exception_visible is "true" and the user passes isAustin(), the stack trace
				// is shown in the page instead of the redirect script.
				if ("true".equals(Configuration.getValue("exception_visible", ""))
					&& ctx.isAustin()) {
					CharArrayWriter cw = new CharArrayWriter(1000);
					PrintWriter pw = new PrintWriter(cw);
					excJSP.printStackTrace(pw);
					alertScript = UtilBean.showError(ctx, cw.toString());
					pw.close();
				}
			}
			catch (Throwable ignored) {
			}
			finally {
				// Printed in finally so some reply is written even if building the trace fails.
				out.println(alertScript);
			}
		}
		finally {
			// perform database clean-up work
			try {
				// Order matters: release page connections, close the page timing, open a
				// transaction for dumping the performance log, then commit it; on failure it is
				// rolled back and logged.
				ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			}
			catch (Throwable e) {
				ctx.getDBContext().rollback();
				e.printStackTrace();
				Logger.getLogger("jsp.footer").error("Performance: rollback", e);
			}
			finally {
				// clean up potentially lost connections immediately
				ctx.getDBContext().cleanUp();
			}
			FuzaoThread.unregisterThread();
		}
		// A forward stored in the GUI context during the page replaces its output.
		if (ctx != null
			&& ctx.getGUIContext() != null
			&& ctx.getGUIContext().isJSPForwardSet()) {
			StringBuffer params = new StringBuffer("");

			HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();

			if ((null != forwardParams) && (forwardParams.size() > 0)) {
				int count = 0;

				Set entrySet = forwardParams.entrySet();
				Iterator it = entrySet.iterator();

				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) (it.next());

					String paramName = (String) entry.getKey();
					String paramValue = (String) entry.getValue();

					// Parameters become a query string, "?a=1&b=2" for {a=1, b=2}, in the map's
					// iteration order and with values appended as given.
					if (count == 0) {
						params.append("?" + paramName + "=" + paramValue + "");
					}
					else {
						params.append("&" + paramName + "=" + paramValue + "");
					}
					count++;
				}
			}
			// The buffered page output is discarded so the forward target renders alone.
			out.clear();
			pageContext.forward(
				"" + ctx.getGUIContext().getJSPForwardURL() + params.toString() + "");
		}
		else {
			out.write("\n");
			out.write("\n");
			out.write("\n");
		}
		}
		catch (Exception ex) {
			// Exceptions clear any buffered output and go to the container's error page handling;
			// Errors are rethrown, and other Throwables are wrapped in a ServletException.
			if (out != null && out.getBufferSize() != 0) {
				out.clearBuffer();
			}
			if (pageContext != null) {
				pageContext.handlePageException(ex);
			}
		}
		catch (Error err) {
			throw err;
		}
		catch (Throwable t) {
			throw new ServletException(t);
		}
		finally {
			// Always flushes the writer and returns the page context to the factory, even after a
			// forward or an exception.
			if (out instanceof JspWriterImpl) {
				((JspWriterImpl) out).flush();
			}
			if (_jspxFactory != null) {
				_jspxFactory.releasePageContext(pageContext);
			}
		}
	}
}
