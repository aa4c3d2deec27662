/*
 * Serves an administration page that lists links to related admin sections, showing only those the
 * signed-in user may view. It first finds or creates the session-scoped AustinContext `ctx`.
 * Unauthenticated users are forwarded to the login page. Otherwise it checks page access, may
 * apply a locale or look from request parameters and may log the visit. It then writes the HTML
 * head (scripts, styles, session-timeout prompt, breadcrumb), the body sections and a footer with
 * timing. A finally block closes the performance log and the database work, and the page ends by
 * forwarding if a forward URL has been set on the GUI context.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

  public class adm_org_user extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Page id for this screen; every ctx lookup below (URL, title, menu, access id, performance key)
   * is keyed on it.
   */
  static int subMenu=ResourceList.PAGE_OBJ_ADM_ORG_USER;

  /**
   * Set once by _jspx_init; the method is synchronized, so concurrent first requests set it only
   * once.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
          _jspx_inited = true;
      }
  }

    /**
     * Handles one request; any exception is logged or turned into an error page (see the catch
     * blocks), then the page context is released in the outer finally.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {

	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;

	try {
	    _jspx_init();
	    _jspxFactory = JspFactory.getDefaultFactory();
	    response.setContentType("text/html;charset=ISO-8859-1");
	    // Arguments: no error page, session required, 8 KB buffer with autoflush. The out.clear()
	    // calls before each forward discard only what is still held in this buffer.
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

    response.setHeader("Pragma", "no-cache");       // HTTP 1.0
    response.setHeader("Expires", "-1");           //prevents caching at the proxy server
	response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1          

    out.write("\n\n");
    out.write("\n\n");

    // Replaces the ISO-8859-1 content type set above with the configured charset; allowed because
    // nothing has been committed yet.
    response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

    out.write("\n");
austin.context.AustinContext ctx = null; 
      
      // Locking on the session stops two concurrent requests from the same session from each
      // creating and storing a separate context.
      synchronized (session) {

          
          ctx = (austin.context.AustinContext) pageContext.getAttribute( "ctx",PageContext.SESSION_SCOPE );            
            if (ctx == null) {                
                try {
                    // Only reached when the session has no "ctx" yet; the new bean is stored in
                    // session scope so later requests reuse its state.
                    ctx = (austin.context.AustinContext)java.beans.Beans.instantiate( 
                                    this.getClass().getClassLoader(), 
                                    "austin.context.AustinContext" );                
                }
                catch( Exception e ) {
              throw new ServletException( 
                                    " Cannot create bean of class austin.context.AustinContext", e );
                }
                pageContext.setAttribute( "ctx",ctx,PageContext.SESSION_SCOPE);
          
            }
            
          }

    out.write("\n");
// Unauthenticated path: the request URI, passed through validateGotoURL, is stored as the JSP
// forward URL before control goes to the login page.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) { 

	HttpServletRequest forwardrequest = new austin.appsvr.current.context.FuzaoRequest(request);	
	
	String gotoURL = ctx.getGUIContext().validateGotoURL(forwardrequest.getRequestURI()); 
	ctx.getGUIContext().setJSPForwardURL(gotoURL);	

    out.write("\n");
out.clear(); 	// clear entire out buffer before forwarding to the real login page.
	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	// Returning here skips all page output and the database/performance cleanup below, because
	// that try has not been entered yet; only the outer finally (flush, release) still runs.
	return;	
}

      
        try {
	    
        // Paired with FuzaoThread.unregisterThread in the finally block, which runs however this
        // block exits.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	FuzaoRequest request2 = new austin.appsvr.current.context.FuzaoRequest(request);
		      
        // Clears earlier timings in the session's perf log; the "Page::" entry begun next is ended
        // in the finally block just before the log is dumped.
        ctx.getPerfLog().reset();
        
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// True only when the user lacks the "<pageId>__view" action and the page is none of the
	// exempted ones (no-privilege, sign-out, effective company, renderer, workflow step).
	boolean noViewAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
		(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
	 	(!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
			ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) && 
        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
        (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && 
	 	(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
		
        
	// Blocks pages flagged as austin-only when the context is not an austin one.
	boolean austinonly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

	// Pages whose id starts with "HELP_" are never invalidated; for others the invalid flag makes
	// the body print a warning instead of content.
	if ((noViewAccess || austinonly) && ctx.getPageId(subMenu).indexOf("HELP_")!=0) {
		ctx.setValid(false);	
	}
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	// Captured before any other step of this request can change the context's company id; used as
	// the logged company for austin users.
	int oldCompanyId = ctx.getCompanyId();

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
// Measures server time for this page; it is stopped near the footer and the difference is reported
// both to the client script and to AustinPerformance.
AustinTimer t = new AustinTimer();
	
	// The locale parameter is split on "_" into language, country and variant. "en_US" gives
	// Locale("en","US",""), "fr" gives Locale("fr","",""); missing parts stay empty and tokens
	// past the third are ignored.
	if (null != request2.getParameter("locale")) {
		String tmpstr_ = request2.getParameter("locale");
		String country_ = "";
        String lang_ = "";
        String variant_ = "";
        
        java.util.StringTokenizer tokens_ = new java.util.StringTokenizer(tmpstr_, "_");
		if (tokens_.hasMoreTokens()) {
			lang_ = tokens_.nextToken();
			if (tokens_.hasMoreTokens()) {
				country_ = tokens_.nextToken();
				if (tokens_.hasMoreTokens()) {
					variant_ = tokens_.nextToken();
                }
            }
		}
		ctx.getLocaleContext().setLocale(new java.util.Locale(lang_, country_, variant_));
    }

	int logLevel = ((IUserData)ctx.getSecurityContext()).getLogFlag();

	// bit 1 of the log flag turns on page activity logging
	if ((logLevel & 1) == 1) {
		int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
		// Austin users are logged under the company id the context had before this request's
		// changes; others use the company id from their security data.
		int company_id = ctx.isAustin() ? oldCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
		austin.gendb.GenSecLogUseractivityTable.insert(ctx,
			new austin.gendb.GenSecLogUseractivity(user_id, company_id, subMenu, new java.util.Date()));
	}
	
	// Records this page in the local context.
	ctx.getLocalContext().setPage(subMenu);

	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// Applied before the stylesheet is printed below, so a look chosen in this request already
	// styles this response.
	if (null != request2.getParameter("display_look")) {
		ctx.getGUIContext().buildLook(request2.getParameter("display_look"));
	}

    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( austin.util.Const.CHARSET_VALUE );
    out.write("\">\n\n");
    out.print( UtilBean.getHeadFont() );
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet() );
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
    out.write("\n\n");
// implement session reset mechanism

	int expire_interval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800); // defaulted to 30 minutes
	// The prompt fires one sixth of the interval before expiry. With the default 1800 s: warning
	// 300 s, timer (1800-300)*1000 = 1500000 ms, message "5 minutes".
	int warning_interval = expire_interval/6;

    // The IE4 variant submits a hidden form into an iframe; if the user agrees it re-arms the
    // timer for a full period, otherwise it waits out the remaining time.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (expire_interval - warning_interval)*1000 );
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( warning_interval/60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (expire_interval - warning_interval)*1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (expire_interval - warning_interval)*1000 );
    // The non-IE4 variant opens a small popup that asks the same question and submits its own
    // form, then has the opener re-arm the timer.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (expire_interval - warning_interval)*1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( warning_interval/60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (expire_interval - warning_interval)*1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (expire_interval - warning_interval)*1000 );
    // The IE4 branch writes the hidden iframe and form that resetTrigoSessionIE4 submits; other
    // browsers use the popup version.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (expire_interval - warning_interval)*1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (expire_interval - warning_interval)*1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx) );
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // jsp_pageHierarchy holds the breadcrumb cells; jsp_pageHeader wraps them in a one-row table.
    StringBuffer jsp_pageHeader = new StringBuffer();
    StringBuffer jsp_pageHierarchy = new StringBuffer();
    
	austin.menu.TopMenu2 tm = ctx.getMenu(subMenu);
    // The separator image between breadcrumb cells comes from the color scheme named by this
    // page's menu.
    austin.menu.interfaces.IColorScheme cs = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());
    
    jsp_pageHeader.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // Attributes use single quotes because the finished header is printed inside a double-quoted
    // JavaScript string further down.
    jsp_pageHierarchy.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    jsp_pageHierarchy.append("<b><font color='#111111'>");
    // The current page is the rightmost, unlinked cell.
    jsp_pageHierarchy.append(tm.getMainPageName(ctx));
    jsp_pageHierarchy.append("</font></b></td>");

	// Walks up the menu parents, putting each ancestor's linked cell and a separator in front of
	// what is built so far. For C under B under A: "C", then "B|C", then "A|B|C". The top menu is
	// labelled with getName, other menus with getMainPageName.
	while (tm.getParentMenu() != null) {
        tm = tm.getParentMenu();
        String label_;
        if (null == tm.getParentMenu()) {
            label_ = tm.getName();
        }
        else {
            label_ = tm.getMainPageName(ctx);
        }
	// Keeps the text built so far so it can be appended after the new ancestor cell; this puts
	// ancestors first.
	StringBuffer ret_val_temp = jsp_pageHierarchy;
	jsp_pageHierarchy = new StringBuffer();
        jsp_pageHierarchy.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        jsp_pageHierarchy.append(ctx.getPageURL(tm.getMainPageId()));
        jsp_pageHierarchy.append("'><b><font color='#111111'>");
        jsp_pageHierarchy.append(label_);
        jsp_pageHierarchy.append("</font></b></a></td>");
        jsp_pageHierarchy.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");

		jsp_pageHierarchy.append(ret_val_temp);
	}

	jsp_pageHeader.append(jsp_pageHierarchy);
	jsp_pageHeader.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag, the script adds a bookmark link to the left frame's
// LastVisitedModule. It only does so when every frame in that chain and the module instance exist.
if (ctx.getPageAddFlag(subMenu)) {
	String page_bookmark = 
					"<a class=popupMenu target=rightframe href=\"" + 
                    ctx.getPageURL(subMenu) + "\">" +
					"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
					ctx.getPageTitle(subMenu) + 
					"</td></a>";

    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu );
    out.write("', '");
    // The bookmark HTML holds double quotes, so it is escaped before it goes into the
    // single-quoted JS argument.
    out.print( austin.util.StringUtils.escapeForJS(page_bookmark) );
    out.write("');\n           }\n        }\n    }\n");

}

    // Pushes the breadcrumb into the parent window's "path_of_active_page" element when that
    // element exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( jsp_pageHeader.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");

   ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
   ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
 
// The invalid flag lives in the session context, so it is reset to true here after the warning;
// otherwise every later page would also be refused.
if (!ctx.isValid()) { 
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1)); 
	out.println("You do not have privilege to access this page.<br>"); 
	out.println(ctx.getGUIContext().getLook().endParagraph()); 
	ctx.setValid(true); 
} else { 

    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
 	// Built from the wrapped request and rendered as the back-link table after the sections.
 	austin.selectBeans.BackLink back = new austin.selectBeans.BackLink(request2);

    out.write("\n");

// Each section below follows the same pattern: a paragraph with the target page's title and
// description, printed only if the user has that page's view action.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_DISPLAY_USERS__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS),
		ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() ); 

    out.write("\n");
} 

    out.write("\n");

// Role administration section, shown only with its view action.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_SEC_ROLES__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_SEC_ROLES,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_SEC_ROLES),
		ResourceList.PAGE_OBJ_ADM_SEC_ROLES, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_SEC_ROLES) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() ); 

    out.write("\n");
} 

    out.write("\n");

// Company attributes section, shown only with its view action.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES),
		ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() ); 

    out.write("\n");
} 

    out.write("\n");

// Shown only with the view action for PAGE_OBJ_ACG_PARENT.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ACG_PARENT__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ACG_PARENT,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_ACG_PARENT),
		ResourceList.PAGE_OBJ_ACG_PARENT, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ACG_PARENT) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() ); 

    out.write("\n");
} 

    out.write("\n");

// Shown only with the view action for PAGE_OBJ_ACCESS_PARENT.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ACCESS_PARENT__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ACCESS_PARENT,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_ACCESS_PARENT),
		ResourceList.PAGE_OBJ_ACCESS_PARENT, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ACCESS_PARENT) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() ); 

    out.write("\n");
} 

    out.write("\n");

// Shown only with the view action for PAGE_OBJ_ADM_ALG_PARENT.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_ALG_PARENT__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_ALG_PARENT,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_ALG_PARENT),
		ResourceList.PAGE_OBJ_ADM_ALG_PARENT, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_ALG_PARENT) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() ); 

    out.write("\n");
} 

    out.write("\n");

// Company preference section, shown only with its view action.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAL_COMPANY_PREFERENCE__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE),
		ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() ); 

    out.write("\n");
} 

    out.write("\n");

// Site map section, shown only with its view action.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SITE_MAP__view)) { 

    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SITE_MAP,
		ctx.getPageTitle(ResourceList.PAGE_OBJ_SITE_MAP),
		ResourceList.PAGE_OBJ_SITE_MAP, request2) );
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_SITE_MAP) );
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
    out.write("\n\n\n<!-- start footer -->\n\n");
}
 
         ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

   // Kept in its own try so a timing or statistics failure only prints a stack trace and does not
   // send the user to the error page.
   try {
    t.stop();
    // Continues the client-side sPerformance string with the server time in ms.
    out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");
    AustinPerformance.update(subMenu, t.getDiff());
   }  catch (Throwable ex)  {
    ex.printStackTrace();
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
  } catch (Throwable ex) {
    // By default the response becomes a script that sends the top window to the static error page.
    String errorMsg = "<script language=\"JavaScript\">\n" + 
		      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +

	"</script>\n";

	try {  
		// AustinException instances are not logged here; any other throwable is logged under
		// "jsp.footer".
		if (!(ex instanceof AustinException)) {  
			Logger.getLogger("jsp.footer").error("Not an AustinException", ex); 
		}
		// Only when the "exception_visible" setting is exactly "true" and the context is austin is
		// the redirect replaced by the stack trace rendered through UtilBean.showError.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(cw);
			ex.printStackTrace(pw);
			
			errorMsg = UtilBean.showError(ctx, cw.toString());
			pw.close();
		}
	}  catch (Throwable exx) { } 

	finally { 
		out.println(errorMsg);
	}    
  } finally {
    try {
	// Clears any database work left from the page before the performance log is written in its own
	// transaction.
	ctx.getDBContext().cleanUp();

        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));      
        ctx.getDBContext().useTransaction();
        // The dump runs inside the transaction begun by useTransaction and is committed with it;
        // on any throwable the work is rolled back and logged, and cleanUp runs either way.
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable ignore2) {
       ctx.getDBContext().rollback();
       ignore2.printStackTrace();
       Logger.getLogger("jsp.footer").error("Performance: rollback", ignore2);
    } finally {
       ctx.getDBContext().cleanUp();
    }	
	// Ends the thread registration made before the page body.
	FuzaoThread.unregisterThread();
    }
	
	// Without a pending JSP forward the response is finished.
	if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {

    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    return;
}
	
	// Builds a query string from the forward parameters, e.g. {a=1, b=2} gives "?a=1&b=2". The
	// order follows HashMap iteration, and a null or empty map adds nothing.
	StringBuffer paramstr_ = new StringBuffer("");
	HashMap params_ = ctx.getGUIContext().getJSPForwardParams();	
	if (null != params_) {
		if (params_.size() > 0){
        Set entries_ = params_.entrySet();
		int counter_ = 0; 
          
		for ( Iterator i_ = entries_.iterator(); i_.hasNext(); counter_++) {
			Map.Entry entry_ = (Map.Entry)i_.next();			
			String key = (String)entry_.getKey();
			String val = (String)entry_.getValue();
		  if (counter_ == 0) {
			  paramstr_.append("?" + key + "=" + val + "");
		  } else {
			  paramstr_.append("&" + key + "=" + val + "");
		  }
		}
	  }
	}
	
	// The forward target is the URL stored on the GUI context plus the query string built above.
	out.clear(); 	// clear entire out buffer before forwarding to the named location.
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + paramstr_.toString());

    } catch (Exception ex) {
	// Unbuffered writers (size 0) are not cleared; pageContext then handles the exception with the
	// error-page setup given to getPageContext.
	if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
        throw error;
    } catch (Throwable throwable) {
        throw new ServletException(throwable);
    } finally {
        // Flushes the buffered output and then returns the page context to the factory; this runs
        // for every outcome, including both forwards and the early login return.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
