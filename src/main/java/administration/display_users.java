/*
 * Serves the registered-users administration page. It first loads or creates a per-session
 * AustinContext and sends the request to the login page when the security context is not valid.
 * Otherwise it checks the view privilege and applies any locale and look parameters. It then
 * writes the page head, a session-timeout script and a breadcrumb, and lets UserConsole render the
 * user table and its forms. A finally block always closes the performance log through a committed
 * DB transaction before any forward that the context requested.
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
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
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_console.user.UserConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Displays the registered users through the user console.
 */

public class display_users extends HttpJspBase
{
    /**
     * Page object id used as the key for the URL, page id, menu, access check, activity log and
     * every performance-log label below; it is static, so all instances share it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS;

    private boolean _jspx_inited = false;

    /**
     * Only flips the init flag once; it is synchronized so concurrent first requests don't race on
     * it.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Exceptions escaping the body clear any buffered output and go to handlePageException. Errors
     * are rethrown, and any other Throwable is wrapped in a ServletException.
     */
    public void _jspService(HttpServletRequest request, 
                            HttpServletResponse response)
        throws IOException, ServletException
    {
        // declare and initialize objects
        JspFactory         _jspxFactory = null;
        PageContext        pageContext  = null;
        HttpSession        session      = null;
        JspWriter          out          = null;

        try {

            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Opens a session-backed page context with an 8192-byte auto-flushing buffer; the
            // out.clear() calls before each forward rely on this buffered writer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session     = pageContext.getSession();
            out         = pageContext.getOut();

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
            // These three headers stop browsers and proxies from caching the page, so the user
            // list is always fetched fresh.
            response.setHeader( "Pragma", "no-cache" );
            response.setHeader( "Expires", "-1" );
            response.setHeader( "Cache-Control", "no-cache" );
            out.write("\n\n");
            out.write("\n\n");
            ((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE );
            out.write("\n");

/*----- NO_END, NO_START, NO_CONTEXT -----*/
AustinContext ctx = null;
/* Declare context */
synchronized (session)
{
	// Locking on the session keeps two parallel requests of the same session from each creating
	// their own context; the first request stores it in session scope and later ones reuse it.
	ctx = (AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
    if (ctx == null)
    {
        try {
            // Any failure to create the bean aborts the request as a ServletException instead of
            // continuing with a null context.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        }
  		pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
    }
}
/*----- action:page_2ForceLogin,condition:HasForceLogin -----*/
out.write("\n");
// An unauthenticated session remembers the requested URI as the forward target, so the login page
// can return here, and then leaves this page.
if (!ctx.getSecurityContext().isValid())
{	
	FuzaoRequest fzreq = new FuzaoRequest(request);
    String url = ctx.getGUIContext().validateGotoURL(fzreq.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(url);
/*----- NO_END, NO_START -----*/
out.write("\n");
/* Forward without too much problems */
  out.clear();
   // Clearing first drops the blank lines already buffered so the forward starts with an empty
   // response; this branch skips the inner try/finally, so no perf log or thread registration is
   // opened here.
   pageContext.forward (Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

}
else
{
/*----- action:__PAGE_2_DoPage,condition: -----*/
try
{

// Paired with unregisterThread in the finally block below, which runs on every exit from this try.
FuzaoThread.registerJSP (ctx.getPageURL(subMenu));
FuzaoRequest req = new FuzaoRequest(request);
// The "Page::" entry begun here is ended in the finally block just before the perf log is dumped.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

// True when the page is neither the no-privilege nor the sign-out page and the user lacks the
// "<pageId>__view" action. The following lines compare subMenu with fixed page ids and only clear
// the flag when subMenu equals one of them.
boolean invalidate = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")));
if ( invalidate && (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ) invalidate = false;
if ( invalidate && (subMenu == ResourceList.PAGE_OBJ_RENDERER) ) invalidate = false;
if ( invalidate && (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ) invalidate = false;
if ( invalidate && (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ) invalidate = false;
// Blocks pages flagged for Austin users when the current user is not one.
boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
boolean pageValid = true;

// A denied page stays viewable when its id starts with "HELP_" (indexOf == 0 is a prefix test);
// otherwise the body is replaced by a warning further down.
if ( invalidate || austinOnly )
{
    // ensure that help is always accessible
    if(ctx.getPageId(subMenu).indexOf("HELP_") != 0)
    {
        pageValid = false;
    }
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);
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
// initialTime is read by the closing script to report the client-side render time.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Started here and stopped in the performance block at the end, so the reported server time covers
// head and body rendering.
AustinTimer __perfTimer = new AustinTimer();
// Parses "lang_country_variant" and sets it as the session locale. For example, "fr_CA" gives
// language fr, country CA and an empty variant. An empty parameter yields three empty parts.
String locale = req.getParameter("locale");
if (null != locale)
{
    String lang = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(locale, "_");
    if (st.hasMoreTokens())
    {
        lang = st.nextToken();
        if (st.hasMoreTokens())
        {
            country = st.nextToken();
            if (st.hasMoreTokens())
            {
                variant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
}
// Bit 0 of the log flag turns on activity logging. Austin users are logged against the company
// currently selected in the context, and other users against their own company.
if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
{    
    int user_id = ctx.getSecurityContext().getUserId();
    int cid = ctx.isAustin() ? company_id : ctx.getSecurityContext().getCompanyId();
    GenSecLogUseractivity logUA = new GenSecLogUseractivity(user_id, cid, subMenu, new Date());
    GenSecLogUseractivityTable.insert(ctx, logUA);
}

ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// A display_look parameter rebuilds the look before it supplies the stylesheet, paragraphs and
// scroller used below.
if (null != req.getParameter("display_look"))
{
    ctx.getGUIContext().buildLook(req.getParameter("display_look"));
}
out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle( ctx, subMenu ));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

/*----- NO_END, NO_START, NO_PAGEDEF, NO_CONTEXT -----*/
int session_timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // in seconds
// The warning fires one sixth of the timeout before expiry. With the 1800 s default, the alert
// window is 300 s, the script waits (1800-300)*1000 = 1500000 ms, and the message says 300/60 = 5
// minutes.
int session_alert_timeout = session_timeout / 6; // in seconds
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Every delay is in milliseconds for window.setTimeout. When the wait has not yet elapsed, the
// check re-arms itself for the remaining time, the delay minus timeSinceLastPost.
out.print((session_timeout - session_alert_timeout) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(session_alert_timeout / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout - session_alert_timeout) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout - session_alert_timeout) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((session_timeout - session_alert_timeout) * 1000);
// Browsers without IE4 get a small popup that asks for confirmation and submits an empty form to
// /blank.jsp, which refreshes the server session; the popup then re-arms the timer in its opener.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(session_alert_timeout / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout - session_alert_timeout) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout - session_alert_timeout) * 1000);
// IE4 submits the same reset form into a hidden zero-size iframe, so the current page is not
// reloaded.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout - session_alert_timeout) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout - session_alert_timeout) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
StringBuffer htmlstr    = new StringBuffer();
StringBuffer htmlstrtmp = new StringBuffer();
// Breadcrumb built from the menu tree: it starts with the current menu's main page name, then each
// loop step climbs to the parent and prepends a linked cell plus a separator. For menus A > B > C
// the row reads A, sep, B, sep, C. The root cell shows getName and the others their main page
// name.
TopMenu2 cm = ctx.getMenu(subMenu);

IColorScheme colorscheme = ctx.getGUIContext().getColorScheme(cm.getColorSchemeName());
htmlstr.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
htmlstrtmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
htmlstrtmp.append("<b><font color='#111111'>");
htmlstrtmp.append(cm.getMainPageName(ctx));
htmlstrtmp.append("</font></b>");
htmlstrtmp.append("</td>");
while (cm.getParentMenu() != null)
{
    cm = cm.getParentMenu();
    String display_name = (null == cm.getParentMenu() ? cm.getName() : cm.getMainPageName(ctx));
    // The finished cells so far are kept in tmp_buf and appended after the new parent cell, which
    // is how each parent lands in front.
    StringBuffer tmp_buf = htmlstrtmp;
    htmlstrtmp = new StringBuffer();
    htmlstrtmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(cm.getMainPageId()) + "'><b><font color='#111111'>" + display_name + "</font></b></a>");
    htmlstrtmp.append("</td>");
    htmlstrtmp.append("<td valign='middle'>" + colorscheme.getSeparatorImgTag(ctx) + "</td>");
    htmlstrtmp.append(tmp_buf);
}
htmlstr.append(htmlstrtmp);
htmlstr.append("</tr></table>");
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages flagged as bookmarkable, the left frame's LastVisitedModule gets a link to this page;
// each frame step is null-checked so the page also works outside that frameset.
if (ctx.getPageAddFlag(subMenu))
{
	String page_bookmark_mylinks_title =  new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL( subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"").append("e4e4e4\" onMouseOut=this.style.backgroundColor=\"").append("\">").append(ctx.getPageTitle( subMenu)).append("</td></a>").toString();
	
	out.write("\n   page_bookmark_mylinks_submenu_id = '");
	out.print( ctx.getPageId( subMenu));
	out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
	out.print( subMenu + "");
	out.write("', '");
	// The link HTML is escaped because it is embedded in a single-quoted JavaScript string.
	out.print( StringUtils.escapeForJS(page_bookmark_mylinks_title));
	out.write("');\n           }\n        }\n    }\n");
}
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The fixed breadcrumb markup uses single-quoted attributes so it can sit inside this
// double-quoted script literal, which fills the parent's path_of_active_page element.
out.print(htmlstr.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// Without privilege, only a warning paragraph is rendered and the console is never created, so no
// user data is queried.
if (!pageValid)
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1)) ;
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
}
else
{
out.write("\n");
out.write("\n\n\n");

// UserConsole writes straight into this page's writer. startTableForm opens the form that
// endTableForm closes, and the hidden fields written between the two calls belong to that form.
UserConsole console = new UserConsole(ctx, req, out, subMenu);
console.startTableForm();
console.display();

// The empty fields are presumably filled by the console's script before submit; the organization
// ids keep the selected tree and node across requests.
out.write("\n\n\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
out.print(console.getOrganizationTreeId());
out.write("'>\n<input type=hidden name=organization_id value='");
out.print(console.getOrganizationId());
out.write("'>\n\n");
BackLink backLink = new BackLink(req);
// Adds this page, with the console's current parameters, to the back-link chain, so the next page
// can return to the same view; the chain is embedded in both forms.
backLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), " User Console", console.getBackLinkParameters());
out.write("\n\n");
out.print(backLink.getIntoForm());
out.write("\n\n");
console.endTableForm();
// Second form carrying the same hidden fields, aimed at the user role map page; it is used to
// view, modify or add a user.
out.write("\n\n<!-- Additonnal form to view/modify and add user -->\n<form method=\"post\" name=view_user_form action=\"");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP));
out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
out.print(console.getOrganizationTreeId());
out.write("'>\n<input type=hidden name=organization_id value='");
out.print(console.getOrganizationId());
out.write("'>\n");
out.print(backLink.getIntoForm());
out.write("\n</form>\n\n\n");
ButtonList buttons = console.getButtons();
// The look's scroller gets the console's buttons first, and the button list is then printed after
// it.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
out.println(buttons);
out.write("\n\n");
out.print(console.getJS());
out.write("\n\n");
// Reload form that resubmits the current organization selection so the console can refresh the
// list.
console.startReloadForm();
out.write("\n\n<input type=hidden name=organization_tree_id value='");
out.print(console.getOrganizationTreeId());
out.write("'>\n<input type=hidden name=organization_id value='");
out.print(console.getOrganizationId());
out.write("'>\n");
console.endReloadForm();
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
}
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timing failures are only printed, so a performance problem never breaks the page footer.
try
{
   __perfTimer.stop();
   out.println("sPerformance += \"[Server (ms): " + __perfTimer.getDiff() + "]\";"); 
   AustinPerformance.update(subMenu, __perfTimer.getDiff());
}
catch (Throwable ex)
{
    ex.printStackTrace();
}
out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow (subMenu));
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

/*----- action:__PAGE_2_DoPage -----*/
}
catch (Throwable exc)
{
    // The error must be visible if necessary...
	String errScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	                   "</script>\n";
    // The default error script sends the top window to the static error page. Exceptions that
    // aren't AustinException are logged. When exception_visible is "true" and the user is an
    // Austin user, the stack trace is shown instead. Failures inside this block are ignored, and
    // the finally still writes whichever script was built.
    try
    {
        if (!(exc instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
        }
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter (caw);
            exc.printStackTrace(pw);
            errScript = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    }
    catch (Throwable ignore)
    {
    }
    finally
    {
        out.println(errScript);
    }
}
finally
{
	try
	{
		// Closes the "Page::" perf entry and writes the log inside its own transaction. If any
		// step fails, the work is rolled back, and the DB context is cleaned up in every case.
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	}
	catch (Throwable e)
	{
		// Must rollback <= the rollback must be done even if the commit part fails !!!
		ctx.getDBContext().rollback();
		e.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", e);
	}
	finally
	{
		ctx.getDBContext().cleanUp();
	}
	
	// Releases the registration made with registerJSP on every path through the try.
	FuzaoThread.unregisterThread();
}
/*----- action:footer_2ForwardJSP,condition:HasForwardValues -----*/
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
	// Builds the forward query string from the context's parameters, using "?" before the first
	// pair and "&" before later ones. For example, {a=1, b=2} gives "?a=1&b=2", in whatever order
	// the HashMap yields them.
	StringBuffer totalForwardValues = new StringBuffer("");
	HashMap forwardParameters = ctx.getGUIContext().getJSPForwardParams();
	if (null != forwardParameters && forwardParameters.size() > 0)
	{
	   Iterator it = forwardParameters.entrySet().iterator();
	   int nb = 0;
	   while (it.hasNext())
	   {
	   		Map.Entry mapEntry = (Map.Entry) it.next();
	   		String key    = (String) mapEntry.getKey();
	   		String values = (String) mapEntry.getValue();
	   		if (nb == 0)
	   		{
	   		    totalForwardValues.append("?" + key + "=" + values + "");
	   		}
	   		else
	   		{
	   		    totalForwardValues.append("&" + key + "=" + values + "");
	   		}
	   		nb++;
	   }
	}
	
	
	/*----- NO_START, NO_END -----*/
	/* Forward without too much problems */
	  out.clear();
	   // The rendered page is discarded so that only the forward target's output reaches the
	   // client.
	   pageContext.forward (ctx.getGUIContext().getJSPForwardURL()+totalForwardValues.toString());
	
}
else
{
	out.write("\n");
	out.write("\n");
	out.write("\n");
}
/*----- action:footer_2ForwardJSP -----*/
}

        } catch (Exception exc) {
            // Buffered partial output is dropped before the error page is rendered, so the error
            // does not appear below half a page.
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(exc);
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        }
        finally {
            // Flushes the remaining buffer and always returns the page context to the factory,
            // even after an exception.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
