/* entrynodewidget.js: the boxes of the item and category entry page that fold away. */

// Shows or hides the box divId; the image turns to "maximize" or "minimize", and the form field
// stateField (if given) keeps "visible" or "invisible" for the next request.
function catstuffToggle(img, divId, stateField) {
    var div = document.getElementById(divId);
    var show = div.style.display == "none";
    div.style.display = show ? "" : "none";
    img.src = img.src.replace(show ? "maximize" : "minimize", show ? "minimize" : "maximize");
    img.alt = img.alt.replace(show ? "Show" : "Hide", show ? "Hide" : "Show");
    if (stateField) {
        var fields = document.getElementsByName(stateField);
        for (var i = 0; i < fields.length; i++) fields[i].value = show ? "visible" : "invisible";
    }
}

// Puts the cursor in the first field of the form that can take it.
function gotoFirstNonHiddenElement(form) {
    for (var i = 0; form && i < form.elements.length; i++) {
        var e = form.elements[i];
        if (e.type != "hidden" && !e.disabled && e.offsetParent != null && e.focus) {
            e.focus();
            return;
        }
    }
}
