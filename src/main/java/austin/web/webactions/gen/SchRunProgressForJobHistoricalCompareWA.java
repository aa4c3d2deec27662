/*
 * Describes the action that compares one finished run with the other runs of its job. It takes the
 * same three arguments as the current-run variant, but with the key job_historical on the same
 * compare page and image.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Compares the progress of a finished run with the other runs of its job. */
public class SchRunProgressForJobHistoricalCompareWA extends WebAction {

    private static final Info INFO = new Info("SchRunProgressForJobHistorical", ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, "job_historical",
        new String[] {"job_id", "schedule_id", "schedule_index"}, ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES);

    public SchRunProgressForJobHistoricalCompareWA(AustinContext ctx, int jobId, int scheduleId, int scheduleIndex) {
        super(ctx, INFO);
        set("job_id", jobId);
        set("schedule_id", scheduleId);
        set("schedule_index", scheduleIndex);
        // A fixed English literal passed to setAlt, the same text the current-run variant gives.
        setAlt("Compare with the job's runs");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
