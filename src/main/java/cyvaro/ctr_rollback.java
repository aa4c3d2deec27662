/*
 * Serves the page that lets a user pick a hierarchy (category tree) and one of its versions, and
 * then schedules an immediate background job that rolls the hierarchy back to that version. Each
 * request gets or creates the session's context bean and forwards unauthenticated users to the
 * login page. It checks view access, writes the header with session-timeout scripts and a
 * breadcrumb, then renders the selection steps. When the confirmation form posts sequence 5, it
 * creates the rollback job. A finally block then cleans up the database context, writes the
 * performance log and may forward to a URL set during the request.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.UniqueBean;
import austin.austinBeans.UniqueObjectVersionBean;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.selectBeans.SelectUniqueObjectVersion;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

import trigo_content.interfaces.ICategoryTree;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

public class ctr_rollback extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Static page id for this screen, used for every URL, title, menu, access and performance
     * lookup below; it is shared by all requests.
     */
    static int subMenu = austin.locale.ResourceList.PAGE_OBJ_CTR_ROLLBACK;

  /**
   * Set once by the synchronized init method; nothing else reads it.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Replaces the five HTML-special characters with entities and keeps every other character, so
   * "a<b" becomes "a&lt;b"; null in gives null out. It is used for the hierarchy name in the
   * warning text and in the job description.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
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

  /**
   * Handles one request; the page context is created with a session, an 8192-character buffer and
   * auto-flush, and is released in the outer finally whatever path is taken.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // Set again further down with the configured charset; the later call takes effect because
      // nothing has been committed yet.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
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
// No-cache headers make the browser refetch the page, so selection and scheduling results are not
// served stale.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
      out.write("\n");
      austin.context.AustinContext ctx = null;
      // Locking the session means that when two concurrent requests from one session arrive, only
      // the first creates the context bean; the second then finds it in session scope.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // A failure here becomes a ServletException, which the outer catch hands to the
            // page-exception handler.
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

// not authenticated: remember the requested page and forward to the login page
if (!ctx.getSecurityContext().isValid()) {
    // Stores the validated requested URI as the forward target, so the user can be sent back to
    // this page after logging in.
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    austin.menu.interfaces.IGUIContext guic = ctx.getGUIContext();
    String requestURI = guic.validateGotoURL(fuzaoRequest.getRequestURI());
    guic.setJSPForwardURL(requestURI);
    
      out.write("\n");


    // Buffered output must be discarded because a forward is not allowed once the response is
    // committed; the return skips the inner try, so its database cleanup and thread unregistering
    // do not run on this path.
    out.clear();     
    pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return; 
}

  
    try
    {
        // Paired with the unregister call in the inner finally.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        FuzaoRequest req = new FuzaoRequest(request);
        // Opens the whole-page performance section that the inner finally closes before dumping
        // the log.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // True only when the user lacks the "<pageId>__view" action and the page is none of the
        // listed exempt pages.
        boolean authorisationKO = 
            (   (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE      )
             && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT          )
             && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
             && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY   )
             && (subMenu != ResourceList.PAGE_OBJ_RENDERER          )
             && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
             && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT          )
            ); 
        // Blocks pages flagged for that restricted user type when the current user is not one.
        boolean austinOnlyKO = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            
        // indexOf returning 0 means the page id starts with "HELP_", so those pages are not
        // invalidated; an invalid context makes the body show a privilege warning instead of the
        // rollback UI.
        if ((authorisationKO || austinOnlyKO)
            && ctx.getPageId(subMenu).indexOf("HELP_") != 0) /* help pages are always allowed */
        {
            ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Used only for the activity log, and only when the user is of the restricted type.
        int companyId = ctx.getCompanyId();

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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Measures server time for the page; it is stopped in the footer and the difference is
    // reported to the client script and to the performance store.
    AustinTimer timer = new AustinTimer();
    // Splits the locale parameter on "_": "fr_CA" gives language fr, country CA and an empty
    // variant; "en" gives only a language; any token after the third is ignored. The locale is
    // stored in the session's locale context, so it also applies to later pages.
    if (null != req.getParameter("locale"))
    {
        String sLocale = req.getParameter("locale");
        StringTokenizer st = new StringTokenizer(sLocale, "_");
        String language = "";
        String country = "";
        String variant = "";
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

    // Only bit 0 of the log flag counts, so a flag of 3 logs the visit and 2 does not;
    // restricted-type users are logged under the context's company and others under the security
    // context's company.
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
    {
        int userId = ctx.getSecurityContext().getUserId();
        int cid = (ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId());
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, cid, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // The look is rebuilt before its stylesheet is written into the head.
    if (null != req.getParameter("display_look"))
    {
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
    }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">");
      out.write("\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(austin.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(austin.jspTools.UtilBean.getHeadFont());
      out.write('\n');
      out.write("<script src=\"/js/tools.js\"></script>");
      out.write("\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.write('\n');
      out.print(austin.jspTools.UtilBean.getAppFont(ctx));
      out.write("\n\n");

int trigoMaxIntact = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800); // default 30 minutes

// With the 1800-second default, warningSpan is 300, so the client timers fire after
// (1800-300)*1000 = 1500000 ms and the prompt says 300/60 = 5 minutes; the division is on
// integers, so a 100-second span would print 1 minute.
int warningSpan = trigoMaxIntact / 6; // warn at one sixth of max intact

      // The script compares the time since the last post with the warning threshold and either
      // asks to reset the session by submitting a small form to /blank.jsp, through a hidden
      // iframe in IE4 or a popup window elsewhere, or re-arms itself for the remaining threshold
      // minus elapsed time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( (warningSpan) / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( (warningSpan) / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigoMaxIntact - warningSpan) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
       
    // Builds the breadcrumb from the current page up to the root menu, prepending each ancestor by
    // moving the accumulated cells into tmp and appending them after the new cell. For root R,
    // menu M and page P the cells go from "P" to "M sep P" to "R sep M sep P"; only the ancestors
    // are links.
    StringBuffer pathHtml = new StringBuffer();
    StringBuffer mHtml = new StringBuffer();
    TopMenu2 activeMenu = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(activeMenu.getColorSchemeName());
    pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    mHtml.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    mHtml.append("<b><font color='#111111'>");
    mHtml.append(activeMenu.getMainPageName(ctx));
    mHtml.append("</font></b></td>");
    
    while (null != activeMenu.getParentMenu())
    {
        activeMenu = activeMenu.getParentMenu();
        // The topmost menu shows its own name and every lower menu shows its main page name.
        String menuName = (null == activeMenu.getParentMenu()) ?
            activeMenu.getName() : activeMenu.getMainPageName(ctx);
        StringBuffer tmp = mHtml;
        mHtml = new StringBuffer();
        mHtml.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        mHtml.append(ctx.getPageURL(activeMenu.getMainPageId()));
        mHtml.append("'><b><font color='#111111'>");
        mHtml.append(menuName);
        mHtml.append("</font></b></a></td>");
        mHtml.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        mHtml.append(tmp);
    }
    pathHtml.append(mHtml);
    pathHtml.append("</tr></table>");
    
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

   // For pages that can be bookmarked, passes this page's id and a JavaScript-escaped link to the
   // left frame's LastVisitedModule; every frame level is checked for null, so a different frame
   // layout simply skips the call.
   if (ctx.getPageAddFlag(subMenu))
   {
       String htmlLink = 
           "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
           "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
           ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(htmlLink));
      out.write("');\n           }\n        }\n    }\n");
 
   }

      // Puts the breadcrumb into the parent document's path_of_active_page element when that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pathHtml.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

   ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
   ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
   // The flag is reset after the warning so that the restriction is not carried into the next
   // request on this session context.
   if ( !ctx.isValid() ) 
   {
       out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
       out.println("You do not have privilege to access this page.<br>");
       out.println(ctx.getGUIContext().getLook().endParagraph());
       ctx.setValid(true);
   }
   else
   
// ########################################################################
//                          Present UI according to security context and request
// ########################################################################

   {

      out.write('\n');
      // The rollback form is only submitted after the user confirms; cancelling only shows an
      // alert.
      out.write("\n\n\n<script language=\"JavaScript\">\n\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\nfunction submit_rollback_ctr_form() {\n    var f = document.rollback_ctr_form;\n    var msg = 'Are you sure you wish to rollback the selected hierarchy ? This operation is NOT REVERSIBLE.';\n    if (confirm(msg)) {\n        f.submit();\n    }\n    else {\n        alert('Rollback operation canceled. No modification has been made to the hierarchy.');\n    }\n}\n\n</script>\n\n");

// start output

CategoryTreeBean c_cat = SessionBeanBasket.getCatTree(ctx);

// The hierarchy and version selections come from session beans, so they persist across the steps
// of the selection flow; selected_ICTObj wraps the tree for the version selector.
ICategoryTree selected_ICT = c_cat.getBean();
UniqueBean selected_ICTObj = new UniqueBean(selected_ICT);
UniqueObjectVersionBean selected_version = SessionBeanBasket.getUniqueObjectVersion(ctx);

int ctr_id;
// When the request carries a valid ctr_id, that tree is selected directly, the manager jumps to
// step 2, and the version defaults to the tree's current version.
ctr_id = Checks.checkCategoryTreeId(req.getParameter("ctr_id"));

BackLink backlink = new BackLink(req);

// The hierarchy selector receives the security object for the hierarchy rollback action.
Object seco = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__rollback);
    SelectCategoryTree sci = new SelectCategoryTree(ctx, c_cat, seco);
    SelectUniqueObjectVersion su = new SelectUniqueObjectVersion(ctx, selected_ICTObj, false);

// The order sets the steps: hierarchy first, then version.
ISelectBean [] sa = { sci, su };
SelectBeanManager sbm = new SelectBeanManager(ctx, req, subMenu, " Hierarchy Rollback", "", false, sa);

if (Checks.isCategoryTreeIdValid(ctr_id))
{
    // select that Category Tree
    selected_ICT = ctx.getCatalogMgr().getCategoryTreeById(ctr_id);
    c_cat.setBean(selected_ICT);
    selected_ICTObj.setBean(selected_ICT);

    // we now know which hierarchy we have so skip to next step.
    sbm.setSequence(2);

    int currentVersionId = selected_ICT.getVersionId();
    selected_version.setId(currentVersionId);
}

      out.write("\n\n");
      // Renders the selection steps before the warning and buttons, which depend on what has been
      // selected.
      out.print(sbm.render(subMenu, "Choose a Hierarchy and a Version to Rollback To", ""));
      out.write("\n\n");

ButtonList buttonList = new ButtonList();
buttonList.addButton(ctx, backlink);
// The warning and rollback button appear only once a version is selected; the button calls the
// confirming script, which posts rollback_ctr_form.
if (sbm.isBeanSelected(su))
{
    out.println("<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>");
    out.println("<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>");
    out.println("<img src='/locales/en_US/images/newlook/warning_icon.gif' border='0'>");
    out.println("<font color='DD0000'><b>&nbsp;");
    out.println("USE WITH CAUTION !!! This operation is not reversible.<br>");
    out.println("&nbsp;Clicking the button below will rollback hierarchy '" + escapeHtml(selected_ICT.getName()) + "' and all its content with no possibility to undo.<br><br>");
    out.println("&nbsp;Note: Specs are not reverted during a hierarchy rollback so items will be displayed according to the latest specs.<br>&nbsp;&nbsp;Attributes for spec nodes that has been deleted will not be shown although they existed in the rollback version.<br>");
    out.println("</b></font>");
    out.println("</td></tr></table></td></tr></table><br>");
    
    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON), "onClick='submit_rollback_ctr_form(); return false'", true));
    buttonList.addSpace();
}

// Step 5 is the value posted by the hidden sequence field of rollback_ctr_form, so the job is
// created only after the user has confirmed in the browser.
if (sbm.getSequence() == 5)
{
    try
    {
        int userId = ctx.getSecurityContext().getUserId();
        
        ExecutableEnum ee = ExecutableEnum.CTR_ROLLBACK_ENUM;
        
        // The job receives the tree id and the chosen version id as named arguments.
        Attributes req_args = new Attributes();
        req_args.addToValues("ctr_id", selected_ICT.getId());
        req_args.addToValues("version_id", selected_version.getId());
        
        // The description includes the escaped hierarchy name and the display name of the target
        // version.
        Job job_catrollback = new Job(ctx, 
                                      ee,
                                      "Rolling back <b>" + escapeHtml(selected_ICT.getName()) + "</b> to version : <b>" + ctx.getCatalogMgr().getVersionDisplayName(selected_ICT, selected_version.getId()) + "</b>",
                                      userId,
                                      ctx.getSecurityContext().getEffCmpId(),
                                      req_args,
                                      'N');
        // The schedule starts with id -1 and is attached before the job is inserted; its id is
        // read only afterwards to build the status link.
        Schedule schedule_now = new Schedule(ctx, -1, "Hierarchy RollBack", ScheduleTypeEnum.IMMEDIATE_ENUM);
        job_catrollback.addSchedule(schedule_now);
        job_catrollback.insertToDb();
        
        String sch_id = "" + schedule_now.getScheduleId();
        String onClick = "onClick=\"parent.location='" + 
                         austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_SCHEDULE_POPUP) + "?sch_id=" +
                         sch_id + "'; return false;\"";
        String html = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW), onClick, true);
        out.println(UtilBean.showResult(ctx, "Your request for hierarchy rollback has been scheduled. Please click the following button " + html + " to check the schedule status."));
        
        // Replacing the session hierarchy with a new empty tree makes the selector start over on
        // the next visit.
        c_cat.setBean(ctx.getCatalogMgr().newCategoryTree());
    }
    catch (AustinException aex)
    {
        // Only AustinException is handled here; any other throwable reaches the outer catch and
        // its error page.
        out.println(UtilBean.showError(ctx, "Failed to schedule hierarchy rollback"));
    }
}

      out.write("\n\n");
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
      out.write("\n\n");
      out.print(buttonList);
      // Posts back to this same page with sequence 5 and the back-link fields, which is what
      // triggers scheduling.
      out.write("\n\n<form method='post' name='rollback_ctr_form' action=\"");
      out.print(austin.menu.Tools.getURL(ctx, subMenu));
      out.write("\">\n<input type='hidden' name='sequence' value='5'>\n");
      out.print(backlink.getIntoForm());
      // submit_schedule_information_form fills sch_id before posting this form to the schedule
      // popup page.
      out.write("\n</form>\n\n\n<form method=post name=schedule_information_form action='");
      out.print(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
      out.write(" '>\n<input type=hidden name=sch_id>\n");
      out.print(backlink.getIntoForm());
      out.write("\n</form>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
      } /* from else from ctx.isValid... */
      // Closes the body performance section opened after the header.
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
// Timing failures are printed and swallowed so that the footer is still written.
try
{
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t) { t.printStackTrace(); };

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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


    }
    catch (Throwable jspEx)
    {
      // By default the client is redirected to the static error page; if exception_visible is
      // "true" and the user is of the restricted type, the stack trace is shown instead. Anything
      // other than an AustinException is also logged, and the finally prints the page even if
      // building it fails.
      String errorPage = 
            "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" +
                austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) +
            "\"\n" + 
            "</script>\n";
      try
      {
          if (!(jspEx instanceof AustinException))
          {
              Logger.getLogger("jsp.footer").error("Not an AustinException", jspEx);
          }
          
          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
          {
              CharArrayWriter cw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(cw);
              jspEx.printStackTrace(pw);
              errorPage = UtilBean.showError(ctx, cw.toString());
              pw.close();
          }
      }
      catch (Throwable t) {}
      finally
      {
          out.println(errorPage);
      }
    }
    finally
    {
        // Cleans up, closes the page performance section, then opens a transaction, dumps the
        // performance log and commits; on failure it rolls back and logs, and the last cleanUp
        // runs in every case.
        try
        {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable counterEx)
        {
            ctx.getDBContext().rollback();
            counterEx.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", counterEx);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
        // Paired with the earlier register call for this thread.
        FuzaoThread.unregisterThread();
    }

 // After the page is written, a forward URL set during the request replaces the output.
 if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
 {
      out.write('\n');
      out.write('\n');
      out.write('\n');
 }
 else
 {
     StringBuffer forwardURI = new StringBuffer("");
     
     // Parameters become a query string: the first pair gets "?" and the rest "&", so {a=1, b=2}
     // gives "?a=1&b=2" in the map's iteration order.
     HashMap paramsToForward = ctx.getGUIContext().getJSPForwardParams();
     if (null != paramsToForward && paramsToForward.size() > 0)
     {
         Set mapElement = paramsToForward.entrySet();
         int idx = 0;
         
         // loop because there may be more than one parameter to add
         for (Iterator iter = mapElement.iterator(); iter.hasNext();)
         {
             Map.Entry me = (Map.Entry) iter.next();
             String key = (String) me.getKey();
             String value = (String) me.getValue();
             if (idx == 0) forwardURI.append((new StringBuffer()).append("?").append(key).append("=").append(value).append("").toString());
             else forwardURI.append((new StringBuffer()).append("&").append(key).append("=").append(value).append("").toString());
             idx++;
         }
   }

      out.clear();     
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardURI.toString());
      return;
  } 


    } catch (Exception e) {
      // Uncaught exceptions clear the buffer and go to the page-exception handler; the finally
      // flushes the writer and releases the page context.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } finally {
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
        ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
