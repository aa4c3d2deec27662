/*
 * Renders the body of a JavaScript change handler for the step type control. Each kind of
 * restriction becomes one statement that tests the selected value, this.value, against a list of
 * type values and sets the named control's disabled flag from the result. The control fields hold
 * JavaScript expressions for page controls and are copied into the script as given, while the type
 * values are escaped for JavaScript inside in(). The constructor stores its arguments field by
 * field, except that the six deadline controls are gathered into one array.
 */
package talladex;

import austin.util.StringUtils;
import austin.web.webobjects.JSEventHandler;

/**
 * When the step type changes: disables the controls the type does not allow (adding exit values,
 * performers, importing, recategorizing, reserving, attributes, the deadline), enables the others,
 * and ticks "reserve to edit" for the types that require it.
 */
class WorkflowStepSetupClosure3 extends JSEventHandler {
    private final workflow_step_setup setup;
    private final String[] noAddExitValues;
    private final String addExitValueCtrl;
    private final String[] noPerformers;
    private final String performersCtrl;
    private final String[] noAddEntries;
    private final String addEntriesCtrl;
    private final String[] noRecategorize;
    private final String recategorizeCtrl;
    private final String[] noReserve;
    private final String reserveCtrl;
    private final String[] reserveRequired;
    private final String[] noNodes;
    private final String attrGroupsCtrl;
    private final String[] noDeadline;
    private final String[] deadlineCtrls;

    WorkflowStepSetupClosure3(workflow_step_setup setup, String[] addNewExitValues, String addExitValueCtrl, String[] noPerformers,
                              String performersCtrl, String[] noAddEntries, String addEntriesCtrl, String[] noRecategorize,
                              String recategorizeCtrl, String[] noReserve, String reserveCtrl, String[] reserveRequired,
                              String[] noNodes, String attrGroupsCtrl, String[] noDeadline, String dateRadio, String durationRadio,
                              String noneRadio, String date, String duration, String durationType) {
        this.setup = setup;
        this.noAddExitValues = addNewExitValues;
        this.addExitValueCtrl = addExitValueCtrl;
        this.noPerformers = noPerformers;
        this.performersCtrl = performersCtrl;
        this.noAddEntries = noAddEntries;
        this.addEntriesCtrl = addEntriesCtrl;
        this.noRecategorize = noRecategorize;
        this.recategorizeCtrl = recategorizeCtrl;
        this.noReserve = noReserve;
        this.reserveCtrl = reserveCtrl;
        this.reserveRequired = reserveRequired;
        this.noNodes = noNodes;
        this.attrGroupsCtrl = attrGroupsCtrl;
        this.noDeadline = noDeadline;
        this.deadlineCtrls = new String[] {dateRadio, durationRadio, noneRadio, date, duration, durationType};
    }

    /**
     * Makes the test a search in one colon-bounded string. Types A and B give
     * (':A:B::').indexOf(':' + this.value + ':') >= 0, which is true for "B" but not for "AB",
     * because the value is searched with a colon on each side.
     */
    private static String in(String[] types) {
        StringBuffer b = new StringBuffer("(':");
        for (String t : types) b.append(StringUtils.escapeForJS(t)).append(':');
        return b.append(":').indexOf(':' + this.value + ':') >= 0").toString();
    }

    public void render(StringBuffer out) {
        // the types that may add exit values come as a list of those that may: the control is off for the others
        out.append(addExitValueCtrl).append(".disabled = !(").append(in(noAddExitValues)).append("); ");
        out.append(performersCtrl).append(".disabled = ").append(in(noPerformers)).append("; ");
        out.append(addEntriesCtrl).append(".disabled = ").append(in(noAddEntries)).append("; ");
        out.append(recategorizeCtrl).append(".disabled = ").append(in(noRecategorize)).append("; ");
        out.append(reserveCtrl).append(".disabled = ").append(in(noReserve)).append("; ");
        // This only ever ticks the reserve box; moving from a required type to another leaves it
        // ticked.
        out.append("if (").append(in(reserveRequired)).append(") ").append(reserveCtrl).append(".checked = true; ");
        out.append(attrGroupsCtrl).append(".disabled = ").append(in(noNodes)).append("; ");
        // All six deadline controls follow the same noDeadline list.
        for (String c : deadlineCtrls) out.append(c).append(".disabled = ").append(in(noDeadline)).append("; ");
    }
}
