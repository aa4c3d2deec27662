/*
 * Serves an administration page that lists, shows and deletes stored performance profiles for the
 * user's effective company. Each request gets or creates the session's context, sends
 * unauthenticated users to the login page, checks view access, and then writes the page head, the
 * session time-out script and the breadcrumb path before the body. The body switches on the do_it
 * parameter: "list" renders two filtered profile tables inside one form whose hidden fields the
 * emitted JavaScript fills in, "detail" shows one profile, and "list_delete" removes what a table
 * was filtered on. Timers on the context's perf log bracket the whole page, the header and the
 * body, and the finally block calls dump on that log inside a transaction before any pending
 * forward is followed.
 */
package mirodor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenPfmPprProfileTable;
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
import trigo_perf.view.PerfLogViewer;

public class adm_perf_profile extends HttpJspBase {
    /**
     * Static and not final, so every request shares it; it is the key for every context lookup of
     * this page's URL, id, title, menu, flags and access check.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_PROFILE;

    /**
     * Builds one paged table of profiles whose duration passes elapsedMs and whose name matches
     * likePattern but not likePatternExclude. The delete button in the table header sends this
     * same likePattern, likePatternExclude and elapsedMs, so deleting from a table removes exactly
     * what that table was filtered on.
     */
    String displayProfileList(HttpServletRequest request,
                              AustinContext ctx,
                              String title,
                              int elapsedMs,
                              String likePattern,
                              String likePatternExclude) throws AustinException {
        // The length of this array sets both the table's column count and the size of each row
        // array, so the row indexes 0 to 3 below must stay in step with it.
        String[] aHeadRow=  {
            "Username",
            "Action",
            "Duration",
            "Start Time",
        };

        String sButton = "<td>" +
                UtilBean.getSubmitButtonJS(ctx,
                                           ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                                           "onClick='submit_perf_profile_list_delete(\"" + encodeJsString(likePattern) + "\",\"" + encodeJsString(likePatternExclude) + "\"," + elapsedMs + "); return false'",
                                           true) + "</td>";

        TableBean perfTbl = new TableBean(request, ctx, subMenu, title, aHeadRow.length, aHeadRow, null);

        // Sets 50 rows as the table's page size.
        perfTbl.setPageSize(50);
        perfTbl.setRightCell(sButton);

        // The code below reads each result row as: 0 username, 1 profile name, 2 profile id, 3
        // start time in epoch milliseconds, 4 duration. The query is limited to the effective
        // company id.
        String[][] aList = QueryExec.getPerfProfileList(ctx,
                                                        ((IUserData)ctx.getSecurityContext()).getEffCmpId(),
                                                        elapsedMs, likePattern, likePatternExclude);

        for (int k = 0; k < aList.length; k++) {
            String[] aRow = new String[aHeadRow.length];
            aRow[0] = encodeHtml(aList[k][0]);
            // Clicking the link posts the profile id, the effective company code, the username and
            // the raw start time through submit_perf_profile_detail. Each value is JS-escaped,
            // while the visible name is HTML-escaped. The href='' together with "return false"
            // stops the browser from following the link itself.
            aRow[1] = "<a href='' onclick='submit_perf_profile_detail(\"" + encodeJsString(aList[k][2]) + "\",\"" + encodeJsString(((IUserData)ctx.getSecurityContext()).getEffCmpCode()) +
                      "\",\"" + encodeJsString(aList[k][0]) + "\",\"" + encodeJsString(aList[k][3]) + "\"); return false'>" + encodeHtml(aList[k][1]);
            aRow[2] = "" + aList[k][4];
            // The start time must be a decimal epoch-millisecond string. A non-numeric value
            // throws NumberFormatException out of this method and into the page's outer catch.
            // Date.toString formats the value in the server's default time zone.
            aRow[3] = "" + new Date(Long.parseLong(aList[k][3]));

            perfTbl.addRow(aRow);
        }

        return perfTbl.displayTable();
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies every other character
     * unchanged, so "a<b'" becomes a&lt;b&#39;. A null input returns null rather than an empty
     * string.
     */
    private static String encodeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String encodeJsString(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // A Java char is at most 0xffff, so the hex string has one to four digits. This
                // loop left-pads it to exactly four: "5f" becomes "005f".
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }


private boolean _jspx_inited = false;

/**
 * Synchronized, and only sets the flag on the first call; it is run at the start of every request.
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
    Object page = this;

    try {
        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Opens the page context with a session, an 8192-byte output buffer and autoflush. Until
        // that buffer is flushed, the out.clear() calls before each forward can still drop output
        // that was already written.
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
        out.write("\n\n");
        out.write("\n");
        out.write("\n\n");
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

 

        // These three headers make HTTP/1.0 and HTTP/1.1 clients refetch the page on every visit.
        response.setHeader("Pragma", "no-cache"); //HTTP 1.0
        response.setHeader("Expires", "-1"); //HTTP 1.0                
        response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1 



        out.write("\n\n");
        out.write("\n\n");
 // Overrides the content type set at the start with the configured charset.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
        out.write("\n");
        AustinContext ctx = null;
        // session scoped context bean, created on first use
        synchronized (session) {
            ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null) {
                try {
                    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                }
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
        }
        out.write("\n");

  // The requested URI is saved as the forward target for the login page. Buffered output is
  // cleared before the forward. The return happens before the inner try, so its perf-log dump,
  // database cleanup and thread unregistration do not run on this path.
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
  {
    HttpServletRequest ServletRequest = new FuzaoRequest(request);
    String URL = ctx.getGUIContext().validateGotoURL(ServletRequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(URL);

    out.write("\n");


    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
  }

  try
  {
    // Paired with FuzaoThread.unregisterThread in the inner finally, which runs even when the body
    // throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    HttpServletRequest ServletRequest = new FuzaoRequest(request);

    // Clears the log, then opens the outer "Page::" timer, which is closed in the inner finally.
    // The "Page::" prefix is the same one the page-profile table filters on by default.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin ("Page::" + ctx.getPageURL(subMenu));

    // Access is denied when the user lacks the "<pageId>__view" action, except on the no-privilege
    // and sign-out pages. The next statement exempts four more pages from this denial.
    boolean bAccessErr = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                          && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                          && false == ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")));
    
    bAccessErr = (
                    bAccessErr
                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                 );

    // Pages whose id starts with "HELP_" are never marked invalid. An invalid context makes the
    // body print a warning instead of content, and the body then sets the context valid again.
    if ((bAccessErr || (ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin())) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
    {
      ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used only when logging activity for a user whose isAustin() is true; other users are logged
    // under their own company id.
    int bothWhoNeedThisVariable = ctx.getCompanyId();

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
                // initialTime records when the browser began the page; the footer script subtracts
                // it from the current time to report client milliseconds.
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Started before the header and stopped in the footer, so the reported server time covers both
  // header and body.
  AustinTimer oAustinTimer = new AustinTimer();

 // The locale parameter is split on '_': "en_US" gives language "en", country "US" and variant "".
 // StringTokenizer merges consecutive delimiters, so "en__X" gives country "X".
 if (null != ServletRequest.getParameter("locale"))
  {
      String sLanguage = "";
      String sCountry = "";
      String sVariant = "";
      String sLocale = ServletRequest.getParameter("locale");

      StringTokenizer tokenizer = new StringTokenizer(sLocale, "_");
      if (tokenizer.hasMoreTokens())
      {
        sLanguage = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens())
        {
          sCountry = tokenizer.nextToken();
          if (tokenizer.hasMoreTokens())
          {
            sVariant = tokenizer.nextToken();
          }
        }

      }

      ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
  }

  // Bit 0 of the user's log flag turns on activity logging: one row with user, company, page and
  // the current time is inserted per request.
  if ( (1 & (((IUserData)ctx.getSecurityContext()).getLogFlag())) == 1) // log user activity
  {
    int iUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
    int iCompanyId = ctx.isAustin() ? bothWhoNeedThisVariable : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( iUserId, iCompanyId, subMenu, new Date() ));
  }


  ctx.getLocalContext().setPage(subMenu);

  // Nested inside the "Page::" timer and closed just before the body timer opens.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  
  // This must run before the look's style sheet is printed below, or the new look would not be
  // used for this response.
  if (null != ServletRequest.getParameter("display_look"))
  {
    ctx.getGUIContext().buildLook(ServletRequest.getParameter("display_look"));
  }


              out.write("\n\n\n<html>\n<head>\n<title>");
              out.print(Tools.displayTitle(ctx, subMenu) );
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
 // set up the session time-out warning times

  int iMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
  int iMaxInactiveIntervalThreshold = iMaxInactiveInterval / 6;


              // When the warning time has not yet passed, each function reschedules itself for the
              // remaining delay minus timeSinceLastPost. IE4 submits a form into a hidden iframe,
              // while other browsers confirm from a small popup window.
              out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000 );
              out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
              out.print(iMaxInactiveIntervalThreshold / 60);
              out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000 );
              out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000);
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000 );
              out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
              out.print(iMaxInactiveIntervalThreshold / 60);
              out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000);
              out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000);
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000);
              out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((iMaxInactiveInterval - iMaxInactiveIntervalThreshold) * 1000);
              out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
              out.print(UtilBean.getToolbarPos(ctx));
              out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
  // create path header
  StringBuffer sbHTML = new StringBuffer();
  StringBuffer sbExpandMenuItem=new StringBuffer();
  TopMenu2 menu = ctx.getMenu(subMenu);
  IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
  sbHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  sbExpandMenuItem.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  sbExpandMenuItem.append("<b><font color='#111111'>");
  sbExpandMenuItem.append(menu.getMainPageName(ctx));
  sbExpandMenuItem.append("</font></b></td>");

  // Each step wraps the accumulated cells behind a link and separator for the parent menu, so the
  // finished row reads from root to current page, left to right. With menus A > B > C this gives A
  // | B | C. Only C is unlinked and takes the full width. The topmost menu shows its name, and the
  // others show their main page name.
  while (menu.getParentMenu() != null)
  {

    menu = menu.getParentMenu();
    String menuName = null == menu.getParentMenu() ? menu.getName(): menu.getMainPageName(ctx);

    // Holds the cells built so far so they can be appended after the new parent cell.
    StringBuffer sbExpandMenuItemInside = sbExpandMenuItem;

    // prepend the parent menu link and a separator to the path built so far
    sbExpandMenuItem = new StringBuffer();
    sbExpandMenuItem.append("<td valign='middle' nowrap style='font-size:7pt'>");
    sbExpandMenuItem.append("<a target=rightframe href='");
    sbExpandMenuItem.append(ctx.getPageURL(menu.getMainPageId()));
    sbExpandMenuItem.append("'>");
    sbExpandMenuItem.append("<b><font color='#111111'>");
    sbExpandMenuItem.append(menuName);
    sbExpandMenuItem.append("</font></b></a></td>");
    sbExpandMenuItem.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
    sbExpandMenuItem.append(sbExpandMenuItemInside);
  }

  sbHTML.append(sbExpandMenuItem);

  sbHTML.append("</tr></table>");


              out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

   // For pages that can be bookmarked, the emitted script adds a link through three nested frames
   // to the left frame's LastVisitedModule. It does nothing when any frame or object along that
   // path is missing. The link HTML is escaped for a JavaScript string literal.
   if (ctx.getPageAddFlag(subMenu))
   {
     String HTML = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td>" +
     "</a>";

  
              out.write("\n   page_bookmark_mylinks_submenu_id = '");
              out.print(ctx.getPageId(subMenu));
              out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
              out.print(subMenu);
              out.write("', '");
              out.print(StringUtils.escapeForJS(HTML));
              out.write("');\n           }\n        }\n    }\n");

  
   }

              // Writes the breadcrumb row into the parent document's path_of_active_page element,
              // when that element exists.
              out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
              out.print(sbHTML.toString() );
              out.write("\";\n    }\n}\n\n</script>\n\n");

  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

  if (false == ctx.isValid())
  {
    out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ) );
    out.println( "You do not have privilege to access this page." + "<br>");
    out.println( ctx.getGUIContext().getLook().endParagraph() ) ;

    // Resetting the flag means the next request starts valid unless its own access check fails
    // again.
    ctx.setValid(true);
  }
  else
  { 



              out.write("\n");
              out.write("\n<p>\n<br>\n<br>\n");

  // Applies only on the valid path, before the finally block calls dump on the same log.
  ctx.getPerfLog().doNotDump();

              out.write("\n");
 out.print(PerfLogViewer.getStyleAndJs()); 
              // Both functions fill the hidden fields of perf_profile_detail_form and submit it,
              // and the delete function submits only after the user confirms. The returned true
              // has no effect because the onclick handlers built in displayProfileList return
              // false themselves.
              out.write("\n<script>\nfunction submit_perf_profile_detail(profile_id, company_code, username, start_time)\n{\n     var f = document.perf_profile_detail_form;\n\n     f.do_it.value = \"detail\";\n     f.profile_id.value = profile_id;\n     f.company_code.value = company_code;\n     f.username.value = username;\n     f.start_time.value = start_time;\n\n     f.submit();\n     return true;\n}\n\nfunction submit_perf_profile_list_delete(profile_name_pattern, profile_name_exclude, elapsed)\n{\n     var f = document.perf_profile_detail_form;\n\n     f.do_it.value = \"list_delete\";\n     f.profile_name_pattern.value = profile_name_pattern;\n     f.profile_name_exclude.value = profile_name_exclude;\n     f.elapsed.value = elapsed;\n\n    if (confirm(\"Are you sure you want to delete those profiles ?\"))\n        f.submit();\n     return true;\n}\n</script>\n\n");
              out.write("\n\n");

  BackLink oBackLink = new BackLink(ServletRequest);

  // An unrecognised do_it value matches no branch, so only the back table and the table form are
  // written.
  String sAction = StringUtils.checkString(ServletRequest.getParameter("do_it"), "list");

  String sPattern = StringUtils.checkString(ServletRequest.getParameter("pattern"), null);
  // Defaults to 10 when missing or not an int. On a list_delete request this value comes from the
  // elapsed field that the delete script sets.
  int iElapsed = StringUtils.checkInt(ServletRequest.getParameter("elapsed"), 10);

  if ("list".equals(sAction))
  {
    out.println( "<form method=post name=perf_profile_detail_form action='" + Tools.getURL(ctx, subMenu) + "'>");

    // By default the table lists every "Page::" profile except administration pages. A user
    // pattern "/catalog" gives "Page::/catalog%" and replaces the administration exclusion with
    // the literal "X".
    String sLikePattern = "Page::%";
    String sLikePatternExclude = "Page::/administration/%";

    if (null != sPattern)
    {
      sLikePattern = sLikePattern + sPattern + "%";
      sLikePatternExclude = "X";
    }

    out.println( displayProfileList(ServletRequest, ctx, "Page Profiles", iElapsed, sLikePattern, sLikePatternExclude) );
    out.println( "<br>" );
    // The executable table keeps its own fixed filter, so the pattern field affects only the
    // page-profile table.
    out.println( displayProfileList(ServletRequest, ctx, "Executable Profiles", iElapsed, "Executable::%", "X") );

    // These names must match the field names the script at the top of the body assigns. The
    // script's f.elapsed is the visible elapsed text input below, not a hidden field.
    out.println("<input type=hidden name=do_it>");
    out.println("<input type=hidden name=profile_name_pattern>");
    out.println("<input type=hidden name=profile_name_exclude>");
    out.println("<input type=hidden name=profile_id>");
    out.println("<input type=hidden name=company_code>");
    out.println("<input type=hidden name=username>");
    out.println("<input type=hidden name=start_time>");

    out.println("<table> <tr>");

    out.println("<td>");
    out.println("Pattern : ");
    out.println("</td>");

    out.println("<td>");
    out.println("<input type=text name=pattern value='" + ((null == sPattern) ? "" : encodeHtml(sPattern)) + "'>");
    out.println("</td>");

    out.println("<td>");
    out.println("Elapsed Time : ");
    out.println("</td>");

    out.println("<td>");
    out.println("<input type=text name=elapsed value='" + iElapsed + "'>");
    out.println("</td>");

    out.println("<td>");
    out.println("<input type=submit name=Find>");
    out.println("</td>");

    out.println("</tr> </table>");

    // Writes the back-link state into the form so that every submission from this list carries it.
    out.println(oBackLink.getIntoForm());
    out.println("</form>");
  }
  else if ("detail".equals(sAction))
  {
    oBackLink = oBackLink.addNewLink(Tools.getURL(ctx, subMenu), " the list of profiles", "");

    // Uses the table's default profile id when the parameter is missing or not an int.
    int iProfileId = StringUtils.checkInt(ServletRequest.getParameter("profile_id"), GenPfmPprProfileTable.PROFILE_ID_DEFAULT_VALUE);
    out.println(PerfLogViewer.getPerfLogDetailByProfileId(ctx, ServletRequest, subMenu, iProfileId, false));
  }
  else if ("list_delete".equals(sAction))
  {
    // Deletes by the pattern, exclusion and elapsed time the clicked table was listed with, limited
    // to the effective company, then runs the purge step.
    String sLikePattern = StringUtils.checkString(ServletRequest.getParameter("profile_name_pattern"));
    String sLikePatternExclude = StringUtils.checkString(ServletRequest.getParameter("profile_name_exclude"));
    // The iElapsed read earlier from the elapsed field is the time threshold for this deletion.
    QueryExec.delPerfProfiles(ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), iElapsed, sLikePattern, sLikePatternExclude);
    QueryExec.purgePerfProfiles(ctx);
    out.println(UtilBean.showResult(ctx, "Profiles successfully deleted."));
  }

  out.println( "<p>" );
  out.println(oBackLink.displayBackTable(ctx));

out.println( TableBean.displayForm(ctx, ServletRequest, subMenu, true) );

              out.write("\n\n\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n\n\n<!-- start footer -->\n\n");
 }// end is valid
  
  
  // Reached on both the valid and the invalid path, so the body timer opened before the privilege
  // check is always closed.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


              out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // A timer or statistics failure is only printed, so the footer script and bottom row are still
  // written.
  try
  {
    oAustinTimer.stop();
    out.println ( "sPerformance += \"[Server (ms): " + oAustinTimer.getDiff() + "]\";" );
    AustinPerformance.update(subMenu, oAustinTimer.getDiff());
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

  } // try
  catch (Throwable th)
  {
    // By default the reply is a script that sends the whole window to the static error page. Only
    // when exception_visible is "true" and the user's isAustin() is true is it replaced with the
    // stack trace. Failures inside this handling are swallowed, and the finally block still prints
    // sCommand.
    String sCommand = "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
      "</script>\n";

    try
    {
      if (! (th instanceof AustinException) )
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", th);
      }

      if ("true".equals(Configuration.getValue("exception_visible", "")) &&
          ctx.isAustin() == true)
      {
        CharArrayWriter writer = new CharArrayWriter(1000);
        PrintWriter printWriter = new PrintWriter(writer);
        th.printStackTrace(printWriter);
        sCommand = UtilBean.showError(ctx, writer.toString());
        printWriter.close();
      }
    }
    catch (Throwable th2)
    {
    }
    finally
    {
      out.println(sCommand);
    }
  }
  finally
  {
    try
    {
      // The page's database context is cleaned up and the outer timer is closed before a new
      // transaction is opened for the log dump. A failure rolls that transaction back, and cleanUp
      // runs a second time in every case.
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
      Logger.getLogger("jsp.footer").error("Performance: rollback", th);
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();
  } //finally
  

  // Returns normally unless the context has a pending forward set.
  if (null == ctx ||
      null == ctx.getGUIContext() ||
      false == ctx.getGUIContext().isJSPForwardSet())
  {


              out.write("\n");
              out.write("\n");
              out.write("\n\n");
 return; 
  }

  // Builds the query string with "?" before the first pair and "&" before each later one, for
  // example "?a=1&b=2". Pair order follows HashMap iteration, not the order in which parameters
  // were added.
  String sParameters = "";
  HashMap queryparams = ctx.getGUIContext().getJSPForwardParams();

  if (null != queryparams && queryparams.size() > 0)
  {
    int i = 0;
    Iterator it = queryparams.entrySet().iterator();

    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry) it.next();
      String sKey = (String) entry.getKey();
      String sValue = (String) entry.getValue();


      if (i == 0)
      {
        sParameters += "?" + sKey + "=" + sValue + "";
      }
      else
      {
        sParameters += "&" + sKey + "=" + sValue + "";
      }

      i++;
    }
  }

  // Clears buffered output first, since a forward needs a response that has not yet been
  // committed.
  out.clear();
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sParameters);


    } catch (Exception ex) {
      // Clears any buffered partial page before handing the exception to the page context. The
      // finally block flushes the writer and always releases the page context.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } finally {
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
