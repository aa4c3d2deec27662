/*
 * Serves a console page that lists the current company's web services in a sortable table, with
 * links to edit, add, delete and view transaction counts, and deletes one service first when the
 * request asks for it. Each request runs through _jspService. It fetches or creates the session's
 * AustinContext and forwards to the login page if the security context is invalid. Otherwise it
 * writes the head, breadcrumb and session-timeout script, then either the body or a no-privilege
 * warning, then timing script. The shared context carries validity, the performance log, DB state
 * and any pending forward, and its DB work is committed and cleaned up before that forward is
 * followed.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.WebServiceProtocolEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenWbsWbsWebservice;
import austin.gendb.GenWbsWbsWebserviceTable;
import austin.jspTools.TableBean;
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

public class wbs_console extends HttpJspBase {
  /**
   * Page object id of this console, used for its URL, title, menu, access check, activity log and
   * performance figures.
   */
  static int subMenu = ResourceList.PAGE_OBJ_WBS_CONSOLE;
  /**
   * Set once by _jspx_init and never reset.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests flip the flag only once; it does no other setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
          _jspx_inited = true;
      }
  }

  /**
   * Handles one request. The inner try renders the page, its catch turns any Throwable into an
   * error redirect or trace, and its finally commits the context's DB work. The outer catch hands
   * remaining exceptions to the page context, and the outer finally flushes output and releases
   * the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Buffered output of 8192 chars with autoflush: nothing reaches the client until the buffer
      // fills, which is what lets the later out.clear() calls drop text before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n\n");
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
      out.write("\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");

    // No-cache headers make the browser fetch the list again, so a deleted service does not
    // reappear from cache.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");
    
      out.write("\n\n\n\n");

  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");
      
  AustinContext ctx = null;
    // Locking on the session stops two concurrent requests from each creating their own context
    // and one overwriting the other in session scope.
    synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if ( ctx == null) {
        try {
          ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

      out.write('\n');

    // Unauthenticated path: the requested URI is stored as the forward target, presumably for use
    // after login, then the buffer is cleared and the request forwarded to the login page. The
    // return still passes through the outer finally.
    if (!ctx.getSecurityContext().isValid())
    {
        HttpServletRequest freq = new FuzaoRequest(request);
        String goto_url = (ctx.getGUIContext().validateGotoURL(freq.getRequestURI()));
        ctx.getGUIContext().setJSPForwardURL(goto_url);

      out.write('\n');
      
                // Clearing is needed because a forward fails once buffered output has been
                // committed to the response.
                out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

      // The rest of this JSP is ignored.
      return;
    }
    else
    {
  try
  {
    // Registers this page with the thread. The finally block further down unregisters it in every
    // case, including errors.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest request2 = new FuzaoRequest(request);
    // The performance log is reset per request; the matching end for this "Page::" entry is in the
    // finally block, just before the log is dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    boolean invalid_access1 = false, invalid_access2 = false;
    // invalid_access1 is set only when the page is not one of the listed exempt pages and the user
    // lacks the "<pageId>__view" action, for example the view action built from this page's id.
    if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        && !ctx.getSecurityContext().
            hasAccess(ObjectActionInfo.getObjectActionId(
                new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()))
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
      invalid_access1 = true;
    // Pages flagged as Austin-only are refused to users for whom isAustin() is false.
    if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) invalid_access2 = true;
    if (invalid_access1 || invalid_access2)
    {
      // A refused page id that starts with "HELP_" (indexOf returns 0) stays valid. Any other id
      // marks the context invalid, so the body is replaced by the privilege warning.
      if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        ctx.setValid(false);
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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

    // Frame name used as the link target in the breadcrumb and in bookmark links.
    final String constants_strRightFrame = "rightframe";

      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Starts here and is stopped in the footer, so the reported server time covers everything from
    // this point to the footer, not only the head.
    AustinTimer head_timer = new AustinTimer();
    String locale = null;

    // A "locale" parameter is split on underscores: "en_US" gives language "en", country "US",
    // variant "". A bare "en" leaves country and variant empty. The new locale is stored in the
    // context for this and later requests.
    if (null != request2.getParameter("locale"))
    {
      locale = request2.getParameter("locale");

      String language = "";
      String country = "";
      String variant = "";

      StringTokenizer st = new StringTokenizer(locale, "_");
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

      Locale _locale = new Locale(language, country, variant);
      ctx.getLocaleContext().setLocale(_locale);
    }
    boolean do_log = false;
    // Bit 0 of the log flag turns on activity logging: a flag of 3 logs (3 & 1 = 1), a flag of 2
    // does not.
    if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1) do_log = true;
        if (do_log)
        {
          int user_id = ctx.getSecurityContext().getUserId();
          // Austin users are logged under the context's current company; all other users under the
          // company of their security context.
          int _company_id = ctx.isAustin() ? company_id : ctx.getSecurityContext().getCompanyId();
          Date date = new Date();

          GenSecLogUseractivityTable.insert(ctx,
            new GenSecLogUseractivity(user_id, _company_id, subMenu, date));
        }    

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // Applied before the head is written, so the style sheet and font that follow already use the
    // chosen look.
    if (null != request2.getParameter("display_look"))
    ctx.getGUIContext().buildLook(request2.getParameter("display_look"));

IColorScheme color_scheme;
    
      out.write("\n\n\n<html>\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=");
      out.print("\"/help/HelpStyle.css\"");
      out.write(">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
      out.write("\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write('\n');
      out.write('\n');

  // The configured timeout is read as seconds, defaulting to 1800. The warning comes one sixth
  // earlier: 1800 / 6 = 300, so the script fires after (1800 - 300) * 1000 = 1,500,000 ms and its
  // prompt says 300 / 60 = 5 minutes.
  int session_timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
  int warn_timeout = session_timeout / 6;

      out.write("\n");
      out.write("<script language=\"JavaScript\">\n\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      // Browser-side check. If at least the warning delay has passed since the last post, it asks
      // to submit the hidden reset form and rearms. Otherwise it rearms for the time still left.
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print(warn_timeout / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      // Same check for browsers without the IE4 branch. A small popup holds the reset form and
      // confirm prompt, and on consent it reschedules the check in the opener.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warn_timeout / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      // IE4 gets a hidden iframe that the reset form targets, so the reset does not replace this
      // page. Other browsers use the popup variant.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - warn_timeout) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  StringBuffer menuBuffer = new StringBuffer();
  StringBuffer helpBuffer = new StringBuffer();
  // Breadcrumb: it starts with the current menu's page name, then walks the parent menus up to the
  // root, putting each parent's link and a separator in front.
  TopMenu2 topMenu = ctx.getMenu(subMenu);
  color_scheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
  menuBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  String linkStart = "<td valign='middle' nowrap style='font-size:7pt'><a target=" + constants_strRightFrame + " href='";
  String linkMiddle = "'><b><font color='#111111'>";
  String linkEnd = "</font></b></a></td>";

  helpBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  helpBuffer.append("<b><font color='#111111'>");
  helpBuffer.append(topMenu.getMainPageName(ctx));
  helpBuffer.append("</font></b></td>");
  // For a chain C under B under A, B is named by its main page name because it still has a parent,
  // while the root A uses getName(). The result reads A > B > C, with A and B as links into the
  // right frame.
  while (topMenu.getParentMenu() != null) {
    topMenu = topMenu.getParentMenu();
    String menuName;
    if (null == topMenu.getParentMenu())
      menuName = topMenu.getName();
    else
      menuName = topMenu.getMainPageName(ctx);

    // Prepend the parent's link and a separator to the path built so far
    StringBuffer newMenuBuffer = helpBuffer;
    helpBuffer = new StringBuffer();
    helpBuffer.append(linkStart + ctx.getPageURL(topMenu.getMainPageId()) + linkMiddle + menuName + linkEnd);
    String arrow = "<td valign='middle'>" + color_scheme.getSeparatorImgTag(ctx) + "</td>";
    helpBuffer.append(arrow);
    helpBuffer.append(newMenuBuffer);
  }
  menuBuffer.append(helpBuffer);
  menuBuffer.append("</tr></table>");

      out.write("\n\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n\n");
      // The three bookmark variables are declared empty and only filled when the page allows
      // adding a link.
      out.write("var page_bookmark_mylinks_extra = '");
      out.print("");
      out.write("';\n");
      out.write("var page_bookmark_mylinks_title = '");
      out.print("");
      out.write("';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '");
      out.print("");
      out.write("';\n");

  // When the page may be bookmarked, the JS-escaped link HTML is handed to
  // LastVisitedModule.addLink in the nested left frame. The null checks make this a no-op when
  // that frame layout is not present.
  if (ctx.getPageAddFlag(subMenu)) {
    String submenu_title = ctx.getPageTitle(subMenu);
    String extra = "<a class=popupMenu target=" + constants_strRightFrame + " href=\"" + ctx.getPageURL(subMenu) + "\">" +
      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
    	submenu_title + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n");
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
      out.print(StringUtils.escapeForJS(extra));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
}

      out.write("\n\n");
      // Writes the breadcrumb HTML into the parent window's "path_of_active_page" element, only
      // when such an element exists.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(menuBuffer.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n</script>\n\n");
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // False when the access checks above refused the page. The body is then replaced by a warning
    // and validity is restored.
    if (ctx.isValid())
    {

      out.write('\n');
      out.write("\n\n\n<script language=\"JavaScript\">\n");
      out.write("\n");
      // Each helper fills a hidden form written below and submits it. Edit, add and view go to
      // other pages, and delete posts back here.
      out.write("function submit_view_messages(wbs_id)\n");
      out.write("{\n");
      out.write("    document.wbs_messages.doit.value = \"view\";\n");
      out.write("    document.wbs_messages.srch_by_wbs_id.value = wbs_id;\n");
      out.write("    document.wbs_messages.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("\n");
      out.write("function submit_edit_wbs(wbs_id)\n");
      out.write("{\n");
      out.write("    document.wbs_detail_form.doit.value = \"edit\";\n");
      out.write("    document.wbs_detail_form.wbsId.value = wbs_id;\n");
      out.write("    document.wbs_detail_form.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("function submit_wbs_delete_form(wbs_id)\n");
      out.write("{\n");
      out.write("    document.wbs_delete_form.wbs_id.value = wbs_id;\n");
      out.write("    document.wbs_delete_form.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("function submit_add_wbs()\n");
      out.write("{\n");
      out.write("    document.wbs_detail_form.doit.value = \"add\";\n");
      // Id -1 tells the detail form this is a new service rather than an existing one.
      out.write("    document.wbs_detail_form.wbsId.value = -1;\n");
      out.write("    document.wbs_detail_form.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("</script>\n\n");

  // Missing parameters give doit "-1" and wbs_id -1, so an ordinary page view deletes nothing.
  String cDefine = StringUtils.checkString(request2.getParameter("doit"), "-1");
  int wbs_id = StringUtils.checkInt(request2.getParameter("wbs_id"), -1);        
 
  // A service is deleted only if its id is among the current company's services, so an id from
  // another company does nothing. This runs before the list is read, so a deleted row does not
  // appear.
  if ("delete".equals(cDefine)) {
    GenWbsWbsWebservice[] company_services = GenWbsWbsWebserviceTable.getByCompany(ctx, ctx.getCompanyId());
    for (int k = 0; k < company_services.length; k++) {
      if (String.valueOf(company_services[k].getId()).equals(String.valueOf(wbs_id))) {
        WebService ws = WebService.getWebServiceById(ctx, wbs_id);
        ws.delete();
        break;
      }
    }
  }

      GenWbsWbsWebservice[] mapping;
int i = 0;
ButtonList buttons = new ButtonList();

    buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
      ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), "Add new Web Service", "onclick='submit_add_wbs() ; return false'", true));
    // backlink is built from the request and goes into the delete form that posts back here.
    // backlink1 adds this console's URL and goes into the forms that lead to the detail and
    // transaction pages.
    BackLink backlink = new BackLink(request2);
    BackLink backlink1 = (backlink.addNewLink(Tools.getURL(ctx, subMenu), " Web ServiceConsole", ""));
    buttons.addButton(ctx, backlink);

    String[] new_headers = new String[] { "Name", "Description", "Protocol", "Transactions", ""};
    String[] new_row = new String[new_headers.length];
    boolean[] sort_columns = new boolean[] { true, true, true, true, true, true, true};
    // Five columns matching new_headers. Column 0 (name) is the default sort, and the empty-list
    // message replaces an empty table.
    TableBean ptable = new TableBean(request2, ctx, subMenu, "Web Service Console", new_headers.length, new_headers, null, "");
    ptable.setMsgIfEmpty("No web services found.");
    ptable.setSortColumns(sort_columns);
    ptable.setConfigurable(true);
    ptable.setDefaultSortColumn(0);
    mapping = GenWbsWbsWebserviceTable.getByCompany(ctx, ctx.getCompanyId());
    // One row per company service. The name and description are HTML-escaped, and the same new_row
    // array is refilled for each row before addRow.
    for (i = 0; i < mapping.length; i++) {
      new_row[0] = new StringBuffer().append("<a href='' onClick='submit_edit_wbs(\"").append(mapping[i].getId()).append("\"); return false'>").append(StringUtils.escapeForHTML(mapping[i].getName())).append("</a>").toString();
      new_row[1] = StringUtils.escapeForHTML(mapping[i].getDesc());
      // Only the SOAP over HTTP protocol gets an icon. Every row then shows "&nbsp;" and the raw
      // protocol value after it.
      if (WebServiceProtocolEnum.SOAP_HTTP_ENUM.db.equals(mapping[i].getProtocol())) {
        new_row[2] = ctx.getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_HTTP, -1, -1, "absmiddle");
      } else {
        new_row[2] = "";
      }
      new_row[2] = new StringBuffer().append(new_row[2]).append("&nbsp;").append(mapping[i].getProtocol()).toString();
      // Transaction count for this service within the current company. The number links to the
      // transaction console filtered by this service id.
      int cnt = QueryExec.getTransactionCountForWbs(ctx, mapping[i].getId(), ctx.getCompanyId());
      new_row[3] = new StringBuffer().append("<a href='' onClick='submit_view_messages(\"").append(mapping[i].getId()).append("\"); return false'>").append(cnt).append("</a>").toString();
      new_row[4] = UtilBean.getSubmitButtonJS(ctx,
        ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
        "Delete web service",
        new StringBuffer().append("onclick='submit_wbs_delete_form(\"").append(mapping[i].getId()).append("\") ; return false'").toString(), true);
      ptable.addRow(new_row);
    }
    out.println(ptable.displayTable());

      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.write('\n');
      out.print(buttons);
      // Posts to the transaction console with doit and srch_by_wbs_id set by submit_view_messages.
      out.write("\n\n\n<form method=post name=wbs_messages action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE));
      out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=srch_by_wbs_id>\n");
      out.print(backlink1.getIntoForm());
      out.write("\n</form>\n\n\n<form method=post name=wbs_detail_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WBS_DETAIL));
      out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=wbsId>\n");
      out.print(backlink1.getIntoForm());
      // Posts back to this page with doit fixed to "delete", which triggers the company-checked
      // delete above.
      out.write("\n</form>\n\n<form method=post name=wbs_delete_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n<input type=hidden name=doit value=delete>\n<input type=hidden name=wbs_id>\n");
      out.print(backlink.getIntoForm());
      out.write("\n</form>\n\n\n\n");
      out.print(TableBean.displayForm(ctx, request2, subMenu));
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

    }
    else
    {
      // Privilege warning shown in place of the body. Validity is then reset so the next page
      // starts out valid.
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));      
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    }
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");
  // Timing is best effort. Any failure only prints a stack trace and does not disturb the page.
  try
  {
    head_timer.stop();
    out.println("sPerformance += \"[Server (ms): " + head_timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, head_timer.getDiff());
  }
  catch (Throwable ee) { ee.printStackTrace(); }

      out.write("\n// alert(sPerformance);\n</script>\n\n");

    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

      out.write("       \n\n</body>\n</html>\n");
      out.write("\n\n\n\n\n\n\n\n\n");
      out.write("\n\n");
      out.write('\n');

    } catch (Throwable err) {
      // Redirect to the static error page unless a detailed error is shown below
      String exception_string = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
      +   "</script>\n";
      try
      {
        // AustinException errors are not logged here. Any other Throwable is logged as unexpected.
        if (! (err instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", err);
        }

        // The stack trace is shown only to Austin users and only when enabled in the configuration.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
          CharArrayWriter stackTrace = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(stackTrace);
          err.printStackTrace(pw);
          exception_string = UtilBean.showError(ctx, stackTrace.toString());
          pw.close();
        }
      }
      catch (Throwable ignored) {}
      finally
      {
        // Printed in finally so the redirect or trace is written even if logging or building the
        // trace fails.
        out.println(exception_string);
      }
    } finally {
      // Cleans up the page's DB work first, then closes the page timer and writes the performance
      // log in its own transaction. Any failure rolls back, and the context is cleaned up again
      // either way.
      try {

        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch(Throwable err){
        ctx.getDBContext().rollback();
        err.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", err);
      }
      finally {
        ctx.getDBContext().cleanUp();
      }
      // Paired with registerJSP above and reached on success and error alike.
      FuzaoThread.unregisterThread();
    }

    // Runs after the commit so any forward set during the page sees committed data. Parameters are
    // appended as a query string, for example {a=1, b=2} gives "?a=1&b=2" in the map's iteration
    // order. Values are appended exactly as stored.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
      String forward_url_with_params = "";
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if (null != params && params.size() > 0)
      {
        Map.Entry mapEntry = null;
        String key = null;
        String value = null;
        int count = 0;
        for (Iterator it = params.entrySet().iterator(); it.hasNext();)
        {
          mapEntry = (Map.Entry)it.next();
          key = (String)mapEntry.getKey();
          value = (String)mapEntry.getValue();
          if (count == 0)
            forward_url_with_params += "?" + key + "=" + value + "";
          else
            forward_url_with_params += "&" + key + "=" + value + "";
          count++;
        }
      }

        // Drops the page already buffered so the forward target writes the response alone.
        out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forward_url_with_params);

    }
    else
    {

      out.write('\n');
      out.write('\n');
      out.write('\n');

    }
    }

    } catch (Exception t) {
      // Buffered output is discarded before the page context handles the exception, so partial
      // page text is not mixed with the error response.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Flushes whatever remains and releases the page context on every path, including the early
      // return after the login forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
