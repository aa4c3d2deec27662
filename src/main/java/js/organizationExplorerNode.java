/*
 * Serves a fixed JavaScript body that defines OrgNode, the tree node type for organization
 * explorers, inheriting from CatNode through its prototype. Request handling follows the same
 * steps as the explorer script page: ensure a session "ctx" context bean exists under the session
 * lock, write the script, and on an exception clear the buffer and pass it to the page context
 * before releasing it. The script labels nodes as organization or user, picks icons, builds the
 * user count link and opens context menus, with the category item list webaction name and its form
 * spliced into one call.
 */
package js;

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

public class organizationExplorerNode extends HttpJspBase
{
    /**
     * Only marks that _jspx_init has run; nothing else reads it.
     */
    private boolean _jspx_inited = false;
    /**
     * Does no setup beyond the flag, so each request pays only for taking the lock.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }
    public void _jspService(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        try
        {
            this._jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requires a session, which the lock below relies on, and buffers 8192 bytes with
            // autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
            // the "ctx" bean lives in session scope and is created on first use
            synchronized(session)
            {
                // Looking up and storing under one session lock keeps a second concurrent request
                // from replacing a bean the first one stored.
                if ((AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE) == null)
                {
                    AustinContext ctx;
                    try
                    {
                        ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception e)
                    {
                        // Thrown inside the outer try, so the Exception handler below routes it to
                        // the page context like any other failure.
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            // Only blank lines precede the script, reaching the client as leading whitespace.
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // A node whose parent is the root (the parent has no parent) gets the organization
            // image; others ask their object for an icon by expanded state. The link pluralizes by
            // count: 1 gives "view 1 user", 0 also gives "user", 3 gives "users".
            out.write("\n\nfunction OrgNode() {\n}\n\nOrgNode.prototype = new CatNode();\n\nOrgNode.prototype.init =\n    function(obj) {\n    this.baseInit(obj);\n\n    if(this.isCategory)\n    {\n         this.type = \"organization\";\n    }\n    else\n    {\n        this.type = \"user\";\n    }\n }\n\n\nOrgNode.prototype.getIcon =\n    function () {\n    var result;\n    var hasRootNodeAsParent = (this.parent != null && this.parent.parent == null );\n    if (hasRootNodeAsParent)\n    {\n       result = TrigoTree.IMG_ORG;\n    }\n    else\n    {\n        result = this.obj.getIcon(this.isExpanded);\n     }\n     return result;\n    };\n\n\nOrgNode.prototype.getMultipleItemsLink =\n   function (itmCount) {\nreturn \"&nbsp[<a href='/administration/display_users.jsp?organization_id=\" + this.obj.id + \"&organization_tree_id=\" + this.tree.ctrId  + \"'\"\n                + \" target=rightframe \"\n                + \" >\"\n                + \"view&nbsp;\" + itmCount + \" user\" + (itmCount <= 1 ? \"\" : \"s\") + \"</a>]\";\n\n    }\n\n\nOrgNode.prototype.listUsers =\n    function () {\n      try{\n          var action = function ()\n          {\n                  ");
            // With the form name printed below, this yields
            // catitemlist_webaction(document.catitemlist_webaction_form, this.obj.id,
            // this.tree.ctgId, this.tree.ctrId, this.tree.verId) inside a closure that
            // openInRightPane runs; any exception is shown in an alert.
            out.print("catitemlist_webaction");
            out.write("(document.");
            out.print("catitemlist_webaction_form");
            // The item menu offers Set Active for a disabled user and Set Inactive otherwise, so
            // each user shows exactly one of the two; both menus cancel bubbling and the default
            // action so the browser's own menu does not open.
            out.write(", this.obj.id, this.tree.ctgId, this.tree.ctrId, this.tree.verId);\n          };\n\n          openInRightPane(action);\n      }\n      catch(e){alert(e);}\n    };\n\n\n\n\nOrgNode.prototype.showCategoryContextMenu =\nfunction()\n{\n    //alert(\"OrgNode.showCategoryContextMenu\");\n    var node = this;\n    var m = new Menu();\n    m.add(new AddCategoryMenuItem(this.tree.ctgExplorer, this.obj.id, \"Add Organization\"));\n    m.add(new AddUserMenuItem(node));\n    m.add(new MenuSeparator());\n    m.add(new CutCategoryMenuItem(node));\n    m.add(new CopyCategoryMenuItem(node));\n    m.add(new PasteCategoryMenuItem(node));\n    //m.add(new InsertCategoryMenuItem(node));\n    m.add(new RemoveCategoryMenuItem(node));\n    m.add(new DeleteCategoryMenuItem(node));\n    m.add(new MenuSeparator());\n    m.add(new RefreshCategoryMenuItem(node));\n\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n}\n\nOrgNode.prototype.showItemContextMenu =\nfunction()\n{\n    //alert(\"OrgNode.showItemContextMenu\");\n    var node = this;\n    var m = new Menu();\n    m.add(new CutItemMenuItem(node));\n    m.add(new CopyItemMenuItem(node));\n    m.add(new RemoveItemMenuItem(node));\n    //m.add(new DeleteItemMenuItem(node));\n    if (node.obj.isDisabled)\n    {\n        m.add(new SetUserActiveMenuItem(node));\n    }\n    else\n    {\n        m.add(new SetUserInactiveMenuItem(node));\n    }\n    var x = window.event.screenX;\n    var y = window.event.screenY;\n    window.event.cancelBubble = true;\n    m.invalidate();\n    m.show(x, y);\n    event.returnValue = false;\n}\n");
        }
        catch (Exception e2)
        {
            // Drops unsent script text so a partial script is not sent before the error output.
            if (out != null && out.getBufferSize() != 0)
            {
                out.clearBuffer();
            }
            if ( pageContext != null ) pageContext.handlePageException(e2);
        }
        catch (Error e3)
        {
            // Errors propagate unchanged.
            throw e3;
        }
        catch (Throwable e4)
        {
            // Reached only by throwables that are neither Exception nor Error.
            throw new ServletException(e4);
        }
        finally
        {
            if (out instanceof JspWriterImpl)
            {
                ((JspWriterImpl)out).flush();
            }
            // The factory is null only if the failure came before it was obtained; otherwise the
            // page context is released even after a failure.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
