/*
 * Serves a help introduction page over HTTP. _jspService gets or creates a session-scoped
 * AustinContext and forwards users who are not logged in to the login page. Otherwise it checks
 * page privileges, logs user activity, and writes the page: a header (breadcrumb path,
 * session-timeout script, recently-visited link), a static body and a footer with timing figures.
 * The context ctx is shared across requests in one session, and its validity flag, forward URL and
 * parameters, performance log and database context are read and changed here. After the login
 * check the thread is registered, the page runs inside an inner try whose finally commits or rolls
 * back the context's transaction and unregisters the thread, and then the request is forwarded if
 * a forward URL was set.
 */
package help;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.help.HelpTools;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.beans.Beans;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class help_intro extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Page key passed to the ctx lookups for URL, id, title, menu and flags, and recorded in the
     * activity log and the performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/help_intro.jsp#1 $";
    static final String cvsTagName = "$Name$";

    private boolean _jspx_inited = false;

    /**
     * The synchronized check-and-set means the flag is set once even under concurrent requests; no
     * other initialization happens here.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Order matters here: the context must exist before the login check, and the final forward
     * runs only after the inner finally has committed and unregistered the thread.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        // These start as null before the try so the outer catch and finally can test them; if
        // getPageContext fails, out and pageContext stay null and are skipped.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        Object page = null;
        JspWriter out = null;
        org.apache.jasper.runtime.HttpJspBase page1 = this;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The session is enabled, the buffer holds 8192 characters and autoflush is on. The
            // buffer is what lets out.clear() discard text already written before a forward, as
            // long as it has not been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

// now finished with import section 

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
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

            // The three headers together tell HTTP/1.0 and HTTP/1.1 clients and proxies not to
            // reuse a cached copy, so the privilege check and page content are produced again on
            // each view.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
 // Replaces the earlier content type with one using Const.CHARSET_VALUE, the same charset the meta
 // tag in the head reports.
 response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
out.write("\n");

			AustinContext ctx = null;
			
 				// Locking the session makes the get-or-create atomic, so two simultaneous requests
 				// in one session share a single AustinContext instead of each storing its own.
 				synchronized (session) {
               	ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
               	if (ctx == null) 
               	{
                   	try {
                       	ctx = (austin.context.AustinContext) Beans.instantiate( this.getClass().getClassLoader(), "austin.context.AustinContext");
                   	} catch (Exception exc) {
                       	// A failure to create the bean aborts the request; the ServletException
                       	// reaches the outer catch (Exception) and handlePageException.
                       	throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                   	}
                   	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
               	}
         	}
out.write("\n");
 
			// not logged in: remember the requested page and forward to the login page
		    if (! ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) 
			{
				// Wraps the raw request in a FuzaoRequest and reads the URI from it;
				// validateGotoURL processes the URI before it is stored as the forward URL.
				HttpServletRequest fuzaoreq = new FuzaoRequest(request);

				String url = ctx.getGUIContext().validateGotoURL(fuzaoreq.getRequestURI());

				ctx.getGUIContext().setJSPForwardURL(url);
				
out.write("\n");
 
			    String page_url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);
				// Discards the blank lines already buffered, since a forward needs the buffer to
				// be clearable. The inner try below has not started yet, so no thread registration
				// or database cleanup is pending on this path.
				out.clear();

				pageContext.forward(page_url + "");

				// This return still passes through the outer finally, which flushes out and
				// releases the page context.
				return;
			}

			// this is a little bit more bloated to catch all errors
			try {
				// Pairs with FuzaoThread.unregisterThread() in the finally below; anything thrown
				// after this point still reaches that cleanup.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                ServletRequest req = new FuzaoRequest(request);
 
				// Resets the session's performance log, then opens the outer Page:: section, which
				// the finally closes just before dump(). The Header and Body sections nest inside
				// it.
				ctx.getPerfLog().reset();
 				ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu)) ;

				// True only when the page is none of the listed exempt pages and the security
				// handler denies the '<pageId>__view' action. Because the hasAccess call follows
				// the first two exemptions, && short-circuiting skips the access lookup for the
				// no-privilege and sign-out pages.
				boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
								   subMenu != ResourceList.PAGE_OBJ_SIGN_OUT  &&		
								   ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
								   subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY   && 
								   subMenu != ResourceList.PAGE_OBJ_RENDERER && 
								   subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
								   subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
								   

				// Pages flagged for isAustin() contexts are refused to any context where
				// isAustin() is false.
				boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();

				// A page id starting with 'HELP_' (indexOf returns 0) is never marked invalid
				// here, whatever the two flags say. Any other position, or -1, lets the flags
				// apply. The body section reads setValid(false) and prints a warning instead of
				// content.
				if ((noViewAccess || austinOnly) && 
					// excluding HELP pages from privilege checks 
					ctx.getPageId(subMenu).indexOf("HELP_") != 0)
					ctx.setValid(false);	
 
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
 
				// Captured for the activity log below, which uses this company instead of the
				// user's own when isAustin() is true.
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
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 		// Starts the server-side timer after the login and privilege work. The footer writes its
 		// difference into the client script and passes it to AustinPerformance.update.
 		AustinTimer timer = new AustinTimer();

		String locale = null;

        // An absent parameter leaves the locale unchanged. A present one replaces it for this
        // request and later ones, because the locale context belongs to the session-scoped ctx.
        if (null != req.getParameter("locale")) 
		{
			locale =	req.getParameter("locale");

			// locale parameter has the form language_country_variant
			String language = "";
			String country = "";
			String variant = "";
			// StringTokenizer skips empty tokens, so 'de_CH' gives ('de','CH',''), 'en' gives
			// ('en','',''), '_US' gives ('US','','') and an empty value gives an all-empty Locale.
			// Tokens past the third are ignored.
			StringTokenizer st = new StringTokenizer( locale, "_" );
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
			ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
		}

		// Tests only the lowest bit of the log flag: a flag of 3 logs (3 & 1 = 1), while a flag of
		// 2 does not (2 & 1 = 0).
		if (((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) /* bits 1 -> LOG**/) 
		{
			int _userId = ((IUserData)ctx.getSecurityContext()).getUserId();
			int _companyId = ctx.isAustin() ? companyId: ((IUserData)ctx.getSecurityContext()).getCompanyId();
 
			// Writes one activity row per page view, stamped with the current time and this page's
			// subMenu.
			GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(_userId, _companyId, subMenu, new java.util.Date()));
		}

		ctx.getLocalContext().setPage(subMenu);


			ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu)) ;

		// The optional display_look parameter rebuilds the look before getLook().getStyleSheet()
		// is printed below, so the change already applies to this response.
		if (null != req.getParameter("display_look"))
			ctx.getGUIContext().buildLook(req.getParameter("display_look"));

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

		int sessionLength =
					 austin.util.StringUtils.checkInt(
								austin.util.Configuration.getValue("max_inactive_interval"),
									30*60) ;
		// Integer seconds. With the 30*60 (1800) passed to checkInt, sessionPollFreq is 300, the
		// client timers wait (1800-300)*1000 = 1500000 ms and the prompt says 5 minutes. Integer
		// division truncates, so a length of 100 gives 16 and a prompt of 0 minutes.
		int sessionPollFreq = sessionLength / 6;


// Emits two client timers: the IE4 branch submits a reset form into a hidden iframe, while the
// other opens a small popup that asks and then submits. Each timer re-arms itself, and when it
// fires early it waits the rest of (sessionLength-sessionPollFreq)*1000 minus the time since the
// last post.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
 out.print(sessionPollFreq / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
 out.print(sessionPollFreq / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((sessionLength-sessionPollFreq) * 1000);
out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");

out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
			// sb holds the finished breadcrumb table. sb2 is rebuilt on each step so that each
			// ancestor's cells end up in front of the path built so far.
			java.lang.StringBuffer sb = new java.lang.StringBuffer();
			java.lang.StringBuffer sb2 = new java.lang.StringBuffer();

			// Starts from the current page's menu; its color scheme supplies the separator image
			// placed between path entries.
			austin.menu.TopMenu2 menu = ctx.getMenu(subMenu);

			austin.menu.interfaces.IColorScheme c = 
				ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
			
			sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
			// The current page is the last cell, shown as bold text without a link, and it takes
			// the remaining width.
			sb2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
			sb2.append("<b><font color='#111111'>" );
			sb2.append(menu.getMainPageName(ctx));
			sb2.append("</font></b></td>");			
			
			// walk up to the root menu, putting each parent in front of the path
			while (menu.getParentMenu() != null) {

				menu = menu.getParentMenu();
				
				// The root menu shows its own name; any other ancestor shows its main page name.
				String pageName = null == menu.getParentMenu() ? 
					menu.getName() : menu.getMainPageName(ctx);

				java.lang.StringBuffer osb = sb2;
				sb2 = new java.lang.StringBuffer();				

				sb2.append("<td valign='middle' nowrap style='font-size:7pt'>"); 
				sb2.append("<a target=rightframe href='");
				sb2.append(ctx.getPageURL(menu.getMainPageId()));
				sb2.append("'><b><font color='#111111'>");
				sb2.append(pageName);
				sb2.append("</font></b></a></td>");			

				sb2.append("<td valign='middle'>");
				sb2.append(c.getSeparatorImgTag(ctx));
				sb2.append("</td>");

				// Appending the old buffer after the new cells prepends this ancestor. For page C
				// under B under A the result reads A, separator, B, separator, C, with A and B
				// linking to their main pages.
				sb2.append(osb);
			}

			sb.append(sb2);			
			sb.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// When the page add flag is set, the page is offered to the left frame's recently-visited list.
// The client code checks the frame chain level by level, so a page opened outside that frameset
// does nothing.
if (ctx.getPageAddFlag(subMenu)) 
	{

		// for keeping track of recently visited pages..
		java.lang.StringBuffer sb_tmp = new java.lang.StringBuffer();
		sb_tmp.append("<a class=popupMenu target=rightframe href=\"");
		sb_tmp.append(ctx.getPageURL(subMenu));
		sb_tmp.append("\">");
		sb_tmp.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
		sb_tmp.append(ctx.getPageTitle(subMenu));
		sb_tmp.append("</td></a>");

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The anchor markup is escaped for JavaScript because it is embedded in a single-quoted string
// argument of addLink.
out.print(austin.util.StringUtils.escapeForJS(sb_tmp.toString()));
out.write("');\n           }\n        }\n    }\n");

}

// Pushes the breadcrumb into the parent window's path_of_active_page element when both exist. The
// breadcrumb uses single-quoted attributes, which lets it sit inside this double-quoted string.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sb.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
 // end of header		


			ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu)) ;

// [-----------------------------   Body   -----------------------------] 

			ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu)) ;

			    // The privilege check above sets this to false. Resetting it to true afterwards
			    // keeps the denial from carrying over to the next page viewed in this session,
			    // since ctx is session-scoped.
			    if (!ctx.isValid()) {
                        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

                        out.println("You do not have privilege to access this page.<br>");

                        out.println(ctx.getGUIContext().getLook().endParagraph());
                        ctx.setValid(true);
                    } else { // user has privilege to access this page
			    

out.write("\n");
out.write("\n");
// Static help content: the search form and its script sit inside an HTML comment, so only the
// title row shows, though HelpTools.getURL is still called to fill in the form action.
out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");

out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <p>Welcome to the Trigo Help Engine!</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n        <br>\n        <b>Version 4.2 is out!</b>\n        <br>\n        <br>\n          Please review the <a href=\"/help/help_release_notes.jsp\"><b>release notes</b></a> for the latest on Trigo. Release notes describe installation issues and known problems, if any, in Trigo 4.2, and provide a quick overview of the new features provided by Trigo 4.2. These notes are updated as we receive feedback, so please check back for new information.\n        <br>\n        <br>\n          <b>NOTICE</b>\n        <br>\n        <br>\n          The Trigo Online help engine is currently disabled for v4.2. A full set of documentation that covers the:<br><b>\n              &nbsp;&nbsp;&nbsp;<font face='wingdings' size='1'>n</font>&nbsp; Trigo Enterprise Overview<br>\n              &nbsp;&nbsp;&nbsp;<font face='wingdings' size='1'>n</font>&nbsp; Users Guide<br>\n              &nbsp;&nbsp;&nbsp;<font face='wingdings' size='1'>n</font>&nbsp; Installation Guide<br>\n              &nbsp;&nbsp;&nbsp;<font face='wingdings' size='1'>n</font>&nbsp; Application Support<br></b>\n          is available in Word and PDF formats.\n        <br>\n        <br>\n          If you require any product help or would like to obtain a copy of the Trigo Guides, please contact customer support either via <a href=\"mailto:support@vendor.example\"><u>email</u></a> or through your regular customer support number.\n        <br>\n        <br>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n\n            <p>&nbsp;</p>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");


				}

				// Closes the Body section whether the warning or the content was shown.
				ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu)) ;
			

// Client time is measured from the initialTime script written at the top of the page; the server
// time is appended below.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
		    // Timing failures are printed and swallowed so the footer and closing tags are still
		    // written.
		    try {
			    timer.stop();

			    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

			    AustinPerformance.update(subMenu, timer.getDiff());
		    } catch (Throwable t) {
			t.printStackTrace();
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


		} catch (Throwable t) {

			// general http template exception

			String errorURL = Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) ;

			// The default error output is a script that sends the top-level window to the static
			// error page, replacing any frameset.
			String errorResponse = "<script language=\"JavaScript\">\n" +
				 "top.document.location.href = \"" + errorURL + "\"\n" +
				 "</script>\n" ;

					try {					
						java.io.CharArrayWriter caw = null;
						java.io.PrintWriter pw = null;

						// make sure we are dealing with an AustinException else log an error
						if (!(t instanceof austin.error.AustinException))
							austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
						
						// A stack trace replaces the redirect only when the exception_visible
						// setting is exactly 'true' and ctx.isAustin() holds. A
						// non-AustinException is logged before this check either way.
						if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin())
						{
							caw = new java.io.CharArrayWriter(1000);  /** Error Buffer */
							pw = new java.io.PrintWriter(caw);

							// we use the PrintWriter in this way to get the Stack to the String.
							t.printStackTrace(pw);
							// printStackTrace into the CharArrayWriter captures the trace as text
							// for UtilBean.showError.
							errorResponse = austin.jspTools.UtilBean.showError(ctx, caw.toString());

							pw.close();
						}

					} catch (Throwable ignored) {
					} finally {
						// Runs in finally, so the error response is written even if logging or
						// capturing the trace throws.
						out.println(errorResponse);
					}

		} finally {
				try {
					// Cleans up the database work first, then opens a fresh transaction so dump()
					// and commit() run as one unit. Any failure rolls them back, and cleanUp runs
					// again in the inner finally in both cases.
					ctx.getDBContext().cleanUp();
				    ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
					

                    // turn on transaction per JSP invocation
					ctx.getDBContext().useTransaction();
 					ctx.getPerfLog().dump();
 					ctx.getDBContext().commit();

				} catch (Throwable dbError) {
					ctx.getDBContext().rollback();
                	dbError.printStackTrace();
					austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", dbError);
				} finally  {
					ctx.getDBContext().cleanUp();
				}

				// Runs after the database cleanup and matches registerJSP at the start of the
				// inner try.
				FuzaoThread.unregisterThread();
		}

		// interceptor error mechanism
		if (null == ctx 			         ||
			null == ctx.getGUIContext()      ||
			!ctx.getGUIContext().isJSPForwardSet()) {
out.write("\n");
out.write("\n");
out.write("\n");
			// Without a forward URL on the GUI context, the page output is final and the method
			// ends here; the outer finally still flushes.
			return;
		}

		// Builds the query string from the forward parameters. For {a=1, b=2} it yields
		// '?a=1&b=2', in the HashMap's iteration order; a null or empty map yields ''.
		StringBuffer params = new StringBuffer("");
		HashMap hParams = ctx.getGUIContext().getJSPForwardParams();

		if (null != hParams && hParams.size() > 0) {
			Iterator it = hParams.entrySet().iterator();

			// the first parameter gets a "?", the following ones a "&"
			int count = 0;

			while (it.hasNext()) 
			{
				Map.Entry pairs = (Map.Entry)it.next();
				String name = (String) pairs.getKey();		
				String value = (String) pairs.getValue();		

				if (count == 0)
					params.append("?" + name + "=" + value + "");
				else
					params.append("&" + name + "=" + value + "");
				count++;
			}
		}		

		// Drops everything buffered for this page so only the forward target's output is sent.
		// This works only while the 8192-character buffer has not been flushed.
		out.clear();
		pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString() );
        
	} catch (Exception ex) {
		// Discards unsent buffered output before handlePageException passes the exception to the
		// page context's error handling.
		if (out != null && out.getBufferSize() != 0)
			out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException(ex);
	} catch (Error error) {
		// Errors propagate unchanged; any other Throwable is wrapped in a ServletException.
		throw error;
	} catch (Throwable t) {
		throw new ServletException(t);
	} finally {
		// Flushes remaining output and returns the page context to the factory on every exit path,
		// including the early return after the login forward.
		if (out instanceof JspWriterImpl) {
			((JspWriterImpl) out).flush();
		}
		if ( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }


    }
}
