/*
 * Renders a help page holding static release notes, wrapped in shared page logic that runs before
 * and after the body. The request first loads or creates the per-session AustinContext and sends
 * users who fail isValid() to the login page. It then checks the view privilege, applies optional
 * locale and look parameters, and logs user activity. Next it writes the HTML head, the
 * session-timeout script and a breadcrumb path, followed by the body. Every step reads the same
 * context and the static subMenu page id. The finally blocks close the timers and write the perf
 * log in a transaction; a stored forward URL then replaces the buffered output with a forward.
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

public class help_release_notes_21 extends HttpJspBase {
    /**
     * Page object id that keys the menu, page URL, title, access check, activity log entry and
     * performance record for this page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/help_release_notes_21.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    private boolean _jspx_inited = false;

    /**
     * Synchronized and guarded by _jspx_inited so the flag is set only once; it does no other
     * setup and is called at the start of every request.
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
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Buffer of 8192 with auto-flush, so the few newlines written before the headers stay
      // buffered and the response is not yet committed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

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

/***********[ HEADER STUFF ]***********/

response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1"); //-1 tells browser this document is already expired
response.setHeader("Cache-Control", "no-cache");

/***********[ END HEADER ]*************/
   out.write("\n\n");
   out.write("\n\n");

  // Replaces the ISO-8859-1 content type set above; this works because nothing has been flushed to
  // the client yet.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
   out.write("\n");

  AustinContext ctx = null;

/***********[ CONTEXT BOOTSTRAP STUFF ]***********/

// either instantiate or retrieve

synchronized(session) {
    // Locking on the session keeps two concurrent requests of one session from each creating a
    // context; the one stored in session scope is shared by later requests.
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
        try {
        ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception exc) {
           // Without a context none of the following steps can run, so a failure to create the
           // bean aborts the request as a ServletException.
           throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
   out.write("\n");

/***********[ END BOOT CODE ]************/

/***********[ SECURITY HANDLER ]***********/

if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
  // The current request URI is checked by validateGotoURL and stored as the forward URL, so the
  // login page can return the user here.
  HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
  String url = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
  ctx.getGUIContext().setJSPForwardURL(url);

 out.write('\n');
 out.clear();
  // Buffered output is cleared before forwarding to the login page. The return happens before
  // registerJSP, so only the outer finally runs and releases the page context.
  pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
}

/***********[ SETUP THREAD CONTEXT ]*********/
try {
  // Registers this page URL for the current thread; the outer finally of the inner try pairs it
  // with unregisterThread.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));  
  HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
  ctx.getPerfLog().reset();
  // The perf log is reset, and the page-level timer begun here is ended in the finally block
  // before the log is dumped.
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

/***********[ CHECK PAGE ACCESS ]**************/

// check access priv

//key is objid + __privname, for example PAGE_OBJ_ITEMS__view
boolean noAccess =
  subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
  ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
  subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
  subMenu != ResourceList.PAGE_OBJ_RENDERER && 
  subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
;

// True only when the page is flagged for isAustin users and the current user is not one; like
// noAccess, it invalidates the context below.
boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

// help pages stay reachable without the view privilege
if  ((noAccess || austinOnly) &&  (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) ctx.setValid(false);

// currentCompanyId is read once here and used by the activity logger when the user is an isAustin
// user.
ctx.getGUIContext().setCurrentSubMenu(subMenu);
int currentCompanyId = ctx.getCompanyId();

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

/***********[ JAVASCRIPT CALLS ]****************/

      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


// Server-side timer for the whole page, stopped in the footer and reported as the server time next
// to the client time.
AustinTimer timer = new AustinTimer();

/***********[ LOCALE HANDLER ]*****************/

if (null != fuzaoRequest.getParameter("locale")) {
  // set locale from the request parameter (language_country_variant)
  String locale = fuzaoRequest.getParameter("locale");
  // Parts missing from the parameter stay empty; for "en_US" the tokenizer gives language "en",
  // country "US" and no variant.
  String country = "";
  String language = "";
  String variant = "";
  StringTokenizer st2 = new StringTokenizer(locale,"_");
  if (st2.hasMoreTokens()) {
    language = st2.nextToken();
    if (st2.hasMoreTokens()) {
      country = st2.nextToken();
      if (st2.hasMoreTokens()) variant = st2.nextToken();
    }
  }
  // The new locale is stored on the context, so it applies to this and later requests of the
  // session.
  ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
}

/***********[ USER ACTIVITY LOGGER ]****************/
if ((((IUserData)ctx.getSecurityContext()).getLogFlag() & 0x1) == 1) {
	// this log entry needs to contain the user id AND the company id
	int usrId = ((IUserData)ctx.getSecurityContext()).getUserId(); 
	// isAustin users are logged under the company currently selected in the context, and other
	// users under their own company id; the entry is written only when the lowest bit of the log
	// flag is set.
	int coId = 0;
	if (ctx.isAustin())
		coId = currentCompanyId;
	else
		coId = ((IUserData)ctx.getSecurityContext()).getCompanyId();

	// One activity row per page view, holding user, company, page id and the current time.
	GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(usrId, coId, subMenu, new Date()));
}


/***********[ SET PAGE VAR ]*/

ctx.getLocalContext().setPage(subMenu);

// Header timer, ended after the breadcrumb script; the body timer then starts, so the two spans do
// not overlap.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// The look must be rebuilt before its stylesheet is printed a few lines below, or the new look
// would not apply until the next page.
if (null != fuzaoRequest.getParameter("display_look"))
  ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

      out.write("\n\n\n<html>\n<head>\n<title>");
      // The title comes from the page id, so it follows the locale set above.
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

// the session reset prompt appears one sixth of the timeout before the session expires
int maxInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// Integer division. With the default 1800 seconds, warnTime is 300, and the script prompts at
// (1800-300)*1000 = 1,500,000 ms and says 5 minutes; with 1000 seconds, warnTime is 166 and the
// message says 2 minutes.
int warnTime = maxInactive / 6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // The threshold is compared with the time since the last post; below it, the check is
      // rescheduled for the remaining milliseconds instead.
      out.print((maxInactive - warnTime) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warnTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive - warnTime) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive - warnTime) * 1000);
      // Timer delay minus timeSinceLastPost is the time left until the prompt point, so the check
      // fires when that point is reached and not a full interval later.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactive - warnTime) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warnTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive - warnTime) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive - warnTime) * 1000);
      // The IE4 branch submits a hidden form into a zero-size iframe; other browsers get a small
      // popup window that holds the form and the confirm dialog.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive - warnTime) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive - warnTime) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// build the path of the active page, from the top menu down to this page
StringBuffer pathTable = new StringBuffer();
StringBuffer pathCells = new StringBuffer();
// The page's own menu starts the walk up the parent chain, and its color scheme supplies the
// separator image placed between path entries.
TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
pathTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
pathCells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
pathCells.append("<b><font color='#111111'>");
// The current page's cell is plain bold text without a link and takes the remaining width of the
// row.
pathCells.append(menu.getMainPageName(ctx));
pathCells.append("</font></b></td>");
// Each pass puts the parent's linked cell and a separator in front of the cells built so far, so
// the path reads from the top menu down. The top menu shows getName(), and menus in between show
// their main page name; for a page two levels deep the row is top, separator, middle, separator,
// current.
while (menu.getParentMenu() != null) {
  menu = menu.getParentMenu();
  String menuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
  StringBuffer tail = pathCells;
  pathCells = new StringBuffer();
  pathCells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  pathCells.append(ctx.getPageURL(menu.getMainPageId()));
  pathCells.append("'><b><font color='#111111'>");
  pathCells.append(menuName);
  pathCells.append("</font></b></a></td>");
  pathCells.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
  pathCells.append(tail);
}
// Only after the loop are the finished cells placed inside the table wrapper.
pathTable.append(pathCells);
pathTable.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged as addable, the page id and a link are sent to the LastVisitedModule of the
// left frame. The frame lookups are null-checked, so nothing happens when the page is shown
// outside that frame layout.
if (ctx.getPageAddFlag(subMenu)) {
  String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
      + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
      + ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link is escaped because it is inserted into a single-quoted JavaScript string.
      out.print(StringUtils.escapeForJS(link));
      out.write("');\n           }\n        }\n    }\n");
}

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb markup is inserted into a double-quoted JavaScript string and set as
      // innerHTML of the parent's path_of_active_page element when that element exists.
      out.print(pathTable.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// The flag was cleared by the access check above. A warning is shown instead of the content, and
// validity is restored so the session's next request starts clean.
if (!ctx.isValid()) {
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  ctx.setValid(true);
} else {
      out.write("\n");
      out.write("\n");
      // The search form inside this block is in an HTML comment, so the browser never shows it,
      // although its action URL is still computed.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Static release-notes body, with a link back to help_release_notes.jsp above and below it.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n    <br><br>\n      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Acme Enterprise Version 2.1 Release Notes</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nWe are pleased to introduce Acme Enterprise version 2.1, a powerful solution for managing and optimizing on-line sales channels.\nThis document contains information about new features introduced in this release, as well as additional notes to assist with ongoing\nuse of the application.\n<br>\n<br>\n<b>Table of Contents</b><br>\n<ul>\n<li><a href=#new_features>New Features in Acme Enterprise Version 2.1</a>\n<li><a href=#plat_reqs>Platform Requirements</a>\n<li><a href=#limitations>Known Limitations</a>\n<li><a href=#notes>Additional Notes</a>\n</ul>\n<br>\n<b><a name=\"new_features\"></a><u>New Features in Acme Enterprise Version 2.1</u></b>\n<br>\n<br>\nAcme Enterprise v2.1 delivers several enhancements primarily focused on improving overall performance across the application.\nThis release also contains enhancements of existing functionality including Content Management, Aggregation, Syndication, Online Help,\nand Security Administration. The major enhancements and defect fixes introduced in this release are:\n<br>\n<br>\n<b><i>Performance and Scalability</i></b><br>\nSeveral changes have been incorporated into the Acme Enterprise infrastructure to improve the performance of key areas of the product.\nAreas of focus include Aggregation, Syndication, Aggregate Update, and Searches. In addition, several key components have been optimized\nto improve the overall performance of functionality across all modules of the application.\n<br>\n<br>\n<b><i>Content Management</i></b><br>\nSeveral enhancements related to category-specific attributes have been introduced with this release. Within Acme Content Management,\nitems inherit a set of attributes based on their association with a given catalog. In addition, an item may inherit category specific\nattributes beyond the catalog attributes, based on the item's category within that catalog. The capability to handle these attributes\nhas been enhanced in several ways in this release.\n<ul>\n<li>Parametric searches may be performed based on category-specific attributes.\n<li>When re-categorizing items and categories, they are automatically updated to reflect the appropriate category-specific attributes.\n<li>Selections (for syndication) may be defined based on category-specific attributes.\n<li>Bulk updates may be executed on category-specific attributes using Aggregate Update capabilities.\n</ul>\n<b><i>Data Security</i></b><br>\nAccess Control Lists (ACL) have been introduced to support data security within Acme Enterprise. This new feature enables flexible\nand granular control of users' access to catalogs. Access privileges may be defined that grant or restrict specific users' ability\nto delete, edit, view items, and search any given catalog. This feature does not preempt existing catalogs.\n<br>\n<br>\n<b><i>Online Documentation</i></b><br>\nThis release includes online documentation in the form of help files to guide usage of key product features. Product areas covered\ninclude Content Management (incl. categorization and category-specific attributes), Syndication, Aggregation, Administration, and\nOrder Gateway.\n<br>\n<br>\n<br>\n<br>\n<b><a name=\"plat_reqs\"></a><u>Platform Requirements</u></b>\n<br>\n<br>\nThis section is intended to assist you in planning enterprise access to Acme's hosted solution.\n<br>\n<br>\n<b><i>Client Requirements</i></b><br>\nRelease 2.1 is certified for Microsoft Internet Explorer 5.0 SP1 and higher. The client system and hardware requirements are directly\nrelated to the requirements of the web browser as described at\n<a href=\"http://www.microsoft.com/Windows/IE/TechInfo/default.asp\">http://www.microsoft.com/Windows/IE/TechInfo/default.asp</a> for IE.\n<br>\n<br>\n<b><i>Network Requirements</i></b><br>\nThe network requirements for client access to the web server are as follows:\n<ul>\n<li>Local Area Network bandwidth requirement: 10 Mbps (100Mbps recommended)\n<li>Wide Area Network bandwidth requirement: 256Kbps (T1 recommended)\n</ul>\n<br>\n<br>\n<b><a name=\"limitations\"></a><u>Known Limitations</u></b>\n<br>\n<br>\n<b><i>Rolling Back Catalogs</i></b><br>\nIf both a catalog and its associated catalog spec are modified, a subsequent rollback of the catalog will not contain attributes\nthat were deleted from the catalog spec. It is advisable to avoid susceptibility to this situation by matching a single catalog to\na catalog spec.\n<br>\n<br>\n<br>\n<br>\n<b><a name=\"notes\"></a><u>Additional Notes</u></b>\n<br>\n<br>\n<b><i>Access Control Lists (ACL)</i></b><br>\nThe access control list feature does not preempt existing catalogs. A default control list will apply to all catalogs created\nbefore the upgrade. This access control list will grant the privileges as offered prior to the upgrade.\n<br>\n<br>\nNote that this capability does not exist for other objects such as purchase orders and specs.\n<br>\n<br>\n<b><i>Data Feeds</i></b><br>\nDatabase data sources are not supported for aggregation feeds in this release.\n<br>\n<br>\n<b><i>User Tutorials</i></b><br>\nUser Tutorials covering some of the new features in this release are available to customers. These tutorials can be downloaded\nby FTP from customer accounts at www.acme.example.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n    <br><br>\n    </td>\n  </tr>\n</table>\n\n");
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

// Closes the body timer before the footer script, so footer work is not counted in the body span.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from the initialTime set at the top of the page until this script
      // runs.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Failures in stopping or recording the timer are only printed, so the footer and closing tags are
// still written.
try {
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  // The same server time is also recorded per page id in AustinPerformance.
  AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable tx) {
  tx.printStackTrace();
}
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      // Bottom row from the current look; the closing body and html tags follow.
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
    } catch (final Throwable x) {
    
    // The default error output redirects the top window to the static error page and gives no
    // details.
    String errorStr = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                            + "</script>\n";
      try {      
        // AustinException is not logged here; any other throwable is logged under the jsp.footer
        // logger.
        if (!(x instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException",x);

        // The stack trace replaces the redirect only when the exception_visible setting is exactly
        // "true" and the user is an isAustin user.
        if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {

          // display when we're set explicitly AND we are austin

          CharArrayWriter cw = new CharArrayWriter(1000);
          // The trace is captured in memory so showError can format it into the page.
          PrintWriter pw = new PrintWriter(cw);
          x.printStackTrace(pw);
          errorStr = UtilBean.showError(ctx, cw.toString());
          pw.close();
        }

      }
      catch (Throwable tx) {
        // errors while building the error output are ignored
      }
      finally{
        // Printed in finally, so the redirect still reaches the client if building the detailed
        // error output fails.
        out.println(errorStr);
      }

    } finally {
      try {
        // The first cleanUp comes before the perf log is written in its own transaction of
        // useTransaction, dump and commit.
        ctx.getDBContext().cleanUp();

        // Ends the page-level timer begun before the access check, so the dump includes it.
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch (Throwable xx) {

        // A failed perf-log write is rolled back and logged, so the page output is not affected.
        ctx.getDBContext().rollback();
        xx.printStackTrace();

        Logger.getLogger("jsp.footer").error("Performance: rollback", xx);
      }
      finally {
        // Runs on success and on failure, so the database context is cleaned after the commit or
        // the rollback.
        ctx.getDBContext().cleanUp();
      }
      // Pairs with registerJSP; it is reached after any outcome of the page body.
      FuzaoThread.unregisterThread();
    }

    // With no forward stored on the GUI context the response ends normally; otherwise the output
    // is dropped and the request is forwarded.
    if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {

      out.write('\n');
      out.write('\n');
      out.write('\n');
    }
    else {
      // forward to the stored URL with the stored parameters appended
      StringBuffer urlAddon = new StringBuffer("");
      // Stored parameters are appended in the map's iteration order: the first gets "?" and the
      // rest get "&". For {a=1, b=2} the suffix is "?a=1&b=2", or "?b=2&a=1" if the map returns b
      // first.
      HashMap map = ctx.getGUIContext().getJSPForwardParams();
      if ( ( null != map ) && ( map.size() > 0 ) ) {

        String key;
        String val;
        int i = 0;
        for (Map.Entry me : (Set<Map.Entry>) map.entrySet()) {

          key = (String) me.getKey();
          val = (String) me.getValue();
          if (i==0) urlAddon.append(new StringBuffer().append("?").append(key).append("=").append(val).append("").toString());
          else urlAddon.append(new StringBuffer().append("&").append(key).append("=").append(val).append("").toString());
          i++;
        }
      }
      // Buffered page output is discarded, so only the target of the forward reaches the client.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + urlAddon.toString());
    }

  } catch (Exception ex) {
    // An Exception goes to the container's page exception handling after buffered output is
    // cleared; an Error is rethrown unchanged, and any other throwable is wrapped in a
    // ServletException.
    if (out != null && out.getBufferSize() != 0) out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error error) {
    throw error;
  } catch (Throwable throwable) {
    throw new ServletException(throwable);
  } finally {
    // Flushes the writer and releases the page context on every path, including the early return
    // to the login page.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
