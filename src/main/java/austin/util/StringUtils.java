package austin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/** String helpers of the pages: defaults for request values and escaping for HTML, JS and SQL. */
public class StringUtils {

    public static String checkString(String s) {
        return s == null ? "" : s;
    }

    /** The text, or the default when it is missing or empty. */
    public static String checkString(String s, String defaultValue) {
        return s == null || s.length() == 0 ? defaultValue : s;
    }

    public static int checkInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long checkLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double checkDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Words are compared ignoring case; anything other than these eight gives the default, as does
     * null.
     */
    public static boolean checkBoolean(String s, boolean defaultValue) {
        if (s == null) return defaultValue;
        s = s.trim();
        if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("on") || s.equalsIgnoreCase("yes")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("off") || s.equalsIgnoreCase("no")) return false;
        return defaultValue;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String replaceString(String s, String oldSub, String newSub) {
        // An empty oldSub returns the text unchanged; String.replace would put newSub between
        // every character. A null newSub deletes each match.
        if (s == null || oldSub == null || oldSub.length() == 0) return s;
        return s.replace(oldSub, newSub == null ? "" : newSub);
    }

    /** Escapes a text for a JavaScript string literal in single or double quotes. */
    public static String escapeForJS(String s) {
        if (s == null) return "";
        StringBuffer b = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\'': b.append("\\'"); break;
                case '"': b.append("\\\""); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                // '<' as \x3C keeps a "</script>" inside the literal from ending an enclosing
                // script element.
                case '<': b.append("\\x3C"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    public static String escapeForHTML(String s) {
        if (s == null) return "";
        StringBuffer b = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                // Both quote kinds are escaped, so the result fits attribute values in single or
                // double quotes.
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Makes a text safe to show inside HTML by turning each '<' into its entity. */
    public static String getRidOfLessThan(String s) {
        // Only '<' changes; '&', '>' and quotes pass as they are.
        return s == null ? "" : s.replace("<", "&lt;");
    }

    /** Splits a delimited text into its fields; empty fields are kept. */
    public static String[] getFields(String s, String delimiter) {
        if (s == null) return new String[0];
        List<String> fields = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(delimiter, start)) >= 0) {
            fields.add(s.substring(start, pos));
            start = pos + delimiter.length();
        }
        // The rest after the last delimiter is always a field: "a||b" gives a, "", b; "a|" gives
        // a, ""; "" gives one empty field.
        fields.add(s.substring(start));
        return fields.toArray(new String[0]);
    }

    public static Set<String> getSetForCSVString(String csv) {
        Set<String> set = new LinkedHashSet<String>();
        if (csv == null) return set;
        StringTokenizer st = new StringTokenizer(csv, ",");
        while (st.hasMoreTokens()) {
            // Fields are trimmed and blank ones dropped; a repeated field is kept once, at its
            // first place.
            String token = st.nextToken().trim();
            if (token.length() > 0) set.add(token);
        }
        return set;
    }

    /**
     * Commas go only between elements, so an empty collection gives "".
     */
    public static String getCSVStringForSet(Collection<?> set) {
        StringBuffer b = new StringBuffer();
        for (Iterator<?> it = set.iterator(); it.hasNext();) {
            b.append(it.next());
            if (it.hasNext()) b.append(',');
        }
        return b.toString();
    }

    /** The last part of a path: "b" for "/a/b" (and for "/a/b/"). */
    public static String getNameFromPath(String path) {
        if (path == null) return "";
        // Only one trailing '/' is dropped; a path without '/' is returned whole, and "/" gives
        // "".
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * A query string packed into one value that survives being a parameter itself: '&' becomes
     * '|', which a value cannot hold then ("a=1&b=2" gives "a=1|b=2"); null gives "".
     */
    public static String packQueryString(String query) {
        // A '|' already in the query is written as %7C first, the URL encoding of '|', so that
        // unpacking turns back only the '&'s.
        return query == null ? "" : query.replace("|", "%7C").replace('&', '|');
    }

    /** The query string of a packed one. */
    public static String unpackQueryString(String packed) {
        return packed == null ? "" : packed.replace('|', '&');
    }

    /** Joins a folder path and a name with one '/' between them ("/a" and "b" give "/a/b"). */
    public static String concatPath(String path, String name) {
        path = checkString(path);
        name = checkString(name);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        // One slash is dropped from each side; two empty parts give "/".
        if (name.startsWith("/")) name = name.substring(1);
        return path + "/" + name;
    }

    /** A search text as the upper-case pattern of an SQL "like": "*" matches any text, quotes are doubled. */
    public static String escapeSqlSearch(String s) {
        // Quotes are doubled for an SQL string literal; '%' and '_' typed by the user stay
        // wildcards. "o'b*" gives "O''B%".
        return checkString(s, "").toUpperCase().replace("'", "''").replace('*', '%');
    }

    /** Whether a name holds none of the characters []{}:\\/"'#@<>,*| . */
    public static boolean checkValidChars(String s) {
        // null and "" count as valid.
        if (s == null) return true;
        for (int i = 0; i < s.length(); i++) {
            if ("[]{}:\\/\"'#@<>,*|".indexOf(s.charAt(i)) >= 0) return false;
        }
        return true;
    }

    /** The text with its line breaks taken out. */
    public static String removeCarriageReturnsAndLineFeeds(String s) {
        // null stays null here, not "".
        return s == null ? null : s.replace("\r", "").replace("\n", "");
    }

    /** The path before the last '/': "/a" for "/a/b", "/a/b" for the folder "/a/b/", "" at the top. */
    public static String getParentPath(String path) {
        if (path == null) return "";
        int i = path.lastIndexOf('/');
        // A path without '/' and one with only a leading '/' ("/a") both give "".
        return i < 0 ? "" : path.substring(0, i);
    }

    /** Writes the characters &amp; &lt; &gt; quotes and those past ASCII as numeric entities (&amp;#38;). */
    public static String escapeWithEntities(String s) {
        if (s == null) return "";
        StringBuffer b = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each UTF-16 unit becomes one entity, so "é" gives "&#233;" and a character outside
            // the BMP gives two entities.
            if (c > 127 || "&<>\"'".indexOf(c) >= 0) b.append("&#").append((int) c).append(';');
            else b.append(c);
        }
        return b.toString();
    }

    /** Turns numeric entities and &amp;amp; &amp;lt; &amp;gt; &amp;quot; back into their characters. */
    public static String unescapeEntities(String s) {
        if (s == null) return null;
        // Only decimal entities and these four names are read; others, such as hex entities, stay
        // as they are.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("&(#(\\d+)|amp|lt|gt|quot);").matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String c = m.group(2) != null ? String.valueOf((char) Integer.parseInt(m.group(2))) : e.equals("amp") ? "&"
                : e.equals("lt") ? "<" : e.equals("gt") ? ">" : "\"";
            // quoteReplacement keeps a '$' or '\' in the result from being read as a group
            // reference.
            m.appendReplacement(b, java.util.regex.Matcher.quoteReplacement(c));
        }
        return m.appendTail(b).toString();
    }

    /** A name fit for a file: each character but letters, digits, '.', '-' and '_' becomes '_'. */
    public static String escapeFileName(String name) {
        // "a b/c.txt" gives "a_b_c.txt"; letters outside A-Z are replaced as well.
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** A text to be matched literally by an SQL "like": its backslashes, % and _ get a backslash before them. */
    public static String escapeSqlLike(String s) {
        // Backslashes are doubled first so the escapes added next are not doubled again. The
        // result matches literally only where backslash is the escape character of the "like".
        return checkString(s).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /** A text in the upper case SQL compares it in. */
    public static String toSqlUpperCase(String s) {
        return s == null ? null : s.toUpperCase();
    }

    /** The messages of a list, one a line. */
    public static String formatErrors(java.util.List errors) {
        StringBuffer b = new StringBuffer();
        // Every message, the last too, ends in '\n'.
        for (Object e : errors) b.append(e).append('\n');
        return b.toString();
    }

    /** The values of a delimited list ("1|2|3"), the empty ones left out. */
    public static ArrayList deserialize(String s, String delimiter) {
        ArrayList<String> values = new ArrayList<String>();
        for (String f : getFields(s, delimiter)) {
            // "1||2|" gives 1 and 2; null gives an empty list.
            if (f.length() > 0) values.add(f);
        }
        return values;
    }

    /** The text without its white space. */
    public static String removeSpaces(String s) {
        // \s covers spaces, tabs and line breaks of ASCII only.
        return s == null ? null : s.replaceAll("\\s", "");
    }
}
