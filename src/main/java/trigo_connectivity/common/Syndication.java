package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.enum_.gen.SyndicationTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgSynSyndication;
import austin.gendb.GenCtgSynSyndicationTable;
import austin.gendb.GenSynFenFileEntry;
import austin.gendb.GenSynFenFileEntryTable;
import austin.gendb.GenTable;
import austin.security.interfaces.IUserData;
import austin.util.Checks;
import austin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

/**
 * An export of a catalog to a file (a syndication, a row of tctg_syn_syndication): which items (a
 * catalog version, a selection, or their differences with an older version or with the last run),
 * laid out by a spec map into a destination spec, written by an export script into a file sent to
 * distributions, once an approver agrees if there is one. It runs as a job of the scheduler (run by
 * DbToMkt), which insert makes.
 */
public class Syndication extends GenCtgSynSyndication {

    private final AustinContext ctx;

    public Syndication(AustinContext ctx, GenCtgSynSyndication row) {
        this.ctx = ctx;
        GenCtgSynSyndicationTable.inst().copy(row, this);
    }

    /** The kind of scripts that write the files of an export of a kind. */
    public static ScriptTypeEnum mapSyndicationTypeToScriptType(SyndicationTypeEnum type) {
        return ScriptTypeEnum.CATALOG_EXPORT_ENUM;
    }

    /** The export of the company worked on with the name, or null. */
    public static Syndication getByName(AustinContext ctx, String name) throws Exception {
        GenCtgSynSyndication row = GenCtgSynSyndicationTable.getByName(ctx, ctx.getCompanyId(), name);
        return row == null ? null : new Syndication(ctx, row);
    }

    /** The export of the company worked on with the id, or null. */
    public static Syndication getById(AustinContext ctx, int id) throws Exception {
        GenCtgSynSyndication row = GenCtgSynSyndicationTable.getById(ctx, ctx.getCompanyId(), id);
        return row == null ? null : new Syndication(ctx, row);
    }

    public SyndicationTypeEnum getSyndicationType() {
        return SyndicationTypeEnum.getEnumFromDbName(getType());
    }

    /** Stores a new export with the job that runs it (unscheduled: it runs when asked or scheduled). */
    public void insert(AustinContext ctx) throws Exception {
        setId(GenTable.nextId(ctx));
        Job job = new Job(ctx, ExecutableEnum.SYNDICATION_ENUM, "Export " + getName(), ((IUserData) ctx.getSecurityContext()).getUserId(),
            getCompanyId(), 'R');
        job.addParam("syn_id", getId());
        job.insertToDb();
        setJobId(job.getJobId());
        GenCtgSynSyndicationTable.insert(ctx, this);
    }

    /** Writes the export's row as it is now. */
    void update() throws Exception {
        GenCtgSynSyndicationTable.update(ctx, this);
    }

    /** Has the export's job run now; returns the id of the schedule made for it. */
    public int runNow() throws Exception {
        Job job = Job.getById(ctx, getJobId());
        Schedule now = new Schedule(ctx, getJobId(), "Run now", ScheduleTypeEnum.IMMEDIATE_ENUM);
        job.addSchedule(now);
        job.insertToDb();
        return now.getScheduleId();
    }

    /** Deletes the export with its job (its schedules and runs); the files it generated stay listed. */
    public void delete() throws Exception {
        if (Checks.isJobIdValid(getJobId())) Job.getById(ctx, getJobId()).delete();
        GenCtgSynSyndicationTable.delete(ctx, getCompanyId(), getId());
    }

    /** The files the export generated, latest first. */
    public GenSynFenFileEntry[] getFiles() throws Exception {
        return GenSynFenFileEntryTable.getBySyndication(ctx, getCompanyId(), getId());
    }

    /** The distributions the export's file goes to: those chosen and those of the groups chosen, each once. */
    public List<Distribution> getDistributions() throws Exception {
        Map<Integer, Distribution> all = new LinkedHashMap<Integer, Distribution>();
        for (String id : StringUtils.getFields(StringUtils.checkString(getDists()), "|")) {
            Distribution d = id.length() == 0 ? null : Distribution.getById(ctx, StringUtils.checkInt(id, -1));
            if (d != null) all.put(d.getDistributionId(), d);
        }
        for (String id : StringUtils.getFields(StringUtils.checkString(getDistGrps()), "|")) {
            DistributionGroup g = id.length() == 0 ? null : DistributionGroup.getById(ctx, StringUtils.checkInt(id, -1));
            if (g == null) continue;
            for (Distribution d : g.getDistributions(ctx)) all.put(d.getDistributionId(), d);
        }
        return new ArrayList<Distribution>(all.values());
    }

    /**
     * Sends a file of the export to its distributions; returns what became of it at each. An
     * AustinException says which could not receive it, after the others have.
     */
    public String distribute(File file) throws Exception {
        StringBuffer done = new StringBuffer();
        StringBuffer failed = new StringBuffer();
        for (Distribution d : getDistributions()) {
            try {
                String sent = d.send(ctx, file, "Export " + getName() + ": " + file.getName(), getCharset());
                done.append(done.length() == 0 ? "" : "; ").append(d.getDistributionName()).append(": ").append(sent);
            } catch (AustinException e) {
                failed.append(failed.length() == 0 ? "" : "; ").append(e.getMessage());
            }
        }
        if (failed.length() > 0) throw new AustinException(file.getName() + " could not be sent: " + failed
            + (done.length() == 0 ? "" : " (sent to " + done + ")"));
        return done.length() == 0 ? "no distribution" : done.toString();
    }
}
