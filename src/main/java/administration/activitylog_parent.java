/*
 * Serves one administration parent page that lists links to three child pages. It first finds or
 * creates a session-wide AustinContext, forwards unauthenticated users to the login page, and
 * works out whether the user may see this page. It then applies an optional locale switch, records
 * a page visit when the user's log flag asks for it, and writes the head with a session-timeout
 * script. Next come the breadcrumb path and a body with one paragraph per child page the user may
 * view. The inner finally always closes the performance log in its own transaction and unregisters
 * the thread, and a pending JSP forward set on the GUI context is followed at the end.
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

public
class activitylog_parent extends HttpJspBase {
  /**
   * Page id behind every lookup on this page: URL, page id, title, access check, performance
   * labels and the activity record. It is static and not final, so all instances share it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_ALG_PARENT;
  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag is set once. It does no other work, so the call made on each request
   * does nothing after the first.
   */
  public final synchronized void _jspx_init()
    throws JasperException
  {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles the whole request. The outer catches send Exceptions to handlePageException, rethrow
   * Errors and wrap other Throwables; its finally flushes the writer and releases the page context
   * on every path.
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
      // Asks for a session, an 8192-character buffer and autoflush. The buffer is what lets
      // out.clear() discard output before a forward, as long as nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                                                "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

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

      // No-cache headers make the browser refetch the page, so access rights and the timeout
      // script reflect the current state.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset; this only
      // takes effect while the response is still uncommitted.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

      // Initialize beans


AustinContext ctx = null;
// Locking the session stops two concurrent requests of one session from each creating a context
// and overwriting the other's, so one AustinContext is shared by all pages of the session.
synchronized (session) {
  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null){
    try {
      ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
    } catch (Exception e) {
      // This ServletException reaches the outer catch(Exception) and goes to handlePageException.
      throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}
      out.write("\n");

      // CHECK if page is authenticated

if (!((ISecurityAuthenticationHandler)(ctx.getSecurityContext())).isValid()) {
  // When not authenticated, the requested URI, checked by the GUI context, is stored as the JSP
  // forward URL. Buffered output is then cleared and the request is forwarded to the login page,
  // and the return skips all rendering; the outer finally still releases the page context.
  HttpServletRequest newRequest = new FuzaoRequest(request);
  String jspForwardURL = ((ctx.getGUIContext()).validateGotoURL(newRequest.getRequestURI()));
  (ctx.getGUIContext()).setJSPForwardURL(jspForwardURL);
 



              out.write("\n"); 
                  
              out.clear();
              pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                  

              return;
                
}


// Everything after authentication runs here, so the matching finally always ends the performance
// log, commits or rolls back its work and unregisters the thread, even if rendering fails.
try{
  // Register JSP
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  // Initialize performance log.
  ctx.getPerfLog().reset();
  // The performance log is reset and then opens the top-level "Page::" section, which is closed in
  // the finally below.
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
  // True only when this page is none of the exempt pages (no-privilege, sign-out, effective
  // company, renderer, workflow step) and the user lacks the "<pageId>__view" action. For page id
  // "X" the action checked is "X__view".
  boolean noPageAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
      (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))) &&
      ( (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
  boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

  // help pages stay accessible
  if( (noPageAccess || austinOnlyDenied) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0) ){
      ctx.setValid(false); 
  }

  // set current submenu.
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  // Read once here and used only as the logged company when the user is an Austin user.
  int companyId=	ctx.getCompanyId();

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
      out.write("\n");
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n"); 

// check on performance
AustinTimer	austinClock = new AustinTimer();
// The locale parameter is split on "_" into at most three parts, and further tokens are ignored.
// "de_CH" gives language "de", country "CH" and an empty variant; "fr" gives only a language.
if (null != fuzaoRequest.getParameter("locale")) {
  String langTag	= fuzaoRequest.getParameter("locale");
  String szLanguage	= "";
  String szCountry	= "";
  String szVariant	= "";
  StringTokenizer st = new StringTokenizer(langTag,"_");
  if (st.hasMoreTokens()) {
    szLanguage = st.nextToken();
    if (st.hasMoreTokens()) {
      szCountry = st.nextToken();
      if (st.hasMoreTokens()) {
        szVariant = st.nextToken();
      }
    }
  }
  Locale locCustom	= new Locale(szLanguage, szCountry, szVariant);
  // The locale is stored on the session-scoped context.
  ctx.getLocaleContext().setLocale(locCustom);
}

// Only bit 0 of the log flag matters: flag 3 gives 3 & 1 = 1 and logs, flag 2 gives 0 and does
// not. Each page view inserts one row with user, company, page id and the current time.
if ((((IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
    int user = 0;
    user = ((IUserData)ctx.getSecurityContext()).getUserId();
    // Austin users are logged under the context's current company id, all others under their own
    // company.
    int logCompanyId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    
    
    GenSecLogUseractivityTable.insert(
      ctx,
      new GenSecLogUseractivity(user, logCompanyId, subMenu, new Date())
    );
}

  ctx.getLocalContext().setPage(subMenu);
  

  // Opens the header section, which is closed after the breadcrumb script is written.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));  
// The look is rebuilt before its stylesheet is printed below, so a display_look change applies to
// this very page.
if (null != fuzaoRequest.getParameter("display_look")) {
    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}

      out.write("\n\n\n<html>\n<head>\n<title>"); 
      out.print(Tools.displayTitle(ctx, subMenu)); 
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset="); 
      out.print(Const.CHARSET_VALUE); 
      out.write("\">\n\n"); 
      out.print(UtilBean.getHeadFont()); 
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n"); 
      out.write("\n\n"); 
      out.print(ctx.getGUIContext().getLook().getStyleSheet()); 
      out.write("\n\n"); 
      out.print(UtilBean.getAppFont(ctx)); 
      out.write((char)10); 
      out.write((char)10); 
      
    // Falls back to 1800 seconds when checkInt rejects the configured value, and warns one sixth
    // of the timeout ahead. For 1800 the warning is 300 s, the timers fire after (1800-300)*1000 =
    // 1500000 ms, and the message says 300/60 = 5 minutes. The minutes are truncated, so 200 s
    // shows 3.
    int nSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int nSecondsWarn = nSeconds / 6;
    
      // Both script functions compare the time since the last post with the threshold. Past it,
      // they ask the user and submit a reset form, then re-arm; otherwise they re-arm for the
      // remaining time. The IE4 branch posts through a hidden iframe, the other branch through a
      // small popup window.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in "); 
      out.print(nSecondsWarn/60); 
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in "); 
      out.print(nSecondsWarn/60); 
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", "); 
      out.print((nSeconds - nSecondsWarn)*1000); 
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n"); 
      out.print(UtilBean.getToolbarPos(ctx)); 
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"); 
            
// Builds the breadcrumb shown in the parent window's path_of_active_page element.
StringBuffer active_page_path	= new StringBuffer();
TopMenu2	menu	= null;	
StringBuffer html			= new StringBuffer();
IColorScheme	colorScheme	= null;
String		page_name	= null;

// Displaying the path of the current page
menu					= ctx.getMenu(subMenu);
colorScheme				= ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
active_page_path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The current page is the last cell: bold, with no link, and taking the remaining width.
html.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
html.append("<b><font color='#111111'>");
html.append(menu.getMainPageName(ctx));
html.append("</font></b></td>");

// Each step up prepends a linked cell and a separator image, so the final order runs from root to
// current page. With current C, parent B and root A the row reads A, B, C. The root shows its menu
// name, the other levels their main page name.
while (menu.getParentMenu() != null)
{
	menu		= menu.getParentMenu();
	page_name	= (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
	html = new StringBuffer() 
		.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='")
		.append(ctx.getPageURL(menu.getMainPageId()))
		.append("'><b><font color='#111111'>")
		.append(page_name)
		.append("</font></b></a></td>")
		.append("<td valign='middle'>")
		.append(colorScheme.getSeparatorImgTag(ctx))
		.append("</td>")
		.append(html);
}

active_page_path.append(html);
active_page_path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n"); 
// For pages with the add flag, the page is offered to the left frame's LastVisitedModule through
// addLink(subMenu, href). Each nested frame, top.frames[0].frames[0].frames[0], is null-checked
// before use, and href is escaped for a JavaScript string.
if (ctx.getPageAddFlag(subMenu)) {
	String href = new StringBuffer()
		.append("<a class=popupMenu target=rightframe href=\"")
		.append(ctx.getPageURL(subMenu))
		.append("\">")
        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
		.append(ctx.getPageTitle(subMenu))
		.append("</td></a>")
		.toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '"); 
      out.print(ctx.getPageId(subMenu)); 
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('"); 
      out.print(subMenu); 
      out.write("', '"); 
      out.print(StringUtils.escapeForJS(href)); 
      out.write("');\n           }\n        }\n    }\n"); 
  }
  
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \""); 
      // The breadcrumb HTML is written into a double-quoted JavaScript string, which is why its
      // attributes use single quotes.
      out.print(active_page_path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n"); 
  // Closes the header section and opens the body section.
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
  // After showing the warning, the valid flag is reset. The context lives for the whole session
  // and the checks above only ever set it to false, so without this reset every later page of the
  // session would show the warning too.
  if (!ctx.isValid()) {
    
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
    
      ctx.setValid(true);
  }
  else {
  

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

  // The back link is built from the current request and printed below the paragraphs.
  BackLink newBackLink = new BackLink(fuzaoRequest);
  
      out.write("\n");
// Each child paragraph depends on its own view action, so a user with none of them sees only the
// back link.
if ((((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_ALG_MAIN__view))) {
 
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_ALG_MAIN, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_ALG_MAIN),ResourceList.PAGE_OBJ_ADM_ALG_MAIN, fuzaoRequest)); 
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_ALG_MAIN)); 
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph()); 
      out.write("\n");
}
 
      out.write("\n");
if ((((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_ALG_VIEWLOG__view))) {
 
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG),ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG, fuzaoRequest)); 
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG)); 
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph()); 
      out.write("\n");
}
 
      out.write("\n");
if ((((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW__view))) {
 
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW),ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW, fuzaoRequest)); 
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW)); 
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph()); 
      out.write("\n");
}
 
      out.write("\n");
      out.print(newBackLink.displayBackTable(ctx));
      out.write("\n\n\n\n\n\n\n<!-- start footer -->\n\n"); 
    
  }
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  
      // The client time is measured from the initialTime value written near the top of the page;
      // the server time is then appended to sPerformance.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
// Failures while timing are only printed, so the bottom row and the closing tags are still
// written.
try {
  austinClock.stop();
  out.println("sPerformance += \"[Server (ms): " + austinClock.getDiff() + "]\";");
  AustinPerformance.update(subMenu, austinClock.getDiff());
} catch (Throwable t0) {
  t0.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");

out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
      out.write("\n");

} catch (Throwable t1) {
  // By default the error output is a script that sends the top window to the static error page.
  String sErr = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";
  try {
    // Only throwables that are not AustinException are logged here.
    if (!(t1 instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", t1);
    }
    // The stack trace replaces the redirect only when the exception_visible setting is exactly
    // "true" and the user is an Austin user.
    boolean exceptions_visible = "true".equals(Configuration.getValue("exception_visible", ""));
    if (exceptions_visible && ctx.isAustin()) {
      CharArrayWriter cw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(cw);
      t1.printStackTrace(pw);
      sErr = UtilBean.showError(ctx, cw.toString());
      pw.close();
    }
  } catch (Throwable t2) {       
    // Errors raised while building the error output are ignored; the finally still prints sErr.
    ;
  } finally {
    out.println(sErr);
  }
} finally {
  // cleanUp first clears the page's database state. The page section is then closed and the
  // performance log is dumped inside a fresh transaction that is committed, or rolled back on any
  // throwable, and the finally cleans up once more.
  try {
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  } catch (Throwable t0) {
    ctx.getDBContext().rollback();
    t0.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", t0);		
  } finally {
    ctx.getDBContext().cleanUp();
  }
  // Paired with the registerJSP call made at the start of the inner try.
  FuzaoThread.unregisterThread();
}
 

// Without a pending JSP forward on the GUI context, the request ends with the page already
// rendered.
if ((ctx == null) || (ctx.getGUIContext() == null) || (!ctx.getGUIContext().isJSPForwardSet())) {

  

      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      return; 
}

// Builds a query string from the forward parameters: "?" before the first pair and "&" before each
// later one, with values appended as they are. {a=1, b=2} can give "?a=1&b=2", with pairs in
// HashMap iteration order rather than insertion order.
StringBuffer jspForwardParams = new StringBuffer("");
HashMap jspForwardHashParams = ((ctx.getGUIContext()).getJSPForwardParams());
if (null != jspForwardHashParams)   {
  if (jspForwardHashParams.size() > 0) {
    int i = 0;
    Set    jspForwardParamsEntrySet = jspForwardHashParams.entrySet();
    for (Iterator itParams =  jspForwardParamsEntrySet.iterator(); itParams.hasNext(); )  {
      Map.Entry  entry       = (Map.Entry)itParams.next();
      String     attrName    = (String)entry.getKey();
      String     attrValue   = (String)entry.getValue();
      if (i == 0) {
        jspForwardParams.append("?");
        jspForwardParams.append(attrName).append("=").append(attrValue).append("");
      } else {
        jspForwardParams.append("&");
        jspForwardParams.append(attrName).append("=").append(attrValue).append("");
      }
      i++;
    }
  }
}

String gotoJSPURL = ctx.getGUIContext().getJSPForwardURL();

      // Clearing drops what is still buffered, because a forward requires a response that has not
      // been committed.
      out.clear();
      pageContext.forward(gotoJSPURL + jspForwardParams.toString());
    } catch (Exception ex) {
      // Unflushed output is discarded before handlePageException builds the error response.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(ex);
      }
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever output remains before the page context goes back to the factory.
      if (_jspx_out instanceof JspWriterImpl) {
        ((JspWriterImpl)_jspx_out).flush();
      }
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
