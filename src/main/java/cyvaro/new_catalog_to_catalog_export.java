/*
 * Renders a multi-step servlet page where a signed-in user defines a catalog-to-catalog export and
 * then saves it. _jspService fetches or creates the session's AustinContext and forwards
 * unauthenticated users to the login page. It then checks view access and writes the shared
 * header: locale switch, audit entry, session-timeout script and breadcrumb path. Next it drives a
 * SelectBeanManager through the chained selectors, showing or hiding steps based on earlier
 * choices. Once every step is complete and the name is unused, it inserts an optional approval
 * request and the export record in one transaction. A finally block always cleans the DB context
 * and stores the performance log, and any forward queued on the GUI context runs last.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CatalogCatalogExportTypeBean;
import austin.austinBeans.CatalogVersionBean;
import austin.austinBeans.DiffTypeBean;
import austin.austinBeans.DocBean;
import austin.austinBeans.InputParamsDocBean;
import austin.austinBeans.MapBean;
import austin.austinBeans.ScriptBean;
import austin.austinBeans.SelectionBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.enum_.gen.DiffTypeEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.RequestTypeEnum;
import austin.enum_.gen.SelectionTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgCceCtlgCtlgExport;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCatalogCatalogExportType;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectCtgSelection;
import austin.selectBeans.SelectCtgVersion;
import austin.selectBeans.SelectDiffType;
import austin.selectBeans.SelectScript;
import austin.selectBeans.SelectScriptInputParamsValues;
import austin.selectBeans.SelectSpecMap;
import austin.selectBeans.SelectStringBean;
import austin.selectBeans.SelectTextFieldBean;
import austin.selectBeans.SelectUserID;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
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

import trigo_content.common.CatalogToCatalogExport;
import trigo_content.interfaces.ICatalog;

import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class new_catalog_to_catalog_export extends HttpJspBase {

	/**
	 * Page identifier that drives every lookup on this page: URL, title, access id, menu, audit
	 * entry, performance keys and the SelectBeanManager.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_NEW_CATALOG_TO_CATALOG_EXPORT;
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/new_catalog_to_catalog_export.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;

  /**
   * Only flips the flag the first time; it is synchronized so concurrent first requests do not
   * race on it, and it does no other setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request end to end; output goes through the page context's 8192-byte buffer, which
   * is what lets out.clear() discard content before a forward.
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
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write('\n');
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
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

            // These headers keep browsers from caching the page, so each visit re-renders the
            // wizard state from the session.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 // Replaces the ISO-8859-1 content type set earlier with the configured charset; the meta tag
 // written in the head uses the same value.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');
      AustinContext ctx = null;
      // Locking on the session makes concurrent requests of one session see a single AustinContext
      // instead of each creating and storing its own.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
    
        // An invalid security context means no authenticated user: the requested URI is validated
        // and remembered as the forward target, the buffered output is dropped and the request
        // goes to the login page, ending here.
        if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
          HttpServletRequest req = new FuzaoRequest(request);
          String strTarget = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
          ctx.getGUIContext().setJSPForwardURL(strTarget);
          
      out.write('\n');

          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
          /* releases all local JSP objects */
          return; // Do not execute the rest of the code.
        }
      
    
      
      // Everything from here to the footer runs under one handler, so any Throwable turns into the
      // error-page redirect instead of a broken page.
      try { // main_error_handling

          // The page URL is registered for this thread and the performance log restarted; the
          // matching unregister and the end of the "Page::" entry happen in the finally block.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          FuzaoRequest frequest = new FuzaoRequest(request);
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          boolean bAustinOnly = false;
          // Access is denied only when the user lacks the page's "__view" action and the page is
          // not one of the exempt pages listed here.
          boolean bDenied = (
          	subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
          	subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
          	!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
          	subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
          	subMenu != ResourceList.PAGE_OBJ_RENDERER &&
    		subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          	subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

          // Pages flagged as Austin-only are also denied to users for whom ctx.isAustin() is
          // false.
          bAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

          // Pages whose id starts with "HELP_" (indexOf returns 0) are never marked invalid; for
          // others the invalid flag later replaces the body with a no-privilege warning.
          if ((bDenied || bAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
          {
          	ctx.setValid(false);
          }
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          // Captured before the audit block, where Austin users are logged against this company id
          // instead of their own.
          final int CONTENT_COMPANY_ID = ctx.getCompanyId();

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

  // Started here and stopped in the footer; the difference is the server time reported to the
  // client script and to AustinPerformance.
  AustinTimer	timer	= new AustinTimer();
  // The locale parameter is split on "_" into language, country and variant; missing parts stay
  // empty, so "en_US" gives ("en", "US", "") and "fr" gives ("fr", "", "").
  if (null != frequest.getParameter("locale")) {
	String strLocale = frequest.getParameter("locale");		// e.g. en_US
	String strl = "";
	String strc = "";
	String strv = "";

	StringTokenizer token = new StringTokenizer(strLocale, "_");
	if (token.hasMoreTokens()) {
	   strl = token.nextToken();
	   if (token.hasMoreTokens()) {
	      strc = token.nextToken();
	      if (token.hasMoreTokens()) {
		 strv = token.nextToken();
	      }
	   }
	}
	Locale locale = new Locale(strl, strc, strv);
	ctx.getLocaleContext().setLocale(locale);
  }
  // Bit 0 of the user's log flag turns on auditing; for example a flag of 3 logs the view and a
  // flag of 2 does not.
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
	// audit view
	int userid 	=	((IUserData)ctx.getSecurityContext()).getUserId();
	int companyid 	=	 ctx.isAustin() ? CONTENT_COMPANY_ID :
				  ((IUserData)ctx.getSecurityContext()).getCompanyId();
	GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userid, companyid, subMenu, new Date()));
  }
  ctx.getLocalContext().setPage(subMenu);

	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // A display_look parameter rebuilds the GUI look before the stylesheet of that look is printed
  // into the head.
  if (null != frequest.getParameter("display_look"))
  {
  	String theme = frequest.getParameter("display_look");
	ctx.getGUIContext().buildLook(theme);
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

// The timeout defaults to 1800 seconds and the warning comes at one sixth of it: with 1800 the
// warning is 300 seconds, so the script fires after (1800-300)*1000 = 1500000 ms and says 300/60 =
// 5 minutes.
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warnInterval = maxInactiveInterval / 6;

      // The client script shows the warning once the time since the last post reaches the
      // threshold; otherwise it re-arms the timer for the remaining time. IE4 posts the reset form
      // into a hidden iframe, while other browsers use a small popup window.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warnInterval/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warnInterval/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warnInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
	// Builds the breadcrumb table pushed into the parent frame's "path_of_active_page" element
	// further below.
	final StringBuffer path = new StringBuffer();
	StringBuffer row = new StringBuffer();
	TopMenu2 tm = ctx.getMenu(subMenu);
	IColorScheme colors = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());
	path.append(
	"<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	row.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	row.append("<b><font color='#111111'>");
	row.append(tm.getMainPageName(ctx));
	row.append("</font></b></td>");
	// Walks up the parent menus, putting each parent's link and a separator in front of the row
	// built so far. For menus A > B > C the row becomes A, sep, B, sep, C, where the top menu
	// shows its name and the others their main page name.
	while (tm.getParentMenu() != null)
	{
		tm = tm.getParentMenu();
		String title = (null == tm.getParentMenu()) ? tm.getName() : tm.getMainPageName(ctx);
		StringBuffer saveRow = row;
		row = new StringBuffer();
		row.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(tm.getMainPageId()) + "'><b><font color='#111111'>" + title + "</font></b></a></td>");
		row.append("<td valign='middle'>" + colors.getSeparatorImgTag(ctx) + "</td>");
		row.append(saveRow);
	}
	path.append(row);
	path.append("</tr></table>");
 
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// For pages with the add flag, the script records the page id and adds a link to the left
	// frame's last-visited module, if that frame object exists. The link HTML is escaped for a
	// JavaScript string literal.
	if (ctx.getPageAddFlag(subMenu))
	{
	String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
		ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(link));
      out.write("');\n           }\n        }\n    }\n");

	}
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");


	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// An invalid context prints only a warning and skips the whole wizard; the flag is reset at
	// once so the next request starts out valid.
	if (!ctx.isValid()) {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	}
	else
	{


      out.write('\n');
      out.write("\n\n");

// All wizard state lives in session bean baskets, so choices made on earlier submits of this page
// are still there on the current one. The source and destination catalogs are told apart by their
// "source" and "destination" keys.
final StringBean catExportName = SessionBeanBasket.getStringBean(ctx, "Catalog Export Name");
final CatalogCatalogExportTypeBean expType = SessionBeanBasket.getExportType(ctx);
final CatalogBean srcCtg = SessionBeanBasket.getCtg(ctx, "source");
final SelectionBean sel = SessionBeanBasket.getSelectionBean(ctx);
final CatalogVersionBean baseVersion = SessionBeanBasket.getCtgVer(ctx);
final CatalogVersionBean verTwo = SessionBeanBasket.getCtgVer(ctx, "two");
final DiffTypeBean diffType = SessionBeanBasket.getDiffType(ctx);
final CatalogBean dstCtg = SessionBeanBasket.getCtg(ctx, "destination");
final MapBean map = SessionBeanBasket.getSpecMap(ctx, srcCtg, dstCtg);
// The script bean's type is derived from the currently chosen export type through
// CatalogToCatalogExport.mapExportTypeToScriptType.
final ScriptBean script = SessionBeanBasket.getScriptBean(ctx, CatalogToCatalogExport.mapExportTypeToScriptType(expType.getExportType()).num);
final InputParamsDocBean inputParams = SessionBeanBasket.getInputParamsDocBean(ctx);
final StringBean approver = SessionBeanBasket.getStringBean(ctx, "Request User");

// Sets the label type of the "Request User" string bean before SelectUserID wraps it.
approver.setType("Approving Authority For Generated File Distribution");

      out.write('\n');

// Both catalog selectors get the security object for the Catalog__export action, so one access
// rule governs the source and destination lists.
Object objSec = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__export);
// The export name selector is given this set of characters as its third argument.
SelectTextFieldBean selectCatalogExportName = new SelectStringBean(ctx, catExportName, "[]{}:\\/\"'#@<>,*|");
SelectCatalogCatalogExportType sel0 = new SelectCatalogCatalogExportType(ctx, expType);
SelectCtg sel1 = new SelectCtg(ctx, srcCtg, objSec);
SelectCtgSelection sel2 = new SelectCtgSelection(ctx, srcCtg, sel);
SelectCtgVersion sel3 = new SelectCtgVersion(ctx, srcCtg, baseVersion);
SelectCtgVersion sel4 = new SelectCtgVersion(ctx, srcCtg, verTwo, baseVersion);
SelectDiffType sel5 = new SelectDiffType(ctx, diffType, true);
SelectCtg sel6 = new SelectCtg(ctx, dstCtg, objSec);
SelectSpecMap sel7 = new SelectSpecMap(ctx, map, srcCtg, dstCtg);
SelectScript sel8 = new SelectScript(ctx, script, 2);
SelectScriptInputParamsValues sel9 = new SelectScriptInputParamsValues(ctx, inputParams);
SelectUserID sel10 = new SelectUserID(ctx, approver);

       // Once both catalogs are set, the script list is narrowed to documents whose source and
       // destination catalog id attributes match the chosen ids.
       if (srcCtg.isSet() && dstCtg.isSet()) sel8.filterByAttributes(new String [] { DocAttrsEnum.CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM.db,
       										DocAttrsEnum.CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM.db },
						
       				new String [] { ((IUnique) srcCtg.getBean()).getId() + "", ((IUnique) dstCtg.getBean()).getId() + "" });  // values

       sel1.setShowNew(false); // do not list "(new)" in the source catalog dropdown
       sel6.setShowNew(false);

// The order of this array is the step order the manager walks: source catalog, selection, export
// type, two versions, diff type, destination, map, script, inputs, name, approver.
ISelectBean[] selBeans = new ISelectBean[] { sel1, sel2, sel0, sel3, sel4, sel5, sel6, sel7, sel8, sel9, selectCatalogExportName, sel10 };

// The manager reads the submitted request to advance its sequence; getSequence and getIndexForBean
// are compared below to react only to steps already passed.
final SelectBeanManager mgr = new SelectBeanManager(ctx, frequest, subMenu, " " + ctx.getPageTitle(subMenu), "", false, selBeans);
BackLink backlink = new BackLink(frequest);

// Steps are hidden by default using the index one below getIndexForBean; the showBean calls below
// use the same offset, so both must change together.
mgr.hideBean(mgr.getIndexForBean(sel0) - 1);

mgr.hideBean(mgr.getIndexForBean(sel3) - 1);

mgr.hideBean(mgr.getIndexForBean(sel4) - 1);

mgr.hideBean(mgr.getIndexForBean(sel5) - 1);

mgr.hideBean(mgr.getIndexForBean(sel9) - 1);

// After the source catalog step, a lookup catalog (isLkp) has its selection step hidden, and the
// destination selector is asked to hide the source catalog's id.
if (mgr.getSequence() > mgr.getIndexForBean(sel1)) {
	ICatalog ctg = srcCtg.getBean();
	if (ctg.isLkp()) {
		mgr.hideBean(mgr.getIndexForBean(sel2) - 1);
	}
	sel6.hideCatalog((((IUnique)ctg).getId()));
}

// After the selection step, the export type step hidden above is shown again only when the
// selection covers the entire catalog.
if (mgr.getSequence() > mgr.getIndexForBean(sel2)) {
	if (SelectionTypeEnum.ENTIRECATALOG_ENUM.db.equals(sel.getBean().getType()))
		mgr.showBean(mgr.getIndexForBean(sel0) - 1);
}

if (mgr.getSequence() > mgr.getIndexForBean(sel0)) {
	switch (expType.getExportType().num) {
		default:
			break;
	}
	
}


// Unlike the other checks this uses >=, so the input-parameter step shows as soon as the script
// step is reached and the chosen script needs inputs; the inputs bean is then bound to that
// script.
if (mgr.getSequence() >= mgr.getIndexForBean(sel8) && script.needInputParameters()) {
	mgr.showBean(mgr.getIndexForBean(sel9) - 1);
	inputParams.setForScript(ctx, script);
}

// After the destination step, both catalog ids are copied onto the script bean.
if (mgr.getSequence() > mgr.getIndexForBean(sel6)) {
	// source catalog id
	script.setSourceCatalogId(((IUnique) srcCtg.getBean()).getId());
	// destination catalog id
	script.setDestinationCatalogId(((IUnique) dstCtg.getBean()).getId());
}

      out.write("\n\n");
 // Renders the visible steps with their current values; completion is only checked after this
 // output.
 out.print(mgr.render(subMenu, "Catalog to Catalog Export", "")); 
      out.write("\n\n\n");
      out.write('\n');

	// Saving happens only after every step is done, and a name that
	// CatalogToCatalogExport.getByName already finds is rejected with an error and nothing
	// written.
	if (mgr.isComplete())
	{
		String scheduleJobName = selectCatalogExportName.getElementValue();
		CatalogToCatalogExport exportWithSameName = CatalogToCatalogExport.getByName(ctx, scheduleJobName);
		if (null != exportWithSameName) {
			out.println(UtilBean.showError(ctx, "Could not create a new export having the same name as an existing one." + " " + "Please choose another name."));
		}
		else {

		// The approval request and the export record go into one transaction, so a failure in
		// either rolls back both in the catch below.
		ctx.getDBContext().useTransaction();
		try {

		final String scriptName = ((DocBean) script).getPath();
		// The input parameters path is stored only when the script needs inputs; otherwise an
		// empty string is saved.
		final String inputParamsScriptName = script.needInputParameters() ? ((DocBean) inputParams).getPath() : "";

		switch (expType.getExportType().num) {
			default:
				final int baseVersionId = Checks.checkVersionId(null);
				String diffTypeNr = "";
				if (diffTypeNr.equals(DiffTypeEnum.ALL_ENUM.toString(ctx)))
					diffTypeNr = DiffTypeEnum.ALL_ENUM.db;
				int requestId = Checks.checkRequestId(null);
				// When the approver value passes Checks.isUserIdValid, a NEW syndication request
				// is inserted for the company, and its sequence id replaces the default requestId
				// given to the export record.
				if (Checks.isUserIdValid(approver.getType()))
				{
				int userId = Checks.checkUserId(approver.getType());
				GenAppReqRequest zzRequest = new GenAppReqRequest();

				zzRequest.setApproverId(userId);
				zzRequest.setStatus(RequestStatusEnum.NEW_ENUM.db);
				zzRequest.setType(RequestTypeEnum.SYNDICATION_ENUM.db);
				zzRequest.setCmpId(ctx.getCompanyId());
				requestId = GenAppReqRequestTable.getSequence(ctx);
				zzRequest.setId(requestId);

				GenAppReqRequestTable.insertAll(ctx, zzRequest);
				}
				// The export row ties together the company, name, export type, source catalog,
				// selection, base version, destination catalog, map, diff type, request id and the
				// two script paths.
				final GenCtgCceCtlgCtlgExport cceltb = new GenCtgCceCtlgCtlgExport(ctx.getCompanyId(),
																Checks.checkCatalogCatalogExportId(null),
																scheduleJobName,
																expType.getExportType().db,
																((IUnique) srcCtg.getBean()).getId(),
																sel.getBean().getId(),
																baseVersion.getId(),
																baseVersionId,
																((IUnique) dstCtg.getBean()).getId(),
																((IUnique) map.getBean()).getId(),
																diffTypeNr,
																Checks.checkJobId(null),
																requestId,
																scriptName,
																inputParamsScriptName);

				// The export is inserted and the transaction committed only after the optional
				// request row, then the user is pointed to the export console page.
				CatalogToCatalogExport oCatalogToCatalogExport = new CatalogToCatalogExport(ctx, cceltb);
				oCatalogToCatalogExport.insert(ctx);					
				ctx.getDBContext().commit();

				out.println(UtilBean.showResultWithLink(ctx, "This profile was added to your list of exports. Please go to the ",
																	ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_CONSOLE,
																	" for details/summary."));
      out.write('\n');

				break;
		}
		} catch (Exception jobEx) {

		// Any failure while saving undoes both inserts and shows the exception on the page instead
		// of sending the user to the error page.
		ctx.getDBContext().rollback();
		out.println(UtilBean.showError(ctx, "Could not schedule job.", jobEx));
		}
		} // of "else" for if (null != exportWithSameName)
	}	// of if (mgr.isComplete())

      out.write('\n');
      // The back link is rendered whether or not a save was tried.
      out.print(backlink.displayBackTable(ctx));
      out.write("\n<p>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

	} // of IF -- (!ctx.isValid()) from the very beginning

	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Timing and performance failures are only printed, so the page footer is still written.
  try {
	timer.stop();
  	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	AustinPerformance.update(subMenu, timer.getDiff());
  } catch (Throwable ignore) {
  	ignore.printStackTrace();
  }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
      out.write("       \n\n</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
          } catch (Throwable e) {

  // The default reply is a script that sends the whole top window to the static error page.
  StringBuffer sb = new StringBuffer();
  sb
    .append("<script language=\"JavaScript\">\n")
    .append("top.document.location.href = \"")
    .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
    .append("\"\n")
    .append("</script>\n");
  String msg = sb.toString();
  try {
    // Only throwables other than AustinException are logged under "jsp.footer".
    if (!(e instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    }
    // With "exception_visible" set to "true" and ctx.isAustin() true, the stack trace is shown in
    // the page instead of the redirect script.
    if ("true".equals(Configuration.getValue("exception_visible", "")) &&
        ctx.isAustin()) {
      CharArrayWriter cw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(cw);
      e.printStackTrace(pw);
      msg = UtilBean.showError(ctx, cw.toString());
      pw.close();
    }
  } catch (Throwable ignore) {
    // safe mode just in case something in Logger or writer or e.printStackTrace
    // gone wrong
  } finally {
    // Printed in finally so the user gets a reply even if logging or building the stack trace
    // throws.
    out.println(msg);
  }

          } finally {
	  try {
		// Cleans up leftover DB work, then runs a separate transaction to store the performance
		// log; on failure it rolls back and logs, and cleanUp runs again either way.
		ctx.getDBContext().cleanUp();

		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit(); // just in case
	  } catch (Throwable ignore) {
  		ctx.getDBContext().rollback();
  		ignore.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", ignore);
	  } finally {
		ctx.getDBContext().cleanUp();
	  }

	  // Pairs with registerJSP at the start and runs after every outcome of the page body.
	  FuzaoThread.unregisterThread();
          }

    
          // A forward queued on the GUI context runs only after the footer's cleanup. Its
          // parameters become a query string with "?" before the first pair and "&" before the
          // rest, for example {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order.
          if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
            StringBuffer where = new StringBuffer("");
            HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
            if (null != hmParams && hmParams.size() > 0) {
              int i = 0;
              Iterator it = hmParams.entrySet().iterator();
              while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                String key = (String)(entry.getKey());
                String value = (String)(entry.getValue());
                if (i == 0)
                  where.append("?" + key + "=" + value + "");
                else
                  where.append("&" + key + "=" + value + "");
                i++;
              }
            }
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + where.toString());
            return;
          }
      out.write('\n');
      out.write('\n');
      out.write('\n');
        
      
    } catch (Exception t) {
      // Buffered output is discarded before the container's page exception handling renders its
      // own response.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The writer is flushed and the page context released on every path, including the early
      // returns after forwards.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
