/*
 * Serves the item data entry page. It sets no-cache headers and fetches or creates the
 * session-scoped context bean "ctx", which holds the shared security, GUI, locale, session,
 * performance-log and database state. It sends users who are not logged in to the login page. It
 * then checks view privilege and writes the HTML head, which carries a session-timeout warning
 * script, a breadcrumb trail and an optional bookmark link. The body is rendered by a stand-alone
 * widget. Finally blocks end the timing, commit or roll back the database context, and then honour
 * any JSP forward URL left on the GUI context.
 */
package cyvaro;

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

import trigo_rendering.interfaces.IStandAloneWidget;

public class item_data_entry extends HttpJspBase {


  /**
   * Page identifier used for every lookup on the context: URL, page id, menu, privileges, activity
   * log and performance statistics. It is static, so all requests share it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY;
  Logger logger = Logger.getLogger("jsp.renderer");

  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests read and set the init flag one at a time; after
   * the first call it does nothing.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Per-request entry point. The outer handler sends Exceptions to handlePageException after
   * clearing the buffer, rethrows Errors, and wraps any other Throwable in ServletException. Its
   * finally flushes the writer and releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // The arguments give no error page, require a session, use an 8192-byte buffer and enable
        // autoFlush. Buffering is what lets the later out.clear() calls drop already written text
        // before a forward, as long as the buffer has not been flushed yet.
        pageContext = _jspxFactory.getPageContext(this, request, response,
        			"", true, 8192, true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
    
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write("\n\n");

	//   CACHE CONTROL
    response.setHeader("Pragma", "No-Cache");
   response.setDateHeader("Expires", 0);
   response.setHeader("Cache-Control", "no-Cache");
    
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
  // setHeader replaces the earlier values of the same names, so the response ends up with Expires
  // "-1" and Cache-Control "no-cache" from these lines.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");
  
  out.write("\n\n");
  out.write("\n\n");
  // Replaces the ISO-8859-1 content type set when the page context was created with the configured
  // charset.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
  
  out.write('\n');
   // Locking on the session stops two parallel requests of one session from each creating and
   // storing their own "ctx" bean. A missing bean is created with Beans.instantiate and stored in
   // session scope.
   AustinContext _jspx_th_jsp_useBean_0 = null; synchronized (session) {
    _jspx_th_jsp_useBean_0 = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (_jspx_th_jsp_useBean_0 == null ){
      try {
        _jspx_th_jsp_useBean_0 = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", _jspx_th_jsp_useBean_0, PageContext.SESSION_SCOPE);
    }
  }
  out.write('\n');
   String forwardUrl;
// Verify the login, if it's none, we just send the page to
//  the login page
if (!((ISecurityAuthenticationHandler) _jspx_th_jsp_useBean_0.getSecurityContext()).isValid()) {
   FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
   // The requested URI, passed through validateGotoURL, is saved as the JSP forward URL on the GUI
   // context. The buffer is then cleared and the request forwarded to the login page; the return
   // skips the rest of the page.
   forwardUrl = _jspx_th_jsp_useBean_0.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
   _jspx_th_jsp_useBean_0.getGUIContext().setJSPForwardURL(forwardUrl);
  out.write('\n');
 out.clear(); pageContext.forward(Tools.getURL(_jspx_th_jsp_useBean_0, ResourceList.PAGE_OBJ_ENTER_LOGIN)); return;
}

try {
  // Paired with FuzaoThread.unregisterThread in the finally block below, which runs whether or not
  // the page succeeds.
  FuzaoThread.registerJSP(_jspx_th_jsp_useBean_0.getPageURL(subMenu));
  // setup the List of request parameters
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  // We start the timer for this page
  _jspx_th_jsp_useBean_0.getPerfLog().reset();
  // Opens the "Page::" timing span. Its end and the dump of the log happen in the finally block,
  // so they run even when rendering throws.
  _jspx_th_jsp_useBean_0.getPerfLog().begin("Page::" + _jspx_th_jsp_useBean_0.getPageURL(subMenu));
  
  // -----------------------------------------------
  // Let's check if we *really* have privileges to view this page
  // -----------------------------------------------
  boolean forceInValid = // No access to certain pages
		(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler) _jspx_th_jsp_useBean_0.getSecurityContext()).hasAccess(
                ObjectActionInfo.getObjectActionId(_jspx_th_jsp_useBean_0.getPageId(subMenu) + "__view")) &&
		subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
		// Renderer is allowed
		subMenu != ResourceList.PAGE_OBJ_RENDERER &&
		subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
		// Allow Logout
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
		;
  
  // -----------------------------------------------
  boolean invalid = forceInValid || ((_jspx_th_jsp_useBean_0.getPageAustinOnlyFlag(subMenu)) && (!_jspx_th_jsp_useBean_0.isAustin()));
  // Pages whose id starts with "HELP_" are never marked invalid here. For the others, the false
  // valid flag is read later, just before the body is written.
  if (invalid &&
	  !_jspx_th_jsp_useBean_0.getPageId(subMenu).startsWith("HELP_") // Do not apply this rule for help pages
	 ) {
      _jspx_th_jsp_useBean_0.setValid(false);
  	}
	
  _jspx_th_jsp_useBean_0.getGUIContext().setCurrentSubMenu(subMenu);
  // companyId is the context's company; it is used below as the logging company for users where
  // isAustin() is true.
  int companyId = _jspx_th_jsp_useBean_0.getCompanyId();
  // -----------------------------------------------
  // Beginning of the page itself...
  // -----------------------------------------------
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
  // The client start time is read back by the footer script to report client-side load time.
  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// The server-side timer runs from here until the footer. It is stopped there, and its difference
// is written into the page and passed to AustinPerformance.update.
AustinTimer perfTimer = new AustinTimer();
// Let's set the default if 'locale' is set
if (null != fuzaoRequest.getParameter("locale"))
{
  // The value is split at underscores into language, country and variant, and missing parts stay
  // "". For example, "fr_CA" gives Locale("fr", "CA", ""), and an empty value yields no tokens,
  // giving Locale("", "", "").
  String newLocale = fuzaoRequest.getParameter("locale");
  String country = "";
  String language = "";
  String variant = "";
  StringTokenizer st = new StringTokenizer(newLocale, "_");
  if (st.hasMoreTokens())
  {
    language = st.nextToken();
    if (st.hasMoreTokens())
    {
      country = st.nextToken();
      if (st.hasMoreTokens())
        variant = st.nextToken();
    }
  }
  _jspx_th_jsp_useBean_0.getLocaleContext().setLocale(new Locale(language, country, variant));
}

// Only the lowest bit of the user's log flag turns on activity logging. A flag of 3 logs (3 & 1 ==
// 1), while 2 does not. Each logged view inserts the user id, a company id, the page id and the
// current time.
if ((1 & ((IUserData) _jspx_th_jsp_useBean_0.getSecurityContext()).getLogFlag()) == 1)
{
  int userId = ((IUserData) _jspx_th_jsp_useBean_0.getSecurityContext()).getUserId();
  
  // Users for whom isAustin() is true are logged against the context's company; all others are
  // logged against the company in their own user data.
  int userLogCompanyId =
      ((true == _jspx_th_jsp_useBean_0.isAustin()) ?
            companyId : ((IUserData) _jspx_th_jsp_useBean_0.getSecurityContext()).getCompanyId());

  GenSecLogUseractivityTable.insert(
      _jspx_th_jsp_useBean_0,
      new GenSecLogUseractivity(
        userId,
        userLogCompanyId,
        subMenu,
        new Date()));
}

_jspx_th_jsp_useBean_0.getLocalContext().setPage(subMenu);

// Opens the header timing span, which ends after the breadcrumb script.
_jspx_th_jsp_useBean_0.getPerfLog().begin("Page::Header::"+ _jspx_th_jsp_useBean_0.getPageURL(subMenu));
// If there is a look that is specified use that look
if ( null != fuzaoRequest.getParameter("display_look")) {
         _jspx_th_jsp_useBean_0.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}

  out.write("\n\n\n<html>\n<head>\n<title>");
  out.print( Tools.displayTitle(_jspx_th_jsp_useBean_0, subMenu));
  out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print( Const.CHARSET_VALUE);
  out.write("\">\n\n");
  out.print( UtilBean.getHeadFont());
  out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
  out.write("\n\n");
  out.print( _jspx_th_jsp_useBean_0.getGUIContext().getLook().getStyleSheet());
  out.write("\n\n");
  out.print( UtilBean.getAppFont(_jspx_th_jsp_useBean_0));
  out.write("\n\n");

	// start JS to prompt user if they want to reset their session
	int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	int warningTime = maxInactiveInterval / 6;  // warn when 1/6 of inactive time is left
	
  // There are two client variants. The IE4 path submits a hidden form into a hidden iframe, and
  // other browsers get a small popup that asks and submits. If the warning time has not yet
  // passed, each variant reschedules itself for the remaining milliseconds.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print(  (maxInactiveInterval - warningTime) * 1000 );
  out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print( warningTime / 60 );
  out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (maxInactiveInterval - warningTime) * 1000 );
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (maxInactiveInterval - warningTime) * 1000 );
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print(  (maxInactiveInterval - warningTime) * 1000 );
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print( warningTime / 60 );
  out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (maxInactiveInterval - warningTime) * 1000 );
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (maxInactiveInterval - warningTime) * 1000 );
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (maxInactiveInterval - warningTime) * 1000 );
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (maxInactiveInterval - warningTime) * 1000 );
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print( UtilBean.getToolbarPos(_jspx_th_jsp_useBean_0));
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

   // The trail starts with the current page name (not a link) and walks up the parents. Each
   // parent's linked cell and a separator image are put in front of what was built so far. For
   // current page C under B under A, the result reads A, B, C. The root shows getName(), and the
   // intermediate menus show their main page name.
   StringBuffer sbTitleTrail = new StringBuffer();
   StringBuffer sbMenuBuffer = new StringBuffer();

	TopMenu2 topmenu = _jspx_th_jsp_useBean_0.getMenu(subMenu);
	IColorScheme colorScheme = _jspx_th_jsp_useBean_0.getGUIContext().getColorScheme(topmenu.getColorSchemeName());
                      
   sbTitleTrail.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
   sbMenuBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
   sbMenuBuffer.append("<b><font color='#111111'>");
   sbMenuBuffer.append(topmenu.getMainPageName(_jspx_th_jsp_useBean_0));
   sbMenuBuffer.append("</font></b></td>");

   while (topmenu.getParentMenu() != null) {
      topmenu = topmenu.getParentMenu();
      String title = (null == topmenu.getParentMenu() ? topmenu.getName() : topmenu.getMainPageName(_jspx_th_jsp_useBean_0));
		// stemp keeps the cells built so far so they can be appended after the new parent cell,
		// which gives root-first order.
		StringBuffer stemp = sbMenuBuffer;
		sbMenuBuffer = new StringBuffer();
      sbMenuBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      sbMenuBuffer.append(_jspx_th_jsp_useBean_0.getPageURL(topmenu.getMainPageId()));
      sbMenuBuffer.append("'><b><font color='#111111'>");
      sbMenuBuffer.append(title);
      sbMenuBuffer.append("</font></b></a></td>");
      sbMenuBuffer.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(_jspx_th_jsp_useBean_0) + "</td>");
		sbMenuBuffer.append(stemp);;
   }

   sbTitleTrail.append(sbMenuBuffer);
	sbTitleTrail.append("</tr></table>");

  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      // When the page's add flag is set, the script records the page id. If the nested frame chain
      // top.frames[0].frames[0].frames[0] has a LastVisitedModule instance, it also calls addLink
      // with subMenu and the link HTML, escaped by escapeForJS for the single-quoted JS string.
      if (_jspx_th_jsp_useBean_0.getPageAddFlag(subMenu)) {
         String strBuffer = ("<a class=popupMenu target=rightframe href=\"" + _jspx_th_jsp_useBean_0.getPageURL(subMenu) + "\">" +
				"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
            _jspx_th_jsp_useBean_0.getPageTitle(subMenu) + "</td></a>");
         
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print( _jspx_th_jsp_useBean_0.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print( subMenu);
  out.write("', '");
  out.print(  StringUtils.escapeForJS(strBuffer));
  out.write("');\n           }\n        }\n    }\n");
      }
     
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  // The finished trail HTML is written into the parent frame's path_of_active_page element, if
  // that element exists.
  out.print(  sbTitleTrail.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");
 _jspx_th_jsp_useBean_0.getPerfLog().end("Page::Header::"+ _jspx_th_jsp_useBean_0.getPageURL(subMenu));
_jspx_th_jsp_useBean_0.getPerfLog().begin("Page::Body::"+ _jspx_th_jsp_useBean_0.getPageURL(subMenu));

// Just before displaying here, check the privilege.
if (!_jspx_th_jsp_useBean_0.isValid() ) {
   out.println(_jspx_th_jsp_useBean_0.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
  	out.println(_jspx_th_jsp_useBean_0.getGUIContext().getLook().endParagraph());
   _jspx_th_jsp_useBean_0.setValid(true);
   // ... and just stop... (no need to display here!)
} else {

  out.write("\n");
  out.write("\n\n\n");
  out.write("\n");
String sDefaultFile;
String sSeqName = "item_data_entry_top_widget_seq";
// alternate the default widget name between two values on each request
int seq = StringUtils.checkInt((String)_jspx_th_jsp_useBean_0.getSessionContext().getFromSession(sSeqName), 0);
_jspx_th_jsp_useBean_0.getSessionContext().saveIntoSession(sSeqName, (seq + 1) % 2 + "");
sDefaultFile = "ITEM" + seq;

String sPage = "content/ItemDataEntryScreen";
// A "name" request parameter replaces the alternating default; concatPath joins the chosen name
// with "/" to form the widget's static id.
String sStaticID = StringUtils.concatPath("/", StringUtils.checkString(fuzaoRequest.getParameter("name"), sDefaultFile));
// The rendering manager builds a widget for the "content/ItemDataEntryScreen" page template. plug
// then renders it straight into this page's writer.
IStandAloneWidget widget = _jspx_th_jsp_useBean_0.getRenderingMgr().getNewStandAloneWidget(fuzaoRequest, sPage, sStaticID, subMenu);

widget.getRenderer().setDebug(false);
widget.plug(fuzaoRequest, out);

  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write("\n\n\n<!-- start footer -->\n\n");
 }   //else for !valid
_jspx_th_jsp_useBean_0.getPerfLog().end("Page::Body::"+ _jspx_th_jsp_useBean_0.getPageURL(subMenu));
  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // A failure in stopping the timer or updating the statistics is only printed, so the rest of the
 // footer is still written.
 try {
  perfTimer.stop();
  out.println("sPerformance += \"[Server (ms): " + perfTimer.getDiff() + "]\";");
  // We update the overall system page performance with the latest value
  AustinPerformance.update(subMenu, perfTimer.getDiff());
} catch (Throwable t) {
  t.printStackTrace();
} 
  out.write("\n// alert(sPerformance);\n</script>\n\n");
  
		// The look's bottom row closes the page body before the closing tags.
		out.println(_jspx_th_jsp_useBean_0.getGUIContext().getLook().displayBottomRow(subMenu));
  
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
  
 // -----------------------------------------------------------------------
 // Catch the exceptions...
 // -----------------------------------------------------------------------

} catch (Throwable t){  // What to show when exception occurs
   // The default message is a script that sends the top window to the static error page. Anything
   // other than an AustinException is also logged. When the config value exception_visible is
   // exactly "true" and isAustin() is true, the stack trace is shown through showError instead. A
   // failure while building the message is swallowed, and the finally still prints msg.
   String msg  = "<script language=\"JavaScript\">\n" +
	"top.document.location.href = \"" + Tools.getURL(_jspx_th_jsp_useBean_0, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	"</script>\n";
	  try {
		  // Log it, if necessary
		  if (!(t instanceof AustinException)) {
			  Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		  }
		  String str = Configuration.getValue("exception_visible", "");
		  if ("true".equals(str) && _jspx_th_jsp_useBean_0.isAustin()) {
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				msg = UtilBean.showError(_jspx_th_jsp_useBean_0, caw.toString()); 
				pw.close();
		  }
	  } catch (Throwable t1) {
	  } finally {
		out.println(msg);
	  }
} finally {
   // The order is: clean up the DB context, close the page timing span, open a transaction, dump
   // the performance log, then commit. Any failure rolls back and logs. Cleanup runs again in the
   // inner finally either way, and unregisterThread follows.
   try {
   	
   	_jspx_th_jsp_useBean_0.getDBContext().cleanUp();
		_jspx_th_jsp_useBean_0.getPerfLog().end("Page::"+ _jspx_th_jsp_useBean_0.getPageURL(subMenu));
   	_jspx_th_jsp_useBean_0.getDBContext().useTransaction();
		_jspx_th_jsp_useBean_0.getPerfLog().dump();
		_jspx_th_jsp_useBean_0.getDBContext().commit();
   } catch (Throwable t) {
   	// On failure, rollback and log
   	_jspx_th_jsp_useBean_0.getDBContext().rollback();
   	t.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", t);
   } finally {
   	_jspx_th_jsp_useBean_0.getDBContext().cleanUp();
   }
   FuzaoThread.unregisterThread();
}

// A forward is done only when the GUI context reports a JSP forward URL. Otherwise just trailing
// newlines are written.
if (null == _jspx_th_jsp_useBean_0 || null == _jspx_th_jsp_useBean_0.getGUIContext()
    || !_jspx_th_jsp_useBean_0.getGUIContext().isJSPForwardSet()) {
	
	
  out.write("\n");
  out.write("\n");
  out.write("\n");
} else {
   StringBuffer params = new StringBuffer("");
   // The forward parameters become a query string: the first entry gets "?key=value" and the rest
   // "&key=value". For example, {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
   HashMap hmApp = _jspx_th_jsp_useBean_0.getGUIContext().getJSPForwardParams();
   if (null != hmApp && hmApp.size() > 0) {
      int i = 0;
      Iterator iter = hmApp.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter.next();
         String aKey = (String) entry.getKey(); // attribute key
         String aVal = (String) entry.getValue(); // attribute value
	      if (i == 0) {
            params.append("?" + aKey + "=" + aVal + "");
         } else {
            params.append("&" + aKey + "=" + aVal + "");
         }
	      i++;
      }
   }

   // Clearing the buffer drops the page already written so the forwarded target produces the
   // response; the return ends processing.
   out.clear(); 
pageContext.forward(_jspx_th_jsp_useBean_0.getGUIContext().getJSPForwardURL() + params.toString()); return;
}

        } catch (Exception ex)
        {
            // Buffered output is discarded only when a buffer exists, so the error page does not
            // follow partial page text.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(ex);
        } catch (Error e) {
            throw e;
        } catch (Throwable ex) {
            throw new ServletException(ex);
        } finally {
            // The flush is done only for JspWriterImpl writers, and the page context goes back to
            // the factory only if the factory was obtained.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
    }
  }
}
