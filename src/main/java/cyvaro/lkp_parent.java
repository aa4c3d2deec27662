/*
 * Serves the lookup parent page as a JSP page class, all in one request method that works from a
 * session-scoped context object, ctx, which holds security, GUI, locale, DB and performance-log
 * state. An unauthenticated request is forwarded to the login page. Otherwise the method checks
 * view permission, optionally logs user activity, and writes an HTML header with session-timeout
 * scripts and a menu breadcrumb. It then writes a body listing the lookup sub-pages the user may
 * view, or a no-privilege warning, followed by a footer with timing. A finally block always closes
 * the DB and performance work and unregisters the thread, and a forward recorded on the GUI
 * context is followed at the end.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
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

import java.io.CharArrayWriter;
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

public class lkp_parent extends HttpJspBase {

  /**
   * Page id used for every per-page lookup in this class: title, URL, permission id, performance
   * labels, activity log and menu. It is static and not final, so one value is shared by all
   * requests.
   */
  static int subMenu = ResourceList.PAGE_OBJ_LKP_PARENT;



  private boolean _jspx_inited = false;

  /**
   * Only flips the flag on the first call; the synchronized modifier makes concurrent first calls
   * see one consistent flag, and there is no other initialisation work.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Rendering errors inside the authenticated branch are turned into an error script by the inner
   * catch, while exceptions outside it, such as a failed context creation or a forward, reach the
   * outer catch and go to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments give no error page, require a session, and set an 8192-byte auto-flushing
      // buffer. The out.clear() calls before each forward rely on this buffer not having been
      // flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
      {out.write("\n");}
 // Headers that stop caching, so every visit comes back to the server and the login and permission
 // checks run again.
 response.setHeader("Pragma", "no-cache"); response.setHeader("Expires",  "-1"); response.setHeader("Cache-Control", "no-cache"); 
      {out.write("\n\n");}
      {out.write("\n\n");}
 // Sets the content type again with the configured charset, after the fixed ISO-8859-1 value given
 // before the page context was created.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      {out.write("\n");}

    austin.context.AustinContext ctx = null;
    
      // Locking the session makes the lookup, creation and store of ctx one step, so two parallel
      // requests of one session cannot each create a context and overwrite the other's.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // The bean is loaded through this page's class loader; any failure becomes a
            // ServletException, which the outer catch passes to handlePageException.
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      {out.write("\n");}
 // Not authenticated: the requested URI, after validateGotoURL, is stored as the forward target,
 // and the request is forwarded to the login page. The return skips the whole page, but the outer
 // finally still flushes and releases the page context.
 if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        HttpServletRequest freq = new FuzaoRequest(request);
        String gotoFullURL = ctx.getGUIContext().validateGotoURL(freq.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoFullURL);
        {out.write("\n");}
// clear() drops the blank lines already buffered; the forward needs an uncommitted response, which
// holds because little has been written into the 8192-byte buffer.
out.clear();pageContext.forward(""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");  
        return;
      } else {
        try {
        
        // Pairs with unregisterThread in the finally block below, so every request that gets this
        // far also unregisters.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        
        FuzaoRequest freq = new FuzaoRequest(request);

      // The log is reset for each request; the outer "Page::" entry is ended in the finally block,
      // and the Header and Body entries nest inside it.
      ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
        
          // check for permissions
          boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
              !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__view")) &&
              subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER &&
              subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
          // pages restricted to Austin users are prohibited for companies
          boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
          // A denial is recorded when the user lacks "<pageId>__view" and subMenu is none of the
          // listed pages, or when the page is flagged for isAustin() users and this user is not
          // one. Example: user without the view action, id "LKP..." gives denied true; id "HELP_X"
          // is never denied. Because indexOf must return 0, only a leading "HELP_" counts.
          boolean denied = false;

          if ((noAccess || austinOnly) && 
            ctx.getPageId(subMenu).indexOf("HELP_") != 0) { // help is accessible by everyone
            // Denial is not handled here. It is only recorded for this request, the header still
            // renders, and the body check further down shows a warning instead of the content.
            denied = true;
          }

        
          // Set before any layout output so the menu and look helpers used below work against this
          // page.
          ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // start layout

        int companyId = ctx.getCompanyId();


          {out.write("\n\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n\n");}
          {out.write("\n");}
          {out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");}
          {out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");}

  // Stopped after the body at 468; its difference is written to the browser as server time and
  // added to the per-page statistics.
  trigo_perf.common.AustinTimer timer = new trigo_perf.common.AustinTimer();

  // Splits the parameter on underscores into language, country and variant. "en_US" gives en, US,
  // ""; "de" gives de, "", "". StringTokenizer skips empty tokens, so "en__GB" gives country GB,
  // and an empty value yields an all-empty Locale. The locale is stored in the session context, so
  // it also holds for later requests.
  if (null != freq.getParameter("locale")) {
      final String lang = freq.getParameter("locale");
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer tokenizer = new StringTokenizer(lang, "_");
      if (tokenizer.hasMoreTokens()) {
          language = tokenizer.nextToken();
          if (tokenizer.hasMoreTokens()) {
              country = tokenizer.nextToken();
              if (tokenizer.hasMoreTokens()) {
                  variant = tokenizer.nextToken();
              }
          }
      }
      Locale locale = new Locale(language, country, variant);
      ctx.getLocaleContext().setLocale(locale);
  }
        
  // Bit 0 of the log flag turns activity logging on: a flag of 3 gives 1 and logs, while 2 gives 0
  // and does not. Users with isAustin() are logged under the company currently held in ctx; all
  // others are logged under their own company.
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    int companyIdLogUseractivity;
    if (ctx.isAustin()) {
      companyIdLogUseractivity = companyId;
    } else {
      companyIdLogUseractivity = ((IUserData)ctx.getSecurityContext()).getCompanyId();
    }
    // The insert happens before any page HTML; a failure here lands in the catch below, which
    // writes only the error script.
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( 
    userId,
    companyIdLogUseractivity,
    subMenu, new Date()));
  }
        // The Header entry is ended after the breadcrumb script, just before the body starts.
        ctx.getLocalContext().setPage(subMenu);
        ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

        // The look must be rebuilt before 235 prints its stylesheet, or the new look would apply
        // only from the next request.
        if (null != freq.getParameter("display_look")) {
            ctx.getGUIContext().buildLook(freq.getParameter("display_look"));
        }

          {out.write("\n\n\n<html>\n<head>\n<title>");}
           out.print(Tools.displayTitle(ctx, subMenu));
          {out.write("</title>\n");}
          {out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");}
          {out.write("<meta http-equiv=\"Content-Type\" content=\"");}
          {out.write("text/html; charset=");}
           out.print(Const.CHARSET_VALUE);
          {out.write("\">\n\n");}
           out.print(UtilBean.getHeadFont());
          {out.write("\n<script src=\"/js/tools.js\"></script>\n\n");}
          {out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");}
          {out.write("//Menu.prototype.mouseHoverDisabled = true;\n");}
          {out.write("Menu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");}
          {out.write("\n\n");}
           out.print(ctx.getGUIContext().getLook().getStyleSheet());
          {out.write("\n\n");}
           out.print(UtilBean.getAppFont(ctx));
          {out.write("\n\n");}


            // Seconds before the session expires, 1800 when not configured; the warning window is
            // one sixth. With 1800 the warning is 300 s, the prompt threshold is (1800-300)*1000 =
            // 1,500,000 ms and the text says 5 minutes. Integer division shows: 100 gives a 16 s
            // window and "0 minutes".
            int nMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // 30 minutes
            int nWarningInactiveInterval = nMaxInactiveInterval / 6;

          {out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n");}
          {out.write("    function resetTrigoSessionIE4()\n    {\n");}
          {out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");}
          {out.write("        if (timeSinceLastPost >= ");}
           // The client compares this threshold with the time since its last post, which
           // setLastPostTime records when the script loads.
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write(")\n");}
          {out.write("        {\n");}
          {out.write("            if (window.confirm(\"Your session will time-out in ");}
           out.print(nWarningInactiveInterval/60);
          {out.write(" minutes. Would you like to reset your session with the server?\"))\n");}
          {out.write("            {\n");}
          {out.write("                var f = document.reset_session_form;\n");}
          {out.write("                f.submit();\n");}
          {out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");}
           // After a confirmed reset the check is scheduled one full interval later, because the
           // submitted form counts as fresh server activity.
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write(");\n");}
          {out.write("            }\n");}
          {out.write("        }\n");}
          {out.write("        else\n");}
          {out.write("        {\n");}
          {out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");}
           // When it is not time yet, the check is rescheduled for the remaining time: with a
           // threshold of 1,500,000 ms and 400,000 ms since the last post, it waits 1,100,000 ms.
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write("-timeSinceLastPost);\n");}
          {out.write("        }\n");}
          {out.write("    }\n");}
          {out.write("\n");}
          {out.write("    function resetTrigoSessionPopup(a) {\n");}
          {out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");}
          {out.write("        if (timeSinceLastPost >= ");}
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write(")\n");}
          {out.write("        {\n");}
          {out.write("            h = 100;\n");}
          {out.write("            w = 100;\n");}
          {out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");}
          {out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");}
          {out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");}
          {out.write("                \n");}
          {out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");}
          {out.write("            reset_session_window.document.writeln('<html><body>');\n");}
          {out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");}
          {out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");}
          {out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");}
           // This variant is for browsers other than IE4: it writes a prompt and a reset form into
           // a small popup window, which submits to /blank.jsp and schedules the next check on the
           // opener.
           out.print(nWarningInactiveInterval/60);
          {out.write(" minutes. Would you like to reset your session with the server?\"))');\n");}
          {out.write("            reset_session_window.document.writeln('    {');\n");}
          {out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");}
          {out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");}
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write(");');\n");}
          {out.write("            reset_session_window.document.writeln('    }');\n");}
          {out.write("            reset_session_window.document.writeln('<\\/script>');\n");}
          {out.write("            reset_session_window.document.writeln('</body></html>');\n");}
          {out.write("            reset_session_window.close();\n");}
          {out.write("        }\n");}
          {out.write("        else\n");}
          {out.write("        {\n");}
          {out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");}
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write("-timeSinceLastPost);\n");}
          {out.write("        }\n");}
          {out.write("    }\n");}
          {out.write("\n");}
          {out.write("    if (IE4)\n    {\n");}
          {out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");}
          {out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");}
          {out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");}
          {out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");}
           // For IE4 a hidden iframe is created and the reset form targets it, so the GET to
           // /blank.jsp keeps the session alive without leaving the current page.
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write(");\n");}
          {out.write("    }\n");}
          {out.write("    else\n");}
          {out.write("    {\n");}
          {out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");}
           out.print((nMaxInactiveInterval - nWarningInactiveInterval)*1000);
          {out.write(");\n");}
          {out.write("    }\n");}
          {out.write("</script>\n\n");}
          {out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");}
           out.print(UtilBean.getToolbarPos(ctx));
          {out.write("\n\n");}
          {out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");}
          {out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n");}
          {out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");}
 
  // breadcrumb of the menu path, built from the current page up to the top menu
  StringBuffer categStr = new StringBuffer();
  // Built from the current page upward; each loop step puts a linked parent cell and a separator
  // in front of what was built so far.
  StringBuffer submenuMenuStr = new StringBuffer();
  TopMenu2 pageMenu = ctx.getMenu(subMenu);
  // The separator images for every level come from the colour scheme of the current page's menu,
  // not of each parent.
  IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(pageMenu.getColorSchemeName());
  categStr.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  submenuMenuStr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  submenuMenuStr.append("<b><font color='#111111'>").append(pageMenu.getMainPageName(ctx)).append("</font></b></td>");
  // Example: page menu C under B under top menu A. The start is "C" in plain bold. Step 1 gives
  // link(B)+sep+C, using B's main page name. Step 2 gives link(A)+sep+link(B)+sep+C, using
  // A.getName() because A has no parent.
  while (pageMenu.getParentMenu() != null) {
    pageMenu = pageMenu.getParentMenu();
    String name = null == pageMenu.getParentMenu() ?
                  pageMenu.getName(): pageMenu.getMainPageName(ctx);
    StringBuffer submenuStr = submenuMenuStr;
    submenuMenuStr = new StringBuffer();
    submenuMenuStr.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='").append(ctx.getPageURL(pageMenu.getMainPageId())).append("'><b><font color='#111111'>").append(name).append("</font></b></a></td>");
    submenuMenuStr.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
    submenuMenuStr.append(submenuStr);
  }
  categStr.append(submenuMenuStr);
  categStr.append("</tr></table>");

          {out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");}
          {out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");}

  // Stays empty when the page has no add flag, so nothing is written into the script at the next
  // out.write.
  String bookmarkItemId = "";

  if (ctx.getPageAddFlag(subMenu)) {
    // HTML for this page's entry in the bookmark list; it is escaped with escapeForJS before being
    // placed in the single-quoted addLink argument below.
    String bookmarkIdStr = new StringBuffer(2000).
    append("<a class=popupMenu target=rightframe href=\"").
    append(ctx.getPageURL(subMenu)).append("\">").
    append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").
    append(ctx.getPageTitle(subMenu)).
    append("</td></a>").toString();
    // The script walks top.frames[0].frames[0].frames[0] to the left frame. It calls addLink only
    // if every frame and LastVisitedModule.instance exists, so it does nothing outside that frame
    // set.
    bookmarkItemId = ("\n   page_bookmark_mylinks_submenu_id = '" + ctx.getPageId(subMenu) + "';\n") +
    ("   var trigoframe = top.frames[0];\n") +
    ("    if (trigoframe != null)\n") +
    ("    {\n") +
    ("        var contentframe = trigoframe.frames[0];\n") +
    ("        if (contentframe != null)\n") +
    ("        {\n") +
    ("           var leftfrm = contentframe.frames[0];\n") +
    ("           if (leftfrm != null\n") +
    ("               && leftfrm.LastVisitedModule != null\n") +
    ("               && leftfrm.LastVisitedModule.instance != null)\n") +
    ("           {\n") +
    ("               leftfrm.LastVisitedModule.instance.addLink('" + subMenu + "', '" + StringUtils.escapeForJS(bookmarkIdStr) + "');\n") +
    ("           }\n") +
    ("        }\n") +
    ("    }\n") ;
  }
  {out.write(bookmarkItemId);}
  {out.write("\n\n");}
  {out.write("if (window.parent)\n{\n");}
  {out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n");}
  {out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");}
   // The breadcrumb HTML is written into a double-quoted JavaScript string that fills the parent's
   // path_of_active_page element; if there is no parent or no such element, nothing changes.
   out.print(categStr.toString());
  {out.write("\";\n");}
  {out.write("    }\n");}
  {out.write("}\n");}
  {out.write("\n</script>\n\n");}

        // the header has been completed
        ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
        // The body entry opens for both branches below and is closed after them.
        ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

        // Shows the no-privilege warning in place of the body. The denial is held in a local
        // variable, so it applies to this request only and does not carry over to other requests
        // in the session.
        if (denied) {
          // A -1 is passed where the content branch passes a page id, and no request is passed.
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page."+"<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
        } else {
         // start body

          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}

  // Built from the request before the sections; its back table is printed after them at 451.
  austin.selectBeans.BackLink backlink = new austin.selectBeans.BackLink(freq);
  {out.write("\n");}

        // Each of the four sections is written only when the user has that sub-page's view action.
        // The title and description come from ctx. A user with none of them sees only the back
        // table.
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_MAIN__view)) {
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_MAIN, ctx.getPageTitle(ResourceList.PAGE_OBJ_LKP_MAIN), ResourceList.PAGE_OBJ_LKP_MAIN, freq));
           out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_LKP_MAIN));
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().endParagraph());
          {out.write("\n");}
        }
        {out.write("\n");}
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_ADD__view)) {
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_ADD, ctx.getPageTitle(ResourceList.PAGE_OBJ_LKP_ADD), ResourceList.PAGE_OBJ_LKP_ADD, freq));
           out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_LKP_ADD));
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().endParagraph());
          {out.write("\n");}
        }
        {out.write("\n");}
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_TABLE_POPUP__view)) {
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_TABLE_POPUP, ctx.getPageTitle(ResourceList.PAGE_OBJ_LKP_TABLE_POPUP), ResourceList.PAGE_OBJ_LKP_TABLE_POPUP, freq));
           out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_LKP_TABLE_POPUP));
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().endParagraph());
          {out.write("\n");}
        }
        {out.write("\n");}
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_IMPORT_RES__view)) {
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_IMPORT_RES, ctx.getPageTitle(ResourceList.PAGE_OBJ_LKP_IMPORT_RES), ResourceList.PAGE_OBJ_LKP_IMPORT_RES, freq));
           out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_LKP_IMPORT_RES));
          {out.write("\n");}
           out.print(ctx.getGUIContext().getLook().endParagraph());
          {out.write("\n");}
        }
        {out.write("\n");}
         out.print(backlink.displayBackTable(ctx));
        {out.write("\n\n\n\n");}
        {out.write("\n\n\n<!-- start footer -->\n\n");}
  }

        // end body
        ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

          {out.write("\n\n");}
          {out.write("<script>\n");}
          {out.write("if (null != initialTime)\n");}
          {out.write("{\n");}
          {out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");}
          {out.write("}\n");}

            // add performance for generation of JSP data
            try {
              // Timing errors are printed and swallowed so that the closing script, bottom row and
              // page end are still written.
              timer.stop();
              String strTimer = "sPerformance += " + "\"[Server (ms): " + timer.getDiff()+ "]\";";
              out.println(strTimer);
                    
              // server wide statistics 
              AustinPerformance.update(subMenu, timer.getDiff());
            } catch (Throwable thr) { thr.printStackTrace(); }

          {out.write("\n// alert(sPerformance);\n");}
          {out.write("</script>\n\n");}
           // Written after the body in both branches, so a denied user still gets the full page
           // frame.
           out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
          {out.write("       \n\n");}
          {out.write("</body>\n");}
          {out.write("</html>\n");}

          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n\n");}
          {out.write("\n");}

      }catch (Throwable thr1) {
    // send the browser to the static error page, or show the stack trace to Austin users if configured
    String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
        Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
    // The default script sends the top window to the static error page. When exception_visible is
    // "true" and the user is isAustin(), the stack trace is shown instead. Any failure while
    // choosing keeps the default, and the finally writes the script after whatever part of the
    // page is already out.
    try {
      if (!(thr1 instanceof AustinException)) {
        // Exceptions other than AustinException are logged with their stack trace.
        Logger.getLogger("jsp.footer").error("Not an AustinException", thr1);
      }
      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
        CharArrayWriter stackTraceWriter = new CharArrayWriter(1000);
        PrintWriter printWriter = new PrintWriter(stackTraceWriter);
        thr1.printStackTrace(printWriter);
        errorScript = UtilBean.showError(ctx, stackTraceWriter.toString());
        printWriter.close();
      }
    } catch (Throwable thr2) {
      // the error script is written in any case
    } finally {
      out.println(errorScript);
    }
} finally{
    // Order matters: the page's DB resources are freed first, the outer performance entry is
    // closed, a transaction is opened, the log is dumped inside it and committed. On any failure
    // the transaction is rolled back, and cleanUp runs a second time in every case.
    try {
        // free jsp DB resources
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable thr) {
        ctx.getDBContext().rollback(); // in case of problems
        thr.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", thr);
    } finally {
        ctx.getDBContext().cleanUp();
    }
    // Ends the thread registration made at the start of the authenticated branch.
    FuzaoThread.unregisterThread();
}
  }// in the else condition of !securityhandler.isValid();
  
          // Reached only on the authenticated path, because the login path returned. Some code
          // during the request set a forward target on the GUI context, so the rendered output is
          // dropped and the request goes there instead.
          if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
            String jspForwardQueryString;
            StringBuffer sbForward = new StringBuffer("");
            HashMap map = ctx.getGUIContext().getJSPForwardParams();
            // Builds the query string: the first entry gets "?", the rest get "&". {a=1, b=2}
            // gives "?a=1&b=2" in HashMap iteration order. A null or empty map gives "", leaving
            // the URL unchanged.
            if (null != map && map.size() > 0) {
                int i = 0;
                Set set = map.entrySet();
                for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (i == 0) {
                        sbForward.append(new StringBuffer().append("?").append(key).append("=").append(value).append(""));
                    } else {
                        sbForward.append(new StringBuffer().append("&").append(key).append("=").append(value).append(""));
                    }
                    ++i;
                }
            }
            jspForwardQueryString = sbForward.toString();
    // clear() throws an IOException if the auto-flushing buffer was already flushed, for example
    // with a page larger than 8192 bytes; the outer catch then handles it.
    out.clear();pageContext.forward(""+ctx.getGUIContext().getJSPForwardURL()+jspForwardQueryString+"");  
          } else {
          {out.write("\n");}
          {out.write("\n");}
          {out.write("\n\n");}
}
  } catch (Exception ex) {
      // Drops any unflushed output before handing the exception to the page context's error
      // handling; Errors are rethrown unchanged and other throwables are wrapped.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error error) {
      throw error;
  } catch (Throwable t) {
      throw new ServletException(t);
  } finally {
    // Flushes the remaining buffer before the page context is released back to the factory for
    // reuse.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
