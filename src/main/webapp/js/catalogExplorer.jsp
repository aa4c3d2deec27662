/*
 * catalogExplorer.jsp: the explorer modules of the left pane (loaded as a script by the left pane,
 * ctg_left_nav_pane). CatalogExplorer is the module of a catalog (moniker "CatalogExplorer::<name>"),
 * and the base the organization and hierarchy explorers build on: a title bar, a search box and
 * links that open the catalog's pages in the right frame through the web actions the left pane
 * writes (its items list, an item in the data entry screen, a category). The catalog's ids are
 * those its tree (this.tree) was set up with (ctgId, ctrId, verId).
 */
var CONST_MAX_VERSION = 999999999;
var CONST_INVALID_CATEGORY_CONST = -3;

function CatalogExplorerConf() {
}
CatalogExplorerConf.prototype.start_up = function (explorer) {
    this.explorer = explorer;
};
CatalogExplorerConf.prototype.loadConfData = function () {
};

function CatalogExplorerSearch() {
}
CatalogExplorerSearch.prototype.SEARCH_FIELDS_ITEM_ELT_ID = "search_fields_item";
CatalogExplorerSearch.prototype.SEARCH_COLUMNS_CATEGORY_ID = "search_columns_category";
CatalogExplorerSearch.prototype.modifyItemWebaction = "modifyitemindataentryscreen_webaction";
CatalogExplorerSearch.prototype.init = function (explorer) {
    this.explorer = explorer;
    this.isCategorySearch = false;
    this.searchSelectName = this.SEARCH_FIELDS_ITEM_ELT_ID;
    if (this.specialInit) this.specialInit(explorer);
};
CatalogExplorerSearch.prototype.showCategorySearchByDefault = function () {
    return false;
};

function CatalogExplorer() {
}
CatalogExplorer.prototype = new Module();
CatalogExplorer.id = 0;
CatalogExplorer.explorers = {};
CatalogExplorer.prototype.catalog_type = "CATALOG";
CatalogExplorer.prototype.type = Module.CATALOG_EXPLORER;
CatalogExplorer.prototype.SERVER_NAME = "catalog_explorer_server";
CatalogExplorer.prototype.itemNameLowerCase = "item";
CatalogExplorer.prototype.categoryNameLowerCase = "category";

CatalogExplorer.prototype.baseInit = function (id, ctgName) {
    this.id = id;
    this.ctgName = ctgName;
    this.security = {};
    this.tree = {ctgId: -1, ctrId: -1, selId: -1, verId: CONST_MAX_VERSION, ctgExplorer: this};
    this.explorerId = ++CatalogExplorer.id;
    CatalogExplorer.explorers[this.explorerId] = this;
};
CatalogExplorer.prototype.init = function (id, ctgName) {
    this.baseInit(id, ctgName);
    this.search = new CatalogExplorerSearch();
    this.search.init(this);
    this.conf = new CatalogExplorerConf();
    this.conf.start_up(this);
};
CatalogExplorer.prototype.getTitle = function () {
    return GENERAL_INFO_CATALOG_JS + " [" + this.ctgName + "]";
};
CatalogExplorer.prototype.getMoniker = function () {
    return "CatalogExplorer::" + this.ctgName;
};
CatalogExplorer.prototype.getQueryString = function () {
    return "ctgId=" + this.tree.ctgId + "&ctrId=" + this.tree.ctrId + "&verId=" + this.tree.verId;
};
CatalogExplorer.prototype.checkLock = function () {
    return true;
};
CatalogExplorer.prototype.errorOccurred = function (errMsg) {
    if (errMsg != null && errMsg != "") {
        alert(errMsg);
        return true;
    }
    return false;
};
CatalogExplorer.prototype.ref = function () {
    return "CatalogExplorer.explorers[" + this.explorerId + "]";
};
CatalogExplorer.prototype.toString = function () {
    var ref = this.ref();
    return "<div class='catalog_explorer'>"
        + "<a href='' onclick='" + ref + ".listItems(); return false'>" + GENERAL_INFO_ITEMS_JS + "</a><br>"
        + "<form onsubmit='" + ref + ".searchItem(this.key.value); return false'>" + GENERAL_INFO_PK_SEARCH_JS
        + " <input class='form' name=key size=10></form></div>";
};
/** Lists the catalog's items (those in no category of its hierarchy) in the right frame. */
CatalogExplorer.prototype.listItems = function () {
    var t = this.tree;
    openInRightPane(function () {
        catitemlist_webaction(document.catitemlist_webaction_form, CONST_INVALID_CATEGORY_CONST, t.ctgId, t.selId, t.ctrId, t.verId);
    });
};
/** Opens the item of a key in the data entry screen (the key is its id here). */
CatalogExplorer.prototype.searchItem = function (key) {
    this.editItem(this.tree.ctgId, key, this.tree.ctrId, this.tree.verId, CONST_INVALID_CATEGORY_CONST);
};
CatalogExplorer.prototype.getEditItemFunction = function (ctgId, itmId, ctrId, verId, catId) {
    return function () {
        modifyitemindataentryscreen_webaction(document.modifyitemindataentryscreen_webaction_form, ctgId, itmId, verId, ctrId, '0', catId);
    };
};
CatalogExplorer.prototype.editItem = function (ctgId, itmId, ctrId, verId, catId) {
    openInRightPane(this.getEditItemFunction(ctgId, itmId, ctrId, verId, catId));
};
CatalogExplorer.prototype.editCategory = function (ctrId, catId, verId) {
    openInRightPane(function () {
        editcategory_webaction(document.editcategory_webaction_form, ctrId, catId, verId, '0');
    });
};
CatalogExplorer.prototype.refresh = function () {
};

/** The explorer modules are made from their monikers ("CatalogExplorer::<catalog name>", and the others' prefixes). */
Module.newExplorer = Module.newModule;
Module.newModule = function (moniker) {
    var kinds = {"CatalogExplorer::": "CatalogExplorer", "OrganizationExplorer::": "OrganizationExplorer",
        "CategoryTreeExplorer::": "CategoryTreeExplorer"};
    for (var prefix in kinds) {
        if (moniker.indexOf(prefix) == 0 && window[kinds[prefix]]) {
            var m = new window[kinds[prefix]]();
            m.init("module" + (++Module.count), moniker.substring(prefix.length));
            return m;
        }
    }
    return Module.newExplorer(moniker);
};
