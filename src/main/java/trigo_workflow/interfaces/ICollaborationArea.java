package trigo_workflow.interfaces;

import austin.enum_.gen.WorkflowPerformerTypeEnum;

import java.util.AbstractList;
import java.util.List;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;
import trigo_workflow.common.WorkflowDeadline;

/**
 * A collaboration area: the entries of a catalog (or hierarchy), its source container, checked out
 * into a container of the area's own and moved through the steps of a workflow by exit values. An
 * entry reaching Success is checked back into the source with the edits made on the way; one
 * reaching Failure is dropped. Step paths name a step ("Review") or a step of a nested workflow
 * ("Nested/Review").
 */
public interface ICollaborationArea extends IUnique, INamed {

    void setName(String name);

    String getDesc();

    void setDesc(String desc);

    IWorkflow getWorkflow() throws Exception;

    void setWorkflow(IWorkflow workflow);

    /** The catalog or hierarchy the entries come from and go back to. */
    IContainer getSrcContainer() throws Exception;

    void setSrcContainer(IContainer container);

    /** The container holding the area's copies of the entries. */
    IContainer getContainer() throws Exception;

    /**
     * Whether the source is a catalog rather than a hierarchy. ItemWorkflowStepScreen offers
     * check-out only when this is true, since it reads the source as a Catalog.
     */
    boolean isContainerTypeCatalog();

    int getObjectGroupId();

    void setObjectGroupId(int objectGroupId);

    /** The administrators (WorkflowPerformer), who may work on every step. */
    AbstractList getAdminPerformers();

    /** Sets the administrators of a type (users or roles). */
    void setAdminPerformers(AbstractList performers, WorkflowPerformerTypeEnum type);

    /** Whether a user (by user name) is an administrator, himself or by a role of his. */
    boolean isUserAdmin(String username) throws Exception;

    /**
     * Whether entries may be added in the Initial step. ItemWorkflowStepScreen offers check-out in
     * the Initial step when this is set, even if the step's own add entries flag is not.
     */
    boolean getAddEntriesAllowedFlag();

    boolean getDeleteOnExitFlag();

    void setDeleteOnExitFlag(boolean deleteOnExit);

    WorkflowDeadline getDeadline();

    void setDeadline(WorkflowDeadline deadline);

    boolean hasEntries() throws Exception;

    /** Reads the area's entries and workflow again. */
    void refresh() throws Exception;

    /** The ids (in the area's container) of the entries in a step (by path). */
    List getEntryIdsInStep(String stepPath) throws Exception;

    /** The step paths where an entry of the area's container is. */
    List getStepPathsOfEntry(int entryId) throws Exception;

    /** The area's copy of an entry, or null. */
    IEntry getEntry(int entryId) throws Exception;

    /** The id of the source entry an entry of the area was checked out of (-1 for a new one). */
    int getSrcEntryId(int entryId) throws Exception;

    /** Checks a source entry out into a step (null: the Initial step); the id of the area's copy. */
    int checkOut(IEntry srcEntry, String stepPath) throws Exception;

    /**
     * Moves an entry out of a step by an exit value to the steps it leads to; an entry reaching
     * Success is checked in (or sent to Fixit when it does not validate). A text saying why it
     * cannot move, or null.
     */
    String moveEntry(int entryId, String stepPath, String exitValue, String comment) throws Exception;

    /** Writes an edited copy of an entry, recording the changed values in its history. */
    void saveEntry(IEntry entry, String stepPath) throws Exception;

    /** Who reserved an entry in a step (a user id), or -1. */
    int getReservedBy(int entryId, String stepPath) throws Exception;

    /**
     * A user id of -1 releases the entry, matching the -1 that getReservedBy returns for none.
     */
    void setReservedBy(int entryId, String stepPath, int userId) throws Exception;

    /** Whether the user may work on a step (by path). */
    boolean isUserPerformer(String stepPath) throws Exception;

    /** Writes the area: 0 inserts it (with its own container), 1 deletes it, 2 updates it. */
    void toDB(int mode) throws Exception;
}
