package trigo_workflow.interfaces;

import austin.enum_.gen.WorkflowStepTypeEnum;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;
import trigo_workflow.common.WorkflowDeadline;

/**
 * A workflow: its steps by name (every workflow has the steps Initial, Success, Failure and Fixit),
 * the kind of container it works on, its access control group and its diagram. The pages change a
 * workflow kept in the session, then write it with toDB.
 */
public interface IWorkflow extends IUnique, INamed {

    void setName(String name);

    String getDesc();

    void setDesc(String desc);

    /** The kind of container (ContainerTypeEnum db value). */
    String getContainerType();

    /**
     * Takes the same ContainerTypeEnum db value that getContainerType returns.
     */
    void setContainerType(String containerType);

    /**
     * The id of the workflow's access control group.
     */
    int getObjectGroupId();

    void setObjectGroupId(int objectGroupId);

    /** The steps by name, in name order. */
    Map getSteps();

    /** The step of a name, or null. */
    IWorkflowStep getStep(String name);

    /** A new step, not part of the workflow (id: that of the step it replaces, -1 for a new one). */
    IWorkflowStep createStep(String name, String desc, WorkflowStepTypeEnum type, AbstractList performers, Set exitValues,
                             WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath, String entryNotifications,
                             String deadlineNotifications, boolean addEntries, boolean recategorize, boolean reserveEntries, int id);

    /** Adds a new step (exitValues null: the type's default exit values). */
    IWorkflowStep addStep(String name, String desc, WorkflowStepTypeEnum type, AbstractList performers, Set exitValues,
                          WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath, String entryNotifications,
                          String deadlineNotifications, boolean addEntries, boolean recategorize, boolean reserveEntries);

    /** Puts a step in place of another; the next steps leading to the old one lead to the new one. */
    void replaceStep(IWorkflowStep oldStep, IWorkflowStep newStep);

    /** Takes a step out, and out of the next steps of the others. */
    void deleteStep(String name);

    /** Whether the workflow has not been written yet. */
    boolean isNewWfl();

    /** Whether the workflow was changed since it was read or written. */
    boolean doesWorkflowNeedToBeSaved();

    /**
     * Whether any collaboration area runs the workflow, with or without entries;
     * hasCollaborationAreaEntries asks about entries.
     */
    boolean hasCollaborationAreas() throws Exception;

    /** Whether a collaboration area running the workflow holds entries. */
    boolean hasCollaborationAreaEntries() throws Exception;

    /** The diagram of the workflow (HTML of the diagram editor), or null. */
    String getGUIString();

    /**
     * Takes the diagram editor's HTML, the text getGUIString returns.
     */
    void setGUIString(String gui);

    /** The text a new step script starts with. */
    String getDefaultScriptForStep();

    /** The spec nodes of the attribute collections of all steps, nested workflows included (INode). */
    ArrayList getUnionOfAllNodes() throws Exception;

    /** Writes the workflow: 0 inserts it, 1 deletes it, 2 updates it. */
    void toDB(int mode) throws Exception;
}
