/*
 * Renders an administration page that shows the statistics and contents of one of five object
 * caches, and can flush the chosen cache. Each request gets or creates the session's context,
 * sends users who are not logged in to the login page, and marks the page invalid when the user
 * lacks view privilege. It then writes the HTML head with a session-timeout reminder script, a
 * breadcrumb path and an optional bookmark link. Next it picks a cache from the posted cache_type,
 * flushes it when doit is flush_cache, and lists the cached objects in a paged table with refresh,
 * flush and cache-selection controls. Errors become a redirect script or a stack-trace view, and a
 * finally block commits database work and closes the performance log before any requested forward
 * runs.
 */
package beldatra;

import austin.appsvr.current.context.FuzaoRequest;
import austin.enum_.gen.ObjectCacheType;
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
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.LookupTableCache;

import trigo_element.common.AttrGroupCache;
import trigo_element.common.SpecLoader;
import trigo_element.interfaces.ICache;
import trigo_element.interfaces.ICacheable;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IVersioned;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class spec_cache extends org.apache.jasper.runtime.HttpJspBase {
  /**
   * The page's resource id; every lookup of page URL, id, title, menu, privilege flags and
   * performance counters in a request goes through this value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SPEC_CACHE;
  Logger logger = Logger.getLogger("jsp.subspec_popup");

  /**
   * Set once by _jspx_init; nothing else here reads it, so init has no other effect.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    Object page = this;
    JspWriter out = null;
    Object page_ = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Buffered 8192-char writer with auto-flush and a session; the buffer is what lets the later
      // out.clear() calls drop written text before a forward, which JspWriter allows only while
      // nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();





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

    // Anti-caching headers make every visit re-read the live cache counters instead of showing a
    // browser copy.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");



      out.write("\n\n");





      // Replaces the ISO-8859-1 content type set above with the configured charset, which is also
      // echoed in the meta tag of the head.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');
      austin.context.AustinContext ctx= null;
      // Locking on the session stops two concurrent requests from one user from each creating and
      // storing its own context; without the lock one of them could work on a context that is then
      // replaced.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

  // When the user is not authenticated, the requested URI (after validateGotoURL) is stored as the
  // forward target, buffered output is dropped and the request is forwarded to the login page;
  // nothing else on this page runs.
  if (!((austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
  {
      FuzaoRequest aRequest = new FuzaoRequest(request);
      String aGotoURL = ctx.getGUIContext().validateGotoURL(aRequest.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(aGotoURL);

      out.write("\n");

      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
      return;    
  }

  // Everything up to the page footer runs in this try; any Throwable turns into the error script
  // in the catch, and the finally always closes the DB context and the performance log.
  try {     
    // This registration is paired with unregisterThread in the finally below.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest bld_aRequest = new FuzaoRequest(request);

    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    
      // The no-privilege and sign-out pages are exempt from the view check.
      boolean accessChecked = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
      // The user lacks access only when the security handler denies the "<pageId>__view" action
      // and the page is not one of the four listed exemptions.
      boolean noAccess = accessChecked && !((ISecurityAccessHandler)
        ctx.getSecurityContext()).hasAccess(
        ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

      // Access is also refused when the page is flagged Austin-only and the user is not an Austin
      // user.
      boolean noPriv = noAccess | (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

      // Pages whose id starts with HELP_ are not marked invalid even without privilege;
      // indexOf(...) != 0 means that prefix is absent. The body check further down reads the flag
      // set here.
      if ( noPriv &&
           ctx.getPageId( subMenu ).indexOf("HELP_") != 0)
      {
        // mark the page as not accessible for this user
        ctx.setValid(false);
      }                                           
    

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
      // initialTime is read by the footer script to report the time spent on the client.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

      // Started here and stopped in the footer, so the reported server time covers the header,
      // body and table but not the security checks above.
      AustinTimer timer = new AustinTimer();

      // An optional locale parameter of the form language_country_variant replaces the session
      // locale. For example, "en_US" gives language en, country US and an empty variant, and "fr"
      // gives only a language. StringTokenizer skips empty tokens, so "_US" yields language US.
      if ( null!= bld_aRequest.getParameter("locale") )
      {
        String locstr = bld_aRequest.getParameter("locale");

        String country = "", language = "", variant = "";

        StringTokenizer tok = new StringTokenizer (locstr, "_");

        if (tok.hasMoreTokens())
        {
          language = tok.nextToken();
          if (tok.hasMoreTokens())
          {
            country = tok.nextToken();
            if (tok.hasMoreTokens())
            {
              variant = tok.nextToken();
            }
          }
        }
        ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
      }
      // log some info
      if ((1&((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
        // Bit 0 of the user's log flag turns on activity logging. For Austin users the context's
        // selected company is recorded; for all others it is the user's own company.
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        int tmpCompanyId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, tmpCompanyId, subMenu, new java.util.Date())); 
      } // endif

      ctx.getLocalContext().setPage(subMenu);

      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      // When display_look is present, the GUI look is rebuilt before its style sheet is written
      // into the head.
      if ( null!= bld_aRequest.getParameter("display_look") )
        ctx.getGUIContext().buildLook(bld_aRequest.getParameter("display_look"));

    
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

 // initialize in seconds
 int sessionTimeoutValue = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);           
 // With the default of 1800 seconds the reminder window is 300 s, so the scripts below prompt
 // after (1800-300)*1000 = 1500000 ms and the message says 300/60 = 5 minutes. Integer division
 // means a window under 60 s shows 0 minutes.
 int reminderTime = sessionTimeoutValue / 6;

    
      // There are two forms of the reminder. On IE4 a form in a hidden iframe is posted. Otherwise
      // a small popup writes its own form, asks the user, posts to /blank.jsp and reschedules
      // through its opener. When the last post is more recent than the threshold, both reschedule
      // for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(reminderTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(reminderTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeoutValue-reminderTime) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 	
  // Builds the breadcrumb by walking from the current menu up to the root, each step wrapping the
  // cells built so far behind a new linked ancestor cell and a separator. For example, root R,
  // parent M and page C give R sep M sep C, with only C unlinked and stretched to full width.
  StringBuffer path = new StringBuffer();
  StringBuffer menuCell = new StringBuffer();
  TopMenu2 iterMenu = ctx.getMenu(subMenu);
  // The color scheme comes from the current menu and is used for every separator, ancestors
  // included.
  IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(iterMenu.getColorSchemeName());
  path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  menuCell.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  menuCell.append("<b><font color='#111111'>");
  menuCell.append( iterMenu.getMainPageName(ctx));
  menuCell.append("</font></b></td>");

  while (iterMenu.getParentMenu() != null )
  {
    iterMenu = iterMenu.getParentMenu();
    String aMenuName; 
    // The topmost menu is labelled by its name, every other ancestor by its main page name.
    if (null == iterMenu.getParentMenu())
      aMenuName = iterMenu.getName();
    else
      aMenuName = iterMenu.getMainPageName(ctx);
    StringBuffer tmp_menuCell = menuCell;

    menuCell = new StringBuffer();
    menuCell.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    menuCell.append(ctx.getPageURL(iterMenu.getMainPageId())); 
    menuCell.append("'><b><font color='#111111'>");
    menuCell.append(aMenuName);
    menuCell.append("</font></b></a></td>");
    menuCell.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx)+ "</td>");
    menuCell.append(tmp_menuCell);
  }
  
  path.append(menuCell);
  path.append("</tr></table>");
 
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages flagged for bookmarking push a link into the left frame's last-visited list, and the
// nested null checks make the script do nothing when that frameset is absent. The anchor passes
// through escapeForJS because it sits inside a single-quoted JS string.
if (ctx.getPageAddFlag(subMenu))
{
  String url = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" ;
  String title = ctx.getPageTitle(subMenu);
  String params = "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+title+"</td></a>";
  url += params;

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(url));
      out.write("');\n           }\n        }\n    }\n");

}

      // Copies the breadcrumb into the parent document's path_of_active_page element when that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
  // The invalid flag comes from the privilege check at the top. It is reset right after the
  // warning so the session-scoped context does not refuse the next page.
  if (!ctx.isValid()) { // user does not have proper privilege to access page
    // show user warning
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    // restore the valid flag
    ctx.setValid(true);
  } else { // user has proper privileges for this page

      out.write("\n");
      // The hidden doit and cache_type fields carry every action of this page: flushCache posts
      // doit=flush_cache, refreshDisplay posts an empty doit, and displayCache posts a new
      // cache_type.
      out.write("\n<form method=post name=spec_cache_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_CACHE));
      out.write("'>\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=cache_type value='");
      // escape the reflected request value for the HTML attribute
      String cacheTypeParam = bld_aRequest.getParameter("cache_type");
      // The ampersand is replaced first so the entities made by the later replacements are not
      // escaped twice. When the parameter is missing, JspWriter.print of a null String writes the
      // text null.
      out.print(cacheTypeParam == null ? null : cacheTypeParam.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
      out.write("'>\n</form>\n\n\n<script language=\"JavaScript\">\n    function flushCache()\n    {\n        var formObj = document.spec_cache_form;\n        formObj.doit.value = 'flush_cache';\n        formObj.submit();\n        return true;\n    }\n\n    function refreshDisplay()\n    {\n        var formObj = document.spec_cache_form;\n        formObj.doit.value = '';\n        formObj.submit();\n        return true;\n    }\n\nfunction displayCache(val)\n{\n    var formObj = document.spec_cache_form;\n    formObj.doit.value = '';\n    formObj.cache_type.value = val;\n    formObj.submit();\n    return true;\n}\n\n</script>\n\n\n");

  // Validate and process any posted form values
  // todo.  change to point to table class.

      out.write("\n\n");

  String doit = bld_aRequest.getParameter("doit");
  // A missing or unrecognized db name leaves the enum null, and the page then falls back to
  // SPEC_ENUM.
  austin.enum_.Enum cache_type = ObjectCacheType.getEnumFromDbName(bld_aRequest.getParameter("cache_type"));
  if (cache_type == null)
  {
    cache_type = ObjectCacheType.SPEC_ENUM;
  } // endif

  ICache cache = null;
  // use the spec_enum as default
  switch (cache_type.num)
  {
    // The enum number selects the cache: 0 is the spec loader, 1 the lookup tables, 2 and 3 the
    // role and access caches of the current user's security handler, and 4 the attribute groups.
    case 0:
        cache = SpecLoader.getInstance();
      break;

    case 1:
        cache = LookupTableCache.getInstance();
      break;

    case 2:
        cache = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRoleCache();
      break;

    case 3:
        cache = ((ISecurityAccessHandler)ctx.getSecurityContext()).getAccessCache();
      break;

    case 4:
        cache = AttrGroupCache.getInstance();
      break;
  } // end switch
	    
  // The flush runs before the counters are read, so the statistics and list shown reflect the
  // cache after the flush.
  if ("flush_cache".equals(doit))
  {
    cache.flushCache();
  } // endif
  ButtonList buttons = new ButtonList();

	
  // display cache statistics
  int cacheSize = cache.getCacheSize(); // maximum number of objects cached
  int cachedObjectCount = cache.getCachedObjectCount(); // number of loaded objects in the cache
  long cacheHits = cache.getCacheHits();  // counter for the number of times an object is retrieved
  long cacheRequests = cache.getCacheRequests();  // counter for the number of cache requests
  // cacheHits*100 is computed as a long, then divided as a double and rounded. For example, 37
  // hits out of 50 requests gives 3700/50 = 74. With zero hits and zero requests the division
  // yields NaN, which Math.round turns into 0.
  long hitPercentage = Math.round((double) (cacheHits*100)/cacheRequests);
    
      out.write("\n<br>\nMost recently used objects are at the top of the list.<br>\nObjects in cache: <b>");
      out.print(cachedObjectCount);
      out.write("</b><br>\nMaximum number of objects cached: <b>");
      out.print(cacheSize);
      out.write("</b><br>\nCache hits: <b>");
      out.print(cacheHits);
      out.write("</b><br>\nCache requests: <b>");
      out.print(cacheRequests);
      out.write("</b><br>\nCache hit percentage: <b>");
      out.print(hitPercentage);
      out.write("%</b><br><br>\n<hr>\n\n");

  try {

    
    // A null array means the cache cannot list its objects, and the empty-table message tells that
    // case apart from an empty cache.
    ICacheable [] objects = cache.getCachedObjects();
    String [] row_data = { "   ", "Name", "Version"};
    String [] header_col_widths = { "40", null, null};
    TableBean aTable = new TableBean(bld_aRequest, ctx, subMenu, cache_type.toString(ctx) + " Cache", row_data.length, row_data, header_col_widths, "");
    if (null != objects)
      aTable.setMsgIfEmpty("Cache is empty.");
    else
      aTable.setMsgIfEmpty("Content not available for this cache.");
    aTable.setPageSize(25);

    if (null!= objects)
    {
      // Walks the array from its end, so the last element is listed first as number 1; with three
      // objects, indices 2, 1 and 0 get numbers 1, 2 and 3. Each object must implement INamed and
      // IVersioned, otherwise the casts throw and the catch below prints an error in place of the
      // table.
      for( int i=objects.length-1; i>=0; i-- )
      {
         ICacheable anObject = objects[i];
         row_data[0] = (objects.length - i) + "";
         row_data[1] = ((INamed)anObject).getName();
         row_data[2] = ((IVersioned)anObject).getVersionId() + "";

         // The same row_data array is refilled for each object before addRow.
         aTable.addRow(row_data);
      } // end for
    } // endif

    out.println(aTable.displayTable());
    out.println(TableBean.displayForm(ctx, bld_aRequest, subMenu));
  } catch (Exception exc) {
    // A failure while building the table is printed in the page instead of reaching the outer
    // error redirect, so the buttons below are still rendered.
    exc.printStackTrace();
    out.println("Error geting information for " + cache_type.toString(ctx) + " Cache information " + exc);
  }


  String refresh_onclick = "onclick='refreshDisplay(); return false'";
  String flush_onclick = "onclick='flushCache(); return false'";
  String select_onchange = "displayCache(this.value); return false";
  // Labels come from getStrValues and option values from getDbNames, so the chosen value posts
  // straight back as cache_type; setValue keeps the current cache selected.
  SelectInputCtrl select_cache = new SelectInputCtrl(ctx, "selectCache", ObjectCacheType.getStrValues(ctx), ObjectCacheType.getDbNames(), true, false);
  select_cache.setProperty("onchange", select_onchange);
  select_cache.setValue(cache_type.db);
  // build buttons
  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_REFRESH), "Refresh", refresh_onclick, true));
  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, "Flush Cache", flush_onclick, true));
  buttons.addButton("Display cache for:  " + select_cache.toString());

      out.write("\n\n");
       out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));     
      out.write("\n");
       out.print(buttons.display());     
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

  }

  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Starts the performance line from initialTime in the head; the server part is appended
      // below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  try {
    // Failures in timing or in the performance update are only printed, so they never lead to the
    // error page.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    // update the count
    AustinPerformance.update(subMenu, timer.getDiff());
  } catch (Throwable exc) {
      exc.printStackTrace();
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

  } catch (Throwable exc) {
    // The default error output is a script that sends the top window to the static error page.
    String warningForward = "<script language=\"JavaScript\">\n" +
           "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
           "</script>\n";    

    try {
      // Errors that are not AustinExceptions are logged with their stack trace before the page
      // output is decided.
      if (!(exc instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", exc);

      // When exception_visible is "true" in the configuration and the user is an Austin user, the
      // full stack trace is rendered in place of the redirect.
      if ("true".equals(Configuration.getValue("exception_visible", "")) &&
        ctx.isAustin()) {
        CharArrayWriter caw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(caw);
        exc.printStackTrace(pw);
        warningForward = UtilBean.showError(ctx, caw.toString());
        pw.close();
      } // endif

    } catch (Throwable ex) {
    } finally {
      // Printed in a finally so the redirect or the trace reaches the browser even if logging or
      // formatting throws; the empty catch above swallows such failures.
      out.println(warningForward);
    }

  } finally{
    try {
      // The DB context is cleaned before a transaction is opened, so the performance log dump runs
      // in its own transaction, which is committed, or rolled back when any step throws.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

      ctx.getDBContext().useTransaction();

      ctx.getPerfLog().dump();

      ctx.getDBContext().commit();
    } catch (Throwable exc) {
      // Rollback connections
      ctx.getDBContext().rollback();
      exc.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
    } finally {
      // cleanUp runs again on every path so the context holds no open work after the request.
      ctx.getDBContext().cleanUp();
    }

    // Unregisters the thread registered at the start of the try, after the DB work is closed.
    FuzaoThread.unregisterThread();
  }

  // A forward requested during the page through the GUI context runs only after cleanup and
  // commit, and buffered output is cleared so only the target's response is sent.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
  {
    // Builds the query string from the forward parameters: the first pair gets "?" and the rest
    // "&", in HashMap iteration order, so {a=1, b=2} may give ?a=1&b=2. Keys and values are
    // appended as they are.
    StringBuffer params = new StringBuffer("") ;
    HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != jspForwardParams)
    {
      if (jspForwardParams.size() > 0)
      {
        int i = 0;      
        Set keys = jspForwardParams.entrySet();
        for (Iterator it = keys.iterator(); it.hasNext(); i++)
        {
          Map.Entry entry = (Map.Entry)it.next();
          String key = (String) entry.getKey();
          String value = (String) entry.getValue();
          if (i == 0)
            params.append("?" + key + "=" + value + "");
          else
            params.append("&" + key + "=" + value + "");
        }
      } // end if
    } // Map is valid
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL()  + "" + params.toString()); 
    return; 
  } else
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n");

    } catch (Exception exc) {
      // Standard page-exception handling drops any buffered output and hands the exception to the
      // page context; Errors are rethrown and other Throwables are wrapped in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(exc);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes the remaining buffered output and releases the page context on every path,
      // including after a forward.
      if( out instanceof JspWriterImpl )
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null ) 
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
