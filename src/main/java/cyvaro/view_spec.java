/*
 * Serves a servlet page that lists the specifications available to the signed-in user's company
 * and to the system, and posts the chosen one to the spec tree page. Each request fetches or
 * creates a session-scoped context, then either forwards an invalid session to the login page or
 * checks page privileges, optionally logs the visit, and writes the page header, breadcrumb and
 * session-timeout script. It then writes the body and footer, and always runs database cleanup and
 * commit. At the end it forwards to any URL that the context has queued. The session context
 * carries state between requests, including the validity flag, locale, look and forward target.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenCtgSpcSpecification;
import austin.gendb.GenCtgSpcSpecificationTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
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

import org.apache.jasper.runtime.HttpJspBase;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class view_spec extends HttpJspBase {


  /**
   * Page identifier used for every lookup in the request: URL, page id, title, menu, privilege
   * checks, activity logging and performance records.
   */
  static int subMenu = ResourceList.PAGE_OBJ_VIEW_SPEC;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/view_spec.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Set once by _jspx_init; the init method has no other effect, so the flag only records that
   * init has run.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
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
      // Uses an 8192-character buffer with autoflush. The forwards below call out.clear(), which
      // works only while that buffer has not yet been flushed to the client.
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
      out.write("    \n\n");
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
  // These three headers keep browsers and proxies from caching the page, so a later request always
  // reaches the server and goes through the privilege checks again.
  response.setHeader("Pragma","no-cache");
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control" , "no-cache");

      out.write("\n\n");
      out.write("\n\n");

// Replaces the ISO-8859-1 content type set earlier with the configured charset. The meta tag in
// the head prints the same value.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");
 // Locks the session so that two requests in the same session cannot each create a context and
 // overwrite the other's. The first request stores the bean in session scope, and later requests
 // reuse it.
 AustinContext ctx = null;  synchronized (session) {
      ctx = (AustinContext)pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
      }
    }

      out.write("\n");

// A session whose security context is invalid gets no page output. Its request URI is validated
// and stored as the forward URL, and the request is forwarded to the login page.
if (!ctx.getSecurityContext().isValid()) {
  FuzaoRequest newOp = new FuzaoRequest(request);
  String validURL = ctx.getGUIContext().validateGotoURL(
      newOp.getRequestURI());
  // Set JSP Forward and override if already set
  ctx.getGUIContext().setJSPForwardURL(validURL);

      out.write("\n");
// Clearing the buffer discards the blank lines already written. Without this, forward would fail
// if those lines had already been sent.
out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
} else {

  try {
    // Pairs with unregisterThread in the cleanup finally block, which runs however the body ends.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest newOp = new FuzaoRequest(request);
    // Resets the per-request performance log. The "Page::" section opened here is closed in the
    // cleanup block, just before the log is dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    //access is denied when the view privilege is missing, except for
    //the pages that are open to everybody
    boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
      subMenu !=ResourceList.PAGE_OBJ_SIGN_OUT &&
        !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(
            ctx.getPageId(subMenu) + "__view"));
        // Even without the view privilege, these pages stay open, including sign-out. The next
        // step then denies any page flagged by getPageAustinOnlyFlag when ctx.isAustin() is false,
        // whatever the result so far.
        noAccess = noAccess && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != ResourceList.PAGE_OBJ_RENDERER
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
     // for austin only check
     noAccess = noAccess | (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

    //unless it is a HELP page (which is accessible by all members)
    if (noAccess && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
      // Denial only clears the validity flag; the header is still written. The body checks the
      // flag, shows a warning instead of the content, and sets it back to true. Because the
      // context lives in the session, a flag left false would block the next page too. Page ids
      // beginning with "HELP_" are exempt, because indexOf must return 0.
      ctx.setValid(false);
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
      out.write("\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

AustinTimer timer = new AustinTimer();

  // ----------------------------------------------------------------------
  // set the locale if applicable
  // ----------------------------------------------------------------------
  if (null != newOp.getParameter("locale")) {

    // Splits the parameter on underscores into at most language, country and variant; any further
    // tokens are ignored. For example, "en_US" gives Locale("en","US",""), and "fr" gives
    // Locale("fr","","").
    String localeStr = newOp.getParameter("locale");
    String localeCtry = "";
    String localeLang = "";
    String localeVar = "";
    StringTokenizer st = new StringTokenizer(localeStr, "_");
    if (st.hasMoreTokens()) {
      localeLang = st.nextToken();
      if (st.hasMoreTokens()) {
        localeCtry = st.nextToken();
        if (st.hasMoreTokens()) {
          localeVar = st.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale(new Locale(localeLang, localeCtry, localeVar));

  }

        // Only bit 0 of the log flag enables activity logging. A flag of 3 logs the visit, and a
        // flag of 2 does not.
        int lg = ( (IUserData) ctx.getSecurityContext()).getLogFlag();
        if( (1 & lg) == 1 ){
          int userId   = ((IUserData) ctx.getSecurityContext()).getUserId();
          // For a context where isAustin() is true, the row records the context's current company.
          // For other users it records the company they belong to.
          int logCompId = ctx.isAustin() ? companyId
                              : ( (IUserData) ctx.getSecurityContext() ).getCompanyId();
          GenSecLogUseractivityTable.insert(ctx,
              new GenSecLogUseractivity(userId, logCompId, subMenu, new Date())
          );
        }

        ctx.getLocalContext().setPage(subMenu);

        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        // ----------------------------------------------------------------------
        // Change the display look
        // ----------------------------------------------------------------------
        if (null != newOp.getParameter("display_look")) {
          // Must run before the stylesheet is printed below, so that the look chosen in this
          // request is the one rendered.
          ctx.getGUIContext().buildLook(newOp.getParameter("display_look"));
        }


      out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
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

  // The session timeout comes from configuration, in seconds, and falls back to 1800 when the
  // value is missing or not an integer. The warning window is one sixth of it. With 1800, the
  // warning comes 300 s before expiry, the timers fire at (1800-300)*1000 = 1500000 ms, and the
  // message says 300/60 = 5 minutes. Integer division means 600 gives a 100 s window that is shown
  // as 1 minute.
  int nMaxInactiveInterval = StringUtils.checkInt(
      Configuration.getValue("max_inactive_interval"), 1800);
  int nSecondsForWarning = nMaxInactiveInterval/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( nSecondsForWarning / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      // Each branch re-arms itself. If the full delay has not yet passed since the last post, it
      // waits only for the remaining time. Otherwise it asks the user and, on confirmation,
      // submits the reset form and schedules the next check a full interval later.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( nSecondsForWarning / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      // IE4 submits the reset form through a hidden iframe. Other browsers use a small popup
      // window that holds the form and the confirm prompt.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nSecondsForWarning) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  StringBuffer pathStr = new StringBuffer();
  StringBuffer itemStr = new StringBuffer();
  
  //Get first menu
  TopMenu2 menu = ctx.getMenu(subMenu);
  // The color scheme of the page's own menu supplies the separator image for every level of the
  // breadcrumb.
  IColorScheme tinyColorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

  pathStr.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  itemStr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  itemStr.append("<b><font color='#111111'>"+(menu.getMainPageName(ctx))+"</font></b></td>");
  // Walks up from the page's menu to the root and prepends each ancestor's link and a separator,
  // so the root ends up leftmost. For a page in menu C under B under root A, it produces A, sep,
  // B, sep, C, where C is bold text without a link. Each ancestor shows its main page name, except
  // the root, which shows getName().
  while( menu.getParentMenu() != null ){
    menu = menu.getParentMenu();
    String menuName = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx));
    StringBuffer itemStrLeft = itemStr; 
    itemStr = new StringBuffer();
	
	itemStr.append("<td valign='middle' nowrap style='font-size:7pt'>");
      itemStr.append("<a target=rightframe href='"+ctx.getPageURL(menu.getMainPageId())+"'><b><font color='#111111'>");
    itemStr.append(menuName + "</font></b></a></td>");
	itemStr.append("<td valign='middle'>"+
		tinyColorScheme.getSeparatorImgTag(ctx)+
		"</td>");
	itemStr.append(itemStrLeft);
  }
  pathStr.append(itemStr);
  pathStr.append("</tr></table>");



      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages marked addable, the script adds a link to this page in the left frame's
// LastVisitedModule, when that frame and object exist. The HTML is escaped for JS because it goes
// into a single-quoted string.
if(ctx.getPageAddFlag(subMenu)) {

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu );
      out.write("', '");
out.print(
austin.util.StringUtils.escapeForJS
(
  "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+
  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ctx.getPageTitle(subMenu)+"</td></a>"
)
);
      out.write("');\n           }\n        }\n    }\n");
}
      // Copies the breadcrumb table into the parent frame's "path_of_active_page" element, if
      // there is one. Nothing is shown when the page is not inside such a frame.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathStr.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        // ----------------------------------------------------------------------
        // Validate the object
        // ----------------------------------------------------------------------
        if (!ctx.isValid()) {

          out.println(ctx.getGUIContext().getLook()
              .startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);

        } else {

      out.write("\n");
      // Copies the value selected in the company list (true) or the system list (false) into the
      // hidden specid field, then submits view_form to the spec tree page with doit=view.
      out.write("\n\n<script language=\"JavaScript\">\n    function checkViewForm(bool) {\n        var f = document.view_form;\n        var sel = \"\";\n        if (bool) {\n            sel = getSelectedValue(f.sel_cmp_spec_id).value;\n        }\n        else {\n            sel = getSelectedValue(f.sel_all_spec_id).value;\n        }\n        f.specid.value = sel;\n        f.submit();\n        return true;\n    }\n</script>\n");

          BackLink backLink = new BackLink(newOp);
          // Adds this page to the back-link trail. The resulting level is written into the form,
          // so the spec tree page receives it along with specid.
          BackLink nextLevel = backLink.addNewLink(Tools.getURL(ctx, subMenu), " View Specs", "");

          out.println(ctx.getGUIContext().getLook()
                .startParagraph(subMenu, "View Specs", -1));
          try {

            // The first list holds the current company's specs. The second is read with company id
            // -2, and its entries are shown under the "System Specs" label.
            GenCtgSpcSpecification [] cmpSpecSpecification = GenCtgSpcSpecificationTable.getByCompany(ctx, ctx.getCompanyId());
            GenCtgSpcSpecification [] allSpecSpecification = GenCtgSpcSpecificationTable.getByCompany(ctx, -2);

            out.println("<form method=post name=view_form action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE) + "'>");
            out.println("    <input type=hidden name=doit value=\"view\">");
            out.println("    <input type=hidden name=specid value=\"\">");

            out.println("<table> ");
            
            // specId and specName are parallel by index, because the dropdown pairs the i-th id
            // with the i-th name. A null or empty result adds no row, so a missing row simply
            // means there are no specs of that kind.
            if (cmpSpecSpecification != null) {
                 // 1. dropDowm ..
                String[] specId = new String[cmpSpecSpecification.length];
                String[] specName = new String[cmpSpecSpecification.length];
                for (int i = 0; i < cmpSpecSpecification.length; i++) {
                  specId[i] = Integer.toString(cmpSpecSpecification[i].getId());
                  specName[i] = cmpSpecSpecification[i].getName();
                }
                if (cmpSpecSpecification.length > 0) {
                  out.println("<tr>");
                  out.println("<td> Available Company Specs :</td>");
                  out.println("<td>"+ UtilBean.dropDown(ctx, "sel_cmp_spec_id", specId, specName, null, null) + "</td>");
                  out.println("<td>"+UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_DETAILS), "onclick='checkViewForm(true); return false;'", true)+"</td>");
                  out.println("</tr>");
                }
            
            }
            
            if (allSpecSpecification != null) {
                 // 1. dropDowm ..
                String[] specId = new String[allSpecSpecification.length];
                String[] specName = new String[allSpecSpecification.length];
                for (int i = 0; i < allSpecSpecification.length; i++) {
                  specId[i] = Integer.toString(allSpecSpecification[i].getId());
                  specName[i] = allSpecSpecification[i].getName();
                }
                if (allSpecSpecification.length > 0) {
                  out.println("<tr>");
                  out.println("<td> Available System Specs :</td>");
                  out.println("<td>"+ UtilBean.dropDown(ctx, "sel_all_spec_id", specId, specName, null, null) + "</td>");
                  out.println("<td>"+UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_DETAILS), "onclick='checkViewForm(false); return false;'", true)+"</td>");
                  out.println("</tr>");
                }
            
            }
            
            out.println(nextLevel.getIntoForm());
            out.println("</form>");
            out.println("</table>");

          } catch (Exception err) {
            // Any failure while loading or rendering the lists is replaced by one generic message.
            // The paragraph is still closed on the next line, so the page layout stays intact.
            out.println( UtilBean.showResult(ctx, "There was an error processing your request") );
          }
          out.println(ctx.getGUIContext().getLook().endParagraph());

      out.write("\n");
out.print(backLink.displayBackTable(ctx));
      out.write("\n<p>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
       } /* main body */

        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // The client time is measured from initialTime, set at the top of the page. The server time
      // printed next comes from the timer started before the header.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try {
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  // Recording the server time is wrapped on its own, so a timer or statistics failure only prints
  // a stack trace and never breaks the page footer.
  AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable err) {
  err.printStackTrace();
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

        } catch (Throwable err) {
            // By default, any failure in the page body sends the top window to the static error
            // page. If exception_visible is configured as "true" and ctx.isAustin() holds, the
            // stack trace is shown instead. A failure while building that output is swallowed, and
            // whichever script was built is still printed.
            String errorScript = ("<script language=\"JavaScript\">\n" +
              "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n");

            try {
              if (!(err instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", err);
              }
              if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()){
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                err.printStackTrace(pw);
                String errorScr = caw.toString();
                errorScript = UtilBean.showError(ctx, errorScr);
                pw.close();
              }
            } catch (Throwable err1) {
            } finally {
              out.println(errorScript);
            }
        } finally {
          // ----------------------------------------------------------------------
          // Do the clean up
          // ----------------------------------------------------------------------
          try {
            // Runs whether the page succeeded or not. The performance dump sits between
            // useTransaction and commit, so any database work it does is committed with the page's
            // work, or rolled back if something fails. The second cleanUp in the inner finally
            // runs even after a rollback.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          } catch (Throwable err) {
            ctx.getDBContext().rollback();
            err.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", err);
          } finally {
            ctx.getDBContext().cleanUp();
          }
          FuzaoThread.unregisterThread();
        }

    // ----------------------------------------------------------------------
    // Figure out if we are forwarding to another URL
    // ----------------------------------------------------------------------

    // If there is nothing to do a forward, return.
    if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
      out.write("\n");
      out.write("\n");
      out.write("\n");
      return;
    }

    // Builds the query string from the queued parameters: the first one gets "?" and the rest get
    // "&". For {a=1, b=2} the result is "?a=1&b=2", with the order following the HashMap's
    // iteration.
    StringBuffer theQuery = new StringBuffer("");
    HashMap paramTable = ctx.getGUIContext().getJSPForwardParams();
    if (null != paramTable && paramTable.size() > 0) {
      int i = 0;
      for (Iterator iter = paramTable.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry item = (Map.Entry)iter.next();
        String key = (String)item.getKey();
        String value = (String)item.getValue();
        if (i == 0) {
          theQuery.append(("?" + key + "=" + value + ""));
        } else {
          theQuery.append(("&" + key + "=" + value + ""));
        }
        i++;
      }
    }

    // The rendered page is discarded so that only the forward target's output reaches the client.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + theQuery.toString());

}
      return;
    } catch (Exception t) {
        // Ordinary exceptions clear any buffered output and go to the container's page error
        // handling. Errors are rethrown unchanged, and any other throwable is wrapped in a
        // ServletException.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) {
          pageContext.handlePageException(t);
        }
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // The buffer is flushed and the page context released on every path, including after a
      // forward or an exception.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
        ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
