package trigo_content.common;

import austin.austinBeans.InputParamsDocBean;
import austin.context.AustinContext;
import austin.enum_.gen.CatalogCatalogExportTypeEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenCtgCceCtlgCtlgExport;
import austin.gendb.GenCtgCceCtlgCtlgExportTable;
import austin.gendb.GenTable;
import austin.interpreter.engine.Script;
import austin.security.interfaces.IUserData;
import austin.util.Checks;
import austin.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import trigo_connectivity.common.DbToMkt;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IItem;
import trigo_docstore.interfaces.IDoc;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.common.Schedule;

/**
 * An export of the items of a catalog (all of them or a selection, at a version) into another
 * catalog (a row of tctg_cce_ctlg_ctlg_export): each item is laid out by a catalog to catalog map
 * into an item of the destination catalog (the one of the same primary key, else a new one), which
 * its script may change before it is checked against the destination's spec and written. It runs
 * as a job of the scheduler (CatalogToCatalogExportExecutable); with an approver, a run checks the
 * items and the approval writes them.
 */
public class CatalogToCatalogExport extends GenCtgCceCtlgCtlgExport {

    private final AustinContext ctx;

    public CatalogToCatalogExport(AustinContext ctx, GenCtgCceCtlgCtlgExport row) {
        this.ctx = ctx;
        GenCtgCceCtlgCtlgExportTable.inst().copy(row, this);
    }

    /** The kind of scripts an export of a kind runs on its items. */
    public static ScriptTypeEnum mapExportTypeToScriptType(CatalogCatalogExportTypeEnum type) {
        // Every kind of export runs the same kind of script; the type is not looked at.
        return ScriptTypeEnum.CTG_TO_CTG_EXPORT_ENUM;
    }

    /** The export of the company worked on with the name, or null. */
    public static CatalogToCatalogExport getByName(AustinContext ctx, String name) throws Exception {
        GenCtgCceCtlgCtlgExport row = GenCtgCceCtlgCtlgExportTable.getByName(ctx, ctx.getCompanyId(), name);
        return row == null ? null : new CatalogToCatalogExport(ctx, row);
    }

    /** The export of the company worked on with the id; an AustinException if there is none. */
    public static CatalogToCatalogExport getById(AustinContext ctx, int id) throws Exception {
        GenCtgCceCtlgCtlgExport row = GenCtgCceCtlgCtlgExportTable.getById(ctx, ctx.getCompanyId(), id);
        if (row == null) throw new AustinException("There is no catalog export " + id);
        return new CatalogToCatalogExport(ctx, row);
    }

    /** Stores a new export with the job that runs it. */
    public void insert(AustinContext ctx) throws Exception {
        // The id is set first because the job carries it as its cce_id parameter.
        setId(GenTable.nextId(ctx));
        Job job = new Job(ctx, ExecutableEnum.CATALOG_TO_CATALOG_EXPORT_ENUM, "Catalog export " + getName(),
            ((IUserData) ctx.getSecurityContext()).getUserId(), getCompanyId(), 'R');
        job.addParam("cce_id", getId());
        // The job is written before the export's row, so the row can keep the job's id.
        job.insertToDb();
        setJobId(job.getJobId());
        GenCtgCceCtlgCtlgExportTable.insert(ctx, this);
    }

    /** Has the export's job run now; returns the id of the schedule made for it. */
    public int runNow(AustinContext ctx) throws Exception {
        Job job = Job.getById(ctx, getJobId());
        Schedule now = new Schedule(ctx, getJobId(), "Run now", ScheduleTypeEnum.IMMEDIATE_ENUM);
        job.addSchedule(now);
        job.insertToDb();
        // The schedule's id is read only after the job, with the schedule added to it, has been
        // written.
        return now.getScheduleId();
    }

    /** Deletes an export of the company worked on with its job (its schedules and runs). */
    public static void deleteById(AustinContext ctx, int id) throws Exception {
        CatalogToCatalogExport e = getById(ctx, id);
        // An export without a valid job id loses only its own row.
        if (Checks.isJobIdValid(e.getJobId())) Job.getById(ctx, e.getJobId()).delete();
        GenCtgCceCtlgCtlgExportTable.delete(ctx, ctx.getCompanyId(), id);
    }

    /** Writes the items of the exports that waited for an approval request, now approved. */
    public static void completeApproved(AustinContext ctx, GenAppReqRequest request) throws Exception {
        for (GenCtgCceCtlgCtlgExport row : GenCtgCceCtlgCtlgExportTable.getByRequestId(ctx, request.getCmpId(), request.getId())) {
            // No progress is reported here. An AustinException from one export stops the loop, so
            // the exports after it are not written.
            new CatalogToCatalogExport(ctx, row).transfer(true, null);
        }
    }

    /**
     * Lays the source items out into items of the destination catalog and checks them; writes them
     * if write. Returns what was done; an AustinException lists the items that failed their checks
     * (the others are written).
     */
    public String transfer(boolean write, RunningInfoPlus run) throws Exception {
        // A source version that is not a valid id means the current version.
        int version = Checks.isVersionIdValid(getSrcVersionId()) ? getSrcVersionId() : Catalog.CURRENT;
        ICatalog src = ctx.getCatalogMgr().getCatalogByIdVersion(getSrcCatalogId(), version);
        Catalog dst = (Catalog) ctx.getCatalogMgr().getCatalogById(getDestCatalogId());
        SpecMap map = DbToMkt.loadMap(ctx, getSpecMapId());
        IDoc doc = StringUtils.isEmpty(getScriptPath()) ? null : ctx.getDocStoreMgr().get(getScriptPath(), false);
        // The script is JSP-like only when the document's attribute is exactly "true".
        Script script = doc == null ? null
            : Script.getScript(ctx, doc.getContentReader(), "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db)));
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("ctx", ctx);
        // Without a parameters document, a script sees an empty map as params.
        vars.put("params", StringUtils.isEmpty(getParamsDocPath()) ? new HashMap() : InputParamsDocBean.read(ctx, getParamsDocPath()));
        int done = 0;
        StringBuffer errors = new StringBuffer();
        Map<Integer, IItem> sources = DbToMkt.items(ctx, src, getSrcSelectionId());
        for (IItem source : sources.values()) {
            Map<String, String> values = DbToMkt.mapEntry(ctx, map, source, dst.getSpec());
            // If the destination spec has no node for its primary key, pk is null and every source
            // item becomes a new item.
            String pk = dst.getSpec().getINode(dst.getSpec().getPrimaryKeyAttribute()) == null ? null
                : values.get(dst.getSpec().getINode(dst.getSpec().getPrimaryKeyAttribute()).getPath());
            // An empty key, or a key with no item in the destination, gives a negative id and so a
            // new item.
            int id = StringUtils.isEmpty(pk) ? -1 : dst.getItemIdByPrimaryKey(pk);
            IItem item = id < 0 ? dst.newItem() : dst.getItemById(id);
            // The mapped values are set before the script runs, so the script sees them and can
            // override them.
            for (Map.Entry<String, String> v : values.entrySet()) item.setAttributeValue(v.getKey(), v.getValue());
            if (script != null) {
                vars.put("item", item);
                vars.put("source", source);
                script.run(ctx, getScriptPath(), vars);
            }
            List problems = item.validate(ctx);
            if (!problems.isEmpty()) {
                // Each failure is keyed by the source's primary key, joined by "; ". For example:
                // "A1: [..]; B7: [..]".
                errors.append(errors.length() == 0 ? "" : "; ").append(source.getPrimaryKey()).append(": ").append(problems);
                // A failed item is neither written nor counted, and the following items still go
                // on.
                continue;
            }
            if (write) item.save();
            // Usage is queued for the source item, and only for items that were written.
            if (write) Enqueue.enQueueItem(ctx, UsageReportDataTypeEnum.CATALOG_ITEMS_ENUM, source);
            // done counts only the items that passed. The total includes the ones that failed.
            if (run != null) run.progress(++done, sources.size(), "items " + (write ? "written" : "checked"));
            else done++;
        }
        String result = done + " items of " + src.getName() + (write ? " written into " : " ready to be written into ") + dst.getName();
        // This is thrown only after the passing items have been saved when write is set, so a
        // failure does not mean nothing was written.
        if (errors.length() > 0) throw new AustinException(result + "; not written: " + errors);
        return result;
    }
}
