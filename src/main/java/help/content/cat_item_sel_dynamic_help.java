/*
 * Serves a help page explaining how to write advanced item selection rules, using the session's
 * context bean for security, performance logging and database handling. Each request loads or
 * creates the session-scoped "ctx" bean and checks its security context. If that check fails, the
 * request is forwarded to the login page. Otherwise the thread is registered, page access flags
 * are evaluated and the static HTML is written. A failure there prints a script that redirects to
 * an error page. Cleanup then commits or rolls back the database context and unregisters the
 * thread. Last, the request is forwarded if the GUI context holds a forward URL.
 */
package help.content;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class cat_item_sel_dynamic_help extends org.apache.jasper.runtime.HttpJspBase {
	/**
	 * Resource id for this page; it drives the page URL, the page id used in access checks, the
	 * performance log label and the current sub menu.
	 */
	static int subMenu = austin.locale.ResourceList.HELP_SYSTEM_CAT_ITEM_SEL_DYNAMIC;
	private boolean _jspx_inited = false;
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/content/cat_item_sel_dynamic_help.jsp#1 $";
	static final String cvsTagName = "$Name$";

	/**
	 * Synchronized so concurrent first requests set the flag only once; initialization does no
	 * other work.
	 */
	public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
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

		try {
			_jspx_init();
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// Requests a session and an 8192-character autoflushing buffer, so the session used
			// below is present and only buffered whitespace has been written before the headers.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
			// The no-cache headers still take effect because the buffered newlines have not been
			// flushed, so the response is not yet committed.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Replaces the ISO-8859-1 content type set earlier with the configured charset; this
			// is allowed only while the response is uncommitted.
			response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
			out.write("\n");

			austin.context.AustinContext ctx = null;
			// Locking on the session keeps two concurrent requests in one session from each
			// creating and storing a separate context bean.
			synchronized (session) {
				ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null) {
					try {
						// Creation failure becomes a ServletException, which reaches the outer
						// Exception handler and is passed to handlePageException.
						ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write("\n");

			// For an invalid security context, the requested URI is validated and stored as the
			// forward target, the buffer is cleared so forwarding is possible, and the request
			// goes to login. The return sits outside the inner try, so database cleanup and thread
			// unregistering below do not run on this path.
			if (!((austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
				HttpServletRequest aRequest = new austin.appsvr.current.context.FuzaoRequest(request);
				String validURL = ctx.getGUIContext().validateGotoURL(aRequest.getRequestURI());
				ctx.getGUIContext().setJSPForwardURL(validURL);
				out.write("\n");
				out.clear();
				pageContext.forward(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				return;
			}
			try {
				// Paired with unregisterThread in the finally block further down, which runs
				// whether the page body succeeds or fails.
				austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
				new austin.appsvr.current.context.FuzaoRequest(request);
				// Reset then begin starts a fresh measurement; the end call in the finally block
				// uses the same "Page::" label so the two match.
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
				// True only when the user lacks view access to this page and the page is none of
				// the listed exempt pages. For a page id "P", the checked action is the object
				// action id of "P__view".
				boolean is_accessing_input = (
				(subMenu != austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
				(subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT) &&
				!((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( austin.security.ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view" ) ) &&
				(subMenu != austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
				(subMenu != austin.locale.ResourceList.PAGE_OBJ_RENDERER) &&
				(subMenu != austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
				(subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT));

				// True when the page is flagged as Austin-only and the context is not Austin.
				boolean is_austin_only_page = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() ;

				// help pages are never invalidated by missing page access
				if ((is_accessing_input || is_austin_only_page)
						&& !(ctx.getPageId(subMenu).indexOf("HELP_") == 0)) {
					// Rendering still continues below; only the context's validity flag changes.
					ctx.setValid(false);
				}
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
				ctx.getCompanyId();
				out.write("\n\n");
				out.write("\n");
				out.write("\n");
				// The search form sits inside an HTML comment, so the browser shows no search box,
				// yet the server still writes the search URL into its action.
				out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
				out.print(austin.help.HelpTools.getURL(ctx, austin.locale.ResourceList.HELP_SYSTEM_HELP_SEARCH));
				out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
				// Fixed body text of the help page, including example rules and category-path
				// escaping examples.
				out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\"><br>\n      <p>How to create a Advanced Item Selection Rule.</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>When entering your advanced selection rule, use the attributes and operators\n      displayed in the table.\n      </p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n       The attribute names should be selected from the list of attributes provided, and the 'Select'\n       button should be clicked to make the corresponding attribute text appear in the text area for entering\n       the rule.\n       The operators should be selected from the list of operators provided by clicking on the text for the operator you need.\n       Note that the string literals should be typed in manually and should be enclosed within double quotes (for example, <b>\"test\"</b>).\n       You can use backspace (<b>\"\\\"</b>) as an escape character within a string literal.\n       For example, if you want to select all the items containing a double quote in the <b>[Customer Catalog:Customer Catalog Spec/Long_Description]</b> attribute,\n       you would enter a rule like: <b>([Customer Catalog:Customer Catalog Spec/Long_Description] CONTAINS \"\\\"\")</b>.\n      </p><br>\n      </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>Selections can be done on Categories. You may reference categories in your rule.\n      For example, the rule <b>([Customer Catalog.UNSPSC:CATEGORY NAME] CONTAINS \"books\")</b> would select all the items within\n       categories with names containing the string \"books\".\n<p>You can access the full paths of categories as well.  In doing this, use \"/\" for the delimiter between categories.  Use \"\\\" as an escape character.  <ul>Examples:\n       <li>if you wanted to find a category named \"apple\\\" followed by a category named \"foo\", you would type \"apple\\\\/foo\" as your search string.</li>\n       <li>if you wanted to find a category named \"apple/\" followed by a category named \"foo\", you would type \"apple\\//foo\" as your search string.</li>\n       <li>if you wanted to find a category named \"apple/\\\" followed by a category named \"/foo\", you would type \"apple\\/\\\\/\\/foo\" as your search string.</li>\n       <li>if you wanted to find a category named \"ap\\ple\" followed by a category named \"foo\", you would type \"ap\\ple/foo\" as your search string.</li>\n</ul>\n<p>You can also mix category and item selection rules.\n       You can have a complex rule like: <b>(([Customer Catalog.UNSPSC:CATEGORY NAME] CONTAINS \"books\") AND ([Customer Catalog:Customer Catalog Spec/Keywords]\n       CONTAINS \"science\"))</b>. </p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n      <ul>Here are some sample rules:\n      <b>\n      <li>([Customer Catalog:Customer Catalog Spec/List_Price] < 100)</li>\n      <li>(([Customer Catalog:Customer Catalog Spec/List_Price] > 50) AND ([Customer Catalog:Customer Catalog Spec/List_Price] < 200))</li>\n      <li>(([Customer Catalog.UNSPSC:CATEGORY NAME] CONTAINS \"books\") AND (([Customer Catalog:Customer Catalog Spec/Keywords] CONTAINS \"science\") OR ([Customer Catalog:Customer Catalog Spec/Keywords] CONTAINS \"story\")))\n      </b>\n</ul>\n</p><br>\n    </td>\n  </tr>\n</table>\n\n");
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
			} catch (Throwable _arg) {
				String errorString = "<script language=\"JavaScript\">\ntop.document.location.href = \""
						+ austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

				try {
					// Only failures other than AustinException are logged here.
					if (!(_arg instanceof austin.error.AustinException)) {
						austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", _arg);
					}
					String exceptionVisible = austin.util.Configuration.getValue("exception_visible", "");

					// The stack trace replaces the redirect only when the "exception_visible"
					// setting is exactly "true" and the context is Austin; an empty default
					// disables it.
					if ("true".equals(exceptionVisible) && ctx.isAustin()) {
						// 1000 is only the writer's starting capacity; it grows for longer traces.
						CharArrayWriter str = new CharArrayWriter(1000);
						PrintWriter wr = new PrintWriter(str);
						_arg.printStackTrace(wr);
						errorString = austin.jspTools.UtilBean.showError(ctx, str.toString());
						wr.close();
					}

				} catch (Throwable ee) {
				} finally {
					// Printed in finally, so some error output is written even if the logging,
					// configuration lookup or showError call throws; those failures are swallowed.
					out.println(errorString);
				}

			} finally {
				try {
					// Ends the performance measurement and writes the log inside a transaction.
					// The database context is cleaned up first, then a transaction is opened for
					// the dump and committed.
					ctx.getDBContext().cleanUp();
					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
				} catch (Throwable rollbackEx) {
					// Any failure in ending, dumping or committing rolls the transaction back and
					// is logged. cleanUp always runs last.
					ctx.getDBContext().rollback();
					rollbackEx.printStackTrace();
					austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", rollbackEx);
				} finally {
					ctx.getDBContext().cleanUp();
				}
				austin.util.FuzaoThread.unregisterThread();
			}
			// The code forwards only when the GUI context has a forward URL set; otherwise it ends
			// after writing trailing newlines.
			if ( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
				out.write("\n");
				out.write("\n");
				out.write("\n");
				return;
			}
			// Builds a query string: the first entry gets "?" and later ones "&". For example,
			// entries a=1 and b=2 give "?a=1&b=2" in HashMap iteration order. Keys and values are
			// appended as stored.
			StringBuffer paramsBuf = new StringBuffer("");
			HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
		if ( null != jspForwardParams && jspForwardParams.size() > 0 ) {
			int pos = 0;
			for ( java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>)jspForwardParams.entrySet()) {
				String key = (String)entry.getKey();
				String val = (String)entry.getValue();
				if (pos == 0)
					paramsBuf.append("?" + key + "=" + val + "");
				else
					paramsBuf.append("&" + key + "=" + val + "");
				pos++;
			}
		}
		// The buffer must be cleared before forwarding, since the forward target writes its own
		// response.
		out.clear();
		pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + paramsBuf.toString());

		} catch (Exception e) {
			// An Exception discards any buffered output and is handed to the page context's error
			// handling. An Error is rethrown unchanged, and any other Throwable is wrapped in a
			// ServletException.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(e);
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw new ServletException(t);
		} finally {
			// The flush and the page context release run on every exit path, including the early
			// returns and forwards above.
			if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
