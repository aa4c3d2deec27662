/*
 * Renders the role administration page as a servlet. Each request finds or creates a
 * session-scoped AustinContext and sends unauthenticated users to the login page. It then checks
 * the page's view privilege, logs user activity and writes the HTML head, a session-timeout script
 * and a breadcrumb path. The body is either a warning or the RoleConsole table with its hidden
 * helper forms. Timing, the performance dump and database cleanup run in finally blocks, and a
 * forward URL stored in the GUI context is followed once the page has been written.
 */
package administration;

import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_console.role.RoleConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class sec_roles extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Set once by _jspx_init; nothing else reads or changes it.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests see a consistent flag; it only flips the flag and
   * does no other setup.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Page identifier shared by every lookup below: URLs, page id, titles, menus, privilege checks,
   * activity logging and performance records.
   */
  static int subMenu = 
      ResourceList
      .PAGE_OBJ_ADM_SEC_ROLES;
public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {



    // These start as null so the outer catch and finally can tell how far setup got before a
    // failure.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;


  try {

    _jspx_init();
    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // The arguments request a session, an 8192-byte buffer and auto-flush, so the session used for
    // locking below is never null and early output can still be cleared before a forward.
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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

   		// Disables browser and proxy caching so each visit re-runs the privilege checks and shows
   		// current role data.
   		response.setHeader("Pragma", "no-cache");
   		response.setHeader("Expires", "-1");
	    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" +austin.util.Const.CHARSET_VALUE); 
      out.write("\n");
 // create the context object 
      austin.context.AustinContext ctx = null;
      // Lookup and creation happen under the session lock so two concurrent requests of one
      // session cannot each create and store a different context.
      synchronized (session)
      {
         ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
         if (ctx == null)
         {
            try
            {
               // Loaded with this servlet's class loader; any failure is rethrown as a
               // ServletException and the page renders nothing.
               ctx = (austin.context.AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(),"austin.context.AustinContext"); 
            }
            catch (Exception pp_exception)
            {
               throw new ServletException(" Cannot create bean of class austin.context.AustinContext", pp_exception);
            }
            // Kept in session scope so later pages of the same session reuse the same context and
            // its security, locale and GUI state.
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
         }
      }

      out.write("\n");

// Unauthenticated users are forwarded to the login page. This exits before the inner try, so
// thread registration, performance logging and database cleanup are skipped, and only the outer
// finally runs.
if (!((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) 
{
   austin.appsvr.current.context.FuzaoRequest netRequest = new austin.appsvr.current.context.FuzaoRequest(request);
   
   // The validated request URI is stored as the forward target, so the GUI context holds where
   // this user was headed when login was demanded.
   String url = ctx.getGUIContext().validateGotoURL(netRequest.getRequestURI());
   ctx.getGUIContext().setJSPForwardURL(url);
   
      out.write("\n");
 // Clearing the buffered newlines first lets the forward succeed without committed output; the
 // return stops all further rendering.
 out.clear(); pageContext.forward(austin.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) +""); return; 
}

try 
{
   // Registers the current thread with this page's URL; the finally block below always unregisters
   // it.
   austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
   
   austin.appsvr.current.context.FuzaoRequest netRequest = new austin.appsvr.current.context.FuzaoRequest(request);
   
   // beginning of performance log
   ctx.getPerfLog().reset();
   // Reset first so entries from an earlier request in this session are dropped; the matching end
   // call sits in the finally block.
   ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
   
   // Set only when the view privilege is missing and the page is not on the exemption list.
   boolean bInvalid = false;
   
   // Check access privilege except for the no_privilege page
   // and the sign-out page
   if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
         !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
   {
       // These pages stay usable even when the view right is missing, so bInvalid remains false
       // for them.
       if (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
         && subMenu != ResourceList.PAGE_OBJ_RENDERER
         && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
         && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
       {         
      		 bInvalid = true;
       }   
   }
   
   // Austin-only pages are invalid for other users; pages whose id
   // starts with HELP_ are never invalidated
   if ((bInvalid || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) &&
       ctx.getPageId(subMenu).indexOf("HELP_") != 0)
   {
      // The invalid flag lives in the shared context; the body section reads it to show a warning
      // and then resets it.
      ctx.setValid (false);
   }

   ctx.getGUIContext().setCurrentSubMenu (subMenu);
   // Used below as the company for activity logging when the user is an Austin user.
   int ncompanyID = ctx.getCompanyId();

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

// Reset the timer object
AustinTimer atimer = new AustinTimer();

// Set locale in context - retrieve locale param from request
if (null != netRequest.getParameter("locale"))
{
	// The parameter has the form language_country_variant, and missing parts stay empty strings.
	String sLocale = netRequest.getParameter("locale");
	
	String sCountry = "";
	String sLanguage = "";
	String sVariant = "";

	// StringTokenizer merges adjacent delimiters. For example, "en_US" gives language en and
	// country US, "fr" gives only language fr, and "en__X" gives country X, not a variant.
	java.util.StringTokenizer st = new java.util.StringTokenizer(sLocale, "_");
	if (st.hasMoreTokens())
	{
		sLanguage = st.nextToken();
		if (st.hasMoreTokens())
		{
			sCountry = st.nextToken();
			if (st.hasMoreTokens())
			{
				sVariant = st.nextToken();
			}
		}
	}

	java.util.Locale l = new java.util.Locale(sLanguage, sCountry, sVariant);
	// Stored in the session context, so the chosen locale also applies to later pages until
	// another locale parameter arrives.
	ctx.getLocaleContext().setLocale(l);
}

// Bit 0 of the user's log flag enables activity logging. A flag of 3 gives 1 & 3 = 1 and logs; a
// flag of 2 gives 0 and skips.
if ((1 & ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag()) == 
   1)
{
   int iUserId = ((austin.security.interfaces.IUserData)
                 ctx.getSecurityContext()).getUserId();
   // Austin users are logged under the company held in the context; other users under their own
   // company.
   int nCompanyId = ctx.isAustin() ? ncompanyID : ((austin.security.interfaces.IUserData)
                 ctx.getSecurityContext()).getCompanyId();
   // Records one row per page view with the user, company, page id and the current time.
   austin.gendb.GenSecLogUseractivityTable.insert(ctx, new austin.gendb.GenSecLogUseractivity(iUserId,
      nCompanyId, subMenu, new java.util.Date()));
}

// The matching header timer is closed after the breadcrumb script and before the body begins.
ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// read display look
if (null != netRequest.getParameter("display_look"))
{
	// Applied before the look's stylesheet is printed further down, so a display_look parameter
	// takes effect on this same page.
	ctx.getGUIContext().buildLook(netRequest.getParameter("display_look"));
}

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( 
   			austin.menu.Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( 
         austin.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( 
		   austin.jspTools.UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( 
    ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( 
    austin.jspTools.UtilBean.getAppFont(ctx) );
      out.write("\n\n");

// d is the inactivity limit in seconds, with 30*60 = 1800 given as the fallback. diff, one sixth
// of it, is the warning lead time.
int d = austin.util.StringUtils.checkInt(
	austin.util.Configuration.getValue("max_inactive_interval"), 
	30*60);
// Example: with d = 1800, diff = 300, so the check fires after (1800 - 300) * 1000 = 1500000 ms
// and the prompt says 300 / 60 = 5 minutes. Integer division applies, so d = 1000 gives diff = 166
// and a prompt of 2 minutes.
int diff = d/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Seconds are multiplied by 1000 because the script compares against JavaScript millisecond
      // timestamps.
      out.print((d-diff)*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(diff/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((d-diff)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((d-diff)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((d-diff)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(diff/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((d-diff)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((d-diff)*1000);
      // IE4 clients submit the reset form into a hidden iframe; other clients use the small popup
      // built by resetTrigoSessionPopup.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((d-diff)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((d-diff)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( 
   austin.jspTools.UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// display path of module

StringBuffer pathHTML = new StringBuffer();
// Holds the breadcrumb cells built so far, from the current page outward to the root menu.
StringBuffer subPath = new StringBuffer();
   
austin.menu.TopMenu2 topMenu = ctx.getMenu(subMenu);

// The menu's colour scheme supplies the separator image placed between breadcrumb entries.
austin.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

pathHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

subPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
subPath.append("<b><font color='#111111'>");
subPath.append(topMenu.getMainPageName(ctx));
subPath.append("</font></b></td>");

// Walks up to the root menu, putting each parent's link and a separator in front of the previous
// cells. For a chain A > B > this page the result is A, separator, B, separator, this page.
while (null != topMenu.getParentMenu())
{
   topMenu = topMenu.getParentMenu();
   // The previous cells are kept aside so they can be appended after the new parent cell.
   StringBuffer tmpPath = subPath;
   // The root menu shows its own name; intermediate menus show their main page's name.
   String label = (null == topMenu.getParentMenu() ? topMenu.getName() : topMenu.getMainPageName(ctx));
   subPath = new StringBuffer();
   subPath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
   subPath.append(ctx.getPageURL(topMenu.getMainPageId()));
   subPath.append("'><b><font color='#111111'>");
   subPath.append(label);
   subPath.append("</font></b></a></td>");
   subPath.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
   subPath.append(tmpPath);
}

pathHTML.append(subPath);
pathHTML.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
// For pages flagged as addable, this page is registered as a recent link with the left frame's
// LastVisitedModule, if that frame chain exists.
if (ctx.getPageAddFlag(subMenu))
{
    // The link markup is passed through escapeForJS before being placed inside a single-quoted
    // JavaScript string.
    String extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";	
    

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print( austin.util.StringUtils.escapeForJS(extra));
      out.write("');\n           }\n        }\n    }\n");

}

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb markup built above uses single quotes for its own attributes so it can sit
      // inside this double-quoted script string, which replaces the parent frame's path element.
      out.print(pathHTML.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

   ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
   // Body timing ends after the else branch, so both the warning and the console output are
   // measured.
   ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

   // Validate the user for this functionality
   if (!ctx.isValid())
   {
      // Shown instead of the console when the privilege checks above cleared the valid flag.
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      // Restored to true because the flag is session state; otherwise later pages of the same
      // session would also be refused.
      ctx.setValid (true);
   }
   else
   {

      out.write("\n");
      out.write("\n\n");
// The console writes straight to this page's writer. startTableForm must come before display, and
// endTableForm must come after the back link is printed, so those fields land inside the console's
// form.
RoleConsole console = new RoleConsole(ctx, netRequest, out, subMenu);
console.startTableForm();
console.display();
// Adds a return link labelled " Administer Roles" to this page, carrying the console's parameters;
// its hidden fields are repeated in every helper form so target pages can link back.
BackLink backlink = new BackLink(netRequest).addNewLink(Tools.getURL(ctx, subMenu),  " Administer Roles",  console.getBackLinkParameters() );

      out.write("\n\n");
      out.print( backlink.getIntoForm());
      out.write("\n\n");

console.endTableForm();

      out.write("\n\n<!-- Additonnal form to view/modify and add a role -->\n<form method=\"post\" name=view_role_form action=\"");
      // Posts to the role security access page; obg_id carries the user's default object group id,
      // and the other hidden fields start empty.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=obg_id value='");
      out.print(((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId());
      out.write("'>\n<input type=hidden name=roleIDField value=''>\n<input type=hidden name=roleNameField value=''>\n<input type=hidden name=roleDescField value=''>\n<input type=hidden name=role_chkbox value=''>\n");
      out.print( backlink.getIntoForm());
      out.write("\n</form>\n\n</form>\n\n<!-- Additonnal form to display all users having a selected role -->\n<form method=\"post\" name=display_users_for_role_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE) );
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='display_users_for_role'>\n<input type=hidden name=role_id value=''>\n<input type=hidden name=role_name value=''>\n");
      out.print( backlink.getIntoForm());
      out.write("\n</form>\n\n<!-- Additonnal form to display the trigo applications associated with -->\n<!-- one role -->\n<form method=\"post\" name=custom_tools_map_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_TO_SCRIPT_MAP) );
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=role_id>\n<input type=hidden name=role_name>\n");
      out.print( backlink.getIntoForm());
      out.write("\n</form>\n\n");


   // The same button list feeds both the scroller and the plain button row printed after it.
   ButtonList buttons = console.getButtons();
   // Dispay the scroller
   out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));

   // Dispay the buttons
   out.println(buttons);

      out.write("\n\n");
      out.print( console.getJS() );
      out.write("\n\n");


// Comes after the console's script block, closing the body section.
console.displayReloadForm();

      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");


   } //end custom validation

   // Always reached after either the warning or the console output, matching the earlier body
   // begin.
   ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Display the performance at bottom of page...
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try 
{
   // Stopped after the body is rendered. The server time is printed into the client script and
   // recorded per page. Failures here are only printed so the footer is still written.
   atimer.stop();
   out.println("sPerformance += \"[Server (ms): " + atimer.getDiff() + "]\";");
   
   AustinPerformance.update(subMenu, atimer.getDiff());
}
catch (Throwable t) 
{
   t.printStackTrace();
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
catch (Throwable t) 
{
   // The default error output is a script that sends the whole window to the static error page.
   String res = 
	   "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
	   austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
	   "\"\n" + "</script>\n";
	   
   try 
   {
		// Only exceptions outside the AustinException hierarchy are logged here.
		if (!(t instanceof austin.error.AustinException))
		{
			austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		}

		// A full stack trace replaces the redirect only when exception_visible is "true" in the
		// configuration and the user is an Austin user.
		if (("true".equals(austin.util.Configuration.getValue("exception_visible", ""))) &&
			(ctx.isAustin()))
		{
		  // create a buffer that allows extension
		  CharArrayWriter cw = new CharArrayWriter(1000);
		  // The writer starts at 1000 characters and grows as needed for long stack traces.
		  PrintWriter pw = new PrintWriter(cw);
		  t.printStackTrace(pw);
		
		  res = austin.jspTools.UtilBean.showError(ctx, cw.toString());
		  pw.close();
		}
	}
    catch (Throwable x) 
    {
      // errors while building the error output are ignored
    } 
    finally
    {
      // In a finally block so the redirect script, or the error detail, is written even if
      // building the detail fails.
      out.println(res);
    }
}
finally
{
	try
	{
		// Ends any work left open by the page before a fresh transaction is opened just for the
		// performance data.
		ctx.getDBContext().cleanUp();
	  
		// Closes the overall page timer opened at the start of the inner try.
		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		// Before we commit, create a new transaction...
	  
		ctx.getDBContext().useTransaction();
	
		// Dump the performance data
		ctx.getPerfLog().dump();
		// Commits only the performance dump; any failure in this block rolls it back and is logged
		// instead of reaching the user.
		ctx.getDBContext().commit();
	}
	catch (Throwable tt)
	{
		// roll back the transaction if saving the performance data failed
		ctx.getDBContext().rollback();
		tt.printStackTrace();
		austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
	}
	finally
	{
		// Runs whether the dump succeeded or not, so the context never keeps an open transaction
		// between requests.
		ctx.getDBContext().cleanUp();
	}
	// Pairs with registerJSP; it also runs after an error page has been printed.
	austin.util.FuzaoThread.unregisterThread();
}

   
   // Url forwarding
   if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
   {
       // Builds a query string from the forward parameters. For {a=1, b=2} it yields "?a=1&b=2",
       // in the map's iteration order, with keys and values appended as given.
       StringBuffer param = new StringBuffer("");
    
       // what are the params to add to the url    
       java.util.HashMap hashParams = ctx.getGUIContext().getJSPForwardParams();
        
       // go through the hashmap and build the param list.
       if (null != hashParams && hashParams.size() > 0)
       {
          java.util.Set s = hashParams.entrySet();
          java.util.Iterator it = s.iterator();
          java.util.Map.Entry entry;
          int iParam = 0;
          while (it.hasNext())
          {
             entry = (java.util.Map.Entry) it.next();
             String key = (String)entry.getKey();
             String val = (String)entry.getValue();       
             if (iParam == 0)
             {
                param.append("?" + key + "=" + val + "");
             }
             else
             {
                param.append("&" + key + "=" + val + "");          
             }
             ++iParam;
          }
       }
 // Reached only after the inner finally has cleaned up the database. Clearing the buffer discards
 // this page's HTML so the forward target renders alone.
 out.clear(); pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + param.toString()); return; 
   }

      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");


  } catch (Exception e) {
      // Buffered output is discarded before the container's error handling runs; Errors are
      // rethrown as they are, and other throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
  } catch (Error e) {
    throw e;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Always flushes the writer and returns the page context to the factory, also after the early
    // returns for login and forwarding.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
