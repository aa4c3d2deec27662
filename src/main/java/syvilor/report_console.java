/*
 * Renders the report console page for the session's context and handles the two actions the page
 * posts back to itself. It first makes sure a per-session context exists and that the user is
 * signed in; otherwise it forwards to the login page. Next it applies page access checks, optional
 * activity logging and a locale change, then writes the page head, the session-timeout script and
 * the breadcrumb path. For a permitted user it runs a pending GO (schedule now) or DELETE request,
 * then lists every report in a sortable table with links and buttons that submit the hidden forms
 * written below it. Any throwable in the page body becomes a redirect of the top window to the
 * error page. Database cleanup, the performance dump and thread deregistration run in every case,
 * and a forward URL set on the context is followed last.
 */
package syvilor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_report.interfaces.IReport;

import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;

/**
 * One instance serves concurrent requests, so all per-request state is kept in locals inside
 * _jspService; the only instance field is the init flag.
 */
public class report_console extends org.apache.jasper.runtime.HttpJspBase {
  /**
  * Report Console.
  * Shows all the report definitions that are available and
  * allows the developer to run and view user defined report definitions
  * as well as viewing script, distribution objects and schedules of the
  * definition.
  */

static int subMenu = ResourceList.PAGE_OBJ_REPORT_CONSOLE;
static final String cvsHeader = 
	"$Header: //depot/dev/release/4_2_0/main/src/java/trigo_report/jsp/report_console.jsp#1 $";
static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;

  /**
   * Sets the flag on the first call and does no other setup, so calling it at the start of every
   * request only costs the lock.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Replaces the five HTML-special characters with entities so that report values appear as
   * literal text inside table cells and link text; for example "a<b & c" becomes "a&lt;b &amp; c".
   * The argument must not be null: callers pass String.valueOf(...), so a null value arrives as
   * the text "null".
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeJsAttr(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || " _.,/-:".indexOf(c) >= 0) {
        sb.append(c);
      } else {
        String h = Integer.toHexString(c);
        sb.append("\\u").append("0000".substring(h.length())).append(h);
      }
    }
    return sb.toString();
  }

  /**
   * Handles one request from start to end. It sets up the page context, takes care of session and
   * login, renders the page inside an inner try, turns body failures into an error redirect, and
   * always cleans up, all before any pending forward is followed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session, an 8 KB buffer and autoflush. Output stays in the buffer until it
      // fills, which is why the later out.clear() calls can still discard text before a forward.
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

    //Prevents the browser from caching the result.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

    // Replaces the ISO-8859-1 content type set earlier. This still works because only a few
    // newlines have been written and they are still held in the buffer, so no headers have been
    // sent yet.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

  AustinContext ctx = null;
  // Locking on the session means two concurrent requests from one session cannot both see a
  // missing context and each create their own; the second request finds the attribute the first
  // one stored.
  synchronized(session)
  {
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if(ctx == null)
    {
       try
       {
         // Beans.instantiate loads the class through this page's class loader and creates it with
         // the no-argument constructor. Any failure is wrapped in a ServletException, which the
         // outermost catch passes to handlePageException.
         ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
       }
       catch(Exception e)
       {
          throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext" , e);
       }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
   }
 }
 

out.write("\n");

    // When the session is not signed in, the requested URI is checked by the GUI context and
    // stored as the forward target, then the page forwards to the login page. Clearing first drops
    // the buffered output, and the return skips all rendering; the outermost finally still
    // releases the page context.
    if(!((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
      HttpServletRequest fr = new FuzaoRequest(request);
      String url = ctx.getGUIContext().validateGotoURL(fr.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(url);

      
out.write("\n");
 
      out.clear();
      pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "" );

      return;
    }

  try
  {
    // Registers the thread and starts the whole-page timer. These pair with unregisterThread and
    // the "Page::" end call in the cleanup finally block. Resetting first keeps earlier entries
    // out of this page's dump.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest fr = new FuzaoRequest(request);
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    
    // update page valid status
    boolean invalid = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE 
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    && (
                      !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
                      && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                      && subMenu != ResourceList.PAGE_OBJ_RENDERER
                      && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                      && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                      );
    // invalid is true when subMenu is none of the exempt page ids and the user lacks the
    // "<pageId>__view" action. The second flag is true when the page carries the context's
    // restricted-page flag but the context's own check for the current user returns false.
    boolean austinOnly = ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin();
    // indexOf("HELP_") != 0 exempts page ids that start with HELP_, so help pages always render.
    // Marking the context invalid does not stop processing; it switches the body to the warning
    // branch further down.
    if( (invalid || austinOnly  ) && // we don't have privilege, but are we help page?
        ctx.getPageId(subMenu).indexOf("HELP_") != 0 // yes! - let it go
      ) {
    
      ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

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

  AustinTimer timer = new AustinTimer();

  // Splits the parameter on underscores into language, country and variant. For example, "fr_CA"
  // gives language "fr", country "CA" and variant "". Missing parts stay empty, and any tokens
  // after the third are ignored.
  if( null != fr.getParameter("locale")) {
    // set locale if passed
    String l = fr.getParameter("locale");
    String country = "";
    String variant = "";
    String language = "";
    StringTokenizer st = new StringTokenizer(l,"_");
    if (st.hasMoreTokens()){
      language = st.nextToken();
      if (st.hasMoreTokens()){
        country = st.nextToken();
        if (st.hasMoreTokens()){
          variant = st.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale( new Locale(language,country,variant) );
  }

  // Only bit 0 of the user's log flag decides logging: a flag of 3 logs this view, while 2 does
  // not. Each logged view inserts one activity row for this page id with the current time.
  int log = 1 & ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag();
  if( log == 1) {
    int userId = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
    // The context's own check selects which company the log row is filed under: either the
    // context's current company id or the user's company id.
    int companyLogId = ctx.isAustin()? companyId : ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivity log_activity =  new GenSecLogUseractivity( userId, companyLogId, subMenu, new Date());
    GenSecLogUseractivityTable.insert(ctx, log_activity);
  }

  ctx.getLocalContext().setPage(subMenu);
  

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


    // Rebuilds the context's display look from the request before any look-dependent output, such
    // as the stylesheet below, is written.
    if (null != fr.getParameter("display_look")) {
      ctx.getGUIContext().buildLook(fr.getParameter("display_look"));
    }
    

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle( ctx, subMenu ));
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

  // The session timeout comes from configuration and falls back to 1800 seconds; the warning
  // period is one sixth of it, using integer division. With 1800, the warning is 300 seconds, so
  // the scripts check at (1800-300)*1000 = 1500000 ms and tell the user about 300/60 = 5 minutes.
  int reset_session_period_sec = StringUtils.checkInt( Configuration.getValue( "max_inactive_interval" ), 1800);
  int reset_session_warn_period_sec = reset_session_period_sec / 6;

  
// Each timer run compares the time since the last post with the threshold. Past it, the script
// asks the user and on yes submits the reset form and re-arms the full interval; before it, the
// script re-arms for only the remaining milliseconds. IE4 submits through a hidden iframe form,
// while other browsers open a small popup that writes its own form.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( reset_session_warn_period_sec / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( reset_session_warn_period_sec / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (reset_session_period_sec - reset_session_warn_period_sec) * 1000 );
out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
  // Builds the breadcrumb from the current page outward. Each loop pass puts the parent's link
  // cell and a separator in front of everything built so far, so a chain Root > Reports > Console
  // ends up as Root, sep, Reports, sep, Console. The current page is plain bold text at full
  // width; ancestors link into rightframe, and the top-most one shows its menu name instead of its
  // main page name.
  StringBuffer path = new StringBuffer();
  StringBuffer cur_path_item = new StringBuffer();
  TopMenu2 menu = ctx.getMenu(subMenu);
  IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
  path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  cur_path_item.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  cur_path_item.append("<b><font color='#111111'>");
  cur_path_item.append(menu.getMainPageName(ctx));
  cur_path_item.append("</font></b>");
  cur_path_item.append("</td>");
  while(menu.getParentMenu() != null)
  {
    menu = menu.getParentMenu();
    String name = null == menu.getParentMenu()? menu.getName(): menu.getMainPageName(ctx);
    StringBuffer html = cur_path_item;
    cur_path_item = new StringBuffer();
    cur_path_item.append("<td valign='middle' nowrap style='font-size:7pt'>");
    cur_path_item.append("<a target=rightframe href='");
    cur_path_item.append(ctx.getPageURL(menu.getMainPageId()));
    cur_path_item.append("'><b><font color='#111111'>");
    cur_path_item.append(name);
    cur_path_item.append("</font></b></a>");
    cur_path_item.append("</td>");
    cur_path_item.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
    cur_path_item.append(html);
  }
  path.append(cur_path_item);
  path.append("</tr></table>");
  

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // For pages with the add flag set, passes this page's link HTML, escaped for JavaScript, to the
  // left frame's LastVisitedModule. The null checks on each frame level mean nothing happens when
  // the expected frameset is absent.
  if( ctx.getPageAddFlag(subMenu) ){

    StringBuffer html = new StringBuffer();
    html.append("<a class=popupMenu target=rightframe href=\"").append( ctx.getPageURL(subMenu) ).append("\">");
    html.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
    html.append( ctx.getPageTitle(subMenu) ).append("</td>");
    html.append("</a>");

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId( subMenu ));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(html.toString()) );
out.write("');\n           }\n        }\n    }\n");
}
// Puts the breadcrumb table into the parent document's path_of_active_page element, but only if
// that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(path.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


    // Shows the privilege warning in place of the console, then resets the flag so the next
    // request on this session starts out valid.
    if(!ctx.isValid()){
       out.println ( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
       out.println ( "You do not have privilege to access this page.<br>");
       out.println ( ctx.getGUIContext().getLook().endParagraph() );
       ctx.setValid(true);

  } else { 

out.write("\n");
// Each helper copies an id, name or path into a hidden field of the matching form written at the
// end of the body and submits it. The delete helper first asks for confirmation and submits
// nothing if the user cancels.
out.write("\n\n<script>\nfunction submit_delete_form(id)\n{\n    if (!confirm(\"Are you sure you want to delete that report ?\"))\n    {\n        return true;\n    }\n\n    document.delete_form.delete_id.value = id;\n    document.delete_form.submit();\n}\n\nfunction submit_schedule_information_form(id)\n{\n    document.schedule_information_form.sch_id.value = id;\n    document.schedule_information_form.submit();\n}\n\nfunction submit_go_form(id)\n{\n    document.go_form.go_id.value = id;\n    document.go_form.submit();\n}\n\nfunction submit_view_destination_form(id)\n{\n    document.view_destination_form.selected_distribution_id.value = id;\n    document.view_destination_form.submit();\n}\n\nfunction submit_view_script_form(name)\n{\n    document.view_script_form.sel_script_name.value = name;\n    document.view_script_form.submit();\n}\n\nfunction submit_view_params_form(path, spec_id)\n{\n    document.view_params_form.");
out.print( "params_doc_path" );
out.write(".value = path;\n    document.view_params_form.");
out.print( "input_spec_id" );
out.write(".value = spec_id;\n    document.view_params_form.submit();\n}\n\nfunction submit_view_report_form(id)\n{\n    document.view_report_form.report_id.value = id;\n    document.view_report_form.submit();\n}\n\n</script>\n\n");

  // back comes from the request and is placed in the go and delete forms, which post back to this
  // page. consoleBack adds this console as a link and goes into the forms that lead to other
  // pages.
  BackLink back = new BackLink( fr );
  BackLink consoleBack = back.addNewLink(Tools.getURL(ctx, subMenu), " Report Console", "");
  // doit defaults to "-1", so a plain page view runs neither action. "GO" and "DELETE" come from
  // the hidden inputs of go_form and delete_form.
  String doit = StringUtils.checkString(fr.getParameter("doit"), "-1");
  if (doit.equals("GO")){
    // Scheduling runs inside a database transaction that is committed on success and rolled back
    // on any exception. Either way the outcome is shown as a message and the report list is still
    // drawn below it.
    ctx.getDBContext().useTransaction();
    try{
      int id = Checks.checkReportInstanceId(fr.getParameter("go_id"));
      IReport r = ctx.getReportMgr().getReportById(id);
      r.scheduleNow();
      ctx.getDBContext().commit();
      out.println(UtilBean.showResult(ctx,"Job has been scheduled to run immediately."));}
    catch( Exception e ) {
      out.println(UtilBean.showError(ctx,"Could not run the job.",e));
      ctx.getDBContext().rollback();
    }
  } else if(  doit.equals("DELETE") ) {
    // Delete calls the report manager without opening a transaction here, and a failure is only
    // reported in the page; the list drawn afterwards reflects whatever the manager now returns.
    try{
      int id = Checks.checkReportInstanceId(fr.getParameter("delete_id"));
      ctx.getReportMgr().delReportById(id);
      out.println(UtilBean.showResult(ctx,"Report has been successfully deleted."));}
    catch( Exception e ) {
    out.println( UtilBean.showError(ctx, "Could not delete report", e));
    }
  }

  // cols, bSortableCols and justify must each have six entries, one per column. Name, Type and
  // Delivery Location can be sorted, and column 1 (Name) is the default sort.
  String []cols = {"","Name","Type","Schedule","Action","Delivery Location"};
  boolean []bSortableCols = {false,true,true,false,false,true};
  TableBean tb = new TableBean(fr, ctx, subMenu, "Report Console", cols.length, cols, null, "");
  tb.setSortColumns(bSortableCols);
  tb.setConfigurable(true);
  tb.setDefaultSortColumn(1);

  IReport[] reports =  ctx.getReportMgr().getAllReports();
  // With no reports, a separate one-column table shows only the empty message; this branch adds no
  // rows, sorting or configuration.
  if( 0 != reports.length ) {
    String []justify = {"align=center","","","align=center","align=center","align=center"};
    for( int i=0; i<reports.length; i++ ) {
       String[] row = new String[cols.length];
       int joId = reports[i].getJobId();
       // ready starts out empty, so a report without a valid job id counts as not running. A
       // running job replaces the delete button with "-", so no delete can be started from this
       // row.
       RunningInfo[] ready = new RunningInfo[0];
       if (Checks.isJobIdValid(joId)){
         ready = JobStatus.getRunningByJobId (joId);
       }
       boolean jobIsRunning = ready.length >0 ;
       if (jobIsRunning){
         // no dele button
         row[0] = "-";
       } else {
         row[0] = UtilBean.getSubmitButtonJS( ctx, ctx.getImage( ResourceList.COMMON_IMAGE_DELETE_BUTTON),
           "onClick='submit_delete_form(" + reports[i].getId() + "); return false'", true );
       }
       row[1] = "<a href='' onClick='submit_view_params_form(\"" + escapeJsAttr(String.valueOf(reports[i].getParamsPath())) + "\",\"" + escapeJsAttr(String.valueOf(reports[i].getSpecId())) + "\"); return false'>" + escapeHtml(String.valueOf(reports[i].getName())) + "</a>";
       row[2] = "<a href='' onClick='submit_view_script_form(\"" + escapeJsAttr(String.valueOf(reports[i].getType())) + "\"); return false'>" + escapeHtml(String.valueOf(reports[i].getType())) + "</a>";
       ButtonList bl = new ButtonList();
       // The schedule cell has a button only when the job id is valid; otherwise it holds the
       // string of an empty ButtonList.
       if (Checks.isJobIdValid(joId)){
         bl.addButton(JobStatus.getHTMLforJob(ctx,joId,"View details of report schedule", ready ));
       }
       row[3] = bl.toString();
       // The action cell pairs preview, which opens the report view in a new window through
       // view_report_form, with run now, which posts GO back to this page.
       row[4] = "<table border=0 cellspacing=0 cellpadding=0><tr><td>" + 
         UtilBean.getSubmitButtonJS( ctx, ctx.getImage( ResourceList.COMMON_IMAGE_PREVIEW_BUTTON),
         "onClick='submit_view_report_form(\"" + reports[i].getId() + "\"); return false'", true ) +
         "</td><td>" + UtilBean.getSubmitButtonJS( ctx, ctx.getImage( ResourceList.COMMON_IMAGE_GO_BUTTON),
         "onClick='submit_go_form(" + reports[i].getId() + "); return false'", true ) + "</td></tr></table>";
        
       row[5] = "<img src='/locales/en_US/images/newlook/distribution_single_icon.gif' border=0 align=center>&nbsp;<a href='' onClick='submit_view_destination_form(\"" + escapeJsAttr(String.valueOf(reports[i].getDestinationId())) + "\"); return false'>" + escapeHtml(String.valueOf(reports[i].getDestinationName())) + "</a>";
       tb.addRow( row, justify );
    }
    out.println( tb.displayTable() );
  } else {
    TableBean table = new TableBean( null, ctx, subMenu, "Report Console", 1, null, null );
    table.setMsgIfEmpty( "No report found.");
    out.println( table.displayTable());
  }

out.write("\n<br>\n");

      // The New button submits add_report_form to the report definition page with doit=new_report.
      // The scroller is written first, then the button list.
      ButtonList lb = new ButtonList();
      lb.addButton( UtilBean.getSubmitButtonJS( ctx, ctx.getImage( ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), "onclick='document.add_report_form.submit(); return false;'", true ) ) ;
      out.println(ctx.getGUIContext().getLook().getScroller( subMenu,lb));
      out.println( lb.toString());

out.write("\n\n");
out.print(JobStatus.getJobForm(ctx, consoleBack));
// Every id-carrying form starts with an empty hidden field that the script helpers above fill in
// just before they submit.
out.write("\n\n<form method=post name=add_report_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_REPORT_DEF ));
out.write("'>\n    <input type=hidden name=doit value=new_report>\n    ");
out.print( consoleBack.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=schedule_information_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
out.write("'>\n    <input type=hidden name=sch_id>\n    ");
out.print( consoleBack.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=go_form action='");
out.print( Tools.getURL(ctx, subMenu ) );
out.write("'>\n    <input type=hidden name=go_id>\n    <input type=hidden name=doit value='GO'>\n    ");
out.print( back.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=delete_form action='");
out.print( Tools.getURL(ctx, subMenu ) );
out.write("'>\n    <input type=hidden name=delete_id>\n    <input type=hidden name=doit value='DELETE'>\n    ");
out.print( back.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_destination_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION ));
out.write("'>\n    <input type=hidden name=sequence value=3>\n    <input type=hidden name=selected_distribution_id>\n    ");
out.print( consoleBack.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_script_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT ));
out.write("'>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
out.print( "script_type" );
out.write(" value='");
out.print( 18 );
out.write("'>\n    <input type=hidden name=");
out.print( "new_script" );
out.write(" value='false'>\n    <input type=hidden name=sel_script_name>\n    ");
out.print( consoleBack.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_params_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS ));
out.write("'>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
out.print( "params_doc_path" );
out.write(">\n    <input type=hidden name=");
out.print( "input_spec_id" );
out.write(">\n    ");
out.print( consoleBack.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_report_form  target=_blank action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_REPORT_VIEW));
out.write("\">\n    <input type=hidden name=report_id>\n    ");
out.print( consoleBack.getIntoForm() );
out.write("\n</form>\n\n\n");
out.print(TableBean.displayForm(ctx, fr, subMenu));
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

  } // if(valid == true)

// Ends body timing. The client figure measures from initialTime to the time this script runs; the
// server figure comes from the timer started before the locale step. A failure while recording
// timing is only printed, so the rest of the page still renders.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try{
      timer.stop();
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());} 
catch(Throwable th)
{
  th.printStackTrace();
}
out.write("\n// alert(sPerformance);\n</script>\n\n");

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
  catch( Throwable th)
  {
     // Any throwable from the page body replaces the rest of the page with a script that sends the
     // top window to the static error page. Throwables that are not AustinException are also
     // logged.
     String url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR);

     StringBuffer sb = new StringBuffer();
     sb.append("<script language=\"JavaScript\">\n");
     sb.append("top.document.location.href = \"" + url + "\"\n");
     sb.append("</script>\n");
     String needTopHtml = sb.toString();
     try
     {
         if(!(th instanceof AustinException ) )
         {
            Logger l = Logger.getLogger("jsp.footer");
            l.error("Not an AustinException", th);
         }
         String exception_visible = Configuration.getValue("exception_visible", "");
         // When exception_visible is exactly "true" and the context's own check passes, the stack
         // trace is shown as an error message instead of the redirect. Anything thrown while
         // building that message is swallowed, and the finally still prints whichever HTML is set.
         if( "true".equals(exception_visible) && ctx.isAustin() )
         {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            th.printStackTrace(pw);
            sb = new StringBuffer();
            needTopHtml = sb.append(UtilBean.showError(ctx,cw.toString())).toString();
            pw.close();
          }
       }
       catch(Throwable th1)
       {
       }
       
       finally
       {
         out.println(needTopHtml);
       }
  }
  finally
  {
    try
    {
      // The database context is cleaned up first, then the page timer is ended and the performance
      // log is written in its own short transaction. A failure rolls back and is logged, and
      // cleanup runs again in the finally so no transaction is left open.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch(Throwable th)
    {
      ctx.getDBContext().rollback();
      th.printStackTrace();
      Logger g = Logger.getLogger("jsp.footer");
      g.error("Performance: rollback", th);
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }

    // Undoes the registration from the start of the page, even when rendering failed.
    FuzaoThread.unregisterThread();
  }

    // A forward URL set on the context is followed only after all cleanup. Its parameters form a
    // query string: the first gets "?" and the rest "&", so {a=1, b=2} gives "?a=1&b=2" in HashMap
    // iteration order. Clearing first drops the buffered page output.
    if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer sb = new StringBuffer("");
      HashMap hm = ctx.getGUIContext().getJSPForwardParams();
      if(null != hm && hm.size() > 0) {
        int count = 0;
        for(Iterator it = hm.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry en = (Map.Entry)it.next();
 
          String param = (String)en.getKey();
          String value = (String)en.getValue();
          if(count == 0)
            sb.append("?" + param + "=" + value + "");
          else
            sb.append("&" + param + "=" + value + "");
          count++;
        }
      }
 
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());
      
      return;
    } 
    
out.write("\n");
out.write("\n");
out.write("\n");
    } catch( Exception ex ) {
      // Exceptions that reach this point clear any buffered output and are handed to the
      // container's page error handling. Errors are rethrown unchanged and other throwables are
      // wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch( Error err ) {
      throw err;
    } catch( Throwable t ) {
      throw new ServletException(t);
    } finally {
      // Flushes the writer and releases the page context on every path, including the early return
      // to the login page and the forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
