package austin.alerts;

import austin.WebTest;
import austin.db.Database;

import java.sql.Connection;
import java.sql.Statement;

/** What the tests of alerts and documents share: rows other areas' work would have made, and waiting for the event processor. */
abstract class AlertsWebTest extends WebTest {

    /** Runs statements on the database of the running program. */
    protected static void sql(String... statements) throws Exception {
        base();
        try (Connection c = Database.getConnection(); Statement st = c.createStatement()) {
            for (String s : statements) st.execute(s);
        }
    }

    /** The page once it shows the text, which the event processor may take a moment to bring. */
    protected String waitFor(String path, String text) throws Exception {
        String page = "";
        // At most 50 tries, 200 ms apart, about 10 seconds. If the text never appears, the last
        // page is returned and the caller's assertion fails.
        for (int i = 0; i < 50 && !page.contains(text); i++) {
            // There is no wait before the first try.
            if (i > 0) Thread.sleep(200);
            page = get(path).body();
        }
        return page;
    }
}
