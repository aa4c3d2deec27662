/*
 * Builds the web action that opens the schedule run progress comparison page for one schedule's
 * runs. It carries a job id, a schedule id and a schedule index as parameters, and getFormAndJS
 * works without an instance.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Compares the progress of the runs of a schedule. */
public class SchRunProgressForScheduleWA extends WebAction {

    /**
     * The page, key array and image match SchRunProgressForScheduleHistoricalCompareWA; only
     * "schedule" here, against "schedule_historical" there, tells the two actions apart.
     */
    private static final Info INFO = new Info("SchRunProgressForSchedule", ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, "schedule",
        new String[] {"job_id", "schedule_id", "schedule_index"}, ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES);

    public SchRunProgressForScheduleWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex) {
        super(ctx, INFO);
        set("job_id", jobId);
        set("schedule_id", scheduleId);
        set("schedule_index", scheduleIndex);
        setAlt("Compare the runs of the schedule");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
