/*
 * Serves, on each request, a fixed JavaScript body that defines the organization flavour of a
 * catalog explorer: an OrganizationExplorer type plus its search and configuration helpers, each
 * built by prototype inheritance from the matching catalog explorer type. Before writing,
 * _jspService makes sure the session holds a context bean under "ctx", creating it under the
 * session lock if absent. The script text goes straight to the page writer as literals, with two
 * webaction names spliced in. Exceptions clear the buffered output and are passed to the page
 * context, and the page context is released in finally once the factory was obtained.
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

public class organizationExplorer extends HttpJspBase
{
    /**
     * Set once by _jspx_init and read only there, so it merely marks that initialization ran.
     */
    private boolean _jspx_inited = false;
    /**
     * Synchronized so concurrent first requests see one consistent flag; the body only flips the
     * flag, so calling it on every request costs a lock and nothing more.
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
            // Called at the start of every request; after the first call it does no work beyond
            // taking the lock.
            this._jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // Set before the page context and writer exist, so the header is in place before any
            // body byte can be flushed.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are no error page URL, a required session (so getSession below returns
            // one, which the synchronized block needs), an 8192-byte buffer, and autoflush on, so
            // output beyond 8192 bytes is flushed instead of overflowing.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
            // the "ctx" bean lives in session scope and is created on first use
            synchronized(session)
            {
                // Checking and creating inside the same session lock keeps two concurrent requests
                // in one session from each finding no bean and storing their own; a bean already
                // present is kept as is.
                if ((AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE) == null)
                {
                    AustinContext ctx;
                    try
                    {
                        // Loaded by class name through this servlet's own class loader;
                        // Beans.instantiate may also return a serialized instance found under that
                        // name.
                        ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception e)
                    {
                        // Any instantiation failure becomes a ServletException; because it is
                        // thrown inside the outer try, the Exception handler below catches it
                        // rather than the container.
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n\n");
            // The script makes OrganizationExplorer inherit from a CatalogExplorer instance with
            // catalog type ORGANIZATION. Rights checks read flags from this.security;
            // recategorizing is refused for non-leaf nodes when users sit only on leaves,
            // otherwise allowed only at CONST_MAX_VERSION and when the parent is not the invalid
            // category. setUserActive loads the server frame with doit=SET_USER_ACTIVE;
            // onSetUserActive then sets isDisabled, so active "N" gives isDisabled true, and
            // closes the dialog in finally.
            out.write("\n\n\n\nfunction OrganizationExplorer()\n{\n}\n\nOrganizationExplorer.prototype = new CatalogExplorer();\n\nOrganizationExplorer.prototype.catalog_type = \"ORGANIZATION\";  // either CATALOG or ORGANIZATION from CatalogTypeEnum\nOrganizationExplorer.prototype.module_url = \"/trigo_content/catalogExplorerServer.jsp?catalogType=ORGANIZATION\";  // either CatalogExplorer or OrganizationExplorer\nOrganizationExplorer.prototype.itemNameLowerCase = \"user\";\nOrganizationExplorer.prototype.type = Module.ORGANIZATION_EXPLORER;\nOrganizationExplorer.prototype.categoryNameLowerCase = \"organization\";\n\n\nfunction OrganizationExplorerSearch()\n{\n}\n\nOrganizationExplorerSearch.prototype = new CatalogExplorerSearch();\nOrganizationExplorerSearch.prototype.modifyItemWebaction = \"modifyuserindataentryscreen_webaction\";\nOrganizationExplorerSearch.prototype.categoryObjectName = GENERAL_INFO_ORGANIZATIONS_JS;\nOrganizationExplorerSearch.prototype.itemObjectName = GENERAL_INFO_USERS_JS;\n\nOrganizationExplorerSearch.prototype.itemSearchLabel = GENERAL_INFO_USER_SEARCH_JS;\n\n\n OrganizationExplorer.prototype.init =\n     function(id, ctgName)\n {\n     this.baseInit(id, ctgName);\n     this.search = new OrganizationExplorerSearch();\n     this.search.init(this);\n     this.conf = new OrganizationExplorerConf();\n     this.conf.start_up(this);\n }\n\n\n\nOrganizationExplorer.prototype.getEditItemFunction =\n       function (ctgId, itmId, ctrId, verId, catId) {\n            var action = function () {\n                ");
            // With the form name printed two steps later, the emitted call reads
            // modifyuserindataentryscreen_webaction(document.modifyuserindataentryscreen_webaction_form,
            // ctgId, itmId, verId, ctrId, '0', catId), so verId and ctrId are passed in the
            // opposite order from the getEditItemFunction parameters.
            out.print("modifyuserindataentryscreen_webaction");
            out.write("\n                ( document.");
            out.print("modifyuserindataentryscreen_webaction_form");
            // In the remaining script, newTreeSpecial makes OrgNode the tree's node type,
            // getSearchColumns returns the selected value only when the select name is the
            // category column id and an empty string otherwise, and the configuration hides item
            // selection and the category tree drop-down by returning false.
            out.write(" ,\n                  ctgId, itmId, verId, ctrId, '0', catId); };\n            return action;\n       }\n\n\nOrganizationExplorer.prototype.isActionModifyItemsAllowed =\n    function (node) {\n       actionAllowed =  this.security.modifyUsers;\n       return actionAllowed;\n    }\n\nOrganizationExplorer.prototype.isActionDeleteItemsAllowed =\n    function (node) {\n      actionAllowed =  this.security.deleteUsers;\n       return actionAllowed;\n    }\n\nOrganizationExplorer.prototype.isActionAddItemsAllowed =\n    function (node) {\n      actionAllowed =  this.security.addUsers;\n      //alert(\"OrganizationExplorer.prototype.isActionAddItemsAllowed = \" + actionAllowed);\n      return actionAllowed;\n    }\n\nOrganizationExplorer.prototype.isActionRecategorizeItemsAllowed =\n    function (node) {\n         if(!node.isLeaf() && this.tree.isUsersOnlyOnLeaves)\n         {\n            return false;\n         }\n\n         if(this.verId == CONST_MAX_VERSION\n               && node.parent.dbId != CONST_INVALID_CATEGORY_CONST)     // can't recategorize unassigned USERS\n         {\n           return this.security.recategorizeUsers;\n         }\n         else\n         {\n             return false;\n         }\n    }\n\n\n\nOrganizationExplorer.prototype.getTitle =\n    function () {\n        return \"\" + GENERAL_INFO_ORGANIZATION_JS + \" [\" + this.ctgName + \"]\";\n    };\n\nOrganizationExplorer.prototype.getMoniker =\n    function () {\n        return \"OrganizationExplorer::\" + this.ctgName;\n    };\n\n\n\n\n// Some different choices for orgs\nOrganizationExplorer.prototype.showMenu =\n        function () {\n            var m = new Menu();\n            m.add(new EditCatalogAttributesMenuItem(this, getFrame(\"rightframe\")));\n            m.add(new EditCategoryTreeAttributesMenuItem(this, getFrame(\"rightframe\")));\n            var x = window.event.screenX;\n            var y = window.event.screenY;\n            window.event.cancelBubble = true;\n            m.invalidate();\n            m.show(x, y);\n            event.returnValue = false;\n        };\n\n\nOrganizationExplorer.prototype.setUserActive=\n    function(userId, catId, active){\n        if(this.checkLock())\n        {\n            var msg = escape(\"Setting user to \" + (active == \"Y\" ? \"active\" : \"inactive\"));\n            this.modal = window.showModelessDialog(\"/utils/delete.jsp?msg=\"+msg,\"\",\"status:no;help:no;dialogWidth:350px;dialogHeight:170px\");\n            window.frames[this.SERVER_NAME].location = this.module_url + \"&doit=SET_USER_ACTIVE&\" + this.getQueryString() + \"&itemId=\" + userId + \"&catId=\" + catId + \"&active=\"+active;\n        }\n    };\n\n\nOrganizationExplorer.prototype.onSetUserActive =\n    function(itmId, itmParentId, active, errMsg) {\n        try\n        {\n            if(!this.errorOccurred(errMsg))\n            {\n                var parent = this.treeModel.getCategory(itmParentId);\n                var user = this.treeModel.getItem(itmId);\n                user.isDisabled = (active==\"N\");\n                this._renderNodes(user);\n            }\n        }\n        finally\n        {\n            if(this.modal) { this.modal.close(); this.modal = null;}\n        }\n    };\n\n\n\nOrganizationExplorer.prototype.newTreeSpecial =\n    function () {\n        this.tree.Node = OrgNode;\n}\n\n\n\nOrganizationExplorerSearch.prototype.isCategorySearch =\n    function() {\n       return (this.searchSelectName==this.SEARCH_COLUMNS_CATEGORY_ID);\n       }\n\n\nOrganizationExplorerSearch.prototype.getSearchColumns =\n    function() {\n    if (this.isCategorySearch())\n    {\n      return getSelectedValue(document.getElementById(this.searchSelectName)).value;\n    }\n    else\n    {\n      return \"\";\n    }\n }\n\nOrganizationExplorerSearch.prototype.getRowWithColumnsToSearchOnForItem =\n    function() {\n        var searchFormName = \"search_form_\" +this.explorer.id;\n        return  \"\\n\" + \"                <div id='\" + this.SEARCH_FIELDS_ITEM_ELT_ID + \"' style='display: block' > \"\n        + \"\\n\" + \"                </div> \";\n    }\n\n\n\n\n\nfunction OrganizationExplorerConf()\n{\n}\n\n\nOrganizationExplorerConf.prototype = new CatalogExplorerConf();\n\nOrganizationExplorerConf.prototype.showItemSelection =\n    function() {\n    return false;\n    }\n\nOrganizationExplorerConf.prototype.showCategoryTreeDropDown =\n    function() {\n    return false;\n    }\n\nOrganizationExplorer.prototype.showCatSearchCtxMenu = function (catId) {\n    showMenu([new AddCategoryMenuItem(this, catId, \"Add Organization\")]);\n};\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        }
        catch (Exception e2)
        {
            // Clearing drops script text still in the buffer so a half-written script is not sent
            // ahead of the error output; with a zero buffer size there is nothing to clear.
            if (out != null && out.getBufferSize() != 0)
            {
                out.clearBuffer();
            }
            // The page context decides how the exception is reported, given that no error page URL
            // was set.
            if ( pageContext != null ) pageContext.handlePageException(e2);
        }
        catch (Error e3)
        {
            // Errors pass up unchanged instead of going through page exception handling.
            throw e3;
        }
        catch (Throwable e4)
        {
            // Only throwables that are neither Exception nor Error reach this point; wrapping
            // keeps the method within its declared exceptions.
            throw new ServletException(e4);
        }
        finally
        {
            // Flushes whatever the buffer still holds, both after success and after exception
            // handling.
            if (out instanceof JspWriterImpl)
            {
                ((JspWriterImpl)out).flush();
            }
            // The factory is null only if the failure came before it was obtained; otherwise the
            // page context goes back to the factory even when writing failed.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
