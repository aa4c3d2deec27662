/*
 * Builds jobs in the jobs console and runs them through the scheduler: one scheduled through the
 * wizard, one started with run now that fails, and one that loops until it is stopped. Each job
 * wraps a script written straight into the document store under data_dir. Its runs are then read
 * back from the status and run-detail pages. The helpers are meant to be called in order: script
 * writes the file, scriptJob saves a job for it and returns the job id, and waitFor polls a status
 * page for that id.
 */
package austin.scheduler;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs made in the jobs console, scheduled and run by the scheduler, and their runs on the status pages. */
class JobsTest extends WebTest {

    /** Puts a script in the document store; returns its path there. */
    static String script(String name, String text) throws Exception {
        // base() runs before the data_dir system property is read to build the folder path.
        base();
        // The file goes under docstore/scripts/trigo_app in data_dir, and the returned path is
        // that location relative to docstore.
        File d = new File(System.getProperty("data_dir"), "docstore/scripts/trigo_app");
        // mkdirs leaves an existing folder as it is, so several tests can write into it.
        d.mkdirs();
        // Files.write replaces a script of the same name, so every run starts from this text.
        Files.write(new File(d, name).toPath(), text.getBytes("UTF-8"));
        return "/scripts/trigo_app/" + name;
    }

    /** Makes a script job in the console; returns its id. */
    String scriptJob(String description, String path) throws Exception {
        String page = post("/dalbenix/job_console.jsp", "doit", "save_script_job", "job_id", "", "job_desc", description,
            "script_path", path).body();
        // The console's confirmation carries the new id; the page is the assertion message, so a
        // failed save shows what came back.
        Matcher m = Pattern.compile("The job (\\d+) was saved").matcher(page);
        assertTrue(m.find(), page);
        return m.group(1);
    }

    /** Waits until a page of the job's runs holds a text. */
    String waitFor(String path, String jobId, String text) throws Exception {
        String page = "";
        // Polls up to 40 times at 250 ms, about ten seconds; the first pass always sleeps because
        // page starts empty.
        for (int i = 0; i < 40 && !page.contains(text); i++) {
            Thread.sleep(250);
            page = post(path, "job_id", jobId).body();
        }
        // Checked again after the loop, so a timeout fails with the last page as the message.
        assertTrue(page.contains(text), page);
        return page;
    }

    @Test
    void scheduledScriptJobRunsByItselfAndShowsItsRun() throws Exception {
        // The script reports progress for steps 1 to 3, writes "did n" to err and finally prints
        // "counted to 3" to out; each of these texts is looked for on a different page later.
        String path = script("count.js", "for (var i = 1; i <= 3; i++) { job.progress(i, 3, 'step ' + i); err.println('did ' + i); }"
            + " out.print('counted to 3');");
        login();
        String job = scriptJob("Counter", path);
        String wizard = "/dalbenix/update_schedule.jsp";
        post(wizard, "edit", "new", "job_id", job);
        // The wizard steps are posted with sequence numbers 1 to 3 in order.
        post(wizard, "doit", "select_sch_type", "sequence", "1", "sch_type", "O");
        // The start is the current minute in MM/dd/yyyy HH:mm, so the run falls due right away.
        post(wizard, "doit", "select_sch_details", "sequence", "2", "sch_start_date",
            new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date()));
        // The string_bean value is the schedule's name; the status page is later expected to show
        // it.
        assertTrue(post(wizard, "doit", "select_string_bean", "sequence", "3", "string_bean", "This minute").body()
            .contains("The schedule information was updated successfully"));

        String status = waitFor("/dalbenix/complete_status.jsp", job, "counted to 3");
        assertTrue(status.contains("This minute") && status.contains("Completed"), status);
        // Captures the schedule id and the run index from the run-info link, which the three
        // run-detail pages take with the job id.
        Matcher run = Pattern.compile("submit_schedule_run_info\\(\"" + job + "\", \"(\\d+)\", \"(\\d+)\"\\)").matcher(status);
        assertTrue(run.find());
        String[] ids = {"job_id", job, "sch_id", run.group(1), "sch_index", run.group(2)};
        // The debug page shows the err output, the progress page the last step text and the perf
        // page a "Job::" entry with the job's description.
        assertTrue(post("/dalbenix/schedule_run_debug_info.jsp", ids).body().contains("did 3"));
        assertTrue(post("/dalbenix/schedule_run_progress_info.jsp", ids).body().contains("step 3"));
        assertTrue(post("/dalbenix/schedule_run_perf_info.jsp", ids).body().contains("Job::Counter"));
        assertTrue(post("/dalbenix/schedulestatus.jsp").body().contains("counted to 3"));
        // After its one run, the schedule of this job is listed as "(Disabled)".
        assertTrue(post("/dalbenix/schedule.jsp", "job_id", job).body().contains("(Disabled)"));
    }

    @Test
    void runNowRunsAFailingJobInError() throws Exception {
        // The script writes to err and then throws, so the run ends in error with the thrown text.
        String path = script("fail.js", "err.println('about to fail'); throw 'no data';");
        login();
        // The ampersand in the description is expected to come back on the status page escaped as
        // "&amp;".
        String job = scriptJob("Failing & Co", path);
        post("/dalbenix/job_console.jsp", "doit", "run_now", "job_id", job);
        String status = waitFor("/dalbenix/complete_status.jsp", job, "Error");
        assertTrue(status.contains("no data") && status.contains("<br>Failing &amp; Co"), status);
    }

    @Test
    void runningJobIsStoppedFromItsStatus() throws Exception {
        // The loop never ends by itself, so the run stays in the Running state until it is
        // stopped.
        String path = script("loop.js", "var i = 0; while (true) { i++; }");
        login();
        String job = scriptJob("Endless", path);
        post("/dalbenix/job_console.jsp", "doit", "run_now", "job_id", job);
        // The stop link of the running run carries the schedule id that the stop page takes.
        Matcher stop = Pattern.compile("submit_schedule_stop_form\\(\"(\\d+)\"\\)").matcher(
            waitFor("/dalbenix/complete_status.jsp", job, "<b>Running</b>"));
        assertTrue(stop.find());
        String stopped = post("/dalbenix/schedule_stop.jsp", "schedule_id", stop.group(1)).body();
        assertTrue(stopped.contains("Stopping schedule"), stopped);
        // Waits for the Stopped state, whose row also states that the run was stopped.
        assertTrue(waitFor("/dalbenix/complete_status.jsp", job, "<b>Stopped</b>").contains("The run was stopped"));
    }
}
