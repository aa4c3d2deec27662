package austin.util;

import java.util.StringTokenizer;

/** The tokens of a text between delimiters. */
public class AustinTokenizer extends StringTokenizer {

    public AustinTokenizer(String s, String delimiters) {
        super(s, delimiters);
    }

    public AustinTokenizer(String s, char delimiter) {
        // The char is a one-char delimiter set; empty tokens between adjacent delimiters are
        // skipped.
        super(s, String.valueOf(delimiter));
    }
}
