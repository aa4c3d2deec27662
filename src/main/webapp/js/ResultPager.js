/*
 * ResultPager.js: the "previous / next" links of a list the server sends in pages (attributes
 * start, end and count of its XML element). onPage(start) asks for the page starting there.
 */
function ResultPager(pageSize, onPage) {
    this.pageSize = pageSize;
    this.onPage = onPage;
}

ResultPager.prototype.render = function (element, handle) {
    if (!element) return "";
    var start = Number(element.getAttribute("start")), end = Number(element.getAttribute("end"));
    var count = Number(element.getAttribute("count"));
    if (count == 0) return "<i>none</i>";
    var s = (start + 1) + "-" + end + " of " + count;
    if (start > 0) s = "<a href='#' onclick='" + handle + "(" + Math.max(0, start - this.pageSize) + "); return false'>&lt;&lt;</a> " + s;
    if (end < count) s += " <a href='#' onclick='" + handle + "(" + end + "); return false'>&gt;&gt;</a>";
    return s;
};

/* Posts name/value pairs to a page and hands the XML answer to done(document). */
function postForXML(url, params, done) {
    var body = [];
    for (var name in params) body.push(encodeURIComponent(name) + "=" + encodeURIComponent(params[name]));
    var request = new XMLHttpRequest();
    request.open("POST", url, true);
    request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    request.onreadystatechange = function () {
        if (request.readyState == 4 && request.status == 200) done(request.responseXML);
    };
    request.send(body.join("&"));
}

function escapeXML(s) {
    return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;").replace(/'/g, "&#39;");
}
