/*
 * Renders one HTML menu page for the servlet container. It sets up a per-session context and sends
 * users without a valid login to the login page. For everyone else it checks page access, applies
 * an optional locale and look, logs activity when the user's flag asks for it, and writes a header
 * with session-timeout scripts and a breadcrumb. The body holds up to six sections, each shown
 * only when the user has view access to that page, followed by a footer with server timing. In
 * `finally` the performance log is saved in its own transaction and the thread registration is
 * released. A forward queued during the request is carried out last.
 */
package cyvaro;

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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet whose only request entry point is _jspService; per-request data lives in locals and in
 * the session-scoped context, never in instance fields.
 */
public class cat_spec extends HttpJspBase {

    public cat_spec( ) {
    }

	/**
	 * Guards _jspx_init so that its body runs at most once per servlet instance.
	 */
	private boolean _jspx_inited = false;

	/**
	 * Called at the start of every request; the synchronized modifier makes the first-call check
	 * and the flag update atomic across concurrent requests.
	 */
	public final synchronized void _jspx_init()
		throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
	}

    /**
     * Page identifier used as the key for every page lookup below: URL, ID, title, menu, access
     * flags, activity log entry and timing record.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_SPEC;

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
            // Arguments are: no error page URL, session required, an 8192-character buffer, and
            // autoflush on; the buffer lets the headers and the content type below still take
            // effect.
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
out.write("\n");
// These three headers ask browsers and proxies not to cache the page, so each view re-runs the
// access checks and timing.
response.setHeader("Pragma", "no-cache"); 
response.setHeader("Expires", "-1"); 
response.setHeader("Cache-Control", "no-cache"); 
out.write("\n\n");
out.write("\n\n");
// Replaces the content type set earlier with the configured charset, before any buffered output
// has been sent.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write("\n");
// Locking on the session makes concurrent requests from one session share a single context instead
// of each creating its own; the bean is created once and stored in session scope.
AustinContext ctx = null;synchronized (session) {
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
out.write("\n");

    ISecurityAuthenticationHandler sah = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
    // When the session is not logged in, the requested URI is saved as the forward target and
    // control passes to the login page; out.clear() drops the buffered blank lines so the forward
    // can still happen.
    if (!sah.isValid()) {
        FuzaoRequest myRequest = new FuzaoRequest(request);
        String url = ctx.getGUIContext().validateGotoURL(myRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(url);
out.write("\n");
out.clear();
pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
        return;
    }
    try {
        // Registers this page with the current thread; the outer finally calls
        // FuzaoThread.unregisterThread() to release it even when rendering fails.
        FuzaoThread.registerJSP( ctx.getPageURL(subMenu));
        FuzaoRequest fuzao = new FuzaoRequest(request);
        // Resets the per-session performance log and opens the whole-page timer; it is closed in
        // the finally block and then dumped inside a transaction.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        boolean denied = false;
        // The no-privilege and sign-out pages skip the access check, so a user who is denied
        // access can still reach them.
        if ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
             subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        {
            ISecurityAccessHandler access = (ISecurityAccessHandler) ctx.getSecurityContext();
            // Security
            denied = !access.hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && (
                      subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
                      subMenu != ResourceList.PAGE_OBJ_RENDERER && 
                      subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        }
        // Access is also refused for pages flagged for ctx.isAustin() users when the user is not
        // one. The page still renders, but the invalid flag swaps the body for a warning further
        // down.
        if (denied || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) {
            // Don't show error if it is a HELP page
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        int companyid = ctx.getCompanyId();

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
// Server-side timer started here and stopped in the footer; its difference is written into the
// page script and recorded per page.
AustinTimer at = new AustinTimer();
 // A "locale" parameter is split on underscores into language, country and variant. For example,
 // "en_US" gives language "en", country "US" and an empty variant. Tokens after the third are
 // ignored, and missing parts stay empty strings.
 if(null != fuzao.getParameter("locale")) { 
 String loc = fuzao.getParameter("locale");

           String language = "";
           String country = "";
           String variant = "";

           StringTokenizer st = new StringTokenizer(loc, "_");
           if (st.hasMoreTokens())
           {
               language = st.nextToken();
               if (st.hasMoreTokens())
               {
                   country = st.nextToken();
                   if (st.hasMoreTokens())
                   {
                       variant = st.nextToken();
                   }
               }
           }

           ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
 } 
// Only the lowest bit of the user's log flag counts: flag 3 gives 1 & 3 = 1 and the view is
// logged, while flag 2 gives 0 and nothing is logged.
if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) { 
int userid = ((IUserData) ctx.getSecurityContext()).getUserId();
            // When ctx.isAustin() is true, the view is logged against the session's current
            // company; otherwise it is logged against the user's own company.
            int cmpnyid = ctx.isAustin()?
                          companyid:
                          ((IUserData) ctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userid, cmpnyid, subMenu, new Date()));
 } 
 // Records the current page in the local context before the header timer opens.
 ctx.getLocalContext().setPage(subMenu); 
 ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu)); 
// Apply the look passed in the request, if any
            if(null != fuzao.getParameter("display_look")) { 
ctx.getGUIContext().buildLook(fuzao.getParameter("display_look")); 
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
// Idle limit in seconds; when the setting is missing or not a number, it falls back to 30 * 60 =
// 1800.
int idleTime = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60); 
 // The warning comes one sixth of the idle limit before timeout: 1800 / 6 = 300 seconds.
 int warnAt = idleTime / 6; 
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 // The client-side delay is in milliseconds: (1800 - 300) * 1000 = 1500000 ms, which is 25 minutes
 // after the last post.
 out.print((idleTime - warnAt) * 1000); 
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
 // Integer division gives whole minutes, 300 / 60 = 5. An idle limit below 360 seconds makes
 // warnAt under 60, so the message shows 0 minutes.
 out.print(warnAt / 60); 
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((idleTime - warnAt) * 1000); 
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((idleTime - warnAt) * 1000); 
// If the timer fires early, it is re-armed for the remaining time, the full delay minus the time
// since the last post. A reset happens only once the full delay has passed and the user confirms.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((idleTime - warnAt) * 1000); 
// This branch runs the confirm and form submit inside a small popup window instead of a hidden
// frame; the popup re-arms the opener's timer after the user confirms.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
 out.print(warnAt / 60); 
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((idleTime - warnAt) * 1000); 
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((idleTime - warnAt) * 1000); 
// One reset strategy is chosen in the browser: the hidden-iframe form when the IE4 flag is set,
// otherwise the popup.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((idleTime - warnAt) * 1000); 
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((idleTime - warnAt) * 1000); 
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
 out.print(UtilBean.getToolbarPos(ctx)); 
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
      // Builds the breadcrumb. sbPath starts as the current menu's page name without a link, and
      // each ancestor found is placed in front of it.
      StringBuffer sPath = new StringBuffer(), sbPath = new StringBuffer();
      TopMenu2 menu = ctx.getMenu(subMenu);
      IColorScheme oColorScheme =
          ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
      sPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

      sbPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
      sbPath.append("<b><font color='#111111'>");
      sbPath.append(menu.getMainPageName(ctx));
      sbPath.append("</font></b></td>");

      // For a chain C to B to root A, each step wraps the previous HTML. The result reads A,
      // separator, B, separator, C. Only the root uses getName(); the other ancestors use their
      // main page name.
      while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();
        String sName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
        // The previous path is kept aside so that the new ancestor cell and separator can be
        // placed before it.
        StringBuffer sbTemp = sbPath;
        sbPath = new StringBuffer();
        /* construct path with links for each of the parents of the current menu */
        sbPath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sbPath.append(ctx.getPageURL(menu.getMainPageId()));
        sbPath.append("'><b><font color='#111111'>");
        sbPath.append(sName);
        sbPath.append("</font></b></a></td>");
        sbPath.append("<td valign='middle'>" + oColorScheme.getSeparatorImgTag(ctx) + "</td>");
        sbPath.append(sbTemp);
      }
      sPath.append(sbPath);
      sPath.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag set, a link to this page is passed to the client's
// last-visited-module list in the left frame. escapeForJS is applied because the HTML ends up
// inside a single-quoted script string.
if (ctx.getPageAddFlag(subMenu)) { 
String addLink = new StringBuffer ()
            .append ("<a class=popupMenu target=rightframe href=\"") 
            .append (ctx.getPageURL(subMenu)) 
            .append ("\">") 
            .append ("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">") 
            .append (ctx.getPageTitle(subMenu)) 
            .append ("</td></a>") 
            .toString (); 
out.write("\n   page_bookmark_mylinks_submenu_id = '");
 out.print(ctx.getPageId(subMenu)); 
// Each nested frame is checked for null before use, so the script does nothing when the page is
// opened outside the expected frameset.
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
 out.print(subMenu); 
out.write("', '");
 out.print(StringUtils.escapeForJS(addLink)); 
out.write("');\n           }\n        }\n    }\n");
} 
// The breadcrumb HTML replaces the contents of the parent window's path_of_active_page element, if
// that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 out.print(sPath.toString()); 
out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu)); 
 ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu)); 
// The invalid flag set by the access check earlier produces this warning instead of the body. The
// flag is reset afterwards because it lives in the session context and would otherwise affect the
// next page.
if (!ctx.isValid()) { 
out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
out.println("You do not have privilege to access this page.<br>");
out.println(ctx.getGUIContext().getLook().endParagraph()); 
ctx.setValid(true);
  /* reset security */
} else {
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
 // Built from the request before the sections are written; its table is written after all of them.
 BackLink backLink = new BackLink(fuzao); 
out.write("\n");
// Each section follows the same pattern: it is written only if the user has view access to the
// linked page, and it shows that page's title and description inside a look paragraph.
if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPECS_CONSOLE__view)) { 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPECS_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPECS_CONSOLE), ResourceList.PAGE_OBJ_SPECS_CONSOLE, fuzao)); 
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SPECS_CONSOLE)); 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
out.write("\n");
} 
out.write("\n");
if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPEC_TREE__view)) { 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_TREE, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPEC_TREE), ResourceList.PAGE_OBJ_SPEC_TREE, fuzao)); 
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SPEC_TREE)); 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
out.write("\n");
} 
out.write("\n");
if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_IMPORT_SPEC__view)) { 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_IMPORT_SPEC, ctx.getPageTitle(ResourceList.PAGE_OBJ_IMPORT_SPEC), ResourceList.PAGE_OBJ_IMPORT_SPEC, fuzao)); 
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_IMPORT_SPEC)); 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
out.write("\n");
} 
out.write("\n");
if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_IMPEXP_SPEC__view)) { 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_IMPEXP_SPEC, ctx.getPageTitle(ResourceList.PAGE_OBJ_IMPEXP_SPEC), ResourceList.PAGE_OBJ_IMPEXP_SPEC, fuzao)); 
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_IMPEXP_SPEC)); 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
out.write("\n");
} 
out.write("\n");
if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPEC_MAP_PARENT__view)) { 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_MAP_PARENT, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPEC_MAP_PARENT), ResourceList.PAGE_OBJ_SPEC_MAP_PARENT, fuzao)); 
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SPEC_MAP_PARENT)); 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
out.write("\n");
} 
out.write("\n");
if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_INHERITANCE_RULE_CONSOLE__view)) { 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE), ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, fuzao)); 
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE)); 
out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
out.write("\n");
} 
out.write("\n");
 out.print(backLink.displayBackTable(ctx)); 
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
}
 ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu)); 
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timing failures are only printed here, so they cannot reach the outer handler and replace the
// finished page with an error redirect.
try {
    at.stop();
    out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
    AustinPerformance.update(subMenu, at.getDiff());
} catch (Throwable t) {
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
 // when sitting here, there are no exceptions 
    }
    catch (Throwable t) {
        // By default, any error during rendering makes the browser's top window load the static
        // error page.
        String onError = new StringBuffer()
                .append("<script language=\"JavaScript\">\n")
                .append("top.document.location.href = \"")
                .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                .append("\"\n")
                .append("</script>\n")
                .toString();
        try {
            // AustinException instances are not logged here; anything else is logged with its
            // stack trace.
            if (!(t instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            // When exception_visible is "true" and ctx.isAustin() is true, the redirect is
            // replaced with a page that shows the stack trace.
            if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                ctx.isAustin()) {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                t.printStackTrace(pw);
                onError = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        }
        catch (Throwable t2) {}
        finally {
            out.println(onError);
        }
    }
    finally {
        // Closes the page timer and writes the performance log in its own transaction: clean up,
        // end the timer, start the transaction, dump the log, commit. Any failure rolls back, and
        // cleanUp always runs last.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction(); 
            ctx.getPerfLog().dump(); 
            ctx.getDBContext().commit();            
        }
            catch (Throwable t) {
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            }
        finally {
            ctx.getDBContext().cleanUp();
        }
	// Pairs with FuzaoThread.registerJSP at the start of the request.
	FuzaoThread.unregisterThread();
    }

  // if JSP forward URL set, then dispatch page
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) { 
out.write("\n");
out.write("\n");
out.write("\n\n");
 return; } 

        // Forward parameters become a query string, with "?" before the first and "&" before the
        // rest. For example, {a=1, b=2} gives "?a=1&b=2", in the map's iteration order, with names
        // and values appended as they are.
        StringBuffer qryStr = new StringBuffer("");
        HashMap fp = ctx.getGUIContext().getJSPForwardParams();
        if (null != fp && fp.size() > 0) {
            Set s = fp.entrySet();
            Iterator i = s.iterator();
            int nParams = 0;
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                String pName = (String) me.getKey();
                String pVal = (String) me.getValue();
                if (nParams == 0) {
                    qryStr.append(new StringBuffer().append("?").append(pName).append("=").append(pVal).append("").toString());
                }
                else {
                    qryStr.append(new StringBuffer().append("&").append(pName).append("=").append(pVal).append("").toString());
                }
                nParams++;
            }
        }

// The rendered page is discarded from the buffer so that only the forward target's output reaches
// the client.
out.clear();
pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + qryStr.toString() );
return;

        }
        catch( Exception ex ) {
            // Exceptions escaping the page go to the container's page-exception handling after the
            // unsent buffer is cleared; Errors are rethrown unchanged, and any other Throwable is
            // wrapped in a ServletException.
            if( out != null && out.getBufferSize() != 0 )
                out.clearBuffer();
            if( pageContext != null ) pageContext.handlePageException( ex );
        }
        catch( Error err ) {
            throw err;
        }
        catch( Throwable t ) {
            throw new ServletException( t );
        }
        finally {
            // Always flushes the remaining output and returns the page context to the factory,
            // whether the page ended normally, by forward or by exception.
            if( out instanceof JspWriterImpl ) ((JspWriterImpl) out).flush();
            if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
