package trigo_workflow.interfaces;

import austin.enum_.gen.WorkflowStepTypeEnum;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Set;

import trigo_workflow.common.WorkflowDeadline;

/**
 * A step of a workflow: its type, performers, the attribute collections it works on, its deadline
 * and notifications, and its exit values with the next steps each leads to (by name).
 */
public interface IWorkflowStep {

    /**
     * -1 for a step not yet written.
     */
    int getId();

    String getName();

    /** The step's path in its workflow (the path the collaboration areas place entries at): its name. */
    default String getIdPath() {
        // Steps of a nested workflow are reached by paths like "Nested/Review"; a step's own path
        // is only its name.
        return getName();
    }

    String getDesc();

    WorkflowStepTypeEnum getStepType();

    /** The exit values, in the order they were added. */
    Set getExitValues();

    /**
     * In AbstractStep, an exit value the step already has keeps its next steps.
     */
    void addExitValue(String exitValue);

    /** The names of the steps an exit value leads to (empty if none). */
    Set getNextStepsForExitValue(String exitValue);

    /** Sets the next steps of an exit value (replace: drop those it had). */
    void setNextStepsForExitValue(String exitValue, Set nextSteps, boolean replace);

    /** The performers (WorkflowPerformer); none: everyone may work on the step. */
    AbstractList getPerformers();

    /** The attribute collections (AttrGroup) whose attributes are worked on in the step. */
    ArrayList getAttributeGroups();

    WorkflowDeadline getDeadline();

    /**
     * In AbstractStep, null gives an empty WorkflowDeadline.
     */
    void setDeadline(WorkflowDeadline deadline);

    /** The e-mail addresses told when an entry enters the step (comma-separated). */
    String getEntryNotifications();

    /** The e-mail addresses told when an entry times out in the step (comma-separated). */
    String getDeadlineNotifications();

    /**
     * Whether entries may be checked out into the step; ItemWorkflowStepScreen offers check-out
     * when it is set.
     */
    boolean getAddEntriesFlag();

    boolean getRecategorizeFlag();

    /**
     * When set, ItemWorkflowStepScreen shows reservations and gives the Edit button only to the
     * user holding the reservation.
     */
    boolean getReserveEntriesFlag();

    /** The document store path of the step's script, or null. */
    String getScriptPath();

    /** Moves the step's script to another path. */
    void renameScript(String path) throws Exception;
}
