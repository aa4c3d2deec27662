/*
 * Serves the collaboration area setup page, which creates, edits, views and refreshes one
 * collaboration area and renders its form and client-side validation scripts. Each request first
 * gets or creates the session's AustinContext, sends signed-out users to the login page, and
 * checks page access. It then reads the form parameters and, for edit or refresh, overwrites them
 * with the stored area. For a save it inserts or updates inside a database transaction. The body
 * emits a two-column table of controls, JavaScript that serializes the administrator list back
 * into hidden fields, and two forms. The footer records timing, dumps the performance log in its
 * own transaction, and may forward to a URL the GUI context requested.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.WorkflowDeadlineTypeEnum;
import austin.enum_.gen.WorkflowPerformerTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecScuUser;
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
import austin.security.ctrls.SecurityCtrls;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.AustinTokenizer;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.Exp;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.NewObjectGroupWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.CheckboxInputCtrl;
import austin.web.webobjects.controls.DateInputCtrl;
import austin.web.webobjects.controls.DynamicSelectInputCtrl;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.RadioInputCtrl;
import austin.web.webobjects.controls.SelectIdCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.IInputValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_workflow.common.WorkflowDeadline;
import trigo_workflow.common.WorkflowPerformer;
import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;

public class collaboration_area_setup extends HttpJspBase {

  /**
   * Page identifier used to look up this page's URL, title, menu, access rights and performance
   * entries, and to record user activity.
   */
  static int subMenu = ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_workflow/jsp/collaboration_area_setup.jsp#3 $";
  static final String cvsTagName = "$Name:  $";

    /**
     * Set by _jspx_init; initialization does nothing beyond flipping this flag.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests flip the flag only once.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }


    /**
     * Handles every request for the page: setup, access checks, the body (warning or form) and the
     * footer, all inside one outer try whose finally releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Object importMgr = null;



        // The outer try ends in handlers that clear any buffered output and pass exceptions to the
        // page context's error handling, so an uncaught failure never leaves a half-written page.
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // Sets a provisional content type; it is replaced further down by Const.CHARSET_VALUE,
            // which takes effect as long as the response is not yet committed.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session and an 8 KB autoflushing buffer; the buffering is what lets
            // out.clear() discard output before the later forwards.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();



            out.write("\n\n\n\n\n\n\n\n\n\n");
            out.write("\n\n\n\n\n\n\n\n\n\n");
            out.write("\n\n\n\n\n\n\n\n\n\n");
            out.write("\n\n\n\n\n\n\n\n\n\n");
            out.write("\n\n\n\n\n\n\n");
            // These three headers tell browsers and proxies not to cache the page, so the form
            // always reflects the server state after a save.
            response.setHeader("Pragma","no-cache");  
            response.setHeader("Expires", "-1");   
            response.setHeader("Cache-Control","no-cache"); 
            
            out.write("\n\n\n\n");

// ----------------------------------------------------
//  INITIALIZATION PART 
// ----------------------------------------------------

response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

            out.write('\n');

// fetch the AustinContext from the session or create it
AustinContext ctx = null;
AustinContext austin = null;
// Locking the session means two simultaneous requests from one session cannot each create their
// own AustinContext and overwrite the other's.
synchronized( session )
{
    // Reuses the context stored under "ctx" in session scope; a new one is made only when none
    // exists yet.
    if ( null == ( ctx = ( AustinContext )
        pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE ) ) )
    {
        try
        {
          // Beans.instantiate loads the class through this page's class loader; any failure
          // becomes a ServletException, which ends the request.
          ctx = ( AustinContext ) Beans.
            instantiate( getClass().getClassLoader(),
                            "austin.context.AustinContext" );
        }
        catch ( Exception ex )
        {
            throw new ServletException
              ( " Cannot create bean of class austin.context.AustinContext",
                  ex );
        }
        // Storing the new context in the session makes every later page of the same session share
        // it.
        pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
    }
}
// From here on the context is referred to as austin; ctx is not used again.
austin = ctx;

            out.write('\n');
            // if the user is not logged in, return the user to the sign-in page   
      if (!( ( ISecurityAuthenticationHandler )
         austin.getSecurityContext() ).isValid() )
      {
          // The security context reports the user as not signed in, so the requested URI is
          // validated and saved as the forward target for after login.
          FuzaoRequest wrapperRequest = new FuzaoRequest( request );
          String url = austin.getGUIContext().
              validateGotoURL( wrapperRequest.getRequestURI() );
          austin.getGUIContext().setJSPForwardURL( url );                
      
            out.write('\n');
            
    // The buffer must be cleared before forwarding, because a forward is not allowed once output
    // has been committed.
    out.clear();
    pageContext.forward(Tools.getURL( austin,
          ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

            // Returning here skips all page work for users who are not signed in.
            return;
        }
            

            // initialize the user context
            try
            {
                // Registers the current thread for this page URL; it is unregistered in the outer
                // finally near the end of the method.
                FuzaoThread.registerJSP
                    ( austin.getPageURL( subMenu ) );

                FuzaoRequest wrapperRequest = new FuzaoRequest( request );
                // Resets the performance log before opening the "Page::" entry, which is closed in
                // the outer finally.
                austin.getPerfLog().reset();
                austin.getPerfLog().begin
                    ( "Page::" + austin.getPageURL( subMenu ));

                // Marks the page as forbidden when the user lacks the "<pageId>__view" action and
                // the page is not one of the exempt pages (no-privilege, sign-out, company,
                // renderer, item workflow step).
                boolean invalidUserFlag =
                    (subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                    && (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT)
                    && !( ( ISecurityAccessHandler )
                austin.getSecurityContext() ).hasAccess
                  ( ObjectActionInfo.getObjectActionId( austin.getPageId( subMenu ) + "__view" ) )
                && (subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                && (subMenu!=ResourceList.PAGE_OBJ_RENDERER)
                && (subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                && (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT)
                    ;

                // invalid if page requires Austin level of access and user doesn't
                boolean austinAccessFlag = austin.getPageAustinOnlyFlag( subMenu ) &&
                !austin.isAustin();


                // Pages whose id starts with "HELP_" are never marked invalid; any other page that
                // fails either check gets valid=false, and the body then shows the warning.
                if ( (invalidUserFlag|| austinAccessFlag) &&
                     austin.getPageId( subMenu ).indexOf("HELP_") != 0 )
                {
                  austin.setValid( false );
                }

                // Records this page as the current submenu, so the GUI context's menu state
                // follows the page being shown.
                austin.getGUIContext().setCurrentSubMenu( subMenu );
                int companyId = austin.getCompanyId();
            
            out.write("\n\n\n\n\n\n\n\n\n\n");
            out.write("\n\n\n\n\n\n\n\n\n\n");
            // The client records its start time here; the footer script subtracts it to report
            // client-side rendering time.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


// initialization code

AustinTimer timer = new AustinTimer();      

// override the session locale if one is requested
if ( null != wrapperRequest.getParameter( "locale" ) )
{
    // A "locale" parameter overrides the session locale; it is split on "_" into language, country
    // and variant. For example, "de_CH_x" gives Locale("de","CH","x") and "en" gives
    // Locale("en","","").
    String key = wrapperRequest.getParameter( "locale" );   
    String lang = "" , country = "", variant = "";
    
    StringTokenizer st = new StringTokenizer(key, "_");
    if (st.hasMoreTokens())
    {
        lang = st.nextToken();
        if (st.hasMoreTokens())
        { 
            country = st.nextToken();
            if (st.hasMoreTokens())
            {    
                variant = st.nextToken();
            }
        }   
    }
    
    austin.getLocaleContext().setLocale
      (new  Locale(lang, country, variant));

}

// code for tracking user activity
if ( ( 1 & ( ( IUserData ) austin.getSecurityContext() )
  .getLogFlag() ) == 1 )
{
  // Activity is logged only when bit 1 of the user's log flag is set. A flag of 3 gives 3 & 1 = 1
  // and logs; a flag of 2 gives 0 and does not.
  int userId = ( ( IUserData ) austin.getSecurityContext() ).getUserId();
  
  // Austin-level users are logged under the context's current company; other users are logged
  // under their own company.
  int companyId2 = ( austin.isAustin() ) ? companyId :
      ( ( IUserData ) austin.getSecurityContext() ).getCompanyId();

  GenSecLogUseractivityTable.insert( austin,
      new GenSecLogUseractivity( userId, companyId2, subMenu, new Date() ) );
}

// Tells the local context which page is being served; the value is the same submenu id used
// everywhere else on the page.
austin.getLocalContext().setPage( subMenu );


// header code

if(true){
// The "Page::Header::" performance entry opened here is closed right after the header scripts are
// written, before the body entry opens.
austin.getPerfLog().begin("Page::Header::" + austin.getPageURL( subMenu ));



// A "display_look" parameter rebuilds the GUI look before any look-dependent markup (stylesheet,
// paragraphs, scroller) is written.
if ( null != wrapperRequest.getParameter( "display_look" ) )
{
    String strLook = wrapperRequest.getParameter( "display_look" );
    austin.getGUIContext().buildLook( strLook );
}

            // Head section: the title comes from the submenu, then the charset meta, fonts and
            // shared scripts.
            out.write("\n\n\n<html>\n<head>\n<title>");
            out.print(Tools.displayTitle( austin, subMenu ));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont() );
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");


  // start new menu code

            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");


  // end new menu code

            out.write("\n\n");
            // The stylesheet depends on the look chosen above, so it must be written after
            // buildLook.
            out.print(austin.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print(UtilBean.getAppFont(austin));
            out.write("\n\n");

// javascript for session reset

int maxInactiveInterval = StringUtils.
    checkInt( Configuration.getValue("max_inactive_interval"), 30*60);
// The session warning fires one sixth of the inactivity interval before timeout. With the default
// 1800 seconds, warnInterval is 300, the script waits (1800-300)*1000 = 1500000 ms, and the prompt
// says 5 minutes.
int warnInterval = maxInactiveInterval / 6;

            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            // Every timer value below uses the same expression, (maxInactiveInterval -
            // warnInterval) * 1000, converting seconds into the milliseconds that
            // window.setTimeout expects.
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print(warnInterval / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print(warnInterval / 60 );
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", "); 
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            // Browsers flagged IE4 submit the reset form into a hidden iframe; the others open a
            // small popup that asks the question and submits blank.jsp itself.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000 );
            out.write(");\n    }\n</script>\n\n");


            // Writes the toolbar scripts, the toolbar position from UtilBean and the coolButton
            // style before closing the head.
            out.write
              ("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n"
               + UtilBean.getToolbarPos(austin) +
               "\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n"
               + "<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");


            // The body calls doInitialStuff() on load; that function is defined in the shared
            // scripts included above.
            out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
            
    // pathHTML collects the breadcrumb table; level holds the cells built so far, beginning with
    // the current page's name, which is not a link.
    StringBuffer pathHTML = new StringBuffer();
    
    StringBuffer level = new StringBuffer();

    TopMenu2 topMenu2 = austin.getMenu( subMenu );
    IColorScheme currentColorScheme = austin.getGUIContext().
        getColorScheme( topMenu2.getColorSchemeName() );
      
    pathHTML.append(
       "<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    level.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    level.append("<b><font color='#111111'>");
    level.append(topMenu2.getMainPageName(austin));
    level.append("</font></b></td>");
    
    // Walks up the parent menus. Each ancestor's linked cell and a separator are put in front of
    // the cells built so far, so the result reads from the root down to the current page, for
    // example Root > Admin > Setup.
    while ( topMenu2.getParentMenu() != null )
        {
        topMenu2 = topMenu2.getParentMenu();
        // The topmost menu shows its own name; intermediate menus show their main page name.
        String title = (null == topMenu2.getParentMenu()) ?
            topMenu2.getName() : topMenu2.getMainPageName(austin);
        
        StringBuffer levelAbove = level;
        level = new StringBuffer();
        level.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        level.append(austin.getPageURL(topMenu2.getMainPageId()));
        level.append("'><b><font color='#111111'>");
        level.append(title);
        level.append("</font></b></a></td>");
        level.append( "<td valign='middle'>" 
          + currentColorScheme.getSeparatorImgTag(austin) + "</td>" );
        level.append(levelAbove);
    }
    
    // The breadcrumb HTML is pushed later into the parent document's path_of_active_page element,
    // if one exists.
    pathHTML.append(level);
    pathHTML.append("</tr></table>");
    


            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged as addable, the page is offered to the left frame's LastVisitedModule as a
// link, if that frame chain exists.
if (austin.getPageAddFlag( subMenu ))
{
    // The link HTML is escaped for JavaScript before being embedded in the addLink call further
    // down.
    String link = "<a class=popupMenu target=rightframe href=\""
        + austin.getPageURL( subMenu ) + "\">";

    String html = link
        + "<td"  
        + " onMouseOver=this.style.backgroundColor=\"e4e4e4\""
        + " onMouseOut=this.style.backgroundColor=\"\""
        + ">" + austin.getPageTitle( subMenu ) + "</td>"
        + "</a>";
        
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(austin.getPageId( subMenu ));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(html));
            out.write("');\n           }\n        }\n    }\n");

}

            // Replaces the parent window's breadcrumb area with the path built above; nothing
            // happens when there is no such element.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(pathHTML.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");


// Closes the header timing and opens the body timing, which is closed after the body, whether it
// showed the warning or the form.
austin.getPerfLog().end( "Page::Header::" + austin.getPageURL( subMenu ));
austin.getPerfLog().begin( "Page::Body::" + austin.getPageURL( subMenu ));
}

// The valid flag was cleared by the access check above; a forbidden user sees only this warning,
// and none of the form or save logic runs.
if (! austin.isValid())
{
    // no access to this page: display a warning

    out.println(austin.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ));
    // The flag is set back to true after the warning so it does not carry over to the next page
    // served with this session's context.
    out.println("You do not have privilege to access this page.<br>");
    out.println(austin.getGUIContext().getLook().endParagraph());
    
    // reset the valid flag
    austin.setValid(true);
    
}
else
{
    if ( true )

    {
            out.write("\n");
            out.write("\n\n");

    // With no doit parameter the page behaves as "new_col_area". The other values handled are
    // edit_col_area, refresh_col_area, view_col_area, save_col_area and add_script.
    String doit  = StringUtils.checkString(wrapperRequest.getParameter( "doit"), "new_col_area");
    String doit2 = StringUtils.checkString(wrapperRequest.getParameter( "doit2"), "-1");
    String wfl_name = StringUtils.checkString(wrapperRequest.getParameter( "wfl_name"), "");
    // Numeric parameters default to -1 when missing or unparsable; -1 is treated as "none" by the
    // Checks validators further down.
    int wfl_id = StringUtils.checkInt(wrapperRequest.getParameter( "wfl_id"), -1);
        
    int col_area_id = StringUtils.checkInt(wrapperRequest.getParameter("col_area_id"), -1);
    String col_area_name = StringUtils.checkString(wrapperRequest.getParameter("col_area_name"), "");
    String old_col_area_name   = StringUtils.
          checkString(wrapperRequest.getParameter("old_col_area_name"),   "");
    String col_area_desc = StringUtils.checkString(wrapperRequest.getParameter("col_area_desc"), "");

    // cur_performers_ids and cur_performers_names are "*"-joined lists written by the page's own
    // setup_col_area_performers script just before submit.
    String cur_performers_ids = StringUtils.checkString(wrapperRequest.getParameter("cur_performers_ids"), "");
    String cur_performers_names = StringUtils.checkString(wrapperRequest.getParameter("cur_performers_names"), "");    
    String col_area_deadline_type = StringUtils.checkString(wrapperRequest.getParameter("col_area_deadline_type"), "");    
    String deadline_choice = StringUtils.checkString(wrapperRequest.getParameter( "deadline_choice"), "");
    String col_area_date_date = StringUtils.checkString(wrapperRequest.getParameter( "col_area_date_date"), "");          
    String col_area_duration = StringUtils.checkString(wrapperRequest.getParameter( "col_area_duration"), "");
    String col_area_add_items_flag = StringUtils.checkString
      (wrapperRequest.getParameter( "col_area_add_items_flag"), "");
    String col_area_del_when_empty_flag = StringUtils.checkString
      (wrapperRequest.getParameter( "col_area_del_when_empty_flag"), "");           
    int col_area_container = StringUtils.checkInt(wrapperRequest.getParameter("col_area_container"), -1);    
    int col_area_wfl = StringUtils.checkInt(wrapperRequest.getParameter("col_area_wfl"), -1);
    int disabledContainerId = StringUtils.checkInt( wrapperRequest.getParameter("disabledContainerId"), -1);
    int disabledWflId = StringUtils.checkInt(wrapperRequest.getParameter("disabledWflId"), -1);
    int object_group_id = StringUtils.checkInt(wrapperRequest.getParameter("object_group_id"), -1);

    // Browsers do not submit disabled selects, so when the container and workflow selects are
    // disabled during edit, the hidden disabledContainerId and disabledWflId fields supply their
    // values instead.
    if ( !Checks.isCollaborationAreaIdValid(col_area_container))
    {
        col_area_container = disabledContainerId;
    }

    if ( !Checks.isWorkflowIdValid(col_area_wfl))
    {
        col_area_wfl = disabledWflId;
    }
    IWorkflow wfl = null;

    
    boolean hasEntries = false;
    boolean isCntrCatalog = true;

    // The container type of the chosen workflow decides whether the container id names a catalog
    // or a hierarchy; with no valid workflow, catalog is assumed.
    if (Checks.isWorkflowIdValid( col_area_wfl))
    {
        wfl = austin.getWorkflowMgr().getWorkflowById(col_area_wfl);   
        isCntrCatalog = (wfl.getContainerType().equals(
                         ContainerTypeEnum.CATALOG_ENUM.db));
        
    }
    
    // Every control below is registered with this form, whose name matches the col_area_edit form
    // written near the end of the page.
    Form form = new Form(austin,"col_area_edit");

    ArrayList adminUsers = new ArrayList();
    ArrayList adminRoles = new ArrayList();
    ArrayList selectedCatalogIds = new ArrayList();
    ArrayList selectedUserIds = new ArrayList();
    ArrayList userIds = new ArrayList();
    ArrayList roleIds = new ArrayList();
    
    HashMap options = new HashMap();

    // Only catalogs whose object group grants the user Catalog__list are offered. Keys are "<name>
    // (Catalog)" and values are the id as a string, so catalogs with the same name collapse into
    // one entry.
    ICatalog[] allCatalogs = austin.getCatalogMgr().getCatalogs();
    
    HashMap catalogOptions = new HashMap();
    for ( int i = 0; i < allCatalogs.length; i++) 
    {
        int og_id = ((IContainer)allCatalogs[i]).getObjectGroupId();

        if (((ISecurityAccessHandler) austin.getSecurityContext()).hasAccess
            (ObjectActionInfo.Catalog__list, og_id) )
        {
            catalogOptions.put(((INamed)allCatalogs[i]).getName() + " (Catalog)",
                (((IUnique)allCatalogs[i]).getId())+ "");

        }

    }

   
        // Hierarchy options use "<name> (Hierarchy)" as the key and the tree id as the value;
        // later the workflow's container type decides whether these or the catalog options are
        // shown.
        ICategoryTree [] list = (ICategoryTree[]) (austin.getCatalogMgr().
           getCategoryTreeSummary(false, true)).toArray(new ICategoryTree[0]);
        
        HashMap treeOptions = new HashMap();
        for ( int i = 0; i < list.length; i++) 
        {
            treeOptions.put(((INamed)list[i]).getName() + " (Hierarchy)",
                            ((IUnique)list[i]).getId() + "");
            if (isCntrCatalog == false) 
            {
                treeOptions.put(((INamed)list[i]).getName() + " (Hierarchy)",
                                ((IUnique)list[i]).getId() + "");
            }
        }
    
    // Workflow names map to id strings for the user's company; two workflows with the same name
    // collapse into a single option.
    HashMap wflOptions = new HashMap();
    GenWflWfdWorkflowDef[] wfls = GenWflWfdWorkflowDefTable.getByCompany(austin,
                                      austin.getCompanyId());
    if ( wfls.length != 0)
    {

        for (int i = 0; i < wfls.length; i++) 
        {
            GenWflWfdWorkflowDef wsDBWfl = wfls[i];
            int wflId = wsDBWfl.getId();
    
            wflOptions.put( wsDBWfl.getName(), wflId + "");
        }
    }

    // The two lists are read in step, so the n-th name pairs with the n-th id; reading stops as
    // soon as either list runs out.
    AustinTokenizer performers_names = new AustinTokenizer( cur_performers_names, '*');
    AustinTokenizer performers_ids = new AustinTokenizer( cur_performers_ids, '*');

    HashMap perfOptions = new HashMap();
    while ( performers_names.hasMoreTokens() && performers_ids.hasMoreTokens())
    {
        String key1 =  performers_names.nextToken();
        String key2 =  performers_ids.nextToken();

        // Pairs with an empty name or id are dropped, which filters out any empty token the
        // leading "*" may produce.
        if ( null != key1 && !"".equals(key1) && null != key2 && !"".equals(key2))
        {
            perfOptions.put( key1, key2 );
        }

    }

    if( null != perfOptions && perfOptions.size() > 0 )
    {

      for (Iterator iter = perfOptions.entrySet().iterator(); iter.hasNext(); ) 
      {
          Map.Entry entry = (Map.Entry) iter.next();
          String keyName = (String) entry.getKey();
          String stringPerf = (String) entry.getValue();

          WorkflowPerformer perf = null;

          // Ids carry a type prefix: "user_12" becomes user 12 and "role_7" becomes role 7.
          // substring(5) removes the five-character prefix, and the Checks helpers turn the rest
          // into ints.
          if (stringPerf.indexOf("user_")==0)
          {
              String perf_id = stringPerf.substring(5, stringPerf.length());
              int user_id = Checks.checkUserId( perf_id );

              String user_name = keyName;
              // The display suffix " <User>" is cut off the stored name. indexOf > 0 means a name
              // that is only the suffix keeps its full text.
              if (keyName.indexOf(" <User>") > 0 )
              {
                  user_name = keyName.substring(0, keyName.indexOf(" <User>"));
              }

              perf = new WorkflowPerformer( austin, user_id, user_name, WorkflowPerformerTypeEnum.USER_ENUM );

              adminUsers.add(perf);
          }
          else if (stringPerf.indexOf("role_")==0)
          {
              String perf_id = stringPerf.substring(5, stringPerf.length());
              int role_id = Checks.checkRoleId( perf_id );

              String role_name = keyName;
              if (keyName.indexOf(" <Role>") > 0 )
              {
                  role_name = keyName.substring(0, keyName.indexOf(" <Role>"));
              }
              perf = new WorkflowPerformer( austin, role_id, role_name, WorkflowPerformerTypeEnum.ROLE_ENUM );

              adminRoles.add(perf);
          }
      }
    }

    // Exactly one deadline mode is in effect: the radio value picks date or duration, and anything
    // else, including a missing value, falls back to none.
    boolean dateDeadlineFlag = deadline_choice.equals( "date_checked" );
    boolean durationDeadlineFlag = deadline_choice.equals( "duration_checked" );
    boolean noneDeadlineFlag = deadline_choice.equals( "none_checked" );

    if (!dateDeadlineFlag && !durationDeadlineFlag)
    {
        noneDeadlineFlag = true;
    }

    // Checkbox values count only when they match the control's own value strings, "cb_add_items"
    // and "cb_del_on_empty"; an unchecked box sends nothing, which reads as false.
    boolean callAddEntriesFlag = col_area_add_items_flag.equals("cb_add_items");

    boolean deleteOnExitFlag = col_area_del_when_empty_flag.equals("cb_del_on_empty");

    // The container is looked up as a catalog or as a category tree depending on the workflow
    // type; an invalid id leaves it null.
    IContainer container = null;
    if (isCntrCatalog)
    {
        if( Checks.isCatalogIdValid( col_area_container ))
        {
            container = austin.getCatalogMgr().getCatalogById(col_area_container);
        }
    }
    else
    {
        if( Checks.isCategoryTreeIdValid( col_area_container ))
        {
            container = austin.getCatalogMgr().getCategoryTreeById(col_area_container);
        }
    }

    ICollaborationArea colArea = null;

    WorkflowDeadline deadline = null;

    // Edit and refresh load the stored area and replace the request values with its own, so the
    // form shows what the database holds.
    if ( doit.equals("edit_col_area") || doit.equals("refresh_col_area"))
    {
        // Clearing the cache first means the lookup reads current data instead of a cached copy.
        austin.getWorkflowMgr().clearCollaborationAreaCache();

        // A failed lookup is swallowed and leaves colArea null, which later produces the table's
        // "no collaboration area" message.
        try
        {
            colArea = austin.getWorkflowMgr().getCollaborationAreaById(col_area_id);
        }
        catch ( Exception e)
        {

        }


        if (null != colArea)
        {
            // Refresh asks the area to reload itself before its values are read.
            if ( doit.equals("refresh_col_area"))
            {
                colArea.refresh();
            }
            // hasEntries later locks the name field and turns off the name validation script,
            // because an area that holds entries keeps its name.
            hasEntries = colArea.hasEntries();
            col_area_name = colArea.getName();
            col_area_desc = colArea.getDesc();
            
            // The stored container and workflow become the disabled* ids, so the hidden fields
            // carry them even though their selects are disabled.
            container = colArea.getSrcContainer();
            col_area_container = ((IUnique) container).getId();
            disabledContainerId = col_area_container;

            wfl = colArea.getWorkflow();
            col_area_wfl = wfl.getId();
            disabledWflId = col_area_wfl;

            callAddEntriesFlag = colArea.getAddEntriesAllowedFlag();
            deleteOnExitFlag = colArea.getDeleteOnExitFlag();

            // Rebuilds the administrator options from the stored performers. Users become "name
            // (First, Last) [User]" mapped to "user_<id>", and roles become "name [Role]" mapped
            // to "role_<id>", matching the prefixes parsed above.
            AbstractList performers = colArea.getAdminPerformers();

            if( performers != null)
            {
                Iterator iter = performers.iterator();
                while( iter.hasNext() )
                {
                    StringBuffer key = new StringBuffer( "" );
                    StringBuffer value = new StringBuffer( "" );

                    WorkflowPerformer performer = (WorkflowPerformer) iter.next();
                    String name = performer.getName();
                    if (null != name && !name.equals( "" ))
                    {
                        value.append(name);
                        if (((austin.enum_.Enum) performer.getType()).db == WorkflowPerformerTypeEnum.USER_ENUM.db )
                        {
                            key.append("user_");
                            // The suffix is added only once; a name that already contains "[User]"
                            // or "[Role]" is left as it is.
                            if ( value.toString().indexOf("[User]") == -1 )
                            {
                                GenSecScuUser perfUser = performer.getUserDBPerformer();
                                value.append(" (" + perfUser.getFirstName() + ", "+  perfUser.getLastName()+ ")" );
                                value.append(" [User]");
                            }
                        }
                        else if (((austin.enum_.Enum) performer.getType()).db == WorkflowPerformerTypeEnum.ROLE_ENUM.db)
                        {
                            key.append("role_");
                            if ( value.toString().indexOf("[Role]") == -1 )
                            {
                                value.append(" [Role]");
                            }
                        }
                        
                        key.append(performer.getId());

                        // The map is keyed by display text, so two performers with the same text
                        // leave only one entry.
                        perfOptions.put(value.toString() , key.toString());
                    }
                }
            }

            // An area deadline fills in the date field (formatted with the shared date control
            // format) or the duration field, and sets the matching radio flag.
            deadline = colArea.getDeadline();

            if( null != deadline)
            {
               if (null != deadline.getDate())
               {
                   // The shared DateFormat is not thread-safe, so every format and parse on it is
                   // wrapped in a lock on the format object.
                   synchronized (DateInputCtrl.dateTimeFormat) { col_area_date_date = DateInputCtrl.dateTimeFormat.format(deadline.getDate()).toString(); }
                   dateDeadlineFlag = true;
               }
               if (-1 != deadline.getDuration())
               {
                   long diff = deadline.getDuration();
                   double dMultiplier = (double) diff;
                   if (diff % (24*60*60) == 0)
                   {
                       dMultiplier = new Double( new Double
                           ((double)diff / (double)(24*60*60*1000)).doubleValue() ).doubleValue();
                       col_area_deadline_type = "days";
                   }
                   else
                   {
                       dMultiplier =  new Double( new Double
                           ((double)diff / (3600.0 * 1000.0)).doubleValue() ).doubleValue();
                       col_area_deadline_type = "hours";
                   }
                   col_area_duration = dMultiplier + "";
                   durationDeadlineFlag = true;
               }
            }
        }
    }

    // Builds the deadline that a save would store. A date deadline parses the date text with the
    // same shared format used for display.
    if (dateDeadlineFlag)
    {
        deadline = new WorkflowDeadline( WorkflowDeadlineTypeEnum.DATE_ENUM);
        synchronized (DateInputCtrl.dateTimeFormat) { deadline.setDate( DateInputCtrl.dateTimeFormat.parse(col_area_date_date)); }
    }
    else if (durationDeadlineFlag )
    {
        deadline = new WorkflowDeadline( WorkflowDeadlineTypeEnum.DURATION_ENUM);
        // A duration deadline is stored in milliseconds. For example, 2 days gives 2*24*60*60*1000
        // = 172800000 and 1.5 hours gives 5400000; any other unit type leaves 0.
        double deadlineValue = Double.parseDouble(col_area_duration);
        long diff = 0;
        if (col_area_deadline_type.equals("days"))
        {
            diff = new Double(deadlineValue * 24.0 * 60.0 * 60.0 * 1000.0).longValue();
        }
        else if (col_area_deadline_type.equals("hours"))
        {
            diff = new Double(deadlineValue * 60.0 * 60.0 * 1000.0).longValue();
        }
        deadline.setDuration(diff);
    }

    
    boolean colAreaExist = false;
    String displayPrefix = "";
    // Save and add_script both run the insert-or-update path; only save_col_area sets a success
    // message.
    if ("save_col_area".equals( doit ) || "add_script".equals(doit) )
    {
        // After a save the disabled* ids take the submitted values, so the re-rendered form keeps
        // the chosen container and workflow.
        disabledWflId = col_area_wfl;
        disabledContainerId = col_area_container;

        String col_area_name_error = "";
        String result = "";
        String old_name = old_col_area_name ;

        // Turns on transaction mode for the save; the commit, rollback and cleanUp below finish
        // it.
        austin.getDBContext().useTransaction(true);

        ICollaborationArea oldColArea = null;
        ICollaborationArea newColArea = null;
        try
        {
            // The old name from the hidden field finds the area being edited, and the new name
            // finds any area that already has the requested name; lookup errors leave both null.
            oldColArea = austin.getWorkflowMgr().getCollaborationAreaByName(old_col_area_name);
            if (!col_area_name.equals(""))
            {
                newColArea = austin.getWorkflowMgr().getCollaborationAreaByName(col_area_name);
            }
        }
        catch ( Exception e)
        {

        }

        // "... New ..." is rejected as a name; setting col_area_name_error stops both update and
        // insert below.
        if (col_area_name.equals( "... New ..." ))
        {
            result = "Collaboration area name of [... New ...] is not allowed; Please change the name and resubmit.";
            col_area_name_error = result;
            out.println( UtilBean.showError( austin, result));
        }
        
        try
        {
            boolean deleteFlag = false;
            boolean insertFlag = false;
            boolean update = false;

            try
            {
                // An existing area under the old name means an update. Its stored name replaces
                // the submitted old name for the rename check that follows.
                if ( null != oldColArea)
                {
                    update = true;
                    insertFlag = false;
                    old_name = oldColArea.getName();
                }

                int id = -1;

                // If another area already holds the requested name and this is not the same area's
                // unchanged name, nothing is written and the "already exists" message is shown.
                if ( null != newColArea )
                {
                    id = newColArea.getId();

                    if ( !old_name.equals ( col_area_name) )
                    {
                        colAreaExist = true;
                        update = false;
                        insertFlag = false;
                    }
                }
                else
                {
                    // Insert is chosen only when neither the old nor the new name matches an
                    // existing area.
                    boolean new_wfl = false;
                    if (null == oldColArea)
                    {
                        new_wfl = true;
                        update = false;
                        insertFlag = true;
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            // Updating requires the current user to be an administrator of the area, checked by
            // username.
            if ( update && !oldColArea.isUserAdmin( ((IUserData) austin.getSecurityContext()).getUsername() ))
            {
                col_area_name_error = "You do not have privilege to modify this collaboration area.";
                out.println( UtilBean.showError( austin, col_area_name_error));
            }
            // Any name or privilege error cancels both update and insert, so nothing is written to
            // the database.
            if ( !col_area_name_error.equals("") )
            {
                update = false;
                insertFlag = false;
            }
            // When the name clashes, the clashing area becomes colArea, so its data is what the
            // page shows next.
            if (colAreaExist)
            {
                colArea = newColArea; 
            }
            if( update )
            {
                // An empty submitted name keeps the old name rather than blanking it.
                if (!col_area_name.equals("") )
                {
                    oldColArea.setName( col_area_name );
                }
                else
                {
                    oldColArea.setName( old_col_area_name );
                }
                oldColArea.setDesc( col_area_desc );
                oldColArea.setSrcContainer( container );
                oldColArea.setWorkflow( wfl );
                oldColArea.setAdminPerformers( adminUsers, WorkflowPerformerTypeEnum.USER_ENUM);
                oldColArea.setAdminPerformers( adminRoles, WorkflowPerformerTypeEnum.ROLE_ENUM);
                oldColArea.setDeleteOnExitFlag( deleteOnExitFlag);
                oldColArea.setDeadline( deadline );
                oldColArea.setObjectGroupId( object_group_id );

                // 2: update
                oldColArea.toDB( 2 );
                colArea = oldColArea;
                if ("save_col_area".equals( doit ))
                {
                    result = "Collaboration Area successfully updated.";
                }
            }
            else if( insertFlag )
            {
                // A new area is created with name, workflow and container; the other properties
                // are set before it is written.
                colArea = austin.getWorkflowMgr().
                    newCollaborationArea( col_area_name, wfl, container);

                colArea.setAdminPerformers( adminUsers, WorkflowPerformerTypeEnum.USER_ENUM);
                colArea.setAdminPerformers( adminRoles, WorkflowPerformerTypeEnum.ROLE_ENUM);
                colArea.setDesc( col_area_desc );
                colArea.setDeleteOnExitFlag( deleteOnExitFlag);
                colArea.setDeadline( deadline );
                colArea.setObjectGroupId( object_group_id );

                // 0: insert
                colArea.toDB( 0 );
                if ("save_col_area".equals( doit ))
                {
                    result = "Collaboration Area successfully added.";
                }
            }
            // Commit runs even when neither update nor insert happened, ending the transaction
            // opened above.
            austin.getDBContext().commit();
        }
        catch ( Exception e )
        {
            // Any failure while saving rolls back and puts the exception text into the result
            // message.
            austin.getDBContext().rollback();
            result = "Error saving Collaboration Area. " + e;
            e.printStackTrace();
        }
        finally
        {
            // cleanUp runs after commit or rollback in every case.
            austin.getDBContext().cleanUp();
        }
        
        // displayPrefix becomes the next old_col_area_name hidden value, so a further save from
        // the same form finds this area by its new name.
        displayPrefix = col_area_name;
        
        // On a name clash the prefix is blanked, so the next submit is not matched to an existing
        // area as its old name.
        if ( colAreaExist )
        {
            out.println(UtilBean.showError(austin, "A collaboration area with the same name already exists. Please change the name and resubmit."));
            displayPrefix = "";
        }
        else if ( !result.equals("") && col_area_name_error.equals("") )
        {
            // A success or error result is shown with a link to the collaboration console page,
            // unless a name or privilege error was already printed.
            out.println(UtilBean.showResultWithLink(austin, result + " Go to the ",
                ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, " page for details/summary of all collaboration areas."));
        }
    }

    // hasEntries is read again after a save, because colArea may have changed.
    if (null != colArea)
    {
        hasEntries = colArea.hasEntries();
    }

    // When the request carries no valid object group, the area's own group is used, which keeps it
    // selected in the dropdown.
    if ( !Checks.isObjectGroupIdValid( object_group_id ) && null != colArea )
    {
        object_group_id = colArea.getObjectGroupId();
    }

    
    ButtonList scrollButtons = new ButtonList();


    BackLink backLink = new BackLink(wrapperRequest);
    
    // The back link returns to this page as new or as edit of the same col_area_id. Workflow setup
    // and the object group pages receive it through backLink2.
    String editAction = "edit_col_area";
    if ( "new_col_area".equals( doit ))
    {
        editAction = "new_col_area";
    }

    BackLink backLink2;
    backLink2 = backLink.addNewLink(
            Tools.getURL(austin, subMenu), " Collaboration Area Setup", 
            "<input type=hidden name=doit value='" + editAction + "'>" + 
            "<input type=hidden name=col_area_id value='" + col_area_id + "'>" );
    scrollButtons.addButton(austin, backLink);

    // Controls turn read-only when a non-administrator edits the area, or when an existing id is
    // opened with view_col_area.
    boolean readOnlyCtrls = false;
    
    if ( null != colArea &&  doit.equals("edit_col_area"))
    {
        String email = ((IUserData) austin.getSecurityContext()).getUsername();

        if ( !colArea.isUserAdmin( email ))
        {
            readOnlyCtrls = true;
        }
    }

    if ( -1 != col_area_id && doit.equals("view_col_area"))
    {
        readOnlyCtrls = true;
    }

    // The title follows the mode: "New" for new areas and name clashes, "View" whenever the
    // controls are read-only, and "Edit" otherwise.
    String table_title = "Edit Collaboration Area";
    
    if ( doit.equals("new_col_area") || colAreaExist )
    {
        table_title = "New Collaboration Area";
    }

    if (readOnlyCtrls) 
    {
        table_title = "View Collaboration Area";
    }

    // Two-column table of label and control; if no row is added, the empty message is shown.
    TableBean table = new TableBean(wrapperRequest, austin, subMenu, table_title, 2, null, null, "");
    table.setMsgIfEmpty("No collaboration area with the given information found");

    String[] col_areaRow = new String[2];
    
    // Rows are built only when an area was found or a new one is being created.
    if ( null != colArea || doit.equals("new_col_area") )  
    {


        TextInputCtrl col_areaNameCtrl = new TextInputCtrl(austin, "col_area_name", col_area_name, 40);
        form.addCtrl(col_areaNameCtrl);

        String col_areaNameCtrl_JSName = col_areaNameCtrl.getJSHandle();
        
        col_areaRow[0] = "Name";
        // Name is plain escaped text when read-only or when the area has entries; the hidden
        // col_area_name field written later still posts the value.
        if ( readOnlyCtrls || hasEntries)
        {
            col_areaRow[1] = StringUtils.escapeForHTML(col_area_name);
        }
        else
        {
            col_areaRow[1] = col_areaNameCtrl.toString();
        }

        table.addRow( col_areaRow );


        TextInputCtrl col_areaDescCtrl = new TextInputCtrl(austin, "col_area_desc", col_area_desc, 100);
        form.addCtrl(col_areaDescCtrl);
        col_areaDescCtrl.setTextAreaAllowed( true );

        col_areaRow[0] = "Description";
        if ( readOnlyCtrls )
        {
            col_areaRow[1] = StringUtils.escapeForHTML(col_area_desc);
        }
        else
        {
            // The description is a raw textarea limited to 256 characters, with its content
            // HTML-escaped.
            col_areaRow[1] = "<textarea class=\"form\" name=col_area_desc rows=5 cols=85 maxlength=256>" + 
                             StringUtils.escapeForHTML(col_area_desc) + "</textarea>";

        }

        table.addRow( col_areaRow );

 
        // Workflow dropdown; it is disabled below for existing areas, and its options come from
        // wflOptions.
        SelectInputCtrl wflCtrl = UtilBean.dropDownCtrl(austin, "col_area_wfl", null , null,
                      col_area_wfl + "", "", false); 

        wflCtrl.setEmptyMsg("No workflows available");
        form.addCtrl(wflCtrl);

        wflCtrl.setSorted(true);

        if ( null != wflOptions && wflOptions.size() > 0 )
        {

            int current_wfl_id = col_area_wfl;
            // For a new area the workflow listed first by name decides the container type. For
            // example, with "Alpha" (catalog) and "Beta" (hierarchy), catalogs are offered.
            if( doit.equals("new_col_area"))
            {
                String[] wflOptions_keys = (String[]) wflOptions.keySet().toArray(new String[0]);
                String[] wflOptions_values = (String[]) wflOptions.values().toArray(new String[0]);
                Arrays.sort( wflOptions_keys );
                current_wfl_id = Checks.checkWorkflowId( (String)wflOptions.get( wflOptions_keys[0] ));
            }
            
            // isCntrCatalog is decided again here from the current workflow, and it chooses which
            // option map fills the container dropdown.
            if( austin.getWorkflowMgr().getWorkflowById( current_wfl_id ).getContainerType()
                .equals( ContainerTypeEnum.CATALOG_ENUM.db) )
            {
                isCntrCatalog = true;
            }
            else
            {
                isCntrCatalog = false;
            }

            if ( isCntrCatalog )
            {
                options = catalogOptions;
            }
            else
            {
                options = treeOptions;
            }

            wflCtrl.setOptions((String[]) wflOptions.keySet().toArray(new String[0]),
                               (String[]) wflOptions.values().toArray(new String[0]));
        }

        
        wflCtrl.setWidth( "300 px ");

        if ( !doit.equals("new_col_area") && !colAreaExist)
        {
        //New Collaboration Area can be selected freely. But when existing area is
        //selected for editing, its original container and wfl properties cannot be changed.
            wflCtrl.setDisabled(true);
        }

        String wflCtrlJS = wflCtrl.getJSHandle();

        String containerName = (isCntrCatalog) ? "catalog" : "hierarchy";
        // The container dropdown starts with the chosen container id, and its empty message names
        // "catalog" or "hierarchy".
        DynamicSelectInputCtrl dynCtrl = new DynamicSelectInputCtrl(austin,
            "col_area_container");
        ((SelectInputCtrl)dynCtrl).init(new String[] {col_area_container + ""});
        ((SelectInputCtrl)dynCtrl).setEmptyMsg("No " + containerName + "s available");
        form.addCtrl(dynCtrl);

        // For every workflow, the container options that suit its type are registered under the
        // workflow id, so the client can switch lists when the workflow changes.
        if ( null != wflOptions && wflOptions.size() > 0 )
        {
            for (Iterator iter = wflOptions.entrySet().iterator(); iter.hasNext(); ) 
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String id = (String) entry.getValue();
                
                int entry_wfl_id = Checks.checkWorkflowId(id);
                String current_type = austin.getWorkflowMgr().getWorkflowById(entry_wfl_id).getContainerType();
                

                String[] opt_keys = new String[0];
                String[] opt_values = new String[0];
                                
                if ( current_type.equals( ContainerTypeEnum.CATALOG_ENUM.db) )
                {
                    ArrayList optionsList = new ArrayList(catalogOptions.keySet());
                    // Options are sorted by name without regard to case, so the client lists read
                    // alphabetically.
                    Collections.sort(optionsList, new Comparator()
                                                   {
                                                    public int compare(Object lhs, Object rhs)
                                                    {
                                                     String s1 = (String)lhs;
                                                     String s2 = (String)rhs;
                                                     return s1.compareToIgnoreCase(s2);
                                                    }
                                                   });
                    opt_keys =  new String[optionsList.size()];
                    opt_values =  new String[optionsList.size()];
                    for ( int k=0; k<optionsList.size(); k++)
                    {
                        String cKey = (String)optionsList.get(k);
                        opt_keys[k] = cKey;
                        opt_values[k] =  (String)catalogOptions.get(cKey);
                    }

                }
                else if ( current_type.equals( ContainerTypeEnum.CATEGORY_TREE_ENUM.db) )
                {
                    ArrayList optionsList = new ArrayList(treeOptions.keySet());
                    Collections.sort(optionsList, new Comparator()
                                                   {
                                                    public int compare(Object lhs, Object rhs)
                                                    {
                                                     String s1 = (String)lhs;
                                                     String s2 = (String)rhs;
                                                     return s1.compareToIgnoreCase(s2);
                                                    }
                                                   });
                    opt_keys =  new String[optionsList.size()];
                    opt_values =  new String[optionsList.size()];
                    for ( int k=0; k<optionsList.size(); k++)
                    {
                        String cKey = (String)optionsList.get(k);
                        opt_keys[k] = cKey;
                        opt_values[k] =  (String)treeOptions.get(cKey);
                    }
                }
                // A workflow whose container type is neither catalog nor category tree gets empty
                // option arrays.
                dynCtrl.staticPopulate(id, opt_keys, opt_values);
            }
        }

        // The initial server-side options are the map chosen above; the control itself is also set
        // to sort.
        if ( null != options && options.size() > 0 )
        {
            ((SelectInputCtrl)dynCtrl).setOptions((String[]) options.keySet().toArray(new String[0]),
                                                  (String[]) options.values().toArray(new String[0]));
        }

        ((SelectInputCtrl)dynCtrl).setSorted(true);
        ((InputCtrl)dynCtrl).setForm( form );
        ((SelectInputCtrl)dynCtrl).setWidth( "300 px ");
        if( !doit.equals("new_col_area") && !colAreaExist )
        {
        //New Collaboration Area can be selected freely. But when existing area is
        //selected for editing, its original container property cannot be changed.
            ((SelectInputCtrl)dynCtrl).setDisabled( true );
        }
        String dynCtrlJS = ((InputCtrl) dynCtrl).getJSHandle();
        String popJS = dynCtrl.getStaticPopulateJsName();

        // The workflow select's onchange handler is built from the container control's populate
        // function name, tying the two dropdowns together.
        wflCtrl.addJSEventHandler( InputCtrl.ONCHANGE, new CollaborationAreaSetupClosure3(this, popJS));


        // Multi-select holding the current administrators; its option values are the
        // "user_"/"role_" ids that the scripts send back.
        SelectInputCtrl perfCtrl = UtilBean.dropDownCtrl(austin, "col_area_performers", new String[2], 
                             new String[2], "", "", false); 
        form.addCtrl(perfCtrl);
         
        String perfText = "";
        // perfText lists the escaped names separated by "<br>" with no trailing break, and is used
        // when the row is read-only.
        if ( null != perfOptions && perfOptions.size() > 0 )
        {
            perfCtrl.setOptions((String[]) perfOptions.keySet().toArray(new String[0]),
                               (String[]) perfOptions.values().toArray(new String[0]));

            for (Iterator iter = perfOptions.entrySet().iterator(); iter.hasNext(); ) 
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String id = (String) entry.getValue();
                String br = "";
                if (iter.hasNext())
                {
                    br = "<br>";
                }
                perfText = perfText + StringUtils.escapeForHTML(key) + br;
            }


        }
        perfCtrl.setSize(5);
        perfCtrl.setStyle( SelectInputCtrl.STYLE_MULTIPLE );
        perfCtrl.setWidth( "300 px ");

        String performersJS = ((InputCtrl) perfCtrl).getJSHandle();
        // These scripts are printed only for editable forms, since read-only rows show no controls
        // to drive.
        StringBuffer jsperfBuf = new StringBuffer( "" );
        jsperfBuf.append("<script language=\"JavaScript\">\n" +
           "var win_appr = null;\n\n");
        jsperfBuf.append( "function add_performers() {\n" );

        jsperfBuf.append(
           "    var cur_length = " + performersJS + ".options.length;\n");
        jsperfBuf.append("    var cur_performers = " + performersJS + ".options;\n");
        jsperfBuf.append("    var f = document.col_area_edit ;\n" );
        jsperfBuf.append("    var ids = '';\n"); 

        // add_performers sends the current ids, joined with "*", to the performer selection popup.
        jsperfBuf.append("    for (var i = 0; i < cur_performers.length; i++) {\n"); 
        jsperfBuf.append("    var cur_performer = cur_performers[i];\n"); 
        jsperfBuf.append("    ids = ids + \"*\" + cur_performer.value;\n"); 
        jsperfBuf.append("    }\n");
        jsperfBuf.append("    win_appr = openTrigoPopupWin('"); 
        jsperfBuf.append(Tools.getURL( austin, ResourceList.PAGE_OBJ_SELECT_PERFORMERS) +
                          "?ids=' + ids);\n" );
        jsperfBuf.append("    }\n" );
        jsperfBuf.append("    \n" );
        
        jsperfBuf.append( "function del_performers() {\n" );
        jsperfBuf.append(
           "    var cur_performers = " + performersJS + ".options;\n");
        jsperfBuf.append("    for (var i = 0; i < " + performersJS + ".options.length; i++) {\n");  
        jsperfBuf.append("        var cur_performer = " + performersJS + ".options[i];\n");
        jsperfBuf.append("        if (cur_performer.selected) {\n");
        jsperfBuf.append("        "+ performersJS + ".options[i] = null;\n");
        // Removing an option shifts the next one into the same index, so i-- makes sure it is
        // checked as well.
        jsperfBuf.append("        i--;\n");
        jsperfBuf.append("        }\n");
        jsperfBuf.append("    }\n" );
        jsperfBuf.append("}\n");
        jsperfBuf.append("    \n" );

            jsperfBuf.append("function closePerfWin()\n{\n    if (win_appr != null && !win_appr.closed)\n        win_appr.close();\n}\n\n");

    
    // postPerfRes is called with "*"-joined ids and names; it replaces all options and closes the
    // popup. The name and id lists must have the same length.
    jsperfBuf.append("function postPerfRes(ids, names) {\n");
    jsperfBuf.append("    var prfIdOptions = ids.split('*');\n");
    jsperfBuf.append("    var prfNameOptions = names.split('*');\n");
    jsperfBuf.append("    SelectInputCtrl_clearAllOptions(" + performersJS + ");\n");
    jsperfBuf.append("    for (var i = 0; i < prfIdOptions.length; i++)\n");
    jsperfBuf.append("    {\n");
    jsperfBuf.append("    var id = prfIdOptions[i];\n");
    jsperfBuf.append("    var name = prfNameOptions[i];\n");
    jsperfBuf.append("    " + performersJS + ".options[i] = new Option(name, id, false, false);\n");
    jsperfBuf.append("    }\n"); 
    jsperfBuf.append("    closePerfWin();\n");
    jsperfBuf.append("    }\n");
    jsperfBuf.append("\n");

// Opens the workflow-nodes popup for the workflow currently selected in the dropdown.
jsperfBuf.append(
"function view_wfl_nodes() {\n" +
"    var wfl_id = " + wflCtrlJS + ".value;\n" +
"    win_wfl_nodes = openTrigoPopupWin('" + Tools.getURL( austin, ResourceList.PAGE_OBJ_DISPLAY_WFL_NODES) +
                         "?wfl_id=' + wfl_id);\n" +
"    }\n" +
"    \n"
);
    
        jsperfBuf.append("</script>\n");

        if( !readOnlyCtrls )
        {
            out.println( jsperfBuf );
        }

        // Button images and labels for the administrator, catalog and workflow actions; their
        // onclick handlers call the JavaScript functions defined above.
        var add_performers = austin.getImage( ResourceList.COMMON_IMAGE_ADD_BUTTON, "ADD_PERF_BUTTON" );
        String add_performers_button =  UtilBean.getSubmitButtonJS(austin, add_performers, 
                    "Add Administrators", "onclick='add_performers(); return false'", false);

        var del_performers = austin.getImage( ResourceList.COMMON_IMAGE_DELETE_BUTTON, "DEL_PERF_BUTTON" );
        String del_performers_button =  UtilBean.getSubmitButtonJS(austin, del_performers, 
                    "Delete Administrators", "onclick='del_performers(); return false'", false);

        var add_items = austin.getImage( ResourceList.COMMON_IMAGE_EDIT_BUTTON, "EDIT_CTG_BUTTON" );
        String add_items_button =  UtilBean.getSubmitButtonJS(austin, add_items, 
                    "Edit Catalog", "onclick='edit_ctg(); return false'", false);

        var edit_wfl = austin.getImage( ResourceList.COMMON_IMAGE_EDIT_BUTTON, "EDIT_WFL_BUTTON" );
        String edit_wfl_button =  UtilBean.getSubmitButtonJS(austin, edit_wfl, 
                    "Edit Workflow", "onclick='edit_wfl(); return false'", false);

        var wfl_nodes = austin.getImage( ResourceList.COMMON_IMAGE_VIEW_BUTTON, "VIEW_WFL_NODES_BUTTON" );
        String wfl_nodes_button =  UtilBean.getSubmitButtonJS(austin, wfl_nodes, 
                    "View Workflow Nodes", "onclick='view_wfl_nodes(); return false'", false);

        // Read-only mode shows the workflow name; otherwise the edit and view-nodes buttons are
        // added only when workflows exist.
        col_areaRow[0] = "Workflow";
        if ( readOnlyCtrls )
        {
            col_areaRow[1] = StringUtils.escapeForHTML(((INamed) wfl).getName());
        }
        else
        {
            String edit_col_area_subbuttons = "";
            if ( null != wflOptions && wflOptions.size() > 0 )
            {
                edit_col_area_subbuttons = edit_col_area_subbuttons + "&nbsp" + edit_wfl_button + "&nbsp" + wfl_nodes_button; 
            }
           col_areaRow[1] = wflCtrl.toString() 
                            + edit_col_area_subbuttons;
        }


        table.addRow( col_areaRow );        

        // The read-only container row reads the container's name, so it expects a container to
        // have been found.
        col_areaRow[0] = "Container";
        if ( readOnlyCtrls )
        {
            col_areaRow[1] = StringUtils.escapeForHTML(((INamed) container).getName());
        }
        else
        {
            col_areaRow[1] =  dynCtrl.toString(); 
        }

        table.addRow( col_areaRow);

//Prepare object group select control for display
		
		int id = StringUtils.checkInt(object_group_id + "", ((ISecurityAccessHandler) austin.getSecurityContext()).getDefaultObjectGroupId());
		// A failed object group lookup is swallowed, and the group name then shows as empty.
		GenSecObgObjectGroup wsDBObg = null;

		try
		{
			wsDBObg = GenSecObgObjectGroupTable.getById(austin, id );
		}
		catch( Exception e) {}

		String obgName = "";

		if (null != wsDBObg)
		{
			obgName = wsDBObg.getName();
		}

        String roleRow = "Access Control Group";
        col_areaRow[0] = roleRow;

        //show select control and edit buttons
        boolean securityModifyRoles = ((ISecurityAccessHandler) austin.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);
        // The group dropdown with new and edit buttons appears only for editable forms and users
        // with Security__modify_roles_access; everyone else sees the group name.
        if(! readOnlyCtrls && securityModifyRoles)
        {
            SelectIdCtrl groupIdCtrl = null;
			String helpBtn = "";
			String helpLink = "";
            groupIdCtrl = 
                SecurityCtrls.newDropDownObgs(austin, "object_group_id",id);
                ((SelectInputCtrl)groupIdCtrl).setWidth( "200 px ");
            form.addCtrl(groupIdCtrl);

            //new button
            String objgroupnewbutton = new NewObjectGroupWA(austin).getSubmit(true);

            //edit button
            EditObjectGroupWA editWA = new EditObjectGroupWA(austin,-1);
            // The edit button takes the group id from the dropdown's current client-side value at
            // click time, not from the server-side id.
            editWA.setObgId(new Exp(((InputCtrl)groupIdCtrl).getJSHandle() + ".value"));
            String objgroupeditbutton = editWA.getSubmit(true);

            col_areaRow[1] = "<table><tr><td>" + ((SelectInputCtrl)groupIdCtrl).toString() +
                "</td><td>" + objgroupnewbutton +
                "</td><td>" + objgroupeditbutton + "</td></tr></table>"
                ;
        }
        else
        {
            col_areaRow[1] = "" + StringUtils.escapeForHTML(obgName);
        }

        // The extra arguments set the two cells' styles, 20% and 80% width, for this row.
        table.addRow( col_areaRow, new String[] {"style='width=20%'", "style='width=80%' nowrap"} );

        
        col_areaRow[0] = "Administrators";
        if ( readOnlyCtrls )
        {
            col_areaRow[1] = perfText;
        }
        else
        {
            col_areaRow[1] = perfCtrl.toString() 
              + "&nbsp" + add_performers_button + "&nbsp" + del_performers_button;
        }
        table.addRow( col_areaRow );


// ------------------------------------------------------------
//       Deadline/Timeout
// ------------------------------------------------------------        

        RadioInputCtrl dateRadioCtrl = new RadioInputCtrl( austin, "deadline_choice", "date_checked",
                                                           dateDeadlineFlag );
        // The three radios share the name deadline_choice, so the browser submits only the checked
        // value, which the deadline flags above read.
        RadioInputCtrl durationRadioCtrl = new RadioInputCtrl( austin, "deadline_choice", "duration_checked",
                                                                durationDeadlineFlag );
        RadioInputCtrl noneRadioCtrl = new RadioInputCtrl( austin, "deadline_choice", "none_checked", noneDeadlineFlag );
        // The date control accepts future dates only and starts from the date text built earlier.
        DateInputCtrl dateCtrl = new DateInputCtrl( austin, "col_area_date", null, 0,
          DateInputCtrl.DATES_FUTURE );


        dateCtrl.init( new String[] { col_area_date_date } );
        
        
        form.addCtrl(dateCtrl);

        dateCtrl.setDateFieldValidator(true);
        TextInputCtrl durationCtrl = new TextInputCtrl(austin, "col_area_duration",  col_area_duration, 10);
        
        
        form.addCtrl(dateRadioCtrl);
        form.addCtrl(durationRadioCtrl);
        form.addCtrl(noneRadioCtrl);
        form.addCtrl(durationCtrl);
        String durationJS = durationCtrl.getJSHandle();
        String dateRadioCtrlJS = dateRadioCtrl.getJSHandle();
        String durRadioCtrlJS = durationRadioCtrl.getJSHandle();
        // Changing the date runs a handler built from the date radio's handle.
        dateCtrl.addJSEventHandler(InputCtrl.ONCHANGE,
                                   new CollaborationAreaSetupClosure4(this, dateRadioCtrlJS));

        // The unit dropdown posts "days" or "hours" as col_area_deadline_type, the two values the
        // duration conversion understands.
        SelectInputCtrl hierarchyCtrl = UtilBean.dropDownCtrl(austin,
                "col_area_deadline_type", new String[] { "days", "hours"},
                    new String[] { "Days", "Hours"}, col_area_deadline_type, "", false);
        // Read-only mode disables every deadline control so the stored values can be seen but not
        // changed.
        if (readOnlyCtrls)
        {
            dateRadioCtrl.setDisabled(true);
            durationRadioCtrl.setDisabled(true);
            noneRadioCtrl.setDisabled(true);
            dateCtrl.setDisabled(true);
            durationCtrl.setDisabled(true);
            hierarchyCtrl.setDisabled(true);
        }

        
        form.addCtrl( hierarchyCtrl );

        hierarchyCtrl.setWidth( "55 px ");
        
        CheckboxInputCtrl col_area_del_when_empty = new CheckboxInputCtrl(austin, "col_area_del_when_empty_flag",
            "cb_del_on_empty", deleteOnExitFlag);
        form.addCtrl(col_area_del_when_empty);
        if (readOnlyCtrls)
        {
            col_area_del_when_empty.setDisabled(true);
        }
        
        col_areaRow[0] = "Timeout";
 
        // Timeout row: a nested table with the None, Duration (amount and unit) and Date options.
        col_areaRow[1] = "<table><tr><td>" + noneRadioCtrl + " None<td colspan=2></tr>";
       
        col_areaRow[1] += "<tr><td>" + durationRadioCtrl + " Duration:</td><td>" +
         durationCtrl + "&nbsp" + hierarchyCtrl + "</td></tr>"; 
        col_areaRow[1] += "<tr><td>" + dateRadioCtrl + " Date:</td><td>" +
            dateCtrl + "</td></tr></table>" ; 

        table.addRow( col_areaRow );

        col_areaRow[0] = "<table width='100%'><tr width='100%'><td width='100%'>Delete when empty?</td></tr></table>";
        col_areaRow[1] = col_area_del_when_empty.toString();
        table.addRow( col_areaRow );

        // jsBuf2 defines the validators that submit_col_area calls; each returns an empty string
        // when valid, or error text.
        StringBuffer jsBuf2 = new StringBuffer("\n<script language=\"JavaScript\">\n");

        jsBuf2.append("function setup_col_area_name(f) {\n");
        jsBuf2.append("    var s = '';\n");
        // The name is validated against forbidden characters only while it is still editable, that
        // is, when the area has no entries.
        if ( !hasEntries )
        {
            jsBuf2.append(
                "    s = '' + checkInvalidString(" + col_areaNameCtrl_JSName + ", 'collaboration area name', '" +
                  StringUtils.escapeForJS("[]{}:\\/\"'#@<>,*|") +
                "', '" + StringUtils.escapeForJS("[]{}:\\/\"'#@<>,*|") + "');");
            jsBuf2.append("    if (s != '') { return s; }\n");
        }
        jsBuf2.append("    return '';\n");
        jsBuf2.append("}\n");

        jsBuf2.append("function setup_col_area_deadline(f) {\n");
        jsBuf2.append("    var s = '';\n");

        // A duration may contain only digits and '.', which keeps Double.parseDouble on the server
        // from failing on letters.
        jsBuf2.append( "    if (" + durRadioCtrlJS + ".checked) {" );
        jsBuf2.append(
            "        s += '' + " +
                          "checkRegularString(" + durationJS + ", 'deadline', '" +
                  "0123456789." +
                     "', '" + "0123456789." +
                "');");

        jsBuf2.append("    }\n");
        
        jsBuf2.append( "    if (" + dateRadioCtrlJS + ".checked) {" );
        // The date control's own validator is rendered as a function and evaluated inline when the
        // date radio is checked.
        IInputValidator validator = dateCtrl.getCtrlValidator();
        if ( validator != null )
        {
            jsBuf2.append( "        s += eval(\"var fct = " );
            validator.render( jsBuf2 );
            jsBuf2.append( "; fct(); \");\n" );
        }

        jsBuf2.append("    }\n");
        jsBuf2.append("    return s;\n");
        jsBuf2.append("}\n");


        // Whether containers and workflows exist is known when the page is built, so these errors
        // are fixed into the script.
        jsBuf2.append("function setup_col_area_containers_and_wfls(f) {\n");
        jsBuf2.append("    var s = '';\n");
        if( null == options || options.size() == 0)
        {
                jsBuf2.append("                s += '- At least one " + containerName + " should be selected.\\n';\n");
        }
        if( null == wflOptions || wflOptions.size() == 0)
        {
                jsBuf2.append("                s += '- At least one workflow should be selected.\\n';\n");
        }
        jsBuf2.append("                return s;\n");



        jsBuf2.append("}\n");

        jsBuf2.append("    \n");

        jsBuf2.append("function setup_col_area_performers(f) {\n");

        jsBuf2.append("    var cur_performers = " + performersJS + ".options;\n");

        jsBuf2.append("    var s = '';\n");
        
        // Saving requires at least one administrator.
        jsBuf2.append("            if (cur_performers.length < 1) {\n");
        jsBuf2.append("                s += '- At least one admin should be selected.\\n';\n");
        jsBuf2.append("                return s;\n");
        jsBuf2.append("        }\n");

        // Serializes the current options into "*"-joined hidden fields, the format that the
        // server-side tokenizers at the top of the body read back.
        jsBuf2.append("    var ids = '';\n");
        jsBuf2.append("    var names = '';\n");
        jsBuf2.append("    var str = 'disabled add performers';\n");
        jsBuf2.append("        for (var i = 0; i < cur_performers.length; i++) {\n");
        jsBuf2.append("            var cur_performer = cur_performers[i];\n");
        jsBuf2.append("            names = names + \"*\" + cur_performer.text;\n");
        jsBuf2.append("            ids = ids + \"*\" + cur_performer.value;\n");
        jsBuf2.append("        }\n");
        jsBuf2.append("    f.cur_performers_ids.value = ids;\n");
        jsBuf2.append("    f.cur_performers_names.value = names;\n");
        jsBuf2.append("    return '';\n");

        jsBuf2.append("}\n");

        jsBuf2.append("    \n");

        // the script element stays open; the functions written below close it
        out.println( jsBuf2 );

        // submit_col_area runs every validator, shows all errors together, and submits with
        // doit=save_col_area only when none are found.
        out.write("\n\n        function submit_col_area()\n        {\n            var formObj = document.col_area_edit;\n\n            var name_result = this.setup_col_area_name(formObj);\n            var desc_result = '';\n            var perf_result = this.setup_col_area_performers(formObj);\n            var rest_result = this.setup_col_area_containers_and_wfls(formObj);\n            var dead_result = this.setup_col_area_deadline(formObj);\n\n            var s = '';\n            s += name_result + desc_result + rest_result + perf_result + dead_result;\n            if (s != '')\n            {\n                showFormError(s);\n                return;\n            }\n            formObj.doit.value = 'save_col_area';\n\n            formObj.submit();\n        }\n\n    function refresh_col_area()\n    {\n        var formObj = document.col_area_edit;\n\n        formObj.doit.value = 'refresh_col_area';\n\n        formObj.submit();\n    }\n\n    function edit_wfl()\n    {\n        var ca_form = document.col_area_edit;\n        var wfl_form = document.wfl_edit;\n\n        var wflOption = getSelectedValue(");
        out.print( wflCtrlJS );
        out.write(");\n        var wfl_id = wflOption.value;\n        var wfl_name = wflOption.text;\n\n        wfl_form.wfl_id.value = wfl_id;\n        wfl_form.wfl_name.value = wfl_name;\n        wfl_form.doit.value = 'edit_wfl';\n\n        wfl_form.submit();\n    }\n\n    </script>\n\n        ");
    }

            // wfl_edit posts to the workflow setup page; edit_wfl fills in its workflow id and
            // name from the selected option before submitting.
            out.write("\n\n<form name=wfl_edit method=post action=\"");
            out.print( Tools.getURL( austin, ResourceList.PAGE_OBJ_WORKFLOW_SETUP) );
            out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='edit_wfl'>\n<input type=hidden name=doit2 value='");
            out.print(StringUtils.escapeForHTML(doit));
            out.write("'>\n<input type=hidden name=wfl_name value='");
            out.print(StringUtils.escapeForHTML(wfl_name));
            out.write("'>\n<input type=hidden name=wfl_id value='");
            out.print(wfl_id);
            out.write("'>\n");
            out.print(backLink2.getIntoForm());
            // The main form posts back to this page; doit2 carries the mode the form was rendered
            // in.
            out.write("\n</form>\n\n<form name=col_area_edit method=post action=\"");
            out.print( Tools.getURL( austin, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP) );
            out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='save_col_area'>\n<input type=hidden name=doit2 value='");
            out.print(StringUtils.escapeForHTML(doit));
            out.write("'>\n<input type=hidden name=wfl_name value='");
            out.print(StringUtils.escapeForHTML(wfl_name));
            out.write("'>\n<input type=hidden name=wfl_id value='");
            out.print(wfl_id);
            // displayPrefix is the name written into old_col_area_name, so the next save updates
            // this area.
            out.write("'>\n<input type=hidden name=old_col_area_name value='");
            out.print(StringUtils.escapeForHTML(displayPrefix));
            out.write("'>\n");

// When the name is shown as text, this hidden field posts it, so a save does not arrive with an
// empty name.
if ( readOnlyCtrls || hasEntries)
{

            out.write("\n<input type=hidden name=col_area_name value='");
            out.print(StringUtils.escapeForHTML(col_area_name));
            out.write("'>\n        ");

}

            out.write("\n<input type=hidden name=col_area_id value='");
            out.print(col_area_id);
            // The performer fields start empty and are filled by setup_col_area_performers at
            // submit time.
            out.write("'>\n<input type=hidden name=cur_performers_ids value=''>\n<input type=hidden name=cur_performers_names value=''>\n<input type=hidden name=disabledContainerId value='");
            out.print(disabledContainerId);
            out.write("''>\n<input type=hidden name=disabledWflId value='");
            out.print(disabledWflId);
            out.write("''>\n");
            out.print(backLink.getIntoForm());
            out.write("\n");
            // The table is written inside the form, so its controls are submitted with it.
            out.println(table.displayTable());

            
            // Save is offered only for editable forms; refresh only when viewing or editing an
            // existing area.
            if ( !readOnlyCtrls && (null != colArea || doit.equals("new_col_area") ))
            {
                scrollButtons.addButton(UtilBean.getSubmitButtonJS(austin, 
                    austin.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON ), "Save collaboration area", 
                    "onClick='submit_col_area();return false'", true));
            }
            if (doit.equals("view_col_area") || doit.equals("edit_col_area"))
            {
                scrollButtons.addButton(UtilBean.getSubmitButtonJS(austin,
                  austin.getImage( ResourceList.COMMON_IMAGE_REFRESH ), "Refresh collaboration area",
                    "onClick='refresh_col_area();return false'", true));
            }



            // The scroller is drawn from the same button list that is printed after the form.
            out.println(austin.getGUIContext().getLook().getScroller( subMenu, scrollButtons ));

            out.write("\n\n</form>\n");
            out.print(scrollButtons);
            out.write("\n\n");
            // Adds the forms and scripts used by the object group new and edit buttons, with
            // backLink2 so they can return here.
            out.print(NewObjectGroupWA.getFormAndJS(austin,backLink2));
            out.write("\n");
            out.print(EditObjectGroupWA.getFormAndJS(austin,backLink2));
            out.write("\n\n");


            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

        }
}
        // Ends the body timing for both the warning branch and the form branch.
        austin.getPerfLog().end( "Page::Body::" + austin.getPageURL( subMenu ));
        
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// The server time is appended to the client timing string and recorded for this page; failures
// here are only printed.
try
{
   timer.stop();
   out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
   
   AustinPerformance.update( subMenu, timer.getDiff() );
}
catch( Throwable t)
{
   t.printStackTrace();
}

            out.write("\n// alert(sPerformance);\n</script>\n\n");


        out.println(austin.getGUIContext().getLook().displayBottomRow( subMenu ));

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
        catch( Throwable t )
        {
            // On any failure the output becomes a script that sends the top window to the static
            // error page.
            String msg =
              "<script language=\"JavaScript\">\n"
              +"top.document.location.href = \"" 
              + Tools.getURL( austin, ResourceList.PAGE_OBJ_STATIC_ERROR )+"\"\n"
              +"</script>\n";

              try
              {
                  // AustinException needs no logging here; other throwables go to the "jsp.footer"
                  // logger.
                  if ( t instanceof AustinException )
                  {
                      // already handled
                  }
                  else
                  {
                      Logger.getLogger( "jsp.footer" ).
                          error("Not an AustinException", t);
                  }

                  // When exception_visible is "true" and the user is at Austin level, the stack
                  // trace is shown instead of the redirect.
                  if (("true".equals(Configuration.getValue("exception_visible", ""))) &&
                      austin.isAustin() )
                  {
                    CharArrayWriter cw = new CharArrayWriter(1000);
                    PrintWriter w = new PrintWriter(cw);
                    t.printStackTrace(w);
                    msg = UtilBean.showError( austin, cw.toString());
                    w.close();
                  }
              }
              catch( Throwable tt ){}
              finally
              {
                  // The message, redirect or trace, is written in the finally block, so it is
                  // emitted even if logging fails.
                  out.println( msg );
              }
        }
        finally
        {
            // Closes the page timing and writes the performance log in its own transaction, which
            // is committed, or rolled back on failure.
            try
            {
   
                austin.getDBContext().cleanUp();
                
                austin.getPerfLog().end( "Page::" + austin.getPageURL( subMenu ));
           
                austin.getDBContext().useTransaction();
                austin.getPerfLog().dump();
                austin.getDBContext().commit();
                
            }
            catch( Throwable t )
            {
                austin.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger( "jsp.footer" ).
                    error("Performance: rollback", t);
            }
            finally
            {
                austin.getDBContext().cleanUp();
            }
            // Matches the registerJSP call made at the start of the request, whichever way the
            // request ended.
            FuzaoThread.unregisterThread();
        }
  
        // With no forward requested, the page ends normally; otherwise the request forwards to the
        // GUI context's URL.
        if ((null == austin) ||
            (null == austin.getGUIContext()) ||
            (!austin.getGUIContext().isJSPForwardSet()))
        {

            out.write("\n");
            out.write("\n");
            out.write("\n");
        }
        else
        {
            String queryString = "";

            // Forward parameters become a query string: the first with "?" and the rest with "&".
            // For example, {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
            HashMap fwdParams = austin.getGUIContext().getJSPForwardParams();
            if ((null != fwdParams) && ( fwdParams.size() > 0))
            {
                int i = 0;
                for (Iterator iter = fwdParams.entrySet().iterator(); iter.hasNext(); ) 
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (i == 0)
                    {
                        queryString = queryString + ("?" + key + "=" + value + "");
                    }
                    else
                    {
                        queryString = queryString + ("&" + key + "=" + value  + "");
                    }
                    i++;
                }
                
            }
        

    // Buffered page output is discarded so that the forward target produces the whole response.
    out.clear();
    pageContext.forward( austin.getGUIContext().getJSPForwardURL() + queryString);


            return;
        }


        } 
        catch (Exception ex) 
        {
            // Clears any partial output before handing the exception to the page context's error
            // handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } 
        catch (Error error) 
        {
            throw error;
        } 
        catch (Throwable t) 
        {
            throw new ServletException(t);
        } 
        finally 
        {
            // Flushes whatever is left in the buffer and releases the page context, even after an
            // error.
            if (out instanceof JspWriterImpl) 
            {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
