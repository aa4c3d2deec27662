/*
 * Serves a custom page inside a framed application: it checks the session's security context and
 * this page's view privilege, writes an HTML shell with the title, styles, menu scripts, a
 * session-timeout warning script and a breadcrumb trail pushed into the parent window, then loads
 * a script named by the script_name parameter from the document store and runs it with the
 * request, context and page writer. The session-scoped AustinContext holds the shared state:
 * security, GUI look, locale, performance log and database context. After the body, a finally
 * block closes the performance section, commits the performance log and releases database state.
 * Last, the request either forwards to a URL set on the GUI context or, for an invalid session, to
 * the login page. Errors while rendering become a redirect script or a stack trace, and errors
 * outside that reach the JSP page-exception handler.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptUtils;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.util.Configuration;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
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

import trigo_docstore.interfaces.IDoc;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class custom_page extends HttpJspBase
{
    /**
     * Resource id of this page; the URL, title, page id, privilege name, menu, add flag, activity
     * log entry and performance statistics are all looked up with it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CUSTOM_PAGE;

    private boolean _jspx_inited = false;

    /**
     * Splits the name on both slash kinds and returns false as soon as a segment is exactly "..",
     * true otherwise, including for an empty name. For example "reports/daily" passes and
     * "reports/../x" fails, while "a..b" passes because that whole segment is not "..".
     */
    private static boolean isWithinScriptsDir(String name)
    {
        StringTokenizer st = new StringTokenizer(name, "/\\");
        while (st.hasMoreTokens())
        {
            if ("..".equals(st.nextToken()))
                return false;
        }
        return true;
    }

  /**
   * The synchronized flag check sets the flag once per instance even when first requests arrive
   * together; it does no other setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
      }
    }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
  	throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Uses no error page URL, requires a session, and buffers 8192 characters with auto-flush;
      // the later out.clear() calls depend on nothing having been flushed yet.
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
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

// These headers keep browsers and proxies from caching the per-user page.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
      out.write("\n");


    AustinContext ctx = null;

  // Locking the session makes concurrent requests of one session share a single AustinContext
  // instead of each creating and storing its own; a creation failure becomes a ServletException.
  synchronized(session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n");
      // A valid security context renders the page; otherwise the else branch stores the requested
      // URI as the forward target and forwards to the login page.
      if (ctx.getSecurityContext().isValid())
      {
        try
        {
            // Registers the page URL with the current thread; the outer finally unregisters it, so
            // the two calls must stay paired.
            FuzaoThread.registerJSP (ctx.getPageURL(subMenu));
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
            // The performance log is reset per request; the "Page::" section begun here is ended
            // in the finally block just before the log is dumped.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin ("Page::" + ctx.getPageURL(subMenu));


          boolean find_invalid = false;
          // The page counts as forbidden when the user lacks the "<pageId>__view" action and
          // subMenu is not one of the exempt pages listed.
          if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
              (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
              (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
              (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
              (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
              (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
              (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
            find_invalid = true;

          boolean isAustinOnlyProperty = ctx.getPageAustinOnlyFlag(subMenu);
          // Pages flagged Austin-only are also refused to users for whom ctx.isAustin() is false.
          boolean fired_not_austin = ((isAustinOnlyProperty) && (!ctx.isAustin()));
          boolean test_invalid = (find_invalid || fired_not_austin);

          if (test_invalid)
          {
            // help pages stay reachable without the view privilege
            if (!ctx.getPageId(subMenu).startsWith("HELP_"))
            {
              // Marking ctx invalid does not stop the header from rendering; it only makes the
              // body show the no-privilege warning.
              ctx.setValid(false);
            }
          }

          // Records this page as the current submenu before the menu, look and title are used
          // below.
          ctx.getGUIContext().setCurrentSubMenu (subMenu);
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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

            // Started here and stopped in the footer, so the server time reported leaves out the
            // context setup and privilege check.
            AustinTimer timer = new AustinTimer();

            // The locale parameter is split on underscores into language, country and variant:
            // "fr_CA" gives fr, CA and an empty variant. StringTokenizer skips empty tokens, so
            // "_CA" yields language CA, and any tokens after the third are ignored.
            if (null != fuzaoRequest.getParameter ("locale"))
            {
                String localeVal = fuzaoRequest.getParameter ("locale");

                String language = "";
                String country = "";
                String variant = "";

                StringTokenizer st = new StringTokenizer (localeVal, "_");
                if (st.hasMoreTokens())
                {
                    language = st.nextToken();
                    if (st.hasMoreTokens())
                    {
                        country = st.nextToken();
                        if (st.hasMoreTokens())
                        {
                            variant = st.nextToken();
                        }
                    }
                }

                ctx.getLocaleContext().setLocale (new Locale(language, country, variant));
            }

            // bit 1 of the log flag enables user activity logging
            if ((ctx.getSecurityContext().getLogFlag() & 1) == 1)
            {
                int userId = ctx.getSecurityContext().getUserId();
                // Austin users are logged under the company chosen in ctx, other users under the
                // company of their own security context.
                int companyId2 = (ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId());
                GenSecLogUseractivityTable.insert (ctx, new GenSecLogUseractivity (userId, companyId2, subMenu, new java.util.Date()));
            }

            ctx.getLocalContext().setPage (subMenu);

            ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL(subMenu));

            // A display_look parameter rebuilds the look before the stylesheet, fonts and bottom
            // row below are taken from it.
            if (null != fuzaoRequest.getParameter ("display_look"))
            {
                ctx.getGUIContext().buildLook(fuzaoRequest.getParameter ("display_look"));
            }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(  Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(  austin.util.Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( austin.jspTools.UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( austin.jspTools.UtilBean.getAppFont(ctx) );
      out.write("\n\n");

// The configured session length drives the client warning: with 1800 seconds, intWarn is 300, the
// scripts fire after (1800-300)*1000 = 1,500,000 ms and the prompt says 300/60 = 5 minutes remain.
// Integer division makes any interval under 360 seconds show 0 minutes.
int maxInterval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue ("max_inactive_interval"), 1800);
int intWarn = maxInterval/6;

      // The client script re-arms itself: if less than the threshold has passed since the last
      // post it waits only the remainder, otherwise it asks the user and submits a reset form,
      // through a hidden iframe under IE4 or a small popup window elsewhere.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(  intWarn/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(  intWarn/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(  (maxInterval-intWarn)*1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( austin.jspTools.UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// path_of_template wraps the trail cells in a one-row table; path_of_active_page collects the
// cells themselves.
StringBuffer path_of_template = new StringBuffer();
StringBuffer path_of_active_page = new StringBuffer();

// The menu of this page supplies the color scheme whose separator image is placed between trail
// cells.
TopMenu2 topMenu = ctx.getMenu(subMenu);

IColorScheme scheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

path_of_template.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The current page starts the trail as plain bold text with no link.
path_of_active_page.append ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path_of_active_page.append("<b><font color='#111111'>");
path_of_active_page.append(topMenu.getMainPageName (ctx));
path_of_active_page.append("</font></b></td>");

// Walks up the menu chain, each time putting the parent's link cell and a separator in front of
// the cells built so far, so the trail reads from the top menu down to this page: for a page C
// under B under A it becomes A, separator, B, separator, C. The top menu shows its own name, every
// other level the name of its main page.
while(topMenu.getParentMenu() != null)
{
    topMenu = topMenu.getParentMenu();

    String menuName = (null == topMenu.getParentMenu() ? topMenu.getName() : topMenu.getMainPageName(ctx));

    // Keeps the cells built so far so they can be appended after the new parent cell.
    StringBuffer tmp = path_of_active_page;
    path_of_active_page = new StringBuffer();

    path_of_active_page.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    path_of_active_page.append(ctx.getPageURL(topMenu.getMainPageId()));
    path_of_active_page.append("'><b><font color='#111111'>");
    path_of_active_page.append(menuName);
    path_of_active_page.append("</font></b></a></td>");


    path_of_active_page.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");


    path_of_active_page.append(tmp);


}

path_of_template.append(path_of_active_page);
path_of_template.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag register a bookmark link with the left frame's LastVisitedModule when
// that frame chain exists; the link HTML is escaped to fit inside a JavaScript string literal.
if (ctx.getPageAddFlag(subMenu))
{
    String extra = ("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>");

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(  ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( austin.util.StringUtils.escapeForJS(extra));
      out.write("');\n           }\n        }\n    }\n");

}

      // The finished trail replaces the content of the parent window's path_of_active_page
      // element, if the page has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path_of_template.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

            ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL(subMenu));

            ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL(subMenu));

            // Only the body depends on validity; the header and footer render either way.
            if (!ctx.isValid()) // No permissions
            {
                out.println (ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println ("You do not have privilege to access this page.<br>");
                out.println (ctx.getGUIContext().getLook().endParagraph());
                // Resetting validity here limits the refusal to this one request.
                ctx.setValid(true);
            }
            else
            {

      out.write("\n");
      out.write("\n\n");


// The script comes from the script_name parameter; when checkString yields null or the name holds
// a ".." segment, script_path stays null and the missing-information message is shown.
String scriptName = StringUtils.checkString(fuzaoRequest.getParameter("script_name"), null);

String script_path = null;
if(scriptName != null && isWithinScriptsDir(scriptName))
{
    script_path = DirectoriesEnum.TRIGO_APP_SCRIPTS_DIR_ENUM.str + scriptName;
}

if(script_path != null)
{
    try
    {
        IDoc doc = null;
        // A document that is not found, or a null result from Script.getScript, leaves the body
        // empty without any message.
        doc = ctx.getDocStoreMgr().get(script_path);
        if(doc != null)
        {
            // The document attribute must be exactly the string "true" for the content to be
            // parsed as JSP-like.
            boolean isJSPLike = "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(ctx)));
            Script script = Script.getScript(ctx, doc.getContentReader(), isJSPLike);
            if(script != null)
            {
                HashMap objectModel = new HashMap();
                objectModel.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, fuzaoRequest);
                objectModel.put(ScriptContextEnum.CTX_ENUM.db, ctx);
                // Script output goes through this auto-flushing PrintWriter into the page writer;
                // error and warning output share the writer from ScriptUtils.getPrintWriter.
                java.io.PrintWriter pw = new java.io.PrintWriter(out, true);
                objectModel.put(ScriptContextEnum.OUT_ENUM.db, pw);
                java.io.PrintWriter pw2 = ScriptUtils.getPrintWriter(new StringBuffer(), "Custom Page", "Name of page");
                objectModel.put(ScriptContextEnum.ERR_ENUM.db, pw2);
                objectModel.put(ScriptContextEnum.WRN_ENUM.db, pw2);

                objectModel.put("remote_addr", fuzaoRequest.getRemoteAddr());
                objectModel.put("remote_host", fuzaoRequest.getRemoteAddr());
                objectModel.put("scheme", fuzaoRequest.getScheme());
                objectModel.put("protocol", fuzaoRequest.getProtocol());
                objectModel.put("is_secure", new Boolean(fuzaoRequest.isSecure()));

                HashMap map = new HashMap();

				// Each request parameter is stored both in the REQUEST map and directly in the
				// object model, as a String when it has one value and as the map from
				// buildHashMapFromArray when it has several. A parameter can replace a key put
				// before this loop, while the response, REQUEST map and HTTP request put after it
				// always take precedence.
				Enumeration e = fuzaoRequest.getParameterNames();
				while(e.hasMoreElements())
				{
					String parameter = (String)e.nextElement();
					String[] values = fuzaoRequest.getParameterValues(parameter);
					Object value = values.length == 1 ? (Object)values[0] : (Object)ScriptUtils.buildHashMapFromArray(values);
					map.put(parameter, value);
					objectModel.put(parameter, value);
				}

				objectModel.put(ScriptContextEnum.HTTP_RESPONSE_ENUM.db, response);
                objectModel.put(ScriptContextEnum.REQUEST_ENUM.db, map);
                objectModel.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, fuzaoRequest);
                script.run(ctx, "Custom Page Script", objectModel);
            }
        }
    }
    catch(Exception e)
    {
        // Any exception from loading or running the script replaces the rest of its output with a
        // generic error message.
        out.println(UtilBean.showResult(ctx, "Error in rendering the custom page"));
    }
}
else
{
    out.println(UtilBean.showResult(ctx, "Required information is not available to render the custom page"));
}

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");



            }

            ctx.getPerfLog().end ("Page::Body::" + ctx.getPageURL(subMenu));

      // The footer script computes client time from initialTime, set by the script written near
      // the top of the page.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


         // Timing failures are printed and ignored so they cannot trigger the error redirect after
         // the page has rendered.
         try
         {
             timer.stop();
             out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

             // Records the server time under this page's id in the performance statistics.
             AustinPerformance.update (subMenu, timer.getDiff());
         }
         catch (Throwable th)
         {
              th.printStackTrace();
         }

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
        catch (Throwable th)
        {
            // The default error output is a script that sends the top window to the static error
            // page.
            String text = ("<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n");

            try
            {
                if (!(th instanceof austin.error.AustinException))
                {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", th);
                }

                // Only when exception_visible is configured as "true" and the user is an Austin
                // user is the redirect replaced by the stack trace shown through showError.
                if (("true".equals(Configuration.getValue("exception_visible", ""))) && (ctx.isAustin()))
                {
                    CharArrayWriter ch = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(ch);
                    th.printStackTrace(pw);
                    text = UtilBean.showError(ctx, ch.toString());
                    pw.close();
                }
            }
            catch (Throwable t){}
            finally
            {
                // Printed in finally so the redirect or trace reaches the page even when logging
                // or trace formatting fails.
                out.println(text);
            }
        }
        finally
        {
            try
            {
                // Clears database state left by the page, then opens a separate transaction just
                // to dump the performance log; a failure rolls that transaction back, and cleanUp
                // runs again in any case.
                ctx.getDBContext().cleanUp();

                ctx.getPerfLog().end ("Page::" + ctx.getPageURL(subMenu));

                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            }
            catch (Throwable th)
            {
                ctx.getDBContext().rollback();

                th.printStackTrace();
                austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", th);
            }
            finally
            {
                ctx.getDBContext().cleanUp();
            }

            // Pairs with registerJSP and runs even when the commit fails.
            FuzaoThread.unregisterThread();
        }

        // Without a forward URL on the GUI context the request ends here; otherwise the rendered
        // output is discarded and the request forwarded.
        if (null == ctx || null == ctx.getGUIContext() || !(ctx.getGUIContext().isJSPForwardSet()))
        {

      out.write("\n");
      out.write("\n");
      out.write("\n");
          return;
        }

        StringBuffer param_list = new StringBuffer("");

        // Forward parameters become a query string with "?" before the first pair and "&" before
        // the rest: {a=1, b=2} gives "?a=1&b=2", though HashMap iteration order decides which pair
        // comes first. Keys and values are appended as they are.
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != forwardParams && forwardParams.size() > 0)
        {
           int i = 0;

           Iterator itr2 = forwardParams.entrySet().iterator();
           while (itr2.hasNext())
           {
                 Map.Entry entry2 = (Map.Entry) itr2.next();

                  String key2 = (String)entry2.getKey();
                  String value2 = (String)entry2.getValue();
                  if (i == 0)
                  {
                      param_list.append("?" + key2 + "=" + value2 + "");

                  }
                  else
                  {
                      param_list.append("&" + key2 + "=" + value2 + "");
                  }
                          i++;
                }

            }

        // Clearing drops the rendered page so the forward target writes the response;
        // JspWriter.clear throws IOException once the buffer has been flushed, and the outer catch
        // passes that to handlePageException.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + param_list.toString());

       }
      else
      {
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // The requested URI, passed through validateGotoURL, is stored on the GUI context as the
        // forward URL before the request goes to the login page.
        String gotoURL = ctx.getGUIContext().validateGotoURL (fuzaoRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL (gotoURL);

      out.write("\n");
      out.clear();  // forwarding to the login page now
      pageContext.forward(Tools.getURL (ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        }

    } catch (Exception ex) {
      // Buffered output is discarded so the error page does not follow partial page output.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error er) {
      // Errors are rethrown unchanged; any other non-Exception throwable is wrapped in a
      // ServletException.
      throw er;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushing and releasing the page context happen on every path, including after a forward or
      // an error.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
    }
}
}
}
