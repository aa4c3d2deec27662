/*
 * Serves an HTML page that lists the users tied to a role, as a servlet page built on Jasper's
 * HttpJspBase. Each request finds or creates a session-scoped AustinContext and sends
 * unauthenticated users to the login page. Otherwise it checks the view privilege, then renders
 * the header, the breadcrumb path, a session-timeout script and a body. The body is drawn by
 * UserRoleConsole, or is a warning when access is denied. Performance timing brackets the header
 * and body, an optional user-activity row is written, and a final block cleans up and commits the
 * context's database work. When the GUI context asks for a forward, the buffered output is
 * discarded and the request is forwarded with the recorded parameters.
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

import java.beans.Beans;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

import trigo_console.user.UserRoleConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public  class display_users_for_role
        extends HttpJspBase {
    /**
     * Page identifier shared by every lookup in the request: the URL, id, title, menu, access
     * check, activity log row and performance statistics are all keyed by it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE;
    
    public display_users_for_role() {
    }
    
    
    /**
     * Set once by _jspx_init and not otherwise read here.
     */
    private boolean _jspx_inited = false;
    
    /**
     * HTML-escapes the five characters that can end or break an attribute value, so ids and names
     * can sit inside the single-quoted value attributes of the hidden inputs below; for example
     * O'Brien & Co becomes O&#39;Brien &amp; Co. The argument must not be null because its length
     * is read first. Callers pass String.valueOf results, which render a null object as the text
     * null.
     */
    private static String escapeAttribute(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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
     * Synchronized so that concurrent first requests see a single flip of the flag; every later
     * call returns at once.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (_jspx_inited)
            return;
        _jspx_inited = true;
    }
    
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {
        
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        
        Object page = null;
        Object config = null;
        
        JspWriter out = null;
        display_users_for_role _jspx_page_personal = this;
        
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a page context with a session, an 8192-character output buffer and
            // autoflush. The buffer is what lets the later out.clear() calls discard text before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                                      "", true, 8192, true);
            config = pageContext.getServletContext();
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
            out.write("\n\n");
            out.write("\n\n");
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
            // These three headers make browsers and proxies refetch the page each time instead of
            // showing stale role membership.
            response.setHeader("Pragma","no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the configured charset; this
            // takes effect only because nothing has been committed to the response yet.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            
            Object austin1_bean = null;
            // Looks up the context in session scope (scope 3) under the name ctx while holding the
            // session lock. This keeps two parallel requests of one session from each creating and
            // storing a separate context.
            synchronized (session) {
                austin1_bean = (AustinContext)pageContext.getAttribute("ctx", 3);
                if (austin1_bean == null){
                    
                    try {
                        austin1_bean = (AustinContext) Beans.instantiate(_jspx_page_personal.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception ex) {
                        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", ex);
                    }
                    
                    pageContext.setAttribute("ctx", austin1_bean, 3);
                }
            }
            out.write("\n");
            
            // Unauthenticated path: store the validated request URI as the place to return to,
            // drop anything buffered so far, forward to the login page and stop. The thread
            // registration and database cleanup in the try below are never entered on this path.
            if (! ((ISecurityAuthenticationHandler)((AustinContext)austin1_bean).getSecurityContext()).isValid()) {
                
                HttpServletRequest request1 = new FuzaoRequest(request);
                
                ((AustinContext)austin1_bean).getGUIContext().setJSPForwardURL( ((AustinContext)austin1_bean).getGUIContext().validateGotoURL( request1.getRequestURI() ) );
                
                out.write("\n");
                
                out.clear();
                
                pageContext.forward  (Tools.getURL(((AustinContext)austin1_bean), ResourceList.PAGE_OBJ_ENTER_LOGIN)+"" );
                
                return;
            }
            
            try {
                
                
                // Registers the thread under this page's URL; the unregisterThread call in the
                // inner finally undoes it however the rendering ends.
                FuzaoThread.registerJSP(((AustinContext)austin1_bean).getPageURL(subMenu));
                FuzaoRequest request1 = new FuzaoRequest(request);
                
                ((AustinContext)austin1_bean).getPerfLog().reset();
                ((AustinContext)austin1_bean).getPerfLog().begin("Page::"+((AustinContext)austin1_bean).getPageURL(subMenu));
                
                
                // True only when the page is none of the listed exempt pages and the user lacks
                // the view action named after the page id plus "__view"; for example, page id
                // ADM_X needs ADM_X__view.
                boolean noPrivileges = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && ! ((ISecurityAccessHandler)((AustinContext)austin1_bean).getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(((AustinContext)austin1_bean).getPageId(subMenu) + "__view"))
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Holds for pages flagged Austin-only when the current context's isAustin() is
                // false.
                boolean austinOnly = ((AustinContext)austin1_bean).getPageAustinOnlyFlag(subMenu) && ! ((AustinContext)austin1_bean).isAustin();
                // A failed check only marks the context invalid and rendering continues; the body
                // branch further down then prints a warning instead of the console. Pages whose id
                // starts with HELP_ stay viewable.
                if (noPrivileges || austinOnly) {
                    if (! ((AustinContext)austin1_bean).getPageId(subMenu).startsWith("HELP_")) {
                        ((AustinContext)austin1_bean).setValid(false);
                    }
                }
                ((AustinContext)austin1_bean).getGUIContext().setCurrentSubMenu(subMenu);
                
                
                
                // Feeds the activity log row below when isAustin() is true.
                int companyId = ((AustinContext)austin1_bean).getCompanyId();
                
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
                // initialTime is read by the closing script at the end of the page to report the
                // client-side render time.
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                
                // Started before the header work, so the server time reported at the end covers
                // the header, the body and the role console.
                AustinTimer timer = new AustinTimer();
                
                // Splits the locale parameter on underscores into language, country and variant.
                // For example, fr_CA gives Locale("fr","CA","") and en gives Locale("en","","");
                // tokens past the third are ignored. The locale is stored on the session-held
                // context, not just on this request.
                if (null != request1.getParameter("locale") ) {
                    String locLang = request1.getParameter("locale");
                    String locCountry = "";
                    String locVariant = "";
                    String locLanguage = "";
                    
                    StringTokenizer s = new StringTokenizer(locLang ,"_");
                    if ( s.hasMoreTokens() ) {
                        locLanguage = s.nextToken();
                        if ( s.hasMoreTokens() ) {
                            locCountry = s.nextToken();
                            if ( s.hasMoreTokens() ) {
                                locVariant = s.nextToken();
                            }
                        }
                    }
                    
                    ((AustinContext)austin1_bean).getLocaleContext().setLocale( new Locale(locLanguage,locCountry,locVariant) );
                }
                
                // Bit 0 of the user's log flag switches activity logging on: a flag of 3 logs
                // because 3 & 1 == 1, while a flag of 2 does not.
                if ( ( 1 & ((IUserData)((AustinContext)austin1_bean).getSecurityContext()).getLogFlag()) == 1 ) {
                    int userId = ((IUserData)((AustinContext)austin1_bean).getSecurityContext()).getUserId();
                    
                    // For an isAustin() context the row records the context's current company;
                    // otherwise it records the user's own company id.
                    int locCompany = ( ((AustinContext)austin1_bean).isAustin() ? companyId : (((IUserData)((AustinContext)austin1_bean).getSecurityContext()).getCompanyId()));
                    
                    GenSecLogUseractivityTable.insert( ((AustinContext)austin1_bean), new GenSecLogUseractivity(userId, locCompany, subMenu, new Date()));
                }
                
                ((AustinContext)austin1_bean).getLocalContext().setPage( subMenu );
                
                
                ((AustinContext)austin1_bean).getPerfLog().begin("Page::Header::"+((AustinContext)austin1_bean).getPageURL(subMenu));
                
                // Must run before the look's stylesheet is printed below, so that a display_look
                // switch already applies to this page.
                if ( null != request1.getParameter("display_look") ) {
                    ((AustinContext)austin1_bean).getGUIContext().buildLook(request1.getParameter("display_look"));
                }
                
                out.write("\n\n\n<html>\n<head>\n<title>");
                out.print( Tools.displayTitle(((AustinContext)austin1_bean), subMenu) );
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print( Const.CHARSET_VALUE );
                out.write("\">\n\n");
                out.print( UtilBean.getHeadFont() );
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                out.print( ((AustinContext)austin1_bean).getGUIContext().getLook().getStyleSheet() );
                out.write("\n\n");
                out.print( UtilBean.getAppFont((AustinContext)austin1_bean) );
                out.write("\n\n");
                
                // find timeout
                int currentSessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // in seconds
                // One sixth of the session timeout is the warning lead time. With the default of
                // 1800 seconds the lead is 300, so the scripts fire after (1800-300)*1000 =
                // 1,500,000 ms and the prompt says 300/60 = 5 minutes. Integer division truncates:
                // 1000 seconds gives a 166-second lead and a prompt of 2 minutes.
                int numSecondsBeforeTimeout = currentSessionTimeout/6;
                
                // now let's add code to timeout if possible
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                out.print( numSecondsBeforeTimeout/60 );
                out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                out.print( numSecondsBeforeTimeout/60 );
                out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write(");\');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print( (currentSessionTimeout-numSecondsBeforeTimeout)*1000 );
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print( UtilBean.getToolbarPos((AustinContext)austin1_bean) );
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                
                
                // sPageBuffer holds the breadcrumb cells and is rebuilt at each step so that
                // parents end up in front; sHTMLPath wraps it in a one-row table.
                StringBuffer sPageBuffer = new StringBuffer();
                // Produce the header path of ascension
                
                StringBuffer sHTMLPath = new StringBuffer();
                
                String sTitle;
                // The page's menu drives both the breadcrumb and the color scheme whose separator
                // image goes between breadcrumb cells.
                TopMenu2 tm = ((AustinContext)austin1_bean).getMenu(subMenu);
                IColorScheme colorScheme = ((AustinContext)austin1_bean).getGUIContext().getColorScheme(tm.getColorSchemeName());
                
                // BEGIN: Path of ascension stuff
                
                sHTMLPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                // The last cell is the current page's main page name, in bold and not a link.
                sTitle = tm.getMainPageName(((AustinContext)austin1_bean));
                
                // add the last entry
                sPageBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                sPageBuffer.append( "<b><font color='#111111'>");
                sPageBuffer.append(sTitle);
                sPageBuffer.append( "</font></b>");
                sPageBuffer.append("</td>");
                
                
                // prepend one linked entry per parent menu
                while(tm.getParentMenu() != null)
                {
                    tm = tm.getParentMenu();
                    
                    String sMenuTitle;
                    if(null == tm.getParentMenu()) {
                        sMenuTitle = tm.getName();
                    } else {
                        sMenuTitle = tm.getMainPageName(((AustinContext)austin1_bean));
                    }
                    // Keeps the chain built so far so it can be appended after the new cell, which
                    // is how the prepending is done with StringBuffer.
                    StringBuffer sTmpChain = sPageBuffer;
                    sPageBuffer = new StringBuffer();
                    sPageBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    sPageBuffer.append(((AustinContext)austin1_bean).getPageURL(tm.getMainPageId()));
                    sPageBuffer.append("'><b><font color='#111111'>");
                    sPageBuffer.append(sMenuTitle );
                    sPageBuffer.append("</font></b></a></td>");
                    
                    sPageBuffer.append("<td valign='middle'>");
                    sPageBuffer.append( colorScheme.getSeparatorImgTag(((AustinContext)austin1_bean)) );
                    sPageBuffer.append("</td>");
                    sPageBuffer.append(sTmpChain);
                } // while end
                
                
                sHTMLPath.append(sPageBuffer);
                
                sHTMLPath.append("</tr></table>");
                
                // END: Path of ascension stuff
                
                
                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                
                // For pages flagged for it, the script hands this page's id and a link row to
                // LastVisitedModule in the left frame, reached through
                // top.frames[0].frames[0].frames[0]. Each frame is null-checked, so the script
                // does nothing outside that frame set. The row HTML is escaped for a single-quoted
                // JavaScript string.
                if (((AustinContext)austin1_bean).getPageAddFlag(subMenu)) {
                    
                    String sURL = ((AustinContext)austin1_bean).getPageURL(subMenu);
                    String sTitle2 = "<a class=popupMenu target=rightframe href=\"" + sURL + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ((AustinContext)austin1_bean).getPageTitle(subMenu) + "</td></a>";
                    
                    
                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print( ((AustinContext)austin1_bean).getPageId(subMenu) );
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print( subMenu );
                    out.write("', '");
                    out.print( StringUtils.escapeForJS(sTitle2) );
                    out.write("');\n           }\n        }\n    }\n");
                }
                
                // Publishes the breadcrumb into the parent document's path_of_active_page element,
                // only when both the parent and the element exist.
                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print( sHTMLPath.toString() );
                out.write("\";\n    }\n}\n\n</script>\n\n");
                
                ((AustinContext)austin1_bean).getPerfLog().end("Page::Header::"+((AustinContext)austin1_bean).getPageURL(subMenu));
                
                ((AustinContext)austin1_bean).getPerfLog().begin("Page::Body::"+((AustinContext)austin1_bean).getPageURL(subMenu));
                
                // Shows the warning when the privilege check marked the context invalid, then
                // resets the flag. The context lives in the session, so without this reset the
                // next page would also show as denied.
                if(!((AustinContext)austin1_bean).isValid()) {
                    out.println(((AustinContext)austin1_bean).getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(((AustinContext)austin1_bean).getGUIContext().getLook().endParagraph());
                    ((AustinContext)austin1_bean).setValid(true);
                } else {
                    
                    out.write("\n");
                    out.write("\n\n\n");
                    
                    
                    // The console writes its HTML straight to out. startTableForm, display, the
                    // hidden inputs and endTableForm must therefore run in this order to keep the
                    // inputs inside its form.
                    UserRoleConsole gen = new UserRoleConsole(((AustinContext)austin1_bean), request1, out, subMenu);
                    gen.startTableForm();
                    gen.display();
                    
                    // Records a back link to this page with the console's own parameters;
                    // getIntoForm is written into both forms so that pages reached from here can
                    // return with the same state.
                    BackLink link = new BackLink(request1).addNewLink(Tools.getURL(((AustinContext)austin1_bean), subMenu)," Users for Role",  gen.getBackLinkParameters());
                    
                    // The hidden inputs send the console's current tree, organization, role id and
                    // role name with the form; doit, userIDField and userNameField start empty.
                    out.write("\n\n\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
                    out.print( escapeAttribute(String.valueOf(gen.getOrganizationTreeId())) );
                    out.write("'>\n<input type=hidden name=organization_id value='");
                    out.print( escapeAttribute(String.valueOf(gen.getOrganizationId())) );
                    out.write("'>\n<input type=hidden name=role_id value='");
                    out.print( escapeAttribute(String.valueOf(gen.getRoleId())) );
                    out.write("'>\n<input type=hidden name=role_name value='");
                    out.print( escapeAttribute(String.valueOf(gen.getRoleName())) );
                    out.write("'>\n");
                    out.print( link.getIntoForm() );
                    out.write("\n\n");
                    gen.endTableForm();
                    // A separate form that posts to the user-role map page; it carries the
                    // organization context but no role fields.
                    out.write("\n\n<!-- Additonnal form to view/modify and add user -->\n<form method=\"post\" name=view_user_form action=\"");
                    out.print( Tools.getURL(((AustinContext)austin1_bean), ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP) );
                    out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
                    out.print( escapeAttribute(String.valueOf(gen.getOrganizationTreeId())) );
                    out.write("'>\n<input type=hidden name=organization_id value='");
                    out.print( escapeAttribute(String.valueOf(gen.getOrganizationId())) );
                    out.write("'>\n");
                    out.print( link.getIntoForm() );
                    out.write("\n</form>\n\n\n");
                    
                    
                    // The scroller is built from the same ButtonList that is printed right after
                    // it.
                    ButtonList buttons = gen.getButtons();
                    out.println(((AustinContext)austin1_bean).getGUIContext().getLook().getScroller(subMenu, buttons));
                    out.println(buttons);
                    
                    out.write("\n\n");
                    out.print( gen.getJS() );
                    out.write("\n\n");
                    gen.displayReloadForm();
                    
                    out.write("\n\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }
                
                
                
                ((AustinContext)austin1_bean).getPerfLog().end("Page::Body::"+((AustinContext)austin1_bean).getPageURL(subMenu));
                
                // Finishes the client timing script begun in the header; the server time is
                // appended from the timer just below.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                
                // Timing failures are only printed, so they cannot turn a finished page into the
                // error page.
                try {
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, timer.getDiff());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n</script>\n\n");
                
                // The bottom row is printed after either the warning or the console, before the
                // closing body and html tags.
                out.println(((AustinContext)austin1_bean).getGUIContext().getLook().displayBottomRow(subMenu));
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
                // The default error output is a script that sends the top window to the static
                // error page.
                String sError = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(((AustinContext)austin1_bean), ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
                try {
                    // AustinException instances skip this log entry; any other throwable is logged
                    // under jsp.footer.
                    if (! (t instanceof AustinException)) {
                        Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", t );
                    }
                    
                    // The stack trace replaces the redirect only when the configuration value
                    // exception_visible is "true" and the context isAustin(). The inner finally
                    // prints whichever sError was reached, even if building the detailed one
                    // fails.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ((AustinContext)austin1_bean).isAustin() ) {
                        java.io.CharArrayWriter charWriter = new java.io.CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(charWriter);
                        t.printStackTrace(pw);
                        sError = UtilBean.showError(((AustinContext)austin1_bean), charWriter.toString());
                        pw.close();
                    }
                } catch (Throwable t2) {
                    
                } finally {
                    out.println(sError);
                }
            } finally {
                // Runs on every exit from the rendering try: close the page's performance section,
                // then dump the performance log inside a transaction and commit it. Any failure
                // rolls back and is logged, and cleanUp runs both before and after.
                try {
                    ((AustinContext)austin1_bean).getDBContext().cleanUp();
                    ((AustinContext)austin1_bean).getPerfLog().end("Page::"+((AustinContext)austin1_bean).getPageURL(subMenu));
                    ((AustinContext)austin1_bean).getDBContext().useTransaction();
                    ((AustinContext)austin1_bean).getPerfLog().dump();
                    ((AustinContext)austin1_bean).getDBContext().commit();
                } catch(Throwable t) {
                    ((AustinContext)austin1_bean).getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                } finally {
                    ((AustinContext)austin1_bean).getDBContext().cleanUp();
                }
                
                // Pairs with registerJSP at the top of the rendering try.
                FuzaoThread.unregisterThread();
            }
            
            // Ordinary pages end here; the code goes on to forward only when the GUI context has a
            // forward URL set.
            if ((null == ((AustinContext)austin1_bean)) || (null == ((AustinContext)austin1_bean).getGUIContext()) || (false == ((AustinContext)austin1_bean).getGUIContext().isJSPForwardSet()) ) {
                out.write("\n");
                out.write("\n");
                out.write("\n");
                return;
            }
            // Builds the query string from the forward parameters: the first entry gets ? and
            // later ones &, so {a=1, b=2} yields ?a=1&b=2 in HashMap iteration order. Keys and
            // values are appended as they are.
            StringBuffer params = new StringBuffer("");
            java.util.HashMap hm = ((AustinContext)austin1_bean).getGUIContext().getJSPForwardParams();
            if ((null != hm) && (hm.size() > 0) ) {
                int count = 0;
                for (java.util.Iterator i = hm.entrySet().iterator(); i.hasNext(); ) {
                    java.util.Map.Entry entry = (java.util.Map.Entry)i.next();
                    String key = (String)( entry.getKey());
                    String value = (String)( entry.getValue());
                    if ( count == 0 ) { params.append(  ("?" + key + "=" + value + "")  );
                    } else {
                        params.append(  ("&" + key + "=" + value + "")  );
                    }
                    ++count;
                }
            }
            // Discards the buffered page so that the forward target writes the response alone.
            out.clear();
            
            pageContext.forward  (((AustinContext)austin1_bean).getGUIContext().getJSPForwardURL()+params.toString() );
        } catch (Exception e) {
            // Drops any partial output before handing the exception to the container's
            // page-exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
        } finally {
            // Flushes Jasper's writer and returns the page context to the factory on every path,
            // including the login forward.
            if(out instanceof org.apache.jasper.runtime.JspWriterImpl){
                ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
            }
            if (_jspxFactory != null){
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
