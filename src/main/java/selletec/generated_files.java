/*
 * Serves a page that searches for and lists generated catalog files in a date range, optionally
 * limited to one destination spec. Each request gets or creates the session-scoped context bean,
 * forwards users who are not logged in to the login page and checks view privilege. It then writes
 * a header with session-timeout scripts and a breadcrumb path before the body. The doit request
 * parameter picks the search form, the result table or both, with results from
 * FileEntry.getEntries shown through TableBean. A finally block then cleans up and commits the
 * database context and writes the performance log, and afterwards any forward URL set on the GUI
 * context is followed.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.interfaces.IDateContext;
import austin.enum_.gen.FileEnum;
import austin.enum_.gen.SpecTypeEnum;
import austin.error.AustinException;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.controls.DateInputCtrl;

import java.beans.Beans;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_connectivity.common.FileEntry;

import trigo_content.controls.SpecsCtrl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Runs as an HTTP JSP servlet: the container calls _jspService once per request, and all page
 * state lives in the session context or in locals, apart from the init flag.
 */
public class generated_files extends org.apache.jasper.runtime.HttpJspBase {

 // static
 static int subMenu = austin.locale.ResourceList.PAGE_OBJ_GENERATED_FILES;

 public generated_files( ) {
 }

 static final java.lang.String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/generated_files.jsp#1 $";
 static final java.lang.String cvsTagName = "$Name:  $";


  private boolean _jspx_inited = false;


  /**
   * Synchronized so that concurrent first requests do the one-time setup only once; the setup only
   * sets the flag.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (_jspx_inited) return;
    _jspx_inited = true;

  }

  /**
   * Renders the page for one request. Output goes through a buffered writer so earlier output can
   * still be discarded before a forward. Exceptions from the page body are caught by the inner
   * handler; anything escaping it is handled by the outer catch blocks at the end.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {


    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.http.HttpSession session = null;
    Object page = this;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The charset is replaced below with the configured one, which works only because nothing
      // has been committed to the response yet.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-character buffer and autoflush; the buffer is what lets
      // out.clear() later drop the blank lines written before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
				"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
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
out.write("\n\n");
out.write("\n");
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
 // Forbids caching so the browser refetches search results and the privilege state on every visit.
 response.setHeader("Pragma", "no-cache"); response.setHeader("Expires", "-1"); response.setHeader("Cache-Control", "no-cache"); 
out.write("\n\n");
out.write("\n\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write("\n");
 // Synchronizing on the session keeps two concurrent requests from one user from each creating a
 // context. The first request stores it in session scope and later ones reuse it. A failure to
 // instantiate becomes a ServletException.
 austin.context.AustinContext ctx = null;   synchronized ( session ) {     ctx = (austin.context.AustinContext)     pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );         if ( ctx == null ){       try {         ctx = (austin.context.AustinContext) Beans.instantiate( getClass().getClassLoader(), "austin.context.AustinContext");       }         catch (Exception exc) {           throw new ServletException (" Cannot create bean of class " +  "austin.context.AustinContext", exc );       }               pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );     }     } 
out.write("\n");
   if ( !((austin.security.interfaces.ISecurityAuthenticationHandler)(ctx.getSecurityContext())).isValid() ) {
    // For users who are not logged in, the requested URI is checked and saved as the forward URL
    // so the login page can send them back here afterwards.
    HttpServletRequest fwdRequest = new austin.appsvr.current.context.FuzaoRequest(request);
    String sSavedURL = ctx.getGUIContext().validateGotoURL(fwdRequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(sSavedURL);    
out.write("\n");
 // Drops the buffered blank lines and forwards to the login page. The return skips the main try
 // block, so its database cleanup and thread unregistration do not run on this path.
 out.clear(); pageContext.forward( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");     
    return;
   }

try {
	// Registers the thread under the page URL; the matching unregisterThread call ends the finally
	// block, so the registration is closed on every path through this try.
	FuzaoThread.registerJSP(ctx.getPageURL(generated_files.subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    // The performance log is reset before the outer Page:: section opens; the finally block closes
    // and dumps it.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin ("Page::" + ctx.getPageURL(generated_files.subMenu));

    // True only when the user lacks the page's '<pageId>__view' privilege and the page is none of
    // the exempt pages listed.
    boolean noViewAccess = (generated_files.subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                              generated_files.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                              !(((austin.security.interfaces.ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess( ObjectActionInfo.getObjectActionId( ctx.getPageId(generated_files.subMenu) + "__view") )) &&
                              generated_files.subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                              generated_files.subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                              generated_files.subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                              generated_files.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ? true : false;

    // True when the page is flagged as available to Austin users only and the current context is
    // not an Austin one.
    boolean austinOnly = (ctx.getPageAustinOnlyFlag(generated_files.subMenu) && (!ctx.isAustin())) ? true : false;
    

    // Pages whose id starts with 'HELP_' are never marked invalid. An invalid context does not
    // stop the request: the header still renders, and the body shows a warning in place of the
    // page content.
    if (  (noViewAccess || austinOnly)  
       && (ctx.getPageId(generated_files.subMenu).indexOf("HELP_") != 0) 
    ) {
       ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(generated_files.subMenu);

    int compId = ctx.getCompanyId();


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
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n" );
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n" );
   AustinTimer timer = new AustinTimer(); //calculate page speeds
       // locale parameter has the form language_country_variant
       if ( null != fuzaoRequest.getParameter("locale") )
      {
          // Example: 'fr_CA' gives lang 'fr', country 'CA' and an empty variant, and 'de' sets
          // only lang. Tokens after the third are ignored, and an empty parameter yields a locale
          // whose parts are all empty.
          java.lang.String LOCALE = fuzaoRequest.getParameter("locale");
          java.lang.String lang = "";
          java.lang.String country = "";
          java.lang.String variant = "";
          java.util.StringTokenizer st = new java.util.StringTokenizer (LOCALE, "_");
             if ( st.hasMoreTokens() )
             {
                lang = st.nextToken();
                if ( st.hasMoreTokens() )
                {
                   country = st.nextToken();
                   if ( st.hasMoreTokens() )
                   {
                      variant = st.nextToken();
                   }
                }
             }
             ctx.getLocaleContext().setLocale( new java.util.Locale(lang, country, variant) );
      }

    // Bit 0 of the user's log flag turns activity logging on: flag 3 (binary 11) logs and flag 2
    // (binary 10) does not. Austin contexts log against the context's company, others against the
    // user's own company.
    if ( (((austin.security.interfaces.IUserData)(ctx.getSecurityContext())).getLogFlag() & 0x1) == 0x1 ) {
      int userId = ((austin.security.interfaces.IUserData)(ctx.getSecurityContext())).getUserId();
      int companyId = ctx.isAustin() ? compId : ((austin.security.interfaces.IUserData)(ctx.getSecurityContext())).getCompanyId();
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, generated_files.subMenu,  new java.util.Date(System.currentTimeMillis())));
    }
    
    ctx.getLocalContext().setPage(generated_files.subMenu);
    
    // The header is timed as its own section, which ends just before the body section begins.
    ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL(generated_files.subMenu));
    
     // in case you wish to override current look settings
    if ( null != fuzaoRequest.getParameter("display_look") )
    {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, generated_files.subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx));
out.write("\n\n");

  // Session lifetime in seconds, 1800 when checkInt falls back to its default, with a warning
  // window of one sixth. With 1800 the warning is 300 s, the scripts below fire after (1800 - 300)
  // * 1000 = 1500000 ms, and the prompt says 300 / 60 = 5 minutes (integer division, so 100 s
  // would show 0).
  int timeout_to = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  int timeout_warning = timeout_to / 6;

// Browser side: once the time since the last post reaches the threshold, the user is asked to
// reset the session, and a yes submits reset_session_form to /blank.jsp. Otherwise the check is
// rescheduled for the remaining time. IE4 targets a hidden iframe, and other browsers open a small
// popup that writes its own form.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((timeout_to - timeout_warning) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(timeout_warning / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((timeout_to - timeout_warning) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((timeout_to - timeout_warning) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((timeout_to - timeout_warning) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(timeout_warning / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((timeout_to - timeout_warning) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((timeout_to - timeout_warning) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((timeout_to - timeout_warning) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((timeout_to - timeout_warning) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// The breadcrumb is built in head by prepending each parent menu, so the root ends up leftmost;
// path wraps it in a one-row table.
StringBuffer path = new StringBuffer();
StringBuffer head = new StringBuffer();
TopMenu2 topMenu2 = ctx.getMenu(generated_files.subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(topMenu2.getColorSchemeName());

path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The current page's name, bold and not linked, starts as the rightmost cell.
head.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
head.append("<b><font color='#111111'>");
head.append(topMenu2.getMainPageName(ctx));
head.append("</font></b></td>");

// Example with menus Root > Section > Page: the first pass prepends a link to Section's main page,
// labelled with its main page name, plus a separator. The second pass prepends Root, labelled by
// getName because it has no parent, giving Root, separator, Section, separator, Page.
while (topMenu2.getParentMenu() != null) {

  topMenu2 = topMenu2.getParentMenu();
    
  String menuName = topMenu2.getParentMenu() == null ? topMenu2.getName() : topMenu2.getMainPageName(ctx);
  
  // head is replaced rather than inserted into, so the new parent cells land before the cells
  // already built.
  StringBuffer headTemp = head;
  head = new StringBuffer();
  
  head.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  head.append(ctx.getPageURL(topMenu2.getMainPageId()));
  head.append("'><b><font color='#111111'>");
  head.append(menuName);
  head.append("</font></b></a></td>");

  // The separator image comes from the color scheme of the page's own menu, fetched once before
  // the loop.
  head.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");

  head.append(headTemp);
  
}

path.append(head);
path.append("</tr></table>");

  

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Only pages with the add flag register themselves. The link markup is escaped for JavaScript and
// passed to LastVisitedModule.addLink in the left frame, which is reached through
// top.frames[0].frames[0].frames[0] with a null check at each level.
if (ctx.getPageAddFlag(generated_files.subMenu)) { 
String addLink = "<a class=popupMenu target=rightframe " + "href=\"" + ctx.getPageURL(generated_files.subMenu) + "\">" + "<td " + "onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(generated_files.subMenu) + "</td>" + "</a>";
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(generated_files.subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(generated_files.subMenu);
out.write("', '");
out.print( StringUtils.escapeForJS(addLink));
out.write("');\n           }\n        }\n    }\n");
} 
// Puts the breadcrumb into the parent window's path_of_active_page element when that element
// exists. The markup above uses single-quoted attributes so it can sit inside this double-quoted
// script string.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(path.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(generated_files.subMenu));
    
    ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL(generated_files.subMenu));

    // Set invalid by the access checks above: only the warning is shown. The flag is then reset to
    // true, because the context lives in the session and would otherwise block the user's next
    // page.
    if (!ctx.isValid()) {
         out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page." + "<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());

      ctx.setValid(true);
    } else {
    

out.write("\n");
out.write("\n\n\n");


// doit drives the body. When it is missing it becomes '-1' and only the search form shows.
// 'display_results', which the form posts, shows the form and the results; 'display' shows only
// the results; any other value shows only the form.
String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
String srchFromDate = StringUtils.checkString(fuzaoRequest.getParameter("srch_from_date"), "");
String srchToDate = StringUtils.checkString(fuzaoRequest.getParameter("srch_to_date"), "");
int specId = StringUtils.checkInt(fuzaoRequest.getParameter("mktspec_id"), -1);

if (!doit.equals("display")) { 

out.println(ctx.getGUIContext().getLook().displayParagraph(generated_files.subMenu, ctx.getMessage(ResourceList.SYNDICATION_INFO_SEARCH_GENERATED_FILES, null),
 ctx.getMessage(ResourceList.SYNDICATION_INFO_GEN_FILES_SEARCH_INSTRUCTIONS, null)));


// check_srch_form validates both date inputs in the browser and blocks submission with one
// combined error message if either fails.
out.write("\n\n        <script language=\"JavaScript\">\n        function check_srch_form()\n        {\n            var f = document.srch_form;\n            var s = \"\"\n                + checkDate(f, \"srch_from\", \"\", \"date from\")\n                + checkDate(f, \"srch_to\", \"\", \"date to\");\n            if (s == \"\")\n            {\n                return true;\n            }\n            showFormError(s);\n            return false;\n        }\n        </script>\n\n        <form method=post name=srch_form action=\"");
out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_GENERATED_FILES));
out.write("\" OnSubmit='return check_srch_form()'>\n            <input type=hidden name=doit value=\"display_results\">\n\n            ");
        // Two-column table with a label cell and an input cell per row. The cells array is
        // refilled for each row, and the search button row spans both columns.
        TableBean tb = new TableBean(fuzaoRequest, ctx, generated_files.subMenu, ctx.getMessage(ResourceList.SYNDICATION_INFO_SEARCH_GENERATED_FILES, null), 2, null, null, "");
        String[] cells = new String[2];
        String[] button = new String[1];

        cells[0] = ctx.getMessage(ResourceList.SYNDICATION_INFO_DATE_FROM, null);
        // The date controls and spec selector are prefilled from the submitted values, so a result
        // page keeps the user's criteria; the spec is -1 when none was given.
        cells[1] = new DateInputCtrl(ctx, "srch_from", DateInputCtrl.parseDateOnly(srchFromDate), 1) + "";
        tb.addRow(cells);
        cells[0] = ctx.getMessage(ResourceList.SYNDICATION_INFO_DATE_TO, null);
        cells[1] = new DateInputCtrl(ctx, "srch_to", DateInputCtrl.parseDateOnly(srchToDate), 1) + "";
        tb.addRow(cells);
        cells[0] = ctx.getMessage(ResourceList.SYNDICATION_LEXICON_DESTINATION_SPEC, null);
        cells[1] = new SpecsCtrl(ctx, "mktspec_id", specId + "", SpecTypeEnum.MKT_SPEC_ENUM).toString();
        tb.addRow(cells);
        button[0] = UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch_form", true);
        tb.addRow(button, new String[] {"colspan='2' align=center"});

        out.println(tb.displayTable());
        
out.write("\n\n        </form>\n");
}

if (doit.equals("display_results") || doit.equals("display")) {
out.write("\n\n");

  boolean dateError = false;
  String errorText = "";
  // An empty 'date from' falls back to a fixed lower bound; an empty 'date to' means up to the
  // current time, so a search without dates lists everything since that lower bound.
  String fromDate = StringUtils.checkString(srchFromDate, "01-JAN-2000");
  String toDate = srchToDate;
  IDateContext dc4 = ctx.getDateContext();

  // 'date from' always has a value to validate, while 'date to' is checked only when entered. Both
  // errors are gathered into one message, which is shown in place of the results.
  if (!dc4.isValid(fromDate)) {
    dateError = true;
    errorText += "- 'date from' is not valid\n";
  }
    
  if (!toDate.equals("") && !dc4.isValid(toDate)) {
    dateError = true;
    errorText += "- 'date to' is not valid\n";            
  }

  if (dateError) {
    out.println(UtilBean.showResult(ctx, "<p>" + errorText + "</p>"));
  } else {
    // Entered bounds are shifted with addDateForJava before being formatted for the database query.
    java.util.Date fromDate2 = dc4.addDateForJava(dc4.parseCurrentDate(fromDate));
    String fromDate3 = ctx.getDateContext().formatJava4DBDate(fromDate2);             
    // An empty 'date to' means the current server time, which is not shifted like the entered
    // bounds are.
    java.util.Date toDate2 = toDate.equals("") ? new java.util.Date() : ctx.getDateContext().addDateForJava(dc4.parseCurrentDate(toDate));
    String toDate3 = ctx.getDateContext().formatJava4DBDate(toDate2);

    // Fetches generated-catalog file entries for the spec and the database-formatted range; each
    // entry is a HashMap keyed by FileEnum attribute names.
    ArrayList arraylist = FileEntry.getEntries(ctx, specId, FileEnum.TYPE_GENERATED_CATALOG_ENUM.db, fromDate3, toDate3);

    // An empty list shows the 'no files found' message in place of a table.
    if (0 != arraylist.size()) {

      String[] cols = { ctx.getMessage(ResourceList.SYNDICATION_LEXICON_DESTINATION_SPEC, null),
                        ctx.getMessage(ResourceList.SYNDICATION_INFO_SEARCH_GENERATED_FILES, null),
                        ctx.getMessage(ResourceList.SYNDICATION_INFO_DATE_CREATED, null)
      };

      String[] row = new String[cols.length];

      TableBean tb = new TableBean(fuzaoRequest, ctx, generated_files.subMenu, ctx.getMessage(ResourceList.SYNDICATION_INFO_SEARCH_RESULTS, null), cols.length, cols, null);          

      for (int i = 0; i < arraylist.size(); i++) {

        HashMap rowMap = (HashMap)arraylist.get(i);
        String exportName = rowMap.get(FileEnum.ATTR_MKTPLACE_SPEC_NAME_ENUM.db) + "";
        // The creation date is parsed, shifted with addDateForDisplay and then formatted with
        // formatDateForDB for the Date Created column.
        java.util.Date genDateTemp = dc4.parseDate(rowMap.get(FileEnum.ATTR_DATE_CREATED_ENUM.db) + "");
        java.util.Date genDate = ctx.getDateContext().addDateForDisplay(genDateTemp);
        String genDateString = ctx.getDateContext().formatDateForDB(genDate);
        String summary = rowMap.get(FileEnum.ATTR_SUMMARY_ENUM.db) + "";

        // row is reused for every entry and is filled completely before each addRow.
        row[0] = "<center>" + exportName + "</center>";
        row[1] = summary;
        row[2] = "<center>" + genDateString + "</center>";
        tb.addRow(row);
      }

      out.println(tb.displayTable());

    }

  else {
      out.println(UtilBean.showResult(ctx, "<p>" + ctx.getMessage(ResourceList.SYNDICATION_INFO_NO_FILES_FOUND, null) + "</p>"));
  }

  }     
} // doit

out.write("\n\n<br>\n\n");
out.print(TableBean.displayForm(ctx, fuzaoRequest, generated_files.subMenu));
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
 
    }     ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(generated_files.subMenu));
// Client time counts from initialTime, set at the top of the header script. Server time from timer
// is appended to it and recorded per page by AustinPerformance.update. A timer failure is printed
// and ignored so the page still finishes.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
   try {
     timer.stop();
     out.println("sPerformance += \"[Server (ms): " + timer.getDiff()  + "]\";");
     AustinPerformance.update(generated_files.subMenu, timer.getDiff());
   }
   catch (Throwable t) {t.printStackTrace();}
 out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(generated_files.subMenu));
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
catch (Throwable e) {

   // The default error output is a script that sends the whole window to the static error page.
   String errorText = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

   try {
      // Only exceptions that are not AustinException are logged here.
      if ( !(e instanceof AustinException) )
      {
         Logger.getLogger("jsp.footer").error("Not an AustinException",  e );
      }
      // When exception_visible is 'true' and the context is an Austin one, the stack trace is
      // shown on the page in place of the redirect. Failures while building it are swallowed, and
      // the finally still prints whatever errorText holds.
      if ("true".equals(Configuration.getValue("exception_visible", ""))
      && ctx.isAustin()) {
java.io.CharArrayWriter charArrayWriter = new java.io.CharArrayWriter(1000);
java.io.PrintWriter printWriter = new java.io.PrintWriter(charArrayWriter);
e.printStackTrace(printWriter);
errorText = UtilBean.showError(ctx, charArrayWriter.toString());
printWriter.close();
      }
   }
   catch (Throwable ee) {}
   finally {
     out.println(errorText);
   }
} finally {
 // Cleanup order: release database resources, close the Page:: section, start a transaction, dump
 // the performance log inside it, then commit. Any failure rolls back and is logged, and cleanUp
 // runs again in either case.
 try {
    ctx.getDBContext().cleanUp();          
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(generated_files.subMenu));
    ctx.getDBContext().useTransaction(); 
    ctx.getPerfLog().dump();     
    ctx.getDBContext().commit();   
 } 
 catch (Throwable t) {
    ctx.getDBContext().rollback();     
    t.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", t );
 }
 finally {
    ctx.getDBContext().cleanUp();
 }
// Ends the thread registration made at the start of the try, after errors as well.
FuzaoThread.unregisterThread();

 }
   // A forward URL set during the request is followed only after cleanup. Its parameters become a
   // query string: {a=1, b=2} gives '?a=1&b=2', ordered as the HashMap iterates, with keys and
   // values appended as they are.
   if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {
   StringBuffer sbQueryString = new StringBuffer("");   
   HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
   if ( null != forwardParams && forwardParams.size() > 0 ) {
      int ii = 0;
      for (java.util.Iterator it = forwardParams.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry)it.next();
        String key = (String)entry.getKey();
        String val = (String)entry.getValue();
        if ( 0 == ii ) {
           sbQueryString.append("?" + key + "=" + val + "");
        }
        else {
           sbQueryString.append("&" + key + "=" + val + "");        
        }
    ii++;
      } 
   }   
 // Buffered output is discarded before forwarding; this depends on the buffer not having been
 // flushed yet.
 out.clear(); pageContext.forward(  ctx.getGUIContext().getJSPForwardURL() + sbQueryString.toString()  );

} else {
out.write("\n");
out.write("\n");
out.write("\n");
}
 
    } catch( Exception t ) {

      // For exceptions that escape the page, buffered output is dropped and the page context
      // routes to error handling. Errors pass through unchanged, and other throwables are wrapped
      // in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();

      if (pageContext != null) pageContext.handlePageException(t);

    } catch( Error t ) {
      throw t;
    } catch( Throwable t ) {
      throw new ServletException(t);
    } finally {
      // Flushes the remaining output and returns the page context to the factory on every exit,
      // including the early return after the login forward.
      if( out instanceof JspWriterImpl ) {
         ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
