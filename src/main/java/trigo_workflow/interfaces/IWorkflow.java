package trigo_workflow.interfaces;

/** A workflow, in an object group (access control group). */
public interface IWorkflow {

    void setObjectGroupId(int objectGroupId);

    /** Writes the workflow (mode 2: its changes). */
    int toDB(int mode) throws Exception;
}
