/*
 * Answers the document store explorer's LIST requests over HTTP GET. It checks that the session
 * holds a signed-in context, then lists the folder's sub-folders from DocStoreMgr.getDirsInDir and
 * its documents from getFilesInDirWithPriv. Documents are kept only when their object group grants
 * the view right, while every sub-folder is listed. Each request writes exactly one XML document:
 * the list, or an error element when any exception occurs. The database context is cleaned up
 * afterwards, whether or not the listing worked.
 */
package trigo_docstore.common;

import austin.context.AustinContext;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server of the document store explorer of the left pane (/modules/docStoreExplorer.jsp):
 * method=LIST&amp;path=&lt;folder&gt; answers the folder's sub-folders (type d) and the documents
 * the user may view (type f) as &lt;docStoreService&gt;&lt;list&gt;&lt;entry type name/&gt;...;
 * a failure answers &lt;docStoreService&gt;&lt;error&gt;.
 */
public class DocStoreService extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The context is read from the session attribute "ctx"; a missing one is refused just
        // below, in the same way as an invalid sign-in.
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        try {
            if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                throw new IllegalStateException("not signed in");
            }
            if (!"LIST".equals(request.getParameter("method"))) throw new IllegalArgumentException("unknown method");
            // DocStoreMgr normalizes the path itself, so both "a/b/" and "/a/b" name the same
            // folder.
            String path = StringUtils.checkString(request.getParameter("path"), "/");
            DocStoreMgr mgr = ctx.getDocStoreMgr();
            StringBuffer b = new StringBuffer("<docStoreService><list>");
            for (String dir : mgr.getDirsInDir(path)) {
                // getDirsInDir returns paths ending with '/', and only the last name is sent as
                // the entry's name.
                b.append("<entry type='d' name='").append(StringUtils.escapeForHTML(StringUtils.getNameFromPath(dir))).append("'/>");
            }
            for (String[] doc : mgr.getFilesInDirWithPriv(path)) {
                // doc[1] is the object group id that getFilesInDirWithPriv wrote as text; the view
                // right is checked against that group, one document at a time.
                if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.DocStore__view_files,
                        StringUtils.checkInt(doc[1], -1))) {
                    b.append("<entry type='f' name='").append(StringUtils.escapeForHTML(StringUtils.getNameFromPath(doc[0]))).append("'/>");
                }
            }
            out.println(b.append("</list></docStoreService>"));
        } catch (Exception e) {
            // String.valueOf turns a null message into text, so the escaping call always receives
            // a string.
            out.println("<docStoreService><error>" + StringUtils.escapeForHTML(String.valueOf(e.getMessage())) + "</error></docStoreService>");
        } finally {
            // This runs on success and on failure, but only when a context was found in the
            // session.
            if (ctx != null) ctx.getDBContext().cleanUp();
        }
    }
}
