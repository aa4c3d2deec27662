/*
 * catalogExplorer.jsp (a static script, served as it is): the explorers of the left pane. This part
 * holds what the organization explorer (organizationExplorer.jsp, organizationExplorerNode.jsp)
 * calls besides its catalog base: showMenu and its user menu items. The base it extends
 * (CatalogExplorer, CatalogExplorerSearch, CatalogExplorerConf, CatNode and the category and item
 * menu items) comes with the catalog explorer.
 */

/* Shows a context menu of the items at the mouse. */
function showMenu(items) {
    var m = new Menu();
    for (var i = 0; i < items.length; i++) m.add(items[i]);
    var e = window.event;
    e.cancelBubble = true;
    m.invalidate();
    m.show(e.screenX, e.screenY);
    e.returnValue = false;
}

/* Opens the page of a new user of the organization of the node in the right frame. */
function AddUserMenuItem(node) {
    this.node = node;
}
AddUserMenuItem.prototype = new MenuItem("Add User", function () {
    getFrame("rightframe").location = "/administration/user_view.jsp?doit=new_user&organization_id=" + this.node.obj.id
        + "&organization_tree_id=" + this.node.tree.ctrId;
});

/* Makes the user of the node active (may log in) or inactive. */
function SetUserActiveMenuItem(node) {
    this.node = node;
}
SetUserActiveMenuItem.prototype = new MenuItem("Set Active", function () {
    this.node.tree.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, "Y");
});

function SetUserInactiveMenuItem(node) {
    this.node = node;
}
SetUserInactiveMenuItem.prototype = new MenuItem("Set Inactive", function () {
    this.node.tree.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, "N");
});
