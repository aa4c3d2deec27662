/*
 * Tests the activity log page as the administrator. One test turns logging on and finds a later
 * page visit in the log and its summary. One checks that an apostrophe in a notification address
 * survives the round trip. One sends a message to all users and reads it back from a mail file
 * written by an SMTP server run as a separate Java process.
 */
package austin.admin;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The activity log of a user, and mail to the users (through the SMTP stand-in of stubs/). */
class ActivityLogTest extends WebTest {

    @Test
    void loggedUserVisitsAreListed() throws Exception {
        login();
        assertTrue(post("/administration/activitylog_main.jsp", "update", "", "cb", "1").body().contains("Changes have been saved"));
        // A second login follows the saved setting, so the visit below falls in a login made after
        // logging was turned on.
        login();
        get("/administration/adm_cfg_properties.jsp");
        String log = get("/administration/activitylog_view.jsp?user_id=1").body();
        assertTrue(log.contains("Properties (/administration/adm_cfg_properties.jsp)"));
        assertTrue(get("/administration/activitylog_view.jsp?user_id=1&summary=1").body().contains("Summary for Admin"));
    }

    @Test
    void notificationEmailWithAQuoteIsShownWhole() throws Exception {
        login();
        String page = post("/administration/activitylog_main.jsp", "update_emails", "", "upd_nfy_cb", "1", "notify_email_1",
            "o'neil@acme.example").body();
        // The address comes back in a single-quoted attribute, so its apostrophe must be escaped
        // as &#39; or the value would end after o.
        assertTrue(page.contains("name=notify_email_1 value='o&#39;neil@acme.example'"));
    }

    @Test
    void messageIsMailedToTheUsers() throws Exception {
        File dir = Files.createTempDirectory("mails").toFile();
        // Runs the server straight from its source file with this JVM's java launcher, giving it
        // port 0 and the folder to write mails into.
        Process smtp = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmtpStub.java", "0",
            dir.getPath()).start();
        try {
            // The last word of its first output line is the port, set as smtp_port before login so
            // the mail is sent there.
            String line = new BufferedReader(new InputStreamReader(smtp.getInputStream())).readLine();
            System.setProperty("smtp_port", line.substring(line.lastIndexOf(' ') + 1));
            login();
            // ann becomes the notification address before the message is sent to All.
            post("/administration/activitylog_main.jsp", "update_emails", "", "upd_nfy_cb", "1", "notify_email_1", "ann@acme.example");
            String page = post("/administration/activitylog_main.jsp", "subject", "Maintenance", "message",
                "Back at six.", "EmailUser", "All").body();
            assertTrue(page.contains("Email sent successfully"));
            // The first mail is read as mail-1.eml from the folder given to the server, and its
            // headers and body are checked as plain text.
            String mail = new String(Files.readAllBytes(new File(dir, "mail-1.eml").toPath()));
            assertTrue(mail.contains("To: ann@acme.example") && mail.contains("Subject: Maintenance") && mail.contains("Back at six."));
        } finally {
            // Ends the server process even when an assertion fails.
            smtp.destroy();
        }
    }
}
