/*
 * trigoTree.js: the trees of the left pane's modules. A TrigoTree has a rootNode and makes its nodes
 * with newNode(name) from its Node class (a TreeNode); tree.ref is the script expression that reaches
 * the tree from the page (it may hold quotes), tree[eltId] the node shown in element eltId. display2() gives the tree's HTML; a node whose
 * children are not loaded yet loads them (populate()) when opened, then the module calls
 * repaintChildren(node.eltId). A node class gives toString() (its label), and may give getIcon(),
 * isLeaf(), populate().
 */

function TrigoTree(id) {
    this.id = id;
    this.nodes = {};
    this.count = 0;
}
TrigoTree.IMG_FOLDER = "/locales/en_US/images/blank.gif";
TrigoTree.IMG_FOLDER_EXPANDED = "/locales/en_US/images/blank.gif";
TrigoTree.IMG_PAPER = "/locales/en_US/images/blank.gif";
TrigoTree.IMG_ORG = "/locales/en_US/images/blank.gif";
TrigoTree.IMG_PLUS = "/locales/en_US/images/newlook/tree_plus.gif";
TrigoTree.IMG_MINUS = "/locales/en_US/images/newlook/tree_minus.gif";

TrigoTree.prototype.newNode = function (name) {
    var node = new this.Node();
    node.init(name);
    node.tree = this;
    return node;
};

TrigoTree.prototype.getNode = function (eltId) {
    return this.nodes[eltId];
};

/** The tree's HTML: the root's children, the root itself unshown. */
TrigoTree.prototype.display2 = function () {
    this.rootNode.tree = this;
    this.rootNode.isExpanded = true;
    return "<table id='trigotreetable_" + this.id + "' border=0 cellspacing=0 cellpadding=0><tr><td nowrap>"
        + this.childrenHtml(this.rootNode) + "</td></tr></table>";
};

TrigoTree.prototype.childrenHtml = function (node) {
    var s = "";
    for (var i = 0; i < node.children.length; i++) s += this.nodeHtml(node.children[i]);
    return s;
};

TrigoTree.prototype.nodeHtml = function (node) {
    node.tree = this;
    node.eltId = node.eltId || this.id + "_n" + (++this.count);
    this.nodes[node.eltId] = this[node.eltId] = node;
    var toggle = node.isLeaf() ? "<img src='/locales/en_US/images/newlook/spacer.gif' width=9 height=9>"
        : "<a href='' onclick='" + this.ref.replace(/'/g, "&#39;") + ".toggle(\"" + node.eltId + "\"); return false'><img border=0 width=9 height=9 src='"
        + (node.isExpanded ? TrigoTree.IMG_MINUS : TrigoTree.IMG_PLUS) + "'></a>";
    return "<div id='" + node.eltId + "'>" + toggle + "<img src='" + node.getIcon() + "' width=16 height=16 align=absmiddle> "
        + node.toString() + "<div id='" + node.eltId + "_children' style='padding-left:12px'>"
        + (node.isExpanded ? this.childrenHtml(node) : "") + "</div></div>";
};

/** Opens or closes a node; opening a node whose children are not loaded loads them. */
TrigoTree.prototype.toggle = function (eltId) {
    var node = this.nodes[eltId];
    node.isExpanded = !node.isExpanded;
    if (node.isExpanded && !node.isPopulated()) {
        node.populate();
    }
    this.repaint(node);
};

TrigoTree.prototype.repaint = function (node) {
    var div = document.getElementById(node.eltId);
    if (div) div.outerHTML = this.nodeHtml(node);
};

TrigoTree.prototype.repaintChildren = function (eltId) {
    var node = this.nodes[eltId];
    node.isExpanded = true;
    this.repaint(node);
};


function TreeNode() {
}
TreeNode.prototype.isExpanded = false;

TreeNode.prototype.init = function (name) {
    this.name = name;
    this.children = [];
};

TreeNode.prototype.add = function (child) {
    if (!this.children) this.children = [];
    this.children[this.children.length] = child;
    child.parent = this;
    child.tree = this.tree;
};

TreeNode.prototype.isLeaf = function () {
    return this.children.length == 0 && this.isPopulated();
};

TreeNode.prototype.isPopulated = function () {
    return true;
};

TreeNode.prototype.populate = function () {
};

TreeNode.prototype.getIcon = function () {
    return this.isLeaf() ? TrigoTree.IMG_PAPER : this.isExpanded ? TrigoTree.IMG_FOLDER_EXPANDED : TrigoTree.IMG_FOLDER;
};

TreeNode.prototype.toString = function () {
    return this.name;
};
