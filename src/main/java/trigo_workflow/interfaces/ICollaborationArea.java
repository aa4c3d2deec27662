package trigo_workflow.interfaces;

/** A collaboration area: the workflow area where entries of a container are worked on (the member the catalog pages call). */
public interface ICollaborationArea {
    String getName();

    /** Puts the area into an object group (access control group), written by toDB. */
    void setObjectGroupId(int objectGroupId);

    /** Writes the area (mode 2: its changes). */
    int toDB(int mode) throws Exception;
}
