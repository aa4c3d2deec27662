/*
 * Serves a signed-in user's personal home page as an HTTP page and renders one of that user's own
 * pages with its modules. The request first passes a session-scoped context: a missing context is
 * created, and an unauthenticated user is forwarded to login. The page then checks view access and
 * applies an optional locale or look change from request parameters. It writes the head, the
 * session-timeout scripts and a breadcrumb path, then handles page selection, minimize toggling
 * and module rendering. Timing, database commit or rollback and thread registration are wrapped up
 * in finally blocks. A forward URL recorded on the context during rendering is followed only after
 * that cleanup.
 */
import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenPerPrfPreferencesTable;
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
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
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

import trigo_customization.common.MyHome;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Request handling lives in _jspService, and the only instance state is the init flag, so one
 * instance can serve concurrent requests.
 */
public class my_home extends HttpJspBase {

	/**
	 * Resource id of this page, used as the key for every page lookup on the context: URL, id,
	 * title, menu, flags and color scheme.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_MY_HOME;


	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/my_home.jsp#1 $";

	static final String cvsTagName = "$Name$";

	/**
	 * Guarded by the synchronized _jspx_init; nothing else reads it.
	 */
	private boolean _jspx_inited = false;

	/**
	 * Called at the start of every request; only the first call changes the flag, so repeat calls
	 * do nothing.
	 */
	public final synchronized void _jspx_init() throws JasperException {
		if (!_jspx_inited) {
			_jspx_inited = true;
		}
	}

	/**
	 * Runs every step of the response in order: context lookup, authentication and access checks,
	 * header, body and footer. Page-level failures become a client-side redirect to the static
	 * error page. Exceptions escaping that layer go to the container's page-exception handling. A
	 * forward recorded on the context is carried out after database cleanup.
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
			// No error page URL, a session is required, and output buffers 8192 characters with
			// auto-flush on, so both forwards below work only while nothing has been flushed yet.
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
			out.write("\n\n");
			out.write("\n\n");
			out.write("\n");
			out.write("\n\n");
			out.write("\n");
			out.write("\n\n\n");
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
			// These three headers ask browsers and proxies not to cache the page, so each visit
			// reflects the current preferences.
			response.setHeader("Pragma","no-cache");
			response.setHeader("Expires","-1");
			response.setHeader("Cache-Control","no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Replaces the ISO-8859-1 content type set above with the configured character set;
			// the meta tag written in the head repeats the same value.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write("\n");
			AustinContext ctx = null;
			// Locking on the session lets only one concurrent request from the same session create
			// and store the context, so all of that session's requests share a single instance.
			synchronized (session) {
				ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null){
					try { ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext"); }
					catch (Exception nb) { throw new ServletException(" Cannot create bean of class austin.context.AustinContext", nb); }
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write("\n");
			// An unauthenticated session is sent to the login page, with the current URI saved as
			// the place to return to afterwards.
			if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
		    {
			    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
			    String strFwdUrl = fuzaoRequest.getRequestURI();
				// validate if GOTO returnhere will go here before passing it to login page
			    strFwdUrl =	ctx.getGUIContext().validateGotoURL(strFwdUrl);
				ctx.getGUIContext().setJSPForwardURL( strFwdUrl );
				out.write("\n");
  				// Clearing drops the text buffered so far, because a forward needs an empty,
  				// uncommitted response.
  				out.clear();
				pageContext.forward
				(
					Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)
					+ ""
					); 
				
				// Returning here still runs the outer finally, which flushes the writer and
				// releases the page context.
				return;
		    }

		    try
		    {
				
				// Registers this page for the current thread; the matching unregisterThread call
				// sits in the finally block below, so it runs on every exit path of this try.
				FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
			    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                // The performance log is reset per request; the "Page::" section begun here is
                // ended and dumped in the finally block.
                ctx.getPerfLog().reset(); 
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
				// True when the page is not on the exempt list and the user lacks the
				// "<pageId>__view" object action.
				boolean isAccessNeeded =
					subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
					subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
					!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view")) &&
					subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
					subMenu != ResourceList.PAGE_OBJ_RENDERER &&
					subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
					subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
				// Pages flagged for the isAustin() role are denied to any other user.
				boolean isAustinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
												
				// Pages whose id starts with "HELP_" are exempt from both checks; a denied page
				// still renders its header but shows a warning instead of the body.
				if ( (isAccessNeeded || isAustinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
				{
					ctx.setValid(false);
				}
				

				// Setting current page id
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
				
				// Read once here and used only to choose the company recorded in the activity log.
				int nCompanyId = ctx.getCompanyId();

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

			// initialTime is read by the footer script to report client-side load time in
			// milliseconds.
			out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
			out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

			// server side timing of this page
			AustinTimer timer = new AustinTimer();

			    // A "locale" parameter such as "en_US" is split on "_" into language "en", country
			    // "US" and an empty variant; "fr" alone gives language "fr" with an empty country
			    // and variant.
			    if (null != fuzaoRequest.getParameter("locale"))
			    {
			    	// automatically updates the local context associated with ctx
			    	String currLocale = fuzaoRequest.getParameter("locale");
					String strCountry = "";
					String strLanguage = "";
					String strVariant = "";

		            StringTokenizer strToken = new StringTokenizer(currLocale, "_");
		            if (strToken.hasMoreTokens())
		            {
		                strLanguage = strToken.nextToken();
		                if (strToken.hasMoreTokens())
		                {
		                    strCountry = strToken.nextToken();

		                    if (strToken.hasMoreTokens())
		                    {
		                        strVariant = strToken.nextToken();
		                    }
		                }
		            } //end if

					// The new locale is stored on the context's locale context, not only for this
					// request.
					ctx.getLocaleContext().setLocale(
			    		new Locale(strLanguage, strCountry,strVariant));
			    } //end if

				// auto-logging of user activity
				if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
				{
					// The lowest bit of the log flag switches logging on, so flags 1 and 3 log
					// while 2 does not.
					int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
					// For an isAustin() user the context's company id is logged, otherwise the
					// company of the user's own record.
					int coId = (ctx.isAustin()) ? (nCompanyId) : ((IUserData) ctx.getSecurityContext()).getCompanyId();

					GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId ,coId, subMenu, new Date() ) );
				}

                // set the current page that is
                // going to go through the control flow
                ctx.getLocalContext().setPage(subMenu);
				// The header section is timed separately from the body; this one ends just before
				// the body section starts.
				ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                String displayLook = fuzaoRequest.getParameter("display_look");
				// A "display_look" parameter rebuilds the GUI look before its stylesheet is
				// written below.
				if ( null != displayLook ) {
                	ctx.getGUIContext().buildLook( displayLook );
                }

			      out.write("\n\n\n<html>\n<head>\n<title>");
				out.print(Tools.displayTitle(ctx,subMenu));
				out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
				out.print(Const.CHARSET_VALUE);
				out.write("\">\n\n");
				out.print(UtilBean.getHeadFont());
				out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
				out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
				out.write("\n\n");
				out.print( ctx.getGUIContext().getLook().getStyleSheet() );
				out.write("\n\n");
				out.print(UtilBean.getAppFont(ctx));
				out.write("\n\n");
				// Session length in seconds, 1800 by default. The warning period is one sixth of
				// it: for 1800 that is 300 seconds. The scripts then fire after (1800-300)*1000 =
				// 1500000 ms and say the session ends in 300/60 = 5 minutes.
				int timeout = StringUtils.checkInt(Configuration.getValue( "max_inactive_interval" ), 1800);
				int warnDuration = timeout / 6;
				
				// The IE4 variant posts a hidden form into an iframe to reset the session. The
				// other variant opens a small popup that asks and then submits. Each re-arms its
				// timer with the time left since the last post.
				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((timeout - warnDuration) * 1000);
				out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
				out.print(warnDuration / 60);
				out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((timeout - warnDuration) * 1000);
				out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((timeout - warnDuration) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((timeout - warnDuration) * 1000);
				out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
				out.print(warnDuration / 60);
				out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((timeout - warnDuration) * 1000);
				out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((timeout - warnDuration) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((timeout - warnDuration) * 1000);
				out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((timeout - warnDuration) * 1000);
				out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	        // build the navigation path of the current page, from the top menu down
		    StringBuffer result = new StringBuffer();
	        // Starts with the current page's name in bold. Each parent found by the loop is then
	        // put in front as a link followed by a separator. A page C under B under A ends up
	        // rendered as A, B, C from left to right.
	        StringBuffer pathBuffer= new StringBuffer();
		    TopMenu2 menu = ctx.getMenu(subMenu);
		    // The separator image comes from the current page's color scheme and is used for every
		    // level of the path.
		    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

		    result.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
			pathBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
			pathBuffer.append("<b><font color='#111111'>");
			pathBuffer.append(menu.getMainPageName(ctx));
			pathBuffer.append("</font></b></td>");
		    while (menu.getParentMenu() != null)
		    {
		        menu = menu.getParentMenu();
				// The top-level menu shows its menu name; intermediate menus show the name of
				// their main page.
				String altString = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
				// Keeping the old buffer lets the new parent cell be written first and the already
				// built child path appended after it.
				StringBuffer childPath = pathBuffer;
		        pathBuffer = new  StringBuffer();
			pathBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
			pathBuffer.append(ctx.getPageURL(menu.getMainPageId()));
			pathBuffer.append("'><b><font color='#111111'>");
			pathBuffer.append(altString);
			pathBuffer.append("</font></b></a></td>");
											pathBuffer.append("<td valign='middle'>"+colorScheme.getSeparatorImgTag(ctx)+"</td>");
			pathBuffer.append(childPath);

		    } //while

		    result.append(pathBuffer);
		    result.append("</tr></table>");
			
			out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
			 
				// Pages flagged as addable emit script that, if the outer frames and their
				// LastVisitedModule exist, add a link to this page under the page's resource id.
				// The link is escaped for use inside a JavaScript string literal.
				if (ctx.getPageAddFlag(subMenu)) {
					String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
						+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
						+ ctx.getPageTitle(subMenu) + "</td></a>";
					out.write("\n   page_bookmark_mylinks_submenu_id = '");
					out.print( ctx.getPageId(subMenu) );
					out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
					out.print( subMenu
					 );
					out.write("', '");
					out.print( StringUtils.escapeForJS(bookmarkLink)
					 );
					out.write("');\n           }\n        }\n    }\n");
				
				}
				
			// Writes the breadcrumb table into the parent window's "path_of_active_page" element
			// when the page sits inside a frame that has one.
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
			out.print(result.toString()
			 );
			out.write("\";\n    }\n}\n\n</script>\n\n");

				// The header section ends here; the body section opened next is closed after the
				// valid and invalid branches join.
				ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
				ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

           // The context stays valid unless the access checks above cleared it; the else branch
           // shows a warning and restores validity.
           if (ctx.isValid()) {

			out.write("\n");
			out.write("\n\n\n");

    // "__page_id__" takes precedence over "page_id", and 0 (the fallback passed to checkInt) means
    // no page was asked for.
    int nPageId = StringUtils.checkInt(fuzaoRequest.getParameter("__page_id__"),0);
    if (nPageId == 0)
    {
        nPageId = StringUtils.checkInt(fuzaoRequest.getParameter("page_id"),0);
    }
    // "delete_page" equal to "1" makes the page fall back to the user's first page, as if no id
    // had been given.
    String strDeletePage = StringUtils.checkString(fuzaoRequest.getParameter("delete_page"),"0");
    // "-1" means no minimize change was requested; any other value toggles the instance named by
    // "instance_id".
    String strMinimized = StringUtils.checkString(fuzaoRequest.getParameter("minimized"),"-1");
    int nInstanceId = StringUtils.checkInt(fuzaoRequest.getParameter("instance_id"),GenPerPrfPreferencesTable.INSTANCE_ID_DEFAULT_VALUE);
    // The error message arrives URL-encoded and is decoded, then passed through getRidOfLessThan
    // before it is shown.
    String strErrorMsg = StringUtils.getRidOfLessThan(URLDecoder.decode(StringUtils.checkString(fuzaoRequest.getParameter("errorMsg"), "")));

			out.write("\n\n");

	// Find out pages of current user ?
	boolean isPageFound = false;
	String strPageTitle = new String("My Page");
	// Each row holds a page id in column 0 and its title in column 1.
	String[][] userPages = MyHome.getUserPages(ctx, ((IUserData) ctx.getSecurityContext()).getUserId());
	int nNumOfPages = userPages.length;
	// With no page requested, the first page's id is used, or -1 if the user has none. In both
	// cases it counts as found, so a user without pages sees the empty-state text rather than the
	// no-privilege page.
	if ((nPageId == 0) || (strDeletePage.equals("1")))
	{
	    nPageId = (userPages.length > 0)
			? Checks.checkPageId(userPages[0][0]) : -1;

		isPageFound = true;
	}

	// Scans every row, so if an id appears twice, the title of the last matching row wins.
	for (int i=0;i<userPages.length;i++)
	{
	    if ((Integer.toString(nPageId)).equals(userPages[i][0]))
	    {
	        isPageFound = true;
	        strPageTitle = userPages[i][1];
	    }
	}

	// The requested page does not belong to the current user
	if (!isPageFound)
	{
	    // Only records the target; the forward itself happens after the finally block, once
	    // rendering and database cleanup are done.
	    ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_NO_PRIVILEGE));
	}
	else
	{
		// This updates the database to minimize or maximize instance in pages.
		if (!strMinimized.equals("-1"))
		{
		    try
		    {
                // The stored value is flipped: a current "0" writes "1", and any other value
                // writes "0".
                if (strMinimized.equals("0"))
                {
                    MyHome.updateMinimizeValue(ctx, "1", nInstanceId);
                }
                else
                {
                    MyHome.updateMinimizeValue(ctx, "0", nInstanceId);
                }
		    }
		    catch (Exception e)
		    {
		        // A failed update does not stop the page; its text is appended to the message
		        // shown above the content.
		        strErrorMsg += "<br>"+e;
		    }
		}

			// Hidden forms that the client-side buttons fill in and submit: my_home_form for
			// minimize toggling and customize_form to create or change a page. edit_form targets
			// the edit-parameters page.
			out.write("\n\n        <form method=\"post\" name=\"my_home_form\" action=\"");
			out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_MY_HOME));
			out.write("\">\n            <input type=\"hidden\" name=\"page_id\" value=\"");
			out.print(nPageId);
			out.write("\">\n            <input type=\"hidden\" name=\"instance_id\" value=\"\">\n            <input type=\"hidden\" name=\"minimized\" value=\"\">\n        </form>\n\n        <form method=\"post\" name=\"customize_form\" action=\"");
			out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CUSTOMIZE));
			out.write("\">\n            <input type=\"hidden\" name=\"page_id\" value=\"");
			out.print(nPageId);
			out.write("\">\n        </form>\n\n        <form method=\"post\" name=\"edit_form\" action=\"");
			out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_EDIT_PARAMS));
			out.write("\">\n            <input type=\"hidden\" name=\"page_id\" value=\"");
			out.print(nPageId);
			out.write("\">\n            <input type=\"hidden\" name=\"instance_id\" value=\"\">\n        </form>\n\n        ");
 if (! strErrorMsg.equals("") ) { out.println(UtilBean.showResult( ctx, strErrorMsg + "<br>" ) ); } 

		// The customize button appears only for a valid page id; otherwise a non-breaking space
		// fills its cell.
		String strCustomizeButton = (!Checks.isPageIdValid(nPageId))
			? "&nbsp;"
			: UtilBean.getSubmitButtonJS(
				ctx, ctx.getImage(ResourceList.COMMON_IMAGE_CUSTOMIZE_BUTTON),
				"onClick='document.customize_form.submit(); return false'", true);

		// The new-page button needs both fewer than 10 pages and an invalid page id. Its script
		// sets page_id to 0 before submitting customize_form.
		String strNewButton = (nNumOfPages < 10) && (!Checks.isPageIdValid(nPageId))
			? UtilBean.getSubmitButtonJS(
				ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON),
				"onClick='f=document.customize_form;f.page_id.value=0;f.submit(); return false'", true)
			: "&nbsp;";

		StringBuffer sTitle = new StringBuffer("<font color='ffffff'>&nbsp;&nbsp;<b>");
		sTitle.append(StringUtils.getRidOfLessThan(strPageTitle));
		sTitle.append("</b></font>").append("");


		// Both buttons sit in one header cell, each drawn over the header image of the page's
		// color scheme, with a 3-pixel spacer between them.
		String strCheck = "<td><table border=0 cellspacing=0 cellpadding=0><tr><td background='"+ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx)+"' align=right>"+strNewButton+"</td><td background='"+ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx)+"' width='3'><img src='/locales/en_US/images/newlook/spacer.gif' width='3'></td><td background='"+ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx)+"' align=left>"+strCustomizeButton+"</td></tr></table></td>";
			
				out.println("<table border=0 cellspacing=0 cellpadding=2 width='100%'><tr><td>");
                out.println(ctx.getGUIContext().getLook().startNamedParagraph(
                    subMenu, sTitle.toString(), -1, strCheck));

			// An invalid page id means the user has no pages yet, so this page shows an invitation
			// to add one instead of modules.
			if (!Checks.isPageIdValid(nPageId))
			{
			    out.println("<b><center>myTrigo displays information of your choice, on pages designed to" +
					" your preferences. Get started by clicking on the 'Add New Page' button.</center></b>");
			}

				out.println(ctx.getGUIContext().getLook().endParagraph());
				out.println("</td></tr></table>");

			out.write("\n\n        <table border=0 cellspacing=0 cellpadding=2 width=\"100%\">\n            ");

		            // The module table is built entirely by MyHome from the selected page, company
		            // and user.
		            out.println(MyHome.getModulesHTML(
		                        fuzaoRequest,
		                        ctx,
		                        nPageId,
		                        subMenu,
                        		ctx.getCompanyId(),
		                        ((IUserData) ctx.getSecurityContext()).getUserId()));

			out.write("\n        </table>\n        <br>\n\n");
	}

			out.write("\n\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n\n\n<!-- start footer -->\n\n");


	}  // page phase
	else
	{   // invalid page phase
		// A denied page shows only this warning. Validity is restored afterwards so the flag does
		// not carry over to the session's next request.
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(
			ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	}


                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

			// sPerformance collects client and server timings; the alert that would show it is
			// commented out in the emitted script.
			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                try
                {
                    // stop the timer and write out the results
                    timer.stop();

			// The server figure is the stopped timer's difference, printed into the script and
			// also reported to AustinPerformance for this page id.
			out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

                    AustinPerformance.update(subMenu, timer.getDiff());
                }
                catch (Throwable tout)
                {
                   tout.printStackTrace();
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

    } catch (Throwable tout) {
        // By default a failure replaces the rest of the page with a script that sends the top
        // window to the static error page.
        String errmsg = new StringBuffer().append(
                      "<script language=\"JavaScript\">\n" )
          .append("top.document.location.href = \"")
              .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
            .append("\"\n")
              .append("</script>\n").toString();

        try {
          // AustinException instances are not logged here; any other Throwable is logged under
          // "jsp.footer" with its stack trace.
          if (!(tout instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", tout);
          }
          // Only when "exception_visible" is configured as "true" and the user is an isAustin()
          // user, the redirect is replaced with the formatted stack trace.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
              CharArrayWriter charWrt = new CharArrayWriter(1000);
              PrintWriter perrWriter = new PrintWriter(charWrt);
              tout.printStackTrace(perrWriter);
              errmsg = UtilBean.showError( ctx, charWrt.toString() );
              perrWriter.close();
          }
        } catch (Throwable ee) {
            //ignore
        } finally {
          // Runs even if building the detailed message failed, so the user always gets either the
          // redirect or the trace.
          out.println( errmsg );
        }
    } finally {
        // clean up DB
        try {
          // Cleans up first, then closes the page timing and dumps the performance log inside a
          // fresh transaction that is committed. Any failure in those steps rolls back, and
          // cleanUp runs again in every case.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable tout) {
          ctx.getDBContext().rollback();
          tout.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", tout);
        } finally {
          ctx.getDBContext().cleanUp();
        }
		// Pairs with registerJSP and runs on every exit path of the page body, including failures.
		FuzaoThread.unregisterThread();
    }

	// Follows a forward recorded during rendering, such as the no-privilege page. Entries from the
	// forward parameter map are appended as a query string: a map of a=1 and b=2 gives "?a=1&b=2"
	// in the map's iteration order, with values added unencoded.
	if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()) )
	{
	
	   StringBuffer uri = new StringBuffer("");
	   HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
	   if ( null != fwdParams && fwdParams.size() > 0 ) {
	         
	   	  Set kset = fwdParams.entrySet();
	   	  int i = 0;
	   	  for ( Iterator kiter = kset.iterator(); kiter.hasNext(); ) {
	   	    Map.Entry pair = (Map.Entry) kiter.next();
	   	    String pname = (String) pair.getKey();
	   	    String pvalue = (String) pair.getValue();
	   	    
	   	    if ( i == 0 ) {
			      uri.append( "?" + pname + "=" + pvalue + "" );
			    } else {			     
			      uri.append( "&" + pname + "=" + pvalue + "" );
			    }
		      i++;
	     }   
		}
	
    // Buffered output is discarded before forwarding. If the 8192-character buffer has already
    // been flushed, clear throws, and the exception goes to the handler below.
    out.clear();
    pageContext.forward
    (
      ctx.getGUIContext().getJSPForwardURL() + uri.toString()
    );
	
		return;
		
	}

			out.write("\n");
			out.write("\n");
			out.write("\n");
		  }
		  catch (Exception ex)
		  {
			  // Anything not handled above clears the unflushed output and is passed to the page
			  // context's exception handling.
			  if (out != null && out.getBufferSize() != 0)
			    out.clearBuffer();
			  if (pageContext != null) pageContext.handlePageException(ex);
		  }
		  catch (Error err)
		  {
			  throw err;
		  }
		  catch (Throwable t)
		  {
			  throw new ServletException(t);
		  }
		  finally {
			  // Flushes the remaining buffered output and returns the page context to the factory
			  // on every path, including the early returns.
			  if (out instanceof JspWriterImpl)
				  ((JspWriterImpl) out).flush();
			  if( _jspxFactory != null)
				  _jspxFactory.releasePageContext(pageContext);
		  }
	}
}
