/*
 * modules/utils.js: requests to the server from the pages' scripts and the small buttons of the left
 * pane's modules. The scripts were written for IE's MSXML: XmlHttp.create() gives a request that
 * also answers to Open/Send; XML documents answer selectNodes, selectSingleNode and xml, and their
 * attributes text.
 */

var XmlHttp = {
    create: function () {
        var request = new XMLHttpRequest();
        request.Open = request.open;
        request.Send = request.send;
        return request;
    }
};

if (!Document.prototype.selectNodes) {
    // The nodes an XPath expression selects, from this document or element, as an array.
    Node.prototype.selectNodes = function (xpath) {
        var doc = this.ownerDocument || this;
        var result = doc.evaluate(xpath, this, null, XPathResult.ORDERED_NODE_SNAPSHOT_TYPE, null);
        var nodes = [];
        for (var i = 0; i < result.snapshotLength; i++) nodes.push(result.snapshotItem(i));
        return nodes;
    };
    Node.prototype.selectSingleNode = function (xpath) {
        return this.selectNodes(xpath)[0] || null;
    };
    Object.defineProperty(Document.prototype, "xml", {
        get: function () { return new XMLSerializer().serializeToString(this); }
    });
    Object.defineProperty(Attr.prototype, "text", {
        get: function () { return this.value; }
    });
}

// Writes a small button: html inside, title as its tooltip, attrs (e.g. its onClick) as written; the
// classes cls, clsOver and clsDown style it at rest, under the mouse and pressed.
function renderJSButton(html, title, attrs, size, cls, clsOver, clsDown) {
    document.write("<span class='" + cls + "' title='" + title + "' " + attrs
        + " style='display:inline-block; cursor:pointer; min-width:" + size + "px; min-height:" + size + "px'"
        + " onmouseover='this.className=\"" + clsOver + "\"' onmouseout='this.className=\"" + cls + "\"'"
        + " onmousedown='this.className=\"" + clsDown + "\"' onmouseup='this.className=\"" + clsOver + "\"'>"
        + html + "</span>");
}
