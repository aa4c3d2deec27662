/*
 * Carries out a job action posted with doit and job_id, then lists the company's jobs with their
 * state and links. Each action runs in one transaction: it commits on success and rolls back on
 * any exception. Jobs are always found among the company's own jobs, so an id from elsewhere is
 * reported as not found. The scripts in getJS fill and submit the console's form for run and
 * delete, and fill the script job form for edit.
 */
package trigo_console.job;

import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.interpreter.util.ScriptManager;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.interfaces.IUserData;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.StringUtils;
import austin.web.webactions.gen.SchRunProgressForJobWA;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;
import trigo_scheduler.common.ExecutableCache;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;
import trigo_scheduler.common.Schedule;
import trigo_scheduler.common.ScheduleStatus;

/**
 * The jobs of the company: their kind, schedules and state, with the actions details, schedules,
 * new schedule, run now, edit (a script job) and delete (but a report's job, deleted with its
 * report), and a form making or changing a script job: a description and a script of the document
 * store. The actions post the console's form back to the console (doit, job_id); the page prints
 * the forms of JobStatus.getJobForm and SchRunProgressForJobWA the rows use.
 */
public class JobConsole extends TableConsole {

    public JobConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
    }

    protected String getFormName() {
        return "job_console_form";
    }

    /**
     * Actions post to the page currently shown.
     */
    protected int getActionPage() {
        return subMenu;
    }

    public String getBackLinkParameters() {
        return "";
    }

    /**
     * The action is carried out before the table is built, so the table already reflects it.
     */
    public void display() throws Exception {
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        // job_id goes through Checks.checkJobId before use; the message is left in showMessage for
        // the page.
        if (!doit.isEmpty()) request.setAttribute("showMessage", act(doit, Checks.checkJobId(request.getParameter("job_id"))));
        super.display();
    }

    /** Carries out an action of the console; returns what to tell the user. */
    private String act(String doit, int jobId) {
        try {
            ctx.getDBContext().useTransaction();
            String msg;
            // A description and a script path are both required.
            if ("save_script_job".equals(doit)) {
                String description = StringUtils.checkString(request.getParameter("job_desc"), "").trim();
                String script = StringUtils.checkString(request.getParameter("script_path"), "");
                if (description.isEmpty() || script.isEmpty()) return UtilBean.showError(ctx, "Enter a description and choose a script.");
                // A valid id edits the company's job; otherwise a new script job is made for the
                // current user and company.
                Job job = Checks.isJobIdValid(jobId) ? getCompanyJob(jobId) : new Job(ctx, ExecutableEnum.SCRIPT_ENUM, description,
                    ((IUserData) ctx.getSecurityContext()).getUserId(), ctx.getCompanyId(), 'R');
                // An existing job that is not a script job is refused with the not-found message.
                if (job == null || job.getExecutableEnum() != ExecutableEnum.SCRIPT_ENUM) return UtilBean.showError(ctx, "The job was not found.");
                job.setDescription(description);
                // The path is the option value from getButtons, that is, the script directory
                // followed by the script name.
                job.addParam("script_path", script);
                job.insertToDb();
                msg = "The job " + job.getJobId() + " was saved.";
            } else if ("run_now".equals(doit)) {
                Job job = getCompanyJob(jobId);
                if (job == null) return UtilBean.showError(ctx, "The job was not found.");
                // Running now means adding an immediate schedule to the job and writing the job.
                job.addSchedule(new Schedule(ctx, jobId, "Run now", ScheduleTypeEnum.IMMEDIATE_ENUM));
                job.insertToDb();
                msg = "The job " + jobId + " will run in a few seconds.";
            } else if ("delete".equals(doit)) {
                Job job = getCompanyJob(jobId);
                // Report jobs cannot be deleted here and get the not-found message; a running job
                // must be stopped first.
                if (job == null || job.getExecutableEnum() == ExecutableEnum.REPORT_ENUM) return UtilBean.showError(ctx, "The job was not found.");
                if (JobStatus.getRunningByJobId(jobId).length > 0) return UtilBean.showError(ctx, "The job is running; stop it first.");
                job.delete();
                msg = "The job " + jobId + " was deleted.";
            } else {
                // An unknown doit returns an empty message and commits nothing.
                return "";
            }
            ctx.getDBContext().commit();
            return UtilBean.showResult(ctx, msg);
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            return UtilBean.showError(ctx, "The action failed", e);
        }
    }

    /** The job of the company with the given id, or null. */
    private Job getCompanyJob(int jobId) throws Exception {
        // A linear scan of the company's jobs; an id that is not among them gives null.
        for (Job job : Job.getByCompany(ctx, ctx.getCompanyId())) {
            if (job.getJobId() == jobId) return job;
        }
        return null;
    }

    protected TableBean getTable() throws Exception {
        TableBean tb = new TableBean(request, ctx, subMenu, "Jobs", 6,
            new String[] {"Job", "Kind", "Created by", "Schedules", "Last run", "Actions"}, null, "");
        tb.setSortColumns(new boolean[] {true, true, true, false, false, false});
        tb.setMsgIfEmpty("There are no jobs.");
        for (Job job : Job.getByCompany(ctx, ctx.getCompanyId())) {
            int id = job.getJobId();
            RunningInfo[] running = JobStatus.getRunningByJobId(id);
            ScheduleStatus last = ScheduleStatus.getLastRunByJobId(ctx, id);
            // Running takes precedence over the last run. The last run's status is shown with its
            // completion time converted for display, and a job with no run says Not run yet.
            String state = running.length > 0 ? "Running" : last == null ? "Not run yet"
                : last.getStatusEnum().toString(ctx) + " " + ctx.getDateContext().formatJava4HtmlDateTime(ctx.getDateContext().addDateForDisplay(last.getCompletionTime()));
            boolean script = job.getExecutableEnum() == ExecutableEnum.SCRIPT_ENUM;
            // Details, new schedule and run now are always offered; edit is offered only for
            // script jobs, and delete for every kind except reports.
            String actions = JobStatus.getHTMLforJob(ctx, id, "Details", running)
                + " <a href='#' onclick='add_schedule(" + id + "); return false'>new schedule</a>"
                + " | <a href='#' onclick='run_job(" + id + "); return false'>run now</a>"
                + (script ? " | <a href='#' onclick='edit_job(" + id + ", \"" + js(job.getDescription()) + "\", \""
                    + js(job.getParam("script_path")) + "\"); return false'>edit</a>" : "")
                + (job.getExecutableEnum() == ExecutableEnum.REPORT_ENUM ? ""
                    : " | <a href='#' onclick='delete_job(" + id + "); return false'>delete</a>")
                + " " + new SchRunProgressForJobWA(ctx, id, -1, -1).getSubmit(true);
            // Script jobs also show their script path under the description.
            tb.addRow(new String[] {id + ": " + html(job.getDescription()) + (script ? "<br>" + html(job.getParam("script_path")) : ""),
                ExecutableCache.getDescription(job.getExecutableEnum()), UtilBean.displayUser(ctx, job.getUserId()),
                "<a href='#' onclick='view_schedules(" + id + "); return false'>" + job.getSchedules().length + "</a>", state, actions});
        }
        return tb;
    }

    /** The schedule status button and the form making or changing a script job. */
    public ButtonList getButtons() throws Exception {
        ButtonList bl = new ButtonList();
        bl.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW), "Schedule status",
            "search_stat_form", true));
        StringBuffer f = new StringBuffer("<form method=post name=script_job_form action='").append(Tools.getURL(ctx, subMenu))
            .append("'><input type=hidden name=doit value=save_script_job><input type=hidden name=job_id value=''>")
            .append("Script job: <input class='form' type=text name=job_desc size=30> <select class='form' name=script_path>");
        ScriptManager scripts = new ScriptManager(ctx);
        // Offers the scripts of every script type; each option value is the path that is stored as
        // script_path and that edit_job sets back.
        for (String db : ScriptTypeEnum.dbNames) {
            ScriptTypeEnum type = ScriptTypeEnum.getEnumFromDbName(db);
            for (String name : scripts.getScriptNames(type)) {
                String path = ScriptManager.getScriptDir(type) + name;
                f.append("<option value='").append(html(path)).append("'>").append(html(type.toString(ctx) + ": " + name)).append("</option>");
            }
        }
        f.append("</select> ").append(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "Save",
            "script_job_form", true)).append("</form>");
        bl.addButton(f.toString());
        return bl;
    }

    /**
     * submit_job uses the console form's doit and job_id fields. view_schedules and add_schedule
     * post the page's own forms, and edit_job only fills the script job form and leaves submitting
     * to its Save button.
     */
    public String getJS() {
        return "<script language=\"JavaScript\">\n"
            + "function submit_job(doit, id) { var f = document." + getFormName() + "; f.doit.value = doit; f.job_id.value = id; f.submit(); }\n"
            + "function run_job(id) { submit_job('run_now', id); }\n"
            + "function delete_job(id) { if (confirm('Delete the job, its schedules and its runs?')) submit_job('delete', id); }\n"
            + "function view_schedules(id) { var f = document.view_schedules_form; f.job_id.value = id; f.submit(); }\n"
            + "function add_schedule(id) { var f = document.update_schedule_form; f.job_id.value = id; f.submit(); }\n"
            + "function edit_job(id, desc, path) { var f = document.script_job_form; f.job_id.value = id; f.job_desc.value = desc;"
            + " f.script_path.value = path; f.job_desc.focus(); }\n"
            + "</script>\n";
    }
}
