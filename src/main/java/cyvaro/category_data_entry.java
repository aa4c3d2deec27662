/*
 * Serves the category data entry page by writing HTML and JavaScript straight into the JSP output.
 * A request first gets or creates the session's AustinContext and forwards to the login page if
 * its security context is not valid. Otherwise it runs the privilege check, applies any locale and
 * look parameters, and logs the visit. It then writes the header, breadcrumb and session-timeout
 * scripts, and hands the body to a stand-alone widget. The performance log and DB context are
 * closed in a finally block, and a pending forward URL set on the GUI context is followed last.
 */
package cyvaro;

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

import trigo_rendering.interfaces.IStandAloneWidget;

/**
 * Servlet whose _jspService builds the whole page, with HttpJspBase calling _jspService once per
 * request.
 */
public class category_data_entry extends HttpJspBase
{

    /**
     * Page id passed to every AustinContext lookup below: URL, page id, title, menu, flags,
     * activity log and performance stats.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY;  

    Logger logger = Logger.getLogger("jsp.renderer");
        
	
    static int SEQ = 1000000;

    private boolean _jspx_inited = false;

    /**
     * Synchronized so that the one-time flag is set by only one thread; no other setup runs here.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!_jspx_inited)
        {
        _jspx_inited = true;
        }
    }

public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException
{
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try
    {
        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Page context with session enabled, an 8192-character buffer and autoflush on; the buffer
        // is what lets out.clear() drop output before a forward.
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
      out.write("\n\n");
 
	// These no-cache headers are set again below with setHeader, which replaces the earlier
	// values, so the later values are the ones sent.
	response.setHeader("Pragma", "No-Cache");
	response.setDateHeader("Expires", 0L);
	response.setHeader("Cache-Control", "no-Cache");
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
 
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
 // Replaces the ISO-8859-1 content type with the application charset from Const.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");

AustinContext austinContext = null;
// Locking the session makes concurrent requests of one session share a single AustinContext
// instead of each creating and storing its own.
synchronized (session) {
	austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (austinContext == null){
		try {
			austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
			throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
        }
		pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
	}
}

      out.write("\n");
 
// An invalid security context means no logged-in user; the validated request URI is kept as the
// forward URL so the login page can send the user back here.
if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid())
{
    FuzaoRequest req = new FuzaoRequest(request);
    String gotoURL = austinContext.getGUIContext().validateGotoURL(req.getRequestURI());
    austinContext.getGUIContext().setJSPForwardURL(gotoURL);
    
      out.write("\n");
      // Buffered output is dropped before forwarding; the return still runs the outer finally,
      // which flushes and releases the page context.
      out.clear();
      pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
    return;
}

try
{
	// Registers this request with FuzaoThread; the matching unregisterThread call sits in the
	// finally block so it runs even after an error.
	FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
    FuzaoRequest req = new FuzaoRequest(request);
        
    austinContext.getPerfLog().reset();
    austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

	// Each flag except bHasAccess is true when this page is not the named special page, so those
	// pages never set bHasPrivilege.
	boolean bNoPrivilege 	= (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE);
	boolean bSignOut 		= (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
	boolean bHasAccess 		= ((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu)+"__view"));
	boolean bAdmEffCompany	= (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY);
	boolean bRenderer		= (subMenu != ResourceList.PAGE_OBJ_RENDERER);
	boolean bItemWorkflow	= (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP);
	
	// bHasPrivilege is true only when hasAccess returned false and the page is none of the listed
	// special pages; the name reads the opposite way.
	boolean bHasPrivilege	= bNoPrivilege && bSignOut && !bHasAccess && bAdmEffCompany && bRenderer && bItemWorkflow && bSignOut;
	boolean bAustinOnly		= (austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin());
	
	// Pages whose id starts with HELP_ are never marked invalid; otherwise a failed check only
	// flags the context, and the body below prints a warning instead of the widget.
	if ((bHasPrivilege || bAustinOnly) && austinContext.getPageId(subMenu).indexOf("HELP_") != 0) 
	{
		austinContext.setValid(false);
	} 
	

        
	austinContext.getGUIContext().setCurrentSubMenu(subMenu);
        
	int companyId = austinContext.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server-side timer started here and stopped in the footer, so its figure covers the header and
// body but not login or context setup.
AustinTimer timer = new AustinTimer(); 


// locale parameter has the form language_country_variant
if(null!=req.getParameter("locale"))
{
    // Tokens fill language, country and variant in order, and missing ones stay empty: "en_US"
    // gives ("en","US",""), "fr" gives ("fr","","").
    String locale = req.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(locale,"_");
    if(st.hasMoreTokens()){
    	language = st.nextToken();
    	if(st.hasMoreTokens()){
    		country = st.nextToken();
    		if(st.hasMoreTokens()) variant = st.nextToken();
    	}	 
    }
    
    austinContext.getLocaleContext().setLocale(new Locale(language,country,variant));
}


// Only bit 0 of the log flag enables activity logging: flag 3 logs because 1 & 3 is 1, flag 2 does
// not.
if (1 == (1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag()))
{
    int userId = ((IUserData)austinContext.getSecurityContext()).getUserId();
    // An Austin user is logged against the current context company; any other user is logged
    // against the company of their own user record.
    int companyIdToLog = austinContext.isAustin() ? companyId : ((IUserData)austinContext.getSecurityContext()).getCompanyId();
	GenSecLogUseractivityTable.insert(austinContext, new GenSecLogUseractivity(userId, companyIdToLog, subMenu, new Date()));
}	


austinContext.getLocalContext().setPage(subMenu);


austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));
if (null != req.getParameter("display_look"))
{
    // A display_look parameter rebuilds the look before its style sheet and paragraph helpers are
    // used below.
    austinContext.getGUIContext().buildLook(req.getParameter("display_look"));
}

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(austinContext, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(austinContext.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(austinContext));
      out.write("\n\n");

// =============================================================================
// resetTrigoSession()
// =============================================================================
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int secondsWarning = maxInactiveInterval / 6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // With the default 1800, secondsWarning is 300, so the check runs after (1800 - 300) * 1000
      // = 1500000 ms and the prompt says 300 / 60 = 5 minutes; the integer division gives 0
      // minutes for any interval below 360.
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( (secondsWarning) / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      // Each rescheduled check waits the threshold minus the time since the last post, so a post
      // made after the first timer was set pushes the prompt back.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( (secondsWarning) / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      // IE4 browsers submit the reset form into a hidden iframe; other browsers write the prompt
      // and form into a small popup window.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - secondsWarning) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(austinContext) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumb HTML pushed later into the parent frame's path_of_active_page element.
StringBuffer pagepath = new StringBuffer();
StringBuffer submenuName = new StringBuffer();
TopMenu2 menu = austinContext.getMenu(subMenu);

IColorScheme colorScheme = austinContext.getGUIContext().getColorScheme(menu.getColorSchemeName());
pagepath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

submenuName.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
submenuName.append("<b><font color='#111111'>");
submenuName.append(menu.getMainPageName(austinContext));
submenuName.append("</font></b></td>");

// Each pass wraps the built cells in the next ancestor's link plus a separator, so ancestors end
// up left of descendants; for menu C under B under root A the row is A, separator, B, separator,
// then C in bold.
while(menu.getParentMenu()!=null) {
	menu=menu.getParentMenu();
	String name;
	// The root menu shows its own name, while other ancestors show their main page name.
	if(menu.getParentMenu()==null) name=menu.getName();
    else name = menu.getMainPageName(austinContext);
    	
    StringBuffer tempSubmenuName = submenuName;
    submenuName = new StringBuffer();   
    submenuName.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    submenuName.append(austinContext.getPageURL(menu.getMainPageId()));
    submenuName.append("'><b><font color='#111111'>");
    submenuName.append(name);
    submenuName.append("</font></b></a></td>");
    submenuName.append(new StringBuffer().append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(austinContext)).append("</td>").toString());
    submenuName.append(tempSubmenuName);
}
pagepath.append(submenuName);
pagepath.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    /*
     * Add to my links
     */
    if (austinContext.getPageAddFlag(subMenu))
    {
        // The link HTML is passed through escapeForJS because it is embedded in a single-quoted
        // JavaScript string below.
        String link = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(austinContext.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(austinContext.getPageTitle(subMenu)).append("</td></a>").toString();
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( austinContext.getPageId(subMenu));
      // addLink is called only when the nested frame top.frames[0].frames[0].frames[0] exists and
      // has a LastVisitedModule instance, so pages opened outside that frameset just skip it.
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(link) );
      out.write("');\n           }\n        }\n    }\n");
    
    }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pagepath.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
 

austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));

austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));
// =============================================================================
// Check if user has privilege for page
// =============================================================================
if (!austinContext.isValid())
{
	// The warning replaces the widget, and setValid(true) clears the flag so the next request
	// starts valid again.
	out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu ,"Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(austinContext.getGUIContext().getLook().endParagraph());
    austinContext.setValid(true);
}
else    
{	
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");

// the sequence alternates between 0 and 1 on each request
String textSeqStr = "category_data_entry_top_widget_seq";
// A missing or non-int session value counts as 0; saving (i + 1) % 2 makes successive requests in
// a session use 0, 1, 0, 1 and so on.
int i = StringUtils.checkInt((String)austinContext.getSessionContext().getFromSession(
															textSeqStr), 0);
austinContext.getSessionContext().saveIntoSession(textSeqStr, "" + 
													((i + 1) % 2));

String foreignKeyAttrName = "name";
// The default record name comes from that sequence: "CATEGORY0" on one request and "CATEGORY1" on
// the next, unless a name parameter is given.
String foreignKeyAttrValueDefault = "CATEGORY" + i;



String classID = "content/CategoryDataEntryScreen"; 
// The name parameter, or else the default, is joined onto "/" to form the widget path.
String path = StringUtils.concatPath("/", 
				StringUtils.checkString(
					req.getParameter(foreignKeyAttrName), 
					foreignKeyAttrValueDefault));

IStandAloneWidget standAloneWidget =
		austinContext.getRenderingMgr().getNewStandAloneWidget(
				req, classID, path, subMenu);
standAloneWidget.getRenderer().setDebug(false);
// The widget writes its markup straight into the same JspWriter, so it appears between the header
// scripts and the footer.
standAloneWidget.plug(req, out);

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
}    
 
austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
    // The timer figure is added to the client-side sPerformance string and also recorded per page;
    // failures here are only printed, so they cannot break the page.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t)
{
    t.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
  out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));  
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
	// catch all throwables (exception or errors)
	// -> redirect the browser to the static error page and continue to call finally

	String url = Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR);

	// Default error output is a script that sends the top window to the static error page.
	String content = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(url).append("\"\n").append("</script>\n").toString();

	try
	{
		// Throwables other than AustinException are also logged to jsp.footer.
		if (!(t instanceof AustinException))
		{
			Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		}

		// Only when exception_visible is "true" and the user is Austin is the redirect script
		// replaced by an error view showing the stack trace.
		if ("true".equals(Configuration.getValue("exception_visible","")) && austinContext.isAustin())
		{
			CharArrayWriter cea = new CharArrayWriter(1000);
		  	PrintWriter pw = new PrintWriter(cea);
		  	t.printStackTrace(pw);
			content = UtilBean.showError(austinContext, cea.toString());
			pw.close();
		}
	}
	catch (Throwable e)
	{
		// ignored; the error script is still written below
	}
	finally
	{
	  	// Written in finally so that the redirect or error view is output even if logging or
	  	// rendering the trace fails.
	  	out.println(content);
	}
   
}
finally
{
	// finally block to perform cleanup routines and always be called
	try
	{
		// Cleans up before starting the transaction; perfLog.dump runs between useTransaction and
		// commit, so it runs inside that transaction.
		austinContext.getDBContext().cleanUp();
		austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
		austinContext.getDBContext().useTransaction();
	    austinContext.getPerfLog().dump();
		austinContext.getDBContext().commit();
	}
	catch (Throwable t)
	{
		// Any failure in this cleanup rolls back the transaction, and the inner finally cleans up
		// the DB context again either way.
		austinContext.getDBContext().rollback();
		t.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", t);
	}
	finally
	{
	  	austinContext.getDBContext().cleanUp();
	}
	// Sits outside the inner try, so it runs after the DB cleanup finishes or fails.
	FuzaoThread.unregisterThread();
}



// =============================================================================
// Check if this is a forward or a redirect.
// =============================================================================
if (null == austinContext || null == austinContext.getGUIContext() ||
		false == austinContext.getGUIContext().isJSPForwardSet())
{
      // No forward is pending, so the page already written is the response.
      out.write("\n");
      out.write("\n");
      out.write("\n");
}
else
{
	StringBuffer queryString = new StringBuffer("");
	HashMap map = austinContext.getGUIContext().getJSPForwardParams();
	if (null != map && map.size() > 0)
	{
		int i = 0;
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext())
		{
		  Map.Entry entry = (Map.Entry)iter.next();
		  String key = (String)entry.getKey();
		  String value = (String)entry.getValue();
			// The first entry starts the query with "?" and later ones add "&": a map of a=1 and
			// b=2 gives "?a=1&b=2", in HashMap iteration order, with keys and values unencoded.
			if (0 == i)
		 		queryString.append( new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
			else
		    	queryString.append( new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
			++i;
		}
	}
	// Discards the page written so far so that the forward target produces the response.
	out.clear();
    pageContext.forward(austinContext.getGUIContext().getJSPForwardURL()+ queryString.toString());
}

} 
catch (Exception t) 
{ 
	// A failure before or during the forward drops unflushed output and lets handlePageException
	// produce the error response.
	if (out != null && out.getBufferSize() != 0) 
	{
		out.clearBuffer(); 
	}

	if (pageContext != null) 
	{
		pageContext.handlePageException(t);
	} 
} 
finally 
{
	// Runs on every path, including the early return after the login forward, so buffered output
	// is flushed and the page context is released.
	if (out instanceof JspWriterImpl)
	{
		((JspWriterImpl) out).flush();
	}
	if (_jspxFactory != null) 
	{ 
		_jspxFactory.releasePageContext(pageContext); 
	}
}
}
}
