/*
 * Renders the schedule section's top page as a servlet. It fetches or creates the session-scoped
 * AustinContext, sends unauthenticated users to the login page, and otherwise checks view rights
 * for the page id held in subMenu. It then writes an HTML head with menu scripts, a client-side
 * session-timeout warning and a breadcrumb pushed into the parent window, followed by one
 * paragraph for each of three schedule pages the user may view. Errors in that part become a
 * script redirect to a static error page, and a finally block closes the performance log, commits
 * or rolls back the DB context and unregisters the thread. A forward URL stored in the GUI
 * context, if any, then replaces the output.
 */
package dalbenix;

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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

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


public class  schedule_top extends HttpJspBase
{
    /*resource pages are included as java int in austin.locale.ResourceList as PAGE_OBJ_*/
    static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_MAIN_PAGE;

    /**
     * Set once by _jspx_init and read nowhere else here, so the init call on each request only
     * flips it the first time.
     */
    private boolean _jspx_inited = false;
    /**
     * Synchronized so that concurrent first requests cannot race on the flag; it performs no other
     * setup.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }


    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        Object page = null;
        Object exception = null;
        Object config = null;
        JspWriter out = null;

        schedule_top _jspx_page = this;
        Object application = null;

        try
        {
            _jspx_init();

            _jspxFactory = JspFactory.getDefaultFactory();
            
            
             // First content type; the later setContentType call with Const.CHARSET_VALUE replaces
             // it while the body is still in the buffer.
             response.setContentType("text/html;charset=ISO-8859-1");
            
             // Arguments: no error page URL, a session is required, an 8192-character output
             // buffer and auto-flush. This buffer is what lets out.clear() before each forward
             // discard text already written; JspWriter.clear() throws IOException once the buffer
             // has been flushed.
             pageContext = _jspxFactory.getPageContext(this, request, response,
                                                        "",
                                                        true, 
                                                        8192, true);
             application = pageContext.getServletContext();
             config = pageContext.getServletConfig();
        
             // Non-null because the page context was requested with a session, which the
             // synchronized block below relies on.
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
        
             response.setHeader("Pragma","no-cache");
             response.setHeader("Expires","-1");
             response.setHeader("Cache-Control","no-cache");

             out.write("\n\n");

             out.write("\n\n");
            /* --- add content type since it accesses a content type ---*/
            
            response.setContentType("text/html; charset="
                                    + Const.CHARSET_VALUE);
            
             out.write("\n");
        	// Get-or-create of the session-scoped context under the session lock, so two parallel
        	// requests in one session cannot each install a separate AustinContext. Creation goes
        	// through Beans.instantiate with this class's loader. Any failure becomes a
        	// ServletException, which the outer catch hands to handlePageException.
        	AustinContext s_ctx = null;
        	boolean dynamic = true;
        	synchronized(session)
        	{
        	    s_ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        	    if(s_ctx == null)
        	    {
                    dynamic = false;
                    try
                    {
                        s_ctx = (AustinContext)Beans.instantiate(
                            this.getClass().getClassLoader()
                            , "austin.context.AustinContext");
                    }
                    catch(Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                    // Stored only when newly created, so later requests in the same session find
                    // this instance.
                    pageContext.setAttribute("ctx", s_ctx, PageContext.SESSION_SCOPE);
        	    }// end if
        	}
        	 out.write("\n");
        
        //State security check
        if (! ((ISecurityAuthenticationHandler)s_ctx.getSecurityContext()).isValid() )
        {
            HttpServletRequest flhScReq = new FuzaoRequest( request);
            /*  validate the requested url and remember it as forward target */
            String flhUrl = s_ctx.getGUIContext().validateGotoURL( flhScReq.getRequestURI() );
            s_ctx.getGUIContext().setJSPForwardURL( flhUrl );
        
             out.write("\n");
        	  //  forward to the login page
        	  out.clear();
        	  pageContext.forward(Tools.getURL(s_ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        	  return;
            
        }
        
        try
        {

        // The registration is paired with FuzaoThread.unregisterThread after the inner finally.
        // The reset and begin of the "Page::" timing are paired with the end call in that finally,
        // so the timing is closed even when the body throws.
        FuzaoThread.registerJSP(s_ctx.getPageURL(subMenu));
        FuzaoRequest fr_Webtopmenu = new FuzaoRequest( request);
        s_ctx.getPerfLog().reset();
        s_ctx.getPerfLog().begin("Page::"+s_ctx.getPageURL(subMenu));
        // secured pages, security check
        boolean inv_Tmenu =   (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
            && ! ((ISecurityAccessHandler)s_ctx.getSecurityContext())
                            .hasAccess(ObjectActionInfo.getObjectActionId(
                                s_ctx.getPageId(subMenu)+"__view"))
            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != ResourceList.PAGE_OBJ_RENDERER
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // pages reserved for super users
        boolean inv_AustinOnly = s_ctx.getPageAustinOnlyFlag(subMenu) && !s_ctx.isAustin();
        //invalidate context if access violation, except from HELP_ pages
        if((inv_Tmenu || inv_AustinOnly) && !s_ctx.getPageId(subMenu).startsWith("HELP_"))
            s_ctx.setValid(false);
            // Only the setValid call above depends on the if. Despite the indentation, this line
            // and everything after it run for every authenticated request. A false validity flag
            // does not stop the page; it switches the body to a warning further down.
            s_ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // The context's company, logged below in place of the user's own company when
            // isAustin() holds.
            int ctxId = s_ctx.getCompanyId();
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
             // initialTime is read by the script written after the body to report client-side
             // rendering time in milliseconds.
             out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
             out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
            
            // Server-side timer for this page. After the body it is stopped, and its difference is
            // written into the page and passed to AustinPerformance.update.
            AustinTimer t = new AustinTimer();// start timer
            // An optional locale parameter is split on underscores into language, country and
            // variant. For example, "de_CH_x" gives Locale("de","CH","x") and "fr" gives
            // Locale("fr","",""); tokens after the third are ignored. The locale is set before the
            // title and body are rendered.
            if (null != fr_Webtopmenu.getParameter("locale"))
            {
                String paramLocale = fr_Webtopmenu.getParameter("locale");
                String language = "";
                String country = "";
                String variant = "";

                StringTokenizer ltoks = new StringTokenizer(paramLocale, "_");
                if (ltoks.hasMoreTokens())
                {
                    language = ltoks.nextToken();
                    if (ltoks.hasMoreTokens())
                    {
                        country = ltoks.nextToken();
                        if (ltoks.hasMoreTokens())
                            variant = ltoks.nextToken();
                    }
                }
                
                s_ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
            }
            
            // Bit 0 of the user's log flag turns on activity logging. A flag of 3 gives 3 & 1 = 1
            // and logs; a flag of 2 gives 0 and does not. Each logged visit inserts a row with the
            // user id, company, this page id and the current time.
            if ( (1 & ((IUserData)s_ctx.getSecurityContext()).getLogFlag()) == 1 )
            {
                int userId = ((IUserData)s_ctx.getSecurityContext()).getUserId();
                // For users where isAustin() is true, the context's company is logged; otherwise
                // the company from the user data is used.
                int companyId = s_ctx.isAustin() ? ctxId : ((IUserData)s_ctx.getSecurityContext()).getCompanyId();
                GenSecLogUseractivity   logEntry = new GenSecLogUseractivity(
                            userId, companyId, subMenu, new Date());
                GenSecLogUseractivityTable.insert(s_ctx, logEntry);
            }
            
            s_ctx.getLocalContext().setPage(subMenu);
            // Header timing, ended after the breadcrumb script and before the body timing begins.
            s_ctx.getPerfLog().begin("Page::Header::"+s_ctx.getPageURL(subMenu));
            // A display_look parameter rebuilds the look first, so the style sheet printed below
            // and the paragraph markup of the body already use the new look.
            if ( null != fr_Webtopmenu.getParameter("display_look"))
            {
                s_ctx.getGUIContext().buildLook(fr_Webtopmenu.getParameter("display_look"));
            }
            
             out.write("\n\n\n<html>\n<head>\n<title>");
             out.print( Tools.displayTitle( 
                s_ctx, subMenu));
             out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
             out.print(Const.CHARSET_VALUE);
             out.write("\">\n\n");
             out.print(UtilBean.getHeadFont());
             out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

            
             // Menu scripts and skins. The inline script sets Menu prototype defaults: the winxp
             // skin, and 250 ms show and close timeouts.
             out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
             out.write("\n\n");
             out.print(s_ctx.getGUIContext().getLook().getStyleSheet());
             out.write("\n\n");
             out.print(UtilBean.getAppFont(s_ctx));
             out.write("\n\n");
        	
            // inactiveInterval is treated as seconds, since every value printed from it is
            // multiplied by 1000 for JavaScript milliseconds; 1800 is the fallback handed to
            // checkInt. The warning fires one sixth before the end. With 1800, timeToFire is 300,
            // the timers wait (1800 - 300) * 1000 = 1500000 ms, and the prompt says 300 / 60 = 5
            // minutes. Integer division truncates, so an interval below 360 gives a prompt of 0
            // minutes.
            int inactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
            int timeToFire = inactiveInterval / 6;
            
             out.write("\n<script language=\"JavaScript\">\n\n");
        	
             // Each timer function compares the time since the last post with the threshold. Below
             // it, the timer is re-armed for the remaining time. At or above it, the user is asked
             // whether to reset the session, which is done by submitting a form to /blank.jsp.
             out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
             out.print(timeToFire / 60);
             out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
             out.print(timeToFire / 60);
             out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             // IE4 browsers get a hidden iframe as the form target and reset in place. Other
             // browsers use resetTrigoSessionPopup, which writes the same confirm and form into a
             // small popup window and then closes it.
             out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
             out.print((inactiveInterval - timeToFire)  * 1000);
             out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
             out.print(UtilBean.getToolbarPos(s_ctx));
             out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
        
             out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
            
            // After the loop, both buffers are joined into a single-row table that serves as the
            // page path.
            StringBuffer sbButtongroups = new StringBuffer();
            StringBuffer sbLinkstext = new StringBuffer();
            
            sbButtongroups.append(
                        "<table cellspacing=0 cellpadding=1 border=0> <tr> "
                        );
            // The breadcrumb is built from the page's menu upward. The current page name comes
            // first as plain bold text. Each loop pass then puts a link to the parent's main page
            // and a separator image in front of the text so far. For menu C under B under root A,
            // the result reads A, separator, B, separator, C. The root shows getName() and inner
            // parents show their main page name. The separator's color scheme comes from the
            // starting menu only.
            TopMenu2 menuButtonsSubset = s_ctx.getMenu(subMenu);
            IColorScheme cscheme = s_ctx.getGUIContext().getColorScheme(menuButtonsSubset.getColorSchemeName());
            sbLinkstext.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            sbLinkstext.append("<b><font color='#111111'>");
            sbLinkstext.append( menuButtonsSubset.getMainPageName(s_ctx) );
            sbLinkstext.append("</font></b></td>");
            while(menuButtonsSubset.getParentMenu() != null)
            {
                menuButtonsSubset = menuButtonsSubset.getParentMenu();
                String name = 
                    null == menuButtonsSubset.getParentMenu()?   menuButtonsSubset.getName() : menuButtonsSubset.getMainPageName(s_ctx);
                // The text so far is kept in tmpBuffer and appended after the new link, so outer
                // menus end up on the left.
                StringBuffer tmpBuffer = sbLinkstext;
                sbLinkstext = new StringBuffer();
                
                sbLinkstext.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                sbLinkstext.append( s_ctx.getPageURL( menuButtonsSubset.getMainPageId() ));
                sbLinkstext.append("'><b><font color='#111111'>");
                sbLinkstext.append( name );
                sbLinkstext.append( "</font></b></a></td>" );
                sbLinkstext.append("<td valign='middle'>" + cscheme.getSeparatorImgTag( s_ctx )  + "</td>" );
                sbLinkstext.append( tmpBuffer );
            }
            sbButtongroups.append( sbLinkstext );
            
            sbButtongroups.append(
                                  "</tr></table>");

            
             out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
            // keeps track of last visited page

             out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
            
	// For pages with the add flag, a bookmark link is built as an anchor around a table cell with
	// hover colours. It is escaped for JavaScript and handed, with the page id, to
	// LastVisitedModule.addLink in the frame reached through top.frames[0].frames[0].frames[0].
	// Each level is null-checked, so outside that frame layout the call is skipped.
	if ( s_ctx.getPageAddFlag(subMenu) )
	{
        	String bookmark_lnk = new StringBuffer()
        		.append("<a class=popupMenu target=rightframe href=\"")
        		.append(s_ctx.getPageURL(subMenu))
        		.append("\">")
        		.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\"")
        		.append(" onMouseOut=this.style.backgroundColor=\"\">")
        		.append(s_ctx.getPageTitle(subMenu))
        		.append("</td></a>")
        		.toString();
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
             out.print(s_ctx.getPageId(subMenu));
             out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
             out.print(subMenu);
             out.write("', '");
             out.print(StringUtils.escapeForJS(bookmark_lnk));
             out.write("');\n           }\n        }\n    }\n");
	}
	
             // The breadcrumb table is written into the parent window's path_of_active_page
             // element when that element exists. Its fixed markup uses single-quoted attributes,
             // so it sits inside the double-quoted JavaScript string.
             out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
             out.print(sbButtongroups.toString());
             out.write("\";\n    }\n}\n\n</script>\n\n");
            
            // Header timing ends here and body timing begins; body timing ends after either branch
            // below.
            s_ctx.getPerfLog().end("Page::Header::"+s_ctx.getPageURL(subMenu));
            s_ctx.getPerfLog().begin("Page::Body::"+s_ctx.getPageURL(subMenu));
            
            // A false validity flag, set by the access check above, replaces the body with a
            // warning paragraph. Resetting the flag to true afterwards keeps the denial from
            // carrying into the next request that uses this session context.
            if (!s_ctx.isValid()) {
                {
                    
                    out.println(
                                s_ctx.getGUIContext().getLook().startParagraph
                                (
                                 subMenu
                                 , "Warning"
                                 , -1
                                 )
                                );
                    out.println( "You do not have privilege to access this page.<br>" );
                    out.println(
                                s_ctx.getGUIContext().getLook().endParagraph
                                ( 
                                 )
                                );
                }
                s_ctx.setValid(true);
            }
            else
            {
            
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                
                    // Built from the request before the sections and rendered after them, at the
                    // bottom of the body.
                    BackLink fr_comp = new BackLink(fr_Webtopmenu);
                    
                
                 out.write("\n");
        
            // Each of the three sections (job console, entry processor runs, schedule status)
            // appears only when the user holds that page's own view right, in this fixed order.
            // Each paragraph gets the page id, its title, the page id again and the request, and
            // then shows the page description.
            if (((ISecurityAccessHandler)s_ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_JOB_CONSOLE__view))
            {
        
                 out.write("\n");
                 out.print(s_ctx.getGUIContext().getLook().startParagraph( ResourceList.PAGE_OBJ_JOB_CONSOLE,
                                                    s_ctx.getPageTitle(ResourceList.PAGE_OBJ_JOB_CONSOLE),
                                                    ResourceList.PAGE_OBJ_JOB_CONSOLE, fr_Webtopmenu ));
                 out.print(s_ctx.getPageDescription(ResourceList.PAGE_OBJ_JOB_CONSOLE));
                 out.write("\n");
                 out.print(s_ctx.getGUIContext().getLook().endParagraph() );
                 out.write("\n");
        
            }
        
            
                 out.write("\n");
        
            if (((ISecurityAccessHandler)s_ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ENTRY_PROCESSOR_RUNS__view))
            {
        
                 out.write("\n");
                 out.print(s_ctx.getGUIContext().getLook().startParagraph( ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS,
                                                    s_ctx.getPageTitle(ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS),
                                                    ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS, fr_Webtopmenu ));
                 out.print(s_ctx.getPageDescription(ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS));
                 out.write("\n");
                 out.print(s_ctx.getGUIContext().getLook().endParagraph() );
                 out.write("\n");
        
            }
        
            
                 out.write("\n");
        
            if (((ISecurityAccessHandler)s_ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SCH_SCHEDULE_STATUS__view))
            {
        
                 out.write("\n");
                 out.print(s_ctx.getGUIContext().getLook().startParagraph( ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS,
                                                    s_ctx.getPageTitle(ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS),
                                                    ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS, fr_Webtopmenu ));
                 out.print(s_ctx.getPageDescription(ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS));
                 out.write("\n");
                 out.print(s_ctx.getGUIContext().getLook().endParagraph() );
                 out.write("\n");
        
            }
        
            
                 out.write("\n");
                 out.print(fr_comp.displayBackTable(s_ctx));
	
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n\n\n<!-- start footer -->\n\n");
                
            }
	
            s_ctx.getPerfLog().end("Page::Body::"+s_ctx.getPageURL(subMenu));
            
            
                 // Client time is measured in the browser from initialTime up to this point.
                 out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
            	    
            
            
            // Stopping and reporting the timer have their own catch, so a failure here only prints
            // a stack trace. The page still gets its closing script, footer and end tags.
            try
            {
                t.stop();
                // Appended to the sPerformance script variable started just above.
                out.println("sPerformance += \"[Server (ms): "+t.getDiff() + "]\";");
                AustinPerformance.update(subMenu, t.getDiff());
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            
            
                 out.write("\n// alert(sPerformance);\n</script>\n\n");
                
            //footer display if necessary
            out.println(s_ctx.getGUIContext().getLook().displayBottomRow(subMenu));
            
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
            catch (Throwable subMenuException)
            {
                // Default error output is a script that sends the top window to the static error
                // page. Every Throwable raised after the login check and before the finally ends
                // up here.
                String errorClient =
                         "<script language=\"JavaScript\">\n" +
                         "top.document.location.href = \"" + Tools.getURL( s_ctx,  
                                                                ResourceList.PAGE_OBJ_STATIC_ERROR ) + 
                         "\"\n" +
                         "</script>\n" ;
	    
                // Exceptions other than AustinException are logged to jsp.footer. When
                // exception_visible is "true" and isAustin() holds, the redirect is replaced by
                // UtilBean.showError with the stack trace. Any failure in this step is swallowed,
                // and the finally still prints whichever errorClient was set.
                try
                {
                    // if it isn't an exception defined by us, then we log it as a possible
                    // bug, else not
                    if (!(subMenuException instanceof AustinException))
                    {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", subMenuException);
                    }
            
                    // if exception_visible is "true" in the configuration, the stack trace
                    // is shown on the web page, only to austin users
                    if (   "true".equals(Configuration.getValue("exception_visible",""))
                            && s_ctx.isAustin())
                    {
                        // The stack trace is captured into a CharArrayWriter with a 1000-character
                        // initial size, which grows as needed.
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        subMenuException.printStackTrace(pw);
                        errorClient = UtilBean.showError(s_ctx, caw.toString());
                        pw.close();
                    }
                }
                catch (Throwable t)
                {
                    // ignore any exception in this part of the code
                }
                finally
                {
                    // output the error handler html
                    out.println( errorClient );
                }
            }  // end subMenu try/catch/finally 
            finally
            {
                // clean up the database context, finish the performance log and commit
                try
                {
                    // Order: cleanUp, end of the "Page::" timing, useTransaction, dump of the
                    // performance log, then commit. Any Throwable in these steps leads to a
                    // rollback and is logged as a performance rollback. cleanUp runs once more in
                    // its finally, and afterwards the thread registered at the start is
                    // unregistered.
                    s_ctx.getDBContext().cleanUp();
                    s_ctx.getPerfLog().end("Page::"+s_ctx.getPageURL(subMenu));
                    s_ctx.getDBContext().useTransaction();
                    s_ctx.getPerfLog().dump();
                    // commit changes
                    s_ctx.getDBContext().commit();
                }
                catch (Throwable t)
                {
                    s_ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                }
                finally
                {
                    // always clean up
                    s_ctx.getDBContext().cleanUp();
                }
                
                // free thread local for page in usage
                FuzaoThread.unregisterThread();
            }
            // check GUIContext for jsp forward
            
	if (null != s_ctx && null != s_ctx.getGUIContext() && s_ctx.getGUIContext().isJSPForwardSet() )
	{
	    // A forward URL set in the GUI context during this request overrides the rendered page.
	    // Its parameters become a query string, the first with "?" and the rest with "&". So {a=1,
	    // b=2} gives ?a=1&b=2, in the HashMap's iteration order, which is not defined. Keys and
	    // values are concatenated as stored.
	    String URLString = "";
	    HashMap params = s_ctx.getGUIContext().getJSPForwardParams();
				
	    if (null != params && params.size() > 0)
	    {
		int index = 0;
		Set entries = params.entrySet();
		for (Iterator it = entries.iterator(); it.hasNext(); index++ )
		{
		    Map.Entry entry = (Map.Entry) it.next();
		    String e_key   = (String) entry.getKey();
		    String e_value = (String) entry.getValue();
		    if (index == 0)
			URLString += "?" + e_key +"="+e_value+"";
		    else
			URLString += "&" + e_key +"="+e_value +"";
		}
	    }
				
	    // Discards the buffered HTML so only the forward target's output is sent; this needs the
	    // buffer not to have been flushed yet.
	    out.clear();
	    pageContext.forward(s_ctx.getGUIContext().getJSPForwardURL()+URLString);
	}
	else
	{
                 out.write("\n");
                 out.write("\n");
                 out.write("\n\n");
	}
        }
        catch (Exception ex)
        {
            // Any Exception reaching here, such as the ServletException from creating the context
            // or one from a forward, drops the buffered output and goes to the container's page
            // exception handling. Errors are rethrown unchanged and other Throwables are wrapped
            // in a ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(ex);
        }
        catch (Error error)
        {
            throw error;
        }
        catch (Throwable throwable)
        {
            throw new ServletException(throwable);
        }
        finally
        {
            // Runs on every path, including the early return after the login forward. It flushes
            // the writer and releases the page context to the factory.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl) out).flush();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }

}
