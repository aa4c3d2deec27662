/*
 * Serves the hierarchy mapping console page: it lists each source/destination hierarchy mapping of
 * the current company and deletes one when the page posts back to itself with doit=delete_map. A
 * single _jspService call does the work in a fixed order: it loads or creates the session context,
 * forwards to the login page if the security context is invalid, checks view access, writes the
 * page head and breadcrumb, then the body with the mapping table and hidden forms, and finally the
 * footer timing script. Every path ends in the outer finally, which cleans up and commits the
 * database context and unregisters the thread. After that, any forward URL stored in the GUI
 * context is followed with its parameters appended.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenCtgCtrCategoryTreeTable;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import trigo_content.interfaces.ICategoryTree;

import trigo_element.common.DbContainer;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Compiled JSP page for the hierarchy mapping console.
 */
public class category_tree_map_console extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Page resource id that all ctx lookups on this page key on, such as URL, page id, title,
     * menu, access and performance entries.
     */
    static int subMenu;

    static {
        subMenu = ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE;
    }
   /**
    * Set once by _jspx_init. Nothing in this page reads it afterwards.
    */
   private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests flip the flag only once. It is called at the start
   * of every request.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
                            if(!_jspx_inited) {
                                    _jspx_inited = true;
                            }
  }

  /**
   * Escapes the five HTML-special characters so a hierarchy name can sit inside link text. For
   * example, A&B<1> becomes A&amp;B&lt;1&gt;. A null input returns null rather than an empty
   * string.
   */
  private static String htmlEncode(String s) {
      if (s == null) {
          return null;
      }
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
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
   * Writes the whole response in one pass. Exceptions inside the inner try become an error-page
   * redirect script, while anything escaping that block is handled by the outer catch clauses at
   * the end.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.jsp.JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context uses the session, an 8192-character output buffer and auto-flush. Because
      // output is buffered, the later out.clear() calls can discard text before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                        	"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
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

	// Categories Tree Mapping screen.

    // disable caching
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");

  // Sets the content type again, this time with the charset configured in Const.CHARSET_VALUE,
  // which the meta tag in the head also uses.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");
AustinContext ctx = null;
	// Locking on the session means two parallel requests of one session cannot each create their
	// own context. The first creates it and stores it in session scope, and later requests reuse
	// it.
	synchronized(session) {
		ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
		if (ctx == null) {
			try {
				ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext" );
			}
			catch (Exception e) {
				// A failed instantiation aborts the request with a ServletException before any
				// page logic runs.
				throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", e);
			}
			pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
		}
}
      out.write('\n');

        // An invalid security context sends the user to login. The URI of this request is
        // validated and kept as the forward URL so the user can be returned here after signing in.
        if (!ctx.getSecurityContext().isValid()) {
            HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
            String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
            ctx.getGUIContext().setJSPForwardURL(gotoURL);

      out.write('\n');
      // Clears the newline already buffered, because a forward needs an uncommitted response.
      out.clear();

          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN));
          // Returning here still runs the outer finally below, which also tests whether a JSP
          // forward URL is set.
          return;
        }

        try
        {
            // Registers this page for the current thread. The outer finally undoes this with
            // FuzaoThread.unregisterThread, so the two calls must stay paired.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            FuzaoRequest cr = new FuzaoRequest(request);
            ctx.getPerfLog().reset();
            // Opens the "Page::" timer that the outer finally closes. The header and body timers
            // are nested inside it.
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // always show the no privilege and sign out screens even without view privilege
            boolean accessChecked = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

            // View access is checked against the object action "<pageId>__view", but only when
            // accessChecked is true.
            boolean noViewAccess = accessChecked && !ctx.getSecurityContext().hasAccess(
                                            ObjectActionInfo.getObjectActionId(
                                            ctx.getPageId(subMenu) + "__view"));
                                            
            // These page ids never count as lacking view access, even when hasAccess returns
            // false.
            noViewAccess = noViewAccess && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY);
            noViewAccess = noViewAccess && (subMenu != ResourceList.PAGE_OBJ_RENDERER);
            noViewAccess = noViewAccess && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP);
            noViewAccess = noViewAccess && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
            // A page flagged as restricted to that user type is refused when ctx.isAustin() is
            // false, whatever the view privilege.
            boolean pageIsAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

            if (noViewAccess || pageIsAustinOnly) {
                // Page ids starting with "HELP_" (indexOf returns 0) are never marked invalid. Any
                // other refused page sets ctx invalid, and the body then shows a warning instead
                // of the console.
                if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
            }
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	AustinTimer svrtimer = new AustinTimer();

	// Localization
    if (null != cr.getParameter("locale")) {
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer tk = new StringTokenizer(cr.getParameter("locale"), "_");
        if (tk.hasMoreTokens()) {
            language = tk.nextToken();
            if (tk.hasMoreTokens()) {
                country = tk.nextToken();
                if (tk.hasMoreTokens()) {
                    variant = tk.nextToken();
                }
            }
        }
        Locale l = new Locale(language, country, variant);
        ctx.getLocaleContext().setLocale(l);
    }

    // we now get the userid from the securities context
    int lvl = ctx.getSecurityContext().getLogFlag();
    // Bit 0 of the log flag turns on view logging. For example, a flag of 3 logs and a flag of 2
    // does not.
    if ((lvl & 1) == 1) { // log view flag
        int userId = ctx.getSecurityContext().getUserId();
        // For users where ctx.isAustin() is true, the activity row uses the context's current
        // company id rather than the company stored in the security context.
        int userCompanyId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, userCompanyId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // update Look only if it's available
    if (null != cr.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(cr.getParameter("display_look"));
    }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n\n\n");

	// Apply the stylesheet to the page.
    // Use local AustinContext to get look.

      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");

        // Falls back to 30*60 = 1800 seconds when max_inactive_interval is not a valid integer.
        // The warning comes one sixth earlier: with 1800, warnInterval is 300, so the prompt fires
        // after (1800-300)*1000 = 1500000 ms.
        int timeOut = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
        int warnInterval = timeOut / 6;

      out.write("\n<script language=\"JavaScript\">\n\n");
      out.write("\n    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print( (timeOut - warnInterval)*1000 );
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      // Integer division in whole minutes. A 600-second timeout gives warnInterval 100, which
      // prints as 1 minute.
      out.print( warnInterval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (timeOut - warnInterval)*1000 );
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (timeOut - warnInterval)*1000 );
      // When the timer fires early, the script re-arms itself for the remaining time, which is the
      // threshold minus the time since the last post.
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");

// this is the Popup version of the reset session function
// this will be used in any browser other than IE4

      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print( (timeOut - warnInterval)*1000 );
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warnInterval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (timeOut - warnInterval)*1000 );
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (timeOut - warnInterval)*1000 );
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      // The IE4 branch submits the reset form into a hidden zero-size iframe so the page does not
      // navigate. Other browsers use the popup function instead.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (timeOut - warnInterval)*1000 );
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (timeOut - warnInterval)*1000 );
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // breadcrumb path of the current page
    StringBuffer startCrumb = new StringBuffer();
    StringBuffer endCrumbCache = new StringBuffer();
    // Builds the breadcrumb from this page's menu upward. Each loop turn prepends the parent's
    // link and a separator to the cells collected so far. For a chain A > B > C with C current,
    // the cells end up in the order A, separator, B, separator, bold C.
    TopMenu2 parentMenu = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(parentMenu.getColorSchemeName());

    // one table , one cell but this is my way to force no word wrap
    startCrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    endCrumbCache.append("<td valign='middle' nowrap style='font-size:7pt'").append(" width='100%'>");
    endCrumbCache.append("<b><font color='#111111'>");
    endCrumbCache.append(parentMenu.getMainPageName(ctx));
    endCrumbCache.append("</font></b></td>");
    String menuName = null;

    while (parentMenu.getParentMenu() != null) {
        parentMenu = parentMenu.getParentMenu();
        // The topmost menu, which has no parent, is labelled with its getName. Intermediate menus
        // use their main page name.
        menuName = (null == parentMenu.getParentMenu()) ? parentMenu.getName() : parentMenu.getMainPageName(ctx);
        // Keeps the cells built so far so they can be appended after the new parent cell, which
        // puts the parent first.
        StringBuffer tempEndCrumSbuff = endCrumbCache;
        endCrumbCache = new StringBuffer();
        endCrumbCache.append("<td valign='middle' nowrap style='font-size:7pt'>");
        endCrumbCache.append("<a target=rightframe href='").append( ctx.getPageURL( parentMenu.getMainPageId() ) );
        endCrumbCache.append( "'><b><font color='#111111'>" ).append( menuName ).append( "</font></b></a></td>" );
        endCrumbCache.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
        endCrumbCache.append(tempEndCrumSbuff);
    }
    startCrumb.append(endCrumbCache);
    startCrumb.append( "</tr></table>" );

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    // When the page has the add flag, it registers a bookmark link in the left frame's
    // LastVisitedModule. This happens only if each nested frame exists.
    if (ctx.getPageAddFlag(subMenu)) {
        String rs = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                    ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n");
      out.write("    if (trigoframe != null)\n");
      out.write("    {\n");
      out.write("        var contentframe = trigoframe.frames[0];\n");
      out.write("        if (contentframe != null)\n");
      out.write("        {\n");
      out.write("           var leftfrm = contentframe.frames[0];\n");
      out.write("           if (leftfrm != null\n");
      out.write("               && leftfrm.LastVisitedModule != null\n");
      out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
      out.write("           {\n");
      out.write("               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // The link markup is escaped for JavaScript because it is placed inside a single-quoted JS
      // string.
      out.print( StringUtils.escapeForJS(rs) );
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");

    } // end of if

      out.write("\n\nif (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      // Writes the breadcrumb into the parent window's path_of_active_page element, if that
      // element exists.
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( startCrumb.toString() );
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n\n");
      out.write("</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // Shows the no-privilege warning in place of the console. Resetting valid afterwards keeps the
    // flag from carrying over to the next page of the session.
    if (!ctx.isValid()) {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } else {

      out.write('\n');

	// BackLink
   	// ButtonList
	// TableBean

      out.write("\n\n");
      out.write("\n\n");

	FuzaoRequest fr = cr;
// define and initialize backlink
      BackLink backLinkbl = new BackLink(fr);
      ButtonList buttonListbl = new ButtonList();
      // Adds this console to the back-link trail. The forms below that lead to other pages carry
      // newLinkbl, so those pages can link back here.
      BackLink newLinkbl = backLinkbl.addNewLink(Tools.getURL(ctx, subMenu), " Hierarchy Mapping Console", ""); // add to new link.

// Javascript function utilities

      out.write("\n\n<script language=\"JavaScript\">\n");
      // Each helper below fills the hidden fields of one form written after the table and submits
      // it. The form names used here must match those forms.
      out.write("function submit_category_tree_edit_form(id)\n");
      out.write("{\n");
      out.write("    var f = document.edit_category_tree_form;\n");
      out.write("    f.ctr_id.value = id;\n");
      out.write("    f.submit();\n");
      out.write("}\n\n");
      out.write("function submit_category_tree_map_edit_form(from, to)\n");
      out.write("{\n");
      out.write("    var f = document.edit_category_tree_map_form;\n");
      out.write("    f.src_ctr_id.value = from;\n");
      out.write("    f.dst_ctr_id.value = to;\n");
      out.write("    f.submit();\n");
      out.write("}\n\n");
      out.write("function submit_category_tree_map_go_form(from, to)\n");
      out.write("{\n");
      out.write("    var f = document.go_category_tree_map_form;\n");
      out.write("    f.src_ctr_id.value = from;\n");
      out.write("    f.dst_ctr_id.value = to;\n");
      out.write("    f.submit();\n");
      out.write("}\n\n\n");
      // The delete helper returns false in both branches, so the button's own click never does
      // anything further.
      out.write("function submit_category_tree_map_delete_form(from, to)\n");
      out.write("{\n");
      out.write("    if (confirm(\"Are you sure you want to delete this hierarchy mapping?\"))\n");
      out.write("    {\n");
      out.write("        var f = document.delete_category_tree_map_form;\n");
      out.write("        f.src_ctr_id.value = from;\n");
      out.write("        f.dst_ctr_id.value = to;\n");
      out.write("        f.submit();\n");
      out.write("        return false;\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        return false;\n");
      out.write("    }\n");
      out.write("}\n\n");
      out.write("</script>\n\n");

        // A missing doit parameter becomes "", so a plain page load only lists the mappings.
        String doit = StringUtils.checkString(fr.getParameter("doit"), "");
        if (doit.equals("delete_map"))
        {
            try
            {
                // Both ids come from the hidden fields that submit_category_tree_map_delete_form
                // sets.
                int src_ctgtree_id = Checks.checkCategoryTreeId(fr.getParameter("src_ctr_id"));
                int dst_ctgtree_id = Checks.checkCategoryTreeId(fr.getParameter("dst_ctr_id"));

                ICategoryTree sctr = ctx.getCatalogMgr().getCategoryTreeById(src_ctgtree_id);
                ICategoryTree dctr = ctx.getCatalogMgr().getCategoryTreeById(dst_ctgtree_id);

                // Finds the mapping from the source tree to the destination tree and deletes it.
                sctr.getCategoryTreeMap(dctr).delete();

                // Enqueues a deletion event with the names and ids as strings. It runs only after
                // the delete succeeded, since a throw skips straight to the catch.
                Enqueue.enQueueCategoryTreeMapDeleted(ctx, "Hierarchy Mapping successfully deleted.",sctr.getName(),
                dctr.getName(), Integer.toString(sctr.getId()),
                Integer.toString(dctr.getId()));

                out.println(UtilBean.showResult(ctx, "Hierarchy Mapping was successfully deleted."));
            }
            catch (Throwable t)
            {
                // Any failure in the delete is shown inline with its message, and the listing is
                // still rendered below it.
                out.println(UtilBean.showError(ctx, "An error occurred." + t.toString(), t));
            }
            finally
            {
                // The database context is cleaned up right after the delete attempt, so the
                // listing queries below start from a cleaned-up context.
                ctx.getDBContext().cleanUp();
            }
        }

        // New Hierarchy Mapping button
        buttonListbl.addButton(ctx, backLinkbl); // add back button
        // The submit button's name matches the add_category_tree_map form written below.
        buttonListbl.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), "add_category_tree_map", true));

        ButtonList linksButtonList = new ButtonList();
        // Each returned row holds a source hierarchy id at index 0 and a destination id at index
        // 1, both as strings. An empty result shows the "No hierarchy maps available" table
        // instead.
        String[][] ccmes = QueryExec.getCcmByCompany(ctx, ctx.getCompanyId(), austin.gendb.GenCtgCtrPartTable.CURRENT,austin.gendb.GenCtgCtrPartTable.CURRENT);
        if(ccmes.length != 0)
        {
          String[] values = {"Source Hierarchy", "Destination Hierarchy", ""};
          // The widths line up with the three headers: two name columns and a narrow button
          // column.
          String[] nowidths = {"45%", "45%", "10%"};
          TableBean tb = new TableBean(fr, ctx, subMenu, "Hierarchy Mapping Console", values.length, values, nowidths, "");
          tb.setConfigurable(true);
          String on_click = null;
          String on_click2 = null;
          String on_click3 = null;
          for(int i = 0; i < ccmes.length; i ++)
          {
            // The two ids are placed inside double-quoted JS arguments within single-quoted
            // onClick attributes.
            on_click = "onClick='submit_category_tree_map_edit_form(\"" + ccmes[i][0] + "\", \"" + ccmes[i][1] + "\"); return false;'";
            on_click2 = "onClick='submit_category_tree_map_go_form(\"" + ccmes[i][0] + "\", \"" + ccmes[i][1] + "\"); return false;'";
            on_click3 = "onClick='submit_category_tree_map_delete_form(\"" + ccmes[i][0] + "\", \"" + ccmes[i][1] + "\"); return false;'";

            // Integer.parseInt throws on a non-numeric id. That escapes to the outer catch, which
            // outputs the error-page redirect.
            DbContainer ctgtree_x = GenCtgCtrCategoryTreeTable.getById(ctx, Integer.parseInt(ccmes[i][0]));
            DbContainer ctgtree_y = GenCtgCtrCategoryTreeTable.getById(ctx, Integer.parseInt(ccmes[i][1]));

            // Each hierarchy name is HTML-escaped and linked to the tree detail form through
            // submit_category_tree_edit_form.
            values[0] = "<a href='' onclick='submit_category_tree_edit_form(\"" + ctgtree_x.getId() + "\"); return false;'>" + htmlEncode(ctgtree_x.getName()) + "</a>"; // source hierarchy link
            values[1] = "<a href='' onclick='submit_category_tree_edit_form(\"" + ctgtree_y.getId() + "\"); return false;'>" + htmlEncode(ctgtree_y.getName()) + "</a>"; // destination hierarchy link
            ButtonList tempBL = new ButtonList();
            tempBL.addFirstButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "Edit this Map", on_click, true));
            tempBL.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "Delete this Mapping", on_click3, true));
            // The edit button comes first, then the delete button, which asks for confirmation
            // before posting.
            values[2] = tempBL.toString(); // edit and delete buttons
            // The same values array is filled again for every row before being passed to addRow.
            tb.addRow(values);
          }
          out.println(tb.displayTable());
        }
        else
        {
          TableBean tb = new TableBean(null, ctx, subMenu, "Hierarchy Mapping Console", 1, null, null);
          tb.setMsgIfEmpty("No hierarchy maps available");
          out.println(tb.displayTable());
        }

      out.write("\n\n");
      // Hidden forms that the JS helpers fill and submit. Add and edit go to the generic map page,
      // tree edit goes to the tree detail page, and go goes to the map loader.
      out.write("<form method=\"post\" name=add_category_tree_map action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC) );
      out.write("\" onsubmit='return true;'>\n");
      out.write("<input type=hidden name=doit value=\"\">\n");
      out.print( newLinkbl.getIntoForm() );
      out.write("\n");
      out.write("</form>\n\n");
      out.write("<form method=\"post\" name=edit_category_tree_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
      out.write("\" onsubmit='return true;'>\n");
      out.write("<input type=hidden name=doit value=\"edit\">\n");
      out.write("<input type=hidden name=ctr_id value=\"\">\n");
      out.print( newLinkbl.getIntoForm() );
      out.write("\n");
      out.write("</form>\n\n");
      out.write("<form method=\"post\" name=edit_category_tree_map_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC) );
      out.write("\" onsubmit='return true;'>\n");
      out.write("<input type=hidden name=doit value=\"edit\">\n");
      out.write("<input type=hidden name=src_ctr_id value=\"\">\n");
      out.write("<input type=hidden name=dst_ctr_id value=\"\">\n");
      out.print( newLinkbl.getIntoForm() );
      out.write("\n");
      out.write("</form>\n\n");
      out.write("<form method=\"post\" name=go_category_tree_map_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_LOAD_CCM_MAP) );
      out.write("\" onsubmit='return true;'>\n");
      out.write("<input type=hidden name=src_ctr_id value=\"\">\n");
      out.write("<input type=hidden name=dst_ctr_id value=\"\">\n");
      out.print( newLinkbl.getIntoForm() );
      out.write("\n");
      out.write("</form>\n\n");
      // Posts back to this page with doit=delete_map, which is handled above. This form carries
      // backLinkbl rather than newLinkbl.
      out.write("<form method=\"post\" name=delete_category_tree_map_form action=\"");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("\" onsubmit='return true;'>\n");
      out.write("<input type=hidden name=src_ctr_id value=\"\">\n");
      out.write("<input type=hidden name=dst_ctr_id value=\"\">\n");
      out.write("<input type=hidden name=doit value=delete_map>\n");
      out.print( backLinkbl.getIntoForm() );
      out.write("\n");
      out.write("</form>\n\n");


        // render submit button
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonListbl));

      out.write("\n\n");
      out.print( buttonListbl );
      out.write("\n\n");
      out.print( TableBean.displayForm(ctx, fr, subMenu));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("<!-- start footer -->\n\n");

}

	// Closes the body timer opened before the privilege check, on both the warning path and the
	// console path.
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n");
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

    // Server time goes into the client script and the performance statistics. A failure here is
    // only printed, so the page still completes.
    try {
        svrtimer.stop();

      out.println("sPerformance += \"[Server (ms): " + svrtimer.getDiff() + "]\";");

      AustinPerformance.update(subMenu, svrtimer.getDiff());
    }
    catch (Throwable t)
    {
        t.printStackTrace();
    }

      out.write("\n// alert(sPerformance);\n");
      out.write("</script>\n\n");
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
      out.write('\n');
}
catch (Throwable t)
{
        // Default error output is a script that sends the top window to the static error page.
        String s = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
        try
        {
            // Only exceptions that are not AustinException are logged to jsp.footer.
            if (!(t instanceof AustinException))
            {
                Logger logger = Logger.getLogger("jsp.footer");
                logger.error("Not an AustinException", t);
            }

            // With exception_visible set to "true" and ctx.isAustin() true, the redirect is
            // replaced by the stack trace shown inline.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                t.printStackTrace(pw);
                s = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }

        }
        catch (Throwable t2)
        {
        }
        finally
        {
            // Any failure while building the message is swallowed, so either the redirect or the
            // trace is always written.
            out.println(s);
        }
}
finally
{
    try
    {
        // The connections are cleaned up first. The performance dump then runs in its own
        // transaction, which is committed on success and rolled back on any failure.
        ctx.getDBContext().cleanUp(); // Call the method to clean up connections

        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();

    } catch (Throwable t) {
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
        // The context is cleaned up again whether the commit or the rollback ran.
        ctx.getDBContext().cleanUp();
    }
    // Pairs with the registerJSP call at the start of the page.
    FuzaoThread.unregisterThread();
}

	// With no forward URL set, the page ends here and only blank lines are written.
	if (ctx == null || ctx.getGUIContext() == null || !ctx.getGUIContext().isJSPForwardSet()) {

      out.write('\n');
      out.write('\n');
      out.write('\n');

    } else {
	    StringBuffer gotoParams = new StringBuffer("");

        // Builds a query string from the stored forward parameters: the first entry gets '?',
        // later ones '&'. For example, a=1 and b=2 give ?a=1&b=2, in the map's iteration order.
        HashMap gotoParamsMap = ctx.getGUIContext().getJSPForwardParams();
        if (null != gotoParamsMap && gotoParamsMap.size() > 0) {
            int i = 0;
            for (java.util.Iterator iterator = gotoParamsMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry curEntry = (Map.Entry) iterator.next();
                String key = (String) curEntry.getKey();
                String value = (String) curEntry.getValue();
                if (i == 0) {
                    gotoParams.append("?" + key + "=" + value + "");
                } else {
                    gotoParams.append("&" + key + "=" + value + "");
                }
                i++;
            }
        }
        // Discards the buffered page before forwarding, because a forward cannot follow committed
        // output.
        out.clear();

          pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + gotoParams.toString() );

    }
  } catch (Exception e) {
      // Exceptions are passed to the page's error handling after the buffer is cleared. Errors are
      // rethrown as they are, and other throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
  } catch (Error e) {
    throw e;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Flushes whatever output is left and always releases the page context taken at the start.
    if ( out instanceof org.apache.jasper.runtime.JspWriterImpl) ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
