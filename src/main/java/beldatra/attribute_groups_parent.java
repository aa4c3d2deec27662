/*
 * Serves a parent menu page for attribute groups. It first makes sure a session-scoped context
 * exists and the user is logged in, then checks page access, optionally switches locale and
 * records the visit. It then writes an HTML head with session-timeout JavaScript and a breadcrumb
 * pushed into the parent frame, followed by a body listing the child pages the user may view. The
 * context object carries security, GUI, locale, DB and perf-log state through every step, and
 * perf-log sections nest as page, header, body. Once past the login check, a finally block cleans
 * up the DB context, ends and dumps the perf log, and commits. If the GUI context holds a forward
 * URL, the request ends by forwarding there.
 */
package beldatra;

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

/**
 * Page servlet; all per-request work happens in _jspService, and the only instance state is the
 * init flag.
 */
public class attribute_groups_parent extends HttpJspBase {
   

 
   /**
    * Page id for this screen, used for access checks, menu lookup, perf-log labels, the activity
    * log row and the current-submenu setting.
    */
   static int subMenu = ResourceList.PAGE_OBJ_ATTRIBUTE_GROUPS_PARENT;

   private boolean _jspx_inited = false;



    /**
     * Only flips the flag on its first call; being synchronized, concurrent first requests see it
     * set once, and it performs no other setup.
     */
    public final synchronized void _jspx_init()
        throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }


  /**
   * Runs the whole request: context setup, login check, header, body, footer, cleanup, then an
   * optional forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // Declared null outside the try so the outer catch and finally can test them before use.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      

      _jspx_init();

      _jspxFactory = JspFactory.getDefaultFactory();
      // Replaced further down by a second setContentType that uses the configured charset; both
      // happen while output is still buffered.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page, session required, an 8192-char buffer and autoflush. Output
      // stays buffered, so the later out.clear() calls can still discard it before a forward.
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // The no-cache headers make browsers refetch the page, since its content depends on the
      // user's current privileges.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

      AustinContext ctx = null; // will be inited along the way
     
      // Locking the session keeps two simultaneous requests of one session from each creating a
      // context and overwriting the other's.
      synchronized (session) {
        ctx = (AustinContext) 
          pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // Instantiated through this class's loader; any failure is wrapped in a
            // ServletException carrying the class name.
            ctx = (AustinContext) Beans.instantiate(
              this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext" , exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");


// For an invalid login, the requested URI (as validated by the GUI context) is stored as the
// forward target so the login page can return to it. The buffer is cleared and the request
// forwards; the return still passes through the outer finally that releases the page context.
if (!ctx.getSecurityContext().isValid())
{
   FuzaoRequest req = new FuzaoRequest(request);
   String sURL = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
   ctx.getGUIContext().setJSPForwardURL(sURL);
out.write("\n");
   out.clear();
   pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
   return;
}


      try {
         
          // Registers this thread for the page; the matching unregisterThread call sits in the
          // inner finally.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest austin_request = new FuzaoRequest(request);



       
        // Reset first so entries from an earlier request in this session are not mixed in; the
        // "Page::" section is closed in the inner finally.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
       
        // Set access flag
        boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                           && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                           
                           && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                           
                           && subMenu != ResourceList.PAGE_OBJ_RENDERER
                           
                           && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                           
                           && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                           ;              
        // True only when the page is flagged for Austin users and the current user is not one.
        boolean bAustinOnlyPage = ctx.getPageAustinOnlyFlag(subMenu)
                            && !ctx.isAustin();
        // Page ids starting with "HELP_" (indexOf returns 0) are never blocked. Otherwise, lacking
        // view access or hitting an Austin-only page marks the context invalid, which makes the
        // body print a warning instead of content.
        if ((noViewAccess || bAustinOnlyPage)
                            && ctx.getPageId(subMenu).indexOf("HELP_")!=0)
          ctx.setValid(false);

        // Set current submenu
        
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        
        // Used for the activity log only when the user is an Austin user.
        int iCompanyId = ctx.getCompanyId();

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
 // Starts the server-side timer whose difference is printed into the footer script and passed to
 // AustinPerformance.
 AustinTimer timer = new AustinTimer(); 
      // Splits the locale parameter on underscores into language, country and variant, and leaves
      // missing parts as empty strings. For example, "en_US" gives ("en","US",""). StringTokenizer
      // skips empty tokens, so "_US" gives language "US".
      if (null != austin_request.getParameter("locale"))
      {
          String sLocale = austin_request.getParameter("locale");
          String sLanguage = "", sCountry = "", sVariant = "";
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
      // Only bit 0 of the log flag is tested: a flag of 3 writes a row, while 2 does not.
      if ((1 & (ctx.getSecurityContext().getLogFlag())) == 1)
      {
          int iUserId = ctx.getSecurityContext().getUserId();
          // Austin users are logged against the context's company id, and everyone else against
          // the security context's company id.
          int iLogCompanyId = ctx.isAustin() ? iCompanyId : ctx.getSecurityContext().getCompanyId();
          GenSecLogUseractivity cols = new GenSecLogUseractivity(iUserId,
                                                                  iLogCompanyId,
                                                                  subMenu,
                                                                  new Date());
          GenSecLogUseractivityTable.insert(ctx, cols);
      }
      ctx.getLocalContext().setPage(subMenu);

      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      // A display_look parameter rebuilds the look before any stylesheet or paragraph markup is
      // written from it.
      if (null != austin_request.getParameter("display_look"))
      {
        // Prepare look based on passed look id
        ctx.getGUIContext().buildLook(austin_request.getParameter("display_look"));
      }
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu)   );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE  );
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
//----------------------------------------------------------------------------      
// Write the css StyleSheet via the Fuzao LookBean
//----------------------------------------------------------------------------
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

// Falls back to 1800 when the setting is absent or not an integer. With 1800, warningTime is 300,
// so the script below waits (1800-300)*1000 = 1500000 ms and its message says 300/60 = 5 minutes.
int maxInactiveInterval =
    StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warningTime = maxInactiveInterval/6;

      // The script compares the time since the last post with the threshold. Past the threshold it
      // asks the user and, on consent, submits a form to /blank.jsp. Otherwise it reschedules
      // itself for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warningTime)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( warningTime/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warningTime) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warningTime) *1000 );
      // For non-IE4 browsers the confirm runs inside a small popup written on the fly; its form
      // submits and rearms the timer on the opener.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warningTime)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warningTime/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000 );
      // For IE4 a hidden iframe and a form targeting it are written, so the reset request does not
      // navigate the page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warningTime) *1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n");
      out.write("\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumb of the active page, built from the current menu up to the root
StringBuffer path_of_active_page = new StringBuffer();
{
        // Builds the breadcrumb right to left. It starts with the current page name in bold, then
        // prepends each parent as a link plus separator. For a chain A > B > C with C current, the
        // row grows from "C" to "B | C" to "A | B | C".
        path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        TopMenu2 currentMenu;
        TopMenu2 parentMenu;
        currentMenu = ctx.getMenu(subMenu);
        // The separator image comes from the current menu's color scheme and is reused for every
        // level.
        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());
        StringBuffer sTmp;
        StringBuffer table = new StringBuffer();
        table.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        table.append("<b><font color='#111111'>");
        table.append(currentMenu.getMainPageName(ctx));
        table.append("</font></b></td>");
        while ((parentMenu = currentMenu.getParentMenu()) != null)
        {
            currentMenu = parentMenu;
            // The root menu shows its own name, while the other levels show their main page name.
            String sPageName = null == currentMenu.getParentMenu() ? currentMenu.getName() 
                : currentMenu.getMainPageName(ctx);
            // Prepends by keeping the old buffer, starting a new one with this level's cells and
            // then appending the old content.
            sTmp = table;
            table = new StringBuffer();
            table.append("<td valign='middle' nowrap style='font-size:7pt'>");
            table.append("<a target=rightframe href='").append(ctx.getPageURL(currentMenu.getMainPageId())).append("'>");
            table.append("<b><font color='#111111'>").append(sPageName).append("</font></b></a></td>");
            table.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
            table.append(sTmp);
        }
        path_of_active_page.append(table);
        path_of_active_page.append("</tr></table>");
}


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
// For pages with the add flag, the page's link is registered with the left frame's
// last-visited-module list, when that frame and object exist.
if (ctx.getPageAddFlag(subMenu))
{ 
    String addLink = "<a class=popupMenu target=rightframe href="
                + "\"" + ctx.getPageURL(subMenu) + "\">"
                + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" "
                + "onMouseOut=this.style.backgroundColor=\"\">"
                + ctx.getPageTitle(subMenu) + "</td>"
                + "</a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      // Escaped because the link sits inside a single-quoted JavaScript string argument.
      out.print( StringUtils.escapeForJS(addLink) );
      out.write("');\n           }\n        }\n    }\n");
 
}
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb markup uses single-quoted attributes so it can sit inside this
      // double-quoted JavaScript string that fills the parent frame's path element.
      out.print(path_of_active_page.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

      // An invalid context prints only the privilege warning. Setting valid back to true stops the
      // flag from carrying over to the next page in this session.
      if (!ctx.isValid())
      {
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
      }
      else
      {
      
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

// Built from the request and rendered after the child sections.
BackLink objBackLink = new BackLink(austin_request);

      out.write("\n");
 // Each child section appears only if the user holds that page's view action; it shows the page
 // title and description.
 if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE__view)) 
{
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE), ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE, austin_request));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
 } 
      out.write("\n");
 if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP__view)) 
{
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, ctx.getPageTitle(ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP), ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, austin_request));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
 } 
      out.write("\n");
      out.print(objBackLink.displayBackTable(ctx));
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");


      out.write("\n\n\n<!-- start footer -->\n\n");

      }
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        // Errors from the timer or performance update are only printed, so the footer and bottom
        // row are still written.
        try
        {
          timer.stop();
          // Appends the server time to the sPerformance variable started in the client script just
          // above.
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch (Throwable t)
        {
           t.printStackTrace();
        }


      out.write("\n// alert(sPerformance);\n</script>\n\n");
 
          // The bottom row is written after the performance script and before the closing body
          // tag.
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
 

      }
      catch(Throwable t)
      {
        // By default a failure writes a script that sends the top window to the static error page.
        String sScript =  "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                        + "</script>\n" ;
      
         try
         {
            // Exceptions that are not AustinException are also logged with their stack trace.
            if (!(t instanceof AustinException))
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);

            
            // Only when exception_visible is "true" and the user is an Austin user is the redirect
            // replaced by the stack trace rendered through UtilBean.showError.
            if ("true".equals(Configuration.getValue("exception_visible", ""))
                && ctx.isAustin())
            {
                  CharArrayWriter caw = new CharArrayWriter(1000);
                  PrintWriter p = new PrintWriter(caw);
                  t.printStackTrace(p);
                  String sMsg = caw.toString();
                  sScript = UtilBean.showError(ctx, sMsg);
                  p.close();
            }
         }
         catch (Throwable tt) {}
         finally
         {
            // Printed in finally, so some script is written even if logging or formatting the
            // trace throws.
            out.println(sScript);
         }
      }
      finally
      {
        try 
        {
          // The perf log is ended and dumped inside a transaction opened by useTransaction and
          // then committed. Any failure rolls back and is logged, and cleanUp runs again in the
          // inner finally either way.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } 
        catch (Throwable ex) 
        {
            ctx.getDBContext().rollback();
            ex.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
        } 
        finally 
        {
            ctx.getDBContext().cleanUp();
        }
         // Pairs with registerJSP, so it runs whether the page succeeded or failed.
         FuzaoThread.unregisterThread();
      }


  // Without a forward URL set during the request, the page output stands as written.
  if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
  {
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      return;
  }

  // Builds the query string: the first entry gets "?" and the rest "&", so {a=1, b=2} gives
  // "?a=1&b=2", in HashMap iteration order.
  StringBuffer sbForwardParams = new StringBuffer("");
  HashMap hmForwardParams = ctx.getGUIContext().getJSPForwardParams();
  if (null != hmForwardParams && hmForwardParams.size() > 0)
  {
    int i=0;
    for (Iterator iterArgs = hmForwardParams.entrySet().iterator(); iterArgs.hasNext();)
    {
      Map.Entry item = (Map.Entry)iterArgs.next();
      String argId = (String)item.getKey();
      String argVal = (String)item.getValue();
      if (i++ == 0)
        sbForwardParams.append("?" + argId + "=" + argVal + "");
      else
        sbForwardParams.append("&" + argId + "=" + argVal + "");
    }
  }
  // Discards the buffered page output so the forwarded page starts with an empty response body.
  out.clear();
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbForwardParams.toString());
  
	} catch (Exception t) {
         // Exceptions clear any buffered output and go to the container's page-exception handling.
         // Errors are rethrown unchanged, and other throwables are wrapped in ServletException.
         if (out != null && out.getBufferSize() != 0) {
           out.clearBuffer();
         }
         if (pageContext != null) pageContext.handlePageException(t);
	} catch (Error t) {
         throw t;
	} catch (Throwable t) {
         throw new ServletException(t);
	}
	finally {
      // Flushes the writer and releases the page context on every exit path, including the early
      // return after the login forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
