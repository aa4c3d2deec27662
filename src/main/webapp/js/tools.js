/*
 * tools.js: the helpers every page loads first: browser flags, the time of the last request to the
 * server (for the session-reset prompt), popup windows, frames and the form checks of the pages.
 * The form checks return "" when the field is right, else one "- ..." line for showFormError.
 */

// Browser flags. The pages were written for IE; the login page tells older IEs they are not allowed.
var browserAgent = navigator.userAgent;
var IE4 = browserAgent.indexOf("MSIE") != -1 || browserAgent.indexOf("Trident/") != -1;
var browserVersion = IE4 ? parseFloat(browserAgent.replace(/.*(MSIE |rv:)/, "")) : parseFloat(navigator.appVersion);
var browserName = "using " + (IE4 ? "Internet Explorer " + browserVersion : browserAgent.replace(/.*\) /, ""));
var bLoginAllowed = !IE4 || browserVersion >= 6;

// window.createPopup is IE-only: a stand-in popup, an iframe laid over the page, as the main
// frame's splash screen uses it (document, show(x, y, width, height, element), hide()). Like IE's,
// it closes on a click elsewhere in the page. Like IE's, it is not one of window.frames (the pages
// count on top.frames[0]...): the iframe stands in a shadow root, whose frames the window does not list.
if (!window.createPopup) {
    window.createPopup = function () {
        var frame = document.createElement("iframe");
        frame.frameBorder = 0;
        frame.style.cssText = "position:absolute; display:none; z-index:1000; border:0";
        var host = document.createElement("span");
        (document.body || document.documentElement).appendChild(host);
        host.attachShadow({mode: "open"}).appendChild(frame);
        var popup = {
            document: frame.contentWindow.document,
            isOpen: false,
            show: function (x, y, width, height, element) {
                var box = element ? element.getBoundingClientRect() : {left: 0, top: 0};
                frame.style.left = (box.left + window.pageXOffset + x) + "px";
                frame.style.top = (box.top + window.pageYOffset + y) + "px";
                frame.style.width = width + "px";
                frame.style.height = height + "px";
                frame.style.display = "block";
                this.isOpen = true;
            },
            hide: function () {
                frame.style.display = "none";
                this.isOpen = false;
            }
        };
        document.addEventListener("mousedown", function () {
            popup.hide();
        });
        return popup;
    };
}

// window.showModalDialog and showModelessDialog are IE-only: stand-ins that open the dialog in a popup
// window of the features' dialogWidth/dialogHeight and hand it the arguments as its window.dialogArguments
// (set on the new window before its page loads, and again on each page it loads). The modeless one
// returns the dialog window, as IE's does. The modal one cannot wait for the dialog to close, so it gives
// back no returnValue: the pages take the dialog's result through what they hand it (the fields of
// cat_browse_select_popup's form handles, the spelling dialog's field).
if (!window.showModalDialog) {
    window.showModelessDialog = function (url, args, features) {
        var size = function (name) {
            var m = new RegExp(name + "\\s*:\\s*(\\d+)", "i").exec(features || "");
            return m ? parseInt(m[1]) : null;
        };
        var dialog = openTrigoPopupWin(url, size("dialogHeight"), size("dialogWidth"));
        if (dialog) dialog.dialogArguments = args;
        (window.openDialogs = window.openDialogs || []).push({window: dialog, args: args});
        return dialog;
    };
    window.showModalDialog = function (url, args, features) {
        showModelessDialog(url, args, features);
    };
}
// a dialog whose page posts back to itself gets its arguments again from the window that opened it
if (!window.dialogArguments && window.opener && window.opener.openDialogs) {
    for (var d = 0; d < window.opener.openDialogs.length; d++) {
        if (window.opener.openDialogs[d].window == window) window.dialogArguments = window.opener.openDialogs[d].args;
    }
}

// The time of the last request to the server, kept in the top window so that all frames share it.
function setLastPostTime() {
    top.trigoLastPostTime = new Date().valueOf();
}

function getLastPostTime() {
    return top.trigoLastPostTime || new Date().valueOf();
}

// Opens url in a new popup window of the given size and place (centred by default).
function openTrigoPopupWin(url, height, width, top, left) {
    height = height || 600;
    width = width || 800;
    if (top == null) top = (screen.availHeight - height) / 2;
    if (left == null) left = (screen.availWidth - width) / 2;
    return window.open(url, "", "height=" + height + ",width=" + width + ",top=" + top + ",left=" + left
        + ",resizable=yes,scrollbars=yes,status=yes");
}

// The body's onload: docks the page's toolbar and readies its cool buttons where the page loads them.
function doInitialStuff() {
    if (window.dockToolbar) dockToolbar();
    if (window.initCoolButtons) initCoolButtons(document.body);
}

// The frame of that name anywhere under the top window, or null.
function getFrame(name, win) {
    win = win || top;
    if (win.name == name) return win;
    for (var i = 0; i < win.frames.length; i++) {
        var found = getFrame(name, win.frames[i]);
        if (found) return found;
    }
    return null;
}

function showError(msg) {
    alert(msg);
}

function showFormError(s) {
    alert("Please correct the following:\n\n" + s);
}

function isBlank(field) {
    return !field || trimSpaces(field.value) == "";
}

function trimSpaces(s) {
    return String(s).replace(/^\s+|\s+$/g, "");
}

// A value is required.
function checkText(field, name) {
    return isBlank(field) ? "- The " + name + " must not be empty.\n" : "";
}

// A value is required and must not hold any of the invalid characters (quotes and < > by default).
function checkInvalidString(field, name, invalidChars) {
    var s = checkText(field, name);
    if (s != "") return s;
    invalidChars = invalidChars || "\"'<>";
    for (var i = 0; i < field.value.length; i++) {
        if (invalidChars.indexOf(field.value.charAt(i)) != -1) {
            return "- The " + name + " must not contain any of " + invalidChars + "\n";
        }
    }
    return "";
}

// A value is required, starting with one of firstChars, the rest all of allowedChars.
function checkRegularString(field, name, firstChars, allowedChars) {
    var s = checkText(field, name);
    if (s != "") return s;
    var v = trimSpaces(field.value);
    for (var i = 0; i < v.length; i++) {
        if ((i == 0 ? firstChars : allowedChars).indexOf(v.charAt(i)) == -1) {
            return "- The " + name + " may hold only the characters " + allowedChars + "\n";
        }
    }
    return "";
}

// The date field <name>_date of a date control (day-month-year, as 01-JAN-2000, or any form the
// browser reads); an empty one is right.
function checkDate(f, name, suffix, label) {
    var field = f.elements[name + "_date" + (suffix || "")] || f.elements[name];
    if (isBlank(field)) return "";
    var v = trimSpaces(field.value);
    return isNaN(Date.parse(v)) && isNaN(Date.parse(v.replace(/-/g, " "))) ? "- The " + label + " is not a date.\n" : "";
}

function checkNonEmptyDate(f, name, suffix, label) {
    var field = f.elements[name + "_date" + (suffix || "")] || f.elements[name];
    return isBlank(field) ? "- The " + label + " must not be empty.\n" : checkDate(f, name, suffix, label);
}

// The selected option of a list (value and text empty when none is).
function getSelectedValue(select) {
    return select.selectedIndex >= 0 ? select.options[select.selectedIndex] : {value: "", text: ""};
}

// The checked radio button of a group (one button or several), or null.
function get_selected_radio(radios) {
    if (!radios) return null;
    var n = getLength(radios);
    for (var i = 0; i < n; i++) {
        if (getObject(radios, n, i).checked) return getObject(radios, n, i);
    }
    return null;
}

// A form field of a name may be one element or several: their count, and the i-th.
function getLength(fields) {
    return fields.length != null && !fields.options ? fields.length : 1;
}

function getObject(fields, length, i) {
    return fields.length != null && !fields.options ? fields[i] : fields;
}

function set_all_checkboxes(boxes, checked) {
    if (!boxes) return;
    for (var i = 0, n = getLength(boxes); i < n; i++) getObject(boxes, n, i).checked = checked;
}

function isAtLeastOneCheckBoxChecked(boxes) {
    if (!boxes) return false;
    for (var i = 0, n = getLength(boxes); i < n; i++) {
        if (getObject(boxes, n, i).checked) return true;
    }
    return false;
}

function required_checkbox_validator(boxes, msg) {
    return isAtLeastOneCheckBoxChecked(boxes) ? "" : "- " + msg + "\n";
}

function checkAtLeastOneCheckBoxIsCheckedOrPopError(boxes, msg) {
    if (isAtLeastOneCheckBoxChecked(boxes)) return true;
    showError(msg);
    return false;
}

// Lists of ids joined by "|", as the pages send them.
function addToDelimited(list, id) {
    if (existsInDelimited(list, id)) return list;
    return list ? list + "|" + id : "" + id;
}

function deleteFromDelimited(list, id) {
    var ids = list ? String(list).split("|") : [];
    for (var i = ids.length - 1; i >= 0; i--) {
        if (ids[i] == id || ids[i] == "") ids.splice(i, 1);
    }
    return ids.join("|");
}

function existsInDelimited(list, id) {
    var ids = list ? String(list).split("|") : [];
    for (var i = 0; i < ids.length; i++) {
        if (ids[i] == id) return true;
    }
    return false;
}

// A value put into a back link (a URL parameter).
function encodeForBackLink(value) {
    return encodeURIComponent(value);
}

function SelectInputCtrl_selectAllOptions(select) {
    for (var i = 0; i < select.options.length; i++) select.options[i].selected = true;
}

function SelectInputCtrl_clearAllOptions(select) {
    for (var i = 0; i < select.options.length; i++) select.options[i].selected = false;
}

function anyOptionsSelected(select) {
    for (var i = 0; i < select.options.length; i++) {
        if (select.options[i].selected) return true;
    }
    return false;
}

// Fills the list dst with the entries of values[<value selected in src>]: "text#value" strings
// joined by "|".
function changeDropDownValues(src, dst, values) {
    var entries = values[getSelectedValue(src).value] ? values[getSelectedValue(src).value].split("|") : [];
    dst.options.length = 0;
    for (var i = 0; i < entries.length; i++) {
        var pair = entries[i].split("#");
        dst.options[i] = new Option(pair[0], pair[1]);
    }
}
