package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.LockObjectEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The master locks of content objects (ctx.getLockMgr()). A lock belongs to the database work that
 * took it (the connection of its request or job): it is held until that work is given back, so a
 * change under a lock cannot meet another one on the same object.
 */
public class LockMgr {

    /**
     * Shared by every session in this JVM and keyed by type.db + ":" + id, for example ":42" after
     * the type's db value. It is guarded by synchronizing on itself.
     */
    private static final Map<String, Connection> locks = new HashMap<String, Connection>();

    private final AustinContext ctx;

    public LockMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    private static String key(LockObjectEnum type, int id) {
        return type.db + ":" + id;
    }

    private static boolean alive(Connection c) {
        try {
            // A connection whose state cannot be read counts as dead, so it frees its locks.
            return c != null && !c.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /** Takes the lock of an object for this session's current work; false when other work holds it. */
    public boolean acquireMasterLock(LockObjectEnum type, int id) throws SQLException {
        Connection mine = ctx.getDBContext().getConnection();
        synchronized (locks) {
            Connection holder = locks.get(key(type, id));
            // The same connection may take a lock again. A lock whose holder is closed is taken
            // over, and put overwrites the old entry.
            if (holder != mine && alive(holder)) return false;
            locks.put(key(type, id), mine);
            return true;
        }
    }

    /** Whether work other than this session's current work holds the lock of an object. */
    public boolean isMasterLocked(LockObjectEnum type, int id) throws SQLException {
        return isLockedByOther(type, id, ctx.getDBContext().getConnection());
    }

    static boolean isLockedByOther(LockObjectEnum type, int id, Connection mine) {
        synchronized (locks) {
            Connection holder = locks.get(key(type, id));
            // Entries of closed holders are removed lazily, only when they are checked here.
            if (!alive(holder)) locks.remove(key(type, id));
            return holder != mine && alive(holder);
        }
    }
}
