/*
 * Serves an HTML page for searching recorded entry processor runs and listing the matches with
 * their status, timing, progress and a link to each run's log document. A request passes through
 * one method in a fixed order: it finds or creates the session context, forwards to the login page
 * if the security context is not valid, checks page access, and renders a shared header with a
 * session time-out script and a breadcrumb. It then renders the search form and, unless this is a
 * fresh visit, queries the run table and renders the result table, then the footer. A final block
 * always cleans up the database context, writes the performance log and may forward to a URL that
 * page code set in the GUI context. Search criteria travel between requests as form fields,
 * escaped by the helper at the end.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.controls.DateInputCtrl;
import austin.web.webobjects.controls.SelectIdCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_element.common.AbstractEntryProcessor;
import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * A servlet page class run by the Jasper runtime; it holds no per-request state in fields, so all
 * request data lives in locals of the service method.
 */
public class item_processor_runs extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page identifier used for every lookup of this page: URL, page id, title, menu, access checks
     * and the activity log.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/item_processor_runs.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Sentinel meaning "no filter"; it is both the label and the value of the last choice in the
     * status and type lists, and the default for each missing search parameter.
     */
    static String _ALL = "ALL";


    /**
     * Set once by the init method below and never reset.
     */
    private boolean _jspx_inited = false;

    /**
     * Called at the start of each request; synchronized so concurrent first requests see one
     * consistent flag, although setting the flag triggers no further work.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Builds the whole response. Any early return still runs the outer finally, which flushes
     * output and releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        Object page = this;
        JspWriter out = null;
        javax.servlet.jsp.PageContext _jspx_page_context = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context with session support, an 8192-character output buffer and auto-flush;
            // the buffer is what lets the later clear and forward calls discard output already
            // written.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            _jspx_page_context = pageContext;
            ServletContext application = pageContext.getServletContext();
            ServletConfig config = pageContext.getServletConfig();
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
            out.write("\n\n");

            /*
             * Prevent caching of data. 
             */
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

  // Three headers together ask browsers and proxies not to reuse a stored copy, so search results
  // always reflect the current run table.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");
  
            out.write("\n\n");
            out.write("\n\n");
             // Replaces the ISO-8859-1 content type set at the start of the request with the
             // application-wide character set, which the meta tag in the head repeats.
             response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
            out.write("\n");
            austin.context.AustinContext ctx = null;


            // Locking the session means two simultaneous requests from one user find the same
            // context instead of each creating and storing its own.
            synchronized (session) {
                ctx = (AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");



            // An invalid security context means no signed-in user: the requested URI is stored as
            // the forward target so the login flow can return here, then the request goes to the
            // login page.
            if (!ctx.getSecurityContext().isValid()) {

                HttpServletRequest _request = new FuzaoRequest(request);
                String gotopage = ctx.getGUIContext().validateGotoURL(_request.getRequestURI());


                ctx.getGUIContext().setJSPForwardURL(gotopage);

                out.write("\n");


                // Drops the buffered whitespace so the forward starts with an empty response.
                out.clear();
                pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }


            try {
                // Registers this page's URL with the current thread; the matching unregister call
                // sits in the inner finally so it runs even when rendering fails.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                FuzaoRequest req = new FuzaoRequest(request);

                /**
                 * Initialize the performance log. We do it here
                 * to make sure we do not miss the header. Well.. 
                 * unless the ctx has not been created...
                 */
                ctx.getPerfLog().reset();
                // Opens the outermost performance section; its end call is in the inner finally,
                // after the header and body sections nested inside it.
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));



                // True when the user lacks the "<page id>__view" right and the page is not one of
                // the listed exempt pages. For this page, a user without that right gets bInValid
                // true.
                boolean bInValid = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Blocks a page flagged for Austin-only use when the context is not Austin.
                boolean bNoSapOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();


                // Pages whose id starts with "HELP_" are never marked invalid. Marking the context
                // invalid does not stop the header; it makes the body print a privilege warning
                // instead of the search form.
                if ((bInValid || bNoSapOnly) && !ctx.getPageId(subMenu).startsWith("HELP_"))
                    ctx.setValid(false);

                // Records this page as the current sub-menu before the header reads menu and
                // colour data.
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
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

                // Declares the client-side pagectx object and restarts the client timer whose
                // value the footer script turns into a client duration.
                out.write(
                        "\n" +
                        "<script language=\"JavaScript\">\n" +
                        "    var pagectx = new Object();\n" +
                        "</script>\n" +
                        "\n" +
                        "<script>var initialTime = (new Date()).valueOf();</script>\n"
                );

                // Server-side timer; it is stopped in the footer and its difference goes both into
                // the page script and into the performance statistics.
                AustinTimer timer = new AustinTimer();

                /*
                   * Check if there's a new locale, if so change it.
                   */

                if (null != req.getParameter("locale")) {
                    // A locale parameter is split on underscores into up to three parts: "en_US"
                    // gives language en, country US and an empty variant, while "fr" gives
                    // language fr with empty country and variant. The result replaces the session
                    // locale for this and later requests.
                    String localeValue = req.getParameter("locale");
                    String language = "";
                    String country = "";
                    String variant = "";
                    java.util.StringTokenizer stok = new java.util.StringTokenizer(localeValue, "_");
                    if (stok.hasMoreTokens()) {
                        language = stok.nextToken();
                        if (stok.hasMoreTokens()) {
                            country = stok.nextToken();
                            if (stok.hasMoreTokens())
                                variant = stok.nextToken();
                        }
                    }
                    java.util.Locale newLocale = new java.util.Locale(language, country, variant);
                    ctx.getLocaleContext().setLocale(newLocale);
                }

                /*
                   * Check if we need to log this page access
                   */

                boolean bLogPage = (1 & ctx.getSecurityContext().getLogFlag()) == 1;

                // Only the lowest bit of the log flag enables activity logging: a flag of 3 logs
                // this visit, a flag of 2 does not.
                if (bLogPage) {
                    int userId = ctx.getSecurityContext().getUserId();
                    // For an Austin context the company of the current context is logged,
                    // otherwise the user's own company from the security context.
                    int companyId2 = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId2, subMenu, new java.util.Date()));
                }

                /* Store the current page in LocalContext */
                ctx.getLocalContext().setPage(subMenu);

                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


                // A display_look parameter rebuilds the look before the header reads its style
                // sheet below.
                if (null != req.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(req.getParameter("display_look"));
                }

                out.write("\n\n\n<html>\n" +
                        "<head>\n" +
                        "<title>");
                out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
                out.write("</title>\n" +
                        "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n" +
                        "<script src=\"/js/tools.js\"></script>\n\n" +
                        "\n" +
                        "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" +
                        "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" +
                        "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" +
                        "\n" +
                        "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" +
                        "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" +
                        "\n" +
                        "<script>\n" +
                        "function nyi() { alert('not yet implemented');}\n" +
                        "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" +
                        "//Menu.prototype.mouseHoverDisabled = true;\n" +
                        "Menu.prototype.showTimeout = 250;\n" +
                        "Menu.prototype.closeTimeout = 250;\n" +
                        "</script>\n" +
                        "\n" +
                        "\n" +
                        "");
                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");

                // generate warning when auto timed-out: 

                int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // number of seconds before the time-out action to warn the user  
                int secEarlyWarning = maxInactiveInterval / 6;


                // The time-out script warns one sixth of the session length before expiry. With
                // the default 1800 seconds the warning fires after (1800 - 300) * 1000 = 1,500,000
                // ms and says the session ends in 300 / 60 = 5 minutes; confirming submits a
                // hidden form to refresh the server session.
                out.write("\n" +
                        "<script language=\"JavaScript\">\n" +
                        "\n" +
                        "\n" +
                        "    setLastPostTime();\n" +
                        "    function resetTrigoSessionIE4()\n" +
                        "    {\n" +
                        "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                        "        if (timeSinceLastPost >= ");
                // Each timer reschedules itself: when the warning time is not yet reached it waits
                // the remaining time, computed in the browser as the threshold minus the time
                // since the last post.
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write(")\n" +
                        "        {\n" +
                        "            if (window.confirm(\"Your session will time-out in ");
                // Integer division: an early warning below 60 seconds prints 0 minutes.
                out.print(secEarlyWarning / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))\n" +
                        "            {\n" +
                        "                var f = document.reset_session_form;\n" +
                        "                f.submit();\n" +
                        "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write(");\n" +
                        "            }\n" +
                        "        }\n" +
                        "        else\n" +
                        "        {\n" +
                        "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write("-timeSinceLastPost);\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    function resetTrigoSessionPopup(a) {\n" +
                        "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                        "        if (timeSinceLastPost >= ");
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write(")\n" +
                        "        {\n" +
                        "            h = 100;\n" +
                        "            w = 100;\n" +
                        "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n" +
                        "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n" +
                        "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n" +
                        "                \n" +
                        "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n" +
                        "            reset_session_window.document.writeln('<html><body>');\n" +
                        "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n" +
                        "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n" +
                        "            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                out.print(secEarlyWarning / 60);
                out.write(" minutes. Would you like to reset your session with the server?\"))');\n" +
                        "            reset_session_window.document.writeln('    {');\n" +
                        "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" +
                        "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write(");');\n" +
                        "            reset_session_window.document.writeln('    }');\n" +
                        "            reset_session_window.document.writeln('<\\/script>');\n" +
                        "            reset_session_window.document.writeln('</body></html>');\n" + /* Note: need </body></html> so the html page loads and executes the form.submit */
                        "            reset_session_window.close();\n" +
                        "        }\n" +
                        "        else\n" +
                        "        {\n" +
                        "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write("-timeSinceLastPost);\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    if (IE4)\n" +
                        "    {\n" +
                        "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" +
                        "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" +
                        "        document.writeln(\" action='/blank.jsp'></form>\");\n" +
                        "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write(");\n" +
                        "    }\n" +
                        "    else\n" +
                        "    {\n" +
                        "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - secEarlyWarning) * 1000);
                out.write(");\n" +
                        "    }\n" +
                        "</script>\n" +
                        "\n" +
                        "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n" +
                        "\n" +
                        "");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n" +
                        "\n" +
                        "<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n" +
                        "\n" +
                        "<style type=\"text/css\">\n" +
                        ".coolButton\t{width: 20; height: 20; margin: 1px;}\n" +
                        "</style>\n" +
                        "\n" +
                        "</head>\n" +
                        "\n" +
                        "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n" +
                        "");
                // Builds a breadcrumb for the menu path. sbTmp always holds the cells from the
                // current level down to this page, and sbPathText receives the finished row after
                // the loop.
                StringBuffer sbPathText = new StringBuffer();
                StringBuffer sbTmp = new StringBuffer();
                austin.menu.TopMenu2 TopMenu = ctx.getMenu(subMenu);
                austin.menu.interfaces.IColorScheme colors = ctx.getGUIContext().getColorScheme(TopMenu.getColorSchemeName());
                sbPathText.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                sbTmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                sbTmp.append("<b><font color='#111111'>");
                sbTmp.append(TopMenu.getMainPageName(ctx));
                sbTmp.append("</font></b></td>");

                // Walks up from this page's menu to the root, adding each parent in front. For a
                // page under menu B under root A, the first pass puts B's link and a separator
                // before the page cell, the second puts A's link before that, giving A, B, page.
                while (null != TopMenu.getParentMenu()) {
                    TopMenu = TopMenu.getParentMenu();
                    String menuName;
                    // The root menu shows its plain name; intermediate menus show their main page
                    // name.
                    if (TopMenu.getParentMenu() == null) {
                        menuName = TopMenu.getName();
                    } else {
                        menuName = TopMenu.getMainPageName(ctx);
                    }
                    // The previous cells are kept and appended after the new parent cell, which is
                    // what places parents to the left.
                    StringBuffer sbTmpPrev = sbTmp; //we want to display previous menu's cell
                    sbTmp = new StringBuffer();
                    sbTmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    sbTmp.append(ctx.getPageURL(TopMenu.getMainPageId()));
                    sbTmp.append("'><b><font color='#111111'>");
                    sbTmp.append(menuName);
                    sbTmp.append("</font></b></a></td>");
                    sbTmp.append("<td valign='middle'>" + colors.getSeparatorImgTag(ctx) + "</td>");
                    sbTmp.append(sbTmpPrev);
                }
                // The path uses single-quoted HTML attributes, so it can be printed inside the
                // double-quoted JavaScript string below without ending it.
                sbPathText.append(sbTmp); //at this time we can set the path text as there're no more iterations
                sbPathText.append("</tr></table>");
                out.write("\n" +
                        "\n" +
                        "<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n" +
                        "\n" +
                        "<script language='JavaScript'>\n" +
                        "\n" +
                        "var page_bookmark_mylinks_extra = '';\n" +
                        "var page_bookmark_mylinks_title = '';\n" +
                        "var page_bookmark_mylinks_submenu_id = '';\n" +
                        "");

                // When the page may be added to a user's links, the script passes its id and an
                // escaped link to the addLink function of the module in the nested left frame,
                // checking each frame level for null first.
                if (ctx.getPageAddFlag(subMenu)) {
                    String page_url = ctx.getPageURL(subMenu);
                    String linkTitle = ctx.getPageTitle(subMenu);
                    String link = "<a class=popupMenu target=rightframe href=\"" + page_url + "\">" +
                            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                            linkTitle + "</td></a>";
                    out.write("\n   page_bookmark_mylinks_submenu_id = '" + ctx.getPageId(subMenu) + "';\n" +
                            "   var trigoframe = top.frames[0];\n" +
                            "    if (trigoframe != null)\n" +
                            "    {\n" +
                            "        var contentframe = trigoframe.frames[0];\n" +
                            "        if (contentframe != null)\n" +
                            "        {\n" +
                            "           var leftfrm = contentframe.frames[0];\n" +
                            "           if (leftfrm != null\n" +
                            "               && leftfrm.LastVisitedModule != null\n" +
                            "               && leftfrm.LastVisitedModule.instance != null)\n" +
                            "           {\n" +
                            "               leftfrm.LastVisitedModule.instance.addLink('" + subMenu + "', '" + StringUtils.escapeForJS(link) + "');\n" +
                            "           }\n" +
                            "        }\n" +
                            "    }\n");
                }

                out.write("\n" +
                        "\n" +
                        "if (window.parent)\n" +
                        "{\n" +
                        "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n" +
                        "    {\n" +
                        "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                // Replaces the content of the parent document's path element with the breadcrumb,
                // if that element exists.
                out.print(sbPathText.toString());
                out.write("\";\n" +
                        "    }\n" +
                        "}\n" +
                        "\n" +
                        "</script>\n" +
                        "\n" +
                        "");

                // Closes the header section and opens the body section of the performance log;
                // both names include the page URL so entries from different pages stay apart.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // Set to invalid by the access check above: only a warning paragraph is printed
                // and no search or query runs.
                if (!ctx.isValid()) {

                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());

                    // Restores the flag so the warning affects this request only.
                    ctx.setValid(true);

                } else {
                    out.write("\n");
                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n");
                    out.write("\n");



                    String[] rows = null;
                    // Missing status, type and user parameters default to the no-filter sentinel;
                    // the two dates stay null when absent.
                    String srchByStatus = StringUtils.checkString(req.getParameter("srch_by_status"), _ALL);
                    String srchByType = StringUtils.checkString(req.getParameter("srch_by_type"), _ALL);
                    String dateFrom = req.getParameter("srch_from_date");
                    String dateTo = req.getParameter("srch_to_date");
                    String srchByUserId = StringUtils.checkString(req.getParameter("srch_by_userid"), _ALL);


                    // A fresh visit is one with no from-date parameter and no reload=true. It
                    // shows the search form with default dates and runs no query; any later submit
                    // carries srch_from_date and shows results.
                    boolean bDateChoicesReset = (dateFrom == null) && (!"true".equals(req.getParameter("reload")));

                    ///which arguments to pass to preserve the search and sort options of the form
                    String params = "<input type=hidden name=srch_by_status value=\"" + attrValue(srchByStatus) + "\">\n" +
                            "<input type=hidden name=srch_by_type value=\"" + attrValue(srchByType) + "\">\n" +
                            "<input type=hidden name=srch_from_date value=\"" + attrValue(dateFrom) + "\">\n" +
                            "<input type=hidden name=srch_to_date value=\"" + attrValue(dateTo) + "\">\n" +
                            "<input type=hidden name=srch_by_userid value=\"" + attrValue(srchByUserId) + "\">\n";


                    // Default dates for a fresh visit: seven days before now for the start and one
                    // day after now for the end, both shifted by the date context for display.
                    // dateFrom and dateTo become "" so the hidden fields carry empty values.
                    Calendar reqCal = Calendar.getInstance();
                    java.util.Date searchfrom = null, searchto = null;

                    if (bDateChoicesReset) {
                        reqCal.setTime(new java.util.Date());
                        reqCal.add(Calendar.DATE, -7);
                        searchfrom = ctx.getDateContext().addDateForDisplay(reqCal.getTime());
                        dateFrom = "";
                    }
                    // Same flag as the block above; it is split only to set the end date
                    // separately.
                    if (bDateChoicesReset) {
                        reqCal.setTime(new java.util.Date());
                        reqCal.add(Calendar.DATE, 1);
                        searchto = ctx.getDateContext().addDateForDisplay(reqCal.getTime());
                        dateTo = "";
                    }

                    // Users with the company-jobs view right may search any user's runs and see
                    // the Created By row. Others always have the user filter forced to their own
                    // id, whatever the request sent.
                    boolean bSeeAllUsers = false;
                    if (ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Scheduler__view_company_jobs)) {
                        bSeeAllUsers = true;
                    } else {
                        srchByUserId = String.valueOf(ctx.getSecurityContext().getUserId());
                    }


                    austin.web.webobjects.Form form = new austin.web.webobjects.Form(ctx, "srch_form");

                    // Label and value arrays are parallel: the label at an index is shown for the
                    // database value at the same index.
                    String[] statusLabels = {
                            austin.enum_.gen.EntryProcessorStatusEnum.COMPLETED_ENUM.toString(ctx),
                            austin.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.toString(ctx),
                            austin.enum_.gen.EntryProcessorStatusEnum.ERROR_ENUM.toString(ctx),
                            _ALL
                    };

                    String[] statusValues = {
                            austin.enum_.gen.EntryProcessorStatusEnum.COMPLETED_ENUM.db,
                            austin.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db,
                            austin.enum_.gen.EntryProcessorStatusEnum.ERROR_ENUM.db,
                            _ALL
                    };

                    // Empty initial value; the request fills the real selection when the form is
                    // populated below.
                    austin.web.webobjects.controls.SelectInputCtrl srchStatus = new austin.web.webobjects.controls.SelectInputCtrl(ctx, "srch_by_status", statusLabels, statusValues);
                    srchStatus.setValue("");
                    form.addCtrl(srchStatus);

                    String[] typeLabels = {
                            austin.enum_.gen.EntryProcessorTypeEnum.ITEM_SAVE_ENUM.toString(ctx),
                            austin.enum_.gen.EntryProcessorTypeEnum.ITEM_MACRO_ENUM.toString(ctx),
                            _ALL
                    };

                    String[] typeValues = {
                            austin.enum_.gen.EntryProcessorTypeEnum.ITEM_SAVE_ENUM.db,
                            austin.enum_.gen.EntryProcessorTypeEnum.ITEM_MACRO_ENUM.db,
                            _ALL
                    };

                    austin.web.webobjects.controls.SelectInputCtrl srchType = new austin.web.webobjects.controls.SelectInputCtrl(ctx, "srch_by_type", typeLabels, typeValues);
                    srchType.setValue("");
                    form.addCtrl(srchType);

                    // The from-date control allows only past dates; the to-date control below
                    // allows any date. Both start at the defaults computed above, which are null
                    // after a submit.
                    austin.web.webobjects.controls.DateInputCtrl srchFrom =
                            new austin.web.webobjects.controls.DateInputCtrl(ctx, "srch_from",
                            searchfrom, 1,
                            austin.web.webobjects.controls.DateInputCtrl.DATES_PAST);

                    form.addCtrl(srchFrom);

                    austin.web.webobjects.controls.DateInputCtrl srchTo =
                            new austin.web.webobjects.controls.DateInputCtrl(ctx, "srch_to",
                            searchto, 1,
                            austin.web.webobjects.controls.DateInputCtrl.DATES_ALL);

                    form.addCtrl(srchTo);

                    // User drop-down whose first choice reads "All" and whose default id is -1; it
                    // is added to the form even when its row is hidden.
                    SelectIdCtrl userDDL = austin.security.ctrls.SecurityCtrls.newDropDownUsers(ctx, "srch_by_userid", ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId());
                    ((austin.web.webobjects.controls.SelectInputCtrl) userDDL).setSelectStr("All");
                    userDDL.setIdDefaultValue(-1);
                    form.addCtrl(userDDL);


                    // Copies request values into every control added above, so the form redisplays
                    // the criteria just submitted.
                    form.populateCtrls(req);


                    out.write("\n\n<form method=post name=srch_form action=\"");
                    out.print(austin.menu.Tools.getURL(ctx, subMenu));
                    out.write("\" onsubmit='return check_srch_form()'>\n");


                    // The search table has two columns, label and control; the same two-slot array
                    // is refilled for each row.
                    rows = new String[2];
                    austin.jspTools.TableBean tblSearch = new austin.jspTools.TableBean(req, ctx, subMenu, "Entry Processor Status Search", rows.length, null, null, "");

                    rows[0] = "Current Status:";
                    rows[1] = srchStatus.toString();
                    tblSearch.addRow(rows);

                    rows[0] = "Processor Type:";
                    rows[1] = srchType.toString();
                    tblSearch.addRow(rows);

                    rows[0] = "Date From:";
                    rows[1] = srchFrom + "";
                    tblSearch.addRow(rows);

                    rows[0] = "Date To:";
                    rows[1] = srchTo + "";
                    tblSearch.addRow(rows);

                    if (bSeeAllUsers) {
                        rows[0] = "Created By:";
                        rows[1] = userDDL.toString();
                        tblSearch.addRow(rows);
                    }

                    String[] rowsButton = new String[1];
                    rowsButton[0] = "<center>" +
                            UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch_form", true) +
                            "</center>";
                    // The search button row spans both columns.
                    tblSearch.addRow(rowsButton, new String[]{"colspan=2"});


                    out.println(tblSearch.displayTable());
                    out.println("</form>");


                    // Results are queried and listed only after a submit, never on a fresh visit.
                    if (!bDateChoicesReset) {
                        boolean bToDelay = false;
                        // A usable to-date is one that is not empty, not the string "null" and
                        // does not start with "-----". It is parsed and moved forward one day, so
                        // a to-date of day D matches runs completed before the start of D+1.
                        if ((!"".equals(dateTo)) && !(dateTo.startsWith("-----")) && !(dateTo.equals("null"))) {
                            bToDelay = true;
                            // The shared static formatter is locked for every parse and format on
                            // it here, so request threads never use it at the same time.
                            synchronized (DateInputCtrl.dateOnlyFormat) { reqCal.setTime(DateInputCtrl.dateOnlyFormat.parse(dateTo)); }
                            reqCal.add(Calendar.DATE, 1);
                        }

                        String runsQuery;
                        // Builds SELECT * on the run table, always limited to the current company
                        // and ordered newest first. Each filter adds an " AND ..." clause only
                        // when it is not the sentinel, or an empty string otherwise. Single quotes
                        // in status and type are doubled so each value stays inside its SQL string
                        // literal.
                        synchronized (DateInputCtrl.dateOnlyFormat) {
                                runsQuery = austin.util.SQLConstJSP.getSelectQuery(new String[]{"*"},
                                        "tctg_epr_entry_processor_run",
                                        true,
                                        false,
                                        null,
                                        new String[]{
                                                "epr_company_id = " + ctx.getCompanyId(),
                                                (!_ALL.equals(srchByUserId)) ? " AND epr_user_id = " + StringUtils.checkInt(srchByUserId, -1) + "" : "",
                                                (!_ALL.equals(srchByStatus)) ? " AND epr_status = '" + srchByStatus.replace("'", "''") + "'" : "",
                                                (!_ALL.equals(srchByType)) ? " AND epr_type = '" + srchByType.replace("'", "''") + "'" : "",
                                                (!dateFrom.equals("null")) && (!"".equals(dateFrom)) && (!dateFrom.startsWith("-----")) ? " AND " + austin.util.DBConst.getTimeStampDatePartStr("epr_start_time") + " >= " + austin.util.DBConst.getDateFormatStr(austin.util.SQLConstJava.getComparatorDateFormat(ctx, austin.web.webobjects.controls.DateInputCtrl.dateOnlyFormat.format(ctx.getDateContext().addDateForJava(austin.web.webobjects.controls.DateInputCtrl.dateOnlyFormat.parse(dateFrom))))) : "",
                                                (bToDelay) ? " AND (" + austin.util.DBConst.getTimeStampDatePartStr("epr_completion_time") + " < " + austin.util.DBConst.getDateFormatStr(austin.util.SQLConstJava.getComparatorDateFormat(ctx, austin.web.webobjects.controls.DateInputCtrl.dateOnlyFormat.format(ctx.getDateContext().addDateForJava(reqCal.getTime())))) + " OR epr_completion_time IS NULL" + ")" : ""
                                        },
                                        false, null, false, null, true,
                                        new String[]{
                                                " epr_start_time DESC "
                                        });
                        }
                        // Runs the assembled query and returns one object per matching row,
                        // already in start-time order.
                        austin.gendb.GenCtgEprEntryProcessorRun[] runs = austin.gendb.GenCtgEprEntryProcessorRunTable.execDynQuery(ctx, runsQuery);

                        String[] columns = {"Id", "Type", "Status", "Container", "Entry Size", "Processor Log", "Start Time", "End Time",
                                "Execution Time(s)", "Error Log"};

                        austin.jspTools.TableBean tbl = new austin.jspTools.TableBean(req, ctx, subMenu, "Entry Processor Runs",
                                columns.length, columns, null);
                        tbl.setConfigurable(true);
                        tbl.setMsgIfEmpty("No Entry Processor Status Found");

                        // One table row per run; the list is left empty when no run matches, and
                        // the table then shows the empty message.
                        for (int i = 0; i < runs.length; i++) {

                            java.util.Date endDtTm = runs[i].getCompletionTime();
                            String startDate = ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(runs[i].getStartTime()));
                            String endDate = "";

                            // Running runs have no end date or duration; those cells stay empty.
                            if (!austin.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db.equals(String.valueOf(runs[i].getStatus())))
                                endDate = ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(endDtTm));


                            int id = runs[i].getRunId();
                            String durationStr = "";
                            // Duration in seconds from the end and start times in milliseconds: a
                            // run from 10:00:00.000 to 10:01:30.500 lasts 90,500 ms and shows
                            // "90.5".
                            if (!austin.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db.equals(String.valueOf(runs[i].getStatus()))) {

                                java.lang.Double d = new Double((endDtTm.getTime() - runs[i].getStartTime().getTime()) + "");
                                Double d1 = new Double(d.doubleValue() / 1000);
                                durationStr = d1 + "";
                            }
                            String logStr = runs[i].getDigest();

                            // For a running run the log cell shows live progress from the status
                            // manager, a percentage followed by "[current/total]", such as
                            // "[40/200]", in place of the stored digest.
                            if (austin.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db.equals(String.valueOf(runs[i].getStatus()))) {
                                logStr = UtilBean.displayPercentComplete(ctx.getEntryProcessorStatusMgr().getPercentage(id)) + "&nbsp; " +
                                        "[" + ctx.getEntryProcessorStatusMgr().getCurrentEntry(id) + "/" + ctx.getEntryProcessorStatusMgr().getTotalEntries(id) + "]";

                            }

                            // Catalog and category tree containers show their type and name; any
                            // other container type shows "N/A".
                            String containerDesc = "N/A";
                            if (austin.enum_.gen.ContainerTypeEnum.CATALOG_ENUM.db.equals(runs[i].getContainerType()))
                                containerDesc = austin.enum_.gen.ContainerTypeEnum.CATALOG_ENUM.toString(ctx) +
                                        " [" + ((INamed) ctx.getCatalogMgr().getCatalogById(runs[i].getContainerId())).getName() + "]";
                            else if (austin.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM.db.equals(runs[i].getContainerType()))
                                containerDesc = austin.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM.toString(ctx) +
                                        " [" + ((INamed) ctx.getCatalogMgr().getCategoryTreeById(runs[i].getContainerId())).getName() + "]";



                            // Action that opens the run's stored document, located by user name,
                            // run type, start time and run id.
                            austin.web.webactions.gen.ViewDocStoreDocWA vdswa =
                                    new austin.web.webactions.gen.ViewDocStoreDocWA(ctx,
                                    AbstractEntryProcessor.buildDocPath(ctx, ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getUsername(),
                                    runs[i].getType(), runs[i].getStartTime(), id));

                            // The type lookup returns null for a type code not in the type enum;
                            // such a run gets no row.
                            if (null ==
                                    austin.enum_.gen.EntryProcessorTypeEnum.getEnumFromDbName(runs[i].getType())) {
                                continue;  // runs of an unknown type are not listed
                            }

                            // Cell order must match the ten column names declared above.
                            tbl.addRow(new String[]{
                                        id + "",
                                        austin.enum_.gen.EntryProcessorTypeEnum.getEnumFromDbName(runs[i].getType()).toString(ctx),
                                        austin.enum_.gen.EntryProcessorStatusEnum.getEnumFromDbName(String.valueOf(runs[i].getStatus())).toString(ctx),
                                        containerDesc,
                                        runs[i].getEntryCnt() + "",
                                        logStr,
                                        startDate,
                                        endDate,
                                        durationStr,
                                        vdswa.getSubmit(true)});
                        }
                        out.println(tbl.displayTable());

                    }


                    out.write("\n\n");
                    // Prints a form whose hidden fields carry the search criteria, escaped by
                    // attrValue. A null date becomes the text "null", which the query code treats
                    // as no date filter on the next request.
                    out.print(austin.jspTools.TableBean.displayForm(ctx, subMenu, params));
                    out.write("\n");
                    // Adds the form and script that the log links in the Error Log column submit.
                    out.print(austin.web.webactions.gen.ViewDocStoreDocWA.getFormAndJS(ctx, null));
                    out.write("\n\n<script language=\"JavaScript\">\n" +
                            "    function check_srch_form() {\n" +
                            "        // need to add date check to prevent \"search from date\" to be later than \"search to date\"\n" +
                            "        return true;\n" +
                            "        //        var f = document.srch_form;\n" +
                            "        //        var s = \"\"\n" +
                            "        //        + checkDate(f, \"srch_from\", \"\", \"Date From\")\n" +
                            "        //        + checkDate(f, \"srch_to\", \"\", \"Date To\");\n" +
                            "        //        if (s == \"\")\n" +
                            "        //        return true;\n" +
                            "        //        showFormError(s);\n" +
                            "        //        return false;\n" +
                            "    }\n" +
                            "</script>\n" +
                            "\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");

                    out.write("\n\n\n<!-- start footer -->\n\n");

                }   //end valid test


                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


                // Footer script: client time since page start, then server time from the timer.
                out.write("\n\n<script>\n" +
                        "if (null != initialTime)\n" +
                        "{\n" +
                        "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" +
                        "}\n");

                /* stop the timer and collect the data */

                try {
                    // A failure while stopping the timer or updating statistics is only printed,
                    // so the footer and closing tags are still written.
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");


                    // Adds this request's server time to the statistics kept for this page.
                    AustinPerformance.update(subMenu, timer.getDiff());
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }


                out.write("\n// alert(sPerformance);\n" +
                        "</script>\n\n");

                out.println(
                        ctx.getGUIContext().getLook().displayBottomRow(subMenu)
                );


                out.write("       \n\n</body>\n" +
                        "</html>\n");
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
            catch (Throwable t) {

                // Default error output: a script that sends the top window to the static error
                // page.
                String sError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                        austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";

                try {
                    // Errors not of the application's own exception type are logged with their
                    // stack trace.
                    if (!(t instanceof austin.error.AustinException))
                        austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);

                    // Only when exception_visible is "true" and the context is Austin is the
                    // redirect replaced by the stack trace, formatted by the error helper.
                    if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        t.printStackTrace(pw);
                        sError = austin.jspTools.UtilBean.showError(ctx, cw.toString());
                        pw.close();
                    }
                }
                catch (Throwable t2) {
                }

                finally {
                    // Runs even if logging or formatting failed, so the browser always gets some
                    // error output.
                    out.println(sError);
                }
            }
            finally {

                /* ALWAYS ALWAYS cleanup in any case */

                try {
                    // Cleans up the database context first; the performance log is then written
                    // and committed inside a transaction, and any failure in those steps rolls it
                    // back.
                    ctx.getDBContext().cleanUp();

                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                }
                catch (Throwable t) {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                }
                finally {
                    ctx.getDBContext().cleanUp();
                }
                // Always pairs with the register call made at the start of the page.
                FuzaoThread.unregisterThread();
            }	//end -- completely guard against even uncatchable exceptions

            ///forward to another URL if it's set
            if (null == ctx ||
                    null == ctx.getGUIContext() ||
                    !ctx.getGUIContext().isJSPForwardSet()) {
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                return;
            }    //end forward 
            else {
                // A forward URL set by page code causes a server-side forward after rendering; its
                // parameters become a query string.
                StringBuffer sb = new StringBuffer("");
                java.util.HashMap hm = ctx.getGUIContext().getJSPForwardParams();


                // The first parameter starts with "?" and later ones with "&": {a=1, b=2} gives
                // "?a=1&b=2", in whatever order the map iterates.
                if (null != hm && hm.size() > 0) {
                    int i = 0;
                    java.util.Set s = hm.entrySet();
                    java.util.Iterator it = s.iterator();
                    while (it.hasNext()) {
                        Map.Entry me = (Map.Entry) it.next();
                        String paramName = (String) me.getKey();
                        String paramValue = (String) me.getValue();
                        if (i == 0)
                            sb.append("?" + paramName + "=" + paramValue + "");
                        else
                            sb.append("&" + paramName + "=" + paramValue + "");
                        i++;
                    }
                }
                // Rendered output is discarded so the forwarded page writes to an empty response.
                out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());
                return;
            }
            

        } catch (Exception e) {
            // Clears partial output before the container's error page renders the exception.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) pageContext.handlePageException(e);
        } catch (Error er) {
            throw er;
        } catch (Throwable t) {
            // Non-Exception, non-Error throwables are wrapped so the method only throws its
            // declared exception types.
            throw new ServletException(t);
        } finally {
            // Flushes buffered output and returns the page context to the factory on every path,
            // including returns and rethrows.
            if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
                ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

    // Escapes a value for use inside a double-quoted HTML attribute; null becomes "null"
    private static String attrValue(String value) {
        // A null value becomes the four characters "null"; callers rely on this for missing dates.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Five characters are replaced by entities, so a"b<c becomes a&quot;b&lt;c; all other
            // characters are copied unchanged.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        // The result is at least as long as the input.
        return sb.toString();
    }
}
