/*
 * Renders an HTML page for one fixed menu entry, `subMenu`, listing up to three child pages as
 * titled paragraphs with descriptions. Each child appears only when the session's security context
 * grants view access to it. A request gets or creates a session-scoped context bean, forwards to
 * the login page when authentication is invalid, checks this page's view privilege, logs user
 * activity, writes head scripts (including a session-timeout reminder), builds breadcrumbs from
 * the menu's parent chain, and prints either a warning or the body. A finally block closes
 * performance logging inside a database transaction; afterwards, a forward URL set on the GUI
 * context sends the request elsewhere instead of ending normally.
 */
package cyvaro;

import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.menu.Tools;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Configuration;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class category_tree_map_parent extends HttpJspBase {



    /**
     * Resource id of this page, shared by all requests. It is the key for every page URL, page id,
     * title, menu, activity-log and performance lookup below.
     */
    static int subMenu = austin.locale.ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT ;

  private boolean _jspx_inited = false;

  /**
   * Synchronized so only one thread flips the flag; besides setting the flag it does nothing.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Per-request entry point. Everything up to the outer catch runs inside one try, so any
   * Exception ends in handlePageException and the writer is always flushed and released.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request,
                          final javax.servlet.http.HttpServletResponse response)
  throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.jsp.JspWriter out = null;

    Object page = this;
    try {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // This header is replaced below by one built from Const.CHARSET_VALUE; the page context is
      // only obtained after it.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Session enabled, 8192-char buffer, autoflush on. Buffering is what lets out.clear()
      // discard already written markup before a forward, as long as the buffer has not been
      // flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      javax.servlet.ServletContext application = pageContext.getServletContext();
      javax.servlet.ServletConfig config = pageContext.getServletConfig();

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
      // Three no-cache headers so the browser refetches the page on every visit instead of showing
      // a stored copy.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      out.write("\n\n\n\n");   response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE );
      out.write("\n");
    
      austin.context.AustinContext ctx = null;
      // Get-or-create of the session context under the name "ctx". Locking the session keeps two
      // concurrent requests of the same session from each creating and storing their own bean.
      synchronized (session) {
 		ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
		if (ctx == null){ 
	    	try {
			    // Created through the class loader of this page; any failure becomes a
			    // ServletException, so no request continues without a context.
			    ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
			}
			catch (Exception e) {
			    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
		    }
			pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
		}
	}
	out.write("\n");
	
   // Unauthenticated request: the requested URI, passed through validateGotoURL, is kept as the
   // forward target for after login. Buffered output is then cleared and the login page is
   // forwarded to. The return happens before the inner try, so no thread registration or DB
   // cleanup takes place for this request.
   if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
	javax.servlet.http.HttpServletRequest requestFuzaoRequest = new austin.appsvr.current.context.FuzaoRequest((javax.servlet.ServletRequest)request);
    
	String szTargetURL = ctx.getGUIContext().validateGotoURL(requestFuzaoRequest.getRequestURI());
	ctx.getGUIContext().setJSPForwardURL(szTargetURL);
	out.write('\n');
	
	
	out.clear();
	pageContext.forward(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
	return;
}


	
	
	try { 
        	// Registration is paired with unregisterThread in the inner finally, which runs on
        	// every path after this point.
        	austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		
		austin.appsvr.current.context.FuzaoRequest requestFuzaoRequest = new austin.appsvr.current.context.FuzaoRequest((javax.servlet.ServletRequest)request);

		// The perf log is reset, then "Page::<url>" is opened. The finally block closes that entry
		// and dumps the log, so begin/end pairs must stay balanced.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
		
		boolean blnNoPrivilege = false;

		// The no-privilege and sign-out pages skip the lookup, so they can never be denied for
		// lack of a view right. For other pages the action name is the page id plus "__view"; for
		// page id "X" that is "X__view".
		if ( subMenu != austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
	 	      subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT) {
			blnNoPrivilege = !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));
		}
		// pages exempt from the view privilege check
		boolean	blnAction = subMenu == austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
					subMenu == austin.locale.ResourceList.PAGE_OBJ_RENDERER ||			
					subMenu == austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
					subMenu == austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT;

    		// True only for a page flagged as restricted when the current user is not an austin
    		// user.
    		boolean blnAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) &&
			!ctx.isAustin();

    
    		// Pages whose id starts with "HELP_" are never invalidated. A missing privilege only
    		// marks this request denied; the body check further down prints the warning instead of
    		// the content.
    		boolean blnDenied = false;
    		// `indexOf(...) != 0` means the page id does not begin with "HELP_"; an id merely
    		// containing it elsewhere is still checked.
    		if ( ((blnNoPrivilege && !blnAction) || blnAustinOnly) && 
    	                ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
			blnDenied = true;
    		}


		// Recorded before any header output, so the look and menu code below see this page as
		// current.
		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		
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
// Performance Logging
out.write("\n\n");
// Client start time; the footer script subtracts it to report client milliseconds in sPerformance.
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n");
out.write("</script>\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Copy of the page id passed to the warning paragraph when access is denied.
	int nResourceIdSub = subMenu;

		// Server timing runs from here to timer.stop() in the footer. The difference is printed
		// into the page and reported to AustinPerformance.
		AustinTimer timer = new AustinTimer();

	/**
	 * This snippet of code handles locale
	 */
	if ( null != requestFuzaoRequest.getParameter("locale") ) {
		String szLocale = requestFuzaoRequest.getParameter("locale");
		String szLanguage = "";
		String szCountry = "";
		String szVariant = "";
		StringTokenizer izr = new StringTokenizer(szLocale, "_");
		if ( izr.hasMoreTokens() )
			szLanguage = izr.nextToken();
		if ( izr.hasMoreTokens() )
			szCountry = izr.nextToken();
		if ( izr.hasMoreTokens() )
			szVariant = izr.nextToken();

		ctx.getLocaleContext().setLocale(new Locale(szLanguage, szCountry, szVariant));
	}
	
    
    // Only the lowest bit of the log flag matters: flag 3 gives 3&1 = 1 and logs, flag 2 gives 0
    // and does not. Austin users are logged under the context's company id, other users under
    // their own company. Each record holds user, company, this page id and the current time.
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
		int nLogUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
		int nLogCompanyId = ctx.isAustin() ? nCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
		austin.gendb.GenSecLogUseractivity record = new austin.gendb.GenSecLogUseractivity(nLogUserId, nLogCompanyId, subMenu, new Date());
		austin.gendb.GenSecLogUseractivityTable.insert(ctx, record);
    }
 		
	ctx.getLocalContext().setPage(subMenu);
	
	// Header section of the perf log, closed right after the breadcrumb script is written.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	
		// Applied before the look's stylesheet is printed, so a requested look takes effect on
		// this same response.
		if ( null != requestFuzaoRequest.getParameter("display_look") ) {
		ctx.getGUIContext().buildLook(requestFuzaoRequest.getParameter("display_look"));
	}		
	
	out.write("\n");
out.write("\n");
out.write("\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n"); 
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(austin.util.Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( austin.jspTools.UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n");
out.write("\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
out.write("\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
out.write("\n");
out.write("<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n");
out.write("\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n"); 
out.write("\n");
out.print( austin.jspTools.UtilBean.getAppFont(ctx) );
out.write("\n\n");
// Session length in seconds, with 1800 as the default given to checkInt. The warning fires one
// sixth before expiry. For 1800: offset 300, reminder after (1800-300)*1000 = 1500000 ms, text "5
// minutes". Integer division means a 100-second timeout gives offset 16 and "0 minutes".
int nTimeout = austin.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int nTimeoutOffset = nTimeout / 6;
out.write("\n<script language=\"JavaScript\">\n\n");
out.write("\n");
// Both reminder functions compare the time since the last post with the threshold. Past it, they
// ask the user and submit a reset form, then schedule the next check. Otherwise they reschedule
// for the remaining time, so the prompt appears only after a full period without posting.
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((nTimeout - nTimeoutOffset) * 1000);
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print(nTimeoutOffset / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((nTimeout - nTimeoutOffset) * 1000);
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((nTimeout - nTimeoutOffset) * 1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
// Variant for non-IE4 browsers: a small centred popup writes its own form and confirm script and
// calls back into the opener to reschedule.
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((nTimeout - nTimeoutOffset) * 1000);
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
out.print(nTimeoutOffset / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((nTimeout - nTimeoutOffset) * 1000);
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((nTimeout - nTimeoutOffset) * 1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
// IE4 gets a hidden iframe, and the reset form posts into it so the page itself is not reloaded;
// other browsers start the popup variant.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset");
out.write("_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((nTimeout - nTimeoutOffset) * 1000);
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((nTimeout - nTimeoutOffset) * 1000);
out.write(");\n");
out.write("    }\n");
out.write("</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( austin.jspTools.UtilBean.getToolbarPos(ctx) );
out.write("\n\n"); 
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n\n");
out.write("</head>\n\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	
	// Breadcrumbs form a single-row table. sbBookmarkHTML collects the cells and is wrapped by
	// sbBreadCrumbs at the end.
	StringBuffer sbBreadCrumbs = new StringBuffer();
	StringBuffer sbBookmarkHTML = new StringBuffer();
		
	
	// Menu node of this page; its color scheme supplies the separator image placed between crumbs.
	austin.menu.TopMenu2 gLookup = ctx.getMenu(subMenu);
	austin.menu.interfaces.IColorScheme gIColorScheme = ctx.getGUIContext().getColorScheme(gLookup.getColorSchemeName());
	sbBreadCrumbs.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

				// The current page is the last crumb, unlinked, and takes the remaining width.
				sbBookmarkHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
				sbBookmarkHTML.append("<b><font color='#111111'>");
				sbBookmarkHTML.append(gLookup.getMainPageName(ctx));
				sbBookmarkHTML.append("</font></b></td>");

			// prepend one linked crumb per parent menu
			while (gLookup.getParentMenu() != null) {
				// Each pass moves one level up and puts a linked cell plus separator in front of
				// the cells built so far, so the result reads root first. For a chain A > B >
				// current it becomes A, sep, B, sep, current. The root node shows getName(); lower
				// nodes show their main page name.
				gLookup = gLookup.getParentMenu();
					String name = (gLookup.getParentMenu() == null ?
						gLookup.getName() :
						gLookup.getMainPageName(ctx));
				    // Keeping the old buffer and appending it after the new cell is what makes
				    // this a prepend.
				    StringBuffer sbTempLinks = sbBookmarkHTML;
				    sbBookmarkHTML = new StringBuffer();
				  sbBookmarkHTML.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
				  sbBookmarkHTML.append(ctx.getPageURL(gLookup.getMainPageId()));
				  sbBookmarkHTML.append("'><b><font color='#111111'>");
				  sbBookmarkHTML.append(name);
				  sbBookmarkHTML.append("</font></b></a></td>");
				  sbBookmarkHTML.append("<td valign='middle'>" + gIColorScheme.getSeparatorImgTag(ctx) + "</td>");
				  sbBookmarkHTML.append(sbTempLinks);
		}
	    
	sbBreadCrumbs.append(sbBookmarkHTML);
	sbBreadCrumbs.append("</tr></table>");
	
	
out.write("\n\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
// Bookmark variables start empty; only the submenu id is filled in below, and only for pages with
// the add flag.
out.write("var page_bookmark_mylinks_extra = '");
out.write("';\n");
out.write("var page_bookmark_mylinks_title = '");
out.write("';\n");
out.write("var page_bookmark_mylinks_submenu_id = '");
out.write("';\n");

// For pages flagged for adding, a link to this page is passed to the left frame's
// LastVisitedModule. Each frame level is null-checked, so a page opened outside that frame layout
// just skips it. The link markup is escaped for a JavaScript string.
if (ctx.getPageAddFlag(subMenu)) {
	String szPageURL = "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">"+
			   "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
			   ctx.getPageTitle(subMenu) +
			   "</td></a>";
	
out.write("\n");
out.write("   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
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
out.print(subMenu);
out.write("', '");
out.print( austin.util.StringUtils.escapeForJS(szPageURL) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

}
out.write("\n");
out.write("\n");
// Pushes the breadcrumb HTML into the parent document's "path_of_active_page" element when one
// exists.
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( sbBreadCrumbs.toString() );
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");

out.write("</script>\n\n");

	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	


    // A denial found by the privilege check for this request, or an invalid flag on the context,
    // shows the warning; the context flag is then reset, so the next request starts out valid.
    if ( blnDenied || !ctx.isValid() ) {
    
	// Warning replaces the whole body. The context is then marked valid again, so a flag left
	// invalid by earlier code affects only one response.
	out.println(ctx.getGUIContext().getLook().startParagraph(nResourceIdSub, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
            	ctx.setValid(true);	

    } else { //start validation else
    
    
			
	
	
	out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
	
	
	
	
	// Built from the wrapped request; its back-link table is printed after the child page
	// paragraphs.
	BackLink backSessionObject = new BackLink (requestFuzaoRequest);

out.write('\n');
// Each child page is an independent check in fixed order, so a user may see zero to three
// paragraphs plus the back table.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE__view))
{
out.write('\n');
out.print( ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE), austin.locale.ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE, (ServletRequest) requestFuzaoRequest) );
out.print( ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE) );
out.write('\n');
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write('\n');
}
out.write('\n');
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.PAGE_OBJ_CAT_MAP_CAT_GENERIC__view))
{
out.write('\n');
out.print( ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC), austin.locale.ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC, (ServletRequest) requestFuzaoRequest) );
out.print( ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC) );
out.write('\n');
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write('\n');
}
out.write('\n');
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.PAGE_OBJ_LOAD_CCM_MAP__view))
{
out.write('\n');
out.print( ctx.getGUIContext().getLook().startParagraph(austin.locale.ResourceList.PAGE_OBJ_LOAD_CCM_MAP, ctx.getPageTitle(austin.locale.ResourceList.PAGE_OBJ_LOAD_CCM_MAP), austin.locale.ResourceList.PAGE_OBJ_LOAD_CCM_MAP, (ServletRequest) requestFuzaoRequest) );
out.print( ctx.getPageDescription(austin.locale.ResourceList.PAGE_OBJ_LOAD_CCM_MAP) );
out.write('\n');
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write('\n');
}
out.write('\n');
out.print(backSessionObject.displayBackTable(ctx));
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n\n<!-- start footer -->\n\n");
	
    }
	
	
	// Closes the body section opened after the header, on both the warning and the normal path.
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
	
	out.write("\n\n");
out.write("<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");

// Failures while stopping or reporting the timer are only printed, so the footer, bottom row and
// closing tags are still written.
try {
		timer.stop();
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		AustinPerformance.update(subMenu, timer.getDiff());
	} catch (Throwable t) {
		t.printStackTrace();
	}
	
out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n\n");

out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));  
out.write("       \n\n");
out.write("</body>\n");
out.write("</html>\n");


	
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
out.write("\n");
} catch (Throwable t) {
    // On any failure during rendering, the default output is a script that sends the top window to
    // the static error page. The replacement with a stack trace happens only when
    // "exception_visible" is "true" and the user is an austin user. Errors inside this handler are
    // swallowed, and the script is printed in the finally either way.
    String szScript = 
    	   "<script language=\"JavaScript\">\n" +
	   "top.document.location.href = \"" + austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	   "</script>\n";
    try { 
    	if ( !(t instanceof AustinException) )
		austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
	if ( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
	    		CharArrayWriter cr = new CharArrayWriter(1000);
        		PrintWriter pr = new PrintWriter(cr);
        		t.printStackTrace(pr);
			szScript = UtilBean.showError(ctx, cr.toString());
			pr.close();
	}
    } catch (Throwable tt) {
    } finally {
    	out.println(szScript);
    }
	
} finally {
    
        // Runs on every path after registration. The DB context is cleaned up, the page perf entry
        // is closed, and the log is dumped inside a transaction that is committed, or rolled back
        // and logged on failure. Cleanup then runs again whatever happened.
        try {
    		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    		ctx.getDBContext().useTransaction();
    		ctx.getPerfLog().dump();
    		ctx.getDBContext().commit();
	} catch (Throwable t) {
	    	ctx.getDBContext().rollback();
	    	t.printStackTrace();
                austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);

    	} finally { 
    		ctx.getDBContext().cleanUp();
    	}
    	// Pairs with registerJSP above.
    	austin.util.FuzaoThread.unregisterThread();
}
    
// Code run during the page may have set a forward target; if so, the rendered output is discarded
// and the request is forwarded instead.
if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
	//Forward
	StringBuffer sbQueryString = new StringBuffer("");
	HashMap hmParam = ctx.getGUIContext().getJSPForwardParams();
	// Parameters become a query string: the first gets '?', the rest '&'. For {a=1, b=2} that
	// gives "?a=1&b=2", in the HashMap's iteration order.
	if (null != hmParam && hmParam.size() > 0) {
		int nCount = 0;
		for (Map.Entry entry : (Set<Map.Entry>) hmParam.entrySet()) {
			String szKey = (String)entry.getKey();
			String szValue = (String)entry.getValue();
			if (nCount == 0) {
				sbQueryString.append("?" + szKey + "=" + szValue + "");
			} else {
				sbQueryString.append("&" + szKey + "=" + szValue + "");
			}
			nCount++;
		}
	}
    
	// Per JspWriter, clear() throws IOException if the buffer has already been flushed, which
	// happens once output passes the 8192-char buffer.
	out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbQueryString.toString());
	return;
	//end forward
} else {

out.write("\n");
out.write("\n");
out.write("\n\n");
}
} catch (Exception ex) {
      // Page exceptions drop any buffered output before the container's error handling; Errors
      // propagate unchanged and other throwables are wrapped.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Always flushes the writer and returns the page context to the factory, including after the
      // early login forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
