package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.validators.IInputValidator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

/**
 * The base of the input controls: a named HTML input with values, JavaScript event handlers and
 * client-side validators, shown by toString. A subclass writes its tag in render, using
 * {@code attributes()} for the name, the disabled flag, the width, the extra properties and the
 * event handlers; it reads its values from a request in populate.
 */
public abstract class InputCtrl {

    /**
     * These constants index EVENTS and handlers, so their values must follow the order of EVENTS.
     */
    public static final int ONCHANGE = 0;
    public static final int ONDBLCLICK = 1;
    public static final int ONKEYUP = 2;
    public static final int ONCLICK = 3;

    private static final String[] EVENTS = {"onchange", "ondblclick", "onkeyup", "onclick"};

    protected final AustinContext ctx;
    protected final String name;
    protected List<String> values = new ArrayList<String>();
    private Form form;
    private boolean disabled;
    private String width;
    private final List<String[]> properties = new ArrayList<String[]>();
    private final List<JSEventHandler>[] handlers;
    private final List<IInputValidator> validators = new ArrayList<IInputValidator>();

    protected InputCtrl(AustinContext ctx, String name) {
        this.ctx = ctx;
        this.name = name;
        // Java cannot create an array of List<JSEventHandler>, so a raw array is made and each
        // slot gets its own list.
        handlers = new List[EVENTS.length];
        for (int i = 0; i < handlers.length; i++) handlers[i] = new ArrayList<JSEventHandler>();
    }

    public String getName() {
        return name;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public Form getForm() {
        return form;
    }

    /** The JavaScript expression of the control's element. */
    public String getJSHandle() {
        // Without a form the handle is the first element of that name in the document; with one it
        // goes through the form's name at the time of the call.
        return form == null ? "document.getElementsByName('" + name + "')[0]" : "document." + form.getName() + "." + name;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** The width of the control as a CSS length ("300px"). */
    public void setWidth(String width) {
        this.width = width;
    }

    /** An extra attribute of the control's tag. */
    public void setProperty(String name, String value) {
        properties.add(new String[] {name, value});
    }

    /** Runs the handler on an event: ONCHANGE, ONDBLCLICK, ONKEYUP or ONCLICK. */
    public void addJSEventHandler(int event, JSEventHandler handler) {
        // event must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        handlers[event].add(handler);
    }

    public void addValidator(IInputValidator validator) {
        validators.add(validator);
    }

    public List<IInputValidator> getValidators() {
        return validators;
    }

    /** The first validator of the control, or null. */
    public IInputValidator getCtrlValidator() {
        // Only the first validator; Form.getJSValidationCode runs all of getValidators.
        return validators.isEmpty() ? null : validators.get(0);
    }

    /** Sets the control's values. */
    public void init(String[] values) {
        // A fresh list replaces the old one; null entries are dropped, and a null array leaves the
        // control empty.
        this.values = new ArrayList<String>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) if (values[i] != null) this.values.add(values[i]);
        }
    }

    /** Takes the values of the request's parameter of the control's name, if it has one. */
    public void populate(ServletRequest request) {
        String[] v = request.getParameterValues(name);
        // The current values are kept when the parameter is absent.
        if (v != null) init(v);
    }

    public String[] getValues() {
        return values.toArray(new String[0]);
    }

    public String getValue() {
        return values.isEmpty() ? "" : values.get(0);
    }

    public void setValue(String value) {
        init(new String[] {value});
    }

    public boolean isEmpty() {
        // A blank value counts as empty: "  " is empty.
        return getValue().trim().length() == 0;
    }

    /** The common attributes of the control's tag, with a leading space. */
    protected String attributes() {
        StringBuffer b = new StringBuffer(" name='").append(StringUtils.escapeForHTML(name)).append("'");
        if (disabled) b.append(" disabled");
        // Spaces are removed from the width, so "300 px" becomes "300px".
        if (width != null) b.append(" style='width:").append(StringUtils.escapeForHTML(width.replace(" ", ""))).append("'");
        for (String[] p : properties) b.append(' ').append(p[0]).append("='").append(StringUtils.escapeForHTML(p[1])).append("'");
        for (int i = 0; i < EVENTS.length; i++) {
            if (handlers[i].isEmpty()) continue;
            StringBuffer code = new StringBuffer();
            for (JSEventHandler h : handlers[i]) h.render(code);
            // All handlers of one event run in the order added, joined into one attribute; & and "
            // are escaped because the attribute is double-quoted.
            b.append(' ').append(EVENTS[i]).append("=\"").append(code.toString().replace("&", "&amp;").replace("\"", "&quot;"))
                .append("\"");
        }
        return b.toString();
    }

    protected abstract void render(StringBuffer out);

    public String toString() {
        StringBuffer b = new StringBuffer();
        render(b);
        return b.toString();
    }
}
