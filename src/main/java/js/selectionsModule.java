/*
 * Serves a browser script that defines a "Selections" module built on a Module prototype, a
 * Selection value type, and a right-click menu offering Edit. Server-side values are inserted into
 * the script: form URLs built from the session's AustinContext and the stored codes of the static
 * and dynamic selection types. The module's HTML holds three forms, each posting into a frame. One
 * previews a selection, one edits it, and one asks a selection server page for the list, which
 * goes to a hidden iframe. The context must be found or created first because the URL building
 * further down reads it.
 */
package js;

import austin.context.AustinContext;
import austin.enum_.gen.SelectionTypeEnum;
import austin.locale.ResourceList;
import austin.menu.Tools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;

public class selectionsModule extends org.apache.jasper.runtime.HttpJspBase {

  static int subMenu = ResourceList.PAGE_OBJ_MODULE_STATE_SERVER;

  private boolean _jspx_inited = false;

 public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

 public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The session-enabled page context makes getSession return a session that the lock below can
      // use.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");

      AustinContext ctx = null;
      // Locking the session makes the lookup and the creation of the context a single step for
      // concurrent requests in one session.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.
            SESSION_SCOPE);
        if (ctx == null) {
          try {
            // A failure to instantiate becomes a ServletException, so URL building below never
            // runs with a null context.
            ctx = (AustinContext) java.beans.
                Beans.
                instantiate(this.getClass().getClassLoader(),
                            "austin.context.AustinContext");
          }
          catch (Exception exc) {
            throw new ServletException(
                " Cannot create bean of class austin.context.AustinContext", exc);
          }
          // Kept in session scope so every later page in the same session shares this context.
          pageContext.setAttribute("ctx", ctx, PageContext.
                                          SESSION_SCOPE);
        } // end - if

      } // end - sync

      out.write("\n");
      // The script's toString returns the module's HTML: the preview form posts selection_id to
      // the URL built here into rightframe, selection_form gets its action only inside
      // editSelection, and selection_modules_form posts doit to the selection server into a
      // zero-sized iframe. refresh sets doit to "view" and submits that last form. setContent
      // expects the element selections_main_div from toString to be in the page already.
      out.write("\n\n\nfunction SelectionsModule()\n{\n    SelectionsModule.instance = this;\n    this.TYPE = \"SELECTIONS\";\n}\n\n// extends Module\nSelectionsModule.prototype = new Module();\n\nSelectionsModule.prototype.saveParams =\n    function() {\n        return \"\";\n    };\n\nSelectionsModule.prototype.getTitle =\n    function() {\n        return \"\"+GENERAL_INFO_SELECTIONS_JS+\"\";\n    };\n\nSelectionsModule.prototype.getMoniker =\n    function() {\n        return \"Selections\";\n    };\n\nSelectionsModule.prototype.toString =\n    function () {\n\n        var server =\n        \"<form method='post' name='cat_preview_form' action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
      out.write("' target=rightframe > \\n\" +\n        \"   <input type=hidden name=selection_id value=''> \\n\" +\n        \"</form> \\n\" +\n\n        \"<form target=rightframe method=post name=selection_form action=''> \\n\" +\n        \"    <input type=hidden name=doit> \\n\" +\n        \"    <input type=hidden name=selection_name> \\n\" +\n        \"    <input type=hidden name=selection_id> \\n\" +\n        \"    <input type=hidden name=ctg_id> \\n\" +\n        \"    <input type=hidden name=ctg_version> \\n\" +\n        \"</form> \\n\" +\n\n        \" <form method='post' name='selection_modules_form' action='/utils/selectionServer.jsp' target='iframe_selection_server'> \\n\" +\n        \"   <input type=hidden name=doit> \\n\" +\n        \" </form> \\n\" +\n        \"  <iframe name=\\\"iframe_selection_server\\\" application=yes height=\\\"0\\\" width=\\\"0\\\"></iframe>\\n\";\n\n\n        var selectionsBody =\n        \"<div id=selections_main_div> \" + GENERAL_INFO_LOADING_JS + \" </div> \\n\" +\n        \"<table border='0' cellspacing='0' cellpadding='0'> <tr> \\n\" +\n        \" <td> \\n\" +\n        \"   &nbsp;&nbsp;<a href='javascript:SelectionsModule.instance.refresh()'><img border=0 alt=\\\"\" + GENERAL_INFO_REFRESH_JS + \"\\\" src=\\\"/locales/en_US/images/newlook/refresh.png\\\"></a>\\n\" +\n        \" </td> \\n\" +\n        \" </tr></table> \\n\";\n\n        return server + selectionsBody;\n    };\n\nSelectionsModule.prototype.setContent =\n    function(div_content) {\n        document.getElementById(\"selections_main_div\").innerHTML = div_content;\n    };\n\n\nSelectionsModule.prototype.refresh =\n    function() {\n        var f = document.selection_modules_form;\n        f.doit.value = \"view\";\n        f.submit();\n    };\n\nSelectionsModule.prototype.preview =\n    function (selectionId) {\n        var formObj = document.cat_preview_form;\n        formObj.selection_id.value = selectionId;\n        formObj.submit();\n        return true;\n    };\n\n\nSelectionsModule.prototype.editSelection =\n    function (sel){\n        var formObj = document.selection_form;\n        formObj.doit.value = 'edit';\n        formObj.selection_id.value = sel.sid;\n        formObj.selection_name.value = sel.name;\n        formObj.ctg_id.value = sel.ctgid;\n        formObj.ctg_version.value = sel.verid;\n        if (sel.type == '");
      // editSelection copies sid, name, ctgid and verid into selection_form and picks the action
      // by comparing sel.type with these stored type codes. A static type goes to the browse page
      // and a dynamic one to the dynamic item page. Any other type returns before submitting, and
      // every path returns false.
      out.print(SelectionTypeEnum.STATICSELECTION_ENUM.db);
      out.write("')\n        {\n            formObj.action = '");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
      out.write("';\n        }\n        else if (sel.type == '");
      out.print(SelectionTypeEnum.DYNAMICSELECTION_ENUM.db);
      out.write("')\n        {\n            formObj.action = '");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
      // showSelectionContextMenu adds an Edit item that is disabled when canedit is false, shows
      // the menu at the mouse's screen position, stops the event from bubbling and cancels the
      // browser's default menu. All EditSelectionMenuItem objects share one MenuItem prototype,
      // and its callback reads this.selection, so each item edits the selection it was built with.
      out.write("';\n        }\n        else\n        {\n            return false;\n        }\n        formObj.submit();\n        return false;\n    };\n\n\nfunction showSelectionContextMenu(selection)\n{\n    var m = new Menu();\n    var addMenuItem = new EditSelectionMenuItem(selection);\n    if (!selection.canedit)\n    {\n        addMenuItem.disabled = true;\n    }\n    m.add(addMenuItem);\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n}\n\n\nfunction EditSelectionMenuItem(selection)\n{\n    this.selection = selection;\n}\n\nEditSelectionMenuItem.prototype = new MenuItem(\"Edit\",\n                                               function() {\n                                                   SelectionsModule.instance.editSelection(this.selection);\n                                               });\n\n\nfunction Selection(sid, ctgid, ctrid, verid, name, type, canedit, candelete)\n{\n    this.sid = sid;\n    this.ctgid = ctgid;\n    this.ctrid = ctrid;\n    this.verid = verid;\n    this.name = name;\n    this.type = type;\n    this.canedit = canedit;\n    this.candelete = candelete;\n}\n\n");
    }
    catch (Exception ex) {
      // On failure, the buffered script is cleared before handlePageException runs, so the client
      // does not get a partial script.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(ex);
    }
    catch (Error ex) {
      throw ex;
    }
    catch (Throwable ex) {
      throw new ServletException(ex);
    }
    finally {
      // After the writer is flushed, the page context is always handed back to the factory, even
      // when an error was rethrown above.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
        ( (org.apache.jasper.runtime.JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
