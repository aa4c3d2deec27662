/*
 * Describes the action that compares a job's current run against its finished runs. The
 * constructor stores the job id, the schedule id and the schedule index under the names INFO
 * lists. INFO's name drops the word Compare that the class name has.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Compares the progress of a job's run in progress with its finished runs. */
public class SchRunProgressForJobCurrentCompareWA extends WebAction {

    private static final Info INFO = new Info("SchRunProgressForJobCurrent", ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, "job_current",
        new String[] {"job_id", "schedule_id", "schedule_index"}, ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES);

    public SchRunProgressForJobCurrentCompareWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex) {
        super(ctx, INFO);
        set("job_id", jobId);
        set("schedule_id", scheduleId);
        set("schedule_index", scheduleIndex);
        // The alternate text is a fixed English literal, unlike INFO's image, which comes from
        // ResourceList. The historical variant passes the same text.
        setAlt("Compare with the job's runs");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
