/*
 * Renders an HTML page that compares one catalog item's attribute values and category mappings
 * between two versions of the session's catalog. Each request runs through _jspService, which
 * fetches or creates the session-scoped AustinContext and forwards to the login page when its
 * security context is invalid. It then checks view access and writes the head, the breadcrumb and
 * a session-timeout script, followed by the comparison table and a footer with timing data. Any
 * Throwable in the main block becomes a script that sends the top window to the static error page,
 * and a finally block writes the performance log and releases the DB context. The static subMenu
 * page id keys access checks, menus, activity logging and performance labels throughout.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.context.AustinContext;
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
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webactions.gen.ViewItemDiffsWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.IItem;

import trigo_element.common.EntryNode;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet class that the JSP container calls through _jspService; getCategoriesTable is a helper
 * used only for the categories row of the comparison table.
 */
public class cat_item_differences extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Page id for this screen, used for access checks, the breadcrumb, bookmark links, the
     * activity log and every performance label; it is static, so all instances and requests share
     * it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES;

/**
 * Set once by _jspx_init; nothing else in the class reads it.
 */
private boolean _jspx_inited = false;

  /**
   * Builds one properties-style TableBean with a row for every full path of every category in the
   * list, so a category reachable by two paths yields two rows. A null or empty list yields a
   * single row holding the "No category mappings found." text. The result is HTML that is later
   * placed in a cell of the outer table.
   */
  private String getCategoriesTable(AustinContext ctx, HttpServletRequest 
    request, ArrayList categories) throws AustinException {
    TableBean table2 = new TableBean(request, ctx, subMenu, "", 
        3, null, null, "");

    table2.setType(TableBean.TYPE_PROPERTIES);

    if(categories != null && categories.size() > 0) {
      for(int i2 = 0; i2 < categories.size(); i2++) {
        ICategory tm1 = (ICategory) categories.get(i2);
        // The private-use character acts as a temporary path separator; it is swapped for the
        // delimiter image tag after escaping.
        ArrayList fullPaths = tm1.getFullPaths("\uf8ff",
            true);
        for(int i = 0; i < fullPaths.size(); i++) {
          String fullPath = (String) fullPaths.get(i);

          // Escaping must come before the replacement below, or the inserted img markup would
          // itself be escaped and show up as text.
          fullPath = StringUtils.escapeForHTML(fullPath);
          fullPath = StringUtils.replaceString(fullPath,
              "\uf8ff",
              ctx.getImage(ResourceList.
                  CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).
              toString(-1, -1, 
                  "absmiddle"));
          // Each path is wrapped in its own one-cell table, so every path keeps its own box inside
          // the properties table.
          table2.addRow(new String[]{
              "<table cellspacing=1><tr><td>" + fullPath +
                          "</td></tr></table>"});
        }
      }
    } else {
      table2.addRow(new String[]{"No category mappings found."});
    }

    return table2.displayTable();
  }
  /**
   * Synchronized, so concurrent first requests set the flag only once; it has no other effect
   * here.
   */
  public final synchronized void _jspx_init()
      throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  /**
   * Handles each request: it sets up the page context, runs the login and access checks, renders
   * the page, and finally releases the page context and flushes output.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session-bound page context with an 8192-byte buffer and auto-flush on; the
      // buffer is what lets the later out.clear() calls discard output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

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
      out.write("\n");
      out.write("\n");
      out.write("\n");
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

// These three headers tell browsers and proxies not to cache the page, so each view shows current
// version data.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

    // Replaces the content type set above with the configured charset, which also appears in the
    // meta tag written later.
    response.setContentType ("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

    austin.context.AustinContext ctx = null;
    // Locking on the session means two concurrent requests in one session cannot each create and
    // store their own AustinContext; the first one stores it and the rest reuse it.
    synchronized (session) {
      ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){ 
        try {
          //BEGIN INSTANCE IMPLEMENTATION
          //  create
                                ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");

          //END INSTANCE IMPLEMENTATION
        } catch(ClassNotFoundException exc) {
          // Both failure paths wrap the cause in a ServletException, which the outer catch passes
          // to handlePageException.
          throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        } catch(Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
      out.write("\n");


  // An invalid security context sends the user to login; the validated request URI is stored first
  // so the user can be returned here after a successful login.
  if (!ctx.getSecurityContext().isValid()) 
{
  
  // request
   HttpServletRequest httpReq = new FuzaoRequest( request);
  // urlRedirect 
   String validatedGotoURL = ctx.getGUIContext().validateGotoURL( httpReq.getRequestURI() );
  // remember the target page after logging in successfully
   ctx.getGUIContext().setJSPForwardURL( validatedGotoURL );




      out.write("\n");
      // Buffered output must be discarded before forwarding, and return skips the whole page,
      // including the finally blocks below, which have not been entered yet.
      out.clear();
      pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
  return;
}
  try {

  // Registers this page for the current thread so exception handling can name it; it is paired
  // with FuzaoThread.unregisterThread in the finally block.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));  //  use in exceptions
  // httpReq 
      HttpServletRequest httpReq = new FuzaoRequest( request);

  ctx.getPerfLog().reset();
  ctx.getPerfLog().
      begin("Page::" + ctx.getPageURL(subMenu));

  // Since subMenu is this page's own id, the exemption comparisons are all true here, and the
  // result depends only on whether the user lacks the "<pageId>__view" action.
  boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
      !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(
      ctx.getPageId(subMenu) + "__view")) &&
      subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
      subMenu != ResourceList.PAGE_OBJ_RENDERER &&
             (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)&&
      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

  // Pages flagged Austin-only are blocked for contexts where isAustin() is false.
  boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

  if(noViewAccess || austinOnly) {
    // Only page ids that do not start with "HELP_" are blocked; indexOf returns 0 only for that
    // prefix. Clearing the valid flag makes the body show the privilege warning instead of data.
    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
      // valid = false 
       ctx.setValid( false );


    }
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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("</script>\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>");
      out.write("\n");

// Measures server time for the footer: it is stopped after the body, and its difference is
// reported in the page and added to AustinPerformance.
AustinTimer timer = new AustinTimer();

// set locale

if( null != httpReq.getParameter( "locale" ) ){
  // Splits the parameter on "_" into up to three parts; for example "de_CH" gives language "de",
  // country "CH" and an empty variant, and any extra parts are ignored.
  String locale = httpReq.getParameter( "locale" );
  String language = "";
  String country  = "";
  String variant  = "";

  java.util.StringTokenizer st = new java.util.StringTokenizer( locale, "_" );
  if( st.hasMoreTokens() ) {
    language = st.nextToken();
    if( st.hasMoreTokens() ) {
      country = st.nextToken();
      if( st.hasMoreTokens() ) {
        variant = st.nextToken();
      }
    }
  }
  // set appropriate locale to the localecontext
  ctx.getLocaleContext().setLocale( new Locale( language, country, variant ) );
}

// log page
if( (1 & ctx.getSecurityContext().getLogFlag()) == 1 ) { 
  // Only bit 0 of the log flag controls page logging; a flag of 3 logs and a flag of 2 does not.
  int userId = ctx.getSecurityContext().getUserId();
  // For Austin users the row records the context's current company rather than the user's own
  // company id.
  int logCompanyId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();

  GenSecLogUseractivityTable.insert( ctx,  new GenSecLogUseractivity( userId, logCompanyId, subMenu , new Date() ) );
}

// set local subMenu = Page
ctx.getLocalContext().setPage(subMenu);

// Performance sections nest: Page is opened earlier, Header closes before Body opens, and Page
// closes in the outer finally.
ctx.getPerfLog().
    begin("Page::Header::"+ctx.getPageURL(subMenu));

// Rebuilds the look before its style sheet is printed into the head below, so the chosen look
// applies to this response.
if( null != httpReq.getParameter( "display_look" ) ){ 
// generate the style sheet of the appropriate color
  ctx.getGUIContext().buildLook( httpReq.getParameter( "display_look" ) );
}

      out.write("\n\n\n<html>\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write("\n");
      out.print(UtilBean.getHeadFont());

      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n");
      out.write("\n");

      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
      out.write("\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n");
      out.write("\n\n");

      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());

      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));

      out.write("\n\n");

//
// the following checks the session value and sets a javascript to reset the session before it
// times out.  Schedule this from reading session value which defaults to 1800 seconds
//
int timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60 );
// Example with the 1800-second fallback: checkPoint is 300, the script waits (1800-300)*1000 =
// 1,500,000 ms after the last post, and the prompt says 300/60 = 5 minutes.
int checkPoint = timeout/6; // warn the user a sixth of the timeout before the session times out

      out.write("\n<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((timeout-checkPoint)*1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print(checkPoint/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      // After the user confirms, the check is rescheduled a full interval ahead; otherwise the
      // else branch waits only the time left until the threshold.
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout-checkPoint)*1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout-checkPoint)*1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((timeout-checkPoint)*1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(checkPoint/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout-checkPoint)*1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout-checkPoint)*1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // The IE4 path submits the reset form into a hidden iframe; other browsers get a small popup
      // that asks the user and then closes itself.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout-checkPoint)*1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout-checkPoint)*1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");

      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write("\n");
      out.print(UtilBean.getToolbarPos(ctx));

      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
      out.write("\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n");
      out.write("\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  StringBuffer path = new StringBuffer();
  StringBuffer link = new StringBuffer();
  // Builds the breadcrumb by walking from this page's menu up through its parents, putting each
  // parent's link and a separator in front of what has been built so far.
  TopMenu2 tmp = ctx.getMenu(subMenu);
  IColorScheme color = ctx.getGUIContext().getColorScheme( tmp.getColorSchemeName() );

  path.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  String title = tmp.getMainPageName(ctx);
  String url = "";

  link.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  link.append("<b><font color='#111111'>");
  link.append(title);
  link.append("</font></b></td>");

  // Example: menu C under B under A first yields "C" in bold, then "B > C", then "A > B > C", with
  // B and A as links into rightframe.
  while (tmp.getParentMenu() != null)
  {
    tmp = tmp.getParentMenu();

    // The top menu, which has no parent, is shown by its name; every other level uses its main
    // page name.
    title = (null == tmp.getParentMenu())? tmp.getName():tmp.getMainPageName(ctx);
    url = ctx.getPageURL(tmp.getMainPageId());
    // The old buffer is kept in temp and appended after the new parent cell, so the cells end up
    // in order from root to leaf.
    StringBuffer temp = link;
    link = new StringBuffer();

    link.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    link.append(url);
    link.append("'><b><font color='#111111'>");
    link.append(title);
    link.append("</font></b></a></td>");

    // add separator within the path
    link.append("<td valign='middle'>");
    link.append( color.getSeparatorImgTag(ctx) );
    link.append("</td>");

    link.append(temp);

  }

  path.append( link );

  path.append ("</tr></table>");


      out.write("\n");
      out.write("\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");
      out.write("");

  // Pages with the add flag register a "last visited" link through nested frames; each frame level
  // is null-checked so the script does nothing outside the expected frameset.
  if( ctx.getPageAddFlag(subMenu) ){

      String linkStr = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";


      out.write("\n");
      out.write("   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n");
      out.write("   var trigoframe = top.frames[0];\n");
      out.write("    if (trigoframe != null)\n");
      out.write("    {\n");
      out.write("        var contentframe = trigoframe.frames[0];\n");
      out.write("        if (contentframe != null)\n");
      out.write("        {\n");
      out.write("           var leftfrm = contentframe.frames[0];\n");
      out.write("           if (leftfrm != null\n");
      out.write("               && leftfrm.LastVisitedModule != null\n");
      out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
      out.write("           {\n");
      out.write("               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link HTML is escaped for a single-quoted JS string literal.
      out.print(StringUtils.escapeForJS(linkStr));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("");

  }

      out.write("\n");
      // Pushes the breadcrumb into the parent document's path_of_active_page element when one
      // exists.
      out.write("\nif (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString() );
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

ctx.getPerfLog().
    end("Page::Header::"+ctx.getPageURL(subMenu));
ctx.getPerfLog().
    begin("Page::Body::"+ctx.getPageURL(subMenu));

 // The valid flag reflects the access checks above; when it is false, only the warning paragraph
 // is rendered.
 if (ctx.isValid()) {

      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");

  //
  //  Process Request
  //
  ViewItemDiffsWA wa = new ViewItemDiffsWA(ctx, httpReq);
  // The item id and both version ids come from the request through ViewItemDiffsWA.
  int itemId = wa.getItemId();

  int versionId1 = wa.getVersionId1();
  int versionId2 = wa.getVersionId2();

  // ==========================================================================
  //
  //                          Navigation
  //
  BackLink backLink = new BackLink(httpReq);


  //
  //  Beans
  //
  CatalogBean ctg = SessionBeanBasket.getCtg(ctx);

  // Both versions come from the catalog currently held in the session's CatalogBean, so the item
  // is compared within one catalog.
  ICatalog catalogVer1 = ctx.getCatalogMgr().getCatalogByIdVersion(ctg.getBean().getId(), versionId1);
  ICatalog catalogVer2 = ctx.getCatalogMgr().getCatalogByIdVersion(ctg.getBean().getId(), versionId2);

  // ==========================================================================
  //
  //                          SCREEN OBJECTS
  //


  //
  // display data
  //

  //      1. display first version and second version name.
  //      2. display attributes for each version for the same item aside.
  //
  // prepare data headers: display versions names

  String versionName1 = ctx.getCatalogMgr().getVersionDisplayName(catalogVer1, versionId1);

  IItem itemVer1 = catalogVer1.getItemById(itemId);

  String versionName2 = ctx.getCatalogMgr().getVersionDisplayName(catalogVer2, versionId2);

  IItem itemVer2 = catalogVer2.getItemById(itemId);

  // The set holds the attribute nodes of both item versions, so an attribute present in only one
  // version still gets a row.
  HashSet intersection = itemVer1.getUnionOfAttributes(itemVer2);
  String str3 = "";

  String[] headerCells = {
    str3 + ctx.getMessage( ResourceList.CATALOG_INFO_ITEM_DIFF_ATTRIBUTE_TXT, null ) + "",
    versionName1,
    versionName2
  };

  //  build display table
  TableBean table = new TableBean(httpReq, ctx, subMenu,
      str3
                                  + ctx.getMessage(
      ResourceList.CATALOG_INFO_ITEM_DIFFERENCES_TXT,
                                      null) + "",
                                  3, headerCells,
                                  null, "");

  // iterate over the union of attributes; rows reuse the header array
  String[] strings = headerCells;


  Iterator iter = intersection.iterator();
  // Locale visibility is checked against version 1's catalog id; it is the same catalog for both
  // versions.
  Set validLocalesForUserForCatalog = ctx.getSecurityContext().getValidLocalesForUserForCatalog(catalogVer1.getId());

  while(iter.hasNext()) {
    EntryNode node = (EntryNode) iter.next();
    // Attributes the user may not see in any of their valid locales are skipped and get no row.
    if (!node.getNode().bDisplayNodeForLocale( ctx, validLocalesForUserForCatalog )) continue;

    int nodeId = node.getId();

    strings[0] = node.getNode().getEntryNodeDisplayName(ctx);
    // Values are concatenated with "" and HTML-escaped before being compared below, so the
    // comparison works on the escaped text.
    strings[1] = StringUtils.escapeForHTML("" + itemVer1.getAttributeValue(nodeId));
    strings[2] = StringUtils.escapeForHTML("" + itemVer2.getAttributeValue(nodeId));

    if(strings[1] == null && strings[2] == null) {
      strings[1] = "";
      strings[2] = "";
    } else if(strings[1] == null) {
      strings[1] = "";
      strings[2] = "<b>" + strings[2] + "</b>";
    } else if(strings[1] == null) {
      strings[1] = "<b>" + strings[1] + "</b>";
      strings[2] = "";
    } else {
      // Differing values are bolded on both sides, for example "Red" vs "Blue" gives <b>Red</b>
      // and <b>Blue</b>; equal values stay plain.
      if(!strings[1].equals(strings[2])) {
        strings[1] = "<b>" + strings[1] + "</b>";
        strings[2] = "<b>" + strings[2] + "</b>";
      }
    }
    table.addRow(strings);
  }
 try {   // a failure here must not break the page
  // The categories row reuses the same array, with a bold label in the first cell and a nested
  // categories table for each version.
  strings[0] = "<b>" + ctx.getMessage(
    ResourceList.CATALOG_INFO_ITEM_DIFF_LIST_OF_CATEGORIES_TXT, null) +
               "</b> ";
  ArrayList cat1 = itemVer1.getCategories();
  ArrayList cat2 = itemVer2.getCategories();

  strings[1] = getCategoriesTable(ctx, httpReq, cat1);

  strings[2] = getCategoriesTable(ctx, httpReq, cat2);
  table.addRow(strings);
 } catch (Exception e) {
   // Category errors are only logged under this logger name, and the table is still printed
   // without that row.
   Logger.getLogger("jsp.cat_add_mod_item").
      error("Error displaying categories in item differences");
 }

  out.println(table.displayTable());


      out.write("\n\n\n\n\n\n\n\n");
      // The back link and the form from TableBean follow the table.
      out.print( 
  backLink.displayBackTable(ctx) 
);
      out.write("\n");
      out.print( 
  TableBean.displayForm(ctx, httpReq, subMenu) 
);
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");


 }else{


      out.println(
ctx.getGUIContext().
        getLook().startParagraph(subMenu, "Warning", -1) );
      out.println(
"You do not have privilege to access this page.<br>" );
      out.println( 
ctx.getGUIContext().getLook().endParagraph() );

  // The valid flag lives in the session-scoped context, so it is reset here; otherwise later pages
  // in the session would also show the warning.
  ctx.setValid(true);
}
  ctx.getPerfLog().
      end("Page::Body::"+ctx.getPageURL(subMenu));

      out.write("\n\n");
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");


// A failure while reporting timing is only printed, so the rest of the footer is still written.
try {
   timer.stop();
   // The server time is appended to the sPerformance JS string started just above.
   out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

  // add to accumulated performance data to measure the performance
  // of the application
  AustinPerformance.update( subMenu, timer.getDiff() );
}
catch(Throwable t) {
  t.printStackTrace();
}

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n\n");
 out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu)); 
      out.write("       \n\n");
      out.write("</body>\n");
      out.write("</html>\n");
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

} catch (Throwable t) {

   // The default response is a script that moves the top window to the static error page.
   String redirect =
        "<script language=\"JavaScript\">\n" +
       "top.document.location.href = \"" + Tools.getURL(ctx,
      ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
       "</script>\n";

    try {
      //
      // useful for Austin
      //

      if(!(t instanceof AustinException)) {
        // Only exceptions that are not AustinExceptions are logged here.
        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
      }


     // The stack trace is shown on the page only when exception_visible is "true" and the context
     // is Austin; otherwise the redirect script stands.
     if( "true".equals( Configuration.getValue( "exception_visible", "" ) ) && ctx.isAustin() ){
       CharArrayWriter cw = new CharArrayWriter(1000);
       PrintWriter pw = new PrintWriter(cw);

       t.printStackTrace(pw);
       redirect = UtilBean.showError( ctx, cw.toString() );
       pw.close();
     }

    }catch(Throwable t2){

      //
      // discard this exception, user should see an error page.
      //

    }finally{

      // Printed in finally, so the user still gets the error redirect even if the logging or
      // stack-trace formatting above fails.
      out.println( redirect );
    }

} finally {
  // Order matters: pending DB work is cleaned up, the outer Page section is closed, and then the
  // performance log is dumped inside its own transaction and committed.
  try {
    ctx.getDBContext().cleanUp();

    ctx.getPerfLog().
        end("Page::"+ctx.getPageURL(subMenu));

    // update performance log information
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();

  } catch (Throwable t) {

    // If the dump or commit fails, the transaction is rolled back and the error is logged; cleanUp
    // then runs in either case.
    ctx.getDBContext().rollback();
          // useful for Austin
          t.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", t);

  } finally {
    ctx.getDBContext().cleanUp(); 
  }
  // Ends the thread registration made by registerJSP at the start of the main block.
  FuzaoThread.unregisterThread();
}


  // A forward URL set on the GUI context during the request replaces this page's output.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    // add parameters to forward parameters if exists

    StringBuffer sb = new StringBuffer( "" );
    // Builds the query string from the forward parameters: the first entry gets "?" and the rest
    // get "&", so {a=1, b=2} becomes "?a=1&b=2" in HashMap iteration order.
    HashMap hm = ctx.getGUIContext().getJSPForwardParams();
    if( null != hm && hm.size() > 0 ){

      int i = 0;
      Map.Entry mapEntry;
      Set set = hm.entrySet();
      for (Iterator iterator = set.iterator(); iterator.hasNext(); i++) {
        mapEntry = (Map.Entry) iterator.next();
        String key = (String) mapEntry.getKey();
        String value = (String) mapEntry.getValue();

        if( i == 0 ){
          sb.append( "?" + key + "=" + value + "" );
        }else{
          sb.append( "&" + key + "=" + value + "" );
        }
      }
    }


      // Clearing the buffer drops the rendered page before forwarding.
      out.clear();
      pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + sb.toString() + "" );
      return;
  }

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception ex) {
      // Buffered partial output is discarded so the container's error page is not mixed with it.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      // Errors are rethrown unchanged, and any other Throwable is wrapped in a ServletException.
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
      // Flushes output and returns the page context to the factory on every path, including the
      // early returns after a forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
