/*
 * Renders a page for editing the parameters of one target instance, driven by a session-scoped
 * AustinContext that carries security, locale, GUI, performance-log and database state across
 * requests. An unauthenticated visitor is sent to the login page. Otherwise the page checks the
 * view privilege, may switch locale and log the visit, then writes an HTML head with a
 * session-timeout script and a breadcrumb path. The body is a form whose fields come from
 * EditParams.getScreenHTML and which posts to the save-params page. Errors become a script that
 * redirects to the static error page. Afterwards the database context is committed and cleaned up,
 * and the buffered output is replaced by a forward if the GUI context holds a forward URL.
 */
package lorrirel;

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

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_customization.common.EditParams;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Jsp implementation generated from JSP source file.
 */
public class edit_params extends HttpJspBase {

    /**
     * Page object id used as the key for this page's URL, page id, title, menu, privilege check,
     * performance labels and activity-log row; it is static, so every instance shares it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EDIT_PARAMS;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_customization/jsp/edit_params.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests flip the flag only once; no other setup
     * happens here.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Runs the whole page in one pass: session context, login check, privileged rendering inside
     * an inner try whose finally always commits the performance log and releases database
     * resources, then an optional forward; the outer finally always flushes and releases the page
     * context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

        JspFactory __jspxFactory = null;

        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;


        try {
            _jspx_init();
            __jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // No error page, session required, an 8192-char buffer and autoflush; the buffer is
            // what lets the later out.clear() calls discard already written text before a forward,
            // as long as nothing has been flushed yet.
            pageContext = __jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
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
            // These three headers stop the browser from reusing a cached copy, so every visit
            // re-runs the login and privilege checks.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

          // Replaces the ISO-8859-1 content type set above with the charset from Const, which also
          // goes into the meta tag below.
          response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");
            // session scoped context bean, created on first use
            AustinContext ctx = null;
            // Locking the session keeps two concurrent requests of the same session from each
            // creating a context and overwriting the other's attribute.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Beans.instantiate with this page's class loader builds the bean, and the
                        // result is stored back in session scope so later pages reuse the same
                        // context.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");

  // For an invalid login, the requested URI is first checked by validateGotoURL and stored as the
  // forward URL, then the request goes to the login page; the return skips the inner try, so only
  // the outer finally runs.
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
  {
    HttpServletRequest tmp_request=(HttpServletRequest) new FuzaoRequest(request);
    String url = ctx.getGUIContext().validateGotoURL(tmp_request.getRequestURI());
    // Always empty, so the login URL is used unchanged.
    String params = "";
    ctx.getGUIContext().setJSPForwardURL(url);

    out.write("\n");

    // Discards the blank lines written so far; a forward needs an uncommitted buffer.
    out.clear();
    pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + params);
    return;
  }
  else // user is valid
  {
    try
    {
      // Registers this thread under the page URL; the inner finally unregisters it on every path
      // through the body.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

      // get the request
      ServletRequest tmp_request = (ServletRequest) new FuzaoRequest(request);

      // reset performance log
      ctx.getPerfLog().reset();

      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // privileges
      boolean hasAccess = ((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
              || ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                      ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
              || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
              || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
              || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
              || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT));

      boolean hasAustinEnabled = true;
      // Pages flagged as isAustin-only are withheld from users for whom ctx.isAustin() is false.
      if (ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin()))
      {
        hasAustinEnabled = false;
      }

      // indexOf(...) == 0 means the page id starts with "HELP_", so help pages are never
      // invalidated. An invalid context makes the body print a warning instead of the form.
      if (((!hasAccess) || (!hasAustinEnabled)) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
      {
        ctx.setValid(false);
      }

      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      // get the company we're operating on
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
            // The client start time read by the footer script to report client-side elapsed
            // milliseconds.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Server-side timer, stopped in the footer and reported both to the browser and to
  // AustinPerformance.
  AustinTimer timer = new AustinTimer();

  // Splits the locale parameter on "_" into at most language, country and variant; "fr_CA" gives
  // Locale("fr","CA",""), and any tokens after the third are ignored.
  if (tmp_request.getParameter("locale") != null)
  {
    String pageLocale = tmp_request.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";

    StringTokenizer localeStringTokens = new StringTokenizer(pageLocale, "_");

    if (localeStringTokens.hasMoreTokens())
    {
      language = localeStringTokens.nextToken();
      if (localeStringTokens.hasMoreTokens())
      {
        country = localeStringTokens.nextToken();
        if (localeStringTokens.hasMoreTokens())
        {
          variant = localeStringTokens.nextToken();
        }
      }
    }
    // Set on the session's locale context, so the choice persists for later pages of the same
    // session.
    ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
  }

  // Only bit 0 of the user's log flag enables activity logging: a flag of 3 logs, a flag of 2 does
  // not.
  if((((IUserData) ctx.getSecurityContext()).getLogFlag()&1) == 1 )
  {

    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
    if( !ctx.isAustin())
    {
	   company_id = ((IUserData) ctx.getSecurityContext()).getCompanyId();
    }

    // One row per page view, with user, company, this page object id and the current time.
    GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( userId, company_id, subMenu, new Date( ) ) );
  }

  ctx.getLocalContext().setPage( subMenu );

  // Header timing segment, ended right after the breadcrumb script is written.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // display look
  if (tmp_request.getParameter("display_look") != null)
  {
    // Rebuilt before the stylesheet of the look is printed below, so the new look applies to this
    // very page.
    ctx.getGUIContext().buildLook(tmp_request.getParameter("display_look"));
  }

            out.write("\n\n\n<html>\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");

    // Session lifetime in seconds from configuration, with 1800 passed to checkInt as the
    // fallback.
    String _max_inactive_interval = Configuration.getValue("max_inactive_interval");
    int max_inactive_interval = StringUtils.checkInt(_max_inactive_interval, 1800);
    // let's give the user a notice that the session is timing out
    // approximately 1/6 of the max inactive interval
    int notice_interval = max_inactive_interval/6;

            // Two client variants share the threshold: each measures time since the last post and,
            // once past the threshold, asks to reset the session by submitting a form to
            // /blank.jsp; otherwise it reschedules itself for the remaining milliseconds.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print(notice_interval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            // The non-IE4 variant opens a small centred popup, writes a form and a confirm script
            // into it, then closes it; the confirm rearms the timer on the opener.
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                ");
            out.write("\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print(notice_interval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            // IE4 gets a hidden iframe that the reset form targets, so the submit does not leave
            // the current page.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval - notice_interval) * 1000);
            out.write(");\n    }\n</script>\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
            out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // build the path of the active page, from the top menu down to this page

              StringBuffer current_path = new StringBuffer( );
              // The breadcrumb is built by prepending. Each parent adds a link cell and a
              // separator in front of the cells so far, so the order ends up root first. For a
              // page under menu B under root A, the path becomes A, separator, B, separator, and
              // then the current page in bold.
              StringBuffer path = new StringBuffer( );
              TopMenu2 path_menu = ctx.getMenu( subMenu );

              // The separator image for every level comes from the colour scheme of the current
              // page's own menu.
              IColorScheme path_color_sch =
                                        ctx.getGUIContext().getColorScheme( path_menu.getColorSchemeName() );

              current_path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
              path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
              path.append("<b><font color='#111111'>" +path_menu.getMainPageName( ctx ) +"</font></b></td>");
              while ( path_menu.getParentMenu( ) != null ) {
                  path_menu = path_menu.getParentMenu( );
                  TopMenu2 parent = path_menu;
                  // The topmost menu, which has no parent, shows its name; every other level shows
                  // its main page name.
                  String str = null == parent.getParentMenu() ? parent.getName() : parent.getMainPageName( ctx );
                  StringBuffer tmp_path = path;
                  path = new StringBuffer( );
                  path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL( parent.getMainPageId() ) + "'><b><font color='#111111'>"+ str + "</font></b></a></td>");
                  path.append("<td valign='middle'>"+path_color_sch.getSeparatorImgTag( ctx )+"</td>");
                  path.append(tmp_path);
              }
              current_path.append(path);
              current_path.append("</tr></table>");

            // Bookmark globals start empty and are filled only when the page allows adding a link.
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

   // Pages with the add flag register themselves as a link in the left frame's LastVisitedModule;
   // each step of the frame chain is null-checked, because the page may be shown outside that
   // frameset.
   if (ctx.getPageAddFlag(subMenu) )
   {
      String mylinks_extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // Escaped for JavaScript because it is placed inside a single-quoted script string.
      out.print(StringUtils.escapeForJS(mylinks_extra));
      out.write("');\n           }\n        }\n    }\n");

   }

            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            // The breadcrumb uses single-quoted attributes, so its literal parts fit inside this
            // double-quoted string that fills the parent's path_of_active_page element.
            out.print(current_path.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");

  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // \\/ \\/ \\/ BODY \\/ \\/ \\/

    if (ctx.isValid() == false)
    {
      // For a context marked invalid by the privilege check, a warning paragraph replaces the
      // form.
      out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

      out.println("You do not have privilege to access this page.<br>");

      out.println( ctx.getGUIContext().getLook().endParagraph());

      // Restored at once, so the invalid flag does not carry over to the session's next page.
      ctx.setValid(true);
    }
    else
    {
            out.write("\n");
            out.write("\n\n\n");

// The page id, default "0", is only echoed back as a hidden field; the instance id, default 0,
// also selects which parameters EditParams renders.
String trg_page_id = StringUtils.checkString(tmp_request.getParameter("page_id"), "0");
int trg_instance_id = StringUtils.checkInt(tmp_request.getParameter("instance_id"), 0);

            out.write("\n\n<form method=\"post\" name=\"per_form\" action=\"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SAVE_PARAMS));
            out.write("\" onSubmit='return setupForSubmit()'>\n    <input type=\"hidden\" name=\"__page_id__\" value=\"");
            // request value goes into an HTML attribute, so escape it
            out.print(String.valueOf(trg_page_id).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
            out.write("\">\n    <input type=\"hidden\" name=\"__instance_id__\" value=\"");
            out.print(trg_instance_id);
            out.write("\">\n    <p>\n        <table border=0 valign=top cellspacing=0 cellpadding=2 width='100%'>\n        <tr><td align=center>\n\n        ");

      try
      {
					// Uses the context's company id, not the local company_id, which may have been
					// changed for the activity log.
					out.println( EditParams.getScreenHTML( ctx,
																			trg_instance_id, subMenu, ctx.getCompanyId(), ((IUserData) ctx.getSecurityContext()).getUserId() ));

            out.write("\n\n                </td></tr>\n                <tr><td align=center>\n\n        ");

                // The commit button submits per_form, whose onSubmit calls setupForSubmit before
                // posting.
                var save_image = ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON );
					    out.println( UtilBean.getSubmitButton( ctx, save_image, "per_form", true ) );

          }
          catch ( Exception all )
          {
            // A failure while building the form is shown inline, and the rest of the page still
            // renders; it does not reach the error-page redirect.
            out.println (UtilBean.showResult( ctx, all + "" ));
          }

            out.write("\n\n        </td></tr>\n        </table>\n    </p>\n</form>\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
    }

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // Starts the footer script; sPerformance gets the client elapsed time.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Any failure of the timing code is only printed, so the footer and the closing tags are still
// written.
try{ timer.stop();out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
   AustinPerformance.update(subMenu,timer.getDiff());
}catch(Throwable t ) { t.printStackTrace(); }

            out.write("\n// alert(sPerformance);\n</script>\n\n");
       out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );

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
    }
        catch ( Throwable _ex )
        {
          // By default the error output is a script that sends the top window to the static error
          // page.
          String script_to_show_err_page = "<script language=\"JavaScript\">\n" +
                  "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                  "</script>\n";
          try
          {
            // stack traces are shown only to austin users, and only if
            // the parameter exception_visible is set to true
            if ( ! (_ex instanceof AustinException) )
            {
              // Only exceptions that are not AustinException get logged here.
              Logger.getLogger("jsp.footer").error ("Not an AustinException", _ex);
            }
            // The redirect is replaced by a stack-trace display only when exception_visible is
            // "true" and the user is isAustin.
            if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
               // Captures the stack trace as text, starting with a 1000-char buffer that grows as
               // needed.
               CharArrayWriter _cs = new CharArrayWriter (1000);
               PrintWriter _pw = new PrintWriter (_cs);
               _ex.printStackTrace( _pw );
               script_to_show_err_page = UtilBean.showError(ctx, _cs.toString());
               _pw.close( );
            }
          }
          catch (Throwable _ex_show)
          {
          }
          finally
          {
            // Failures in the reporting above are swallowed, so whichever script was set last is
            // always printed.
            out.println(script_to_show_err_page);
          }
        }
        finally
        {
          try
          {
            // Cleanup comes first, then useTransaction opens the unit in which the performance
            // dump is written and committed; any failure rolls that unit back and is logged.
            ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();

            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();
          }
          catch (Throwable _ex_perf)
          {
            ctx.getDBContext().rollback();
            _ex_perf.printStackTrace();
            Logger.getLogger("jsp.footer").error ("Performance: rollback", _ex_perf);
          }
          finally
          {
            // Runs whether or not the commit worked, and also ends the thread registration made at
            // the start.
            ctx.getDBContext().cleanUp();
            FuzaoThread.unregisterThread();
          }
        }
  }

        // Reached after normal rendering; without a context or a pending forward URL, the rendered
        // page stands as the response.
        if (null == ctx) {

            out.write("\n");
            out.write("\n");
            out.write("\n");
            return;
        }
        if (null == ctx.getGUIContext()
                || !ctx.getGUIContext().isJSPForwardSet()) {

            out.write("\n");
            out.write("\n");
            out.write("\n");
            return;
        }


        // The forward parameters become a query string: the first pair gets "?", the rest "&".
        // {a=1,b=2} gives "?a=1&b=2", in HashMap iteration order, not insertion order.
        StringBuffer queryString = new StringBuffer("");
        // -- read the parameters that have to be forward here...
        HashMap fwParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != fwParams && fwParams.size() > 0) {
            int i = 0;
            for (Iterator iter = fwParams.entrySet().iterator(); iter.hasNext(); i++) {
                Map.Entry entry = (Map.Entry) iter.next();
                String attrName = (String) entry.getKey();
                String attrValue = (String) entry.getValue();
                if (i == 0) {
                    queryString.append("?" + attrName + "=" + attrValue + "");
                } else {
                    queryString.append("&" + attrName + "=" + attrValue + "");
                }
            }
        }

        // Drops the rendered page, so the forward target writes the whole response.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryString.toString());
    } catch (Exception e) {
        // Buffered partial output is discarded before the container's page-exception handling
        // takes over.
        if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
        }
        if (pageContext != null) {
            pageContext.handlePageException(e);
        }
    } finally {
        // Flushes whatever is still buffered, then returns the page context to the factory.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
        }
        if (__jspxFactory != null) {
            __jspxFactory.releasePageContext(pageContext);
        }
    }
}
}
