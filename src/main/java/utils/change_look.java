/*
 * Renders a page where a signed-in user can pick a display look, wrapped in the shared page
 * header, session-timeout script, breadcrumb path and footer. _jspService gets or creates the
 * per-session context and forwards to the login page if the user is not authenticated. It then
 * checks view privilege, applies an optional locale, logs activity, writes the head and
 * breadcrumb, and writes either a no-privilege warning or the look chooser. initJsp must run
 * before displayLookInTR, because it stores the request's context in m_ctx, which displayLookInTR
 * reads. Performance timings are committed in a finally block, and a forward URL left on the GUI
 * context, if any, is followed at the end.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.LookEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Each request runs through _jspService on this single servlet instance, so instance fields such
 * as m_ctx are seen by every request that reaches it.
 */
public class change_look extends HttpJspBase 
{

    /**
     * Page identifier passed to every context lookup below (URL, title, page id, menu, privilege
     * flags), so it ties this class to one entry in the resource list.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CHANGE_LOOK;
	static
	final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/change_look.jsp#1 $";
	static
	final String cvsTagName = "$Name:  $";
	    
    /**
     * Holds the context of the request currently rendering the body; it is null until initJsp is
     * called, and displayLookInTR dereferences it without checking.
     */
    AustinContext m_ctx = null;

    /**
     * Stores ctx for displayLookInTR; the request and writer are accepted but not used here.
     */
    void initJsp(HttpServletRequest request, AustinContext ctx, JspWriter out)
    {
		m_ctx = ctx;
		return ;
    }

    /**
     * Builds the markup for one selectable look: a 50%-wide cell with a heading link, snapshot
     * image and title link, then a 20-pixel spacer cell. Every link calls the client function
     * submit_change_look_form with the look name. That function is written into the page and posts
     * the name as display_look.
     */
    String displayLookInTR(String look, String shortDesc, String sTitle, String fullDesc, String snapImgName)
    {
        StringBuffer sBuf = new StringBuffer();

        // Stays false if reading the current look throws, so the cell still renders, just without
        // the checked marker.
        boolean bChecked = false;
        try
        {    
            // The look counts as selected only when its name equals the name of the look currently
            // active in the GUI context.
            bChecked = look.equals(m_ctx.getGUIContext().getLook().getName());
        }
        catch (Exception e)
        {
            
        }

        sBuf.append("<td width='50%'>\n");
        // startParagraph is given the link markup as its heading text and the page id on both
        // sides, so the active look's paragraph styling wraps the whole cell.
        sBuf.append(
            m_ctx.getGUIContext().getLook().startParagraph(subMenu,
                "<font color='" + m_ctx.getGUIContext().getLook().getFontColor()+ "'>" + 
                    "<a href='#' onclick='submit_change_look_form(\"" +
                    look + "\"); return false' " + (bChecked ? "checked" : "") + ">" +
                    shortDesc + 
                    "</a></font>",
                subMenu)
                );
        sBuf.append("<table border=0>\n");
        sBuf.append("<tr>\n");
        sBuf.append("<td>");
        // snapshot image that activates the look
        sBuf.append("<a href='#' onclick='submit_change_look_form(\"" +
            look + "\"); return false' ");
        sBuf.append(bChecked ? "checked" : "");
        // snapImgName is appended directly after the locale directory, so it must start with a
        // slash, for example "/images/newlook/prof_look_snap.gif".
        sBuf.append(">\n<img src=/locales/en_US" + snapImgName + " width='160' height='120' border='0'>\n</a></td>\n");
        
        sBuf.append("<td>\n");
        // title link that activates the look
        sBuf.append("<a href='#' onclick='submit_change_look_form(\"" + look + "\"); return false' " +
            (bChecked ? "checked" : "") + ">");
        sBuf.append(sTitle + "</a><b> : </b>" + fullDesc);
        sBuf.append("</td>\n");
        sBuf.append("</tr>\n");
        sBuf.append("</table>\n");
        // Closes the paragraph opened by startParagraph above; the two calls must stay paired or
        // the look's wrapper markup is left unbalanced.
        sBuf.append(m_ctx.getGUIContext().getLook().endParagraph());
        sBuf.append("   <p></td>\n");
        sBuf.append("<td width='20'><img src='/locales/en_US/images/newlook/spacer.gif' border='0' width='20' height='1' align='top'></td>\n");
    
        return sBuf.toString();
    }


    // Begin Jasper Runtime dependencies

    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests set the flag only once; there is no other
     * initialization work behind it.
     */
    public final synchronized void _jspx_init()
	throws JasperException {
	if (!_jspx_inited) {
	    _jspx_inited = true;
	}
    }

    /**
     * Handles every request. It acquires the page context and writer, runs the page inside nested
     * try blocks, and always releases the page context in the outer finally.
     */
    public void _jspService(HttpServletRequest request_, HttpServletResponse response_)
	throws java.io.IOException, javax.servlet.ServletException {

	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;


	try {
	    _jspx_init();
	    _jspxFactory = JspFactory.getDefaultFactory();
	    response_.setContentType("text/html;charset=ISO-8859-1");
	    // Requests a session and an 8192-character buffer with auto-flush. The buffering is what
	    // lets the later out.clear calls discard text before a forward.
	    pageContext = _jspxFactory.getPageContext(this, request_, response_,
			"", true, 8192, true);
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
	    _jspx_out = out;


out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");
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
out.write("\n");
// These three headers stop browsers and proxies from caching the page, so a look change or a
// privilege change shows on the next load.
response_.setHeader("Pragma", "no-cache");
response_.setHeader("Expires", "-1");
response_.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
 // This replaces the ISO-8859-1 content type set earlier; the later call wins as long as the
 // response has not been committed.
 response_.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write("\n");

    /* Instantiate page context:
     */
    AustinContext ctx = null;
    // Locking on the session means two concurrent requests from one user cannot each create and
    // store a separate context bean.
    synchronized(session) {
        ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                ctx = (austin.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

out.write("\n");

	// An unauthenticated user is sent to the login page. The requested URI is first stored as the
	// forward target, so it can presumably be revisited after login.
	if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
	    FuzaoRequest request = new FuzaoRequest(request_);
	    String url = ctx.getGUIContext().validateGotoURL(request.getRequestURI());
	    ctx.getGUIContext().setJSPForwardURL(url);

out.write("\n");


	    // Drops anything already buffered, since a forward requires an uncommitted response;
	    // return then skips the whole page body.
	    out.clear();
	    pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	    return;
	}

	try {
		// Registers this page's URL with the thread, and the finally block below unregisters it,
		// so every path out of this try leaves the registration removed.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	FuzaoRequest request = new FuzaoRequest(request_);
	/* Performance monitoring */
	ctx.getPerfLog().reset();
	// Opens the outermost timing span; the finally block closes it before the performance log is
	// dumped.
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	// True when this page is not one of the exempt pages and the user lacks the "<pageId>__view"
	// object action. For a page id P, the action checked is "P__view".
	boolean bInvalidObjectAction = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
			(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
			!((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).
			hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
			(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
			(subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
			(subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && 
			(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

	// Pages flagged as restricted by the context's page flag are refused to any user for whom
	// ctx.isAustin() is false.
	boolean bInvalidPageAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	// indexOf returns 0 only when the page id starts with "HELP_", so help pages are never marked
	// invalid. For example, "HELP_X" gives 0 and is skipped, while "X_HELP_" gives 2 and can be
	// marked.
	if ((bInvalidObjectAction || bInvalidPageAustinOnly) && (0 != ctx.getPageId(subMenu).indexOf("HELP_")))
    {
		// Marks the context invalid; the body section below then shows a warning instead of the
		// page and resets the flag.
		ctx.setValid(false);
    }

	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	int iCompany = ctx.getCompanyId();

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

AustinTimer S_timer = new AustinTimer();
// A locale parameter such as "en_US" is split on underscores. Here it gives language "en", country
// "US" and an empty variant; "fr" alone gives "fr", "", "".
if (null != request.getParameter("locale"))
{
    String sLocaleVal = request.getParameter("locale");
    String sLanguage = "";
    String sCountry = "";
    String sVariant = "";
    StringTokenizer sTokens = new StringTokenizer(sLocaleVal, "_");
    if (sTokens.hasMoreTokens())
    {
        sLanguage = sTokens.nextToken();
        if (sTokens.hasMoreTokens())
        {
            sCountry = sTokens.nextToken();
            if (sTokens.hasMoreTokens())
                sVariant = sTokens.nextToken();
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
}
// Only bit 0 of the log flag turns on activity logging. A flag of 3 logs because 1 & 3 is 1, while
// a flag of 2 does not because 1 & 2 is 0.
if (1 == (1&((IUserData)ctx.getSecurityContext()).getLogFlag()))
{
    int nUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
    // When ctx.isAustin() is true, the row records the context's current company from iCompany;
    // otherwise it records the user's own company.
    int nLogCompany = (ctx.isAustin() ? iCompany : ((IUserData)ctx.getSecurityContext()).getCompanyId());
    GenSecLogUseractivity log = new GenSecLogUseractivity(nUserId, nLogCompany, 
            subMenu,
            new Date()/*current timestamp*/);
    GenSecLogUseractivityTable.insert(ctx, log);
}
// Records this page as the current one in the local context before any output that depends on it.
ctx.getLocalContext().setPage(subMenu);

	/* Performance monitoring */
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// Switches the look before the head is written, so the style sheet printed below already
	// reflects a display_look value sent with this request.
	if (null != request.getParameter("display_look"))
		ctx.getGUIContext().buildLook(request.getParameter("display_look"));


out.write("\n\n\n<html>\n<head>\n<title>");
out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(austin.jspTools.UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(austin.jspTools.UtilBean.getAppFont(ctx));
out.write("\n\n");

	// A missing or non-numeric configured value falls back to 1800 seconds, as checkInt's default
	// argument shows.
	int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	// With the default of 1800 seconds this gives 300, so the prompt appears after (1800 - 300) *
	// 1000 = 1,500,000 ms and says the session will end in 300 / 60 = 5 minutes.
	int reminder_interval = max_inactive_interval / 6; // remind one sixth of the session lifetime before it expires
	

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// The same millisecond threshold appears several times below; all of them must come from the same
// formula, or the reminder timers fall out of step with one another.
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
// Integer division in whole minutes, so any reminder shorter than 60 seconds would read as 0
// minutes.
out.print(reminder_interval / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(reminder_interval / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_inactive_interval - reminder_interval) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


        // Show the path of the active item:
        StringBuffer sLinksPath = new StringBuffer();
        StringBuffer sScript = new StringBuffer();
        // The breadcrumb starts at this page's menu with its name in plain bold, then walks up
        // through the parent menus.
        TopMenu2 curMenu = ctx.getMenu(subMenu);
        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(curMenu.getColorSchemeName());
        sLinksPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        sScript.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sScript.append("<b><font color='#111111'>");
        sScript.append(curMenu.getMainPageName(ctx));
        sScript.append("</font></b></td>");

        // Each parent's cell is prepended to what has been built so far. For menus A > B > C, the
        // cells end up as A link, separator, B link, separator, then C in plain bold.
        while (null != curMenu.getParentMenu())
        {
            curMenu = curMenu.getParentMenu();

            // Only the topmost menu is labelled with its own name; menus in between use their main
            // page's name.
            String sMenuName = 
                (null == curMenu.getParentMenu() ? curMenu.getName() : curMenu.getMainPageName(ctx));

            // Keeps the cells built so far so they can be appended after the new parent's cell,
            // which makes the new cell a prefix.
            StringBuffer s2 = sScript;
            sScript = new StringBuffer();     
            sScript.append("<td valign='middle' nowrap style='font-size:7pt'>" +
                "<a target=rightframe href='");
            sScript.append(ctx.getPageURL(curMenu.getMainPageId()));
            sScript.append("'><b><font color='#111111'>");
            sScript.append(sMenuName);
            sScript.append("</font></b></a>");
            sScript.append("</td>");
            sScript.append("<td valign='middle'>");
            sScript.append(colorScheme.getSeparatorImgTag(ctx));
            sScript.append("</td>");
            sScript.append(s2);
        }

        // sLinksPath is then written inside a double-quoted JavaScript string, so the markup built
        // here must not contain double quotes; that is why its attributes use single quotes.
        sLinksPath.append(sScript);
        sLinksPath.append("</tr></table>");


out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");


       // Only pages with the add flag send themselves to the left frame's last-visited module as a
       // link entry.
       if (ctx.getPageAddFlag(subMenu))
       {
            String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" 
                   + ctx.getPageURL(subMenu) + "\">" 
                   + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" 
                   + ctx.getPageTitle(subMenu) + "</td></a>";


out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link markup contains double quotes, so it is escaped before being placed inside the
// single-quoted script argument.
out.print(StringUtils.escapeForJS(bookmarkLink));
out.write("');\n           }\n        }\n    }\n");

        }

// Pushes the breadcrumb into an element of the parent window, if that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sLinksPath.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

	/* Performance monitoring */
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// Set to false above, either for missing view privilege or for a restricted page.
	if (ctx.isValid() == false)
	{

	    // The -1 replaces the page id that the body's paragraphs pass as their third argument.
	    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());

		// reset the "valid" flag
		ctx.setValid(true);
	}
	else
	{

out.write("\n");
out.write("\n\n\n");
out.write("\n\n");

    // Must run before displayLookInTR, which reads the stored context.
    initJsp(request, ctx, out);

out.write("\n\n<script language=\"JavaScript\">\n\nfunction changeColor(obj, bg)\n{\n        obj.bgColor = bg;\n}\n\nfunction submit_change_look_form(look)\n{\n    var f = document.change_look_form;\n    f.display_look.value = look;\n    f.submit();\n}\n</script>\n\n<form>\n<table border=0>\n<tr>\n    ");
// Only the professional look is offered. Its database value comes from the enum's db field, and
// its label from the enum's toString for this context.
out.print(displayLookInTR(((austin.enum_.Enum) LookEnum.PROF_LOOK_ENUM).db, LookEnum.PROF_LOOK_ENUM.toString(ctx), 
        "<b>The Trigo Business Display Style</b>", "with simpler color schemes, newly introduced rollover icons, and better Netscape 4x rendering. Features independent scrolling layers and static navigational/functional button lists for more convenient movement through the application." , 
        "/images/newlook/prof_look_snap.gif"));
out.write("\n    ");
out.write("\n</tr>\n<!-- <tr> -->\n    ");

// This hidden form posts the chosen look to the home page as display_look; submit_change_look_form
// fills in the value and submits it.
out.write("\n<!-- </tr> -->\n</table>\n</form>\n\n<form method=post name=change_look_form action=\"");
out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME));
out.write("\" onsubmit='return true'>\n<input type=hidden name=display_look>\n</form>\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
	}
	/* Performance monitoring */
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
	
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

 // A failure while reporting the server time is only printed, so the bottom row and the closing
 // tags are still written.
 try {
     S_timer.stop();
     out.println("sPerformance += \"[Server (ms): " + S_timer.getDiff() + "]\";");
     AustinPerformance.update(subMenu, S_timer.getDiff());
 } catch (Throwable e) {
     e.printStackTrace();
 }

out.write("\n// alert(sPerformance);\n</script>\n\n");

    // Closes the page layout opened by the look, followed by the closing body and html tags.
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

// By default the error output is a script that sends the top window to the static error page.
String errorMessage = 
    "<script language=\"JavaScript\">\n" + 
    "top.document.location.href = \"" + 
    austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + 
    "\"\n" + 
    "</script>\n";

    try
    {
	    // AustinException is not logged here; any other throwable is logged under "jsp.footer"
	    // with its stack trace.
	    if (!(e instanceof AustinException)) {
		Logger logger = Logger.getLogger("jsp.footer");
		logger.error("Not an AustinException", e);
	    }
	    // The stack trace is shown in the page only when exception_visible is "true" in the
	    // configuration and ctx.isAustin() is true; a missing setting counts as "".
	    if ("true".equals(Configuration.getValue("exception_visible", ""))
		&& ctx.isAustin()
		) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            e.printStackTrace(pw);
            errorMessage = UtilBean.showError(ctx, caw.toString());
		    pw.close();
	    }
	}
    catch (Throwable ex) {
	}
    finally
    {
	    // Printed whether or not building the detailed message succeeded, so the user always gets
	    // either the redirect script or the error display.
	    out.println(errorMessage);
       	
	}
	

} finally{
	// Runs after both success and error. It cleans up the database context, closes the page timing
	// span, and then writes the performance log inside its own transaction.
	try
	{
		ctx.getDBContext().cleanUp();
		
		/* Performance monitoring */
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		/* 
		* Just before commit dump some information about the page
		* performance to the DB. 
		*/
		
		ctx.getDBContext().useTransaction();
		// The dump needs the transaction opened on the line above, and it is committed on the next
		// line.
		ctx.getPerfLog().dump();

		ctx.getDBContext().commit();
	}
	catch (Throwable t)
	{
		// If the dump or commit throws, the transaction is rolled back and the error is logged,
		// but the exception is not passed on, so the page output stands.
		ctx.getDBContext().rollback();
		t.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", t);
	}
	finally
	{
		// Called again so the database context is cleaned up even if rollback itself threw.
		ctx.getDBContext().cleanUp();
	}

	// Pairs with registerJSP at the top of the try block.
	FuzaoThread.unregisterThread();
}


// If nothing set a forward URL on the GUI context, the page ends here.
if (null == ctx || null == ctx.getGUIContext() || 
        !ctx.getGUIContext().isJSPForwardSet())
{

out.write("\n");
out.write("\n");
out.write("\n");
 return; 
}

        // Builds a query string from the forward parameters. HashMap iteration order is
        // unspecified, so {a=1, b=2} can give "?a=1&b=2" or "?b=2&a=1".
        StringBuffer sParams = new StringBuffer("");
        HashMap hmapParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != hmapParams && hmapParams.size() > 0)
        {
            Iterator iterParams = hmapParams.entrySet().iterator();
            String sParName = null;
            String sParValue = null; 
            int i = 0;
            while (iterParams.hasNext())
            {
                java.util.Map.Entry m = (java.util.Map.Entry) iterParams.next();
                sParName = (String) m.getKey();
                sParValue = (String) m.getValue();
                // The first parameter gets "?", and every later one gets "&".
                if (0 == i)
                {
                    sParams.append("?" + sParName + "=" + sParValue +"");
                }
                else
                {
                    sParams.append("&" + sParName + "=" + sParValue +"");
                }
                i++;
            }
        }  

// Buffered page output is discarded so the forward target's output replaces it.
out.clear();
pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sParams.toString());

    } catch( Exception e ) {
	    // Any Exception clears the remaining buffered output and is handed to the container's
	    // error-page handling.
	    if( out != null && out.getBufferSize() != 0 )
			out.clearBuffer();
	    if( pageContext != null ) pageContext.handlePageException( e );
    } catch( Error e ) {
	// Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException on the
	// next branch.
	throw e;
    } catch( Throwable t ) {
	throw new ServletException( t );
    } finally {
	// Always flushes the writer and returns the page context to the factory; the factory null
	// check covers a failure before it was obtained.
	if( _jspx_out instanceof JspWriterImpl )
	    ((JspWriterImpl)_jspx_out).flush();
	    if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
    }
}
}
