/*
 * Serves a settings page where a company picks the calendar event types it wants. The page draws
 * one checkbox per event, grouped by category, and saves the posted selection. A request passes
 * through the session context lookup, the login and privilege checks, optional locale setting and
 * activity logging, and a header with a breadcrumb and a session-timeout script. It then writes
 * either the form body or a warning, followed by a footer and database cleanup. The session-scoped
 * context ctx holds the security, database, GUI and timing state that every step shares. At the
 * end, a forward URL kept in the GUI context decides whether the response is forwarded or simply
 * returned.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.event.EventsCalendar;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.util.Configuration;
import austin.util.Const;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class cal_company_preference extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Page identifier passed to every menu, URL, title, access-flag, activity-log and performance
     * lookup, so all of them refer to the same page entry.
     */
    static int subMenu = austin.locale.ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE;
    
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/cal_company_preference.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

    /**
     * Set once by _jspx_init and read nowhere else in this class.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests flip the flag exactly once; there is no other
     * setup.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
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


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is overwritten after the cache headers by one that uses
            // Const.CHARSET_VALUE.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The 8192-character buffer with autoflush keeps output discardable until it first
            // fills. The out.clear() calls before each forward depend on this, because a forward
            // fails once the response is committed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("\n");

	FuzaoRequest fuzao_req = null;


        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n");
        out.write("\n\n");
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
        // The three headers together stop browsers and proxies from caching, so each view reflects
        // the current saved selection and session state.
        response.setHeader("Pragma", "no-cache");
        		response.setHeader("Expires", "-1"); 
			response.setHeader("Cache-Control", "no-cache");


        out.write("\n\n");
        out.write("\n\n");
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");


	AustinContext ctx = null;
	// Locking on the session makes lookup-and-create atomic, so two concurrent requests in a fresh
	// session cannot each build and store their own context.
	synchronized(session) {
	  ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	  if( null == ctx ) {
	    try {
	      ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	    } catch( Exception e ) {
	      // A failed bean creation aborts the request as a ServletException that carries the
	      // original cause.
	      throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
	    }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	  }
	}


        out.write("\n");


            // When the user is not authenticated, the requested URI is passed through
            // validateGotoURL and recorded as the forward URL. The request then goes to the login
            // page and no page content is produced.
            if (!((austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) {
            	fuzao_req = new FuzaoRequest(request);
				String r_goto_page = ctx.getGUIContext().validateGotoURL(fuzao_req.getRequestURI());
				ctx.getGUIContext().setJSPForwardURL(r_goto_page);
				out.write("\n");

				  // Discards the whitespace buffered so far; pageContext.forward throws if
				  // anything has already been committed.
				  out.clear();
				
                                   pageContext.forward(austin.menu.Tools.getURL(ctx,austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;
            }
            try {

		// Registers this page against the current thread. The matching unregisterThread call sits
		// in the inner finally block, so it runs even when the body throws.
		austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                fuzao_req = new FuzaoRequest(request);
				// Clears earlier timing entries before starting the whole-page timer. That timer
				// is ended in the finally block and dumped to the database there.
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );

			// True only when the user lacks the "<pageId>__view" object action and the page is
			// none of the listed exempt ids (no-privilege, sign-out, effective company, renderer,
			// workflow step).
			boolean noPrivilege = (subMenu !=  austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                		&&
				(subMenu !=  austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
        		&&

                !((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
		austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))

                && ( (subMenu !=  austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)  &&
						( subMenu !=  austin.locale.ResourceList.PAGE_OBJ_RENDERER ) &&
						( subMenu !=  austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ) && 
						(subMenu !=  austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT) );
			// this page is only for Austin users, but current user is not
			boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            
			// Help Pages have no required Object Action Property. We assume those pages are accessible for everyone.
            if ( (noPrivilege || austinOnly)
				&& (ctx.getPageId(subMenu)).indexOf("HELP_") != 0 ) {
                 // Pages whose id starts with HELP_ (indexOf returns 0) are never blocked. Marking
                 // the context invalid does not stop the request: the header is still written, and
                 // the body branch shows a warning instead of the form.
                 ctx.setValid(false);
			}

            	ctx.getGUIContext().setCurrentSubMenu(subMenu);
			// Captured before any output so that the activity log below records the company the
			// request runs under.
			int requestCompanyId = ctx.getCompanyId();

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


    AustinTimer timer  = null;
  
    // Started before any locale, logging or header work; stopped in the footer, and the elapsed
    // server time is written into the page script and recorded per page.
    timer = new AustinTimer();

    // Locale support
	String tmpLocale = null;


	// A locale parameter is split on "_" into at most three parts. For example, "en_US" gives
	// language "en", country "US" and variant "", while "de" sets only the language. The result is
	// stored in the locale context rather than used just for this response.
	if( null != fuzao_req.getParameter("locale") ){
		tmpLocale = fuzao_req.getParameter("locale");
		String language = "";
		String country = "";
		String variant = "";
	java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(tmpLocale, "_");
		//initialize the locale
		if( tokenizer.hasMoreTokens() ) {
			language = tokenizer.nextToken();
			if( tokenizer.hasMoreTokens() ) {
				country = tokenizer.nextToken();
				if( tokenizer.hasMoreTokens() ) {
					variant = tokenizer.nextToken();
				}
		}
		}		
		//language, country, variant
		java.util.Locale locale = new java.util.Locale(language, country, variant);
		ctx.getLocaleContext().setLocale( locale );
	}

        // Only bit 0 of the log flag matters. A flag of 3 gives 3 & 1 = 1, so the visit is logged;
        // a flag of 2 gives 0, so nothing is written.
        if( 1 ==
                        (1
                        & ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getLogFlag()
                        )
        )
        {
        Integer userid = ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
        int requestCompanyId_log = requestCompanyId;
  
        // When ctx.isAustin() is false, the logged company is the user's own company instead of
        // the request's company id.
        if(!ctx.isAustin()){
				requestCompanyId_log = ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId();
        }

		GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity( userid.intValue(), requestCompanyId_log, subMenu, new java.util.Date() ));
        }

	// Records this page as current in the local context before the header is rendered.
	ctx.getLocalContext().setPage(subMenu);

        ctx.getPerfLog().begin( "Page::Header::"+ctx.getPageURL(subMenu) );


        // A display_look parameter rebuilds the look before anything that depends on it is
        // written: the stylesheet, paragraphs, scroller and bottom row.
        if ( null != fuzao_req.getParameter("display_look") ) {
            ctx.getGUIContext().buildLook(fuzao_req.getParameter("display_look"));
        }
        
        out.write("\n\n\n<html>\n<head>\n<title>");
        out.print( austin.menu.Tools.displayTitle(ctx, subMenu));
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( austin.util.Const.CHARSET_VALUE);
        out.write("\">\n\n");
        out.print( austin.jspTools.UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print( ctx.getGUIContext().getLook().getStyleSheet() );
        out.write("\n\n");
        out.print( austin.jspTools.UtilBean.getAppFont(ctx) );
        out.write("\n\n");

    // Session length in seconds, with 1800 as the fallback given to checkInt. The warning window
    // is the last sixth: 1800/6 = 300 s. Each script timer is then (1800-300)*1000 = 1,500,000 ms,
    // and the message says 300/60 = 5 minutes. Integer division rounds down, so a 1000-second
    // session warns after 834 s and says 2 minutes.
    int max_inactive_interval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"),1800);
    int session_timeout_warning_secs = max_inactive_interval/6; //show popup window in last 1/6th of session life

         // The emitted script measures the time since the last post. Past the threshold, it asks
         // the user and submits a form to /blank.jsp to renew the server session. Otherwise it
         // re-arms itself for the remaining time. The IE4 branch targets a hidden iframe; other
         // browsers get a small popup whose script submits and re-arms the timer on its opener.
         out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        out.print( session_timeout_warning_secs/60 );
         out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = ");out.write("(screen.availHeight) ? (screen.availHeight-h)/2 : 0");out.write(";\n            x = ");out.write("(screen.availWidth) ? (screen.availWidth-w)/2 : 0");out.write(";\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print( session_timeout_warning_secs/60 );
         out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (max_inactive_interval-session_timeout_warning_secs)*1000 );
         out.write(");\n    }\n</script>\n\n");
        out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// The breadcrumb is built from the current menu outward. Each parent's link cell is placed in
// front of what has been built so far.
StringBuffer path_html = new StringBuffer();
StringBuffer path_links = new StringBuffer();
austin.menu.TopMenu2 tmpMenu = ctx.getMenu(subMenu);
austin.menu.interfaces.IColorScheme colorScheme =
    ctx.getGUIContext().getColorScheme(tmpMenu.getColorSchemeName());
path_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

path_links.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path_links.append("<b><font color='#111111'>");
path_links.append(tmpMenu.getMainPageName(ctx));
path_links.append("</font></b></td>");

// For a menu C under B under root A, the loop starts with plain "C". After B it becomes "B-link,
// separator, C". After A it becomes "A-link, separator, B-link, separator, C".
while ( tmpMenu.getParentMenu() != null ) {
	tmpMenu = tmpMenu.getParentMenu();

	// The root menu is labelled by getName, and any intermediate menu by its main page name.
	String tmpName = ( null == tmpMenu.getParentMenu() ) ? tmpMenu.getName() : tmpMenu.getMainPageName(ctx);

	// Swapping buffers lets the parent's link and separator be written first and the previous
	// contents appended after them, which is how the cells end up in front.
	StringBuffer temp_buf = path_links;
	path_links = new StringBuffer();

	path_links.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" );
	path_links.append( ctx.getPageURL(tmpMenu.getMainPageId()) );
	path_links.append( "'><b><font color='#111111'>" );
	path_links.append( tmpName );
	path_links.append( "</font></b></a></td>" );
	path_links.append( "<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>" );
	path_links.append( temp_buf );
}
 
// The finished path is only a single table row; the client script below inserts it into the parent
// document.
path_html.append( path_links );
path_html.append("</tr></table>");

        // The three bookmark variables start empty. Only the submenu id can be filled in, and only
        // when the page's add flag is set.
        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '");
        out.write("';\nvar page_bookmark_mylinks_title = '");
        out.write("';\nvar page_bookmark_mylinks_submenu_id = '");
        out.write("';\n");

// For pages that can be bookmarked, the page id and the escaped link HTML are passed to addLink in
// the left frame. Each frame level is null-checked, so the script does nothing outside that
// frameset.
if( ctx.getPageAddFlag(subMenu) ) {
	String bookmark_page_path_URL = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
		+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ ctx.getPageTitle(subMenu)+"</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print( ctx.getPageId(subMenu) );
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print( subMenu );
        out.write("', '");
        out.print( austin.util.StringUtils.escapeForJS(bookmark_page_path_URL) );
        out.write("');\n           }\n        }\n    }\n");

}

 
        // Copies the breadcrumb into the parent window's path_of_active_page element when that
        // element exists.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(path_html.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");

	// The header timer is closed before the body timer opens, so the two durations are logged
	// separately.
	ctx.getPerfLog().end( "Page::Header::"+ctx.getPageURL(subMenu) );

	ctx.getPerfLog().begin( "Page::Body::"+ctx.getPageURL(subMenu) );

			// False here means the privilege or access-flag check above failed; login failures
			// already left by forwarding.
			if (ctx.isValid()) {
	
        out.write("\n");
        // Posts the form by name; the commit button's onclick calls this function.
        out.write("\n\n<script language='JavaScript'>\n    function submitSelection() {\n\n        var f = document.calendar_cmp_pref_form;\n        f.submit();\n\n    }\n\n</script>\n\n");


    // deal with the posted data
    if( "submit_pref".equals( austin.util.StringUtils.checkString( fuzao_req.getParameter("doit") ) ) )
    {
        // Gathers every checked value across all groups into one list.
        ArrayList selectedEvent = new ArrayList();

        // add selected event to the list
        for (int i=0; i<austin.event.EventXML.groups.length;i++) {

            // Parameter names are the group abbreviation plus "_events", matching the checkbox
            // names written below. A group with nothing checked sends no values and returns null,
            // so it is skipped. For example, two groups with 2 and 0 checked give a list of 2.
            String[] selectedEventGR = fuzao_req.getParameterValues(austin.event.EventXML.groupsAbbr[i]+"_events");
            if ( null != selectedEventGR ) 
                for (int j=0; j<selectedEventGR.length;j++) {
                    selectedEvent.add(selectedEventGR[j]);
                }
        }
        
        // An empty selection yields an empty array, which is still passed on and saved.
        String[] selectedEventList = new String[selectedEvent.size()];

        // move the list into String array
        for ( int i = 0; i < selectedEvent.size(); i++ ) {
            selectedEventList[i] = (String)selectedEvent.get(i);
        }

        // Saving happens before the form is drawn, so the redisplayed checkboxes show the new
        // preference. Only AustinException is rolled back here; other failures reach the
        // page-level catch.
        try {
        	    // The transaction opens before the EventsCalendar is built and commits only after
        	    // the preference is set.
        	    ctx.getDBContext().useTransaction();
				EventsCalendar ec = new EventsCalendar(ctx,subMenu);
				ec.setCompanyPreference(selectedEventList);
            	ctx.getDBContext().commit();
                out.println(austin.jspTools.UtilBean.showResult(ctx, "Events Selection Successfully Saved"));
        } catch (AustinException e) {
              ctx.getDBContext().rollback();
              out.println(austin.jspTools.UtilBean.showError(ctx, "Error Selecting Events"));              
        }
    }


        // The form posts back to this same page URL, and the hidden doit field sends it into the
        // save branch above.
        out.write("\n\n<form method=post name=calendar_cmp_pref_form action=\"");
        out.print( austin.menu.Tools.getURL(ctx, subMenu) );
        out.write("\">\n");
        out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Select Event Types", -1) );
        out.write("\n\n");

// draw events. 
EventsCalendar ec = new EventsCalendar(ctx,subMenu);

// get the company events
ArrayList companyEvents = ec.getCompanyPreference();

// put company events to the set for easy manipulation
HashSet companyEventSet = new HashSet();

// Copied into a set so that each checkbox's checked state is a quick contains test instead of a
// list scan.
for (int i = 0; i < companyEvents.size(); i++) {
	   companyEventSet.add(companyEvents.get(i));
	}

// indicates a new group or not.
boolean isNewGroup = true;
String currentGroup;

// For each group, the whole event table is scanned. eventGroup, eventName and eventDesc are
// parallel arrays indexed by eventLoop.
for (int groupLoop=0; groupLoop<austin.event.EventXML.groups.length ; groupLoop++) {
	isNewGroup = true;
	currentGroup = austin.event.EventXML.groups[groupLoop];

	// check for each event in the group
	int eventCounter = 0;
	 
	for (int eventLoop=0; eventLoop<austin.event.EventXML.eventGroup.length ; eventLoop++) {

		// Events named in non_fired_events are left off the form.
		if (austin.event.EventXML.eventGroup[eventLoop].equals(currentGroup) && !ec.non_fired_events.contains(austin.event.EventXML.eventName[eventLoop]) && 
            austin.event.EventXML.groups[groupLoop] != "Workflow") { //Filters out all non-fired/non-internal workflow events  

			// draw group header	if this is the first time  
			if (isNewGroup==true) // create group header
			{
            	// The group header and select-all checkbox are written only on the group's first
            	// displayable event. A group with none produces no output at all.
            	isNewGroup = false;
                out.println(austin.jspTools.UtilBean.getAllCheckBox("&nbsp;&nbsp;<b>Select All "+austin.event.EventXML.groups[groupLoop]+" Events</b>", austin.event.EventXML.groupsAbbr[groupLoop]+"_events"));
				out.println("<br>");
				out.println("<table cellpadding=0 cellspacing=0 border=0>"
							+"<tr><td colspan='4'><hr></td></tr>");
			}

			// Two events per row: counter 0 opens a row, 1 closes it, 2 opens the next row, and so
			// on.
			if (eventCounter%2==0) // draw new row for more than 1 events per row
			{
				out.println("<tr>");
			}			

			// display event items, checked if already selected
			if (companyEventSet.contains(austin.event.EventXML.eventName[eventLoop]) ) {
   			    out.println("<td bgcolor='#c4c4c4'><input type=checkbox name="+austin.event.EventXML.groupsAbbr[groupLoop]+"_events"+" value="+austin.event.EventXML.eventName[eventLoop]+" checked></td><td bgcolor='#c4c4c4' width=240>&nbsp;"+austin.event.EventXML.eventDesc[eventLoop]+"</td>");
			} else {
				out.println("<td bgcolor='#c4c4c4'><input type=checkbox name="+austin.event.EventXML.groupsAbbr[groupLoop]+"_events"+" value="+austin.event.EventXML.eventName[eventLoop]+"></td><td bgcolor='#c4c4c4' width=240>&nbsp;"+austin.event.EventXML.eventDesc[eventLoop]+"</td>");
			}			

			if (eventCounter%2==1) // close the row after two events
			{
				out.println("</tr>");
			}			

			eventCounter++;

		}
	}

    // check if ended for group
	if (isNewGroup==false) {
		// The table is closed only if its header was opened, which mirrors the isNewGroup flag.
		out.println("</table><br>");
	}

}

        // Sends doit=submit_pref with every post, which is the value the save branch tests.
        out.write("\n<input type=hidden name=doit value='submit_pref'>\n");
        out.print( ctx.getGUIContext().getLook().endParagraph() );
        out.write("\n<br>\n\n");


    austin.util.ButtonList buttonList = new austin.util.ButtonList();
	var imgGoButton = ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON);
    // The onclick calls submitSelection and returns false, so the browser's default submit does
    // not send a second post.
    buttonList.addButton( UtilBean.getSubmitButtonJS(ctx, imgGoButton, "onclick='submitSelection();return false'",true) );

		out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
    out.println(buttonList.toString());

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");

		}
		else {
			// Shown in place of the form when the privilege check failed.
			out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.println("You do not have privilege to access this page.<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());
			// Restores validity, so this request's failed check does not block later pages that
			// share the session context.
			ctx.setValid(true);
		}

	ctx.getPerfLog().end( "Page::Body::"+ctx.getPageURL(subMenu) );

        // Client time is measured from the initialTime set near the top of the page; the server
        // time is appended to the same script variable.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Any timer or statistics failure is only printed, so it cannot stop the footer from being
 // written.
 try {
    timer.stop();
    out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
	AustinPerformance.update(subMenu, timer.getDiff());
} catch(Throwable t) {
    t.printStackTrace();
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

		} catch(Throwable t) {

					// The default footer is a script that sends the whole window to the static
					// error page.
					String footer_str = "<script language=\"JavaScript\">\n"
							+ "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
							+ "</script>\n";
					try {
						// AustinException is not logged here; any other failure is logged with its
						// stack trace.
						if (! (t instanceof AustinException) ) {
							Logger.getLogger("jsp.footer").error("Not an AustinException", t);
						}                
				
						// The stack trace is shown in the page instead of the redirect only when
						// the exception_visible setting is "true" and ctx.isAustin() holds.
						if("true".equals(Configuration.getValue("exception_visible","")) &&
						   ctx.isAustin() ) {
							CharArrayWriter out1 = new CharArrayWriter(1000);
							PrintWriter pw = new PrintWriter(out1);
							t.printStackTrace(pw);
							footer_str = UtilBean.showError(ctx, out1.toString());
							pw.close();
						}
					} catch(Throwable ex) {
					} finally {
						// Written from finally, so a footer is output even if the logging or trace
						// formatting throws.
						out.println(footer_str);
					}
                } finally {
                    try {
						// The body's database resources are released first. The timing log is then
						// dumped in its own transaction, which is rolled back on failure, and
						// cleaned up again in the finally block.
						ctx.getDBContext().cleanUp();						
						ctx.getPerfLog().end( "Page::"+ctx.getPageURL(subMenu) );


						ctx.getDBContext().useTransaction();
						ctx.getPerfLog().dump();
						ctx.getDBContext().commit();
                    } catch( Throwable t ) {
                        ctx.getDBContext().rollback();
    					t.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                    } finally {
						ctx.getDBContext().cleanUp();
					}

		       		// Paired with the registerJSP call at the start of the page.
		       		austin.util.FuzaoThread.unregisterThread();
                }


            // With no forward URL set, the rendered page is the response.
            if( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() ) {
			out.write("\n");
			out.write("\n");
			out.write("\n");
			return;
            } else {
                // Builds a query string with "?" before the first pair and "&" before the rest.
                // For example, {a=1, b=2} gives "?a=1&b=2". HashMap order decides the sequence,
                // and keys and values are appended exactly as stored.
                StringBuffer fParams = new StringBuffer("");
                HashMap hParams = ctx.getGUIContext().getJSPForwardParams();                
                if( null != hParams && hParams.size() > 0 ) {
                    int iCount = 0;
                    Iterator iter = hParams.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String sKey = (String)entry.getKey();
                        String sVal = (String) entry.getValue();

                        if( iCount == 0 ) {
                            fParams.append("?" + sKey + "=" + sVal + "");           
                        } else {
                            fParams.append("&" + sKey + "=" + sVal + "");           
                        }
                        iCount++;
                    }
                }

				// Discards the rendered page so the forward target's output replaces it.
				out.clear();
        
                              pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + fParams.toString());

		return;
            }
        } catch (Exception ex) {
	    	// Clears any buffered output and then hands the exception to the page context's error
	    	// handling.
	    	if (out != null && out.getBufferSize() != 0)
	        out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(ex);
	} catch (Error error) {
	    // Errors propagate unchanged; any other Throwable is wrapped in a ServletException.
	    throw error;
	} catch (Throwable t) {
	    throw new ServletException(t);
	}
	finally {
	    // Flushes what remains and releases the page context, whichever way the request ended.
	    if (out instanceof JspWriterImpl) {
	        ((JspWriterImpl) out).flush();
	    }
	    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }
}
