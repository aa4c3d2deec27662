/*
 * Serves an administration page that shows a script-editing view inside the application's frame
 * layout. Each request runs through _jspService. It gets or creates the session-scoped
 * AustinContext and sends unauthenticated users to the login page. It then checks view privilege,
 * applies optional locale and look parameters, logs user activity, and writes the HTML head,
 * session-timeout scripts and breadcrumb path before handing the body to EditScriptHelper.display.
 * Failures become a redirect script to a static error page, and the database context is committed
 * or rolled back and cleaned up in the finally block. A forward URL set in the GUI context during
 * the request takes over the response at the end.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.EditScriptHelper;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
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

public class edit_script extends HttpJspBase {
           
	




  /**
   * Identifies this page in every context lookup (URL, page id, title, menu, flags), and doubles
   * as the user activity code and the performance key.
   */
  static int subMenu = ResourceList.PAGE_OBJ_EDIT_SCRIPT;
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/edit_script.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
	private boolean _jspx_inited = false;
	
    /**
     * Only sets the flag, so running it more than once when two requests race past the
     * unsynchronized check is harmless.
     */
    public final synchronized void _jspx_init() throws JasperException {
		_jspx_inited = true;
    }

	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;


		try {
			if (!_jspx_inited) {
				_jspx_init();
			}
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// Session enabled, 8192-byte buffer, autoflush on; out.clear() before each forward
			// only works while nothing in this buffer has been flushed yet.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;


      out.write("\n");
		out.write("\n\n");
		out.write("\n\n");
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
		out.write("\n");








									{

	// disable page caching
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

		out.write("\n\n");
		out.write("\n\n");
		// Replaces the ISO-8859-1 content type set earlier with the configured charset; the later
		// call takes effect because the response is still uncommitted.
		response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
		out.write("\n");

    AustinContext ctx = null;
		// Locking the session keeps two concurrent requests of one session from each creating a
		// context and one overwriting the other.
		synchronized (session) {
				ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null) {
					try {
						// The bean is loaded by class name through this class's loader, and any
						// failure is rethrown as ServletException.
						ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
				} catch (Exception e) {
						throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
					}
				pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
		}
		out.write("\n");

	// Remembers the requested URI as the forward URL so login can return here, clears the buffer
	// and forwards to the login page; the return skips the inner try, so none of its cleanup runs
	// for this request.
	if (!ctx.getSecurityContext().isValid())
	{		HttpServletRequest httpServletRequest = new FuzaoRequest(request);
			ctx.getGUIContext().setJSPForwardURL(ctx.getGUIContext().validateGotoURL(httpServletRequest.getRequestURI()));
		out.write('\n');
		out.clear();
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)
     + "" );
		return;		
	}

		
	try
	{
	// Paired with FuzaoThread.unregisterThread in the inner finally block.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	
	FuzaoRequest request_wrapper = new FuzaoRequest(request);
	
	// The overall "Page::" timing opened here is closed in the finally block before the log is
	// dumped.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	
	boolean bad;
	// True when the user lacks the "<pageId>__view" object action, except on the no-privilege and
	// sign-out pages, which must stay reachable.
	bad = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE 
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT 
		&& !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

	boolean bad_austin;

	//skip all this check for certain pages/companies
	bad &= subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

	bad_austin = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
	
	// Page ids beginning with "HELP_" are never marked invalid; otherwise an invalid context makes
	// the body show a warning instead of the editor.
	if ((bad || bad_austin) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
	{
		ctx.setValid(false);
	}
	
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
	int nCompanyId = ctx.getCompanyId();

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
		AustinTimer timer = new AustinTimer();
		
    // Splits the locale parameter on underscores: "en_US" gives ("en","US",""), "fr" gives
    // ("fr","",""); StringTokenizer skips empty tokens, so "_US" yields language "US".
    if (null != request_wrapper.getParameter("locale"))
    {
      String ls = request_wrapper.getParameter("locale");
      String country = "";
      String language = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(ls, "_");
      
      if (st.hasMoreTokens())
      {
        language = st.nextToken();
        if (st.hasMoreTokens())
        {
          country = st.nextToken();
          if (st.hasMoreTokens())
            variant = st.nextToken();
        }
      }
      ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }		
    
    

			// Only bit 0 of the log flag enables activity logging; Austin users are logged under
			// the context company, others under their own security-context company.
			if (0x01 == (ctx.getSecurityContext().getLogFlag() & 0x01))
			{
				int nUserId           = ctx.getSecurityContext().getUserId();
				int iUserActivityCode = subMenu;
				int nLogCompanyId     = ctx.isAustin() ? nCompanyId : ctx.getSecurityContext().getCompanyId();
				GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(nUserId, nLogCompanyId, iUserActivityCode, new Date()));
			}		
			
			ctx.getLocalContext().setPage(subMenu);

	// Header timing closes after the breadcrumb script is written, and body timing then starts.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                                                                                        // Must run before the stylesheet is printed, because
                                                                                        // that output reads the look this call builds.
                                                                                        if (null != request_wrapper.getParameter("display_look"))                       
  {
    ctx.getGUIContext().buildLook(request_wrapper.getParameter("display_look"));
  }  
		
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



        // Timeout is in seconds, with 1800 as the default passed to checkInt. The warning comes
        // one sixth before expiry: 1800 gives warn 300, so the timer fires after 1,500,000 ms and
        // the prompt says 5 minutes. Integer division can make the minute figure zero for short
        // intervals.
        int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        int warn_interval =  max_inactive_interval / 6;
        
		// IE4 browsers reset the session by submitting a hidden form into an invisible iframe,
		// others through a small popup window. If the timer fires early, it is rescheduled for the
		// remaining time minus timeSinceLastPost.
		out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
		out.print(warn_interval/60);
		out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
		out.print(warn_interval/60);
		out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
		out.print((max_inactive_interval-warn_interval)*1000);
		out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
		out.print(UtilBean.getToolbarPos(ctx));
		out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");




		// The breadcrumb is built from the current menu upward. Each parent's link and separator
		// are prepended to the earlier pieces, so the final order runs from the top menu down to
		// this page.
		StringBuffer pathHtml = new StringBuffer();	
		StringBuffer pathPart = new StringBuffer();

		TopMenu2 currentMenu = ctx.getMenu(subMenu);
		IColorScheme c = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

		pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

		// Add last link
		pathPart.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		String sPageName = null;
		// The current page's cell is bold text without a link and takes the remaining table width.
		sPageName = currentMenu.getMainPageName(ctx);
		pathPart.append("<b><font color='#111111'>");
		pathPart.append(sPageName).append("</font></b></td>");
		
		while (currentMenu.getParentMenu() != null)
		{						
			currentMenu = currentMenu.getParentMenu();

			sPageName = null;
			// The topmost menu shows its own name; intermediate menus show their main page name.
			// For a chain Root > Admin > this page the result is Root link, separator, Admin link,
			// separator, bold page name.
			if (null == currentMenu.getParentMenu())
			{
				sPageName = currentMenu.getName();
			}
			else
			{
				sPageName = currentMenu.getMainPageName(ctx);
			}			

			// Keeps the pieces built so far so they can be appended after the new parent cell.
			StringBuffer ptmp = pathPart;
			pathPart = new StringBuffer();
			
			// Add link
			pathPart.append ("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='").append(ctx.getPageURL(currentMenu.getMainPageId())).append("'><b><font color='#111111'>").append(sPageName).append("</font></b></a></td>");

			// Add bullet
			pathPart.append("<td valign='middle'>").append(c.getSeparatorImgTag(ctx)).append("</td>");

			// Tack on earlier pieces
			pathPart.append(ptmp);
		}
		// concat all the parts of the primary path 
		pathHtml.append(pathPart);

		pathHtml.append("</tr></table>");




		out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, the page is registered as an anchor in the left frame's
// LastVisitedModule list. Each frame in the chain is null-checked, so the script does nothing
// outside the expected frameset.
if (ctx.getPageAddFlag(subMenu))
{
	StringBuffer sb = new StringBuffer();
	sb.append ("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">");
	sb.append ("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>");



		out.write("\n   page_bookmark_mylinks_submenu_id = '");
		out.print(ctx.getPageId(subMenu));
		out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
		out.print(subMenu);
		out.write("', '");
		// The anchor HTML is escaped for JavaScript because it is embedded in a single-quoted
		// string literal.
		out.print(StringUtils.escapeForJS(sb.toString()));
		out.write("');\n           }\n        }\n    }\n");

}


		// Pushes the breadcrumb into the parent window's path_of_active_page element when that
		// element exists.
		out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
		out.print(pathHtml.toString());
		out.write("\";\n    }\n}\n\n</script>\n\n");

	      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	
	// The privilege warning replaces the editor, and the flag is reset so later requests in the
	// same session start valid again.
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
		out.write("\n\n\n");

	// The helper writes the page body directly to this request's writer, using the wrapped request
	// for its parameters.
	new EditScriptHelper(ctx, request_wrapper, out, subMenu).display();

		out.write("\n\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n\n\n<!-- start footer -->\n\n");

	}
	        
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

		out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Server time is appended to the client-side sPerformance string and recorded per page; any
// failure here is only printed so the footer still renders.
try
			{			
				
				timer.stop();
				out.println("sPerformance += \"[Server (ms): " + (timer.getDiff()) + "]\";");
	            AustinPerformance.update(subMenu, timer.getDiff());
            }
			catch(Throwable t)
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
		// The default response for any failure is a script sending the top window to the static
		// error page. It is replaced by an on-page stack trace only when exception_visible is
		// "true" and the user is an Austin user.
		String redirect_script = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" + "</script>\n";
	
		try
		{
			// Only unexpected exceptions are logged to "jsp.footer"; AustinException is treated as
			// an ordinary business fault.
			if (!(t instanceof AustinException))
			{
                // if it was not a problem but just a business logic fault -
                // AustinException and not other serious java exception like
                // NullPointer - list the stack trace
                Logger l = Logger.getLogger("jsp.footer");
                l.error("Not an AustinException", t);
            }
			
			if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
				CharArrayWriter cw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(cw);
				t.printStackTrace(pw);
				redirect_script = UtilBean.showError(ctx, cw.toString());
				pw.close();
			}
		}
		catch (Throwable ignore)		
		{
			
		}
		finally 
		{
			// Printed even if logging or building the error view throws, because the inner catch
			// swallows those errors.
			out.println(redirect_script);
		}
	} 
	finally 
	{
		try
		{			
			// Cleans up the page's database work, closes the overall timing, then dumps the
			// performance log inside a fresh transaction and commits it. Any throwable rolls that
			// transaction back, and cleanUp runs again either way.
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
			Logger l = Logger.getLogger("jsp.footer");
            l.error("Performance: rollback", t);
		}
		finally
		{
			ctx.getDBContext().cleanUp();
		}
	FuzaoThread.unregisterThread();
	}
	
	
	// A forward URL set during the request replaces the page output. Its parameters become
	// "?k1=v1&k2=v2" in HashMap iteration order, as written, and the buffer is cleared before
	// forwarding.
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
	{
		StringBuffer forward_url_args = new StringBuffer("");

		HashMap params = ctx.getGUIContext().getJSPForwardParams();
		if (null != params && params.size() > 0)
		{
			int count = 0;
			Set entries = params.entrySet();
			for(Iterator it = entries.iterator(); it.hasNext();)
			{
				Map.Entry me = (Map.Entry) it.next();
				String key = (String) me.getKey();
				String value = (String) me.getValue();
				if (0 == count) {
		forward_url_args.append("?" + key + "=" + value + "");
}
				else {
		forward_url_args.append("&" + key + "=" + value + "");
}
				count++;
			}
		}
		
		out.clear();		
		pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forward_url_args.toString() );
	}
	else
	{
      out.write("\n");
      out.write("\n");
      out.write("\n");
	}

    }
   
      } catch (Exception _ex) {
        // Any exception escaping the page discards buffered output when there is a buffer and is
        // passed to the page context's exception handling. The finally block flushes the writer
        // and releases the page context.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(_ex);
      } finally {
      if (out instanceof JspWriterImpl) ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
    
}
