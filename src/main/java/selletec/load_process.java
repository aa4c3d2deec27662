/*
 * Renders an authenticated page that loads a document for an import feed and reports the outcome.
 * `_jspService` first gets or creates the per-session context and sends users who are not logged
 * in to the login page. For logged-in users it checks page access, applies the locale and look,
 * writes the HTML head, session-timeout scripts and breadcrumb. It then validates the feed with
 * `canRunAggregation` and runs either an immediate load or a load held for approval, printing the
 * result or error inside a paragraph. The footer reports timings, dumps the performance log in its
 * own transaction, and forwards if the context holds a forward URL.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.RequestStatusEnum;
import austin.error.AustinException;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgFeeFeed;
import austin.gendb.GenCtgFeeFeedTable;
import austin.locale.ResourceList;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.FuzaoThread;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_connectivity.common.Aggregation;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class load_process extends org.apache.jasper.runtime.HttpJspBase {

	/**
	 * Page object id for this page, used for the page URL, the access check, the menu path, the
	 * activity log and the performance totals.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_LOAD_PROCESS;

  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  } 

static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/load_process.jsp#1 $";
static final String cvsTagName = "$Name$";

/**
 * Returns false for a null feed. Otherwise it looks up the request row whose id is the feed's
 * request id, within the effective company of the security context. With no such row it returns
 * true. With a row it returns true only when the status maps to an enum whose num is not 0. An
 * unknown status (null enum) or one with num 0 yields false, and the caller then reports an error
 * instead of loading.
 */
private boolean canRunAggregation(AustinContext ctx, GenCtgFeeFeed currentFeed) throws AustinException {
	boolean canRun = false;
		if(currentFeed != null) {
			int feedID = currentFeed.getRequestId();
			GenAppReqRequest clRequest = GenAppReqRequestTable.getById(ctx,((IUserData) ctx.getSecurityContext()).getEffCmpId(), feedID);
		  if(clRequest != null) {
				austin.enum_.Enum reqState = RequestStatusEnum.getEnumFromDbName(clRequest.getStatus());
				if (reqState !=null && reqState.num != 0)
					canRun = true;
			} else {
				//if the request id was not linked we're good
				canRun = true;
			}
	   }	
	 return canRun;
 	}

/**
 * Returns "" for null and replaces the five HTML-special characters with entities, so a<b & "c"
 * becomes a&lt;b &amp; &quot;c&quot;; used on the document name shown in the paragraph title.
 */
private static String escapeHtml(String text) {
	if (text == null)
		return "";
	StringBuffer sb = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++) {
		char c = text.charAt(i);
		switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
		}
	}
	return sb.toString();
}
 
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
   	javax.servlet.ServletConfig config = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The later call that uses the configured charset replaces this type, because the page
      // output is still held in the 8192-byte buffer and the response is not yet committed.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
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


      // These three headers stop browsers and proxies from serving a stored copy, so each visit
      // runs the load again.
      response.setHeader("Pragma","no-cache"); // HTTP 1.0
      response.setHeader("Expires","-1");      // proxy
      response.setHeader("Cache-Control","no-cache"); // HTTP 1.1


 out.write("\n\n");
 out.write("\n\n");

  response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

 out.write("\n");

    austin.context.AustinContext ctx = null;
      // Locking the session means two concurrent requests of one session cannot each create a
      // context; the one stored in session scope is reused by every later request.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
 out.write("\n");


  // For a user who is not logged in, the validated URI of this request is kept as the forward
  // target, the buffered output is discarded and the login page is shown; the return still runs
  // the outer finally, which releases the page context.
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
		FuzaoRequest reqWrap = new FuzaoRequest(request);
		String rURI = ctx.getGUIContext().validateGotoURL(reqWrap.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(rURI);


 out.write("\n");

    out.clear();
    pageContext.forward(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN));
    return;

  } else /* the security context is valid */ { 
  try {

    // Registers this page for the current thread; the matching unregister is at the end of the
    // inner finally block.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest req = new FuzaoRequest( request );
    // Resetting first makes the log hold only this request; the "Page::" section begun here is
    // ended in the finally block before the log is dumped.
    ctx.getPerfLog().reset();

    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
    int ami = subMenu;

    // now do the authorization processing

    if (((subMenu == austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
           (subMenu == austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT) ||
           (((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(ami) + "__view"))) ||
           (subMenu == austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
           (subMenu == austin.locale.ResourceList.PAGE_OBJ_RENDERER) ||
           (subMenu == austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
					 (subMenu == austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT)) &&
        !( ctx.getPageAustinOnlyFlag(ami) && !ctx.isAustin()
        ) ) {
      // do nothing
    } else if (ctx.getPageId(ami).indexOf("HELP_")==0) {
      // do nothing 
    } else {
      // Reached when the page is neither one of the listed always-allowed pages nor granted the
      // view action, or when it is internal-only and the user is not internal, and its id does not
      // start with HELP_. The invalid flag makes the body show a warning instead of loading.
      ctx.setValid(false);
    }
		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// Current company of the context; the activity log uses it only for internal users.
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
 out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n\n"

 +"<script language=\"JavaScript\">\n"
 +"    var pagectx = new Object();\n"
 +"</script>\n"
 +"\n"
 +"<script>var initialTime = (new Date()).valueOf();</script>\n"

 );


  // Starts the server-side timer that the footer stops and reports in milliseconds.
  AustinTimer timer =  new AustinTimer();
  // The value is split on underscores into language, country and variant, so "fr_CA_x" gives fr,
  // CA and x, and "de" gives only a language. StringTokenizer skips empty tokens, so "_US" yields
  // language "US".
  if (null != req.getParameter("locale")) {

      String l = req.getParameter("locale");
      String country = "";
      String language = "";
      String variant = "";

      java.util.StringTokenizer tok = new java.util.StringTokenizer(l, "_");
      if (tok.hasMoreTokens()) {
          language = tok.nextToken();
          if (tok.hasMoreTokens()) {
              country = tok.nextToken();
              if (tok.hasMoreTokens()) {
                  variant = tok.nextToken();
              }
          }
      }
      Locale locale = new Locale(language, country, variant);
      ctx.getLocaleContext().setLocale(locale);
  }


      // Only bit 0 of the log flag enables the activity row. Internal users are logged under the
      // context's current company and others under their own company.
      if ( (((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
        int log_id = ((IUserData) ctx.getSecurityContext()).getUserId();
				int log_cid = (ctx.isAustin())?(company_id):(((IUserData) ctx.getSecurityContext()).getCompanyId());
        austin.gendb.GenSecLogUseractivityTable.insert(ctx,
				new austin.gendb.GenSecLogUseractivity(log_id, log_cid, subMenu, new Date()));
      }

    ctx.getLocalContext().setPage(subMenu);

    // The header section timed here ends just before the body section begins.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // option of looking
    if ( null != req.getParameter("display_look") )
		{
			// The look must be rebuilt before its stylesheet is printed below, or the page would
			// use the previous look.
			ctx.getGUIContext().buildLook(req.getParameter("display_look"));
		}
 out.write("\n\n\n"

+ "<html>\n"
+ "<head>\n"
+ "<title>" + austin.menu.Tools.displayTitle(ctx, subMenu) + "</title>\n"
+ "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n"
+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + austin.util.Const.CHARSET_VALUE + "\">\n"
+ "\n"
+ austin.jspTools.UtilBean.getHeadFont()
+ "\n<script src=\"/js/tools.js\"></script>\n\n"

 );
 out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n"
 +"<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n"
 +"<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n"
 +"\n"
 +"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n"
 +"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n"
 +"\n"
 +"<script>\n"
+"function nyi() { alert('not yet implemented');}\n"
+"Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n"
+"//Menu.prototype.mouseHoverDisabled = true;\n"
+"Menu.prototype.showTimeout = 250;\n"
+"Menu.prototype.closeTimeout = 250;\n"
+"</script>\n"
+"\n"
+"\n"

 );
 out.write("\n\n");
 out.print(ctx.getGUIContext().getLook().getStyleSheet());
 out.write("\n\n");
 out.print(austin.jspTools.UtilBean.getAppFont(ctx));
 out.write("\n\n");


	java.lang.String
	VALUE_MAX_INACTIVE_INTERVAL  = austin.util.Configuration.getValue("max_inactive_interval");
	
    // Missing or non-numeric configuration falls back to 1800 seconds, and the warning comes a
    // sixth of that before expiry. For 1800 the scripts fire after (1800-300)*1000 = 1500000 ms
    // and say 5 minutes. With integer division, 100 gives a 16-second warning and a message of 0
    // minutes.
    int session_interval = austin.util.StringUtils.checkInt(VALUE_MAX_INACTIVE_INTERVAL, 1800);
    int warning_interval = session_interval/6;
	
 // Both script variants wait until the time since the last post reaches the threshold, otherwise
 // they reschedule for the remainder. When it is reached they ask the user and submit an empty
 // form to keep the server session alive. IE4 uses a hidden iframe target and other browsers use a
 // small popup window.
 out.write("\n"
+"<script language=\"JavaScript\">\n\n\n"
+"    setLastPostTime();\n"
+"    function resetTrigoSessionIE4()\n"
+"    {\n"
+"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
+"        if (timeSinceLastPost >= " + ((session_interval - warning_interval)*1000) + ")\n"
+"        {\n"
+"            if (window.confirm(\"Your session will time-out in " + (warning_interval/60) + " minutes. Would you like to reset your session with the server?\"))\n"
+"            {\n"
+"                var f = document.reset_session_form;\n"
+"                f.submit();\n"
+"                window.setTimeout(\"resetTrigoSessionIE4()\", " + ((session_interval - warning_interval)*1000) + ");\n"
+"            }\n"
+"        }\n"
+"        else\n"
+"        {\n"
+"            window.setTimeout(\"resetTrigoSessionIE4()\", " + ((session_interval - warning_interval)*1000) + "-timeSinceLastPost);\n"
+"        }\n"
+"    }\n"
+"\n"
+"    function resetTrigoSessionPopup(a) {\n"
+"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
+"        if (timeSinceLastPost >= " + ((session_interval- warning_interval)*1000) + ")\n"
+"        {\n"
+"            h = 100;\n"
+"            w = 100;\n"
+"            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"
+"            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"
+"            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"
+"                \n"
+"            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"
+"            reset_session_window.document.writeln('<html><body>');\n"
+"            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"
+"            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"
+"            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in " + (warning_interval/60) + " minutes. Would you like to reset your session with the server?\"))');\n"
+"            reset_session_window.document.writeln('    {');\n"
+"            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"
+"            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", " + ((session_interval - warning_interval)*1000) + ");');\n"
+"            reset_session_window.document.writeln('    }');\n"
+"            reset_session_window.document.writeln('<\\/script>');\n"
+"            reset_session_window.document.writeln('</body></html>');\n"
+"            reset_session_window.close();\n"
+"        }\n"
+"        else\n"
+"        {\n"
+"            window.setTimeout(\"resetTrigoSessionPopup()\", " + ((session_interval- warning_interval)*1000) + "-timeSinceLastPost);\n"
+"        }\n"
+"    }\n"
+"\n"
+"    if (IE4)\n"
+"    {\n"
+"        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"
+"        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"
+"        document.writeln(\" action='/blank.jsp'></form>\");\n"
+"        window.setTimeout(\"resetTrigoSessionIE4()\", " + ((session_interval - warning_interval)*1000) + ");\n"
+"    }\n"
+"    else\n"
+"    {\n"
+"        window.setTimeout(\"resetTrigoSessionPopup()\", " + ((session_interval - warning_interval)*1000) + ");\n"
+"    }\n"
+"</script>\n"
+"\n"
+"<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n"
+"\n"

 );
 out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
 out.write("\n\n"
+"<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n"
+"\n"
+"<style type=\"text/css\">\n"
+".coolButton\t{width: 20; height: 20; margin: 1px;}\n"
+"</style>\n"
+"\n"
+"</head>\n"
+"\n"
+"<body bgcolor=\"#ffffff\" "

+ "TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\""

+ " scroll=\"no\" "

+ "onload='doInitialStuff();'"
+ '>'
+ '\n'

 );


    StringBuffer titleBuff = new StringBuffer();
    StringBuffer parentsStr = new StringBuffer();

    austin.menu.TopMenu2 currMenu = ctx.getMenu(subMenu);
    // The scheme is taken from the current page's menu before the loop below replaces currMenu, so
    // every separator uses this page's scheme.
    austin.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(currMenu.getColorSchemeName());
    titleBuff.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    // The current page's main page name is the last, unlinked cell of the path.
    parentsStr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    parentsStr.append("<b><font color='#111111'>");
		parentsStr.append( currMenu.getMainPageName(ctx) );
		parentsStr.append("</font></b></td>");

    // prepend each parent menu as a link in front of the path built so far
    while(currMenu.getParentMenu() != null) {
      // Each parent is prepended as a link cell plus separator in front of the path built so far.
      // The top-level menu shows its name and the others their main page name, so menus A > B > C
      // give A, separator, B, separator, C.
      currMenu = currMenu.getParentMenu();
			String titleStr = (null == currMenu.getParentMenu())? currMenu.getName() : currMenu.getMainPageName(ctx);
      StringBuffer tmpStr = parentsStr;
      parentsStr = new StringBuffer();
      parentsStr.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      parentsStr.append( ctx.getPageURL(currMenu.getMainPageId()) );
      parentsStr.append("'><b><font color='#111111'>");
		  parentsStr.append( titleStr );
      parentsStr.append("</font></b></a></td>");
      parentsStr.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
      parentsStr.append(tmpStr);
    }

    titleBuff.append(parentsStr);
    titleBuff.append("</tr></table>");

 out.write("\n\n<div id='contentDiv' style='"

+ "width:expression(document.body.clientWidth); "
+ "height:100%; top:0; left:0; "
+ "padding-left:5; padding-top:5;"

+ "'>\n\n"

+ "<script language='JavaScript'>\n\n"

 );
 out.write(

  "var page_bookmark_mylinks_extra = '';\n"
+ "var page_bookmark_mylinks_title = '';\n"
+ "var page_bookmark_mylinks_submenu_id = '';\n"

 );
	// For pages with the add flag, a link entry for this page is built and handed to the left
	// frame's last-visited list. Each frame in the chain is checked before use, so the script does
	// nothing outside that frame layout.
	if (ctx.getPageAddFlag(subMenu))
	{
  
  StringBuffer pageEntry = new StringBuffer();

		pageEntry.append( "<a class=popupMenu target=rightframe href=\"" );
		pageEntry.append( ctx.getPageURL(subMenu) );
		pageEntry.append( "\">"  );
		pageEntry.append( "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" );
		pageEntry.append( ctx.getPageTitle(subMenu) );
		pageEntry.append( "</td></a>" );

 out.write("\n"

+ "   page_bookmark_mylinks_submenu_id = '"

 );
 out.print(ctx.getPageId(subMenu));
 out.write("';\n"

+ "   var trigoframe = top.frames[0];\n"
+ "    if (trigoframe != null)\n"
+ "    {\n"
+ "        var contentframe = trigoframe.frames[0];\n"
+ "        if (contentframe != null)\n"
+ "        {\n"
+ "           var leftfrm = contentframe.frames[0];\n"
+ "           if (leftfrm != null\n"
+ "               && leftfrm.LastVisitedModule != null\n"
+ "               && leftfrm.LastVisitedModule.instance != null)\n"
+ "           {\n"
+ "               leftfrm.LastVisitedModule.instance.addLink('"

 );
 out.print(subMenu);
 out.write("', '");
 // The entry is escaped for JavaScript because it is placed inside a single-quoted string.
 out.print(austin.util.StringUtils.escapeForJS(pageEntry.toString()));
 out.write("');\n"

+ "           }\n"
+ "        }\n"
+ "    }\n"

 );
	}
 // Shows the breadcrumb in the parent window's path element when that element exists.
 out.write("\n"

+ "\n"
+ "if (window.parent)\n"
+ "{\n"
+ "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n"
+ "    {\n"
+ "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"" + titleBuff.toString() + "\";\n"
+ "    }\n"
+ "}\n\n"
+ "</script>\n\n"

 );

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ ctx.getPageURL(subMenu));

    // After showing the warning the flag is set back to true, because the context lives in the
    // session and the next page must run its own check.
    if (!ctx.isValid()) {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    } else /* start processing of the page */ {
 out.write("\n");
 out.write("\n"
+"\n"
+"\n"
+"<script language=\"JavaScript\">\n"
+"function check_status_form(id) {\n"
+"    document.status_sch_form.sch_id.value = id;\n"
+"    document.status_sch_form.submit();\n"
+"    return true;\n"
+"}\n"
+"</script>\n"
+"\n"

 );

  String doit = austin.util.StringUtils.checkString(req.getParameter("doit"), "-1");
  // The back link is built from the request and placed in the button list printed under the
  // result.
  austin.selectBeans.BackLink backlink = new austin.selectBeans.BackLink(req);
  austin.util.ButtonList buttons = new austin.util.ButtonList();


    buttons.addButton(ctx, backlink);
  

  backlink.addNewLink(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_FEEDS_MAIN), " Import Console", "");
  
  String f_id = req.getParameter("feed_id");
  String j_id = req.getParameter("job_id");
  String pp_path = req.getParameter("params_doc_path");
  String dt_path = req.getParameter("doc_store_path");
	String rq_id = req.getParameter("request_id");

  // Each id is parsed through its own check helper; request_id decides below between immediate and
  // delayed loading.
  int feedId = austin.util.Checks.checkFeedId(f_id);
  int jobId = austin.util.Checks.checkJobId(j_id);
  String params_doc_path = austin.util.StringUtils.checkString(pp_path, "");
  String doc_store_path = austin.util.StringUtils.checkString(dt_path, "");
	int request_id = austin.util.Checks.checkRequestId(rq_id);
  String load_result = "";
  
    // A missing feed and a feed whose linked request fails `canRunAggregation` both raise errors.
    // Otherwise an invalid request id loads now and a valid one holds the load for approval. Any
    // exception becomes error HTML in load_result, so the rest of the page still renders.
    try {
	 	GenCtgFeeFeed currentFeedEntry = GenCtgFeeFeedTable.getById(ctx,feedId);
		if(currentFeedEntry == null)
			throw new AustinException(ctx.getMessage( austin.locale.ResourceList.AGGREGATION_ERROR_NONEXISTANT_FEED, null ));
		else if(!canRunAggregation(ctx,currentFeedEntry))
		 throw new AustinException(ctx.getMessage( austin.locale.ResourceList.WEB_ERROR_GUI_SUBVERSION, null ));
		else
			if(!austin.util.Checks.isRequestIdValid(request_id))
    		load_result = Aggregation.loadProcess(ctx, jobId, doc_store_path, params_doc_path);
			else
				load_result = Aggregation.delayLoadForApproval(ctx, jobId, doc_store_path, params_doc_path, request_id);

    } catch (Exception e) {
      load_result = austin.jspTools.UtilBean.showError(ctx, "", e);
    }
	
 out.write("\n\n");
 // The title shows only the escaped file name taken from the document store path.
 out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Loading " + escapeHtml(austin.util.StringUtils.getNameFromPath(doc_store_path)), -1));
 out.write('\n');
 out.print(load_result);
 out.write('\n');
 out.print(ctx.getGUIContext().getLook().endParagraph());
 out.write('\n');
 // The scroller is printed before the button list it is given.
 out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
 out.write('\n');
 out.print(buttons);
 out.write("\n\n");
 out.write("\n\n\n\n\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n\n\n<!-- start footer -->\n\n");
 
 
      /* end processing of the page */
    }

    ctx.getPerfLog().end("Page::Body::"+ ctx.getPageURL(subMenu));


 // Client time is measured from the initialTime set at the top of the page to when the footer
 // script runs.
 out.write("\n\n"

+ "<script>\n"
+ "if (null != initialTime)\n"
+ "{\n"
+ "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n"
+ "}\n"

 );

	// Stopping the timer, printing the server time and updating the per-page totals are wrapped so
	// a failure only prints a stack trace and the footer still completes.
	try {
  	timer.stop();
  	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  	AustinPerformance.update(subMenu, timer.getDiff());
	}
	catch(Throwable e) {
 		e.printStackTrace();
	}

 out.write("\n"

+ "// alert(sPerformance);\n"
+ "</script>\n"
+ "\n"

 );
 out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
 out.write("       \n"

+ "\n"
+ "</body>\n"

+ "</html>\n"


 );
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
  } catch (Throwable e) {
    // The default error output redirects the whole window to the static error page. Errors that
    // are not AustinException are also logged. Only when exception_visible is configured as "true"
    // and the user is internal, the stack trace is shown instead. Any failure here is ignored and
    // the finally block still prints the chosen output.
    String errorOutput = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
    try {
      if (!(e instanceof AustinException)) {
        austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", e);
      }
      // show the stack trace instead of redirecting, only when enabled and for internal users
      if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
        CharArrayWriter traceChars = new CharArrayWriter(1000);
        PrintWriter traceWriter = new PrintWriter(traceChars);
        e.printStackTrace(traceWriter);
        errorOutput = austin.jspTools.UtilBean.showError(ctx, traceChars.toString());
        traceWriter.close();
      }
    } catch (Throwable ignored) {
    } finally {
      out.println(errorOutput);
    }
  } finally {

	try {
    // Runs after success or error on the logged-in path. Database resources are cleaned up, the
    // page timing is closed, and the performance log is then written in its own transaction,
    // rolled back and logged if that fails. The second cleanUp in the inner finally runs either
    // way.
    ctx.getDBContext().cleanUp();

    ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));


    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
	  } catch (Throwable e) {
			ctx.getDBContext().rollback();
      e.printStackTrace();
      austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", e);
	  } finally{
    ctx.getDBContext().cleanUp();
		}


		// Pairs with the registration at the start of the logged-in path.
		FuzaoThread.unregisterThread();
  } /* of processing data */ 
 }
 /* end of security processing */


 if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
   out.write("\n");
   out.write("\n");
   out.write("\n");
   return;
 }
 String fURL = "";
 StringBuffer bfURL = new StringBuffer(fURL);
 HashMap fParams = ctx.getGUIContext().getJSPForwardParams();
 // Parameters are joined as a query string, the first with "?" and the rest with "&", so {a=1,
 // b=2} gives "?a=1&b=2"; their order follows HashMap iteration.
 if (null != fParams && fParams.size() > 0)
 {
	 int cnt = 0;
	 for(Iterator iter = fParams.entrySet().iterator(); iter.hasNext();)
	 {
		 Map.Entry entry = (Map.Entry) iter.next();
		 String pName = (String) entry.getKey();
		 String pValue = (String) entry.getValue();
		 if (cnt == 0) {
	 		bfURL.append(fURL + "?" + pName + "=" + pValue);	 			
		 }
		else {
   		bfURL.append(fURL + "&" + pName + "=" + pValue);	 			
		}
		 cnt++;
	 }
 }

 fURL = bfURL.toString();
 // The buffered page output is discarded so that only the forward target's output is sent.
 out.clear();
 pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + fURL);
 }
catch (java.lang.Exception e) {
    // Any Exception that escapes the page drops the unsent buffer and is passed to the container's
    // page error handling; the finally block flushes output and always releases the page context.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(e);
  } finally {
    if (out instanceof JspWriterImpl)
      ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
