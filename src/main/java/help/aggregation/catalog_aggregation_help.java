/*
 * Serves a help page that explains how to create a catalog inside an aggregation feed, wrapped in
 * the shared session, login and access-check handling. The one service method gets a page context,
 * then fetches or creates a per-session AustinContext and forwards to the login page when its
 * security context is not valid. For a valid session it registers the thread, starts the
 * performance log, works out view access for this page's sub-menu id and writes the HTML body. It
 * then cleans up the database context, commits the performance dump and unregisters the thread.
 * Finally it either forwards to a pending JSP forward URL or ends the page.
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

import java.beans.Beans;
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

/**
 * HttpJspBase dispatches each request to _jspService; the only per-instance state is the init
 * flag, so all request data lives in locals and in the session-scoped context.
 */
public class catalog_aggregation_help extends HttpJspBase {

  /**
   * Resource id for this page; every lookup below (page URL, page id, view access, austin-only
   * flag, current sub-menu) is keyed on it, so changing it re-points all of them at once.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_CREATE_CATALOG;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/catalog_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

    private boolean _jspx_inited = false;
  
    /**
     * Synchronized so that concurrent first requests see a consistent flag; apart from setting the
     * flag once it has no effect.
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


        try {
            _jspx_init();
            // The default factory supplies the PageContext; it must be released in the outer
            // finally whenever it was obtained.
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments ask for an empty error page URL, a session (so session is non-null for
            // the synchronized block below), an 8192-character buffer and auto-flush.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();


        // These newlines only go into the page buffer; on the login-forward path they are thrown
        // away by out.clear() before forwarding.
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


//Do not cache
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

        out.write("\n\n");
        out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the charset configured in Const.
      response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
        out.write("\n");
  						AustinContext ctx = null;
        // Locking the session means two concurrent requests in the same session cannot each create
        // and store their own AustinContext; the second one finds the attribute the first one set.
        synchronized (session) {
            ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null) {
                try {
		    // Any failure to instantiate is wrapped in a ServletException, which the outer catch
		    // passes to handlePageException.
		    ctx = (austin.context.AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                } catch (Exception ex) {
                    throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", ex);
                }
                // Stored in session scope so that later requests in the same session reuse the
                // same context and its login state.
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
        }

		out.write("\n");
    // When the session is not authenticated, the requested URI is checked by validateGotoURL and
    // saved as the forward URL in the GUI context, and the request goes to the login page instead
    // of rendering help.
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
      FuzaoRequest fzInv = new FuzaoRequest(request);
      String targetURL = ctx.getGUIContext().validateGotoURL((fzInv).getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(targetURL);

        out.write("\n");
 
				// Drops everything buffered so far; forwarding needs a response that is not yet
				// committed, and only the short preamble has been written into the buffer at this
				// point.
				out.clear();

      // On this path none of the thread registration, performance logging or database cleanup in
      // the else branch runs.
      pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

    } else {
      try {
        // Tags the current thread with this page's URL; the matching unregisterThread sits in the
        // finally block below, so it is undone even when rendering throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        new FuzaoRequest(request);
        
        // Resetting first makes the log cover only this request; the begin label must match the
        // one passed to end() in the finally block.
        ctx.getPerfLog().reset();
				
				ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

        // True only when the page is none of the exempt pages and the user lacks the
        // "<pageId>__view" action. Because && short-circuits, hasAccess is not called at all for
        // the no-privilege or sign-out pages.
        boolean actionCheckFailed =
          ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
           !((ISecurityAccessHandler) ctx.getSecurityContext()).
                  hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && 
            (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
            (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
            (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
        // Fails when the page is flagged austin-only and ctx.isAustin() is false for this user.
        boolean ausOnlyCheckFailed =
           (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
        if (actionCheckFailed || ausOnlyCheckFailed) {
          // Allow help pages to be viewed
          if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
            // Only marks the context; rendering of this request still continues below.
            ctx.setValid(false);
          }
        }
        
        // Records this page as the current sub-menu for the GUI context's later use.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        
        ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        // isStringValid rejects only null or "". search_text upper-cases the keyword and submits
        // search_form, or alerts when the keyword is empty; it always returns false so the link
        // does not navigate.
        out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n");
        out.write("      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n");
        out.write("        <tr>\n");
        out.write("          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n");
        out.write("            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n");
        out.write("              <tr>\n");
        out.write("\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n");
        out.write("                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n");
        out.write("                <td>\n");
        // The search form from here to the closing marker is written inside an HTML comment, so
        // browsers do not render it, although the script above refers to it.
        out.write("<!--\n");
        out.write("                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n");
        out.write("                  <tr>\n");
        out.write("                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n");
        out.write("                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n");
        out.write("                    <td valign='middle' width='10' nowrap>\n");
        out.write("                        <form name='search_form' method=post action='");
          // Runs on every request even though its output sits inside the HTML comment.
          out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH)  );
        out.write("'>\n");
        out.write("                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n");
        out.write("                    </td>\n");
        out.write("                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n");
        out.write("\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n");
        out.write("                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n");
        out.write("                  </tr>\n");
        out.write("                </table>\n");
        out.write("\n");
        out.write("-->\n");
        out.write("                </td>\n");
        out.write("              </tr>\n");
        out.write("            </table>\n");
        out.write("<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n");
        out.write("          </td>\n");
        out.write("        </tr>\n");
        out.write("      </table>\n");
        out.write("<br>");
        // Fixed help text for creating a catalog: specification, name and category tree steps.
        out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
        out.write("  <tr>\n");
        out.write("    <td span class=\"subtitle\">\n");
        out.write("      <br><p>How can I create a catalog?</p><br>\n");
        out.write("    </td>\n");
        out.write("  </tr>\n");
        out.write("  <tr>\n");
        out.write("    <td span class=\"body\">\n");
        out.write("      <p>\n");
        out.write("Catalogs can be created from many areas of the application. One of them is within an aggregation feed.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("To create a new catalog during a syndication, click the New button at the right of the step.\n");
        out.write("The following steps are required in order to create a new catalog:\n");
        out.write("<ul>\n");
        out.write("<li>Catalog Specification\n");
        out.write("<li>Name\n");
        out.write("<li>Category Tree\n");
        out.write("</ul>\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("<b>Catalog Specification</b><br>\n");
        out.write("The first step in creating a catalog is to build its specification. In the same way that a file specification\n");
        out.write("defines a data source, a catalog specification is used to define the data fields within a catalog.\n");
        out.write("Click New to create a new catalog specification.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("Since it is obvious that this time, a catalog specification is being built, the first step in the process\n");
        out.write("is selected by default.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("The second step involves entering a name for that catalog specification. Note: Make sure to replace\n");
        out.write("any name already entered, as in some instance, the application will suggest the last name entered\n");
        out.write("by default, in occurrence in this case the file specification.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("The third step is to select a \"Link Type\". Link type refers to a very powerful feature of Catalyra that\n");
        out.write("allows catalogs to be linked in a Master-Child fashion, or more visually in a Master-Customer/Buyer\n");
        out.write("Specific fashion. What this means is that it is possible to build a master catalog and subsequently\n");
        out.write("build one or multiple linked catalogs that will inherit all the fields of the master catalog but that\n");
        out.write("can hold their own unique \"custom\" fields.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("An example of this is a supplier that has one set of items for all its buyers, but that has a\n");
        out.write("different pricing scheme for each of them. The optimal setup would then be to create one master\n");
        out.write("catalog that contains all items, with all common attributes, and give it a generic name such as\n");
        out.write("\"Master Catalog\". Then, the supplier would create as many \"linked\" catalogs as it has buyers and\n");
        out.write("specify only ONE field in their specification, the Price. This way, whenever a modification is\n");
        out.write("brought to an attribute like the short description, the update has to be made only once to the\n");
        out.write("master and all buyer-specific automatically inherit the change. If the supplier wishes to apply\n");
        out.write("a promotion to only one buyer, then only that buyer-specific catalog need to be updated, with no\n");
        out.write("modification to the master catalog.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("The last step of creating a master catalog specification is to provide details on the field structure\n");
        out.write("of the catalog. The step is extremely similar to providing the same information for a file specification,\n");
        out.write("with a few subtle differences.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("A catalog specification can contain as many fields as necessary. In our example, the catalog contains all\n");
        out.write("the fields available in the sample file, and an additional Image field that is assumed to be populated through\n");
        out.write("a second feed (not described here).\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("As with a file specification, it is possible to define a variety of properties for each of the\n");
        out.write("fields that are built into the specification.  Everything from the field's data type to its minimum\n");
        out.write("and maximum lengths can be specified.  It is also possible to change the order of the attributes within\n");
        out.write("the catalog using the little up/down arrows.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("It is also required to identify the field that will act as the Primary Key. A primary key is a field\n");
        out.write("that will contain data that is unique across the catalog. For example, a primary key could be the part\n");
        out.write("number if it is guaranteed that all items added to the catalog have a different part number. The primary\n");
        out.write("key is heavily used by Catalyra to perform operations to a catalog, particularly when applying updates.\n");
        out.write("In addition, basic and detailed views must be defined. Whenever an item is displayed within Catalyra, it will\n");
        out.write("either display the attributes selected in basic view or in detailed view.\n");
        out.write("To save the catalog specification, click Save, then Close, then Back to Create Catalog.\n");
        out.write("Select the newly created catalog specification, then click Select.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("<b>Name</b><br>\n");
        out.write("A name for the new catalog is required. Since this is a master catalog, give it an appropriate name\n");
        out.write("such as \"Master Catalog\", then click on Create Catalog.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("<b>Category Tree</b><br>\n");
        out.write("Finally, it is necessary to provide information on the category tree structure that will be used by the catalog.\n");
        out.write("This is another very strong feature of the application. Within Catalyra, catalogs and category trees\n");
        out.write("are two completely independent entities. This means that it is possible to build one or many catalogs\n");
        out.write("without any information relative to the categorization of the items in it. It is equally possible to\n");
        out.write("build one or multiple empty category trees without any item belonging to any of its categories.  Once\n");
        out.write("this work is done, it is possible to \"associate\" catalogs and category trees in a \"many-to-many\" fashion.\n");
        out.write("This means that a catalog can use multiple category trees, and a category tree can be used by many catalogs!\n");
        out.write("Although this may at first seem like a very abstract concept, it is actually quite useful.\n");
        out.write("For example, using this feature, it is easy to maintain a catalog that needs to be categorized\n");
        out.write("using a standard taxonomy like UN/SPSC and a custom taxonomy, with the two categorization schemes\n");
        out.write("being completely independent one from another. This means that at any single moment, the same catalog\n");
        out.write("can be \"viewed\" in two different ways: through a standard UN/SPSC categorization and through a custom\n");
        out.write("categorization. In addition, the second aspect of this feature allows the standard UN/SPSC category tree\n");
        out.write("to be used with other catalogs, without having to redo the work of building the category tree.\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("The flow of creating a catalog and applying category trees goes somewhat like this.\n");
        out.write("<ul>\n");
        out.write("<li>First, a catalog is created and populated with items.\n");
        out.write("<li>Second, a first category tree is built, independently of the catalog (at this point, none of the items\n");
        out.write("have been associated to any category).\n");
        out.write("<li>Third, a second category tree is built, again independently of the catalog (and of the first category tree).\n");
        out.write("<li>Then, an association is made between the catalog and the first category tree.\n");
        out.write("</ul>\n");
        out.write("<br>\n");
        out.write("<br>\n");
        out.write("All items within the catalog appear as uncategorized and must be assigned a category. Once this work is done,\n");
        out.write("the catalog can be viewed using the first category tree and all items properly categorized. Then, the second\n");
        out.write("category tree can be associated to the catalog, without having any effect on the work done with\n");
        out.write("the first category tree. All items thus appear uncategorized with respect to this second category tree\n");
        out.write("(but are categorized in the first category tree) and must be categorized. Once this work is done, the\n");
        out.write("catalog can be viewed using this second category tree and all items properly categorized. It is then\n");
        out.write("possible to view the catalog using the first category tree, then the second, and switch by the simple\n");
        out.write("click of a button.\n");
        out.write("      </p>\n");
        out.write("    </td>\n");
        out.write("  </tr>\n");
        out.write("</table>\n\n");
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
        // Any failure while rendering falls back to a script that sends the top-level window to
        // the static error page.
        Throwable exception = ex;
        String jspException = "<script language=\"JavaScript\">\n" +
          "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
          "</script>\n";
        try {
          // Only failures that are not AustinException are logged, under the "jsp.footer" logger.
          if (!(exception instanceof AustinException)) {
            Logger loggerException = Logger.getLogger("jsp.footer");
            loggerException.error("Not an AustinException",exception);
          }
          // The "" default means the stack trace stays hidden unless the setting is exactly "true"
          // and ctx.isAustin() holds; comparing with "true".equals(...) also copes with a null
          // value.
          String showExceptionFlag =
            Configuration.getValue("exception_visible","");
          if ("true".equals(showExceptionFlag) && ctx.isAustin()) {
            // 1000 is only the starting capacity; the writer grows to hold a stack trace of any
            // length.
            CharArrayWriter charArrayWriter = new CharArrayWriter(1000);
            PrintWriter printWriter = new PrintWriter(charArrayWriter);
            exception.printStackTrace(printWriter);
            // Replaces the redirect script with a formatted error display that carries the full
            // stack trace.
            jspException = UtilBean.showError(ctx,charArrayWriter.toString());
            printWriter.close();
          }
        } catch (Throwable t0) {
        } finally {        
          // Runs even when logging or the configuration lookup fails, since the empty catch
          // swallows those failures; the client therefore always gets either the redirect or the
          // trace.
          out.println(jspException);
        }
      } finally {
        try {
            // The database context is cleaned first, then the log is ended and dumped inside a
            // transaction that is committed. Any failure rolls back and is logged, and cleanUp in
            // the inner finally runs in either case.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable t1) {
          ctx.getDBContext().rollback();
          t1.printStackTrace();
          Logger loggerException1 = Logger.getLogger("jsp.footer");
          loggerException1.error("Performance: rollback",t1);
        }
        finally 
        {
          ctx.getDBContext().cleanUp();
        }
        // Pairs with registerJSP above and runs whether rendering succeeded or failed.
        FuzaoThread.unregisterThread();
      }
      // Checked after the body has been written, so a forward set in the GUI context replaces this
      // page's output rather than preceding it.
      if ( (null != ctx) && (null != ctx.getGUIContext()) && (true == ctx.getGUIContext().isJSPForwardSet()) ) {
        // Build the query string from the forward parameters.
        StringBuffer paramsBuffer = new StringBuffer("");
        // Each entry becomes name=value. The first is prefixed with "?" and the rest with "&", so
        // {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order. An empty or null map adds
        // nothing.
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if ( (null != params) && (params.size() > 0) ) {
          int i = 0;
          for (Iterator iter = params.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            String paramName = (String) entry.getKey();
            String paramValue = (String) entry.getValue();

            if (i == 0) {
              paramsBuffer.append( "?" + paramName + "=" + paramValue + "" );  
            }   
            else {
              paramsBuffer.append( "&" + paramName + "=" + paramValue + "" );
            }  
            i++;
          }
        } 
        // The buffered page body has to be discarded before forwarding, otherwise the forward
        // target would be appended to it.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+paramsBuffer.toString());
        // forwarding   
      } else {
			
        out.write("\n");
        out.write("\n");
        out.write("\n");
      }
    } // user logged in

        } catch (Exception ex) {
            // Buffered partial output is dropped before handlePageException reports the failure.
            // Errors are rethrown unchanged and any other Throwable is wrapped in a
            // ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Pushes out whatever is still buffered. The page context is released only if the
            // factory was obtained, which fails only when getDefaultFactory itself was never
            // reached.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
