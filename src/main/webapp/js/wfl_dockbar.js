/* wfl_dockbar.js: the toolbar of the workflow diagram editor; its handle moves it to the top or
   the bottom of the window. */
function wfl_toggle_toolbar()
{
    var bar = document.getElementById('toolbar');
    if (bar == null) return;
    var top = bar.parentNode.firstChild == bar;
    bar.parentNode.insertBefore(bar, top ? null : bar.parentNode.firstChild);
}

window.addEventListener('load', function () {
    var handle = document.getElementById('handle');
    if (handle != null) handle.onclick = wfl_toggle_toolbar;
});
