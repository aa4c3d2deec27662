/*
 * Shows one catalog item's version history and, on request, rolls the item back to a chosen
 * version. Each request gets or creates the session's AustinContext, sends unauthenticated users
 * to the login page, checks view access and optionally logs the visit. It then writes the HTML
 * head, the session-timeout script and a breadcrumb path. The body reads catalog_id and item_id;
 * when doit is ROLLBACK it runs six statements in one transaction against the item, category-map
 * and item-attribute tables, then lists the versions as radio buttons whose client script posts
 * the chosen one back. Errors become an error-page redirect or a stack trace, performance data is
 * written in a separate transaction, and a JSP forward requested through the GUI context is
 * carried out last.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.CtgVersionEnum;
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
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.controls.RadioInputCtrl;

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

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IItem;

import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Holds no per-request fields; request state lives in locals and in the session-scoped
 * AustinContext.
 */
public class item_rollback extends HttpJspBase {

  /**
   * Identifies this page in every context lookup: URL, page id, access check, menu, perf-log
   * labels and the activity log. It is static and not final, so one value is shared by all
   * requests.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ITEM_ROLLBACK;
  /**
   * Values of the doit form field: the page writes _NOOP into the hidden field, and the client
   * script replaces it with _ROLLBACK before submitting. Only _ROLLBACK triggers the database
   * changes.
   */
  static String _NOOP = "NOOP";
  static String _ROLLBACK = "ROLLBACK";

  /**
   * Set by the synchronized _jspx_init, so the check-and-set happens once per servlet instance.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * The whole page renders in this one method. The outer handler passes Exceptions to the page
   * context's error handling, rethrows Errors and wraps any other Throwable in a ServletException;
   * its finally flushes the writer and releases the page context on every path.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Opens the page context with a session, an 8192-byte buffer and autoflush. Output stays
      // buffered, which is what lets out.clear() discard the blank lines written so far before
      // each forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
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
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

// cache control
response.setHeader("Pragma", "no-cache");
// Together these headers keep HTTP/1.0 and HTTP/1.1 clients and proxies from caching the page,
// since it shows live version data.
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");

AustinContext ctx = null;
// Locking on the session makes the lookup and creation of the "ctx" attribute one step, so
// concurrent requests in a session share a single AustinContext instead of each creating its own.
synchronized (session) {
    ctx =  (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
    if (ctx == null) {
        try {
                // Any failure to instantiate the context is rethrown as a ServletException that
                // names the class.
                ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exception) {
                throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", exception);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
      out.write("\n");

    // For an invalid login, the target URI is validated and stored as the forward URL, the buffer
    // is cleared and the request goes to the login page. The return skips the inner try, so
    // neither its perf logging nor the thread unregistering runs.
    if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    	HttpServletRequest tmp_req = new FuzaoRequest(request);

    	String lURL = ctx.getGUIContext().validateGotoURL(tmp_req.getRequestURI());
    	ctx.getGUIContext().setJSPForwardURL(lURL);

      out.write("\n");

        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;
    }

try {
    // Paired with unregisterThread in the finally below, which runs however the inner try ends.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest req = new FuzaoRequest(request);

    // Clears the entries left from the previous request; the "Page::" span opened here is closed
    // in the finally, with Header and Body spans nested inside it.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    /////////////////////////////////////////////////////////
    // validate request first.
    /////////////////////////////////////////////////////////
    boolean noAccess =
        (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
        &&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        &&
        !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
        &&
        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
        &&
        (subMenu != ResourceList.PAGE_OBJ_RENDERER)
        &&
        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
        &&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    // True when the page is flagged for internal users and the current user is not one.
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    // Access failure only marks the context invalid: the header still renders, and the body check
    // later prints a warning instead of the page.
    if (noAccess || austinOnly) {
        // help pages are exempt from the access check
        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
            ctx.setValid(false);
        }
    }


    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used below as the company for the activity log when the user is an internal one.
    int company_id = ctx.getCompanyId();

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
      // The client start time is read by the footer script, which reports client rendering time as
      // the current time minus this value.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Stopped in the footer, where getDiff() supplies the server milliseconds that are printed and
    // passed to AustinPerformance.
    AustinTimer at = new AustinTimer();


    {
        // A locale parameter is split on underscores into at most three parts, and missing parts
        // stay empty. "de_CH_x" gives Locale("de","CH","x"), "fr" gives Locale("fr","",""), and
        // tokens after the third are ignored.
        if (null != req.getParameter("locale")) {
            String l = req.getParameter("locale");
            String language = "";
            String country = "";
            String variant = "";
            StringTokenizer st = new StringTokenizer(l, "_");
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
    }


    // Only the lowest bit of the user's log flag turns on activity logging: a flag of 3 gives 1
    // and logs, a flag of 2 gives 0 and doesn't.
    int logflag = 1 & ((IUserData)ctx.getSecurityContext()).getLogFlag();
    if (logflag == 1) {
        int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
        // Internal users are logged against the currently selected company, other users against
        // their own company.
        int cid = ctx.isAustin() ? company_id : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(user_id, cid, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

    /////////////////////////////////////////////////////////
    // fetch parameters from request.
    /////////////////////////////////////////////////////////

    if (null != req.getParameter("display_look")) {
        // Applied before the head is written, so the stylesheet printed below already reflects the
        // requested look.
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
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

    // Treated as seconds: it is multiplied by 1000 for JavaScript timers and divided by 60 for
    // minutes. It falls back to 1800 when the setting is missing or not an integer.
    int sessiontimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

    // warning will be displayed one sixth of the time before the session times out
    int timeoutWarning = sessiontimeout/6;
      // With 1800 seconds the warning is 300, so the script waits (1800-300)*1000 = 1500000 ms and
      // announces "5 minutes". Integer division rounds down, so a 100-second timeout gives a
      // 16-second warning shown as 0 minutes. Each function reschedules itself for the remaining
      // time when the last post is more recent.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( timeoutWarning/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( timeoutWarning/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      // IE4 browsers reset the session through a form posted into a hidden iframe; other browsers
      // use a small popup window that writes and submits the same form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessiontimeout-timeoutWarning) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// The breadcrumb is built from three buffers: opening table markup, the cells, and the closing
// markup. The current page's name is the last, unlinked cell.
StringBuffer inHTML = new StringBuffer();
StringBuffer betweenHTML = new StringBuffer();
StringBuffer outHTML = new StringBuffer();
inHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
TopMenu2 currentMenu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());
betweenHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
betweenHTML.append("<b><font color='#111111'>");
betweenHTML.append(currentMenu.getMainPageName(ctx));
betweenHTML.append("</font></b></td>");

outHTML.append("</tr></table>");
String txt = "";

// Each pass walks one level up and puts a linked cell and a separator in front of the cells built
// so far, so the final order runs from the root down to the current page. For example, Root >
// Catalog > page gives [Root][sep][Catalog][sep][page]. Only the root uses getName; the other
// levels use their main page name.
while (currentMenu.getParentMenu() != null) {
    currentMenu = currentMenu.getParentMenu();
    txt = (null == currentMenu.getParentMenu()) ?
             currentMenu.getName() :
             currentMenu.getMainPageName(ctx);
    StringBuffer html = betweenHTML;
    betweenHTML = new StringBuffer();
    betweenHTML.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    betweenHTML.append(ctx.getPageURL(currentMenu.getMainPageId()));
    betweenHTML.append("'><b><font color='#111111'>");
    betweenHTML.append(txt);
    betweenHTML.append("</font></b></a></td>");
    betweenHTML.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
    betweenHTML.append(html);
}
inHTML.append(betweenHTML);
inHTML.append(outHTML);

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // save page if it is supposed to be added to starter page
    if (ctx.getPageAddFlag(subMenu)) {
        // Runs only for pages flagged for the starter page. The link is escaped for JavaScript and
        // handed to addLink on the left frame's LastVisitedModule, and the script checks each
        // nested frame for null before reaching it.
        String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                              "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td>" +
                              "</a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(bookmarkLink) );
      out.write("');\n           }\n        }\n    }\n");
    }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Puts the breadcrumb markup into the parent window's path_of_active_page element, when that
      // element exists.
      out.print( inHTML.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
    // An invalid context gets the warning paragraph instead of the body. Resetting the flag
    // afterwards keeps the session's shared context from staying invalid for later pages.
    if (!ctx.isValid()) {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } else {

      out.write("\n");
      out.write("\n\n");
      // The client function copies the selected radio's value into version_id and sets doit before
      // submitting. f.selected_version is null when the table has no rows, and then an error is
      // shown instead.
      out.write("\n<script src=\"/js/tools.js\"></script>\n<script>\n   function submit_item_rollback_form()\n   {\n       var f = document.version_summary_form;\n       if (null != f.selected_version)\n       {\n           var selected_radio = get_selected_radio(f.selected_version);\n           if (null != selected_radio)\n           {\n               f.version_id.value = selected_radio.value;\n               f.doit.value = '");
      out.print( _ROLLBACK );
      out.write("';\n               f.submit();\n               return true;\n           }\n       }\n\n       showError(\"Please select a version to perform rollback\");\n       return false;\n\n   }\n</script>\n\n");

        // When doit is missing it defaults to _NOOP, so a plain visit only lists versions.
        String doit = StringUtils.checkString(req.getParameter("doit"), _NOOP);

        ICatalog catalog = null;
        IItem item = null;

        // Both ids go through Checks, and the body does anything only when both pass the validity
        // checks below; otherwise it prints "Invalid item".
        int catalog_id = Checks.checkCatalogId(req.getParameter("catalog_id"));
        int item_id = Checks.checkItemId(req.getParameter("item_id"));

        // The back button is always the first button, and getIntoForm carries the back link's
        // state through the form post.
        BackLink bl = new BackLink(req);
        ButtonList bt = new ButtonList();
        bt.addButton(ctx, bl);

        if (Checks.isItemIdValid(item_id) && Checks.isCatalogIdValid(catalog_id)) {
          catalog = ctx.getCatalogMgr().getCatalogById(catalog_id);
          item = catalog.getItemById(item_id);

          if (doit.equals(_ROLLBACK)) {
              // All six statements share one transaction that commits only after the last one
              // succeeds. An AustinException rolls everything back and shows the exception text;
              // other Throwables go to the page-wide catch.
              ctx.getDBContext().useTransaction();
              try {
                  // When version_id is absent or not numeric, it falls back to Catalog.CURRENT.
                  int version_id = StringUtils.checkInt(req.getParameter("version_id"), trigo_content.common.Catalog.CURRENT);
                  // delete any newer item attributes for item
                  String sql;
                  // Every statement is limited to the session company, this catalog id and this
                  // item id. With version_id 5, attribute rows of versions 6 and up are deleted,
                  // and rows at 5 or below stay.
                  sql = "DELETE FROM tctg_ita_item_attributes"+
                  "                  \n"+
                  " WHERE ita_company_id =   "+ctx.getCompanyId()+"  \n"+
                  "   AND ita_version_id >   "+version_id+"  \n"+
                  "   AND ita_catalog_id =   "+((IUnique)catalog).getId()+"  \n"+
                  "   AND ita_item_id =      "+((IUnique)item).getId()+"  \n";
                  ctx.getDBContext().executeUpdate(sql);

                  // Runs after the delete, so it only touches the remaining rows: those whose next
                  // version id is at or above the chosen version get the fixed value 999999999.
                  sql = "UPDATE tctg_ita_item_attributes"+
                  "                             \n"+
                  "   SET ita_next_version_id  =   999999999 \n"+
                  " WHERE ita_company_id       =   "+ctx.getCompanyId()+" \n"+
                  "   AND ita_next_version_id >=   "+version_id+" \n"+
                  "   AND ita_catalog_id       =   "+((IUnique)catalog).getId()+" \n"+
                  "   AND ita_item_id          =   "+((IUnique)item).getId()+" \n";
                  ctx.getDBContext().executeUpdate(sql);

                  // delete any newer item category
                  sql = "DELETE FROM tctg_icm_item_category_map"+
                  "                \n"+
                  " WHERE icm_company_id =   "+ctx.getCompanyId()+" \n"+
                  "   AND icm_version_id >   "+version_id+" \n"+
                  "   AND icm_catalog_id =   "+((IUnique)catalog).getId()+" \n"+
                  "   AND icm_item_id =      "+((IUnique)item).getId()+" \n";
                  ctx.getDBContext().executeUpdate(sql);

                  // Unlike the other updates, this one also requires a category row whose
                  // cat_next_version_id equals GenCtgCtrPartTable.CURRENT and whose cat_id matches
                  // the mapped category, unless the mapped category id is -3. Rows that fail this
                  // condition keep their next version id.
                  sql = "UPDATE tctg_icm_item_category_map"+
                  "                                \n"+
                  "   SET icm_next_version_id       =   999999999 \n"+
                  " WHERE icm_company_id            =   "+ctx.getCompanyId()+" \n"+
                  "   AND icm_next_version_id      >=   "+version_id+" \n"+
                  "   AND icm_catalog_id            =   "+((IUnique)catalog).getId()+" \n"+
                  "   AND icm_item_id               =   "+((IUnique)item).getId()+" \n"+
                  "   AND exists (select                             \n"+
                  "               1                                  \n"+
                  "               from tctg_cat_category             \n"+
                  "               where (cat_id = icm_category_id    \n"+
                  "               or icm_category_id      = "+(-3)+")\n"+
                  "               and cat_next_version_id = "+austin.gendb.GenCtgCtrPartTable.CURRENT+")\n";
                  ctx.getDBContext().executeUpdate(sql);

                  // this section deletes all versions later than the chosen version_id
                  sql = "DELETE FROM tctg_itm_item"+
                  "                            \n"+
                  " WHERE itm_company_id =   "+ctx.getCompanyId()+"\n"+
                  "   AND itm_version_id >   "+version_id+"\n"+
                  "   AND itm_container_id =   "+((IUnique)catalog).getId()+"\n"+
                  "   AND itm_id         =   "+((IUnique)item).getId()+"\n";
                  ctx.getDBContext().executeUpdate(sql);

                  // this section reopens the next_version_ids of the remaining versions
                  sql = "UPDATE tctg_itm_item"+
                  "                                        \n"+
                  "   SET itm_next_version_id  =   999999999 \n"+
                  " WHERE itm_company_id       =   "+ctx.getCompanyId()+" \n"+
                  "   AND itm_next_version_id >=   "+version_id+" \n"+
                  "   AND itm_container_id       =   "+((IUnique)catalog).getId()+" \n"+
                  "   AND itm_id               =   "+((IUnique)item).getId()+" \n";
                  ctx.getDBContext().executeUpdate(sql);

                  ctx.getDBContext().commit();
                  // Drops the session's cached ENTRY_ENUM entries, so objects cached from before
                  // the rollback aren't used afterwards in this session.
                  ctx.getSessionContext().flushSessionCacheByType(austin.enum_.gen.SessionBeanEnum.ENTRY_ENUM.db);
                  out.println(UtilBean.showResult(ctx, "Item rollback succesfully completed"));
              } catch (AustinException aex) {
                  ctx.getDBContext().rollback();
                  out.println(UtilBean.showError(ctx, "An error occured during Item Rollback, transaction cancelled" + aex));
              }
          }

          /////////////////
          // version summary
          {
              // Runs after any rollback, so the list shows the state after it: versions referenced
              // as next version ids of this item's rows, newest first. The item is matched by id
              // only.
              String sql = "select ver_id, ver_date, ver_type, ver_name from tctg_ver_version where ver_id in (select distinct itm_next_version_id from tctg_itm_item where itm_id = "+item_id+") order by ver_id desc";
              String [][] result = ctx.getDBContext().executeQuery(sql);
              // The form posts back to this page. The hidden catalog_id and item_id let the next
              // request pass the validity check, version_id stays empty until the script fills it,
              // and doit starts as _NOOP.
              out.println("<form method='post' name='version_summary_form' action='"+Tools.getURL(ctx, subMenu)+"'>");
              out.println("<input type='hidden' name='catalog_id' value='"+((IUnique)catalog).getId()+"' >");
              out.println("<input type='hidden' name='item_id' value='"+((IUnique)item).getId()+"' >");
              out.println("<input type='hidden' name='version_id'>");
              out.println("<input type='hidden' name='doit' value='"+_NOOP+"' >");
              out.println(bl.getIntoForm());
              String [] header = {"", "Date", "Type", "Name"};
              // The radio-button column can't be sorted; the date, type and name columns can.
              boolean [] sortable = {false, true, true, true};
              TableBean tbl_version = new TableBean(req, ctx, subMenu, "Version Summary for ITEM:" + ((IEntry)item).getPrimaryKey(), header.length, header, null, "");
              tbl_version.setMsgIfEmpty("No previous versions found for this item");
              tbl_version.setSortColumns(sortable);

              // the header array is reused as the row buffer
              for (int i = 0; i < result.length; i++) {
                  // Each radio button is named selected_version, matching the client script, and
                  // takes the version id as its value.
                  RadioInputCtrl rbtn = new RadioInputCtrl(ctx, "selected_version", result[i][0], false);
                  Date date = ctx.getDateContext().dateFromDB(result[i][1]);
                  header[0] = rbtn.toString();
                  // The database date string is parsed, adjusted for display and then formatted.
                  header[1] = ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(date));
                  // Turns the stored version type name into its enum's display text for this
                  // context.
                  header[2] = CtgVersionEnum.getEnumFromDbName(result[i][2]).toString(ctx);
                  header[3] = result[i][3];
                  tbl_version.addRow(header);
              }
              out.println(tbl_version.displayTable());
              out.println("</form>");
              if (result.length > 0) {
                  // The rollback button appears only when some version is listed. Its onclick runs
                  // the client function and returns false, so the button never submits the form on
                  // its own.
                  bt.addButton(UtilBean.getSubmitButtonJS( ctx, ctx.getMap(ResourceList.CATALOG_MAP_ROLLBACK_ITEM), "rollback item to particular version", "onclick='submit_item_rollback_form(); return false;'", true));
              }
          }

        } else {
          out.print(UtilBean.showResult(ctx, "Invalid item"));
        }

      out.write("\n\n");
      // Written for both a valid and an invalid item, so the back button and the TableBean form
      // appear either way.
      out.print( ctx.getGUIContext().getLook().getScroller(subMenu,bt) );
      out.write("\n");
      out.print( bt.display() );
      out.write("\n");
      out.print( TableBean.displayForm(ctx, req, subMenu) );
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

    } // isValid()
    // Closes the body span whether or not the body was rendered.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

    
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
    // performance code !
    try {
        // A failure while timing or recording performance is only printed, so it never reaches the
        // page-wide error handling.
        at.stop();

      out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");

        AustinPerformance.update(subMenu, at.getDiff());
    } catch ( Throwable t ) {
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
} catch (Throwable t) {
    // By default the error output is a script that sends the top window to the static error page.
    // Exceptions that are not AustinExceptions are also logged.
    String redir = "<script language=\"JavaScript\">\ntop.document.location.href = \""
                   +Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"
                   +"</script>\n";
    try {
        if (!(t instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        // Only when exception_visible is "true" and the user is an internal one is the redirect
        // replaced by the full stack trace.
        if ("true".equals(Configuration.getValue("exception_visible", ""))
            && ctx.isAustin()) {

            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            redir = UtilBean.showError(ctx, cw.toString());
            pw.close();
        }
    } catch (Throwable e) {
    } finally {
        // Errors inside this handling are swallowed, and the finally still prints whichever output
        // was chosen.
        out.println(redir);
    }
} finally {
    try {
        // Runs after the rollback transaction has already been committed or rolled back. The
        // perf-log dump gets its own transaction, which a failure rolls back and logs, and the
        // connection is cleaned up on both paths.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch ( Throwable t ) {
         ctx.getDBContext().rollback();
         t.printStackTrace();
         Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    } finally {
        ctx.getDBContext().cleanUp();
    }

    // Unregisters the thread registered at the start of the inner try.
    FuzaoThread.unregisterThread();
}

// check if a JSP forward has been requested
if (null!=ctx && null!=ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    // need to forward to other JSP. Need to build some query information
    StringBuffer query = new StringBuffer("");
    // Rebuilds the query string from the forward parameters in the map's iteration order, with
    // keys and values appended as they are: {a=1, b=2} can give "?a=1&b=2". The buffer is cleared
    // first so nothing already written reaches the client.
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if (null != params && params.size() > 0) {
        Iterator it = params.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry)it.next();
            String k = (String)me.getKey();
            String v = (String)me.getValue();
            if (0==i) {
                query.append("?"+k+"="+v+"");
            } else {
                query.append("&"+k+"="+v+"");
            }
            i++;
        }
    }
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+query.toString());
} else {
      out.write("\n");
      out.write("\n");
      out.write("\n");
}
    } catch (Exception t) {
      // The buffer is discarded before handing the exception to the page context, so partly
      // rendered HTML doesn't mix with the error output.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes any remaining buffered output and always releases the page context back to the
      // factory.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
