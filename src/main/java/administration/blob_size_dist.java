/*
 * Renders an administration page that reports how much stored document data sits under each path
 * prefix, for the companies the user picks. A single request method checks the login, page
 * permission and locale, then writes the page head, the breadcrumb and the session-timeout script.
 * It then shows a company list with a slash-depth limit and a path filter. On a search submit it
 * runs one database query per slash depth and fills a table with the path, total size, document
 * count and average size. Finally it commits or rolls back the database work, records timings and
 * follows any forward URL that was set during the request.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecCmpCompany;
import austin.gendb.GenSecCmpCompanyTable;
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
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SQLConstJSP;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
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

/**
 * Page servlet whose whole output is produced by _jspService; the static fields below are shared
 * by every request.
 */
public class blob_size_dist extends HttpJspBase {
  /**
   * Page identifier used throughout for the menu entry, the page URL and title, the permission
   * lookup, the activity log and the timing keys.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_BLOB_SIZE_DIST;
  final static String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/blob_size_dist.jsp#1 $";
  final static String cvsTagName = "$Name:  $";

  /**
   * Used as the HTML form name, the name given to the Form data safe and the target of the submit
   * button, so all three have to stay equal.
   */
  static String FORM_NAME = "blob_size_dist";
  /**
   * Once set, it is never cleared, so the init body runs only once per servlet instance.
   */
  private boolean _jspx_inited = false;
  /**
   * Synchronized so that concurrent first requests cannot both run the init step; the only thing
   * it does here is raise the flag.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  // escape text for use inside a quoted HTML attribute
  private static String escapeHtml(String text) {
    // A null value becomes an empty attribute value instead of the text "null".
    if (text == null) {
      return "";
    }
    // Each character is copied unchanged unless it is one of the five HTML-special characters; for
    // example a"b<c becomes a&quot;b&lt;c.
    StringBuffer escaped = new StringBuffer(text.length());
    for (int n = 0; n < text.length(); n++) {
      char c = text.charAt(n);
      switch (c) {
      case '&': escaped.append("&amp;"); break;
      case '<': escaped.append("&lt;"); break;
      case '>': escaped.append("&gt;"); break;
      case '"': escaped.append("&quot;"); break;
      case '\'': escaped.append("&#39;"); break;
      default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Handles one request from start to finish: it sets up the page context, checks authentication
   * and access, writes the HTML, runs the statistics queries, then commits and releases resources
   * in the finally blocks.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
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
      // An 8192-character buffer with autoflush lets the later out.clear() calls discard output
      // that has not been sent, before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n");

  // These three headers stop the browser from caching the page, so each visit fetches fresh
  // statistics and session state.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset, which is the
      // one the meta tag also reports.
      response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
      out.write("\n");

	// the context is kept in the session scope
	AustinContext ctx = null;
	// Locking the session means two simultaneous requests from one session cannot each create
	// their own context; the second sees the first one's session attribute.
	synchronized (session)
	{
	    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	    if (ctx == null)
	    {
		try
		{
		    java.lang.Object __obj__ = Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
		    ctx = (AustinContext) __obj__;
		}
		catch (Exception ex)
		{
		    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", ex);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	    }
	}

      out.write("\n");
   // When the user is not logged in, the requested URI is stored as the forward target before the
   // request goes to the login page.
   if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
	FuzaoRequest req = new FuzaoRequest(request);
	String url = req.getRequestURI();
	url = ctx.getGUIContext().validateGotoURL(url);
	ctx.getGUIContext().setJSPForwardURL(url);

      out.write("\n");
      // Clearing the buffered output is needed because a forward cannot follow output that has
      // already been sent.
      out.clear();
      pageContext.forward(
	Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
      
    }

    try {
      // Registers the page for the current thread; the outer finally calls unregisterThread, so
      // the two always form a pair even when the page fails.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      FuzaoRequest cgihandler = new FuzaoRequest(request);

      // The timing log is reset for each request, and the nested begin/end keys (Page, Header,
      // Body) are closed later in the same order.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
      
      // check page permissions
      boolean flagNoAccess =
	 (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
	 (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
	 (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
		ObjectActionInfo.getObjectActionId(
			ctx.getPageId(subMenu) + "__view"))) &&
	 (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
	 (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
	 (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
	 (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
      // The first flag is true when the user lacks the page's "__view" action and the page is not
      // on the exempt list; the second is true when the page is restricted by
      // getPageAustinOnlyFlag and ctx.isAustin() is false.
      boolean flagAustinCheck =
        ( ctx.getPageAustinOnlyFlag(subMenu)  &&  !ctx.isAustin() );
      // Pages whose id begins with "HELP_" are never blocked; for the rest, either flag marks the
      // context invalid, which later switches the body to the warning text.
      if ( ( flagNoAccess ||
	     flagAustinCheck )   // block austin only resources
	   &&
	   ( (ctx.getPageId(subMenu).indexOf("HELP_") != 0) ) )
	ctx.setValid(false);
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      int companyId = ctx.getCompanyId();

      
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

      AustinTimer  c_timer = (AustinTimer) null;

      {
	c_timer = new AustinTimer();
      }

   // set locale from the request parameter
   if (null != cgihandler.getParameter("locale"))
   {
       // The value is split on underscores into language, country and variant; for example "de_CH"
       // gives Locale("de","CH",""), and any tokens after the third are ignored.
       String i18n = cgihandler.getParameter("locale");

       // get language, country and variant
       String c_lang = "";
       String c_cnty = "";
       String c_vrnt = "";
       // StringTokenizer skips empty tokens, so in "en__X" the "X" is taken as the country, not
       // the variant.
       StringTokenizer tok = new StringTokenizer(i18n, "_");
       for (int ti = 0; tok.hasMoreTokens(); )
       {
	   String t = tok.nextToken();

	   switch(ti)
	   {
	   case 0: c_lang = t; break;
	   case 1: c_cnty = t; break;
	   case 2: c_vrnt = t; break;
	   }
	   ti++;
       }

       ctx.getLocaleContext().setLocale(new Locale(c_lang, c_cnty, c_vrnt));
   }


   // log activity
   if ( (1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
   {
	// Only bit 0 of the log flag controls logging: a flag of 3 logs the visit and a flag of 2 does
	// not.
	int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
	// When ctx.isAustin() holds, the visit is recorded against the company currently selected in
	// the context; otherwise it goes to the user's own company.
	int cmpId  = ctx.isAustin() ? companyId :
	    ((IUserData) ctx.getSecurityContext()).getCompanyId();
   
	    GenSecLogUseractivityTable.insert( ctx,
		new GenSecLogUseractivity (userId, cmpId, subMenu, new Date() ));
   }
   ctx.getLocalContext().setPage(subMenu);
   ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // Set look
    if (null != cgihandler.getParameter("display_look"))
    {
	// The look named in the request is built into the GUI context before getLook() is read for the
	// style sheet and the body layout below.
	ctx.getGUIContext().buildLook(cgihandler.getParameter("display_look"));
    }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");

      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
		
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
  // Session timeout in seconds, with 1800 given to checkInt as the fallback value.
  int MAX_INACTIVE_INTERVAL = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
  // The warning comes one sixth of the timeout before expiry: with 1800 seconds, warnLimit is 300,
  // so the prompt fires after (1800-300)*1000 = 1,500,000 ms and says 300/60 = 5 minutes.
  int warnLimit = MAX_INACTIVE_INTERVAL/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Each timer value below repeats the same product; integer division means a timeout under
      // 360 seconds makes the message say 0 minutes.
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( warnLimit/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warnLimit/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (MAX_INACTIVE_INTERVAL-warnLimit)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 {
  // sb holds the finished breadcrumb table, and tempStr grows leftward as the loop climbs the menu
  // tree.
  StringBuffer sb = new StringBuffer();
  StringBuffer tempStr = new StringBuffer();
  // Starts from the current page's own menu; its colour scheme provides the separator image placed
  // between breadcrumb cells.
  TopMenu2 menu = ctx.getMenu(subMenu);
  String colorScheme = menu.getColorSchemeName();
  IColorScheme cScheme = ctx.getGUIContext().getColorScheme(colorScheme);
  sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  // The current page's cell is unlinked and takes the remaining width.
  tempStr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  tempStr.append("<b><font color='#111111'>");
  tempStr.append(menu.getMainPageName(ctx));
  tempStr.append("</font></b></td>");
  // build the breadcrumb path from the current page up to the top menu
  while (menu.getParentMenu() != null)
  {
    // Each pass prepends a linked cell and a separator for one ancestor, so a page C under B under
    // the top menu A reads A > B > C.
    menu = menu.getParentMenu();
    // Only the topmost menu shows its menu name; the other ancestors show their main page name.
    String tempStr1 = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
    // The old text is saved so it can be appended after the new ancestor cell, which keeps
    // ancestors to the left.
    StringBuffer tempStr2 = tempStr;
    tempStr = new StringBuffer();
    tempStr.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    tempStr.append(ctx.getPageURL(menu.getMainPageId()));
    tempStr.append("'><b><font color='#111111'>");
    tempStr.append(tempStr1);
    tempStr.append("</font></b></a></td>");
    tempStr.append("<td valign='middle'>");
    tempStr.append(cScheme.getSeparatorImgTag(ctx));
    tempStr.append("</td>");
    tempStr.append(tempStr2);
  }
  // The breadcrumb is later written into the parent frame's path_of_active_page element, so it is
  // built fully before that script is written.
  sb.append(tempStr);
  sb.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Only pages flagged for it register a link with the last-visited list of the left frame, and that
// frame is found by walking down through the nested top frames.
if (ctx.getPageAddFlag(subMenu))
{
	// The link HTML is escaped for JavaScript on output, because it goes inside a single-quoted
	// script string.
	String s1 = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
		ctx.getPageTitle(subMenu) +
		"</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(s1) );
      out.write("');\n           }\n        }\n    }\n");
}

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Writes the breadcrumb between double quotes in the script, so the table markup built above
      // uses only single quotes in its attributes.
      out.print( sb.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

	// Closes the header timing and opens the body timing, which is closed after the valid and
	// invalid branches meet.
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	// validate context
	if (ctx.isValid())
	{

      // Everything up to the matching else runs only for users who passed the access check.
      out.write("\n\n\n\n\n\n\n");

  ///////////////////////////////////////////////////////////////////////////
  //
  // Stage 1 - parse request and based on that define:
  //    - request attributes
  //    - ctrl list
  //    - data safe list
  //
  ///////////////////////////////////////////////////////////////////////////

  String doitKey = StringUtils.checkString(cgihandler.getParameter("doit"), "select_cmp");
  // On first entry doit is missing and defaults to "select_cmp"; the form's hidden field sends
  // "list" on submit. The depth defaults to 2 and the path filter to empty.
  int greaterThenLevel = StringUtils.checkInt(cgihandler.getParameter("max_slash_levels"), 2);
  String compPrefix = StringUtils.checkString(cgihandler.getParameter("doc_path_like"), "");

  // initialize controls
  // company selection
  GenSecCmpCompany[] companies = GenSecCmpCompanyTable.getAllOrderByTypeName(ctx);
  // Names and ids are added in the same order, so index i in both lists refers to the same
  // company.
  ArrayList allHeadersCmp = new ArrayList();
  ArrayList allKeysCmp = new ArrayList();
  for (int i = 0; i < companies.length; i++)
  {
    allHeadersCmp.add(companies[i].getCompanyName());
    allKeysCmp.add(companies[i].getCompanyId() + "");
  }

  // create controls
  SelectInputCtrl selectButton=new SelectInputCtrl(ctx, "cmp", allHeadersCmp, allKeysCmp, false, true);
  // Shows five rows at once and keeps the database order, which is by type then name.
  selectButton.setSize(5);
  selectButton.setSorted(false);

  // on first display initialize the control with all option values
  if (doitKey.equals("select_cmp"))
  {
    // On the first display every option value is passed to init as the control's starting value.
    selectButton.init(selectButton.getOptionValues());
  }

  // register all controls & their default values
  InputCtrl[] inputCtrlList = new InputCtrl[1];
  // The array holds the one company control, in the form that Form expects for its list of
  // controls.
  inputCtrlList[0] = selectButton;

  // register data user will enter at GUI in data safe
  Form dataSafe = new Form(ctx,
                           cgihandler, FORM_NAME, inputCtrlList);
  // The Form reads the request values into the controls; the list is then reread from the form so
  // the HTML below prints the controls the form holds.
  inputCtrlList = (InputCtrl []) dataSafe.getCtrls().toArray(new InputCtrl[0]);
  ButtonList buttonList = new ButtonList();

      // Posts back to this same page, so the next request takes the "list" branch.
      out.println("<form method=post name='"+FORM_NAME+"' action='"+
			  Tools.getURL(ctx, subMenu)+
			  "' onsubmit='return true;'>");
      out.println("<input type=hidden name=doit value=list>");
      out.println("<table cellspacing=0 cellpadding=0 border=0 style=\"border-style:solid; border-width:1; border-color:#343434\">");
    out.println("<tr bgcolor='#b4b4b4'>");
        out.println("<td><b>&nbsp;Select Companies&nbsp;</b></td><td bgcolor='#747474' width=1></td>");
        out.println("<td><b>&nbsp;Max Slash Levels&nbsp;</b></td><td bgcolor='#747474' width=1></td>");
        out.println("<td><b>&nbsp;Doc Path Like:&nbsp;</b></td>");
    out.println("</tr><tr bgcolor='#ffffff'>");
        out.println("<td>");
            // Prints the company select control through its toString, inside the first table cell.
            for (int j=0; j<inputCtrlList.length; j++) {
              out.println(inputCtrlList[j].toString());
            }
        out.println("</td><td bgcolor='#747474' width=1></td>");
        out.println("<td valign='top'>&nbsp;");
            // The depth field is refilled with the parsed integer, not with the raw text the user
            // entered.
            out.println("<input class=\"form\" type=text size=2 name=max_slash_levels value="+greaterThenLevel+">");
        out.println("&nbsp;</td><td bgcolor='#747474' width=1></td>");
        out.println("<td valign='top'>&nbsp;");
            // The path filter is echoed from user input inside a quoted attribute, so it goes
            // through escapeHtml first.
            out.println("<input class=\"form\" type=text size=30 name=doc_path_like value=\""+escapeHtml(compPrefix)+"\">");
        out.println("&nbsp;</td>");
    out.println("</tr></table>");
out.println("<br>");
    // The only button, the search image, submits FORM_NAME; it is printed later with the scroller
    // below the results.
    buttonList.addButton(
            UtilBean.getSubmitButton(ctx,
		    ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
		    FORM_NAME, true));
    // Read after the Form has applied the request, so it reflects the user's choice on a submit.
    String[] selectedCompanyIds = selectButton.getSelectedValues();

    TableBean table = null;
    // No query runs on the first display or when no company is selected; table stays null and no
    // results are printed.
    if (doitKey.equals("list") && selectedCompanyIds.length > 0)
    {
      // The Path column takes 85% of the width, and per the sort flags below it is the only
      // sortable column.
      String[] headers = {"Path", "Subtree Size (bytes)", "No Of Docs In Subtree", "Avg Doc Size In Subtree (bytes)"};
      String[] widths = {"85%","5%","5%","5%"};
      // The table gets the request and the page id along with the headers and widths, and receives
      // rows below.
      table = new TableBean(cgihandler, ctx, subMenu, "DocStore Size Distribution Statistics", headers.length, headers, widths, "");

      boolean[] sortColumns = {true, false, false, false};
      table.setSortColumns(sortColumns);

      // Every id is preceded by a comma; for ids 3 and 7 this gives ",3,7", and substring(1) turns
      // it into "3,7". The length check above means the buffer is never empty here.
      StringBuffer companyIdsList = new StringBuffer();
      for (int i = 0; i < selectedCompanyIds.length; i++)
      {
        companyIdsList.append("," + selectedCompanyIds[i]);
      }
      String companyIds = companyIdsList.substring(1);
      
      // now execute documents blob distribution queries
      String placeHolder = "@@";
      // The current placeholder starts at "1" and moves on once per depth level through
      // getCurrentPlaceHolder.
      String currentPlaceHolder = "1";
      // The query template is built once, with the "@@" marker, the company id list and the path
      // filter; each level then derives its own query from it.
      String blobDistQueryString = SQLConstJSP.getBlobDistQueryString(placeHolder, companyIds, compPrefix);
      // Starts true so that the first level always runs; after that it reflects whether the last
      // level returned rows.
      boolean thereAreExecutedQueries = true;

      // A default-locale DecimalFormat adds grouping, so 1234567 prints as "1,234,567" and an
      // average of 1536.25 as "1,536.25" in an English locale.
      NumberFormat nfNumber = new DecimalFormat();
      // one query per slash level until a level returns no rows
      for (int queryDeep = 1; (thereAreExecutedQueries) && (queryDeep <= greaterThenLevel); queryDeep++)
      {
        // Each level gets its own header row in the same table, so results from different depths
        // are kept apart.
        String[] levelHeaders = {"Number of Slash Levels: " + queryDeep, "Subtree Size (bytes)", "No Of Docs In Subtree", "Avg Doc Size In Subtree"};
        table.addHeader(levelHeaders);

        // Passes the current placeholder, the template, the marker and the depth as text to
        // produce the SQL for this level.
        String blobDistQueryToExecute = SQLConstJSP.getBlobDistQueryToExecute(currentPlaceHolder, blobDistQueryString, placeHolder, queryDeep + "");
        currentPlaceHolder = SQLConstJSP.getCurrentPlaceHolder(currentPlaceHolder);
        // Each row is read as path, subtree size, document count and average size, by column
        // position.
        String blobDistQueryResults[][] = ctx.getDBContext().executeQuery(blobDistQueryToExecute);
        // The loop ends at the first level with no rows; with a limit of 3, an empty level 2 means
        // level 3 is never queried. A limit of 0 or less runs no query at all.
        thereAreExecutedQueries = blobDistQueryResults.length > 0;
        if (thereAreExecutedQueries)
        {
          for (int line = 0; line < blobDistQueryResults.length; line++)
          {
            // Rows with a null or empty path are skipped, but they still count as returned rows
            // for the decision to continue.
            String sPath = StringUtils.checkString(blobDistQueryResults[line][0], "");
            if (!sPath.equals(""))
            {
              // Values that checkLong cannot parse fall back to 0 before formatting, so a bad cell
              // shows as "0" and does not stop the page.
              String sSubTreeSize = nfNumber.format(StringUtils.checkLong(blobDistQueryResults[line][1], 0L));
              String sDocNumber = nfNumber.format(StringUtils.checkLong(blobDistQueryResults[line][2], 0L));
              // The average is parsed as a double, so its fraction is kept and shown by the
              // formatter.
              String sAvgDocSize = nfNumber.format(StringUtils.checkDouble(blobDistQueryResults[line][3], 0d));
              String rowData[] = {sPath, sSubTreeSize, sDocNumber, sAvgDocSize};
              table.addRow(rowData);
              thereAreExecutedQueries=true;
            }
          }
        }
      }
      
      // Printed inside the form, so the table's sorting controls post through the same page.
      out.println("<p>");
      out.println(table.displayTable());
    }
    
    // The scroller from the current look holds the button list and is followed by the button list
    // itself and the end of the form.
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
    out.println(buttonList);
    out.println("</form>");
    // Outputs the TableBean's own form, outside the page form.
    out.println(TableBean.displayForm(ctx, cgihandler, subMenu, true));

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
		
	} else {

		// The access check marked the context invalid, so a privilege warning is shown in place of
		// the page body.
		out.println(ctx.getGUIContext().getLook().startParagraph(
				subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		// Makes the context valid again so that the next page this session visits runs its own
		// check from a clean state.
		ctx.setValid(true);
	}
  
  }
  
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // The browser works out its own elapsed time from initialTime, which was set in the page
      // head.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  try
  {
    // Any failure in stopping the timer or updating the timing statistics is only printed, so the
    // page footer is still written.
    c_timer.stop();
    out.println("sPerformance += \"[Server (ms): " + c_timer.getDiff() + "]\";");
    // Stores the server time under this page's id, next to the value printed into the page script.
    AustinPerformance.update(subMenu, c_timer.getDiff());
  } catch (Throwable t) {
    t.printStackTrace();
  }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
      out.write("       \n\n</body>\n</html>\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
    } catch (Throwable _e) {
      // By default the error output is a script that sends the top window to the static error
      // page.
      String errHtml = "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" +
      Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
      "</script>\n";
      try {
        // log anything that is not an AustinException
        if (!(_e instanceof AustinException)) {
            // AustinException failures are not logged here; any other throwable is logged with its
            // stack trace.
            Logger.getLogger("jsp.footer").error("Not an AustinException", _e);
        }
        // The stack trace is shown in place of the redirect only when exception_visible is "true"
        // and ctx.isAustin() holds.
        if ("true".equals(Configuration.getValue("exception_visible", ""))) {
          if (ctx.isAustin()) {
            CharArrayWriter ca = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(ca);
            _e.printStackTrace(pw);
            // The trace is captured as text through a CharArrayWriter so it can be handed to
            // showError as a string.
            errHtml = UtilBean.showError(ctx, ca.toString());
            pw.close();
          }
        }
      } catch (Throwable _et) {
        // keep the generic error page if the detailed one cannot be built
      } finally {
        // Runs in finally, so the redirect or error HTML is printed even when logging or building
        // the trace fails.
        out.println(errHtml);
      }
    } finally {
      try {
        // Runs after success or failure; the database context is cleaned before the timing dump
        // and the commit.
        ctx.getDBContext().cleanUp();

	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	// The timing dump is written inside a transaction and committed along with it.
	ctx.getDBContext().useTransaction();
	ctx.getPerfLog().dump();

    	ctx.getDBContext().commit();

      } catch (Throwable x) {
      // If cleanup, dump or commit throws, the transaction is rolled back and the failure logged,
      // and the page still finishes.
      ctx.getDBContext().rollback();
        x.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", x);
      } finally {
        // Cleaning up again in this finally releases database resources even when the commit or
        // the rollback failed.
        ctx.getDBContext().cleanUp();
      }
      // Pairs with registerJSP at the start of the page and runs whatever happened in the body.
      FuzaoThread.unregisterThread();
    }
    // Nothing more is written unless some code during the request set a forward URL in the GUI
    // context.
    if ((null == ctx) ||
        (null == ctx.getGUIContext()) ||
        (!ctx.getGUIContext().isJSPForwardSet())) {

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } else {
      String EXT_NORMAL = "";
      StringBuffer params = new StringBuffer("");
      // Forward parameters become a query string: the first pair is prefixed with "?" and the rest
      // with "&", so {a=1, b=2} gives "?a=1&b=2". Order follows HashMap iteration, and values are
      // appended as they are, without encoding.
      HashMap hashMap = ctx.getGUIContext().getJSPForwardParams();
      if ((null != hashMap) && (hashMap.size() > 0)) {
        int cnt = 0;
        for (Map.Entry obj : (Set<Map.Entry>) hashMap.entrySet()) {
          String key = (String) obj.getKey();
          String element = (String) obj.getValue();
          if (cnt == 0)
            params.append("?" + key + "=" + element + EXT_NORMAL);
          else
            params.append("&" + key + "=" + element + EXT_NORMAL);
          cnt++;
        }
      }
      // The buffered page output is dropped so that only the forward target is sent.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
    }
    } catch (Exception ex) {
      // A buffer size of 0 means the writer has no buffer, so there is nothing to clear before the
      // exception is handed on.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        // The page context sends the exception to the container's error handling.
        pageContext.handlePageException(ex);
      }
    } catch (Error err) {
      // Errors are thrown again unchanged, and any other throwable is wrapped in a
      // ServletException.
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
  } finally {
    // In every case, remaining output is flushed and the page context goes back to the factory
    // that supplied it.
    if (out instanceof JspWriterImpl)
    {
      ((JspWriterImpl)out).flush();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
