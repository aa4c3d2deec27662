/*
 * Passes each incoming HTTP request, with its response and the page writer, to the connectivity
 * layer's handleIncomingHTTPMessage, adding only newlines around it. On failure, an Exception
 * clears unflushed output and goes to the page context's handler, an Error is rethrown, and any
 * other Throwable is wrapped in ServletException.
 */
package selletec;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_connectivity.common.HTTPUtils;

public class invoke_queue extends HttpJspBase {


  private boolean _jspx_inited = false;

  /**
   * Sets the flag once under the lock; no other setup is done.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, a session, an 8192-byte buffer and auto-flush; the handler writes
      // through this buffered writer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	out.write("\n\n");

	// Let the connectivity layer handle the incoming HTTP message
	HTTPUtils.handleIncomingHTTPMessage(request, response, out);
	out.write('\n');
  } catch (Exception ex) {
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  }  catch (Error _err_) {
      throw _err_;
  }  catch (Throwable _t_) {
      throw new ServletException(_t_);
  } finally {
      // Flushes the writer and returns the page context on every path.
      if (out instanceof JspWriterImpl) {
          ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
