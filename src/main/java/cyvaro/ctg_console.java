/*
 * Renders the catalog console page for a logged-in session. After checking the login and the page
 * privileges, it optionally switches locale and logs user activity. It then writes the page head
 * with a session-timeout keep-alive script and a breadcrumb path, and lets a CatalogConsole write
 * the catalog table. Action buttons and client-side JavaScript route each catalog action to its
 * target page after per-catalog object-action checks. A session-scoped AustinContext carries the
 * security, GUI, locale, performance and database state through every step. Errors are turned into
 * a redirect script. Database cleanup, commit or rollback, and thread unregistering run in a
 * finally block, and a forward URL stored in the GUI context is followed last.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenCtgVerVersion;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.CatalogAttributeSearchWA;
import austin.web.webactions.gen.CatalogInheritanceRulesWA;
import austin.web.webactions.gen.EditCatalogViewWA;
import austin.web.webactions.gen.EditCategoryTreeWA;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.NewCatalogWA;
import austin.web.webactions.gen.SearchCatalogInDataEntryScreenWA;
import austin.web.webactions.gen.ViewSpecWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

import trigo_console.catalog.CatalogConsole;
import trigo_console.interfaces.IConsole;

import trigo_content.interfaces.ICatalog;

import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet whose whole response is produced in _jspService; the only instance state is the init
 * flag, and everything else comes from the request or the session's AustinContext.
 */
public class ctg_console
	extends HttpJspBase
{
	/**
	 * Page id passed to every ctx lookup (URL, title, menu, privileges, performance entries,
	 * activity log). It is static and not final, so changing it affects every instance of this
	 * page.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_CTG_CONSOLE;

	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/ctg_console.jsp#2 $";
	static final String cvsTagName = "$Name:  $";

	/**
	 * Action keys shared by the buttons, the context menu and do_submit_obg. The emitted
	 * JavaScript compares the submitted type against these exact strings, so a key changed in one
	 * place must match the others or the script alerts "invalid type".
	 */
	static String sCTGVIEW = "new_ctg_view";
	static String sATTR = "attr_ctg";
	static String sDIFF = "diff_ctg";
	static String sROLL = "roll_ctg";
	static String sDELE = "dele_ctg";
	static String sSEARCH = "search_ctg";
	static String sRICH_SEARCH = "rich_search_ctg";
	static String sIMPORT = "ctg_import";
	static String sEXPORT = "ctg_export";

	static Logger logger = Logger.getLogger("jsp.ctg_console");

	private boolean _jspx_inited = false;

	/**
	 * Only flips the flag on the first call; synchronized so concurrent first requests see a
	 * consistent flag. No other initialization happens here.
	 */
	public final synchronized void _jspx_init()
		throws JasperException
	{
		if (!_jspx_inited)
		{
			_jspx_inited = true;
		}
	}

    /**
     * Builds the whole response in one pass. The outer try owns the page context and writer, and
     * the inner try owns the context's database and thread cleanup.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // No error page, session required, 8 KB buffer with autoflush. The buffering lets
            // out.clear() discard pending text before a forward, as long as nothing has been
            // flushed yet.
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


	// No-cache headers make the browser refetch the page on each visit, so the privilege checks
	// and catalog list are always re-evaluated.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

  out.write("\n\n");
  out.write("\n\n");
 // Replaces the ISO-8859-1 content type set above with the configured charset; the response is not
 // yet committed at this point.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);


  out.write("\n");
	// Create the AustinContext bean and add to the session
	AustinContext ctx;
	// Locking the session keeps two concurrent requests of the same session from each creating a
	// context and one overwriting the other's attribute.
	synchronized (session)
	{
		ctx = (AustinContext)pageContext.getAttribute ("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null)
		{
			// Any instantiation failure becomes a ServletException, so no page is rendered without
			// a context.
			try { ctx = (AustinContext)Beans.instantiate (getClass().getClassLoader(), "austin.context.AustinContext"); } catch (Exception exx) { throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exx); }
			pageContext.setAttribute ("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}

  out.write("\n");
// Not logged in: the requested URI (after validateGotoURL) is stored as the forward target so the
// login page can return here. Buffered output is cleared before forwarding, and the return skips
// all rendering; the inner cleanup try has not been entered yet.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
	{
            FuzaoRequest fuzao_request = new FuzaoRequest(request);
			String tmp = ctx.getGUIContext().validateGotoURL (fuzao_request.getRequestURI());
			ctx.getGUIContext().setJSPForwardURL (tmp);
  out.write("\n");
	    out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	return;
    }

    // Everything from here runs inside this try so that its finally can release the database
    // connection, write the performance log and unregister the thread, even after an error.
    try {

	/** Set up the FuzaoThread with the current url being processed */
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	FuzaoRequest fuzao_request = new FuzaoRequest(request);

	// The log is reset per request; the "Page::" span opened here is closed in the finally block
	// below.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin ("Page::" + ctx.getPageURL(subMenu));

	// Deny the page if the user lacks the view privilege or it is restricted to Austin users
	boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		&& !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
		&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
		&& subMenu != ResourceList.PAGE_OBJ_RENDERER
		&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
	// Pages flagged for ctx.isAustin() users are denied to everyone else, independently of the
	// view privilege.
	boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	// Pages whose id starts with HELP_ are never invalidated. The flag set here is read at the
	// start of the body and reset to true after the warning is shown.
	if ((noViewAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
	{
		ctx.setValid(false);
	}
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
  // initialTime marks the client-side start; the script near the end subtracts it from the current
  // time to report client milliseconds.
  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// start performance counter
	AustinTimer timer = new AustinTimer();

	// Splits the locale parameter on underscores into language, country and variant, leaving
	// missing parts empty. For example, "en_US_POSIX" gives (en, US, POSIX) and "fr" gives (fr,
	// "", ""). StringTokenizer skips empty tokens, so "_US" yields language "US". The locale is
	// stored in the session context and persists for later pages.
	if(null != fuzao_request.getParameter("locale"))
	{
		String localeToCreate = fuzao_request.getParameter("locale");
		String language = "";
		String country = "";
		String variant = "";
		StringTokenizer st = new StringTokenizer(localeToCreate, "_");
		if(st.hasMoreTokens())
		{
			language = st.nextToken();
			if(st.hasMoreTokens())
			{
				country = st.nextToken();
				if(st.hasMoreTokens())
				{
					variant = st.nextToken();
				}
			}
		}
		Locale l = new Locale(language, country, variant);
		ctx.getLocaleContext().setLocale(l);
	}
	
	// If the user's log flag is set, add an entry to the user activity log
    IUserData security = (IUserData)ctx.getSecurityContext();
	// Only bit 0 of the log flag enables logging. A flag of 3 logs; a flag of 2 does not.
	if ((security.getLogFlag() & 1) == 1)
	{
        int userId =  security.getUserId();
        // For ctx.isAustin() users the company currently selected in the context is logged instead
        // of the user's own company.
        int logCompanyId =  ctx.isAustin() ? companyId : security.getCompanyId() ;
	    GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
	}	

	ctx.getLocalContext().setPage(subMenu); 

	// Header timing span; it is ended just before the body starts.
	ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL(subMenu));

	// The look must be rebuilt before its stylesheet is written below, or the new look would only
	// apply from the next page.
	if (null != fuzao_request.getParameter("display_look"))
		ctx.getGUIContext().buildLook (fuzao_request.getParameter("display_look"));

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


    // Configured timeout in seconds, with 1800 as the fallback passed to checkInt. The warning
    // lead is one sixth of it. For 1800, the lead is 300 s, the prompt fires after (1800-300)*1000
    // = 1,500,000 ms, and the message says 300/60 = 5 minutes. Integer division makes small
    // timeouts report 0 minutes.
    int session_timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int corrected_session_timeout = session_timeout / 6;

  // Each check reschedules itself: a full interval after a reset, or the remaining time (interval
  // minus time since the last post) when not yet due. IE4 posts a hidden-iframe form; other
  // browsers write a tiny popup that asks and submits.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print(corrected_session_timeout / 60);
  out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print(corrected_session_timeout / 60);
  out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((session_timeout - corrected_session_timeout) * 1000);
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print(UtilBean.getToolbarPos(ctx));
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb. buf starts with the current page name, and each step up the menu tree
// prepends that parent's link and a separator. For menus A > B > current, the result is link A,
// separator, link B, separator, current name.
StringBuffer path = new StringBuffer();
	StringBuffer buf = new StringBuffer();
	TopMenu2 menu = ctx.getMenu(subMenu);
	IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	
	buf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	buf.append("<b><font color='#111111'>");
	buf.append(menu.getMainPageName(ctx));
	buf.append("</font></b></td>");

	while(menu.getParentMenu() != null)
	{
		menu = menu.getParentMenu();
		String thisMenuString = null;
		if(null == menu.getParentMenu())
		{
			// The topmost menu shows its own name; intermediate menus show their main page name.
			thisMenuString = menu.getName();
		}
		else
		{
			thisMenuString = menu.getMainPageName(ctx);
		}
		// Prepending is done by swapping in a new buffer and appending the old one after the new
		// cell.
		StringBuffer tmpBuf = buf;
		buf = new StringBuffer();
		buf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		buf.append(ctx.getPageURL(menu.getMainPageId()));
		buf.append("'><b><font color='#111111'>");
		buf.append(thisMenuString);
		buf.append("</font></b></a></td>");
		buf.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
		buf.append(tmpBuf);
	}
	path.append(buf);
	path.append("</tr></table>");
  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages with the add flag register themselves as a recent link in the left frame's
 // LastVisitedModule. The link is escaped for JavaScript because it is placed inside a
 // single-quoted string.
 if(ctx.getPageAddFlag(subMenu)) {
    String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
    out.write ("\n   page_bookmark_mylinks_submenu_id = '" + ctx.getPageId(subMenu) + "';\n");
out.write("   var trigoframe = top.frames[0];\n" + 
"    if (trigoframe != null)\n" +
"    {\n" +
"        var contentframe = trigoframe.frames[0];\n" +
"        if (contentframe != null)\n" +
"        {\n" +
"           var leftfrm = contentframe.frames[0];\n" +
"           if (leftfrm != null\n" +
"               && leftfrm.LastVisitedModule != null\n" +
"               && leftfrm.LastVisitedModule.instance != null)\n" +
"           {\n" +
"               leftfrm.LastVisitedModule.instance.addLink(\'" + subMenu + "\', \'" + StringUtils.escapeForJS(link) + "\');\n" +
"           }\n" +
"        }\n" +
"    }\n");
    }
  // The finished breadcrumb table is written into the parent window's path_of_active_page element,
  // if it exists.
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print(path.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");

	ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL(subMenu));

	ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL(subMenu));
	// Reads the validity set by the privilege check above; false selects the warning branch.
	boolean allowAccess = ctx.isValid();
	if (allowAccess)
	{
  out.write("\n");
  out.write("\n\n");
  // Right-click menu whose entries call do_submit_obg with the same action keys as the buttons, so
  // they pass the same per-catalog checks.
  out.write("\n\n<script language=\"JavaScript\">\n\nfunction showContextMenu(ctgId)\n{\n    var m = new Menu();\n    m.add(new MenuItem(\"Search\", function() { do_submit_obg('");
  out.print(sSEARCH);
  out.write("', \"\" + ctgId); }));\n    m.add(new MenuItem(\"Differences\", function() { do_submit_obg('");
  out.print(sDIFF);
  out.write("', \"\" + ctgId); }));\n    m.add(new MenuItem(\"Rollback\", function() { do_submit_obg('");
  out.print(sROLL);
  out.write("', \"\" + ctgId); }));\n    m.add(new MenuSeparator());\n    m.add(new MenuItem(\"Properties\", function() { do_submit_obg('");
  out.print(sATTR);
  out.write("', \"\" + ctgId); }));\n\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n}\n\n</script>\n\n\n");

		// The console writes straight to out. startTableForm must come before display, and
		// endTableForm comes after the hidden inputs below, so those inputs fall inside the
		// console's form.
		IConsole console = new CatalogConsole(
			ctx,
			fuzao_request,
			out,
			subMenu);

		console.startTableForm();
		console.display();
		
		// Catalog-specific results. The privilege map goes from catalog id string to a HashSet of
		// Integer action ids, as the casts in the switch loop show. The children list is a
		// '|'-separated id string, as checkIfChild splits it.
		Map ctgIdACGs = ((CatalogConsole)console).getCatalogPrivileges();
		StringBuffer ctrIds = ((CatalogConsole)console).getCatalogsWithChildren();
		
		// The back link to this page carries the console's parameters. bl is handed to every
		// web-action form so the target pages can return here.
		BackLink backLink = new BackLink(fuzao_request);
		BackLink bl = backLink.addNewLink(Tools.getURL(ctx,subMenu),
						" Catalog Console",
						console.getBackLinkParameters());
		ButtonList buttons = new ButtonList();
		// New Catalog is the only button shown when the console has no rows.
		buttons.addButton (new NewCatalogWA(ctx).getSubmit(ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),true));

		// Action buttons and the hidden fields used by do_submit_obg are emitted only when there
		// is at least one row; with an empty list none of them exist.
		if (console.getTotalRows() > 0)
		{
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_EDIT_CTG_ATTRIBS), "edit catalog attributes", "onClick='submit_action_form_obg(\"" + sATTR +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON), "compare two catalog versions", "onClick='submit_action_form_obg(\"" + sDIFF +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON), "rollback to previous catalog version", "onClick='submit_action_form_obg(\"" + sROLL +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "search selected catalog", "onClick='submit_action_form_obg(\"" + sSEARCH +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_EXAMPLE_BUTTON), "search by example the selected catalog in new Data Entry Screen", "onClick='submit_action_form_obg(\"" + sRICH_SEARCH +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "delete selected catalog", "onClick='submit_action_form_obg(\"" + sDELE +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_CAT_VIEWS_BUTTON), "create a new view", "onClick='submit_action_form_obg(\"" + sCTGVIEW +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_IMPORT), "import into selected catalog", "onClick='submit_action_form_obg(\"" + sIMPORT +"\"); return false'", true));
			buttons.addButton (UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_EXPORT), "export from selected catalog", "onClick='submit_action_form_obg(\"" + sEXPORT +"\"); return false'", true));

  out.write("\n\n");
  out.write("\n        ");
  out.print(bl.getIntoForm());
  out.write("\n        <input type=hidden name=doit>\n        <input type=hidden name=catalog_id>\n        <input type=hidden name=ctg_id>\n        <input type=hidden name=ctr_id>\n        <input type=hidden name=ctg_version value='");
  // The version field is preset to the current catalog version for the target pages.
  out.print(trigo_content.common.Catalog.CURRENT);
  out.write("'>\n\n");

		}

		console.endTableForm();

	// Display ALL Versions of the catalog	
		if (console.getStringParameter("doit", "").equals("ver_view"))
		{
			out.print ("<p>"); 
			ICatalog selected_catalog = ((CatalogConsole)console).getSelectedCatalog();
			if (selected_catalog == null)
				selected_catalog = ctx.getCatalogMgr().getCatalogById(console.getIntParameter("catalog_id", -1));

			String[] header = {"Tag Name", "Type", "Date"};
			TableBean tblVersions = new TableBean(fuzao_request, ctx, subMenu, 
				"Version summary for catalog '" + ((INamed)selected_catalog).getName() + "'",
				header.length, header, null, "");

			// Each version summary becomes one row of tag name, type and date string.
			ArrayList vers = ctx.getCatalogMgr().getVersionSummaryForObject(selected_catalog);
			for (int i = 0; i < vers.size(); i++)
			{
				GenCtgVerVersion ver = (GenCtgVerVersion) vers.get(i);
				tblVersions.addRow(new String[]{ver.getName(), ver.getType(), ver.getDate().toString()});
			}

			out.println(tblVersions.displayTable());
		}

		// The back-link button is added after all others, so it comes last in the button row.
		buttons.addButton (ctx, backLink);
		out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
  out.write("\n\n");
  out.print(buttons);
  out.write("\n\n\n");
  // Each web action's hidden form and script is written with the same back link, so those pages
  // all return to this console.
  out.print(ViewSpecWA.getFormAndJS(ctx, bl));
  out.write("\n");
  out.print(NewCatalogWA.getFormAndJS(ctx, bl));
  out.write("\n");
  out.print(EditCategoryTreeWA.getFormAndJS(ctx, bl));
  out.write("\n");
  out.print(EditObjectGroupWA.getFormAndJS(ctx, bl));
  out.write("\n");
  out.print(CatalogAttributeSearchWA.getFormAndJS(ctx, bl));
  out.write("\n\n");
  out.print(CatalogInheritanceRulesWA.getFormAndJS(ctx, bl));
  out.write("\n");
  out.print(EditCatalogViewWA.getFormAndJS(ctx, bl));
  out.write("\n\n\n<script language=\"JavaScript\">\n\n// ===========================================================================\n// checkbox related stuff\n// ===========================================================================\n\nfunction get_selected_catalog() {\n    var f = document.table_bean_form;\n    var sel_radio = get_selected_radio(f.radio_ctg_id);\n\n    if (sel_radio == null)\n    {\n        showError('You must select a catalog.');\n        return null;\n    }\n    else\n    {\n        return sel_radio.value;\n    }\n}\n\nfunction submit_action_form(type)\n{\n    var f = document.table_bean_form;\n    var sel_radio = get_selected_radio(f.radio_ctg_id);\n\n    if (sel_radio == null)\n    {\n        showError('You must select a catalog.');\n        return;\n    }\n    do_submit(type, sel_radio.value);\n}\n\nfunction submit_action_form_obg(type)\n{\n    var f = document.table_bean_form;\n    var sel_radio = get_selected_radio(f.radio_ctg_id);\n\n    if (sel_radio == null)\n    {\n        showError('You must select a catalog.');\n        return;\n    }\n    //alert(\"oacId = \" + type);\n    do_submit_obg(type, sel_radio.value);\n}\n\nfunction getCtgOacs(ctg_id)\n{\n    switch (ctg_id)\n    {\n        ");
  	
				// one switch case per catalog, listing its permitted object action ids as ":id:"
				String oacIds;
				// One switch case per catalog returns its permitted action ids, each wrapped in
				// colons. For catalog "12" with ids {5, 9}, the case returns ":5::9:" in set
				// order. checkObjectActionAccess then finds ":9:" without also matching 19 or 90.
				HashSet ctgOacIds;
				for (Iterator keysIterator = ctgIdACGs.keySet().iterator(); keysIterator.hasNext(); ) 
				{
					String strCtgId = (String)keysIterator.next();
					ctgOacIds = (HashSet)ctgIdACGs.get(strCtgId);
					out.println("        case \"" + strCtgId + "\":\n");
					oacIds = "";
					for (Iterator ctgOacIdsIterator = ctgOacIds.iterator(); ctgOacIdsIterator.hasNext(); ) 
					{
						oacIds = oacIds + ":" + ((Integer)ctgOacIdsIterator.next()).toString() + ":";
					}
					out.println("            return \"" + oacIds + "\";");
				}
  // The default case returns an empty string, so a catalog missing from the map fails every access
  // check.
  out.write("\n        default:\n            return \"\";\n    }\n}\n\nfunction checkObjectActionAccess(ctg_id, oac)\n{\n    object_actions = getCtgOacs(ctg_id);\n    // alert(\"object_actions = \" + object_actions + \" oac = \" + oac);\n    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n    {\n        showError(\"This catalog's AccessControlGroup does not permit you to perform this operation on this catalog\");\n        return false;\n    }\n    else\n    {\n        return true;\n    }\n}\n\nfunction do_submit_obg(type, ctg_id, ctr_id)\n{\n    var f = document.table_bean_form;\n    f.doit.value = '';\n    f.catalog_id.value = ctg_id;\n    f.ctg_id.value = ctg_id;\n\n    f.");
  // The back-link field's @CTG_ID@ placeholder is replaced with the encoded id of the chosen
  // catalog before submitting.
  out.print("sBackLink");
  out.write(".value = f.");
  out.print("sBackLink");
  out.write(".value.replace(\"@CTG_ID@\", encodeForBackLink(ctg_id));\n    if (type == '");
  out.print(sCTGVIEW);
  out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__edit_catalog_views);
  out.write("\") == false)\n        {\n            return false;\n        }\n        return new_viewform();\n    }\n    else if (type == '");
  out.print(sATTR);
  out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__attributes);
  out.write("\") == false)\n        {\n            return false;\n        }\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL));
  out.write("';\n    }\n    else if (type == '");
  out.print(sDIFF);
  // Differences and full search each require both view_items and their own action. Import and
  // export further down have no per-catalog check.
  out.write("')\n    {\n        if ((checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__view_items);
  out.write("\") == false) || (checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__differences);
  out.write("\") == false))\n        {\n            return false;\n        }\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES));
  out.write("';\n    }\n    else if (type == '");
  out.print(sROLL);
  out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__rollback);
  out.write("\") == false)\n        {\n            return false;\n        }\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ROLLBACK));
  out.write("';\n    }\n    else if (type == '");
  out.print(sDELE);
  out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__delete);
  out.write("\") == false)\n        {\n            return false;\n        }\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DELETE));
  // Deletion is refused when the catalog appears in the children list, and it needs a confirmation
  // before submitting.
  out.write("';\n        var s = checkIfChild(ctg_id);\n        if (s != \"\")\n        {\n            showError(s);\n            return;\n        }\n        if (!confirm(\"Are you sure you want to delete the selected catalog ?\"))\n            return;\n    }\n    else if (type == '");
  out.print(sSEARCH);
  out.write("')\n    {\n        if ((checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__view_items);
  out.write("\") == false) || (checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__search);
  out.write("\") == false))\n        {\n            return false;\n        }\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
  out.write("';\n    }\n    else if (type == '");
  out.print(sRICH_SEARCH);
  out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
  out.print(ObjectActionInfo.Catalog__search);
  // A catalog is treated as locked when the form has a ctg_lock_<id> field, and rich search is
  // then refused.
  out.write("\") == false)\n        {\n            return false;\n        }\n\n        // if lock is defined, then do not allow rich search -> popup error msg\n        var lock_name = \"ctg_lock_\"+ctg_id;\n        if (f[lock_name] != f.UNDEFINED)\n        {\n            showError(\"Rich Search unavailable: Selected catalog is locked.\");\n            return false;\n        }\n\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
  out.write("';\n        f.doit.value = '");
  out.print(SearchCatalogInDataEntryScreenWA.DOIT);
  out.write("';\n    }\n    else if (type == '");
  out.print(sIMPORT);
  out.write("')\n    {\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
  out.write("';\n    }\n    else if (type == '");
  out.print(sEXPORT);
  out.write("')\n    {\n        f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
  out.write("';\n    }\n    else\n    {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n    f.submit();\n}\nfunction checkIfChild(ctg_id)\n{\n\n    var catalogsWithChildren = \"");
  // Inlines the '|'-separated ids of catalogs that have child catalogs; checkIfChild compares the
  // chosen id against each entry.
  out.print(ctrIds.toString());
  out.write("\";\n    var catalogIdArray = new Array();\n    catalogIdArray = catalogsWithChildren.split('|');\n    for (var i = 0; i < catalogIdArray.length; ++i)\n    {\n        if (catalogIdArray[i] == ctg_id)\n            return \"The selected catalog has Child Catalogs.  Delete all Child Catalogs before continuing.\";\n    }\n\n    return \"\";\n}\n\nfunction new_viewform()\n{\n    var g = document.table_bean_form;\n    var sel_radio = get_selected_radio(g.radio_ctg_id);\n    if (sel_radio == null)\n    {\n        showError('You must select a catalog.');\n        return;\n    }\n    var f = document.views_form;\n    f.catalog_id.value = sel_radio.value;\n    f.sequence.value=2;\n    f.doit.value = 'new_view';\n    f.action = '");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_VIEW));
  out.write("';\n    f.submit();\n}\nfunction view_sel(ctgid,view_name,iViewId)\n{\n    var f = document.defview_form;\n    f.catalog_id.value=ctgid;\n    f.viewname.value=view_name;\n    f.viewid.value=iViewId;\n    f.doit.value = 'def_view';\n    f.submit();\n}\n\n</script>\n\n");
  // The console's reload form is written after the scripts.
  console.displayReloadForm();
  out.write("\n\n<form method=\"post\" name=\"views_form\">\n");
  out.print(bl.getIntoForm());
  // views_form is filled by new_viewform (sequence 2, doit new_view). defview_form posts back to
  // this page with doit save_defaultview when view_sel runs.
  out.write("\n<input type=hidden name=doit value=>\n<input type=hidden name=viewname value=>\n<input type=hidden name=viewid value=>\n<input type=hidden name=catalogname value=>\n<input type=hidden name=catalog_id value=>\n<input type=hidden name=sequence value=>\n</form>\n\n<form method=\"post\" name=\"defview_form\" action=\"");
  out.print(Tools.getURL(ctx, subMenu));
  out.write("\">\n<input type=hidden name=doit value=save_defaultview>\n<input type=hidden name=catalogname value=>\n<input type=hidden name=container_type value=''>\n<input type=hidden name=catalog_id value=>\n<input type=hidden name=viewname value=>\n<input type=hidden name=viewid value=>\n\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");

	}
	else
	{
       	// Privilege denied: only a warning is shown. Validity is then restored so the denial does
       	// not carry over to the next page of the session.
       	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	}
 	ctx.getPerfLog().end ("Page::Body::" + ctx.getPageURL(subMenu));
  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


	// stop performance counter
	try
	{
		// Server time is appended to the client timing script and recorded per page. Any failure
		// here is only printed, so timing problems never break the page.
		timer.stop();
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		AustinPerformance.update(subMenu, timer.getDiff());
	}
	catch(Throwable pex)
	{
		pex.printStackTrace();
	}
	
  out.write("\n// alert(sPerformance);\n</script>\n\n");

// The look's bottom row closes the body content.
out.println(ctx.getGUIContext().getLook().displayBottomRow (subMenu));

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
    catch (Throwable e) {
        // The default error output is a script that sends the top window to the static error page.
        // Exceptions that are not AustinException are logged. The stack trace is shown instead
        // only when exception_visible is "true" and ctx.isAustin() holds. The finally block prints
        // whichever text results, even if building it failed.
        String ret = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
            "</script>\n";
        try {
	    	if (!(e instanceof AustinException))
			Logger.getLogger("jsp.footer").error("Not an AustinException", e);
	
            if ( "true".equals(Configuration.getValue("exception_visible", "")) &&
            ctx.isAustin() )
            {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                e.printStackTrace(pw);
                ret = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        }
        catch (Throwable e0) {
        }
		finally
		{
	            out.println(ret);
		}
    }
    finally {
    	// The page's connection is released first. Closing the page span and dumping the
    	// performance log then run in a transaction that is committed on success and rolled back
    	// on any failure, and the connection is released again either way.
    	try
    	{
		    ctx.getDBContext().cleanUp();		// go release database connection back to pool
		    ctx.getPerfLog().end ("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
        }
        catch (Throwable t)
        {
   			ctx.getDBContext().rollback();
			t.printStackTrace();
   			Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
			ctx.getDBContext().cleanUp();	// go release database connection back to pool
        }
	// Pairs with registerJSP at the start and runs even when rendering failed.
	FuzaoThread.unregisterThread();
    }


	// Forward to a Http request
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
	{
        StringBuffer urlParams = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params && params.size() > 0)
        {
            int i = 0;
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                if (i == 0) urlParams.append("?" + key + "=" + value + "");
                else urlParams.append("&" + key + "=" + value + "");
                ++i;
            }
        }

	    // clear() throws IOException if the buffer was already flushed, so a forward only works
	    // while the page output still fits in the buffer.
	    out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + urlParams.toString());
	}
	else
	{
  out.write("\n");
  out.write("\n");
  out.write("\n");
	}
    } catch (Exception ex) {
      // Buffered output is discarded before the page context reports the exception. Errors are
      // rethrown unchanged, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Pending output is flushed and the page context returned to the factory on every path,
      // including the early login forward.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
