/*
 * Turns what scheduler runs recorded into HTML. A finished run is fetched by index, and its
 * flattened progress is unflattened into rows of elapsed ms, done, total and message. Each
 * index-taking method has a twin that takes those rows directly, so the data of a live run can go
 * through the same rendering. getRunProgressComparision gathers the live and finished runs of one
 * job or schedule and scales their duration bars against the longest. It then appends the progress
 * table of the chosen finished run.
 */
package trigo_perf.view;

import austin.context.AustinContext;
import austin.gendb.GenSchSccCompletedschedules;
import austin.gendb.GenSchSccCompletedschedulesTable;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;
import trigo_scheduler.common.RunningInfoPlus;

/**
 * What a run of a schedule recorded, as HTML: its debug output, its progress (as a chart and as a
 * table with rates) and the comparison of the runs of a job or a schedule. A finished run is known
 * by its index; a run in progress by what it has recorded so far.
 */
public class ScheduleDetailViewer {

    /** The modes of the comparison page (its "doit" parameter). */
    public static final String JOB = "job", SCHEDULE = "schedule", JOB_HISTORICAL = "job_historical",
        SCHEDULE_HISTORICAL = "schedule_historical", JOB_CURRENT = "job_current", SCHEDULE_CURRENT = "schedule_current";

    private static String time(AustinContext ctx, Date d) {
        return ctx.getDateContext().formatJava4HtmlDateTime3(ctx.getDateContext().addDateForDisplay(d));
    }

    /**
     * One decimal, for example 12345 ms gives "12.3". String.format uses the default locale, so
     * the decimal separator may be a comma.
     */
    private static String seconds(long millis) {
        return String.format("%.1f", millis / 1000.0);
    }

    /** The debug output of a finished run. */
    public static String getDebugLog(AustinContext ctx, int scheduleIndex) throws Exception {
        GenSchSccCompletedschedules run = GenSchSccCompletedschedulesTable.getByIndex(ctx, scheduleIndex);
        if (run == null) return "No such run.";
        // An empty log shows as an empty block. Escaping keeps the log text from being read as
        // markup.
        return "<pre>" + StringUtils.escapeForHTML(StringUtils.checkString(run.getDebugLog(), "")) + "</pre>";
    }

    private static String[][] progressOf(AustinContext ctx, int scheduleIndex) throws Exception {
        GenSchSccCompletedschedules run = GenSchSccCompletedschedulesTable.getByIndex(ctx, scheduleIndex);
        // An unknown index gives no rows, which both renderers report as "No progress was
        // recorded."
        return run == null ? new String[0][] : RunningInfoPlus.unflatten(run.getProgress());
    }

    /** The progress of a finished run as a chart. */
    public static String getRunProgressInfoChart(AustinContext ctx, HttpServletRequest req, int subMenu, int scheduleIndex)
        throws Exception {
        return getRunProgressInfoChart(ctx, req, subMenu, progressOf(ctx, scheduleIndex));
    }

    /** Progress as a chart: a bar a point, as long as the share done. */
    public static String getRunProgressInfoChart(AustinContext ctx, HttpServletRequest req, int subMenu, String[][] progress) {
        // A bare message is returned for no rows, without the table.
        if (progress.length == 0) return "No progress was recorded.";
        StringBuffer b = new StringBuffer("<table border=0 cellspacing=2 cellpadding=1>"
            + "<tr><th>Time (s)</th><th>Done</th><th>Progress</th><th>Message</th></tr>");
        for (String[] p : progress) {
            int done = StringUtils.checkInt(p[1], 0);
            int total = StringUtils.checkInt(p[2], 0);
            // With no usable total the bar is drawn full, and a done above the total is capped at
            // 100%. For example, done 30 of 120 gives 25.
            int pct = total > 0 ? Math.min(100, 100 * done / total) : 100;
            // The "/ total" part is written only when the total is positive.
            b.append("<tr><td align=right>").append(seconds(StringUtils.checkLong(p[0], 0))).append("</td><td align=right>")
                .append(done).append(total > 0 ? " / " + total : "").append("</td><td><table border=0 cellspacing=0 cellpadding=0 width=200>"
                + "<tr><td bgcolor='#336699' width='").append(pct).append("%'>&nbsp;</td><td bgcolor='#e4e4e4'>&nbsp;</td></tr>"
                + "</table></td><td>").append(StringUtils.escapeForHTML(p[3])).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    /** The progress of a finished run as a table. */
    public static String getRunProgressInfo(AustinContext ctx, HttpServletRequest req, int subMenu, int jobId, int scheduleId,
                                            int scheduleIndex) throws Exception {
        return getRunProgressInfo(ctx, req, subMenu, jobId, scheduleId, progressOf(ctx, scheduleIndex));
    }

    /** Progress as a table: the time, count done and to do, and the rate since the start and since the previous point. */
    public static String getRunProgressInfo(AustinContext ctx, HttpServletRequest req, int subMenu, int jobId, int scheduleId,
                                            String[][] progress) {
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu,
            "Progress of job " + jobId + ", schedule " + scheduleId, -1));
        if (progress.length == 0) {
            b.append("No progress was recorded.");
        } else {
            b.append("<table border=1 cellspacing=0 cellpadding=2><tr><th>Time (s)</th><th>Done</th><th>To do</th>"
                + "<th>Per second</th><th>Per second since previous</th><th>Message</th></tr>");
            // The previous point starts at time 0 with 0 done, so the first row's since-previous
            // rate equals its overall rate.
            long prevT = 0;
            int prevDone = 0;
            for (String[] p : progress) {
                long t = StringUtils.checkLong(p[0], 0);
                int done = StringUtils.checkInt(p[1], 0);
                // Column one is the overall rate, done over all elapsed time. The since-previous
                // column uses the differences from the prior point, so a stall shows there as 0.00
                // while the overall rate only falls slowly.
                b.append("<tr><td align=right>").append(seconds(t)).append("</td><td align=right>").append(done)
                    .append("</td><td align=right>").append(p[2]).append("</td><td align=right>").append(rate(done, t))
                    .append("</td><td align=right>").append(rate(done - prevDone, t - prevT)).append("</td><td>")
                    .append(StringUtils.escapeForHTML(p[3])).append("</td></tr>");
                prevT = t;
                prevDone = done;
            }
            b.append("</table>");
        }
        return b.append(ctx.getGUIContext().getLook().endParagraph()).toString();
    }

    /**
     * The cell is empty when no time has passed, for example between two points with the same
     * time, which avoids dividing by zero. Otherwise it gives items per second: 150 in 60000 ms
     * gives "2.50".
     */
    private static String rate(int count, long millis) {
        return millis <= 0 ? "" : String.format("%.2f", count * 1000.0 / millis);
    }

    /**
     * The runs of a job or of a schedule side by side, by the request's doit (one of the modes),
     * job_id, schedule_id and schedule_index: their time, status, duration and progress, the
     * chosen run marked (the current modes add the run in progress); the chosen finished run's
     * progress follows.
     */
    public static String getRunProgressComparision(AustinContext ctx, HttpServletRequest req, int subMenu) throws Exception {
        // Without doit the job mode is used. Missing ids become -1.
        String mode = StringUtils.checkString(req.getParameter("doit"), JOB);
        int jobId = StringUtils.checkInt(req.getParameter("job_id"), -1);
        int scheduleId = StringUtils.checkInt(req.getParameter("schedule_id"), -1);
        int index = StringUtils.checkInt(req.getParameter("schedule_index"), -1);
        // All three schedule modes share the prefix and select by schedule id; the others select
        // by job id. Only the "_current" suffix changes anything more.
        boolean bySchedule = mode.startsWith(SCHEDULE);
        GenSchSccCompletedschedules[] runs = bySchedule ? GenSchSccCompletedschedulesTable.getByScheduleId(ctx, scheduleId)
            : GenSchSccCompletedschedulesTable.getByJobId(ctx, jobId);
        List<String[]> rows = new ArrayList<String[]>();
        // The longest duration starts at 1, so the bar division below is safe even with no runs or
        // only zero durations.
        long longest = 1;
        if (mode.endsWith("_current")) {
            // Live runs come first. Their duration counts up to now, and they have no link and are
            // never the marked run.
            RunningInfo[] live = bySchedule ? JobStatus.getRunningBySchId(scheduleId) : JobStatus.getRunningByJobId(jobId);
            for (RunningInfo r : live) {
                long d = System.currentTimeMillis() - r.getStartTime().getTime();
                longest = Math.max(longest, d);
                // Each live entry must be a RunningInfoPlus, or this cast throws.
                rows.add(row("<b>" + time(ctx, r.getStartTime()) + " (running)</b>", r.getScheduleDescription(), "Running", d,
                    ((RunningInfoPlus) r).getSchDetail()));
            }
        }
        for (GenSchSccCompletedschedules run : runs) {
            long d = run.getCompletionTime().getTime() - run.getStartTime().getTime();
            longest = Math.max(longest, d);
            // The start time links to the page's submitDetailForm with the run's schedule id and
            // index.
            String when = "<a href='' onClick='submitDetailForm(\"" + run.getScheduleId() + "\", \"" + run.getIndex()
                + "\"); return false'>" + time(ctx, run.getStartTime()) + "</a>";
            // The run whose index matches schedule_index is bolded and marked with "&gt;".
            rows.add(row(run.getIndex() == index ? "<b>&gt; " + when + "</b>" : when, run.getSchDesc(),
                austin.enum_.gen.ScheduleStatusEnum.getEnumFromDbName(run.getStatus()).toString(ctx), d,
                RunningInfoPlus.unflatten(run.getProgress())));
        }
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu,
            "Compare the runs of " + (bySchedule ? "schedule " + scheduleId : "job " + jobId), -1));
        if (rows.isEmpty()) {
            b.append("No runs found.");
        } else {
            b.append("<table border=1 cellspacing=0 cellpadding=2><tr><th>Started</th><th>Schedule</th><th>Status</th>"
                + "<th>Duration (s)</th><th></th><th>Done</th><th>Last message</th></tr>");
            for (String[] r : rows) {
                // The duration travelled through the row as a string and is read back here. The
                // bar is 100 × d / longest with a minimum of 1%. For example, 20000 of a longest
                // 80000 gives 25%.
                long d = Long.parseLong(r[3]);
                // The first and third cells are already markup built above, so only the schedule
                // name and message are escaped.
                b.append("<tr><td>").append(r[0]).append("</td><td>").append(StringUtils.escapeForHTML(r[1])).append("</td><td>")
                    .append(r[2]).append("</td><td align=right>").append(seconds(d))
                    .append("</td><td><table border=0 cellspacing=0 cellpadding=0 width=200><tr><td bgcolor='#336699' width='")
                    .append(Math.max(1, 100 * d / longest)).append("%'>&nbsp;</td><td>&nbsp;</td></tr></table></td><td align=right>")
                    .append(r[4]).append("</td><td>").append(StringUtils.escapeForHTML(r[5])).append("</td></tr>");
            }
            b.append("</table>");
        }
        b.append(ctx.getGUIContext().getLook().endParagraph());
        // The chosen run is looked up again by index. When none matches, such as the default -1,
        // no progress table follows.
        GenSchSccCompletedschedules chosen = GenSchSccCompletedschedulesTable.getByIndex(ctx, index);
        if (chosen != null) {
            b.append(getRunProgressInfo(ctx, req, subMenu, chosen.getJobId(), chosen.getScheduleId(), index));
        }
        return b.toString();
    }

    private static String[] row(String when, String schedule, String status, long millis, String[][] progress) {
        // The last progress point supplies done, total and message. A run with no progress gets
        // blank cells.
        String[] last = progress.length == 0 ? new String[] {"", "", "", ""} : progress[progress.length - 1];
        // The total is appended only when it is non-empty and not "0". For example, the last point
        // ["5000","40","100","x"] gives "40 / 100".
        return new String[] {when, StringUtils.checkString(schedule, ""), status, String.valueOf(millis),
            last[1] + (last[2].isEmpty() || last[2].equals("0") ? "" : " / " + last[2]), last[3]};
    }
}
