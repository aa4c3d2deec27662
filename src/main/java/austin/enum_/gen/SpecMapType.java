/*
 * Defines the five spec map kinds, each pairing a source with a destination, and renders them as
 * an HTML drop-down. Both newDropDown overloads walk ALL in order and write one option per kind.
 * Each option's value is the stored name and its text is the context's display text, so a form
 * posts back a name that getEnumFromDbName can resolve.
 */
package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.NonLocalizedEnum;

/** The kinds of spec maps: what the source and the destination are. */
public class SpecMapType extends NonLocalizedEnum {

    public static final SpecMapType FILE_SPEC_CATALOG_SPEC_MAP_ENUM = new SpecMapType(0, "FILE_SPEC_CATALOG_SPEC_MAP", "File Spec to Catalog Spec");
    public static final SpecMapType CATALOG_SPEC_MARKET_SPEC_MAP_ENUM = new SpecMapType(1, "CATALOG_SPEC_MARKET_SPEC_MAP", "Catalog Spec to Destination Spec");
    public static final SpecMapType FILE_SPEC_CATALOG_MAP_ENUM = new SpecMapType(2, "FILE_SPEC_CATALOG_MAP", "File Spec to Catalog");
    public static final SpecMapType CATALOG_MARKET_SPEC_MAP_ENUM = new SpecMapType(3, "CATALOG_MARKET_SPEC_MAP", "Catalog to Destination Spec");
    public static final SpecMapType CATALOG_CATALOG_MAP_ENUM = new SpecMapType(4, "CATALOG_CATALOG_MAP", "Catalog to Catalog");

    private static final SpecMapType[] ALL = {FILE_SPEC_CATALOG_SPEC_MAP_ENUM, CATALOG_SPEC_MARKET_SPEC_MAP_ENUM, FILE_SPEC_CATALOG_MAP_ENUM, CATALOG_MARKET_SPEC_MAP_ENUM, CATALOG_CATALOG_MAP_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SpecMapType(int num, String db, String str) {
        super(num, db, str);
    }

    public static SpecMapType getEnumFromDbName(String db) {
        return (SpecMapType) fromDbName(ALL, db);
    }

    public static SpecMapType[] getEnums() {
        return ALL.clone();
    }

    /** A drop-down of the kinds of maps. */
    public static String newDropDown(AustinContext ctx, String name) {
        // Passes null as the selection; since no stored name equals null, no option is marked and
        // the browser shows the first kind.
        return newDropDown(ctx, name, null);
    }

    public static String newDropDown(AustinContext ctx, String name, String selected) {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(name).append("'>");
        for (SpecMapType t : ALL) {
            // Marks only the option whose stored name equals selected; for example, selected
            // "CATALOG_CATALOG_MAP" adds " selected" to the fifth and last option.
            b.append("<option value='").append(t.db).append("'").append(t.db.equals(selected) ? " selected" : "").append(">")
                .append(t.toString(ctx)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
