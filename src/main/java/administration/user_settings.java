/*
 * Renders the user settings page and processes its form for one HTTP request. _jspService first
 * gets or creates the session's AustinContext and forwards unauthenticated requests to the login
 * page. It then checks the view privilege and writes the shared page header, with its
 * session-timeout and breadcrumb scripts. The `doit` parameter picks the mode: edit and view load
 * every setting from the settings store, submit_edit writes the posted values back, and
 * submit_just_one writes one named setting before loading. Settings of the signed-in user go
 * through getUserSettingValue/setUserSettingValue, and any other user_id goes through the direct*
 * calls with that id. A shared footer reports timings, commits or rolls back the database context,
 * and follows any pending forward.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.TableRowsPerPageEnum;
import austin.enum_.gen.TimezoneEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecScuUserTable;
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
import austin.security.interfaces.IUserSettingMgr;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.LocaleUtils;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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

/**
 * Servlet for this page, driven by the JSP runtime through _jspService once per request. The init
 * flag is its only instance field, so all request state lives in locals and in the session-scoped
 * context.
 */
public class user_settings
    extends HttpJspBase
{

    /**
     * Page identifier passed to every ctx lookup (URL, title, page id, access flags, menu), to the
     * activity log and to the timing update. It is static and not final, so it is shared by every
     * request; assigning it in one request would change the page that all concurrent requests
     * report.
     */
    static int subMenu = ResourceList.PAGE_OBJ_USER_SETTINGS;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/user_settings.jsp#4 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Read once when the class loads: true only when the configured display_loading_screen value
     * is exactly "true", and a missing value falls back to "false". It is the fallback for
     * show_loading both from the request and from the store. Because it is static final, a
     * configuration change reaches this page only after the class is loaded again.
     */
    private static final boolean DISPLAY_LOADING_SCREEN =
            StringUtils.checkString(Configuration.getValue("display_loading_screen"), "false").equals("true");

    /**
     * Flipped to true by _jspx_init on the first request; nothing else in this class reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests flip the flag once; every later call returns
     * without doing anything.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    // escapes a value for use inside a single-quoted HTML attribute
    private static String escapeAttribute(String value)
    {
        // Null passes straight through, so a caller that concatenates the result into markup gets
        // the text "null".
        if (value == null)
        {
            return value;
        }
        // The input length is only a starting capacity; each entity appended grows the buffer as
        // needed. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Both quote characters are escaped, so the result is usable in attributes delimited
            // by either quote; every other character is copied unchanged.
            switch (c)
            {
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
     * Runs the whole page for one request: it obtains a page context with a session and an
     * 8192-character buffer, writes the page, and releases the context in its finally block. The
     * inner try holds the page logic and its own error page handling. An Exception that still
     * escapes clears the buffer and goes to handlePageException, an Error is rethrown unchanged,
     * and any other Throwable is wrapped in a ServletException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {

            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // Set before getPageContext so the writer is created with a content type; the charset
            // is replaced by Const.CHARSET_VALUE further down, while the output is still buffered.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments ask for a session, an 8192-character buffer and auto-flush. Once more
            // than the buffer has been written, the response is committed, and out.clear() and
            // forward only work before that point.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            // The servlet context and config returned here are not kept; only the session and the
            // writer are used below.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

      out.write("\n\n\n\n\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
  // Two no-cache headers (HTTP 1.0 and 1.1) plus an already-expired date make the browser request
  // the page again on each visit, so it always shows the current stored settings.
  response.setHeader("Pragma", "no-cache");  //HTTP 1.0
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");  //HTTP 1.1
      out.write("\n\n");
      out.write("\n\n");
  // Replaces the content type set before the page context was created; the same
  // Const.CHARSET_VALUE is declared again in the page's meta tag.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      AustinContext ctx = null;
      // Locking the session makes reading, checking and storing the "ctx" attribute one step. Two
      // concurrent first requests of one session then end up sharing a single context instead of
      // each storing its own.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // Beans.instantiate loads the class through this page's class loader; any failure
            // becomes a ServletException naming the class, which leaves through the outer handler.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
  // An invalid security context ends the request before any setting is touched. The requested URI,
  // after validateGotoURL, is stored as the JSP forward URL, and the request is forwarded to the
  // login page.
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
            HttpServletRequest fzreq = new FuzaoRequest(request);
            String page_url = fzreq.getRequestURI();
            ctx.getGUIContext().setJSPForwardURL(ctx.getGUIContext().validateGotoURL(page_url));
      out.write('\n');
      // Discards the newlines already buffered, because a forward needs a response that is not yet
      // committed. The return skips the rest of the page, including the footer and the
      // pending-forward handling.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;
    }
    try
    {
 // Registers this page URL with the current thread; the matching unregisterThread runs in the
 // footer's finally block, so it is removed even when the page body throws.
 FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
 FuzaoRequest fzreq = new FuzaoRequest(request);

    // The performance log is reset for each request and opened with a "Page::" section that the
    // footer closes and dumps. The Header and Body sections opened below are closed before that.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // Access is denied when the page is neither the no-privilege nor the sign-out page and the
    // security context lacks the view action for it. The action name is the page id followed by
    // "__view"; for a page id X it is X__view.
    boolean bNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
            !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

    // these pages are reachable without the view privilege
    if ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
            (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
            (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) )
    {
        // This override runs after hasAccess, so the pages listed skip the view action whatever
        // that check returned.
        bNoAccess  = false;
    }

    // Austin-only pages may not be viewed by non-Austin users
          boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);

        // Denial does not stop the request: it only clears the context's validity, so the body
        // writes a warning instead of the form. Page ids starting with HELP_ are exempt from both
        // the privilege and the isAustin() restriction.
        if ( (bNoAccess || (bAustinOnly && !ctx.isAustin()))
            && !ctx.getPageId(subMenu).startsWith("HELP_")) // help pages stay reachable without permission
        {
            ctx.setValid(false);
        }

    // Records this page as the current sub-menu in the session's GUI context before the header and
    // menus are written.
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

  // Context company id; the activity log below uses it for isAustin() users, while other users are
  // logged under the company of their own user data.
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
      // initialTime is assigned twice in these script blocks; the later assignment is the start
      // point for the client time reported in the footer script.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


    // Started before the header is written and stopped in the footer; its difference is written as
    // the server time and passed to AustinPerformance.update for this page.
    AustinTimer austinTimerObj = new AustinTimer();

    // A locale parameter changes the session locale before anything localised is written, so the
    // title and all labels of this same response already use the new locale.
    if (null != fzreq.getParameter("locale"))
    {

        String display_locale = fzreq.getParameter("locale");

        String country = "";
        String language = "";
        String variant = "";
        // Splits on underscores into language, country and variant in that order; parts beyond the
        // third are ignored and missing ones stay empty. Example: "en_US" gives language "en",
        // country "US" and variant ""; "fr" gives only a language.
        StringTokenizer tokens = new StringTokenizer(display_locale, "_");

        if (tokens.hasMoreTokens())
        {
            language = tokens.nextToken();
            if (tokens.hasMoreTokens())
            {
                country = tokens.nextToken();
                if (tokens.hasMoreTokens())
                {
                    variant = tokens.nextToken();
                }
            }
        }

        // An empty parameter yields no tokens, and so a locale with empty language, country and
        // variant, which is still set on the context.
        Locale requestedLocale = new Locale(language, country, variant);
        ctx.getLocaleContext().setLocale(requestedLocale);
    }

//----------------------------------
// LOG USER ACTIVITY STATS IF ENABLED
//----------------------------------
    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        // Log this user activity to GEN_SEC_LOG_USERACTIVITY
        int defaultUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // Logging runs only when bit 0 of the user's log flag is set: a flag of 3 logs (3 & 1 =
        // 1), a flag of 2 does not (2 & 1 = 0). isAustin() users are logged under the context
        // company id, others under their own user company.
        int defaultCompanyId = ctx.isAustin() ? cid : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        // One activity row per request of this page, holding the user, the company, the page id
        // and the current time.
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(defaultUserId, defaultCompanyId, subMenu, new Date()));

    }

    // Stores the page id in the local context before the header is built from it.
    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // A display_look parameter rebuilds the look before the header writes its style sheet, so the
    // new look already applies to this response.
    String display_look = fzreq.getParameter("display_look");
    if (null != display_look)
    {
        ctx.getGUIContext().buildLook(display_look);
    }

      out.write("\n\n\n");
      out.write("<html>\n<head>\n<title>");
      // The title comes from the page id, in the locale set above.
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
      out.write("\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n");
      out.write("\n\n");
      out.write("\n\n");
      // Style sheet of the current look, which is the one rebuilt above when display_look was
      // given.
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

    int max_inactive_interval;
    // Session timeout in seconds taken from configuration, falling back to 30 * 60 = 1800.
    max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
    // The warning window is one sixth of the timeout. With 1800 s it is 300 s, so the prompt is
    // scheduled (1800 - 300) * 1000 = 1,500,000 ms after the last post and says 300 / 60 = 5
    // minutes. Integer division means a 600 s timeout warns after 500,000 ms and says 1 minute.
    int two_min_warning_interval = max_inactive_interval / 6;

      out.write("\n<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      // The last post time is recorded as the script loads. Both reset functions compare the time
      // since then with the same millisecond threshold; below it, they schedule themselves again
      // for only the remaining time.
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print(two_min_warning_interval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      // The first path submits the reset form into a hidden iframe, so the page itself does not
      // navigate away, and then schedules the next check.
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // The second path opens a small centred popup that writes its own reset form and confirm
      // prompt. On OK it submits from the popup and asks the opener to schedule the next check;
      // the popup is then closed.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(two_min_warning_interval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // The IE4 flag picks which of the two reset functions is scheduled first; only the first
      // path writes the hidden iframe and form into this page.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - two_min_warning_interval) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      // Toolbar position markup for the current context, printed after the scripts it sits
      // between.
      out.print( UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    //---------------------------------------
    // INSERTING PATH (BREADCRUMBS)
    //---------------------------------------
    StringBuffer sbPathMarkup = new StringBuffer();
    // Built back to front: it starts as the current page's label cell, and each parent found while
    // walking up the menu tree is put in front of what was built so far.
    StringBuffer sbPathMarkupTemplate = new StringBuffer();

    // Menu of this page; its colour scheme supplies the separator image placed between crumbs.
    TopMenu2 itopmenu = ctx.getMenu(subMenu);
    IColorScheme cScheme2 = ctx.getGUIContext().getColorScheme(itopmenu.getColorSchemeName());

    // beginning part of the breadcrumbs list
    sbPathMarkup.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    //*** INSERTING OWN LABEL
    sbPathMarkupTemplate.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbPathMarkupTemplate.append("<b><font color='#111111'>");
    sbPathMarkupTemplate.append(itopmenu.getMainPageName(ctx));
    sbPathMarkupTemplate.append("</font></b></td>");

    // Example: a page under menu P, which sits under root R. The first pass puts a link to P's
    // main page in front of the label; the second puts R in front, and R has no parent, so it
    // shows getName() instead of a main page name. Result: R, separator, P, separator, the page's
    // own label. The own label cell has width 100% and takes the remaining row width.
    while (itopmenu.getParentMenu() != null)
    {
        itopmenu = itopmenu.getParentMenu();
        String menuName;
        // Only the topmost menu shows its plain name; each intermediate menu shows the name of its
        // main page.
        if (null == itopmenu.getParentMenu())
        {
            menuName = itopmenu.getName();
        }
        else
        {
            menuName = itopmenu.getMainPageName(ctx);
        }
        // Keeps the crumbs built so far so the new parent cell and its separator can be written in
        // front of them.
        StringBuffer sb = sbPathMarkupTemplate;
        sbPathMarkupTemplate = new StringBuffer();
        sbPathMarkupTemplate.append("<td valign='middle' nowrap style='font-size:7pt'>");
        sbPathMarkupTemplate.append("<a target=rightframe href='");
        sbPathMarkupTemplate.append(ctx.getPageURL(itopmenu.getMainPageId()));
        sbPathMarkupTemplate.append("'><b><font color='#111111'>");
        sbPathMarkupTemplate.append(menuName);
        sbPathMarkupTemplate.append("</font></b></a></td>");
        // Each linked parent is followed by a separator cell, so separators fall only between
        // crumbs and never after the current page's label.
        sbPathMarkupTemplate.append("<td valign='middle'>" + cScheme2.getSeparatorImgTag(ctx) + "</td>");
        sbPathMarkupTemplate.append(sb);
    }

    // *** INSERTING ALL MARKUP
    sbPathMarkup.append(sbPathMarkupTemplate);

    // end of the bread crumbs list
    sbPathMarkup.append("</tr></table>");

      out.write("\n\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n\n");
      // These variables are declared empty on every page; only pages with the add flag fill the
      // submenu id in the block that follows.
      out.write("var page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Pages with the add flag push a link to themselves into the left frame's last-visited list,
    // reached through top.frames[0].frames[0].frames[0]. Each step is null-checked, so the script
    // does nothing when the page is not shown inside that frame set.
    if (ctx.getPageAddFlag(subMenu))
    {

        String page_bookmark_mylinks_title = ctx.getPageTitle(subMenu);
        String page_bookmark_mylinks_submenu_id = ctx.getPageId(subMenu);
        String page_bookmark_mylinks_url = ctx.getPageURL(subMenu);

        String page_bookmark_mylinks = "<a class=popupMenu target=rightframe href=\"" + page_bookmark_mylinks_url + "\">" +
                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                page_bookmark_mylinks_title + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( page_bookmark_mylinks_submenu_id);
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      // The link markup contains both quote characters and is passed as a single-quoted JavaScript
      // literal, so it goes through escapeForJS first.
      out.print( StringUtils.escapeForJS(page_bookmark_mylinks));
      out.write("');\n           }\n        }\n    }\n");

    }

      // The breadcrumb markup is written into a double-quoted JavaScript string, which is why it
      // is built with single-quoted attributes; a double quote in it would end the literal. The
      // parent page shows it only if it has a path_of_active_page element.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( sbPathMarkup.toString());
      out.write("\";\n    }\n}\n\n");
      out.write("</script>\n\n");
// The header section of the performance log ends here; the body section opened next is closed
// after either the form or the warning has been written.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

      // False only when the access checks above cleared validity; then the warning paragraph is
      // written instead of the settings tables.
      if (ctx.isValid())
      {

      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n");
      out.write('\n');

        // set once settings have been saved, to offer an application refresh
        boolean bRefreshMenu = false;

        // Set up user settings
        String s_user_id = fzreq.getParameter("user_id");
        // Mode falls back to edit when doit is absent. View-only is decided here from the original
        // value and means exactly "view": no form, no inputs, no commit button.
        String doit = StringUtils.checkString(fzreq.getParameter("doit"), "edit");
        boolean bview_only = "view".equals(doit);
        // When user_id is absent, or checkInt gives its -1 fallback, the signed-in user's id is
        // used, so the page edits one's own settings unless an id is posted.
        int user_id = StringUtils.checkInt(s_user_id, -1);
        if (-1 == user_id)
        {
            user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
        }

        // General
        String locale = StringUtils.checkString(fzreq.getParameter("locale"), "");
        String item_locale = StringUtils.checkString(fzreq.getParameter("item_locale"), "");
        // getSelectedLocales reads the posted locale selection from the request; a null result
        // becomes "".
        String restrictLocales = StringUtils.checkString(LocaleUtils.getSelectedLocales(fzreq),"");
        String alert_email_notify = StringUtils.checkString(fzreq.getParameter("alert_email_notify"), "");
        String timezone = StringUtils.checkString(fzreq.getParameter("timezone"), "");
        // Every setting starts from its request parameter or a fallback. In submit_edit these are
        // the values saved; edit and view overwrite them with stored values before display.
        int base_font_size = StringUtils.checkInt(fzreq.getParameter("base_font_size"),
                8);
        String toolbar_pos = StringUtils.checkString(fzreq.getParameter("toolbar_pos"),
                "top");
        boolean hide_left_nav_pane = StringUtils.checkBoolean(fzreq.getParameter("hide_left_nav_pane"),
                false);

        // Specific
        String spec_display_type = StringUtils.checkString(fzreq.getParameter("spec_display_type"),
                "");
        String spec_attribute_display = StringUtils.checkString(fzreq.getParameter("spec_attribute_display"),
                "");
        String attribute_display_type = StringUtils.checkString(fzreq.getParameter("attribute_display_type"),
                "");
        String multivalued_attribute_display = StringUtils.checkString(fzreq.getParameter("multivalued_attribute_display"),
                "All");
        String grouped_attribute_display = StringUtils.checkString(fzreq.getParameter("grouped_attribute_display"),
                "Collapsed");
        String spec_display_fancy = StringUtils.checkString(fzreq.getParameter("spec_display_fancy"),
                "");
        String last_saved_category_tree = StringUtils.checkString(fzreq.getParameter("last_saved_category_tree"),
                "");
        String use_data_entry = StringUtils.checkString(fzreq.getParameter("use_data_entry"),
                "");
        // The loading-screen flag falls back to the configured class-wide default instead of a
        // fixed value.
        boolean show_loading = StringUtils.checkBoolean(fzreq.getParameter("show_loading"),
                DISPLAY_LOADING_SCREEN);
        String sort_item_list_by_default = StringUtils.checkString(fzreq.getParameter("sort_item_list_by_default"),
                "No");
        String use_one_item_list = StringUtils.checkString(fzreq.getParameter("use_one_item_list"),
                "");
        String always_display_help_text = StringUtils.checkString(fzreq.getParameter("always_display_help_text"),
                "");
        boolean remember_lkp_tbl_sorts = StringUtils.checkBoolean(fzreq.getParameter("remember_lkp_tbl_sorts"),
                false);
        boolean show_lock_icon_on_consoles = StringUtils.checkBoolean(fzreq.getParameter("show_lock_icon_on_consoles"),
                false);
        boolean show_uom_browser = StringUtils.checkBoolean(fzreq.getParameter("show_uom_browser"),
                false);
        String start_page_url = StringUtils.checkString(fzreq.getParameter("start_page_url"),
                "");
        boolean show_category_specs_multi_edit = StringUtils.checkBoolean(fzreq.getParameter("show_category_specs_multi_edit"),
                false);
        int textarea_threshhold = StringUtils.checkInt(fzreq.getParameter("textarea_threshhold"),
                80);
        int multiedit_dropdown_threshhold = StringUtils.checkInt(fzreq.getParameter("multiedit_dropdown_threshhold"),
                100);
        // The request fallback here is 80; a read from the store further down falls back to 12
        // instead.
        int multiedit_attrib_count = StringUtils.checkInt(fzreq.getParameter("multiedit_attrib_count"),
                80);
        String multiedit_sort_in_page = StringUtils.checkString(fzreq.getParameter("multiedit_sort_in_page"),"");
        int dataentry_sync_threshold = StringUtils.checkInt(fzreq.getParameter("dataentry_sync_threshold"),
                1);
        int dataentry_save_threshold = StringUtils.checkInt(fzreq.getParameter("dataentry_save_threshold"),
                100);
        //rows per page values
        String[] tableRowsPerPageValues = new String[TableRowsPerPageEnum.dbNames.length];
        // One entry per TableRowsPerPageEnum.dbNames name, in the same order. The index ties each
        // value to its instance name when reading, saving and building the drop-downs.
        for (int i = 0; i < tableRowsPerPageValues.length; i++)
        {
            //set all values to empty strings so that we can recognize missing or empty values
            tableRowsPerPageValues[i] = StringUtils.checkString(fzreq.getParameter(TableRowsPerPageEnum.dbNames[i]),
                    "");
        }

        // A missing user row only prints an error; the page goes on to read or write settings for
        // that id regardless.
        if (null == GenSecScuUserTable.getById(ctx, user_id))
        {
            out.println(UtilBean.showError(ctx, "Did not find user in database!"));
        }

        // Saves one named property through setUserSettingValue under DEFAULT_INSTANCE, the call
        // used elsewhere for the signed-in user, whatever user_id holds. An empty property name
        // saves nothing; the value is passed on as received, including null.
        if ("submit_just_one".equals(doit))
        {
            String property = StringUtils.checkString(fzreq.getParameter("property_to_submit"), "");
            String property_value = fzreq.getParameter("property_to_submit_value");
            if (!StringUtils.isEmpty(property))
            {
                ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(property, "DEFAULT_INSTANCE", property_value);
            }
            // Switching to view makes the next block reload stored values for display. bview_only
            // was already fixed from the original doit, so this request still shows the editable
            // form.
            doit = "view";
        }
        // Every setting is reloaded from the store, replacing the request values. For the
        // signed-in user the context's own get call is used; for another id the direct call with
        // that id. An exception stops the reads where it happened: settings already read keep
        // their stored values, the rest keep their request fallbacks, and an error is printed.
        if ("edit".equals(doit) || "view".equals(doit))
        {
            try
            {
                // get user settings from the database

                // General settings
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE"),"");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    item_locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    item_locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE"),"");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    restrictLocales = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    restrictLocales = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE"),"");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    alert_email_notify = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    alert_email_notify = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE"),"");

                // Timezone is kept as the stored string; the timezone drop-down and view text
                // below turn it back into an enum entry.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    timezone = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    timezone = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE"),"");

                // Specific settings
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    spec_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    spec_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"),"");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    attribute_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    attribute_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"),"");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    spec_display_fancy = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    spec_display_fancy = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE"),"");

              // The remembered-tree flag is read as text; only "true" shows it as checked.
              if( user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                last_saved_category_tree = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.LAST_SAVED_CATEGORY_TREE_ENUM.db, "DEFAULT_INSTANCE"),"");
              else
                last_saved_category_tree = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.LAST_SAVED_CATEGORY_TREE_ENUM.db, "DEFAULT_INSTANCE"),"");

                // Rows values are stored under the single TABLE_ROWS_PER_PAGE setting, with each
                // table's dbName as the instance, so one setting holds one value per table.
                for (int i = 0; i < tableRowsPerPageValues.length; i++)
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        tableRowsPerPageValues[i] = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i]), "");
                    else
                        tableRowsPerPageValues[i] = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i]), "");
                    // An empty stored value falls back to configuration under the same name, each
                    // with its own default. Multi-edit falls back to 10, textarea rows to 5,
                    // textarea columns to 70, and every other table to 20.
                    if ("".equals(tableRowsPerPageValues[i]))
                    {
                        if (TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.MULTI_EDIT_ENUM.db))
                            tableRowsPerPageValues[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "10");
                        else if (TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.TEXTAREA_ROWS_ENUM.db))
                            tableRowsPerPageValues[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "5");
                        else if (TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.TEXTAREA_COLS_ENUM.db))
                            tableRowsPerPageValues[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "70");
                        else
                            tableRowsPerPageValues[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "20");
                    }
                }

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    spec_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    spec_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"),"");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    use_data_entry = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE"),"");
                else
                    use_data_entry = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE"),"");

                // A missing or empty stored value takes the configured loading-screen default, as
                // the request path does.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    show_loading = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE"),
                            DISPLAY_LOADING_SCREEN);
                else
                    show_loading = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE"),
                            DISPLAY_LOADING_SCREEN);

                // Missing stored values fall back to "All" here, to "Collapsed" for grouped
                // attributes and to "No" for default sorting, matching the request fallbacks.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    multivalued_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"),
                        "All");
                else
                    multivalued_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"),
                        "All");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    grouped_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"),
                        "Collapsed");
                else
                    grouped_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"),
                        "Collapsed");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    sort_item_list_by_default = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE"),
                        "No");
                else
                    sort_item_list_by_default = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE"),
                        "No");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    use_one_item_list = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE"),
                            "");
                else
                    use_one_item_list = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE"),
                            "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    always_display_help_text = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE"),
                            "");
                else
                    always_display_help_text = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE"),
                            "");

                // Numeric settings from here on use checkInt with the same fallbacks as the
                // request path: 80 for the textarea threshold, 8 for the font size, 100 for the
                // multi-edit drop-down threshold.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    textarea_threshhold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            80);
                else
                    textarea_threshhold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            80);

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    toolbar_pos = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE"),
                        "top");
                else
                    toolbar_pos = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE"),
                        "top");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    base_font_size = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE"),
                        8);
                else
                    base_font_size = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE"),
                        8);

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    multiedit_dropdown_threshhold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            100);
                else
                    multiedit_dropdown_threshhold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            100);

                // this setting is stored under the instance "12"
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    multiedit_attrib_count = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.MULTIEDIT_ATTRIB_COUNT_ENUM.db, "12"),
                            12);
                else
                    multiedit_attrib_count = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_ATTRIB_COUNT_ENUM.db, "12"),
                            12);

                // A missing stored value reads as "true", so the sort-in-page checkbox starts
                // ticked, while the request fallback is empty.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    multiedit_sort_in_page = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE"),"true");
                else
                    multiedit_sort_in_page = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE"),"true");

                // Data-entry thresholds fall back to 1 for sync and 100 for save, the same as
                // their request fallbacks.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    dataentry_sync_threshold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            1);
                else
                    dataentry_sync_threshold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            1);

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    dataentry_save_threshold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            100);
                else
                    dataentry_save_threshold = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"),
                            100);

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    show_lock_icon_on_consoles = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE"),
                            false);
                else
                    show_lock_icon_on_consoles = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE"),
                            false);

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    show_uom_browser = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE"),
                            false);
                else
                    show_uom_browser = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE"),
                            false);

                // The start page is text and stays empty when nothing is stored; the drop-down
                // then preselects no application.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    start_page_url = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE"),
                            "");
                else
                    start_page_url = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE"),
                            "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    remember_lkp_tbl_sorts = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE"),
                            false);
                else
                    remember_lkp_tbl_sorts = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE"),
                            false);

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    hide_left_nav_pane = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE"),
                            false);
                else
                    hide_left_nav_pane = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE"),
                            false);

                if( user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                show_category_specs_multi_edit = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE"),false);
                else
                show_category_specs_multi_edit = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE"),false);

                // Marks a successful load; only the save branch acts on this flag.
                bRefreshMenu = true;
            }
            catch (Exception e)
            {
                // Output already written is kept, and the tables below are still drawn with
                // whatever values were loaded before the failure.
                out.println(UtilBean.showError(ctx, "Could not retrieve user settings!"));
            }
        }
        else if ("submit_edit".equals(doit))
        {
            // Writes the posted values. Most text settings are written only when non-empty, so an
            // absent parameter leaves the stored value alone; numeric and boolean settings are
            // always written, using their fallbacks when the parameter was absent. The first
            // exception aborts the remaining writes, keeps those already done, and prints an error
            // instead of the saved message.
            try
            {
                // save user settings to the database

                // General settings
                if (null != locale && !"".equals(locale))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE", locale);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE", locale);
                }

                // Unlike its neighbours, only null is excluded here, so an empty item locale is
                // still written.
                if (null != item_locale)
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE", item_locale);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE", item_locale);
                }

                // Written only when StringUtils.isEmpty is false, so a request with no locale
                // selected leaves the stored restriction unchanged.
                if (!StringUtils.isEmpty(restrictLocales))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE", restrictLocales);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE", restrictLocales);
                }

                // The hidden field is filled with 'true' or 'false' by the submit script, so after
                // a normal submit this is never empty and is always written.
                if (null != alert_email_notify && !"".equals(alert_email_notify))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE", alert_email_notify);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE", alert_email_notify);
                }

                if (null != timezone && !"".equals(timezone))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    {
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE", timezone);
                        // For the signed-in user the session date context is also shifted.
                        // Integer.parseInt needs a whole number such as "-5"; anything else throws
                        // after the value has already been stored, so the catch prints the save
                        // error and the remaining settings are not written.
                        ctx.getDateContext().setTimeDifference(Integer.parseInt(timezone));
                    }
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE", timezone);
                }

                // Specific settings
                if (null != spec_display_type && !"".equals(spec_display_type))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", spec_display_type);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", spec_display_type);
                }

                if (null != attribute_display_type && !"".equals(attribute_display_type))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", attribute_display_type);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", attribute_display_type);
                }

                if (null != spec_display_fancy && !"".equals(spec_display_fancy))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE", spec_display_fancy);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE", spec_display_fancy);
                }

                // turning the option off also forgets the remembered tree
                if (null != last_saved_category_tree && !"".equals(last_saved_category_tree))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    {
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.LAST_SAVED_CATEGORY_TREE_ENUM.db, "DEFAULT_INSTANCE", last_saved_category_tree);
                        // Only the exact string "false" deletes the remembered category tree id,
                        // for the signed-in user through the context and for another id directly.
                        if (last_saved_category_tree.equals("false"))
                            ((IUserSettingMgr) ctx.getSecurityContext()).deleteUserSetting(UserSettingEnum.REMEMBERED_CATEGORY_TREE_ID_ENUM.db, "DEFAULT_INSTANCE");
                    }
                    else
                    {
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.LAST_SAVED_CATEGORY_TREE_ENUM.db, "DEFAULT_INSTANCE", last_saved_category_tree);
                        if (last_saved_category_tree.equals("false"))
                            ((IUserSettingMgr) ctx.getSecurityContext()).directDeleteUserSetting(user_id, UserSettingEnum.REMEMBERED_CATEGORY_TREE_ID_ENUM.db, "DEFAULT_INSTANCE");
                    }
                }

                // Mirrors the read loop: each non-empty rows value goes under TABLE_ROWS_PER_PAGE
                // with its dbName as the instance.
                for (int i = 0; i < tableRowsPerPageValues.length; i++)
                {
                    if (null != tableRowsPerPageValues[i] && !"".equals(tableRowsPerPageValues[i]))
                    {
                        if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                            ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i], tableRowsPerPageValues[i]);
                        else
                            ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i], tableRowsPerPageValues[i]);
                    }
                }

                if (null != spec_attribute_display && !"".equals(spec_attribute_display))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", spec_attribute_display);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", spec_attribute_display);
                }

                if (null != multivalued_attribute_display && !"".equals(multivalued_attribute_display))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", multivalued_attribute_display);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", multivalued_attribute_display);
                }

                if (null != grouped_attribute_display && !"".equals(grouped_attribute_display))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", grouped_attribute_display);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", grouped_attribute_display);
                }

                if (null != use_data_entry && !"".equals(use_data_entry))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE", use_data_entry);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE", use_data_entry);
                }

                // Boolean settings are stored as the strings "true" or "false" produced by
                // concatenation, the same strings their drop-down values use.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE", show_loading + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE", show_loading + "");

                if (null != sort_item_list_by_default && !"".equals(sort_item_list_by_default))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE", sort_item_list_by_default);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE", sort_item_list_by_default);
                }

                // Numeric settings are stored as decimal strings, whether they came from the
                // request or from their fallbacks.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", textarea_threshhold + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", textarea_threshhold + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE", toolbar_pos + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE", toolbar_pos + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE", base_font_size + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE", base_font_size + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", multiedit_dropdown_threshhold + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", multiedit_dropdown_threshhold + "");

                // Stored under instance "12", the same instance the read path uses, and not under
                // DEFAULT_INSTANCE.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.MULTIEDIT_ATTRIB_COUNT_ENUM.db, "12", multiedit_attrib_count + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_ATTRIB_COUNT_ENUM.db, "12", multiedit_attrib_count + "");

                if (null != use_one_item_list && !"".equals(use_one_item_list))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE", use_one_item_list);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE", use_one_item_list);
                }

                // An empty value is skipped; the submit script fills it with 'true' or 'false' on
                // a normal submit.
                if (!StringUtils.isEmpty(multiedit_sort_in_page))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE", multiedit_sort_in_page);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE", multiedit_sort_in_page);
                }

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_sync_threshold + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_sync_threshold + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_save_threshold + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_save_threshold + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE", show_lock_icon_on_consoles + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE", show_lock_icon_on_consoles + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE", show_uom_browser + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE", show_uom_browser + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE", hide_left_nav_pane + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE", hide_left_nav_pane + "");

                // Written even when empty, so choosing no start page stores an empty value.
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE", start_page_url + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE", start_page_url + "");

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE", remember_lkp_tbl_sorts + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE", remember_lkp_tbl_sorts + "");

                if (null != always_display_help_text && !"".equals(always_display_help_text))
                {
                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                        ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE", always_display_help_text);
                    else
                        ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE", always_display_help_text);
                }

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                    ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE", show_category_specs_multi_edit + "");
                else
                    ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE", show_category_specs_multi_edit + "");

                // The flag is set right before it is tested, so after a successful save the
                // confirm prompt always appears. OK calls top.frames[0].trigoReload() to reload
                // the whole application; Cancel does nothing further.
                bRefreshMenu = true;
                out.println(UtilBean.showResult(ctx, "Changes Saved"));
                if (bRefreshMenu)
                {
                    out.println("<script>");
                    out.println("  bRestart = window.confirm(\"Click OK to refresh the application. Click CANCEL to only refresh the main pane.\");");
                    out.println("      if (bRestart != false) { top.frames[0].trigoReload(); }");
                    out.println("      else {}");
                    out.println("</script>");
                }
            }
            catch (Exception e)
            {
                // Writes made before the failure stay in place; the error replaces the saved
                // message and the refresh prompt.
                out.println(UtilBean.showError(ctx, "Could not save user settings!"));
            }
        }

        // Built from the request; it supplies the first button and, in edit mode, its own fields
        // inside the form.
        BackLink link = new BackLink(fzreq);

        ButtonList buttons = new ButtonList();
        buttons.addFirstButton(link.displayBackButton(ctx));

        // Edit mode opens the form that wraps all three tables. Checkbox settings travel in hidden
        // fields because an unchecked box is not posted; submit_user_settings_form copies each box
        // into its field as 'true' or 'false' and sets doit to submit_edit. Text values are
        // escaped for the single-quoted attributes.
        if (!bview_only)
        {
            // form with hidden fields for the checkbox values
            String backLink = "<form method='post' name='user_settings_form' action='" +
                    Tools.getURL(ctx, subMenu) +
                    "'>" + "<input type=hidden name=user_id value=" + user_id + ">" + "<input type=hidden name=doit value='" + "" + escapeAttribute(doit) + "" + "'>"
                    + "<input type=hidden name=alert_email_notify value='" + escapeAttribute(alert_email_notify) + "'>" + "<input type=hidden name=spec_display_type value='" + escapeAttribute(spec_display_type) + "'>" + "<input type=hidden name=attribute_display_type value='" + escapeAttribute(attribute_display_type) + "'>" + "<input type=hidden name=spec_display_fancy value='" + escapeAttribute(spec_display_fancy) + "'>" + "<input type=hidden name=multiedit_sort_in_page value='" + escapeAttribute(multiedit_sort_in_page) + "'>"
                    + "<input type=hidden name=last_saved_category_tree value='" + escapeAttribute(last_saved_category_tree) + "'>" + "<input type=hidden name=show_category_specs_multi_edit value='" + show_category_specs_multi_edit + "'>" + link.getIntoForm();

            out.println(backLink);

        }
    //    [ General Settings TABLE
        String[] data = new String[1];
        // This two-element array first gives the column headers to the TableBean, then is refilled
        // with a label and a value before each addRow call.
        String[] generalHeaders = {new StringBuffer()
                .append("").append(ctx.getMessage(ResourceList.GENERAL_INFO_NAME)).append("").toString(), new StringBuffer().append("")
                .append(ctx.getMessage(ResourceList.GENERAL_INFO_VALUE)).append("").toString()};
        TableBean generalTable = new TableBean(fzreq, ctx, subMenu, "" + ctx.getMessage(ResourceList.GENERAL_INFO_GENERAL_SETTINGS) + "", generalHeaders.length, null, null, "");

        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_LOCALE_UI) + "";
        // View mode shows the stored text escaped for markup; edit mode shows an input preselected
        // with the current value. The rows below follow the same pattern.
        generalHeaders[1] = bview_only ? escapeAttribute(locale) : UtilBean.
                dropDownLocales(ctx, "locale", locale, false, "");
        generalTable.addRow(generalHeaders);

        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_LOCALE_ITEM) + "";
        generalHeaders[1] = bview_only ? escapeAttribute(item_locale) : UtilBean.
                dropDownEntryLocales(ctx, "item_locale", item_locale, false, "");
        generalTable.addRow(generalHeaders);

        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_LOCALE_RESTRICT) + "";
        // The selection control is given the form name user_settings_form, which must match the
        // name of the form opened above.
        generalHeaders[1] = bview_only ? LocaleUtils.viewLocalesForUserSetting(ctx, restrictLocales) :
                             LocaleUtils.selectLocalesForUserSetting(ctx, "user_settings_form", restrictLocales);
        generalTable.addRow(generalHeaders);

        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_TIMEZONE) + "";
        // View mode turns the stored timezone string back into its enum entry and prints that
        // entry's localised text.
        generalHeaders[1] = bview_only ? TimezoneEnum.getEnumFromDbName(timezone).toString(ctx) :
                             TimezoneEnum.newDropDown(ctx, "timezone", timezone).toString();
        generalTable.addRow(generalHeaders);

        // base font size and toolbar position
        {
            // Values 7 to 11 pair in order with the labels tiny to very large, so the fallback 8
            // shows as small.
            String[] base_font_size_values =
                    {
                    "7", "8", "9", "10", "11"};
            String[] base_font_size_labels =
                    {
                    "" + ctx.getMessage(ResourceList.GENERAL_INFO_TINY) + "",
                    "" + ctx.getMessage(ResourceList.GENERAL_INFO_SMALL) + "",
                    "" + ctx.getMessage(ResourceList.GENERAL_INFO_MEDIUM) + "",
                    "" + ctx.getMessage(ResourceList.GENERAL_INFO_LARGE) + "",
                    "" + ctx.getMessage(ResourceList.GENERAL_INFO_VERY_LARGE) + ""};
            generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_BASEFONT) + "";
            generalHeaders[1] = bview_only ? (base_font_size + "") : UtilBean.
                    dropDown(ctx, "base_font_size", base_font_size_values, base_font_size_labels,
                    base_font_size + "", "", false);
            generalTable.addRow(generalHeaders);

            String[] tPos_values =
                    {
                    "top", "bottom"};
            String[] tPos_labels =
                    {
                    "" + ctx.getMessage(ResourceList.GENERAL_INFO_TOP) + "", "" + ctx.getMessage(ResourceList.GENERAL_INFO_BOTTOM) + ""};
            generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_TOOLBAR_POSITION) + "";
            // Values top and bottom match the request fallback "top".
            generalHeaders[1] = bview_only ? (toolbar_pos + "") : UtilBean.
                    dropDown(ctx, "toolbar_pos", tPos_values, tPos_labels, toolbar_pos + "", "", false);
            generalTable.addRow(generalHeaders);
        }

        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_EMAIL_ALERT) + "";
        // In view mode only the exact value "true" reads Yes; anything else, including empty,
        // shows No. The checkbox name ends in _cbox so it does not clash with the hidden field of
        // the same setting.
        generalHeaders[1] = bview_only ?
                             ("true".equals(alert_email_notify) ? "Yes" : "No") :
                             "<input type=checkbox name='alert_email_notify_cbox' " + ("true".equals(alert_email_notify) ?
                             "checked" : "") + ">";
        generalTable.addRow(generalHeaders);

        out.println(generalTable.displayTable());
        out.println("<br>");
        //ENDS General Settings Table ]

        //    [ Table Display Settings TABLE
        String[] rowsPerPageData = new String[1];
        String[] rowsPerPageHeaders = {new StringBuffer()
                .append("").append(ctx.getMessage(ResourceList.GENERAL_INFO_NAME)).append("").toString(), new StringBuffer().append("")
                .append(ctx.getMessage(ResourceList.GENERAL_INFO_VALUE)).append("").toString()};
        TableBean tableDisplayTable = new TableBean(fzreq, ctx, subMenu, "" + ctx.getMessage(ResourceList.GENERAL_INFO_TABLE_DISPLAY_SETTINGS) + "", rowsPerPageHeaders.length, null, null, "");

        ArrayList<String> rowsPerPageList = new ArrayList<String>();
        // Standard tables offer values built from the range 2 to 4 in steps of 1 and the range 5
        // to 100 in steps of 5; the multi-edit list uses the same first range but its second range
        // stops at 20.
        rowsPerPageList.addAll(UtilBean.getNumberDropDownValues(2, 4, 1));
        rowsPerPageList.addAll(UtilBean.getNumberDropDownValues(5, 100, 5));
        String[] rowsPerPageDropDownValues = rowsPerPageList.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

        rowsPerPageList = new ArrayList<String>();
        rowsPerPageList.addAll(UtilBean.getNumberDropDownValues(2, 4, 1));
        rowsPerPageList.addAll(UtilBean.getNumberDropDownValues(5, 20, 5));
        String[] rowsPerMultiEditPageDropDownValues = rowsPerPageList.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

        //set up drop downs for rows per table settings
        for (int i = 0; i < tableRowsPerPageValues.length; i++)
        {
            // The multi-edit table gets the shorter list; in both lists the values also serve as
            // their own labels.
            boolean isMultiEdit = TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.MULTI_EDIT_ENUM.db);
            rowsPerPageHeaders[0] = TableRowsPerPageEnum.getEnumFromDbName(TableRowsPerPageEnum.dbNames[i]).toString(ctx);
            // The drop-down name is the table's dbName, the same name the request read at the top
            // uses, so a submitted value maps back to its table.
            rowsPerPageHeaders[1] = bview_only ? tableRowsPerPageValues[i] : UtilBean.
                    dropDown(ctx, TableRowsPerPageEnum.dbNames[i], isMultiEdit ? rowsPerMultiEditPageDropDownValues
                    : rowsPerPageDropDownValues, isMultiEdit ? rowsPerMultiEditPageDropDownValues : rowsPerPageDropDownValues,
                    tableRowsPerPageValues[i], "", false);
            tableDisplayTable.addRow(rowsPerPageHeaders);
        }

        // Threshold choices come from the range 0 to 250 in steps of 5, used as both values and
        // labels.
        String[] textarea_threshhold_values = (String[]) UtilBean.getNumberDropDownValues(0, 250, 5).
                toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
        rowsPerPageHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_TEXTAREA_THRESHOLD) + "";
        rowsPerPageHeaders[1] = bview_only ? (textarea_threshhold + "") : UtilBean.
                dropDown(ctx, "textarea_threshhold", textarea_threshhold_values, textarea_threshhold_values, textarea_threshhold + "",
                "", false);
        tableDisplayTable.addRow(rowsPerPageHeaders);
        out.println(tableDisplayTable.displayTable());
        out.println("<br>");
        // ENDS Table Display Settings TABLE ]


          //    [ Specific Settings TABLE
        String[] specific_rows = new String[1];
        String[] specificHeaders = {new StringBuffer()
                .append("").append(ctx.getMessage(ResourceList.GENERAL_INFO_NAME)).append("").toString(), new StringBuffer().append("")
                .append(ctx.getMessage(ResourceList.GENERAL_INFO_VALUE)).append("").toString()};
        TableBean specificTable = new TableBean(fzreq, ctx, subMenu, "" + ctx.getMessage(ResourceList.GENERAL_INFO_SPECIFIC_SETTINGS) + "", specificHeaders.length, null, null, "");


        // Like the e-mail row, these checkbox rows treat only "true" as set, in view mode and when
        // pre-ticking the box.
        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_DISPLAY_NODE_TYPE) + "";
        specificHeaders[1] = bview_only ? ("true".equals(spec_display_type) ? "Yes" : "No") :
                             "<input type=checkbox name='spec_display_type_cbox' " + ("true".equals(spec_display_type) ?
                             "checked" : "") + ">";
        specificTable.addRow(specificHeaders);

        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_FANCY_NODE_DISPLAY) + "";
        specificHeaders[1] = bview_only ?
                             ("true".equals(spec_display_fancy) ? "Yes" : "No") :
                             "<input type=checkbox name='spec_display_fancy_cbox' " + ("true".equals(spec_display_fancy) ?
                             "checked" : "") + ">";
        specificTable.addRow(specificHeaders);

        specificHeaders[0] = "Remember Last Saved Category Tree Used For Browsing a Catalog in the Left Pane:";
        specificHeaders[1] = bview_only ?
                             ("true".equals(last_saved_category_tree) ? "Yes" : "No") :
                             "<input type=checkbox name='last_saved_category_tree_cbox' " + ("true".equals(last_saved_category_tree) ?
                             "checked" : "") + ">";
        specificTable.addRow(specificHeaders);

        specificHeaders[0] = "Display Type of Node in Item Edit Screen:";
        specificHeaders[1] = bview_only ?
                             ("true".equals(attribute_display_type) ? "Yes" : "No") :
                             "<input type=checkbox name='attribute_display_type_cbox' " + ("true".equals(attribute_display_type) ?
                             "checked" : "") + ">";
        specificTable.addRow(specificHeaders);

        // Label text for this row and several below comes from the setting's enum entry, not from
        // a resource key.
        specificHeaders[0] = UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.toString(ctx);
        specificHeaders[1] = bview_only ?
                                ("true".equals(multiedit_sort_in_page) ? "Yes" : "No") :
                                "<input type=checkbox name='multiedit_sort_in_page_cbox' " + ("true".equals(multiedit_sort_in_page) ?
                                "checked" : "") +">";
        specificTable.addRow(specificHeaders);

       specificHeaders[0] = UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.toString(ctx);
       specificHeaders[1] = bview_only ?
       (show_category_specs_multi_edit ? "Yes" : "No") :
       "<input type=checkbox name='show_category_specs_multi_edit_cbox' " + (show_category_specs_multi_edit ?
       "checked" : "") + ">";
       specificTable.addRow(specificHeaders);

        // The stored values are dropdown or popup; the labels are localised.
        String[] specattr_values =
                {
                "dropdown", "popup"};
        String[] specattr_labels =
                {
                "" + ctx.getMessage(ResourceList.GENERAL_INFO_DROPDOWN) + "",
                "" + ctx.getMessage(ResourceList.GENERAL_INFO_POPUP) + ""};
        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_SPEC_ATTRIB_DISPLAY) + "";
        specificHeaders[1] = bview_only ? escapeAttribute(spec_attribute_display) : UtilBean.
                dropDown(ctx, "spec_attribute_display", specattr_values, specattr_labels, spec_attribute_display, "", false);
        specificTable.addRow(specificHeaders);

        // The stored values are S and A, paired in order with the standalone and advanced labels.
        String[] enterscreen_values =
                {
                "S", "A"};
        String[] enterscreen_labels =
                {
                "" + ctx.getMessage(ResourceList.GENERAL_INFO_STANDALONE) + "", "" + ctx.getMessage(ResourceList.GENERAL_INFO_ADVANCED) + ""};
        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_EDIT_SCREEN) + "";
        specificHeaders[1] = bview_only ? escapeAttribute(use_data_entry) : UtilBean.
                dropDown(ctx, "use_data_entry", enterscreen_values, enterscreen_labels, use_data_entry, "", false);
        specificTable.addRow(specificHeaders);

        // this row is built but not added to the table
        String[] show_loading_values =
                {"true", "false"};
        String[] show_loading_labels =
                {"Display Loading Screen", "Do Not Display Loading Screen"};
        specificHeaders[0] = "When browsing between screens:";
        specificHeaders[1] = bview_only ? ("" + show_loading) : UtilBean
                .dropDown(ctx, "show_loading", show_loading_values, show_loading_labels, "" + show_loading, "", false);

        // Choices come from the range 0 to 1000 in steps of 100, so the fallback 100 is among
        // them.
        String[] multiedit_threshold_values = (String[]) UtilBean.getNumberDropDownValues(0, 1000, 100).
                toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_MAX_VALUE_MULTIEDIT) + "";
        specificHeaders[1] = bview_only ? (multiedit_dropdown_threshhold + "") : UtilBean.
                dropDown(ctx, "multiedit_dropdown_threshhold", multiedit_threshold_values, multiedit_threshold_values, multiedit_dropdown_threshhold + "", "", false);
        specificTable.addRow(specificHeaders);

        // Choices come from the range 5 to 25 in steps of 1; the stored-value fallback 12 falls
        // inside it.
        String[] multiedit_attrib_count_values = (String[]) UtilBean.getNumberDropDownValues(5, 25, 1).
                toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
        specificHeaders[0] = "" + (UserSettingEnum.MULTIEDIT_ATTRIB_COUNT_ENUM.toString(ctx));
        specificHeaders[1] = bview_only ? (multiedit_attrib_count + "") : UtilBean.
                dropDown(ctx, "multiedit_attrib_count", multiedit_attrib_count_values, multiedit_attrib_count_values, multiedit_attrib_count + "", "", false);
        specificTable.addRow(specificHeaders);


        String[] sort_item_list_by_default_values =
                {"Yes", "No"};
        String[] sort_item_list_by_default_labels =
                {"" + ctx.getMessage(ResourceList.GENERAL_INFO_YES) + "", "" + ctx.getMessage(ResourceList.GENERAL_INFO_NO) + ""};
        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_SORT_BY_KEY) + "";
        specificHeaders[1] = bview_only ? escapeAttribute(sort_item_list_by_default) : UtilBean.
                dropDown(ctx, "sort_item_list_by_default", sort_item_list_by_default_values, sort_item_list_by_default_labels, sort_item_list_by_default, "", false);
        specificTable.addRow(specificHeaders);

        // The values are the strings that boolean concatenation produces, so "" +
        // remember_lkp_tbl_sorts matches one of them and preselects it; the lock, unit and
        // left-pane rows use the same pairing.
        String[] remember_lkp_tbl_sorts_values = {"false","true"};
        String[] remember_lkp_tbl_sorts_labels = {"No","Yes"};
        specificHeaders[0] = UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.toString(ctx);
        specificHeaders[1] = bview_only ? ("" + remember_lkp_tbl_sorts) : UtilBean.
                                         dropDown(ctx, "remember_lkp_tbl_sorts", remember_lkp_tbl_sorts_values, remember_lkp_tbl_sorts_labels, "" + remember_lkp_tbl_sorts, "", false);
        specificTable.addRow(specificHeaders);

        String[] use_one_value =
                {"No", "Yes"};
        String[] use_one_labels =
                {"" + ctx.getMessage(ResourceList.GENERAL_INFO_NO) + "", "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES) + ""};
        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_USE_ITEM_LIST_SCREEN) + "";
        specificHeaders[1] = bview_only ? escapeAttribute(use_one_item_list) : UtilBean.
                dropDown(ctx, "use_one_item_list", use_one_value, use_one_labels, use_one_item_list, "", false);
        specificTable.addRow(specificHeaders);

        String[] sync_values = (String[]) UtilBean.getNumberDropDownValues(0, 25, 1).
                toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
        // Rows filled through generalHeaders still go into specificTable; that array is only
        // reused as scratch space here.
        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_BACKGROUND) + "";
        generalHeaders[1] = bview_only ? (dataentry_sync_threshold + "") : UtilBean.
                dropDown(ctx, "dataentry_sync_threshold", sync_values, sync_values, dataentry_sync_threshold + "", "", false);
        specificTable.addRow(generalHeaders);

        // A fixed set of save-threshold choices, used as both values and labels; the fallback 100
        // is the last one.
        String[] dataentry_save_threshold_values =
                {"0", "10", "25", "50", "75", "100"};

        generalHeaders[0] = UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.toString(ctx);
        generalHeaders[1] = bview_only ? (dataentry_save_threshold + "") : UtilBean.
                dropDown(ctx, "dataentry_save_threshold", dataentry_save_threshold_values, dataentry_save_threshold_values,
                dataentry_save_threshold + "", "", false);
        specificTable.addRow(generalHeaders);

    // The stored values are First, Last and All, matching the "All" fallback.
    String[] multiattrib_threshold_values =
            {"First", "Last", "All"};

    String[] multiattrib_threshold_labels =
            {"First Value Only", "Last Value Only", "All Values"};

    specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_INITIAL_MULTIVALUE_DISPLAY) + "";
        specificHeaders[1] = bview_only ? escapeAttribute(multivalued_attribute_display) : UtilBean.
                dropDown(ctx, "multivalued_attribute_display", multiattrib_threshold_values, multiattrib_threshold_labels,
                multivalued_attribute_display, "", false);
        specificTable.addRow(specificHeaders);

    // The stored values are Expanded and Collapsed, matching the "Collapsed" fallback.
    String[] group_attrib_display_values =
            {"Expanded", "Collapsed"};

    String[] group_attrib_display_labels =
            {"Expand All Groups", "Collapse All Groups"};

    specificHeaders[0] = "For the initial display of grouped attributes:";
        specificHeaders[1] = bview_only ? escapeAttribute(grouped_attribute_display) : UtilBean.
                dropDown(ctx, "grouped_attribute_display", group_attrib_display_values, group_attrib_display_labels,
                grouped_attribute_display, "", false);
        specificTable.addRow(specificHeaders);

        String[] always_display_help_text_values =
                {"No", "Yes"};
        String[] always_display_help_text_labels =
                {"" + ctx.getMessage(ResourceList.GENERAL_INFO_NO) + "", "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES) + ""};
        specificHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_HELP_TEXT) + "";
        specificHeaders[1] = bview_only ? escapeAttribute(always_display_help_text) : UtilBean.
                dropDown(ctx, "always_display_help_text", always_display_help_text_values, always_display_help_text_labels, always_display_help_text, "", false);
        specificTable.addRow(specificHeaders);

        String[] lock_values = {"false","true"};
        String[] lock_labels = {"" + ctx.getMessage(ResourceList.GENERAL_INFO_NO) + "","" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)+ ""};
        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_LOCKED_ICON)+ "";
        generalHeaders[1] = bview_only ? ("" + show_lock_icon_on_consoles) : UtilBean.
                                         dropDown(ctx, "show_lock_icon_on_consoles", lock_values, lock_labels, "" + show_lock_icon_on_consoles, "", false);
        specificTable.addRow(generalHeaders);

        String[] uom_values = {"false","true"};
        String[] uom_labels = {"" + ctx.getMessage(ResourceList.GENERAL_INFO_NO) + "","" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)+ ""};
        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_UOM_BROWSER)+ "";
        generalHeaders[1] = bview_only ? ("" + show_uom_browser) : UtilBean.
                                         dropDown(ctx, "show_uom_browser", uom_values, uom_labels, "" + show_uom_browser, "", false);
        specificTable.addRow(generalHeaders);

        String[] leftpane_values = {"false","true"};
        String[] leftpane_labels = {"" + ctx.getMessage(ResourceList.GENERAL_INFO_NO) + "","" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)+ ""};
        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_HIDE_LEFT_NAV_PANE) + "";
        generalHeaders[1] = bview_only ? ("" + hide_left_nav_pane) : UtilBean.
                                         dropDown(ctx, "hide_left_nav_pane", leftpane_values, leftpane_labels, "" + hide_left_nav_pane, "", false);
        specificTable.addRow(generalHeaders);
        generalHeaders[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_TRIGO_APPLICATION_START_PAGE) + "";
        // In edit mode, the start-page drop-down is built from the application list with the
        // stored URL preselected.
        generalHeaders[1] = bview_only ? escapeAttribute(start_page_url) : UtilBean.dropDownTrigoApplications(ctx, "start_page_url", start_page_url, true, "");
        specificTable.addRow(generalHeaders);
        out.println(specificTable.displayTable());
        out.println("<br>");

        //ENDS
        if (!bview_only)
        {
            // The commit button calls submit_user_settings_form instead of posting directly, so
            // the hidden checkbox fields are filled before the form is sent.
            buttons.addButton(UtilBean.
                    getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='submit_user_settings_form(); return false'",true));
        }
        if (!bview_only)
        {
            // Closes the form opened under the same condition above.
            out.println("</form>");
        }
      out.write("\n\n");
      // The script reads every _cbox checkbox by name, so each one must be present in the form.
      // Its only caller, the commit button, exists in edit mode only, and only then are those
      // checkboxes written.
      out.write("<script language=\"JavaScript\">\n");
      out.write("    function submit_user_settings_form()\n");
      out.write("    {\n");
      out.write("        var f = document.user_settings_form;\n");
      out.write("\n");
      out.write("        f.doit.value = 'submit_edit';\n");
      out.write("\n");
      out.write("        if (f.alert_email_notify_cbox.checked)\n");
      out.write("            f.alert_email_notify.value = 'true';\n");
      out.write("        else\n");
      out.write("            f.alert_email_notify.value = 'false';\n");
      out.write("\n");
      out.write("        if (f.spec_display_type_cbox.checked)\n");
      out.write("            f.spec_display_type.value = 'true';\n");
      out.write("        else\n");
      out.write("            f.spec_display_type.value = 'false';\n");
      out.write("\n");
      out.write("        if (f.attribute_display_type_cbox.checked)\n");
      out.write("            f.attribute_display_type.value = 'true';\n");
      out.write("        else\n");
      out.write("            f.attribute_display_type.value = 'false';\n");
      out.write("\n");
      out.write("        if (f.spec_display_fancy_cbox.checked)\n");
      out.write("            f.spec_display_fancy.value = 'true';\n");
      out.write("        else\n");
      out.write("            f.spec_display_fancy.value = 'false';\n");
      out.write("\n");
      out.write("        if (f.multiedit_sort_in_page_cbox.checked)\n");
      out.write("            f.multiedit_sort_in_page.value = 'true';\n");
      out.write("        else\n");
      out.write("            f.multiedit_sort_in_page.value = 'false';\n");
      out.write("\n");
      out.write("        //ER649->rowan\n");
      out.write("        if (f.last_saved_category_tree_cbox.checked)\n");
      out.write("            f.last_saved_category_tree.value = 'true';\n");
      out.write("        else\n");
      out.write("            f.last_saved_category_tree.value = 'false';\n");
      out.write("\n");
      out.write("        if (f.show_category_specs_multi_edit_cbox.checked)\n");
      out.write("            f.show_category_specs_multi_edit.value = 'true';\n");
      out.write("        else\n");
      out.write("            f.show_category_specs_multi_edit.value = 'false';\n");
      out.write("\n");
      out.write("        f.submit();\n");
      out.write("    }\n");
      out.write("</script>\n\n");

        // The look's scroller is given the button list, and the same list is then written again
        // after it.
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.write("\n\n");
      out.print(buttons);
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

    }
    else
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        // Validity is set back to true because ctx lives in the session for later requests, and
        // this page sets it back only here.
        ctx.setValid(true);
    }

ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      // Client time runs from initialTime to the moment this footer script runs; the server time
      // is appended next in the same script.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try
    {
        austinTimerObj.stop();
        out.println("sPerformance += \"[Server (ms): " + austinTimerObj.getDiff() + "]\";");
        // Timing errors are caught and only printed, so they never send the page into the error
        // path.
        AustinPerformance.update(subMenu, austinTimerObj.getDiff());
    }
    catch (Throwable t)
    {
        t.printStackTrace();
    }

      out.write("\n// alert(sPerformance);\n");
      out.write("</script>\n\n");

    // The look's bottom row closes the page body for this page id.
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

      out.write("       \n\n");
      out.write("</body>\n");
      out.write("</html>\n");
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
      out.write('\n');
 }
    catch(Throwable e)
    {

      // Any Throwable from the page body arrives here after part of the page has already been
      // written. The default message is a script that sends the top window to the static error
      // page.
      Throwable exception = e;

      // redirect to the error page unless the stack trace may be shown
      String msg = "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" +
      Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
      + "\"\n" +
      "</script>\n";

    try
    {
        // Only exceptions other than AustinException are logged here.
        if (!(exception instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", exception);
        }

        // The stack trace replaces the redirect only when the configured exception_visible value
        // is exactly "true" and ctx.isAustin() holds.
        boolean bExceptionVisible = "true".equals(Configuration.getValue("exception_visible", ""));
        if (bExceptionVisible && ctx.isAustin())
        {
            CharArrayWriter ca = new CharArrayWriter(1000);
            PrintWriter p = new PrintWriter(ca);
            exception.printStackTrace(p);

            msg = UtilBean.showError(ctx, ca.toString());
            p.close();
        }

    }catch(Throwable t)
    {
        // do nothing
    }finally
    {
        // Written in finally, so the redirect or trace still goes out if logging or formatting the
        // trace fails.
        out.println(msg);
    }
    }finally
    {
    // Runs on success and on failure. It cleans up the database context and closes the page
    // performance section, then starts a transaction, dumps the performance log and commits. Any
    // failure there rolls back, and cleanUp runs once more in the inner finally.
    try { ctx.getDBContext().cleanUp();

    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

    ctx.getDBContext().useTransaction();

    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
    }
      catch(Throwable t){

        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);

      }
      finally{

        ctx.getDBContext().cleanUp();

      }
    // Ends the thread registration made at the start of the page body.
    FuzaoThread.unregisterThread();

}
  // Runs after the page logic whether it failed or not. With no forward pending, only blank lines
  // are written; otherwise the stored forward URL is followed, with its parameters added as a
  // query string.
  if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
    {

      out.write("\n");
      out.write("\n");
      out.write("\n");
  } else {
    StringBuffer url_para = new StringBuffer("");
    String key = null;
    String val = null;
    HashMap map = ctx.getGUIContext().getJSPForwardParams();

    int cnt=0;
    // The first entry is written as "?key=value" and every later one as "&key=value". Example:
    // entries a=1 and b=2 give "?a=1&b=2", though HashMap iteration order decides which pair comes
    // first.
    if (null != map && map.size() > 0)
    {
        for (Iterator i = map.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            key = (String) entry.getKey();
            val = (String) entry.getValue();
            if(cnt == 0)
            url_para.append("?" + key + "=" + val + "");
            else
            url_para.append("&" + key + "=" + val + "");
            cnt ++;
        }
    }
    // A forward needs an uncommitted response, so the buffered page output is discarded first.
    out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+url_para.toString() );
  }

        } catch (Exception e) {
            // Discards whatever is still buffered before the runtime's exception handling writes
            // its own response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(e);
        } catch (Error e) {
            // Errors are passed on unchanged instead of being handled as page exceptions.
            throw e;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes any remaining output even after a failure, then releases the page context
            // obtained at the start of the request.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl) out).flush();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }

    }
}
