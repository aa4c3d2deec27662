package trigo_admin.util;

import trigo_admin.common.IAdminService;
import trigo_admin.common.RootAdmin;

import java.net.InetAddress;
import java.util.ArrayList;

/** Finds the services; they all run in this process, on this host. */
public class RMIUtils {

    /** The full names ("<name>@<host>") of the registered services, or null if there are none. */
    public static ArrayList findSvcFullNames() {
        ArrayList names = new ArrayList();
        for (IAdminService svc : RootAdmin.getServices()) {
            names.add(svc.getName() + "@" + getHostName());
        }
        // Callers must handle null: an empty registry gives null, not an empty list.
        return names.isEmpty() ? null : names;
    }

    /** The hosts services can run on: this one. */
    public static String[] getListOfHosts() {
        return new String[] {getHostName()};
    }

    public static String getHostName() {
        try {
            // Falls back to "localhost" when the host name cannot be found, a name isLocalHost
            // also accepts.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    public static boolean isLocalHost(String host) {
        return host == null || host.length() == 0 || host.equals("localhost") || host.equals(getHostName());
    }
}
