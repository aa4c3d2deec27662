/*
 * Serves the staging area console page: it makes sure the session holds a shared context, sends
 * unauthenticated users to the login page, checks view rights, and then writes an HTML page with
 * header scripts, a breadcrumb path and a table of the staging areas fetched for the current
 * company ID, each with the documents found under its document-store path. That session context
 * carries security, locale, GUI look, performance log and database state through every step. Once
 * the page body starts, a finally block cleans up and commits or rolls back the context's database
 * work. If the GUI context ends up holding a forward URL, buffered output is dropped and the
 * request is forwarded there with its parameters.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenDocStaStagingArea;
import austin.gendb.GenDocStaStagingAreaTable;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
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

import trigo_connectivity.staging.StagingArea;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * A servlet page class: all work happens in _jspService, and the instance keeps no per-request
 * state in fields.
 */
public class staging_area_console extends HttpJspBase
{
    public staging_area_console( ) {
    }

    /**
     * Set once by _jspx_init and read nowhere else, so it only records that initialisation has
     * run.
     */
    private boolean _jspx_inited = false;
    /**
     * Page identifier that every context lookup here is keyed on: URL, page ID, title, access
     * flags, menu, perf section and activity log entry.
     */
    static int subMenu = ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/staging_area_console.jsp#1 $";
    static final String cvsTagName = "$Name:  $";


    /**
     * Synchronized so concurrent first requests flip the flag only once; it does nothing beyond
     * that.
     */
    public final synchronized void _jspx_init() throws JasperException {
	if (!_jspx_inited) {
	    _jspx_inited = true;
	}
    }

    /**
     * Handles one request end to end; any Exception that escapes the inner handling goes to the
     * page context's error handling, and the page context is always released in the outer finally.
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
	    // Asks for a session (true), an 8192-character buffer and auto-flush; the buffer is what
	    // lets later out.clear() calls discard text before a forward.
	    pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();

	    out.write("\n\n\n\n\n\n\n\n");
	    out.write("\n\n\n\n\n\n\n\n");
	    out.write("\n\n\n\n\n\n\n\n");
	    out.write("\n\n\n\n\n\n\n\n");

		// These headers tell browsers and proxies not to cache the page, so every visit is
		// rendered again from the current session state.
		response.setHeader("Pragma", "no-cache"); //HTTP 1.0
		response.setHeader("Expires", "-1");
		response.setHeader("Cache-Control", "no-cache"); //HTTP 1.1

	    out.write("\n\n\n\n");

	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	out.write("\n");
	AustinContext ctx = null;
	ISecurityAuthenticationHandler sec_auth;

	// Locking on the session makes concurrent requests from one user share a single context
	// instead of each creating and storing its own.
	synchronized (session) {
	  ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	
	  if (ctx == null) {
	      try {
		  ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
	      } catch (Exception ex) {
		  throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext"  , ex);
	      }
	  
	      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	  }
 	
	}
	out.write("\n");
	
	// An invalid authentication state ends the request here, before the body's try and its
	// finally, so no perf section, thread registration or DB cleanup happens on this path.
	sec_auth = (ISecurityAuthenticationHandler)ctx.getSecurityContext();
	if (!sec_auth.isValid())        
	{
	
		FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	
	
		// The requested URI is passed through validateGotoURL and stored as the GUI context's
		// forward URL before control goes to the login page.
		String url = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
	
	
		
		ctx.getGUIContext().setJSPForwardURL(url);
	
		//forward w added param
		out.clear(); 
		String strForward =  Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);
		String strParam = "";
		pageContext.forward(strForward + strParam);
		return;
	}
    try
    {
	    // Registered here and removed by FuzaoThread.unregisterThread in the finally block below,
	    // so the pair brackets all page work.
	    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	    // Resets the perf log and opens the whole-page section, which the finally block closes
	    // before the log is dumped.
	    ctx.getPerfLog().reset();
	    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    
	    boolean no_access1 = false;
      	    // Access is denied when the user lacks the "<pageId>__view" action, unless subMenu is
      	    // one of the exempt pages tested here (no-privilege, sign-out, effective company,
      	    // renderer, item workflow step).
      	    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
                !((ISecurityAccessHandler)ctx.getSecurityContext())
            	           .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                subMenu != ResourceList.PAGE_OBJ_RENDERER  &&
                subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
            {
               no_access1 = true;
            }
    
           // Pages flagged as restricted by getPageAustinOnlyFlag are also denied to any user for
           // whom ctx.isAustin() is false.
           boolean no_access2 = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    
	    // Test if user has access for the particular page
	    if (no_access1 || no_access2)
	    {
		// A page ID starting with "HELP_" (indexOf returns 0) keeps the context valid even when
		// access fails; any other page is marked invalid and later shows the warning instead of
		// its body.
		if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
	    }
	    ctx.getGUIContext().setCurrentSubMenu(subMenu);
	    int cmp_id = ctx.getCompanyId();

	out.write("\n\n\n\n\n\n\n\n\n\n\n");
	out.write("\n\n\n\n\n\n\n\n\n\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
out.write("\n");
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n");
out.write("</script>\n");
out.write("\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

// Started here and stopped in the footer, so the server time reported covers header, body and
// footer rendering.
AustinTimer timer = new AustinTimer();

// Parses a locale parameter split on "_": "en_US" gives language "en", country "US", variant ""; a
// lone "fr" leaves country and variant empty, and the result replaces the session locale.
if (fuzaoRequest.getParameter("locale") != null)
{
   String strLocale = fuzaoRequest.getParameter("locale");
   String strCountry = "";
   String strLang = "";
   String strVariant = "";
   
   StringTokenizer st = new StringTokenizer(strLocale, "_");
   if (st.hasMoreTokens())
   {
      strLang = st.nextToken(); // language
      if (st.hasMoreTokens())
      {
         strCountry = st.nextToken(); // country
         if (st.hasMoreTokens())
         {
            strVariant = st.nextToken(); // variant
         }
      }
   }
   ctx.getLocaleContext().setLocale(new Locale(strLang, strCountry, strVariant));
}
// Only bit 0 of the user's log flag matters: a flag of 3 logs the visit, 2 does not.
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
{
   int uid = ((IUserData)ctx.getSecurityContext()).getUserId();
   // Users for whom isAustin() is true are logged against the context's current company ID, others
   // against the company in their own user data.
   int cid = ctx.isAustin() ? cmp_id : ((IUserData)ctx.getSecurityContext()).getCompanyId();
   // log user activity
   GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(uid, cid, subMenu, new Date()));
}
ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// Rebuilding the look must happen before getLook().getStyleSheet() is written below, or the page
// would render with the previous look.
if (fuzaoRequest.getParameter("display_look") != null)
   ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("<html>\n");
    out.write("<head>\n");
    out.write("<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
    out.write("</title>\n");
    out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n");
    out.write("\n");
    out.print( UtilBean.getHeadFont() );
    out.write("\n");
    out.write("<script src=\"/js/tools.js\"></script>\n");
    out.write("\n");
    out.write("\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
    out.write("\n");
    out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
    out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
    out.write("\n");
    out.write("<script>\n");
    out.write("function nyi() { alert('not yet implemented');}\n");
    out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
    out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
    out.write("Menu.prototype.showTimeout = 250;\n");
    out.write("Menu.prototype.closeTimeout = 250;\n");
    out.write("</script>\n");
    out.write("\n");
    out.write("\n");

	out.write("\n");
	out.write("\n");
        out.print( ctx.getGUIContext().getLook().getStyleSheet() );
	out.write("\n");
	out.write("\n");
	out.print( UtilBean.getAppFont(ctx) );
	out.write("\n");
	out.write("\n");

    // Session time-out in seconds; the user is warned delta seconds before it expires.
    int min = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

    // With the default 1800 seconds, delta is 300, so the warning fires after (1800-300)*1000 =
    // 1500000 ms and says 300/60 = 5 minutes; integer division makes small values such as 100
    // seconds show 0 minutes.
    int delta = min/6; 

    out.write("\n");
    out.write("<script language=\"JavaScript\">\n");
    out.write("\n");
    out.write("\n");
    out.write("    setLastPostTime();\n");
    out.write("    function resetTrigoSessionIE4()\n");
    out.write("    {\n");
    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
    out.write("        if (timeSinceLastPost >= ");
    out.print((min-delta)*1000);
    out.write(")\n");
    out.write("        {\n");
    out.write("            if (window.confirm(\"Your session will time-out in ");
    out.print(delta/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n");
    out.write("            {\n");
    out.write("                var f = document.reset_session_form;\n");
    out.write("                f.submit();\n");
    out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((min-delta)*1000);
    out.write(");\n");
    out.write("            }\n");
    out.write("        }\n");
    out.write("        else\n");
    out.write("        {\n");
    out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((min-delta)*1000);
    // When the threshold has not been reached, the check is rescheduled for the remaining time,
    // threshold minus time already elapsed since the last post.
    out.write("-timeSinceLastPost);\n");
    out.write("        }\n");
    out.write("    }\n");
    out.write("\n");
    out.write("    function resetTrigoSessionPopup(a) {\n");
    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
    out.write("        if (timeSinceLastPost >= ");
    out.print((min-delta)*1000);
    out.write(")\n");
    out.write("        {\n");
    out.write("            h = 100;\n");
    out.write("            w = 100;\n");
    out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
    out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
    out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
    out.write("                \n");
    out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
    out.write("            reset_session_window.document.writeln('<html><body>');\n");
    out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
    out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
    out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print(delta/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
    out.write("            reset_session_window.document.writeln('    {');\n");
    out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
    out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((min-delta)*1000);
    out.write(");');\n");
    out.write("            reset_session_window.document.writeln('    }');\n");
    out.write("            reset_session_window.document.writeln('<\\/script>');\n");
    out.write("            reset_session_window.document.writeln('</body></html>');\n");
    out.write("            reset_session_window.close();\n");
    out.write("        }\n");
    out.write("        else\n");
    out.write("        {\n");
    out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((min-delta)*1000);
    out.write("-timeSinceLastPost);\n");
    out.write("        }\n");
    out.write("    }\n");
    out.write("\n");
    // In IE4 the reset form posts into a hidden iframe; other browsers get a small popup that
    // writes its own form and confirmation script and then closes.
    out.write("    if (IE4)\n");
    out.write("    {\n");
    out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
    out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
    out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
    out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((min-delta)*1000);
    out.write(");\n");
    out.write("    }\n");
    out.write("    else\n");
    out.write("    {\n");
    out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((min-delta)*1000);
    out.write(");\n");
    out.write("    }\n");
    out.write("</script>\n");
    out.write("\n");
    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
    out.write("\n");
    out.print( UtilBean.getToolbarPos(ctx) );
    out.write("\n");
    out.write("\n");
    out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
    out.write("\n");
    out.write("<style type=\"text/css\">\n");
    out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
    out.write("</style>\n");
    out.write("\n");

	out.write("</head>\n");
	out.write("\n");
	out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	

	// Build path of active page
    	StringBuffer res = new StringBuffer();
	// res wraps the finished breadcrumb row, while tab collects the cells as they are built from
	// the current page up to the root menu.
	StringBuffer tab = new StringBuffer();
	TopMenu2 curTopMenu = ctx.getMenu(subMenu);
	IColorScheme curMenuScheme = ctx.getGUIContext().getColorScheme(curTopMenu.getColorSchemeName());
        res.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
 	String currMenuName = null;
	tab.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	tab.append("<b><font color='#111111'>");
	tab.append(curTopMenu.getMainPageName(ctx));
	tab.append("</font></b></td>");
	// Each pass creates a fresh buffer with the parent's link cell and a separator, then appends
	// the cells built so far, so the row ends up root-first; for a chain A>B>C it reads A, sep, B,
	// sep, C.
	while(curTopMenu.getParentMenu() != null) {
	  curTopMenu = curTopMenu.getParentMenu();
	  // The root menu, which has no parent, is shown by its name; intermediate menus show their
	  // main page name.
	  currMenuName = null == curTopMenu.getParentMenu() ? curTopMenu.getName() : curTopMenu.getMainPageName(ctx);
	  // Prepend a cell for the parent menu
	  StringBuffer nextTab = tab;
	  tab = new StringBuffer();
	  tab.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	  tab.append(ctx.getPageURL(curTopMenu.getMainPageId()));
	  tab.append("'><b><font color='#111111'>");
	  tab.append(currMenuName);
	  tab.append("</font></b></a></td>");
 	  // Append separator image
	  tab.append("<td valign='middle'>" + curMenuScheme.getSeparatorImgTag(ctx) + "</td>");
	  tab.append(nextTab);
	}
	res.append(tab);	
        res.append("</tr></table>");

	


	out.write("\n");
	out.write("\n");
	out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

 
	// Only pages with the add flag register themselves with the left frame's last-visited list;
	// each nested frame is checked for null so the script does nothing outside that frame layout.
	if (ctx.getPageAddFlag(subMenu)) 
	{ 
		String jsStr = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" 
    				   + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
    				   ctx.getPageTitle(subMenu) + "</td></a>";

		out.write("\n");
		out.write("   page_bookmark_mylinks_submenu_id = '");
		out.print(ctx.getPageId(subMenu));
		out.write("';\n");
		out.write("   var trigoframe = top.frames[0];\n");
		out.write("    if (trigoframe != null)\n");
		out.write("    {\n");
		out.write("        var contentframe = trigoframe.frames[0];\n");
		out.write("        if (contentframe != null)\n");
		out.write("        {\n");
		out.write("           var leftfrm = contentframe.frames[0];\n");
		out.write("           if (leftfrm != null\n");
		out.write("               && leftfrm.LastVisitedModule != null\n");
		out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
		out.write("           {\n");
		out.write("               leftfrm.LastVisitedModule.instance.addLink('");
		out.print(subMenu);
		out.write("', '");
		// The link markup is escaped for JavaScript because it is placed inside a single-quoted
		// script string.
		out.print(StringUtils.escapeForJS(jsStr));
		out.write("');\n");
		out.write("           }\n");
		out.write("        }\n");
		out.write("    }\n");

	}

out.write("\n");
out.write("\n");
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
// Pushes the breadcrumb into the parent window's "path_of_active_page" element when that element
// exists.
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(res.toString());
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// Shows the no-privilege warning instead of the body, then sets the flag back to valid so the
// shared session context does not carry the denial into the next page.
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
   out.write("\n");
   out.write("\n");
   out.write("<script language='JavaScript'>\n");
   out.write("function submit_sel_file_form(sPath)\n");
   out.write("{\n");
   out.write("    var f = document.sel_file_form;\n");
   out.write("    f.docstore_selected_path.value = sPath;\n");
   out.write("    f.submit();\n");
   out.write("}\n");
   out.write("</script>\n");
   out.write("\n");

	StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
	// This back-link entry, pointing at this console, is written into both forms below so the
	// create and view pages receive it.
	BackLink backLink = new BackLink(fuzaoRequest).addNewLink(Tools.getURL(ctx, subMenu), "Staging Area Console", "");
	ButtonList buttons = new ButtonList();
	GenDocStaStagingArea[] stagingAreas = GenDocStaStagingAreaTable.getByCmpId(ctx, ctx.getCompanyId());

	// The header array is reused as the row array for every staging area
	String[] columns = {"Name", "Document(s)"};
	// Only the name column is sortable, and it is also the default sort column.
	boolean[] sortColumns = {true, false};
	TableBean table = new TableBean(fuzaoRequest, ctx, subMenu, "Staging Area Console", columns.length, columns, null, "");
	table.setMsgIfEmpty("No staging area found.");
	table.setSortColumns(sortColumns);
	table.setConfigurable(true);
	table.setDefaultSortColumn(0);

	// A null or empty result adds no rows, so the table shows its "No staging area found."
	// message.
	if (null != stagingAreas && 0 != stagingAreas.length)
	{
		for (int i = 0; i < stagingAreas.length; i++)
		{
			String saName = stagingAreas[i].getName();
			// Each staging area's document-store path is resolved and its subtree listed; an area
			// with no files gets its plain name and "No files available" instead of links.
			String docStorePath = new StagingArea(ctx, saName).getDocStorePath();
			String[] files = ctx.getDocStoreMgr().getSubTree(docStorePath);
			if (null != files && 0 != files.length)
			{
				// The name links to the document-store browser, with the area's path URL-encoded
				// as the docstore_selected_path query value.
				columns[0] = "<a href='" + ctx.getPageURL(ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE)
					+ "?docstore_selected_path=" + URLEncoder.encode(docStorePath)
					+ "'>" + saName + "</a>";
				StringBuffer docList = new StringBuffer(5000);
				for (int j = 0; j < files.length; j++)
				{
					String filePath = files[j];
					String docURL = Tools.getDocURL(ctx, filePath);
					docList.append("<li><a href='" + StringUtils.escapeForHTML(docURL) + "' target=_new>"
						+ StringUtils.escapeForHTML(StringUtils.getNameFromPath(filePath)) + "</a>\n");
					// The path is escaped for JavaScript and then for HTML because it sits inside
					// a JS string inside an HTML attribute; the icon posts it through
					// submit_sel_file_form to the view-document form.
					docList.append("<a href='' onclick='submit_sel_file_form(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(filePath))
						+ "\"); return false;'><img align=absmiddle src='"
						+ ctx.getImageSrc(ResourceList.SPECS_IMAGE_SPEC_NODE_DETAILS)
						+ "' border=0  width=20 height=25></a>");
					docList.append("</li>");
				}
				columns[1] = docList.toString();
			}
			else
			{
				columns[0] = saName;
				columns[1] = "No files available";
			}
			table.addRow(columns);
		}
	}
	out.write(table.displayTable());
	// The button's name "new_sa" matches the form below that posts to the staging area create
	// page.
	buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.WORKFLOW_MAP_NEW_STAGING_AREA), "new_sa", true));

	out.write("\n");
	out.write("<p>\n");
	out.write("\n");
	out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
	out.write("\n");
	out.write("\n");
	out.print(buttons);
	out.write("\n");
	out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
	out.write("\n");
	out.write("\n");
	out.write("<form method=\"post\" name=\"new_sa\" action=\"");
	out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_CREATE));
	out.write("\" onsubmit='return true;'>\n");
	out.print(backLink.getIntoForm());
	out.write("\n");
	out.write("</form>\n");
	out.write("\n");
	out.write("<form method=post name=sel_file_form action='");
	out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
	out.write("' onsubmit='return true'>\n");
	out.write("<input type=hidden name=docstore_selected_path>\n");
	out.print(backLink.getIntoForm());
	out.write("\n");
	out.write("</form>\n");
	out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("<!-- start footer -->\n");
out.write("\n");

}     

ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
out.write("\n");
out.write("\n");
out.write("<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");
// Timing failures are only printed, so a problem measuring or recording server time never breaks
// the page output.
try
{
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  // Records the server time for this page identifier alongside the value shown in the client-side
  // performance string.
  AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t)
{
  t.printStackTrace();
}
out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n");
out.write("\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

	out.write("       \n");
	out.write("\n");
	out.write("</body>\n");
	out.write("</html>\n");
	out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
}
catch (Throwable t)
{
  // Default error output is a script that sends the top window to the static error page; it is
  // replaced with the stack trace only when "exception_visible" is "true" and ctx.isAustin() is
  // true.
  String err = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	       "</script>\n";
  try
  {
    // AustinException is skipped here; any other throwable is logged under "jsp.footer" before the
    // error output is chosen.
    if (!(t instanceof AustinException))
      Logger.getLogger("jsp.footer").error("Not an AustinException", t);
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
    {
      CharArrayWriter caw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(caw);
      t.printStackTrace(pw);
      err =  UtilBean.showError(ctx, caw.toString());
      pw.close();
    }
  }
  catch (Throwable exc)
  {
  }
  finally
  {
    // Printed in finally so the error output is written even if logging or building the stack
    // trace throws.
    out.println(err);
  }
}
finally
{
   try
   {
    // Cleans up the request's database work first, then opens a transaction so the perf log dump
    // is committed on its own, or rolled back if the dump or commit throws.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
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
       // Runs whether the commit succeeded or was rolled back, leaving the context's DB state
       // clean for the session's next request.
       ctx.getDBContext().cleanUp();
   }
   FuzaoThread.unregisterThread();

}
	

	
  
	
 	// With no forward URL set, the page output stands as written and only whitespace is added.
 	if(null == ctx ||  null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() )
    	{
		out.write("\n");
	
    		out.write("\n");

		out.write("\n");
	
	}
	else
	{
		// forward to the URL set by the page
		StringBuffer strParam = new StringBuffer("");

		HashMap map = ctx.getGUIContext().getJSPForwardParams();

		if (null != map  && map.size() > 0)
		{
			int cnt = 0;

			// Builds the query string from the map, "?" before the first entry and "&" before the
			// rest: {a=1, b=2} gives "?a=1&b=2" in the map's iteration order, with keys and values
			// appended unencoded.
			for (Map.Entry en : (Set<Map.Entry>) map.entrySet())
			{
				String key = (String)en.getKey();
				String value = (String)en.getValue();

				if (0 == cnt)
				{
					strParam.append("?"+ key +"=" + value +"");
				}
				else
				{
					strParam.append("&"+ key +"=" + value +"");
				}
				cnt++;
			}
		}
		
		// forward w added param
		out.clear();
		pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + strParam.toString());
			return;

	}

	} catch (Exception ex) {
	    // Clears whatever is still buffered before the page context's exception handling writes
	    // its error response.
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null)
		pageContext.handlePageException(ex);
	} finally {
	    // Flushes whatever the writer still buffers before the page context is released back to
	    // the factory.
	    if (out instanceof JspWriterImpl) {
		((JspWriterImpl)out).flush();
	    }
	    if (_jspxFactory != null)
		_jspxFactory.releasePageContext(pageContext);
	}
    }
}
