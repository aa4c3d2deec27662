/*
 * tree.js: the drill-down category trees of the pages. The tree's script (written by
 * CategoryTreeView) makes each node with the page's CatNode("<name>=<value>&...", values URL-encoded),
 * links it with node.addChild(child), and the page writes displayDrillDownNode(root, "", ...).
 * A node with children shows a plus (its children not loaded) or minus; clicking it calls the page's
 * submit_refocus_form(id), which asks the server for the tree opened or closed there.
 */

// The attributes of a node, from their "<name>=<value>&..." form.
function unflattenAttribs(flattened) {
    var attribs = new Array();
    var pairs = String(flattened).split("&");
    for (var i = 0; i < pairs.length; i++) {
        var eq = pairs[i].indexOf("=");
        if (eq > 0) attribs[pairs[i].substring(0, eq)] = decodeURIComponent(pairs[i].substring(eq + 1).replace(/\+/g, " "));
    }
    return attribs;
}

function Node_addChild(child) {
    this.children[this.children.length] = child;
    child.parents[child.parents.length] = this;
}

// The table rows showing node and, below it, its loaded children, each level indented further.
function displayDrillDownNode(node, indent) {
    if (!node) return "";
    var toggle = "<img src='/locales/en_US/images/newlook/spacer.gif' width=9 height=9>";
    if (node.hasChildren) {
        toggle = "<a href='' onClick='submit_refocus_form(\"" + node.id + "\"); return false'><img border=0 src='"
            + "/locales/en_US/images/newlook/tree_" + (node.children.length > 0 ? "minus" : "plus") + ".gif' width=9 height=9></a>";
    }
    var s = "<tr><td nowrap>" + indent + toggle + node.toString() + "</td></tr>";
    for (var i = 0; i < node.children.length; i++) {
        s += displayDrillDownNode(node.children[i], indent + "&nbsp;&nbsp;&nbsp;&nbsp;");
    }
    return s;
}
