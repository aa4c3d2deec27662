/*
 * Serves the page that schedules the deletion of a category hierarchy. It goes through _jspService
 * in order: get or create the session-scoped AustinContext, send unauthenticated users to the
 * login page, check page privileges, write the HTML head (session-timeout script and breadcrumb
 * path), then run the body as a selection-driven sequence. At sequence 2 the page shows either a
 * blocking message or a delete button, and that button's form posts sequence 5, which inserts an
 * immediate Job. A finally block always cleans the DB context, writes the performance log in its
 * own transaction and unregisters the thread, and any requested forward is carried out once at the
 * very end.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CategoryTreeBean;
import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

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
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

public class ctr_delete
    extends HttpJspBase
{
    /**
     * Page id that every lookup in this page keys on: URL, page id, title, flags, menu, log record
     * and performance labels.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTR_DELETE;

    /**
     * Used only when loading the chosen hierarchy fails; the unexpected-error path logs through
     * the "jsp.footer" logger instead.
     */
    static Logger logger = Logger.getLogger("jsp.ctr_delete");

    private boolean _jspx_inited = false;


    /**
     * Synchronized, so only the first caller flips the flag; no other setup work is done here.
     */
    public final synchronized void
    _jspx_init()
        throws JasperException
    {
        if (!this._jspx_inited)
        {
            this._jspx_inited = true;
        }
    }

    /**
     * Renders the whole page for one request; the nested try blocks decide what gets written and
     * guarantee cleanup, and the outermost catch and finally handle anything that escapes them.
     */
    public void _jspService(HttpServletRequest request,HttpServletResponse response)
        throws IOException,ServletException
    {
        // Everything starts as null so the outer catch and finally can tell which resources were
        // actually obtained before a failure.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try
        {

            this._jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks the default JSP factory for a page context with no error page, a session, an
            // 8192-character buffer and autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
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
            out.write("\n");
            out.write("\n");

            // These three headers make the browser refetch the page each time instead of showing a
            // cached copy; "Expires: -1" marks it as already expired.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            
            // Sets the content type again, this time with the application's configured charset.
            response.setContentType( "text/html; charset="+Const.CHARSET_VALUE );
            out.write("\n");
            AustinContext ctx = null;
            // Locks on the session so that two concurrent requests in one session cannot each
            // create their own AustinContext; the second request finds the one stored by the
            // first.
            synchronized (session)
            {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null)
                {
                    try
                    {
                        // Creates the context through the JavaBeans instantiate mechanism with
                        // this class's loader; any failure becomes a ServletException, which the
                        // outer handler wraps.
                        ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            // For an unauthenticated session, the validated request URI is stored as the forward
            // URL so login can return here. The buffer is then cleared and the request forwarded
            // to the login page, and the return skips the rest, apart from the outermost finally.
            if (! ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()  )
            {
                HttpServletRequest req = new FuzaoRequest(request);
                String newUrl = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(newUrl);
                out.write("\n");
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            
            try
            {
            // Registered here and unregistered in the finally below, so the two calls always pair
            // up once this point is reached.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            
                        FuzaoRequest req = new FuzaoRequest(request);
                        // Resets the performance log for this request and opens the page-level
                        // section, which is closed in the finally block before the log is dumped.
                        ctx.getPerfLog().reset();
                        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                        
                        /* check the access privileges */
                        boolean hasNoPrivilege = false;
                        boolean hasNoView = false;
                        boolean hasNoAustinOnly = false;
                        // The view check is skipped for the no-privilege and sign-out pages. For
                        // other pages it asks whether the user may perform the "<pageId>__view"
                        // action.
                        if ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                            !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( 
                            ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view") ) )
                        {
                            hasNoView= true;
                        }
                        // Pages flagged as restricted are blocked for any user whose context is
                        // not an Austin user, no matter what their privileges are.
                        if ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() )
                        {
                            hasNoAustinOnly = true;
                        }
                        
                        // For any page outside these four, missing view access alone is enough to
                        // block it; the four listed pages can only be blocked by the
                        // restricted-page rule.
                        if (
                            // pages to exclude from privilege checks
                            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                            )
                        {
                            hasNoPrivilege = true;
                        }
                        if ( (hasNoPrivilege && hasNoView) ||
                            hasNoAustinOnly )
                        {
                            // check if it is help page
                            if ( ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
                            {
                                ctx.setValid( false );
                            }
                        }
                        
                        // most important information about the page is set here
                        ctx.getGUIContext().setCurrentSubMenu(subMenu);
    
                        // get the current common company id for furhter use
                        int commonCompanyId = ctx.getCompanyId();
                        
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
                        // Stopped in the footer script section; its difference is printed as
                        // server time and passed to AustinPerformance for this page.
                        AustinTimer timer = new AustinTimer();
                        
        // check if the locale has been set
        if ( null != req.getParameter("locale") )
        {
            String localeName = req.getParameter("locale");
            String lang = "";
            String country = "";
            String variant = "";
            
            java.util.StringTokenizer st = new java.util.StringTokenizer( localeName, "_");
            if ( st.hasMoreTokens() )
            {
                lang = st.nextToken();
                if ( st.hasMoreTokens() )
                {
                    country = st.nextToken();
                    if ( st.hasMoreTokens() )
                    {
                        variant = st.nextToken();
                    }
                } 
            }
            
            ctx.getLocaleContext().setLocale( new Locale(lang, country, variant) );
        }
    
       /* if required insert record into log table */
        if ((((IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1)
        {
            int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
            // Austin users are logged against the common company id; everyone else is logged
            // against the company from their own user data.
            int company_id = ctx.isAustin() ? commonCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, company_id, subMenu, new java.util.Date()));
        }
    
        // Opens the header performance section, which is closed just before the body starts.
        ctx.getLocalContext().setPage( subMenu );
        ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
        
        // check if the customer would like to use some different look (profiles etc..)
        if ( null != req.getParameter("display_look") )
        {
            ctx.getGUIContext().buildLook( req.getParameter("display_look") );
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
                            
            // Timeout in seconds taken from configuration, with 30*60 passed as the fallback. The
            // warning comes one sixth of the way before expiry. With 3600 the warning is 600
            // seconds and the script timers fire after (3600-600)*1000 = 3,000,000 ms, with a
            // message of 10 minutes. Integer division rounds down: 1000 gives 166 seconds and a
            // message of 2 minutes.
            int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
            int warnTimeout = maxInactiveInterval/6; // 10 minutes if main timeout is 60 minutes
        
                        // The browser script warns before the session expires and, if the user
                        // confirms, submits an empty form to /blank.jsp to keep the session alive.
                        // On IE4 the form goes through a hidden iframe; other browsers get a small
                        // popup. If the timeout has not been reached yet, the timer is rescheduled
                        // for the time still remaining.
                        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
                        out.print(warnTimeout/60);
                        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
                        out.print(warnTimeout/60);
                        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print((maxInactiveInterval-warnTimeout)*1000);
                        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                        out.print(UtilBean.getToolbarPos(ctx));
                        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // going up
    StringBuffer path = new StringBuffer();
    StringBuffer all_path = new StringBuffer();
    TopMenu2 tmp_menu = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tmp_menu.getColorSchemeName());
    
    path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    
    all_path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    all_path.append("<b><font color='#111111'>");
    all_path.append(tmp_menu.getMainPageName(ctx));
    all_path.append("</font></b></td>");
    
    
    while (tmp_menu.getParentMenu() != null)
    {
        tmp_menu = tmp_menu.getParentMenu();
    	// The topmost menu, the one with no parent, shows its menu name; every other ancestor
    	// shows the name of its main page.
    	String tmp_display = (null == tmp_menu.getParentMenu()) ? tmp_menu.getName() :
    		tmp_menu.getMainPageName(ctx);
    	
        // Prepending is done by swapping in a new buffer, writing the ancestor cell into it and
        // appending the old contents after it.
        StringBuffer tmp = all_path;
        all_path = new StringBuffer();
    	
        // create the links to all pages
        all_path.append("<td valign='middle' nowrap style='font-size:7pt'>"+
                        "<a target=rightframe href='");
        all_path.append( ctx.getPageURL(tmp_menu.getMainPageId()));
        all_path.append( "'><b><font color='#111111'>" );
        all_path.append(tmp_display);
        all_path.append("</font></b></a></td>");
        all_path.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
    	
    	all_path.append(tmp);
    }
    
    
    path.append(all_path);
    path.append("</tr></table>"); 
    
                        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                        // Only for pages flagged as addable: registers a bookmark link with the
                        // left frame's LastVisitedModule, but only if the nested frames and that
                        // object exist at run time.
                        if (ctx.getPageAddFlag(subMenu))
                        {
                        String currLink = "<a class=popupMenu target=rightframe href=\"" +
                    	                   				ctx.getPageURL(subMenu) + "\">" +
                    	                   				"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                    	                   				ctx.getPageTitle(subMenu) + "</td></a>";            
                        out.write("\n   page_bookmark_mylinks_submenu_id = '");
                        out.print( ctx.getPageId(subMenu) );
                        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                        out.print( subMenu );
                        out.write("', '");
                        // The link holds double quotes and is placed inside a single-quoted
                        // JavaScript string, so it is escaped for JavaScript first.
                        out.print( StringUtils.escapeForJS(currLink) );
                        out.write("');\n           }\n        }\n    }\n");
                        }
                        // Copies the breadcrumb into the parent window's "path_of_active_page"
                        // element, if the parent has one.
                        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                        out.print( path.toString() );
                        out.write("\";\n    }\n}\n\n</script>\n\n");
        
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
    // An invalid context gets a warning paragraph instead of the body. The flag is then set back
    // to true so that it does not carry over into the next request that shares this session
    // context.
    if ( !ctx.isValid() ) 
    {
        out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ));
        out.println( "You do not have privilege to access this page.<br>" );
        out.println( ctx.getGUIContext().getLook().endParagraph() );
        ctx.setValid(true);
    }
    else
    {
                        out.write("\n");
                        // submit_delete_ctr_form asks for confirmation and submits only if the
                        // user accepts. submit_schedule_information_form puts a schedule id into
                        // the schedule form before posting it.
                        out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\n\nfunction submit_delete_ctr_form()\n{\n    var f = document.delete_ctr_form;\n    var msg = 'Are you sure you wish to delete the selected hierarchy ? This operation is NOT REVERSIBLE.';\n    if (confirm(msg))\n    {\n        f.submit();\n    }\n    else\n    {\n        alert('Delete operation canceled. No modification has been made to the hierarchy.');\n    }\n}\n\n</script>\n\n");

		/* CATEGORY TREE */

    	CategoryTreeBean categoryTreeBean = SessionBeanBasket.getCatTree(ctx);
        ICategoryTree ctr = categoryTreeBean.getBean(); // value of catBean
        austin.austinBeans.UniqueBean ctrBean = new austin.austinBeans.UniqueBean( ctr );
                
		int ctr_id = Checks.checkCategoryTreeId(req.getParameter("ctr_id"));
        // schedulePost is built from the current request and is written into the delete form.
        // backlinks adds a "Hierarchy Delete" link back to this page and is written into the
        // schedule-information form.
        BackLink schedulePost = new BackLink(req);

        /***** back links ********/
        ButtonList buttons = new ButtonList();
        BackLink backlinks = schedulePost.addNewLink(Tools.getURL(ctx, subMenu),
                                                     " Hierarchy Delete", "");
        Object args;
        
        /* CATEGORY TREE */
        args = ((ISecurityAccessHandler)ctx.getSecurityContext()).
                                getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__delete);
        SelectCategoryTree selectCatTree = new SelectCategoryTree(ctx, categoryTreeBean, 
                                                                  args);

        ISelectBean[] selBeans = {selectCatTree};
        // The manager drives a single selector, the hierarchy chooser; its sequence value decides
        // which step of the body runs below.
        SelectBeanManager selBeanManager = new SelectBeanManager(ctx, req, subMenu,
                                          " Hierarchy Rollback", "", false, selBeans);
        
    	buttons.addButton( ctx, schedulePost);

    	boolean isPageValid = true;
        try
        {
        	// A valid id loads that tree, stores it in both the session bean and the unique bean,
        	// and moves the manager to sequence 2, the confirmation step.
        	if (Checks.isCategoryTreeIdValid(ctr_id))
            {
				ctr = ctx.getCatalogMgr().getCategoryTreeById(ctr_id);
                categoryTreeBean.setBean(ctr);
                ctrBean.setBean(ctr);
                selBeanManager.setSequence( 2 );
            }
        }
        catch (AustinException e)
        {
            // On a lookup failure nothing else in the body is rendered: no chooser, no
            // confirmation and no forms, only this message and the buttons.
            isPageValid = false;

        	logger.error("Error when deleting category "+ctr_id+", exception "+e);
 			out.println("This hierarchy no longer exists.");
        }

        if ( isPageValid )
        {
            out.write("\n\n");
            out.print( selBeanManager.render( subMenu, "Choose a Hierarchy to Delete", ""));
            out.write("\n\n");

    if (selBeanManager.getSequence() == 2)
    {
        // A non-null result is a message explaining why the tree cannot be deleted. It is shown in
        // red and no delete button is added, so the user cannot reach sequence 5 from this page.
        String s = ctr.checkIfCanDelete(1);
        if (s != null)
        {
            out.write("\n<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n<img src='/locales/en_US/images/newlook/warning_icon.gif' border='0'>\n<font color='DD0000'><b>\n");
            out.write( s );
            out.write("\n\n</b></font>\n</td></tr></table></td></tr></table>\n\n");
        }
        else
        {
            out.write("\n\n<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n     <img src='/locales/en_US/images/newlook/warning_icon.gif' border='0'>\n     <font color='DD0000'><b>&nbsp;\nUSE WITH CAUTION !!! This operation is not reversible.<br>\nClicking the button above will delete hierarchy '");
            out.print(((INamed)ctr).getName());
            out.write("' and all its content with no possibility to undo.<br>\n</b></font>\n</td></tr></table></td></tr></table>\n\n");
            // The delete button does not submit directly; its onClick runs the confirmation
            // script, which posts delete_ctr_form.
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                                         "onClick='submit_delete_ctr_form(); return false'", true));
        }
    }
    else if (selBeanManager.getSequence() == 5) // after schedule, present result
    {
        // The tree deleted here is whatever ctr holds at this point: the session bean's tree
        // unless a valid ctr_id replaced it. Its id is passed to the job as the "ctr_id"
        // attribute.
        try
        {
            /* Get the user id */
            int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
            ExecutableEnum execEnum = ExecutableEnum.CTR_DELETE_ENUM;
            Attributes attrs = new Attributes();
            attrs.addToValues("ctr_id", ((IUnique)ctr).getId() );
    
            // The job runs under the current user and their effective company id; the job name
            // starts with a bold tag and carries the hierarchy name.
            Job job = new Job(ctx, execEnum, "Deleting <b>" + ((INamed)ctr).getName(), 
                              user_id, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), attrs, 'N');
            // A single IMMEDIATE schedule is attached before the job is inserted. Its id is read
            // only after insertToDb and becomes the sch_id query parameter on the view button.
            Schedule tmpSch = new Schedule(ctx, -1, "Hierarchy Delete", ScheduleTypeEnum.IMMEDIATE_ENUM);
            job.addSchedule(tmpSch);
            job.insertToDb();
            String schId = "" + tmpSch.getScheduleId();
            
            String buttJs = "onClick=\"parent.location='" +
                     			Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) +
                     			"?sch_id="+schId+"'; return false;\"";
            buttJs = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW),
                                                buttJs, true);
            out.println( UtilBean.showResult(ctx, "Your request for hierarchy delete has been scheduled. Please click the following button to check the schedule status." +
                                              buttJs) );        
        }
        catch (AustinException e)
        {
			// A scheduling failure shows only a generic error, and the exception itself is not
			// logged.
			out.println( UtilBean.showError(ctx, "Failed to schedule hierarchy delete") );
        }
    }
                        // This form posts back to this page with a hidden sequence of 5, together
                        // with the fields from schedulePost, to trigger the scheduling step.
                        out.write("\n<form method='post' name='delete_ctr_form' action=\"");
                        out.print(Tools.getURL(ctx, subMenu));
                        out.write("\">\n<input type='hidden' name='sequence' value='5'>\n");
                        out.print(schedulePost.getIntoForm());
                        out.write("\n</form>\n\n\n<form method=post name=schedule_information_form action='");
                        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
                        out.write(" '>\n<input type=hidden name=sch_id>\n");
                        out.print(backlinks.getIntoForm());
                        out.write("\n</form>\n\n");
        }
                        // The scroller and the buttons are printed even when the hierarchy lookup
                        // failed, so the back link is always there.
                        out.println( ctx.getGUIContext().getLook().getScroller( subMenu, buttons ));
                        out.write("\n\n");
                        out.print(buttons);
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n\n\n<!-- start footer -->\n\n");
                    
    }
        
    // Closes the body performance section that was opened right after the header.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
    
                        // Client time is measured from initialTime, which was set at the start of
                        // the page. Server time comes from the timer. Any failure in timing or
                        // AustinPerformance is only printed, so the page still finishes.
                        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                        try
                        {
                        timer.stop();
                        out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
                        AustinPerformance.update(subMenu, timer.getDiff());
                        }
                        catch (Throwable th)
                        {
                        th.printStackTrace();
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
    catch (final Throwable x){
        // The default response to an unexpected error is a script that sends the top window to the
        // static error page.
        String errorFrame = "<script language=\"JavaScript\">\n" +
                                  "top.document.location.href = \"" +Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" +
                                  "</script>\n";
        try
        {
            // AustinException is not logged here; any other Throwable is logged under
            // "jsp.footer".
            if ((x instanceof AustinException) == false)
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", x);
            }
    
            // The stack trace is shown in the page instead of the redirect only when
            // "exception_visible" is configured as "true" and the user is an Austin user.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && 
                ctx.isAustin())
            {
                CharArrayWriter cw = new CharArrayWriter( 1000 );
                PrintWriter pw = new PrintWriter( cw );
                x.printStackTrace( pw );
                errorFrame = UtilBean.showError( ctx, cw.toString() );
                pw.close();
            }
        }
        catch (Throwable t)
        {
            // fall back to the plain error frame
        }
        finally
        {
            // Printed in finally, so the user still gets the plain redirect even if logging or
            // formatting the trace fails.
            out.println( errorFrame );
        }
    }
    finally
    {
        try
        {
            // The DB context is cleaned first. Then the page performance section is closed and the
            // log is dumped inside a fresh transaction, which is committed on its own, or rolled
            // back and logged if that fails.
            ctx.getDBContext().cleanUp();
            
            ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable t)
        {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error( "Performance: rollback", t );
        }
        finally
        {
            // Cleans up again whether the commit succeeded or not, so no transaction stays open on
            // the context.
            ctx.getDBContext().cleanUp();
        }
        
        // Runs on every path that reached the registration above, whether the page succeeded or
        // failed.
        FuzaoThread.unregisterThread();
        
    }
     
    // Forward to another url if one was requested. This is done at the end
    // of the page so that there is only one forward command.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
            StringBuffer forwardUrlParameters = new StringBuffer("");
            java.util.HashMap transferParams = ctx.getGUIContext().getJSPForwardParams();
            // Parameters are joined as a query string, "?" before the first and "&" before the
            // rest: {a=1, b=2} becomes "?a=1&b=2". The order follows HashMap iteration, not the
            // order they were added.
            if ( null != transferParams && transferParams.size() > 0)
            {
                int index = 0;
                for(java.util.Iterator iPar = transferParams.entrySet().iterator() ;
                    iPar.hasNext() ;)
                {
                    java.util.Map.Entry par = (java.util.Map.Entry)iPar.next();
                    String key = (String) par.getKey();
                    String val = (String) par.getValue();
                    if( index == 0 )
                    {
                        forwardUrlParameters.append( "?"+key+"="+val+"" );
                    }
                    else
                    {
                        forwardUrlParameters.append( "&"+key+"="+val+"" );
                    }
                    index++;
                }
            }
            
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardUrlParameters.toString());
    }
    else
    {
        out.write("\n");
        out.write("\n");
        out.write("\n");
    }
    
    }
    catch (Exception e)
    {
    // An Exception clears the buffered output and is passed to the page context's handler. An
    // Error is rethrown unchanged, and any other Throwable is wrapped in a ServletException.
    if (out!=null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) 
        pageContext.handlePageException(e);
    }
    catch (Error e)
    {
    throw e;
    }
    catch (Throwable t)
    {
    throw new ServletException(t);
    }
    finally {
    // Always flushes the writer and returns the page context to the factory, but only for the
    // resources that were actually obtained.
    if (out!=null && (out instanceof JspWriterImpl))
        ((JspWriterImpl)out).flush();
    if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
}
}
