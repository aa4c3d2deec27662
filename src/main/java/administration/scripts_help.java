/*
 * Renders a help page listing the scripts console and script sandbox entries, each shown only when
 * the signed-in user may view it. _jspService first finds or creates the session-scoped context
 * bean, forwards unauthenticated users to the login page, and checks the page's own access rules.
 * It then writes the HTML head: session-timeout scripts, breadcrumbs and an optional "my links"
 * entry. The body is either a privilege warning or the two gated paragraphs, followed by timing
 * output. A finally block cleans up database state and saves the performance log. Only after that
 * may a pending forward be performed.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 Script sandbox help
*/
 public  class scripts_help extends HttpJspBase {


  /**
   * Resource id of this page, used as the key for its URL, title, id, access checks, activity
   * logging, menu lookup and performance timing.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SCRIPTS_PAGES;


    public scripts_help( ) {
    }
    private boolean _jspx_inited = false;
    /**
     * Sets the initialised flag on the first call and does nothing else; synchronized so
     * concurrent first requests read the flag consistently.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {
            JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
	Object page = this;

	try {
	    _jspx_init();
	    _jspxFactory = JspFactory.getDefaultFactory();
	    response.setContentType("text/html;charset=ISO-8859-1");
	    // Arguments request a session and an 8192-character buffer with auto-flush. The buffer
	    // lets out.clear() discard already written output before the forwards below, as long as it
	    // has not been flushed.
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

      // Three headers ask browsers and proxies not to cache the page, because its content depends
      // on the session and its privileges.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control", "no-cache");

	    out.write("\n\n");
	    out.write("\n\n");
	    // Sets the content type again, this time with the configured charset value instead of the
	    // fixed one used when the page context was created.
	    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	    out.write("\n");



     austin.context.AustinContext ctx = null;
     // Locking the session keeps two concurrent requests of the same session from each creating a
     // context bean. All pages then share the one context stored under "ctx".
     synchronized( session ) {
         ctx = (austin.context.AustinContext)pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE);
         if ( ctx == null ) {
             try {
                 ctx = (austin.context.AustinContext)
                     java.beans.Beans.instantiate( this.getClass().getClassLoader(), "austin.context.AustinContext" );
             } catch (Exception ex) {
                 throw new ServletException(" Cannot create bean of class " +
                 "austin.context.AustinContext", ex );
             }
             pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
         }
     }
     // An unauthenticated user's request URI is validated and remembered as the forward target for
     // after login. The buffer is then cleared and control forwarded to the login page. The return
     // skips the rest, but the outer finally still releases the page context.
     out.write("\n"); if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
				  HttpServletRequest rrq = new FuzaoRequest(request);

			 String gotoURL = ctx.getGUIContext().validateGotoURL( rrq.getRequestURI() );
			 ctx.getGUIContext().setJSPForwardURL( gotoURL );
   out.write("\n");
   out.clear();
    pageContext.forward(
         Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

    	return;

    } try {
    // Registers this page with the current thread; the matching unregisterThread call is in the
    // finally block below, so it runs even when rendering throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    final HttpServletRequest rq = new FuzaoRequest(request);
    // The performance log is reset and a page-level timer started; that timer is ended in the
    // finally block before the log is dumped.
    ctx.getPerfLog().reset();     ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // Check access
    boolean isValid = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
        || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
        || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
        || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        || subMenu == ResourceList.PAGE_OBJ_RENDERER
        || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;

    // A page flagged as Austin-only additionally requires ctx.isAustin(), even when the access
    // check passed.
    boolean isAustinRequired = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    // help pages stay accessible
    if (( isValid && !isAustinRequired ) || ctx.getPageId(subMenu).indexOf("HELP_") == 0) {
    }
    else {
        // Reached when access fails and the page id does not start with "HELP_". For example, an
        // id such as "HELP_X" skips this even without privilege. The invalid flag later swaps the
        // body for a warning.
        ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Company id of the context, used below as the logged company when the user is an Austin user.
    int cmpId = ctx.getCompanyId();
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
    // Server-side timer for the whole render; it is stopped near the end and its difference is
    // printed and saved per page.
    AustinTimer tp_timer = new AustinTimer();

	if ( null != rq.getParameter("locale") )
    {
       String lcode = rq.getParameter("locale");

       String ucountry  = "";
       String ulanguage = "";
       String uvariant  = "";

       // Splits the locale parameter on "_" into language, country and variant. "fr_CA" gives
       // ("fr", "CA", ""). StringTokenizer merges adjacent delimiters, so "en__X" gives country
       // "X", and an empty value gives an all-empty Locale.
       java.util.StringTokenizer stringtokenizer = new java.util.StringTokenizer(lcode, "_");
       if(stringtokenizer.hasMoreTokens()) {

           String s1 = stringtokenizer.nextToken();

           // ulanguage is the first token
           ulanguage = s1;
           if ( stringtokenizer.hasMoreTokens() ){

               s1 = stringtokenizer.nextToken();

               // ucountry is the second token
               ucountry = s1;
               if ( stringtokenizer.hasMoreTokens() ){

                   s1 = stringtokenizer.nextToken();

                   // uvariant is the third token
                   uvariant = s1;
               }
           }

       }
	   ctx.getLocaleContext().setLocale( new java.util.Locale(ulanguage, ucountry, uvariant) );

    }

    // Bit 0 of the user's log flag turns on activity logging. Each view inserts one row with user
    // id, company, page id and the current time.
    if ( (((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1 ) {
        int user_id = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
        // Austin users are logged under the context's current company, other users under their own
        // company.
        int log_comp_id = ctx.isAustin() ? cmpId : ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
        austin.gendb.GenSecLogUseractivity activity = new austin.gendb.GenSecLogUseractivity(
          		user_id,
                log_comp_id,
                subMenu,
                new java.util.Date()
        );
        austin.gendb.GenSecLogUseractivityTable.insert(ctx,activity);
    }
    ctx.getLocalContext().setPage(subMenu);

           // Header timer, ended once the breadcrumb script has been written.
           ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    if ( null != rq.getParameter("display_look") ) {
        // A display_look parameter rebuilds the look before any of the look's stylesheet or
        // paragraphs are written.
        ctx.getGUIContext().buildLook( rq.getParameter("display_look") );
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

    // reset session code
    int trigo_logout_timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int trigo_logout_warning = trigo_logout_timeout / 6;

    // Two client-side variants refresh the session. The IE4 one submits a form into a hidden
    // iframe, while the other opens a small popup whose form submits after confirmation. Each
    // reschedules itself for the remaining time when called early.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print(trigo_logout_warning / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print(trigo_logout_warning / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((trigo_logout_timeout-trigo_logout_warning)*1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
     // create breadcrumbs on the fly

    StringBuffer sb = new StringBuffer();
    StringBuffer connective = new StringBuffer();

    // Breadcrumbs start from this page's menu and walk up through parent menus. Each parent's
    // linked cell and separator is put in front of the text built so far. For C under B under A,
    // this yields A > B > C, with only C unlinked and shown by page name.
    austin.menu.TopMenu2 menuLoop         = ctx.getMenu(subMenu);
    austin.menu.interfaces.IColorScheme cs = ctx.getGUIContext().getColorScheme( menuLoop.getColorSchemeName() );

    sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    connective.append(

    "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" +
    "<b><font color='#111111'>" +

         menuLoop.getMainPageName(ctx) +
                         "</font></b>" +
   "</td>"

     );
    while ( null != menuLoop.getParentMenu() ) {

		menuLoop = menuLoop.getParentMenu();
		// The top-level menu shows its plain name, while intermediate menus show their main page
		// name.
		String name = null != menuLoop.getParentMenu() ? menuLoop.getMainPageName(ctx) : menuLoop.getName();

		StringBuffer newLetters = new StringBuffer();
        newLetters.append(

    "<td valign='middle' nowrap style='font-size:7pt'>" +
    "<a target=rightframe href='" + ctx.getPageURL(menuLoop.getMainPageId()) +
           "'><b><font color='#111111'>" +
           name +
    "</font></b>" +
    "</a>" +
    "</td>" +
    "<td valign='middle'>" +
      cs.getSeparatorImgTag(ctx) +
     "</td>"

     );
    // Appending the previous text after the new cell, then making the result the new connective,
    // is what puts outer menus to the left.
    newLetters.append(connective);

    connective = newLetters;

    }
    sb.append(connective);
    sb.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged as addable, a link cell is built and passed, JavaScript-escaped, to the left
// frame's LastVisitedModule.addLink. This happens only when every nested frame and that object
// exist.
if ( ctx.getPageAddFlag(subMenu) ) {
 String lnk = new StringBuffer()
.append("<a class=popupMenu target=rightframe href=\"")
.append(ctx.getPageURL(subMenu))
.append("\">")
.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
.append(ctx.getPageTitle(subMenu))
.append("</td></a>")
.toString();


    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu);
    out.write("', '");
    out.print(StringUtils.escapeForJS(lnk));
    out.write("');\n           }\n        }\n    }\n");
 }

    // The breadcrumb table is written into the parent window's path_of_active_page element if the
    // parent has one.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( sb.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // Resetting the flag after the warning matters because the context lives in the session;
    // otherwise the next page viewed would also show the warning.
    if ( !ctx.isValid()  ) {
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page."+"<br>");
   out.println(ctx.getGUIContext().getLook().endParagraph());
   ctx.setValid(true);
    } else {
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    // Built from the request here and rendered as the back-navigation table after the two
    // paragraphs.
    austin.selectBeans.BackLink backBean = new austin.selectBeans.BackLink(rq); // back navigation stuff
    out.write("\n");

	// Only value 1 renders the paragraph; 2 marks a denied check and shows nothing. The scripts
	// console and sandbox entries are gated independently by their own view rights.
	int canDisplay = 0;
	if ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SCRIPTS_CONSOLE__view) ) {
		canDisplay = 1;
	} else {
	    canDisplay = 2;

	}

 if ( canDisplay == 1 ) { 
    out.write("\n");
    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE,ctx.getPageTitle(ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE),ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE,rq));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE));

    out.write("\n");
    out.print(ctx.getGUIContext().getLook().endParagraph());
    out.write("\n");
 }
    out.write("\n");

	// Reset before the second check so the first result cannot carry over.
	canDisplay = 0;
	if ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_SCRIPT_SANDBOX__view) ) {
		canDisplay = 1;
	} else {
	    canDisplay = 2;

	}

 if ( canDisplay == 1 ) { 
    out.write("\n");
    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX,ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX),ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX,rq));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX));

    out.write("\n");
    out.print(ctx.getGUIContext().getLook().endParagraph());
    out.write("\n");
 }
    out.write("\n");
    out.print(backBean.displayBackTable(ctx));
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
 } //if isValid
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    // Client time is measured from initialTime set in the head; the server time is appended below.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Stopping the timer and saving the figure sit in their own try, so a failure here is only
    // printed and does not trigger the error-page handler.
    try {
      tp_timer.stop();

    out.println("sPerformance += \"[Server (ms): " + tp_timer.getDiff() + "]\";");

    // Saving performance topic
    AustinPerformance.update(subMenu, tp_timer.getDiff());

    } catch (Throwable ignore) {
        ignore.printStackTrace();
    }

    out.write("\n// alert(sPerformance);\n</script>\n\n");

	// Bottom row of the look is written for both valid and invalid renders.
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

   } catch (Throwable t) {
	 	// Default error output redirects the top window to the static error page. Only exceptions
	 	// other than AustinException are logged. When exception_visible is "true" and the user is
	 	// an Austin user, the stack trace is shown instead. Any failure while preparing this is
	 	// swallowed, and the finally still prints whatever content was set.
	 	String errorMessageContent = "<script language=\"JavaScript\">\n" +
	 		"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	 		"</script>\n";
        try {
	        if (!(t instanceof  austin.error.AustinException)) {
	 			Logger.getLogger("jsp.footer" ).error("Not an AustinException", t);
	 		}

			String exceptionVisible = austin.util.Configuration.getValue("exception_visible","");

			if ("true".equals(exceptionVisible) && ctx.isAustin()) {
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter      pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				errorMessageContent = UtilBean.showError(ctx, caw.toString());
				pw.close();
			}
        } catch ( Throwable ignoreExc1 ) {
        } finally {
			out.println(errorMessageContent);
        }
   } finally {
	   // Cleans database state, ends the page timer, then dumps the performance log inside a fresh
	   // transaction and commits it. On any failure the transaction is rolled back and logged, and
	   // cleanUp runs again either way.
	   try {
	       ctx.getDBContext().cleanUp();

	   	   ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	   	   ctx.getDBContext().useTransaction();
		   ctx.getPerfLog().dump();
		   ctx.getDBContext().commit();
	   } catch (Throwable ignoreExc2) {
	   	ctx.getDBContext().rollback();
        ignoreExc2.printStackTrace();
	    Logger.getLogger("jsp.footer" ).error("Performance: rollback", ignoreExc2);
	   } finally {
	       ctx.getDBContext().cleanUp();
	   }

	   // Matches the registerJSP call at the start of the try, so the thread is unregistered on
	   // both normal and failed renders.
	   FuzaoThread.unregisterThread();
   }
    // A forward requested during rendering runs only after cleanup. Its parameters become a query
    // string with "?" before the first pair and "&" before the rest. {a=1, b=2} gives "?a=1&b=2",
    // in HashMap iteration order.
    if ( ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()) {
	        StringBuffer PPURL = new StringBuffer("");

			java.util.HashMap hm = ctx.getGUIContext().getJSPForwardParams();
			if (null != hm && hm.size() > 0) {
                int cnt = 0;
				java.util.Set s = hm.entrySet();
				java.util.Iterator it = s.iterator();

				while (it.hasNext()) {
					java.util.Map.Entry me = (java.util.Map.Entry)it.next();
					String key   = (String)me.getKey();
					String value = (String)me.getValue();

                    if ( 0 == cnt ) {
				        PPURL.append( new StringBuffer().append("?")
                                                        .append(key)
                                                        .append("=")
                                                        .append(value)
                                                        .append("")
                                                        .toString());
                    }
                    else {
    			        PPURL.append( new StringBuffer().append("&")
                                                        .append(key)
                                                        .append("=")
                                                        .append(value)
                                                        .append("")
                                                        .toString());
                    }
                    cnt ++;
				}
			}
            // Clears buffered page output so only the forwarded resource's output is sent.
            out.clear();
		    pageContext.forward( new StringBuffer()
                                      .append(ctx.getGUIContext().getJSPForwardURL())
                                      .append(PPURL.toString())
                                      .toString());
    } else {
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    }
        } catch (Exception t) {
            // Buffered output is discarded before the container's page-exception handling takes
            // over.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Flushes remaining output and returns the page context to the factory on every path,
            // including the early return to the login page.
            if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
                ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
