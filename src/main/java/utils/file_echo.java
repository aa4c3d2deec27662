/*
 * Saves the raw body of an incoming request to a new file and sends back only a few blank lines as
 * HTML. _jspService sets up the page context and writer, reads the body line by line into a
 * buffer, and writes it under a file_echo directory below a configured base path. Any failure
 * while saving is printed and swallowed, so the caller still gets the blank response.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.util.AustinReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class file_echo extends HttpJspBase {

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/file_echo.jsp#1 $";
    static final String cvsTagName = "$Name$";

    private boolean _jspx_inited = false;
    /**
     * Synchronized so the one-time flag is set only once, even if several requests arrive at the
     * same time.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        javax.servlet.jsp.JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session-enabled page context with an 8192-character output buffer that
            // auto-flushes.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n"); out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n\n");


    // Saves the raw request body to a timestamped file under the file_echo directory.
    try {
      FuzaoRequest req = new FuzaoRequest(request);
      String base = austin.util.Configuration.getValue("supplier_base_dir");
      String root = austin.util.Const.TOP + base + "file_echo/";
      // The name joins the date's hash code with its text form, with spaces turned into
      // underscores, so two requests in the same millisecond get the same name.
      String fileName = root + "post" + new java.util.Date().hashCode() + "_" + (new java.util.Date()).toString().replace(' ', '_');
      // A content length of zero or less skips reading, so no file is created.
      if (req.getContentLength() > 0) {
          AustinReader inData = new AustinReader(req.getInputStream());
          StringBuffer buf = new StringBuffer();
          String line = "";
          // A newline is added after each line read, so the saved text ends with a newline.
          while (null != (line = inData.readLine())) {
              buf.append(line);
              buf.append("\n");
          }
          String data = new String(buf);
          if (data.length() > 0) {
              File tmpDir = new File(root);
              // The return value is ignored, so an existing directory is fine and a failure only
              // shows up when the file is opened.
              tmpDir.mkdirs();
              // Creates the file, or empties it if it already exists.
              PrintStream writer = new PrintStream(new FileOutputStream(fileName));
              writer.print(data);
              writer.close();
          }
      }
    } catch (Exception e) {
        e.printStackTrace();
    }

out.write("\n");
      }
      catch (Exception e) {
        // Drops any buffered output before the page context handles the exception.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
      }
      catch (Error e) {
        // Errors are rethrown unchanged; any other non-Exception throwable is wrapped in a
        // ServletException.
        throw e;
      }
      catch (Throwable t) {
        throw new ServletException(t);
      }
      finally {
        if (out instanceof JspWriterImpl)
            ((JspWriterImpl)out).flush();
        // Runs last, after the flush, so the page context is released even when an exception
        // escapes.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
}
