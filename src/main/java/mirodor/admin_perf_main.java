/*
 * Renders a session-protected administration page that lists performance tools. Every step shares
 * one session-scoped AustinContext, stored under "ctx", which carries security, GUI, locale,
 * performance-log and database state. A request without a valid login is forwarded to the login
 * page. Otherwise the page checks access, may log the visit, writes an HTML head with a session
 * time-out warning script, builds a breadcrumb path, and adds one paragraph for each tool the user
 * may view. A failure is replaced by an error script. Cleanup then closes the timers, commits or
 * rolls back database work and carries out any pending forward.
 */
package mirodor;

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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet for one page; all context and security lookups are keyed by subMenu.
 */
public class admin_perf_main extends HttpJspBase {

  /**
   * Page id used throughout for the URL, perf-log labels, the view-access check, the menu,
   * activity logging and the performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_MAIN;

  public admin_perf_main() {
  }

  /**
   * Set once by _jspx_init; nothing else reads it.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request; the outer finally always flushes the writer and releases the page
   * context, including on the early login return.
   */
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
      // The arguments mean no error page, session enabled, an 8192-char buffer and autoflush; the
      // later out.clear() calls work only while the output is still in this unflushed buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

	// These three headers keep browsers and proxies from caching the page, so each visit re-runs
	// the access checks.
	response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 // Replaces the content type set earlier with the configured charset.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');

AustinContext austinContext = null;
// Locking the session stops two concurrent requests of the same session from each creating a
// context and one replacing the other.
synchronized (session)
{
	austinContext = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (austinContext == null)
	{
	  try {
	    austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	  } catch (Exception exc) {
	    throw new ServletException ( " Cannot create bean of class austin.context.AustinContext", exc );
	  }
	  pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
	}
}

      out.write('\n');
 
if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid())
{
  // remember the requested page and send the user to the login page
  HttpServletRequest fax = new FuzaoRequest(request);
  // The requested URI passes through validateGotoURL before it is stored as the post-login target.
  String url = austinContext.getGUIContext().validateGotoURL(fax.getRequestURI());
  austinContext.getGUIContext().setJSPForwardURL(url);

      out.write('\n');
      // Discards the buffered whitespace so the forward starts from an empty response.
      out.clear();
      pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

// Skips all rendering and cleanup below; registerJSP has not yet run, so there is nothing to
// unregister.
return;
}

try
{
// Paired with FuzaoThread.unregisterThread in the finally block, which runs even when rendering
// fails.
FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

// The "Page::" timer begun here is ended in the finally block, just before the log is dumped.
austinContext.getPerfLog().reset();
austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

// True only when the user lacks the "<pageId>__view" action and subMenu is none of the exempt
// pages listed; those pages never count as lacking view access.
boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
// A page id starting with "HELP_" gives indexOf 0 and is never invalidated, even for Austin-only
// pages viewed by a non-Austin user.
if ((noViewAccess || (austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin()))
    && (austinContext.getPageId(subMenu).indexOf("HELP_") != 0))
{
  // Does not stop rendering; the body below shows a privilege warning instead of content.
  austinContext.setValid(false);
}

austinContext.getGUIContext().setCurrentSubMenu(subMenu);

final int cid = austinContext.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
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
      // initialTime is read by the footer script to report client-side load time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Stopped in the footer; its getDiff() is shown as server milliseconds and recorded in
 // AustinPerformance.
 AustinTimer timer = new AustinTimer();
 // Splits the locale parameter on underscores: "en_US" gives ("en","US",""), "de" gives
 // ("de","",""), and an empty value gives three empty parts.
 if (null != fuzaoRequest.getParameter("locale"))
  {
    String locale = fuzaoRequest.getParameter("locale");
    String lang = "";
    String country = "";
    String variant = "";

    StringTokenizer tok = new StringTokenizer(locale,"_");
    if (tok.hasMoreTokens())
    {
       lang = tok.nextToken();
       if (tok.hasMoreTokens())
       {
          country = tok.nextToken();
          if (tok.hasMoreTokens())
             variant = tok.nextToken();
       }
    }
    austinContext.getLocaleContext().setLocale(new Locale(lang, country, variant));
}
//log this activity
if ((1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag()) == 1) {
  int userId = ((IUserData)austinContext.getSecurityContext()).getUserId();
  // Austin users are recorded under the context's current company id, others under their own
  // company id.
  int cidToInsert = austinContext.isAustin() ? cid : ((IUserData)austinContext.getSecurityContext()).getCompanyId();
  GenSecLogUseractivityTable.insert(austinContext,new GenSecLogUseractivity(userId, cidToInsert, subMenu, new Date()));
          }


austinContext.getLocalContext().setPage(subMenu);

  // Header timer; ended after the path script, then the body timer begins.
  austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));
// A display_look parameter changes the look before any of its stylesheet or paragraph markup is
// written.
if (null != fuzaoRequest.getParameter("display_look"))
{
// changes the displayed stylesheet
austinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(austinContext, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(austinContext.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(austinContext));
      out.write("\n\n");

// session time-out in seconds; the user is warned one sixth of it before expiry
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// With the default 1800 s, warnInterval is 300, the script checks after (1800-300)*1000 =
// 1,500,000 ms and the message says 300/60 = 5 minutes; the integer division rounds down, so an
// interval under 360 s shows 0 minutes.
int warnInterval = maxInactiveInterval / 6;

      // The emitted script compares the time since the last post with the threshold. If it has
      // been reached, the script asks the user and submits reset_session_form to /blank.jsp;
      // otherwise it reschedules itself for the remaining threshold minus elapsed time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warnInterval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warnInterval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      // IE4 gets a hidden iframe with a form aimed at it; other browsers get a small popup that
      // writes its own form and confirm script, then closes.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// navigation path of the active page, e.g. "Home > Work > Personal"
StringBuffer h1 = new StringBuffer();
// h1 holds the table wrapper; h2 holds the row's cells and is rebuilt from the inside out as
// parents are added.
StringBuffer h2 = new StringBuffer();

TopMenu2 parent2 = austinContext.getMenu(subMenu);
// The colour scheme is used only for the separator image between path entries.
IColorScheme color = austinContext.getGUIContext().getColorScheme(parent2.getColorSchemeName());

  h1.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

   // The active page is the last cell, bold and not linked, taking the remaining width.
   h2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  h2.append("<b><font color='#111111'>");

   h2.append(parent2.getMainPageName(austinContext));

  h2.append("</font></b></td>");

  // each parent menu is put in front of the path as a link, followed by a separator
  while(parent2.getParentMenu() != null)
  {
  // Each pass prepends a linked parent cell and a separator to the previous cells. For page P
  // under menu M under top menu T, the row ends as T link, separator, M link, separator, P cell.
  parent2 = parent2.getParentMenu();

  // the top menu shows its name, the others their main page name
  String parentCaption = (null == parent2.getParentMenu())  ?  parent2.getName()  :  parent2.getMainPageName(austinContext);

  StringBuffer child = h2;
  h2 = new StringBuffer();

  h2.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  h2.append(austinContext.getPageURL(parent2.getMainPageId()));
  h2.append("'><b><font color='#111111'>");
  h2.append(parentCaption);
  h2.append("</font></b></a></td>");

  h2.append("<td valign='middle'>" + color.getSeparatorImgTag(austinContext) + "</td>");

  // The previous cells come after the new parent, so the outermost menu ends up first.
  h2.append(child);

  }

  h1.append(h2);

 h1.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages flagged as addable, a link is handed to the left frame's last-visited list. The HTML
// is escaped with escapeForJS because it is placed inside a single-quoted JavaScript string.
if (austinContext.getPageAddFlag(subMenu))
{
 StringBuffer sb = new StringBuffer();
 sb.append("<a class=popupMenu target=rightframe href=\"")
   .append(austinContext.getPageURL(subMenu))
   .append("\">")
   .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
   .append(austinContext.getPageTitle(subMenu))
   .append("</td></a>");

       out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinContext.getPageId(subMenu));
      out.write("';\n");
      // Walks top.frames[0].frames[0].frames[0], checking each step for null, so the script does
      // nothing when the frame layout is missing.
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
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(sb.toString()));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
 }
      // The fixed parts of h1 use single-quoted attributes, so they contain no double quotes
      // inside this double-quoted JavaScript string.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(h1.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
 austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu)); 
 austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

// Set false by the access check above.
if (!austinContext.isValid())
{

      out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(austinContext.getGUIContext().getLook().endParagraph());

   // Resets the session-scoped flag so the warning does not carry over to the next request.
   austinContext.setValid(true);
}
else
{
// this is where the website's content goes

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
 
  // Built from the request and rendered as the back table after the tool paragraphs.
  final BackLink backLink = new BackLink(fuzaoRequest);

      out.write('\n');
 // Each of the five blocks shows one tool's title and description only if the user holds that
 // page's view action; with none, only the back table appears.
 if (((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_PERF_PROFILE__view)) { 
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE, austinContext.getPageTitle(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE), ResourceList.PAGE_OBJ_ADM_PERF_PROFILE, fuzaoRequest));
      out.print(austinContext.getPageDescription(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE));
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().endParagraph());
      out.write('\n');
 } 
      out.write('\n');
 if (((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS__view)) { 
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS, austinContext.getPageTitle(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS), ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS, fuzaoRequest));
      out.print(austinContext.getPageDescription(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS));
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().endParagraph());
      out.write('\n');
 } 
      out.write('\n');
 if (((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_PERF_INFO__view)) { 
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_PERF_INFO, austinContext.getPageTitle(ResourceList.PAGE_OBJ_ADM_PERF_INFO), ResourceList.PAGE_OBJ_ADM_PERF_INFO, fuzaoRequest));
      out.print(austinContext.getPageDescription(ResourceList.PAGE_OBJ_ADM_PERF_INFO));
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().endParagraph());
      out.write('\n');
 } 
      out.write('\n');
 if (((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_DB_PERF_INFO__view)) { 
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO, austinContext.getPageTitle(ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO), ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO, fuzaoRequest));
      out.print(austinContext.getPageDescription(ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO));
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().endParagraph());
      out.write('\n');
 } 
      out.write('\n');
 if (((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPEC_CACHE__view)) { 
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_CACHE, austinContext.getPageTitle(ResourceList.PAGE_OBJ_SPEC_CACHE), ResourceList.PAGE_OBJ_SPEC_CACHE, fuzaoRequest));
      out.print(austinContext.getPageDescription(ResourceList.PAGE_OBJ_SPEC_CACHE));
      out.write("\n");
      out.print(austinContext.getGUIContext().getLook().endParagraph());
      out.write('\n');
 } 
      out.write('\n');
      out.print(backLink.displayBackTable(austinContext));
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

}

// this is where the website's content ends

austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));
      // The browser computes client time from initialTime; the server time is added below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Timer errors are printed and swallowed, so they never reach the outer catch, which would
 // replace the page with the error script.
 try
  {
   timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
   // Records this request's server time under the page id.
   AustinPerformance.update(subMenu, timer.getDiff());
  }
  catch (Throwable th_for_timer) { th_for_timer.printStackTrace(); }
      out.write("\n// alert(sPerformance);\n</script>\n\n");
 // The look's bottom row closes the page body.
 out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu)); 
      out.write("       \n\n</body>\n</html>\n");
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
catch (Throwable e)
{
// script sending the browser to the static error page
String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" 
+ Tools.getURL (austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) 
+ "\"\n"
+ "</script>\n";

// errorScript by default sends the top window to the static error page.
try
{
do { // entered only once

  // AustinException failures are not logged here; everything else is logged as "Not an
  // AustinException".
  if (!(e instanceof AustinException))
  {
    Logger.getLogger("jsp.footer").error("Not an AustinException", e);
  }

  // Only when exception_visible is configured as "true" and the user is Austin does the formatted
  // stack trace replace the redirect script.
  if ("true".equals(Configuration.getValue("exception_visible","")) && austinContext.isAustin())
{
  CharArrayWriter cout = new CharArrayWriter(1000);
  PrintWriter out_error = new PrintWriter(cout);
  e.printStackTrace(out_error);
  String html = UtilBean.showError(austinContext, cout.toString());
  errorScript = html;
  out_error.close();
}
} while (false);

  }
  catch (Throwable t) {}
  finally {
  // Runs even if building the error output threw, because that Throwable is swallowed above, so
  // some script is always written.
  out.println(errorScript) ;
}
}
finally
{
  try
  {
   // Order matters: clean up, end the page timer, start a transaction, dump the perf log, commit.
   // Any Throwable in these steps rolls back, and cleanUp runs in every case.
   austinContext.getDBContext().cleanUp();

  // stop internal intermediate page stopwatch
  austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));

  austinContext.getDBContext().useTransaction();

  // dump performance statistics
  austinContext.getPerfLog().dump();
  // commit DB changes
  austinContext.getDBContext().commit();

  }
  catch (Throwable e)
  {
    austinContext.getDBContext().rollback();
      e.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", e);
  }
  finally
  {
    // Cleanup any dB connections that we are using.
    austinContext.getDBContext().cleanUp();
  }
  // Unregisters the thread registered before rendering, on both the success and the error path.
  FuzaoThread.unregisterThread();
}

// With no forward pending, only trailing whitespace is written.
if (null == austinContext || null == austinContext.getGUIContext() || !austinContext.getGUIContext().isJSPForwardSet())
{
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
}
else {
String forwardURL = "";
StringBuffer forwardParams = new StringBuffer("");
HashMap forwardParamsHM = austinContext.getGUIContext().getJSPForwardParams();

// the first parameter is introduced by ?, the following ones by &.
// If the forward URL already contains a ?, the result has more than one ?.
int i = 0;
// Parameters {a=1, b=2} with URL "/x.jsp" give "/x.jsp?a=1&b=2", in HashMap iteration order; keys
// and values are appended as they are.
if ((null != forwardParamsHM)
    && (forwardParamsHM.size() > 0))
{

    java.util.Iterator forwardParamsIterator = forwardParamsHM.entrySet().iterator();
    while (forwardParamsIterator.hasNext()) {
 Map.Entry m = (Map.Entry)forwardParamsIterator.next();
        String key = (String)m.getKey();
        String value = (String)m.getValue();

        forwardParams.append((i == 0)  ?  
              ("?" + key + "=" + value + "") :
              ("&" + key + "=" + value + ""));
        i += 1;
    }
}

 forwardURL = austinContext.getGUIContext().getJSPForwardURL() + forwardParams.toString();

      // Drops the rendered page so that only the forward target's output is sent. This works only
      // if the page still fits in the 8192-char buffer; once autoflush has sent content, clear
      // throws.
      out.clear();
      pageContext.forward(forwardURL);
 
}

} catch (Exception ex) {
// Exceptions, including the ServletException from bean creation, clear any buffered output and go
// to handlePageException; Errors are rethrown unchanged, and other Throwables are wrapped.
if (out != null && out.getBufferSize() != 0)
out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(ex);
} catch (Error err) {
throw err;
} catch (Throwable t) {
throw new ServletException(t);
} finally {
// Flushes whatever remains buffered and returns the page context to the factory.
if (out instanceof JspWriterImpl) {
((JspWriterImpl) out).flush();
}
if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
