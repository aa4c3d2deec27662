package austin.util;

import java.util.Collection;
import java.util.StringTokenizer;

/** Lists of values as delimited text. */
public class DelimitedStringTools {

    /** The values joined by the delimiter ("" for none or null). */
    public static String arrayListToDelim(Collection values, String delimiter) {
        if (values == null) return "";
        StringBuffer b = new StringBuffer();
        for (Object v : values) {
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
            if (t.matches("-?\\d+")) list.addInt(Integer.parseInt(t));
        }
        return list;
    }
}
