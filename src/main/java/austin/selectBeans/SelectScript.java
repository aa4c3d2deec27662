package austin.selectBeans;

import austin.austinBeans.ScriptBean;
import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.interpreter.util.ScriptManager;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import trigo_docstore.interfaces.IDoc;

/**
 * A step choosing a script of the kind of the script bean, among the scripts of the document
 * store (those filterByAttributes lets through); choosing one also reads the spec of its input
 * parameters, and binds the script to the attributes the bean was given (ScriptBean.setSpecId...)
 * that it does not have yet.
 */
public class SelectScript extends SelectBean {

    private final ScriptBean script;
    private String[] filterNames = new String[0];
    private String[] filterValues = new String[0];

    /** The mode (1 or 2) the callers give has no use here: the step always chooses among the stored scripts. */
    public SelectScript(AustinContext ctx, ScriptBean script, int mode) {
        super(ctx, script, null);
        this.script = script;
    }

    public String getTitle() {
        return script.getType();
    }

    /** The script's name is posted as sel_script_name, the name the script pages read it under. */
    protected String getParamName() {
        return "sel_script_name";
    }

    /**
     * Offers only the scripts whose document attributes (DocAttrsEnum db names) have the values given;
     * a script without such an attribute is not bound to any value and is offered too.
     */
    public void filterByAttributes(String[] names, String[] values) {
        filterNames = names;
        filterValues = values;
    }

    private boolean fits(String name) throws Exception {
        IDoc doc = filterNames.length == 0 ? null : ctx.getDocStoreMgr().get(ScriptManager.getScriptPath(script.getScriptType(), name), false);
        for (int i = 0; doc != null && i < filterNames.length; i++) {
            String v = doc.getAttribute(filterNames[i]);
            if (!StringUtils.isEmpty(v) && !v.equals(filterValues[i])) return false;
        }
        return true;
    }

    protected void setValue(String posted) throws Exception {
        script.setName(posted);
        IDoc doc = StringUtils.isEmpty(posted) ? null : ctx.getDocStoreMgr().get(script.getPath());
        Object spec = doc == null ? null : doc.getAttribute(DocAttrsEnum.INPUT_SPEC_ID_ENUM.db);
        script.setInputSpecId(spec == null ? "" : spec.toString());
        for (Map.Entry<String, String> a : script.getScriptAttributes().entrySet()) {
            if (doc != null && StringUtils.isEmpty(doc.getAttribute(a.getKey()))) doc.setAttribute(a.getKey(), a.getValue());
        }
    }

    protected String describe() {
        return script.getName();
    }

    public String renderSelect() throws Exception {
        List<String> names = new ArrayList<String>();
        for (String name : new ScriptManager(ctx).getScriptNames(script.getScriptType())) if (fits(name)) names.add(name);
        if (names.isEmpty()) return "There are no scripts of this kind.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (String name : names) {
            b.append("<option value='").append(StringUtils.escapeForHTML(name)).append("'")
                .append(name.equals(script.getName()) ? " selected" : "").append(">").append(StringUtils.escapeForHTML(name)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
