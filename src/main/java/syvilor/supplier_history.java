/*
 * Renders an events calendar page for the signed-in user, in the application's common page frame.
 * A context object is kept in the session under "ctx" and carries security, GUI, locale, database
 * and performance-log state for every step. The single service method runs in a fixed order: it
 * fetches or creates that context and sends users with no valid login to the login page. It then
 * checks page access, applies locale and activity logging, and writes the head, session-timeout
 * script, breadcrumb path, calendar form and footer timing. Database cleanup and the performance
 * dump run in finally blocks, and a forward stored in the GUI context, when set, replaces the
 * rendered output at the end.
 */
package syvilor;

import austin.error.AustinException;
import austin.event.EventXML;
import austin.event.EventsCalendar;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

public
class supplier_history
    extends HttpJspBase
{
    /**
     * Page identifier for this page; it is the key for the page URL, the access check, the
     * breadcrumb menu, activity logging and per-page performance figures.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SUPPLIER_HISTORY;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_report/jsp/supplier_history.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    public supplier_history( )
    {
    }

    /**
     * Set once by _jspx_init; nothing else reads it, so the init call has no other effect.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests flip the flag only once; it is called at the start
     * of every request and is idle after the first.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Handles one request end to end; every early exit, including the login forward's return,
     * still passes through the outer finally that flushes output and releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments request an empty error-page URL, a session, an 8192-character output
            // buffer and auto-flush; the buffer is what lets later out.clear() calls discard text
            // before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                                        "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;


            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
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
 // No-cache headers make the browser refetch the page, so the access checks and calendar data
 // reflect each request.
 response.setHeader("Pragma","no-cache"); response.setHeader("Expires","-1"); response.setHeader("Cache-Control","no-cache");
            out.write("\n\n");
            out.write("\n\n");

      // Replaces the ISO-8859-1 content type set above with the application's configured charset,
      // which the meta tag in the head repeats.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);


            out.write("\n");
   austin.context.AustinContext ctx = null;
// Locking on the session means concurrent requests from one session see or create a single shared
// context instead of each storing its own.
synchronized (session) {
			ctx = (austin.context.AustinContext)pageContext.getAttribute(
					"ctx",
					PageContext.SESSION_SCOPE);
			if (ctx == null){	
				try {
					// Created through the bean loader with this class's class loader; both
					// exception paths are wrapped in ServletException, so a missing context class
					// fails the request.
					ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
					} catch (ClassNotFoundException exc) {
					throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
				} catch (Exception exc) {
					throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
				}
				// Stored in session scope so every later request from this session reuses the same
				// context and its login state.
				pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
			}
		}
            out.write("\n");

    // An invalid security context means the user is not logged in; the requested URI is saved as
    // the forward target so login can return here.
    if (!ctx.getSecurityContext().isValid())
    {
        String goToURL = ctx.getGUIContext().validateGotoURL(new austin.appsvr.current.context.FuzaoRequest(request).getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(goToURL);


            out.write("\n");

    // Clearing drops the newlines already buffered, because a forward needs an uncommitted
    // response.
    out.clear();
    
	pageContext.forward(""+austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
	// Skips all rendering; the outer finally still releases the page context.
	return;
    }
    else
    {


  // Everything that renders the page sits in this try so any failure becomes the error-page script
  // and the finally still cleans up the database and deregisters the thread.
  try 
  {
    // registering the current thread
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // Resetting the per-request performance log before the outer "Page::" timer starts keeps
    // measurements from earlier requests in this session out of the dump.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	austin.appsvr.current.context.FuzaoRequest __austin_req = new austin.appsvr.current.context.FuzaoRequest(request);

	// Denied only when the user lacks the "<pageId>__view" action and the page is not one of the
	// listed pages that skip the check.
	boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
		(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
		(!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))) &&
		(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
		(subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && 
		(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

	// A page flagged for the internal company's users is blocked for anyone for whom isAustin() is
	// false.
	boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

	// help pages stay accessible
	boolean pageAllowed = true;
	if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_")!=0){
        // Marks this request only as denied. The body shows a warning instead.
        pageAllowed = false;
    }

	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	// Company shown in the session context; it is used as the logged company when the user is an
	// internal user.
	int subCompanyId = ctx.getCompanyId();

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

    // Timer starts here, so the server time reported in the footer covers header and body
    // rendering but not the context and access setup above.
    AustinTimer pageTimer = new AustinTimer();

    // locale given as language_country_variant
    if (null != __austin_req.getParameter("locale"))
    {
        String localeParm = __austin_req.getParameter("locale");
        String country = "";
        String language = "";
        String variant = "";
        // Tokens are taken in order language, country, variant; for "fr_CA" the variant stays
        // empty, and for an empty parameter all three stay empty.
        StringTokenizer st = new StringTokenizer(localeParm, "_");
        if (st.hasMoreTokens()) {
            language = st.nextToken();
            if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }
        // The locale is set on the session context, so it persists for later pages too, not just
        // this request.
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // user activity logging
    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // Internal users are logged against the company they are viewing; everyone else against
        // their own company.
        int logCompanyId = ctx.isAustin() ? subCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

    // The header timer is ended just before the body timer begins, splitting the page time in the
    // performance log.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before its stylesheet is written below, so the
    // change shows on this response.
    if (null != __austin_req.getParameter("display_look"))
        ctx.getGUIContext().buildLook(__austin_req.getParameter("display_look")); 


            out.write("\n\n\n");


            out.write("<html>\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx, subMenu) );
            out.write("</title>\n");
            out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print( Const.CHARSET_VALUE );
            out.write("\">\n\n");
            out.print( UtilBean.getHeadFont() );
            out.write("\n");
            out.write("<script src=\"/js/tools.js\"></script>\n\n");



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
            out.write("\n\n");


            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print( UtilBean.getAppFont(ctx) );
            out.write("\n\n");
   // Falls back to 1800 when the setting is missing or not a number; the script below treats the
   // value as seconds, multiplying by 1000 for milliseconds and dividing by 60 for minutes.
   int reset_session_minutes = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
   // With the default 1800 this gives 300, so the prompt appears after 1800-300 = 1500 seconds
   // (1,500,000 ms) and the message says 300/60 = 5 minutes.
   int reset_session_minutes_warning_time = reset_session_minutes/6; // seconds, 1/6 of time
            out.write("\n");
            out.write("<script language=\"JavaScript\">\n");
            out.write("\n");
            out.write("\n");
            out.write("    setLastPostTime();\n");
            out.write("    function resetTrigoSessionIE4()\n");
            out.write("    {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
            out.write(")\n");
            out.write("        {\n");
            out.write("            if (window.confirm(\"Your session will time-out in ");
            out.print( reset_session_minutes_warning_time / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))\n");
            out.write("            {\n");
            out.write("                var f = document.reset_session_form;\n");
            out.write("                f.submit();\n");
            out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
            out.write(");\n");
            out.write("            }\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            out.write("    function resetTrigoSessionPopup(a) {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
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
            out.print( reset_session_minutes_warning_time / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
            out.write("            reset_session_window.document.writeln('    {');\n");
            out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
            out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
            out.write(");');\n");
            out.write("            reset_session_window.document.writeln('    }');\n");
            out.write("            reset_session_window.document.writeln('<\\/script>');\n");
            out.write("            reset_session_window.document.writeln('</body></html>');\n");
            out.write("            reset_session_window.close();\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            // IE4 browsers submit a hidden form into a zero-size iframe to keep the session alive;
            // others get a small popup that asks and submits, then reschedules the check in the
            // opener.
            out.write("    if (IE4)\n");
            out.write("    {\n");
            out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
            out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
            out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
            out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
            out.write(");\n");
            out.write("    }\n");
            out.write("    else\n");
            out.write("    {\n");
            out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( 1000*(reset_session_minutes-reset_session_minutes_warning_time ) );
            out.write(");\n");
            out.write("    }\n");
            out.write("</script>\n");
            out.write("\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
            out.write("\n");
            out.print( UtilBean.getToolbarPos(ctx) );
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


	// menuDisplayer holds the finished breadcrumb table; label is rebuilt on each loop pass with
	// the parent prepended.
	StringBuffer menuDisplayer = new StringBuffer();
	StringBuffer label = new StringBuffer();

    // menu displayer
   austin.menu.TopMenu2 current = ctx.getMenu(subMenu);
   // The separator image between breadcrumb entries comes from the colour scheme named by this
   // page's menu.
   austin.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(current.getColorSchemeName());
	menuDisplayer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	// final page
	label.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	label.append("<b><font color='#111111'>");
	label.append(current.getMainPageName(ctx));
	label.append("</font></b></td>");
	// Walks up the menu chain prepending each parent as a link; for page C under B under A the
	// result is A link, separator, B link, separator, C in bold without a link.
	while (current.getParentMenu() != null ){
        // get more menu
        current = current.getParentMenu();
        // parent of parent
        String parentlabel = (current.getParentMenu() == null) ? current.getName() : current.getMainPageName(ctx);
	    // The old label is kept so the new parent cell can go in front of it.
	    StringBuffer tmp =label;
	    label = new StringBuffer();
	    label.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	    label.append(ctx.getPageURL(current.getMainPageId() ));
	    label.append("'><b><font color='#111111'>");
	    label.append(parentlabel);
	    label.append("</font></b></a></td>");
	    label.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
	    label.append(tmp);
	}
	menuDisplayer.append(label);
	menuDisplayer.append("</tr></table>");


            // These JavaScript variables are declared empty here; this page does not assign the
            // extra and title ones.
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages flagged for adding register a link in the left frame's last-visited module, if that frame
 // chain exists in the browser.
 if (ctx.getPageAddFlag(subMenu)) { 
   String table = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + 
      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
      ctx.getPageTitle(subMenu) + "</td></a>"; 

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( ctx.getPageId(subMenu) );
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu );
            out.write("', '");
            // The link HTML is escaped for a single-quoted JavaScript string, since it holds
            // quotes of its own.
            out.print( austin.util.StringUtils.escapeForJS(table) );
            out.write("');\n           }\n        }\n    }\n");
 } 

            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            // The breadcrumb is placed in the parent window's path_of_active_page element; the
            // table markup uses only single quotes, so it fits inside the double-quoted string.
            out.print( menuDisplayer.toString() );
            out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // When access was denied the body is replaced by a warning, but the header, footer and cleanup
    // still run.
    if (pageAllowed)
    {

            out.write("\n");
            out.write("\n\n");


    // back link
    new BackLink(__austin_req);
    // end back link

        int doit = StringUtils.checkInt(__austin_req.getParameter("doit"), -1);
        // Missing or non-numeric month and year become 0.
        int month =  StringUtils.checkInt(__austin_req.getParameter("month"), 0);
        int year =  StringUtils.checkInt(__austin_req.getParameter("year"), 0);

        // if doit not specified, use current month and year
        if(doit == -1) {
            // Calendar.MONTH is zero-based, so January gives 0; the month parameter is expected in
            // the same form.
            Calendar cal = new GregorianCalendar();
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
        }
        // create a set to hold the group and event selected
        HashSet selectedEvents = new HashSet();
        // a list for event
        ArrayList selectedEventsList = new ArrayList();
        // Each group's selection arrives as parameter "<abbr>_events" where abbr is taken from
        // groupsAbbr at the same index, so that array must be at least as long as groups.
        for(int i=0; i<EventXML.groups.length; i++) {
            String[] eventsSelectedList = __austin_req.getParameterValues(
                EventXML.groupsAbbr[i] + "_events");
            if(eventsSelectedList != null) {
                for(int j=0; j<eventsSelectedList.length; j++) {
                    // The set drops duplicate event keys for the selection form; the list keeps
                    // request order and duplicates for the displays.
                    selectedEvents.add(eventsSelectedList[j]);
                        selectedEventsList.add(eventsSelectedList[j]);
                }
            }
        }
        out.println("<form method='post' action=" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SUPPLIER_HISTORY) + " name=month_detail " +
			"onsubmit='return setupForSubmit()'>");
        // The calendar object is built once and used for the selection form and for whichever
        // display doit asks for.
        EventsCalendar eventsCalendar = new EventsCalendar(ctx, subMenu, month, year);
        // The form is named month_detail to match the form tag above and the submit button below.
        out.println(eventsCalendar.getUserEventsSelectionForm(selectedEvents, "month_detail", doit));

        //buttons at the top of the screen
        austin.util.ButtonList searchbuttons = new austin.util.ButtonList();
        searchbuttons.addButton(austin.jspTools.UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "month_detail", true));
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, searchbuttons));

        out.println(searchbuttons.toString());

        // Only doit 1 and 3 produce output; -1 or any other value shows just the selection form.
        if(doit > 0) {
            if(doit == 1) { // events calendar view
                out.println(eventsCalendar.displayEventsCalendar(selectedEventsList));
            }
            else if(doit == 3) { // summary table
                // The summary call passes doit itself, which is 3 on this branch.
                out.println(eventsCalendar.getCalendarTableSummary(true, doit, selectedEventsList));
            }
        }

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
    
    }
    else {
    	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    	out.println("You do not have privilege to access this page.<br>");
    	out.println(ctx.getGUIContext().getLook().endParagraph());
    }

    // Body timing ends here whether the calendar or the warning was written.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));



            // Client time is measured from initialTime, set at the top of the page, until this
            // script runs.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Timing failures are printed and ignored so they cannot stop the footer and closing tags from
    // being written.
    try
    {
        pageTimer.stop();
        
        // The server time is appended to the client figure inside the script.
        out.println("sPerformance += \"[Server (ms): " + pageTimer.getDiff() +"]\";");

        // record
        AustinPerformance.update(subMenu, pageTimer.getDiff());
    }
    catch (Throwable ignore)
    {
        ignore.printStackTrace();
    }



            out.write("\n// alert(sPerformance);\n</script>\n\n");

    // The bottom row is written for allowed and denied requests alike.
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
    catch (Throwable e)
    {
        // Default error output: a script that sends the top window to the static error page.
        String tmp = "<script language=\"JavaScript\">" + "\n" +
                     "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n" +
                     "</script>" + "\n";

        // Failures while logging or formatting the trace are swallowed; the finally below still
        // writes whichever error text was chosen.
        try
        {
            // logging
            if (!(e instanceof AustinException))
            {
                // AustinException failures are not logged here; any other throwable is logged with
                // its trace.
                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

            // The full stack trace replaces the redirect only when exception_visible is exactly
            // "true" and the user is an internal user.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() )
            {
                java.io.CharArrayWriter chArrWr = new java.io.CharArrayWriter(1000);
                java.io.PrintWriter prWr = new java.io.PrintWriter(chArrWr);
                e.printStackTrace(prWr);
                String err = chArrWr.toString();
                tmp = UtilBean.showError(ctx, err);

                prWr.close();
            }
        }
        catch (Throwable ignore)
        {
        }
        finally {
        	// here we finish even in order to get the page rendered and sent to the client
        	out.println(tmp);
        }
    }
    finally
    {
        // clean up db handlers
        try {
            // Cleanup runs first so handlers left open by page rendering are closed before the
            // performance log uses its own transaction.
            ctx.getDBContext().cleanUp();

            // Ending the outer page timer before the dump includes the whole request in the
            // written figures.
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            // The dump runs in its own transaction, committed on success.
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable e) {
            // Any failure while writing the performance log rolls back that transaction and is
            // logged, without reaching the user.
            ctx.getDBContext().rollback();
            e.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e);
        }
        finally
        {
            // Runs again after commit or rollback so no handler stays open on the session's
            // context.
            ctx.getDBContext().cleanUp();
        }

        
        // deregistering the current thread
        FuzaoThread.unregisterThread();

    }



 
     
        }  





            out.write("\n");
            out.write("\n");
            out.write("\n");


    // A forward set during rendering, such as the login redirect target or one set by page code,
    // takes effect only here, after rendering ends.
    if (null != ctx 
        && null != ctx.getGUIContext()
        && ctx.getGUIContext().isJSPForwardSet()) 
    {
        StringBuffer params = new StringBuffer("");
        HashMap hm = ctx.getGUIContext().getJSPForwardParams();
        if (null != hm && hm.size() > 0)
        {
            int i = 0;
            // The counter places "?" before the first pair and "&" before the rest, e.g. {a=1,
            // b=2} gives "?a=1&b=2" in HashMap iteration order.
            for (Iterator it = hm.entrySet().iterator(); it.hasNext(); i++)
            {
                Map.Entry me = (Map.Entry)it.next();
                String key = (String)me.getKey();
                String value = (String)me.getValue();
                
                if (i == 0)
                    params.append("?"+key+"="+value+"");
                else params.append("&"+key+"="+value+"");
            }
        }
        // The rendered page is discarded so the forward target supplies the whole response.
        out.clear();

	pageContext.forward(""+ctx.getGUIContext().getJSPForwardURL() + params.toString()+"");
	
    }


        } catch (Exception ex) {
            // Buffered partial output is dropped before handing the exception to the container's
            // page-exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
				pageContext.handlePageException(ex);
        } catch (Error  ex) {
            // Errors are rethrown unchanged; any other non-Exception throwable is wrapped in
            // ServletException.
            throw ex;
        } catch (Throwable ex) {
            throw new ServletException(ex);
        } finally {
            // Flushing and releasing run on every path, including the early return after the login
            // forward.
            if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
                ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
