/*
 * menu4.js: the menus of the pages. A MenuBar of MenuButtons, each opening a Menu; context menus
 * (new Menu(), add(...), show(screenX, screenY)). Items: MenuItem(text, action, icon, subMenu), where
 * the action is a function (called with the item as this) or a URL opened in the item's target;
 * CheckBoxMenuItem(text, checked, action, subMenu) toggles its checked before the action;
 * MenuSeparator(). The look comes from the skin style sheet (Menu.prototype.cssFile).
 */

function Menu() {
    this.items = [];
}
Menu.prototype.cssFile = "/menu4/skins/winclassic.css";
Menu.prototype.showTimeout = 250;
Menu.prototype.closeTimeout = 250;
Menu.prototype.mouseHoverDisabled = false;
Menu.prototype.element = null;
Menu.prototype.parentMenu = null;
Menu.prototype.openSubMenu = null;

/** The menus open in this window, the outermost first. */
Menu.openMenus = [];

Menu.prototype.add = function (item) {
    this.items.push(item);
    this.invalidate();
    return item;
};

/** Drops the menu's elements: they are built again, from the items, when it next shows. */
Menu.prototype.invalidate = function () {
    if (this.element && this.element.parentNode) this.element.parentNode.removeChild(this.element);
    this.element = null;
};

Menu.prototype.create = function () {
    var menu = this;
    var div = document.createElement("div");
    div.className = "menu";
    for (var i = 0; i < this.items.length; i++) {
        div.appendChild(this.items[i].create(this));
    }
    div.onmousedown = function (e) {
        e.stopPropagation();
    };
    div.oncontextmenu = function () {
        return false;
    };
    document.body.appendChild(div);
    this.element = div;
    if (this.cssFile) {
        var links = document.getElementsByTagName("link");
        for (var j = 0; j < links.length && links[j].getAttribute("href") != this.cssFile; j++);
        if (j == links.length) {
            var link = document.createElement("link");
            link.rel = "stylesheet";
            link.type = "text/css";
            link.href = this.cssFile;
            document.getElementsByTagName("head")[0].appendChild(link);
        }
    }
    return div;
};

/** Shows the menu at a point of the screen (as the pages give the mouse event's screenX/Y). */
Menu.prototype.show = function (x, y) {
    var e = window.event;
    if (e && e.screenX != null) {
        x += e.clientX - e.screenX + window.pageXOffset;
        y += e.clientY - e.screenY + window.pageYOffset;
    }
    Menu.closeAll();
    this.showAt(x, y);
};

/** Shows the menu with its top left corner at a point of the page, kept inside the window. */
Menu.prototype.showAt = function (left, top) {
    var div = this.element || this.create();
    div.style.display = "block";
    var maxLeft = window.pageXOffset + document.documentElement.clientWidth - div.offsetWidth;
    var maxTop = window.pageYOffset + document.documentElement.clientHeight - div.offsetHeight;
    div.style.left = Math.max(window.pageXOffset, Math.min(left, maxLeft)) + "px";
    div.style.top = Math.max(window.pageYOffset, Math.min(top, maxTop)) + "px";
    if (Menu.openMenus.indexOf(this) == -1) Menu.openMenus.push(this);
};

Menu.prototype.hide = function () {
    if (this.openSubMenu) this.openSubMenu.hide();
    this.openSubMenu = null;
    if (this.element) this.element.style.display = "none";
    var i = Menu.openMenus.indexOf(this);
    if (i != -1) Menu.openMenus.splice(i, 1);
    if (this.button) this.button.setActive(false);
};

Menu.prototype.showSubMenu = function (item, row) {
    if (this.openSubMenu == item.subMenu) return;
    if (this.openSubMenu) this.openSubMenu.hide();
    if (!item.subMenu) return;
    this.openSubMenu = item.subMenu;
    item.subMenu.parentMenu = this;
    item.subMenu.showAt(posLib.getLeft(row) + posLib.getWidth(row), posLib.getTop(row));
};

Menu.closeAll = function () {
    while (Menu.openMenus.length > 0) Menu.openMenus[0].hide();
};

document.addEventListener("mousedown", function () {
    Menu.closeAll();
});
window.addEventListener("blur", function () {
    Menu.closeAll();
});

/** Shows a context menu of the items at the mouse. */
function showMenu(items) {
    var m = new Menu();
    for (var i = 0; i < items.length; i++) m.add(items[i]);
    var e = window.event;
    e.cancelBubble = true;
    m.invalidate();
    m.show(e.screenX, e.screenY);
    e.returnValue = false;
}


function MenuItem(text, action, icon, subMenu) {
    this.text = text;
    this.action = action;
    this.icon = icon;
    this.subMenu = subMenu;
}
MenuItem.prototype.target = null;
MenuItem.prototype.disabled = false;
MenuItem.prototype.visible = true;

MenuItem.prototype.create = function (menu) {
    var item = this;
    var row = document.createElement("div");
    row.className = "menu-item" + (this.disabled ? " disabled" : "") + (this.checked ? " checked" : "");
    if (!this.visible) row.style.display = "none";
    row.innerHTML = "<span class='menu-icon'>" + (this.icon ? "<img src='" + this.icon + "'>" : "") + "</span>"
        + "<span class='menu-text'>" + this.text + "</span>"
        + "<span class='menu-arrow'>" + (this.subMenu ? "&#9656;" : "") + "</span>";
    var timer = null;
    row.onmouseover = function () {
        row.className += " hover";
        if (!menu.mouseHoverDisabled && !item.disabled) {
            timer = window.setTimeout(function () {
                menu.showSubMenu(item, row);
            }, menu.showTimeout);
        }
    };
    row.onmouseout = function () {
        row.className = row.className.replace(/ hover/g, "");
        window.clearTimeout(timer);
    };
    row.onclick = function () {
        if (item.disabled) return;
        if (item.subMenu) {
            menu.showSubMenu(item, row);
        } else {
            Menu.closeAll();
            item.dispatch();
        }
    };
    return row;
};

MenuItem.prototype.dispatch = function () {
    if (typeof this.action == "function") {
        this.action();
    } else if (this.action) {
        window.open(this.action, this.target || "_self");
    }
};


function MenuSeparator() {
}
MenuSeparator.prototype = new MenuItem("");
MenuSeparator.prototype.create = function () {
    var row = document.createElement("div");
    row.className = "menu-separator";
    return row;
};


function CheckBoxMenuItem(text, checked, action, subMenu) {
    this.text = text;
    this.checked = checked;
    this.action = action;
    this.subMenu = subMenu;
}
CheckBoxMenuItem.prototype = new MenuItem("");
CheckBoxMenuItem.prototype.dispatch = function () {
    this.checked = !this.checked;
    if (this.parentMenu) this.parentMenu.invalidate();
    MenuItem.prototype.dispatch.call(this);
};
CheckBoxMenuItem.prototype.create = function (menu) {
    this.parentMenu = menu;
    return MenuItem.prototype.create.call(this, menu);
};


function MenuBar() {
    this.buttons = [];
}

MenuBar.prototype.add = function (button) {
    this.buttons.push(button);
    button.menuBar = this;
    return button;
};

/** Writes the bar where the script runs. */
MenuBar.prototype.write = function () {
    var id = "menubar" + new Date().valueOf();
    document.write("<div class='menu-bar' id='" + id + "'></div>");
    var bar = document.getElementById(id);
    for (var i = 0; i < this.buttons.length; i++) {
        bar.appendChild(this.buttons[i].create());
    }
};

MenuBar.prototype.openButton = null;


function MenuButton(text, subMenu) {
    this.text = text;
    this.subMenu = subMenu;
}

MenuButton.prototype.create = function () {
    var button = this;
    var span = document.createElement("span");
    span.className = "menu-button";
    span.innerHTML = this.text;
    span.onmousedown = function (e) {
        e.stopPropagation();
        if (button.menuBar.openButton == button) {
            Menu.closeAll();
        } else {
            button.open();
        }
    };
    span.onmouseover = function () {
        var open = button.menuBar.openButton;
        if (open && open != button) button.open();
    };
    this.element = span;
    return span;
};

MenuButton.prototype.open = function () {
    Menu.closeAll();
    if (!this.subMenu) return;
    this.subMenu.button = this;
    this.setActive(true);
    this.subMenu.showAt(posLib.getLeft(this.element), posLib.getTop(this.element) + posLib.getHeight(this.element));
};

MenuButton.prototype.setActive = function (active) {
    this.element.className = "menu-button" + (active ? " active" : "");
    this.menuBar.openButton = active ? this : null;
};
