/*
 * Serves the page for importing a company environment, which offers a form that uploads a zip
 * archive to a separate fetch-execute page. Each request gets or creates a session-scoped
 * AustinContext. An unauthenticated user is forwarded to login. Otherwise the page checks
 * privileges, applies an optional locale, logs activity and writes a header with a session-timeout
 * script and a breadcrumb trail. The body is either the upload form or a privilege warning,
 * followed by a performance footer. Finally it cleans up and commits the database context, and it
 * forwards to any URL the GUI context requested.
 */
package velreto;

import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.menu.interfaces.IColorScheme;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

//--------------------------------------------
// IMPORT COMPANY ENVIRONMENT
//--------------------------------------------
public class import_env_main extends HttpJspBase
    {
    /**
     * Page object id that every ctx lookup in this page keys on: URL, page id, title, menu,
     * privileges and activity logging.
     */
    static int subMenu = ResourceList.PAGE_OBJ_IMPORT_ENV_MAIN;
    static final String cvsHeader = "$Header: //depot/dev/main/src/java/trigo_connectivity/jsp/import_env_main.jsp#4 $";
    static final String cvsTagName = "$Name:  $";
    private boolean _jspx_inited = false;

    /**
     * Sets the init flag once under the instance lock and does no other work, so repeated calls
     * from each request are harmless.
     */
    public final synchronized void _jspx_init()
        throws org.apache.jasper.JasperException
        {
        if (!_jspx_inited)
            {
            _jspx_inited = true;
            }
        }
    
    /**
     * Handles one request, writing the page into the buffered JspWriter, and either returns
     * normally or forwards. Any return or forward inside still runs the inner finally block when
     * it has been reached, and always runs the outer one, which flushes the writer and releases
     * the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
        {
            JspFactory _jspxFactory = null;
            PageContext pageContext = null;
            HttpSession session = null;
            ServletContext application = null;
            ServletConfig config = null;
            JspWriter out = null;
            Object page = this;
            JspWriter _jspx_out = null;

            try
                {
                _jspx_init();
                _jspxFactory = JspFactory.getDefaultFactory();
                response.setContentType("text/html;charset=ISO-8859-1");
                // Asks for a session, an 8192-character buffer and autoflush; the buffer is what
                // lets the later out.clear() calls discard text written before a forward.
                pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
                application = pageContext.getServletContext();
                config = pageContext.getServletConfig();
                session = pageContext.getSession();
                out = pageContext.getOut();
                _jspx_out = out;

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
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

// The three no-cache headers make the browser refetch the page on every visit instead of showing a
// stale copy.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

    // Replaces the ISO-8859-1 content type set above with the configured charset; this works
    // because nothing has been flushed to the client yet.
    response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
out.write("\n");
austin.context.AustinContext  ctx = null;
// Locking on the session stops two concurrent requests of one session from each creating a context
// bean and overwriting the other's attribute.
synchronized (session) {
		ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null) {
		    try {
			  // Beans.instantiate creates the bean by class name through this class's loader; a
			  // failure becomes a ServletException carrying the cause.
			  ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");

		    }
		    catch (Exception e)
			{
			throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", e);
		    }
		    // Stored in session scope so later requests of the same session reuse the same
		    // context.
		    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	    }
}

out.write("\n");
// Unauthenticated requests remember a validated form of the current URI as the forward target,
// drop buffered output and forward to the login page. The return skips the rest of the page.
if (!((austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) { 
austin.appsvr.current.context.FuzaoRequest req = new austin.appsvr.current.context.FuzaoRequest(request);

        // go the login page or main if post is invalid - always forward
        String from = null;
        from = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(from);
out.write("\n");
out.clear();
 pageContext.forward("" + austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "");
         return;
}

// Guards the whole page. A Throwable turns into an error script, and the finally block below
// cleans the database context and unregisters the thread either way.
try {
    // Registers this thread under the page URL; unregisterThread in the finally block undoes it.
    austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
austin.appsvr.current.context.FuzaoRequest req = new austin.appsvr.current.context.FuzaoRequest(request);
//' checking security
boolean noPriv =false; 
 // Resets the performance log and opens the "Page::" section, which the finally block ends, dumps
 // and commits.
 ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
 // noPriv is set only when the user lacks the page's "<pageId>__view" action and the page is none
 // of the exempt pages (no-privilege, sign-out, effective company, renderer, workflow step). For a
 // page id "X", the action checked is "X__view".
 if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && (!((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ){
    noPriv = true;
}; boolean austinOnly = false; if (ctx.getPageAustinOnlyFlag(subMenu)) {
    if (!ctx.isAustin()) {
        austinOnly = true;
    }
}; if ((noPriv || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) ){
    ctx.setValid(false);
};
ctx.getGUIContext().setCurrentSubMenu(subMenu);
// Company of the current context; it is used for activity logging when an austin user acts as
// another company.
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
// Server-side timer for the footer; it is stopped at the end of the body and its difference is
// reported as server milliseconds.
trigo_perf.common.AustinTimer austinTimer = new trigo_perf.common.AustinTimer();

// Splits "lang_country_variant" on underscores, and missing parts stay empty. "fr" gives
// Locale("fr","",""), and tokens past the third are ignored. StringTokenizer skips empty tokens,
// so "en__X" makes X the country.
if (null != req.getParameter("locale")) {
    String locLang = "";
    String locCountry = "";
    String locVariant = "";
    String locale =  req.getParameter("locale");
    java.util.StringTokenizer locParser = new java.util.StringTokenizer(locale, "_");
    if (locParser.hasMoreTokens()) {
        locLang = locParser.nextToken();
        if (locParser.hasMoreTokens()) {
            locCountry = locParser.nextToken();
            if (locParser.hasMoreTokens()) {
                locVariant = locParser.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new  java.util.Locale(locLang, locCountry, locVariant));
}
// Activity is logged only when bit 0 of the user's log flag is set: a flag of 3 gives 1&3=1 and
// logs, a flag of 2 gives 0 and does not.
if ((1 & ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
    // log user activity
    int thisUserId = ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
    // if austin just login as user - log under logged in user
    int thisCompId = ctx.isAustin() ? companyId : ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId();
    // Inserts one activity row per page view with the user, chosen company, page id and current
    // time.
    austin.gendb.GenSecLogUseractivityTable.insert(ctx, new austin.gendb.GenSecLogUseractivity(thisUserId,
    thisCompId, subMenu, new java.util.Date()));
}
ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// A display_look parameter rebuilds the look before the header below reads its style sheet.
if (null != req.getParameter("display_look")) {
    ctx.getGUIContext().buildLook(req.getParameter("display_look"));
}

out.write("\n\n\n<html>\n<head>\n<title>");
    out.print(austin.menu.Tools.displayTitle(ctx, subMenu ));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(austin.util.Const.CHARSET_VALUE);
out.write("\">\n\n");
    out.print(austin.jspTools.UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
    out.print(austin.jspTools.UtilBean.getAppFont(ctx));
out.write("\n\n");
{
    // warn the user one sixth of the session time before it expires
    int inactiveInterval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 30*60);
    // With the 1800-second fallback the warning interval is 1800/6=300 s, so the timers fire after
    // 1800000-300000=1500000 ms and the message says 300/60=5 minutes. Integer division truncates:
    // 1000 s gives 166 s, shown as 2 minutes.
    int TRIGO_WARNING_INTERVAL = inactiveInterval/6;
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Client threshold in milliseconds: once the time since the last post reaches it, the user is
// asked to reset the session; otherwise the check is rescheduled for the remaining time.
out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( TRIGO_WARNING_INTERVAL/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000 );
// Popup variant: when due, it opens a small window that writes its own reset form and confirm
// script, and it reschedules the check on the opener.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( TRIGO_WARNING_INTERVAL/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000 );
// IE4 clients get a hidden iframe as the target of the reset form, while other clients use the
// popup variant.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( inactiveInterval*1000 - TRIGO_WARNING_INTERVAL*1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
}
    out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// breadcrumb path from the top menu down to the current page
StringBuffer tmpLink,  buffer = new StringBuffer();
// aux holds the breadcrumb cells and grows toward the root. Each loop step builds the parent's
// link and separator, then appends the previous cells after them. For page P in menu M under top T
// this yields T, sep, M, sep, P.
StringBuffer aux = new StringBuffer();
austin.menu.TopMenu2 tempMenu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme( tempMenu.getColorSchemeName() );
buffer.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );
aux.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
aux.append( "<b><font color='#111111'>" );
aux.append( tempMenu.getMainPageName(ctx) );
aux.append( "</font></b></td>" );
while ( tempMenu.getParentMenu() != null ) {
  tempMenu = tempMenu.getParentMenu();
  // The topmost menu, which has no parent, shows its own name; intermediate menus show their main
  // page name.
  String text =  null == tempMenu.getParentMenu()?
    tempMenu.getName() : tempMenu.getMainPageName(ctx);
  tmpLink = aux;
  aux = new StringBuffer();
  aux.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" );
  aux.append( ctx.getPageURL(tempMenu.getMainPageId()) );
  aux.append( "'><b><font color='#111111'>" );
  aux.append( text );
  aux.append( "</font></b></a></td>" );
  aux.append( "<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
  aux.append( tmpLink );
}
buffer.append( aux );
buffer.append( "</tr></table>" );
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages that may be bookmarked, the link is handed to the left frame's LastVisitedModule; each
// frame level is null-checked because the page may load outside the frameset.
if (ctx.getPageAddFlag(subMenu)) {
    String pageLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                             "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                            + ctx.getPageTitle(subMenu) + "</td></a>";
out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu);
out.write("', '");
    // The link is escaped because it lands inside a single-quoted JavaScript string literal.
    out.print(austin.util.StringUtils.escapeForJS(pageLink));
out.write("');\n           }\n        }\n    }\n");
}
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // The breadcrumb HTML fills the parent document's path_of_active_page element, but only when
    // that element exists.
    out.print(buffer.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
// Closes the header timing section and opens the body section, which ends right after the body
// block.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// check for page validity
if (!ctx.isValid()) {
// Shown when the privilege checks above invalidated the context.
out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
out.println("You do not have privilege to access this page.<br>");
out.println(ctx.getGUIContext().getLook().endParagraph());
 // Restores validity so the warning does not stick to the next request of this session-scoped
 // context.
 ctx.setValid(true);  } else  { // expression

out.write("\n");
// Client check: the file field must be non-empty and its last four characters must equal ".zip"
// ignoring case, so "ENV.ZIP" passes and "env.zip.bak" is rejected.
out.write("\n\n<script language=\"JavaScript\">\n\nfunction check_status_form(id) {\n    document.status_sch_form.sch_id.value = id;\n    document.status_sch_form.submit();\n    return true;\n}\n\nfunction check_upload_file() {\n\n    var s = \"\";\n    var f = document.upload_file;\n    var fileName = f.file.value;\n    s += checkText(f.file, \"File\");\n    if (s == \"\")\n    {\n        var name = fileName.substring(fileName.length-4).toLowerCase();\n        if(name == \".zip\")\n        {\n            return true;\n        }\n        else\n        {\n            showFormError(\"- The file should be a \\\"zip\\\" archive file.\");\n            return false;\n        }\n    }\n    else\n    {\n        showFormError(s);\n        return false;\n    }\n\n\n}\n</script>\n");
    out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Import Company Environment", -1));
out.write("\n<form method=post name=\"upload_file\" action=\"");
// The form posts as multipart to the fetch-execute page with doit=upload_file; this page never
// reads the upload itself.
out.print( austin.menu.Tools.getURL(ctx,  ResourceList.PAGE_OBJ_FETCH_EXECUTE));
out.write("\" enctype='multipart/form-data' onsubmit='return check_upload_file()'>\n   <table border=0>\n      <tr>\n         <td colspan=2>Select the file to import into the Environment, then press 'Import'.</td>\n      </tr>\n      <tr>\n         <td>File: </td>\n         <td><input class='form' type=file name=file>   \n      </tr>\n   </table>\n   <input type=hidden name=doit value=\"upload_file\">\n   ");
out.write("\n   ");
// The submit button's label comes from the import-environment resource map.
out.print( austin.jspTools.UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.ENVEXPIMP_MAP_IMPORT_ENV), "upload_file", true)); 
out.write("\n</form>\n");
out.print(ctx.getGUIContext().getLook().endParagraph()); 
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
} // if
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try {
 // Stops the timer, adds server milliseconds to the client performance string and updates page
 // statistics; any failure only prints a stack trace, so the footer still renders.
 austinTimer.stop(); out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
trigo_perf.common.AustinPerformance.update(subMenu, austinTimer.getDiff());
} catch (Throwable t) {
    t.printStackTrace();
}
out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row closes the page layout before the closing body and html tags.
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
}  catch  (Throwable t)  {
		// The default error output is a script that sends the top window to the static error page.
		String exHandler = new StringBuffer()
				.append("<script language=\"JavaScript\">")
				.append("\ntop.document.location.href = \"")
				.append(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
				.append("\"")
		    	.append("\n</script>\n").toString();
		try
		    {
            // Throwables other than AustinException are logged as errors with their trace.
            if (!(t instanceof AustinException)) {
                austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
		// The stack trace replaces the redirect only when the exception_visible setting is "true"
		// and the user is an austin user.
		if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                	java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
                	java.io.PrintWriter pw = new java.io.PrintWriter(cw);
                	t.printStackTrace(pw);
            	exHandler = austin.jspTools.UtilBean.showError(ctx, cw.toString());
            	pw.close();
					  }
		}	
			  	catch (Throwable te)
		    {
		}
		finally
		{
			// Written in finally so that some error output still appears even if building the
			// detailed trace fails.
			out.println(exHandler);
		}
}
finally {
try {
    // Releases database resources, ends the page timing, and then dumps the performance log inside
    // a fresh transaction that is committed. Any failure rolls back and is logged, and the nested
    // finally cleans up again.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();  // transaction used here

    ctx.getPerfLog().dump();

    ctx.getDBContext().commit();
} catch (Throwable t) {
    ctx.getDBContext().rollback();
    t.printStackTrace();
    austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
}
finally {
    ctx.getDBContext().cleanUp();
}
// Pairs with registerJSP above and runs on success and on error alike.
austin.util.FuzaoThread.unregisterThread();
}
// Without a requested forward the request ends here; the null checks cover a context whose GUI
// context is missing.
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
out.write("\n");
out.write("\n");
out.write("\n");
  return;
}
// Builds the query string from the forward parameters: the first entry gets "?" and the rest "&",
// so {a=1, b=2} becomes "?a=1&b=2". The order follows HashMap iteration, and keys and values are
// appended as they are.
StringBuffer params = new StringBuffer("");
    HashMap<String, String> map = ctx.getGUIContext().getJSPForwardParams();
    if (null != map && map.size() > 0) {
       Set set = map.entrySet();
       Iterator iter = set.iterator();
       int row = 0;
       while (iter.hasNext()) {
          Map.Entry me = (Map.Entry) iter.next();
          String key = (String) me.getKey();
          String value = (String) me.getValue();
          if (row == 0) {
              params.append("?" + key + "=" + value +"");

          } else {
              params.append("&" + key + "=" + value +"");
          }
          row++;
       }
    }
// Buffered output must be discarded before forwarding; a forward after the response is committed
// throws IllegalStateException.
out.clear();
 pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + params.toString());
         return;
                } catch (Exception _ex) {
                    // Exceptions clear any buffered output and go to the container's page
                    // exception handling, Errors are rethrown unchanged and other Throwables are
                    // wrapped in a ServletException.
                    if (out != null && out.getBufferSize() != 0)
                        out.clearBuffer();
                    if (pageContext != null)
                        pageContext.handlePageException(_ex);
                } catch (Error _ex) {
                    throw _ex;
                } catch (Throwable _ex) {
                    throw new ServletException(_ex);
                }
                finally {
                // Flushes the writer and returns the page context to the factory on every exit
                // path, including the early returns.
                if (out instanceof JspWriterImpl) {
                    ((JspWriterImpl) out).flush();
                }
                    if (_jspxFactory != null)
                        _jspxFactory.releasePageContext(pageContext);
                }
    }
}
