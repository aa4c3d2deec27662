/*
 * Renders a help page that explains how to view a company's users, inside the application's usual
 * session, login and access checks. Each request fetches or creates a per-session AustinContext
 * and forwards users who are not logged in to the login page. Otherwise it checks page access,
 * writes the HTML, and on any failure writes a script that sends the browser to the static error
 * page. A finally block then closes the performance timer, saves the perf log in a database
 * transaction and unregisters the thread. Last, if the context holds a pending forward URL, the
 * request is forwarded there with the stored parameters appended as a query string.
 */
package help.admin;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.beans.Beans;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class view_users_admin_help extends org.apache.jasper.runtime.HttpJspBase {

/**
 * Identifies this page in ResourceList; every context lookup below (page URL, page id, Austin-only
 * flag, current sub menu) is keyed on this value.
 */
static int subMenu = ResourceList.HELP_SYSTEM_VIEW_USERS;

public view_users_admin_help( ) {
}

private boolean _jspx_inited = false;

/**
 * Only flips the init flag once; being synchronized, concurrent first requests cannot interleave
 * the check and the set.
 */
public final synchronized void _jspx_init()
        throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
}

   static final String cvsTagName = "$Name$";
   static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/view_users_admin_help.jsp#1 $";


public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        Object page = this;
        JspWriter out = null;
        Object config = null;
    try {
        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        // Provisional content type; it is replaced by the Const.CHARSET_VALUE type set further
        // down.
        response.setContentType("text/html;charset=ISO-8859-1");
        // Session enabled, 8192-byte buffer, autoflush on; the buffer is what lets out.clear()
        // discard written output before a forward, as long as nothing has been flushed yet.
        pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
        config = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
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
            // These three headers make browsers and proxies fetch the page again instead of
            // reusing a cached copy.
            response.setHeader("Pragma","no-cache");
            response.setHeader("Expires","-1");
            response.setHeader("Cache-Control","no-cache");


	out.write("\n\n");
	out.write("\n\n");
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);


	out.write('\n');
		AustinContext ctx;

		// Locking the session makes the lookup and the store one step, so two concurrent requests
		// in the same session end up sharing one AustinContext instead of each creating its own.
		synchronized(session) {
			ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
			if(null == ctx) {
				try {
					// Any failure to create the bean is rethrown as a ServletException, which ends
					// the request before anything else runs.
					ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(),"austin.context.AustinContext");
				}
				catch(Exception e) {
					throw new javax.servlet.ServletException(" Cannot create bean of class austin.context.AustinContext", e);
				}
				pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
			}
		}
	out.write('\n');
 // For a user who is not logged in, the requested URI is validated and saved as the forward URL so
 // the login flow can return here. The buffer is then cleared and the request forwarded to the
 // login page. Returning here skips the perf log and database block below; only the outer finally
 // runs.
 if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) { HttpServletRequest req = new FuzaoRequest(request); String goto_url = ctx.getGUIContext().validateGotoURL(req.getRequestURI()); ctx.getGUIContext().setJSPForwardURL(goto_url); 
	out.write('\n');
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return; }
		try {

			String current_page = ctx.getPageURL(view_users_admin_help.subMenu);
			// Pairs with FuzaoThread.unregisterThread in the finally block below, which runs
			// whether or not rendering succeeds.
			FuzaoThread.registerJSP(current_page);
			// Wrap the request as a FuzaoRequest
			new FuzaoRequest(request);
  			// The timer label "Page::" plus the page URL must match the one passed to end() in the
  			// finally block.
  			ctx.getPerfLog().reset();
  			ctx.getPerfLog().begin("Page::"+ctx.getPageURL(view_users_admin_help.subMenu));

            // True only when this page is none of the listed exempt pages and the user lacks the
            // action id built from the page id plus "__view"; for a page id "HELP_X" the id looked
            // up is "HELP_X__view".
            boolean isSecurityException = view_users_admin_help.subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                          view_users_admin_help.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                                          !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(view_users_admin_help.subMenu) + "__view")) &&
                                          view_users_admin_help.subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                          view_users_admin_help.subMenu != ResourceList.PAGE_OBJ_RENDERER && 
                                          view_users_admin_help.subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                          view_users_admin_help.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

            // Austin-only pages count as refused for any user for whom ctx.isAustin() is false.
            boolean isAustinOnlyException = ctx.getPageAustinOnlyFlag(view_users_admin_help.subMenu) && !ctx.isAustin();
            // Neither flag stops rendering on this page; the only effect is setValid(false), and
            // only when the page id lacks the HELP_ prefix.
            if (isSecurityException || isAustinOnlyException) {
                // Help pages are never invalidated
                if (!ctx.getPageId(view_users_admin_help.subMenu).startsWith("HELP_"))
                    ctx.setValid(false);
            }

            // Records this page as the GUI context's current sub menu.
            ctx.getGUIContext().setCurrentSubMenu(view_users_admin_help.subMenu);

            ctx.getCompanyId();


	out.write("\n\n");
	out.write("\n");
	out.write("\n");
	// The inline script upper-cases a non-empty keyword before submitting the search form, and
	// alerts when the keyword is empty. The form itself sits inside an HTML comment, so browsers
	// do not display it. Its action URL is printed by the next statement.
	out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
            out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH) );
	out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
	// Static help text: where the user list lives, how to enable or disable users, how to sort the
	// list and how to open a profile.
	out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I see all the users associated with a company?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Users | Administer Users</b>.\n<br>\n<br>\nThe Administer Users screen lists all existing company users. Users can be enabled\nand disabled by the simple click of a mouse button, by clicking on the icon in\nthe Enabled column. A red cross means that the selected user will not be able\nto log into the application, while a green check mark means that the user has\nbeen granted access.\n<br>\n<br>\nThe user list can be sorted by any of the displayed fields by clicking on the\nappropriate column header.\n<br>\n<br>\nAdditionally, the user profile can be updated by clicking on the username hyperlink.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n\n\n            <p>&nbsp;</p>\n");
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
		// Default error output: a script that points the top window at the static error page.
		String html_error = "<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" +
			Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
		try {
			// Only errors that are not AustinException are logged, under the "jsp.footer" logger.
			if (! (e instanceof austin.error.AustinException) ) {
	            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			}
			// Only when the exception_visible setting is exactly "true" and the user is an Austin
			// user is the stack trace rendered through UtilBean.showError instead of the redirect.
			if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
				java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
				java.io.PrintWriter pw = new PrintWriter(cw);
				e.printStackTrace(pw);
				html_error = austin.jspTools.UtilBean.showError(ctx, cw.toString());
				pw.close();
			}
		}
		catch (Throwable e2) {
		}
		finally {
			// Because a failure while logging or formatting is swallowed above, this always writes
			// whichever html_error was built last.
			out.println(html_error);
		}
        } finally {
            // Order matters: release database resources, stop the timer, open a transaction, dump
            // the perf log, then commit. On any failure the transaction is rolled back and logged,
            // and cleanUp runs again either way.
            try {
    			ctx.getDBContext().cleanUp(); 
                ctx.getPerfLog().end("Page::"+ctx.getPageURL(view_users_admin_help.subMenu));
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			}
			catch (Throwable e) {
				ctx.getDBContext().rollback();
				e.printStackTrace();
	            Logger.getLogger("jsp.footer").error("Performance: rollback", e);
			}
			finally {
				ctx.getDBContext().cleanUp();
			}
			// Runs after the database block, so the thread is unregistered even when the rollback
			// path was taken.
			FuzaoThread.unregisterThread();
		}
 // With no forward URL pending, the response is complete and the request ends here.
 if( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() ) {
	out.write('\n');
	out.write('\n');
	out.write('\n');
 
		return; 
	}
	else {
		// Builds the query string from the stored parameters: the first pair gets "?" and the rest
		// "&", so {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order. Keys and values are
		// appended exactly as stored.
		StringBuffer sb = new StringBuffer("");
		HashMap hm = ctx.getGUIContext().getJSPForwardParams();
		if ( null != hm && hm.size() > 0 ) {
			int count = 0;
			Set hm_set = hm.entrySet();
			Iterator hm_iter = hm_set.iterator();
			while ( hm_iter.hasNext() ) {
				Map.Entry me = ( Map.Entry ) hm_iter.next();
				String key = ( String ) me.getKey();
				String value = ( String ) me.getValue();
				if ( count == 0 )
					sb.append( "?" + key + "=" + value + "" ) ;
				else
					sb.append( "&" + key + "=" + value + "" );
				count++;
			}
		}
		// Discards buffered page output so that only the forward target writes the response.
		out.clear();
		pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + sb.toString() );
		return;
	}
    } catch (Exception ex) {
        // Buffered output is cleared before the page exception handler runs, so partial HTML is
        // not mixed with the error output.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err){
            // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
            throw err;
    } catch (Throwable t){
            throw new ServletException(t);
    } finally {
        // Flushes remaining output and returns the page context to the factory on every path,
        // including the login forward.
        if (out instanceof org.apache.jasper.runtime.JspWriterImpl) 
            ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
    
        if ( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }       
}

}
