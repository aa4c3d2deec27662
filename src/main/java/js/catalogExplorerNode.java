/*
 * Serves, as ISO-8859-1 HTML, a JavaScript script that defines CatNode, a TreeNode subtype for the
 * category and item nodes of a catalog explorer tree. Each request first makes sure the session
 * holds a context bean under the name "ctx", then streams the fixed script text, splicing in the
 * names of two web-action functions and their forms. In the script, a node renders itself as HTML
 * whose inline handlers reach it again through a global CatNode registry. Editing, subtree loading
 * and list views are handed to the node's tree and to that tree's explorer.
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

public class catalogExplorerNode extends HttpJspBase {


  public catalogExplorerNode( ) {
  }

  /**
   * Set by _jspx_init on its first call; no other setup depends on it.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests change the flag once, under the servlet
   * instance's lock.
   */
  public final synchronized void _jspx_init()
    throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles every request the same way: it makes sure the session bean exists, writes the script,
   * then flushes the output and releases the page context whether or not writing failed.
   */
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
      // The arguments give no error page URL, require a session, use an 8192-byte output buffer
      // and turn on autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      austin.context.AustinContext ctx = null;
      boolean _jspx_specialCreate = false;
// Locking the session makes the lookup and the store one step for concurrent requests in the same
// session, so only one bean is created and stored.
synchronized (session) {
  ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null){
    _jspx_specialCreate = true;
    try {
      // Beans.instantiate loads the class by name through this servlet's class loader and builds
      // an instance. Any failure is rethrown as a ServletException that names the class.
      ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
    }
    catch (Exception e) {
      throw new ServletException(" Cannot create bean of class "+ "austin.context.AustinContext", e);
    }
 		// Storing the bean in session scope lets later requests from the same session find it and
 		// skip creation.
 		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    // baseInit builds DOM ids by node kind: a category with obj.id 42 gets "cn_42_cat", and an
    // item with id 42 gets "42_itm". It also registers each node under a running counter, so the
    // first node becomes CatNode['0'], and inline onclick code can call it through jsRef. toString
    // renders a category as a clickable link only when it has a grandparent; the top two levels
    // get a plain span. The count links pluralise their text: an item count of 1 gives "view 1
    // item" and 3 gives "view 3 items", and a count of 0 adds no link.
    out.write("\n\n\nfunction CatNode(obj) {\n}\n\nCatNode.prototype = new TreeNode();\n\nCatNode.prototype.init =\n    function(obj) {\n    this.baseInit(obj);\n\n    if(this.isCategory)\n    {\n         this.type = \"category\";\n    }\n    else\n    {\n        this.type = \"item\";\n    }\n }\n\nCatNode.prototype.baseInit =\n    function(obj) {\n    this.obj = obj;\n    this.isCategory = (obj.type == \"cat\");\n\n    if(this.isCategory)\n    {\n        this.id = \"cn_\" + obj.id + \"_cat\";\n        this.type = \"category\";\n    }\n    else\n    {\n        this.id = obj.id + \"_itm\";\n        this.type = \"item\";\n    }\n\n// FIX ME -- REMOVE this junk\n// RK 10/28/03 -- Already removed most references, but there may be some left\n// So leaving this in to avoid causing any regressions\n// Let's remove this right after the release\n    this.dbId = obj.id;\n    this.name = obj.name;\n    this.pk = obj.pk;\n    this.path = obj.path;\n// end of FIX ME\n\n    this.isExpanded = false;\n    this.children = [];\n\n    var tmpId = CatNode.id++;\n    CatNode[tmpId] = this;\n    this.jsRef = \"CatNode['\" + tmpId  + \"']\";\n\n    //alert(\"CatNode.baseInit obj = \" + obj + \", this CatNode  = id = \" + this.id + \", this.obj.id = \" + this.obj.id + \", this.name = \" + this.name + \", this.obj.path = \" + this.obj.path);\n}\n\nCatNode.id = 0;\n\nCatNode.prototype.getDisplay =\n  function()\n{\n    return (this.obj.name != null ? this.obj.name : this.obj.pk);\n}\n\nCatNode.prototype.toString =\n    function() {\n    var s = \"\";\n\n    //alert(\"CatNode.toString this.parent.dbId = \" + this.parent.dbId + \", this.parent.name = \" + this.parent.name);\n    if (this.isCategory)\n    {\n        if(this.parent.parent != null) // if we're unassigned category, or not the root node // before it was this.obj.id != -3 &&\n        {\n            s +=  \"<map title='key=\" + this.obj.pk + \", path=\"+ this.obj.path + \"'><a id='\"+this.eltId+\"' \" + (\"class='nodelevel' \");\n            s += \" oncontextmenu=\\\"\" + this.tree.ref + \"['\" + this.eltId + \"'].showCategoryContextMenu();\\\" \";\n            s += \" href=''\";\n            s += \" onclick=\\\"\"+this.jsRef+\".editCategory(); return false;\\\">\"\n               + this.getDisplay()\n               + \"</a></map>\";\n        }\n        else\n        {\n            s += \"<span id='\"+this.eltId+\"' oncontextmenu=\\\"\" + this.tree.ref + \"['\" + this.eltId + \"'].showCategoryContextMenu();\\\">\"\n                + this.getDisplay() + \"</span>\";\n        }\n    }\n    else\n    {\n        // XXX 6/25/03, Morgan - JS Exception now thrown in the onclick by changes for ACME C647 (leave page unsaved work warning popup).\n        //                       For now just catch and continue; fix needed.\n        s += \"<map title='key=\" + this.obj.pk + \"'><a id='\"+this.eltId+\"' \" + (\"class='itemlevel' \");\n        s += \" href='' oncontextmenu=\\\"\"+ this.tree.ref + \"['\" + this.eltId + \"'].showItemContextMenu()\\\"\";\n        s += \" onclick=\\\"\"+this.jsRef+\".editItem(); return false;\\\">\"\n        + this.getDisplay()\n        + \"</a></map>\";\n\n    }\n\n    \n    if(this.isCategory)\n    {\n        var itmCount = this.obj.getItemCount();\n\t\t\n\t\tif (itmCount != 0)\n        {\n            // XXX 6/25/03, Morgan - JS Exception now thrown in the onclick by changes for ACME C647 (leave page unsaved work warning popup).\n            //                       For now just catch and continue; fix needed.\n            s += this.getMultipleItemsLink(itmCount);\n        }\n\t\t//to add category link\n\t\tif(this.obj.hasChildren)\n\t\t{\n\t\t\tvar catCount = this.obj.getCategoryCount();\n\t\t\tif(catCount != 0)\n\t\t\t{\n\t\t\t\ts += this.getMultipleCatsLink(catCount);\n\t\t\t}\n\t\t}\n    }\n    // var expId = this.tree.ctgExplorer.id;\n    //    s = \"<span onmouseover=\\\"CatalogExplorer[\"+expId+\"].setDebug(CatalogExplorer[\"+expId+\"].tree['\"+this.eltId+\"'].debug())\\\" onmouseout='CatalogExplorer[\"+expId+\"].setDebug(\\\"\\\")'>\" + s + \"</span>\";\n    return s;\n    };\n\nCatNode.prototype.getMultipleCatsLink =\nfunction(catCount) {\nreturn \"&nbsp[<a id='\"+this.eltId+\"_a' href='' \"\n                + \"onclick=\\\"\"+this.jsRef+\".listCats();return false;\\\">\"\n                + \"view&nbsp;\" + catCount + \" \" + (catCount <= 1 ? \"category\" : \"categories\") + \"</a>]\";\n\n    }\nCatNode.prototype.getMultipleItemsLink =\n   function (itmCount) {\nreturn \"&nbsp[<a id='\"+this.eltId+\"_itmCount' href='' \"\n                + \"oncontextmenu=\\\"showItemCountContextMenu(\" + this.tree.ref + \"['\" + this.eltId + \"'])\\\"\"\n                + \"onclick=\\\"\"+this.jsRef+\".listItems();return false;\\\">\"\n                + \"view&nbsp;\" + itmCount + \" item\" + (itmCount <= 1 ? \"\" : \"s\") + \"</a>]\";\n    }\n\nCatNode.prototype.listCats =\n    function () {\n      try{\n\t\t\n\t\t\n          var self = this;\n          var action = function () {\n\t\t  ");
      // Splices the function name and form that listCats calls. The node's dbId and the tree's
      // ctgId, ctrId and verId are passed in that order. The call is wrapped in a closure and
      // handed to openInRightPane, and any error is shown in an alert.
      out.print("categorydataentry_webaction");
      out.write("(document.");
      out.print("categorydataentry_webaction_form");
      out.write(",self.dbId, self.tree.ctgId,self.tree.ctrId, self.tree.verId);\n\n          };\n          openInRightPane(action);\n      }\n      catch(e){alert(e);}\n    };\n\n\nCatNode.prototype.listItems =\n    function () {\n      try{\n          var self = this;\n          var action = function () {\n                  ");
      // Same pattern for listItems, which also passes the tree's selId between ctgId and ctrId.
      out.print("catitemlist_webaction");
      out.write("(document.");
      out.print("catitemlist_webaction_form");
      // editItem also passes the parent node's dbId. onCut saves the element's class in oldClass
      // before it sets "nodecut", so onUnCut can restore it only after an earlier onCut. populate
      // marks obj as populated before it asks the explorer for the subtree, so isPopulated is
      // already true while the request is in flight. getPath walks up to the root and prefixes
      // each node's obj.path plus a separator character. For a root → A → B chain, B yields
      // "A<sep>B<sep>", and the root adds nothing. Each context menu reads screen coordinates from
      // window.event, stops bubbling and cancels the browser's default menu.
      out.write(", self.dbId, self.tree.ctgId, self.tree.selId, self.tree.ctrId, self.tree.verId);\n          };\n         \n          openInRightPane(action);\n      }\n      catch(e){alert(e);}\n    };\n\n\nCatNode.prototype.editItem =\n    function () {\n      this.tree.ctgExplorer.editItem(this.tree.ctgId, this.obj.id, this.tree.ctrId, this.tree.verId, this.parent.dbId);\n    };\n\nCatNode.prototype.editCategory =\n   function () {\n        this.tree.ctgExplorer.editCategory(this.tree.ctrId, this.obj.id, this.tree.verId);\n };\n\nCatNode.prototype.debug =\n    function () {\n        var debugStr = \"[node: \"+ this.eltId + \";<br> parent:\"+ this.parent.dbId+\"]\" + this.obj.toString();\n        return debugStr;\n    };\n\nCatNode.prototype.onCut =\n    function () {\n        var elt = document.getElementById(this.eltId);\n        elt.oldClass = elt.className;\n        elt.className = 'nodecut';\n    };\n\nCatNode.prototype.onUnCut =\n    function () {\n        var elt = document.getElementById(this.eltId);\n        elt.className = elt.oldClass;\n    };\n\nCatNode.prototype.isLeaf =\n    function () {\n        return this.obj.isLeaf();\n    };\n\nCatNode.prototype.getIcon =\n    function () {\n    var result = this.obj.getIcon(this.isExpanded);\n    return result;\n    };\n\nCatNode.prototype.getPath =\n    function() {\n        var n = this;\n        var path = \"\";\n        while(n.parent)\n        {\n            path = n.obj.path + '\\uF8FF' +path;\n            n = n.parent;\n        }\n        return path;\n    };\n\nCatNode.prototype.populate =\n    function () {\n              this.obj.isPopulated = true;\n              this.tree.ctgExplorer.subtreeServerSubmit(this.tree.ctrId, this.obj.id, this.eltId);\n    };\n\n\nCatNode.prototype.isPopulated =\n    function() {\n        return this.obj.isPopulated;\n    };\n\nCatNode.prototype.showCategoryContextMenu =\nfunction()\n{\n    var explorer = this.tree.ctgExplorer;\n    var catId = this.obj.id;\n\n    var node = this;\n    var m = new Menu();\n\n    var isLeaf = node.obj.isLeafCategory();\n    m.add(new AddItemMenuItem(explorer, catId, isLeaf));\n    m.add(new AddCategoryMenuItem(explorer, catId));\n    m.add(new MenuSeparator());\n    m.add(new CutCategoryMenuItem(node));\n    m.add(new CopyCategoryMenuItem(node));\n    m.add(new PasteCategoryMenuItem(node));\n    m.add(new InsertCategoryMenuItem(node));\n    m.add(new RemoveCategoryMenuItem(node));\n    m.add(new DeleteCategoryMenuItem(node));\n//     m.add(new MenuSeparator());\n//     m.add(new BrowseInListViewMenuItem(node));\n    m.add(new MenuSeparator());\n    m.add(new RefreshCategoryMenuItem(node));\n\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n}\n\nCatNode.prototype.showItemCountContextMenu =\nfunction showItemCountContextMenu(node)\n{\n    var m = new Menu();\n    m.add(new EditAllMenuItem(node, getFrame(\"rightframe\")));\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n}\n\nCatNode.prototype.showItemContextMenu =\nfunction showItemContextMenu()\n{\n    //alert(\"CatNode.showItemContextMenu\");\n    var node = this;\n    var m = new Menu();\n    m.add(new CutItemMenuItem(node));\n    m.add(new CopyItemMenuItem(node));\n    m.add(new InsertCategoryMenuItem(node));\n    m.add(new RemoveItemMenuItem(node));\n    m.add(new DeleteItemMenuItem(node));\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n}\n");
    } catch (Exception ex) {
	    // Output already buffered is discarded so that a half-written script is not sent, unless
	    // the writer has no buffer. The exception then goes to the page context's exception
	    // handling.
	    if (out != null && out.getBufferSize() != 0) out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error ex) {
	    // Errors pass through unchanged. Any other Throwable is wrapped in a ServletException.
	    throw ex;
    } catch (Throwable t) {
	    throw new ServletException(t);
    } finally {
	   // Runs on success and on failure. The page context is released only if the factory was
	   // obtained, because a failure before that leaves nothing to release.
	   if (_jspx_out instanceof JspWriterImpl) {
	       ((JspWriterImpl) _jspx_out).flush();
	   }
	   if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
