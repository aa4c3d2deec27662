package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.WorkflowStepObjectBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflowStep;

/** The step choosing the workflow step entries go to in the collaboration area chosen as catalog (or as hierarchy). */
public class SelectWorkflowStep extends SelectBean {

    private final WorkflowStepObjectBean step;
    private final CatalogBean catalog;
    private CategoryTreeBean tree;

    public SelectWorkflowStep(AustinContext ctx, WorkflowStepObjectBean step, CatalogBean catalog) {
        super(ctx, step, "Workflow Step");
        this.step = step;
        this.catalog = catalog;
    }

    /** Takes the steps of the hierarchy chosen instead of the catalog's. */
    public void setCtrBean(CategoryTreeBean tree) {
        this.tree = tree;
    }

    /** The steps of the workflow of the area whose container is the hierarchy (or catalog) chosen. */
    private IWorkflowStep[] steps() throws Exception {
        // A hierarchy, once set, is used instead of the catalog. A container that is not loaded
        // yields no steps rather than an error.
        trigo_element.interfaces.IContainer c = tree != null ? tree.getBean() : catalog.getBean();
        // The container attribute holds the id of the collaboration area; only its first value is
        // read.
        java.util.ArrayList id = c == null ? null : c.getAttributeValues(trigo_workflow.common.CollaborationArea.CONTAINER_ATTRIBUTE);
        ICollaborationArea area = id == null || id.isEmpty() ? null
            : trigo_workflow.common.CollaborationArea.load(ctx, Integer.parseInt(String.valueOf(id.get(0))));
        // With no area the list is empty, so the select has no options and no posted value can
        // match.
        return area == null ? new IWorkflowStep[0] : (IWorkflowStep[]) area.getWorkflow().getSteps().values().toArray(new IWorkflowStep[0]);
    }

    protected void setValue(String posted) throws Exception {
        for (IWorkflowStep s : steps()) {
            // A posted value that matches no step leaves the bean as it was; if several matched,
            // the last would be kept.
            if (s.getIdPath().equals(posted)) step.setBean(s);
        }
    }

    protected String describe() {
        return step.getName();
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (IWorkflowStep s : steps()) {
            // The option marked as chosen is found by name while the posted value is the id path,
            // so steps sharing a name would all be marked.
            b.append("<option value='").append(StringUtils.escapeForHTML(s.getIdPath())).append("'")
                .append(s.getName().equals(step.getName()) ? " selected" : "").append(">").append(StringUtils.escapeForHTML(s.getName()))
                .append("</option>");
        }
        return b.append("</select>").toString();
    }
}
