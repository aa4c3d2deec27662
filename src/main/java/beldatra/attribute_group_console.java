/*
 * Renders the Attribute Collection console page for the signed-in user's company. A session-scoped
 * AustinContext named "ctx" is created once per session and carries all shared state: security,
 * GUI look, locale, DB transaction, performance log and a pending forward URL. A request passes
 * through the login and page-privilege checks, an optional locale change, access logging and
 * header HTML with a session-timeout script and breadcrumb. It may then delete the selected
 * collections in one transaction before drawing a sorted, paged table fed by the nested data
 * source, plus action buttons and forms. Cleanup and the performance dump always run, and a
 * forward requested through the GUI context happens last.
 */
package beldatra;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.IRecordProcessor;
import austin.db.IRowDataSource;
import austin.db.QueryDataSource;
import austin.db.RsProcessor;
import austin.enum_.NonLocalizedEnum;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.error.AustinException;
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
import austin.web.webactions.gen.EditAttributeGroupWA;
import austin.web.webactions.gen.NewAttributeGroupWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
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

import trigo_element.common.AttrGroup;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class attribute_group_console extends HttpJspBase {
  /**
   * Page identifier used for every privilege check, title, URL, access-log entry and performance
   * label on this page; it is static and shared by all requests.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE;
  public attribute_group_console( ) {
  }

  /**
   * Guards the one-time init; the synchronized init method only flips this flag and does no other
   * setup.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * The outer try routes any Exception to handlePageException after clearing the buffer, rethrows
   * Errors, and wraps other Throwables in ServletException; its finally always flushes and
   * releases the page context.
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
      // This content type is replaced further down by one carrying Const.CHARSET_VALUE, so the
      // later call decides the charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-character buffer and autoflush; the forwards below clear this
      // buffer first, so they depend on nothing having been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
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

      // Turn caching off for this page
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // set content type ourselves
      response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
      out.write("\n");
      
 //
 // New AustinContext object

  AustinContext ctx = null;
	// Locking on the session makes the lookup and creation of "ctx" one step, so two concurrent
	// requests in the same session cannot each create and store a separate context.
	synchronized (session) {
		ctx =
			(AustinContext)pageContext.getAttribute(
				"ctx",
				PageContext
					.SESSION_SCOPE);
						
		if (ctx == null) {
			try {
				
				ctx =
					(AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
			} catch (Exception exc) {
				// Any failure to instantiate the context class is wrapped in a ServletException
				// and reaches the outer catch.
				throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", exc);
			}

			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}
	out.write("\n");
	
  // Validate User
  if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid ()) {
    // An unauthenticated user's requested URI is validated and stored as the forward URL in the
    // GUI context before the user is sent to the login page.
    String gotoURL = new FuzaoRequest(request).getRequestURI();
    gotoURL = ctx.getGUIContext ().validateGotoURL(gotoURL);
    ctx.getGUIContext ().setJSPForwardURL(gotoURL); 
            
    out.write("\n");
      // The forward needs an empty buffer; any header text already written would otherwise be
      // mixed into the login page.
      out.clear(); // empty buffer for forward

      if (true) {
        pageContext.forward(
           "" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""
        );
        return;
      }
    
    
   
  }

  
  // The JSP is registered on the thread's call stack here, and the matching unregister in the
  // finally below runs on every exit from this block, including the early privilege return.
  try {
    // Add JSP to the Call Stack
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    
    // JSP BODY
    
    FuzaoRequest austinRequest = new FuzaoRequest(request);
        
    	// The performance log is reset per request and the outer "Page::" section opened here is
    	// closed in the finally block before the log is dumped.
    	ctx.getPerfLog().reset();
    	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
      		    
	      
	    // Check if User Has ACCESS to the Page
	    boolean accessDeniedFlag = (( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
	      && ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
	      && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
	      && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
	      && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
	      && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
	      && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) );
	     
	     boolean austinOnlyFlag = (ctx.getPageAustinOnlyFlag (subMenu) && !ctx.isAustin());
	     // indexOf(...) != 0 means the page id does not start with "HELP_", so help pages are
	     // never redirected; "HELP_TOPIC" gives 0 and skips the redirect.
	     if ( (accessDeniedFlag || austinOnlyFlag) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
	        // The invalid flag is kept on the session context; the body branch further down shows
	        // a warning for it and sets it back to true.
	        ctx.setValid(false);
	        out.clear();
	        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
	        return;
	     }
	      
	     ctx.getGUIContext ().setCurrentSubMenu(subMenu);
	     
	     // Captured once so the access log can record the company currently selected by an Austin
	     // user.
	     int currCompanyId_ = ctx.getCompanyId();
     
      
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
// Started before the header is built and stopped in the footer; the elapsed server time goes both
// into the page script and into AustinPerformance.
AustinTimer initialLoadTimer = new AustinTimer();

  // Set language if any
  if( null != austinRequest.getParameter ("locale") ) {
  	String loc = austinRequest.getParameter ("locale");
  	String language = "";
  	String country = "";
  	String variant = "";
  	// Splits the locale parameter on underscores into at most three parts: "en_US_WIN" gives
  	// ("en","US","WIN"), "de" gives ("de","",""), and an empty value gives three empty strings.
  	StringTokenizer strTok = new StringTokenizer (loc, "_");
  	if (strTok.hasMoreTokens()) {
  		language = strTok.nextToken();
  		if (strTok.hasMoreTokens()) {
  			country = strTok.nextToken();
  			if (strTok.hasMoreTokens()) {
  				variant = strTok.nextToken();
  			}
  		}	
  	}
   
    ctx.getLocaleContext ().setLocale(new Locale(language, country, variant));
  }
  
  // Log the Access?
  if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag() ) == 1) {
    int iUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
    // Austin users are logged under the company they are currently working in, other users under
    // their own company.
    int iCompanyId = ctx.isAustin () ? currCompanyId_ : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, iCompanyId, subMenu, new Date() ));
  }
  
  // Set the local Context
  ctx.getLocalContext ().setPage(subMenu);
  
  // Opens the header timing section, which is closed after the breadcrumb script has been written.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
  
  // Set Look and Feel if any
  if( null != austinRequest.getParameter ("display_look") ) {
    // The look is rebuilt before its stylesheet is printed in the head, so a new choice already
    // applies to this response.
    ctx.getGUIContext ().buildLook(austinRequest.getParameter ("display_look"));
  }
  
  
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<html>\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print( Tools.displayTitle(ctx,subMenu));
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
      out.write("\n");
      out.write("\n");
      out.print( ctx.getGUIContext ().getLook ().getStyleSheet());
      out.write("\n");
      out.write("\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n");
      out.write("\n");
      // Determine when to actually reset the session.  This will be 5/6 of the max inactive interval
  int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  int min = max_inactive_interval / 6;
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      // The IE4 variant submits a hidden form into an invisible iframe after confirmation, then
      // re-arms itself with the full threshold.
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - min)*1000 );
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print( min / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - min)*1000 );
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - min)*1000 );
      // When the threshold has not yet passed, the timer is re-armed only for the remaining time,
      // the threshold minus the milliseconds since the last post.
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // The non-IE4 variant writes the confirm-and-submit form into a small centred popup, then
      // re-arms the timer on the opener window.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - min)*1000 );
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
      out.print( min / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - min)*1000 );
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - min)*1000 );
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Decides in the browser which of the two reset paths is used and arms its first timer with
      // the full threshold.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - min)*1000 );
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - min)*1000 );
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


// Builds the breadcrumb: rawHelpBuffer holds the wrapping table, while helpBuffer collects the
// cells from the top menu down to the current page.
StringBuffer rawHelpBuffer = new StringBuffer();
StringBuffer helpBuffer = new StringBuffer();

	TopMenu2 submenu = ctx.getMenu(subMenu);
	// The colour scheme of the current menu supplies the separator image placed between breadcrumb
	// cells.
	IColorScheme scheme = ctx.getGUIContext().getColorScheme(submenu.getColorSchemeName());
	rawHelpBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	
	// The current page is the last cell, unlinked and widened to 100% so the path stays
	// left-aligned.
	helpBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>" + "<b><font color='#111111'>" + submenu.getMainPageName(ctx) + "</font></b></td>" );
	// Each step prepends the parent's link and a separator; for menus A > B > C on page C the
	// cells come out as A, separator, B, separator, C, with the top menu labelled by getName() and
	// the others by their main page name.
	while (submenu.getParentMenu() != null) {
		submenu = submenu.getParentMenu();
		String pageName = (null == submenu.getParentMenu() ? submenu.getName() : submenu.getMainPageName(ctx));
		// Swapping to a fresh buffer and appending the old one afterwards is what puts each parent
		// ahead of the cells collected so far.
		StringBuffer temp = helpBuffer;
		helpBuffer = new StringBuffer();
		helpBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(submenu.getMainPageId()) + "'><b><font color='#111111'>" + pageName + "</font></b></a></td>");
		helpBuffer.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
		helpBuffer.append(temp);
	}
	rawHelpBuffer.append(helpBuffer);
	rawHelpBuffer.append("</tr></table>");
	  

      out.write("\n");
      out.write("\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");
// Only pages with the add flag offer a bookmark; the script adds the link to the nested frames'
// LastVisitedModule only when every frame and the instance exist.
if (ctx.getPageAddFlag(subMenu)) {
  String bookmarkLink =
        "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
      + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
      + ctx.getPageTitle(subMenu) + "</td></a>";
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
      out.print(subMenu);
      out.write("', '");
      // The link HTML is escaped for JavaScript because it sits inside a single-quoted script
      // string literal.
      out.print( StringUtils.escapeForJS(bookmarkLink) );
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
      // The breadcrumb HTML uses single-quoted attributes so that it can sit inside this
      // double-quoted string and fill the parent document's path_of_active_page element.
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(rawHelpBuffer.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
      
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
  // Shows the privilege warning instead of the console when the context was marked invalid, then
  // clears the flag so the next request renders normally.
  if( !ctx.isValid () ) {
      out.println(ctx.getGUIContext ().getLook ().startParagraph(subMenu,"Warning",-1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext ().getLook ().endParagraph());
      ctx.setValid(true);
  } else {
      
          
      out.write("\n");
      out.write("\n\n");
      
      
          String doit = austinRequest.getParameter("doit");
          // doit is set to "del" only by the del() script below; the ids come from the checked
          // del_grp_ids checkboxes.
          if (doit != null && doit.equals("del")) {
              String[] ids = austinRequest.getParameterValues("del_grp_ids");
              // All deletions share one transaction: if any AttrGroup.delete returns false, the
              // AustinException rolls back the whole batch, so with ids 4 and 7 where 7 is still
              // in use, 4 is restored as well.
              ctx.getDBContext().useTransaction();
              try {
                  for (int i = 0; i < ids.length; i++) {
                      if (!AttrGroup.delete(ctx, Integer.parseInt(ids[i]))) {
                          throw new AustinException("Attribute collection still in use");
                      }
                  }
                  ctx.getDBContext().commit();
                  out.println(UtilBean.showResult(ctx, "Successfully Deleted Attribute Collection(s)"));
              } catch (AustinException e) {
                  ctx.getDBContext().rollback();
                  out.println(UtilBean.showResult(ctx, "Failed to delete Attribute Collection(s)"));
              }
          }
      

                  String title = "Attribute Collection Console";
                  // Four columns, with a header checkbox that sets every del_grp_ids checkbox in
                  // the reload form to its own state.
                  TableBean tb = new TableBean(austinRequest, ctx, subMenu, title, 4, 
                          new String[]{"<input type=checkbox " +
                                  "onclick='set_all_checkboxes(document.reload_table_form.del_grp_ids, this.checked)'>",
                          "Name", "Type", "Description"}, null, "");
                  int pageSize = Integer.parseInt("20");
                  // The checkbox column cannot be sorted; when the request names no sort column,
                  // the table sorts by Name, which is column 1.
                  boolean[] sortCols = {false, true, true, true};
                  tb.setSortColumns(sortCols);
                  if (tb.getSortColumn() == -1) tb.setSortColumn(1);
                  // Column indexes 1 to 3 here match the cases of the data source's
                  // getSortExpression.
                  tb.setDataSource(AttributeGroupDataSource.newInstance(ctx));
                  tb.setPageSize(pageSize);
                  
                  tb.setMsgIfEmpty("<b>No Attribute Collections Defined</b>");

              
      out.write("\n\n<form method='post' name='reload_table_form'>\n\n");
      // Hidden fields carry the table's sort, paging and search state so that resubmitting
      // reload_table_form, by the pager or by del(), redraws the same view; the same string is
      // handed to the back link so a return restores it too.
      String ds = 
          "<input type=hidden name='doit' value=''>\n" +
          "<input type=hidden name='reload' value='true'>" +
          "<input type=hidden name='table_sort_order' value='" + tb.getSortOrder() + "'>" +
          "<input type=hidden name='table_sort_column' value='" + tb.getSortColumn() + "'>" +
          "<input type=hidden name='ds_table_start_at_row' value='" + tb.getDsStartAtRow() + "'>" +
          "<input type=hidden name='table_start_at_row' value='0'>\n" +
          "<input type=hidden name='table_do_search' value='" + tb.doSearch() + "'>\n" + 
          "<input type=hidden name='table_search_column' value='" + tb.getSearchColumn() + "'>\n" + 
          "<input type=hidden name='table_negate_search_function' value='" + tb.isNegateSearchFunction() + "'>\n" + 
          "<input type=hidden name='table_search_function' value='" + tb.getSearchFunction() + "'>\n" + 
          "<input type=hidden name='table_search_string' value='" + 
          StringUtils.escapeForHTML(tb.getSearchString()) + "'>\n" + 
          "<input type=hidden name='table_hide_search' value='" + tb.isHideSearch() + "'>\n";

      out.println(tb.displayTable());

              BackLink backLink = new BackLink(austinRequest);

              // newLink records this page with its table state and is passed to the edit and new
              // action forms so they can return here.
              BackLink newLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), title, ds);
          
      out.write("\n\n");
      out.print( ds );
      out.write("\n");
      out.print( backLink.getIntoForm() );
      out.write("\n</form>\n\n\n");

    // Adds three buttons: back, new collection, and a delete button whose onclick runs del() and
    // returns false so the button does not submit the form itself.
    ButtonList helper = new ButtonList();
      
          helper.addButton(ctx, backLink);
      
          helper.addButton(new NewAttributeGroupWA(ctx).getSubmit(true));
      
          helper.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "onclick='del(); return false;'", true));
      
      out.println( ctx.getGUIContext ().getLook ().getScroller (subMenu, helper));
      out.println( helper.toString() );

      out.write("\n\n<script>\n");
      // The script requires at least one checked collection and a confirmation, then sets doit to
      // "del" and submits, which triggers the delete branch above on the next request.
      out.write("    function del()\n");
      out.write("    {\n");
      out.write("        var f = document.reload_table_form;\n");
      out.write("        if (checkAtLeastOneCheckBoxIsCheckedOrPopError(f.del_grp_ids, \"Please check one or more Attribute Collections to delete\"))\n");
      out.write("        {\n");
      out.write("            if (confirm('Are you sure you want to delete the selected Attribute Collections?'))\n");
      out.write("            {\n");
      out.write("                f.doit.value='del';\n");
      out.write("                f.submit();\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");
      // Both action forms and their scripts are written once here; the per-row name links and the
      // New button submit through them.
      String rawHtml = EditAttributeGroupWA.getFormAndJS(ctx, newLink);
      out.print( rawHtml );
      out.write('\n');
      out.print( NewAttributeGroupWA.getFormAndJS(ctx, newLink) );
      out.write("\n\n");
      out.write("<script>\n");
      // Replaces submit_reload_table_form with a wrapper that asks for confirmation only when
      // modified is true, sets doit to "save" and then calls the saved pager function.
      out.write("    var modified = false;\n");
      out.write("    submit_reload_table_form_original =  this['submit_reload_table_form_from_pager'];\n");
      out.write("    submit_reload_table_form = function(a,b,c) {\n");
      out.write("                                   if(!modified  || confirm('This operation will save your latest changes.  Do you want to continue?')){\n");
      out.write("                                       document.reload_table_form.doit.value='save';\n");
      out.write("                                       submit_reload_table_form_original(a,b,c);\n");
      out.write("                                   }\n");
      out.write("                                };\n");
      out.write("</script>");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
      
  }

      // Closes the body timing section whether the console or the privilege warning was shown.
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      
      out.write("\n\n<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

  // Failures while stopping the timer or recording the page time are only printed, so the footer
  // still renders.
  try {
      initialLoadTimer.stop();
      String txt = "sPerformance += \"[Server (ms): " + initialLoadTimer.getDiff() + "]\";";
      out.println(txt);
      AustinPerformance.update( subMenu, initialLoadTimer.getDiff());
  } catch (Throwable t) {
      t.printStackTrace();
  }

      out.write("\n// alert(sPerformance);\n");
      out.write("</script>\n\n");
      out.println( ctx.getGUIContext ().getLook ().displayBottomRow( subMenu));
      out.write("       \n\n");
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
 //
  //		END JSP
  //
    } catch (Throwable t) {
  
  // By default the error output is a script that sends the top window to the static error page.
  String error_page_display = new StringBuffer()
                                      .append("<script language=\"JavaScript\">\n")
                                      .append("top.document.location.href = \"")
                                      .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                                      .append("\"\n")
                                      .append("</script>\n")
                                      .toString();

	try {
  
 
 
	if( !(t instanceof AustinException) ) {
	  // WARNING: Don't know what kind of exception happened
	  Logger.getLogger("jsp.footer").error("Not an AustinException", t);                     
	  }
	  
	  // developer/austin peewee diagnostics
	  if( "true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() ) {
		CharArrayWriter buffer = new CharArrayWriter(1000);
		PrintWriter pwriter = new PrintWriter(buffer);
		t.printStackTrace(pwriter);
		error_page_display = UtilBean.showError(ctx, buffer.toString() );
		pwriter.close();
	 }
	} catch(Throwable e) {
	}  finally {
	out.println( error_page_display );

	}



        } finally {


  try {
    // The page's DB state is cleaned up first, so the performance dump then runs in its own
    // transaction; a failure rolls that transaction back and is logged, and cleanUp runs once more
    // in any case.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  } catch (Throwable t) {
    ctx.getDBContext().rollback();
    t.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
  } finally {
    ctx.getDBContext().cleanUp();
  }
  
   // Pairs with registerJSP above and runs on every exit from the inner block.
   FuzaoThread.unregisterThread();
          }

    // Code that ran during the page can request a forward through the GUI context; its stored
    // parameters are turned into a query string.
    if(null != ctx && null != ctx.getGUIContext () && ctx.getGUIContext ().isJSPForwardSet()) {
      StringBuffer parameters = new StringBuffer("");
      HashMap paramsMap = ctx.getGUIContext ().getJSPForwardParams ();
      if(null != paramsMap && paramsMap.size() > 0) {
        Set entries = paramsMap.entrySet();
        Iterator it = entries.iterator();
        int i = 0;                  
        // The first entry gets "?" and each later one "&", so {a=1, b=2} becomes "?a=1&b=2"; the
        // order follows HashMap iteration, and keys and values are appended as stored.
        while(it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();
          String property = (String)entry.getKey();
          String value = (String)entry.getValue(); 
                    
          if(i==0) {
            parameters.append("" + "?" + property + "=" + value + "");
          } else {
            parameters.append("" + "&" + property + "=" + value + "");
          }
          i++;
        }
      }
      
      // The page output is discarded so the forward target's response replaces it entirely.
      out.clear(); // empty buffer for forward

      if (true) {
        pageContext.forward(
           "" + ctx.getGUIContext ().getJSPForwardURL() + parameters.toString() + ""
        );
        return;
      }
    
    } else {
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
    }
   
    } catch (Exception ex) {
      // The buffer is cleared only when one exists, so the error page does not follow partial
      // output.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Supplies the table's rows: the query selects the current company's attribute groups, and each
   * row is turned into four display cells by processRecord.
   */
  private static class AttributeGroupDataSource extends QueryDataSource implements IRecordProcessor, IRowDataSource {
    	
    	public static AttributeGroupDataSource newInstance(AustinContext ctx) throws AustinException {
    		// The company filter uses the context's company id, so only the signed-in company's
    		// collections are listed.
    		IQuery query = ctx.getDBContext().newQuery("select atg_id, atg_name, atg_type, atg_description " +
    				"from tctg_atg_attr_group where atg_company_id = " + ctx.getCompanyId());                   
    		return new AttributeGroupDataSource((query));
    	}
    	
    	private AttributeGroupDataSource(IQuery query) {
    		super(query);
    		// Registering itself through RsProcessor is what routes each result row to
    		// processRecord.
    		setRsProcessor(new RsProcessor(this));
    	}
    	
    	/**
    	 * Name, type and description are sorted on UPPER(...) so the ordering ignores case; any
    	 * other column, such as the checkbox column 0, uses the parent's expression.
    	 */
    	protected String getSortExpression(int column) {
	        String sortExpression;

	        switch (column) {
	            case 1:
	                sortExpression = "UPPER(atg_name)";
	                break;
	            case 2:
	                sortExpression = "UPPER(atg_type)";
	                break;
	            case 3:
	                sortExpression = "UPPER(atg_description)";
	                break;
	            default:
	                sortExpression = super.getSortExpression(column);
	                break;
	        }
	        return sortExpression;
	    }

    	public Object processRecord(AustinContext ctx, ResultSet rs)
    	throws AustinException, SQLException {
    		// Columns are read in the select's order: id, name, type, description.
    		int rsField = 1;

            int id = rs.getInt(rsField++);
            String name = rs.getString(rsField++);
            String type = rs.getString(rsField++);
            String description = rs.getString(rsField++);
            // A null description shows as empty, and one longer than 50 characters is cut to 50
            // plus "...", so a 60-character text displays as 53 characters.
            int descrMaxLen = 50;
            if (description == null) {
                description = "";
            }
            if (description.length() > descrMaxLen) {
                description = description.substring(0, descrMaxLen) + "...";
            }

            // generated default collections cannot be selected for deletion
            String disabled = "";
        	// Browsers leave disabled checkboxes out of a submitted form, so the ids of generated
        	// default collections never reach del_grp_ids.
        	if (name.indexOf("Generated Default Core Collection for ") != -1) {
        		disabled = "disabled";
        	}

            // The name cell is a submit that opens the edit action for this id.
            String nameLink = new EditAttributeGroupWA(ctx, id).getSubmit(name);
            String checkbox = "<input type=checkbox " + disabled + " name='del_grp_ids' value='" + id + "'>";
            
    		// The cells follow the header order; the type is shown through its enum looked up by
    		// database name, and only the description is HTML-escaped here.
    		String[] data = {
    				checkbox,
    				nameLink,
    				((NonLocalizedEnum)AttributeGroupTypeEnum.getEnumFromDbName(type)).toString(ctx),
                    StringUtils.escapeForHTML(description)
    		};
    		return data;
    	}
    }
}
