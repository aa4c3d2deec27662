/*
 * Renders a page that searches one message queue by arrival date and lists each message with links
 * to its stored document and acknowledgement. A request first gets or creates the per-session
 * context bean. An unauthenticated session is forwarded to the login page. Otherwise the code
 * checks view privilege, optionally logs user activity, and writes the header: a breadcrumb path
 * built from the menu hierarchy and a session-timeout script. The body then shows the search form
 * and results, and a footer reports timing. Finally the performance log is committed in its own
 * transaction, and a pending forward URL, if set, replaces the output.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenQueMsgMessage;
import austin.gendb.GenQueMsgMessageTable;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.ViewDocStoreDocWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.DateInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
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

import trigo_connectivity.common.QueueManager;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * subMenu is a static page identifier shared by every request. It is used to look up this page's
 * URL, id, flags, menu node and privilege check throughout _jspService.
 */
public class  message_console  extends HttpJspBase {

    //
    // static vars
    //
    static int subMenu = ResourceList.PAGE_OBJ_MESSAGE_CONSOLE;


    // CVS keywords
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/message_console.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * _jspx_init
     */
    private boolean _jspx_inited = false;
    /**
     * Only sets the guard flag the first time; it does no other initialisation, so repeated calls
     * on every request are harmless. Being synchronized makes the flag update visible across
     * request threads.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    // escape a value for use inside a quoted HTML attribute
    private static String escapeHtmlAttr(String value) {
        // String.valueOf on a null String returns "null", so a missing parameter is written as the
        // text null rather than failing. Each of the five special characters becomes an entity, so
        // a"b<c is written as a&quot;b&lt;c and cannot close the surrounding attribute.
        String s = String.valueOf(value);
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

    /**
     * _jspService
     *
     * @param request
     * @param response
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // These are declared outside the try so the outer catch and finally can test them for null
        // when setup fails part way.
        JspFactory _jspx_factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        AustinContext ctx = null;

        try {
            _jspx_init();
            _jspx_factory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments ask for no error page, a session, an 8192-byte buffer and autoflush.
            // The buffer is what lets out.clear() discard output before a forward, as long as it
            // has not yet been flushed.
            pageContext = _jspx_factory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out     = pageContext.getOut();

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
  response.setHeader("Pragma", "no-cache");  // HTTP 1.0
  response.setHeader("Expires", "-1");       // Prevents caching at the proxy server
  response.setHeader("Cache-Control","no-cache");   // HTTP 1.1

  out.write("\n\n");
  out.write("\n\n");
                            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

    Object pageObject = null;
    boolean newScope = false;

    // Locking on the session stops two concurrent requests from the same browser from each
    // creating and storing a separate context bean.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
            newScope = true;
            try {
                // The bean is loaded through this class's own class loader, and any failure is
                // wrapped in a ServletException that reaches the outer catch.
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"austin.context.AustinContext");
            } catch (Exception e) {
                throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

out.write("\n");
// For an unauthenticated session, the requested URI is validated and saved as the forward target
// before going to the login page. The return leaves before the inner try, so no thread
// registration or DB cleanup is needed, but the outer finally still flushes and releases the page
// context.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    HttpServletRequest tempHttpServletRequest = new FuzaoRequest(request);
    String requestUri = tempHttpServletRequest.getRequestURI();
    String projectedPage = ctx.getGUIContext().validateGotoURL(requestUri);
    ctx.getGUIContext().setJSPForwardURL(projectedPage);
out.write("\n");
 
    // must clear buffer before forwarding to new page, otherwise JVM will throw exception
    out.clear();
    pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""  );

// break out of this page and start processing the requested page... (signout for example)
// NOTE: JVM throws exception when doing 2 forwards at the same time..
    return;
}
    else {

        try {

            // This registration is paired with FuzaoThread.unregisterThread() in the inner
            // finally, which runs on both normal and error paths.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

 // STEP 0: Common initialization and validation

            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // Resetting first clears entries left from the previous request on the same session;
            // the "Page::" entry begun here is ended in the finally block just before the log is
            // dumped.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // Marks the page invalid when the user lacks the pageId + "__view" action, unless this
            // page is one of the exempt pages or its id starts with "HELP_" (indexOf == 0 means a
            // prefix match). The header is still rendered; only the body is replaced by a warning.
            if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
                !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && 
                subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
            }

            // is current page really an austin page?. If so user needs special austin privilege to access this page
            if ((ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) {
                if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
            }

            // set current menu
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // cid is the context's current company id, used below for activity logging when
            // ctx.isAustin() is true.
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
// initialTime records when the browser started parsing, so the footer script can report elapsed
// client milliseconds.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
 
    // The timer is stopped in the footer, where getDiff() gives the server time written to the
    // page and to the performance table.
    AustinTimer at = new AustinTimer();

    // The value is split on underscores into at most language, country and variant. For example,
    // "nl_BE" gives ("nl", "BE", ""), "en" gives ("en", "", ""), tokens after the third are
    // ignored, and an empty value yields an all-empty Locale.
    if (null != fuzaoRequest.getParameter("locale")) {
        // parsing only works for iso-639 country codes, not iso-3166 => if we were to
        // send a request with "nl-be" instead of "nl_BE" ==> will fail
        String strLocale = fuzaoRequest.getParameter("locale");
        // generate Locale object from string
        String language = "";
        String country  = "";
        String variant  = "";
        StringTokenizer stLocale = new StringTokenizer(strLocale,"_");
        if (stLocale.hasMoreTokens()) {
            language = stLocale.nextToken();

            if (stLocale.hasMoreTokens()) {
                country = stLocale.nextToken();

                if (stLocale.hasMoreTokens()) {
                    variant = stLocale.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // Only bit 1 of the user's log flag matters: a flag of 3 logs (3 & 1 == 1), while 2 does not.
    if ( (((IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1 ) {
        int uid = ((IUserData)ctx.getSecurityContext()).getUserId();
        int compid = 0;
        // With ctx.isAustin() the activity is recorded against the currently selected company cid;
        // otherwise it is recorded against the user's own company.
        if (ctx.isAustin()) {
            compid = cid;
        }
        else {
            compid = ((IUserData)ctx.getSecurityContext()).getCompanyId();
        }

        // Each logged view stores user, company, page id and the current time.
        GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity(uid, compid, subMenu, new java.util.Date() ) ) ;
    }
    // put current page id (this is used for topmenu and leftmenu highlighting)
    ctx.getLocalContext().setPage(subMenu);

    // STEP 1: get menu and color schemes
    // Build look (Tools version)
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // The look is rebuilt here, before the header reads getLook().getStyleSheet() and the body
    // uses it for paragraphs and the bottom row.
    if (null != fuzaoRequest.getParameter("display_look")) {
        // Set the look
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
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

        // 1800 seconds is the fallback handed to checkInt. The warning lead time is one sixth of
        // the idle limit: for 1800 s, warnTimeSeconds is 300, the check fires after (1800 − 300) ×
        // 1000 = 1,500,000 ms, and the prompt says 300 / 60 = 5 minutes. Integer division means a
        // limit of 100 s warns 16 s early but reports "0 minutes".
        int maxIdleTimeSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        int warnTimeSeconds = maxIdleTimeSeconds / 6;

// The IE4 variant submits a form into a hidden iframe to touch the server. If the threshold has
// not yet been reached, it reschedules itself for the remaining time, threshold minus
// timeSinceLastPost.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( warnTimeSeconds / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
// The non-IE4 variant opens a small popup, writes a form and a confirm script into it, and has the
// popup rearm the timer on its opener before the popup is closed.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warnTimeSeconds / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
// The browser check decides which of the two reset functions is armed; the IE4 branch first writes
// the hidden iframe and form that resetTrigoSessionIE4 submits.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxIdleTimeSeconds - warnTimeSeconds) * 1000 );
out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>");
out.write("\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" ");
out.write("onload='doInitialStuff();'>\n");
 /* This section builds the path of the active page
        from the menu hierarchy
    */
    StringBuffer DISPLAY_PATH_AND_ICONS = new StringBuffer();
    StringBuffer DISPLAY_LINKED_PAGES = new StringBuffer();


    // The current page's menu node supplies both the color scheme, whose separator image divides
    // breadcrumb cells, and the parent chain that is walked below.
    TopMenu2 iStart = ctx.getMenu(subMenu); // get the current page
    IColorScheme iColorScheme = ctx.getGUIContext().getColorScheme(iStart.getColorSchemeName());


    // get first top menu item
    DISPLAY_PATH_AND_ICONS.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    TopMenu2 iMenuNode = iStart;

    // The current page is the last breadcrumb cell, shown bold and unlinked; ancestors are added
    // in front of it.
    DISPLAY_LINKED_PAGES.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    DISPLAY_LINKED_PAGES.append("<b><font color='#111111'>");
    DISPLAY_LINKED_PAGES.append(iMenuNode.getMainPageName(ctx));
    DISPLAY_LINKED_PAGES.append("</font></b></td>");

    // Each ancestor becomes a linked cell followed by a separator. The top node, which has no
    // parent, uses getName() and the others use getMainPageName(ctx). For root R > menu M > page
    // P, the first pass gives [M][sep][P] and the second gives [R][sep][M][sep][P].
    while (iMenuNode.getParentMenu() != null) {
        // get the parent menu
        iMenuNode = iMenuNode.getParentMenu();
        String strName;
        if (null == iMenuNode.getParentMenu()) {
            strName = iMenuNode.getName();
        } else {
            strName = iMenuNode.getMainPageName(ctx);
        }

        StringBuffer DISPLAY_LINKED_PAGES_OLD;

        // prepend the parent's link to the path
        DISPLAY_LINKED_PAGES_OLD = DISPLAY_LINKED_PAGES;
        DISPLAY_LINKED_PAGES = new StringBuffer();
        DISPLAY_LINKED_PAGES.append("<td valign='middle' nowrap style='font-size:7pt'>");
        DISPLAY_LINKED_PAGES.append("<a target=rightframe href='");
        DISPLAY_LINKED_PAGES.append(ctx.getPageURL(iMenuNode.getMainPageId()));
        DISPLAY_LINKED_PAGES.append("'>");
        DISPLAY_LINKED_PAGES.append("<b><font color='#111111'>");
        DISPLAY_LINKED_PAGES.append(strName);
        DISPLAY_LINKED_PAGES.append("</font></b></a></td>");
        DISPLAY_LINKED_PAGES.append("<td valign='middle'>" + iColorScheme.getSeparatorImgTag(ctx) + "</td>");
        DISPLAY_LINKED_PAGES.append(DISPLAY_LINKED_PAGES_OLD);
    }

    DISPLAY_PATH_AND_ICONS.append(DISPLAY_LINKED_PAGES);
    DISPLAY_PATH_AND_ICONS.append("</tr></table>");
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
   // For pages with the add flag, a link to this page is passed to the left frame's
   // LastVisitedModule.addLink. The script checks each nested frame level
   // (top.frames[0].frames[0].frames[0]) for null, so a missing frame simply skips it.
   if (ctx.getPageAddFlag(subMenu)) {
       StringBuffer bookmarkLink = new StringBuffer();
       bookmarkLink.append("<a class=popupMenu target=rightframe href=\"");
       bookmarkLink.append(ctx.getPageURL(subMenu));
       bookmarkLink.append("\">");

       bookmarkLink.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
       bookmarkLink.append(ctx.getPageTitle(subMenu));
       bookmarkLink.append("</td></a>");

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
// escapeForJS lets the double-quoted link markup sit inside the single-quoted JavaScript argument.
out.print( StringUtils.escapeForJS(bookmarkLink.toString()) );
out.write("');\n           }\n        }\n    }\n");
}
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb markup uses single-quoted attributes so it can sit inside this double-quoted
// script string, which replaces the parent document's path_of_active_page element.
out.print( DISPLAY_PATH_AND_ICONS.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

    // The header timing ends here and body timing begins. Both entries go into the same perf log
    // that is dumped in the finally block.
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu) );

            // An invalid page gets only the warning, and the business section is skipped. Validity
            // is reset to true so the flag does not carry over to the next page on this session
            // context.
            if (!ctx.isValid()) {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1) );
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                ctx.setValid(true);
            }
            
            else {
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n\n");

    // STEP 3: Business code

    // get search information
    String queueId = StringUtils.checkString(fuzaoRequest.getParameter("srch_by_queue_id"), "");
    String srch_from_date   = fuzaoRequest.getParameter("srch_from_date");
    String srch_to_date     = fuzaoRequest.getParameter("srch_to_date");

    // A doit of "request_response" comes from submit_request_response on local_action_form. The
    // message, looked up by this company and message_id, is marked processable "TRUE" and saved
    // before the search is run again.
    boolean displayReqResp = "request_response".equals(StringUtils.checkString(fuzaoRequest.getParameter("doit"), ""));
    if (displayReqResp) {
        int msgId = StringUtils.checkInt(fuzaoRequest.getParameter("message_id"), -1);
        GenQueMsgMessage msg = GenQueMsgMessageTable.getByCompanyAndId(ctx, ctx.getCompanyId(), msgId);
        msg.setProcessable("TRUE");
        GenQueMsgMessageTable.updateProcessed(ctx, msg);
    }
    
    // first is true only on an initial visit: no from-date parameter, reload not "true", and a
    // non-empty queue id. It shows the form with default dates and no results. An empty queue id
    // makes first false, so the search runs at once.
    boolean first = (null == srch_from_date && !"true".equals(fuzaoRequest.getParameter("reload"))) && !"".equals(queueId);

    // The current search criteria are captured as hidden inputs so the TableBean form and
    // local_action_form post back the same search. A null date is written as "null" by
    // escapeHtmlAttr.
    String hiddenFrm = 
        "<input type=hidden name=srch_by_queue_id value=\""+escapeHtmlAttr(queueId)+"\">\n"+
                  "<input type=hidden name=srch_from_date value=\""+escapeHtmlAttr(srch_from_date)+"\">\n"+
                  "<input type=hidden name=srch_to_date value=\""+escapeHtmlAttr(srch_to_date)+"\">\n";

    java.util.Calendar cc = Calendar.getInstance();
    Date from, to;
    from = to = null;

    // Default range: from is seven days before now, and to is now. Adding −7 to DAY_OF_MONTH rolls
    // into the previous month when needed, so day 3 becomes a day near the end of the prior month.
    // Both dates pass through addDateForDisplay before being used as control defaults.
    if (first) {
        // build from date for page (a week ago)
        cc.setTime(new java.util.Date());
        cc.add(Calendar.DAY_OF_MONTH, -7);
        from = ctx.getDateContext().addDateForDisplay(cc.getTime());
    
        srch_from_date = "";

        // build to date for page (today)
        cc.setTime(new java.util.Date());
        to = ctx.getDateContext().addDateForDisplay(cc.getTime());
    
        srch_to_date = "";
    }

    // build form
    Form refFrm = new Form(ctx, "srch_form");
    DateInputCtrl fromCtrl = new DateInputCtrl(ctx,"srch_from",from, 1,DateInputCtrl.DATES_PAST);
    refFrm.addCtrl(fromCtrl);
    DateInputCtrl toCtrl = new DateInputCtrl(ctx,"srch_to",to, 1,DateInputCtrl.DATES_PAST);
    refFrm.addCtrl(toCtrl);
    refFrm.populateCtrls(fuzaoRequest);
out.write("\n\n<form method=post name=srch_form action=\"");
out.print( Tools.getURL(ctx, subMenu));
out.write("\" onsubmit='return check_srch_form()'>\n\n");
  
    // row1 gives the search table its two columns (label and control). row2 is a single cell made
    // to span both columns with colspan=2.
    String [] row1 = new String[2]; 
    String [] row2 = new String[1];

    // nFields = row1.length
    TableBean srchStatusForm = new TableBean(fuzaoRequest,ctx,subMenu,"Queue Messages Search",row1.length,null,null,"");

    row1[0] = "Arrival Date From:";
    row1[1] = fromCtrl + "";
    srchStatusForm.addRow(row1);

    row1[0] = "Arrival Date To:";
    row1[1] = toCtrl + "";
    srchStatusForm.addRow(row1);

    
    row2[0] = "<center>" + UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch_form", true) + "</center>";

    srchStatusForm.addRow(row2, new String[]{"colspan=2"});
    out.println(srchStatusForm.displayTable());

    // Carrying the queue id in the search form keeps the same queue when new dates are submitted.
    out.println("<input type='hidden' name='srch_by_queue_id' value=\""+escapeHtmlAttr(queueId)+"\">");

    // close form
    out.println("</form>");



    if (!first) {
       
        // The query uses the raw date strings from the request. Only the arrival time column is
        // sortable, and it is the default sort.
        GenQueMsgMessage[] arr = QueueManager.getMessagesFromQueue(ctx, queueId, srch_from_date, srch_to_date);
        String[] columns = new String[] {"Arrival Time","Message","Acknowledgement"};
        boolean [] sortColumnsEngineRender = new boolean[] {true, false, false};

        TableBean historyTable = new TableBean(fuzaoRequest,ctx,subMenu,"Queue Messages",columns.length,columns,null,"");
        historyTable.setSortColumns(sortColumnsEngineRender);
        historyTable.setConfigurable(true);
        historyTable.setMsgIfEmpty("No Queue Messages Found");
        historyTable.setDefaultSortColumn(0);

        for (int j = 0 ; j < arr.length ; j++) {
            GenQueMsgMessage msg = arr[j];

            String arrivalTime = "";
            // An empty formatted time is shown as "N/A" instead of an empty cell.
            arrivalTime = ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(msg.getArrivalTime()));

            if(arrivalTime.length() == 0) {
                arrivalTime = "N/A";
            }

            // A message with a stored document path gets a view link from ViewDocStoreDocWA; a
            // null or empty path shows "N/A". The acknowledgement column below follows the same
            // rule using the protocol response path.
            String docPath = msg.getDocPath();
            String docPathDisp = "N/A";
            if (docPath != null && docPath.length() > 0) {
                ViewDocStoreDocWA wa = new ViewDocStoreDocWA(ctx, docPath);
                docPathDisp = wa.getSubmit(true);
            }

            String protocolRspPath = msg.getProtocolRspPath();
            String protocolRspPathDisp = "N/A";
            if (protocolRspPath != null && protocolRspPath.length() > 0) {
                ViewDocStoreDocWA wa = new ViewDocStoreDocWA(ctx, msg.getProtocolRspPath());
                protocolRspPathDisp = wa.getSubmit(true);
            }

            historyTable.addRow(
                new String [] {
                    arrivalTime,
                    docPathDisp,
                    protocolRspPathDisp
                    });
        }

        out.println(historyTable.displayTable());
    }  // if(!first)
out.write("\n\n    ");
// The TableBean form receives hiddenFrm so its submissions repeat the current queue and date
// criteria.
out.print( TableBean.displayForm(ctx, subMenu, hiddenFrm) );
out.write("\n    ");
out.print( ViewDocStoreDocWA.getFormAndJS(ctx, null) );
// local_action_form posts back to this page. doit and message_id are filled by
// submit_request_response and read where displayReqResp is computed, and hiddenFrm keeps the
// search intact.
out.write("\n\n    <form method=post name=local_action_form action='");
out.print( Tools.getURL(ctx, subMenu) );
out.write("'>\n        <input type=hidden name=doit>\n        <input type=hidden name=message_id>\n        ");
out.print( hiddenFrm );
out.write("\n    </form>\n\n<script language=\"JavaScript\">\n\nfunction submit_request_response(message_id)\n{\n    document.local_action_form.doit.value = \"request_response\";\n    document.local_action_form.message_id.value = message_id;\n    document.local_action_form.submit();\n    return true;\n}\n\n\nfunction check_srch_form()\n{\n    // need to add date check to prevent \"search from date\" to be later than \"search to date\"\n    return true;\n    //        var f = document.srch_form;\n    //        var s = \"\"\n    //        + checkDate(f, \"srch_from\", \"\", \"Date From\")\n    //        + checkDate(f, \"srch_to\", \"\", \"Date To\");\n    //        if (s == \"\")\n    //        return true;\n    //        showFormError(s);\n    //        return false;\n}\n</script>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

            }  // ( valid page )

            // Ends body timing on both the warning and normal paths, since this sits after the
            // validity branch.
            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // show page speed

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

            try {

                // The measured server time is appended to the client sPerformance string and
                // stored per page by AustinPerformance.update. Any failure there is only printed,
                // so the footer still renders.
                at.stop();

out.write("sPerformance += ");
out.println("\"[Server (ms): " + at.getDiff() + "]\";");

                // update table
                AustinPerformance.update(subMenu, at.getDiff());

            } catch (Throwable t1) {
                t1.printStackTrace();
            }

out.write("\n// alert(sPerformance);\n</script>\n\n");

// The bottom row closes the page in the same look used for the header.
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
        }
    catch (Throwable eErr) {
         // The default error output is a script that sends the top window to the static error
         // page.
         String Error = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                 "</script>\n";

        try {
            // Only errors that are not AustinException are logged to "jsp.footer".
            if (!(eErr instanceof AustinException)) {
                Logger logger = Logger.getLogger("jsp.footer");
                logger.error("Not an AustinException", eErr);
            }
            // When the exception_visible setting is exactly "true" and ctx.isAustin() holds, the
            // redirect is replaced by the rendered stack trace. The inner finally prints whichever
            // Error text is current, even if logging or rendering throws.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            // extract exception
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter p = new PrintWriter(cw);
            eErr.printStackTrace(p);
            Error = UtilBean.showError(ctx, cw.toString());
            p.close();
            }
         }
        catch (Throwable t) {
        
        } finally {
            out.println(Error);
        }
    }
   finally {
        // Order matters here: page work is cleaned up, the "Page::" timing is ended so it is
        // included, a transaction is started, and then the perf log is dumped and committed
        // together. On failure the transaction is rolled back and logged, and cleanUp runs again
        // in every case.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();  // for performance statements
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();

        }
        catch (Throwable t) {
             ctx.getDBContext().rollback();
             t.printStackTrace();
             Logger logger = Logger.getLogger("jsp.footer");
             logger.error("Performance: rollback", t);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        // Unregisters the thread registered at the start of the inner try, whether the page
        // succeeded or failed.
        FuzaoThread.unregisterThread();
   }
    }    //if ctx not valid()
    // With no forward URL set, the page output stands as written. Otherwise the buffered output is
    // discarded and the request is forwarded.
    if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
        //////////////////////////////////////////////////////////////////////////////////////////////
        // End of JSP Page
        //////////////////////////////////////////////////////////////////////////////////////////////

out.write("\n");
out.write("\n");
out.write("\n");
} else {
 
    StringBuffer strQueryString = new StringBuffer("");

    // Forward parameters are joined in the map's iteration order, with "?" before the first and
    // "&" before the rest: {a=1, b=2} gives "?a=1&b=2". Keys and values are appended as they are.
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if (null != params && params.size() > 0) {
        int iParamCount = 0;
        Iterator k = params.entrySet().iterator();
        while (k.hasNext()) {
           Map.Entry  e = (Map.Entry) k.next();
           String key = (String) e.getKey();
           String value = (String) e.getValue();

           if (iParamCount == 0) {
               strQueryString.append("?" + key + "=" + value +"");
           } else {
               strQueryString.append("&" + key + "=" + value +"");
           }

           iParamCount++;
        }
    }

    // must clear buffer before forwarding to new page, otherwise JVM will throw exception
    out.clear();
    pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + strQueryString.toString() );
}

        }
    catch (Exception t) {
        // An exception from setup, the login forward or the final forward drops any buffered
        // output, then is handed to handlePageException, provided the page context exists.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) {
            pageContext.handlePageException(t);
        }
    }
    finally {
        // Runs on every path, including the early return after the login forward: buffered output
        // is flushed and the page context is released back to the factory.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl)out).flush();
        }

        if (_jspx_factory != null)
            _jspx_factory.releasePageContext(pageContext);
    }
    }
  }
