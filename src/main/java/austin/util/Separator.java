package austin.util;

/** A text split at the first occurrence of a character: the part before it and the part after it ("" if none). */
public class Separator {

    public final String sBefore;
    public final String sAfter;

    public Separator(String text, char c) {
        String t = text == null ? "" : text;
        int i = t.indexOf(c);
        // Only the first c splits: "a=b=c" split at '=' gives "a" and "b=c". Null text gives two
        // empty parts.
        sBefore = i < 0 ? t : t.substring(0, i);
        sAfter = i < 0 ? "" : t.substring(i + 1);
    }
}
