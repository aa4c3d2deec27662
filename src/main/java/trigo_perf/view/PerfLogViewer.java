/*
 * Renders scheduler and page profiles as HTML tables that open and close.
 * getPerfLogDetailByProfileId reads a stored profile and its sections.
 * getPerfLogDetailByScheduleIndex unflattens a finished run's perf info, and
 * getPerfLogDetailCollapsable turns those string rows into the same row objects. Both paths end in
 * getSectionTree, which writes one row per section with a depth attribute. The pflToggle script
 * from getStyleAndJs reads those attributes, so a page must include getStyleAndJs's output for the
 * [+/-] links to work.
 */
package trigo_perf.view;

import austin.context.AustinContext;
import austin.gendb.GenPfmPfmPerformance;
import austin.gendb.GenPfmPfmPerformanceTable;
import austin.gendb.GenPfmPprProfile;
import austin.gendb.GenPfmPprProfileTable;
import austin.gendb.GenSecCmpCompany;
import austin.gendb.GenSchSccCompletedschedules;
import austin.gendb.GenSchSccCompletedschedulesTable;
import austin.gendb.GenSecCmpCompanyTable;
import austin.jspTools.UtilBean;
import austin.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

import trigo_scheduler.common.RunningInfoPlus;

/**
 * Shows a stored profile (trigo_perf.common.PerfLog): its sections as a tree that opens and
 * closes, each with its times and a bar placing it on the profile's time line.
 */
public class PerfLogViewer {

    /** The style and the script the profile trees need; once per page. */
    public static String getStyleAndJs() {
        // pflToggle scans the rows after the clicked one and stops at the first row that is not
        // deeper or has no depth. The first descendant's visibility decides the action. If it is
        // hidden, only the direct children (depth + 1) are shown, and deeper rows keep their
        // state. If it is shown, every descendant is hidden. For example, opening a depth-1 row
        // shows its depth-2 rows but leaves their depth-3 rows hidden.
        return "<style>.pflBar { background-color:#466C80; height:8px; font-size:0 } .pflName { cursor:pointer }</style>\n"
            + "<script>\n"
            + "function pflToggle(row) {\n"
            + "  var rows = row.parentNode.rows, depth = parseInt(row.getAttribute('depth')), open = null;\n"
            + "  for (var i = row.rowIndex + 1; i < rows.length; i++) {\n"
            + "    var d = parseInt(rows[i].getAttribute('depth'));\n"
            + "    if (isNaN(d) || d <= depth) break;\n"
            + "    if (open == null) open = rows[i].style.display == 'none';\n"
            + "    if (!open) rows[i].style.display = 'none'; else if (d == depth + 1) rows[i].style.display = '';\n"
            + "  }\n"
            + "}\n"
            + "</script>\n";
    }

    /** A stored profile: who, when, how long, and its sections (all open when expandFully, else two levels). */
    public static String getPerfLogDetailByProfileId(AustinContext ctx, HttpServletRequest request, int subMenu, int profileId,
                                                     boolean expandFully) throws Exception {
        GenPfmPprProfile profile = GenPfmPprProfileTable.getById(ctx, profileId);
        // An unknown id yields an error page instead of a profile.
        if (profile == null) return UtilBean.showError(ctx, "No profile " + profileId);
        // The company may be missing; its cell is then left empty.
        GenSecCmpCompany company = GenSecCmpCompanyTable.getById(ctx, profile.getCompanyId());
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu,
            "Profile " + StringUtils.escapeForHTML(profile.getName()), -1));
        b.append("<table border='0' cellpadding='2'><tr><td><b>User</b></td><td>").append(UtilBean.displayUser(ctx, profile.getUserId()))
            .append("</td></tr><tr><td><b>Company</b></td><td>")
            .append(company == null ? "" : StringUtils.escapeForHTML(company.getCompanyName()))
            .append("</td></tr><tr><td><b>Start</b></td><td>").append(profile.getStart())
            .append("</td></tr><tr><td><b>Elapsed</b></td><td>").append(profile.getElapsed()).append(" ms</td></tr></table><br>");
        // getSectionTree decides parents by comparing each row with the next, so the sections must
        // arrive in their recorded sequence order. The bars are scaled by the profile's own
        // elapsed time.
        b.append(getSectionTree(GenPfmPfmPerformanceTable.getById(ctx, profileId), profile.getElapsed(), expandFully));
        return b.append(ctx.getGUIContext().getLook().endParagraph()).toString();
    }

    /** The sections of a profile as a tree table; total is the profile's time, for the bars. */
    public static String getSectionTree(GenPfmPfmPerformance[] rows, long total, boolean expandFully) {
        StringBuffer b = new StringBuffer("<table border='0' cellspacing='1' cellpadding='2' width='100%'>"
            + "<tr bgcolor='#d4d4d4'><th align='left'>Section</th><th>Elapsed (ms)</th><th>Count</th><th>Start (ms)</th>"
            + "<th width='40%'>Time line</th></tr>");
        // The scale is at least 1, so a zero or negative total cannot divide by zero. Offsets and
        // widths become percentages of it. For example, total 1000 with offset 250 and elapsed 100
        // gives margin 25% and width 10%.
        long scale = Math.max(1, total);
        for (int i = 0; i < rows.length; i++) {
            GenPfmPfmPerformance r = rows[i];
            // A row counts as a parent only when the very next row is deeper. Only such rows get
            // the pointer style and the toggle handler.
            boolean parent = i + 1 < rows.length && rows[i + 1].getDepth() > r.getDepth();
            // A negative elapsed, as PerfLog stores for a section never ended, is clamped to 0 for
            // the bar only; the Elapsed column shows the raw value. The bar width is at least 1%,
            // so every section stays visible.
            long elapsed = Math.max(0, r.getElapsed());
            // When not expanded fully, rows deeper than 1 start hidden, leaving depths 0 and 1 as
            // the two open levels. The indent is 4 + 16 × depth pixels.
            b.append("<tr depth='").append(r.getDepth()).append("'")
                .append(!expandFully && r.getDepth() > 1 ? " style='display:none'" : "").append(">")
                .append("<td nowrap style='padding-left:").append(4 + 16 * r.getDepth()).append("px'")
                .append(parent ? " class='pflName' onclick='pflToggle(this.parentNode)'>[+/-] " : ">")
                .append(StringUtils.escapeForHTML(r.getName())).append("</td><td align='right'>").append(r.getElapsed())
                .append("</td><td align='right'>").append(r.getCount()).append("</td><td align='right'>").append(r.getOffset())
                .append("</td><td><div class='pflBar' style='margin-left:").append(r.getOffset() * 100 / scale)
                .append("%; width:").append(Math.max(1, elapsed * 100 / scale)).append("%'></div></td></tr>");
        }
        return b.append("</table>").toString();
    }

    /**
     * The profile of a run of the scheduler, as rows (RunningInfoPlus.getPerfInfo: name, depth,
     * offset, elapsed, count), in a titled tree (all open when expandFully, else two levels).
     */
    public static String getPerfLogDetailCollapsable(AustinContext ctx, int subMenu, String[][] perfInfo, boolean expandFully) {
        GenPfmPfmPerformance[] rows = new GenPfmPfmPerformance[perfInfo.length];
        // The rows carry no total of their own, so the total is the latest end (offset + elapsed)
        // over all sections. For example, (0, 500) and (100, 600) give 700.
        long total = 0;
        for (int i = 0; i < perfInfo.length; i++) {
            rows[i] = new GenPfmPfmPerformance();
            rows[i].setSeq(i);
            rows[i].setName(perfInfo[i][0]);
            rows[i].setDepth(StringUtils.checkInt(perfInfo[i][1], 0));
            rows[i].setOffset(StringUtils.checkLong(perfInfo[i][2], 0));
            rows[i].setElapsed(StringUtils.checkLong(perfInfo[i][3], 0));
            // The count's default is 1, unlike the 0 used for the other numbers.
            rows[i].setCount(StringUtils.checkInt(perfInfo[i][4], 1));
            total = Math.max(total, rows[i].getOffset() + rows[i].getElapsed());
        }
        // An empty perf info still shows the title, with 0 ms, and a message instead of a table.
        return ctx.getGUIContext().getLook().startParagraph(subMenu, "Performance of the run (" + total + " ms)", -1)
            + (rows.length == 0 ? "No profile was recorded." : getSectionTree(rows, total, expandFully))
            + ctx.getGUIContext().getLook().endParagraph();
    }

    /** The profile of a finished run of the scheduler, by the run's index. */
    public static String getPerfLogDetailByScheduleIndex(AustinContext ctx, HttpServletRequest request, int subMenu, int scheduleIndex,
                                                         boolean expandFully) throws Exception {
        GenSchSccCompletedschedules run = GenSchSccCompletedschedulesTable.getByIndex(ctx, scheduleIndex);
        if (run == null) return UtilBean.showError(ctx, "No run " + scheduleIndex);
        // A run's perf info is stored flattened; unflatten restores the rows
        // getPerfLogDetailCollapsable expects.
        return getPerfLogDetailCollapsable(ctx, subMenu, RunningInfoPlus.unflatten(run.getPerfInfo()), expandFully);
    }
}
