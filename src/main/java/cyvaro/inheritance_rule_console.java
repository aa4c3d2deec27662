/*
 * Serves the inheritance rule console page: an HTML page with a table of inheritance rules and
 * buttons to create, edit and delete them. Each request gets or creates one AustinContext per
 * session. If sign-in is not valid, it forwards to the login page. Otherwise it checks view
 * rights, may switch the locale, logs user activity, and writes the head, the session-timeout
 * script, the breadcrumb trail and the body. The body hands the table to InheritanceRulesConsole
 * and the forms to the web-action classes, which all share one BackLink to this page. A finally
 * block closes the performance log inside a database transaction, and the request is then
 * forwarded if the GUI context holds a forward URL.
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditAttributeGroupWA;
import austin.web.webactions.gen.EditInheritanceRuleWA;
import austin.web.webactions.gen.NewInheritanceRuleWA;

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

import trigo_console.inheritance.InheritanceRulesConsole;
import trigo_console.interfaces.IConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * \file        inheritance_rule_console.java
 * \ingroup     trigo_content
 * \brief       Page Implementation.
*/

public class inheritance_rule_console extends HttpJspBase {

    /**
     * \brief page identifier.
     */
    static int subMenu = ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE;

    /*
     * \brief identifier to get RCS version information
     */
    static final String cvsHeader =
            "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/inheritance_rule_console.jsp#1 $"; //$NON-NLS-1$

    static final String cvsTagName =
            "$Name:  $"; //$NON-NLS-1$


       
//---------------------
// JSP IMPLEMENTATION
//---------------------

    private boolean _jspx_inited = false;

    /**
     * Only flips the init flag. The method is synchronized so the check and set happen as one step
     * when several request threads arrive at once.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if(!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    /**
     * Builds the whole response for one request. Output goes through the page context's buffered
     * writer, so until the buffer is flushed the two forwards below can still discard it. Any
     * Exception that reaches the outer catch goes to handlePageException.
     */
    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
            throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


      
//-----------------------
// INITIALIZE VARIABLES 
//-----------------------


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session and an 8192-character buffer with autoflush. The buffer is what
            // lets out.clear() drop already written text before pageContext.forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            // The servlet context and config are fetched, but the values are not kept.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();


      
//-------------------
// INCLUDE REGION 1
//-------------------

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");


  
//------------------------------
// INITIALIZE REGION 1 VARIABLES 
//------------------------------


      
//-------------------
// PAGE IMPLEMENTATION
//-------------------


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

    //-------------------
    // BEGIN PROCESSING 
	//-------------------

    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
// Replaces the content type set at the start with the configured charset. This must happen before
// the buffer is flushed to take effect.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

	// declaration of the context
	AustinContext ctx = null;

	  // code that guarantees the uniqueness of a context
synchronized (session) {
  // The lookup runs inside synchronized(session), so two requests from the same session cannot
  // each create a context and overwrite each other's attribute.
  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null) {
	try {
	  // Loads the class through this page's class loader. Any failure is turned into a
	  // ServletException, so the page never goes on with a null context.
	  ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	}
	catch (java.lang.Exception exc) {
	  throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
	}
	// Stored in session scope, so later requests in the session reuse this same context.
	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}

      out.write("\n");

    //--------------------------------------
    // If NOT valid signin via the EnterLogin Page
    //--------------------------------------	
    if (! ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
	{
      HttpServletRequest r = null;
	  // Wraps the raw request in a FuzaoRequest. The request URI is checked by validateGotoURL and
	  // stored as the GUI context's JSP forward URL before the login forward.
	  r = (HttpServletRequest) new FuzaoRequest(request);
      String p = ctx.getGUIContext().validateGotoURL(r.getRequestURI());
	  ctx.getGUIContext().setJSPForwardURL(p);

      out.write("\n");

	  // Drops buffered output, because a forward needs a response that is not yet committed. The
	  // return comes before the inner try, so the performance log, the commit and the thread
	  // unregister are skipped. Only the outer finally runs on this path.
	  out.clear();
	  pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
	  // GOTO JSP: enter_login.jsp	
      return;
	}

//--------------------------------------------


  
//--------------------------------------------
// INITIAL ACTION 
//--------------------------------------------
try {
	// Registers this page URL for the current thread. It is paired with
	// FuzaoThread.unregisterThread in the inner finally block.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest r = new FuzaoRequest(request);

	//------------------------------------------------------------------------------------
	// Initialisieren der Perfomance-Messungen
	//------------------------------------------------------------------------------------
	ctx.getPerfLog().reset();
	// Opens the whole-page timer. Its matching end call is in the finally block, so it closes even
	// when the page throws.
	ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

	//------------------------------------------------------------------------------------
	// Lookup der Rechte
	//------------------------------------------------------------------------------------
	boolean bNoRights = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
	   subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
	   !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
	   subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
	   subMenu != ResourceList.PAGE_OBJ_RENDERER &&
	   subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
	   subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

	//------------------------------------------------------------------------------------
	// Pruefen ob Page nur fuer Austin erlaubt ist
	//------------------------------------------------------------------------------------
	boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	
    // Die Help - Pages sind immer erlaubt
    if ((bNoRights || bAustinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
    {
        // Marks the context invalid. The body branch below then prints a warning in place of the
        // console and sets the flag back.
        ctx.setValid(false); // keine Berechtigung zum Betrachten der Seite
    }

	//------------------------------------------------------------------------------------
	// Einige Standard-Initialisierungen im Context
	//------------------------------------------------------------------------------------
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	// Used only for activity logging. It becomes the logged company id when the user is Austin.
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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


//------------------------------------------------------------------------------------
// Start: Performance
//------------------------------------------------------------------------------------

          AustinTimer timer = new AustinTimer();

          // (optionales) Setzen der Locale-Informationen des Aufrufers
          if (null != r.getParameter("locale"))
          {
              String l = r.getParameter("locale");
              String country = "";
              String language = "";
              String variant = "";

              StringTokenizer stl = new StringTokenizer(l, "_");
              if (stl.hasMoreTokens())
              {
                  language = stl.nextToken();	
                  if (stl.hasMoreTokens())
                  {
                      country = stl.nextToken();	
                      if (stl.hasMoreTokens())
                      {
                          variant = stl.nextToken();
                      }
                  }
              }

              ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
          }

          // Only bit 0 of the log flag counts. A flag of 3 logs (1 & 3 == 1), while a flag of 2
          // does not.
          if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
          {
             int iUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
             // Austin users are logged under the context's company; other users are logged under
             // their own company from the user data.
             int iCompanyExtId = (ctx.isAustin()) ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();

       GenSecLogUseractivity logaccess = new GenSecLogUseractivity(iUserId,
                                           iCompanyExtId,
                                   subMenu,
                                           new Date());

             // Inserts one activity row per view, with the user, company, page id and current
             // time.
             GenSecLogUseractivityTable.insert(ctx, logaccess);
          }             
	
	ctx.getLocalContext().setPage(subMenu);
	ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
	//------------------------------------------------------------------------------------

	//alternative Look-Auswahl
	if (null != r.getParameter("display_look")) {
			ctx.getGUIContext().buildLook(r.getParameter("display_look"));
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

	// The interval is in seconds, with a fallback of 30 minutes (1800) given to checkInt. The
	// warning comes one sixth earlier. For example, 1800 gives a warning time of 300, a script
	// timer of (1800 - 300) * 1000 = 1500000 ms, and a message of 300 / 60 = 5 minutes. Integer
	// division drops remainders, so an interval of 100 prints 0 minutes.
	String s = Configuration.getValue("max_inactive_interval");
	int iInactiveInterval = StringUtils.checkInt(s, 60 * 30);
	int iWarningTime = iInactiveInterval / 6;

      // In the emitted script, IE4 submits a reset form into a hidden iframe, and other browsers
      // open a small popup that asks and submits. If the last post was too recent, both versions
      // reschedule themselves for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( iWarningTime / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( iWarningTime / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (iInactiveInterval - iWarningTime) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


	// URL Baum fuer eine Navitation von unten nach oben basteln
	StringBuffer navigator = new StringBuffer();
	// temp starts as the current page's cell, with no link and 100% width. Each loop pass wraps it
	// with a linked parent cell in front.
	StringBuffer temp = new StringBuffer();

    TopMenu2 menu = ctx.getMenu(subMenu);
    // The color scheme comes from the page's own menu, read before the loop reassigns menu to its
    // parents.
    IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

	navigator.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	temp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	temp.append("<b><font color='#111111'>");
	temp.append(menu.getMainPageName(ctx));
	temp.append("</font></b></td>");

	// Walks up the menu chain, placing each parent's link and a separator before the cells built
	// so far. For chain A > B > C on page C, temp ends as A, sep, B, sep, C. The topmost menu
	// shows getName(), and the others show their main page name.
	while (menu.getParentMenu() != null)
	{
		menu = menu.getParentMenu();
		String name = ((null == menu.getParentMenu())? menu.getName() : menu.getMainPageName(ctx));
		// Holds the cells built so far, so they can be appended after the new parent cell.
		StringBuffer rt = temp;
		int pageId = menu.getMainPageId();
		temp = new StringBuffer();
		temp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		temp.append(ctx.getPageURL(pageId));
		temp.append("'><b><font color='#111111'>");
		temp.append(name);
		temp.append("</font></b></a></td>");
		temp.append("<td valign='middle'>"+ scheme.getSeparatorImgTag(ctx) +"</td>");
		temp.append(rt);
	}

	navigator.append(temp);
	navigator.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

   // For pages with the add flag, the script passes this page's id and a JS-escaped popup link to
   // addLink on the left frame's LastVisitedModule. It checks each frame along the way and does
   // nothing if one is missing.
   if (ctx.getPageAddFlag(subMenu))
   {
      String title = ctx.getPageTitle(subMenu);
      String link = new StringBuffer()
          .append("<a class=popupMenu target=rightframe href=\"")
          .append(ctx.getPageURL(subMenu))
          .append("\">")
	  .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
          .append(title)
          .append("</td></a>").toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(link) );
      out.write("');\n           }\n        }\n    }\n");

   }

      // The finished breadcrumb HTML is written into the parent document's path_of_active_page
      // element, but only if that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( navigator.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");


	//------------------------------------------------------------------------------------
	// ENDE: Performance
	//------------------------------------------------------------------------------------
	ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
	// The header timer is closed here and the body timer opened, so the two parts are measured
	// separately inside the whole-page timer.
	ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

    // A warning replaces the console when view rights are missing. setValid(true) afterwards keeps
    // the flag from carrying over to the next page this session shows.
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

	// The BackLink comes from the request, and the button list starts with its back button.
	BackLink backlink = new BackLink(r);
	ButtonList buttonList = new ButtonList();
	buttonList.addButton(ctx, backlink);

	//--- construct and display the console table
	IConsole tableBean = new InheritanceRulesConsole(ctx, r, out, subMenu);
	tableBean.startTableForm(true);
	tableBean.display();
	out.write(backlink.getIntoForm());
	tableBean.endTableForm();

	// back link to this page, handed to the action pages
	BackLink consoleLink = backlink.addNewLink(Tools.getURL(ctx,subMenu), "Inheritance Rule Console", "");

	// The New button is added after the back button, so it comes second in the scroller.
	buttonList.addButton(new NewInheritanceRuleWA(ctx).getSubmit(true));

            // The delete button appears only when the table has rows. Its onclick calls the del()
            // script written further down.
            if (tableBean.getTotalRows() > 0) {
				/*
				 * delete button
				 */
                buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
                                ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                "onclick='del(); return false;'", true));
            }

            /*
             * DRAW SCROLLER
             */    
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList)); 

      out.write("\n\n");
      out.print( buttonList );
      out.write("\n\n");
      out.print( NewInheritanceRuleWA.getFormAndJS(ctx, consoleLink) );
      out.write("\n");
      out.print( EditInheritanceRuleWA.getFormAndJS(ctx, consoleLink) );
      out.write("\n");
      out.print( EditAttributeGroupWA.getFormAndJS(ctx, consoleLink) );
      // The script's del() makes sure at least one del_grp_ids checkbox is checked and asks for
      // confirmation. It then sets the form's doit field to 'del' and submits table_bean_form.
      out.write("\n\n<script language=JavaScript>\n    function del()\n    {\n        var f = document.table_bean_form;\n        if (checkAtLeastOneCheckBoxIsCheckedOrPopError(f.del_grp_ids, \"Please check one or more Inheritance Rules to delete\"))\n        {\n            if (confirm('Are you sure you want to delete the selected Inheritance Rules?'))\n            {\n                f.doit.value='del';\n                f.submit();\n            }\n        }\n    }\n</script>\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

// close else (if ctx.isValid())
	    }

	//------------------------------------------------------------------------------------
	// ENDE: Performance
	//------------------------------------------------------------------------------------
	ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try {
        // The timer covers the time since it was created after the header scripts. Server
        // milliseconds are added to the client-side sPerformance string and to AustinPerformance.
        // Any failure here is only printed, so it cannot send the page to the error handler.
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, timer.getDiff());
    } catch (Throwable pt) {
        pt.printStackTrace();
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

} catch (java.lang.Throwable t) {
    // By default the error output is a script that sends the top window to the static error page.
    // For Austin users, when exception_visible is "true", it is replaced by a stack trace view.
    String mc = "<script language=\"JavaScript\">\n"
        + "top.document.location.href = \""
        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"
        + "</script>\n";
    try {
        // Don't report AustinExceptions
        if (!(t instanceof AustinException)) {
            // AustinException is left out of the log; every other Throwable is logged with its
            // stack trace.
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Not an AustinException", t);
        }

        // Do we show the exception or not?
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            CharArrayWriter exceptionWriter = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(exceptionWriter);
            t.printStackTrace(pw);

            mc = UtilBean.showError(ctx, exceptionWriter.toString());

            pw.close();
        }
    }
    catch (Throwable tt) {
        // ignore
    }
    finally {
        // Runs even if the logging or stack-trace code throws, so some error output is always
        // written.
        out.println(mc);
    }
}
finally {
    try {
        // First cleans up the database context, then closes the page timer and dumps the
        // performance log inside a transaction that is committed. If this fails, it is rolled back
        // and logged, and the finally cleans up once more.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
    } catch (Throwable t) {
        ctx.getDBContext().rollback();
		t.printStackTrace();
        Logger logger = Logger.getLogger("jsp.footer");
        logger.error("Performance: rollback", t);
    }
    finally {
        ctx.getDBContext().cleanUp();
    }

    // Undoes the thread registration made at the top of the inner try, on both normal and error
    // paths.
    FuzaoThread.unregisterThread();
}


    // --------------------------------------------
    // BEGIN AUTOMATED REDIRECT
    // --------------------------------------------
      out.write("\n");
      out.write("\n");
      out.write("\n");


    /* Hole Forward URL */
    if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
        return;

    
    //  Parameter mit uebergeben
    StringBuffer additionalParameters = new StringBuffer("");
    // Builds the query string: the first entry is prefixed with "?" and each later one with "&".
    // For example, {id=5, mode=edit} gives "?id=5&mode=edit". Entries follow HashMap iteration
    // order.
    HashMap additionalParametersHash = ctx.getGUIContext().getJSPForwardParams();
    if (null != additionalParametersHash && additionalParametersHash.size() > 0)
    {
            int count = 0;
                   Iterator i = additionalParametersHash.entrySet().iterator();
            
            while(i.hasNext())
            {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
            
            if (count++ == 0)
            additionalParameters.append("?"+key+"="+value+"");
            else
            additionalParameters.append("&"+key+"="+value+"");
        }
    }

    // Go to page 
	out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + additionalParameters.toString());
    // --------------------------------------------
    // END AUTOMATED REDIRECT
    // --------------------------------------------


        } catch (Exception t) {
            // Clears whatever is still in the buffer and hands the exception to the page context.
            // The finally then flushes the writer and releases the page context on every path.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl)out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
