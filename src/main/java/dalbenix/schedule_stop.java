/*
 * Serves an HTML page that asks a service to stop the running thread of one schedule, named by the
 * schedule_id request parameter. It first gets or creates the session-wide context bean and checks
 * authentication. Unauthenticated users are forwarded to the login page. Otherwise it checks page
 * access, logs user activity, and writes a header with session-timeout script and a breadcrumb
 * path. It then looks up the running entry, sends a stop-thread admin command, and shows the
 * result with a back button. The footer reports timing and commits the performance log, and a
 * forward URL set on the GUI context is followed at the end.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.AdminCmdEnum;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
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

import trigo_admin.common.RootAdmin;
import trigo_admin.util.RemoteValue;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;

public class schedule_stop extends HttpJspBase {

    public schedule_stop() {
    }

    /**
     * Page identifier used for the access check, page URL, title, activity log and performance
     * keys; every per-page lookup below is keyed by it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_STOP;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_stop.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Set once by _jspx_init; nothing else reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests flip the flag only once; it does no other setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Every path runs inside the outer try, so a failure anywhere ends in handlePageException or a
     * rethrow, and the page context is always released.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session, an 8192-character buffer and autoflush; the out.clear() calls
            // before forwarding rely on output still being buffered and uncommitted.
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
out.write("\n\n");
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

// Three headers stop browsers and proxies from reusing a cached copy, so reloading sends the stop
// request again.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
 // Replaces the ISO-8859-1 content type set above with the configured charset before the page body
 // is written.
 response.setContentType("text/html; charset="+ Const.CHARSET_VALUE); 
out.write("\n");

	AustinContext ctx = null;
	
	// Locking the session keeps two simultaneous requests from each creating and storing their own
	// context.
	synchronized ( session )
	{
		ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );	
	   	if ( ctx == null )
	   	{	
			try
			{
	    		// Instantiates through this class's loader; any failure is wrapped in a
	    		// ServletException, which the outer catch turns into a page exception.
	    		ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
			}
	   		catch ( Exception ex ) 
			{
				throw new ServletException( " Cannot create bean of class " + "austin.context.AustinContext" , ex);
			}
	        
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
		}
	}

out.write('\n');
 
	if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) 
	{ 
		// remember the requested page and send the user to the login page
		request = new FuzaoRequest(request);
		// The validated request URI is stored as the forward URL, so the login flow can return the
		// user here.
		String url = ctx.getGUIContext().validateGotoURL(request.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(url);
		
out.write('\n');
 
		// Discards buffered output before forwarding; a forward after the response is committed
		// would fail.
		out.clear();
	    	pageContext.forward(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN )+"");
	
	}
	else
	{ 

	    try
   		{
   			// Paired with FuzaoThread.unregisterThread in the finally block, so the registration
   			// is removed even when rendering throws.
   			FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );

			request = new FuzaoRequest(request);

// Reset before the outer "Page::" timing begins; that timing is ended in the finally block just
// before the log is dumped.
ctx.getPerfLog().reset();

ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu) );

// test security access to the required action.
		boolean invalidPage = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
					&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
					&& !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
						ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
					&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
					&& subMenu != ResourceList.PAGE_OBJ_RENDERER
					&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
					&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
		// A flagged page is treated as invalid unless ctx.isAustin() is true.
		boolean austinOnlyPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
		
		// indexOf("HELP_") != 0 means the page id does not start with HELP_, so help pages keep
		// their own access checks and are never marked invalid here.
		if (
				(invalidPage || austinOnlyPage)
				// allows the current menu to have helpsections with specific access checks
		  		&&
	  			(ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
			)
	  	{
			// Marking the context invalid does not stop processing: the header still renders, and
			// the body shows a warning at ctx.isValid() and then resets the flag.
			ctx.setValid(false);
		}
		
		ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Company id from the context; used as the logged company only when ctx.isAustin() is true.
int thisId = ctx.getCompanyId();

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


AustinTimer timer;
timer = new AustinTimer();

// Parses language_country_variant, e.g. "de_CH" gives ("de","CH",""). StringTokenizer skips empty
// tokens, so "_US" yields language "US" and an empty country.
if( null != request.getParameter("locale") )
{
    
	String localeString = request.getParameter("locale");
    
	String language = "";
	String country = "";
	String variant = "";

    // locale parameter has the form language_country_variant
    StringTokenizer st = new StringTokenizer( localeString , "_" );
    
    if( st.hasMoreTokens() )
    {
        language = st.nextToken();
        
        if( st.hasMoreTokens() )
        {
            country = st.nextToken();
            
            if( st.hasMoreTokens() )
            {
                variant = st.nextToken();
            }
        }
    }
    
    ctx.getLocaleContext().setLocale( new Locale( language , country , variant ) );
}


// Only bit 0 of the log flag enables activity logging, e.g. flag 3 logs (3&1=1) and flag 2 does
// not.
if (((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) )
{
	int ud = ((IUserData) ctx.getSecurityContext()).getUserId();
    
    // Logs the context's company when ctx.isAustin() is true, otherwise the user's own company.
    int cd = ctx.isAustin() ? thisId : ((IUserData) ctx.getSecurityContext()).getCompanyId();

    GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity(ud, cd, subMenu, new Date()) );
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu) );  

// A display_look parameter rebuilds the look before its style sheet is printed below.
if ( null != request.getParameter("display_look") )
{
	ctx.getGUIContext().buildLook( request.getParameter("display_look") );
}

out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle( ctx, subMenu ));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont()
);
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont( ctx ));
out.write("\n\n");

// session time-out in seconds; the warning is shown a sixth of it before expiry
int TIMEOUT = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// Integer division: with 1800 seconds WARN_LEN is 300, timers fire at (1800-300)*1000 = 1,500,000
// ms and the prompt says 300/60 = 5 minutes; with 100 seconds WARN_LEN is 16 and the prompt says 0
// minutes.
int WARN_LEN = TIMEOUT/6;

// The IE4 branch submits a form into a hidden iframe to refresh the session; other browsers get a
// small popup that asks and submits. Both re-arm the timer for the remaining time when called
// early.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(WARN_LEN/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(WARN_LEN/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TIMEOUT-WARN_LEN)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// build the breadcrumb path from the current menu up to the top menu
StringBuffer pathBuffer = new StringBuffer();
// paths holds the cells built so far; each loop pass prepends its parent's cells, so the finished
// row reads from the top menu down to the current page.
StringBuffer paths = new StringBuffer();

TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme color = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

pathBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
paths.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
paths.append("<b><font color='#111111'>");
// The current page comes last, unlinked, and its cell is widened to 100% to take the remaining row
// width.
paths.append(menu.getMainPageName(ctx));
paths.append("</font></b></td>");

while (menu.getParentMenu() != null) 
{
	menu = menu.getParentMenu();
	// The topmost menu shows its own name, while intermediate menus show their main page name.
	String name = menu.getParentMenu() == null ? menu.getName() : menu.getMainPageName(ctx);

	// Keeps the earlier cells so they can be appended after the new parent cell and separator. For
	// a top > module > current chain the result is top | module | current.
	StringBuffer temp = paths;
	paths = new StringBuffer();
	paths.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	paths.append(ctx.getPageURL(menu.getMainPageId()));
	paths.append("'><b><font color='#111111'>");
	paths.append(name);
	paths.append("</font></b></a></td>");
	paths.append("<td valign='middle'>" + color.getSeparatorImgTag(ctx) + "</td>");    
	paths.append(temp);
}

pathBuffer.append(paths);
pathBuffer.append("</tr></table>");


// The three bookmark variables are always written empty and only submenu_id may be set below.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '");
out.write("");
out.write("';\nvar page_bookmark_mylinks_title = '");
out.write("");
out.write("';\nvar page_bookmark_mylinks_submenu_id = '");
out.write("");
out.write("';\n");


// Pages with the add flag are offered to the left frame's LastVisitedModule as a link, if that
// frame chain exists.
if ( ctx.getPageAddFlag( subMenu ) )
{
StringBuffer link = new StringBuffer();
link.append("<a class=popupMenu target=rightframe href=\"");
link.append( ctx.getPageURL( subMenu ));
link.append("\">");    
link.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
link.append( ctx.getPageTitle( subMenu) );
link.append("</td></a>");
String name = link.toString();

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link markup is escaped because it goes inside a single-quoted JavaScript string.
out.print(StringUtils.escapeForJS( name ));
out.write("');\n           }\n        }\n    }\n");
 
}

out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb markup goes inside a double-quoted JavaScript string, and the markup built above
// uses only single-quoted attributes.
out.print(pathBuffer.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");


ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu) );

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu) );

// Warning branch for pages marked invalid above; the flag is reset so the next page using this
// session context starts valid.
if ( ! ctx.isValid() )
{
    
out.println(ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ));
    
out.println( "You do not have privilege to access this page.<br>" );
    
out.println(ctx.getGUIContext().getLook().endParagraph( ));

    ctx.setValid( true );
}
else
{
    
out.write("\n");
out.write("\n\n\n");

    ButtonList buttonList = new ButtonList();
    // Back link built from the current request, added to the button list after the result is
    // shown.
    BackLink backLink = new BackLink( request );

//retrieve schedule_id from request
String schedule_id = request.getParameter("schedule_id");
// The raw parameter is converted by Checks, and only ids that pass isScheduleIdValid are looked
// up.
int intScheduleId = Checks.checkScheduleId(schedule_id);
// Kept as the shown message when no running entry is found or the first entry's id does not match.
String message = "Can not find schedule in list of currently running schedules.";

if (Checks.isScheduleIdValid(intScheduleId))
{
	try
	{
		//look for schedule in list of running schedules
		RunningInfo[] runningInfos = JobStatus.getRunningBySchId(intScheduleId);

		// Only the first running entry is used, even when several are returned for the schedule.
		if (runningInfos != null && runningInfos.length != 0)
		{
			RunningInfo runningInfo = runningInfos[0];

			//check that we indeed found right schedule
			if (runningInfo.getScheduleId() == intScheduleId)
			{
				String svcShortName = runningInfo.getSvcShortName();
				int threadIndex = runningInfo.getThreadIndex();
				
				//request stopping of schedule
				RemoteValue rv = RootAdmin.execCmdOnSvc(svcShortName, AdminCmdEnum.STOP_THREAD_ENUM, null, null, threadIndex);
				if (rv.getStatus())
				{
					// A true status only means the request was accepted; the page does not wait
					// for the thread to end.
					message = "Stopping schedule (it may takes 10-15 seconds...)";
				}
				else
				{
					// On a false status the message comes from the returned value's status text.
					message = rv.getStringStatus();
				}
			}
		}
	}
	catch (Throwable th)
	{
		// Any failure, Errors included, is turned into a message, so the page still renders the
		// result and back button.
		th.printStackTrace();
		message = "Error while trying to stop schedule";
	}
}
else
{
	// Wording differs slightly from the default above; both report that the schedule was not
	// found.
	message = "Can not find schedule in currently running schedules.";
}

out.println(UtilBean.showResult( ctx, message ));

buttonList.addButton( ctx, backLink );

out.write("\n");
out.print( buttonList );

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

}

ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu) );

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


try 
{
    // Server time goes into the client's sPerformance string and into AustinPerformance under this
    // page id. Failures here are only printed so the footer still renders.
    timer.stop();
    
out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

    AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable tt) 
{
    tt.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");

out.println(ctx.getGUIContext().getLook().displayBottomRow( subMenu ));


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
 
} // outer try
catch (Throwable e)
{
	// Default error output is a script sending the top window to the static error page.
	String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \""
			+ Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR )+ "\"\n"
			+ "</script>\n";
	
	try
	{
		// Only throwables that are not AustinException are logged.
		if (!(e instanceof AustinException))
		{
			Logger.getLogger("jsp.footer").error("Not an AustinException", e);
		}
		
		// Comparing from the literal handles a missing setting; stack traces replace the redirect
		// only when enabled and ctx.isAustin() is true.
		if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
		{
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(cw);
			e.printStackTrace(pw);
			errorScript = UtilBean.showError( ctx, cw.toString() );
			pw.close();
		}	
	}
    catch ( Throwable e2 )
    {}
    finally
    {
		// Printed in finally so some error output appears even if logging or rendering the trace
		// throws.
		out.println(errorScript);
	}
}
finally
{
	// Ends the outer page timing and writes the performance log in its own transaction. It rolls
	// back on any failure, and the DB context is cleaned up again whatever happens.
	try
	{	
		ctx.getDBContext().cleanUp();

ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu) );

ctx.getDBContext().useTransaction();

ctx.getPerfLog().dump();

ctx.getDBContext().commit();

	} 
	catch (Throwable e)
	{
		ctx.getDBContext().rollback();
		e.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", e );
	}
    finally
    {
	    ctx.getDBContext().cleanUp();    
    }
    
    // Runs after the cleanup block, whose own failures are caught, so the thread registered at the
    // start is always unregistered.
    FuzaoThread.unregisterThread();
    
}
 

// follow a forward set on the GUI context, passing its parameters in the query string
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
{

// No forward is pending, so the page ends with its rendered output.
out.write("\n");
out.write("\n");
out.write("\n");
return;
 
}

// Forward parameters become a query string, e.g. {a=1, b=2} gives "?a=1&b=2"; the order follows
// HashMap iteration.
StringBuffer strQuery = new StringBuffer("");
HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
if (null != jspForwardParams && jspForwardParams.size() > 0)
{
    int iCount = 0;
    Iterator iter = jspForwardParams.entrySet().iterator();
    while(iter.hasNext()) 
    {
        Map.Entry m = (Map.Entry)iter.next();
        String param_name = (String)m.getKey();
        String param_val = (String)m.getValue();

        if(iCount == 0)
        {
            strQuery.append("?"+param_name+"="+param_val+"");
        }
        else
        {
            strQuery.append("&"+param_name+"="+param_val+"");
        }

        iCount++;
    }
}

// Discards the rendered page so the forward target writes the response; this works only while
// output is still buffered.
out.clear();
pageContext.forward((ctx.getGUIContext().getJSPForwardURL())+strQuery.toString()); 

}

        } catch (Exception t) {
            // Buffered output is cleared before the page exception is handled. Errors are rethrown
            // unchanged and other throwables are wrapped in ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } catch (Error t) {
            throw t;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes whatever remains and releases the page context on every path, including
            // after a forward or an exception.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl)out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

}
