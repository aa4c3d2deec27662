/*
 * Five caches are listed on the spec cache page. getEnums, getDbNames and getStrValues each return
 * arrays in the order of ALL, so the same index names the same cache in all three, pairing a shown
 * text with its db name.
 */
package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.NonLocalizedEnum;

/** The caches shown on the spec cache page. */
public class ObjectCacheType extends NonLocalizedEnum {

    public static final ObjectCacheType SPEC_ENUM = new ObjectCacheType(0, "SPEC", "Spec");
    public static final ObjectCacheType LOOKUP_TABLE_ENUM = new ObjectCacheType(1, "LOOKUP_TABLE", "Lookup Table");
    public static final ObjectCacheType ROLE_ENUM = new ObjectCacheType(2, "ROLE", "Role");
    public static final ObjectCacheType ACCESS_ENUM = new ObjectCacheType(3, "ACCESS", "Access");
    public static final ObjectCacheType ATTR_GROUP_ENUM = new ObjectCacheType(4, "ATTR_GROUP", "Attribute Collection");

    private static final ObjectCacheType[] ALL = {SPEC_ENUM, LOOKUP_TABLE_ENUM, ROLE_ENUM, ACCESS_ENUM, ATTR_GROUP_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ObjectCacheType(int num, String db, String str) {
        super(num, db, str);
    }

    public static ObjectCacheType getEnumFromDbName(String db) {
        return (ObjectCacheType) fromDbName(ALL, db);
    }

    public static ObjectCacheType[] getEnums() {
        // Returns a clone, so callers cannot change the shared array.
        return ALL.clone();
    }

    public static String[] getDbNames() {
        return dbNames.clone();
    }

    public static String[] getStrValues(AustinContext ctx) {
        String[] s = new String[ALL.length];
        // Texts come from toString with the caller's context, so they are built on each call
        // rather than stored.
        for (int i = 0; i < ALL.length; i++) s[i] = ALL[i].toString(ctx);
        return s;
    }
}
