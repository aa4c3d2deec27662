/*
 * Renders a static help page that explains how a feed's character set is chosen, served as a JSP
 * page servlet. `_jspService` sets no-cache headers and fetches or creates the session-scoped
 * `AustinContext`. It forwards unauthenticated users to the login page; otherwise it checks
 * page-level access and writes the help HTML inside a guarded block. A failure there becomes a
 * script redirect to the static error page, or a stack trace when configured. Cleanup then closes
 * the performance log and commits or rolls back the database context, and a forward URL stored in
 * the GUI context, if set, finally receives the request with its parameters appended.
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

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

public class feed_charset
    extends HttpJspBase {

    /**
     * Resource id for this page; every lookup below (page URL, page id, access checks, current
     * submenu) is keyed on it, and being static it is shared by all requests.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_FEED_CHARSET;

    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests set the flag only once; it performs no other
     * initialisation.
     */
    public final synchronized void _jspx_init()
        throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/feed_charset.jsp#1 $";
  static final String cvsTagName = "$Name$";


    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The page context is created with a session, an 8192-character buffer and autoflush;
            // the buffer is what lets `out.clear()` discard the blank lines before a forward.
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

 response.setHeader("Pragma", "no-cache");
 response.setHeader("Expires", "-1");
 response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

 // Replaces the ISO-8859-1 type set above with the configured charset; it has effect only while
 // the response is still uncommitted.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

 AustinContext ctx = null;

out.write("\n");

 // Locking on the session keeps two concurrent requests from the same session from each creating a
 // context and overwriting the other's.
 synchronized (session) { 
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null) {
		try {
			ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
		} catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
 } 
out.write("\n");


		// An unauthenticated user is sent to login with the requested URI, after validation,
		// remembered as the forward target. Because this runs before the guarded block, the early
		// return skips thread registration, perf logging and the database cleanup below.
		if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()){
            FuzaoRequest fuzao = new FuzaoRequest(request);
            String jspForwardUrl = ctx.getGUIContext().validateGotoURL(fuzao.getRequestURI());
            ctx.getGUIContext().setJSPForwardURL(jspForwardUrl);
			String forwardUrl = Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "";
 
out.write('\n');

out.clear();
 pageContext.forward(forwardUrl); 
 return;
		}

		try {
			 // Registration here is paired with `unregisterThread` at the end of the cleanup
			 // block, and the perf log begun here is ended there under the same "Page::" label.
			 austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
			FuzaoRequest fuzao = new FuzaoRequest(request); 	
			ctx.getPerfLog().reset();
			ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
			boolean noAccess = false;
			// View access is tested through an object action id built from the page id plus
			// "__view", so a page id of "HELP_X" is checked as "HELP_X__view"; the listed pages
			// are exempt from that test.
			if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
				if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
					subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
					subMenu != ResourceList.PAGE_OBJ_RENDERER &&
					subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
					subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {


					noAccess = true;
				}
			}

			// Pages flagged as restricted to Austin users deny everyone else, independently of the
			// view-access result.
			if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
				noAccess = true;
			}

			// indexOf returns 0 only when the page id starts with "HELP_", so "HELP_A" keeps the
			// context valid while "XHELP_A" would still be invalidated.
			if (noAccess && ctx.getPageId(subMenu).indexOf("HELP_") != 0) { // help pages stay reachable without view access
				ctx.setValid(false);
			}
			ctx.getGUIContext().setCurrentSubMenu(subMenu);
			ctx.getCompanyId();

			



out.write("\n\n");
out.write("\n");
out.write("\n");
// The search form markup sits inside an HTML comment, so the browser shows no search field, yet
// the search URL is still computed and printed into that comment; `search_text` uppercases the
// keyword before submitting.
out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>Selecting a Feed's Charset</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n    <p>In order for Catalogix to correctly interpret the character data it receives through a Feed, a charset for it must be specified.</p>\n\n      <p>\n      Character data that is loaded through a feed can be represented using various different character encodings, better known as <i>charsets</i>. The characters\n      of a particular language can encoded using one or more different charsets and a particular charset can be used to encode characters of\n      one or more languages. English character data is usally encoded using either the <tt>ASCII</tt> charset or the <tt>ISO-LATIN-1 (ISO-8859-1)</tt>\n      charset. The latter, also know as Extended ASCII, can be used to encode most western european dialects, and is selected by default by Catalogix.<p>\n      Note that Catalogix support numerous other charsets such as <tt>SJIS</tt> (Japanese) or <tt>ISO8859_5</tt> (Cyrillic) as well as Unicode through which the\n      vast majority characters used by contemporary languages can be encoded.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
 
		} catch (Throwable thr) {
			/* redirect to the static error page, or show the stack trace when exceptions are visible */
			String outputXml = null;
			// The default output is a script that navigates the top-level window to the static
			// error page, so the whole frameset leaves the failed page.
			StringBuffer result = new StringBuffer();
			
			result.append("<script language=\"JavaScript\">\n");
			result.append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n");
			result.append("</script>\n");
			outputXml = result.toString();

			try {
				// AustinExceptions are not logged here; every other throwable is logged before the
				// output is chosen.
				if (! (thr instanceof AustinException)) {
					Logger.getLogger("jsp.footer").error("Not an AustinException", thr);
				}

				// The stack trace replaces the redirect only when configuration value
				// "exception_visible" is exactly "true" and the user is an Austin user; the trace
				// is captured in a growable character buffer starting at 1000.
				if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
					CharArrayWriter arrayWriter = new CharArrayWriter(1000);
					PrintWriter printWriter = new PrintWriter(arrayWriter);
					thr.printStackTrace(printWriter);
					outputXml = UtilBean.showError(ctx, arrayWriter.toString());
					printWriter.close();
				}
			} catch (Throwable thr2) {
				// If rendering the trace fails, the plain redirect script is used, and the finally
				// clause prints whichever output was chosen.
				outputXml = result.toString();
			} finally {
				out.println(outputXml);
			}
		} finally {
			/* the following code does a proper close down, cleaning up DB handles, commits and rollbacks of transaction, etc */
			try {
				// Order matters: the perf log is ended first, then a transaction is started and
				// the dump runs before the commit, so any database work the dump does falls under
				// that commit. A failure at any step rolls back, and `cleanUp` runs again
				// regardless.
				ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			} catch (Throwable thr2) {
				ctx.getDBContext().rollback();
				thr2.printStackTrace();
				Logger.getLogger("jsp.footer").error("Performance: rollback", thr2);
			} finally {
				ctx.getDBContext().cleanUp();
			}
			austin.util.FuzaoThread.unregisterThread();
		}

		// A forward stored in the GUI context takes over the response after cleanup; its
		// parameters become a query string, the first prefixed with "?" and the rest with "&".
		if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
			StringBuffer params = new StringBuffer("");
			HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
			if (null != fwdParams && fwdParams.size() > 0) {
				int parmNum = 0;
				// For params {a=1, b=2} this yields "?a=1&b=2", in HashMap iteration order rather
				// than insertion order; keys and values are appended as they are.
				for (Iterator iter = fwdParams.entrySet().iterator(); iter.hasNext(); ) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();
					if (parmNum == 0) {
						params.append("?" + key + "=" + val + "");
					} else {
						params.append("&" + key + "=" + val + "");
					}
					parmNum++;
				}
			}
			String forwardUrl = ctx.getGUIContext().getJSPForwardURL() + params.toString();

// Clearing requires that the buffer was never flushed; once part of the page has been sent,
// `clear()` throws an IOException and the outer handler takes over.
out.clear();
 pageContext.forward(forwardUrl); 
 return;
		} else {
out.write("\n");
out.write("\n");
out.write("\n");

		}

        } catch (Exception ex) {
            // Buffered output is dropped before the page exception handler runs so that the error
            // page starts from an empty body. Errors are rethrown unchanged, and any other
            // throwable is wrapped in a ServletException.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(ex);
            }
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // The remaining buffered output is flushed, and the page context is released only if
            // the factory was obtained before a failure.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl)out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
