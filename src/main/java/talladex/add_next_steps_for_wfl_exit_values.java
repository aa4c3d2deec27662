/*
 * Renders a popup page where the user picks, from the steps of the workflow held in the session,
 * which steps follow a given step and exit value. The page then hands the choice back to the
 * window that opened it. Each request runs in a fixed order: get or create the per-session
 * AustinContext, send unauthenticated users to login, check view privilege, and write the header,
 * breadcrumb and session-timeout script. It then writes either the multi-select form or a warning,
 * and finally records timing and commits the performance log. Selected step names travel as a
 * "*"-joined string: in through the "ids" parameter and out through the opener's
 * postNextStepsRes_<suffix> function.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.WorkflowStepTypeEnum;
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
import austin.util.AustinTokenizer;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_workflow.common.Workflow;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

public class add_next_steps_for_wfl_exit_values extends HttpJspBase {
  /**
   * Page key for every per-page lookup below: URL, page id, title, menu, privilege check, activity
   * log and performance records.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_workflow/jsp/add_next_steps_for_wfl_exit_values.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public add_next_steps_for_wfl_exit_values( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized one-shot flag; setting it is the only work done, so repeated calls are harmless.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  // HTML-escapes a value written into the page
  private static String escapeHtml(String value) {
    // A null value passes through as null, so callers must not feed the result to a method that
    // rejects null. Example: a value of O'Brien & <x> becomes O&#39;Brien &amp; &lt;x&gt;. The
    // single quote matters because the hidden inputs below quote their values with '.
    if (value == null) {
      return null;
    }
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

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
      // The page context is created with a session and an autoflushing 8192-character buffer. The
      // buffer is what lets out.clear() discard written text before the forwards further down.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n");
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n");
out.write('\n');
out.write("\n\n");
out.write('\n');
out.write("\n\n");
out.write('\n');
out.write("\n\n\n\n");
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');

response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");

out.write("\n\n");
out.write("\n\n");
 // Runs before any body text leaves the buffer, so this charset, not the ISO-8859-1 set earlier,
 // is the one the response declares.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write('\n');

	/**
   	 *	Get the context from the session scope; a new one is created if none is there.
	 */

	AustinContext austinContext = null;

// use synchronized(session) for multi-thread access protection 
synchronized(session)
{
	// Holding the session lock across the lookup and the store means two simultaneous first
	// requests in one session end up sharing one context rather than each storing its own.
	austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (null == austinContext) {
		try {	
			austinContext = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
		} catch (Exception ex) {
			throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", ex);
		}
		// save the new context in the session
		pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
	}
}

out.write('\n');

		if (!((ISecurityAuthenticationHandler)
			austinContext.getSecurityContext()).isValid()) {
			// Not login name and password found on the session - forward to login page
			HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
			// The requested URI is validated and remembered in the GUI context so the login page
			// can return the user here afterwards.
			String url = austinContext.getGUIContext().validateGotoURL(((FuzaoRequest)fuzaoRequest).getRequestURI());		
			austinContext.getGUIContext().setJSPForwardURL(url);
out.write('\n');
 // Buffered newlines are cleared because a forward needs an uncommitted response. This return
 // comes before the try below, so the database cleanup and thread unregistering in its finally do
 // not run for it; the outer finally still releases the page context.
 out.clear(); pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;

		}

	// From here to the matching finally, the page is registered with FuzaoThread. That finally
	// always cleans up the database context and unregisters the thread, including when rendering
	// throws.
	try {

	/**
     	*	Signal new JSP
     	*/
    	FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));

		/**
		 *	Create a security request, access no longer passed as a parameter. Instead it is accessed through 
		 *	SecurityContext
		 */ 
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        
		/**
	     *  Reset all performance objects for a new page
	     */        
		austinContext.getPerfLog().reset();
		// Opens the whole-page timing span; the finally block closes it, and the Header and Body
		// spans below nest inside it.
		austinContext.getPerfLog().begin("Page::"+austinContext.getPageURL(subMenu));   

		/** 
	    * 	If the user may not view this page, mark the context invalid so that
		* 	a warning is shown instead of the page body.
	    */
	    boolean noPrivilege = (ResourceList.PAGE_OBJ_NO_PRIVILEGE != subMenu && 
			ResourceList.PAGE_OBJ_SIGN_OUT != subMenu && 
			((ISecurityAccessHandler)
			austinContext.getSecurityContext()).
			hasAccess(ObjectActionInfo.getObjectActionId(
				austinContext.getPageId(subMenu) + "__view")) == false && 
			ResourceList.PAGE_OBJ_ADM_EFF_COMPANY != subMenu && 
			ResourceList.PAGE_OBJ_RENDERER != subMenu && 
			ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP != subMenu && 
			ResourceList.PAGE_OBJ_SIGN_OUT != subMenu
 			);
	    // Pages flagged as Austin-only are refused to users whose context does not report
	    // isAustin, even when they hold the view privilege.
	    boolean austinPrivRequired = 
	    	(austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin());
	    
	    if(noPrivilege || austinPrivRequired) {
	        // indexOf(...) != 0 means the page id does not start with HELP_, so help pages stay
	        // visible. An invalid context switches the body below to the warning branch.
	        if(austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
		        austinContext.setValid(false);
	        }
	    }
	    austinContext.getGUIContext().setCurrentSubMenu(subMenu);
	    // Used only as the logged company when the current user isAustin; other users log their
	    // own company from the security context.
	    int companyId = austinContext.getCompanyId();

out.write("\n\n");
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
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
out.write('\n');
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Started here and stopped after the body, so the server time reported to the page covers the
	// header and body rendering.
	AustinTimer perfTimer = new AustinTimer();

	// a "locale" parameter of the form language_country_variant switches the locale
	if (null != fuzaoRequest.getParameter("locale")) {
		// Missing parts stay empty. For example, fr_CA gives language fr, country CA and an empty
		// variant, and a bare en gives just the language.
		String localeParam = fuzaoRequest.getParameter("locale");
		String country = "";
		String language = "";
		String variant = "";
		StringTokenizer localeTokens = new StringTokenizer(localeParam, "_");
		if (localeTokens.hasMoreTokens()) {
			language = localeTokens.nextToken();
			if (localeTokens.hasMoreTokens()) {
				country = localeTokens.nextToken();
				if (localeTokens.hasMoreTokens()) {
					variant = localeTokens.nextToken();
				}
			}
		}
		austinContext.getLocaleContext().setLocale(new Locale(language, country, variant));
	}

	/**
    * 	Log the page hit when the user's log flag asks for it
    */
	if ((1 & ((IUserData) 
		austinContext.getSecurityContext()).getLogFlag()) == 1) {
		// Only bit 0 of the log flag is tested: a flag of 3 logs the hit, a flag of 2 does not.
		int userId = ((IUserData) austinContext.getSecurityContext()).getUserId(); 
		int logCompanyId = austinContext.isAustin() ? companyId : 
			((IUserData) 
			austinContext.getSecurityContext()).getCompanyId();		
			
		GenSecLogUseractivity sloa   = new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date());
		
		// One activity row per logged request, keyed by user, company, page and the current time.
		GenSecLogUseractivityTable.insert(austinContext, sloa);
	}
	
    /*
     *  Set the page on the local context
     */
    austinContext.getLocalContext().setPage(subMenu);

	// Closed at the end of the breadcrumb script, before the body span opens.
	austinContext.getPerfLog().begin("Page::Header::"+austinContext.getPageURL(subMenu));
    
	//setup the look
	if (null != fuzaoRequest.getParameter("display_look")) {
		// Rebuilds the look before any styling is written, so the style sheet and fonts printed
		// below already reflect the new choice.
		austinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look")); 
	}  

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(austinContext, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
out.write("<script>\nfunction nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n\n\n");
out.write("\n\n");
out.print( austinContext.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(austinContext) );
out.write("\n\n");

      // With the default of 1800 seconds, warnInterval is 300. The client timers fire after (1800
      // - 300) * 1000 = 1500000 ms, and the prompt says 300 / 60 = 5 minutes. Integer division
      // means an interval under 360 seconds shows 0 minutes.
      int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
      int warnInterval = maxInactiveInterval/6;
out.write("\n<script language=\"JavaScript\">\n\n\n");
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print( warnInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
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
out.print( warnInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
// IE4 clients submit the reset form into a hidden iframe. Other clients open a small popup that
// asks and submits, then re-arms the timer in the opener.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - warnInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(austinContext) );
out.write("\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n\n");
out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");



/** PATH PART **/

/**
 * This code loop throught the hierachical structure of pages in order to draw a upward
 * path to a highlighted page
 */
 
StringBuffer upwardPath = new StringBuffer();
// Holds the cells built so far. Each parent is put in front of them, so the finished row reads
// from the top menu down to this page.
StringBuffer tmpUpward = new StringBuffer();
TopMenu2 tM = austinContext.getMenu(subMenu);

// get the design pseudo selection 
IColorScheme s = austinContext.getGUIContext().getColorScheme(tM.getColorSchemeName());

upwardPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	tmpUpward.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	
	tmpUpward.append("<b><font color='#111111'>");
	// The current page is the last cell, unlinked and stretched to the full width.
	tmpUpward.append(tM.getMainPageName(austinContext));
	tmpUpward.append("</font></b></td>");

// loop through all parent menu	
while (tM.getParentMenu() != null)
{
	tM = tM.getParentMenu();

	// Intermediate menus show their main page name; the topmost menu, which has no parent, shows
	// its own name. For a chain C under B under A, the row becomes A > B > C, with a separator
	// image between cells.
	String currentSubMenuName = (tM.getParentMenu() != null) ?  tM.getMainPageName(austinContext) : tM.getName();
	StringBuffer oldTmpUpward = tmpUpward;
	tmpUpward = new StringBuffer();
	tmpUpward.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	tmpUpward.append(austinContext.getPageURL(tM.getMainPageId()));
	tmpUpward.append("'><b><font color='#111111'>");
    tmpUpward.append(currentSubMenuName);
	tmpUpward.append("</font></b></a></td>");
		tmpUpward.append(  			
  		"<td valign='middle'>" + s.getSeparatorImgTag(austinContext) + "</td>");
	// Appending the old buffer after the new parent cell is what puts parents first.
	tmpUpward.append(oldTmpUpward);
}

// add out loop to the upward path
upwardPath.append(tmpUpward);
// The finished table is only injected into the parent document by the script below; it is not part
// of this page's own body.
upwardPath.append("</tr></table>");


out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");


/** END OF PATH PART **/

out.write("<script language='JavaScript'>\n\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged as addable, the page is offered to the left frame's last-visited list. The
// link HTML is escaped for a JavaScript string literal, and nothing happens if the nested frames
// or the list object are absent.
if (austinContext.getPageAddFlag(subMenu)) {

    String bookmarkScript = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">" +
    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
     austinContext.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( austinContext.getPageId(subMenu) );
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
out.print( subMenu);
out.write("', '");
out.print( StringUtils.escapeForJS(bookmarkScript));
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

}

out.write("\n\n");
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
// Replaces the parent window's breadcrumb element with the path built above; the page is
// unaffected if the element does not exist.
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( upwardPath.toString());
out.write("\";\n");
out.write("    }\n");
out.write("}\n\n");
out.write("</script>\n\n");


	    austinContext.getPerfLog().end("Page::Header::"+austinContext.getPageURL(subMenu));

	    austinContext.getPerfLog().begin("Page::Body::"+austinContext.getPageURL(subMenu));
	    	    // Invalid here means the privilege check above failed; the else branch prints a
	    	    // warning instead of the form.
	    	    if (austinContext.isValid()) {
	    
out.write('\n');
out.write("\n\n");
out.write("<script language='JavaScript'>\n\n");
out.write("    function isHere() {\n");
out.write("        if (opener == null || opener.closed)\n");
out.write("            return false;\n");
out.write("        return true;\n");
out.write("    }\n\n");
// Joins the values and texts of the selected options with "*", for example two picks give
// "Step1*Step2". This is the same separator the page uses to parse the "ids" parameter.
out.write("function check_list_step_form(suffix) {\n");
out.write("    var f = document.list_step_form;\n");
out.write("    var res_ids = \"\";\n");
out.write("    var res_names = \"\";\n");
out.write("    var first = true;\n\n");
out.write("    var next_steps = f.next_steps;\n");
out.write("    var first = true;\n");
out.write("    for (var i=0; i<next_steps.length; i++) {\n");
out.write("        if (next_steps.options[i].selected) {\n");
out.write("            var name = next_steps.options[i].text;\n");
out.write("            var id = next_steps.options[i].value;\n");
out.write("            if (!first) {\n");
out.write("                res_ids += \"*\";\n");
out.write("                res_names += \"*\";\n");
out.write("            }\n");
out.write("            res_ids += \"\" + id + \"\";\n");
out.write("            res_names += \"\" + name + \"\";\n");
out.write("            first = false;\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    returnToParent(suffix, res_ids, res_names);\n");
out.write("    return false;\n");
out.write("}\n\n");
// The callback name is built from the suffix and run with eval on the opener. If the opener is
// gone, the user gets an alert and nothing is returned.
out.write("    function returnToParent(suffix, res_ids, res_names) {\n");
out.write("        if (!isHere())\n");
out.write("            alert(\"Source window closed. Operation canceled\");\n");
out.write("        else\n");
out.write("        {\n");
out.write("            var str = 'opener.postNextStepsRes_' + suffix + '(\\'' + res_ids + '\\' , \\'' + res_names + '\\');';\n");
out.write("            eval(str);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("</script>\n\n");

	// The back button is added first, so it appears before the commit button added after the
	// table.
	BackLink backLink = new BackLink(fuzaoRequest);
	
	ButtonList buttons = new ButtonList();
	buttons.addButton(austinContext, backLink);

    Form form = new Form(austinContext, "list_step_form");

	// Missing parameters are passed through StringUtils.checkString before use; wfl_id falls back
	// to -1 when absent or not an integer.
	String ids = StringUtils.checkString(fuzaoRequest.getParameter("ids"));
	String suffix = StringUtils.checkString(fuzaoRequest.getParameter("suffix"));
	String wflName = StringUtils.checkString(fuzaoRequest.getParameter("wfl_name"));
	String stepName = StringUtils.checkString(fuzaoRequest.getParameter("step_name"));
	String exitVal = StringUtils.checkString(fuzaoRequest.getParameter("exit_val"));
	int wflId = StringUtils.checkInt(fuzaoRequest.getParameter("wfl_id"), -1);
	AustinTokenizer tokenizer = new AustinTokenizer(ids, '*');


out.write("\n\n");
out.write("<form method=post name=list_step_form onsubmit='return check_list_step_form(\"");
// Stripping every character outside letters, digits, _ and $ keeps the suffix a plain name
// fragment. The onsubmit call and the opener function name built from it then stay well formed.
out.print( escapeHtml(suffix.replaceAll("[^A-Za-z0-9_$]", "")) );
out.write("\");'>\n");
out.write("<input type=hidden name=step value='");
out.print( escapeHtml(StringUtils.checkString(fuzaoRequest.getParameter("step"))) );
out.write("'>\n");
out.write("<input type=hidden name=wfl_name value='");
out.print( escapeHtml(wflName) );
out.write("'>\n");
out.write("<input type=hidden name=wfl_id value='");
out.print( wflId );
out.write("'>\n\n");

    String field_value;
	SelectInputCtrl select;

    // Keys are the non-empty tokens of "ids". An input of "A**B" yields A and B, because the empty
    // middle token is skipped.
    HashMap alereadySelectedIds = new HashMap();

// parse out list ids string
	while (tokenizer.hasMoreTokens()) {
		field_value = tokenizer.nextToken();
		if (field_value != null && !field_value.equals("")) {
			alereadySelectedIds.put(field_value, "");
		}
	}

	// Relies on an IWorkflow already stored under the key "workflow" in the session context; its
	// step map supplies the options.
	Map steps = ((IWorkflow) austinContext.getSessionContext().
							getFromSession("workflow")).getSteps();
	
	Workflow.getDefaultSteps();
	
	String[] next_steps_labels = new String[steps.size()-1];
	String[] next_steps_values = new String[steps.size()-1];

	int i = 0;
	HashMap alreadySelectedValues = new HashMap();
	
	Iterator it = steps.entrySet().iterator();
    
    while (it.hasNext()) {
    	Map.Entry entry = (Map.Entry) it.next();
        String name = (String) entry.getKey();
        IWorkflowStep step = (IWorkflowStep) entry.getValue();
        // Fix-it steps are left out of both arrays, so they can never be chosen as next steps.
        if (step.getStepType() == WorkflowStepTypeEnum.FIXIT_ENUM) {
			// fix-it steps are not offered as next steps
			continue;
		}			

        next_steps_labels[i] = step.getName();
        // A step counts as already chosen when its name, with spaces removed by
        // StringUtils.removeSpaces, matches a token from "ids". The unmodified name is what gets
        // preselected.
        if (alereadySelectedIds.containsKey(StringUtils.removeSpaces(next_steps_labels[i])))
            alreadySelectedValues.put(next_steps_labels[i], next_steps_labels[i]);
        next_steps_values[i++] = step.getName();
    }

		// Both the values and the labels are the step names, so the "*"-joined result carries
		// names on both sides.
		select = UtilBean.dropDownCtrl(austinContext, "next_steps", next_steps_values, next_steps_labels, "", "",false);

		// add select control to form
		form.addCtrl(select);

		// Preselects the previously chosen steps. The control then shows 10 rows, sorted, and
		// allows several selections.
		select.init((String[]) alreadySelectedValues.values().toArray(new String[]{}));
	    select.setSize(10);
        select.setSorted(true);

        select.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
        select.setWidth("300 px ");

	// Step name and exit value come from request parameters and are escaped before they go into
	// the table title.
	String m = new StringBuffer("Select Next Steps for <font color='#c1ded1'>")
	        .append("step: ").append(escapeHtml(stepName)).append( 
	            ", exit_value: ").append(escapeHtml(exitVal))
	            .append("</font").toString();
        
    // A one-column table whose only row holds the rendered select control.
    TableBean table = new TableBean(fuzaoRequest, austinContext,
        subMenu, m, 1, null, null, "");
    
    String[] row1 = new String[1];
    row1[0] = select.toString();

    table.addRow(row1);

    out.println(table.displayTable());


	// add commit button
	buttons.addButton(UtilBean.getSubmitButton(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "list_step_form", true));

out.write("\n\n<br>\n");
out.write("</form>\n");
// The commit button was added just before this, so both the scroller and the printed list include
// back and commit. They are written after the form tag closes.
out.print( austinContext.getGUIContext().getLook().getScroller(subMenu, buttons));
out.write('\n');
out.print( buttons);
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n\n<!-- start footer -->\n\n");
	    } else {
	    
// Written whenever the context was marked invalid above, including for Austin-only pages shown to
// other users.
out.println( austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
out.println("You do not have privilege to access this page.<br>");
out.println( austinContext.getGUIContext().getLook().endParagraph() );

		// Resets the flag so the session's next page starts valid and runs its own check.
		austinContext.setValid(true);	
	}
	    austinContext.getPerfLog().end("Page::Body::"+austinContext.getPageURL(subMenu));

out.write("\n\n<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");

        try {
            // Timing failures are only printed, so a problem here never replaces the page with the
            // error redirect.
            perfTimer.stop();
	    out.println("sPerformance += \"[Server (ms): " + perfTimer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, perfTimer.getDiff());
        } catch (Throwable p) {
            p.printStackTrace();
	}

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n\n");

out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
out.write("       \n\n</body>\n");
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
out.write('\n');
}	catch(Throwable ex) {		
		// By default the page receives a script that sends the top window to the static error
		// page. Exceptions other than AustinException are also logged.
		String redirectUrl = 
			"<script language=\"JavaScript\">\n" + 
			"top.document.location.href = \"" + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
			"</script>\n";
		try {
			if (! (ex instanceof AustinException)) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", ex); 
			}
			// Only when exception_visible is "true" and the user isAustin is the redirect replaced
			// by the error display with the stack trace.
			if ("true".equals(Configuration.getValue("exception_visible", "")) 
				&& austinContext.isAustin()) {
				
				CharArrayWriter cw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(cw);
				ex.printStackTrace(pw);
				redirectUrl = UtilBean.showError(austinContext, cw.toString());

				pw.close();
			}
			
		} catch (Throwable thr) {
			// no logging
		} finally {
			out.println(redirectUrl);
		}
}	finally {
	// Runs on success and on error. It cleans up the database context, closes the page timing
	// span, then writes the performance log inside a transaction.
	try
	{
		austinContext.getDBContext().cleanUp();
		austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
		
        austinContext.getDBContext().useTransaction();
        austinContext.getPerfLog().dump();
        austinContext.getDBContext().commit();
	}
	catch(Throwable ex)
	{
        // A failed dump or commit is rolled back and logged. The finally still cleans up, and the
        // thread is unregistered afterwards either way.
        austinContext.getDBContext().rollback();
        ex.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
	} finally {
		austinContext.getDBContext().cleanUp();
	}
 
	// this will clear all the thread local variable created during page rendering
	FuzaoThread.unregisterThread();
    }

    // Without a pending forward, the rendered page is the response; otherwise the request is
    // forwarded to the stored URL.
    if (null == austinContext || null == austinContext.getGUIContext() || !austinContext.getGUIContext().isJSPForwardSet()) {
    
out.write("\n");
out.write("\n");
out.write("\n");
 
    	} else {
		/**
		 *  This code compensates for the fact that we cant include a <META HTTPEQUIV instead we set a global variable 
		 *  within the guicontext and forward to page.jsp.  
		 */
  		StringBuffer query = new StringBuffer("");
		// Parameters are appended in map iteration order, for example {a=1, b=2} gives ?a=1&b=2.
		// Keys and values are used exactly as stored.
		HashMap params = austinContext.getGUIContext().getJSPForwardParams();
		if (null != params && params.size() > 0) {
			Iterator it = params.entrySet().iterator();
			int index = 0;
	    	while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
	        	String key   = (String) entry.getKey();
	        	String value = (String) entry.getValue();
				// form url query params
				if (index == 0) query.append("?" + key + "=" + value + "");
				else query.append("&" + key + "=" + value + "");
				index ++;
			}
       		}
 // Clears the already rendered output so the forward target produces the whole response.
 out.clear(); pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + query.toString()); return;
    	}

    } catch (Exception t) {
      // Exceptions discard the buffered output before handlePageException; an Error is rethrown
      // unchanged, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes what remains and releases the page context on every exit, including the early
      // login forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
