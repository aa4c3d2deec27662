/*
 * LeftPaneModuleWindow.js: the windows of the left pane, one module each, in a chain (each knows its
 * prevWindow; LeftPaneModuleWindow.lastWindow ends it); each has a title bar that folds, moves up or
 * closes it, and the pane's windows are stored at each change. The pane writes each window's HTML
 * (toString()) then refresh()es it; the windows the user saved come with their sysId.
 */
function LeftPaneModuleWindow(module) {
    this.module = module;
    this.sysId = -1;
    this.expanded = true;
    this.id = "lpmw" + (++LeftPaneModuleWindow.count);
    LeftPaneModuleWindow.windows[this.id] = this;
}
LeftPaneModuleWindow.count = 0;
LeftPaneModuleWindow.windows = {};
LeftPaneModuleWindow.lastWindow = null;

LeftPaneModuleWindow.prototype.setSysId = function (sysId) {
    this.sysId = sysId;
};

LeftPaneModuleWindow.getWindowBySysId = function (sysId) {
    for (var id in LeftPaneModuleWindow.windows) {
        var w = LeftPaneModuleWindow.windows[id];
        if (sysId != -1 && w.sysId == sysId) return w;
    }
    return null;
};

/** The monikers of the modules that can be added to the pane. */
LeftPaneModuleWindow.getModuleMonikers = function () {
    var monikers = [];
    for (var moniker in Module.classes) {
        if (window[Module.classes[moniker]]) monikers.push(moniker);
    }
    return monikers;
};

LeftPaneModuleWindow.containsModule = function (moniker) {
    for (var id in LeftPaneModuleWindow.windows) {
        if (LeftPaneModuleWindow.windows[id].module.getMoniker() == moniker) return true;
    }
    return false;
};

/** Adds the window at the end of the pane's chain, and stores the pane's windows. */
LeftPaneModuleWindow.prototype.insert = function () {
    this.prevWindow = LeftPaneModuleWindow.lastWindow;
    LeftPaneModuleWindow.lastWindow = this;
    return LeftPaneModuleWindow.save();
};

/** The windows of the pane in order: the chain read back from its last window. */
LeftPaneModuleWindow.chain = function () {
    var chain = [];
    for (var w = LeftPaneModuleWindow.lastWindow; w; w = w.prevWindow) chain.unshift(w);
    return chain;
};

/**
 * Stores the pane's windows in their order (/modules/leftPaneWindows), each with its module, its
 * folding and its module's state, and gives each its new id; a window kept in place of a module
 * the user may not see keeps what was stored for it. Returns whether they were stored.
 */
LeftPaneModuleWindow.save = function () {
    var chain = LeftPaneModuleWindow.chain();
    var body = [];
    for (var i = 0; i < chain.length; i++) {
        var m = chain[i].module;
        body.push("id=" + chain[i].sysId + "&moniker=" + encodeURIComponent(m.getMoniker()) + "&maximized="
            + (chain[i].expanded ? "Y" : "N") + "&state=" + encodeURIComponent(m.saveParams() || ""));
    }
    var request = new XMLHttpRequest();
    request.open("POST", "/modules/leftPaneWindows", false);
    request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    request.send(body.join("&"));
    if (request.status != 200) return false;
    var ids = request.responseText.split("\n");
    for (var i = 0; i < chain.length; i++) chain[i].setSysId(Number(ids[i]));
    return true;
};

LeftPaneModuleWindow.prototype.toString = function () {
    if (this.module.getTitle() == "") return "<div id='" + this.id + "'></div>";
    var ref = "LeftPaneModuleWindow.windows[\"" + this.id + "\"]";
    return "<div id='" + this.id + "' class='module_window'>"
        + "<table width='100%' border=0 cellspacing=0 cellpadding=1 bgcolor='#466480'><tr>"
        + "<td width='100%' nowrap><a href='' onclick='" + ref + ".toggle(); return false' style='color:#ffffff; text-decoration:none'><b>"
        + this.module.getTitle() + "</b></a></td>"
        + "<td><a href='' onclick='" + ref + ".moveUp(); return false' style='color:#ffffff; text-decoration:none' title='Move up'>^</a></td>"
        + "<td><a href='' onclick='" + ref + ".close(); return false' style='color:#ffffff; text-decoration:none' title='Close'>x</a></td>"
        + "</tr></table><div id='" + this.id + "_body'" + (this.expanded ? "" : " style='display:none'") + ">"
        + this.module.toString() + "</div></div>";
};

LeftPaneModuleWindow.prototype.refresh = function () {
    this.module.window = this;
    this.module.refresh();
};

LeftPaneModuleWindow.prototype.toggle = function () {
    this.expanded = !this.expanded;
    document.getElementById(this.id + "_body").style.display = this.expanded ? "" : "none";
    LeftPaneModuleWindow.save();
};

/** The window after this one in the chain, or null. */
LeftPaneModuleWindow.prototype.next = function () {
    var chain = LeftPaneModuleWindow.chain();
    return chain[chain.indexOf(this) + 1] || null;
};

/** Takes the window out of the pane and out of the chain. */
LeftPaneModuleWindow.prototype.close = function () {
    var next = this.next();
    if (next) next.prevWindow = this.prevWindow;
    if (LeftPaneModuleWindow.lastWindow == this) LeftPaneModuleWindow.lastWindow = this.prevWindow;
    var div = document.getElementById(this.id);
    div.parentNode.removeChild(div);
    delete LeftPaneModuleWindow.windows[this.id];
    LeftPaneModuleWindow.save();
};

/** Puts the window before the one above it. */
LeftPaneModuleWindow.prototype.moveUp = function () {
    var prev = this.prevWindow;
    if (!prev) return;
    var next = this.next();
    if (next) next.prevWindow = prev;
    else LeftPaneModuleWindow.lastWindow = prev;
    this.prevWindow = prev.prevWindow;
    prev.prevWindow = this;
    var div = document.getElementById(this.id), prevDiv = document.getElementById(prev.id);
    if (prevDiv) div.parentNode.insertBefore(div, prevDiv);
    LeftPaneModuleWindow.save();
};
