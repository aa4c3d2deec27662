/*
 * Serves the page that creates or edits a data source through a multi-step wizard, and writes the
 * whole HTML response itself. An unauthenticated user is forwarded to the login page. Otherwise
 * the request is checked for view privilege, the user's activity may be logged, and the HTML head
 * is written with session-timeout scripts and a click trail. Next come the wizard steps, which
 * share one data source bean held in the session. At the confirmation step that bean is inserted
 * or updated and an event is queued. Every request that gets past the login check ends the same
 * way: a performance footer, cleanup of the database context, and an optional forward that a
 * context component may have requested.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DataSourceEnum;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

public class data_source_create extends HttpJspBase {

  /**
   * Page constant for this screen. It selects the page URL, the privilege id (page id plus
   * "__view"), the menu, the activity-log entry and every performance-log label used below.
   */
  static int subMenu = ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/data_source_create.jsp#1 $";
  static final String cvsTagName = "$Name:  $";
    /**
     * Only _jspx_init reads or sets this flag, and it is set on the first call.
     */
    private boolean _jspx_inited = false;

    /**
     * Replaces the five HTML-significant characters with entities so a data source name or
     * exception text can be placed in result markup, and returns null for null. For example, a<b &
     * 'c' becomes a&lt;b &amp; &#39;c&#39;. The buffer is sized to the input and grows when
     * entities lengthen it.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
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
     * Synchronized so concurrent first requests flip the flag only once.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Handles one request. The outer try always flushes and releases the page context. The inner
     * try, which starts after the login check, always cleans up the database context, logs
     * performance and unregisters the thread.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession  session = null;
        JspWriter out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is replaced further down with Const.CHARSET_VALUE, while output is
            // still buffered.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session, an 8192-character buffer and autoflush. Because output is
            // buffered, out.clear() can discard what was written before each forward.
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
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n\n\n");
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

        // disable http 1.1 caching
        response.setHeader( "Pragma", "no-cache" );
        // An Expires value of -1 is not a valid date, so clients treat the response as already
        // expired.
        response.setHeader( "Expires", "-1" );
        response.setHeader( "Cache-Control", "no-cache" );

    out.write("\n\n");
    out.write("\n\n");

        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

    out.write("\n");

        AustinContext ctx;

        // Locking the session stops two concurrent requests of one session from each creating a
        // context and overwriting the other's. The bean is instantiated with this page's class
        // loader and kept in session scope under "ctx". A creation failure becomes a
        // ServletException.
        synchronized (session) {

            ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
            if (ctx == null){
                try {
                    ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

    out.write("\n");
 // A context that is not logged in stores the requested URI, after validateGotoURL, as the forward
 // target so that login can return here. It then clears the buffer and forwards to the login page.
 // Returning here skips the inner try, so none of its cleanup or performance logging runs.
 if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
            HttpServletRequest req =  new FuzaoRequest( request );
            String dest = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
            ctx.getGUIContext().setJSPForwardURL(dest);
    out.write("\n");
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            return;
            }
        try {
            // Paired with FuzaoThread.unregisterThread in the inner finally.
            FuzaoThread.registerJSP(ctx.getPageURL( subMenu ));
            FuzaoRequest task = new FuzaoRequest( request );

            // Resets the per-request performance log and opens the whole-page section, which the
            // inner finally closes. Header and Body sections are nested inside it.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL( subMenu ));

            // Because subMenu is this page's own constant and is none of the exempt pages listed,
            // the result depends only on hasAccess for this page's "__view" action.
            boolean NotAllowed =
                (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                 !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId( subMenu ) + "__view")) &&
                 (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                 (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                 (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                 (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

            // A page whose Austin-only flag is set is refused when ctx.isAustin() is false.
            // Together with NotAllowed this only marks the context invalid; the body check further
            // down acts on that mark.
            boolean isAustinOnlyPage = ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin();

            // help pages are never marked invalid
            if( (NotAllowed || isAustinOnlyPage) && ctx.getPageId( subMenu ).indexOf("HELP_") != 0 )
                ctx.setValid(false);

            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // Read once and used both to initialise a new data source and for the activity log.
            int COMPANY_ID = ctx.getCompanyId();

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
    // The footer script subtracts initialTime from the current time to report client-side
    // milliseconds. The same declaration written again a few lines below resets it.
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

    austin.menu.TopMenu2 menu;
    austin.menu.interfaces.IColorScheme colorScheme;
    StringBuffer menuHtml = new StringBuffer();

    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

            // Stopped in the footer to report server milliseconds and to feed the per-page
            // performance statistics.
            AustinTimer timer = new AustinTimer();
            // Splits the locale parameter on "_" into language, country and variant, and any part
            // that is missing stays "". For example, "fr_CA" gives Locale("fr","CA","") and "de"
            // gives Locale("de","",""). StringTokenizer skips empty tokens, so "en__X" gives
            // country "X", and an empty parameter yields an all-empty Locale.
            String locale = task.getParameter("locale");
            if( null != locale )
            {
                String countryCode = "";
                String languageCode = "";
                String country = "";
                java.util.StringTokenizer token = new java.util.StringTokenizer( locale, "_" );
                if( token.hasMoreTokens() )
                {
                    languageCode = token.nextToken();
                    if( token.hasMoreTokens() )
                    {
                        countryCode = token.nextToken();
                        if( token.hasMoreTokens() )
                        {
                            country = token.nextToken();
                        }
                    }
                }
                ctx.getLocaleContext().setLocale( new Locale( languageCode, countryCode, country ) );
            }

            // Bit 0 of the user's log flag enables activity logging: flag 3 (binary 11) logs and
            // flag 2 does not. The company recorded is the context's company when isAustin() is
            // true, and the user's own company otherwise.
            if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1 )
            {
                int USER_ID = ((IUserData) ctx.getSecurityContext()).getUserId();
                int userActivityCompanyId = ctx.isAustin() ? COMPANY_ID : ((IUserData) ctx.getSecurityContext()).getCompanyId();

                GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
                    USER_ID, userActivityCompanyId, subMenu, new java.util.Date()
                    ));
            }

            ctx.getLocalContext().setPage( subMenu );
            // The header section stays open until just before the body check.
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL( subMenu ));

            // Rebuilding the look here, before the stylesheet is written, lets the display_look
            // parameter change this very response.
            if (task.getParameter("display_look") != null)
                ctx.getGUIContext().buildLook( task.getParameter("display_look") );

    out.write("\n\n\n");
    out.write("<html>\n");
    out.write("<head>\n");
    out.write("<title>");
 out.print( Tools.displayTitle(ctx, subMenu)); 
    out.write("</title>\n");
    out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");

        out.print(Const.CHARSET_VALUE);
      
    out.write("\">\n");
    out.write("\n");

    out.print( UtilBean.getHeadFont());

    out.write("\n");
    out.write("<script src=\"/js/tools.js\"></script>\n");
    out.write("\n");

    out.write("\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
    out.write("\n");
    out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
    out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
    out.write("\n");
    out.write("<script>\n");
    out.write("function nyi() { alert('not yet implemented');}\n");
    out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
    out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
    out.write("Menu.prototype.showTimeout = 250;\n");
    out.write("Menu.prototype.closeTimeout = 250;\n");
    out.write("</script>\n");
    out.write("\n");
    out.write("\n");
 
    out.write("\n\n");
 out.print ( ctx.getGUIContext().getLook().getStyleSheet());

    out.write("\n\n");
 out.print(UtilBean.getAppFont( ctx ));

    out.write("\n\n");

/* ------------------------------------------------------------------------------------------
   Session Handling
   ------------------------------------------------------------------------------------------ */

    int intervalSecondsBeforeReset = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800); // max idle time before application times out

    // With the default of 1800 seconds the warning threshold is 300 seconds. The scripts then wait
    // (1800-300)*1000 = 1,500,000 ms and report 300/60 = 5 minutes. Integer division truncates, so
    // an interval of 100 gives 16 seconds and a message of 0 minutes.
    int resetWarning = intervalSecondsBeforeReset / 6;  // idle threshold on which we display the warning message

    // Both emitted functions check elapsed time since the last post against the threshold. Past
    // it, they ask to reset and submit a form to /blank.jsp: the IE4 variant uses a hidden iframe,
    // and the other variant uses a small centred popup that it closes again. Before the threshold,
    // each reschedules itself for the remaining time, threshold minus elapsed.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
 out.print ( resetWarning / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
 out.print ( resetWarning / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print ( (intervalSecondsBeforeReset - resetWarning)*1000 ) ;
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");

    // Writes the toolbar position markup from UtilBean. The dock bar script is loaded right after
    // it.
    out.print ( UtilBean.getToolbarPos(ctx) );

    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // build click trail

    StringBuffer pathHtml = new StringBuffer();

    // The click trail starts as one unlinked bold cell holding the current menu's main page name.
    menu = ctx.getMenu(subMenu);
    colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    menuHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    pathHtml.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pathHtml.append("<b><font color='#111111'>");
    pathHtml.append(menu.getMainPageName(ctx));
    pathHtml.append("</font></b></td>");

            // Walks up the parent chain. Each ancestor is put in front as a linked cell followed
            // by a separator image. A menu with no parent shows getName(), and the others show
            // getMainPageName. For example, C under B under A yields A, separator, B, separator,
            // C.
            while (menu.getParentMenu() != null)
                {
                  menu = menu.getParentMenu();

                  String subPathName = null==menu.getParentMenu()?menu.getName():menu.getMainPageName(ctx);


            // Prepends by starting a new buffer with the ancestor cell and separator, then
            // appending the trail built so far.
            StringBuffer tempMenu = pathHtml;
            pathHtml = new StringBuffer();

            pathHtml.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            pathHtml.append(ctx.getPageURL(menu.getMainPageId()));
            pathHtml.append("'><b><font color='#111111'>");
            pathHtml.append(subPathName);
            pathHtml.append("</font></b></a></td>");

            pathHtml.append( "<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>" );
            pathHtml.append(tempMenu);
            }

    // The finished trail is wrapped in a one-row table and later written into a JavaScript string
    // that replaces the parent window's path_of_active_page content.
    menuHtml.append(pathHtml);
    menuHtml.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages flagged as addable, the script records the page id. If the nested frames and their
 // LastVisitedModule instance exist, it adds a link entry whose HTML is passed through escapeForJS
 // because it sits inside a single-quoted script string.
 if (ctx.getPageAddFlag(subMenu)) { 
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
 out.print ( ctx.getPageId( subMenu ) ); 
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
 out.print ( subMenu ); 
    out.write("', '");
 out.print( StringUtils.escapeForJS(
                        "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                      + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu)
                      + "</td></a>"
                      )
                      ); 
    out.write("');\n           }\n        }\n    }\n");
 } 

    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 out.print( menuHtml.toString() ); 
    out.write("\";\n    }\n}\n\n</script>\n\n");

            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL( subMenu ));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL( subMenu ));

            // An invalid context gets a warning paragraph instead of the wizard. The flag is then
            // set back to true so the mark does not persist in the session context into later
            // requests.
            if( !ctx.isValid () )
            {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
            }
            else
            {
    out.write("\n");

    out.write("\n\n");
austin.selectBeans.SelectBeanManager selectBeansManager;

	austin.selectBeans.ISelectBean[] beans;
	austin.selectBeans.SelectDataSourceName selectDataSourceName;
	austin.selectBeans.SelectDataSourceType selectDataSourceType;
	austin.selectBeans.SelectDataSourceDetails selectDataSourceDetails;

    austin.selectBeans.BackLink link;

	// arguments
	String argDo = "-1";
	// Filled from the source_name parameter and possibly overridden by the bean's stored name
	// further down.
	String argExtendedDataSourceName = "";
	int argDataSourceId;
	String argEdit = "false";
	// -1 means no step is forced, and the manager keeps its own current step.
	int argWhichSequence = -1;

	// get data source
	austin.austinBeans.DataSourceBean dataSource = SessionBeanBasket.getDataSource(ctx);

	// Missing parameters fall back to "-1" for doit, "" for source_name and "false" for update.
	// source_id is passed through Checks.checkDataSourceId.
	argDo = StringUtils.checkString(task.getParameter("doit"), "-1");
	argExtendedDataSourceName = StringUtils.checkString(task.getParameter("source_name"), "");
	argDataSourceId = Checks.checkDataSourceId(task.getParameter("source_id"));
	argEdit = StringUtils.checkString(task.getParameter("update"), "false");

	// Editing an existing source with a valid id loads it into the session bean and jumps straight
	// to step 3.
	if (argDo.equals("edit_source") &&	// edit
		Checks.isDataSourceIdValid(argDataSourceId)) {
		dataSource.getById(argDataSourceId);
		argWhichSequence = 3;
	}

	// Starting a new source re-initialises the session bean for the current company and begins at
	// step 1. Because doit can hold only one value, at most one of the two branches runs.
	if (argDo.equals("new_source")) {	// new
		dataSource.init(ctx, COMPANY_ID);

		argWhichSequence = 1;
	}

   // All three step beans wrap the same session data source, so values entered at one step are
   // visible to the others and to the final insert or update.
   selectDataSourceName = new austin.selectBeans.SelectDataSourceName(ctx, dataSource);
    selectDataSourceType = new austin.selectBeans.SelectDataSourceType(ctx, dataSource);
    selectDataSourceDetails = new austin.selectBeans.SelectDataSourceDetails(ctx, dataSource);
    beans = new austin.selectBeans.ISelectBean[] {
    selectDataSourceName,
    selectDataSourceType,
    selectDataSourceDetails
    };

    selectBeansManager = new austin.selectBeans.SelectBeanManager(ctx, task, subMenu, " Data Sources", "add_new_feed", false, beans);

    // Only a positive step forces the manager. Otherwise the step it tracks from the request stays
    // in effect.
    if (argWhichSequence > 0) {
        selectBeansManager.setSequence(argWhichSequence);
    }

        // Built before rendering and written out after any confirmation result.
        link = new austin.selectBeans.BackLink(task);
	// data source descriptor
	String sourceName = StringUtils.checkString(
		dataSource.get(DataSourceEnum.SOURCE_NAME_ENUM.db), "-1");
	// A name already stored in the bean takes precedence. Only when the bean has none ("-1" after
	// checkString) is a non-empty source_name parameter copied into the bean. For example, bean
	// "Orders" with parameter "Sales" keeps "Orders", and an empty bean with "Sales" stores
	// "Sales".
	if (!sourceName.equals("-1")) {
		argExtendedDataSourceName = sourceName;
	} else if (!argExtendedDataSourceName.equals("")) {
		dataSource.set(DataSourceEnum.SOURCE_NAME_ENUM.db, argExtendedDataSourceName);
	}

    out.write("\n\n");
 // Renders whichever step is current, with this page's title and instruction text.
 out.print(selectBeansManager.render(subMenu,"Create Data Source","Provide the details about the data you would like Trigo to have. Regardless of the method you use, the information will be stored as a file with Trigo")); 
    out.write("\n\n");

// Step 4 is the confirmation, and only here is the bean written to the database.
if (selectBeansManager.isCurrentSequence(4)) { // confirmation

    // The bean's edit field being "true" selects an update, and any other value inserts. On
    // success both paths show a link to the data source console and queue the matching event. The
    // HTML message uses the escaped name, and the event text uses the raw name.
    if ( dataSource.edit.equals("true") ) { // if edit
        try {
            dataSource.update();

            out.println(
                UtilBean.showResultWithLink(ctx, "The data source '" + escapeHtml(argExtendedDataSourceName) +
                "' was updated successfully. Go to the ",
                ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE,
                " console for details/summary of all data sources.")
                );

                // queue the modification event
                Enqueue.enQueueDataSourceModified(ctx, "Datasource, " + argExtendedDataSourceName +
                ", was modified successfully.", argExtendedDataSourceName);
            } 
        catch (Exception exc) {
            // Update failures are shown with the exception passed to showError.
            out.println(
                UtilBean.showError(ctx, "There was an error updating this data source.", exc)
                );
            }
        } // end edit
	else { // insert
		try {
			dataSource.insert();
            out.println(
                UtilBean.showResultWithLink(ctx,
                "The data source '" + escapeHtml(argExtendedDataSourceName) + "' was added successfully. Go to the ",
                ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE,
                " console for details/summary of all data sources.")
            );

            // queue the addition event
            Enqueue.enQueueDataSourceAdded(ctx, "Datasource, " + argExtendedDataSourceName +
                ", was added successfully.", argExtendedDataSourceName);
        } catch (Exception exc) {
            // Insert failures show the escaped exception text inside the result message.
            out.println(
                UtilBean.showResult(ctx, "There was an error adding this data source: " + escapeHtml(exc.toString()))
            );
            }
        } // end else

    } // end confirmation 

    out.write("\n");
 out.print(link.displayBackTable(ctx)); 
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
 } // END VALID
            // Closes the body section that the header check opened, and runs for both the valid
            // and the invalid branch.
            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL( subMenu ) );

    // Client time is computed in the browser from initialTime, and server time is appended from
    // the timer. Any failure while stopping the timer or updating statistics is only printed, so
    // the footer is still written.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  try {
    timer.stop();
    out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
    AustinPerformance.update(subMenu,timer.getDiff());
  } catch (Throwable th) {
    th.printStackTrace();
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

        } catch (Throwable th) {

            // By default, any failure in the page replaces the rest of the output with a script
            // sending the top window to the static error page.
            String temp = "<script language=\"JavaScript\">" +
                "\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";
            try {
                // Only failures that are not an AustinException are logged here.
                if (!(th instanceof AustinException))
                    Logger.getLogger("jsp.footer").error("Not an AustinException", th);

                // When the exception_visible setting is "true" and ctx.isAustin() is true, the
                // stack trace is shown in place of the redirect script.
                if ("true".equals(Configuration.getValue( "exception_visible", "") )
                    && ctx.isAustin() )
                    {
                    CharArrayWriter buf = new CharArrayWriter(1000);
                    PrintWriter err = new PrintWriter(buf);
                    th.printStackTrace(err);
                    temp = UtilBean.showError(ctx, buf.toString());
                    err.close();
                    }
                }
            catch (Throwable ex2)
                { }
            finally {

    // Printed from finally so the redirect or error text is written even if building the message
    // failed; such failures are swallowed above.
    out.println( temp ); 
            }
        } finally {
            // The page section is ended before the dump so the total is included. The performance
            // log is then dumped inside a transaction and committed, or rolled back on failure.
            // cleanUp runs before and again after, in finally, so the database context is left
            // released either way.
            try {
                ctx.getDBContext().cleanUp();

                ctx.getPerfLog().end("Page::" + ctx.getPageURL( subMenu ) );
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            } catch(Throwable th) {
                ctx.getDBContext().rollback();
                th.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", th);
            } finally {
                ctx.getDBContext().cleanUp();
            }
            FuzaoThread.unregisterThread();
        }

        // A forward URL set on the GUI context during the request takes over the response. Its
        // stored parameters are appended as a query string, the first with "?" and the rest with
        // "&". For example, {a=1, b=2} adds "?a=1&b=2", in HashMap iteration order.
        if ((ctx == null) || (ctx.getGUIContext() == null) || !ctx.getGUIContext().isJSPForwardSet())
        {
    out.write("\n");
    out.write("\n");
    out.write("\n");
        }
        else
        {
            String addToDest = "";
            HashMap params = ctx.getGUIContext().getJSPForwardParams();
            if (null != params && params.size() > 0)
            {
                int index = 0;
                Set entries = params.entrySet();
                Iterator iterator = entries.iterator();

                while (iterator.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (index == 0)
                        addToDest += "?" + key + "=" + value + "";
                    else
                        addToDest += "&" + key + "=" + value + "";
                    index++;
                    }
                }
 // Clearing the buffer discards the page already written so that only the forward target's output
 // is sent.
 out.clear(); pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + addToDest);
        }

        } catch (Exception ex) {
            // Exceptions from anywhere in the page clear any buffered output and go to the
            // container's error handling. Errors are rethrown unchanged, and other throwables are
            // wrapped in a ServletException.
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            throw err;
        } catch (Throwable th) {
            throw new ServletException(th);
        } finally {
            // Flushes remaining buffered output and always releases the page context obtained at
            // the start.
            if (out instanceof JspWriterImpl)  ((JspWriterImpl)out).flush();


            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    } // _jspService
 }
