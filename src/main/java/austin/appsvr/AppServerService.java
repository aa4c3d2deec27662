/*
 * Makes the embedded Tomcat a service of the system status page, named "appsvr". isRunning counts
 * it as running only in the STARTED state, so a server still starting or stopping shows as
 * stopped. start calls Tomcat directly, while stop hands the work to a background thread.
 * getStatus builds a text report of the server and the JVM heap.
 */
package austin.appsvr;

import austin.enum_.gen.AdminSvcTypeEnum;
import trigo_admin.common.IAdminService;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.util.ServerInfo;

/** The web server of the process as a service of the system status page. */
public class AppServerService implements IAdminService {

    private final Tomcat tomcat;

    public AppServerService(Tomcat tomcat) {
        this.tomcat = tomcat;
    }

    public String getName() {
        return "appsvr";
    }

    public AdminSvcTypeEnum getType() {
        return AdminSvcTypeEnum.APPSVR_ENUM;
    }

    public boolean isRunning() {
        return tomcat.getServer().getState() == LifecycleState.STARTED;
    }

    public void start() throws Exception {
        tomcat.start();
    }

    /** Stops the web server a second later, so that the page asking for it is still answered. */
    public void stop() {
        // A failure while stopping is logged on the "appsvr" logger and not thrown, so stop()
        // itself returns at once and never fails.
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(1000);
                tomcat.stop();
            } catch (Exception e) {
                austin.logger.Logger.getLogger("appsvr").error("cannot stop the web server", e);
            }
        }, "appsvr-stop");
        t.start();
    }

    public String getStatus() {
        StringBuffer s = new StringBuffer(ServerInfo.getServerInfo());
        s.append(" on port ").append(Main.port(tomcat)).append(", ").append(isRunning() ? "running" : "stopped");
        for (Container c : tomcat.getHost().findChildren()) {
            // Each child of the host is cast to Context, giving one sessions line per web context.
            s.append("\nactive sessions: ").append(((Context) c).getManager().getActiveSessions());
        }
        // Shifting by 20 turns bytes into whole MB, rounding down: 314,572,800 used bytes gives
        // 300.
        s.append("\nmemory used: ").append((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 20)
            .append(" MB of ").append(Runtime.getRuntime().maxMemory() >> 20).append(" MB");
        return s.toString();
    }
}
