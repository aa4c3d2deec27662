/*
 * Serves, as ISO-8859-1 HTML, a short JavaScript script that defines CategoryTreeNode. This
 * CatNode subtype inherits rendering, paths and population and replaces only the category context
 * menu. Its menu offers add-category, cut, copy, paste, remove, delete and refresh, with no
 * add-item or insert entries.
 */
package js;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class categoryTreeExplorerNode extends HttpJspBase {


  public categoryTreeExplorerNode( ) {
  }

  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init()
    throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page, session required, 8192-byte buffer, autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


    // Because the prototype is a CatNode instance, every method not overridden here is CatNode's.
    // The menu opens at the screen coordinates of the triggering event, cancelBubble keeps outer
    // handlers from also reacting, and returnValue false suppresses the browser's own menu.
    out.write("\n\nfunction CategoryTreeNode() {\n}\n\nCategoryTreeNode.prototype = new CatNode();\n\nCategoryTreeNode.prototype.showCategoryContextMenu =\nfunction()\n{\n    var node = this;\n    var m = new Menu();\n    m.add(new AddCategoryMenuItem(node.tree.ctgExplorer, node.obj.id));\n    m.add(new MenuSeparator());\n    m.add(new CutCategoryMenuItem(node));\n    m.add(new CopyCategoryMenuItem(node));\n    m.add(new PasteCategoryMenuItem(node));\n    //m.add(new InsertCategoryMenuItem(node));\n    m.add(new RemoveCategoryMenuItem(node));\n    m.add(new DeleteCategoryMenuItem(node));\n// Hide list view from the user for now\n//    m.add(new MenuSeparator());\n//    m.add(new BrowseInListViewMenuItem(node));\n    m.add(new MenuSeparator());\n    m.add(new RefreshCategoryMenuItem(node));\n\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n};\n");
    } catch (Exception ex) {
	    // Clears any buffered script text, unless the writer is unbuffered, before the page
	    // context handles the exception.
	    if (out != null && out.getBufferSize() != 0) out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error ex) {
	    throw ex;
    } catch (Throwable t) {
	    throw new ServletException(t);
    } finally {
	   // Always flushes and releases the page context, even after a failure.
	   if (_jspx_out instanceof JspWriterImpl) {
	       ((JspWriterImpl) _jspx_out).flush();
	   }
	   if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
