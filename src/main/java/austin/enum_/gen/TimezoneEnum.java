package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.Enum;
import austin.util.StringUtils;

/** The time zones a user may set: the db name is the offset from GMT in hours, "-12" to "14". */
public class TimezoneEnum extends Enum {

    /**
     * There are 27 slots, one for each whole hour from -12 to 14. Slot h + 12 holds offset h, so
     * num equals the index.
     */
    private static final TimezoneEnum[] ALL = new TimezoneEnum[27];

    static {
        for (int h = -12; h <= 14; h++) {
            // For example, -5 gives db "-5" and text "GMT-05:00", and 3 gives "GMT+03:00".
            ALL[h + 12] = new TimezoneEnum(h + 12, Integer.toString(h), String.format("GMT%+03d:00", h));
        }
    }

    /**
     * This stays below the static block, because above it ALL would still hold only nulls.
     */
    public static final String[] dbNames = dbNames(ALL);

    private TimezoneEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static TimezoneEnum getEnumFromDbName(String db) {
        return (TimezoneEnum) fromDbName(ALL, db);
    }

    /** A drop-down of the time zones named name, with the one of db name selected. */
    public static String newDropDown(AustinContext ctx, String name, String selected) {
        StringBuffer b = new StringBuffer("<select class=\"form\" name=\"" + StringUtils.escapeForHTML(name) + "\">");
        for (TimezoneEnum tz : ALL) {
            b.append("<option value=\"").append(tz.db).append('"').append(tz.db.equals(selected) ? " selected" : "")
                .append('>').append(tz.toString(ctx)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
