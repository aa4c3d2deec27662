/*
 * Renders the page that tells a signed-in user they may not view what they asked for, as a JSP
 * page servlet whose _jspService builds the whole response. Each request takes or creates the
 * session's AustinContext, which the other steps share, and forwards users who are not
 * authenticated to the login page. Otherwise it registers the thread, starts performance timing,
 * applies any locale and look parameters, logs user activity and writes the head with the
 * session-timeout script and the breadcrumb. It then writes the warning body and a footer with
 * timings. Its finally step tidies the database context and commits, and the page forwards
 * afterwards if the GUI context holds a forward URL.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.IOException;
import java.util.Date;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page displayed when the current user has no privilege to access the requested page.
 */
public class noPrivilege extends HttpJspBase {
    /**
     * Identifies this page to the context; it keys the page URL, title, id, menu, performance
     * labels and the activity-log row, and holds PAGE_OBJ_NO_PRIVILEGE from the start.
     */
    static int subMenu = ResourceList.PAGE_OBJ_NO_PRIVILEGE;

    /**
     * cvs
     */
    final static String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/noPrivilege.jsp#1 $";

    /**
     * cvs
     */
    final static String cvsTagName = "$Name$";

	/**
	 * Runs once per instance: it is synchronized, so two concurrent first requests cannot both
	 * pass the flag check, and every later call returns at once.
	 */
	public final synchronized void _jspx_init() throws JasperException {

		if (_jspx_inited) return;
		_jspx_inited = true;
	}

	/**
	 * Handles one request, writing into an 8192-byte buffered JspWriter so output can still be
	 * cleared before a forward; any exception reaching the outer catch is passed to the page
	 * context, and the writer is flushed and released in all cases.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
	    throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;


		try {
			_jspx_init();
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			pageContext = _jspxFactory.getPageContext(this, request, response,
			 			"", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
		
			out.write("\n");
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

    /***********************************************************************************************************
     * Standard header
     **********************************************************************************************************/
response.setHeader("Pragma","no-cache"); //HTTP 1.0
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control","no-cache"); //HTTP 1.1 prevents caching at the proxy server

			out.write("\n\n");
			out.write("\n\n");
 
    /**
     * Variable <code>ctx</code> - main object, which aggregates all application information.  
     *                             It's used alot by many tools.
     */
    AustinContext ctx;
    
    // Replaces the ISO-8859-1 content type set earlier with the application charset, which the
    // meta tag in the head also uses.
    response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

			out.write("\n");
			Object param=null;
			// Locking the session means two concurrent requests of one session cannot each create
			// a separate context, so later reads of "ctx" share a single instance.
			synchronized (session) {
			  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
			  if (ctx == null){    
			    try {
			      ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
			    } catch (Exception exc) {
			      throw new ServletException (" Cannot create bean of class "+"austin.context.AustinContext", exc);
			    }
			    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
			  }
			}

			out.write("\n");


    /***********************************************************************************************************
     * Check security
     **********************************************************************************************************/
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
      // Produce URL to redirect
      FuzaoRequest fr = new FuzaoRequest(request);
      // The requested URI is passed through validateGotoURL and stored in the GUI context as the
      // forward URL before control moves to the login page.
      String redir = ctx.getGUIContext().validateGotoURL(fr.getRequestURI());

      ctx.getGUIContext().setJSPForwardURL(redir);

			out.write("\n");
			out.clear();
			// Buffered output is cleared so the forward can proceed; returning here skips the
			// inner try, so its cleanup and unregisterThread do not run for this path.
			pageContext.forward(""+Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;
    }
    
    
        try {
            // Registration is paired with FuzaoThread.unregisterThread at the end of the inner
            // try's finally, which runs even when the page body fails.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        
            ServletRequest fuzaoRequest = new FuzaoRequest(request);
            ctx.getPerfLog().reset();              
            // Opens the outer "Page::" timing span, which is closed in the finally block just
            // before the log is dumped.
            ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
                
    /**
     * Variable <code>haveAccess</code> is true when the current user lacks the privilege
     * to view the current page
     */
    boolean haveAccess = 
                 subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
              && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                   ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
              && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
              && subMenu != ResourceList.PAGE_OBJ_RENDERER
              && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
    /**
     * Variable <code>austinOnly</code> is true when the page is restricted to austin users
     * and the current user is not one
     */
     boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    /**
     * If user doesn't have privileges to access the page - show page with error message
     */
    if (
             ( haveAccess || austinOnly )
          && ctx.getPageId(subMenu).indexOf("HELP_")!=0)    {
      // The page is marked invalid only when access is lacking or the page is restricted to austin
      // users, and its id does not start with "HELP_" (indexOf must be nonzero). While subMenu
      // holds PAGE_OBJ_NO_PRIVILEGE the first test in haveAccess is false, so haveAccess is false
      // and only the austinOnly case can reach here; the flag is read and reset when the body is
      // written.
      ctx.setValid(false);   
    }                
    ctx.getGUIContext().setCurrentSubMenu(subMenu);   


    /***********************************************************************************************************
     * Set common variables
     **********************************************************************************************************/        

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
			// Stores the browser time as the page begins to load; the footer script subtracts it
			// to report client milliseconds. The next block assigns it again later in the head.
			out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

                
			out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
    
    // Timing starts here; the footer stops the timer to print server milliseconds and feed
    // AustinPerformance.
    AustinTimer timer = new AustinTimer();                


    //*****************************************************************************************
    // Determine and set new locale (if necessary) - process, specified in request
    //*****************************************************************************************
    if (null != fuzaoRequest.getParameter("locale"))
    {
        // The value is split on underscores into language, country and variant, with missing parts
        // left empty: "en_US_POSIX" gives ("en","US","POSIX") and "fr" gives ("fr","","").
        String localeId = fuzaoRequest.getParameter("locale");
        String strCountry = "", strLanguage = "", strVariant = "";
    
        StringTokenizer st = new StringTokenizer(localeId, "_");

        if (st.hasMoreTokens())
        {
            strLanguage = st.nextToken();
            if (st.hasMoreTokens()){
                strCountry = st.nextToken();
                if (st.hasMoreTokens())
                    strVariant = st.nextToken();
            }
        }
    
        // The locale is set before any text is written, so the title and later output use the new
        // locale.
        ctx.getLocaleContext().setLocale(new Locale(strLanguage, strCountry, strVariant));
    }

    //*****************************************************************************************
    // Log user activity, if requested.
    //*****************************************************************************************
    if (1==(((IUserData)ctx.getSecurityContext()).getLogFlag() & 1)) 
    {
        // Logging runs only when bit 0 of the user's log flag is set: a flag of 3 gives 3&1=1 and
        // logs, while a flag of 2 gives 0 and does not. austin users are logged against the
        // context's company id, and other users against their own.
        austin.security.interfaces.IUserData ud = (austin.security.interfaces.IUserData)ctx.getSecurityContext();
        GenSecLogUseractivityTable.insert(ctx, 
            new GenSecLogUseractivity(ud.getUserId(), 
            ctx.isAustin()?companyId:ud.getCompanyId(), 
            subMenu, new Date()));
    }
    
    //*****************************************************************************************
    // Indicate to context, that this turned out to be current page.
    //*****************************************************************************************
    ctx.getLocalContext().setPage(subMenu);

    // Opens the header timing span, which is closed after the breadcrumb script at the end of the
    // header.
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));  
        
    //*****************************************************************************************
    // Apply display_look parameter
    //*****************************************************************************************
    if (null != fuzaoRequest.getParameter("display_look"))
    {
        // A display_look parameter rebuilds the look before its stylesheet is printed below, so
        // the change already applies to this response.
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }
    

			out.write("\n\n\n<html>\n<head>\n<title>");
			out.print(Tools.displayTitle(ctx, subMenu));
			out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
			out.print(Const.CHARSET_VALUE);
			out.write("\">\n\n");
			out.print(UtilBean.getHeadFont());
			out.write("\n<script src=\"/js/tools.js\"></script>\n\n");


            /************************************************************************************
             * JS for menus and other tools
             ***********************************************************************************/

			out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");


            /************************************************************************************
             * OK, we do not have a problem, we have already prepared everything to display the
             * page. From now on, we can display page, that we need to.
            ************************************************************************************/

			out.write("\n\n");
			// The look's stylesheet and the application font come after the menu skins, so their
			// rules appear later in the head.
			out.print(ctx.getGUIContext().getLook().getStyleSheet());
			out.write("\n\n");
			out.print(UtilBean.getAppFont(ctx));
			out.write("\n\n");
    

    /**********************************************************************************************
     * Determine warning time to timeout
     *********************************************************************************************/
    int numSecondsLeft = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    // One sixth of the inactive interval is the warning window: with the default 1800 seconds,
    // warning_period_seconds is 300, so the script warns after (1800-300)*1000 = 1500000 ms of
    // inactivity and says 5 minutes.
    int warning_period_seconds = numSecondsLeft/6;


			out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
			// Integer division in whole minutes: an interval of 100 seconds gives a 16-second
			// window, shown as 0 minutes.
			out.print(warning_period_seconds/60);
			out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			// When the threshold has not yet passed, the check is rescheduled for the remaining
			// time, the threshold minus the time since the last post.
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
			out.print(warning_period_seconds/60);
			out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			// IE4 clients submit a reset form into a hidden iframe; other browsers get a small
			// popup window that asks and submits the form.
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src=\'/blank.html\' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action=\'/blank.jsp\'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print((numSecondsLeft-warning_period_seconds)*1000);
			out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
			out.print(UtilBean.getToolbarPos(ctx));
			out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload=\'doInitialStuff();\'>\n");

    /**************************************************************************************************
     * Build Path Of Active Page and write it to DIV with id path_of_active_page which is placed on menu
     *************************************************************************************************/
    StringBuffer displaybuf = new StringBuffer();
    StringBuffer str = new StringBuffer();
    // The breadcrumb starts from this page's menu; the menu's colour scheme supplies the separator
    // image placed between entries.
    TopMenu2 mymenu = ctx.getMenu(subMenu);
    IColorScheme curscheme = ctx.getGUIContext().getColorScheme(mymenu.getColorSchemeName());
    displaybuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    str.append("<b><font color='#111111'>");
    str.append(mymenu.getMainPageName(ctx));
    str.append("</font></b></td>");
    // Walking up to the root, each parent is prepended to the cells built so far. For menus A > B
    // > C, C's plain cell comes first, then B's linked cell and a separator, then A's, which gives
    // A | B | C.
    while (mymenu.getParentMenu() != null)
    {
        mymenu = mymenu.getParentMenu();
        // The root menu is labelled with its own name; intermediate menus use their main page
        // name, and each links to its main page in rightframe.
        String mname = null == mymenu.getParentMenu() ? mymenu.getName() : mymenu.getMainPageName(ctx);

        StringBuffer previous = str;
        str = new StringBuffer();
        str.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        str.append(ctx.getPageURL(mymenu.getMainPageId()));
        str.append("'><b><font color='#111111'>");
        str.append(mname);
        str.append("</font></b></a></td>");
        str.append("<td valign='middle'>").append(curscheme.getSeparatorImgTag(ctx)).append("</td>");
        str.append(previous);
    }   
    
    // The cells are wrapped in a single-row table; the attributes written here use single quotes
    // because the markup is printed inside a double-quoted JavaScript string.
    displaybuf.append(str);
    displaybuf.append("</tr></table>");


			out.write("\n\n<div id=\'contentDiv\' style=\'width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;\'>\n\n<script language=\'JavaScript\'>\n\nvar page_bookmark_mylinks_extra = \'\';\nvar page_bookmark_mylinks_title = \'\';\nvar page_bookmark_mylinks_submenu_id = \'\';\n");
			

  
  // For pages with the add flag, the script passes the page's link to the left frame's
  // LastVisitedModule, checking at each step that the frames and the instance exist.
  if (ctx.getPageAddFlag(subMenu))
  {
     String page_bookmark_mylinks_extra = "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">"+
     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
     ctx.getPageTitle(subMenu) + "</td></a>";

			out.write("\n   page_bookmark_mylinks_submenu_id = \'");
			out.print(ctx.getPageId(subMenu));
			out.write("\';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink(\'");
			out.print( subMenu );
			out.write("\', \'");
			// The link markup contains double quotes and is escaped for JavaScript, because it
			// sits inside a single-quoted string argument to addLink.
			out.print( StringUtils.escapeForJS(page_bookmark_mylinks_extra) );
			out.write("\');\n           }\n        }\n    }\n");
			
  }

			// The breadcrumb is placed into the parent document's path_of_active_page element only
			// when a parent window and that element exist.
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
			out.print(displaybuf.toString());
			out.write("\";\n    }\n}\n\n</script>\n\n");
			      // The header span closes and the body span opens; the body span is closed after
			      // the warning is written.
			      ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
                  ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
                
                // Both branches write the same warning paragraph; the invalid branch also sets the
                // context valid again, so the flag does not carry over to the session's next page.
                if (!ctx.isValid()){
                  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                   
			out.println("You do not have privilege to access this page.<br>");

                  out.println(ctx.getGUIContext().getLook().endParagraph());
                  ctx.setValid(true);
                 }
              else {

			out.write("\n");
			out.write("\n");
			out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.write("\nYou do not have privilege to access this page.<br>\n");
			out.print(ctx.getGUIContext().getLook().endParagraph());
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n\n\n<!-- start footer -->\n\n");
 } 

				// Closes the body timing span before the footer script is written.
				ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
			

			// sPerformance starts with the client elapsed time, measured from initialTime.
			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  
  // Timer and statistics failures are caught and printed, so they cannot reach the page's error
  // handler.
  try {
    timer.stop();    
		out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
  } catch (Throwable e) {
    e.printStackTrace();
  }
  

			out.write("\n// alert(sPerformance);\n</script>\n\n");
			// The look writes the bottom row for this page before the document is closed.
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
    // By default the error output redirects the top window to the static error page.
    String errout = "<script language=\"JavaScript\">\n" +
    "top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+ 
    "</script>\n";
    try {
      // Only exceptions that are not AustinException are logged to "jsp.footer".
      if (! (e instanceof austin.error.AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
      }
		// Show the stack trace, if exception_visible is 'true'
		if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) &&
			ctx.isAustin()){
          // The stack trace is written to memory and rendered by UtilBean.showError, replacing the
          // redirect; this happens only when exception_visible is "true" and the user is an austin
          // user.
          java.io.CharArrayWriter caw = new java.io.CharArrayWriter(1000);
          java.io.PrintWriter pw = new java.io.PrintWriter(caw);
          e.printStackTrace(pw);
          errout = UtilBean.showError(ctx, caw.toString());
          pw.close();
        }
    }
    catch(Throwable t){
    }
    finally{
     // Printed from finally, so the redirect or trace is written even if logging or trace
     // rendering failed and the inner catch absorbed the failure.
     out.println(errout);
    }
} finally {
    // The database context is cleaned first, then the outer timing span is closed and the log is
    // dumped between useTransaction and commit, so what the dump writes through that context is
    // committed together.
    try {
		ctx.getDBContext().cleanUp();                
		ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));              
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();                
    }
    catch(Throwable t) {
        // Any failure in that sequence rolls back and is logged as a performance rollback, so it
        // does not escape the page.
        ctx.getDBContext().rollback();                
        t.printStackTrace();        
	  	Logger.getLogger("jsp.footer").error("Performance: rollback", t);    		
    }
    finally {
        // Cleanup runs again whether the commit succeeded or was rolled back.
        ctx.getDBContext().cleanUp();                        
    }
    FuzaoThread.unregisterThread();  
    
}

                  // Without a context, a GUI context or a pending forward URL, the page ends here
                  // with what it has written.
                  if (null == ctx || null == ctx.getGUIContext() ||
                  !ctx.getGUIContext().isJSPForwardSet()){
                
			out.write("\n");
			out.write("\n");
			out.write("\n");
			return;
      }
      // Include query params

      StringBuffer query = new StringBuffer("");
      // Add properties set in HashMap
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      // Forward parameters become a query string in map iteration order: the first entry starts
      // with "?" and later ones with "&", so {a=1, b=2} gives "?a=1&b=2". Keys and values are
      // appended as given.
      if (null != params && params.size()>0){
        Iterator i = params.entrySet().iterator();
        int j = 0;
        for (Map.Entry me ; i.hasNext();){                
          me = (Map.Entry)i.next();
          String key = (String)me.getKey();
          String value = (String)me.getValue();

                  if (j == 0){
                    query.append("?"+key+"="+value+"");
                  } else {
                    query.append("&"+key+"="+value+"");
                  }
          j++;
 
        } 
      } 
			out.clear();
			// The buffer is cleared before forwarding, so none of this page's markup reaches the
			// forward target's response.
			pageContext.forward(""+ctx.getGUIContext().getJSPForwardURL()+query.toString()+""); return;
		} catch (Exception ex) {
			// The buffer is cleared only when one exists, so the page context's error handling
			// starts from an empty buffer.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(ex);
		} catch (Error err) {
			throw err;
		} catch (Throwable t) {
			throw new ServletException(t);
		} finally {
			// Flushing and releasing run on every exit, including the early returns after the
			// login and final forwards.
			if (out instanceof JspWriterImpl) {
			    ((JspWriterImpl) out).flush();
			}
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}

	/**
	 * Set once by _jspx_init and never cleared, so initialization happens at most once per
	 * instance.
	 */
	private boolean _jspx_inited = false;
}
