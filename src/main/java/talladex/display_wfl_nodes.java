/*
 * Serves a popup HTML page that lists every node of the workflow named by the wfl_id request
 * parameter in a multi-select list, with a button that closes the window. Each request first gets
 * or creates the session's AustinContext and forwards to the login page when the user is not
 * authenticated. It then checks page access, applies an optional locale and look, and may log user
 * activity. Next it writes the page head with its session-timeout scripts and the breadcrumb path,
 * followed by either the node list or a privilege warning. Any throwable redirects the browser to
 * an error page. Database cleanup, the performance log commit and thread unregistration run in a
 * finally block, after which a pending forward URL, if one is set on the GUI context, is followed.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_element.interfaces.INode;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
	 * Popup page listing the nodes of a workflow.
	 */

public class display_wfl_nodes extends HttpJspBase {


    /**
     * Page identifier passed to every context lookup here (URL, id, title, menu, flags, access
     * check, activity log and performance statistics); being static, it is shared by all instances
     * of the page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_DISPLAY_WFL_NODES;
      private boolean _jspx_inited = false;

      /**
       * Synchronized and guarded by the flag, so the body runs at most once per instance; it does
       * nothing beyond setting the flag.
       */
      public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
          _jspx_inited = true;
        }
      }

      /**
       * Handles every request; the outer try makes sure the page context is released in the final
       * finally block, and routes exceptions to handlePageException.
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


        try {
          _jspx_init();
          _jspxFactory = JspFactory.getDefaultFactory();
          response.setContentType("text/html;charset=ISO-8859-1");
          // Requests a session and an 8192-character autoflushing buffer; the out.clear() calls
          // before each forward depend on nothing having been flushed yet.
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
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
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

	// Stops the browser from caching the node list, so each opening of the popup reflects the
	// current workflow.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

	// Replaces the ISO-8859-1 content type set earlier with the configured charset; this only
	// takes effect while the response is uncommitted.
	response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

out.write('\n');

AustinContext ctx = null;

// Locking on the session keeps two concurrent requests of the same session from each creating a
// context; the first stores it under "ctx" in session scope and later requests reuse it.
synchronized (session) {
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null) {
		try {
			ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
		}
		catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}

out.write('\n');

// An unauthenticated user's requested URI is saved as the place to return to before forwarding to
// login; buffered whitespace is cleared because a forward fails once output is committed, and the
// return skips the cleanup block below, which belongs to the later try.
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {	/* user verification */
	request = new FuzaoRequest(request);
	String sGotoURL = ctx.getGUIContext().validateGotoURL(request.getRequestURI());
	ctx.getGUIContext().setJSPForwardURL(sGotoURL);

out.write('\n');
out.clear();
pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	return;
}

   try {
	// Registers the page URL with the current thread; the matching unregisterThread call sits in
	// the finally block, so every path after this point unregisters.
	austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	request = new FuzaoRequest(request);

	// The log is reset and the whole-page timer begun here; it is ended in the finally block
	// before the log is dumped.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// Denied only when the user lacks the action "<pageId>__view" and the page is none of the
	// exempt pages listed; a page with id X checks the action "X__view".
	boolean denyAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
			&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
			&& !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
				/* special menu items for really-deep pages */
			&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
			&& subMenu != ResourceList.PAGE_OBJ_RENDERER
			&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
			&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

	// Austin-only pages are denied to other users; either denial clears the context's valid flag
	// unless the page id starts with "HELP_", which makes the body show a warning instead of the
	// node list.
	boolean denyAustinAccess = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

		/* pages whose id begins with "HELP_" stay accessible */
	if ((denyAccess || denyAustinAccess) && !ctx.getPageId(subMenu).startsWith("HELP_"))
		ctx.setValid(false);

	ctx.getGUIContext().setCurrentSubMenu(subMenu);
    
// Read here for the activity log entry below; it is read again before the body is built.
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
// Browser-side start time, later subtracted from the current time to report client milliseconds in
// sPerformance.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n"+
"    var pagectx = new Object();\n"+
"</script>\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>");
out.write("\n");


	// Server-side timer, stopped after the body to report and record server milliseconds.
	AustinTimer timer = new AustinTimer();

	// Splits the locale parameter on underscores into at most three parts, and missing parts stay
	// empty: "fr_CA" gives language fr and country CA, while "de" gives language de only.
	// StringTokenizer skips empty tokens, so "_CA" gives language CA.
	if (null != ((ServletRequest)request).getParameter("locale"))
	{
		String locale = ((ServletRequest)request).getParameter("locale");

		String language = "";
		String country = "";
		String variant = "";

		java.util.StringTokenizer st = new java.util.StringTokenizer(locale, "_");

		if (st.hasMoreTokens())
		{
			language = st.nextToken();

			if (st.hasMoreTokens())
			{
				country = st.nextToken();

				if (st.hasMoreTokens())
					variant = st.nextToken();
			}
		}


		// Stored on the session-scoped context, so later pages of the session keep this locale.
		ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
	}

        // Logging happens only when bit 0 of the user's log flag is set (flag 3 logs, flag 2 does
        // not); Austin users are logged under the context's company, other users under their own
        // company.
        int userId = 0;
	/* create an entry in the activity log */
	if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
        {
        	userId = ((IUserData) ctx.getSecurityContext()).getUserId();
		int cmpId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
		GenSecLogUseractivityTable.insert(ctx, 
			new GenSecLogUseractivity(userId, cmpId, subMenu, new java.util.Date()));
        }

	ctx.getLocalContext().setPage(subMenu);

	// Header timer, ended once the breadcrumb script has been written.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// Rebuilds the look before its stylesheet is printed below, so the new look applies to this
	// page too.
	if (null != ((ServletRequest)request).getParameter("display_look"))
		ctx.getGUIContext().buildLook(((ServletRequest)request).getParameter("display_look"));

out.write("\n\n\n");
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
out.write("\n");
out.write("\n");

out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");

out.print(UtilBean.getAppFont(ctx));

out.write("\n\n");

// Interval in seconds, falling back to 30*60 = 1800; the warning interval is a sixth of it, using
// integer division.
int nMaxInactiveInterval = austin.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
int nWarnInactiveInterval = nMaxInactiveInterval/6;

out.write("\n");
// With the default of 1800 seconds, the warning is 300 seconds, the scripts fire after
// 1000*(1800-300) = 1,500,000 ms, and the message says 300/60 = 5 minutes. IE4 submits a form into
// a hidden iframe, while other browsers open a small popup that writes its own form and
// confirmation.
out.write("<script language=\"JavaScript\">\n"+
"\n"+
"\n"+
"    setLastPostTime();\n"+
"    function resetTrigoSessionIE4()\n"+
"    {\n"+
"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
"        if (timeSinceLastPost >= ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
out.write(")\n"+
"        {\n"+
"            if (window.confirm(\"Your session will time-out in ");
out.print(nWarnInactiveInterval/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n"+
"            {\n"+
"                var f = document.reset_session_form;\n"+
"                f.submit();\n"+
"                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
out.write(");\n"+
"            }\n"+
"        }\n"+
"        else\n"+
"        {\n"+
"            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
// Appending "-timeSinceLastPost" makes the browser wait only the remaining time when a post
// happened since the timer was set.
out.write("-timeSinceLastPost);\n"+
"        }\n"+
"    }\n"+
"\n"+
"    function resetTrigoSessionPopup(a) {\n"+
"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
"        if (timeSinceLastPost >= ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
out.write(")\n"+
"        {\n"+
"            h = 100;\n"+
"            w = 100;\n"+
"            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"+
"            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"+
"            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"+
"                \n"+
"            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"+
"            reset_session_window.document.writeln('<html><body>');\n"+
"            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"+
"            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"+
"            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(nWarnInactiveInterval/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n"+
"            reset_session_window.document.writeln('    {');\n"+
"            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"+
"            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
out.write(");');\n"+
"            reset_session_window.document.writeln('    }');\n"+
"            reset_session_window.document.writeln('<\\/script>');\n"+
"            reset_session_window.document.writeln('</body></html>');\n"+
"            reset_session_window.close();\n"+
"        }\n"+
"        else\n"+
"        {\n"+
"            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
out.write("-timeSinceLastPost);\n"+
"        }\n"+
"    }\n"+
"\n"+
"    if (IE4)\n"+
"    {\n"+
"        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"+
"        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"+
"        document.writeln(\" action='/blank.jsp'></form>\");\n"+
"        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
out.write(");\n"+
"    }\n"+
"    else\n"+
"    {\n"+
"        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(1000*(nMaxInactiveInterval-nWarnInactiveInterval));
out.write(");\n"+
"    }\n"+
"</script>\n"+
"\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");

out.print(UtilBean.getToolbarPos(ctx));

out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n");
out.write("\n");
out.write("</head>\n");
out.write("\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// sb holds the finished breadcrumb table; sb2 collects the cells, which are prepended one ancestor
// at a time.
StringBuffer sb = new StringBuffer();
StringBuffer sb2 = new StringBuffer();

TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

	sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	/* the path is built from the current page upwards, so each
	   parent menu is put in front of what was built so far. */

	sb2.append("<td valign='middle' nowrap style='font-size:7pt' ");
	sb2.append("width='100%'>");
	sb2.append("<b><font color='#111111'>");
	sb2.append(menu.getMainPageName(ctx));
	sb2.append("</font></b></td>");

	// Trace for Root > A > Current: sb2 starts with the unlinked Current cell. Moving to A (which
	// has a parent) prepends a link named by A's main page name plus a separator. Moving to Root
	// (which has no parent) prepends a link named by getName, giving Root | A | Current.
	while (menu.getParentMenu() != null)
	{
		menu = menu.getParentMenu();

		String menuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);

		// Keeps the cells built so far so they can be appended after the new ancestor cell, which
		// places the ancestor in front.
		StringBuffer t = sb2;

		sb2 = new StringBuffer();

		sb2.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe ");
		sb2.append("href='");
		sb2.append(ctx.getPageURL(menu.getMainPageId()));
		sb2.append("'><b><font color='#111111'>");
		sb2.append(menuName);
		sb2.append("</font></b></a></td>");

		sb2.append("<td valign='middle'>");
		sb2.append(scheme.getSeparatorImgTag(ctx));
		sb2.append("</td>");

		sb2.append(t);
	}

	sb.append(sb2);

	sb.append("</tr></table>");

out.write("\n\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
out.write("<script language='JavaScript'>\n");

// Empty defaults for the bookmark variables; only the submenu id is overwritten, and only when the
// page may be added to links.
out.write("\nvar page_bookmark_mylinks_extra = '';");
out.write("\nvar page_bookmark_mylinks_title = '';");
out.write("\nvar page_bookmark_mylinks_submenu_id = '';");
out.write("\n");

	// Adds this page to the last-visited module in the left frame, but only when the nested frames
	// top.frames[0].frames[0].frames[0] and its module instance exist; the link HTML is escaped
	// because it sits inside a single-quoted JS string.
	if (ctx.getPageAddFlag(subMenu))
	{

		String linkHTML = "<a class=popupMenu target=rightframe "
		  + "href=\""+ctx.getPageURL(subMenu)+"\">"
			+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
			+ ctx.getPageTitle(subMenu)
			+ "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';");

out.write("\n   var trigoframe = top.frames[0];\n"+
"    if (trigoframe != null)\n"+
"    {\n"+
"        var contentframe = trigoframe.frames[0];\n"+
"        if (contentframe != null)\n"+
"        {\n"+
"           var leftfrm = contentframe.frames[0];\n"+
"           if (leftfrm != null\n"+
"               && leftfrm.LastVisitedModule != null\n"+
"               && leftfrm.LastVisitedModule.instance != null)\n"+
"           {\n"+
"               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(linkHTML) );
out.write("');\n"+
"           }\n"+
"        }\n"+
"    }\n");

	}

// Pushes the breadcrumb into the parent document's path_of_active_page element; the breadcrumb's
// own markup uses single-quoted attributes so it can sit inside this double-quoted JS string.
out.write("\n\nif (window.parent)\n"+
"{\n"+
"    if (window.parent.document.getElementById(\"path_of_active_page\"))\n"+
"    {\n"+
"        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( sb.toString() );
out.write("\";\n"+
"    }\n"+
"}\n\n");
out.write("</script>\n\n");

	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// The valid flag, cleared by the access checks above, decides between the node list and the
	// privilege warning.
	if (ctx.isValid())
	{

out.write('\n');


out.write("\n\n");
// returnToParent calls postWflNodesRes on the opener window only while that window is still open;
// otherwise it alerts that the operation was cancelled.
out.write("<script language='JavaScript'>\n\n"+
"    function isHere() {\n"+
"        if (opener == null || opener.closed)\n"+
"            return false;\n"+
"        return true;\n"+
"    }\n\n"+
"    function returnToParent() {\n"+
"        if (!isHere())\n"+
"            alert(\"Source window closed. Operation canceled\");\n"+
"        else\n"+
"        {\n"+
"            opener.postWflNodesRes();\n"+
"        }\n"+
"    }\n\n"+
"</script>\n\n");
	BackLink bl = new BackLink(request);

	ButtonList buttonList = new ButtonList();
	
	String doit   = StringUtils.checkString(((ServletRequest)request).getParameter("doit"), "-1");

	// Defaults to -1 when the parameter is absent or not a number, and is passed as is to
	// getWorkflowById.
	int wflid = austin.util.StringUtils.checkInt(((ServletRequest)request).getParameter("wfl_id"), -1);

	companyId = ctx.getCompanyId();

	int handlers = 0;

	// The label and value arrays are sized from the node list and filled in iteration order, so
	// index i of each array describes the same node.
	ArrayList nodes = ctx.getWorkflowMgr().getWorkflowById(wflid).getUnionOfAllNodes();

	String userLabels[] = new String[nodes.size()];
	String userValues[] = new String[nodes.size()];

	int i = 0;
	Iterator iter = nodes.iterator();
	while (iter.hasNext())
	{
		INode node = (INode)iter.next();
		userLabels[i] = node.getPath();
		// Values are node ids as strings (id 42 becomes "42"), while labels are node paths.
		userValues[i] = node.getId() + "";
		i++;
	}

	// A one-column table titled "Workflow Nodes"; a single row is always added, holding either the
	// select control or plain text.
	TableBean tbUser = new TableBean(request, ctx, subMenu, "Workflow Nodes", 1, null, null, "");

	tbUser.setMsgIfEmpty("No nodes available.");

	String row[] = new String[1];

	// Named nodes_userList, it shows 20 rows and allows multiple selections.
	SelectInputCtrl selectBean = austin.jspTools.UtilBean.dropDownCtrl(ctx,
		"nodes_userList", userValues, userLabels, "", "", true);

	selectBean.setSize(20);

	selectBean.setStyle(SelectInputCtrl.STYLE_MULTIPLE);

	// An empty workflow shows text instead of an empty select box.
	row[0] = (userValues.length > 0) ? selectBean.toString() : "No nodes available";

	tbUser.addRow(row);

	out.println(tbUser.displayTable()+"<p>");

// close button
buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
	"Return to main window", "onclick='self.close(); return false'", true));

out.write("\n\n");
// The back-link output is followed by a literal closing form tag.
out.print( bl.getIntoForm() );
out.write("\n"+
"</form>\n");
out.write('\n');
// The scroller receives the button list holding the close button, which is then printed after it.
out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttonList) );
out.write('\n');
out.print( buttonList );
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n\n<!-- start footer -->\n\n");

	}
	else
	{

		// Warning branch; the valid flag is set back to true afterwards so the session context
		// does not stay invalid for the next page.
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

		out.println("You do not have privilege to access this page.<br>");

		out.println(ctx.getGUIContext().getLook().endParagraph());

		ctx.setValid(true);
	}

	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\n"+
"if (null != initialTime)\n"+
"{\n"+
"  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n"+
"}\n");


// Stops the timer, appends the server time to sPerformance and records it per page; failures here
// are only printed, so the page still finishes.
try {

	timer.stop();

	out.println("sPerformance += \"[Server (ms): " + timer.getDiff()+"]\";");

	AustinPerformance.update(subMenu, timer.getDiff());

} catch (java.lang.Throwable tx) {

	tx.printStackTrace();

}

out.write("\n"+
"// alert(sPerformance);\n"+
"</script>\n\n");

out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n");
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


} catch (java.lang.Throwable t) {

	// Default footer sends the top window to the static error page; non-Austin exceptions are
	// logged. For Austin users with exception_visible set to "true", the footer is replaced by the
	// stack trace, and any failure while building it is swallowed so the footer is still printed.
	String footerHTML = "<script language=\"JavaScript\">\n"
	    + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
		+ "</script>\n";

	try {

		if (!(t instanceof austin.error.AustinException))
			austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);

		/* Austin users see the stack trace when exception_visible is set */
	    if ("true".equals(austin.util.Configuration.getValue("exception_visible", ""))
			&& ctx.isAustin())
	    {
			// The stack trace is captured in memory with an initial capacity of 1000 characters,
			// which grows as needed.
			java.io.CharArrayWriter caw = new java.io.CharArrayWriter(1000);
			java.io.PrintWriter pw = new java.io.PrintWriter(caw);

			t.printStackTrace(pw);
			footerHTML = UtilBean.showError(ctx, caw.toString());

			pw.close();
	    }

	} catch (java.lang.Throwable ignored) {

	} finally {

		out.println(footerHTML);

	}

} finally {

	// The page's database work is cleaned up and the page timer ended before the performance log
	// is dumped inside its own transaction. That transaction is committed, or rolled back on any
	// failure, and the connections are cleaned up again in every case.
	try {

		ctx.getDBContext().cleanUp();			/* close db connections */
		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

		ctx.getDBContext().useTransaction();

		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();

	} catch (java.lang.Throwable tx) {

		ctx.getDBContext().rollback();

		tx.printStackTrace();
		austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", tx);

	}
	finally {

		ctx.getDBContext().cleanUp();			/* close db connections */

	}

	austin.util.FuzaoThread.unregisterThread();

}


// Without a pending forward URL the request ends here with the page as written.
if (null == ctx|| null == ctx.getGUIContext()|| !ctx.getGUIContext().isJSPForwardSet()) 
{
out.write("\n");
out.write("\n");
out.write("\n");
	return;
}

StringBuffer sb = new StringBuffer("");
// Parameters become a query string, with "?" before the first and "&" before the rest: {a=1, b=2}
// gives "?a=1&b=2", in whatever order the HashMap yields.
HashMap params = ctx.getGUIContext().getJSPForwardParams();

if (null != params && params.size() > 0)
{
	int n = 0;

	for (Iterator it = params.entrySet().iterator(); it.hasNext(); n++)
	{
		Map.Entry entry = (Map.Entry) it.next();

		String key = (String) entry.getKey();
		String val = (String) entry.getValue();

		if (n ==0)
			sb.append("?"+key+"="+val+"");
		else
			sb.append("&"+key+"="+val+"");
	}
}

// Clears the buffered page before forwarding, since a forward cannot follow committed output.
out.clear();
pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());

		} catch (Exception ex) {
			// Clears any partly written page before handing the exception to the page context;
			// Errors are rethrown unchanged and other throwables are wrapped in ServletException.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(ex);
		} catch (Error error) {
			throw error;
		} catch (Throwable t) {
			throw new ServletException(t);
		} finally {
			// Flushes buffered output and releases the page context on every path.
			if (out instanceof JspWriterImpl) {
				((JspWriterImpl) out).flush();
			}
		if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}      
}
