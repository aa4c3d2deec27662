/*
 * bookMarks.js: the left pane's Bookmarks module: the user's links, from /utils/bookmarkServer.jsp
 * (loaded in a hidden frame, which hands its list to setContent). "Add" bookmarks the page shown in
 * the right frame (the page_bookmark_mylinks_* values its header sets), "Remove" drops it.
 */
function BookMarks(id) {
    BookMarks.instance = this;
    this.id = id;
    this.TYPE = "BOOKMARKS";
}
BookMarks.prototype = new Module();

BookMarks.prototype.getTitle = function () {
    return GENERAL_INFO_BOOKMARKS_JS;
};

BookMarks.prototype.getMoniker = function () {
    return "Bookmarks";
};

BookMarks.prototype.toString = function () {
    return "<form method='post' name='bookmarks_form' action='/utils/bookmarkServer.jsp' target='iframe_bookmark_server'>"
        + "<input type=hidden name=my_links_doit><input type=hidden name=my_links_submenu>"
        + "<input type=hidden name=my_links_extra><input type=hidden name=my_links_title></form>"
        + "<iframe name='iframe_bookmark_server' height=0 width=0 style='display:none'></iframe>"
        + "<div id='bookmarks_main_div'>" + GENERAL_INFO_LOADING_JS + "</div>"
        + "<a href='' onclick='BookMarks.instance.submit(\"add\"); return false'>" + GENERAL_INFO_ADD_LINK_JS + "</a> &nbsp; "
        + "<a href='' onclick='BookMarks.instance.submit(\"del\"); return false'>" + GENERAL_INFO_REMOVE_LINK_JS + "</a> &nbsp; "
        + "<a href='javascript:BookMarks.instance.refresh()'><img border=0 alt=\"" + GENERAL_INFO_REFRESH_JS
        + "\" src=\"/locales/en_US/images/newlook/refresh.png\"></a>";
};

BookMarks.prototype.setContent = function (content) {
    document.getElementById("bookmarks_main_div").innerHTML = content;
};

BookMarks.prototype.refresh = function () {
    this.submit("");
};

/** Adds ("add") or removes ("del") the right frame's page, or ("") only lists the links. */
BookMarks.prototype.submit = function (doit) {
    var f = document.bookmarks_form;
    var page = getFrame("rightframe");
    f.my_links_doit.value = doit;
    f.my_links_submenu.value = doit != "" && page && page.page_bookmark_mylinks_submenu_id || "";
    f.my_links_extra.value = doit != "" && page && page.page_bookmark_mylinks_extra || "";
    f.my_links_title.value = doit != "" && page && page.page_bookmark_mylinks_title || "";
    if (doit != "" && f.my_links_submenu.value == "") f.my_links_doit.value = "";
    f.submit();
};
