/*
 * Renders a catalog landing page for a logged-in session. It gets or creates a session-scoped
 * context, forwards users who are not logged in to the login page, and checks page-level access.
 * It then writes an HTML head with session-timeout scripts, a breadcrumb path built from the menu
 * tree, and one paragraph for each catalog sub-page the user may view. The shared context carries
 * security, GUI, locale, database and performance-log state through every step. After rendering, a
 * finally block closes timing, commits the performance log and unregisters the thread, and only
 * then is any pending forward honoured.
 */
package cyvaro;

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

public class cat_parent
                 extends HttpJspBase {

  /**
   * Set once by _jspx_init and never cleared; nothing else depends on it in this page.
   */
  private boolean _jspx_inited = false;
  /**
   * Key for this page in every context lookup: URL, page id, menu, title, flags and the activity
   * log record. It is static and not final, so every instance shares one value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CATALOG_PARENT;

  /**
   * Synchronized so concurrent first requests see the flag flip exactly once; the method has no
   * other effect.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Runs the whole page for one request inside an outer try. Exceptions go to handlePageException,
   * Errors are rethrown, other Throwables are wrapped, and the writer is flushed and the page
   * context released in every case.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: session enabled, an 8192-byte buffer and autoflush on. Buffering is what lets
      // the out.clear() calls before each forward drop text written so far.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

    out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
    out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
    out.write("\n"); out.write("\n"); out.write("\n");

    // Tells browsers and proxies not to cache the page, so each visit goes back to the server and
    // re-runs the login and access checks below.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n"); out.write("\n\n");
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write("\n");


    
    AustinContext ctx = null;
    // Locking the session makes lookup-then-create atomic, so two parallel requests of one session
    // cannot each create and store a separate context. A failure in Beans.instantiate becomes a
    // ServletException.
    synchronized (session) {
      ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
            throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
    out.write('\n');
    
    // step 1: security check

    if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
    {
      // user must login to access this page
      FuzaoRequest wrappedReqest = new FuzaoRequest(request);
      // A user who is not logged in gets the requested URI, passed through validateGotoURL, stored
      // as the forward URL. out.clear() drops the buffered text before forwarding to the login
      // page, and the return skips all further processing.
      String sGotoURL = wrappedReqest.getRequestURI();
      sGotoURL = ctx.getGUIContext().validateGotoURL(sGotoURL);
      ctx.getGUIContext().setJSPForwardURL(sGotoURL);                  // refer back
      out.write('\n');
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }
    // else - the user is logged in

    try{
      // Paired with FuzaoThread.unregisterThread in the finally block near the end, which runs
      // even when rendering throws.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

      // set http request to request wrapper
      FuzaoRequest wrappedRequest = new FuzaoRequest(request);
      

      // The log is reset per request; the outer "Page::" timing opened here is closed in the
      // finally block, before the log is dumped.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // step 2: check for acl
      boolean bCondition_1 =
              subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
              !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__" + "view")) &&
              subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
              subMenu != ResourceList.PAGE_OBJ_RENDERER &&
              subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

      // check if current user is austin. If not check if current page available for aus only
      boolean bCondition_2 = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

      // bCondition_1 holds when the user lacks the "<pageId>__view" action and the page is not one
      // of the listed exempt pages. bCondition_2 holds when the page is flagged for isAustin users
      // only and the current user is not one. Page ids starting with "HELP_" are exempt from both.
      // Denial does not stop processing: it only clears the context's valid flag, so the header
      // still renders and the body shows a warning instead.
      if((bCondition_1 || bCondition_2) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
      {
        ctx.setValid(false);
      }

      // step 3: processing business code
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      
        // Used only by the activity log below, and only when isAustin() is true.
        int iCompanyId = ctx.getCompanyId();


      out.write("\n\n");
      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      out.write("\n\n"); out.write("\n");
      // initialTime is the client-side start mark that the footer script uses to report client
      // render time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

out.write("\n<script language=\"JavaScript\">\n" +
"    var pagectx = new Object();\n" + 
"</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 

// Measures server time for this page; stopped in the footer, where the elapsed time is printed and
// recorded per page.
AustinTimer timer = new AustinTimer();


    
    // Splits the "locale" parameter on underscores into language, country and variant. For example
    // "en_US" gives ("en","US",""), "de" gives ("de","",""), and any fourth token is ignored. The
    // locale is stored in the session context, so it lasts beyond this request.
    if (null != wrappedRequest.getParameter("locale"))
    {
        String tt = wrappedRequest.getParameter("locale");
        String country = "";
        String language = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(tt,"_");

        if (st.hasMoreTokens())
        {
            language = st.nextToken();
            if (st.hasMoreTokens())
            {
                country = st.nextToken();
                if (st.hasMoreTokens())
                    variant = st.nextToken();
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
    }


    
    // add activity log
    IUserData ud = (IUserData)ctx.getSecurityContext();
    // Bit 0 of the user's log flag turns on activity logging: flag 3 gives 1&3 = 1 and logs, flag
    // 2 gives 0 and skips. isAustin users are logged against the context's company, other users
    // against their own company.
    if( (1 & ud.getLogFlag()) == 1)
    {
      int iUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
      int iCompanyId2 = ctx.isAustin() ? iCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
      GenSecLogUseractivity sla = new GenSecLogUseractivity(iUserId, iCompanyId2, subMenu, new Date());
      GenSecLogUseractivityTable.insert(ctx, sla);
    }

      // Records the current page in the local context before any rendering starts.
      ctx.getLocalContext().setPage(subMenu);  

      // Header timing starts here and ends just before the body timing begins.
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      // Rebuilding the look here, before any output that depends on it, means this request's
      // stylesheet, paragraphs and bottom row already use the new look.
      if (null != wrappedRequest.getParameter("display_look") )
      {
        ctx.getGUIContext().buildLook(wrappedRequest.getParameter("display_look"));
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

// 1800 seconds is passed as the fallback for max_inactive_interval, and the warning comes one
// sixth of the interval before the timeout. With 1800, the warning is 300 s, the scripts fire
// after (1800-300)*1000 = 1500000 ms, and the message says 300/60 = 5 minutes. Integer division
// truncates: an interval of 100 gives a 16 s warning that reads "0 minutes".
int nSessionContralInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
int nWarnIntervalInSeconds = nSessionContralInterval/6;

      // The emitted script has two variants. On IE4 it submits a form into a hidden iframe;
      // elsewhere it opens a small popup that writes its own form and confirm dialog. In both, if
      // less time than the threshold has passed since the last post, the check is rescheduled for
      // the time that remains.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( nWarnIntervalInSeconds / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( nWarnIntervalInSeconds / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (nSessionContralInterval - nWarnIntervalInSeconds) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
TopMenu2 rootMenu;
StringBuffer sbPath = new StringBuffer();
StringBuffer sb = new StringBuffer();
// The page's own menu is the start of the breadcrumb; the color scheme named by that menu supplies
// the separator image between crumbs.
rootMenu = ctx.getMenu(subMenu);
IColorScheme cs =  ctx.getGUIContext().getColorScheme(rootMenu.getColorSchemeName());

// main page

sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
// The first cell is the current page's main page name: bold, not linked, and 100% wide so it takes
// up the rest of the row.
sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sb.append("<b><font color='#111111'>");
sb.append(rootMenu.getMainPageName(ctx));
sb.append("</font></b></td>");

// prepend each parent menu in front of the path built so far
while(rootMenu.getParentMenu() != null) 
{    
   String st;
   // Each pass climbs one level and builds a new buffer: a linked cell for the parent, then a
   // separator, then the cells built so far. The topmost menu shows getName() and the others
   // getMainPageName(). For current page C under B under root A: after pass one, [B][sep][C];
   // after pass two, [A][sep][B][sep][C].
   rootMenu = rootMenu.getParentMenu();
   st =  (null == rootMenu.getParentMenu()) ? rootMenu.getName(): rootMenu.getMainPageName(ctx);
   StringBuffer previous = sb;
   sb = new StringBuffer();


   sb.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
   sb.append(ctx.getPageURL(rootMenu.getMainPageId()));
   sb.append("'><b><font color='#111111'>");
   sb.append(st);            
   sb.append("</font></b></a></td>");
       
   sb.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
   sb.append(previous);
}

// The finished row is inserted by script into the parent window's "path_of_active_page" element,
// if that element exists.
sbPath.append(sb);
sbPath.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages flagged for adding, a bookmark link is built, escaped for JavaScript and handed to
// LastVisitedModule.addLink in a nested frame three levels down. Each frame level is null-checked,
// so the link is added only when that frame and module exist.
if(ctx.getPageAddFlag(subMenu))
{
     StringBuffer sb1 = new StringBuffer();
     sb1.append("<a class=popupMenu target=rightframe href=\"")
        .append(ctx.getPageURL(subMenu)).append("\">")
        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
        .append(ctx.getPageTitle(subMenu))
        .append("</td></a>");

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(sb1.toString()));
      out.write("');\n           }\n        }\n    }\n");
}
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Closes the header timing opened before the locale and look handling.
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // The valid flag lives in the session-scoped context, so it is reset right after the warning;
    // otherwise the next page this session loads would also show as denied.
    if(!ctx.isValid())
    {
      out.println(ctx.getGUIContext().getLook().startParagraph(
              subMenu,
              "Warning",
              -1) );
      
      out.println("You do not have privilege to access this page.<br>");
      
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true); // reset the flag for following pages
    }
    else
    {
      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      out.write("\n"); out.write("\n"); out.write("\n");

      // read any back links from url
      BackLink backLink = new BackLink(wrappedRequest);

      
out.write('\n');

        // Every block below follows one pattern: if the user has the view action for a sub-page, a
        // paragraph with that page's title and description is written. Sub-pages the user cannot
        // view are left out entirely, and the order of the blocks is the display order.
        if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_CONSOLE__view)){
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTG_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_CONSOLE), ResourceList.PAGE_OBJ_CTG_CONSOLE, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_CONSOLE));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       }
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_CREATE__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_CREATE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_CREATE), ResourceList.PAGE_OBJ_CAT_CREATE, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_CREATE));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_TAB_VIEW__view))
        { 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTG_TAB_VIEW, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_TAB_VIEW), ResourceList.PAGE_OBJ_CTG_TAB_VIEW, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_TAB_VIEW));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
        }
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_FULL_SEARCH__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_FULL_SEARCH), ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_ROLLBACK__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_ROLLBACK, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_ROLLBACK), ResourceList.PAGE_OBJ_CAT_ROLLBACK, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_ROLLBACK));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_VIEW__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTG_VIEW, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_VIEW), ResourceList.PAGE_OBJ_CTG_VIEW, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_VIEW));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 
            if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_VIEW__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTR_VIEW, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTR_VIEW), ResourceList.PAGE_OBJ_CTR_VIEW, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_VIEW));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CATALOG_DETAIL__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CATALOG_DETAIL, ctx.getPageTitle(ResourceList.PAGE_OBJ_CATALOG_DETAIL), ResourceList.PAGE_OBJ_CATALOG_DETAIL, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CATALOG_DETAIL));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_DIFFERENCES__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_DIFFERENCES, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_DIFFERENCES), ResourceList.PAGE_OBJ_CAT_DIFFERENCES, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_DIFFERENCES));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_DELETE__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_DELETE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_DELETE), ResourceList.PAGE_OBJ_CAT_DELETE, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_DELETE));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_USER_DEFINED_LOGS__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS), ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT), ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN__view)){ 
        
out.write('\n');
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN, ctx.getPageTitle(ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN), ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN));
        
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
        
out.write('\n');
       } 
      
out.write('\n'); 
// Written after the last permitted sub-page paragraph and before the footer marker.
out.print(backLink.displayBackTable(ctx));
      
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
      
out.write("\n\n\n<!-- start footer -->\n\n");
      
    }
      // Ends body timing; it runs on both the warning path and the normal path.
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
// The footer script computes client time since initialTime and appends the server time. The alert
// line is commented out in the emitted script, so sPerformance is built but not shown.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Wrapped in its own catch, so a timing or statistics failure prints a stack trace but does not
// send the page to the error path.
try{ timer.stop(); out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
AustinPerformance.update(subMenu, timer.getDiff()); }catch (Throwable th){th.printStackTrace();}out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
        out.write("       \n\n</body>\n</html>\n");
        out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
        out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
        out.write("\n\n");
        out.write("\n");

      
    } catch (Throwable exc) {
     // The default error output is a script that sends the top window to the static error page.
     // Non-AustinException errors are logged. When the exception_visible setting is "true" and the
     // user is an isAustin user, the stack trace is rendered instead. Any failure while building
     // this is swallowed, and errorText is still printed.
     String errorText =  "<script language=\"JavaScript\">\n" +
              "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
              "</script>\n";

        try{
          if (! (exc instanceof AustinException))
          {
            Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
          }

          String exception_visible = Configuration.getValue("exception_visible","");

          if (("true".equals(exception_visible)) && ctx.isAustin())
          {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter w = new PrintWriter(cw);
            exc.printStackTrace(w);
             errorText = UtilBean.showError(ctx, cw.toString());
            w.close();
          }
        }catch(Throwable th){} finally{
          out.println(errorText);       
        }
    } finally {
      try
      {
          // Cleans up the page's database work, closes the page timing, then dumps the performance
          // log inside its own transaction and commits. Any failure rolls back and is logged, and
          // cleanUp runs again in the inner finally.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

	  ctx.getDBContext().useTransaction();
	  ctx.getPerfLog().dump();
	  ctx.getDBContext().commit();
      } catch (Throwable th) {
        	  ctx.getDBContext().rollback();
          th.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", th);
      } finally {
          ctx.getDBContext().cleanUp();
      }
      // Runs after the performance log commit or rollback, so thread registration is removed even
      // when rendering failed.
      FuzaoThread.unregisterThread();
    }


      // A forward URL set during rendering replaces the rendered page. Forward parameters are
      // joined as "?k=v&k2=v2" in HashMap iteration order, which is unspecified; for example {a=1}
      // gives "?a=1". out.clear() drops the buffered page text before forwarding.
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
      {
        // add forward params
        String sForwardParams = "";
        HashMap hm = ctx.getGUIContext().getJSPForwardParams();
        if (null != hm && hm.size() > 0)
        {
          int i = 0;
          for(Iterator it = hm.entrySet().iterator(); it.hasNext(); )
          {
            Map.Entry me = (Map.Entry) it.next();
            String k = (String) me.getKey();
            String s = (String) me.getValue();
            if (i == 0)
              sForwardParams += "?" + k + "=" + s + "";
            else
              sForwardParams += "&" + k + "=" + s + "";
            i = i + 1;
          }
        }

        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sForwardParams);
      }
      else
      {
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
      }
    } catch (Exception ex) {
      // The buffer is cleared only when one exists, so a partial page is not sent along with the
      // error page.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      if (out != null)
        if (out instanceof JspWriterImpl)
          ((JspWriterImpl)out).flush();
      // Releases the page context obtained at the start of the request, on every path, including
      // the early login forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
