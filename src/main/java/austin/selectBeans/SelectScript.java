package austin.selectBeans;

import austin.austinBeans.ScriptBean;
import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.interpreter.util.ScriptManager;
import austin.util.StringUtils;

import trigo_docstore.interfaces.IDoc;

/**
 * A step choosing a script of the kind of the script bean, among the scripts of the document
 * store; choosing one also reads the spec of its input parameters.
 */
public class SelectScript extends SelectBean {

    private final ScriptBean script;

    /** The mode (1 or 2) the callers give has no use here: the step always chooses among the stored scripts. */
    public SelectScript(AustinContext ctx, ScriptBean script, int mode) {
        super(ctx, script, null);
        this.script = script;
    }

    public String getTitle() {
        return script.getType();
    }

    protected void setValue(String posted) throws Exception {
        script.setName(posted);
        IDoc doc = StringUtils.isEmpty(posted) ? null : ctx.getDocStoreMgr().get(script.getPath());
        Object spec = doc == null ? null : doc.getAttribute(DocAttrsEnum.INPUT_SPEC_ID_ENUM.db);
        script.setInputSpecId(spec == null ? "" : spec.toString());
    }

    protected String describe() {
        return script.getName();
    }

    public String renderSelect() {
        String[] names = new ScriptManager(ctx).getScriptNames(script.getScriptType());
        if (names.length == 0) return "There are no scripts of this kind.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (String name : names) {
            b.append("<option value='").append(StringUtils.escapeForHTML(name)).append("'")
                .append(name.equals(script.getName()) ? " selected" : "").append(">").append(StringUtils.escapeForHTML(name)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
