/*
 * Builds the action that opens the job details page for one job id. It also exposes getFormAndJS
 * without an instance.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Shows a job: its schedules and runs (job_details). */
public class ViewJobInforationWA extends WebAction {

    private static final Info INFO = new Info("ViewJobInforation", ResourceList.PAGE_OBJ_JOB_DETAILS, "view_job",
        new String[] {"job_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * Only "job_id" is set; the parameter is stored under the same key named in INFO.
     */
    public ViewJobInforationWA(AustinContext ctx, int jobId) {
        super(ctx, INFO);
        set("job_id", jobId);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
