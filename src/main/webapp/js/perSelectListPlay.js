/*
 * perSelectListPlay.js: moving entries between the two lists of a page (available and chosen).
 * An entry of value -1 is a list's heading: it stays where it is.
 */

function isListHeading(option) {
    return option.value == "-1";
}

function hasOptionValue(list, value) {
    for (var i = 0; i < list.options.length; i++) {
        if (list.options[i].value == value) return true;
    }
    return false;
}

// Copies the selected entries of src to dst, each once.
function copyOptionHorizUnique(src, dst) {
    for (var i = 0; i < src.options.length; i++) {
        var o = src.options[i];
        if (o.selected && !isListHeading(o) && !hasOptionValue(dst, o.value)) {
            dst.options[dst.options.length] = new Option(o.text, o.value);
        }
    }
}

function removeMultipleSelectedOption(list) {
    for (var i = list.options.length - 1; i >= 0; i--) {
        if (list.options[i].selected && !isListHeading(list.options[i])) list.options[i] = null;
    }
}

// Moves the selected entries of src to the end of dst.
function moveSelection(src, dst) {
    copyOptionHorizUnique(src, dst);
    removeMultipleSelectedOption(src);
}

function removeAll(list) {
    for (var i = list.options.length - 1; i >= 0; i--) {
        if (!isListHeading(list.options[i])) list.options[i] = null;
    }
}
