/*
 * Serves an HTML page where a signed-in user picks a report script, names or chooses an
 * input-parameter document and picks a distribution, then creates a report instance from them.
 * Each request gets or creates a per-session AustinContext and forwards to the login page if the
 * security context is invalid. Otherwise it checks page access, optionally switches locale and
 * logs activity, writes a header with session-timeout scripts and a breadcrumb path, then writes
 * either a denial notice or the select-bean form with its save and create steps, followed by a
 * timing footer. Past the login check, a finally block cleans up the DB context and dumps the perf
 * log; then any forward URL set on the GUI context is followed with its parameters appended.
 */
package syvilor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.InputParamsDocBean;
import austin.austinBeans.ScriptBean;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenRptRpiReportInstance;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectDistribution;
import austin.selectBeans.SelectScript;
import austin.selectBeans.SelectTextFieldBean;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_connectivity.common.Distribution;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class report_def extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Page resource id that keys every per-page lookup below: URL, title, page id, access and add
     * flags, menu and perf-log labels.
     */
    static int subMenu = ResourceList.PAGE_OBJ_REPORT_DEF;
    
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_report/jsp/report_def.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
  private boolean _jspx_inited = false;

  /**
   * Only flips the flag on the first call; nothing else is set up, and synchronization keeps
   * concurrent first requests from racing on it.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // This content type is later replaced by the one built from Const.CHARSET_VALUE, which wins
      // because nothing has been sent yet.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments give no error page URL, require a session, and use an 8192-byte buffer with
      // autoflush; the buffer must stay uncommitted for the later out.clear() and forward calls to
      // work.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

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
      out.write("\n\n");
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

        // The page reflects live session and form state, so all three headers tell browsers and
        // proxies not to reuse a cached copy.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");

    /* add AustinContext object to individual session */
    AustinContext context;

    // Locking the session keeps two concurrent requests from the same user from each creating a
    // context and one overwriting the other in session scope.
    synchronized(session) {
      if( (context = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null ) {
          try {
                context = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    
          } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }

          pageContext.setAttribute("ctx", context, PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n");
 // The requested URI goes through validateGotoURL and is stored as the forward target before the
 // forward to the login page. out.clear() drops the whitespace already buffered so the forward can
 // proceed; the return still passes through the outer finally that releases the page context.
 if (!context.getSecurityContext().isValid() ) { 

FuzaoRequest requestX = new FuzaoRequest(request);
String sGotoURL = context.getGUIContext().validateGotoURL(requestX.getRequestURI());
context.getGUIContext().setJSPForwardURL(sGotoURL);

      out.write("\n");
 out.clear(); 
      pageContext.forward(austin.menu.Tools.getURL(context, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
 } 
 try { 

        // Ties this page to the current thread; unregisterThread in the inner finally undoes it.
        FuzaoThread.registerJSP(context.getPageURL(subMenu));

        FuzaoRequest requestX = new FuzaoRequest(request);
        //record the execution time
        context.getPerfLog().reset();
        // The reset plus this begin make the log time only this request; the matching end and dump
        // happen in the inner finally.
        context.getPerfLog().begin("Page::" + context.getPageURL(subMenu));
 
        // page access
        boolean bNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                            !context.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(context.getPageId(subMenu) + "__view")) &&
                            (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&            
                            (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&                                                                        
                            (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&            
                            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

        // Pages flagged for isAustin() contexts only are refused to every other context.
        boolean bAustinOnly = context.getPageAustinOnlyFlag(subMenu) && !context.isAustin();

        // indexOf("HELP_") != 0 exempts ids that start with HELP_; for "HELP_REPORT" indexOf is 0,
        // so the page is never denied.
        boolean bDenied = (bNoAccess || bAustinOnly) 
            && (context.getPageId(subMenu).indexOf("HELP_") != 0);
        // The context stays invalid while the denial notice is built and is set valid again right
        // after it.
        if (bDenied) 
           context.setValid(false);

        context.getGUIContext().setCurrentSubMenu(subMenu);

        // Page properties
        int companyId          = context.getCompanyId();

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
 
    AustinTimer austinTimer = new AustinTimer();

    // The locale parameter is split on underscores: "en_US" gives language "en", country "US" and
    // variant "". Missing parts stay empty, and because StringTokenizer skips empty tokens,
    // "en__X" yields country "X" rather than a variant.
    if (null != requestX.getParameter("locale")) {
      String locale = requestX.getParameter("locale");
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(locale, "_");
      
      if (st.hasMoreTokens()) {
        language = st.nextToken();
        if (st.hasMoreTokens()) {
          country = st.nextToken();
          if (st.hasMoreTokens()) {
            variant = st.nextToken();
          } // end if has more params
        } // end if has more params
      } // end if has more params

      context.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
    } // end if locale

    // Activity Logs (bit 1 of the log flag)
        if (1 == (1 & context.getSecurityContext().getLogFlag())) {
          int userId = context.getSecurityContext().getUserId();
          // A context with isAustin() true logs against the company currently selected in the
          // context; any other user logs against the company in its own security context.
          int activityCompanyId;
          if (context.isAustin())
            activityCompanyId = companyId;
          else
            activityCompanyId = context.getSecurityContext().getCompanyId();
            
          GenSecLogUseractivityTable.insert(context, new GenSecLogUseractivity(userId, activityCompanyId, subMenu, new java.util.Date()));
        } //end activity line        

    context.getLocalContext().setPage(subMenu);

        context.getPerfLog().begin("Page::Header::" + context.getPageURL(subMenu));
 // The look is rebuilt before the header is written, so the stylesheet printed below already
 // reflects the requested display_look.
 if (null != requestX.getParameter("display_look")) { 
 context.getGUIContext().buildLook(requestX.getParameter("display_look")); 
 } // end if display_look 
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(context, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(context.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(context) );
      out.write("\n\n");
 
    // Timeout in seconds with 30*60 passed to checkInt as the fallback; the warning is a sixth of
    // it. With 1800 the warning is 300, timers fire after (1800-300)*1000 = 1500000 ms and the
    // prompt says 300/60 = 5 minutes.
    int maxInactiveInterval   = austin.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);    
    int nWarning              = maxInactiveInterval/6;    
      // Each reset function checks the time since the last post: past the threshold it asks the
      // user and submits a form to /blank.jsp to renew the session; otherwise it re-arms itself
      // for the remaining milliseconds.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( nWarning/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      // The popup variant writes a tiny window holding its own form and confirm script, which
      // re-arms the opener's timer after a submit.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( nWarning/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      // The IE4 path submits the reset form into a hidden zero-size iframe so the current page is
      // not navigated away.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval-nWarning)*1000 );
      out.write(");\n    }\n</script>\n");
      out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(context) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
    // Builds the breadcrumb: it starts with the current page name, bold and unlinked, then walks
    // up the parent menus, prepending a linked cell and separator image for each, so the final
    // order runs from the top menu down to this page.
    StringBuffer pathTable = new StringBuffer();
    StringBuffer pathInfo  = new StringBuffer();
    TopMenu2 topMenu = context.getMenu(subMenu);
    IColorScheme scheme = context.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
    
        pathTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        pathInfo.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        pathInfo.append("<b><font color='#111111'>");
        pathInfo.append(topMenu.getMainPageName(context));
        pathInfo.append("</font></b></td>");
        
        while(topMenu.getParentMenu() != null)
        {
            topMenu = topMenu.getParentMenu();
            
            String item;
            // The top-level menu, which has no parent, is shown by its name; intermediate menus
            // use their main page name.
            if (null == topMenu.getParentMenu())
                item = topMenu.getName();
            else
                item = topMenu.getMainPageName(context);

            // The path built so far is saved and appended after the new parent cell, which is how
            // each step prepends instead of appending.
            StringBuffer images = pathInfo;                         
            pathInfo = new StringBuffer();
            pathInfo.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            pathInfo.append(context.getPageURL(topMenu.getMainPageId()));
            pathInfo.append("'><b><font color='#111111'>");
            pathInfo.append(item);
            pathInfo.append("</font></b></a></td>");
            pathInfo.append("<td valign='middle'>" + scheme.getSeparatorImgTag(context) + "</td>");                        
            
            pathInfo.append(images);
        } 
        
        pathTable.append(pathInfo);        
        pathTable.append("</tr></table>"); 

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the page add flag is set, the script adds a link for this page to the left frame's
 // LastVisitedModule, but only if every frame in that chain exists. The link HTML is escaped for
 // JavaScript before it is embedded.
 if (context.getPageAddFlag(subMenu) ) { 
    String str = "<a class=popupMenu target=rightframe href=\"" + context.getPageURL(subMenu) + "\">" +
                      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + context.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( context.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( austin.util.StringUtils.escapeForJS(str) );
      out.write("');\n           }\n        }\n    }\n");
 } // end if page add flag 
      // Pushes the breadcrumb into the parent document's path_of_active_page element when that
      // element is present.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pathTable.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

    context.getPerfLog().end("Page::Header::" + context.getPageURL(subMenu));
    context.getPerfLog().begin("Page::Body::" + context.getPageURL(subMenu));

// Denied users get only a warning paragraph; the form and its database steps are skipped, and
// validity is restored for later use of the context.
if( bDenied ) { 
    out.println(context.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(context.getGUIContext().getLook().endParagraph());
    context.setValid(true);
} else {

      out.write("\n");
      out.write("\n\n");
 
// Defaults to "edit_report"; only the value "new_report" changes anything, by clearing the
// document name.
String doit = StringUtils.checkString(requestX.getParameter("doit"), "edit_report");

BackLink backLink = new BackLink(requestX);
backLink.addNewLink(Tools.getURL(context,subMenu), " Create/Edit Report", "");

// The beans come from the session basket, so choices made on earlier submits carry over to this
// request.
ScriptBean             scriptBean           = SessionBeanBasket.getScriptBean(context, 18);
InputParamsDocBean     inputParamsDocBean   = SessionBeanBasket.getInputParamsDocBean(context);
Distribution           distribution         = SessionBeanBasket.getDistribution(context);

//create select beans
SelectScript scriptSelect     = new SelectScript(context, scriptBean, 1);
SelectTextFieldBean    docNameSelect   = new SelectTextFieldBean(context, inputParamsDocBean, "sel_params_doc_name", "'\"<>/");                
SelectDistribution     distributionSelect = new SelectDistribution(context, distribution);                

// The type labels are set on every request, and the document bean is tied to the chosen script
// before the manager reads the request.
scriptBean.setType("Report Type");
inputParamsDocBean.setType("Report Name");
inputParamsDocBean.setForScript(context, scriptBean);

// The three select beans go to the manager in this order: script, document name, distribution.
ISelectBean[] selectBeans = new ISelectBean[]{scriptSelect, docNameSelect, distributionSelect};
SelectBeanManager selectManager = new SelectBeanManager(context, requestX, subMenu, " Create/Edit Report", "", false, selectBeans);

if ("new_report".equals(doit)) {
  inputParamsDocBean.setName("");
}; // end if new_report

//call for edit
if (selectManager.isBeanSelected(docNameSelect) ) {
  inputParamsDocBean.setName(StringUtils.replaceString(docNameSelect.getElementValue(),"/", ""));
  inputParamsDocBean.setInputSpecId(scriptBean.getInputSpecId());
  context.getDBContext().useTransaction();
  inputParamsDocBean.toDB(context);
  context.getDBContext().commit();
} // end if edit report

// Once every selection is complete, one report instance is built from the script name, document
// name, distribution id and company and inserted in a transaction; on any exception the
// transaction is rolled back, the error logged and a failure message shown instead.
if (selectManager.isComplete()) {
  System.out.println( "reportParamsDocBean is [" + inputParamsDocBean + "]");
  context.getDBContext().useTransaction();
  try {  
    GenRptRpiReportInstance reportInstance = new GenRptRpiReportInstance(context.getCompanyId(), -1, scriptBean.getName(), inputParamsDocBean.getName(), distribution.getDistributionId(), -1);
    context.getReportMgr().buildReport(reportInstance).insert();
    context.getDBContext().commit();
    out.println(UtilBean.showResult(context, "The report was successfully created."));
  } catch (Exception e) {
    context.getDBContext().rollback();
    Logger.getLogger("jsp.report_def").error("report_def: Could not insert report!!!:", e);
    out.println(UtilBean.showResult(context, "Failed to create the report."));
  }
} // end if complete

      out.write("\n\n");
      // Rendered after the save and create steps so the form shows the state they left behind.
      out.print( selectManager.render(subMenu, "Create/Edit Report", "") );
      out.write("\n\n");
      out.print( backLink.displayBackTable(context) );
      out.write("\n<p>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }
        // Closes the body timer for both the denied and the form branch.
        context.getPerfLog().end("Page::Body::" + context.getPageURL(subMenu));
      // The client script measures browser time from initialTime; the server part appends this
      // request's elapsed time and records it per page. Any Throwable here is only printed so the
      // footer still gets written.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try {
          austinTimer.stop();
          out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
          AustinPerformance.update(subMenu, austinTimer.getDiff());
  } catch (Throwable ee) {
        ee.printStackTrace();
  }
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(context.getGUIContext().getLook().displayBottomRow(subMenu) );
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
    } catch (Throwable err) {
        // The default reply is a script that sends the top window to the static error page.
        String sMsg = "<script language=\"JavaScript\">\n" +
                      "top.document.location.href = \"" + Tools.getURL(context, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                      "</script>\n";

        try {
          // Errors that are not AustinException are logged before the reply is chosen.
          if (!(err instanceof AustinException)) 
              Logger.getLogger("jsp.footer").error("Not an AustinException", err);

          // The stack trace replaces the redirect only when exception_visible is "true" and
          // isAustin() is true; failures while building it are swallowed and the finally still
          // prints whatever sMsg holds.
          if ("true".equals(
                austin.util.Configuration.getValue(
                  "exception_visible", "")
                ) && context.isAustin() ) {
                
             CharArrayWriter charWriter = new CharArrayWriter (1000);
             PrintWriter    printWriter = new PrintWriter     (charWriter);
             err.printStackTrace(printWriter);

             sMsg = UtilBean.showError(context, charWriter.toString());
             printWriter.close();
          }
        } catch (Throwable t) {
          
        } finally {
           out.println(sMsg);
        }
    } finally {                                                                                                                         
      try {
        // cleanUp runs before the perf dump opens its own transaction; on failure that transaction
        // is rolled back, and cleanUp runs again in every case so no DB state outlives the
        // request.
        context.getDBContext().cleanUp();
        context.getPerfLog().end("Page::" + context.getPageURL(subMenu));
        context.getDBContext().useTransaction();
        context.getPerfLog().dump();
        context.getDBContext().commit();

      } catch (Throwable e) {
        context.getDBContext().rollback();
        e.printStackTrace();          
        Logger.getLogger("jsp.footer").error("Performance: rollback", e);

      } finally {
        context.getDBContext().cleanUp();
      }

      // Pairs with registerJSP, even when the body threw.
      FuzaoThread.unregisterThread();
    } //end catch

 // Any code in this request may have set a forward target. Its parameters are joined as a query
 // string: the first gets "?" and the rest "&", so {a=1, b=2} gives "?a=1&b=2", in HashMap
 // iteration order.
 if (
      null != context 
      &&
      null != context.getGUIContext() 
      && 
      context.getGUIContext().isJSPForwardSet() 
   ) { 
 
    StringBuffer theRest = new StringBuffer("");
    HashMap params = context.getGUIContext().getJSPForwardParams();
    
    if (null != params && params.size() > 0) {
      java.util.Iterator itr = params.entrySet().iterator();
      int i = 0;
      while (itr.hasNext()) {
        java.util.Map.Entry   entry = (java.util.Map.Entry) itr.next();
        String key   = (String)entry.getKey();
        String value = (String)entry.getValue();
        if (0 == i) theRest.append("?" + key + "=" + value + "");
        else theRest.append("&" + key + "=" + value + "");
        i++;
      } //end while
    }; //end if params
 // Clearing the buffer drops the page written so far, so the forward target's output goes to the
 // client alone; the return skips the trailing writes.
 out.clear(); 
      pageContext.forward(context.getGUIContext().getJSPForwardURL() + theRest.toString());
      return;
 } 
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception ex) {
      // Buffered output is discarded before handlePageException so a partial page is not mixed
      // with the error output.
      if( out != null && out.getBufferSize() != 0 )
        out.clearBuffer();
      if( pageContext != null ) 
        pageContext.handlePageException(ex);
    } catch (Error error) {
      // Errors pass through unchanged, while other non-Exception Throwables are wrapped so the
      // container sees a ServletException.
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever is still buffered and releases the page context on every exit path,
      // including the early returns after forwards.
      if(out instanceof org.apache.jasper.runtime.JspWriterImpl) { 

        ((org.apache.jasper.runtime.JspWriterImpl) out).flush(); 

      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);                                
    }
  }
}
