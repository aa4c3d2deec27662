/*
 * Tests that a service registered with RootAdmin appears on the system status page beside the
 * application server. It also checks that the page's stop and new_svc actions call the service's
 * stop and start. The test's Clock records these calls in its running flag, which the test reads
 * directly. A new_svc naming a registered service of another type is refused.
 */
package austin.admin;

import austin.WebTest;
import austin.enum_.gen.AdminSvcTypeEnum;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import trigo_admin.common.IAdminService;
import trigo_admin.common.RootAdmin;

/** The services of the process on the system status page: listed, stopped and started. */
class SystemStatusTest extends WebTest {

    /** A service of the test, registered as the scheduler would register itself. */
    static class Clock implements IAdminService {
        /**
         * Starts true, so a newly registered clock counts as running until the page stops it.
         */
        boolean running = true;
        public String getName() { return "clock"; }
        public AdminSvcTypeEnum getType() { return AdminSvcTypeEnum.SCHEDULER_ENUM; }
        public boolean isRunning() { return running; }
        public void start() { running = true; }
        public void stop() { running = false; }
    }

    @Test
    void servicesAreListedStoppedAndStarted() throws Exception {
        login();
        Clock clock = new Clock();
        // Registration is what makes the clock appear as [clock] on the status page.
        RootAdmin.register(clock);
        String page = post("/fenvanor/adm_system_status.jsp", "doit", "short_status").body();
        assertTrue(page.contains("[appsvr]") && page.contains("Apache Tomcat/") && page.contains("[clock]"));
        assertTrue(post("/fenvanor/adm_system_status.jsp", "doit", "stop", "svc_checkbox", "clock").body().contains("clock stopped"));
        // A post without doit still shows the stopped state, read back through isRunning.
        assertTrue(!clock.running && post("/fenvanor/adm_system_status.jsp").body().contains("clock stopped"));
        page = post("/fenvanor/adm_system_status.jsp", "doit", "new_svc", "svc_name", "clock", "svc_type", "scheduler",
            "svc_host", "localhost").body();
        // new_svc on a name that is already registered, with the same type, starts that service
        // again.
        assertTrue(page.contains("clock started") && clock.running);
        assertTrue(post("/fenvanor/adm_system_status.jsp", "doit", "new_svc", "svc_name", "clock", "svc_type", "appsvr",
            "svc_host", "localhost").body().contains("clock is of type scheduler"));
    }
}
