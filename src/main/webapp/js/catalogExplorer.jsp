/*
 * catalogExplorer.jsp: the explorer modules of the left pane (loaded as a script by the left pane,
 * ctg_left_nav_pane). CatalogExplorer is the module of a catalog (moniker "CatalogExplorer::<name>"),
 * and the base the organization and hierarchy explorers build on: a menu, a search box and the tree
 * of the explorer's hierarchy, whose nodes are of the class the explorer sets (tree.Node: CatNode,
 * OrgNode, CategoryTreeNode) and whose objects (obj) are CatalogExplorerEntry. The explorers talk to
 * their server (module_url) through one hidden frame (SERVER_NAME), one request at a time
 * (checkLock); the server's answer calls the explorer back (onSubtree, onUpdate, onSearch,
 * onSetUserActive). The menu items are those of menu.jsp.
 */
var CONST_MAX_VERSION = 999999999;
var CONST_INVALID_CATEGORY_CONST = -3;

function CatalogExplorerConf() {
}
CatalogExplorerConf.prototype.start_up = function (explorer) {
    this.explorer = explorer;
};

/* The search box: by primary key, of items (users) or of categories (by key or display name). */
function CatalogExplorerSearch() {
}
CatalogExplorerSearch.prototype.SEARCH_FIELDS_ITEM_ELT_ID = "search_fields_item";
CatalogExplorerSearch.prototype.SEARCH_COLUMNS_CATEGORY_ID = "search_columns_category";
CatalogExplorerSearch.prototype.modifyItemWebaction = "modifyitemindataentryscreen_webaction";
CatalogExplorerSearch.prototype.categoryObjectName = GENERAL_INFO_CATEGORIES_JS;
CatalogExplorerSearch.prototype.itemObjectName = GENERAL_INFO_ITEMS_JS;
CatalogExplorerSearch.prototype.itemSearchLabel = GENERAL_INFO_ITEM_SEARCH_JS;
CatalogExplorerSearch.prototype.init = function (explorer) {
    this.explorer = explorer;
    this.searchSelectName = this.SEARCH_FIELDS_ITEM_ELT_ID;
    if (this.specialInit) this.specialInit(explorer);
};
CatalogExplorerSearch.prototype.showCategorySearchByDefault = function () {
    return false;
};
CatalogExplorerSearch.prototype.isCategorySearch = function () {
    return this.searchSelectName == this.SEARCH_COLUMNS_CATEGORY_ID;
};
CatalogExplorerSearch.prototype.getSearchColumns = function () {
    return this.isCategorySearch() ? getSelectedValue(document.getElementById(this.searchSelectName)).value : "";
};
CatalogExplorerSearch.prototype.getSearchType = function (searchTypeEltName1, searchTypeEltName2, searchFormName) {
    return "(document.forms[\"" + searchFormName + "\"]." + searchTypeEltName2 + ".checked ? \"CATEGORY_SEARCH\" : \"ITEM_SEARCH\")";
};
CatalogExplorerSearch.prototype.getToggleItemCategorySearch = function (searchFormName) {
    var ref = this.explorer.ref() + ".search";
    var cat = this.isCategorySearch();
    return "<input type=radio name=item_search" + (cat ? "" : " checked") + " onclick='" + ref + ".toggle(false)'>" + this.itemObjectName
        + " <input type=radio name=category_search" + (cat ? " checked" : "") + " onclick='" + ref + ".toggle(true)'>" + this.categoryObjectName + "<br>";
};
CatalogExplorerSearch.prototype.toggle = function (categorySearch) {
    this.searchSelectName = categorySearch ? this.SEARCH_COLUMNS_CATEGORY_ID : this.SEARCH_FIELDS_ITEM_ELT_ID;
    document.getElementById(this.explorer.id + "_search").innerHTML = this.toString();
};
CatalogExplorerSearch.prototype.getRowWithColumnsToSearchOn = function () {
    return this.isCategorySearch() ? this.getRowWithColumnsToSearchOnForCategory() : this.getRowWithColumnsToSearchOnForItem();
};
CatalogExplorerSearch.prototype.getRowWithColumnsToSearchOnForCategory = function () {
    return "<div><select class='form' id='" + this.SEARCH_COLUMNS_CATEGORY_ID + "'><option value='pk'>" + GENERAL_INFO_PK_SEARCH_JS
        + "</option><option value='display'>" + GENERAL_INFO_DISPLAY_SEARCH_JS + "</option></select></div>";
};
CatalogExplorerSearch.prototype.getRowWithColumnsToSearchOnForItem = function () {
    return "<div id='" + this.SEARCH_FIELDS_ITEM_ELT_ID + "'>" + GENERAL_INFO_PK_SEARCH_JS + "</div>";
};
CatalogExplorerSearch.prototype.toString = function () {
    var name = "search_form_" + this.explorer.id;
    return "<form name='" + name + "' style='margin:2px' onsubmit='" + this.explorer.ref() + ".searchSubmit(this.key.value, "
        + this.getSearchType("item_search", "category_search", name) + "); return false'>" + this.getToggleItemCategorySearch(name)
        + "<input class='form' name=key size=14> <input class='form' type=submit value='" + GENERAL_INFO_SEARCH_JS + "'>"
        + this.getRowWithColumnsToSearchOn() + "</form>";
};
/** Opens the categories of a path (the paths of the nodes from the top, each followed by \uF8FF, as CatNode.getPath gives it) in a new tree; expand opens the last one too. */
CatalogExplorerSearch.prototype.browseToCategoryPath = function (path, expand) {
    var e = this.explorer;
    e.browsePath = path.split("\uF8FF");
    e.browsePath.pop();
    e.browseExpand = expand;
    e.refresh();
};

/* The object of a node: an entry the server gives (id, type "cat" or "itm", name, pk, path, hasChildren, catCount, itemCount, isDisabled). */
function CatalogExplorerEntry() {
}
CatalogExplorerEntry.prototype.getItemCount = function () {
    return this.itemCount || 0;
};
CatalogExplorerEntry.prototype.getCategoryCount = function () {
    return this.catCount || 0;
};
CatalogExplorerEntry.prototype.isLeafCategory = function () {
    return !this.hasChildren;
};
CatalogExplorerEntry.prototype.isLeaf = function () {
    return this.type != "cat" || (!this.hasChildren && !this.itemCount);
};
CatalogExplorerEntry.prototype.getIcon = function (expanded) {
    return this.type != "cat" ? TrigoTree.IMG_PAPER : expanded ? TrigoTree.IMG_FOLDER_EXPANDED : TrigoTree.IMG_FOLDER;
};
CatalogExplorerEntry.prototype.toString = function () {
    return "[" + this.type + " " + this.id + ": " + this.pk + "]";
};

/* The entries of an explorer's tree: an item (user) is one object in every category showing it. */
function CatalogExplorerTreeModel() {
    this.categories = {};
    this.items = {};
}
CatalogExplorerTreeModel.prototype.entry = function (values) {
    var e = values.type == "cat" ? new CatalogExplorerEntry() : this.items[values.id] || new CatalogExplorerEntry();
    for (var k in values) e[k] = values[k];
    (values.type == "cat" ? this.categories : this.items)[values.id] = e;
    return e;
};
CatalogExplorerTreeModel.prototype.getCategory = function (id) {
    return this.categories[id];
};
CatalogExplorerTreeModel.prototype.getItem = function (id) {
    return this.items[id];
};

/* The clipboard of the explorers' menus: a node cut or copied. */
var clipboard = {
    object: null,
    semantics: null,
    setObject: function (node, semantics) {
        if (this.object && this.semantics == "cut" && document.getElementById(this.object.eltId)) this.object.onUnCut();
        this.object = node;
        this.semantics = semantics;
        if (node && semantics == "cut") node.onCut();
    },
    getObject: function () {
        return this.object;
    },
    getExplorer: function () {
        return this.object ? this.object.tree.ctgExplorer : null;
    }
};

function CatalogExplorer() {
}
CatalogExplorer.prototype = new Module();
CatalogExplorer.prototype.catalog_type = "CATALOG";
CatalogExplorer.prototype.module_url = "/trigo_content/catalogExplorerServer.jsp?catalogType=CATALOG";
CatalogExplorer.prototype.type = Module.CATALOG_EXPLORER;
CatalogExplorer.prototype.SERVER_NAME = "catalog_explorer_server";
CatalogExplorer.prototype.itemNameLowerCase = "item";
CatalogExplorer.prototype.categoryNameLowerCase = "category";
CatalogExplorer.TREE_VIEW = 0;
CatalogExplorer.LIST_VIEW = 1;
CatalogExplorer.prototype.mode = CatalogExplorer.TREE_VIEW;

/* The actions of isActionAllowed: each is decided by isAction<action>Allowed(node). */
CatalogExplorer.ACTION_ADD_ITEMS = "AddItems";
CatalogExplorer.ACTION_DELETE_ITEMS = "DeleteItems";
CatalogExplorer.ACTION_MODIFY_ITEMS = "ModifyItems";
CatalogExplorer.ACTION_RECATEGORIZE_ITEMS = "RecategorizeItems";
CatalogExplorer.ACTION_EDIT_ALL = "EditAll";
CatalogExplorer.ACTION_ADD_CATEGORIES = "AddCategories";
CatalogExplorer.ACTION_DELETE_CATEGORIES = "DeleteCategories";
CatalogExplorer.ACTION_RECATEGORIZE_CATEGORIES = "RecategorizeCategories";
CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES = "EditCatalogAttributes";
CatalogExplorer.ACTION_EDIT_CATEGORY_TREE_ATTRIBUTES = "EditCategoryTreeAttributes";
CatalogExplorer.ACTION_RICH_SEARCH = "RichSearch";

/** The explorers the user may open, by moniker: {ctgId, ctrId}, as the server gives them (read again when asked anew). */
CatalogExplorer.getModules = function (again) {
    if (again || CatalogExplorer.modules == null) {
        var xhr = new XMLHttpRequest();
        xhr.open("GET", CatalogExplorer.prototype.module_url + "&doit=MODULES", false);
        xhr.send(null);
        CatalogExplorer.modules = xhr.status == 200 ? JSON.parse(xhr.responseText) : {};
    }
    return CatalogExplorer.modules;
};

/* The module list offers the explorers: the catalogs', the organizations', then the hierarchies'. */
CatalogExplorer.baseMonikers = LeftPaneModuleWindow.getModuleMonikers;
LeftPaneModuleWindow.getModuleMonikers = function () {
    var monikers = CatalogExplorer.baseMonikers();
    var modules = CatalogExplorer.getModules(true);
    var kinds = ["CatalogExplorer::", "OrganizationExplorer::", "CategoryTreeExplorer::"];
    for (var i = 0; i < kinds.length; i++) {
        for (var moniker in modules) {
            if (moniker.indexOf(kinds[i]) == 0) monikers.push(moniker);
        }
    }
    return monikers;
};

CatalogExplorer.prototype.baseInit = function (id, ctgName) {
    this.id = id;
    this.ctgName = ctgName;
    this.security = {};
    this.verId = CONST_MAX_VERSION;
    var m = CatalogExplorer.getModules()[this.getMoniker()] || {ctgId: -1, ctrId: -1};
    this.ctgId = m.ctgId;
    this.ctrId = m.ctrId;
    CatalogExplorer[id] = this;
    this.newTree();
    if (window.HierarchyListView) this.listView = new HierarchyListView(this);
};
CatalogExplorer.prototype.init = function (id, ctgName) {
    this.baseInit(id, ctgName);
    this.search = new CatalogExplorerSearch();
    this.search.init(this);
    this.conf = new CatalogExplorerConf();
    this.conf.start_up(this);
};
CatalogExplorer.prototype.newTreeSpecial = function () {
};
/** A new, empty tree: its nodes are of the class newTreeSpecial sets (CatNode by default). */
CatalogExplorer.prototype.newTree = function () {
    var t = new TrigoTree("ctgtree" + this.id);
    this.tree = t;
    t.Node = CatNode;
    this.newTreeSpecial();
    t.ref = this.ref() + ".tree";
    t.ctgExplorer = this;
    t.ctgId = this.ctgId;
    t.ctrId = this.ctrId;
    t.verId = this.verId;
    t.selId = -1;
    t.rootNode = new TreeNode();
    t.rootNode.init("root");
    t.rootNode.tree = t;
    this.treeModel = new CatalogExplorerTreeModel();
};
CatalogExplorer.prototype.getTitle = function () {
    return GENERAL_INFO_CATALOG_JS + " [" + this.ctgName + "]";
};
CatalogExplorer.prototype.getMoniker = function () {
    return "CatalogExplorer::" + this.ctgName;
};
CatalogExplorer.prototype.ref = function () {
    return "CatalogExplorer[" + this.id + "]";
};
CatalogExplorer.prototype.getQueryString = function () {
    return "ctgExplorerId=" + this.id + "&ctgId=" + this.ctgId + "&ctrId=" + this.ctrId + "&verId=" + this.verId;
};
CatalogExplorer.prototype.toString = function () {
    var ref = this.ref();
    return "<div class='catalog_explorer'><a href='' onclick='" + ref + ".showMenu(); return false' oncontextmenu='" + ref + ".showMenu(); return false'>Menu</a>"
        + " | <a href='' onclick='" + ref + ".refresh(); return false'>" + GENERAL_INFO_REFRESH_JS + "</a>"
        + "<div id='" + this.id + "_search'>" + this.search + "</div>"
        + "<div id='" + this.id + "_tree'></div><div id='" + this.id + "_list' style='display:none'></div></div>";
};

/** Takes the lock of the explorers' server frame for a request; false, and the user told, while another request runs. */
CatalogExplorer.prototype.checkLock = function () {
    if (CatalogExplorer.locked) {
        alert("Please wait: the explorer is waiting for the server.");
        return false;
    }
    CatalogExplorer.locked = true;
    return true;
};
/** Asks the server (the lock taken) in the hidden frame, which the pane gets once; an answer that calls no explorer back frees the lock. */
CatalogExplorer.prototype.submit = function (doit, args) {
    if (!window.frames[this.SERVER_NAME]) {
        var frame = document.createElement("iframe");
        frame.name = this.SERVER_NAME;
        frame.style.display = "none";
        frame.onload = function () {
            var body = frame.contentWindow.document.body;
            if (CatalogExplorer.locked && frame.contentWindow.location.href != "about:blank" && (!body || body.innerHTML.indexOf("CatalogExplorer.locked") < 0)) {
                CatalogExplorer.locked = false;
                alert("The server could not answer the explorer.");
            }
        };
        document.body.appendChild(frame);
    }
    window.frames[this.SERVER_NAME].location = this.module_url + "&doit=" + doit + "&" + this.getQueryString() + args;
};
CatalogExplorer.prototype.errorOccurred = function (errMsg) {
    if (errMsg != null && errMsg != "") {
        alert(errMsg);
        return true;
    }
    return false;
};

/** Loads the tree afresh: its top entries, then the categories of the path being browsed to. */
CatalogExplorer.prototype.refresh = function () {
    var self = this;
    if (CatalogExplorer.locked) {
        window.setTimeout(function () {
            self.refresh();
        }, 200);
        return;
    }
    this.checkLock();
    this.newTree();
    document.getElementById(this.id + "_tree").innerHTML = GENERAL_INFO_LOADING_JS + " ...";
    this.submit("GET_SUBTREE", "&catId=-1&eltId=");
};
/** Loads the entries of the category of a node (eltId). */
CatalogExplorer.prototype.subtreeServerSubmit = function (ctrId, catId, eltId) {
    if (this.checkLock()) {
        this.submit("GET_SUBTREE", "&catId=" + catId + "&eltId=" + eltId);
    } else {
        var node = this.tree.getNode(eltId);
        node.obj.isPopulated = false;
        node.isExpanded = false;
    }
};
/** The server's answer to subtreeServerSubmit: the entries of the node (the top ones when eltId is empty) and the user's rights. */
CatalogExplorer.prototype.onSubtree = function (eltId, entries, security) {
    this.security = security;
    this.tree.isItemsOnlyOnLeaves = this.tree.isUsersOnlyOnLeaves = security.isItemsOnlyOnLeaves;
    var node = eltId ? this.tree.getNode(eltId) : this.tree.rootNode;
    if (!node || !document.getElementById(this.id + "_tree")) return;
    this.setChildren(node, entries);
    if (eltId) {
        this.tree.repaintChildren(eltId);
    } else {
        document.getElementById(this.id + "_tree").innerHTML = this.tree.display2();
    }
    this.browse(node);
};
/** Makes entries the children of a node; a child showing the same entry as before keeps its node (opened or not). */
CatalogExplorer.prototype.setChildren = function (node, entries) {
    var old = node.children;
    node.children = [];
    for (var i = 0; i < entries.length; i++) {
        var e = this.treeModel.entry(entries[i]);
        var n = null;
        for (var j = 0; j < old.length; j++) {
            if (old[j].obj.type == e.type && old[j].obj.id == e.id) n = old[j];
        }
        if (n) {
            if (e.type == "cat") e.isPopulated = n.obj.isPopulated;
            n.obj = e;
            n.name = e.name;
            n.pk = e.pk;
            n.path = e.path;
        } else {
            n = this.tree.newNode(e);
        }
        node.add(n);
    }
};
/** Opens the next category of the path being browsed to (see CatalogExplorerSearch.browseToCategoryPath), below a node just loaded. */
CatalogExplorer.prototype.browse = function (node) {
    var path = this.browsePath;
    if (!path || path.length == 0 || (path.length == 1 && !this.browseExpand)) {
        this.browsePath = null;
        return;
    }
    var step = path.shift();
    for (var i = 0; i < node.children.length; i++) {
        var child = node.children[i];
        if (child.isCategory && child.obj.path == step) {
            if (path.length > 0 || this.browseExpand) this.tree.toggle(child.eltId);
            return;
        }
    }
    this.browsePath = null;
};
/** The nodes of the tree showing an entry (the same object). */
CatalogExplorer.prototype.nodesOf = function (test) {
    var found = [];
    var walk = function (n) {
        for (var i = 0; i < n.children.length; i++) {
            if (test(n.children[i])) found.push(n.children[i]);
            walk(n.children[i]);
        }
    };
    walk(this.tree.rootNode);
    return found;
};
CatalogExplorer.prototype._renderNodes = function (obj) {
    var nodes = this.nodesOf(function (n) {
        return n.obj === obj;
    });
    for (var i = 0; i < nodes.length; i++) this.tree.repaint(nodes[i]);
};
/** The server's answer to an action: the categories it changed, each with its entries (cat, children), shown anew. */
CatalogExplorer.prototype.onUpdate = function (errMsg, updates) {
    if (this.errorOccurred(errMsg)) return;
    for (var i = 0; i < updates.length; i++) {
        var u = updates[i];
        var nodes = this.nodesOf(function (n) {
            return n.isCategory && n.obj.id == u.cat.id;
        });
        for (var j = 0; j < nodes.length; j++) {
            var n = nodes[j];
            var e = this.treeModel.entry(u.cat);
            e.isPopulated = n.obj.isPopulated;
            n.obj = e;
            if (e.isPopulated) this.setChildren(n, u.children);
            this.tree.repaint(n);
        }
    }
};

/* The actions of the menus: each asks the server, which answers with onUpdate. */
CatalogExplorer.prototype.action = function (doit, args) {
    if (this.checkLock()) this.submit(doit, args);
};
CatalogExplorer.prototype.moveItem = function (itemNode, srcNode, dstNode) {
    this.action("MOVE_ITEM", "&itemId=" + itemNode.obj.id + "&srcCatId=" + srcNode.obj.id + "&dstCatId=" + dstNode.obj.id);
};
CatalogExplorer.prototype.copyItem = function (itemNode, dstNode, srcNode) {
    this.action("COPY_ITEM", "&itemId=" + itemNode.obj.id + "&srcCatId=" + srcNode.obj.id + "&dstCatId=" + dstNode.obj.id);
};
CatalogExplorer.prototype.removeItem = function (itemNode, parentNode) {
    this.action("REMOVE_ITEM", "&itemId=" + itemNode.obj.id + "&srcCatId=" + parentNode.obj.id);
};
CatalogExplorer.prototype.deleteItem = function (itemId) {
    this.action("DELETE_ITEM", "&itemId=" + itemId);
};
CatalogExplorer.prototype.moveCategory = function (catNode, srcNode, dstNode) {
    this.action("MOVE_CATEGORY", "&catId=" + catNode.obj.id + "&srcCatId=" + srcNode.obj.id + "&dstCatId=" + dstNode.obj.id);
};
CatalogExplorer.prototype.copyCategory = function (catNode, dstNode) {
    this.action("COPY_CATEGORY", "&catId=" + catNode.obj.id + "&dstCatId=" + dstNode.obj.id);
};
CatalogExplorer.prototype.removeCategory = function (catObj, parentObj) {
    this.action("REMOVE_CATEGORY", "&catId=" + catObj.id + "&srcCatId=" + parentObj.id);
};
CatalogExplorer.prototype.deleteCategory = function (catId) {
    this.action("DELETE_CATEGORY", "&catId=" + catId);
};

/** Searches an item (user) or a category by its key (a category also by its display name). */
CatalogExplorer.prototype.searchSubmit = function (key, searchType) {
    this.action("SEARCH", "&searchType=" + searchType + "&columns=" + this.search.getSearchColumns() + "&key=" + encodeURIComponent(key));
};
/** The server's answer to a search: opens the item, or the category (browsed to in the tree). */
CatalogExplorer.prototype.onSearch = function (searchType, id, path, errMsg) {
    if (this.errorOccurred(errMsg)) return;
    if (searchType == "CATEGORY_SEARCH") {
        this.search.browseToCategoryPath(path, false);
        this.editCategory(this.ctrId, id, this.verId);
    } else {
        this.editItem(this.ctgId, id, this.ctrId, this.verId, CONST_INVALID_CATEGORY_CONST);
    }
};

/* The user's rights, from the server (security), at the version shown. */
CatalogExplorer.prototype.isActionAllowed = function (node, action) {
    return this["isAction" + action + "Allowed"](node) == true;
};
CatalogExplorer.prototype.isLatest = function () {
    return this.verId == CONST_MAX_VERSION;
};
/** Whether a node ({catId, isLeaf} of a menu, or a category's node) is the top (the root or the unassigned entries). */
CatalogExplorer.prototype.isTopNode = function (node) {
    return node.obj ? node.parent.parent == null : node.catId == CONST_INVALID_CATEGORY_CONST;
};
CatalogExplorer.prototype.isActionAddItemsAllowed = function (node) {
    var isLeaf = node == null || (node.obj ? node.obj.isLeafCategory() : node.isLeaf);
    return this.security.addItems && this.isLatest() && (isLeaf || !this.tree.isItemsOnlyOnLeaves);
};
CatalogExplorer.prototype.isActionDeleteItemsAllowed = function (node) {
    return this.security.deleteItems && this.isLatest();
};
CatalogExplorer.prototype.isActionModifyItemsAllowed = function (node) {
    return this.security.modifyItems && this.isLatest();
};
CatalogExplorer.prototype.isActionEditAllAllowed = function (node) {
    return this.security.modifyItems && this.isLatest();
};
CatalogExplorer.prototype.isActionRecategorizeItemsAllowed = function (node) {
    return this.security.recategorizeItems && this.isLatest();
};
CatalogExplorer.prototype.isActionAddCategoriesAllowed = function (node) {
    return this.security.addCategories && this.isLatest() && (node.obj ? node.obj.id : node.catId) != CONST_INVALID_CATEGORY_CONST;
};
CatalogExplorer.prototype.isActionDeleteCategoriesAllowed = function (node) {
    return this.security.deleteCategories && this.isLatest() && !this.isTopNode(node);
};
CatalogExplorer.prototype.isActionRecategorizeCategoriesAllowed = function (node) {
    return this.security.recategorizeCategories && this.isLatest() && !this.isTopNode(node);
};
CatalogExplorer.prototype.isActionEditCatalogAttributesAllowed = function (node) {
    return this.security.editCatalogAttributes;
};
CatalogExplorer.prototype.isActionEditCategoryTreeAttributesAllowed = function (node) {
    return this.security.editCategoryTreeAttributes;
};
CatalogExplorer.prototype.isActionRichSearchAllowed = function (node) {
    return this.security.richSearch;
};

/** The catalog's menu: its pages. */
CatalogExplorer.prototype.showMenu = function () {
    var f = getFrame("rightframe");
    showMenu([new EditCatalogAttributesMenuItem(this, f), new EditCategoryTreeAttributesMenuItem(this, f), new EditCatalogViewsMenuItem(this, f),
        new RichSearchMenuItem(this, f), new SearchCatalogMenuItem(this, f), new PreviewCatalogMenuItem(this, f),
        new ViewCatalogInheritanceRulesMenuItem(this, f), new MenuSeparator(), new FeedsMainMenuItem(this, f),
        new SyndicationMainMenuItem(this, f), new CatDifferencesMenuItem(this, f), new CatRollbackMenuItem(this, f),
        new CatalogActivityMenuItem(this, f), new MenuSeparator(), new CatDeleteMenuItem(this, f)]);
};
/** Shows the hierarchy's list view (HierarchyListView) in place of the tree, or the tree again. */
CatalogExplorer.prototype.toggleViewMode = function () {
    this.mode = this.mode == CatalogExplorer.TREE_VIEW ? CatalogExplorer.LIST_VIEW : CatalogExplorer.TREE_VIEW;
    document.getElementById(this.id + "_tree").style.display = this.mode == CatalogExplorer.TREE_VIEW ? "" : "none";
    document.getElementById(this.id + "_list").style.display = this.mode == CatalogExplorer.LIST_VIEW ? "" : "none";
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

/* The menu of a category's item count (CatNode.getMultipleItemsLink). */
function showItemCountContextMenu(node) {
    node.showItemCountContextMenu(node);
}
