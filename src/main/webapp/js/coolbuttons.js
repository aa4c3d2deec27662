/*
 * coolbuttons.js: the flat "cool" buttons of the pages' toolbars (elements of class coolButton,
 * sized by the pages' own style): raised under the mouse, sunk while pressed, flat when disabled.
 * tools.js's doInitialStuff readies them when the page has loaded.
 */
function initCoolButtons(root) {
    var buttons = root.getElementsByClassName("coolButton");
    for (var i = 0; i < buttons.length; i++) {
        var b = buttons[i];
        b.style.border = "1px solid transparent";
        b.onmouseover = function () {
            if (!this.disabled) this.style.borderColor = "#ffffff #808080 #808080 #ffffff";
        };
        b.onmouseout = function () {
            this.style.borderColor = "transparent";
        };
        b.onmousedown = function () {
            if (!this.disabled) this.style.borderColor = "#808080 #ffffff #ffffff #808080";
        };
        b.onmouseup = b.onmouseover;
    }
}
