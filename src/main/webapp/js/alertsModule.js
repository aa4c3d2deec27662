/*
 * alertsModule.js: the left pane's Alerts module: the counts of the user's alerts by group and level,
 * from /utils/alertsServer.jsp (loaded in a hidden frame, which hands its table to setContent);
 * a count opens those alerts in the right frame.
 */
function AlertsModule(id) {
    AlertsModule.instance = this;
    this.id = id;
    this.TYPE = "ALERTS";
}
AlertsModule.prototype = new Module();

AlertsModule.prototype.getTitle = function () {
    return GENERAL_INFO_ALERTS_JS;
};

AlertsModule.prototype.getMoniker = function () {
    return "Alerts";
};

AlertsModule.prototype.toString = function () {
    return "<iframe name='iframe_alerts_server' height=0 width=0 style='display:none'></iframe>"
        + "<div id='alerts_main_div'>" + GENERAL_INFO_LOADING_JS + "</div>"
        + "<a href='javascript:AlertsModule.instance.refresh()'><img border=0 alt=\"" + GENERAL_INFO_REFRESH_JS
        + "\" src=\"/locales/en_US/images/newlook/refresh.png\"></a>";
};

AlertsModule.prototype.setContent = function (content) {
    document.getElementById("alerts_main_div").innerHTML = content;
};

AlertsModule.prototype.refresh = function () {
    window.open("/utils/alertsServer.jsp", "iframe_alerts_server");
};

/** Shows the alerts of a level (ERR, INF, ACT) and group in the right frame. */
AlertsModule.prototype.preview = function (level, grouping) {
    openInRightPane("/alerts/alerts_display.jsp?alert_level=" + encodeURIComponent(level)
        + "&alert_group_id=" + encodeURIComponent(grouping));
};
