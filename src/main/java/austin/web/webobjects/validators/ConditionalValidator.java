/*
 * Wraps another validator's function so that it runs only while the condition control is checked.
 */
package austin.web.webobjects.validators;

import austin.web.webobjects.controls.InputCtrl;

/** Applies a validator only while a checkbox or radio button is checked. */
public class ConditionalValidator implements IInputValidator {

    private final InputCtrl condition;
    private final IInputValidator validator;

    public ConditionalValidator(InputCtrl condition, IInputValidator validator) {
        this.condition = condition;
        this.validator = validator;
    }

    public void render(StringBuffer out) {
        // An unchecked condition returns '' at once; otherwise the inner function expression is
        // parenthesized, called, and its result returned.
        out.append("function () { if (!").append(condition.getJSHandle()).append(".checked) return ''; return (");
        validator.render(out);
        out.append(")(); }");
    }
}
