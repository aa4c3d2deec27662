/*
 * Serves an HTML page that shows, adds or edits one message queue: its name, description, protocol
 * and sync script. The single request method takes the per-session context and sends users who are
 * not logged in to the login page. It then checks page privilege and writes the header, the
 * session-timeout script and the breadcrumb. Next comes the body, which on a submit saves through
 * the queue manager and commits or rolls back, then renders the form table. A hidden "doit" field
 * carries the page mode from one post to the next. A finally block always cleans up the database
 * context and dumps the performance log, and a forward URL stored in the GUI context can then
 * redirect the request.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.MsgQueueProtocolEnum;
import austin.error.AustinException;
import austin.gendb.GenQueMquQueueTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.interpreter.util.ScriptManager;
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
import austin.web.webactions.gen.NewSpecWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.SelectInputCtrl;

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

import trigo_connectivity.interfaces.IMsgQueue;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class queue_detail extends HttpJspBase {
   /**
    * Page identifier used throughout the request as the key for the page URL, privilege check,
    * current menu, activity log entry, performance timer labels and the footer.
    */
   static int subMenu = ResourceList.PAGE_OBJ_QUEUE_DETAIL;
   static final String cvsHeader =
      "$" + "Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/queue_detail.jsp#1 $";
   static final String cvsTagName = "$" + "Name:  $";

	
	private boolean _jspx_inited = false;

	/**
	 * Only sets the init flag once; being synchronized keeps concurrent first requests from racing
	 * on the flag, and it is called at the start of every request.
	 */
	public final synchronized void _jspx_init() throws JasperException {
		if( !_jspx_inited ) {
			_jspx_inited = true;
		}
	}

   // Escapes text for use inside HTML attribute values and element content
   private static String escapeHtml(String text) {
      // Null passes through as null. Each of the five markup characters is replaced by its entity
      // and every other character is copied, so "a<b" becomes "a&lt;b".
      if (text == null) return null;
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
        throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        queue_detail page = this;

        try {

        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Arguments are the servlet, request, response, error page URL (empty), whether a session
        // is needed (yes), buffer size of 8192 characters and autoflush. The session flag matters
        // because the context below is stored in session scope.
        pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
	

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
// Prevent caching of page:
      response.setHeader( "Pragma", "no-cache" );
      response.setHeader( "Expires", "-1" );
      response.setHeader( "Cache-Control", "no-cache" );

      out.write("\n\n");
 // cache nothing 

      out.write("\n\n");
{ response.setContentType("text/html; charset="+Const.CHARSET_VALUE); }
      out.write("\n");
      AustinContext ctx = null;
      // Locking on the session means two concurrent requests from the same session cannot each
      // create and store their own context object.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
        // The first request of a session has no context yet, so one is instantiated by class name
        // and stored under "ctx" in session scope for later requests to reuse.
        if (ctx == null){ 
           try {
              ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
           }
           catch (Exception exc) {
               throw new ServletException (" Cannot create bean of class "+"austin.context.AustinContext", exc);
           }
           pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
        }
      }

      out.write("\n");
 // check if current user is not logged on yet
if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) {
   // The requested URI is validated and remembered as the forward target, so the user can be sent
   // back here after login.
   HttpServletRequest trigoRequest = new FuzaoRequest( request );
   String url = trigoRequest.getRequestURI();
   ctx.getGUIContext().setJSPForwardURL( ctx.getGUIContext().validateGotoURL( url ) );
   
      out.write("\n");
 // Buffered output must be discarded before forwarding, otherwise the forward would fail or mix
 // content; the return stops any further rendering.
 out.clear();

      pageContext.forward( Tools.getURL( ctx, 
                                            ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "" );
   return; 
} else {
   try {
      
 // Registers this page with the current thread; the matching unregisterThread call sits in the
 // inner finally so it runs however the body ends.
 FuzaoThread.registerJSP( ctx.getPageURL( subMenu ));

 FuzaoRequest trigoRequest = new FuzaoRequest( request ); 
			// Resets the performance log and opens the whole-page timer, which is closed in the
			// inner finally before the log is dumped.
			ctx.getPerfLog().reset();
			ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));


 // check if current user has privilege to access requested page
			boolean access = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
					  subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
					  ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) ;
			// Access becomes true when the page is one of the fixed pages present on every page,
			// or when the security context grants the page's "__view" action.
			access = access ||
				 // These links are part of every page, so allow access to them
				 subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
				 subMenu == ResourceList.PAGE_OBJ_RENDERER ||
				 subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
				 subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
			
			// Pages flagged as Austin-only are denied to contexts where isAustin is false, even
			// when access was otherwise granted.
			boolean trigoOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

			// A page whose id starts with "HELP_" is never marked invalid here. For other pages an
			// invalid context makes the body show a privilege warning instead of the queue form.
			if( (access == false || trigoOnly) &&
			    // exception for help: if user has access to one help page, 
			    // he should have access to all help page
			    ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
				ctx.setValid(false);
			}
			
			// Track where we are
			ctx.getGUIContext().setCurrentSubMenu(subMenu);
			// Company id from the context, used as the logged company when the user is an Austin
			// user.
			int orgId = ctx.getCompanyId();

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
      // initialTime records when the browser began parsing the page; the footer script subtracts
      // it to report client-side load time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


			/* Austin Performance */
			AustinTimer ftime = null;
			// Server-side timer started here and stopped in the footer; its difference is both
			// shown in the page script and fed into the performance statistics.
			ftime = new AustinTimer();
			
			// Setup User's locale
			if (null != trigoRequest.getParameter("locale")) {
			   String lang = "";
			   String ctry = "";
			   String vari = "";
			   String localeParam = trigoRequest.getParameter("locale");
			   // The "locale" parameter is split on underscores into language, country and
			   // variant, with missing parts left empty. For example "en_US" yields language "en",
			   // country "US" and variant "".
			   StringTokenizer st = new StringTokenizer(localeParam, "_");
			   if (st.hasMoreTokens()) { 
			      lang = st.nextToken();
			      if (st.hasMoreTokens()) { 
			         ctry = st.nextToken();
			         if (st.hasMoreTokens()) 
			            vari = st.nextToken(); 
			      }
			   }
			   ctx.getLocaleContext().setLocale(new Locale(lang, ctry, vari));
			}
			
			// print log into page loading log
            int logFlag = ((IUserData)ctx.getSecurityContext()).getLogFlag();
            // Only the lowest bit of the user's log flag is tested; when it is set, one activity
            // row recording user, company, page and current time is inserted for this page load.
            if ( (logFlag & 0x0001) == 1 ) { 
               int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
               int compId;
               // Austin users are logged against the context company id from above, while other
               // users are logged against their own company id from the user data.
               if (ctx.isAustin())
                  compId = orgId;
               else
                  compId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
               
               GenSecLogUseractivityTable.insert( ctx, 
                             new GenSecLogUseractivity( userId,
                                                        compId,
                                                        subMenu,
                                                        new Date()) );
            }
			// -- set current page in context, used to include header and sub-menu
			ctx.getLocalContext().setPage(subMenu);

			
			// Opens the header timer, which is closed just before the body timer starts.
			ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
 // set look, if exist display param in header
			if (null != trigoRequest.getParameter("display_look")) 
			   ctx.getGUIContext().buildLook(trigoRequest.getParameter("display_look"));

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");
       // JS code to handle session time out. "max_inactive_interval"
                                                       // is in sec and warning is 1/6 of it. 
		  int iMaxInactiveInterval = 
			  StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
			  // The timeout defaults to 1800 seconds when the setting is missing or not an
			  // integer. That gives warn_seconds = 300, a timer delay of (1800-300)*1000 = 1500000
			  // ms and a warning text of 300/60 = 5 minutes.
			  int warn_seconds = iMaxInactiveInterval/6; 

      // Both script branches compare the time since the last post to the delay. When it has been
      // reached they ask the user whether to reset the session by submitting a form to a blank
      // page; when it has not, they reschedule themselves for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warn_seconds/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warn_seconds/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      // Browsers where IE4 is true submit through a hidden iframe form written in place; all
      // others open a small popup window that carries its own form and confirm prompt.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((iMaxInactiveInterval - warn_seconds)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
			// Build the breadcrumb path of the current page from its menu ancestors
			StringBuffer path = new StringBuffer();
			// The breadcrumb is built from the innermost page outward. The current page is an
			// unlinked bold cell, and each ancestor is prepended as a linked cell plus a separator
			// image, so the cells end up ordered from the root down to the current page.
			StringBuffer pathHTML = new StringBuffer();
			TopMenu2 menu = ctx.getMenu(subMenu);
			IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
			path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
			pathHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
			pathHTML.append("<b><font color='#111111'>");
			pathHTML.append(menu.getMainPageName(ctx));
			pathHTML.append("</font></b></td>");
			while (null != menu.getParentMenu()) {
			   menu = menu.getParentMenu();

			   // The root menu, which has no parent, is shown by its own name, while intermediate
			   // menus are shown by their main page name. For a chain A, B, C with C current, the
			   // loop prepends B and then A, giving "A > B > C".
			   String name = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx));

			   StringBuffer oldPathHTML = pathHTML;
			   pathHTML = new StringBuffer();
			   pathHTML.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
			   pathHTML.append(ctx.getPageURL(menu.getMainPageId()));
			   pathHTML.append("'><b><font color='#111111'>");
			   pathHTML.append(name);
			   pathHTML.append("</font></b></a></td>");
			   pathHTML.append("<td valign='middle'>"+colorScheme.getSeparatorImgTag(ctx)+"</td>");
			   pathHTML.append(oldPathHTML);
			}	
			path.append(pathHTML);
			path.append("</tr></table>");

			
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  // For pages that may be bookmarked, the script hands this page's link and id to the left frame's
  // last-visited module. Every frame lookup is null-checked, so a page outside the expected
  // frameset simply skips it.
  if (ctx.getPageAddFlag(subMenu)) {
                        String bookmark_link = 
			   "<a class=popupMenu target=rightframe href=\"" +
			   ctx.getPageURL(subMenu) +
			   "\">" +
			   "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
			   + ctx.getPageTitle(subMenu) + 
			   "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS( bookmark_link ) );
      out.write("');\n           }\n        }\n    }\n");
  }
      // The finished breadcrumb table is written into the parent document's "path_of_active_page"
      // element when that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

			// Closes the header timer and opens the body timer; the body timer is closed after
			// either branch below.
			ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
			ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
			// False when the privilege check above marked the context invalid; in that case only
			// the warning paragraph is rendered.
			if( ctx.isValid()) {

      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");


				// Mode defaults to "add" when "doit" is absent. The other request fields fall back
				// to the table's default values, so a fresh add shows defaults in every field.
				String doit = StringUtils.checkString(
							trigoRequest.getParameter("doit"), "add");

       	int fqueue_id = StringUtils.checkInt(
							trigoRequest.getParameter("queueId"),
							GenQueMquQueueTable.QUEUE_ID_DEFAULT_VALUE );

				String queueName = StringUtils.checkString(
							trigoRequest.getParameter("queueName"),
							GenQueMquQueueTable.NAME_DEFAULT_VALUE);

				String queueDesc = StringUtils.checkString(
							trigoRequest.getParameter("queueDesc"),
							GenQueMquQueueTable.DESC_DEFAULT_VALUE);

				String protocol = StringUtils.checkString(
							trigoRequest.getParameter("queueProtocol"),
							GenQueMquQueueTable.PROTOCOL_DEFAULT_VALUE);

                String script = StringUtils.checkString(
                            trigoRequest.getParameter("queueSyncScriptPath"),
                            GenQueMquQueueTable.SYNC_SCRIPT_PATH_DEFAULT_VALUE);

				// Computed from the incoming mode before any of the reassignments below, so only a
				// "view" request renders read-only text without an editable form.
				boolean edit_enabled = !doit.equals("view");

				BackLink backLink = new BackLink(trigoRequest);

				ButtonList buttons = new ButtonList();
				buttons.addFirstButton(backLink.displayBackButton(ctx));

				// A submit either creates a queue, which captures its new id, or updates the queue
				// with the posted id. It then commits and switches the mode to "submit_edit", so
				// the next post of the same form updates the saved queue instead of adding a
				// duplicate.
				if( doit.equals("submit_edit") || doit.equals("submit_add") ) {

					try {
                  // Converts the posted protocol name into its enum value; a failure here is
                  // handled by the same catch that rolls back and shows a save error.
                  MsgQueueProtocolEnum queueProtocol =
                      MsgQueueProtocolEnum.getEnumFromDbName(protocol);
						if( doit.equals("submit_add") ) {
							fqueue_id = ctx.getQueueMgr().createMsgQueue(queueName, queueDesc, queueProtocol, script).getId();
						} else {
							ctx.getQueueMgr().updateMsgQueue(fqueue_id, queueName, queueDesc, queueProtocol, script);
						}
						ctx.getDBContext().commit();

						out.println(UtilBean.showResult(ctx, "Queue <b>" + escapeHtml(queueName) + "</b>" +
							(doit.equals("submit_add") ?  " successfully added" : " changes successfully saved") ));

						doit = "submit_edit";
					} catch( AustinException de ) {

						// Rolls back on any queue-manager failure, so a partial create or update
						// is not left in the transaction, and shows the error with the escaped
						// queue name.
						ctx.getDBContext().rollback();
						out.println(UtilBean.showError(ctx, "Queue " + escapeHtml(queueName) + " save failed",de));
					}

				} else if( doit.equals("add") ) {
					doit = "submit_add";

				} else if( doit.equals("view") || doit.equals("edit") ) {
               // View and edit load the stored queue and overwrite the request values with it. A
               // missing queue only shows an error and leaves the mode unchanged, so the form
               // still renders with the request values.
               IMsgQueue queue = ctx.getQueueMgr().getMsgQueueById(fqueue_id);
					if (null == queue) {  // the link is not valid
						out.println(UtilBean.showError(ctx, "Queue not found in the database"));
					} else {
                  queueName = queue.getName();
                  queueDesc = queue.getDesc();
                  protocol = queue.getProtocol().db;
                  script = queue.getSyncScriptPath();
						if( doit.equals("edit") ) doit = "submit_edit";
					}
				}

				// Collects the drop-down controls added below under the form name.
				Form form = new Form(ctx, "queue_detail_form");

				if( edit_enabled ) {
					out.println(NewSpecWA.getFormAndJS(ctx, backLink, true));
					out.println("<form method='post' name='queue_detail_form' action='" +
						Tools.getURL(ctx, subMenu) + "'>");

					// Hidden fields carry the next mode and the queue id into the next post,
					// together with the back-link state.
					out.println("<input type=hidden name=doit value='" + escapeHtml(doit) +
							"'><input type=hidden name=queueId value='" + fqueue_id +"'>" +
							backLink.getIntoForm());
				}

				TableBean table = new TableBean(trigoRequest, ctx, subMenu, "Queue Detail",
										    2, null, null, "");

				String [] input = new String [1];
				String [] data  = new String [2];
				String [] color = new String [] {"colspan=2"};

				data[0] = "Queue Name";
				data[1] = edit_enabled ? "<input type='text' name='queueName' size=60 value='" + escapeHtml(queueName) + "'>" : escapeHtml(queueName);
				table.addRow(data);

				data[0] = "Description";
				data[1] = edit_enabled ? "<textarea name='queueDesc' cols=60 rows=5 >" + StringUtils.getRidOfLessThan(queueDesc) + "</textarea>" : escapeHtml(queueDesc);
				table.addRow(data);

				data[0] = "Protocol";
            if (edit_enabled) {
               SelectInputCtrl protocolCtrl = null;
               protocolCtrl = MsgQueueProtocolEnum.newDropDown(ctx, "queueProtocol", protocol);
               form.addCtrl(protocolCtrl);
               data[1] = protocolCtrl.toString();
            }
            else {
               data[1] = escapeHtml(protocol);
            }
            table.addRow(data);

            ScriptManager scriptMgr = new ScriptManager(ctx);
            data[0] = "Script";
            // The script drop-down lists every path under the queue message processor scripts
            // directory. Each label is the name taken from its path and each value is the full
            // path, so the posted value is a full path that can be matched against the stored one.
            String[] scriptPaths = ctx.getDocStoreMgr().getSubTree(DirectoriesEnum.QMSG_PROCESSOR_SCRIPTS_DIR_ENUM.str);
            String[] scriptNames = new String[scriptPaths.length];
            for (int i=0;i<scriptNames.length;i++) {
               scriptNames[i] = StringUtils.getNameFromPath(scriptPaths[i]);
            }
            if (edit_enabled) {
               SelectInputCtrl scriptDdl = new SelectInputCtrl(ctx, "queueSyncScriptPath", scriptNames, scriptPaths);
               scriptDdl.setValue(script);
               // Including a none option lets a queue be saved without a sync script.
               scriptDdl.setNoneOptionIncluded(true);
               form.addCtrl(scriptDdl);
               data[1] = scriptDdl.toString();
            }
            else {
               data[1] = escapeHtml(script);
            }
            table.addRow(data);

				out.println(table.displayTable());

				out.println("<br><br></form>");

				if( edit_enabled )
				buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
					ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
				  "onclick='submit_queue_detail_form(); return false'", true));

			 	if( fqueue_id != GenQueMquQueueTable.QUEUE_ID_DEFAULT_VALUE ) {
            }

				// Renders the scroller area with the collected buttons: the back button first and,
				// in editable modes, the commit button that runs the client-side validation.
				out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
											out.println(buttons.toString());

      // Separate form that posts this queue's id to the message list page. The back link records
      // this page with its queueId, so the list can link back here.
      out.write("\n\n\n<form method='post' name='queue_message_list_form' action='");
      out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_QUEUE_MSG_LIST));
      out.write("'>\n<input type=hidden name=queue_id value='");
      out.print(fqueue_id);
      out.write("'>\n");
      out.print( backLink.addNewLink(
					Tools.getURL(ctx,subMenu), " Queue Detail", 
					"<input type=hidden name=queueId value='" + fqueue_id + "'>").getIntoForm() );
      // The client-side submit refuses an empty queue name by showing checkText's message instead
      // of posting the form.
      out.write("\n</form>\n\n\n<script language=\"JavaScript\">\n\n\nfunction submit_queue_detail_form()\n{\n    var f = document.queue_detail_form;\n    var s = checkText(f.queueName, \"Queue Name\");\n\n    if(s != \"\")\n    {\n        showError(s);\n        return;\n    }\n    f.submit();\n}\n\nfunction submit_queue_message_list_form()\n{\n    var f = document.queue_message_list_form;\n\n    f.submit();\n\n}\n</script>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

			} else {
				out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
				out.println("You do not have privilege to access this page.<br>");
				out.println(ctx.getGUIContext().getLook().endParagraph());

				// Restores validity after the warning so that the footer and bottom row are still
				// drawn for this request.
				ctx.setValid( true );  // that way footer will be drawn
			}
			ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stopping the timer appends server time to the performance script and records it in the page
// statistics; any throwable here is only printed so the footer still renders.
try {
   ftime.stop();
	out.println("sPerformance += \"[Server (ms): "+ftime.getDiff()+"]\";");
	/* Austin Performance Stats */
	AustinPerformance.update(subMenu, ftime.getDiff());
} catch (Throwable t) {t.printStackTrace();}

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
   } catch( Throwable t ) {
       // catch any errors and show error page instead
      String sret = "<script language=\"JavaScript\">\n" +
              "top.document.location.href = \"" +
               Tools.getURL(ctx,
                                   ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"   +
              "</script>\n";

      try {
          // Failures that are not AustinException are also logged with their stack trace under the
          // footer logger.
          if( !(t instanceof AustinException) ) {
              Logger.getLogger("jsp.footer").error("Not an AustinException",t);
          }

          if( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() ) {
              CharArrayWriter cw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(cw);
              t.printStackTrace(pw);

            sret = UtilBean.showError(ctx, cw.toString());

            pw.close();
          }
      } catch( Throwable ignored ) {
      } finally {
          // Printed in a finally block, so the error output is written even if building the
          // detailed version throws.
          out.println(sret);
      }
  } finally {

       // The database context is cleaned up first. The performance log is then closed and dumped
       // inside its own transaction, which is committed, or rolled back if anything fails, and
       // cleanUp runs once more in the finally.
       try {
           // Allways release database context
           ctx.getDBContext().cleanUp();

           ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
           ctx.getDBContext().useTransaction();
           ctx.getPerfLog().dump();
           ctx.getDBContext().commit();
       } catch( Throwable t ) {
           ctx.getDBContext().rollback();
           t.printStackTrace();
           Logger.getLogger("jsp.footer").error("Performance: rollback",t);
       } finally {
           ctx.getDBContext().cleanUp();
       }

      // Pairs with registerJSP above and runs after the database cleanup, whatever the outcome of
      // the page.
      FuzaoThread.unregisterThread();
    }
}

   // Check if page needs to be forwarded?
   if (null != ctx && null != ctx.getGUIContext() &&
       ctx.getGUIContext().isJSPForwardSet()) { 

 // Any parameters stored with the forward URL become a query string. The first gets "?" and the
 // rest "&", so {a=1, b=2} gives "?a=1&b=2", in the map's iteration order and without URL
 // encoding.
 StringBuffer sQryString = new StringBuffer(""); 
			// check if requested JSP url contains params, parse them, 
			// and pass them to the target url
			HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
			if (null != hmParams && hmParams.size() > 0) {
				int iCount = 0;
				Iterator it = hmParams.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry e = (Map.Entry)it.next();
					String sParamName = (String)e.getKey();
					String sParamVal = (String)e.getValue();
					if (iCount==0) { 
						sQryString.append("?"+sParamName+"="+sParamVal+"");
					} else { 
						sQryString.append("&"+sParamName+"="+sParamVal+"");
					}
					iCount++;
				}
			}

         // Output written so far is discarded so that the forward produces only the target page.
         out.clear();
         pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sQryString.toString());
         return;		 // forwarded to requested page
	}

      out.write("\n");
      out.write("\n");
      out.write("\n");
  } catch (Exception ex) {
    // Uncaught exceptions clear the buffer and go to the container's page-exception handling,
    // errors are rethrown unchanged, and any other throwable is wrapped in a ServletException.
    if (out != null && out.getBufferSize() != 0) out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error error) {
    throw error;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Always flushes buffered output and then returns the page context to the factory, including
    // after a forward or an exception.
    if (out instanceof JspWriterImpl) { ((JspWriterImpl)out).flush(); }
    if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
  }
 }
}
