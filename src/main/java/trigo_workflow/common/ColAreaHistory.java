package trigo_workflow.common;

import austin.context.AustinContext;
import austin.gendb.GenTable;
import austin.gendb.GenWflCehCollEntryHistory;
import austin.gendb.GenWflCehCollEntryHistoryTable;
import austin.util.common.Attributes;

import java.util.Date;
import java.util.HashMap;

/**
 * The history of the entries of the collaboration areas: one event per row (CHECKED_OUT, ENTERED a
 * step, EXITED a step by an exit value, MODIFIED with the changed values, FIXIT, CHECKED_IN,
 * DROPPED), with its data as flattened attributes (EXIT_VALUE, COMMENT, ENTRY_DIFFERENCES...).
 */
public class ColAreaHistory {

    public static GenWflCehCollEntryHistory getById(AustinContext ctx, int id) throws Exception {
        return GenWflCehCollEntryHistoryTable.getById(ctx, id);
    }

    /** The events of an entry (by primary key) of an area running a workflow: position to event, oldest first. */
    public static HashMap getColAreaEntryHistory(AustinContext ctx, String colAreaName, String workflowName, String primaryKey)
            throws Exception {
        // Only the rows of the context's company are read.
        GenWflCehCollEntryHistory[] rows = GenWflCehCollEntryHistoryTable.getByEntry(ctx, ctx.getCompanyId(), colAreaName, workflowName,
            primaryKey);
        // Keys run from 0 to n-1 in the order of the rows. An entry with no events gives an empty
        // map.
        HashMap m = new HashMap();
        for (int i = 0; i < rows.length; i++) m.put(Integer.valueOf(i), rows[i]);
        return m;
    }

    /** Records an event of an entry. */
    public static void add(AustinContext ctx, String colAreaName, String workflowName, String primaryKey, String stepPath, String event,
                           Attributes data) throws Exception {
        GenWflCehCollEntryHistory h = new GenWflCehCollEntryHistory();
        // The id is drawn from the shared sequence of GenTable.nextId.
        h.setId(GenTable.nextId(ctx));
        h.setCompanyId(ctx.getCompanyId());
        h.setColAreaName(colAreaName);
        h.setWorkflowName(workflowName);
        h.setPrimaryKey(primaryKey);
        h.setStepPath(stepPath);
        // The event is recorded under the context's logged-in user, with the current time.
        h.setUserName(ctx.getSecurityContext().getUsername());
        h.setEvent(event);
        h.setDate(new Date());
        // Null data is stored as an empty string, not as null.
        h.setData(data == null ? "" : data.flatten());
        GenWflCehCollEntryHistoryTable.insert(ctx, h);
    }
}
