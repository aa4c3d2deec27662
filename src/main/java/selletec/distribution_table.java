/*
 * Renders a listing of distribution routes and distribution groups for the user's effective
 * company, and carries out delete requests that the page posts back to itself. `_jspService` first
 * gets or creates the session-scoped `AustinContext` (`ctx`) and forwards to the login page if its
 * security context is invalid. It then checks page access, logs the visit and writes a header with
 * a session-timeout script and a breadcrumb trail. After that it writes the body table with its
 * action forms, then a footer with timing figures. A `finally` block always cleans up and commits
 * the database context and the performance log, and a forward URL set on `ctx` during the request
 * replaces the rendered output. `ctx` is the shared state: the access check clears its valid flag,
 * and the body shows a warning and sets the flag back to true.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.enum_.gen.LocModeEnum;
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
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_connectivity.common.Distribution;
import trigo_connectivity.common.DistributionGroup;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class distribution_table extends org.apache.jasper.runtime.HttpJspBase {
  /**
   * Page identifier used for every per-page lookup here: URL, title, access check, activity log
   * entry, performance labels and menu position.
   */
  static int subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/distribution_table.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;

  /**
   * Only flips `_jspx_inited` on the first call; `synchronized` makes concurrent first requests
   * see a single transition.
   */
  public final synchronized void
  _jspx_init()
    throws org.apache.jasper.JasperException
  {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request end to end. The outer `try` owns the page context and writer; the inner
   * `try` owns the `ctx`-based page work and its cleanup.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Initial content type; it is set again with `Const.CHARSET_VALUE` further down.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session-backed page context with an 8192-byte buffer and autoflush on; the
      // later `out.clear()` calls before forwarding rely on that buffer not having been flushed
      // yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session      = pageContext.getSession();
      out          = pageContext.getOut();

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
      out.write('\n');

// No-cache headers make the browser refetch the list, so a delete posted back to this page is
// reflected instead of a stale copy being shown.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      austin.context.AustinContext ctx = null;
      // The lookup and the creation of `ctx` run under one lock on the session object, so two
      // concurrent requests on that object cannot each store a fresh context.
      synchronized (session) {
        ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
      // Not logged in: the requested URI, after validation by the GUI context, is stored as the
      // URL to return to, and the buffered output is discarded. The request is then forwarded to
      // the login page, and `return` skips all further page work while the outer `finally` still
      // releases the page context.
      if (!ctx.getSecurityContext().isValid()) { 
  request = new austin.appsvr.current.context.FuzaoRequest (request);
  String validatedGotoUrl = ctx.getGUIContext().validateGotoURL(request.getRequestURI());
  ctx.getGUIContext().setJSPForwardURL(validatedGotoUrl);
      out.write('\n');
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return; }
    
try {

// Registers this page with the thread, paired with `FuzaoThread.unregisterThread()` at the end of
// the inner `finally`.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

// From here on, every `getParameter` call goes through the `FuzaoRequest` wrapper.
request = new FuzaoRequest(request);

    // Resets the per-request performance log and opens the whole-page section that the inner
    // `finally` closes before dumping the log.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // Access is granted if the page is one of the listed exempt pages or if the security handler
    // allows the action named by the page id plus `"__view"`. For example, a page id of `"DIST"`
    // is checked as `"DIST__view"`.
    boolean denied =
       !( subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || 
          subMenu == ResourceList.PAGE_OBJ_SIGN_OUT    ||
          ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) || 
          subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY  || 
          subMenu == ResourceList.PAGE_OBJ_RENDERER || 
          subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
          subMenu == ResourceList.PAGE_OBJ_SIGN_OUT  
      );
      // Pages flagged as restricted to `isAustin()` users are refused to everyone else, whatever
      // their privileges.
      boolean austinOnly = (
          ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin())
      );
      // `indexOf("HELP_") != 0` means the page id does not start with `"HELP_"`, so help pages are
      // never invalidated. Invalidation does not redirect; it makes the body render a warning
      // instead.
      if ( (denied || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0))
         ctx.setValid(false);

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Captured before any later step can change the company on `ctx`; the activity log uses it for
    // `isAustin()` users.
    int origCmpId = ctx.getCompanyId();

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
      // Client start time; the footer script subtracts it to report client-side milliseconds.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
  
                        // Server-side timer; it is stopped in the footer and its difference is
                        // shown and recorded per page.
                        AustinTimer austinTimer = new AustinTimer();
                      
                        //  Test to see if there is a locale parameter from the server page
                        if (null != request.getParameter("locale"))
                        {
                            // `StringTokenizer` splits on `_` and skips empty tokens. `"en_US"`
                            // gives language `"en"`, country `"US"`, variant `""`; `"de"` gives
                            // only a language; `"_US"` puts `"US"` into the language slot.
                            String cLocale   = request.getParameter("locale");
                            String cCountry  = "";
                            String cLanguage = "";
                            String cVariant  = "";
                            
                            StringTokenizer st = new StringTokenizer(cLocale, "_");
                            
                            if (st.hasMoreTokens())
                                cLanguage = st.nextToken();
                            else
                                cLanguage = "";
                            if (st.hasMoreTokens())
                                cCountry = st.nextToken();
                            else
                                cCountry = "";
                            if (st.hasMoreTokens())
                                cVariant = st.nextToken();
                            else
                                cVariant = "";
                            ctx.getLocaleContext().setLocale(new java.util.Locale(cLanguage, cCountry, cVariant));
                        }
                        
                        // If the user has logging turned on, then record
                        // a page access in an activity log
                        int userLogValue = (1 & ctx.getSecurityContext().getLogFlag());
                        if (1 == userLogValue)
                        {
                            int logActUserId = ctx.getSecurityContext().getUserId();
                            // `isAustin()` users are logged against the company that was current
                            // when the request began; other users are logged against their
                            // security context's company.
                            int logActCmpId  = (ctx.isAustin()
                                               ? origCmpId 
                                               : ctx.getSecurityContext().getCompanyId());
                            GenSecLogUseractivity activity = new GenSecLogUseractivity(
                                logActUserId,
                                logActCmpId,
                                subMenu,
                                new java.util.Date()
                            );
                            GenSecLogUseractivityTable.insert(ctx, activity);
                        }
                        
                        // insure that the localization context knows about the correct page
                        ctx.getLocalContext().setPage(subMenu);
                        
                        // Opens the header timing section, which is closed just before the body
                        // section starts.
                        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                        
                        //  Test to see if there is a looks parameter from the server page
                        if (null != request.getParameter("display_look"))
                            ctx.getGUIContext().buildLook(request.getParameter("display_look"));
                        
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n\n");
  
                        // Session lifetime in seconds, defaulting to 1800 when the setting is
                        // missing or not a number. The warning lead is one sixth of it: 300 s. The
                        // script therefore fires at `(1800 - 300) * 1000` = 1,500,000 ms and tells
                        // the user 300/60 = 5 minutes remain.
                        int maxIntervalTrigo = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
                        int notifyIntervalTrigo = maxIntervalTrigo / 6;
                      
      // Both script variants measure the time since the last post. When the threshold has passed
      // they offer to submit a reset form and re-arm the timer at the full threshold. Otherwise
      // they re-arm for the remaining time. The IE4 variant posts through a hidden iframe; the
      // other writes the form into a small popup window.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( notifyIntervalTrigo/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( notifyIntervalTrigo/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxIntervalTrigo - notifyIntervalTrigo) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// The breadcrumb is built right to left. `path` starts as the current page in bold, and each
// parent menu is prepended as a link followed by the colour scheme's separator image.
StringBuffer pathHtml = new StringBuffer();
StringBuffer path = new StringBuffer();
TopMenu2 currentMenu = ctx.getMenu(subMenu);

// The separator image comes from the colour scheme of the current (leaf) menu, and that scheme is
// used for every separator in the trail.
IColorScheme colsh = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());
pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
/* Append the current menu item */
path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
path.append(currentMenu.getMainPageName(ctx));
path.append("</font></b></td>");
/* Prepend each parent menu as a link followed by a separator */
while (currentMenu.getParentMenu() != null) {
   currentMenu = currentMenu.getParentMenu();
     String currentSubmenuName = null;
     	if(currentMenu.getParentMenu() == null)
     	   currentSubmenuName = currentMenu.getName();
     	else
     	   currentSubmenuName = currentMenu.getMainPageName(ctx);
     	
       // Prepends by swapping in a fresh buffer and appending the old contents after the new cell.
       StringBuffer s = path;
       path = new StringBuffer();
       path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
       path.append(ctx.getPageURL(currentMenu.getMainPageId()));
       path.append("'><b><font color='#111111'>");
       path.append(currentSubmenuName);
       path.append("</font></b></a></td>");
       path.append("<td valign='middle'>" + colsh.getSeparatorImgTag(ctx) + "</td>");
       path.append(s);
}
pathHtml.append((path));
pathHtml.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  // For pages with the add flag, the page registers a bookmark entry with the left frame's
  // `LastVisitedModule`. The script walks `top.frames[0].frames[0].frames[0]` and stops at the
  // first missing frame. The HTML is passed through `escapeForJS` because it sits inside a
  // single-quoted script string.
  if (ctx.getPageAddFlag(subMenu))
  { 
                            String bookmarkHtml = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                                                  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                                  ctx.getPageTitle(subMenu) + "</td></a>";
                          
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      out.print( StringUtils.escapeForJS(bookmarkHtml));
      out.write("');\n           }\n        }\n    }\n");
  }
  
      // Places the breadcrumb table into the parent document's `path_of_active_page` element, if
      // the parent has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pathHtml.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // An invalid page gets only a warning paragraph. The flag is reset to true here,
                // so the next request is checked again from scratch.
                if (!ctx.isValid()) {
                  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                  out.println("You do not have privilege to access this page.<br>");
                  out.println(ctx.getGUIContext().getLook().endParagraph());
                  ctx.setValid(true);
                  } else {
      out.write("\n");
      out.write("\n\n");
      // Client-side helpers fill the hidden forms written at the end of the body. An empty id
      // means "new": `edit1` sends `sequence` -1, or 3 for an existing distribution, and
      // `editGroup` sends -1, or 2. Both delete helpers ask for confirmation before submitting.
      out.write("\n\n<script language=\"javascript\">\n    function edit1(paramVal, distTypesPSV)\n    {\n        var edit_form;\n        edit_form= document.edit_form;\n        edit_form.selected_distribution_id.value = paramVal;\n        if(paramVal == \"\")\n            edit_form.sequence.value = '-1';\n        else\n            edit_form.sequence.value = '3';\n        if (distTypesPSV != null)\n        {\n            edit_form.dist_types.value=distTypesPSV;\n        }\n\n        edit_form.submit();\n    }\n\n    function delete1(sdf)\n    {\n        var del_form;\n        del_form= document.delete_form;\n        del_form.selected_distribution_id.value = sdf;\n        if (!confirm(\"Do you want to delete the distribution?\"))\n        {\n            return;\n        }\n        del_form.submit();\n    }\n\n\n    function editGroup(groupId)\n    {\n        var edit_form;\n        edit_form= document.edit_group_form;\n        edit_form.groupId.value = groupId;\n        if(groupId == \"\")\n            edit_form.sequence.value = '-1';\n        else\n            edit_form.sequence.value = '2';\n\n        edit_form.submit();\n    }\n\n    function deleteGroup(groupId)\n    {\n        var del_form;\n        del_form= document.delete_group_form;\n        del_form.selected_distribution_group_id.value = groupId;\n        if (!confirm(\"Do you want to delete the distribution group?\"))\n        {\n            return;\n        }\n        del_form.submit();\n    }\n</script>\n\n\n");

int	distributionId = Checks.checkDistId(request.getParameter("selected_distribution_id"));
int	groupId = Checks.checkDistId(request.getParameter("selected_distribution_group_id"));
// Both action parameters default to `"-1"`, so a plain page load matches neither `"delete"` nor
// `"deleteGroup"`.
String	p_doit = StringUtils.checkString(request.getParameter("doit"), "-1");
String	p_doitGroup = StringUtils.checkString(request.getParameter("doitGroup"), "-1");
// Deletes run before the data is read, so the table in the same response already omits the deleted
// entry. A request carrying both parameters performs both deletes.
if(p_doit.equals("delete"))
{
   Distribution.deleteById(ctx, distributionId);
   out.println(UtilBean.showResult(ctx, "Commit Successful"));
}
if(p_doitGroup.equals("deleteGroup"))
{
   DistributionGroup.deleteById(ctx, groupId);
   out.println(UtilBean.showResult(ctx, "Commit Successful"));
}
        
ButtonList fewButtons = new ButtonList();
// `bl` carries the incoming back-link chain. `nbl` adds this page to that chain, and it is
// embedded in the edit forms so the edit pages can link back here.
BackLink bl = new BackLink(request);
BackLink nbl = bl.addNewLink(Tools.getURL(ctx, subMenu), " Routing Console", "");

                     // Distributions are fetched for the effective company from the security
                     // context; groups are fetched through `ctx` alone.
                     Distribution[] distributions = Distribution.getByCompany(ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId());
                     DistributionGroup[] groups = DistributionGroup.getByCompany(ctx);
                     // The "no routes" table appears only when both lookups return null; empty
                     // arrays take the other branch and produce a table with no rows.
                     if ( distributions == null && groups == null ) { 
                        TableBean table1 = new TableBean(
                           null,
                           ctx,
                           subMenu,
                           "Routing Console",
                           1,
                           null,
                           null );
                        table1.setMsgIfEmpty( "No distribution routes available");
                        out.println( table1.displayTable() + "<p>");
                     } else {  
                        // Five columns. For distributions these hold icon, name, type, attributes
                        // and controls; group rows put their content into the same slots
                        // differently.
                        String header1[] =  {"", "Name", "Type", "Attibutes", "Control"};
                        boolean sort_column[] = {false, true, true, false};
                        TableBean table1 = new TableBean(request, ctx, subMenu, "Routing Console", header1.length, header1, null, "");
                        table1.setSortColumns(sort_column);
                        table1.setConfigurable(true);
  	                    table1.setDefaultSortColumn(1);
						
                        // One array is reused for every row. Each slot is reassigned before each
                        // `addRow`, which is why group rows set slot 4 to `""` rather than inherit
                        // a distribution's buttons.
                        String x[] = new String[5];
                        if ( distributions != null ) { 
 for (int i = 0; i < distributions.length; i++) { 
 x[0] = "<img src='/locales/en_US/images/newlook/distribution_single_icon.gif' border=0 align=center>";
          x[1] = StringUtils.escapeForHTML(distributions[i].getName());
          // The stored type string is mapped to an enum whose `num` selects which fields to show.
          // The same fields are read with different labels per type: for `num` 2, the hostname is
          // shown as URL and the user id as content type. `num` 4 and 0 share the user, host and
          // path layout, and unknown values show no attributes.
          austin.enum_.Enum anEnum =  LocModeEnum.getEnumFromDbName(distributions[i].getDistributionType());
                             String message = "<table><tr>";
                             String fileT = "";
                             switch (anEnum.num) {
                                                             case 1:		
                                                               fileT = "<td><b>Email:</b></td> <td>" + distributions[i].getEmail() + "</td></tr>";
                                                                break;
                                                             case 2:	
                                                               fileT = "<td><b>URL:</b></td> <td>" + distributions[i].getHostname() + "</td></tr>"
                                                                       +"<td><b>Content Type:</b></td> <td>" + distributions[i].getUserid() + "</td></tr>";
                                                                break;
                                                             case 3: 
                                                               fileT = "<td><b>Catalog Name:</b></td> <td>" + distributions[i].getHostname() + "</td></tr>"
                                                                       +"<td><b>Upload Type:</b></td> <td>" + distributions[i].getUserid() + "</td></tr>"
                                                                       +"<td><b>File Type:</b></td> <td>" + distributions[i].getEmail() + "</td></tr>";
                                                                break;
                                                             case 4:		 
                                                             case 0:	
                                                                fileT = "<td><b> User: </b></td><td> " + distributions[i].getUserid() + "</td></tr>" + 
                                                                        "<tr><td> <b>Host: </b></td><td> " + distributions[i].getHostname() + "</td></tr>" +  
                                                                        "<tr><td> <b>Path: </b></td><td> " + distributions[i].getPath() + "</td></tr>";
                                                             	break;
                                                             case 5: 
                                                               	fileT = "<td><b>Script:</b></td> <td>" + distributions[i].getPath() + "</td></tr>";
                                                     		break;	
                                                             default:
                                                               	fileT = "";
                                                        	break;		
                                                              }
			                                      String mess = message + fileT + "</table>";			
                             x[2] = anEnum.toString(ctx);
                             x[3] = mess;
                                                     String fileType = "";                               
							// `fileType` is filled only when the type's display name is `"Incoming
							// Ftp"`. `edit1` then copies it into the form's `dist_types` field;
							// otherwise an empty string is sent.
							if(anEnum.toString(ctx).equals("Incoming Ftp"))  {
                                                                      fileType = anEnum.db;
							}	
							x[4] = "";
							// Distributions of the staging-area type get no edit or delete
							// buttons, so their control cell stays empty.
							if(!LocModeEnum.STAGING_AREA_ENUM.db.equals(distributions[i].getDistributionType()))
							{
							 x[4] += "<table border=0 cellspacing=0><tr><td>";
							 x[4] += UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "onclick='edit1(\"" + distributions[i].getDistributionId()+  "\", \"" + fileType +  "\");return false;'", true);
			      				 x[4] += "</td><td>";
        		      				 x[4] += UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='delete1(\"" + distributions[i].getDistributionId()+  "\");return false;'", true);
                                                         x[4] += "</tr></table>";	
							}
        	                                           
                                                table1.addRow(x);
                                        }
                                }

                        if (groups != null)
                        {
                        for (int i = 0; i < groups.length; i++)
                        {
                            // A group row puts its icon and name in the first column and `"Group"`
                            // in the Name column. Its type column lists at most the first four
                            // member names: a group of six shows four.
                            x[0] = "<img src='/locales/en_US/images/newlook/distribution_group_icon.gif' border=0 align=center>&nbsp; " + StringUtils.escapeForHTML(groups[i].getDistributionGroupName());
                            x[1] = "Group";

                            // Render the first distributions of the group
                            Distribution[] dists = groups[i].getDistributions(ctx);
                            String distStr = "";
                            for (int k = 0; k < dists.length && k < 4; k++)
                                distStr = distStr + StringUtils.escapeForHTML(dists[k].getName()) + "<br>";
					   x[2] = distStr;
					   // The group's edit and delete buttons go in the attributes column, and the
					   // control column is left empty.
					   x[3] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "onclick='editGroup(\"" + groups[i].getDistributionGroupId() + "\");return false;'", true) + " " +
					       UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='deleteGroup(\"" + groups[i].getDistributionGroupId() + "\");return false;'", true);
					   x[4] = "";

                            table1.addRow(x);
                        }
                        }

                        out.println(table1.displayTable());
                        }

                     // The "new" buttons call the edit helpers with an empty id, which sends
                     // `sequence` -1 to the group or distribution page. The back link from the
                     // incoming chain follows them.
                     fewButtons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_DISTRIBUTION_GROUP), "onclick='editGroup(\"\");return false;'" , true));
                    fewButtons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_DISTRIBUTION), "onclick='edit1(\"\");return false;'" , true));
                    fewButtons.addButton(ctx, bl);
                    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, fewButtons));
                    out.println(fewButtons.display());

      // `edit_form` and `edit_group_form` post to the distribution and group edit pages with
      // `nbl`, so those pages can return here. `delete_form` and `delete_group_form` post back to
      // this page with fixed `doit` and `doitGroup` values, and those values are what trigger the
      // deletes at the top of the body.
      out.write("\n\n<form method=post name=edit_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION) );
      out.write("\" onSubmit='return true'>\n<input type=hidden name=sequence >\n<input type=hidden name=selected_distribution_id >\n<input type=hidden name=dist_types>\n");
      out.print( nbl.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=delete_form action=\"");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("\" onSubmit='return true'>\n<input type=hidden name=selected_distribution_id >\n");
      out.print( bl.getIntoForm() );
      out.write("\n<input type=hidden name=doit value=delete >\n</form>\n\n\n<form method=post name=edit_group_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP) );
      out.write("\" onSubmit='return true'>\n<input type=hidden name=sequence >\n<input type=hidden name=groupId >\n");
      out.print(nbl.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=delete_group_form action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\" onSubmit='return true'>\n<input type=hidden name=selected_distribution_group_id >\n");
      out.print(bl.getIntoForm());
      out.write("\n<input type=hidden name=doitGroup value=deleteGroup >\n</form>\n");
      out.print( TableBean.displayForm(ctx, request, subMenu));
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
                  }

                  // Closes the body timing section, whether the warning or the table was rendered.
                  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                  
      // Builds the `sPerformance` string from client time and then server time. Any failure while
      // stopping or reporting the timer is only printed, so the footer still renders.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                  try
                  {
                      austinTimer.stop();
                      out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
                      // Records this request's server time against the page identifier.
                      AustinPerformance.update(subMenu, austinTimer.getDiff());
                  }
                  catch (Throwable t) { t.printStackTrace(); }
                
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
 }catch(Throwable e){
                 
                  // The default error output is a script that sends the top window to the static
                  // error page. When `exception_visible` is `"true"` and `isAustin()` is true, it
                  // is replaced by a stack trace display. Any failure while deciding is swallowed,
                  // and the `finally` always prints whichever text resulted.
                  String errorJS = "<script language=\"JavaScript\">\n" +
                                      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                   "</script>\n";
                  try
                  {
                      // Only exceptions that are not `AustinException` are logged here.
                      if (!(e instanceof AustinException))
                          Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                      {
                          CharArrayWriter cout = new CharArrayWriter(1000);
                          PrintWriter pout = new PrintWriter(cout);
                      e.printStackTrace(pout);
                          errorJS = UtilBean.showError(ctx, cout.toString());
                          pout.close();
                      }
                  }
                  catch (Throwable rollbackErr)
                  {
                  }
                  finally
                  {
                      out.println(errorJS);
                  }
                  
              } finally {
                  // Cleanup order: release database work, close the page timing section, start a
                  // transaction, dump the performance log and commit it. On any failure the
                  // transaction is rolled back, and the database context is cleaned up again in
                  // every case.
                  try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                  
                  }  catch (Throwable e) {
                     ctx.getDBContext().rollback();
                     e.printStackTrace(); Logger.getLogger("jsp.footer").error("Performance: rollback", e);
                  } finally {
                     ctx.getDBContext().cleanUp();
                  }
              // Pairs with the earlier registration; it runs after the database cleanup above.
              FuzaoThread.unregisterThread();
           }

      // Without a pending forward the rendered page stands. Otherwise the buffered output is
      // discarded and the request goes to the stored URL.
      if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
      {
      out.write('\n');
      out.write('\n');
      out.write('\n');
      }
      else
      {
        String queryStr = "";
        HashMap paramMap = ctx.getGUIContext().getJSPForwardParams();
        
        // Parameters are appended in map iteration order, with `?` before the first and `&` before
        // the rest. A map holding `a=1` and `b=2` yields `?a=1&b=2` or `?b=2&a=1`. An empty or
        // null map adds nothing.
        if (null!=paramMap && paramMap.size()>0)
        {
            int j=0;
            
            for (Iterator i = paramMap.entrySet().iterator(); i.hasNext();) 
            {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                
                if(j == 0)
                {
                    queryStr = queryStr + "?" + key + "=" + value + "";
                }
                else
                {
                    queryStr = queryStr + "&" + key + "=" + value + "";
                }
                j = j+1;
            }
        }
        // `JspWriter.clear()` throws an `IOException` if part of the buffer was already flushed.
        // The forward therefore only works while the page output has stayed within the buffer.
        out.clear();  
         
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryStr);
      }
    } catch (Exception ex) {
      // Exceptions escaping page work drop any buffered output and are handed to the page
      // context's exception handling. `Error`s are rethrown as they are, and other throwables are
      // wrapped in `ServletException`.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
        // Always flushes the writer and returns the page context to the factory, including after
        // the early login forward.
        if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
         ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
        }
      if ( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
