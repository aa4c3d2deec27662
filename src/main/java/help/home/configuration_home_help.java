/*
 * Renders a static help page about configuring the home page, following the JSP page servlet
 * lifecycle. _jspService takes the per-session context bean, or creates it, and sends users who
 * are not authenticated to the login page after storing their requested URI. Otherwise it
 * registers the thread, starts a page timer, checks view access and writes the help HTML. A
 * rendering error is replaced by a script that redirects the browser to a static error page. Once
 * rendering starts, a finally block ends the timer, commits the performance data in a transaction
 * and unregisters the thread, and a pending forward URL in the context takes over the response.
 */
package help.home;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

public class configuration_home_help extends HttpJspBase {

    public configuration_home_help( ) {
    }

    /**
     * Page identifier for every lookup below: the page URL, the page id used in the access check,
     * the page's only-flag and the current submenu. It is static and not final, so all instances
     * share one mutable value.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_CUSTOMIZE;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/home/configuration_home_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

    private boolean _jspx_inited = false;

    /**
     * Called on every request but only sets the flag. It is synchronized on the servlet instance,
     * so concurrent first requests pass through it one at a time.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments mean no error page URL, a session is required, and output uses an
            // 8192-character buffer with autoflush. The later out.clear() calls before forwarding
            // depend on that buffer not having been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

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
 
	// Asks browsers and proxies not to cache, so the login check and access check run again on
	// each visit.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

   out.write("\n\n");
   out.write("\n\n");

  response.setContentType("text/html; charset="+austin.util.Const.CHARSET_VALUE);

  out.write('\n');
	  AustinContext ctx = null;
	  
	  // Locking on the session stops two concurrent requests from the same session from each
	  // creating a context and overwriting each other's attribute.
	  synchronized(session){
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if( null == ctx ){
	  try {
		// Any instantiation failure becomes a ServletException, which the outermost catch passes
		// to handlePageException.
		ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	  } catch (Exception exc) {
		throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
	  }
	  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
	  }
	  out.write('\n');

  // The cast requires the security context to implement the authentication handler interface. A
  // ClassCastException would also reach handlePageException.
  if ( ! ((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {

	  //- save the URI for future use
	  FuzaoRequest myRequestWrapper = new FuzaoRequest( request );
	  // The requested URI goes through validateGotoURL and is stored in the GUI context as the
	  // forward URL.
	  String strForwardURL = ctx.getGUIContext().validateGotoURL( myRequestWrapper.getRequestURI() );
	  ctx.getGUIContext().setJSPForwardURL( strForwardURL );

	  out.write('\n');
  
    	// Clears buffered output so the forward starts from an empty response. The return skips
    	// the inner try block, so thread registration, the timer and database cleanup never happen
    	// on this path.
    	out.clear();
    	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    	return;
	}

	  try {

    	// The matching unregisterThread sits in the finally block of this try, so every path that
    	// enters it releases the registration.
    	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    new FuzaoRequest(request);
    // Reset comes before begin so measurements left in the session's log from an earlier request
    // are not mixed in. End and dump happen in the finally block with the same "Page::" label.
    ctx.getPerfLog().reset();    /* reset the performance object */
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu)); /* capture overall time */

    /* get page information */
    boolean bClosePage = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                           && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                           && !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                           && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                           && subMenu != ResourceList.PAGE_OBJ_RENDERER
                           && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                           && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

    // Second closing reason: the page's only-flag is set and the context's user check returns
    // false.
    boolean bClosePageWasAustin = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

    if (bClosePage || bClosePageWasAustin) {
      /* marks the context invalid to indicate a forbidden access failure, except on help pages */
      if ( ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
        ctx.setValid(false);
      }
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    ctx.getCompanyId();

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    // The embedded script uppercases the keyword before submitting. The search form itself sits
    // inside an HTML comment, so the browser shows nothing, yet the form action URL is still
    // computed below.
    out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
    out.print( HelpTools.getURL( ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH ) );
    out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
    out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I modify the look of my Trigo home page?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\tThe home page is configurable and can display a number of different modules,\ndepending on the main occupation of the current user. Every user can have their own home page,\nand can even have their own set of pages, and can switch from one to the next using the my pages\nfunction of the toolbar.\n<br>\n<br>\nA home page can be built by clicking on the new button on the right portion of the home page.\nThe following figure shows what the configuration page looks like.\n      </p>\n    </td>\n  </tr>\n\n  <tr>\n    <td span class=\"body\">\n      <p>\nThe process of creating a new home page is simple. Simply enter a name for that new page,\nselect modules in the \"Available Modules\" section and click \"-> Add ->\". Each selected module\nis then moved to the \"Your Selected Modules\". Modules can be removed by selecting the module\nand clicking the \"<- Remove <-\" button. To organize the modules \"vertically\", use the Up and Down\narrows on the right side.\n<br>\n<br>\nOnce satisfied with the selection of modules, simply click \"Save Changes\" to save that new home page.\nThat page is now available in the my pages section of the toolbar and can now be used as the opening\nscreen.\n<br>\n<br>\nCurrent modules include the Alerts Module, which displays in details all currently triggered alerts\nfor the current user, and a Company Activity History, which displays, in calendar form, all actions\nperformed by the users of the current company, including such things as aggregations and syndications.\nThe calendar view can display one month at a time, but can also be configured to display multiple months\non one screen for a quick view of recent activity.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
  out.write("\n");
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

		} catch ( Throwable t ) {
			// The default footer is a script that sends the top-level window to the static error
			// page. It is built before logging, so it is still available if logging fails.
			String footer = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n</script>\n";
		  try {
			if (!(t instanceof austin.error.AustinException))
			  austin.logger.Logger.getLogger( "jsp.footer" ).error("Not an AustinException", t);
			//- debug page error, based on configuration
			if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			  CharArrayWriter cs = new CharArrayWriter(1000);
			  PrintWriter ps = new PrintWriter(cs);
			  t.printStackTrace(ps);
			  footer = austin.jspTools.UtilBean.showError(ctx,cs.toString());
			  ps.close();
			}
		  } catch ( Throwable t2 ) {
		  } finally {
			out.println( footer );
		  }
		} finally {
			/* log the performance data */
			try {
			    // cleanUp runs before useTransaction so the performance data is written in a fresh
			    // transaction. The cleanUp in the inner finally runs after either commit or
			    // rollback.
			    ctx.getDBContext().cleanUp();
		  	    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu)); /* capture overall time */
				ctx.getDBContext().useTransaction();
			    ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			} catch ( Throwable t ) {
				// Rollback discards partly written performance data. The error is printed and
				// logged but not rethrown, so the page output is unaffected.
				ctx.getDBContext().rollback();
				t.printStackTrace();
			austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
			}
			finally {
			    ctx.getDBContext().cleanUp();		
			}

            /* unregister thread because servlet execution is complete */
            FuzaoThread.unregisterThread();
		}

// Forwards only when the GUI context has a pending forward URL. The null checks keep a missing
// context or GUI context from throwing here.
if ( null == ctx || null == ctx.getGUIContext() || false == ctx.getGUIContext().isJSPForwardSet()) {
  out.write("\n");
  out.write("\n");
  out.write("\n");
}
else {

	// Builds the query string from the saved parameters in map iteration order, with "?" before
	// the first pair and "&" before the rest. For example, {a=1, b=2} gives "?a=1&b=2". A null or
	// empty map gives "", so the forward goes to the bare URL.
	StringBuffer paramBuffer = new StringBuffer( "" );
	HashMap h = ctx.getGUIContext().getJSPForwardParams();
	if ( null != h && h.size() > 0 ) {
		boolean first = true;
		for (Iterator it = h.entrySet().iterator(); it.hasNext();) {
    		Map.Entry e = (Map.Entry)it.next();
    		String key = (String)e.getKey();
    		String val = (String)e.getValue();

			if ( first ) {
				first = false;
				paramBuffer.append("?" + key + "=" + val);
			}
			else {
				paramBuffer.append("&" + key + "=" + val);
			}
		}
	}
	// Drops the buffered help HTML so only the forward target's output is sent. JspWriter.clear
	// throws IOException if the buffer has already been flushed.
	out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + paramBuffer.toString());

}
		} catch ( Exception Exc ) {
            // Discards unsent buffered output before handing the exception to handlePageException.
            if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
                _jspx_out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException( Exc );
		} catch ( Error Err ) {
			// Errors are rethrown unchanged. Any other Throwable is wrapped in a ServletException.
			throw Err;
		} catch ( Throwable t ) {
			throw new ServletException( t );
		} finally {
        // Runs on every path, including the early return after the login forward. It flushes the
        // remaining output and releases the page context to the factory.
        if (_jspx_out instanceof JspWriterImpl) {
        	((JspWriterImpl)_jspx_out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}

    } // end method    
}
