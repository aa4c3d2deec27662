package trigo_workflow.view;

import austin.context.AustinContext;
import austin.enum_.gen.WorkflowStepTypeEnum;
import austin.gendb.GenWflWfdWorkflowDef;
import austin.gendb.GenWflWfdWorkflowDefTable;
import austin.util.Checks;
import austin.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletRequest;

import trigo_workflow.common.Workflow;
import trigo_workflow.common.steps.NestedWorkflowStep;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

/**
 * What the workflow setup page asks of the workflow kept in the session ("workflow"): the posted
 * name, description, container type, access control group and the next steps of each exit value
 * (cur_steps, cur_exit_vals and cur_exit_val_next_step_names: ":"-separated, one per exit value,
 * the next steps of each "*"-separated) are taken over, then the doit runs: save_wfl writes the
 * workflow, delete_step(s) takes out the checked steps (cb_wfl_step), import_wfl adds the workflow
 * wfl_import_id as a nested workflow step.
 */
public class WorkflowAction {

    private final ServletRequest request;
    private final AustinContext ctx;

    public WorkflowAction(ServletRequest request, AustinContext ctx) {
        this.request = request;
        this.ctx = ctx;
    }

    /**
     * The workflow lives in the session under "workflow". With none there, doAction returns "" and
     * the other methods give empty results.
     */
    private IWorkflow workflow() {
        return (IWorkflow) ctx.getSessionContext().getFromSession("workflow");
    }

    /** Runs the request's action on the session's workflow; the text telling what was done, or "". */
    public String doAction() throws Exception {
        IWorkflow w = workflow();
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        // new_wfl, edit_wfl and view_wfl only show the workflow, so the posted fields are not
        // taken over for them.
        if (w == null || doit.equals("new_wfl") || doit.equals("edit_wfl") || doit.equals("view_wfl")) return "";
        // This runs before every other doit, so save_wfl writes the name, description and next
        // steps just posted.
        takeOver(w);
        if (doit.equals("save_wfl")) {
            String name = StringUtils.checkString(w.getName(), "").trim();
            if (name.length() == 0) return "Error: the workflow needs a name.";
            GenWflWfdWorkflowDef same = GenWflWfdWorkflowDefTable.getByName(ctx, ctx.getCompanyId(), name);
            // Another workflow with this name (another id) blocks the save. The workflow's own
            // record does not.
            if (same != null && same.getId() != w.getId()) return "Error: a workflow named " + name + " already exists.";
            boolean isNew = w.isNewWfl();
            w.toDB(isNew ? 0 : 2);
            return "Workflow " + name + (isNew ? " created." : " saved.");
        }
        if (doit.equals("delete_step") || doit.equals("delete_steps")) {
            String[] names = request.getParameterValues("cb_wfl_step");
            int n = 0;
            for (int i = 0; names != null && i < names.length; i++) {
                // Only steps the workflow has are deleted and counted. If no box is checked, the
                // message reads "0 steps deleted".
                if (w.getStep(names[i]) != null) {
                    w.deleteStep(names[i]);
                    n++;
                }
            }
            return n + (n == 1 ? " step" : " steps") + " deleted from the workflow.";
        }
        if (doit.equals("import_wfl")) {
            int id = Checks.checkWorkflowId(request.getParameter("wfl_import_id"));
            // An invalid id returns "". So does the workflow's own id, so a workflow is never
            // added into itself directly.
            if (!Checks.isWorkflowIdValid(id) || id == w.getId()) return "";
            IWorkflow nested = ctx.getWorkflowMgr().getWorkflowById(id);
            String name = nested.getName();
            // A taken name gets a number: if "Approve" exists, this tries "Approve 2", then
            // "Approve 3", and so on.
            for (int i = 2; w.getStep(name) != null; i++) name = nested.getName() + " " + i;
            IWorkflowStep s = w.addStep(name, nested.getDesc(), WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM, null, null, null, null, null,
                null, null, false, false, false);
            ((NestedWorkflowStep) s).setNestedWorkflow(id);
            // The message names the imported workflow. The step's name may carry the number added
            // above.
            return "Workflow " + nested.getName() + " added as the nested workflow step " + name + ".";
        }
        return "";
    }

    /** Takes the posted values over into the workflow. */
    private void takeOver(IWorkflow w) {
        String name = request.getParameter("wfl_name");
        if (!StringUtils.isEmpty(name)) w.setName(name.trim());
        if (request.getParameter("wfl_desc") != null) w.setDesc(request.getParameter("wfl_desc"));
        String type = request.getParameter("wfl_container_type");
        if (!StringUtils.isEmpty(type)) w.setContainerType(type);
        int obg = StringUtils.checkInt(request.getParameter("object_group_id"), -1);
        if (Checks.isObjectGroupIdValid(obg)) w.setObjectGroupId(obg);
        String steps = request.getParameter("cur_steps");
        if (StringUtils.isEmpty(steps)) return;
        // joined() starts every entry with ':', so index 0 is the empty piece before it and the
        // loop starts at 1. The limit -1 keeps empty trailing entries so the three arrays stay
        // aligned: ":A:A:B" gives ["", "A", "A", "B"].
        String[] s = steps.split(":", -1);
        String[] v = StringUtils.checkString(request.getParameter("cur_exit_vals"), "").split(":", -1);
        String[] n = StringUtils.checkString(request.getParameter("cur_exit_val_next_step_names"), "").split(":", -1);
        // Entry i of cur_steps and cur_exit_vals is one step and one of its exit values. If the
        // next-step string is shorter, the missing entries count as no next steps.
        for (int i = 1; i < s.length && i < v.length; i++) {
            IWorkflowStep step = w.getStep(s[i]);
            if (step == null) continue;
            Set next = new LinkedHashSet();
            if (i < n.length) {
                // "*B*C" gives B and C. Empty pieces and names of steps the workflow lacks are
                // dropped.
                for (String x : n[i].split("\\*")) if (x.length() > 0 && w.getStep(x) != null) next.add(x);
            }
            // Set equality ignores order, so only a real change is written and marks the workflow
            // modified.
            if (!next.equals(step.getNextStepsForExitValue(v[i]))) {
                step.setNextStepsForExitValue(v[i], next, true);
                ((Workflow) w).setModified();
            }
        }
    }

    /**
     * The next steps of each step's exit values: step name to a map of exit value to a set of
     * {value, label} pairs (both the next step's name). withEmpty: list exit values without next steps too.
     */
    public Map getCurrentSteps(boolean withEmpty) {
        // A TreeMap, so the steps come out sorted by name.
        Map m = new TreeMap();
        IWorkflow w = workflow();
        if (w == null) return m;
        for (Iterator it = w.getSteps().values().iterator(); it.hasNext(); ) {
            IWorkflowStep step = (IWorkflowStep) it.next();
            HashMap exits = new HashMap();
            for (Object ev : step.getExitValues()) {
                HashSet pairs = new HashSet();
                for (Object next : step.getNextStepsForExitValue((String) ev)) pairs.add(new String[] {(String) next, (String) next});
                // Without withEmpty, exit values with no next step are left out.
                if (withEmpty || !pairs.isEmpty()) exits.put(ev, pairs);
            }
            m.put(step.getName(), exits);
        }
        return m;
    }

    /** part 0: step names, 1: exit values, 2: next step names (the ids are the names). */
    private String joined(int part) {
        StringBuffer b = new StringBuffer();
        IWorkflow w = workflow();
        if (w == null) return "";
        for (Iterator it = w.getSteps().values().iterator(); it.hasNext(); ) {
            IWorkflowStep step = (IWorkflowStep) it.next();
            for (Object ev : step.getExitValues()) {
                // There is one entry per (step, exit value), in the same order for all three
                // parts, which takeOver relies on. A step A with exits ok → B, C and no → nothing
                // gives ":A:A", ":ok:no" and ":*B*C:".
                b.append(':');
                if (part == 0) b.append(step.getName());
                else if (part == 1) b.append(ev);
                else for (Object next : step.getNextStepsForExitValue((String) ev)) b.append('*').append(next);
            }
        }
        return b.toString();
    }

    public String getWflCurStepsString() { return joined(0); }
    public String getWflCurExitValsString() { return joined(1); }
    /**
     * Steps are identified by name, so both next-step strings are the same.
     */
    public String getWflCurExitValNextStepIdsString() { return joined(2); }
    public String getWflCurExitValNextStepNamesString() { return joined(2); }
}
