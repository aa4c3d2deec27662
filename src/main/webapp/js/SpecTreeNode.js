/*
 * SpecTreeNode.js: a spec or a node of a spec in the Spec Explorer's tree. Opening one loads its
 * child nodes from /cyvaro/specExplorerServer.jsp (doit=GET_CHILDREN; "rootNode" for a spec's
 * top); a GROUPING node has children, the other types are leaves.
 */
function SpecTreeNode() {
}
SpecTreeNode.prototype = new TreeNode();

SpecTreeNode.prototype.isPopulated = function () {
    return this.populated || this.type == "LEAF" || this.type == "LOCALIZED";
};

SpecTreeNode.prototype.populate = function () {
    var self = this;
    postForXML("/cyvaro/specExplorerServer.jsp", {doit: "GET_CHILDREN", specId: this.specId, nodeId: this.nodeId}, function (doc) {
        var nodes = doc.getElementsByTagName("node");
        self.children = [];
        for (var i = 0; i < nodes.length; i++) {
            var child = self.tree.newNode(nodes[i].textContent);
            child.specId = nodes[i].getAttribute("specId");
            child.nodeId = nodes[i].getAttribute("id");
            child.type = nodes[i].getAttribute("type");
            self.add(child);
        }
        self.populated = true;
        self.tree.repaintChildren(self.eltId);
    });
};

SpecTreeNode.prototype.toString = function () {
    var name = escapeXML(this.name);
    return this.isSpec ? "<a href='' onclick='SpecBrowser.openSpec(\"" + this.specId + "\"); return false'>" + name + "</a>" : name;
};
