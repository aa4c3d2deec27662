package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A drop-down whose options the page replaces on the client: staticPopulate gives the options for
 * a key, and the JavaScript function named by getStaticPopulateJsName, called with a key (usually
 * from another control's onchange), fills the control with them.
 */
public class DynamicSelectInputCtrl extends SelectInputCtrl {

    /**
     * A LinkedHashMap keeps the keys in insertion order in the generated script; a repeated key
     * replaces the earlier options.
     */
    private final Map<String, String[][]> populations = new LinkedHashMap<String, String[][]>();

    public DynamicSelectInputCtrl(AustinContext ctx, String name) {
        super(ctx, name);
    }

    /** Whether the control is a drop-down (true) or a list. */
    public void setDropDown(boolean dropDown) {
        setStyle(dropDown ? STYLE_DROPDOWN : STYLE_LIST);
    }

    /**
     * names[i] is the label of values[i]; the number of options follows values.
     */
    public void staticPopulate(String key, String[] names, String[] values) {
        populations.put(key, new String[][] {names, values});
    }

    public String getStaticPopulateJsName() {
        return "populate_" + name;
    }

    protected void render(StringBuffer out) {
        super.render(out);
        // The function is written right after the select, so each control defines its own
        // populate_<name>.
        out.append("<script language='JavaScript'>\nfunction ").append(getStaticPopulateJsName()).append("(key)\n{\n")
            .append("    var c = ").append(getJSHandle()).append(";\n    var o = {};\n");
        for (Map.Entry<String, String[][]> e : populations.entrySet()) {
            out.append("    o['").append(StringUtils.escapeForJS(e.getKey())).append("'] = [");
            String[] n = e.getValue()[0];
            String[] v = e.getValue()[1];
            for (int i = 0; i < v.length; i++) {
                if (i > 0) out.append(", ");
                out.append("['").append(StringUtils.escapeForJS(n[i])).append("', '").append(StringUtils.escapeForJS(v[i])).append("']");
            }
            out.append("];\n");
        }
        // An unknown key gives no options: the list is cleared and left empty.
        out.append("    var opts = o[key] || [];\n    c.options.length = 0;\n")
            .append("    for (var i = 0; i < opts.length; i++) c.options[c.options.length] = new Option(opts[i][0], opts[i][1]);\n")
            .append("}\n</script>");
    }
}
