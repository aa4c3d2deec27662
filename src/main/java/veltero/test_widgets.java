/*
 * Serves a page that renders one stand-alone widget, chosen by the "type" and "name" request
 * parameters, inside the application's standard page frame. Each request loads or creates the
 * session-scoped context bean and forwards to the login page when that context is not
 * authenticated. Otherwise it checks view privilege and writes the head: menu scripts, a
 * session-timeout warning script and a breadcrumb of the menu path. The body then holds either a
 * no-privilege warning or the widget plugged straight into the writer. Header and body timings go
 * to the context's performance log, which is written inside a database transaction in a finally
 * block. Any throwable from the page becomes an error-page redirect script, and a forward URL left
 * on the GUI context replaces the buffered output at the end.
 */
package veltero;

import austin.appsvr.current.context.FuzaoRequest;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_rendering.interfaces.IStandAloneWidget;

public class test_widgets extends org.apache.jasper.runtime.HttpJspBase {
  /**
   * Page object id that keys every context lookup here (page URL, page id, menu, title, flags) and
   * is the key under which activity-log and performance entries are recorded.
   */
  static int subMenu = ResourceList.PAGE_OBJ_TEST_WIDGETS;

	Logger logger = Logger.getLogger("jsp.renderer");
  private boolean _jspx_inited = false;

  /**
   * Sets the flag on the first call and does nothing else, so each request can call it;
   * synchronized so concurrent first requests flip it only once.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * String.valueOf turns null into the text "null", so the result is never null; "&" is replaced
   * first so the entities added by the later replacements are not escaped again, e.g. a<"b"
   * becomes a&lt;&quot;b&quot;.
   */
  private static String escapeHtml(String text) {
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

/**
 * Handles every request; Exceptions clear the buffer and go to handlePageException, Errors are
 * rethrown as they are, other throwables are wrapped in a ServletException, and the outer finally
 * always flushes and releases the page context.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    java.util.HashMap jspForwardParams = null;
    StringBuffer forwardQuery;
    int i = 0;
    javax.servlet.jsp.JspWriter out = null;
    austin.context.AustinContext ctx = null;
    try
    {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, a session is required, an 8192-byte buffer and autoflush; the buffer is
      // what lets later header changes, out.clear() and forward() work while the response is still
      // uncommitted.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n\n"); } while (false);
      response.setHeader("Pragma", "No-Cache");
      response.setDateHeader("Expires", 0);
      response.setHeader("Cache-Control", "no-Cache");
      do { out.write("\n\n"); } while (false);
      do { out.write("\n\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      // These replace the earlier no-cache headers of the same names; an Expires value of "-1" is
      // not a valid date, which caches treat as already expired.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      do { out.write("\n\n"); } while (false);
      do { out.write("\n\n"); } while (false);
        // Overrides the ISO-8859-1 content type set at the start; the later call takes effect
        // because nothing has been committed yet.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      do { out.write("\n"); } while (false);
              // Locking the session stops two concurrent requests of the same session from each
              // creating and storing their own context bean.
              synchronized(session) {
                ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if ( ctx == null ) {
                  try {
                    // The bean is loaded through this servlet's class loader; any failure is
                    // wrapped in a ServletException that the outer handler passes to
                    // handlePageException.
                    ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                  } catch (Exception ex) {
                    throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
                  }
                  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
              }
      do { out.write("\n"); } while (false);
      // For an unauthenticated context the requested URI, after validateGotoURL, is stored as the
      // forward URL so it can be reached again after login; the buffer is cleared and the login
      // page gets the request, and return still runs the outer finally.
      if( !((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {
        request = new FuzaoRequest(request);
        String destination = ctx.getGUIContext().validateGotoURL( request.getRequestURI() );
        ctx.getGUIContext().setJSPForwardURL( destination );
        do { out.write("\n"); } while (false);
          out.clear();
          pageContext.forward( new StringBuffer()
    .append( Tools.getURL( ctx , ResourceList.PAGE_OBJ_ENTER_LOGIN ) )
    .append( "" )
    .toString() );
        return;
      }
      try {
            // Registers this thread for the page; the matching unregisterThread runs in the inner
            // finally, whatever the page does.
            austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            FuzaoRequest fuzaoRequest = new FuzaoRequest( request );
            // The log is reset per request and this "Page::" entry is closed only in the inner
            // finally, just before the log is dumped.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin( new StringBuffer()
    .append( "Page::" )
    .append( ctx.getPageURL( subMenu ) )
    .toString() );
            // True for the listed exempt pages or when the user holds the "<pageId>__view" action;
            // for a page id X the action looked up is "X__view".
            boolean authorizedPage =
              false
              || subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
              || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
              || ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId( new StringBuffer()
    .append( ctx.getPageId( subMenu ) )
    .append( "__view" )
    .toString() ) ) )
              || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
              || subMenu == ResourceList.PAGE_OBJ_RENDERER
              || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
              || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
    
            // Pages flagged for Austin-only use are denied to every user for whom isAustin() is
            // false, whatever the privileges.
            boolean deniedAustinOnlyPage = 
                    ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    
            // Ids starting with "HELP_" (indexOf 0) are never marked invalid; for the rest, the
            // invalid flag set here makes the body print a warning instead of the widget.
            if ((!authorizedPage || deniedAustinOnlyPage) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            {
              ctx.setValid(false);
            }
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // Kept for the activity log, which records this company instead of the user's own when
            // isAustin() is true.
            int sessionParticipantCompany = ctx.getCompanyId();
            do { out.write("\n\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n"); } while (false);
            do { out.write("\n\n"); } while (false);
            do { out.write("\n"); } while (false);
            // initialTime is read by the footer script to compute the client-side time for
            // sPerformance.
            do { out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n"); } while (false);
            do { out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n"); } while (false);
          // Stopped in the footer, where its difference is written into the page and passed to
          // AustinPerformance.update.
          AustinTimer timerServer = new AustinTimer();
        // Splits the parameter on "_" into at most three parts: "en_US_WIN" gives language "en",
        // country "US", variant "WIN"; "en" gives ("en", "", ""); further tokens are ignored.
        if (null != ((ServletRequest)fuzaoRequest).getParameter("locale"))
        {
            String locale_str = ((ServletRequest)fuzaoRequest).getParameter("locale");
            String language = "";
            String country = "";
            String variant = "";
            StringTokenizer locale_strtok = new StringTokenizer(locale_str, "_");
            if (locale_strtok.hasMoreTokens())
            {
                language = locale_strtok.nextToken();
                if (locale_strtok.hasMoreTokens())
                {
                    country = locale_strtok.nextToken();
                    if (locale_strtok.hasMoreTokens())
                    {
                        variant = locale_strtok.nextToken();
                    }
                }
            }
    
            ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
        }
            // Only bit 0 of the user's log flag enables the activity row; e.g. a flag of 3 logs
            // and a flag of 2 does not.
            if ( (1 & ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag()) == 1 )
            {
                int user_id = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
                int company_id = ctx.isAustin() ? sessionParticipantCompany : ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
                GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( user_id, company_id, subMenu, new java.util.Date() ) );
            }
        ctx.getLocalContext().setPage(subMenu);
        ctx.getPerfLog().begin( new StringBuffer()
    .append( "Page::Header::" )
    .append( ctx.getPageURL( subMenu ) )
    .toString() );
        // A "display_look" parameter rebuilds the look before its style sheet and the later
        // paragraph and bottom-row markup are taken from it.
        if (null != ((ServletRequest)fuzaoRequest).getParameter("display_look"))
        {
            ctx.getGUIContext().buildLook(((ServletRequest)fuzaoRequest).getParameter("display_look"));
        }
      do { out.write("\n\n\n<html>\n<head>\n<title>"); } while (false);
        out.print( Tools.displayTitle(ctx, subMenu) );
      do { out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset="); } while (false);
        out.print( Const.CHARSET_VALUE );
      do { out.write("\">\n\n"); } while (false);
        out.print( UtilBean.getHeadFont() );
      do { out.write("\n<script src=\"/js/tools.js\"></script>\n\n"); } while (false);
      do { out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n"); } while (false);
      do { out.write("\n\n"); } while (false);
        out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      do { out.write("\n\n"); } while (false);
        out.print( UtilBean.getAppFont(ctx) );
      do { out.write("\n\n"); } while (false);
          // the user is warned one sixth of the session lifetime before the session expires
          int max_inactive_interval = StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
          // With 1800 seconds the warning interval is 300, so the scripts below ask after
          // (1800-300)*1000 = 1500000 ms and say 300/60 = 5 minutes.
          int warning_interval = max_inactive_interval / 6;
      // Each timer callback measures time since the last post; past the threshold it asks to
      // reset, otherwise it reschedules itself for the remaining threshold minus that elapsed
      // time.
      do { out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      do { out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in "); } while (false);
        out.print( warning_interval / 60 );
      do { out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      do { out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      do { out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      // The popup branch writes a small window holding its own reset form and confirm script; on
      // confirm that script reschedules the check on the opener window.
      do { out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in "); } while (false);
        out.print( warning_interval / 60 );
      do { out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      do { out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      // IE4 gets a hidden iframe and a form targeting it, so the reset request is sent without
      // leaving the page; other browsers use the popup function.
      do { out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      do { out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", "); } while (false);
        out.print( (max_inactive_interval-warning_interval)*1000 );
      do { out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n"); } while (false);
        out.print( UtilBean.getToolbarPos(ctx) );
      do { out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"); } while (false);
         // breadcrumb of the menu path, built from the current menu up to the root
         java.lang.StringBuffer pathTable = new java.lang.StringBuffer();
         java.lang.StringBuffer tdsAcc = new java.lang.StringBuffer();
         // The current page's name is the first cell, unlinked; each loop step prepends a linked
         // parent cell and a separator image, so root R, menu M and page P read "R > M > P".
         TopMenu2 currMenu = ctx.getMenu(subMenu);
         // The colour scheme named by the current page's menu supplies the separator image for
         // every level, parents included.
         IColorScheme clrScheme = ctx.getGUIContext().getColorScheme(currMenu.getColorSchemeName());
         pathTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> "); 
         tdsAcc.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>"); 
         tdsAcc.append("<b><font color='#111111'>"); 
         tdsAcc.append(currMenu.getMainPageName(ctx)); 
         tdsAcc.append("</font></b></td>");
         while ( currMenu.getParentMenu() != null )
         {
             currMenu = currMenu.getParentMenu();
             // The top menu (no parent) shows its own name and the others their main page name;
             // each link goes to that menu's main page.
             String strMenuName = null == currMenu.getParentMenu() ? currMenu.getName() : currMenu.getMainPageName(ctx);
             // Prepending is done by starting a new buffer and appending the previous accumulation
             // after the new cells.
             java.lang.StringBuffer tds = tdsAcc;
             tdsAcc = new java.lang.StringBuffer();
             tdsAcc.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"); 
             tdsAcc.append(ctx.getPageURL(currMenu.getMainPageId())); 
             tdsAcc.append("'><b><font color='#111111'>"); 
             tdsAcc.append(strMenuName); 
             tdsAcc.append("</font></b></a></td>");
             tdsAcc.append("<td valign='middle'>" + clrScheme.getSeparatorImgTag(ctx) + "</td>");
             tdsAcc.append(tds);
         }
         pathTable.append(tdsAcc);
         pathTable.append("</tr></table>");
      do { out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n"); } while (false);
                // For pages with the add flag, a popup-menu entry linking to this page is built
                // and, if the frame chain exposes LastVisitedModule.instance, passed to addLink
                // under this page's id; escapeForJS prepares it for the single-quoted script
                // string.
                if (ctx.getPageAddFlag(subMenu))
                {
                    java.lang.StringBuffer pageEntry = new java.lang.StringBuffer();
                    pageEntry.append("<a class=popupMenu target=rightframe href=\"");
                    pageEntry.append(ctx.getPageURL(subMenu));
                    pageEntry.append("\">");
                    pageEntry.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
                    pageEntry.append(ctx.getPageTitle(subMenu));
                    pageEntry.append("</td></a>");
      do { out.write("\n   page_bookmark_mylinks_submenu_id = '"); } while (false);
        out.print( ctx.getPageId(subMenu) );
      do { out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('"); } while (false);
                    out.print( subMenu );
      do { out.write("', '"); } while (false);
                    out.print( StringUtils.escapeForJS(pageEntry.toString()) );
      do { out.write("');\n           }\n        }\n    }\n"); } while (false);
                }
      do { out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \""); } while (false);
        // The breadcrumb markup goes into the parent frame's "path_of_active_page" element, when
        // that element exists.
        out.print( pathTable.toString() );
      do { out.write("\";\n    }\n}\n\n</script>\n\n"); } while (false);
        // Closes the header timing; begin and end must use the same "Page::Header::<url>" name.
        ctx.getPerfLog().end( new StringBuffer()
    .append( "Page::Header::" )
    .append( ctx.getPageURL( subMenu ) )
    .toString() );
        ctx.getPerfLog().begin( new StringBuffer()
    .append( "Page::Body::" )
    .append( ctx.getPageURL( subMenu ) )
    .toString() );
        // The context lives in the session, so the invalid flag is reset to true after printing
        // the warning; otherwise every later page in the session would show it.
        if (!ctx.isValid()) {
          out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
          out.println("You do not have privilege to access this page.<br>");
          out.println( ctx.getGUIContext().getLook().endParagraph() );
          ctx.setValid(true);
        } else {
      do { out.write("\n"); } while (false);
      do { out.write("\n\n"); } while (false);
      do { out.write("\n"); } while (false);
 // The widget's parent id is "/" joined with the "name" parameter, which checkString turns to ""
 // when absent.
 String strType = ((ServletRequest)(fuzaoRequest)).getParameter("type");
     String strParentId = "/";
     String strChildName = StringUtils.checkString(((ServletRequest)(fuzaoRequest)).getParameter("name"), "");
     strParentId = StringUtils.concatPath(strParentId, strChildName);
     // A null widget for the given type produces the "Invalid widget type:" message with the type
     // HTML-escaped; a missing type prints as "null".
     IStandAloneWidget widget = ctx.getRenderingMgr().getNewStandAloneWidget(fuzaoRequest, strType, strParentId, subMenu);
      if( widget != null ) {
			// Debug output is switched off on the renderer before the widget writes itself
			// straight into the page writer.
			widget.getRenderer().setDebug(false);
       widget.plug(fuzaoRequest, out);
      } else
      out.write(new StringBuffer().append("Invalid widget type:").append(escapeHtml(strType)).toString());
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n\n\n<!-- start footer -->\n\n"); } while (false);
        }
        ctx.getPerfLog().end( new StringBuffer()
    .append( "Page::Body::" )
    .append( ctx.getPageURL( subMenu ) )
    .toString() );
      do { out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n"); } while (false);
            // Timer failures are only printed, so the footer script and bottom row are still
            // written.
            try {
              timerServer.stop();
        out.println( new StringBuffer()
    .append( "sPerformance += \"[Server (ms): " )
    .append( timerServer.getDiff() )
    .append( "]\";" )
    .toString() );
              AustinPerformance.update(subMenu, timerServer.getDiff());
            } catch (Throwable t) {
              t.printStackTrace();
            }
      do { out.write("\n// alert(sPerformance);\n</script>\n\n"); } while (false);
                  // The look's bottom row for this page ends the body before the closing tags.
                  out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
      do { out.write("       \n\n</body>\n</html>\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n\n"); } while (false);
      do { out.write("\n"); } while (false);
 
          } catch(Throwable t) {
    // The default error output is a script sending the top window to the static error page; it is
    // printed in the finally below even if building an inline trace fails.
    String preShowError = 
        new StringBuffer()
    .append( "<script language=\"JavaScript\">\n" )
    .append( "top.document.location.href = \"" )
    .append( Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) )
    .append( "\"\n" )
    .append( "</script>\n" )
    .toString();
    try {
        // Only throwables other than AustinException are logged here, with their stack trace.
        if (!(t instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        final String exceptionVisibleValue = Configuration.getValue("exception_visible", "");
        // The inline trace replaces the redirect only when "exception_visible" is exactly "true"
        // and the user is an Austin user.
        if ("true".equals(exceptionVisibleValue) && ctx.isAustin()) {
          // show the stack trace instead of redirecting to the error page
          CharArrayWriter caw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(caw);
          t.printStackTrace(pw);
          preShowError = 
                UtilBean.showError(ctx, caw.toString());
          pw.close();
        }
    } catch (Throwable t1) {
        // ignore
    } finally {
      out.println(preShowError);
    }
          } finally {
              // commit the performance log, roll back on failure
              try {
                // cleanUp runs before opening the transaction and again in the inner finally, so
                // the performance write starts and ends with the DB context cleared whether or not
                // dump and commit succeed.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end( new StringBuffer()
    .append( "Page::" )
    .append( ctx.getPageURL( subMenu ) )
    .toString() );
                // The "Page::" timing is closed before the dump so the whole-page entry is
                // included in the committed log.
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
              } catch(Throwable t) {
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger loggerPerfError = Logger.getLogger("jsp.footer"); loggerPerfError.error( "Performance: rollback", t );
              } finally {
                ctx.getDBContext().cleanUp();
              }
      // Paired with registerJSP; runs after success and after any caught failure.
      austin.util.FuzaoThread.unregisterThread();
          }
      // Without a forward URL on the GUI context the rendered page is the response and the method
      // ends here.
      if( (ctx == null) || (ctx.getGUIContext() == null) || (!ctx.getGUIContext().isJSPForwardSet()) ) {
      do { out.write("\n"); } while (false);
      do { out.write("\n"); } while (false);
      do { out.write("\n\n\n"); } while (false);
      return;
      }
      // The first parameter is prefixed with "?", the rest with "&": a map {a=1, b=2} gives
      // "?a=1&b=2", in the map's iteration order; keys and values are appended as they are.
      forwardQuery = new StringBuffer("");
      jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
      if( (jspForwardParams != null) &&
          ( jspForwardParams.size() > 0) ) {
        i = 0;
        for( java.util.Iterator iter = jspForwardParams.entrySet().iterator(); iter.hasNext(); ) {
          java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
          String key = (String) entry.getKey();
          String val = (String) entry.getValue();
          if( i == 0 )
            forwardQuery.append( new StringBuffer()
    .append( "?" )
    .append( key )
    .append( "=" )
    .append( val )
    .append( "" )
    .toString() );
          else
            forwardQuery.append( new StringBuffer()
    .append( "&" )
    .append( key )
    .append( "=" )
    .append( val )
    .append( "" )
    .toString() );
          i++;
        }
      }
      // clear() discards the buffered page so only the forward target's output is sent;
      // JspWriter.clear throws if the buffer has already been flushed.
      out.clear();
      pageContext.forward( new StringBuffer()
    .append( ctx.getGUIContext().getJSPForwardURL() )
    .append( forwardQuery.toString() )
    .toString() );
    } catch( Exception ex ) {
        // clearBuffer, unlike clear, does not throw when content was already flushed, so the error
        // page starts from an empty buffer where possible.
        if (out!=null && out.getBufferSize()!=0) {
            out.clearBuffer();
        }
        if (pageContext!=null) pageContext.handlePageException(ex);
    } catch( Error er ) {
        throw er;
    } catch( Throwable thr ) {
        throw new ServletException(thr);
    }
    finally {
       // The flush runs before the page context is released, so buffered output is sent on every
       // exit path, early returns and forwards included.
       if (out instanceof org.apache.jasper.runtime.JspWriterImpl) ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
       if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
