/*
 * Serves a help page about catalog item search. It first makes sure a session-scoped AustinContext
 * exists and the user is signed in. It then registers the page with the thread and the performance
 * log, writes fixed HTML, and ends the database work in a finally block. Control leaves by one of
 * three exits: an early forward to the login page for an unauthenticated session, a forward to a
 * URL stored in the GUI context with its parameters appended as a query string, or plain
 * completion. Failures inside the page body become a script that redirects the top window to the
 * static error page, while exceptions outside it go to the container's page-exception handling.
 */
package help.content;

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
import org.apache.jasper.runtime.JspWriterImpl;

public class catalog_search extends HttpJspBase {
  /**
   * Page key passed to every ResourceList-based lookup on ctx (page URL, page id, view access, the
   * flag checked with isAustin) and set as the current sub menu. The perf log label used by begin
   * and by end is built from this same key, so the two calls always match.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_CATALOG_SEARCH;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/content/catalog_search.jsp#1 $";
  static final String cvsTagName = "$Name$";


  private boolean _jspx_inited = false;
  /**
   * Sets _jspx_inited on the first call and does nothing else. It is synchronized so concurrent
   * first requests flip the flag only once.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  /**
   * Handles each request. The outer try owns the page context and writer, so its finally flushes
   * the writer and releases the page context on every exit, including the early return after the
   * login forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
	throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    AustinContext ctx = null;
    JspWriter out = null;
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
	  // Requests a buffered writer of 8192 chars with autoFlush on, and creates a session if
	  // absent. The later out.clear() calls only work while nothing has been flushed, since
	  // clearing after a flush throws IOException.
	  pageContext = _jspxFactory.getPageContext(this, request,
	  	response, "", true, 8192, true);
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
        response.setHeader("Pragma", "no-cache");	//Don't let page be cached - HTTP 1.0
        response.setHeader("Expires", "-1");	//Don't let page be cached - HTTP 1.0
        response.setHeader("Cache-Control", "no-cache");	//Don't let page be cached - HTTP 1.1
        out.write("\n\n");
        out.write("\n\n");
        // Replaces the ISO-8859-1 type set earlier with the configured charset. A content type
        // change only applies before the response is committed, so this must stay ahead of any
        // flush.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");

        // the context bean lives in the session
        synchronized (session) {
          // Locking the session makes lookup and store one step, so two simultaneous requests of
          // one session cannot each create and store their own context bean. Beans.instantiate
          // loads the class through this page's class loader, and any failure becomes a
          // ServletException.
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null) {
            try {
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                  "austin.context.AustinContext");
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }
        out.write("\n");

  //not logged in: remember this page and go to the login page
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    // The requested URI is passed through validateGotoURL and stored as the JSP forward URL, so
    // the session can be sent back to this page once signed in.
    FuzaoRequest loginRequest = new FuzaoRequest(request);
    String gotoURL = ctx.getGUIContext().validateGotoURL(loginRequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(gotoURL);
    out.write("\n");
    // Drops the buffered newlines before forwarding. The return skips the inner try, so for this
    // request there is no perf log entry, no thread registration and no database cleanup.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
  }

  try {
  // FuzaoThread.unregisterThread in the finally below undoes this registration however the page
  // body ends.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

  //wrap the request
  FuzaoRequest fRequest = new FuzaoRequest(request);

  // Reset clears earlier entries in this context's log. Begin opens a timer whose label must equal
  // the one given to end in the finally block, or the timing is not closed.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

  //Since each page by default has access to having their ACL's equal to page_id__view,
  //we should not not show the login screen before checking for these instances:
  boolean noPrivilege =
      (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
      (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
      (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
      (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
      (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
  // noPrivilege is true only when the page lacks view access and is none of the excluded pages;
  // the access check uses an object action id built as page id plus "__view". austinOnly is true
  // when the page carries that flag and ctx.isAustin() is false.
  boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
  //help pages are never invalidated by these checks
  if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
    // Reached only when the page id does not start with HELP_. An id such as HELP_X gives indexOf
    // 0 and skips this, while any other id with either flag set marks the context invalid.
    ctx.setValid(false);
  }

  // Records this page as the current sub menu on the GUI context, which is shared by every request
  // of the session.
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
// Inline script: search_text rejects a null or empty keyword with an alert, otherwise uppercases
// the text and submits search_form. It always returns false so the link's own navigation does not
// happen.
out.write((""
      + "<script>\n"
      + "// check if string has a space in it!\n"
      + "// returns true if sText is a valid string\n"
      + "function isStringValid(sText) {\n"
      + "\tif (sText == null || sText == \"\")\n"
      + "        return false;\n"
      + "\n"
      + "    //    for (var i=0; i<sText.length; i++) {\n"
      + "    //        var c = sText.charAt(i);\n"
      + "    //        if (c == '')\n"
      + "    //            return false;\n"
      + "    //    }\n"
      + "    return true;\n"
      + "}\n"
      + "\n"
      + "function search_text() {\n"
      + "    var f = document.search_form;\n"
      + "    var text = f.input_text.value;\n"
      + "    if (isStringValid(text)) {\n"
      + "        f.input_text.value = text.toUpperCase();\n"
      + "        f.submit();\n"
      + "    }\n"
      + "    else {\n"
      + "        alert(\"Please provide a keyword to perform a search\");;\n"
      + "    }\n"
      + "    return false;\n"
      + "\n"
      + "}\n"
      + "</script>\n"
      + "\n"
      + "      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n"
      + "        <tr>\n"
      + "          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n"
      + "            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n"
      + "              <tr>\n"
      + "\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n"
      + "                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n"
      + "                <td>\n"
      + "<!--\n"
      + "                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n"
      + "                  <tr>\n"
      + "                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n"
      + "                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n"
      + "                    <td valign='middle' width='10' nowrap>\n"
      + "                        <form name='search_form' method=post action='"
      ));
// Fills the form action with the help search page URL. The literals before and after this call
// together form one quoted attribute value, so they must stay split around it.
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write((""
      + "'>\n"
      + "                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n"
      + "                    </td>\n"
      + "                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n"
      + "\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n"
      + "                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n"
      + "                  </tr>\n"
      + "                </table>\n"
      + "\n"
      + "-->\n"
      + "                </td>\n"
      + "              </tr>\n"
      + "            </table>\n"
      + "<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n"
      + "          </td>\n"
      + "        </tr>\n"
      + "      </table>\n"
      + "<br>"
      ));
// Fixed help text on choosing a catalog and search type, Attribute Search and Aggregate Search.
// The screenshots load from /help/images/content.
out.write((""
      + "\n"
      + "\n"
      + "\n"
      + "    <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n"
      + "\n"
      + "      <tr>\n"
      + "        <td span class=\"body\">\n"
      + "          <br>\n"
      + "          <p>\n"
      + "            The Item Search module is a powerful tool to search for items in a given Trigo Catalog.\n"
      + "            The Search module lets you search for items based on their attribute's values\n"
      + "            or their categorization (including uncategorized items); it lets you search for\n"
      + "            data across all of an item's attribute's values using Aggregate Search, or, using Attribute Search,\n"
      + "            for items whose attributes' data match a set of criterias.\n"
      + "          </p>\n"
      + "\n"
      + "          <p>\n"
      + "            You can access Catalog Search either from the Catalog Console page by selecting a\n"
      + "            catalog from the console and clicking the search button below the console, or through the\n"
      + "            Search entry in Content Management.\n"
      + "          </p>\n"
      + "        </td>\n"
      + "      </tr>\n"
      + "\n"
      + "\n"
      + "      <tr>\n"
      + "        <td span class=\"subtitle\">\n"
      + "          <br>\n"
      + "          <p>Selecting a Catalog and the Search Type</p>\n"
      + "          <br>\n"
      + "        </td>\n"
      + "      </tr>\n"
      + "\n"
      + "      <tr>\n"
      + "        <td span class=\"body\">\n"
      + "          <p>\n"
      + "            Before performing a search you must first select the Catalog in which to search for items:\n"
      + "          </p>\n"
      + "\n"
      + "\n"
      + "          <center><img src=\"/help/images/content/search_select_catalog.gif\" border=\"0\"></center>\n"
      + "\n"
      + "\n"
      + "          <p>\n"
      + "            Having selected a catalog, you must decide what kind of search to perform on it. There are\n"
      + "            two types of search to choose from: Attribute Search and Aggregate Search.\n"
      + "          </p>\n"
      + "\n"
      + "          <center><img src=\"/help/images/content/select_search_type.gif\" border=\"0\"></center>\n"
      + "\n"
      + "\n"
      + "          <p>You should choose the\n"
      + "            former when you want to search for items by specifing specific values for specific attributes or\n"
      + "            to search by category, and the latter when you want to perform a more coarsed grained search,\n"
      + "            like searching for a strings or numbers  across all of an item's attributes.</p>\n"
      + "        </td>\n"
      + "      </tr>\n"
      + "\n"
      + "\n"
      + "      <tr>\n"
      + "        <td span class=\"subtitle\">\n"
      + "          <br>\n"
      + "          <p>Attribute Search</p>\n"
      + "          <br>\n"
      + "        </td>\n"
      + "      </tr>\n"
      + "\n"
      + "      <tr>\n"
      + "        <td span class=\"body\">\n"
      + "          <p>\n"
      + "            Attribute Search lets you search for various pieces of data in any number of an item's attributes all at\n"
      + "            once. The Attribute Search widget is made up of six columns and contains a row for each of the master and\n"
      + "            child attributes of the items of the selected catalog as well as an extra rows at the bottom to restrict the\n"
      + "            search to certain categories in the child or master categorization.</p>\n"
      + "\n"
      + "\n"
      + "          <center><img src=\"/help/images/content/attribute_search.gif\" border=\"0\"></center>\n"
      + "\n"
      + "          <p>\n"
      + "            The first two columns of the search widget respectively list the name and type of an attribute. The third\n"
      + "            column, 'Negation', is a checkbox to specify if the following search criteria should be negated.\n"
      + "            The fourth column, 'Data',  lets you input data to look for this attribute,\n"
      + "            and the fifth column, 'Predicate',  lets you choose an expression to predicate\n"
      + "            the search data you specified in the 'Data' column. </p>\n"
      + "\n"
      + "          <p>The form and contents of both the Data and Predicate\n"
      + "            columns is determined by the  attribute type.\n"
      + "            For example in the above screenshot, data for the attribute\n"
      + "            'Qty' of type STRING_ENUMERATION is entered using a drop down control, while data for\n"
      + "            the 'Sku' attribute of type STRING is entered in a text box. Also notice the different choices of\n"
      + "            predicates for these two attribute types.</p>\n"
      + "\n"
      + "          <p>The last column, 'Include', is a checkbox to indicate if the attribute should be\n"
      + "            included in the search. If more than one attribute is included in the search, then the search\n"
      + "            will only return items that match the search criteria given for all of the included attributes.</p>\n"
      + "\n"
      + "         <p>If you haven't yet interpreted the meaning of this search, here it is: the search will return all items in\n"
      + "        the PartsStock catalog who have a 'Sku' value beginning with 23, are not 'ASTS Tested', having 'More that 100' in\n"
      + "        stock and that are found in categories ending with 'misc'.</p>\n"
      + "\n"
      + "\n"
      + "        <p>Notice in the above screanshot that there is a control to select category specific attributes. This lets\n"
      + "        you choose category specific attributes for your catalog to add to the main search screen. Note that you will\n"
      + "        not see this control if your catalog's category tree  has no category specific attributes.</p>\n"
      + "\n"
      + "\n"
      + "                  <center><img src=\"/help/images/content/attribute_search_with_category_attribute.gif\" border=\"0\"></center>\n"
      + "\n"
      + "         <p>The screanshot above shows the same search being performed after the category specific attribute 'Price' has\n"
      + "        been added to the search screen. This search is more even more discriminating than the first one and will only\n"
      + "        return the items of the previous search that have either aren't in a category having the 'Price' attribute or having\n"
      + "        a 'Price' less than 54.99.</p>\n"
      + "\n"
      + "\n"
      + "        </td>\n"
      + "      </tr>\n"
      + "\n"
      + "\n"
      + "\n"
      + "\n"
      + "      <tr>\n"
      + "        <td span class=\"subtitle\">\n"
      + "          <br>\n"
      + "          <p>Aggregate Search</p>\n"
      + "          <br>\n"
      + "        </td>\n"
      + "      </tr>\n"
      + "\n"
      + "      <tr>\n"
      + "        <td span class=\"body\">\n"
      + "          <p>Aggregate Search is a tool that lets you search for a particular piece of data across\n"
      + "            many item attributes at once; it will return any item for which any  of the item's attributes that are included\n"
      + "            in the search, match the  search criteria given.</p>\n"
      + "\n"
      + "          <center><img src=\"/help/images/content/aggregate_search.gif\" border=\"0\"></center>\n"
      + "\n"
      + "          <p>The Aggregate Search Criteria Screen, is divided in 2 logical parts. The top\n"
      + "            part contains a list of the item attributes for the catalog from which you can select which\n"
      + "            attributes to include in the search. The first list contains master and child attributes of the\n"
      + "            catalog while the second contains category specific attributes, if any. You can select more than one attribute,\n"
      + "            by holding the 'ctrl key', and using the 'Select All' button.</p>\n"
      + "\n"
      + "           <p>In the bottom part of the search screen,  you specify the data to search for in the attributes you have selected in the top\n"
      + "             part. You can search either for\n"
      + "            character data or numeric data. The widget lets you enter the data to search for in texts fields, and\n"
      + "            lets you choose from several predicates, as in attribute search, to qualify the search data. Be warned that attributes\n"
      + "            of type STRING, STRING_ENUMERATION and the like can hold 'number strings'; these are not numbers per say and will not\n"
      + "            return matches if you perform a numeric search agains them.\n"
      + "          </p>\n"
      + "\n"
      + "        </td>\n"
      + "      </tr>\n"
      + "\n"
      + "\n"
      + "\n"
      + "    </table>\n"
      + "\n"
      + "    "
      ));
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
    } catch (Throwable e) {
	// Default error output is a script that sends the whole window (top) to the static error page,
	// so the error page replaces any frame set rather than a single frame.
	String msg = "<script language=\"JavaScript\">\n" +
		     "top.document.location.href = \"" +
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
		     "</script>\n";
        try {
	    // Only throwables that are not AustinException are logged here, under the jsp.footer
	    // logger.
	    if (!(e instanceof AustinException))
	        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
	    // A missing key yields the empty default, so a stack trace is shown only when the value is
	    // exactly "true" and ctx.isAustin() holds. Otherwise the redirect script stays.
	    String svalue = Configuration.getValue("exception_visible", "");
            if ("true".equals(svalue) && ctx.isAustin()) {
	        // Prints the stack trace into an in-memory buffer (initial size 1000, grows as needed)
	        // and passes the text to UtilBean.showError, whose result replaces the redirect
	        // script.
	        CharArrayWriter cw = new CharArrayWriter(1000);
	        PrintWriter pw = new PrintWriter(cw);
	        e.printStackTrace(pw);
	        msg = UtilBean.showError(ctx, cw.toString());
		pw.close();
	    }
	} catch (Throwable e2) {
	} finally {
            // In a finally block so the error output is written even when logging, the
            // configuration lookup or showError throws. Exceptions from those steps are not
            // propagated.
            out.println(msg);
	}
    } finally {
        try {
            //Commit the connection, close the connection
            ctx.getDBContext().cleanUp();
            // The first cleanUp ends the page's own database work, then the perf timer opened by
            // begin is closed. Dump runs inside the transaction opened by useTransaction, which
            // commit then ends.
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }catch(Throwable t) {
            // Any failure in the sequence above rolls back, then prints and logs the throwable.
            // The finally cleanUp runs in both cases.
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally {
            ctx.getDBContext().cleanUp();
        }

        //Unset the URL
	    FuzaoThread.unregisterThread();
    }

    // Runs after the body and the database cleanup have finished. If ctx or its GUI context is
    // null, or no forward URL was set, the plain ending is written instead.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        //get jsp forward url and any of its possible parameters
        //used for jsp forwarding from within property sheets.
        //Appends the contents of the JSPForwardParams map to the
        //JSPForwardURL along with "=" and "&" parameters as
        //necessary.
        StringBuffer urlParams = new StringBuffer("");
        // Each map entry becomes key=value, with "?" before the first and "&" before later ones. A
        // map of a=1 and b=2 yields "?a=1&b=2" or "?b=2&a=1", as HashMap iteration order is
        // unspecified. A null or empty map leaves the URL unchanged.
        HashMap map = ctx.getGUIContext().getJSPForwardParams();
        if (null != map && map.size() > 0)
        {
            // pull each entry and append to urlParams
            Set keys = map.entrySet();
            int numOfEntries = 0;
            for (Object entry : keys)
            {
                Map.Entry me = (Map.Entry)entry;
                String key = (String)me.getKey();
                String value = (String)me.getValue();
                if (numOfEntries == 0)
                    urlParams.append("?" + key + "=" + value + "");
                else
                    urlParams.append("&" + key + "=" + value + "");
                numOfEntries++;
            }
        }
        // Discards output buffered so far before forwarding. This needs the buffer not to have
        // been flushed yet, or clear throws IOException.
        out.clear();
        //do post off jsp page forwarding
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + urlParams.toString());
    }
    else
    {
        out.write("\n");
        out.write("\n");
        out.write("\n");
    }

    } catch (Exception ex) {
	// A buffer size of 0 means an unbuffered writer with nothing to clear. Otherwise unflushed
	// output is discarded before handlePageException passes the exception to the page's error
	// handling.
	if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
	if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
        // Errors propagate unchanged. Any other non-Exception throwable is wrapped in a
        // ServletException.
        throw err;
    } catch (Throwable t) {
        throw new ServletException(t);
    } finally {
        // Pushes remaining buffered output to the response, but only when the writer is the Jasper
        // implementation.
        if (out instanceof JspWriterImpl) {
	    ((JspWriterImpl)out).flush();
	}
	// Returns the page context to the factory. The null check covers a failure before the factory
	// was obtained.
	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
