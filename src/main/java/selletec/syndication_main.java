/*
 * Renders the export console page as HTML for a logged-in user, or forwards an unauthenticated one
 * to the login page. Each request goes through a session-scoped AustinContext. That context
 * supplies security, locale, menus, the look, the performance log and the database context, all
 * keyed by the static subMenu page id. The page writes a head section with a session-timeout
 * warning script and a breadcrumb. It then writes either a no-privilege warning or an
 * ExportConsole table with its buttons and the hidden helper forms. It ends with a performance
 * footer. A finally block always commits the performance log and unregisters the thread, and the
 * page may then forward to a URL stored in the GUI context.
 */
package selletec;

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
import austin.util.ButtonList;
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

import trigo_console.export.ExportConsole;
import trigo_console.interfaces.IConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.JobStatus;

/**
 * The container calls _jspService once per request on a shared instance, so all per-request state
 * lives in local variables. The only fields are the one-shot init flag and the static page id.
 */
public class syndication_main extends HttpJspBase {

    public syndication_main() {
    }
    /**
     * Set to true by the first _jspx_init call and never reset; nothing else reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Runs at the start of every request, but only the first call flips the flag. Being
     * synchronized means two first requests cannot both see it as false.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    /**
     * Page id that drives every lookup on this page: URL, page id string, title, menu, access
     * check, perf labels and the user-activity log entry. It is static and not final, so it is
     * shared by all requests and instances.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EXPORT_CENTER;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/syndication_main.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Uses request parameters "locale" and "display_look", both optional. The result is one of
     * three things: a forward to the login page, a full HTML page, or that page cleared and
     * replaced by a forward to a URL the context has stored.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        // Exceptions thrown anywhere below are handed to the page context's exception handling by
        // the outer catch. Errors are rethrown and other Throwables are wrapped.
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // First content type; it is replaced further down by one built from
            // Const.CHARSET_VALUE before any real markup is written.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, session required (so the session used below is not
            // null), an 8192-character buffer and auto-flush enabled.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // Whitespace-only output. It stays in the 8192-character buffer, so the login forward
            // and the final forward can still clear it.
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

            //=====================================================================
            //
            // 2. disable browser cache
            //=====================================================================
            //

            // HTTP 1.0
            response.setHeader("Pragma", "no-cache");
            // Proxies
            response.setHeader("Expires", "-1");
            // HTTP 1.1
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // Content type using the configured charset; the same value is echoed in the meta tag
            // of the head section so the header and markup agree.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");

            //=====================================================================
            //
            // 1. get context
            //=====================================================================
            AustinContext austinCtx = null;
            // Locking on the session makes the lookup and the creation of the context one step, so
            // parallel requests of the same session share one AustinContext instead of each
            // storing its own.
            synchronized (session) {
                // Scope 3 is PageContext.SESSION_SCOPE, so the context persists across every page
                // of the session under the name "ctx".
                austinCtx = (AustinContext) pageContext.getAttribute("ctx", 3);
                if (austinCtx == null) {
                    try {
                        // Creates the context through java.beans.Beans using this class's loader,
                        // the way a useBean tag would.
                        austinCtx = (AustinContext) Beans.instantiate(
                                this.getClass().getClassLoader(),
                                "austin.context.AustinContext");
                    } catch (Exception e) {
                        // Any creation failure ends the request with a ServletException that keeps
                        // the original cause.
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
                    }
                    // Stored before the lock is released, so later requests of this session find
                    // it and skip creation.
                    pageContext.setAttribute("ctx", austinCtx, 3);
                }
            }

            out.write("\n");


            // Only an authenticated security context reaches the rendering branch. Otherwise the
            // requested URI is validated and kept as the forward URL for the login page, and this
            // page forwards there.
            if (!((ISecurityAuthenticationHandler) austinCtx.getSecurityContext()).isValid()) {
                //=====================================================================
                //
                // 3. verify security
                //=====================================================================
                //
                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

                // validate the goto URL
                String validatedURL = austinCtx.getGUIContext().validateGotoURL(
                        fuzaoRequest.getRequestURI());
                // Remembered on the session-scoped GUI context, so it outlives this request and
                // the login page can read it.
                austinCtx.getGUIContext().setJSPForwardURL(validatedURL);

                out.write("\n");

                // Drops the buffered whitespace; forwarding needs an uncommitted response, which
                // holds here because only newlines are buffered.
                out.clear();
                // Tools.getURL resolves the login page id to a URL; the empty string concatenation
                // makes the argument a plain String.
                pageContext.forward(Tools.getURL(
                                    austinCtx,
                                    ResourceList.PAGE_OBJ_ENTER_LOGIN)
                                 + "");
                // Returning skips the rendering and the final forward block, but the outer finally
                // still flushes and releases the page context.
                return;
            } else {

                // registerJSP is the first call inside this try, so the matching unregisterThread
                // in the finally runs even when registration or any later step throws.
                try {
                    //
                    // register thread
                    //
                    FuzaoThread.registerJSP(austinCtx.getPageURL(subMenu));
                    //
                    // initialize context and libraries
                    //
                    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                    // Clears earlier entries from the session-wide perf log before the outer
                    // "Page::" timer is started. That timer is ended in the finally just before
                    // the log is dumped.
                    austinCtx.getPerfLog().reset();
                    austinCtx.getPerfLog().begin("Page::" + austinCtx.getPageURL(subMenu));

                    // True only when the page is not one of the exempt page ids and the security
                    // context denies the action named by the page id plus "__view". Thanks to
                    // short-circuit &&, hasAccess is not called for the no-privilege and sign-out
                    // pages.
                    boolean noPriv =
                      (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                      (!((ISecurityAccessHandler) austinCtx.getSecurityContext())
                        .hasAccess(ObjectActionInfo.getObjectActionId(austinCtx.getPageId(subMenu) + "__view"))) &&
                      (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                      (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                      (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);


                    // False only for a page flagged Austin-only when the current user is not an
                    // Austin user. In other words, mayViewPage means "this user may see this page".
                    boolean mayViewPage = !(austinCtx.getPageAustinOnlyFlag(subMenu) && !austinCtx.isAustin());
                    // Page ids starting with "HELP_" (indexOf returns 0) are never invalidated.
                    // Any other page is marked invalid when access is missing or when the page is
                    // flagged Austin-only and isAustin() is false.
                    if ((noPriv || !mayViewPage) && austinCtx.getPageId(subMenu).indexOf("HELP_") != 0) {
                      // The flag is read by the body section, which prints a warning instead of
                      // the console and then sets it back to true. Because the context is
                      // session-scoped, skipping that reset would carry the state into the next
                      // page.
                      austinCtx.setValid(false);
                    }



                    //=====================================================================
                    //
                    // 5. check if page access is valid for the user (AccessHandler.hasAccess)
                    //=====================================================================
                    //



                    //=====================================================================
                    //
                    // 6. Set current sub-menu
                    //
                    // we need to set the submenu here so that when doing the header, we
                    // can set the look of the TOP menu page
                    //=====================================================================
                    //
                    austinCtx.getGUIContext().setCurrentSubMenu(subMenu);

                    //
                    // Get company
                    //
                    int id = austinCtx.getCompanyId();





                    // Whitespace-only output left before the head markup starts.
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
                    // Client-side start time; the footer script subtracts it from the current time
                    // to report client milliseconds.
                    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                    // Declares the pagectx object and sets initialTime again; the footer reads
                    // whichever assignment ran last.
                    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                    //=====================================================================
                    //
                    // 7. set context
                    //=====================================================================
                    //
                    AustinTimer austinTimer = new AustinTimer();
                    //
                    // set locale
                    //
                    if (null != fuzaoRequest.getParameter("locale")) {
                        // Runs only when the parameter is present; missing parts default to "", so
                        // a value with fewer fields still builds a Locale.
                        String locstr = fuzaoRequest.getParameter("locale");
                        String country = "";
                        String language = "";
                        String variant = "";

                        //
                        // format is "language_country_variant"
                        //
                        StringTokenizer tokens = new StringTokenizer(locstr, "_");
                        // Split on "_" into language, country and variant in that order; tokens
                        // after the third are ignored. StringTokenizer skips empty tokens, so
                        // "_CA" gives language "CA", while "fr_CA" gives language "fr" and country
                        // "CA".
                        if (tokens.hasMoreTokens()) {
                            language = tokens.nextToken();
                            if (tokens.hasMoreTokens()) {
                                country = tokens.nextToken();
                                if (tokens.hasMoreTokens()) {
                                    variant = tokens.nextToken();
                                }
                            }
                        }

                        //
                        // set new locale
                        //
                        austinCtx.getLocaleContext().setLocale(new Locale(language, country, variant));
                    }
                    //
                    // User Log
                    //
                    if (1 == (((IUserData) austinCtx.getSecurityContext()).getLogFlag() & 1)) {
                        // Reached only when bit 0 of the user's log flag is set: a flag of 3 gives
                        // 3 & 1 = 1 and logs, a flag of 2 gives 0 and does not.
                        int user_id = ((IUserData) austinCtx.getSecurityContext()).getUserId();
                        // -1 is only a placeholder; both branches below overwrite it.
                        int comp_id = -1;
                        // When isAustin() is true, the context company id read earlier is logged;
                        // any other user is logged under the company id of their own security
                        // data.
                        if (true == austinCtx.isAustin()) {
                            comp_id = id;
                        } else {
                            comp_id = ((IUserData) austinCtx.getSecurityContext()).getCompanyId();
                        }
                        // One activity row per page view, made of user, company, this page id and
                        // the current time.
                        GenSecLogUseractivity genSecLogUseractivity = new GenSecLogUseractivity(user_id,
                                comp_id,
                                subMenu,
                                new java.util.Date());
                        GenSecLogUseractivityTable.insert(austinCtx, genSecLogUseractivity);
                    }
                    //
                    // Page context
                    //
                    austinCtx.getLocalContext().setPage(subMenu);
                    //=====================================================================
                    //
                    // Print page header
                    //=====================================================================
                    //
                    austinCtx.getPerfLog().begin("Page::Header::" + austinCtx.getPageURL(subMenu));

                    //
                    // set the look if any
                    //
                    if (null != fuzaoRequest.getParameter("display_look") ) {
                        // Must run before getLook() is used for the stylesheet below, so a look
                        // chosen by parameter already applies to this response.
                        austinCtx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                    }

                    // Title text comes from Tools.displayTitle for this page id.
                    out.write("\n\n\n<html>\n<head>\n<title>");
                    out.print( Tools.displayTitle(austinCtx, subMenu) );
                    out.write("</title>\n");
                    out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
                    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                    out.print( Const.CHARSET_VALUE );
                    out.write("\">\n\n");
                    out.print(austin.jspTools.UtilBean.getHeadFont());
                    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                    out.write("\n\n");

                    // Stylesheet of the current look, which may be the one just built from
                    // display_look.
                    out.print(austinCtx.getGUIContext().getLook().getStyleSheet());
                    out.write("\n\n");
                    out.print(austin.jspTools.UtilBean.getAppFont(austinCtx));
                    out.write("\n\n");

                    out.write("\n<script language=\"JavaScript\">\n\n");

                    // Session lifetime in seconds, read from configuration; 1800 is the default
                    // handed to checkInt.
                    int max_inactive_interval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
                    // Warning lead time as a sixth of the lifetime, by integer division: 1800
                    // gives 300 seconds.
                    int before_time_out_time = max_inactive_interval / 6;

                    // Emits resetTrigoSessionIE4. It warns once the time since the last post
                    // reaches the threshold and offers to submit reset_session_form. Otherwise it
                    // re-arms itself for the time still left.
                    out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    // Threshold in milliseconds: (1800 - 300) * 1000 = 1,500,000, so the warning
                    // fires 25 minutes after the last post.
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                    // Minutes shown in the warning use integer division: 300 / 60 = 5, while a
                    // 100-second lifetime gives 16 / 60 = 0.
                    out.print( before_time_out_time / 60 );
                    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    // Emits resetTrigoSessionPopup, which does the same check but writes the
                    // confirm and a reset form into a small popup window that the opener re-arms.
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    // The popup is 100 by 100 and centered from screen.availHeight and
                    // screen.availWidth when those are available, otherwise placed at 0.
                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                    out.print( before_time_out_time / 60 );
                    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    // IE4 browsers get a hidden iframe as the target of reset_session_form, so
                    // submitting it resets the session without leaving the page. Other browsers
                    // use the popup variant; both first fire after the same threshold.
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (max_inactive_interval - before_time_out_time) * 1000 );
                    out.write(");\n    }\n</script>\n\n");

                    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    out.print(austin.jspTools.UtilBean.getToolbarPos(austinCtx));
                    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");

                    out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n");
                    out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                    // menuText holds the finished breadcrumb table; crumbText is rebuilt on each
                    // step of the parent walk.
                    StringBuffer menuText = new StringBuffer();
                    StringBuffer crumbText = new StringBuffer();
                    // Menu of this page; its color scheme supplies the separator image placed
                    // between breadcrumb cells.
                    TopMenu2 currentMenu = austinCtx.getMenu(subMenu);
                    IColorScheme colorScheme = austinCtx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

                    // Attributes here use single quotes so the finished markup can sit inside the
                    // double-quoted JavaScript string written further down.
                    menuText.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                    // The current page's cell takes width 100% so the parent cells stay packed to
                    // the left.
                    crumbText.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\' width=\'100%\'>");

                    // print header of the current page
                    crumbText.append("<b><font color=\'#111111\'>");
                    // The current page is shown as bold text without a link, unlike the parent
                    // cells added below.
                    crumbText.append(currentMenu.getMainPageName(austinCtx));
                    crumbText.append("</font></b></td>");

                    // Walks up to the root, each pass prepending a linked cell and a separator, so
                    // the final order is root first. For root A, parent B and current C: after one
                    // pass the text is B, separator, C; after the next it is A, separator, B,
                    // separator, C.
                    while (null != currentMenu.getParentMenu()) {
                        currentMenu = currentMenu.getParentMenu();
                        // The root menu is labeled with getName(); every intermediate menu with
                        // its main page name.
                        String title = (null == currentMenu.getParentMenu() ? currentMenu.getName() : currentMenu.getMainPageName(austinCtx));
                        // Keeps the text built so far so it can be appended after the new cell,
                        // which is what makes this a prepend.
                        StringBuffer oldCrumb = crumbText;
                        crumbText = new StringBuffer();
                        crumbText.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\'><a target=rightframe href=\'");
                        crumbText.append(austinCtx.getPageURL(currentMenu.getMainPageId()));
                        crumbText.append("\'><b><font color=\'#111111\'>");
                        crumbText.append(title);
                        crumbText.append("</font></b></a></td>");
                        crumbText.append("<td valign=\'middle\'>" + colorScheme.getSeparatorImgTag(austinCtx) + "</td>");
                        // StringBuffer.append of a StringBuffer copies its current characters, so
                        // replacing crumbText on the next pass leaves this copy intact.
                        crumbText.append(oldCrumb);
                    }
                    // Finished breadcrumb row goes inside the table opened in menuText.
                    menuText.append(crumbText);
                    menuText.append("</tr></table>");

                    // The page_bookmark_mylinks variables are declared empty here; only the
                    // submenu id is filled in below, and only for pages with the add flag.
                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                    // print active page
                    if (austinCtx.getPageAddFlag(subMenu)) {
                        // Link markup for the visited-pages list; it is escaped with escapeForJS
                        // before being placed in a quoted JavaScript argument.
                        String link = "<a class=popupMenu target=rightframe href=\"" + austinCtx.getPageURL(subMenu) + "\">" +
                                      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
                                      "onMouseOut=this.style.backgroundColor=\"\">" +
                                      austinCtx.getPageTitle(subMenu) +
                                      "</td></a>";

                        out.write("\n   page_bookmark_mylinks_submenu_id = \'");
                        out.print(austinCtx.getPageId(subMenu));
                        // Walks top.frames[0].frames[0].frames[0] with null checks at each level,
                        // so addLink is called only when that frame and its LastVisitedModule
                        // instance exist.
                        out.write("\';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                        out.print(subMenu);
                        out.write("', '");
                        // Escaping keeps the quotes inside the link from ending the single-quoted
                        // JavaScript argument.
                        out.print(StringUtils.escapeForJS(link));
                        out.write("');\n           }\n        }\n    }\n");
                    }

                    // Copies the breadcrumb into an element with id path_of_active_page in the
                    // parent window, if that element exists.
                    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    // Printed unescaped inside a double-quoted literal, which the single-quoted
                    // attributes of the breadcrumb markup allow.
                    out.print(menuText.toString());
                    out.write("\";\n    }\n}\n\n</script>\n\n");



                    //
                    //  End of page header
                    //
                    austinCtx.getPerfLog().end("Page::Header::" + austinCtx.getPageURL(subMenu));


                    //
                    // print page main body
                    //
                    austinCtx.getPerfLog().begin("Page::Body::" + austinCtx.getPageURL(subMenu));




                    //=====================================================================
                    //
                    // 9. Print validation error msgs
                    //
                    //=====================================================================
                    //
                    if (!austinCtx.isValid()) {
                        // A no-privilege page still gets its head, breadcrumb and footer; only the
                        // body is replaced by this warning paragraph.
                        out.println(
                        austinCtx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                        out.println("You do not have privilege to access this page.<br>");
                        out.println(
                        austinCtx.getGUIContext().getLook().endParagraph());
                        // Resets the session-scoped flag so the next page starts out valid.
                        austinCtx.setValid(true);

                    } else {


                        out.write("\n");
                        // Client helpers for the console. Each submit_* function fills one of the
                        // named hidden forms printed after the console and submits it, so the form
                        // and field names here must match those forms.
                        out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_request_detail_form(request_id)\n{\n     var f = document.request_detail_form;\n     f.request_id.value = request_id;\n     f.submit();\n     return true;\n}\n\n// checkbox related stuff\nfunction submit_go_del_form(type)\n{\n    var f = document.main_export_form;\n    f.doit.value = type;\n    f.magic_number.value = Math.random();\n\n    var cb = f.syn_checkbox;\n    var length = getLength(cb);\n    var nb_sel = 0;\n\n    // count how many selected syn\n    for (var i = 0; i < length; i++)\n    {\n        if (getObject(cb, length, i).checked)\n        {\n            nb_sel++;\n        }\n    }\n\n    // we need at least one\n    if (nb_sel == 0)\n    {\n        showError('You must select at least one export.');\n        return;\n    }\n\n    var verb;\n    if (type == '");
                        // submit_go_del_form accepts only the ExportConsole.sGO or sRM values,
                        // requires at least one checked syn_checkbox and asks for confirmation
                        // before submitting main_export_form.
                        out.print( ExportConsole.sGO );
                        out.write("')\n    {\n        verb = 'start'\n    }\n    else if (type == '");
                        out.print( ExportConsole.sRM );
                        out.write("')\n    {\n        verb = 'remove'\n    }\n    else\n    {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n    var msg = \"Are you sure you want to \" + verb;\n    if (nb_sel > 1)\n    {\n        msg += \" the \" + nb_sel + \" selected exports ?\";\n    }\n    else\n    {\n        msg += \" the selected export ?\";\n    }\n    if (confirm(msg))\n    {\n        f.submit();\n    }\n}\n\n\nfunction submit_ctg_mkt_map_form(spec_map_id, ctg_id, srcobj_id, mktspec_id)\n{\n    var f = document.edit_ctg_mkt_map_form;\n    f.spec_map_id.value = spec_map_id;\n    f.sel_ctg_id.value = ctg_id;\n    f.srcspec_id.value = srcobj_id;\n    f.dstspec_id.value = mktspec_id;\n    f.submit();\n}\n\nfunction submit_view_spec_form(spec_id)\n{\n    var f = document.view_spec_form;\n    f.specid.value = spec_id;\n    f.submit();\n    return true;\n}\n\nfunction submit_view_script_form(name, scriptTypeNum)\n{\n    formObj = document.view_script_form;\n    formObj.sel_script_name.value = name;\n    formObj.");
                        // The same literal names are printed as hidden field names in
                        // view_script_form and view_params_form; both places must change together.
                        out.print( "script_type" );
                        out.write(".value = scriptTypeNum;\n    formObj.submit();\n}\n\nfunction submit_view_params_form(path, spec_id)\n{\n    document.view_params_form.");
                        out.print( "params_doc_path" );
                        out.write(".value = path;\n    document.view_params_form.");
                        out.print( "input_spec_id" );
                        out.write(".value = spec_id;\n    document.view_params_form.submit();\n}\n\nfunction submit_ctr_edit_form(ctr_id)\n{\n    var f = document.ctr_edit_form;\n    f.ctr_id.value = ctr_id;\n    f.submit();\n}\n\nfunction submit_schedule_information_form(id) {\n    document.schedule_information_form.sch_id.value = id;\n    document.schedule_information_form.submit();\n}\n\nfunction submit_edit_distribution(dist_id)\n{\n    var formObj = document.edit_distribution_form;\n    formObj.selected_distribution_id.value = dist_id;\n    formObj.sequence.value = 3;\n    formObj.submit();\n}\n\nfunction submit_edit_distribution_group(dist_group_id)\n{\n    var formObj = document.edit_distribution_group_form;\n    formObj.groupId.value = dist_group_id;\n    formObj.sequence.value = 2;\n    formObj.submit();\n}\n</script>\n\n");

                        //
                        // create console and display
                        //
                        IConsole console = new ExportConsole(austinCtx, fuzaoRequest, out, subMenu);
                        // Opens main_export_form, the form that submit_go_del_form fills and
                        // submits; the console writes directly to this page's writer.
                        console.startTableForm("main_export_form");
                        // Renders the export rows; getTotalRows, getChosenCatalog and
                        // getChosenCategoryTree are read only after this call.
                        console.display();

                        // Back link built from the incoming request; it is printed inside the main
                        // form and also becomes the first button.
                        BackLink backLink = new BackLink(fuzaoRequest);
                        // Adds this page to the back-link chain with the console's parameters, so
                        // pages opened from the helper forms can come back to the same console
                        // view.
                        BackLink currentLink = backLink.addNewLink(Tools.getURL(austinCtx, subMenu), austinCtx.getPageTitle(subMenu), console.getBackLinkParameters());
                        ButtonList buttonList = new ButtonList();
                        // Back button first, then a space, then "create new export", which submits
                        // add_syndication_form.
                        buttonList.addButton(austinCtx, backLink);
                        buttonList.addSpace();
                        // The create button is always shown, independent of how many rows the
                        // console returned.
                        buttonList.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(austinCtx, austinCtx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
                                                        "create new export", "onclick='document.add_syndication_form.submit(); return false;'", true));



                        out.write("\n\n");
                        // Hidden fields written between display and endTableForm so they are
                        // posted with main_export_form; doit and magic_number are filled by
                        // submit_go_del_form.
                        out.print( backLink.getIntoForm() );
                        // The casts rely on the console created above being an ExportConsole.
                        out.write("\n<input type=hidden name=syn_ctg_id value='");
                        out.print( ((ExportConsole)console).getChosenCatalog() );
                        out.write("'>\n<input type=hidden name=syn_ctr_id value='");
                        out.print( ((ExportConsole)console).getChosenCategoryTree() );
                        out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=magic_number>\n\n");



                        // Closes main_export_form, after which only the helper forms are written.
                        console.endTableForm();

                        // Start and delete buttons appear only when the console listed at least
                        // one row, so submit_go_del_form is never offered for an empty table.
                        if (console.getTotalRows() > 0) {
                            buttonList.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(austinCtx, austinCtx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON),
                                                             "start selected export(s)", "onClick='submit_go_del_form(\"" + ExportConsole.sGO + "\"); return false'", true));
                            buttonList.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(austinCtx, austinCtx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                                             "delete selected export(s)", "onClick='submit_go_del_form(\"" + ExportConsole.sRM + "\"); return false'", true));
                        }



                        out.write("\n\n<p>\n\n");
                        // The scroller gets the same button list that is printed next, so it must
                        // be fully built by this point.
                        out.println( austinCtx.getGUIContext().getLook().getScroller(subMenu, buttonList) );
                        out.write("\n\n");
                        // ButtonList is printed through its string form.
                        out.print(buttonList);
                        out.write("\n\n");

                        // Job status form built with currentLink, so it also returns to this page.
                        out.print( JobStatus.getJobForm(austinCtx, currentLink) );


                        // Every helper form below carries currentLink's hidden fields so its
                        // target page can return here; each form name matches one submit_*
                        // function above.
                        out.write("\n\n<form method=post name=add_syndication_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_CAT_CTG_TO_MKT_UPLOAD));
                        out.write("'>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=edit_ctg_mkt_map_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_SPEC_MAP));
                        out.write("'>\n<input type=hidden name=sequence value=5>\n<input type=hidden name=doit value=edit_map>\n<input type=hidden name=spec_map_id>\n<input type=hidden name=sel_ctg_id>\n<input type=hidden name=srcspec_id>\n<input type=hidden name=dstspec_id>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=schedule_information_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
                        out.write("'>\n<input type=hidden name=sch_id>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=view_spec_form action=");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_SPEC_TREE));
                        out.write(">\n<input type=hidden name=doit value=view>\n<input type=hidden name=specid>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=view_script_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_EDIT_SCRIPT));
                        out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
                        out.print( "script_type" );
                        out.write(">\n<input type=hidden name=");
                        out.print( "new_script" );
                        out.write(" value='false'>\n<input type=hidden name=sel_script_name>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=view_params_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS));
                        out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
                        out.print( "params_doc_path" );
                        out.write(">\n<input type=hidden name=");
                        out.print( "input_spec_id" );
                        out.write(">\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=ctr_edit_form action=");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
                        out.write(">\n<input type=hidden name=doit value=edit>\n<input type=hidden name=ctr_id>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=request_detail_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_REQUEST_DETAIL));
                        out.write("'>\n<input type=hidden name=doit value=\"get_by_id\">\n<input type=hidden name=request_id>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=edit_distribution_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_DISTRIBUTION));
                        out.write("'>\n<input type=hidden name='selected_distribution_id'>\n<input type=hidden name='sequence'>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n<form method=post name=edit_distribution_group_form action='");
                        out.print(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP));
                        out.write("'>\n<input type=hidden name='groupId'>\n<input type=hidden name='sequence'>\n");
                        out.print(currentLink.getIntoForm());
                        out.write("\n</form>\n\n");
                        // Lets the console add its own reload form after the helper forms.
                        console.displayReloadForm();
                        out.write("\n\n");

                        out.write("\n");

                        out.write("\n");

                        out.write("\n");

                        //
                        // footer
                        //
                        out.write("\n\n\n<!-- start footer -->\n\n");
                    }


                    //=====================================================================
                    //
                    // Print page footer
                    //  - print performance
                    //  - print bottom row
                    //=====================================================================
                    //
                    // Print performance

                    austinCtx.getPerfLog().end("Page::Body::" + austinCtx.getPageURL(subMenu));

                    // Writes the client milliseconds into sPerformance; the server figure is
                    // appended by the println below.
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                    // Timing and statistics failures are printed and swallowed, so they never
                    // replace the rendered page with the error redirect.
                    try {
                        austinTimer.stop();
                        out.println("sPerformance += \"[Server (ms): " +
                            austinTimer.getDiff() + "]\";");
                        // Records this page's server time under its page id.
                        AustinPerformance.update(subMenu,
                                              austinTimer.getDiff());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    out.write("\n// alert(sPerformance);\n</script>\n\n");



                    //
                    // print footer
                    //
                    out.println(austinCtx.getGUIContext().getLook().displayBottomRow(subMenu));
                    // Closes body and html after the look's bottom row.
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
                    // Default error output: a script that sends the whole top window to the static
                    // error page.
                    String closeAll =
                        "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" +
                        Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";

                    // Failures while building the error output are ignored, and the finally still
                    // prints whatever closeAll holds at that point.
                    try {
                        // we should normally always catch an AustinException
                        // if we didn't catch it here -> this is an unexpected exception
                        if (!(t instanceof austin.error.AustinException)) {
                            // Only non-AustinException throwables are logged here.
                            austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                        }

                        //
                        // Display error
                        //
                        if ("true".equals( austin.util.Configuration.getValue("exception_visible", "") ) &&
                            true == austinCtx.isAustin()) {
                            // The stack trace replaces the redirect only when configuration sets
                            // exception_visible to "true" and isAustin() is true.
                            CharArrayWriter errorWriter = new CharArrayWriter(1000);
                            PrintWriter printWriter = new PrintWriter(errorWriter);
                            t.printStackTrace(printWriter);
                            // UtilBean.showError turns the captured stack trace into the output
                            // that is printed instead of the redirect.
                            closeAll = UtilBean.showError(austinCtx, errorWriter.toString());
                            printWriter.close();
                        }
                    } catch (Throwable t2) {
                        // ignore
                    } finally {
                          // Printed after whatever part of the page was already buffered.
                          out.println(closeAll);
                    }

                } finally {
                    //
                    // clean up & close
                    //
                    try {
                        // Cleans up the page's database work before the perf log is saved in a
                        // transaction of its own.
                        austinCtx.getDBContext().cleanUp();
                        austinCtx.getPerfLog().end("Page::" + austinCtx.getPageURL(subMenu));
                        // Transaction opened only for the perf dump: committed on success, rolled
                        // back on any Throwable from this block.
                        austinCtx.getDBContext().useTransaction();
                        austinCtx.getPerfLog().dump();
                        austinCtx.getDBContext().commit();
                    } catch(Throwable t2) {
                        // Rollback and logging replace the exception, so a perf-log failure never
                        // reaches the outer error handling.
                        austinCtx.getDBContext().rollback();
                        t2.printStackTrace();
                        austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
                    } finally {
                        // Runs on both paths, so the database context is cleaned up again after
                        // the commit or rollback.
                        austinCtx.getDBContext().cleanUp();
                    }
                    // Pairs with registerJSP at the start of the try and runs whether rendering
                    // succeeded or failed.
                    FuzaoThread.unregisterThread();
                }

            } //end of else (page is valid)

            //=====================================================================
            //
            // 12. handle forward
            //=====================================================================
            //
            if ((null == austinCtx) ||
                (null == austinCtx.getGUIContext()) ||
                (!austinCtx.getGUIContext().isJSPForwardSet())) {
                out.write("\n");
                out.write("\n");
                out.write("\n");
            } else {
                // Reached after rendering when the GUI context reports a stored forward; its
                // params become the query string.
                StringBuffer addedString = new StringBuffer("");
                HashMap params = austinCtx.getGUIContext().getJSPForwardParams();
                // First entry gets "?" and later ones "&": params a=1 and b=2 give "?a=1&b=2".
                // Keys and values are appended as stored, and HashMap iteration decides their
                // order.
                if ((null != params) && (params.size() > 0)) {
                    int i = 0;
                    for (Iterator iter = params.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry elt = (Map.Entry)iter.next();
                        String key = (String)elt.getKey();
                        String value = (String)elt.getValue();
                        // i counts the entries already appended and is used only to choose the
                        // separator.
                        if (0 == i) {
                            addedString.append("?" + key + "=" + value + "");
                        } else {
                            addedString.append("&" + key + "=" + value + "");
                        }
                        i++;
                    }
                }
                //
                // forward to jsp
                //
                out.clear();
                // The out.clear before this call drops the rendered page and needs an unflushed
                // buffer, because JspWriter.clear throws IOException once output has been flushed.
                pageContext.forward(austinCtx.getGUIContext().getJSPForwardURL()
                                     + addedString.toString());
            }
    } catch (Exception e) {
        // Buffered output is discarded before the page exception is handled, so partial markup is
        // not mixed with the error output.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        // No error page URL was given to getPageContext; handlePageException deals with the
        // exception using that setting.
        if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
        // Errors are rethrown unchanged rather than wrapped.
        throw e;
    } catch (Throwable t) {
        // Wraps any other Throwable so the method still declares only IOException and
        // ServletException.
        throw new ServletException(t);
    } finally {
        // Flushes remaining buffered output on every path, including the early return after the
        // login forward.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl)out).flush();
        }
        // Returns the page context to the factory; it is skipped only if the factory was never
        // obtained.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
