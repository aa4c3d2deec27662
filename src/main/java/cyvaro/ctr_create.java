/*
 * Serves a multi-step form that creates a new category hierarchy and saves it in a database
 * transaction. Each request first gets or creates the session-scoped context and sends users who
 * are not logged in to the login page. For other users it checks page access, logs the activity,
 * and writes the header: title, styles, session-timeout script and breadcrumb. It then builds
 * seven ordered selectors and lets a manager render the current step; once the sequence passes the
 * last selector, it creates and saves the tree, committing or rolling back. The footer reports
 * timing, cleans up the database context, saves the performance log and carries out any pending
 * forward.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.BooleanBean;
import austin.austinBeans.ObjectGroupBean;
import austin.austinBeans.ObjectTypeBean;
import austin.austinBeans.SpecAttributeBean;
import austin.austinBeans.SpecBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.enum_.gen.SaveEventTypeEnum;
import austin.enum_.gen.SpecTypeEnum;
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
import austin.security.ObjectTypeInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectObjectGroup;
import austin.selectBeans.SelectSingleValueAttribute;
import austin.selectBeans.SelectSpec;
import austin.selectBeans.SelectStringBean;
import austin.selectBeans.SelectTextFieldBean;
import austin.selectBeans.SelectTreeType;
import austin.selectBeans.SelectYesNo;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.INode;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Compiled JSP page ctr_create.
 */
public class ctr_create extends HttpJspBase {

    /**
     * Page constant that keys every ctx lookup on this page (URL, page id, menu, title, flags,
     * performance labels, activity log row); being static, it is shared by all requests.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTR_CREATE;

    private boolean _jspx_inited = false;

    /**
     * Does nothing beyond setting the flag, so calling it on every request costs only the monitor
     * lock.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Steps run in a fixed order: context setup, login check, access check, header, body, footer,
     * cleanup, then any pending forward. The outer catch blocks deal with anything that escapes.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    		throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // A later call sets the configured charset instead; that replacement only takes effect
            // while the 8192-character buffer has not been flushed.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-character buffer, and
            // autoflush enabled.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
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
            out.write("\n\n");
            out.write("\n\n");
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
            /*************************************************************************
             * Prevent Caching
             *************************************************************************/
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            
            out.write("\n\n");
            out.write("\n\n");

/*************************************************************************
 * Setup pageContext context.
 *************************************************************************/
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

AustinContext ctx = null;
// Locking the session lets only one of two concurrent requests from the same session create the
// context; without the lock, both could create one and one would overwrite the other.
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
        try {
            // Creation uses this page's class loader; any failure is wrapped in a
            // ServletException, which the outer catch hands to handlePageException.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"austin.context.AustinContext" );
        }
        catch (Exception exception) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exception);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}

out.write("\n");

/*************************************************************************
 * If the user is not logged in, forward to the login page.
 *************************************************************************/
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    // The wrapper supplies the request URI. The validated URL is kept in the session-scoped GUI
    // context as the forward URL before control passes to the login page.
    request = new FuzaoRequest(request);
    String url = ctx.getGUIContext().validateGotoURL(((FuzaoRequest) request).getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(url);
    out.write("\n");
    // Only blank lines have been buffered so far, so clearing them leaves the response
    // uncommitted, as forward requires.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
} else {
    try {
        // Register this JSP execution with this thread.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        
        // The request is wrapped here as well, because the logged-in branch later casts it to
        // FuzaoRequest for BackLink and SelectBeanManager.
        request = new FuzaoRequest(request);
        
        /*************************************************************************
         * Check security.
         *************************************************************************/
        ctx.getPerfLog().reset();
        // The reset clears earlier entries; the "Page::" section opened here is closed in the
        // finally block, so it is ended even when the page throws.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
    boolean fNoAccess = false;
    boolean fAdmin = false;

    // Access is denied when the "<page id>__view" action is not granted and the page is not one of
    // the exempt pages. Short-circuiting means hasAccess is only called when the page is neither
    // the no-privilege page nor the sign-out page.
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
        !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
            ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {

        fNoAccess = true;
    }
    // Set for pages flagged by getPageAustinOnlyFlag when ctx.isAustin() returns false.
    if (ctx.getPageAustinOnlyFlag(subMenu) &&
        !ctx.isAustin() ) {

        fAdmin = true;      
    }
    // Pages whose id starts with "HELP_" (indexOf returns 0) are never invalidated. An invalid
    // context makes the body print a warning instead of the form.
    if ((fNoAccess || fAdmin) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // The company id is read once here; it is used for the activity-log row when the user is an
    // Austin user.
    int currentId = ctx.getCompanyId();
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
    // The footer script subtracts initialTime from the time at the end of the page load to report
    // client milliseconds.
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Stopped in the footer; its difference is printed as the server time and passed to
    // AustinPerformance.
    AustinTimer tmr = new AustinTimer();

    // The value is split on "_" into at most three parts. For example, "en_US" gives language
    // "en", country "US" and an empty variant; "de_DE_x_y" gives variant "x", and "y" is ignored.
    // A parameter with no tokens produces a locale whose three parts are all empty.
    if (null != request.getParameter("locale")) {
        String strLocale = request.getParameter("locale");
        String lang = "";
        String country = "";
        String variant = "";
        StringTokenizer tokens = new StringTokenizer(strLocale, "_");

        if (tokens.hasMoreTokens()) {
            lang = tokens.nextToken();

            if (tokens.hasMoreTokens()) {
                country = tokens.nextToken();

                if (tokens.hasMoreTokens()) {
                    variant = tokens.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
    }

    /*************************************************************************
     * Log UserActivity.
     *************************************************************************/
    if ((1 &
            ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
        // Reached only when the lowest bit of the log flag is set. For example, flag 5 (binary
        // 101) logs, while flag 4 (binary 100) does not.
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();

        // Austin users are logged with the current company id.
        int companyId = ctx.isAustin() ? currentId :
            ((IUserData) ctx.getSecurityContext()).getCompanyId();

        // Each logged page view inserts one row holding the user, the company, this page's
        // constant and the current time.
        GenSecLogUseractivityTable.insert(ctx,
            new GenSecLogUseractivity(
            userId,
            companyId,
            subMenu, new Date()));
    }

    // The "Page::Header::" performance section opened next is closed just before the body starts.
    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    /*************************************************************************
     * Change the look.
     *************************************************************************/
    if (null != request.getParameter("display_look")) {
        // The look is rebuilt before its stylesheet is printed below, so the new look already
        // applies to this response.
        ctx.getGUIContext().buildLook(request.getParameter("display_look"));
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

// The value is in seconds, with 1800 passed to checkInt as the fallback. With 1800, popupInterval
// is 300, so the warning fires after (1800-300)*1000 = 1,500,000 ms and says 300/60 = 5 minutes.
// Integer division truncates, so an interval of 100 gives popupInterval 16 and the message says 0
// minutes.
int interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // 30m
int popupInterval = interval/6;
// Each browser-side check compares the time since the last post with the threshold. Once the
// threshold is reached, it asks the user and, on consent, submits the reset form. Otherwise it
// re-arms the timer for the remaining time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((interval - popupInterval) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(popupInterval/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((interval - popupInterval) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((interval - popupInterval) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((interval - popupInterval) * 1000);
// The popup variant writes the confirm dialog and reset form into a small new window and closes
// that window afterwards.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(popupInterval/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((interval - popupInterval) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((interval - popupInterval) * 1000);
// The IE4 path writes a hidden iframe and a form that targets it, so the reset request loads
// invisibly; other browsers use the popup path.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((interval - popupInterval) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((interval - popupInterval) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer cur_page_breadcrumb = new StringBuffer();

StringBuffer pagepath = new StringBuffer();

// The walk starts at the current page's menu; the separator images come from that menu's color
// scheme.
TopMenu2 lcc = ctx.getMenu(subMenu);
IColorScheme colors = ctx.getGUIContext().getColorScheme(lcc.getColorSchemeName());

cur_page_breadcrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// make name bold for current page
pagepath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
pagepath.append("<b><font color='#111111'>");
// The current page is the only crumb without a link, and its cell takes the remaining width.
pagepath.append(lcc.getMainPageName(ctx));
pagepath.append("</font></b></td>");

// iterate up the page hierarchy
while (lcc.getParentMenu() != null) {

	// Each pass puts the parent's linked cell and a separator in front of the path built so far,
	// so the result reads from the root down. For example, page C under B under A yields A | B |
	// C.
	lcc = lcc.getParentMenu();
	// The topmost menu, which has no parent, is labeled with getName; every other menu uses its
	// main page name.
	String label = (null == lcc.getParentMenu()) ? lcc.getName() : lcc.getMainPageName(ctx);

	// The path built so far is kept in temp, so the parent's cell can go into a fresh buffer
	// before it.
	StringBuffer temp = pagepath;

	pagepath = new StringBuffer();
	pagepath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	pagepath.append(ctx.getPageURL(lcc.getMainPageId()));
	pagepath.append("'><b><font color='#111111'>");
	pagepath.append(label);
	pagepath.append("</font></b></a></td>");

	// insert separator bar
	pagepath.append("<td valign='middle'>" + colors.getSeparatorImgTag(ctx) + "</td>");
	pagepath.append(temp);
}

// build whole table string
cur_page_breadcrumb.append(pagepath);
cur_page_breadcrumb.append("</tr></table>");
// These script globals are filled in below only when the page's add flag is set.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// add a link to the current page if the page's add flag is set
if (ctx.getPageAddFlag(subMenu)) {

	// The link markup is escaped for JavaScript below, because it is placed inside a single-quoted
	// script string.
	StringBuffer sb = new StringBuffer();
	sb.append("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">")
		.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
		.append(ctx.getPageTitle(subMenu)).append("</td></a>");
        
        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        // The script walks top.frames[0].frames[0].frames[0] and calls addLink only when every
        // level and LastVisitedModule.instance exist; otherwise it does nothing.
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        out.print(StringUtils.escapeForJS(sb.toString()));
        out.write("');\n           }\n        }\n    }\n");

}
// The breadcrumb replaces the contents of the parent document's path_of_active_page element, if
// that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(cur_page_breadcrumb.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
// The "Page::Body::" section is closed after the body, whichever branch runs.
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// Check security on this page
if (!ctx.isValid()) {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1));
    out.println("You do not have privilege to access this page." + "<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    // The context is session-scoped, so the flag is set back to true; otherwise later pages in the
    // session would start out invalid.
    ctx.setValid(true);
}
else { // User has access.

out.write("\n");
out.write("\n\n");

	// These beans hold the user's selections; the selector wrappers built below read and write
	// them through the same basket keys.
	BooleanBean isInheritanceOptionBean = SessionBeanBasket.getBooleanBean(ctx, "InheritanceOptionBean");
	StringBean hierarchyNameBean = SessionBeanBasket.getStringBean(ctx, "Hierarchy Name");
	ObjectGroupBean obgBean = SessionBeanBasket.getObgBean(ctx);
	ObjectTypeBean obtBean = SessionBeanBasket.getObtBean(ctx);
	SpecBean pkSpecBean = SessionBeanBasket.getPkSpec(ctx);
	StringBean hierarchyTypeBean = SessionBeanBasket.getStringBean(ctx, "Hierarchy Type");
	SpecAttributeBean displayAttributeBean = SessionBeanBasket.getSpecDisplayAttribute(ctx);
	SpecAttributeBean pathAttributeBean = SessionBeanBasket.getSpecPathAttribute(ctx);
    
	
	//Set the default Values
	obtBean.setBean(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Hierarchy));
    // Runs on every request. obtBean is handed to the object-group selector, and the inheritance
    // bean is given its type before its selector is built.
    isInheritanceOptionBean.setType("Inheritance Available");
// end default Values
	
    BackLink backLink = new BackLink((FuzaoRequest) request);
    // The cancel button, built from the back link, is printed after the form at every step.
    ButtonList cancelButton = new ButtonList();
    cancelButton.addButton(ctx, backLink);

    ISelectBean selectable[] = null;
    String hierarchyName = null;
    SelectTextFieldBean selectName = new SelectStringBean(ctx, hierarchyNameBean, "[]{}:\\/\"'#@<>,*|");
    SelectSpec selectKeySpec = new SelectSpec(ctx, pkSpecBean, "PrimaryKey", SpecTypeEnum.PRIMARY_SPEC_ENUM, "Primary");
    // Both attribute selectors depend on pkSpecBean, which is why the key-spec selector comes
    // before them in the ordered array.
    SelectSingleValueAttribute selectDisplayAttribute = new SelectSingleValueAttribute(ctx, displayAttributeBean, pkSpecBean, true);
    SelectSingleValueAttribute selectPathAttribute = new SelectSingleValueAttribute(ctx, pathAttributeBean, pkSpecBean, false);
    SelectTreeType selectTreeType = new SelectTreeType(ctx, hierarchyTypeBean);
    SelectYesNo selectInheritance = new SelectYesNo(ctx, isInheritanceOptionBean, "inheritance");
    SelectObjectGroup selectBindObg = new SelectObjectGroup(ctx, obgBean, obtBean);
    // add the beans in order
    selectable = new ISelectBean[]{
            selectName,
            selectInheritance,
            selectKeySpec,
            selectDisplayAttribute,
            selectPathAttribute,
            selectTreeType,
            selectBindObg
            };
    // The name is read once here; it is checked for emptiness and used in the new tree and in the
    // duplicate-name message.
    hierarchyName = selectName.getElementValue();
    // The manager receives the page, its title and the ordered selectors; its current sequence
    // says which step this request is on.
    SelectBeanManager selectBeanManager =
        new SelectBeanManager(ctx, (FuzaoRequest) request, subMenu,
            "Create Hierarchy" ,
            "",
            false,
            selectable);

out.write("\n\n");
out.print(selectBeanManager.render(subMenu, "Create Hierarchy" , ""));
out.write("\n\n");
// With seven selectors, sequence 8 means all selections are done and the hierarchy should be
// created; lower sequences only render the form.
if (selectBeanManager.isCurrentSequence(selectable.length + 1)) {
    if (hierarchyName.equals("")) {
        out.println(UtilBean.showError(ctx, "Hierarchy name is empty."));
    }
    else {
        // With the transaction turned on, the tree save is committed or rolled back as a whole
        // below.
        ctx.getDBContext().useTransaction(true);
        boolean success = false;
        try {
            ICategoryTree tree = ctx.getCatalogMgr().newCategoryTree();
            tree.setName(hierarchyName);
            // The tree type is looked up from the hierarchy type bean's value by its database
            // name.
            tree.setCategoryTreeTypeEnum(
                    CategoryTreeTypeEnum.getEnumFromDbName(hierarchyTypeBean.getName()));
            tree.setObjectGroupId(obgBean.getBean().getId());
            tree.setSpec(pkSpecBean.getBean());
            INode displayAttribute = displayAttributeBean.getAttribute();
            INode pathAttribute = pathAttributeBean.getAttribute();
            tree.setDisplayAttribute(displayAttribute);
            tree.setPathAttribute(pathAttribute);
            tree.setInheritanceOption(isInheritanceOptionBean.getBooleanName());
            // The new root category is set before the tree is saved.
            tree.setNewRootCategory();

            ArrayList errors = new ArrayList();
            // Save problems are added to the errors list rather than thrown, so a non-empty list
            // means failure: the transaction is rolled back and the formatted errors are shown.
            tree.toDB(0, errors, SaveEventTypeEnum.OTHER_ENUM);
            if (errors.size() > 0) {
                ctx.getDBContext().rollback();
                String errorString = StringUtils.formatErrors(errors);
                out.println(UtilBean.showResult(ctx, "Failed to create hierarchy. Error is\n" + errorString));
                success = false;
            }
            else {
                ctx.getDBContext().commit();
                String resultString = UtilBean.showResultWithLink(ctx,
                       "Created hierarchy successfully. Please go to the ",
                       ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE,
                       " for details/summary.");
                out.println(resultString);
                success = true;
            }
        }
        catch (AustinException e) {
            // A duplicate name is detected only when the exception message exactly equals the
            // localized duplicate-name message; any other message shows the generic error along
            // with the stack trace.
            String errMsg = ctx.getMessage(ResourceList.CATALOG_ERROR_DUPLICATE_CATEGORY_TREE_NAME, null);
            System.err.println(errMsg);
            System.err.println(e.getMessage());
            if (errMsg.equals(e.getMessage())) {
                out.println(UtilBean.showError( ctx,
                    "Could not create hierarchy: A hierarchy named [" + hierarchyName + "] already exists.", e));
            }
            else {
                e.printStackTrace();
                out.println(UtilBean.showError( ctx,
                    "Problem creating hierarchy.", e));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            out.println(UtilBean.showError( ctx, "Problem creating hierarchy.", e));
        }
        finally {
            // success becomes true only after a commit, so the error-list path and both exception
            // paths all roll back; cleanUp runs on every path.
            if (!success) {
                ctx.getDBContext().rollback();
            }
            ctx.getDBContext().cleanUp();
        }
    }
} // end if
// Printed on every step, including after a success or an error.
out.println(cancelButton);
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
} // end of security test
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
// The client time is measured from initialTime to the point where this script runs.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// A failure while timing is only printed, so the rest of the footer is still written.
try {
    tmr.stop();
    out.println("sPerformance += \"[Server (ms): " + tmr.getDiff() + "]\";");
    // The server time in milliseconds is recorded under this page's constant.
    AustinPerformance.update(subMenu, tmr.getDiff());
}
catch (Throwable t) {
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

    } catch (Throwable ex) {

        // By default, the page writes a script that sends the top window to the static error page.
        String errMsg = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
        try {
            // Exceptions that are not AustinExceptions are also logged to the "jsp.footer" logger.
            if (! (ex instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
            }
            // The stack trace is shown instead only when the "exception_visible" setting is
            // exactly "true" and ctx.isAustin() is true.
            if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                ctx.isAustin()) {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                ex.printStackTrace(pw);
                errMsg = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        }
        catch(Throwable t){
            // failures while building the error message are ignored
        }
        finally {
            // Printed in a finally block, so the user gets some message even when building the
            // detailed one fails.
            out.println(errMsg);
        }    
    } finally {

        // The body's resources are cleaned up first; a separate transaction then saves the
        // performance log dump. Any failure rolls that transaction back and is logged, and cleanUp
        // runs again either way.
        try {
            //Ensure resources opened by request are cleaned.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally {
            ctx.getDBContext().cleanUp();
        }

        // Pairs with the registerJSP call at the start of the try, and runs after both normal and
        // failed page runs.
        FuzaoThread.unregisterThread();
    }
    /*************************************************************************
    * Check to see if a JSP forward request has been set.
    *************************************************************************/
    if ((null != ctx) &&
        (null != ctx.getGUIContext()) &&
        (ctx.getGUIContext().isJSPForwardSet())) {

        StringBuffer queryString = new StringBuffer("");
        HashMap jspParmMap = ctx.getGUIContext().getJSPForwardParams();

        // The query string follows the HashMap's unspecified order: for example, {a=1, b=2} gives
        // "?a=1&b=2" or "?b=2&a=1". An empty or null map adds nothing.
        if ((null != jspParmMap) && (jspParmMap.size() > 0)) {
            Set s = jspParmMap.entrySet();
            Iterator i = s.iterator();
            boolean first = true;

            while (i.hasNext()) {
                Map.Entry m = (Map.Entry) i.next();
                String key = (String) m.getKey();
                String value = (String) m.getValue();

                if (first == true) {
                    queryString.append("?" + key + "=" + value + "");
                } else {
                    queryString.append("&" + key + "=" + value + "");
                }
                first = false;
            }
        }

        // forward needs an uncommitted response. Clearing discards the page output still in the
        // buffer, but with autoflush, output that has already been flushed cannot be taken back.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryString.toString());

    } else {
        out.write("\n");
        out.write("\n");
        out.write("\n");
    }
/*
 * END check to see if a JSP forward request has been set.
 *************************************************************************/

}
} catch (Exception e) {
  // Whatever is still buffered is discarded before the container's page exception handling runs.
  if (out != null && out.getBufferSize() != 0)
    out.clearBuffer();
  if (pageContext != null) pageContext.handlePageException(e);
} catch (Error e) {
  // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
  throw e;
} catch (Throwable t) {
  throw new ServletException(t);
} finally {
  // Flushing and releasing the page context happen on every path, including after a forward or an
  // exception.
  if (out instanceof JspWriterImpl) {
      ((JspWriterImpl)out).flush();
  }
  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
