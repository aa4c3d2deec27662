/*
 * Renders the page for viewing, creating and editing one user defined log and deleting its
 * entries, all through a single `_jspService` request handler. A session-scoped `AustinContext` is
 * fetched or created first, and it carries security, GUI, locale, database and performance state
 * through every later step. Unauthenticated users are forwarded to the login page; everyone else
 * gets an access check, optional activity logging, a page header with a session-timeout script and
 * breadcrumb trail, then the body. The body applies the posted `doit` action, shows the detail
 * form and, for an existing log, its entry console. The closing blocks time the page, clean up
 * database state, dump performance data and finally honour any forward URL stored in the GUI
 * context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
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

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

import trigo_console.interfaces.IConsole;
import trigo_console.userDefinedLog.UDLConsole;

import trigo_content.common.UserDefinedLog;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * This class is an implementation of the JspPage interface
 * based on the HttpJsp class.
 *
 * <p>Title: JSP source for user_defined_logs_detail</p>
 * <p>Description: user_defined_logs_detail.jsp</p>
 */

public class user_defined_logs_detail extends HttpJspBase {

  /**
   * Page identifier passed to nearly every context call here (URL, title, page id, menu,
   * performance key, activity log), so the whole page's identity follows from this one value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_DETAIL;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/user_defined_logs_detail.jsp#3 $";
  static final String cvsTagName = "$Name:  $";

    /**
     * Set once by `_jspx_init`; nothing else in the page reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests flip the flag only once; it performs no other
     * initialisation.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if( !_jspx_inited ) {
            _jspx_inited = true;
        }
    }

    // Escapes text for use inside HTML attribute values and element content
    private static String escapeHtml(String text) {
        // A null input comes back as null rather than as an empty string, so callers receive null
        // unchanged.
        if (text == null) {
            return null;
        }
        // The initial capacity is only a hint: each escaped character grows the output, e.g. "a&b"
        // (3 chars) becomes "a&amp;b" (7 chars).
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Single quotes must be escaped because the form fields below put values inside
                // single-quoted attributes such as value='...'.
                case '\'': sb.append("&#39;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Handles every request for this page; each return or exception path still reaches the outer
     * finally that flushes output and releases the page context.
     */
    public void _jspService(HttpServletRequest request_, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext _jspxPageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is replaced at the charset line further down once the configured
            // charset is known.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a page context with a session, an 8192-character output buffer and
            // autoflush on, so buffered output can still be cleared before a forward until the
            // buffer first fills.
            _jspxPageContext = _jspxFactory.getPageContext(this, request_, response, "", true, 8192, true);
            _jspxPageContext.getServletContext();
            _jspxPageContext.getServletConfig();
            session = _jspxPageContext.getSession();
            out = _jspxPageContext.getOut();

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


AustinContext ctx = null;


	// Set to expire far in the past.
	response.setHeader("Pragma", "no-cache"); 	// HTTP 1.0 (for backwards compatibility with older clients - HTTP 1.0 & HTTP 1.1)
	response.setHeader("Expires", "-1");		// HTTP 1.0
	response.setHeader("Cache-Control", "no-cache");	// HTTP 1.1


out.write("\n\n");
out.write("\n\n");
 	// Replaces the ISO-8859-1 type set earlier with the application's configured charset.
 	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write("\n");

                        // Locking the session stops two simultaneous requests in one session from
                        // each creating a context and overwriting the other's.
                        synchronized(session) {
                          ctx = (AustinContext)_jspxPageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                          if( ctx == null) {
                            try {
                              // Created through the bean loader using this class's loader; any
                              // failure becomes a ServletException naming the class.
                              ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                            } catch (Exception exc) {
                              throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext" , exc);
                            }
                            _jspxPageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                          }
                        }
                    
out.write("\n");

  // Unauthenticated requests are sent to the login page, and the early return skips the whole page
  // body.
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) 
  { 
    HttpServletRequest _fuzao_request = new FuzaoRequest(request_);
    // The current request URI is validated and stored as the forward URL in the GUI context before
    // the login forward.
    String _url2 = ctx.getGUIContext().validateGotoURL(_fuzao_request.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(_url2); 
out.write("\n");
// Discards the buffered newlines so the forward starts with an empty response.
out.clear();
_jspxPageContext.forward (austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 

return;
  }  

     try {
    
  // Registers this thread under the page URL; the matching `FuzaoThread.unregisterThread` call
  // runs in the finally block near the end.
  austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); 

    FuzaoRequest _fuzao_request = new FuzaoRequest(request_);

    // Clears earlier performance data, then opens the whole-page section that is closed in the
    // final finally block.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    boolean _hasAccess = false;
    boolean _austinOnlyDenied = false;

    // `_hasAccess` becomes true when the view permission check fails for a page outside the exempt
    // list (no-privilege, sign-out, company admin, renderer, workflow step).
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
	    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
	    (! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ) &&
	     subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
	     subMenu != ResourceList.PAGE_OBJ_RENDERER &&
	     subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
	     subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
      _hasAccess = true;

    // Pages flagged for Austin users only are denied to any context where `isAustin()` is false.
    if( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
      _austinOnlyDenied = true;

     // `indexOf` returning 0 means the page id starts with "HELP_", so help pages are never marked
     // invalid by either flag.
     if ( (_hasAccess || _austinOnlyDenied) &&
            ctx.getPageId(subMenu).indexOf("HELP_") != 0)
     { 
       // The invalid flag is read when the body starts, which then shows a privilege warning
       // instead of the page and resets the flag.
       ctx.setValid(false); 
     }

    ctx.getGUIContext().setCurrentSubMenu(subMenu); 

    // Used as the company in the activity log when the user is an Austin user; other users are
    // logged with their own company id.
    int _companyId = ctx.getCompanyId();
    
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


            // Its `stop` and `getDiff` are used at the end of the body to report and record server
            // time.
            AustinTimer timer = new AustinTimer();

            // The optional locale parameter is split on underscores, e.g. "en_US" gives language
            // "en", country "US" and an empty variant.
            if (null != _fuzao_request.getParameter("locale")){
                String userLang = _fuzao_request.getParameter("locale"); 
                String language = "";
                String country = "";
                String variant = "";
                // Missing parts stay empty strings, so "fr" yields the Locale("fr", "", "").
                StringTokenizer tokenizer = new StringTokenizer(userLang,"_") ;
                if (tokenizer.hasMoreTokens()){
                    language = tokenizer.nextToken(); 
                    if (tokenizer.hasMoreTokens()){
                        country = tokenizer.nextToken();
                        if (tokenizer.hasMoreTokens())
                            variant = tokenizer.nextToken();
                    }
                }
                ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
            }
            
                
			// Only the lowest bit of the log flag enables activity logging, e.g. a flag of 3 logs
			// this page view while a flag of 2 does not.
			if( (1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1 )
                 GenSecLogUseractivityTable.insert( ctx, // AustinContext
                                                 new GenSecLogUseractivity(      // GenSecLogUseractivityBean   
                                                 ((IUserData) ctx.getSecurityContext()).getUserId(),
                                                 ctx.isAustin() ? _companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId(),
                                                 subMenu,
                                                 new java.util.Date() ) );
            
            // Records this page as the current page in the local context.
            ctx.getLocalContext().setPage(subMenu);

            // Opens the header timing section that is closed just before the body starts.
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

            // A display_look parameter rebuilds the GUI look before any styles are printed.
            if (null != _fuzao_request.getParameter("display_look")) {
                       ctx.getGUIContext().buildLook(_fuzao_request.getParameter("display_look"));
            }
            
out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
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

  // Session length in seconds, 1800 when the setting is missing or not a number.
  int pingTime = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800 );
  // The warning is given one sixth of the session before timeout; with the 1800 default that is
  // 300 seconds.
  int warnTime = pingTime / 6;
  
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Milliseconds after the last post before the warning, e.g. (1800 - 300) * 1000 = 1,500,000 ms,
// i.e. 25 minutes.
out.print((pingTime - warnTime)* 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
// Whole minutes left when warned, e.g. 300 / 60 = 5.
out.print(warnTime/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((pingTime - warnTime)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((pingTime - warnTime)* 1000);
// The popup variant writes a tiny window whose form re-posts to keep the session alive, using the
// same threshold.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((pingTime - warnTime) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(warnTime / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((pingTime - warnTime)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((pingTime - warnTime)* 1000);
// IE4 browsers get a hidden iframe and form for the keep-alive post; others use the popup
// function, both scheduled after the same delay.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((pingTime - warnTime) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((pingTime - warnTime) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// build the trail for the active page
                StringBuffer buf = new StringBuffer();
                // Holds the breadcrumb cells; it is rebuilt on each loop pass so parents end up to
                // the left of their children.
                StringBuffer trailBuf = new StringBuffer(); 
                // The menu for this page starts the breadcrumb; its colour scheme supplies the
                // separator image.
                TopMenu2 mm = ctx.getMenu(subMenu);
                IColorScheme cs = ctx.getGUIContext().getColorScheme(mm.getColorSchemeName());
                
                buf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                
                trailBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                trailBuf.append("<b><font color='#111111'>");
                trailBuf.append(mm.getMainPageName(ctx));
                trailBuf.append("</font></b></td>");
                // Walks up to the root menu, prepending one linked cell and a separator per
                // ancestor, e.g. chain A > B > C yields "A | B | C" with only C unlinked.
                while(mm.getParentMenu() != null)
                {
                    mm = mm.getParentMenu();
                    // The top-most menu shows its own name; every intermediate ancestor shows its
                    // main page name.
                    String txt = (null == mm.getParentMenu()) ? mm.getName() : mm.getMainPageName(ctx);
                    // The previous trail is kept aside and appended after the new parent cell,
                    // which is what places the parent first.
                    StringBuffer temp = trailBuf;
                    trailBuf = new StringBuffer();
                    trailBuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    trailBuf.append(ctx.getPageURL(mm.getMainPageId()));
                    trailBuf.append("'><b><font color='#111111'>");
                    trailBuf.append(txt);
                    trailBuf.append("</font></b></a></td>");
                    trailBuf.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
                    trailBuf.append(temp);   
                }
                
                // The finished trail goes into a one-row table that is later injected into the
                // parent window.
                buf.append(trailBuf);
                buf.append("</tr></table>");


out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Pages flagged as addable register a bookmark link with the left frame's last-visited module, if
// that frame structure exists.
if (ctx.getPageAddFlag(subMenu)) {
    
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n");

                // Anchor markup for the last-visited list, linking to this page in the right frame
                // with its title.
                StringBuffer sb = new StringBuffer(); 
                sb.append("<a class=popupMenu target=rightframe href=\"");
                sb.append(ctx.getPageURL(subMenu));
                sb.append("\">");
                sb.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
                sb.append(ctx.getPageTitle(subMenu));
                sb.append("</td></a>");
    
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// Escaped for JavaScript because it is placed inside a single-quoted script string.
out.print(StringUtils.escapeForJS(sb.toString()));
out.write("');\n           }\n        }\n    }\n");

}

out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// Inserted into a double-quoted script string; the trail markup built above uses single-quoted
// attributes.
out.print(buf.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

            // Ends header timing and opens body timing, which is closed after the body completes.
            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

            // The flag is reset after the warning so a later request in the same session starts
            // valid.
            if (!(ctx.isValid())) {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                ctx.setValid(true);
            }
            else {
            
out.write("\n");
// Deletion posts through reload_table_form, which the console writes further down; saving posts
// udl_form only after the log name passes `checkText`.
out.write("\n\n<script language=JavaScript>\n\n    function submitDeleteLogEntry(logEntryId)\n    {\n        var formObj = document.reload_table_form;\n        formObj.doit.value = 'delete';\n        formObj.log_entry_id.value = logEntryId;\n        formObj.submit();\n        return true;\n    }\n\n    function submitSaveLog(doit)\n    {\n        var formObj = document.udl_form;\n        formObj.doit.value = doit;\n\n        var s = checkText(formObj.udl_name, \"User Defined Log Name\");\n\n        if (s == \"\")\n        {\n            formObj.submit();\n            return true;\n        }\n        else\n        {\n            showError(s);\n            return false;\n        }\n    }\n\n</script>\n\n\n");

    // Without a doit parameter the page opens an existing log for editing.
    String doit = StringUtils.checkString(_fuzao_request.getParameter("doit"), "edit");
    boolean newLog = doit.equals("new_udl");
    // Missing or non-numeric ids become -1.
    int udlId = StringUtils.checkInt(_fuzao_request.getParameter("udl_id"), -1);
    int containerId = StringUtils.checkInt(_fuzao_request.getParameter("udl_container_id"), -1);
    // The container type defaults to the catalog type's database name.
    String containerType = StringUtils.checkString(_fuzao_request.getParameter("udl_container_type"), ((austin.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db);
    String userDesc = StringUtils.checkString(_fuzao_request.getParameter("udl_description"));
    String userLogName = StringUtils.checkString(_fuzao_request.getParameter("udl_name"));
    // An unchecked checkbox sends nothing, so the value falls back to false.
    boolean runningLog = StringUtils.checkBoolean(_fuzao_request.getParameter("udl_running_log"), false);
    UserDefinedLog udl = null;

    // "new_udl" skips all database work and just shows an empty form for a new log.
    if (!newLog)
    {
        if (doit.equals("save_new"))
        {
            austin.enum_.Enum containerTypeEnum = ContainerTypeEnum.getEnumFromDbName(containerType);
            // Builds the new log from the posted name, container, description and running flag,
            // with the type converted from its database name.
            udl = new UserDefinedLog(ctx, userLogName, containerId, containerTypeEnum.num, userDesc, runningLog);
            try
            {
                // Each change runs in its own transaction: commit on success, rollback and an
                // error message on AustinException.
                ctx.getDBContext().useTransaction();
                udl.toDb(0);
                ctx.getDBContext().commit();
                // The new id is written into the hidden udl_id field, so the next save updates
                // this log instead of adding another.
                udlId = udl.getId();
                out.println(UtilBean.showResult(ctx, "New User Defined Log successfully added"));
            }
            catch(AustinException fe)
            {
                // A failed insert switches back to new-log mode so the form is shown again with
                // the add button.
                newLog = true;
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, "Add new User Defined Log failed.\n" + fe.getMessage(), fe));
            }
        }
        else
        {
            // Loaded for every doit other than new_udl and save_new, including plain edit.
            udl = UserDefinedLog.getLogById(ctx, udlId);
            if (doit.equals("delete"))
            {
                // Entry id comes from the reload form filled by submitDeleteLogEntry; -1 when
                // absent.
                int logEntryId = StringUtils.checkInt(_fuzao_request.getParameter("log_entry_id"), -1);
                try
                {
                    ctx.getDBContext().useTransaction();
                    udl.deleteLogEntryById(logEntryId);
                    ctx.getDBContext().commit();
                    out.println(UtilBean.showResult(ctx, "Log entry successfully deleted"));
                }
                catch(AustinException fe)
                {
                    ctx.getDBContext().rollback();
                    out.println(UtilBean.showError(ctx, "Log entry delete failed.", fe));
                }
            }
            else if (doit.equals("save"))
            {
                try
                {
                    ctx.getDBContext().useTransaction();
                    udl.setName(userLogName);
                    udl.setDescription(userDesc);
                    udl.setRunningLog(runningLog);
                    // Updates the existing record after the name, description and running flag are
                    // replaced with the posted values.
                    udl.toDb(2);
                    ctx.getDBContext().commit();
                    out.println(UtilBean.showResult(ctx, "User Defined Log successfully updated"));
                }
                catch(AustinException fe)
                {
                    ctx.getDBContext().rollback();
                    out.println(UtilBean.showError(ctx, "User Defined Log update failed.", fe));
                }
            }
        }
    }
   
    // Back Button
    BackLink bl = new BackLink(_fuzao_request);
    
    // The button row holds the back link, a space and the add or commit button.
    ButtonList btns = new ButtonList();
    btns.addButton(ctx, bl);
    btns.addSpace();
    // The button's script posts "save_new" for a new log and "save" for an existing one, matching
    // the branches above.
    String formHref = "onclick=\"submitSaveLog('" +  ((newLog) ? "save_new" : "save") + "'); return false\"";
    // The add image is used for a new log, the commit image otherwise.
    btns.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage((newLog) ? ResourceList.COMMON_IMAGE_ADD_BUTTON : ResourceList.COMMON_IMAGE_COMMIT_BUTTON), formHref, true));

    
    // One two-element array is refilled for each table row: a label and the field markup.
    String[] data = new String[2];
    // Table sized to two columns.
    TableBean tb = new TableBean(_fuzao_request, ctx, subMenu, "User Defined Log Detail", data.length, null, null, "");
    tb.setMsgIfEmpty("No user defined log detail found for this log");
    data[0] = "Log Name";
    // Existing values are HTML-escaped because they sit in a single-quoted attribute.
    data[1] = "<input type=text size=50 name=udl_name value='" + ((newLog) ? "" : escapeHtml(udl.getName())) + "'>";
    tb.addRow(data);

    data[0] = "Container Type";
    // For a new log the type is shown with a hidden field that posts it back; existing logs show
    // the stored type text.
    data[1] = (newLog) ? ((austin.enum_.Enum) ContainerTypeEnum.getEnumFromDbName(containerType)).toString(ctx) + "<input type=hidden name=udl_container_type value='" + escapeHtml(containerType) + "'>" : udl.getContainerTypeStr();
    tb.addRow(data);

    data[0] = "Container Name";
    // A new log's container name is looked up in the catalogs when the type is the catalog type,
    // otherwise as a category tree, with the id posted back in a hidden field.
    data[1] = (newLog) ? ((((austin.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db.equals(containerType)) ? ctx.getCatalogMgr().getCatalogNameById(containerId) : ctx.getCatalogMgr().getCategoryTreeNameById(containerId)) + "<input type=hidden name=udl_container_id value='" + containerId + "'>" : udl.getContainerNameById();
    tb.addRow(data);
    
    data[0] = "Description";
    data[1] = "<textarea name=udl_description cols=50 rows=5 wrap=soft>" + ((newLog) ? "" : escapeHtml(udl.getDescription())) + "</textarea>";
    tb.addRow(data);
    
    data[0] = "Running Log";
    // Posts "true" only when checked; existing logs start checked if their running flag is set.
    data[1] = "<input type=checkbox name=udl_running_log value='true' " + ((newLog) ? "" : ((udl.getRunningLog()) ? "checked" : "")) + ">";
    tb.addRow(data);
    
    // Blocking onsubmit means the form is sent only by submitSaveLog, whose script call to submit
    // does not fire onsubmit.
    out.println("<form method=post name=udl_form action=" + austin.menu.Tools.getURL(ctx, subMenu) + " onsubmit='return false;'>");
    out.println(tb.displayTable());

    // Carries the log id, or -1 for a new log, so the save actions know which record to load.
    out.println("<input type=hidden name=udl_id value=" + udlId + ">");
    // Filled by submitSaveLog with the chosen action before submitting.
    out.println("<input type=hidden name=doit>");
    
    out.println(bl.getIntoForm());
    out.println("</form>");
    out.println("<br><br>");
    
    // now display the detail of this user defined log
    IConsole console = null;
    // The entry console exists only for an existing log; a new log has no entries to list.
    if (!newLog)
    {
        console = new UDLConsole(ctx, _fuzao_request, out, subMenu, udl);
        console.startTableForm();
        console.display();
        console.endTableForm();
    }
    
out.write("\n\n<p>\n\n");
// Prints the look's scroller for the button list, then the buttons themselves.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btns));
out.println(btns.display());

out.write("\n\n<p>\n\n");

    // The reload form repeats udl_id and provides the log_entry_id field that submitDeleteLogEntry
    // fills before posting "delete".
    if (null != console)
    {
        console.startReloadForm();
    
out.write("\n    <input type=hidden name=udl_id value=\"");
out.print(udlId);
out.write("\">\n    <input type=hidden name=log_entry_id>\n");
out.println(bl.getIntoForm());
        console.endReloadForm();
    }

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
   }    
    

    // Closes the body timing section opened after the header.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Client time is measured from initialTime, which the script near the top of the page set.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try
    {
        // Errors from the timer or performance recording are printed and swallowed so they cannot
        // replace the page with the error script.
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
        // Records this page's server time under its page identifier.
        AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable cgx)
    {
        cgx.printStackTrace();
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

}
    catch (Throwable exc)
    {
        // By default the error response redirects the top window to the static error page.
        String errorScript = "<script language=\"JavaScript\">\n"
                             + "top.document.location.href = \"" + austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                             + "</script>\n";
        try
        {
            // AustinException failures are not logged here; any other throwable is logged as an
            // error.
            if (!( exc instanceof AustinException ) )
                Logger.getLogger("jsp.footer").error("Not an AustinException", exc );
                
            // A full stack trace replaces the redirect only when exception_visible is "true" and
            // the user is an Austin user.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
                CharArrayWriter w = new CharArrayWriter(1000);
                PrintWriter p = new PrintWriter(w);
    
                exc.printStackTrace(p);
                String s = w.toString();
                errorScript = UtilBean.showError(ctx,s);
                p.close();
            }
        }
        catch (Throwable ignoreExc)
        {
        }
        finally
        {
            // Written in finally so some error output is printed even if building the detailed
            // trace fails.
            out.println(errorScript);
        }
    }  // catch
    finally
    {
        try
        {
            // Database state is cleaned before the performance dump, which then runs in its own
            // committed transaction.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();        
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable all_exc)
        {
            // Dump failures are rolled back and logged without changing the page already written.
            ctx.getDBContext().rollback();
            all_exc.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", all_exc);
        }
        finally
        {
            // Runs whether or not the dump succeeded, leaving the database context cleaned up.
            ctx.getDBContext().cleanUp();
        }

		// Pairs with the registration at the start of the page body.
		FuzaoThread.unregisterThread();
    } // finally 


out.write("\n");
out.write("\n");
out.write("\n");

	// now forward if necessary
    if (null != ctx && null != ctx.getGUIContext()) 
    { 

      // A forward set during the request is followed here, after the page body has been written.
      if( ctx.getGUIContext().isJSPForwardSet())
      { 
        StringBuffer sb = new StringBuffer ("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params && params.size() > 0)
        {
          Set s = params.entrySet();
          Iterator it = s.iterator();
          int count = 0;

          while( it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();

            // Builds the query string from the stored parameters, e.g. {a=1, b=2} becomes
            // "?a=1&b=2", in the map's iteration order.
            if (count == 0)
              sb.append("?" + key + "=" + val + "");
            else
               sb.append("&" + key + "=" + val + "");
           ++count;
          }
        }
        // Drops the buffered page output so only the forwarded page is sent.
        out.clear();
        _jspxPageContext.forward( ctx.getGUIContext().getJSPForwardURL() + sb.toString() ); 
      }
    } 

        } catch (Exception ex) {
            // Buffered output is discarded before the page context's exception handling runs.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (_jspxPageContext != null) _jspxPageContext.handlePageException(ex);
        } catch (Error err) {
            // Errors are rethrown unchanged; other non-Exception throwables are wrapped in a
            // ServletException.
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        }
        finally {
            // Flushes remaining output and returns the page context to the factory on every path,
            // including the early login return.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspxPageContext);
        }
    }
}
