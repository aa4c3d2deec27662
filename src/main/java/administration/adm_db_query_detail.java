/*
 * Renders an administration page where a user with access can run SQL or get an explain plan
 * against the application database, and keeps a per-session history of the statements run.
 * _jspService first gets or creates the session-scoped AustinContext, forwards unauthenticated
 * users to login and checks page access. It then logs the activity and writes the header, with the
 * session-timeout scripts and the breadcrumb path. After that it builds the SQL form from the
 * selectString parameter, or from a QueryXML statement chosen by query_id. On doit=trace each
 * ';'-separated part of selectString is executed and up to 1000 rows are shown; on doit=explain a
 * plan is written, read back and deleted. A finally block ends the performance log and commits it,
 * and a forward URL recorded in the GUI context is followed last.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.ObjectBean;
import austin.context.AustinContext;
import austin.db.QueryXML;
import austin.event.Enqueue;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.SQLConstJSP;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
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
import javax.servlet.jsp.PageContext;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class adm_db_query_detail extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Fixed page identifier passed to every ResourceList-based lookup here: page URL, page id,
     * menu, title, performance key and the activity log entry.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_DB_QUERY_DETAIL;
    //Page's cvs information
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/adm_db_query_detail.jsp#1 $";
    static final String cvsTagName = "$Name$";
    // logging
    static Logger logger = Logger.getLogger("jsp.adm_db_query_detail");

  private boolean _jspx_inited = false;

  /**
   * Only sets the flag the first time it is called; synchronized so concurrent first requests see
   * one consistent flag, and no other setup happens.
   */
  public final synchronized void _jspx_init() 
    throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  // escapes text for HTML element content and quoted attribute values
  private static String escapeHtml(String text) {
    // Null passes through as null; every caller on this page passes values defaulted to "" by
    // checkString or text from the history list.
    if (text == null) {
      return null;
    }
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Both quote kinds are encoded, so
      // the result fits in single-quoted attributes, like the hidden inputs below, as well as
      // double-quoted ones and element text.
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Handles the whole request; the inner try covers page rendering, and the outer catch turns
   * anything escaping it into page exception handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    javax.servlet.jsp.JspWriter out = null;
    Object _jspx_exception = null;
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context is created with a session, an 8192-char buffer and autoflush, so the
      // out.clear() calls before each forward can discard what was buffered so far.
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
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

        // No-cache headers make the browser fetch fresh query results each time instead of showing
        // a stored copy.
        response.setHeader( "Pragma", "no-cache" );
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
    
      out.write("\n\n");
      out.write("\n\n");

    // A later setContentType replaces the earlier value while the response is uncommitted; only
    // buffered newlines precede this call.
    response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
      out.write("\n");
    AustinContext ctx = null;
    // Locking on the session keeps two concurrent requests of one session from each creating a
    // context and overwriting the other's attribute.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){    
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
    
      out.write("\n");
 // Unauthenticated path: the requested URI is stored as the forward target for after login,
 // buffered output is dropped and the request goes to the login page; the return skips the inner
 // try entirely.
 if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {  
 
   // redirect user and forward him
   FuzaoRequest fuzao_request = new FuzaoRequest(request);
   String redirectURL = ctx.getGUIContext().validateGotoURL(fuzao_request.getRequestURI());
   ctx.getGUIContext().setJSPForwardURL(redirectURL);
   
      out.write("\n");

  out.clear();
  pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;

 } else {
    try {
        austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); 
        FuzaoRequest fuzao_request = new FuzaoRequest(request);

        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // checkUserRight true means access is allowed: always for the no-privilege and sign-out
        // pages, otherwise when the user has the "<pageId>__view" object action, or the page is
        // one of the listed page constants.
        boolean checkUserRight = ( subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ) ||
                                 ( subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ); 

        // Does this page access-protect?
        checkUserRight = checkUserRight || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
            ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));
        checkUserRight = checkUserRight || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY);
        checkUserRight = checkUserRight || 
            (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
            (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP);
        checkUserRight = checkUserRight || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

        // Access is denied when no right was found, or when the page is marked Austin-only and the
        // user is not Austin, except for page ids beginning with "HELP_". ctx.setValid(false)
        // makes the body print a warning instead of the form.
        boolean userpriv_access_flag = !checkUserRight;
        boolean userpriv_company_access_flag = ctx.getPageAustinOnlyFlag(subMenu);
        if ((userpriv_access_flag || 
                (userpriv_company_access_flag && !(ctx.isAustin()))) && 
            ( ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) ) {
          ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu (subMenu);
        
    // Company in the current context; used for the activity log entry when the user is Austin.
    int _company_id = ctx.getCompanyId();
    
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
 // Started here, so the server time reported in the footer covers header and body rendering.
 AustinTimer _austin_timer = new AustinTimer(); 
 //
  // Get locale from request
  //
  if (null != fuzao_request.getParameter("locale")) {
    String loc = fuzao_request.getParameter("locale");
    String language = ""; String country = ""; String variant = "";
    StringTokenizer st = new StringTokenizer(loc,"_");
    
    if (st.hasMoreTokens() == true) {
      language = st.nextToken();
      if (st.hasMoreTokens() == true) {
        country = st.nextToken();
        if (st.hasMoreTokens() == true) {
          variant = st.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
  }

   // for activity logging
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
          int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
          // Austin users are logged against the company they are currently working in, all others
          // against their own company.
          int log_company_id = ctx.isAustin() ? _company_id : ((IUserData)ctx.getSecurityContext()).getCompanyId();
          GenSecLogUseractivity log_activity_entry = 
              new GenSecLogUseractivity(user_id, log_company_id, subMenu, new java.util.Date());
          GenSecLogUseractivityTable.insert(ctx, log_activity_entry);
      }



    ctx.getLocalContext().setPage(subMenu);

        ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL(subMenu));
	// The look is rebuilt before its stylesheet is printed below, so the chosen look applies on
	// this same response.
	if (null != fuzao_request.getParameter("display_look"))  {
	   ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
	}
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");

    // Session length in seconds, 1800 when the setting is missing or not an int; with 1800 the
    // warning interval is 300, the timers fire after (1800-300)*1000 = 1,500,000 ms and the prompt
    // says 5 minutes.
    int max_inactive_interval = StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
    // warn users 1/6 of max_inactive_interval before the session times out
    int warn_interval = max_inactive_interval/6;

      // IE4 browsers get a hidden iframe form that is submitted in place, and other browsers a
      // small popup window with its own form. Each timer reschedules itself with the time
      // remaining since the last post.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      // Integer division: a 1000-second session gives a warning interval of 166 seconds, shown as
      // 2 minutes.
      out.print( warn_interval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warn_interval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_interval)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb by walking up from the page's menu and prepending each parent. For
    // menu C under B under A the result is link A, separator, link B, separator, then C in bold.
    StringBuffer path = new StringBuffer();
    StringBuffer insert_in_path = new StringBuffer();

    austin.menu.TopMenu2 tm = ctx.getMenu(subMenu);
    IColorScheme color_scheme = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

    path.append ("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    // Last
    insert_in_path.append ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    insert_in_path.append ("<b><font color='#111111'>");
    insert_in_path.append (tm.getMainPageName(ctx));
    insert_in_path.append ("</font></b></td>");
    // First
    while (tm.getParentMenu() != null) {
      tm = tm.getParentMenu();
      // The root menu is shown by its own name, and intermediate menus by their main page name.
      String name = (null == tm.getParentMenu()) ? tm.getName() : tm.getMainPageName(ctx);
      StringBuffer previous = insert_in_path;
      insert_in_path = new StringBuffer();
      insert_in_path.append ("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(tm.getMainPageId()) + "'><b><font color='#111111'>" + name + "</font></b></a></td>");
      insert_in_path.append ("<td valign='middle'>" + color_scheme.getSeparatorImgTag(ctx) + "</td>");
      insert_in_path.append (previous);
    }
    path.append (insert_in_path);
    path.append ("</tr></table>");
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages that can be added as links, the entry is added to the left frame's LastVisitedModule;
 // each frame in the chain is checked for null first, so pages opened outside the frameset skip
 // it.
 if (ctx.getPageAddFlag(subMenu)) { 
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu );
      out.write("', '");
      // The anchor markup sits inside a single-quoted JavaScript string argument, so it is escaped
      // for JavaScript.
      out.print(StringUtils.escapeForJS("<a class=popupMenu target=rightframe href=\""+
      ctx.getPageURL(subMenu)+"\">" +
      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
      ctx.getPageTitle(subMenu) + "</td></a>"));
      out.write("');\n           }\n        }\n    }\n");
 } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Puts the breadcrumb into the parent document's path_of_active_page element, only when a
      // parent and that element exist.
      out.print( path.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
       ctx.getPerfLog().end   ("Page::Header::" + ctx.getPageURL(subMenu)); 
        ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL(subMenu));
        // The form is rendered only for an allowed user; otherwise the else branch prints the
        // privilege warning.
        if (ctx.isValid()) { 
      out.write("\n");
      // Ctrl+Enter in the textarea sets doit to trace and submits. submitSQL refuses an empty
      // textarea, expandCollapse toggles a history entry between full height and 28px, and
      // view_slowest posts its argument set through the second form.
      out.write("\n\n<script language=\"JavaScript\">\nfunction view_slowest(slowestArgs)\n{\n    var f = document.view_slowest_form;\n    f.args.value = slowestArgs;\n    f.submit();\n\n}\n\nfunction submitOnEnter()\n{\n    if (window.event.ctrlKey)\n    {\n        if (event.keyCode == \"13\")\n        {\n            document.analyze_query.doit.value='trace';\n            submitSQL();\n        }\n    }\n    return false;\n}\n\nfunction findParentElementByClassName(elt, cls)\n{\n    elt = elt.parentElement;\n    while (elt != null && elt.className != cls)\n    {\n        elt = elt.parentElement;\n    }\n    return elt;\n}\n \n\nfunction expandCollapse(elt)\n{\n    div = findParentElementByClassName(elt, \"collapsible\");\n\n    if(elt.id == \"plus\")\n    {\n        div.style.height = null;\n        elt.src='/locales/en_US/images/newlook/minus.png';\n        elt.id=\"minus\";\n    }\n    else\n    {\n        div.style.height = '28px';\n        elt.src='/locales/en_US/images/newlook/plus.png';\n        elt.id=\"plus\";\n    }\n}\n\nfunction submitSQL()\n{\n    if(document.analyze_query.selectString.value != \"\")\n        document.analyze_query.submit();\n    else\n        alert(\"No SQL specified\");\n}\n\n\n</script>\n\n<form method=post name=analyze_query action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("' onSubmit='return true'>\n");

    boolean allow_run = true;
    ObjectBean objectBean = null;
    String selectString = "";
    // Absent parameters default to "" or -1, so the checks below treat missing and empty values
    // the same way.
    String doit = StringUtils.checkString(fuzao_request.getParameter("doit"), "");
    int query_id = StringUtils.checkInt(fuzao_request.getParameter("query_id"), -1);
    String args = StringUtils.checkString(fuzao_request.getParameter("args"), "");
    String slowest_args1 = StringUtils.checkString(fuzao_request.getParameter("slowest_args1"), "");
    String slowest_args2 = StringUtils.checkString(fuzao_request.getParameter("slowest_args2"), "");
    String slowest_args3 = StringUtils.checkString(fuzao_request.getParameter("slowest_args3"), "");
    selectString = StringUtils.checkString(fuzao_request.getParameter("selectString"), "").trim();
    BackLink l = new BackLink(fuzao_request);
    String sqlString = "";
    int sumcol;

    // The history list lives in the session bean basket; on first use a new list is stored there,
    // so later requests add to the same list.
    objectBean = SessionBeanBasket.getObjectBean(ctx, "SQL_HSITORY");
    Object bean = objectBean.getBean();
    java.util.ArrayList sqlHistory;
    if (bean != null && bean instanceof java.util.ArrayList) {
        sqlHistory = (java.util.ArrayList)bean;
    } else {
        sqlHistory = new java.util.ArrayList();
        objectBean.setBean(sqlHistory);
    }

    // A three-character entry is expanded into a one-row select, e.g. "EMP" becomes SELECT * FROM
    // EMP WHERE ROWNUM = 1; this happens before the history update, so the expanded text is what
    // gets recorded.
    if (selectString.length() == 3) {
        selectString = "SELECT * FROM " + selectString + " WHERE ROWNUM = 1";
    }

    // Every earlier copy of the statement is removed before it is appended, so each statement
    // appears once and the newest is last: history [A, B, A] with A run again becomes [B, A].
    if (doit.equals("trace")) {
        int idx;
        //
        // Update history list with newly executed query
        //
        while((idx = sqlHistory.indexOf(selectString)) != -1) {
            sqlHistory.remove(idx);
        }

        sqlHistory.add(selectString);
    }

    // Loads a predefined statement, and keeps the run buttons hidden unless arguments are given.
    if (query_id != -1) {
      sqlString = QueryXML.statements[query_id];
      allow_run = false;
    
      if (!"".equals(args)) {
        // Each '|' token replaces the first remaining '?' with the quoted token: "x = ? and y = ?"
        // with args "5|abc" becomes "x = '5' and y = 'abc'".
        StringTokenizer st = new StringTokenizer(args, "|");
        while (st.hasMoreTokens()) {
  int j = sqlString.indexOf('?');
  sqlString = sqlString.substring(0,j)+"'"+st.nextToken()+"'"+sqlString.substring(j+1);
    }
        allow_run = true;
     }
    }

    // Typed SQL takes precedence over a predefined statement for the text shown in the textarea.
    if (!"".equals(selectString)) {
      sqlString = selectString;
      allow_run = true;
    }

    String[] queryArguments = null;
    if (query_id != -1) {
        queryArguments = new String[1];
        queryArguments[0] = QueryXML.QueryName[query_id];
    }
    int numberColumns = 1;
    // One-column table; each history entry becomes one row.
    TableBean historyTable = new TableBean(null, ctx, subMenu, null, numberColumns, null, null);
    String arguments[] = new String[numberColumns];

    // write script to handle user clicking on one of the history list items
    out.println("<script language=\"JavaScript\">");
    out.println("histList = new Array();");
    out.println("function setDisplayString(val)");
    out.println("{");
    out.println("    document.analyze_query.selectString.value=histList[val];");
    out.println("}");
    // write script which contains the history list items
    for (int i = sqlHistory.size()-1; i >= 0; i--) {
        out.println("histList[" + i + "] = \"" + StringUtils.escapeForJS((String)sqlHistory.get(i))+"\";");
    }
    out.println("</script>");

    // render history list
    for (int i = sqlHistory.size()-1; i >= 0; i--) {
        String sql = (String)sqlHistory.get(i);
        // An entry with two or more newlines gets a collapsible 28px box with a plus icon; "SELECT
        // x\nFROM t" has one newline and is rendered plainly.
        if (sql.indexOf("\n") >= 0 && sql.indexOf("\n") != sql.lastIndexOf("\n")) {
            arguments[0] = "<div class='collapsible' style='position:relative; top:0; left:0; width:100%; height:28px; overflow:hidden'>" +
                "    <table border=0 cellspacing=0 cellpadding=0>" +
                "        <tr>" +
                "            <td width='100%'>" +
                "                <a href='' onclick='setDisplayString("+i+"); return false'><pre>"+escapeHtml(sql)+"</a>" + 
                "            </td>" +
                "            <td valign='top'>" +
                "                <img id='plus' src='/locales/en_US/images/newlook/plus.png' onclick='expandCollapse(this);'>" +
                "            </td>" +
                "        </tr>" + 
                "    </table>" +
                "</div>";
        } else {
            arguments[0] = "    <table border=0 cellspacing=0 cellpadding=0>" +
                "        <tr>" +
                "            <td width='100%'>" +
                "                <a href='' onclick='setDisplayString("+i+"); return false'><pre>"+escapeHtml(sql)+"</a>" + 
                "            </td>" +
                "        </tr>" + 
                "    </table>";
        }
        historyTable.addRow(arguments);
    }

      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "DB Access", -1));

      out.write("\n<table>\n<tr>\n  <td>History</td>\n</tr>\n<tr>\n  <td>\n      <div style=\"width: 100%; height: 200; overflow: auto; background: white\"> \n      ");
      out.print(historyTable.displayTable() );
      // The SQL is HTML-escaped so that text such as a closing textarea tag inside it stays part
      // of the field's content.
      out.write("\n      </div>\n  </td>\n</tr>\n<tr>\n  <td>SQL Command (<a href='' onclick='document.analyze_query.selectString.value=\"\"; return false'>CLEAR</a>)</td>\n</tr>\n<tr>\n  <td><textarea wrap='off' onkeydown='submitOnEnter();' name=selectString rows=20 cols=105 onclick=blur>");
      out.print(escapeHtml(sqlString));
      out.write("</textarea></td>\n</tr>\n</table>\n\n");

        out.println(ctx.getGUIContext().getLook().endParagraph());

    ButtonList buttons = new ButtonList();
    // The back button is always added first, ahead of any run, explain or argument-set buttons.
    buttons.addButton(ctx, l);;

    // allow_run is false only when a query_id came without args and no SQL was typed; then neither
    // the run nor the explain button is offered.
    if (allow_run) {
      buttons.addButton(
          UtilBean.getSubmitButtonJS(
            ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_RUN_QUERY),
            "onclick='document.analyze_query.doit.value=\"trace\"; submitSQL(); return false;'",
            true));

      buttons.addButton(
          UtilBean.getSubmitButtonJS(
            ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_EXPLAIN_PLAN),
            "onclick='document.analyze_query.doit.value=\"explain\"; submitSQL(); return false;'",
            true));
    }

    // The argument-set value is escaped for JavaScript and then for HTML, since it sits in a
    // JavaScript string inside a single-quoted onclick attribute.
    if (!"".equals(slowest_args1)) {
    buttons.addButton(
        UtilBean.getSubmitButtonJS(
          ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_ARGUMENT_SET_1),
          "onclick='view_slowest(\"" + escapeHtml(StringUtils.escapeForJS(slowest_args1)) + "\") ; return false'",
          true));
    }

    if (!"".equals(slowest_args2)) {
    buttons.addButton(
        UtilBean.getSubmitButtonJS(
          ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_ARGUMENT_SET_2),
          "onclick='view_slowest(\"" + escapeHtml(StringUtils.escapeForJS(slowest_args2)) + "\") ; return false'",
          true));
    }

    if (!"".equals(slowest_args3)) {
    buttons.addButton(
        UtilBean.getSubmitButtonJS(
          ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_ARGUMENT_SET_3),
          "onclick='view_slowest(\"" + escapeHtml(StringUtils.escapeForJS(slowest_args3)) + "\") ; return false'",
          true));
    }

    // Only the posted selectString is split and executed, on every ';'; a predefined statement
    // runs only after it is posted back from the textarea. An empty selectString gives no tokens,
    // so nothing executes.
    StringTokenizer tokenizer = new StringTokenizer(selectString, ";");
    while (tokenizer.hasMoreTokens())  {
      String sqlStatement = tokenizer.nextToken();

      if (doit.equals("explain")) {
        // Id that tags this explain's plan rows so they can be read back and then deleted; built
        // from the absolute hash of the SQL followed by the current millisecond time.
        String statement_id = Math.abs(sqlString.hashCode()) + "" + System.currentTimeMillis();
        String ptSQL = SQLConstJSP.getExplainPlanSQL("statement_id", statement_id, sqlStatement).replace('\n', ' ');
        Connection connection = null;
        Statement stmt = null;
        try {
          connection = ctx.getDBContext().getConnection();
          stmt = connection.createStatement();
          // The explain statement writes the plan, and then the plan query on the same Statement
          // produces the result set read below.
          stmt.execute(ptSQL);
          ptSQL = SQLConstJSP.getExplainPlanQueryStmt(statement_id);
          stmt.execute(ptSQL);

          ResultSet rs = stmt.getResultSet();
          if (rs != null) {
            ResultSetMetaData m = rs.getMetaData();
            sumcol = m.getColumnCount();
            arguments = new String[sumcol];
            String[] columnNames = new String[sumcol];
            for (int i=0; i<sumcol; i++) {
              columnNames[i] = m.getColumnName(i+1);
            }
            TableBean tableBean = new TableBean(null, ctx, subMenu, "Explained", sumcol, columnNames, null, "");
            while (rs.next() == true) {
              for (int i=0; i<sumcol; i++) {
                arguments[i]=rs.getString(i+1);
              }
              tableBean.addRow(arguments);
            }
            out.println(tableBean.displayTable() + "<br>");
          }
                    
          // Removes this statement_id's plan rows after display; if an earlier step throws, the
          // catch is reached and this delete does not run.
          ptSQL = SQLConstJSP.getDeleteSQL("PLAN_TABLE", "statement_id = '" + statement_id + "'");
          stmt.execute(ptSQL);  
        } catch (Exception e) {
    logger.error("error in explain "+e);
    out.println(UtilBean.showError(ctx, e.toString()));
        } finally {
          if (stmt != null)
            stmt.close();
          ctx.getDBContext().releaseConnection(connection);
        }
      } else if (doit.equals("trace")) {
        // Newlines become spaces before execution, the same as for the explain path.
        sqlStatement = sqlStatement.replace('\n', ' ');
        Connection connection = null;
        Statement stmt = null;
        try {
          connection = ctx.getDBContext().getConnection();
          stmt = connection.createStatement();
          stmt.execute(sqlStatement);
                    
          // Record the executed query
          String sSql = StringUtils.replaceString(sqlStatement, "\n", "<br>");
          // Recorded through the event queue only after execute returns without throwing.
          Enqueue.enQueueDbQueryExecuted(ctx, sSql);
                 
          ResultSet rs = stmt.getResultSet();
          // A null result set means the statement produced no rows, such as an update, so no table
          // and no row count are printed.
          if (rs != null) {
            ResultSetMetaData m = rs.getMetaData();
            sumcol = m.getColumnCount();
            arguments = new String[sumcol];
            String[] columnNames = new String[sumcol];
            for (int i=0; i<sumcol; i++) {
              columnNames[i] = m.getColumnName(i+1);
            }
            TableBean tableBean = new TableBean(null, ctx, subMenu, "Results", sumcol, columnNames, null, "");

            boolean showTooManyRows = false;
            // Reading stops at the 1001st row, which is fetched only to detect overflow: 1500 rows
            // show 1000 rows, the warning and "1000 rows selected"; zero rows show no table and "0
            // rows selected".
            final int MAX_ROWS = 1000;
            int rowCount = 0;
            boolean atLeastOneRow = false;
            while (rs.next() == true) {
              if (rowCount==MAX_ROWS) {
                showTooManyRows = true;
                break;
              } else {
                rowCount++;
              }
              atLeastOneRow = true;
                            
              for (int i=0; i<sumcol; i++) {
                arguments[i]=rs.getString(i+1);
              }
              tableBean.addRow(arguments);
            }
            if (showTooManyRows) {
              out.println("<p> <b>Query returned too many rows; only the first " + MAX_ROWS + " rows are shown here.</b><p>");
            }
            if (atLeastOneRow) {
              out.println(tableBean.displayTable());
            }
            out.println("<br>" + rowCount + " rows selected");
          }
        } catch (Exception e) {
    // The error is logged and shown inline, so the rest of the form and any later statements still
    // render.
    logger.error("error in trace " + e);
    out.println(UtilBean.showError(ctx, e.toString()));
        } finally {
          if (stmt != null)
            stmt.close();
          ctx.getDBContext().releaseConnection(connection);
        }
      }
    }

      // Hidden fields carry query_id and the three argument sets to the next post, so the
      // argument-set buttons survive a run; doit is filled in by the button scripts.
      out.write("\n\n<input type=hidden name=doit>\n<input type=hidden name=query_id value='");
      out.print( query_id );
      out.write("'>\n<input type=hidden name=slowest_args1 value='");
      out.print( escapeHtml(slowest_args1) );
      out.write("'>\n<input type=hidden name=slowest_args2 value='");
      out.print( escapeHtml(slowest_args2) );
      out.write("'>\n<input type=hidden name=slowest_args3 value='");
      out.print( escapeHtml(slowest_args3) );
      out.write("'>\n");
      out.print( l.getIntoForm() );
      out.write("\n<input type=hidden name=order>\n</form>\n\n");
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons)); 
      out.println(buttons.toString());
    
      // The second form posts the same query_id together with args, which triggers the '?'
      // substitution on the next request.
      out.write("\n\n<script language=\"JavaScript\">\ndocument.analyze_query.selectString.focus();\n</script>\n\n<form method=post name=view_slowest_form action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("'>\n<input type=hidden name=query_id value='");
      out.print( query_id );
      out.write("'>\n<input type=hidden name=args>\n<input type=hidden name=slowest_args1 value='");
      out.print( escapeHtml(slowest_args1) );
      out.write("'>\n<input type=hidden name=slowest_args2 value='");
      out.print( escapeHtml(slowest_args2) );
      out.write("'>\n<input type=hidden name=slowest_args3 value='");
      out.print( escapeHtml(slowest_args3) );
      out.write("'>\n");
      out.print( l.getIntoForm() );
      out.write("\n<input type=hidden name=order>\n</form>\n\n");
      out.print( l.displayBackTable(ctx) );
      out.write("\n");
      out.print( TableBean.displayForm(ctx,fuzao_request,subMenu) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
} else  { 
         // The warning replaces the form; setValid(true) resets the session-scoped context, so the
         // flag does not carry over to the next page.
         out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
         out.println("You do not have privilege to access this page.<br>");
         out.println(ctx.getGUIContext().getLook().endParagraph());
         ctx.setValid( true );
        }
        ctx.getPerfLog().end   ("Page::Body::" + ctx.getPageURL(subMenu));
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

   // Server time is appended to the client sPerformance string and recorded per page; a failure
   // here is only printed, so the footer still renders.
   try {
     _austin_timer.stop();
     out.println("sPerformance += \"[Server (ms): " + _austin_timer.getDiff() + "]\";");
     AustinPerformance.update(subMenu, _austin_timer.getDiff());
   } catch (Throwable _e) {
     _e.printStackTrace();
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
}catch (Throwable e) {
    // Any failure in page rendering prints a script that sends the top window to the static error
    // page. When exception_visible is "true" and the user is Austin, the stack trace is shown
    // instead.
    String url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR);
    String href = 
      "<script language=\"JavaScript\">\n" + 
      "top.document.location.href = \"" + url + "\"\n" +
      "</script>\n";
    try {
      // Only exceptions that are not AustinException are logged here; a failure inside this
      // handler is ignored and the finally still prints href.
      if (!(e instanceof austin.error.AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", e);
      }
      if (("true".equals(Configuration.getValue("exception_visible", ""))) && 
          ctx.isAustin()) {
          CharArrayWriter charArrayWriter = new CharArrayWriter (1000);
          PrintWriter printWriter = new PrintWriter (charArrayWriter);
          e.printStackTrace(printWriter);
          href = UtilBean.showError(ctx, charArrayWriter.toString());
          printWriter.close   ();
      }
    } catch (Throwable ae) {
    } finally {
      out.println(href);
    }
} finally { 
    // Ends the page performance span and writes the performance log inside a transaction; a
    // failure rolls back, and the DB context is cleaned up in every case.
    try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable e) {
        ctx.getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", e);        
    } finally {
        ctx.getDBContext().cleanUp();
    }
    // Undoes the registerJSP call made at the start of the allowed path.
    austin.util.FuzaoThread.unregisterThread();;
}
        
            
          // Without a forward URL set during the page, rendering ends here; otherwise the code
          // below forwards.
          if ((null == ctx) || (null == ctx.getGUIContext()) ||
              !(ctx.getGUIContext().isJSPForwardSet())){ 
          
      out.write("\n");
      out.write("\n");
      out.write("\n");
 return; 
 } 
    
      // forward to the requested URL with its parameters
      StringBuffer forwardParams = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if ((null != params) && (params.size() > 0)) {
        int cnt = 0;
        for (Iterator p = params.entrySet().iterator(); p.hasNext();) {
        Map.Entry pairs = (Map.Entry)p.next();
        String key = (String)pairs.getKey();
        String value = (String)pairs.getValue();
          if (cnt==0) {
            forwardParams.append ("?" + key + "=" + value + "");
          } else {
            forwardParams.append ("&" + key + "=" + value + "");
          }
        cnt++;
      }
    }

    // The buffered page is discarded so only the forward target's output reaches the client.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParams.toString());
 }
    } catch (Exception e) {
      // The buffer is cleared before handing the exception to the page context; Errors are
      // rethrown as they are and other throwables are wrapped in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    }
    finally {
      // Flushes remaining output and always releases the page context obtained at the start.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) 
      ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
