/*
 * attrOptions.js: what the items of an attribute's options menu (AttrOptions.showMenu of
 * /veltero/renderingutils.jsp) call on the entry screens that load it beside that menu.
 */

// The function of that name of this window, else of a window above it or of its opener.
function getFunctionByName(name) {
    for (var w = window; w; w = w == w.parent ? w.opener : w.parent) {
        if (typeof w[name] == "function") return w[name];
    }
    return null;
}

// The form field of that id or name.
function getElement(name) {
    return document.getElementById(name) || document.getElementsByName(name)[0] || null;
}

// Opens the help of an attribute: a URL as it is, else its help text in a small window.
function popup_help_text_url(help, field) {
    if (/^(https?:\/\/|\/)/.test(help)) return openTrigoPopupWin(help, 300, 430);
    var w = openTrigoPopupWin("", 300, 430);
    var p = w.document.createElement("p");
    p.textContent = help;
    w.document.title = "Help";
    w.document.body.appendChild(p);
    return w;
}

// Opens the spelling dialog on a form field; what it changes goes back into the field.
function spellCheckFormInput(field) {
    if (!field) return;
    window.showModalDialog("/spell/spell_checker.jsp", field, "dialogHeight:300px; dialogWidth:430px; resizable:yes; status:no");
}
