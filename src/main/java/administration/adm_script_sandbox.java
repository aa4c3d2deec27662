/*
 * Serves an administration page where a user types a script and optional input text, posts the
 * form back to the same page, and sees compile errors, runtime errors and captured output in the
 * response. _jspService sends an unauthenticated session to the login page. It then checks the
 * view privilege, logs the visit and writes the page head with session-timeout scripts and a
 * breadcrumb trail. When access is allowed, it builds the form controls, fills them from the
 * request, compiles the editor text and runs it inside a database transaction with out, in, err
 * and wrn bound. The session-scoped ctx object is shared by every step, and finally blocks close
 * the timing spans, the DB cleanup and the thread registration opened at the start, after which a
 * pending forward URL, if set, replaces the rendered output.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.interpreter.engine.Script;
import austin.interpreter.engine.ScriptError;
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
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.EditorPaneCtrl;
import austin.web.webobjects.controls.ExpressionBuilderCtrl;
import austin.web.webobjects.controls.InputCtrl;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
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
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * The only instance state is the one-time init flag, so every request's work happens in local
 * variables inside _jspService.
 */
public class adm_script_sandbox extends HttpJspBase
{
  /**
   * Page identifier that keys every lookup of this page's URL, id, title, menu item, flags and
   * view privilege, and is recorded as the visited page in user-activity log entries.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX;

	//-- Version control stuff
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/adm_script_sandbox.jsp#1 $";
	static final String cvsTagName = "$Name$";
 	/**
 	 * Set once by _jspx_init under that method's lock, so concurrent first requests pass through
 	 * the check one at a time.
 	 */
 	private boolean _jspx_inited = false;
    /**
     * Called at the start of every request; after the first call it only reads the flag.
     */
    public final synchronized void _jspx_init() throws JasperException {
    if(!_jspx_inited) {
    _jspx_inited = true;
  }
  }
  /**
   * Handles one request: authentication and privilege checks, page head, the sandbox form and
   * script run, footer, then cleanup and an optional forward. The writer is buffered, which is
   * what lets the later out.clear() calls drop already written text before a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
             throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-byte buffer and autoflush; the session and writer taken from
      // this context are used for the rest of the request.
      pageContext = _jspxFactory.getPageContext(this, request, response, "",true,8192,true);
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
                                                        out.write("\n\n");
                                         out.write("\n");
                                                        out.write("\n");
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
                                                    out.write("\n");
                                                // These three headers keep the browser from showing
                                                // a cached copy, so each submission reaches the
                                                // server and runs the script again.
                                                response.setHeader("Pragma","no-cache");
                                                response.setHeader("Expires","-1");
                                                response.setHeader("Cache-Control","no-cache");
                                                    out.write("\n\n");
                                          out.write("\n\n");
                                               // Replaces the first content type so the response
                                               // charset matches Const.CHARSET_VALUE, the same
                                               // value written into the meta tag of the head.
                                               response.setContentType("text/html; charset=" +  Const.CHARSET_VALUE);
                                out.write("\n");
                        AustinContext ctx;
                        // Locking on the session makes the lookup-and-create of ctx atomic per
                        // session, so two concurrent requests from one session cannot each create
                        // and store a separate context.
                        synchronized (session) {
    				ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
    				if (ctx == null){
        				try {
    // Beans.instantiate loads the class through this page's class loader; any failure becomes a
    // ServletException, which the outermost catch hands to handlePageException.
    ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
}
catch (Exception exc) {
    throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", exc);
}
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
}
}
                                out.write("\n");
                                            // An unauthenticated security context goes to the
                                            // login page instead of rendering anything.
                                            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
                                            {
                                                FuzaoRequest fSecurityRequest = new FuzaoRequest(request);
                                                String originalGotoURL = fSecurityRequest.getRequestURI();
                                                // The request URI is passed through validateGotoURL
                                                // and the result stored as the forward URL on the
                                                // GUI context before the login forward.
                                                String gotoURL = ctx.getGUIContext().validateGotoURL(originalGotoURL);
                                                ctx .getGUIContext().setJSPForwardURL(gotoURL);
                                    out.write("\n");
                                   // Drops anything already buffered so the forwarded login page
                                   // starts with an empty response; the return skips the inner try
                                   // below, which has not started, while the outermost finally
                                   // still releases the page context.
                                   out.clear();
                                   pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                                   return;
                                            }

                                // Everything up to the footer runs inside this try; its catch
                                // turns any failure into a redirect script, and its finally always
                                // ends the timing span, cleans up the DB context and unregisters
                                // the thread.
                                try
                                {
                                     // register this thread for use by the FuzaoThread class
                                     FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                                     // Request wrapper through which every parameter below
                                     // (locale, display_look and the form fields) is read.
                                     FuzaoRequest fRequest = new FuzaoRequest(request);

                                     // Reset then begin opens the outer "Page::" timing span,
                                     // which the finally block ends before dumping the log.
                                     ctx.getPerfLog().reset();
                                     ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                                     // true if the user lacks the view privilege for this page

                                      boolean noPrivilege =
                                        (  (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                                        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) );

                                      // noPrivilege ends true only when the page is neither the
                                      // no-privilege nor the sign-out page, the user lacks the
                                      // "<pageId>__view" action, and the page is not one of the
                                      // four exempt pages listed; a user holding the view action
                                      // always gets false here.
                                      noPrivilege = noPrivilege && !(
                                            ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                                              ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view")
                                            )
                                        ||  subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                                        ||  subMenu == ResourceList.PAGE_OBJ_RENDERER
                                        ||  subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                                        ||  subMenu == ResourceList.PAGE_OBJ_SIGN_OUT );

                                     // True only for a page flagged for isAustin() users when the
                                     // current user is not one. If either this or noPrivilege is
                                     // set and the page id does not start with "HELP_", the
                                     // context is marked invalid, so the body shows a warning
                                     // instead of the sandbox.
                                     boolean austinOnly = ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin();

                                     // make invalid if the privilege is missing or the page is Austin-only and the user is not Austin
                                     if ((noPrivilege || austinOnly))
                                             if(ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                                                   ctx.setValid(false);

                                    // remember the current sub menu
                                    ctx.getGUIContext().setCurrentSubMenu(subMenu);

                                    // Company id of the context; the activity log uses it for
                                    // isAustin() users, while other users are logged with the
                                    // company from their own user data.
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
                                                        // initialTime holds the client start time that the
                                                        // footer script subtracts to report client-side
                                                        // milliseconds.
                                                        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                                                                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                                                    // Server-side timer started here and stopped in the
                                                    // footer; its difference is written into the page
                                                    // and recorded for this page id.
                                                    AustinTimer austinTimer = new AustinTimer();

                                                /* save locale, if specified */
                                                if (null != fRequest.getParameter("locale")) {
                                                    // A value such as "en_US_WIN" splits on underscores
                                                    // into language "en", country "US" and variant
                                                    // "WIN"; missing parts stay empty, so "fr" gives a
                                                    // locale with only a language. StringTokenizer skips
                                                    // empty tokens, so "en__X" yields country "X" rather
                                                    // than a variant.
                                                    String localeString = fRequest.getParameter("locale");

                                                    String language          = "";
                                                    String country           = "";
                                                    String variant           = "";

                                                    StringTokenizer tok = new StringTokenizer( localeString, "_" );

                                                    if (tok.hasMoreTokens())
                                                    {
                                                        language      = tok.nextToken();

                                                        if (tok.hasMoreTokens())
                                                        {
                                                            country  = tok.nextToken();

                                                            if (tok.hasMoreTokens())
                                                            {
                                                                variant = tok.nextToken();
                                                            }
                                                        }
                                                    }

                                                    /* set the locale instance */
                                                    ctx.getLocaleContext().setLocale(new Locale(
                                                        language, country, variant));
                                                }

                                                // Only bit 0 of the user's log flag decides logging:
                                                // a flag of 3 logs the visit, a flag of 2 does not.
                                                if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
                                                {
                                                    // The record holds the user id, a company id, this
                                                    // page id and the current time, and is inserted
                                                    // through the same ctx.
                                                    GenSecLogUseractivity newLog =
                                                        new GenSecLogUseractivity(
                                                        ((IUserData)ctx.getSecurityContext()).getUserId(),
                                                        (ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId()),
                                                        subMenu,
                                                        new Date() );
                                                    GenSecLogUseractivityTable.insert(ctx, newLog );
                                                }


                                                 // The page is set and the header timing span opened
                                                 // before the head is written; the span is ended
                                                 // after the breadcrumb script.
                                                 ctx.getLocalContext().setPage(subMenu);
                                                 ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                                                 // A display_look parameter rebuilds the look before
                                                 // its style sheet, colors and paragraphs are used
                                                 // further down.
                                                 if (null != fRequest.getParameter("display_look"))
                                                     ctx.getGUIContext().buildLook(fRequest.getParameter("display_look"));
                    out.write("\n\n\n<html>\n<head>\n<title>");
                    out.print( Tools.displayTitle(ctx, subMenu) );
                    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                    out.print( Const.CHARSET_VALUE );
                    out.write("\">\n\n");
                    out.print( UtilBean.getHeadFont() );
                    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                                                        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                                 out.write("\n\n");
                        out.print(ctx.getGUIContext().getLook().getStyleSheet());
                                out.write("\n\n");
                    out.print( UtilBean.getAppFont(ctx) );
                    out.write("\n\n");
 int interval = 0;
                                int timeoutwarninterval = 0;
                                String propertyToSearchFor = "max_inactive_interval";
                                int defaultInactiveSeconds = 30 * 60; // THIS IS IN SECONDS!!!

                                // Session lifetime in seconds from the max_inactive_interval
                                // setting, with 30 * 60 = 1800 passed to checkInt as the default.
                                interval = StringUtils.checkInt(Configuration.getValue(propertyToSearchFor),
							                                          defaultInactiveSeconds);

                                //Show a timeout warning one sixth of the session before it expires.
                                //The warning is to let the user extend their session with the server.
                                timeoutwarninterval = interval / 6;
                                    // The numbers printed into this script come from interval: for
                                    // 1800 seconds, timeoutwarninterval is 300, every threshold
                                    // and timer is (1800 - 300) * 1000 = 1500000 ms, and the
                                    // prompt says 300 / 60 = 5 minutes. If less time has passed
                                    // since the last post, the timer is rescheduled for the
                                    // remaining difference.
                                    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                    out.print( (timeoutwarninterval / 60) );
                                    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    // The popup path writes a small window holding the reset form
                                    // and a confirm prompt, and on confirmation reschedules the
                                    // check in the opener window.
                                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                    out.print( (timeoutwarninterval / 60) );
                                    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    // Browsers flagged IE4 submit the reset form into a hidden
                                    // iframe; all others use the popup path.
                                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( ((interval-timeoutwarninterval) * 1000) );
                                    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    out.print( UtilBean.getToolbarPos(ctx));
                                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                                                         // Breadcrumb built as table cells:
                                                         // path_of_active_page holds the table wrapper and
                                                         // path_of_active_page_link the cells, which grow
                                                         // leftward as each parent is visited.
                                                         StringBuffer path_of_active_page      = new StringBuffer();
                                                         StringBuffer path_of_active_page_link = new StringBuffer();
                                                         /* create trail of active path */

                                                         TopMenu2 pItem = ctx.getMenu(subMenu);
                                                         // The current menu item's color scheme supplies the
                                                         // separator image placed between breadcrumb cells.
                                                         IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(pItem.getColorSchemeName());

                                                         path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                                                         path_of_active_page_link.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                                                         path_of_active_page_link.append("<b><font color='#111111'>");
                                                         path_of_active_page_link.append(pItem.getMainPageName(ctx));
                                                         path_of_active_page_link.append("</font></b></td>");
                                                         // Each pass prepends a linked cell for the parent
                                                         // plus a separator in front of the cells built so
                                                         // far. For a chain Root > Admin > Sandbox the result
                                                         // is the Root link, a separator, the Admin link, a
                                                         // separator, then this page's unlinked bold name.
                                                         while(pItem.getParentMenu() != null ) {
                                                            pItem = pItem.getParentMenu();

                                                            String menuItemName = null;

                                                            // The topmost item has no parent and is shown by
                                                            // getName; intermediate items use getMainPageName.
                                                            if ( null == pItem.getParentMenu() )
                                                                menuItemName = pItem.getName();
                                                            else
                                                                menuItemName = pItem.getMainPageName(ctx);

                                                            // Keeping the old buffer and appending it after the
                                                            // new cells is what puts each ancestor to the left
                                                            // of its children.
                                                            StringBuffer path_of_active_page_old = path_of_active_page_link;
                                                            path_of_active_page_link = new StringBuffer();
                                                            path_of_active_page_link.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL( pItem.getMainPageId() ) + "'><b><font color='#111111'>");
                                                            path_of_active_page_link.append(menuItemName);
                                                            path_of_active_page_link.append("</font></b></a></td>");
                                                            path_of_active_page_link.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                                                            path_of_active_page_link.append(path_of_active_page_old);
                                                         }

                                                         path_of_active_page.append(path_of_active_page_link);
                                                         path_of_active_page.append("</tr></table>");
                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages with the add flag register themselves in the left frame's last-visited list; the
 // link HTML is escaped for a JavaScript string literal before being printed.
 if (ctx.getPageAddFlag(subMenu)) {
                            StringBuffer bookmarkLink = new StringBuffer();
                            bookmarkLink.append("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL( subMenu ) + "\">");
                            bookmarkLink.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle( subMenu ) + "</td></a>");


                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print( ctx.getPageId(subMenu) );
                                // The script walks top.frames[0].frames[0].frames[0] and calls
                                // addLink only when each frame and LastVisitedModule.instance
                                // exist, so a page opened outside that frame set skips the step
                                // without error.
                                out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print( subMenu );
                                out.write("', '");
                    out.print( StringUtils.escapeForJS(bookmarkLink.toString()) );
                                out.write("');\n           }\n        }\n    }\n");
 }
                                // The breadcrumb HTML, built with single-quoted attributes, is
                                // inserted inside a double-quoted JavaScript string and replaces
                                // the parent window's path_of_active_page element when both exist.
                                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    out.print( path_of_active_page.toString() );
                                out.write("\";\n    }\n}\n\n</script>\n\n");
                                                 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                                                 ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                                                // An invalid context shows only a warning paragraph;
                                                // setValid(true) clears the flag so it does not
                                                // carry over to the next page served with this
                                                // session's context.
                                                if(!ctx.isValid()) {
                                                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
                                                    out.println("You do not have privilege to access this page.<br>");
                                                    out.println(ctx.getGUIContext().getLook().endParagraph());
                              ctx.setValid(true);
                                            } else {
                    out.write("\n");
out.write("\n\n\n");

                // The form named sandbox holds three controls: the expression builder, the 15-row
                // script editor and the 4-row input pane whose text becomes the script's in
                // variable.
                Form form = new Form(ctx, "sandbox");

                ExpressionBuilderCtrl builder = new ExpressionBuilderCtrl(ctx, "builder", "");
                form.addCtrl(builder);

                EditorPaneCtrl editor = new EditorPaneCtrl(ctx, "editor", "");
                editor.setRows(15);
                form.addCtrl(editor);

                EditorPaneCtrl stdIn = new EditorPaneCtrl(ctx, "script_input", "");
                stdIn.setTitle("Script Input Pane");
                stdIn.setRows(4);
                form.addCtrl(stdIn);

                // The builder's keyup handler runs the JavaScript string that editor.setValueExp
                // returns for the builder's value expression.
                builder.addJSEventHandler(InputCtrl.ONKEYUP, new JSEventHandler(editor.setValueExp(builder.getValueExp())));

                // Must follow adding all three controls and precede reading the editor's value, or
                // the posted script and input would not be seen.
                form.populateCtrls(fRequest);

                // One-column table with empty header arrays; each addRow below gives one row
                // holding a control's HTML and its usage note.
                TableBean tb = new TableBean(fRequest, ctx, ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX, "Editor", 1, Const.JAVA_LANG_STRING_EMPTY_ARRAY, Const.JAVA_LANG_STRING_EMPTY_ARRAY);

                tb.addRow
                (new String[] {
                    builder.toString()
                });
                tb.addRow
                (new String[] {
                    stdIn.toString() + " (Input will be bound to the <b>in</b> scripting variable)"
                });
                tb.addRow
                (new String[] {
                    editor.toString() + " (Use <tt><b>out.writeln(...)</b></tt> to output script objects or variables)"
                });


                    // The form posts back to this same page, so a submit reruns the whole request
                    // with the edited script.
                    out.write("\n\n<form name=sandbox method=post action=\"");
                    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX) );
                                out.write("\" onsubmit='return true'>\n");
                    out.print( tb.displayTable() );
                                out.write("\n\n<span id=result>\n");

                // Execute scripts
                String expression = ((InputCtrl)editor).getValue();

                // Stays null unless the editor holds non-empty text and compilation succeeds; a
                // null script skips the run and the output section, so an empty editor only
                // redisplays the form.
                Script script = null;
                if(expression != null && expression.length() > 0)
                {
                    StringReader sr = new StringReader(expression);

                    // build up a log of where errors occur
                    ArrayList errors = new ArrayList();

                    // getScript receives the errors list to fill with ScriptError entries; on the
                    // framework's exception the message and those entries are printed in a
                    // bordered table and script stays null.
                    try
                    {
                        // compile the script
                        script = Script.getScript(ctx, sr, false, errors);
                    }
                    catch (AustinException e)
                    {
                        out.println("<b>Compile Time Error:</b><br><table border=1 width=\"100%\"><tr><td>");
                        out.println(e + "<br>");

                        // toArray with a zero-length array returns a new ScriptError array sized
                        // to the list.
                        ScriptError[] serrs = (ScriptError[])errors.toArray(new ScriptError[0]);

                        for(int i = 0; i < serrs.length-1; i++)
                            out.println(serrs[i] + "<br>");
                        out.println("</td></tr></table>");
                    }
                }

                if(script != null)
                {
                    // Collects what the script writes to out; it is shown after the run whether
                    // the run succeeded or failed, so output produced before a runtime error still
                    // appears.
                    StringBuffer _stdOutb = new StringBuffer(); // stdout buffer

                    // map of scripting variables to current execution  call
                    HashMap _callScope = new HashMap();
                    // out is a PrintWriter with autoflush, wrapping an AdmScriptSandboxClosure
                    // built from this page and the _stdOutb buffer.
                    _callScope.put("out", new PrintWriter(new AdmScriptSandboxClosure(this, _stdOutb), true));

                    // in reads the input pane's text line by line through a BufferedReader over a
                    // StringReader.
                    _callScope.put("in", new BufferedReader(new StringReader(((InputCtrl)stdIn).getValue())));

                    // err and wrn both go to the shared Const.SYSTEM_ERR_PW writer rather than
                    // into the page.
                    _callScope.put("err", Const.SYSTEM_ERR_PW);
                    _callScope.put("wrn", Const.SYSTEM_ERR_PW);

                    // The script runs inside its own transaction: commit after a normal run,
                    // rollback on the framework's exception. Any other throwable skips both and
                    // reaches the outer catch, whose finally still calls cleanUp.
                    try
                    {
                        ctx.getDBContext().useTransaction();

                        // Records the run time under "SandBox::Script::run"; endIteration is
                        // skipped when the run throws.
                        ctx.getPerfLog().beginIteration("SandBox::Script::run");

                        // run the compiled script
                        script.run(ctx, _callScope);

                        ctx.getPerfLog().endIteration("SandBox::Script::run");
                        ctx.getDBContext().commit();
                    }
                    catch (AustinException e)
                    {
                        // Rolls back before printing so database writes made by the failed script
                        // are discarded.
                        ctx.getDBContext().rollback();
                        out.println("<b>Runtime Error:</b><br><table border=1 width=\"100%\"><tr><td>");
                        out.println(e + "<br>");
                        out.println("</td></tr></table>");
                    }

                    // display stdout
                    out.println("<br><b>Output:</b><br><table border=1 width=\"100%\"><tr><td>");
                    // The buffer text is placed inside a pre block as-is.
                    out.println("<pre>" + _stdOutb.toString() + "</pre>");
                    out.println("</td></tr></table>");
                }


                    out.write("\n</span>\n\n");
                                                // A single Run button whose onclick submits
                                                // document.sandbox; its label comes from the
                                                // ADMINISTRATION_MAP_RUN_SCRIPT resource.
                                                ButtonList buttonList = new ButtonList();
                                                buttonList.addButton
                                                (UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.ADMINISTRATION_MAP_RUN_SCRIPT),
                                                     "onclick=\"document.sandbox.submit();return false;\"", true));
                                                // The look renders this page's scroller around the
                                                // button list, and the list itself is printed after
                                                // it.
                                                out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
                    out.println( buttonList.toString());
                    out.write("\n\n\n");
                                     out.write("\n");
                                     out.write("\n");
                                     out.write("\n");
                                     out.write("\n\n\n<!-- start footer -->\n\n");
                            } // end if(ctx valid)

                                           // Ends the body span on both the warning and the
                                           // sandbox branch.
                                           ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                    // The footer script computes client time from initialTime; the server part is
                    // appended by the println below.
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                // Any failure stopping the timer or recording performance is only printed to
                // standard error, so it never triggers the error redirect.
                try {
                  austinTimer.stop();

                  out.println(
                   "sPerformance += \"[Server (ms): "
                   + austinTimer.getDiff()
                   + "]\";");

                   // Records the server-side duration in milliseconds for this page id.
                   AustinPerformance.update(subMenu, austinTimer.getDiff());

                 }
                 catch (Throwable e)
                 {
                    e.printStackTrace();
                 }
                    out.write("\n// alert(sPerformance);\n</script>\n\n");
                           // The look's bottom row closes the visible page before the body and
                           // html tags.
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
                         catch ( Throwable th )
                         {
                            // The default response to a failure is a script that sends the top
                            // window to the static error page; the finally below prints it in
                            // every case.
                            String errorMessage = "<script language=\"JavaScript\">\n" +
							                "top.document.location.href = \"" +
							                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
							                "</script>\n";
                            try {
                                // The framework's own exceptions are not logged here; any other
                                // throwable is logged under "jsp.footer".
                                if (!(th instanceof austin.error.AustinException))
                                {
                                    Logger.getLogger("jsp.footer").error("Not an AustinException",th);
                                }

                                // Only when exception_visible is "true" and the user passes
                                // isAustin() is the redirect replaced by the stack trace rendered
                                // through UtilBean.showError.
                                if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
                                {
                                    CharArrayWriter carray = new CharArrayWriter(1000);
                                    PrintWriter  npw = new PrintWriter(carray);
                                    th.printStackTrace(npw);
                                    errorMessage = UtilBean.showError(ctx, carray.toString());
                                    npw.close();
                                }
                            } catch(Throwable e) {}
                            finally
                            {
                                // Printed even when logging or formatting the stack trace failed,
                                // since that failure is swallowed by the empty catch.
                                out.println(errorMessage);
                            }
                        } finally {
						     // After the page's DB work is cleaned up, the "Page::" span is ended
						     // and the log dumped inside a fresh transaction; a failure there is
						     // rolled back and logged, and cleanUp runs again either way.
						     try
                             {
								ctx.getDBContext().cleanUp();
								ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
								ctx.getDBContext().useTransaction();
								ctx.getPerfLog().dump();
								ctx.getDBContext().commit();
						     }
                              catch (Throwable ie)
                              {
                                ctx.getDBContext().rollback();
                                ie.printStackTrace();
                                Logger.getLogger("jsp.footer").error("Performance: rollback",ie);
                              }
                              finally
                              {
                    			 ctx.getDBContext().cleanUp();
                              }
                            // Unregisters the thread registered by registerJSP at the start, on
                            // success or failure.
                            FuzaoThread.unregisterThread();
                        }

                    // verify if the foward URL was set, and if so, forward to GotoURL
                    if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()) )
                    {
                      // A forward URL set on the GUI context during the request takes over from
                      // the rendered output: parameters are appended, the buffer cleared and the
                      // request forwarded.
                      StringBuffer GotoParams = new StringBuffer("");

                      HashMap p = ctx.getGUIContext().getJSPForwardParams ();

                      // A null or empty parameter map adds nothing to the URL.
                      if ((null != p) && (p.size() > 0))
                      {
                        // append the forward parameters to the URL
                        java.util.Iterator tt = p.entrySet().iterator();
                        int cur = 0;
                        while (tt.hasNext())
                        {
                           Map.Entry me = (Map.Entry)tt.next();
                           String cKey = (String) me.getKey();
                           String cVal = (String) me.getValue();

                           // The first parameter is joined with "?" and the rest with "&", so a
                           // map {a=1, b=2} gives "?a=1&b=2" in the map's iteration order.
                           if (cur == 0)
                              GotoParams.append("?" + cKey + "=" + cVal +"");
                           else
                              GotoParams.append("&" + cKey + "=" + cVal +"");

                           cur++;
                        }

                      }

                      // Clearing discards the page written so far; this only works because the
                      // writer is buffered and nothing was flushed yet.
                      out.clear();
                      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + GotoParams.toString());
                    }
                    else
                    {
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    }
      } catch (Exception ex) {
              // Clears any buffered output before the page context's error handling takes over;
              // Errors are rethrown unchanged and any other throwable is wrapped in a
              // ServletException.
              if ( out != null && out.getBufferSize() != 0) {
              		out.clearBuffer();
              }
              if (pageContext != null) {
              		pageContext.handlePageException(ex);
             }
      } catch (Error error) {
          throw error;
      } catch (Throwable t) {
          throw new ServletException(t);
      } finally {
      	// Flushes remaining buffered output and returns the page context to the factory on every
      	// path, including the login forward.
      	if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
        }
      	  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
