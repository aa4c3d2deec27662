package trigo_admin.util;

import trigo_admin.common.IAdminService;
import trigo_admin.common.RootAdmin;

/** A service as the status page names it: its full name is "<name>@<host>". */
public class SvcProxy {

    private final String fullName;
    private final String shortName;

    public SvcProxy(String fullName) {
        this.fullName = fullName;
        int at = fullName.indexOf('@');
        // Split at the first '@': "scheduler@host1" gives "scheduler"; a name without '@' is its
        // own short name.
        this.shortName = at < 0 ? fullName : fullName.substring(0, at);
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    /** The text of the service's type (AdminSvcTypeEnum), or null if it is not registered. */
    public String getType() {
        // Looked up on each call, so a service registered later is found.
        IAdminService svc = RootAdmin.getService(shortName);
        return svc == null ? null : svc.getType().getNonLocalizedString();
    }
}
