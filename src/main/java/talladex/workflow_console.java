package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.enum_.gen.ContainerTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenWflCoaCollaborationArea;
import austin.gendb.GenWflCoaCollaborationAreaTable;
import austin.gendb.GenWflWfdWorkflowDef;
import austin.gendb.GenWflWfdWorkflowDefTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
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
import austin.web.webactions.gen.EditColAreaWA;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.EditWorkflowStepWA;
import austin.web.webactions.gen.EditWorkflowWA;
import austin.web.webactions.gen.NewWorkflowWA;
import austin.web.webactions.gen.ViewWorkflowWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

import trigo_workflow.interfaces.IWorkflow;

public class workflow_console extends HttpJspBase
{
    /**
     * This page id drives the access checks, the menu, the activity log, the timers and every
     * self-URL on the page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE;

    /**
     * These action codes are compared with the doit parameter and are also written into the
     * JavaScript, so the two sides must keep the same values.
     */
    static String sVIEW = "view_wfl";
    static String sDELE = "delete_wfl";
    static String sEDIT = "edit_wfl";

    static Logger logger = Logger.getLogger("jsp.workflow_definitions_console");

  //  -----------  Timing code  ----------------
    long lastTime;
    /**
     * initializeTime sets the starting mark and always returns 0.
     */
    public long initializeTime() {lastTime = System.currentTimeMillis();return(0);}
    /**
     * Each call returns the milliseconds since the previous mark and moves the mark forward. A 120
     * ms gap gives "<br>120".
     */
    public String processTime() {long b = System.currentTimeMillis(); long a = (b - lastTime);lastTime = b;return ((new StringBuffer("<br>")).append(a)).toString();}


    public workflow_console( ) {
    }

    private boolean _jspx_inited = false;

    /**
     * The synchronized flag makes the one-time init run once per servlet instance, even under
     * concurrent requests.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if( !_jspx_inited ) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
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

	// no-cache headers
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // This replaces the ISO-8859-1 content type set at the top. It still takes effect
            // because nothing has been flushed from the buffer yet.
            response.setContentType((new StringBuffer("text/html; charset=")).append(Const.CHARSET_VALUE).toString());


            out.write("\n");

// get context, forms will include this
    austin.context.AustinContext ctx = null;
    // The session lock stops two parallel requests in one session from each creating and storing
    // their own context.
    synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                ctx = (austin.context.AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            }
            catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

            out.write("\n");

    ///////////////// authentication handler 2 start ///////////////////////////
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

        // The requested URI is saved as the forward target so the user can be sent back here once
        // the login succeeds.
        HttpServletRequest loginRequest = new FuzaoRequest(request);
        String sNewURI = ctx.getGUIContext().validateGotoURL(loginRequest.getRequestURI());

        ctx.getGUIContext().setJSPForwardURL( sNewURI );

            out.write("\n");

	// The buffer is cleared before forwarding; forward needs a response with nothing committed,
	// and the 8192-byte buffer still holds the earlier writes.
	out.clear();

        pageContext.forward(
            (new StringBuffer()).append(Tools.getURL(ctx,
                    ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("")
            .toString());

        return;
    } else {
        // Begin Authentication^
        try {

            // register JSP page on this thread
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // begin of performance
            ctx.getPerfLog().reset();
            // end of performance
            
            ctx.getPerfLog().begin( new StringBuffer("Page::").append(ctx.getPageURL(subMenu)).toString());

            boolean bFlipOut = false;

            // in what circumstances will an unauth'd succeed?
            // 1.) there is not real page check and no other page to send them to
            // viewUrl to the html test module
            // 2.) when it is in a menu that is available by just logging in
            //     and the object_action associated will work
            if (!(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                    !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
                        ctx.getPageId(subMenu) + "__view"))
                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT 
                    )) {
            } else {
                bFlipOut = true;
            }

            boolean bFlipOutForAustinUser = false;

            // in what circumstances will an unauth'd succeed?
            // 1.) the pages austin only flag is set to false
            if (!ctx.getPageAustinOnlyFlag(subMenu) || ctx.isAustin()) {
            } else {
                bFlipOutForAustinUser = true;
            }

            // flag the security handler as invalid if a bad privilege situation occurs
            if ((bFlipOut || bFlipOutForAustinUser) &&
                    ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
               // This makes ctx.isValid() false further down, so the body prints the privilege
               // warning instead of the console.
               ctx.setValid( false );
            }

            ctx.getGUIContext().setCurrentSubMenu(subMenu);

            int nCompanyId = ctx.getCompanyId();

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

AustinTimer atTimer = new AustinTimer(); 

//get page simulator info if there is any. if there isn't, reverts to the norm
if (null != fuzaoRequest.getParameter("locale")) {
    // A value such as "de_DE_X" gives language "de", country "DE" and variant "X", and "fr" gives
    // only a language. Tokens past the third are ignored.
    String sLocale = fuzaoRequest.getParameter("locale");
    String language = "", country = "", variant = ""; 
    StringTokenizer st = new StringTokenizer(sLocale, "_");

    if (st.hasMoreTokens()) {
        language = st.nextToken();
         
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            
            if (st.hasMoreTokens()) {
                variant = st.nextToken();
            }
        }
    }

    ctx.getLocaleContext().setLocale( new Locale(language, country, variant) );

}

int nLogFlag = ((IUserData) ctx.getSecurityContext()).getLogFlag();

// Only bit 0 of the log flag turns on activity logging, so a flag of 3 writes a row and a flag of
// 2 does not.
if ((1 & nLogFlag) == 1) {
    int nLogCompanyId = -1;
    int nUserId = (( IUserData ) ctx.getSecurityContext()).getUserId();
    // Austin users are logged against the company they are currently working in, and other users
    // against the company on their own user record.
    if (ctx.isAustin()) {
        nLogCompanyId = nCompanyId;
    } else {
        nLogCompanyId = (( IUserData ) ctx.getSecurityContext()).getCompanyId();
    }
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(nUserId, nLogCompanyId, subMenu, 
        new Date()));
}

ctx.getLocalContext().setPage(subMenu);

// The header timer opened here is closed just before the body timer starts.
ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString()); 

// set the look object with last selected look, if any

if (null != fuzaoRequest.getParameter("display_look")) {
    ctx.getGUIContext().buildLook(fuzaoRequest
        .getParameter("display_look"));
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

// now reset_session_for stuff
		int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
		// The warning comes when a sixth of the session lifetime is left. With the 30*60 default
		// that is 1800 / 6 = 300 seconds, so the script fires after (1800 - 300) * 1000 =
		// 1,500,000 ms and the prompt says 300 / 60 = 5 minutes.
		int warning_interval = max_inactive_interval / 6;

            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            // The value is printed in milliseconds because the client compares it against
            // Date.valueOf() differences.
            out.print( (max_inactive_interval - warning_interval)*1000 );
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print( warning_interval / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval - warning_interval)*1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval - warning_interval)*1000 );
            // The printed delay is followed by "-timeSinceLastPost", so the client timer is
            // re-armed for only the time left, not a full period.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval - warning_interval)*1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print( warning_interval / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval - warning_interval)*1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval - warning_interval)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval - warning_interval)*1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval - warning_interval)*1000 );
            out.write(");\n    }\n</script>\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// begin build the path navigator
StringBuffer sbCurrentPathTitle = new StringBuffer();
StringBuffer sbCurrentPathLinks = new StringBuffer();

TopMenu2 mn = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(mn.getColorSchemeName());

sbCurrentPathTitle.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");


// main crumb
sbCurrentPathLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbCurrentPathLinks.append("<b><font color='");
sbCurrentPathLinks.append("#111111");
sbCurrentPathLinks.append("'>");
sbCurrentPathLinks.append(mn.getMainPageName(ctx));
sbCurrentPathLinks.append("</font></b></td>");


// The condition is always true, so the loop ends only through the break once the root menu is
// reached. Each pass wraps the crumbs built so far behind their parent's crumb, so the result
// reads from the root down to the current page.
while (mn.getParentMenu() == null || true)
{
    if (mn.getParentMenu() == null)
    {
        break;
    }
    mn = mn.getParentMenu();
    
    // The root menu shows its own name, and every other level shows its main page name.
    String sMainPageName = (mn.getParentMenu() == null) ? mn.getName() : mn.getMainPageName(ctx);
    // The old buffer is kept so it can be appended after the new parent crumb and separator.
    StringBuffer sbCurrentCrumbs = sbCurrentPathLinks;
    
    sbCurrentPathLinks = new StringBuffer();
    sbCurrentPathLinks.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    sbCurrentPathLinks.append(ctx.getPageURL( mn.getMainPageId() ));
    sbCurrentPathLinks.append("'><b><font color='");
    sbCurrentPathLinks.append("#111111");
    sbCurrentPathLinks.append("'>");
    sbCurrentPathLinks.append(sMainPageName);
    sbCurrentPathLinks.append("</font></b></a></td>");
    sbCurrentPathLinks.append( 
        (new StringBuffer()).append("<td valign='middle'>").append( cs.getSeparatorImgTag(ctx) )
        .append("</td>").toString() 
    );
    
    sbCurrentPathLinks.append(sbCurrentCrumbs);
}

sbCurrentPathTitle.append(sbCurrentPathLinks);

sbCurrentPathTitle.append("</tr></table>");

// end build the path nav

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// The bookmark link is offered to the left frame only for pages whose add flag is set.
if (ctx.getPageAddFlag(subMenu))
{
    
    String pageEntry = (new StringBuffer())
        .append("<a class=popupMenu target=rightframe href=\"")
        .append((new StringBuffer()).append(ctx.getPageURL( subMenu))).append("\">")
        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
        .append(ctx.getPageTitle(subMenu))
        .append("</td>").append("</a>")
        .toString();
        
    
        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // The entry holds quotes and HTML, so it is escaped to fit inside the single-quoted
        // JavaScript argument.
        out.print( austin.util.StringUtils.escapeForJS(pageEntry));
        out.write("');\n           }\n        }\n    }\n");

}

            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( sbCurrentPathTitle.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu)); 
  
    // build page if it is still valid
    if (ctx.isValid()) {
    
            out.write("\n");
            out.write("\n\n\n");
            out.write("\n\n");

    // A missing doit or viewname becomes "" so the equals checks below need no null test.
    String sDoit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
    String viewname = StringUtils.checkString(fuzaoRequest.getParameter("viewname"), "");
    // wfl_id only decides which radio button is pre-checked; it does not filter the list.
    int wfl_id = Checks.checkWorkflowId(fuzaoRequest.getParameter("wfl_id"));

	BackLink bl = new BackLink(fuzaoRequest);
    // "@WFL_ID@" stays in the back link until do_submit_obg in the browser replaces it with the
    // chosen workflow id.
    BackLink new_bl = bl.addNewLink(Tools.getURL(ctx, subMenu), " Workflow Console", "<input type=hidden name=wfl_id value=@WFL_ID@>");

    ButtonList bLst = new ButtonList();
    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_WORKFLOW_SETUP__view))
        bLst.addButton((new NewWorkflowWA(ctx)).getSubmit(true));

    // The delete is checked again on the server. The id must belong to the current company, the
    // user needs Workflow__delete on that workflow's object group, and no collaboration area may
    // still refer to the workflow.
    if (sDoit.equals( sDELE )) {
        
        int nWorkflowId = StringUtils.checkInt(fuzaoRequest.getParameter("radio_wfl_id"), -1);
        if (Checks.isWorkflowIdValid(nWorkflowId))
        {

            boolean bDeleteAllowed = false;
            GenWflWfdWorkflowDef[] companyWfls = GenWflWfdWorkflowDefTable.getByCompany(ctx, ctx.getCompanyId());
            // The null test lets a company with no workflows fall through, leaving bDeleteAllowed
            // false.
            for (int k = 0; companyWfls != null && k < companyWfls.length; k++)
            {
                if (companyWfls[k].getId() == nWorkflowId
                        && (( ISecurityAccessHandler ) ctx.getSecurityContext()).hasAccess(
                            ObjectActionInfo.Workflow__delete, companyWfls[k].getObjectGroupId()))
                {
                    bDeleteAllowed = true;
                }
            }

            IWorkflow wfl = ctx.getWorkflowMgr().getWorkflowById(nWorkflowId);
            wfl.hasCollaborationAreaEntries();
               
            boolean bAreaRefsExists = wfl.hasCollaborationAreas();
    
    
            String sResultString = "";
    
            if (!bDeleteAllowed) {
                sResultString = "This workflow's AccessControlGroup does not permit you to perform this operation on this workflow";
            }
            else if (bAreaRefsExists) {
                sResultString = "Workflow could not be deleted because collaboration areas are associated with it.";
            }
            else
            {
                // Deletion runs in one transaction. Any exception rolls it back and reports an
                // error, and cleanUp runs either way.
                ctx.getDBContext().useTransaction(true);
                try {
                    // delete this workflow
                    ctx.getWorkflowMgr().delWorkflowById(nWorkflowId);
    
                    ctx.getDBContext().commit();
                    sResultString = "Workflow has been deleted successfully";
                    
                } catch (Exception re) {
                    ctx.getDBContext().rollback();
                    sResultString = "Error deleting workflow";
                    re.printStackTrace();
                 } finally {
                    ctx.getDBContext().cleanUp();
                 }
    
            }
            
            // A result is shown only when the id passed the validity check, so an invalid id gives
            // no message at all.
            out.println( UtilBean.showResult(ctx, sResultString) );
        }

    }


     // make a datacollection of all workflows
    GenWflWfdWorkflowDef[] wfls = GenWflWfdWorkflowDefTable.getByCompany(ctx, ctx.getCompanyId());
    GenWflWfdWorkflowDef g = null;
        
    ArrayList alTempWfls = new ArrayList();
    HashMap hm = new HashMap();
    if (wfls.length != 0) {

        for (int i = 0; i < wfls.length; i++) {
        
            int nObjGrpId = wfls[i].getObjectGroupId();
            
            // accum for output
            AbstractList oacs = (( ISecurityAccessHandler ) ctx.getSecurityContext()).getObjectTypeActionIdListForObjectGroup(
                ObjectTypeInfo.Workflow, nObjGrpId );
    
            // A workflow becomes a row only when its object group includes Workflow__list and the
            // user holds that action on the group.
            Iterator iOac = oacs.iterator();
            while( iOac.hasNext() )
            {
                int nOacId = ((Integer) iOac.next()).intValue();
                if ( (( ISecurityAccessHandler ) ctx.getSecurityContext()).hasAccess( nOacId, nObjGrpId ) && nOacId == ObjectActionInfo.Workflow__list )
                    alTempWfls.add(wfls[i]);
            }
    
            // make a list of all the oacs for the current wfl
            Set s = new HashSet();
            s.addAll( oacs );
            hm.put( wfls[i].getId() + "", s );

        }

    } // if wfls.length != 0

    boolean hasDefEditAccess = (( ISecurityAccessHandler ) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view );

    int i = 0;
    
    String h[] = {"Select", "Type", "Name", "Description", "ACG", "Collaboration Areas"};
    int hct = h.length;
    
    
    // The flags follow the header order: Select and Collaboration Areas cannot be sorted, and
    // column 2 is the default sort.
    boolean yesno[] = new boolean []{false, true, true, true, true, false};
    TableBean tBean = new TableBean( fuzaoRequest, ctx, subMenu, "Workflow Console", hct, h, null, "style='table-layout:fixed' width=600" );
    tBean.setSortColumns(yesno);
    tBean.setDefaultSortColumn(2);
    tBean.setConfigurable(true);
    tBean.setMsgIfEmpty("No workflows available.");
    
    if (alTempWfls.size() != 0)
    {
        
        out.println((new StringBuffer("<form method=post name=wfl_sel_form action='")).append(Tools.getURL(ctx, subMenu)).append("'>").toString());
                    
        for (int j = 0; j < alTempWfls.size(); j++) {


            int nCol = 0;
            g = (GenWflWfdWorkflowDef) alTempWfls.get(j);
            int nWflId = g.getId();
            String sWflName = g.getName();
            // A row is marked checked when it matches the requested wfl_id, and row 0 is always
            // marked as well.
            boolean bUseWflId = (wfl_id == nWflId) || (j == 0);
            boolean bNeed2Rebuild = false;
            // Only a GUI-available flag of 'T' adds the View GUI button to the name cell.
            if ( g.getGuiAvailable() == 'T' )
                bNeed2Rebuild = true;

            // define the project selector radio buttons form element
            h[nCol++] = "<input type=radio name=radio_wfl_id value='" + nWflId + "'" +
                (bUseWflId ? " checked" : "") + ">";

            // determine if it is a catalog or category_tree container
            // note: for icon graphic
            if ( g.getContainerType().equals( ContainerTypeEnum.CATALOG_ENUM.db ) )
            {
                h[nCol++] = ctx.getImageString( ResourceList.WORKFLOW_IMAGE_CA_CATALOG_CONTAINER,
                        "Workflow with catalog container",
                        -1, -1, "absmiddle", "");
            }
            else 
            {
                h[nCol++] = ctx.getImageString( ResourceList.WORKFLOW_IMAGE_CA_CATEGORY_TREE_CONTAINER,
                        "Workflow with hierarchy container",
                        -1, -1, "absmiddle", "");
            }
        
            // BEGIN: row 0, col 0
            
            String sViewGUIButton = "";
            if ( bNeed2Rebuild ) 
            {
                sViewGUIButton = 
                    UtilBean.getSubmitButtonJS( ctx, ctx.getImage( ResourceList.CATALOG_IMAGE_BROWSE ),
                        "View GUI", 
                        (new StringBuffer("onclick='view_wfl_gui(")
                             .append(nWflId).append("); return false'")).toString(),
                             true);
            }

            // do submit "WFL_EDITOR"
            
            EditWorkflowWA wa = new EditWorkflowWA( ctx, nWflId, sWflName );
            h[nCol++] = (new StringBuffer())
                .append("<table cellpadding=0 cellspacing=0 border=0 width='100%'><tr>")
                .append( "<td width='100%' align='left'>" ).append( wa.getSubmit(sWflName) ).append("</td>")
                .append( "<td>&nbsp;</td>")
                .append( "<td align='right'>" ).append( sViewGUIButton ).append("</td>")
                .append( "</table>" )
                .toString();

            h[nCol++] = g.getDesc();
            // END: row 0, col 0

            String sOACGroupName = null;
            
            // A failed group lookup is ignored and leaves the name null, so the row is still
            // built.
            try
            {
                GenSecObgObjectGroup objectGroup = GenSecObgObjectGroupTable.getById( ctx, g.getObjectGroupId() );
                if ( null !=  objectGroup )
                {
                    sOACGroupName = objectGroup.getName();
                }
            } catch( Exception e ) {}
            
            // Without modify_roles_access the group name is shown as it is, even when it is null.
            // With that access a missing group shows "None", and the name becomes an edit link
            // only when hasDefEditAccess holds.
            if ( !(( ISecurityAccessHandler ) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.Security__modify_roles_access ) )
            {
                h[nCol++] = sOACGroupName;
            }
            else
            {
                EditObjectGroupWA editObgWA = new EditObjectGroupWA( ctx, g.getObjectGroupId() );
                if ( sOACGroupName != null )
                {
                    h[nCol] = hasDefEditAccess ? 
                            editObgWA.getSubmit( sOACGroupName ) : 
                                sOACGroupName;
                }
                else 
                {
                    h[nCol] = "None";
                }
                nCol++;
            }


            // Each row gets its own properties-type table bean.
            TableBean wfl_step_tb = new TableBean(fuzaoRequest, ctx, subMenu, "", 2, null, null);
            wfl_step_tb.setType(TableBean.TYPE_PROPERTIES);

            String stepDisplay = "<table>";
            // A workflow with no collaboration areas shows a single "None" row in this cell.
            GenWflCoaCollaborationArea[] caAreas = GenWflCoaCollaborationAreaTable.getByWflId( ctx, nWflId );
                
            if ( null != caAreas && caAreas.length > 0)
            {
                for (int xx = 0; xx < caAreas.length; xx++)
                {
                    int wfl_id2 = caAreas[xx].getId();
                    int caId = wfl_id2;
                    String cmd = (new StringBuffer()).append(wfl_id2).append("").toString();
                    String sDesc = caAreas[xx].getName();
                    String sTitle = caAreas[xx].getName();
    
                    if (sTitle != null && !sTitle.trim().equals("")) {
                        sTitle = StringUtils.checkString(sTitle, sDesc);
                    }
    
                    EditColAreaWA wa2 = new EditColAreaWA(ctx, caId);
                    // The area name goes into the map title as a hover tooltip, and the link shows
                    // the same name.
                    String ca_area_title = "<map title=\"" + sTitle + "\">";
                    ca_area_title += wa2.getSubmit(sDesc);
                    ca_area_title += "</map>";
                    stepDisplay += "<tr>";
                    stepDisplay += "<td>" + ca_area_title + "</td>";
                    stepDisplay += "</tr>";
                }
            }
            else
            {
                stepDisplay += "<tr>";
                stepDisplay += "<td>" + "None" + "</td>";
                stepDisplay += "</tr>";
            }
            
            stepDisplay += "</table>";
            
            h[nCol++] = stepDisplay;
            
            tBean.addRow(h);

        }       // end detail row for loop

        // The edit and delete buttons are added only when at least one workflow is listed, because
        // they act on the selected radio button.
        bLst.addSpace();
        bLst.addButton(UtilBean.getSubmitButtonJS(ctx, 
                    ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG), 
                    "edit selected workflow definition", 
                    (new StringBuffer("onClick='submit_action_form_obg(\"")
                        .append(sEDIT).append("\"); return false'")).toString(), 
                    true));

        bLst.addButton(UtilBean.getSubmitButtonJS(ctx, 
                    ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), 
                    "delete selected workflow definition", 
                    (new StringBuffer("onClick='submit_action_form_obg(\"")
                        .append(sDELE).append("\"); return false'")).toString(), 
                    true));
    
                
    
    
            out.write("\n        ");
            out.print( new_bl.getIntoForm() );
            out.write("\n        <input type=hidden name=doit>\n        <input type=hidden name=doit2>\n        <input type=hidden name=wfl_id>\n        ");
 } // end if has workflows


            out.println( tBean.displayTable() );
            out.write("\n</form>\n<p>\n\n");

// The back button is added after the edit and delete buttons, so it always comes last.
bLst.addButton(ctx, bl);
out.println( ctx.getGUIContext().getLook().getScroller(subMenu, bLst) );

            out.write("\n\n");
            out.print( bLst );
            out.write("\n\n\n\n");
            out.print( ViewWorkflowWA.getFormAndJS(ctx, new_bl) );
            out.write("\n");
            out.print( EditWorkflowWA.getFormAndJS(ctx, new_bl) );
            out.write("\n");
            out.print( EditColAreaWA.getFormAndJS(ctx, new_bl) );
            out.write("\n");
            out.print( EditObjectGroupWA.getFormAndJS(ctx, new_bl) );
            out.write("\n");
            out.print( EditWorkflowStepWA.getFormAndJS(ctx, new_bl) );
            out.write("\n");
            out.print( NewWorkflowWA.getFormAndJS(ctx, new_bl) );
            out.write("\n\n<script language=\"JavaScript\">\n\nfunction view_wfl_gui(wfl_id)\n{\n    window.open('");
            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI) );
            out.write("?doit=view_wfl&wfl_id=' + wfl_id,\n                'guiviewer',\n                'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n}\n\nfunction submit_action_form_obg(type)\n{\n    var f = document.wfl_sel_form;\n    if (null == f.radio_wfl_id) return null;\n    var sel_radio = get_selected_radio(f.radio_wfl_id);\n\n    if (sel_radio == null)\n    {\n        showError('You must select a workflow.');\n        return;\n    }\n    //alert(\"oacId = \" + type);\n    do_submit_obg(type, sel_radio.value);\n}\nfunction getWflOacs(wfl_id)\n{\n    switch (wfl_id)\n    {\n        ");

        // Each case returns the workflow's action ids wrapped in colons. For ids 1 and 12 the
        // string is ":1::12:", so the search for ":1:" in checkObjectActionAccess cannot match
        // inside ":12:".
        Set s = hm.keySet();
        Iterator itSet = s.iterator();
        while( itSet.hasNext() )
        {
            String sWflId = (String) itSet.next();
            HashSet oacSet = (HashSet) hm.get( sWflId );

            out.println( (new StringBuffer()).append("        case \"").append( sWflId ).append("\":\n").toString() );

            String sOacs = "";
            Iterator iOacs = oacSet.iterator();
            while ( iOacs.hasNext() )
            {
                int oac = ((Integer) iOacs.next()).intValue();
                sOacs = (new StringBuffer()).append(sOacs).append(":").append((new StringBuffer()).append(oac).append("").toString()).append(":").toString();
            }
            out.println( (new StringBuffer()).append("            return \"").append( sOacs ).append("\";").toString() );
        }

            // Only delete is checked against the workflow's actions in the browser. Edit posts
            // straight to the workflow setup page, and the delete posts back to this page after a
            // confirm.
            out.write("\n        default:\n            return \"\";\n    }\n}\n\nfunction checkObjectActionAccess(wfl_id, oac)\n{\n    object_actions = getWflOacs(wfl_id);\n    //alert(\"object_actions = \" + object_actions + \" oac = \" + oac);\n    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n    {\n        showError(\"This workflow's AccessControlGroup does not permit you to perform this operation on this workflow\");\n        return false;\n    }\n    else\n    {\n        return true;\n    }\n}\nfunction do_submit_obg(type, wfl_id)\n{\n    var f = document.wfl_sel_form;\n    f.doit.value = '';\n    f.wfl_id.value = wfl_id;\n\n\n    f.");
            out.print( "sBackLink" );
            out.write(".value = f.");
            out.print( "sBackLink" );
            out.write(".value.replace(\"@WFL_ID@\", encodeForBackLink(wfl_id));\n    if (type == '");
            // The doit values written for each branch are the same literals as sEDIT and sDELE, so
            // the server-side equals check on doit matches.
            out.print( sEDIT );
            out.write("')\n    {\n        f.doit.value = 'edit_wfl';\n        f.doit2.value = 'edit_wfl';\n        f.action = '");
            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP) );
            out.write("';\n    }\n    else if (type == '");
            out.print( sDELE );
            out.write("')\n    {\n        if (checkObjectActionAccess(wfl_id, \"");
            out.print( ObjectActionInfo.Workflow__delete);
            out.write("\") == false)\n        {\n            return false;\n        }\n        f.doit.value = 'delete_wfl';\n        f.doit2.value = 'edit_wfl';\n        f.action = '");
            out.print( Tools.getURL(ctx, subMenu) );
            out.write("';\n        if (!confirm(\"Are you sure you want to delete the selected Workflow ?\"))\n            return;\n    }\n    else\n    {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n    f.submit();\n}\n\n</script>\n\n");
            out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
  } else { 
  
    // show a warning to the user who does not have the right to the requested page
    
  
            out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println( "You do not have privilege to access this page.<br>");
            out.println( ctx.getGUIContext().getLook().endParagraph()); 
        
 
    
    
    // The flag is set back to true here so that the refusal applies to this request only and does
    // not carry into the next page the session opens.
    ctx.setValid( true );
     
    
  
  } // end if ( ctx.isValid()

ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // A timer or statistics failure is only printed, so it cannot replace the page with the error
    // redirect.
    try {
        atTimer.stop();
        out.println("sPerformance += \"[Server (ms): " + atTimer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, atTimer.getDiff());
    }
    catch (Throwable t) {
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

} // end try block

catch (Throwable t2)
{

    // By default the error output redirects the top window to the static error page. The stack
    // trace is shown in its place only when exception_visible is "true" and the user is an Austin
    // user.
    String sError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";

    try
    {
        // AustinException is left out of this log; all other throwables are logged to jsp.footer.
        if ( (t2 instanceof AustinException) == false )
        {
            // it is not a Austin exception
            Logger footerLogger = Logger.getLogger("jsp.footer");
            footerLogger.error("Not an AustinException", t2);
        }

        if ( "true".equals( Configuration.getValue( "exception_visible", "" ) ) && ctx.isAustin() )
        {
            // The trace is captured into a 1000-char initial buffer so it can be shown through
            // showError.
            CharArrayWriter caOut = new CharArrayWriter( 1000 );
            PrintWriter cOut = new PrintWriter(caOut);
            t2.printStackTrace( cOut );
            sError = UtilBean.showError(ctx, caOut.toString());
            cOut.close();
        }
    }
    catch (Throwable propoagate) { }
    finally
    {
        out.println( sError );
    }
} // end catch
finally
{

    //Performance Stuff 
    try
   {
        // The page's own DB state is cleaned up first. The performance dump then gets a fresh
        // transaction that is committed, or rolled back if the dump fails, and it is cleaned up
        // again at the end.
        ctx.getDBContext().cleanUp();   
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
      // begin of performance
        ctx.getPerfLog().dump();
      // end of performance
      ctx.getDBContext().commit();
   }
   catch (Throwable t)
   {
      ctx.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
   }
   finally
   {
      ctx.getDBContext().cleanUp();
   }
    
    // This pairs with the registerJSP call made when the page started.
    FuzaoThread.unregisterThread();
    
}

/*
 * check the global context to see if we need to forward to another object_action id
 */
    if ( null == ctx ||
        null == ctx.getGUIContext() ||
        ctx.getGUIContext().isJSPForwardSet() == false )
    {

            out.write("\n");
            out.write("\n");
            out.write("\n");

        return;
    }

    // create the query string
	StringBuffer sbParams = new StringBuffer("");
	HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();

	if ( null != hmParams && hmParams.size() > 0 )
	{
		int i = 0;
		Set s = hmParams.entrySet();
		Iterator it =  s.iterator();
		while (it.hasNext()) {
	            Map.Entry me = (Map.Entry) it.next();
	            String sKey = (String) me.getKey();
	            String sValue = (String) me.getValue();
	            // The first parameter starts with "?" and the rest with "&". {a=1, b=2} gives
	            // "?a=1&b=2", in HashMap iteration order.
	            if ( i == 0 )
	            {
	            	sbParams.append((new StringBuffer("?")).append(sKey).append("=").append(sValue).append("").toString());
	            }
	            else
	            {
	            	sbParams.append((new StringBuffer("&")).append(sKey).append("=").append(sValue).append("").toString());
	            }

	            i++;
		}	
	}


        // The buffered page output is discarded before the forward target writes its own response.
        out.clear();

        pageContext.forward( (new StringBuffer()).append(ctx.getGUIContext().getJSPForwardURL()).append(sbParams.toString()).toString());
    }




    ///////////////// authentication handler 2 end /////////////////////////////

        } catch (Exception ex) {
            // Output written before the exception is dropped so that the error page starts from an
            // empty buffer.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // The flush sends what is left in the buffer before the page context is released.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
