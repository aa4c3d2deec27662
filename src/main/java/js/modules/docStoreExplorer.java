/*
 * Serves, as a page servlet, a JavaScript definition of a client-side DocStoreExplorer widget.
 * Each request gets a page context from the default JSP factory and makes sure a session-scoped
 * AustinContext bean named "ctx" exists. It then writes the script text, with three page URLs
 * computed from that bean through Tools.getURL. In the browser, the script builds a document-store
 * tree from asynchronous LIST requests and opens the chosen directory or file in another page.
 * Rendering failures go to the page context's handler, and the writer and context are cleaned up
 * in every case.
 */
package js.modules;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.menu.Tools;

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

public class docStoreExplorer extends HttpJspBase {

  /**
   * One-time initialisation flag, set by _jspx_init on the first request and never cleared.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests flip the flag only once; apart from the flag, no
   * setup happens here.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }


  /**
   * Runs per request and builds the whole response from the steps below, in order.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // All four start as null before the try, so the catch and finally blocks can test how far
    // setup got before a failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context and writer exist, so the header is in place before any output
      // can commit the response.
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments are: no error page URL, a session required, an 8192-byte buffer, and
      // auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // Non-null here because the page context was requested with a session.
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");


        AustinContext ctx = null;
        // Locks the session so concurrent requests sharing it cannot both see no bean and each
        // store a different one; the look-up and create-and-store act as one step.
        synchronized (session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){ 
            try {
              // Loads the bean class by name through this servlet's class loader; any failure is
              // wrapped in a ServletException, which the outer catch hands to handlePageException.
              ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

      // The constructor registers each instance in DocStoreExplorer keyed by id, because inline
      // hrefs and tree.ref find it by that key. refresh lists with an empty path, and list sends
      // "/" plus the node path. onList acts only at readyState 4. It adds directory entries first,
      // then file entries marked "f". A node without eltId is taken as the root, so the whole tree
      // is drawn; otherwise only that node's children are repainted. The text ends in the middle
      // of a string literal, so the next print supplies its value.
      out.write("\n\n\nfunction DocStoreExplorer(id)\n{\n    this.id = id;\n    this.xmlhttp = XmlHttp.create();\n    this.url = \"/modules/docStoreExplorer.jsp\";\n\n    DocStoreExplorer[this.id] = this;\n\n\n    this.TREE_ELT_ID = this.id + \"_treePane\";\n    this.ELT_ID = this.id + \"_elt_id\";\n\n    this.TYPE = \"DOCSTOREEXPLORER\";\n}\n\nDocStoreExplorer.prototype.getTitle =\n    function() {\n        return \"\" + GENERAL_INFO_DOCUMENTS_JS + \"\";\n    };\n\nDocStoreExplorer.prototype.getMoniker =\n    function() {\n        return \"Document Store\";\n    };\n\nDocStoreExplorer.prototype.toString =\n    function () {\n\n        var res = \"\"\n        + \"<div id='\"+this.ELT_ID+\"' oncontextmenu=\\\"\\\">\"\n        + \"  <div>\"\n        + \"    <a href='javascript:DocStoreExplorer[\\\"\"+this.id+\"\\\"].refresh()'><img border=0 alt=\\\"\" + GENERAL_INFO_REFRESH_JS + \"\\\" src=\\\"/locales/en_US/images/newlook/refresh.png\\\"></a>\\n\"\n        + \"  </div>\"\n        + \"  <div id='\"+this.TREE_ELT_ID+\"'>\"\n        + \"  </div>\"\n        + \"</div>\";\n\n        return res;\n    };\n\nDocStoreExplorer.prototype.refresh =\n    function () {\n        document.getElementById(this.TREE_ELT_ID).innerHTML = \"Loading ...\";\n        var tree = new TrigoTree(this.id + \"_tree\");\n        tree.Node = DocNode;\n        tree.ref = \"DocStoreExplorer['\"+this.id +\"'].tree\";\n        tree.container = this;\n        tree.rootNode = new DocNode(\"root\");\n        this.tree = tree;\n\n        var server = this.xmlhttp;\n        var ASYNC = true;\n        server.Open(\"GET\", this.url + \"?method=LIST&path=\", ASYNC);\n        var self = this;\n        var node = this.tree.rootNode;\n        server.onreadystatechange = function() {self.onList(node);};\n        server.send();\n    };\n\nDocStoreExplorer.prototype.list =\n     function (node) {\n         var server = this.xmlhttp;\n         var ASYNC = true;\n         server.Open(\"GET\", this.url + \"?method=LIST&path=/\" + node.getPath(), ASYNC);\n         var self = this;\n         server.onreadystatechange = function() {self.onList(node);};\n         server.send();\n     };\n\nDocStoreExplorer.prototype.browseDirectory =\n    function(treeNode) {\n        var frame = getFrame(\"rightframe\");\n        var base = \"");
      // The URL is printed inside a double-quoted script string, so it is resolved per request
      // from this session's ctx and becomes browseDirectory's base.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE));
      out.write("\";\n        var args = \"doit=browse&docstore_selected_path=\" + escape(treeNode.getPath()) + \"/\";\n        frame.window.location = base + \"?\" + args;\n    };\n\nDocStoreExplorer.prototype.browseFile=\n    function(treeNode) {\n        var base = \"");
      // Base URL that browseFile uses to open file content in a new window.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT));
      out.write("\";\n        var path = treeNode.getPath();\n        // disable isScript for now\n        var isScript = false; // (path.indexOf(\"scripts\") == 0);\n        if(isScript)\n        {\n            var frame = getFrame(\"rightframe\");\n            var base = \"");
      // Edit-script URL, used only in the isScript branch, which the emitted script currently sets
      // to false.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT));
      out.write("\";\n            var path = treeNode.parent.getPath();\n            var args = \"doit=edit&script_name=\" + escape(treeNode.name) +\"&path=\" + path + '/';\n            frame.window.location = base + \"?\" + args;\n        }\n        else\n        {\n            var args = \"doit=browse&docstore_selected_path=\" + escape(treeNode.getPath());\n            window.open(base + \"?\" + args , \"_blank\");\n        }\n    };\n\nDocStoreExplorer.prototype.onList =\n    function (node) {\n        if(this.xmlhttp.readyState == 4)\n        {\n\n            var xmldoc = this.xmlhttp.responseXML;\n            if(xmldoc != null && xmldoc.xml != \"\")\n            {\n                var errorNode = xmldoc.selectSingleNode(\"/docStoreService/error\");\n                if(errorNode == null)\n                {\n\n                    {\n                        var dirs = xmldoc.selectNodes(\"/docStoreService/list/entry[@type='d']/@name\");\n                        for(var i = 0; i < dirs.length; i++)\n                        {\n                            var newNode = this.tree.newNode(dirs[i].text);\n                            node.add(newNode);\n                        }\n                    }\n\n                    {\n                        var files = xmldoc.selectNodes(\"/docStoreService/list/entry[@type='f']/@name\");\n                        for(var i = 0; i < files.length; i++)\n                        {\n                            var newNode = this.tree.newNode(files[i].text);\n                            newNode.setType(\"f\");\n                            node.add(newNode);\n                        }\n                    }\n\n                    if(!node.eltId)\n                    {\n                        // it's the root node, so draw tree for the first time\n                        document.getElementById(this.TREE_ELT_ID).innerHTML = this.tree.display2();\n                    }\n                    else\n                    {\n                        this.tree.repaintChildren(node.eltId);\n                    }\n                }\n                else\n                {\n                    // do error processing\n                    alert(\"Exception Occurred\");\n                }\n            }\n            else\n            {\n                alert(\"Unexpected Exception Occurred\");\n            }\n        }\n    };\n\nDocStoreExplorer.prototype.onRender =\n    function () {\n        var v = parent.document.body.cols;\n        var frameWidth = parseInt(v.substring(0,  v.indexOf(',')));\n\n        var viewPortSize = document.getElementById(\"trigotreetable_\" + this.id + \"_tree\").clientWidth;\n\n          // don't make it smaller than 270\n        viewPortSize = Math.max(250, viewPortSize);\n        parent.document.body.cols= (viewPortSize+25) + \",*\";\n\n        document.all.catnavdiv.style.overflowX = 'hidden';\n    };\n\n\nDocStoreExplorer.prototype.saveParams =\n    function () {\n        return \"\";\n    };\n");
    } catch (Exception e) {
      // Drops any partly buffered page text, so the page context's error handling does not follow
      // half a script; it is skipped when the writer is unbuffered or was never obtained.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      // Errors pass through unchanged, while any other Throwable is wrapped so the method keeps
      // its declared exceptions.
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Runs on success and on failure: buffered output is flushed, and the page context is
      // returned to the factory only if the factory was obtained.
      if (out instanceof JspWriterImpl)	((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
