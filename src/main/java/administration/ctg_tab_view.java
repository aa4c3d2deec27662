/*
 * Serves an administration page that lists the tabs of one catalog view for one container, and
 * lets the user create, edit, delete and reorder those tabs. Each request loads or creates a
 * session-scoped context and forwards to login when the security context is not valid. It then
 * checks view access, may log user activity, and writes a header with a session-timeout script and
 * a breadcrumb. The body reads the container, the view and a "doit" action from the request. Save,
 * delete, up and down each run in a database transaction on the view's tabs. The page then draws
 * the edit form for new or edit, followed by the table of stored tabs and its buttons, whose
 * scripts post back to this same page. A closing block writes performance data in its own
 * transaction and forwards when the context has a forward URL set.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgEtpEntryTabbedPane;
import austin.gendb.GenCtgEtpEntryTabbedPaneTable;
import austin.gendb.GenCtgTpaTabbedPaneAttr;
import austin.gendb.GenCtgTpaTabbedPaneAttrTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.AttrGroupCtrl;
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
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.controls.RadioInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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

import trigo_content.common.CtgTab;
import trigo_content.common.CtgViewUtils;
import trigo_content.common.ViewNodeHolder;
import trigo_content.interfaces.ICtgView;

import trigo_element.common.AttrGroup;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.INode;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet page whose single handler, _jspService, does all the work. The static fields are shared
 * by every request, and the only instance state is the init flag.
 */
public class ctg_tab_view extends HttpJspBase {


  /**
   * Page identifier used for the access check, page URLs, menus, performance logging, the activity
   * log entry and the form actions that post back here.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CTG_TAB_VIEW;
  static String _SEP = "@@@";

  /**
   * Values of the "doit" request parameter. NOOP is the default when the parameter is absent; it
   * matches no action branch, so the page only lists tabs. The client script writes "new", "edit"
   * and "delete" as literals rather than from these constants, so any renamed value has to be
   * changed there as well.
   */
  static final String _NOOP = "noop";
  static final String _NEW = "new";
  static final String _EDIT = "edit";
  static final String _SAVE = "save";
  static final String _DELETE = "delete";
  static final String _UP = "up";
  static final String _DOWN = "down";

  /**
   * Replaces the five HTML-significant characters with entities so a value can go into element
   * text or into a single- or double-quoted attribute. A null input gives an empty string.
   * Example: a<b'c becomes a&lt;b&#39;c.
   */
  private static String escapeHtml(String s)
  {
    if (null == s)
      return "";
    // The initial capacity is the input length; the buffer grows as needed when entities make the
    // output longer.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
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
   * Set once by _jspx_init. The method is synchronized, so concurrent first requests see a
   * consistent flag.
   */
  private boolean _jspx_inited = false;
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These start as null so the outer catch and finally can tell how far setup got before a
    // failure.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced by the configured charset further down, before any page
      // markup is written.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session and an 8192-byte auto-flushing buffer. The buffered whitespace written
      // before a forward can still be discarded by out.clear(), but only while nothing has been
      // flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
        "", true, 8192, true);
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
      // Disables caching, so each post-back action returns a freshly rendered tab list instead of
      // a cached page.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

AustinContext ctx = null;
// Locks the session so that two concurrent requests in the same session cannot both find no
// context and each create one. The lookup and the store both happen inside the lock.
synchronized(session)
{
  ctx =  (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null)
  {
    try
    {
      // Creates the context through the page's own class loader. Any failure is rethrown as a
      // ServletException, which ends the request.
      ctx = (austin.context.AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    }
    catch (Exception exc)
    {
      throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}

      out.write("\n");
 
// An invalid login stores the validated request URI as the forward target and discards buffered
// output before forwarding to the login page. The return skips the inner try, so its thread
// registration and performance logging never run for this request.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
{
  HttpServletRequest req = new FuzaoRequest(request);
  String validatedURL = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
  ctx.getGUIContext().setJSPForwardURL(validatedURL);
  out.write("\n");
  out.clear();
  pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
}
try {
// Registered here and unregistered in the inner finally, so every path past this point releases
// the registration.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
FuzaoRequest req = new FuzaoRequest(request);

// Starts the whole-page timer; the inner finally ends it and dumps the log.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

// True only when the user lacks the "<pageId>__view" action and this page is not one of the listed
// exempt pages.
boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
  && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
  && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
  && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
  && subMenu != ResourceList.PAGE_OBJ_RENDERER
  && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
  && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

// Pages flagged as reserved for isAustin contexts are denied to every other context.
boolean austinNoAccess = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

// Pages whose id starts with HELP_ are never marked invalid. An invalid context makes the body
// print a warning in place of the tab editor.
if ((noViewAccess || austinNoAccess) && (!(ctx.getPageId(subMenu).indexOf("HELP_") == 0)))
  ctx.setValid(false);

ctx.getGUIContext().setCurrentSubMenu(subMenu);
// The current company id; the activity log uses it instead of the user's own company when
// ctx.isAustin() is true.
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
      // initialTime is read by the footer script to report client-side render time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server-side timer; it is stopped in the footer, and its difference is printed and recorded for
// this page.
AustinTimer timer = new AustinTimer();

// Splits the locale parameter on underscores. For example, "fr_CA" gives language fr, country CA
// and an empty variant, and "de" gives language de only. Tokens after the third are ignored, and
// an empty parameter yields a locale with all parts empty. The result is stored in the session's
// locale context.
if(null != req.getParameter("locale"))
{
  String locale_str = req.getParameter("locale");
  String language = "";
  String country = "";
  String variant = "";
  StringTokenizer t = new StringTokenizer(locale_str, "_");

  if (t.hasMoreTokens()) {
    language = t.nextToken();
    if (t.hasMoreTokens()) {
      country = t.nextToken();
      if (t.hasMoreTokens())
        // variant is the last part
        variant = t.nextToken();
    }
  }
  Locale l = new Locale(language, country, variant);

  ctx.getLocaleContext().setLocale(l);
}


// LOG USER
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
{
  // Reached only when bit 0 of the user's log flag is set: a flag of 3 logs the visit, a flag of 2
  // does not.
  int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
  int useCompanyId = ctx.isAustin() ? companyId
    : ((IUserData)ctx.getSecurityContext()).getCompanyId();

  // Records the user, the company and this page with the current time.
  GenSecLogUseractivityTable.insert(ctx,
    new GenSecLogUseractivity(userId, useCompanyId, subMenu, new Date()));
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

// set the look and feel
String setLook = req.getParameter("display_look");
// A display_look parameter rebuilds the look before its stylesheet is written into the head below.
if (null != setLook)
{
  String look = req.getParameter("display_look");
  ctx.getGUIContext().buildLook(look);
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

// Inactivity limit in seconds, defaulting to 1800 when the setting is absent or not numeric. The
// warning comes one sixth of the limit before time-out. With 1800, notif_prior is 300, so the
// script fires after (1800-300)*1000 = 1500000 ms and says 5 minutes. Integer division rounds
// down: a limit of 1000 gives 166 seconds, shown as 2 minutes.
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int notif_prior = max_inactive_interval / 6;

      // On IE4 the script submits a hidden form into an iframe; other browsers open a small popup
      // that asks before submitting. Both versions re-arm the timer either for the full interval
      // or for the time still remaining since the last post.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(notif_prior / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(notif_prior / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write(");\');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - notif_prior) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton	{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// Builds the breadcrumb from the current menu up to the root by prepending each parent, so the
// output reads from root to current page. For menus A > B > C with C current, the list starts as
// "C", becomes "B sep C" and then "A sep B sep C". Only parent cells are links, and the current
// cell takes the remaining width.
StringBuffer breadcrumb = new StringBuffer();
StringBuffer bread_list = new StringBuffer();
TopMenu2 my_menu = ctx.getMenu(subMenu);
IColorScheme colors = ctx.getGUIContext().getColorScheme(my_menu.getColorSchemeName());

breadcrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
bread_list.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
bread_list.append("<b><font color='#111111'>");
bread_list.append(my_menu.getMainPageName(ctx));
bread_list.append("</font></b></td>");

while (my_menu.getParentMenu() != null)
{
  my_menu = my_menu.getParentMenu();
  // the top menu shows its plain name
  String parent_name = null == my_menu.getParentMenu() ? my_menu.getName()
    : my_menu.getMainPageName(ctx);

  // Swaps buffers so the new parent cell and its separator come before everything built so far.
  StringBuffer tmp = bread_list;
  bread_list = new StringBuffer();

  bread_list.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  bread_list.append(ctx.getPageURL(my_menu.getMainPageId()));
  bread_list.append("'>");
  bread_list.append("<b><font color='#111111'>");
  bread_list.append(parent_name);
  bread_list.append("</font></b>");
  bread_list.append("</a></td>" );
  bread_list.append("<td valign='middle'>");
  bread_list.append(colors.getSeparatorImgTag(ctx));
  bread_list.append("</td>");
  bread_list.append(tmp);
}

breadcrumb.append(bread_list);
breadcrumb.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages flagged as addable, the script walks the nested frames and asks the left frame's
// LastVisitedModule to add a link for this page. The link markup is escaped so it can sit inside a
// single-quoted script string.
if (ctx.getPageAddFlag(subMenu))
{
  String content = "<a class=popupMenu target=rightframe href=\"" +
    ctx.getPageURL(subMenu) + "\">" +
    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
    ctx.getPageTitle(subMenu) + "</td></a>";
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
  out.write("', '");
  out.print(StringUtils.escapeForJS(content));
  out.write("');\n           }\n        }\n    }\n");
}
      // Places the breadcrumb markup in the parent document's path_of_active_page element. The
      // markup is printed inside a double-quoted script string, and its own attributes use single
      // quotes.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(breadcrumb.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
// After the warning the flag is reset to true, so the next request is checked afresh.
if (!ctx.isValid())
{
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  // reset valid to true
  ctx.setValid(true);
}
else {
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // The client script defines prepareForSubmit, which flattens selectedList into
      // comma-separated values plus tabular flags and refuses an empty tab name. The submit
      // functions fill doit and tab_id on tab_panes_form and post it. Each of those except
      // submitNew requires a selected radio button, and delete also asks for confirmation.
      out.write("\n\n<script src=\"/js/perSelectListPlay.js\">\n</script>\n<script src=\"/js/selectSearch.js\"></script>\n\n<script>\n\n// goes through the selected list of attribues and flatten the list into a string to be submitted\nfunction prepareForSubmit()\n{\n    var formObj = document.submit_tab_form;\n    var attribs_array = new Array(formObj['selectedList'].length);\n    var tabular_flags_array = new Array(formObj['selectedList'].length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj['selectedList'].length; i++)\n    {\n        var selected_text = formObj['selectedList'].options[i].text;\n\n        attribs_array[i] = formObj['selectedList'].options[i].value;\n\n        // check if the last three characters is (T) which signifies tabular flag\n        tabular_flags_array[i] = ('(T)' == selected_text.substring(selected_text.length-3, selected_text.length));\n    }\n\n    formObj['selected_attribs'].value = attribs_array.toString();\n    formObj['selected_tabular_flags'].value = tabular_flags_array.toString();\n\n    if (\"\" == formObj.tab_name.value)\n    {\n        showError(\"Tab Name cannot be empty\");\n        return false;\n    }\n\n    return true;\n    //return true;\n}\n\nfunction submitNew()\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = '");
      out.print("new");
      out.write("';\n    formObj.submit();\n\n    return true;\n}\n\nfunction submitEdit()\n{\n    var formObj = document.tab_panes_form;\n    var selected_radio = get_selected_radio(formObj.tab_pane_id);\n\n    if (null == selected_radio)\n    {\n        showError(\"Please select a tab to modify\");\n        return false;\n    }\n\n    return submitEdit2(selected_radio.value);\n}\n\nfunction submitEdit2(tab_pane_id)\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = '");
      out.print("edit");
      out.write("';\n    formObj.tab_id.value = tab_pane_id;\n    formObj.submit();\n\n    return true;\n}\n\nfunction submitDelete()\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = '");
      out.print("delete");
      out.write("';\n\n    var selected_radio = get_selected_radio(formObj.tab_pane_id);\n\n    if (null == selected_radio)\n    {\n        showError(\"Please select a tab to delete\");\n        return false;\n    }\n\n    formObj.tab_id.value = selected_radio.value;\n\n    if (!confirm(\"Are you sure you want to delete the tab\"))\n        return false;\n\n    formObj.submit();\n    return true;\n}\n\nfunction submitUpDown(direction)\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = direction;\n    var selected_radio = get_selected_radio(formObj.tab_pane_id);\n\n    if (null == selected_radio)\n    {\n        showError(\"Please select a tab to reorder\");\n        return false;\n    }\n\n    formObj.tab_id.value = selected_radio.value;\n\n    formObj.submit();\n    return true;\n}\n\n</script>\n\n");

// Request parameters with defaults: a catalog container, the default catalog and view ids, the
// item-edit sub view, and the noop action.
String container_type = StringUtils.checkString(req.getParameter("container_type"), ContainerTypeEnum.CATALOG_ENUM.db);
int container_id = StringUtils.checkInt(req.getParameter("container_id"), Checks.CATALOG_ID_DEFAULT_VALUE);
String doit = StringUtils.checkString(req.getParameter("doit"), _NOOP);

int ctg_view_id = StringUtils.checkInt(req.getParameter("ctg_view_id"), Checks.CTG_VIEW_ID_DEFAULT_VALUE);
int sub_view_id = StringUtils.checkInt(req.getParameter("ctg_sub_view_id"), CatalogViewEnum.ITEM_EDIT_ENUM.num);

ButtonList buttons = new ButtonList();
// The back link is always the first button in the list printed at the bottom.
BackLink back = new BackLink(req);
buttons.addButton(ctx, back);

ContainerTypeEnum container_type_enum = ContainerTypeEnum.getEnumFromDbName(container_type);

IContainer container = null;
// Company id passed to the tab-pane table queries below.
int holder_company_id = ctx.getCompanyId();
// A lookup failure is swallowed and leaves container null, which is reported below as an invalid
// container.
try
{
  container = ctx.getCatalogMgr().getContainerByIdType(container_id, container_type_enum);
}
catch (AustinException exc)
{
  // noop
}

// The view id is checked before the container, so a request where both are bad reports only the
// view.
if (!Checks.isCtgViewIdValid(ctg_view_id))
  out.println(UtilBean.showResult(ctx, "Invalid view specified"));
else if (null == container)
  out.println(UtilBean.showResult(ctx, "Invalid container specified"));
else
{
  CatalogViewEnum ctg_sub_view_enum = CatalogViewEnum.getEnumFromIntValue(sub_view_id);
  ICtgView view = ctx.getCtgViewMgr().getById(container, ctg_view_id, ctg_sub_view_enum, false);

  // Save renames the tab when tab_id finds one; otherwise it creates a tab and adds it to the
  // view. The new-tab form sends back the default id, so the create path is taken whenever
  // getTabById finds nothing for that id.
  if (doit.equals(_SAVE))
  {
    String selected_attribs = req.getParameter("selected_attribs");
    String selected_tabular_flags = req.getParameter("selected_tabular_flags");
    int tab_id = StringUtils.checkInt(req.getParameter("tab_id"), Checks.TAB_VIEW_ID_DEFAULT_VALUE);
    String tab_name = StringUtils.checkString(req.getParameter("tab_name"));

    // Only AustinException is caught here and rolled back; any other throwable reaches the outer
    // catch. cleanUp runs on every path.
    ctx.getDBContext().useTransaction();
    try
    {
      CtgTab tab = view.getTabById(tab_id);
      if (null == tab)
      {
        // create new
        tab = new CtgTab(ctx, tab_name, view);
        view.addCtgTab(tab);
      }
      else
        tab.setTabName(tab_name);

      // selected_attribs is the comma-joined list from prepareForSubmit. For example, "12,15,7"
      // becomes the strings 12, 15 and 7 in that order, and that order becomes the tab's group
      // order.
      StringTokenizer st = new StringTokenizer(selected_attribs, ",");
      java.util.List attr_id_list = new ArrayList(st.countTokens());
      while (st.hasMoreTokens())
      {
        attr_id_list.add(st.nextToken());
      }

      // set the order
      tab.setOrderedAttrGroupList(attr_id_list);

      // The tabs are written to the database before the commit, and the cache is cleared only
      // after a successful commit.
      view.tabsToDB();
      ctx.getDBContext().commit();

      // clear cache
      ctx.getCtgViewMgr().cleanCacheForSubView(container.getTypeEnum(), container_id, ctg_view_id,
        ((austin.enum_.Enum)ctg_sub_view_enum).num);

      out.println(UtilBean.showResult(ctx, "Tab save successful"));
    }
    catch (AustinException exc)
    {
      exc.printStackTrace();
      out.println(UtilBean.showResult(ctx, "An error has occurred while saving tab"));
      ctx.getDBContext().rollback();
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }

  }
  else if (doit.equals(_DELETE))
  {
    // Delete needs an existing tab. When none is found, an error is shown and nothing is
    // committed; cleanUp still ends the transaction.
    int tab_id = StringUtils.checkInt(req.getParameter("tab_id"), Checks.TAB_VIEW_ID_DEFAULT_VALUE);

    ctx.getDBContext().useTransaction();
    try
    {
      CtgTab tab = view.getTabById(tab_id);
      if (null != tab)
      {
        // do the delete
        tab.deleteTab();

        view.tabsToDB();
        ctx.getDBContext().commit();

        out.println(UtilBean.showResult(ctx, "Tab delete succesful"));
      }
      else
        out.println(UtilBean.showResult(ctx, "Error deleting, tab not found"));

    }
    catch (AustinException exc)
    {
      exc.printStackTrace();
      out.println(UtilBean.showResult(ctx, "An error has occurred while deleting tab"));
      ctx.getDBContext().rollback();
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }
  }
  else if (doit.equals(_UP) || doit.equals(_DOWN))
  {
    // Moves the tab one place using the same transaction pattern as delete. Any value of doit
    // other than down moves the tab up.
    int tab_id = StringUtils.checkInt(req.getParameter("tab_id"), Checks.TAB_VIEW_ID_DEFAULT_VALUE);

    ctx.getDBContext().useTransaction();
    try
    {
      CtgTab tab = view.getTabById(tab_id);
      if (null != tab)
      {
        // do the reorder
        if (doit.equals(_DOWN))
          tab.moveTabDown();
        else
          tab.moveTabUp();

        view.tabsToDB();
        ctx.getDBContext().commit();

        out.println(UtilBean.showResult(ctx, "Tab reorder succesful"));
      }
      else
        out.println(UtilBean.showResult(ctx, "Error moving, tab not found"));

    }
    catch (AustinException exc)
    {
      exc.printStackTrace();
      out.println(UtilBean.showResult(ctx, "An error has occurred while reordering tab"));
      ctx.getDBContext().rollback();
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }

  }


  Map view_map = view.getHmHolderToValue();
  List all_view_nodes = new ArrayList(view_map.keySet());
  ArrayList all_nodes = new ArrayList(all_view_nodes.size());

  Iterator itor = all_view_nodes.iterator();
  while (itor.hasNext())
  {
    ViewNodeHolder holder =(ViewNodeHolder) itor.next();
    INode node =  holder.getNode(ctx);
    if (null != node)
      all_nodes.add(node);
  }

  all_nodes = CtgViewUtils.splitNodes(all_nodes);

  // ids of the view's nodes
  Set processed_nodes = new HashSet();
  for (int i=0; i<all_nodes.size(); i++)
  {
    INode node = (INode)all_nodes.get(i);

    String building_string = (node.getId())+"";
    processed_nodes.add(building_string);
  }

  // attr and groups
  List tree_nodes = new ArrayList();
  tree_nodes.addAll(container.getOrderedPrimaryAttributeAndGroupingNodes());
  tree_nodes.addAll(container.getOrderedSecondaryAttributeAndGroupingNodes());

  // Draws the editor for new or edit. The hidden fields carry the container, view, sub view and
  // tab id back, so the save lands on the same view; doit is fixed to save.
  if (doit.equals(_NEW) || doit.equals(_EDIT))
  {
    int tab_id = StringUtils.checkInt(req.getParameter("tab_id"), Checks.TAB_VIEW_ID_DEFAULT_VALUE);

      out.write("\n            <p><p>\n\n            <form method='post' name='submit_tab_form' action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("' onsubmit='return prepareForSubmit();'>\n            <input type=hidden name=doit value='");
      out.print(_SAVE);
      out.write("'>\n            <input type=hidden name='selected_attribs' value=''>\n            <input type=hidden name='selected_tabular_flags' value=''>\n            <input type=hidden name='tab_id' value='");
      out.print(tab_id);
      out.write("'>\n            <input type=hidden name='container_id' value='");
      out.print(container_id);
      out.write("'>\n            <input type=hidden name='container_type' value='");
      out.print(escapeHtml(container_type));
      out.write("'>\n            <input type=hidden name='ctg_view_id' value='");
      out.print(ctg_view_id);
      out.write("'>\n            <input type=hidden name='ctg_sub_view_id' value='");
      out.print(sub_view_id);
      out.write("'>\n            ");
      out.print( back.getIntoForm());
      out.write("\n            ");

    // pre-populate with the tab details
    CtgTab old_tab = view.getTabById(tab_id);
    String tab_label = "";
    List selected_groups = null;
    if (null != old_tab)
    {
      tab_label = old_tab.getTabName();
      selected_groups = old_tab.getSelectedAttrGroupsSet();
    }

    TableBean table = new TableBean(req, ctx, subMenu, "Tab detail", 1, null, null, "");
    String[] fmt = null;

    String[] data = new String[1];

    TextInputCtrl ctrl = new TextInputCtrl(ctx, "tab_name", tab_label, 15);
    data[0] = "Tab Name:"+ctrl.toString();
    fmt = new String[1];
    fmt[0] = "colspan='2' align=center";
    table.addRow(data, fmt);

    // groups
    List available_groups_list = AttrGroup.getNamesByIds(ctx, view.getListofAttrGroupIds());
    Set available_groups = new HashSet(available_groups_list);
    // The form and list names must match those used by prepareForSubmit (submit_tab_form,
    // availableList, selectedList), or the selection is not posted.
    data[0] =  AttrGroupCtrl.getEntrySelectionCtrl(ctx, available_groups, selected_groups, "submit_tab_form", "availableList", "selectedList", true, false);
    table.addRow(data);

    out.println(table.displayTable()+"<p>");
      out.write("\n\n            ");
      out.print(back.getIntoForm());
      out.write("\n            </form>\n\n            ");

    // The commit button submits submit_tab_form and is printed with the other buttons at the
    // bottom.
    buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "submit_tab_form", true));

  }

      // doit and tab_id start empty and are filled by the client script before submit.
      out.write("\n\n            <form method='post' name='tab_panes_form' action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n            <input type=hidden name='doit'>\n            <input type=hidden name='tab_id'>\n            <input type=hidden name='container_id' value='");
      out.print(container_id);
      out.write("'>\n            <input type=hidden name='container_type' value='");
      out.print(escapeHtml(container_type));
      out.write("'>\n            <input type=hidden name='ctg_view_id' value='");
      out.print(ctg_view_id);
      out.write("'>\n            <input type=hidden name='ctg_sub_view_id' value='");
      out.print(sub_view_id);
      out.write("'>\n            ");
      out.print( back.getIntoForm());
      out.write("\n\n        ");


  // Only the rich-search sub view id is labelled "rich search"; every other id is labelled "single
  // edit".
  String sub_view_name = sub_view_id == CatalogViewEnum.ITEM_RICH_SEARCH_ENUM.num ? "rich search" : "single edit";
  String title = "Tabs for "+container_type_enum.toString(ctx)+" "+sub_view_name+": "+((INamed)container).getName();
  String[] colhdr = new String[] {"", "Tab Name", "Attribute Collections"};
  String[] data = new String[colhdr.length];
  TableBean table = new TableBean(req, ctx, subMenu, title, data.length, colhdr, null, null);
  table.setMsgIfEmpty("No tabs defined for this container");


  // Read after any action above has committed, so the list reflects this request's change.
  GenCtgEtpEntryTabbedPane[] panes = GenCtgEtpEntryTabbedPaneTable.getByViewIdContainerTypeId(
      ctx, holder_company_id, ctg_view_id, sub_view_id, container_type, container_id);

  // Each row holds a radio button carrying the tab id, a name link that opens the editor through
  // submitEdit2, and a nested table of the tab's attribute group names.
  for (int i=0; i<panes.length; i++)
  {
    int j=0;
    GenCtgEtpEntryTabbedPane pane = panes[i];
    int tab_id = pane.getTabId();

    RadioInputCtrl radio = new RadioInputCtrl(ctx, "tab_pane_id", tab_id+"", false);

    data[j++] = radio.toString();
    // The tab name is escaped because it is stored user input placed into the page.
    data[j++] = "<a href=# onclick='submitEdit2("+tab_id+"); return false'>"+escapeHtml(pane.getTabName())+"</a>";


    GenCtgTpaTabbedPaneAttr[] pane_attrs = GenCtgTpaTabbedPaneAttrTable.getByTabId(ctx, holder_company_id, tab_id);
    TableBean attrs_table = new TableBean(req, ctx, subMenu, "",  0, null, null);
    attrs_table.setType(TableBean.TYPE_PROPERTIES);
    attrs_table.setMsgIfEmpty("No attributes selected for this tab");
    String[] tmp_data = new String[1];
    for (int k=0; k<pane_attrs.length; k++)
    {
      tmp_data[0] = AttrGroup.getNameById(ctx, pane_attrs[k].getAttrGroupId());
      attrs_table.addRow(tmp_data);
    }

    data[j++] = attrs_table.displayTable();
    table.addRow(data);
  }

  out.println(table.displayTable());

  out.println("</form>");

  // New is always offered, edit and delete need at least one tab, and up and down need at least
  // two.
  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON), "onclick='submitNew(); return false'", true));
  if (panes.length > 0)
  {
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "onclick='submitEdit(); return false'", true));
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='submitDelete(); return false'", true));
  }
  if (panes.length > 1)
  {
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_UP_BUTTON), "onclick='submitUpDown(\""+_UP+"\"); return false'", true));
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DOWN_BUTTON), "onclick='submitUpDown(\""+_DOWN+"\"); return false'", true));

  }
}
// Prints the scroller and the button list, including the back link even when the view or container
// was rejected.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
out.println(buttons.toString());

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
}
// Ends the body timer; this is skipped when the code above throws, and the outer catch takes over.
ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stops the timer and appends the server time to the client's sPerformance string. Failures are
// printed and ignored so the footer is still written.
try {
          timer.stop();
          out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
	  AustinPerformance.update(subMenu, timer.getDiff());
	} catch (Throwable e) {
          e.printStackTrace();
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
} catch (Throwable e) {
	// The default output is a script that sends the top window to the static error page. For
	// isAustin contexts with exception_visible set to "true", the stack trace is shown instead.
	String href = "<script language=\"JavaScript\">\n"+"top.document.location.href = \""+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n"
		+ "</script>\n";
	// Exceptions other than AustinException are logged. Errors raised while handling are ignored,
	// and href is printed in the finally either way.
	try {
		// do error logging here
		if (!(e instanceof AustinException))
			Logger.getLogger("jsp.footer").error("Not an AustinException", e);
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw = new  PrintWriter(cw);
			e.printStackTrace(pw);
			href = UtilBean.showError(ctx, cw.toString());
			pw.close();
		}
	} catch (Throwable ee) {
	} finally {
		out.println(href);
	}
} finally {
	// cleanUp first closes anything the body left open. The performance log is then written in a
	// separate transaction; on failure it is rolled back and logged, and cleanUp runs again.
	try {
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	} catch (Throwable e) {
		ctx.getDBContext().rollback();
		e.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", e);
	} finally {
		ctx.getDBContext().cleanUp();
	}
	// Pairs with the registration at the start of the inner block.
	FuzaoThread.unregisterThread();
}
 // Without a forward URL set on the GUI context, the response ends here with the page as rendered.
 if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) { 
      out.write("\n");
      out.write("\n");
      out.write("\n");
      return;
    }

    // Builds the query from the forward parameters: the first pair gets "?" and the rest get "&".
    // For example, a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
    StringBuffer query = new StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if ((null != params) && (params.size() > 0))
    {
      Iterator entryItor = params.entrySet().iterator();
      int counter = 0;
      while (entryItor.hasNext())
      {
        Map.Entry entry = (Map.Entry)entryItor.next();
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
        if (counter == 0)
          query.append("?"+key+"="+value+"");
        else
          query.append("&"+key+"="+value+"");
        counter += 1;
      }
    }

      // Discards the buffered page before forwarding, which only works while the buffer has not
      // been flushed.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + "" + query.toString() + "");
    } catch (Exception t) {
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes the writer and always releases the page context back to the factory.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
