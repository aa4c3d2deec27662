/*
 * Serves an administration page where a user picks a role, an object type, optionally a catalog or
 * category tree, and a set of locales, then saves which locales that role may use. Each request
 * first gets or creates the session-scoped AustinContext and forwards to the login page if the
 * user is not authenticated. It then checks privileges, writes the page head with a
 * session-timeout script and a breadcrumb, and runs a four-step selection wizard whose choices
 * persist in session beans from SessionBeanBasket. It saves the mapping in a database transaction
 * and writes a timing footer. A final block releases database resources, writes the performance
 * log, and forwards if a forward URL was set.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.ObjectBean;
import austin.austinBeans.ObjectTypeBean;
import austin.austinBeans.RoleBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecObtObjectType;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectLocales;
import austin.selectBeans.SelectObject;
import austin.selectBeans.SelectObjectType;
import austin.selectBeans.SelectRole;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.LocaleUtils;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.interfaces.ICatalog;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Single-page servlet: all per-request work happens in _jspService, and the only instance state is
 * the init flag.
 */
public class map_container_to_locales extends HttpJspBase {

  /**
   * Page id that drives the URL, title, privilege check, menu, activity log entry and
   * performance-log keys of this page.
   */
  static int subMenu = ResourceList.PAGE_OBJ_MAP_CONTAINER_TO_LOCALES;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/map_container_to_locales.jsp#2 $";
  static final String cvsTagName = "$Name:  $";
    /**
     * Guarded by the synchronized _jspx_init; once true it stays true for the life of the
     * instance.
     */
    private boolean _jspx_inited = false;
    /**
     * Runs on every request but only sets the flag on the first call; synchronization keeps
     * concurrent first requests from racing on it.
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
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // The content type is set again further down with the configured charset; the later
            // call replaces this one while the response is still uncommitted.
            response.setContentType("text/html;charset=ISO-8859-1");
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
out.write("\n\n");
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

// All three headers tell browsers and proxies not to cache the page, so each visit reflects
// current session and wizard state.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

austin.context.AustinContext ctx = null;
ISecurityAuthenticationHandler authHander = null;

Object _jsp_synchronizer = session;
// Locking on the session makes the read-then-create of "ctx" atomic. Two concurrent requests of
// one session therefore cannot each build a context with one overwriting the other.
synchronized (_jsp_synchronizer) {
  // set up ctx

  ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);

  // This creates an austin context
  if (ctx  == null)
  {
      // load the AustinContext class through this page's class loader
      AustinContext memctx = null;
      try
      {
        // Beans.instantiate loads the class through this page's class loader and returns a fresh
        // instance, which is stored in session scope just below.
        memctx = (austin.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
      }
      catch (Exception e)
      {
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
      }
      pageContext.setAttribute("ctx", memctx, PageContext.SESSION_SCOPE);
      ctx = memctx;

  }
}
out.write("\n");

// loginCheck
authHander = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
// An unauthenticated user is sent to the login page. The validated request URI is kept as the
// forward target so the login flow can return here. The return happens before the inner try, so no
// thread registration or database cleanup is pending.
if (!authHander.isValid())
{
    FuzaoRequest cryptHttpReq = new FuzaoRequest(request);
    String url = ctx.getGUIContext().validateGotoURL(cryptHttpReq.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(url);
    out.write("\n");
    out.clear();
    pageContext.forward("" +Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    return;
}

// Every path through this try ends in the finally further down, which releases database resources
// and unregisters the thread.
try
{
    // register the current JSP with this thread for logging and error diagnostics
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        /* use FuzaoRequest in place of request */

        FuzaoRequest httpRequest = new FuzaoRequest(request);


            // Reset clears entries from earlier pages of this session; the matching end of
            // "Page::" is in the outer finally.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // check for privileges before displaying the page
        boolean invalidPageCheck = false;
        // A page is flagged when the user lacks the action named pageId plus "__view" (page id X
        // needs action "X__view"). The listed pages are exempt and never get the flag.
        if(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
           !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
               ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY  
        && subMenu != ResourceList.PAGE_OBJ_RENDERER 
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        {
            // Only recorded here; the page body later shows a warning instead of the wizard.
            invalidPageCheck = true; // no privilege!
        }
        // Pages marked as Austin-only are refused to users for whom ctx.isAustin() is false.
        boolean invalidPageAustinCheck = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // we allow access to help pages
        if ((invalidPageCheck == true || invalidPageAustinCheck == true) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            ctx.setValid(false);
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

AustinTimer austinTimer = new AustinTimer();

// Splits the locale parameter on underscores into language, country and variant. "de_CH_X" gives
// ("de","CH","X") and "fr" gives ("fr","",""). StringTokenizer skips empty tokens, so "de__X"
// yields country "X", not variant "X". An empty parameter still sets Locale("","","").
if (null != httpRequest.getParameter("locale"))
{
    String param = httpRequest.getParameter("locale");
    String country = "";
    String variant = "";
    String language = "";
    StringTokenizer st = new StringTokenizer(param, "_");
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

// Only bit 0 of the log flag matters: 3 & 1 = 1 logs the visit, while 2 & 1 = 0 does not.
if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) // 1 indicates that this activity will be logged
{
   int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
   // Users for whom isAustin() holds are logged under the context's current company id; all others
   // are logged under their own company id.
   int companyIdLog = ctx.isAustin()?companyId:((IUserData) ctx.getSecurityContext()).getCompanyId();
   GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( userId, companyIdLog, subMenu, new Date() ) );
}

ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// look management, influences the color scheme, presentation and style if customized

if (null != httpRequest.getParameter("display_look"))
{
    // Must run before the head is written, because the look's stylesheet is printed into it below.
    ctx.getGUIContext().buildLook(httpRequest.getParameter("display_look"));
}

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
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

// Session length in seconds, with 1800 as checkInt's fallback.
int maxInactiveInterval = StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);

// we warn the user when a sixth of the session time is left
int timeout = maxInactiveInterval / 6;
// The emitted script has two variants. The IE4 branch submits a hidden-iframe form; the other
// opens a small popup that asks and submits. Each reschedules itself for the threshold minus the
// time since the last post, so it checks again exactly when the threshold would be reached.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(timeout / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(timeout / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval -  timeout) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// lineText holds the outer breadcrumb table and pathText its cells. They are kept apart so that
// cells for parent menus can be put in front of the existing path.
StringBuffer lineText = new StringBuffer();
StringBuffer pathText = new StringBuffer();

TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme( menu.getColorSchemeName() );
lineText.append(
        "<table cellspacing=0 cellpadding=1 border=0> <tr> " 
);
pathText.append(
        "<td valign='middle' nowrap style='font-size:7pt' width='100%'>"
);
// The current page's main name is the last crumb and is plain bold text, not a link.
pathText.append(
        "<b><font color='#111111'>"
    ).append(
        menu.getMainPageName(ctx)
    ).append(
        "</font></b>"
    ).append(
        "</td>"
);

// Each step up the menu tree builds a linked cell plus a separator and then appends the previous
// cells, so the path reads from root to current page. For menus A > B > C the result is
// [A][sep][B][sep][C]. The root uses getName, and every other level uses getMainPageName.
while (menu.getParentMenu() != null)
{
    menu = menu.getParentMenu();
    String menuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
    // The old buffer is held aside while a fresh one is started, so the new parent cell ends up in
    // front of it.
    StringBuffer newPathText = pathText;
    pathText = new StringBuffer();
    pathText.append(
        "<td valign='middle' nowrap style='font-size:7pt'>"
    ).append(
        "<a target=rightframe href='"
    ).append(
        ctx.getPageURL(menu.getMainPageId())
    ).append(
        "'>"
    ).append(
        "<b><font color='#111111'>"
    ).append(
        menuName
    ).append(
        "</font></b>"
    ).append(
        "</a>"
    ).append(
        "</td>"
    );

    pathText.append(
        "<td valign='middle'>"
    ).append(
        cs.getSeparatorImgTag(ctx)
    ).append(
        "</td>"
    );
    pathText.append(
        newPathText
    );
}
lineText.append(pathText);

lineText.append(
    "</tr></table>"
);

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages that may be bookmarked, the script adds a link to the left frame's LastVisitedModule
// by walking top.frames[0].frames[0].frames[0]. Each level is null-checked, so a missing frame
// just skips the step.
if (ctx.getPageAddFlag(subMenu))
{
    String current = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// escapeForJS is needed because the link HTML is inserted into a single-quoted JavaScript string.
out.print(StringUtils.escapeForJS(current));
out.write("');\n           }\n        }\n    }\n");
}
// Writes the breadcrumb into the parent window's path_of_active_page element, if that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(lineText.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// proceed if page statements are ok
if (!ctx.isValid())
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
else
{

out.write("\n");

out.write("\n\n<script src=\"/js/perSelectListPlay.js\">\n</script>\n\n");

 
BackLink backLink = new BackLink(httpRequest);
ButtonList bl = new ButtonList();
// Defaults to "-1" when absent. Only "edit_locales" has an effect: it presets the wizard from
// request parameters.
String doitByten = "" + StringUtils.checkString(httpRequest.getParameter("doit"), "-1") + "";
RoleBean roleBean = SessionBeanBasket.getRoleBean(ctx);
ObjectTypeBean obtBean = SessionBeanBasket.getObtBean(ctx);
ObjectBean objectBean = SessionBeanBasket.getObjectBean(ctx);
// Session beans keep the wizard's choices between requests; "localesList" holds the selected
// locales as a CSV string.
StringBean localesBean = SessionBeanBasket.getStringBean(ctx, "localesList");
 
// Fills the session beans directly from parameters, with -1 for missing ids. Only hierarchy and
// catalog types look up an object. For any other type name, objectBean keeps its previous value.
if(doitByten.equals("edit_locales"))
{
    int roleId = StringUtils.checkInt(httpRequest.getParameter("role_bean_id"), -1);
    String roleName = StringUtils.checkString(httpRequest.getParameter("role_bean_name"));
    roleBean.setRoleName(roleName); roleBean.setRoleId(roleId);

    String obtName = StringUtils.checkString(httpRequest.getParameter("object_type_bean_name"));
    int obtId = StringUtils.checkInt(httpRequest.getParameter("object_type_bean_id"), -1);
    GenSecObtObjectType genObt = new GenSecObtObjectType();
    genObt.setId(obtId); genObt.setName(obtName); obtBean.setBean(genObt);

    int objectId = StringUtils.checkInt(httpRequest.getParameter("object_bean_id"), -1);
    if (genObt.getName().equals(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Hierarchy).getName()))
    {
          INamed hierarchyObject = ctx.getCatalogMgr().getCategoryTreeById(objectId);
          objectBean.setBean(hierarchyObject);
          objectBean.setName(hierarchyObject.getName());
    }
    else if (genObt.getName().equals(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Catalog).getName()))
    {
          INamed catalog = ctx.getCatalogMgr().getCatalogById(objectId);
          objectBean.setBean(catalog);
          objectBean.setName(catalog.getName());
    }
    localesBean.setName(StringUtils.checkString(httpRequest.getParameter("role_locales"),""));
}

//check for global permission
((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__modify_items);

// Wizard steps in index order: role (0), object type (1), object (2), locales (3); the object step
// depends on the chosen type.
SelectRole selectRole = new SelectRole(ctx, roleBean, false,false);
SelectObjectType selectObt = new SelectObjectType(ctx, obtBean,false,true);
SelectObject selectObject = new SelectObject(ctx, obtBean, objectBean);
SelectLocales selectLocales = new SelectLocales(ctx,
                  LocaleUtils.getCSVLocaleStringForLocales(((ISecurityAccessHandler)ctx.getSecurityContext()).getCompanyLocales()),
                  localesBean);
ISelectBean[] array = new ISelectBean[]{selectRole,selectObt,selectObject,selectLocales};
SelectBeanManager selectBeanMgr = new SelectBeanManager(ctx, httpRequest, subMenu, " Container to Locales Map", "",
                                                        false, array);

// For object type id -3 no container object is used, so step index 2 is hidden from the wizard.
if ((selectBeanMgr.getSequence() > 2) && (obtBean.getBean().getId() == -3))
{
    selectBeanMgr.hideBean(2);
}
// Preloads the locales already mapped for the role. The sequence value that triggers it is 3 when
// the object step is hidden and 4 otherwise. This overwrites anything localesBean held, including
// a value set by "edit_locales".
if (((obtBean.getBean().getId() == -3) && (selectBeanMgr.getSequence() == 3)) ||
    ((obtBean.getBean().getId() != -3) && (selectBeanMgr.getSequence() == 4)))
{ // preload the locales currently mapped to the role
    if (obtBean.getBean().getId() == -3)
    {
        // Type -3 reads the role's locales for catalog id -1.
        localesBean.setName(LocaleUtils.getCSVLocaleStringForLocales( LocaleUtils.getRoleLocalesForCatalog(ctx, roleBean.getRoleId(), -1) ));
    }
    else
    {
        IContainer container = (IContainer)objectBean.getBean();
        // Catalog containers read catalog mappings; any other container is read as a category
        // tree.
        if (container instanceof ICatalog)
        {
            localesBean.setName(LocaleUtils.getCSVLocaleStringForLocales( LocaleUtils.getRoleLocalesForCatalog(ctx, roleBean.getRoleId(), container.getId()) ));
        }
        else
        {
            localesBean.setName(LocaleUtils.getCSVLocaleStringForLocales( LocaleUtils.getRoleLocalesForCategoryTree(ctx, roleBean.getRoleId(), container.getId()) ));
        }
    }
}

out.write("\n\n");
// Rendering comes after the preload so the locale step shows the current mapping.
out.print(selectBeanMgr.render(subMenu, "Container To Locales Map", ""));
out.write("\n\n");

//Check for data to process
if (selectBeanMgr.isBeanSelected(selectLocales))
{
    ctx.getDBContext().useTransaction(true);
    try
    {
        if ( null != obtBean)
        {
            int objTypeId = obtBean.getBean().getId();
            int roleId = roleBean.getRoleId();
            //set role locales for given role
            if (objTypeId == -3)
            {
                // Type -3 stores the CSV locale list for the role alone; other types store it
                // against the chosen container.
                LocaleUtils.setRoleLocales(ctx, roleId, localesBean.getName());
            }
            else
            {
                IContainer container = (IContainer)objectBean.getBean();
                LocaleUtils.setRoleLocales(ctx, roleId, localesBean.getName(), container);
            }
            ctx.getDBContext().commit();
            out.println( UtilBean.showResult(ctx, "Successfully mapped locales to role") );
        }
    }
    catch (Exception e)
    {
        ctx.getDBContext().rollback();
        out.println( UtilBean.showResult(ctx, "Problem mapping locales to role") );
    }
    finally
    {
        ctx.getDBContext().cleanUp();
    }
}
// Adds a back button built from the current request.
bl.addButton(ctx, backLink);
out.write("\n");
out.print(bl);
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
}
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
// Client time is measured from initialTime, set in the head script, to this point. Server time
// comes from the AustinTimer started before the header.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timing failures are printed and swallowed so the footer still renders.
try {
       austinTimer.stop();
       out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
       AustinPerformance.update(subMenu, austinTimer.getDiff());
  }
  catch (Throwable t)
  {
    t.printStackTrace();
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
				
// on error, send the browser to the static error page
}
catch (Throwable t)
{
    // The default error output is a script that sends the top window to the static error page.
    String errMsg = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                          (Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)) +
                          "\"\n" +
                          "</script>\n";
    try {

        // AustinException is not logged here; every other Throwable is logged to "jsp.footer".
        if (false == (t instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }

    	// Replaces the redirect with the stack trace only when "exception_visible" is "true" and
    	// ctx.isAustin() holds; otherwise the user is sent to the error page.
    	if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
    	{
    	   CharArrayWriter cw = new CharArrayWriter(1000);
    	   PrintWriter pw = new PrintWriter(cw);
    	   t.printStackTrace(pw);
    	   errMsg = UtilBean.showError(ctx, cw.toString());
    	   pw.close();
        }

    }
    catch (Throwable t2)
    {
		// problems while building the error message are ignored
		}
    finally
	{
		//No matter what the catch errors are, we want to give the
		//user back to the error page
		out.println(errMsg);
    }
}
finally
{
   // The first cleanUp releases what the page left open. A new transaction then stores the
   // performance log and commits it; on failure it is rolled back and logged, and cleanUp runs
   // again in any case.
   try
   {
       ctx.getDBContext().cleanUp();
       ctx.getPerfLog().end("Page::"+ ctx.getPageURL(subMenu));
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
      // Releases the performance-log transaction whether it committed or rolled back.
      ctx.getDBContext().cleanUp();
   }
    // pairs with FuzaoThread.registerJSP above
   FuzaoThread.unregisterThread();
}

// A forward URL set during the page replaces the page's output. ctx is null-checked because an
// early failure may have left it unset.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
StringBuffer currentParams = new StringBuffer("");

HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();

// Builds the query string with "?" before the first pair and "&" before the rest. {a=1, b=2} gives
// "?a=1&b=2", in HashMap iteration order. An empty or missing map adds nothing.
if (null != fwdParams && fwdParams.size() > 0)
{
   int i = 0;

   for (Iterator iterator = fwdParams.entrySet().iterator(); iterator.hasNext(); ) {
       Map.Entry entry = (Map.Entry) iterator.next();
       String name = (String) entry.getKey();
       String value = (String) entry.getValue();

      if( i == 0 )
      {
      currentParams.append( "" +"?"+name+"="+value+"" +"");
      }
      else
         currentParams.append( "" +"&"+name+"="+value+"" +"");
      i++;
   }
}
// Discards buffered page output before forwarding; this needs the buffer not to have been flushed
// yet.
out.clear();
pageContext.forward("" +ctx.getGUIContext().getJSPForwardURL() + currentParams.toString()+"");
}
else
{
out.write("\n");
out.write("\n");
out.write("\n");
}
        } catch( Exception e ) {
            // Buffered output is dropped so the error page is not mixed with partial page HTML.
            if( out != null && out.getBufferSize() != 0 )
                out.clearBuffer();
            if( pageContext != null ) pageContext.handlePageException( e );
        } catch( Error e ) {
            // Errors are rethrown unchanged; other non-Exception Throwables are wrapped in a
            // ServletException.
            throw e;
        } catch( Throwable t ) {
            throw new ServletException(t);
        } finally {
            // Flushes remaining output and returns the page context to the factory, even after an
            // exception.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
