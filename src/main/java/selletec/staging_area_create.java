/*
 * Serves the HTML page on which a signed-in user names and creates a staging area, writing
 * headers, scripts and markup straight to the buffered page writer. A request first gets or
 * creates the session-scoped AustinContext, is forwarded to login when its security context is
 * invalid, and is then checked for view access; a failed check only marks the context invalid.
 * After the header, timeout-warning script and breadcrumb path are written, the body shows either
 * a no-privilege warning or a SelectBeanManager form that builds and commits a StagingArea at
 * sequence 2. Timing, error redirection, database cleanup with a performance-log dump, and an
 * optional forward set on the GUI context close every request that passes the login check.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.StringBean;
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
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectStringBean;
import austin.selectBeans.SelectTextFieldBean;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

import trigo_connectivity.staging.StagingArea;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class staging_area_create extends HttpJspBase
{
  /**
   * Page identifier that keys every per-page lookup here: access action, URL, title, menu,
   * bookmark flag and performance-log labels.
   */
  static int subMenu = ResourceList.PAGE_OBJ_STAGING_AREA_CREATE;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/staging_area_create.jsp#1 $";
  static final String cvsTagName = "$Name:  $";
    private boolean _jspx_inited = false;
    /**
     * Synchronized so concurrent first requests set the flag only once; no other setup is done.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if( !_jspx_inited ) {
            _jspx_inited = true;
        }
    }
    /**
     * Per-request entry point; each call gets its own page context and writer, while page state
     * lives in the session-scoped context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	Object page = this;
	JspWriter out = null;
    try {
        _jspx_init();
        _jspxFactory = JspFactory .getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Requests an 8192-character buffer with autoflush, so output stays unsent long enough for
        // the later out.clear() and forward calls, which need an uncommitted response.
        pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
        out = pageContext.getOut();
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n");
out.write("\n");

     /*
    This page has variant flow based on security. Index:

       - user authenticated, privileged
       - user authenticated, no privilege
       - user not authenticated
   */
   
  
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

    // Turns off browser caching so the form and its result are fetched fresh on each visit instead
    // of shown from a stale copy.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

out.write("\n\n");
out.write("\n\n");
 // Replaces the ISO-8859-1 type set earlier with the configured charset; this still takes effect
 // because only buffered newlines have been written.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write("\n");

    final HttpSession session_jspx_s = session;
    AustinContext ctx = null;  
// Locking the session keeps two simultaneous requests from the same session from each creating a
// context and one overwriting the other.
synchronized (session_jspx_s) { 
  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); 
  if ( ctx == null ) { 
     try { 
       // Failure to instantiate is wrapped in a ServletException, which the outer catch passes on
       // instead of sending to the page error handler.
       ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
     } catch (Exception e) { 
      throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);  
    } 
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);  
  }
}
out.write("\n");
     
     
    // For an unauthenticated user the requested URI, after validateGotoURL, is stored as the
    // forward target so the login page can return here.
    if ( ! ctx.getSecurityContext().isValid())
    {
    	HttpServletRequest fzrequest = new FuzaoRequest(request);
    	String gotoUrl = fzrequest.getRequestURI();
    	gotoUrl = ctx.getGUIContext().validateGotoURL(gotoUrl);
    	ctx.getGUIContext().setJSPForwardURL(gotoUrl);
out.write("\n");
	     
    	// Discards the buffered newlines; forwarding needs the response still uncommitted.
    	out.clear(); 
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)  +"");  
        // Returning here skips the page body and the inner finally, so no performance log or
        // thread unregistering happens for this request; only the outer finally flushes and
        // releases the page context.
        return;   
    }
    
      
                try {

                     

// Paired with FuzaoThread.unregisterThread in the inner finally, which runs even when the page
// throws.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

 
			     //****************************************
			     // Page commons: start
			     //****************************************
    
             FuzaoRequest request_fzr = new FuzaoRequest(request);

             // Reset before begin so the dump in the finally holds only this request's entries;
             // the matching end is also in that finally.
             ctx.getPerfLog().reset();
             ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
             
                // True only when this page is none of the listed ids and the user lacks the
                // "<pageId>__view" action; for a page id X the action looked up is "X__view".
                boolean no_privilege = 
                				(subMenu             != ResourceList.PAGE_OBJ_NO_PRIVILEGE) 
                			 && (subMenu             != ResourceList.PAGE_OBJ_SIGN_OUT) 
                			 && ( ! ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                			 //
                			 // pages exempt from the view-access check
                			 //
                			 && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                			 && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                			 && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)  // special case
                			 && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);  // special case
                			 
                // Set when the page is flagged for isAustin users only and the current user is not
                // one.
                boolean austin_only = 
                		  ctx.getPageAustinOnlyFlag(subMenu)
                		  && ! ctx.isAustin();
                
                // Pages whose id starts with "HELP_" are never marked invalid. Marking only clears
                // the valid flag; the header is still written and the body branch at the isValid
                // test shows the warning.
                if ( (no_privilege || austin_only) && ! ctx.getPageId(subMenu).startsWith("HELP_"))  // kludge to allow access to help pages
                {                	
                	ctx.setValid(false);

                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                
                // Captured here for the activity log below, where it is used for isAustin users.
                int curCompanyId = ctx.getCompanyId();

             
			     //****************************************
			     //
			     // Page commons: end
			     //
			     //****************************************
			     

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


    	// Measures server time from here until stop() in the footer; the difference is printed to
    	// the page and passed to AustinPerformance.
    	AustinTimer austin_timer = new AustinTimer();
        // create locale using locale information from request parameters
        if ( null != request_fzr.getParameter("locale"))
        {
            String cur_locale = request_fzr.getParameter("locale");
    
            String sLanguage = "", sCountry = "", sVariant = "";
            StringTokenizer st = new StringTokenizer(cur_locale, "_");
            if ( st.hasMoreTokens())
            {
                sLanguage = st.nextToken();
                if ( st.hasMoreTokens())
                {
                    sCountry = st.nextToken();
                    if ( st.hasMoreTokens()) sVariant = st.nextToken();
                }
            }
            ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
        }
        
        // Logs only when bit 0 of the flag is set: a flag of 3 logs, 2 does not. An isAustin user
        // is logged against the page's current company, others against their own company.
        if (1 == (1 & ctx.getSecurityContext().getLogFlag()))
        {
            int iUserId 		= ctx.getSecurityContext().getUserId();
            int iCompanyId 		= ctx.isAustin() ? curCompanyId : ctx.getSecurityContext().getCompanyId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, iCompanyId, subMenu, new Date()));
        }
        ctx.getLocalContext().setPage(subMenu);
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


        
        
// Must run before the look's stylesheet is printed below, or the new look would not style this
// response.
if ( null != request_fzr.getParameter("display_look"))
{
    ctx.getGUIContext().buildLook(request_fzr.getParameter("display_look"));
}

        
out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");

     // Idle timeout in seconds, with 1800 given as the fallback to checkInt; the warning comes one
     // sixth of it before expiry. With 1800 the warning interval is 300, the script waits
     // (1800-300)*1000 = 1500000 ms and says "5 minutes". Integer division rounds down, so a
     // timeout of 100 gives a warning of 16 seconds and a message of 0 minutes.
     int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
     int warning_interval = max_inactive_interval/6;
     
out.write("\n<script language=\"JavaScript\">\n\n");
// The script measures time since the last post. Past the threshold it asks the user and submits a
// reset form to /blank.jsp, then sets the timer again; otherwise it sets the timer for the time
// still left. IE4 posts the form into a hidden iframe, other browsers use a small popup window
// that writes the form and closes.
out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( warning_interval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warning_interval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval-warning_interval)*1000 );
out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // Breadcrumb row: each pass up the parent chain puts a linked cell and separator in front
        // of what was built so far, so the root ends first and the current page last.
        StringBuffer path_of_active_page = new StringBuffer();
        StringBuffer link_to_active_page = new StringBuffer();
        TopMenu2 mMenu = ctx.getMenu(subMenu);
        IColorScheme color_scheme = ctx.getGUIContext().getColorScheme(mMenu.getColorSchemeName());
        path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        link_to_active_page.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        link_to_active_page.append("<b><font color='#111111'>");
        link_to_active_page.append(mMenu.getMainPageName(ctx));
        link_to_active_page.append("</font></b></td>");
        // Example: a page menu C under B under A gives "C", then "B sep C", then "A sep B sep C".
        // The top menu, with no parent, shows its name; menus in between show their main page
        // name. The current page's own cell has no link and takes the remaining width.
        while (mMenu.getParentMenu() != null)
        {
           mMenu = mMenu.getParentMenu();
           String menu_name = (null == mMenu.getParentMenu()) ? mMenu.getName() : mMenu.getMainPageName(ctx);
           StringBuffer old_link_to_active_page = link_to_active_page;
           link_to_active_page = new StringBuffer();
           link_to_active_page.append("<td valign='middle' nowrap style='font-size:7pt'>" + "<a target=rightframe href='");
           link_to_active_page.append( ctx.getPageURL(mMenu.getMainPageId()) );
           link_to_active_page.append("'>" + "<b><font color='#111111'>");
           link_to_active_page.append( menu_name );
           link_to_active_page.append("</font></b></a></td>");
           link_to_active_page.append("<td valign='middle'>" + color_scheme.getSeparatorImgTag(ctx) + "</td>");
           link_to_active_page.append(old_link_to_active_page);
        }
        path_of_active_page.append(link_to_active_page);
        path_of_active_page.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages with the add flag write a script that passes their id and an escaped bookmark link
 // to the left frame's last-visited list; each frame level is checked for null first because the
 // page may open outside the frame set.
 if (ctx.getPageAddFlag(subMenu)) {
                 String bookmarkURL = "<a class=popupMenu target=rightframe href=\"" + 
                                      ctx.getPageURL(subMenu) + 
                                      "\">" + 
                                      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                                      ctx.getPageTitle(subMenu) + 
                                      "</td></a>";
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(bookmarkURL) );
out.write("');\n           }\n        }\n    }\n");
 } 
// The breadcrumb HTML is printed inside a double-quoted script string; the cells built above quote
// their attributes with single quotes.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(path_of_active_page.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
 
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        
// The warning replaces the whole form. The flag is set back to true because the context is
// session-scoped, and a lasting false would carry this page's verdict into the next page request.
if ( ! ctx.isValid() )
{
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page." + "<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
 	  ctx.setValid(true);
}
else
{
out.write("\n");
// Client-side check run before submitting; an error message from checkText on the name field
// blocks submission and is shown through showFormError.
out.write("\n\n\n<script language=\"JavaScript\">\nfunction check_create_sa_form() {\n    var f = document.create_cat_form;\n    var s = checkText(f.sa_name, \"Staging Area name\");\n    if (s == \"\")\n        return true;\n  else {\n      showFormError(s);\n      return false;\n    }\n}\n</script>\n\n");

     //
     // page
     //
     
    BackLink back_link = new BackLink(request_fzr);
    // The name value comes from SessionBeanBasket under its label; the text-field bean built on it
    // is the only bean the manager handles.
    StringBean sb = SessionBeanBasket.getStringBean(ctx, "Staging area name");
    ISecurityAccessHandler sah = ctx.getSecurityContext();
    sah.getSelectBeanSecurityObject(ObjectActionInfo.Catalog__view_items);
    SelectTextFieldBean sftb = new SelectStringBean(ctx, sb, "[]{}:\\/\"'#@<>,*|");
    ISelectBean[] beans = { sftb };
    // The manager reads the request to decide what render() writes and which sequence
    // getSequence() reports afterwards.
    SelectBeanManager sbm = new SelectBeanManager(ctx, request_fzr, subMenu, " Create Staging Area", "", false, beans );

out.write("\n\n");
out.write("\n\n");
out.print(sbm.render(subMenu, "Create Staging Area", ""));
out.write("\n\n");
 // Only at sequence 2 is a staging area created from the entered name; at other sequences only the
 // form and back link are shown.
 if (sbm.getSequence() == 2)   {
    String elementValue = sftb.getElementValue();
    try {
        // A failure in the constructor or commit is shown as an error message on the page instead
        // of reaching the page-wide catch, so the back link and footer are still written.
        StagingArea sa = new StagingArea(ctx, elementValue);  
        sa.commit();
        out.println(UtilBean.showResult(ctx, "Staging area successfully created"));
    } catch (Exception e) {
        out.println(UtilBean.showError(ctx, "Problem creating staging area", e));
    }

}
out.write("\n<p>\n");
// Back link built from the same request wrapper as the form.
out.print(back_link.displayBackTable(ctx));
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
}

        // Closes the body section opened after the header, on both the warning and the form
        // branch.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
    // Caught separately so a timing failure only prints a stack trace and never triggers the error
    // redirect below.
    try {
        austin_timer.stop();
out.println( "sPerformance += \"[Server (ms): " + austin_timer.getDiff() + "]\";" );
        AustinPerformance.update(subMenu, austin_timer.getDiff());
    }
    catch (Throwable t) { t.printStackTrace(); }

	
out.write("\n// alert(sPerformance);\n</script>\n\n");
// Bottom row from the current look, written last before the closing body and html tags.
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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
 	} catch( Throwable t ) {
        // By default the client is sent to the static error page by replacing the top window's
        // location. When exception_visible is "true" and the user is an isAustin user, the stack
        // trace is shown instead; any failure while building it is ignored and the finally prints
        // whichever script was built.
        String error_str_script = 
					        "<script language=\"JavaScript\">\n" + 
					        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
					        "</script>\n";
        try {
	        //
	        // check for exceptions; don't log Austin Exceptions.
	        //
	        if ( ! (t instanceof AustinException) )
	        {
	            // AustinException instances are not logged here; every other throwable is logged
	            // with its stack trace under jsp.footer.
	            Logger.getLogger("jsp.footer").error("Not an AustinException", t );
	        }

            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) 
	        {
	            CharArrayWriter write_to_writer= new CharArrayWriter(1000);
	            PrintWriter jspwriter = new PrintWriter(write_to_writer);
	            t.printStackTrace(jspwriter);
	            error_str_script = UtilBean.showError(ctx, write_to_writer.toString());
	            jspwriter.close();
	        }

        } catch (Throwable outer_t) { // do nothing
        } finally {

       	    out.println(error_str_script);
        } 
    }   finally { 
                    // Runs after success or failure: the DB context is cleaned up, the page timer
                    // is ended, and the performance log is dumped inside its own transaction and
                    // committed. A failure rolls that back and is logged, and the final cleanUp
                    // runs either way.
                    try {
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
                    
                // Pairs with registerJSP at the top of the page body.
                FuzaoThread.unregisterThread();
            }

// A forward URL set on the GUI context during the page replaces the rendered output. Parameters
// are joined with "?" before the first and "&" before the rest, so {a=1, b=2} gives "?a=1&b=2", in
// the HashMap's iteration order, which is not fixed.
if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
	StringBuffer forward_query = new StringBuffer("");
	HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
	if ((null != jspForwardParams) && (jspForwardParams.size() > 0))
	{
	    boolean pass = false;
    	for (java.util.Iterator iter = jspForwardParams.entrySet().iterator(); iter.hasNext();)
    	{
    		Map.Entry mapEntry = (Map.Entry) iter.next();
    		String key = (String) mapEntry.getKey();
    		String value = (String) mapEntry.getValue();
    		if (pass)
    		{
	    		forward_query.append("&" + key + "=" + value + "");
	    	}
	    	else
	    	{
	    		forward_query.append("?" + key + "=" + value + "");
	    		pass = true;
	    	}
    	}
	}
	// Buffered page output is discarded so that only the forward target's output is sent.
	out.clear(); 
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forward_query.toString());  
}
else
{
 
out.write("\n");
out.write("\n");
out.write("\n");

}

        } catch (Exception e) {
            // Other exceptions go to the container's page error handling after the buffer is
            // cleared; Errors are rethrown unchanged and any other throwable is wrapped in a
            // ServletException.
            if( out != null && out.getBufferSize() != 0 ) out.clearBuffer();
            if( pageContext != null ) pageContext.handlePageException( e );
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new ServletException(e);
        } finally {
            // Always flushes what is left in the buffer and returns the page context to the
            // factory, including after the early login forward.
            if( out instanceof JspWriterImpl ) ((JspWriterImpl)out).flush();
            if( _jspxFactory != null ) _jspxFactory.releasePageContext( pageContext );
        }
    }
}
