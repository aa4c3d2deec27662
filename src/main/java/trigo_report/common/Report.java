/*
 * Wraps a report row and ties it to a scheduler job and to document-store paths derived from its
 * type, name and id. insert stores a new job whose report_id parameter points back at the row, and
 * scheduleNow gives that job an immediate schedule. generate runs the report script and stores the
 * captured output as a new document. The shared ctx supplies the document store, the database and
 * the current user.
 */
package trigo_report.common;

import austin.austinBeans.InputParamsDocBean;
import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenRptRpiReportInstance;
import austin.gendb.GenRptRpiReportInstanceTable;
import austin.gendb.GenTable;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptManager;
import austin.security.interfaces.IUserData;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import trigo_connectivity.common.Distribution;
import trigo_docstore.interfaces.IDoc;
import trigo_report.interfaces.IReport;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.common.Schedule;

/**
 * A report stored as a row of trpt_rpi_report_instance. Its script (of the kind REPORT) reads its
 * input parameters as "params" (a map by name) and writes the report to "out"; the output is kept
 * in the document store at REPORTS_DIR/&lt;id&gt;/&lt;name&gt;.txt.
 */
public class Report extends GenRptRpiReportInstance implements IReport {

    private final AustinContext ctx;

    /**
     * Package-private: instances come from ReportMgr, which copies a loaded or new row into this
     * object.
     */
    Report(AustinContext ctx, GenRptRpiReportInstance row) {
        this.ctx = ctx;
        GenRptRpiReportInstanceTable.inst().copy(row, this);
    }

    public String getParamsPath() {
        return InputParamsDocBean.getPath(ScriptTypeEnum.REPORT_ENUM, getType(), getName());
    }

    private String getScriptPath() {
        return ScriptManager.getScriptDir(ScriptTypeEnum.REPORT_ENUM) + getType();
    }

    /**
     * Reads the spec id from an attribute of the script document; a missing script or an unusable
     * attribute both yield -1.
     */
    public int getSpecId() throws Exception {
        IDoc script = ctx.getDocStoreMgr().get(getScriptPath());
        return script == null ? -1 : StringUtils.checkInt(script.getAttribute(DocAttrsEnum.INPUT_SPEC_ID_ENUM.db), -1);
    }

    public int getDestinationId() {
        return getDistributionId();
    }

    public String getDestinationName() throws Exception {
        Distribution d = Distribution.getById(ctx, getDistributionId());
        return d == null ? "" : d.getDistributionName();
    }

    /**
     * The order matters: the job is stored first so that it has an id, and only then is the row
     * inserted carrying that job id. The job is made recurring ('R') so that scheduleNow can add
     * schedules to it later.
     */
    public void insert() throws Exception {
        setId(GenTable.nextId(ctx));
        Job job = new Job(ctx, ExecutableEnum.REPORT_ENUM, "Report " + getName() + " (" + getType() + ")",
            ((IUserData) ctx.getSecurityContext()).getUserId(), getCompanyId(), 'R');
        job.addParam("report_id", getId());
        job.insertToDb();
        setJobId(job.getJobId());
        GenRptRpiReportInstanceTable.insert(ctx, this);
    }

    /**
     * Because the job already has an id, insertToDb updates it and stores the new schedule under
     * that id.
     */
    public void scheduleNow() throws Exception {
        Job job = Job.getById(ctx, getJobId());
        job.addSchedule(new Schedule(ctx, getJobId(), "Run now", ScheduleTypeEnum.IMMEDIATE_ENUM));
        job.insertToDb();
    }

    /** Deletes the report with its job, the job's schedules and runs. */
    void delete() throws Exception {
        // The job and its schedules and finished runs are removed first, then the report row.
        Job.getById(ctx, getJobId()).delete();
        GenRptRpiReportInstanceTable.delete(ctx, getId());
    }

    public IDoc[] generate(RunningInfoPlus run) throws Exception {
        IDoc script = ctx.getDocStoreMgr().get(getScriptPath());
        if (script == null) throw new AustinException("There is no report script " + getType());
        StringWriter out = new StringWriter();
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("ctx", ctx);
        vars.put("params", InputParamsDocBean.read(ctx, getParamsPath()));
        vars.put("out", new PrintWriter(out));
        // With no run, error output goes to a writer nobody reads. With a run, writes pass through
        // its stop check, so a requested stop ends the script on its next write.
        vars.put("err", run == null ? new PrintWriter(new StringWriter()) : run.getDebugWriter());
        // The script is treated as JSP-like only when its attribute is exactly "true".
        Script.getScript(ctx, script.getContentReader(), "true".equals(script.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db)))
            .run(ctx, getScriptPath(), vars);
        // For id 42 and name "monthly", the output is stored at REPORTS_DIR followed by
        // "42/monthly.txt".
        IDoc doc = ctx.getDocStoreMgr().create(DirectoriesEnum.REPORTS_DIR_ENUM.str + getId() + "/" + getName() + ".txt", false);
        doc.setContent(out.toString());
        doc.setAttribute(DocAttrsEnum.CHARSET_ENUM.db, Const.CHARSET_VALUE);
        return new IDoc[] {doc};
    }
}
