/* poslib.js: where an element is on the page, for placing the menus of menu4.js. */
var posLib = {
    getLeft: function (el) {
        return el.getBoundingClientRect().left + window.pageXOffset;
    },
    getTop: function (el) {
        return el.getBoundingClientRect().top + window.pageYOffset;
    },
    getWidth: function (el) {
        return el.offsetWidth;
    },
    getHeight: function (el) {
        return el.offsetHeight;
    }
};
