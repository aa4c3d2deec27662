/*
 * Renders a page that maps the categories of a source hierarchy to those of a destination
 * hierarchy, for a user whose session context is stored in the HTTP session. Each request goes
 * through the same stages in order: find or create that context, send unauthenticated users to the
 * login page, check view privileges, apply any locale or look parameters, log the visit if the
 * user's flag asks for it, and write the head with session-timeout scripts and a breadcrumb path.
 * The body then drives two category-tree select beans ("From" and "To") through a
 * SelectBeanManager. When a map is opened it is built and stored in the session under
 * "CategoryTreeMap" and "ExtraAttribs", and at sequence 3 the page saves one mapping under master
 * locks and draws the drill-down tree with its form. The footer writes client and server timings,
 * and the outer handlers replace the page with an error script, dump the perf log in its own
 * transaction and may forward to a URL stored in the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CategoryTreeBean;
import austin.context.AustinContext;
import austin.enum_.gen.LockObjectEnum;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.CategoryTreeView;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.ISelectBeanAdapter;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.MultiTypeList;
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
import trigo_content.interfaces.ICategoryTreeMap;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class cat_map_cat_generic extends HttpJspBase
{
    /**
     * Page object id for this page; every URL, title, privilege, perf-log and visit-log lookup
     * below is keyed by this one value.
     */
    static int subMenu =  ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC;

    private boolean _jspx_inited = false;
    /**
     * Synchronized so that concurrent first requests see the flag set only once; setting the flag
     * is the only work it does.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;

        JspWriter out = null;
        JspWriter _jspx_out = null;


        try
        {
            _jspx_init();
            // The page context is created with a session and an 8192-character buffer with
            // autoflush; the out.clear() calls before each forward work only while that buffer has
            // not yet been flushed.
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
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

	// These no-cache headers make the browser fetch the page again each time, so the tree and
	// mapping icons match the state on the server.
	response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1");
	response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");

	// This later call replaces the ISO-8859-1 content type set above with the charset from
	// Const.CHARSET_VALUE, the same value written into the meta tag in the head.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");
 // The lookup and the creation run under a lock on the session, so two concurrent requests of one
 // session share a single context instead of each storing its own.
 AustinContext ctx; synchronized (session) { ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); 
		if (ctx == null){
		try {
			ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
		    } catch (Exception exc) {
			throw new ServletException 
                            (" Cannot create bean of class " + "austin.context.AustinContext", exc);
		    }		    
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); }}

            out.write("\n");
 

	// The requested URI is checked by validateGotoURL and saved as the forward URL, so it can be
	// used as the target after login; the buffered newlines are then cleared so the forward starts
	// with no output.
	if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
		HttpServletRequest httpRequest = new FuzaoRequest(request);
		
		String forward_url = ctx.getGUIContext().validateGotoURL(httpRequest.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(forward_url);

            out.write('\n');
 			out.clear();

		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;
	}
	
	try {
		// The thread is registered with this page's URL here and unregistered in the outer finally
		// block, which runs on every path past this point.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

		// Resetting the perf log first makes it hold only this request's entries; the "Page::"
		// section begun here ends in the outer finally before the log is dumped.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

		boolean bValid = true;

		// The page is marked invalid when the user lacks the "<pageId>__view" action, unless
		// subMenu is one of the listed pages that skip the check; since subMenu is fixed, only the
		// privilege test can decide the result here.
		if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
			subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
			!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess
				(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
			subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
			subMenu != ResourceList.PAGE_OBJ_RENDERER &&
			subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
			bValid = false;
		}

		// Pages flagged for Austin users only are also refused to any other user, even one with
		// the view privilege.
		if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
			bValid = false;

		// help pages stay visible to everyone
		if ((!bValid) && (0 != ctx.getPageId(subMenu).indexOf("HELP_")))
			ctx.setValid(false);

		////////////////////////////////////
		//
		// Create or gather up data beans here
		//
		///////////////////////////////////

		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// The context's company id is the one recorded as owner in the visit log when the user is
		// an Austin user.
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
            // initialTime is read by the footer script to report how long the browser took to get
            // from here to the end of the page.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server timing starts here and is stopped in the footer, so the reported time covers the locale,
// visit log, header and body work.
AustinTimer timer = new AustinTimer();

// The locale parameter is split on underscores into language, country and variant; for example
// "de_CH" gives Locale("de","CH",""), "en" gives Locale("en","",""), and because StringTokenizer
// skips empty tokens, "_US" gives language "US".
if (null != fuzaoRequest.getParameter("locale"))
{
    String sLocale = fuzaoRequest.getParameter("locale");
    String sCountry = "";
    String sLanguage = "";
    String sVariant = "";
    StringTokenizer sTokens = new StringTokenizer(sLocale, "_");
    if (sTokens.hasMoreTokens())
    {
        sLanguage = sTokens.nextToken();
        if (sTokens.hasMoreTokens())
        {
            sCountry = sTokens.nextToken();
            if (sTokens.hasMoreTokens())
            {
                sVariant = sTokens.nextToken();
            }
        }
    }
    // We have the local by setting it in the current context
    ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
}


		// If we are supposed to log visits, log it to the DB
		if ( ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag())) == 1 )
		{
			// Bit 0 of the user's log flag turns on visit logging; each logged visit inserts one
			// row with the user, the owner company, this page id and the current time.
			int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
	   		// Austin users are logged against the company selected in the context, other users
	   		// against the company they belong to.
	   		int owner_comp_id = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
			GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, owner_comp_id, subMenu, new Date()));
		}


        // The page is stored in the local context before the header runs, for later calls that
        // read the current page from there.
        ctx.getLocalContext().setPage(subMenu);

        // The "Page::Header::" section ends after the breadcrumb script is written, before the
        // body section starts.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


	String p = null;


	// Set default look if display_look is specified in URL
	p = fuzaoRequest.getParameter("display_look");
	if (null != p)
            ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));


            out.write("\n\n\n<html>\n<head>\n<title>");
            out.print (Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print (Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print ( UtilBean.getHeadFont() );
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print (UtilBean.getAppFont(ctx));
            out.write("\n\n");

	//Code for the inactivity of the session timeout
	int user_inactive_time = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	//The user wants to be warned 1/6 of the way to the time out
	int time_warning_interval = user_inactive_time/6;

            // For example, with 1800 seconds the warning interval is 300, so the scripts schedule
            // a check after (1800-300)*1000 = 1,500,000 ms and say the session ends in 300/60 = 5
            // minutes; integer division means 1000 seconds gives a warning interval of 166 and a
            // message of 2 minutes.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print ((user_inactive_time - time_warning_interval)*1000 );
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print( time_warning_interval/60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (user_inactive_time - time_warning_interval)*1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (user_inactive_time - time_warning_interval)*1000 );
            // Each check compares the time since the last post with the threshold; when it is
            // early, the check is scheduled again for the remaining time (threshold minus
            // timeSinceLastPost), so the warning fires relative to the last post, not the page
            // load.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print ((user_inactive_time - time_warning_interval)*1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print (time_warning_interval/60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print ((user_inactive_time - time_warning_interval)*1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print ((user_inactive_time - time_warning_interval)*1000 );
            // IE4 gets a hidden iframe as the target of the reset form, while other browsers get a
            // small popup that asks the user and submits the reset form from inside itself.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print ( (user_inactive_time - time_warning_interval)*1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print ((user_inactive_time - time_warning_interval)*1000 );
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos(ctx) );
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

      // path is the breadcrumb table and imgPath its row of cells; the row starts with the current
      // page's name, shown bold and without a link.
      StringBuffer path = new StringBuffer();
            StringBuffer imgPath = new StringBuffer();
            TopMenu2 topMenu = ctx.getMenu(subMenu);
            // The color scheme of this page's menu supplies the separator image placed between
            // breadcrumb entries.
            IColorScheme cs = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

     		path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

			imgPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
			imgPath.append("<b><font color='#111111'>");
			imgPath.append(topMenu.getMainPageName(ctx));
			imgPath.append("</font></b></td>");

            // Built backwards: each parent menu's link is put in front of the path so far
            while (topMenu.getParentMenu() != null)
            {
                topMenu = topMenu.getParentMenu();
                // The topmost menu, which has no parent, is shown by its own name; every lower
                // ancestor is shown by the name of its main page.
                String pageName = null == topMenu.getParentMenu() ? topMenu.getName() : topMenu.getMainPageName(ctx);

                // The path built so far is saved and a fresh buffer takes the ancestor's link and
                // a separator before it; for example, the chain Root > A > current ends as
                // [Root][sep][A][sep][current].
                StringBuffer tmpImgPath = imgPath;
                imgPath = new StringBuffer();
 
               imgPath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
				imgPath.append(ctx.getPageURL(topMenu.getMainPageId()));
				imgPath.append("'><b><font color='#111111'>");
				imgPath.append(pageName);
				imgPath.append("</font></b></a></td>");

				imgPath.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
				imgPath.append(tmpImgPath);
            }

			path.append(imgPath);
			path.append("</tr></table>");


            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    /**************************************************/
    /*** Add this page to the last visited links   ****/
    /**************************************************/
    if (ctx.getPageAddFlag(subMenu)) {

            // Pages flagged for it are added to the last-visited list in the left frame, reached
            // through top.frames[0].frames[0].frames[0]; nothing happens if any of those frames or
            // LastVisitedModule.instance is missing.
            String page_url = ctx.getPageURL(subMenu);
            String page_title = ctx.getPageTitle(subMenu);
            String popup_menu_source = "<a class=popupMenu target=rightframe href=\""+ page_url  + "\">"
                + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + page_title  + "</td></a>";





            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            // The link markup contains double quotes and sits inside a single-quoted script
            // string, so it is escaped for JavaScript first.
            out.print(StringUtils.escapeForJS(popup_menu_source));
            out.write("');\n           }\n        }\n    }\n");
    }

            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(path.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
            ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL(subMenu));

             /////////////////////////////////////////////////
           /// Body
         ///  Keep errors and warnings out of Body
         /////////////////////////////////////////////////

            ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL(subMenu));


            // When the checks at the top marked the context invalid, the body shows only a
            // warning; setting the flag back to true keeps the refusal from carrying into the next
            // request on the same session context.
            if (!ctx.isValid()) {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                ctx.setValid(true);
            } else {


            out.write("\n");


            out.write("\n\n<script src=\"/js/tree.js\"></script>\n\n");



	// Both tree beans come from the session basket under the keys "From" and "To", so the chosen
	// trees survive from one request to the next.
	CategoryTreeBean src_bean = SessionBeanBasket.getCatTree(ctx, "From");
	CategoryTreeBean dst_bean = SessionBeanBasket.getCatTree(ctx, "To");


	// The security object for viewing hierarchy nodes is given to both adapters; the destination
	// adapter also receives the source bean.
	Object select_bean_security_object = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);
        SelectCategoryTree first_sba = new SelectCategoryTree(ctx, src_bean, select_bean_security_object);
        ISelectBeanAdapter second_sba = new SelectCategoryTree(ctx, dst_bean, src_bean, select_bean_security_object);

	ISelectBean[] array_of_adapters = {first_sba, second_sba};
      	SelectBeanManager sbm = new SelectBeanManager(ctx, fuzaoRequest, subMenu, " Mapping", "", false, array_of_adapters);

	// These trees are the ones held in the beans and are replaced below when an edit names both
	// ids.
	ICategoryTree src_category_tree = src_bean.getBean();
	ICategoryTree dst_category_tree = dst_bean.getBean();

	// The map and the extra attributes are read from the session as stored by an earlier edit or
	// selection; in that case the block below builds them again.
	ICategoryTreeMap map = (ICategoryTreeMap) ctx.getSessionContext().getFromSession("CategoryTreeMap");
	HashMap dstToSrcAttribs = (HashMap) ctx.getSessionContext().getFromSession("ExtraAttribs");


	// doit defaults to "-1", which matches none of the action strings tested below.
	String doit 	= StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
	int src_ctr_id 	= Checks.checkCategoryTreeId(fuzaoRequest.getParameter("src_ctr_id"));
	int dst_ctr_id 	= Checks.checkCategoryTreeId(fuzaoRequest.getParameter("dst_ctr_id"));
	BackLink backlink = new BackLink(fuzaoRequest);
	ButtonList buttons = new ButtonList();

	// An edit opens only when both ids are valid; the trees are loaded and put back into the beans
	// so later requests keep using them.
	if (doit.equals("edit") && Checks.isCategoryTreeIdValid(src_ctr_id) && Checks.isCategoryTreeIdValid(dst_ctr_id)) {
		src_category_tree = ctx.getCatalogMgr().getCategoryTreeById(src_ctr_id);
		src_bean.setBean(src_category_tree);
		dst_category_tree = ctx.getCatalogMgr().getCategoryTreeById(dst_ctr_id);
		dst_bean.setBean(dst_category_tree);
	}

	// The map is built on an edit or when the request carries the destination adapter's selection
	// string, and is stored in the session for later requests.
	if (doit.equals("edit") || doit.equals(second_sba.getSelectBeanString())) {
		map = src_category_tree.getCategoryTreeMap(dst_category_tree);
		ctx.getSessionContext().saveIntoSession("CategoryTreeMap", map);
		// initializing the extra attributes for the trigo controls
		dstToSrcAttribs = new HashMap();
		Set srcCatIds = map.getSrcCategoryIdSet();
		int srcCatId;
		for (Iterator it = srcCatIds.iterator(); it.hasNext();) {
			srcCatId = Checks.checkCategoryId(((Integer)it.next()).toString());
			MultiTypeList dstCatIds = map.getDstCategoryIdList(srcCatId);
			if (dstCatIds != null && dstCatIds.size() != 0) {
				StringBuffer dstCatIdsConcat = new StringBuffer();
                for (int i = 0; i < dstCatIds.size(); i++)
                dstCatIdsConcat.append("|" + dstCatIds.getInt(i));
				ArrayList a = new ArrayList();
                a.add(dstCatIdsConcat.toString());
                dstToSrcAttribs.put(Integer.toString(srcCatId), a);
			}
		}
		ctx.getSessionContext().saveIntoSession("ExtraAttribs", dstToSrcAttribs);
		sbm.setSequence(3);
	}


            out.write("\n\n\n\n\n");
            out.print(sbm.render(subMenu, "Choose Two Hierarchies to Map Between", ""));
            out.write("\n\n\n\n\n\n");

	if (sbm.isCurrentSequence(3)) {
		if (doit.equals("submit_map")) {
			try {
				// Both trees must take their master locks before any change; when either lock is
				// refused an AustinException with the "already in use" message is thrown and the
				// catch below rolls back.
				if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATEGORY_TREE_ENUM, map.getSrcId())) {
					throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_ERROR_TREE_ALREADY_IN_USE, null));
				}
				if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATEGORY_TREE_ENUM, map.getDstId())) {
					throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_ERROR_TREE_ALREADY_IN_USE, null));
				}

				// update_src_id and dst_ids come from the hidden fields filled in by postRes in
				// the page script.
				int update_src_id = Checks.checkCategoryId(fuzaoRequest.getParameter("update_src_id"));
				String dst_ids = StringUtils.checkString(fuzaoRequest.getParameter("dst_ids"), "");


				// Only a valid source id changes the mapping; the commit and success message below
				// run either way.
				if (Checks.isCategoryIdValid(update_src_id)) {
					ArrayList dst_ids_array = new ArrayList();
					dst_ids_array.add(dst_ids);
					dstToSrcAttribs.put(update_src_id+"", dst_ids_array);

					// For example, "|12|15" yields the tokens 12 and 15, since the empty token
					// before the first "|" is skipped, and each is looked up in the destination
					// tree.
					StringTokenizer st = new StringTokenizer(dst_ids, "|");
					ArrayList dst_catalog_categories = new ArrayList();
					while (st.hasMoreTokens()) {
						dst_catalog_categories.add(dst_category_tree.getCategory(Checks.checkCategoryId(st.nextToken())));
					}
					map.setMappings(src_category_tree.getCategory(update_src_id), dst_catalog_categories);
					String eventInfo2 = "Hierarchy Map modified.";
					// The modification event carries the ids and names of both trees and the id of
					// the source category that was changed.
					Enqueue.enQueueCategoryTreeMapModified(ctx, eventInfo2, ((IUnique)src_category_tree).getId() + "", ((IUnique)dst_category_tree).getId() + "", ((INamed)src_category_tree).getName(), ((INamed)dst_category_tree).getName(), update_src_id + "");
				}
				// One commit covers the mapping and the queued event; on any exception both
				// catches roll back and show an error in its place.
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, "Mapping was successfully saved. \n " +
				   "Any items in the source hierarchy node were successfully added to the destination hierarchy node(s)."));
			}
			catch (AustinException ae)
			{
				ctx.getDBContext().rollback();
				out.println(UtilBean.showError(ctx, StringUtils.checkString(ae.getMessage()), ae));
			}
			catch (Exception ex)
			{
				ctx.getDBContext().rollback();
				out.println(UtilBean.showError(ctx, "An error occurred when trying to save the map", ex));
			}
		}

		// Both parameters fall back to the source tree's root id, so the first view shows the root
		// expanded and selected.
		String refocus_ids = StringUtils.checkString(fuzaoRequest.getParameter("refocus_ids"), ((IUnique)src_category_tree.getRootCategory()).getId() + "");
		String recenter_on = StringUtils.checkString(fuzaoRequest.getParameter("recenter_on"), ((IUnique)src_category_tree.getRootCategory()).getId() + "");
		// only a numeric id may be written into the script
		if (!recenter_on.matches("-?\\d+"))
			recenter_on = ((IUnique)src_category_tree.getRootCategory()).getId() + "";
		// For example, "5|7|9" becomes {"5","7","9"}; countTokens sizes the array exactly, and an
		// empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(refocus_ids, "|");
		String [] truly_refocus_ids = new String[st.countTokens()];
		int i = 0;
		if (st.hasMoreTokens())
			while (st.hasMoreTokens()) {
				truly_refocus_ids[i] = st.nextToken();
				i++;
			}


            // The script defines CatNode objects indexed by id in cnList; a node with parents
            // shows a mapping icon that opens the selection popup, with the "exists" icon when its
            // dst_ids is not empty.
            out.write("\n\n\n\n<script language=\"JavaScript\">\n\n//================================================================================\n//\n// CatNode\n//\n//================================================================================\n\nvar cnList = new Array();\nvar no_map = \"");
            // Both icons are 26 by 20 images aligned absmiddle, escaped because they sit inside
            // double-quoted script strings.
            out.print(StringUtils.escapeForJS(ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_MAPPING_POPUP).toString(26, 20, "absmiddle")));
            out.write("\";\nvar map_exists = \"");
            out.print(StringUtils.escapeForJS(ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_MAPPING_EXISTS_POPUP).toString(26, 20, "absmiddle")));
            out.write("\";\n\n\nfunction CatNode_toString()\n{\n    var s = \"\"\n        + \"&nbsp; \" + this.name + (this.isLocalized && !this.hasLocalizedName ? \"<font color=red>&nbsp;*</font>\": \"\");\n\n\n    s += \"&nbsp;\";\n    if  (this.parents.length != 0)\n    {\n        s += \"<a href='' onclick='openMapWin(\\\"\" + this.id + \"\\\",\\\"\" + this.dst_ids + \"\\\"); return false;'>\";\n        if (this.dst_ids == \"\")\n        {\n            s+= no_map + \"</a>\";\n        }\n        else\n        {\n            s+= map_exists + \"</a>\";\n        }\n    }\n    return s;\n}\n\n/**\n * Who cares about the isLatest?\n */\nfunction CatNode(flattened_attribs)\n{\n    var attribs_array = unflattenAttribs(flattened_attribs);\n\n    this.id               = attribs_array[\"id\"];\n    this.name             = attribs_array[\"name\"];\n    this.hasChildren      = attribs_array[\"hasChildren\"];\n    this.isLatest         = attribs_array[\"isLatest\"];\n    this.isLocalized      = attribs_array[\"isLocalized\"];\n    this.hasLocalizedName = attribs_array[\"hasLocalizedName\"];\n    this.dst_ids          = attribs_array[\"dst_ids\"];\n\n    cnList[this.id] = this;\n\n    if (this.id == ");
            // recenter_on was checked above to be numeric, so it can be printed as a bare number
            // in this comparison.
            out.print(recenter_on);
            out.write(")\n        this.name = \"<a name=selected_category></a>\" + this.name;\n\n    this.dst_ids = (this.dst_ids == null ? \"\" : this.dst_ids);\n\n    this.parents    = new Array();\n    this.children   = new Array();\n    this.addChild   = Node_addChild;\n    this.toString   = CatNode_toString;\n    this.isLatest = (\"true\" == this.isLatest);\n    this.hasChildren = (\"true\" == this.hasChildren);\n    this.isLocalized = (\"true\" == this.isLocalized);\n    this.hasLocalizedName = (\"true\" == this.hasLocalizedName);\n}\n\nvar window_dst_categories = null;\n\nfunction openMapWin(id, dst_ids)\n{\n        window_dst_categories = openTrigoPopupWin(\n                                        '");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
            out.write("?src_id=' + id\n                                        + '&dst_ids=' + dst_ids +'&dst_ctr_id=' + ");
            // The popup URL carries the source node id, its current destination ids and the
            // destination tree id.
            out.print(((IUnique)dst_category_tree).getId());
            // postRes fills the hidden fields and submits with doit set to "submit_map", which
            // leads to the save branch above on the next request.
            out.write(" + \"&ignoreItemsOnlyOnLeaf=true\");\n}\n\nfunction closeWin()\n{\n    if (window_dst_categories != null && !window_dst_categories.closed)\n    {\n        window_dst_categories.close();\n    }\n}\n\nfunction postRes(src_id, dst_ids)\n{\n    closeWin();\n    var f = document.category_to_category_map;\n    f.dst_ids.value = dst_ids;\n    f.update_src_id.value = src_id;\n\n    f.doit.value = \"submit_map\";\n    f.submit();\n}\n\n\nfunction submit_refocus_form_blindly(cnId)\n{\n    var f = document.category_to_category_map;\n    f.refocus_ids.value = cnId;\n    f.doit.value = \"refocus\";\n    f.recenter_on.value = cnId;\n    f.action=\"");
            out.print(Tools.getURL(ctx, subMenu));
            // Refocusing a node with loaded children removes it from refocus_ids (collapse); any
            // other node is added (expand); the form action jumps to the selected_category anchor.
            out.write("#selected_category\";\n    f.submit();\n}\n\nfunction submit_refocus_form(cnId)\n{\n    var cn = cnList[cnId];\n    var f = document.category_to_category_map;\n    f.doit.value = \"refocus\";\n    f.recenter_on.value = cnId;\n    if (cn.hasChildren && (cn.children.length != 0))\n        deleteFromList(cnId);\n    else\n        addToList(cnId);\n    f.submit();\n}\n\n\n\nfunction addToList(cnId)\n{\n    var f = document.category_to_category_map;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n    f.action=\"");
            out.print(Tools.getURL(ctx, subMenu));
            // deleteFromList also removes every descendant recursively, so a later expand does not
            // reopen the whole subtree at once.
            out.write("#selected_category\";\n}\n\n\n\nfunction deleteFromList(cnId)\n{\n    var f = document.category_to_category_map;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n    var cn = cnList[cnId];\n    for (var i = 0; i < cn.children.length; ++i)\n    {\n        deleteFromList(cn.children[i].id);\n    }\n    f.action='");
            out.print(Tools.getURL(ctx, subMenu));
            out.write("#selected_category';\n}\n\n</script>\n\n");
            out.write("\n");
            out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Hierarchy Map for '" + ((INamed)src_category_tree).getName() + "'", -1) );
            out.write("\n");
            out.print( ctx.getGUIContext().getLook().endParagraph() );
            out.write("\n\n<p>\n<form method=post name=category_to_category_map action=\"");
            out.print(Tools.getURL(ctx, subMenu));
            // The form posts back to this page with doit "refocus" by default and sequence 3, so a
            // plain submit redraws the mapping step.
            out.write("\" onsubmit='closeWin(); return true'>\n<input type=hidden name=doit value=\"refocus\">\n<input type=hidden name=sequence value=3>\n<input type=hidden name=update_src_id>\n<input type=hidden name=dst_ids>\n\n");

	out.println("<script language=\"JavaScript\">");
	
	// The drill-down script is built from the source tree, the expanded ids, the destination ids
	// for each source and the destination tree; the lines written after it draw the tree from
	// cnroot.
	out.println(CategoryTreeView.displayDrillDown(ctx, src_category_tree, 
		 truly_refocus_ids, dstToSrcAttribs, dst_category_tree));
	
            out.write("\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\ndocument.write(displayDrillDownNode(cnroot, \"\", true, true));\ndocument.write(\"</table>\");\n</script>\n<input type=hidden name=refocus_ids value=\"");
            // The ampersand is replaced first so the entities produced by the later replacements
            // are not escaped a second time.
            out.print(refocus_ids.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
            // Both tree ids are posted with every submit of this form.
            out.write("\">\n<input type=hidden name=src_ctr_id value=");
            out.print(((IUnique)src_category_tree).getId());
            out.write(">\n<input type=hidden name=dst_ctr_id value=");
            out.print(((IUnique)dst_category_tree).getId());
            out.write(">\n<input type=hidden name=recenter_on>\n    ");
            out.print(backlink.getIntoForm() );
            out.write("\n<p>\n\n");

	out.println("</form>");

            out.write("\n\n<br>\n<p>\n\n");
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
            out.write("\n\n");
 

	}
	// The back link button is added and written after the mapping block, so it appears at every
	// step.
	buttons.addButton(ctx, backlink);
	out.println(buttons);

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
 }
            // This ends the body section begun after the header.
            ctx.getPerfLog().end ("Page::Body::" + ctx.getPageURL(subMenu));
           // Keep errors and warnings out of Body

             /////////////////////////////////////////////////
           /// Footer (Timing information)
         ///  Keep errors and warnings out of the footer
        /////////////////////////////////////////////////

            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	// This wraps the server side logging of the performance so
	// that it never errors out, even if the perflog has errors.
	try
	{
		timer.stop();
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		// The server time is also recorded in the performance statistics for this page id.
		AustinPerformance.update(subMenu, timer.getDiff());
	}
	catch (Throwable ignored)
	{
		ignored.printStackTrace();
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
 } catch (Throwable t)
	{
		// By default an error sends the whole browser window to the static error page.
		String script = "<script language=\"JavaScript\">\n"
				+ "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
				+ "</script>\n";
	
		try {
			// Only exceptions that are not AustinException are logged as errors here.
			if ( !(t instanceof AustinException) ) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			} 
			// The stack trace is shown in the page, instead of the redirect, only when
			// exception_visible is "true" and the user is an Austin user.
			if ("true".equals(Configuration.getValue("exception_visible", ""))
				&& ctx.isAustin()) {
				CharArrayWriter cw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(cw);
				t.printStackTrace(pw);
				script = UtilBean.showError(ctx, cw.toString());
				pw.close();
			}
		} catch (Throwable ignored) {		
		} finally {
			// Printed from finally, so the redirect script is still written if building the
			// detailed error fails.
			out.println(script);
		}
	}

	finally
	{
		try
		{
   			// Page work is cleaned up before a new transaction starts, so the perf-log dump is
   			// committed on its own; a failure rolls it back and is logged, and cleanUp runs again
   			// either way.
   			ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end ("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();

			ctx.getPerfLog().dump();

			ctx.getDBContext().commit();
                }
		catch (Throwable ignored)
		{
			ctx.getDBContext().rollback();
			ignored.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", ignored);
		}
		finally
		{
			ctx.getDBContext().cleanUp();
		}
		// This matches the registerJSP call made when the page started.
		FuzaoThread.unregisterThread();
	}

// Without a forward URL set in the GUI context the request ends here with the page already
// written.
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
            out.write('\n');
            out.write('\n');
            out.write('\n');
 	return;
}
// Forward parameters become a query string, "?" before the first and "&" before the rest; e.g. a=1
// and b=2 give "?a=1&b=2", in the HashMap's iteration order.
StringBuffer params = new StringBuffer("");
HashMap <String, String> forwardParams = ctx.getGUIContext().getJSPForwardParams();
if ( null != forwardParams && forwardParams.size() > 0 ) {
	Set set = forwardParams.entrySet();
	Map.Entry me;
	Iterator it = set.iterator();
	String param_name, param_value;
	int x = 0;
	while (it.hasNext()) {
		me = (Map.Entry) it.next();
		param_name = (String) me.getKey();
		param_value = (String) me.getValue();
		if (0 == x)
			params.append("?" + param_name + "=" + param_value + "");
		else
			params.append("&" + param_name + "=" + param_value + "");
		x++;
	}
}
			// The buffered page output is cleared so the forward target's response starts with no
			// output from this page.
			out.clear();
 pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
 
        } catch (Exception t) {
            // Unhandled exceptions clear any buffered output and are passed to the page context;
            // Errors are rethrown unchanged and other Throwables are wrapped in a
            // ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } catch (Error t) {
           throw t; 
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // The writer is flushed and the page context released on every path, including after a
            // forward.
            if (  _jspx_out instanceof JspWriterImpl) {
                ((JspWriterImpl)_jspx_out).flush();
             }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
