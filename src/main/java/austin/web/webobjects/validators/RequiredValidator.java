/*
 * Writes a client-side check that one control is not left empty.
 */
package austin.web.webobjects.validators;

import austin.util.StringUtils;
import austin.web.webobjects.controls.InputCtrl;

/** Fails when the control is left empty. */
public class RequiredValidator implements IInputValidator {

    private final InputCtrl ctrl;
    private final String msg;

    public RequiredValidator(InputCtrl ctrl, String msg) {
        this.ctrl = ctrl;
        this.msg = msg;
    }

    public void render(StringBuffer out) {
        // A null value counts as empty and spaces at both ends are trimmed, so all-blank input
        // fails with the JavaScript-escaped message and a line break.
        out.append("function () { var c = ").append(ctrl.getJSHandle())
            .append("; var v = (c.value == null ? '' : '' + c.value).replace(/^\\s+|\\s+$/g, ''); return v == '' ? '")
            .append(StringUtils.escapeForJS(msg)).append("\\n' : ''; }");
    }
}
