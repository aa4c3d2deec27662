/*
 * Serves an HTML console listing the user-defined logs of one catalog or category container, with
 * edit, delete and create actions. Each request finds or creates a per-session context bean and
 * sends unauthenticated users to the login page. Otherwise it checks view privilege, may record
 * the visit, and writes the shared page header with a session-timeout script and a breadcrumb
 * path. A request with doit=delete removes one log inside a transaction before the list is read,
 * so the table already lacks it. Edit and create post a hidden form to the detail page, while
 * delete posts back here. Finally the performance log is saved in its own transaction, and any
 * forward URL left on the GUI context is followed.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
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

import trigo_content.common.UserDefinedLog;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class user_defined_logs_console
    extends        HttpJspBase
{
    /**
     * Page id that keys almost everything below: the page URL, the "<pageId>__view" privilege
     * action, the menu, the activity log row and the perf timer labels. It is static and not
     * final, so one value is shared by every instance.
     */
    static int subMenu = ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/user_defined_logs_console.jsp#1 $";
    static final String cvsTagName = "$Name$";





  private boolean _jspx_inited = false;

  /**
   * Only sets the flag on first call and does no other setup. It is synchronized so concurrent
   * first requests agree on the flag.
   */
  public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
          _jspx_inited = true;
      }
  }

  /**
   * Replaces the five characters that can end or break a quoted HTML attribute with entities and
   * copies everything else unchanged. Null gives the empty string. For example, a'b<c becomes
   * a&#39;b&lt;c. Used where the container type parameter is echoed into hidden inputs.
   */
  private static String escapeHtml(String s) {
      if (s == null) return "";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '&': sb.append("&amp;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
          }
      }
      return sb.toString();
  }



  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The writer is buffered at 8192 characters with auto-flush on. The out.clear() calls
            // before each forward succeed only while nothing has been flushed yet, which is why
            // the output before those points is kept short.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

      out.write("\n");
      out.write("\n");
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
      out.write("\n\n");
      out.write("\n");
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

	// Tells browsers and proxies not to cache the page, so each visit re-runs the login check,
	// privilege check and list query.
	response.setHeader( "Pragma", "no-cache" );
	response.setHeader( "Expires", "-1" );
	response.setHeader( "Cache-Control", "no-cache" );

      out.write("\n\n");
      out.write("\n\n");

    // Replaces the ISO-8859-1 content type set above with the configured charset; the same value
    // is printed into the meta tag in the head.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

  AustinContext austinContext = null;
  // Locking the session stops two concurrent requests of one session from each creating a context
  // bean and overwriting each other's "ctx" attribute.
  synchronized (session) {
    austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (austinContext == null){
      try {
        // Any failure to build the bean becomes a ServletException, which the outer catch passes
        // to handlePageException.
        austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
      }
      
      pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
     }
  }

      out.write("\n");

        // An invalid security context sends the user to login. The requested URI is checked by
        // validateGotoURL and stored as the context's forward URL before the forward.
        if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid())
        {

	        FuzaoRequest fa_request = new FuzaoRequest(request);
	        String new_gotoURL = austinContext.getGUIContext().validateGotoURL(fa_request.getRequestURI());
    	    austinContext.getGUIContext().setJSPForwardURL(new_gotoURL);
      out.write("\n");

	        // Discards the whitespace already buffered, since a forward needs an unwritten
	        // response.
	        out.clear();
		    pageContext.forward(Tools.getURL(austinContext,ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "" );
        }
        else
        {
    	    try          
            {   
                // Registers the thread under this page's URL. The matching unregisterThread call
                // sits after the finally block, so it runs whether the body succeeds or fails.
                FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));                

                FuzaoRequest fa_request = new FuzaoRequest(request);


                // Starts the whole-page timer after clearing earlier entries; it is ended in the
                // finally block just before the log is dumped.
                austinContext.getPerfLog().reset();
                austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

                // True only when this page is none of the listed exempt pages and the user lacks
                // the "<pageId>__view" action. Every term is joined by &&, so a single exemption
                // clears the flag.
                boolean flagAccess =  subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE       &&
                                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT             &&
                               !((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu)+"__view")) &&
                                        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY      &&
                                    subMenu != ResourceList.PAGE_OBJ_RENDERER               &&
                                    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

                // Denies pages marked for isAustin users only when the current user is not one.
                boolean flagAustinPage = austinContext.getPageAustinOnlyFlag(subMenu)
                                    && !austinContext.isAustin();

                // Either denial marks the context invalid unless the page id starts with "HELP_"
                // (indexOf returns 0 only for that prefix). The body then shows a warning instead
                // of the list.
                if ( (flagAccess || flagAustinPage )
                    && austinContext.getPageId(subMenu).indexOf("HELP_") != 0 )
                {
                    austinContext.setValid(false);
                }
                austinContext.getGUIContext().setCurrentSubMenu(subMenu);
                // Read here because the activity log below records it for isAustin users.
                int companyId = austinContext.getCompanyId();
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

    // get locale
    AustinTimer austinTimer = new AustinTimer();
    
    // Splits a locale parameter on underscores into language, country and variant. "de_CH_x" gives
    // de, CH, x, and "fr" gives fr with empty country and variant. StringTokenizer skips empty
    // tokens, so "_US" makes "US" the language.
    if (null != fa_request.getParameter("locale"))
    {
        String locale_s = fa_request.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(locale_s, "_");
        if (st.hasMoreTokens())
        {
            language = st.nextToken();
            if (st.hasMoreTokens())
            {
                country = st.nextToken();
                if (st.hasMoreTokens())
                {
                    variant = st.nextToken();
                }
            }
        }
        Locale locale = new Locale(language, country, variant);
        austinContext.getLocaleContext().setLocale(locale);
    }

    // check how this session should be logged
    if ( (1 & ((IUserData) austinContext.getSecurityContext()).getLogFlag()) == 1)
    {
        int user_id = ((IUserData) austinContext.getSecurityContext()).getUserId();
        // isAustin users are logged against the context's current company, other users against
        // their own company.
        int log_company_id = austinContext.isAustin() ? companyId : ((IUserData) austinContext.getSecurityContext()).getCompanyId();
        GenSecLogUseractivity log_useractivity = new GenSecLogUseractivity(user_id, log_company_id, subMenu, new Date());
        // Writes one activity row per page view, stamped with the current time.
        GenSecLogUseractivityTable.insert(austinContext, log_useractivity);
    }
    austinContext.getLocalContext().setPage(subMenu);
    // Times the header section; this timer ends just before the body timer begins.
    austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));
    // Must run before the stylesheet is printed below, so a requested look takes effect on this
    // same response.
    if (null != fa_request.getParameter("display_look"))
    {
       austinContext.getGUIContext().buildLook(fa_request.getParameter("display_look"));
    }

      out.write("\n\n\n<html>\n<head>\n<title>");

    out.print( Tools.displayTitle(austinContext, subMenu) );

      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( austinContext.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(austinContext) );
      out.write("\n\n");

    // The session timeout in seconds comes from configuration, defaulting to 1800 when missing or
    // not an integer. The second value is a divisor: the warning fires when one sixth of the
    // interval remains.
    int nMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int nSecondsBeforeMaxInactive = 6;

      // With 1800 seconds, the threshold printed below is (1800 - 300) * 1000 = 1,500,000 ms and
      // the message says 300 / 60 = 5 minutes. Integer division means an interval under 360
      // seconds shows 0 minutes.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(nMaxInactiveInterval / nSecondsBeforeMaxInactive / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      // On each check the timer is rescheduled for the threshold minus the time already elapsed,
      // so the warning fires once the threshold has passed since the last post. IE4 submits a form
      // in a hidden iframe; other browsers get a small popup that asks and submits.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(nMaxInactiveInterval / nSecondsBeforeMaxInactive / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((nMaxInactiveInterval - nMaxInactiveInterval / nSecondsBeforeMaxInactive) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb HTML by walking up the parent menus from the current menu, which
    // appears as plain text in the last cell.
    StringBuffer path_of_active_page = new StringBuffer();
    StringBuffer buffer_for_path = new StringBuffer();

    TopMenu2 mm;
    mm = austinContext.getMenu(subMenu);

    IColorScheme cs = austinContext.getGUIContext().getColorScheme(mm.getColorSchemeName());

    path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    buffer_for_path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    buffer_for_path.append("<b><font color='#111111'>");
    buffer_for_path.append(mm.getMainPageName(austinContext));
    buffer_for_path.append("</font></b></td>");
    // Each parent is placed in front of what is built so far, followed by a separator. For menus A
    // > B > C, the first pass gives B, sep, C and the second gives A, sep, B, sep, C. The
    // top-level parent uses getName, the others their main page name.
    while (mm.getParentMenu() != null)
    {
        TopMenu2 parent_mm = mm.getParentMenu();
        String mm_name = null == parent_mm.getParentMenu() ? parent_mm.getName() : parent_mm.getMainPageName(austinContext);
        mm = parent_mm;
        StringBuffer tmp_buffer = buffer_for_path;
        buffer_for_path = new StringBuffer();
        buffer_for_path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        buffer_for_path.append(austinContext.getPageURL(mm.getMainPageId()));
        buffer_for_path.append("'><b><font color='#111111'>");
        buffer_for_path.append(mm_name);
        buffer_for_path.append("</font></b></a></td>");
        buffer_for_path.append("<td valign='middle'>" + cs.getSeparatorImgTag(austinContext) + "</td>");
        // Appending the earlier buffer after the new cell is what puts the root first.
        buffer_for_path.append(tmp_buffer); // add this at the end
    }
    path_of_active_page.append(buffer_for_path);
    path_of_active_page.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages flagged addable, adds a link to this page in the left frame's last-visited module.
    // Each nested frame is null-checked, so the page also works outside that frame set.
    if (austinContext.getPageAddFlag(subMenu))
    {

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinContext.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // escapeForJS is applied because the link HTML is placed inside a single-quoted JavaScript
      // string.
      out.print(StringUtils.escapeForJS(new StringBuffer("<a class=popupMenu target=rightframe href=\"").append(austinContext.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(austinContext.getPageTitle(subMenu)).append("</td></a>").toString()));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Copies the breadcrumb into the parent window's path_of_active_page element when it exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path_of_active_page.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
 
    austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
    austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));
    // Decided by the privilege checks near the top of the page.
    if (austinContext.isValid()) {

      out.write("\n");
      out.write("\n\n");
      // Edit and create submit log_entry_form to the detail page. Delete asks for confirmation and
      // then submits log_form, which posts doit=delete back to this page.
      out.write("\n\n<script language=JavaScript>\n    function submitEditLogDetail(udl_id)\n    {\n        var formObj = document.log_entry_form;\n        formObj.udl_id.value = udl_id;\n        formObj.doit.value = 'edit';\n        formObj.submit();\n        return true;\n    }\n\n    function submitDeleteLog(udl_id)\n    {\n        if (!confirm(\"Are you sure you want to delete the selected log?\"))\n            return;\n\n        var formObj = document.log_form;\n        formObj.udl_id.value = udl_id;\n        formObj.submit();\n        return true;\n    }\n\n    function submitNewLog()\n    {\n        var formObj = document.log_entry_form;\n        formObj.doit.value = 'new_udl';\n        formObj.submit();\n        return true;\n    }\n</script>\n\n\n");
	    // Defaults: container id -1, type "CATALOG", and action "edit". A plain visit therefore
	    // just lists and never deletes.
	    int udl_container_id = StringUtils.checkInt(fa_request.getParameter("udl_container_id"), -1);
	    String udl_container_type = StringUtils.checkString(fa_request.getParameter("udl_container_type"), "CATALOG");
	    String doit = StringUtils.checkString(fa_request.getParameter("doit"), "edit");

	    // Extends the back-link chain with this page and hidden container fields, so returning
	    // from the detail page reopens the same container. my_backLink goes into the detail form
	    // and which_backlink into the delete form.
	    BackLink which_backlink = new BackLink(fa_request);
	        BackLink my_backLink = which_backlink.addNewLink(Tools.getURL(austinContext, subMenu), "User Defined Logs", "<input type=hidden name=udl_container_id value=" + udl_container_id + ">" +
	                                                                                                                   "<input type=hidden name=udl_container_type value='" + escapeHtml(udl_container_type) + "'>");

	    ButtonList buttons = new ButtonList();
	    buttons.addSpace();
        buttons.addButton(austinContext, which_backlink);
        buttons.addSpace();
        buttons.addButton(UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
                                         "Create New User Defined Logs",
                                         "onclick='submitNewLog(); return false'",
                                         true));

        // Deletes one log; an AustinException rolls back and shows an error, and other throwables
        // reach the page-level catch.
        if (doit.equals("delete"))
        {
            try {
                int udl_id = StringUtils.checkInt(fa_request.getParameter("udl_id"), -1);
                // -1 is checkInt's default here, meaning udl_id was absent or not an integer.
                if (udl_id == -1)
                    throw new AustinException("Trying to delete an invalid user defined log");

                UserDefinedLog udl_to_be_deleted = UserDefinedLog.getLogById(austinContext, udl_id);
                // The delete (toDb with 1) runs inside a transaction that is committed before the
                // success message is shown.
                austinContext.getDBContext().useTransaction();
                udl_to_be_deleted.toDb(1); // 1 = delete
                austinContext.getDBContext().commit();
                out.println(UtilBean.showResult(austinContext, "User Defined Log successfully deleted"));
            }
            catch (AustinException e) {
                austinContext.getDBContext().rollback();
                out.println(UtilBean.showError(austinContext, "User Defined Log delete failed.", e));
            }
        }

	    // Read after the delete step, so a log deleted on this request no longer appears.
	    UserDefinedLog[] udl = UserDefinedLog.getLogByContainerIdContainerType(austinContext, udl_container_id, udl_container_type);
        String[] cols = {"Log Name", ""};
        // The title joins the container type's label with a name: a catalog name when the type
        // equals the CATALOG db name, otherwise a category tree name.
        TableBean table = new TableBean(fa_request,
                                        austinContext,
                                        subMenu,
                                        "User Defined Logs for " + ContainerTypeEnum.getEnumFromDbName(udl_container_type).toString(austinContext) + " " +
                                            (ContainerTypeEnum.CATALOG_ENUM.db.equals(udl_container_type)
                                                ? austinContext.getCatalogMgr().getCatalogNameById(udl_container_id)
                                                : austinContext.getCatalogMgr().getCategoryTreeNameById(udl_container_id)),
                                        cols.length,
                                        cols,
                                        null,
                                        "");
        table.setMsgIfEmpty("No user defined logs found for this container");
        ButtonList bl;

        // cols is overwritten for every log before addRow: the name first, then that row's edit
        // and delete buttons.
        for (int i = 0; i < udl.length; i++)
        {
            cols[0] = udl[i].getName();
            bl = new ButtonList();
            bl.addButton(UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON),
                                   "onclick=\"submitEditLogDetail('"+udl[i].getId()+"'); return false\"", true));
            bl.addButton(UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                                   "onclick=\"submitDeleteLog('"+udl[i].getId()+"'); return false\"", true));

            cols[1] = bl.toString();
            table.addRow(cols);
        }

      out.write("\n");
      out.print(table.displayTable());
      // Both forms carry the container id and type, so the detail page and the delete round trip
      // stay on the same container.
      out.write("\n\n<form method=post name=log_entry_form action=\"");
      out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_DETAIL));
      out.write("\">\n    <input type=hidden name=doit>\n    <input type=hidden name=udl_id>\n    <input type=hidden name=udl_container_type value=\"");
      out.print(escapeHtml(udl_container_type));
      out.write("\">\n    <input type=hidden name=udl_container_id value=");
      out.print(udl_container_id);
      out.write(">\n    ");
      out.print( my_backLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=log_form action=\"");
      out.print(Tools.getURL(austinContext, subMenu));
      out.write("\">\n    <input type=hidden name=doit value=\"delete\">\n    <input type=hidden name=udl_id>\n    <input type=hidden name=udl_container_type value=\"");
      out.print(escapeHtml(udl_container_type));
      out.write("\">\n    <input type=hidden name=udl_container_id value=");
      out.print(udl_container_id);
      out.write(">\n    ");
      out.print(which_backlink.getIntoForm());
      out.write("\n</form>\n<p>\n\n");
      out.println( austinContext.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.println(buttons.display());
      out.write("\n\n<p>\n\n");
      out.print( TableBean.displayForm(austinContext, fa_request, subMenu));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

    } // valid
    else
    {
        // Shown when a privilege check failed. The flag is then reset, so the next request is
        // judged anew.
        out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page." + "<br>");
        out.println(austinContext.getGUIContext().getLook().endParagraph());
        austinContext.setValid(true);
    }

      austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));
      // Client time is measured from initialTime in the head script; the server time is appended
      // below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


        // A failure in timing or recording performance is only printed, so the rest of the page is
        // still written.
        try
        {
            austinTimer.stop();
            out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, austinTimer.getDiff());
        } catch (Throwable ignore) { ignore.printStackTrace(); }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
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
 String errorText = "<script language=\"JavaScript\">\n" + 
        				"top.document.location.href = \"" + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                	"</script>\n";
                	

  try {
    // Only exceptions other than AustinException are logged here.
    if (!(e instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    String exception_visible = Configuration.getValue("exception_visible", "");
    
    if ("true".equals(exception_visible)
        && austinContext.isAustin()) 
    {
      CharArrayWriter out1 = new CharArrayWriter(1000);
      PrintWriter pout = new PrintWriter(out1);

      e.printStackTrace(pout);
      errorText = UtilBean.showError(austinContext, out1.toString());
      pout.close();
    }  
  } catch (Throwable ignore) {
  } finally {
    out.println(errorText);
  } 
    
  } finally { try { 
        // Cleans up database state left by the page, then dumps the performance log in a separate
        // transaction. A failure rolls back and is logged, and cleanUp runs again either way.
        austinContext.getDBContext().cleanUp();
        austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
        austinContext.getDBContext().useTransaction();
        austinContext.getPerfLog().dump();
        austinContext.getDBContext().commit();
      } catch (Throwable e) {
        austinContext.getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", e);
      } finally {
        austinContext.getDBContext().cleanUp(); 
      }
    FuzaoThread.unregisterThread();
   } 

 
	// A forward URL set during the page discards the page output and forwards there. Parameters
	// are joined as a query string: {a=1, b=2} becomes "?a=1&b=2", with the first entry after "?"
	// and the rest after "&", in HashMap order.
	if (null != austinContext && null != austinContext.getGUIContext() && austinContext.getGUIContext().isJSPForwardSet())
	{
		StringBuffer param_string = new StringBuffer("");
		HashMap hm = austinContext.getGUIContext().getJSPForwardParams();
		int k = 0;
		if (null != hm && hm.size() > 0)
		{
			Set entrySet = hm.entrySet();
			Iterator itr = entrySet.iterator();
			while (itr.hasNext())
			{
				Map.Entry me = (Map.Entry)itr.next();
				String param_name = (String)me.getKey();
				String param_value = (String)me.getValue();
				if (k == 0)
					param_string.append("?" + param_name + "=" + param_value + "");
				else
					param_string.append("&" + param_name + "=" + param_value + "");

				k++;
			}

		}
        out.clear();
        pageContext.forward(austinContext.getGUIContext().getJSPForwardURL()+param_string.toString());

	} 
	else
	{
      out.write("\n");
      out.write("\n");
      out.write("\n");
	}
        }
        } catch (Exception t) {
            // Clears any buffered partial output before handlePageException takes over the
            // response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Flushes the writer, then returns the page context to the factory even after an
            // error.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
  }
}
