/*
 * Renders the scripts console page, which lists the scripts of one script type, filtered by the
 * first letter of their names, in a paged table. On each request it takes the per-session
 * AustinContext, creating it if it is absent, and sends unauthenticated users to the login page.
 * It then checks view access, writes the shared page header (locale, activity log, look,
 * session-timeout script and breadcrumb) and builds the listing with displayScripts. The request
 * parameters script_type and alpha drive the listing, and the alphabet links and hidden forms
 * carry them back to this page; stripMarkup cleans both before they are echoed. A failure in the
 * page body becomes a script that sends the browser to the static error page, and the performance
 * log is always closed and written in a finally block. If a forward URL is left on the GUI
 * context, the buffered output is dropped and the request is forwarded there with its parameters.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.enum_.gen.TableRowsPerPageEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.interpreter.util.ScriptManager;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.security.interfaces.IUserSettingMgr;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.NewScriptWA;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 *  Displays a list of Austin Scripts
 *
 */

public class scripts_console extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page identifier used throughout the request: for the page URL, the access check, the perf
     * log keys, the activity log record, the breadcrumb and the table bean.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE;
    final static String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/scripts_console.jsp#1 $";
    final static String cvsTagName = "$Name:  $";

    /**
     * Display all the scripts of the given Script types
     *
     * @param  ctx context
     * @param  table TableBean used to display
     * @param  ste scriptType enum
     * @param  alphaFilter applies the filter to the script name to display
     * @throws  AustinException if error occurs
     */
    public void displayScripts(AustinContext ctx, TableBean table, ScriptTypeEnum ste,
            String alphaFilter) throws AustinException {
        // Both images are fetched once, outside the row loop, and reused for every row's button.
        MessageBundle.Image imgEdit = ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        MessageBundle.Image imgView = ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        // A single permission decides two things: whether the header shows an add button, and
        // whether non-generated scripts get an edit button rather than a view button.
        boolean canAddOrEditScripts = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                ObjectActionInfo.Script__create_modify_scripts);

        ScriptManager mgr = new ScriptManager(ctx);
        int scriptType = ste.num;
        String scriptTypeStr = ste.toString(ctx);

        // Without create or modify access, the header's second cell is an empty centered cell.
        String btnAdd = canAddOrEditScripts ? new NewScriptWA(ctx, scriptType).getSubmit(true) : "";

        table.addHeader(new String[] { scriptTypeStr, "<center>" + btnAdd + "</center>" });

        // Each entry is a pair: index 0 is the script name, and index 1 is the GENERATED
        // attribute, which is compared against "yes" below.
        String[][] scriptNameWithAttrib = mgr.getScriptNamesWithAttrib(ste,
                DocAttrsEnum.GENERATED_ENUM);

        // Sorts the pairs by name, ignoring case, so that "apply" and "Batch" list in that order
        // even though uppercase letters sort first in plain string order.
        Arrays.sort(scriptNameWithAttrib, new Comparator() {
            public int compare(Object o1, Object o2) {
                String[] a1 = (String[]) o1;
                String[] a2 = (String[]) o2;
                return a1[0].compareToIgnoreCase(a2[0]);
            }
        }); // Sort the array.

        String[] rowData = new String[2];
        //  and display it
        if ((null != scriptNameWithAttrib) && (scriptNameWithAttrib.length > 0)) {
            for (int i = 0; i < scriptNameWithAttrib.length; i++) {
                String scriptName = scriptNameWithAttrib[i][0];
                //--------------------------------------------------------------------------------------
                //--- Showing only the Script starting the alphaFilter specified
                if (alphaFilter.equals("All")
                        || scriptName.substring(0, 1).equalsIgnoreCase(alphaFilter)
                        || (alphaFilter.equals("Other") && !Character.isLetter(scriptName
                                .charAt(0)))) {
                    // A script is treated as generated only when its attribute is exactly "yes"; a
                    // missing or different value counts as hand-written.
                    boolean fIsGenerated = "yes".equals(scriptNameWithAttrib[i][1]);

                    // Calls the page's submitScriptForm function, which posts script_form to the
                    // edit page. The name is escaped for JavaScript first and then for HTML,
                    // because it sits inside a JS string that is itself inside a single-quoted
                    // HTML attribute.
                    String onClickHandler = "onclick='submitScriptForm(\"false\", \""
                            + StringUtils.escapeForHTML(StringUtils.escapeForJS(scriptName)) + "\", \"" + scriptType + "\"); return false'";

                    rowData[0] = StringUtils.escapeForHTML(scriptName);
                    // Generated scripts always get the view button, even for users with edit
                    // rights. Non-generated scripts get the edit button only with that right. Both
                    // buttons share the same onclick handler.
                    if (!fIsGenerated && canAddOrEditScripts) {
                        rowData[1] = "<center>"
                                + UtilBean.getSubmitButtonJS(ctx, imgEdit, onClickHandler, true)
                                + "</center>";
                    }
                    else {
                        rowData[1] = "<center>"
                                + UtilBean.getSubmitButtonJS(ctx, imgView, onClickHandler, true)
                                + "</center>";
                    }

                    table.addRow(rowData);
                }
            }
        }
        else { //  no script found
            // Used when the array is empty. When a filter simply matches no names, the table gets
            // no rows at all and this message does not appear.
            rowData[0] = "No " + scriptTypeStr + " found";
            rowData[1] = "";
            table.addRow(rowData);
        }
    }

    /**
     * Removes characters that would let a request value break out of the
     * HTML attributes and JavaScript strings it is written into
     */
    private static String stripMarkup(String value) {
        // Null passes through unchanged, so callers must still handle a null result.
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Drops any character found among the six listed (angle brackets, both quote kinds,
            // ampersand, backslash) and keeps everything else in order; for example, a'b<c becomes
            // abc.
            if ("<>\"'&\\".indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests see a consistent flag; after the first call
     * this does nothing.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a page context with a session, an 8192-character buffer and autoflush.
            // Because output is buffered, the later header and content-type calls and out.clear()
            // before a forward still work.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
            out.write("\n");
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



            // These three headers tell browsers and proxies not to cache the page, so each visit
            // rebuilds the listing from the current scripts.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

            // Replaces the ISO-8859-1 content type set above with the configured charset. This
            // still takes effect because only buffered newlines have been written so far.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write('\n');

            austin.context.AustinContext ctx = null;
            boolean _jspx_forward = false;
            // Locking the session means two parallel requests from one user cannot each create and
            // store their own context.
            synchronized (session) {
                ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx",
                        PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    _jspx_forward = true;
                    try {
                        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(
                                this.getClass().getClassLoader(),
                                "austin.context.AustinContext");
                    }
                    catch (Exception exc) {
                        throw new ServletException(
                                " Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");

            // For an unauthenticated user, the requested URI is checked with validateGotoURL and
            // stored as the forward URL. The buffered output is then discarded and the request
            // forwarded to the login page, and nothing below runs.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                HttpServletRequest fuzaoRequest = new FuzaoRequest(request);

                String validatedHostAndURL = ctx.getGUIContext().validateGotoURL(
                        fuzaoRequest.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(validatedHostAndURL);

                out.write("\n");
                if (true) {
                    out.clear();
                    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)
                            + "");
                    return;
                }
            }

            // Everything from here to the end of the page body runs inside this try. Its finally
            // closes the "Page::" perf entry begun below, writes the perf log and unregisters the
            // thread.
            try {
                // DEBUG
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

                // The perf log is reset at the start of each request, so the dump in the finally
                // covers only this page's timings.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // Because the ternary binds looser than ||, accessValid is the negation of the
                // whole chain. It is true only when the page is none of the listed exempt pages
                // and the user lacks its "<pageId>__view" right. The flag being true means access
                // is denied, and in that case (or for an Austin-only page viewed by a non-Austin
                // user) the context is marked invalid, unless the page id starts with HELP_.
                boolean accessValid = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
                        || ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                        || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        || subMenu == ResourceList.PAGE_OBJ_RENDERER
                        || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ? false : true;

                // Austin only?  Deny access if not AUSTIN administrator   
                boolean fIsAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() ? true
                        : false;

                // if does not have required security OR is austin only and not an austin user
                if ((accessValid || fIsAustinOnly)
                        && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    // logout and return
                    ctx.setValid(false);
                }

                // Records this page as the current submenu on the GUI context.
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                // Read here, before the body, and used by the activity log below when an Austin
                // user is the one being recorded.
                int companyId = ctx.getCompanyId();

            out.write("\n\n");

    //---------------- Begin Update JavaScript Performance API  -----------------------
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

            // initialTime is read by the closing script at the end of the page to compute
            // client-side milliseconds. It is written twice, and the later assignment wins.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

            // Stopped near the end of the page; its difference is printed as the server time and
            // fed into AustinPerformance.
            AustinTimer timer = new AustinTimer();

    //==========================================================
    //                        Begin
    //==========================================================

            // set locale for this call if passed in
            if (null != fuzaoRequest.getParameter("locale")) {
                // The value is split on underscores into language, country and variant. For
                // example, "fr_CA" gives language fr, country CA and an empty variant.
                // StringTokenizer skips empty tokens, so "_CA" yields language CA.
                String newLocale = fuzaoRequest.getParameter("locale");
    
                // split into country, language, variant
                String country = "";
                String language = "";
                String variant = "";
    
                StringTokenizer st = new StringTokenizer(newLocale, "_");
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

            // If user setting to log then insert record
            if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
                int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                int insertCompanyId;
                // If an austin user and still a "disguised" _companyId is overriding this recording to this
                // user's home company.
                if (ctx.isAustin()) {
                    // For Austin users, the record uses the context's current company id read
                    // above; other users are recorded against the company in their own security
                    // data.
                    insertCompanyId = companyId;
                }
                else { // user is undisguised
                    insertCompanyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();
                }
                GenSecLogUseractivity value = new GenSecLogUseractivity(userId, insertCompanyId,
                        subMenu, new Date());
                // Inserts one record holding the user, the company, this page and the current
                // time.
                GenSecLogUseractivityTable.insert(ctx, value);
            }

            ctx.getLocalContext().setPage(subMenu);
            // Opens the header timing entry; it is closed once the breadcrumb script has been
            // written.
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

            // get the look
            if (null != fuzaoRequest.getParameter("display_look")) {
                // A display_look parameter rebuilds the look before the stylesheet and fonts below
                // are read from it.
                ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
            }

            out.write("\n\n\n<html>\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print( Const.CHARSET_VALUE );
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");

    // Falls back to 1800 seconds when the setting is missing or not an integer. The warning comes
    // one sixth of the timeout before it expires: with 1800, idleTimeout is 300, so the prompt
    // fires after (1800-300)*1000 = 1500000 ms and reads "5 minutes".
    int sessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int idleTimeout = ( sessionTimeout / 6 ) ;

            // The client script re-arms its timer for the time left until the warning point, using
            // the last post time. If the user accepts the prompt, a reset form is submitted,
            // either in a hidden iframe or in a small popup window, depending on the IE4 flag.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print(idleTimeout / 60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print(idleTimeout / 60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print(((sessionTimeout-idleTimeout)*1000));
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


            // sb ends up holding the full breadcrumb table, and sbMenu holds its cells. The
            // current page's name is the last cell and is shown without a link.
            StringBuffer sb = new StringBuffer();
            StringBuffer sbMenu = new StringBuffer();

            austin.menu.TopMenu2 menu = ctx.getMenu(subMenu);
            austin.menu.interfaces.IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(
                    menu.getColorSchemeName());

            sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            sbMenu.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            sbMenu.append("<b><font color='#111111'>");
            sbMenu.append(menu.getMainPageName(ctx));
            sbMenu.append("</font></b></td>");

            // Walks up toward the root menu. Each parent's cell and a separator are placed in
            // front of what has been built so far, so the root ends up leftmost; for example Admin
            // > Tools > Scripts Console.
            while (menu.getParentMenu() != null) {
                menu = menu.getParentMenu();

                // The top-level menu shows its own name, and intermediate menus show their main
                // page name.
                String menuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);

                // A fresh buffer is needed so the parent's cell can come first, with the earlier
                // cells appended after it.
                StringBuffer aTmp = sbMenu;
                sbMenu = new StringBuffer();

                sbMenu.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                sbMenu.append(ctx.getPageURL(menu.getMainPageId()));
                sbMenu.append("'><b><font color='#111111'>");
                sbMenu.append(menuName);
                sbMenu.append("</font></b></a></td>");
                sbMenu.append("<td valign='middle'>"
                        + colorScheme.getSeparatorImgTag(ctx) + "</td>");

                sbMenu.append(aTmp);
            }

            sb.append(sbMenu);
            sb.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

            // Only pages with the add flag register a link with the left frame's
            // LastVisitedModule, and only when the frame chain top.frames[0].frames[0].frames[0]
            // exists in the browser.
            if (ctx.getPageAddFlag(subMenu)) {
                String bookmark_str = "<a class=popupMenu target=rightframe href=\""
                        + ctx.getPageURL(subMenu) + "\">"
                        + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" "
                        + "onMouseOut=this.style.backgroundColor=\"\">"
                        + ctx.getPageTitle(subMenu) + "</td></a>";

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            // The link markup is escaped for JavaScript because it is written inside a
            // single-quoted JS string.
            out.print(StringUtils.escapeForJS(bookmark_str));
            out.write("');\n           }\n        }\n    }\n");

            } // if page flag is present

            // Puts the breadcrumb HTML into the parent window's path_of_active_page element when
            // that element exists. The markup is printed inside a double-quoted JS string, and
            // every HTML attribute in sb uses single quotes.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(sb.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");

            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    //-------------------------------------------------------------------------------
    if (ctx.isValid()) {

            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");


            // Falls back to the first script type's database name and to the "All" filter when the
            // parameters are absent. Quote, angle bracket, ampersand and backslash characters are
            // removed before the values are echoed into attributes and JavaScript strings below.
            String scriptTypeStr = stripMarkup(StringUtils.checkString(fuzaoRequest.getParameter("script_type"),
                    ScriptTypeEnum.dbNames[0]));
            String alphaFilter = stripMarkup(StringUtils.checkString(fuzaoRequest.getParameter("alpha"), "All"));

            BackLink backLink = new BackLink(fuzaoRequest);
            // consoleLink carries hidden script_type and alpha inputs. Forms that include it
            // return to the console with the same type and filter.
            BackLink consoleLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), " Scripts Console",
                    "<input type=hidden name=script_type value='" + scriptTypeStr
                            + "'>" + "<input type=hidden name=alpha value='"
                            + alphaFilter + "'>");

            out.write("\n<table border='0' cellspacing='0' cellpadding='0' height='2' width='200'>\n  <tr>\n    <td rowspan='5' width=26 valign=top>\n      <table width='26' border='0' cellspacing='0' cellpadding='0' height='100%'>\n        <tr>\n          <td colspan='3' height='33'><img src='/locales/en_US/images/nav/type_picker_topleft_cap.gif' width='26' height='33'></td>\n        </tr>\n        <tr>\n          <td bgcolor='a4a4a4' width='1' height='100%'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n          <td bgcolor='d4d4d4' width='1' height='100%'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n          <td width=24 valign='top' height='100%' bgcolor=b4b4b4><img src='/locales/en_US/images/newlook/spacer.gif' width='24' height='1'></td>\n        </tr>\n        <tr>\n          <td colspan='3' height='8'><img src='/locales/en_US/images/nav/type_picker_btmleft_cap.gif' width='26' height='8'></td>\n        </tr>\n      </table>\n    </td>\n    <td height='1' bgcolor='a4a4a4'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n    <td rowspan='5' width=26 valign=top>\n      <table width='8' border='0' cellspacing='0' cellpadding='0' height='100%'>\n        <tr>\n          <td colspan='3' height='8'><img src='/locales/en_US/images/nav/type_picker_topright_cap.gif' width='8' height='8'></td>\n        </tr>\n        <tr>\n          <td width=24 valign='middle' height='100%' bgcolor=b4b4b4><img src='/locales/en_US/images/newlook/spacer.gif' width='6'></td>\n          <td bgcolor='646464' width='1' height='100%'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n          <td bgcolor='000000' width='1' height='100%'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n        </tr>\n        <tr>\n          <td colspan='3' height='8'><img src='/locales/en_US/images/nav/type_picker_btmright_cap.gif' width='8' height='8'></td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n\n  <tr>\n    <td height='1' bgcolor='d4d4d4'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n  </tr>\n\n  <tr>\n    <td bgcolor='#b4b4b4' nowrap valign='top' width='100%'>\n      <table width='100%' border='0' cellspacing='0' cellpadding='3'>\n        <tr>\n          <td>\n            <table width='100%' border='0' cellspacing='0' cellpadding='2'>\n    <form name='script_type_form'>\n              <tr>\n                <td width=25%>\n\n    ");
                  // Changing the type reposts the page with the current letter filter, so
                  // switching types keeps the selected letter.
                  SelectInputCtrl typeCtrl = UtilBean.dropDownCtrl(ctx, "script_type_dropdown",
                          ScriptTypeEnum.getDbNames(), ScriptTypeEnum.getStrValues(ctx),
                          scriptTypeStr, "onchange='submitScriptTypeDropDown(\"" + alphaFilter
                                  + "\"); return false'", true);

                  typeCtrl.setWidth("600");
                  out.println(typeCtrl);

            out.write("\n                </td>\n              </tr>\n    </form>\n            </table>\n            <table width='100%' border='0' cellspacing='0' cellpadding='1'>\n              <tr>\n                <td>\n                  <table width='100%' border='0' cellspacing='0' cellpadding='0' height='20'>\n                    <tr>\n                      <td rowspan='5' width=20><img src='/locales/en_US/images/nav/type_picker_ABC_left_cap.gif' height=20 width=20 border=0></td>\n                      <td height='1' bgcolor='e4e4e4'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n                      <td rowspan='5' width=20><img src='/locales/en_US/images/nav/type_picker_ABC_right_cap.gif' height=20 width=20 border=0></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000'>\n\n");

                  char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
                          'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

                  // The alphabet bar offers All, A to Z and Other. Whichever one equals the
                  // current filter is shown in red; the letter comparison is case-sensitive, so a
                  // lowercase "b" highlights nothing.
                  out.println("<b>.&nbsp;<a href='#' onclick='submitScriptConsole(\""
                          + scriptTypeStr + "\", \"All\"); return false;'>"
                          + (("All".equals(alphaFilter)) ? "<font color=#FF0000>" : "") + "All"
                          + ("All".equals(alphaFilter) ? "</font>" : "") + "</a>");

                  for (int i = 0; i < letters.length; i++) {
                      String letter = "" + letters[i];
                      out.println("&nbsp;.&nbsp;<a href='#' onclick='submitScriptConsole(\""
                              + scriptTypeStr + "\", \"" + letters[i] + "\"); return false;'>"
                              + ((alphaFilter.equals(letter)) ? "<font color=#FF0000>" : "")
                              + letters[i] + (alphaFilter.equals(letter) ? "</font>" : "")
                              + "</a>");
                  }

                  out.println("&nbsp;.&nbsp;<a href='#' onclick='submitScriptConsole(\""
                          + scriptTypeStr + "\", \"Other\"); return false;'>"
                          + ("Other".equals(alphaFilter) ? "<font color=#FF0000>" : "") + "Other"
                          + ("Other".equals(alphaFilter) ? "</font>" : "") + "</a>");
                  out.println(".</b>");

            out.write("\n\n                      </font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n                    </tr>\n                  </table>\n                </td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr>\n    <td height='1' bgcolor='646464'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n  </tr>\n  <tr>\n    <td height='1' bgcolor='040404'><img src='/locales/en_US/images/newlook/spacer.gif' width='1' height='1'></td>\n  </tr>\n</table>\n<p>\n");

            // A two-column table matching the name and button cells that displayScripts writes.
            TableBean tbl = new TableBean(fuzaoRequest, ctx, subMenu, "Scripts Console", 2, null,
                    null, "");

            //  Pagination
        String strNum = ((IUserSettingMgr)ctx.getSecurityContext() ).getUserSettingValue( UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db,
               TableRowsPerPageEnum.SCRIPTS_CONSOLE_ENUM.db );
               // The page size comes from the user's setting, then from configuration, then falls
               // back to "20". A value that does not parse, or is zero or negative, also becomes
               // 20; for example "abc" parses to -1 and becomes 20.
               if ( null  == strNum) strNum = Configuration.getValue( TableRowsPerPageEnum.SCRIPTS_CONSOLE_ENUM.db, "20");
               int rowsPerPage = -1;
                 try {rowsPerPage = Integer.parseInt(strNum);} catch (Exception exc) { rowsPerPage = -1; }
               if ( rowsPerPage <=0 ) rowsPerPage = Integer.parseInt( "20" );
        tbl.setPageSize( rowsPerPage );


            // Maps the cleaned type name back to its enum and fills the table, applying the letter
            // filter while the rows are added.
            displayScripts(ctx, tbl, ScriptTypeEnum.getEnumFromDbName(scriptTypeStr), alphaFilter);
            out.println(tbl.displayTable());

            out.write("\n\n\n\n");

            // The scroller is written from the look using this button group, and the group's
            // buttons are then printed after it.
            ButtonList btnGroup = new ButtonList();
            btnGroup.addButton(ctx, backLink);
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btnGroup));
            out.println(btnGroup.toString());

            // script_form is posted by submitScriptForm with the clicked script's name and type;
            // doit is fixed to edit. Its consoleLink fields give the edit page a way back here.
            out.write("\n\n<form method=post name=script_form action='");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT));
            out.write("'>\n    <input type=hidden name=script_name>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
            out.print("script_type");
            out.write(">\n    ");
            out.print(consoleLink.getIntoForm());
            // submit_script_form reposts to this page with doit set to view. The alphabet links
            // and the type dropdown fill in its type and alpha fields through submitScriptConsole.
            out.write("\n</form>\n\n<form method=post name=submit_script_form action='");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE));
            out.write("' target=\"_self\">\n\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=script_type value='");
            out.print(scriptTypeStr);
            out.write("'>\n    <input type=hidden name=alpha value='");
            out.print(alphaFilter);
            out.write("'>\n    ");
            out.print(consoleLink.getIntoForm());
            out.write("\n</form>\n\n<script language=\"JavaScript\">\n\n    function submitScriptTypeDropDown(alpha)\n    {\n        var script_type = getSelectedValue(document.script_type_form.script_type_dropdown).value;\n        submitScriptConsole(script_type, alpha);\n    }\n\n    function submitScriptConsole(script_type, alpha)\n    {\n        var formObj = document.submit_script_form;\n        formObj.doit.value = 'view';\n        formObj.script_type.value = script_type;\n        formObj.alpha.value = alpha;\n        //alert('submitting with type->'+ script_type + ' and alpha->'+alpha);\n        formObj.submit();\n        return true;\n    }\n\n\n    function submitScriptForm(bNew, sName, sType, iSequence) {\n        var f = document.script_form;\n        f.script_name.value = sName;\n        f.");
            out.print("script_type");
            out.write(".value = sType;\n        f.submit();\n        return true;\n    }\n</script>\n\n");
            // Emits NewScriptWA's form and script, built with consoleLink as its return link.
            out.print(NewScriptWA.getFormAndJS(ctx, consoleLink));
            out.write("\n\n");
            // Writes TableBean's form for this page.
            out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu, true));
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");

            out.write("\n\n\n<!-- start footer -->\n\n");

}
// if not set, display that you don't have access
else {
     // Reached when the access check above marked the context invalid. After the warning, the flag
     // is set back to true, so the next page request starts from a valid context and runs its own
     // check.
     out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
     out.println("You do not have privilege to access this page.<br>");
     out.println(ctx.getGUIContext().getLook().endParagraph());
     ctx.setValid(true);
}

            // Closes the body timing entry whichever branch ran.
            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // The client time is measured from initialTime; the server time from the timer is
            // appended next, as another line of the same script.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

            try {
                // A failure while stopping the timer or updating the statistics is only printed,
                // so the closing script and the page footer are still written.
                timer.stop();
                out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

                // update the statistics
                AustinPerformance.update(subMenu, timer.getDiff());
            }
            catch (Throwable t) { t.printStackTrace(); }

            out.write("\n// alert(sPerformance);\n</script>\n\n");

            // The look's bottom row closes the page before the body and html end tags.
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
                // By default the browser is sent to the static error page. The whole top document
                // is redirected, not just this frame.
                String errorScript = "<script language=\"JavaScript\">" + "\n"
                        + "top.document.location.href = \""
                        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n"
                        + "</script>" + "\n";

                try {
                    // AustinException failures are not logged here; every other throwable is
                    // logged to jsp.footer.
                    if (!(t instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }

                    // Only when exception_visible is exactly "true" and the user is an Austin user
                    // is the stack trace shown through UtilBean.showError instead of the redirect.
                    if ("true".equals(Configuration.getValue("exception_visible", ""))
                            && ctx.isAustin())
                    {
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        t.printStackTrace(pw);
                        errorScript = UtilBean.showError(ctx, cw.toString());
                        pw.close();
                    }
                }
                catch (Throwable tt) {}
                finally { out.println(errorScript); }
            } finally {
                // Runs on both success and failure. It cleans up the DB context, ends the page
                // perf entry, then writes the perf log in its own transaction and commits. A
                // failure there is rolled back and logged, and cleanUp runs again either way.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                    // write performace log and clear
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

                // DEBUG
                FuzaoThread.unregisterThread();
            }

            // Without a pending forward URL, the request ends here with the rendered page.
            if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
            out.write("\n");
            out.write("\n");
            out.write("\n");

            return;
            }

            // dynamic forward to content page, when it needs to,
            // with query string parameters if any
            StringBuffer sbDynamicForward = new StringBuffer("");

            // Builds a query string from the forward parameters: the first pair gets "?" and later
            // pairs get "&", as in ?a=1&b=2. Pair order follows HashMap iteration, and keys and
            // values are appended without encoding.
            HashMap mpParams = ctx.getGUIContext().getJSPForwardParams();
            if (null != mpParams && mpParams.size() > 0) {
                Set params = mpParams.entrySet();
                Iterator iterator = params.iterator();
                int count = 0;
                while( iterator.hasNext() ) {
                    Map.Entry mEntry = (Map.Entry) iterator.next();
                    String key = (String) mEntry.getKey();
                    String value = (String) mEntry.getValue();
                    if (count == 0) {
                        sbDynamicForward.append("?" + key + "=" +  value + "");
                    }
                    else {
                        sbDynamicForward.append("&" + key + "=" +  value + "");
                    }
                    count++;
                }
            }

            // Clears the buffered page so that only the forward target's output reaches the
            // client.
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbDynamicForward.toString());
        } catch (Exception e) {
            // Clears any buffered output, then lets the page context handle the exception. Errors
            // are rethrown unchanged, and other throwables are wrapped in a ServletException.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }

            if (pageContext != null) {
                pageContext.handlePageException(e);
            }
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new ServletException(t);
        }
        finally {
            // Flushes any remaining output and returns the page context to the factory on every
            // path, including the early returns after the login forward and at the end of the
            // page.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
