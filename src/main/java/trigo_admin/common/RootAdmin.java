package trigo_admin.common;

import austin.enum_.gen.AdminCmdEnum;
import austin.enum_.gen.AdminSvcTypeEnum;
import austin.logger.Logger;
import austin.util.StringUtils;
import trigo_admin.util.RMIUtils;
import trigo_admin.util.RemoteValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the services of this process, and the commands the system status page gives
 * them (start, stop, abort, status, check). There is no remote administration: every service runs
 * in this process.
 */
public class RootAdmin {

    /**
     * Kept in order of registration: getServices lists them so, and getServiceByType gives the
     * first registered of a type.
     */
    private static final Map<String, IAdminService> services = new LinkedHashMap<String, IAdminService>();
    /**
     * Start times by service name; a stop leaves the entry, and CHECK reads it only while the
     * service runs.
     */
    private static final Map<String, Date> started = new LinkedHashMap<String, Date>();

    /** Registers a service under its name, replacing one registered before under that name. */
    public static synchronized void register(IAdminService svc) {
        services.put(svc.getName(), svc);
        // A service already running when registered counts as started at registration.
        if (svc.isRunning()) started.put(svc.getName(), new Date());
    }

    public static synchronized IAdminService getService(String name) {
        return services.get(name);
    }

    public static synchronized List<IAdminService> getServices() {
        // A copy, so callers can go through it without holding the lock.
        return new ArrayList<IAdminService>(services.values());
    }

    /** The registered service of a type, or null. */
    public static synchronized IAdminService getServiceByType(AdminSvcTypeEnum type) {
        for (IAdminService svc : services.values()) {
            if (svc.getType() == type) return svc;
        }
        return null;
    }

    /** Gives a command to the service of that name. */
    public static RemoteValue execCmdOnSvc(String name, AdminCmdEnum cmd) {
        IAdminService svc = getService(name);
        if (svc == null) return new RemoteValue(false, "No service " + escape(name));
        return exec(svc, cmd);
    }

    /**
     * Gives a command to a service named on a host; starting one of a type that has no service of
     * that name starts the service of that type in this process. The port is that of a remote
     * service and has no use here (-1), but for STOP_THREAD, where it is the index of the thread.
     */
    public static RemoteValue execCmdOnSvc(String name, AdminCmdEnum cmd, String host, AdminSvcTypeEnum type, int port) {
        // null, empty, "localhost" and this host's name all count as this host.
        if (!RMIUtils.isLocalHost(host)) {
            return new RemoteValue(false, "Services run in this process only, not on " + escape(host));
        }
        // For a name no service has, a given type falls back to the service of that type.
        IAdminService svc = getService(StringUtils.checkString(name, ""));
        if (svc == null && type != null) svc = getServiceByType(type);
        if (svc == null) {
            return new RemoteValue(false, "No service " + escape(name) + (type == null ? "" : " of type " + type.str));
        }
        // A name found but of another type is refused rather than traded for the service of that
        // type.
        if (type != null && svc.getType() != type) {
            return new RemoteValue(false, escape(svc.getName()) + " is of type " + svc.getType().str);
        }
        // For this command the port argument carries the thread index.
        if (cmd == AdminCmdEnum.STOP_THREAD_ENUM) return stopThread(svc, port);
        return exec(svc, cmd);
    }

    /** Stops the work of a thread of a service (the last argument of execCmdOnSvc is then the thread's index). */
    private static RemoteValue stopThread(IAdminService svc, int threadIndex) {
        try {
            return svc.stopThread(threadIndex) ? new RemoteValue(true, "Thread " + threadIndex + " of " + escape(svc.getName()) + " asked to stop")
                : new RemoteValue(false, escape(svc.getName()) + " has no thread " + threadIndex);
        } catch (Exception e) {
            return new RemoteValue(false, "stop thread of " + escape(svc.getName()) + " failed: " + escape(e.toString()));
        }
    }

    /**
     * CHECK and STATUS answer whatever the state; START needs a stopped service; every other
     * command needs a running one.
     */
    private static RemoteValue exec(IAdminService svc, AdminCmdEnum cmd) {
        String name = escape(svc.getName());
        try {
            if (cmd == AdminCmdEnum.CHECK_ENUM) {
                return new RemoteValue(svc.isRunning(), svc.isRunning() ? name + " running since " + started.get(svc.getName())
                    : name + " stopped");
            }
            if (cmd == AdminCmdEnum.STATUS_ENUM) {
                // The status is escaped first and only then are line breaks turned into <br>, so
                // the breaks are the only markup.
                return new RemoteValue(svc.isRunning(), StringUtils.replaceString(escape(svc.getStatus()), "\n", "<br>"));
            }
            if (cmd == AdminCmdEnum.START_ENUM) {
                if (svc.isRunning()) return new RemoteValue(false, name + " is already running");
                // The start runs outside the registry's lock, so a slow start does not hold up
                // register or lookups.
                svc.start();
                // started is also written by register, under this same lock.
                synchronized (RootAdmin.class) {
                    started.put(svc.getName(), new Date());
                }
                return new RemoteValue(true, name + " started");
            }
            if (!svc.isRunning()) return new RemoteValue(false, name + " is not running");
            if (cmd == AdminCmdEnum.ABORT_ENUM) {
                svc.abort();
                return new RemoteValue(true, name + " aborted");
            }
            // Every command not handled above ends here, STOP among them.
            svc.stop();
            return new RemoteValue(true, name + " stopped");
        } catch (Exception e) {
            // The log gets the plain name; the answer, shown as HTML, gets the escaped one.
            Logger.getLogger("admin").error(cmd.str + " of " + svc.getName() + " failed", e);
            return new RemoteValue(false, cmd.str + " of " + name + " failed: " + escape(e.toString()));
        }
    }

    private static String escape(String s) {
        return StringUtils.escapeForHTML(s);
    }
}
