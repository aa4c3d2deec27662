/*
 * Checks that adding a role shows up in the supplier history as a "Role added" event, first on the
 * month calendar and then in the event's own details and the list view. The test turns on the
 * ROLE_ADDED event type and adds a role named Auditors. It then polls the calendar until the event
 * link appears, takes the event id from that link and opens the details by that id.
 */
package austin.scheduler;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The supplier history: the events of the month on a calendar, and the details of one. */
class EventsCalendarTest extends WebTest {

    @Test
    void addedRoleShowsOnTheCalendarAndInItsDetails() throws Exception {
        login();
        // The company preference is saved first, so the role added next is recorded under the
        // ROLE_ADDED event type.
        post("/administration/cal_company_preference.jsp", "doit", "submit_pref", "sec_events", "ROLE_ADDED");
        post("/administration/role_security_access.jsp", "doit", "add_new_role", "roleIDField", "-1", "mRoleName", "Auditors",
            "mRoleDesc", "They read");
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so March is sent as "2".
        String month = String.valueOf(now.get(Calendar.MONTH)), year = String.valueOf(now.get(Calendar.YEAR));
        String calendar = "";
        // Polls at most 40 times with a 250 ms pause, about ten seconds in all, because the event
        // may be recorded after the post returns.
        for (int i = 0; i < 40 && !calendar.contains("Role added</a>"); i++) {
            Thread.sleep(250);
            calendar = post("/syvilor/supplier_history.jsp", "doit", "1", "month", month, "year", year, "sec_events", "ROLE_ADDED").body();
        }
        // The capture group is the numeric event id inside the openEvtDetails call of the link
        // labelled with a time and "Role added".
        Matcher m = Pattern.compile("openEvtDetails\\((\\d+)\\); return false'>[0-9:]+ Role added").matcher(calendar);
        assertTrue(m.find(), calendar);
        assertTrue(get("/syvilor/event_details.jsp?alo_id=" + m.group(1)).body().contains("Auditors"));
        // The same page with doit "3" is expected to list the event as a table row with its
        // category, Security.
        assertTrue(post("/syvilor/supplier_history.jsp", "doit", "3", "month", month, "year", year, "sec_events", "ROLE_ADDED").body()
            .contains("<td>Role added</td><td>Security</td>"));
    }
}
