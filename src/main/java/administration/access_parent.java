/*
 * Renders an administration page listing the access sections a user may open, as an HTTP JSP
 * servlet. _jspService gets or creates the session's AustinContext and forwards users who are not
 * signed in to the login page. It then checks page access, applies optional locale and look
 * parameters, logs the visit, and writes the head, breadcrumb and session-timeout script. The body
 * shows either a privilege warning or one paragraph for each viewable access category. Errors
 * redirect to a static error page, and a finally block commits the performance log before any
 * pending forward is followed.
 */
package administration;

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
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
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

public class access_parent extends HttpJspBase
{

    /**
     * Page id used for every lookup on this page: URL, title, menu, access action, activity log,
     * timing and bottom row.
     */
    static int subMenu =  ResourceList.PAGE_OBJ_ACCESS_PARENT;

  private boolean _jspx_inited = false;

  /**
   * Synchronized, so the flag is set once even under concurrent first requests; no other setup is
   * done here.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error page, session participation enabled, an 8192-character output buffer
      // and auto-flush. The buffer is what lets the later out.clear() calls drop text before a
      // forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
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


      // These three headers together stop browsers and proxies from caching the page, so access
      // checks and session data are evaluated on each request.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");


      out.write("\n\n\n\n");


    ((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

AustinContext ctx = null;

// Locking on the session means concurrent requests from one browser cannot each create their own
// AustinContext. Both requests then share the single instance stored under "ctx".
synchronized (session) 
{
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) 
    {
        try {
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext" , e);
        }
        pageContext.setAttribute("ctx", ctx,  PageContext.SESSION_SCOPE);
    }
}

      out.write('\n');

// An unauthenticated user is sent to login. The validated current URI is stored as the JSP forward
// URL first, so it can be returned to after login.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    FuzaoRequest request1 = new FuzaoRequest(request);
    String gotoURL = ctx.getGUIContext().validateGotoURL(request1.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL( gotoURL);
      out.write('\n');

    // Clearing the buffer discards the newlines already written, because a forward needs an
    // uncommitted response.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
    return;
}

try
{
    // Registers this page with the current thread; the outer finally block calls
    // FuzaoThread.unregisterThread() on every path that reaches it.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest request2 = new FuzaoRequest(request);

    // The "Page::" timer begun here is ended in the finally block below, just before the
    // performance log is dumped and committed.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // The page is denied only when the user lacks its "<pageId>__view" action and subMenu is none
    // of the listed exempt pages. Each && short-circuits, so for an exempt page no access check is
    // needed.
    boolean invalid = 
      subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
      && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
      && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__" + "view") ) 
      
      && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
      && subMenu != ResourceList.PAGE_OBJ_RENDERER
      && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
      && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT // anyone can sign out
      ;

    // if there is austin-only access, only austin can access.
       invalid  =
           invalid 
           || ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
    // Pages whose id starts with "HELP_" are never marked invalid. For any other denied page the
    // context is flagged here, and the body later prints a warning instead of content.
    if (invalid && ctx.getPageId(subMenu).indexOf("HELP_") != 0) 
    {
      ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    
    int ctxCompanyId = ctx.getCompanyId();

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

    // Times server-side rendering; it is stopped near the end of the body and the elapsed time is
    // written into the client-side performance string.
    AustinTimer t = new AustinTimer();
    
// set the page locale if the user has specified a locale
    if (null != request2.getParameter("locale"))
    {
        String locale = request2.getParameter("locale");
        
        String language = "";
        String country = "";
        String variant = "";
        
        // StringTokenizer skips empty tokens, so missing parts stay "". For example, "en_US_WIN"
        // gives language "en", country "US" and variant "WIN", "fr" gives ("fr", "", ""), and
        // "en__X" gives country "X".
        StringTokenizer st = new StringTokenizer(locale, "_");
        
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
        
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }    
            
    // Tests bit 0 of the user's log flag. For example, a flag of 3 gives 1 & 3 = 1, so a row is
    // logged, while a flag of 2 gives 0, so none is logged.
    boolean nolog = (1 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()));

//log the page for keeping track of user activity
    if (nolog)
    {
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    
    // log the activity for Austin, using the Austin company id rather than the logged-in company
    int companyId = ctx.isAustin() ? ctxCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));

    }
// set this as the current page
    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    

    // The look must be rebuilt before its stylesheet is printed a few lines below, otherwise the
    // new look would only apply from the next request.
    if ( null != request2.getParameter("display_look"))
    {
        ctx.getGUIContext().buildLook(request2.getParameter("display_look"));
    }
    
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

// header for new menu
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n\n");
      
        // The timeout is in seconds and defaults to 1800 when the setting is missing or not an
        // integer. The warning interval is one sixth of it, so with 1800 the warning is 300 s,
        // prompts come at (1800 - 300) * 1000 = 1,500,000 ms, and the message says 5 minutes.
        int trigoSessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        int trigoSessionWarningInterval = trigoSessionTimeout / 6;
    
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( (trigoSessionWarningInterval / 60));
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( (trigoSessionWarningInterval / 60));
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      // IE4 browsers reset the session by submitting a form into a hidden iframe. Other browsers
      // open a small popup that holds the form and confirmation, then close it.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigoSessionTimeout - trigoSessionWarningInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");



    // Builds the breadcrumb as table cells. It starts with the current page's name in bold with no
    // link, then walks up the parent menus and places each parent's link and a separator in front
    // of what has been built so far.
    StringBuffer pageTree = new StringBuffer();
    StringBuffer full = new StringBuffer();

    TopMenu2 hMenu = ctx.getMenu(subMenu);
        
       IColorScheme cs = ctx.getGUIContext().getColorScheme(hMenu.getColorSchemeName());

    pageTree.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");   

    
    full.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");      
            
    full.append("<b><font color='#111111'>");
    full.append(hMenu.getMainPageName(ctx));
    full.append("</font></b></td>");
    
                
    while(hMenu.getParentMenu() != null)
    {
    hMenu = hMenu.getParentMenu();

    // if the root menu, don't show the parts before
    String name = (null == hMenu.getParentMenu()) ? hMenu.getName() : hMenu.getMainPageName(ctx);            
    StringBuffer last = full;  
    full = new StringBuffer();

    full.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    full.append(ctx.getPageURL(hMenu.getMainPageId()));
    full.append("'><b><font color='#111111'>");
    full.append(name);
    full.append("</font></b></a></td>");
        
    full.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
    full.append(last);
    }

    pageTree.append(full);
    pageTree.append("</tr></table>");      

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Only pages with the add flag set pass their id and an escaped link to the left frame's
// LastVisitedModule. The nested null checks let the script run safely when the frame layout is
// absent.
if ( ctx.getPageAddFlag(subMenu) )
{
    // set the url of the link for bookmarking
    String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";      
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      out.print( StringUtils.escapeForJS(link));
      out.write("');\n           }\n        }\n    }\n");

}
      // Writes the breadcrumb into the parent window's "path_of_active_page" element, if that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pageTree.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

  // Shows the warning set by the access check above and then resets the flag. The reset keeps
  // later pages that share the session context from inheriting the denial.
  if( !ctx.isValid( ) )
  {
    out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println( ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  }
  else
  {

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

    BackLink backLink = new BackLink(request2);

      out.write('\n');

// Each of the four category paragraphs appears only if the user holds that category's view action,
// so a user may see any subset of them, including none.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_ACCESS_CONSOLE__view))
{

      out.write('\n');
      out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE), ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, request2));      
      out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE));
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');

}

      out.write("\n");

if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_ACCESS_PRV__view))
{

      out.write('\n');
      out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_ACCESS_PRV), ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, request2));      
      out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_ACCESS_PRV));
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');

}

      out.write("\n");

if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_ACCESS_CONSOLE__view))
{

      out.write('\n');
      out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE), ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, request2));      
      out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE));
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');

}

      out.write("\n");

if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_ACCESS_PRV__view))
{

      out.write('\n');
      out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTR_ACCESS_PRV), ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, request2));      
      out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_ACCESS_PRV));
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');

}

      out.write("\n");
      // Written after the category paragraphs, inside the permitted branch only.
      out.print( backLink.displayBackTable(ctx));
      out.write("\n\n\n\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // The client time is measured from the initialTime variable set in the page head. The server
      // time is appended to the same sPerformance string below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timing failures are only printed, so they cannot abort the rest of the page.
try
{
  t.stop();
  out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");
  AustinPerformance.update(subMenu, t.getDiff());
}
catch (Throwable e)
{
  e.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
 out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu)); 
      out.write("       \n\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');

}
  catch (Throwable e)
  {
    // The default error response is a script that sends the whole window to the static error page.
    String scRedirectHTML =
      "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
      "</script>\n";

    try
    {
      if (!(e instanceof AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
      }

      // Only when exception_visible is exactly "true" and the user is an Austin user does the
      // stack trace replace the redirect script.
      if ("true".equals(Configuration.getValue("exception_visible", "")))
      {
        if (ctx.isAustin())
        {
          CharArrayWriter cw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(cw);
          e.printStackTrace(pw);
          scRedirectHTML = UtilBean.showError(ctx, cw.toString());
          pw.close();
        }
      }

    }
    catch (Throwable ee) 
    {
    }
    finally
    {
      out.println(scRedirectHTML);
    }
  }
  finally
  {
    try
    {
      // Order: clean up, end the page timer, then dump the performance log inside a transaction
      // and commit it. On failure it rolls back, and the inner finally cleans up again so no
      // connection state is left.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch (Throwable ee)
    {
      ctx.getDBContext().rollback();
      ee.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", ee);
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }

    FuzaoThread.unregisterThread();
  }

// A forward URL may have been set during rendering. The query string is rebuilt from the forward
// parameters, for example {a=1, b=2} gives "?a=1&b=2", with the order following HashMap iteration.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    /* forward to the given URL */
    StringBuffer queryStringBuffer = new StringBuffer("");
    int parameterCount=0;
    
    HashMap queryParameters = ctx.getGUIContext().getJSPForwardParams();
    
    if (null != queryParameters && queryParameters.size() > 0) 
    {          
        Map.Entry queryParameterEntry;                                  
        Set queryParameterMap = queryParameters.entrySet();
        Iterator queryParameterIterator = queryParameterMap.iterator();
        String queryParameterName;
        String queryParameterValue;

        while ( queryParameterIterator.hasNext())   
        {    
            queryParameterEntry = (Map.Entry)queryParameterIterator.next();     
            
            queryParameterName = (String)queryParameterEntry.getKey();
            queryParameterValue = (String)queryParameterEntry.getValue();
            if (parameterCount == 0)
            { 
                queryStringBuffer.append("?" + queryParameterName + "=" + queryParameterValue + "");
            }
            else
            {
                queryStringBuffer.append("&" + queryParameterName + "=" + queryParameterValue + "");
            }
            parameterCount++;
        }
    }
 
    // Clears the rendered page so that the forward target writes the response.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryStringBuffer.toString( ));
    return;
}

      out.write('\n');
      out.write('\n');
      out.write("\n\n");

}
    catch (Exception e)
    {
      // Exceptions drop any buffered output before the page context's exception handling runs.
      // Errors are rethrown unchanged, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
      {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(e);
    }
    catch (Error e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      throw new ServletException(e);
    }
    finally
    {
  // Flushes the remaining buffered output and then returns the page context to the factory, even
  // after an exception.
  if( out instanceof JspWriterImpl )
    {
      ((JspWriterImpl)out).flush();
    }
	
	  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
