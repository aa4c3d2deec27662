package austin.util;

import java.io.PrintWriter;

public class Const {

    /**
     * Read once, when the class is initialized; it cannot change afterwards.
     */
    public static final String CHARSET_VALUE = Configuration.getValue("charset", "UTF-8");

    public static final String SUPPORT_EMAIL_ADDRESS = Configuration.getValue("support_email", "support@acme.example");

    /** The data folder: documents, uploads, generated files and logs live under it. */
    public static final String TOP = Configuration.getValue("data_dir", "data");

    public static final String[] JAVA_LANG_STRING_EMPTY_ARRAY = new String[0];

    /**
     * Autoflush is on, so each println reaches stderr at once.
     */
    public static final PrintWriter SYSTEM_ERR_PW = new PrintWriter(System.err, true);
}
