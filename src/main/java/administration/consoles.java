/*
 * Serves an HTML page that lists links to the administration consoles. A console's link appears
 * only when the user's security context grants view access to that console's page. Each request
 * runs through _jspService. It first fetches or creates the session's AustinContext and forwards
 * unauthenticated users to the login page. It then checks page access, applies an optional locale,
 * logs user activity, and writes the head, session-timeout scripts and a breadcrumb path. Last
 * comes the body, built by getConsoleSubMenu calls. The finally block closes the performance log
 * and unregisters the thread, and only after that is any pending forward followed.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.AustinPage;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class consoles extends HttpJspBase {

    /**
     * Page object id of this page, used for every ctx lookup of title, URL, id, menu and flags,
     * and stored in the activity log and performance record.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CONSOLES;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/consoles.jsp#2 $";
    static final String cvsTagName = "$Name:  $";


    /**
     * Uses the page's configured title from ctx.getPageTitle as the link label and delegates to
     * the three-argument version.
     */
    StringBuffer getConsoleSubMenu (AustinContext ctx, int pageObj)
        throws AustinException
    {
        return getConsoleSubMenu(ctx, pageObj, ctx.getPageTitle(pageObj));
    }

    /**
     * Returns one list item linking to page pageObj, or an empty buffer when the user lacks the
     * "<pageId>__view" action; for a page with id X, the link is shown only if
     * hasAccess(getObjectActionId("X__view")) is true. The URL and label are inserted into the
     * markup as given, so callers pass text that is ready for HTML.
     */
    StringBuffer getConsoleSubMenu (AustinContext ctx, int pageObj, String label)
        throws AustinException
    {
        StringBuffer html = new StringBuffer(200);
        AustinPage page = ctx.getPage(pageObj);

        // The same security context object is cast elsewhere to the authentication and user-data
        // interfaces; here only access checks are needed.
        ISecurityAccessHandler sac = (ISecurityAccessHandler) ctx.getSecurityContext();
        if (sac.hasAccess(ObjectActionInfo.getObjectActionId(page.getId() + "__view")))
        {
            html.append("<li><a href='");
            html.append(page.getURL());
            html.append("'>");
            html.append(label);
            html.append("</a></li>");
        }

        return html;
    }

    private boolean _jspx_inited = false;

    /**
     * Sets the flag on the first call and does nothing else; synchronized so concurrent first
     * requests see a single transition.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Order matters: session context, authentication, access flags, locale and logging, head,
     * body, then cleanup and an optional forward; the page context is released in the outermost
     * finally.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)                    throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;


	     try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is replaced further down with the configured Const.CHARSET_VALUE before
      // any markup is written.
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page, session required, 8192-character buffer with autoflush; the out.clear()
      // calls before each forward only discard what is still in this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");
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
 

    // Disables browser and proxy caching so each view reruns the access check and restarts the
    // client-side timeout scripts.
    response.setHeader( "Pragma", "no-cache" );
    response.setHeader( "Expires", "-1" );
    response.setHeader( "Cache-Control", "no-cache" );

    out.write("\n\n");
    out.write("\n\n");
    out.write("\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
    out.write("\n");
    austin.context.AustinContext ctx = null;
    // Locking on the session makes concurrent requests in one session share a single AustinContext
    // stored under "ctx" instead of each creating its own.
    synchronized (session) {
      ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
    out.write("\n");
  // An unauthenticated user has the validated current URI stored as the forward target, the
  // buffered output cleared, and is forwarded to the login page; the return skips the cleanup
  // block, which belongs to the try below.
  if( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
  {
  	HttpServletRequest req = (HttpServletRequest) new FuzaoRequest(request);
    String strRequestURI = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(strRequestURI);
    out.write("\n");
 out.clear(); pageContext.forward(Tools.getURL(ctx,  ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
  }
  else
  {
    try
    {
    	// Registers this page's URL with the current thread; the matching unregisterThread call
    	// sits in the finally block.
    	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    	HttpServletRequest req = (HttpServletRequest) new FuzaoRequest(request);

    	// Resetting the performance log makes timings per request; the "Page::" entry opened here
    	// is closed in the finally block.
    	ctx.getPerfLog().reset();
    	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // True only when the user lacks view access to this page and subMenu is none of the listed
        // exempt pages.
        boolean bInvalidSession = (
            (subMenu   != ResourceList.PAGE_OBJ_NO_PRIVILEGE)                &&
            (subMenu   != ResourceList.PAGE_OBJ_SIGN_OUT)                    &&
            (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))  &&
            (subMenu   != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)                 &&
            (subMenu   != ResourceList.PAGE_OBJ_RENDERER)                    &&
            (subMenu   != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)                 &&
            (subMenu   != ResourceList.PAGE_OBJ_SIGN_OUT)
          );

		// Pages flagged Austin-only are refused when ctx.isAustin() is false.
		boolean bAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && (ctx.isAustin()==false));

        if ( bInvalidSession || bAustinOnly)
        {
          // Page ids starting with "HELP_" (indexOf returns 0) keep the valid flag; any other
          // refused page is marked invalid, which makes the body show a privilege warning instead
          // of the console list.
          if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) // Special case for help pages
          {
          	ctx.setValid(false);
          }
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

    	// Read here because Austin users have their activity logged against this company id rather
    	// than their own.
    	int iCompanyId = ctx.getCompanyId();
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
    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


// Started before any page work; it is stopped in the footer script, and its difference is printed
// to the client and passed to AustinPerformance.update.
AustinTimer timer = new AustinTimer();
// The locale parameter is split on underscores as language_country_variant; "fr_CA" gives language
// "fr", country "CA" and variant "", missing parts stay empty, and any tokens after the third are
// ignored.
if (null != req.getParameter("locale"))
{
    String szLocale = req.getParameter("locale");
    String szCountry = "";
    String szLanguage = "";
    String szVariant = "";

    StringTokenizer st = new StringTokenizer(szLocale, "_");
    if (st.hasMoreTokens())
    {
        szLanguage = st.nextToken();
        if (st.hasMoreTokens())
        {
            szCountry = st.nextToken();
            if (st.hasMoreTokens())
            {
                szVariant = st.nextToken();
            }
        }
    }

    ctx.getLocaleContext().setLocale(new Locale(szLanguage, szCountry, szVariant));
}


// Activity is logged only when the lowest bit of the user's log flag is set: a flag of 3 (binary
// 11) logs, a flag of 2 (binary 10) does not.
if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
{
  int UserId = ((IUserData) ctx.getSecurityContext()).getUserId();

  int LoggedCompanyId;
  if (ctx.isAustin())
  {
    LoggedCompanyId = iCompanyId;
  }
  else
  {
    LoggedCompanyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();
  }

  // Writes one row of user, company, page id and current time; a failure here falls into the catch
  // below, which sends the browser to the error page.
  GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
    UserId,
    LoggedCompanyId,
    subMenu,
    new java.util.Date()
  ));
}
ctx.getLocalContext().setPage(subMenu); // sets the current page

    	// The header timing entry is closed just before the body starts, separating header and
    	// body costs.
    	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

        // Rebuilds the look before its stylesheet and paragraph helpers are used further down, so
        // the chosen look applies to this response.
        if(null != req.getParameter("display_look"))
			ctx.getGUIContext().buildLook(req.getParameter("display_look"));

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

// Timeout in seconds: 1800 by default, otherwise the configured max_inactive_interval passed
// through checkInt with 1800 as the fallback. With 1800, RenewTimeout is 300, so the scripts fire
// after (1800-300)*1000 = 1,500,000 ms and announce 5 minutes left. Integer division truncates: a
// 100-second timeout gives 16 and "0 minutes".
int TimeOut = 60 * 30; // default 30 minutes
TimeOut = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), TimeOut);
int RenewTimeout = TimeOut / 6; // warn when a sixth of the timeout is left

    // Each timer function checks the time since the last post. When due, it asks the user and
    // submits reset_session_form to /blank.jsp, directly in IE4 through a hidden iframe, otherwise
    // from a small popup. When not yet due, it reschedules itself for the remaining milliseconds.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print(RenewTimeout / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print(RenewTimeout / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((TimeOut - RenewTimeout) * 1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb by starting with the current page name, unlinked. It then walks up the
// parent menus, putting a linked cell and a separator in front of the cells built so far. A chain
// root R, then A, then this page P comes out as R, separator, A, separator, P.
StringBuffer sPathOfActivePage = new StringBuffer();
StringBuffer sTmpBuff = new StringBuffer();
TopMenu2 Mnu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(Mnu.getColorSchemeName());

sPathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

sTmpBuff.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sTmpBuff.append("<b><font color='#111111'>");
sTmpBuff.append(Mnu.getMainPageName(ctx) );
sTmpBuff.append("</font></b></td>");
	   
while(Mnu.getParentMenu() != null)  {
	Mnu = Mnu.getParentMenu();
    // The root menu shows its own name; intermediate menus show their main page name.
    String menuName =  (null==Mnu.getParentMenu()) ? Mnu.getName() : Mnu.getMainPageName(ctx);
    // Copies the cells built so far so the new parent cell can be placed in front of them.
    StringBuffer tmpSTR = new StringBuffer(sTmpBuff.toString());
    
    sTmpBuff= new StringBuffer();
    sTmpBuff.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    sTmpBuff.append(ctx.getPageURL(Mnu.getMainPageId()));
    sTmpBuff.append("'><b><font color='#111111'>");
    sTmpBuff.append(menuName);
    sTmpBuff.append("</font></b></a></td>");
    
    sTmpBuff.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");

    sTmpBuff.append(tmpSTR);
}

// The table is later placed inside a double-quoted JavaScript string, which is why its own markup
// uses single-quoted attributes.
sPathOfActivePage.append(sTmpBuff.toString());
sPathOfActivePage.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, emits script that records this page's id for bookmarks. If the
// frames top.frames[0].frames[0].frames[0] exist with LastVisitedModule.instance, the script also
// adds a link to this page there. The link markup is escaped with escapeForJS because it is placed
// inside a single-quoted argument.
if (ctx.getPageAddFlag(subMenu))
{
    String sHref = "<a class=popupMenu target=rightframe href=\"" +
        ctx.getPageURL(subMenu) + "\">" +
        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
        ctx.getPageTitle(subMenu) +
        "</td></a>";
    

    out.write("\n   page_bookmark_mylinks_submenu_id = ");
    out.write('\'');
    out.print(ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink(");
    out.write('\'');
    out.print( subMenu);
    out.write("', '");
    out.print(StringUtils.escapeForJS(sHref) );
    out.write("');\n           }\n        }\n    }\n");

}

    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( sPathOfActivePage.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");

	    	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	    	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	        // An invalid context shows only the warning; setting it back to true keeps the refusal
	        // from carrying over to the next page in this session.
	        if (ctx.isValid() == false)
	        {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
	            ctx.setValid(true);
	        }
	        else
	        {

    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    // Each getConsoleSubMenu call yields either a list item or nothing, so consoles without view
    // access simply disappear; the <p> tags separate the groups, and four calls pass fixed labels
    // instead of page titles.
    out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Consoles", -1));
    out.write("\nSelect the console you want to access:\n<p>\n<ul>\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE));
    out.write("\n<p>\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE));
    out.write("\n<p>\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_SPECS_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_MAPPING_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE));
    out.write("\n<p>\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
    out.write("\n<p>\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS, "Alerts console"));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_JOB_CONSOLE, "Jobs console"));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_REPORT_CONSOLE, "Reports Console"));
    out.write("\n<p>\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USERS, "User Console"));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_ADM_SEC_ROLES, "Role Console"));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE));
    out.write("\n");
    out.print(getConsoleSubMenu(ctx, ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE));
    out.write("\n\n\n</ul>\n");
    out.print(ctx.getGUIContext().getLook().endParagraph());
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

	        }

        // The client script reports client time since initialTime, then the server line appends
        // the timer result; any failure in timing is printed and swallowed so the footer still
        // renders.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try{timer.stop();out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";"); AustinPerformance.update(subMenu, timer.getDiff());}catch(Throwable e){e.printStackTrace();}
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

    }
    catch(Throwable t)
    {
    	// Default response to any failure: script that sends the top window to the static error
    	// page.
    	String script =
    		"<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
    	try {
			// Only non-AustinException failures are logged here.
			if (!(t instanceof austin.error.AustinException))
			{
				austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			}
		    // Only when exception_visible is configured as "true" and the user is an Austin user
		    // is the stack trace shown, replacing the redirect script with showError output.
		    if ("true".equals(Configuration.getValue("exception_visible", "")) &&
		    	ctx.isAustin())
		    {
		    	CharArrayWriter caw = new CharArrayWriter(1000);
		    	PrintWriter pw = new PrintWriter(caw);
		    	t.printStackTrace(pw);
		    	script = austin.jspTools.UtilBean.showError(ctx, caw.toString());
		    	pw.close();
		    }
    	} catch (Throwable t2) {}
    	finally
    	{
	    	out.println(script);
    	}
    }

    finally
    {
    	try
    	{
			// Cleans the database context, closes the page timing, then runs the performance dump
			// between useTransaction and commit so a failure in it is rolled back and logged;
			// cleanUp runs again in the finally either way.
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
    		austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    	}
    	finally
    	{
			ctx.getDBContext().cleanUp();
    	}

    	// Pairs with registerJSP at the start of the page work.
    	FuzaoThread.unregisterThread();
    }


    //-----
    // If a forward URL was set, forward to it with its parameters.
    //-----
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        // Forward parameters are joined as ?k=v&k2=v2 in HashMap iteration order, without URL
        // encoding; {id=5, mode=edit} gives "?id=5&mode=edit" or the reverse order.
        StringBuffer qs = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if ((null != params) && (params.size() > 0))
        {
            int i = 0;
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry e = (Map.Entry) it.next();
                String key = (String) e.getKey();
                String value = (String) e.getValue();
                if (i == 0)
                    qs.append("?" + key + "=" + value + "");
                else
                    qs.append("&" + key + "=" + value + "");
                i++;
            }
        }

        // Discards the buffered page output before forwarding, so the forward target's response
        // replaces this page.
        out.clear(); pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + qs.toString() + ""); return;
    }
  }
    out.write("\n");
    out.write("\n");
    out.write("\n");


	     } catch( Exception e ) {
              // Clears whatever is still buffered and hands the exception to the page context
              // handler; the finally flushes the writer and releases the page context.
              if ( out != null && out.getBufferSize() != 0 )
                     out.clearBuffer();
              if ( pageContext != null )
                   pageContext.handlePageException(e);
      } finally {
           if( out instanceof JspWriterImpl ) ((JspWriterImpl) out).flush();
           if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }

    }
}
