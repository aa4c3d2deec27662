/*
 * Renders a popup page where a signed-in user picks workflow performers, meaning users and roles
 * of the current company, and hands the chosen ids and names back to the window that opened it by
 * calling its postPerfRes function. The one service method runs in order: it gets or creates the
 * session-scoped context, forwards unauthenticated requests to the login page, checks page access,
 * writes the shared header and breadcrumb, builds two multi-select lists preselected from the
 * "ids" parameter, and then writes the footer. A finally block commits or rolls back the context's
 * database work and dumps the performance log. After that, any forward URL set on the GUI context
 * is followed. escapeHtml protects the one request value echoed into markup.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecScuUser;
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
import austin.util.AustinTokenizer;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class select_performers extends HttpJspBase {
     /**
      * Page identifier used for every lookup of URL, title, access id and performance key in this
      * page; it is static, so all requests share it.
      */
     static int subMenu = ResourceList.PAGE_OBJ_SELECT_PERFORMERS;
     static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_workflow/jsp/select_performers.jsp#1 $";
     static final String cvsTagName = "$Name:  $";
  /**
   * Synchronized so that concurrent first requests see the flag flip only once; it sets nothing
   * else.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  private boolean _jspx_inited = false;
  /**
   * Handles every request. The inner try holds the page logic, the outer try turns any uncaught
   * failure into a page exception, and its finally always flushes the writer and releases the page
   * context.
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
      // No error page, a session is required, and output goes through an 8192-byte buffer with
      // autoflush. That buffer is what lets the out.clear() calls before each forward discard the
      // text already written.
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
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
 // These three headers make the browser fetch the page again on each visit instead of showing a
 // cached list with stale selections.
 response.setHeader("Pragma","no-cache"); 
 response.setHeader("Expires","-1"); 
 response.setHeader("Cache-Control","no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
 response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString()); 
      out.write("\n");
 	// Reading and creating the context happen under the session lock, so two parallel requests of
 	// one session cannot each create their own context. The bean is stored under "ctx" in session
 	// scope and reused by later requests.
 	AustinContext ctx = null;	if (true) {		synchronized (session) {			ctx = 				(AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);			if (ctx == null){				try {					ctx = (austin.context.AustinContext) 						Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");				} catch (Exception exc) {					throw new ServletException					(" Cannot create bean of class " + "austin.context.AustinContext", exc);				}				pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);			}		}	}
      out.write("\n");
 // For an unauthenticated session, the requested URI, after validateGotoURL, is stored as the
 // forward target so the login page can return here. The buffer is cleared before forwarding.
 if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
    {
    FuzaoRequest farequest = new FuzaoRequest(request);
    String url = ctx.getGUIContext().validateGotoURL(farequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(url);
    out.write("\n");
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;
    }
    try
    {
    // Registers the page URL with the current thread; the inner finally block unregisters it even
    // after an error.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest farequest = new FuzaoRequest(request);
 // The performance log is reset for each request. The "Page::" section opened here is closed in
 // the finally block just before the log is dumped.
 ctx.getPerfLog().reset(); ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    		// check the permissions
    		boolean denied = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
    			subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
    			!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
    			ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
    			subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
    			subMenu != ResourceList.PAGE_OBJ_RENDERER &&
    			subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
    			subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
    		// The page is denied when it is not one of the listed exempt pages and the user lacks
    		// the action "<pageId>__view"; for example, page id "X" needs "X__view". It is also
    		// denied when the page's only-flag is set and ctx.isAustin() is false.
    		denied = denied || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
    		// help has it's own access handling
    		if (denied && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
    			ctx.setValid(false);
    		// A denial does not stop processing here. It only clears the context's valid flag, and
    		// the body branch further down then shows a warning instead of the form. Pages whose
    		// id starts with "HELP_" never clear the flag.
    		ctx.getGUIContext().setCurrentSubMenu(subMenu);
    		// cid is used only for activity logging, and only when ctx.isAustin() is true.
    		int cid = ctx.getCompanyId();
    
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
 AustinTimer austinTimer = new AustinTimer(); 
 // The locale parameter is split on "_". For example, "de_CH" gives language "de", country "CH"
 // and variant "". Missing parts stay empty, and the result is stored on the session's locale
 // context, so it outlasts this request.
 String locale = null; if (null != farequest.getParameter("locale")) { 		locale = farequest.getParameter("locale");		String language = ""; 		String country = ""; 		String variant = "";		StringTokenizer strTok = new StringTokenizer(locale, "_");		if (strTok.hasMoreTokens()) {			language = strTok.nextToken();			if (strTok.hasMoreTokens()) {				country = strTok.nextToken();				if (strTok.hasMoreTokens()) {					variant = strTok.nextToken();				}			}		}		ctx.getLocaleContext().setLocale(new Locale(language, country, variant));	}
    		// Only the lowest bit of the user's log flag counts: flag 3 gives 3&1=1 and logs, flag
    		// 2 gives 0 and does not. Each logged view inserts one activity row with user,
    		// company, page and the current time.
    		if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) { 
    			int userId = ((IUserData) ctx.getSecurityContext()).getUserId(); 
    			// When ctx.isAustin() is true, the row gets the context's current company;
    			// otherwise it gets the user's own company.
    			int companyId = ctx.isAustin()? cid : ((IUserData) ctx.getSecurityContext()).getCompanyId(); 
    			GenSecLogUseractivityTable.insert(ctx, 
    				new GenSecLogUseractivity(userId, companyId, subMenu, new Date())); 
    		} 
    ctx.getLocalContext().setPage(subMenu);
 ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // The look is rebuilt before the header is written, because the stylesheet and paragraph
    // markup below are taken from getLook().
    if (null != farequest.getParameter("display_look")) {
      ctx.getGUIContext().buildLook(farequest.getParameter("display_look"));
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
 // The inactive interval is in seconds. 30*60 = 1800 is the fallback passed to checkInt when the
 // configuration value is not used.
 int inactive_interval = austin.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
   int warn_in_sec = inactive_interval / 6; // warn a sixth of the interval before expiry
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // The client timer fires at (interval - warning) in milliseconds. For 1800 s the warning is
      // 300 s, so the timer is 1,500,000 ms and the prompt shows 300/60 = 5 minutes. Because of
      // integer division, intervals under 360 s show 0 minutes.
      out.print((inactive_interval - warn_in_sec) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warn_in_sec / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((inactive_interval - warn_in_sec) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((inactive_interval - warn_in_sec) * 1000);
      // When the timer fires early, the script reschedules for the remaining time: the threshold
      // minus timeSinceLastPost.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((inactive_interval - warn_in_sec) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warn_in_sec / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((inactive_interval - warn_in_sec) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((inactive_interval - warn_in_sec) * 1000);
      // IE4 resets the session through a form in a hidden iframe. Other browsers get a small popup
      // window that writes its own form and confirm prompt.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((inactive_interval - warn_in_sec) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((inactive_interval - warn_in_sec) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 // Builds the breadcrumb HTML that is later pushed into the parent document.
 StringBuffer sbPath  = new StringBuffer();
     StringBuffer crumbs = new StringBuffer();
     TopMenu2 mMenu = ctx.getMenu(subMenu);
     IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(mMenu.getColorSchemeName());
     // Only the current page's cell is unlinked and takes width 100%. Each parent becomes a link
     // to its main page, followed by a separator image.
     sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
     // the current menu ends the path; parent menus are prepended
     crumbs.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
     crumbs.append("<b><font color='#111111'>");
     crumbs.append(mMenu.getMainPageName(ctx));
     crumbs.append("</font></b>");
     crumbs.append("</td>");
     // Each pass puts the new parent's cell and separator in front of the crumbs built so far. For
     // current C under B under A, the result is A, B, C. The topmost menu shows getName(); every
     // other menu shows getMainPageName().
     while(null != mMenu.getParentMenu())
     {
       mMenu = mMenu.getParentMenu();
       String menuName = (null == mMenu.getParentMenu())
                         ? mMenu.getName()
                         : mMenu.getMainPageName(ctx);
       StringBuffer prevCrumbs = crumbs;
       crumbs = new StringBuffer();
       crumbs.append("<td valign='middle' nowrap style='font-size:7pt'>");
       crumbs.append("<a target=rightframe href='");
       crumbs.append(ctx.getPageURL(mMenu.getMainPageId()));
       crumbs.append("'>");
       crumbs.append("<b><font color='#111111'>");
       crumbs.append(menuName);
       crumbs.append("</font></b></a>");
       crumbs.append("</td>");
       crumbs.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
       crumbs.append(prevCrumbs);
     }
     sbPath.append(crumbs);
     sbPath.append("</tr></table>");
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the page's add flag is set, a link to this page is built and handed, escaped for a
 // JavaScript string, to the left frame's LastVisitedModule.addLink, if that frame chain exists.
 if (ctx.getPageAddFlag(subMenu)) { 					
					String link = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"") 
									.append(ctx.getPageURL(subMenu)) 
									.append("\">") 
									.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">") 
									.append(ctx.getPageTitle(subMenu)) 
									.append("</td></a>").toString(); 
					out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(link));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // The finished breadcrumb replaces the contents of the parent document's path_of_active_page
      // element, if the parent has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // isValid reflects the access check above. The else branch sets it back to true, so a denial
    // does not carry over to the next page in the session.
    if (ctx.isValid()) {
      out.write("\n");
      // The client script joins the selected option values with "*", users before roles, and adds
      // " [User]" or " [Role]" to each name. For example, user_5 and role_2 give "user_5*role_2".
      // The handler returns false, so the form never posts. The result goes to opener.postPerfRes,
      // or an alert appears if the opener is closed.
      out.write("\n\n<script language='JavaScript'>\n\n    function isHere() {\n        if (opener == null || opener.closed)\n            return false;\n        return true;\n    }\n\nfunction check_list_appr_form() {\n    var f = document.list_appr_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n\n    var users = f.user_performers;\n    var roles = f.role_performers;\n    var first = true;\n    for (var i=0; i<users.length; i++) {\n        if (users.options[i].selected) {\n            var name = users.options[i].text;\n            var id = users.options[i].value;\n            if (!first) {\n                res_ids += \"*\";\n                res_names += \"*\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"\" + name + \" [User]\";\n            first = false;\n        }\n    }\n    for (var i=0; i<roles.length; i++) {\n        if (roles.options[i].selected) {\n            var name = roles.options[i].text;\n            var id = roles.options[i].value;\n            if (!first) {\n                res_ids += \"*\";\n                res_names += \"*\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"\" + name + \" [Role]\";\n            first = false;\n        }\n    }\n\n    returnToParent(res_ids, res_names);\n    return false;\n}\n\n    function returnToParent(res_ids, res_names) {\n        if (!isHere())\n            alert(\"Source window closed. Operation canceled\");\n        else\n        {\n            opener.postPerfRes(res_ids, res_names);\n        }\n    }\n\n</script>\n\n<form method=post name=list_appr_form onsubmit='return check_list_appr_form()'>\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Select Performers", -1));
      out.write("\n<input type=hidden name=step value='");
      // The step parameter is echoed into a single-quoted attribute, so it is HTML-escaped,
      // including apostrophes, before printing.
      out.print(escapeHtml(StringUtils.checkString(farequest.getParameter("step"))));
      out.write("'>\n\n");
 // The back link goes into the button list first; the commit button is added after the table, so
 // back comes before commit.
 austin.selectBeans.BackLink backLink = new BackLink(farequest); 
    ButtonList buttons = new ButtonList();
    buttons.addButton(ctx, backLink); 
 	Form form = new Form(ctx, "list_appr_form"); 
					// Both lists are loaded through the security handler for the context's current
					// company.
					GenSecScuUser[] users  = ((ISecurityAccessHandler) ctx.getSecurityContext()).getUsersInCompany(ctx.getCompanyId());
					GenSecRolRole[] roles = ((ISecurityAccessHandler) ctx.getSecurityContext()).getAllRolesForCompany(ctx.getCompanyId());
					// "ids" uses the same "*"-separated format the client script produces. A token
					// containing "user_" anywhere goes into selectedIds and one containing "role_"
					// goes into selectedRoles; a token containing both goes into both. Empty
					// tokens are skipped.
					String strIds = StringUtils.checkString(farequest.getParameter("ids"));
					AustinTokenizer st = new AustinTokenizer(strIds, '*');
					HashMap selectedIds = new HashMap();
					HashMap selectedRoles = new HashMap();
					while (st.hasMoreTokens()) {
						String strId = st.nextToken();
						if (null != strId && !strId.equals("")) {
							int id = 0;
							if (strId.indexOf("user_") >= 0) {
								selectedIds.put(strId,"");
							}
							if (strId.indexOf("role_") >= 0) {
								selectedRoles.put(strId,"");
							}
						}
					}
					// Each user becomes value "user_<id>" with caption "username (first, last)";
					// for example, id 7 named u1 gives value "user_7".
					String[] values = new String[users.length];
					String[] captions = new String[users.length];
					HashMap selectedLookups = new HashMap();
					if (users != null) {
						values = new String[users.length];
						captions = new String[users.length];
						for (int i=0; i<users.length; i++) {
							GenSecScuUser user = users[i];
							
							// Preselected users are keyed by username, so two preselected users
							// with the same username leave only one entry.
							if (selectedIds.containsKey("user_" + user.getUserId() + "")) {
								selectedLookups.put(user.getUsername(), "user_" + user.getUserId() + "");
							}
							captions[i] = user.getUsername() + " (" + user.getFirstName() + ", " + user.getLastName()  + ")";							
							values[i] = "user_" + user.getUserId();							
						}
					}
					// The control is built from values and captions, then init marks the
					// "user_<id>" values gathered above as selected. It is then made a sorted
					// 10-row multiple select.
					SelectInputCtrl selectCtrl = UtilBean.dropDownCtrl(ctx, "user_performers", values, captions, "", "", false);
					form.addCtrl(selectCtrl);
					String[] outValues = (String[]) selectedLookups.values().toArray(new String[0]);
					selectCtrl.init(outValues);
					selectCtrl.setSize(10);
					selectCtrl.setSorted(true);
					selectCtrl.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
					selectCtrl.setWidth("300 px ");
					selectCtrl.getJSHandle(); 
					HashMap selectedRolesMap = new HashMap();
					if (roles != null) {
						// values and captions get fresh arrays sized to the role count, so the
						// user control's arrays are not changed.
						values = new String[roles.length];
						captions = new String[roles.length];
						for (int i=0; i<roles.length; i++) {
							GenSecRolRole role = roles[i];
							String staffAssign = "";
							if (selectedRoles.containsKey("role_" + role.getRoleId() + "")) {
								selectedRolesMap.put(role.getRoleName(), "role_" + role.getRoleId() + "");
							}
							// The user count takes one security lookup per role. The caption is
							// "name (3 users)", "name (1 user)" or "name (no users)".
							int cnt = ((ISecurityAccessHandler) ctx.getSecurityContext()).getNumberOfUsersForRole(role.getRoleId());
							staffAssign = cnt + " users";
							if (cnt == 1) {
								staffAssign = "1 user";
							} else if (cnt == 0) {
								staffAssign = "no users";
							}
							captions[i] = role.getRoleName() + " (" + staffAssign + ")";							
							values[i] = "role_" + role.getRoleId();
						}
					}
					// The role control is set up like the user control, with "role_<id>" values
					// preselected from selectedRolesMap.
					SelectInputCtrl roleCtrl = austin.jspTools.UtilBean.dropDownCtrl(ctx, "role_performers", values, captions, "", "", false);
					form.addCtrl(roleCtrl);
					outValues = (String[]) selectedRolesMap.values().toArray(new String[0]);
					roleCtrl.init(outValues);
					roleCtrl.setSize(10);
					roleCtrl.setSorted(true);
					roleCtrl.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
					roleCtrl.setWidth("300 px ");
					roleCtrl.getJSHandle();
					// A two-column table with one row that holds the rendered user control and
					// role control side by side.
					String tableHeaders[] = {"Select Users", "Select Roles"}; 
					TableBean searchTable = new TableBean(farequest, ctx, subMenu, null, 2, tableHeaders, null, "");
					String cells[] = new String[2];
					cells[0] = selectCtrl.toString();
					cells[1] = roleCtrl.toString();
          searchTable.addRow(cells);
          out.println(searchTable.displayTable());
          // The commit button is built for list_appr_form and added after the back link.
          buttons.addButton(UtilBean.getSubmitButton(ctx,
                ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                "list_appr_form", true)); 
      out.write("\n\n<br>\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n</form>\n");
      // The scroller and the button list are written after the form is closed.
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.write("\n");
      out.print(buttons);
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 } else {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    }
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Server time is added to the client-side sPerformance string and recorded for this page.
 // Failures are printed but not rethrown, so the footer still renders.
 try { austinTimer.stop(); out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";"); AustinPerformance.update(subMenu, austinTimer.getDiff()); }  catch (Throwable tx) { tx.printStackTrace();  }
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
 } catch (Throwable t) {
        // By default the error script sends the top window to the static error page.
        String script = 
        	"<script language=\"JavaScript\">\n" + 
        	"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        	"</script>\n";    				
    	try {
		  // log this exception only if it's unpredicted
		  if (t instanceof AustinException == false)
  		  	austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			// Only when exception_visible is exactly "true" and ctx.isAustin() is true is the
			// stack trace shown instead of the redirect. The finally block prints whichever script
			// is set, even if building the trace fails.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && 
					ctx.isAustin()) { 
				CharArrayWriter cw = new CharArrayWriter(1000); 
				PrintWriter pw = new PrintWriter(cw); 
				t.printStackTrace(pw); 
				script = UtilBean.showError(ctx, cw.toString());
				pw.close();
			}
    	} catch (Throwable tx) {} finally { out.println(script); }
    } finally {
        // In order: clean up, close the page timer, start a transaction, dump the performance log,
        // then commit. Any failure rolls back and is logged, and cleanUp runs again in either
        // case.
        try {        
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable tx) {
            ctx.getDBContext().rollback();
            tx.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", tx);
        } finally 
        {            
            ctx.getDBContext().cleanUp();
        }
        
        
        // Pairs with the registration at the start of the try block, and runs whether or not the
        // page failed.
        FuzaoThread.unregisterThread();
    }
 // A forward stored on the GUI context during the page is followed only after the database work
 // above is finished. Parameters are appended as "?a=1&b=2", first with "?" and the rest with "&",
 // in HashMap iteration order and with values as given.
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) { 
			StringBuffer sbParam = new StringBuffer("");
			HashMap params = ctx.getGUIContext().getJSPForwardParams();
			if (null != params && params.size() > 0) {
				Iterator it = params.entrySet().iterator();
				int i = 0;
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					String name = (String) pairs.getKey();
					String val = (String) pairs.getValue();
					if (i == 0) {
						sbParam.append("?" + name + "=" + val + "");
					} else {
						sbParam.append("&" + name + "=" + val + "");
					}
					i++;
				}
			}
 out.clear(); pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbParam.toString()); return;
 } 
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception t) {
      // The buffered output is dropped before handlePageException so partial page text is not
      // sent. Errors are rethrown unchanged, and other throwables are wrapped in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes the writer and releases the page context however the request ended.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  // escapes text for use inside an HTML attribute value
  private static String escapeHtml(String s) {
    // A null input returns null.
    if (s == null) return null;
    // "&" is replaced first so the entities added by the later replacements are not escaped again.
    // For example, a"<b becomes a&quot;&lt;b.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
  }
}
