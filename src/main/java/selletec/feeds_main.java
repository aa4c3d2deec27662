/*
 * Serves the feed import console page for the session's AustinContext, which one synchronized
 * block fetches from the session or creates there and which every later step reads and updates.
 * Unauthenticated users are forwarded to the login page. Otherwise the page checks view privilege,
 * optionally sets the locale, logs the visit and writes the HTML head, which holds a session
 * time-out warning script and the breadcrumb path. A page that passes the checks then gets the
 * FeedConsole table, a button bar and hidden forms that the client-side functions fill and submit;
 * a failing page gets a warning instead. A finally block closes the performance log and commits or
 * rolls back the database context, and a forward the context requested is then followed.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.DataSourceBean;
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
import austin.web.webactions.gen.BrowseLookupTableWA;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.ViewDocStoreDocWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

import trigo_console.feed.FeedConsole;
import trigo_console.interfaces.IConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.JobStatus;

public class feeds_main extends HttpJspBase {
    /**
     * Page object id that drives every lookup on this page: URL, page id, title, menu entry,
     * access check and activity log. It is static, so all requests share it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_IMPORT_CENTER;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/feeds_main.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
  /**
   * Set once by _jspx_init and never read elsewhere here.
   */
  private boolean _jspx_inited = false;
  /**
   * Synchronized so concurrent first requests set the flag only once; it does no other work.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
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
      // Arguments: no error page URL, a session required, an 8192-character buffer and autoflush
      // on. The out.clear() calls before each forward depend on this buffer still holding the
      // output, because a JspWriter cannot be cleared after it has flushed.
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
      // These three headers stop browsers and proxies from caching the page, so each visit reaches
      // the server and gets fresh feed status.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Sets the content type again with the charset from Const.CHARSET_VALUE; the meta tag in the
      // head repeats the same value.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      boolean newCtx = false;
      // Locking the session makes the look-up, create and store one atomic step per session, so
      // two parallel requests from one user cannot each create a separate context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          newCtx = true;
          try {
            // Instantiated through this class's loader; any failure becomes a ServletException
            // carrying the cause, so the request cannot go on without a context.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      // An invalid security context stores the requested URI, after validateGotoURL, as the
      // forward target so login can return the user here. Buffered output is then discarded and
      // the request goes to the login page. The return still runs the outer finally, which flushes
      // the writer and releases the page context.
      if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        //  wrap request
        HttpServletRequest oRequest = new FuzaoRequest(request);
        String redirurl = ctx.getGUIContext().validateGotoURL(oRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(redirurl);
        out.write("\n");
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
      try {
        // Registers this page's URL for the current thread; the finally block of the inner try
        // always pairs it with FuzaoThread.unregisterThread.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // log page performance
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu ));
        // get access info
        int errBroadCastFlag;
        // The flag is 1 only when the page is none of the listed exempt pages and the user lacks
        // the action named by the page id plus "__view". For a page id X the action is "X__view".
        if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler)ctx.getSecurityContext()).
            hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu ) + "__view"))
            &&  subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            &&  subMenu != ResourceList.PAGE_OBJ_RENDERER
            &&  subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            &&  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
          errBroadCastFlag = 1;
        } else {
          errBroadCastFlag = 0;
        }
        // 1 when the page is marked for Austin only and the current context is not Austin,
        // otherwise 0.
        int austinFlag = ((ctx.getPageAustinOnlyFlag(subMenu ) ==true) && (ctx.isAustin()==false)) ?1:0;
        if (errBroadCastFlag == 1||austinFlag == 1) {
          // Pages whose id starts with "HELP_" stay valid even when a check fails. Any other page
          // is marked invalid, and the body section then prints a no-privilege warning instead of
          // the console.
          if (!(ctx.getPageId(subMenu ).indexOf("HELP_") == 0)) {
            // not a help page
            ctx.setValid(false);
          }
        }
        // Tells the GUI context which page is current, for the look and menu calls made later in
        // this request.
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
        // initialTime holds the browser's start time in milliseconds; the footer script subtracts
        // it from the current time to report client render time.
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
        // Its getDiff() after stop() in the footer gives the server time sent to the browser and
        // passed to AustinPerformance.
        AustinTimer timer = new AustinTimer();
        // check to see if we pass locale in the request: locale=xx_XX or locale=xx_XX_XX (language,   country variant)
        if (null != fuzaoRequest.getParameter("locale")) {
          String locPar = fuzaoRequest.getParameter("locale");
          String language="", country="", variant="";
          StringTokenizer localeParTokenizer = new StringTokenizer(locPar, "_");
          if (localeParTokenizer.hasMoreTokens()) {
            language = localeParTokenizer.nextToken();
            if (localeParTokenizer.hasMoreTokens()) {
              country = localeParTokenizer.nextToken();
              if (localeParTokenizer.hasMoreTokens()) {
                variant = localeParTokenizer.nextToken();
              }
            }
          }
          // Stored on the session context, so the locale also applies to later requests that send
          // no locale parameter.
          ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
        }

        // log access
        if ((1&((IUserData)ctx.getSecurityContext()).getLogFlag())==1)
        {
                int userId    = ((IUserData)ctx.getSecurityContext()).getUserId();
                // An Austin context records the company it currently works in, from
                // ctx.getCompanyId(); any other user is recorded under their own company.
                int companyId_aud = (ctx.isAustin()==true)?companyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
                GenSecLogUseractivity gen = new GenSecLogUseractivity(
                        userId,
                        companyId_aud,
                        subMenu,
                        new Date());
                GenSecLogUseractivityTable.insert(ctx, gen);
            }
            // Records this page as the current one in the local context, whether or not activity
            // logging ran.
            ctx.getLocalContext().setPage(subMenu);

        // The header timing segment starts here and ends after the breadcrumb script, before the
        // body segment begins.
        ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu ));
        //  look selection
        if (null != fuzaoRequest.getParameter("display_look")) {
          // A display_look parameter rebuilds the look, and the look's stylesheet written below
          // comes from it.
          ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
        }
        out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx,subMenu) );
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
        out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
        out.write("\n\n");
out.print( UtilBean.getAppFont(ctx));
        out.write("\n\n");
        out.write("\n<script language=\"JavaScript\">\n\n");
        // Session time-out in seconds from the max_inactive_interval setting, with 1800 passed to
        // checkInt as the fallback.
        int timeout_sec = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        // warn the user when a sixth of the session time-out is left
        int warn_interval = timeout_sec / 6;
        // The IE4 variant measures the time since the last post. Once the warn point is reached it
        // asks the user, and a yes submits the hidden reset form to /blank.jsp and re-arms for a
        // full interval. Before that point it re-arms for only the remaining time, the interval
        // minus the elapsed time.
        out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (timeout_sec - warn_interval) * 1000);
        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(warn_interval / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((timeout_sec - warn_interval) * 1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((timeout_sec - warn_interval) * 1000);
        // The popup variant opens a small window that writes its own reset form and confirm
        // prompt. On a yes it submits that form and re-arms the timer through opener, then closes;
        // before the warn point it re-arms for the remaining time, like the IE4 variant.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (timeout_sec - warn_interval) * 1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(warn_interval / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (timeout_sec - warn_interval) * 1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (timeout_sec - warn_interval) * 1000);
        // IE4 is a client-side global read here. The IE4 branch writes a hidden iframe as the
        // target of reset_session_form so the reset post does not replace the page; the other
        // branch uses the popup variant.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((timeout_sec - warn_interval) * 1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (timeout_sec - warn_interval) * 1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx) );
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
        // display path from top menu
        StringBuffer sb = new StringBuffer();
        StringBuffer sb_tmp = new StringBuffer();
        // Breadcrumb build: sb_tmp starts as the bold, unlinked name of the current page. Each
        // loop step moves up one parent and puts a linked cell and a separator in front. For page
        // C under B under A the row reads A-link, separator, B-link, separator, C.
        TopMenu2 menuItem = ctx.getMenu(subMenu );
        // The current menu item's color scheme supplies the separator image placed between crumbs.
        IColorScheme cs = ctx.getGUIContext().getColorScheme(menuItem.getColorSchemeName());
        sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        sb_tmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sb_tmp.append("<b><font color='#111111'>");
        sb_tmp.append(menuItem.getMainPageName(ctx));
        sb_tmp.append("</font></b></td>");
        while (menuItem.getParentMenu() != null ) {
          menuItem = menuItem.getParentMenu();
          // The top-most ancestor, the one without a parent, shows its menu name; the other
          // ancestors show their main page name.
          String pageTitle = (null==menuItem.getParentMenu() ) ?menuItem.getName()
                                               : menuItem.getMainPageName(ctx);
          sb_tmp = new StringBuffer().append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='")
                  .append(ctx.getPageURL(menuItem.getMainPageId())).append("'><b><font color='#111111'>")
                  .append(pageTitle).append("</font></b></a></td>")
                  .append("<td valign='middle'>").append(cs.getSeparatorImgTag(ctx)).append("</td>")
                  .append(sb_tmp);
        }
        // The row is wrapped in a one-row table and written into the parent window's
        // path_of_active_page element by the script below, if that element exists.
        sb.append(sb_tmp);
        sb.append("</tr></table>");
        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
        // Pages with the add flag publish their id for bookmarking. They also push a link to
        // themselves into the left frame's LastVisitedModule, if that frame chain exists in the
        // browser.
        if (ctx.getPageAddFlag(subMenu )) {
            String s2 = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu))
                    .append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                    .append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu );
            out.write("', '");
// s2 goes inside a single-quoted JavaScript string, so it is escaped for JavaScript first.
out.print( StringUtils.escapeForJS(s2) );
            out.write("');\n           }\n        }\n    }\n");
        }
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( sb.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
        ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu ));
        ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu ));
        // The privilege warning replaces the whole console. The flag goes back to true because the
        // context is session-scoped and would otherwise block the next page.
        if (!ctx.isValid()) {
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu , "Warning",-1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true );
        } else {
          out.write("\n");
          // Each client function copies its arguments into hidden fields of one form written
          // further down and submits it. Function names, form names and field names must match
          // those forms exactly, including the names printed as plain strings such as script_type
          // and params_doc_path.
          out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_request_detail_form(request_id)\n{\n     var f = document.request_detail_form;\n     f.request_id.value = request_id;\n     f.submit();\n     return true;\n}\n\nfunction submit_view_script_form(name, type)\n{\n    document.view_script_form.sel_script_name.value = name;\n    document.view_script_form.");
out.print("script_type");
          out.write(".value = type;\n    document.view_script_form.submit();\n}\n\nfunction submit_view_params_form(path, spec_id)\n{\n    document.view_params_form.");
out.print("params_doc_path");
          out.write(".value = path;\n    document.view_params_form.");
out.print("input_spec_id");
          out.write(".value = spec_id;\n    document.view_params_form.submit();\n}\n\nfunction add_new_feed()\n{\n    var f = document.add_new_feed_form;\n    f.doit.value = \"add_new_feed\";\n    f.submit();\n    return true;\n}\n\nfunction delete_feed(feed_id, feed_name)\n{\n    var f = document.delete_feed_form;\n    f.feed_id.value = feed_id;\n    f.feed_name.value = feed_name;\n\n    var msg = \"Are you sure you want to delete the feed '\" + feed_name + \"'?\";\n\n    if (confirm(msg))\n    {\n        f.submit();\n    }\n\n    return true;\n}\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\nfunction submit_view_spec_form(spec_id)\n{\n    var f = document.view_spec_form;\n    f.specid.value = spec_id;\n    f.submit();\n    return true;\n}\n\nfunction submit_ctr_edit_form(ctr_id)\n{\n    var f = document.ctr_edit_form;\n    f.ctr_id.value = ctr_id;\n    f.submit();\n    return true;\n}\n\nfunction submit_ctg_file_spec_map_form(specmap_id, ctgspec_id, filespec_id)\n{\n    var f = document.edit_ctg_file_spec_map_form;\n    f.spec_map_id.value = specmap_id;\n    f.srcspec_id.value = filespec_id;\n    f.dstspec_id.value = ctgspec_id;\n    f.submit();\n}\n\nfunction display_ds_details(ds_id)\n{\n    var f = document.edit_data_source_form;\n    f.ds_id.value = ds_id;\n    f.submit();\n}\n\nfunction go_fetch(feed_id, feed_name, ds_id, job_id)\n{\n    var f = document.go_fetch_form;\n    f.feed_id.value = feed_id;\n    f.feed_name.value = feed_name;\n    f.ds_id.value = ds_id;\n    f.job_id.value = job_id;\n    f.submit();\n}\n\nfunction go_load(feed_id, doc_store_path, params_doc_path, request_id, job_id)\n{\n    var f = document.go_load_form;\n    f.doc_store_path.value = doc_store_path;\n    f.params_doc_path.value = params_doc_path;\n    f.feed_id.value = feed_id;\n    f.request_id.value = request_id;\n    f.job_id.value = job_id;\n    f.submit();\n}\n\n</script>\n\n");
out.print( DataSourceBean.getDataSourceJS() );
          out.write("\n\n");
          // The console writes its table straight to out inside form main_feeds_form;
          // startTableForm, display and endTableForm must run in this order so the table stays
          // inside the form.
          IConsole cnsl = new FeedConsole(ctx, fuzaoRequest, out, subMenu);
          cnsl.startTableForm("main_feeds_form");
          cnsl.display();
          cnsl.endTableForm();
          BackLink backlink = new BackLink(fuzaoRequest);
          // A back link to this page labelled " Import Console", carrying the console's own
          // parameters. Every hidden form below embeds it through getIntoForm(), so the pages they
          // post to can link back to the console in its current state.
          BackLink edit_backlink = backlink.addNewLink(Tools.getURL(ctx, subMenu),
                  " Import Console", cnsl.getBackLinkParameters());
          ButtonList buttonList = new ButtonList();
          // Button bar: the back link, a space, then an "Add new feed" button whose onclick calls
          // add_new_feed() and returns false, so the browser follows only the scripted submit.
          buttonList.addButton(ctx, backlink);
          buttonList.addSpace();
      	buttonList.addButton(
   	       		UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
   	       		"Add new feed",
   	       		"onclick='add_new_feed() ; return false'",
   	       		true)
   	       );
      	( out ).println( ctx.getGUIContext().getLook().getScroller(subMenu , buttonList) );
          ( out ).println(buttonList.toString());
          out.write("\n\n");
          out.write("\n");
// Form from JobStatus, given the same back link as the other forms.
out.print(JobStatus.getJobForm(ctx, edit_backlink));
          out.write("\n\n\n<form method=\"post\" name=add_new_feed_form action=\"");
// add_new_feed() sets doit to add_new_feed before submitting this form to the add-feed page.
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADD_NEW_FEED) );
          out.write("\" onsubmit='return true'>\n    <input type=hidden name=doit value=''>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=delete_feed_form action='");
// Posts back to the feeds main page object with doit=delete_feed; the client function delete_feed
// asks for confirmation before submitting.
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN) );
          out.write("'>\n    <input type=hidden name=doit value=delete_feed>\n    <input type=hidden name=feed_id>\n    <input type=hidden name=feed_name>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=view_spec_form action=");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE) );
          out.write(">\n    <input type=hidden name=doit value=view>\n    <input type=hidden name=specid>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=ctr_edit_form action=");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
          out.write(">\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=ctr_id>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=edit_ctg_file_spec_map_form action='");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_MAP) );
          out.write("'>\n    <input type=hidden name=doit value=edit_map>\n    <input type=hidden name=spec_map_id>\n    <input type=hidden name=srcspec_id>\n    <input type=hidden name=dstspec_id>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=edit_data_source_form action='");
// Also posts to the feeds main page object, with doit=sel_data_source and the ds_id filled in by
// display_ds_details.
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN) );
          out.write("'>\n    <input type=hidden name=doit value=sel_data_source>\n    <input type=hidden name=ds_id>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=schedule_information_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
          out.write(" '>\n    <input type=hidden name=sch_id>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=go_fetch_form action='");
// Filled by go_fetch with the feed, data source and job ids, then posted to the fetch handler
// page.
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEED_FETCH_HANDLER));
          out.write("'>\n    <input type=hidden name=feed_id>\n    <input type=hidden name=feed_name>\n    <input type=hidden name=ds_id>\n    <input type=hidden name=job_id>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=go_load_form action='");
// Filled by go_load with the feed, request and job ids and the two document paths, then posted to
// the load process page.
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_LOAD_PROCESS));
          out.write("'>\n    <input type=hidden name=job_id>\n    <input type=hidden name=feed_id>\n    <input type=hidden name=doc_store_path>\n    <input type=hidden name=params_doc_path>\n    <input type=hidden name=request_id>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=view_script_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT));
          out.write("'>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
out.print( "script_type");
          out.write(">\n    <input type=hidden name=");
out.print( "new_script");
          out.write(" value='false'>\n    <input type=hidden name=sel_script_name>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=view_params_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS));
          out.write("'>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
out.print( "params_doc_path");
          out.write(">\n    <input type=hidden name=");
out.print( "input_spec_id");
          out.write(">\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n<form method=post name=request_detail_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_REQUEST_DETAIL));
          out.write("'>\n    <input type=hidden name=doit value=\"get_by_id\">\n    <input type=hidden name=request_id>\n    ");
out.print(edit_backlink.getIntoForm());
          out.write("\n</form>\n\n\n");
// Each web action adds its own form and script, all carrying the same back link to this console.
out.print( ViewDocStoreDocWA.getFormAndJS(ctx,edit_backlink) );
          out.write("\n");
out.print( EditObjectGroupWA.getFormAndJS(ctx, edit_backlink) );
          out.write("\n");
out.print(DataSourceBean.getDataSourceForm(ctx, edit_backlink) );
          out.write("\n");
// The console writes its reload form directly to out.
cnsl.displayReloadForm();
          out.write("\n\n");
out.print(BrowseLookupTableWA.getFormAndJS(ctx, edit_backlink));
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
        } //ctx.isValid()
        // Body timing ends here whether the body held the console or the privilege warning.
        ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu ));
        // Footer script: client time is now minus initialTime. Server time comes from the timer,
        // and the alert that would show both is commented out.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
        try {
          timer.stop();
          ( out ).println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
          // The server time is also recorded per page in AustinPerformance; this whole block is
          // wrapped so a timing failure only prints a stack trace.
          AustinPerformance.update( subMenu, timer.getDiff() );
        } catch (Throwable t) {
          t.printStackTrace();
        } //do not fail page because of a performance logger failure
        out.write("\n// alert(sPerformance);\n</script>\n\n");
        // Bottom row of the look for this page, written whether or not the console body was shown.
        out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu ));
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
      } catch (Throwable th) {
        // By default the error response is a script that sends the top window to the static error
        // page, so a failure does not leave a half page inside the frame.
        String msg=new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"")
                .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                .append("\"\n").append("</script>\n").toString();
        try {
          if (!(th instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", th);
          } // log it but don't mask it
          // Only when exception_visible is "true" and the context is Austin is the redirect
          // replaced by the full stack trace shown through UtilBean.showError.
          if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()==true){
            CharArrayWriter cr = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cr);
            th.printStackTrace(pw);
            msg = UtilBean.showError(ctx, cr.toString());
            pw.close();
          }
        } catch (final Throwable exIgnored) {
          // prevent thrown exception from masking original exception
        } finally {
          (out).println(msg); // do not re-throw, we might have already flushed
        }
      } finally {
        try {
          // Release order: clean up the database context, end the page timing, open a transaction,
          // dump the performance log inside it, then commit. The page timing must end before the
          // dump so the dump includes it.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu ));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (final Throwable commitX) {
          // Any failure in that sequence rolls back and is logged; the next finally cleans up
          // again whatever happened.
          ctx.getDBContext().rollback(); // anyway, even in case of exception.
          commitX.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", commitX);
        } finally {
          ctx.getDBContext().cleanUp(); // should get rid of connection (fail-safe, this is already done anyway)
        }
        // Ends the thread registration made at the start of the inner try, on success or failure.
        FuzaoThread.unregisterThread();
      }
      // Code run during the page can ask the GUI context for a forward. Its parameters are
      // appended as a query string, with "?" before the first pair and "&" before the rest. The
      // map {a=1, b=2} becomes "?a=1&b=2", in HashMap iteration order, which is not fixed.
      if (null != ctx && null != ctx.getGUIContext()
              && ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer sbPars = new StringBuffer("");
        HashMap hmPars = ctx.getGUIContext().getJSPForwardParams();
        if (null != hmPars && hmPars.size() > 0) {
            int i = 0;
            java.util.Iterator iterPars = hmPars.entrySet().iterator();
            while (iterPars.hasNext()) {
                Map.Entry me = (Map.Entry)iterPars.next();
                String param_name = (String)me.getKey();
                String param_value = (String)me.getValue();
                if (i == 0)
                    sbPars.append("?").append(param_name).append("=").append(param_value).append("");
                else
                    sbPars.append("&").append(param_name).append("=").append(param_value).append("");
                i += 1;
            }
        }
        // The buffered page is discarded before the forward; clearing is possible only while the
        // 8192-character buffer has not flushed.
        out.clear();
        pageContext.forward(new StringBuffer().append(ctx.getGUIContext().
                getJSPForwardURL()).append(sbPars.toString()).toString());
        return;
      }
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception ex) {
      // Buffered output is dropped before handlePageException, so the error handling does not
      // append to a partial page.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      // Errors pass through unchanged; any other non-Exception Throwable is wrapped in a
      // ServletException.
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes any remaining buffered output and releases the page context on every path,
      // including the login forward and the forward after the page.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
