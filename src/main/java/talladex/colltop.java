/*
 * Serves the collaboration top page as HTML. It creates a per-session context bean on first use
 * and forwards unauthenticated users to the login page after storing the requested URL. For
 * everyone else it checks page privileges, applies an optional locale and look, and logs user
 * activity. It then writes a header with menus, a session-timeout script and a breadcrumb,
 * followed by the console and area-setup sections the user may view, or a privilege warning. The
 * shared context carries the valid flag, performance log and database context. The finally block
 * commits or rolls back, and any stored forward runs only afterwards.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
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

/**
 * Page servlet whose single request handler renders the page; its only instance fields are the
 * init flag, and everything per request lives in locals or the session context.
 */
public class colltop extends HttpJspBase
{
    /**
     * Page object id of this page; URL, title, view privilege, menu, activity-log row and
     * performance entry are all looked up by it, so changing it moves the page to another menu
     * position and access rule.
     */
    static int subMenu = ResourceList.PAGE_OBJ_COLLABORATION_TOP;

    public colltop()
    {
    }

    /**
     * Set once by _jspx_init and only read or written inside that synchronized method.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so the check-and-set of the flag happens once even when several first requests
     * arrive together; it performs no other setup.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }
	
    /**
     * Runs the whole request: builds the page context, then either forwards to login or renders
     * the page, and always releases the page context at the end.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try
        { 
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session enabled, 8192-character buffer, auto-flush on; the buffer is what lets the
            // later out.clear() calls discard already written output before a forward, as long as
            // it has not been flushed yet.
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");


// Three headers so browsers and proxies do not keep a copy of the page.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE );

out.write("\n");


AustinContext ctx = null;

// Locking on the session makes the get-or-create atomic, so two concurrent requests of one session
// cannot each create and store their own context; the stored one is reused by every later request
// of that session.
synchronized( session ) {
    if ( (ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null ) {
	Object tmpBean = null;

	try {
	    // Instantiated through this class's loader; a failure becomes a ServletException, which
	    // the outer catch hands to handlePageException.
	    tmpBean = Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	}
	catch (Exception exc) { throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc); }
	ctx = (AustinContext)tmpBean;

	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
    }

out.write("\n");

// Unauthenticated: the request URI, passed through validateGotoURL, is stored as the context's
// forward URL, the buffered output is dropped and the request is forwarded to the login page, so
// nothing below runs.
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    HttpServletRequest req = new FuzaoRequest(request);
    String gotoURL = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(gotoURL);

out.write("\n");

    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
}
else
{
    try
    {

        // Registers the thread under this page's URL; the matching unregisterThread call in the
        // finally block runs however the render ends.
        FuzaoThread.registerJSP( ctx.getPageURL( subMenu ) );

        FuzaoRequest req = new FuzaoRequest(request);
        // Reset before begin so the log holds only this request; the "Page::" entry opened here is
        // closed in the finally block just before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin( "Page::" + ctx.getPageURL( subMenu ) );

        // Granted when the user holds the page's view action, whose id is the page id with
        // "__view" appended, or when the page is one of the listed exempt pages.
        boolean hasAccess = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                                || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                                || ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                                || ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) )
				|| ((subMenu == ResourceList.PAGE_OBJ_RENDERER) )
                				|| ((subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) )
                                || ((subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) );
        // True only for pages flagged for isAustin() users when the current user is not one.
        boolean austinOnly =
            ctx.getPageAustinOnlyFlag(subMenu) &&
            !ctx.isAustin();

        // A page whose id starts with "HELP_" (indexOf returns 0) is never marked invalid; any
        // other page missing access, or austinOnly, clears the valid flag, which later switches
        // the body to the warning.
        if ( (!hasAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
        {
            ctx.setValid( false );
        }

        ctx.getGUIContext().setCurrentSubMenu( subMenu );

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
out.write("</script>\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Started before locale handling and stopped in the footer, so the reported server time covers
    // the whole render.
    AustinTimer timer = new AustinTimer();
    // The parameter is split on underscores into up to three parts: "en_US" gives language "en",
    // country "US", variant ""; "de" gives only the language; tokens after the third are ignored.
    if (null != req.getParameter("locale"))
    {
        String localeString = req.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer tokenizer = new StringTokenizer(localeString, "_");
        if (tokenizer.hasMoreTokens())
        {
            language = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens())
            {
                country = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens())
                {
                    variant = tokenizer.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // Only bit 0 of the log flag matters: a flag of 3 logs (3 & 1 == 1), a flag of 2 does not.
    if (((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1))
    {
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // isAustin() users are logged against the context's current company id, other users
        // against their own company.
        int logCompanyId = (ctx.isAustin()) ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL( subMenu ) );

    // Rebuilt before any look-dependent output below (stylesheet, paragraphs, bottom row) is
    // written, so a changed look applies to this very response.
    if (null != req.getParameter("display_look"))
    {
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
    }

out.write("\n\n\n<html>\n<head>\n<title>");
out.print(  Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n");
out.write("<script src=\"/js/tools.js\"></script>\n\n");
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n");
out.write("\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n");
out.write("\n");

// Session timeout in seconds from configuration, with 1800 passed to checkInt as the fallback.
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800) ;

    // The warning comes one sixth of the timeout before expiry: for 1800 s this is 300 s, so the
    // scripts wait (1800 - 300) * 1000 = 1,500,000 ms since the last post and the message says 300
    // / 60 = 5 minutes.
    int num_seconds_in_advance_to_reset = maxInactiveInterval / 6;

out.write("\n");
// setLastPostTime marks page load; each check compares the time since the last post with the
// threshold and either offers a reset or reschedules itself for the remaining time.
out.write("<script language=\"JavaScript\">\n");
out.write("\n");
out.write("\n");
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
// IE4 variant: on confirmation it submits the hidden form written further down into the hidden
// iframe and re-arms a full interval.
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print( num_seconds_in_advance_to_reset / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// Non-IE4 variant: opens a small centred window, writes a form and confirm script into it, and
// that script submits the form and re-arms the opener's timer.
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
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
out.print( num_seconds_in_advance_to_reset / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// Chooses the variant at load time and schedules the first check one full threshold after load.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - num_seconds_in_advance_to_reset) * 1000 );
out.write(");\n");
out.write("    }\n");
out.write("</script>\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
out.write("\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n");
out.write("\n");
out.write("</head>\n");
out.write("\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    StringBuffer strPath = new StringBuffer();
    StringBuffer strCurMenu = new StringBuffer();

    TopMenu2 menu = ctx.getMenu( subMenu );

    // Colour scheme of the current page's menu; it supplies the separator image placed between
    // breadcrumb cells.
    IColorScheme color = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
    strPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    strCurMenu.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    strCurMenu.append("<b><font color='#111111'>");
    strCurMenu.append( menu.getMainPageName(ctx));
    strCurMenu.append("</font></b></td>");

    // build the breadcrumb path by prepending each parent menu
    while (menu.getParentMenu() != null)
    {
        menu = menu.getParentMenu();

        // For a chain Root > Section > Page, the Page cell exists before the loop; the first pass
        // prepends a linked Section cell named by getMainPageName, the second a linked Root cell
        // named by getName because Root has no parent, giving Root, Section, Page.
        String strMenuText = menu.getParentMenu() == null ? menu.getName() : menu.getMainPageName(ctx);

        // Keeping the old buffer and starting a new one is what turns each step into a prepend.
        StringBuffer strTmp = strCurMenu;
        strCurMenu = new StringBuffer();

        strCurMenu.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        strCurMenu.append( ctx.getPageURL( menu.getMainPageId() ));
        strCurMenu.append("'><b><font color='#111111'>");
        strCurMenu.append( strMenuText );
        strCurMenu.append("</font></b></a></td>");
        strCurMenu.append("<td valign='middle'>");
        strCurMenu.append(color.getSeparatorImgTag(ctx));
        strCurMenu.append("</td>");

        strCurMenu.append( strTmp );
    }

    strPath.append(strCurMenu);
    strPath.append("</tr></table>");

out.write("\n\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    // Only pages with the add flag offer themselves to the left frame's last-visited list; the
    // link HTML is escaped for a JavaScript string before being embedded.
    if ( ctx.getPageAddFlag( subMenu ) )
    {

        String tmp = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL( subMenu ) + "\">" +
                     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                     ctx.getPageTitle( subMenu ) + "</td>" + "</a>";

out.write("\n");
out.write("   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n");
// Walks three nested frames from the top and calls addLink only when each frame and the
// LastVisitedModule instance exist, so the page still loads outside that frame layout.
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
out.print(StringUtils.escapeForJS(tmp));
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");
out.write("");

    }

out.write("\n");
out.write("\n");
// Places the breadcrumb in the parent document's path_of_active_page element when that element
// exists.
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(strPath.toString() );
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");

    // Header timing ends and body timing begins, both nested inside the "Page::" entry.
    ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL( subMenu ) );

    ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL( subMenu ) );

    // The valid flag cleared by the access check decides between the sections and the warning.
    if (ctx.isValid())
    {

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");

    BackLink back = new BackLink( req );

out.write("\n");

  // Each section is shown by its own view permission, so a user may see both, one or none, while
  // the back link table always follows.
  if( ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.PAGE_OBJ_COLLABORATION_CONSOLE__view )  ) {

out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, 
  ctx.getPageTitle( ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE ),
  ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, req) 
);
out.print(ctx.getPageDescription( ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE ));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");

  }

out.write("\n");

  if( ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.PAGE_OBJ_COLLABORATION_AREA_SETUP__view )  ) {

out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, 
  ctx.getPageTitle( ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP ),
  ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, req) 
);
out.print(ctx.getPageDescription( ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP ));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");

  }

out.write("\n");
out.print( back.displayBackTable(ctx) );
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");


    }
    else  // not valid
    {

out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1)   );
out.println( "You do not have privilege to access this page."  + "<br>"   );
out.println(ctx.getGUIContext().getLook().endParagraph());

      // Restored right after the warning so the denial affects only this request and the next page
      // starts valid.
      ctx.setValid( true   );

    }

    ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL( subMenu ) );


out.write("\n");
out.write("\n<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");

      // Best effort: a failure stopping the timer or recording the value is printed and the page
      // still closes normally; the server time is appended to sPerformance and recorded under this
      // page's id.
      try
      {
        timer.stop();
        out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
        AustinPerformance.update( subMenu, timer.getDiff() );
      }
      catch (Throwable t)
      {
          t.printStackTrace();
      }

out.write("\n// alert(sPerformance);\n");
out.write("</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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
    catch(Throwable e)
    {
        // Default reply to a render failure: a script sending the top window to the static error
        // page. Any throwable that is not an AustinException is also logged. When
        // exception_visible is "true" and the user isAustin(), the reply becomes a stack-trace
        // view instead. Failures inside this handling are swallowed, and the finally block still
        // prints whichever reply was built.
        String exceptionHandler = 
            "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
        try
        {
            if (!(e instanceof AustinException))
            {
                Logger log = Logger.getLogger( "jsp.footer" );
                log.error("Not an AustinException", e);
            }
            if ("true".equals(Configuration.getValue("exception_visible","")) &&
                ctx.isAustin())
            {
                // Captures the stack trace as a string through an in-memory writer.
                CharArrayWriter charArrayWriter = new CharArrayWriter(1000);
                PrintWriter printWriter = new PrintWriter(charArrayWriter);

                e.printStackTrace(printWriter);
                String stackTraceStr = charArrayWriter.toString();

                exceptionHandler = UtilBean.showError(ctx, stackTraceStr);
                printWriter.close();
            }
        }
        catch(Throwable exLog)
        {
        }
        finally
        {
            out.println( exceptionHandler );
        }
    }
    finally
    {

        try
        {
            // The "Page::" entry is closed before the dump so the log includes the total, and the
            // dump runs inside the transaction opened by useTransaction and committed after it;
            // any failure rolls back and is logged, and cleanUp runs again in every case.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end( "Page::" + ctx.getPageURL( subMenu ) );

            ctx.getDBContext().useTransaction();

            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();
        }
        catch(Throwable perfEx)
        {
            ctx.getDBContext().rollback();

            perfEx.printStackTrace();

            Logger log = Logger.getLogger( "jsp.footer" );
            log.error("Performance: rollback" , perfEx);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        // Pairs with registerJSP and runs only after all database cleanup above.
        FuzaoThread.unregisterThread();
    }

    // after finally, check if forward URL was set
    if (null != ctx && null != ctx.getGUIContext() &&
        ctx.getGUIContext().isJSPForwardSet())
    {

                // get forward URL params
                StringBuffer queryString = new StringBuffer("");
                // Query string is built in HashMap iteration order, first pair with "?" and the
                // rest with "&": {a=1, b=2} may give "?a=1&b=2"; values are appended as they are.
                HashMap params = ctx.getGUIContext().getJSPForwardParams();
                if (null != params &&
                    params.size() > 0)
                {
                    Iterator it = params.entrySet().iterator();
                    int i=0;
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry)it.next();
                        String key = (String) pairs.getKey();
                        String val = (String) pairs.getValue();
                        if (i==0) {
                            queryString.append( "?" +key+"="+val + "") ;
                        } else {
                            queryString.append("&" + key+"="+val + "");
                        }
                        i++;
                    }
                }

                // forward
                out.clear();
                // The buffered page output has been cleared, so the response consists only of the
                // forward target.
                pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + queryString.toString());
    }
    else
    {

out.write("\n");
out.write("\n");
out.write("\n\n");

    }
    } // end else
	

        } catch (Exception ex) {
            // Exceptions clear unflushed output and go to the page exception handler, Errors
            // propagate unchanged, and any other throwable is wrapped in a ServletException.
            if( out != null && out.getBufferSize() != 0 ) out.clearBuffer();
	    if( pageContext != null ) pageContext.handlePageException( ex );
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // flush the stream
            if( out instanceof JspWriterImpl )
                ((JspWriterImpl) out).flush();
            // Remaining buffered output is flushed and the page context released whatever the
            // outcome.
            if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
