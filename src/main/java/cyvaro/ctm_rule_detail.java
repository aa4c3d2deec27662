/*
 * Renders and edits one categorization rule: its file attributes, keyword expression,
 * regular-expression flag and the categories it maps to, beside a drill-down category tree used to
 * pick a category. Each request first gets or creates the session context, forwards
 * unauthenticated users to the login page, checks page access, applies an optional locale and logs
 * user activity. It then writes the page header with the session time-out script and the
 * breadcrumb path. Next it runs the posted "doit" action (save rule, add category or remove
 * category), and only then builds the form, so the form shows the result of that action. Hidden
 * fields carry the rule, tree and spec ids back on every post, and a finally block cleans up the
 * database context and commits the performance log.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenCtgCmcCategmapCategories;
import austin.gendb.GenCtgCmcCategmapCategoriesTable;
import austin.gendb.GenCtgCmdCategmapDetail;
import austin.gendb.GenCtgCmdCategmapDetailTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.CategoryTreeView;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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

import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class ctm_rule_detail extends HttpJspBase {

    /**
     * Page identifier used for every per-page lookup in this class: URL, title, id, access check,
     * menu, bookmark, activity log row and performance labels.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTM_RULE_DETAIL;

  public ctm_rule_detail( ) {
  }

  /**
   * Replaces the five HTML-special characters with entities so request or stored text can sit
   * inside single-quoted attributes and the textarea; null yields "" so unchecked request values
   * can be passed in directly. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
   */
  private static String htmlEscape(String s) {
    if (s == null) return "";
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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
  private boolean _jspx_inited = false;
  /**
   * Synchronized one-time initialisation; the only work is setting the flag on the first call.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Session is required and output is buffered (8192 chars, auto-flush), which lets the later
      // out.clear() calls discard buffered text before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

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
      out.write("\n\n");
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

    	// These three headers ask browsers and proxies not to cache, so after a save the rule is
    	// shown fresh rather than from a stale copy.
    	response.setHeader("Pragma","no-cache");
    	response.setHeader("Expires","-1");
    	response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");

    // Replaces the ISO-8859-1 content type set above with the configured charset, matching the
    // meta tag written into the head later.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');

    AustinContext austinContext = null;

    // Locking the session means two concurrent requests from one session cannot both create a
    // context; the "ctx" attribute is shared with other pages of the same session.
    synchronized (session) {
      austinContext = (austin.context.AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
      if (austinContext == null ){
        try {
          austinContext = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception e) {
          throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
        }
        pageContext.setAttribute("ctx", austinContext, pageContext.SESSION_SCOPE);
      }
    }

      out.write('\n');

    ISecurityAuthenticationHandler securityAuthenticationHandler = (ISecurityAuthenticationHandler) austinContext.getSecurityContext();
    // When not authenticated, the validated URL of this request is stored as the forward target
    // before forwarding to the login page; the buffer is cleared first so the forward carries no
    // partial output, and the return skips all page work.
    if (!securityAuthenticationHandler.isValid()) {
      HttpServletRequest fuzaoRequest = new FuzaoRequest(request);

      String gotoURL = austinContext.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
      austinContext.getGUIContext().setJSPForwardURL(gotoURL);

      out.write('\n');
      out.clear();
      pageContext.forward(austin.menu.Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }
    // Everything from here to the page footer runs in this try; any Throwable becomes an error
    // script, and the finally block always releases the database context and unregisters the
    // thread.
    try {
      // Paired with unregisterThread in the finally block below.
      austin.util.FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

      // The perf log is reset per request; the "Page::" timer begun here is ended in the finally
      // block before the log is dumped.
      austinContext.getPerfLog().reset();
      austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

      // The whole || chain is the condition of the ternary, so the flag is true only when the page
      // is none of the listed exempt pages and the user lacks the "<pageId>__view" action.
      // Example: a user without that action on this page gets true.
      boolean noAccessFlag = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
          subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
          ((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) ||
          subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
          subMenu == ResourceList.PAGE_OBJ_RENDERER ||
          subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || 
          subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ? false : true;
      // True when the page is restricted to Austin users and the current user is not one.
      boolean austinOnlyFlag = austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin() ? true : false;
      if (noAccessFlag || austinOnlyFlag) {
        // Pages whose id starts with "HELP_" stay reachable; otherwise the context is marked
        // invalid, and the body check further down shows a warning instead of the form.
        if (austinContext.getPageId(subMenu).indexOf("HELP_") != 0) austinContext.setValid(false);
      }

    	austinContext.getGUIContext().setCurrentSubMenu(subMenu);
    	// Captured now for the activity log, where Austin users record the current company rather
    	// than their own.
    	int intCurrentCompanyID = austinContext.getCompanyId();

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

      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");
  out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
    // Started here and stopped in the footer to report server time in the page and to
    // AustinPerformance.
    AustinTimer timer = new AustinTimer(); // For metrics

    // The locale parameter is split on "_" into language, country and variant, missing parts
    // staying empty. Example: "fr_CA" gives language "fr", country "CA", variant "". The locale is
    // stored on the session context, so it persists for later pages.
    if (null != fuzaoRequest.getParameter("locale")) {
      String l = fuzaoRequest.getParameter("locale");
      String country = "";
      String language = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(l, "_");
      if (st.hasMoreTokens()) {
        language = st.nextToken();
        if(st.hasMoreTokens()) {
           country = st.nextToken();
           if(st.hasMoreTokens()) {
              variant = st.nextToken();
           }
        }
      }
      Locale lc = new Locale(language, country, variant);
      austinContext.getLocaleContext().setLocale(lc);
    }

    // Bit 1 of the user's log flag enables an activity row with user, company, page and the
    // current time.
    if((((IUserData)(austinContext.getSecurityContext())).getLogFlag() & 1) == 1) {
      int localSubMenu = subMenu;
      int localUserId = ((IUserData)(austinContext.getSecurityContext())).getUserId();
      int localCompanyId = austinContext.isAustin() ? intCurrentCompanyID : ((IUserData)(austinContext.getSecurityContext())).getCompanyId();
      GenSecLogUseractivityTable.insert(
      austinContext,
      (
        new GenSecLogUseractivity(localUserId, localCompanyId, localSubMenu,
        new Date()
        )
      )
      );

    }

    austinContext.getLocalContext().setPage(subMenu);

    austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));
    // Applied before the head is written so the stylesheet printed below comes from the newly
    // built look.
    if (null != fuzaoRequest.getParameter("display_look")) {
      austinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

      out.write("\n\n\n<html>\n<head>\n<title>");

          out.print(austin.menu.Tools.displayTitle(austinContext, subMenu));
        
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
  
      // The interval is read in seconds, defaulting to 60*30, and the warning fires one sixth
      // before it ends. Example with the default: warnGap is 300, timers fire after
      // (1800-300)*1000 = 1500000 ms and the prompt says 5 minutes.
      int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 60 * 30);
      int warnGap = maxInactiveInterval / 6;
      
  // Both script variants re-arm their timer for the remaining time when the interval has not yet
  // passed; on confirmation they submit a small form so the server sees activity. IE4 uses a
  // hidden iframe target, other browsers a small popup window.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( warnGap / 60);
  out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print( warnGap / 60);
  out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactiveInterval - warnGap) * 1000);
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print(UtilBean.getToolbarPos(austinContext));
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Breadcrumb builder: it starts with the current menu's main page name unlinked, then walks up
	// the parent chain, prepending each ancestor as a link plus a separator image. The root
	// ancestor shows its menu name instead of its main page name. Example: for chain Root > B > C
	// on page C, the cells read Root, separator, B, separator, C.
	StringBuffer activePath = new StringBuffer();
	StringBuffer topmenu = new StringBuffer();
	TopMenu2 menu = austinContext.getMenu(subMenu);
	IColorScheme cs = austinContext.getGUIContext().getColorScheme(menu.getColorSchemeName());
	    activePath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		topmenu.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		topmenu.append("<b><font color='#111111'>");
		topmenu.append(menu.getMainPageName(austinContext));
		topmenu.append("</font></b></td>");
	while (menu.getParentMenu() != null) {
		menu = menu.getParentMenu();
		boolean isParentRoot = menu.getParentMenu() == null;
		String menuEntry = isParentRoot ? menu.getName() : menu.getMainPageName(austinContext);
		// The text built so far is kept and appended after the new ancestor cell, which is what
		// puts ancestors to the left.
		StringBuffer concat = topmenu;
		topmenu = new StringBuffer();
		topmenu.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		topmenu.append(austinContext.getPageURL(menu.getMainPageId()));
		topmenu.append("'><b><font color='#111111'>");
		topmenu.append(menuEntry);
		topmenu.append("</font></b></a></td>");
		topmenu.append("<td valign='middle'>"+ cs.getSeparatorImgTag(austinContext)+"</td>");
		topmenu.append(concat);
	}
	activePath.append(topmenu);
	activePath.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");

    // Link HTML handed to the left frame's last-visited list; it is JS-escaped below because it is
    // placed inside a single-quoted script string.
    String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">"+
           "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
           austinContext.getPageTitle(subMenu) +"</td></a>";
    // Only pages with the add flag push themselves into the left frame's last-visited list.
    boolean isBookmarkable = austinContext.getPageAddFlag(subMenu);
    String bookmarkId = austinContext.getPageId(subMenu);

      out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

if (isBookmarkable) {

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(bookmarkId);
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(bookmarkLink));
      out.write("');\n           }\n        }\n    }\n");
}

      // The breadcrumb table is written into the parent frame's path_of_active_page element when
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(activePath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

          // Ends the header timer and starts the body timer, which is ended after the body block.
          austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
          austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

// Without privilege only a warning paragraph is shown, and the flag is reset to valid so later
// requests in the same session start fresh.
if (!austinContext.isValid()) {
  out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(austinContext.getGUIContext().getLook().endParagraph());
  austinContext.setValid(true);
} else {

      out.write('\n');

	
          String strBuffer = "";

      out.write("\n\n<script src=\"/js/tree.js\"></script>\n\n\n");
  
    // Missing numeric parameters become -1; a cmd_id of -1 means the rule has not been saved yet.
    String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
    int iCTMId = StringUtils.checkInt(fuzaoRequest.getParameter("ctm_id"), -1);
    int iCMDId = StringUtils.checkInt(fuzaoRequest.getParameter("cmd_id"), -1);
    int iCatModId = StringUtils.checkInt(fuzaoRequest.getParameter("cat_mod_id"), -1);
    int fileSpecId = StringUtils.checkInt(fuzaoRequest.getParameter("file_spec_id"), -1);
    int catTreeId = StringUtils.checkInt(fuzaoRequest.getParameter("cat_tree_id"), -1);
    String strFA = StringUtils.checkString(fuzaoRequest.getParameter("file_attribute"), "");
    String strExpr = StringUtils.checkString(fuzaoRequest.getParameter("expr_entry"), "");
    String isRegExp = StringUtils.checkString(fuzaoRequest.getParameter("regexp_flag"),"FALSE");
    String[] checkBoxes = fuzaoRequest.getParameterValues("cmd_file_attributes");
    String strCFA = "";
    // The tree is found by cat_tree_id; the expanded-node list and the node to centre on both
    // default to its root id. refocus_ids is a "|" separated list of expanded node ids.
    ICategoryTree categoryTree = austinContext.getCatalogMgr().getCategoryTreeById(catTreeId);
    String refocusIds = StringUtils.checkString(fuzaoRequest.getParameter("refocus_ids"), Integer.toString(((IUnique) categoryTree.getRootCategory()).getId()));
    String recenterOn = StringUtils.checkString(fuzaoRequest.getParameter("recenter_on"), Integer.toString(((IUnique) categoryTree.getRootCategory()).getId()));

    // Saving: a new rule (cmd_id -1) takes a fresh sequence id, while an existing rule is deleted
    // by its id and re-inserted under the same id, so an update is a delete plus insert.
    if ("submit_cmd".equals(doit)) {
        boolean iNSERT = false;
        if (iCMDId == -1) {
          iNSERT = true;
          iCMDId = GenCtgCmdCategmapDetailTable.getSequence(austinContext);
        } else {
          GenCtgCmdCategmapDetailTable.delByDetailId(austinContext, austinContext.getCompanyId(), iCMDId);
        }

        if (iCTMId != -1) {

          // Checked attribute ids are joined with "|". Example: 12, 15 and 20 checked give
          // "12|15|20"; none checked leaves it "".
          if (checkBoxes != null) {
            strCFA += checkBoxes[0];
            for (int i = 1; i < checkBoxes.length; i++) {
              strCFA += "|" + checkBoxes[i];
            }
          }
          GenCtgCmdCategmapDetailTable.insertAll(austinContext,
            new GenCtgCmdCategmapDetail(austinContext.getCompanyId(),
                          iCTMId, iCMDId, strCFA, isRegExp, strExpr)
          );
          out.println(UtilBean.showResult(austinContext, "Categorization Rule successfully " + (iNSERT ? "added." : "updated.")));
          // Any value other than "inse_cmd" makes the rendering below reload the row just saved
          // from the table.
          doit = "edit_ctm";
        } else {
          out.println(UtilBean.showError(austinContext, "Insertion/Update for Categorization Rule failed"));
        }
    }

    // Adding needs both the rule id and the chosen category id; the lookup first keeps a category
    // from being mapped twice to one rule.
    if ("add_categ".equals(doit)) {
      if (iCMDId != -1 && iCatModId != -1) {
        if (GenCtgCmcCategmapCategoriesTable.getByCategoryId(austinContext, austinContext.getCompanyId(), iCMDId, iCatModId) == null) { // Only add the category if it is not mapped yet
          GenCtgCmcCategmapCategoriesTable.insert(austinContext, new GenCtgCmcCategmapCategories(austinContext.getCompanyId(), iCMDId, iCatModId));
          out.println(UtilBean.showResult(austinContext, "Category successfully added to rule."));
          // After add or delete, doit becomes "edit_cmd" so the form reloads the stored rule with
          // the changed mapping.
          doit = "edit_cmd";
        } else {
          out.println(UtilBean.showError(austinContext, "Category already exist"));
        }
      } else {
        out.println(UtilBean.showError(austinContext, "Insert Category failed"));
      }
    }

    if ("del_categ".equals(doit)) {
      // Failures of the delete are caught and shown as an error on the page rather than reaching
      // the page-level error handler.
      try {
        GenCtgCmcCategmapCategoriesTable.delByCategoryId(austinContext, austinContext.getCompanyId(), iCMDId, iCatModId);
        out.println(UtilBean.showResult(austinContext, "Category no longer present in rule"));
        doit = "edit_cmd";
      } catch (Exception e) {
        out.println(UtilBean.showError(austinContext, "Delete Category Failed", e));
      }
    }

    austin.selectBeans.BackLink backlink = new BackLink(fuzaoRequest);
    austin.util.ButtonList buttons = new austin.util.ButtonList();
    // The back link is the first button; the save button is appended after the main table.
    buttons.addButton(austinContext, backlink);

    // The form posts back to this same page, so every action above runs on the next request.
    out.println("<form method=post name=rule_detail_form action='"+austin.menu.Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL)+"'>");


    GenCtgCmdCategmapDetail obj = null;
    // With a rule context (ctm_id given) and no "inse_cmd" action, the stored rule replaces the
    // request values for expression, regular-expression flag and file attributes, so the form
    // shows what is saved.
    if (!doit.equals("inse_cmd") && (iCTMId > -1)) {
      obj = GenCtgCmdCategmapDetailTable.getByDetailId(austinContext, austinContext.getCompanyId(), iCMDId);
      strExpr = obj.getExpression();
      isRegExp = obj.getIsregexp();
      strCFA = obj.getFileAttr();
    }

    // the same cells array serves as column headers and as every row
    String[] cols = {"Name", "Value", ""};
    // Three cells per row: label, editor or value, and a third cell used only by the category row
    // for its buttons.
    austin.jspTools.TableBean table = new austin.jspTools.TableBean(fuzaoRequest, austinContext,
                              subMenu, "Categorization Rule Detail", cols.length, cols, null, "");

    {
      int col = 0, att = 0;

      // When no fixed file_attribute was posted, the attribute list comes from the file spec and
      // the ids in strCFA are pre-checked; otherwise the fixed list is shown read-only.
      cols[col ++] = "File Attributes";
      if ("".equals(strFA)) {
          StringTokenizer st = new StringTokenizer(strCFA, "|");
          // The map serves only as a set of checked ids for the membership test in the loop.
          HashMap hashChkBox = new HashMap();
          while (st.hasMoreTokens()){
            String checkedVal = st.nextToken();
            hashChkBox.put(checkedVal, checkedVal);
          }
          ISpec spec = austinContext.getCatalogMgr().getSpecById(fileSpecId);
          ArrayList list = spec.getOrderedAttributeList();

          String[] tempRow = new String[list.size()];
          String[] tempCol = new String[list.size()];

          TableBean attrTable = new TableBean(null, austinContext, subMenu, "", 6, null, null);
          attrTable.setType(TableBean.TYPE_PROPERTIES);
          att = 0;
          String[] temp_borg3 = new String[6];
          String checkboxHtml = "<table cellspacing=4>";
          // Three checkboxes per row: a row opens when att is a multiple of 3 and closes after
          // every third cell. Example with 6 attributes: rows open at 0 and 3 and close after 2
          // and 5.
          for (int i = 0; i < list.size(); i++) {
            if (att % 3 == 0) checkboxHtml = checkboxHtml + "<tr>";
            checkboxHtml = checkboxHtml+ "<td>";
            if (hashChkBox.containsKey((String)list.get(i))) {
              checkboxHtml = checkboxHtml+ "<input type=checkbox name=cmd_file_attributes value="+(String)list.get(i)+" checked>";
            } else {
              checkboxHtml = checkboxHtml+ "<input type=checkbox name=cmd_file_attributes value="+(String)list.get(i)+">";
            }
            checkboxHtml = checkboxHtml+ "</td><td width=60>";
            // List entries are attribute ids held as strings and parsed to ints to fetch each
            // attribute's display name from the spec.
            checkboxHtml = checkboxHtml+ ((INamed)spec.getINode(Integer.parseInt((String) list.get(i)))).getName();
            checkboxHtml = checkboxHtml+ "</td>";
            if ((att + 1) % 3 == 0) checkboxHtml = checkboxHtml+ "</tr>";
            att++;
          }

          checkboxHtml = checkboxHtml+ "</table>";
          cols[col ++] = checkboxHtml;
          cols[col] = "";
      } else {
          // A fixed list is shown one escaped value per row; a value with no tokens, such as "|",
          // shows "None Selected". The hidden file_attribute field keeps it, which also satisfies
          // the client-side save check.
          StringTokenizer st = new StringTokenizer(strFA, "|");
          if (st.hasMoreTokens()){
            TableBean fixedAttrTable = new TableBean(null, austinContext, subMenu, "", 1, null, null, "width=\"60%\"");
            fixedAttrTable.setType(TableBean.TYPE_PROPERTIES);
            while (st.hasMoreTokens()){
                String checkedVal = st.nextToken();
                fixedAttrTable.addRow(new String[] {htmlEscape(checkedVal)});
            }
            cols[col ++] = fixedAttrTable.displayTable();
          } else {
            cols[col ++] = "None Selected";
          }
          cols[col] = "";
      }
      table.addRow(cols);
    }

    {
      int col = 0;
      cols[col ++] = "Keywords";
      // Escaping keeps stored or posted text from closing the textarea early.
      cols[col ++] = "<textarea name=expr_entry rows=5 cols=50>"+htmlEscape(strExpr)+"</textarea>";
      cols[col] = "";
      table.addRow(cols);
    }

    {
      int col = 0;
      cols[col ++] = "Regular Expression";
      // Compared case-insensitively; an unchecked box posts nothing, so the request default
      // "FALSE" applies.
      if ("TRUE".equals(isRegExp.toUpperCase())) {
          cols[col ++] = "<input type=checkbox name=regexp_flag value='TRUE' checked>";
      } else {
          cols[col ++] = "<input type=checkbox name=regexp_flag value='TRUE'>";
      }
      cols[col] = "";
      table.addRow(cols);
    }

    {
      int col = 0, att = 0;
      cols[col ++] = "Categories Mapped To";
      // Categories mapped to this rule are listed by name, each looked up in the tree chosen by
      // cat_tree_id.
      GenCtgCmcCategmapCategories tmp[] = GenCtgCmcCategmapCategoriesTable.getByDetailId(austinContext, austinContext.getCompanyId(), iCMDId);
      if (tmp.length < 1) {
          cols[col ++] = "None Selected";
      } else {
          TableBean categoryTable = new TableBean(null, austinContext, subMenu, "", 1, null, null);
          categoryTable.setType(TableBean.TYPE_PROPERTIES);

          for (int iIndex = 0; iIndex < tmp.length; iIndex++) {
            int iCatId = tmp[iIndex].getCategoryId();
            categoryTable.addRow(new String[] {((INamed)categoryTree.getCategory(iCatId)).getName()});
          }
          cols[col ++] = categoryTable.displayTable();
      }

      // cat_mod and cat_mod_name are filled by sel_category when a tree node is clicked;
      // add_category copies cat_mod into the cat_mod_id hidden field before submitting.
      strBuffer = "Selected Category <br><input type=hidden name=cat_mod> <input name=cat_mod_name type=text width=40 value='' blur() onClick=blur()>";

      ButtonList categoryButtons = new ButtonList();
      categoryButtons.addFirstButton(UtilBean.getSubmitButtonJS(
          austinContext,
          austinContext.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
          "add category",
          "onClick='add_category(); return false'",
           true));
      categoryButtons.addSpace();
      categoryButtons.addButton(UtilBean.getSubmitButtonJS(
          austinContext,
          austinContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
          "delete category",
          "onClick='del_category(); return false'",
          true));

      cols[col] = strBuffer + "<br>" + categoryButtons.toString();

      table.addRow(cols);
    }

    out.println(table.displayTable());

    // The save button runs submit_update_form, which sets doit to "submit_cmd" after client-side
    // checks.
    buttons.addButton(UtilBean.getSubmitButtonJS(
           austinContext,
               austinContext.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
               "save rule",
               "onClick='submit_update_form(); return false'",
               true));

      out.write("\n\n    ");
      out.print(backlink.getIntoForm());
      // Hidden fields carry the current state into the next post; doit holds the last action and
      // is overwritten by the JavaScript handlers before they submit.
      out.write("\n        <input type=hidden name=doit value='");
      out.print(htmlEscape(doit));
      out.write("'>\n        <input type=hidden name=cmd_id value='");
      out.print(iCMDId);
      out.write("'>\n        <input type=hidden name=ctm_id value='");
      out.print(iCTMId);
      out.write("'>\n        <input type=hidden name=file_attribute value='");
      out.print(htmlEscape(strFA));
      out.write("'>\n        <input type=hidden name=cat_mod_id>\n        <input type=hidden name=file_spec_id value='");
      out.print(fileSpecId);
      out.write("'>\n        <input type=hidden name=cat_tree_id value='");
      out.print(catTreeId);
      out.write("'>\n        <input type=hidden name=recenter_on value='");
      out.print(htmlEscape(recenterOn));
      out.write("'>\n        <input type=hidden name=refocus_ids value='");
      out.print(htmlEscape(refocusIds));
      out.write("'>\n        </form>\n\n        ");

    // The expanded-node list is split into an array for the drill-down view. Example: "5|9|14"
    // gives {"5","9","14"}.
    StringTokenizer st = new StringTokenizer(refocusIds, "|");
    String[] tokenIds = new String[st.countTokens()];
    int qq = 0;
    if (st.hasMoreTokens()) {
      while (st.hasMoreTokens()) {
          tokenIds[qq] = st.nextToken();
          qq++;
      }
    }

      // The node whose id equals recenter_on gets the anchor name selected_category, so a refocus
      // post (which appends #selected_category to the action) scrolls back to it.
      // submit_refocus_form collapses an expanded node with loaded children by removing it and its
      // descendants from refocus_ids, and otherwise adds it.
      out.write("\n\n    <script language=\"JavaScript\">\n\n\n        //================================================================================\n        //\n        // CatNode\n        //\n        //================================================================================\n\n        var cnList = new Array();\n\nfunction CatNode_toString()\n{\n    var s;\n\n\n    if (this.id == ");
      out.print(StringUtils.checkInt(recenterOn, -1));
      out.write(")\n        s=\"<a href='' name=selected_category \"\n            else\n                s=\"<a href='' \";\n    s += \"onclick='sel_category(\\\"\"+this.id+\"\\\",\\\"\"+this.name+\"\\\"); return false'>\"+ this.name;\n    //alert(s);\n    return s;\n}\n\nfunction sel_category(id, name)\n{\n    var f = document.rule_detail_form;\n    f.cat_mod.value = id;\n    f.cat_mod_name.value = name;\n}\n\nfunction CatNode(flattened_attribs)\n{\n    var attribs_array = unflattenAttribs(flattened_attribs);\n\n    this.id               = attribs_array[\"id\"];\n    this.name             = attribs_array[\"name\"];\n    this.hasChildren      = attribs_array[\"hasChildren\"];\n    this.isLatest         = attribs_array[\"isLatest\"];\n\n    cnList[this.id] = this;\n\n    this.nbItems = 0;\n    this.parents = new Array();\n    this.children = new Array();\n    this.addChild = Node_addChild;\n    this.toString = CatNode_toString;\n    this.isLatest = (\"true\" == this.isLatest);\n    this.hasChildren = (\"true\" == this.hasChildren);\n}\n\n//\n//drill down category tree stuff\n//\nfunction submit_get_items_form(cnid)\n{\n    var f = document.rule_detail_form;\n    f.selected_category.value = cnid;\n    f.submit();\n}\n\nfunction submit_add_item_form(cnid)\n{\n    var cn = cnList[cnid];\n    var f = document.rule_detail_form;\n    f.add_item_to_category.value = cn.id;\n    f.submit();\n}\n\nfunction submit_refocus_form(cnId)\n{\n    var cn = cnList[cnId];\n    var f = document.rule_detail_form;\n\n    f.action+=\"#selected_category\";\n    f.recenter_on.value = cnId;\n    if (cn.hasChildren && (cn.children.length != 0))\n        deleteFromList(cnId);\n    else\n        addToList(cnId);\n    f.submit();\n}\n\n\nfunction addToList(cnId)\n{\n    var f = document.rule_detail_form;\n    var refocus_ids = f.refocus_ids.value;\n\n    f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n}\n\n\nfunction deleteFromList(cnId)\n{\n    var f = document.rule_detail_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n    var cn = cnList[cnId];\n    for (var i = 0; i < cn.children.length; ++i)\n    {\n        deleteFromList(cn.children[i].id);\n    }\n}\n\n</script>\n\n\n    <p>\n    ");
      out.print(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Hierarchy Node List for Hierarchy '" + ((INamed)categoryTree).getName() + "'", -1));
      out.write("\n    ");
      out.print(austinContext.getGUIContext().getLook().endParagraph());
      out.write("\n\n    ");

        // The generated script is written before the document.write that draws the tree starting
        // at cnroot.
        String initialDisplay =
            CategoryTreeView.displayDrillDown(austinContext, categoryTree, tokenIds);
      out.write("\n\n    <script language=\"JavaScript\">\n        ");
      out.print(initialDisplay);
      out.write("\n        document.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\ndocument.write(displayDrillDownNode(cnroot, \"\", true, true));\ndocument.write(\"</table>\");\n</script>\n    <p>\n\n\n\n\n    <p>\n    ");
      out.print(buttons);
      // Client-side rules: saving needs either a fixed file attribute or at least one checked box,
      // plus a non-empty expression; add and delete need a saved rule (cmd_id other than -1).
      out.write("\n\n\n\n    <script language=\"JavaScript\">\n    // checkbox related stuff\n    function submit_update_form()\n    {\n        var f = document.rule_detail_form;\n        f.doit.value = 'submit_cmd';\n        if (f.file_attribute.value == \"\" && !isAtLeastOneCheckBoxChecked(f.cmd_file_attributes))\n        {\n            showError( 'You must enter file attributes for rule application.');\n            return;\n        }\n        if (f.expr_entry.value == \"\")\n        {\n            showError('You must enter an expression/rule.');\n            return;\n        }\n\n        f.submit();\n    }\n\nfunction add_category()\n{\n\n    var f = document.rule_detail_form;\n    if (f.cmd_id.value == -1)\n    {\n        showError(\"Rule has not been saved\");\n        return;\n    }\n    if (f.cat_mod.value == \"\")\n    {\n        showError('You must select a category.');\n        return;\n    }\n    f.doit.value = 'add_categ';\n    f.cat_mod_id.value = f.cat_mod.value;\n    f.submit();\n}\n\nfunction del_category()\n{\n\n    var f = document.rule_detail_form;\n    if (f.cmd_id.value == -1)\n    {\n        showError(\"Rule has not been saved\");\n        return;\n    }\n    f.doit.value = 'del_categ';\n    f.cat_mod_id.value = f.cat_mod.value;\n    f.submit();\n}\n\n\n\n</script>\n\n    ");

          out.print(TableBean.displayForm(austinContext, fuzaoRequest, subMenu));
      out.write("\n\n    ");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");
}
          austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));
        
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  // Timing failures are only printed so they cannot replace the finished page with the error
  // script.
  try {
          timer.stop();
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          AustinPerformance.update(subMenu, timer.getDiff());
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
  } catch(Throwable t) {
        // The default error output is a script sending the top window to the static error page;
        // the finally block prints whatever message results, even if building the detailed one
        // fails.
        String errMsg =
           "<script language=\"JavaScript\">\n" +
           "top.document.location.href = \"" + austin.menu.Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
           "</script>\n";
        try {
          // Only exceptions other than AustinException are logged here.
          if (!(t instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
          }
          // When exception_visible is "true" and the user is an Austin user, the stack trace is
          // shown on the page instead of redirecting.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin()) {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            errMsg = UtilBean.showError(austinContext, cw.toString());
            pw.close();
          }
        } catch(Throwable tt) {
        } finally {
          out.println(errMsg);
        }
      } finally {
        // Cleanup runs first, then a separate transaction dumps the performance log and commits;
        // on failure it rolls back and logs, and cleanUp runs again in either case.
        try {austinContext.getDBContext().cleanUp();
          austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
          austinContext.getDBContext().useTransaction();
          austinContext.getPerfLog().dump();
          austinContext.getDBContext().commit();
        } catch (Throwable t) {austinContext.getDBContext().rollback(); t.printStackTrace(); Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally {austinContext.getDBContext().cleanUp();
        }
        austin.util.FuzaoThread.unregisterThread();
      }

    // A forward happens only when the GUI context has a forward URL set; otherwise the response
    // ends here.
    if (null == austinContext || null == austinContext.getGUIContext() || !austinContext.getGUIContext().isJSPForwardSet()) {
      out.write("\n");
      out.write("\n");
      out.write("\n");
      return;
    } else {
      StringBuffer jspForwardParams = new StringBuffer("");

      HashMap _paramList = austinContext.getGUIContext().getJSPForwardParams();
      // Forward parameters become a query string, "?" before the first and "&" before the rest.
      // Example: a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
      if (null != _paramList && _paramList.size() > 0) {
        int cnt = 0;
        for (Iterator it = _paramList.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry entry = (Map.Entry)it.next();
          String key = ((String)entry.getKey());
          String value = ((String)entry.getValue());
          if (cnt == 0)
            jspForwardParams.append("?" + key + "=" + value + "");
          else
            jspForwardParams.append("&" + key + "=" + value + "");
          cnt++;
        }
      }
      // Buffered page output is discarded so the forwarded page starts clean.
      out.clear();
      pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + jspForwardParams.toString());
    }
  } catch (Exception e) {
    // Exceptions thrown outside the inner try clear any buffered output and go to the container's
    // page-error handling; Errors are rethrown unchanged and other Throwables are wrapped in
    // ServletException.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(e);
  } catch (Error e) {
    throw e;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Always flushes the writer and returns the page context to the factory, including after a
    // forward.
    if (out instanceof JspWriterImpl) {
      ((JspWriterImpl)out).flush();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
