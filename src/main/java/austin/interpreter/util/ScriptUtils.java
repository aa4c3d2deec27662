package austin.interpreter.util;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;

/** Helpers for the objects handed to scripts. */
public class ScriptUtils {

    /** A writer appending to the buffer, each line headed by "[title] name: ". */
    public static PrintWriter getPrintWriter(final StringBuffer buffer, final String title, final String name) {
        // Writes go straight into the buffer, so flush and close have nothing to do; the autoflush
        // only matters to callers relying on println.
        return new PrintWriter(new Writer() {
            // Starts true so the first character gets the header, and lasts across write calls, so
            // a line written in pieces is headed once.
            private boolean lineStart = true;

            public void write(char[] c, int off, int len) {
                for (int i = off; i < off + len; i++) {
                    if (lineStart) buffer.append('[').append(title).append("] ").append(name).append(": ");
                    buffer.append(c[i]);
                    // The header is added before the character after a newline, not at the
                    // newline, so text ending in "\n" leaves no dangling header: "a\nb" gives "[t]
                    // n: a\n[t] n: b".
                    lineStart = c[i] == '\n';
                }
            }

            public void flush() {
            }

            public void close() {
            }
        }, true);
    }

    /**
     * Gives a script the values of a document of input parameters (INPUT_PARAMS_DIR) as "params":
     * parameter name to value; none when there is no such document (path null).
     */
    public static void readParamsDoc(austin.context.AustinContext ctx, String path, java.util.Map env) throws Exception {
        env.put("params", path == null ? new HashMap() : austin.austinBeans.InputParamsDocBean.read(ctx, path));
    }

    /** The values of a repeated parameter as a map from their position ("0", "1"...) to the value. */
    public static HashMap buildHashMapFromArray(String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Keys are decimal strings, so with eleven values they run "0" to "10".
        for (int i = 0; i < values.length; i++) map.put(String.valueOf(i), values[i]);
        return map;
    }

    /** The values of a map in the order of its keys. */
    public static java.util.ArrayList buildArrayListFromHashMap(java.util.HashMap map) {
        // TreeMap orders the keys by their natural order, so the string keys of
        // buildHashMapFromArray come back as 0, 1, 10, 2, ... once there are more than ten; keys
        // must be mutually comparable and non-null.
        return new java.util.ArrayList(new java.util.TreeMap(map).values());
    }
}
