/*
 * Renders a parent page in the staging area that checks the session's login and view rights, then
 * writes the page frame with one described link section for each staging-area child page the user
 * may view. A single session-scoped AustinContext carries all state: security, locale, look,
 * menus, performance log and database context. `_jspService` first ensures that context exists,
 * forwards to the login page if it is not valid, then records optional activity, builds the
 * header, breadcrumb and session-timeout script, and writes the body. Afterwards it commits the
 * performance dump in its own transaction, unregisters the thread, and finally forwards if a
 * forward URL was set during the request.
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class staging_area_parent extends HttpJspBase {

    /**
     * Page identifier shared by every lookup in this page: access check, title, URL,
     * performance-log keys, activity logging and the current submenu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_STAGING_AREA_PARENT;

  private boolean _jspx_inited = false;
  /**
   * Only flips the init flag once; synchronized so concurrent first requests see a consistent
   * value, though no other initialisation depends on it.
   */
  public final synchronized void _jspx_init()
    throws JasperException {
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
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Buffer of 8192 characters with auto-flush on, so later `out.clear()` calls only succeed
      // while less than one buffer has been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

response.setHeader("Pragma","no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Overrides the ISO-8859-1 content type set above with the application-wide charset; it
      // still takes effect because nothing has been flushed yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');
      AustinContext ctx = null;
      // Locking on the session ensures two concurrent requests of the same session cannot each
      // create and store a separate AustinContext.
      synchronized (session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(),  "austin.context.AustinContext" );
          } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
            }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');


      // An unauthenticated session remembers the requested URI as the post-login target, discards
      // any buffered output and forwards to the login page; the outer `finally` still releases the
      // page context after the `return`.
      if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        HttpServletRequest ftReq = new FuzaoRequest(request);
        String api = ctx.getGUIContext().validateGotoURL(ftReq.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(api);


        out.write('\n');

        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        return;
      } 

      try {
        // Pairs with `FuzaoThread.unregisterThread()` in the inner `finally`, which runs whether
        // the page body succeeds or throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest ftReq = new FuzaoRequest(request);
        
        // Resetting the log before `begin` makes the dump in the `finally` block cover only this
        // request; the "Page::" segment is ended there.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));



        // Access is denied only when the page is none of the exempt pages (no-privilege, sign-out,
        // effective company, renderer, workflow step) and the user lacks the "<pageId>__view"
        // object action.
        boolean invalidAccessPermission = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        // Pages flagged as restricted to Austin users are refused to sessions where `isAustin()`
        // is false, independently of object-action rights.
        boolean invalidAccessSwitchCompany = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

        // Page ids starting with "HELP_" (indexOf == 0) are never marked invalid; otherwise the
        // invalid flag is read again when the body is written and reset after the warning.
        if ((invalidAccessPermission || invalidAccessSwitchCompany) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
          ctx.setValid(false);
        }
        
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Captured before any body code runs, so the activity log below uses the company the page
        // was opened under.
        int xFormCompanyId = ctx.getCompanyId();
        

        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write("<script>var initialTime = (new Date()).valueOf();</script>\n" +
"\n" +
"\n" +
"<script language=\"JavaScript\">\n" +
"    var pagectx = new Object();\n" +
"</script>\n" +
"\n" +
"<script>var initialTime = (new Date()).valueOf();</script>\n");

// Starts the server-side timer here; it is stopped just before the footer script and its
// difference is reported to the client and to AustinPerformance.
AustinTimer timer = new AustinTimer();
// A "locale" parameter such as "fr_CA" is split on underscores into language "fr", country "CA"
// and empty variant; a value without underscores such as "de" yields Locale("de", "", "").
if (null != ftReq.getParameter("locale"))
{
    String sLocale = ftReq.getParameter("locale");
    String sLanguage = "";
    String sCountry = "";
    String sVariant = "";
    StringTokenizer st = new StringTokenizer(sLocale, "_");
    if (st.hasMoreTokens())
    {
        sLanguage = st.nextToken();
        if (st.hasMoreTokens())
        {
            sCountry = st.nextToken();
            if (st.hasMoreTokens())
            {
                sVariant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
}


// Activity is recorded only when bit 0 of the user's log flag is set; for example, a flag of 3
// logs and a flag of 2 does not.
if (0 != (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()))
{
    int iUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
    // The -1 is always replaced: Austin users are logged against the page's current company, other
    // users against their own company.
    int iSiteId = - 1;
    if (ctx.isAustin())
    {
        iSiteId = xFormCompanyId;
    }
    else
    {
        iSiteId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
    }

    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, iSiteId, subMenu, new Date()));
}


// Opens the header performance segment, which is closed once the breadcrumb script has been
// written.
ctx.getLocalContext().setPage(subMenu);
 ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


// Must run before the stylesheet and app font are printed below, so a "display_look" parameter
// already changes this response's styling.
if (null != ftReq.getParameter("display_look"))
{
    ctx.getGUIContext().buildLook(ftReq.getParameter("display_look"));
}


        out.write("\n" +
"\n" +
"\n" +
"<html>\n" +
"<head>\n" +
"<title>");
        out.print(Tools.displayTitle(ctx, subMenu));
        out.write("</title>\n" +
"<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n" +
"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print(Const.CHARSET_VALUE);
        out.write("\">\n" +
"\n" +
"");
        out.print( UtilBean.getHeadFont() );
        out.write("\n" +
"<script src=\"/js/tools.js\"></script>\n" +
"\n" +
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
// The configured maximum inactive interval is in seconds, with 1800 as the default; one sixth of
// it becomes the warning lead time.
int iSessionTimeoutSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// With 1800 seconds this is 300, so the client timers fire after (1800 - 300) * 1000 = 1500000 ms
// and the prompt reads 300 / 60 = 5 minutes.
int iSessionResetIntervalMinutes = (iSessionTimeoutSeconds / 6); // warn the user this many seconds before the session times out

        out.write("\n" +
"<script language=\"JavaScript\">\n" +
"\n" +
"\n" +
"    setLastPostTime();\n" +
"    function resetTrigoSessionIE4()\n" +
"    {\n" +
"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
"        if (timeSinceLastPost >= ");
        // Both client variants repeat the prompt on the same period, and when a post happened more
        // recently they reschedule for the remaining time (period minus time since last post).
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
        out.write(")\n" +
"        {\n" +
"            if (window.confirm(\"Your session will time-out in ");
        out.print(iSessionResetIntervalMinutes / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n" +
"            {\n" +
"                var f = document.reset_session_form;\n" +
"                f.submit();\n" +
"                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
        out.write(");\n" +
"            }\n" +
"        }\n" +
"        else\n" +
"        {\n" +
"            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
        out.write("-timeSinceLastPost);\n" +
"        }\n" +
"    }\n" +
"\n" +
"    function resetTrigoSessionPopup(a) {\n" +
"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
"        if (timeSinceLastPost >= ");
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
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
        out.print(iSessionResetIntervalMinutes / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n" +
"            reset_session_window.document.writeln('    {');\n" +
"            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" +
"            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
        out.write(");');\n" +
"            reset_session_window.document.writeln('    }');\n" +
"            reset_session_window.document.writeln('<\\/script>');\n" +
"            reset_session_window.document.writeln('</body></html>');\n" +
"            reset_session_window.close();\n" +
"        }\n" +
"        else\n" +
"        {\n" +
"            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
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
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
        out.write(");\n" +
"    }\n" +
"    else\n" +
"    {\n" +
"        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((iSessionTimeoutSeconds - iSessionResetIntervalMinutes) * 1000);
        out.write(");\n" +
"    }\n" +
"</script>\n" +
"\n" +
"<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n" +
"\n" +
"");
        // Emits toolbar positioning markup that depends on the context, placed before the dockbar
        // script that is loaded next.
        out.print( UtilBean.getToolbarPos(ctx) );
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
"<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                StringBuffer str = new StringBuffer();
          
                StringBuffer strPath = new StringBuffer();
          
                // The menu node for this page is the start of the breadcrumb; the loop below walks
                // its parent chain to the root.
                TopMenu2 tMenu = ctx.getMenu(subMenu);
              
                // The color scheme of the leaf menu provides the separator image used between
                // every breadcrumb cell.
                IColorScheme cs = ctx.getGUIContext().getColorScheme(tMenu.getColorSchemeName());
                strPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
              
                String sparentMenu;
                str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                str.append("<b><font color='#111111'>");
                str.append(tMenu.getMainPageName(ctx));
                str.append("</font></b></td>");
                // build the breadcrumb path by prepending each parent menu
                while (tMenu.getParentMenu() != null) {
                  tMenu = tMenu.getParentMenu();
                  // The topmost menu shows its own name, and intermediate menus show their main
                  // page name, each linked to its main page in the right frame.
                  sparentMenu = (null == tMenu.getParentMenu()) ? tMenu.getName() : tMenu.getMainPageName(ctx);
                  StringBuffer tmpStr = str;
                  str = new StringBuffer();
                  str.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                  str.append(ctx.getPageURL(tMenu.getMainPageId()));
                  str.append("'><b><font color='#111111'>");
                  str.append(sparentMenu);
                  str.append("</font></b></a></td>");
                  str.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");
                  str.append(tmpStr);
                }
                strPath.append(str);
                strPath.append("</tr></table>");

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
// For pages flagged as addable, a table-cell link to this page is escaped for JavaScript and
// passed to the left frame's last-visited module, if that frame and object exist.
if (ctx.getPageAddFlag(subMenu)) {
                  str = new StringBuffer();
                  str.append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">");
                  str.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
                  str.append(ctx.getPageTitle(subMenu)).append("</td></a>");
              
             out.write("\n" +
"   page_bookmark_mylinks_submenu_id = '");
             out.print(ctx.getPageId(subMenu));
             out.write("';\n" +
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
             out.print( StringUtils.escapeForJS(str.toString()) );
             out.write("');\n" +
"           }\n" +
"        }\n" +
"    }\n" +
"");
              }
              // Copies the breadcrumb table into the parent document's "path_of_active_page"
              // element when the page is inside a frame that provides it.
              out.write("\n" +
"\n" +
"if (window.parent)\n" +
"{\n" +
"    if (window.parent.document.getElementById(\"path_of_active_page\"))\n" +
"    {\n" +
"        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
             out.print(strPath.toString());
             out.write("\";\n" +
"    }\n" +
"}\n" +
"\n" +
"</script>\n" +
"\n" +
"");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// A page marked invalid in the access check shows only a warning paragraph, and the flag is set
// back to true so the shared session context does not carry it into the next page.
if (!ctx.isValid()) {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
else {

        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        // Built from the wrapped request; its back-navigation table is written after the
        // child-page sections.
        BackLink backLink = new  BackLink(ftReq);
        out.write('\n');
  // Each child page (console, create) gets a paragraph with its title and description only if the
  // user holds that page's own "__view" right, so a user may see one section, both or none.
  if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_STAGING_AREA_CONSOLE__view)) {
        out.write('\n');
        out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE), ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE, ftReq));
        out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE));
        out.write('\n');
        out.print(ctx.getGUIContext().getLook().endParagraph());
        out.write('\n');
  }
        out.write('\n');
  if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_STAGING_AREA_CREATE__view)) {
        out.write('\n');
        out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_STAGING_AREA_CREATE, ctx.getPageTitle(ResourceList.PAGE_OBJ_STAGING_AREA_CREATE), ResourceList.PAGE_OBJ_STAGING_AREA_CREATE, ftReq));
        out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_STAGING_AREA_CREATE));
        out.write('\n');
        out.print(ctx.getGUIContext().getLook().endParagraph());
        out.write('\n');
  }
        out.write('\n');
        out.print(backLink.displayBackTable(ctx));
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write("\n" +
"\n" +
"\n" +
"<!-- start footer -->\n" +
"\n" +
"");
}

        // Closes the body segment on both the warning path and the normal path, before the shared
        // footer script.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
        out.write("\n" +
"\n" +
"<script>\n" +
"if (null != initialTime)\n" +
"{\n" +
"  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" +
"}\n" +
"");
// Timing is wrapped so a failure in stopping the timer or in AustinPerformance only prints a trace
// and does not switch the page to the error handler.
try {
          timer.stop();
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

          AustinPerformance.update(subMenu, timer.getDiff());
          } catch (Throwable t) { t.printStackTrace(); }
          
        out.write("\n" +
"// alert(sPerformance);\n" +
"</script>\n" +
"\n" +
"");
        out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
        out.write("       \n" +
"\n" +
"</body>\n" +
"</html>\n" +
"");
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');
      }
      catch(Throwable e){
       // By default the error output is a script that sends the top window to the static error
       // page; it is replaced by a stack-trace display only under the condition below.
       String alertPopup = "<script language=\"JavaScript\">\n" +
                          "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                          "</script>\n";
       try{
         // Errors that are not AustinException are logged to "jsp.footer"; AustinException errors
         // are not logged here.
         if(!(e instanceof AustinException)){
           Logger.getLogger("jsp.footer").error("Not an AustinException", e);
         }
         // Stack traces reach the browser only when "exception_visible" is exactly "true" and the
         // session is an Austin user; the constant-first `equals` also copes with a null value.
         if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
             // get stack trace
             CharArrayWriter cw = new CharArrayWriter(1000);
             PrintWriter w = new PrintWriter(cw);
             e.printStackTrace(w);
             alertPopup = UtilBean.showError(ctx, cw.toString());
             w.close();
         }
       }catch(Throwable t){ // swallow
       }
       finally{
         // Printed in `finally` so the browser always receives either the redirect script or the
         // error display, even if building the error display failed.
         out.println(alertPopup);
       }
      }
      finally{
       try{
        // Cleans up the page's database work first, then opens a transaction for the performance
        // dump alone and commits it, rolling back and logging if any step fails.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
       }catch(Throwable t){
         ctx.getDBContext().rollback();
         t.printStackTrace();
         Logger log = Logger.getLogger("jsp.footer");
         log.error("Performance: rollback", t);
       }
       finally{
         // Runs on both the commit and rollback paths so the database context is cleaned up before
         // the thread is unregistered.
         ctx.getDBContext().cleanUp();
       }
       FuzaoThread.unregisterThread();
      }

      // A forward URL set during the request (for example by a child action or the context) wins
      // over the rendered output: buffered content is cleared and the request forwarded, which the
      // JSP API only permits while nothing has been flushed.
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer  b  = new StringBuffer("");

        HashMap  forwardHash = ctx.getGUIContext().getJSPForwardParams();
        // Parameters are appended in the map's iteration order: the first is joined with "?" and
        // later ones with "&"; for example {a=1, b=2} gives "?a=1&b=2", and an empty map adds
        // nothing.
        if (null != forwardHash && forwardHash.size() > 0) {
          int cnt = 0;
          String key = "";
          String value = "";
          for (Iterator it = forwardHash.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)(it.next());
            key = (String)entry.getKey();
            value = (String)entry.getValue();
            if (0 == cnt) {
            b.append("?").append(key).append("=").append(value).append("");
            }else{
              b.append("&").append(key).append("=").append(value).append("");
            }
            cnt++;
          }
        }

        out.clear();

        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + b.toString());
      } else {

        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write('\n');

      }

    } catch (Exception t) {
      // Exceptions discard unsent output and go to the container's page-exception handling; Errors
      // are rethrown unchanged and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Always flushes the writer and releases the page context, including after the early forward
      // to the login page.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
