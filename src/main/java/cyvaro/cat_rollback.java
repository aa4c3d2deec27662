/*
 * Serves the catalog rollback page. It loads or creates the session-scoped context `ctx` and sends
 * unauthenticated users to the login page. For signed-in users it checks page access, writes the
 * HTML head with session-timeout scripts and a menu breadcrumb, then walks the user through
 * choosing a catalog and a version. A post carrying `sequence=5` schedules an immediate rollback
 * job and shows a button that opens that schedule. `ctx` is the state every step shares: the
 * access check clears its validity flag and the body resets it, while the finally blocks close the
 * performance log and database context. After the page is written, it forwards to any URL the GUI
 * context holds.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectCtgVersion;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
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
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.interfaces.ICatalog;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

public class cat_rollback extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Page constant that every `ctx` lookup below keys on: URL, page id, access right, menu,
     * activity log and performance figures.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ROLLBACK;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_rollback.jsp#1 $";
  static final String cvsTagName = "$Name:  $";


  /**
   * Set by `_jspx_init` on the first request; no other setup depends on it.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag is tested and set by one thread at a time; it only flips the flag
   * once and does nothing else.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Replaces the five characters `<`, `>`, `&`, `"` and `'` with HTML entities so catalog and
   * version names can be written into markup. For example `A&B <x>` becomes `A&amp;B &lt;x&gt;`. A
   * null input returns null. The buffer starts at the input length and grows as entities lengthen
   * the text.
   */
  private static String htmlText(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Handles one request. The outer try releases the page context on every path. The inner try
   * holds the page logic, with its own error output and database and performance cleanup in the
   * finally.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This charset is replaced further down by the configured `Const.CHARSET_VALUE`, while only
      // buffered whitespace has been written.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Joins the session, with an 8192-byte buffer and autoflush. Buffering lets `out.clear()`
      // discard text before a forward, as long as the buffer has not yet been flushed.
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
 
	// Three no-cache headers make the browser fetch the rollback form again rather than reuse a
	// stored copy.
	response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1");
	response.setHeader("Cache-Control","no-cache");	
	
	
out.write("\n\n");
out.write("\n\n");

	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	
out.write("\n");

AustinContext ctx = null;
// Locking the session lets only one of several concurrent requests from the same session create
// `ctx` and store it. Otherwise two requests could each put a different context into session
// scope.
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
	try {
	    // Creates the bean through this class's loader. Any failure becomes a `ServletException`
	    // naming the class, so the page stops before `ctx` is used.
	    ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
	}
	catch (Exception exc) {
	    throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
	}
	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
out.write("\n");




	// An invalid security context means no signed-in user. The requested URI, after the GUI
	// context validates it, is stored as the forward target, and the request goes to the login
	// page instead.
	if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()){

  		HttpServletRequest fuzaoReq = new FuzaoRequest(request);
 		String gotoUrl = ctx.getGUIContext().validateGotoURL(fuzaoReq.getRequestURI());
 		ctx.getGUIContext().setJSPForwardURL(gotoUrl);
	
 		
out.write("\n");
 // Clearing the buffer drops the whitespace written so far, so the forward can proceed on an
 // uncommitted response.
 out.clear(); pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
	}
	else{

	try {

        // Paired with `FuzaoThread.unregisterThread` in the finally block below, which runs
        // whether or not the page body throws.
        austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest fuzaoReq = new FuzaoRequest(request);
        // Resets the performance log, then opens the `Page::<url>` section that the finally block
        // closes.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

        // True only when this page is none of the exempt pages and the user lacks the
        // `<pageId>__view` object action.
        boolean noAccess =
            subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
            // the sign out page must not require access right
            ! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                // renderer page must be accessible
            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

        // Checks for pages reserved to austin users
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();

        // help pages are never denied
        if ((noAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
            // Denial only sets a flag. The header and menu still render, and the body checks
            // `ctx.isValid()` to print a warning instead of the form.
            ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Used only for the activity log below, and only for users for whom `ctx.isAustin()` is
        // true.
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
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Common beans
	AustinTimer timer = new AustinTimer(); // measure server-side time


    // Splits the `locale` parameter on underscores into language, country and variant; tokens
    // after the third are ignored. For example `fr_CA` gives `Locale("fr","CA","")`, and an empty
    // value leaves all three parts empty.
    if (null != fuzaoReq.getParameter("locale")) {
        String sLocale = fuzaoReq.getParameter("locale");
        String l = "", c = "", v = "";
        StringTokenizer st = new StringTokenizer(sLocale,"_");
        if (st.hasMoreTokens()) {
            l = st.nextToken();
            if (st.hasMoreTokens()) {
                c = st.nextToken();
                if (st.hasMoreTokens()) {
                    v = st.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(l,c,v));
    }

    // Only bit 0 of the log flag matters. A flag of 3 logs the visit and a flag of 2 does not. The
    // record stores the user, a company, this page and the current time.
    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) { // log page access, if flag on
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // For users where `ctx.isAustin()` holds, the context's company is logged; for everyone
        // else, the user's own company.
        int companyId2 = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        java.util.Date logDate = new java.util.Date();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId2, subMenu, logDate));
    }

	ctx.getLocalContext().setPage(subMenu);

    // Opens the header timing section, which is closed after the breadcrumb script is written.
    ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
    // A `display_look` parameter rebuilds the look before its stylesheet is printed into the head,
    // so the new look applies to this page.
    String sLook = fuzaoReq.getParameter("display_look");
    if (null != sLook) {
        ctx.getGUIContext().buildLook(fuzaoReq.getParameter("display_look"));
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
out.write("\n\n");
 // Session timeout mgnt
	int session_expiration_in_seconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	int session_expiration_warning_in_seconds = session_expiration_in_seconds / 6; // seconds
	
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(session_expiration_warning_in_seconds / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(session_expiration_warning_in_seconds / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
// Both branches reset the session by submitting a form to `/blank.jsp` and then schedule the next
// check. IE4 submits through a hidden iframe; other browsers use a small popup window. The first
// check is scheduled at page load.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_expiration_in_seconds - session_expiration_warning_in_seconds) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 // Compute the breadcrumb
    


    StringBuffer breadcrumb = new StringBuffer();
    // The trace is built from the current page outward. Each parent menu's cell and a separator
    // are put in front of what was built so far, so the result reads root first. For menus A > B >
    // C, the steps are `C`, then `B sep C`, then `A sep B sep C`.
    StringBuffer sStackTrace = new StringBuffer();
    
    TopMenu2 tm = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());
    
    breadcrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // display root
    sStackTrace.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sStackTrace.append("<b><font color='#111111'>").append(tm.getMainPageName(ctx)).append("</font></b></td>");
    
    // display menu stack trace:
    while (tm.getParentMenu() != null) {
        tm = tm.getParentMenu();
        // the top menu shows its name, the others their main page name
        String sName = (null==tm.getParentMenu())? tm.getName(): tm.getMainPageName(ctx);
        // Keeps the trace built so far and starts a new buffer. The parent's cell and separator
        // are written first, then the old trace is appended after them.
        StringBuffer sTempTrace = sStackTrace; sStackTrace = new StringBuffer();

        sStackTrace.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sStackTrace.append(ctx.getPageURL(tm.getMainPageId()));
        sStackTrace.append("'><b><font color='#111111'>").append(sName).append("</font></b></a></td>");
        sStackTrace.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
        sStackTrace.append(sTempTrace);
    }
    breadcrumb.append(sStackTrace);
    breadcrumb.append("</tr></table>");



out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, the page link is escaped for JavaScript and passed to the left
// frame's `LastVisitedModule` history. This happens only when the frame chain and that object
// exist in the browser.
if (ctx.getPageAddFlag(subMenu)) {
	String bookmarklink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
		+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
		+ ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(bookmarklink));
out.write("');\n           }\n        }\n    }\n");

}

// Writes the breadcrumb into the parent window's `path_of_active_page` element if it is present.
// The breadcrumb markup uses single quotes, so it can sit inside this double-quoted script string.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(breadcrumb.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
			ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
			// `ctx` lives in the session, so the validity flag is reset after the warning.
			// Otherwise the denial would carry over to the next page the user opens.
			if (! ctx.isValid()){ // handle security violation
				
out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
out.println("You do not have privilege to access this page.<br>");
out.println(ctx.getGUIContext().getLook().endParagraph());
 ctx.setValid(true);  // reset validity
			}
			else{
			

out.write("\n");
// Asks for confirmation, then submits the hidden `rollback_catalog_form`, which posts `sequence=5`
// back to this page; cancelling only shows a notice.
out.write("\n\n\n<script language=\"JavaScript\">\n\n\nfunction submit_rollback_catalog_form() {\n    var f = document.rollback_catalog_form;\n    var msg = 'Are you sure you wish to rollback the selected catalog ? This operation is NOT REVERSIBLE.';\n    if (confirm(msg)) {\n        f.submit();\n    }\n    else {\n        alert('Rollback operation canceled. No modification has been made to the catalog.');\n    }\n}\n\n</script>\n\n");


	// The catalog bean comes from the session basket, so the chosen catalog carries over from one
	// step of the page to the next.
	CatalogBean ctg = SessionBeanBasket.getCtg(ctx);
	BackLink backLink = new BackLink(fuzaoReq);

	// The catalog selector is given the security object for the `Catalog__rollback` action. The
	// version selector follows it, and both are handed to the navigation manager in this order.
	Object oSecurityObject = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__rollback);
	SelectCtg selectCtg = new SelectCtg(ctx, ctg, oSecurityObject);
	SelectCtgVersion selectVersion = new SelectCtgVersion(ctx, ctg, false);
	ISelectBean[] selectBeans = { selectCtg, selectVersion };

	// Header text passed to the navigation manager, which renders the catalog and version choice.
	String sHeader = " Catalog Explorer";

	// Nagivation Bar
	SelectBeanManager sbMgr = new SelectBeanManager(ctx, fuzaoReq, subMenu, sHeader, "", false, selectBeans);

    
    // A valid `catalog_id` parameter loads that catalog into the session bean and moves the
    // navigation to sequence 2, so the version step follows.
    int catalog_id = Checks.checkCatalogId(fuzaoReq.getParameter("catalog_id"));
	if (Checks.isCatalogIdValid(catalog_id)) {
        ctg.setBean(ctx.getCatalogMgr().getCatalogById(catalog_id));
		sbMgr.setSequence(2);
    }

	// Specific beans
	ButtonList actions = new ButtonList();
    int sequence = 1;

    ICatalog cat = ctg.getBean();
    boolean isAuthorized = true; // default

	// Sequence 2 or higher means a catalog has been chosen. Non-lookup catalogs then need the
	// rollback right on the catalog's object group.
	if (sbMgr.getSequence() >= 2) { // get catalog access right:
    	int groupId = ((IContainer) cat).getObjectGroupId();
    	if (! cat.isLkp() && ! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__rollback, groupId)) {
    	    isAuthorized = false; // lookup do not required access rights
        }
    }

    // Back button is always visible:
	actions.addButton(ctx, backLink);

    // if access right required but access denied, then display error message:
    if (! isAuthorized) {
        // The catalog name is escaped before it goes into the message.
        out.println(UtilBean.showResult(ctx, "You do not have enough privileges to perform a rollback on the catalog ("
            + htmlText(((INamed) cat).getName()) + ")."));

    // else display form
    } else {

    
out.write("\n\n        ");
out.print(sbMgr.render(subMenu, "Choose a Catalog and a Version to Rollback To", ""));
out.write("\n\n\n        ");

		// Display form
		ICatalog ctg2 = ctg.getBean();

        // Only after a version is chosen do the warning and the rollback button appear. The button
        // calls the confirm script rather than submitting directly.
        if (sbMgr.isBeanSelected(selectVersion)) {

            out.println("<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>");
            out.println("<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>");
            out.println("<img src='/locales/en_US/images/newlook/warning_icon.gif' border='0'>");
            out.println("<font color='DD0000'><b>&nbsp;");

            out.println("USE WITH CAUTION !!! This operation is not reversible.<br>");
            out.println("&nbsp;Clicking the rollback button above will rollback catalog '" + htmlText(((INamed)ctg2).getName()) +
                "' and all its content with no possibility to undo.<br><br>");
			
			out.println("&nbsp;Note: Specs are not reverted during a catalog rollback so items will be displayed according to the latest specs.<br>"+
                "&nbsp;Attributes for spec nodes that has been deleted will not be shown although they existed in the rollback version.<br>");

            out.println("</b></font>");
            out.println("</td></tr></table></td></tr></table><br>");

            // Add rollback button to menu
            actions.addSpace();
            // The final `true` and the `onClick` handler make this image button run
            // `submit_rollback_catalog_form` and then return false.
            actions.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON),
	    		            "onClick='submit_rollback_catalog_form(); return false'", true));
        }

        // Sequence 5 arrives only through the hidden form's post, after the user has confirmed.
        if (sbMgr.getSequence() == 5) {

try {
	// The job carries the selected catalog's id and version id as parameters. Its description
	// shows the escaped catalog name and version display name, and it is recorded under the user
	// and the user's effective company.
	int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
	ExecutableEnum executable = ExecutableEnum.ROLLBACK_ENUM;
	Attributes param = new Attributes();
	param.addToValues("catalog_id", ((IUnique) ctg2).getId());
	param.addToValues("version_id", ((IVersioned) ctg2).getVersionId());
	Job job = new Job(ctx, executable, 
							new StringBuffer().append("Rolling back <b>").append(htmlText(((INamed) ctg2).getName())).append("</b> to version : <b>")
							.append(htmlText(ctx.getCatalogMgr().getVersionDisplayName(ctg2, ((IVersioned) ctg2).getVersionId()))).append("</b>").toString(),
							userId,
		                    ((IUserData) ctx.getSecurityContext()).getEffCmpId(), param, 'N');


	// Create Immediate Schedule
	Schedule sch = new Schedule(ctx, -1, "Catalog RollBack", ScheduleTypeEnum.IMMEDIATE_ENUM);
	// The immediate schedule is attached before `insertToDb`, and its id is read only after the
	// insert, for the view button.
	job.addSchedule(sch);
	job.insertToDb();

	// The schedule id is placed in the `sch_id` query string of the schedule popup URL, which the
	// view button opens in the parent window.
	String schId = "" + sch.getScheduleId();
								
	String viewButton = UtilBean.getSubmitButtonJS(ctx,
									ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW),
									"onClick=\"parent.location='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP)
									+ "?sch_id=" + schId + "'; return false;\"",
									true);

	out.println(UtilBean.showResult(ctx, "Your request for catalog rollback has been scheduled. Please click the following button "
									+ viewButton + " to check the schedule status."));

} catch (AustinException austinEx) {
	// Only `AustinException` is handled here with an inline error. Any other throwable goes to the
	// outer catch, which sends the browser to the static error page.
	out.println(UtilBean.showError(ctx, "Failed to schedule Catalog rollback"));
}                                    

		} // end of scheduling
	} // end of isAuthorized
    
out.write("\n\n");
// The scroller and action bar are written for both the form and the denial message. They always
// hold the Back button, and the rollback button only once a version is chosen.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, actions));
out.write("\n\n");
out.print(actions);
// Posts back to this same page with `sequence=5`. The back-link fields go with it so the Back
// button keeps working after scheduling.
out.write("\n\n<form method='post' name='rollback_catalog_form' action=\"");
out.print(Tools.getURL(ctx, subMenu));
out.write("\">\n<input type='hidden' name='sequence' value='5'>\n");
out.print(backLink.getIntoForm());
// Its `sch_id` field starts empty and the form posts to the schedule popup.
out.write("\n</form>\n\n\n<form method=post name=schedule_information_form action='");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
out.write(" '>\n<input type=hidden name=sch_id>\n");
out.print(backLink.getIntoForm());
out.write("\n</form>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
			}
// Start footer ----------------------------------------------------------------
ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

// Client time is measured from the `initialTime` set in the header script.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stops the server timer, prints its time into the script and records it per page. Any failure
// here is only printed, so the footer still renders.
try{
	timer.stop();
	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable tmp){ tmp.printStackTrace(); }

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
} catch (Throwable t){
	// For any throwable from the page body, the default output is a script that sends the top
	// window to the static error page. Throwables that are not an `AustinException` are logged. If
	// `exception_visible` is `"true"` and `ctx.isAustin()` holds, the stack trace is shown
	// instead. Failures during this handling are swallowed, and whichever text is in `s4` is still
	// printed.
	String s4 = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
	try {
		if(!(t instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		if("true".equals(Configuration.getValue("exception_visible",""))&&ctx.isAustin()){
			CharArrayWriter caw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(caw);
			t.printStackTrace(pw);
			s4 = UtilBean.showError(ctx, caw.toString());
			pw.close();
		}
	} catch (Throwable t2){
	} finally {
		out.println(s4);
	}
} finally {
	// Cleans up the database context, closes the page timing section and dumps the performance log
	// inside a transaction that is committed. If any step throws, the transaction is rolled back
	// and the error logged; cleanup runs again in every case.
	try {
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	} catch (Throwable t3) {
		ctx.getDBContext().rollback();
		t3.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", t3);
	} finally {
		ctx.getDBContext().cleanUp();
	}
    // Runs after database cleanup, whatever happened above, to balance `registerJSP`.
    FuzaoThread.unregisterThread();
}

	String sESC = null;
	// Without a forward URL set in the GUI context, the request ends here.
	if ((null == ctx) || (null == ctx.getGUIContext()) || (! ctx.getGUIContext().isJSPForwardSet())) {
		
out.write("\n");
out.write("\n");
out.write("\n");

		return;
	}

	StringBuffer sbQuery = new StringBuffer("");
	// Builds the query from the forward parameters. The first pair gets `?` and the rest `&`, so
	// `{a=1, b=2}` becomes `?a=1&b=2` in the map's iteration order. Keys and values are appended
	// as they are.
	HashMap hm = ctx.getGUIContext().getJSPForwardParams();
	if ((null != hm) && hm.size() > 0) {
	
		int i = 0;
		for (Iterator it = hm.entrySet().iterator(); it.hasNext();) {
	    	Map.Entry me = (Map.Entry) it.next(); 
	    	sESC = (String) me.getKey();
	    	String sEV = (String) me.getValue();
	    	if (i == 0) { // first param
	        	sbQuery.append("?" + sESC + "=" + sEV + "");
	    	} else {
	        	sbQuery.append("&" + sESC + "=" + sEV + "");
	    	}
	        i++;
		}
	}

 // Discards buffered output so the forward can go ahead to the stored URL plus the query.
 out.clear(); pageContext.forward(new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(sbQuery.toString()).toString());
}
} catch (Exception ex) {
    // Clears any buffered output, then passes the exception to the page exception handler. Errors
    // are rethrown unchanged, and other throwables are wrapped in a `ServletException`.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
	if (pageContext != null) pageContext.handlePageException(ex);
} catch (Error err) {
    throw err;
} catch (Throwable t) {
    throw new ServletException(t);
}
finally {
    // Flushes the writer when it is a `JspWriterImpl`, then releases the page context whether or
    // not the page failed.
    if (_jspx_out instanceof JspWriterImpl)
        ((JspWriterImpl)_jspx_out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
