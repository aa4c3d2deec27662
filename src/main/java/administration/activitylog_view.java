/*
 * Serves the activity log page as a JSP servlet: it binds one AustinContext per session, sends
 * unauthenticated users to the login page, checks view access, stores a visit row when the user's
 * log flag asks for it, and writes the shared page header with a breadcrumb and a session-timeout
 * script. The body lists either every page visit of one user or a per-page hit summary with bar
 * graphs, chosen by the summary parameter. The session context carries database, performance-log
 * and GUI state through the whole request. The closing finally block ends the performance log,
 * commits or rolls back, and unregisters the thread; after that, a forward URL left on the GUI
 * context is followed.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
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
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose whole work happens in _jspService; the only per-instance state is the init
 * flag, so all request data lives in locals and in the session-scoped context.
 */
public class activitylog_view extends HttpJspBase
{
    /**
     * Page object id that drives everything page-specific below: title, URL, access check, the
     * logged page id, the breadcrumb menu and the performance key.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG;

    static final String cvsHeader  = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/activitylog_view.jsp#2 $";
    static final String cvsTagName = "$Name$";
    private boolean _jspx_inited = false;
    /**
     * Synchronized and guarded by the flag, so the first call only sets the flag and later calls
     * do nothing.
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

	try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The 8192-character buffer with autoflush lets out.clear() discard the markup written
            // so far before a forward, as long as the buffer has not yet been flushed.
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
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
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
      out.write("\n");

	response.setHeader("Pragma", "no-cache");
	// HTTP 1.0
	response.setHeader("Expires", "-1");
	// HTTP 1.0
	response.setHeader("Cache-Control","no-cache"); // HTTP 1.1
      out.write("\n\n");
      out.write("\n\n");

    // Sets the content type to the configured charset, the same value that is written into the
    // head's meta tag below.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");
 AustinContext ctx = null;
 // Locking on the session makes the lookup-or-create atomic, so concurrent requests of one session
 // end up sharing a single AustinContext instead of each storing its own.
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

// An unauthenticated request remembers its own URI, as passed through validateGotoURL, as the
// forward target, and is then sent to the login page.
if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) {
     HttpServletRequest fuzaoRequest = new FuzaoRequest( request );
     String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
     ctx.getGUIContext().setJSPForwardURL(gotoURL);
 
      out.write('\n');
 // Clearing the buffer before the forward drops the blank lines already written, and the return
 // skips the page; the outer finally still flushes and releases the page context.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
 return;
}

try {
    // Registration here is paired with FuzaoThread.unregisterThread in the inner finally block,
    // which runs on both normal and failing paths.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


//AUSTIN PERFORMANCE
ctx.getPerfLog().reset();
// Opens the page-wide performance entry; the matching end call is in the finally block, just
// before the log is dumped.
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu) );



   // The ternary yields true only when none of the exempt-page tests and none of the view-access
   // tests hold. A true value therefore marks a page the user may not view, for example a denied
   // access check on this page's "__view" action.
   boolean hasPrivilege = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                || ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                ? false : true;
   // True when the page is flagged for Austin users only and the current user is not one.
   boolean isAustinPrivate = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

   if (hasPrivilege || isAustinPrivate) {
      // Pages whose id starts with "HELP_" are never marked invalid. For the others, the flag set
      // here is read in the body, which then shows a warning instead of the log.
      if( !(ctx.getPageId(subMenu).indexOf("HELP_")==0) )
          ctx.setValid(false);
   }

   // Stores the current sub-menu on the GUI context before the header is built from it.
   ctx.getGUIContext().setCurrentSubMenu(subMenu);

//ADM menu 
   int companyId = ctx.getCompanyId();

//Page specific  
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

/** Page Init: If init needed put in the body. 
    If it redirects or processes request then don't put it
    here and use the request in the header. 
**/

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 

    // Times the server side of the request from here to at.stop() in the footer; the difference is
    // printed into the client script and stored through AustinPerformance.
    AustinTimer at = new AustinTimer();
    
    // apply a locale passed as language[_country[_variant]]
    if ( null != fuzaoRequest.getParameter("locale") )
    {
        String locale = fuzaoRequest.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";

        // StringTokenizer drops empty tokens, so "de_CH" gives language "de" and country "CH",
        // while "_CH" gives language "CH". Any parts that are missing stay as empty strings.
        StringTokenizer tokens = new StringTokenizer(locale, "_");
        if ( tokens.hasMoreTokens() )
        {
            language = tokens.nextToken();
            if ( tokens.hasMoreTokens() )
            {
                country = tokens.nextToken();
                if ( tokens.hasMoreTokens() )
                {
                    variant = tokens.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // Only bit 0 of the log flag matters here: a flag of 3 gives 1 & 3 = 1 and a row is stored,
    // while a flag of 2 gives 0 and no row is stored.
    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1){
        int logUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // Austin users are logged under the context's company id; everyone else is logged under
        // the company of their own user record.
        int logCompanyId = (ctx.isAustin()) ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( logUserId, logCompanyId, subMenu, new java.util.Date() ));
    }

//Context & Language 
ctx.getLocalContext().setPage(subMenu);

//AUSTIN PERFORMANCE
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before the header reads its style sheet from
    // getLook().
    if ( null != fuzaoRequest.getParameter("display_look") )
    {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }


/**  Page Header 
*/
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx,subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);  // 1800 sec = 30 min
// With the 1800-second default, the warning lead is 300 s, so the script waits (1800 - 300) * 1000
// = 1,500,000 ms and its message says 300 / 60 = 5 minutes. Integer division means that 600 gives
// a lead of 100 and a message of 1 minute.
int reset_warning_token = max_inactive_interval / 6;  // default to 5 min

      // Both reset functions compare the time since the last post with the warning delay. When it
      // is due they ask to resubmit reset_session_form; otherwise they reschedule themselves for
      // the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-reset_warning_token)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( reset_warning_token/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-reset_warning_token)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-reset_warning_token)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-reset_warning_token)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( reset_warning_token/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-reset_warning_token)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-reset_warning_token)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-reset_warning_token)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-reset_warning_token)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


StringBuffer pathbuf = new StringBuffer();
StringBuffer path = new StringBuffer();

// The breadcrumb starts at this page's menu, shown in bold without a link, and then walks up
// through getParentMenu.
TopMenu2 m = ctx.getMenu(subMenu);

IColorScheme cs = ctx.getGUIContext().getColorScheme( m.getColorSchemeName() );

pathbuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
path.append(m.getMainPageName(ctx));

path.append("</font></b></td>");

// prepend each parent menu as a link, followed by a separator
while (m.getParentMenu() != null)
{
    // Each step wraps the path built so far: the parent's link and a separator image go in front
    // of the old contents held in tmp. For a chain A > B > current, the result is A, separator, B,
    // separator, current.
    m = m.getParentMenu();
    
    String name = null;
    // The topmost menu is labelled with getName, and the menus between it and the page are
    // labelled with getMainPageName.
    if (null == m.getParentMenu())
    {
        name = m.getName();
    }
    else
    {
        name = m.getMainPageName(ctx);
    }
    
    StringBuffer tmp = path;
    path = new StringBuffer();
    path.append("<td valign='middle' nowrap style='font-size:7pt'>");
    path.append("<a target=rightframe href='");
    path.append(ctx.getPageURL(m.getMainPageId()));
    path.append("'><b><font color='#111111'>");
    path.append(name);
    path.append("</font></b></a>");
    path.append("</td>");
    
    path.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");

    path.append(tmp);
}

pathbuf.append(path);
pathbuf.append("</tr></table>");

      // The breadcrumb markup ends up inside a double-quoted JavaScript string below, which is why
      // the HTML built above uses single-quoted attributes.
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages with the add flag, a script adds a link to this page to the left frame's
    // LastVisitedModule. The nested null checks let the script do nothing when that frame layout
    // is absent.
    if (ctx.getPageAddFlag(subMenu))
    {
        String page_url = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link markup is passed through escapeForJS because it is placed inside a single-quoted
      // JavaScript string.
      out.print( StringUtils.escapeForJS(page_url) );
      out.write("');\n           }\n        }\n    }\n");
  } 
      // Puts the breadcrumb table into the parent window's path_of_active_page element, but only
      // when that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pathbuf.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");


//AUSTIN PERFORMANCE
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


    // When access was refused above, a warning paragraph replaces the log.
    if( !ctx.isValid() ) {

  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));

      out.println("You do not have privilege to access this page.<br>");

  out.println(ctx.getGUIContext().getLook().endParagraph());

      // The context lives in the session, so the flag is reset to true here; otherwise every later
      // page of the session would also show the warning.
      ctx.setValid(true);
} else { // if (isValid())

      out.write("\n");
      out.write("\n\n<p>\n");

        boolean show_summary = false;
        // checkInt is given 0 as its fallback, so only a parsed value of 1 selects the summary
        // view; every other value shows the detailed visit list.
        if (1 == StringUtils.checkInt(fuzaoRequest.getParameter("summary"), 0)) {
            show_summary = true;
        }

        int              id = 0;
        // A user_id parameter, after passing through Checks.checkUserId, selects whose log is
        // shown; without it the signed-in user's own log is shown.
        if ( null != fuzaoRequest.getParameter("user_id") )
            id = Checks.checkUserId( fuzaoRequest.getParameter("user_id") );
        else 
            id = ((IUserData)ctx.getSecurityContext()).getUserId();

        if (!show_summary) {
            GenSecLogUseractivity[] data = GenSecLogUseractivityTable.getByUser( ctx, id);

            // the header array is reused for the rows
            String[] th = { "Date" , "Page"};
            String  title = "Pages Visited by " + UtilBean.displayUser(ctx,id);

            // Two columns, Date and Page, filled with one row per stored visit of the chosen user.
            TableBean tb = new TableBean( fuzaoRequest, ctx, subMenu, title , 2, th, null, "");
            if ( null != data && data.length > 0 ) {
                for (int i = 0; i < data.length; i++) {
                    int ID = data[i].getPageId();
                    // A page id of -1 is shown as "?"; any other id, for example 12, is shown as
                    // its page name followed by its URL in parentheses.
                    String pagename = (ID == -1) ? "?" : new StringBuffer().append(ctx.getPageName(ID)).append(" (").append(ctx.getPageURL(ID)).append(")").toString();
                    th[0] = data[i].getDate().toString();
                    th[1] = pagename;
                    tb.addRow(th);
                }
             out.println(tb.displayTable());
            } else {
              out.println("No Pages recorded in History.");
            }
         
        } else {

            int max = 1;
            // Each returned row is read as column 0 = page id and column 1 = hit count, both as
            // strings.
            String[][] data = QueryExec.getLogActivitySumm( ctx, id);

            // the header array is reused for the rows
            String[] th = { "Page" , "Hits", ""};
            String  title = "Summary for " + UtilBean.displayUser(ctx,id);

            TableBean tb = new TableBean( fuzaoRequest, ctx, subMenu, title , 3, th, null, "");
            if ( null != data && data.length > 0 ) {
                for (int i = 0; i < data.length; i++) {
                    // Ids that fail to parse become -1 and are shown as "?"; hit counts that fail
                    // to parse are treated as 1.
                    int ID = StringUtils.checkInt(data[i][0], -1);
                    String pagename = (ID == -1) ? "?" : new StringBuffer().append(ctx.getPageName(ID)).append(" (").append(ctx.getPageURL(ID)).append(")").toString();
                    int val = StringUtils.checkInt(data[i][1], 1);
                    if (i == 0) {
                        // The first row's hit count becomes the 100-pixel reference for every bar
                        // in the table.
                        max = val;
                    }
                    
                    th[0] = pagename;
                    th[1] = val + "";
                    
                    // The bar width is val * 100 / max in integer pixels; with max 40 and val 10
                    // the spacer is 25 pixels wide.
                    th[2] = "<table><tr valign=center><td bgcolor=red><img src='/locales/en_US/images/newlook/spacer.gif' height=12 width="+(val*100/max)+"></td><td></td></tr></table>" ;

                    tb.addRow(th);
                }
            out.println(tb.displayTable());
            } else {
              out.println("No Pages recorded in History.");
            }
          
        }
      out.write("\n</p>\n<p>\n</p>\n\n\n\n");
   
  // The form from TableBean is printed below the table in both the detailed and the summary view.
  out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

} // if (ctx.isValid())

//AUSTIN PERFORMANCE
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from initialTime, which was set in the page head; the server time
      // is appended to the same sPerformance string.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
    try
    {
        // Failures while stopping the timer or storing its result are printed and swallowed, so
        // they never stop the footer from being written.
        at.stop();
        out.println("sPerformance += \"[Server (ms): " +  at.getDiff() + "]\";");

        // store page execution statistics for austin
        AustinPerformance.update(subMenu, at.getDiff());
    }
    catch(Throwable t)
    {
        t.printStackTrace();
    }
      out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row closes the page for both valid and refused requests.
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
 } catch (Throwable t) {
                       // The default error output is a script that sends the top window to the
                       // static error page.
                       String errorPage =  "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
                       try {
                                // Only exceptions that are not AustinException are logged here.
                                if( !(t instanceof AustinException) ) ( austin.logger.Logger.getLogger("jsp.footer") ).error("Not an AustinException", t);

                                // When exception_visible is "true" and the user is an Austin user,
                                // the redirect script is replaced by the look's error display of
                                // the full stack trace.
                                if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                                    ctx.isAustin() ) {
                                      CharArrayWriter buffer = new CharArrayWriter(1000);                                {
                                       PrintWriter ps = new PrintWriter(buffer);
                                       t.printStackTrace(ps);
                                       errorPage = UtilBean.showError(ctx, buffer.toString());
                                       ps.close();
                               }}
                                                        
                   } catch (Throwable e) {} finally { out.println( errorPage ); }

        } finally {  
                     // The first cleanUp closes the page's database work. The performance dump
                     // runs between useTransaction and commit, so whatever it writes through the
                     // database context is committed together or rolled back on failure.
                     try {
                                  ctx.getDBContext().cleanUp();
                                  ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                                  ctx.getDBContext().useTransaction();
                                  ctx.getPerfLog().dump();
                                  ctx.getDBContext().commit();
                    } catch (Throwable e) {
                                ctx.getDBContext().rollback();
                                e.printStackTrace();
                                ( austin.logger.Logger.getLogger("jsp.footer") ).error("Performance: rollback", e);
                    } finally {
                            // cleanUp runs again whether the commit succeeded or the rollback path
                            // was taken.
                            ctx.getDBContext().cleanUp();
                    }

              // Unregisters the thread after the database cleanup, ending the pairing begun with
              // registerJSP.
              FuzaoThread.unregisterThread();
        }

// Without a forward URL on the GUI context, the response ends here with the page as written.
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
{
    
      out.write("\n");
      out.write("\n");
      out.write("\n");
 return; 
}
StringBuffer params = new StringBuffer("");

HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
if (null != jspForwardParams && jspForwardParams.size() > 0)
{
    int i = 0;
    Set ks = jspForwardParams.entrySet();
    for (Iterator it = ks.iterator(); it.hasNext(); )
    {
    	Map.Entry mapentry = (Map.Entry)it.next();
        String k = (String)mapentry.getKey();
        String v = (String)mapentry.getValue();
        
        // The first parameter is prefixed with "?" and every later one with "&", so a map {a=1,
        // b=2} becomes "?a=1&b=2", in the map's iteration order.
        if (i == 0) 
            params.append("" + "?" + k + "=" + v + "");
        else
            params.append("" + "&" + k + "=" + v + "");
            
        i++;
    }
}

 // Clearing the buffer drops the page output, so the forward target writes the whole response.
 out.clear(); pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString() ); 

        } catch (Exception ex) {
              // A page exception first discards buffered output when there is a buffer, then
              // leaves the handling to the page context's error page.
              if (out != null && out.getBufferSize() != 0) out.clearBuffer();
              if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
              // Errors are rethrown unchanged, and any other Throwable is wrapped in a
              // ServletException.
              throw err;
        } catch (Throwable t) {
              throw new ServletException(t);
        } finally { 
              // Always flushes and then releases the page context, including after the early
              // returns for the login forward and for a missing forward URL.
              if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
                   if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext); 
        }
    }
}
