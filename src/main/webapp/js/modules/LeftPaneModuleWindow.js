/*
 * LeftPaneModuleWindow.js: the windows of the left pane, one module each, in a chain (prevWindow,
 * nextWindow); each has a title bar that folds or closes it. The pane writes each window's HTML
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

/** Adds the window at the end of the pane's chain. */
LeftPaneModuleWindow.prototype.insert = function () {
    var last = LeftPaneModuleWindow.lastWindow;
    this.prevWindow = last;
    if (last) last.nextWindow = this;
    return true;
};

LeftPaneModuleWindow.prototype.toString = function () {
    if (this.module.getTitle() == "") return "<div id='" + this.id + "'></div>";
    var ref = "LeftPaneModuleWindow.windows[\"" + this.id + "\"]";
    return "<div id='" + this.id + "' class='module_window'>"
        + "<table width='100%' border=0 cellspacing=0 cellpadding=1 bgcolor='#466480'><tr>"
        + "<td width='100%' nowrap><a href='' onclick='" + ref + ".toggle(); return false' style='color:#ffffff; text-decoration:none'><b>"
        + this.module.getTitle() + "</b></a></td>"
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
};

/** Takes the window out of the pane and out of the chain. */
LeftPaneModuleWindow.prototype.close = function () {
    if (this.prevWindow) this.prevWindow.nextWindow = this.nextWindow;
    if (this.nextWindow) this.nextWindow.prevWindow = this.prevWindow;
    if (LeftPaneModuleWindow.lastWindow == this) LeftPaneModuleWindow.lastWindow = this.prevWindow;
    var div = document.getElementById(this.id);
    div.parentNode.removeChild(div);
    delete LeftPaneModuleWindow.windows[this.id];
};
