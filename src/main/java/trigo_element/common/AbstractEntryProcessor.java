package trigo_element.common;

import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.EntryProcessorStatusEnum;
import austin.enum_.gen.EntryProcessorTypeEnum;
import austin.gendb.GenCtgEprEntryProcessorRun;
import austin.gendb.GenCtgEprEntryProcessorRunTable;
import austin.gendb.GenTable;
import austin.security.interfaces.IUserData;

import java.util.Date;
import java.util.List;

/**
 * A processor working through the entries of a container one by one (an import saving the items
 * of its rows), which records its run in tctg_epr_entry_processor_run: running while it works (how
 * far it has come in the EntryProcessorStatusMgr), then completed, or error when an entry failed or
 * the run broke off, with its digest; the errors of the run go to a document (buildDocPath).
 */
public abstract class AbstractEntryProcessor {

    protected final AustinContext ctx;
    private final GenCtgEprEntryProcessorRun run = new GenCtgEprEntryProcessorRun();
    /**
     * Volatile, so that a thread other than the one running process reads how far the loop has
     * come through getCurrentEntry.
     */
    private volatile int current;

    protected AbstractEntryProcessor(AustinContext ctx, EntryProcessorTypeEnum type, ContainerTypeEnum containerType, int containerId) {
        this.ctx = ctx;
        run.setType(type.db);
        run.setContainerType(containerType.db);
        run.setContainerId(containerId);
    }

    /** Processes the entry of an index (from 0), adding what went wrong to errors; returns whether it was processed. */
    protected abstract boolean processEntry(int index, List<String> errors) throws Exception;

    /** Processes count entries in order and records the run; returns how many were processed. */
    public int process(int count, List<String> errors) throws Exception {
        IUserData user = (IUserData) ctx.getSecurityContext();
        run.setRunId(GenTable.nextId(ctx));
        run.setCompanyId(ctx.getCompanyId());
        run.setUserId(user.getUserId());
        // The status column holds only the first character of the enum's database value.
        run.setStatus(EntryProcessorStatusEnum.RUNNING_ENUM.db.charAt(0));
        run.setEntryCnt(count);
        run.setStartTime(new Date());
        GenCtgEprEntryProcessorRunTable.insert(ctx, run);
        EntryProcessorStatusMgr.inst().add(run.getRunId(), this);
        // The list may already hold earlier errors; only those added from this index on belong to
        // this run.
        int first = errors.size();
        int done = 0;
        try {
            // The field itself is the loop counter so the status manager sees progress; after a
            // full run it equals count.
            for (current = 0; current < count; current++) {
                if (processEntry(current, errors)) done++;
            }
        } catch (Throwable t) {
            broke(errors, t);
            throw t;
        } finally {
            // Removed before the final status is written, so the manager lists only runs still
            // working.
            EntryProcessorStatusMgr.inst().remove(run.getRunId());
            // A view of the caller's list from first on, which includes the message added by
            // broke.
            List<String> mine = errors.subList(first, errors.size());
            run.setStatus((mine.isEmpty() ? EntryProcessorStatusEnum.COMPLETED_ENUM : EntryProcessorStatusEnum.ERROR_ENUM).db.charAt(0));
            // For example, 8 of 10 entries with 2 errors gives "8 of 10 entries processed; errors:
            // 2.".
            run.setDigest(done + " of " + count + " entries processed" + (mine.isEmpty() ? "." : "; errors: " + mine.size() + "."));
            run.setCompletionTime(new Date());
            // When no row was updated, as when the rollback undid the first insert, the run is
            // inserted again.
            if (GenCtgEprEntryProcessorRunTable.update(ctx, run) == 0) GenCtgEprEntryProcessorRunTable.insert(ctx, run);
            ctx.getDocStoreMgr().create(buildDocPath(ctx, user.getUsername(), run.getType(), run.getStartTime(), run.getRunId()), false)
                .setContent(String.join("\n", mine));
        }
        return done;
    }

    /** A run breaking off: its work not committed is undone (as its caller's failure would), and why is an error. */
    private void broke(List<String> errors, Throwable t) {
        ctx.getDBContext().rollback();
        // The entry number counts from 1: breaking at index 4 reports entry 5.
        errors.add("The run broke off at entry " + (current + 1) + ": " + t);
    }

    int getCurrentEntry() {
        return current;
    }

    int getTotalEntries() {
        return run.getEntryCnt();
    }

    /** The document holding the errors of a run of a user: /entry_processor/<user>/<type>_<start>_<run id>.txt. */
    public static String buildDocPath(AustinContext ctx, String username, String type, Date startTime, int runId) {
        // For example, user anna, type IMPORT and run 42 give
        // /entry_processor/anna/IMPORT_<formatted start>_42.txt.
        return "/entry_processor/" + username + "/" + type + "_" + ctx.getDateContext().formatAustinFilename(startTime) + "_" + runId + ".txt";
    }
}
