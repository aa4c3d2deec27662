/*
 * Serves the access control group console page for a session. It first makes sure the session
 * holds one shared AustinContext, and sends users who are not authenticated to the login page.
 * Next it checks that the user may view this page, then writes the page header, the ACGConsole
 * body with its buttons and hidden forms, and a footer with timing. The context carries state
 * between these steps: the valid flag set by the access check decides whether the body or a
 * warning is shown, and a forward URL set while rendering redirects the request once the page is
 * built. Failures become a script that sends the top window to a static error page, and cleanup of
 * the database context and performance log runs on every path past the login check.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditSystemWideAccessWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

import trigo_console.interfaces.IConsole;
import trigo_console.security.ACGConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Request handling lives entirely in _jspService; the only instance field is the init flag, so
 * concurrent requests share nothing here except the static page id.
 */
public class access_control_group_console extends HttpJspBase {

    /**
     * Page object id that keys everything page-specific: URL, page id, title, menu, bookmark flag,
     * activity log entry and performance statistics.
     */
    static    int subMenu =  ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE;
    static final String cvsHeader = "$" + "Header: " + "//depot/dev/release/4_2_0/main/public_html/administration/access_control_group_console.jsp#1" + " $";
    static final String cvsTagName = "$" + "Name:  $";

  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests see one consistent value of the flag; it holds
   * no other setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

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
      // The page context is created with a session and a buffer of 8192 chars. The out.clear()
      // calls before each forward depend on this buffer: JspWriter.clear throws IOException once
      // the buffer has been flushed to the client.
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

    // disable browser caching
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control","no-cache");


                
    out.write("\n\n");                  
    out.write("\n\n");                        
    // Overrides the ISO-8859-1 content type set above with the application charset; it must run
    // before any output is committed to take effect.
    response.setContentType ("text/html; charset=" + Const.CHARSET_VALUE);

    out.write("\n");
    			
	Object app = null;
	int _ctxCreated = 0;
	
    // Locking the session makes the get-then-set atomic, so two simultaneous requests of one
    // session cannot each create and store their own context.
    synchronized (session)
    {
        app = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (app == null)
        {
            _ctxCreated = 1;
            try {
			app = Beans.instantiate(this.getClass().getClassLoader(),
                     "austin.context.AustinContext");
		} catch (Exception exc) {
			// A ServletException here reaches the outer catch (Exception) and so goes through
			// handlePageException, not the in-page error script.
			throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
		}
            pageContext.setAttribute("ctx", app, PageContext.SESSION_SCOPE);
        }
    }

    out.write("\n");

	AustinContext ctx = (AustinContext)app;
	
	// Unauthenticated users are sent to login with this page's URI stored as the forward URL,
	// after it passes validateGotoURL, so the login flow can return here.
	if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
	{
	    FuzaoRequest fr = new FuzaoRequest(request);
	    String returnURL = fr.getRequestURI();
		
	    returnURL = ctx.getGUIContext().validateGotoURL(returnURL);
	    ctx.getGUIContext().setJSPForwardURL (returnURL);
	
    out.write("\n");

	// Discards the newlines already buffered, since a forward needs an uncommitted response.
	out.clear();
	pageContext.forward (Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN));
	
	return;
	} // end if
	
	try
	{
	        // Paired with FuzaoThread.unregisterThread in the finally block below.
	        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		FuzaoRequest request1 = new FuzaoRequest(request);
		
        	// The log is reset for each request; the matching end of "Page::" sits in the finally
        	// block, so the page timing also covers requests that fail.
        	ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // True only when the user lacks the "<pageId>__view" action and the page is none
                // of the listed exempt pages. Short-circuit evaluation skips the hasAccess lookup
                // for the no-privilege and sign-out pages.
                boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Pages flagged as restricted to isAustin users are denied to everyone else,
                // whatever their view rights.
                boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

                // help pages are never blocked
                if ((noViewAccess || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    ctx.setValid(false);
                /*
                * Send menu data to the GUI Context
                */
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// Used only for the activity log below, when the user is an isAustin user.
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

	// Server time is measured from here to the footer, so the session and login checks above are
	// not counted.
	AustinTimer timer = new AustinTimer();
        
    if (null != request1.getParameter("locale"))
    {
	// The tokenizer splits on "_": "fr_CA" gives Locale("fr", "CA", ""), "de" gives Locale("de",
	// "", ""), and any tokens after the third are ignored.
	String strLocale = request1.getParameter("locale");
	
        String localeLanguage = "";
        String localeCountry = "";
        String localeVariant = "";
        // split the locale parameter into language, country and variant
        StringTokenizer st = new StringTokenizer(strLocale, "_");
        if (st.hasMoreTokens ())
        {
            localeLanguage = st.nextToken();
            if (st.hasMoreTokens()) localeCountry = st.nextToken();
            if (st.hasMoreTokens()) localeVariant = st.nextToken();
        }
	
        // set the locale
	ctx.getLocaleContext().setLocale(new Locale(localeLanguage, localeCountry, localeVariant));
    }

    // bit 1 of the log flag: log user activity
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
	// One activity row is written per page view, holding the user, a company, this page id and the
	// current time.
	int userId    = ((IUserData)ctx.getSecurityContext()).getUserId();
	// isAustin users are logged against the context's company id; other users against the company
	// of their own user data.
	int companyIdForLog = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
	GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyIdForLog, subMenu, new Date()));
    } 
	
    /****************/
    /* Page header, Set the header of the new folder */
    /****************/
    ctx.getLocalContext().setPage (subMenu);
	
    // Header timing, ended after the breadcrumb script is written.
    ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL(subMenu));
    
	// The look is rebuilt before any styles are written, so the stylesheet printed below already
	// reflects a display_look parameter.
	if (null !=  request1.getParameter("display_look"))
	    ctx.getGUIContext().buildLook( request1.getParameter("display_look"));

    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE );
    out.write("\">\n\n");
    out.print( UtilBean.getHeadFont() );
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
	//
	// Required CSS and JS for:
	//  - Menu
	//  - Official CoolButtons
	//  - Docking toolbars
	//
	
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

	//
	// default style sheet
	//
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet() );
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
    out.write("\n\n");


	// Session length in seconds, with 1800 passed to checkInt as the fallback value.
	int maxInactiveInterval = StringUtils.checkInt (Configuration.getValue("max_inactive_interval"), 1800);
	// With 1800 the warning window is 300 s: the script waits (1800 - 300) * 1000 = 1500000 ms and
	// reports 300 / 60 = 5 minutes. Integer division rounds down, so a 100 s interval gives a 16 s
	// window shown as 0 minutes.
	int warnInactiveInterval = maxInactiveInterval / 6; // seconds left before the time out when the user is warned

    // Both client variants re-arm their timer with the full delay minus the time since the last
    // post. When time is up, the IE4 variant submits a hidden form into an iframe, while other
    // browsers open a small popup that asks and submits, so either way a request to /blank.jsp
    // renews the session.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( warnInactiveInterval/60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( warnInactiveInterval/60 );
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - warnInactiveInterval) * 1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx) );
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
    
		// The breadcrumb is built in sPathAux and wrapped in a one-row table in sPath.
		StringBuffer sPath = new StringBuffer(""); // display path to this page
		StringBuffer sPathAux = new StringBuffer(""); // display path to this page, aux buffer
        
		// last menu of a menu structure
		TopMenu2             oMenu       = ctx.getMenu(subMenu);
		// The color scheme of the page's own menu supplies the separator image used between
		// breadcrumb cells.
		IColorScheme         currentCS	   = ctx.getGUIContext().getColorScheme( oMenu.getColorSchemeName() );
            
		sPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            
		String sPathTmp;
		sPathTmp = "<td valign='middle' nowrap style='font-size:7pt' width='100%'>";
		sPathTmp += "<b><font color='#111111'>" + oMenu.getMainPageName(ctx) + "</font></b></td>";
            
		// The current page's cell is plain bold text; only ancestors become links.
		sPathAux.append (sPathTmp);
		// Each pass prepends a parent cell and separator to what is already built, so the path
		// reads from root to page. For page P under A under root R: [P], then [A][sep][P], then
		// [R][sep][A][sep][P]. The root shows getName and the other ancestors show their main page
		// name.
		while (oMenu.getParentMenu() != null)
		{
		    oMenu = oMenu.getParentMenu();
		    String sMenuName = null == oMenu.getParentMenu() ? oMenu.getName() : oMenu.getMainPageName(ctx);
		    StringBuffer sPathPrev = sPathAux;
		    sPathAux = new StringBuffer("");
		    sPathAux.append ("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		    sPathAux.append (ctx.getPageURL(oMenu.getMainPageId()));
		    sPathAux.append ("'><b><font color='#111111'>");
		    sPathAux.append (sMenuName);
		    sPathAux.append ("</font></b></a></td>");
		    // add the img separator
		    sPathAux.append ("<td valign='middle'>" + currentCS.getSeparatorImgTag(ctx) + "</td>");
		    sPathAux.append (sPathPrev);
		}
		sPath.append(sPathAux);
		sPath.append("</tr></table>");
    // The bookmark variables start empty, and only the submenu id is filled in when the page may
    // be bookmarked.
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");



	    // If this page can be bookmarked, add it to the last visited links of the left frame
	    if (ctx.getPageAddFlag(subMenu))
	    {
		// to allow the bookmark link on this page
	    
		String sExtraLinkAdd = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
			"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
			ctx.getPageTitle(subMenu) + "</td></a>";
	    
    // The link is added to the left frame's LastVisitedModule only when the whole frame chain and
    // the module instance exist.
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu );
    out.write("', '");
    // The link HTML contains quotes, so it is escaped before being placed in a single-quoted
    // JavaScript string.
    out.print( StringUtils.escapeForJS(sExtraLinkAdd) );
    out.write("');\n           }\n        }\n    }\n");
 
	    } // end if - allow the bookmark link on this page

    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // The breadcrumb HTML uses single-quoted attributes so it can sit inside this double-quoted
    // JavaScript string that fills the parent's path_of_active_page element.
    out.print( sPath.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL(subMenu));

	/****************/
	/* Page header ends */
	/****************/



	/****************/
	/* Page body starts */
	/****************/

	ctx.getPerfLog().begin (new StringBuffer().append ("Page::Body::").
				append (ctx.getPageURL(subMenu)).toString());


	// The context is session scoped, so after the warning the flag is set back to true to keep the
	// denial from carrying over to the next page of the session.
	if (!ctx.isValid() == true)
	{
	    out.println ( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
	    out.println ("You do not have privilege to access this page.<br>");
	    out.println ( ctx.getGUIContext().getLook().endParagraph() );
	    ctx.setValid (true);
	}
	else
	{
    out.write("\n");
    // submitObgForm fills the doit and obg_id fields of obg_form, written below, and posts it to
    // the edit page. The New button passes "new_obg" with id -1.
    out.write("\n\n<script language=\"JavaScript\">\nfunction submitObgForm(doit, obg_id) {\n    var f = document.obg_form;\n    f.doit.value = doit;\n    f.obg_id.value = obg_id;\n    f.submit();\n    return true;\n}\n</script>\n\n");

	    // The console writes straight to this page's writer, so startTableForm, display and
	    // endTableForm must be called in this order.
	    IConsole console = new ACGConsole (ctx, request1, out, subMenu);
	    console.startTableForm ();
	    console.display();
	    console.endTableForm ();

	    // BackLink is built from the incoming request. consoleLink adds this console, with the
	    // console's current parameters, so pages reached from here can come back to the same view.
	    BackLink currentLink = new BackLink(request1);
	    /*
	     * link back to this console, passed on to the following pages
	     */
	    BackLink consoleLink = currentLink.addNewLink ( Tools.getURL(ctx, subMenu), " Access Control Group Console", console.getBackLinkParameters() );

	    // The Back button is always added, New only with the modify roles right, and the
	    // system-wide access button always.
	    ButtonList buttonsList = new ButtonList();
	    
	    // Back button
	    buttonsList.addButton( ctx, currentLink );
	    
	    // New button
	    if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access))
	    {
		buttonsList.addButton(
		    UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), 
				    "Create New Access Control Group", "onclick='submitObgForm(\"new_obg\", \"-1\"); return false'", 
				    true));
	    }

	    // Javascript for the global access management
	    buttonsList.addButton( UtilBean.getSubmitButtonJS(ctx, "Edit System-wide Access", "onclick='" + (new EditSystemWideAccessWA(ctx)).getJsSubmit() + "'", true));
    out.write("\n<p>\n\n");
    // The scroller takes the button list before the list itself is printed.
    out.println ( ctx.getGUIContext().getLook().getScroller(subMenu, buttonsList) );
    out.println ( buttonsList.display() );
    out.write("\n\n");
    // The system-wide access action's form carries consoleLink so that page can return here.
    out.print( EditSystemWideAccessWA.getFormAndJS(ctx, consoleLink) );
    out.write("\n\n<form method=post name=obg_form action='");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP));
    out.write("'>\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=obg_id value=''>\n    ");
    // consoleLink's fields are written into obg_form so the edit page receives the back chain.
    out.print( consoleLink.getIntoForm() );
    out.write("\n</form>\n\n");
    // Called after the other forms, still inside the valid-page branch.
    console.displayReloadForm();
    out.write("\n\n");
    out.write("\n");  
    out.write("\n");  
    out.write("\n");  
    out.write("\n\n\n<!-- start footer -->\n\n");
	}

	// Closes the body timer opened before the privilege check, so warning pages are timed too.
	ctx.getPerfLog().end (new StringBuffer().append ("Page::Body::").append (ctx.getPageURL(subMenu)).toString());

	/****************/
	/* Page body ends */
	/****************/


	/****************/
	/* Page footer starts */
	/****************/

    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	// Timing errors are only printed, so a failed measurement never turns a rendered page into the
	// error page.
	try {
        	timer.stop();
	    	// The server time is appended to the client script's sPerformance string and also
	    	// recorded per page id in AustinPerformance.
	    	out.println ("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        	AustinPerformance.update(subMenu, timer.getDiff());
	} catch (Throwable ig) {ig.printStackTrace();}


    out.write("\n// alert(sPerformance);\n</script>\n\n");

	// The bottom row is written on both the warning and console paths.
	out.println (ctx.getGUIContext().getLook().displayBottomRow (subMenu));

    out.write("       \n\n</body>\n</html>\n");

	/****************/
	/* Page footer ends  */
	/****************/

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
    } catch (Throwable x) {
	    // By default the client gets a script that moves the top window to the static error page.
	    String sErrorScript = "<script language=\"JavaScript\">\n" +
				  "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
				  "</script>\n";

            try {
		// Only failures that are not an AustinException are logged here.
		if (!(x instanceof AustinException))
		    Logger.getLogger("jsp.footer").error("Not an AustinException", x);
			
	    	// Only when exception_visible is "true" and the user is an isAustin user does the
	    	// stack trace, shown through UtilBean.showError, replace the redirect script.
	    	if ( ("true").equals(Configuration.getValue("exception_visible", "")) &&
	    	    ctx.isAustin()
	    	   )
	    	{
		    CharArrayWriter charWriter = new CharArrayWriter (1000);
	    	    PrintWriter stackWriter = new PrintWriter (charWriter);
	    	    x.printStackTrace(stackWriter);
	    	    sErrorScript = UtilBean.showError(ctx, charWriter.toString());
	    	    stackWriter.close();
	    	}
            } catch (Throwable y) {
            } finally {
		// Placed in finally so some error script is written even when building the detailed one
		// throws.
		out.println (sErrorScript);
            }
	}
	finally
	{
	    // Runs on success and on failure. It first closes the page timer, then writes the
	    // performance log in its own transaction; a failure rolls that back, and cleanUp runs
	    // again either way.
	    try
	    {
		// we want to do this any time
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end(new StringBuffer().append("Page::").
					append(ctx.getPageURL(subMenu)).toString());
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();   
	    } catch (Throwable tr) {
	    	ctx.getDBContext().rollback(); 
		tr.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", tr);
	    } finally {
			ctx.getDBContext().cleanUp();
	    }
	    // Matches registerJSP at the start of the inner try.
	    FuzaoThread.unregisterThread();
	} // end try ... finally


	// A forward URL set during rendering, for example by the console, replaces the rendered page
	// once cleanup is done.
	if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()))
	{
		
		// make JSP URL
		StringBuffer urlBuffer = new StringBuffer ("");
		
		// The query string takes "?" before the first entry and "&" before the rest; {a=1, b=2}
		// gives "?a=1&b=2", in HashMap iteration order.
		HashMap hmForwardParams = ctx.getGUIContext().getJSPForwardParams();
		if ((null != hmForwardParams) && (hmForwardParams.size() > 0))
		{
			boolean isFirstParam = true;
			Set sForwardURLParams = hmForwardParams.entrySet();

			Iterator iForwardURLKeys = sForwardURLParams.iterator();

			while (iForwardURLKeys.hasNext())
			{
				Map.Entry  oEntry      =(Map.Entry)iForwardURLKeys.next();
				String sForwardURlName = (String)oEntry.getKey();
				String sForwardURLValue = (String)oEntry.getValue();
				if (isFirstParam)
				{
					// first parameter, use '?'
					urlBuffer.append(new StringBuffer().append("?").append(sForwardURlName).append("=").append(sForwardURLValue).append("").toString());
					isFirstParam = false;
				}
				else
				{
					urlBuffer.append(new StringBuffer().append("&").append(sForwardURlName).append("=").append(sForwardURLValue).append("").toString());
				}
			}
		}
	
		// Drops the rendered page so the forward can proceed; this works only while the output is
		// still within the unflushed buffer.
		out.clear();
	        pageContext.forward ( new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(urlBuffer.toString()).toString());
		return;
	}
        
 	
    out.write("\n");  
    out.write("\n");  
    out.write("\n");  
    } catch (Exception t) {
      // Exceptions that escape the page logic, including the bean creation failure, go to the
      // container's page error handling after discarding buffered output.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      // Errors pass through unchanged, and other throwables are wrapped as ServletException.
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes the remaining output and returns the page context to the factory on every path.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
