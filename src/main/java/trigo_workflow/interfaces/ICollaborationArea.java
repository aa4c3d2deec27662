package trigo_workflow.interfaces;

/** A collaboration area: the workflow area where entries of a container are worked on (the member the catalog pages call). */
public interface ICollaborationArea {
    String getName();

    /** The steps of the area's workflow, in order (entries a feed loads into the area go to one). */
    IWorkflowStep[] getWorkflowSteps() throws Exception;
}
