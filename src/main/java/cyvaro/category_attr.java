/*
 * Serves a page for viewing, creating, cloning and editing the attributes of one category in a
 * category tree, and saves those edits. Each request goes through _jspService. It first gets or
 * creates the session's AustinContext and sends signed-out users to the login page. It then checks
 * page access, writes the page header, session-timeout script and breadcrumb, and handles the doit
 * action. Save actions copy request values into the category, then write the tree and any item
 * spec mappings to other categories in one database transaction. After that it renders the view
 * table, hidden state fields, buttons and popup forms. The footer reports timing, writes the
 * performance log in its own transaction, releases the database context, and can forward to a URL
 * queued in the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.Query;
import austin.db.QueryExec;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.EntryTypeEnum;
import austin.enum_.gen.SaveEventTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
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
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.DelimitedStringTools;
import austin.util.FuzaoThread;
import austin.util.MultiTypeList;
import austin.util.SQLConstJava;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditCategoryWA;
import austin.web.webactions.gen.EditSpecWA;
import austin.web.webactions.gen.ModifyItemWA;
import austin.web.webactions.gen.NewSpecWA;
import austin.web.webactions.gen.ViewItemWA;
import austin.web.webactions.gen.ViewSpecWA;
import austin.web.webobjects.Form;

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

import trigo_content.common.CategoryTree;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgView;
import trigo_content.view.CategoryNodeView;
import trigo_content.view.EntryNodeView;
import trigo_content.view.ItemAction;

import trigo_element.common.EntryPopulator;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * As an HttpJspBase subclass, the servlet container calls _jspService once per request. The static
 * fields below are shared by every instance and request.
 */
public class category_attr extends HttpJspBase
{
    /**
     * The page id that drives everything keyed per page: page URL and title, the view access
     * check, the activity log row, the breadcrumb start and the performance labels. It is static
     * and not final, so a change here affects every request.
     */
    static int           subMenu                     = ResourceList.PAGE_OBJ_CATEGORY_ATTR;
    static final String  cvsHeader                   = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/category_attr.jsp#2 $";
    static final String  cvsTagName                  = "$Name:  $";
    /**
     * Records exceptions caught while saving a category, before the transaction is rolled back.
     */
    static Logger        logger                      = Logger.getLogger("jsp.category_attr");
    /**
     * Guards _jspx_init so its body runs once. The method is synchronized, so concurrent first
     * requests cannot both pass the check.
     */
    private boolean _jspx_inited = false;
    /**
     * Called at the start of every request. Beyond setting the flag on the first call, it does no
     * other setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Escapes a value for use inside a single- or double-quoted HTML attribute, and returns an
     * empty string for null. Each character is checked once, so input that is already escaped gets
     * escaped again. For example, the input a"b<c gives a&quot;b&lt;c, and an existing &amp;
     * becomes &amp;amp;. The backlink fields below use it for values that echo request parameters.
     */
    private static String escapeAttribute(String value) {
        if (value == null) return "";
        // The initial capacity is the input length. The buffer grows when entities make the output
        // longer.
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
     * Handles the whole request: context setup, login and access checks, header, body, footer and
     * an optional final forward. The outer try sends any Exception to handlePageException and
     * always releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        try {
            
            _jspx_init();

            _jspxFactory = JspFactory.getDefaultFactory();
            // A provisional content type. It is replaced below by one built from
            // Const.CHARSET_VALUE while the response is still buffered.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments per JspFactory.getPageContext: no error page URL, a session is required,
            // an 8192-character buffer, and autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // Whitespace-only output. It stays in the buffer, which is cleared before either
            // forward below.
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
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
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

    // Headers that stop browsers from caching, since the page reflects per-session state such as
    // the edited category.
    response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1");
	response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");
            response.setContentType((new StringBuffer()).append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
            out.write("\n");
            // The AustinContext is session scoped, so all per-user state used below lives on one
            // object shared by every request of the session.
            AustinContext ctx = null;
            // Locking on the session stops two concurrent requests of one session from each
            // creating a separate context. The first request creates one and stores it under "ctx"
            // in session scope, and later requests find it.
            synchronized(session) {
              boolean gotobean = false;
              ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
              if (ctx == null){
                gotobean = true;
                try {
                  // The bean is created through the class loader of this page. A failure becomes a
                  // ServletException, which the outer catch hands to handlePageException.
                  ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                        "austin.context.AustinContext");
                }
                catch (Exception exc) {
                  throw new ServletException(
                    " Cannot create bean of class "+"austin.context.AustinContext", exc);
                }
                if(gotobean)
                  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
              }
            }
            out.write("\n");
            // For a user who is not authenticated, the requested URI is validated by the GUI
            // context and kept as the post-login forward target. The buffered output is cleared
            // and the request is forwarded to the login page. The return skips the rest of the
            // page, including the cleanup finally blocks further down.
            if (! ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
              HttpServletRequest req = new FuzaoRequest(request);
              String cd = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
              ctx.getGUIContext().setJSPForwardURL(cd);
            
              out.write("\n");
          pageContext.getOut().clear();
          pageContext.forward( new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
          return;
            }
            try{ 
			// Registers the page with the current thread and starts the page-level performance
			// span. The finally block further down unregisters the thread and ends that span.
			FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

			FuzaoRequest req = new FuzaoRequest(request);
			ctx.getPerfLog().reset();
			ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

			// Access decision. The no-privilege and sign-out pages always pass. Other pages need
			// the view action named by the page id plus "__view": for a page id of X, the action
			// is X__view. The three pages listed next are always allowed as well.
			boolean top_ok = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
			if (!top_ok) top_ok = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"));
			if ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) || (subMenu == ResourceList.PAGE_OBJ_RENDERER) || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) top_ok=true;
      
			if ((subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)) top_ok=true;


			// Denial also happens when the page is flagged as Austin-only and the user's context
			// is not Austin. indexOf equal to zero means the page id starts with "HELP_", and such
			// help pages are never marked invalid. An invalid context makes the body print a
			// warning instead of the page content.
			boolean non_austin_secured_page_non_austin_company = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());
			if ((!top_ok || non_austin_secured_page_non_austin_company)&&(ctx.getPageId(subMenu).indexOf("HELP_")!=0)) {
				ctx.setValid(false);
			}
			ctx.getGUIContext().setCurrentSubMenu(subMenu);
			// Used as the company in the activity log row when the context is Austin.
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
            // Client-side start time, read by the footer script to report how long the browser
            // took.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


	// Server-side timer. It is stopped in the footer, and its difference is printed and passed to
	// AustinPerformance.
	AustinTimer timer = new AustinTimer();

	// Splits the locale parameter on underscores into language, country and variant, and ignores
	// any fourth token. For example, "en_US" gives language "en", country "US" and an empty
	// variant. An empty parameter yields no tokens, so all three parts stay empty.
	if ((req.getParameter("locale") != null)) {
		String localeName = req.getParameter("locale");
		String country = "";
        String lang = "";
		String variant = "";
		StringTokenizer t = new StringTokenizer(localeName, "_");
		if (t.hasMoreTokens()) {
			lang = t.nextToken();
			if (t.hasMoreTokens()) {
				country = t.nextToken();
				if (t.hasMoreTokens()) {
					variant = t.nextToken();
				}
			}
		}
		ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
	}

	// An activity row is written only when the lowest bit of the user's log flag is set: a flag of
	// 3 logs, a flag of 2 does not. Austin users are logged against the context's company id,
	// other users against their own company.
	if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
		int userid = ((IUserData)ctx.getSecurityContext()).getUserId();
		int cid = (ctx.isAustin()) ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userid, cid, subMenu, new Date()));
	}

	ctx.getLocalContext().setPage(subMenu);

	//*** header begin ***//
        ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
	// An optional display_look parameter rebuilds the look before its stylesheet is written into
	// the head below.
	if ((req.getParameter("display_look") != null)) ctx.getGUIContext().buildLook(req.getParameter("display_look"));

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

// Reads the session timeout in seconds, defaulting to 1800 when the setting is missing or not an
// integer. The warning fires one sixth of it before expiry. For 1800, Catch_Interval is 300, the
// script waits (1800-300)*1000 = 1500000 ms, and the prompt says 300/60 = 5 minutes. Integer
// division truncates: 100 gives 16, and the prompt would say 0 minutes.
int Inactive_Interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
int Catch_Interval = Inactive_Interval/6;

            // The emitted script has two variants. IE4 submits a hidden form through an invisible
            // iframe. Other browsers open a small popup that holds the form and the confirm
            // prompt. Both re-arm their timer with the remaining wait, computed from the last post
            // time.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print(Catch_Interval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print(Catch_Interval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((Inactive_Interval-Catch_Interval)*1000);
            out.write(");\n    }\n</script>\n");
            out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n");
            out.write("\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
            out.write("\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Builds the breadcrumb. _bc1 is rebuilt on each step up the menu chain: a fresh buffer gets
	// the ancestor's link cell and a separator, and the previous buffer is appended after them.
	// This puts the outermost menu first. For menus A over B over page C, the result reads A,
	// separator, B, separator, C.
	StringBuffer _bc = new StringBuffer();
    StringBuffer _bc1 = new StringBuffer();
    TopMenu2 parent = ctx.getMenu(subMenu);
	// The separator image between breadcrumb cells comes from the color scheme of the page's own
	// menu.
	IColorScheme cs = ctx.getGUIContext().getColorScheme(parent.getColorSchemeName());
	_bc.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		String title = null;

		// root (technically not a node in the tree, but the first node we want to show)
        _bc1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                _bc1.append("<b><font color='#111111'>");
        _bc1.append(parent.getMainPageName(ctx));
        _bc1.append("</font></b></td>");

		// The loop ends when a menu has no parent, so the chain must end at a top-level menu.
		while(parent.getParentMenu() != null){
                    parent = parent.getParentMenu();

            // the top-level menu shows its name, the others their main page name
            title = (parent.getParentMenu() != null)?parent.getMainPageName(ctx):parent.getName();

            // save the current buffer, start a new one
            StringBuffer _bc2 = _bc1;
            _bc1 = new StringBuffer();

            // write the node bits
                    _bc1.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    _bc1.append(ctx.getPageURL(parent.getMainPageId()));
                    _bc1.append("'><b><font color='#111111'>" );
                _bc1.append(title);
                    _bc1.append("</font></b></a></td>");
                _bc1.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");


            // prepend the previous stuff to the buffer (backwards)
            _bc1.append(_bc2);
        }

	// _bc wraps the finished cells in a one-row table. It is written into the parent window's path
	// element further down.
	_bc.append(_bc1);
	_bc.append("</tr></table>");
                String _str_start_div = "\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>";
								out.write(_str_start_div);

out.write("\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 	// Only for pages flagged as addable: builds a link cell for the page, escapes it for
 	// JavaScript, and passes it to the LastVisitedModule of the left frame. The emitted script
 	// checks every frame level for null, so it does nothing when the page is not shown inside the
 	// expected frameset.
 	if (ctx.getPageAddFlag(subMenu)) {
		String page_bookmark_mylinks_linkbuffer = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(page_bookmark_mylinks_linkbuffer));
out.write("');\n           }\n        }\n    }\n");

	}

// Puts the breadcrumb HTML into the parent document's path_of_active_page element, if that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(_bc.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
        // Closes the header span opened before the head output. A body span is opened next and
        // closed in the footer.
        ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
        //*** header end ***//
        
        //*** body begin ***//
        ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

	// For a denied page, only a warning paragraph is shown. The flag is reset because the context
	// lives in the session, so a later request starts valid again.
	if (!ctx.isValid()) {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	}
	else {

            out.write("\n");
            out.write("\n\n");


    String doit_;
    // The tree comes from the session basket and may be replaced below. invalidAttribs collects
    // the attribute errors reported by the first save, and they are rendered after it.
    ICategoryTree catTree = SessionBeanBasket.getCatTree(ctx).getBean();
    ArrayList invalidAttribs = new ArrayList();
    try {

        // Legend HTML for the attribute marker icons. It is appended to the view title.
        String iconReq         = " (&nbsp;<img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'> Required &nbsp;<img src='/locales/en_US/images/newlook/node_attrib_validation.gif' width=16 height=16 align='absmiddle' border='0'> Validation/Value Rule &nbsp;<img src='/locales/en_US/images/newlook/node_attrib_unique.gif' width=16 height=16 align='absmiddle' border='0'> Unique &nbsp;)";
        ButtonList       bl1            = new ButtonList();
        // The back link is built from the request, so the first button on the page returns to the
        // previous page.
        BackLink         backLinks      = new BackLink(req);
        StringBuffer sb1=new StringBuffer();
        StringBuffer sb2=new StringBuffer();
        Form             f              = new Form(ctx, "add_mod_category_form");
		bl1.addButton(ctx, backLinks);

        String errMsg = null;


        // get request parameters
        doit_         = StringUtils.checkString(req.getParameter("doit"), CategoryNodeView.DOIT_MODIFY);
        int categoryId     = Checks.checkCategoryId(req.getParameter("category_id"));
        boolean refresh_entry = StringUtils.checkBoolean(req.getParameter("refresh_entry"), false);
        boolean category_added = StringUtils.checkBoolean(req.getParameter("category_added"), false);

        int catTreeId    = Checks.checkCategoryTreeId(req.getParameter("ctr_id"));
        // A missing version_id defaults to the string "999999999" before checking. A version that
        // fails the check falls back to the session tree's version when that tree has a valid id,
        // and otherwise to the current version.
        int versionId = Checks.checkVersionId(StringUtils.checkString(req.getParameter("version_id"), "999999999"));
        boolean clone_icm = StringUtils.checkBoolean(req.getParameter("clone_icm"), false);
        int add_parent_id = Checks.checkCategoryId(req.getParameter("add_parent_id"));
        String add_across_mapping_list = StringUtils.checkString(req.getParameter("add_across_mapping_list"), "");
        // Without a valid ctr_id parameter, the session tree's id is used.
        if (!Checks.isCategoryTreeIdValid(catTreeId))
            catTreeId = ((IUnique)catTree).getId();
        if (!Checks.isVersionIdValid(versionId))
            versionId = (catTree != null && Checks.isCategoryTreeIdValid(((IUnique)catTree).getId())) ? ((IVersioned)catTree).getVersionId() : austin.gendb.GenCtgCtrPartTable.CURRENT;
        // The tree is reloaded when the requested id or version differs from the session copy. The
        // reloaded tree is stored back in the session, so later requests for the same tree and
        // version reuse it.
        if (!Checks.isCategoryTreeIdValid(catTreeId) ||
            ((IUnique)catTree).getId() != catTreeId ||
            ((IVersioned)catTree).getVersionId() != versionId   ) {
            // repopulate tree
            catTree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(catTreeId, versionId);
            // set into session
            SessionBeanBasket.getCatTree(ctx).setBean(catTree);
        }

        // If the tree id is still invalid, the browser is sent to the tree detail page by script.
        // The server keeps rendering the rest of this request.
        if (!Checks.isCategoryTreeIdValid(((IUnique)catTree).getId())) {

            out.println("<script language=\"JavaScript\">");
            out.println("document.location.href=\"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) + "\"");
            out.println("</script>");
        }
        
        // Each flag needs the matching hierarchy action on the tree's object group. Recategorize,
        // summarize and spec-map also need a modifiable tree. For modify, delete and add, having
        // the action on an unmodifiable tree sets insufficentPrivileges instead.
        boolean canRecategorize,canModify,canSummarize,canDelete,canSpecMap,canAdd,insufficentPrivileges ;
        canRecategorize = canModify = canSummarize = canDelete = canSpecMap = canAdd = insufficentPrivileges = false;
        int categoryObjectGroupId = ((IContainer)catTree).getObjectGroupId();
        //validate permissions for the tree
        //and the entry being edited
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__recategorize_hierarchy_nodes,categoryObjectGroupId) && catTree.isModifiable()) canRecategorize = true;
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__summary_hierarchy_nodes,categoryObjectGroupId) && catTree.isModifiable()) canSummarize = true;
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__specmap_hierarchy_nodes,categoryObjectGroupId) && catTree.isModifiable()) canSpecMap = true;
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__modify_hierarchy_node_attributes,categoryObjectGroupId)) {
            if (catTree.isModifiable())
                canModify = true;
            else
                insufficentPrivileges = true;
        }
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__delete_hierarchy_nodes,categoryObjectGroupId)) {
            if (catTree.isModifiable())
                canDelete = true;
            else
                insufficentPrivileges = true;
        }
        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__add_hierarchy_nodes,categoryObjectGroupId)) {
            if (catTree.isModifiable())
                canAdd = true;
            else
                insufficentPrivileges = true;
        }
        if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__view_hierarchy_nodes,categoryObjectGroupId))
            insufficentPrivileges = true;
        if (!insufficentPrivileges) {
             out.println(UtilBean.showResult(ctx, "You do not have enough privileges to see this catalog."));
        }
        else {
            // The default category-edit view for this tree supplies the attributes that the view
            // table shows.
            ICtgView viewPrefQv = ctx.getCtgViewMgr().getDefault(catTree, CatalogViewEnum.CATEGORY_EDIT_ENUM);
            
            // decide other flags
            boolean populateEntryFlag = doit_.equals(CategoryNodeView.DOIT_NEW_CATEGORY) || doit_.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY);
            boolean submitDbFlag = doit_.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY)
                                || doit_.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE) || doit_.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY);
            boolean setAttributeFlag = !(doit_.equals(CategoryNodeView.DOIT_MODIFY)
                                        || doit_.equals(CategoryNodeView.DOIT_NEW_CATEGORY)
                                        || doit_.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY)
                                        || doit_.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE)
                                        || doit_.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY)   );
            // get category from session unless a refresh was requested
            Object obj = ctx.getSessionContext().getFromSession(((austin.enum_.Enum) SessionBeanEnum.ENTRY_ENUM).db);
            ICategory ctg = null;
            if (!refresh_entry && obj != null && obj instanceof ICategory) {
                ctg = (ICategory) obj;
            }
            // keep the session category if it is the requested one
            if (!doit_.equals(CategoryNodeView.DOIT_MODIFY) && !doit_.equals(CategoryNodeView.DOIT_NEW_CATEGORY) && ctg != null && ((IUnique)ctg).getId() == categoryId) {
                // if !submitDbFlag, set category_added flag
                if (! (doit_.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY)
                       || doit_.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY) )  )
                    category_added = ctg.isNewCategory();
                else
                    category_added = false;
            }
            // new category
            else if (doit_.equals(CategoryNodeView.DOIT_NEW_CATEGORY)) {
                category_added = true;
                // A new category starts with empty strings for both newCategory arguments. The
                // user fills in the name, which is read from CAT_NEW_NAME when saving.
                ctg = catTree.newCategory("", "");
            }
            // normal modification
            else {
                // get category from database
                ctg = (Checks.isCategoryIdValid(categoryId)) ? catTree.getCategory(categoryId) : catTree.newCategory("","");
                ((IEntry)ctg).initInheritOveride();
            }
            // save evertything we've done into the session
            ctx.getSessionContext().saveIntoSession(((austin.enum_.Enum) SessionBeanEnum.ENTRY_ENUM).db, ctg);
            // categoryId is taken from the category itself, so a newly created category's id is
            // used in the hidden fields from here on.
            categoryId = ((IUnique)ctg).getId();

            // The form posts back to this page. The check function it calls on submit comes from
            // the Form's validation script, which is written after the view table.
            out.write("\n\n<form method=post name=add_mod_category_form action=\"");
            out.print(Tools.getURL(ctx, subMenu));
            out.write("\" onsubmit='return check_add_mod_category_form()'>\n\n");
            
            // tmpDoit stays equal to doit_ unless the save succeeds. In that case it becomes
            // DOIT_MODIFY, which puts the view in edit mode for the saved category.
            String tmpDoit = doit_;
            errMsg = "";
            if (submitDbFlag) {
                int classType = -1;
                // Request values are copied into the category before anything is saved. Writing to
                // the database happens only when the tree is the latest version; otherwise nothing
                // is written and no save message appears.
                CategoryNodeView.setAttributeValues(ctg, ctx, req, classType,sb1, sb2, false);
                // Update the content if the selected tree is the latest version
                if (((IVersioned)catTree).isLatest()) {
                    String okMsg = "Category saved.";
                    String errMsgAddendum = "Problem saving category.\n";
                    boolean success = false;

                    try {
                        // All writes below share one transaction, committed only after the main
                        // save and every mapping update succeed.
                        ctx.getDBContext().useTransaction(true);
                        ((IEntry)ctg).setName( StringUtils.checkString( req.getParameter(CategoryNodeView.CAT_NEW_NAME)));
                        // Adding attaches the category under the add_parent_id category and marks
                        // both attributes and path for update. Cloning takes a new id first, then
                        // optionally copies the original's item mappings by SQL. Updating marks
                        // only the attributes.
                        if ( doit_.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY)) {
                            catTree.getCategory(add_parent_id).addChild(ctg);
                            ctg.markForAttribUpdate();
                            ctg.markForPathUpdate(false);
                        }
                        else if (doit_.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY)) {
                            // The original id must be saved before setIdForClone changes the
                            // category's id. The mapping SQL needs both the new id and the
                            // original one.
                            int orig_id = categoryId;
                            ctg.setIdForClone();
                            if (clone_icm) {
                                String qryStr = SQLConstJava.categoryToDBCloneCategorySetMappings(((IUnique)ctg).getId(), ctx.getCatalogMgr().getCurrentVersion(), ctx.getCompanyId(), trigo_content.common.Catalog.CURRENT, orig_id, ((IUnique)catTree).getId());
                                IQuery qry = new Query(ctx, qryStr, null);
                                qry.setErrMsg("Failed to map category items");
                                qry.execute();
                            }
                            ctg.markForAttribUpdate();
                            ctg.markForPathUpdate(false);
                        }
                        else if ( doit_.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE)) {
                              ctg.markForAttribUpdate();
                        }
                        // The first save reports attribute problems in invalidAttribs. The lists
                        // that follow are pipe-delimited item spec ids: for example, "12|15"
                        // becomes 12 and 15, and an absent parameter becomes an empty list.
                        catTree.toDB(2,invalidAttribs,SaveEventTypeEnum.OTHER_ENUM);
                                // copy the item spec mappings to the sub-categories and the across-mapped categories
                                MultiTypeList add_to_children_list = DelimitedStringTools.delimStringToIntArrayList(StringUtils.checkString(req.getParameter("add_to_children_list"), ""), "|");
                                ArrayList add_across_mapping_id_list = DelimitedStringTools.delimStringToIntArrayList(StringUtils.checkString(req.getParameter("add_across_mapping_list"), ""), "|");

                                if (add_across_mapping_id_list.size() > 0 || add_to_children_list.size() > 0) {

                                    MultiTypeList add_across_mapping_category_id_list = new MultiTypeList();
                                    // The rows come from QueryExec.getChiBelowCatId for the saved
                                    // category. The second column of each row is parsed as a
                                    // category id and gathered for the two propagation steps.
                                    String[][] cat_rows = QueryExec.getChiBelowCatId(ctx, ctx.getCompanyId(), ((IUnique)catTree).getId(), austin.gendb.GenCtgCtrPartTable.CURRENT, austin.gendb.GenCtgCtrPartTable.CURRENT, ctx.getCompanyId(), ((IUnique)catTree).getId(),((IUnique)ctg).getId(),  austin.gendb.GenCtgCtrPartTable.CURRENT, austin.gendb.GenCtgCtrPartTable.CURRENT);
                                    for (int i = 0; i < cat_rows.length; i++)
                                        add_across_mapping_category_id_list.addInt(Integer.parseInt(cat_rows[i][1]));

                                    // Each listed item spec is added to every category gathered
                                    // above, along with the category ids that the saved category
                                    // holds for that spec. The tree is then saved again with a new
                                    // error list, so errors from this second save are not
                                    // rendered.
                                    if (add_to_children_list.size() > 0) {
                                        for (int i = 0; i < add_across_mapping_category_id_list.size(); i++) {
                                            ICategory tmpCtg = catTree.getCategory(add_across_mapping_category_id_list.getInt(i));
                                            for (int j = 0; j < add_to_children_list.size(); j++)
                                                    tmpCtg.addItemSpecById(add_to_children_list.getInt(j), ctg.getCtgIdsForItemSpecId(add_to_children_list.getInt(j)));
                                        }
                                    }
                                    catTree.toDB(2, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);


                                    // The saved category is added to the gathered ids, and the
                                    // query returns associated categories as pairs of tree id and
                                    // category id. Trees are cached by tree id string, so each one
                                    // is loaded and saved once. For example, rows (5,10), (5,11)
                                    // and (7,3) load two trees, update three categories and make
                                    // two toDB calls.
                                    if (add_across_mapping_id_list.size() > 0) {
                                        // add the new category to our list

                                        add_across_mapping_category_id_list.addInt(((IUnique)ctg).getId());
                                        HashMap<String, ICategoryTree> catTreeMap = new HashMap();
                                        String qryStr = SQLConstJava.ccmGetAssociatedCategoriesFromQuery(ctx.getCompanyId(), austin.gendb.GenCtgCtrPartTable.CURRENT, add_across_mapping_category_id_list);
                                        String[][] rows = ctx.getDBContext().executeQuery(qryStr);
                                        for (int i = 0; i < rows.length; i++) {
                                                ICategoryTree tmpCatTree = catTreeMap.get(rows[i][0]);
                                                if (tmpCatTree == null)
                                                    catTreeMap.put(rows[i][0], tmpCatTree = ctx.getCatalogMgr().getCategoryTreeById(Integer.parseInt(rows[i][0])));

                                                ICategory tmpCtg = tmpCatTree.getCategory(Integer.parseInt(rows[i][1]));
                                                for (int j = 0; j < add_across_mapping_id_list.size(); j++)
                                                    tmpCtg.addItemSpecById(((MultiTypeList)add_across_mapping_id_list).getInt(j), ctg.getCtgIdsForItemSpecId(((MultiTypeList)add_across_mapping_id_list).getInt(j)));

                                        }
                                        for (Iterator it = catTreeMap.values().iterator(); it.hasNext();) {
                                                ArrayList tmpInvalidAttribs = new ArrayList();
                                                ((ICategoryTree)it.next()).toDB(2, tmpInvalidAttribs, SaveEventTypeEnum.OTHER_ENUM);
                                        }
                                    }
                                }
                        // The success message is shown only after commit. Both catch branches roll
                        // back. An AustinException adds its message to the error text, and any
                        // other exception gives only the generic text.
                        ctx.getDBContext().commit();
                        out.println(UtilBean.showResult(ctx, okMsg));
                        success = true;
                    }
                    catch ( AustinException ex)  {
                        logger.info(ex);
						ctx.getDBContext().rollback();
                        errMsg = errMsgAddendum + "\n" + StringUtils.checkString(ex.getMessage());
                    } catch (Exception ex) {
                        logger.info(ex);
                        ctx.getDBContext().rollback();
                        errMsg = errMsgAddendum;
                    }
                    finally {
                        // In the finally block, the in-memory tree is rolled back and the database
                        // context cleaned up, whether the save succeeded or failed.
                        CategoryTree tree = (CategoryTree)catTree;
						tree.rollback();
						ctx.getDBContext().cleanUp();
                    }
                    if (success) {
                        tmpDoit = CategoryNodeView.DOIT_MODIFY;
                    }
                }
            }
            
            // Attribute errors from the first save are rendered below any save error. errMsg is
            // empty when nothing was submitted, so no error box appears in that case.
            if (invalidAttribs != null
                && invalidAttribs.size() > 0) {
                errMsg += "\n" + ItemAction.renderAllErrors(ctx, invalidAttribs);
            }

            if (!"".equals(errMsg)) {
                out.println(UtilBean.showError(ctx, errMsg));
            }
            
            // New and cloned categories get default values from an EntryPopulator before the view
            // is built.
            if (populateEntryFlag) {// new or cloned category
                EntryPopulator ap = new EntryPopulator(ctx, false, false, false, false, true);
                ap.populateEntry(ctg, null);
            }

            // setup the view
            EntryNodeView categoryView = new CategoryNodeView(ctx, req, catTree, ctg, viewPrefQv, f);
            // determine whether to setup mode as save since we could have modified the doit_
            if (tmpDoit.equals(doit_) && submitDbFlag) {// save did not succeed
                doit_ = categoryView.getDoit();
            }
            else {
                categoryView.setDoit(tmpDoit);
            }
            // apply the request values for the remaining actions
            if (setAttributeFlag) {
                int classType = -1;
                StringBuffer sb_ = sb1;
                StringBuffer sb_2 = sb2;
                CategoryNodeView.setAttributeValues(ctg, ctx, req, classType, sb_, sb_2, false);
            }



            // In tab view, a header row with the tree name and preview control is passed to the
            // view as extra entry pane content.
            if (categoryView.isTabView()) {
                StringBuffer cp_ = new StringBuffer(5000);
                cp_.append("<table width=100% cellspacing=0 cellpadding=1 border=0 style='border-style:solid; border-width:1; border-color:#646464'><tr bgcolor='b1bbcc'><td width=100% align=left nowrap>" + "&nbsp;" + "Category Tree Name:&nbsp;" + "<font size=2>" + "<b>" + ((INamed)catTree).getName() + "</b>" + "</font>" + "</td><td width=1 nowrap>");
                cp_.append(categoryView.getPreviewEntryCtrl2());
                cp_.append("</td></tr></table>");
                if (categoryView.isTabView())
                    categoryView.setEntryPaneCtrInfoExtra(cp_);
                boolean notNewOrClone = !doit_.equals("new_category") && !doit_.equals("clone_category");
            }
            String view_title = ((INamed)catTree).getName() + " : Category Attributes " + iconReq ;
            // The collected attribute errors go to the view before the table is rendered. Editing
            // is enabled only when canModify is true, and the last argument tells the table
            // whether a clone is being prepared.
            categoryView.setInvalidAttribs(invalidAttribs);
            out.println(((CategoryNodeView)categoryView).displayViewTable(view_title, canModify, CategoryNodeView.DOIT_CLONE_CATEGORY.equals(doit_)));

            out.write("\n\n  <script language=\"JavaScript\">\n  ");
            out.print(f.getJSValidationCode());
            // These hidden fields carry the tree, version, category and add/clone state to the
            // next post. refresh_entry is sent empty unless submit_refresh_entry sets it.
            out.write("\n  </script>\n  <p>\n\n  <input type=hidden name=ctr_id value='");
            out.print(catTreeId);
            out.write("'>\n  <input type=hidden name=version_id value='");
            out.print(versionId);
            out.write("'>\n  <input type=hidden name=category_id value='");
            out.print(((IUnique)ctg).getId());
            out.write("'>\n  <input type=hidden name=clone_icm value='");
            out.print(clone_icm);
            out.write("'>\n  <input type=hidden name=add_parent_id value='");
            out.print(add_parent_id);
            out.write("'>\n  <input type=hidden name=category_added value='");
            out.print(category_added);
            out.write("'>\n  <input type=hidden name=refresh_entry>\n  ");
            out.print(backLinks.getIntoForm());
            out.write("\n</form>\n\n\n");

            // new category save or save and add to catalog buttons

            if (CategoryNodeView.DOIT_CLONE_CATEGORY.equals(doit_) || "clone_category_backlink".equals(doit_)) {
                if (canAdd)
                    bl1.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_ADD_CATEGORY), "Add this category to the category tree", "onClick='submit_add_mod_category_form(\"" + CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY + "\");return false'", true));
            }
            else if (CategoryNodeView.DOIT_NEW_CATEGORY.equals(doit_) || "add_category_backlink".equals(doit_) || category_added) {
                if (canAdd)
                    bl1.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_ADD_CATEGORY), "Add this category to the category tree", "onClick='submit_add_mod_category_form(\"" + CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY + "\");return false'", true));
            }
            else {
                // if in edit mode, add the refresh, save, clone and log buttons
                if (canModify) {
                    bl1.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_REFRESH), "onClick='submit_refresh_entry(); return false'", true));
                    bl1.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save any changes that have been made and not committed", "onClick='submit_add_mod_category_form(\"" + CategoryNodeView.DOIT_SUBMIT_UPDATE + "\");return false'", true));

                    if (canAdd     && ((IUnique)ctg).getId() != ((IUnique)catTree.getRootCategory()).getId() && !doit_.equals(CategoryNodeView.DOIT_NEW_CATEGORY) && !doit_.equals(CategoryNodeView.DOIT_CLONE_CATEGORY)) {

                        // The checkbox sits in its own small form. submit_clone_form copies its
                        // state into clone_icm, so cloning can also copy the original's item
                        // mappings.
                        bl1.addButton("<table border=0 cellspacing=0 cellpadding=0><tr><form name=clone_form><td><input type=checkbox name=clone_option>Retain categorized items</td></form></tr></table>");
                        bl1.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_CLONE_CATEGORY), "Add a clone of the category to the category tree", "onclick='submit_clone_form();return false'", true));
                    }
                    if (canSummarize)
                        bl1.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS), "user_defined_logs_form", true));
                }
            }

            // The client-side submit helpers set doit before posting. submit_clone_form clears the
            // new name field, and submit_refresh_entry sets refresh_entry so the server reloads
            // the category instead of reusing the session copy.
            out.write("\n\n<script language=\"JavaScript\">\n\n\nfunction submit_add_mod_category_form(action)\n{\n    var f = document.add_mod_category_form;\n    f.doit.value=action;\n    if (f.onsubmit())\n        f.submit();\n    return false;\n}\n\nfunction submit_clone_form()\n{\n    var f = document.clone_form;\n    var g = document.add_mod_category_form;\n    g.clone_icm.value = f.clone_option.checked;\n    g.doit.value='");
            out.print(CategoryNodeView.DOIT_CLONE_CATEGORY);
            out.write("';\n    g.");
            out.print(CategoryNodeView.CAT_NEW_NAME);
            out.write(".value='';\n    g.submit();\n}\n\n\nfunction submit_refresh_entry()\n{\n    var f = document.add_mod_category_form;\n    f.doit.value='modify_category';\n    f.refresh_entry.value = 'true';\n    if (f.onsubmit())\n    {\n        f.submit();\n    }\n}\n\nfunction submit_goto_item_list(ctg_id)\n{\n    var f = document.goto_item_list_form;\n    f.ctg_id.value = ctg_id;\n    if (f.onsubmit())\n    {\n        f.submit();\n    }\n}\n\n\n</script>\n");


        // write for popup forms

        String tmpBacklink = doit_;
        // The doit value saved in the back link is mapped so that returning from a popup page
        // restores the right mode. DOIT_NEW_CATEGORY becomes add_category_backlink, which the
        // button logic above treats like a new category; clone and update submits map to their own
        // backlink values.
        if (doit_.equals(CategoryNodeView.DOIT_NEW_CATEGORY))
            tmpBacklink= "add_category_backlink";
        else if (doit_.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY))
            tmpBacklink= "clone_category_backlink";
        else if (doit_.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE))
            tmpBacklink= "update_category_backlink";

        // backLinks2 adds this page to the back-link chain along with the hidden fields needed to
        // rebuild it. Strings taken from the request are escaped with escapeAttribute, while the
        // integer and boolean fields are written as they are. The web action forms below all
        // return through this link.
        BackLink backLinks2 = backLinks.addNewLink(Tools.getURL(ctx,subMenu), " Category Attributes for [" + ((INamed)ctg).getName() + "] in tree [" + ((INamed)catTree).getName() + "]"
            ,      "<input type=\"hidden\" name=\"active_tab\" value=\"" + escapeAttribute(StringUtils.checkString(req.getParameter("active_tab"), "0")) + "\">"
            +      "<input type=hidden name=doit value=\"" + escapeAttribute(tmpBacklink) + "\">"
            +      "<input type=hidden name=category_id value=\"" + ((IUnique)ctg).getId() + "\">"
            +      "<input type=hidden name=ctr_id value=\"" + catTreeId + "\">"
            +      "<input type=hidden name=version_id value=\"" + versionId + "\">"
            +      "<input type=hidden name=add_parent_id value=" + add_parent_id + ">"
            +      "<input type=hidden name=clone_icm value=" + clone_icm + ">"
            +      "<input type=hidden name=add_across_mapping_list value=\"" + escapeAttribute(add_across_mapping_list) + "\">"
        );

            out.write("\n");
            out.print(NewSpecWA.getFormAndJS(ctx, backLinks2));
            out.write("\n");
            out.print(ViewSpecWA.getFormAndJS(ctx, backLinks2));
            out.write("\n");
            out.print(EditSpecWA.getFormAndJS(ctx, backLinks2));
            out.write("\n");
            out.print(EditCategoryWA.getFormAndJS(ctx, backLinks2));
            out.write("\n");
            out.print(ModifyItemWA.getFormAndJS(ctx, backLinks2));
            out.write("\n");
            out.print(ViewItemWA.getFormAndJS(ctx, backLinks2));
            // The replacement submit functions swap an active-tab argument of -1 for the request's
            // active_tab, escaped for JavaScript and defaulting to 0. Any null argument stops the
            // submit.
            out.write("\n\n<script language=\"JavaScript\">\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ModifyItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction modifyitem_webaction(f, arg0, arg1, arg2, arg3, arg4)\n{\n    if (arg4 != null && arg4 == -1)\n    {\n        arg4 = '");
            out.print(StringUtils.escapeForJS(StringUtils.checkString(req.getParameter("active_tab"), "0")));
            out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.ctr_id.value=arg3;\n    if(arg4 == null) return false;        f.active_tab.value=arg4;\n    f.submit();return false;\n}\n\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ViewItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction viewitem_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
            out.print(StringUtils.escapeForJS(StringUtils.checkString(req.getParameter("active_tab"), "0")));
            out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite EditCategoryWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction editcategory_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
            out.print(StringUtils.escapeForJS(StringUtils.checkString(req.getParameter("active_tab"), "0")));
            // Opens the user-defined logs page for this category, identified by its tree,
            // container type, entry type and id.
            out.write("';\n    }\n    if(arg0 == null) return false;        f.ctr_id.value=arg0;\n    if(arg1 == null) return false;        f.category_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n</script>\n\n\n\n<form name='user_defined_logs_form' action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY));
            out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=udl_container_id value='");
            out.print(ctg.getCategoryTreeId());
            out.write("'>\n<input type=hidden name=udl_container_type value='");
            out.print(((austin.enum_.Enum) ContainerTypeEnum.CATEGORY_TREE_ENUM).db);
            out.write("'>\n<input type=hidden name=entry_type value='");
            out.print(((austin.enum_.Enum) EntryTypeEnum.CATEGORY_ENUM).db);
            out.write("'>\n<input type=hidden name=entry_id value='");
            out.print(((IUnique)ctg).getId());
            out.write("'>\n");
            out.print(backLinks2.getIntoForm());
            // Posts to the item list page for a category. submit_goto_item_list fills ctg_id
            // before submitting.
            out.write("\n</form>\n\n<form method=post name=goto_item_list_form action='");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_LIST));
            out.write("' onsubmit='return true;'>\n<input type=hidden name=doit value='get_items'>\n<input type=hidden name=selected_category value='");
            out.print(((IUnique)ctg).getId());
            out.write("'>\n<input type=hidden name=ctr_id value='");
            out.print(((IUnique)catTree).getId());
            out.write("'>\n<input type=hidden name=version_id value='");
            out.print(((IVersioned)catTree).getVersionId());
            out.write("'>\n<input type=hidden name=ctg_id>\n");
            out.print(backLinks2.getIntoForm());
            out.write("\n</form>\n\n\n");


            // Without tab view, the preview control goes into the button list. The scroller and
            // the full button list are printed last.
            if (!categoryView.isTabView())
                 categoryView.getPreviewEntryCtrl(bl1);

            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl1));
            out.write("\n\n");
            out.print(bl1);
            out.write("\n\n");

    }
    }
    finally {
        // Rolls the in-memory tree back after the body, even when the body threw.
        CategoryTree ctgTree = (CategoryTree) catTree;
        ctgTree.rollback();
    }

            out.write("\n");
            out.print(TableBean.displayForm(ctx, req, subMenu));
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
            }
              
              //*** footer begin ***//
              
              ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
            // The footer script adds the server time from the timer to the client time. Any
            // failure here is printed and swallowed, so the bottom row and closing tags are still
            // written.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
            try {
                timer.stop();
                out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                AustinPerformance.update(subMenu, timer.getDiff());
            } catch (Throwable thr) {thr.printStackTrace();}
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
              }//end of valid login block
              catch (Throwable thr) {
              
                // By default the error output is a script that sends the top window to the static
                // error page. Exceptions that are not AustinExceptions are logged. Austin users
                // see the stack trace instead when exception_visible is "true". Failures while
                // building the message are ignored, and the message is always printed.
                StringBuffer sb = new StringBuffer().append("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n");
                String msg = sb.toString();
                try {
                
                if (!(thr instanceof austin.error.AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException",thr);
                }
               
                if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                thr.printStackTrace(pw);
                String errorMsg = cw.toString();
                msg = UtilBean.showError(ctx, errorMsg);
                pw.close();
                
                }
                }
                catch (Throwable ex) {
                }
                finally {
                out.println(msg);
                }
              }
              finally {
                //clean up the connection and dump the performance log
                try {
                // Cleanup order: the database context is released first, then the page span is
                // closed. The performance log is dumped inside a fresh transaction and committed,
                // with a rollback if that fails. A final cleanUp and thread unregistration always
                // run.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
                }
                catch (Throwable exp) {
                ctx.getDBContext().rollback();
                exp.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback",exp);
                }
                finally {            ctx.getDBContext().cleanUp();}
                FuzaoThread.unregisterThread();
              }
              
      
      // A forward happens only when the GUI context has a forward URL set. Otherwise the request
      // ends here.
      if ( (null == ctx) || (null == ctx.getGUIContext()) || (!ctx.getGUIContext().isJSPForwardSet()) ) {

            out.write("\n");
            out.write("\n");
            out.write("\n");
           return;

      }
      //get forward url
      String firstPair = "";
      // Forward parameters become a query string: the first pair starts with ?, the rest with &.
      // For example, {a=1, b=2} gives ?a=1&b=2, in HashMap iteration order.
      StringBuffer forwardURL = new StringBuffer(firstPair);
      HashMap fparams = ctx.getGUIContext().getJSPForwardParams();
      if ( (null != fparams) && (fparams.size() > 0) ) {
          int i = 0;
      	String paramName;
	  	String paramValue;
	  	Set set = fparams.entrySet();
	  	Iterator iter = set.iterator();
	  	while (iter.hasNext()) {
		    Map.Entry entry = (Map.Entry)iter.next();
		    paramName = (String)entry.getKey();
		    paramValue = (String)entry.getValue();
		    if (i == 0 ) {
			    forwardURL.append(new StringBuffer().append("?").append(paramName).append("=").append(paramValue).append("").toString());
		    } 
			else {
			    forwardURL.append(new StringBuffer().append("&").append(paramName).append("=").append(paramValue).append("").toString());
		    }
		    i++;
      	}
      }
    // Buffered output is discarded so the forward target starts with an empty body.
    pageContext.getOut().clear();
    pageContext.forward( new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(forwardURL.toString()).toString());
        } catch (Exception ex) {
            // Any Exception discards the buffered output and goes to the container's page
            // exception handling. Errors are rethrown unchanged, and other Throwables are wrapped
            // in a ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(ex);
        } catch (Error err) {
            throw err;
        } catch (Throwable thr) {
            throw new ServletException(thr);
        } finally {
            // Flushing the page writer and releasing the page context happen on every path,
            // including after a forward or an exception.
            if ( out instanceof JspWriterImpl ) {
                ((JspWriterImpl)out).flush();        	
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
