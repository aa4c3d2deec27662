/*
 * Serves a static help page explaining data feed semantics, wrapped in the session context's
 * login, access, performance-logging and transaction handling. A request first obtains or creates
 * the per-session context. It then either forwards an unauthenticated user to the login page, or
 * registers the page with the thread, checks view access and writes a search header and the help
 * body. Any failure while writing that body is replaced by an error script. Afterwards the
 * database work is cleaned up, the performance log is dumped and committed in its own transaction,
 * and the thread registration is removed. If the context then holds a pending forward URL, the
 * buffered output is discarded and the request is forwarded there with its parameters appended.
 */
package help.aggregation;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.help.HelpTools;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.io.CharArrayWriter;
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

/**
 * Servlet page whose whole behaviour lives in _jspService; the only state it keeps across requests
 * is the static page resource id and the init flag.
 */
public class feed_semantics_aggregation_help extends HttpJspBase {

  /**
   * Resource id identifying this page. It is used to look up the page URL, the page id for the
   * view-access check, the restricted-only flag and the current sub menu, so changing it changes
   * all four.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FEED_SEMANTICS;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/feed_semantics_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  public feed_semantics_aggregation_help( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag is set once even under concurrent first requests; no other
   * initialisation is done here.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Order matters: the session context must exist before the security check, the performance log
   * is begun before any body output, and the cleanup in the inner finally runs before any pending
   * forward is taken.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments request a session, an 8192-character buffer and auto-flush. Because output stays
      // buffered, out.clear() can still discard it before the forwards below.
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

    // These no-cache headers make the browser fetch the page again each time, since its access
    // outcome depends on the current session.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");


      out.write("\n\n");
      out.write("\n\n");

// Replaces the content type set earlier, so the charset sent is the configured Const.CHARSET_VALUE
// as long as the response is not yet committed.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

 AustinContext austinContext;
 // Locking the session makes the lookup and creation of the "ctx" attribute atomic, so two
 // concurrent requests in one session cannot each create and store a separate context.
 synchronized (session) {
   austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
   if (austinContext == null){
     try {
       // Any instantiation failure is wrapped in a ServletException, which the outer catch hands
       // to the page's exception handling.
       austinContext = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
     }catch (Exception e) {
       throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
     }
     pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
   }
 }

      out.write("\n");


		// An invalid security context means the user is not signed in, so no page content is
		// produced in this branch.
		if( !(((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid()) ) {
			//Get the url of the page that was requested and validate it
			HttpServletRequest servletRequest = new FuzaoRequest(request);
			String redirString = servletRequest.getRequestURI();
			// The requested URI is passed through validateGotoURL before it is stored in the GUI
			// context as the forward URL.
			redirString=austinContext.getGUIContext().validateGotoURL(redirString);

			austinContext.getGUIContext().setJSPForwardURL(redirString);

      out.write("\n");

			// Discards the newlines buffered so far, because forwarding needs an uncommitted
			// response.
			out.clear();
			pageContext.forward( Tools.getURL(austinContext,
				ResourceList.PAGE_OBJ_ENTER_LOGIN)+""
			);
		} else {
			try {
                // Register the JSP with the current thread
				FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));

			    new FuzaoRequest(request);

            	// reset the performance log
            	austinContext.getPerfLog().reset();
            	// The label "Page::" plus the page URL must match the one passed to end() in the
            	// finally block so that both refer to the same measurement.
            	austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

            	boolean enforceAccess=false;

            	//REQUIRE VIEW ACCESS TO THE PAGE UNLESS IT IS ONE OF THE
            	//SPECIAL CASES BELOW
            	if (!(subMenu==ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
	            	!(subMenu==ResourceList.PAGE_OBJ_SIGN_OUT) &&
	            	!(((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(
            			ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu)
				            + "__view")))
            	) {
            		enforceAccess=true;
            	}

            	//SPECIAL CASES

            	// We always allow ADMIN effective company
            	if (subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) { enforceAccess=false; }

            	if (subMenu==ResourceList.PAGE_OBJ_RENDERER) { enforceAccess=false; }
            	if (subMenu==ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) { enforceAccess=false; }

            	if (subMenu==ResourceList.PAGE_OBJ_SIGN_OUT) { enforceAccess=false; }

            	// True only when the page is flagged as restricted and isAustin() is false for
            	// this context.
            	boolean austinOnlyMenu = austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin() ;

            	if( enforceAccess || austinOnlyMenu ) {
            		// A failed check invalidates the context only for pages whose id does not
            		// start with "HELP_". An id beginning with "HELP_" gives indexOf 0, so it
            		// stays valid and help pages are still shown.
            		if( austinContext.getPageId(subMenu).indexOf("HELP_") != 0 ) {
            			austinContext.setValid(false);
            		}
            	}

            	//Set current sub menu
            	austinContext.getGUIContext().setCurrentSubMenu(subMenu);

              austinContext.getCompanyId();



               out.write("\n\n");
               out.write("\n");
               out.write("\n");
               // Client script: isStringValid rejects null or empty text, and search_text
               // upper-cases the keyword and submits search_form, or alerts when no keyword is
               // given.
               out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n" +
"\tif (sText == null || sText == \"\")\n" +
"        return false;\n" +
"\n" +
"    //    for (var i=0; i<sText.length; i++) {\n" +
"    //        var c = sText.charAt(i);\n" +
"    //        if (c == '')\n" +
"    //            return false;\n" +
"    //    }\n" +
"    return true;\n" +
"}\n" +
"\n" +
"function search_text() {\n" +
"    var f = document.search_form;\n" +
"    var text = f.input_text.value;\n" +
"    if (isStringValid(text)) {\n" +
"        f.input_text.value = text.toUpperCase();\n" +
"        f.submit();\n" +
"    }\n" +
"    else {\n" +
"        alert(\"Please provide a keyword to perform a search\");;\n" +
"    }\n" +
"    return false;\n" +
"\n" +
"}\n" +
"</script>\n" +
"\n" +
"      ");
               out.write("<table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n" +
"        <tr>\n" +
"          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n" +
"            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n" +
"              <tr>\n" +
"\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n" +
"                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n" +
"                <td>\n" +
"<!--\n" +
"                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n" +
"                  <tr>\n" +
"                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n" +
"                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n" +
"                    <td valign='middle' width='10' nowrap>\n" +
"                        <form name='search_form' method=post action='");
               // The search form posts to the help-search page URL resolved through the current
               // context.
               out.print( HelpTools.getURL(austinContext, ResourceList.HELP_SYSTEM_HELP_SEARCH) );
               out.write("'>\n" +
"                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n" +
"                    </td>\n" +
"                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n" +
"\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n" +
"                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n" +
"                  </tr>\n" +
"                </table>\n" +
"\n" +
"-->\n" +
"                </td>\n" +
"              </tr>\n" +
"            </table>\n" +
"<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n" +
"          </td>\n" +
"        </tr>\n" +
"      </table>\n" +
"<br>");
 /* end main body table */ 
               out.write("\n\n");
               // Static body text describing the update, replace and delete feed semantics; it has
               // no dynamic parts.
               out.write("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
"  <tr>\n" +
"    <td span class=\"subtitle\">\n" +
"      <br><p>What does data feed semantics mean?</p><br>\n" +
"    </td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td span class=\"body\">\n" +
"      <p>\n" +
"\n" +
"Recall that the general concept of a Feed in Trigo is that of modifying a Trigo Object (i.e. the target of the feed)\n" +
"using some external source of data. 'Data Feed Semantics' specify <b>how</b> the external data is to be interpreted in\n" +
"mofifying the feed's target.\n" +
"\n" +
"Different data feed semantics each specify a different behavior or course of action that is to be taken when processing a feed's data.\n" +
"For example you might want to define one feed to delete entries in the target\n" +
"and another to update existing entries of target whose new values are specified in the feed. These two feeds would\n" +
"differ in the value of their respective Data  Feed Semantics qualifier: the first would specify  'Delete' as  it's semantics, while\n" +
"the second would specify 'Update'. We would refer to the former as a 'delete feed' and the latter as an 'update feed'.\n" +
"\n" +
"There are currently 3 different feed semantics to choose from when defining a data feed:\n" +
"</p>\n" +
"\n" +
"<dl>\n" +
"  <dt>Update</dt>\n" +
"        <dd>This is the most commonly used qualifier. An 'update' feed will add to the target entries that previously did not exist and update existing\n" +
"        entries with their corresponding values as found in the feed. Entries already present in the target but not in the feed will be left\n" +
"        unchanged.</dd>\n" +
"\n" +
"  <dt>Replace</dt>\n" +
"        <dd>This specifies that all existing entries of a the target are to be be deleted or replaced by the entries found in the replace feed. This\n" +
"        is equivalent to manually deleting all the target's entries and then running an 'update feed' using the same feed data.</dd>\n" +
"\n" +
"  <dt>Delete</dt>\n" +
"        <dd>This specifies that all the feed's target's  entries that are listed in the feed's data, are to be deleted. Thus you can\n" +
"        use a 'delete feed' to specify a set of entries to remove from a feed's target.\n" +
"        </dd>\n" +
"</dl>\n" +
"\n" +
"\n" +
"Thus data feed semantics lets you specify different actions to perform on the feed's target using data external to Trigo.\n" +
"\n" +
"\n" +
"    </td>\n" +
"  </tr>\n" +
"</table>\n" +
"\n" +
"\n");
 /* Footer Section for Help pages */ 
               out.write('\n');
               out.write('\n');
               out.write('\n');
               out.write('\n');
               out.write('\n');
               out.write('\n');
               out.write('\n');
               // Footer spacer paragraph closing the help body.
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

        }
        catch ( Throwable pageError ) {
		// The default error output is a script that sends the top window to the static error page.
		String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \""
			+ Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
			+ "</script>\n";
		try {
			// Only non-AustinException errors are logged here.
			if ( !(pageError instanceof AustinException) ) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", pageError);
			}
			// show the stack trace instead of redirecting when configured to do so
			if ( "true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin() ) {
				CharArrayWriter traceBuffer = new CharArrayWriter(1000);
				PrintWriter traceWriter = new PrintWriter(traceBuffer);
				pageError.printStackTrace(traceWriter);
				errorScript = UtilBean.showError(austinContext, traceBuffer.toString());
				traceWriter.close();
			}
		}
		catch ( Throwable ignored ) {
		}
		finally {
			// In finally so that some error output is written even if logging or rendering the
			// trace fails; those failures are swallowed above.
			out.println(errorScript);
		}
        }
        finally {
		try {
			// The page's database work is cleaned up first so the performance log is written and
			// committed in its own transaction, separate from the page's work.
			austinContext.getDBContext().cleanUp();

            		austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
			austinContext.getDBContext().useTransaction();  // new transaction!
			//then dump the contents!
			austinContext.getPerfLog().dump();

			// and commit it!
			austinContext.getDBContext().commit();
        	}
		catch ( Throwable trw ) {
			// If ending, dumping or committing the log fails, that transaction is rolled back and
			// the failure is logged. It is not rethrown, so the thread is still unregistered.
			austinContext.getDBContext().rollback();
			trw.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", trw);
		}
		finally {
			// Runs after either commit or rollback, leaving the database context cleaned up for
			// the next use.
			austinContext.getDBContext().cleanUp();
		}


                // Unregister the JSP from the current thread
                FuzaoThread.unregisterThread();
        }

    // With no forward pending, only whitespace is written and the buffered page is sent as is.
    if( null==austinContext
        || null==austinContext.getGUIContext()
        || !austinContext.getGUIContext().isJSPForwardSet() ) {

          out.write("\n");
          out.write("\n");
          out.write("\n");
      } else {
        	// Builds a query string from the forward parameters: the first entry gets "?" and the
        	// rest get "&". For example, {a=1, b=2} yields "?a=1&b=2", in whatever order the
        	// HashMap iterates.
        	StringBuffer sb = new StringBuffer("");
		HashMap params = austinContext.getGUIContext().getJSPForwardParams();
		if ( null!=params && params.size()>0 ) {
			int i=0;
			for ( Iterator iter = params.entrySet().iterator();iter.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iter.next();

				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				if ( i == 0 ) {
					sb.append("?"+key+"="+val+"");
				} else {
					sb.append("&"+key+"="+val+"");
				}
				i++;
			}
		}

            // Clears the page output buffered so far before forwarding to the stored URL with the
            // parameters appended.
            out.clear();
            pageContext.forward(austinContext.getGUIContext().getJSPForwardURL()+sb.toString());
      }
		}

  } catch (Exception ex) {
      // On an exception, any buffered output is dropped and the page context's handler deals with
      // the exception.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error err) {
      // Errors propagate unchanged, while other throwables are wrapped in a ServletException.
      throw err;
  } catch (Throwable t) {
      throw new ServletException(t);
  } finally {
    // Flushes remaining output and returns the page context to the factory even when an exception
    // was thrown.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
