/*
 * Collects a name and one value for each non-root node of the script's input spec, whose id the
 * InputParamsDocBean holds. processRequest reads the name field and each param_<node id> field,
 * stores the values under the node paths, and writes the bean with toDB. An empty name skips all
 * of this. renderSelect builds the matching table from the same spec, so the form fields and the
 * posted names line up.
 */
package austin.selectBeans;

import austin.austinBeans.InputParamsDocBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import java.util.Iterator;

import javax.servlet.ServletRequest;

import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * The step giving the input parameters of the chosen script: the name of their document and a
 * value for each attribute of the spec of the parameters; the document is written when posted.
 */
public class SelectScriptInputParamsValues extends SelectBean {

    private final InputParamsDocBean params;

    public SelectScriptInputParamsValues(AustinContext ctx, InputParamsDocBean params) {
        super(ctx, params, "Script Input Parameters");
        this.params = params;
    }

    public boolean isSelected() {
        return params.getName().length() > 0;
    }

    private ISpec spec() throws Exception {
        int id = StringUtils.checkInt(params.getInputSpecId(), -1);
        // Ids that are missing, non-numeric or not positive give no spec, and then no parameter
        // fields are shown or read.
        return id > 0 ? ctx.getCatalogMgr().getSpecById(id) : null;
    }

    public void processRequest(ServletRequest request) throws Exception {
        // Slashes are removed before trimming: " x/y " becomes " xy ", then "xy".
        String name = StringUtils.checkString(request.getParameter(getParamName()), "").replace("/", "").trim();
        // Returning early leaves the bean untouched, so a post without a name is not written.
        if (name.length() == 0) return;
        ISpec spec = spec();
        for (Iterator it = spec == null ? null : spec.getNodes().iterator(); it != null && it.hasNext();) {
            INode n = (INode) it.next();
            // The root node (no parent) is skipped; a missing field is stored as an empty string.
            if (n.getParent() != null) params.setAttribute(n.getPath(), StringUtils.checkString(request.getParameter("param_" + n.getId()), ""));
        }
        params.setName(name);
        // toDB runs only after the name and all values are set on the bean.
        params.toDB(ctx);
    }

    /**
     * Empty because this class's processRequest handles the whole post and never calls it.
     */
    protected void setValue(String posted) {
    }

    protected String describe() {
        return params.getName();
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<table border=0><tr><td>Name:</td><td><input class='form' type=text size=30 name='")
            .append(getParamName()).append("' value='").append(StringUtils.escapeForHTML(params.getName())).append("'></td></tr>");
        ISpec spec = spec();
        for (Iterator it = spec == null ? null : spec.getNodes().iterator(); it != null && it.hasNext();) {
            INode n = (INode) it.next();
            if (n.getParent() == null) continue;
            // Values are read back by node path, the key processRequest stores them under.
            Object v = params.getAttributes().get(n.getPath());
            b.append("<tr><td>").append(StringUtils.escapeForHTML(n.getName())).append(":</td><td><input class='form' type=text size=30 name='param_")
                .append(n.getId()).append("' value='").append(StringUtils.escapeForHTML(v == null ? "" : v.toString())).append("'></td></tr>");
        }
        return b.append("</table>").toString();
    }
}
