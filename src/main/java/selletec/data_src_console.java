/*
 * Serves a data source console page for the company held in the session context. The request first
 * gets or creates that context and forwards to login when it is not authenticated. It then checks
 * the view privilege, logs the visit, applies any locale and look, and writes the HTML head with
 * the session-timeout scripts and the breadcrumb path. In the body, a pending delete request is
 * handled before the company's data sources are listed, so a removed source never shows in the
 * table it returns to. Afterwards the timing footer is written, errors become an error-page
 * redirect, and the performance log is committed in its own transaction. Finally the request is
 * forwarded if the context asked for a forward.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.DataSourceTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgDsoDataSource;
import austin.gendb.GenCtgDsoDataSourceTable;
import austin.gendb.GenCtgFeeFeed;
import austin.gendb.GenCtgFeeFeedTable;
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

import trigo_connectivity.common.Feed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * The servlet container calls _jspService for each request. The only instance field is the init
 * flag, so all per-request data lives in locals or in the session-scoped context.
 */
public class data_src_console extends HttpJspBase {
 /**
  * The page id is used for the privilege check, the menu, the URLs, the activity log and the
  * performance counters. The exemption tests below compare against it.
  */
 static int subMenu = ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE;
 
 static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/data_src_console.jsp#1 $";
 static final String cvsTagName = "$Name:  $";


    /**
     * Set once by _jspx_init; nothing else reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests flip the flag only once. It does no other
     * setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Control runs in this order: context lookup, the authentication gate, then the page inside an
     * inner try whose finally always does the database and performance cleanup, then an optional
     * forward. Exceptions that escape go to the outer handlers.
     */
    public void _jspService(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException {
        JspFactory factory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        
 try {
 _jspx_init();
        factory =JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        
        // Arguments: join the session, use an 8192-character buffer, and autoflush. The buffer
        // lets out.clear() discard earlier output before a forward, as long as nothing has been
        // flushed yet.
        pageContext = factory.getPageContext(this,request,response,"",true,8192,true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        
        HttpSession session = pageContext.getSession();
        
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
 out.write("\n\n\n");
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


    // disable cache
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

 out.write("\n\n");
 out.write("\n\n");

	// Replaces the first content type with the configured charset. The same value is echoed in the
	// meta tag below.
	response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

 out.write("\n");
 AustinContext ctx = null;
                        // Locking on the session keeps two concurrent requests from the same user
                        // from each creating a context and storing different ones. The second
                        // request sees the one the first stored.
                        synchronized (session) {
                            ctx =(AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
                            if (ctx == null){
                                try {
                                    // Beans.instantiate with this class's loader builds the
                                    // context through its no-argument constructor. Any failure is
                                    // rethrown as a ServletException and the page stops.
                                    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                                } catch (Exception exc) {
                                    throw new ServletException(" Cannot create bean of class "+ "austin.context.AustinContext", exc);
                                }
                                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                            }                               
                        }
                        
 out.write("\n");
 	
	// Unauthenticated sessions never reach the page body. The requested URL is remembered as the
	// forward target so the login page can return here afterwards.
	if (((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() == false)
	{
	    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	    String sReturnURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
	    ctx.getGUIContext().setJSPForwardURL(sReturnURL);
	
 out.write("\n");

		// Drops the newlines already buffered, because a forward needs a buffer with nothing
		// written and nothing committed.
		out.clear();
		
			pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");


		// The return comes before the inner try, so none of the database or performance cleanup in
		// its finally runs on this path.
		return;
	}
	

	try
	{
		// catch errors anywhere in the page
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		// Wraps the servlet request, and every parameter below is read through this wrapper.
		FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
		// Reset first so that entries from an earlier request on the same session context are not
		// mixed in. The matching end for "Page::" is in the finally block.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

		// True only when the page is not one of the exempt ids and the user lacks the action named
		// by the page id plus "__view". For example, page id X requires action "X__view". Because
		// of short-circuiting, hasAccess is not called for the first two exemptions.
		boolean invalid = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) &&
			( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) &&
			( ((ISecurityAccessHandler)ctx.getSecurityContext())
			 .hasAccess(
				ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) == false )
			&& ( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY )
			&& ( subMenu != ResourceList.PAGE_OBJ_RENDERER )
			&& ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP )
			&& ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT );

		// check "Austin Only" privileges
		boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

		// A page id that starts with "HELP_" (indexOf equals 0) is never marked invalid. Marking
		// invalid does not stop rendering: the header is still written and the body shows a
		// warning instead.
		if ((invalid || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_")!=0)
		{
		 	ctx.setValid(false);
		}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// Read once here; the activity log uses it only for users for whom isAustin is true.
		int cid = ctx.getCompanyId();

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
 // initialTime is stamped as the browser parses the page, and the footer script subtracts it to
 // get client-side milliseconds.
 out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
 out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


		AustinTimer austin_timer = null;
		 

			// Started before the header work and stopped in the footer, so the server time
			// reported covers both header and body.
			austin_timer = new AustinTimer();
			 // The value is split on underscores into language, country and variant; further
			 // tokens are ignored. "fr_CA" gives language fr, country CA, variant "". An empty
			 // value gives no tokens, so all three parts stay "". The locale is stored on the
			 // session context, so it also applies to later pages.
			 if (null != fuzaoRequest.getParameter("locale")) 
			 {
			     String sValue = fuzaoRequest.getParameter("locale");
			     String sLanguage = "";
			     String sCountry = "";
			     String sVariant = "";

                     StringTokenizer hyphenTokens = new StringTokenizer(sValue, "_");
                     if (hyphenTokens.hasMoreTokens()) {
                         sLanguage = hyphenTokens.nextToken();
                         if (hyphenTokens.hasMoreTokens()) {
                             sCountry = hyphenTokens.nextToken();
                             if (hyphenTokens.hasMoreTokens()) {
                                 sVariant = hyphenTokens.nextToken();
                             }
                         }
                     }

				ctx.getLocaleContext().setLocale(new Locale( sLanguage, sCountry, sVariant ));

			 }


			// Only bit 0 of the log flag matters. A flag of 3 logs the visit, a flag of 2 does
			// not.
			if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
			{
				int uid = ((IUserData)ctx.getSecurityContext()).getUserId();
				// Users for whom isAustin is true log against the company currently selected in
				// the context. Everyone else logs against the company of their own user record.
				int logCid = ctx.isAustin() ? cid : ((IUserData)ctx.getSecurityContext()).getCompanyId();
				GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( uid, logCid, subMenu, new Date() ) ); 
			}

			ctx.getLocalContext().setPage(subMenu);

			ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
			 
				// The look is rebuilt before its stylesheet is printed just below, so the chosen
				// look takes effect on this same response.
				if (null != fuzaoRequest.getParameter("display_look")) { ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look")); }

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

        // The session length is in seconds, with 1800 as the default. The warning window is one
        // sixth of it, using integer division. With 1800, the window is 300 s, the prompt fires
        // after (1800-300)*1000 = 1,500,000 ms, and the message says 5 minutes.
        final int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800 );
        final int min_inactive_interval = 1*(max_inactive_interval/6);
 
 out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  // This delay in milliseconds is written into every timer in the script. If the user already
  // posted recently, the timer is re-armed for the remaining time (delay minus timeSinceLastPost).
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print(min_inactive_interval/60);
 out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print(min_inactive_interval/60);
 out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 // IE4 gets a hidden iframe and form that submits to /blank.jsp in place. Other browsers open a
 // small popup window that writes its own form and confirm dialog and then closes.
 out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((max_inactive_interval - min_inactive_interval)*1000);
 out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print(UtilBean.getToolbarPos(ctx));
 out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


    // Builds a one-row table for the path of the active page. The current page is bold plain text,
    // and each ancestor becomes a link followed by a separator cell.
    StringBuffer sbPath = new StringBuffer();
    StringBuffer sbPathLinks = new StringBuffer();
    TopMenu2 currentMenu = ctx.getMenu(subMenu);
    // The color scheme is taken from the current page's menu, and its separator image is used
    // between every level of the path.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme( currentMenu.getColorSchemeName() );    

    sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

sbPathLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbPathLinks.append("<b><font color='").append( "#111111").append("'>");
sbPathLinks.append(currentMenu.getMainPageName(ctx));
sbPathLinks.append("</font></b></td>");

    // Each parent's cells are placed in front of the cells gathered so far, so the path reads from
    // root to current page. For a page C under B under A, the result is A-link, separator, B-link,
    // separator, C. The root, which has no parent, shows getName; the other levels show their main
    // page name.
    while (currentMenu.getParentMenu() != null) {
         currentMenu = currentMenu.getParentMenu();
         String name = null == currentMenu.getParentMenu() ? 
                            currentMenu.getName() : currentMenu.getMainPageName(ctx);

         // Keeps the cells built so far so that the new ancestor's cells can be written ahead of
         // them.
         StringBuffer old = sbPathLinks;         
         sbPathLinks = new StringBuffer();

         sbPathLinks.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
         sbPathLinks.append(ctx.getPageURL(currentMenu.getMainPageId()));
         sbPathLinks.append("'><b><font color='").append( "#111111").append("'>");
         sbPathLinks.append(name).append("</font></b></a></td>");
         sbPathLinks.append("<td valign='middle'>").append( colorScheme.getSeparatorImgTag(ctx) ).append("</td>");
                              
         sbPathLinks.append(old);   
    }

    sbPath.append(sbPathLinks);
    sbPath.append("</tr></table>");


 // Defaults for the bookmark variables. For pages with the add flag, only the submenu id is filled
 // in below.
 out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

				    // Only pages with this flag register themselves in the list of last visited
				    // modules kept in the left frame.
				    if (ctx.getPageAddFlag(subMenu))
				    {

				    	// HTML of the link added to the last visited modules list
				    	String docURL   = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
				    	// The link cell pairs this page's URL with a row cell that highlights on
				    	// mouse-over. The page title is appended as its text.
				    	String td       = "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";
				    	String fullHtml = docURL + td;
				    	fullHtml += ctx.getPageTitle(subMenu) + "</td></a>";

 out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
 // Walks top.frames[0].frames[0].frames[0] and checks each level for null, so a page opened
 // outside the frameset skips the registration without a script error.
 out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print( subMenu );
 out.write("', '");
  // Escaped for JavaScript because the HTML is placed inside a single-quoted script string.
  out.print( StringUtils.escapeForJS(fullHtml) );
 out.write("');\n           }\n        }\n    }\n");


				    }

 // The path table replaces the contents of the element with id "path_of_active_page" in the parent
 // window, when that element exists.
 out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print( sbPath.toString() );
 out.write("\";\n    }\n}\n\n</script>\n\n");

			 
			ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
			ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
			
		            // When the privilege check failed, only a warning is shown. The flag is then
		            // set back to true so that the session context does not carry the failure into
		            // the next page.
		            if ( ctx.isValid() == false)
			    {
				    out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
				    out.println( "You do not have privilege to access this page.<br>" );
				    out.println( ctx.getGUIContext().getLook().endParagraph() );
				    ctx.setValid(true);
			    }
			    else
			    {
        			int ii; int ij;

 out.write("\n");
 // delete_data_src fills the hidden id and name fields and submits only after the user confirms.
 // edit_data_src sets source_id and posts to the create page, which opens in edit mode.
 out.write("\n\n\n\n<script language=\"JavaScript\">\n\nfunction delete_data_src(data_src_id, data_src_name)\n{\n    var f = document.delete_data_src_form;\n    f.data_src_id.value = data_src_id;\n    f.data_src_name.value = data_src_name;\n\n    var msg = \"Are you sure you want to delete the data source '\" + data_src_name + \"'?\";\n\n    if (confirm(msg))\n        f.submit();\n\n    return true;\n}\n\nfunction edit_data_src(data_src_id)\n{\n    var f = document.edit_data_src_form;\n    f.source_id.value= data_src_id;\n    f.submit();\n    return true;\n}\n\n</script>\n\n\n\n\n");

    // Collects the buttons shown by the scroller; the same list is printed again right after it.
    ButtonList buttons = new ButtonList();
    // Adds this console to the back-link trail. getIntoForm writes the trail into each form below
    // so that the target pages can link back here.
    BackLink link = new BackLink(fuzaoRequest).addNewLink(Tools.getURL(ctx,subMenu),
                                            " Data Source Console", "" );

    // Read request parameters
    String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"),"");
    int data_src_id = Checks.checkDataSourceId(fuzaoRequest.getParameter("data_src_id"));
    String data_src_name = StringUtils.checkString(fuzaoRequest.getParameter("data_src_name"),"");

    // Start Delete (cascade to all related feeds)
    GenCtgFeeFeed[] genCtgFeeFeedArray = null;
    // Runs when the delete form on this page posted back. The id must be among the current
    // company's data sources; otherwise nothing is deleted and no message is shown.
    if (doit.equals("delete_data_src"))
    {
        try
        {
            // only data sources of the current company may be deleted
            GenCtgDsoDataSource[] companyDataSources = GenCtgDsoDataSourceTable.getDataSourcesList(ctx,ctx.getCompanyId());
            boolean belongsToCompany = false;
            for (int i = 0; i < companyDataSources.length; i++)
            {
                // Ids are compared as strings, so the match does not depend on the numeric type
                // that getId returns.
                if (String.valueOf(companyDataSources[i].getId()).equals(String.valueOf(data_src_id)))
                {
                    belongsToCompany = true;
                    break;
                }
            }
            if (belongsToCompany)
            {
                // All feeds on this data source for the company are deleted first, then the data
                // source row. The success message appears only after both steps finish. An
                // exception at any step ends the delete with no message, and the page goes on to
                // list the data sources.
                genCtgFeeFeedArray = GenCtgFeeFeedTable.getByDataSrcId(ctx,ctx.getCompanyId(),data_src_id);
                for (int i = 0; i < genCtgFeeFeedArray.length; i++)
                {
                    Feed.deleteById(ctx,genCtgFeeFeedArray[i].getFeedId());
                }
                GenCtgDsoDataSourceTable.delById(ctx,data_src_id);
                // The name comes from a request parameter, so it is escaped before being put into
                // the HTML result.
                out.println( UtilBean.showResult(ctx,"The data source <b>'" + escapeHtml(data_src_name) + "'</b> and it's related imports have been successfully deleted.")); 
            }
        }
        catch(Exception e)
        {
        }
    }  
    // End Delete    


    // List the data sources of the company
    GenCtgDsoDataSource[] genCtgDsoDataSource = GenCtgDsoDataSourceTable.getDataSourcesList(ctx,ctx.getCompanyId());

    // With no data sources, a one-column table with no request and no headings shows only the
    // empty-list message.
    if (genCtgDsoDataSource.length == 0)
    {
        TableBean tb = new TableBean(  null,
                                       ctx,
                                       subMenu,
                                       "Data Sources Console",
                                       1,
                                       null,
                                       null);
        // set messages for no records
        tb.setMsgIfEmpty("No data sources  available");
        out.println( tb.displayTable() + "<p>" );

    }
    else
    {
        // The array first gives the column headings; its length sets the column count of four. It
        // is then refilled for each data source and passed to addRow.
        String[] arrayColumnHeadings = new String[] {
                                           "Name",
                                           "Type",
                                           "Used By",
                                           "Action"};


        TableBean tb = new TableBean(fuzaoRequest,ctx,subMenu,"Date Source Console",arrayColumnHeadings.length,arrayColumnHeadings,null, "");
                                     
        // Sorting is switched on by the flags, and the table opens sorted by column 0, which holds
        // the name.
        boolean[] enable = new boolean[]{true, true};
        tb.setSortColumns(enable);
        tb.setConfigurable(true);
        tb.setDefaultSortColumn(0);

        // one row per data source
        for (ii = 0; ii < genCtgDsoDataSource.length; ii++)
        {
            // A data source is a staging area when its protocol id equals the staging enum's
            // database value. Such rows show the name as plain text and get no edit or delete
            // buttons.
            boolean isStagingArea = DataSourceTypeEnum.STAGING_AREA_ENUM.db.equals(genCtgDsoDataSource[ii].getProtocolId());

            // Both handlers end with return false so that clicking the button runs only the
            // script.
            String editJS = "onClick='edit_data_src(" + genCtgDsoDataSource[ii].getId() + ");return false;'";
            String deleteJS = "onClick='delete_data_src(" + 
                     genCtgDsoDataSource[ii].getId() + ", \"" + 
                     genCtgDsoDataSource[ii].getName() +
                     "\");return false;'";
                         
            if (isStagingArea)
            {
                arrayColumnHeadings[0] = genCtgDsoDataSource[ii].getName();
            }
            else 
            {
                arrayColumnHeadings[0] =
                "<a href=\"javascript:edit_data_src(" + genCtgDsoDataSource[ii].getId() + ")\">" + genCtgDsoDataSource[ii].getName() + "</a>"; 
            }                                            
                                                            
            // The protocol id is mapped back to its enum, and the type label is rendered for the
            // context's locale.
            arrayColumnHeadings[1] = DataSourceTypeEnum.getEnumFromDbName(genCtgDsoDataSource[ii].getProtocolId()).toString(ctx);

            // retrieve import information

            String[][] sFeeds = QueryExec.getFeedsUsingDataSrc(ctx,ctx.getCompanyId(),genCtgDsoDataSource[ii].getId());

            //set up the feeds used
            StringBuffer importNames = new StringBuffer(64);
            // Column 0 of each returned row is an import name. Names are joined with <br> into one
            // cell, so a source with no feeds gets an empty cell.
            for (ij = 0; ij < sFeeds.length; ij++)
            {
                importNames.append(sFeeds[ij][0].toString() + "<br>");
            }
            arrayColumnHeadings[2] = importNames.toString();
                                                            
                                                            
            // last cell holds the edit and delete buttons
            arrayColumnHeadings[arrayColumnHeadings.length - 1] =
            "<table>" +
            "<tr>" +
            (isStagingArea ? "" :
            "<td>" +
                UtilBean.getSubmitButtonJS(   ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), editJS, true) +
            "</td>" +
            "<td>" +
                UtilBean.getSubmitButtonJS(   ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), deleteJS, true)  +
            "</td>" )+
            "</tr>" +
            "</table>" ;
                                                            
            // add the row to the table
            tb.addRow(arrayColumnHeadings);

        }

        out.println( tb.displayTable() + "<p>" );

    }

 out.write("\n\n");
 
    // The button submits the add_new_data_source form by name, and that form posts doit=new_source
    // to the create page.
    buttons.addButton(UtilBean.getSubmitButton(   ctx,
                    ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), "add_new_data_source", true)  );

 out.write("\n\n");

   out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );

 out.write("\n\n");
  out.print( buttons );
 // Three forms follow. The add form and the edit form post to the create page. The delete form
 // posts back to this page, where the delete block handles it on the next request.
 out.write("\n\n                    <form method=\"post\" name=add_new_data_source action=\"");
  out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE) );
 out.write("\" onsubmit='return true'>\n                    <input type=hidden name=doit value='new_source'>\n                    ");
  out.print( link.getIntoForm() );
 out.write("\n                    </form>\n\n\n                    <form method=post name=delete_data_src_form action='");
  out.print(Tools.getURL(ctx,subMenu) );
 out.write("'>\n                    <input type=hidden name=doit value='delete_data_src' >\n                    <input type=hidden name=data_src_id>\n                    <input type=hidden name=data_src_name>\n                    ");
  out.print( link.getIntoForm() );
 out.write("\n                    </form>\n\n                    <form method=post name=edit_data_src_form action=\"");
  out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE) );
 out.write("\" onsubmit='return true'>\n                    <input type=hidden name=doit value='edit_source' >\n                    <input type=hidden name=source_id>\n                    ");
  out.print( link.getIntoForm() );
 out.write("\n                    </form>\n\n                    ");
  out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
 out.write("\n\n                    ");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n\n\n<!-- start footer -->\n\n");

			 }
			 
			// Closes the body timing segment opened after the header.
			ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));


 // The client time is measured from initialTime up to when the footer script runs.
 out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


   // Failures in timing are only printed, so the footer and the rest of the page still complete.
   try {
        austin_timer.stop();
        out.println( "sPerformance += \"[Server (ms): " + austin_timer.getDiff() + "]\";" );
        AustinPerformance.update(subMenu,austin_timer.getDiff());
    } catch (Throwable th) {  th.printStackTrace();  }

 out.write("\n// alert(sPerformance);\n</script>\n\n");
  out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );

 out.write("       \n\n</body>\n</html>\n");
 out.write("\n");
 out.write("\n                    ");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n\n");
 out.write("\n");
  }  catch (Throwable throwable) { 
     String out1 = new StringBuffer()
 .append("<script language=\"JavaScript\">\ntop.document.location.href = \"")
 .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
 .append("\"\n")
 .append("</script>\n").toString();
        try{
			if (!(throwable instanceof AustinException))
				Logger.getLogger("jsp.footer").error("Not an AustinException",throwable);

		// Only when exception_visible is configured as "true" and ctx.isAustin() is true is the
		// redirect replaced by an error display holding the stack trace.
		if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() ) {
			CharArrayWriter cw=new CharArrayWriter(1000);
			PrintWriter pw=new PrintWriter(cw);
			throwable.printStackTrace(pw);

 out1        = UtilBean.showError(ctx,cw.toString());
			pw.close();
		} 
	 } catch (Throwable th1){}
	 finally    { out.println(out1);}
   }  finally    { 
                  try { 
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
         	        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                  } catch (Throwable th) {
		        ctx.getDBContext().rollback();
                        th.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: "+"rollback",th); 
                  } 
		  finally { 
			  ctx.getDBContext().cleanUp(); 
 		  }
                  
                  // Pairs with registerJSP at the start of the inner try.
                  FuzaoThread.unregisterThread(); 
    } 
	
	
        // continue past this point only when a forward has been requested
	if (null == ctx 
	    || null == ctx.getGUIContext() 
	    || false == ctx.getGUIContext().isJSPForwardSet())
	{
	    

 out.write("\n");
 out.write("\n");
 out.write("\n\n");

	    
	    // Without a forward requested on the context, the response ends here with the page already
	    // written.
	    return;
	}
	
	// Parameters are joined as a query string: the first entry gets "?" and the rest get "&". For
	// {a=1, b=2} this gives "?a=1&b=2". The order follows HashMap iteration, and keys and values
	// are appended exactly as stored.
	StringBuffer forwardParam = new StringBuffer("");

	HashMap mapParams = ctx.getGUIContext().getJSPForwardParams();

	if ( null != mapParams && mapParams.size() > 0)
	{
	    int i = 0;
	    for(Iterator iter=mapParams.entrySet().iterator();iter.hasNext();)
	    {
		Map.Entry me=(Map.Entry)iter.next();
		String key = (String)me.getKey();
		String val = (String)me.getValue();

		if (i == 0)
		{
		    forwardParam.append("?").append(key).append("=").append(val).append("");
		}
		else
		{
		    forwardParam.append("&").append(key).append("=").append(val).append("");
		}

		i++;
	    }
	}

	// Discards the rendered page so that only the forward target's output reaches the client.
	out.clear();

	 	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParam.toString());

 } catch (Exception ex) {
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(ex);
 } catch (Error error) {
            // Errors are rethrown unchanged; other throwables are wrapped in a ServletException.
            throw error;
 } catch (Throwable t) {
            throw new ServletException(t);
 } finally {
    // Always flushes whatever remains in the buffer and returns the page context to the factory.
    if (out instanceof JspWriterImpl) {
                JspWriterImpl jw_ = (JspWriterImpl)out;
                jw_.flush();
            }
           if (factory != null)
                factory.releasePageContext(pageContext);
        }
    }

    // escapes text for safe inclusion in HTML markup
    private static String escapeHtml(String text) {
        // Each of the five markup characters becomes an entity, and every other character is
        // copied unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Calling
        // text.length() on a null argument throws NullPointerException.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
