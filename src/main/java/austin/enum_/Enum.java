package austin.enum_;

import austin.context.AustinContext;

/**
 * A constant of an enumerated type: its database value (db), its number (num) and its text (str).
 * The types are the classes of austin.enum_.gen.
 */
public abstract class Enum {

    public final int num;
    public final String db;
    public final String str;

    protected Enum(int num, String db, String str) {
        this.num = num;
        this.db = db;
        this.str = str;
    }

    /**
     * The context is not used here; every locale gets str.
     */
    public String toString(AustinContext ctx) {
        return str;
    }

    public String getNonLocalizedString() {
        return str;
    }

    public String toString() {
        return str;
    }

    /**
     * Same order as all.
     */
    protected static String[] dbNames(Enum[] all) {
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) names[i] = all[i].db;
        return names;
    }

    /** The constant with this database value, or null. */
    protected static Enum fromDbName(Enum[] all, String db) {
        for (Enum e : all) {
            // Exact and case-sensitive; with duplicate db values the first in all wins; a null db
            // matches none.
            if (e.db.equals(db)) return e;
        }
        return null;
    }
}
