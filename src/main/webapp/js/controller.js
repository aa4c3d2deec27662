/* controller.js: the main frame's controller object (utils/trigoMain.jsp makes one, as
   "controller", before it builds the menu bar); the pages call no member of it. */
function Controller() {
}
