/*
 * Renders and handles the administration page for per-user activity logging. It lists users with
 * checkboxes that turn page-visit logging and notification on, clear a user's logged activity and
 * edit notification email addresses, and it can email a message to every listed or every logged-in
 * user. Each request gets the session-scoped context, forwards unauthenticated users to the login
 * page, checks view access, records the visit, and writes the header, session-timeout script and
 * breadcrumb. The body applies posted changes, each in its own database transaction, before
 * querying the user list, so the table shows the new state. A finally block cleans up the database
 * context, stores the performance log and clears the thread's page mark, and a pending forward URL
 * is followed last.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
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
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.EmailNotification;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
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
 * Servlet for a single page; all state for a request lives in locals of _jspService and in the
 * session-scoped context, so the instance fields are only the init flag and constants.
 */
public class activitylog_main extends HttpJspBase {

  public activitylog_main( ) {
  }

  /**
   * Set once by _jspx_init; nothing else reads it.
   */
  private boolean _jspx_inited = false;

  // activity log flag bits; notification implies page-visit logging
  private static final int LOG_NONE = 0;
  /**
   * Bit tested with a mask: the current user's flag decides whether this visit is logged, and each
   * listed user's flag decides whether the Log checkbox starts checked.
   */
  private static final int LOG_PAGE_VISITS = 1;
  /**
   * Because the value holds both bits, a Notify box renders checked only when (flag & 3) == 3. A
   * flag of 1 gives Log checked and Notify unchecked, and a flag of 3 checks both.
   */
  private static final int LOG_NOTIFICATIONS = 3;

  /**
   * Page id that drives every lookup on this page: URL, access object name, menu, look, perf-log
   * labels, the visit row and the posted form's action.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_ALG_MAIN;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/activitylog_main.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

    /**
     * Synchronized so concurrent first requests set the flag only once; it does no other
     * initialisation.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if( !_jspx_inited ) {
            _jspx_inited=true;
        }
    }
    /**
     * Runs the whole page for one request. Inner try: page body. Its catch: error script. Its
     * finally: cleanup. After that: optional forward. The outermost catch hands remaining
     * exceptions to the container.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments ask for a session, an 8192-character buffer and autoflush. The buffering is what
      // lets out.clear() before pageContext.forward discard output, as long as less than a buffer
      // has been written.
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
out.write("\n\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n\n\n\n");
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
// Disables browser and proxy caching so the table and flags are reloaded after each post.
response.setHeader("Pragma","no-cache");response.setHeader("Expires","-1");response.setHeader("Cache-Control","no-cache");
out.write("\n\n");
out.write("\n\n");
// Replaces the ISO-8859-1 content type set above with the configured charset. It must come before
// the body is flushed.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

    	AustinContext ctx = null;
    	boolean hadBean = false;
    	// Locking on the session stops two simultaneous requests from each creating a context. The
    	// one stored in session scope is reused by every later request of that session.
    	synchronized (session) 
      {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
          hadBean = true;
	  try {
  	    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	  } catch (Exception ex) {
  	    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", ex);
	  }
	  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
      }
      
out.write("\n");
 
    // An invalid security context means no login. The requested URI is validated and saved as the
    // forward target, so login can return here, and the request is forwarded to the login page.
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
    {
      FuzaoRequest myRequest = new FuzaoRequest(request);
      String gotoURL = ctx.getGUIContext().validateGotoURL(myRequest.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(gotoURL);
    
out.write("\n");

          // Drops the newlines already buffered; forwarding fails once the response is committed.
          out.clear();
          pageContext.forward(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN )+"");
    }
    else
    {
      try {
        // mark which page is currently running
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        FuzaoRequest myRequest = new FuzaoRequest(request);
        
        // Reset clears entries from earlier requests of this session. The "Page::" section is
        // closed in the finally block before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
    	// True only when the page is none of the exempt pages and the user lacks the view action
    	// named "<page id>__view". For a page id P the action looked up is "P__view".
    	boolean noAccess = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) &&
    		( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) &&
    		!((ISecurityAccessHandler) ctx.getSecurityContext())
    			.hasAccess( ObjectActionInfo.getObjectActionId( 
    					ctx.getPageId( subMenu ) + "__view" ) ) &&
      		( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
      		( subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ) &&
      		( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        // Denies pages flagged as isAustin-only to contexts where ctx.isAustin() is false.
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        
        // help pages stay reachable
        if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            // Rendering continues. The body test below prints a warning in place of the content
            // and sets the flag back to true, so the next page is checked afresh.
            ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Company currently selected in the context; used below as the company of the visit row
        // when ctx.isAustin() is true.
        int company_id = ctx.getCompanyId();
        
out.write("\n\n");
out.write("\n");
// Client helpers. do_submit sets the form action to this page and asks for confirmation before
// submitting. Each Get*CheckBoxes returns an array whether the form has zero, one or many boxes of
// that name. Each Check*All copies its master box's state to every box in its group.
out.write("\n\n<script language=\"JavaScript\">\n\nfunction do_submit()\n{\n   var f = document.frmMain;\n   f.action= '");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN) );
out.write("';\n   if ( !confirm(\"Are you sure you want to send the notification\") ) return;\n   f.submit();\n}\n\nfunction GetCheckBoxes(f)\n{\n    var aCbs;\n\n    if (f[\"cb\"] && f[\"cb\"].length)\n    {\n        aCbs = f[\"cb\"];\n    }\n    else\n    {\n        aCbs = new Array();\n        if (f[\"cb\"])\n        {\n            aCbs[0] = f[\"cb\"];\n        }\n    }\n\n    return aCbs;\n}\n\nfunction GetDelCheckBoxes(f)\n{\n    var aCbs;\n\n    if (f[\"del_cb\"] && f[\"del_cb\"].length)\n    {\n        aCbs = f[\"del_cb\"];\n    }\n    else\n    {\n        aCbs = new Array();\n        if (f[\"del_cb\"])\n        {\n            aCbs[0] = f[\"del_cb\"];\n        }\n    }\n\n    return aCbs;\n}\n\n\nfunction GetNfyCheckBoxes(f)\n{\n    var aCbs;\n\n    if (f[\"nfy_cb\"] && f[\"nfy_cb\"].length)\n    {\n        aCbs = f[\"nfy_cb\"];\n    }\n    else\n    {\n        aCbs = new Array();\n        if (f[\"nfy_cb\"])\n        {\n            aCbs[0] = f[\"nfy_cb\"];\n        }\n    }\n\n    return aCbs;\n}\n\nfunction GetUpdateNfyEmailCheckBoxes(f)\n{\n    var aCbs;\n\n    if (f[\"upd_nfy_cb\"] && f[\"upd_nfy_cb\"].length)\n    {\n        aCbs = f[\"upd_nfy_cb\"];\n    }\n    else\n    {\n        aCbs = new Array();\n        if (f[\"upd_nfy_cb\"])\n        {\n            aCbs[0] = f[\"upd_nfy_cb\"];\n        }\n    }\n\n    return aCbs;\n}\n\nfunction CheckAll(f)\n{\n    var aCbs = GetCheckBoxes(f);\n\n    for (var i = 0; i < aCbs.length; i++)\n    {\n        aCbs[i].checked = f.cbMaster.checked;\n    }\n}\n\nfunction CheckDelAll(f)\n{\n    var delCbs = GetDelCheckBoxes(f);\n    for ( var i = 0; i < delCbs.length; i++)\n    {\n        delCbs[i].checked = f.delMaster.checked;\n    }\n}\n\n\nfunction CheckNotifyAll(f)\n{\n    var aCbs = GetNfyCheckBoxes(f);\n\n    for (var i = 0; i < aCbs.length; i++)\n    {\n        aCbs[i].checked = f.notifyMaster.checked;\n    }\n}\n\nfunction CheckUpdateNotifyEmailAll(f)\n{\n    var aCbs = GetUpdateNfyEmailCheckBoxes(f);\n\n    for (var i = 0; i < aCbs.length; i++)\n    {\n        aCbs[i].checked = f.updateNotifyEmailMaster.checked;\n    }\n}\n\n</script>\n\n");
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
// initialTime is read in the footer script to report client-side render time in milliseconds.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Server-side timer for this page. Stopped in the footer, where its difference is printed and
    // passed to AustinPerformance.update.
    AustinTimer timer = new AustinTimer();

    // locale parameter has the form language_country_variant
    if (null != myRequest.getParameter("locale"))
    {
        String locale_param = myRequest.getParameter("locale");
        String country = "";
        String language = "";
        String variant = "";
        // StringTokenizer drops empty tokens and missing parts stay empty. "en_US" gives en/US/"",
        // "fr" gives fr/""/"", and "en__X" gives en/X/"" because the doubled underscore yields no
        // empty country.
        StringTokenizer st = new StringTokenizer(locale_param, "_");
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

    // log the page visit if activity logging is on for this user
    if ((LOG_PAGE_VISITS & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == LOG_PAGE_VISITS)
    {
        int log_user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
        // The visit is filed under the selected company when ctx.isAustin() is true, otherwise
        // under the user's own company.
        int log_company_id = ctx.isAustin() ? company_id : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        // One row per page view: user, company, this page id and the current time. The View Log
        // link in the table reads these rows.
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(log_user_id, log_company_id, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

    // Times the header section; it ends after the breadcrumb script, before the body section
    // starts.
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
    // Rebuilt before the stylesheet of the look is printed below, so a new look applies to this
    // response.
    if (null != myRequest.getParameter("display_look"))
    {
        ctx.getGUIContext().buildLook(myRequest.getParameter("display_look"));
    }
    
out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu ));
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

// Seconds of inactivity allowed; 1800 when the setting is absent or not an integer. The warning
// margin is a sixth of it with integer division. Example: 1800 gives a margin of 300, a first
// check after (1800 - 300) * 1000 = 1,500,000 ms and a "5 minutes" message.
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warn_margin = max_inactive_interval / 6;
    
// Both functions compare the milliseconds since the last post with the threshold. Below it, they
// reschedule for the remaining time. At or past it, they ask the user and submit a small form to
// keep the server session alive: the IE4 variant uses a hidden iframe target, the other writes a
// form into a popup.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( warn_margin / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warn_margin / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
// The hidden iframe and its form are written only for IE4, and only that branch schedules
// resetTrigoSessionIE4; other browsers get the popup variant.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( ( max_inactive_interval - warn_margin ) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumb cells are built right to left. groupItems starts with the current page's name and no
// link. Each step up the menu tree puts the parent's link and a separator in front.
StringBuffer breadCrumbMenu = new StringBuffer();
StringBuffer groupItems = new StringBuffer();
TopMenu2 currentMenu = ctx.getMenu(subMenu);
// Supplies the separator image placed between breadcrumb cells.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

breadCrumbMenu.append(
      "<table cellspacing=0 cellpadding=1 border=0> <tr> "
  );
groupItems.append(
  "<td valign='middle' nowrap style='font-size:7pt' width='100%'>"
);
groupItems.append(
  "<b><font color='#111111'>"
);
groupItems.append(
  currentMenu.getMainPageName(ctx)
);
groupItems.append(
  "</font></b></td>"
);
while (currentMenu.getParentMenu() != null)
{
  currentMenu = currentMenu.getParentMenu();
  
  //
  // special-case the outermost menu
  //
  String menuTitle = null == currentMenu.getParentMenu() ? currentMenu.getName() : currentMenu.getMainPageName(ctx);
  
  // Moving the built cells into tmp and appending them after the new cells prepends the parent.
  // For chain A > B > C, with C current, the cells go C, then B sep C, then A sep B sep C, with A
  // shown by getName since it has no parent.
  StringBuffer tmp = groupItems;
  groupItems = new StringBuffer();
  

groupItems.append(
  "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"
);
groupItems.append(
  ctx.getPageURL(currentMenu.getMainPageId())
);
groupItems.append(
  "'><b><font color='#111111'>"
);
groupItems.append(
  menuTitle
);
groupItems.append(
  "</font></b></a></td>"
);
groupItems.append(
  "<td valign='middle'>"+colorScheme.getSeparatorImgTag(ctx)+"</td>"
  
);
	groupItems.append(tmp);
    
}
breadCrumbMenu.append(
  groupItems
);
breadCrumbMenu.append(
  "</tr></table>"
);
// These globals are defined on every page; the block below fills the submenu id only when the page
// can be bookmarked.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
// For bookmarkable pages, a link to this page is added to the left frame's LastVisitedModule, but
// only when the nested frames and that object exist, so pages opened outside the frameset skip it.
if (ctx.getPageAddFlag(subMenu))
{
    String mylinks_label = 
      "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">"
      +"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
      ctx.getPageTitle(subMenu)+
      "</td></a>"
      ;
  
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
// The label has double quotes and goes inside a single-quoted JavaScript string, so it is escaped
// for JS.
out.print( StringUtils.escapeForJS(mylinks_label) );
out.write("');\n           }\n        }\n    }\n");
 } 
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// Inserted inside a double-quoted JavaScript string and set as innerHTML of the parent document's
// path_of_active_page element, when that element exists.
out.print( breadCrumbMenu.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu)); 
 ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu)); 
  
    
    // Set false by the access check above. Only the warning is shown, and the flag is restored so
    // it does not carry over to the session's next page.
    if (!ctx.isValid())
    {
        out.println( ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1) );
        out.println("You do not have privilege to access this page."+"<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
    	ctx.setValid( true );
    }
    else
    {
      
out.write("\n");
out.write("\n");

    // Set by the Log and Notify updates only; deletions and email edits show no saved-changes
    // message.
    boolean    activityChanged = false;

    // The form always carries hidden inputs named update, notify, delete and update_emails with
    // empty values, so getParameter returns "" rather than null. Every post of frmMain, including
    // the Send button, runs all four blocks in this order. The sort links send none of them.
    if (myRequest.getParameter("update") != null)
    {
      String logged_users[] = myRequest.getParameterValues("cb");
      GenSecScuUser user = new GenSecScuUser();
      
      // Each block runs in its own transaction. An exception thrown before commit skips the commit
      // and goes to the error handler, and the finally block cleans up the database context.
      ctx.getDBContext().useTransaction();
      
      // Unchecked boxes are not posted, so every user in scope is cleared first: all users when
      // ctx.isAustin() is true, else this company's. Only the checked ids are then set to
      // LOG_PAGE_VISITS. A user with flag 3 whose box stays checked becomes 1 here, before the
      // notify block runs.
      user.setLogFlag(LOG_NONE);
      user.setCompanyId( ctx.getCompanyId() );
      
      if (ctx.isAustin())
      {
        GenSecScuUserTable.setActivityLoggingForAll(ctx, user);
      }
      else
      {
        GenSecScuUserTable.setActivityLoggingForCompany(ctx, user);
      }
      
      if (logged_users != null)
      {
        for(int i = 0; i < logged_users.length; i++)
        {
          user.setLogFlag(LOG_PAGE_VISITS);
          user.setUserId( Checks.checkUserId(logged_users[i]) );
        
          // A zero row count for a posted id throws AustinException, so the commit below is
          // skipped.
          if (GenSecScuUserTable.setActivityLogging(ctx, user) == 0)
          {
        	throw new AustinException( ctx.getMessage( ResourceList.ADMIN_ERROR_GENERIC_ERROR,null ) );
          }
        }
      }
      
      ctx.getDBContext().commit();
      activityChanged = true;
    }

    if (myRequest.getParameter("notify") != null)
    {
      GenSecScuUser user = new GenSecScuUser();
      String [] users_to_notify = myRequest.getParameterValues("nfy_cb");
      GenSecScuUser user_notify = null;
      
      ctx.getDBContext().useTransaction();
      
      if (users_to_notify != null)
      {
        for (int i = 0; i < users_to_notify.length; i++)
        {
          // The stored flag is read so OR keeps its other bits. Example: flag 1 | 3 gives 3. Ids
          // with no matching user are skipped without error.
          user_notify = GenSecScuUserTable.getById(ctx, Checks.checkUserId(users_to_notify[i]));
          if (user_notify != null)
          {
            user.setLogFlag(user_notify.getLogFlag() | LOG_NOTIFICATIONS);
            user.setUserId( Checks.checkUserId(users_to_notify[i]) );
            
            // As in the update block, a zero update count aborts the request before the commit.
            if ( 0 == GenSecScuUserTable.setActivityLogging(ctx,user) )
            {
        	  throw new AustinException( ctx.getMessage( ResourceList.ADMIN_ERROR_GENERIC_ERROR,null ) );
            }
          }
        }
      }
      
      ctx.getDBContext().commit();
      activityChanged = true;
    }

    if (myRequest.getParameter("delete") != null)
    {
      String [] del_cbs = myRequest.getParameterValues("del_cb");
      
      ctx.getDBContext().useTransaction();
      
      if (del_cbs != null)
      {
        for (int i = 0; i < del_cbs.length; i++)
        {
          // Removes the recorded activity rows of each checked user; log flags are left as they
          // are.
          GenSecLogUseractivityTable.delByUser(ctx, Checks.checkUserId(del_cbs[i]));
        }
      }
      
      ctx.getDBContext().commit();
    }

    if (myRequest.getParameter("update_emails") != null)
    {
      GenSecScuUser user = new GenSecScuUser();
      String [] updated_user_emails = myRequest.getParameterValues("upd_nfy_cb");
      
      ctx.getDBContext().useTransaction();
      if (null != updated_user_emails)
      {
        String email_string;
        for(int i = 0; i < updated_user_emails.length; i++)
        {
          // Email fields are named by user id, so box value 42 pairs with notify_email_42. Only
          // checked rows are written, and an id with no matching field is skipped.
          email_string = myRequest.getParameter(
          		"notify_email_" + Checks.checkUserId(updated_user_emails[i]));
          
          if (null != email_string)
          {
            user.setUserId( Checks.checkUserId(updated_user_emails[i]) );
            user.setNotifyEmail(email_string);
            if (0 == GenSecScuUserTable.updNotifyEmail(ctx, user) )
            {
            	throw new AustinException( ctx.getMessage( ResourceList.ADMIN_ERROR_GENERIC_ERROR,null ) );
            }
          }
        }
      }
      ctx.getDBContext().commit();
    }

    if (activityChanged)
    {
      // Shown after any post that reached both flag blocks, because activityChanged is set even
      // when no box was checked.
      out.println( UtilBean.showResult(ctx, "Changes have been saved but will get affected the next time user logs in.") );
    }

out.write("\n\n");
out.print( ctx.getGUIContext().getLook().startParagraph(subMenu,"Activity Log",-1) );
out.write("\nThe activity log enables you to monitor any user on the site. When logging is turned on for a particular user,\nthe pages visited by that user are logged into the database along with the date and time of the visit.\n");
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write("\n\n<form method=post name=\"frmMain\" action=\"");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN) );
out.write("\" onsubmit=\"return true\">\n<input type=hidden name=update>\n<input type=hidden name=notify>\n<input type=hidden name=delete>\n<input type=hidden name=update_emails>\n");

    // Only "lastname" orders by last name; any other value, such as "company" from the header
    // link, orders by company.
    String sort_by = StringUtils.checkString(     myRequest.getParameter("order_by"), "lastname");

      int     users_logged[] = null;
      String  logged_users[][] = null;
      if (ctx.isAustin())
      {
        logged_users = QueryExec.getLoggedinUsers(ctx);
      }
      else
      {
        logged_users = QueryExec.getLoggedinUsersCompany(ctx, ctx.getCompanyId()); 
      }
    
      // Ids of currently logged-in users, taken from column 0. Each table row is checked against
      // this array to mark active users and to pick Logged recipients.
      users_logged = new int[logged_users.length];
    
      if (null != logged_users && logged_users.length > 0)
      {
        for(int i = 0; i < logged_users.length; i++)
        {
          users_logged[i] = Checks.checkUserId(logged_users[i][0]);
        }
      }
    
      // Columns as used when rows are built: 0 user id, 1 company, 2 log flag, 3 address added to
      // the notification recipients, 4 notification email shown in the editable field.
      String user_list[][] = null;
      if (sort_by.equals("lastname"))
      {
        if (ctx.isAustin())
        {
          user_list = QueryExec.getAllUserOrderbyLastname(ctx);
        }
        else
        {
          user_list = QueryExec.getCompanyUserOrderbyLastname(ctx, ctx.getCompanyId());
        }      
      }
      else
      {
        if (ctx.isAustin())
        {
          user_list = QueryExec.getAllUserOrderbyCompany(ctx);
        }
        else
        {
          user_list = QueryExec.getCompanyUserOrderbyCompany(ctx, ctx.getCompanyId());
        }
      }
    
      // The first array holds the column headings. After the TableBean is built, the same array is
      // overwritten for each user and passed to addRow as the row values.
      String headers[] = {  "", 
    		  		"<A HREF='"+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN)+"?order_by=lastname' TITLE='Click to sort by last name'>User</A>",
    		  		"<A HREF='"+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN)+"?order_by=company' TITLE='Click to sort by company name'>Company</A>",
      		  		"Pages Visited",
      		  		"<input type=checkbox name='cbMaster' onclick=javascript:CheckAll(this.form)> Log",
      		  		"<input type=checkbox name='notifyMaster' onclick=javascript:CheckNotifyAll(this.form)> Notify",
      		  		"<input type=checkbox name='delMaster' onclick=javascript:CheckDelAll(this.form)> Delete",
    		  		"<input type=checkbox name='updateNotifyEmailMaster' onclick=javascript:CheckUpdateNotifyEmailAll(this.form)> Update Notification Email",
    		  		};
    	
    	//define a string for which the user can send notification
    	    String emailUsersString = new String ("");
    	    
    	//get the chosen recipients: All or Logged
    	    String nonLoggedInUser = myRequest.getParameter("EmailUser");
    	
    	//Creates a TableBean for the users
    	    TableBean tb = new TableBean(null, ctx, subMenu, "Users Monitored", 9, headers, null, "");
    	    // Recipients are gathered only in this loop, from the EmailUser radio of the same
    	    // post, so an empty user list leaves emailUsersString empty and no mail is sent.
    	    if( null != user_list && user_list.length > 0)
    	    {
    	        int mylist_flags = 0;
    	        int user_id = 0;
    	        String company = null;
    	        
    	
    	        for(int i = 0; i < user_list.length; i++)
    	        {
    	          int curr_col = 0;
    	          mylist_flags = StringUtils.checkInt(user_list[i][2], 0);
    	          user_id = Checks.checkUserId( user_list[i][0] );
    	          company = user_list[i][1];
    		      // Column 0 is a blank cell unless the inner loop finds the user among the
    		      // logged-in ids, in which case it holds the active image.
    		      headers[curr_col] = " ";
    	          // check whether the user is logged in for setting headers[0]
    	          for (int k=0; k < users_logged.length; k++)
        		  {
            	      if (user_id == users_logged[k])
            	      {
        		          headers[curr_col] = ctx.getImage(ResourceList.COMMON_IMAGE_ACTIVE_BUTTON ).toString(-1, -1, "absmiddle");
        		          // With "Logged", each match adds ";" and the address, so two logged-in
        		          // users yield ";a;b" with a leading semicolon. That exact string is what
        		          // sendNotification receives.
        		          if (nonLoggedInUser != null && nonLoggedInUser.equalsIgnoreCase("Logged"))
        		          {
        		          // collect the e-mails of logged in users
        		              emailUsersString += ";";
        		              emailUsersString += user_list[i][3];
        		          }
            		  }
        		  }
        		  // "All" adds every listed user regardless of login state; the comparison ignores
        		  // case.
        		  if (nonLoggedInUser != null && nonLoggedInUser.equalsIgnoreCase("All"))
        		  {
        		      emailUsersString += ";";
        		      emailUsersString += user_list[i][3];
        		  }    		  
    	          curr_col++;
    	          headers[curr_col++] = UtilBean.displayUser(ctx, user_id);
    	          headers[curr_col++] = StringUtils.escapeForHTML(company);
    		      // Links to the user's session history and to the full and summary activity log.
    		      // The company name is URL-encoded with the page charset and may be empty.
    		      headers[curr_col++] = 
    		        "<A HREF='"+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW)+"?user_id="+user_id+"&company_name="+URLEncoder.encode(StringUtils.checkString(company, ""), Const.CHARSET_VALUE)+"'>Sessions</A>, "+
    		        "<A HREF='"+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG)+"?user_id="+user_id+"'>Log</A>"+
    		        ", <A HREF='"+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG)+"?summary=1&user_id="+user_id+"'>Summary</A>";
    	          // Boxes start checked from the stored flag, so submitting without changes keeps
    	          // the current state. A posted update rewrites flags from whatever boxes are
    	          // checked.
    	          headers[curr_col++] = "<input type=checkbox name=cb value="+user_id+" "+(LOG_PAGE_VISITS == (mylist_flags & LOG_PAGE_VISITS) ? "CHECKED" : "")+">";
    	          headers[curr_col++] = "<input type=checkbox name=nfy_cb value="+user_id+" "+(LOG_NOTIFICATIONS == (mylist_flags & LOG_NOTIFICATIONS) ? "CHECKED" : "")+">";
    	          headers[curr_col++] = "<input type=checkbox name=del_cb value="+user_id+" >";
    	          // Checking upd_nfy_cb selects the text field next to it, named
    	          // notify_email_<id>, for the update_emails block on the next post.
    	          headers[curr_col++] = "<input type=checkbox name=upd_nfy_cb value=" + user_id + " > &nbsp;" +
    	        		  "<input class=\"form\" type=text name=notify_email_"+user_id+
    	        		  " value='"+StringUtils.escapeForHTML(user_list[i][4]) + "' size=40>";
    	          
    	          tb.addRow(headers);
    	        }
    	    }
    
out.println( tb.displayTable() );
out.write("\n\n<p>\n");
// Posts frmMain with the hidden action inputs, so the four update blocks run on the next request.
out.print( UtilBean.getSubmitButton(ctx,
            ctx.getMap(ResourceList.ADMINISTRATION_MAP_UPDATE_TEXT),
            "frmMain",
            true) );
out.write("\n<p>\n");


	// send the notification to the selected users
	   
		String subjectString = "";
		String messageString = "";
    	   	
		// get subject and message for notification
	   	if (null != myRequest.getParameterValues("message"))
	   	{
	   	    messageString = myRequest.getParameterValues("message")[0];
	   	    
	   	    if (null != myRequest.getParameterValues("subject"))
	   	    {
	   	       subjectString = myRequest.getParameterValues("subject")[0];	   	       	   		
	   		}
	    	   
	   		// send E-mail	
	   		if (emailUsersString.equals(""))
		       {
		           // no users selected for sending notification
		       }
	   		else if (EmailNotification.sendNotification(ctx, messageString, emailUsersString, subjectString))
	   		{
	   			out.println( UtilBean.showResult(ctx, "Email sent successfully"));
	   		}
	   		// something went wrong when attempting to send email 		
	   		else
	   		{
	   			out.println( UtilBean.showError(ctx, "Error in sending email"));
	   		}         
	        
	   	}
      
out.write("\n\n\n");
 

// Form for the notification: subject, message body and two radios choosing All or Logged
// recipients. It stays inside frmMain so the fields post with the table's boxes.
String []email_headers = {"",""};
TableBean emailBean = new TableBean(myRequest, ctx, subMenu, "Notify Users", 2, null, email_headers, "");
String email_user[] = new String[2];
String email_user_cstyle [] = {"nowrap",""};

email_user[0] = "Subject";
email_user[1] = "<input class=\"form\" type=text name=subject size=64 maxlength=256>";
emailBean.addRow(email_user,email_user_cstyle);

email_user = new String[2];

// Rows after the first pass a colspan array; the subject row passes per-cell styles, keeping its
// label from wrapping.
int email_user_colspan[] = {1, 2};

email_user[0] = "Message";
email_user[1] = "<textarea name=message cols=50 rows=10 wrap=soft></textarea>";
emailBean.addRow(email_user,email_user_colspan);

email_user = new String[2];
email_user_colspan = new int[] {1, 2};
email_user[0] = "<input type=radio name=EmailUser value=All>";
email_user[1] = "Send message to all users listed above";
emailBean.addRow(email_user,email_user_colspan);

email_user = new String[2];
email_user_colspan = new int[] {1, 2};
email_user[0] = "<input type=radio name=EmailUser value=Logged>";
email_user[1] = "Send message to currently logged in users listed above";
emailBean.addRow(email_user,email_user_colspan);

	out.println( emailBean.displayTable() );
	
out.write("\n\n</form>\n\n");
// Placed after the closing form tag, it runs do_submit. That confirms, then posts the whole
// frmMain, so the message and radio go along with the current state of every checkbox.
out.print( UtilBean.getSubmitButtonJS( ctx,
      		ctx.getMap( ResourceList.COMMON_MAP_SEND ),
      		"onclick='do_submit(); return false'",
      		true ) );
out.write("\n\n");
out.print( TableBean.displayForm(ctx, myRequest, subMenu) );
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
    }
 // Closes the body section begun after the header. It runs for the warning case as well.
 ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu)); 
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Appends the server time to the client's sPerformance string. Any failure is printed so the rest
 // of the footer still renders.
 try { 
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";"); 
  AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable t) {  
  t.printStackTrace();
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
 } catch (Throwable throwable) {
    // redirect to the error page unless details may be shown
    String errorPage = Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR );
    // By default the error becomes a script that moves the top window to the static error page.
    errorPage = "<script language=\"JavaScript\">\n"+
                "top.document.location.href = \""+errorPage+"\"\n" +
                "</script>\n";
    try
    {
      // Only exceptions other than AustinException are logged; AustinException is the kind the
      // update blocks throw for zero-row updates.
      if (!(throwable instanceof AustinException))
      {
	    Logger.getLogger("jsp.footer").error( "Not an AustinException", throwable );
      }
      
	  // The stack trace is shown in place of the redirect only when exception_visible is "true"
	  // and ctx.isAustin() is true.
	  if ("true".equals( Configuration.getValue("exception_visible", "") )
	  	&& ctx.isAustin() )
	  {
		CharArrayWriter car = new CharArrayWriter(1000);
      	PrintWriter pw = new PrintWriter(car);
      	throwable.printStackTrace(pw);
      	
      	errorPage = UtilBean.showError(ctx, car.toString());
	    
		pw.close();
	  }
    }
    catch(Throwable ignored)
    { 
    } 
    finally {
      out.println(errorPage);
    }
    
  } finally {
    // Cleans up the request's database work, closes the "Page::" perf section, then stores the
    // perf log in a fresh transaction. A failure rolls that back and is logged, and cleanUp runs
    // again either way.
    try
    {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } 
    catch (Throwable t) {
      ctx.getDBContext().rollback();
      
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error( "Performance: rollback", t ); 
      
    } 
    finally {
      ctx.getDBContext().cleanUp();
    } 
  
    // undo "current page" mark
    FuzaoThread.unregisterThread();
  }
  
  // if we have forward URL defined
  if (null != ctx &&
  	  null != ctx.getGUIContext() &&
  	  ctx.getGUIContext().isJSPForwardSet() )
  {
  	// Forward parameters become a query string in the map's iteration order. For a=1 and b=2 it
  	// yields "?a=1&b=2" or "?b=2&a=1", since HashMap order is not fixed.
  	String params_string = "";
  	HashMap gotoParams = ctx.getGUIContext().getJSPForwardParams();
  	if (null != gotoParams
  		&& gotoParams.size() > 0)
  	{
  		int tCtr = 0;
  		for (Iterator it = gotoParams.entrySet().iterator(); it.hasNext(); ) {
  			Map.Entry pn = (Map.Entry) it.next();
  			String pname = (String) pn.getKey();
  			String pvalue = (String) pn.getValue(); 
  			
  			if (tCtr == 0)
  			{
  			  params_string += (   "?" + pname + "=" + pvalue + "");
  			}
  			else
  			{
  			  params_string += (   "&" + pname + "=" + pvalue + "");
  			}
  			tCtr++;
  		}
  	}

        // The buffer is cleared so only the forward target's output is sent.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+params_string);
  }
  else
  {
out.write("\n");
out.write("\n");
out.write("\n");
  }
}
    } catch (Exception ex) {
        // Exceptions that reach this point discard buffered output and go to the container's error
        // handling. Errors are rethrown unchanged and other Throwables are wrapped in
        // ServletException.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
        throw error;
    } catch (Throwable throwable) {
        throw new ServletException(throwable);
    } finally {
        // Flushes the remaining buffer and returns the page context to the factory on every path.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
