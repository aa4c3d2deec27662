/*
 * An input control for a checkbox with a fixed value and a checked flag. populate recomputes the
 * flag from a request; getValue reports the value only while the box is checked, and render writes
 * the tag.
 */
package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/** A checkbox posting its value when checked. */
public class CheckboxInputCtrl extends InputCtrl {

    protected final String value;
    protected boolean checked;

    public CheckboxInputCtrl(AustinContext ctx, String name, String value, boolean checked) {
        super(ctx, name);
        this.value = value;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * For example, with value "1", this returns "1" when checked and "" otherwise, so an unchecked
     * box reads as an empty control.
     */
    public String getValue() {
        return checked ? value : "";
    }

    /** Checked when the request posts this control's value under its name. */
    public void populate(ServletRequest request) {
        String[] v = request.getParameterValues(name);
        // The flag is reset first because a browser posts nothing for an unchecked box. Without
        // this reset, a box checked earlier would stay checked.
        checked = false;
        if (v != null) {
            // The box is checked if any posted value under the name equals its own. With value
            // "1", both "x=1" and "x=2&x=1" check it, while "x=2" or no "x" leave it unchecked.
            for (int i = 0; i < v.length; i++) if (value.equals(v[i])) checked = true;
        }
    }

    protected String type() {
        return "checkbox";
    }

    protected void render(StringBuffer out) {
        // Only the value is escaped here; the name and the other attributes come already built
        // from attributes().
        out.append("<input type=").append(type()).append(attributes()).append(" value='").append(StringUtils.escapeForHTML(value))
            .append("'").append(checked ? " checked" : "").append('>');
    }
}
