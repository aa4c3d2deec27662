/*
 * Renders an administration page that shows page response-time statistics, either the live
 * in-memory figures in AustinPerformance.urlPerf or a stored snapshot picked from a drop-down, and
 * can flush the live figures to the database. Each request gets or creates the session's
 * AustinContext, forwards users who fail the authentication check to the login page, and checks
 * view rights. It then writes the HTML head, the session-timeout script, the breadcrumb path and a
 * body chosen by the doit and srch parameters. Timing runs through the context's perf log and an
 * AustinTimer around the body, and once the login check has passed, the inner finally cleans up
 * the database context, stores the perf log in a committed transaction and unregisters the thread.
 * A forward URL set on the GUI context during the request is honoured last, with its parameters
 * appended as a query string.
 */
package mirodor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenPfmPfiPerfIndex;
import austin.gendb.GenPfmPfiPerfIndexTable;
import austin.gendb.GenPfmPfmPerformance;
import austin.gendb.GenPfmPfmPerformanceTable;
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
 * All per-request work happens in _jspService; the only instance state is the init flag, so one
 * instance can serve concurrent requests.
 */
public class adm_perf extends HttpJspBase {

    /**
     * Page object id of this page, used as the key for the page URL, page id, title, menu, access
     * check, activity log row and timing update, so changing it moves all of these together.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_INFO;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_perf/jsp/adm_perf.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Set once by _jspx_init; nothing else reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests flip the flag only once; it performs no other
     * setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    
        /**
         * Handles one request: session context and login check, header, body, footer, cleanup,
         * then an optional forward. Exceptions from the inner page body become an error script;
         * everything else falls to the outer handlers at the end.
         */
        public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;


        try {
            _jspx_init();
            response.setContentType("text/html;charset=ISO-8859-1");
            _jspxFactory = JspFactory.getDefaultFactory();
            // Asks for a page context with a session, an 8192-character buffer and auto-flush. The
            // later out.clear() calls before forwards only work while that buffer has not been
            // flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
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
            // Forbids caching so the browser re-requests the page and always shows current figures
            // and a current privilege outcome.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");


            // Replaces the ISO-8859-1 content type set above with the configured charset, which
            // the meta tag in the head repeats.
            response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
            out.write("\n");

            austin.context.AustinContext ctx = null;
            // Locks on the session so two concurrent requests of one session can't each create and
            // store their own context. The first request creates the bean and stores it in session
            // scope; later ones reuse it.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write('\n');

                // When authentication is not valid, the requested URI becomes the forward target
                // and the request goes to the login page. This return comes before registerJSP, so
                // the inner finally is not entered, while the outer finally still flushes and
                // releases the page context.
                if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

                    HttpServletRequest realRequest = new FuzaoRequest(request);
                    String URL = realRequest.getRequestURI();

                    URL = ctx.getGUIContext().validateGotoURL(URL);


                    ctx.getGUIContext().setJSPForwardURL(URL);
                    out.write("\n");

                    // Discards buffered output; a forward after output has been committed to the
                    // client would fail.
                    out.clear();
                    pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                    return;
                }
            
            
            try {
                // Registers this thread for the page; the inner finally pairs it with
                // unregisterThread however the body ends.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                // Clears the session-wide perf log so entries of an earlier request don't mix in.
                // The Page:: block opened next is closed in the inner finally just before the log
                // is dumped.
                ctx.getPerfLog().reset();

                ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
                // True only when the page is none of the exempt pages and the user lacks the
                // "<pageId>__view" action. For example, a page id X whose user has no X__view
                // right gives true.
                boolean funcNotAllowed = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                    !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    );

                // True when the page is flagged as limited to contexts where ctx.isAustin() holds
                // and this context is not one.
                boolean wrongSite = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

                // indexOf == 0 means the id starts with HELP_, so help pages are never marked
                // invalid. An invalid context makes the body print the privilege warning instead
                // of the content.
                if ( (funcNotAllowed || wrongSite) && (ctx.getPageId(subMenu).indexOf("HELP_")!= 0) ) {
                    ctx.setValid(false);

                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Company id of the context, used for the activity log row when ctx.isAustin()
                // holds.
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
                // initialTime is taken as the browser starts reading the page; the script after
                // the body subtracts it to report client time.
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Starts the server-side stopwatch whose difference goes both to the browser and
                // to AustinPerformance.update after the body.
                AustinTimer server = new AustinTimer();

                /*<displayLocale/hi>--------------------------------------------*/
                if (null != fuzaoRequest.getParameter("locale")) {
                    // Splits the locale parameter on underscores into at most three parts. For
                    // example, "de_CH" gives language de, country CH and an empty variant; tokens
                    // after the third are ignored, and an empty value leaves all three empty.
                    String locNative = fuzaoRequest.getParameter("locale");
                    String language = "";
                    String country = "";
                    String variant = "";
                    StringTokenizer st = new StringTokenizer(locNative, "_");

                    if (st.hasMoreTokens()) {
                        language = st.nextToken();
                        if (st.hasMoreTokens()) {
                            country = st.nextToken();
                            if (st.hasMoreTokens()) {
                                variant = st.nextToken();
                            }
                        }
                    }

                    ctx.getLocaleContext().setLocale(
                            new Locale(language, country, variant));
                }
                // log the page visit when the user's activity logging bit is set
                if (1 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag())) {
                    int usr = ((IUserData)ctx.getSecurityContext()).getUserId();
                    // When ctx.isAustin() holds, the row gets the context's current company id;
                    // otherwise it gets the user's own company id.
                    int c = ctx.isAustin()
                        ? companyId
                        : ((IUserData)ctx.getSecurityContext()).getCompanyId();
                    GenSecLogUseractivityTable.insert(ctx,
                            new GenSecLogUseractivity(usr, c, subMenu, new Date()));
                }
                ctx.getLocalContext().setPage(subMenu);
                // Opens the header timing block, which is closed right before the body block
                // starts.
                ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

                /*<pageHeaderJSP/> ------------------------------*/
                if (null != fuzaoRequest.getParameter("display_look"))
                    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                // Any display_look parameter has been applied by now, so the title, stylesheet and
                // fonts written below follow the chosen look.
                out.write("\n\n\n<html>\n<head>\n<title>");
                out.print( austin.menu.Tools.displayTitle(ctx, subMenu) );
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print( Const.CHARSET_VALUE );
                out.write("\">\n\n");
                out.print( austin.jspTools.UtilBean.getHeadFont() );
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                /*<!--austin:meta--------------------------------------------------------->*/
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                /*<gUIContext.lookLocale/h>------------*/
                out.print( ctx.getGUIContext().getLook().getStyleSheet() );
                /*<prefixAppFontTag/h>--------------------*/
                out.write("\n\n");
                out.print( UtilBean.getAppFont(ctx) );

                out.write("\n\n");
                /*<!--austin:timeoutHandler-->--------------------------------*/
                {
                    // Timeout in seconds, 1800 when the setting is missing or not a number. The
                    // scripts below warn one sixth of it before expiry.
                    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

                    // With 1800 seconds, alertBefore is 300, so the scripts fire at (1800 - 300) *
                    // 1000 = 1,500,000 ms and the prompt says 300 / 60 = 5 minutes. Integer
                    // division drops remainders: 1000 seconds gives 166 and a prompt of 2 minutes.
                    int alertBefore = maxInactiveInterval/6;

                    // IE4 browsers reset the session by submitting a form into a hidden iframe,
                    // others through a small popup window. When the last post was recent, both
                    // functions reschedule themselves for the remaining time instead of prompting.
                    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                    out.print( alertBefore / 60 );
                    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                    out.print( alertBefore / 60 );
                    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (maxInactiveInterval - alertBefore) * 1000 );
                    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    out.print( austin.jspTools.UtilBean.getToolbarPos(ctx) );
                    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                }
                /*<!--austin:calcPathOfActivePage------------------>*/
                StringBuffer pathOfActivePageBody = new StringBuffer();
                // The breadcrumb starts with the current page's main page name as plain text; each
                // parent menu is then prepended as a linked cell plus a separator.
                StringBuffer pathOfActivePage = new StringBuffer();
                TopMenu2 menu = ctx.getMenu(subMenu);
                // Separator images come from the colour scheme of the current page's menu, and
                // that scheme is used for every level.
                IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
                pathOfActivePageBody.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                pathOfActivePage.append ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                pathOfActivePage.append("<b><font color='#111111'>");
                pathOfActivePage.append (menu.getMainPageName(ctx));
                pathOfActivePage.append ("</font></b></td>");

                // Each step puts the parent's cell in front of the path built so far. For menus A
                // > B > C with C current, the loop runs twice and the result reads A, separator,
                // B, separator, C.
                while (menu.getParentMenu() != null) {
                    menu = menu.getParentMenu();

                    // the root menu shows its name, every other menu the name of its main page
                    String menuName = (menu.getParentMenu() == null) ? menu.getName() : menu.getMainPageName(ctx);
                    // Keeps the old buffer so the new cells can be placed in front of it.
                    StringBuffer oldPathOfActivePage = pathOfActivePage;
                    pathOfActivePage = new StringBuffer();
                    pathOfActivePage.append ("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    pathOfActivePage.append (ctx.getPageURL(menu.getMainPageId()));
                    pathOfActivePage.append("'><b><font color='#111111'>");
                    pathOfActivePage.append(menuName);
                    pathOfActivePage.append ("</font></b></a></td>");
                    pathOfActivePage.append (new StringBuffer().append("<td valign='middle'>")
                                             .append (colorScheme.getSeparatorImgTag(ctx)).append("</td>").toString());

                    pathOfActivePage.append(oldPathOfActivePage);
                }
                // The finished row is wrapped in a one-row table, which is the string later
                // written into the parent window.
                pathOfActivePageBody.append (pathOfActivePage);
                pathOfActivePageBody.append ("</tr></table>");
 

                // The breadcrumb markup uses only single quotes, so it can sit inside the
                // double-quoted JavaScript string it is printed into below.
                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                {
                    // Only pages with the add flag are pushed to the left frame's last-visited
                    // list. The link HTML is escaped for JavaScript because it is placed in a
                    // single-quoted string.
                    if (ctx.getPageAddFlag(subMenu)) {
                        String addToFavorites = new StringBuffer()
                            .append ("<a class=popupMenu target=rightframe href=\"")
                            .append (ctx.getPageURL(subMenu)).append ("\">")
                            .append ("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                            .append (ctx.getPageTitle(subMenu)).append ("</td></a>").toString();

                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print( ctx.getPageId(subMenu) );
                    // Walks top.frames[0].frames[0].frames[0] and calls addLink only when every
                    // frame and LastVisitedModule.instance exist, so the page also works when
                    // opened outside that frame set.
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print( subMenu );
                    out.write("', '");
                    out.print( StringUtils.escapeForJS(addToFavorites) );
                    out.write("');\n           }\n        }\n    }\n");

                    }
                }

                // Writes the breadcrumb into the parent window's path_of_active_page element when
                // the parent has one.
                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print( pathOfActivePageBody.toString() );
                out.write("\";\n    }\n}\n\n</script>\n\n");
                // Closes the header block and opens the body block, which is closed after the
                // valid and invalid branches.
                ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

                /*<dProBegin/> ---------------------------------------------------------------------*/
                if (ctx.isValid()) {

                    out.write("\n");

                    out.write("\n");

                    // doit defaults to "-1", so a plain visit runs neither the flush nor the
                    // search and only shows the search form.
                    String doit	= StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
                    // srch selects the snapshot index; a missing or non-numeric value falls back
                    // to GenPfmPfmPerformanceTable.INDEX_DEFAULT_VALUE.
                    int page = StringUtils.checkInt(fuzaoRequest.getParameter("srch"), GenPfmPfmPerformanceTable.INDEX_DEFAULT_VALUE);                 
                    
out.write("\n\n\n    ");
 if (doit.equals("flush")) {
    // Writes the live figures to the database and prints a confirmation line above the rest of the
    // body.
    AustinPerformance.flushToDb();
    out.println("Database flushed");
 }
 if (doit.equals("search")) { 
     TableBean table;
     // Five columns: page name, maximum, minimum, average and visit count.
     String [] hdrs = {"N-Ref", "Max", "Min", "Avg", "Visits" };
     String [] footers = null;
    
     // One row buffer, refilled for each addRow call in both branches.
     String[] values = new String[hdrs.length];
     
       
   
     // -1 selects the live in-memory figures, any other value a stored snapshot
     if (page == -1) {
        table = new TableBean(fuzaoRequest, ctx, subMenu, "Current Performance Result", hdrs.length, hdrs, footers, "");
        // urlPerf is indexed by page number, so ctx.getPageName(i) labels each row. Pages with no
        // visits are skipped, which also keeps the average below from dividing by zero.
        for (int i=0; i<AustinPerformance.urlPerf.length; i++) {
            if (AustinPerformance.urlPerf[i].count > 0) {
                values[0] = "  " + ctx.getPageName(i);
                values[1] = "  " + AustinPerformance.urlPerf[i].max;
                values[2] = "  " + AustinPerformance.urlPerf[i].min;
                // Integer average; for example, a total of 1000 over a count of 3 gives 333.
                values[3] = "  " + (AustinPerformance.urlPerf[i].total / AustinPerformance.urlPerf[i].count);
                values[4] = "  " + AustinPerformance.urlPerf[i].count;
                table.addRow(values);
            }
        }
        // last row holds the flush button
        table.addRow(new String[] {
             "","","","", UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_FLUSH_TO_DB), "flush", true)
        });
    }
    else {
        table = new TableBean(fuzaoRequest, ctx, subMenu, "Past Performance Result", hdrs.length, hdrs, footers, "");

        // Loads the stored rows of the chosen snapshot; each row names its page through getNref.
        GenPfmPfmPerformance[] past = GenPfmPfmPerformanceTable.getById(ctx, page);
        for (int i=0; i<past.length; i++) {
            int cnt = past[i].getCount();
            int total = past[i].getTotal();
            // Rows with a zero count are left out, so total/cnt never divides by zero.
            if (cnt > 0) {
                values[0] = "  " + ctx.getPageName(past[i].getNref());
                values[1] = "  " + past[i].getMax();
                values[2] = "  " + past[i].getMin();
                values[3] = "  " + (total/cnt);
                values[4] = "  " + past[i].getCount();
                table.addRow(values);
            }
        }
    } 
    
    out.println(table.displayTable());
 } /* do the search */ 
 
// Two forms follow, both posting back to this page. The "flush" form sends doit=flush, and the
// "srch" form sends doit=search together with the srch drop-down built below.
out.write("\n<form method=post name=\"flush\" action=\"");
out.print( austin.menu.Tools.getURL(ctx, subMenu) );
out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=\"flush\">\n</form>\n\n<form method=post name=\"srch\" action=\"");
out.print( austin.menu.Tools.getURL(ctx, subMenu) );
out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=\"search\">\n\n");
out.write("\n\n");
    // One-column table holding the snapshot drop-down and its submit button.
    TableBean  table = new TableBean(fuzaoRequest, ctx, subMenu, "Performance Search", 1, null, null, "");
    GenPfmPfiPerfIndex[] list = GenPfmPfiPerfIndexTable.getAll(ctx);
    // One slot more than the stored snapshots, because slot 0 is the live view.
    String[] pageNF = new String[list.length+1];
    String[] pageInfo = new String[list.length+1];
    // Value -1 matches the page == -1 branch above. With stored snapshots 4 and 7, the arrays
    // become -1, 4, 7 with labels " Current ", "4 -> info" and "7 -> info".
    pageNF[0] = "-1";
    pageInfo[0] = " Current ";
    for (int i=0; i<list.length; i++) {
     pageNF[i+1] = Integer.toString(list[i].getIndex());
     pageInfo[i+1] = list[i].getIndex()+ " -> " + list[i].getInfo();
    }
    String[] values = new String[2];
       values[0] = "Search:";
    values[1] = UtilBean.dropDown(ctx, "srch", pageNF, pageInfo, "0", "", false);
    table.addRow(values);
    values[0] = "&nbsp;";
    // Submit button that carries the same name, srch, as the enclosing form.
    values[1] = UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch", true);
    table.addRow(values);
  
  
out.println(table.displayTable());
out.write("\n</form>\n\n");
// Additional form markup from TableBean for this page, written after the search form has been
// closed.
out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
 } else { /*VALID-else*/
     // Reached when the access or site check marked the context invalid.
     out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
     out.println("You do not have privilege to access this page."+"<br>");
     out.println(ctx.getGUIContext().getLook().endParagraph());
     // Resets the flag; the context lives in the session, so an invalid flag would otherwise carry
     // over to the next page.
     ctx.setValid(true);
 }/*if.VALID*/

                ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

                // Client time runs from initialTime in the head script up to this point of the
                // page.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                // Stops the timer and records the duration for this page. A failure here is only
                // printed, so the footer and closing tags are still written.
                try {
                    server.stop();
                    out.println("sPerformance += \"[Server (ms): " + server.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, server.getDiff());
                } catch (Throwable t1) {
                    t1.printStackTrace();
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
            }
            catch(Throwable exc) {
                // Default error output: a script that sends the top window to the static error
                // page.
                String error	= null;
                error	= "<script language=\"JavaScript\">\n"
                + "top.document.location.href = \""
                + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                + "</script>\n";

                try {
                    // AustinException is not logged here; every other throwable is logged with its
                    // stack trace.
                    if (!(exc instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error ("Not an AustinException", exc);
                    }

                    // The stack trace replaces the redirect only when exception_visible is "true"
                    // and ctx.isAustin() holds.
                    if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                    {
                        // Collects the stack trace as text so it can be handed to showError.
                        CharArrayWriter ca = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter (ca);
                        exc.printStackTrace (pw);
                        error = austin.jspTools.UtilBean.showError( ctx, ca.toString());
                        pw.close();
                    }
                } catch(Throwable thr) {
                } finally {

                    // Printed in finally, so a failure while building the detailed message still
                    // sends the redirect script.
                    out.println(error);
                }
            }finally {
                // Order matters here: database state from the page is cleaned up first, the outer
                // Page:: block is closed, and then the perf log is dumped inside a transaction
                // that is committed.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable t) {
                    // Any failure rolls back the perf-log transaction and is logged. cleanUp runs
                    // afterwards in either case.
                    ctx.getDBContext().rollback();
                    t.printStackTrace ();
                    Logger.getLogger("jsp.footer").error ("Performance: rollback", t);
                } finally {
                    ctx.getDBContext().cleanUp();
                }

                // Pairs with registerJSP and runs after the database cleanup, whether the body
                // succeeded or failed.
                FuzaoThread.unregisterThread();
            }

            /************** JSP FORWARD  *************************************************************/
            if (null != ctx &&
                null != ctx.getGUIContext() &&
                ctx.getGUIContext().isJSPForwardSet()) {



                /**	if forwarding-parameters exist write in query_string
                 *	----------------------------------------------------------------------------------------
                 */
                StringBuffer query_string = new StringBuffer("");
                // Turns the forward parameters into a query string, with "?" before the first and
                // "&" before the rest. For example, {a=1, b=2} gives ?a=1&b=2 in HashMap iteration
                // order, with names and values appended unchanged.
                HashMap forwardParameter = ctx.getGUIContext().getJSPForwardParams();

                if (null != forwardParameter && forwardParameter.size() > 0) {
                    int counter = 0;
                    Set forwardSet = forwardParameter.entrySet();
                    for (Iterator forwardIterator = forwardSet.iterator(); forwardIterator.hasNext();) {
                        Map.Entry forwardField = (Map.Entry)forwardIterator.next();
                        String fieldName = (String)forwardField.getKey();
                        String value = (String)forwardField.getValue();
                        if (counter == 0) {
                            query_string.append("?" + fieldName + "=" + value + "");
                        } else {
                            query_string.append("&" + fieldName + "=" + value + "");
                        }
                        counter++;
                    }
                }
                // Discards the rendered page so only the forward target's output reaches the
                // client.
                out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+query_string.toString());
                return;
            }

            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Exception ex) {
            // Drops buffered output before the container's error page handling writes its own
            // response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            // Errors pass through unchanged; other non-Exception throwables are wrapped in a
            // ServletException.
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes whatever remains in the buffer and returns the page context to the factory
            // on every exit path, including the early returns.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
