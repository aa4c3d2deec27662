/*
 * Renders a fixed server-error page that tells the user to contact support, with the support
 * address taken from Const, and links back to the login page. The request produces no other
 * output, and no input changes what is rendered. Errors during rendering go through the same
 * page-context handling that the login page uses.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.util.Const;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

/**
 * Servlet for the error page, on Jasper's HttpJspBase; each request passes through _jspService.
 */
public class error extends org.apache.jasper.runtime.HttpJspBase {


  public error( ) {
  }

  private boolean _jspx_inited = false;
  /**
   * Sets the flag once under the instance lock and does no other setup.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session, an 8192-byte buffer and autoflush, the same settings the login page
      // uses.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // With the session flag set to true, this call also creates a session for the client if none
      // exists yet.
      pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");

new FuzaoRequest( request );
// for intercepting standard HttpRequest

      out.write("\n\n<html>\n<head>\n<title>Acme Server Error Page</title>\n<link rel=stylesheet href=\"/css/pa.css\" type=\"text/css\">\n<script src=\"/js/tools.js\"></script>\n</head>\n\n<body bgcolor=\"#c4c4c4\" text=\"#000000\" marginwidth=0 marginheight=0 leftmargin=0 topmargin=0>\n<table width=100% border=0 cellspacing=0 cellpadding=0>\n  <tr>\n    <td height=18 valign=top> \n      <table width=100% border=0 height=18 cellpadding=0 cellspacing=0 bgcolor=c4c4c4>\n        <tr height=18 align=left> \n          <td nowrap><img src=\"/locales/en_US/images/newlook/trigo_sm_logo.jpg\" border=0 height=\"18\"></td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr><td height=1 bgcolor=#000000></td></tr>\n  <tr><td height=1 bgcolor=#ffffff></td></tr>\n  <tr><td height=1 bgcolor=#000000></td></tr>\n  <tr>\n\t<td>\n      <table width=\"100%\" border=0 cellspacing=0 cellpadding=10 bgcolor=\"e4e4e4\">\n        <tr> \n          <td width=\"100%\"> \n            <p>&nbsp;</p>\n            <p><img src=\"/locales/en_US/images/newlook/server_error.gif\" border=0 width=\"28\" height=\"28\" align=\"absmiddle\"><font size=\"4\"><b>&nbsp; \n              A Server Error Has Occurred</b></font> <br>\n            </p>\n            <p>\n            <font size=\"2\"><b>The server was unable to complete your request. \n            Please do not use your browser's \"back\" button</b> \n            <p>Please contact Acme Support at: <a href=\"mailto:");
      // The same constant supplies both the mailto target and the visible link text, so the two
      // always match.
      out.print(Const.SUPPORT_EMAIL_ADDRESS);
      out.write("\">");
      out.print(Const.SUPPORT_EMAIL_ADDRESS);
      // The return link points to the login page, which itself moves out of any frame it is loaded
      // into.
      out.write("</a> \n              and inform them of the time the error occured.<br>\n              Remember to mention the functionality you were accessing just prior \n              to the error and list anything you might have done that resulted \n              in this error.<br>\n            </p>\n            </font> \n            <p><font size=\"2\"><a href=\"/utils/enterLogin.jsp\"><b>Click here to return to \n              the Acme Main Page</b></a></font></p>\n            <p><font size=\"2\">Copyright &copy; 2000-2002 Acme Software, Inc.</font></p>\n            <p>&nbsp;</p>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr> \n\t<td bgcolor='000000' height='1'><img src=\"/locales/en_US/images/newlook/spacer.gif\" border=0 width=\"1\" height=\"1\"></td>\n  </tr>\n</table>\n</body>\n</html>\n");
    } catch (Exception ex) {
      // Discards only output that is still buffered before the page context handles the exception.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      // Errors pass through unchanged, and other Throwables are wrapped in a ServletException.
      throw err;
    } catch (java.lang.Throwable t) {
      throw new ServletException(t);
    } finally {
      // Runs on every path, flushing the writer and releasing the page context back to the
      // factory.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
        ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
      if ( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
