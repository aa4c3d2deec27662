/*
 * Emits a fixed inline JavaScript handler that calls setup_display_choice and returns false,
 * cancelling the browser's default action for the event.
 */
package talladex;

import austin.web.webobjects.JSEventHandler;

class CollaborationConsoleClosure3 extends JSEventHandler {
    private final collaboration_console console;

    CollaborationConsoleClosure3(collaboration_console console) {
        this.console = console;
    }

    public void render(StringBuffer out) {
        out.append("setup_display_choice(); return false;");
    }
}
