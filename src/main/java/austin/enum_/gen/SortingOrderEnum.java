/*
 * Gives the two sort directions, ascending (0) and descending (1), with stored names "ASC" and
 * "DESC" spelled like the SQL ORDER BY keywords, and maps such a name back through
 * getEnumFromDbName.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The order rows are sorted in. */
public class SortingOrderEnum extends Enum {

    public static final SortingOrderEnum ASCENDING_ENUM = new SortingOrderEnum(0, "ASC", "Ascending");
    public static final SortingOrderEnum DESCENDING_ENUM = new SortingOrderEnum(1, "DESC", "Descending");

    private static final SortingOrderEnum[] ALL = {ASCENDING_ENUM, DESCENDING_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SortingOrderEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SortingOrderEnum getEnumFromDbName(String db) {
        return (SortingOrderEnum) fromDbName(ALL, db);
    }
}
