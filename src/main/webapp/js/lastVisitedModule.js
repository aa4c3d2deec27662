/*
 * lastVisitedModule.js: the left pane's Last Visited module: the pages the user last opened in the
 * right frame, newest first, each once. Each page's header calls addLink(page id, link) as it
 * loads in the right frame, the link being the page's own anchor to itself in the right frame.
 */
function LastVisitedModule(id) {
    LastVisitedModule.instance = this;
    this.id = id;
    this.TYPE = "LASTVISITED";
    this.links = [];
}
LastVisitedModule.prototype = new Module();
LastVisitedModule.MAX_LINKS = 10;

LastVisitedModule.prototype.getTitle = function () {
    return GENERAL_INFO_LAST_VISITED_JS;
};

LastVisitedModule.prototype.getMoniker = function () {
    return "Last Visited";
};

LastVisitedModule.prototype.toString = function () {
    return "<div id='last_visited_div'></div>";
};

LastVisitedModule.prototype.addLink = function (pageId, link) {
    for (var i = this.links.length - 1; i >= 0; i--) {
        if (this.links[i].pageId == pageId) this.links.splice(i, 1);
    }
    this.links.unshift({pageId: pageId, link: link});
    this.links.length = Math.min(this.links.length, LastVisitedModule.MAX_LINKS);
    this.refresh();
};

LastVisitedModule.prototype.refresh = function () {
    var s = "";
    for (var i = 0; i < this.links.length; i++) {
        s += this.links[i].link + "<br>";
    }
    var div = document.getElementById("last_visited_div");
    if (div) div.innerHTML = s;
};
