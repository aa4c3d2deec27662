/*
 * Serves the page that schedules an immediate background job to update items from a source
 * category tree to a destination category tree, and reports the result. Every step reads or
 * changes a session-scoped AustinContext, and the static subMenu id is the key for its page
 * lookups. The code first checks login, page privileges and activity logging. It then writes the
 * shared header (session-timeout script and breadcrumb), the body (a privilege warning or the job
 * outcome) and a timing footer. A finally block then flushes and commits the context's database
 * work and unregisters the thread, and the request may afterwards be forwarded to a URL stored on
 * the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSchSchSchedule;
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
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.util.common.Attributes;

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

import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

public class load_ccm_map extends HttpJspBase
    {

    
/**
 * Page id passed to every ctx lookup in this class (URL, id, title, menu, flags) and to the
 * performance and activity records, so changing it moves all of them to another page entry.
 */
static int subMenu = ResourceList.PAGE_OBJ_LOAD_CCM_MAP;
static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/load_ccm_map.jsp#1 $";
static final String cvsTagName = "$Name$";
    
    public load_ccm_map( ) {
    }

    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent requests see the flag set once; the method does no other
     * setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // Sets a provisional content type before the page context and writer are created; it
            // is replaced further down with the configured charset.
            response.setContentType("text/html;charset=ISO-8859-1");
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

            // These three headers ask browsers and proxies not to cache the page, so every visit
            // reaches the server and schedules a fresh job.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires","-1");
            response.setHeader("Cache-Control","no-cache");
out.write("\n\n");
out.write("\n\n");

    // Replaces the ISO-8859-1 type set earlier with the charset from Const, which is also written
    // into the meta tag below.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");
 // Synchronizing on the session means two concurrent requests from one session cannot each create
 // a context; the first creates and stores it, and later requests reuse the stored instance.
 AustinContext ctx = null; synchronized (session) { ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if (ctx == null){   try {     ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");   } catch (Exception exc) {     throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);   }   pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); } }
            out.write("\n");
 // An unauthenticated user is sent to the login page, with the current URI (after validateGotoURL)
 // stored as the forward target. This return happens before the thread registration and the inner
 // try, so no commit or unregister runs for it.
 if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {                         
	
			FuzaoRequest rq = new FuzaoRequest(request);
                        String target = ctx.getGUIContext().validateGotoURL(rq.getRequestURI());
                        ctx.getGUIContext().setJSPForwardURL(target);
	                
	                out.write("\n");
			// The buffer must be cleared before forwarding, because forward cannot follow output
			// that has already been sent.
			out.clear();
                        pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
	                return;

    }

    try {
	    // Paired with FuzaoThread.unregisterThread in the inner finally block, which runs even
	    // when the body throws.
	    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    FuzaoRequest rq = new FuzaoRequest(request);

	    // Starts the outer "Page::" timing span, which is closed in the finally block; the Header
	    // and Body spans below are nested inside it.
	    ctx.getPerfLog().reset();
	    ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );
	                	    
	    // Page security handling starts here
	    boolean accessChecked = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) 
								                    && ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT );
								                    
		// True only when the user lacks the "<pageId>__view" action and the page is not one of the
		// listed exempt pages. The no-privilege and sign-out pages skip the check entirely through
		// accessChecked.
		boolean noAccessPage = accessChecked && 
								  ! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
				 				  && ( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ) 
				 				  && ( subMenu != ResourceList.PAGE_OBJ_RENDERER )
				 				  && ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP )
				 				  && ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT );

		
		// Denies pages flagged for isAustin users when the current user is not one.
		boolean austinPrivilegePage = ctx.getPageAustinOnlyFlag(subMenu) && ( ! ctx.isAustin() );
		
		boolean pageAccessDenied = false;
		if( (noAccessPage || austinPrivilegePage) &&
				// Let help pages to be viewed
			ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
		{
			// The denied flag does not abort the request. It makes the body section further down
			// print a privilege warning instead of the page content. It is local to this request.
			pageAccessDenied = true;
		}
		
		// End security handling
		
	    ctx.getGUIContext().setCurrentSubMenu(subMenu);
	    
	    // Used only for activity logging below, and only when ctx.isAustin() is true; other users
	    // are logged under their own company id.
	    int sub_company_id = ctx.getCompanyId();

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
// initialTime is read by the footer script to compute client-side render time.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Started here and stopped in the footer; its difference is the server time that is printed
	// and recorded.
	AustinTimer timer = new AustinTimer();
	if( null != rq.getParameter("locale") )
	{
		// Splits on underscores into language, country and variant, in that order. For example
		// "en_US" gives new Locale("en","US",""), "de" gives only a language, and an empty value
		// leaves all three parts empty.
		String strLocale = rq.getParameter("locale");
		String country = "";
		String language = "";
		String variant = "";
		StringTokenizer st = new StringTokenizer( strLocale, "_" );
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
		
		ctx.getLocaleContext().setLocale( new Locale( language, country, variant ) );			
	}

	// Store user's action for each program module
	if( 
        1 == ( ((IUserData) ctx.getSecurityContext()).getLogFlag() & 1 )
    )
	{								
		// Logging happens only when bit 0 of the log flag is set: a flag of 3 gives 3&1 = 1 and
		// logs, while 2 gives 2&1 = 0 and skips.
		int userid = ((IUserData) ctx.getSecurityContext()).getUserId();
		int cmpid = ctx.isAustin() ? sub_company_id : ((IUserData) ctx.getSecurityContext()).getCompanyId();			
		
	    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
            userid,
            cmpid,
            subMenu,
            new Date()));
	}

    // Records the current page on the local context before the header is rendered.
    ctx.getLocalContext().setPage(subMenu);
												
						ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
						
        
	        // Little hack
    	    if( null != rq.getParameter("display_look") )
            {
            	// Must run before the look's stylesheet is written into the head below, otherwise
            	// the requested look would not apply to this response.
            	ctx.getGUIContext().buildLook( rq.getParameter("display_look") );
            }
		

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
 out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");
 
// Automatically resets session
int max_inactive_interval = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800 );
// With the fallback of 1800 seconds, the warning interval is 300 seconds, so the script fires
// after (1800-300)*1000 = 1,500,000 ms and says the session ends in 300/60 = 5 minutes.
int warning_interval = max_inactive_interval / 6;
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( warning_interval / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
// If the timer fires early, it is rescheduled for the remaining time, the threshold minus
// timeSinceLastPost, so the prompt appears only once the full threshold has passed since the last
// post.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warning_interval / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
// IE4 browsers get a hidden iframe and form that submit the reset silently; other browsers open a
// small popup window that asks the same question.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - warning_interval) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

 // path_to_current_page is the outer breadcrumb table, and sb accumulates its cells from the
 // current page back to the root.
 StringBuffer path_to_current_page = new StringBuffer();
StringBuffer sb = new StringBuffer();
									
									// The color scheme comes from the current page's menu and
									// supplies the separator image placed between breadcrumb
									// cells.
									TopMenu2 parent = ctx.getMenu(subMenu);
									IColorScheme cs = ctx.getGUIContext().getColorScheme(parent.getColorSchemeName());
									
                                    path_to_current_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                                                                        									
									sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
									sb.append("<b><font color='#111111'>");
									sb.append(parent.getMainPageName(ctx));
									sb.append("</font></b></td>");
									
									// Walk up the menu tree, prepending a link cell for each ancestor
									while( null != parent.getParentMenu() )
									{
										parent = parent.getParentMenu();
										// The root menu shows its own name, and every other
										// ancestor shows its main page name.
										String strLinkName = ( null != parent.getParentMenu() ) ? parent.getMainPageName(ctx) : parent.getName();
										
										// Each pass builds a new buffer holding the ancestor's
										// link cell and a separator, then appends the earlier
										// cells, so ancestors end up first. For a chain root, A,
										// current, the result is root, separator, A, separator,
										// current.
										StringBuffer previous_cells = sb;
										sb = new StringBuffer();
										
										sb.append("<td valign='middle' nowrap style='font-size:7pt'>");
										
                                        sb.append("<a target=rightframe href='");
                                        sb.append(ctx.getPageURL(parent.getMainPageId()));
                                        sb.append("'>");
                                        
										sb.append("<b><font color='#111111'>");
										sb.append( strLinkName );										
										sb.append("</font></b></a>");
                                        
                                        sb.append("</td>");
                                        										
										sb.append( "<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>" );
										sb.append( previous_cells );
									}

									path_to_current_page.append(sb);
                                    path_to_current_page.append("</tr></table>");									
									
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag, the script below registers a link to this page with the left
// frame's LastVisitedModule, if that frame chain exists. The link HTML is escaped for a JavaScript
// string literal.
if( ctx.getPageAddFlag(subMenu)  )
{									
									String menu_link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
								       "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
								       ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(menu_link));
out.write("');\n           }\n        }\n    }\n");
 } 
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb is written inside a double-quoted JavaScript string; the markup built above uses
// single-quoted attributes so that it can sit inside those quotes.
out.print( path_to_current_page.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
	
							ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	                        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	                    	// A denied request still renders header and footer and still commits
	                    	// in the finally block; only this body is replaced by the warning.
	                    	if( pageAccessDenied )
							{
								out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
								out.println("You do not have privilege to access this page." + "<br>");
								out.println(ctx.getGUIContext().getLook().endParagraph());
							}
							else
							{
	                        	
out.write("\n");
// Called by the status link in msg: it puts the schedule id into the hidden sch_id field and posts
// the form that is declared further down.
out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\n</script>\n\n");

    // Built from the request so that the back table and the hidden form fields below can carry the
    // caller's return data.
    BackLink bl = new BackLink(rq);

    int src_ctr_id = Checks.checkCategoryTreeId(rq.getParameter("src_ctr_id"));
    int dst_ctr_id = Checks.checkCategoryTreeId(rq.getParameter("dst_ctr_id"));

	String msg = "";

    try
    {
        INamed src_cat_tree = ctx.getCatalogMgr().getCategoryTreeById(src_ctr_id);
        INamed dst_cat_tree = ctx.getCatalogMgr().getCategoryTreeById(dst_ctr_id);

		int userid = ((IUserData)ctx.getSecurityContext()).getUserId();

        ExecutableEnum job_executable = ExecutableEnum.CCMUPDATEITEMS_ENUM;

        Attributes job_attr = new Attributes();

        // The two tree ids are passed to the job only through these attributes.
        job_attr.addToValues("src_cat_tree_id", src_ctr_id);
        job_attr.addToValues("dst_cat_tree_id", dst_ctr_id);

        String job_name = "Updating items to the hierarchy map from hierarchy <b>" +
                          src_cat_tree.getName() + 
                          "</b> to hierarchy <b>" +
                          dst_cat_tree.getName() + "</b>";

        // The job is created for the user's effective company id, not the company id used for
        // activity logging.
        Job job = new Job( ctx, job_executable, job_name, userid, 
                           ((IUserData)ctx.getSecurityContext()).getEffCmpId(), 
                           job_attr, 'N' );

        // Id -1 and the IMMEDIATE type request a single run as soon as possible; the schedule has
        // to be attached before insertToDb so that both are stored together.
        Schedule sched = new Schedule( ctx, -1, "Hierarchy Map Item Update", ScheduleTypeEnum.IMMEDIATE_ENUM );

	    job.addSchedule(sched);
	                                                    
	    job.insertToDb();
									// The schedule id is read only after insertToDb and goes into
									// the onClick call in msg.
									String sch_id = new StringBuffer().append("").append(((GenSchSchSchedule) sched).getScheduleId()).toString();
									msg = "Your request for updating items to the hierarchy map has been scheduled for immediate execution." + 
                                          " You can" + 
                                          " <a href='' onClick='submit_schedule_information_form(" + sch_id + "); return false'>" + 
                                          " check the scheduled job status </a>.";
    }
    catch(AustinException ex)
    {
		// On failure an error block is printed and msg stays empty, so the "Loading hierarchy map"
		// paragraph below renders with no text.
		out.println(UtilBean.showError(ctx,"Failed to schedule item update for hierarchy map"));
    }
    
out.write("\n        \n");
out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Loading hierarchy map", -1));

out.write("\n");
out.print(msg);
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());

out.write("\n");
out.print(bl.displayBackTable(ctx));

// The target of submit_schedule_information_form: it posts sch_id plus the back-link fields to the
// schedule popup page.
out.write("\n\n<form method=post name=schedule_information_form action='");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
out.write(" '>\n<input type=hidden name=sch_id>\n");
out.print(bl.getIntoForm());
out.write("\n</form>\n\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
	}
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
	out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	try {
		timer.stop();

		// Appends the server time to the client-side sPerformance string, so both values are
		// available in the browser.
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

		// Failures while recording timing are printed and ignored, so the bottom row and closing
		// tags below are still written.
		AustinPerformance.update(subMenu, timer.getDiff());
	} catch (Throwable ex) {
		ex.printStackTrace();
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
} catch (Throwable ex) {
	// By default the message is a script that sends the top window to the static error page. When
	// the "exception_visible" setting is "true" and ctx.isAustin(), it is replaced with a rendered
	// stack trace.
	String fatal_error_msg = "";
	fatal_error_msg = "<script language=\"JavaScript\">\n";
	fatal_error_msg += "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +  "\"\n";
	fatal_error_msg += "</script>\n";

	try {
		if (!(ex instanceof AustinException)) {
			// Only exceptions that are not AustinException are logged here.
			Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
		}

		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			CharArrayWriter baw = new CharArrayWriter(1000);
			PrintWriter writer = new PrintWriter(baw);
			ex.printStackTrace(writer);
			
			fatal_error_msg = UtilBean.showError(ctx, baw.toString());
			writer.close();
		}
	} catch (Throwable ignored) {
	} finally {
		// Printed from finally, so either the redirect script or the stack trace reaches the page
		// even if building the trace fails.
		out.println(fatal_error_msg);
	}
} finally {
	// Runs after the body succeeds, after it fails, and when access is denied. The order is
	// cleanUp, end the outer span, useTransaction, dump, then commit.
	try {
		// Flush context, so that db changes will go into database
		ctx.getDBContext().cleanUp();

		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu) );
		
		// Use transaction now
		ctx.getDBContext().useTransaction();			// Transactions start here.
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	} catch (Throwable ex) {		
		// Any failure in the commit sequence rolls back the transaction and is logged; cleanUp
		// then runs whichever path was taken.
		ctx.getDBContext().rollback();
		
		ex.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
	} finally {
	   ctx.getDBContext().cleanUp();
	}

	FuzaoThread.unregisterThread();
}

	// With no forward URL set on the GUI context, the rendered page is the response and handling
	// ends here.
	if( null == ctx || null == ctx.getGUIContext() || ( ! ctx.getGUIContext().isJSPForwardSet() ) )
	{
		out.write("\n");
		out.write("\n");
		out.write("\n");
		return;
	}
	
	// Builds a query string from the forward parameters in the map's iteration order: {a=1, b=2}
	// gives "?a=1&b=2", and an empty or null map gives "".
	StringBuffer params = new StringBuffer("");	
	HashMap params_map = ctx.getGUIContext().getJSPForwardParams();	
	if( null != params_map && params_map.size() > 0 )
	{
		Iterator params_iterator = params_map.entrySet().iterator();
		int count = 0;
		while( params_iterator.hasNext() )
		{
			Map.Entry entry = (Map.Entry) params_iterator.next();				

			String name = (String) entry.getKey();
			String value = (String) entry.getValue();					

			if( 0 == count )
				params.append( new StringBuffer().append("?").append(name).append("=").append(value).append("").toString() );						
			else
				params.append( new StringBuffer().append("&").append(name).append("=").append(value).append("").toString() );
				
			count++;
		}
	}	
	
	// Clears the rendered page so the forward target produces the whole response.
	out.clear();
	pageContext.forward( new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(params.toString()).toString() );

        } catch( Exception e ) {
            // Output still in the buffer is dropped before the container's error handling takes
            // over. Errors are rethrown unchanged, and any other Throwable is wrapped in a
            // ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
        } catch( Error err ) {
            throw err;
        } catch( Throwable t ) {
            throw new ServletException(t);
        } finally {
            // Always flushes the writer and returns the page context to the factory, including
            // after the early returns above.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
