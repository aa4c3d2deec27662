/*
 * Serves a page that lists the user defined logs of a chosen catalog, with each log's entry count
 * for a chosen date range, and then the items of one chosen log. Each request disables caching and
 * gets or creates the session-scoped context. Users who are not logged in are forwarded to the
 * login page. The request then passes page access checks, optional locale and display-look
 * switches and activity logging, and gets a header with a session-timeout script and a breadcrumb
 * path. Three select beans (catalog, start date, end date) are driven by a SelectBeanManager whose
 * sequence counts finished selections, and the log table and item detail appear only when all
 * three are done. Any Throwable in the page body is turned into a redirect script, while a finally
 * block ends performance logging, commits and cleans up the database context, after which a
 * pending forward stored in the GUI context is carried out.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CatalogVersionBean;
import austin.austinBeans.DateBean;
import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectDate;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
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

import trigo_content.common.ItemDataSource;
import trigo_content.common.UserDefinedLog;
import trigo_content.interfaces.ICatalog;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemSetView;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class cat_user_defined_logs extends HttpJspBase {
  /**
   * Page id of this page, used as the key for its URL, title, menu entry, access object and
   * performance records. It is static and not final, so one value is shared by every instance.
   */
  static	int subMenu = ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS;
  static final String cvsHeader  = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_user_defined_logs.jsp#3 $";
  static final String cvsTagName = "$Name$";
      /**
       * Set once by _jspx_init, which does no other setup.
       */
      private boolean _jspx_inited = false;
      /**
       * Synchronized so that concurrent first requests set the flag only once.
       */
      public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
          _jspx_inited = true;
        }
      }
  /**
   * Called by the container for each request. All HTML goes through the page context's JspWriter,
   * so output stays buffered until it is flushed or the request ends.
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
      // Arguments are: no error page URL, a session is needed, an 8192-character buffer and
      // autoflush. The buffer is what lets out.clear() drop earlier output before a forward, as
      // long as less than that much has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      // Both results are discarded, so these two calls have no effect on the page.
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
      out.write("\n\n");
      out.write("\n\n");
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

  // first, forbid caching
  response.setHeader("Pragma", "no-cache");
  // These headers take effect only because nothing has been flushed yet; the only output so far is
  // the newlines held in the buffer.
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above, which is still possible because the
      // response has not been committed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // Locking the session makes the lookup and creation of the context one step, so two
      // concurrent requests of the same session cannot each create and store their own context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // The bean is loaded through this servlet's class loader, and any failure becomes a
            // ServletException that carries the cause.
            ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext" , exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

  // The requested URI, checked by validateGotoURL, is stored as the forward URL so that the login
  // flow can return here. Then the buffered output is cleared, the request is forwarded to the
  // login page and the return skips the rest of the page, including the cleanup further down.
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    HttpServletRequest fr = new FuzaoRequest(request);
    String url = ctx.getGUIContext().validateGotoURL(fr.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(url);
      out.write("\n");
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
  }

// Everything from here runs inside this try: its catch turns any failure into a redirect script,
// and its finally always ends the performance log, commits or rolls back the database context and
// unregisters the thread.
try {

  // Paired with FuzaoThread.unregisterThread in the finally block, so the registration is undone
  // even when the page fails.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

  // start performance logging
  ctx.getPerfLog().reset();
  // Opens the page-wide performance section that is closed in the finally block just before the
  // log is dumped.
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

  // Access is granted if subMenu is one of the listed exempt pages or if the user holds the
  // "<pageId>__view" object action for this page. Since subMenu is this page's own constant, the
  // exempt comparisons only matter when it equals one of those ids.
  boolean fValid = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
                       ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
                       subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                       subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
  // Access is also refused when the page is flagged by getPageAustinOnlyFlag and ctx.isAustin() is
  // false.
  boolean fAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
  // Pages whose id starts with "HELP_" are never marked invalid. For the rest, setValid(false)
  // makes the body print a warning instead of content.
  if ((!fValid|| fAustinOnly) && !ctx.getPageId(subMenu).startsWith("HELP_")) {
    ctx.setValid(false);
  }

  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  int companyId = ctx.getCompanyId();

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
      // The client records its start time here, and the footer script uses it to report
      // client-side load time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Starts the server-side timer. It is stopped in the footer, and its difference is printed and
// recorded for this page.
AustinTimer at = new AustinTimer();

  // Splits the locale parameter on underscores into language, country and variant: "en_US_WIN"
  // gives en/US/WIN and "de" gives de with empty country and variant. StringTokenizer skips empty
  // tokens, so "en__X" yields country X, and any tokens after the third are ignored.
  if (null != fuzaoRequest.getParameter("locale")) {
    String loc = fuzaoRequest.getParameter("locale");
    String language = "";
    String country  = "";
    String variant  = "";
    StringTokenizer st = new StringTokenizer(loc, "_");
    if (st.hasMoreTokens()) {
      language = st.nextToken();
      if (st.hasMoreTokens()) {
        country = st.nextToken();
        if (st.hasMoreTokens()) {
          variant = st.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
  }

  // Bit 0 of the user's log flag turns activity logging on: a flag of 3 logs this visit, a flag of
  // 2 does not. When ctx.isAustin() is true, the context's current company is recorded; otherwise
  // the user's own company is recorded.
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag())  == 1) {
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    int cmp_id = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, cmp_id, subMenu, new Date()));
  }

  ctx.getLocalContext().setPage(subMenu);
  // The header section opened here is closed just before the body section starts.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // switch the display look if requested
  if (null != fuzaoRequest.getParameter("display_look")) {
    // The look is rebuilt before any output that calls getLook(), so the new style sheet already
    // applies to this response.
    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }

      out.write("\n\n\n<html>\n<head>\n<title>");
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

  // session timeout
  final int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  final int warn_interval = (max_inactive_interval / 6);

      // The client script takes one of two paths. Under IE4 it submits a hidden-frame form;
      // otherwise it opens a small popup that asks and submits. While the warning time has not yet
      // been reached, each path sets its timer again for the time that remains since the last
      // post.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warn_interval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warn_interval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_interval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // page_path holds the outer table, and page_path1 collects the cells in display order.
  StringBuffer page_path = new StringBuffer();
  StringBuffer page_path1 = new StringBuffer();

  // build path to this page

    TopMenu2 parent = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(parent.getColorSchemeName());
    page_path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    page_path1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    page_path1.append("<b><font color='" + "#111111" + "'>");
    page_path1.append(parent.getMainPageName(ctx));
    page_path1.append("</font></b></td>");
    // Each ancestor's linked cell and a separator are put in front of the cells built so far, so
    // the root ends up on the left. For page C under B under root A, the path grows from "C" to "B
    // > C" to "A > B > C".
    while (parent.getParentMenu() != null) {
      parent = parent.getParentMenu();
      // The top menu, which has no parent, shows getName(); every other ancestor shows its main
      // page name.
      String name_to_display = parent.getParentMenu() == null ? parent.getName() : parent.getMainPageName(ctx);
      // Keeps the cells built so far and starts a new buffer, so they can be appended after the
      // new ancestor's cell, which prepends it.
      StringBuffer page_path2 = page_path1;
      page_path1 = new StringBuffer();
      page_path1.append("<td valign='middle' nowrap style='font-size:7pt'>");
      page_path1.append("<a target=rightframe href='"+ctx.getPageURL(parent.getMainPageId())+"'>");
      page_path1.append("<b><font color='" + "#111111" + "'>"+name_to_display+"</font></b></a></td>");
      page_path1.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");
      page_path1.append(page_path2);
    }
    page_path.append(page_path1);
    page_path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages with the add flag, the emitted script registers a link to this page with
    // LastVisitedModule in the nested frames top.frames[0].frames[0].frames[0]. Each frame level
    // is checked for null, so the script does nothing outside that frameset. at_name is escaped
    // for use inside a JavaScript string.
    if (ctx.getPageAddFlag(subMenu)){
      String at_name = ("<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">"
                           + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ctx.getPageTitle(subMenu)+"</td></a>"
                           );

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(at_name));
      out.write("');\n           }\n        }\n    }\n");

    }

      // The breadcrumb is written into the parent document's path_of_active_page element. The HTML
      // built above uses only single-quoted attributes, which lets it sit inside this
      // double-quoted JavaScript string.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(page_path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
  // Shows the no-privilege warning instead of the body. The valid flag is then set back to true
  // because ctx lives in the session and would otherwise block the next page too.
  if (!ctx.isValid()) {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  } else {

      out.write("\n");
      out.write("\n");
      // Client helpers for item actions. getListOfItems adds each checked itm_chkbox value to the
      // pipe-delimited list in action_items_form and removes each unchecked one, so a selection
      // survives paging, giving for example "12_1|15_3". The helpers look forms up by name only
      // when called, so each one works only when its forms are on the page.
      out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
      // Move and copy open this category-selection popup for the chosen tree. postRes later closes
      // it, checks action_name and the chosen categories, and submits action_items_form with the
      // matching action value.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
      out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
      out.write("\n\n");

  // The catalog bean and the two date beans, named "one" and "two", come from the session, so the
  // selections persist across requests and later steps read them back through these objects.
  CatalogBean 		catalog_bean_descriptor	= SessionBeanBasket.getCtg(ctx);
  DateBean			date_one				= SessionBeanBasket.getDate(ctx, "one");
  DateBean			date_two				= SessionBeanBasket.getDate(ctx, "two");
  // Security object for the catalog differences action, handed to SelectCtg.
  Object			obj						= ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__differences);

  SelectCtg	select_ctg				= new SelectCtg(ctx, catalog_bean_descriptor, obj);				//SelectBean - sequence 1
  SelectDate	select_start_date		= new SelectDate(ctx, date_one);									//SelectBean - sequence 2
  SelectDate 	select_end_date			= new SelectDate(ctx, date_two);									//SelectBean - sequence 3

  // The array order fixes the select steps as catalog 1, start date 2 and end date 3, and the
  // manager's sequence counts how many of them are done.
  ISelectBean[] select_bean_array 		= new ISelectBean[] {select_ctg, select_start_date, select_end_date};
  SelectBeanManager	select_bean_manager = new SelectBeanManager(ctx, fuzaoRequest, subMenu, "Differences", "", false, select_bean_array);

  // A valid catalog_id parameter skips the catalog step when no catalog has been chosen yet. For
  // example, catalog_id=42 on a first visit with sequence 1 loads catalog 42 into the session bean
  // and moves the sequence to 2, so only the dates remain to pick.
  int catalog_id						= Checks.checkCatalogId(fuzaoRequest.getParameter("catalog_id"));
  if(Checks.isCatalogIdValid(catalog_id) && select_bean_manager.getSequence() < 2)
  {
    catalog_bean_descriptor.setBean(ctx.getCatalogMgr().getCatalogById(catalog_id));
    select_bean_manager.setSequence(2);
  }

  ButtonList buttonList = new ButtonList();
  BackLink back_link = new BackLink(fuzaoRequest);


  ICatalog catalog = catalog_bean_descriptor.getBean();
  int object_group_id = 0;

  // The page content needs the view-items action on the catalog's object group.
  boolean fnoaccess_ctg_itm_view = !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, ((IContainer)catalog).getObjectGroupId());
  int sequence_status = select_bean_manager.getSequence();
  boolean fnoaccess_identifier = false;
    // Access to the differences action is checked only once a catalog is selected (sequence 2 or
    // more); before that, fnoaccess_identifier stays false.
    if (sequence_status >= 2)	{
        object_group_id = ((IContainer)catalog).getObjectGroupId();
    fnoaccess_identifier = !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__differences, object_group_id);
  }

  // Content is shown only when neither check refuses access. Otherwise the no-privilege message
  // below is printed.
  if(!(fnoaccess_ctg_itm_view || fnoaccess_identifier))
    {

      out.write("\n\n        ");
      out.print(select_bean_manager.render(subMenu, "Catalog Activity", ""));
      out.write("\n\n\n\n        ");

// True once the catalog and both dates are chosen. The log table, item detail and
// view_item_list_form are written only in that case.
if (select_bean_manager.isComplete()) {
  ICatalog ctg = catalog_bean_descriptor.getBean();
  ctx.getCatalogMgr().getCatalogDifferences(ctg, new CatalogVersionBean(trigo_content.common.Catalog.CURRENT, "one"), new CatalogVersionBean(0, "two"));

  /**
   *	Logs
   */
  String searchLogId = StringUtils.checkString(fuzaoRequest.getParameter("logId"), null);
  boolean fSearchLogIdExists = searchLogId != null;

  // only the user defined logs of this catalog are listed
  UserDefinedLog[] userDefinedLogs = UserDefinedLog.getLogByContainerIdContainerType(ctx, ((IUnique)catalog).getId(), ContainerTypeEnum.CATALOG_ENUM.db);
  // Three columns, with the third one right-aligned for the detail button. An empty result shows
  // the message set on the next line.
  TableBean logTable = new TableBean(fuzaoRequest, ctx, subMenu, "Catalog Activity Summary", 3,
                                     new String[] {"Log Name", "Item Count", ""}, new String[] {"", "", "align=right"}, "");
  logTable.setMsgIfEmpty("No user defined logs found.");

  for (int i = 0; i < userDefinedLogs.length; i++) {
    // Each count covers the selected period from date_one to date_two. The button calls
    // submit_view_item_list with the log's id, which posts view_item_list_form back to this page
    // with logId set.
    logTable.addRow(new String[] {userDefinedLogs[i].getName(), userDefinedLogs[i].getEntryCountForPeriod(date_one.getDate(), date_two.getDate()) + "",
                 UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON), "Display detail", "onClick='submit_view_item_list(" + userDefinedLogs[i].getId() + "); return false'", true )});
  }

  out.println(logTable.displayTable());

  // keep only digits and '-' so the request value cannot inject markup
  String logIdField = searchLogId == null ? null : searchLogId.replaceAll("[^0-9-]", "");
  String hiddenFields = new String("");
  // The sequence value is select_bean_array.length + 1, here 4, one past the last of the three
  // select steps, so posts that carry these fields come back with every selection counted as done.
  hiddenFields += "<input type=hidden name=sequence" + " value=" + (select_bean_array.length + 1) + ">";
  hiddenFields += "<input type=hidden name=logId" + " value=" + logIdField + ">";
  // The back link returns to this page carrying the same sequence and logId fields.
  back_link.addNewLink(Tools.getURL(ctx, subMenu), " Catalog Activity", hiddenFields);

  //call the ItemAction class
  out.println("<p>" + ItemAction.doAction(fuzaoRequest, ctx));

  /**
   * Find the selected UserDefinedLog
   */
  UserDefinedLog currentLog = null;
  // A missing or non-numeric logId gives -1, and only positive ids are looked up.
  int log_id = StringUtils.checkInt(searchLogId, -1);
  // A log is loaded only if its id appears in this catalog's list. For example, logId=7 when the
  // catalog's logs are 3 and 5 leaves currentLog null and shows no detail.
  if (log_id > 0) {
    // the log must be one of the user defined logs of this catalog
    for (int i = 0; i < userDefinedLogs.length; i++) {
      if (userDefinedLogs[i].getId() == log_id) {
        currentLog = UserDefinedLog.getLogById(ctx, log_id);
        break;
      }
    }
  }

  /**
   * Display Log Detail
   */
  if (currentLog != null) {
    // Entries are taken for the same period as the counts in the summary table.
    ItemDataSource ids = currentLog.getEntrySetForPeriod(date_one.getDate(), date_two.getDate());
    if (ids.size() != 0) {

      // start row requested by the pagination controls
      String params = StringUtils.checkString(fuzaoRequest.getParameter("repaginate_start_at_row"), "0");

      // The offset becomes a one-based start row, so offset 0 gives row 1.
      int thisPageStartRow = 0;
      int totalItems = ids.size();
      if(totalItems == 0)
        thisPageStartRow = 0;
      else
        thisPageStartRow = Integer.parseInt(params) + 1;

      int pageSize = ItemSetView.getPageSize(ctx, ctg);
      // With 100 items, start row 1 and page size 20, the remainder 99 is not below 20, so the
      // count is 19. With 10 items it is 9.
      int items_to_display = (totalItems - thisPageStartRow) < pageSize ? totalItems - thisPageStartRow : pageSize - 1;

      // The sum drops below the start only when items_to_display is negative, that is, when the
      // start row is past the end. For 10 items, offset 30 gives start 31 and count -21, so the
      // start is reset to 1 and the count to min(20, 10) = 10.
      if(thisPageStartRow + items_to_display < thisPageStartRow)
      {
        thisPageStartRow = 1;
        items_to_display = (pageSize < totalItems) ? pageSize : totalItems;
      }

      //display the attributes
      String title = " Items with activity for " + currentLog.getName();

      // A copy of the page's hidden fields, so the forms of the item view keep the catalog,
      // sequence and log state.
      StringBuffer addHiddenFields = new StringBuffer(hiddenFields);

      // Buffers to hold different (sub)-pieces of the view
      StringBuffer topStringBuffer = new StringBuffer();
      StringBuffer bottomStringBuffer = new StringBuffer();
      StringBuffer scriptBuffer = new StringBuffer();

      boolean fview_item_access = false;
      boolean fedit_item_access = false;
      boolean fdelete_item_access = false;

      // When isLkp() is false, each flag comes from a security check. Modify access gives edit, or
      // only view if the catalog is not modifiable. Delete access gives delete, or only view.
      // View-items access gives view.
      if(!ctg.isLkp())
      {
        if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__modify_items, ((IContainer)ctg).getObjectGroupId()))
        {
          if(ctg.isModifiable())
          {
            fedit_item_access = true;
          }
          else
          {
            fview_item_access = true;
          }
        }

        if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete_items, ((IContainer)ctg).getObjectGroupId()))
        {
          if(ctg.isModifiable())
          {
            fdelete_item_access = true;

          }
          else
          {
            fview_item_access = true;
          }
        }

        if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, ((IContainer)ctg).getObjectGroupId()))
        {
          fview_item_access = true;
        }
      }
      else
      {
        // When isLkp() is true, no access check is made. Viewing is always allowed, and edit and
        // delete are allowed only when the catalog is modifiable.
        if(ctg.isModifiable())
        {
          fdelete_item_access = true;
          fedit_item_access = true;
        }
        fview_item_access = true;
      }

      ItemSetView.displayItemListAttributes(fuzaoRequest, ctg,
                                            null, ctx, ids, null, subMenu,
                                            title, fview_item_access, fedit_item_access, fdelete_item_access, false, false, false,
                                            Checks.checkVersionId(null), null, buttonList, topStringBuffer, bottomStringBuffer, addHiddenFields, scriptBuffer);

      // Print the actual page
      out.println(topStringBuffer);
      out.println(bottomStringBuffer);
      out.println("<script language='JavaScript'>");
      out.println(scriptBuffer);
      out.println("</script>");
    }
  }

      // submit_view_item_list sets f.logId, which relies on the logId input in hiddenFields being
      // inside this form.
      out.write("\n            <form method=post name=view_item_list_form action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\">\n            ");
      out.print(hiddenFields);
      out.write("\n            ");
      out.print(back_link.getIntoForm());
      out.write("\n            </form>\n");

}

    }
    else
    {
     // Shown when the user lacks view-items access on the catalog, or lacks differences access
     // once a catalog is chosen.
     out.println(UtilBean.showResult(ctx, "You do not have enough privileges to see the differences for this catalog."));
    }

    // The back link is added to the button list before the scroller and the list are printed, so
    // it appears with the page's other buttons.
    buttonList.addButton(ctx, back_link);
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
    out.println(buttonList.toString());

      out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_view_item_list(log_id)\n{\n    var f = document.view_item_list_form;\n    f.logId.value = log_id;\n    f.submit();\n}\n\n</script>\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
  }
  // Closes the body section opened after the header, for both the content and the no-privilege
  // path.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      // Starts the footer script: sPerformance gets the client time measured from initialTime, and
      // the server time is appended next.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Errors from the timer or from the performance record are only printed, so they never switch
  // the page to the error redirect.
  try {
    at.stop();
    out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");

    // Records this request's server time under the page id.
    AustinPerformance.update(subMenu, at.getDiff());
  }catch (Throwable t) {
    t.printStackTrace();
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
} catch (java.lang.Throwable t) {

  // The default error output is a script that sends the whole window, not only this frame, to the
  // static error page.
  StringBuffer sbuf = new StringBuffer();
  sbuf.append("<script language=\"JavaScript\">\n");
  sbuf.append("top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n");
  sbuf.append("</script>\n");

  try {
    // Only exceptions that are not AustinException are logged here, under "jsp.footer".
    if (!(t instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", t);
    }
    // When exception_visible is "true" and ctx.isAustin() is true, the stack trace is shown in
    // place of the redirect.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
      CharArrayWriter cw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(cw);
      // print the exception into the character buffer
      t.printStackTrace(pw);
      sbuf = new StringBuffer(UtilBean.showError(ctx, cw.toString()));
      pw.close();
    }
  } catch (Throwable ex) {

  } finally {
    // Prints whichever buffer was built, even if preparing the stack trace failed, because
    // failures in this block are ignored.
    out.println(sbuf);
  }

} finally {
  // The page performance section is ended before dump() so the dump includes it. Dumping and
  // committing run in a transaction that is rolled back on failure, and cleanUp runs again in
  // every case.
  try {
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  } catch (Throwable t) {
    ctx.getDBContext().rollback();
    t.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
  } finally {
    ctx.getDBContext().cleanUp();
  }
  // Undoes the registration made at the start of the page body, on both success and failure.
  FuzaoThread.unregisterThread();
 }

  // A forward URL may be set on the GUI context while the page runs, and it is carried out here
  // after all cleanup. The parameters are joined into a query string: {a=1, b=2} gives "?a=1&b=2",
  // in HashMap iteration order.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer forward_params = new StringBuffer("");
      HashMap map_forward_params = ctx.getGUIContext().getJSPForwardParams();

      if (null != map_forward_params && map_forward_params.size() > 0) {
        Set e_set = map_forward_params.entrySet();
        Iterator iterator = e_set.iterator();
        int iCount = 0;
        while (iterator.hasNext()) {
          Map.Entry m = (Map.Entry)iterator.next();
          String key = (String)m.getKey();
          String value = (String)m.getValue();
          if (iCount == 0) {
            forward_params.append("?" + key+"="+value + "");
          } else {
            forward_params.append("&" + key+"="+value + "");
          }
          iCount ++;
        }
      }

      // Drops the buffered page before forwarding. JspWriter.clear throws IOException if the
      // buffer has already been flushed.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forward_params.toString());
  } else {
      out.write("\n");
      out.write("\n");
      out.write("\n");
  }

    } catch (Exception ex) {
      // Buffered output is discarded before handlePageException, so the response does not mix
      // partial page content with the error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      // errors are passed on unwrapped
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    }
    finally {
      // Flushes whatever is still buffered to the response, then returns the page context to the
      // factory, also when an exception was thrown.
      if (out instanceof JspWriterImpl) {
    ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory!= null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
