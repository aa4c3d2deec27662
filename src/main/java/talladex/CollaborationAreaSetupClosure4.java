/*
 * Builds an inline JavaScript event handler that selects a radio button, naming it by a script
 * handle given at construction.
 */
package talladex;

import austin.web.webobjects.JSEventHandler;

class CollaborationAreaSetupClosure4 extends JSEventHandler {
    private final String radioCtrl1HandleName;

    private final collaboration_area_setup setup;

    CollaborationAreaSetupClosure4(collaboration_area_setup setup, String string) {
        this.setup = setup;
        this.radioCtrl1HandleName = string;
    }

    public void render(StringBuffer out) {
        // A handle of r1 appends r1.checked = true; so the handle must name an element reachable
        // from page script.
        out.append(new StringBuffer().append(this.radioCtrl1HandleName).append(".checked = true;").toString());
    }
}
