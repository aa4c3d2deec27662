/*
 * Serves an administration index page that lists the access-control pages the current user may
 * view. A session-scoped AustinContext carries all shared state: security, locale, GUI look,
 * database and performance log. Steps run in a fixed order. First the context is looked up and
 * login is checked. Then come the page-privilege check and the visit log. Next the HTML head is
 * built with session-timeout scripts and a breadcrumb of parent menus. The body shows one titled
 * paragraph per viewable page, followed by timing and a footer. Cleanup and a commit of the
 * performance log follow. Last, the request may be forwarded to a URL stored on the GUI context.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose whole response is produced in _jspService; the static subMenu gives the page
 * its identity, and every ctx lookup for title, id, URL and menu is keyed on it.
 */
public class acg_parent extends HttpJspBase
{
    /**
     * Set once by _jspx_init and never read elsewhere in this class.
     */
    private boolean _jspx_inited = false;
        
    /**
     * Synchronized, so concurrent first requests flip the flag exactly once; it performs no other
     * initialisation.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!this._jspx_inited) {
            this._jspx_inited = true;
        }
    }

    
    /**
     * Builds the page into a buffered JspWriter; early returns for login and forward still pass
     * through the outer finally that flushes and releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
       throws IOException, ServletException
    {
        JspFactory	   _jspxFactory = null;
        PageContext        pageContext  = null;
        HttpSession        session      = null;
        JspWriter          out          = null;

        
        try {
            _jspx_init();
            _jspxFactory  = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments request a session, an 8192-character buffer and autoflush; the session is
            // required because the context is stored in session scope below.
            pageContext  = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session	       = pageContext.getSession();
            out               = pageContext.getOut();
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

    // These three headers stop browser and proxy caching, since the output depends on session
    // state and privileges.
    response.setHeader( "Pragma", "no-cache" );
    response.setHeader( "Expires", "-1" );
    response.setHeader( "Cache-Control", "no-cache" );

out.write("\n\n");
out.write("\n\n");
 // Replaces the ISO-8859-1 content type set above with the configured charset while output is
 // still only buffered newlines.
 response.setContentType( "text/html; charset=" + Const.CHARSET_VALUE );

out.write("\n");
 // Lookup and creation happen under a lock on the session, so two concurrent requests in one
 // session end up sharing a single AustinContext instead of each storing its own.
 AustinContext ctx = null; synchronized(session)
{ ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
if(ctx == null){ try { ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext"); } catch (Exception ex) { throw new ServletException(" Cannot create bean of class austin.context.AustinContext", ex); }
pageContext.setAttribute("ctx", ctx,PageContext.SESSION_SCOPE); };}
out.write("\n");
 // Login gate: the requested URI, passed through validateGotoURL, is saved as the forward target
 // and the user is sent to the login page. This return comes before the inner try, so its cleanup
 // finally and thread unregistration do not run for this path.
 if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
{
    HttpServletRequest _fuzaoRequest = new FuzaoRequest(request);
    String forwardUrl = ctx.getGUIContext().validateGotoURL(_fuzaoRequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(forwardUrl);

out.write("\n");
// Clearing the buffered newlines first lets the forward replace this response entirely.
out.clear(); pageContext.forward( new StringBuffer().append( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) ).append( "" ).toString() );
 return; 
}

 try
{
    // Registers the thread under this page's URL; FuzaoThread.unregisterThread in the finally
    // below undoes it.
    FuzaoThread.registerJSP( ctx.getPageURL( subMenu ) );
    FuzaoRequest _fuzaoRequest = new FuzaoRequest( request );

// Reset drops entries from earlier requests on this shared context; the "Page::" span opened here
// is closed in the finally before the log is dumped.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin(
    new StringBuffer().append( "Page::" )
                      .append( ctx.getPageURL( subMenu ) )
                      .toString() );

    // check if user has privilege to view this page
    boolean noAccessFlag;
                // True only when the user lacks the view action for this page and the page is none
                // of the exempt ones (no-privilege, sign-out, effective company, renderer,
                // workflow step). For a page id X, the action looked up is "X__view".
                noAccessFlag = ( ResourceList.PAGE_OBJ_NO_PRIVILEGE != subMenu && 
        ResourceList.PAGE_OBJ_SIGN_OUT != subMenu && 
        !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
            ObjectActionInfo.getObjectActionId( new StringBuffer().append( ctx.getPageId( subMenu ) )
                                                                  .append( "__" )
                                                                  .append( "view" )
                                                                  .toString()
            ) ) &&
        ResourceList.PAGE_OBJ_ADM_EFF_COMPANY != subMenu  &&
ResourceList.PAGE_OBJ_RENDERER != subMenu &&
        ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP != subMenu &&
        ResourceList.PAGE_OBJ_SIGN_OUT != subMenu );

     boolean austinAccessFlag = false;
     // Set when the page is marked as restricted to isAustin contexts and the current context is
     // not one.
     austinAccessFlag = ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin();
    
    // give the access to only austin users
    if ( (noAccessFlag || austinAccessFlag) && 0 != ctx.getPageId( subMenu ).indexOf( "HELP_" ) )
    {
        ctx.setValid(false);
    }

    // store the current submenu id in context
    ctx.getGUIContext().setCurrentSubMenu( subMenu );
    // Read before the visit log because, for isAustin contexts, the logged company is this context
    // company rather than the user's own.
    int companyId = ctx.getCompanyId();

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
// initialTime is read by the footer script to report client-side milliseconds; the second
// assignment a few lines later overwrites this one.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
// Server-side timer started here and stopped in the footer, where its difference is printed and
// passed to AustinPerformance.
AustinTimer timer = new AustinTimer();
// The locale parameter is split on "_". "de_CH" gives language "de", country "CH" and variant "".
// "fr" gives "fr" with empty country and variant. Tokens after the third are ignored, and an empty
// value yields a locale with all three parts empty.
if( null != _fuzaoRequest.getParameter( "locale" ) )
{
    // locale parameter has the form language_country_variant
    String localeParam = _fuzaoRequest.getParameter( "locale" );
    String country = "";
    String language = "";
    String variant = "";
    StringTokenizer tokenizer = new StringTokenizer( localeParam, "_" );
    if ( tokenizer.hasMoreTokens() )
    {
        language = tokenizer.nextToken();
        if ( tokenizer.hasMoreTokens() )
        {
            country = tokenizer.nextToken();
            if ( tokenizer.hasMoreTokens() )
            {
                variant = tokenizer.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale( new Locale( language, country, variant ) );
}
// Only bit 0 of the log flag matters: a flag of 3 logs the visit, a flag of 2 does not.
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
{
    // log the call
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    // isAustin contexts record the company selected in the context; other users record their own
    // company from the security data.
    int userCompanyId = ( ctx.isAustin() ) ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();

    GenSecLogUseractivityTable.insert(
        ctx,
        new GenSecLogUseractivity(
            userId, userCompanyId, subMenu, new Date()
        )
    );
}

// store the current page ID in the context
ctx.getLocalContext().setPage( subMenu );

    // Opens the header span; it is closed after the breadcrumb script is written.
    ctx.getPerfLog().begin(
        new StringBuffer().append( "Page::Header::" )
                          .append( ctx.getPageURL( subMenu ) )
                          .toString() );
// The look is rebuilt before its stylesheet is printed below, so a display_look parameter already
// affects this response.
if( null != _fuzaoRequest.getParameter( "display_look" ) ) { ctx.getGUIContext().buildLook( _fuzaoRequest.getParameter( "display_look" ) ); }

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( austin.menu.Tools.displayTitle( ctx, subMenu ) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( austin.jspTools.UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( austin.jspTools.UtilBean.getAppFont(ctx) );
out.write("\n\n");
  // Timeout values are treated as seconds. With the fallback of 1800, prealert is 1800/6 = 300 and
  // alert is 1500. The scripts then wait 1500000 ms and warn of a time-out in 300/60 = 5 minutes.
  int max_inactive_interval = austin.util.StringUtils.checkInt( austin.util.Configuration.getValue("max_inactive_interval"), 1800 );
    int prealert = max_inactive_interval / 6;
    int alert = max_inactive_interval - prealert;  
   
// Each client timer fires after alert milliseconds. If that much time has passed since the last
// post, the user is asked whether to resubmit a reset form to /blank.jsp. Otherwise the timer is
// re-armed for the remaining time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( alert * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( prealert / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( alert * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( alert * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( alert * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( prealert / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( alert * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( alert * 1000);
// On IE4 the reset form posts into a hidden iframe. Other browsers get a small popup window that
// writes its own form and confirmation script.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( alert * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( alert * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( austin.jspTools.UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// The breadcrumb is built from the current page outward. The current page's name goes first,
// unlinked. Then each parent's link cell and a separator are placed in front of what was built so
// far. For the chain Root > Admin > this page, the result reads Root, separator, Admin, separator,
// this page.
IColorScheme scheme = null;
java.lang.StringBuffer mybuf= new java.lang.StringBuffer();
java.lang.StringBuffer hyperbuf = new java.lang.StringBuffer();
TopMenu2 submenu = ctx.getMenu( subMenu );
// The colour scheme comes from the starting submenu only and supplies every separator image in the
// loop.
String schemeName = submenu.getColorSchemeName();
scheme = ctx.getGUIContext().getColorScheme(schemeName);
mybuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
hyperbuf.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
hyperbuf.append( "<b><font color='#111111'>" );
hyperbuf.append( submenu.getMainPageName(ctx) );
hyperbuf.append( "</font></b></td>" );
while( submenu.getParentMenu() != null )
{
    submenu=submenu.getParentMenu();
    // The topmost ancestor shows its menu name, while intermediate menus show their main page
    // name.
    String linkname = ( submenu.getParentMenu() == null ) ? submenu.getName() : submenu.getMainPageName(ctx);
    // Keeping the previous buffer lets the new parent cell be placed before it instead of appended
    // after it.
    StringBuffer lastBuf = hyperbuf;
    hyperbuf = new StringBuffer();
    hyperbuf.append( "<td valign='middle' nowrap style='font-size:7pt'>" );
    hyperbuf.append( "<a target=rightframe href='" );
    hyperbuf.append( ctx.getPageURL( submenu.getMainPageId() ) );
    hyperbuf.append( "'><b><font color='#111111'>" );
    hyperbuf.append( linkname );
    hyperbuf.append( "</font></b></a></td>" );
    hyperbuf.append( new StringBuffer().append( "<td valign='middle'>" ).append( scheme.getSeparatorImgTag( ctx ) ).append( "</td>" ).toString() );
    hyperbuf.append( lastBuf );
}
mybuf.append( hyperbuf );
mybuf.append("</tr></table>");
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Pages with the add flag register a link in the left frame's LastVisitedModule. The script walks
// top.frames[0], then its first frame, then that frame's first frame, and does nothing if any of
// them is missing.
if( ctx.getPageAddFlag( subMenu ) )
{
    // This cell HTML ends up inside a single-quoted JavaScript string, which is why it goes
    // through escapeForJS before printing.
    String common = new StringBuffer().append( "<a class=popupMenu target=rightframe href=\"" )
                                      .append( ctx.getPageURL( subMenu ) )
                                      .append( "\">" )
                                      .append( "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" )
                                      .append( ctx.getPageTitle( subMenu ) )
                                      .append( "</td></a>" ).toString();

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId( subMenu ) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS( common ) );
out.write("');\n           }\n        }\n    }\n");
 } 
// The breadcrumb HTML replaces the contents of the parent window's path_of_active_page element,
// when that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(mybuf.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end(
    new StringBuffer().append( "Page::Header::" )
                      .append( ctx.getPageURL( subMenu ) )
                      .toString() );

    ctx.getPerfLog().begin(
        new StringBuffer().append( "Page::Body::" )
                          .append( ctx.getPageURL( subMenu ) )
                          .toString() );
    
    // An invalid context shows only a warning. Resetting it to valid afterwards keeps the next
    // request on this shared session context from inheriting the denial.
    if ( !ctx.isValid() )
    {
        out.println(ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ));
        out.println( "You do not have privilege to access this page.<br>" );
out.println( ctx.getGUIContext().getLook().endParagraph() );
        ctx.setValid(true);
    }
    else
    {

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");

    // Built from the current request and rendered as the back table after the paragraphs.
    BackLink backLink = new BackLink( _fuzaoRequest );

out.write("\n");
// Each of the four paragraphs appears only if the user has that page's view permission, so a user
// with none of them sees just the back table.
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP__view)) {
out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP,
  ctx.getPageTitle(ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP), 
  ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP, _fuzaoRequest) );
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP) );
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write("\n");
}
out.write("\n");
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE__view)) {
out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE,
  ctx.getPageTitle(ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE), 
  ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE, _fuzaoRequest) );
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE) );
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write("\n");
}
out.write("\n");
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view)) {
out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP,
  ctx.getPageTitle(ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP), 
  ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, _fuzaoRequest) );
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP) );
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write("\n");
}
out.write("\n");
if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS__view)) {
out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS,
  ctx.getPageTitle(ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS), 
  ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS, _fuzaoRequest) );
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS) );
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph() );
out.write("\n");
}
out.write("\n");

    
out.print( backLink.displayBackTable( ctx ) );

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

    }

    ctx.getPerfLog().end(
        new StringBuffer().append( "Page::Body::" )
                          .append( ctx.getPageURL( subMenu ) )
                          .toString() );

// The client time is measured from initialTime to the moment this footer script runs.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Failures while timing are printed and swallowed, so they cannot reach the outer catch and
    // replace a finished page with the error redirect.
    try
    {
        timer.stop();
        out.println( new StringBuffer().append( "sPerformance += \"[Server (ms): " )
                                                  .append( timer.getDiff() )
                                                  .append( "]\";" ).toString()
        );
        AustinPerformance.update( subMenu, timer.getDiff() );
    }
    catch(Throwable t)
    {
        t.printStackTrace();
    }

// Written as "// alert(...)", so the performance alert stays a JavaScript comment and never runs.
out.write("\n// ");
out.write("alert(sPerformance);\n");
out.write("</script>\n\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu ) );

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
    catch( Throwable ex )
    {
        // By default the error output is a script that sends the top window to the static error
        // page. When configuration exception_visible is "true" and the context is isAustin, the
        // stack trace is shown through UtilBean.showError instead. Any failure while preparing
        // this is ignored, and the finally still prints whichever script was ready.
        String script = "";
        StringBuffer scriptBuf = new StringBuffer();

        scriptBuf.append( "<script language=\"JavaScript\">\n" )
                 .append( "top.document.location.href = \"" ).append( Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) ).append( "\"\n" )
                 .append( "</script>\n" );

        script = scriptBuf.toString();

        try
        {
            // AustinException instances are not logged here; every other Throwable is logged under
            // jsp.footer.
            if (!(ex instanceof AustinException) )
            {
                Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", ex );
            }

            if ( "true".equals( Configuration.getValue( "exception_visible", "" ) ) && ctx.isAustin() )
            {
                CharArrayWriter cArWriter = new CharArrayWriter( 1000 );
                PrintWriter scriptWriter = new PrintWriter( cArWriter );
                ex.printStackTrace( scriptWriter );
                script = UtilBean.showError( ctx, cArWriter.toString() );
                scriptWriter.close();
            }
        }
        catch(Throwable tt)
        {
        }
        finally
        {
            out.println(script);
        }
    }
    finally
    {
        // The page span is ended before dump so the dumped log includes it. The dump runs in its
        // own transaction. On any failure it is rolled back and logged, and cleanUp runs again
        // either way.
        try
        {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end(
                new StringBuffer().append( "Page::" )
                                  .append( ctx.getPageURL( subMenu ) )
                                  .toString() );

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch(Throwable tt)
        {
            ctx.getDBContext().rollback();
            tt.printStackTrace();
            Logger.getLogger( "jsp.footer" ).error( "Performance: rollback", tt );
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        // Pairs with the registerJSP call at the start of the inner try; it runs on both the
        // normal and the error path.
        FuzaoThread.unregisterThread();
    }

 // Code reached during this request can set a forward on the GUI context. When one is set, the
 // rendered page is discarded and the request goes to that URL.
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
    {
        String params = "";
        StringBuffer pbuf = new StringBuffer("");
       
        HashMap forwardParameters = ctx.getGUIContext().getJSPForwardParams();

        // Entries become a query string in HashMap iteration order. For example, a=1 and b=2 give
        // "?a=1&b=2". Names and values are appended as given, and an empty or null map adds
        // nothing.
        if ( ( forwardParameters != null ) &&  ( forwardParameters.size() > 0 ) )
        {
            Iterator pit = forwardParameters.entrySet().iterator();
            int pcount = 0;
            
            while ( pit.hasNext() )
            {
                Map.Entry entry = (Map.Entry)pit.next();
                String name = (String)entry.getKey();
                String value = (String)entry.getValue();
                
                if (pcount == 0) 
                {
                    pbuf.append(new StringBuffer()
                        .append("?")
                        .append( name )
                        .append( "=" )
                        .append( value )
                        .append( "" )
                        .toString()
                    );
                } 
                else 
                {       
                    pbuf.append( new StringBuffer()
                        .append( "&" )
                        .append( name )
                        .append( "=" )
                        .append( value )
                        .append( "" )
                        .toString()
                    );
                }
                pcount++;
            }
        }
        
        params = pbuf.toString();

{
// Clearing the buffer drops what was written so far, so only the forward target's output is sent.
out.clear();
pageContext.forward( new StringBuffer().append( ctx.getGUIContext().getJSPForwardURL() ).append( params ).toString() );
 return; 
}

     } 
out.write("\n");
out.write("\n");
out.write("\n\n");

            }
            catch( Exception ex )
            {
                // Exceptions discard any buffered output and go to the page's error handling.
                // Errors are rethrown unchanged, and any other Throwable is wrapped in a
                // ServletException.
                if (out != null && out.getBufferSize() != 0)
                     out.clearBuffer();
                if (pageContext != null)
                    pageContext.handlePageException(ex);
            }
            catch( Error err )
            {
                throw err;
            }
            catch( Throwable t )
            {
                throw new ServletException(t);
            }
            finally
            {
                // Runs on every path, including the login and forward returns, so the writer is
                // flushed and the page context is released.
                if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
		        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
    }
    
    /**
     * Page identity for every ctx lookup in this class. Because it is static and not final, all
     * instances share the one value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ACG_PARENT; 
}
