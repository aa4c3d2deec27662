/*
 * Serves a page where a signed-in user creates a lookup table from a chosen name, type and
 * specification. The page is a servlet built on the Jasper HttpJspBase class. `_jspService` first
 * gets the session-scoped `AustinContext`. A user who is not signed in is forwarded to the login
 * page; a user without view access gets a warning instead of the form. Otherwise it writes the
 * page header, the session-timeout script and the breadcrumb. In the body, the select beans
 * collect the choices; once their manager reports complete, the choices are validated and the
 * table is created and committed. Finally blocks always clean up the database context, store the
 * performance log and unregister the thread, then a pending forward, if any, is followed.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.InputParamsDocBean;
import austin.austinBeans.LookupTableBean;
import austin.austinBeans.NameValuePairBean;
import austin.austinBeans.ScriptBean;
import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.enum_.gen.SpecTypeEnum;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCharset;
import austin.selectBeans.SelectDocUpload;
import austin.selectBeans.SelectLookupTableInputType;
import austin.selectBeans.SelectLookupTableName;
import austin.selectBeans.SelectLookupTableSpec;
import austin.selectBeans.SelectLookupTableType;
import austin.selectBeans.SelectScript;
import austin.selectBeans.SelectScriptInputParamsValues;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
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

import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class lkp_add extends HttpJspBase {
    /**
     * Page identifier passed to every context lookup below (URL, page id, menu, access flags,
     * activity logging, performance statistics).
     */
    static int subMenu = ResourceList.PAGE_OBJ_LKP_ADD;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/lkp_add.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Guards the one-time initialisation; `_jspx_init` is synchronized, so only the first caller
     * flips it and later calls do nothing.
     */
    private boolean _jspx_inited = false;

    public final synchronized void _jspx_init() throws JasperException {
        if (!this._jspx_inited) {
            this._jspx_inited = true;
        }
    }

    /**
     * Returns a copy of `s` with the five HTML-special characters replaced by entities, so
     * user-supplied names can be shown inside markup; for example `a<b&"c"` becomes
     * `a&lt;b&amp;&quot;c&quot;`. A null input returns null, and an empty string returns an empty
     * string.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Handles one request. It writes the whole page into the page context's buffered writer, or
     * clears that buffer and forwards elsewhere. Any exception that escapes the inner handling is
     * passed to the page context's error handling. Errors are rethrown unchanged, and other
     * throwables are wrapped in a ServletException.
     */
    public void _jspService(HttpServletRequest a_rreqUser, HttpServletResponse a_rresUser) throws IOException, ServletException {
        PageContext pageContext = null;
        JspFactory _jspxFactory = null;
        JspWriter out2 = null;
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            a_rresUser.setContentType("text/html;charset=ISO-8859-1");
            // Creates the page context with session support, an 8192-character output buffer and
            // auto-flush on. Nothing is sent before the buffer fills, which is what makes the
            // later `clear()` calls before a forward possible.
            pageContext = _jspxFactory.getPageContext(this, a_rreqUser, a_rresUser, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession sessionUser = pageContext.getSession();
            out2 = pageContext.getOut();
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n\n");
            out2.write("\n\n");
            out2.write("\n");
            out2.write("\n\n\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            out2.write("\n");
            // These three headers stop browsers and proxies from caching the page, so every visit
            // re-runs the access checks and shows current data.
            a_rresUser.setHeader("Pragma", "no-cache");
            a_rresUser.setHeader("Expires", "-1");
            a_rresUser.setHeader("Cache-Control", "no-cache");
            out2.write("\n\n");
            out2.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the configured character set;
            // the meta tag in the head repeats the same value.
            a_rresUser.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out2.write("\n");
            AustinContext ctx = null;
            // Locks on the session while fetching or creating the context, so two parallel
            // requests of one session cannot each create a separate context. Scope 3 is the
            // session scope of PageContext, so the context lives across requests of the same
            // session.
            synchronized (sessionUser) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", 3);
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                        pageContext.setAttribute("ctx", ctx, 3);
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                }
            }
            out2.write("\n");
            // Not signed in: remember the requested page and send the user to the login page
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                FuzaoRequest req = new FuzaoRequest(a_rreqUser);
                // The requested URI is checked by the GUI context and stored as the forward
                // target, which lets the login flow return the user to this page afterwards.
                String gotoUrl = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(gotoUrl);
                out2.write("\n");
                // The buffered output is discarded because a forward needs an uncommitted
                // response. The return skips all page logic, but the outer finally still releases
                // the page context.
                out2.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try {
                // Registers this thread for the page; it is unregistered in the finally block
                // below, whatever the outcome.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                FuzaoRequest fuzaoRequest = new FuzaoRequest(a_rreqUser);
                // Resets the performance log and opens the "Page::" section; the finally block
                // closes that section and stores the log.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // Access is denied when the user lacks the "<pageId>__view" action, unless the
                // page is one of the listed exempt pages. For this page none of the exemptions
                // match, so the result depends only on `hasAccess`.
                boolean noViewAccess = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // The non-short-circuit `|` evaluates both conditions. A page restricted to Austin
                // users is also refused to others. Pages whose id starts with "HELP_" are never
                // marked invalid. Marking the context invalid here only switches the body to the
                // privilege warning below.
                if ((noViewAccess | (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Defaults to the context's company. For users who are not Austin users, the
                // activity log below uses the user's own company instead.
                int companyId = ctx.getCompanyId();
                out2.write("\n\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n\n");
                out2.write("\n");
                out2.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out2.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                // Measures server time for this request; it is stopped in the footer and reported
                // to the browser and to AustinPerformance.
                AustinTimer timer = new AustinTimer();
                // The locale parameter is split on underscores into at most language, country and
                // variant. For example, "fr_CA" gives Locale("fr","CA",""), and tokens after the
                // third are ignored. Missing parts stay empty strings.
                if (null != fuzaoRequest.getParameter("locale")) {
                    String localeParam = fuzaoRequest.getParameter("locale");
                    String lang = "";
                    String country = "";
                    String variant = "";
                    StringTokenizer st = new StringTokenizer(localeParam, "_");
                    if (st.hasMoreTokens()) {
                        lang = st.nextToken();
                        if (st.hasMoreTokens()) {
                            country = st.nextToken();
                            if (st.hasMoreTokens()) {
                                variant = st.nextToken();
                            }
                        }
                    }
                    ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
                }
                // Only bit 0 of the log flag enables activity logging. A flag of 3 logs a row, and
                // a flag of 2 does not.
                if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
                    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                    if (!ctx.isAustin()) {
                        companyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();
                    }
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
                }
                ctx.getLocalContext().setPage(subMenu);
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                // The look must be built before the head is written, because its style sheet and
                // the paragraph helpers used later come from `getLook()`.
                if (null != fuzaoRequest.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                }
                out2.write("\n\n\n<html>\n<head>\n<title>");
                out2.print(Tools.displayTitle(ctx, subMenu));
                out2.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out2.print(Const.CHARSET_VALUE);
                out2.write("\">\n\n");
                out2.print(UtilBean.getHeadFont());
                out2.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                out2.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out2.write("\n\n");
                out2.print(ctx.getGUIContext().getLook().getStyleSheet());
                out2.write("\n\n");
                out2.print(UtilBean.getAppFont(ctx));
                out2.write("\n\n");
                // The user is warned one sixth of the session lifetime before it expires
                int maxInactiveIntervalSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // With the default 1800 seconds, the warning comes at 300 seconds before expiry.
                // The script timers fire after (1800−300)×1000 = 1500000 ms, and the message says
                // 300/60 = 5 minutes. The integer division truncates, so 400 seconds gives 66
                // seconds of warning, shown as "1 minutes".
                int warnBeforeTimeoutSeconds = maxInactiveIntervalSeconds / 6;
                // Two client variants are written. IE4 submits a hidden form into a hidden iframe,
                // and other browsers open a small popup that asks and submits. When the threshold
                // has not been reached, each function reschedules itself for the remaining time
                // (threshold minus time since the last post).
                out2.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                out2.print(warnBeforeTimeoutSeconds / 60);
                out2.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                out2.print(warnBeforeTimeoutSeconds / 60);
                out2.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out2.print((maxInactiveIntervalSeconds - warnBeforeTimeoutSeconds) * 1000);
                out2.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out2.print(UtilBean.getToolbarPos(ctx));
                out2.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                // Breadcrumb path from the top menu down to the current page
                StringBuffer top_menu_path_and_button = new StringBuffer();
                StringBuffer menu_item = new StringBuffer();
                // The color scheme of the current page's menu supplies the separator image used
                // between every breadcrumb entry.
                TopMenu2 thisMenu = ctx.getMenu(subMenu);
                IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(thisMenu.getColorSchemeName());
                top_menu_path_and_button.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                // The current page is the last breadcrumb entry: bold, without a link, and
                // stretched to the remaining width.
                menu_item.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                menu_item.append("<b><font color='#111111'>");
                menu_item.append(thisMenu.getMainPageName(ctx));
                menu_item.append("</font></b></td>");
                // Walking up the parent chain, each step puts a linked parent entry and a
                // separator in front of what has been built so far. For a chain Root > Module >
                // this page, the cells end up as Root, sep, Module, sep, this page.
                while (thisMenu.getParentMenu() != null) {
                    thisMenu = thisMenu.getParentMenu();
                    // The top-level menu is labelled by its menu name. Intermediate menus are
                    // labelled by the name of their main page.
                    String a_thisMenuName = null != thisMenu.getParentMenu() ? thisMenu.getMainPageName(ctx) : thisMenu.getName();
                    StringBuffer top_menu_item = menu_item;
                    menu_item = new StringBuffer();
                    menu_item.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    menu_item.append(ctx.getPageURL(thisMenu.getMainPageId()));
                    menu_item.append("'><b><font color='#111111'>");
                    menu_item.append(a_thisMenuName);
                    menu_item.append("</font></b></a></td>");
                    menu_item.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                    menu_item.append(top_menu_item);
                }
                top_menu_path_and_button.append(menu_item);
                top_menu_path_and_button.append("</tr></table>");
                out2.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                // Only pages with the add flag set are pushed into the "last visited" list. The
                // script walks top frame → content frame → left frame and calls `addLink` only if
                // every step exists.
                if (ctx.getPageAddFlag(subMenu)) {
                    StringBuffer bookmark_link = new StringBuffer();
                    bookmark_link.append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>");
                    out2.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out2.print(ctx.getPageId(subMenu));
                    out2.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out2.print(subMenu);
                    out2.write("', '");
                    // The link markup sits inside a single-quoted script string, so it is escaped
                    // for JavaScript before being written.
                    out2.print(StringUtils.escapeForJS(bookmark_link.toString()));
                    out2.write("');\n           }\n        }\n    }\n");
                }
                out2.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                // The breadcrumb markup is built with single-quoted attributes, which lets it sit
                // inside this double-quoted script string. The string is written into the parent
                // window's "path_of_active_page" element.
                out2.print(top_menu_path_and_button.toString());
                out2.write("\";\n    }\n}\n\n</script>\n\n");
                // Closes the header timing section and opens the body section; the body section is
                // closed after either branch below.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                if (!ctx.isValid()) {
                    out2.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out2.println("You do not have privilege to access this page.<br>");
                    out2.println(ctx.getGUIContext().getLook().endParagraph());
                    // The flag is reset after showing the warning because the context lives in the
                    // session; left false, later pages of the same session would also show the
                    // warning.
                    ctx.setValid(true);
                } else {
                    out2.write("\n");
                    // `edit_spec` copies the specification chosen in the form named
                    // lookup_table_spec_sel_form into the hidden edit form and refuses −1 as "no
                    // valid specification". `new_spec` submits the hidden new-specification form;
                    // both forms are written near the end of the body.
                    out2.write("\n\n<script language='JavaScript'>\n\nfunction edit_spec()\n{\n    var f = document.edit_spec_form;\n    var f2 = document.lookup_table_spec_sel_form;\n    f.doit.value = \"edit\";\n    f.specid.value = getSelectedValue(f2.dd_sel).value;\n    if (f.specid.value == -1)\n    {\n        showError(\"Please select a valid specification.\");\n        return;\n    }\n\n    f.submit();\n}\n\nfunction new_spec()\n{\n    var f = document.new_spec_form;\n    f.doit.value = \"new_with_type\";\n    f.submit();\n}\n\n</script>\n\n\n\n");
                    // A transaction is opened so that the table creation below is committed
                    // explicitly.
                    ctx.getDBContext().useTransaction();
                    BackLink backlink = new BackLink(fuzaoRequest);
                    StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
                    // The beans come from the session basket, so choices made in earlier requests
                    // of the session are kept while the user fills in the selections step by step.
                    ScriptBean scriptBean = SessionBeanBasket.getScriptBean(ctx, 15);
                    LookupTableBean lookupTableBean = SessionBeanBasket.getLookupTableBean(ctx);
                    NameValuePairBean charsetBean = SessionBeanBasket.getFeedCharset(ctx);
                    InputParamsDocBean inputParamsDocBean = SessionBeanBasket.getInputParamsDocBean(ctx);
                    SelectLookupTableName nameSel = new SelectLookupTableName(ctx, lookupTableBean);
                    SelectLookupTableType typeSel = new SelectLookupTableType(ctx, lookupTableBean);
                    SelectLookupTableSpec specSel = new SelectLookupTableSpec(ctx, lookupTableBean);
                    SelectLookupTableInputType inputTypeSel = new SelectLookupTableInputType(ctx, lookupTableBean);
                    new SelectScript(ctx, scriptBean, 1);
                    new SelectScriptInputParamsValues(ctx, inputParamsDocBean);
                    new SelectCharset(ctx, charsetBean);
                    SelectDocUpload specDocUpload = new SelectDocUpload(ctx, lookupTableBean, Tools.getURL(ctx, ResourceList.PAGE_OBJ_LKP_IMPORT_RES));
                    specDocUpload.lkp_add = true;
                    // The submitted name is copied into the shared bean before the manager runs,
                    // so the name check and creation below use it.
                    String a_lkpType = fuzaoRequest.getParameter("sel_lookup_table_name");
                    String a_StrPrimaryKey = fuzaoRequest.getParameter("sel_lookup_table_input_type_value");
                    if (null != a_lkpType) {
                        lookupTableBean.setName(a_lkpType);
                    }
                    // The input-type selector reads the request only when its value parameter was
                    // submitted.
                    if (null != a_StrPrimaryKey) {
                        inputTypeSel.doSelect(fuzaoRequest);
                    }
                    // The manager receives the type, specification and name selectors in this
                    // order. Creation runs only once it reports all selections complete.
                    ISelectBean[] sba = {typeSel, specSel, nameSel};
                    SelectBeanManager beanAdmin = new SelectBeanManager(ctx, fuzaoRequest, subMenu, " Lookup Table Create", "", false, sba);
                    if (beanAdmin.isComplete()) {
                        // The chosen specification id is stored as text. A non-numeric value
                        // throws NumberFormatException, which the catch below turns into the error
                        // page script.
                        int a_specId = Integer.parseInt(lookupTableBean.getLkpSpec());
                        ISpec spec = ctx.getCatalogMgr().getSpecById(a_specId);
                        String a_lkptype = lookupTableBean.getLkpType();
                        // The specification's primary-key attribute node is needed for the
                        // range-table type check that follows.
                        INode pk = spec.getINode(spec.getPrimaryKeyAttribute());
                        // Range lookup tables are created only when their primary key is of type String
                        if ((lookupTableBean.getLkpType().equals(CatalogAttributeEnum.LOOKUP_STRING_RANGE_ENUM.db) || lookupTableBean.getLkpType().equals(CatalogAttributeEnum.LOOKUP_NUMBER_RANGE_ENUM.db)) && pk.getAttrType() != BasicTypeEnum.STRING_ENUM) {
                                out2.println(UtilBean.showError(ctx, "" + "The Primary Key for the Spec of a Range Lookup Table  must be of type String."));
                        } else if (ctx.getLkpMgr().exists(lookupTableBean.getName())) {
                            out2.println(UtilBean.showError(ctx, "" + "Another Lookup Table or Catalog exists with the name [" + escapeHtml(lookupTableBean.getName()) + "]."));
                        } else {
                            // The table is created and committed at once; the finally block later
                            // only cleans up the database context.
                            ctx.getLkpMgr().newLookupTable(lookupTableBean.getName(), spec, a_lkptype);
                            ctx.getDBContext().commit();
                            out2.println(UtilBean.showResult(ctx, "" + "The Lookup Table [" + escapeHtml(lookupTableBean.getName()) + "] was created successfully."));
                        }
                    }
                    // The selection UI is rendered after any result or error message, so the
                    // message appears above it.
                    out2.write(beanAdmin.render(subMenu, "Create Lookup Table", ""));
                    out2.write(backlink.displayBackTable(ctx));
                    // Both hidden forms post to the specification tree page. Each carries a back
                    // link to this page, built from the current request parameters, so the user
                    // can come back with the same selections. The first form starts a new lookup
                    // specification; the second edits the one chosen through `edit_spec()`.
                    out2.write("\n\n<form method='post' name='new_spec_form' action='");
                    out2.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
                    out2.write("' onsubmit='return true'>\n<input type=hidden name=doit value='new_with_type'>\n<input type=hidden name=spec_type value='");
                    out2.print(SpecTypeEnum.LKP_SPEC_ENUM.db);
                    out2.write("'>\n");
                    out2.print(backlink.addNewLink(Tools.getURL(ctx, subMenu), "Import Lookup Table", BackLink.makeHiddenOutOfRequestParameters(fuzaoRequest)).getIntoForm());
                    out2.write("\n</form>\n\n<form method='post' name='edit_spec_form' action='");
                    out2.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
                    out2.write("' onsubmit='return true'>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=specid value=-1>\n");
                    out2.print(backlink.addNewLink(Tools.getURL(ctx, subMenu), "Import Lookup Table", BackLink.makeHiddenOutOfRequestParameters(fuzaoRequest)).getIntoForm());
                    out2.write("\n</form>\n\n\n");
                    out2.write("\n");
                    out2.write("\n");
                    out2.write("\n");
                    out2.write("\n\n\n<!-- start footer -->\n\n");
                }
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                // The browser measures its own time from `initialTime`, set at the top of the
                // page; the server time is appended next.
                out2.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                // Timing failures are only printed, so a statistics problem never replaces a page
                // that has already been rendered with the error redirect.
                try {
                    timer.stop();
                    out2.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, timer.getDiff());
                } catch (Throwable th4) {
                    th4.printStackTrace();
                }
                out2.write("\n// alert(sPerformance);\n</script>\n\n");
                out2.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
                out2.write("       \n\n</body>\n</html>\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n");
                out2.write("\n\n");
                out2.write("\n");
            } catch (Throwable th5) {
                // The default reply sends the whole window to the static error page. Austin users
                // see the stack trace instead when "exception_visible" is configured to "true".
                String popup = new StringBuffer("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
                try {
                    // AustinException is not logged here; any other throwable is logged under
                    // "jsp.footer".
                    if (!(th5 instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", th5);
                    }
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter exBuffer = new CharArrayWriter(1000);
                        PrintWriter exPrint = new PrintWriter(exBuffer);
                        th5.printStackTrace(exPrint);
                        popup = UtilBean.showError(ctx, exBuffer.toString());
                        exPrint.close();
                    }
                } catch (Throwable th6) {
                } finally {
                    out2.println(popup);
                }
            } finally {
                try {
                    // The page's database work is cleaned up first. A fresh transaction is then
                    // used just to store the performance log. If storing fails, it is rolled back
                    // and logged, and the context is cleaned up again in every case.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable performanceEx) {
                    ctx.getDBContext().rollback();
                    performanceEx.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", performanceEx);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                FuzaoThread.unregisterThread();
            }
            // A forward requested during the page, for example by a handler it called, wins over
            // the rendered output. The buffer is cleared and the request goes to the stored URL.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer forwardParameters = new StringBuffer("");
                HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
                // Parameters are joined into a query string, "?" before the first and "&" before
                // each later one. For example, {a=1, b=2} gives "?a=1&b=2", in the map's iteration
                // order.
                if (null != forwardParams && forwardParams.size() > 0) {
                    Iterator iter = forwardParams.entrySet().iterator();
                    int i = 0;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (i == 0) {
                            forwardParameters.append("?" + key + "=" + value + "");
                        } else {
                            forwardParameters.append("&" + key + "=" + value + "");
                        }
                        i++;
                    }
                }
                out2.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParameters.toString());
            } else {
                out2.write("\n");
                out2.write("\n");
                out2.write("\n\n");
            }
        } catch (Exception exception) {
            // Partly written output is discarded so the page context's error handling starts from
            // an empty buffer.
            if (out2 != null && out2.getBufferSize() != 0) {
                out2.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(exception);
            }
        } catch (Error error) {
            throw error;
        } catch (Throwable th9) {
            throw new ServletException(th9);
        } finally {
            // Whatever happened, buffered output is flushed and the page context is handed back to
            // the factory.
            if (out2 instanceof JspWriterImpl) {
                ((JspWriterImpl) out2).flush();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
