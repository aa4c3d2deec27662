/*
 * Serves the catalog access-privilege console as an HTML page built from one session-scoped
 * AustinContext. The request is handled in a fixed order: find or create that context, send
 * unauthenticated users to the login page, check the page's view privilege, then write the header
 * scripts, a breadcrumb path, the CatalogAccessConsole table with its buttons and web-action
 * forms, and a timing footer. Access failures do not stop the request; they set the context's
 * valid flag, which the body branch reads and then resets. A finally block always closes the
 * performance log, commits or rolls back the database context and unregisters the thread. A
 * forward that was requested on the context during rendering is carried out last.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.FuzaoThread;
import austin.web.webactions.gen.DeleteCtrAccessPrvWA;
import austin.web.webactions.gen.EditCtrAccessPrvWA;
import austin.web.webactions.gen.NewCtrAccessPrvWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 *  Console page for catalog access privileges.
 */
public class ctr_access_console extends HttpJspBase
{
    /**
     * Page id used for every lookup on the context: URL, title, page id, menu, access check and
     * activity logging.
     */
    private static int subMenu = ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE;

    public ctr_access_console()
    {}

    private boolean _jspx_inited = false;

    /**
     * Sets the flag on the first call and does nothing else, so calling it on each request costs
     * only the monitor lock.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;


        try
        {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();

            
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments ask for no error page URL, a session, an 8192-character output buffer
            // and auto-flush; the buffering is what lets the later clear and forward calls discard
            // output already written.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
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
            out.write("\n");
            out.write("\n\n");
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
    
    // These headers keep the browser from caching the page, so each visit runs the login and
    // privilege checks again.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");


            out.write("\n\n");
            out.write("\n\n");
            
    // This replaces the ISO-8859-1 type set above; the change still applies because output is
    // buffered and the response has not been committed yet.
    response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

            out.write('\n');

    AustinContext austinContext = null;
    // Locking on the session ensures that two concurrent requests from one user cannot each create
    // a context and overwrite the other's "ctx" attribute.
    synchronized (session)
    {
        austinContext = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        
        if (austinContext == null)
        {
            // Beans.instantiate uses this class's loader to create the context, and any failure is
            // wrapped in a ServletException naming the class.
            try {austinContext = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");}
            catch (Exception ex) {throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", ex);}
            pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
        }
    }


            out.write('\n');

    // When the security context is not valid, the requested URI is stored as the URL to return to
    // after login, and the login page is shown instead.
    if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid())
    {
        FuzaoRequest fuzaoRequest = new FuzaoRequest (request);
        String redirectURL = austinContext.getGUIContext().validateGotoURL( fuzaoRequest.getRequestURI() );
        austinContext.getGUIContext().setJSPForwardURL(redirectURL);
        
        out.write('\n');
        // Clearing discards the newlines buffered so far, so the forward starts from an empty
        // response.
        out.clear();
        pageContext.forward( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
        
        // Returning here skips the inner try, so the thread registration, the performance log and
        // the database commit below are never started; the outer finally still releases the page
        // context.
        return;
    }

    try  {
    // Registered on the current thread here and unregistered in the finally block of this try,
    // whatever happens while rendering.
    FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest (request);
    // Reset first so this request's timings begin clean; the "Page::" section opened here is
    // closed in the finally block.
    austinContext.getPerfLog().reset();
    austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

    //check access
    boolean hasNoAccess = false;
    // The action checked is the page id followed by "__view"; for a page id P the lookup is
    // "P__view". Denial counts only when the page is not the no-privilege or sign-out page and is
    // not one of the four pages exempted in the inner test.
    if ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
        (!((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId( austinContext.getPageId(subMenu) + "__view" ))) )
        if ( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
           hasNoAccess = true;

    // Access is also lost when the page is flagged as Austin-only and the current user is not an
    // Austin user.
    boolean debugFlagFlag = (!austinContext.getPageAustinOnlyFlag(subMenu) || austinContext.isAustin());
    if (hasNoAccess || !debugFlagFlag )
        if ( austinContext.getPageId(subMenu).indexOf("HELP_") != 0)
            austinContext.setValid(false);

    austinContext.getGUIContext().setCurrentSubMenu(subMenu);
    int companyId = austinContext.getCompanyId();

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
            out.write('\n');
            out.write('\n');
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // initialTime is read by the closing footer script to report the client-side load time
            // in milliseconds.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    austin.gendb.GenSecLogUseractivity genSecLogUseractivity = null;
    // The server time reported in the footer is measured from this point until timer.stop near the
    // end of the body.
    AustinTimer timer = new AustinTimer();

    // The parameter is split on underscores into at most language, country and variant; "en_US"
    // gives "en", "US" and "", and a bare "fr" leaves both country and variant empty.
    if (null != fuzaoRequest.getParameter("locale"))
    {
        String localeStr = fuzaoRequest.getParameter("locale");
        String lang = "";
        String country = "";
        String var = "";
        StringTokenizer st = new StringTokenizer(localeStr, "_");
        if (st.hasMoreTokens())
        {
            lang = st.nextToken();
            if (st.hasMoreTokens())
            {
                country = st.nextToken();
                if (st.hasMoreTokens())
                    var = st.nextToken();
            }
        }
        Locale l = new Locale(lang, country, var);
        austinContext.getLocaleContext().setLocale(l); 
    }

    // Only bit 0 of the user's log flag turns on activity logging; a flag of 3 logs, while a flag
    // of 2 does not.
    if ((1 & ((IUserData) austinContext.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData) austinContext.getSecurityContext()).getUserId();
        // Austin users are logged under the company selected on the context, and other users under
        // the company in their own user data.
        int dbCompanyId = austinContext.isAustin() ? companyId : ((IUserData) austinContext.getSecurityContext()).getCompanyId();
        genSecLogUseractivity = new austin.gendb.GenSecLogUseractivity(userId, dbCompanyId, subMenu, new java.util.Date());
        // One row is inserted per page view, holding the user, the company, this page id and the
        // current time.
        austin.gendb.GenSecLogUseractivityTable.insert(austinContext, genSecLogUseractivity);
    }

    austinContext.getLocalContext().setPage(subMenu);
    austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));

    // The look is rebuilt before the header is written, so the style sheet and paragraphs of this
    // same response already use the requested look.
    if (null != fuzaoRequest.getParameter("display_look"))
    {
        austinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

            out.write("\n");
            out.write('\n');
            out.write("\n");
            out.write("<html>\n<head>\n<title>");
            out.print( Tools.displayTitle(austinContext, subMenu) );
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(austin.util.Const.CHARSET_VALUE );
            out.write("\">\n\n");
            out.print(austin.jspTools.UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print( austinContext.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print( austin.jspTools.UtilBean.getAppFont(austinContext) );
            out.write("\n\n");

  // The session length in seconds comes from configuration, with 1800 passed as the default; the
  // warning is raised one sixth earlier, so 1800 gives a reloadDelta of 300.
  int maxInactiveInterval = austin.util.StringUtils.checkInt( austin.util.Configuration.getValue("max_inactive_interval"), 1800);
  int reloadDelta = maxInactiveInterval / 6; // warn a sixth of the timeout before logging out

            // Each threshold below is (maxInactiveInterval - reloadDelta) * 1000 milliseconds;
            // with 1800 this is 1,500,000 ms, and the prompt reads "5 minutes" because 300 / 60 is
            // 5.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print( reloadDelta / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            // Subtracting the time since the last post schedules the next check for the moment the
            // threshold is reached, rather than a full interval later.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            // Browsers outside the IE4 branch get a small popup that writes its own reset form and
            // confirm prompt; after a reset, that popup re-arms the check on the opener.
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print( reloadDelta / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            // The IE4 branch instead writes a hidden iframe and a GET form aimed at it, so
            // submitting the reset does not navigate the visible page.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (maxInactiveInterval - reloadDelta) * 1000 );
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(austin.jspTools.UtilBean.getToolbarPos(austinContext));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // The breadcrumb begins with the current page as the last, full-width cell; each parent found
    // is put in front of the cells already built.
    StringBuffer titlePath = new StringBuffer();
    StringBuffer tpath = new StringBuffer();
    austin.menu.TopMenu2 tm2 = austinContext.getMenu(subMenu);
    // The color scheme is taken from the current page's menu and supplies the separator image
    // between crumbs.
    austin.menu.interfaces.IColorScheme cs = austinContext.getGUIContext().getColorScheme(tm2.getColorSchemeName());
    titlePath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    tpath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tpath.append("<b><font color='#111111'>");
    tpath.append(tm2.getMainPageName(austinContext));
    tpath.append("</font></b></td>");

    // With current page C under B under A, the first pass gives "B sep C" and the second gives "A
    // sep B sep C", so the path reads from the root down.
    while (tm2.getParentMenu() != null)
    {
        tm2 = tm2.getParentMenu();
        // The top-level menu, which has no parent, is shown by its own name; every other level
        // shows its main page name and links to that page.
        String mainPageName = null == tm2.getParentMenu() ? tm2.getName() : tm2.getMainPageName(austinContext);
        StringBuffer tpath_old = tpath;

        tpath = new StringBuffer();
        tpath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        tpath.append(austinContext.getPageURL(tm2.getMainPageId()));
        tpath.append("'><b><font color='#111111'>");
        tpath.append(mainPageName);
        tpath.append("</font></b></a></td>");

        tpath.append("<td valign='middle'>" + cs.getSeparatorImgTag(austinContext) + "</td>");
        tpath.append(tpath_old);
    }
    titlePath.append(tpath);
    titlePath.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // Pages with the add flag set register themselves as a link in the left frame's
  // LastVisitedModule, after checking that each nested frame and object exists.
  if (austinContext.getPageAddFlag(subMenu))
  {
    String html = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">" +
                  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                  + austinContext.getPageTitle(subMenu) + "</td></a>";

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( austinContext.getPageId(subMenu) );
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu );
            out.write("', '");
            // The link markup is escaped for JavaScript because it is placed inside a
            // single-quoted script string.
            out.print( austin.util.StringUtils.escapeForJS(html) );
            out.write("');\n           }\n        }\n    }\n");

  }

            // The breadcrumb table is written into the parent document's path_of_active_page
            // element, and only when the parent has such an element.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( titlePath.toString() );
            out.write("\";\n    }\n}\n\n</script>\n\n");
austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

    // False when the privilege check above denied access; the warning then replaces the console.
    if (!austinContext.isValid())
    {
        out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(austinContext.getGUIContext().getLook().endParagraph());

        // Setting the flag back is needed because the context lives in the session; left false, it
        // would also block the user's next page.
        austinContext.setValid(true);
    }
    else
    {

            out.write("\n");
            out.write('\n');
            out.write('\n');
// The console writes straight to this page's writer and reads request parameters through
// fuzaoRequest, so its output appears at this point in the page.
IConsole console = (new trigo_console.security.CatalogAccessConsole(austinContext, fuzaoRequest, out, subMenu));

    // The table form is opened, filled and closed in this order, so display runs inside the form
    // that start and end produce.
    console.startTableForm();
    console.display();
    console.endTableForm();

    BackLink backLink = new BackLink(fuzaoRequest);
    ButtonList buttonList = new ButtonList();
    buttonList.addButton( austinContext, backLink );
    buttonList.addButton((new NewCtrAccessPrvWA(austinContext, -1)).getSubmit(true));
    // backLinkTo adds this console's URL and title to the back chain, so the edit and new forms
    // return here; the delete form keeps the chain that existed before.
    BackLink backLinkTo = backLink.addNewLink(Tools.getURL( austinContext, subMenu ), console.getTitle(), "");

            out.write("\n\n");
 // The reload form is written after the table form has been closed.
 console.displayReloadForm();

            out.write("\n\n");
            out.print(austinContext.getGUIContext().getLook().getScroller(subMenu, buttonList));

            out.write("\n");
            out.print(buttonList);

            out.write("\n\n");
            out.print(EditCtrAccessPrvWA.getFormAndJS(austinContext, backLinkTo));

            out.write("\n");
            out.print(NewCtrAccessPrvWA.getFormAndJS(austinContext, backLinkTo));

            out.write("\n");
            out.print(DeleteCtrAccessPrvWA.getFormAndJS(austinContext, backLink));

            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");


    } // isValid

austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));

            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // A failure while timing or updating the statistics is printed and swallowed, so the footer and
 // closing tags are still written.
 try { 
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        // The server time in milliseconds is recorded against this page id as well as being shown
        // in the client script.
        AustinPerformance.update(subMenu, timer.getDiff());
    } catch (Throwable ex) {
        ex.printStackTrace();
    }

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

    } catch (Throwable th) {
        // The default response to a failure is a script that moves the top window to the static
        // error page.
        String errorMsg = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +  Tools.getURL( austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" + "</script>\n";

        try {
            if (!(th instanceof AustinException) )
                Logger.getLogger("jsp.footer").error("Not an AustinException", th);
            // The stack trace replaces the redirect only when configuration sets exception_visible
            // to "true" and the user is an Austin user.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin())
            {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                th.printStackTrace(pw);
                errorMsg = UtilBean.showError(austinContext, caw.toString());
                pw.close();
            }
        } catch (Throwable th2) {
        } finally {
            // Printed from the finally block, so the redirect or trace is written even if logging
            // or formatting fails; such failures are swallowed.
            out.println(errorMsg);
        }
    } finally {
        try {
            // The first cleanup releases the page's database work before the performance log is
            // closed and dumped.
            austinContext.getDBContext().cleanUp();
            austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
            // The dump runs between useTransaction and commit, so any database work it does is
            // committed together or rolled back together on failure.
            austinContext.getDBContext().useTransaction();
            austinContext.getPerfLog().dump();
            austinContext.getDBContext().commit();
        } catch (Throwable th) {
            austinContext.getDBContext().rollback();
            th.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", th);
        } finally {
            // Cleanup runs again whether the commit succeeded or the rollback ran, leaving no
            // resources held by the context.
            austinContext.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
    }
// A forward requested on the GUI context during rendering is carried out only after the finally
// block, so the database work is already committed.
if ((null != austinContext) && (null != austinContext.getGUIContext()) && (austinContext.getGUIContext().isJSPForwardSet()) )  {
    StringBuffer params = new StringBuffer("");
    java.util.HashMap jspForwardParams = austinContext.getGUIContext().getJSPForwardParams();
    // Parameters are joined into a query string: the first gets "?" and the rest "&", so a = 1 and
    // b = 2 give "?a=1&b=2"; the order follows the HashMap's iteration.
    if ( (null != jspForwardParams) && (jspForwardParams.size() > 0) )   {
        java.util.Iterator iterator = jspForwardParams.entrySet().iterator();
        int i = 0;
        while (iterator.hasNext())
        {
            java.util.Map.Entry me = (java.util.Map.Entry)iterator.next();
            String key = (String)me.getKey();
            String value = (String)me.getValue();
            if (i == 0)
                params.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
            else
                params.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
            i++;
        }
    }

    // The forward needs the response to be uncommitted; clear throws once any part of the
    // 8192-character buffer has been flushed, and that exception goes to the catch below.
    out.clear();
    pageContext.forward( austinContext.getGUIContext().getJSPForwardURL() + params.toString() );
    return;
}

            out.write('\n');
            out.write('\n');
            out.write('\n');
        }
        catch (Exception ex)
        {
            // Buffered output is dropped before handlePageException so a partial page is not sent
            // ahead of its error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        }
        catch (Error error)
        {
            // Errors are rethrown unchanged; any other throwable is wrapped in a ServletException.
            throw error;
        }
        catch (Throwable t)
        {
            throw new ServletException(t);
        }
        finally
        {
            // This runs on every path, including the login return and the forward, so buffered
            // output is flushed and the page context is always handed back to the factory.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
