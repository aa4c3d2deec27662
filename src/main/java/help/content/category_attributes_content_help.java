/*
 * Serves a help page about category attributes to a logged-in user. `_jspService` first finds or
 * creates the session-scoped "ctx" context bean; if its security context is not valid, it saves
 * the current URL and forwards to the login page. Otherwise it registers the page with the thread,
 * starts a performance timer and checks page access. It then writes fixed HTML and finishes the
 * database work and timer in a `finally` block. Last, it either forwards to a URL the GUI context
 * asked for, with its parameters, or writes the trailing newlines.
 */
package help.content;

import austin.appsvr.current.context.FuzaoRequest;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.FuzaoThread;

import java.beans.Beans;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;

public class category_attributes_content_help extends HttpJspBase {
    /**
     * Resource id of this page; it picks the page URL, page id, performance label and current sub
     * menu, and is static, so every request and instance shares it.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_CAT_ATTRIB;
    static final String cvsHeader =
    "$Header: //depot/dev/release/4_2_0/main/public_html/help/content/category_attributes_content_help.jsp#1 $";

    static final String cvsTagName =  "$Name:  $";

  /**
   * Set once by `_jspx_init` and never cleared, so later calls return at once.
   */
  private boolean _jspx_inited = false;

  /**
   * Only flips the flag; `synchronized` makes concurrent first requests see a single
   * initialisation.
   */
  public final synchronized void _jspx_init() throws JasperException
  {
      if( _jspx_inited ) return;
      _jspx_inited = true;
  }

  /**
   * Runs the login check, then the body, then cleanup, then the optional forward, in that order;
   * the outer `try` turns any failure into page-exception handling and always releases the page
   * context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, session required, an 8192-character buffer and autoflush; the buffer is
      // what lets the later `out.clear()` calls discard output before a forward.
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
                /*
                 *  cache control code
                 */

                response.setHeader("Pragma", "no-cache"); // Compatibility with HTTP 1.0 caches.
                // An `Expires` value that is not a valid date counts as already expired under
                // HTTP, so together with the `no-cache` headers the help page is refetched each
                // time.
                response.setHeader("Expires", "-1");
                response.setHeader("Cache-Control", "no-cache");


        

      out.write("\n\n");



      out.write("\n\n");



      // Replaces the ISO-8859-1 content type set above with the configured charset; this still
      // takes effect because nothing has been sent yet.
      response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
      

      out.write("\n");

    austin.context.AustinContext ctx = null;

      // Locking on the session stops two concurrent requests from the same session from each
      // creating a context bean; the second one finds the bean the first stored. A failed
      // instantiation becomes a `ServletException`.
      synchronized(session) {
        ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){    
          try {
            ctx = (austin.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", exc);}
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

            // An unauthenticated user is sent to the login page. The requested URI is first
            // checked by the GUI context and stored as the forward URL, so the user can come back
            // to this page after logging in.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                request = new FuzaoRequest(request);
                String strUrl = ((FuzaoRequest)request).getRequestURI();
                // validate if requesting page can be used as forward or not.
                strUrl = ctx.getGUIContext().validateGotoURL(strUrl);
                // add goto url
                ctx.getGUIContext().setJSPForwardURL(strUrl);
                String initLink = Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);

                

      out.write("\n");

                // Discards the buffered newlines so the forward starts from a clean response; the
                // `return` skips the page body, but the outer `finally` still releases the page
                // context.
                out.clear();
                pageContext.forward(initLink + "");
                
                return;
            }
        
// Everything from here to the end of the body is covered by the error script below and by the
// database and timer cleanup in the `finally`.
try {


  // Paired with `FuzaoThread.unregisterThread()` in the `finally`, which runs even when the body
  // throws.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

  new FuzaoRequest(request);

  // The timer is reset and then started under the label "Page::" plus the page URL; the `finally`
  // ends it under the same label.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

  // True only when the page is none of the exempt pages listed here and the security context
  // denies the view action for this page. For example, a page id "X" is checked as the action
  // "X__view".
  boolean noAccess =  (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                      !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                      (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                      (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                      (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);


  // True when the page is flagged for "Austin" users only and the current user is not one.
  boolean noAustinOnly =  (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
  // `indexOf("HELP_") != 0` means the page id does not start with "HELP_", so a page whose id has
  // that prefix never has its context marked invalid here, whatever the two flags say.
  if ((noAccess || noAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_")!=0) {
    ctx.setValid(false);
  }
  // Records this page as the current sub menu in the GUI context.
  ctx.getGUIContext().setCurrentSubMenu(subMenu);


ctx.getCompanyId();
  

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // Writes the client-side search script and the title bar; the literal is split so the help
      // search URL can be printed into the form's `action` attribute.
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
"</script>\n\n" +
"      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n" +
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
      // The search URL is built from the context, so it is filled in on each request rather than
      // fixed in the markup.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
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
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      // Static body text with two figures loaded through relative image paths; nothing in it
      // depends on the request.
      out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
"  <tr>\n" +
"    <td span class=\"subtitle\">\n" +
"      <br><br><p>Category Attributes</p>\n" +
"    </td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td span class=\"body\">\n" +
"      <p>\n" +
"<br>\n" +
"The <b>\"details\"</b> icon next to a category's name, when browsing the tree, is a users link to modifying that category's\n" +
"attributes and category-specific attributes.\n" +
"<br>\n" +
"<br>\n" +
"<b>Category attributes</b><br>\n" +
"Allow the user to create attributes for a category within the category tree itself. If, for example, all items within a\n" +
"category are a particular type of product, such as computer printers, and are made by a particular manufacturer, such as\n" +
"Joe's printers, then the user could build a category specification that would include the attributes \"Brand\" and \"Product.\"\n" +
"The user could also build in an image attribute that would allow an image to be associated with the category name. Using\n" +
"attributes such as these will enrich the content stored within product catalogs. These become most useful when the catalog is\n" +
"exported for distribution/syndication.\n" +
"<br>\n" +
"<br>\n" +
"The circled portion of the figure below highlights where the category attributes are stored and maintained.\n" +
"<br>\n" +
"<br>\n" +
"    </td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td>\n" +
"      <img src='../images/content/Cat_Tree_Build4.gif' border='0' width='783' height='408'>\n" +
"    </td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td span class=\"body\">\n" +
"<b>Category-specific attributes</b><br>\n" +
"They can also add to the richness of your catalog content. These types of attributes allow the user to uniquely describe items\n" +
"within a selected category.  If, for example, a category tree had a category named \"Pens,\" and the pens found within that\n" +
"category are a variety of different colors, the user could create a category-specific attribute named \"Color\" to make it\n" +
"possible give each item found only in that category color as an attribute. By adding the attribute as a category-specific attribute,\n" +
"the user avoids having to assign a color to every item in the catalog, regardless of its categorization, since the item <b>inherits</b>\n" +
"the category-specific attribute.\n" +
"<br>\n" +
"<br>\n" +
"The figure below highlights the area where the addition and modification of category-specific attributes takes place on the category\n" +
"detail screen.\n" +
"<br>\n" +
"<br>\n" +
"    </td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td>\n" +
"      <img src='../images/content/Cat_Tree_Build5.gif' border='0' width='783' height='408'>\n" +
"    </td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td span class=\"body\">\n" +
"The category spec list may be used to sort through category specs that a user creates, which is where the category-specific attributes\n" +
"are defined. So a cattegory spec, assigned to a category becomes the category-specific attribute set for that particular category.\n" +
"<br>\n" +
"<br>\n" +
"Category specifications and category-specific attributes add to the richness of the content that will eventually be syndicated\n" +
"to different marketplaces and eProcurement applications.\n" +
"    </td>\n" +
"  </tr>\n" +
"</table>\n\n");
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

        
} catch (Throwable ex) {
        // The default error output is a script that sends the top window to the static error page.
        String staticErrorUrlJS =
            "<script language=\"JavaScript\">\n"+
            "top.document.location.href = \"" + austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
        try {
            // Exceptions other than `AustinException` are logged under "jsp.footer" before the
            // error output is chosen.
            if (!(ex instanceof austin.error.AustinException)) {
                austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
            }
            // When the "exception_visible" setting is exactly "true" and the user is an "Austin"
            // user, the script is replaced by the page from `showError`, which shows the full
            // stack trace.
            if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                // The 1000-character capacity is only a starting size; the writer grows to fit
                // longer traces.
                java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
                java.io.PrintWriter pw = new java.io.PrintWriter(cw);
                ex.printStackTrace(pw);
                staticErrorUrlJS =austin.jspTools.UtilBean.showError(ctx, cw.toString());
                pw.close();
            }
        } catch (Throwable err) {
        } finally {
            out.println(staticErrorUrlJS);
        }
} finally {
    // Ending and dumping the timer happens between `useTransaction` and `commit`; any throwable
    // here is rolled back, printed and logged, and `cleanUp` runs both before and after.
    try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable tt) {
        ctx.getDBContext().rollback();
        tt.printStackTrace();
        austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
    } finally {
        ctx.getDBContext().cleanUp();
    }
    // Runs after all database cleanup, whether the body succeeded or failed.
    FuzaoThread.unregisterThread();
}

	// A forward is taken only if some code set one on the GUI context during this request;
	// otherwise the page ends with three newlines.
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

		// Builds the query string with "?" before the first entry and "&" before the rest. For
		// example, entries a=1 and b=2 give "?a=1&b=2", in the `HashMap`'s iteration order.
		StringBuffer paramBuffer = new StringBuffer("");
		HashMap params = ctx.getGUIContext().getJSPForwardParams();
		if (null != params && params.size() > 0) {
			int i=0;
			Set set = params.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Map.Entry ent = (Map.Entry)it.next();
				String key = (String)ent.getKey();
				String val = (String)ent.getValue();
				if (i == 0) 
					paramBuffer.append("?"+key+"="+val+"");
				else
					paramBuffer.append("&"+key+"="+val+"");
				i++;
			}
		}
		
		
		// Clears the buffered page output so the forward target writes to a clean response.
		out.clear();
		pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+paramBuffer.toString()+"");
	} else {
      out.write('\n');
      out.write('\n');
      out.write('\n');
	}

    } catch( Exception t ) {
      // Buffered output is discarded before `handlePageException` renders the failure; an `Error`
      // is rethrown unchanged and any other `Throwable` is wrapped in a `ServletException`.
      if (out != null && out.getBufferSize() != 0)
         out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch( Error err ) {
      throw err;
    } catch( Throwable t ) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever remains in the writer and then returns the page context to the factory,
      // on every path including the early login forward.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
          ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
      if( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
