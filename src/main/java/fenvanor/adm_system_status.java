/*
 * Renders an administration page that lists remote services with their status and lets the user
 * stop, abort or start them. A request first has to pass the session login check, which forwards
 * to the login page if it fails. It then goes through the view-access and restricted-page checks,
 * locale and look overrides and optional activity auditing, before the page head, session-timeout
 * script and breadcrumb are written. The body acts on the "doit" parameter, then asks each service
 * found for a full or quick status and renders the status table, action buttons and a
 * create-service form. Afterwards the timings are saved in a DB transaction, and if a forward URL
 * was set on the GUI context the request is forwarded there with its parameters appended.
 */
package fenvanor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.AdminCmdEnum;
import austin.enum_.gen.AdminSvcTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.Legend;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_admin.common.RootAdmin;
import trigo_admin.util.RMIUtils;
import trigo_admin.util.RemoteValue;
import trigo_admin.util.SvcProxy;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class adm_system_status extends org.apache.jasper.runtime.HttpJspBase {
/**
 * Page id for every ctx lookup made here: URL, page id, menu, access check, audit record, locale
 * page and performance statistics.
 */
static int subMenu = ResourceList.PAGE_OBJ_ADM_SYSTEM_STATUS;
static final String cvsHeader =
    "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_admin/jsp/adm_system_status.jsp#1 $";
static final String cvsTagName = "$Name:  $";


/**
 * Each service row carries a hidden input with this name whose value is "on" or "off", meaning the
 * full status is shown or not; the next request reads it back to choose which status command to
 * run. For example, service "sched1" gives the field "sel_expand_sched1".
 */
String getExpandFieldName(String serviceName)
{
    return "sel_expand_" + serviceName;
}


/**
 * Service results are shown as plain text when getStatus() is true and in red otherwise; used for
 * each command result line and for each row's status cell.
 */
String getRvStatus(RemoteValue rv)
{
    String      statusString;
    if (rv.getStatus())
    {
        statusString = rv.getStringStatus();
    }
    else
    {
        statusString = "<font color=red>" + rv.getStringStatus() + "</font>";
    }
    return statusString;
}

  /**
   * Set once by _jspx_init and never reset; it guards an initialisation step that does nothing
   * further.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests cannot interleave on the flag.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request end to end; the outer try/catch/finally makes sure the writer is flushed
   * and the page context released on every path, including the early return after a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    adm_system_status page = this;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context is built with a session, an 8192-byte buffer and autoflush; because
      // output is buffered, out.clear() below can discard everything written so far before a
      // forward.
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
      out.write("\n");
      out.write("\n\n");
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
    
    // No-cache headers make the browser reload service status on each visit instead of showing a
    // stored copy.
    response.setHeader("Pragma", "no-cache" );
    response.setHeader("Expires", "-1" );
    response.setHeader("Cache-Control", "no-cache" );

      out.write("\n\n");
      out.write("\n\n");

  //  Set the response encoding
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE );

      out.write('\n');

      //  Get trigo global object
      AustinContext ctx = null;

      // Locking the session stops two concurrent requests from the same session from each creating
      // and storing their own context; the second request finds the one stored by the first.
      synchronized (session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            // The context bean is created with this page's class loader; any failure becomes a
            // ServletException, which the outer catch hands to handlePageException.
            ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception ex) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write('\n');


    // An invalid security context means the user is not logged in: the current URI is stored as
    // the forward target so the login page can return here, the buffer is cleared and the request
    // is forwarded to the login page.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
        //Find the redirection URL
        HttpServletRequest   requestX = new FuzaoRequest(request);
        // The raw URI is taken from the wrapped request and passed through validateGotoURL before
        // it is stored.
        String               gotoURL = ctx.getGUIContext().validateGotoURL( requestX.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoURL);

      out.write('\n');

    
        //Dump the buffer, so the client does not see a blank page (wiped out by redirection)
        out.clear();

        //Forward to the log in page
        pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        // Returning here skips the whole inner try, so none of its cleanup or performance logging
        // runs; the outer finally still flushes and releases the page context.
        return;
    }

        // From here on ctx is non-null, and every exit passes through the catch and finally blocks
        // below, which print an error script and save the timings.
        try
        {
            //  Put this instance into the current thread group for cleanup
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            // All request parameters below are read through this wrapper rather than through the
            // raw request.
            FuzaoRequest           request2 =  new FuzaoRequest(request);

            /*--+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+
             *  Takes care of before doing anything
             * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
            ctx.getPerfLog().reset();
            // The performance log is reset and then the page section is opened; the matching end
            // and the dump happen in the finally block further down.
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu) );

            //  The page is forbidden without view access, except for a few
            //  pages that are always allowed
            boolean     area_forbid = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                       subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                                       ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                                       subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                       subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                                       subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                       subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

            //  Check for Austin only pages
            boolean     austin_forbid = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();

            // Either failed check marks the context invalid, unless the page id starts with
            // "HELP_" (indexOf equal to 0); the body section later sees the flag and prints a
            // warning instead of the page content.
            if (area_forbid || austin_forbid)
            {
                //  Check for help page
                if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                {
                    // The flag lives in the session-held context, so the body section sets it back
                    // to true after showing the warning.
                    ctx.setValid(false);
                }
            }

            //  Remember the current page
            ctx.getGUIContext().setCurrentSubMenu(subMenu);

            //  Company of the current context, used for the activity log
            int         anchor = ctx.getCompanyId();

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
      // initialTime records when the browser started parsing the page; the script near the footer
      // subtracts it to report client time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  //  Time the page for the performance statistics
AustinTimer             timer;
// Server-side timing starts here and is stopped just before the footer, where the difference is
// printed and recorded.
timer = new AustinTimer();

  //  Let the request override the locale
  if (null != request2.getParameter("locale"))
  {
      // The locale string is split on underscores into language, country and variant, with missing
      // parts left empty. For example "fr_CA" gives ("fr","CA",""), "en" gives ("en","",""), and
      // an empty value gives three empty strings. StringTokenizer skips empty tokens, so "_CA"
      // gives language "CA".
      String            localeStr = request2.getParameter("locale");
      String            strCountry = "", strLang = "", strVariant = "";
      StringTokenizer   strTokenizer = new StringTokenizer( localeStr, "_");
      if (strTokenizer.hasMoreTokens())
      {
          strLang = strTokenizer.nextToken();
          if (strTokenizer.hasMoreTokens())
          {
              strCountry = strTokenizer.nextToken();
              if (strTokenizer.hasMoreTokens())
              {
                  strVariant = strTokenizer.nextToken();
              }
          }
      }
      
      //  Update locale
      ctx.getLocaleContext().setLocale(new Locale(strLang, strCountry, strVariant));
  }

  //  Audit page hit
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
  {
      // Only bit 0 of the user's log flag turns auditing on. The company recorded is the context's
      // company (anchor) when isAustin() is true, otherwise the user's own company.
      int       userId = ((IUserData)ctx.getSecurityContext()).getUserId();
      int       companyId2 = 
          ctx.isAustin() ? anchor : ((IUserData)ctx.getSecurityContext()).getCompanyId();
      // Each audited page hit inserts one activity row holding the user, the company, this page id
      // and the current time.
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId2, subMenu, new Date()));
  }

  //  Save the new page
  ctx.getLocalContext().setPage(subMenu);
  
  //  This controls the header
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu) );
  //  Always allow the request to override the look     
  if (null != request2.getParameter("display_look"))
  {
    // The look is rebuilt from the parameter before any header markup is written, so the
    // stylesheet and fonts printed below already use it.
    ctx.getGUIContext().buildLook(request2.getParameter("display_look"));
  }
  


      // Page title and charset come from the context and Const, so they follow the current locale
      // and the encoding set earlier.
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

  /*--+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+
   *  DHTML menu scripts and skins
   * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

  /*--+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+
   *  Support global css stylesheet
   * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
      out.write("\n\n");
      // Stylesheet and application font come from the current look, possibly the one just rebuilt
      // from the display_look parameter.
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

  /*--+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+
   *  Warn before the session times out and offer to reset it
   * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
  int             max_inactive_interval = 
      StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800);
  // Integer arithmetic throughout. With the default of 1800 seconds, warn_before is 300; the
  // scripts fire after (1800-300)*1000 = 1500000 ms and tell the user "5 minutes" (300/60). A
  // small interval such as 100 gives warn_before 16 and a message of "0 minutes".
  int             warn_before = max_inactive_interval / 6;        //  warn at one sixth of the interval

      // The emitted script compares the time since the last post with the warning threshold. Below
      // the threshold it reschedules itself for the remaining time; at or above it, it asks the
      // user and, on confirmation, submits an empty form to keep the server session alive and then
      // waits a full period again.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warn_before )*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warn_before/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_before)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_before )*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warn_before )*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warn_before/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_before )*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_before )*1000);
      // IE4 browsers submit the keep-alive form into a hidden iframe; other browsers write a small
      // popup that asks the question and submits from there.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_before )*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_before )*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      // Toolbar position markup is inserted before the dockbar script and the closing head tag.
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  /*--+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+
   *  Print out the header with the menu
   * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
                
                StringBuffer     title_html = new StringBuffer();

                //  This is the cool looking stuff above the toolbar                
                StringBuffer     strTitle = new StringBuffer();                

                //  Get the colour scheme                
                TopMenu2         t = ctx.getMenu(subMenu);    
                // The colour scheme of the current menu supplies the separator image placed
                // between breadcrumb entries.
                IColorScheme     colorScheme = ctx.getGUIContext().getColorScheme(t.getColorSchemeName());
                                
	            //  Build the twisted human readable form
	            title_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                strTitle.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

                //  We special code the first element in bold
                strTitle.append("<b><font color='#111111'>");
                // The breadcrumb starts with the current page in bold without a link; the loop
                // then adds each ancestor in front of it.
                strTitle.append(t.getMainPageName(ctx));
                strTitle.append("</font></b></td>");                    //  /td
                
                // Each pass climbs one level and builds a new buffer holding a link to the
                // parent's main page, a separator, then the old buffer, so ancestors end up on the
                // left. For page C under B under A the result reads A, B, C. The top-most menu
                // shows getName(), lower ones getMainPageName(ctx).
                while (t.getParentMenu() != null)
                {
                    t = t.getParentMenu();
                    String      strPage = 
                        null == t.getParentMenu()?t.getName():t.getMainPageName(ctx);
                    
	                //  We swap the old for the new, then put in the anchor to the old
                    StringBuffer    strOldTitle = strTitle;

                    //  Link the real page
                    strTitle = new StringBuffer();
                                                
                    strTitle.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    strTitle.append(ctx.getPageURL(t.getMainPageId()));
                                
                    strTitle.append("'><b><font color='#111111'>");
                    strTitle.append(strPage);
                    strTitle.append("</font></b></a></td>");   

                    //  Include the separator
                    strTitle.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                                
                    strTitle.append(strOldTitle);                    
                } 
                
                //  Append the title to the table
                title_html.append(strTitle);
                // The finished table is inserted later into the parent frame's
                // "path_of_active_page" element.
                title_html.append("</tr></table>");
                
                
      // contentDiv wraps the visible content; the bookmark variables declared here are filled
      // below only for pages that have the add flag.
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Only pages with the add flag are pushed into the last-visited list. The emitted script checks
// each nested frame and the LastVisitedModule instance before calling addLink, so a missing frame
// layout simply skips the bookmark.
if (ctx.getPageAddFlag(subMenu))
{
  //  Build the bookmark entry for the last visited links
  String formatedBookmarkHtml = "<a class=popupMenu target=rightframe href=\"" + 
      ctx.getPageURL(subMenu) + 
      "\">" + 
      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
      ctx.getPageTitle(subMenu) + 
      "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu );
      out.write("', '");
      // The bookmark HTML contains quotes and is placed inside a single-quoted JavaScript string,
      // so it is escaped for JavaScript first.
      out.print(StringUtils.escapeForJS(formatedBookmarkHtml ));
      out.write("');\n           }\n        }\n    }\n");

}

      // The breadcrumb markup uses only single-quoted attributes, which lets it sit inside this
      // double-quoted JavaScript string.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(title_html.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  //  This controls the header
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu) );
  
// The body section is timed separately from the header and closed after the body, before the
// footer script.
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu) );

    // An invalid context, set by the access checks above, replaces the whole service body with a
    // warning paragraph.
    if (! ctx.isValid())
    {
        //  No privilege
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,
                                                                         "Warning",
                                                                         -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        // Resetting the flag keeps the warning from carrying into the next request that uses the
        // same session context.
        ctx.setValid(true);
    }
    else
    {

      out.write("\n");
      out.write("\n\n");

/*-------+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+
 * This page reports on the status of the services. The big problem 
 * with this page, is the form manipulation and the various sub forms getting
 * a hold of our values.
 *                                                                             
 * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_action(doit, anchor)\n{\n    var f = document.admin_form;\n    f.doit.value = doit;\n    f.action = '");
      // submit_action puts the command into the hidden doit field and appends "#anchor" to the
      // form action, so after reloading the browser scrolls back to the row or the top of the
      // page.
      out.print(Tools.getURL(ctx, subMenu));
      out.write("#' + anchor;\n    f.submit();\n}\n\nfunction submit_svcs_function(doit)\n{\n    submit_action(doit, \"top\");\n}\n\n</script>\n\n");
      out.write("\n\n");

  //  Action requested by the form
  String             doit = StringUtils.checkString( request2.getParameter("doit"), "-1");

  // Plus and minus tree icons are combined with the labels of the two links that switch all rows
  // at once and of each row's toggle link.
  String             relative_plus = "<img align=absmiddle src='/locales/en_US/images/newlook/tree_plus.gif'  border=0  width=13 height=25>";
  String             relative_minus = "<img align=absmiddle src='/locales/en_US/images/newlook/tree_minus.gif' border=0  width=13 height=25>";
  String             long_status_label = relative_plus + " long status";
  String             short_status_label = relative_minus + " short status";
  String[]           svc_checkbox_values = request2.getParameterValues("svc_checkbox");
  boolean            short_status_request = false;
  boolean            long_status_request = false;

  // Exactly one branch runs, chosen by doit. "-1" (no parameter), "refresh" and any unknown value
  // match none, so the page only redraws without sending a command.
  if ("short_status".equals(doit))
  {
      //  expand every service
      short_status_request = true;
  }
  else if ("long_status".equals(doit))
  {
      //  collapse every service
      long_status_request = true;
  }
  else if ("stop".equals(doit))
  {
      //  stop the selected services
      if (null != svc_checkbox_values)
      {
          // Each checked service name is sent the stop command; the results are joined one per
          // line and shown once above the table. Nothing is shown when no checkbox was ticked
          // (null array).
          StringBuffer    s = new StringBuffer(5000);
          for (int i = 0; i < svc_checkbox_values.length; i++)
          {
              RemoteValue    rv = RootAdmin.execCmdOnSvc( svc_checkbox_values[i],
                                                          AdminCmdEnum.STOP_ENUM);
              s.append(getRvStatus(rv) + "<br>");
          }
          out.println(UtilBean.showResult(ctx, s.toString()));
      }
  }
  else if ("abort".equals(doit))
  {
      //  abort the selected services
      if (null != svc_checkbox_values)
      {
          // Same flow as stop, but each checked service is sent the abort command.
          StringBuffer    s = new StringBuffer(5000);
          for (int i = 0; i < svc_checkbox_values.length; i++)
          {
              RemoteValue    rv = RootAdmin.execCmdOnSvc( svc_checkbox_values[i],
                                                          AdminCmdEnum.ABORT_ENUM);
              s.append(getRvStatus(rv) + "<br>");
          }
          out.println(UtilBean.showResult(ctx, s.toString()));
      }
  }
  else if ("new_svc".equals(doit))
  {
      //  add a new service
      String                svc_host = request2.getParameter("svc_host");
      String                svc_type = request2.getParameter("svc_type");
      String                svc_name = request2.getParameter("svc_name");
      // The type string from the create form is mapped to a service-type enum before the start
      // command is sent with the chosen host and name.
      AdminSvcTypeEnum      admin_svc_type_enum = AdminSvcTypeEnum.getEnumFromStrValue(svc_type);
      RemoteValue           rv = RootAdmin.execCmdOnSvc(svc_name,
                                                        AdminCmdEnum.START_ENUM,
                                                        svc_host,
                                                        admin_svc_type_enum,
                                                        -1);
      // A single result line for the start command is shown above the table.
      out.println(UtilBean.showResult(ctx, getRvStatus(rv)));
  }

  //  Build the row for tablebean
  String[]               row = {"", 
                                "Process",
                                "<a href='' onClick='submit_action(\"short_status\", \"top\"); return false;'>" + 
                                long_status_label + "</a>" +
                                "&nbsp;/&nbsp;" +
                                "<a href='' onClick='submit_action(\"long_status\", \"top\"); return false;'>" + 
                                short_status_label + "</a>"};
  //  Sortable columns
  boolean[]              columns = {true, true, false};
  // The header row fixes three columns: checkbox, process, status. The same array is then
  // overwritten for every service and passed to addRow.
  TableBean              tb = new TableBean(request2, ctx, subMenu , "Services Status", row.length, row, null, "");

  // The checkbox and process columns can be sorted; the status column cannot.
  tb.setSortColumns(columns);

  /*------+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+
   * Image for each service type
   * 
   * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
  HashMap        types = new HashMap(20);

  // The map is keyed by the non-localized type string, the same form returned by svc.getType()
  // below; a type with no entry is shown as "unknown type".
  types.put(AdminSvcTypeEnum.ADMIN_ENUM.getNonLocalizedString(),
            ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_ADMIN_SERVICES_STATUS));
  types.put(AdminSvcTypeEnum.SCHEDULER_ENUM.getNonLocalizedString(),
            ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS));
  types.put(AdminSvcTypeEnum.EVENTPROCESSOR_ENUM.getNonLocalizedString(),
            ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_EVENT_PROC_STATUS));
  types.put(AdminSvcTypeEnum.QUEUEMANAGER_ENUM.getNonLocalizedString(),
            ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_QUEUE_MGR_STATUS));
  //  Misleading, but OK
  types.put(AdminSvcTypeEnum.WORKFLOWENGINE_ENUM.getNonLocalizedString(),
            ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS));
  types.put(AdminSvcTypeEnum.APPSVR_ENUM.getNonLocalizedString(),
            ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_APP_SERVER_STATUS));

  //  Image Legend
  String[]                 alts = {ctx.getImageAlt(ResourceList.ADMINISTRATION_IMAGE_ADMIN_SERVICES_STATUS),
                                   ctx.getImageAlt(ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS),
                                   ctx.getImageAlt(ResourceList.ADMINISTRATION_IMAGE_EVENT_PROC_STATUS),
                                   ctx.getImageAlt(ResourceList.ADMINISTRATION_IMAGE_QUEUE_MGR_STATUS),
                                   ctx.getImageAlt(ResourceList.ADMINISTRATION_IMAGE_APP_SERVER_STATUS) };
  MessageBundle.Image[]    images = {ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_ADMIN_SERVICES_STATUS),
                                     ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS),
                                     ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_EVENT_PROC_STATUS),
                                     ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_QUEUE_MGR_STATUS),
                                     ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_APP_SERVER_STATUS) };
  // The legend gets five alt texts and five images in matching order, and the count 5 equals their
  // length.
  Legend                   legend = new Legend(ctx, alts, images, 5, subMenu);

      // admin_form carries the empty hidden doit field that submit_action fills in, plus every
      // row's checkbox and hidden expand field, so a single submit sends all current row states.
      out.write("\n\n<form method=post name=admin_form action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("'>\n<input type=hidden name=doit>\n<a name=top></a>\n\n");

  // A null list prints "No services found" and skips the table, the buttons and the create form;
  // the TableBean form after this block is still written.
  ArrayList     names = RMIUtils.findSvcFullNames();

  if (null == names)
  {
      out.println("No services found");
  }
  else
  {
      out.println("<p>" + legend + "<p>");
      for (int i = 0; i < names.size(); i++)
      {
          //  Column index within the row
          int         implicit_field = 0;
          // The full name from the registry builds the proxy. The short name is used as checkbox
          // value, anchor name, expand-field suffix and command target.
          SvcProxy    svc = new SvcProxy((String)names.get(i));
          String      svc_name = svc.getShortName();

          // implicit_field runs 0, 1, 2, filling the three columns set by the header row.
          row[implicit_field++] = "<input type='checkbox' name='svc_checkbox' value='" + 
                                  svc_name + 
                                  "'>";

          //  Image for the service type
          MessageBundle.Image image = (MessageBundle.Image)types.get(svc.getType());
          String                       type;
          type = 
              null == image?"unknown type":image.toString();
          row[implicit_field++] = "<center>" + type + "<br>" + "[" + svc_name + "]" + "</center>";

          //  Pick the full or the quick status for this service
          String      status_label;
          String      src_val;
          String      dst_val;
          RemoteValue rv = null;
          String      sel_expand_field = getExpandFieldName(svc_name);

          // Full status is chosen when doit was "short_status"; quick status when doit was
          // "long_status"; otherwise it depends on this row's own hidden field being "on". For
          // example, after a plain "refresh", a row posted with "on" stays expanded and every
          // other row stays collapsed.
          if (short_status_request ||
              (! long_status_request && "on".equals(StringUtils.checkString(request2.getParameter(sel_expand_field), null))))        
          {
              //  Build the text that will follow
              src_val = "on";
              dst_val = "off";
              status_label = short_status_label;

              //  Full status
              rv = RootAdmin.execCmdOnSvc(svc_name, AdminCmdEnum.STATUS_ENUM);
          }
          else        
          {
              //  Build the text that will follow
              src_val = "off";
              dst_val = "on";
              status_label = long_status_label;

              //  Quick status
              rv = RootAdmin.execCmdOnSvc(svc_name, AdminCmdEnum.CHECK_ENUM);                
          }
          String      action;

          //  Link that toggles the expanded status of this service
          action = "<a href='' onClick='" +
                   "document.admin_form." + sel_expand_field + ".value = \"" + dst_val + "\"; " +
                   "submit_action(\"refresh\", \"" + svc_name + "\"); return false'>" +
                   status_label + "</a>" + " for " + svc.getFullName();            

          //  Last column for status, we replace the old one
          row[implicit_field++] = "<a name=" + svc_name + "></a>" + 
                                  "<input type=hidden name='" + sel_expand_field + "' value='" + 
                                  src_val + "'>" +
                                  action +
                                  "</br>" +
                                  getRvStatus(rv);
          //  Add the row to the final output table
          tb.addRow(row);
      }

      //  List of buttons of the bottom table
      ButtonList             list = new ButtonList();
      // The stop and abort buttons submit the checked services through submit_svcs_function;
      // refresh only redraws. All three are written after the create form.
      list.addButton(UtilBean.getSubmitButtonJS(ctx, 
                                                ctx.getMap(ResourceList.COMMON_MAP_STOP), 
                                                "onClick='submit_svcs_function(\"stop\"); return false;' ",
                                                true));
      list.addButton(UtilBean.getSubmitButtonJS(ctx, 
                                                ctx.getMap(ResourceList.COMMON_MAP_ABORT), 
                                                "onClick='submit_svcs_function(\"abort\"); return false;' ",
                                                true));
      list.addButton(UtilBean.getSubmitButtonJS(ctx, 
                                                ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH), 
                                                "onClick='submit_action(\"refresh\", \"top\"); return false;' ",
                                                true));


      /* --+----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+                         
       *
       *  Provisioning of the svc!
       *
       * +----+----+----+----+----+----+----+----+----+----+----+----+----+----+----+*/
      out.write('\n');
      // The status table is written inside admin_form so that its checkboxes and hidden fields are
      // posted with that form.
      out.print(tb.displayTable());
      out.write("\n</form>\n<p>\n\n");

      //  Display an option to add a new service
      String[]          head = {"Name", "Type", "Host", ""};
      // The head array first gives the column titles and is then overwritten with the input
      // controls to form the one data row.
      TableBean         tb_new_svc = new TableBean(request2, ctx, subMenu, "Create New Service", head.length, head, null, "");
      // The host drop-down lists the hosts the registry knows; without any, it offers only
      // "localhost".
      String[]          svc_hosts = RMIUtils.getListOfHosts();

      //  Fall back to localhost when no hosts are known
      if (null == svc_hosts)
      {
          String[]      s = {"localhost"};
          svc_hosts = s;
      }

      //  Service types that can be created
      String[]          svc_types = {AdminSvcTypeEnum.SCHEDULER_ENUM.getNonLocalizedString(),
                                     AdminSvcTypeEnum.EVENTPROCESSOR_ENUM.getNonLocalizedString(),
                                     AdminSvcTypeEnum.QUEUEMANAGER_ENUM.getNonLocalizedString(),
                                     AdminSvcTypeEnum.WORKFLOWENGINE_ENUM.getNonLocalizedString(),
                                     AdminSvcTypeEnum.APPSVR_ENUM.getNonLocalizedString()};

      // The input names svc_name, svc_type and svc_host are the parameters read by the "new_svc"
      // branch above.
      head[0] = "<input type='textfield' name='svc_name'>";
      head[1] = UtilBean.dropDown(ctx, "svc_type", svc_types, svc_types, null, null);
      head[2] = UtilBean.dropDown(ctx, "svc_host", svc_hosts, svc_hosts, null, null);
      head[3] = UtilBean.getSubmitButton(ctx,
                                         ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                                         "new_svc_form",
                                         true);
      tb_new_svc.addRow(head);
      // A separate form with a fixed hidden doit of "new_svc" means submitting it creates a
      // service and does not post admin_form's checkboxes.
      out.write("\n<form method=post name=new_svc_form action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("' onsubmit='return true'>\n<input type=hidden name=doit value='new_svc'>\n\n");
      out.print(tb_new_svc.displayTable());
      out.write("\n\n</form>\n<p>\n\n");
      // The scroller is built from the button list and printed before the list itself.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, list));
      out.write('\n');
      out.print(list);
      out.write('\n');

  }

      out.write('\n');
// TableBean's shared form is written whether or not any services were found.
out.print(TableBean.displayForm(ctx, request2, subMenu));

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

  }
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu) );

      // The client-time line is always emitted; the server-time line is added only if stopping the
      // timer succeeds.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
        try
        {
           // Any failure here is only printed, so timing problems never stop the footer and
           // closing tags from being written.
           timer.stop();
           out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
           // The elapsed server time is also recorded against this page id in the performance
           // statistics.
           AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
      out.write("\n// alert(sPerformance);\n</script>\n\n");

  // The look supplies the bottom row just before the closing body and html tags.
  out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
catch (Throwable ex)
{
        // By default an error produces a script that sends the top window to the static error
        // page. Only when the "exception_visible" setting is "true" and ctx.isAustin() is true is
        // the stack trace shown instead.
        String        rc =
                   "<script language=\"JavaScript\">\n" +
                   "top.document.location.href = \"" +
                   Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                   "</script>\n";

        try
        {
            // Exceptions that are not AustinException are logged to the "jsp.footer" logger with
            // their trace.
            if (! (ex instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
            }
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
                // The stack trace is captured into a character buffer so it can be formatted as
                // page content.
                CharArrayWriter charWriter = new CharArrayWriter(1000);
                PrintWriter printWriter = new PrintWriter(charWriter);
                ex.printStackTrace(printWriter);
                rc = UtilBean.showError(ctx, (charWriter.toString()));
                printWriter.close();
            }
        }
        catch (Throwable ignored)
        {
            ;
        }
        finally
        {
            // The finally block makes sure a response is printed even if logging or formatting the
            // error fails: either the redirect script or the formatted trace.
            out.println(rc);
        }
}
finally
{
    // Runs after both normal and failed rendering: cleans the DB context, closes the page timing,
    // then dumps the performance log inside its own transaction.
    try
    {
      //  Clean up the DB context we got
      ctx.getDBContext().cleanUp();

      //  Add the timings
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu) );

      // The transaction is started only after cleanUp, so the dump commits on its own; on failure
      // it is rolled back and logged, and the DB context is cleaned again in the inner finally.
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch (Throwable t)
    {
        //  Don't do anything to create another exception
        ctx.getDBContext().rollback();
        // The failure is printed and logged, not rethrown, so the page's own response is kept.
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
      //  Clean up the DB context we got
      ctx.getDBContext().cleanUp();
    }
    
    //  Remove the instance from the system
    FuzaoThread.unregisterThread();
}

  //  Has the jspForward been set
  if (null == ctx || 
      null == ctx.getGUIContext() || 
      ! ctx.getGUIContext().isJSPForwardSet())
  {
      // No forward was set (or ctx or its GUI context is null), so the page output stands as
      // rendered.
      out.write('\n');
      out.write('\n');
      out.write('\n');
  }
  else
  {
        //  Create all of the parameter(s) that we are forwarding to the
        //  next page
        StringBuffer        strParam = new StringBuffer("");
        // Forward parameters become a query string: the first entry takes "?", the rest "&". For
        // example entries a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
        HashMap             forwardParams = ctx.getGUIContext().getJSPForwardParams();

        if (null != forwardParams && forwardParams.size() > 0)
        {
            Iterator          forwardsIt = forwardParams.entrySet().iterator();

            //  Build up the cool url stuff to forward the parameters
            int               count = 0;
            while (forwardsIt.hasNext())
            {
                Map.Entry     entry = (Map.Entry)forwardsIt.next();

                String        key = (String)entry.getKey();
                String        value = (String)entry.getValue();

                // count is used only to tell the first parameter from the rest.
                if (count == 0)
                {
                    //  Parameter
                    strParam.append("?" + key + "=" + value + "");
                }
                else
                {
                    //  Parameter
                    strParam.append("&" + key + "=" + value + "");
                }
                // The counter moves on for every entry, so only the first one gets "?".
                count++;
            }
        }

        //  Dump the buffer, so the client does not see a blank page (wiped out by redirection)
        out.clear();

        //  Forward to the requested page
        pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + strParam.toString() );

   }

    } catch (Exception ex) {
      // Anything that escapes the inner handling, such as a forward failure, discards buffered
      // output before the container's error handling takes over.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(ex);
      }
    } catch (Error err) {
      // Errors are rethrown unchanged; any other Throwable is wrapped so the method only throws
      // its declared types.
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushing here sends whatever is still buffered on every exit path.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      // The page context is released after every request so the factory can reclaim it.
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
