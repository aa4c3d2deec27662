/*
 * SpecExplorer.js: the left pane's Spec Explorer module: specs searched by name ("*" for any text)
 * from /cyvaro/specExplorerServer.jsp (doit=SEARCH), a page of results at a time, each shown in a
 * SpecBrowser whose nodes open as the server gives them.
 */
Module.classes["Spec Explorer"] = "SpecExplorer";

function SpecExplorer(id) {
    SpecExplorer.instance = this;
    this.id = id;
    this.TYPE = "SPEC_EXPLORER";
    this.pager = new ResultPager(SpecExplorer.PAGE_SIZE, null);
    this.browser = new SpecBrowser("SpecExplorer.instance.browser");
}
SpecExplorer.prototype = new Module();
SpecExplorer.PAGE_SIZE = 20;

SpecExplorer.prototype.getTitle = function () {
    return "Spec Explorer";
};

SpecExplorer.prototype.getMoniker = function () {
    return "Spec Explorer";
};

SpecExplorer.prototype.toString = function () {
    return "<form onsubmit='SpecExplorer.instance.search(0); return false' style='margin:2px'>"
        + "<input type=text id='spec_explorer_name' value='*' size=14> "
        + "<a href='' onclick='SpecExplorer.instance.search(0); return false'>" + GENERAL_INFO_SEARCH_JS + "</a></form>"
        + "<div id='spec_explorer_pager'></div><div id='spec_explorer_tree'></div>";
};

SpecExplorer.prototype.refresh = function () {
    this.search(0);
};

SpecExplorer.prototype.search = function (start) {
    var self = this;
    var name = document.getElementById("spec_explorer_name").value;
    postForXML("/cyvaro/specExplorerServer.jsp", {doit: "SEARCH", specSearchStr: name, nodeSearchStr: "", start: start,
        maxResults: SpecExplorer.PAGE_SIZE}, function (doc) { self.show(doc); });
};

SpecExplorer.prototype.show = function (doc) {
    var specs = doc.getElementsByTagName("specs")[0];
    document.getElementById("spec_explorer_pager").innerHTML = this.pager.render(specs, "SpecExplorer.instance.search");
    this.browser.setSpecs(specs ? specs.getElementsByTagName("spec") : []);
    document.getElementById("spec_explorer_tree").innerHTML = this.browser.toString();
};
