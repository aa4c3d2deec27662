/*
 * Serves the item selection console page. It first makes sure a session-scoped AustinContext
 * exists and sends users without a valid login to the login page. It then checks the page's view
 * privilege, applies an optional locale and look, audits the visit, and writes the HTML head with
 * session time-out scripts and a breadcrumb path. The body shows either a no-privilege warning or
 * the selection table drawn by ItemSelectionConsole, followed by buttons and hidden forms that the
 * page's JavaScript fills in and submits. Timers and the thread registration opened at the start
 * are closed in finally blocks, and any forward asked for during rendering is carried out last.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.SelectionTypeEnum;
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
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditObjectGroupWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_console.interfaces.IConsole;
import trigo_console.item.ItemSelectionConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Each request runs through _jspService; the only instance state is the init flag, and everything
 * else lives in locals or in the session-scoped AustinContext.
 */
public class selections_console extends HttpJspBase {

    /**
     * Page id that drives the menu lookup, page URL, perf-log labels, privilege check and audit
     * record for this page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE;

	public selections_console( ) {
	}

	private boolean _jspx_inited = false;

	/**
	 * Synchronized so the flag is set once even when several requests arrive together; nothing
	 * else is initialised here.
	 */
	public final synchronized void _jspx_init() throws JasperException {
		if (!_jspx_inited) {
			_jspx_inited = true;
		}
	}

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/selections_console.jsp#1 $";
  static final String cvsTagName = "$Name$";

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		PageContext _jspx_page_context = null;


		try {
			_jspx_init();
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// Arguments are the error page URL (empty), whether a session is needed (yes), an
			// 8192-character buffer and auto-flush; the buffer lets later out.clear() calls drop
			// written text before a forward, as long as it has not yet been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
			_jspx_page_context = pageContext;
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
      out.write("\n\n\n");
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

// Set headers to avoid clients to cache pages

  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");


      out.write("\n\n");
      out.write("\n\n");

  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

// get context (generic)

  AustinContext austinContext = null;
  String context_name = "ctx";

  // Locking on the session means two concurrent requests from one user create and store only one
  // AustinContext instead of each installing its own.
  synchronized (session)
  {
    austinContext = (AustinContext) pageContext.getAttribute(context_name, PageContext.SESSION_SCOPE);
    if (austinContext == null) {
      try {
        austinContext = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
      }
      catch (Exception exc) {
		// Without a context bean nothing below can run, so the request fails here rather than
		// continuing with null.
		throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
      }
      pageContext.setAttribute(context_name, austinContext, PageContext.SESSION_SCOPE);
    }
  }

      out.write("\n");

  // Unauthenticated users never reach the body: the requested URI is validated and remembered as
  // the forward target, then the request goes to the login page.
  if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid()) {

	  // remember the requested page and forward to the login page
	  FuzaoRequest frequest = new FuzaoRequest(request);
	  String goto_url = austinContext.getGUIContext().validateGotoURL(frequest.getRequestURI());
	  austinContext.getGUIContext().setJSPForwardURL(goto_url);
	  out.write("\n");
	  // Clears the newlines already buffered so the forward can proceed; the outer finally still
	  // flushes and releases the page context after this return.
	  out.clear();
      pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	  return;
  }

  try { // body

  // Registration is paired with FuzaoThread.unregisterThread in the finally of this try, so every
  // path past this point unregisters.
  FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));

  // get request (generic)

  FuzaoRequest frequest = new FuzaoRequest(request);

// variables used in generation

  int page_id = subMenu;

  // Reset first so the log holds only this request; the "Page::" section opened here is closed in
  // the finally block just before the log is dumped.
  austinContext.getPerfLog().reset();
  austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

  // true when the user lacks the view privilege for this page
  boolean access_granted =
	 (page_id == ResourceList.PAGE_OBJ_NO_PRIVILEGE
      || page_id == ResourceList.PAGE_OBJ_SIGN_OUT
      || ((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) == true
      || page_id == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
      || page_id == ResourceList.PAGE_OBJ_RENDERER
      || page_id == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
      || page_id == ResourceList.PAGE_OBJ_SIGN_OUT
      ) == false;

  // True only for pages flagged as restricted when the current user is not an Austin user.
  boolean no_austin_only =
		austinContext.getPageAustinOnlyFlag(page_id) && austinContext.isAustin() == false;

  // indexOf == 0 means the page id starts with "HELP_", so help pages are shown even without
  // privilege. The false flag is read at the body stage, which prints the warning and sets it back
  // to true; otherwise the session-wide flag would carry over to later pages.
  if ((access_granted || no_austin_only) &&
		   austinContext.getPageId(subMenu).indexOf("HELP_") != 0)
  {
	// show the no-privilege warning instead of the page body

    austinContext.setValid(false);
  }

  austinContext.getGUIContext().setCurrentSubMenu(page_id);
  // Used only by the audit below, and only for Austin users; other users are logged under their
  // own company.
  int company_id = austinContext.getCompanyId();

// security and auditing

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

  String sScript = "\n<script language=\"JavaScript\">" +
  "\n    var pagectx = new Object();" +
  "\n</script>" +
  "\n" +
  "\n<script>var initialTime = (new Date()).valueOf();</script>\n";

  out.write(sScript);

  // Stopped in the footer, where its difference is written into the client performance script and
  // passed to AustinPerformance.update.
  AustinTimer austinTimer = new AustinTimer();

     //If locale is set on url, use that to change session
      if (null != frequest.getParameter("locale"))
      {
        String sLocale = frequest.getParameter("locale");
        String sCountry = "";
        String sLanguage = "";
        String sVariant = "";

        StringTokenizer sToken = new StringTokenizer(sLocale, "_");
        if (sToken.hasMoreTokens())
        {
          sLanguage = sToken.nextToken();
          if (sToken.hasMoreTokens())
          {
            sCountry = sToken.nextToken();
            if (sToken.hasMoreTokens())
            {
              sVariant = sToken.nextToken();
            }
          }
        }
        Locale userLocale = new Locale(sLanguage, sCountry, sVariant);
		austinContext.getLocaleContext().setLocale(userLocale);
      }

      // audit the page visit if the user's log flag is set

      if ((1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag()) == 1)
      {
		int user_id = ((IUserData)austinContext.getSecurityContext()).getUserId();
        int companyId = 0;
        if (austinContext.isAustin())
		  companyId = company_id;
        else
		  companyId = ((IUserData)austinContext.getSecurityContext()).getCompanyId();

        GenSecLogUseractivity activity = new GenSecLogUseractivity(user_id, companyId,
		                                                         page_id, new Date());
        GenSecLogUseractivityTable.insert(austinContext, activity);
      }

  // Records this page in the local context before any header or body code runs.
  austinContext.getLocalContext().setPage(page_id);

// Closed once the header and breadcrumb script are written, where the "Page::Body::" section then
// begins.
austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));

  // Must run before the head is written, because the style sheet printed below comes from
  // getLook().
  if (null != frequest.getParameter("display_look"))
  {
    austinContext.getGUIContext().buildLook(frequest.getParameter("display_look"));
  }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(austinContext, page_id));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(austinContext.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(austinContext));
      out.write("\n\n");

 // The time-out in seconds comes from configuration, with 1800 passed as the default. The warning
 // fires one sixth of it before expiry. With 1800 that gives 300 seconds, so the scripts wait
 // (1800 - 300) * 1000 = 1,500,000 ms and the message says 300 / 60 = 5 minutes.
 int iInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800 );

 int iInactiveMsgInterval = iInactiveInterval/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(iInactiveMsgInterval/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(iInactiveMsgInterval/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      // IE4 resets the session through a hidden iframe form. Other browsers open a small popup
      // that asks the question, submits its own reset form and rearms the opener's timer. In both
      // cases the timer is rearmed for the remaining time when the check runs early.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iInactiveInterval-iInactiveMsgInterval)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // sbLocPathTag grows leftwards: each parent's link and separator are placed in front of what is
  // already there. Example: for current C under P under root R, it starts as "C", then becomes "P,
  // sep, C", then "R, sep, P, sep, C". The root uses getName, the other parents use
  // getMainPageName.
  StringBuffer sbLocPathStr = new StringBuffer();
  StringBuffer sbLocPathTag = new StringBuffer();
  TopMenu2 rootMenu = austinContext.getMenu(subMenu);
  // The color scheme is taken from the current page's menu before rootMenu is walked up, so every
  // separator uses this page's scheme.
  IColorScheme colorScheme =
   austinContext.getGUIContext().getColorScheme(rootMenu.getColorSchemeName());

  sbLocPathStr.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  sbLocPathTag.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  sbLocPathTag.append("<b><font color='#111111'>");
  sbLocPathTag.append(rootMenu.getMainPageName(austinContext) )
              .append("</font></b></td>");

  // prepend a link for each parent menu to build the location path
  while (rootMenu.getParentMenu() != null) {
     rootMenu = rootMenu.getParentMenu();
     String strParentPage = null;
 	 if(null == rootMenu.getParentMenu())
	 	strParentPage = rootMenu.getName();
	 else
	 	strParentPage = rootMenu.getMainPageName(austinContext);

	 // Keeps the path built so far so it can be appended after the new parent cell, which places
	 // parents to the left.
	 StringBuffer sbTmp = sbLocPathTag;
	 sbLocPathTag = new StringBuffer();

     sbLocPathTag.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='")
                 .append(austinContext.getPageURL(rootMenu.getMainPageId()))
                 .append("'><b><font color='#111111'>")
                 .append(strParentPage)
                 .append("</font></b></a></td>");
	 sbLocPathTag.append(new StringBuffer().append("<td valign='middle'>")
                 .append(colorScheme.getSeparatorImgTag(austinContext))
                 .append("</td>").toString());
	 sbLocPathTag.append(sbTmp);
  }
  sbLocPathStr.append(sbLocPathTag);
  sbLocPathStr.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      
   // For pages flagged as addable, the script registers this page as a link in the left frame's
   // LastVisitedModule, but only if that frame chain and object exist. The link HTML is escaped
   // for a JavaScript string literal.
   if (austinContext.getPageAddFlag(page_id) == true)
   {
     String lnk = new StringBuffer().
		  append("<a class=popupMenu target=rightframe").append(" href=\"").
		  append(austinContext.getPageURL(page_id)).append("\">").
		  append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").
		  append(austinContext.getPageTitle(page_id)).append("</td></a>").toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinContext.getPageId(page_id));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(page_id );
      out.write("', '");
      out.print(StringUtils.escapeForJS(lnk));
      out.write("');\n           }\n        }\n    }\n");
   }
   
      // Pushes the breadcrumb table into the parent document's path_of_active_page element, when
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbLocPathStr.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

  // Set to false by the privilege check above; the warning replaces the whole console body, and
  // the flag is set back to true for the next request.
  if (austinContext.isValid() == false) {
	  out.println(austinContext.getGUIContext().getLook().
									startParagraph(page_id, "Warning", -1));
	  out.println("You do not have privilege to access this page.<br>");
	  out.println(austinContext.getGUIContext().getLook().endParagraph());
	austinContext.setValid(true);
  }
  else {

// generation

      out.write("\n");
      // The type codes written into the script are the database codes of the two selection enums.
      // A static selection posts to the browse-select page, a dynamic one posts to the dynamic
      // item-selection page, and any other type returns false without submitting.
      out.write("\n\n<script language=JavaScript>\n    function submitSelectionsForm(doit, selectionType, selectionId, selectionName, catalogId, versionId)\n    {\n        var formObj = document.selection_form;\n        formObj.doit.value = doit;\n        formObj.selection_id.value = selectionId;\n        formObj.selection_name.value = selectionName;\n        formObj.ctg_id.value = catalogId;\n        formObj.ctg_version.value = versionId;\n        if (selectionType == '");
      out.print(((austin.enum_.Enum)SelectionTypeEnum.STATICSELECTION_ENUM).db);
      out.write("')\n        {\n            formObj.action = '");
      out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
      out.write("';\n        }\n        else if (selectionType == '");
      out.print(((austin.enum_.Enum)SelectionTypeEnum.DYNAMICSELECTION_ENUM).db);
      out.write("')\n        {\n            formObj.action = '");
      out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
      out.write("';\n        }\n        else\n        {\n            return false;\n        }\n        formObj.submit();\n        return true;\n    }\n\n    function submitSelectionDelete(selectionId)\n    {\n        var formObj = document.sel_del_form;\n        formObj.selection_id.value = selectionId;\n        formObj.doit.value = 'del_sel';\n        formObj.submit();\n        return true;\n    }\n\n    function catPreviewForm(selectionId)\n    {\n        var formObj = document.cat_preview_form;\n        formObj.selection_id.value = selectionId;\n        formObj.submit();\n        return true;\n    }\n\n</script>\n\n");


// form

  IConsole console = new ItemSelectionConsole(austinContext, frequest, out, page_id);
  console.startTableForm();
  console.display();
  console.endTableForm();

  // Points back to this page with the console's own parameters; it is embedded into the hidden
  // forms below through getIntoForm and passed to EditObjectGroupWA, so target pages can return
  // here with the same console state.
  BackLink blink = new BackLink(frequest).addNewLink(Tools.getURL(austinContext, page_id), " Item Selection Console", console.getBackLinkParameters());

// button row

  ButtonList buttons = new ButtonList();

  // Both buttons start a new selection with empty id, name, catalog and version; they differ only
  // in the type code, which picks the target page in submitSelectionsForm.
  buttons.addButton(UtilBean.getSubmitButtonJS(austinContext,
		austinContext.getMap(ResourceList.CATALOG_MAP_NEW_BASIC_SELECTION),
		"onclick=\"submitSelectionsForm('new', '" + ((austin.enum_.Enum)SelectionTypeEnum.STATICSELECTION_ENUM).db + "','','', '', ''); return false\"", true));

  buttons.addButton(UtilBean.getSubmitButtonJS(austinContext,
		austinContext.getMap(ResourceList.CATALOG_MAP_NEW_ADVANCED_SELECTION),
		"onclick=\"submitSelectionsForm('new', '" + ((austin.enum_.Enum)SelectionTypeEnum.DYNAMICSELECTION_ENUM).db + "','','', '', ''); return false\"", true));

  // The scroller is built with the button list before the buttons themselves are printed.
  out.println(austinContext.getGUIContext().getLook().getScroller(page_id, buttons));
  out.println(buttons.display());

      out.write("\n\n");
      out.print(EditObjectGroupWA.getFormAndJS(austinContext, blink));

      // Hidden forms are filled and submitted by the JavaScript functions written above; their
      // field names must match those functions.
      out.write("\n\n<form method=post name=selection_form action=''>\n    <input type=hidden name=doit>\n    <input type=hidden name=selection_name>\n    <input type=hidden name=selection_id>\n    <input type=hidden name=ctg_id>\n    <input type=hidden name=ctg_version>\n    ");
      out.print(blink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" action=\"");
      out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
      out.write("\" name=cat_preview_form >\n    <input type=hidden name=selection_id value=\"\">\n    ");
      out.print(blink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" action=\"");
      // Deletion posts back to this same page with doit set to del_sel by submitSelectionDelete,
      // so the console built from that request receives both fields.
      out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE));
      out.write("\" name=sel_del_form >\n    <input type=hidden name=selection_id value=\"\">\n    <input type=hidden name=doit value=\"\">\n</form>\n\n<p>\n\n");

   console.displayReloadForm();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

// end of generation

  }

// end page

austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));

// footer

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Timer failures are only printed, so the footer and closing tags are still written.
  try {
    austinTimer.stop();
    out.println(
      "sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
    AustinPerformance.update(page_id, austinTimer.getDiff());
  }
  catch(java.lang.Throwable mt) {
    mt.printStackTrace();
  }

      out.write("\n// alert(sPerformance);\n</script>\n\n");

  out.println(austinContext.getGUIContext().getLook().
									   displayBottomRow(page_id));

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

  } // body
  catch(Throwable th) {
	  String redirect_script =
		  new StringBuffer().append(
									  "<script language=\"JavaScript\">" + '\n' +
									  "top.document.location.href = \"" +
									  Tools.getURL(austinContext,
													   ResourceList.PAGE_OBJ_STATIC_ERROR) +
										  "\"" +
                                      '\n' + "</script>" + '\n').toString();

      try {
		  // Exceptions that are not AustinException are logged to the jsp.footer logger.
		  if (!(th instanceof AustinException)) {
			Logger.getLogger("jsp.footer").error("Not an AustinException", th);
		  }

        if ("true".equals(Configuration.getValue("exception_visible", ""))
			&& austinContext.isAustin())
        {
          CharArrayWriter writer = new CharArrayWriter(1000);
          PrintWriter pwriter = new PrintWriter(writer);
          th.printStackTrace(pwriter);
          redirect_script = UtilBean.showError(austinContext, writer.toString());
          pwriter.close();
        }
      }
      catch(Throwable th2) {
      }
      finally {
		out.println(redirect_script);
      }
  }
  finally {

      // The "Page::" timing is ended before dump so the log includes the whole page. The dump runs
      // in its own transaction that is committed, or rolled back on any failure; cleanUp runs
      // before that transaction and again afterwards in every case.
      try {

          austinContext.getDBContext().cleanUp();

          austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));

          austinContext.getDBContext().useTransaction();
          austinContext.getPerfLog().dump();
          austinContext.getDBContext().commit();
      }
      catch(Throwable th) {
        austinContext.getDBContext().rollback();
        th.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", th);
      }
      finally {
        austinContext.getDBContext().cleanUp();
      }

    FuzaoThread.unregisterThread();
  }
// forward to different page

  if (null == austinContext ||
      null == austinContext.getGUIContext() ||
      austinContext.getGUIContext().isJSPForwardSet() == false) {

      out.write("\n");
      out.write("\n");
      out.write("\n");

  } else {

	 // Builds a query string from the forward parameters: the first entry is prefixed with "?" and
	 // the rest with "&". Example: a map holding a=1 and b=2 gives "?a=1&b=2", in HashMap
	 // iteration order.
	 StringBuffer params = new StringBuffer("");
	 HashMap fwd_param_list = austinContext.getGUIContext().getJSPForwardParams();

	 if (null != fwd_param_list && fwd_param_list.size()>0)
	 {
	   Set entrySet = fwd_param_list.entrySet();
	   Iterator it = entrySet.iterator();
	   int ict = 0;
	   while ( it.hasNext() )
	   {
		   Map.Entry entry = (Map.Entry)it.next();
		   String key = (String)entry.getKey();
		   String value = (String)entry.getValue();
		   if ( ict == 0) {
			 params.append("?");
			 params.append(key);
			 params.append("=");
			 params.append(value);
			 params.append("");
		   } else {
			 params.append("&");
			 params.append(key);
			 params.append("=");
			 params.append(value);
			 params.append("");
		   }
		   ict++;
	   }
	 }

	  // Drops the buffered page output so the forwarded page replaces it.
	  out.clear();
      pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + params.toString());
  }

} catch (Exception exc) {
	// Buffered output is discarded before the container's exception handling writes its own
	// response.
	if (out != null && out.getBufferSize() != 0) {
		out.clearBuffer();
	}
	if (pageContext != null) {
		pageContext.handlePageException(exc);
	}
} catch (Error err) {
	// Errors pass through unchanged; other non-Exception throwables are wrapped in
	// ServletException.
	throw err;
} catch (Throwable t) {
	throw new ServletException(t);
} finally {
// Always flushes and releases the page context, including after the early return to the login
// page.
if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
}
}
}
