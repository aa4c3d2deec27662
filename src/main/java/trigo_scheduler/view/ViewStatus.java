package trigo_scheduler.view;

import austin.context.AustinContext;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.util.StringUtils;

import java.util.Date;

import trigo_scheduler.common.ExecutableCache;
import trigo_scheduler.common.RunningInfo;
import trigo_scheduler.common.ScheduleStatus;

/**
 * Runs of schedules as rows of a status table of five columns (job, schedule, running time,
 * status, return value), with the buttons of the forms of JobStatus.getJobForm: the job's details,
 * the run's information, performance, debug output and progress, and the stop of a run in
 * progress.
 */
public class ViewStatus {

    private final AustinContext ctx;

    public ViewStatus(AustinContext ctx) {
        this.ctx = ctx;
    }

    /**
     * The time is first shifted by the context for display, then formatted.
     */
    private String time(Date d) {
        return ctx.getDateContext().formatJava4HtmlDateTime3(ctx.getDateContext().addDateForDisplay(d));
    }

    /**
     * A null kind leaves out the "Running:" line, and a null description shows as empty. The
     * description is HTML-escaped; the numeric job id is placed into the script as it is.
     */
    private String job(int jobId, String description, String kind) {
        return UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_JOBDETAILS), "Job " + jobId,
            "onClick='submit_job_detail_form(\"" + jobId + "\"); return false'", true)
            + "<br>" + StringUtils.escapeForHTML(StringUtils.checkString(description, "")) + (kind == null ? "" : "<br>Running: " + kind);
    }

    private String runButtons(int jobId, int scheduleId, int index) {
        // These are the arguments shared by the four run buttons, and the string closes the
        // onClick attribute. For job 7, schedule 3 and index -1 it gives ("7", "3", "-1"); return
        // false'.
        String args = "(\"" + jobId + "\", \"" + scheduleId + "\", \"" + index + "\"); return false'";
        // Each onClick is a function name followed directly by args.
        return UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO),
            "onClick='submit_schedule_run_info" + args, true)
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF),
            "onClick='submit_schedule_run_perf_info" + args, true)
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG),
            "onClick='submit_schedule_run_debug_info" + args, true)
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG),
            "onClick='submit_schedule_run_progress_info" + args, true);
    }

    /** A row for each run in progress, with a button to stop it. */
    public void showRunningStatus(TableBean table, RunningInfo[] runs) {
        // Cells follow the five columns in order. A run in progress has index -1 and an empty
        // return value.
        for (RunningInfo r : runs) {
            table.addRow(new String[] {
                job(r.getJobId(), r.getJobDescription(), ExecutableCache.getDescription(r.getExecutableEnum())),
                StringUtils.escapeForHTML(StringUtils.checkString(r.getScheduleDescription(), "")) + " (schedule " + r.getScheduleId() + ")",
                "Started: " + time(r.getStartTime()) + "<br>Running for "
                    + (System.currentTimeMillis() - r.getStartTime().getTime()) / 1000 + " s",
                "<b>Running</b><br>" + runButtons(r.getJobId(), r.getScheduleId(), -1)
                    + UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_STOP),
                    "onClick='submit_schedule_stop_form(\"" + r.getScheduleId() + "\"); return false'", true),
                ""});
        }
    }

    /**
     * A row for each finished run; runs of the jobs the application made for one task of its own
     * (not recurring), the system jobs, only if showSystemJobs.
     */
    public void showCompletedStatus(TableBean table, ScheduleStatus[] runs, boolean showSystemJobs) {
        for (ScheduleStatus s : runs) {
            // 'R' marks a recurring job. Any other value is a system job, which is skipped unless
            // showSystemJobs.
            if (s.getRecurring() != 'R' && !showSystemJobs) continue;
            table.addRow(new String[] {
                job(s.getJobId(), s.getJobDesc(), null),
                StringUtils.escapeForHTML(StringUtils.checkString(s.getSchDesc(), "")) + " (schedule " + s.getScheduleId() + ")",
                "Started: " + time(s.getStartTime()) + "<br>Ended: " + time(s.getCompletionTime()) + "<br>Took "
                    + (s.getCompletionTime().getTime() - s.getStartTime().getTime()) / 1000 + " s",
                "<b>" + s.getStatusEnum().toString(ctx) + "</b><br>" + runButtons(s.getJobId(), s.getScheduleId(), s.getIndex()),
                StringUtils.escapeForHTML(StringUtils.checkString(s.getReturnValue(), ""))});
        }
    }
}
