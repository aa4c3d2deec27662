/*
 * Serves an administration page that lists the current schema's tables and indexes as checkboxes
 * and, when the form is posted back, runs an analyze statement for each selected name that the
 * schema dictionary confirms. `_jspService` runs in a fixed order: it finds or creates the session
 * context, forwards to login when unauthenticated, and checks access and locale. It then writes
 * the header, menu path and session-timeout script, runs the analyze step, lists the checkbox
 * form, and finishes with the footer, performance logging and a commit or rollback. The helpers
 * `loadNames` and `loadIndexTables` read the dictionary into a set and a map that the analyze
 * loops use to filter submitted names. A database connection is acquired and released twice in
 * sequence, once for analyzing and once for listing, each in its own finally block.
 */
package administration;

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
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.SQLConstJSP;
import austin.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class analyze_db extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page id that drives the title, URLs, access check, menu path, activity log entry and every
     * performance-log key on this page; the form also posts back to this same page object.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ANALYZE_DB;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/analyze_db.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Set once by `_jspx_init`; the method is synchronized, so concurrent first requests still
     * flip the flag only once, and nothing else is initialised behind it.
     */
    private boolean _jspx_inited = false;

    /**
     * Runs the query on the caller's statement and collects column 1 of every row into a
     * `HashSet`, so repeated values collapse to one entry and an empty result gives an empty set.
     * The `ResultSet` is closed in finally even when reading fails, which leaves the statement
     * free for the next query.
     */
    private static Set loadNames(Statement stmt, String sql) throws java.sql.SQLException {
        Set names = new HashSet();
        ResultSet rs = stmt.executeQuery(sql);
        try {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        } finally {
            rs.close();
        }
        return names;
    }

    /**
     * Maps each index name in USER_INDEXES to the name of the table it belongs to. The ResultSet
     * is always closed; the Statement stays open for the caller to reuse.
     */
    private static Map loadIndexTables(Statement stmt) throws java.sql.SQLException {
        Map tables = new HashMap();
        ResultSet rs = stmt.executeQuery("SELECT INDEX_NAME, TABLE_NAME FROM USER_INDEXES");
        try {
            while (rs.next()) {
                // A repeated index name would replace the earlier entry, so the map keeps the last
                // table read for that name.
                tables.put(rs.getString(1), rs.getString(2));
            }
        } finally {
            rs.close();
        }
        return tables;
    }

    /**
     * Called at the start of every request; after the first call the synchronized check does
     * nothing further.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {

            _jspx_inited = true;
        }
    }

    /**
     * Handles one request end to end. Output goes through an 8192-character buffer, so headers,
     * `clear()` and `forward()` stay possible until the buffer fills. Inner try blocks separate
     * page errors, which show an error script, from the footer work, which always runs.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments ask for a session, an 8192-character buffer and autoflush; the session is
            // needed below because the context is stored in session scope.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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

            // Three no-cache headers keep browsers and proxies from reusing a stale copy, so the
            // table and index lists and the analyze results always come from a fresh request.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");


            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the configured charset; it still
            // takes effect because nothing has been flushed yet.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");


            AustinContext ctx = null;
            // Locking the session makes the lookup and creation atomic, so two concurrent requests
            // from one session cannot each create a context and have one overwrite the other.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);

                if (ctx == null) {
                    try {
                        ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");

            // For an unauthenticated user, the requested URI is stored (after `validateGotoURL`)
            // as the post-login target. The buffered output is then discarded, because a forward
            // needs an empty buffer, and the request goes to the login page.
            if (!((austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {


                HttpServletRequest fuz_request = new FuzaoRequest(request);
                String targetURL = ctx.getGUIContext().validateGotoURL(fuz_request.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(targetURL);


                out.write("\n");

                out.clear();
                {
                    pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                }


                // if we're forwarding away then kick out
                return;
            }

            try {


                // Registers this page for the current thread; the matching `unregisterThread` call
                // sits in the outer finally, so it runs even when the page fails.
                austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                FuzaoRequest fuz_request = new FuzaoRequest(request);


                // Reset clears timings from earlier requests in this session; the "Page::" entry
                // opened here is closed in the finally block before the log is dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // True only when this page is not one of the listed exempt page ids and the user
                // lacks the object action named by the page id plus "__view".
                boolean noViewAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

                boolean austinFlag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                // Pages whose id starts with "HELP_" are never invalidated. Otherwise the context
                // is marked invalid, which makes the body print a privilege warning instead of the
                // page and then set it valid again.
                if ((noViewAccess || austinFlag) && (!ctx.getPageId(subMenu).startsWith("HELP_"))) {
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                final int company_id = ctx.getCompanyId();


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
                out.write(
                        "\n" +
                        "<script language=\"JavaScript\">\n" +
                        "    var pagectx = new Object();\n" +
                        "</script>\n" +
                        "\n" +
                        "<script>var initialTime = (new Date()).valueOf();</script>\n");


                AustinTimer stopWatch = new AustinTimer();


                // Splits the locale parameter on underscores into up to three parts. For example
                // "en_US" gives language "en", country "US" and an empty variant, and "fr" gives
                // "fr" with empty country and variant.
                if (null != fuz_request.getParameter("locale")) {
                    String locale = fuz_request.getParameter("locale");
                    String language = "";
                    String country = "";
                    String variant = "";
                    StringTokenizer tokenizer = new StringTokenizer(locale, "_");
                    if (tokenizer.hasMoreTokens()) {
                        language = tokenizer.nextToken();
                        if (tokenizer.hasMoreTokens()) {
                            country = tokenizer.nextToken();
                            if (tokenizer.hasMoreTokens()) {
                                variant = tokenizer.nextToken();
                            }
                        }
                    }
                    ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
                }


                // Only bit 0 of the log flag matters: a flag of 3 gives 3 & 1 = 1 and logs, while
                // 2 gives 0 and does not. An Austin user's entry is filed under the context's
                // current company; other users' entries are filed under their own company.
                if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(((IUserData) ctx.getSecurityContext()).getUserId(), ctx.isAustin() ? company_id : ((IUserData) ctx.getSecurityContext()).getCompanyId(), subMenu, new Date()));
                }

                // Records the current page in the local context.
                ctx.getLocalContext().setPage(subMenu);

                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


                // A display_look parameter rebuilds the look before its style sheet is printed
                // further down, so the new look already applies to this response.
                if (null != fuz_request.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(fuz_request.getParameter("display_look"));
                }

                out.write("\n\n\n<html>\n<head>\n<title>");
                out.print(Tools.displayTitle(ctx, subMenu));
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");


                out.write(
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
                        "\n");

                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");


                // The inactivity limit is read from configuration, with 1800 passed as the
                // fallback. The warning comes one sixth of the limit before expiry: for 1800 that
                // is 300 seconds, so the timer fires at (1800 − 300) × 1000 = 1,500,000 ms and the
                // message says 300 / 60 = 5 minutes.
                int max_session_inactive_time = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                int seconds_before_warning = max_session_inactive_time / 6;

                // The script arms a timer. When it fires and enough time has passed since the last
                // post, it asks the user whether to reset the session. IE4 submits a hidden form
                // into a hidden iframe, and other browsers use a small popup that writes and
                // submits its own form. If not enough time has passed, the timer is re-armed for
                // the remaining milliseconds.
                out.write(
                        "\n" +
                        "<script language=\"JavaScript\">\n" +
                        "\n" +
                        "\n" +
                        "    setLastPostTime();\n" +
                        "    function resetTrigoSessionIE4()\n" +
                        "    {\n" +
                        "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                        "        if (timeSinceLastPost >= ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        ")\n" +
                        "        {\n" +
                        "            if (window.confirm(\"Your session will time-out in ");
                // Integer division: a limit of 100 seconds gives a 16-second warning, shown as 0
                // minutes.
                out.print(seconds_before_warning / 60);
                out.write(
                        " minutes. Would you like to reset your session with the server?\"))\n" +
                        "            {\n" +
                        "                var f = document.reset_session_form;\n" +
                        "                f.submit();\n" +
                        "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        ");\n" +
                        "            }\n" +
                        "        }\n" +
                        "        else\n" +
                        "        {\n" +
                        "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        "-timeSinceLastPost);\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    function resetTrigoSessionPopup(a) {\n" +
                        "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                        "        if (timeSinceLastPost >= ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        ")\n" +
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
                out.print(seconds_before_warning / 60);
                out.write(
                        " minutes. Would you like to reset your session with the server?\"))');\n" +
                        "            reset_session_window.document.writeln('    {');\n" +
                        "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" +
                        "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        ");');\n" +
                        "            reset_session_window.document.writeln('    }');\n" +
                        "            reset_session_window.document.writeln('<\\/script>');\n" +
                        "            reset_session_window.document.writeln('</body></html>');\n" +
                        "            reset_session_window.close();\n" +
                        "        }\n" +
                        "        else\n" +
                        "        {\n" +
                        "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        "-timeSinceLastPost);\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    if (IE4)\n" +
                        "    {\n" +
                        "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" +
                        "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" +
                        "        document.writeln(\" action='/blank.jsp'></form>\");\n" +
                        "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        ");\n" +
                        "    }\n" +
                        "    else\n" +
                        "    {\n" +
                        "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_session_inactive_time - seconds_before_warning) * 1000);
                out.write(
                        ");\n" +
                        "    }\n" +
                        "</script>\n" +
                        "\n" +
                        "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n" +
                        "\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


                // `before` becomes the full breadcrumb table; `after` collects the cells, and each
                // parent's cell is put in front of it.
                StringBuffer before = new StringBuffer();
                StringBuffer after = new StringBuffer();

                TopMenu2 currentTopMenu = ctx.getMenu(subMenu);

                {
                    IColorScheme cs = ctx.getGUIContext().getColorScheme(currentTopMenu.getColorSchemeName());
                    before.append("<table cellspacing=" + 0 + " cellpadding=" + 1 + " border=" + 0 + "> <tr> ");

                    // The last cell is the current page's name, unlinked and stretched to fill the
                    // row width.
                    after.append("<td valign='middle' nowrap " + "style='font-size:" + 7 + "pt'" + " width='100%'" + ">");
                    after.append("<b><font color='" + "#111111" + "'>");
                    after.append(currentTopMenu.getMainPageName(ctx));
                    after.append("</font></b></td>");

                    // Each step up the menu tree builds a new buffer holding the parent's linked
                    // cell and a separator, then appends the previous cells. For a chain A → B →
                    // current C, the finished row reads A, separator, B, separator, C. The topmost
                    // menu shows its name, and the others show their main page name.
                    while (currentTopMenu.getParentMenu() != null) {
                        currentTopMenu = currentTopMenu.getParentMenu();

                        String displayTitle = null == currentTopMenu.getParentMenu() ? currentTopMenu.getName() : currentTopMenu.getMainPageName(ctx);

                        StringBuffer temp = after;

                        after = new StringBuffer();
                        after.append("<td valign='middle' nowrap " + "style='font-size:" + 7 + "pt'" + ">");
                        after.append("<a " + "target=rightframe" + " href='");
                        after.append(ctx.getPageURL(currentTopMenu.getMainPageId()));
                        after.append("'>");
                        after.append("<b><font color='" + "#111111" + "'>");
                        after.append(displayTitle);
                        after.append("</font></b></a></td>");
                        after.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
                        after.append(temp);
                    }

                    // Wraps the cells in the table opened above; the finished HTML is printed into
                    // a JavaScript string that sets the parent document's `path_of_active_page`
                    // element.
                    before.append(after);

                    before.append("</tr></table>");
                }


                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");


                // For pages with the add flag, the script builds a link to this page and passes it
                // to the left frame's `LastVisitedModule` instance. Each frame in the chain is
                // checked for null first, so the script does nothing outside the expected
                // frameset. The link HTML is escaped for use inside the JS string.
                if (ctx.getPageAddFlag(subMenu)) {
                    String anagram = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

                    out.write(
                            "\n" +
                            "   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write(
                            "';\n" +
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
                            "               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    out.print(StringUtils.escapeForJS(anagram));
                    out.write("');\n" +
                            "           }\n" +
                            "        }\n" +
                            "    }\n" +
                            "");
                }


                out.write(
                        "\n" +
                        "\n" +
                        "if (window.parent)\n" +
                        "{\n" +
                        "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n" +
                        "    {\n" +
                        "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(before.toString());
                out.write(
                        "\";\n" +
                        "    }\n" +
                        "}\n" +
                        "\n" +
                        "</script>\n" +
                        "\n");

                // Closes the header timing and opens the body timing; the body entry is closed
                // after the form or the privilege warning.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


                // An invalid context shows only a warning in place of the page body. It is then
                // set valid again, so the flag affects just this one response.
                if (!ctx.isValid()) {

                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page." + "<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid(true);
                } else {


                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n");



    // `getParameterValues` returns null when no checkbox of that name was posted, so a plain page
    // view leaves both arrays null and skips the analyze branches.
    Connection connection = null;
    String[] tableNames = fuz_request.getParameterValues("table_names");
    String[] indexNames = fuz_request.getParameterValues("index_names");


    Statement stmt = null;

    try {

                    // This connection serves the analyze step only; it is released in the finally
                    // block below, and a new one is taken for the listing.
                    connection = ctx.getDBContext().getConnection();
                    stmt = connection.createStatement();

                    // Do the analyze first
                    
                    Set knownTables = new HashSet();
                    Map indexTables = new HashMap();
                    // The table names and the index-to-table map are loaded only when something was
                    // submitted; a plain page view runs no dictionary queries here and leaves both empty.
                    if (tableNames != null || indexNames != null) {
                        // Both are read through the same Statement one after the other; each loader
                        // closes its ResultSet before returning, so the next query can safely reuse
                        // the statement.
                        knownTables = loadNames(stmt, "SELECT TABLE_NAME FROM USER_TABLES");
                        indexTables = loadIndexTables(stmt);
                    }

                    // A table is analyzed only when its submitted name is in the `USER_TABLES`
                    // set; unknown names are skipped without error.
                    if (tableNames != null) {
                        for(int i=0, size=tableNames.length; i<size; i++){
                            // `HashSet.contains` is an exact, case-sensitive match: a submitted
                            // "EMP" matches a dictionary entry "EMP", but "emp" is skipped.
                            if (!knownTables.contains(tableNames[i])) continue;
                            stmt.execute(SQLConstJSP.getAnalyzeTableSQL(tableNames[i]));
                        }

                        out.println(UtilBean.showResult(ctx, "Analyze Table Successful. "+tableNames.length+" Table(s) Analyzed."));
                    }

                    if (indexNames != null) {
                        for(int i=0, size=indexNames.length; i<size; i++){
                            // An index is analyzed only when it appears in the schema lists; the
                            // table passed with it is the one USER_INDEXES records as its owner.
                            String indexTable = (String) indexTables.get(indexNames[i]);
                            // A null entry means the name is not in `USER_INDEXES`; an index whose
                            // owning table is missing from the table set is skipped as well.
                            if (indexTable == null || !knownTables.contains(indexTable)) continue;
                            stmt.execute(SQLConstJSP.getAnalyzeIndexSQL(indexTable, indexNames[i]));
                        }

                        // Two result lines are printed for the index branch, one for the analyze
                        // step and one for the alter step.
                        out.println(UtilBean.showResult(ctx, "Analyze Index Successful. "+indexNames.length+" Index(es) Analyzed."));
                        out.println(UtilBean.showResult(ctx, "Alter Index Successful. "+indexNames.length+" Index(es) Altered."));
                    }



     } catch (Exception e) {
        // Any failure, including one in the middle of the loops, is shown as an error message and
        // ends the analyze step there. Statements already executed are not undone here, and the
        // listing below still runs.
        out.println(UtilBean.showError(ctx, e.toString()));
    } finally {
        // `stmt` is still null if getting the connection or creating the statement failed, hence
        // the check; the connection is handed back in every case.
        if (stmt != null) stmt.close();
        ctx.getDBContext().releaseConnection(connection);
    }


                    out.write("\n");
                    // The form posts back to this same page, so a submission runs the analyze
                    // block above before the lists are shown again.
                    out.write("\n<form method=\"post\" name=\"analyze_db_frm\" action=\"");
                    out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ANALYZE_DB));
                    out.write("\" onSubmit='return true'>\n");


    TableBean dataTable = null;
    
    // Both queries are sorted by name so the checkboxes appear in alphabetical order, four per
    // row.
    String sqlTables = "SELECT TABLE_NAME FROM USER_TABLES ORDER BY TABLE_NAME";
    String sqlIndexes = "SELECT INDEX_NAME FROM USER_INDEXES ORDER BY INDEX_NAME";
    final int num_col=4;

    String tableName = null;
    String indexName = null;

    Statement stmtTables = null;
    ResultSet rsTables = null;

    try{
                    // The variable from the analyze step is reused for a newly acquired
                    // connection, released in this block's finally.
                    connection = ctx.getDBContext().getConnection();
                    stmtTables = connection.createStatement();
                    stmtTables.execute(sqlTables);
                    rsTables = stmtTables.getResultSet();

                    String[] cellWidth = {"235","235","235","235"};

                    // `getResultSet` gives null only when `execute` produced an update count
                    // instead of rows; for these SELECTs the table is built.
                    if (rsTables != null) {

                        String cellVal[] = null;

                        dataTable = new TableBean(fuz_request, ctx, subMenu, "Table Names", num_col, null, cellWidth, "");

                        cellVal = new String[num_col];
                        // The first row holds only a select-all checkbox for the table_names group
                        // in column 0; the other three cells stay null.
                        cellVal[0] = UtilBean.getAllCheckBox("Select All Tables", "table_names");
                        dataTable.addRow(cellVal);

                        // Each pass packs up to four rows into one table row. The loop's `next()`
                        // moves onto the first name, and each following cell first moves on and
                        // checks `isAfterLast`. With six tables this gives one full row and a
                        // second row of two names, with two null cells.
                        while(rsTables.next()){

                            int col = 0;
                            cellVal = new String[num_col];

                            // first
                            tableName = rsTables.getString(1);
                            // The checkbox value is the dictionary name itself, which the submit
                            // branch later matches against the `USER_TABLES` set.
                            cellVal[col++] = "<input type='checkbox' name='table_names' value='"+tableName+"'>&nbsp"+tableName;
                            rsTables.next(); // go to next row

                            // second
                            if (!rsTables.isAfterLast()) {
                                tableName = rsTables.getString(1);
                                cellVal[col++] = "<input type='checkbox' name='table_names' value='"+tableName+"'>&nbsp"+tableName;
                                rsTables.next(); // go to next row
                            }

                            // third
                            if (!rsTables.isAfterLast()) {
                                tableName = rsTables.getString(1);
                                cellVal[col++] = "<input type='checkbox' name='table_names' value='"+tableName+"'>&nbsp"+tableName;
                                rsTables.next(); // go to next row
                            }

                            // fourth
                            if (!rsTables.isAfterLast()) {
                                tableName = rsTables.getString(1);
                                // The fourth cell does not advance the cursor; the while
                                // condition's `next()` does, and that call moves to the first name
                                // of the next row.
                                cellVal[col] = "<input type='checkbox' name='table_names' value='"+tableName+"'>&nbsp"+tableName;
                            }


                            dataTable.addRow(cellVal);
                        }

                        out.println(dataTable.displayTable());
                    }
                    out.write("<br><br>");

                    // Reusing the statement for a new query closes the table result set, as JDBC
                    // does when a statement executes again; the variable is then pointed at the
                    // index rows.
                    stmtTables.execute(sqlIndexes);
                    rsTables = stmtTables.getResultSet();

                    if (rsTables != null) {

                        String cellVal[] = null;

                        dataTable = new TableBean(fuz_request, ctx, subMenu, "Index Names", num_col, null, cellWidth, "");

                        cellVal = new String[num_col];
                        // Same layout as the table list: a select-all row first, then rows of four
                        // index checkboxes named index_names.
                        cellVal[0] = UtilBean.getAllCheckBox("Select All Indexes", "index_names");
                        dataTable.addRow(cellVal);

                        while(rsTables.next()){

                            int col = 0;
                            cellVal = new String[num_col];

                            // first
                            indexName = rsTables.getString(1);
                            cellVal[col++] = "<input type='checkbox' name='index_names' value='"+indexName+"'>&nbsp"+indexName;
                            rsTables.next(); // go to next row

                            // second
                            if (!rsTables.isAfterLast()) {
                                indexName = rsTables.getString(1);
                                cellVal[col++] = "<input type='checkbox' name='index_names' value='"+indexName+"'>&nbsp"+indexName;
                                rsTables.next(); // go to next row
                            }

                            // third
                            if (!rsTables.isAfterLast()) {
                                indexName = rsTables.getString(1);
                                cellVal[col++] = "<input type='checkbox' name='index_names' value='"+indexName+"'>&nbsp"+indexName;
                                rsTables.next(); // go to next row
                            }

                            // fourth
                            if (!rsTables.isAfterLast()) {
                                indexName = rsTables.getString(1);
                                cellVal[col] = "<input type='checkbox' name='index_names' value='"+indexName+"'>&nbsp"+indexName;
                            }


                            dataTable.addRow(cellVal);
                        }

                        out.println(dataTable.displayTable());
                    }


        } catch (Exception e){
       // An error here is shown in place of the remaining lists; any table list already printed
       // stays on the page.
       out.println(UtilBean.showError(ctx, e.toString()));

    } finally {
        // Closes whichever result set the variable last held, then the statement, and hands the
        // connection back.
        if (rsTables != null) rsTables.close();
        if (stmtTables != null) stmtTables.close();
        ctx.getDBContext().releaseConnection(connection);
    }


                    out.write("\n<br>\n");

                    // Writes the submit button for analyze_db_frm; the checked boxes travel as the
                    // repeated table_names and index_names parameters read at the top of the body.
                    out.print(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.COMMON_MAP_SUBMIT), "Analyze Selected Tables and Indexes", "analyze_db_frm", true));
                    out.write("\n</form>\n<br><br>\n\n");

                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");


                }

                // Closes the body timing, whether the form or the privilege warning was written.
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


                // Client time is measured from the initialTime value set near the top of the
                // response.
                out.write(
                        "\n" +
                        "\n" +
                        "<script>\n" +
                        "if (null != initialTime)\n" +
                        "{\n" +
                        "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" +
                        "}\n");

                // Server time comes from the stopwatch created before the header. Any failure
                // while stopping it or updating the shared performance statistics is printed and
                // swallowed, so timing never breaks the page.
                try {
                    stopWatch.stop();
                    out.println("sPerformance += \"[Server (ms): " + stopWatch.getDiff() + "]\";");

                    AustinPerformance.update(subMenu, stopWatch.getDiff());
                } catch (Throwable tmpThowable) {
                    tmpThowable.printStackTrace();
                }

                out.write("\n// alert(sPerformance);\n");
                out.write("</script>\n\n");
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
            } catch (Throwable e) {
                // By default, a failure sends the top window to the static error page. Only when
                // the exception_visible setting is "true" and the user `isAustin()` is the stack
                // trace shown instead. Problems inside this handling are swallowed, and the
                // finally block still prints whichever error string was chosen.
                String errorString =
                        "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";

                try {
                    if (!(e instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", e);

                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
                        java.io.PrintWriter writer = new java.io.PrintWriter(cw);
                        e.printStackTrace(writer);
                        errorString = UtilBean.showError(ctx, cw.toString());
                        writer.close();
                    }
                } catch (Throwable tmpException) {
                } finally {
                    out.println(errorString);
                }
            } finally {

                // Always runs. It cleans up the DB context, closes the page timing, then dumps the
                // performance log inside a transaction that is committed. If any step throws, the
                // transaction is rolled back and logged, and cleanup runs again in finally.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable e) {
                    ctx.getDBContext().rollback();

                    e.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", e);
                } finally {
                    ctx.getDBContext().cleanUp();
                }

                // Pairs with `registerJSP` at the start of the page body.
                austin.util.FuzaoThread.unregisterThread();
            }


            // With no forward target recorded in the GUI context, the response is finished with
            // trailing newlines. Otherwise the target URL is rebuilt with its stored parameters
            // and the request is forwarded.
            if ((null == ctx) || (null == ctx.getGUIContext()) || !ctx.getGUIContext().isJSPForwardSet()) {


                out.write("\n");
                out.write("\n");
                out.write("\n");
            } else {

                StringBuffer toAppend = new StringBuffer("");
                HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
                // Builds the query string by prefixing the first parameter with "?" and the rest
                // with "&". For example, {a=1, b=2} gives "?a=1&b=2", in whatever order the
                // HashMap iterates.
                if ((null != jspForwardParams) && (jspForwardParams.size() > 0)) {
                    Iterator iterator = jspForwardParams.entrySet().iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        Map.Entry mapEntry = (Map.Entry) iterator.next();
                        String tmpName = (String) mapEntry.getKey();
                        String tmpVal = (String) mapEntry.getValue();
                        if (0 == index) {
                            toAppend.append(("?" + tmpName + "=" + tmpVal) + "");
                        } else {
                            toAppend.append(("&" + tmpName + "=" + tmpVal) + "");
                        }
                        index++;
                    }
                }


                // The buffered page output is discarded so the forwarded page starts with an empty
                // response.
                out.clear();
                {
                    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + toAppend.toString());
                }

            }
        } catch (Exception t) {
            // Exceptions clear any buffered output and go to the page-exception handler, Errors
            // are rethrown unchanged, and any other Throwable is wrapped in a `ServletException`.
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        } catch (Error t) {
            throw t;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes the writer and releases the page context on every path, including after a
            // forward or an exception.
            if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
                ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
