/*
 * Renders the overview page of the distribution menu for a logged-in user and lists up to three
 * subpages, each with its title and description, depending on the user's view privileges. The
 * single request method first gets or creates the per-session context and forwards to the login
 * page when the security context is invalid. It then checks the page privilege, applies the
 * optional locale and look parameters, and logs the visit. Next it writes the header, the
 * session-timeout script, the breadcrumb, the body and a timing footer. A finally step cleans up
 * and commits the context's database work and ends the performance log, and afterwards a forward
 * URL set on the context replaces the rendered output.
 */
package selletec;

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
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Overview page of the distribution menu: lists the distribution subpages
 * the user is allowed to view.
 */

public class distribution_parent
extends HttpJspBase
{
/**
 * Page id of this page; every context lookup below (URL, page id, title, flags, perf-log keys,
 * activity log row) is keyed by it, so changing it moves all of them to another page.
 */
static int subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION_PARENT;
private boolean _jspx_inited = false;

/**
 * Runs on every request but only sets the flag the first time; it is synchronized so concurrent
 * first requests see a consistent flag.
 */
public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
        _jspx_inited = true;
    }
}

public void _jspService(HttpServletRequest request, HttpServletResponse response)
throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    try {
        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Arguments: no error page URL, a session is required, an 8192-char buffer with autoflush.
        // The buffer size matters for the later clear() and forward calls, which only work while
        // nothing has been flushed.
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
        // These three headers keep browsers and proxies from caching the page, so privilege and
        // session checks run on each visit.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        out.write("\n\n");
        out.write("\n\n");
        // Replaces the ISO-8859-1 content type set above with the configured charset; the meta tag
        // written in the head uses the same Const.CHARSET_VALUE, so header and document agree.
        response.setContentType(new StringBuffer( "text/html; charset=" ).append(Const.CHARSET_VALUE).toString());
        out.write("\n");
  AustinContext ctx;
  // The context lives in session scope and is shared by all pages of the session; locking the
  // session keeps two parallel requests from each creating and storing their own context.
  synchronized(session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
    if (ctx == null ) {
      try {
        ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      }
      catch (Exception exc) {
        throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", exc);
      }

      pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
    }
  } // sync session
        out.write("\n");

    // The requested URI, passed through validateGotoURL, is stored as the forward URL so the login
    // flow can return here. out.clear() drops the whitespace already buffered so the forward is
    // allowed, and the return skips the page body, logging and DB cleanup below; only the outer
    // finally still runs.
    if (ctx.getSecurityContext().isValid() == false) {
      // not logged in: remember the requested page and forward
      // to the login page
      FuzaoRequest my_req_temp = new FuzaoRequest(request);
      ctx.getGUIContext().setJSPForwardURL(ctx.getGUIContext().validateGotoURL(my_req_temp.getRequestURI()));
      out.write("\n");
      out.clear();
      pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }

      try {

    // Registers the current thread for this page; the matching FuzaoThread.unregisterThread() call
    // is at the end of the finally block below.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // request parameters are read through this wrapper from here on
    FuzaoRequest my_request_wrapper = new FuzaoRequest(request);

        // Reset first so the log holds only this request; the outer "Page::" section opened here
        // is closed in the finally block before the dump.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // The privilege check fails only if the page is none of the listed exempt pages and the
        // user lacks the action id built as page id plus "__view", e.g. "<pageId>__view".
        boolean isPrivilegeCheckFailed =
          (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
          (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
          !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
          (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
          (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
          (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
          (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

        // True when the page is not flagged for getPageAustinOnlyFlag, or when ctx.isAustin()
        // holds; a flagged page seen by any other user is treated like a failed privilege check.
        boolean isNotAustin = !ctx.getPageAustinOnlyFlag(subMenu) || ctx.isAustin();
        // help pages stay reachable even without the privilege
        if ((isPrivilegeCheckFailed || !isNotAustin) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          // Only marks the context invalid; the page still renders its header, and the body later
          // prints a warning instead of the content. The check applies only to ids that begin with
          // "HELP_" (indexOf returns 0), not to ids merely containing it.
          ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Read once here; it is used by the activity logging below as the company of users for
        // whom ctx.isAustin() is true.
        int myCompanyId = ctx.getCompanyId();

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
        // client-side start time for the performance line in the footer
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n");
        out.write("<script language=\"JavaScript\">\n"+
    "    var pagectx = new Object();\n"+
    "</script>\n"+
    "\n"+
    "<script>var initialTime = (new Date()).valueOf();</script>\n");
 	// Started here so the server time in the footer covers everything from this point up to the
 	// stop call before the footer script ends.
 	AustinTimer austinTimer = new AustinTimer();
 		// a "locale" parameter (language_country_variant) switches
 		// the locale of the context

    if (null != my_request_wrapper.getParameter("locale")) {
        String locale = my_request_wrapper.getParameter("locale");
	String language = "";
	String country = "";
	String variant = "";
	// Splitting on "_" fills the parts from the left, e.g. "de_CH" gives language "de", country
	// "CH" and an empty variant, and "en" gives only a language; extra tokens after the variant
	// are ignored.
	StringTokenizer stoker = new StringTokenizer(locale, "_");
	if (stoker.hasMoreTokens()) {
	    language = stoker.nextToken(); // language
            if (stoker.hasMoreTokens()) {
                country = stoker.nextToken(); // country
	        if (stoker.hasMoreTokens()) {
	            variant = stoker.nextToken(); // variant
	        } // if has more tokens
            } // if has more tokens
        } // if has more tokens
	Locale newLocale = new Locale(language, country, variant);
        // The new locale is kept in the session context, so it stays in effect for later pages,
        // not just this request.
        ctx.getLocaleContext().setLocale(newLocale);
    }

    // action logging: done when the least significant bit of the
    // log flag of the security data is set
    if ((1&ctx.getSecurityContext().getLogFlag())==1) {
      int userId = ctx.getSecurityContext().getUserId();
      int companyId = -1;

      // an Austin user logs the company currently set in the context,
      // any other user the own company
      if (ctx.isAustin()) {
        companyId = myCompanyId;
      } // if austin
      else {
        companyId = ctx.getSecurityContext().getCompanyId(); // real one
      } // else not Austin
      // One activity row per request with user, the chosen company, this page id and the current
      // time.
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
    } // if logging is enabled

        // The header section of the perf log starts here and ends after the header script, before
        // the body section begins.
        ctx.getLocalContext().setPage(subMenu);
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

        // Applied before the head is written, so the stylesheet printed from getLook() below
        // already reflects the requested look.
        if (null != my_request_wrapper.getParameter("display_look")) {
	  ctx.getGUIContext().buildLook(my_request_wrapper.getParameter("display_look"));
	} // if display_look is enabled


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
        // session timeout in seconds; the user is warned a sixth of it before expiry
        int idle_maxInactiveInterval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
        // Integer division: with the default 1800 seconds the warning time is 300 seconds, and
        // with 1000 seconds it is 166.
        int idle_warningInactiveInterval = idle_maxInactiveInterval / 6;

        // Both script variants check the time since the last post. If it has reached (max -
        // warning) seconds they ask the user and submit a form to /blank.jsp to keep the server
        // session alive; otherwise they reschedule for the remaining time. IE4 gets a hidden
        // iframe and form, other browsers a small popup window.
        out.write("\n<script language=\"JavaScript\">\n"+
    "\n"+
    "\n"+
    "    setLastPostTime();\n"+
    "    function resetTrigoSessionIE4()\n"+
    "    {\n"+
    "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
    "        if (timeSinceLastPost >= ");
        // Timer delay in milliseconds, e.g. (1800 - 300) * 1000 = 1500000 ms, i.e. the warning
        // comes 25 minutes after the last post.
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write(")\n"+
    "        {\n"+
    "            if (window.confirm(\"Your session will time-out in ");
        // Warning lead time in whole minutes, e.g. 300 / 60 = 5; 166 seconds would show as 2
        // minutes because of integer division.
        out.print(idle_warningInactiveInterval/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n"+
    "            {\n"+
    "                var f = document.reset_session_form;\n"+
    "                f.submit();\n"+
    "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write(");\n"+
    "            }\n"+
    "        }\n"+
    "        else\n"+
    "        {\n"+
    "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write("-timeSinceLastPost);\n"+
    "        }\n"+
    "    }\n"+
    "\n"+
    "    function resetTrigoSessionPopup(a) {\n"+
    "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
    "        if (timeSinceLastPost >= ");
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write(")\n"+
    "        {\n"+
    "            h = 100;\n"+
    "            w = 100;\n"+
    "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"+
    "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"+
    "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"+
    "                \n"+
    "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"+
    "            reset_session_window.document.writeln('<html><body>');\n"+
    "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"+
    "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"+
    "            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print(idle_warningInactiveInterval/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n"+
    "            reset_session_window.document.writeln('    {');\n"+
    "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"+
    "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write(");');\n"+
    "            reset_session_window.document.writeln('    }');\n"+
    "            reset_session_window.document.writeln('<\\/script>');\n"+
    "            reset_session_window.document.writeln('</body></html>');\n"+
    "            reset_session_window.close();\n"+
    "        }\n"+
    "        else\n"+
    "        {\n"+
    "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write("-timeSinceLastPost);\n"+
    "        }\n"+
    "    }\n"+
    "\n"+
    "    if (IE4)\n"+
    "    {\n"+
    "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"+
    "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"+
    "        document.writeln(\" action='/blank.jsp'></form>\");\n"+
    "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write(");\n"+
    "    }\n"+
    "    else\n"+
    "    {\n"+
    "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((idle_maxInactiveInterval - idle_warningInactiveInterval)*1000);
        out.write(");\n"+
    "    }\n"+
    "</script>\n"+
    "\n"+
    "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n"+
    "\n"+
    "");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n"+
    "\n"+
    "<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n"+
    "\n"+
    "<style type=\"text/css\">\n"+
    ".coolButton\t{width: 20; height: 20; margin: 1px;}\n"+
    "</style>\n"+
    "\n"+
    "</head>\n"+
    "\n"+
    "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"+
    "");
        {
   // breadcrumb path of the menu, from the root menu down to this page
   StringBuffer buffer=new StringBuffer();
   // Holds the breadcrumb cells; it is rebuilt on each loop step so that each parent's cell ends
   // up in front of the cells of its children.
   StringBuffer nevigation= new StringBuffer();
   TopMenu2 menuInstance=ctx.getMenu(subMenu);
    // The separator image comes from the color scheme of this page's own menu and is used for all
    // levels.
    IColorScheme iColorScheme       = ctx.getGUIContext().getColorScheme(menuInstance.getColorSchemeName());
   buffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
   nevigation.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
   nevigation.append("<b><font color='#111111'>");
   nevigation.append(menuInstance.getMainPageName(ctx));
   nevigation.append("</font></b></td>");
   // Walks from this page's menu up to the root, prepending a linked cell and a separator for each
   // ancestor. Example: menu M under root R gives R's name, linked to R's main page, then a
   // separator, then M's main page name unlinked. The root shows getName(), the other levels
   // getMainPageName().
   while(menuInstance.getParentMenu()!=null){
      menuInstance=menuInstance.getParentMenu();
      String label=menuInstance.getParentMenu()==null?menuInstance.getName():menuInstance.getMainPageName(ctx);
      StringBuffer tempbuffer=nevigation;
      nevigation=new StringBuffer();
      nevigation.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      nevigation.append(ctx.getPageURL(menuInstance.getMainPageId()));
      nevigation.append("'><b><font color='#111111'>");
      nevigation.append(label);
      nevigation.append("</font></b></a></td>");
      nevigation.append( "<td valign='middle'>" + iColorScheme.getSeparatorImgTag(ctx) + "</td>");
     nevigation.append(tempbuffer);
   }
   buffer.append(nevigation);
   buffer.append("</tr></table>");
        // All breadcrumb attributes use single quotes, so the markup can be placed inside the
        // double-quoted script string written further down.
        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // When the add flag is set, the script adds a link to this page to the left frame's last-visited
  // list. Each frame level is null-checked, so the page also works outside the frameset.
  if (ctx.getPageAddFlag(subMenu)) {
    // add this page to the last visited links of the left frame
    String url    = ctx.getPageURL(subMenu);
    String name   = ctx.getPageTitle(subMenu);
    String target = "rightframe";
    String linkStart = "<a class=popupMenu target=" + target + " href=\"" + url + "\">";
    String linkEnd   = "</a>";
    String rowStyle  = " onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";
    String content = linkStart + "<td" + rowStyle + name + "</td>" + linkEnd;

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n"+
    "   var trigoframe = top.frames[0];\n"+
    "    if (trigoframe != null)\n"+
    "    {\n"+
    "        var contentframe = trigoframe.frames[0];\n"+
    "        if (contentframe != null)\n"+
    "        {\n"+
    "           var leftfrm = contentframe.frames[0];\n"+
    "           if (leftfrm != null\n"+
    "               && leftfrm.LastVisitedModule != null\n"+
    "               && leftfrm.LastVisitedModule.instance != null)\n"+
    "           {\n"+
    "               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // The link markup is escaped because it is placed inside a single-quoted JavaScript string
        // literal.
        out.print(StringUtils.escapeForJS(content));
        out.write("');\n"+
    "           }\n"+
    "        }\n"+
    "    }\n");
  } // if display extra
        // Puts the breadcrumb into the parent window's "path_of_active_page" element if that
        // element exists.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(buffer.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
        }
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        // The invalid flag set by the privilege check is cleared right after the warning; since
        // the context is kept in the session, leaving it false would show the warning on later
        // pages too.
        if (!ctx.isValid()) {
	  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	  out.println( "You do not have privilege to access this page.<br>" );
          out.println(ctx.getGUIContext().getLook().endParagraph());
	  ctx.setValid(true);
	} // if page is not valid
	else {

        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
 // Built from the request wrapper; its back table is rendered after the three sections.
 BackLink backLink = new BackLink(my_request_wrapper); 
        out.write("\n");
            // Each section is shown only with its own view privilege, and a user with none of them
            // sees only the back table.
            if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DISTRIBUTION_TABLE__view)) {
        out.write("\n");
        out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE), ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE, my_request_wrapper)
        );
        out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE));
        out.write("\n");
        out.print(ctx.getGUIContext().getLook().endParagraph());
        out.write("\n");
            }
        out.write("\n");
            if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DISTRIBUTION__view)) {
        out.write("\n");
        out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DISTRIBUTION, ctx.getPageTitle(ResourceList.PAGE_OBJ_DISTRIBUTION), ResourceList.PAGE_OBJ_DISTRIBUTION, my_request_wrapper)
        );
        out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_DISTRIBUTION));
        out.write("\n");
        out.print(ctx.getGUIContext().getLook().endParagraph());
        out.write("\n");
            }
        out.write("\n");
            if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DISTRIBUTION_GROUP__view)) {
        out.write("\n");
        out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP, ctx.getPageTitle(ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP), ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP, my_request_wrapper)
        );
        out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP));
        out.write("\n");
        out.print(ctx.getGUIContext().getLook().endParagraph());
        out.write("\n");
            }
        out.write("\n");
        out.print(backLink.displayBackTable(ctx));
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");

        } // if page is valid (has any access) or not

  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timing failures are only printed, so they never keep the footer or page from completing.
try {
    austinTimer.stop();
        out.println("sPerformance += \"[Server (ms): " +
		    austinTimer.getDiff() + "]\";");
    // Records the server duration for this page id.
    AustinPerformance.update
      (subMenu,
       austinTimer.getDiff());
} catch (Throwable excs) {
  excs.printStackTrace();
}

        out.write("\n// alert(sPerformance);\n</script>\n\n");

        // Drawn for both the valid and the warning case.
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
      }
      catch (Throwable any) {

      // Default error output: a script that sends the top window to the static error page. It is
      // replaced by the formatted stack trace when exception_visible is enabled.
      String errorurl = "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" +
       Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
       "\"\n" +
      "</script>\n";

      // Any failure while logging or formatting is swallowed, so the finally below still writes
      // whichever error output was built.
      try {
        if (!(any instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", any);
         }  // if not instanceof AustinException

        // with exception_visible set to true, Austin users get the
        // stack trace shown in the page instead of the redirect

        String show = Configuration.getValue("exception_visible", "");
        if (("true".equals(show)) && (ctx.isAustin())) { // if true
          CharArrayWriter charWriter = new CharArrayWriter(1000);
          PrintWriter     printWriter = new PrintWriter(charWriter);
          any.printStackTrace(printWriter);

          errorurl = UtilBean.showError(ctx, charWriter.toString());
          printWriter.close();
        } // if show == true
      } // try
      catch (Throwable ignore) {
      } // catch
    finally { // redirect to the error page, or the error display
         out.println(errorurl);
      } // finally

      } // catch
  finally {

 // Ordering: after cleanUp the page perf section is closed, a transaction is opened, the log is
 // dumped and the work is committed. Any failure rolls it back, and cleanUp runs again in every
 // case.
 try {
  ctx.getDBContext().cleanUp();

  ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
  ctx.getDBContext().useTransaction();
  ctx.getPerfLog().dump();
  ctx.getDBContext().commit();
 } catch (Throwable excs) {
  ctx.getDBContext().rollback();
  excs.printStackTrace();
  Logger.getLogger("jsp.footer").error("Performance: rollback", excs);
  }
 finally {
  ctx.getDBContext().cleanUp();
  }

    // Unregisters the thread registered at the start of the page.
    FuzaoThread.unregisterThread();
      } // finally

  // forward the request if a controller has set a forward URL,
  // passing the forward parameters as query string
  if (null!=ctx &&
      null!=ctx.getGUIContext() &&
      ctx.getGUIContext().isJSPForwardSet()) {
StringBuffer qs=new StringBuffer("");
  HashMap m = ctx.getGUIContext().getJSPForwardParams();
  int i=0;
  // The first entry starts the query with "?" and later ones use "&", e.g. a=1 and b=2 give
  // "?a=1&b=2" in HashMap iteration order; an empty or null map adds nothing.
  if (null!=m && m.size() > 0) {
    java.util.Iterator itr = m.entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry bean = (Map.Entry)itr.next();
      String key = (String)bean.getKey();
      String value = (String)bean.getValue();
      if (i==0) {
qs.append("?" + key + "=" + value + "");
      } // if i==0
      else {

qs.append("&" + key + "=" + value + "");
      } // else i>0

      i++;
    } // while
  } // if not null

        // clear() needs the buffer to be unflushed; with the 8192-char autoflush buffer, a larger
        // page would already be flushed and the resulting IOException is handled by the outer
        // catch.
        out.clear();
        pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + qs.toString() + "");
  }
  else {
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
  }
    }
    catch (Exception e) {
        // Drops pending output so the error page is not mixed with partial page content.
        if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
        }
        if (pageContext != null) {
            pageContext.handlePageException(e);
        }
    }
    catch (Error er) { throw er; }
    catch (Throwable t) { throw new ServletException(t);}
    finally {
        // Flushes whatever is still buffered before the page context is released.
        if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
            ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
        }

        // Releases the page context obtained at the start; skipped only if the factory lookup
        // itself failed.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
