/*
 * Serves a static help page that explains data sources, with a login check and a page-permission
 * check around the content. A session-scoped AustinContext is fetched or created first. If the
 * security context is not valid, the request is forwarded to the login page and the current URL is
 * saved so the user can return to it. Otherwise the page registers itself with the thread, starts
 * a performance timer, checks view access, writes the HTML, and in cleanup ends the timer and
 * commits or rolls back the DB context. Last, it either finishes normally or forwards to a URL
 * stored in the GUI context, adding any stored parameters as a query string.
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

public class data_source_aggregation_help extends HttpJspBase {
  /**
   * Page key passed to ctx for the page URL, page id, privilege-only flag and current submenu, so
   * every per-page lookup in the request uses this one value.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_DATA_SOURCE;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/data_source_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Set by _jspx_init, which is synchronized so the check-and-set runs once even when requests
   * arrive at the same time.
   */
  private boolean _jspx_inited = false;
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request. The outer try/finally always flushes the writer and releases the page
   * context, including after the early return on the login forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

  JspFactory _jspxFactory = null;
  PageContext pageContext = null;
  HttpSession session = null;
  JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context buffers 8192 characters with autoflush and joins the session, so session
      // is non-null below and output can still be cleared before a forward.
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

			// Three headers tell browsers and proxies not to cache the page.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
    
      out.write("\n\n");
      out.write("\n\n");

	    // Replaces the ISO-8859-1 content type set above with the charset from
	    // Const.CHARSET_VALUE.
	    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	  
      out.write("\n");

  AustinContext ctx = null;
  // Locking on the session makes the read-then-create of "ctx" atomic, so two requests in the same
  // session cannot each create and store a separate context.
  synchronized (session) {
    ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){   
      try {
        // Any instantiation failure is wrapped in a ServletException, which stops the request
        // before any security check runs.
        ctx = (austin.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
      }
      catch (Exception e) {
        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

      out.write("\n");
      // Handle the login and validity
  
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

    // store forward page url
    FuzaoRequest req = new FuzaoRequest(request);
    // The request URI goes through validateGotoURL and is stored as the forward URL, so the
    // forward logic at the end can send the user back here after login.
    String _fwdPage = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(_fwdPage);
    
      out.write("\n");
      // Clearing the uncommitted buffer first lets forward succeed, because only newlines have
      // been written so far.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }

    
    /* Beginning of JSP Part (normal page) ________________________________ */

    try {

      // add file to the tread especially for handling jsp's
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

      // PERMISSION CHECHING START
      boolean noViewAccess = false;

      // for given page (subMenu) are we going to check against
      // permissions stored in the DB?
  	  new FuzaoRequest(request);
      // The timer is reset and then begun with the label "Page::" plus the page URL. The cleanup
      // block ends it with the same label and then dumps it.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // View access is denied only when none of the listed page constants matches subMenu and the
      // security handler refuses the "<pageId>__view" action. The short-circuit means hasAccess is
      // not called for the excluded pages.
      noViewAccess = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                      ! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                      subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY   &&
                      subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                      subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    );

      // for given page (subMenu) are we going to check against
      // only as Austin privilege?
      boolean checkAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

      // let's invalidate
      if ( (noViewAccess) || (checkAustin) ) {
        // indexOf returning 0 means the page id starts with "HELP_". For example, "HELP_X" keeps
        // the context valid even without access, while any other id gets setValid(false).
        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
        }
      }

      // Records this page as the current submenu in the GUI context before the content is written.
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      ctx.getCompanyId();

  
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The search form and its link sit inside an HTML comment, so they do not render.
      // search_text would uppercase the keyword and submit it, or show an alert if the keyword is
      // empty.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The form action is the help search URL resolved from the context.
      out.print(HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Fixed help text: what a data source is, how to create one, and the three source types.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a data source?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p><br>\nA data source is a Trigo Entity that defines how data will be imported into Trigo.\nExternal data can originate from various locations or databases and be accessed in a number of different ways.\n    From example you might want to import data from a database, a file found on an FTP server, or data from your local\n    file system. Each of these options require specific configuration parameters in order to access the data.\n    A Data Source encapsulates these parameters, and lets them be manipulated as a single named entity so that\n    once the source details are setup it can be re-used throughout the product.\n\n\n<br>\n<br>\nTo create a new data source, click on the New button on the rightmost part of the line (existing data sources can also be\nmodified using the edit tool button).<br>\n<br>\nThe steps of creating a new data source include specifying a name for the data source.\nAs in the case of a feed, the name should be as explanatory as possible. ex: \"<i>Upload through Browser</i>\" or \"<i>Retrieve by FTP</i>\".\n<br>\n<br>\nThe following step identifies the data source type. Possible data sources include the following:<br><br>\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Have Trigo retrieve via FTP</b><br>\nBy selecting this option, the user is telling Trigo to connect to a specified FTP server to\nretrieve the data file to be uploaded. Trigo requires the user to specify the following\n    additional information so that it can connect to the FTP server and retrieve the correct file:\nthe server address and port number, the username and password, the file name\nand directory in which it is located.\n<br><br>\n<b>Upload via Web Browser</b><br>\nThis option is used to manually import a file into Trigo using the \"Browse\" function of the browser\nto explore and select a file residing on your hard disk or on any network accessible drive.\n<br>\n<br>\n<b>Take from Document Store (including FTP)</b><br>\nAs described in Management section of this help engine, the Document Store is an area of Trigo\nthat stores every single document that has either been imported into Trigo or that has been\ngenerated by Trigo for export. It is therefore possible to fetch files from that document store into a feed.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

    }
    catch(Throwable pageEx) {

      // By default the error output is a script that sends the top window to the static error
      // page. It is replaced by a stack-trace view only under the conditions below.
      String errorDisplay =
          "<script language=\"JavaScript\">\n" +
          "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
          "</script>\n";

      try {

        // Any exception that is not an AustinException is logged to "jsp.footer" before the
        // display is chosen.
        if ( !(pageEx instanceof AustinException) ) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", pageEx);
        }

        // show the stack trace only when configured and the user is an Austin user
        if ( "true".equals( Configuration.getValue("exception_visible", "")) &&
             ctx.isAustin()
           ) {

          // The stack trace is printed into an in-memory writer, and its text is passed to
          // UtilBean.showError to build the HTML that replaces the redirect script.
          CharArrayWriter cw = new CharArrayWriter( 1000 );
          PrintWriter     pw = new PrintWriter( cw );
          pageEx.printStackTrace( pw );
          errorDisplay = UtilBean.showError(ctx, cw.toString());
          pw.close();

        }

      }
      catch(Throwable printErrorErr) {
        // don't worry if really unable to display error
      }
      finally {
        // Runs even if building the trace display failed, so the client always gets either the
        // redirect script or the error view.
        out.println(errorDisplay);
      }

    }
    finally {

      // The order is cleanup, stop the timer, mark the transaction as used, dump the timer, then
      // commit. Any failure in these steps rolls the DB context back instead of committing.
      try {

        //mark the end of jsp processing
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction(); //clears UNUSED flag
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();

      }
      catch(Throwable logEx) {

        // Rolls back, then prints the stack trace and logs the failure to "jsp.footer".
        ctx.getDBContext().rollback();//unexpected rollback
        logEx.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", logEx);

      }
      finally {

        // Runs whether the commit succeeded or not, so the DB context is cleaned up on both paths.
        ctx.getDBContext().cleanUp();

      }

      // unregister thread
      FuzaoThread.unregisterThread();

    }

    // When no forward URL was set during the request, the page ends after writing a few trailing
    // newlines.
    if (ctx == null || ctx.getGUIContext() == null || !ctx.getGUIContext().isJSPForwardSet()) {
      
      out.write("\n");
      out.write("\n");
      out.write("\n");
} // if either ctx or ctx.getGUIContext() is null or forward not set
else {
  // Builds a query string from the stored forward parameters. "?" goes before the first pair and
  // "&" between pairs. For example, {a=1, b=2} gives "?a=1&b=2", with pairs in HashMap iteration
  // order and keys and values appended exactly as stored.
  StringBuffer query = new StringBuffer("");
  // check if there were post parameters set for forward
  HashMap queryParams = ctx.getGUIContext().getJSPForwardParams();
  // A null or empty map leaves query as "", so the forward goes to the bare URL.
  if (queryParams!=null && queryParams.size()>0) {
    String key = null, value = null;
    int paramCount = 0;
    for (Map.Entry pair : (Set<Map.Entry>) queryParams.entrySet()) {
      key = (String) pair.getKey();
      value = (String) pair.getValue();
      if (paramCount == 0) {
        query.append( "?" );
      }
      else {
        query.append( "&" );
      }
      query.append(key);
      query.append("=");
      query.append(value);
      query.append("");
      paramCount++;
    }
  } // if query params not null

  // Drops the buffered page output so the forward target renders on its own.
  out.clear();
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + query.toString());
} // if either ctx or ctx.getGUIContext() is null or forward not set
    
    
  } catch (Exception e) {
    // Any Exception escaping the page logic has unwritten buffered output discarded and is then
    // passed to the page context's exception handling.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(e);
  } finally {
    // Flushes output still held in the writer's buffer.
    if (out instanceof JspWriterImpl) {
      ((JspWriterImpl)out).flush();
    }
    // Returns the page context to the factory. The null check covers a failure before the factory
    // was obtained.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
