/*
 * Renders the detail view of one alert description and lets its owner enable or disable it. Each
 * request first gets or creates the session-scoped context, sends unauthenticated users to the
 * login page, and checks the page's view right. It then writes the HTML head, the session-timeout
 * script and the breadcrumb, and applies any enable or disable action posted back by the page's
 * own hidden forms. After that it shows the alert's event data, condition, distributions and extra
 * users. A closing finally block releases database resources, writes performance data in its own
 * transaction and unregisters the thread; after it, a forward URL stored in the context, if set,
 * replaces the output.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.AlertEnum;
import austin.enum_.gen.AlertLevelEnum;
import austin.error.AustinException;
import austin.gendb.GenEvtAdsAlertSubscription;
import austin.gendb.GenEvtAdsAlertSubscriptionTable;
import austin.gendb.GenEvtAldAlertDescription;
import austin.gendb.GenEvtAldAlertDescriptionTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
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

import trigo_connectivity.common.Distribution;
import trigo_connectivity.common.DistributionGroup;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose single entry point, _jspService, handles every request. The only instance
 * state is the init flag, so per-request data lives in locals and in the session-scoped context.
 */
public class alert_sub_detail extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Page identifier passed to every context lookup on this page: URL, title, menu, access right,
   * add-link flag, activity log and performance record. Changing it makes the page check and
   * report itself as a different page.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ALERT_SUB_DETAIL;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/alerts/alert_sub_detail.jsp#1 $";
  static final String cvsTagName = "$Name:  $";
  


  public alert_sub_detail( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag is set once even when first requests arrive concurrently; it does no
   * other setup.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if( !_jspx_inited ) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This first content type is replaced further down by one that uses the configured charset
      // constant.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Page context with a session, an 8192-character buffer and autoflush. The buffer is what
      // lets later out.clear() calls drop output that was already written before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      javax.servlet.ServletContext application = pageContext.getServletContext();
      javax.servlet.ServletConfig config = pageContext.getServletConfig();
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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
      // No-cache headers make the browser refetch the page, so the alert's enabled state and the
      // login check are current on each visit.
      response.setHeader ("Pragma", "no-cache");
      response.setHeader ("Expires", "-1");
      response.setHeader ("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests from the same user from each creating
      // and storing a separate context. The first request stores the context and the second finds
      // it.
      synchronized(session){
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext)java.beans.Beans.instantiate( this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write('\n');

    // For an unauthenticated user, the requested URI is passed through validateGotoURL and saved
    // as the post-login target. Buffered output is then dropped and the request is forwarded to
    // the login page. The return skips the main try, so the thread is never registered and the
    // cleanup block does not run; the outer finally still releases the page context.
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
    {
      HttpServletRequest requestWrapper = new FuzaoRequest(request);
      String goToURL = ctx.getGUIContext().validateGotoURL(requestWrapper.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(goToURL);
      out.write('\n');
        out.clear();
        pageContext.forward(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      
  return;
    }
  
      try {				
        // Registers this thread under the page URL. The matching unregisterThread call sits in the
        // finally block of this try, so every path that enters the try unregisters it.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));					
        FuzaoRequest requestWrapper = new FuzaoRequest(request);				
        // Performance Metering: Start
        ctx.getPerfLog().reset();				
        // The reset clears entries left from earlier requests in the session's perf log. The
        // Page:: entry opened here is closed in the finally block just before the log is dumped.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // Access is granted for the no-privilege and sign-out pages, for a user holding the action
        // right named by the page id plus '__view', or for the listed pages that need no check.
        boolean hasSecurity = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                               subMenu == ResourceList.PAGE_OBJ_SIGN_OUT     ||
                               ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
                               // ...or the page needs no security
                               subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                               subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                               subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
                               subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
        boolean austinPriv = true;
        // A page flagged as restricted to ctx.isAustin() users denies everyone else, even when the
        // view right is held.
        if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
        {
          austinPriv = false;
        }
        // Help pages are never marked invalid
        if ((!hasSecurity || !austinPriv) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
           ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);				
        // Session-selected company, used only for the activity log entry below.
        int cid = ctx.getCompanyId();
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
      // initialTime is read by the closing script to compute client render time in milliseconds.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Performance Metering
    AustinTimer austintimer = new AustinTimer();
	
  // Set Locale
  if (null != requestWrapper.getParameter("locale"))
  {
    // Splits the 'locale' parameter on underscores into at most three parts. For example, 'en_US'
    // gives language en, country US and an empty variant, while 'de' gives only a language. Tokens
    // beyond the third are ignored. The locale is stored in the session context, so it stays in
    // effect for later pages.
    StringTokenizer localeTokenizer = new StringTokenizer(requestWrapper.getParameter("locale"), "_");
    String language = "";
    String country = "";
    String variant = "";
    if (localeTokenizer.hasMoreTokens())
    {
      language = localeTokenizer.nextToken();
      if (localeTokenizer.hasMoreTokens())
      {
        country = localeTokenizer.nextToken();
        if (localeTokenizer.hasMoreTokens())
        {
          variant = localeTokenizer.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale( new Locale (language, country, variant) );
  }
  
  //-- LOG ACTIVITY
  if ( (((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1 )
  {
    // Bit 1 of the user's log flag turns on activity logging. Each request then inserts one row
    // with the user, the company, the page id and the current time.
    int userid = ((IUserData) ctx.getSecurityContext()).getUserId();
    // ctx.isAustin() users are logged against the session-selected company cid; others are logged
    // against the company on their user record.
    int logcid = ctx.isAustin()?cid:((IUserData) ctx.getSecurityContext()).getCompanyId();
    austin.gendb.GenSecLogUseractivityTable.insert( ctx, new austin.gendb.GenSecLogUseractivity(userid, logcid, subMenu, new java.util.Date()) );
  }
  //-- LOG ACTIVITY
  	
  ctx.getLocalContext().setPage(subMenu);
        // Header timing entry, closed just before the body entry opens.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        // A display_look parameter rebuilds the session's look. The look supplies the stylesheet,
        // paragraph frames and bottom row used further down the page.
        if (null != requestWrapper.getParameter("display_look"))
        {
          ctx.getGUIContext().buildLook(requestWrapper.getParameter("display_look"));
        }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(austin.menu.Tools.displayTitle(ctx,subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"");
   out.print("/help/HelpStyle.css"); 
      out.write("\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"");
   out.print("/js/tools.js"); 
      out.write("\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx) );
      out.write("\n\n");

    // Session time-out in seconds, from the 'max_inactive_interval' setting
    int maxInactiveInterval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
    // Warning lead time is one sixth of the timeout. With the default 1800 seconds, popupTime is
    // 300, so the scripts fire after 1000*(1800-300) = 1,500,000 ms (25 minutes) and the prompt
    // says 300/60 = 5 minutes remain. Integer division truncates, so any timeout under 360 seconds
    // shows 0 minutes.
    int popupTime = maxInactiveInterval/6;

      // Two client variants follow. The IE4 branch submits a hidden form into a zero-size iframe,
      // and the other opens a small popup whose form goes to /blank.jsp. Each reschedules itself:
      // it waits out the remaining time when the last post is recent enough, and waits the full
      // threshold again after a reset.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( 1000*(maxInactiveInterval-popupTime) );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( popupTime/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(maxInactiveInterval-popupTime) );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(maxInactiveInterval-popupTime));
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( 1000*(maxInactiveInterval-popupTime) );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( popupTime/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(maxInactiveInterval-popupTime));
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(maxInactiveInterval-popupTime));
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(maxInactiveInterval-popupTime) );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(maxInactiveInterval-popupTime) );
      out.write(");\n    }\n</script>\n\n");
 out.print("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>"); 
      out.write("\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
 out.print("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>"); 
      out.write("\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
      StringBuffer header = new StringBuffer();
      StringBuffer pathBuffer = new StringBuffer();

      TopMenu2 topmenu = ctx.getMenu(subMenu);
      // Color scheme of the page's own menu; here it only supplies the separator image drawn
      // between crumbs.
      IColorScheme cs  = ctx.getGUIContext().getColorScheme(topmenu.getColorSchemeName());
      header.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ") ;
      pathBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
      pathBuffer.append("<b><font color='#111111'>");
      pathBuffer.append(topmenu.getMainPageName(ctx));
      pathBuffer.append("</font></b></td>");  
      // The breadcrumb is built from the current menu up to the root by putting each ancestor's
      // cell before the crumbs built so far. For a page C under B under root A, the loop adds B
      // (its main page name) and then A (its plain name, since A has no parent), giving A > B > C.
      // Only the current page's cell has no link, and only it takes 100% width.
      while (topmenu.getParentMenu() != null)
      {
        topmenu = topmenu.getParentMenu();
        String menuName = null == topmenu.getParentMenu() ? topmenu.getName() : topmenu.getMainPageName(ctx);
        // tmp holds the crumbs built so far so they can be appended after the new ancestor cell
        // and its separator.
        StringBuffer tmp = pathBuffer;
        pathBuffer = new StringBuffer();
        pathBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        pathBuffer.append(ctx.getPageURL(topmenu.getMainPageId()));
        pathBuffer.append("'><b><font color='#111111'>");
        pathBuffer.append(menuName);
        pathBuffer.append("</font></b></a></td>");
        pathBuffer.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
        pathBuffer.append(tmp);
      }
      header.append(pathBuffer);
      header.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the page allows adding, its id and a popup-menu link are passed to the left frame's
 // LastVisitedModule through addLink. The script calls it only if each nested frame and the
 // instance exist. The link HTML is escaped for JavaScript because it sits inside a single-quoted
 // string.
 if (ctx.getPageAddFlag(subMenu))
      {
        String buff = "<a class=popupMenu target=rightframe href=\"" +  ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(austin.util.StringUtils.escapeForJS(buff));
      out.write("');\n           }\n        }\n    }\n");
  }
      // The breadcrumb table is written into the parent document's path_of_active_page element, if
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(header.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // When the context is invalid, only a warning is shown instead of the body. The valid flag
    // lives in the session-scoped context, and resetting it to true here clears it before the next
    // request.
    if (!ctx.isValid())
    {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    }
    else
    {
    

      out.write('\n');
      // Client functions that fill and submit the hidden forms written after the body.
      // enable_alert and disable_alert post the doit value and the id back to this same page.
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction detail_distribution_group(d_id)\n{\n    var f = document.detail_distribution_group_form;\n    f.groupId = d_id;\n    f.submit();\n    return true;\n}\nfunction detail_distribution(id)\n{\n    var f = document.detail_distribution_form;\n    f.dist_id = id;\n    f.submit();\n    return true;\n}\nfunction enable_alert(alert_desc_id)\n{\n    var f = document.enable_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n\nfunction disable_alert(alert_desc_id)\n{\n    var f = document.disable_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n</script>\n\n");

    // Check parameters
    String doit = StringUtils.checkString(requestWrapper.getParameter("doit"), "-1");
    // doit falls back to '-1', which matches neither action below, so a request without it only
    // displays. The id goes through Checks.checkAlertDescId and is tested again with
    // isAlertDescIdValid before the detail view.
    int alert_desc_id = Checks.checkAlertDescId(requestWrapper.getParameter("alert_desc_id")); 

    // Set up backlink feature
    BackLink back_link = new BackLink(requestWrapper);
    // Adds this page to the back-link trail; displayBackButton at the end of the body renders the
    // way back.
    back_link.addNewLink(Tools.getURL(ctx, subMenu), " Alerts Description", "");
    
    // the actions apply only to an alert of this user and company, as listed in the alerts console
    GenEvtAldAlertDescription ownAlert = GenEvtAldAlertDescriptionTable.getById(ctx, alert_desc_id);
    // An action runs only when the description exists, belongs to the signed-in user and belongs
    // to that user's effective company. For any other id, the doit value has no effect and the
    // page just renders.
    boolean alertIsListed = ownAlert != null && ownAlert.getUserId() == ((IUserData) ctx.getSecurityContext()).getUserId()
                            && ownAlert.getCmpId() == ((IUserData) ctx.getSecurityContext()).getEffCmpId();

    // Enable runs the update in a transaction, and the success message is written before the
    // commit. An AustinException rolls back and shows an error message instead. Other exception
    // types are not caught here and reach the page-wide handler.
    if (doit.equals("enable_alert") && alertIsListed)
    {
       try
       {
          ctx.getDBContext().useTransaction();
          austin.gendb.GenEvtAldAlertDescriptionTable.updateEnabled(ctx, 
                                              new austin.gendb.GenEvtAldAlertDescription(alert_desc_id,
                                              AlertEnum.ENABLED_ENUM.db,
                                              Checks.checkUserId(null),
                                              austin.gendb.GenSecCmpCompanyTable.COMPANY_ID_DEFAULT_VALUE,
                                              "", "",
                                              ""
                                              ));
          out.println(UtilBean.showResult(ctx, "The Alert Subscription was enabled successfully"));
          ctx.getDBContext().commit();
       }
       catch(AustinException ae)
       {
          ctx.getDBContext().rollback();
          out.println(UtilBean.showError(ctx, "There was an error enabling the Alert Subscription", ae));
       }
    }

    // Disable mirrors the enable branch with the DISABLE enum value. Only one branch can run per
    // request, because doit holds a single value.
    if (doit.equals("disable_alert") && alertIsListed)
    {
       try
       {
          ctx.getDBContext().useTransaction();
          austin.gendb.GenEvtAldAlertDescriptionTable.updateEnabled(ctx,
                                              new austin.gendb.GenEvtAldAlertDescription(alert_desc_id, 
                                              AlertEnum.DISABLE_ENUM.db, 
                                              Checks.checkUserId(null),
                                              austin.gendb.GenSecCmpCompanyTable.COMPANY_ID_DEFAULT_VALUE,
                                              "", "",
                                              ""
                                              ));
          out.println(UtilBean.showResult(ctx, "The Alert Subscription was disabled successfully"));
          ctx.getDBContext().commit();
       }
       catch(AustinException ae)
       {
          ctx.getDBContext().rollback();
          out.println(UtilBean.showError(ctx, "There was an error disabling the Alert Subscription", ae));
       }
    }

    // Need an HashMap for the icon name: HashMap<db_enum_name, icon_filename>
    HashMap iconMap = null;
    {   
       // Maps each alert level's database value to its icon file for the Event Level row.
       iconMap = new HashMap();
       iconMap.put(AlertLevelEnum.ERROR_ENUM.db, "alert_error_icon.gif");
       iconMap.put(AlertLevelEnum.INFORMATION_ENUM.db, "alert_info_icon.gif");
       iconMap.put(AlertLevelEnum.SYSTEM_ENUM.db, "alert_system_icon.gif");
       iconMap.put(AlertLevelEnum.WARNING_ENUM.db, "alert_warning_icon.gif");
    }

    try
    {
       // The detail appears only for an id that passes isAlertDescIdValid; otherwise a 'no
       // details' message is shown. The description is read again after any action above, so the
       // Enabled row reflects an update made in this request.
       if (Checks.isAlertDescIdValid(alert_desc_id))
       {
          GenEvtAldAlertDescription alertDesc = GenEvtAldAlertDescriptionTable.getById(ctx, alert_desc_id);
     
          // The event name resolves to an index into the parallel EventXML arrays eventGroup,
          // eventDesc and eventLevel, which feed the next three rows.
          int eventTypeId = austin.event.EventXML.getEventId(alertDesc.getEventName());
  
          String trData[] = new String[2];
          // Two-column property table, titled with the HTML-escaped alert description.
          TableBean alert_bean = new TableBean(requestWrapper, ctx, subMenu, StringUtils.escapeForHTML(alertDesc.getAlertDescription()), 2, null, null, "");
          alert_bean.addRow(new String[] {"Event Group", "<b><font size=2>" + austin.event.EventXML.eventGroup[eventTypeId] + "</font></b>" });
          alert_bean.addRow(new String[] {"Event Type", "<b><font>" + austin.event.EventXML.eventDesc[eventTypeId] + "</font></b>" });
          alert_bean.addRow(new String[] {"Event Level", 
          "<img src='/locales/en_US/images/newlook/" + iconMap.get(austin.event.EventXML.eventLevel[eventTypeId]) + "' border=0 align=center>" + "&nbsp;" + "<b> " + 
          AlertLevelEnum.getEnumFromDbName(austin.event.EventXML.eventLevel[eventTypeId]).db + "</b>"});
          String enabledStr = "";
          // The button shows the current state and triggers the opposite action: an enabled alert
          // gets a button calling disable_alert, and any other enabled value gets one calling
          // enable_alert.
          if (alertDesc.getEnabled().equals(AlertEnum.ENABLED_ENUM.db))
             enabledStr = ( "" + austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getImage(austin.locale.ResourceList.ALERTS_IMAGE_ALARM_ENABLED), "onclick='disable_alert(" + alertDesc.getArlDescId() + ") ; return false'", true) +
                            "&nbsp;<b> " + 
                            "Alert is current enabled </b>");
          else
             enabledStr = ( "" + austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getImage(austin.locale.ResourceList.ALERTS_IMAGE_ALARM_DISABLED), "onclick='enable_alert(" + alertDesc.getArlDescId() + ") ; return false'", true) +
                            "&nbsp;<b> " +
                            "Alert is current disabled </b>");
          alert_bean.addRow(new String[] { "Enabled/Disabled",  enabledStr});                                                                                                                                          
          alert_bean.addRow(new String[] {"Alert Conditions", "" + austin.event.Alerts.displayCondition(ctx,alertDesc.getCondition())});

          // The subscription is read by description id and the session's company. Its group,
          // distribution and user fields are '|'-separated id lists.
          GenEvtAdsAlertSubscription alertSubsObj = GenEvtAdsAlertSubscriptionTable.getById(ctx, alertDesc.getArlDescId(), ctx.getCompanyId());
  
          // Building subscription lists
          boolean distributionsFound = false;
          // Group distributions
          StringTokenizer stok = new StringTokenizer(alertSubsObj.getDistGrps(),"|");
          // Groups and single distributions share one single-column table. Group rows link to the
          // group page with groupId; single rows link to the distribution table page.
          TableBean distGrp_bean = new TableBean(null, ctx, subMenu, null, 1, null, null);
          distGrp_bean.setType(TableBean.TYPE_PROPERTIES);
          // Every token sets distributionsFound. An empty list yields no tokens and leaves 'None
          // available' in place of the table; for example, '' gives none, while '4|9' gives two
          // group rows.
          while (stok.hasMoreTokens())
          {
             distributionsFound = true;
             String d_grp_id = stok.nextToken();
             DistributionGroup cg = DistributionGroup.getById(ctx, Checks.checkDistId(d_grp_id));
             distGrp_bean.addRow(new String[] { "<img src='/locales/en_US/images/newlook/distribution_group_icon.gif' border=0 align=center> <a href='" +
                                                Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP) +
                                                "?groupId=" + cg.getDistributionGroupId() + "'>" +
                                                cg.getDistributionGroupName() + "</a>"});
          }
          // Single Distributions
          stok = new StringTokenizer(alertSubsObj.getDists(),"|");
          while (stok.hasMoreTokens())
          {
             distributionsFound = true;
             String d_id = stok.nextToken();
             Distribution cg = Distribution.getById(ctx, Checks.checkDistId(d_id));
             distGrp_bean.addRow(new String[] { "<img src='/locales/en_US/images/newlook/distribution_single_icon.gif' border=0 align=center> <a href='" +
                                                Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE) +
                                                "'>" +
                                                cg.getDistributionName() + "</a>"}); 
          }

          String tmpStr = distGrp_bean.displayTable();
          alert_bean.addRow(new String[] {"Distributions", (((distributionsFound) ? tmpStr : "None available"))});
          
          // Adding additional user list
          GenSecScuUser bob [] = GenSecScuUserTable.getByCompanyOrderedUsername(ctx, ctx.getCompanyId());
          // Extra users follow the order of the subscription's '|'-separated id list. Each id is
          // matched against the company's users, which are sorted by username, and the break stops
          // at the first match. An id with no matching user in this company produces no row.
          TableBean users_bean = new TableBean(null, ctx, subMenu, null, 1, null, null);
          users_bean.setType(TableBean.TYPE_PROPERTIES);       
          stok = new StringTokenizer(alertSubsObj.getUserIdList(),"|");
          while (stok.hasMoreTokens())
          {
             String u_id = stok.nextToken();
             for (int i=0;i<bob.length;i++)
             if (u_id.equals(Integer.toString(bob[i].getUserId())))
             {
                users_bean.addRow(new String[] { UtilBean.displayUser(ctx, bob[i].getUserId(), bob[i].getFirstName(), bob[i].getLastName()) });
                break;
             }
          }

          String tmpStr2 = users_bean.displayTable();
          alert_bean.addRow(new String[] {"Additional Users", tmpStr2});

          // The full detail table is written in one piece after all rows are added.
          out.println(alert_bean.displayTable()); 
       }
       else
          out.println(UtilBean.showResult(ctx, "No description details available about given alert"));
       // The back button is written after the detail or after the 'no details' message, but not
       // when an exception occurs, since the catch below only prints an error message.
       out.println("<p><table cellspacing='0' border='0'><tr><td>" + back_link.displayBackButton(ctx) + "</td>");
       out.println("</td></tr></table>");
    }
    catch(Exception ae)
    {
       // Any exception while building the detail becomes an error message; the hidden forms and
       // the rest of the page still render.
       out.println(UtilBean.showError(ctx, "Could not view users subscribed alerts", ae));
    }

      // Hidden forms used by the client functions above. The enable and disable forms post to this
      // page's own URL with a fixed doit value.
      out.write("\n<form method=post name=detail_distribution_group_form action='");
      out.print(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP));
      out.write("'>\n<input type=hidden name=groupId>\n</form>\n\n<form method=post name=detail_distribution_form action='");
      out.print(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE));
      out.write("'>\n<input type=hidden name=dist_id>\n</form>\n<form method=post name=enable_alert_form action='");
      out.print(austin.menu.Tools.getURL(ctx, subMenu));
      out.write("'>\n<input type=hidden name=doit value=enable_alert>\n<input type=hidden name=alert_desc_id>\n</form>\n\n\n<form method=post name=disable_alert_form action='");
      out.print(austin.menu.Tools.getURL(ctx, subMenu));
      out.write("'>\n<input type=hidden name=doit value=disable_alert>\n<input type=hidden name=alert_desc_id>\n</form>\n\n\n");
      out.print( austin.jspTools.TableBean.displayForm(ctx, requestWrapper, subMenu));
      out.write("\n\n\n\n\n\n\n\n<!-- start footer -->\n\n");

    }   // end valid

    // Closes the body timing entry whether or not the body was shown.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try
    {
      // Server time is measured from the timer created after the head scripts. It is appended to
      // the client's sPerformance string and recorded per page. Any Throwable is printed and
      // swallowed, so metering cannot abort the response.
      austintimer.stop();
      out.println("sPerformance += \"[Server (ms): " + austintimer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, austintimer.getDiff());
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
 // Bottom row comes from the session's current look.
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
    catch(Throwable e)
    {
      // Default error output is a script that sends the whole browser window to the static error
      // page.
      String err = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n</script>\n";
      try
      {
        // Only exceptions that are not AustinException are logged.
        if (!(e instanceof AustinException))
        {
          Logger.getLogger("jsp.footer").error("Not an AustinException",e);
        }
        // When exception_visible is configured as 'true' and ctx.isAustin() holds, the stack trace
        // is shown on the page in place of the redirect. MAX_BUF_LEN is only the writer's starting
        // capacity; CharArrayWriter grows for longer traces.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
          final int MAX_BUF_LEN=1000;
          CharArrayWriter buf = new CharArrayWriter(MAX_BUF_LEN);
          PrintWriter pw = new PrintWriter(buf);
          e.printStackTrace(pw);
          err = UtilBean.showError(ctx, buf.toString());
          pw.close();
        }
      }
      catch(Throwable th){} // do not bother us .. 
      finally
      {  		
        // Failures while building the message are swallowed, and this finally still prints
        // whatever err holds, at least the redirect script.
        out.println(err);
      }
    }
    finally
    {
      try
      {
        // The page's database resources are cleaned up first. The perf log is then dumped inside a
        // fresh transaction and committed on its own.
        ctx.getDBContext().cleanUp();
     
        // Performance Metering: Stop
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
        // Performance Metering: Dump
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch(Throwable t)
      {
        // A failed dump is rolled back and logged, and the inner finally cleans up the database
        // context again in every case.
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger l = Logger.getLogger("jsp.footer");
        l.error("Performance: rollback", t);
      }
      finally
      {
        ctx.getDBContext().cleanUp();
      }
  
      // Pairs with registerJSP at the top of the try.
      FuzaoThread.unregisterThread();
    }

 // A forward URL set in the context replaces the output, with the parameter map appended as a
 // query string: the first pair gets '?' and the rest get '&'. For example, {groupId=5, x=1}
 // becomes '?groupId=5&x=1', in HashMap iteration order. Keys and values are appended as they are.
 if( (ctx != null) && (ctx.getGUIContext() != null) && (ctx.getGUIContext().isJSPForwardSet()) ) 
      {
        StringBuffer finalParamaters = new StringBuffer("");
        HashMap jspParameters = ctx.getGUIContext().getJSPForwardParams();
        if ( (jspParameters != null) && (jspParameters.size() > 0) )
        {
          Iterator it = jspParameters.entrySet().iterator();
          int count = 0;
          while (it.hasNext())
          {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (count == 0)
              finalParamaters.append("?" + key + "=" +  value + "");
            else
              finalParamaters.append("&" + key + "=" +  value + "");
            ++count;
          }
        }
        // Clearing before the forward drops the page output; this works only while the buffer has
        // not yet been flushed to the client.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + finalParamaters.toString());
        
  return;
      }
      out.write("\n");
      out.write("\n");
      out.write("\n");
  
    } catch( Exception ex) {
      // Page-level failures discard buffered output and go to the container's error-page handling.
      // Errors are rethrown unchanged, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch( Error error) {
      throw error;
    } catch( Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes remaining output and returns the page context to the factory on every exit,
      // including the returns after a forward.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
