/*
 * Module.js: the modules of the left pane (each shown in a LeftPaneModuleWindow). A module gives
 * getTitle(), getMoniker() (the name its window is saved under), toString() (its HTML),
 * saveParams() and refresh(), which fills it. Module itself is the empty module, shown for a module
 * the user may not see.
 */
function Module() {
}
Module.CATALOG_EXPLORER = "CatalogExplorer";
Module.ORGANIZATION_EXPLORER = "OrganizationExplorer";
Module.CATEGORY_TREE_EXPLORER = "CategoryTreeExplorer";

Module.prototype.TYPE = "MODULE";
Module.prototype.getTitle = function () {
    return "";
};
Module.prototype.getMoniker = function () {
    return "";
};
Module.prototype.saveParams = function () {
    return "";
};
Module.prototype.toString = function () {
    return "";
};
Module.prototype.refresh = function () {
};

/** The modules of the pane by moniker, each with the name of its class (loaded by the pane). */
Module.classes = {
    "Alerts": "AlertsModule",
    "Bookmarks": "BookMarks",
    "Document Store": "DocStoreExplorer",
    "Last Visited": "LastVisitedModule",
    "Selections": "SelectionsModule"
};

/** A new module of that moniker, or null when its script is not loaded. Its id is a number (docNode.jsp writes it into handlers unquoted). */
Module.newModule = function (moniker) {
    var cls = window[Module.classes[moniker]];
    return cls ? new cls(++Module.count) : null;
};
Module.count = 0;
