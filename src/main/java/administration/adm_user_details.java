/*
 * Serves the administration page that shows one user's details in an editable form. Each request
 * gets or creates the session-scoped AustinContext, sends unauthenticated users to the login page,
 * and checks whether this page may be viewed. It then writes the page head, a session time-out
 * script and a breadcrumb path. The body is either the user form or a no-privilege warning. The
 * form's fields come from request parameters or from the stored user record, and it also has an
 * organization selector and a password table. Closing blocks record timings, turn errors into an
 * error-page redirect, commit the performance log, and carry out any forward URL that was set
 * during the request.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.CategoryTreeTypeEnum;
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
import austin.security.gui.UserView;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.util.Utils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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

import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.ITrigoObjectSet;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Every request is handled in _jspService. The only state kept on the instance is the init flag,
 * so per-user state lives in the session's AustinContext.
 */
public class adm_user_details extends HttpJspBase {
    /**
     * Page identifier for this screen. It is used for the access check, the page URL and id, the
     * activity log entry, the breadcrumb menu and the performance log keys. It is static, so every
     * request and every instance share it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_USER_DETAILS;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/adm_user_details.jsp#1 $";
    static final String cvsTagName = "$Name$";

  private boolean _jspx_inited = false;
  /**
   * Because the method is synchronized, the flag is set only once even when the first requests
   * arrive at the same time. It performs no other setup.
   */
  public final synchronized  void _jspx_init() throws JasperException {
    if (!_jspx_inited) {      _jspx_inited = true;
    }
  }
  public  void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    // These are declared before the try as null so the outer catch and finally can check whether
    // they were ever created before using them.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments are: no error page URL, a session is required, an 8192-character output
      // buffer, and auto-flush on. Output stays buffered, so the clear() and forward() calls below
      // can still discard what was written.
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
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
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

      // set nocache headers so pages won't be cached
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); out.write('\n');
      AustinContext ctx = null;

      // Locking on the session means two concurrent requests from one user cannot each create
      // their own AustinContext and store it. The second request finds the bean the first one
      // stored.
      synchronized (session) {
      ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null) {

      // The bean is created through this class's own class loader. Any failure is wrapped in a
      // ServletException, which the outer catch passes to handlePageException.
      try {  ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
           } catch (Exception exc) {
               throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);	   }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
      out.write('\n');
// For an unauthenticated user, the requested URI is passed through validateGotoURL and saved as
// the forward target in the GUI context, so the login flow has a place to return to.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
      FuzaoRequest _request = new FuzaoRequest(request);

      String theURL = ctx.getGUIContext().validateGotoURL(_request.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(theURL);
      out.write('\n');

      if (true) {
        // clear() drops the newlines already buffered, because a forward is only allowed while
        // nothing has been sent to the client. The return skips the whole page, but the finally
        // blocks further down still run.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
    }
    try {
      

      // Registers this thread under the page URL. It is unregistered in the finally block near the
      // end, whatever the outcome.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

      FuzaoRequest _request = new FuzaoRequest(request);
      // The session's perf log is reset on every request before the page-level timer starts. That
      // timer is ended, and the log dumped, in the finally block.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // This flag is true when the page should be refused: the user lacks the
      // "<pageId>__view" action and the page is not one of the listed always-open pages.
      boolean noViewAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                   && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                   && (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                   && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                   && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                   && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                   && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

      // The page is refused to users outside the isAustin context only when the page carries the
      // Austin-only flag.
      boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu)) && (!ctx.isAustin());
      // indexOf("HELP_") != 0 means page ids that begin with HELP_ are never refused. Clearing the
      // valid flag sends the body branch below to the warning instead of the form, and that branch
      // sets it back to true.
      if (((noViewAccess) || (austinOnly)) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
        ctx.setValid(false);
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Times the server-side work. Near the end it is stopped, its difference is printed into the
// page's performance script, and the same value goes to AustinPerformance.update.
AustinTimer perfTimer = new AustinTimer();

    // The locale parameter is split on underscores into language, country and variant. For
    // example, "en_US" gives ("en", "US", "") and "fr" gives ("fr", "", ""). Any token after the
    // third is ignored. The locale is stored in the session context, so it also applies to later
    // pages.
    if(_request.getParameter("locale") != null) {        String strLocale = _request.getParameter("locale");

        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(strLocale, "_");
        if(st.hasMoreTokens()) {
            language = st.nextToken();
            if(st.hasMoreTokens()) {
                country = st.nextToken();
                if(st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }
    // Only bit 0 of the user's log flag turns on activity logging. A flag of 3 gives 1 and logs; a
    // flag of 2 gives 0 and does not.
    int roleLog = (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag());
    if(roleLog == 1) {
        int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
        // In the isAustin context the entry is filed under the context's current company.
        // Otherwise it uses the user's own company id.
        int cid = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivity logActivity = new GenSecLogUseractivity(user_id, cid, subMenu, new Date());
        GenSecLogUseractivityTable.insert(ctx, logActivity);
    }
    ctx.getLocalContext().setPage(subMenu);

    // The header timer started here is ended just before the body branch begins, so header and
    // body times are logged separately.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    
    // A display_look parameter rebuilds the look before its stylesheet and later its paragraph and
    // scroller markup are written. The order matters: a later change would not affect this page's
    // head.
    if (null != _request.getParameter("display_look"))
    {
        ctx.getGUIContext().buildLook(_request.getParameter("display_look"));
    }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");


    // The interval is in seconds and falls back to 1800 when the setting is missing or not an
    // integer. With 1800, half_hour is 300, the prompt fires after (1800-300)*1000 = 1,500,000 ms,
    // and the message says 300/60 = 5 minutes.
    int intvl = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int half_hour = intvl / 6;
    

            // Two client-side checkers are defined. The IE4 one submits a hidden form into a
            // hidden iframe. The other opens a small popup that asks the user and submits from
            // there. When the threshold has not been reached yet, each reschedules itself for the
            // threshold minus the time since the last post, so any post in between pushes the
            // prompt back.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((intvl-half_hour)*1000);
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print(half_hour/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((intvl-half_hour)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((intvl-half_hour)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((intvl-half_hour)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print(half_hour/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((intvl-half_hour)*1000);
            out.write(");\');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((intvl-half_hour)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((intvl-half_hour)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((intvl-half_hour)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb as a one-row table. The current menu's main page becomes the last
    // cell, shown bold and without a link.
    StringBuffer mymenu = new StringBuffer();
    StringBuffer path = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
    mymenu.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
    path.append(menu.getMainPageName(ctx));
    path.append("</font></b></td>");

    // Each pass moves up one parent and puts a linked cell plus a separator image in front of the
    // path built so far. Example: for A > B > C with C current, the path becomes B, then C; then
    // A, then B, then C. Only the top-level menu shows getName(). The others show their main page
    // name.
    while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();
        String page_name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);

        StringBuffer prevPath = path;
        path = new StringBuffer();
        path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        path.append(ctx.getPageURL(menu.getMainPageId()));
        path.append("'><b><font color='#111111'>");
        path.append(page_name);
        path.append("</font></b></a></td>");
        path.append("<td valign='middle'>" + (cs.getSeparatorImgTag(ctx) + "</td>"));
        path.append(prevPath);
    }
    mymenu.append(path);
    mymenu.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                        // For pages with the add flag, the page's link entry is escaped for
                        // JavaScript and passed to addLink on the left frame's LastVisitedModule.
                        // Each frame level is checked for null so that a page opened outside the
                        // frame set does not raise a script error.
                        if (ctx.getPageAddFlag(subMenu)) {
                            String mylinks_entry = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                                    + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                                    + ctx.getPageTitle(subMenu)
                                    + "</td></a>";
                
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(mylinks_entry));
            out.write("');\n           }\n        }\n    }\n");

                        }
                
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            // The breadcrumb markup uses only single quotes, so it can sit inside this
            // double-quoted JavaScript string. It replaces the contents of the parent window's
            // path_of_active_page element.
            out.print(mymenu.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
 // The header timer ends and the body timer starts. isValid, possibly cleared by the access check
 // above, picks between the user form and the warning.
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));      if (ctx.isValid()) { out.write('\n');
    out.write("\n\n");
    out.write("\n\n");
    out.write('\n');
    out.write("\n\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n<script language=\"JavaScript\">\n\n//function modify_usr_profile_form(userIDField)\n//{\n//  var f = document.usr_info_form;\n//\n//  var s = \"\"\n//    + checkInvalidString(f.user_name, \"username\")\n//    + checkInvalidString(f.last_name, \"last name\")\n//    + checkInvalidString(f.first_name, \"first name\")\n//    + checkInvalidString(f.email, \"email\")\n//    + checkInvalidString(f.orgIdField, \"organization\")\n//  if (s == \"\")\n//  {\n//    f.doit.value=\"modify_usr_profile\";\n//    f.submit();\n//    return true;\n//  }\n//  showFormError(s);\n//  return false;\n//}\n\n\n//function save_usr_info_form(userIDField, userNameField)\n//{\n//  var f = document.usr_info_form;\n//  var s = \"\"\n//    + checkInvalidString(f.user_name, \"username\")\n//    + checkInvalidString(f.last_name, \"last name\")\n//    + checkInvalidString(f.first_name, \"first name\")\n//    + checkInvalidString(f.email, \"email\");\n//  if (f.doit2.value == \"add_new_user\")\n//  {\n//    s += \"\"\n//    + checkInvalidString(f.new_password, \"new password\")\n//    + checkInvalidString(f.confirm_password, \"confirm password\");\n//    f.userIDField.value=\"\";\n//    f.userNameField.value=f.user_name.value;\n//    f.firstNameField.value=f.first_name.value;\n//    f.lastNameField.value=f.last_name.value;\n//    var cb = f.role_stat;\n//    var bRoleSet = false;\n//    var role_size = 0;\n//    if (cb != null)\n//    {\n//        if (cb.checked)\n//            bRoleSet = true;\n//        role_size = cb.length;\n//    }\n//\n//    if (!bRoleSet)\n//    for (var ii = 0; ii < role_size; ii ++)\n//    {\n//        if (cb[ii].checked)\n//        {\n//            bRoleSet = true;\n//        }\n//    }\n//        if (!bRoleSet)\n//            s += \"\" + \"- at least one role must be set for the user.\\n\";\n//  }\n//\n//  if (f.doit2.value != \"add_new_user\")\n//  {\n//    f.userIDField.value=userIDField;\n//    f.userNameField.value=userNameField;\n//  }\n//  if (s == \"\")\n//  {\n//    var chk_pwd = check_reset_password_form(false, f.doit2);\n//    if (chk_pwd == false)\n//        return false;\n//    if (f.doit2.value == \"usr_profile\")\n//      f.doit.value = \"usr_profile\";\n//    else\n//    {\n//        if (f.doit2.value == \"add_new_user\")\n//            f.doit.value = \"add_new_user\";\n//        else\n//            f.doit.value = \"save_usr_info\";\n//        f.doit2.value = \"\";\n//    }\n//    f.submit();\n//    return true;\n//  }\n//  showFormError(s);\n//  return false;\n//}\n\n\n</script>\n\n\n");

    // Built from the request. Its hidden fields go into the form below and its button is added to
    // the button list, so the page can lead back to where it was opened from.
    BackLink backlink = new BackLink(_request);

    // Text parameters default to an empty string when they are absent. Ids go through
    // Checks.checkUserId, and the result is compared with Checks.USER_ID_DEFAULT_VALUE further
    // down.
    String theDoit = StringUtils.checkString(_request.getParameter("doit"), "");
    int user_id = Checks.checkUserId(_request.getParameter("user_id"));
    String last_name = StringUtils.checkString(_request.getParameter("last_name"), "");
    String first_name = StringUtils.checkString(_request.getParameter("first_name"), "");
    String user_name = StringUtils.checkString(_request.getParameter("user_name"), "");
    String user_title = StringUtils.checkString(_request.getParameter("user_title"), "");
    String user_email = StringUtils.checkString(_request.getParameter("user_email"), "");
    String user_address = StringUtils.checkString(_request.getParameter("user_address"), "");
    String user_phone = StringUtils.checkString(_request.getParameter("user_phone"), "");
    String user_fax = StringUtils.checkString(_request.getParameter("user_fax"), "");
    int organization_id = Checks.checkUserId(_request.getParameter("organization_id"));
    int organization_tree_id = Checks.checkUserId(_request.getParameter("organization_tree_id"));

    UserView uv = new UserView();

    ButtonList buttons = new ButtonList();
    Map attribValues = null;
    Map objectAttribs = null;
            

            // The form posts back to this same page. These hidden fields are written before any
            // stored user data is loaded, so they echo the request values, HTML-escaped, and not
            // the values shown in the table.
            out.write("\n\n<form method=\"post\" name=usr_info_form action=\"");
            out.print(Tools.getURL(ctx, subMenu));
            out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=user_id value='");
            out.print(user_id);
            out.write("'>\n<input type=hidden name=last_name value='");
            out.print(StringUtils.escapeForHTML(last_name));
            out.write("'>\n<input type=hidden name=first_name value='");
            out.print(StringUtils.escapeForHTML(first_name));
            out.write("'>\n<input type=hidden name=user_name value='");
            out.print(StringUtils.escapeForHTML(user_name));
            out.write("'>\n<input type=hidden name=user_title value='");
            out.print(StringUtils.escapeForHTML(user_title));
            out.write("'>\n<input type=hidden name=user_email value='");
            out.print(StringUtils.escapeForHTML(user_email));
            out.write("'>\n<input type=hidden name=user_address value='");
            out.print(StringUtils.escapeForHTML(user_address));
            out.write("'>\n<input type=hidden name=user_phone value='");
            out.print(StringUtils.escapeForHTML(user_phone));
            out.write("'>\n<input type=hidden name=user_fax value='");
            out.print(StringUtils.escapeForHTML(user_fax));
            out.write("'>\n<input type=hidden name=organization_id value='");
            out.print(organization_id);
            out.write("'>\n<input type=hidden name=organization_tree_id value='");
            out.print(organization_tree_id);
            out.write("'>\n");
            out.print(backlink.getIntoForm());
            out.write("\n\n");
    
    String requiredImg = "&nbsp<img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'>&nbsp";
    // Unless this is a save_user post, a real user id loads that user's stored data for the
    // current company and replaces the request values. On a save_user post, or when no user id was
    // given, the fields show what the request sent.
    if ((!theDoit.equals("save_user")) && (user_id != Checks.USER_ID_DEFAULT_VALUE))
    {
        IUserData userdata = ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).getUserData(user_id, ctx.getCompanyId());

        last_name = userdata.getLastName();
        first_name = userdata.getFirstName();
        user_name = userdata.getUsername();
        user_title = userdata.getUserTitle();
        user_email = userdata.getUserEmail();
        user_address = userdata.getUserAddress();
        user_phone = userdata.getUserPhone();
        user_fax = userdata.getUserFax();
    }

    // A two-column table of label and input. Required fields get the required-marker image added
    // to their label. The visible inputs use camel-case names such as lastName, separate from the
    // snake-case hidden fields that this page reads back.
    TableBean tb = new TableBean(_request, ctx, subMenu, "User Details", 2, null, null, "");
    String[] row_value = new String[2];
    row_value[0] = "Last Name" + requiredImg;
    row_value[1] = ("<input class=\"form\" type=text name=lastName size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(last_name, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "First Name" + requiredImg;
    row_value[1] = ("<input class=\"form\" type=text name=firstName size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(first_name, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "User Name" + requiredImg;
    row_value[1] = ("<input class=\"form\" type=text name=userName size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(user_name, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "Title";
    row_value[1] = ("<input class=\"form\" type=text name=title size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(user_title, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "Email" + requiredImg;
    row_value[1] = ("<input class=\"form\" type=text name=email size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(user_email, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "Address";
    row_value[1] = ("<input class=\"form\" type=text name=address size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(user_address, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "Phone";
    row_value[1] = ("<input class=\"form\" type=text name=phone size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(user_phone, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "Fax";
    row_value[1] = ("<input class=\"form\" type=text name=fax size=40 value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(user_fax, ""))
            + "'>");
    tb.addRow(row_value);
    row_value[0] = "Organization" + requiredImg;
    row_value[1] = Integer.toString(organization_id);
    // Every category in every organization-type tree is sorted by id. The one equal to
    // organization_id goes into the selected set and all others into the unselected set, and each
    // id is mapped to its primary key path. Example: with organization_id 12, the selected set is
    // {"12"}. With the default id, nothing matches and the selected set stays empty.
    HashSet _orgNotFilter = new HashSet();
    HashSet _orgFilter = new HashSet(10);
    HashMap orgFilterName = new HashMap(10);
    ICategoryTree[] categoryTreesOrg = ctx.getCatalogMgr().getCategoryTreesByType(CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM);
    for (int i=0; i<categoryTreesOrg.length; ++i) {
        ITrigoObjectSet all_organizations = categoryTreesOrg[i].getCategorySet();
        Iterator organizations_iter = all_organizations.getIterator();
        while (organizations_iter.hasNext()) {
            ICategory piter = (ICategory)organizations_iter.next();
            int Id = ((IUnique)piter).getId();
            String catPath = ((IEntry)piter).getPrimaryKey();
            if (Id == organization_id) {
                // Ids are stored as decimal strings because that is the key form used by both sets
                // and by the name map. When an id appears in two trees, the sets hold it once and
                // the map keeps the path seen last.
                _orgFilter.add(Id + "");
            } else {
                _orgNotFilter.add(Id + "");
            }
            orgFilterName.put(Id + "", catPath);
        }
    }
    // The control is bound to usr_info_form, which is the form this table is printed into.
    String selectCode = Utils.getMultiSelectionControl(ctx, "Organizations", _orgNotFilter, _orgFilter, orgFilterName, "usr_info_form");
    row_value[1] = selectCode;
    tb.addRow(row_value);

    out.println(tb.displayTable());

    out.println("<br>");
    // The password table's script is printed before its table so that the table's markup can refer
    // to those functions. The table is built for the same user_id as the form.
    out.println(uv.getPasswordTable().getJS());
    out.println(uv.getPasswordTable().getTable(_request, ctx, subMenu, user_id));
    
            out.write("\n\n</form>\n\n\n");

    // Only the back-link button is added. The look's scroller and the button list are then both
    // printed from this same list.
    buttons.addButton(ctx, backlink);

            out.write("\n\n");
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
            out.write("\n\n");
            out.print(buttons);
            // A separate form aimed at the role security page. Its role fields are left empty for
            // page script to fill. obg_id carries the default object group id taken from the
            // security context.
            out.write("\n\n<form method=post name=view_role_form action='");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
            out.write("'>\n<input type=hidden name=roleIDField value=''>\n<input type=hidden name=roleNameField value=''>\n<input type=hidden name=doit value=''>\n<input type=hidden name=doit2 value=''>\n<input type=hidden name=obg_id value='");
            out.print(((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId());
            out.write("'>\n</form>\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");

    } else {   // user is not valid
      // Shown when the access check cleared the valid flag, in place of the form.
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

      out.println("You do not have privilege to access this page.<br>");

      out.println(ctx.getGUIContext().getLook().endParagraph());

      // The context is session-scoped, so the flag is reset here. Without this, every later page
      // in the session would also show the warning.
      ctx.setValid(true);

 } ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Client time is measured from initialTime, which is set in the page head. Server time comes from
 // perfTimer. Any failure while recording timings is printed and swallowed, so it never reaches
 // the error handler below.
 try { perfTimer.stop();  out.println("sPerformance += \"[Server (ms): " + perfTimer.getDiff() + "]\";");  AustinPerformance.update(subMenu, perfTimer.getDiff());} catch (Throwable t) { t.printStackTrace();} out.write("\n// alert(sPerformance);\n</script>\n\n");
 out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu)); out.write("       \n\n</body>\n</html>\n");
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
    } catch(Throwable t) {
        
        // By default, any error sends the top window to the static error page through a script.
        String errorFwd = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
        try {
            // Errors that are not AustinException instances are logged to the jsp.footer logger
            // before the response is chosen.
            if (!(t instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            
            // Only when exception_visible is exactly "true" and the user is in the isAustin
            // context is the stack trace shown, through UtilBean.showError, instead of the
            // redirect.
            String viz = Configuration.getValue("exception_visible", "");
            if ("true".equals(viz) && ctx.isAustin()) {
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                t.printStackTrace(pw);
                String tstr = cw.toString();
                errorFwd = UtilBean.showError(ctx, tstr);
                pw.close();
            }
        } catch (Throwable te) {
            // don't want exception or error within exception handling
            // to propagate further
        } finally {
            // Placed in finally so that one of the two error responses is printed even if logging
            // or building the trace fails.
            out.println(errorFwd);
        }

    } finally {
        // The DB context is cleaned up first, dropping page work. The page timer is then ended,
        // and the perf log is dumped inside its own transaction and committed. If any of this
        // fails, the transaction is rolled back and logged, and cleanUp runs again in either case.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Performance: rollback", t);
        } finally {
            ctx.getDBContext().cleanUp();
        }

        // Matches the registration at the start of the page, whichever path the request took.
        FuzaoThread.unregisterThread();
    }
    // A forward URL set by code during this request is carried out after all page work and
    // cleanup. The early return on the login path never reaches this point.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer queryParams = new StringBuffer("");

      HashMap hm = ctx.getGUIContext().getJSPForwardParams();
      if (null != hm && hm.size()> 0)
      {
        Set set = hm.entrySet();
        // Get an iterator
        Iterator i = set.iterator();
        // The first entry starts the query with "?" and each later one with "&". For example,
        // {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order.
        int a_index = 0;
        // Build the query string
        while(i.hasNext()) {
           Map.Entry me = (Map.Entry)i.next();
           String key = (String)me.getKey(), value = (String)me.getValue();
           if (a_index == 0)
            queryParams.append("?" + key + "=" + value + "");
           else
            queryParams.append("&" + key + "=" + value + "");
           a_index++;
        }
      }
      // Everything already buffered, including an error script, is discarded so that the forward
      // can still take place.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryParams.toString());
      return;
    }
    out.write('\n');
    out.write('\n');
    out.write('\n');
      } catch (Exception t) {
          // The buffer is cleared only if there is one, so that handlePageException starts from
          // empty output.
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // Buffered output is flushed to the client before the page context is returned to the
        // factory. When creating the page context failed, both steps are skipped.
        if (out instanceof JspWriterImpl) {
		((JspWriterImpl) out).flush(); 
	}
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
