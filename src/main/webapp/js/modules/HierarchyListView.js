/*
 * HierarchyListView.js: the list view of a hierarchy in the left pane (loaded by ctg_left_nav_pane).
 * A hierarchy explorer of the pane (module "CategoryTreeExplorer::<hierarchy name>") shows the
 * categories below the last category of its path (DirEnt: id, name, index), a page at a time, as
 * the hierarchy browser server (/cyvaro/hierarchyBrowser.jsp) gives them: a category with children
 * opens when clicked, [edit] opens its attributes. The explorer shows it in place of its tree
 * (CatalogExplorer.toggleViewMode).
 */
function DirEnt(id, name, idx) {
    this.id = id;
    this.name = name;
    this.idx = idx;
}

function HierarchyListView(explorer) {
    this.explorer = explorer;
    this.path = [new DirEnt(-1, explorer.ctgName, 0)];
    this.entries = [];
    this.start = 0;
    this.total = 0;
    this.viewId = ++HierarchyListView.count;
    HierarchyListView.views[this.viewId] = this;
}
HierarchyListView.count = 0;
HierarchyListView.views = {};
HierarchyListView.PAGE = 20;

HierarchyListView.prototype.setPath = function (path) {
    this.path = path;
};

/** Reads the categories below the category at a level of the path (the levels below it are left). */
HierarchyListView.prototype.fetchEntries = function (level) {
    this.path = this.path.slice(0, level + 1);
    var t = this.explorer.tree;
    var xhr = new XMLHttpRequest();
    xhr.open("GET", "/cyvaro/hierarchyBrowser.jsp?count=" + HierarchyListView.PAGE + "&start=" + this.start + "&ctrId=" + t.ctrId
        + "&catId=" + this.path[level].id + "&ctgId=-1&verId=" + t.verId + "&selId=-1&fruitful=false", false);
    xhr.send(null);
    var doc = xhr.responseXML;
    var results = doc.getElementsByTagName("results");
    this.total = results.length > 0 ? parseInt(results[0].getAttribute("count")) : 0;
    this.entries = [];
    var paths = doc.getElementsByTagName("path");
    for (var i = 0; i < paths.length; i++) {
        var p = paths[i];
        this.entries.push({id: p.getAttribute("id"), hasChildren: p.getAttribute("hasChildren") == "true",
            name: p.getElementsByTagName("display")[0].textContent});
    }
};

HierarchyListView.prototype.open = function (index) {
    var e = this.entries[index];
    this.path.push(new DirEnt(e.id, e.name, this.path.length));
    this.start = 0;
    this.fetchEntries(this.path.length - 1);
    this.repaint();
};

HierarchyListView.prototype.goTo = function (level, start) {
    this.start = start;
    this.fetchEntries(level);
    this.repaint();
};

HierarchyListView.prototype.toString = function () {
    var ref = "HierarchyListView.views[" + this.viewId + "]";
    var last = this.path.length - 1;
    var s = "<div>";
    for (var i = 0; i < this.path.length; i++) {
        s += (i > 0 ? " / " : "") + "<a href='' onclick='" + ref + ".goTo(" + i + ", 0); return false'>" + this.path[i].name + "</a>";
    }
    s += "<br>";
    for (var j = 0; j < this.entries.length; j++) {
        var e = this.entries[j];
        s += (e.hasChildren ? "<a href='' onclick='" + ref + ".open(" + j + "); return false'>" + e.name + "</a>" : e.name)
            + " <a href='' onclick='" + ref + ".explorer.editCategory(" + this.explorer.tree.ctrId + ", " + e.id + ", "
            + this.explorer.tree.verId + "); return false'>[edit]</a><br>";
    }
    if (this.start > 0) s += "<a href='' onclick='" + ref + ".goTo(" + last + ", " + (this.start - HierarchyListView.PAGE) + "); return false'>&lt;&lt;</a> ";
    if (this.start + HierarchyListView.PAGE < this.total) {
        s += "<a href='' onclick='" + ref + ".goTo(" + last + ", " + (this.start + HierarchyListView.PAGE) + "); return false'>&gt;&gt;</a>";
    }
    return s + "</div>";
};

HierarchyListView.prototype.repaint = function () {
    document.getElementById(this.explorer.id + "_list").innerHTML = this.toString();
};
