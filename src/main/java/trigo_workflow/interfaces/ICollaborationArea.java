package trigo_workflow.interfaces;

/** A collaboration area: the workflow area where entries of a container are worked on (the member the catalog pages call). */
public interface ICollaborationArea {
    String getName();
}
