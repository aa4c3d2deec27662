package austin.security;

import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecRolRole;
import trigo_element.interfaces.ICache;
import trigo_element.interfaces.ICacheable;

import java.util.ArrayList;
import java.util.List;

/**
 * The rights a session holds, read at login, seen as a cache: the roles they come from (roles) or
 * the object groups they are held in. Every access check is answered from them; flushing reads
 * them again, so changed roles take effect at once.
 */
public class GrantCache implements ICache {

    /** A role or an object group held. */
    private static class Entry implements ICacheable {
        private final String name;
        private final String type;

        Entry(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() { return name; }
        public String getType() { return type; }
        /**
         * Rights have no version, so this is always 0.
         */
        public int getVersionId() { return 0; }
    }

    private final SecurityContext security;
    private final boolean roles;

    GrantCache(SecurityContext security, boolean roles) {
        this.security = security;
        this.roles = roles;
    }

    public void flushCache() {
        try {
            // flushCache declares no checked exception, so a failed reload is rethrown unchecked.
            security.reloadGrants();
        } catch (Exception e) {
            throw new IllegalStateException("The rights could not be read again", e);
        }
    }

    public int getCacheSize() {
        return getCachedObjectCount();
    }

    public int getCachedObjectCount() {
        // Every count rebuilds the whole list, which reads roles or object groups from the
        // database.
        return getCachedObjects().length;
    }

    public long getCacheHits() {
        // Hits and requests are the same number because every access check is answered from the
        // rights read at login.
        return security.getAccessChecks();
    }

    public long getCacheRequests() {
        return security.getAccessChecks();
    }

    public ICacheable[] getCachedObjects() {
        List<ICacheable> entries = new ArrayList<ICacheable>();
        try {
            if (roles) {
                // The roles are read now from the database, so they can differ from the rights
                // held until the next flush.
                for (GenSecRolRole r : security.getRolesForUser(security.getUserId(), security.getCompanyId())) {
                    entries.add(new Entry(r.getRoleName(), "ROLE"));
                }
            } else {
                for (int id : security.getGrantedObjectGroups()) {
                    GenSecObgObjectGroup g = GenSecObgObjectGroupTable.getById(security.getContext(), id);
                    // An object group that can no longer be found is shown by its id.
                    entries.add(new Entry(g == null ? "" + id : g.getName(), "ACCESS"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("The rights held could not be listed", e);
        }
        return entries.toArray(new ICacheable[0]);
    }
}
