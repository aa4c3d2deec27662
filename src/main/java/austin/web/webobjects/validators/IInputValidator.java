package austin.web.webobjects.validators;

/**
 * A check of an input control's value on the client. render writes a JavaScript function
 * expression, such as {@code function () { return ...; }}, returning the error text followed by a
 * line break, or '' when the value is fine.
 */
public interface IInputValidator {
    /**
     * Appends to out, and what it writes must work as an expression, because ConditionalValidator
     * calls it inline.
     */
    void render(StringBuffer out);
}
