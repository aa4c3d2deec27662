/*
 * Two kinds of attribute groups, with the same text in every locale, a lookup by database value
 * and a helper that builds a drop-down of both kinds.
 */
package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.NonLocalizedEnum;
import austin.web.webobjects.controls.SelectInputCtrl;

/** The kinds of attribute groups (attribute collections): general ones, and those of sub-spec inheritance. */
public class AttributeGroupTypeEnum extends NonLocalizedEnum {

    public static final AttributeGroupTypeEnum GENERAL_ENUM = new AttributeGroupTypeEnum(0, "GENERAL", "General");
    public static final AttributeGroupTypeEnum INHERITANCE_ENUM = new AttributeGroupTypeEnum(1, "INHERITANCE", "Inheritance");

    private static final AttributeGroupTypeEnum[] ALL = {GENERAL_ENUM, INHERITANCE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private AttributeGroupTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static AttributeGroupTypeEnum getEnumFromDbName(String db) {
        return (AttributeGroupTypeEnum) fromDbName(ALL, db);
    }

    /** A drop-down of the kinds of attribute groups. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name) {
        // Labels come from toString(ctx), which returns str for these constants. They pair index
        // by index with dbNames because both are built from ALL in the same order, so label 0
        // "General" goes with value "GENERAL".
        String[] names = new String[ALL.length];
        for (int i = 0; i < ALL.length; i++) names[i] = ALL[i].toString(ctx);
        return new SelectInputCtrl(ctx, name, names, dbNames);
    }
}
