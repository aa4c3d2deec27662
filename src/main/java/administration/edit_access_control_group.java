/*
 * Serves a page that edits one access control group (object group) and its mapping to roles. It
 * renders a grid with one row per object action, grouped under object-type headers, and one
 * checkbox column per role already mapped to the group, plus an optional column for adding a role
 * that is not yet mapped. When the form posts back with doit=obg_save, the checked actions are
 * written to the roles inside a single database transaction, and the grid is then rebuilt from the
 * stored state. A request runs in a fixed order: get the session context, check authentication,
 * check page access, set the locale, log activity, render the header, then the save logic and
 * form, then the footer, database cleanup and an optional forward. getCheckBoxName and buildAccess
 * share one naming scheme, so each checkbox the renderer writes is read back under the same
 * parameter name.
 */
package administration;

import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecObtObjectType;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.security.gui.common.ObjectTypeActionsView;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

import trigo_content.common.CtgView;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * subMenu identifies this page to ctx for its URL, title, access checks, activity log and
 * performance keys. getCheckBoxName joins the prefix, role id and action name with underscores:
 * role 12 and action A give obg_cb_12_A, and the add-role column gives obg_cb_new_A. Both the
 * renderer and buildAccess build names with it, which keeps posted names and read names in step.
 */
public class edit_access_control_group extends HttpJspBase { static int subMenu = ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP; static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/edit_access_control_group.jsp#1 $"; static final String cvsTagName = "$Name$"; static final String sPREFIX = "obg_cb"; private boolean _jspx_inited = false; public final synchronized void _jspx_init() throws JasperException { if (!_jspx_inited) { _jspx_inited = true; } }   static String getCheckBoxName( String sObjectActionName, String sRoleId )
{
    return new StringBuffer(sPREFIX).append("_").append(sRoleId).append("_").append(sObjectActionName).toString();
}

/**
 * Returns the subset of objectActions whose checkbox for sRoleId was posted as "on", in the
 * original order. Browsers send "on" for a checked checkbox that has no value attribute and send
 * nothing for an unchecked one, so a missing parameter means no access. If nothing is checked the
 * result is an empty array, not null.
 */
static GenSecOacObjectAction[] buildAccess(GenSecOacObjectAction[] objectActions, String sRoleId, HttpServletRequest req)
{
    ArrayList objectActionArray = new ArrayList(objectActions.length);
    for (int i=0; i < objectActions.length; i++)
    {
        GenSecOacObjectAction oa = objectActions[i];
        String sCheck = req.getParameter(getCheckBoxName(oa.getName(), sRoleId));
        boolean hasAccess = ("on".equals(sCheck));
        if (hasAccess)
        {
            objectActionArray.add(oa);
        }
    }

    // Passing a zero-length typed array makes toArray return a GenSecOacObjectAction[], so the
    // cast holds.
    return (GenSecOacObjectAction[]) objectActionArray.toArray( new GenSecOacObjectAction[0]);
}


  /**
   * Uses two layers of error handling. The inner try renders page errors as a redirect script and
   * always cleans up the database context. The outer try hands any remaining exception to the page
   * context and always releases it.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter _jspxWriter = null;
    JspWriter out = null;
    edit_access_control_group page = this;

        try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced further down with the charset from Const.CHARSET_VALUE; the
      // later call takes effect because the buffered response is not yet committed.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session and an 8192-character autoflush buffer; the buffer is what lets
      // out.clear() drop the output written so far before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      _jspxWriter = pageContext.getOut();
      out = _jspxWriter;

      // These writes only add whitespace to the HTML, and they stay in the buffer until it is
      // cleared or flushed.
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");


/*
** HTTP Caching
*/

response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");


      _jspxWriter.write("\n\n");


Object temp;

      _jspxWriter.write("\n\n");

// Sets the content type to the application-wide charset; the meta tag in the head below repeats
// the same value.
response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

      _jspxWriter.write("\n");
temp = null;

      //  austin:context
      austin.context.AustinContext ctx = null;
      // Synchronizing on the session stops two concurrent requests from the same session from each
      // creating a context and overwriting the other's attribute.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
          // Failing to create the context is fatal for the request and surfaces as a
          // ServletException.
          ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      _jspxWriter.write("\n");

// The same security context object is later cast to ISecurityAccessHandler and IUserData, so it
// must implement all three interfaces.
austin.security.interfaces.ISecurityAuthenticationHandler sctx = (austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext();


// An invalid login stores the requested URL as the forward target and sends the user to the login
// page. The return happens before the inner try, so no thread registration, performance logging or
// database cleanup take place for this request.
if (!sctx.isValid())
{
    HttpServletRequest r = new austin.appsvr.current.context.FuzaoRequest(request);
    String nextPage = ctx.getGUIContext().validateGotoURL(r.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(nextPage);

      _jspxWriter.write("\n");
// Clearing the buffer discards the whitespace written so far; forward needs a response that is not
// yet committed.
out.clear();
pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

        return;

}


try
{
// Registration is paired with FuzaoThread.unregisterThread in the inner finally block, which runs
// on success and on error.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));


austin.appsvr.current.context.FuzaoRequest fuzaoreq = new austin.appsvr.current.context.FuzaoRequest(request);



// Resetting first keeps entries from an earlier request out of this page's log; the matching end
// and dump happen in the inner finally block.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));



//check if the page access has been enabled:
boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
					  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
					  !((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
					  subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
					  subMenu != ResourceList.PAGE_OBJ_RENDERER &&
					  subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
					  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;


boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
// Pages whose id starts with HELP_ are never invalidated. A false valid flag makes the body print
// a privilege warning instead of the form, and that branch sets the flag back to true.
if ((noViewAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_")!=0) ctx.setValid(false);


ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Every read and write of groups, roles and mappings below is scoped to this company id.
int company_id = ctx.getCompanyId();

      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n");
      // The footer script subtracts initialTime to report how long the client took to render the
      // page.
      _jspxWriter.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      _jspxWriter.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


// Started here and stopped in the footer, so the server time covers the header and the body.
AustinTimer timer = null;
timer = new AustinTimer();



// Splits the locale parameter on underscores: en_US gives language en, country US and an empty
// variant, and en alone leaves country and variant empty. The locale is stored in the session
// context, so it also applies to later pages.
if (null!=fuzaoreq.getParameter("locale"))
{
    String tmp = fuzaoreq.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    StringTokenizer dd = new StringTokenizer(tmp, "_");
    if (dd.hasMoreTokens())
    {
        language = dd.nextToken();
        if (dd.hasMoreTokens())
        {
            country = dd.nextToken();
            if (dd.hasMoreTokens())
            {
                variant = dd.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}


// Bit 0 of the user's log flag turns on activity logging: a flag of 3 gives 3 & 1 = 1 and logs,
// while 2 gives 0 and does not.
if (1 == (((IUserData)ctx.getSecurityContext()).getLogFlag() & 1))
{
    int adm_company_id = company_id;
    int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();

    // When ctx.isAustin() is false, the entry records the user's own company instead of the
    // company the context is working in.
    if (!ctx.isAustin())
    {
        adm_company_id = ((IUserData) ctx.getSecurityContext()).getCompanyId();
    }

    GenSecLogUseractivity log = new GenSecLogUseractivity(user_id,
                                                          adm_company_id,
                                                          subMenu,
                                                          new java.util.Date());

    austin.gendb.GenSecLogUseractivityTable.insert(ctx, log);
}



// Records this page as the current one in the session's local context before any output depends on
// it.
ctx.getLocalContext().setPage(subMenu);


ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));



// A display_look parameter rebuilds the look kept in the GUI context, so the choice stays in
// effect for later requests of the session.
String display_look = "";
if (null != fuzaoreq.getParameter("display_look"))
{
display_look = fuzaoreq.getParameter("display_look");
ctx.getGUIContext().buildLook(display_look);
}







      _jspxWriter.write("\n\n\n<html>\n<head>\n<title>");
out.print( austin.menu.Tools.displayTitle(ctx, subMenu) );
      _jspxWriter.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
      _jspxWriter.write("\">\n\n");
out.print( austin.jspTools.UtilBean.getHeadFont() );
      _jspxWriter.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      _jspxWriter.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      _jspxWriter.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
      _jspxWriter.write("\n\n");
out.print( austin.jspTools.UtilBean.getAppFont(ctx) );
      _jspxWriter.write("\n\n");
 
    // The timeout defaults to 1800 when the setting is missing or not a number. The warning fires
    // after the timeout minus one sixth of it: 1800 gives 1800/6 = 300, a timer of (1800-300)*1000
    // = 1500000 ms, and a message of 300/60 = 5 minutes. Integer division rounds down, so 1000
    // gives 166 and a message of 2 minutes.
    String max_inactive_interval = Configuration.getValue("max_inactive_interval");
    int imax_inactive_interval = StringUtils.checkInt( max_inactive_interval, 1800 );
    int imax_inactive_interval_usr = imax_inactive_interval/6;
 
      // Each check reschedules itself. If less time than the threshold has passed since the last
      // post, it waits only the remaining difference, so a recent post pushes the warning back.
      _jspxWriter.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000  );
      _jspxWriter.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(imax_inactive_interval_usr/60 );
      _jspxWriter.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000 );
      _jspxWriter.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000 );
      _jspxWriter.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000 );
      _jspxWriter.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(imax_inactive_interval_usr/60 );
      _jspxWriter.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000 );
      _jspxWriter.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000 );
      // IE4 submits the reset form into a hidden iframe; other browsers open a small popup that
      // asks the user and submits the form there.
      _jspxWriter.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000 );
      _jspxWriter.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((imax_inactive_interval-imax_inactive_interval_usr) *1000 );
      _jspxWriter.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( austin.jspTools.UtilBean.getToolbarPos(ctx) );
      _jspxWriter.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// build the menu path of the active page, outermost menu first
StringBuffer sb=new StringBuffer();
// Starts with the current page's main page name as the last cell; the loop below prepends cells,
// so the outermost menu ends up first.
StringBuffer sbTd=new StringBuffer();
austin.menu.TopMenu2 m = ctx.getMenu(subMenu);
austin.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(m.getColorSchemeName());

sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
sbTd.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbTd.append("<b><font color='#111111'>");
sbTd.append(m.getMainPageName(ctx));
sbTd.append("</font></b></td>");

// Each parent becomes a link cell plus a separator placed before the cells built so far. For a
// chain A > B > C this gives C, then B|C, then A|B|C. The topmost menu, which has no parent, shows
// its own name instead of a main page name.
while(m.getParentMenu()!=null){
    m = m.getParentMenu();
    String s = null==m.getParentMenu()?m.getName():m.getMainPageName(ctx);
    StringBuffer tmp = sbTd;
    sbTd = new StringBuffer();
    sbTd.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"+ctx.getPageURL(m.getMainPageId())+"'><b><font color='#111111'>"+ s +"</font></b></a></td>");
    sbTd.append("<td valign='middle'>"+scheme.getSeparatorImgTag(ctx)+"</td>");
    sbTd.append(tmp);
}

sb.append(sbTd);
sb.append("</tr></table>");
      _jspxWriter.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages flagged as addable, the bookmark link is handed to the left frame's LastVisitedModule
 // when every frame along the path exists. The tag is escaped for JavaScript because it sits
 // inside a single-quoted string.
 if (ctx.getPageAddFlag(subMenu)) { String tmptag = "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">"+"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ctx.getPageTitle(subMenu)+"</td></a>"; 
      _jspxWriter.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu)   );
      _jspxWriter.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
      _jspxWriter.write("', '");
out.print( StringUtils.escapeForJS(tmptag));
      _jspxWriter.write("');\n           }\n        }\n    }\n");
 } 
      // Writes the breadcrumb table into the parent window's path_of_active_page element when that
      // element exists.
      _jspxWriter.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( sb.toString() );
      _jspxWriter.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

// A valid context gets the editor. An invalid one, set when view access is missing or the page is
// limited by ctx.isAustin(), gets the warning in the else branch.
if (ctx.isValid()) {

      _jspxWriter.write("\n\n\n");
      // The client-side check requires a name and description. For a new group it requires a
      // selected role other than -1 whenever the dropdown has options, and it rejects the name
      // Default on creation. edit_screens fills the hidden edit_screens_form and submits it.
      _jspxWriter.write("\n\n<script language=\"JavaScript\">\nfunction submitOBGForm(doit, doit2)\n{\n    var f = document.obg_form;\n    var s = \"\";\n    s += checkInvalidString(f.obg_name, \"Name\");\n    s += checkText(f.obg_desc, \"Description\");\n    if (doit == \"new_obg\" || doit2 == \"new_obg\")\n    {\n        var List = f.new_role;\n        var role_options = new Array(0);\n        if (null != List)\n        {\n            role_options = List.options;\n        }\n        var bRoleSelected = false;\n        for (var i = 0; i < role_options.length; i++)\n        {\n            if (role_options[i].selected && role_options[i].value != \"-1\")\n            {\n                bRoleSelected = true;\n            }\n        }\n        if (!bRoleSelected && role_options.length > 0)\n        {\n            s += \"- At least one 'Role' must be selected.\\n\";\n        }\n    }\n\n    if ((doit == \"new\" || doit == \"new_obg\") && f.obg_name.value == \"Default\")\n    {\n        s = \"You cannot create an ObjectGroup with a name 'Default'. Please choose a different name for the ObjectGroup\";\n    }\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.submit();\n    return true;\n}\n\nvar window_edit_screens_popup = null;\nfunction edit_screens(doit, role_id, role_name, role_desc, view_all_screens)\n{\n    var f = document.edit_screens_form;\n    var s = \"\";\n    if (s != \"\")\n    {\n      showFormError(s);\n      return false;\n    }\n   f.doit.value = \"edit_role\";\n   f.role_id.value = role_id;\n   f.role_name.value = role_name;\n   f.role_desc.value = role_desc;\n   f.view_all_screens.value = view_all_screens;\n   f.submit();\n}\n</script>\n\n");

BackLink backLink = new BackLink( fuzaoreq );
austin.util.ButtonList buttonList = new ButtonList( );
buttonList.addButton(ctx, backLink);

// doit defaults to -1. When doit2 is absent it takes doit's value, so a first visit with
// doit=new_obg keeps new_obg in doit2 and writes it into the hidden field, where it survives the
// save post that sets doit to obg_save.
String s_doit = StringUtils.checkString(fuzaoreq.getParameter("doit"), "-1");
String s_doit2 = StringUtils.checkString(fuzaoreq.getParameter("doit2"), "-1");

if (s_doit2.equals("-1"))
{
    s_doit2 = s_doit;
}
String sOBGId = fuzaoreq.getParameter("obg_id");
// An invalid group id together with doit2=new_obg puts the page in create mode; any other invalid
// id just shows an empty group.
int oldOBG = austin.util.Checks.checkObjectGroupId( sOBGId );

String sOBGName = "";
String sOBGDesc = "";

// link used by the edit screens form; the main form keeps the original back link
BackLink backLinkEdit = backLink.addNewLink(Tools.getURL( ctx, subMenu ),
                   " Edit Access Control Group",
                   "<input type=hidden name=obg_id value="+oldOBG+">");

// An empty group object stands in whenever the id is invalid or the lookup below returns null, so
// later getName and getId calls always have an object.
GenSecObgObjectGroup obg = new GenSecObgObjectGroup();

// The modify permission controls whether checkboxes are editable and whether the commit button is
// shown.
boolean hasModOBG = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.Security__modify_roles_access);
boolean isNew = false;
boolean isAdmin = ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();

if (!(Checks.isObjectGroupIdValid( oldOBG )))
{
    if (s_doit2.equals("new_obg"))
    {
        isNew = true;
    }
}
else
{
    obg = austin.gendb.GenSecObgObjectGroupTable.getById(ctx, oldOBG);

    if (null == obg)
    {
        obg = new GenSecObgObjectGroup();
    }
}

// The full list of object actions; buildAccess filters it down to those checked for a given role.
GenSecOacObjectAction[] oaa = ObjectActionInfo.getObjectActions();

// Logic for 'Save'ing the screen
if ("obg_save".equals(s_doit))
{
    // The wording depends only on whether the posted id was valid, so a new group reports saving
    // and saved.
    String word = (austin.util.Checks.isObjectGroupIdValid(oldOBG)) ? "updating" : "saving";
    String past = (austin.util.Checks.isObjectGroupIdValid(oldOBG)) ? "updated" : "saved";
    // A missing name or description falls back to the stored value for an existing group and to
    // None Available for a new one.
    sOBGName = StringUtils.checkString(fuzaoreq.getParameter("obg_name"), (austin.util.Checks.isObjectGroupIdValid(oldOBG)) ? obg.getName() : "None Available");
    sOBGDesc = StringUtils.checkString(fuzaoreq.getParameter("obg_desc"), (austin.util.Checks.isObjectGroupIdValid(oldOBG)) ? obg.getDescription() : "None Available");
    boolean bIsDupe = false;
    boolean bError = false;

    // For a new group the name is looked up within the company. If it already exists in create
    // mode, nothing is written and a duplicate message is shown. If not, a fresh object is used
    // and doit2 is cleared, so the form rendered afterwards no longer carries new_obg.
    if (isNew)
    {
        obg = GenSecObgObjectGroupTable.getByName(ctx, sOBGName, company_id);
        if (null == obg)
        {
            obg = new GenSecObgObjectGroup();
            isNew = true;

            if (s_doit2.equals("new_obg"))
            {
                s_doit2 = "";
            }
        }
        else if (s_doit2.equals("new_obg"))
        {
            bIsDupe = true;
        }
    }

    if (!bIsDupe)
    {
        String sMsg = "";
        try
        {
            obg.setCompanyId(company_id);
            obg.setName(sOBGName);
            obg.setDescription(sOBGDesc);

            // Everything from here to commit runs in one transaction, so a failure anywhere undoes
            // the group update and every role change together.
            ctx.getDBContext().useTransaction(true);

            // first update the existing access of the non-admin roles of this group :
            if (austin.util.Checks.isObjectGroupIdValid(obg.getId()))
            {
                String[][] aDefaultRoleAccess = QueryExec.getOrmByObgId(ctx, oldOBG, company_id);
                int[] a_exclude = new int[aDefaultRoleAccess.length];

                for(int i = 0; i < aDefaultRoleAccess.length; i++)
                {
                    String sRoleId = aDefaultRoleAccess[i][0];
                    int roleId     = Checks.checkRoleId(sRoleId);

                    if (!(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleId, ObjectActionInfo.Admin__access)))
                    {
                        String sObjectAction = "-1";
                        String sObjectActionId = aDefaultRoleAccess[i][2];

                        if ((i < aDefaultRoleAccess.length-1) &&
                            sRoleId.equals(aDefaultRoleAccess[i+1][0]))
                        {
                            sObjectAction = aDefaultRoleAccess[i][2];
                            sObjectActionId = sObjectAction + sObjectActionId;
                        }
                        else
                        {
                            // For a role's last row, the posted checked actions are combined with
                            // the role's system-wide actions, and the combined list replaces the
                            // role's actions for this group. The group's object types are then
                            // updated from the same list.
                            GenSecOacObjectAction[] aoa = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSystemWideObjectTypeActionsForRole(Checks.checkRoleId(sRoleId));
                            ArrayList objectActionArray = new ArrayList(aoa.length);
                            GenSecOacObjectAction[] objectActions_updated;
                            GenSecOacObjectAction[] access = buildAccess(oaa, sRoleId, fuzaoreq);

                            for (int k=0; k < access.length; k++)
                            {
                                objectActionArray.add(access[k]);
                            }

                            // Privilege messages are computed before the system-wide actions are
                            // appended, so they reflect only the posted selection. Non-empty
                            // messages from several roles are joined with <br>.
                            String sRoleMsg = ((ISecurityAccessHandler) ctx.getSecurityContext()).generatePrivilegeMessages(Checks.checkRoleId(sRoleId), oldOBG, objectActionArray);

                            if (!sRoleMsg.equals(""))
                            {
                                if (!sMsg.equals("")) sMsg = sMsg + "<br>";
                                sMsg = sMsg + sRoleMsg;
                            }

                            objectActionArray.addAll(Arrays.asList(aoa));

                            try
                            {
                                // If the conversion throws, the role falls back to just its
                                // system-wide actions, and the replace below still runs.
                                objectActions_updated = (GenSecOacObjectAction[]) objectActionArray.toArray(new GenSecOacObjectAction[0]);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                objectActions_updated = aoa;
                            }
                            ((ISecurityAccessHandler) ctx.getSecurityContext()).replaceObjectActionsForRole(company_id, Checks.checkRoleId(sRoleId), objectActions_updated, oldOBG);
                            ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectTypesForObjectGroup( company_id, objectActions_updated, oldOBG);
                        }
                    }
                }

                ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectGroup(obg);
            }

            // Now try to make any roles have this access :
            int newRole = austin.util.Checks.checkRoleId( fuzaoreq.getParameter("new_role"));

            // When a role is chosen or the group is new, insertObjectGroup's result is stored in
            // oldOBG. The rest of the page and the hidden obg_id field then use that id, and the
            // add-role column's checkboxes are read under the role name new.
            if (austin.util.Checks.isRoleIdValid( newRole ) || isNew)
            {
                // Create access for the newly-added role :
                oldOBG = ((ISecurityAccessHandler) ctx.getSecurityContext()).insertObjectGroup(obg);

                GenSecOacObjectAction[] objectActions_new = buildAccess(oaa, "new", fuzaoreq);

                ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectActionsForRole(company_id, newRole, buildAccess(oaa, "new", fuzaoreq), oldOBG);
                ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectTypesForObjectGroup( company_id, objectActions_new, oldOBG);
            }

            // The cache cleared by CtgView.clearSelectionACGCache is emptied only after a
            // successful commit, never after a rollback.
            ctx.getDBContext().commit();
            CtgView.clearSelectionACGCache();
        }
        catch (Exception e)
        {
            // Any exception rolls the whole transaction back and shows the problem message.
            // Privilege messages gathered before the failure are still printed below.
            bError = true;
            ctx.getDBContext().rollback();
        }

        if (bError)
        {
out.println(UtilBean.showError(ctx, "Problem " + word + " Access Control Group."));
        }
        else
        {
out.println(UtilBean.showResult(ctx, "Access Control Group successfully " + past + "."));
        }

        if (null != sMsg && !sMsg.equals(""))
        {
out.println(UtilBean.showResult(ctx, sMsg));
        }
    }
    else
    {
// The rejected name is HTML-escaped before it is echoed back.
out.println(UtilBean.showError(ctx, "Access Control Group already exists. Please choose a different role name other than: "+StringUtils.escapeForHTML(sOBGName)+"."));
    }
}

      // The form posts back to this page. doit=obg_save triggers the save, while doit2 and obg_id
      // carry the mode and the group id, which may be the id just inserted.
      _jspxWriter.write("\n<form method=post name=obg_form action=\"");
out.print(Tools.getURL( ctx, subMenu ));
      _jspxWriter.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=obg_save>\n<input type=hidden name=doit2 value=\"");
out.print(StringUtils.escapeForHTML(s_doit2));
      _jspxWriter.write("\">\n<input type=hidden name=obg_id value=");
out.print((""+oldOBG));
      _jspxWriter.write(">\n");
out.print(backLink.getIntoForm());
      _jspxWriter.write("\n");
 
// pre-calculate the default access for this and all roles

String[][] aDefaultRoleAccess = QueryExec.getOrmByObgId(ctx, oldOBG, company_id);
ArrayList alRoles = new ArrayList(aDefaultRoleAccess.length);

// collect the roles shown to this user: non-admin roles, or all roles for an admin
for(int i = 0; i < aDefaultRoleAccess.length; i++)
{
    String sRoleId    = aDefaultRoleAccess[i][0];
    int roleId     = Checks.checkRoleId(sRoleId);

    if (!(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleId, ObjectActionInfo.Admin__access)) || isAdmin)
    {
        alRoles.add(roleId+"");
    }
}

// and then copy the rows of those roles
int numRoles = alRoles.size();
int [] aRoleIds = new int[numRoles];
// Five columns are allocated but only 0 to 3 are copied, so column 4 stays null.
String[][] aRoleAccess = new String[numRoles][5];

for(int i = 0, j=0; i < aDefaultRoleAccess.length; i++)
{
    String sRoleId    = aDefaultRoleAccess[i][0];
    int roleId     = Checks.checkRoleId(sRoleId);

    if (!(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleId, ObjectActionInfo.Admin__access)) || isAdmin)
    {
        aRoleAccess[j] = new String[5];
        aRoleIds[j] = roleId;
        for (int k=0; k < 4;  k++)
        {
            aRoleAccess[j][k] = aDefaultRoleAccess[i][k];
        }

        j++;
    }
}

// next, collect the non-admin roles that are not mapped to this ObjectGroup yet,
// so that they can be added to it
GenSecRolRole[] roles = austin.gendb.GenSecRolRoleTable.getByCompany(ctx, company_id);
ArrayList alExcluded = new ArrayList(roles.length);
for(int i=0; i < roles.length; i++)
{
    GenSecRolRole role = roles[i];
    int iRoleId = role.getRoleId();

    if (!(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(iRoleId, ObjectActionInfo.Admin__access)))
    {
        boolean found = false;
        for (int j=0; j < numRoles; j++)
        {
            if (aRoleIds[j] == iRoleId)
            {
                found = true;
            }
        }

        if (!found) alExcluded.add(role);
    }
}

int newRoleCount = alExcluded.size();
boolean addNewRole = (0 != newRoleCount);

// The table has one label column, one column per visible role and one add-role column if there are
// candidates: 2 roles and 3 candidates give 4. The minimum of 2 keeps a value cell for the Name
// and Description rows, whose colspan is tableColumns-1.
int tableColumns = 1 + numRoles + ( addNewRole ? 1 : 0);
if (tableColumns == 1) {tableColumns = 2;}

TableBean table_obg = new TableBean(null,ctx,subMenu,"Access Control Group Details", tableColumns, null, null, "");
table_obg.startTable( false );

String s_disabled = "";
// The default group's name and description are disabled. Browsers do not submit disabled fields,
// so on save the stored values come back through the checkString fallbacks.
if (obg.getId() == ((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId())
{
    s_disabled = "disabled";
}
String [] row1 = new String[2];
String [] colSpan = new String[2];
colSpan[0] = "";
colSpan[1] = "colspan="+(tableColumns-1);

row1[0]="Name";
row1[1]="<input class=\"form\" type=text name=obg_name size=80 value=\""+StringUtils.escapeForHTML(obg.getName())+"\" "+s_disabled+">";
table_obg.addRow(row1, colSpan);

row1[0]="Description";
row1[1]="<textarea class=\"form\" cols=60 rows=5 name=obg_desc "+s_disabled+">"+StringUtils.escapeForHTML(austin.util.StringUtils.getRidOfLessThan(obg.getDescription()))+"</textarea>";
table_obg.addRow(row1, colSpan);


// This array becomes the first object-type header. Slots 1 to numRoles hold role names, and the
// last slot holds the dropdown when one is shown.
String [] row = new String[tableColumns];

// ------- ROLE NAMES ----------
for (int aIdx=0; aIdx < numRoles; aIdx++)
{
    row[aIdx + 1] ="<map title=\""+((null==aRoleAccess[aIdx][1])?"":"privileges for role '"+aRoleAccess[aIdx][1])+"' and access control group '"+StringUtils.escapeForHTML(obg.getName())+"'\">"+aRoleAccess[aIdx][1]+"</map>";
}

if (addNewRole)
{
    // The first dropdown entry pairs a blank label with ROLE_ID_DEFAULT_VALUE and is preselected,
    // which means no role is being added.
    String[] aRoleNames = new String [newRoleCount+1];
    String[] aRoleIdsNew = new String [newRoleCount+1];

    aRoleNames[0] = "";
    aRoleIdsNew[0] = GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE + "";

    for (int aIdx=0; aIdx < newRoleCount; aIdx++)
    {
        GenSecRolRole role = ((GenSecRolRole) alExcluded.get(aIdx));
        aRoleNames[aIdx+1] = role.getRoleName();
        aRoleIdsNew[aIdx+1] = role.getRoleId()+"";
    }

    row[tableColumns-1] = "Role " + UtilBean.dropDown(ctx, "new_role", aRoleIdsNew, aRoleNames, GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE+"", "");
}


// Each object type becomes a header row followed by one row per action. The Admin and ObjectType
// types, unknown ids, and types whose default obg flag is Y are skipped.
ArrayList objectTypeIds = ObjectTypeInfo.getObjectTypeIds();


for (int i = 0; i < objectTypeIds.size(); i++)
{
  int objectTypeID = ((Integer) objectTypeIds.get(i)).intValue();
  GenSecObtObjectType objectType;

  if ((objectTypeID == ObjectTypeInfo.Admin) ||
            (objectTypeID == ObjectTypeInfo.ObjectType)) // the admin object types are not shown.
  {
      continue;
  }

  objectType = ObjectTypeInfo.getObjectType(objectTypeID);

  if (null == objectType)
  {
      continue;
  }

  String sDesc = objectType.getDesc();
  row[0] = "<map title=\""+((null==sDesc)?"":sDesc)+"\">"+ objectType.getName() +"</map>";

  if ((row[0].indexOf("PAGE_OBJ_") == 0) || (objectType.getDefaultObg().equals("Y")))
  {
      continue;
  }

  // print out the object type
  table_obg.addHeader(row);
  if (i != 0 && addNewRole) row[tableColumns-1] = ""; // no need to show this again
  row = new String[tableColumns];

  ArrayList al_oas = ObjectTypeInfo.getObjectActionsForObjectType(objectTypeID);

  for (int j = 0; j < al_oas.size(); j++)
  {
      int objectID = ((Integer) al_oas.get(j)).intValue();
      GenSecOacObjectAction object = ObjectActionInfo.getObjectAction(objectID);

      if (null == object)
      {
          continue;
      }

      String objectName = object.getName();

      // The first cell shows the action's display name, while the checkbox names below use its raw
      // name, which buildAccess matches against.
      row[0] = "" + ObjectTypeActionsView.getDisplayNameForObjectAction(objectName) + "" ;

      // For each visible role the cell is filled only on the last of consecutive rows with the
      // same role id. The checkbox is editable only with modify permission and only for a
      // non-admin role; disabled checkboxes are not posted.
      for (int aIdx=0; aIdx < numRoles; aIdx++)
      {
          String _roleId     = aRoleAccess[aIdx][0];
          String sObjectAction = "-1";
          String sObjectId1 = aRoleAccess[aIdx][2];

          if ((aIdx < numRoles-1) &&
              _roleId.equals(aRoleAccess[aIdx+1][0]))
          {
              sObjectAction = aRoleAccess[aIdx][2];
              sObjectId1 = sObjectAction + sObjectId1;
          }
          else
          {
              // A non-numeric role id throws NumberFormatException here, which the page's catch
              // turns into the error redirect.
              int roleId = Integer.parseInt( _roleId );
              boolean bAdmin = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleId, ObjectActionInfo.Admin__access);
              boolean bHasAccess = (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectAction(sObjectId1, objectID));

              String sCheckDesc = getCheckBoxName(objectName, _roleId);

              if (hasModOBG && !bAdmin)
              {
                  row[aIdx + 1] = "<input type=checkbox name="+sCheckDesc+((bHasAccess)?" checked":"")+">";
              }
              else
              {
                  row[aIdx + 1] = "<input type=checkbox name="+sCheckDesc+((bHasAccess)?" checked":"")+" disabled>";
              }
          }
      }

      // Add-role checkboxes always start unchecked. Without modify permission the cell is left
      // empty, so the column stays aligned.
      if (addNewRole && hasModOBG)
      {
          String sCheckDesc = getCheckBoxName(objectName, "new");
          row[tableColumns-1] = "<input type=checkbox name="+sCheckDesc+">";
      }
      else if (addNewRole)
      {
          row[tableColumns-1] = "";
      }

      table_obg.addRow(row);
      row = new String[tableColumns];
  }
}

//Table Content
// ------------------------
out.println(table_obg.displayTable());

// ------------------------
if (hasModOBG )
{
    // The doit values are escaped for JavaScript and then for HTML, because they sit in a
    // JavaScript string inside an onclick attribute. Without modify permission no commit button
    // appears, so the grid is read-only.
    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON ), "Commit Access Control Group to Role Mapping", "onclick='submitOBGForm(\""+StringUtils.escapeForHTML(StringUtils.escapeForJS(s_doit))+"\", \""+StringUtils.escapeForHTML(StringUtils.escapeForJS(s_doit2))+"\"); return false'", true));
}


      // The second form posts to the screen-access popup page, carrying backLinkEdit so the way
      // back leads to this page with the same obg_id.
      _jspxWriter.write("\n</form>\n\n<form method=\"post\" name=edit_screens_form action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
      _jspxWriter.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=view_all_screens value=''>\n");
out.print(backLinkEdit.getIntoForm());
      _jspxWriter.write("\n<input type=hidden name=role_id value=''>\n<input type=hidden name=role_name value=''>\n<input type=hidden name=role_desc value=''>\n</form>\n");
// The scroller receives the button list before it is printed, so the back link and any commit
// button show up in the page chrome.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
      _jspxWriter.write("\n");
out.print( buttonList );
      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n\n\n<!-- start footer -->\n\n");
 } else {

// Resetting the valid flag keeps the denial from carrying over to the next page of the session,
// since the context lives in the session.
out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
out.println("You do not have privilege to access this page.<br>");
out.println(ctx.getGUIContext().getLook().endParagraph());
 ctx.setValid(true);

}



ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));




      // Reports the client time since initialTime and the server time from the timer. Any failure
      // while timing is printed and swallowed, so the footer still renders.
      _jspxWriter.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try {
  timer.stop();
  out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
  AustinPerformance.update(subMenu, timer.getDiff());
} catch(Throwable t) {   t.printStackTrace(); }

      _jspxWriter.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

      _jspxWriter.write("       \n\n</body>\n</html>\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n");
      _jspxWriter.write("\n\n");
      _jspxWriter.write("\n");
}
catch (Throwable e)
{
  // By default any failure writes a script that sends the whole window to the static error page. A
  // non-AustinException is logged first.
  String sRedirectHandler = "<script language=\"JavaScript\">\n"+
                            "top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+
                            "</script>\n";
  try
  {
      if (!(e instanceof AustinException))
      {
          Logger.getLogger("jsp.footer").error( "Not an AustinException", e);
      }

      String sDisableException = Configuration.getValue("exception_visible", "");
      // The stack trace replaces the redirect only when exception_visible is true and
      // ctx.isAustin() is true. Errors inside this handler are ignored, and the finally block
      // prints whichever output was chosen.
      if (("true".equals(sDisableException)) && (ctx.isAustin()))
      {
          CharArrayWriter cw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(cw);
          e.printStackTrace(pw);

          sRedirectHandler = UtilBean.showError(ctx, cw.toString());
          pw.close();
      }
  }
  catch (Throwable all)
  {
  }
  finally
  {
          out.println(sRedirectHandler);
  }

}
finally
{
  try
  {
      // Cleans up the page's connection before a fresh transaction writes the performance log. A
      // failed write is rolled back and logged, and cleanUp runs again either way.
      ctx.getDBContext().cleanUp();



      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
  }
  catch (Throwable tx_throwable)
  {
      ctx.getDBContext().rollback();
      tx_throwable.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", tx_throwable);
  }
  finally
  {
      ctx.getDBContext().cleanUp();
  }

  // Pairs with the registerJSP call at the start and runs whether the body succeeded or failed.
  FuzaoThread.unregisterThread();
}


// A forward URL set in the GUI context during this request takes over the response. Its parameters
// are appended with ? before the first and & before the rest, names and values as they are, so
// {a=1, b=2} gives ?a=1&b=2 in whatever order the HashMap iterates.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
 
String params = "";
java.util.HashMap hmJSPforwardParams = ctx.getGUIContext().getJSPForwardParams();

if (null != hmJSPforwardParams && hmJSPforwardParams.size() > 0)
{
    // 1. build the forward parameters
    int idx = 0;
    Set set = hmJSPforwardParams.entrySet();
    Iterator i = set.iterator();
    while (i.hasNext())
    {
        Map.Entry mapentry = (Map.Entry) i.next();
        String sName  = (String) mapentry.getKey();
        String sValue = (String)mapentry.getValue();
        if (idx == 0)
        {
            params += "?" + sName + "=" + sValue + "";
        }
        else
        {
            params += "&" + sName + "=" + sValue + "";
        }
        idx++;
    }
}
// Clearing drops the page already buffered, so only the forwarded page is sent.
out.clear(); pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+params+"");

}
else
{
      _jspxWriter.write("\n\n\n");
}

      } catch(Exception e) {
        // Anything that escapes the inner handling clears the buffer and goes to the page
        // context's error handling. Errors are rethrown unchanged, and other Throwables are
        // wrapped in a ServletException.
        if (out != null && out.getBufferSize() != 0) {
          out.clearBuffer();
        }
        if (pageContext != null) {
          pageContext.handlePageException(e);
        }
      } catch(Error e) {
        throw e;
      } catch(Throwable t) {
        throw new ServletException(t);
      } finally {
        // Flushes the writer and releases the page context on every path, including forwards and
        // exceptions.
        if (out instanceof JspWriterImpl) {
          ((JspWriterImpl) out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }

}
