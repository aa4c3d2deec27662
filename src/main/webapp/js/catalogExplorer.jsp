/*
 * catalogExplorer.jsp: the explorer modules of the left pane (loaded as a script by the left pane,
 * ctg_left_nav_pane). CatalogExplorer is the module of a catalog (moniker "CatalogExplorer::<name>"),
 * and the base the organization and hierarchy explorers build on: a title bar, a search box and
 * links that open the catalog's pages in the right frame through the web actions the left pane
 * writes (its items list, an item in the data entry screen, a category). The catalog's ids (those of
 * its tree: ctgId, ctrId, verId) are read from the catalog console (CatalogExplorer.getCatalogs).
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
/**
 * The catalogs the user may list, by name: {ctgId, ctrId, verId}, read from the catalog console,
 * whose catalog names open the catalog's item list with those ids.
 */
CatalogExplorer.getCatalogs = function () {
    if (CatalogExplorer.catalogs == null) {
        CatalogExplorer.catalogs = {};
        var xhr = new XMLHttpRequest();
        xhr.open("GET", "/cyvaro/ctg_console.jsp", false);
        xhr.send(null);
        var re = /catitemlist_webaction\(document\.catitemlist_webaction_form, '-3', '(\d+)', '-1', '(\d+)', '(\d+)'\); return false">([^<]*)<\/a>/g;
        var m;
        while ((m = re.exec(xhr.responseText)) != null) {
            CatalogExplorer.catalogs[m[4]] = {ctgId: m[1], ctrId: m[2], verId: m[3]};
        }
    }
    return CatalogExplorer.catalogs;
};

/* The module list offers a catalog explorer for each catalog. */
CatalogExplorer.baseMonikers = LeftPaneModuleWindow.getModuleMonikers;
LeftPaneModuleWindow.getModuleMonikers = function () {
    var monikers = CatalogExplorer.baseMonikers();
    var catalogs = CatalogExplorer.getCatalogs();
    for (var name in catalogs) monikers.push("CatalogExplorer::" + name);
    return monikers;
};

CatalogExplorer.prototype.init = function (id, ctgName) {
    this.baseInit(id, ctgName);
    var c = CatalogExplorer.getCatalogs()[ctgName];
    if (c) {
        this.tree.ctgId = c.ctgId;
        this.tree.ctrId = c.ctrId;
        this.tree.verId = c.verId;
    }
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

/* The menu items of the explorers that open a page of the catalog, a hierarchy or a category in the right frame. */
function EditCatalogAttributesMenuItem(explorer, frame) {
    this.explorer = explorer;
}
EditCatalogAttributesMenuItem.prototype = new MenuItem("Catalog Attributes", function () {
    getFrame("rightframe").location = "/cyvaro/catalog_detail.jsp?catalog_id=" + this.explorer.tree.ctgId;
});

function EditCategoryTreeAttributesMenuItem(explorer, frame) {
    this.explorer = explorer;
}
EditCategoryTreeAttributesMenuItem.prototype = new MenuItem("Hierarchy Attributes", function () {
    getFrame("rightframe").location = "/cyvaro/category_tree_detail.jsp?doit=edit&ctr_id=" + this.explorer.tree.ctrId;
});

function AddItemMenuItem(explorer, catId, isLeaf) {
    this.explorer = explorer;
    this.catId = catId;
}
AddItemMenuItem.prototype = new MenuItem("Add Item", function () {
    var t = this.explorer.tree;
    getFrame("rightframe").location = "/cyvaro/item_data_entry.jsp?doit=add_items_in_data_entry&count=1&catalog_id=" + t.ctgId
        + "&category_tree_id=" + t.ctrId + "&category_id=" + this.catId;
});

function AddCategoryMenuItem(explorer, catId) {
    this.explorer = explorer;
    this.catId = catId;
}
AddCategoryMenuItem.prototype = new MenuItem("Add Category", function () {
    getFrame("rightframe").location = "/cyvaro/category_attr.jsp?doit=new_category&ctr_id=" + this.explorer.tree.ctrId
        + "&category_id=" + this.catId;
});

function EditAllMenuItem(node, frame) {
    this.node = node;
}
EditAllMenuItem.prototype = new MenuItem("List Items", function () {
    this.node.listItems();
});

function RefreshCategoryMenuItem(node) {
    this.node = node;
}
RefreshCategoryMenuItem.prototype = new MenuItem("Refresh", function () {
    this.node.tree.ctgExplorer.refresh();
});

/** The explorer modules are made from their monikers ("CatalogExplorer::<catalog name>", and the others' prefixes). */
Module.newExplorer = Module.newModule;
Module.newModule = function (moniker) {
    var kinds = {"CatalogExplorer::": "CatalogExplorer", "OrganizationExplorer::": "OrganizationExplorer",
        "CategoryTreeExplorer::": "CategoryTreeExplorer"};
    for (var prefix in kinds) {
        if (moniker.indexOf(prefix) == 0 && window[kinds[prefix]]) {
            var m = new window[kinds[prefix]]();
            m.init(++Module.count, moniker.substring(prefix.length));
            return m;
        }
    }
    return Module.newExplorer(moniker);
};


/* Opens the page of a new user of the organization of the node in the right frame. */
function AddUserMenuItem(node) {
    this.node = node;
}
AddUserMenuItem.prototype = new MenuItem("Add User", function () {
    getFrame("rightframe").location = "/administration/user_view.jsp?doit=new_user&organization_id=" + this.node.obj.id
        + "&organization_tree_id=" + this.node.tree.ctrId;
});

/* Makes the user of the node active (may log in) or inactive. */
function SetUserActiveMenuItem(node) {
    this.node = node;
}
SetUserActiveMenuItem.prototype = new MenuItem("Set Active", function () {
    this.node.tree.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, "Y");
});

function SetUserInactiveMenuItem(node) {
    this.node = node;
}
SetUserInactiveMenuItem.prototype = new MenuItem("Set Inactive", function () {
    this.node.tree.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, "N");
});
