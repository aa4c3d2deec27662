/*
 * Serves a popup page that lets a signed-in user upload an image into the company's supplier
 * directory, or into a subdirectory of it, either by fetching a remote http, https or ftp URL or
 * by receiving a multipart file upload. A request first gets or creates the session's context
 * bean. It then forwards to the login page if the user is not authenticated, and to the
 * no-privilege page if the access check fails. Otherwise it merges query and multipart parameters,
 * runs the upload when doit is "upload", prints a result message, and renders the form plus
 * buttons whose returnToParent script can copy the uploaded name into a field of the opener
 * window. The inner finally always closes the performance log and database context, and a forward
 * URL pending on the GUI context may then replace the page output.
 */
package selletec;

import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.ButtonList;
import austin.util.FileUtils;
import austin.util.FuzaoThread;
import austin.util.MultipartRequest;
import austin.util.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class image_uploader extends org.apache.jasper.runtime.HttpJspBase
{

    /**
     * The context derives this page's URL, page id, access key, current submenu and form action
     * from this value. It is static and not final, so every instance shares it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_IMAGE_UPLOADER;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/image_uploader.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    private boolean _jspx_inited = false;

    /**
     * Only flips the flag on the first call and does no other work; synchronized so concurrent
     * first requests cannot race on it.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Protocols are compared case-insensitively, so "HTTPS" passes while file:, jar: or any other
     * scheme is refused before a download is attempted.
     */
    private static boolean isAllowedRemote(URL u) {
        String p = u.getProtocol();
        return "http".equalsIgnoreCase(p) || "https".equalsIgnoreCase(p) || "ftp".equalsIgnoreCase(p);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * trailing separator stops a sibling that shares a prefix from matching: base "/data/12" alone
     * would accept "/data/123/a.gif", but "/data/12/" does not. An IOException from
     * canonicalization propagates to the page's Throwable handler.
     */
    private static boolean isWithinDir(File dir, File file) throws java.io.IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }


/* ===========================================================================
 * jspService
 * ===========================================================================
 */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)

        throws java.io.IOException, ServletException
    {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    java.lang.Throwable exception = null;


    try
      {
        _jspx_init();
        _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Output is buffered at 8192 with autoflush on; that buffer is what lets out.clear()
        // discard the already-written whitespace before each forward.
        pageContext = _jspxFactory.getPageContext(this, request, response, "",
                true, 8192, true);
        application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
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
      out.write("\n\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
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


   // disable caching
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
String contentType = "text/html; charset=" + austin.util.Const.CHARSET_VALUE;
      response.setContentType(contentType);
      out.write("\n");

Object ctx = null;

    // Locking the session makes the lookup-then-create atomic, so two simultaneous requests in one
    // session cannot each store a different context bean.
    synchronized (session) {
      ctx = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          ctx = java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n");
 
    ISecurityAuthenticationHandler securityAuthenticationHandler = (ISecurityAuthenticationHandler) ((austin.context.AustinContext)ctx).getSecurityContext();
    // The requested URI is stored as the forward URL before going to login, so the user can be
    // returned here afterwards. The buffer is cleared because a forward needs an uncommitted
    // response. This return happens before the inner try, so none of its cleanup runs.
    if (!securityAuthenticationHandler.isValid())
    {
        ServletRequest innerRequest = new austin.appsvr.current.context.FuzaoRequest(request);
        String goto_url = ((austin.context.AustinContext)ctx).getGUIContext().validateGotoURL(((austin.appsvr.current.context.FuzaoRequest)innerRequest).getRequestURI());
        ((austin.context.AustinContext)ctx).getGUIContext().setJSPForwardURL(goto_url);
      out.write("\n");
      out.clear(); 
      pageContext.forward(austin.menu.Tools.getURL(((austin.context.AustinContext)ctx),ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      return;
    }




     try
    {

        FuzaoThread.registerJSP(((austin.context.AustinContext)ctx).getPageURL(subMenu));
 HttpServletRequest innerRequest = new austin.appsvr.current.context.FuzaoRequest(request);
 ((austin.context.AustinContext)ctx).getPerfLog().reset();
 ((austin.context.AustinContext)ctx).getPerfLog().begin("Page::" + ((austin.context.AustinContext)ctx).getPageURL(subMenu));

 // The view-access check is skipped only when subMenu is the no-privilege or sign-out page.
 boolean skip = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;

 // first check for access to the object
 boolean accessDenied = false;
 if (!skip)
 {
     ISecurityAccessHandler securityAccessHandler = (ISecurityAccessHandler) ((austin.context.AustinContext)ctx).getSecurityContext();
     // The access key is the page id with "__view" appended.
     accessDenied = !securityAccessHandler.hasAccess(ObjectActionInfo.getObjectActionId(((austin.context.AustinContext)ctx).getPageId(subMenu) + "__view"));

 }

 // This wider exemption affects only the deny decision below; the access check itself has already
 // run.
 skip = skip || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || subMenu == ResourceList.PAGE_OBJ_RENDERER || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
 // Denies when access failed and the page is not exempt, or when the page is restricted by
 // getPageAustinOnlyFlag and isAustin is false. A page id starting with "HELP_" is never denied.
 // The context is marked invalid before forwarding.
 if (((accessDenied && !skip) || (((austin.context.AustinContext)ctx).getPageAustinOnlyFlag(subMenu) && !((austin.context.AustinContext)ctx).isAustin())) && ((austin.context.AustinContext)ctx).getPageId(subMenu).indexOf("HELP_") != 0)
 {
     ((austin.context.AustinContext)ctx).setValid(false);
     out.clear();
     pageContext.forward(austin.menu.Tools.getURL(((austin.context.AustinContext)ctx), ResourceList.PAGE_OBJ_NO_PRIVILEGE)+"");
     return;
 }

 ((austin.context.AustinContext)ctx).getGUIContext().setCurrentSubMenu(subMenu);

 ((austin.context.AustinContext)ctx).getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n<html>\n<head>\n<title>Trigo</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print(((austin.context.AustinContext)ctx).getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(((austin.context.AustinContext)ctx)));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(((austin.context.AustinContext)ctx).getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n\n");


String contentType2 = null;
// Either source may be null. When both are set, the longer one wins: for "multipart/form-data"
// against "multipart/form-data; boundary=xyz", the second is kept. When both are null,
// contentType2 stays null and no multipart parsing occurs.
String headerContentType = innerRequest.getHeader("Content-Type");
String contentTypeFromRequestObject = innerRequest.getContentType();

if (headerContentType == null && contentTypeFromRequestObject != null)
{
    contentType2 = contentTypeFromRequestObject;
}
else if (contentTypeFromRequestObject == null && headerContentType != null)
{
    contentType2 = headerContentType;
}
else if (headerContentType != null && contentTypeFromRequestObject != null)
{
    // take the longest one
    contentType2 = headerContentType.length() > contentTypeFromRequestObject.length() ? headerContentType : contentTypeFromRequestObject;
}

ButtonList bl = new ButtonList();

// if we have a multi-part request we have to use special code
MultipartRequest multiPartRequest = null;

String localFile = StringUtils.checkString(innerRequest.getParameter("localFile"), "");
String url = StringUtils.checkString(innerRequest.getParameter("url"), "");
String uploadType = StringUtils.checkString(innerRequest.getParameter("upload_type"), "");
String doit = StringUtils.checkString(innerRequest.getParameter("doit"), "");
String subdir = StringUtils.checkString(innerRequest.getParameter("subdir"), "");
String fileType = StringUtils.checkString(innerRequest.getParameter("file_type"), "");
int companyId = ((austin.context.AustinContext)ctx).getCompanyId();
String tmpDir = austin.util.Configuration.getValue("tmp_dir");

String uploadedFileName = "";
String formElementHandle = StringUtils.checkString(innerRequest.getParameter("form_element_handle"), "");
boolean isSuccess = false;

try
{
    if (contentType2 != null && contentType2.toLowerCase().startsWith("multipart/form-data"))
    {
        multiPartRequest = new MultipartRequest(innerRequest, ((austin.context.AustinContext)ctx), tmpDir, true);
        // Query-string values take precedence; the multipart fields only fill the gaps.
        if ("".equals(localFile))
        {
            localFile = StringUtils.checkString(multiPartRequest.getParameter("localFile"), "");
        }
        if ("".equals(url))
        {
            url = StringUtils.checkString(multiPartRequest.getParameter("url"), "");
        }
        if ("".equals(uploadType))
        {
            uploadType = StringUtils.checkString(multiPartRequest.getParameter("upload_type"), "");
        }
        if ("".equals(doit))
        {
            doit = StringUtils.checkString(multiPartRequest.getParameter("doit"), "");
        }
        if ("".equals(formElementHandle))
        {
            formElementHandle = StringUtils.checkString(multiPartRequest.getParameter("form_element_handle"), "");
        }
        if ("".equals(subdir))
        {
            subdir = StringUtils.checkString(multiPartRequest.getParameter("subdir"), "");
        }
        if ("".equals(fileType))
        {
            fileType = StringUtils.checkString(multiPartRequest.getParameter("file_type"), "");
        }
    }

    // Without doit=upload, for example on the first opening of the popup, nothing is processed and
    // only the form is rendered. The form always posts doit=upload.
    if ("upload".equals(doit))
    {
        String tempFileName = null;
        // The default message remains when uploadType is neither "url" nor "file", when "file"
        // arrives in a non-multipart request, or when the parser returns no file.
        String errorMessage = "There was a problem with the image upload";
        if ("url".equals(uploadType))
        {
            if (null != url && !url.equals(""))
            {
                uploadedFileName = StringUtils.getNameFromPath(url);
                tempFileName = FileUtils.getUniqueFileName(((austin.context.AustinContext)ctx), tmpDir + "image_file_${n}.tmp");
                try
                {
                    // A malformed URL, a refused protocol and a failed download all land in the
                    // same catch and all report "Invalid URL provided".
                    URL remoteUrl = new URL(url);
                    if (!isAllowedRemote(remoteUrl))
                    {
                        throw new java.io.IOException("Invalid URL");
                    }
                    FileUtils.downloadFile(remoteUrl, tempFileName);
                    isSuccess = true;
                }
                catch (Exception e)
                {
                    isSuccess = false;
                    errorMessage = "Invalid URL provided";
                }
            }
            else
            {
                isSuccess = false;
                errorMessage = "Empty url";
            }
        }
        else if ("file".equals(uploadType))
        {
            if (contentType2 != null && contentType2.toLowerCase().startsWith("multipart/form-data"))
            {
                // Only the first file part is examined. The form has a single file input.
                Enumeration fnames = multiPartRequest.getFileNames();
                String file = (String) fnames.nextElement();
                if (null != file && !file.equals(""))
                {
                    uploadedFileName =  multiPartRequest.getDisplayFileName(file);
                    if (null != uploadedFileName && !"".equals(uploadedFileName))
                    {
                        if (null != multiPartRequest.getFile(file))
                        {
                            File theFile = multiPartRequest.getFile(file);
                            // A zero-length upload counts as a missing file.
                            if (theFile.length() == 0)
                            {
                                isSuccess = false;
                                errorMessage = "The local file specified does not exists or is empty";
                            }
                            else
                            {
                                isSuccess = true;
                                tempFileName = theFile.getPath();
                            }
                        }
                    }
                    else
                    {
                        isSuccess = false;
                        errorMessage = "Empty filename";
                    }
                }
            }
        }
        // The extension test must match the whole lower-cased name. "Photo.JPG" and "a.tiff" pass,
        // while "a.png.txt" fails. A failure here still reaches the containment check, but the
        // else-if below then skips the move.
        if (isSuccess && null != tempFileName)
        {
            if (null != uploadedFileName && !uploadedFileName.toLowerCase().matches(".*\\.(gif|jpe?g|png|bmp|tiff?)"))
            {
                isSuccess = false;
                errorMessage = "Not an image file";
            }
            // Removes exactly one trailing slash: "icons/" becomes "icons", but "icons//" becomes
            // "icons/".
            if (!"".equals(subdir))
            {
                if (subdir.endsWith("/"))
                {
                    subdir = subdir.substring(0, subdir.length() - 1);
                }
            }
            String destinationDir = FileUtils.getDirOffSupplierBase(
                        ((austin.context.AustinContext)ctx),
                        companyId,
                        subdir
                      );
            // The directory with an empty subdir is the containment root. A subdir or file name
            // that leads outside it, for example through "..", fails isWithinDir, because the
            // final output path is checked against this root.
            String baseDir = FileUtils.getDirOffSupplierBase(
                        ((austin.context.AustinContext)ctx),
                        companyId,
                        ""
                      );
            File inFile = new File(tempFileName);
            // The uploaded name is appended to destinationDir by plain string concatenation.
            File outFile = new File(destinationDir + uploadedFileName);
            if (!isWithinDir(new File(baseDir), outFile))
            {
                isSuccess = false;
                errorMessage = "Invalid file name";
            }
            else if (isSuccess)
            {
                // renameTo can fail, for example across file systems. moveFile is the fallback,
                // and a positive moved size counts as success.
                isSuccess = inFile.renameTo(outFile);
                if (!isSuccess)
                {
                    long size = FileUtils.moveFile(inFile.getPath(), outFile.getPath());
                    isSuccess = size > 0;
                }
            }
        }
        if (isSuccess)
        {
            // The file name is HTML-escaped because it comes from the request; the error messages
            // are fixed strings.
            out.println(UtilBean.showResult(((austin.context.AustinContext)ctx), "Image '" + StringUtils.escapeForHTML(uploadedFileName) + "' uploaded successfully"));
        }
        else
        {
            out.println(UtilBean.showResult(((austin.context.AustinContext)ctx), "Error: " + errorMessage + ".  Please try again."));
        }
    }
}
catch (AustinException e)
{
    // Only AustinException is handled here. Any other exception reaches the outer Throwable
    // handler, which writes a redirect script instead.
    out.println(UtilBean.showResult(((austin.context.AustinContext)ctx), "Error: There was a problem with the image upload.  Please try again."));
}

      out.write("\n\n<script language='JavaScript'>\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n    {\n        return false;\n    }\n    return true;\n}\n\nfunction check_upload_file_form()\n{\n    var f = document.upload_file_form;\n    f.localFile.value = f.file.value;\n    var sel_radio = get_selected_radio(f.radio_type_id);\n    f.upload_type.value = sel_radio.value;\n    f.submit();\n    return true;\n}\n\nfunction returnToParent(image_name)\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n    else\n    {\n        ");
      // With a handle, returnToParent sets opener.<handle>.value to a non-empty image name and
      // fires that field's onchange. With an empty handle nothing is emitted, so the function only
      // closes the window.
      out.print(!"".equals(formElementHandle) ? "if (image_name != '') opener." +  formElementHandle  +
                ".value = image_name; opener." +  formElementHandle  + ".fireEvent(\"onchange\");" : "");
      out.write("\n        self.close();\n    }\n}\n\n</script>\n\n");
      out.print(((austin.context.AustinContext)ctx).getGUIContext().getLook().startParagraph(subMenu, "Upload Image", -1));
      out.write("\n\n");
      out.write("\n<form method=post name=\"upload_file_form\" action=\"");
      out.print(austin.menu.Tools.getURL(((austin.context.AustinContext)ctx), subMenu));
      out.write("\" enctype='multipart/form-data'>\n\n   <table border=0>\n      <tr>\n         <td colspan=2><b>Select the upload method and enter file information then press 'Upload'.</b></td>\n      </tr>\n      <tr>\n         <td><input type=radio name=radio_type_id ");
      // The URL radio button is checked by default, that is, when uploadType is "url" or empty.
      // The file radio button is checked only for "file".
      out.print(!uploadType.equals("url") && !uploadType.equals("") ? "" : "checked");
      out.write(" value='url'>\n             <b>Url:</b> </td><td><input type=text size=60 name=url value=\"");
      // Only the quote character that delimits each attribute is replaced: a double quote for this
      // value, and a single quote for the hidden fields below.
      out.print(StringUtils.replaceString(url, "\"", "&quot;"));
      out.write("\">\n         </td>\n      </tr>\n      <tr>\n         <td><input id='radio_local_file' type=radio name=radio_type_id ");
      out.print(uploadType.equals("file") ? "checked" : "");
      out.write(" value='file'>\n             <b>Local File:</b> </td><td><input type=file size=60 name=file onclick='document.getElementById(\"radio_local_file\").checked=true; return true'>\n         </td>\n      </tr>\n   </table>\n   <input type=hidden name=doit value='upload'>\n   <input type=hidden name=upload_type value=''>\n   <input type=hidden name=localFile value='");
      out.print(StringUtils.replaceString(localFile, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=form_element_handle value='");
      out.print(StringUtils.replaceString(formElementHandle, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=subdir value='");
      out.print(StringUtils.replaceString(subdir, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=file_type value='");
      out.print(StringUtils.replaceString(fileType, "'", "&#x27;"));
      out.write("'>\n   ");
      out.print(UtilBean.getSubmitButtonJS(((austin.context.AustinContext)ctx), ((austin.context.AustinContext)ctx).getMap(ResourceList.CATALOG_MAP_UPLOAD), "onclick='check_upload_file_form(); return false'", true));
      out.write("\n\n</form>\n\n");
      out.print(((austin.context.AustinContext)ctx).getGUIContext().getLook().endParagraph());
      out.write("\n\n");


// The name is escaped for JavaScript first and then for HTML. The browser HTML-decodes the
// single-quoted onClick attribute before it parses the JavaScript string inside it.
bl.addButton(UtilBean.getSubmitButtonJS(((austin.context.AustinContext)ctx), ((austin.context.AustinContext)ctx).getMap(ResourceList.CATALOG_MAP_POPULATE_VALUE), "populate the last image uploaded into parent window's form field", "onClick='returnToParent(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(uploadedFileName)) + "\");return false;'", true));
// The empty name makes returnToParent skip the field assignment and just close the popup.
bl.addButton(UtilBean.getSubmitButtonJS(((austin.context.AustinContext)ctx), ((austin.context.AustinContext)ctx).getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW), "close without populating parent window's form field", "onClick='returnToParent(\"" + "" + "\");return false;'", true));

      out.write("\n\n");
      out.println(((austin.context.AustinContext)ctx).getGUIContext().getLook().getScroller(subMenu, bl));
      out.write("\n\n");
      out.print(bl);
      out.write("\n\n</body>\n");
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
    catch (Throwable t)
    {
      // By default the error output is a script that sends the top window to the static error
      // page. It becomes a stack trace only when exception_visible is "true" and isAustin is true.
      String errorMessage = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" + austin.menu.Tools.getURL(((austin.context.AustinContext)ctx), ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                            "</script>\n";
      // A failure while logging or formatting the trace is swallowed, so the finally below always
      // prints some error output.
      try
      {
    	 if (!(t instanceof AustinException))
         {

               austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);

         }

         if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ((austin.context.AustinContext)ctx).isAustin())

         {
            java.io.CharArrayWriter output = new java.io.CharArrayWriter(1000);
            java.io.PrintWriter buf = new java.io.PrintWriter(output);
            t.printStackTrace(buf);
            errorMessage = UtilBean.showError(((austin.context.AustinContext)ctx), output.toString());
            buf.close();
         }
      }
      catch (Throwable ignored)
      {
      }
      finally
      {
          out.println(errorMessage);
      }

    }
    finally
    {
        // After the performance entry ends, the dump runs between useTransaction and commit. A
        // failure anywhere rolls back, and cleanUp runs again in every case.
        try
        {
            ((austin.context.AustinContext)ctx).getDBContext().cleanUp();
            ((austin.context.AustinContext)ctx).getPerfLog().end("Page::" + ((austin.context.AustinContext)ctx).getPageURL(subMenu));
            ((austin.context.AustinContext)ctx).getDBContext().useTransaction();
            ((austin.context.AustinContext)ctx).getPerfLog().dump();
            ((austin.context.AustinContext)ctx).getDBContext().commit();
        }
        catch (Throwable t)
        {
            ((austin.context.AustinContext)ctx).getDBContext().rollback();
            t.printStackTrace();
            austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
            ((austin.context.AustinContext)ctx).getDBContext().cleanUp();
        }
        // Runs after the database finally, so the thread is unregistered even when commit or
        // rollback fails.
        FuzaoThread.unregisterThread();
    }

 
    // Any forward set on the GUI context during the page body replaces the rendered output.
    // Parameters follow HashMap iteration order: the first gets "?" and the rest "&", so {a=1,
    // b=2} can yield "?a=1&b=2".
    if (null != ctx && null != ((austin.context.AustinContext)ctx).getGUIContext() && ((austin.context.AustinContext)ctx).getGUIContext().isJSPForwardSet())
    {
        StringBuffer paramsForGet = new StringBuffer("");
        HashMap jspForwardParams = ((austin.context.AustinContext)ctx).getGUIContext().getJSPForwardParams();
        if (null != jspForwardParams && jspForwardParams.size() > 0)
        {
            int i = 0;
            Iterator itr = jspForwardParams.entrySet().iterator();
            while (itr.hasNext())
            {
                Map.Entry me = (Map.Entry) itr.next();
                String paramName = (String) me.getKey();
                String paramValue = (String) me.getValue();
                if (i == 0)
                {
                    paramsForGet.append("?" + paramName + "=" + paramValue + "");
                }
                else
                {
                    paramsForGet.append("&" + paramName + "=" + paramValue + "");
                }
                i++;
            }
        }
        // Clearing only succeeds while the buffered output has not yet been flushed to the client.
        out.clear();
        pageContext.forward(((austin.context.AustinContext)ctx).getGUIContext().getJSPForwardURL() + paramsForGet.toString());
        return;
        
    }

 
 
      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n\n");
      } catch (Exception ex) {
        // Exceptions discard the buffered output and go to handlePageException. Errors are
        // rethrown unchanged and any other Throwable is wrapped. The finally always flushes the
        // writer and releases the page context.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
      } catch (Error error) {
        throw error;
      } catch (Throwable t) {
        throw new ServletException(t);
      } finally {
        if (out instanceof JspWriterImpl) {
          ((JspWriterImpl) out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
