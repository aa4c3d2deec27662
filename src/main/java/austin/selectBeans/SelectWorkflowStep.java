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

    private IWorkflowStep[] steps() throws Exception {
        Object area = tree != null ? tree.getBean() : catalog.getBean();
        return area instanceof ICollaborationArea ? ((ICollaborationArea) area).getWorkflowSteps() : new IWorkflowStep[0];
    }

    protected void setValue(String posted) throws Exception {
        for (IWorkflowStep s : steps()) {
            if (s.getIdPath().equals(posted)) step.setBean(s);
        }
    }

    protected String describe() {
        return step.getName();
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (IWorkflowStep s : steps()) {
            b.append("<option value='").append(StringUtils.escapeForHTML(s.getIdPath())).append("'>").append(StringUtils.escapeForHTML(s.getName()))
                .append("</option>");
        }
        return b.append("</select>").toString();
    }
}
