package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;
import austin.web.webobjects.validators.IInputValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletRequest;

/**
 * A date field, posted as "&lt;name&gt;_date": a date and time (mode 0, dateTimeFormat) or a date
 * only (mode 1, dateOnlyFormat); the range (DATES_ALL, DATES_PAST, DATES_FUTURE) limits the dates
 * its validator accepts.
 */
public class DateInputCtrl extends InputCtrl {

    public static final int DATES_ALL = 0;
    public static final int DATES_PAST = 1;
    public static final int DATES_FUTURE = 2;

    /**
     * SimpleDateFormat is not thread-safe, so every use of these shared formats synchronizes on
     * the format object.
     */
    public static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("MM/dd/yyyy");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    private final int mode;
    private final int range;
    private boolean dateFieldValidator;

    public DateInputCtrl(AustinContext ctx, String name, Date date, int mode) {
        this(ctx, name, date, mode, DATES_ALL);
    }

    /**
     * The date is formatted with the format of the mode; with a null date the control stays empty.
     */
    public DateInputCtrl(AustinContext ctx, String name, Date date, int mode, int range) {
        super(ctx, name);
        this.mode = mode;
        this.range = range;
        if (date != null) {
            String text;
            synchronized (format()) {
                text = format().format(date);
            }
            setValue(text);
        }
    }

    private SimpleDateFormat format() {
        // Any mode other than 1 uses the date-and-time format.
        return mode == 1 ? dateOnlyFormat : dateTimeFormat;
    }

    /** The date of a text in dateOnlyFormat, or null. */
    public static Date parseDateOnly(String s) {
        if (s == null) return null;
        try {
            synchronized (dateOnlyFormat) {
                return dateOnlyFormat.parse(s.trim());
            }
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date entered, or null when there is none or it does not parse. */
    public Date getDate() {
        try {
            synchronized (format()) {
                // The lock also covers isEmpty and getValue; an empty or blank value gives null
                // without parsing.
                return isEmpty() ? null : format().parse(getValue().trim());
            }
        } catch (ParseException e) {
            return null;
        }
    }

    public String getJSHandle() {
        // The posted field is named name + "_date", so the handle uses that name rather than the
        // control's own.
        return getForm() == null ? "document.getElementsByName('" + name + "_date')[0]" : "document." + getForm().getName() + "."
            + name + "_date";
    }

    public void populate(ServletRequest request) {
        // An absent parameter keeps the current value.
        String v = request.getParameter(name + "_date");
        if (v != null) setValue(v);
    }

    /** Checks on the client that the field holds a date of the control's format and range. */
    public void setDateFieldValidator(boolean on) {
        dateFieldValidator = on;
    }

    /** The check's function, written inside the double-quoted string the pages eval: its line ends are escaped once more. */
    public IInputValidator getCtrlValidator() {
        if (!dateFieldValidator) return super.getCtrlValidator();
        return new IInputValidator() {
            public void render(StringBuffer out) {
                // The patterns accept one or two digits for month, day and hour, so a date typed
                // without leading zeros passes the check.
                String pattern = mode == 1 ? "^[0-9]{1,2}/[0-9]{1,2}/[0-9]{4}$" : "^[0-9]{1,2}/[0-9]{1,2}/[0-9]{4} [0-9]{1,2}:[0-9]{2}$";
                // An empty field passes; only a filled field is checked.
                out.append("function () { var v = '' + ").append(getJSHandle()).append(".value; if (v == '') return ''; ")
                    .append("if (!new RegExp('").append(pattern).append("').test(v)) return 'The date must be entered as ")
                    .append(format().toPattern()).append(".\\\\n'; ");
                // DATES_ALL adds no check; any range other than DATES_PAST is checked as
                // DATES_FUTURE, against the browser's current time.
                if (range != DATES_ALL) {
                    out.append("var d = new Date(v); var now = new Date(); ")
                        .append(range == DATES_PAST ? "if (d > now) return 'The date must not be in the future.\\\\n'; "
                            : "if (d < now) return 'The date must not be in the past.\\\\n'; ");
                }
                out.append("return ''; }");
            }
        };
    }

    protected void render(StringBuffer out) {
        // The name attribute from attributes() is replaced with name + "_date" to match populate
        // and getJSHandle; size 10 fits "MM/dd/yyyy", 16 fits "MM/dd/yyyy HH:mm".
        out.append("<input class='form' type=text").append(attributes().replaceFirst(" name='[^']*'", " name='"
            + StringUtils.escapeForHTML(name) + "_date'")).append(" size=").append(mode == 1 ? 10 : 16).append(" value='")
            .append(StringUtils.escapeForHTML(getValue())).append("'> <font size=1>").append(format().toPattern()).append("</font>");
    }
}
