/*
 * dockbar.js: docks the page's toolbar (the element of id "toolbar") where the user keeps it: at
 * the top, where the page writes it, or at the bottom of the page (toolbarPos, from the user's
 * settings, written by UtilBean.getToolbarPos). tools.js's doInitialStuff calls it on load.
 */
function dockToolbar() {
    var bar = document.getElementById("toolbar");
    if (bar && window.toolbarPos == "bottom") document.body.appendChild(bar);
}
