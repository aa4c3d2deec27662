/*
 * Renders the module-customization screen, on which a signed-in user picks which module instances
 * appear on a page and in what order. A session-wide context bean is fetched or created under a
 * session lock. An unauthenticated request is forwarded to login. Otherwise the code checks view
 * rights, applies locale and look parameters, logs activity and writes a head with session-timeout
 * scripts and a breadcrumb. It then writes either a no-privilege warning or the customize form,
 * and closes with timing figures and a footer. Failures become an error script; a finally block
 * commits or rolls back the database context, and a forward set on the GUI context then replaces
 * the output.
 */
package lorrirel;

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
import austin.util.Checks;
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

import trigo_customization.common.CustomizePage;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet bound to one sub-menu id; each request runs through _jspService, and the only
 * per-instance state is the init flag.
 */
public class customize extends HttpJspBase {

  /**
   * Page object id for this screen; every privilege check, page URL, title, perf label and
   * activity-log row below is keyed on it, and being static and non-final it is shared by all
   * instances.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CUSTOMIZE;

  

	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_customization/jsp/customize.jsp#1 $";
	static final String cvsTagName = "$Name:  $";


  public customize( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests see the flag set only once; the body does
   * nothing beyond setting it.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Escapes the five HTML-significant characters. For example, a<b becomes a&lt;b. The argument
   * must not be null, because s.length() is called on it.
   */
  private static String escapeHtml(String s) {
    // Capacity starts at the input length; escaped text is longer, and StringBuffer grows as
    // needed.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        // Single quotes are escaped as well, so the result fits inside single-quoted as well as
        // double-quoted attribute values.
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
      // Set before the page context is created; the content type is set again further down with
      // Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments ask for a session, an 8192-character buffer and autoflush; the buffer is what
      // lets out.clear() discard written text before each forward below.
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
              // Together these three headers tell HTTP/1.0 and HTTP/1.1 clients not to reuse a
              // cached copy of this response.
              response.setHeader( "Pragma", "no-cache" ); 
              response.setHeader( "Expires", "-1" ); 
              response.setHeader( "Cache-Control", "no-cache" ); 
      out.write("\n\n");
      out.write("\n\n");

      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      
      out.write('\n');

  
  AustinContext  ctx = null;
// Locking the session makes the lookup and the setAttribute one step, so two parallel requests in
// one session cannot each create and store their own context.
synchronized (session) {
  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null){
      try {
        // Creates the context by class name with this class's loader; any failure is wrapped in a
        // ServletException, which the outer catch passes to handlePageException.
        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
      } 
      catch (Exception exc) {
        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
      } 
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}
      out.write('\n');

  // When the session is not authenticated, the requested URI is validated and stored as the
  // forward target, the buffer is cleared, and the request goes to the login page. The return
  // skips the inner try, so only the outer finally (flush and release) runs.
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
    String finishURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(finishURL);
    
      out.write('\n');
  out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
  }

  try {
    // Registers the page URL for the current thread; the matching unregisterThread call follows
    // the finally of this try.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

    // Reset per request; a Page:: span opens here and is closed in the finally below, with Header
    // and Body spans nested inside it.
    ctx.getPerfLog().reset();

    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    // Access starts allowed and is denied when the user lacks the <pageId>__view action; the
    // no-privilege and sign-out pages skip that check.
    boolean isValid = true;
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
        ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) {

      isValid = !true;
    }

    // these pages are exempt from the view privilege check
    if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
        subMenu == ResourceList.PAGE_OBJ_RENDERER  ||
        subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP  ||
        subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) {

      isValid = true;
    }

    // Checked after the exemptions, so getPageAustinOnlyFlag denies even an exempt page when
    // ctx.isAustin() is false.
    if ( ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin())
      isValid = !true;

    // Pages whose id starts with HELP_ keep ctx valid even when denied; for example HELP_X gives
    // indexOf 0, so setValid(false) is skipped. Every other denied page gets the warning in place
    // of the form.
    if (!isValid && ctx.getPageId(subMenu).indexOf("HELP_")!=0) {
      ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Read once here; the activity log uses it when ctx.isAustin() is true.
    int comp_id = ctx.getCompanyId();

    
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

// Starts the server-side timer that the footer stops, prints into the page script and records with
// AustinPerformance.
AustinTimer timer = new AustinTimer();

// The locale parameter is split on underscores into language, country and variant: 'fr_CA' gives
// Locale("fr","CA",""). An empty value yields no tokens and a Locale with three empty parts.
if ( null != fuzaoRequest.getParameter("locale") ){
    String TEMP = fuzaoRequest.getParameter("locale");
        String s1,s2,s3;
        s1 = s2 = s3 = "";

        StringTokenizer st = new StringTokenizer(TEMP,"_");

        // language, country and variant; missing parts stay empty
        if (st.hasMoreTokens()) {
                s1 = st.nextToken();
        if (st.hasMoreTokens()) {
                        s2 = st.nextToken();
            if (st.hasMoreTokens())
                            s3 = st.nextToken();
        }
        }
    ctx.getLocaleContext().setLocale (new Locale(s1,s2,s3));
}

  // The security context is the same object that is cast for authentication and access checks;
  // here it supplies user data.
  IUserData userData = (IUserData)ctx.getSecurityContext();

  // Bit 0 of the log flag turns on activity logging, so flag 3 logs (3 & 1 == 1) and flag 2 does
  // not. Each view inserts one row with user, company, sub-menu and time. When ctx.isAustin() is
  // true, the session's company id is logged instead of the user's own.
  if ((userData.getLogFlag() & 1) == 1)
        {
                GenSecLogUseractivityTable.insert(ctx,     
                    new GenSecLogUseractivity(
                        userData.getUserId(),
                        (ctx.isAustin()) ? comp_id : userData.getCompanyId(),
                        subMenu,
                        new Date()
                    )
                );
		}

ctx.getLocalContext().setPage(subMenu);

// Header span; it closes after the breadcrumb script and before the body span opens.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// Rebuilding the look before its stylesheet is printed below makes a display_look parameter apply
// to this very response.
if (null != fuzaoRequest.getParameter("display_look") ){
  ctx.getGUIContext().buildLook( fuzaoRequest.getParameter("display_look") );
}

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
 /* Session timeout and the warning offset before it, in seconds */
 	int sessionInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
	// Example: 1800 s gives alertOffset 300, so the scripts fire after (1800-300)*1000 = 1500000
	// ms and say 300/60 = 5 minutes remain. Integer division means any interval under 360 s prints
	// 0 minutes.
	int alertOffset = sessionInterval/6;


      // IE4 submits a hidden form through an invisible iframe, and other browsers open a small
      // popup that asks and submits. When the last post is more recent than the threshold, each
      // function reschedules itself for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( (alertOffset/60) );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( (alertOffset/60) );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionInterval-alertOffset)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// breadcrumb path of the active page, built from the menu up to its root
StringBuffer path = new StringBuffer();
    
// The breadcrumb is built leaf first: sbNext starts as the current page's unlinked bold cell. Each
// step up the parent chain puts a linked cell and a separator in front of the previous text, so
// root R, menu M and page P give R > M > P.
StringBuffer sbFirst, sbNext;
sbNext = new StringBuffer();
	
TopMenu2 tm = ctx.getMenu(subMenu);
// The color scheme of the page's own menu supplies the separator image for every level.
IColorScheme menucolor = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

sbNext.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbNext.append("<b><font color='#111111'>");
sbNext.append(tm.getMainPageName(ctx));
sbNext.append("</font></b></td>");

// The root shows tm.getName() and the other ancestors their main page name; a menu with no parent
// leaves just the single unlinked cell.
while( tm.getParentMenu()!=null) {
	tm = tm.getParentMenu();
	String name = null == tm.getParentMenu() ? tm.getName() : tm.getMainPageName(ctx);
		
	sbFirst = sbNext;
	sbNext = new StringBuffer();
	sbNext.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	sbNext.append(ctx.getPageURL(tm.getMainPageId()));
	sbNext.append("'><b><font color='#111111'>");
	sbNext.append(name);
	sbNext.append("</font></b></a></td>");
	sbNext.append("<td valign='middle'>" + menucolor.getSeparatorImgTag(ctx) + "</td>");
	sbNext.append(sbFirst);
}

path.append(sbNext);
path.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages with the add flag, the page id and a JS-escaped link are handed to the left frame's
 // LastVisitedModule.addLink. The script checks each nested frame and object for null before the
 // call.
 if (ctx.getPageAddFlag(subMenu)){  
      String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(link) );
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Puts the breadcrumb table into the parent window's path_of_active_page element, if that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

// Closes the header span; the body span opened next is closed after either branch below.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// A denied view gets a warning paragraph, and the flag is reset so that the session-scoped context
// starts valid on the next request.
if (! ctx.isValid()){
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
} else  { /* ok page */

      out.write("\n");
      out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n");
// page_id defaults to 0 and falls back to 0 when Checks.isPageIdValid rejects it. The value goes
// back in the hidden page_id field and to CustomizePage.
int pageId = StringUtils.checkInt (fuzaoRequest.getParameter("page_id"), 0);
String errorMsg = StringUtils.checkString (fuzaoRequest.getParameter("errorMsg"),"");

// fall back to page 0 when the submitted page id is not valid
if (!Checks.isPageIdValid(pageId)) {
  pageId = 0;
}
// errorMsg comes from the request and is HTML-escaped before UtilBean.showError; a missing
// parameter becomes "" and shows nothing.
if (!"".equals(errorMsg.toString())) {
  out.println(UtilBean.showError(ctx, escapeHtml(errorMsg.toString())));
}

      // The scripts cap a page at 5 module instances and, on submit, compare userList with the
      // load-time ulorig. Example: ulorig [a,b] and userList [b,c] give remove "a", move "0,b"
      // (b's index changed) and add "c,1". An empty userList sets delete_page to 1.
      out.write("\n\n<script language='JavaScript'>\n    // confirm that the user really wants to delete the page; if so, delete all module instances from user list and submit the form\n    function deletePage() {\n        var formObj = document.per_form;\n        if (confirm(\"\\nAre you sure you want to delete this page?\\n\")) {\n            removeAll(formObj.userList);\n            if (formObj.onsubmit() == true) {\n                formObj.submit();\n            }\n        }\n    }\n\n    // validate that the user is not attempting to insert more than the max number of allowed module instances per page\n    function validateForm() {\n        var formObj = document.per_form;\n        var numOfModules = formObj.userList.length;\n\n        if ( numOfModules > ");
      out.print( 5 );
      out.write(" ) {\n            showFormError(\"\"\n                + \"You are attempting to insert \" + numOfModules + \" module instances on this page.\\n\"\n                + \"However, the maximum number of module instances allowed per page is \" + ");
      out.print( 5 );
      out.write(" + \"\\n\"\n                + \"Please remove \" + (numOfModules - ");
      out.print( 5 );
      out.write(") + \" module instances from your selection list\"\n                );\n            return false;\n        }\n        return true;\n    }\n\n    // This will setup strings to send back to the server, to tell it which modules have been added and removed by the user\n    function setupForSubmit() {\n        var formObj = document.per_form;\n\n        var al = new Array(formObj.availableList.length);\n        var ul = new Array(formObj.userList.length);\n        var remove = new Array();\n        var move = new Array();\n        var add = new Array();\n        var found = new Boolean();\n\n        for (i=0; i < formObj.availableList.length; i++) {\n            al[i] = formObj.availableList.options[i].value;\n        }\n        for (i=0; i < formObj.userList.length; i++) {\n            ul[i] = formObj.userList.options[i].value;\n        }\n\n        // create array of prf_instance_id rows to remove from the database for the user + page\n        for (i=0; i < ulorig.length; i++) {\n            found = false;\n            for (j=0; j < ul.length; j++) {\n                if (ulorig[i] == ul[j]) {\n                    found = true;\n                }\n            }\n            if (found == false) {\n                remove[remove.length] = ulorig[i];\n            }\n        }\n\n        // create array of (prf_module_id + prf_order) pairs to add to the database for the user + page\n        for (j=0; j < ul.length; j++) {\n            found = false;\n            for (i=0; i < ulorig.length; i++) {\n                if (ul[j] == ulorig[i]) {\n                    found = true;\n                    // hey now ! the user kept this module's instance ... however did the order on the page change ? (prf_order + prf_instance_id) pairs\n                    if (j != i) {\n                        move[move.length] = j;\n                        move[move.length] = ul[j];\n                    }\n                }\n            }\n            if (found == false) {\n                // (prf_module_id + prf_order) pairs\n                add[add.length] = ul[j];\n                add[add.length] = j;\n            }\n        }\n\n        // delete the whole page if the userList is empty !\n        if (formObj.userList.length == 0) {\n            formObj.delete_page.value = \"1\";\n        }\n\n        formObj.remove.value = remove.toString();\n        formObj.move.value = move.toString();\n        formObj.add.value = add.toString();\n\n        return true;\n    }\n</script>\n\n<form method=\"post\" name=\"per_form\" action=\"");
      // Posts to the save-customize page; the browser submits only when validateForm and
      // setupForSubmit both return true.
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SAVE_CUSTOMIZE) );
      out.write("\" onSubmit='return (validateForm() && setupForSubmit())'>\n    <input type=\"hidden\" name=\"page_id\" value=\"");
      out.print( pageId );
      out.write("\">\n    <input type=\"hidden\" name=\"remove\" value=\"\">\n    <input type=\"hidden\" name=\"move\" value=\"\">\n    <input type=\"hidden\" name=\"add\" value=\"\">\n    <input type=\"hidden\" name=\"delete_page\" value=\"0\">\n    <p>\n        ");
 // The scripts above and below read availableList and userList on per_form, so the HTML written
 // here must supply both select lists.
 out.println(CustomizePage.getScreenHTML(fuzaoRequest,ctx,pageId,subMenu,ctx.getCompanyId(),((IUserData)ctx.getSecurityContext()).getUserId())); 
      // ulorig and alorig are filled once at load time and are the baseline that setupForSubmit
      // compares against.
      out.write("\n    </p>\n</form>\n<br>\n\n<script language='JavaScript'>\n    // setup variables upon load, that will be used for calculations upon the form's submission\n    var formObj = document.per_form;\n    var alorig = new Array(formObj.availableList.length);\n    var ulorig = new Array(formObj.userList.length);\n\n    for (i=0; i < formObj.availableList.length; i++) {\n        alorig[i] = formObj.availableList.options[i].value;\n    }\n    for (i=0; i < formObj.userList.length; i++) {\n        ulorig[i] = formObj.userList.options[i].value;\n    }\n</script>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 } 
// Closes the Body span on both the warning and the form paths.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from initialTime, which the early inline script set, up to this
      // point of rendering.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Timing failures are printed and swallowed, so they cannot send the page into the error
    // branch after the body is written.
    try
    {
            timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable exThr) {
        exThr.printStackTrace();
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

	/*******************************************************************************
	 *                                           ERROR TREATMENT                      *
	 *****************************************************************************/
		} // end of try block
		catch (Throwable exThr) {
			// By default the output is a script that moves the top window to the static error
			// page. Throwables that are not AustinException are logged.
			String noNavigationErrorDetails = 
  "<script language=\"JavaScript\">\n" +
  "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
  "</script>\n";

			String navigationErrorDetails = noNavigationErrorDetails;
			try {
				boolean isVisible = false;
        if (!(exThr instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", exThr);
        }
        // When exception_visible is "true" and ctx.isAustin() is true, the stack trace is shown
        // through UtilBean.showError in place of the default script.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) isVisible = true;
				if (isVisible) {
					CharArrayWriter charWriter = null;
					PrintWriter pwriter = null;
					charWriter = new CharArrayWriter(1000);
					pwriter = new PrintWriter(charWriter);
					exThr.printStackTrace(pwriter);
					navigationErrorDetails = UtilBean.showError(ctx, charWriter.toString());
					pwriter.close();
				}
			} catch(Throwable exThr1) {}
			finally{
					out.println(navigationErrorDetails);
			}
		}//end catch
		finally {
			// Order: clean up, close the Page span, switch to a transaction, dump the perf log,
			// commit. Any failure rolls back and is logged, and cleanUp runs once more either way.
			try{
		 ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();

        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
			}catch(Throwable exThr1) {
				ctx.getDBContext().rollback();
				exThr1.printStackTrace();
				Logger.getLogger("jsp.footer").error("Performance: rollback", exThr1);
			} finally {
				ctx.getDBContext().cleanUp();
			}
			// Removes the thread registration made at the start of the page body.
			FuzaoThread.unregisterThread();
		}//end finally

	// With no forward URL set on the GUI context, the request ends here with the written page.
	if (ctx == null || ctx.getGUIContext() == null || !ctx.getGUIContext().isJSPForwardSet() ) {
	
      out.write("\n");
      out.write("\n");
      out.write("\n");

		return;
	}	

	// pass the forward parameters on as a query string
	StringBuffer jspparams = new StringBuffer("");
           
	// Forward parameters become a query string in map iteration order: the first entry gets "?"
	// and the others "&", so {a=1, b=2} gives ?a=1&b=2 (order may differ). Keys and values are
	// appended as given.
	HashMap params = ctx.getGUIContext().getJSPForwardParams();
	if (null!= params && params.size()>0) {
		int i = 0;
		for ( Iterator it = params.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) it.next();
			String skey = (String) entry.getKey();
			String sval =  (String) entry.getValue();
            if ( i==0 ) {
    		    jspparams.append("?" + skey + "=" + sval + "");
           } else {
        	    jspparams.append("&" + skey + "=" + sval + "");
           }
        i++;
		}
	}
	// Drops the buffered page text so that only the forward target's output is sent.
	out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+jspparams.toString());

    } catch (Exception t) {
      // Buffered output is discarded and the page context's error handling takes over.
      if (out != null && out.getBufferSize() != 0) { 
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error err) {
      // errors pass through unchanged, any other throwable is wrapped
      throw err;
    } catch (Throwable t) {
      // Throwables that are neither Exception nor Error reach the caller wrapped in a
      // ServletException.
      throw new ServletException(t);
    } finally {
      // Flushes whatever remains in the buffer and returns the page context to the factory on
      // every exit, including the early login forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
