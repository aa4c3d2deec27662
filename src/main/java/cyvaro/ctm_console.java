/*
 * Renders the categorization map console as HTML and handles a delete posted back to it. A
 * session-scoped AustinContext is fetched or created first; unauthenticated users are forwarded to
 * the login page. For everyone else the page writes a header with menus, session-timeout scripts
 * and a breadcrumb path. It then writes a body listing the company's categorization maps with
 * radio buttons, action buttons and hidden forms that post to the detail, spec tree, category tree
 * and lookup pages. Errors are turned into a redirect to the static error page, the inner finally
 * dumps the performance log and unregisters the thread, and any pending JSP forward runs last.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenCtgCmdCategmapDetailTable;
import austin.gendb.GenCtgCtmCategorizationMap;
import austin.gendb.GenCtgCtmCategorizationMapTable;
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
 * Request-handling page class: the container calls _jspService once per request, and the class
 * keeps no per-request state in fields.
 */
public class ctm_console
    extends HttpJspBase {

	/**
	 * Page identifier passed to every ctx lookup on this page: URL, page id, menu, title,
	 * privilege checks, activity log and performance statistics.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_CTM_CONSOLE;

	/**
	 * Action codes sent in the hidden doit field. sINSE goes to the detail page through
	 * add_categorization_map_form; sVIEW and sEDIT go to the detail page through do_submit.
	 */
	static String sINSE = "inse_ctm";
	static String sVIEW = "view_ctm";
	static String sEDIT = "edit_ctm";
	/**
	 * sDELE is the one action this page handles itself: do_submit posts it back here, and the
	 * branch that checks sDELE.equals(doit) deletes the map.
	 */
	static String sDELE = "dele_ctm";

    /**
     * Set once by _jspx_init and never reset; no other code on this page reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests see a consistent flag; apart from setting the
     * flag it does no work.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Builds the whole response for one request. Control passes through the login check, header,
     * body, footer, the error handler and the cleanup finally, then an optional forward. The outer
     * catch blocks turn remaining failures into a JSP error page or a ServletException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;


        // Outer guard: exceptions from anywhere below, including the forward at the end, reach the
        // catch blocks that hand them to handlePageException.
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // Initial content type, set before the page context and writer exist; a later call
            // replaces it with the configured charset.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments per the JSP API: no error page URL, a session is required, an
            // 8192-character output buffer, and autoflush on.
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n\n");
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

			// reset cache
			response.setHeader("Pragma", "no-cache");
			// The three headers together tell browsers and proxies not to reuse a stored copy, so
			// the list of maps and any delete result are rebuilt on every visit.
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // Switches the declared charset to Const.CHARSET_VALUE, the same value later written
            // into the meta tag so header and markup agree.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx = null;
            ISecurityAuthenticationHandler securityHandler = null;
            // Locking the session makes concurrent requests of one session create at most one
            // AustinContext instead of racing to store two.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute(
                    "ctx", PageContext.SESSION_SCOPE);
                // First request of a session: the context is created through Beans.instantiate
                // with this class's loader.
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.
                            instantiate(this.getClass().getClassLoader(),
                                        "austin.context.AustinContext");
                    }
                    catch (Exception exc) {
                        // Creation failure is reported as a ServletException with the class name;
                        // the outer catch for Exception hands it on to handlePageException.
                        throw new ServletException(
                            " Cannot create bean of class " +
                            "austin.context.AustinContext", exc);
                    }
                    // Stored in session scope, so the context, and flags such as setValid below,
                    // persist across requests of the same session.
                    pageContext.setAttribute("ctx", ctx,
                                             PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            // When the session's security context reports itself not valid, the user is not logged
            // in and the page is replaced by the login page.
            if (!(securityHandler = ((ISecurityAuthenticationHandler) ctx.
                                     getSecurityContext())).isValid()) {
                // The request is wrapped in FuzaoRequest before its URI is read, so the saved
                // target is taken from the wrapper rather than the raw request.
                HttpServletRequest request1 = new FuzaoRequest(request);
                // remember the requested page so it can be shown after login
                String gotoURL = ctx.getGUIContext().validateGotoURL(request1.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(gotoURL);
                out.write("\n");
                // Buffered output is discarded because a forward needs an uncommitted response;
                // only blank lines have been written so far.
                out.clear();
                pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                // Returning here still runs the outer finally, which flushes the writer and
                // releases the page context.
                return;
            }
  // Inner guard for the page proper: its catch renders errors inside the page, and its finally
  // closes out the performance log, database context and thread registration.
  try {
    // Registration is paired with FuzaoThread.unregisterThread in the inner finally, so it is
    // undone even when rendering throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    // The per-request performance log is reset before the outermost "Page::" section begins; the
    // matching end call is in the inner finally.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().
      begin("Page::" + ctx.getPageURL(subMenu));

    // True when the user lacks the "<pageId>__view" access right and this page is none of the
    // exempt pages listed. The exemptions are compared against subMenu, which is fixed to the
    // console page.
    boolean isDontHavePriv = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                              !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.
        getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                 subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                 subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                 subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                 subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    // Pages flagged as Austin-only are closed to users for whom ctx.isAustin() is false.
    boolean isAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) &&
                            ! ctx.isAustin());
    // help pages stay reachable even without the view privilege
    if ( (isDontHavePriv || isAustinOnly)
         && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
         ctx.setValid(false);
    // Records the current sub menu in the GUI context before the menu and look are rendered for
    // it.
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Company from the context; the activity log below uses it for Austin users instead of the
    // user's own company.
    int iCid = ctx.getCompanyId();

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

                // Browser-side start time; the footer script subtracts it from the current time to
                // report client-side rendering milliseconds.
                out.write(
                    "\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n");
                out.write("    var pagectx = new Object();\n");
                out.write("</script>\n\n");
                out.write(
                    "<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Server-side timer started here; the footer stops it and reports and records the elapsed time.
  AustinTimer timer = new AustinTimer();

            // Optional locale parameter split on underscores into language, country and variant.
            // For example "en_US" gives lang "en", country "US" and variant "", and "de" gives
            // lang "de" with the others empty.
            if (null != fuzaoRequest.getParameter("locale")) {
              String localeStr = fuzaoRequest.getParameter("locale");
              String country = "";
              String lang = "";
              String variant = "";

              StringTokenizer st = new StringTokenizer(localeStr, "_");
              if (st.hasMoreTokens()) {
                lang = st.nextToken();
                if (st.hasMoreTokens()) {
                  country = st.nextToken();
                  if (st.hasMoreTokens()) {
                    variant = st.nextToken();
                  }
                }
              }
              // Set before any localized text is rendered, so the title and the rest of this
              // response already use the new locale.
              ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
            }


               // Activity is logged only when the lowest bit of the user's log flag is set. For
               // example, flag 3 gives 3 & 1 = 1 and a row is inserted; flag 2 gives 0 and nothing
               // is logged.
               if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
                 int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
                 // Austin users log against the context's current company (iCid); other users log
                 // against their own company from the security context.
                 int companyId = (ctx.isAustin()) ? iCid :
                   ((IUserData)ctx.getSecurityContext()).getCompanyId();
                 GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
               }
            // Marks this page as the current page in the local context before the header is
            // written.
            ctx.getLocalContext().setPage(subMenu);

    // Header section of the performance log; it ends right after the breadcrumb script, before the
    // body section begins.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // A display_look parameter rebuilds the look before the stylesheet below is emitted, so the
    // change shows up on this same response.
    if (null != fuzaoRequest.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

                // The page title comes from Tools.displayTitle for this sub menu.
                out.write("\n\n\n<html>\n<head>\n<title>");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )(Tools.
                        displayTitle(ctx, subMenu));
                    out.print(__intvalue);
                }
                // The meta tag repeats Const.CHARSET_VALUE so the declared charset matches the
                // Content-Type header set earlier.
                out.write(
                    "</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Const.CHARSET_VALUE );
                    out.print(__intvalue);
                }
                out.write("\">\n\n");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( UtilBean.getHeadFont() );
                    out.print(__intvalue);
                }
                out.write("\n");
                out.write(
                    "<script src=\"/js/tools.js\"></script>\n\n");

                out.write("\n");
                // Menu scripts and skins for the popup menus; the inline script that follows sets
                // Menu prototype defaults such as the 250 ms show and close timeouts.
                out.write(
                    "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
                out.write(
                    "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
                out.write(
                    "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
                out.write(
                    "\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
                out.write(
                    "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
                out.write("\n");
                out.write("<script>\n");
                out.write(
                    "function nyi() { alert('not yet implemented');}\n");
                out.write(
                    "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
                out.write(
                    "//Menu.prototype.mouseHoverDisabled = true;\n");
                out.write(
                    "Menu.prototype.showTimeout = 250;\n");
                out.write(
                    "Menu.prototype.closeTimeout = 250;\n");
                out.write("</script>\n");
                out.write("\n");
                out.write("\n");

                out.write("\n\n");
                {
                    java.lang.Object __intvalue;
                    // Look-specific stylesheet, then the application font, written after the fixed
                    // stylesheets so their rules come later in the document.
                    __intvalue = ( java.lang.Object )( ctx.getGUIContext().
                        getLook().getStyleSheet() );
                    out.print(__intvalue);
                }
                out.write("\n\n");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( UtilBean.getAppFont(ctx) );
                    out.print(__intvalue);
                }
                out.write("\n\n");

    // session timeout stuff
    int defaultTimeout = 30 * 60; // default sessiontimeout in seconds
        // Session timeout in seconds, read from the max_inactive_interval setting, with
        // defaultTimeout (1800 s) passed to checkInt as the fallback.
        int TOUT_TIME = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), defaultTimeout);
        // Integer division. With 1800 s, TIME_PRE is 300, the warning fires after (1800 - 300) *
        // 1000 = 1,500,000 ms, and the message says 300 / 60 = 5 minutes. With 600 s it says 100 /
        // 60 = 1 minute.
        int TIME_PRE = TOUT_TIME / 6; // warn one sixth of the timeout before it expires

                out.write("\n");
                out.write("<script language=\"JavaScript\">\n");
                out.write("\n\n");
                // Called once when the page loads. The timer functions below measure elapsed time
                // as the current time minus getLastPostTime().
                out.write("    setLastPostTime();\n");
                // IE4 variant: once the warning threshold has passed, it asks for confirmation,
                // submits reset_session_form into the hidden iframe and schedules itself again one
                // full interval later.
                out.write("    function resetTrigoSessionIE4()\n");
                out.write("    {\n");
                out.write(
                    "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
                // Threshold in milliseconds, computed on the server and written into the script as
                // a literal number.
                out.write("        if (timeSinceLastPost >= "
                          + ((TOUT_TIME - TIME_PRE) * 1000) + ")\n");
                out.write("        {\n");
                out.write(
                    "            if (window.confirm(\"Your session will time-out in "
                    + TIME_PRE / 60
                    +
                    " minutes. Would you like to reset your session with the server?\"))\n");
                out.write("            {\n");
                out.write(
                    "                var f = document.reset_session_form;\n");
                out.write("                f.submit();\n");
                out.write(
                    "                window.setTimeout(\"resetTrigoSessionIE4()\", "
                    + ((TOUT_TIME - TIME_PRE) * 1000) + ");\n");
                out.write("            }\n");
                out.write("        }\n");
                out.write("        else\n");
                out.write("        {\n");
                // Threshold not reached yet: the check is rescheduled for the remaining time, the
                // literal threshold minus timeSinceLastPost, so it fires just as the threshold is
                // reached.
                out.write(
                    "            window.setTimeout(\"resetTrigoSessionIE4()\", "
                    + ((TOUT_TIME - TIME_PRE) * 1000) + "-timeSinceLastPost);\n");
                out.write("        }\n");
                out.write("    }\n");
                out.write("\n");
                // Popup variant for other browsers: the confirmation dialog and reset form live in
                // a small popup window, which reschedules the opener's check after a submit.
                out.write("    function resetTrigoSessionPopup(a) {\n");
                out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
                out.write("        if (timeSinceLastPost >= "
                          + ((TOUT_TIME - TIME_PRE) * 1000) + ")\n");
                out.write("        {\n");
                out.write("            h = 100;\n");
                out.write("            w = 100;\n");
                out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
                out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
                out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
                out.write("                \n");
                // The popup is opened on /blank.html and filled through document.writeln with a
                // form posting to /blank.jsp and a confirm script. The escaped closing script tag
                // keeps the outer script block from ending early.
                out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
                out.write("            reset_session_window.document.writeln(\'<html><body>\');\n");
                out.write("            reset_session_window.document.writeln(\'<form name=reset_session_form action=\"/blank.jsp\"></form>\');\n");
                out.write("            reset_session_window.document.writeln(\'<script language=\"JavaScript\">\');\n");
                out.write("            reset_session_window.document.writeln(\'    if (window.confirm(\"Your session will time-out in "
                          + TIME_PRE / 60
                          +
                    " minutes. Would you like to reset your session with the server?\"))\');\n");
                out.write("            reset_session_window.document.writeln(\'    {\');\n");
                out.write("            reset_session_window.document.writeln(\'        document.reset_session_form.submit();\');\n");
                out.write("            reset_session_window.document.writeln(\'        opener.setTimeout(\"resetTrigoSessionPopup()\", "
                          + ((TOUT_TIME - TIME_PRE) * 1000) + ");\');\n");
                out.write("            reset_session_window.document.writeln(\'    }\');\n");
                out.write("            reset_session_window.document.writeln(\'<\\/script>\');\n");
                out.write("            reset_session_window.document.writeln(\'</body></html>\');\n");
                // The popup is closed once its written content has run its confirm and optional
                // submit.
                out.write("            reset_session_window.close();\n");
                out.write("        }\n");
                out.write("        else\n");
                out.write("        {\n");
                out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", "
                          + ((TOUT_TIME - TIME_PRE) * 1000) + "-timeSinceLastPost);\n");
                out.write("        }\n");
                out.write("    }\n");
                out.write("\n");
                // Branches on the script variable IE4. That branch writes a zero-size iframe and a
                // form targeting it, so the session reset does not navigate this page.
                out.write("    if (IE4)\n");
                out.write("    {\n");
                out.write("        document.writeln(\"<iframe src=\'/blank.html\' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
                out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
                out.write("        document.writeln(\" action=\'/blank.jsp\'></form>\");\n");
                out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", "
                          + ((TOUT_TIME - TIME_PRE) * 1000) + ");\n");
                out.write("    }\n");
                out.write("    else\n");
                out.write("    {\n");
                // Both branches schedule the first check one full threshold after page load.
                out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", "
                          + ((TOUT_TIME - TIME_PRE) * 1000) + ");\n");
                out.write("    }\n");
                out.write("</script>\n\n");

                out.write(
                    "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                {
                    java.lang.Object __intvalue;
                    // Toolbar position markup from UtilBean, written between the coolbuttons and
                    // dockbar scripts.
                    __intvalue = ( java.lang.Object )(
                        UtilBean.getToolbarPos(ctx) );
                    out.print(__intvalue);
                }
                out.write("\n\n");
                out.write(
                    "<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
                out.write("<style type=\"text/css\">\n");
                out.write(
                    ".coolButton\t{width: 20; height: 20; margin: 1px;}");
                out.write("\n");
                out.write("</style>\n\n</head>\n\n");

                // Page body with zero margins and scrolling off; doInitialStuff runs on load.
                out.write(
                    "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload=\'doInitialStuff();\'>\n");

        // breadcrumb path of the current page
        StringBuffer pathHtml = new StringBuffer();
        StringBuffer html = new StringBuffer();
        // Menu node for this page; its parent chain drives the breadcrumb built below.
        TopMenu2 menu = ctx.getMenu(subMenu);
        // Color scheme named by the menu; it supplies the separator image placed between
        // breadcrumb entries.
        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
        pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        html.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\' width=\'100%\'>");
        html.append("<b><font color='#111111'>");
        html.append(menu.getMainPageName(ctx));
        html.append("</font></b></td>");
        // Walks up to the root and prepends a link cell and a separator for each ancestor. For
        // page C under B under root A, html goes from [C] to [B-link, sep, C], then to [A-link,
        // sep, B-link, sep, C].
        while (null != menu.getParentMenu()) {
            menu = menu.getParentMenu();
            // The root menu shows its own name; other ancestors show the name of their main page.
            String name = (null == menu.getParentMenu()) ?
              menu.getName() : menu.getMainPageName(ctx);
            // The previous cells are kept in h and appended after the new ancestor's cells; this
            // is how the path ends up in root-to-page order.
            StringBuffer h = html;
            html = new StringBuffer();
            html.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\'>");
            html.append("<a target=rightframe href='");
            html.append(ctx.getPageURL(menu.getMainPageId()));
            html.append("'>");
            html.append("<b><font color='#111111'>");
            html.append(name);
            html.append("</font></b>");
            html.append("</a></td>");
            html.append("<td valign=\'middle\'>");
            html.append(colorScheme.getSeparatorImgTag(ctx));
            html.append("</td>");
            html.append(h);
        }
        // The finished cells are wrapped in a one-row table and later pushed into the parent
        // document by script.
        pathHtml.append(html);
        pathHtml.append("</tr></table>");


                // Container for the page content, with width following the body's client width
                // through a CSS expression.
                out.write(
                    "\n\n<div id=\'contentDiv\' style=\'width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;\'>\n\n");
                out.write("<script language=\'JavaScript\'>\n\n");

                // Bookmark variables are declared empty so that later scripts find them defined
                // even when the page is not bookmarkable.
                out.write(
                    "var page_bookmark_mylinks_extra = \'\';");
                out.write("\n");
                out.write(
                    "var page_bookmark_mylinks_title = \'\';");
                out.write("\n");
                out.write(
                    "var page_bookmark_mylinks_submenu_id = \'\';");
                out.write("\n");


        // Only pages with the add flag set register themselves in the left frame's last-visited
        // list.
        if (ctx.getPageAddFlag(subMenu) ) {
          // Anchor wrapping a table cell with a hover highlight; it is escaped for JavaScript
          // before being inserted into the addLink call.
          String link = "<a class=popupMenu target=rightframe href=\""  + ctx.getPageURL(subMenu) + "\">" +
                        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                        ctx.getPageTitle(subMenu) +  "</td></a>";
          // add this link
                out.write("\n   page_bookmark_mylinks_submenu_id = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( ctx.getPageId(subMenu));
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                // Looks up the nested frames top.frames[0].frames[0].frames[0] one level at a
                // time, null-checking each level so the script does nothing outside that frameset.
                out.write("   var trigoframe = top.frames[0];");
                out.write("\n");
                out.write("    if (trigoframe != null)");
                out.write("\n");
                out.write(
                    "    {");
                out.write("\n");
                out.write(
                    "        var contentframe = trigoframe.frames[0];");
                out.write("\n");
                out.write("        if (contentframe != null)");
                out.write("\n");
                out.write(
                    "        {");
                out.write("\n");
                out.write(
                    "           var leftfrm = contentframe.frames[0];");
                out.write("\n");
                out.write(
                    "           if (leftfrm != null");
                out.write("\n");
                out.write(
                    "               && leftfrm.LastVisitedModule != null");
                out.write("\n");
                out.write(
                    "               && leftfrm.LastVisitedModule.instance != null)");
                out.write("\n");
                out.write(
                    "           {");
                out.write("\n");
                // Passes the numeric sub menu id and the escaped link markup to
                // LastVisitedModule.instance.addLink in the left frame.
                out.write(
                    "               leftfrm.LastVisitedModule.instance.addLink(\'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( subMenu );
                    out.print(__intvalue);
                }
                out.write("\', \'");
                {
                    java.lang.Object __intvalue;
                    // escapeForJS makes the link markup usable inside the single-quoted JavaScript
                    // literal it is written into.
                    __intvalue = ( java.lang.Object )( StringUtils.escapeForJS(link) );
                    out.print(__intvalue);
                }
                out.write("\');");
                out.write("\n");
                out.write(
                    "           }");
                out.write("\n");
                out.write("        }");
                out.write("\n");
                out.write("    }");
                out.write("\n");

        }

                out.write("\n");
                out.write("\n");
                // If the parent document has a path_of_active_page element, its content is
                // replaced with the breadcrumb table built above.
                out.write(
                    "if (window.parent)");
                out.write("\n");
                out.write(
                    "{");
                out.write("\n");
                out.write(
                    "    if (window.parent.document.getElementById(\"path_of_active_page\"))");
                out.write("\n");
                out.write(
                    "    {");
                out.write("\n");
                out.write(
                    "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )(  pathHtml.toString() );
                    out.print(__intvalue);
                }
                out.write("\";");
                out.write("\n");
                out.write(
                    "    }");
                out.write("\n");
                out.write("}");
                out.write("\n");

                out.write("\n\n</script>\n\n");

    // Closes the header section; the body section begins next and ends after the valid/invalid
    // branch.
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


            // The ctx validity flag was cleared above when the user lacks the page privilege or
            // the page is Austin-only, except for HELP_ pages.
            if (ctx.isValid()) {

                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write(
                    "<script language=\"JavaScript\">");
                out.write("\n");
                // specViewForm copies a file spec id into view_spec_form and submits it; the File
                // Spec links in the table call it.
                out.write(
                    "function specViewForm(sel)");
                out.write("\n");
                out.write(
                    "{");
                out.write("\n");
                out.write(
                    "    var f = document.view_spec_form;");
                out.write("\n");
                out.write(
                    "    f.specid.value = sel;");
                out.write("\n");
                out.write(
                    "    f.submit();");
                out.write("\n");
                out.write(
                    "    return true;");
                out.write("\n");
                out.write("}");
                out.write("\n");
                out.write("\n");
                // Copies a category tree id into edit_category_tree_form and submits it; the
                // Hierarchy links in the table call it.
                out.write(
                    "function submit_category_tree_edit_form(id)");
                out.write("\n");
                out.write(
                    "{");
                out.write("\n");
                out.write(
                    "    var f = document.edit_category_tree_form;");
                out.write("\n");
                out.write(
                    "    f.ctr_id.value = id;");
                out.write("\n");
                out.write(
                    "    f.submit();");
                out.write("\n");
                out.write("}");
                out.write("\n");
                out.write("\n");
                out.write(
                    "</script>");
                out.write("\n\n");

                    // A missing doit becomes "" and a missing or non-numeric ctm_id becomes -1;
                    // the delete branch treats -1 as no map selected.
                    String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
                    int ctm_id = StringUtils.checkInt(fuzaoRequest.getParameter("ctm_id"), -1);

                    // Modify access controls both the server-side delete and whether the delete
                    // button is shown.
                    boolean bHasModifyAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec_map);
                    // Delete runs only for doit equal to sDELE with a real map id and modify
                    // access, so a hand-made post without the right does nothing.
                    if (sDELE.equals(doit) && ctm_id != -1 && bHasModifyAccess) {
                        // The three deletes share one transaction, so either all of them are
                        // committed or the rollback below undoes all of them.
                        ctx.getDBContext().useTransaction();
                        try {
                            // Dependent rows are removed first: categories assigned through the
                            // map, then the map's detail rows, and finally the map row itself.
                            // Every call is scoped to the context's company.
                            QueryExec.delCmCategoriesByCategmapId(ctx, ctm_id, ctx.getCompanyId());
                            GenCtgCmdCategmapDetailTable.delByMapId(ctx, ctx.getCompanyId(), ctm_id);
                            GenCtgCtmCategorizationMapTable.delByCategoryMapId(ctx, ctx.getCompanyId(), ctm_id);
                            // The success message is printed only after the commit succeeds.
                            ctx.getDBContext().commit();
                            out.println(UtilBean.showResult(ctx, "Categorization Map successfully deleted"));
                        }
                        catch (AustinException aex) {
                            // Only AustinException is caught here and rolled back with an error
                            // message; other exceptions leave this block and reach the page-level
                            // catch.
                            ctx.getDBContext().rollback();
                            out.println(UtilBean.showError(ctx, "Could not delete categorization map", aex));
                        }
                    }


                    // Back link built from the request; it is the first button and the source of
                    // the back-link fields in each form.
                    BackLink lnk = new BackLink(fuzaoRequest);
                    // Adds this console as a new back-link entry; the returned link's getIntoForm
                    // output goes into every form, so target pages can return here.
                    BackLink backLink = lnk.addNewLink(Tools.getURL(ctx, subMenu), " Categorization Map Console", "");

                    // Button row collected while rendering and printed after the list form; view,
                    // edit and delete are added only when maps exist.
                    ButtonList buttons = new ButtonList();
                    buttons.addButton(ctx, lnk);
                    // The create button submits add_categorization_map_form, which posts
                    // doit=sINSE to the detail page.
                    buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
                        "create new categorization map", "add_categorization_map_form", true));

            // Source of the cases in the generated getCtgPrivs script: one case is written per
            // key.
            HashMap privileges = new HashMap();

            int companyId = ctx.getCompanyId();

            // Every categorization map of the current company; the table below gets one row per
            // map.
            GenCtgCtmCategorizationMap[] ctms =
                GenCtgCtmCategorizationMapTable.getByCompanyId(ctx, companyId);
            // With no maps, only a message is printed and the view, edit and delete buttons are
            // not added.
            if (ctms.length >= 1) {


                // ctm_sel_form holds the radios and the hidden doit and ctm_id fields that
                // do_submit fills before posting.
                out.println("<form method='post' name='ctm_sel_form'>");

                ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view);

                      // Column count. The same input array serves first as the header labels and
                      // then as each row's cell values.
                      int cnt = 4;

                      String[] input = new String[cnt];
                      int col = 0;
                      input[col++] = "";
                      input[col++] = "Name";
                        input[col++] = "File Spec";
                        input[col++] = "Hierarchy";

                      // Table for this sub menu with the four header labels; each row is added
                      // with addRow and the whole table is rendered by displayTable.
                      TableBean table = new TableBean(fuzaoRequest, ctx, subMenu, "Hierarchy Map Console", cnt, input, null, "");


                      // col is reset at the start of each row, so columns 0 to 3 of input are
                      // refilled before addRow.
                      for (int i = 0; i < ctms.length; ++i) {
                          col = 0;
                          // Radio value is the map id; submit_action_form reads the checked radio
                          // and passes its value to do_submit.
                          input[col++] = "<input type=radio name=radio_ctm_id value='" + ctms[i].getCategmapId()+"'>";
                          // Map names are HTML-escaped because they are stored text placed
                          // directly into the cell markup.
                          input[col++] = StringUtils.escapeForHTML(ctms[i].getCategmapName());

                          int fileSpecId = ctms[i].getFilespecId();
                          // The spec id is written unquoted into specViewForm(...), which opens
                          // the spec tree page for that id.
                          input[col++] = "<a href='' onclick='specViewForm(" + fileSpecId+"); return false'>" +
                              StringUtils.escapeForHTML(ctx.getCatalogMgr().getSpecNameById(fileSpecId)) +"</a>";

                            int cattreeId = ctms[i].getCattreeId();
                            // The tree id is passed to submit_category_tree_edit_form, which posts
                            // it to the category tree detail page with ctr_version CURRENT.
                            input[col++] = "<a href='' onClick='submit_category_tree_edit_form(\"" + cattreeId + "\"); return false;'>" +
                                         StringUtils.escapeForHTML(ctx.getCatalogMgr().getCategoryTreeNameById(cattreeId)) + "</a>";


                          table.addRow(input);
                      }

                      // The table is printed inside ctm_sel_form, so its radios belong to that
                      // form.
                      out.println(table.displayTable());

                      // View and edit buttons call submit_action_form with sVIEW or sEDIT, which
                      // ends up posting to the detail page.
                      buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
                          ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON_LONG),
                          "view selected categorization map", "onClick='submit_action_form(\"" + sVIEW + "\"); return false'", true));

                      buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
                          ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG),
                          "edit selected categorization map", "onClick='submit_action_form(\"" + sEDIT + "\"); return false'", true));

                      // The delete button is added only with modify access, mirroring the
                      // server-side check in the delete branch.
                      if (bHasModifyAccess) buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
                          ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                          "delete selected categorization map", "onClick='submit_action_form(\"" + sDELE + "\"); return false'", true));


                      // Spacing after the map buttons in the button row.
                      buttons.addSpace();
              }
              else {
                // Message shown when the company has no maps.
                out.println("No Categorization Map found");
              }

                out.write("\n");
                {
                    java.lang.Object __intvalue;
                    // Back-link fields go into the selection form so the detail and console pages
                    // can return to this list.
                    __intvalue = ( java.lang.Object )( backLink.getIntoForm());
                    out.print(__intvalue);
                }
                out.write("\n");
                // Empty hidden fields; do_submit and submit_lookup set doit and ctm_id before
                // submitting.
                out.write("<input type=hidden name=doit>");
                out.write("\n");
                out.write(
                    "<input type=hidden name=ctm_id>");
                out.write("\n");
                out.write("</form>");
                out.write("\n\n");

                out.write("<p>");
                out.write("\n\n");
                {
                    java.lang.Object __intvalue;
                    // The button row is printed through its own string form after the list form
                    // closes.
                    __intvalue = ( java.lang.Object )( buttons );
                    out.print(__intvalue);
                }
                out.write("\n\n");


                // Target of the create button: posts doit=sINSE plus the back link to the detail
                // page.
                out.write("<form method=\"post\" name=add_categorization_map_form action=\"");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL));
                    out.print(__intvalue);
                }
                out.write("\" onsubmit=\'return true\'>");
                out.write("\n");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( backLink.getIntoForm() );
                    out.print(__intvalue);
                }
                out.write("\n");
                out.write("<input type=hidden name=doit value='");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )(  sINSE );
                    out.print(__intvalue);
                }
                out.write("\'>");
                out.write("\n");
                out.write("</form>");
                out.write("\n\n");


                // View form for the detail page with doit=view and empty specid and def_attrs
                // fields.
                out.write(
                    "<form method=\"post\" name=view_categorization_map_form action=\'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL) );
                    out.print(__intvalue);
                }
                out.write("\'>");
                out.write("\n");
                out.write(
                    "  <input type=hidden name=doit value=\'view\'>");
                out.write("\n");
                out.write(
                    "  <input type=hidden name=specid value=\"\">");
                out.write("\n");
                out.write(
                    "  <input type=hidden name=def_attrs value=\"\">");
                out.write("\n");
                out.write("  ");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( backLink.getIntoForm() );
                    out.print(__intvalue);
                }
                out.write("\n");
                out.write("</form>");
                out.write("\n");
                out.write("\n");


                // Filled and submitted by specViewForm: posts doit=view and the chosen specid to
                // the spec tree page.
                out.write(
                    "<form method=\"post\" name=view_spec_form action=\'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE) );
                    out.print(__intvalue);
                }
                out.write("\'>");
                out.write("\n");
                out.write(
                    "  <input type=hidden name=doit value=\'view\'>");
                out.write("\n");
                out.write(
                    "  <input type=hidden name=specid value=\"\">");
                out.write("\n");
                out.write("  ");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( backLink.getIntoForm() );
                    out.print(__intvalue);
                }
                out.write("\n");
                out.write("</form>");
                out.write("\n");
                out.write("\n");


                // Filled and submitted by submit_category_tree_edit_form: posts doit=edit and the
                // chosen ctr_id to the category tree detail page.
                out.write(
                    "<form method=\"post\" name=edit_category_tree_form action=\"");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
                    out.print(__intvalue);
                }
                out.write("\" onsubmit=\'return true;\'>");
                out.write("\n");
                out.write(
                    "<input type=hidden name=doit value=\"edit\">");
                out.write("\n");
                out.write(
                    "<input type=hidden name=ctr_id value=\"\">");
                out.write("\n");
                out.write(
                    "<input type=hidden name=ctr_version value=\"");
                {
                    java.lang.Object __intvalue;
                    // The tree version field is fixed to GenCtgCtrPartTable.CURRENT, so the edit
                    // page opens the current version of the tree.
                    __intvalue = ( java.lang.Object )(  austin.gendb.GenCtgCtrPartTable.CURRENT );
                    out.print(__intvalue);
                }
                out.write("\">");
                out.write("\n");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( backLink.getIntoForm() );
                    out.print(__intvalue);
                }
                out.write("\n");
                out.write("</form>");
                out.write("\n");
                out.write("\n");




                out.write("<script language=\"JavaScript\">");
                out.write("\n");
                out.write("\n");
                // Requires a checked radio, sets doit to "buil_lkp" for type 0 and "load_lkp" for
                // any other type, and posts the map id to the lookup table page.
                out.write("function submit_lookup (type)");
                out.write("\n");
                out.write("{");
                out.write("\n");
                out.write("\n");
                out.write("    var f = document.ctm_sel_form;");
                out.write("\n");
                out.write("    var sel_radio = get_selected_radio(f.radio_ctm_id);");
                out.write("\n");
                out.write("\n");
                out.write("    if (sel_radio == null)");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                out.write(
                    "        showError(\'You must select a categorization map.\');");
                out.write("\n");
                out.write("        return;");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("    if (type == 0)");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                out.write("        f.doit.value = \"buil_lkp\";");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("    else");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                out.write("        f.doit.value = \"load_lkp\";");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("\n");
                out.write("    f.ctm_id.value = sel_radio.value;");
                out.write("\n");
                out.write("    f.action=\'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_LKP_TABLE) );
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                out.write("\n");
                out.write("    f.submit();");
                out.write("\n");
                out.write("\n");
                out.write("}");
                out.write("\n");
                out.write("\n");
                // Sets doit, ctm_id and the form action for the chosen action code; unknown codes
                // alert and return without submitting.
                out.write(
                    "function do_submit(type, ctm_id)");
                out.write("\n");
                out.write("{");
                out.write("\n");
                out.write(
                    "    var f = document.ctm_sel_form;");
                out.write("\n");
                // doit is cleared first, so any path that returns early does not leave a previous
                // action code in the form.
                out.write("    f.doit.value = \'\';");
                out.write("\n");
                out.write("    f.ctm_id.value = ctm_id;");
                out.write("\n");
                out.write("\n");
                out.write("    if (type == \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( sVIEW);
                    out.print(__intvalue);
                }
                out.write("\')");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                out.write("        f.doit.value = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( sVIEW);
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                out.write("        f.action = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL) );
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("    else if (type == \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( sEDIT);
                    out.print(__intvalue);
                }
                out.write("\')");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                out.write("        f.doit.value = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( sEDIT);
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                out.write("        f.action = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL) );
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("    else if (type == \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( sDELE);
                    out.print(__intvalue);
                }
                out.write("\')");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                out.write("        f.doit.value = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( sDELE);
                    out.print(__intvalue);
                }
                out.write("\'");
                out.write("\n");
                out.write("        f.sBackLink.value = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( lnk.getCurrent() );
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                // For delete, the form posts back to this console, where the sDELE branch deletes
                // the map.
                out.write("        f.action = \'");
                {
                    java.lang.Object __intvalue;
                    __intvalue = ( java.lang.Object )( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_CONSOLE) );
                    out.print(__intvalue);
                }
                out.write("\';");
                out.write("\n");
                // Cancelling the confirmation returns before f.submit(), so nothing is posted.
                out.write(
                    "        if (!confirm(\"Are you sure you want to delete the selected categorization map ?\"))");
                out.write("\n");
                out.write("            return;");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("    else");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                // Any type other than the three action codes shows an alert and does not submit.
                out.write(
                    "        alert (\"invalid type: \" + type);");
                out.write("\n");
                out.write("        return;");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("\n");
                out.write("    f.submit();");
                out.write("\n");
                out.write("}");
                out.write("\n");
                out.write("\n");
                out.write(
                    "// checkbox related stuff");
                out.write("\n");
                // Entry point for the view, edit and delete buttons: shows an error when no radio
                // is checked, otherwise passes the checked map id to do_submit.
                out.write(
                    "function submit_action_form(type)");
                out.write("\n");
                out.write("{");
                out.write("\n");
                out.write(
                    "    var f = document.ctm_sel_form;");
                out.write("\n");
                out.write(
                    "    var sel_radio = get_selected_radio(f.radio_ctm_id);");
                out.write("\n");
                out.write("\n");
                out.write("    if (sel_radio == null)");
                out.write("\n");
                out.write("    {");
                out.write("\n");
                out.write(
                    "        showError(\'You must select a categorization map.\');");
                out.write("\n");
                out.write("        return;");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("\n");
                out.write(
                    "    do_submit(type, sel_radio.value);");
                out.write("\n");
                out.write("}");
                out.write("\n");
                out.write("\n");
                // Generated lookup: a string switch on ctg_id whose cases come from the privileges
                // map, with "" as the default result.
                out.write(
                    "function getCtgPrivs(ctg_id)");
                out.write("\n");
                out.write("{");
                out.write("\n");
                out.write("    switch (ctg_id)");
                out.write("\n");
                out.write("    {");
                out.write("\n");

            // One case per key, returning that key's value as a string literal.
            Set ctgs = privileges.keySet();
            for (Iterator ctgIt = ctgs.iterator(); ctgIt.hasNext();) {
                String ctgId = (String)ctgIt.next();
                out.println("        case \"" + ctgId + "\":\n"
                    + "            return \"" + privileges.get(ctgId) + "\";");
            }


                out.write("\n");
                out.write(
                    "        default:");
                out.write("\n");
                out.write(
                    "            return \"\";");
                out.write("\n");
                out.write("    }");
                out.write("\n");
                out.write("}");
                out.write("\n");
                out.write("\n");
                out.write("</script>");
                out.write("\n");
                out.write("\n");
                {
                    java.lang.Object __intvalue;
                    // Form markup from TableBean.displayForm for this sub menu, written after the
                    // page scripts.
                    __intvalue = ( java.lang.Object )( TableBean.displayForm(ctx,
                        fuzaoRequest, subMenu));
                    out.print(__intvalue);
                }
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n\n<!-- start footer -->\n\n");

            } // end if (ctx.isValid()

            else {
                // Privilege failure: a warning paragraph in the current look replaces the whole
                // console body.
                out.println( ctx.getGUIContext().
                    getLook().startParagraph(subMenu,
                    "Warning", -1));
                out.println("You do not have privilege to access this page.<br>");
                out.println( ctx.getGUIContext().
                    getLook().endParagraph());
                // ctx lives in the session, so the flag is set back to true; otherwise it would
                // stay false in the stored context after this request.
                ctx.setValid(true);
            }

    // Closes the body section of the performance log.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                out.write("\n\n");
                out.write(
                    "<script>\n");
                out.write("if (null != initialTime)\n");
                out.write("{\n");
                // Client time is the browser clock now minus initialTime set in the header, for
                // example 1700 - 1200 = 500 ms.
                out.write(
                    "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
                out.write("}\n");

    // Timing output is optional: any Throwable here is printed and ignored, so the footer and
    // bottom row are still written.
    try{
      timer.stop();

                out.println("sPerformance += \"[Server (ms): " + timer.getDiff()+"]\";");
                // The server-side elapsed time is written into sPerformance and also recorded per
                // sub menu through AustinPerformance.update.
                AustinPerformance.update(subMenu, timer.getDiff());

     } catch (Throwable ignore) {
                             // Only printed to the standard error stream; the response goes on
                             // without the server timing line.
                             ignore.printStackTrace();
     }

                out.write("\n");
                out.write("// alert(sPerformance);");
                out.write("\n");
                out.write("</script>\n\n");

                // Bottom row from the current look, written just before the body closes.
                out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

                out.write("       \n\n");
                out.write("</body>\n</html>\n");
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
        catch( Throwable jsptag_ex ) {

            // redirect to the static error page unless the stack trace may be shown
            String errorHtml = "<script language=\"JavaScript\">\ntop.document.location.href = \""
                + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                + "</script>\n";

            try {
                            // Non-Austin exceptions are logged under "jsp.footer" with their stack
                            // trace; AustinException is not logged here.
                            if (!(jsptag_ex instanceof AustinException)){

                                Logger lv = Logger.getLogger("jsp.footer");
                                lv.error("Not an AustinException", jsptag_ex);
                            }

              // Only when exception_visible is exactly "true" (a missing value reads as "") and
              // the user is an Austin user does the stack trace replace the redirect script.
              if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()){
                // The stack trace is printed into an in-memory buffer so it can be passed to
                // showError as a string.
                final CharArrayWriter cw = new CharArrayWriter(1000);
                final PrintWriter pw = new PrintWriter(cw);
                jsptag_ex.printStackTrace(pw);
                errorHtml = UtilBean.showError(ctx, cw.toString());
                pw.close();
              }
            }
            catch (Throwable a) {
                // the error output below is written anyway
            }
            finally {
                // Runs even when logging or trace formatting fails, so the client gets either the
                // redirect script or the error block.
                out.println(errorHtml);
            }
        }
  finally {
    // The database context is cleaned up before a fresh transaction is opened for the performance
    // dump, so work left over from the page is not mixed into it.
    try { ctx.getDBContext().cleanUp();

    // Ends the outermost "Page::" section begun at the start of the inner try; the dump below
    // includes it.
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

    // The performance dump runs in its own transaction and is committed only if it succeeds.
    ctx.getDBContext().
          useTransaction();
       ctx.getPerfLog().dump();
        ctx.getDBContext().
          commit();
    }
      catch (Throwable ex2) {
      // Any failure in ending, dumping or committing rolls back, is printed and logged; the
      // finally cleans up the database context on both paths.
      ctx.getDBContext().rollback();
      ex2.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ex2);
      } finally { ctx.getDBContext().cleanUp(); }

    // Matches registerJSP at the start of the inner try and runs after the database cleanup,
    // whether the page succeeded or failed.
    FuzaoThread.unregisterThread();
  }

            // If page code requested a JSP forward, the buffered page is dropped and the request
            // goes to the stored URL with its parameters.
            if (null != ctx && null != ctx.getGUIContext() &&
                ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer args = new StringBuffer("");
                HashMap params = ctx.getGUIContext().getJSPForwardParams();
                if (null != params &&
                    params.size() > 0) {
                    // Builds the query string: the first entry gets "?" and the rest get "&". For
                    // example a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
                    int ct = 0;
                    String key;
                    String value;
                    for (Iterator it = params.entrySet().iterator();
                         it.hasNext(); ) {
                        Map.Entry entry = (Map.Entry)it.next();
                        key = (String)entry.getKey();
                        value = (String)entry.getValue();
                        if (ct == 0) {
                            args.append("?" + key +
                                        "=" + value + "");
                        }
                        else {
                            args.append("&" + key + "=" + value + "");
                        }
                        ct++;
                    }
                }
                // The buffer is cleared because the forwarded page replaces all output written so
                // far.
                out.clear();
                pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() +
                                    args.toString());
            }
            else {
                out.write("\n");
                out.write("\n");
                out.write("\n");
            }
        }
        catch (Exception ex) {
            // Output still sitting in the buffer is discarded, so the error page does not follow a
            // half-written page.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                // Hands the exception to the JSP runtime, which shows the configured error page or
                // rethrows.
                pageContext.handlePageException(ex);
            }
        }
        catch (Error err) {
            // Errors are rethrown unchanged, so the container sees them as they are.
            throw err;
        }
        catch (Throwable t) {
            // Any other Throwable is wrapped in a ServletException to fit this method's throws
            // clause.
            throw new ServletException(t);
        }
        finally {
            // Flushes what is left in the JSP buffer before the page context is released.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) {
                // Returns the page context to the factory; this runs on every path, including the
                // early return after the login forward.
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }

}
