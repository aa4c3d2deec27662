/*
 * AttributeGroup.js: the specs and attributes of an attribute collection (attribute_group.jsp), as
 * attributeGroupServer.jsp lists them: the specs, and the attributes of the spec chosen, each with a
 * link taking it out. The attribute picker adds to it (attributesSelected).
 */
var attributeGroups = {};

function AttributeGroup(id) {
    this.id = id;
    this.specId = -1;
    this.handle = "attributeGroups[" + id + "]";
    attributeGroups[id] = this;
    this.specPager = new ResultPager(20, null);
    this.nodePager = new ResultPager(50, null);
}

AttributeGroup.prototype.toString = function () {
    return "<div id='attr_group_" + this.id + "'>Loading...</div>";
};

AttributeGroup.prototype.init = function () {
    this.request({doit: "SPEC_LIST"});
};

AttributeGroup.prototype.request = function (params) {
    var self = this;
    params.attr_group_id = this.id;
    if (params.spec_start == null) params.spec_start = 0;
    params.spec_max_res = 20;
    if (params.node_start == null) params.node_start = 0;
    params.node_max_res = 50;
    if (params.spec_id == null && this.specId != -1) params.spec_id = this.specId;
    postForXML("/cyvaro/attributeGroupServer.jsp", params, function (doc) { self.show(doc); });
};

AttributeGroup.prototype.show = function (doc) {
    var selected = doc.getElementsByTagName("selected")[0];
    if (selected) this.specId = Number(selected.getElementsByTagName("spec")[0].getAttribute("id"));
    var specs = doc.getElementsByTagName("specList")[0];
    var nodes = doc.getElementsByTagName("nodeList")[0];
    var div = document.getElementById("attr_group_" + this.id);
    var h = this.handle;
    var s = "<table border=0 cellpadding=3><tr valign=top><td><b>Specs</b> " + this.specPager.render(specs, h + ".specPage") + "<br>";
    var list = specs ? specs.getElementsByTagName("spec") : [];
    for (var i = 0; i < list.length; i++) {
        var id = list[i].getAttribute("id");
        var name = escapeXML(list[i].textContent) + (list[i].getAttribute("dynamic") == "true" ? " (whole spec)" : "");
        s += (id == this.specId ? "<b>" + name + "</b>" : "<a href='#' onclick='" + h + ".showSpec(" + id + "); return false'>" + name + "</a>")
            + " <a href='#' title='Take out' onclick='" + h + ".remove(" + id + ", -1); return false'>[x]</a><br>";
    }
    s += "</td><td><b>Attributes</b> " + (nodes ? this.nodePager.render(nodes, h + ".nodePage") : "") + "<br>";
    list = nodes ? nodes.getElementsByTagName("node") : [];
    for (var j = 0; j < list.length; j++) {
        s += escapeXML(list[j].textContent) + (list[j].getAttribute("dynamic") == "true" ? " (dynamic)" : "")
            + " <a href='#' title='Take out' onclick='" + h + ".remove(" + this.specId + ", " + list[j].getAttribute("id")
            + "); return false'>[x]</a><br>";
    }
    div.innerHTML = s + "</td></tr></table>";
};

AttributeGroup.prototype.showSpec = function (specId) {
    this.specId = specId;
    this.request({doit: "GET_ATTRS_FOR_SPEC", spec_id: specId});
};

AttributeGroup.prototype.specPage = function (start) {
    this.request({doit: "SPEC_LIST", spec_start: start});
};

AttributeGroup.prototype.nodePage = function (start) {
    this.request({doit: "GET_ATTRS_FOR_SPEC", node_start: start});
};

/* Takes a spec (node -1) or an attribute out of the collection. */
AttributeGroup.prototype.remove = function (specId, nodeId) {
    var sel = "<attributeSelection type='static'><spec id='" + specId + "'>" + (nodeId == -1 ? "" : "<node id='" + nodeId + "'/>")
        + "</spec></attributeSelection>";
    this.request({doit: "DEL", attribute_selection: sel, spec_id: specId});
};

/* The picker's listener call: adds the selection (static or dynamic XML). */
AttributeGroup.prototype.attributesSelected = function (selection) {
    this.request({doit: "ADD", attribute_selection: selection});
};
