package austin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/** Lists of values in SQL and as delimited text. */
public class DelimitedStringTools {

    /** Most values in one "in (...)" list. */
    public static final int MAX_IN_VALUES = 1000;

    /**
     * "&lt;prefix&gt; (v1, v2, ...)" for the values, split into lists of at most MAX_IN_VALUES joined
     * with "or" (in parentheses); quoted asks for the values as SQL strings. No values give a false condition.
     */
    public static String fixInStatementMaxExpression(String prefix, Collection values, boolean quoted) {
        // No values would make "x in ()", which is not valid SQL; "1 = 0" matches no row. Null
        // values throw.
        if (values.isEmpty()) return "1 = 0";
        List<String> parts = new ArrayList<String>();
        StringBuffer b = null;
        int n = 0;
        for (Object v : values) {
            // A new list starts every MAX_IN_VALUES values: 2500 values give lists of 1000, 1000
            // and 500.
            if (n % MAX_IN_VALUES == 0) {
                // On the first value there is no list to close yet.
                if (b != null) parts.add(b.append(")").toString());
                b = new StringBuffer(prefix).append(" (");
            } else {
                b.append(", ");
            }
            // Quotes are doubled: it's becomes 'it''s'. Unquoted values go in as they are.
            b.append(quoted ? "'" + String.valueOf(v).replace("'", "''") + "'" : String.valueOf(v));
            n++;
        }
        parts.add(b.append(")").toString());
        // The parentheses keep the "or" from binding with conditions around it.
        return parts.size() == 1 ? parts.get(0) : "(" + String.join(" or ", parts) + ")";
    }

    /** The values joined by the delimiter ("" for none or null). */
    public static String arrayListToDelim(Collection values, String delimiter) {
        if (values == null) return "";
        StringBuffer b = new StringBuffer();
        for (Object v : values) {
            // A null element is written as "null".
            if (b.length() > 0) b.append(delimiter);
            b.append(v);
        }
        return b.toString();
    }

    /** The ints of a delimited text, skipping empty parts and parts that are no numbers. */
    public static MultiTypeList delimStringToIntArrayList(String s, String delimiter) {
        MultiTypeList list = new MultiTypeList();
        for (StringTokenizer st = new StringTokenizer(s, delimiter); st.hasMoreTokens();) {
            String t = st.nextToken().trim();
            // Only an optional minus and digits: "1.5" and "+5" are skipped. A number too big for
            // an int throws NumberFormatException.
            if (t.matches("-?\\d+")) list.addInt(Integer.parseInt(t));
        }
        return list;
    }
}
