/*
 * Renders and processes one categorization map page. It shows a map's name, file specification and
 * category hierarchy, lists the map's mapping rules with the categories each rule maps to, and
 * saves the map or deletes a selected rule when the form posts back to itself. The request method
 * first makes sure the session holds a context object and the user is signed in. It then checks
 * view access, writes the shared header, session-timeout script and breadcrumb, and only after
 * that handles the doit command and draws the body. State passes between requests only through
 * hidden form fields and the back-link chain, and the embedded scripts set doit and the form
 * action before each submit. A finally block releases database resources and records timings, and
 * a forward set on the GUI context then replaces the page output.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.SpecTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCmcCategmapCategories;
import austin.gendb.GenCtgCmcCategmapCategoriesTable;
import austin.gendb.GenCtgCmdCategmapDetail;
import austin.gendb.GenCtgCmdCategmapDetailTable;
import austin.gendb.GenCtgCtmCategorizationMap;
import austin.gendb.GenCtgCtmCategorizationMapTable;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_content.controls.CatalogCtrls;
import trigo_content.controls.SpecsCtrl;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.ISpec;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * JSP page servlet built on Jasper's base class, so the container calls _jspService once per
 * request and all page logic runs inside that one method.
 */
public class ctm_detail extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page identifier used throughout: it selects the menu and breadcrumb, the access check, page
     * URLs, the activity-log record and the performance-log keys.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTM_DETAIL;

    /**
     * Source-control keyword strings kept as constants; nothing in this page reads them.
     */
    static     final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/ctm_detail.jsp#1 $";
    static     final String cvsTagName = "$Name$";

    /**
     * Command tokens shared between the Java handling and the emitted JavaScript. rDELE is handled
     * by this page itself, while rEDIT and rINSE are posted to the rule detail page, so changing a
     * value means changing the page that reads it too.
     */
    static String rEDIT = "edit_cmd";
    static String rDELE = "dele_cmd";
    static String rINSE = "inse_cmd";


  /**
   * One-time init flag, guarded by the synchronized _jspx_init so concurrent first requests set it
   * only once.
   */
  private boolean _jspx_inited = false;

  /**
   * Only flips the init flag; it holds no other setup.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
  if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

    // HTML-escapes a value echoed into page text or a quoted attribute
    private static String escapeAttr(String value) {
        // A null value passes straight through as null instead of becoming an empty string.
        if (value == null) {
            return null;
        }
        // Both quote kinds are escaped so the result fits single- or double-quoted attributes,
        // e.g. a'b"c becomes a&#39;b&quot;c.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
   * Single entry point per request: it sets up the JSP page context, forwards to login when
   * needed, and otherwise renders header, body and footer, with nested try blocks for page-level
   * errors and resource cleanup.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    // The outer try hands any Exception to the page context's error handling and releases the page
    // context in its finally, so that happens on every path.
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Page context is created with session support, an 8192-character buffer and auto-flush, so
      // output can still be cleared before a forward as long as less than one buffer has been
      // written.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
out.write("\n\n");
out.write("\n\n"); out.write("\n");
out.write("\n\n\n");
out.write("\n\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n");

    // No-cache headers keep browsers and proxies from reusing an old copy, so every visit reruns
    // the access check and reads current data.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n\n\n");
	// Replaces the content type set above with the configured application charset, the same value
	// echoed in the meta tag further down.
	response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
out.write('\n');
	  AustinContext austinContext = null;
  // Scope 3 is the session scope, so one context object is shared by all pages of a session.
  // Locking on the session stops two concurrent first requests from each creating and storing a
  // separate context.
  synchronized (session) {
    austinContext = (AustinContext) pageContext.getAttribute("ctx", 3);
    if (austinContext == null) {
      try {
        // Created through Beans.instantiate with this class's loader. A failure is wrapped in a
        // ServletException, so the page never runs without a context.
        austinContext = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      }
      catch (Exception e) {
	throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
      }
      pageContext.setAttribute("ctx", austinContext, 3);
    }
  }
out.write('\n');

                // Users who are not signed in never reach the page logic. The current URI is
                // remembered as the return target and the request is forwarded to the login page
                // instead.
                if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid()) {
                    HttpServletRequest req = new austin.appsvr.current.context.FuzaoRequest(request);
                    // The URI goes through validateGotoURL before being stored, so only the
                    // validated form is used as the return address after login.
                    String sGotoURL = austinContext.getGUIContext().validateGotoURL(req.getRequestURI());
                    austinContext.getGUIContext().setJSPForwardURL(sGotoURL);
	            // Clearing the buffer drops the whitespace written so far, because a forward needs
	            // the response not yet committed.
	            out.write("\n"); out.clear();
                    pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                } else {
            try {
                // Registers this request's page with the thread helper; the outer finally
                // unregisters it, so the two calls always pair.
                FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
                FuzaoRequest request1 = new FuzaoRequest(request);

                // The performance log lives in the session-wide context, so it is reset first to
                // drop entries from the previous request before the page-level timer begins.
                austinContext.getPerfLog().reset();
                austinContext.getPerfLog().begin(new StringBuffer().append("Page::").append(austinContext.getPageURL(subMenu)).toString());
                // View access is denied when the user lacks the page's "__view" action and the
                // page is not one of the listed always-open pages such as sign-out or
                // no-privilege.
                boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                 subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
                                 !((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) &&
                                 subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                 subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                                 subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                 subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

                // Pages flagged as internal-only are blocked for users whose context does not
                // report isAustin.
                boolean bAustinOnly = austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin();
                // indexOf("HELP_") != 0 exempts only page ids that start with HELP_; an id merely
                // containing it elsewhere is still checked.
                if ((noViewAccess || bAustinOnly) && austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
                    // Marks the shared context invalid instead of stopping here; the header is
                    // still drawn, and the body branch below shows a warning and resets the flag.
                    austinContext.setValid(false);
                }

	        // Tells the GUI context which page is active so menus and looks built later use this
	        // page.
	        austinContext.getGUIContext().setCurrentSubMenu(subMenu);

                // Company of the current context, used below as the activity-log company for
                // internal users.
                int iCompanyId = austinContext.getCompanyId();

out.write("\n\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Server-side timer started here and stopped in the footer, where its difference
                // is printed into the page and sent to the performance statistics.
                AustinTimer timer = new AustinTimer();

                // An optional locale parameter switches the session locale before any localized
                // text is written.
                if (null != request1.getParameter("locale")) {
                    String sInputLocale = request1.getParameter("locale");
                    String sCountry = "";
                    String sLanguage = "";
                    String sVariant = "";
                    // Splits on underscores into at most language, country and variant. For
                    // example "en_US" gives ("en","US",""), "fr" gives ("fr","",""), and an empty
                    // value gives three empty parts.
                    StringTokenizer st = new StringTokenizer(sInputLocale, "_");

                    if (st.hasMoreTokens()) {
                        sLanguage = st.nextToken();
                        if (st.hasMoreTokens()) {
                            sCountry = st.nextToken();
                            if (st.hasMoreTokens()) {
                                sVariant = st.nextToken();
                            }
                        }
                    }
                    Locale requested = null;
                    requested = new Locale(sLanguage, sCountry, sVariant);
                    austinContext.getLocaleContext().setLocale(requested);

                }
                // log the page visit when the user's activity logging bit is set
                if (1 == (1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag())) {
                    int iUserId = ((IUserData)austinContext.getSecurityContext()).getUserId();
                    // Internal users are logged against the context's current company, other users
                    // against their own company.
                    int iCompId = austinContext.isAustin() ? iCompanyId : ((IUserData)austinContext.getSecurityContext()).getCompanyId();
                    // One activity row per page hit, holding the user, company, this page's id and
                    // the current time.
                    GenSecLogUseractivity activity = new GenSecLogUseractivity(iUserId, iCompId, subMenu, new Date());
                    GenSecLogUseractivityTable.insert(austinContext, activity);
                }
                austinContext.getLocalContext().setPage(subMenu);
                austinContext.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(austinContext.getPageURL(subMenu)).toString());
                
                // An optional display_look parameter rebuilds the GUI look before the stylesheet
                // from that look is written below.
                if (null != request1.getParameter("display_look")) {
                    austinContext.getGUIContext().buildLook(request1.getParameter("display_look"));
                }
out.write("\n\n\n");
out.write("<html>\n");
out.write("<head>\n");

out.write("<title>");
// Title text comes from the menu tools for this page id.
out.print( Tools.displayTitle(austinContext, subMenu));
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");

out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( austin.util.Const.CHARSET_VALUE);
out.write("\">\n");

out.write('\n');

out.print(austin.jspTools.UtilBean.getHeadFont());

out.write("\n");
out.write("<script src=\"/js/tools.js\"></script>\n");
out.write("\n");

out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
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
out.write("\n");
out.write("\n");

out.print( austinContext.getGUIContext().getLook().getStyleSheet() );
out.write("\n");
out.write('\n');
out.print(austin.jspTools.UtilBean.getAppFont(austinContext));
out.write("\n\n");

    // Inactive interval is read in seconds, defaulting to 1800 when the setting is missing or not
    // a number. The warning fires one sixth of the interval before timeout.
    int inactive_interval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
    // Integer division: 1800 gives 300, so the scripts wait (1800 - 300) * 1000 = 1500000 ms after
    // the last post and then warn of a timeout in 300 / 60 = 5 minutes.
    int reset_time = inactive_interval/6;

out.write("\n<script language=\"JavaScript\">\n");
out.write("\n");
out.write("\n");
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
// Seconds are turned into milliseconds here because the script compares against Date values in
// milliseconds.
out.print( (inactive_interval - reset_time)*1000);
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print( reset_time/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (inactive_interval - reset_time)*1000);
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (inactive_interval - reset_time)*1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (inactive_interval - reset_time)*1000);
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
out.print( reset_time/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (inactive_interval-reset_time)*1000);
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(  (inactive_interval-reset_time)*1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// IE4 submits a hidden form into a hidden iframe to keep the server session alive. Other browsers
// open a small popup window that asks and submits the same way, and both paths reschedule
// themselves after each reset.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (inactive_interval-reset_time)*1000);
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (inactive_interval-reset_time)*1000);
out.write(");\n");
out.write("    }\n");
out.write("</script>\n");

out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
out.write("\n");

// Toolbar position settings come from UtilBean for this context and are written before the dock
// bar script that follows.
out.print( austin.jspTools.UtilBean.getToolbarPos(austinContext) );
out.write("\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n");
out.write("\n");
out.write("</head>\n");
out.write("\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb table shown in the parent frame. pathPiece starts with the current page as
// a bold, unlinked cell, and each loop turn puts a parent menu link and a separator in front of
// it.
StringBuffer mnu = new StringBuffer();
StringBuffer pathPiece = new StringBuffer();
TopMenu2 submenu = austinContext.getMenu(subMenu);
IColorScheme scheme = austinContext.getGUIContext().getColorScheme(submenu.getColorSchemeName());
mnu.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
pathPiece.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
pathPiece.append("<b><font color='#111111'>");
pathPiece.append(submenu.getMainPageName(austinContext));
pathPiece.append("</font></b></td>");
// Walks up the menu chain until a menu has no parent. For a chain A > B > current, B is added
// first and then A, giving A, separator, B, separator, current.
while (submenu.getParentMenu() != null)
{
    submenu = submenu.getParentMenu();
    // The top-most menu shows its own name, while intermediate menus show their main page's name.
    java.lang.String sMnuName = (null == submenu.getParentMenu()) ? submenu.getName() : submenu.getMainPageName(austinContext);

    // Keeps the path built so far so it can be appended after the new parent cell, which is how
    // the parent ends up in front.
    StringBuffer tmp_path = pathPiece;
    pathPiece = new StringBuffer();
    pathPiece.append("<td valign='middle' nowrap style='font-size:7pt'>");
    pathPiece.append("<a target=rightframe href='");
    pathPiece.append(austinContext.getPageURL(submenu.getMainPageId()));
    pathPiece.append("'>");
    pathPiece.append("<b><font color='#111111'>");
    pathPiece.append(sMnuName);
    pathPiece.append("</font></b></a></td>");
    // Separator image comes from the color scheme of the page's own menu, so every separator in
    // the path matches it.
    pathPiece.append("<td valign='middle'>" + scheme.getSeparatorImgTag(austinContext) + "</td>");
    pathPiece.append(tmp_path);
}
// Finished breadcrumb HTML is wrapped in a one-row table and later written as a script string
// literal into the parent's path element.
mnu.append(pathPiece);
mnu.append("</tr></table>");

out.write("\n\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// Pages flagged as addable register themselves with the left frame's recently-visited list,
// passing a prebuilt link cell escaped for a JavaScript string.
if (austinContext.getPageAddFlag(subMenu)) {
    String sPopup = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(austinContext.getPageURL(subMenu)).append("\">")
     .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
     .append(austinContext.getPageTitle(subMenu)).append("</td></a>").toString();

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( austinContext.getPageId(subMenu));
out.write("';\n");
// Each frame step is tested for null, so the script does nothing when the page is not loaded
// inside the expected three-level frameset.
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
out.print( subMenu);
out.write("', '");
out.print( StringUtils.escapeForJS(sPopup) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

}

out.write("\n");
out.write("\n");
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
// Replaces the parent document's path element only when that element exists.
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(mnu.toString() );
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");
// Ends the header timing and starts the body timing under keys built from the page URL, matching
// the begin calls above.
austinContext.getPerfLog().end(new StringBuffer().append("Page::Header::").append(austinContext.getPageURL(subMenu)).toString());
austinContext.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(austinContext.getPageURL(subMenu)).toString());

                // Invalid here means the access check above failed. The warning replaces the whole
                // body, and the valid flag is reset so the session-wide context does not stay
                // invalid for later pages.
                if (!austinContext.isValid()) {
                    out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(austinContext.getGUIContext().getLook().endParagraph());
                    austinContext.setValid(true);
                } else {
out.write("\n");

out.write("\n\n\n");


            // Every request value has a default: doit becomes empty and the ids become -1 when
            // missing or not numeric, so -1 stands for no map, rule, spec or tree.
            String doit = austin.util.StringUtils.checkString(request1.getParameter("doit"), "");
            int ctm_id = austin.util.StringUtils.checkInt(request1.getParameter("ctm_id"), -1);
            int cmd_id = austin.util.StringUtils.checkInt(request1.getParameter("cmd_id"), -1);
            int spec_id = austin.util.StringUtils.checkInt(request1.getParameter("file_spec_id"), -1);
            int cat_tree_id = austin.util.StringUtils.checkInt(request1.getParameter("cat_tree_id"), -1);
            // file_attribute arrives comma-separated from the form; it is converted to
            // '|'-separated form only when saved.
            String sFileAttrArray = austin.util.StringUtils.checkString(request1.getParameter("file_attribute"),"");
            String ctm_name = austin.util.StringUtils.checkString(request1.getParameter("ctm_map_name"),"");

            // Saves the map in one transaction. A new map (ctm_id -1) gets a fresh sequence id,
            // and an existing map has its row deleted and written again.
            if ("submit_ctm".equals(doit)) {
                austinContext.getDBContext().useTransaction();
                try {
                    if (-1 == ctm_id) {
                        ctm_id = GenCtgCtmCategorizationMapTable.getSequence(austinContext);
                    } else {
                        // Delete before insert keeps one row per map id when an existing map is
                        // saved again.
                        GenCtgCtmCategorizationMapTable.delByCategoryMapId(austinContext, austinContext.getCompanyId(), ctm_id);
                    }
                    GenCtgCtmCategorizationMapTable.insertAll(austinContext,
                                        new GenCtgCtmCategorizationMap(austinContext.getCompanyId(),
                                                ctm_id,
                                                ctm_name,
                                                spec_id,
                                                cat_tree_id,
                                                sFileAttrArray.replace(',','|'),
                                                1)
                                        );
                    // After commit doit switches to edit_ctm, so the same response goes on to show
                    // the saved map in edit mode with its rule buttons.
                    austinContext.getDBContext().commit();
                    out.println(UtilBean.showResult(austinContext, "Categorization Map successfully added/updated"));
                    // On failure doit stays submit_ctm, so the page below shows the map read-only
                    // with no edit buttons.
                    doit = "edit_ctm";
                } catch (Exception ex) {
                    // Rollback undoes a delete that already ran when the insert fails, so the old
                    // map row is not lost.
                    austinContext.getDBContext().rollback();
                    out.println(UtilBean.showError(austinContext, "Insertion/Update for categorization map:" + escapeAttr(ctm_name) + " failed", ex));
                }
            }

            // Delete needs both the delete token and a selected rule id; the rule's category links
            // are removed before the rule row, all in one transaction.
            if (rDELE.equals(doit) && cmd_id != -1) {
                austinContext.getDBContext().useTransaction();
                try {
                    GenCtgCmcCategmapCategoriesTable.delByDetailId(austinContext, austinContext.getCompanyId(), cmd_id);
                    GenCtgCmdCategmapDetailTable.delByDetailId(austinContext, austinContext.getCompanyId(), cmd_id);
                    austinContext.getDBContext().commit();
                    doit = "edit_ctm";
                } catch (AustinException exx) {
                    austinContext.getDBContext().rollback();
                    out.println(UtilBean.showError(austinContext, "Could not delete categorization detail", exx));
                }
            }

            // Back link built from the request, giving the button list its back button and
            // carrying the navigation history through the form.
            BackLink backLink = new BackLink(request1);
            ButtonList buttonList = new ButtonList();
            buttonList.addButton(austinContext, backLink);

            // Second back-link level pointing at this page with doit=edit_ctm plus the map and
            // rule ids, so pages reached from here can return to this map in edit mode.
            BackLink backLink1 = backLink.addNewLink(Tools.getURL(austinContext, subMenu), " Categorization Map Detail",
                    new StringBuffer().append("<input type=hidden name=doit value=edit_ctm>")
                   .append("<input type=hidden name=ctm_id value=").append(ctm_id).append(">")
                   .append("<input type=hidden name=cmd_id value=").append(cmd_id).append(">")
                   .toString());

            // edit_ctm and inse_ctm both allow editing, but only inse_ctm shows input fields for
            // the map itself; any other doit value gives a read-only view.
            boolean edit_flag = "edit_ctm".equals(doit) || "inse_ctm".equals(doit);
            boolean insert_flag = "inse_ctm".equals(doit);

// Main form posts back to this page; its hidden doit and cmd_id fields are filled in by the
// scripts before submit.
out.println(new StringBuffer().append("<form method=post name=cmd_sel_form action='").append(Tools.getURL(austinContext, subMenu)).append("'>").toString());

            // Outside insert mode the stored map supplies tree, spec, default attributes and name,
            // replacing anything sent in the request.
            if (!"inse_ctm".equals(doit)) {
                GenCtgCtmCategorizationMap cat_map = GenCtgCtmCategorizationMapTable.getByCategoryMapId(austinContext, austinContext.getCompanyId(), ctm_id);
                cat_tree_id = cat_map.getCattreeId();
                spec_id = cat_map.getFilespecId();
                sFileAttrArray = austin.util.StringUtils.checkString(cat_map.getDeffileAttr(),"");
                ctm_name = cat_map.getCategmapName();
            }


                    // Two-column property table for the map header: the label on the left and
                    // either a text or an input control on the right.
                    TableBean cat_map_table = new TableBean(request1, austinContext, subMenu, "Categorization Map", 2, null, null, "");
                    String [] sRow = new String[2];
                    String [] sOneColRow = new String[1];
                    sRow[0] = "Map Name";
                    // Name is escaped both inside the input's value attribute and as plain text.
                    sRow[1] = insert_flag ?
                            new StringBuffer().append("<input type='text' name='ctm_map_name' size=40 value='")
                            .append(escapeAttr(ctm_name)).append("'>").toString()
                        : escapeAttr(ctm_name);
                    cat_map_table.addRow(sRow);
                    sRow[0] = "File Specification";
                    // Insert mode shows a file-spec dropdown named file_spec_id preselected with
                    // spec_id; otherwise only the spec name is shown.
                    sRow[1] = insert_flag ?
                            new SpecsCtrl(austinContext, "file_spec_id", spec_id + "", SpecTypeEnum.FILE_SPEC_ENUM, false).toString() :
                            austinContext.getCatalogMgr().getSpecNameById(spec_id);
                    cat_map_table.addRow(sRow);
                    sRow[0] = "Hierarchy";
                    // The hierarchy dropdown is named cat_tree_id, matching the request parameter
                    // read at the top of the page.
                    sRow[1] = insert_flag ?
                            CatalogCtrls.newDropDownCategoryTrees(austinContext, "cat_tree_id", cat_tree_id).toString() :
                            austinContext.getCatalogMgr().getCategoryTreeNameById(cat_tree_id);
                    cat_map_table.addRow(sRow);

                    // Commit button runs update_ctm, which checks the name and posts with
                    // doit=submit_ctm.
                    if (insert_flag) {
                        sOneColRow[0] = "<center>" +
                            UtilBean.getSubmitButtonJS(austinContext,
                                    austinContext.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                    "onclick='update_ctm(); return false'", true) +
                            "</center>";
                            cat_map_table.addRow(sOneColRow, new String[]{"colspan=2"});
                    }

                    out.println(cat_map_table.displayTable() + "<br><br>");

                    // Rules are fetched for the current map id; in insert mode they are fetched
                    // but not shown.
                    GenCtgCmdCategmapDetail [] cidtb_arr = GenCtgCmdCategmapDetailTable.getByMapId(austinContext, austinContext.getCompanyId(), ctm_id);

                    if (!insert_flag) {

                        // Two layouts: when the map has default file attributes each rule shows
                        // four columns, and when it has none a File Attribute column is added to
                        // list each rule's own attributes.
                        if (cidtb_arr.length >= 1) {
                            int iColumns = 4;
                            if (!"".equals(sFileAttrArray)) {
                                String [] sCellValue = new String[iColumns];
                                int i=0;
                                sCellValue[i++]="";
                                sCellValue[i++]="Regular Expression";
                                sCellValue[i++]="Expression";
                                sCellValue[i++]="Categories Mapped To";
                                TableBean tb_cmd = new TableBean(request1, austinContext, subMenu, "Mapping Details", sCellValue.length, sCellValue, null, "");
                                for (int il=0; il < cidtb_arr.length; il++) {
                                    int iCell = 0;
                                    // Each rule row starts with a radio button carrying its detail
                                    // id, which the edit and delete scripts read from
                                    // radio_cmd_id.
                                    sCellValue[iCell++] = new StringBuffer().append("<input type=radio name=radio_cmd_id value='")
                                            .append(cidtb_arr[il].getDetailId()).append("'>").toString();
                                    // Regular-expression flag and expression are printed as
                                    // stored, without escaping.
                                    sCellValue[iCell++] = cidtb_arr[il].getIsregexp();
                                    sCellValue[iCell++] = cidtb_arr[il].getExpression();
                                    // Categories linked to this rule are listed by name, looked up
                                    // in the map's hierarchy by category id.
                                    GenCtgCmcCategmapCategories [] catmapcat_arr = GenCtgCmcCategmapCategoriesTable.getByDetailId(austinContext, austinContext.getCompanyId(), cidtb_arr[il].getDetailId());
                                    if (catmapcat_arr.length >= 1) {
                                        TableBean all_cat = new TableBean(null, austinContext, subMenu, "", 1, null, null);
                                        all_cat.setType(TableBean.TYPE_PROPERTIES);
                                        ICategoryTree ct = austinContext.getCatalogMgr().getCategoryTreeById(cat_tree_id);
                                        for (int ik=0; ik < catmapcat_arr.length; ik++) {
                                            int iCategoryId = catmapcat_arr[ik].getCategoryId();
                                            INamed icat = (INamed)(ct.getCategory(iCategoryId));
                                            all_cat.addRow(new String[]{ icat.getName() });
                                        }
                                        // iCell is not advanced here because this is the last
                                        // column of the row.
                                        sCellValue[iCell] = all_cat.displayTable();
                                    } else {
                                        // A rule with no linked categories shows "None Selected"
                                        // in the last column.
                                        sCellValue[iCell] = "None Selected";
                                    }
                                    tb_cmd.addRow(sCellValue);
                                }
                                out.println(tb_cmd.displayTable());
                            } else {
                                // Five columns instead of four, to make room for the File
                                // Attribute column.
                                iColumns++;
                                String [] sCellValue = new String[iColumns];
                                int i=0;
                                sCellValue[i++]="";
                                sCellValue[i++]="File Attribute";
                                sCellValue[i++]="RegExp";
                                sCellValue[i++]="Key Words";
                                sCellValue[i++]="Categories Mapped To";
                                TableBean tb_cmd = new TableBean(request1, austinContext, subMenu, "Mapping Details", sCellValue.length, sCellValue, null, "");
                                for (int il=0; il < cidtb_arr.length; il++) {
                                    int iCell = 0;
                                    sCellValue[iCell++] = new StringBuffer().append("<input type=radio name=radio_cmd_id value='")
                                            .append(cidtb_arr[il].getDetailId()).append("'>").toString();


                                    // file attributes are stored as '|'-separated spec node ids
                                    StringTokenizer st = new StringTokenizer(cidtb_arr[il].getFileAttr(), "|");
                                    // A rule with no attribute tokens shows "None Selected" in the
                                    // attribute column.
                                    if (st.hasMoreTokens()) {
                                        TableBean tb_arr = new TableBean(null, austinContext, subMenu, "", 1, null, null);
                                        tb_arr.setType(TableBean.TYPE_PROPERTIES);
                                        ISpec spcs = austinContext.getCatalogMgr().getSpecById(spec_id);
                                        while (st.hasMoreTokens()) {
                                            // Each token is parsed as a spec node id. A
                                            // non-numeric token throws NumberFormatException,
                                            // which reaches the outer Throwable handler and
                                            // replaces the page with the error script.
                                            int i2 = Integer.parseInt(st.nextToken());
                                            tb_arr.addRow(new String[]{ ((INamed)spcs.getINode(i2)).getName() });
                                        }
                                        // Attribute names are looked up in the map's file spec, so
                                        // a token such as "12" shows the name of node 12 of
                                        // spec_id.
                                        sCellValue[iCell++] = tb_arr.displayTable();
                                    } else {
                                        sCellValue[iCell++] = "None Selected";
                                    }
                                    // Regex flag and expression move one column right here because
                                    // the attribute column comes first.
                                    sCellValue[iCell++] = cidtb_arr[il].getIsregexp();
                                    sCellValue[iCell++] = cidtb_arr[il].getExpression();
                                    GenCtgCmcCategmapCategories [] catmapcat_arr = GenCtgCmcCategmapCategoriesTable.getByDetailId(austinContext, austinContext.getCompanyId(), cidtb_arr[il].getDetailId());
                                    if (catmapcat_arr.length >= 1) {
                                        TableBean all_cat = new TableBean(null, austinContext, subMenu, "", 1, null, null);
                                        all_cat.setType(TableBean.TYPE_PROPERTIES);
                                        ICategoryTree ct = austinContext.getCatalogMgr().getCategoryTreeById(cat_tree_id);
                                        for (int ik=0; ik < catmapcat_arr.length; ik++) {
                                            int iCategoryId = catmapcat_arr[ik].getCategoryId();
                                            INamed icat = (INamed)(ct.getCategory(iCategoryId));
                                            all_cat.addRow(new String[]{ icat.getName() });
                                        }
                                        sCellValue[iCell] = all_cat.displayTable();
                                    } else {
                                        sCellValue[iCell] = "None Selected";
                                    }
                                    tb_cmd.addRow(sCellValue);
                                }
                                out.println(tb_cmd.displayTable() + "<br><br>");
                            }
                        } else {
                            out.println("No mapping rules found.<br><br>");
                        }

                        // Rule buttons appear only in edit mode. The new-rule button submits the
                        // add_new_rule form, and edit and delete appear only when at least one
                        // rule exists to select.
                        if (edit_flag) {
                            buttonList.addButton(UtilBean.getSubmitButton(austinContext,
                                austinContext.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
                                "create new rule", "add_new_rule", true));
                            if (cidtb_arr.length > 0) {
                                buttonList.addButton(UtilBean.getSubmitButtonJS(austinContext,
                                    austinContext.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG),
                                    "edit selected rule", new StringBuffer().append("onClick='submit_action_form(\"").append(rEDIT).append("\"); return false'").toString(),
                                            true));
                                buttonList.addButton(UtilBean.getSubmitButtonJS(austinContext,
                                    austinContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                    "delete selected rule", new StringBuffer().append("onClick='submit_action_form(\"").append(rDELE).append("\"); return false'").toString(),
                                            true));
                            }
                        }
                    }
out.write("\n\n");
// doit and cmd_id start empty; submit_action_form and update_ctm fill them in before submitting.
out.write("<input type=hidden name=doit>\n");
out.write("<input type=hidden name=cmd_id>\n");
out.write("<input type=hidden name=ctm_id value='");
out.print(ctm_id);
out.write("'>\n");
out.write("<input type=hidden name=cat_tree_id value='");
out.print(cat_tree_id);
out.write("'>\n");
out.write("<input type=hidden name=file_spec_id value='");
out.print(spec_id);
out.write("'>\n");
// Current map state travels in hidden fields so a post-back keeps the ids and the comma-separated
// default attributes.
out.write("<input type=hidden name=file_attribute value='");
out.print(escapeAttr(sFileAttrArray));
out.write("'>\n");
// Writes the back-link history into the main form so it survives the post.
out.print( backLink.getIntoForm() );
out.write("\n</form>\n");
out.print(buttonList);
out.write("\n");


out.write("\n\n<p>\n\n");

// Separate form for creating a rule, posted to the rule detail page with doit=inse_cmd and the
// map's context fields.
out.print(new StringBuffer().append("<form method=\"post\" name=add_new_rule action=\"").append(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL)).append("\" onsubmit='return true'>").toString());
out.write("\n");
out.write("<input type=hidden name=doit value='");
out.print( rINSE);
out.write("'>\n");
out.write("<input type=hidden name=ctm_id value='");
out.print(ctm_id);
out.write("'>\n");
out.write("<input type=hidden name=cat_tree_id value='");
out.print(cat_tree_id);
out.write("'>\n");
out.write("<input type=hidden name=file_spec_id value='");
out.print(spec_id);
out.write("'>\n");
out.write("<input type=hidden name=file_attribute value='");
out.print(escapeAttr(sFileAttrArray));
out.write("'>\n");
// Uses the second back-link level, so returning from the rule page lands on this map in edit mode.
out.print( backLink1.getIntoForm() );
out.write("\n</form>\n");
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("// checkbox related stuff\n");
// Stops with an error message when no rule radio is selected; otherwise it passes the selected
// detail id to do_submit.
out.write("function submit_action_form(type)\n");
out.write("{\n");
out.write("    var f = document.cmd_sel_form;\n");
out.write("    var sel_radio = get_selected_radio(f.radio_cmd_id);\n");
out.write("    if (sel_radio == null)\n");
out.write("    {\n");
out.write("        showError('You must select a categorization mapping detail.');\n");
out.write("        return;\n");
out.write("    }\n");
out.write("    do_submit(type, sel_radio.value);\n");
out.write("}\n");
out.write("\n");
// Posts the main form with doit=submit_ctm after setting the back link to the current level, and
// refuses an empty map name.
out.write("function update_ctm()\n");
out.write("{\n");
out.write("    var f = document.cmd_sel_form;\n");
out.write("    f.doit.value='submit_ctm';\n");
// Back-link value is written into a single-quoted script string at render time.
out.write("    f.sBackLink.value = '");
out.print( backLink.getCurrent());
out.write("';\n");
out.write("    if (f.ctm_map_name.value == \"\")\n");
out.write("    {\n");
out.write("        showError('You must enter a name for the categorization mapping.');\n");
out.write("        return;\n");
out.write("    }\n");
out.write("    f.submit();\n");
out.write("}\n");
out.write("\n");
// Puts the chosen rule id into cmd_id, then sets doit, back link and form action for the command;
// unknown command types alert and do not submit.
out.write("function do_submit(type, cmd_id)\n");
out.write("{\n");
out.write("    var f = document.cmd_sel_form;\n");
out.write("    f.cmd_id.value = cmd_id;\n");
out.write("\n");
// Edit posts to the rule detail page with the second back-link level so that page can return here.
out.write("    if (type == '");
out.print( rEDIT);
out.write("')\n");
out.write("    {\n");
out.write("        f.doit.value ='");
out.print( rEDIT);
out.write("';\n");
out.write("        f.sBackLink.value = '");
out.print( backLink1.getCurrent());
out.write("';\n");
out.write("        f.action = '");
out.print(  Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL));
out.write("';\n");
out.write("    }\n");
// Delete posts back to this page with doit=dele_cmd, handled by the delete block above, and only
// after the user confirms.
out.write("    else if (type == '");
out.print( rDELE);
out.write("')\n");
out.write("    {\n");
out.write("        f.doit.value ='");
out.print( rDELE);
out.write("';\n");
out.write("        f.action = '");
out.print(  Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CTM_DETAIL));
out.write("';\n");
out.write("        f.sBackLink.value = '");
out.print( backLink.getCurrent());
out.write("';\n");
out.write("        if (!confirm(\"Are you sure you want to delete the selected rule ?\"))\n");
out.write("            return;\n");
out.write("    } \n");
out.write("    else\n");
out.write("    {\n");
out.write("        alert (\"invalid type: \" + type);\n");
out.write("        return;\n");
out.write("    }\n");
out.write("    f.submit();\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");

// Output from TableBean.displayForm for this page and request, written after the page's own forms.
out.print( TableBean.displayForm(austinContext, request1, subMenu));
out.write("\n\n");

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("<!-- start footer -->\n");
out.write("\n");

                }

// Ends the body timing, including when the access warning replaced the body.
austinContext.getPerfLog().end(new StringBuffer().append("Page::Body::").append(austinContext.getPageURL(subMenu)).toString());

out.write("\n\n");
out.write("<script>\n");
// Client load time is measured from the initialTime set at the top of the page.
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");


                // The timer is stopped and reported in its own try, so a failure here only prints
                // a stack trace and the footer is still written.
                try {
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu,timer.getDiff());
                } catch (Throwable t) {
                    t.printStackTrace();
                }

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n");
out.write("\n");
// Bottom row of the page comes from the current look for this page id.
out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
out.write("       \n");
out.write("\n");
out.write("</body>\n");
out.write("</html>\n");
out.write("\n\n\n\n\n\n\n\n\n");
out.write("\n\n");
out.write("\n");


            } catch (Throwable exc) {
                // Default error output is a script that sends the top window to the static error
                // page.
                String scrError = new StringBuffer().append("<script language=\"JavaScript\">\n")
                      .append("top.document.location.href = \"").append(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n")
                      .append("</script>\n").toString();
                try {
                    // AustinException is treated as an expected error; every other throwable is
                    // logged to the jsp.footer logger first.
                    if (!(exc instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
                    }

                    // Only when the exception_visible setting is exactly "true" and the user is
                    // internal is the redirect replaced by the stack trace shown inline.
                    if ("true".equals(Configuration.getValue("exception_visible","")) && austinContext.isAustin()) {
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        exc.printStackTrace(pw);
                        // Stack trace is collected through a CharArrayWriter so it can go into the
                        // error message as text.
                        scrError = UtilBean.showError(austinContext, cw.toString());
                        pw.close();
                    }
                    
                } catch (Throwable e) {
                    // fall back to the redirect script
                } finally {
// Printed in finally, so either the redirect script or the inline trace is always written, even
// when logging itself fails.
out.println(scrError);
                }

            } finally {
                try {
                    // Database work of the page is cleaned up first. Performance data is then
                    // saved in a fresh transaction, so a page failure does not stop its timing
                    // from being stored.
                    austinContext.getDBContext().cleanUp();
                    austinContext.getPerfLog().end(new StringBuffer().append("Page::").append(austinContext.getPageURL(subMenu)).toString());
                    // Opens a transaction just for dumping the performance log, committed right
                    // after.
                    austinContext.getDBContext().useTransaction();
                    austinContext.getPerfLog().dump();
                    
                    austinContext.getDBContext().commit();
                } catch (Throwable t) {
                    // A failure while saving performance data is rolled back and logged instead of
                    // replacing the page output.
                    austinContext.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                } finally {
                    // Cleanup runs again in finally so the connection state is reset whether or
                    // not the dump committed.
                    austinContext.getDBContext().cleanUp();
                }

                // Pairs with the registerJSP call at the start of the request.
                FuzaoThread.unregisterThread();
            }

                // Page logic may ask for a forward through the GUI context; the forward parameters
                // are turned into a query string and the target replaces the page output.
                if (null != austinContext && null !=austinContext.getGUIContext() && austinContext.getGUIContext().isJSPForwardSet()) {
                    StringBuffer sbForwardParams = new StringBuffer("");
                    HashMap hMap = austinContext.getGUIContext().getJSPForwardParams();
                    if (null != hMap && hMap.size() > 0) {
                        Set set = hMap.entrySet();
                        Iterator iter = set.iterator();
                        int cnt = 0;
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String sName = (String) entry.getKey ();
                            String sValue = (String) entry.getValue ();
                            // The first parameter opens the query string with "?" and later ones
                            // use "&". For example {a=1, b=2} gives "?a=1&b=2", in the map's
                            // iteration order.
                            if (cnt == 0) {
                                sbForwardParams.append(new StringBuffer().append("?").append(sName).append("=").append(sValue).append("").toString());
                            } else {
                                sbForwardParams.append(new StringBuffer().append("&").append(sName).append("=").append(sValue).append("").toString());
                            }
                            cnt++;
                        }                
                    }
                    // Buffered page output is discarded so only the forwarded page's response
                    // reaches the client.
                    out.clear();
                    pageContext.forward(austinContext.getGUIContext().getJSPForwardURL()  + sbForwardParams.toString());
                } else {
out.write("\n");
out.write("\n");
out.write("\n");
                }

                }
}
 catch (Exception exc) {
   // Buffered output is dropped before the page context's exception handling runs, so partial page
   // text is not sent ahead of it.
   if (out != null && out.getBufferSize() != 0)
     out.clearBuffer();
  // Page exceptions go to the page context's handler; without a page context nothing is reported
  // here.
  if (pageContext != null) pageContext.handlePageException(exc);

 }
 catch (Error err) {
   // Errors are rethrown unchanged, while any other non-Exception throwable is wrapped in a
   // ServletException.
   throw err;
 }
 catch (Throwable t) {
   throw new ServletException(t);
 }
 finally {
    // Writer is flushed in finally so buffered output is sent on every path.
    if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
      ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
    }
    // Returns the page context to the factory; it is skipped when the factory was never obtained.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
 }
}
}
