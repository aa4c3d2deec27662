/*
 * Serves the hierarchy console page as HTML. It fetches or creates the session's AustinContext and
 * forwards unauthenticated users to login. It then checks page access, lists the hierarchies the
 * user may see (each with a radio button, type icon, access control group and view selector) and
 * adds action buttons plus the hidden forms those buttons submit. Per-hierarchy permissions are
 * worked out on the server and written into a JavaScript lookup, so the browser can refuse an
 * action before submitting. A request carrying doit=def_view first stores the chosen default view
 * inside its own transaction. The inner finally block cleans up the database context, writes the
 * performance log and unregisters the thread, and a forward URL set on the GUI context is followed
 * only after that.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.CategoryTreeAttributeEnum;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.enum_.gen.LockObjectEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCtaCategTreeAttribute;
import austin.gendb.GenCtgCtaCategTreeAttributeTable;
import austin.gendb.GenCtgCtrCategoryTree;
import austin.gendb.GenSecCduDefaultViewUser;
import austin.gendb.GenSecCduDefaultViewUserTable;
import austin.gendb.GenSecCviCtgView;
import austin.gendb.GenSecCviCtgViewTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.jspTools.TableBean;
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
import austin.security.interfaces.IUserSettingMgr;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.DelimitedStringTools;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.Exp;
import austin.web.webactions.gen.CategoryTreeInheritanceRulesWA;
import austin.web.webactions.gen.EditCategoryTreeViewWA;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.SearchCategoryTreeInDataEntryScreenWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.CatalogMgr;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * JSP page servlet whose only instance state is the init flag; all request data lives in locals of
 * _jspService and in the session-scoped context, so concurrent requests share nothing else on this
 * object.
 */
public class category_tree_console extends HttpJspBase {


      /**
       * Page identifier passed to every context lookup (URL, page id, title, menu, access and add
       * flags, perf keys), so changing it re-points the whole page at another menu entry.
       */
      static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE;
  
  
      static final String cvsHeader=
          "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/category_tree_console.jsp#1 $";
  
      static final String cvsTagName= "$Name:  $";
  
      // Action strings
      static String sATTR = "attr";
      /**
       * Each of these values is printed both into a button's onClick call and into the matching
       * comparison in the emitted do_submit function, so the two sides always agree; renaming one
       * value changes both at once.
       */
      static String sDELETE = "delete";
      static String sEXPORT = "export";
      static String sIMPORT = "import";
      static String sNEWVIEW = "new_view";
      static String sRICH_SEARCH = "rich_search_ctr";
      static String sROLL = "roll";

      /**
       * Used only for the default-view save failure; the error and performance handling near the
       * end logs through a separate "jsp.footer" logger.
       */
      static Logger logger = Logger.getLogger("jsp.category_tree_console");
  
      private boolean _jspx_inited = false;
      /**
       * Synchronized, so the flag is set under the instance monitor; after the first call it only
       * performs the check, and it has no other effect.
       */
      public final synchronized void _jspx_init()
        throws JasperException {
        if (!_jspx_inited) {
          _jspx_inited = true;
        }
      }
      /**
       * Order of work: page context and writer, session context, authentication, access flag,
       * header HTML with the session keep-alive script and breadcrumb, then either the console or
       * a privilege warning, then the timing footer. A Throwable in the inner try becomes a
       * redirect script, the inner finally always does DB cleanup and the perf dump, and a pending
       * JSP forward is honoured last.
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
          ((ServletResponse)response).setContentType("text/html;charset=ISO-8859-1");
          // Requests a session, an 8192-character buffer and autoflush; buffering is what lets
          // out.clear() discard output already written before a forward.
          pageContext = _jspxFactory.getPageContext(this, request, response,
          			"", true, 8192, true);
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
// No-cache headers make the browser fetch the console afresh each time, so lists, locks and
// defaults always reflect the server.
response.setHeader("Pragma", "no-cache"); 
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
          out.write("\n\n\n\n");
          ((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
          out.write('\n');
          AustinContext ctx = null;
          // Locking on the session stops two concurrent requests from both finding no context and
          // each creating and storing their own.
          synchronized (session) {
            ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null){
              try {
                // Creates the context by class name through the page's class loader; any failure
                // becomes a ServletException before real page output starts.
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
              } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
              }
              pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
          }
          out.write('\n');
 // Authentication comes before any page logic. An invalid security context stores the requested
 // URI, as validated by the GUI context, as the post-login target and forwards to the login page.
 if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
				//force authentication check at the beginning
				HttpServletRequest fuzao_req = new FuzaoRequest(request);
				String nextURL = ctx.getGUIContext().validateGotoURL(fuzao_req.getRequestURI());
    
				ctx.getGUIContext().setJSPForwardURL(nextURL);
				out.write('\n');
				  // Clearing drops the newlines already buffered, which a forward needs. The
				  // return happens before the inner try is entered, so only the outer finally
				  // (flush and release of the page context) runs and no registration or perf work
				  // is done.
				  out.clear();
          // forward to the login page
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
				return;
    }
          out.write('\n');
    try {
      // register this page's JSP with the current thread
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      FuzaoRequest fuzao_req = new FuzaoRequest(request);

			// Reset discards earlier timings on this session's log before the page-level timer
			// opens; its matching end is in the inner finally, with the Header and Body timers
			// nested inside.
			ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    
      // check page access
      boolean hasPageErr = subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
                           subMenu!= ResourceList.PAGE_OBJ_SIGN_OUT && 
                           !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && 
                           subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
                           subMenu!=ResourceList.PAGE_OBJ_RENDERER && 
                           subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
                           subMenu!= ResourceList.PAGE_OBJ_SIGN_OUT;
    
      // check if this is an Austin Partner Only page
      boolean austinPartnerPageErr = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
      
      // hasPageErr is true only when the user lacks the "<page id>__view" object action and
      // subMenu is none of the listed exempt pages; && short-circuits, so the access lookup is
      // skipped for the first two exemptions. Either failure marks the context invalid, switching
      // the body to the warning branch, unless the page id starts with "HELP_" (indexOf is 0).
      // "HELP_X" stays valid; "X_HELP" does not.
      if ((hasPageErr || austinPartnerPageErr)) {
        // skip this test if this is a help page.
        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
        }
      }
    
			ctx.getGUIContext().setCurrentSubMenu(subMenu);
			// Current company of the context; used only for the activity row, where Austin users
			// are logged against it and other users against the company in their own user data.
			int cmpid = ctx.getCompanyId();
    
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
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>" +
                                "\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Server-side page timer; the footer stops it, writes its elapsed milliseconds into the client
// script and passes them to AustinPerformance.
AustinTimer tmr = new AustinTimer();
     
     		// set the locale from the 'locale' parameter (language_country_variant)
				if(null != fuzao_req.getParameter("locale")){
					String locale = fuzao_req.getParameter("locale");
					String lang="";
					String country="";
					String variant="";
					// Tokens split on "_" fill language, country and variant in that order, and
					// missing ones stay empty: "fr_CA" gives Locale("fr","CA",""), "de" gives
					// Locale("de","","").
					StringTokenizer st = new StringTokenizer(locale,"_");
					if(st.hasMoreTokens()) {
						lang = st.nextToken();
						if(st.hasMoreTokens()) {
							country = st.nextToken();
							if(st.hasMoreTokens()) variant = st.nextToken();
						}
					}
					ctx.getLocaleContext().setLocale(new Locale(lang,country,variant));
				}
    
    // bit 1 of the log flag enables user activity logging
    if ((1 &
         ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 
         1) {
        // Only the lowest bit counts. A log flag of 3 records a row of user, company, page and
        // current time; a flag of 2 records nothing.
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(((IUserData)ctx.getSecurityContext()).getUserId(),
                                                            (ctx.isAustin() ? cmpid : ((IUserData)ctx.getSecurityContext()).getCompanyId()),
                                                           subMenu,
                                                           new Date()));
    }
    
		// Records this page as the current one in the local context for the rest of the request.
		ctx.getLocalContext().setPage(subMenu);
    
	
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    
      // set the look according to the DISPLAY_LOOK parameter received
      if(null!=fuzao_req.getParameter("display_look")){
				ctx.getGUIContext().buildLook(fuzao_req.getParameter("display_look"));
			}
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx,subMenu));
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

      // Session length in seconds, with 30*60 = 1800 as checkInt's fallback; the script below
      // multiplies it by 1000 for milliseconds and divides by 60 for minutes.
      int session_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);

      // warn one sixth of the session timeout before it expires
      int mandatory_reset_interval = session_interval / 6;
    
      // Keep-alive script. With the 1800-second default, mandatory_reset_interval is 300, so after
      // (1800-300)*1000 = 1,500,000 ms without a post the user is asked to reset. Confirming
      // submits reset_session_form to /blank.jsp. If the user was idle for less than that, the
      // timer is rearmed for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      // Both divisions truncate: a 100-second interval gives a reset interval of 16 seconds, a
      // prompt at 84,000 ms and a message saying 0 minutes.
      out.print(mandatory_reset_interval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(mandatory_reset_interval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_interval - mandatory_reset_interval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

      // build the breadcrumb path of the active page
      StringBuffer sbToppath = new StringBuffer();
      StringBuffer sbTopMenu = new StringBuffer();
      // Menu entry of this page; its colour scheme supplies the separator image placed between
      // breadcrumb cells.
      TopMenu2 topMenu2 = ctx.getMenu(subMenu);
      
      IColorScheme iColorScheme = ctx.getGUIContext().getColorScheme(topMenu2.getColorSchemeName());

      sbToppath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
      sbTopMenu.append(
          "<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
      sbTopMenu.append("<b><font color='#111111'>");
      sbTopMenu.append(topMenu2.getMainPageName(ctx));
      sbTopMenu.append("</font></b></td>");

      // Walks up to the root, each step wrapping the trail built so far: the ancestor's linked
      // cell and a separator go in front of it. For a page C under B under A the result reads A,
      // B, C. A is labelled by its menu name because it has no parent, and B by its main page
      // name. Only the current page is unlinked and takes the full width.
      while (topMenu2.getParentMenu() != null) {
        topMenu2 = topMenu2.getParentMenu();
        String label =
            null == topMenu2.getParentMenu() ? topMenu2.getName() : topMenu2.getMainPageName(ctx);
        StringBuffer sbTempMenu = sbTopMenu;
        sbTopMenu = new StringBuffer();
        sbTopMenu.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sbTopMenu.append(ctx.getPageURL(topMenu2.getMainPageId()));
        sbTopMenu.append("'><b><font color='#111111'>");
        sbTopMenu.append(label);
        sbTopMenu.append("</font></b></a></td>");
        sbTopMenu.append("<td valign='middle'>" + iColorScheme.getSeparatorImgTag(ctx) + "</td>");
        sbTopMenu.append(sbTempMenu);

      }

      sbToppath.append(sbTopMenu);
      sbToppath.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

      // Only pages flagged for adding emit the bookmark script, which passes the JS-escaped link
      // row to the left frame's LastVisitedModule. The null checks in the script make it do
      // nothing when that frame chain is absent.
      if (ctx.getPageAddFlag(subMenu)) {
        StringBuffer sbLink = new StringBuffer();
        sbLink.append("<a class=popupMenu target=rightframe href=\"");
        sbLink.append(ctx.getPageURL(subMenu));
        sbLink.append("\">");
        sbLink
            .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
        sbLink.append(ctx.getPageTitle(subMenu));
        sbLink.append("</td></a>");
        
        String sPageLink = sbLink.toString();

      
        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        out.print(StringUtils.escapeForJS(sPageLink));
        out.write("');\n           }\n        }\n    }\n");

      }
      
      
      // The breadcrumb HTML is placed inside a double-quoted JavaScript string and set as
      // innerHTML of the parent's path_of_active_page element. Its attributes use single quotes so
      // the string literal is not cut short.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbToppath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
  
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// A valid context renders the console; otherwise the else branch at the end prints the privilege
// warning.
if(ctx.isValid()){
    
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");

		// get page specific variables

		// 'doit' indicates what operation the page should do
		String doit = StringUtils.checkString(fuzao_req.getParameter("doit"), "");
    
		// -1 when the parameter is absent; in the def_view branch -1 also means the system default
		// view.
		int viewid = StringUtils.checkInt(fuzao_req.getParameter("viewid"), -1);
		int container_id = Checks.checkCatalogId(fuzao_req.getParameter("container_id"));
		int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
		int companyId = ctx.getCompanyId();
		// bl adds this console as "Hierarchy Console" on top of the incoming back link and is
		// embedded in every hidden form, so target pages can offer a way back here.
		BackLink backlink = new BackLink(fuzao_req);
    
		ButtonList buttons = new ButtonList();
		BackLink bl = backlink.addNewLink(Tools.getURL(ctx, subMenu), "Hierarchy Console", "");
    
		int actionId =
		   ObjectActionInfo.Hierarchy__list;
		// Comma-joined ids of the object groups where the user holds Hierarchy__list, for example
		// groups 4 and 9 give "4,9"; checkString supplies "-1" as the fallback.
		String strObjectGroupIds = StringUtils.checkString(
		   DelimitedStringTools.arrayListToDelim(((ISecurityAccessHandler) ctx.getSecurityContext()).getObjectGroupsWithObjectAction(actionId), 
		   ","), "-1");		

		// Two queries share the same group filter and admin flag, one for the user's company and
		// one for company id -2, and rows from both are listed together.
		String[][] rsContainers2 =
		   CatalogMgr.getHierarchiesAccessible(ctx, ctx.getCompanyId(), 
		   											strObjectGroupIds, 
		   											 ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin());
		String[][] rsContainers3 =
		   CatalogMgr.getHierarchiesAccessible(ctx, -2, 
		   											strObjectGroupIds, 
		   											 ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin());    
		// Merge both result sets into one array
		GenCtgCtrCategoryTree[] categoryTrees = 
				new GenCtgCtrCategoryTree[rsContainers2.length + rsContainers3.length];
		// The array is sized to both result counts, and currentCTR is the next free slot across
		// both loops, so the second loop continues where the first stopped.
		int currentCTR=0;		
		ArrayList categoryTreesObjectGroupIds = new ArrayList();
		HashMap hsSecurityAuthorizations = new HashMap();
		int iTempCtrObjectGroupId = -1;
		GenCtgCtrCategoryTree ctgTree ;
		Iterator itaction=null;
		HashSet hsOACs = null; 
		int iTempActionId = -1;
		java.util.List ctrActions;
		// Each row's five string columns become a tree object, with checkInt yielding -1 for the
		// columns read as integers when they don't parse.
		for (int i = 0; i < rsContainers2.length; i++) {
		   categoryTrees[currentCTR] = new GenCtgCtrCategoryTree(
				 StringUtils.checkInt(rsContainers2[i][0], -1),
		                          StringUtils.checkInt(rsContainers2[i][1], -1),
		                          rsContainers2[i][2],
		                          rsContainers2[i][3],
		                          StringUtils.checkInt(rsContainers2[i][4], -1));
           
           // keep only the object actions this user may perform on the tree's object group,
           // keyed by tree id
          ctgTree = categoryTrees[currentCTR];
           // The action list is copied before filtering so remove() edits only this copy. What
           // remains are the actions the user holds on this tree's object group, stored as a set
           // under the tree id string. If both queries return the same id, the later set replaces
           // the earlier one.
           ctrActions = (ArrayList)ObjectTypeInfo.getObjectActionsForObjectType(ObjectTypeInfo.Hierarchy).clone();
            iTempCtrObjectGroupId = ctgTree.getObjectGroupId(); 
              itaction = ctrActions.iterator();
                while(itaction.hasNext()){
                  iTempActionId = ((Integer) itaction.next()).intValue();
                  if(!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(iTempActionId,iTempCtrObjectGroupId)){
                    itaction.remove();
                  }
                }
              hsOACs = new HashSet();
              hsOACs.addAll(ctrActions);
              hsSecurityAuthorizations.put(categoryTrees[currentCTR].getId()+"",hsOACs);
           currentCTR++;
		}
        // Same construction and action filtering as the first loop, applied to the second result
        // set.
        for (int i = 0; i < rsContainers3.length; i++) {
          categoryTrees[currentCTR] = new GenCtgCtrCategoryTree(
                    StringUtils.checkInt(rsContainers3[i][0], -1),
                    StringUtils.checkInt(rsContainers3[i][1], -1),
                    rsContainers3[i][2],
                    rsContainers3[i][3],
                    StringUtils.checkInt(rsContainers3[i][4], -1));
           // keep only the object actions this user may perform on the tree's object group,
           // keyed by tree id
           ctgTree = categoryTrees[currentCTR];
           ctrActions = (ArrayList)ObjectTypeInfo.getObjectActionsForObjectType(ObjectTypeInfo.Hierarchy).clone();
            iTempCtrObjectGroupId = ctgTree.getObjectGroupId(); 
              itaction = ctrActions.iterator();
                while(itaction.hasNext()){
                  iTempActionId = ((Integer) itaction.next()).intValue();
                  if(!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(iTempActionId,iTempCtrObjectGroupId)){
                    itaction.remove();
                  }
                }
              hsOACs = new HashSet();
              hsOACs.addAll(ctrActions);
              hsSecurityAuthorizations.put(categoryTrees[currentCTR].getId()+"",hsOACs);
         currentCTR++;
      }
      
      // Client script start: submit_action_form refuses to continue without a checked radio_ctr_id
      // and passes its value, a tree id, to do_submit.
      out.write("\n\n<script language=\"JavaScript\">\nfunction submit_action_form(type)\n{\n    var f = document.ctr_sel_form;\n    var sel_radio = get_selected_radio(f.radio_ctr_id);\n\n    if (sel_radio == null)\n    {\n        showError('You must select a hierarchy.');\n        return;\n    }\n    do_submit(type, sel_radio.value);\n}\n\nfunction getCtrOacs(ctr_id)\n{\n    switch (ctr_id)\n    {\n        ");

        // One switch case per tree id returns its allowed action ids, each wrapped in colons.
        // Actions 12 and 15 give ":12::15:", so checkObjectActionAccess finds ":15:" by indexOf
        // but cannot match a fragment such as ":1:". Ids without a case return "", which fails
        // every check.
        Iterator ctrObjectGroupIds = hsSecurityAuthorizations.keySet().iterator();
        HashSet oacs;
        String oacValuesString="";
        while(ctrObjectGroupIds.hasNext()){
          String ctrObjectGroupId = (String)ctrObjectGroupIds.next ();
          oacs=(HashSet)hsSecurityAuthorizations.get(ctrObjectGroupId);
          out.println("        case "+"\""+ctrObjectGroupId+"\":\n");
          Iterator values = oacs.iterator();
          oacValuesString = "";
          while (values.hasNext ()){
            oacValuesString = oacValuesString + ":" +values.next().toString()+":";
          }
          out.println("            return "+"\""+oacValuesString+"\";");
        }
        
        
        // do_submit checks the matching object action before attribute, rollback, delete and
        // new-view submissions; rich search, import and export submit without a client check. Each
        // submit_* function copies the tree id into its hidden form below and submits it.
        out.write("\n        default:\n            return \"\";\n    }\n}\n\nfunction checkObjectActionAccess(ctr_id, oac)\n{\n    object_actions = getCtrOacs(ctr_id);\n    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n    {\n        showError(\"This hierarchy's AccessControlGroup does not permit you to perform this operation on this hierarchy\");\n        return false;\n    }\n    else\n    {\n        return true;\n    }\n}\n\nfunction do_submit(type, ctr_id)\n{\n    if (type == '");
      out.print(sATTR);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__attributes);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_category_tree_attribute_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sRICH_SEARCH);
      out.write("')\n    {\n        submit_category_tree_rich_search_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sROLL);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__rollback);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_rollback_ctr_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sDELETE);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__delete);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_delete_ctr_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sIMPORT);
      out.write("')\n    {\n        submit_ctr_import_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sEXPORT);
      out.write("')\n    {\n        // there's no real export functionality for category tree so not doing any security/permissions check\n        submit_ctr_export_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sNEWVIEW);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__edit_hierarchy_views);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_new_viewform(ctr_id);\n    }\n}\n\nfunction submit_ctr_import_form(id)\n{\n    var f = document.ctr_import_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_ctr_export_form(id)\n{\n    var f = document.ctr_export_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_category_tree_rich_search_form(id)\n{\n    var f = document.category_tree_rich_search_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_delete_ctr_form(id)\n{\n    var f = document.delete_category_tree_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_rollback_ctr_form(id)\n{\n    var f = document.rollback_category_tree_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_category_tree_attribute_form(id)\n{\n    var f = document.category_tree_attribute_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_new_viewform(ctrid)\n{\n    var f = document.views_form;\n    f.container_id.value = ctrid;\n    f.submit();\n}\n\nfunction view_sel(ctrid,view_name,iViewId)\n{\n    var f = document.defview_form;\n    f.container_id.value=ctrid;\n");
      // view_sel sets doit to 'def_view', replacing the form's own doit value, so this page runs
      // the default-view branch when the form posts back.
      out.write("\n    f.viewid.value=iViewId;\n    f.doit.value = 'def_view';\n    f.submit();\n}\n\n</script>\n\n");
    
	    
      
			boolean displayAccessGroup;

			// Decides whether the ACG column shows a link to edit the group or just its name.
			displayAccessGroup = ((ISecurityAccessHandler) ctx.getSecurityContext())
					.hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view);
      // inheritance setting per category tree id
      HashMap hmCatalogsSetUp = null;      
         // Inheritance attribute rows of the company's hierarchies at the current version, mapped
         // by tree id string to their value; only a value of "Y" later shows the inheritance link.
         GenCtgCtaCategTreeAttribute[] catTree_attributes =
               GenCtgCtaCategTreeAttributeTable.getByCompanyNameVersion(ctx,
                ctx.getCompanyId(),
                CategoryTreeAttributeEnum.INHERITANCE_ON_ENUM.db, austin.gendb.GenCtgCtrPartTable.CURRENT, austin.gendb.GenCtgCtrPartTable.CURRENT);
            hmCatalogsSetUp = new HashMap();

            for (int i = 0; i < catTree_attributes.length; i++) {
               GenCtgCtaCategTreeAttribute cta = catTree_attributes[i];
               hmCatalogsSetUp.put(cta.getCatTreeId() + "", cta.getValue());
            }
      // The back link and the create button are added in every case. The create button refers to
      // the add_category_tree form emitted below, which posts doit=new to the create page.
      buttons.addButton(ctx,backlink);

			buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
          "Create New Hierarchy", "add_category_tree", true));
    
			// Handles the view_sel post-back. It saves the tree's default view in a transaction,
			// commits on success and rolls back on any exception, and always runs cleanUp. A
			// viewid of -1 stores the system default and changes only the success message.
			if (doit.equals("def_view")) {
				String msg = "";
        ctx.getDBContext().useTransaction(true);
				try {
					ctx.getCtgViewMgr().setDefault(SessionBeanEnum.CATTREE_ENUM, container_id,
							viewid);
					if (viewid != -1) {
						msg = "Default View has been set successfully";
					} else {
						msg = "System Default View has been set successfully";
					}
          ctx.getDBContext().commit();
        } catch (Exception e) {
          logger.error("Error setting the system default view: cmpid=" + companyId + " userId=" + userId + " containerId=" + container_id, e);
          ctx.getDBContext().rollback();
         	msg = "Error setting default view";
        } finally{
          ctx.getDBContext().cleanUp();
        }
	
				out.println(UtilBean.showResult(ctx,msg));
			}
      boolean show_lock_on_popups ;
      // User setting read for the "DEFAULT_INSTANCE" instance; checkBoolean falls back to false,
      // so lock icons appear only when the user has turned them on.
      String setting_value = ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(
                  UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db,
                        "DEFAULT_INSTANCE");
      show_lock_on_popups = StringUtils.checkBoolean(setting_value,false);

	
      // Collects the per-row view selectors so they belong to one named form.
      Form form = new Form(ctx,"ctr_sel_form");

	// With no trees the else branch shows a one-column table reading "No Hierarchy available", and
	// the seven action buttons are never added.
	if (categoryTrees.length != 0) {
		int cols = 0;
    // Header names; afterwards the same array is refilled as each row's five cells in this order,
    // indexed by t_index.
    String[] colNames = new String[] {"Select", "Type", "Name",
            "ACG", "Views"};
		final boolean[] show_column_image_with_string = {false, true, true};
    TableBean table1 = new TableBean(fuzao_req, ctx, subMenu, "Hierarchy Console", colNames.length,
            colNames, null, "");
		table1.setSortColumns(show_column_image_with_string);
		table1.setConfigurable(true);
		table1.setDefaultSortColumn(2);
    // Presetup for Views
    String columnPrefix="";
    // All views of the company are fetched once and filtered per row by tree id and CATTREE object
    // type.
    GenSecCviCtgView[] tvs = null;
    
    // get defaults
    tvs = GenSecCviCtgViewTable.getByCmp(ctx, companyId);
    GenSecCduDefaultViewUser[] ctgViewsUserDefaults =
      GenSecCduDefaultViewUserTable.getByUser(ctx, companyId, userId);

      // map the user's default hierarchy views by object id
    HashMap useDefaultViewHP = new HashMap();
    // Entries for other object types are skipped, and a second default for the same object id
    // replaces the first.
    if (null != ctgViewsUserDefaults) {
      for (int i = 0; i < ctgViewsUserDefaults.length; i++) {
        GenSecCduDefaultViewUser udv = ctgViewsUserDefaults[i];
        if (null != udv 
            && SessionBeanEnum.CATTREE_ENUM.db.equals(udv.getObjectType())) {
          useDefaultViewHP.put(new Integer(udv.getObjectId()), udv);
        }
      }
    }

    GenSecCduDefaultViewUser iTempCdu = null;
			for (int x = 0; x < categoryTrees.length; x++) {
				int t_index = 0;
        String bareLockIcon = "";
        // The lock icon needs both the user setting and a master lock on this tree.
        if (show_lock_on_popups
            && ctx.getLockMgr().isMasterLocked(
                LockObjectEnum.CATEGORY_TREE_ENUM,
                categoryTrees[x].getId())) {
          bareLockIcon = ctx.getImage(ResourceList.CATALOG_IMAGE_LOCKED).toString(-1, -1, "absmiddle");
        }        
        // ---------------- Inheritance Icon
				String icon2_end=ctx.getImage(ResourceList.CATALOG_IMAGE_ITEM_INHERIT).toString(-1,-1,"absmiddle") + "&nbsp;";				
        String inheritanceHrefString = "";
        // A tree with no attribute row gets null from the map, which never equals "Y", so no
        // inheritance link is shown.
        if("Y".equals(hmCatalogsSetUp.get(categoryTrees[x].getId()+""))){
					// inheritance is on
          CategoryTreeInheritanceRulesWA categoryTreeInheritanceRulesWA = new CategoryTreeInheritanceRulesWA(ctx,categoryTrees[x].getId());
          inheritanceHrefString = categoryTreeInheritanceRulesWA.getSubmit(icon2_end);
				}
      
        // The radio value is the tree id that submit_action_form passes on.
        columnPrefix = "<input type=radio name=radio_ctr_id value='"+categoryTrees[x].getId()+"'"+">";
        colNames[t_index++] = columnPrefix;
        
				// Only ORGANIZATION_TREE_ENUM gets the organization icon; every other type gets
				// the catalog icon, and the enum's display text becomes the alt text.
				austin.enum_.Enum enumk = CategoryTreeTypeEnum.getEnumFromDbName(categoryTrees[x].getType());
				String string_equivalent="";
        string_equivalent = enumk.toString(ctx);
        String image_icon;
        if(enumk == CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM){
          image_icon = "<img align=absmiddle src='/locales/en_US/images/menu/hierarchy_icon_org.gif' border=0 alt="+string_equivalent+">";
          
        } else {
          // default is catalog category tree
            image_icon = "<img align=absmiddle src='/locales/en_US/images/menu/hierarchy_icon_cat.gif' border=0 alt="+string_equivalent+">";
          
        }
        colNames[t_index++] = "<center>" + image_icon + "</center>";
        
       // Name cell: a click posts the attribute form for this tree. The name is HTML-escaped and
       // followed by the lock icon and inheritance link when present.
       colNames[t_index++] = "<a href='' onclick='submit_category_tree_attribute_form("+categoryTrees[x].getId()+"); return false;'>"+StringUtils.escapeForHTML(categoryTrees[x].getName()) + "</a>" + bareLockIcon + inheritanceHrefString;
       

        int terr_id = categoryTrees[x].getObjectGroupId();

       // ACG cell: the group is read by the id the web action holds. If the lookup throws or finds
       // nothing, modMessage stays null and the cell reads "No Access Control Available".
       EditObjectGroupWA editObjectGroupWA = new EditObjectGroupWA(ctx,terr_id);
       String modMessage = null;
       try{
        GenSecObgObjectGroup ite = GenSecObgObjectGroupTable.getById(ctx,editObjectGroupWA.getObgId());
        if(null!=ite){
          modMessage = ite.getName();
        }
       } catch(Exception exception){}
        if (modMessage != null) {
          if (displayAccessGroup) {
            colNames[t_index++] = editObjectGroupWA.getSubmit(modMessage);
          } else {
            colNames[t_index++] = modMessage;
          }
        } else {
            colNames[t_index++] = "No Access Control Available";
        }

        // --------------- View Code
        ArrayList ctgtreeViews = new ArrayList();
        ArrayList viewIds = new ArrayList();

        // Options start with "[System Default]" at value -1, then every view of this tree in query
        // order; the values are the view ids that the viewid parameter carries back.
        ctgtreeViews.add("[System Default]");
        viewIds.add("-1");
        
        if(tvs.length!=0){
          for(int i=0;i<tvs.length;i++){
            if((tvs[i].getObjectId() == categoryTrees[x].getId())
              && SessionBeanEnum.CATTREE_ENUM.db.equals(tvs[i].getObjectType())){
              String viewName = tvs[i].getViewName();
              int iTempViewId = tvs[i].getViewId();
              ctgtreeViews.add(viewName);         
              viewIds.add(iTempViewId+"");
            }
          }
        }
				SelectInputCtrl selCtrl =
	               new SelectInputCtrl(ctx, "select_view_" + x, 
	                                           (String[]) ctgtreeViews.
	                                                          toArray(Const.
	                                                                           JAVA_LANG_STRING_EMPTY_ARRAY),
	                                           (String[]) viewIds.
	                                                          toArray(Const.
	                                                                           JAVA_LANG_STRING_EMPTY_ARRAY));
        form.addCtrl(selCtrl);
				// Changing the selection calls view_sel with the tree id and the chosen option's
				// text and value, which submits defview_form at once.
				selCtrl.
            addJSEventHandler(InputCtrl.ONCHANGE,
                              new JSEventHandler("view_sel('"+categoryTrees[x].getId()+"', this.options[this.selectedIndex].text, this.options[this.selectedIndex].value)"));

          // find default user view and set its value here
        iTempCdu = (GenSecCduDefaultViewUser)useDefaultViewHP.get(new Integer(categoryTrees[x].getId()));
        // Preselects the user's default view for this tree, or -1 (system default) when none is
        // stored.
        selCtrl.setValue(iTempCdu != null ? (iTempCdu.getViewId()+"") : "-1");
        // The edit-view button appears only when the user has a default view for this tree and
        // holds edit_hierarchy_views on its object group. The Exp values are JavaScript evaluated
        // at click time, so the button edits whichever view is selected then.
        if(null != iTempCdu && SessionBeanEnum.CATTREE_ENUM.db.equals(iTempCdu.getObjectType())
              && ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__edit_hierarchy_views,terr_id)){

          EditCategoryTreeViewWA editCategoryTreeViewWA = new EditCategoryTreeViewWA(ctx,categoryTrees[x].getName(),"",-1,3);
          editCategoryTreeViewWA.setViewname(new Exp("(function () {var ctrl = "+selCtrl.getJSHandle()+";"
              +"return ctrl.options[ctrl.selectedIndex].text;})()"));
          editCategoryTreeViewWA.setViewid(new Exp(selCtrl.getJSHandle()+".value"));

          columnPrefix = "<table border=0 cellspacing=0 cellpadding=0><tr><td>"
                + selCtrl + "</td><td>"
                + editCategoryTreeViewWA.getSubmit(true) + "</td></tr></table>";              
         colNames[t_index++] = columnPrefix;
        } else {
          columnPrefix = selCtrl + "";
         colNames[t_index++] = columnPrefix;
        }

        // Each row is passed the same array after its five cells are refilled.
        table1.addRow(colNames);
			}

      ////////////// Begin outputting of flowLayoutTable (TableBean)    
			out.println("<form method=post name=ctr_sel_form action='" +
          Tools.getURL(ctx, subMenu) + "'>");
			// The table sits inside ctr_sel_form, which holds the radio buttons that
			// submit_action_form reads.
			out.println(table1.displayTable());
			out.println(bl.getIntoForm());
      // Next, seven action buttons are added; each calls submit_action_form with one action
      // string, and the per-tree checks happen in do_submit.
      out.println("</form>");
    ////////// End of TableBean output
      
     // action buttons for the selected hierarchy
      buttons.addButton( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.CATALOG_IMAGE_EDIT_CTG_ATTRIBS), "edit hierarchy attributes", "onClick='submit_action_form(\"" + sATTR + "\"); return false'",true));
      buttons.addButton( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_EXAMPLE_BUTTON), "search the selected hierarchy in Data Entry", "onClick='submit_action_form(\"" + sRICH_SEARCH + "\"); return false'",true));
      buttons.addButton( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON), "rollback this hierarchy to a previous version", "onClick='submit_action_form(\"" + sROLL + "\"); return false'",true));
      buttons.addButton( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "delete selected hierarchy", "onClick='submit_action_form(\"" + sDELETE + "\"); return false'",true));
      buttons.addButton( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_CAT_VIEWS_BUTTON), "create a new view", "onClick='submit_action_form(\"" + sNEWVIEW + "\"); return false'",true));
      buttons.addButton( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_IMPORT), "import into selected hierarchy", "onClick='submit_action_form(\"" + sIMPORT + "\"); return false'",true));
      buttons.addButton( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_EXPORT), "export from selected hierarchy", "onClick='submit_action_form(\"" + sEXPORT + "\"); return false'",true));

} else {
     TableBean table1 = new TableBean(null, ctx, subMenu, "Hierarchy Console", 1, null, null);
    table1.setMsgIfEmpty("No Hierarchy available");
    out.println(table1.displayTable());
    
}

      out.write("\n\n");
      // Forms and scripts for the three web actions used in the rows; they are written even when
      // no tree is listed.
      out.print(CategoryTreeInheritanceRulesWA.getFormAndJS(ctx,bl));
      out.write("\n");
      out.print(EditCategoryTreeViewWA.getFormAndJS(ctx,bl));
      out.write("\n");
      out.print(EditObjectGroupWA.getFormAndJS(ctx,bl));
      // Hidden target forms. Each posts the ctr_id set by its submit_* function, plus the back
      // link, to its page.
      out.write("\n\n<form method=\"post\" name=add_category_tree action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_CREATE));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"new\">\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n\n<form method=\"post\" name=rollback_category_tree_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_ROLLBACK));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=category_tree_rich_search_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=");
      out.print(SearchCategoryTreeInDataEntryScreenWA.DOIT);
      out.write(">\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=delete_category_tree_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_DELETE));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=ctr_import_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=ctr_export_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=category_tree_attribute_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=\"views_form\" action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_VIEW));
      out.write("\">\n");
      out.print(bl.getIntoForm());
      out.write("\n<input type=hidden name=doit value='new_view'>\n<input type=hidden name=category_tree_name>\n<input type=hidden name=container_id>\n<input type=hidden name=container_type value='");
      out.print("SessionBeanEnum.CATTREE_ENUM.db");
      // defview_form posts back to this page; view_sel overwrites its container_id, viewid and
      // doit before submitting.
      out.write("'>\n<input type=hidden name=sequence value='2'>\n</form>\n\n<form method=\"post\" name=\"defview_form\" action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\">\n<input type=hidden name=doit value=save_defaultview>\n<input type=hidden name=category_tree_name value=>\n<input type=hidden name=container_type value='");
      out.print("SessionBeanEnum.CATTREE_ENUM.db");
      out.write("'>\n<input type=hidden name=container_id value=>\n");
      out.write("\n<input type=hidden name=viewid value=>\n</form>\n\n");
      // Scroller and button bar built from the collected ButtonList.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttons));
      out.write("\n\n");
      out.print(buttons);
      out.write("\n<p>\n");
      out.print(TableBean.displayForm(ctx, fuzao_req, subMenu));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

} else {
           // Warning for an invalid context; setValid(true) afterwards lets the next request on
           // this session start valid and be checked again.
           out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
           out.println("You do not have privilege to access this page.<br>");
           out.println(ctx.getGUIContext().getLook().endParagraph());
           ctx.setValid(true);
    }
  
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
       

      // Client time measured from initialTime to this script; the server time is appended below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timer failures are printed and otherwise ignored so the footer still renders.
try{
  tmr.stop();
  out.println("sPerformance += \"[Server (ms): " + tmr.getDiff() + "]\";");
  AustinPerformance.update(subMenu,tmr.getDiff());
} catch(Throwable th){th.printStackTrace();}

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
  
     } catch (Throwable th) {       
        // Any failure ends the response with a script sending the top window to the static error
        // page. When exception_visible is "true" and the user is Austin, the stack trace is shown
        // instead. Throwables other than AustinException are logged first, failures while building
        // the message are swallowed, and resp is printed either way.
        String resp = "<script language=\"JavaScript\">"+"\n"+
        "top.document.location.href = "+"\""+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\""+"\n"+
        "</script>"+"\n";           
       
      try{
				if(!(th instanceof AustinException)){
					Logger.getLogger("jsp.footer").error("Not an AustinException",th);
				}
				if("true".equals(Configuration.getValue("exception_visible", ""))) {
  				if (ctx.isAustin()) {						
						CharArrayWriter caw = new CharArrayWriter(1000);
						PrintWriter pw = new PrintWriter(caw);
						th.printStackTrace(pw);
						resp = UtilBean.showError(ctx, caw.toString());
						pw.close();
					}
				}
      } catch(Throwable cause) {

      } finally {        
         out.println(resp);
      }

    } finally {

      // reporting section
      try {
				// Always runs after the page body: cleans up the page's DB work, ends the page
				// timer, then writes the perf log in its own transaction. It commits on success,
				// rolls back and logs on failure, and cleans up either way.
				ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch (Throwable t) {
        ctx.getDBContext().rollback();                
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error(
            "Performance: rollback",
            t);
      }finally{
        ctx.getDBContext().cleanUp();
      }

      // Pairs with the registerJSP call at the start of the inner try, and runs however the page
      // body ended.
      FuzaoThread.unregisterThread();
    }
    // A forward URL set on the GUI context takes priority: the buffered page is cleared and the
    // request forwarded with its parameters appended unencoded, the first after "?" and the rest
    // after "&". {a=1, b=2} gives "?a=1&b=2" in the HashMap's iteration order.
    if ((null != ctx && null != ctx.getGUIContext()) && 
        (ctx.getGUIContext().isJSPForwardSet())) {
      StringBuffer sbURL = new StringBuffer("");
      HashMap hmTemp = ctx.getGUIContext().getJSPForwardParams();
      if (null != hmTemp && hmTemp.size() > 0) {
        int iCounter = 0;
        Iterator itTemp = hmTemp.entrySet().iterator();
        while (itTemp.hasNext()) {
          Map.Entry entTemp = (Map.Entry) itTemp.next();
          String sName = (String) entTemp.getKey();
          String sValue = (String) entTemp.getValue();
          if (iCounter == 0) {
            sbURL.append("?" + sName + "=" + sValue + "");
          } else {
            sbURL.append("&" + sName + "=" + sValue + "");
          }
          iCounter++;
        }
      }
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbURL.toString());    
    } else {
    
      out.write("\n");
      out.write("\n");
      out.write("\n");

    }
        } catch (Exception e) {
          // Page-level exception handling: buffered output is dropped and the page context handles
          // the exception, Errors propagate unchanged and other throwables are wrapped in
          // ServletException.
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(e);
        } catch (Error e) {
          throw e;
        } catch (Throwable t) {
          throw new ServletException(t);
        } finally {
          // Runs in every case, so buffered output is flushed and the page context returned to the
          // factory.
          if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
      }
}
