/*
 * Signs the user out: marks the session's LoginLogoutListener, if present, as logged out manually,
 * invalidates the session and answers with a 302 redirect to /index.html. Exceptions go through
 * the page context's error handling, and the writer is flushed and the page context released in
 * every case.
 */
package utils;

import austin.locale.ResourceList;
import austin.security.LoginLogoutListener;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class signout extends HttpJspBase {
    /**
     * show_inheritance_paths treats this same page key as always allowed in its access check.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SIGN_OUT;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/signout.jsp#1 $";
    static final String cvsTagName = "$Name: v3_2_0_0-071002 $";

    private boolean _jspx_inited = false;

    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        Object page = this;
	JspWriter out = null;

        try {

            _jspx_init();

            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session enabled with an 8192-byte buffer, so the session fetched next exists for the
            // listener lookup and invalidate().
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
       out.write("\n");
       out.write("\n");
       out.write("\n\n");
       out.write("\n");
       out.write("\n\n");

	 // The listener must be read before invalidate(), since reading attributes of an invalidated
	 // HttpSession throws IllegalStateException. A session without the attribute is still
	 // invalidated.
	 LoginLogoutListener l = (LoginLogoutListener) session.getAttribute("LoginLogoutListener");
	 if (l!=null) l.setUserLoggedOutManually(true);
	 session.invalidate();
     // A 302 redirect sends the browser to the site root page.
     response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
     // Status and Location are set while output is still buffered, so the headers are not yet
     // committed; only whitespace is written as the body.
     response.setHeader("Location", "/index.html");
       out.write("\n");
	    }
        catch (Exception ex){
          
	    // Buffered output is dropped only when the writer is buffered, then the exception goes to
	    // the container's page error handling.
	    if (out != null && out.getBufferSize() != 0) out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(ex);
        }
        catch (Error err) {
          throw err;
        }
        catch (Throwable t) {
          throw new ServletException(t);
        }
	finally
	{
            // Runs on every path so the redirect and any buffered text are sent and the page
            // context is released.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
	    if (_jspxFactory != null)  _jspxFactory.releasePageContext(pageContext);
	}
    }
}
