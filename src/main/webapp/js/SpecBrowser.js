/*
 * SpecBrowser.js: the tree of the specs the Spec Explorer found (a TrigoTree of SpecTreeNodes, ref
 * being the script expression that reaches it); a spec's name opens the spec in the right frame.
 */
function SpecBrowser(ref) {
    this.tree = new TrigoTree("specbrowser");
    this.tree.ref = ref + ".tree";
    this.tree.Node = SpecTreeNode;
    this.tree.browser = this;
}

/** Makes the tree's top nodes of the <spec id name> elements of a search. */
SpecBrowser.prototype.setSpecs = function (specs) {
    this.tree.nodes = {};
    this.tree.rootNode = this.tree.newNode("");
    for (var i = 0; i < specs.length; i++) {
        var node = this.tree.newNode(specs[i].getAttribute("name"));
        node.specId = specs[i].getAttribute("id");
        node.nodeId = "rootNode";
        node.isSpec = true;
        this.tree.rootNode.add(node);
    }
};

SpecBrowser.prototype.toString = function () {
    return this.tree.display2();
};

SpecBrowser.openSpec = function (specId) {
    openInRightPane("/cyvaro/spec_tree.jsp?doit=edit&specid=" + encodeURIComponent(specId));
};
