/*
 * Renders a popup HTML status page for one scheduler job, which can be picked directly by job id
 * or through a schedule id and an optional schedule-status index. The single request method first
 * gets or creates the session-scoped AustinContext and forwards to the login page when the
 * security context is invalid. It then checks page privilege, logs user activity and writes the
 * header, breadcrumb and session-timeout script. The body is a TableBean filled by ViewStatus with
 * running and completed rows, followed by buttons and a refresh form. Failures in that region
 * become an error script, cleanup always runs in a finally block, and any forward stored in the
 * GUI context is performed last.
 */
package dalbenix;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSchSchSchedule;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

import trigo_scheduler.common.Job;
import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;
import trigo_scheduler.common.Schedule;
import trigo_scheduler.common.ScheduleStatus;
import trigo_scheduler.view.ViewStatus;

public class schedule_popup extends HttpJspBase
{
    /**
     * Page key passed to ctx for this page's URL, id, title, menu, flags and privilege lookups; it
     * is static, so every request to this class uses the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_POPUP;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/schedule_popup.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Seconds between automatic reloads while the job is running, read once at class load from the
     * "job_status_refresh" setting, with 3 passed to StringUtils.checkInt as the fallback; because
     * it is static, a changed setting is not seen until the class is loaded again.
     */
    private static final int REFRESH =
        StringUtils.checkInt(Configuration.getValue("job_status_refresh"), 3);

    private boolean _jspx_inited = false;

    /**
     * Only flips the init flag the first time; synchronized so concurrent first requests see a
     * consistent flag, and later calls do nothing.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (_jspx_inited == false)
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


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session-enabled page context with an 8192-character buffer and autoflush; the buffer
            // is what lets out.clear() discard already-written text before the forwards further
            // down.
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

//  prevent caching of this page by browser

    response.setHeader("Pragma", "no-cache");
    // Job status changes between requests, so browsers and proxies are told not to cache the
    // popup.
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 content type set above with Const.CHARSET_VALUE, the same charset
    // written into the meta tag of the head section.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write("\n");

    AustinContext ctx;

	// Lookup and creation of the context happen under the session lock, so two simultaneous
	// requests from one session cannot each create and store their own AustinContext.
	synchronized(session)
	{
    if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null)
    {
        try
        {
            // Creates the bean through this class's loader; any failure becomes a
            // ServletException, which the outermost catch hands to
            // pageContext.handlePageException.
            ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception ex)
        {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
        }
        
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        
    }
	}
    out.write("\n");

    // Unauthenticated requests store the validated current URI as the forward URL so login can
    // return here, clear the buffered whitespace and forward to the login page; the return skips
    // the rest, while the outer finally still flushes and releases the page context.
    if (! ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
    {
        
        request = new FuzaoRequest(request);

        String goto_url = 
            ctx.getGUIContext().validateGotoURL(request.getRequestURI());

// Set the forward url in the context
        ctx.getGUIContext().setJSPForwardURL(goto_url);

        out.write("\n");


        // Clear the output stream
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        // Don't process any more lines
        return;
    }

    // Everything from thread registration to the footer runs inside this try: any Throwable
    // becomes the error script in the catch, and the finally always cleans up the database context
    // and unregisters the thread registered on the next line.
    try
    {
        // Register the JSP for thread locators
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // The CTX for this request has been validated.
        // Now we need to check whether the user has access
        //   to this page.
        // Note: if an attempt is made to access the "No Priviledge"
        //   page, then display the "No Priviledge" page.

        // The following handles the Fuzao request modifications.
        FuzaoRequest fuzao_request = new FuzaoRequest(request);

        // Reset the performance logger
        ctx.getPerfLog().reset();

        // Begin timing for the entire page generation
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // valid is true for the no-privilege, sign-out, switch-company, renderer and workflow-step
        // pages whatever the user's rights; any other page needs the object action
        // "<pageId>__view", for example page id X requires access to "X__view".
        boolean valid;
        // If the page isn't the help page then we have
        // to check for priviledge:
        if (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||    // No Priviledge page
            subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||        // Sign out page
            ((ISecurityAccessHandler) ctx.getSecurityContext())
                .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
            subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || // Switch company page
            subMenu == ResourceList.PAGE_OBJ_RENDERER ||  // renderer pages
            subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
            subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
        {
            valid = true; // Passes validation test
        }
        else
        {
            // Otherwise,
            // Fails validation test
            valid = false;
        }

        // austin-only page requested by a non-austin user
        boolean check_austin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();


        // Pages whose id starts with "HELP_" are never marked invalid; otherwise missing
        // privilege, or an austin-only page opened by a non-austin user, clears the context's
        // valid flag, which the body check further down reads.
        if ((! valid || check_austin) && !(ctx.getPageId(subMenu).indexOf("HELP_")==0))
            ctx.setValid(false);

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Make a local variable for the current company id
        // (Needed for Austin users only.)
        int company_id = ctx.getCompanyId();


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

        // Timer started here measures server time for the page; it is stopped in the footer and
        // its difference reported both to the client script and to AustinPerformance.
        AustinTimer pagetimer = new AustinTimer();

// Set the Locale based on the request

            if( null != fuzao_request.getParameter("locale") )
            {
                String locale_query = fuzao_request.getParameter("locale");
                String language = "";
                String country = "";
                String variant = "";
                StringTokenizer st = new StringTokenizer(locale_query, "_");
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
                ctx.getLocaleContext().setLocale(
                  new Locale(language, country, variant));
            }

        // Log the activity for the user
        if (1 == (1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()))
        {
            // Always log to the ctx's actual company id.
            int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
            // Austin users are logged against the context's current company, which may have been
            // switched; other users against the company stored in their own user data.
            int company_id_to_log = ctx.isAustin() ?
                company_id :
                ((IUserData) ctx.getSecurityContext()).getCompanyId();

            GenSecLogUseractivityTable.insert(
                ctx, new GenSecLogUseractivity(user_id, company_id_to_log,
                                               subMenu,
                                               new Date()));
        }

        ctx.getLocalContext().setPage(subMenu);

        // Begin Timing the Header:
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

//  Change the look based on the request

        if (null != fuzao_request.getParameter("display_look"))
            ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));

// Begin Display the top of the page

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

    // Get the maximum inactive interval
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

    // One sixth of the max inactive interval (five minutes by default)
    int reset_interval = max_inactive_interval / 6;

        // Client timer fires once the time since the last post reaches (max - reset) * 1000 ms, by
        // default (1800 - 300) * 1000 = 1,500,000 ms, that is 25 minutes; the message shows
        // reset_interval / 60, here 5 minutes. An earlier call reschedules itself for the
        // remaining milliseconds.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        out.print( reset_interval/60 );
        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        // Non-IE4 variant opens a small centered popup, writes a reset form and a confirm script
        // into it that submits the form and asks the opener to restart the timer, then closes the
        // popup.
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print( reset_interval/60 );
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        // For IE4 the reset form targets a hidden zero-size iframe, so submitting it keeps the
        // session alive without navigating the page.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (max_inactive_interval - reset_interval)*1000 );
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print( UtilBean.getToolbarPos(ctx) );
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


        // Build the breadcrumb path of the menus
        StringBuffer out_str = new StringBuffer();
        StringBuffer menu_str = new StringBuffer();

        // Breadcrumb construction starts from the menu of this page and climbs through its parent
        // menus.
        TopMenu2 top_menu = ctx.getMenu(subMenu);
        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(top_menu.getColorSchemeName());

        // Begin table
        out_str.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        // The current page's cell is plain bold text, not a link, and takes the remaining width.
        menu_str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

        // the current page, not linked
        menu_str.append("<b><font color='#111111'>");
        menu_str.append(top_menu.getMainPageName(ctx));
        menu_str.append("</font></b></td>");

        // Each ancestor is prepended as a linked cell plus separator in front of what was built so
        // far, so the result reads from the root down to this page; for menus A > B > C with C
        // current, the cells come out A, sep, B, sep, C. The root uses getName, intermediate menus
        // getMainPageName.
        while ((top_menu.getParentMenu()) != null)
        {

            top_menu = top_menu.getParentMenu();

            String tempName;
            if (top_menu.getParentMenu() == null)
                tempName = top_menu.getName();
            else
                tempName = top_menu.getMainPageName(ctx);

            // The accumulated cells are kept in temp and appended after the new ancestor cell,
            // which is how the prepend works with a StringBuffer.
            StringBuffer temp = menu_str;
            menu_str = new StringBuffer();
            menu_str.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            menu_str.append(ctx.getPageURL(top_menu.getMainPageId()));
            menu_str.append("'><b><font color='#111111'>");
            menu_str.append(tempName);
            menu_str.append("</font></b></a></td>");

            menu_str.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
            menu_str.append(temp);

        }

        out_str.append( menu_str );

        out_str.append( "</tr></table>" );
        
        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

      // Pages with the add flag register a bookmark link in the left frame's LastVisitedModule,
      // reached through three nested frames[0] lookups; every level is null-checked, so the script
      // does nothing when the popup is not inside that frameset.
      if (ctx.getPageAddFlag(subMenu))
      {
         // page searchable
         String bookmark_id_str = 
            "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
             ctx.getPageTitle(subMenu) + "</td></a>";

    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu );
    out.write("', '");
    // The link HTML is escaped because it is placed inside a single-quoted JavaScript string
    // literal.
    out.print( StringUtils.escapeForJS(bookmark_id_str) );
    out.write("');\n           }\n        }\n    }\n");

      } // search add link

        // The breadcrumb table is injected into the parent window's path_of_active_page element
        // only when the parent has one.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print( out_str.toString() );
        out.write("\";\n    }\n}\n\n</script>\n\n");

        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// If the user doesn't have authentication of this object
    // Or general rules the page doesn't validate:
    if (! ctx.isValid())
    {
        // On an invalid page only this warning is shown; the valid flag is then set back to true
        // because the context lives in the session and would otherwise block the next page too.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

        out.println("You do not have privilege to access this page." + "<br>");

        out.println(ctx.getGUIContext().getLook().endParagraph());

        //reset the valid to be true again
        ctx.setValid(true);
    }
// Otherwise we validated and process as normal:
    else
    {

    out.write("\n");


    out.write("\n\n");
    out.write("\n\n");

	// BackLink is rebuilt from the request; back_btn_sch adds a link back to this page carrying
	// job_id, sch_id and scc_index as hidden inputs, so returning restores the same view.
	BackLink back_btn =	new BackLink(fuzao_request);

	// Raw parameters are converted here; whether each value is usable is decided later through the
	// matching Checks.is...Valid methods.
	int job_id = Checks.checkJobId(fuzao_request.getParameter("job_id"));
	int schedule_id = Checks.checkScheduleId(fuzao_request.getParameter("sch_id"));
	int scc_index = Checks.checkScheduleIndex(fuzao_request.getParameter("scc_index"));
	BackLink back_btn_sch =	back_btn.addNewLink(Tools.getURL(ctx, subMenu), "Schedule status",
								"<input type=hidden name=job_id value=" + (new Integer(job_id)) + ">" +
								"<input type=hidden name=sch_id value=" + (new Integer(schedule_id)) + ">" +
								"<input type=hidden name=scc_index value=" + (new Integer(scc_index)) + ">");
		//button bar

        boolean has_schedule = false;
    	ButtonList buttons = new ButtonList();
        buttons.addButton(ctx, back_btn);

        // refresh button
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH),
            "onClick='document.page_refresh_form.submit(); return false'", true));

        // A valid schedule id overrides the requested job id with the schedule's own job; an
        // AustinException during lookup is swallowed, leaving the requested job_id and
        // has_schedule false.
        if (Checks.isScheduleIdValid(schedule_id)) {
	        try {
                job_id = ((GenSchSchSchedule) Schedule.getById(ctx, schedule_id)).getJobId();
                has_schedule = true;

			} catch (AustinException e) {
			}
        }

        // With no usable job id only a message is shown; the back and refresh buttons and the
        // forms below are still written.
        if (!Checks.isJobIdValid(job_id)) {
            out.println(UtilBean.showResult(ctx, "No information available for this job at this time."));
        }
        else
        {
            try {
				// Any exception from this lookup or from building the table below is caught
				// further down and replaced by an error message, so no half-built table is
				// printed.
				Job.getById(ctx, job_id);

	// Five column titles; their count also sets the number of columns given to the TableBean.
	String[] hdr_gif = {
		"Job Information", "Schedule Information",
		 "Running Time", "Status", "Return Value"
	};

    String [] hdr_gif_width = {
    	"width=\"30%\"",
    	"width=\"15%\"",
    	"width=\"25%\"",
    	"width=\"8%\"",
    	"width=\"22%\""
    };

    TableBean t = new TableBean(fuzao_request, ctx, subMenu, " Schedule Status Information ", hdr_gif.length, hdr_gif, null);

	t.setMsgIfEmpty("No jobs found");

	// ViewStatus appends rows to the table t for running and completed runs.
	ViewStatus  ls = new ViewStatus(ctx);
   
    RunningInfo[] rinfo = JobStatus.getRunningByJobId(job_id);
	// A null result means the job has no running entries; otherwise running rows are added to the
	// table.
	if (rinfo != null)
		ls.showRunningStatus(t, rinfo);
	else
		out.println("This Job is currently NOT running");


	out.println("<p>");

    // The meta refresh is emitted only when at least one run is active; its URL runs script that
    // submits page_refresh_form, re-posting the ids every REFRESH seconds, so reloading stops on
    // its own once nothing is running.
    if ((rinfo != null) && (rinfo.length > 0)) {
	    out.write("<META HTTP-EQUIV=\"refresh\" CONTENT=\"");
        out.print( REFRESH );
        out.write(";URL='javascript:document.page_refresh_form.submit();'\">");
	}

    // Completed status is chosen as follows: with a schedule and a valid index, that exact status;
    // with a schedule but no valid index, the schedule's last run; without a schedule, the job's
    // last run. For example sch_id 7 with an invalid scc_index uses getLastRunByScheduleId(ctx,
    // 7). Starting from EMPTY_ARRAY means nothing is shown when lookups return null.
    ScheduleStatus[] st = ScheduleStatus.EMPTY_ARRAY;
    if (has_schedule) {
        if (Checks.isScheduleIndexValid(scc_index)) {
    	   ScheduleStatus s = ScheduleStatus.getByIdIndex(ctx, schedule_id, scc_index);
           if (s != null) {
               st = new ScheduleStatus[] { s };
           }
        } else {
    	   ScheduleStatus s = ScheduleStatus.getLastRunByScheduleId(ctx, schedule_id);
           if (s != null) {
               st = new ScheduleStatus[] { s };
           }
        }
    }
    else {
		// The job's last run is wrapped even when it is null; the check below filters out that
		// null element.
		st = new ScheduleStatus[] {ScheduleStatus.getLastRunByJobId(ctx, job_id)};
    }

	// Guards against a null array, an empty array and a null first element before adding completed
	// rows.
	if ((st != null) && (st.length > 0) && (st[0] != null)) {
        ls.showCompletedStatus(t, st, true);
    }


	// Displayed after both running and completed rows are added; with no rows it shows "No jobs
	// found".
	out.println(t.displayTable());

        // job details
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_JOBDETAILS),
            "onClick='submit_job_detail_form(\""+job_id+"\"); return false'", true));

        // job runs
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
            ctx.getMap(ResourceList.SCHEDULER_MAP_JOBRUNS),
            "onClick='submit_job_run_form(\""+job_id+"\"); return false'", true));

			} catch (Exception e) {
				// The stack trace goes to standard error while the page continues with the forms
				// and buttons.
				out.println("Error retrieving information about the job.");
				e.printStackTrace();
			}
        }
    // The job form is built with back_btn_sch, so pages reached from it can link back to this
    // exact view.
    out.println(JobStatus.getJobForm(ctx, back_btn_sch));
    out.write("\n<p>\n\n");
    out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
    out.write("\n\n");
    out.print( buttons.toString() );
    out.write("\n");
    out.print( TableBean.displayForm(ctx, fuzao_request, subMenu) );
    // Refresh form used by both the refresh button and the meta refresh; it posts job_id, which
    // may already have been replaced by the schedule's job, along with sch_id, scc_index and the
    // back-link state.
    out.write("\n\n<form method=post name=page_refresh_form action='");
    out.print( Tools.getURL(ctx, subMenu) );
    out.write("'>\n     <input type=hidden name=job_id value='");
    out.print( job_id );
    out.write("'>\n     <input type=hidden name=sch_id value='");
    out.print( schedule_id );
    out.write("'>\n     <input type=hidden name=scc_index value='");
    out.print( scc_index );
    out.write("'>\n     ");
    out.print( back_btn.getIntoForm() );
    out.write("\n</form>\n\n\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
    }

        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        // Display the footer row

        try
        {
            // Server milliseconds are appended to the client performance string and recorded per
            // page; any failure is only printed, so the footer is still written.
            pagetimer.stop();
            out.println("sPerformance += \"[Server (ms): " + pagetimer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, pagetimer.getDiff());
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }


        out.write("\n// alert(sPerformance);\n</script>\n\n");

        out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );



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

        // Default error response: a script that sends the top window to the static error page.
        String script =
                "<script language=\"JavaScript\">\n" +
                "top.document.location.href = \"" +
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";

            try
            {

                // Errors that are not AustinExceptions are also logged under "jsp.footer".
                if (!(e instanceof AustinException))
                {
                    Logger logger = Logger.getLogger("jsp.footer");
                    logger.error("Not an AustinException", e);
                }

                // Only when exception_visible is "true" and the user is an austin user is the
                // stack trace shown in place of the redirect script.
                if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                {
                     CharArrayWriter caw = new CharArrayWriter(1000);
                     PrintWriter pw = new PrintWriter(caw);
                     e.printStackTrace(pw);

                     script = UtilBean.showError(ctx, caw.toString());
                     pw.close();
                }

            }
            catch (Throwable t)
            {
                //don't clobber other preceeding exceptions
                //could have caused this one
            }
            finally
            {
                // Printed in finally so the error output appears even if logging or trace
                // formatting itself threw.
                out.println(script);
            }
    }
    finally
    {
        try
        {
            // Order matters: the page's database state is cleaned up first, then the page timer is
            // closed and the performance log dumped and committed in a fresh transaction; on
            // failure it rolls back and logs, and cleanUp runs again either way.
            ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

             // use a new transaction
             ctx.getDBContext().useTransaction();

            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();

        }
        catch (Throwable t)
        {
            ctx.getDBContext().rollback();
            t.printStackTrace();

            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Performance: rollback", t);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        // Unregister the thread locators.
        FuzaoThread.unregisterThread();

    }

    // Only execute forward once everything has finished:
    if (null == ctx ||
        null == ctx.getGUIContext() ||
        ! ctx.getGUIContext().isJSPForwardSet())
    {
        out.write("\n");
        out.write("\n");
        out.write("\n");
        return;
    }
    else // Otherwise, perform the forward:
    {

        // If context needs to forward, then perform forward
        //   using the URL stored in the context.
        String forward_parameter_str = "";
        // Builds the query string with "?" before the first pair and "&" before the rest: {a=1,
        // b=2} becomes "?a=1&b=2", in HashMap iteration order, with names and values appended
        // unencoded.
        HashMap hash_map = ctx.getGUIContext().getJSPForwardParams();
        if (null != hash_map && hash_map.size() > 0)
        {
            int i=0;
            for (Map.Entry entry : (Set<Map.Entry>) hash_map.entrySet())
            {
                String name = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (i == 0)
                    forward_parameter_str +=
                        "?" + name + "=" + value + "";
                else
                    forward_parameter_str +=
                        "&" + name + "=" + value + "";
                i++;
            }

        }


            // Buffered page output is discarded so only the forward target's output is sent.
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() +
                forward_parameter_str);

    }

        
    } catch( Exception ex ) {
        // Any Exception clears the buffer and is passed to the page context's exception handling;
        // Errors are rethrown unchanged and other Throwables are wrapped in a ServletException.
        if( out != null && out.getBufferSize() != 0 ) {
            out.clearBuffer();
        }
        if( pageContext != null ) {
            pageContext.handlePageException(ex);
        }
    } catch( Error err ) {
        throw err;
    } catch( Throwable t ) {
        throw new ServletException(t);
    } finally {
        // Runs on every path, including the login forward and the error paths, so the writer is
        // flushed and the page context released each time.
        if( out instanceof JspWriterImpl ) {
            ((JspWriterImpl)out).flush();
        }

        if( _jspxFactory != null ) {
            _jspxFactory.releasePageContext(pageContext);
        }
    }
    } 
}
