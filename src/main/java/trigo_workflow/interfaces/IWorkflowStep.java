package trigo_workflow.interfaces;

/** A step of the workflow of a collaboration area (the members the import pages call). */
public interface IWorkflowStep {

    String getName();

    /** The step's path of ids, which names it among the steps of all workflows. */
    String getIdPath();
}
