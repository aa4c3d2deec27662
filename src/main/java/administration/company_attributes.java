/*
 * Renders the company attributes administration page, where the company's locale settings are
 * edited and saved through a shared localization table. A request first gets or creates the
 * session's AustinContext, sends users who are not logged in to the login page, and then checks
 * page access, applies locale overrides and records user activity. It then writes the HTML head,
 * including the session-timeout script and breadcrumb bar, followed by either a no-privilege
 * warning or the form. A form post carries doit=submit_changes, and the table is saved before it
 * is redrawn. The finally blocks end the performance log, commit or roll back the database context
 * and unregister the thread, and a forward URL stored in the GUI context can replace the response
 * at the end.
 */
package administration;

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
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.LocaleUtils;
import austin.util.StringUtils;
import austin.web.webobjects.Form;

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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet page that extends the Jasper HttpJspBase and handles every request in _jspService.
 */
public class company_attributes extends HttpJspBase {


    /**
     * Page resource id behind every per-page lookup here: URL, title, access id, menu, performance
     * log keys, activity log and the GUI context's current submenu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/company_attributes.jsp#1 $";
    static final String cvsTagName = "$Name$";

  public company_attributes( ) {
  }
  private boolean _jspx_inited = false;
  /**
   * Synchronized so that concurrent first requests set the init flag only once. There is no other
   * initialisation work.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  /**
   * Builds the whole response in one pass. The inner try wraps the page body so that any Throwable
   * becomes a redirect script, the database cleanup and thread unregistration always run, and a
   * forward queued in the GUI context is honoured last.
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
      // Asks for a session, an 8192-byte buffer and autoflush. The buffer is what lets the later
      // out.clear() calls throw away written text before forwarding, provided the page is still
      // under that size.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Three headers that stop browsers and proxies from caching the page, so each visit reflects
      // current settings and access.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
    AustinContext austinCtx = null;
    // Locking on the session means two parallel first requests cannot each create and store their
    // own AustinContext under "ctx".
    synchronized (session) {
      austinCtx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (austinCtx == null){
        try {
          austinCtx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", austinCtx, PageContext.SESSION_SCOPE);
      }
    }
      out.write('\n');
 // An unauthenticated user is sent to the login page. The current URI, after validation by the GUI
 // context, is stored as the forward target so that the user can come back here once logged in.
 if (!((ISecurityAuthenticationHandler)austinCtx.getSecurityContext()).isValid()) { 
        // set url we are trying to visit
        
        HttpServletRequest req = new FuzaoRequest(request);
        String s = austinCtx.getGUIContext().validateGotoURL(req.getRequestURI());
        austinCtx.getGUIContext().setJSPForwardURL(s);
      
      out.write('\n');

        // Discards the newlines already buffered, so the forward to the login page starts with a
        // clean response.
        out.clear();
        pageContext.forward( austin.menu.Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      
    }
 try { // try block 
                            String pageURL = austinCtx.getPageURL(subMenu);
        
        // Registers this page URL with the current thread. The matching
        // FuzaoThread.unregisterThread() runs in the inner finally block, whatever the outcome.
        FuzaoThread.registerJSP(pageURL);
        
          // make it easier to parse request parameters //
          FuzaoRequest r = new FuzaoRequest(request);
        
        // Resets the per-request performance log and opens the "Page::" section, which the finally
        // block closes before dumping the log.
        austinCtx.getPerfLog().reset();
        austinCtx.getPerfLog().begin("Page::" + austinCtx.getPageURL(subMenu));
        
        
        // check object access rights //
        boolean isValid = 
             subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
          || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
          || ((ISecurityAccessHandler)austinCtx.getSecurityContext()).
               hasAccess(ObjectActionInfo.
                 getObjectActionId(austinCtx.getPageId(subMenu) + "__view"));
        
        // pages exempt from the access check
        isValid = isValid 
          || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
          || subMenu == ResourceList.PAGE_OBJ_RENDERER
          || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
          || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
        
        // check Austin object access rights //
        isValid = (!austinCtx.getPageAustinOnlyFlag(subMenu) || austinCtx.isAustin()) && isValid;
        
        // if it is a help page, no validation //
        if (!isValid && austinCtx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
          // Access is granted when this page is one of the listed exempt pages or the security
          // handler grants "<pageId>__view". Austin-only pages also require austinCtx.isAustin().
          // A page whose id starts with "HELP_" is never marked invalid. The flag is stored on the
          // context and read again before the body is drawn.
          austinCtx.setValid(false);
        }
        // Records this page as the current submenu in the GUI context.
        austinCtx.getGUIContext().setCurrentSubMenu(subMenu);
        
        // Used as the company for the activity log when an Austin user is viewing another company.
        int currentCompanyId = austinCtx.getCompanyId();
        
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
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
      // Client start time, which the footer script subtracts to report client-side render time in
      // sPerformance.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // Server-side timer that is stopped in the footer. Its elapsed milliseconds go to the page
        // script and to AustinPerformance.
        AustinTimer timer = new AustinTimer();
        
        // override company locale 
        if (null != r.getParameter("locale"))
        {
          // The locale parameter is split on underscores into language, country and variant. For
          // example, "fr_CA" gives Locale("fr", "CA", ""), and any tokens after the third are
          // ignored. The result replaces the locale for the rest of the session, not only for this
          // request.
          String str = r.getParameter("locale");
          String country = "";
          String language = "";
          String variant = "";
          StringTokenizer st = new StringTokenizer(str, "_");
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
          austinCtx.getLocaleContext().setLocale(locale);
        }
        
        // log the page visit when the user's audit flag is set
        if ((1 & ((IUserData)austinCtx.getSecurityContext()).getLogFlag()) == 1)
        {
          // Bit 0 of the user's log flag turns on activity logging. A flag of 3 logs the visit and
          // a flag of 2 does not. Austin users are logged against the company currently selected,
          // and all other users against their own company.
          GenSecLogUseractivity log 
            = new GenSecLogUseractivity(       
                ((IUserData)austinCtx.getSecurityContext()).getUserId(),
                (austinCtx.isAustin() ? currentCompanyId : ((IUserData)austinCtx.getSecurityContext()).getCompanyId()),
                subMenu,
                new Date());
          
          // Inserts the activity row through the request's database context, which the finally
          // block later commits or rolls back.
          GenSecLogUseractivityTable.insert(austinCtx, log);
        }
        
        // Marks this page as the current page in the context's local state.
        austinCtx.getLocalContext().setPage(subMenu);
        
        // Opens the header timing section, which is closed after the breadcrumb script at the end
        // of the head output.
        austinCtx.getPerfLog().begin("Page::Header::" + austinCtx.getPageURL(subMenu));
        if (null != r.getParameter("display_look"))
        {
          // The look is rebuilt before its stylesheet is written below, so a display_look
          // parameter affects this response.
          austinCtx.getGUIContext().buildLook(r.getParameter("display_look"));
        }
        
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(austin.menu.Tools.displayTitle(austinCtx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(austinCtx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(austinCtx));
      out.write("\n\n");
 // Session management
        //

        // warn the user one sixth of the session maxInactiveInterval before it times out
        int iInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
        // The warning lead time is one sixth of the configured inactivity interval, with 30*60
        // seconds passed as the fallback. For 1800 s, the warning comes 300 s early, and the
        // timers below fire after (1800-300)*1000 = 1500000 ms.
        int iWarningBefore = iInactive / 6;
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((iInactive - iWarningBefore) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      // Integer division in whole minutes. A 300 s lead reads "5 minutes", while any lead under 60
      // s reads "0 minutes".
      out.print(iWarningBefore / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iInactive - iWarningBefore) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iInactive - iWarningBefore) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((iInactive - iWarningBefore) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(iWarningBefore / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iInactive - iWarningBefore) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iInactive - iWarningBefore) * 1000);
      // IE4 clients reset the session by submitting a hidden form into a hidden iframe. Other
      // browsers open a small popup that asks the user and submits the reset form. Both paths
      // re-arm their own timer, and the "-timeSinceLastPost" term counts down only the time that
      // remains since the last post.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iInactive - iWarningBefore) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iInactive - iWarningBefore) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinCtx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
        // The breadcrumb is built as table cells, with the current page's main name in bold and
        // filling the remaining width.
        StringBuffer titleBar       = new StringBuffer();
        StringBuffer pathLink       = new StringBuffer();
        // The page's menu also supplies the colour scheme, whose separator image is placed between
        // breadcrumb cells.
        TopMenu2 parentMenu            = austinCtx.getMenu(subMenu);
        IColorScheme currentColorScheme 
                                    = austinCtx.getGUIContext().getColorScheme(
                                        parentMenu.getColorSchemeName());
        
        titleBar.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        pathLink.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        pathLink.append("<b><font color='#111111'>");
        pathLink.append(parentMenu.getMainPageName(austinCtx));
        pathLink.append("</font></b>");
        pathLink.append("</td>");
        
        // prepend a link for each parent menu up to the top level
        while (null != parentMenu.getParentMenu())
        {
          // Each pass climbs one menu level and puts a linked cell plus a separator in front of
          // the cells built so far. For page P under menu B under top menu A, the result is A | B
          // | P.
          parentMenu = parentMenu.getParentMenu();
          
          // The top-level menu is labelled with its own name, and intermediate menus with their
          // main page name.
          String menuLabel = null == parentMenu.getParentMenu()
                            ? parentMenu.getName()
                            : parentMenu.getMainPageName(austinCtx);
          
          // The old buffer is kept so that it can be appended after the new ancestor cell, which
          // prepends the ancestor without an insert call.
          StringBuffer oldPathLink = pathLink;
          pathLink = new StringBuffer();
          pathLink.append("<td valign='middle' nowrap style='font-size:7pt'>");
          pathLink.append("<a target=rightframe href='");
          pathLink.append(austinCtx.getPageURL(parentMenu.getMainPageId()));
          pathLink.append("'>");
          pathLink.append("<b><font color='#111111'>");
          pathLink.append(menuLabel);
          pathLink.append("</font></b>");
          pathLink.append("</a>");
          pathLink.append("</td>");
          
          pathLink.append("<td valign='middle'>"
            + currentColorScheme.getSeparatorImgTag(austinCtx) + "</td>");
          pathLink.append(oldPathLink);
        }
        
        titleBar.append(pathLink);
        titleBar.append("</tr></table>");
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages flagged as addable are passed to the left frame's LastVisitedModule. The script
 // walks top.frames[0].frames[0].frames[0] and does nothing when any frame or the module instance
 // is missing.
 if (austinCtx.getPageAddFlag(subMenu)) { 
          String title = "<a class=popupMenu target=rightframe href=\""
            + austinCtx.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + austinCtx.getPageTitle(subMenu) 
            + "</td></a>";
        
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinCtx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link HTML holds quotes, so it is escaped before being placed inside the single-quoted
      // JavaScript argument.
      out.print(StringUtils.escapeForJS(title));
      out.write("');\n           }\n        }\n    }\n");

        }
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Copies the breadcrumb table into the parent document's path_of_active_page element, if
      // that element exists.
      out.print(titleBar.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
      austinCtx.getPerfLog().end("Page::Header::" + austinCtx.getPageURL(subMenu));
      austinCtx.getPerfLog().begin("Page::Body::" + austinCtx.getPageURL(subMenu));
       // Reads the flag set during the access check. Users who fail the check see only the warning
       // paragraph instead of the form.
       if (!austinCtx.isValid()) {
      out.println(austinCtx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(austinCtx.getGUIContext().getLook().endParagraph());
      
      // The flag lives on the session's context, so it is restored here. Otherwise the next page
      // in this session would also show the warning.
      austinCtx.setValid(true);
    }//if (!isValid)
     else {
      out.write('\n');
      out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n\n<script language=\"JavaScript\">\nfunction submit_edit_company_attributes()\n{\n    var f = document.edit_company_attributes;\n\n    f.doit.value = \"submit_changes\";\n    f.submit();\n\n}\n\n</script>\n");

        // The hidden doit field is empty on a normal visit. The submit script sets it to
        // "submit_changes" before posting the form.
        String doit = StringUtils.checkString(r.getParameter("doit"), "");
        String formName = "edit_company_attributes";
        // The back button is built from the current request and comes before the Save button in
        // the button list.
        BackLink backlink = new BackLink(r);
        ButtonList buttons = new ButtonList();
        buttons.addButton(austinCtx, backlink);
        // The Save button runs the page's submit_edit_company_attributes() and returns false, so
        // the browser never submits the form on its own.
        buttons.addButton(UtilBean.getSubmitButtonJS(austinCtx, 
                                             austinCtx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), 
                                             "Save Changes", "onClick='submit_" + formName + "(); return false'", true));
        
        
      out.write("\n<form method=post name='");
      out.print(formName);
      out.write("' action='");
      out.print(austin.menu.Tools.getURL(austinCtx, subMenu));
      // Plain submits are blocked. The form is only posted by the script, which first sets doit.
      out.write("' onsubmit='return false'>\n<input type=hidden name=doit >\n");
 if ("submit_changes".equals(doit)) {
          
          // Saving happens before the table is drawn below, so the redisplayed table shows the
          // values just posted, followed by the success message.
          LocaleUtils.handleLocalizationTable(austinCtx, r);
          
          out.println(UtilBean.showResult(austinCtx, "Attributes Saved Successfully"));
        }//if
        
        // Form object that the localization table registers its fields with. Its validation script
        // is written after the table.
        Form f = new Form(austinCtx, formName);
        
        out.println(austinCtx.getGUIContext().getLook().startParagraph(subMenu, "Company Locales Setup", -1));
        
        // Builds the locale table from the context and request and adds its inputs to f.
        out.println(LocaleUtils.displayLocalizationTable(austinCtx, r, f).displayTable());  
        
        
        
        out.println(austinCtx.getGUIContext().getLook().endParagraph());
        
        out.println("<script language=\"JavaScript\">\n");
        // This must come after displayLocalizationTable, because only then does f hold all the
        // fields whose validation code it writes.
        out.println(f.getJSValidationCode());
        out.println("</script>\n");
        
        // The look's scroller for the button list is written before the buttons themselves.
        out.println(austinCtx.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.println(buttons.toString());
        
      out.write("\n\n</form>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
    }//if isValid
      // Closes the body timing section for both the warning and the form branches.
      austinCtx.getPerfLog().end("Page::Body::" + austinCtx.getPageURL(subMenu));
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try
        {
          // Timer errors are caught and printed on their own, so a timing failure cannot replace a
          // finished page with the error redirect.
          timer.stop();
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          // Records this page's server time under its resource id.
          AustinPerformance.update(subMenu, timer.getDiff());
        } catch (Throwable th) {th.printStackTrace();}
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(austinCtx.getGUIContext().getLook().displayBottomRow(subMenu));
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
      
      } catch (Throwable t) {
                          // The default error output is a script that sends the top window to the
                          // static error page.
                          String contentStr = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" + Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                            "</script>\n";
                                   
                          try {
                            
                            // AustinException errors are expected and not logged here. Every other
                            // Throwable is logged to "jsp.footer".
                            if (!(t instanceof AustinException))
                                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                        
                        // show the stack trace only if exception_visible is true
                        // and the user is authenticated as an Austin employee
                        if ("true".equals(Configuration.getValue("exception_visible", "")) && austinCtx.isAustin())
                        {
                          // When exception_visible is "true" and the user is an Austin user, the
                          // redirect is replaced by the stack trace rendered through
                          // UtilBean.showError.
                          final CharArrayWriter s = new CharArrayWriter(1000);
                          PrintWriter dummy1 = new PrintWriter(s);
                          
                          t.printStackTrace(dummy1);
                          contentStr = UtilBean.showError(austinCtx, String.valueOf(s));
                          dummy1.close();
                        }
                      }
                      catch (Throwable th)
                      {
                      } finally {
                        // Runs even when building the error content fails, so some error output is
                        // always written.
                        out.println(contentStr);
                      }
                    } finally {
                        try {
                          // The order is: release the request's database resources, close the
                          // "Page::" timing, start a transaction, write the performance log into
                          // it, then commit. Any failure rolls back, and cleanUp runs again in
                          // either case.
                          austinCtx.getDBContext().cleanUp();
                          austinCtx.getPerfLog().end("Page::" + austinCtx.getPageURL(subMenu));
                          austinCtx.getDBContext().useTransaction();
                          austinCtx.getPerfLog().dump();
                          austinCtx.getDBContext().commit();
                        } catch (Throwable th) {
                          // A rollback discards only the performance dump. The page output is
                          // already written.
                          austinCtx.getDBContext().rollback();
                          th.printStackTrace();
                          Logger.getLogger("jsp.footer").error("Performance: rollback", th);
                        } finally {
                          austinCtx.getDBContext().cleanUp();
                        }
                        // Pairs with FuzaoThread.registerJSP near the start of the page body.
                        FuzaoThread.unregisterThread();
                    }
                      // forward to the page requested through the GUI context, if any
                      if (null != austinCtx 
                            && null != austinCtx.getGUIContext()
                            && austinCtx.getGUIContext().isJSPForwardSet())
                      {
                        // Builds the query string from the forward parameters, using "?" for the
                        // first entry and "&" for the rest. For example, {a=1, b=2} gives
                        // "?a=1&b=2", with the order set by HashMap iteration.
                        StringBuffer params = new StringBuffer("");
                        HashMap map = austinCtx.getGUIContext().getJSPForwardParams();
                        if (null != map && map.size() > 0)
                        {
                          Set set = map.entrySet();
                          int index = 0;
                          for (Iterator itr = set.iterator(); itr.hasNext(); )
                          {
                            Map.Entry entry = (Map.Entry)itr.next();
                            String key = (String)entry.getKey();
                            String val = (String)entry.getValue();
                            if (0 == index)
                            {
                              params.append("?" + key + "=" + val + "");
                            }
                            else
                            {
                              params.append("&" + key + "=" + val + "");
                            }
                            index++;
                          }
                        }
                        // The page body written so far is dropped, so the forwarded page alone
                        // makes up the response.
                        out.clear();
                        pageContext.forward(austinCtx.getGUIContext().getJSPForwardURL() + params.toString());
                      }
                      else
                      {
      out.write('\n');
      out.write('\n');
      out.write('\n');
                      }
    } catch (Exception e) {
      // Non-Error exceptions clear any buffered output and are passed to the container's page
      // error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      // Errors are rethrown as they are, and any other Throwable is wrapped in a ServletException.
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes any buffered output and releases the page context, even after an exception.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
