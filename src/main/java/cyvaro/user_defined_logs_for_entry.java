/*
 * Renders an HTML page that lists the user-defined logs attached to one catalog item or category
 * and lets the user append a new entry to one of those logs. The single service method first makes
 * sure a session-scoped AustinContext exists and forwards to the login page when its security
 * context is not valid. It then checks view access, writes the page head with session-timeout
 * scripts and a breadcrumb path, and, when access is granted, handles an "add" post before
 * building the log table and the new-entry form. Each request closes its performance timing in a
 * separate database transaction and finally follows any forward URL set on the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.EntryTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgUleUserLogEntry;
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

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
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
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.UserDefinedLog;

import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Class:           user_defined_logs_for_entry
 *
 * Description: a page to allow the user to view/add logs 
 *      for an entry (item or category).
 * 
 */

public class user_defined_logs_for_entry
    extends org.apache.jasper.runtime.HttpJspBase
{
    /**
     * Page id of this screen; it is passed to the URL, title, menu, access-check and activity-log
     * lookups below, so changing it changes all of them together.
     */
    static int subMenu = ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/user_defined_logs_for_entry.jsp#3 $";
    static final String cvsTagName = "$Name:  $";
    
    // guard to prevent JSP from being initialized more than once.
    private boolean _jspx_inited = false;
    /**
     * Called at the start of each request; it only sets the flag once and does no other setup, and
     * the synchronized modifier keeps concurrent first requests from racing on the flag.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException
    {
        if(!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    /**
     * Escapes the five HTML-special characters. null becomes "", and "a<b & 'c'" becomes "a&lt;b
     * &amp; &#39;c&#39;".
     */
    private static String escapeHtml(String s)
    {
        // A null value yields an empty string, so callers can print optional fields without their
        // own null check.
        if (s == null)
            return "";
        // The input length is only a starting capacity; the buffer grows when entities make the
        // output longer.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Both quote characters are escaped, so the result can sit inside either a double- or
            // single-quoted attribute, as the hidden form inputs below use.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Handles one request from start to end: context setup, login redirect, access check, page
     * head, body, error page, performance logging and any pending forward.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
        javax.servlet.jsp.JspFactory        _jspFactory = null;
        javax.servlet.jsp.PageContext       pageContext = null;
        HttpSession                         session = null;
        javax.servlet.ServletContext        application = null;
        javax.servlet.ServletConfig         config = null;
        javax.servlet.jsp.JspWriter         out = null;
        Object                              page = this;
        
        try
        {
            _jspx_init();
            _jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // This is only a default; the charset from Const replaces it further down, which works
            // because output is still buffered and the response is not yet committed.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-character buffer with
            // autoflush. The buffer is what lets out.clear() discard written text before a
            // forward.
            pageContext = _jspFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config      = pageContext.getServletConfig();
            session     = pageContext.getSession();
            out         = pageContext.getOut();


            // These writes emit only whitespace, which has no effect on how the HTML renders.
            out.write("\n");
            out.write("\n");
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
            /* ****************************************************************
             * initialize if new execution
             * check for access permission
             * initialize prerequisites
             * ****************************************************************/
    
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

    /**
     * caching: forbidden
     */
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");

            AustinContext ctx = null;
            boolean _jspx_freshbean$_ctx = false;
            // Locking the session keeps two concurrent requests of one session from each creating
            // and storing their own context object.
            synchronized (session) {
                ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    _jspx_freshbean$_ctx = true;
                    try {
                        // Instantiated through the page's class loader; any failure is rethrown as
                        // a ServletException naming the bean class.
                        ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (java.lang.Exception ex) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");


    // make sure ctx environment is set up
    if ((((ISecurityAuthenticationHandler)ctx.getSecurityContext())).isValid() == false)
    {
        // handle the gotoURL
        FuzaoRequest fzRequest = new FuzaoRequest(request);
        // The validated request URI is stored on the GUI context so it can be read back after
        // login; the forward itself goes to the login page.
        String gUrl = ctx.getGUIContext().validateGotoURL(fzRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gUrl);
        
        out.write('\n');
        // Discards the buffered output; pageContext.forward cannot run once the response has been
        // committed.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        // Returning here skips the page body, the performance dump and thread unregistration, but
        // the outer finally still flushes and releases the page context.
        return;
    }
    try
    {
        // Paired with FuzaoThread.unregisterThread in the finally block, which runs even when the
        // page body throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        
        // performance: initialize performance checker
        ctx.getPerfLog().reset();
        // Opens the whole-page timing span; it is closed in the finally block, just before the
        // performance log is dumped.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // make sure user has access

        // Check if the user has access to view this page. 
        // When subMenu page is PAGE_OBJ_NO_PRIVILEGE or PAGE_OBJ_SIGN_OUT skip the checking.
        // When the subMenu page is PAGE_OBJ_ADM_EFF_COMPANY or PAGE_OBJ_RENDERER do not check.
        boolean bNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                            && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                                    ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                            && subMenu != ResourceList.PAGE_OBJ_RENDERER
                            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

        // True when the page is marked for Austin users only and the current user is not one.
        boolean bNoAustinAccess = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        //Check if the current page is only available for Austin users and if the user is a Austin user.
        if ((bNoAccess || bNoAustinAccess) &&
             ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            ctx.setValid(false);
        }
    
        // initialize prerequisites
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
    	// Used as the logged company id when the user is an Austin user.
    	int company = ctx.getCompanyId();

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
            // initialTime is read by the closing script to compute client-side render time in
            // milliseconds.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n");
            out.write("    var pagectx = new Object();\n");
            out.write("</script>\n\n");
            out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

    // store debugging information
    AustinTimer aTimer = new AustinTimer();

    // User selects the locale
    if (null != fuzaoRequest.getParameter("locale"))
    {
        // Splits on underscores into language, country and variant: "en_US" gives en, US and an
        // empty variant; "fr" gives only the language; tokens beyond the third are ignored.
        String locale = fuzaoRequest.getParameter("locale");
        String country = "";
        String language = "";
        String variant = "";
        StringTokenizer parser = new StringTokenizer(locale,"_");
        if(parser.hasMoreTokens()) 
        {
            language = parser.nextToken();
            if(parser.hasMoreTokens())
            {
                country = parser.nextToken();
                if(parser.hasMoreTokens())
                    variant = parser.nextToken();
            }
        }   
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));

    }
    
    // check log flag
    if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();

        // log this page hit
        int logCompId = ctx.isAustin() ? company : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompId, subMenu, new java.util.Date()));
    }

    // record the page we're in
    ctx.getLocalContext().setPage(subMenu);

    // Header timing span; it is closed just before the body span starts.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before its stylesheet is written into the head.
    if ( null != fuzaoRequest.getParameter("display_look") )
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

            out.write("\n\n\n<html>\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx, subMenu) );
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print( Const.CHARSET_VALUE );
            out.write("\">\n\n");
            out.print( UtilBean.getHeadFont() );
            out.write("\n");
            out.write("<script src=\"/js/tools.js\"></script>\n\n");

            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\n");
            out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
            out.write("//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n");
            out.write("</script>\n\n\n");
            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print( UtilBean.getAppFont(ctx) );
            out.write("\n\n");

    int resetSessionTime = 60 * 30; // in seconds
    
    // The configured max_inactive_interval replaces the 30-minute default when checkInt accepts
    // it; otherwise 1800 seconds stay in effect.
    resetSessionTime = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), resetSessionTime);

    // One sixth of the interval: with the default 1800 seconds this is 300 seconds, so the prompt
    // appears after 1500 seconds and says "5 minutes".
    int warningTime    = resetSessionTime / 6; // in seconds
    
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            // Seconds are converted to milliseconds for the browser timer: (1800 - 300) * 1000 =
            // 1500000 with the defaults.
            out.print( (resetSessionTime - warningTime) * 1000 );
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print( warningTime / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (resetSessionTime - warningTime) * 1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (resetSessionTime - warningTime) * 1000 );
            // The pending timer is rescheduled for the time still left until the warning point,
            // measured from the last post.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (resetSessionTime - warningTime) * 1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print( warningTime / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (resetSessionTime - warningTime) * 1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (resetSessionTime - warningTime) * 1000 );
            // Browsers flagged IE4 reset the session by submitting a form into a hidden iframe;
            // all others open a small popup window that asks and submits from there.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (resetSessionTime - warningTime) * 1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (resetSessionTime - warningTime) * 1000 );
            out.write(");\n    }\n</script>\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos(ctx) );
            out.write("\n");
            out.write("\n");
            out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
            out.write("<style type=\"text/css\">\n");
            out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
            out.write("</style>\n\n");
            out.write("</head>\n\n");
            out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb path shown in the parent frame, starting from the current page and
    // working up the menu tree.
    StringBuffer displayLinks = new StringBuffer();
    StringBuffer displayLinksCell  = new StringBuffer();
    TopMenu2 oTM = ctx.getMenu( subMenu );
    // The color scheme supplies the separator image placed between breadcrumb cells.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme( oTM.getColorSchemeName() );
    
    displayLinks.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    //since the leaf cell is different in that it has no link around it display that now
    displayLinksCell.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    displayLinksCell.append("<b><font color='#111111'>");
    displayLinksCell.append(oTM.getMainPageName(ctx));
    displayLinksCell.append("</font></b></td>");    

    // Each pass wraps the cells built so far behind a linked cell for the parent menu and a
    // separator, so for menus A above B above C the result reads A, B, C from left to right.
    while (oTM.getParentMenu() != null)
    {
        oTM = oTM.getParentMenu();

        // The top-most menu shows its own name; intermediate menus show the name of their main
        // page.
        String mainPageName = (null == oTM.getParentMenu()) ? oTM.getName() : oTM.getMainPageName(ctx);

        StringBuffer previousDisplayLinksCell = displayLinksCell;

        displayLinksCell = new StringBuffer();    
        displayLinksCell.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        displayLinksCell.append(ctx.getPageURL(oTM.getMainPageId()));
        displayLinksCell.append("'><b><font color='#111111'>");
        displayLinksCell.append(mainPageName);
        displayLinksCell.append("</font></b></a></td>");
        displayLinksCell.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");

        // Appending the previous cells after the new one is what puts ancestors to the left.
        displayLinksCell.append(previousDisplayLinksCell);        
    }

    displayLinks.append(displayLinksCell);

    displayLinks.append("</tr></table>");
    
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
            out.write("<script language='JavaScript'>\n\n");
            out.write("var page_bookmark_mylinks_extra = '';\n");
            out.write("var page_bookmark_mylinks_title = '';\n");
            out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    // figure out the bookmarks url from the menu
    if (ctx.getPageAddFlag(subMenu))
    {
        // The link targets the right frame and shows the page title.
        StringBuffer mylink = new StringBuffer();
        mylink.append("<a class=popupMenu target=rightframe href=\"");
        mylink.append(ctx.getPageURL(subMenu));
        mylink.append("\">");
        mylink.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
        mylink.append( ctx.getPageTitle(subMenu) );
        mylink.append("</td></a>");

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print( ctx.getPageId(subMenu) );
        out.write("';\n");
        // Every frame level is checked for null, so the script does nothing when the page is
        // opened outside the expected frame set.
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
        out.print( subMenu );
        out.write("', '");
        // Escaped because the link HTML is placed inside a single-quoted JavaScript string.
        out.print( StringUtils.escapeForJS(mylink.toString()) );
        out.write("');\n");
        out.write("           }\n");
        out.write("        }\n");
        out.write("    }\n");
}

            out.write('\n');
            out.write('\n');
            out.write("if (window.parent)\n{\n");
            out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
            out.write("    {\n");
            // Replaces the path element of the parent frame with the breadcrumb table, when that
            // element exists.
            out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(displayLinks.toString());
            out.write("\";\n");
            out.write("    }\n");
            out.write("}\n\n");
            out.write("</script>\n\n");

    // performance: end of <head>
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    // performance; begin of body
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // not valid page
    if (!ctx.isValid())
    {
        // Shown when the access checks above invalidated the context; the flag is reset afterwards
        // so the next request starts out valid.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else
    {

            out.write('\n');
            out.write("\n\n");
            // Client-side helper used by the add button to submit the new-entry form.
            out.write("\n\n<script language=JavaScript>\n\n    function submitAddLog()\n    {\n        var formObj = document.add_log_form;\n        formObj.submit();\n        return true;\n    }\n\n</script>\n\n\n");

    // read the request parameters
    String doit =                   StringUtils.checkString(fuzaoRequest.getParameter("doit"),
                                        "edit");
    // Defaults: doit is "edit", numeric ids are -1, the container type is the catalog's database
    // name and the entry type is the item's, so a bare request reads as viewing an item in a
    // catalog.
    int udlId =                     StringUtils.checkInt(fuzaoRequest.getParameter("udl_id"),
                                        -1);
    int udlContainerId =            StringUtils.checkInt(fuzaoRequest.getParameter("udl_container_id"),
                                        -1);
    String udlContainerType =       StringUtils.checkString(fuzaoRequest.getParameter("udl_container_type"),
                                        ((austin.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db);
    int entryId =                   StringUtils.checkInt(fuzaoRequest.getParameter("entry_id"),
                                        -1);
    String entryType =              StringUtils.checkString(fuzaoRequest.getParameter("entry_type"),
                                        ((austin.enum_.Enum) EntryTypeEnum.ITEM_ENUM).db);
    String entryLog =               StringUtils.checkString(fuzaoRequest.getParameter("entry_log"));

    //backlink
    BackLink backLink = new BackLink( fuzaoRequest );
    //Button List
    ButtonList buttonList = new ButtonList();
    // The back link is always the first button, ahead of the add button added further down.
    buttonList.addButton( ctx, backLink );
        
    // An "add" post inserts one entry inside a transaction and commits it; an AustinException
    // rolls back and shows an error, while any other exception reaches the outer handler.
    if (doit.equals("add"))
    {
        try
        {
            ctx.getDBContext().useTransaction();
            // The log is looked up by the id chosen in the dropdown; the new entry gets the log's
            // next sequence value, the current time and the container and entry identifiers from
            // the hidden fields.
            UserDefinedLog udl = UserDefinedLog.getLogById(ctx, udlId);
            udl.insertLogEntry(new GenCtgUleUserLogEntry(udl.getLogEntrySequence(), 
                    new Date(), udlContainerType, udlContainerId, entryType, entryId, entryLog));
            doit = "edit";
            ctx.getDBContext().commit();
            out.println(UtilBean.showResult(ctx, "New Log Entry successfully added"));
        }
        catch (AustinException ax)
        {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showError(ctx, "Add new Log Entry failed.", ax));
        }
    }
    
    // headers first serves as the column titles and is later reused as the two-cell row buffer for
    // entries and for the new-entry form.
    String headers[] = { "Date", "Log" };
    String rowdata[] = new String[1];
    String rowattrs[] = {"colspan=2"};
    austin.enum_.Enum entryTypeEnum = EntryTypeEnum.getEnumFromDbName(entryType);
    String entryName = null;
    boolean notFound = false;
    // 0: the entry is an item, otherwise a category
    if (entryTypeEnum.num == 0)
    {
        // For items the container id is used as a catalog id; for categories it is used as a
        // category tree id.
        IEntry entry = ctx.getCatalogMgr().getCatalogById(udlContainerId).getItemById(entryId);
        if (entry == null)
        {
            notFound = true;
        }
        else
        {
            entryName = entry.getPrimaryKey();
        }
    }
    else
    {
        INamed category;
        try
        {
            // A lookup failure is treated the same as a missing category.
            category = ctx.getCatalogMgr().getCategoryTreeById(udlContainerId).getCategory(entryId);
        }
        catch (AustinException ax)
        {
            category = null;
        }
        if (category == null)
            notFound = true;
        else
            entryName = category.getName();
    }
    // When nothing was found the title falls back to "New " plus the entry type's display name.
    if (entryName == null)
        entryName = "New " + entryTypeEnum.toString(ctx);

    TableBean mainTable = new TableBean(
        fuzaoRequest,
        ctx,
        subMenu,
        "Log entries for " + entryTypeEnum.toString(ctx) + ": " + entryName,
        headers.length,
        headers,
        null,
        "");
    // Shown when no rows are added, which includes the case where the entry was not found.
    mainTable.setMsgIfEmpty("No user defined logs found for this " + entryTypeEnum.toString(ctx));
    ArrayList logNames = new ArrayList();
    ArrayList logIds = new ArrayList();
    // Logs are gathered from the container itself and, when the container is a catalog, from each
    // of its category trees. For catalog 7 with trees 12 and 15 the queries are (7, catalog), (12,
    // category tree) and (15, category tree).
    if (!notFound)
    {
        ArrayList ctgIds = new ArrayList();
        ArrayList ctgTypes = new ArrayList();
        ctgIds.add(Integer.toString(udlContainerId));
        ctgTypes.add(udlContainerType);
        if (udlContainerType.equals(((austin.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db))
        {
            ArrayList ctList =  ctx.getCatalogMgr().getCatalogById(udlContainerId).getCategoryTreeListIds();
            for (int i = 0; i < ctList.size(); i++)
            {
                // Elements of the tree id list must be Strings, since they are cast back and
                // parsed with Integer.parseInt below.
                ctgIds.add(ctList.get(i));
                ctgTypes.add(((austin.enum_.Enum) ContainerTypeEnum.CATEGORY_TREE_ENUM).db);
            }
        }
        for (int i = 0; i < ctgIds.size(); i++)
        {
            UserDefinedLog udl[] = UserDefinedLog.getLogByContainerIdContainerType(ctx,
                    Integer.parseInt((String)ctgIds.get(i)), (String)ctgTypes.get(i));
            for (int j = 0; j < udl.length; j++)
            {
                // Each log opens with a bold title row spanning both columns, its name escaped.
                rowdata[0] = "<b>" + escapeHtml(udl[j].getName()) + "</b>";
                mainTable.addRow(rowdata, rowattrs);
                // Only entries whose type number and id match the requested entry are listed under
                // the log.
                GenCtgUleUserLogEntry entries[] = udl[j].getLogEntryByEntryTypeEntryId(entryTypeEnum.num, entryId);
                if (entries.length != 0)
                    for (int k = 0; k < entries.length; k++)
                    {
                        headers[0] = entries[k].getDate().toString();
                        // Log text is escaped, as is the log name in its title row above.
                        headers[1] = escapeHtml(entries[k].getLog());
                        mainTable.addRow(headers);
                    }
                else
                {
                    rowdata[0] = "No entry was found in this log.";
                    mainTable.addRow(rowdata, rowattrs);
                }
                // logNames and logIds are parallel lists in the same order, later turned into the
                // labels and values of the dropdown.
                logNames.add(udl[j].getName());
                logIds.add(Integer.toString(udl[j].getId()));
            }
        }
    }
    

            out.println(mainTable.displayTable());
    
    // The new-entry form appears only when at least one log was found; an entry that was not found
    // gets no form.
    if (logIds.size() > 0)
    {
        TableBean newEntryTable = new TableBean(
            fuzaoRequest,
            ctx,
            subMenu,
            "New Log Entry",
            headers.length,
            null,
            null,
            "");
        headers[0] = "Log Name";
        // The dropdown posts the chosen log id as udl_id, which the add branch reads.
        headers[1] = UtilBean.dropDown(ctx, "udl_id", (String[])logIds.toArray(new String[0]), (String[])logNames.toArray(new String[0]), "", "");
        newEntryTable.addRow(headers);
        headers[0] = "Log Entry";
        headers[1] = "<textarea name=entry_log cols=50 rows=5 wrap=soft></textarea>";
        newEntryTable.addRow(headers);


            // The hidden fields post back the container and entry identifiers along with doit=add,
            // so the page reloads for the same entry and runs the insert.
            out.write("\n        <br><br>\n        <form method=post name=add_log_form action=\"");
            out.print(Tools.getURL(ctx, subMenu));
            out.write("\">\n        ");
            out.print(newEntryTable.displayTable());
            out.write("\n        <input type=hidden name='doit' value='add'>\n        <input type=hidden name='udl_container_id' value=\"");
            out.print(udlContainerId);
            out.write("\">\n        <input type=hidden name='udl_container_type' value=\"");
            out.print(escapeHtml(udlContainerType));
            out.write("\">\n        <input type=hidden name='entry_id' value=\"");
            out.print(entryId);
            out.write("\">\n        <input type=hidden name='entry_type' value=\"");
            out.print(escapeHtml(entryType));
            out.write("\">\n\n        ");
            out.print(backLink.getIntoForm());
            out.write("\n        </form>\n        <br><br>\n    ");
        // The add button calls submitAddLog, which submits the form rendered above.
        buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), 
                            "onclick=\"submitAddLog(); return false\"", true));
    }


            out.write("\n\n    ");
            // Renders the scroller and button row for the current look.
            out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
            out.write("\n    ");
            out.print(buttonList.display());
            out.write("\n\n<p>\n\n");
            out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
            out.write("\n\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");

    }

    // Closes the body timing span opened before the access warning.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n\n");
            out.write("<script>\n");
            out.write("if (null != initialTime)\n");
            out.write("{\n");
            out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
            out.write("}\n");

    try
    {
        // Server time is appended to the client performance string and recorded per page; any
        // failure here is only printed, so it cannot break the page.
        aTimer.stop();
        out.println("sPerformance += \"[Server (ms): "
                + aTimer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, aTimer.getDiff());

    }
    catch (Throwable t)
    {
        t.printStackTrace();
    }

            out.write("\n");
            out.write("// alert(sPerformance);\n");
            out.write("</script>\n\n");

    // display the bottom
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
            out.write('\n');
    }
    catch (Throwable t)
    {
        // By default an error sends the top window to the static error page.
        final String errorRedirectScript = "<script language=\"JavaScript\">\n"
                + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                + "</script>\n";

        String errorString = errorRedirectScript;

        try
        {

            // Non-Austin exceptions are logged as well, before the error output is chosen.
            if (!(t instanceof AustinException))
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);

            // Only when exception_visible is "true" and the user is an Austin user is the stack
            // trace shown instead of the redirect.
            boolean printErrors = "true".equals(Configuration.getValue("exception_visible", ""));
            if (printErrors && ctx.isAustin())
            {
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                t.printStackTrace (pw);
                errorString = UtilBean.showError(ctx, cw.toString());
                pw.close();
            }

        }
        catch (Throwable t2)
        {
        }
        finally
        {
            // Printed in the finally block, so the redirect is still written even when building
            // the detailed message failed.
            out.println(errorString);
        }
        
        
    }
    finally
    {
        try 
        {
            // The page's database work is cleaned up first, then the performance log is dumped in
            // its own transaction; failures roll back and are logged, and cleanUp runs again
            // either way.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } 
        catch (Throwable t)
        {
            ctx.getDBContext().rollback();
        
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
        
        // Ends the registration made when the page started.
        FuzaoThread.unregisterThread();

    }


            out.write("\n");
            out.write("\n");
            out.write('\n');

    // A forward URL set during the request is followed here, after all page output has been
    // produced.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) 
    {
        StringBuffer sb = new StringBuffer("");
    
        // add parameters to forward url if any are defined
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        // Parameters are appended as a query string, the first with "?" and the rest with "&":
        // {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
        if ( (null != params) && (params.size() > 0) )
        {
            int i=0;
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry e = (Map.Entry)it.next();
                String k = (String)e.getKey();
                String v = (String)e.getValue();

                if (i == 0)
                    sb.append("?" + k + "=" + v + "");
                else
                    sb.append("&" + k + "=" + v + "");
               i++;
            }        
        }
        
        // clear
        out.clear();
        
        // The buffer has just been cleared, since forward needs an uncommitted response.
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());
    }
}
catch (Exception exc)
{
    // Buffered page output is discarded before the page exception handler runs.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();

    if (pageContext != null)
        pageContext.handlePageException(exc);

}
catch (Error err)
{
    // errors are passed on unchanged
    throw err;
}
catch (Throwable exc)
{
    // Throwables that are neither Exceptions nor Errors are wrapped for the servlet container.
    throw new ServletException(exc);
}
finally
{
    // Flushes remaining output before the page context is returned to the factory.
    if (out instanceof JspWriterImpl)                   ((JspWriterImpl) out).flush();
    if (_jspFactory != null)                            _jspFactory.releasePageContext(pageContext);
}
}
}
