/*
 * Describes the action that compares a schedule's current run with its finished runs. It uses the
 * key schedule_current on the shared compare page and takes the same three arguments as the job
 * variants, stored under the names INFO lists.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Compares the progress of a schedule's run in progress with its finished runs. */
public class SchRunProgressForScheduleCurrentCompareWA extends WebAction {

    private static final Info INFO = new Info("SchRunProgressForScheduleCurrent", ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, "schedule_current",
        new String[] {"job_id", "schedule_id", "schedule_index"}, ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES);

    public SchRunProgressForScheduleCurrentCompareWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex) {
        super(ctx, INFO);
        set("job_id", jobId);
        set("schedule_id", scheduleId);
        set("schedule_index", scheduleIndex);
        // A fixed English literal that names the schedule's runs, where the job variants name the
        // job's runs.
        setAlt("Compare with the schedule's runs");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
