/*
 * Builds an inline JavaScript event handler that passes the firing element's current value to a
 * script function named at construction.
 */
package talladex;

import austin.web.webobjects.JSEventHandler;

class CollaborationAreaSetupClosure3 extends JSEventHandler {
    private final String containerCtrlStaticPopulateJsName;

    private final collaboration_area_setup setup;

    CollaborationAreaSetupClosure3(collaboration_area_setup setup, String string) {
        this.setup = setup;
        this.containerCtrlStaticPopulateJsName = string;
    }

    public void render(StringBuffer out) {
        // A name of fill appends fill(this.value); the name is added as is, without quoting or a
        // separator.
        out.append(new StringBuffer().append(this.containerCtrlStaticPopulateJsName).append("(this.value);").toString());
    }
}
