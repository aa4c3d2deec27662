/*
 * Serves a JavaScript library of context-menu item types to the browser. URLs and version
 * constants are resolved on the server and written into the script text for each request. Each
 * request first finds or creates the session's ctx bean, then streams fixed script fragments with
 * Tools.getURL(ctx, key) results in between, so the links are resolved for that session. The
 * script defines constructor functions whose prototypes are shared MenuItem instances holding a
 * label and an action callback. The constructors set the disabled state, mostly through the
 * explorer's isActionAllowed, and the actions open pages, change the shared clipboard or call
 * explorer methods.
 */
package js;

import austin.locale.ResourceList;
import austin.menu.Tools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * All output is built in _jspService. The only field is the init flag, so nothing from one request
 * is held on the instance for the next.
 */
public class menu extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Flipped to true on the first _jspx_init call and never reset. Nothing else depends on it,
     * because initialisation does no other work.
     */
    private boolean _jspx_inited = false;
    /**
     * Synchronized so that concurrent first requests flip the flag exactly once. It runs at the
     * start of every request, so after the first call it is only a locked check of the flag.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    /**
     * Runs in a fixed order: init, obtain the factory, set the content type, create the page
     * context, take the session and writer, make sure ctx exists, then write the script. Anything
     * thrown after the writer exists goes to the catch blocks below, which can discard unflushed
     * output.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {
        // These start as null outside the try so that the catch and finally blocks can tell which
        // resources were obtained before a failure.
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // Declares the type and charset for the script text that follows. It is set before the
            // page context and writer exist, so it is fixed before any body text is buffered.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: an empty error-page URL, session required, an 8192-character buffer and
            // autoflush on. Because a session is required, getSession below returns one for the
            // lock. With autoflush, only the last unflushed part can be discarded on failure:
            // after 20000 characters, the first 16384 have already been sent.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // These newlines go out ahead of the script and are part of the response body.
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
            out.write("\n\n");
// Starts as null. The session lock below either finds the bean or creates it.
austin.context.AustinContext ctx = null;
// Locks on the session object so that two concurrent requests sharing it cannot both see no bean
// and store two different ones. Lookup, creation and store happen as one step under the lock.
synchronized (session) {
    // Reads from session scope, so a bean stored by an earlier request in the same session is
    // reused and not rebuilt.
    ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        // Created by class name through java.beans.Beans with this class's loader. The class must
        // be reachable from that loader and either be available in serialized form or have a
        // public no-argument constructor.
        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(),"austin.context.AustinContext");
      } catch (Exception exc) {
        // Any creation failure becomes a ServletException with the cause attached. Because this
        // happens inside the outer try, the Exception catch hands it to handlePageException.
        throw new ServletException(" Cannot create bean of class " +
               "austin.context.AustinContext", exc);
      }
      // Stored only when newly created, so the session keeps a single bean that every later
      // request reads.
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
            // Starts the script with the add-item item. Its action is the item data-entry page
            // plus a query built in the browser from catId, the tree's ctgId and ctrId, and
            // quantity=1. It is disabled when isActionAllowed rejects ACTION_ADD_ITEMS for the
            // object {catId, isLeaf}. This fragment ends on the opening quote of the URL, and the
            // next line supplies the page address.
            out.write("\n\n//\n//  Menu: Add Item\n//\nfunction AddItemMenuItem(ctgExplorer, catId, isLeaf)\n{\n    this.target = \"rightframe\";\n\n    this.action = \"");
            // Each Tools.getURL result is printed as is between script double quotes. A returned
            // URL containing a double quote or a backslash would therefore change the emitted
            // script.
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
            // Closes the add-item query and defines the add-user item. Its action targets the user
            // view page with node.obj.id as the organization and the node's tree ctrId, and it is
            // gated by the same ACTION_ADD_ITEMS permission. Its prototype MenuItem is created
            // with only a label. The add-category constructor follows: an optional title overrides
            // the shared label through this.text, and ACTION_ADD_CATEGORIES decides whether it is
            // disabled.
            out.write("?\" +\n        \"doit=add_item&category_id=\" + catId + \"&catalog_id=\" + ctgExplorer.tree.ctgId + \"&category_tree_id=\" + ctgExplorer.tree.ctrId + \"&quantity=1\";\n\n    var info = {catId: catId, isLeaf: isLeaf};\n    this.disabled = !ctgExplorer.isActionAllowed(info, CatalogExplorer.ACTION_ADD_ITEMS);\n}\n\nAddItemMenuItem.prototype =\n    new MenuItem(\"Add Item\", function () {\n        var msg = \"Trigo is loading an item template.\";\n        openInRightPane(this.url, msg);\n    });\n\n\n//\n//  Menu: Add User\n//\nfunction AddUserMenuItem(node)\n{\n    this.target = \"rightframe\";\n    var ctgExplorer = node.tree.ctgExplorer;\n\n    this.action = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_USER_VIEW));
            // The add-category action is shared by every instance through the prototype. It reads
            // catId, ctrId and verId from the instance at click time, so one callback serves every
            // node. It opens the page printed next as a new-category request under that parent.
            out.write("?\" +\n        \"doit=new_user&organization_id=\" + node.obj.id + \"&organization_tree_id=\" + node.tree.ctrId;\n    var actionAllowed = ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_ITEMS);\n    this.disabled = !actionAllowed;\n    //alert(\"this.disabled = \" + this.disabled + \", actionAllowed = \" + actionAllowed);\n}\n\nAddUserMenuItem.prototype = new MenuItem(\"Add User\");\n\n//\n//  Menu: Add Category\n//\nfunction AddCategoryMenuItem(ctgExplorer, catId, title)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.catId = catId;\n    var nodeInfo = {catId: catId};\n    if(title)\n        this.text = title;\n    this.disabled = !ctgExplorer.isActionAllowed(nodeInfo, CatalogExplorer.ACTION_ADD_CATEGORIES);\n}\n\nAddCategoryMenuItem.prototype =\n    new MenuItem(\"Add Category\",\n                 function() {\n                     var base = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
            // Edit All opens the item data-entry page for the node's category selection in the
            // window named by the constructor's frame. Delete asks for confirmation and clears the
            // clipboard when it holds the node being deleted, so a later paste cannot refer to
            // that node. Cut and copy only place the node on the clipboard with 'cut' or 'copy'
            // semantics. Remove asks for confirmation, then passes the node's object and its
            // parent's object to removeCategory.
            out.write("\";\n\n                     var parentId = this.catId;\n                     var ctrId = this.ctgExplorer.tree.ctrId;\n                     var verId = this.ctgExplorer.verId;\n                     // P9486 (long comment below)\n                     var msg = \"Trigo is loading a category template.\";\n                     openInRightPane(base + \"?ctr_id=\"+ctrId+\"&add_parent_id=\"+parentId+\"&cat_add_type=ad&version_id=\"\n                                     + verId + \"&doit=new_category&quantity=1\", msg);\n                 });\n\n//\n//  Menu: View Item in MultiEdit\n//\nfunction EditAllMenuItem(node, frame)\n{\n    this.node = node;\n    this.frame = frame;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_EDIT_ALL);\n}\n\nEditAllMenuItem.prototype =\n    new MenuItem(\"Edit All\",\n                 function() {\n                     var base = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
            // Paste starts enabled. It is disabled when the node id equals the value printed next
            // or the clipboard is empty. If the two explorers differ in ctgName or type, it stays
            // enabled only when both are organization explorers, the target type is organization
            // and the clipboard object's type is user. Example: a user is cut in one organization
            // explorer and pasted onto an organization node in another, so both tests hold and
            // paste stays enabled. A paste that is still enabled is then checked against
            // ACTION_ADD_CATEGORIES for a category, otherwise against ACTION_ADD_ITEMS.
            out.write("\";\n\n                     var ctgId = this.node.tree.ctgExplorer.ctgId\n                     var parentId = this.node.obj.id;\n                     var ctrId = this.node.tree.ctrId;\n                     var verId = this.node.tree.ctgExplorer.verId;\n                     // P9486 (long comment below)\n                     window.open(base + \"?catalog_id=\"+ctgId+\"&category_tree_id=\"+ctrId+\"&category_id=\"\n                                 +parentId+\"&doit=edit_category_selection\", this.frame.name);\n                 });\n\n\n//\n//  Menu: Delete Category\n//\nfunction DeleteCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_DELETE_CATEGORIES);\n    this.ctgExplorer = node.tree.ctgExplorer;\n}\n\nDeleteCategoryMenuItem.prototype =\n    new MenuItem(\"Delete\",\n                 function() {\n                     if(confirm(\"Are you sure you want to delete this hierarchy node?\"))\n                     {\n                         var obj = clipboard.getObject();\n                         if(obj == this.node)\n                         {\n                             clipboard.setObject(null);\n                         }\n                         this.ctgExplorer.deleteCategory(this.node.obj.id);\n                     }\n                 });\n\n\n\n//\n//  Menu: Cut Category\n//\nfunction CutCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_CATEGORIES);\n}\n\nCutCategoryMenuItem.prototype =\n    new MenuItem(\"Cut\",\n                 function() {\n                     clipboard.setObject(this.node, 'cut');\n                 });\n//\n//  Menu: Copy Category\n//\nfunction CopyCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_CATEGORIES);\n}\n\nCopyCategoryMenuItem.prototype =\n    new MenuItem(\"Copy\",\n                 function() {\n                     clipboard.setObject(this.node, 'copy');\n                 });\n\n//\n//  Menu: Remove Category\n//\nfunction RemoveCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.ctgExplorer = ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_CATEGORIES);\n}\n\nRemoveCategoryMenuItem.prototype =\n    new MenuItem(\"Remove\",\n                 function() {\n                     if(confirm(\"Are you sure you want to remove this \"+this.node.type+\"?\"))\n                     {\n                         this.ctgExplorer.removeCategory(this.node.obj, this.node.parent.obj);\n                     }\n                 });\n\n//\n//  Menu: Paste Category\n//\nfunction PasteCategoryMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n\n\n    // can't paste into unassigned\n    // can't paste null\n    // can't paste if different explorers\n    // and both explorers are NOT org explorers where the paste item is a category and the clip object is a user\n    var clipObject = clipboard.getObject();\n    this.disabled = false;\n    if((node.obj.id == ");
            // Printed as a bare number, so the script compares node.obj.id with it numerically.
            out.print(-3);
            // The paste action branches on whether the clipboard object is a category, then on
            // clipboard.semantics. 'cut' moves the object from its current parent to this node,
            // 'copy' copies it, and any other value only raises an alert. Every branch asks for
            // confirmation first. An item move calls onUnCut after moveItem, and the item copy
            // passes the source parent as the third argument. Insert Before follows and starts
            // with the same id test.
            out.write(") || !clipObject)\n    {\n        this.disabled = true;\n    }\n    else\n    {\n       var sameNameAndType = ((this.ctgExplorer.ctgName == clipboard.getExplorer().ctgName) && (this.ctgExplorer.type == clipboard.getExplorer().type));\n       if ( !sameNameAndType)\n       {\n          var bothOrgExplorers = ((clipboard.getExplorer().type == Module.ORGANIZATION_EXPLORER) && (this.ctgExplorer.type == Module.ORGANIZATION_EXPLORER));\n          var destinationIsCategoryAndObjectToPasteIsUser = ((this.node.type == \"organization\") && (clipObject.type == \"user\"));\n          //alert(\"this.node.type = \" + this.node.type + \", clipObject.type = \" + clipObject.type);\n         //alert (\"bothOrgExplorers = \" + bothOrgExplorers + \", destinationIsCategoryAndObjectToPasteIsUser = \" + destinationIsCategoryAndObjectToPasteIsUser);\n          if (!(bothOrgExplorers && destinationIsCategoryAndObjectToPasteIsUser))\n          {\n               this.disabled = true;\n          }\n       }\n    }\n    if (this.disabled == false)\n    {\n        if(clipObject.isCategory)\n        {\n            this.disabled = !this.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_CATEGORIES);\n        }\n        else\n        {\n            this.disabled = !this.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_ITEMS);\n        }\n    }\n}\n\nPasteCategoryMenuItem.prototype =\n    new MenuItem(\"Paste\",\n                 function() {\n                     var clipObject = clipboard.getObject();\n                     if(clipObject.isCategory)\n                     {\n                         if(clipboard.semantics == 'cut')\n                         {\n                             if(confirm(\"Are you sure you want to move \"+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + \"] into [\"+this.node.getDisplay() +\"] ?\"))\n                             {\n                                 var catToMove = clipObject;\n                                 this.ctgExplorer.moveCategory(catToMove, catToMove.parent, this.node);\n                             }\n                         }\n                         else if(clipboard.semantics =='copy')\n                         {\n                             if(confirm(\"Are you sure you want to copy \"+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + \"] into [\" + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var catToCopy = clipObject;\n                                 this.ctgExplorer.copyCategory(catToCopy, this.node);\n                             }\n                         }\n                         else\n                         {\n                             alert(\"Error occurred in paste operation.\");\n                         }\n                     }\n                     else          // an item\n                     {\n                         if(clipboard.semantics == 'cut')\n                         {\n                             if(confirm(\"Are you sure you want to move \"+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + \"] into [\" + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var srcCat = clipObject.parent;\n                                 var dstCat = this.node;\n\n                                 this.ctgExplorer.moveItem(clipObject, srcCat, dstCat);\n\n                                 clipObject.onUnCut(); // unhighlight (in case we fail)\n                             }\n                         }\n                         else if(clipboard.semantics =='copy')\n                         {\n                             if(confirm(\"Are you sure you want to copy \"+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + \"] into [\" + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var srcCat = clipObject.parent;\n                                 this.ctgExplorer.copyItem(clipObject, this.node, srcCat);\n                             }\n                         }\n                         else\n                         {\n                             alert(\"Error occurred in paste operation.\");\n                         }\n                     }\n                 });\n\n//\n//  Menu: Insert Category - reorder\n//\nfunction InsertCategoryMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n\n    // can't paste into unassigned\n    if(node.obj.id == ");
            // Same printed value as in the paste test, so both items refuse the same node id.
            out.print(-3);
            // Insert Before is disabled by any of four independent checks: the printed id, an
            // empty clipboard, an explorer verId different from the value printed next, or an
            // unordered tree. It never assigns false itself, so when no check fires, the value
            // comes from the MenuItem prototype.
            out.write(")\n    {\n        this.disabled = true;\n    }\n\n    if(!clipboard.getObject())\n    {\n        this.disabled = true;\n    }\n\n    if (node.tree.ctgExplorer.verId != ");
            // The same value is printed as the version parameter in the catalog and hierarchy
            // URLs below. Changing it in one place and not the others would make the Insert check
            // and those links disagree.
            out.print(trigo_content.common.Catalog.CURRENT);
            // Insert Before reorders only under 'cut' semantics and only when the node types
            // match. It then switches semantics to 'copy', which keeps the object on the
            // clipboard, but a second Insert Before now alerts instead of reordering again. Copy
            // and remove for items are also disabled when the parent's dbId equals
            // CONST_INVALID_CATEGORY_CONST, which cut does not check. Enable User and Disable User
            // both pass Y when node.obj.isDisabled is true and N otherwise, so the flag follows
            // the user's state, not the label. Refresh has no permission check.
            out.write(")\n    {\n        this.disabled = true;\n    }\n\n    if (!node.tree.ordered)\n    {\n        this.disabled = true;\n    }\n}\n\nInsertCategoryMenuItem.prototype =\n    new MenuItem(\"Insert Before\",\n                 function() {\n                     if(clipboard.semantics == 'cut')\n                     {\n                         if (this.node.type == clipboard.getObject().type)\n                         {\n\n                             if (confirm(\"Are you sure you want to reorder [\"+\n                                         clipboard.getObject().getDisplay()\n                                         + \"] before [\" + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var catToReorder = clipboard.getObject();\n                                 this.ctgExplorer.reorderCategory(catToReorder, this.node);\n                                 // keep object for copy menu\n                                 clipboard.semantics = 'copy';\n                             }\n                         }\n                         else\n                         {\n                             alert(\"Can only reorder like nodes:\"\n                                   + \"\\n\" + \"( category before category and item before item.\");\n                         }\n                     }\n                     else\n                     {\n                         alert(\"Error occurred in reorder operation.\");\n                     }\n                 });\n\n//\n//  Menu: Delete Item\n//\nfunction DeleteItemMenuItem(node)\n{\n    this.node = node;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_DELETE_ITEMS);\n    this.ctgExplorer = node.tree.ctgExplorer;\n}\n\nDeleteItemMenuItem.prototype =\n    new MenuItem(\"Delete\",\n                 function() {\n                     if(confirm(\"Are you sure you want to delete this \"+ this.ctgExplorer.itemNameLowerCase + \"?\"))\n                     {\n                         var obj = clipboard.getObject();\n                         if(obj == this.node)\n                         {\n                             clipboard.setObject(null);\n                         }\n\n                         this.ctgExplorer.deleteItem(this.node.obj.id);\n                     }\n                 });\n\n//\n//  Menu: Cut Item\n//\nfunction CutItemMenuItem(node)\n{\n    this.node = node;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_ITEMS);\n}\n\nCutItemMenuItem.prototype =\n    new MenuItem(\"Cut\",\n                 function() {\n                     clipboard.setObject(this.node, 'cut');\n                 });\n\n\n//\n//  Menu: Copy Item\n//\nfunction CopyItemMenuItem(node)\n{\n    this.node = node;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_ITEMS)\n        || node.parent.dbId == CONST_INVALID_CATEGORY_CONST;    // for unassigned itmems, can only cut/paste them, not remove/copy;\n}\n\nCopyItemMenuItem.prototype =\n    new MenuItem(\"Copy\",\n                 function() {\n                     clipboard.setObject(this.node, 'copy');\n                 });\n\n\n//\n//  Menu: Remove Item\n//\nfunction RemoveItemMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_ITEMS)\n       || node.parent.dbId == CONST_INVALID_CATEGORY_CONST;    // for unassigned itmems, can only cut/paste them, not remove/copy;\n}\n\nRemoveItemMenuItem.prototype =\n    new MenuItem(\"Remove\",\n                 function() {\n                     if(confirm(\"Are you sure you want to remove this \" + this.ctgExplorer.itemNameLowerCase + \" from this \" + this.ctgExplorer.categoryNameLowerCase + \"?\"))\n                     {\n                         this.ctgExplorer.removeItem(this.node, this.node.parent);\n                     }\n                 });\n\n\n//\n//  Menu: Remove Item\n//\nfunction SetUserActiveMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n    // TM -- no idea what the permission should be!\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_MODIFY_ITEMS);\n}\n\nSetUserActiveMenuItem.prototype =\n    new MenuItem( \"Enable User\" ,\n                  function() {\n                      this.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, (this.node.obj.isDisabled ? \"Y\" : \"N\"));\n                  });\n\nfunction SetUserInactiveMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_MODIFY_ITEMS);\n}\n\nSetUserInactiveMenuItem.prototype =\n    new MenuItem(\"Disable User\" ,\n                 function() {\n                     this.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, (this.node.obj.isDisabled ? \"Y\" : \"N\"));\n                 });\n\n\n//\n//  Menu: Refresh Category\n//\nfunction RefreshCategoryMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n}\n\nRefreshCategoryMenuItem.prototype =\n    new MenuItem(\"Refresh\",\n                 function() {\n                     this.ctgExplorer.search.browseToCategoryPath(this.node.getPath(), this.node.isExpanded);\n                 });\n\n\n//\n// Edit Catalog Attributes menu item\n//\nfunction EditCatalogAttributesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nfunction EditCategoryTreeAttributesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATEGORY_TREE_ATTRIBUTES);\n}\n\n\nEditCatalogAttributesMenuItem.prototype =\n    new MenuItem(\"Catalog Attributes\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     // P9486 (long comment below)\n                     openInRightPane(\"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CATALOG_DETAIL));
            // The same id goes into both ctg_id and catalog_id. The value printed next is written
            // into the script as a bare token, so it must print as a valid script literal.
            out.write("?ctg_id=\" + ctgId +\n                                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            // Hierarchy Attributes sets the stored frame's location directly instead of calling
            // openInRightPane. It sends ctr_id from the explorer and a version from a different
            // constant than the catalog links use.
            out.write(" + \"&radio_ctg_id=\" + ctgId);\n                 });\n\nEditCategoryTreeAttributesMenuItem.prototype =\n    new MenuItem(\"Hierarchy Attributes\",\n                 function() {\n                     var ctrId = this.ctgExplorer.ctrId;\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
            out.write("?ctr_id=\" + ctrId +\n                     \"&ctr_version=\"+ ");
            out.print(austin.gendb.GenCtgCtrPartTable.CURRENT);
            // EditSelection does nothing unless id is above zero. Type D loads the dynamic
            // selection page and type S or O loads the browse-select page into the given frame;
            // any other type loads nothing. It returns false in every case. Example:
            // EditSelection(12, O, f) sets f.location to the browse-select URL with doit=edit and
            // selection_id=12.
            out.write(";\n                 });\n\nfunction EditSelection(id, type, frameToSendSelectionTo)\n{\n    if ( id > 0 )\n    {\n        if ( type == \"D\" )\n        {\n            frameToSendSelectionTo.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
            out.write("?doit=edit&selection_id=\" + id;\n        }\n        if ( type == \"S\" || type == \"O\")\n        {\n            frameToSendSelectionTo.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
            // Rich Search is disabled when ACTION_RICH_SEARCH is not allowed. Its action opens the
            // item data-entry page in catalog-search mode for the explorer's ctgId, which is read
            // at click time.
            out.write("?doit=edit&selection_id=\" + id;\n        }\n    }\n    return false;\n}\n\n//\n// Rich Search Attributes menu item\n//\nfunction RichSearchMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_RICH_SEARCH);\n}\n\nRichSearchMenuItem.prototype =\n    new MenuItem(\"Rich Search\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n\n\n                     // P9486 - Use window.open instead of former 'this.frame.location.href= ...',\n                     //         because window.open throws exception following Cancel in warning\n                     //         popup, this.frame.location.href= doesn't.  (same comment for all\n                     //         P9486-commented lines)\n                     openInRightPane(\"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
            // Catalog Views always assigns disabled as false. Its action opens the view page to
            // create a new view with sequence=2. Catalog Preview follows, gated by
            // ACTION_EDIT_CATALOG_ATTRIBUTES.
            out.write("?ctg_id=\"\n                                     + ctgId + \"&doit=search_catalog_in_data_entry\");\n                 });\n//\n// Edit Catalog Views menu item\n//\nfunction EditCatalogViewsMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    //this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_VIEWS);\n    this.disabled = false;\n}\n\nEditCatalogViewsMenuItem.prototype =\n    new MenuItem(\"Catalog Views\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     openInRightPane(\"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CTG_VIEW));
            out.write("?\" +\n                                     \"catalog_id=\" + ctgId  + \"&doit=new_view&sequence=2\");\n                 });\n\n//\n// Preview Catalog menu item\n//\nfunction PreviewCatalogMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nPreviewCatalogMenuItem.prototype =\n    new MenuItem(\"Catalog Preview\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     // P9486 (long comment above)\n                     openInRightPane(\"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT));
            // The preview link repeats the catalog id in ctg_id, catalog_id, radio_ctg_id and
            // sel_ctg_id, and adds doit=sel_ctg and sequence=2.
            out.write("\"\n                                     + \"?ctg_id=\" + ctgId\n                                     + \"&catalog_id=\" + ctgId\n                                     + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            // Search, Exports, Imports, Delete, Rollback and Differences all follow one shape.
            // Each is enabled only with ACTION_EDIT_CATALOG_ATTRIBUTES, and its action sets the
            // stored frame's location to its own page with the catalog id as ctg_id, catalog_id
            // and radio_ctg_id plus the current catalog version. Only the page key differs, so a
            // change to the query format has to be made in all six.
            out.write("\n                                     + \"&radio_ctg_id=\" + ctgId\n                                     + \"&sel_ctg_id=\" + ctgId\n                                     + \"&doit=sel_ctg\"\n                                     + \"&sequence=2\");\n                 });\n\n//\n// Search Catalog menu item\n//\nfunction SearchCatalogMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nSearchCatalogMenuItem.prototype =\n    new MenuItem(\"Search\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
            out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            // Exports uses the syndication main page, printed next.
            out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction SyndicationMainMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nSyndicationMainMenuItem.prototype =\n    new MenuItem(\"Exports\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
            out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            // Imports uses the feeds main page, printed next.
            out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction FeedsMainMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nFeedsMainMenuItem.prototype =\n    new MenuItem(\"Imports\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_FEEDS_MAIN));
            out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            // The catalog Delete action only navigates to the delete page. Unlike the tree delete
            // items, it asks for no confirmation in the script.
            out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction CatDeleteMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nCatDeleteMenuItem.prototype =\n    new MenuItem(\"Delete\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_DELETE));
            out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction CatRollbackMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nCatRollbackMenuItem.prototype =\n    new MenuItem(\"Rollback\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_ROLLBACK));
            out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction CatDifferencesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nCatDifferencesMenuItem.prototype =\n    new MenuItem(\"Differences\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_DIFFERENCES));
            out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
            out.print(trigo_content.common.Catalog.CURRENT);
            // Query Catalog Activity sends no version parameter and uses sequence=1. New Spec then
            // sets no disabled value, so its state comes from the prototype, and its action opens
            // the spec tree page in new mode.
            out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction CatalogActivityMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n\n    // cant' mess with catalog attribs if no permission\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nCatalogActivityMenuItem.prototype =\n    new MenuItem(\"Query Catalog Activity\",\n                 function() {\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS));
            out.write("?ctg_id=\" + this.ctgExplorer.ctgId +\n                     \"&catalog_id=\" + this.ctgExplorer.ctgId + \"&sequence=1\" ;\n                 });\n\nfunction NewSpecMenuItem(specExplorer, frame)\n{\n    this.specExplorer = specExplorer;\n    this.frame = frame;\n}\n\nNewSpecMenuItem.prototype =\n    new MenuItem(\"New Spec\",\n                 function () {\n                     this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SPEC_TREE));
            // Edit Spec's menu action only calls invoke, which is defined on the prototype. Other
            // script can therefore load the spec detail for specId and nodeId into the frame
            // without going through the menu.
            out.write("?doit=new\";\n                 });\n\n\nfunction EditSpecMenuItem(specId, nodeId, frame)\n{\n    this.nodeId = nodeId;\n    this.specId = specId;\n    this.frame = frame;\n}\n\nEditSpecMenuItem.prototype =\n    new MenuItem(\"Edit\",\n                 function () {\n                     this.invoke();\n                 });\n\nEditSpecMenuItem.prototype.invoke =\n    function () {\n\tthis.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SPEC_TREE));
            // The four step-view items share one shape. The prototype label is empty and each
            // constructor sets this.text. invoke loads the workflow step page for caId and
            // stepPathId with a different edit_option. sBackLink is appended as given, so the
            // caller must pass it already encoded for a query string.
            out.write("?doit=detail&fromLeftPane=true&nodeid=\"+this.nodeId+\"&specid=\" + this.specId;\n    };\n\n\n\n//\n//  Collaboration Area Wfl Step Entries menus\n//\n//\nfunction ViewAllRecordsInStepMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    this.text = \"View all records in step\";\n}\n\nViewAllRecordsInStepMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllRecordsInStepMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
            out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_RECORDS_IN_STEP&sBackLink=\"+this.sBackLink;\n    };\n\nfunction ViewAllMyRecordsMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    this.text = \"View all my records in step\";\n}\n\nViewAllMyRecordsMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllMyRecordsMenuItem.prototype.invoke =\n    function () {\n\tthis.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
            // The third step view is the same as the two before except for the edit_option value
            // and the text set in its constructor.
            out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_MY_RECORDS&sBackLink=\"+this.sBackLink;\n    };\n\n\nfunction ViewAllRecordsNotYetReservedMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    this.text = \"View all records not yet reserved in step\";\n}\n\nViewAllRecordsNotYetReservedMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllRecordsNotYetReservedMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
            out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_RECORDS_NOT_YET_RESERVED&sBackLink=\"+this.sBackLink;\n    };\n\n\n\nfunction ViewAllRecordsReservedByOthersMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    this.text = \"View all records reserved by others in step\";\n}\n\nViewAllRecordsReservedByOthersMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllRecordsReservedByOthersMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
            // Inheritance Rules always assigns disabled as false. Its action opens the inheritance
            // rule console in view mode for the explorer's catalog.
            out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_RECORDS_RESERVED_BY_OTHERS&sBackLink=\"+this.sBackLink;\n    };\n\n\nfunction ViewCatalogInheritanceRulesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    //this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_VIEWS);\n    this.disabled = false;\n}\n\nViewCatalogInheritanceRulesMenuItem.prototype =\n    new MenuItem(\"Inheritance Rules\",\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     openInRightPane(\"");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE));
            // Browse In List View climbs parent links from the chosen node and stops at the first
            // node without a parent, so the root itself is left out. Reversing that chain gives a
            // root-first path of DirEnt entries with index 0 and each node's pk. Example: with
            // root > A > B chosen on B, reversePath is [B, A], path is [A, B], and fetchEntries(1)
            // loads the last entry. Chosen on the root, the path is empty and fetchEntries
            // receives -1. The view is set, repainted and fetched before toggleViewMode switches
            // to it.
            out.write("?\" +\n                                     \"ctg_id=\" + ctgId  + \"&doit=view\");\n                 });\n\n\nfunction BrowseInListViewMenuItem(node)\n{\n        this.node = node;\n}\n\nBrowseInListViewMenuItem.prototype =\n    new MenuItem(\"Browse In List View\", function () {\n        var n = this.node;\n        var explorer = n.tree.ctgExplorer;\n        var reversePath = [];\n        while (n.parent)\n        {\n            reversePath.push(n);\n            n = n.parent;\n        }\n\n        var path = [];\n        for (var i = reversePath.length-1; i>=0; i--)\n        {\n            n = reversePath[i];\n            var id = n.obj.id;\n            var name = n.name;\n            var idx = 0;\n            var ent = new DirEnt(id, name, idx);\n            ent.pk = n.obj.pk;\n            path.push(ent);\n        }\n\n\n        //        var ent new DirEnt(id, name, idx)\n        explorer.listView.setPath(path);\n        explorer.listView.repaint();\n        explorer.listView.fetchEntries(path.length-1);\n        explorer.toggleViewMode();\n    });\n");
        } catch (Exception ex) {
            // Drops output that has not been flushed yet, so error handling does not follow part
            // of a script. A buffer size of 0 means the writer is unbuffered and there is nothing
            // to clear.
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            // Lets the page context decide how to report the failure. If the failure happened
            // before the page context existed, nothing further is done with it here.
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error error) {
            // Errors propagate unchanged, so the container sees them exactly as thrown.
            throw error;
        } catch (Throwable ex) {
            // Any other Throwable is wrapped so that it can leave through the declared
            // ServletException.
            throw new ServletException(ex);
        } finally {
            // Runs after success and after failure alike. The writer is flushed only when it is
            // the runtime's JspWriterImpl, and the page context is returned to the factory only
            // when a factory was obtained.
            if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
                ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
            }
            // return page context.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
