/*
 * Sends a stored document's content to the browser after checking a per-document list of user ids
 * and the DocStore view_files privilege on the document's object group. The session-scoped
 * AustinContext "ctx" is created on first use, and the document path comes from
 * docstore_selected_path. Files with one of the listed binary extensions, or from a binary feed,
 * are downloaded into the company temp directory and the browser is redirected there by script.
 * Everything else is written straight into the response with the stored content type and charset,
 * or text/plain. The transaction begun before the lookup is committed whether access is granted or
 * denied.
 */
package privevel;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.NonLocalizedEnum;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.FeedTypeEnum;
import austin.locale.ResourceList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
import austin.util.AustinTokenizer;
import austin.util.Const;
import austin.util.FileUtils;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.IOException;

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

import trigo_connectivity.common.Feed;

import trigo_docstore.interfaces.IDoc;

public class adm_view_document_content extends HttpJspBase {
  static int subMenu      = ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT;

  static final String cvsHeader   = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_docstore/jsp/adm_view_document_content.jsp#2 $";
  static final String cvsTagName  = "$Name:  $";

  private boolean _jspx_inited = false;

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
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

AustinContext  _jspx_ucb1 = null;
// Locking the session stops concurrent requests of the same user from each creating and storing a
// separate context.
synchronized (session) {
    _jspx_ucb1 = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (_jspx_ucb1 == null){
      try {
        _jspx_ucb1 = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception exc) {
        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", _jspx_ucb1, PageContext.SESSION_SCOPE);
    }
}

try {

   FuzaoThread.registerJSP(_jspx_ucb1.getPageURL(subMenu));
   FuzaoRequest    fuzaoRequest  = new FuzaoRequest(request);
   
   // With no parameter the root path "/" is used, and HTML entities in the submitted path are
   // turned back into characters before the lookup.
   String docPath = StringUtils.checkString(fuzaoRequest.getParameter("docstore_selected_path"), "/");
  
   docPath = StringUtils.unescapeEntities(docPath);
   
   // Starts true so that a document with no permission list, or a request from an Austin context,
   // passes this check and only the privilege test below applies.
   boolean isCompanyPerson = true; 

   _jspx_ucb1.getDBContext().useTransaction();

   IDoc doc = _jspx_ucb1.getDocStoreMgr().get(docPath);

   // a non-empty permission list restricts the document to the listed user ids
   String documentPermission=doc.getAttribute(DocAttrsEnum.DOCUMENT_PERMISSION_ENUM);
   
   if(documentPermission!=null && !_jspx_ucb1.isAustin() && !"".equals(documentPermission)) {
	   isCompanyPerson=false;
	   
	
	   // Ids are separated by '|'. For example, "12|34" grants access to user 34, while user 56
	   // stays denied.
	   AustinTokenizer at=new AustinTokenizer(documentPermission,'|');
	
	   int userId=((IUserData)_jspx_ucb1.getSecurityContext()).getUserId();

	   while(!isCompanyPerson && at.hasMoreTokens()) {
		   if(Integer.toString(userId).equals(at.nextToken())) isCompanyPerson=true;
	   }
   }
   
   int groupId = doc.getObjectGroupId();

   // Both checks must pass. The group id scopes the view_files privilege to this document's object
   // group.
   if (isCompanyPerson && ((ISecurityAccessHandler)_jspx_ucb1.getSecurityContext()).hasAccess(ObjectActionInfo.DocStore__view_files, groupId)) {

      // "-1" marks a missing content type and selects the text/plain branch below. A missing
      // charset falls back to Const.CHARSET_VALUE.
      String contentType  = StringUtils.checkString(doc.getAttribute(DocAttrsEnum.CONTENT_TYPE_ENUM.db),"-1");
      String charSet      = StringUtils.checkString(doc.getAttribute(DocAttrsEnum.CHARSET_ENUM.db),Const.CHARSET_VALUE);
      int companyId       = ((IUserData)_jspx_ucb1.getSecurityContext()).getCompanyId();
      // Without a numeric FEED_ID the feed lookup is skipped and feedType stays empty, so only the
      // file extension decides the branch.
      int feedId          = StringUtils.checkInt(doc.getAttribute("FEED_ID"),-1);

      String feedType    = "";
      if (feedId != -1)
        feedType     = StringUtils.checkString(Feed.getFeedTypeById(_jspx_ucb1, companyId, feedId),"");

      // Upper-casing makes the extension tests below ignore case, so "a.pdf" matches ".PDF".
      String name = StringUtils.getNameFromPath(doc.getPath()).toUpperCase();

      // binary files are downloaded to a temp directory and fetched by the browser; others are written to the response
      if (name.endsWith(".BMP") || name.endsWith(".DOC") || name.endsWith(".EPS") || name.endsWith(".GIF") || name.endsWith(".JPEG") || name.endsWith(".JPG") || name.endsWith(".PDF") || name.endsWith(".PPT") || name.endsWith(".TIF") || name.endsWith(".TIFF") || name.endsWith(".XLS") || name.endsWith(".ZIP") || feedType.equals(FeedTypeEnum.BINARY_FEED_ENUM.db)) {
         // get the file extension
         String fileExt = name.substring(name.length()-4);
         // The download target and the redirect URL are both built from the same company temp
         // directory, so the browser fetches the file just written.
         String outputDir = FileUtils.getDirOffSupplierBase(_jspx_ucb1, companyId, ((NonLocalizedEnum) DirectoriesEnum.TMP_DIR_ENUM).str);

         // The escaped name is used for both the file and the URL, keeping the two in step.
         name = StringUtils.escapeFileName(name);
         _jspx_ucb1.getDocStoreMgr().download(doc, outputDir+name);

         String outputURL = FileUtils.getWebDirOffSupplierBase(_jspx_ucb1, companyId, ((NonLocalizedEnum) DirectoriesEnum.TMP_DIR_ENUM).str)+name;
         out.println("Fetching the Document. Please Wait .....");
         out.println("<script language=\"JavaScript\">\n"
                   + "document.location.href = \"" + outputURL + "\"\n"
                   + "</script>\n");
      } else {
         // stored content is rendered in its own sandboxed origin and not type-sniffed
         response.setHeader("Content-Security-Policy", "sandbox");
         response.setHeader("X-Content-Type-Options", "nosniff");
         if (!contentType.equals("-1")) {
           response.setContentType(contentType + "; charset=" + charSet);
           //Note: Generate content must be the last operation performed
           doc.getContent(out);
         } else {
           // set the default contentType to text/plain
           response.setContentType("text/plain; charset=" + charSet);
           //Note: Generate content must be the last operation performed
           doc.getContent(out);
         }
      }

      // Commits the transaction opened before the document lookup, after the content has been
      // produced.
      _jspx_ucb1.getDBContext().commit();
   } else {
      out.println("You do not have permission to view the contents of this file!");

      _jspx_ucb1.getDBContext().commit();
   }
  
}

  catch (Throwable t) {
     // the error is reported inline instead of being propagated to the error page
     t.printStackTrace();
     out.println ("Error retrieving file");
  }
  finally 
{
    // Paired with registerJSP above, and runs even after the inline error message.
    FuzaoThread.unregisterThread();
  }
{
	_jspx_out.write("\n");
	}

    } catch (Exception ex) {
      // Discards the partial output before handlePageException renders the error page.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) { 
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      if (_jspx_out instanceof JspWriterImpl)
        ((JspWriterImpl)_jspx_out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
