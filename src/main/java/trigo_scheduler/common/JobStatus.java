package trigo_scheduler.common;

import austin.context.AustinContext;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.selectBeans.BackLink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The runs in progress in the scheduler of this process, by thread index. */
public class JobStatus {

    /**
     * Keyed by thread index, which is unique per run in this process. Insertion order makes
     * "first" mean the earliest started of those still running.
     */
    private static final Map<Integer, RunningInfoPlus> running = new LinkedHashMap<Integer, RunningInfoPlus>();

    static synchronized void add(RunningInfoPlus run) {
        running.put(run.getThreadIndex(), run);
    }

    static synchronized void remove(RunningInfoPlus run) {
        running.remove(run.getThreadIndex());
    }

    static synchronized RunningInfoPlus getByThreadIndex(int threadIndex) {
        return running.get(threadIndex);
    }

    /** Matches any id in select. */
    private static final int ANY = 0;

    /**
     * Matches are copied into a new array under the lock, so callers can go through them without
     * holding it.
     */
    private static synchronized RunningInfoPlus[] select(int jobId, int scheduleId, int userId, int companyId) {
        List<RunningInfoPlus> found = new ArrayList<RunningInfoPlus>();
        for (RunningInfoPlus r : running.values()) {
            if ((jobId == ANY || r.getJobId() == jobId) && (scheduleId == ANY || r.getScheduleId() == scheduleId)
                && (userId == ANY || r.getUserId() == userId) && (companyId == ANY || r.getCompanyId() == companyId)) {
                found.add(r);
            }
        }
        return found.toArray(new RunningInfoPlus[0]);
    }

    /** Every run in progress. */
    static RunningInfo[] getRunning() {
        return select(ANY, ANY, ANY, ANY);
    }

    /** The runs of a job in progress; none if it is not running. */
    public static RunningInfo[] getRunningByJobId(int jobId) {
        return select(jobId, ANY, ANY, ANY);
    }

    public static RunningInfo[] getRunningBySchId(int scheduleId) {
        return select(ANY, scheduleId, ANY, ANY);
    }

    /** The runs in progress of a company's jobs made by a user, or by anyone if userId is -1. */
    public static RunningInfo[] getRunningByUserCmpId(int userId, int companyId) {
        // userId -1 becomes "any"; companyId is always matched.
        return select(ANY, ANY, userId == -1 ? ANY : userId, companyId);
    }

    /** The first run of a job in progress, with what it has recorded so far; null if it is not running. */
    public static RunningInfoPlus getRunningInfoPlusByJobId(int jobId) {
        RunningInfoPlus[] runs = select(jobId, ANY, ANY, ANY);
        return runs.length == 0 ? null : runs[0];
    }

    /** A form posting the named parameters to a page, and the function "submit_<name>(values...)" filling and submitting it. */
    private static String form(AustinContext ctx, String name, int pageId, String[] params, BackLink backLink) {
        StringBuffer b = new StringBuffer("<form method=post name=").append(name).append(" action='")
            .append(Tools.getURL(ctx, pageId)).append("'>");
        for (String p : params) b.append("<input type=hidden name=").append(p).append(">");
        b.append(backLink.getIntoForm()).append("</form>\n<script language=\"JavaScript\">\nfunction submit_").append(name).append("(");
        for (int i = 0; i < params.length; i++) b.append(i > 0 ? ", " : "").append("a").append(i);
        b.append(")\n{\n    var f = document.").append(name).append(";\n");
        for (int i = 0; i < params.length; i++) b.append("    f.").append(params[i]).append(".value = a").append(i).append(";\n");
        return b.append("    f.submit();\n    return false;\n}\n</script>\n").toString();
    }

    /**
     * The forms and functions the status views and job buttons use: submit_job_detail_form(job),
     * submit_job_run_form(job), submit_schedule_run_info, _perf_info, _debug_info and
     * _progress_info(job, schedule, index) and submit_schedule_stop_form(schedule).
     */
    public static String getJobForm(AustinContext ctx, BackLink backLink) {
        // The four run views post the same three fields: job, schedule and run index.
        String[] run = {"job_id", "sch_id", "sch_index"};
        return form(ctx, "job_detail_form", ResourceList.PAGE_OBJ_JOB_DETAILS, new String[] {"job_id"}, backLink)
            + form(ctx, "job_run_form", ResourceList.PAGE_OBJ_COMPLETE_STATUS, new String[] {"job_id"}, backLink)
            + form(ctx, "schedule_run_info", ResourceList.PAGE_OBJ_SCHEDULE_RUN_INFO, run, backLink)
            + form(ctx, "schedule_run_perf_info", ResourceList.PAGE_OBJ_SCHEDULE_RUN_PERF_INFO, run, backLink)
            + form(ctx, "schedule_run_debug_info", ResourceList.PAGE_OBJ_SCHEDULE_RUN_DEBUG_INFO, run, backLink)
            + form(ctx, "schedule_run_progress_info", ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO, run, backLink)
            + form(ctx, "schedule_stop_form", ResourceList.PAGE_OBJ_SCHEDULE_STOP, new String[] {"schedule_id"}, backLink);
    }

    /**
     * The buttons of a job in a console (the page prints getJobForm): its details, titled as
     * given, and while it runs, the information of its run.
     */
    public static String getHTMLforJob(AustinContext ctx, int jobId, String title, RunningInfo[] running) {
        // The button calls submit_job_detail_form, so getJobForm must be printed on the same page.
        String html = UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_JOBDETAILS), title,
            "onClick='submit_job_detail_form(\"" + jobId + "\"); return false'", true);
        // With several runs, only the first run's schedule is linked; the index is passed as -1.
        if (running != null && running.length > 0) {
            html += UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO), "Running",
                "onClick='submit_schedule_run_info(\"" + jobId + "\", \"" + running[0].getScheduleId() + "\", \"-1\"); return false'", true);
        }
        return html;
    }
}
