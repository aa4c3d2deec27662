package austin.util.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values, such as the parameters of a job. flatten() writes them as one string
 * ("name=value&..." with both parts URL-encoded) that unflatten() reads back.
 */
public class Attributes implements austin.util.interfaces.IAttributes {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void addToValues(String name, Object value) {
        // Like setValue this replaces an earlier value. A null value is flattened as the bare
        // name, with no '='.
        values.put(name, value == null ? null : String.valueOf(value));
    }

    /** Gives a name its value, in place of the one it had. */
    public void setValue(String name, String value) {
        values.put(name, value);
    }

    /** The value of a name, or null. */
    public String getValue(String name) {
        return values.get(name);
    }

    /** The names, in the order they were given. */
    public String[] getNames() {
        return values.keySet().toArray(new String[0]);
    }

    /** Every name with the list of its (one) value. */
    public java.util.HashMap getAll() {
        // Each value is wrapped in a list of one; the HashMap does not keep the order of the
        // names.
        java.util.HashMap m = new java.util.HashMap();
        for (Map.Entry<String, String> e : values.entrySet()) {
            java.util.ArrayList l = new java.util.ArrayList();
            l.add(e.getValue());
            m.put(e.getKey(), l);
        }
        return m;
    }

    public String flatten() {
        StringBuffer b = new StringBuffer();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (b.length() > 0) b.append('&');
            // Encoding keeps an '&' or '=' in a name or value from splitting the string; a space
            // becomes '+'.
            b.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8));
            if (e.getValue() != null) b.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return b.toString();
    }

    public static Attributes unflatten(String flat) {
        Attributes a = new Attributes();
        if (flat == null || flat.isEmpty()) return a;
        for (String pair : flat.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' gives a null value, "a=" gives "", so the two stay apart. A
            // repeated name keeps its last value; an empty pair ("a=1&&b=2") adds the name "" with
            // null.
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            a.addToValues(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return a;
    }
}
