/*
 * Serves an HTML page of database performance statistics from AustinPerformance: per-page timings
 * and query statistics, with forms to sort them, expand a row, open a query's detail page or reset
 * the counters. A request first gets or creates the session's AustinContext and sends users whose
 * security context is invalid to the login page. Otherwise it registers the thread, starts the
 * context's perf log, checks view permission, may log the visit, and writes the header, breadcrumb
 * and session-timeout script. The body shows the tables picked by the doit parameter and records
 * the server time. A finally block writes the perf log inside a database transaction and
 * unregisters the thread, and then any forward URL set on the GUI context is followed.
 */
package mirodor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 *  This class implements a servlet for displaying database performance.
 *
 * <p>
 *  adm_db_perf.java
 * <br>=======================
 * <br>Showing table for database performance.
 * <p>
 *
 */
public class adm_db_perf extends org.apache.jasper.runtime.HttpJspBase
{
    /**
     * Identifies this page in every ResourceList-keyed lookup below: URL, title, page id, menu,
     * view-permission check, activity log row and AustinPerformance.update. Changing it moves all
     * of these together.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_perf/jsp/adm_db_perf.jsp#1 $";
    static final String cvsTagName = "$Name:  $";


  /**
   * Only _jspx_init touches this flag, flipping it to true on the first call; nothing else reads
   * it.
   */
  private boolean _jspx_inited = false;

  /**
   * Called at the start of every request; after the first call it changes nothing.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /** Escapes text for use inside an HTML attribute value. */
  private static String escapeHtml(String text) {
    // A null input comes back as null rather than throwing.
    if (text == null)
      return null;
    // Capacity starts at the input length and grows as escapes are added, e.g. "a&b" (3 chars)
    // becomes "a&amp;b" (7 chars).
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Both quote characters are escaped as well as &, < and >, so the value cannot close the
      // single-quoted attribute it is printed into.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
        throws java.io.IOException, ServletException
  {
    // Declared before the try so the outer catch and finally blocks can see them; a null means
    // setup never reached that step.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The 8192-character buffer holds the output written so far, which is what lets the later
      // out.clear() calls discard it before a forward.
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
      out.write("\n\n");
      out.write("\n");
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
      // Together these three headers tell browsers and proxies not to cache, so each visit fetches
      // fresh statistics.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control","no-cache");
      out.write("\n\n");
      out.write("\n\n");

        // Replaces the content type set at the start; the same charset is repeated in the meta tag
        // of the head.
        response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

      out.write("\n");

  // the user's context is kept in the session
  AustinContext ctx = null;
  // Locking on the session makes the look-up-then-create step atomic, so two concurrent requests
  // in one session share a single AustinContext instead of each storing its own.
  synchronized (session)
  {
    if (( ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null)
    {
	  try {
	    // Any failure to instantiate becomes a ServletException, which the outer catch handles.
	    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	  } catch (Exception exc) {
	    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
	  }
	  // Kept in session scope so later requests reuse the same context, with its perf log, locale
	  // and GUI state.
	  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
  out.write("\n");

  // Authentication is checked before anything else; when it fails the page body is never run.
  if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) {
        HttpServletRequest request_local = request;        
        // The URI is read through a FuzaoRequest wrapper, and the validated result is stored on
        // the GUI context as the forward URL.
        request_local = new FuzaoRequest(request_local);
        String gotopage = ctx.getGUIContext().validateGotoURL(request_local.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotopage);
      out.write("\n");
 // The buffered whitespace is cleared first because a forward needs a response that has not been
 // committed.
 out.clear(); pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  } else { 
    try
    {
    // register the thread
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest request_local = new FuzaoRequest(request);
    
    // start the performance log for this page
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    // check the permissions
    boolean noPermission = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT 
                                && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
                                    ctx.getPageId(subMenu)+"__view") )
                                && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT );
    // Pages flagged austin-only are also denied when isAustin() is false.
    boolean austinDenied  = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());
    // A page id starting with "HELP_" (indexOf returns 0) is never marked invalid. Otherwise a
    // denial only sets the context's valid flag to false, and the body then shows a warning
    // instead of the statistics.
    if ((noPermission || austinDenied) && ((ctx.getPageId(subMenu)).indexOf("HELP_") != 0)) {
        ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // For users where isAustin() is true, this selected company is the one written to the activity
    // log.
    int company_id = ctx.getCompanyId();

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
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

      // initialTime is assigned again here, so the footer script measures client time from this
      // later value.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Started here and stopped in the footer; its difference is printed into sPerformance and passed
  // to AustinPerformance.update.
  AustinTimer timer = new AustinTimer();

    // check if the locale parameter is present and if so use it
      if ( null != request_local.getParameter("locale") )
      {
        // Split on underscores into at most three parts: "en_US" gives Locale("en","US",""), "de"
        // gives Locale("de","",""), an empty value leaves all three as "", and a fourth part is
        // ignored.
        String current_locale = request_local.getParameter("locale");
        String language = "", country = "", variant = "";
        
        StringTokenizer st = new StringTokenizer(current_locale, "_");
        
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

        ctx.getLocaleContext().setLocale(
          new Locale(language, country, variant));
      }

    // Only bit 0 of the log flag matters: a flag of 3 logs (3 & 1 = 1), a flag of 2 does not (2 &
    // 1 = 0).
    if ( (1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1 ) {   // logging is on
    // Austin users are logged under the selected company
      int u_id = ((IUserData) ctx.getSecurityContext()).getUserId();
      // When isAustin() is true the row goes under the company selected in the context; otherwise
      // under the user's own company.
      int c_id = (ctx.isAustin() ? company_id : ((IUserData) ctx.getSecurityContext()).getCompanyId());

      Date date = new Date();
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(u_id, c_id, subMenu, date));
    }

    ctx.getLocalContext().setPage(subMenu);
    
    // The header is timed on its own; this entry ends right after the breadcrumb script is
    // written.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // check if the display_look parameter is present and if so use it to display a look
    if ( null != request_local.getParameter("display_look") )
    {
        // The look is built before the head is written, so the style sheet printed below comes
        // from the requested look.
        ctx.getGUIContext().buildLook(request_local.getParameter("display_look"));
    }    

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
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

    // 1800 seconds is the default handed to checkInt for this setting.
    int timeout = StringUtils.checkInt(
        Configuration.getValue("max_inactive_interval"), 1800);  // timeout= 1/2 hour by default if attr is not set

    // The warning lead time is one sixth of the timeout. With 1800 s, favour_time is 300, the
    // script waits (1800 - 300) * 1000 = 1,500,000 ms, and the prompt says 300 / 60 = 5 minutes.
    // Integer division means any timeout under 360 s is shown as 0 minutes.
    int favour_time = timeout/6;
      // Both script variants run the same check. IE4 submits a form in a hidden iframe, other
      // browsers open a small popup holding its own form, and both post to /blank.jsp and re-arm
      // the timer. If a post happened more recently, the timer is instead re-armed for the
      // remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((timeout-favour_time)*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(favour_time/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout-favour_time)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout-favour_time)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((timeout-favour_time)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(favour_time/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout-favour_time)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout-favour_time)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout-favour_time)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout-favour_time)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // build the breadcrumb path from the current menu up to the top menu
    StringBuffer path = new StringBuffer();
    // path holds the outer table, and buffer is rebuilt at each menu level so parent cells end up
    // to the left of their children.
    StringBuffer buffer = new StringBuffer();
    TopMenu2 current_menu = ctx.getMenu(subMenu);
    IColorScheme css = ctx.getGUIContext().getColorScheme(current_menu.getColorSchemeName());

    path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    // The current page's cell is created first and stays rightmost; it is bold plain text with no
    // link and takes the remaining width.
    buffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>"); 
    buffer.append("<b><font color='#111111'>");
    buffer.append(current_menu.getMainPageName(ctx));
    buffer.append("</font></b></td>");
    // Each step puts a linked cell and a separator in front of what is already built. For menus A
    // > B > C with C current, the result reads A, separator, B, separator, C, where A and B link
    // to their main pages.
    while ( current_menu.getParentMenu() != null )
    {
        current_menu = current_menu.getParentMenu();

        // The topmost menu shows its own name; intermediate menus show their main page name.
        String page = null == current_menu.getParentMenu() ? current_menu.getName() : current_menu.getMainPageName(ctx);
    
        StringBuffer bf = buffer;
        buffer = new StringBuffer();
        buffer.append("<td valign='middle' nowrap style='font-size:7pt'>"); 
        buffer.append("<a target=rightframe href='");
        buffer.append(ctx.getPageURL(current_menu.getMainPageId()));
        buffer.append("'>");
        buffer.append("<b><font color='#111111'>");
        buffer.append((page));
        buffer.append("</font></b></a></td>");
        buffer.append("<td valign='middle'>" 
            + css.getSeparatorImgTag(ctx) + "</td>");
        buffer.append(bf);
    }
    path.append(buffer);
    path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

      // Only pages flagged as addable push a link into the left frame's LastVisitedModule. The
      // script walks top.frames[0].frames[0].frames[0] and does nothing if any frame or object
      // along the way is missing.
      if ( ctx.getPageAddFlag(subMenu) )
      {
            String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link HTML is JS-escaped because it is placed inside a single-quoted JavaScript string.
      out.print(StringUtils.escapeForJS(link));
      out.write("');\n           }\n        }\n    }\n");

      } //if: add link to bookmarks

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb HTML is written into the parent window's path_of_active_page element, and
      // only when that element exists.
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

// The valid flag is restored to true here so the denial stored in the session context does not
// carry over to the next page.
if (!ctx.isValid()) {
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  ctx.setValid(true);
} else {

      out.write("\n");
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction queryListSortForm(sort_by, order)\n{\n    var f = document.sort_form;\n    f.sort_by.value = sort_by;\n    f.order.value = order;\n    f.doit.value = 'sort_queries';\n    f.submit();\n}\n\n\nfunction pageListSortForm(sort_by, order)\n{\n    var f = document.sort_form;\n    f.sort_by.value = sort_by;\n    f.order.value = order;\n    f.doit.value = 'sort_pages';\n    f.submit();\n}\n\n\nfunction queryDetailForm(query_id, slowest_args1, slowest_args2, slowest_args3)\n{\n    var f = document.query_detail_form;\n    f.query_id.value = query_id;\n    f.slowest_args1.value = slowest_args1;\n    f.slowest_args2.value = slowest_args2;\n    f.slowest_args3.value = slowest_args3;\n    f.submit();\n}\n\nfunction submitExpandDetail(expand_row)\n{\n    var f = document.expand_detail_form;\n    f.expand_row.value = expand_row;\n    f.submit();\n}\n\n</script>\n");

    // The defaults pick the combined view: doit "-1", sort column 1, order 0, and expand_row "-2"
    // is passed on to displayDbPerf.
    String doit = StringUtils.checkString(request_local.getParameter("doit"), "-1");
    String sort_by = StringUtils.checkString(request_local.getParameter("sort_by"), "1");
    String order = StringUtils.checkString(request_local.getParameter("order"), "0");
    String expand_row = StringUtils.checkString(request_local.getParameter("expand_row"), "-2");
    BackLink back_link = new BackLink(request_local);
    // The visible back-link button stays empty in the combined view and becomes the request's back
    // link only in the two single-table sort views.
    BackLink visible_back_link = new BackLink("");
    int int_sort_by = 1;
    int int_order = 0;

    // After resetting, control falls through to the combined view, because "reset" matches neither
    // sort branch.
    if ("reset".equals(doit)) {
        AustinPerformance.reset(ctx);
    }
    if ("sort_queries".equals(doit))
    {
        visible_back_link = back_link;
        // A non-numeric sort_by or order makes parseInt throw NumberFormatException, which the
        // catch below renders as the error script.
        int_sort_by = Integer.parseInt(sort_by);
        int_order = Integer.parseInt(order);

        out.println(AustinPerformance.displayQueryStatistics(request_local, ctx, subMenu, int_sort_by, int_order));
    }
    else if ("sort_pages".equals(doit))
    {
        visible_back_link = back_link;
        int_sort_by = Integer.parseInt(sort_by);
        int_order = Integer.parseInt(order);

        out.println(AustinPerformance.displayDbPerf(request_local, ctx, subMenu, int_sort_by, int_order,
                                                  new Integer(expand_row)));
    }
    else
    {
        // In the combined view, back_link is replaced by a copy that adds an entry back to this
        // page labelled " Main Statistics", and every form below carries that copy.
        back_link = back_link.addNewLink( Tools.getURL(ctx, subMenu), " Main Statistics", "");
        out.println(AustinPerformance.displayDbPerf(request_local, ctx, subMenu, int_sort_by, int_order,
                                                  new Integer(expand_row)));

        out.println("<P>");
        out.println(AustinPerformance.displayQueryStatistics(request_local, ctx, subMenu, int_sort_by, int_order));
    }

      // sort_form is filled in and submitted by the JavaScript helpers queryListSortForm and
      // pageListSortForm written above.
      out.write("\n\n\n<form method=post name=sort_form action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=sort_by>\n<input type=hidden name=order>\n");
      out.print( back_link.getIntoForm() );
      out.write("\n</form>\n\n\n\n<form method=post name=expand_detail_form action='");
      out.print( Tools.getURL(ctx, subMenu) );
      // This form echoes the current doit, sort column and order, so expanding a row keeps the
      // same view. Only doit is escaped, since it comes straight from the request while the other
      // two are parsed ints.
      out.write("'>\n<input type=hidden name=doit value='");
      out.print( escapeHtml(doit) );
      out.write("'>\n<input type=hidden name=sort_by value='");
      out.print( int_sort_by );
      out.write("'>\n<input type=hidden name=order value='");
      out.print( int_order );
      out.write("'>\n<input type=hidden name=expand_row>\n");
      out.print( back_link.getIntoForm() );
      out.write("\n</form>\n\n\n\n<form method=post name=query_detail_form action='");
      // query_detail_form posts to the query detail page rather than back to this page.
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DB_QUERY_DETAIL) );
      out.write("'>\n<input type=hidden name=query_id>\n<input type=hidden name=slowest_args1>\n<input type=hidden name=slowest_args2>\n<input type=hidden name=slowest_args3>\n");
      out.print( back_link.getIntoForm() );
      out.write("\n<input type=hidden name=order>\n</form>\n\n<form method=post name=reset_form action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("' onSubmit='return true'>\n<input type=hidden name=doit value='reset'>\n");
      out.print( back_link.getIntoForm() );
      out.write("\n</form>\n\n");

        ButtonList buttons = new ButtonList();
        // The clear button submits reset_form, which posts doit=reset back to this page.
        buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_CLEAR), "reset_form", true ));

        buttons.addButton(ctx, visible_back_link);

        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.println((buttons));
      out.write("\n");
      out.print(TableBean.displayForm(ctx, request_local, subMenu));
      out.write("\n");

           
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}

// Closes the body timing on both the warning path and the statistics path.
ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      // The client time is computed in the browser from initialTime, and the server time is
      // appended to sPerformance below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try {
        // Any failure while stopping the timer or recording the time is printed and ignored, so
        // the footer is still written.
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " 
            + timer.getDiff() + "]\";");

        // Records this page's server time with AustinPerformance under subMenu.
        AustinPerformance.update(subMenu, timer.getDiff());

    } catch (Throwable e) {
        e.printStackTrace();
    }
      out.write("\n// alert(sPerformance);\n</script>\n\n");

    out.println(ctx.getGUIContext().getLook().displayBottomRow( subMenu ));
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
   }
    catch (Throwable e)
    {
        // redirect to the error page, or show the stack trace to Austin users if enabled
        String script = "<script language=\"JavaScript\">\n"
                      + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                      + "</script>\n";
        // Logging and building the stack trace are best-effort: any failure is swallowed, and the
        // finally still prints whichever script was set last, by default a redirect of the top
        // window to the static error page.
        try
        {
            // Exceptions that are not AustinException are also logged with their stack trace under
            // jsp.footer.
            if (!(e instanceof AustinException))
                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            // The stack trace replaces the redirect only when exception_visible is "true" and
            // isAustin() holds; an unset value (default "") keeps the redirect.
            if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() )
            {
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(caw);

              e.printStackTrace(pw);

              script = UtilBean.showError(ctx, caw.toString());

              pw.close();
            }
        }
        catch (Throwable e1) { }
        finally
        {
            out.println(script);
        }
    }
    finally
    {
        try
        {
            // The DB context is cleaned up before the perf log is written, and again in the inner
            // finally whether or not the commit succeeds.
            ctx.getDBContext().cleanUp();
      
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            // Ending the page entry and dumping the log happen inside one transaction, so a
            // failure in either step or in the commit rolls back the whole write.
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable e1)
        {
             // The failure is printed and logged but not rethrown, so the request still completes
             // normally.
             ctx.getDBContext().rollback();
             e1.printStackTrace();
             Logger.getLogger("jsp.footer").error("Performance: rollback", e1);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        // unregister the thread
        FuzaoThread.unregisterThread();
    }

boolean ok_to_forward = true;
// A forward happens only when a GUI context exists and has a forward URL set; otherwise the page
// output stands.
if ( null == ctx || ( null == ctx.getGUIContext() ) || !ctx.getGUIContext().isJSPForwardSet() ) {
  ok_to_forward = false;
}
if (ok_to_forward) {
  // check if there are forward parameters and if yes do forward with them.
  StringBuffer paramsStr = new StringBuffer("");
  // Parameters are joined in map iteration order, so {a=1, b=2} gives "?a=1&b=2". HashMap order is
  // not fixed, and keys and values are appended exactly as stored.
  HashMap MAP = ctx.getGUIContext().getJSPForwardParams();
  if ( null != MAP && MAP.size() > 0 ) {
    int index = 0;
    Iterator it = MAP.entrySet().iterator();
    while ( it.hasNext() ) {
      Map.Entry my_entry = (Map.Entry)it.next();
      String key = (String)my_entry.getKey();
      String value = (String)my_entry.getValue();
      if (index==0) { paramsStr.append("?" + key+"="+value+""); } 
      else { paramsStr.append("&"+key+"="+value+""); }
      index++;
    }
  }
  // The buffered page is cleared so the forward target can write its own response.
  out.clear(); pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + paramsStr.toString());
          } else {
      out.write("\n");
      out.write("\n");
      out.write("\n");
    }
  }
  } catch (Exception e) {
    // On an Exception the buffer is emptied before handlePageException, so partial page output is
    // not mixed with the error handling.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(e);
  } catch (Error e) {
    // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
    throw e;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Flushing and releasing always run, so the page context goes back to the factory even after
    // an exception.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
