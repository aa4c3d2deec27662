/*
 * Renders a data-source section page whose body links to a console page and a data-source creation
 * page, each shown only when the user may view it. The single service method takes a
 * session-scoped AustinContext and sends users who are not logged in to the login page. For others
 * it checks page privileges, may switch locale and log the visit, and writes a head with a
 * session-timeout warning script and a breadcrumb path built from the menu chain. Header and body
 * are bracketed by performance-log sections that the finally block ends, dumps and commits through
 * the context's database layer. Afterwards, if the GUI context holds a forward URL, the request is
 * forwarded there with its stored parameters as a query string.
 */
package selletec;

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

public class data_src_parent extends HttpJspBase {

  /**
   * Page key for this screen; it is passed to the context to look up the page URL, id, title,
   * menu, access flags, activity-log entry and server-time statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_DATA_SRC_PARENT;


  /**
   * Set once by _jspx_init; nothing else reads it.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests see a consistent flag; it performs no other setup.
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
    JspWriter _jspx_out = null;
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-character buffer and autoflush. The later clear() calls before
      // forwarding drop only output still in this buffer, so the forward works only while nothing
      // has been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      _jspx_out = pageContext.getOut();
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      // Headers that ask browsers and proxies not to cache the page, so each visit reruns the
      // privilege checks and logging below.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n\n");
      response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
      _jspx_out.write("\n");
      AustinContext ctx = null;
      // Locks the session so two concurrent requests of one session cannot each create an
      // AustinContext and overwrite each other's attribute.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      _jspx_out.write("\n");
      // A user who is not logged in gets the requested URI, as passed through validateGotoURL,
      // stored as the forward URL. The buffer is then cleared and the request forwarded to the
      // login page. The early return skips all page work; the outer finally still releases the
      // page context.
      boolean isLoggedIn = ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid();
      if (!isLoggedIn) {
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        String loginReferrer = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(loginReferrer);
        _jspx_out.write("\n");
        _jspx_out.clear();
        pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
        return;
      }
      try {
        // Ties this thread to the page URL; unregisterThread in the finally below undoes it
        // whether or not rendering fails.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // Clears earlier entries, then opens the whole-page section that the finally block ends
        // before dumping.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
        // True only when this page is outside the exempt set (no-privilege, sign-out,
        // effective-company, renderer, workflow-step pages) and the access handler denies the
        // action named by the page id plus "__view". For a page id X, the action checked is
        // "X__view".
        boolean bNoPrivilege = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())))) && ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
        // A page flagged for Austin users only is also denied to anyone for whom isAustin() is
        // false.
        boolean bNoPrivilegeAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        if ((bNoPrivilege || bNoPrivilegeAustin) && !(ctx.getPageId(subMenu).indexOf("HELP_") == 0)) {
          ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        int companyId = ctx.getCompanyId();
        _jspx_out.write("\n\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        _jspx_out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
        AustinTimer austinTimer = new AustinTimer();
        // Splits the locale parameter on underscores into language, country and variant; parts not
        // given stay empty. "fr_CA" gives language fr and country CA; "de" gives only a language.
        // StringTokenizer skips empty tokens, so "_CA" makes CA the language.
        if (null != fuzaoRequest.getParameter("locale")) {
          String locale = fuzaoRequest.getParameter("locale");
          String language = "";
          String country = "";
          String variant = "";
          StringTokenizer parser = new StringTokenizer(locale, "_");
          if (parser.hasMoreTokens()) {
            language = parser.nextToken();
            if (parser.hasMoreTokens()) {
              country = parser.nextToken();
              if (parser.hasMoreTokens()) {
                variant = parser.nextToken();
              }
            }
          }
          Locale loc = new Locale(language, country, variant);
          ctx.getLocaleContext().setLocale(loc);
        }
        // Bit 0 of the user's log flag turns on activity logging: a flag of 3 logs the visit, a
        // flag of 2 does not.
        if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
          int nlogUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
          // Austin users are logged against the context's current company; other users are logged
          // against their own company.
          int nlogCompanyId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
          Date nlogAccessDate = new java.util.Date();
          GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(nlogUserId, nlogCompanyId, subMenu, nlogAccessDate));
        }
        ctx.getLocalContext().setPage(subMenu);
        ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
        if (null != fuzaoRequest.getParameter("display_look")) {
          ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
        }
        _jspx_out.write("\n\n\n<html>\n<head>\n<title>");
        _jspx_out.print(Tools.displayTitle(ctx, subMenu));
        _jspx_out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        _jspx_out.print(Const.CHARSET_VALUE);
        _jspx_out.write("\">\n\n");
        _jspx_out.print(UtilBean.getHeadFont());
        _jspx_out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        _jspx_out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        _jspx_out.write("\n\n");
        _jspx_out.print(ctx.getGUIContext().getLook().getStyleSheet());
        _jspx_out.write("\n\n");
        _jspx_out.print(UtilBean.getAppFont(ctx));
        _jspx_out.write("\n\n");
        // Session length in seconds, 1800 when checkInt rejects the configured value. The warning
        // window is one sixth of it. With 1800, the warning is 300 s, the script fires after
        // (1800-300)*1000 = 1500000 ms, and the prompt says 300/60 = 5 minutes. Integer division
        // means an interval under 360 s shows 0 minutes.
        int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        int warningInterval = maxInactiveInterval / 6;
        // Both client routines compare time since the last post with the threshold. If it has
        // passed, they ask the user and submit a form to /blank.jsp to renew the session, through
        // a hidden iframe on IE4 or through a small popup otherwise. If not, they re-arm the timer
        // for only the remaining time, the threshold minus the elapsed time.
        _jspx_out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        _jspx_out.print(warningInterval / 60);
        _jspx_out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        _jspx_out.print(warningInterval / 60);
        _jspx_out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
        _jspx_out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        _jspx_out.print(UtilBean.getToolbarPos(ctx));
        _jspx_out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
        // Builds a one-row table of the path from the top menu to this page. It is handed to the
        // parent frame's path_of_active_page element further down.
        StringBuffer page_status_message = new StringBuffer();
        StringBuffer path_of_active_page = new StringBuffer();
        TopMenu2 liveMenu = ctx.getMenu(subMenu);
        IColorScheme cs = ctx.getGUIContext().getColorScheme(liveMenu.getColorSchemeName());
        page_status_message.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        // The current page's cell takes the remaining width and is not a link, unlike the ancestor
        // cells added below.
        path_of_active_page.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        path_of_active_page.append("<b><font color='#111111'>");
        path_of_active_page.append(liveMenu.getMainPageName(ctx));
        path_of_active_page.append("</font></b></td>");
        // Climbs parent menus and puts each ancestor's link cell and a separator in front of what
        // has been built so far, so the final order runs from root to current. For menus A > B >
        // this page, the cells come out A, separator, B, separator, this page.
        while (liveMenu.getParentMenu() != null) {
          liveMenu = liveMenu.getParentMenu();
          String name = null;
          // The top menu is labelled with its own name; intermediate menus use their main page
          // name.
          if (null == liveMenu.getParentMenu()) {
            name = liveMenu.getName();
          } else {
            name = liveMenu.getMainPageName(ctx);
          }
          // Prepends by starting a new buffer and appending the previous contents after the new
          // cell.
          StringBuffer tempBuffer = path_of_active_page;
          path_of_active_page = new StringBuffer();
          path_of_active_page.append("<td valign='middle' nowrap style='font-size:7pt'>");
          path_of_active_page.append("<a target=rightframe href='");
          path_of_active_page.append(ctx.getPageURL(liveMenu.getMainPageId()));
          path_of_active_page.append("'><b><font color='#111111'>");
          path_of_active_page.append(name);
          path_of_active_page.append("</font></b></a></td>");
          path_of_active_page.append(new StringBuffer().append("<td valign='middle'>").append(cs.getSeparatorImgTag(ctx)).append("</td>").toString());
          path_of_active_page.append(tempBuffer);
        }
        page_status_message.append(path_of_active_page);
        page_status_message.append("</tr></table>");
        _jspx_out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
        // For pages flagged as addable, emits script that passes this page's id and an escaped
        // link to LastVisitedModule in the left frame of the nested frameset. Each frame along the
        // way is null-checked first, so nothing happens when the page is shown outside that
        // frameset.
        if (ctx.getPageAddFlag(subMenu)) {
          String bookmark_mylink;
          bookmark_mylink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
          _jspx_out.write("\n   page_bookmark_mylinks_submenu_id = '");
          _jspx_out.print(ctx.getPageId(subMenu));
          _jspx_out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
          _jspx_out.print(subMenu);
          _jspx_out.write("', '");
          // Escaped because the link markup is placed inside a single-quoted JavaScript string.
          _jspx_out.print(StringUtils.escapeForJS(bookmark_mylink));
          _jspx_out.write("');\n           }\n        }\n    }\n");
        }
        // Writes the breadcrumb into the parent window's path_of_active_page element when that
        // element exists.
        _jspx_out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        _jspx_out.print(page_status_message.toString());
        _jspx_out.write("\";\n    }\n}\n\n</script>\n\n");
        ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
        ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
        // Denied users see only a warning paragraph. The flag is reset to true so the denial does
        // not carry over to the next page shown with this session's context.
        if (!ctx.isValid()) {
          _jspx_out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          _jspx_out.println("You do not have privilege to access this page.<br>");
          _jspx_out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
        } else {
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          // Built from the request; its back-link table is printed at the end of the body.
          BackLink back = new BackLink(fuzaoRequest);
          _jspx_out.write("\n");
          // Each section is printed only when the user may view the target page, with that page's
          // title as heading and its description as text. A user with neither right sees only the
          // back-link table.
          if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_DATA_SRC_CONSOLE__view)) {
            _jspx_out.write("\n");
            _jspx_out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE), ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE, fuzaoRequest));
            _jspx_out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE));
            _jspx_out.write("\n");
            _jspx_out.print(ctx.getGUIContext().getLook().endParagraph());
            _jspx_out.write("\n");
          }
          _jspx_out.write("\n");
          if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_DATA_SOURCE_CREATE__view)) {
            _jspx_out.write("\n");
            _jspx_out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE, ctx.getPageTitle(ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE), ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE, fuzaoRequest));
            _jspx_out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE));
            _jspx_out.write("\n");
            _jspx_out.print(ctx.getGUIContext().getLook().endParagraph());
            _jspx_out.write("\n");
          }
          _jspx_out.write("\n");
          _jspx_out.print(back.displayBackTable(ctx));
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n\n\n<!-- start footer -->\n\n");
        }
        ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
        _jspx_out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
        try {
          austinTimer.stop();
          _jspx_out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(austinTimer.getDiff()).append("]\";").toString());
          AustinPerformance.update(subMenu, austinTimer.getDiff());
        } catch (Throwable th) {
          th.printStackTrace();
        }
        _jspx_out.write("\n// alert(sPerformance);\n</script>\n\n");
        _jspx_out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
        _jspx_out.write("       \n\n</body>\n</html>\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n\n");
        _jspx_out.write("\n");
      } catch (Throwable e) {
        // Any error inside page rendering ends up here. The default output is a script that sends
        // the top window to the static error page. Exceptions that are not AustinExceptions are
        // also logged. When exception_visible is "true" and the user is an Austin user, the
        // message is replaced by a page showing the stack trace.
        String errorMessage = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
        try {
          if (!(e instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
          }
          String exception_visible = Configuration.getValue("exception_visible", "");
          if ("true".equals(exception_visible) && ctx.isAustin()) {
            CharArrayWriter writer = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            String stackTrace = writer.toString();
            errorMessage = UtilBean.showError(ctx, stackTrace);
            pw.close();
          }
        } catch (Throwable th) {

        } finally {
          _jspx_out.println(errorMessage);
        }
      } finally {
        // Clears the database context, ends the whole-page section, then dumps the performance log
        // inside a transaction and commits it. On any failure the transaction is rolled back and
        // logged, and the context is cleared again in every case.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable th) {
          ctx.getDBContext().rollback();
          th.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", th);
        } finally {
          ctx.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
      }
      // With no forward URL set, the response is complete and nothing is forwarded.
      if (null == ctx ||
          null == ctx.getGUIContext() ||
          !ctx.getGUIContext().isJSPForwardSet()) {
        _jspx_out.write("\n");
        _jspx_out.write("\n");
        _jspx_out.write("\n\n");
        return;
      }
      // Turns the stored parameters into a query string; {a=1, b=2} becomes "?a=1&b=2", in HashMap
      // iteration order. Keys and values are appended exactly as stored.
      StringBuffer forwardParams = new StringBuffer("");
      HashMap jspParams = ctx.getGUIContext().getJSPForwardParams();
      int iCount = 0;
      if (null != jspParams &&
          jspParams.size() > 0) {
        Set paramSet = jspParams.entrySet();
        String sKey;
        String sValue;
        // iCount advances in the loop header, so only the first entry gets "?" and every later one
        // "&".
        for (Iterator iterator = paramSet.iterator(); iterator.hasNext(); iCount++) {
          Map.Entry param = (Map.Entry) iterator.next();
          sKey = (String) param.getKey();
          sValue = (String) param.getValue();
          if (iCount == 0) {
            forwardParams.append(new StringBuffer().append("?").append(sKey).append("=").append(sValue).append("").toString());
          } else {
            forwardParams.append(new StringBuffer().append("&").append(sKey).append("=").append(sValue).append("").toString());
          }
        }

      }
      // Drops this page's buffered output so the forwarded page writes the response alone.
      _jspx_out.clear();
      pageContext.forward(new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(forwardParams.toString()).toString());
    } catch (Exception ex) {
      // Exceptions that reach this point discard buffered output and go to the page context's
      // error handling; Errors are rethrown unchanged and any other Throwable is wrapped in a
      // ServletException.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0) {
        _jspx_out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(ex);
      }
      return;
    } catch (Error ex) {
      throw ex;
    } catch (Throwable ex) {
      throw new ServletException(ex);
    } finally {
      // Flushes buffered output and returns the page context to the factory on every path,
      // including the early returns.
      if (_jspx_out instanceof JspWriterImpl) {
        ((JspWriterImpl) _jspx_out).flush();
      }
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }

}
