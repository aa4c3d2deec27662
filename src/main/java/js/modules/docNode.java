/*
 * Serves a fixed JavaScript text that defines a DocNode tree-node type, after making sure the
 * session holds an AustinContext bean under "ctx". Each request runs _jspService in this order:
 * set the init flag, get a page context from the default factory, look up or create the bean under
 * the session lock, and write the script. Exceptions clear any buffered output and go to the
 * page's exception handling. Errors are rethrown and other Throwables are wrapped in
 * ServletException. The finally block always flushes the writer and releases the page context.
 */
package js.modules;

import austin.context.AustinContext;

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

public class docNode extends HttpJspBase {

  /**
   * Set once by _jspx_init and never reset; nothing else here reads it.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests see and set the flag one at a time.
   */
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


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();


        AustinContext ctx = null;
        // Locking on the session makes the look-up and create one step per session, so two
        // concurrent requests in the same session cannot each create and store their own
        // AustinContext.
        synchronized (session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){ 
            try {
              // Loads the class by name through this servlet's class loader; any failure is
              // rethrown as a ServletException that names the class.
              ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

      // In the script, type "d" marks a directory, which is the only non-leaf type, and "f" marks
      // a file; any other type renders as plain escaped text. getPath walks up the parent links,
      // so the top node's own name is never included: a tree top -> "a" -> "b" gives "a/b" for
      // "b".
      out.write("\n\n\nfunction DocNode(name)\n{\n    this.name = name;\n\n    this._isPopulated = false;\n    this.isExpanded = false;\n    this.type = \"d\";\n    this.children = [];\n}\n\nDocNode.prototype = new TreeNode();\n\n\nDocNode.prototype.init =\n    function(obj) {\n    this.baseInit(obj);\n }\n\nDocNode.prototype.baseInit =\n    function(obj) {\n    this.name = obj;\n    this.isExpanded = false;\n}\n\nDocNode.prototype.setType =\n    function (type) {\n        this.type = type;\n    };\n\nDocNode.prototype.toString =\n    function() {\n        var s = \"\";\n        var name = String(this.name).replace(/&/g, \"&amp;\").replace(/</g, \"&lt;\").replace(/>/g, \"&gt;\");\n        if(this.type == \"d\")\n        {\n            var re = new RegExp(\"[\\\"]\", \"g\");\n            var escapedPath = this.getPath().replace(re, \"\\\\\\\"\");\n            s = \"<a href='' onclick='var explorer = DocStoreExplorer[\" + this.tree.container.id + \"]; var node = explorer.tree.getNode(\\\"\"+this.eltId+\"\\\"); explorer.browseDirectory(node); return false;'>\" + name + \"</a>\";\n        }\n        else if(this.type == \"f\")\n        {\n            var re = new RegExp(\"[\\\"]\", \"g\");\n            var escapedPath = this.getPath().replace(re, \"\\\\\\\"\");\n            s = \"<a href='' onclick='var explorer = DocStoreExplorer[\" + this.tree.container.id + \"]; var node = explorer.tree.getNode(\\\"\"+this.eltId+\"\\\"); explorer.browseFile(node); return false;'>\" + name + \"</a>\";\n        }\n        else\n        {\n            s = name;\n        }\n\n        return s;\n    };\n\nDocNode.prototype.isLeaf =\n    function () {\n        // is a leaf if if aint a directory\n        return this.type != \"d\";\n    };\n\nDocNode.prototype.getIcon =\n    function () {\n        if(this.type == \"d\")\n        {\n            return this.isExpanded ? TrigoTree.IMG_FOLDER_EXPANDED : TrigoTree.IMG_FOLDER;\n        }\n        else\n        {\n            return TrigoTree.IMG_PAPER;\n        }\n    };\n\n DocNode.prototype.populate =\n     function () {\n         this._isPopulated = true;\n         this.tree.container.list(this);\n     };\n\nDocNode.prototype.getPath =\n    function() {\n        var n = this;\n        var path = \"\";\n        while(n.parent)\n        {\n            path = n.name + (path != \"\" ? '/' + path : \"\");\n            n = n.parent;\n        }\n\n        return path;\n    };\n\nDocNode.prototype.isPopulated =\n    function () {\n        return this._isPopulated;\n    };\n");
    } catch (Exception e) {
      // Clearing only a non-empty buffer keeps half-written script from going out ahead of the
      // error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever remains in the buffer on both success and failure, before the page
      // context is released.
      if (out instanceof JspWriterImpl)	((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
