/*
 * Serves, as ISO-8859-1 HTML, a JavaScript script that specialises the catalog explorer for
 * CATEGORY_TREE catalogs. CategoryTreeExplorer builds its tree from CategoryTreeNode and titles
 * itself from ctgName. CategoryTreeExplorerSearch always searches categories, and
 * CategoryTreeExplorerConf posts configuration data only under a lock. Each request first makes
 * sure the session holds the "ctx" context bean, creating and storing one if absent, and then
 * writes the script text.
 */
package js;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class categoryTreeExplorer extends HttpJspBase {


  public categoryTreeExplorer( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized so the one-time flag changes once even under concurrent first requests.
   */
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
    HttpSession session = null;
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
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      austin.context.AustinContext ctx = null;
      boolean _jspx_specialCreate = false;
// Locking the session keeps two concurrent requests in the same session from each creating and
// storing a bean.
synchronized (session) {
  ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null){
    _jspx_specialCreate = true;
    try {
      // The class is loaded by name through this servlet's class loader; a failure becomes a
      // ServletException naming the class.
      ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
    }
    catch (Exception e) {
      throw new ServletException(" Cannot create bean of class "+ "austin.context.AustinContext", e);
    }
 		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}

    out.write("\n\n");
    // init calls baseInit before it creates the search and conf objects, because search.init and
    // conf.start_up both receive the explorer. newTreeSpecial sets tree.Node to CategoryTreeNode,
    // so nodes the tree builds take that type. getSearchType ignores its arguments and returns the
    // text CATEGORY_SEARCH with double quotes inside the string. getToggleItemCategorySearch and
    // getShowPopulatedCategoriesCheckbox return empty strings, so those controls render nothing.
    // loadConfData fills ctgExplorerId and ctrId and submits the form only when checkLock returns
    // true; otherwise nothing is sent.
    out.write("\n\n\nfunction CategoryTreeExplorer()\n{\n}\nCategoryTreeExplorer.prototype = new CatalogExplorer();\n\nCategoryTreeExplorer.prototype.catalog_type = \"CATEGORY_TREE\";  // either CATALOG or ORGANIZATION from CatalogTypeEnum\nCategoryTreeExplorer.prototype.module_url = \"/trigo_content/catalogExplorerServer.jsp?catalogType=CATEGORY_TREE\";\nCategoryTreeExplorer.prototype.type = Module.CATEGORY_TREE_EXPLORER;\n\n\nCategoryTreeExplorer.prototype.newTreeSpecial =\n    function () {\n        this.tree.Node = CategoryTreeNode;\n}\n\n\nfunction CategoryTreeExplorerSearch()\n{\n}\n\nCategoryTreeExplorerSearch.prototype = new CatalogExplorerSearch();\n\n\nCategoryTreeExplorerSearch.prototype.specialInit = function(explorer)\n{\n    this.searchSelectName = this.SEARCH_COLUMNS_CATEGORY_ID;\n}\n\n\n\nCategoryTreeExplorerSearch.prototype.showCategorySearchByDefault =\n    function() {\n       return true;\n       }\n\n\n\nCategoryTreeExplorer.prototype.init =\n     function(id, ctgName)\n {\n     this.baseInit(id, ctgName);\n     this.search = new CategoryTreeExplorerSearch();\n     this.search.init(this);\n      this.conf = new CategoryTreeExplorerConf();\n      this.conf.start_up(this);\n }\n\n\n\n\n\nCategoryTreeExplorer.prototype.getTitle =\n    function () {\n        return \"Hierarchy [\" + this.ctgName + \"]\";\n    };\n\nCategoryTreeExplorer.prototype.getMoniker =\n    function () {\n        return \"CategoryTreeExplorer::\" + this.ctgName;\n    };\n\n\nCategoryTreeExplorer.prototype.getListViewCategoryCtxMenu = function () {\n    var explorer = this;\n    return function(catId) {\n        var menuItems = [new  AddCategoryMenuItem(explorer, catId),\n                         new MenuItem(\"Edit\", function () {explorer.editCategory(explorer.tree.ctrId, catId, explorer.tree.verId);})];\n        showMenu(menuItems);\n    };\n};\n\n\n// Some different choices for orgs\nCategoryTreeExplorer.prototype.showMenu =\n        function () {\n            var self = this;\n            var m = new Menu();\n//            m.add(new CheckBoxMenuItem(\"Tree View\",\n//                                       (self.mode == CatalogExplorer.TREE_VIEW),\n//                                       function () {\n//                self.toggleViewMode();\n//            }));\n\n            m.add(new EditCategoryTreeAttributesMenuItem(this, getFrame(\"rightframe\")));\n            var x = window.event.screenX;\n            var y = window.event.screenY;\n            window.event.cancelBubble = true;\n            m.invalidate();\n            m.show(x, y);\n            event.returnValue = false;\n        };\n\n\nCategoryTreeExplorerSearch.prototype.getRowWithColumnsToSearchOn =\n    function() {\n        var result;\n        result =  this.getRowWithColumnsToSearchOnForCategory();\n        return result;\n    }\n\n\n\n\nCategoryTreeExplorerSearch.prototype.getToggleItemCategorySearch =\n    function() {\n        return  \"\";\n        }\n\n\nCategoryTreeExplorerSearch.prototype.getSearchType =\n    function(searchTypeEltName1, searchTypeEltName2, searchFormName) {\n        return \"\\\"CATEGORY_SEARCH\\\"\";\n    }\n\n\nfunction CategoryTreeExplorerConf()\n{\n}\n\n\nCategoryTreeExplorerConf.prototype = new CatalogExplorerConf();\n\n\n\n\nCategoryTreeExplorerConf.prototype.loadConfData =\n    function() {\n        if(this.explorer.checkLock())\n        {\n            var f = getForm(this.getFormName());\n            f.ctgExplorerId.value = this.explorer.id;\n            f.ctrId.value = this.explorer.ctrId;\n            //f.verId.value = this.explorer.verId;\n            f.submit();\n        }\n    };\n\n\nCategoryTreeExplorerConf.prototype.getShowPopulatedCategoriesCheckbox =\n    function(versions) {\n                return \"\";\n    };\n\n\nCategoryTreeExplorer.prototype.showCatSearchCtxMenu = function (catId) {\n        showMenu([new AddCategoryMenuItem(this, catId)]);\n};\n\n\n\n\n\n\n\n\n\n\n");
    } catch (Exception ex) {
	    // Buffered output is cleared unless the writer is unbuffered, then the exception goes to
	    // the page context's handler.
	    if (out != null && out.getBufferSize() != 0) out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error ex) {
	    throw ex;
    } catch (Throwable t) {
	    throw new ServletException(t);
    } finally {
	   // Flushing and releasing happen on every path; release is skipped if the factory was never
	   // obtained.
	   if (_jspx_out instanceof JspWriterImpl) {
	       ((JspWriterImpl) _jspx_out).flush();
	   }
	   if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
