/*
 * Serves a read-only release notes help page through the JSP runtime, wrapped in the application's
 * shared page frame. It first gets or creates the session's AustinContext, and sends users who are
 * not signed in to the login page. For signed-in users it checks privileges, applies locale and
 * look parameters, and may log the visit. It then writes the page head with session timeout
 * scripts, the breadcrumb path and the body. Performance timings are recorded along the way and
 * committed in a finally block. Any forward that the page queued in the GUI context runs at the
 * end.
 */
package help;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.help.HelpTools;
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

/**
 * The static subMenu id is the one key for this page. Menus, URLs, privilege checks, performance
 * labels and the activity log all look up their values from it.
 */
public class help_release_notes_214 extends HttpJspBase {
    /**
     * The same id is passed to every ctx lookup below, so changing it moves all of them together.
     */
    static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;

    /** CVS Header */
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/help_release_notes_214.jsp#1 $";
    /** CVS Tag */
    static final String cvsTagName = "$Name:  $";
    /**
     * This flag makes _jspx_init run its body once per servlet instance, however many requests
     * arrive.
     */
    private boolean _jspx_inited = false;

    /**
     * It is synchronized so that two first requests cannot both see the flag as false. Apart from
     * setting the flag it does nothing.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (_jspx_inited) return;
        _jspx_inited = true;
    }

    /**
     * Two try levels handle requests. The inner one covers the signed-in page, its own error page
     * and the database or performance cleanup. The outer one hands any escaping Exception to
     * handlePageException and always releases the PageContext.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;




        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The page asks for a session, a buffer of 8192 characters and autoflush. The later
            // out.clear() calls depend on output still sitting in this buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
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

// Set to never cache
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");

// Get or create the session context
StringBuffer          errMsg = null;
// newCtx records whether this request created the context; nothing later in this page reads it.
boolean newCtx = false;       

AustinContext ctx;

// Locking on the session stops two requests from the same session from each creating and storing a
// separate AustinContext.
synchronized (session) {
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    // When the context is missing, it is made with Beans.instantiate and stored in session scope.
    // A failure to create it becomes a ServletException that the outer catch handles.
    if (ctx == null) {
        newCtx = true;
        try {
            ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (java.lang.Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}

out.write("\n");


        // Check for logged in?
        if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
            // Remember the requested URI as the forward URL.
            FuzaoRequest fzrequest = new FuzaoRequest(request);
            
            // For a user who is not signed in, the requested URI is passed through validateGotoURL
            // and saved as the forward URL. The login page can then return here afterwards.
            String gotoURI = ctx.getGUIContext().validateGotoURL( fzrequest.getRequestURI() );

            ctx.getGUIContext().setJSPForwardURL( gotoURI );
            
            out.write("\n");
 // Buffered output is dropped so that the forward sends only the login page's content.
 out.clear(); 
            
            
            // The return after the forward skips the rest of the page. The outer finally still
            // flushes the writer and releases the PageContext.
            pageContext.forward(""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
            return;
        	
        } else {
		    try {
		        // Registers this page with FuzaoThread for the current thread. The inner finally
		        // calls unregisterThread, so the two stay paired even when an error occurs.
		        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		        FuzaoRequest fzrequest = new FuzaoRequest(request);

		    	// begin logging performance for this page
			    ctx.getPerfLog().reset();
		    	// The performance log is reset first, so this request's timings are not mixed with
		    	// entries left in the session's log by earlier requests.
		    	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	            // Check for privileges to this page
                boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                	 &&  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                     && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                     && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                     && subMenu != ResourceList.PAGE_OBJ_RENDERER
                     && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                     && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
		        // user must be Austin for austin only screens
		        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
		        // help pages stay accessible
                if ((noPrivilege || austinOnly)
                        && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    // The shared context is marked invalid when a privilege check fails, unless
                    // the page id starts with "HELP_" (indexOf returns 0). The body reads this
                    // flag and resets it.
                    ctx.setValid(false);
                }
		        // The current submenu is set in the GUI context before the header is built, so the
		        // shared look and menu code sees this page.
		        ctx.getGUIContext().setCurrentSubMenu(subMenu);
		        
		        // company_id is read once here. When isAustin() is true, the activity log uses
		        // this value instead of the user's own company.
		        int company_id = ctx.getCompanyId();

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
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>");
out.write("\n");

// The server-side timer starts here. The footer script reports its elapsed value, and
// AustinPerformance stores it for this page.
AustinTimer timer = new AustinTimer();

// An optional locale parameter is split on underscores into language, country and variant. For
// example, "en_US" gives lang "en", country "US" and variant "", and "fr" gives only lang "fr".
if (null != fzrequest.getParameter("locale")) {
    String l = fzrequest.getParameter("locale");
    String country = "", lang="", variant="";
    // Tokens after the third are ignored. Empty pieces are skipped by StringTokenizer, so "en__X"
    // gives lang "en" and country "X".
    StringTokenizer st = new StringTokenizer(l, "_");
    if (st.hasMoreTokens()) {
        lang = st.nextToken();
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            if (st.hasMoreTokens()) {
                variant = st.nextToken();            
            }
        }
    }
    // The locale is stored in the session's locale context, so it also applies to later pages.
    ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
        }
            
                //
                // Log activity?
                //
            
                if ((1 
                    & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
                
                    // Activity is logged only when bit 0 of the user's log flag is set. For
                    // example, a flag of 3 gives 3&1=1 and a row is written, while a flag of 2
                    // gives 0 and nothing is written.
                    int userId    = ((IUserData)ctx.getSecurityContext()).getUserId();
                    int companyId = ctx.isAustin() ? company_id : ((IUserData)ctx.getSecurityContext()).getCompanyId();
                    
                    // Each qualifying page view inserts one row with the user, the company, this
                    // page id and the current time.
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
                }
            
            // The local context is told which page it now holds; this happens before the header
            // timing starts.
            ctx.getLocalContext().setPage(subMenu);

// Header timing begins here and ends after the breadcrumb script. Body timing follows as a
// separate span.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// A display_look parameter rebuilds the look before its stylesheet is printed further down, so the
// new look applies to this response.
if (null != fzrequest.getParameter("display_look")) {
    ctx.getGUIContext().buildLook(fzrequest.getParameter("display_look"));
}

out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

	// The inactivity limit is in seconds and comes from configuration. If the value is missing or
	// not a number, checkInt falls back to 30*60, which is 1800.
	int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
	// Users are warned one sixth of the limit before expiry. With 1800 seconds that is 300
	// seconds, so the warning comes after (1800-300)*1000 = 1500000 ms and the message says 300/60
	// = 5 minutes.
	int time_before_expire = max_inactive_interval / 6;

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// This millisecond value is reused for every setTimeout below. The "-timeSinceLastPost" suffix
// added in the script shortens the first wait by the time already used since the last post.
out.print((max_inactive_interval - time_before_expire)*1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
// Integer division truncates the minutes shown. A limit of 100 seconds gives 100/6 = 16 seconds
// and 16/60 = 0, so the dialog would say "0 minutes".
out.print(time_before_expire/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_inactive_interval - time_before_expire)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_inactive_interval - time_before_expire)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((max_inactive_interval - time_before_expire)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(time_before_expire/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_inactive_interval - time_before_expire)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_inactive_interval - time_before_expire)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_inactive_interval - time_before_expire)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_inactive_interval - time_before_expire)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// menuBuf holds the breadcrumb table, which a script later copies into the parent frame's
// path_of_active_page element.
StringBuffer menuBuf = new StringBuffer();
{
    StringBuffer tmpBuf = new StringBuffer();
    // The menu for this page supplies the colour scheme, and its separator image is placed between
    // the breadcrumb steps.
    TopMenu2 tm = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());
     
    // path of active page
    menuBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    tmpBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tmpBuf.append("<b><font color='#111111'>");
    tmpBuf.append(tm.getMainPageName(ctx));
    tmpBuf.append("</font></b></td>");
                
    //
    // Roll up the parent menus to set the path
    //
                            
    while (tm.getParentMenu() != null) {
                               
        // The loop walks up one parent at a time. The text built so far is kept in parentBuf and
        // the new parent's cell is put in front of it, so the final order runs from root to
        // current page.
        tm = tm.getParentMenu();
                            
        // The topmost menu shows its getName(). Intermediate menus show their main page name, like
        // the starting cell does.
        String mName = null == tm.getParentMenu()?
            tm.getName():
            tm.getMainPageName(ctx);
                                                        
        // For example, with current page C under B under root A, the first pass gives "B sep C"
        // and the second gives "A sep B sep C", where only A and B are links.
        StringBuffer parentBuf = tmpBuf;
                            
        tmpBuf = new StringBuffer();
        tmpBuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        tmpBuf.append(ctx.getPageURL(tm.getMainPageId()));
        tmpBuf.append("'><b><font color='#111111'>");
        tmpBuf.append(mName);
        tmpBuf.append("</font></b></a></td>");
        tmpBuf.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");
        tmpBuf.append(parentBuf);
    }
    // The fixed markup here uses single-quoted attributes, so the result can be placed inside the
    // double-quoted JavaScript string written below.
    menuBuf.append(tmpBuf);
    menuBuf.append("</tr></table>");
}

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages with the add flag register themselves in the left frame's recently visited list. The
 // script checks each frame level for null before calling addLink.
 if (ctx.getPageAddFlag(subMenu)) { 
   	StringBuffer buf1 = new StringBuffer();
   	buf1.append("<a class=popupMenu target=rightframe href=\"")
        .append(ctx.getPageURL(subMenu)).append("\">")
        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>");
	
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link markup is escaped for JavaScript because it is embedded in a single-quoted string
// argument to addLink.
out.print(StringUtils.escapeForJS(buf1.toString()) );
out.write("');\n           }\n        }\n    }\n");
 } // end if add link to my My Links
// The breadcrumb is pushed into the parent document only when a parent window exists and has the
// target element.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(menuBuf.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

			// An invalid context gets a warning paragraph in place of the help content.
			if (!ctx.isValid()) {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                // The flag is reset right after the warning because the context lives in the
                // session. Otherwise the next page would also show the warning.
                ctx.setValid(true);
			} else {
				
out.write("\n");
out.write("\n");
out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print(HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
out.write("\n");
out.write("\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n    <br><br>\n      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Trigo Enterprise Version 2.1.4 Release Notes</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nWe\nare pleased to introduce Trigo Enterprise version 2.1.4. This document contains\ninformation about new features introduced in this release, as well as\nadditional notes to assist with ongoing use of the application.\n<br>\n<br>\n<b>Table of Contents</b><br>\n<ul>\n<li><a href=#new_features>New Features in Trigo Enterprise Version 2.1.4</a>\n<li><a href=#notes>Additional Notes</a>\n</ul>\n<br>\n<b><a name=\"new_features\"></a><u>New Features in Trigo Enterprise Version 2.1.4</u></b>\n<br>\n<br>\nNew\nfeatures in Trigo Enterprise v2.1.4 include implementation of data encryption\nfor secure connections to the application, support for purchase order\nattachments, and enhanced company activity history reporting.\n<br>\n<br>\n<b><i>*New* - Secured Communications</i></b><br>\nIn this release, user connections and transactions via HTTP and FTP with Trigo\nApplications are encrypted using the SSL protocol for secure communication over\nthe network. This enhancement to the application does not alter any functional\nflows that existed previously in the product.\n<br>\n<br>\n<b><i>*New* - Purchase Order Attachments</i></b><br>\nPurchase order attachments may\nbe received from CommerceOne into the Trigo Application. These attachments may\nbe viewed in the purchase order detail screen, and may also be exported from\nthe application.\n<br>\n<br>\n<b><i>*Enhanced* - Company Activity History</i></b><br>\nThe Company Activity History feature has been enhanced to incorporate over 40 types of events.\nAdministrators may select events that are of general interest to all users.\nIndividual users may also select and view a subset of these events in the\nAnalysis | Company Activity screen.\n<br>\n<br>\n<br>\n<b><a name=\"notes\"></a><u>Additional Notes</u></b>\n<br>\n<br>\n<b><i>Uploading Images</i></b><br>\nImage feeds are not fully automated in the 2.1.4 release. In the interim, before this enhancement is made,\nplease contact customer support for assistance with uploading images.\n<br>\n<br>\n<br>\n<a href=help_release_notes_21.jsp><b><i>Release Notes for v2.1</i></b></a>\n<br>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n\n            <p>&nbsp;</p>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
			}

// Ends body timing. The whole-page timer begun before the header is ended only in the inner
// finally.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try {
    // Stopping the timer and recording the result are wrapped so that a failure only prints a
    // stack trace and does not affect the page.
    timer.stop();

    // The server time is appended to the client-side sPerformance string that the script started
    // with the browser's elapsed time.
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
} catch(Throwable t) {
	t.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row is written before the closing body and html tags.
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

		    } catch (Throwable t) {
                // If not an AustinException, log it.
                StringBuffer statusStr = new StringBuffer();

		        //
		        // Unhandled error: send the user to the static error page
		        //
                statusStr.append("<script language=\"JavaScript\">\n");
                // The default error output is a script that sends the top window to the static
                // error page, replacing the whole frameset.
                statusStr.append(
                    "top.document.location.href = \""+ 
                    Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n"
                );
                statusStr.append(
                      "</script>\n"
                );             
                
                // status keeps this redirect unless the stack trace branch below replaces it.
                String status = statusStr.toString();

		        try {
                    // Exceptions of type AustinException are not logged here; all other Throwables
                    // go to the "jsp.footer" logger.
                    if (!(t instanceof AustinException)) {
                	    Logger l = Logger.getLogger("jsp.footer");
                        l.error("Not an AustinException", t);
                    }

                    // Only show the stack trace if enabled in the configuration
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        // A stack trace is shown only when the exception_visible setting is
                        // exactly "true" and ctx.isAustin() is true. The trace is captured into a
                        // character buffer first.
                        CharArrayWriter  baos = new CharArrayWriter(1000);
                        PrintWriter      pw   = new PrintWriter(baos);

                        t.printStackTrace(pw);
                        
                        // With the trace visible, the formatted error replaces the redirect, so
                        // the user stays on this page.
                        status = UtilBean.showError(ctx, baos.toString());
                            
                        pw.close();
                    }
                } catch (Throwable t1) {
                } finally {
                    // Printed in finally, so the user gets either the redirect or the trace even
                    // if logging or formatting throws.
                    out.println(status);
                }
		    } finally {
		        try {
                    // The database context is cleaned up before the performance log is written
                    // with it.
                    ctx.getDBContext().cleanUp();

                    // The page-wide timing span is closed before the dump, so the dump includes
                    // the total time.
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                    // The performance dump is written inside a transaction and committed. If any
                    // step throws, it is rolled back and logged.
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable t) {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
		        	Logger l = Logger.getLogger("jsp.footer");
		        	l.error("Performance: rollback", t);
                } finally {
                    // cleanUp runs again whether the commit succeeded or was rolled back.
                    ctx.getDBContext().cleanUp();
                }
		        // Matches the registerJSP call made before the page work began.
		        FuzaoThread.unregisterThread();
		    }

		    
		}

           // After the page, a forward URL set in the GUI context replaces the output. This test
           // only runs on the signed-in path, because the login branch returned earlier.
           if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
               StringBuffer httpParams = new StringBuffer("");
               HashMap params = ctx.getGUIContext().getJSPForwardParams();
               
               // The forward parameters become a query string. The first pair gets "?" and the
               // rest get "&". For example, {a=1, b=2} gives "?a=1&b=2", in HashMap iteration
               // order.
               if (null != params && params.size() > 0) {
                   int cnt = 0;
                   Set entrySet = params.entrySet();
                   Iterator it = entrySet.iterator();
                   while(it.hasNext()) {
                       Map.Entry entry = (Map.Entry)it.next();
                       String key = (String)entry.getKey();
                       String val = (String)entry.getValue();
                       if (cnt == 0) {
                           httpParams.append("?"+key+"="+val+"");
                       }
                       else {
                           httpParams.append("&"+key+"="+val+"");
                       }
                       cnt++;
                   }
               }
               // Buffered page output is dropped so that only the forward target's content reaches
               // the client.
               out.clear();
               pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + httpParams.toString());
           } else {
out.write("\n");
out.write("\n");
out.write("\n");
           }
    
    } catch (Exception t) {
        // For an escaping Exception, unsent buffered output is discarded before the error page is
        // produced.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        // pageContext can still be null if the failure happened before getPageContext returned; in
        // that case the exception is dropped here.
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Flushes whatever remains in the buffer once the request is finished.
        if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
        // The PageContext is returned to the factory on every path, including the early return for
        // users who are not signed in.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
