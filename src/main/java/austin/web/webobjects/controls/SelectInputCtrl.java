package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A drop-down (STYLE_DROPDOWN), a list (STYLE_LIST) or a multiple-choice list (STYLE_MULTIPLE) of
 * options, each a shown name and a posted value. The selected values are the control's values.
 */
public class SelectInputCtrl extends InputCtrl {

    public static final int STYLE_DROPDOWN = 0;
    public static final int STYLE_LIST = 1;
    public static final int STYLE_MULTIPLE = 2;

    protected String[] names = new String[0];
    protected String[] optionValues = new String[0];
    private int style = STYLE_DROPDOWN;
    private int size = 1;
    private boolean sorted;
    private boolean noneOptionIncluded;
    private boolean displayNoOptionsMessage = true;
    private String emptyMsg = "No options available";
    private String selectStr;

    public SelectInputCtrl(AustinContext ctx, String name) {
        super(ctx, name);
    }

    /** Options whose names are their values. */
    public SelectInputCtrl(AustinContext ctx, String name, String[] values) {
        this(ctx, name, values, values);
    }

    /** Options whose names are their values, the given value selected. */
    public SelectInputCtrl(AustinContext ctx, String name, String[] values, String value) {
        this(ctx, name, values, values);
        if (value != null) setValue(value);
    }

    public SelectInputCtrl(AustinContext ctx, String name, String[] names, String[] values) {
        super(ctx, name);
        setOptions(names, values);
    }

    /** Options of two lists; a multiple-choice list when multiple is true, sorted by name when sorted is. */
    public SelectInputCtrl(AustinContext ctx, String name, List names, List values, boolean multiple, boolean sorted) {
        // The lists are copied into arrays, and an element that is not a String makes toArray
        // throw ArrayStoreException.
        this(ctx, name, (String[]) names.toArray(new String[0]), (String[]) values.toArray(new String[0]), multiple, sorted);
    }

    public SelectInputCtrl(AustinContext ctx, String name, String[] names, String[] values, boolean multiple, boolean sorted) {
        this(ctx, name, names, values);
        if (multiple) setStyle(STYLE_MULTIPLE);
        setSorted(sorted);
    }

    public void setOptions(String[] names, String[] values) {
        // Both arrays are copied, so later changes by the caller do not reach the options; null
        // gives no options.
        this.names = names == null ? new String[0] : names.clone();
        this.optionValues = values == null ? new String[0] : values.clone();
    }

    public String[] getOptionValues() {
        return optionValues.clone();
    }

    public String[] getSelectedValues() {
        return getValues();
    }

    public void setStyle(int style) {
        this.style = style;
        // A list of one row would look like a drop-down, so it grows to 5 rows unless a size of 2
        // or more was already set. Call setSize after setStyle to choose another height.
        if (style != STYLE_DROPDOWN && size < 2) size = 5;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    /** Adds a first, empty option standing for no choice. */
    public void setNoneOptionIncluded(boolean included) {
        noneOptionIncluded = included;
    }

    /** Whether a control with no options shows the empty message before its empty list. */
    public void setDisplayNoOptionsMessage(boolean display) {
        displayNoOptionsMessage = display;
    }

    public void setEmptyMsg(String msg) {
        emptyMsg = msg;
    }

    /** A first option prompting the choice ("Select..."), posting an empty value. */
    public void setSelectStr(String selectStr) {
        this.selectStr = selectStr;
    }

    /** The options in the order shown, as [name, value]. */
    protected List<String[]> options() {
        List<String[]> o = new ArrayList<String[]>();
        // optionValues drives the list: extra names are ignored, a missing or null name shows the
        // value, and a null value drops the option. E.g. names [a] and values [1, 2] give [a, 1],
        // [2, 2].
        for (int i = 0; i < optionValues.length; i++) {
            String n = i < names.length && names[i] != null ? names[i] : optionValues[i];
            if (optionValues[i] != null) o.add(new String[] {n, optionValues[i]});
        }
        // Options are sorted by the shown name, ignoring case; Collections.sort is stable, so
        // equal names keep their given order.
        if (sorted) {
            Collections.sort(o, new Comparator<String[]>() {
                public int compare(String[] a, String[] b) {
                    return a[0].compareToIgnoreCase(b[0]);
                }
            });
        }
        return o;
    }

    protected void render(StringBuffer out) {
        List<String[]> o = options();
        // The message shows only when the select has no option at all, since a select or none
        // option counts as one.
        if (o.isEmpty() && displayNoOptionsMessage && !noneOptionIncluded && selectStr == null) {
            out.append(StringUtils.escapeForHTML(emptyMsg)).append(' ');
        }
        out.append("<select class='form'").append(attributes());
        if (style == STYLE_MULTIPLE) out.append(" multiple");
        // A drop-down writes size only when it is above 1, while the other styles always write it.
        if (style != STYLE_DROPDOWN || size > 1) out.append(" size=").append(size);
        out.append('>');
        // The prompt is never marked selected; with no selected value a drop-down shows it, being
        // first.
        if (selectStr != null) out.append("<option value=''>").append(StringUtils.escapeForHTML(selectStr)).append("</option>");
        // The none option is selected when the empty string is among the values, e.g. after it was
        // posted.
        if (noneOptionIncluded) out.append("<option value=''").append(values.contains("") ? " selected" : "").append("></option>");
        for (String[] opt : o) {
            // Names and values are escaped for output, but a value is compared unescaped with the
            // selected values.
            out.append("<option value='").append(StringUtils.escapeForHTML(opt[1])).append("'")
                .append(values.contains(opt[1]) ? " selected" : "").append('>').append(StringUtils.escapeForHTML(opt[0]))
                .append("</option>");
        }
        out.append("</select>");
    }

    /** The selected values among the options. */
    public boolean isSelected(String value) {
        return Arrays.asList(getValues()).contains(value);
    }
}
