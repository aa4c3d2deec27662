/*
 * Builds a report through the report pages and follows it through viewing, running and deletion.
 * The test writes a script into the reports folder of the document store and inserts a folder
 * distribution row straight into the database. It then runs the three-step report wizard and finds
 * the new report's id in the console. With that id it views the output, runs the report until the
 * scheduler status shows it written to the distribution, reads the delivered file and deletes the
 * report.
 */
package austin.scheduler;

import austin.WebTest;
import austin.db.Database;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Reports made in the report pages: their output viewed, their job run, their deletion. */
class ReportsTest extends WebTest {

    @Test
    void reportMadeInThePagesShowsItsComputedOutputAndRuns() throws Exception {
        // base() runs before data_dir is read for the script folder.
        base();
        File dir = new File(System.getProperty("data_dir"), "docstore/scripts/reports");
        dir.mkdirs();
        // Without a region parameter the script prints "Totals of all regions: 42", 6 * 7 being
        // 42.
        Files.write(new File(dir, "totals.js").toPath(),
            "out.println('Totals of ' + (params.get('region') || 'all regions') + ': ' + (6 * 7));".getBytes("UTF-8"));
        // a folder distribution, stored here (the distribution pages have their own test)
        try (Connection c = Database.getConnection()) {
            // The distribution has id 90001, company 1 and path "sales"; these give the folder
            // suppliers/1/sales that the delivered file is looked for in.
            c.createStatement().executeUpdate("insert into tsyn_dis_distribution (dis_distribution_id, dis_company_id, "
                + "dis_distribution_name, dis_distribution_type, dis_path) values (90001, 1, 'Sales desk', 'INCOMING_FTP', 'sales')");
        }
        login();
        String def = "/syvilor/report_def.jsp";
        // The wizard steps go in order 1 to 3: script, parameter document name, distribution.
        post(def, "doit", "new_report");
        post(def, "doit", "select_selectscript", "sequence", "1", "sel_script_name", "totals.js");
        post(def, "doit", "select_sel_params_doc_name", "sequence", "2", "sel_params_doc_name", "Weekly");
        assertTrue(post(def, "doit", "select_distribution", "sequence", "3", "distribution_id", "90001").body()
            .contains("The report was successfully created."));

        String console = get("/syvilor/report_console.jsp").body();
        // Takes the id from the first view link on the console page.
        Matcher m = Pattern.compile("submit_view_report_form\\(\"(\\d+)\"\\)").matcher(console);
        assertTrue(m.find(), console);
        String id = m.group(1);
        assertTrue(console.contains("Weekly") && console.contains("Sales desk"));
        // Viewing runs the script for the report and shows its computed line.
        assertTrue(post("/syvilor/report_view.jsp", "report_id", id).body().contains("Totals of all regions: 42"));

        // GO starts the report's job; its progress is polled on the scheduler status page.
        post("/syvilor/report_console.jsp", "doit", "GO", "go_id", id);
        String status = "";
        // Polls up to 40 times at 250 ms, about ten seconds.
        for (int i = 0; i < 40 && !status.contains("Report written to"); i++) {
            Thread.sleep(250);
            status = get("/dalbenix/schedulestatus.jsp").body();
        }
        assertTrue(status.contains("Report written to") && status.contains("Sales desk"), status);
        // The file name is the parameter document name "Weekly" with a .txt extension, inside the
        // distribution's path for company 1.
        File sent = new File(System.getProperty("data_dir"), "suppliers/1/sales/Weekly.txt");
        assertTrue(sent.isFile() && Files.readString(sent.toPath()).contains("Totals of all regions: 42"), status);

        post("/syvilor/report_console.jsp", "doit", "DELETE", "delete_id", id);
        // After the delete, no view link with this id is left on the console.
        assertFalse(get("/syvilor/report_console.jsp").body().contains("submit_view_report_form(\"" + id + "\")"));
    }
}
