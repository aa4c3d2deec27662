/*
 * Stores the raw body of an HTTP request in a document store, as a compiled JSP page. It requires
 * a logged-in session context that is still valid, then builds a separate "trigo"/"Admin" context,
 * switches it to the requested company and writes the body to the URL-decoded upload_path. The
 * work runs in one database transaction: it is committed on success and cleaned up on any
 * exception. The reply is a small XML document with success true, or false after an exception.
 * When the body is empty, no XML is written but the commit still runs.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;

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

public class uploader extends HttpJspBase {


  private boolean _jspx_inited = false;

  /**
   * Sets a one-time flag under the instance lock. It is called at the start of every request.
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
      // Arguments are: no error page URL, a session is needed, an 8192-byte buffer and auto-flush
      // on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');
	out.write('\n');

AustinContext austinContext = null;
try {
  // Paired with unregisterThread in the finally block below, so the registration is undone even
  // when the upload fails.
  FuzaoThread.registerJSP("uploader.jsp");
  
  FuzaoRequest fuzaoRequest     = new FuzaoRequest(request);

  // The caller is the user logged in to the session
  AustinContext callerContext = (AustinContext) session.getAttribute("ctx");
  // The session attribute "ctx" must hold a context whose security handler reports valid.
  // Otherwise the thrown exception produces the false reply.
  if (null == callerContext || !((ISecurityAuthenticationHandler) callerContext.getSecurityContext()).isValid())
  {
    throw new AustinException("Not logged in");
  }
              
  austinContext = 
    AustinContext.getInitializedContext("trigo", "Admin");
  austinContext.getSecurityContext().setCompanyId(1);
  austinContext.getDBContext().useTransaction();
    
  // Switch to the specified company, one the caller may work on
  String sCompanyCode = StringUtils.checkString(fuzaoRequest.getParameter("company_code"), "");                
  // The caller passes if isAustin is true or if the code equals the caller's own company code.
  // Only then is the switch attempted, because of short-circuiting. For example, a caller of
  // company "A" asking for "B" without isAustin fails before any switch.
  if (!(callerContext.isAustin() || sCompanyCode.equals(callerContext.getSecurityContext().getCompanyCode()))
      || !((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).setEffCmpUsingCode(sCompanyCode)) 
  {
    throw new AustinException(austinContext.getMessage(ResourceList.SECURITY_ERROR_INVALID_COMPANY, new Object[] {sCompanyCode}));
  }
  
  String sUploadPath = StringUtils.checkString(fuzaoRequest.getParameter("upload_path"), "");
  if (null == sUploadPath)
  {
    throw new AustinException(austinContext.getMessage(ResourceList.FILE_ERROR_INVALID_UPLOAD_PATH, new Object[] {sUploadPath}));
  }
        
  // The one-argument decode turns "%2F" into "/" and "+" into a space.
  String sDecodedFilePath = URLDecoder.decode(sUploadPath);
  
  // request.getInputStream can only be called once ...
  if (fuzaoRequest.getContentLength() > 0) 
  {
    austinContext.getDocStoreMgr()
      .create(sDecodedFilePath, false)
        .setContent(fuzaoRequest.getInputStream());
      
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.println("<response>");
    out.println("<success>true</success>");
    out.println("</response>");
  }
  
  // Also reached when the content length is 0 or unknown (-1).
  austinContext.getDBContext().commit();      
}
catch (Exception ex) 
{
  if (null != austinContext)
    austinContext.getDBContext().cleanUp();
  ex.printStackTrace();
  Logger.getLogger("jsp.uploader").error("Error Uploading Document", ex);
  
  out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  out.println("<response>");
  out.println("<success>false</success>");
  out.println("</response>");
}
finally 
{
  FuzaoThread.unregisterThread();
}

	out.write('\n');
  } catch (Exception ex) {
    // Discards any buffered output before the page-level exception handling writes its own
    // response.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  }  catch (Error _err_) {
      throw _err_;
  }  catch (Throwable _t_) {
      throw new ServletException(_t_);
  } finally {
      if (out instanceof JspWriterImpl) {
          ((JspWriterImpl)out).flush();
      }
      // Returns the page context to the factory after the writer has been flushed above.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
