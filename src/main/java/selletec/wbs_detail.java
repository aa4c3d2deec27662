/*
 * Handles one request for the web service detail page. It checks login and view rights, logs the
 * visit and writes a header with a session keep-alive script and a breadcrumb. Then, driven by the
 * "doit" parameter, it creates, updates or loads a web service record together with its WSDL and
 * implementation-script documents, and renders them as an editable form or a read-only table. A
 * session-scoped AustinContext carries security, GUI, database and timing state across requests.
 * Every exit runs database cleanup and thread deregistration before any pending forward is
 * performed.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.WebServiceProtocolEnum;
import austin.enum_.gen.WebServiceStyleEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenWbsWbsWebserviceTable;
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
import austin.web.webactions.gen.NewSpecWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.SelectInputCtrl;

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

import trigo_connectivity.common.WebService;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet page whose request handling all lives in _jspService. The only class-level state is the
 * page id and an init flag.
 */
public class wbs_detail
   extends HttpJspBase {

    /**
     * Page id for this screen. It drives the rights check, URL and title lookups, activity
     * logging, breadcrumb menu and performance timer names.
     */
    static int subMenu = ResourceList.PAGE_OBJ_WBS_DETAIL;


  /**
   * Set once by _jspx_init and never cleared.
   */
  private boolean _jspx_inited = false;

  /**
   * Only flips the init flag on its first call. The method is synchronized, so concurrent first
   * requests see a consistent value.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Maps null to an empty string and replaces the five HTML-special characters with entities,
   * copying every other character unchanged. For example, a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;. It is applied to names and to the hidden doit value before they go into markup.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


  /**
   * Three layers of handling wrap the request. The outer try sends exceptions to
   * handlePageException. The inner try turns any throwable from the page body into an error
   * script, and its finally always cleans up the database and thread. The outermost finally
   * flushes the writer and releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // A later setContentType call replaces this with the configured Const.CHARSET_VALUE charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error-page URL, session required, an 8192-character output buffer and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
      // These results are discarded; neither call affects the page.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Whitespace-only output. It stays in the buffer until flushed, so it does not block the
      // header calls or the out.clear calls below.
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

// disable browser and proxy caching
response.setHeader("Pragma", "no-cache"); // HTTP 1.0
response.setHeader("Expires", "-1");      // HTTP 1.0
response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1


      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

  Object tmpObject = null;
  AustinContext austinContext = null;
// Synchronizing on the session means two concurrent requests from one browser cannot each create a
// context and overwrite each other. The first stores it under "ctx" in session scope, and later
// requests reuse it.
synchronized (session) {
  tmpObject = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (tmpObject == null){
    try {
      tmpObject = Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    }
    catch (Exception exc) {
      // A failed instantiation becomes a ServletException, which the outer catch passes to
      // handlePageException.
      throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", tmpObject, PageContext.SESSION_SCOPE);
  }
}
// From here on the page works only through this shared context object.
austinContext = (AustinContext)tmpObject;


      out.write("\n");

//if context has not been set
if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid()){
  // The user is not authenticated. The requested URI is validated and stored as the forward target
  // so the login page can return here afterwards.
  FuzaoRequest fr = new FuzaoRequest(request);
  String gotoURL = austinContext.getGUIContext().validateGotoURL(fr.getRequestURI());
  austinContext.getGUIContext().setJSPForwardURL(gotoURL);


      out.write("\n");

  // Discards the buffered output so the forward can proceed. The return still runs the outer
  // finally, which flushes and releases the page context.
  out.clear();
  pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
  return;
}


// This try covers everything from the rights check to the footer. Any throwable is caught below
// and rendered as an error script.
try {
// Paired with FuzaoThread.unregisterThread in the finally block, so the registration is undone on
// every path.
FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


// The page-level timer "Page::<url>" starts here and is ended in the finally block just before the
// log is dumped.
austinContext.getPerfLog().reset();
austinContext.getPerfLog().begin("Page::"+austinContext.getPageURL(subMenu));

// Set only when all three hold: the page is not the no-privilege or sign-out page, the user lacks
// the "<pageId>__view" action, and the page is not one of the listed exempt pages. For a page id X
// the action checked is "X__view".
boolean fNoRight = false;
  if (   (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) // bypass those pages
      && (! ((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view"))) // first, break out if there is no view privilege
         // second, if there IS view privilege, anybody can get access
       // Admin the effective company
       // Computer renderer load/estimate
       // Process an item in a workflow step
       // customer can sign out even if it doesn't have rights to view
      && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
           subMenu != ResourceList.PAGE_OBJ_RENDERER &&
           subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
     )
  fNoRight = true;

// see if page is intended for austin personel only
boolean fAustinOnlyPage = austinContext.getPageAustinOnlyFlag(subMenu) && ! austinContext.isAustin();
// indexOf("HELP_") != 0 means the page id does not start with HELP_, so help pages are never
// blocked. Marking the context invalid makes the body render the no-privilege warning instead of
// the form.
if ((fNoRight || fAustinOnlyPage) && austinContext.getPageId(subMenu).indexOf("HELP_") != 0) // disable rights checking for help pages
  austinContext.setValid(false);

austinContext.getGUIContext().setCurrentSubMenu(subMenu);
// Used only for the activity log, and only when isAustin() is true.
int effectiveCompanyId = austinContext.getCompanyId();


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
      // Client-side start time. The script written after the body subtracts it to report client
      // time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Its difference, read after stop() near the end of the page, is reported as server time and
  // stored with AustinPerformance.update.
  AustinTimer perf = new AustinTimer();
  // Set locale from locale parameter
  if (null != fuzaoRequest.getParameter("locale")) {
    // The locale is split on "_" into at most language, country and variant. "fr_CA_X" gives fr,
    // CA, X and "de" gives de, "", "". StringTokenizer skips empty tokens, so "_CA" yields
    // language CA.
    String locale = fuzaoRequest.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    StringTokenizer stok = new StringTokenizer(locale, "_");
    if (stok.hasMoreTokens()) {
      language = stok.nextToken();
      if (stok.hasMoreTokens()) {
        country = stok.nextToken();
        if (stok.hasMoreTokens()) {
          variant = stok.nextToken();
        }
      }
    }
    Locale loc = new Locale(language, country, variant);
    austinContext.getLocaleContext().setLocale(loc);
  }


  // Log user activity
  if ((1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag()) == 1) {
    // we log user activity
    int nUserId        = ((IUserData)austinContext.getSecurityContext()).getUserId();
    // Logging happens only when bit 0 of the user's log flag is set: a flag of 3 logs and a flag
    // of 2 does not. Users for whom isAustin() is true are logged under the effective company;
    // everyone else is logged under their own company.
    int nLogCompanyId  = austinContext.isAustin() ? effectiveCompanyId : ((IUserData)austinContext.getSecurityContext()).getCompanyId();
    GenSecLogUseractivity entry = new GenSecLogUseractivity(nUserId, nLogCompanyId, subMenu, new Date());
    // insert entry

    GenSecLogUseractivityTable.insert(austinContext, entry);
  }

  // set page in ctx
  austinContext.getLocalContext().setPage(subMenu);


austinContext.getPerfLog().begin("Page::Header::"+austinContext.getPageURL(subMenu));

  // The look is rebuilt before the header is written, because its stylesheet is printed just
  // below.
  if (null != fuzaoRequest.getParameter("display_look")) {
    //change displayed look
    String look_name = fuzaoRequest.getParameter("display_look");
    austinContext.getGUIContext().buildLook(look_name);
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
      out.write("\n<script language=\"JavaScript\">\n\n");

    // The timeout defaults to 1800 seconds when the setting is missing or not a number, and the
    // warning window is one sixth of it. With 1800 the check fires after (1800-300)*1000 = 1500000
    // ms and the prompt says 300/60 = 5 minutes. The division is integer division, so 1000 gives
    // 166 seconds and "2 minutes".
    int		session_timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // in seconds
    int		notification_time = session_timeout / 6; // in seconds       
       
      // IE4 browsers reset the session by submitting a form into a hidden iframe; all others get a
      // small popup that submits the same form. When the check runs early, it reschedules itself
      // for the remaining time.
      out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((session_timeout - notification_time) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(notification_time / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - notification_time) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - notification_time) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((session_timeout - notification_time) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(notification_time / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - notification_time) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - notification_time) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - notification_time) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - notification_time) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// build the breadcrumb path of the active page
StringBuffer path_sb = new StringBuffer();
// Breadcrumb markup. tmp_sb starts with the current page's plain bold name as the last cell.
StringBuffer tmp_sb = new StringBuffer();

// The current menu's color scheme supplies the separator image placed between breadcrumb cells.
TopMenu2 menu = austinContext.getMenu(subMenu);
IColorScheme cs = austinContext.getGUIContext().getColorScheme(menu.getColorSchemeName());


  path_sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  tmp_sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  tmp_sb.append("<b><font color='#111111'>");
  tmp_sb.append(menu.getMainPageName(austinContext));
  tmp_sb.append("</font></b></td>");

// Walks up through the parent menus, prepending a linked cell and a separator for each one, so the
// result reads root to current. For menus A>B>C it shows A | B | C. The root uses getName and the
// intermediate menus use their main page name.
while (menu.getParentMenu() != null){
  menu = menu.getParentMenu();

  String menu_name = (null == menu.getParentMenu())?menu.getName():menu.getMainPageName(austinContext);

  // Prepending works by starting a fresh buffer for the new cell and then appending the previous
  // contents to it.
  StringBuffer old_tmp_sb = tmp_sb; // store old sb
  tmp_sb = new StringBuffer();
  tmp_sb.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  tmp_sb.append(austinContext.getPageURL(menu.getMainPageId()));
  tmp_sb.append("'><b><font color='#111111'>");
  tmp_sb.append(menu_name);
  tmp_sb.append("</font></b></a></td>");
  tmp_sb.append("<td valign='middle'>"+cs.getSeparatorImgTag(austinContext)+"</td>"); // separator
  tmp_sb.append(old_tmp_sb);

}
// The fixed markup above uses only single-quoted attributes. The finished string is printed inside
// a double-quoted script string further down.
path_sb.append(tmp_sb);
path_sb.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Only for pages flagged as addable: the page link is handed to the left frame's recent-links
// list. Each nested frame lookup is null-checked, so the script does nothing when the page is not
// inside the expected frameset.
if (austinContext.getPageAddFlag(subMenu)){
  String bookmarkHTML= new StringBuffer().append("<a class=popupMenu target=rightframe href=\"")
        .append(austinContext.getPageURL(subMenu)).append("\">")
        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
        .append(austinContext.getPageTitle(subMenu)).append("</td></a>").toString();


      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinContext.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The bookmark HTML is escaped for JavaScript because it is placed inside a single-quoted
      // script string.
      out.print(StringUtils.escapeForJS(bookmarkHTML));
      out.write("');\n           }\n        }\n    }\n");

}

      // Pushes the breadcrumb into the parent document's path_of_active_page element, if that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path_sb.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");


austinContext.getPerfLog().end("Page::Header::"+austinContext.getPageURL(subMenu));

austinContext.getPerfLog().begin("Page::Body::"+austinContext.getPageURL(subMenu));


// A context invalidated by the rights check shows only a warning. The flag is then reset to true
// so the next request starts valid again.
if (!austinContext.isValid()){
  out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(austinContext.getGUIContext().getLook().endParagraph());
  austinContext.setValid(true);
} else {


      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");



            // doit is the page state and defaults to "add". fEdit is fixed from the incoming value
            // before doit is rewritten below, so only "view" renders read-only.
            String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "add");
            boolean fEdit = ! "view".equals(doit);

            // When wbsId is missing or not a number, this default value acts as the "no record"
            // marker. It is checked again before editing and after saving.
            int nWbsId = StringUtils.checkInt(fuzaoRequest.getParameter("wbsId"), GenWbsWbsWebserviceTable.ID_DEFAULT_VALUE);

            String strWbsName;
            String strWbsDesc;
            String strWbsProtocol;
            String strWbsStyle;
            String strStoreIncoming;
            String strStoreOutgoing;
            String strDeployed;
            String strWsdlDoc;
            String strImplScript;

            // The form fields start from the request, with the table defaults as fallback. For
            // view and edit they are replaced from the loaded record.
            strWbsName = StringUtils.checkString(fuzaoRequest.getParameter("wbsName"), GenWbsWbsWebserviceTable.NAME_DEFAULT_VALUE);
            strWbsDesc = StringUtils.checkString(fuzaoRequest.getParameter("wbsDesc"), GenWbsWbsWebserviceTable.DESC_DEFAULT_VALUE);
            strWbsProtocol = StringUtils.checkString(fuzaoRequest.getParameter("wbsProtocol"), GenWbsWbsWebserviceTable.PROTOCOL_DEFAULT_VALUE);
            strWbsStyle = StringUtils.checkString(fuzaoRequest.getParameter("wbsStyle"), GenWbsWbsWebserviceTable.STYLE_DEFAULT_VALUE);
            strStoreIncoming = StringUtils.checkString(fuzaoRequest.getParameter("wbsStoreIncoming"), GenWbsWbsWebserviceTable.STORE_INCOMING_DEFAULT_VALUE);
            strStoreOutgoing = StringUtils.checkString(fuzaoRequest.getParameter("wbsStoreOutgoing"), GenWbsWbsWebserviceTable.STORE_OUTGOING_DEFAULT_VALUE);
            strDeployed = StringUtils.checkString(fuzaoRequest.getParameter("wbsDeployed"), GenWbsWbsWebserviceTable.DEPLOYED_DEFAULT_VALUE);
            strImplScript = StringUtils.checkString(fuzaoRequest.getParameter("wbsImplScript"), "");
            strWsdlDoc = StringUtils.checkString(fuzaoRequest.getParameter("wbsWsdlDoc"), "");

            // back link
            BackLink backLink = new BackLink(fuzaoRequest);

            TableBean table;

            ButtonList bl = new ButtonList();
            bl.addFirstButton(backLink.displayBackButton(austinContext));

            WebService wbsEdit = null;
            
            // State transitions: submit_add and submit_edit save; add shows an empty form that
            // posts submit_add; view and edit load the record; edit then posts submit_edit. Any
            // other doit value renders the form from request values with no record loaded.
            if ("submit_edit".equals(doit) || "submit_add".equals(doit)){
            	try{
            		
            		// The save runs in one transaction. It is committed on success and rolled back
            		// on AustinException. Any other throwable goes to the page-level handler, and
            		// the finally block's cleanUp still runs.
            		austinContext.getDBContext().useTransaction();

            		if ("submit_add".equals(doit)) {
            			// A checked HTML checkbox without a value attribute is submitted as "on".
            			// Unchecked boxes are not sent, so those fields fall back to their
            			// defaults and become false here.
            			wbsEdit = WebService.createWebService(austinContext, strWbsName, strWbsDesc, strWbsProtocol, strWbsStyle,
            									   "on".equals(strStoreIncoming), "on".equals(strStoreOutgoing), "on".equals(strDeployed));
            		} else {
            		
            			// With no id in the request the record is found by name. An
            			// ArrayIndexOutOfBoundsException from the lookup is treated as "not
            			// found".
            			if (nWbsId == GenWbsWbsWebserviceTable.ID_DEFAULT_VALUE) {
            				try {
            					nWbsId = QueryExec.getWbsIdForWbsName(austinContext, strWbsName);
            				} catch (ArrayIndexOutOfBoundsException e) {
            					throw new AustinException("Error: Could not find web service '" + escapeHtml(strWbsName) + "'");
            				}
            			}
		
            			// reload web service to edit
            			wbsEdit = WebService.getWebServiceById(austinContext, nWbsId);
            			if (wbsEdit == null){
            				throw new AustinException("Error: Could not find web service to edit.");
            			}

            			wbsEdit.setName(strWbsName);
            			wbsEdit.setDesc(strWbsDesc);
            			wbsEdit.setProtocol(strWbsProtocol);
            			wbsEdit.setStyle(strWbsStyle);
            			wbsEdit.setStoreIncoming("on".equals(strStoreIncoming));
            			wbsEdit.setStoreOutgoing("on".equals(strStoreOutgoing));
            			wbsEdit.setDeployed("on".equals(strDeployed));
            		
            		}
            		
            		// Implementation script
            		austinContext.getDocStoreMgr().create(wbsEdit.getImplScriptPath(), false).setContent(strImplScript);
            		
            		// WSDL
            		austinContext.getDocStoreMgr().create(wbsEdit.getWsdlDocPath(), false).setContent(strWsdlDoc);


            		// save changes
                	wbsEdit.save();
            		// Both documents are written to their paths in the document store and the
            		// record is saved before this commit, so all changes commit or roll back
            		// together.
            		austinContext.getDBContext().commit();
                    out.println(UtilBean.showResult(austinContext,
                                          "Web Service " +
                                          "<b>" + escapeHtml(strWbsName) + "</b>" + ("submit_add".equals(doit)?" successfully added":" changes successfully saved")));
                    // After a successful save the form is redisplayed as an edit of the saved id.
                    // A later submit then updates the record rather than adding another.
                    doit = "submit_edit";
                    nWbsId = wbsEdit.getId();

                } catch (AustinException exc){
                	// doit is left unchanged on failure, so the redisplayed form resubmits the
                	// same action with the user's values.
                	austinContext.getDBContext().rollback();
                    out.println(UtilBean.showError(austinContext, "Unable to save web service: " + exc.getMessage(), exc));
                }
                
            } else if ("add".equals(doit)){
                // The form is empty; its hidden doit makes the next post create the record.
                doit = "submit_add";
            } else if ("view".equals(doit) || "edit".equals(doit)){


                    // For view and edit the displayed strings come from the database. The flag
                    // strings become Y or N, but the checkboxes below read the record directly.
                    wbsEdit = WebService.getWebServiceById(austinContext, nWbsId);
                    // A missing record shows an error. wbsEdit stays null, so the table renders
                    // the request values with empty URL and document fields.
                    if (wbsEdit == null){
                        out.println(UtilBean.showError(austinContext, "Web Service not found in the database"));
                    } else {	
                    
                    	// Name
                        strWbsName = wbsEdit.getName();

                        // Description
                        strWbsDesc = wbsEdit.getDesc();

                        // Url
                        wbsEdit.getUrl();

                        // Wsdl Url
                        wbsEdit.getWsdlUrl();

                    	// Protocol
                        strWbsProtocol = wbsEdit.getProtocol();

                        // Style
                        strWbsStyle = wbsEdit.getStyle();

                        // StoreIncoming
                        strStoreIncoming = wbsEdit.getStoreIncoming() ? "Y" : "N";

                        // StoreOutgoing
                        strStoreOutgoing = wbsEdit.getStoreOutgoing() ? "Y" : "N";

                        // Deployed
                        strDeployed = wbsEdit.isDeployed() ? "Y" : "N";

                        // In edit mode the next post saves the changes. A view keeps doit as
                        // "view".
                        if ("edit".equals(doit)){
                            doit = "submit_edit";
                        }
                    }

            }

            SelectInputCtrl ctrl = null;
            // Collects the dropdown controls added below.
            Form form = new Form(austinContext, "wbs_detail_form");

            // The form opening and its hidden doit and wbsId fields are written only in edit mode.
            // They carry the next state and the record id back on submit.
            if (fEdit){
                out.println(NewSpecWA.getFormAndJS(austinContext, backLink, true));
                out.println("<form method='post' name='wbs_detail_form' action='"+Tools.getURL(austinContext,subMenu)+"'>");
                out.println("<input type=hidden name=doit value='"+escapeHtml(doit)+"'>"+
                            "<input type=hidden name=wbsId value='"+nWbsId+"'>"+backLink.getIntoForm());
            }

            // Two-column table titled "Web Service Detail".
            table = new TableBean(fuzaoRequest, austinContext, subMenu, "Web Service Detail", 2, null, null, "");

            String[] arrColspan1 = new String[1];

            // A single two-element array is refilled for every row: the label goes in slot 0 and
            // the value in slot 1.
            String[] arr = new String[2];
            String[] arrWide = {"colspan=2"};
            arr[0] = "Web Service Name";
            // Edit mode shows an input with the escaped value; view mode shows the escaped text
            // only.
            arr[1] = fEdit ? "<input type='text' name='wbsName' size=60 value='"+escapeHtml(strWbsName)+"'>" : escapeHtml(strWbsName);
            table.addRow(arr);

            arr[0] = "Description";
            // Textarea contents pass through StringUtils.getRidOfLessThan instead of escapeHtml.
            arr[1] = fEdit ? "<textarea name='wbsDesc' cols=60 rows=5 >"+StringUtils.getRidOfLessThan(strWbsDesc)+"</textarea>": escapeHtml(strWbsDesc);
            table.addRow(arr);

            arr[0] = "Protocol";
            if (fEdit) {
            	// The dropdown preselects the current protocol and is registered with the form.
            	ctrl = WebServiceProtocolEnum.newDropDown(austinContext,
                                                                            "wbsProtocol",
                                                                            strWbsProtocol);
                form.addCtrl(ctrl);
                arr[1] = ctrl.toString();
            } else {
                arr[1] = strWbsProtocol;
            }
            table.addRow(arr);

            arr[0] = "Style";
            if (fEdit) {
            	ctrl = WebServiceStyleEnum.newDropDown(austinContext,
                                                                            "wbsStyle",
                                                                            strWbsStyle);
                form.addCtrl(ctrl);
                arr[1] = ctrl.toString();
            } else {
                arr[1] = strWbsStyle;
            }
            table.addRow(arr);

            // URL and WSDL URL come only from a loaded or saved record and are empty otherwise,
            // for example on add.
            String strWbsUrl = wbsEdit != null ? wbsEdit.getUrl() : "";
            arr[0] = "URL";
            arr[1] = strWbsUrl;
            table.addRow(arr);

            arr[0] = "WSDL URL";
            String strWsdlLabel = wbsEdit != null ? wbsEdit.getWsdlUrl() : "";
            String strWsdlVal = wbsEdit != null ? wbsEdit.getWsdlUrl() : "";
            
            // The WSDL URL becomes a clickable link that opens a new window only when the record
            // is deployed; otherwise it is plain text.
            arr[1] = wbsEdit != null && wbsEdit.isDeployed() ?
            			"<a onclick='window.open(\"" + strWsdlVal + "\")' style='cursor:hand;"
            			+ "text-decoration:underline' scrollbars='yes'"
            			+ "resizable='yes' menubar='no' toolbars='no' directories='no' height='750' width='980'>" + strWsdlVal + "</a>"
            		: strWsdlVal;
            table.addRow(arr);

            
            String strWsdlDocPath = wbsEdit != null ? wbsEdit.getWsdlDocPath() : null;
            arr[0] = "WSDL";
            // Document content is read only when a record supplies a path. With no record the
            // content is empty, and view mode shows "None".
            String strWsdlDocContent = strWsdlDocPath != null ? austinContext.getDocStoreMgr().get(strWsdlDocPath).getContent() : "";
            if (fEdit){
            	arr[1] = "<textarea name='wbsWsdlDoc' cols=100 rows=20 >"+StringUtils.getRidOfLessThan(strWsdlDocContent)+"</textarea>";
            } else {
            	arr[1] = (strWsdlDocPath == null) ? "None" : "<a href=\"/trigo_docstore/adm_view_document_content.jsp?docstore_selected_path=" + strWsdlDocPath + "&doit=browse\">View WSDL Document</a>";
            }
            table.addRow(arr);

            
            String strImplScriptPath = wbsEdit != null ? wbsEdit.getImplScriptPath() : null;
            arr[0] = "Implementation \nScript";
            String strImplScriptContent = strImplScriptPath != null ? austinContext.getDocStoreMgr().get(strImplScriptPath).getContent() : "";
            if (fEdit){
            	arr[1] = "<textarea name='wbsImplScript' cols=100 rows=20 >"+StringUtils.getRidOfLessThan(strImplScriptContent)+"</textarea>";
            } else {
            	arr[1] = (strImplScriptPath == null) ? "None" : "<a href=\"/trigo_docstore/adm_view_document_content.jsp?docstore_selected_path=" + strImplScriptPath + "&doit=browse\">View Implementation Script</a>";
            }
            table.addRow(arr);

            
            // Checkbox state comes from wbsEdit rather than the request, so with no record loaded
            // all three boxes render unchecked. The readonly attribute is written as the text
            // "false" or "true".
            boolean storeIncoming = wbsEdit != null ? wbsEdit.getStoreIncoming() : false;
            arr[0] = "Store requests?";
            arr[1] = "<input type='checkbox' name='wbsStoreIncoming' " + (storeIncoming ? "checked" : "") + " readonly='" + (fEdit ? "false" : "true") + "'>";
            table.addRow(arr);

            
            boolean storeOutgoing = wbsEdit != null ? wbsEdit.getStoreOutgoing() : false;
            arr[0] = "Store replies?";
            arr[1] = "<input type='checkbox' name='wbsStoreOutgoing'" + (storeOutgoing ? "checked" : "") + " readonly='" + (fEdit ? "false" : "true") + "'>";
            table.addRow(arr);

            
            boolean isDeployed = wbsEdit != null ? wbsEdit.isDeployed() : false;
            arr[0] = "Deployed";
            arr[1] = "<input type='checkbox' name='wbsDeployed' " + (isDeployed ? "checked" : "") + " readonly='" + (fEdit ? "false" : "true") + "'>";
            table.addRow(arr);


            // Writes the table followed by a closing form tag.
            out.println(table.displayTable());
            out.println("<br><br></form>");


            // The commit button calls submit_wbs_detail_form, which posts only when checkText
            // finds a non-empty name.
            if (fEdit){
                bl.addButton(UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='submit_wbs_detail_form(); return false'", true));
            }

            if (nWbsId != GenWbsWbsWebserviceTable.ID_DEFAULT_VALUE) {
            }

// The help button is added in every mode and opens the help page in a new window.
bl.addButton(
    UtilBean.getSubmitButtonJS(
        austinContext,
        austinContext.getImage(ResourceList.NEWLOOK_IMAGE_PRODUCT_HELP_ICON_SIMPLE),
        "Help on Web Services",
        "onclick='window.open(\"/help/wbs_help.html\", \"\", \"width=900, height=700,resizable=yes,scrollbars=yes\"); return false;'\n",
        true));

        // Writes the scroller built from the button list, then the list itself.
        out.println(austinContext.getGUIContext().getLook().getScroller(subMenu, bl));
        out.println(bl.toString());


      // A second form posts the current wbs_id to the transaction console page.
      out.write("\n\n<form method='post' name='wbs_transaction_list_form' action='");
      out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE));
      out.write("'>\n<input type=hidden name=wbs_id value='");
      out.print(nWbsId);
      out.write("'>\n");
      // Adds a back link to this page, carrying the current wbsId, to the console form so the
      // console can return here.
      out.print(backLink.addNewLink(Tools.getURL(austinContext,subMenu)," Wbs Detail","<input type=hidden name=wbsId value='"+nWbsId+"'>").getIntoForm());
      out.write("\n</form>\n\n\n<script language=\"JavaScript\">\n\n\nfunction submit_wbs_detail_form()\n{\n    var f = document.wbs_detail_form;\n    var s = checkText(f.wbsName, \"Wbs Name\");\n\n    if(s != \"\")\n    {\n        showError(s);\n        return;\n    }\n    f.submit();\n}\n\nfunction submit_wbs_message_list_form()\n{\n    var f = document.wbs_message_list_form;\n\n    f.submit();\n\n}\n</script>\n\n");




/////////////////
// display footer
/////////////////
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
}


// Closes the body timer opened after the header.
austinContext.getPerfLog().end("Page::Body::"+austinContext.getPageURL(subMenu));


      // The client time is measured from initialTime; the server time is appended next.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Errors while stopping or recording the timer are only printed, so they never break the footer.
  try {
    perf.stop();
    out.println("sPerformance += \"[Server (ms): " + perf.getDiff() + "]\";");
    // Records this page's server time against its page id.
    AustinPerformance.update(subMenu, perf.getDiff());
  } catch (Throwable t) {
    t.printStackTrace();
  }


      out.write("\n// alert(sPerformance);\n</script>\n\n");

out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));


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

} catch (Throwable t){
  // By default the error output is a script that sends the top window to the static error page.
  String js = "<script language=\"JavaScript\">\n"+    "top.document.location.href = \""+ Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n"+  "</script>\n";
  try {
    // Only non-AustinException throwables are logged here.
    if (! (t instanceof AustinException))
      Logger.getLogger("jsp.footer").error("Not an AustinException", t);

    // When exception_visible is "true" and isAustin() holds, the stack trace is shown in place of
    // the redirect.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin()) {
      CharArrayWriter buffer = new CharArrayWriter(1000);
      PrintWriter w = new PrintWriter(buffer);
      t.printStackTrace(w);
      js = UtilBean.showError(austinContext, buffer.toString());
      w.close();
    }
  } catch (Throwable tt) {
  } finally {
    // Runs even if logging or formatting failed, because the empty catch above swallows those
    // errors.
    out.println(js);
  }
} finally {

// The database context is cleaned first. The page timer is then closed, and the performance log is
// dumped in its own transaction and committed.
try {
    austinContext.getDBContext().cleanUp();
    austinContext.getPerfLog().end("Page::"+austinContext.getPageURL(subMenu));
   	austinContext.getDBContext().useTransaction();
    austinContext.getPerfLog().dump();
	austinContext.getDBContext().commit();
}
catch(Throwable t) {
	// If the dump fails it is rolled back and logged. The final cleanUp runs either way.
	austinContext.getDBContext().rollback();
    t.printStackTrace();     Logger.getLogger("jsp.footer").error("Performance: rollback", t);
} finally {
	austinContext.getDBContext().cleanUp(); // make sure we cleanup in all cases
}

// Undoes FuzaoThread.registerJSP on every exit from the page body.
FuzaoThread.unregisterThread();
}



///////////////////////////////
//if we need to forward the pageContext

  if (null != austinContext && null != austinContext.getGUIContext() && austinContext.getGUIContext().isJSPForwardSet()) {
    // Runs when a call during the request set a JSP forward. The parameters become a query string:
    // the first pair gets "?" and the rest get "&". {a=1, b=2} gives "?a=1&b=2", in HashMap
    // iteration order.
    StringBuffer sbParams = new StringBuffer("");
    HashMap hmJSPForwardParams = austinContext.getGUIContext().getJSPForwardParams();
    if (null != hmJSPForwardParams) {
      if (hmJSPForwardParams.size() > 0) {
        int i = 0;
        Iterator it = hmJSPForwardParams.entrySet().iterator();
        while(it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();
          String k = (String)entry.getKey();
          String v = (String)entry.getValue();
          if (i == 0) {
            sbParams.append("?"+k+"="+v+"");
            i++;
          } else sbParams.append("&"+k+"="+v+"");
        }
      }
    }
    // Buffered page output is dropped so the forward target renders alone.
    out.clear();
    pageContext.forward( austinContext.getGUIContext().getJSPForwardURL() + sbParams.toString());
  } else {


      out.write("\n");
      out.write("\n");
      out.write("\n");
  }
    } catch (Exception t) {
      // The buffer is cleared before the exception page is shown. Errors are rethrown as they are,
      // and other throwables are wrapped in ServletException.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) {
        pageContext.handlePageException(t);

      }
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes on every exit, including the early return after the login forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      // Returns the page context whenever the factory was obtained.
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
