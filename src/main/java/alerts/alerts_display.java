/*
 * Serves the alerts display page. It checks login and page access, and writes a user-activity row
 * when bit 0 of the user's log flag is set. It then writes the page head, with the session-timeout
 * scripts and the breadcrumb path, and lists the current user's alerts in a paged table with a
 * checkbox per row. A post with doit=delete_alert first sets each checked alert's status to
 * deleted in one transaction, before the list is queried. Security, GUI, database and
 * performance-log state all come from the session-scoped AustinContext. Cleanup runs in a finally
 * block, and a forward URL set on the GUI context redirects the request at the end.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ActionableStatusEnum;
import austin.enum_.gen.ActionableTypeEnum;
import austin.enum_.gen.RecipientTypeEnum;
import austin.enum_.gen.TableRowsPerPageEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.error.AustinException;
import austin.gendb.GenEvtActActionables;
import austin.gendb.GenEvtActActionablesTable;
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
import austin.security.interfaces.IUserSettingMgr;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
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
 * JSP page servlet whose _jspService runs once per request; each request first calls _jspx_init,
 * which only sets a one-time flag.
 */
public class alerts_display extends HttpJspBase
{



  /**
   * Page id that keys every ctx lookup on this page: URL, page id, title, menu, access check,
   * activity log and perf-log labels. It is static and not final, so one value is shared by all
   * requests.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ALERTS_DISPLAY;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/alerts/alerts_display.jsp#1 $";
  static final String cvsTagName = "$Name$";
  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests set the flag once; later calls see it already
   * true and do nothing.
   */
  public final synchronized void _jspx_init() throws JasperException
  {
    if (!_jspx_inited)
    {
      _jspx_inited = true;
    }
  }

  // Escapes a value for use inside a double-quoted HTML attribute
  private static String escapeAttribute(String value)
  {
    // String.valueOf turns a null into the text "null" instead of throwing, so callers may pass
    // nullable values.
    String text = String.valueOf(value);
    // The ampersand is replaced first so the entities added after it are not escaped a second
    // time; for example a<b"c becomes a&lt;b&quot;c.
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Handles one request. The outer catch hands Exceptions to the page context's error handling,
   * rethrows Errors and wraps any other Throwable; its finally flushes the writer and releases the
   * page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Page context with a session, an 8192-character buffer and autoflush; session and out are
      // both taken from it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n");

      // These three headers together ask HTTP/1.0 and HTTP/1.1 caches and browsers not to store
      // the page, so each visit fetches the alert list again.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n\n\n");
 
        // Replaces the content type set above with the configured charset, which the meta tag in
        // the head also prints.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      
      AustinContext ctx = null;
      // Locking the session object makes the look-up-or-create of the context one step for
      // requests sharing it, so later requests reuse the first context stored.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch (Exception e) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

  // Not logged in: the requested URI is stored as the forward URL so login can return to it,
  // buffered output is discarded and the request goes to the login page. The return comes before
  // the inner try, so its database and perf-log cleanup does not run, though the outer finally
  // still flushes and releases.
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
  {
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
      String uri = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(uri);

      out.write("\n");   
      out.clear();
      pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN));
      return; 
  }

  try
  {
    // Registers this page for the current thread; the inner finally calls unregisterThread to undo
    // it.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


    
    // Clears earlier entries and opens the whole-page span, which the inner finally ends just
    // before the log is dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    
    

    

      // True only when none of the listed page ids match and hasAccess fails for the action id
      // built from this page's id plus "__view".
      boolean flag = ((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
                        (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
                        ((ISecurityAccessHandler) ctx.getSecurityContext()).
                            hasAccess(ObjectActionInfo.getObjectActionId(
                        ctx.getPageId(subMenu) + "__view")) ||
                        (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
                        (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
                        (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
                        (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)) ? false: true ;

      boolean flag1 = (ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin())) ? true: false ;

    
    
    // A page id that begins with "HELP_" (indexOf returns 0) is exempt; otherwise either flag
    // marks the context invalid for the body check below.
    if ((flag || flag1) && (ctx.getPageId(subMenu).indexOf("HELP_") !=0))
    ctx.setValid(false);

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    int m_nCompanyId = ctx.getCompanyId();

 
  out.write("\n\n");
  out.write("\n\n\n\n\n\n\n\n\n\n");
  out.write("\n\n\n\n\n\n\n");
  out.write("\n");
  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");
  out.write("<script>var initialTime = (new Date()).valueOf();</script>");
  out.write('\n');

  // Server-side timer for the whole response; the footer stops it and sends its difference to the
  // client script and to AustinPerformance.
  AustinTimer timer = new AustinTimer();

// Splits the locale parameter on underscores into language, country and variant. "fr_CA" gives
// Locale("fr","CA",""); "_" has no tokens and gives three empty parts; tokens after the third are
// ignored.
if (null != fuzaoRequest.getParameter("locale"))
{
    
    String locale = fuzaoRequest.getParameter("locale");

    String strLang = "";
    String strLoc = "";
    String strVar = "";

    StringTokenizer strTok = new StringTokenizer(locale, "_");
    if (strTok.hasMoreTokens())
    {
        strLang = strTok.nextToken();
        if (strTok.hasMoreTokens())
        {
            strLoc = strTok.nextToken();
            if (strTok.hasMoreTokens())
            {
                strVar = strTok.nextToken();
            }
        }
    }

    ctx.getLocaleContext().setLocale(new Locale(strLang,strLoc,strVar));    
}

    
    // Only bit 0 of the log flag counts: a flag of 3 (binary 11) logs this view, a flag of 2 does
    // not.
    boolean companyLog = ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) ;

    if (companyLog)
    {
        int m_nUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // Users for whom isAustin is true are logged under the context's company id, all others
        // under the company id from their user data.
        int logCompanyId = ctx.isAustin() ? m_nCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();

        GenSecLogUseractivity genBeanActivity =  new GenSecLogUseractivity(
                                            m_nUserId,
                                            logCompanyId, 
                                            subMenu, 
                                            new Date());
        // One row per page view holding user, company, this page id and the current time.
        GenSecLogUseractivityTable.insert(ctx, genBeanActivity);
    }
    
    
    ctx.getLocalContext().setPage(subMenu);

    // Header span; it is closed after the breadcrumb script is written.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      
      // The look is rebuilt here, before its style sheet is printed below, so a display_look
      // parameter takes effect in this same response.
      if (null != fuzaoRequest.getParameter("display_look") )
      {
          
          ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      }

 
  out.write("\n\n");
  out.write("\n<html>\n<head>\n<title>");
  out.print( Tools.displayTitle(ctx,subMenu) );
  out.write("</title>\n");
  out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">");
  out.write('\n');
  out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print( Const.CHARSET_VALUE);
  out.write("\">");
  out.write("\n\n");
  out.print(  UtilBean.getHeadFont() );
  out.write('\n');
  out.write("<script src=\"/js/tools.js\"></script>");
  out.write("\n\n");
  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
  out.write('\n');
  out.write('\n');
  out.print(  ctx.getGUIContext().getLook().getStyleSheet() );
  out.write("\n\n");
  out.print(  UtilBean.getAppFont(ctx) );
  out.write("\n\n");


    // Timeout in seconds from configuration, with 30*60 passed to checkInt as the fallback. The
    // warning is one sixth of it: with 1800 the warning is 300, the scripts fire after
    // (1800-300)*1000 = 1500000 ms and say 5 minutes remain.
    int m_SessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
    int m_SessionWarning = m_SessionTimeout / 6;

 
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  // The same millisecond threshold is printed into every timer. When a script wakes before it is
  // reached, it re-arms for the threshold minus the time since the last post.
  out.print(  (m_SessionTimeout-m_SessionWarning) * 1000 );
  out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print( m_SessionWarning / 60 );
  out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print(  (m_SessionTimeout-m_SessionWarning) * 1000 );
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print(  (m_SessionTimeout-m_SessionWarning) * 1000 );
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print(  (m_SessionTimeout-m_SessionWarning) * 1000 );
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                ");
  out.write("\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print( m_SessionWarning / 60);
  out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (m_SessionTimeout-m_SessionWarning) * 1000 );
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (m_SessionTimeout-m_SessionWarning) * 1000 );
  // In IE4 a hidden iframe is the target of the reset form, so the session is renewed without
  // leaving the page. Other browsers get a small popup that asks, submits its own form to
  // /blank.jsp and then re-arms the opener's timer.
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (m_SessionTimeout-m_SessionWarning) * 1000 );
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (m_SessionTimeout-m_SessionWarning) * 1000 );
  out.write(");\n    }\n</script>\n\n");
  out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>");
  out.write("\n\n");
  out.print(  UtilBean.getToolbarPos(ctx) );
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// ================= setup for lining menu on top ==========
  StringBuffer sbLinkPath = new StringBuffer();
  StringBuffer sbLinkURL = new StringBuffer();


    // Breadcrumb: the current page's cell is plain bold text and takes the remaining width (100%).
    austin.menu.TopMenu2        menu = ctx.getMenu(subMenu);
    austin.menu.interfaces.IColorScheme colScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());      

    sbLinkPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    sbLinkURL.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    String strMenuName = menu.getMainPageName(ctx);
    sbLinkURL.append("<b><font color='#111111'>");
    sbLinkURL.append(strMenuName); 
    sbLinkURL.append("</font></b></td>");
    // Each step up builds a linked cell plus a separator and appends the cells built so far after
    // it, so ancestors end up on the left. For R > P > page the row reads R, separator, P,
    // separator, page. Only the top menu shows getName; the others show their main page name.
    while(menu.getParentMenu() != null)
    {
        menu = menu.getParentMenu();
        strMenuName = (null == menu.getParentMenu()) ? menu.getName(): menu.getMainPageName(ctx);
        
        StringBuffer sbLink = sbLinkURL;

        sbLinkURL = new StringBuffer();
        sbLinkURL.append("<td valign='middle' nowrap style='font-size:7pt'>");
        sbLinkURL.append("<a target=rightframe href='");
        sbLinkURL.append(ctx.getPageURL(menu.getMainPageId()));
        sbLinkURL.append("'><b><font color='#111111'>");
        sbLinkURL.append(strMenuName);
        sbLinkURL.append("</font></b></a></td>");

        sbLinkURL.append("<td valign='middle'>");
        sbLinkURL.append(colScheme.getSeparatorImgTag(ctx)); 
        sbLinkURL.append("</td>");       

        sbLinkURL.append(sbLink);
    }


    // The finished table is printed into a double-quoted JavaScript string below, which replaces
    // the parent window's path_of_active_page content.
    sbLinkPath.append(sbLinkURL); 
    sbLinkPath.append("</tr></table>");

// ================= setup for lining menu on top completed ===========

 
  out.write("\n\n");
  out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>");
  out.write("\n");
  out.write("\n");
  out.write("<script language='JavaScript'>\n");
  out.write("\n");
  out.write("var page_bookmark_mylinks_extra = '';\n");
  out.write("var page_bookmark_mylinks_title = '';\n");
  out.write("var page_bookmark_mylinks_submenu_id = '';\n");

  // Pages with the add flag register a link to themselves in the left frame's LastVisitedModule.
  // Each nested null check lets the script run in a window without that frame layout.
  if(ctx.getPageAddFlag(subMenu))
  {
    String SUBMENU_PATH = "<a class=popupMenu target=rightframe href=\""+ ctx.getPageURL(subMenu) +  "\">"
    	   + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

 
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print( ctx.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu );
  out.write("', '");
  out.print(StringUtils.escapeForJS(SUBMENU_PATH));
  out.write("');\n           }\n        }\n    }\n");

  }
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");

    out.print(sbLinkPath.toString());

  out.write("\";\n    }\n}\n\n</script>\n\n");


      
    // Header span ends and body span begins; the body span is closed after both the warning branch
    // and the alert list.
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

      
 
  // Access was refused above. Only the warning is shown, and setValid(true) resets the flag so it
  // does not carry over to later requests sharing this session context.
  if (!ctx.isValid())
  {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,
        "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
  }
  else
  {


    
 
  out.write('\n');
  out.write("\n\n");
  out.write("<script src=\"/js/tools.js\"></script>");
  out.write("\n");
  out.write("<script language=\"JavaScript\">\n\n");
  // delete_alert posts the checked boxes in delete_alert_form; detail_alert puts the clicked id
  // into detail_alert_form and posts it to the detail page.
  out.write("function delete_alert()\n{\n    var f = document.delete_alert_form;\n    f.submit();\n    return true;\n}\n\n");
  out.write("function detail_alert(id)\n{\n    var f = document.detail_alert_form;\n    f.alert_id.value = id;\n    f.submit();\n    return true;\n}\n\n");
  out.write("</script>\n");
  out.write('\n');


    // backToResults is built from the incoming request; backToAlerts adds a link to this page so
    // the detail and document pages can return here.
    austin.selectBeans.BackLink backToResults = new austin.selectBeans.BackLink(fuzaoRequest);
    austin.selectBeans.BackLink backToAlerts = backToResults.addNewLink(Tools.getURL(ctx, subMenu), " Alerts Display", "");

    // "-1" marks a missing parameter; the level-and-group query is chosen only when both are
    // present.
    String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
    String alertLevel = StringUtils.checkString(fuzaoRequest.getParameter("alert_level"), "-1");
    String alertGroupId = StringUtils.checkString(fuzaoRequest.getParameter("alert_group_id"), "-1");
    int alertDescId = Checks.checkAlertDescId(fuzaoRequest.getParameter("alert_desc_id"));


    // Values of the checked del_ids boxes; null when no box was checked.
    String [] delIds = fuzaoRequest.getParameterValues("del_ids");
    austin.util.ButtonList buttons = new austin.util.ButtonList();
    buttons.addButton(ctx, backToResults);

    // Every update runs in one transaction, and commit happens only after the whole loop succeeds.
    // An AustinException from any id rolls back all of them and shows the error instead of the
    // count.
    if(doit.equals("delete_alert"))
    {
        try
        {
            ctx.getDBContext().useTransaction();
            if(delIds != null)
            {
                for (int i=0;i<delIds.length;i++)
                {
                    GenEvtActActionables bean = new GenEvtActActionables();
                    bean.setStatus(((austin.enum_.Enum) (Object) ActionableStatusEnum.DELETED_ENUM).db);
                    bean.setCmpId(ctx.getCompanyId());
                    // Each posted id passes through Checks.checkActionableId before it is set on
                    // the bean, which also carries the context's company id.
                    int alertId = Checks.checkActionableId(delIds[i]);
                    bean.setId(alertId);
                    GenEvtActActionablesTable.updStatusById(ctx, bean);
                }

                ctx.getDBContext().commit();
                // The count is the number of posted ids: three checked boxes give "3 Alerts were
                // deleted successfully".
                out.println( UtilBean.showResult(ctx, delIds.length + " Alerts were deleted successfully"));
            }
            else
            {
                out.println( UtilBean.showResult(ctx, "Only Alerts that have been checked will be deleted"));
            }
        }
        catch(AustinException e)
        {
            ctx.getDBContext().rollback();
            out.println( UtilBean.showError(ctx, "There was an error deleting the Alert", e));
        }
    }

    // Header cell for the checkbox column, built for the del_ids boxes; the five titles fix the
    // table's column count.
    String cb = UtilBean.getAllCheckBox("","del_ids");
    String [] titles = {"Level","Group", "Date", "Alert Description", cb};

    TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu, "Current Results", titles.length, titles, null, "");

   
    // Rows per page comes from the user setting, then from configuration keyed by the same enum
    // value with "20" as default. A value that fails to parse or is zero or less becomes 20: "abc"
    // gives 20, "0" gives 20, "50" gives 50.
    String rpp = null;
    rpp = ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(
        ((austin.enum_.Enum) UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM).db,
        ((austin.enum_.Enum) TableRowsPerPageEnum.ALERTS_DISPLAY_ENUM).db);

    if (null == rpp)
    {
        rpp = Configuration.getValue(((austin.enum_.Enum) TableRowsPerPageEnum.ALERTS_DISPLAY_ENUM).db,
            "20");
    }

    int nRowsPerPage = -1;
    try
    {
        nRowsPerPage = Integer.parseInt(rpp);
    }
    catch (Exception e)
    {
        nRowsPerPage = -1;
    }

    if (nRowsPerPage <= 0)
    {
        nRowsPerPage = Integer.parseInt("20");
    }

    tb.setPageSize(nRowsPerPage);


    // Icon file per level key; the row code looks up getLevel() in lower case, so a level of "ERR"
    // maps to the error icon.
    String levelImages [] = {"alert_error_new_icon.gif", "alert_info_new_icon.gif", "alert_system_new_icon.gif", "alert_warning_new_icon.gif"};
    java.util.HashMap images = new java.util.HashMap(levelImages.length);
    images.put("err",levelImages[0]);
    images.put("inf",levelImages[1]);
    images.put("sys",levelImages[2]);
    images.put("war",levelImages[3]);

    String [] row = new String[titles.length];
    GenEvtActActionables [] alerts = null;


    // User id and effective company id scope all three alert queries below.
    int userid = ((IUserData) ctx.getSecurityContext()).getUserId();
    int eventcompanyid = ((IUserData) ctx.getSecurityContext()).getEffCmpId();


 
  // Delete form. The current level and group are echoed, escaped, into hidden fields so the filter
  // is kept when the delete is posted, together with the incoming back link.
  out.write("\n    <form method=post name=delete_alert_form action='");
  out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ALERTS_DISPLAY));
  out.write("'>\n");
  out.write("<input type=hidden name=doit value=delete_alert>\n");
  out.write("<input type=hidden name=alert_level value=\"");
  out.print(escapeAttribute(alertLevel) );
  out.write("\">\n");
  out.write("<input type=hidden name=alert_group_id value=\"");
  out.print(escapeAttribute(alertGroupId) );
  out.write("\">\n");

    out.print(backToResults.getIntoForm());

 
  out.write('\n');
  
    try
    {
        // The query is chosen in order: both level and group given filters by group and level;
        // else a valid description id selects event alerts with that description; else all of the
        // user's alerts. Each query is passed the deleted status code.
        if (!alertLevel.equals("-1") && !alertGroupId.equals("-1"))
        {
            alerts = GenEvtActActionablesTable.getByRecipientGrpLvlStatus(ctx, eventcompanyid,((austin.enum_.Enum) (Object) RecipientTypeEnum.USER_ENUM).db,userid, alertGroupId,
                alertLevel,((austin.enum_.Enum) (Object) ActionableStatusEnum.DELETED_ENUM).db);
        }
        else
        {
            if(Checks.isAlertDescIdValid(alertDescId))
                //only in use with alerts created by an event have an event description
            {
                alerts = GenEvtActActionablesTable.getByRecipientDescIdStatus(ctx, eventcompanyid,((austin.enum_.Enum) (Object) RecipientTypeEnum.USER_ENUM).db,userid,((austin.enum_.Enum) (Object) ActionableTypeEnum.TRIGO_EVENT_ALERT_ENUM).db,
                    alertDescId,((austin.enum_.Enum) (Object) ActionableStatusEnum.DELETED_ENUM).db);
            }
            else
            {
                alerts = GenEvtActActionablesTable.getByRecipientStatus(ctx, eventcompanyid,((austin.enum_.Enum) (Object) RecipientTypeEnum.USER_ENUM).db,userid,((austin.enum_.Enum) (Object) ActionableStatusEnum.DELETED_ENUM).db);
            }
        }

        // With no alerts, only a message is shown and no delete button is added.
        if(alerts == null || alerts.length == 0)
            out.println("No alerts found.");
        else
        {
            for(int x = 0;x<alerts.length;x++)
            {
                // Group name and alert text are escaped; the timestamp passes through
                // addDateForDisplay before formatting. Each checkbox's value is the alert id,
                // which a delete post sends back as del_ids.
                row[0] = "<center><img src='/locales/en_US/images/newlook/" + images.get(alerts[x].getLevel().toLowerCase()) + "' border=0 align=center></center>";
                row[1] = (null == alerts[x].getEventGroupName()) ? null : escapeAttribute(alerts[x].getEventGroupName());
                row[2] = ctx.getDateContext().formatJava4HtmlDateTime(ctx.getDateContext().addDateForDisplay(alerts[x].getTimeStamp()));
                row[3] = "<a href=\"\" onclick='detail_alert(" + alerts[x].getId() + "); return false'>" + escapeAttribute(alerts[x].getText()) + "</a>";
                row[4] = "<center><input type=\"checkbox\" name=\"del_ids\" value=\"" + alerts[x].getId() + "\"></center>";

                tb.addRow(row);
            }
            // The table is printed with the page size set above; the delete button is added only
            // here, so it appears only when rows exist.
            out.println(tb.displayTable());
            out.println("</form>");


            buttons.addButton(
               UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),"onclick='delete_alert(); return false'",true));
        }

    }
    catch(Exception e)
    {
        // Any failure while querying or building rows is reported in the page, and the rest of the
        // page still renders.
        out.println(UtilBean.showError(ctx, "There was an error retrieving the Alert", e));
    }

 
  out.write("\n<p>\n");
  out.print(buttons.toString());
  out.write("\n\n");
  // Target of detail_alert: posts the chosen alert_id plus the back link to this page.
  out.write("<form method=post name=detail_alert_form action='");
  out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ALERT_DETAIL));
  out.write("'>\n");
  out.write("<input type=hidden name=alert_id>\n");
  out.print( backToAlerts.getIntoForm());
  out.write("\n");
  out.write("</form>\n\n");
  // Form for the document view page, carrying the same back link to this page.
  out.write("<form method=post name=sel_file_form action='");
  out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
  out.write("' onsubmit='return true'>\n");
  out.write("<input type=hidden name=docstore_selected_path>\n");
  out.print( backToAlerts.getIntoForm());
  out.write("\n");
  out.write("</form>\n\n\n");
  out.print(TableBean.displayForm(ctx,fuzaoRequest,subMenu));
  out.write("\n\n");
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write("\n\n<!-- start footer -->\n\n");

  
  }   

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

 
  out.write("\n\n");
  // Client time is measured from initialTime, written at the top of the page; the server time is
  // appended after it.
  out.write("<script>\n");
  out.write("if (null != initialTime)\n");
  out.write("{\n");
  out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
  out.write("}\n");

// Timer or statistics failures are printed and never stop the footer from being written.
try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable t) {t.printStackTrace();}

  out.write("\n");
  out.write("// alert(sPerformance);\n");
  out.write("</script>\n\n");
  out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
  out.write("       \n");
  out.write("\n</body>\n</html>\n");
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
  out.write("\n\n");
}
catch (Throwable thrown)
{

  // Default response for any Throwable in the page is a script that sends the top window to the
  // static error page.
  String ret = new StringBuffer("")
	.append("<script language=\"JavaScript"+"\">\n")
	.append("top.document.location.href = \"")
	.append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR))
	.append("\"\n")	
	.append("</script>\n")
	.toString();

  try
  {

    // Only throwables that are not AustinException are logged here.
    if (!(thrown instanceof AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", thrown);

      }

    // When exception_visible is exactly "true" and the user isAustin, the stack trace is shown in
    // place of the redirect; the finally prints whichever result was built.
    String vis = Configuration.getValue("exception_visible", "");

    if ("true".equals(vis) && ctx.isAustin())
    {
        CharArrayWriter buf = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(buf);
        thrown.printStackTrace(pw);
        ret = UtilBean.showError(ctx, buf.toString());
        pw.close();
    }
  }
  catch (Throwable t)
  {

  }
  finally
  {
    out.println(ret);
  }
}
finally
{

  // The page's database context is cleaned up first, so the perf-log dump runs in its own
  // transaction. On failure it is rolled back and logged, and cleanUp runs again in every case.
  try
  {
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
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
    ctx.getDBContext().cleanUp();

  }

  // Pairs with registerJSP at the start of the page body.
  FuzaoThread.unregisterThread();

}

  // A forward URL set on the GUI context during this request wins over the rendered page. This
  // runs after the cleanup, so the forward happens after the database work is finished.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
  {
    StringBuffer params = new StringBuffer("");
    String key;
    String value;
    int ix=0;


    HashMap map = ctx.getGUIContext().getJSPForwardParams();

    // The first entry is prefixed with "?" and the rest with "&": {a=1, b=2} gives "?a=1&b=2", in
    // the map's iteration order.
    if (null != map && map.size() > 0)
    {
      for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
      {
        key = (String) entry.getKey();
        value = (String) entry.getValue();

        if (0 == ix)
        {
          params.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
        }
        else
        {
          params.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());        
        }        
        ix++;
      }
    }

    // Buffered output is dropped so that only the forwarded page's output is sent.
    out.clear();
    pageContext.forward(new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(params.toString()).toString());
  }
  else
  {
    out.write("\n\n\n");
  }

    }
    catch (Exception e) {
        // Buffered output is discarded before the page context's exception handling writes its
        // error response.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
    }
    catch (Error e) {
        throw e;
    }
    catch (Throwable t) {
        throw new ServletException(t);
    }
    finally {
        // Flushes whatever is still buffered and returns the page context to the factory, on every
        // path including errors.
        if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
            ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
        if (_jspxFactory != null)
            _jspxFactory.releasePageContext(pageContext);
    }
  }
}
