package austin.context.common;

import java.util.HashMap;
import java.util.Map;

/** Values a session keeps by name between its requests. */
public class SessionContext {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public synchronized Object getFromSession(String name) {
        return values.get(name);
    }

    public synchronized void saveIntoSession(String name, Object value) {
        values.put(name, value);
    }

    /** Forgets the objects kept under a name (a SessionBeanEnum db value) and under the names it heads ("NAME:..."). */
    public synchronized void flushSessionCacheByType(String name) {
        // The ':' keeps other names apart: "CAT" removes "CAT" and "CAT:7", but not "CATALOG".
        values.keySet().removeIf(k -> k.equals(name) || k.startsWith(name + ":"));
    }
}
