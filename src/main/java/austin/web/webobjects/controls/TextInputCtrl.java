/*
 * Renders a text input, or a text area when that is allowed and the value is longer than the
 * field's length. The value is HTML-escaped in both forms.
 */
package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;

/** A text field; with setTextAreaAllowed a long value shows in a text area. */
public class TextInputCtrl extends InputCtrl {

    /**
     * The visible width: the input's size or the text area's columns, and also the length a value
     * must exceed before it switches to a text area.
     */
    private int length;
    /**
     * A value of zero or less leaves out the maxlength attribute, as the default of -1 does.
     */
    private int maxLength = -1;
    private boolean textAreaAllowed;

    public TextInputCtrl(AustinContext ctx, String name, String value) {
        this(ctx, name, value, 40);
    }

    public TextInputCtrl(AustinContext ctx, String name, String value, int length) {
        super(ctx, name);
        this.length = length;
        if (value != null) setValue(value);
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Shows the field as a text area when its value is longer than the field. */
    public void setTextAreaAllowed(boolean allowed) {
        textAreaAllowed = allowed;
    }

    protected void render(StringBuffer out) {
        String v = StringUtils.escapeForHTML(getValue());
        // Rows grow with the value, up to 10: a 130-character value in a 40-wide field gets
        // 130/40+1 = 4 rows. Math.max keeps a zero length from dividing by zero.
        if (textAreaAllowed && getValue().length() > length) {
            out.append("<textarea class='form'").append(attributes()).append(" cols=").append(length).append(" rows=")
                .append(Math.min(10, getValue().length() / Math.max(1, length) + 1)).append('>').append(v).append("</textarea>");
            return;
        }
        out.append("<input class='form' type=text").append(attributes()).append(" size=").append(length);
        if (maxLength > 0) out.append(" maxlength=").append(maxLength);
        out.append(" value='").append(v).append("'>");
    }
}
