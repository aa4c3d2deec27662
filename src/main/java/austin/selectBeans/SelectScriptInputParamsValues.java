package austin.selectBeans;

import austin.austinBeans.InputParamsDocBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletRequest;

import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * The step giving the input parameters of the chosen script: the name of the document keeping them
 * (params_doc_name) and a value for each attribute of the spec of the parameters (param_&lt;path&gt;,
 * its default value at first). Choosing writes the document.
 */
public class SelectScriptInputParamsValues extends SelectBean {

    private final InputParamsDocBean params;

    public SelectScriptInputParamsValues(AustinContext ctx, InputParamsDocBean params) {
        super(ctx, params, "Input Parameters");
        this.params = params;
    }

    public boolean isSelected() {
        return params.getName().length() > 0;
    }

    /** The paths of the spec's attributes, sorted; none without a spec. */
    private List<String> paths(ISpec spec) {
        List<String> paths = new ArrayList<String>();
        if (spec == null) return paths;
        for (Object p : spec.getPathMap().keySet()) {
            if (spec.getINode((String) p).getParent() != null) paths.add((String) p);
        }
        Collections.sort(paths);
        return paths;
    }

    private ISpec spec() throws Exception {
        int id = StringUtils.checkInt(params.getInputSpecId(), -1);
        return id < 1 ? null : ctx.getCatalogMgr().getSpecById(id);
    }

    public void processRequest(ServletRequest request) throws Exception {
        String name = request.getParameter("params_doc_name");
        if (name == null || name.trim().length() == 0 || name.indexOf('/') >= 0) return;
        for (String p : paths(spec())) params.setAttribute(p, StringUtils.checkString(request.getParameter("param_" + p)));
        params.setName(name.trim());
        params.toDB(ctx);
    }

    protected void setValue(String posted) {
    }

    protected String describe() {
        return params.getName();
    }

    public String renderSelect() throws Exception {
        ISpec spec = spec();
        StringBuffer b = new StringBuffer("<table border=0><tr><td>Name</td><td><input type=text class='form' name=params_doc_name value='")
            .append(StringUtils.escapeForHTML(params.getName())).append("'></td></tr>");
        for (String p : paths(spec)) {
            Object v = params.getAttributes().get(p);
            INode n = spec.getINode(p);
            b.append("<tr><td>").append(StringUtils.escapeForHTML(p)).append("</td><td><input type=text class='form' name='param_")
                .append(StringUtils.escapeForHTML(p)).append("' value='")
                .append(StringUtils.escapeForHTML(v != null ? v.toString() : StringUtils.checkString(n.getDefaultValue()))).append("'></td></tr>");
        }
        return b.append("</table>").toString();
    }
}
