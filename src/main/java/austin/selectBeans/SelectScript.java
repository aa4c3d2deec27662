package austin.selectBeans;

import austin.austinBeans.ScriptBean;
import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.interpreter.util.ScriptManager;
import austin.util.StringUtils;

import trigo_docstore.interfaces.IDoc;

/**
 * A step choosing a script of the kind of the script bean, among the scripts of the document
 * store (those filterByAttributes lets through); choosing one also reads the spec of its input
 * parameters, and binds the script to the attributes the bean was given (ScriptBean.setSpecId...)
 * that it does not have yet.
 */
public class SelectScript extends SelectBean {

    private final ScriptBean script;
    /**
     * Parallel arrays in which index i of each describes one attribute filter; all three must be
     * the same length.
     */
    private String[] filterNames = new String[0];
    private String[] filterValues = new String[0];
    private boolean[] filterRequired = new boolean[0];
    private int extraButtons;
    private String title;

    /** The mode (1 or 2) the callers give has no use here: the step always chooses among the stored scripts. */
    public SelectScript(AustinContext ctx, ScriptBean script, int mode) {
        super(ctx, script, null);
        this.script = script;
    }

    public String getTitle() {
        // Without setAggregateUpdateMode the title is the script type.
        return title != null ? title : script.getType();
    }

    /**
     * Offers the mass update scripts of a catalog: those bound to its spec or to none (choosing one
     * binds it to the spec); the step's title names the catalog.
     */
    public void setAggregateUpdateMode(String catalogName, String specId) {
        title = "Script for " + catalogName;
        // parseInt throws NumberFormatException on a non-numeric spec id.
        script.setSpecId(ctx, Integer.parseInt(specId));
        // No required flags are given, so scripts not yet bound to any spec also pass.
        filterByAttributes(new String[] {DocAttrsEnum.ATTR_SPEC_ID_ENUM.db}, new String[] {specId});
    }

    /** The script's name is posted as sel_script_name, the name the script pages read it under. */
    protected String getParamName() {
        return "sel_script_name";
    }

    protected void setValue(String posted) throws Exception {
        script.setName(posted);
        // An empty post stores an empty name and loads no document, so the input spec id becomes
        // empty.
        IDoc doc = StringUtils.isEmpty(posted) ? null : ctx.getDocStoreMgr().get(script.getPath());
        Object spec = doc == null ? null : doc.getAttribute(DocAttrsEnum.INPUT_SPEC_ID_ENUM.db);
        script.setInputSpecId(spec == null ? "" : spec.toString());
        for (java.util.Map.Entry<String, String> a : script.getScriptAttributes().entrySet()) {
            // Only attributes the document lacks are written; a value already there is never
            // overwritten.
            if (doc != null && StringUtils.isEmpty(doc.getAttribute(a.getKey()))) doc.setAttribute(a.getKey(), a.getValue());
        }
    }

    protected String describe() {
        return script.getName();
    }

    /**
     * Offers only the scripts whose document has each attribute with its value; an attribute not
     * required may also be missing.
     */
    public void filterByAttributes(String[] names, String[] values, boolean[] required) {
        filterNames = names;
        filterValues = values;
        filterRequired = required;
    }

    /**
     * Offers only the scripts whose document has each attribute with its value or not at all (a
     * script not bound to a value yet: choosing it binds it, see setValue).
     */
    public void filterByAttributes(String[] names, String[] values) {
        // A new boolean array is all false, so every filter set here is optional.
        filterByAttributes(names, values, new boolean[names.length]);
    }

    /** How many buttons follow the choice: 1 adds a link making a new script of the kind. */
    public void setExtraButtons(int extraButtons) {
        this.extraButtons = extraButtons;
    }

    /** The names of the scripts offered, or null if there is none. */
    public String[] getScriptsList() throws Exception {
        java.util.List<String> list = new java.util.ArrayList<String>();
        for (String name : new ScriptManager(ctx).getScriptNames(script.getScriptType())) {
            // When there is no document, every filter sees null: it passes the optional filters
            // and fails the required ones.
            IDoc doc = ctx.getDocStoreMgr().get(ScriptManager.getScriptPath(script.getScriptType(), name), false);
            boolean ok = true;
            for (int i = 0; i < filterNames.length && ok; i++) {
                String v = doc == null ? null : doc.getAttribute(filterNames[i]);
                // A filter passes on an exact match, or on a missing attribute when not required.
                // ok ends the loop at the first failure.
                ok = filterValues[i].equals(v) || (v == null && !filterRequired[i]);
            }
            if (ok) list.add(name);
        }
        // Returns null rather than an empty array when nothing passes; renderSelect relies on this
        // for its message.
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    public String renderSelect() throws Exception {
        String[] names = getScriptsList();
        // The link is added even when no script is offered, so a first one can be made.
        String extra = extraButtons > 0 ? " <a href='" + austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_EDIT_SCRIPT)
            + "?doit=new&script_type=" + script.getScriptType().num + "'>New script</a>" : "";
        if (names == null) return "There are no scripts of this kind." + extra;
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (String name : names) {
            // The name is escaped in the value too, so the browser posts back the unescaped
            // original name.
            b.append("<option value='").append(StringUtils.escapeForHTML(name)).append("'")
                .append(name.equals(script.getName()) ? " selected" : "").append(">").append(StringUtils.escapeForHTML(name)).append("</option>");
        }
        return b.append("</select>").append(extra).toString();
    }
}
