package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of exports of a catalog into another catalog: the items of the chosen version. */
public class CatalogCatalogExportTypeEnum extends Enum {

    public static final CatalogCatalogExportTypeEnum ITEM_ALL_ENUM = new CatalogCatalogExportTypeEnum(0, "ITEM_ALL", "Items of that version");

    /**
     * Public, and there is no dbNames field, unlike the other types here.
     */
    public static final CatalogCatalogExportTypeEnum[] ALL = {ITEM_ALL_ENUM};

    private CatalogCatalogExportTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static CatalogCatalogExportTypeEnum getEnumFromDbName(String db) {
        // Anything but "ITEM_ALL" gives null.
        return (CatalogCatalogExportTypeEnum) fromDbName(ALL, db);
    }
}
