/*
 * Serves the web service transaction search page: it checks that the session is signed in and
 * allowed to view the page, then writes the page header, a search form with two arrival dates, and
 * a table of matching transactions with buttons to view each request and response document. One
 * AustinContext, kept in the session under "ctx", carries security, locale, GUI, performance and
 * database state through every step. The body runs inside a try whose catch writes a redirect to
 * the error page and whose finally closes the performance log and the database context. After
 * that, any forward URL set on the GUI context during the request is followed.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenWbsWtrTransaction;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.ViewDocStoreDocWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.DateInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

import trigo_connectivity.common.WebService;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class transaction_console extends HttpJspBase {

  /**
   * Page id for this view; it selects the page URL, access rights, menu, table settings and
   * performance entries used throughout the request.
   */
  static int subMenu = ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE;

  /**
   * Set once by _jspx_init and never cleared, so the init body runs only on the first request to
   * this servlet instance.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so two first requests cannot both see the flag as false; here the init body only
   * flips that flag.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  // Escapes a value for use inside a quoted HTML attribute
  private static String escapeHtmlAttr(String value) {
    String s = value == null ? "" : value;
    StringBuffer escaped = new StringBuffer(s.length());
    // Example: a"b<c becomes a&quot;b&lt;c. Every other character is copied unchanged.
    for (int k = 0; k < s.length(); k++) {
      char ch = s.charAt(k);
      switch (ch) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  /**
   * Runs once per request; the outer try releases the page context in its finally whether the page
   * rendered, forwarded or failed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Buffered writer of 8192 chars with autoflush, so out.clear() before a forward can still
      // discard what has been written so far.
      response.setContentType("text/html;charset=ISO-8859-1");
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
      out.write("\n\n");
      out.write("\n\n");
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
      // Three headers together stop browsers and proxies from caching the page, so each visit runs
      // a fresh search.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the content type set above; the charset sent to the browser is
      // Const.CHARSET_VALUE.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');

AustinContext austinContext = null;
// Locking the session stops two parallel requests of one user from each creating and storing their
// own context; the first one stores it and later ones reuse it.
synchronized(session) {
    austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (austinContext == null){
        try {
            austinContext = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
    }
}
      out.write('\n');
      
  // check authentication
  if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid())
  {
      // Keeps the requested URI so the login page can send the user back here after a successful
      // sign-in.
      HttpServletRequest f_request1 = new FuzaoRequest(request);
      String gotoURL = "";
      gotoURL = austinContext.getGUIContext().validateGotoURL(f_request1.getRequestURI());
      austinContext.getGUIContext().setJSPForwardURL(gotoURL);
      
      out.write('\n');
      // Drops the buffered output so the forward starts with an empty response; return then skips
      // the whole page body.
      out.clear();
      pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      return;
  }

  try
  {
      TopMenu2 topMenu2 = null;

      // Registers the current thread for this page; the finally block below undoes it with
      // unregisterThread.
      FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
      FuzaoRequest f_request = new FuzaoRequest(request);       
      austinContext.getPerfLog().reset();
      // Opens the page-wide timer entry that the finally block closes with end() before dump().
      austinContext.getPerfLog().begin("Page::"+austinContext.getPageURL(subMenu));

      //Check if the user has access to the page based on ObjectAction mapped with the page.
      //The no-privilege and sign-out pages are always authorized
      boolean authorized = false;
      // A page is authorized if it is one of two fixed pages or the user holds the
      // "<pageId>__view" object action; the next if adds more pages that pass without any check.
      if (subMenu==ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu==ResourceList.PAGE_OBJ_SIGN_OUT || 
              ((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")))
      {
          authorized = true;
      }

      //These pages are always authorized
      if(subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || subMenu==ResourceList.PAGE_OBJ_RENDERER || subMenu==ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu==ResourceList.PAGE_OBJ_SIGN_OUT){
              authorized=true;
      }

      // If Page Austin flag is set to true, only austin users can access the page
      boolean validPageAustin = false;
      // Despite its name, validPageAustin being true means access is refused: the page is
      // restricted to Austin users and this user is not one.
      if (austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin())
      {
          validPageAustin = true;
      }

      // help pages are never marked invalid
      if ((!authorized || validPageAustin) && austinContext.getPageId(subMenu).indexOf("HELP_")!=0)
      {
          // The invalid flag is read later in the body, where the page prints a warning instead of
          // the search.
          austinContext.setValid(false);
      }

      // save current page id to context
      austinContext.getGUIContext().setCurrentSubMenu(subMenu);
      // Company id of the context, used for the activity log when the user is an Austin user.
      int companyId = austinContext.getCompanyId();

      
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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Started here and stopped near the footer, so the server time shown covers header and body
  // rendering.
  AustinTimer timer=new AustinTimer();

  //set locale based on request parameter
  if(null != f_request.getParameter("locale"))
  {
      String language = "";
      String country = "";
      String variant = "";
      // Splits the locale parameter on underscores: "en_US" gives language en, country US, empty
      // variant; "fr" gives language fr with empty country and variant; tokens past the third are
      // ignored.
      StringTokenizer st = new StringTokenizer(f_request.getParameter("locale"), "_");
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
      Locale locale = new Locale(language, country, variant);
      austinContext.getLocaleContext().setLocale(locale);
  }
        
  //log page access record
  if ((1&((IUserData)austinContext.getSecurityContext()).getLogFlag())==1)
  {
      // Only bit 1 of the log flag matters: a flag of 3 gives 3&1 = 1 and logs the visit, a flag
      // of 2 gives 0 and does not.
      int userId = ((IUserData)austinContext.getSecurityContext()).getUserId();
      // Austin users log under the context's current company, other users under the company of
      // their own account.
      int co_id = austinContext.isAustin() ? companyId : ((IUserData)austinContext.getSecurityContext()).getCompanyId();

      // One activity row per page view, holding user, company, page id and the current time.
      GenSecLogUseractivity genSecLogUseractivity = new GenSecLogUseractivity(userId, co_id, subMenu, new Date());
      GenSecLogUseractivityTable.insert(austinContext, genSecLogUseractivity);        
  }

  // Records the current page on the local context before the header is built.
  austinContext.getLocalContext().setPage(subMenu);

      austinContext.getPerfLog().begin("Page::Header::"+austinContext.getPageURL(subMenu));
      
      
  // Display user defined look
  if (null != f_request.getParameter("display_look"))
  {
       String lookName = f_request.getParameter("display_look");
       // Builds the named look before the header is written, so the style sheet printed below
       // comes from that look.
       austinContext.getGUIContext().buildLook(lookName);
  }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(austinContext, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.print(austinContext.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(austinContext));
      out.write("\n\n");

    // Timeout in seconds, with 1800 used when the setting is absent or not an int.
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // 30 min by default
    // With the default 1800 s, warnBefore is 300 s, so the warning fires after (1800 - 300) * 1000
    // = 1,500,000 ms and says 300/60 = 5 minutes remain.
    int warnBefore = max_inactive_interval / 6;
    
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Delay in milliseconds until the warning; when the user confirms, a form is posted to
      // /blank.jsp, which counts as server activity for the session.
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warnBefore/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warnBefore/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warnBefore)* 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // activePageTitle ends up as a one-row table that shows the menu path to this page.
    StringBuffer activePageTitle = new StringBuffer();
    StringBuffer activePageLinks = new StringBuffer();
    StringBuffer lastLinks = null;

    // Starts from this page's menu node; the loop below walks up through its parents.
    topMenu2 = austinContext.getMenu(subMenu);
    IColorScheme colorScheme = austinContext.getGUIContext().getColorScheme(topMenu2.getColorSchemeName());
    activePageTitle.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    activePageLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    activePageLinks.append("<b><font color='#111111'>" + topMenu2.getMainPageName(austinContext) + "</font></b></td>");

    // Traverse main level to the top most parent
    while (topMenu2.getParentMenu() != null)
    {
        // Each step puts the parent's link and a separator in front of everything built so far:
        // for page C under B under A the cells go C, then B > C, then A > B > C.
        topMenu2 = topMenu2.getParentMenu();
        // Only the top node, which has no parent, is labelled with its menu name; every other
        // level uses its main page name.
        String menuLabel = null == topMenu2.getParentMenu() ? topMenu2.getName() : topMenu2.getMainPageName(austinContext);
        lastLinks = activePageLinks;
        activePageLinks = new StringBuffer();
        activePageLinks.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + austinContext.getPageURL(topMenu2.getMainPageId()) + "'><b><font color='#111111'>" + menuLabel + "</font></b></a></td>" );
        activePageLinks.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(austinContext) + "</td>");

        // Last link will automatically append everything except for the Module Link
        activePageLinks.append(lastLinks);
    }
    // append to final string buffer
    activePageTitle.append(activePageLinks);
    // The finished markup is written into a JavaScript string below, so it is built here with
    // single-quoted attributes only.
    activePageTitle.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      
               // Only pages with the add flag register a bookmark link in the left frame's last
               // visited module list.
               if (austinContext.getPageAddFlag(subMenu))
               {
                   String url = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">" +
                       "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                       austinContext.getPageTitle(subMenu) + "</td></a>"; 
       
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinContext.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link markup is escaped for a JavaScript string because it is passed as a quoted
      // argument to addLink.
      out.print(StringUtils.escapeForJS(url));
      out.write("');\n           }\n        }\n    }\n");

        } // if add flag
        
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Puts the menu path into the parent window's path_of_active_page element, if that element
      // exists.
      out.print(activePageTitle.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

      austinContext.getPerfLog().end("Page::Header::"+austinContext.getPageURL(subMenu));
      austinContext.getPerfLog().begin("Page::Body::"+austinContext.getPageURL(subMenu));
      if (!austinContext.isValid())
      {
          // Shown when an access check above marked the context invalid; the flag is then set back
          // to true so the next page of the session starts valid.
          out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(austinContext.getGUIContext().getLook().endParagraph());
          // reset isValid
          austinContext.setValid(true);
      }
      else
      {
        
      out.write('\n');
      out.write("\n\n");
      out.write('\n');

// The transaction id defaults to an empty string, while the two dates stay null when not posted.
String wtrId = StringUtils.checkString(f_request.getParameter("srch_by_wbs_id"), "");
String fromDate = f_request.getParameter("srch_from_date");
String toDate = f_request.getParameter("srch_to_date");
String doit = StringUtils.checkString(f_request.getParameter("doit"), "");

// True only on a first visit with a transaction id and no from date that is not a reload; in that
// case the form is prefilled and no search runs.
boolean setDefaultDates = fromDate == null && !"true".equals(f_request.getParameter("reload")) && !"".equals(wtrId);

// Carries the current search values into later form posts so paging, sorting and actions keep the
// same filter; null dates become empty values.
String hiddenInputs = 
    "<input type=hidden name=srch_by_wbs_id value=\"" + escapeHtmlAttr(wtrId) + "\">\n" +
    "<input type=hidden name=srch_from_date value=\"" + escapeHtmlAttr(fromDate) + "\">\n" +
    "<input type=hidden name=srch_to_date value=\"" + escapeHtmlAttr(toDate) + "\">\n";

Calendar c = Calendar.getInstance();
Date defaultFromDate = null;
Date defaultToDate = null;

// Default range is the last seven days: from today minus 7 days to today, each shifted by
// addDateForDisplay.
if (setDefaultDates) {
    c.setTime(new Date()); 
    c.add(Calendar.DATE, -7);  
    defaultFromDate = austinContext.getDateContext().addDateForDisplay(c.getTime());
    
    // Cleared so the date control takes the default date instead of a posted value.
    fromDate = ""; // set it empty to force reset of initial value
} 

if (setDefaultDates) {
    c.setTime(new Date()); 
    defaultToDate = austinContext.getDateContext().addDateForDisplay(c.getTime());
    
    toDate = ""; // set it empty to force reset of initial value
}

Form f_srch_form = new Form(austinContext, "srch_form");

// Both controls get the default dates, which are null unless defaults were set above, and are then
// filled from the request by populateCtrls.
DateInputCtrl ctrl_srch_from = new DateInputCtrl(austinContext, "srch_from", defaultFromDate, 1, DateInputCtrl.DATES_PAST);
f_srch_form.addCtrl(ctrl_srch_from);

DateInputCtrl ctrl_srch_to = new DateInputCtrl(austinContext, "srch_to", defaultToDate, 1, DateInputCtrl.DATES_PAST);
f_srch_form.addCtrl(ctrl_srch_to);

// Reads the posted date fields into the controls after they are added to the form.
f_srch_form.populateCtrls(f_request);

      out.write("\n\n<form method=post name=srch_form action=\"");
      out.print(Tools.getURL(austinContext, subMenu));
      out.write("\" onsubmit='return check_srch_form()'>\n\n");

// Filter rows have two cells, label and control; the array is refilled and reused for each addRow.
String[] aData = new String[2];

TableBean tb_filter = new TableBean(f_request, austinContext, subMenu, "Web Service Transaction Search", aData.length, null, null, "");

// From Date
aData[0] = "Arrival Date From:";
aData[1] = ctrl_srch_from + "";
tb_filter.addRow(aData);

// To Date
aData[0] = "Arrival Date To:";
aData[1] = ctrl_srch_to + "";
tb_filter.addRow(aData);

// The search button row has one cell that spans both columns.
aData = new String[1];
aData[0] = "<center>" + UtilBean.getSubmitButton(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch_form", true) + "</center>";
tb_filter.addRow(aData, new String[]{"colspan=2"});

out.println(tb_filter.displayTable());

// Sends the transaction id back with the search form so it survives a new date search.
out.println("<input type='hidden' name='srch_by_wbs_id' value=\"" + escapeHtmlAttr(wtrId) + "\">");
out.println("</form>");

// The search runs with the raw date strings from the request, which may be null when the form was
// not posted.
if (!setDefaultDates) {
    // Search the transactions given input parameters
    GenWbsWtrTransaction[] aData2d = WebService.getTransactions(austinContext, wtrId, fromDate, toDate);

    String[] cols2c = new String[3]; 
    cols2c[0] = "Arrival Time"; 
    cols2c[1] = "Request"; 
    cols2c[2] = "Response"; 

    // Only the arrival time column can be sorted, and it is also the default sort column below.
    boolean[] bSort = new boolean[]{true, false, false};

    TableBean tb2 = new TableBean(f_request, austinContext, subMenu, "Web Service Transactions", cols2c.length, cols2c, null, "");
    
    tb2.setSortColumns(bSort);
    tb2.setConfigurable(true);
    tb2.setMsgIfEmpty("No Transactions Found");
    tb2.setDefaultSortColumn(0);
    
    for (int q=0;q<aData2d.length;q++)
    {
        GenWbsWtrTransaction t = aData2d[q];
        
        // Arrival time is shifted for display before formatting; an empty result is shown as N/A.
        String arrivalTime = austinContext.getDateContext().formatJava4DBDateTime(austinContext.getDateContext().addDateForDisplay(t.getArrivalTime()));
        
        if (arrivalTime.length() == 0) {
            arrivalTime = "N/A";
        }
            
        String requestValue = "N/A";
        // A view button is added only when a document path exists; a null or empty path shows N/A.
        if (t.getIncomingPath() != null && t.getIncomingPath().length() > 0) {
            ViewDocStoreDocWA viewRequestButton = new ViewDocStoreDocWA(austinContext, t.getIncomingPath());
            requestValue = viewRequestButton.getSubmit(true);
        }
        
        String responseValue = "N/A";
        if (t.getOutgoingPath() != null && t.getOutgoingPath().length() > 0) {
            ViewDocStoreDocWA viewResponseButton = new ViewDocStoreDocWA(austinContext, t.getOutgoingPath());  
            responseValue = viewResponseButton.getSubmit(true);
        }
        
        // Each row holds arrival time, request cell and response cell, matching the three header
        // columns.
        tb2.addRow(new String[]{arrivalTime, requestValue, responseValue});
    }
    out.println(tb2.displayTable());
}

      out.write("\n\n    ");
      // Writes the table helper form with the current search values so table actions repost the
      // same filter.
      out.print(TableBean.displayForm(austinContext, subMenu, hiddenInputs));
      out.write("\n    ");
      out.print(ViewDocStoreDocWA.getFormAndJS(austinContext, null));
      out.write("\n\n    <form method=post name=local_action_form action='");
      out.print(Tools.getURL(austinContext, subMenu));
      out.write("'>\n        <input type=hidden name=doit>\n        <input type=hidden name=message_id>\n        ");
      // The same hidden search values go into local_action_form, so submit_request_response keeps
      // the filter.
      out.print(hiddenInputs);
      out.write("\n    </form>\n\n<script language=\"JavaScript\">\n\nfunction submit_request_response(message_id)\n{\n    document.local_action_form.doit.value = \"request_response\";\n    document.local_action_form.message_id.value = message_id;\n    document.local_action_form.submit();\n    return true;\n}\n\n\nfunction check_srch_form()\n{\n    // need to add date check to prevent \"search from date\" to be later than \"search to date\"\n    return true;\n    //        var f = document.srch_form;\n    //        var s = \"\"\n    //        + checkDate(f, \"srch_from\", \"\", \"Date From\")\n    //        + checkDate(f, \"srch_to\", \"\", \"Date To\");\n    //        if (s == \"\")\n    //        return true;\n    //        showFormError(s);\n    //        return false;\n}\n</script>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
      
  }
      // Closes the body timer opened after the header, for both the warning branch and the search
      // branch.
      austinContext.getPerfLog().end("Page::Body::"+austinContext.getPageURL(subMenu)); 
      
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
      // Timing failures are only printed, so they cannot stop the footer from being written.
      try 
      { 
          timer.stop(); 
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";"); 
          AustinPerformance.update(subMenu,timer.getDiff()); 
      } 
      catch (Throwable t)
      { 
          t.printStackTrace(); 
      }
      
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
      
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
      
  } // try 
  catch (Throwable t)
  {
      // Default error output sends the whole browser window to the static error page.
      String errorRedirectJS = "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
      "</script>\n";

      try {
          // Exceptions of type AustinException are not logged here; all others are logged under
          // jsp.footer.
          if (!(t instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", t);
          }
          // The stack trace is shown in place of the redirect only when exception_visible is
          // "true" and the user is an Austin user.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin()) {
            CharArrayWriter caw = new CharArrayWriter(1000); 
            PrintWriter pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            errorRedirectJS = UtilBean.showError(austinContext, caw.toString());
            pw.close();
          }
      }
      catch (Throwable t2) {}
      finally {
          // Written in finally so the redirect or the error text is output even if logging or
          // building the trace fails.
          out.println(errorRedirectJS);
      }
  } // catch
  finally {
      // Runs on success and on failure, closing the page timer and storing the performance log in
      // its own transaction.
      try {
          austinContext.getDBContext().cleanUp();
          austinContext.getPerfLog().end("Page::"+austinContext.getPageURL(subMenu));
          // Commit is used so if any changes made to performance are kept
          austinContext.getDBContext().useTransaction();
          // The performance data is written between useTransaction and commit, so a failure here
          // rolls it back.
          austinContext.getPerfLog().dump();
          austinContext.getDBContext().commit();
      } catch (Throwable t) {
         // A failed commit is rolled back and logged; cleanUp below runs in both cases.
         austinContext.getDBContext().rollback();
         t.printStackTrace();
         Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      } finally {     
          austinContext.getDBContext().cleanUp();
      }
          
      // Undoes registerJSP from the start of the request.
      FuzaoThread.unregisterThread();
  }

      // no context or no forward URL set
      if (null == austinContext || null == austinContext.getGUIContext() || !austinContext.getGUIContext().isJSPForwardSet())
      {   
      
      out.write('\n');
      out.write('\n');
      out.write('\n');
      
          // Without a forward URL the page is complete and nothing more is sent.
          return;      
      }

      // get forward params in prepare for forwarding
      StringBuffer forwardParams = new StringBuffer("");
      // Forward parameters are appended to the URL in the map's iteration order.
      HashMap jspForwardParams = austinContext.getGUIContext().getJSPForwardParams();
      if (null != jspForwardParams && jspForwardParams.size() > 0)
      {
          // append '?' to query string to start off parameter list
          int paramCounter = 0;
          // Keys and values are cast to String and appended as they are, without URL encoding.
          for (Map.Entry paramEntry : (Set<Map.Entry>) jspForwardParams.entrySet())
          {
              String paramKey = (String)paramEntry.getKey();
              String paramValueString = (String) paramEntry.getValue();

              // The first pair opens the query with '?', later pairs use '&': {a=1, b=2} gives
              // "?a=1&b=2".
              if (paramCounter==0)
              {
                  forwardParams.append("?" + paramKey + "=" + paramValueString + "");
              }
              else
              {
                  forwardParams.append("&" + paramKey + "=" + paramValueString + "");
              }
              paramCounter++;
          }
      }
      
            
      // Drops the rendered page so only the target of the forward reaches the client.
      out.clear();
      pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + forwardParams.toString());

    } catch (Exception ex) {
        // Discards buffered output before the container's error page is shown.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
        // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
        throw err;
    } catch (Throwable t) {
        throw new ServletException(t);
    } finally {
        // Flushes whatever is still buffered, then returns the page context to the factory.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
