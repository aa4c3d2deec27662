/*
 * Renders the alert page that lists actionable and informational entries for one queue, and
 * handles the form posts it sends back to itself. Each request first makes sure a per-session
 * context exists and forwards to login when its security context is invalid. It then checks view
 * access, applies an optional locale and look, and writes the header, session-timeout script and
 * breadcrumb. The body either deletes the checked entries or runs the matching trigger script on
 * each checked entry of one group, then lists every entry in two tabbed tables. A finally step
 * commits performance data and releases database state, and a forward URL set on the GUI context
 * during the request replaces the rendered output.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.selectBeans.BackLink;
import austin.util.AustinTokenizer;
import austin.util.ButtonList;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import trigo_docstore.interfaces.IDoc;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class alert_actionables extends org.apache.jasper.runtime.HttpJspBase
    {
	

   /**
    * Page id for this screen; it selects the URL, title, menu, access check, activity log entry
    * and performance bucket throughout _jspService.
    */
   static int subMenu = ResourceList.PAGE_OBJ_ALERT_ACTIONABLES;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/alerts/alert_actionables.jsp#1 $";
    static final String cvsTagName = "$Name$";

private boolean _jspx_inited = false;

/**
 * Sets the flag on the first call and does no other work, so the flag only records that
 * initialisation ran; synchronization keeps concurrent first requests from racing on it.
 */
public final synchronized void _jspx_init()
	throws org.apache.jasper.JasperException
{
	if (!_jspx_inited) 
		_jspx_inited = true;
}

// Tells whether a relative name stays inside the folder it is appended to.
private static boolean isRelativeWithinFolder(String name)
{
	// Absolute forms are rejected first: a leading slash or backslash, or a colon anywhere, which
	// also covers drive prefixes such as C:x.
	if (name.startsWith("/") || name.startsWith("\\") || name.indexOf(':') >= 0)
		return false;
	// Splits on both separator kinds, so a/../b and a\..\b are caught alike; a segment is checked
	// after trimming, so a segment of " .. " is rejected too.
	StringTokenizer segments = new StringTokenizer(name, "/\\");
	while (segments.hasMoreTokens()) {
		if ("..".equals(segments.nextToken().trim()))
			return false;
	}
	// An empty name yields no segments and passes, but callers never reach here with one because
	// an empty action is never performed.
	return true;
}

// Escapes a request value before it is written into HTML.
private static String escapeHtml(String value)
{
	// Builds a new string one character at a time and replaces the five markup-significant
	// characters; the value must not be null, since its length is read directly. Example: it's <b>
	// becomes it&#39;s &lt;b&gt;.
	StringBuffer escaped = new StringBuffer();
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
		}
	}
	return escaped.toString();
}

/**
 * Every request runs through here. The outer try hands any failure to the container's page error
 * handling, and the closing finally flushes output and releases the page context whether or not an
 * error occurred.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse  response) 
	throws java.io.IOException, ServletException 
{
	javax.servlet.jsp.JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	javax.servlet.http.HttpSession session = null;
	javax.servlet.ServletContext application = null;
	javax.servlet.ServletConfig config = null;
	javax.servlet.jsp.JspWriter out = null;
	Object page = this;
	javax.servlet.jsp.JspWriter _jspx_out = null;

	try 
	{
		this._jspx_init();
		_jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
		response.setContentType("text/html;charset=ISO-8859-1");
		// Creates the page context with session support, an 8192-character output buffer and
		// auto-flush; output can be discarded by out.clear only while it still fits in that
		// buffer.
		pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
        out.write("\n\n");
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

    // The no-cache headers are set before any content is flushed, so each visit fetches the list
    // again instead of showing a stale copy.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

        out.write("\n\n");
        out.write("\n\n");

    // Replaces the ISO-8859-1 type set above with the configured charset; the same value is echoed
    // in the meta tag of the head.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

        out.write("\n");

    // Get the AustinContext from the session so its validity can be checked.
    austin.context.AustinContext austinPageContext = null;

    // Locking the session makes lookup and creation one step, so two parallel requests of one
    // session cannot each create and store a separate context.
    synchronized (session) {
      austinPageContext = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (austinPageContext == null) {
        try {
          austinPageContext = (austin.context.AustinContext) java.beans.Beans.instantiate(
            getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (java.lang.Exception exc) {
          // A context that cannot be created aborts the request as a ServletException, which the
          // outer handler passes to the container.
          throw new javax.servlet.ServletException(" Cannot create bean of class " + "austin.context.AustinContext" + "", exc);
        }
        pageContext.setAttribute("ctx", austinPageContext, PageContext.SESSION_SCOPE);
      }
    }

        out.write("\n");

    int customerId;

    // An invalid security context means there is no signed-in user. The requested URI is stored as
    // the forward target, buffered output is discarded and the request goes to the login page. The
    // method returns before the inner try, so none of its cleanup runs.
    if (!((austin.security.interfaces.ISecurityAuthenticationHandler) austinPageContext.getSecurityContext()).isValid()) {
      HttpServletRequest jsp_fowardRequest = new FuzaoRequest(request);
      String jspgoto_url = austinPageContext.getGUIContext().validateGotoURL(jsp_fowardRequest.getRequestURI());
      austinPageContext.getGUIContext().setJSPForwardURL(jspgoto_url);

        out.write("\n");

out.clear();
pageContext.forward(Tools.getURL(austinPageContext, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

      return;
    }


    try 
    {
      // Registered here and unregistered in the inner finally, so the thread is tied to this page
      // only while it renders.
      FuzaoThread.registerJSP(austinPageContext.getPageURL(subMenu));

      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
      // Reset drops timings left from earlier requests of the same session; the Page:: entry begun
      // next is ended in the inner finally block.
      austinPageContext.getPerfLog().reset();

      austinPageContext.getPerfLog().begin("Page::" + austinPageContext.getPageURL(subMenu));

      // True only when access is denied. The expression yields false for the no-privilege and
      // sign-out pages, for the listed exempt pages, or when the user holds the page's __view
      // right, and true otherwise.
      boolean validController =
        ((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
         || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
         || ((austin.security.interfaces.ISecurityAccessHandler) austinPageContext.getSecurityContext()).hasAccess(
                    austin.security.ObjectActionInfo.getObjectActionId(
                        austinPageContext.getPageId(subMenu) + "__view"))
         || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
         || subMenu == ResourceList.PAGE_OBJ_RENDERER
         || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
         || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ? false : true;

      // Also denies pages flagged with the page-level flag when isAustin() is false for the
      // current context.
      boolean invalidAustinOnly = austinPageContext.getPageAustinOnlyFlag(subMenu) == true && austinPageContext.isAustin() == false;

      // Pages whose id starts with HELP_ are never marked invalid. An invalid page still renders
      // its header, but shows a warning in place of its body.
      if ((validController || invalidAustinOnly) && (austinPageContext.getPageId(subMenu).indexOf("HELP_") == 0) == false)
        austinPageContext.setValid(false);

      austinPageContext.getGUIContext().setCurrentSubMenu(subMenu);
      // Company of the context; it is used only as the logged company when isAustin() is true.
      customerId = austinPageContext.getCompanyId();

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

AustinTimer _timer = new AustinTimer();

            // The optional locale parameter is split on underscores into language, country and
            // variant. en_US gives en, US and an empty variant, and tokens after the third are
            // ignored. The locale is kept on the session's context, so later pages use it too.
            if (null != fuzaoRequest.getParameter("locale")) {
                String tempLocale = fuzaoRequest.getParameter("locale");
                StringTokenizer localeToken = new StringTokenizer(tempLocale, "_");
                String lang = "";
                String country = "";
                String vendor = "";
                if (localeToken.hasMoreTokens()) {
                    lang = localeToken.nextToken();
                    if (localeToken.hasMoreTokens()) {
                        country = localeToken.nextToken();
                        if (localeToken.hasMoreTokens()) {
                            vendor = localeToken.nextToken();
                        }
                    }
                }
                austinPageContext.getLocaleContext().setLocale(new Locale(lang, country, vendor));
            }
            // Activity is logged only when bit 0 of the user's log flag is set, so a flag of 3
            // logs and 2 does not. The logged company is the context's company when isAustin() is
            // true, else the user's own company.
            if ((1 & ((austin.security.interfaces.IUserData) austinPageContext.getSecurityContext()).getLogFlag()) == 1) {
                int track_user = ((austin.security.interfaces.IUserData) austinPageContext.getSecurityContext()).getUserId();
                int track_customerId = (austinPageContext.isAustin()) ? customerId : ((austin.security.interfaces.IUserData) austinPageContext.getSecurityContext()).getCompanyId();
            	austin.gendb.GenSecLogUseractivityTable.insert(austinPageContext, new austin.gendb.GenSecLogUseractivity(track_user, track_customerId, subMenu, new Date()));
            }

  	    austinPageContext.getLocalContext().setPage(subMenu);
            austinPageContext.getPerfLog().begin("Page::Header::" + austinPageContext.getPageURL(subMenu));

            // A requested look is built before any styled output is written, so the stylesheet
            // printed in the head already reflects it.
            if (null != fuzaoRequest.getParameter("display_look")) {
	    	austinPageContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
            }

        out.write("\n\n\n<html>\n<head>\n<title>");
        out.print(Tools.displayTitle(austinPageContext, subMenu));
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( Const.CHARSET_VALUE );
        out.write("\">\n\n");
        out.print( UtilBean.getHeadFont() );
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print( austinPageContext.getGUIContext().getLook().getStyleSheet() );
        out.write("\n\n");
        out.print( UtilBean.getAppFont(austinPageContext) );
        out.write("\n\n");

    // The inactivity limit in seconds comes from configuration, with 1800 passed as the default,
    // and one sixth of it is kept as warning time. With 1800, timeout_warn is 300, the scripts
    // first check after (1800-300)*1000 = 1500000 ms, and the prompt says 5 minutes, since 300/60
    // is 5.
    int timeout = StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
    int timeout_warn = timeout/6;
    
        // Both script variants re-arm their timer with the time still left before the warning
        // point, measured from the last post, so a recent post pushes the prompt back.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((timeout-timeout_warn)*1000);
        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        out.print(timeout_warn/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((timeout-timeout_warn)*1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((timeout-timeout_warn)*1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((timeout-timeout_warn)*1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print(timeout_warn/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((timeout-timeout_warn)*1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((timeout-timeout_warn)*1000);
        // When the client-side IE4 flag is set, the reset form is submitted into a hidden iframe.
        // Otherwise a small popup asks the question and submits the form itself.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((timeout-timeout_warn)*1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((timeout-timeout_warn)*1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print( UtilBean.getToolbarPos(austinPageContext) );
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // path_of_active_page collects the finished breadcrumb table; _breadcrumbTemp holds the cells
  // built so far while the loop climbs the menu tree.
  StringBuffer path_of_active_page = new StringBuffer();
  StringBuffer _breadcrumbTemp = new StringBuffer();

  austin.menu.TopMenu2 _menu = austinPageContext.getMenu(subMenu);
  // The menu's color scheme supplies the separator image placed between breadcrumb entries.
  austin.menu.interfaces.IColorScheme _colorScheme = austinPageContext.getGUIContext().getColorScheme(_menu.getColorSchemeName());

  // Start with outbound table
  path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  // The current page is the innermost cell: plain bold text, not a link, filling the remaining
  // width.
  _breadcrumbTemp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  _breadcrumbTemp.append("<b><font color='#111111'>");
  _breadcrumbTemp.append(_menu.getMainPageName(austinPageContext));
  _breadcrumbTemp.append("</font></b></td>");

  // ascend to the top, prepending each parent menu to the breadcrumb
  while (_menu.getParentMenu() != null) {
    _menu = _menu.getParentMenu();

    String tempTitle = (null == _menu.getParentMenu()) ? _menu.getName() : _menu.getMainPageName(austinPageContext);
    StringBuffer _breadcrumbPrevSiblingTemp = _breadcrumbTemp;
    _breadcrumbTemp = new StringBuffer();
    _breadcrumbTemp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    _breadcrumbTemp.append(austinPageContext.getPageURL(_menu.getMainPageId()));
    _breadcrumbTemp.append("'><b><font color='#111111'>");
    _breadcrumbTemp.append(tempTitle);
    _breadcrumbTemp.append("</font></b></a></td>");

    _breadcrumbTemp.append("<td valign='middle'>" + _colorScheme.getSeparatorImgTag(austinPageContext) + "</td>");

    _breadcrumbTemp.append(_breadcrumbPrevSiblingTemp);
  }
  // The finished breadcrumb is printed into a JavaScript string further down and copied into the
  // parent window.
  path_of_active_page.append(_breadcrumbTemp);
  path_of_active_page.append("</tr></table>");

        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // Only pages with the add flag register a bookmark link with the left frame's last-visited
  // module. The link markup is escaped for a JavaScript string literal because it is printed
  // inside quotes.
  if ( true == austinPageContext.getPageAddFlag(subMenu) ) {

			String popupItem = "<a class=popupMenu target=rightframe href=\"" + austinPageContext.getPageURL(subMenu) + "\">" +
    		"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
    		austinPageContext.getPageTitle(subMenu) +
    		"</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(austinPageContext.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        out.print(StringUtils.escapeForJS(popupItem));
        out.write("');\n           }\n        }\n    }\n");

  }

        // The breadcrumb replaces the content of the parent window's path_of_active_page element,
        // but only when that element exists.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(path_of_active_page.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");

            // Closes the header timing and opens the body timing; the body entry is ended after
            // the validity branch, so both branches close it.
            austinPageContext.getPerfLog().end("Page::Header::" + austinPageContext.getPageURL(subMenu));
            austinPageContext.getPerfLog().begin("Page::Body::" + austinPageContext.getPageURL(subMenu));

            // The warning replaces the whole body. Resetting the flag afterwards means the next
            // page of this session starts out valid again.
            if (!austinPageContext.isValid()) {
	        out.println(austinPageContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    	        out.println("You do not have privilege to access this page.<br>");
    	        out.println(austinPageContext.getGUIContext().getLook().endParagraph());
    	        austinPageContext.setValid(true);
            } else {

        out.write("\n");

        // The form posts back to this page. The hidden doit, cbx_handle, event_level, other_level
        // and queue_id fields written after the tables carry the request state.
        out.write("\n\n\n<form method=post name=submit_action_form action=\"");
        out.print(Tools.getURL(austinPageContext, subMenu));
        out.write("\">\n");

// page constants

  HashMap levelToImageFile = new HashMap();

  levelToImageFile.put(austin.enum_.gen.AlertLevelEnum.ERROR_ENUM.db, "alert_error_icon.gif");
  levelToImageFile.put(austin.enum_.gen.AlertLevelEnum.INFORMATION_ENUM.db, "alert_info_icon.gif");
  levelToImageFile.put(austin.enum_.gen.AlertLevelEnum.SYSTEM_ENUM.db, "alert_system_icon.gif");
  levelToImageFile.put(austin.enum_.gen.AlertLevelEnum.WARNING_ENUM.db, "alert_warning_icon.gif");
  levelToImageFile.put(austin.enum_.gen.AlertLevelEnum.ACTIONABLE_ENUM.db, "alert_actionable_icon.gif");

// end page constants

  int queueId = StringUtils.checkInt(fuzaoRequest.getParameter("queue_id"), -1);
  String eventLevel = StringUtils.checkString(fuzaoRequest.getParameter("event_level"), "");
  // Level of the tab not shown; it becomes ACT when event_level is INF, and is written into the
  // other_level field for the client-side tab swap.
  String otherLevel = "INF";
  String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
  // cbx_handle names the one checkbox group an action applies to: with handle 2, only the values
  // posted under sel_checkbox_2 are acted on.
  String sCbxCounter = StringUtils.checkString(fuzaoRequest.getParameter("cbx_handle"), "");
  String cbx_name = "sel_checkbox_" + sCbxCounter;
  String [] cbx_values = fuzaoRequest.getParameterValues(cbx_name);

   // These inputs travel with the back link and the table form, so returning to or re-sorting the
   // page keeps the same tab and queue. event_level comes from the request and sits in a quoted
   // attribute, so it is escaped.
   String additionalInputs = "<input type=hidden name=event_level value='" + escapeHtml(eventLevel) + "'>" + "<input type=hidden name=queue_id value=" + queueId + ">";
  BackLink bl = new BackLink(fuzaoRequest);
  bl.addNewLink(Tools.getURL(austinPageContext, subMenu), " Alert Actionables", additionalInputs);

  boolean performAction = false;
  String action = "";

  // Delete ignores cbx_handle and walks every parameter whose name starts with sel_checkbox_, so
  // checked rows of all groups are removed. Each value is parsed as an id with -1 as the default
  // and deleted for the context's company.
  if ("delete".equals(doit)) {
    Enumeration paramNames = fuzaoRequest.getParameterNames();
    while (paramNames.hasMoreElements()) {
    String paramName = (String) paramNames.nextElement();
    String [] selValues = paramName.startsWith("sel_checkbox_") ? fuzaoRequest.getParameterValues(paramName) : null;
    if (selValues != null) {

      for (int i = 0; i < selValues.length; i++) {
        int descId = StringUtils.checkInt(selValues[i], -1);

        // delete the selected actionables
        austin.gendb.GenEvtActActionablesTable.delById(austinPageContext, austinPageContext.getCompanyId(), descId);
      }
    }
    }
  } else if (!"".equals(doit)) {
    // Any other non-empty doit is taken as an action name; an empty doit means plain display.
    performAction = true;
    action = doit;
  }

  // Actions need at least one checked box in the chosen group; with none, nothing runs and no
  // message is shown.
  if (performAction && cbx_values != null) {

    int companyId = austinPageContext.getCompanyId();
    // Group buttons post actions shaped as name_typeId_queueId. Action approve on type 12 in queue
    // 3 looks up the trigger script folder path followed by approve_12_3.
    String fileName = austin.enum_.gen.DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str + action;

    // The document is fetched only when the action name passes isRelativeWithinFolder. A name with
    // a .. segment, a leading separator or a colon is reported as having no script.
    IDoc triggerDoc = isRelativeWithinFolder(action) ? austinPageContext.getDocStoreMgr().get(fileName, false) : null;

    if (triggerDoc != null) {

      // Each checked id is handled in its own try, so a failing entry prints its error and the
      // loop continues with the next id.
      for (int i = 0; i < cbx_values.length; i++) {
        int descId = StringUtils.checkInt(cbx_values[i], -1);

        try {

          austin.gendb.GenEvtActActionables theGenAction = austin.gendb.GenEvtActActionablesTable.getById(austinPageContext, companyId, descId);
          // The linked message is found through the actionable's sub id within the same company.
          austin.gendb.GenQueMsgMessage theGenMessage = austin.gendb.GenQueMsgMessageTable.getByCompanyAndId(austinPageContext, companyId, theGenAction.getDescSubId());


          // The script is read in JSP-like mode only when the document attribute is exactly the
          // string true.
          boolean jspLike = "true".equals(triggerDoc.getAttribute(austin.enum_.gen.DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(austinPageContext)));

          austin.interpreter.engine.Script theScript = austin.interpreter.engine.Script.getScript(
                 austinPageContext, triggerDoc.getContentReader(), jspLike);


          if (theScript != null) {
            // The script receives the page context, standard error as its output, error and
            // warning writers, the actionable's group, event and text, and the linked message.
            HashMap map = new HashMap();
            map.put(austin.enum_.gen.ScriptContextEnum.CTX_ENUM.db, austinPageContext);
            map.put(austin.enum_.gen.ScriptContextEnum.OUT_ENUM.db, austin.util.Const.SYSTEM_ERR_PW);
            map.put(austin.enum_.gen.ScriptContextEnum.ERR_ENUM.db, austin.util.Const.SYSTEM_ERR_PW);
            map.put(austin.enum_.gen.ScriptContextEnum.WRN_ENUM.db, austin.util.Const.SYSTEM_ERR_PW);
            map.put("actionableType", theGenAction.getEventGroupName());
            map.put("actionableTopic", theGenAction.getEventName());
            map.put("comment", theGenAction.getText());
            map.put(austin.enum_.gen.ScriptContextEnum.CURRENT_MESSAGE_ENUM.db, new trigo_connectivity.common.Message(austinPageContext, theGenMessage));

              theScript.run(austinPageContext, "Entry Preview Script", map);
          }

          // The entry is deleted after the script runs, and also when no script could be read. An
          // exception thrown earlier skips the delete and leaves the entry in place.
          austin.gendb.GenEvtActActionablesTable.delById(austinPageContext, austinPageContext.getCompanyId(), descId);

	  out.println(UtilBean.showResult(austinPageContext, "Action performed successfully"));
        } catch (Exception ex) {
	  out.println(UtilBean.showError(austinPageContext, "Error in rendering a preview of the entry", ex));
        }
      }
    } else {
      // Shown once per request when the trigger document is missing or the action name was
      // rejected.
      out.println(UtilBean.showError(austinPageContext, "There is no script associated with this action."));
    }
  }

  // the description table to display just the current level
  // and the other level so we can preserve it between switching levels

  boolean showActionable = true;

  // Only the exact value INF switches to the informational tab. Any other or missing event_level
  // shows the actionable tab.
  if (eventLevel.equals("INF")) {
    showActionable = false;
    otherLevel = "ACT";
  }

  // Listing uses the effective company id from the user data, while the deletions above use the
  // context's company id.
  int companyId = ((austin.security.interfaces.IUserData) austinPageContext.getSecurityContext()).getEffCmpId();

  try {
    austin.gendb.GenEvtActActionables[] allGenDescriptions = (austin.gendb.GenEvtActActionables[]) austin.db.QueryExec.getOrderedActionablesForCompanyQueueQ(
        austinPageContext, companyId, queueId).execute(
            austin.gendb.GenEvtActActionablesTable.inst());

	// Column headers shared by the actionable and informational tables
    String[] header_by_group = new String [] {
                "<center>&nbsp;Select&nbsp;</center>",
                "<center>&nbsp;Status&nbsp;</center>",
                "<center>&nbsp;Topic&nbsp;</center>",
                "<center>&nbsp;Notification Id&nbsp;</center>",
                "<center>&nbsp;Initiating Partner&nbsp;</center>",
                "<center>&nbsp;Date&nbsp;</center>",
                "<center>&nbsp;Details&nbsp;</center>",
            };
    // One cells array, sized to the seven headers, is refilled for every row.
    String cells[] = new String [header_by_group.length];
    for( int n =0; n < header_by_group.length; n++ ) {
       cells[n] = "";
    }
    // The checkbox and details columns are excluded from sorting; the flags line up with the seven
    // headers.
    boolean[] sortable = new boolean[] {false, true, true, true, true, true, false};

    TableBean descTable = new TableBean(fuzaoRequest, austinPageContext, subMenu, "", header_by_group.length, header_by_group, null, "100%");
    TableBean actionTable = new TableBean(fuzaoRequest, austinPageContext, subMenu, "", header_by_group.length, header_by_group, null, "100%");
    descTable.setSortColumns(sortable);
    actionTable.setSortColumns(sortable);
    descTable.setAlwaysShowFirstHeader(true);
    actionTable.setAlwaysShowFirstHeader(true);
    String currEventGroup = null;
    String currLevel = null;
    // Groups are formed from consecutive rows: a new header starts whenever the group name or
    // level differs from the previous row. Each group's rows must therefore be adjacent in the
    // query result, or that group gets several headers.
    for (int n =0, cbx_count = 0; n < allGenDescriptions.length; n++) {
        // Level ACT goes to the actionable table; every other level goes to the informational one.
        TableBean myTable = allGenDescriptions[n].getLevel().equals("ACT") ? actionTable : descTable;
        if (currEventGroup == null
            || !currEventGroup.equals(allGenDescriptions[n].getEventGroupName())
            || currLevel == null
            || !currLevel.equals(allGenDescriptions[n].getLevel())) {
                // The checkbox group counter advances only on the actionable tab, so on the
                // informational tab every checkbox is named sel_checkbox_0. Delete still finds
                // them because it scans every sel_checkbox_ name.
                if (showActionable) {
                    cbx_count++;
                }
                currEventGroup = allGenDescriptions[n].getEventGroupName();
                currLevel = allGenDescriptions[n].getLevel();
                ButtonList bl1 = new ButtonList();
                String actionValues=null;
                if (myTable == actionTable) {
                // Action buttons come from the message-actions attribute of the first matching
                // message type for this queue and group. With no type or no attribute, the header
                // has no buttons.
                austin.gendb.GenQueMsdMessageDefinition[] theDef = (austin.gendb.GenQueMsdMessageDefinition[]) austin.db.QueryExec.getMessageTypeForQueueByNameQ(austinPageContext, queueId, allGenDescriptions[n].getEventGroupName(), queueId, allGenDescriptions[n].getEventGroupName()).execute(austin.gendb.GenQueMsdMessageDefinitionTable.inst());
                  	if (theDef.length > 0) {
                		austin.gendb.GenQueMtdQueueMsgTypeDetail theDetail = austin.gendb.GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(austinPageContext, austinPageContext.getCompanyId(), theDef[0].getTypeId(), austin.enum_.gen.MessageTypeAttrs.MESSAGE_ACTIONS_ENUM.db);
                 		if (theDetail != null) {
                    			actionValues = theDetail.getValue();
                    			// The comma-separated action names are sorted, so buttons always
                    			// appear in alphabetical order.
                    			ArrayList actions = new ArrayList(austin.util.StringUtils.getSetForCSVString(actionValues));
                                        Collections.sort(actions);
                                        Iterator anIter = actions.iterator(); 
                    			while (anIter.hasNext()) {
                        			String actionElement = (String) anIter.next();
                                       	// Each button posts its action as name_typeId_queueId
                                       	// together with this group's counter, which the form sends
                                       	// as cbx_handle.
                                       	bl1.addButton(UtilBean.getSubmitButtonJS(austinPageContext, actionElement, "onclick='submit_action(\"" + actionElement + "_" + theDef[0].getTypeId() + "_" + queueId +  "\", " +  cbx_count + "); return false;'", true));
                        	}
                    	}
                  	}
                }
                String htmlBuff = "<b>" + allGenDescriptions[n].getEventGroupName() + "</b>" +
                bl1.toString();
                // The group header is one row spanning all seven columns, holding the bold group
                // name and any action buttons.
                myTable.addHeader(new String[] {htmlBuff}, new String[] {"colspan=" + cells.length});
        }
        // the first '|' segment holds comma separated fields:
        // 1 = notification id, 4 = status, 5 = date, 7 = partner
        String text = allGenDescriptions[n].getText();
        AustinTokenizer stringTokenizer = new AustinTokenizer (text ,"|");

        // Only the first |-separated segment is read. For a first segment a,N7,b,c,OK,D1,e,P9, the
        // notification id is N7, the status OK, the date D1 and the partner P9. Positions that are
        // absent stay empty, and fields past the eighth are ignored.
        AustinTokenizer stringTokenizer1 = new AustinTokenizer(stringTokenizer.nextToken() ,",");
        String notificationId = "";
        String statusString = "";
        String partnerString = "";
        String dateString = "";
        int idx = 0;
		int attachment = 0;	
                while(stringTokenizer1.hasMoreTokens()) {
                    String desToken = stringTokenizer1.nextToken();

			if (idx == 1)
				notificationId = desToken;

			if (idx == 4) {
				statusString = desToken;
			}
			if (idx == 5) {
				dateString = desToken;
			}
			if (idx == 7) {
				partnerString = desToken;
			}
			idx++;
		}
			
        	idx =  0;
        	// The checkbox value is the actionable id, which delete and the actions parse back.
        	// Its name ties it to the current group counter.
        	cells[idx++] = "<input type=checkbox value=" + allGenDescriptions[n].getId() + " name=sel_checkbox_" + cbx_count + ">";

        	// The status text, lower-cased, selects the status image file, so status OK shows
        	// uccnet_status_ok.gif.
        	cells[idx++] = "<img src=" + "/locales/en_US/images/retailer/uccnet_status_" + statusString.toLowerCase() + ".gif" + ">";
        	cells[idx++] = allGenDescriptions[n].getEventName();
        	cells[idx++] = notificationId;
        	cells[idx++] = partnerString;
        	cells[idx++] = dateString;
        	// The details button passes the actionable id to show_message_detail, which posts it
        	// to the preview page in a new window.
        	cells[idx++] = UtilBean.getSubmitButtonJS(
                  austinPageContext,
                  austinPageContext.getImage(ResourceList.COMMON_IMAGE_MAGNIFIER_BUTTON),
                  "View Message Details",
                  "onclick='show_message_detail(" + 
                    allGenDescriptions[n].getId() + ") ; return false'", true);
    		myTable.addRow(cells);
    }

        // The tab not chosen by event_level is written hidden. swap_divs on the client exchanges
        // the two display styles without a reload.
        out.println( "<div id='actionable' style=' display:" + (showActionable ? "\"\"" : "none") + "'>");

        out.write("\n\n\n<table border='0' cellspacing='0' cellpadding='0'>\n  <tr>\n    <td id='tabs'>\n\n      <table width='100%' border='0' cellspacing='0' cellpadding='0' height='25'>\n        <tr> \n          <td width='5'> \n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td colspan=3 height='5' width='5'><img src='/locales/en_US/images/retailer/ucc_tab_first_selected_topleft.gif'></td>\n              </tr>\n              <tr> \n                <td width=1 bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='ffffff'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=3 bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width=3></td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'> \n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='ffffff'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='3'></td>\n              </tr>\n              <tr> \n                <td bgcolor='c4c4c4' style='padding:2'><b>Actionable</b></td>\n              </tr>\n              <tr> \n                <td bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n            </table>\n          </td>\n          <td width='6'> \n            <table width='6' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td colspan=4 height='5' width='6'><img src='/locales/en_US/images/retailer/ucc_tab_selected_unselected.gif'></td>\n              </tr>\n              <tr> \n                <td width=3 bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width=3></td>\n                <td width=1 bgcolor='949494'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='848484'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'> \n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='2'></td>\n              </tr>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='ffffff'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='a4a4a4'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td id='informational_td' bgcolor='a4a4a4' style='padding:2; cursor:hand' onClick='swap_divs(this); return false'><b>Informational</b></td>\n              </tr>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n            </table>\n          </td>\n          <td width='5'> \n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td colspan=3 height='5' width='5'><img src='/locales/en_US/images/retailer/ucc_tab_last_unselected_topright.gif'></td>\n              </tr>\n              <tr> \n                <td width=3 bgcolor='a4a4a4'><img src='/locales/en_US/images/retailer/spacer.gif' width=3></td>\n                <td width=1 bgcolor='848484'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n              </tr>\n              <tr> \n                <td colspan=3 height='1' bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='5' height='1'></td>\n              </tr>\n            </table>\n          </td>\n          <td width='100%'> \n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td height='24'>&nbsp;</td>\n              </tr>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n\n  <tr>\n    <td style='padding:5; border-left:1px solid #444444; border-right:1px solid #444444; border-bottom:1px solid #444444;' bgcolor='#dddddd'>\n\n");
out.println( actionTable.displayTable() );
        out.write("\n\n    </td>\n  </tr>\n  <tr>\n    <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n  </tr>\n</table>\n</div>\n\n");
        out.println( "<div id='informational' style=' display:" + (showActionable ? "none" : "\"\"") + "'>");

        out.write("\n\n<table border='0' cellspacing='0' cellpadding='0'>\n  <tr> \n    <td id='tabs'> \n\n      <table width='100%' border='0' cellspacing='0' cellpadding='0' height='25'>\n        <tr> \n          <td width='5'> \n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td colspan=3 height='5' width='5'><img src='/locales/en_US/images/retailer/ucc_tab_first_unselected_topleft.gif'></td>\n              </tr>\n              <tr> \n                <td width=1 bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='ffffff'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=3 bgcolor='a4a4a4'><img src='/locales/en_US/images/retailer/spacer.gif' width=3></td>\n              </tr>\n              <tr> \n                <td colspan=3 height='1' bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='5' height='1'></td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='2'></td>\n              </tr>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='ffffff'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='a4a4a4'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td id='actionable_td' bgcolor='a4a4a4' style='padding:2; cursor:hand' onClick='swap_divs(this); return false'><b>Actionable</b></td>\n              </tr>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n            </table>\n\t\t  </td>\n          <td width='6'> \n            <table width='6' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td colspan=4 height='5' width='6'><img src='/locales/en_US/images/retailer/ucc_tab_unselected_selected.gif'></td>\n              </tr>\n              <tr> \n                <td width=1 bgcolor='a4a4a4'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='ffffff'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=3 bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width=3></td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='ffffff'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n              <tr> \n                <td bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='3'></td>\n              </tr>\n              <tr> \n                <td bgcolor='c4c4c4' style='padding:2'><b>Informational</b></td>\n              </tr>\n              <tr> \n                <td bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n            </table>\n          </td>\n          <td width='5'> \n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td colspan=3 height='5' width='5'><img src='/locales/en_US/images/retailer/ucc_tab_last_selected_topright.gif'></td>\n              </tr>\n              <tr> \n                <td width=3 bgcolor='c4c4c4'><img src='/locales/en_US/images/retailer/spacer.gif' width=3></td>\n                <td width=1 bgcolor='848484'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n                <td width=1 bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width=1></td>\n              </tr>\n            </table>\n          </td>\n          <td width='100%'> \n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr> \n                <td height='24'>&nbsp;</td>\n              </tr>\n              <tr> \n                <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr> \n    <td style='padding:5; border-left:1px solid #444444; border-right:1px solid #444444; border-bottom:1px solid #444444;' bgcolor='#dddddd'>\n\n");
out.println( descTable.displayTable() );
        out.write("\n\n    </td>\n  </tr>\n  <tr>\n    <td bgcolor='444444'><img src='/locales/en_US/images/retailer/spacer.gif' width='1' height='1'></td>\n  </tr>\n</table>\n</div>\n\n");
    }
    catch (austin.error.AustinException ae) {
// A retrieval error replaces both tables with an error message, but the form fields, scripts and
// buttons below are still written.
out.println( UtilBean.showError( austinPageContext, "There was an error retrieving the Alert", ae ) );
    }

        // submit_action fills doit and cbx_handle just before the form is submitted.
        out.write("\n\n<input type=hidden name=doit>\n<input type=hidden name=cbx_handle>\n");

    out.print( TableBean.displayFormElements(fuzaoRequest) );

        out.write("\n<input type=hidden name=event_level value='");
        out.print( escapeHtml(eventLevel) );
        out.write("'>\n<input type=hidden name=other_level value='");
        // swap_divs exchanges event_level and other_level, so the next post reopens the tab that
        // was showing.
        out.print( otherLevel );
        out.write("'>\n<input type=hidden name=queue_id value='");
        out.print( queueId );
        out.write("'>\n</form>\n\n<script language=\"JavaScript\">\n\n\nfunction show_message_detail(actionable_id)\n{\n    var f = document.show_message_detail_form;\n    f.actionable_id.value = actionable_id;\n    f.submit();\n\n}\n\nfunction swap_divs(elt)\n{\n    div1 = document.getElementById('informational');\n    div2 = document.getElementById('actionable');\n    f = div1.style.display;\n    div1.style.display = div2.style.display;\n    div2.style.display = f;\n\n    div1 = document.getElementById('informational_bottons');\n    div2 = document.getElementById('actionable_buttons');\n    f = div1.style.display;\n    div1.style.display = div2.style.display;\n    div2.style.display = f;\n\n    f = document.submit_action_form.event_level.value;\n    document.submit_action_form.event_level.value = document.submit_action_form.other_level.value;\n    document.submit_action_form.other_level.value = f;\n    document.reload_table_form.event_level.value = document.submit_action_form.event_level.value;\n}\n\nfunction submit_action(action, eventCounter)\n{\n    f = document.submit_action_form;\n    f.doit.value = action;\n    f.cbx_handle.value = eventCounter;\n    f.submit();\n}\n\n</script>\n\n<form method=post name=show_message_detail_form  target=_blank action=\"");
        out.print(Tools.getURL(austinPageContext, ResourceList.PAGE_OBJ_ACTIONABLE_ENTRY_PREVIEW));
        out.write("\">\n<input type=hidden name=actionable_id>\n</form>\n\n");

  ButtonList actionButtons = new ButtonList();

  actionButtons.addButton(UtilBean.getSubmitButtonJS(austinPageContext, austinPageContext.getImage(ResourceList.ALERTS_IMAGE_ACTIONABLE_AUTHORIZE),
             "onclick='submit_action(\"authorize\"); return false;'", true));
  actionButtons.addButton(UtilBean.getSubmitButtonJS(austinPageContext, austinPageContext.getImage(ResourceList.ALERTS_IMAGE_ACTIONABLE_PEND),
             "onclick='submit_action(\"pend\"); return false;'", true));
  actionButtons.addButton(UtilBean.getSubmitButtonJS(austinPageContext, austinPageContext.getImage(ResourceList.ALERTS_IMAGE_ACTIONABLE_REJECT),
             "onclick='submit_action(\"reject\"); return false;'", true));

  // The delete button passes handle 0, but the delete branch scans every checkbox group regardless
  // of the handle.
  ButtonList bl2 = new ButtonList();
  bl2.addButton(UtilBean.getSubmitButtonJS(austinPageContext,
            austinPageContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
            "onclick='submit_action(\"delete\", 0); return false;'", true));

  out.println( austinPageContext.getGUIContext().getLook().getScroller(subMenu, bl2) );

        // The div holding the delete button is visible only on the informational tab; the
        // actionable div stays empty.
        out.println( "<div id='informational_bottons' style=' display:" + (showActionable ? "none" : "\"\"") + "'>");
out.println( bl2.toString() );
out.println( "</div>" );
        out.println( "<div id='actionable_buttons' style=' display:" + (showActionable ? "\"\"" : "none") + "'>");
out.println( "</div>" );

        out.write("\n\n");

    // Prints the back link built earlier, which carries the event_level and queue_id inputs.
    out.print( bl.displayBackTable(austinPageContext) );

        out.write("\n");

    // The table form carries the same hidden inputs, so sorting requests keep the current tab and
    // queue.
    out.print( TableBean.displayForm(austinPageContext, subMenu, additionalInputs) );

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");

            } /* valid (content) page */

            // Ends the body timing opened after the header, for both the warning and the content
            // branch.
            austinPageContext.getPerfLog().end("Page::Body::" + austinPageContext.getPageURL(subMenu));

        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

		// Timer failures are only printed, so performance reporting cannot stop the page. The
		// measured server time is also recorded against this page id.
		try {
		    _timer.stop();
		    out.println( "sPerformance += \"[Server (ms): " + _timer.getDiff() + "]\";" );
                    AustinPerformance.update(subMenu, _timer.getDiff());
		} catch (Throwable ex) {
		    ex.printStackTrace();
		}

        out.write("\n// alert(sPerformance);\n</script>\n\n");


    out.println( austinPageContext.getGUIContext().getLook().displayBottomRow(subMenu) );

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

    } catch (Throwable oEx) {

      // Default error output: a script that sends the top window to the static error page.
      String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \""
        + Tools.getURL(austinPageContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
        + "</script>\n";

      try
      {
        // Only exceptions that are not AustinException are logged here.
        if ((oEx instanceof austin.error.AustinException) == false)
        {
          austin.logger.Logger oLogger1;
          oLogger1 = austin.logger.Logger.getLogger("jsp.footer");
         oLogger1.error("Not an AustinException", oEx);
         }

        // When configuration sets exception_visible to true and isAustin() is true, the stack
        // trace is shown in place of the redirect.
        if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && austinPageContext.isAustin())
        {
          CharArrayWriter cw = new CharArrayWriter(1000);
          PrintWriter pw =  new PrintWriter( cw );


          oEx.printStackTrace(pw);
	  errorOutput = UtilBean.showError(austinPageContext, cw.toString());
          pw.close();
        }
      }
      catch (Throwable oEx2) { /* ignore exception */ }
      finally
      {
        // Printing in finally means the redirect or trace is written even when logging or trace
        // formatting fails.
        out.println(errorOutput);
      }
    } finally {
        try {
         // Cleans up first, then opens a transaction so the performance log dump is committed on
         // its own. Any failure rolls back and is logged, and cleanup runs again either way.
         austinPageContext.getDBContext().cleanUp();
	 austinPageContext.getPerfLog().end("Page::" + austinPageContext.getPageURL(subMenu));
         austinPageContext.getDBContext().useTransaction();
         austinPageContext.getPerfLog().dump();
         austinPageContext.getDBContext().commit();
        } catch (Throwable oEx) {
          austinPageContext.getDBContext().rollback();
          oEx.printStackTrace();
		  austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", oEx);
        } finally {
          austinPageContext.getDBContext().cleanUp();
        }
        // Pairs with the registration at the start of the inner try, and runs on both success and
        // failure.
        FuzaoThread.unregisterThread();
    }

    // A forward URL set on the GUI context during the request replaces the rendered page: its
    // parameters become a query string, and the buffered output is cleared before forwarding.
    if(austinPageContext != null && austinPageContext.getGUIContext() != null && austinPageContext.getGUIContext().isJSPForwardSet()) {

        out.write("\n");
        out.write("\n");
        out.write("\n");

StringBuffer qs = new StringBuffer();
qs.append("");
HashMap jspParams = austinPageContext.getGUIContext().getJSPForwardParams();

// The first parameter is prefixed with ? and the rest with &, with keys and values appended as
// they are. With a=1 and b=2 the result is ?a=1&b=2, in the map's iteration order.
if (null != jspParams && jspParams.size() > 0) {
    java.util.Set jspParamSet = jspParams.entrySet();
    Iterator i = jspParamSet.iterator();
    Map.Entry me;
    String key = "";
    String value = "";
    int idx = 0;

    while (i.hasNext())
    {
        me   = (Map.Entry)i.next();
        key = (String)me.getKey();
        value = (String)me.getValue();

        if (idx == 0)
            qs.append("?" + key + "=" + value + "");
        else
            qs.append("&" + key + "=" + value + "" );

        idx++;
    }
}

// clear works only while nothing has been flushed; once the page has outgrown the 8192-character
// buffer it throws, and the outer handler takes over.
out.clear();
pageContext.forward(austinPageContext.getGUIContext().getJSPForwardURL() + qs.toString());

            return;
    } else {

        out.write("\n");
        out.write("\n");
        out.write("\n");

    }
} catch (Exception ex) {
	// Output still in the buffer is discarded, so the error page is not appended to a partial
	// page.
	if (out != null && out.getBufferSize() != 0)
	    out.clearBuffer();
	if (pageContext != null) pageContext.handlePageException(ex);
} catch (Error err) {
	// Errors are rethrown unchanged; any other throwable is wrapped in a ServletException.
	throw err;
} catch (Throwable t) {
	throw new ServletException(t);
} finally {
	// Pushes any remaining buffered output to the client before the page context is released.
	if (out instanceof org.apache.jasper.runtime.JspWriterImpl) 
		((org.apache.jasper.runtime.JspWriterImpl)out).flush();
	if (_jspxFactory != null) 
		_jspxFactory.releasePageContext(pageContext);
}
}
}
