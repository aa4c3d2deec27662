/*
 * Writes a client-side type check of one control's value, run as a function expression.
 */
package austin.web.webobjects.validators;

import austin.enum_.gen.BasicTypeEnum;
import austin.util.StringUtils;
import austin.web.webobjects.controls.InputCtrl;

/** Fails when a non-empty value is not of the type: a number for NUMBER (any text otherwise). */
public class TypeValidator implements IInputValidator {

    private final InputCtrl ctrl;
    private final BasicTypeEnum type;
    private final String msg;

    public TypeValidator(InputCtrl ctrl, BasicTypeEnum type, String msg) {
        this.ctrl = ctrl;
        this.type = type;
        this.msg = msg;
    }

    public void render(StringBuffer out) {
        out.append("function () { var v = '' + ").append(ctrl.getJSHandle()).append(".value; ");
        // Only NUMBER_ENUM adds a test: an empty value passes, and text that Number cannot read,
        // such as 12a, fails. Every other type renders a function that returns ''.
        if (type == BasicTypeEnum.NUMBER_ENUM) {
            out.append("if (v != '' && isNaN(Number(v))) return '").append(StringUtils.escapeForJS(msg)).append("\\n'; ");
        }
        out.append("return ''; }");
    }
}
