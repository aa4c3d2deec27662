/*
 * Serves the Update Schedule page. It checks login and the view privilege, then writes the HTML
 * head with menu scripts, a session time-out warning and a breadcrumb. It then drives a three-bean
 * wizard that collects a schedule's type, its details and its description. The schedule moves
 * between requests through the session: a valid job_id with edit=new, or a valid sch_id, puts one
 * there, and SessionBeanBasket reads it back on every request. One AustinContext kept in session
 * scope carries security, locale, GUI, DB and performance state through every step. The closing
 * blocks dump performance data, release DB resources and may forward to a URL set in the GUI
 * context.
 */
package dalbenix;

import austin.austinBeans.StringBean;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.gendb.GenSchSchSchedule;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectSchType;
import austin.selectBeans.SelectSchTypeDetails;
import austin.selectBeans.SelectStringBean;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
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

import trigo_scheduler.common.Schedule;

public class update_schedule extends HttpJspBase
{
    /**
     * Page identifier passed to every ResourceList-based lookup on the context: URL, page id,
     * title, privileges, menu, activity logging and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_UPDATE_SCHEDULE;

    static final String cvsHeader  =  "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_scheduler/jsp/update_schedule.jsp#1 $";
    static final String cvsTagName =  "$Name:  $";

    private boolean _jspx_inited = false;

    /**
     * Synchronized, so only one thread sets the flag; no other initialization work is done here.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
        JspFactory       _jspFactory = null;
        PageContext      pageContext = null;
        HttpSession      session     = null;
        JspWriter        out         = null;
        Object           page        = this;
        JspWriter        _jspx_out   = null;


        try
        {
            _jspx_init();
            _jspFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session and an 8192-character autoflushing buffer; the buffer is what
            // lets out.clear() discard output before the forwards further down.
            pageContext = _jspFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out     = pageContext.getOut();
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
            
//  Clear all caching headers.
//--------------------------------------------------------

response.setHeader
(
    "Pragma",
    "no-cache"
);
response.setHeader
(
    "Expires",
    "-1"
);
response.setHeader
(
    "Cache-Control",
    "no-cache"
);

            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the application charset, which
            // is also echoed in the meta tag of the head.
            response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
            out.write("\n");


austin.context.AustinContext ctx;
// Locking the session stops two concurrent requests of the same session from each creating and
// storing their own context.
synchronized(session)
{
    ctx = (austin.context.AustinContext )pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
        try {
        ctx = (austin.context.AustinContext ) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " +  "austin.context.AustinContext", exc);}
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}

            out.write("\n");


// An invalid security context records the validated request URI as the forward URL, clears the
// buffer and forwards to the login page. The return happens before thread registration and before
// the page body.
if ( !ctx.getSecurityContext().isValid() )
{
    request = new austin.appsvr.current.context.FuzaoRequest(request);

    String goto_url = ctx.getGUIContext().validateGotoURL( request.getRequestURI() );
    ctx.getGUIContext().setJSPForwardURL( goto_url );

            out.write("\n");

    out.clear();
    pageContext.forward( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
}




  try
  {
    // Pairs with unregisterThread in the finally block below, which runs on every path out of this
    // try.
    austin.util.FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );

    request = new austin.appsvr.current.context.FuzaoRequest(request);

    // Starts a fresh performance log for this request; the outer "Page::" entry is ended in the
    // finally block just before the log is dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    // Evaluates true when the user lacks the "<pageId>__view" action and the page is none of the
    // exempt pages listed. A true value, like a non-Austin user on an Austin-only page, marks the
    // context invalid below.
    boolean hasAccess =
        subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
     && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
     && !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
     && !(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
     && !(subMenu == ResourceList.PAGE_OBJ_RENDERER)
     && !(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
     && !(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
     ;

    boolean isPageForAustinUsersOnly =
        ctx.getPageAustinOnlyFlag(subMenu)
     && !ctx.isAustin();

    // Pages whose id starts with "HELP_" (indexOf returns 0) are never blocked, whatever the two
    // flags say.
    if (
(hasAccess == true || isPageForAustinUsersOnly == true) 
     &&  ctx.getPageId(subMenu).indexOf("HELP_") != 0 
    )
    {
        // Read back at the body stage, where the warning replaces the form and the flag is set
        // back to true.
        ctx.setValid(false);
    }


    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    int userCompanyId = ctx.getCompanyId();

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

	

	
	

            // initialTime is read by the closing script to report client-side load time in
            // sPerformance.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");



// The timer is stopped in the footer, and its difference is both printed as server time and passed
// to AustinPerformance.
AustinTimer timer = new AustinTimer();


// Splits a locale parameter on underscores, filling language, then country, then variant. For
// example, "en_US" gives ("en", "US", ""), and "fr" leaves country and variant empty.
if ( null != request.getParameter("locale") )
{
    String local = request.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(local, "_");
    if ( st.hasMoreTokens() )
    {
        language = st.nextToken();
        if ( st.hasMoreTokens() )
        {
            country = st.nextToken();
            if ( st.hasMoreTokens() )
                variant = st.nextToken();
        }
    }

    ctx.getLocaleContext().setLocale( new Locale( language, country, variant));
}


// Only the lowest bit of the log flag matters. A flag of 3 logs this visit; a flag of 2 gives 0
// and skips the insert.
int logFlag = 1 & ctx.getSecurityContext().getLogFlag();
if ( logFlag == 1  )
{
    int userId = ctx.getSecurityContext().getUserId();
    // Austin users are logged under the context's company id, read earlier, rather than the
    // security context's company.
    int companyId = ctx.isAustin() ?
        userCompanyId :
        ctx.getSecurityContext().getCompanyId();
    austin.gendb.GenSecLogUseractivityTable.insert(ctx, new austin.gendb.GenSecLogUseractivity
    (
        userId,
        companyId,
        subMenu,
        new java.util.Date()
    ));
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
// Rebuilding the look here, before the stylesheet is printed below, makes a display_look parameter
// take effect on this same response.
if (null != request.getParameter("display_look"))
    ctx.getGUIContext().buildLook(request.getParameter("display_look"));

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

    // max_inactive_interval is in seconds, with 1800 used when it is not a valid integer. The
    // warning comes one sixth earlier: 1800/6 = 300, so the timers fire after (1800-300)*1000 =
    // 1,500,000 ms and the prompt says 300/60 = 5 minutes.
    int inactive_interval = 
        StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int advance_notice = inactive_interval/6;

            // Each timer compares time since the last post with the threshold. Past it, the script
            // asks to reset and submits a form to /blank.jsp, then re-arms the timer. Otherwise it
            // re-arms for the remaining time. IE4 posts through a hidden iframe; other browsers
            // use a small popup that re-arms the opener.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print( advance_notice/60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print( advance_notice/60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (inactive_interval-advance_notice)*1000 );
            out.write(");\n    }\n</script>\n\n");



            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");






	
// Builds the breadcrumb from the current menu up to the root. Each parent's linked cell and a
// separator image are placed in front of the cells built so far. For a chain Root > A > B, the
// output reads Root, sep, A, sep, then B unlinked and filling the width.
StringBuffer path_html = new StringBuffer();
StringBuffer path_cells = new StringBuffer();
String menu_name;
austin.menu.TopMenu2 menu = ctx.getMenu(subMenu);
austin.menu.interfaces.IColorScheme colorScheme = ctx.getGUIContext().getColorScheme( menu.getColorSchemeName() );
path_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
path_cells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path_cells.append("<b><font color='#111111'>");
path_cells.append(menu.getMainPageName(ctx));
path_cells.append("</font></b></td>");
while(menu.getParentMenu()!=null)
{
    menu=menu.getParentMenu();
    // The topmost menu shows its own name; intermediate menus show their main page name.
    menu_name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
    StringBuffer temp = path_cells;
    path_cells = new StringBuffer();

    path_cells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    path_cells.append(ctx.getPageURL(menu.getMainPageId()));
    path_cells.append("'><b><font color='#111111'>");
    path_cells.append(menu_name);
    path_cells.append("</font></b></a></td>");

    path_cells.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
    path_cells.append(temp);
}
path_html.append(path_cells);
path_html.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag push an escaped anchor to this page into the left frame's
// LastVisitedModule. Each frame is checked for null first, so the script does nothing outside the
// expected frameset.
if ( ctx.getPageAddFlag(subMenu) )
{
    StringBuffer s = new StringBuffer(
                    "<a class=popupMenu target=rightframe href=\"")
                    .append( ctx.getPageURL(subMenu) )
                    .append("\">")
                    .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                    .append( ctx.getPageTitle(subMenu) )
                    .append("</td></a>");

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( ctx.getPageId(subMenu) );
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu );
            out.write("', '");
            out.print( StringUtils.escapeForJS( s.toString() ) );
            out.write("');\n           }\n        }\n    }\n");
}

            // The breadcrumb is placed inside a double-quoted JavaScript string; its HTML uses
            // only single-quoted attributes, so it does not end the literal.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( path_html.toString() );
            out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));






// Invalid pages show only the privilege warning in place of the wizard. Resetting the flag keeps
// the denial from carrying over to the next request on this session context.
if (!ctx.isValid())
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

austin.util.ButtonList bl = new austin.util.ButtonList();
BackLink bl_back = new BackLink(request);

// Any edit value other than "new", including the "-1" default when it is absent, skips creation of
// a fresh schedule.
String op = StringUtils.checkString(request.getParameter("edit"), "-1");
int job_id = Checks.checkJobId( request.getParameter("job_id") );
int sch_id = Checks.checkScheduleId(request.getParameter("sch_id"));
Schedule sch = null;

if ("new".equals(op) && Checks.isJobIdValid(job_id) ) 
{ 
    // A new schedule starts with the description "None Given" and the IMMEDIATE type, and is
    // stored in the session so later wizard steps find it.
    sch = new Schedule( ctx, job_id, "None Given", ScheduleTypeEnum.IMMEDIATE_ENUM );
    ctx.getSessionContext().saveIntoSession(SessionBeanEnum.SCHEDULE_ENUM.db,
                                            sch );
}

// Runs after the creation branch, so a valid sch_id wins over edit=new: the schedule loaded by id
// replaces the new one in the session.
if ( Checks.isScheduleIdValid(sch_id) )
{
    sch = Schedule.getById( ctx, sch_id );
    ctx.getSessionContext().saveIntoSession(SessionBeanEnum.SCHEDULE_ENUM.db,
                                            sch );
}




// Whichever schedule the session holds, possibly one stored by an earlier request, is the one
// every bean and the save below work on.
sch = SessionBeanBasket.getSchedule( ctx );
StringBean sb = SessionBeanBasket.getStringBean( ctx, "Schedule Description" );
SelectSchType bean = new SelectSchType( ctx, sch );

SelectSchTypeDetails schedule_details_bean = new SelectSchTypeDetails( ctx, sch, false );

SelectStringBean string_bean =
    new SelectStringBean(ctx, sb, "'\"<>/");

string_bean.setButtonText( ctx.getMap(ResourceList.COMMON_MAP_SUBMIT) );

// The order fixes bean indexes: index 1 is schedule_details_bean, which hideBean(1) below refers
// to.
ISelectBean bArray[] = new ISelectBean[]
{
    bean,
    schedule_details_bean,
    string_bean
};

// Prefills the description field with the stored description when a schedule exists.
if ( sch != null ) { string_bean.setInitialValue( ((GenSchSchSchedule)sch).getDescription() ); }

SelectBeanManager manager = new SelectBeanManager(ctx, request, subMenu,
                                                      "Update Schedule information",
                                                      "",
                                                      false, 
                                                      bArray);

// At sequence 2 an IMMEDIATE schedule has no details to ask for, so the details bean is hidden.
if ( manager.isCurrentSequence(2) && sch.getSchTypeEnum() ==  ScheduleTypeEnum.IMMEDIATE_ENUM) manager.hideBean(1); // hide schedule_details_bean if schedule type is immediate

            out.write("\n\n");
            // Rendering comes before the save block, so the result message of sequence 4 appears
            // after the wizard output.
            out.print(manager.render(subMenu, "Update Schedule Information", ""));
            out.write("\n\n");

// Sequence 4 is the final step. The entered description is copied into the schedule and the
// session copy is refreshed, then the schedule is written inside a transaction.
if (manager.isCurrentSequence(4))
{
    ((GenSchSchSchedule)sch).setDescription( sb.getName() );
    ctx.getSessionContext().saveIntoSession(SessionBeanEnum.SCHEDULE_ENUM.db,
                                            sch);
    try
    {
        ctx.getDBContext().useTransaction();

        // The schedule is inserted only when its job id is valid; otherwise nothing is written and
        // only the "saved" message is shown before the commit.
        if ( Checks.isJobIdValid(((GenSchSchSchedule)sch).getJobId()) )
        {
            sch.insertToDb();
            out.println(UtilBean.showResult(ctx, "The schedule information was updated successfully"));
        }
        else
        {
            out.println(UtilBean.showResult(ctx, "The schedule information was saved successfully"));
        }
        ctx.getDBContext().commit();
    }
    catch (austin.error.AustinException ae)
    {
        ctx.getDBContext().rollback();
        out.println(UtilBean.showResult(ctx, "There was an error updating your schedule information"));
    }
}

            out.write("\n\n");

// The only button is the back link built from the request, passed both to the look's scroller and
// printed as the button list itself.
bl.addButton(ctx, bl_back);

            out.write("\n<p>\n\n");
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
            out.write("\n\n");
            out.print(bl);
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

}

ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));



            // Opens the timing script: client time since initialTime, then one server-time line
            // added below.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");



// Failures while recording timings are only printed, so they cannot replace the finished page with
// the error redirect.
try
{
    timer.stop();
    out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
    AustinPerformance.update(
        subMenu,
        timer.getDiff());
}
catch (Throwable t)
{
    t.printStackTrace();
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
    }
    catch (Throwable t)
    {
        // The default error output is a script that sends the top window to the static error page.
        String s =
            "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \""+Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" +
            "</script>\n";
        try
        {
            if (t instanceof austin.error.AustinException);
            else Logger.getLogger("jsp.footer").error("Not an AustinException",t);
// do nothing with good exceptions, but log the stack for bad ones

            if ( ("true".equals(Configuration.getValue("exception_visible", ""))) && ctx.isAustin() )
            {
                // The redirect is replaced by the printed stack trace only when exception_visible
                // is "true" and the user is an Austin user.
                CharArrayWriter ca = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter( ca );
                t.printStackTrace(pw);
                s = UtilBean.showError(ctx, ca.toString());
                pw.close();
            }
        }
        catch (Throwable tCatch) { } // keep whatever message was built so far
        finally
        {
            // Printed in finally, so the redirect or trace is written even if logging or
            // formatting fails.
            out.println(s);

        }
    }
    finally
    {
        try
        {
            // Cleaning up first closes the page's DB work, so the performance dump runs in a
            // transaction of its own that is committed or rolled back separately.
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
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
            // Cleans up again after the dump's commit or rollback, so both paths end the same way.
            ctx.getDBContext().cleanUp();
        }
        austin.util.FuzaoThread.unregisterThread();
    }

    // Without a forward URL set in the GUI context, the page ends with the output already written.
    if ( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() )
    {

            out.write("\n");
            out.write("\n");
            out.write("\n");
            
    }
    else
    {
        // Builds a query string from the forward parameters: the first pair gets "?" and later
        // ones "&". For example, {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order. Values
        // are appended as they are.
        StringBuffer query_string = new StringBuffer("");
        HashMap<String,String> fwd_params = ctx.getGUIContext().getJSPForwardParams();
        if (null != fwd_params && fwd_params.size() > 0)
        {
            String name, value;
            Set set = fwd_params.entrySet();
            Iterator i = set.iterator();
            int count = 0;
            while (i.hasNext())
            {
                Map.Entry e = (Map.Entry)i.next();
                name = (String)e.getKey();
                value = (String)e.getValue();
                if (count == 0)
                    {
                    query_string.append( 
                    new StringBuffer().append("?").append(name).append("=").append(value).append("").toString()
                    );
                    }
                else
                    {
                    query_string.append( 
                    new StringBuffer().append("&").append(name).append("=").append(value).append("").toString()
                    );
                    }
                ++count;
            }
        }
        // Discards the buffered page so the forward target produces the whole response.
        out.clear();
        pageContext.forward(  ctx.getGUIContext().getJSPForwardURL() + query_string.toString() );
    }
  }
  catch (Exception e)
  {
      // Clears unflushed output so the error page is not mixed with partial content before
      // handlePageException takes over.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
  }
  finally
  {
      // Flushes whatever remains buffered and returns the page context to the factory on every
      // exit, including the early return to the login page.
      if (_jspx_out instanceof JspWriterImpl)
          ((JspWriterImpl)_jspx_out).flush();
      if (_jspFactory != null) _jspFactory.releasePageContext(pageContext);
  }

    }
}
