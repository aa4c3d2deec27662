package trigo_workflow.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenWflWfsWorkflowStep;
import austin.gendb.GenWflWfsWorkflowStepTable;

import austin.gendb.GenWflCoaCollaborationArea;
import austin.gendb.GenWflCoaCollaborationAreaTable;

import trigo_element.interfaces.IContainer;
import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;

/** The session's access to the workflows and collaboration areas (ctx.getWorkflowMgr()). */
public class WorkflowMgr {

    private final AustinContext ctx;

    public WorkflowMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The workflow of an id, read anew; an AustinException if there is none. */
    public IWorkflow getWorkflowById(int id) throws Exception {
        // Not cached: every call reads the database, so two calls give objects that do not see
        // each other's changes.
        return Workflow.load(ctx, id);
    }

    /** A new workflow (with the default steps), not yet written. */
    public IWorkflow newWorkflow() {
        return new Workflow(ctx);
    }

    /** Deletes a workflow; one that another workflow nests cannot be deleted. */
    public void delWorkflowById(int id) throws Exception {
        // Checked first, so no step is left nesting a workflow that is gone.
        GenWflWfsWorkflowStep[] nesting = GenWflWfsWorkflowStepTable.getByNestedWorkflow(ctx, id);
        if (nesting.length > 0) throw new AustinException("The workflow is nested in another workflow.");
        // Loading first makes a missing id fail with an AustinException before anything is
        // deleted.
        getWorkflowById(id).toDB(1);
    }

    /**
     * Shared by all callers of this manager; access goes through the synchronized methods.
     */
    private final java.util.Map areas = new java.util.HashMap();

    /** A collaboration area (kept until clearCollaborationAreaCache), or null. */
    public synchronized ICollaborationArea getCollaborationAreaById(int id) throws Exception {
        Integer key = Integer.valueOf(id);
        if (!areas.containsKey(key)) {
            ICollaborationArea a = CollaborationArea.load(ctx, id);
            // A missing area is not cached and is looked up again on the next call.
            if (a == null) return null;
            areas.put(key, a);
        }
        return (ICollaborationArea) areas.get(key);
    }

    /** The company's collaboration area of a name, or null. */
    public ICollaborationArea getCollaborationAreaByName(String name) throws Exception {
        // Only areas of the session's company are found by name.
        GenWflCoaCollaborationArea r = GenWflCoaCollaborationAreaTable.getByName(ctx, ctx.getCompanyId(), name);
        // Goes through the id cache, so it returns the same object as getCollaborationAreaById.
        return r == null ? null : getCollaborationAreaById(r.getId());
    }

    /** Forgets the collaboration areas read, so the next reads get them as they are. */
    public synchronized void clearCollaborationAreaCache() {
        areas.clear();
    }

    /** A new collaboration area running a workflow on a container's entries, not yet written. */
    public ICollaborationArea newCollaborationArea(String name, IWorkflow workflow, IContainer container) {
        // Not put in the cache; only reads by id fill it.
        return new CollaborationArea(ctx, name, workflow, container);
    }
}
