/*
 * AttributePicker.js: the search for specs and attributes (attributeSelectionServer.jsp) of the
 * attribute collection page: names with "*" for any text, spec types, whole specs or attributes.
 * The attributes chosen, or everything the search matches (a dynamic selection), go to the
 * listeners (attributesSelected(selectionXML)). SubModule is the titled box it is shown in.
 */
var attributePickers = [];

function AttributePicker() {
    this.index = attributePickers.length;
    attributePickers.push(this);
    this.handle = "attributePickers[" + this.index + "]";
    this.listeners = [];
    this.params = {};
    this.pager = new ResultPager(25, null);
}

AttributePicker.prototype.setContext = function (name, params) {
    this.params.ctxName = name;
    for (var i = 0; i + 1 < params.length; i += 2) this.params[params[i]] = params[i + 1];
};

AttributePicker.prototype.addListener = function (listener) {
    this.listeners.push(listener);
};

AttributePicker.prototype.id = function (name) {
    return "picker" + this.index + "_" + name;
};

AttributePicker.prototype.toString = function () {
    var h = this.handle;
    return "<table border=0 cellpadding=2><tr><td>Spec name</td><td><input type=text id='" + this.id("spec") + "' value='*'></td>"
        + "<td>Spec type</td><td><select id='" + this.id("type") + "'><option value=''>any</option></select></td></tr>"
        + "<tr><td>Attribute name</td><td><input type=text id='" + this.id("node") + "' value='*'></td>"
        + "<td colspan=2><input type=checkbox id='" + this.id("specOnly") + "'> whole specs</td></tr>"
        + "<tr><td colspan=4><a href='#' onclick='" + h + ".search(0); return false'>[search]</a> "
        + "<a href='#' onclick='" + h + ".addChecked(); return false'>[add the checked ones]</a> "
        + "<a href='#' onclick='" + h + ".addAll(); return false'>[add all that match, now and later]</a></td></tr></table>"
        + "<div id='" + this.id("results") + "'></div>";
};

AttributePicker.prototype.init = function () {
    var self = this;
    var params = {doit: "TOOLS"};
    for (var p in this.params) params[p] = this.params[p];
    postForXML("/beldatra/attributeSelectionServer.jsp", params, function (doc) {
        var select = document.getElementById(self.id("type"));
        var types = doc.getElementsByTagName("specTypeEnum");
        for (var i = 0; i < types.length; i++) {
            select.options[select.options.length] = new Option(types[i].getAttribute("name"), types[i].getAttribute("value"));
        }
    });
};

/* The search as a dynamic selection. */
AttributePicker.prototype.selection = function () {
    var type = document.getElementById(this.id("type")).value;
    return "<attributeSelection type='dynamic' specOnly='" + document.getElementById(this.id("specOnly")).checked + "'>"
        + "<specName>" + escapeXML(document.getElementById(this.id("spec")).value) + "</specName>"
        + "<nodeName>" + escapeXML(document.getElementById(this.id("node")).value) + "</nodeName>"
        + (type ? "<specType>" + escapeXML(type) + "</specType>" : "") + "</attributeSelection>";
};

AttributePicker.prototype.search = function (start) {
    var self = this;
    var specOnly = document.getElementById(this.id("specOnly")).checked;
    postForXML("/beldatra/attributeSelectionServer.jsp", {doit: "SEARCH", searchSelection: this.selection(), isSpecOnly: specOnly,
        browseMaxResults: 25, listMaxResults: 25, start: start}, function (doc) { self.show(doc, specOnly); });
};

AttributePicker.prototype.show = function (doc, specOnly) {
    var list = doc.getElementsByTagName(specOnly ? "specs" : "nodes")[0];
    var s = this.pager.render(list, this.handle + ".search") + "<br>";
    var specs = list ? list.getElementsByTagName("spec") : [];
    for (var i = 0; i < specs.length; i++) {
        var specId = specs[i].getAttribute("id");
        s += "<input type=checkbox name='" + this.id("pick") + "' value='" + specId + ":-1'" + (specOnly ? "" : " disabled") + "> <b>"
            + escapeXML(specs[i].getAttribute("name")) + "</b><br>";
        var nodes = specs[i].getElementsByTagName("node");
        for (var j = 0; j < nodes.length; j++) {
            s += "&nbsp;&nbsp;&nbsp;<input type=checkbox name='" + this.id("pick") + "' value='" + specId + ":" + nodes[j].getAttribute("id")
                + "'> " + escapeXML(nodes[j].textContent) + "<br>";
        }
    }
    document.getElementById(this.id("results")).innerHTML = s;
};

AttributePicker.prototype.tell = function (selection) {
    for (var i = 0; i < this.listeners.length; i++) this.listeners[i].attributesSelected(selection);
};

AttributePicker.prototype.addChecked = function () {
    var boxes = document.getElementsByName(this.id("pick"));
    var sel = "<attributeSelection type='static'>";
    var any = false;
    for (var i = 0; i < boxes.length; i++) {
        if (!boxes[i].checked) continue;
        var ids = boxes[i].value.split(":");
        sel += "<spec id='" + ids[0] + "'>" + (ids[1] == "-1" ? "" : "<node id='" + ids[1] + "'/>") + "</spec>";
        any = true;
    }
    if (any) this.tell(sel + "</attributeSelection>");
};

AttributePicker.prototype.addAll = function () {
    this.tell(this.selection());
};

/* A titled box around a module (its toString and init). */
function SubModule(title, module, icon, expanded) {
    this.title = title;
    this.module = module;
    this.icon = icon;
}

SubModule.prototype.toString = function () {
    return "<table class='paragraph' border=0 cellspacing=0 cellpadding=2 width='100%'><tr class='paragraphTitle' bgcolor='#466C80'>"
        + "<td><font color='#ffffff'>" + this.icon + " <b>" + this.title + "</b></font></td></tr><tr><td>" + this.module + "</td></tr></table>";
};
