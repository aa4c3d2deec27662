/*
 * Two attributes open to every kind of spec, primary key and default locale, with a lookup from
 * database value; their text is the same in every locale.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** Attributes every kind of spec may have. */
public class CommonAttributesEnum extends NonLocalizedEnum {

    public static final CommonAttributesEnum PRIMARY_KEY_ENUM = new CommonAttributesEnum(0, "PRIMARY_KEY", "Primary key");
    public static final CommonAttributesEnum DEFAULT_LOCALE_ENUM = new CommonAttributesEnum(1, "DEFAULT_LOCALE", "Default locale");

    private static final CommonAttributesEnum[] ALL = {PRIMARY_KEY_ENUM, DEFAULT_LOCALE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private CommonAttributesEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Unknown names and null return null.
     */
    public static CommonAttributesEnum getEnumFromDbName(String db) {
        return (CommonAttributesEnum) fromDbName(ALL, db);
    }
}
