package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of maps between entries: ICM maps an item to a category of a hierarchy. */
public class MapTypeEnum extends Enum {

    public static final MapTypeEnum ICM_ENUM = new MapTypeEnum(0, "ICM", "Item to category");

    /**
     * ICM is the only kind of map; a new kind goes both in a field and in this array.
     */
    private static final MapTypeEnum[] ALL = {ICM_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private MapTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static MapTypeEnum getEnumFromDbName(String db) {
        return (MapTypeEnum) fromDbName(ALL, db);
    }
}
