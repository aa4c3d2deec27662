/*
 * Serves the alert subscription console. It checks that the session is logged in and allowed to
 * view the page, then writes the shared page header: title, scripts, a session time-out warning
 * and the breadcrumb path. Next it applies any delete, enable or disable action that the page
 * posted back to itself, and lists the current user's alert descriptions grouped by event group. A
 * session-scoped context object holds all state: security, locale, look, database transaction and
 * performance log. Once past the login check, the finally blocks close the timing, save the
 * performance log and release database resources, and a forward URL stored on the GUI context is
 * then followed.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ActionableTypeEnum;
import austin.enum_.gen.AlertEnum;
import austin.enum_.gen.AlertLevelEnum;
import austin.error.AustinException;
import austin.event.Alerts;
import austin.event.EventXML;
import austin.gendb.GenEvtActActionablesTable;
import austin.gendb.GenEvtAdsAlertSubscription;
import austin.gendb.GenEvtAdsAlertSubscriptionTable;
import austin.gendb.GenEvtAldAlertDescription;
import austin.gendb.GenEvtAldAlertDescriptionTable;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.StringUtils;

import java.beans.Beans;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * The only per-instance state is the init flag; everything per-user lives in the session context,
 * so concurrent requests share nothing here.
 */
public class show_subscribed_alerts extends org.apache.jasper.runtime.HttpJspBase 
{

    /**
     * Page identifier passed to every context lookup on this page (URL, id, title, menu, access
     * flags, logging), so changing it re-targets all of them at once.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS;

    // cvs information
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/alerts/show_subscribed_alerts.jsp#1 $";
    static final String cvsTagName = "$Name$";

    public show_subscribed_alerts() {
    }

    /**
     * Guarded by the synchronized init method so the flag flips at most once per servlet instance.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so two first requests cannot both see the flag unset; it does nothing beyond
     * setting the flag.
     */
    public final synchronized void _jspx_init()
        throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * All request handling happens here; the outer catch blocks turn any failure into the
     * page-exception handling of the servlet container.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are: no error page URL, a session is required, an 8192-character buffer,
            // and auto-flush on. The buffer is what lets the out.clear() calls before a forward
            // discard output already written.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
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
 
 // ACTION PROCESSING SNIPPET
 // define response behaviour
 response.setHeader("Pragma", "no-cache");
 response.setHeader("Expires", "-1");
 response.setHeader("Cache-Control", "no-cache");


out.write("\n\n");
out.write("\n\n");
 // Replaces the ISO-8859-1 content type set earlier, so the configured charset is what the browser
 // receives.
 response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE); 	

out.write("\n");
    AustinContext ctx = null;
    // Locking the session stops two parallel requests from each creating a context and the later
    // setAttribute replacing the one the earlier request is already using.
    synchronized (session)
    {
        ctx = (AustinContext)
            pageContext.getAttribute("ctx", 
                                                    PageContext.SESSION_SCOPE);
        // A context is created only on the first request of a session and then reused from session
        // scope by every later page.
        if (ctx == null) {
            try {
                ctx = (austin.context.AustinContext) Beans.
                    instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
    

    // An unauthenticated session is sent to the login page. The requested URI is stored as the
    // forward target first, so login can return the user here.
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        HttpServletRequest urlRequest = new austin.appsvr.current.context.FuzaoRequest(request);
        String forwardURL = ctx.getGUIContext().validateGotoURL(urlRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(forwardURL);

out.write('\n');

        // Clears buffered output so the forward starts from an empty response.
        out.clear();
        pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN));

        // Leaves before the per-page try block, so the thread registration, performance log and
        // database cleanup below are never started for this request.
        return;
    }

    try 
    {
      // Paired with unregisterThread in the final finally block, which runs however the page body
      // ends.
      austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); 

      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

        // Reset first so timings from the previous page in this session do not mix with this one;
        // the "Page::" span is closed in the finally block.
        ctx.getPerfLog().reset();

        ctx.getPerfLog().begin("Page::" +
                                    ctx.getPageURL(subMenu));
    
    
    //ACCESS PROCESSING SNIPPET
    // the effective company, renderer, workflow step and sign out pages are never refused
    boolean accessIsBad = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                              && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
                              && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                              && subMenu != ResourceList.PAGE_OBJ_RENDERER
                              && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
    // Pages flagged for isAustin users are refused to everyone else, regardless of the view
    // privilege.
    boolean privilegeIsBad = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    
    // Page ids starting with "HELP_" (indexOf returns 0) are never marked invalid, whatever the
    // access checks say.
    if (( accessIsBad || privilegeIsBad )
        && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        // Only marks the shared context; the header is still written, and the body shows a warning
        // instead of the console.
        ctx.setValid(false);
        
    }


 ctx.getGUIContext().setCurrentSubMenu(subMenu); 
         

    int companyId  = ctx.getCompanyId();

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

// Measures server time for the footer script and for the performance statistics.
AustinTimer timer = new AustinTimer();

    //
    // Setup locale
    //
    if (null != fuzaoRequest.getParameter("locale"))
    {
      // The value is split on underscores into language, country and variant; for example "en_US"
      // gives language "en", country "US" and an empty variant. Extra parts after the third are
      // ignored.
      String locale_string = fuzaoRequest.getParameter("locale");
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer tokens = new StringTokenizer(locale_string,"_");
      if (tokens.hasMoreTokens()) language = tokens.nextToken();
      if (tokens.hasMoreTokens()) country = tokens.nextToken();
      if (tokens.hasMoreTokens()) variant = tokens.nextToken();
      ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
    }
    
    // lowest bit of the log flag turns on page logging
    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userid = ((IUserData) ctx.getSecurityContext()).getUserId();  

        // Users with the isAustin flag are logged against the context company, which can differ
        // from their own; other users are logged against their own company.
        int company_id = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();

        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userid, company_id, subMenu, new Date()));

    }   

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // A display_look parameter rebuilds the look before any look-dependent output such as the
    // style sheet is written.
    if (null != fuzaoRequest.getParameter("display_look"))
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( austin.menu.Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( austin.util.Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx));
out.write("\n\n");

    // Time-out in seconds from configuration, defaulting to 1800 when missing or not numeric.
    int nMaxInactiveInterval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
    // The warning window is one sixth of the time-out. With 1800 seconds it is 300, so the scripts
    // below wait (1800 - 300) * 1000 = 1500000 ms and then announce a time-out in 300 / 60 = 5
    // minutes.
    int nStartWaringTime = nMaxInactiveInterval / 6;

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( nStartWaringTime/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( nStartWaringTime/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write(");\');\n            reset_session_window.document.writeln(\'    }\');\n            reset_session_window.document.writeln(\'<\\/script>\');\n            reset_session_window.document.writeln(\'</body></html>\');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src=\'/blank.html\' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action=\'/blank.jsp\'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nStartWaringTime)*1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload=\'doInitialStuff();\'>\n");

    StringBuffer htmlLink = new StringBuffer();
    StringBuffer tmplLink = new StringBuffer();
    // The breadcrumb is built from the current menu upward through its parent menus. tmplLink
    // always holds the cells for the path below the menu being visited.
    TopMenu2 menu = ctx.getMenu(subMenu);
    TopMenu2 tMenu;
    IColorScheme curScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
    
    htmlLink.append(
        "<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    
    // The current page is the last cell: bold and not a link, and it takes the full remaining
    // width.
    tmplLink.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\' width=\'100%\'>");
    tmplLink.append("<b><font color=\'#111111\'>");
    tmplLink.append(menu.getMainPageName(ctx));
    tmplLink.append("</font></b></td>");
    // Each pass wraps the existing cells. For a chain A > B > C with C current, the first pass
    // gives [B link][separator][C], and the second gives [A link][separator][B
    // link][separator][C].
    while (menu.getParentMenu() != null)
    {
        tMenu = menu.getParentMenu();
        // The root menu shows its own name; intermediate menus show the name of their main page.
        String pagename = null == tMenu.getParentMenu() ? tMenu.getName() : tMenu.getMainPageName(ctx);
        StringBuffer tmp_tmplLink = tmplLink;
        tmplLink = new StringBuffer();
        tmplLink.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\'><a target=rightframe href=\'");
        tmplLink.append(ctx.getPageURL(tMenu.getMainPageId()));
        tmplLink.append("\'><b><font color=\'#111111\'>");
        tmplLink.append(pagename);
        tmplLink.append("</font></b></a></td>");
        tmplLink.append("<td valign='middle'>" + curScheme.getSeparatorImgTag(ctx) + "</td>");
        // Appending the saved cells after the new link is what turns the upward walk into a
        // left-to-right path from the root.
        tmplLink.append(tmp_tmplLink);
        
        menu = tMenu;
    }
    htmlLink.append(tmplLink);
    htmlLink.append("</tr></table>");

out.write("\n\n<div id=\'contentDiv\' style=\'width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;\'>\n\n<script language=\'JavaScript\'>\n\nvar page_bookmark_mylinks_extra = \'\';\nvar page_bookmark_mylinks_title = \'\';\nvar page_bookmark_mylinks_submenu_id = \'\';\n");

   	// For pages flagged to be added, the script below pushes a link to this page into the left
   	// frame's last visited module. It does so only when each nested frame and that module instance
   	// exist, so it does nothing when the page is opened outside the frame set.
   	if(ctx.getPageAddFlag(subMenu)) 
    {
        // add this page to the given module with corresponding url.
        String strHtmlLink =
            "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
            ctx.getPageTitle(subMenu) +
            "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = \'");
out.print( ctx.getPageId(subMenu));
out.write("\';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink(\'");
out.print( subMenu );
out.write("\', \'");
// The link HTML is escaped because it is placed inside a single-quoted JavaScript string.
out.print( StringUtils.escapeForJS(strHtmlLink) );
out.write("\');\n           }\n        }\n    }\n");

   	}
// The breadcrumb table is written into the parent window's path element when the page is shown
// inside that parent.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( htmlLink.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));



       // The warning branch also skips the action handling and the forms, so a refused user can
       // neither view nor change alerts through this page.
       if (!ctx.isValid())
       {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page." + "<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
           // Resets the flag because the context lives in the session; otherwise the next page in
           // the session would show the same warning.
           ctx.setValid(true);
       }
       else
       {
out.write("\n");
out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction delete_alert(alert_id)\n{\n    var f = document.delete_alert_form;\n    f.alert_id.value = alert_id;\n    f.submit();\n    return true;\n}\nfunction add_alert(grp)\n{\n    var f = document.add_alert_form;\n    f.sel_event_group.value = grp;\n    f.submit();\n    return true;\n}\nfunction detail_alert(alert_desc_id)\n{\n    var f = document.detail_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n\nfunction show_alert(alert_desc_id)\n{\n    var f = document.show_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\nfunction enable_alert(alert_desc_id)\n{\n    var f = document.enable_alert_form;\n    f.alert_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n\nfunction disable_alert(alert_desc_id)\n{\n    var f = document.disable_alert_form;\n    f.alert_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n</script>\n\n");


    // Missing parameters default to "-1", which matches no action name, so a plain page load only
    // lists alerts.
    String doit = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
    String srch = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("srch"), "-1");
    BackLink disp_bl = new BackLink(fuzaoRequest);
    // form_bl adds this console as a return link. It is embedded in the forms that leave the page,
    // so the target pages can link back here.
    BackLink form_bl = disp_bl.addNewLink(austin.menu.Tools.getURL(ctx, subMenu), " Alerts Subscription Console", "");     
    int alert_id = austin.util.Checks.checkActionableId(fuzaoRequest.getParameter("alert_id"));

    // the actions apply only to alerts listed for this user and company
    boolean alertIsListed = false;
    // The id is matched against the alerts listed for the logged-in user and the effective
    // company. An action on an id outside that list is skipped without any message.
    if (doit.equals("delete_alert") || doit.equals("enable_alert") || doit.equals("disable_alert")) {
        GenEvtAldAlertDescription[] userAldRows =
            GenEvtAldAlertDescriptionTable.getByUserCmp(ctx,
                                                        ((IUserData) ctx.getSecurityContext()).getUserId(),
                                                        ((IUserData) ctx.getSecurityContext()).getEffCmpId());
        // A null result leaves alertIsListed false; the loop stops at the first match.
        for (int r = 0; userAldRows != null && r < userAldRows.length; r++) {
            if (userAldRows[r].getArlDescId() == alert_id) {
                alertIsListed = true;
                break;
            }
        }
    }
 
    //
    // handle the delete / enable / disable actions
    //


        if (doit.equals("delete_alert") && alertIsListed) {
            try {
                // All three deletes share one transaction, so either the alert and everything
                // keyed by its description id is removed, or nothing is.
                ctx.getDBContext().useTransaction();

                // Actionables of the event-alert type and the subscription row go first, both
                // keyed by this description id; the description row itself is deleted last.
                GenEvtActActionablesTable.delByTypeDescId(ctx,
                                                                    ctx.getCompanyId(),
                                                                    ActionableTypeEnum.TRIGO_EVENT_ALERT_ENUM.db,
                                                                    alert_id);
                
                   
              GenEvtAdsAlertSubscriptionTable.delById(ctx, alert_id, ctx.getCompanyId());  
              
              GenEvtAldAlertDescriptionTable.delById(ctx, alert_id );

                out.println(UtilBean.showResult(ctx, "The Alert Subscription was deleted successfully"));

                ctx.getDBContext().commit();
            } catch (AustinException exc) {
                // Any AustinException from the deletes undoes the whole transaction and shows the
                // error in place of the success message.
                ctx.getDBContext().rollback();

                out.println(UtilBean.showError(ctx, "There was an error deleting the Alert Subscription", exc));
            }
        }
        
        if (doit.equals("enable_alert") && alertIsListed) {
             try {
                  ctx.getDBContext().useTransaction();
                        
                  int userID = austin.util.Checks.checkUserId(null);
   
                  // This object only carries the description id and the new enabled value to
                  // updateEnabled; the remaining constructor arguments are fixed defaults or empty
                  // strings.
                  GenEvtAldAlertDescription objAldUpdate= new GenEvtAldAlertDescription(alert_id
                                                           ,AlertEnum.ENABLED_ENUM.db
                                                           ,userID
                                                           ,GenSecScuUserTable.COMPANY_ID_DEFAULT_VALUE
                                                           ,""
                                                           ,""
                                                           ,"");
             
                  GenEvtAldAlertDescriptionTable.updateEnabled(ctx, objAldUpdate);
             

                  out.println(UtilBean.showResult(ctx, "The Alert Subscription was enabled successfully"));

                  ctx.getDBContext().commit();
            } catch (AustinException exc) {
                ctx.getDBContext().rollback();

                out.println(UtilBean.showError(ctx, "There was an error enabling the Alert Subscription", exc));
            }
            
          
        }
        
        
        // Same transaction handling as enabling, but it stores the disabled value.
        if (doit.equals("disable_alert") && alertIsListed) {
             try {
                  ctx.getDBContext().useTransaction();
                        
                  int userID = austin.util.Checks.checkUserId(null);
   
                  GenEvtAldAlertDescription objAldUpdate= new GenEvtAldAlertDescription(alert_id
                                                           ,AlertEnum.DISABLE_ENUM.db
                                                           ,userID
                                                           ,GenSecScuUserTable.COMPANY_ID_DEFAULT_VALUE
                                                           ,""
                                                           ,""
                                                           ,"");
             
                  GenEvtAldAlertDescriptionTable.updateEnabled(ctx, objAldUpdate);
             

                  out.println(UtilBean.showResult(ctx, "The Alert Subscription was disabled successfully"));

                  ctx.getDBContext().commit();
            } catch (AustinException exc) {
                ctx.getDBContext().rollback();

                out.println(UtilBean.showError(ctx, "There was an error disabling the Alert Subscription", exc));
            }
            
          
        }
        


        
        
    
 //
 // show the list of subscribed alerts
 //

   GenEvtAldAlertDescription[] allAldRows = null;

   // icon for each alert level
   HashMap htIcons = new HashMap(4);
   // Maps each alert level value to the icon shown in the Level column.
   htIcons.put(AlertLevelEnum.ERROR_ENUM.db      ,"alert_error_icon.gif");
   htIcons.put(AlertLevelEnum.INFORMATION_ENUM.db,"alert_info_icon.gif");
   htIcons.put(AlertLevelEnum.SYSTEM_ENUM.db     ,"alert_system_icon.gif"); 
   htIcons.put(AlertLevelEnum.WARNING_ENUM.db    ,"alert_warning_icon.gif");
 
     
     try 
     {
       // Queried after the actions above, so a deleted alert disappears and a toggled one shows
       // its new state in this same response.
       allAldRows = GenEvtAldAlertDescriptionTable.getByUserCmp(ctx, 
                                                                   ((IUserData) ctx.getSecurityContext()).getUserId(),
                                                                   ((IUserData) ctx.getSecurityContext()).getEffCmpId());
      
      // Eight columns; each alert row must fill the data array in exactly this order.
      String[] header = {
         "Enabled"
        ,"Event Type"
        ,"Level"
        ,"Alert Description"
        ,"Distributions"
        ,"Subscribed Users"
        ,"Alerts"
        ,"Action"
        };
                         
      String[] data = null;
      TableBean tbl = null;
      // One data array is reused for every alert row; each row overwrites all eight cells before
      // addRow.
      tbl = new TableBean(null, ctx, subMenu, "Alerts Subscription Console", header.length, header, null);
      data = new String [header.length];
      tbl.startTable(false);
      
      
      //
      // get all users with the same company for userID to string mapping
      //
      
      GenSecScuUser[] cmpUsers = GenSecScuUserTable.getByCompanyOrderedUsername(ctx, ctx.getCompanyId());
      
      //
      // iterate over each event group
      //
      
      for (int n=0; n < EventXML.groups.length; n++ )
      {
         // The divider row that follows spans header.length - 1 = 7 columns for the group name and
         // 1 for the add button. The button passes the group's index to add_alert, which posts it
         // to the subscribe page as sel_event_group.
         boolean isSumLine = true;
         
          //
          // display the group divider row w/ the add button
          //
          
         tbl.addRow(
                       new String[] 
                         {
                           " <b><font size=2>" + EventXML.groups[n] + "</font></b>"
                          ,"<center>"+UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onclick='add_alert(" + n + "); return false'",true)+"</center>"
                         },
                       new int [] 
                         {
                           header.length - 1
                          ,1
                         });       
          
          //
          // iterate over each alert
          //
         
         for (int p =0; p < allAldRows.length; p++)
         {
             // The cell index restarts at 0 for each alert so the columns line up with the header.
             int index = 0;
             // event_id indexes the EventXML group, description and level arrays for this alert's
             // event name.
             int event_id =EventXML.getEventId(allAldRows[p].getEventName());
            
             // Every alert is checked once per group and shown only under the group its event
             // belongs to.
             if (EventXML.eventGroup[event_id].equals(EventXML.groups[n]))
             {
                   if (isSumLine)
                   {
                      isSumLine = false;
                   } 
                  
                
                  // The button shows the current state and posts the opposite action: an enabled
                  // alert gets disable_alert, and any other value gets enable_alert.
                  if (allAldRows[p].getEnabled().equals(AlertEnum.ENABLED_ENUM.db))
                  {
                     data[index++] = "<center>"+UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_ENABLED) , 
                                         "onclick='disable_alert(" + allAldRows[p].getArlDescId() + ") ; return false'",true)+"</center>";
                  } else
                  {
                     data[index++] = "<center>"+UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_DISABLED), 
                     "onclick='enable_alert(" + allAldRows[p].getArlDescId() + ") ; return false'",true)+"</center>";
                  }
                  
                  data[index++] =  EventXML.eventDesc[event_id];
                  data[index++] = "<center>" 
                                  + "<img src='/locales/en_US/images/newlook/"
                                  + htIcons.get(EventXML.eventLevel[event_id]) 
                                  + "' border=0 align=center>"
                                  + "</center>";
                    
      
                  // The description is HTML-escaped because it is text entered by users; clicking
                  // it posts the id to the detail page.
                  data[index++] = "<a href=\"\" " +
                                      "onclick='detail_alert(" +
                                      allAldRows[p].getArlDescId() + "); return false'>"
                                      + StringUtils.escapeForHTML(allAldRows[p].getAlertDescription()) + "</a>";                                    
                                
                  
                  
                  // The subscription is fetched by the same description id and the context
                  // company.
                  GenEvtAdsAlertSubscription objSub = GenEvtAdsAlertSubscriptionTable.getById(ctx, allAldRows[p].getArlDescId(),ctx.getCompanyId());
                 
                  // StringTokenizer skips empty tokens, so "3|7" counts 2 and an empty list counts
                  // 0.
                  StringTokenizer distGroupTokens    = new StringTokenizer(objSub.getDistGrps(),"|");
                  StringTokenizer distTokens         = new StringTokenizer(objSub.getDists(),   "|");
                  
                  data[index++] = "<center><img src='/locales/en_US/images/newlook/distribution_group_icon.gif' border=0 align=center> "+distGroupTokens.countTokens() + "&nbsp;&nbsp;" + 
                          "<img src='/locales/en_US/images/newlook/distribution_single_icon.gif' border=0 align=center> "+distTokens.countTokens() +"</center>";
  
                  // The subscribed list holds user ids separated by "|"; names are resolved by
                  // comparing each id with the company users' ids as strings.
                  StringTokenizer emailTokens = new StringTokenizer(objSub.getUserIdList(),   "|");
      
                  String emailString = "";
                  
                  
                  //
                  // display at the most 3 users
                  // 
                  
                  int count=3;  
                  // At most three ids are read. With 3 ids, the loop ends because no tokens are
                  // left, so count stays 0 and no ellipsis is added. With 4 or more, the fourth
                  // check drops count to -1 and stops the loop. An id that matches no company user
                  // still uses up one of the three.
                  while (emailTokens.hasMoreTokens() && --count >= 0)
                  {
                     String tEmail = emailTokens.nextToken();
                     
                     for (int q = 0; q < cmpUsers.length; q++)
                     {
                        if (tEmail.equals(Integer.toString(cmpUsers[q].getUserId())))
                        {
             
                           emailString +=  UtilBean.displayUser(ctx, cmpUsers[q].getUserId(), cmpUsers[q].getFirstName(), cmpUsers[q].getLastName());
                           // The separator depends on whether more ids remain, not on whether
                           // another name will be shown, so a cut-off list ends with ", " before
                           // the ellipsis.
                           emailString += emailTokens.hasMoreTokens() ? ", " : "";
                           break;
                        }// end if
                     }//end for
                  }// end while
                  // count is negative only when the loop stopped because more than three ids were
                  // present.
                  if (count < 0)
                     emailString += ".....";
                     
                  data[index++] = emailString;
          
                  // The count of alerts raised for this description decides the cell: above 0 it
                  // shows a link to the alert display page with the number, otherwise a dash.
                  int do_any_exist = Alerts.checkAlertForDescriptionID( ctx,allAldRows[p].getArlDescId());
                  if (do_any_exist > 0)
                     data[index++] = "<center><a href=\"\" " +
                                              "onclick='show_alert(" +
                                             allAldRows[p].getArlDescId() + "); return false'>"+
                                             ctx.getImageString(
                                                  ResourceList.COMMON_IMAGE_ALERT_ICON, -1,-1, "absmiddle") 
                                             + "</a>&nbsp;"+do_any_exist+"</center>";
                  else
                      data[index++] = "<center> - </center>";
                   
      
      
                  data[index++] = "<center>"+UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), 
                                                   "onclick='delete_alert(" + allAldRows[p].getArlDescId() + ") ; return false'",
                                                   true)+"</center>";
      
      
      
                  // Appended to the table in the order of the query result within each group.
                  tbl.addRow(data);
              }//if
          }//for each alert
        } // for each group

        // The table is written only after every group has been built; an AustinException anywhere
        // in the listing replaces it with an error message.
        out.println(tbl.displayTable());
        
        ButtonList btnList = new ButtonList();
        // The scroller's button returns along the back-link chain passed in with the request.
        btnList.addButton(ctx,  disp_bl);
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btnList));
        out.println(btnList.toString());
        
      } catch (AustinException exc) {
        out.println(UtilBean.showError(ctx, "Could not view users subscribed alerts", exc));
      }

   
   
 
 
  

// The JavaScript functions above fill these hidden forms and submit them. The display, subscribe
// and detail forms go to other pages and carry the back link.
out.write("\n\n<form method=post name=show_alert_form action=\'");
out.print( austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ALERTS_DISPLAY));
out.write("\'>\n<input type=hidden name=alert_desc_id>\n");
out.print( form_bl.getIntoForm());
out.write("\n</form>\n\n<form method=post name=add_alert_form action=\'");
out.print( austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS));
out.write("\'>\n<input type=hidden name=sel_event_group>\n");
out.print( form_bl.getIntoForm());
// Delete, enable and disable post back to this page with a fixed doit value and the alert_id
// chosen by the clicked row.
out.write("\n</form>\n\n<form method=post name=delete_alert_form action=\'");
out.print( austin.menu.Tools.getURL(ctx, subMenu));
out.write("\'>\n<input type=hidden name=doit value=delete_alert>\n<input type=hidden name=alert_id>\n</form>\n\n<form method=post name=enable_alert_form action=\'");
out.print( austin.menu.Tools.getURL(ctx, subMenu));
out.write("\'>\n<input type=hidden name=doit value=enable_alert>\n<input type=hidden name=alert_id>\n</form>\n\n\n<form method=post name=disable_alert_form action=\'");
out.print( austin.menu.Tools.getURL(ctx, subMenu));
out.write("\'>\n<input type=hidden name=doit value=disable_alert>\n<input type=hidden name=alert_id>\n</form>\n\n<form method=post name=detail_alert_form action=\'");
out.print( austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ALERT_SUB_DETAIL));
out.write("\'>\n<input type=hidden name=alert_desc_id>\n");
out.print( form_bl.getIntoForm());
out.write("\n</form>\n\n");
out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

       }  // end if acl
// Ends the body timing started after the header, on both the warning and the console branches.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Client time is measured in the browser from the initialTime value set near the top of the page.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// A failure in timing or statistics is only printed, so it cannot replace the finished page with
// the error page.
try {
  timer.stop(); 
 out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
 AustinPerformance.update(subMenu, timer.getDiff()); 	
} catch (Throwable t1) {
	t1.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
catch (Throwable e)
{
    // The default error output only sends the top window to the static error page; it shows no
    // details.
    String errPage =
        "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
    try
    {
        // Exceptions not of the application's own type are also logged with their stack trace.
        if (!(e instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
        }
        String strVisible =
            austin.util.Configuration.getValue("exception_visible", "");            

        // The stack trace is shown on the page only when configuration says "true" and the user
        // has the isAustin flag.
        if ("true".equals(strVisible) && ctx.isAustin())
        {
            CharArrayWriter charWriter = new CharArrayWriter(1000);
            PrintWriter printWriter = new PrintWriter( charWriter );
            e.printStackTrace( printWriter );
            errPage = UtilBean.showError( ctx, charWriter.toString() );
            printWriter.close();
        }
    } 
    catch (Throwable te)
    {
    }
    finally
    {
	    out.println(errPage);
    }
}
finally
{
    try
	{
        // Cleans up the page's database work before a fresh transaction is opened, only to save
        // the performance log.
        ctx.getDBContext().cleanUp();		    
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));        
        // The performance log is dumped and committed in its own transaction; if that fails it is
        // rolled back and logged, so a timing problem never reaches the user.
        ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
    	ctx.getDBContext().commit();
    }
    catch (Throwable t)
    {
    	ctx.getDBContext().rollback();
    	t.printStackTrace();
    	Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
	    // Runs even when the dump or the rollback fails, so database resources are always
	    // released.
	    ctx.getDBContext().cleanUp();
    }
    // Ends the thread registration made before the page header was written.
    austin.util.FuzaoThread.unregisterThread();
}

// Without a forward URL set on the GUI context, the page output stands as written.
if ((null == ctx) || (null == ctx.getGUIContext()) 
        || (!ctx.getGUIContext().isJSPForwardSet()))
{


out.write("\n");
out.write("\n");
out.write("\n");

}
else
{
    // Builds the query string from the forward parameters. The first pair gets "?" and the rest
    // "&", so a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
    StringBuffer strForwardQuery = new StringBuffer("");
    HashMap hmapParams = ctx.getGUIContext().getJSPForwardParams();

    if (null != hmapParams
            && hmapParams.size() > 0)
    {
        Iterator itorElems = hmapParams.entrySet().iterator();
        int count = 0;

        while(itorElems.hasNext())
        {
            Map.Entry me = (Map.Entry) itorElems.next();
            String strKey    = (String) me.getKey();
            String strValue  = (String) me.getValue();

            if (count == 0)
            {
                strForwardQuery.append("?" + strKey + "=" + strValue + "");
            }
            else
            {
                strForwardQuery.append("&" + strKey + "=" + strValue + "");
            }

            count++;
        }
    }
        
    // Everything written so far is discarded, so only the forward target's output reaches the
    // browser.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + strForwardQuery.toString());
}
        } catch (Exception ex) {
            // Discards partial output before the container's page-exception handling takes over.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            // Errors propagate unchanged; any other Throwable is wrapped in a ServletException.
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes whatever the page wrote, including when an exception occurred.
            if (_jspx_out instanceof org.apache.jasper.runtime.JspWriterImpl) {
                ((org.apache.jasper.runtime.JspWriterImpl)_jspx_out).flush();
            }
            // Returns the page context to the factory on every exit path, the login forward
            // included.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

}
}
