/*
 * Serves the distribution page as a servlet. It makes sure a session context exists and sends
 * unauthenticated users to the login page. Otherwise it checks view rights, may change the locale
 * and log the visit, then writes the HTML head, the session time-out scripts and a breadcrumb
 * path. The body loads or resets a Distribution obtained from SessionBeanBasket using request
 * parameters, runs a commit or delete when the doit parameter asks for one, and renders four
 * select beans through a SelectBeanManager with commit and delete forms. Performance timers opened
 * at the start are closed in finally blocks, which also commit and clean up the database context,
 * and a forward URL set in the GUI context is followed last.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.ScriptBean;
import austin.context.AustinContext;
import austin.enum_.gen.LocModeEnum;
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
import austin.selectBeans.SelectDistributionDetails;
import austin.selectBeans.SelectDistributionName;
import austin.selectBeans.SelectDistributionType;
import austin.selectBeans.SelectScript;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.PersistUtils;
import austin.util.SessionBeanBasket;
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
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_connectivity.common.Distribution;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
*
* Main Distribution page.
*/
public class distribution extends HttpJspBase
{

	/**
	 * Page id used by every context, menu and security lookup below; being static, it is shared by
	 * all requests to this servlet.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION;		
    static final String	cvsHeader	= "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/distribution.jsp#1 $";
    static final String	cvsTagName  = "$Name:  $";						

    /**
     * Parameter name under which the chosen distribution types are read and saved through
     * PersistUtils.
     */
    static String DIST_TYPES_PARAM_NAME = "dist_types";

  public distribution( )
  {
  }

  private boolean _jspx_inited = false;

  /**
   * Only sets the flag on the first call; synchronized so concurrent first requests do not race on
   * it, and it does no other work.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request; all output goes through out, whose buffer lets out.clear discard the page
   * already written before a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException
  {


    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out 	= null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are no error page, session required, an 8192-character buffer and autoflush on.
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
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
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
 
    	// Forbid to cache the page in browser
		response.setHeader( "Pragma", "no-cache");
		response.setHeader( "Expires", "-1");
		response.setHeader( "Cache-Control", "no-cache");
		

      out.write("\n\n");
      out.write("\n\n");
 ((ServletResponse) response).setContentType("text/html; charset="+Const.CHARSET_VALUE); out.write("\n");

	AustinContext ctx = null;
	// Locking the session makes the get-or-create atomic, so two concurrent requests of one
	// session share a single AustinContext instead of each storing its own.
	synchronized (session)
	{
		ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null)
		{
			try
			{
				ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
			}
			catch (Exception e)
			{
				// The wrapped failure reaches the outer catch, which passes it to
				// handlePageException.
				throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
			}
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}


      out.write("\n");
// For an unauthenticated user, the validated request URI is stored as the GUI context's forward
// URL, the buffer is cleared and the request goes to the login page; the return skips the forward
// block at the end, while the outer finally still releases the page context.
if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
							{
								HttpServletRequest fr = new FuzaoRequest(request);
								String goto_url = fr.getRequestURI();
								goto_url = ctx.getGUIContext().validateGotoURL( goto_url );
								ctx.getGUIContext().setJSPForwardURL(goto_url);

								// Forward to the login page
								String url_to_displ = Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN );

								out.write("\n");
								out.clear();
								pageContext.forward( url_to_displ + "" );
								return;
							}
							else
							{
							try
							{
								// Register the page with the current thread
								String pageURL = ctx.getPageURL(subMenu);
								// Undone by FuzaoThread.unregisterThread in the finally block
								// below, whichever way the body ends.
								FuzaoThread.registerJSP( pageURL );

								FuzaoRequest fr = new FuzaoRequest(request);

								//reset performance data;
								ctx.getPerfLog().reset();
								// This page-level timer is ended in the finally block near the
								// end, after the header and body timers have been closed.
								ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );

								// True when the user lacks the page's __view action and the page
								// is neither the no-privilege nor the sign-out page.
								boolean fForbidToCreateGoodDataPages = 
                          					subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
								subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                  !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) +
                    "__view" ) );

					// False for four listed pages; both flags must be true for a missing right to
					// invalidate the page.
					boolean fForbidToCreateSecurityPage = 
					subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
					subMenu != ResourceList.PAGE_OBJ_RENDERER &&
					subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
					subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

								// Pages flagged by getPageAustinOnlyFlag are refused to users for
								// whom ctx.isAustin() is false, whatever their rights.
								boolean pageonly = ctx.getPageAustinOnlyFlag(subMenu) &&
												   !ctx.isAustin();

									// Help pages (page id beginning with "HELP_") are never marked invalid.
								if (((fForbidToCreateGoodDataPages && fForbidToCreateSecurityPage) || pageonly) && 
                    ( ctx.getPageId(subMenu).indexOf("HELP_") != 0 ))
								{
									// Takes effect in the body, which then shows a warning instead
									// of the distribution forms.
									ctx.setValid(false);
								}

								//set menu for current jsp
								ctx.getGUIContext().setCurrentSubMenu( subMenu );
								
								// Read here because the activity log below uses it when
								// ctx.isAustin() is true.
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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
		// Started here and stopped in the footer, so the reported server time covers locale
		// handling, logging, header and body.
		AustinTimer timer = new AustinTimer();

	String parameter;
	// A locale parameter such as en_US_WIN splits on underscores into language en, country US and
	// variant WIN; missing parts stay empty, so en alone gives new Locale("en", "", "").
	if (null != (parameter = fr.getParameter("locale")))
	{
		String language = "", country = "", variant = "";
		StringTokenizer tmp = new StringTokenizer(parameter, "_");
		if (tmp.hasMoreTokens())
		{
			language = tmp.nextToken();
			if (tmp.hasMoreTokens())
			{
				country = tmp.nextToken();
				if (tmp.hasMoreTokens()) variant = tmp.nextToken();
			}
		}
		ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
	}

	// Log the page view when the user's log flag is set
	if (1 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()))
    	{
      		// Only bit 0 of the flag counts: a flag of 3 logs (3 & 1 = 1), a flag of 2 does not.
      		// Users with ctx.isAustin() are logged against the context's company id, all others
      		// against their own.
      		int sc_user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
      		int sc_company_id = (ctx.isAustin()) ? (company_id) : (((IUserData)ctx.getSecurityContext()).getCompanyId());
      		GenSecLogUseractivityTable.insert( ctx
                	, new GenSecLogUseractivity( sc_user_id,
                                             sc_company_id,
                                             subMenu,
                                             new Date() )
                	);
    	}

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu) );
    // A display_look parameter rebuilds the look before its style sheet is printed a few lines
    // below.
    if( null != fr.getParameter("display_look") )
	ctx.getGUIContext().buildLook( fr.getParameter("display_look") );

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
      
	// warn the user one sixth of the session time-out before it expires
	int max_inactive_interval = StringUtils.checkInt( Configuration.getValue( "max_inactive_interval" ), 1800 );
	// With the default of 1800 seconds, warn_interval is 300, so the scripts below fire after
	// (1800 - 300) * 1000 = 1500000 ms and report 5 minutes (300 / 60); integer division means a
	// value under 360 reports 0 minutes.
	int warn_interval = (max_inactive_interval/6);


      // The emitted scripts compare the time since the last post with the threshold; once it is
      // reached they ask the user and submit an empty form to /blank.jsp, in a hidden iframe under
      // IE4 or in a small popup otherwise, and before that they reschedule themselves for the
      // remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( warn_interval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warn_interval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - warn_interval) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
      
	// path_html becomes a one-row table holding the breadcrumb, which the script below writes into
	// the parent frame's path_of_active_page element.
	StringBuffer path_html     = new StringBuffer();
	StringBuffer menu_strings  = new StringBuffer();
	TopMenu2        tm              = ctx.getMenu( subMenu );
	IColorScheme    cs              = ctx.getGUIContext().getColorScheme( tm.getColorSchemeName() );

    path_html.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );

    menu_strings.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    menu_strings.append("<b><font color='#111111'>");
    menu_strings.append(tm.getMainPageName(ctx));
	menu_strings.append("</font></b></td>");

	// Walks up from the current menu to the root, putting each parent in front as a link plus
	// separator, so a chain Root > Setup > Current reads Root, separator, Setup, separator,
	// Current. The root shows getName, the others getMainPageName, and only the current entry has
	// no link.
	while (tm.getParentMenu() != null)
	{
		tm = tm.getParentMenu();
	    String menuText = null == tm.getParentMenu() ? tm.getName() : tm.getMainPageName(ctx);
		// Keeps the cells built so far in s and starts a new buffer, so the parent's cell goes
		// before them.
		StringBuffer s = menu_strings;
		menu_strings = new StringBuffer();
		menu_strings.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		menu_strings.append(ctx.getPageURL(tm.getMainPageId()));
		menu_strings.append("'><b><font color='#111111'>");
		menu_strings.append(menuText);
		menu_strings.append("</font></b></a></td>");

		//append separator
		menu_strings.append("<td valign='middle'>"+ cs.getSeparatorImgTag( ctx ) +"</td>");
		menu_strings.append(s);
	}

    path_html.append( menu_strings );
	path_html.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages with the add flag, the script registers a link to this page with the left frame's
 // LastVisitedModule, but only if the frame nesting top.frames[0].frames[0].frames[0] and that
 // object exist.
 if (ctx.getPageAddFlag(subMenu)) { 
	StringBuffer sbLink = new StringBuffer();
	sbLink.append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">");
	sbLink.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
	sbLink.append(ctx.getPageTitle(subMenu)).append("</td></a>");
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // Escaped so the link's quotes survive inside the single-quoted JavaScript string.
      out.print( StringUtils.escapeForJS(sbLink.toString()) );
      out.write("');\n           }\n        }\n    }\n");
 } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path_html.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu) );

    ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu) );

 	// An invalid context gets only a warning; setValid(true) then resets the flag so it does not
 	// carry into the next request on the same context.
 	if( !ctx.isValid() )
		{
			out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );

			out.println("You do not have privilege to access this page.<br>");

			out.println( ctx.getGUIContext().getLook().endParagraph() );
			ctx.setValid(true);
		}
		else
		{

      out.write("\n");
      out.write("\n\n\n");



    // The company id is set before any load, commit or delete below touches dist.
    Distribution dist = SessionBeanBasket.getDistribution(ctx);
    dist.setCompanyId(ctx.getCompanyId());

   	ScriptBean s_bean = SessionBeanBasket.getScriptBean(ctx, 17);

	int sequence_number = -1;
	// Checks.checkDistId turns selected_distribution_id into the id; sequence and doit default to
	// "-1" when absent.
	int distribution_id = Checks.checkDistId(fr.getParameter("selected_distribution_id"));
	String fb_seq=StringUtils.checkString(fr.getParameter("sequence"), "-1");
	String doit=StringUtils.checkString(fr.getParameter("doit"), "-1");

	// get the selected distribution types and save them
	String dist_types_str = StringUtils.checkString( PersistUtils.getParameter(fr, ctx, null,  DIST_TYPES_PARAM_NAME)
		, "" );
	PersistUtils.saveParameter(ctx, null, DIST_TYPES_PARAM_NAME, dist_types_str);

	LocModeEnum[] dist_types = null;
	if( false == dist_types_str.equals(""))
	{
		// A value such as A|B|C gives three enums in that order; StringTokenizer skips empty
		// tokens, so A||B gives two. An empty string leaves dist_types null, which selects the
		// two-argument SelectDistributionType constructor.
		StringTokenizer st = new StringTokenizer(dist_types_str, "|");
		dist_types = new LocModeEnum[st.countTokens()];
		int i = 0;
		while( st.hasMoreTokens())
		{
			dist_types[i++] = LocModeEnum.getEnumFromDbName( st.nextToken() );
		}
	}

	// Without a valid id, dist is invalidated only when no sequence was posted; with a valid id,
	// it is reloaded from the database only for sequence 2 or 3. Any other combination keeps dist
	// as it was.
	if ( !Checks.isDistIdValid( distribution_id ) )
	{
		if( fb_seq.equals( "-1" ) )
		{
			dist.invalidate();
		}
	}
	else
	{
		if ( fb_seq.equals( "2" ) ||
			 fb_seq.equals( "3" ) )
		{
			dist.invalidate();
			dist.set( Distribution.getById( ctx, distribution_id ) );
		}
	}
	BackLink backLink = new BackLink(fr);

	// constuct form beans
	SelectDistributionName s_dist_name = new SelectDistributionName(ctx,dist);
	// All beans are built after dist is loaded or reset above, and each receives that same dist
	// object.
	SelectDistributionType s_dist_type = ( null == dist_types ) ?
			new SelectDistributionType(ctx,dist) : new SelectDistributionType(ctx,dist, dist_types);
	SelectDistributionDetails s_dist_details =
		new SelectDistributionDetails(ctx, dist, subMenu, backLink);

	SelectScript sel_script =
		new SelectScript(ctx, s_bean, 1 );

	// For doit=commit the details bean receives the request first, then dist is written; an
	// AustinException prints an error instead of the success message, and other exceptions reach
	// the outer catch.
	if (doit.equals("commit"))
	{
		try
		{
			s_dist_details.doSelect(fr);
			dist.commitToDb(ctx);
			out.println(UtilBean.showResult(ctx,"Commit Successful"));
    		Object redirect = null;
		}
		catch (AustinException e)
		{
			out.println(UtilBean.showError(ctx, "Failed to add Distribution"));
		}
	}
	else if( doit.equals( "delete" ) )
	{
		// Deletes by the posted id, then invalidates dist so it no longer stands for the removed
		// record.
		Distribution.deleteById( ctx, distribution_id );
		dist.invalidate();
	}

   //generate the managing object
    ISelectBean[] beans =
    {
		(ISelectBean)s_dist_name,
		(ISelectBean)s_dist_type,
		(ISelectBean)s_dist_details,
		(ISelectBean)sel_script,
     };

    SelectBeanManager  s_mng = new SelectBeanManager
       (ctx, fr, subMenu, " Distribution", "", false, beans);

	if( sequence_number > 0 )
	{
		s_mng.setSequence( sequence_number );
	}

	// fScript holds when the distribution type's enum num is 5; it decides both the script-path
	// commit and which bean is hidden.
	boolean fScript = ((austin.enum_.Enum)
		LocModeEnum.getEnumFromDbName(dist.getDistributionType()) ).num == 5;

	if( fScript )
	{
		// A non-empty sel_script_name becomes dist's path and is committed at once; an empty one
		// leaves dist untouched.
		String scr_file_name = StringUtils.checkString( fr.getParameter("sel_script_name"), "" );
		if( false == "".equals(scr_file_name ) )
		{
			try
			{
				dist.setPath(scr_file_name);
				dist.commitToDb( ctx );
				out.println(UtilBean.showResult(ctx,"Commit Successful"));
    				Object redirect = null;
			}
			catch (AustinException e)
			{
				out.println(UtilBean.showError(ctx, "Failed to add distribution", e));
			}
		}
	}


    // Exactly one of hideBean(2) and hideBean(3) runs, chosen by fScript.
    if( fScript )
    {
	    s_mng.hideBean(2);
    }
    else
    {
	    s_mng.hideBean(3);
    }

      // Posts doit=commit plus the back-link fields back to this page.
      out.write("\n\n<form method=post name=commit_form action=\"");
      out.print( Tools.getURL( ctx, subMenu ) );
      out.write("\" onSubmit='return true'>\n<input type=hidden name=doit value=commit>\n");
      out.print( backLink.getIntoForm() );
      out.write("\n</form>\n\n");
      out.print( s_mng.render(subMenu, "Distribution", "") );
      out.write("\n\n");
      out.write("\n\n");
 // With a valid id, the back button and the delete button share a table opened here and closed in
 // the second check below; otherwise only the back table is printed.
 if ( Checks.isDistIdValid(dist.getDistributionId() )){ 
      out.println("<table height='1' border=0 cellspacing=0 cellpadding=0><tr><td valign='top'>" + backLink.displayBackButton(ctx) + "</td><td>&nbsp</td>");
 }
 else 
 { 
      out.println(backLink.displayBackTable( ctx ));
 } 
      // Carries dist's own id, so the delete branch above removes the distribution currently
      // shown.
      out.write("\n\n<form method=post name=delete_form action=\"");
      out.print( Tools.getURL( ctx, subMenu ) );
      out.write("\" onSubmit='return true'>\n<input type=hidden name=doit value=delete>\n");
      out.print( backLink.getIntoForm() );
      out.write("\n<input type=hidden name=selected_distribution_id value='");
      out.print( dist.getDistributionId() );
      out.write("'>\n\n\n");
 if ( Checks.isDistIdValid(dist.getDistributionId() )){ 
      out.println("<td valign='top'>" + UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "delete_form", true) +
		 "</td></form></tr></table>");
 } 
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");




// end main pane fragment


      out.write("\n\n\n<!-- start footer -->\n\n");

		} //if( !ctx.isValid() ) else

    // Closes the body timer whether the body showed the warning or the forms.
    ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try
{
	// A failure while stopping or reporting the timer is only printed, so it cannot replace the
	// finished page with the error page.
	timer.stop();
	out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";" );
	AustinPerformance.update( subMenu, timer.getDiff());
}
catch( Throwable ex )
{
	ex.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
catch( Throwable exx )
{
	// Default error output: a script that sends the top window to the static error page.
	String errorPage = 
		"<script language=\"JavaScript\">\n" +
		"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + 
		"\"\n" +
		"</script>\n";
	try
	{
		// Only throwables that are not AustinException are logged here.
		if (!( exx instanceof AustinException ))
		{
			(Logger.getLogger("jsp.footer")).error("Not an AustinException",exx);
		}

		// When exception_visible is "true" and ctx.isAustin() is true, the stack trace is shown in
		// place of the redirect.
		if( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() )
		{
			CharArrayWriter str_w = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(str_w);
			exx.printStackTrace(pw);
			errorPage = UtilBean.showError(ctx, str_w.toString() );
			pw.close();
		}
	}
	catch (Throwable e)
	{
	}
	finally {
		// Printed in finally so error output is written even if logging or formatting the trace
		// fails.
		out.println(errorPage);  // should be last
	}
}
finally
{
	try
	{
		// Cleans up the database context, then closes the page timer and dumps the performance log
		// inside a transaction that is committed; any failure rolls it back and is logged.
		ctx.getDBContext().cleanUp() ;
		
		//dump performance
	    ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );
	    ctx.getDBContext().useTransaction();
    	ctx.getPerfLog().dump();
	    ctx.getDBContext().commit() ;
	}
	catch( Throwable ex )
	{
    	ctx.getDBContext().rollback();
    	ex.printStackTrace();
		Logger lg = Logger.getLogger("jsp.footer");
    	lg.error("Performance: rollback", ex);
	}
	finally
	{
		// Runs again after either the commit or the rollback.
		ctx.getDBContext().cleanUp() ;
	}

    FuzaoThread.unregisterThread();

  }
  }//end else
// Forward to the URL set in the GUI context, adding its parameters
if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
{
    // Runs once the page is done if code during the request set a forward URL; the entries of
    // getJSPForwardParams become a query string, so {a=1, b=2} gives ?a=1&b=2, in HashMap
    // iteration order, which is not fixed.
    StringBuffer add_parms = new StringBuffer("");
    HashMap jspParms = ctx.getGUIContext().getJSPForwardParams();
    if(null != jspParms && jspParms.size() > 0)
    {
        int j = 0;
        for (Iterator i=jspParms.entrySet().iterator(); i.hasNext(); j++)
        {
             Map.Entry entry = (Map.Entry) i.next();
             String key = (String)entry.getKey();
             String value = (String)entry.getValue();
             // j counts entries, so only the first takes ? and every later one takes &.
             if( j == 0 )
             {
                 add_parms.append( "?" + key + "=" + value + "" );
             }
             else
             {
                 add_parms.append( "&" + key + "=" + value + "" );
             }
        }
    }

    // Drops the page already buffered, so only the forward target's output is sent.
    out.clear();
    pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + add_parms.toString() );
}
else
{
      out.write("\n");
      out.write("\n");
      out.write("\n");
}
    } catch (Exception ex) {
      // Exceptions go to handlePageException after the buffered output is discarded; Errors are
      // rethrown unchanged, and other throwables are wrapped in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
      // Flushes the buffer and releases the page context on every exit, including the return after
      // the login forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
