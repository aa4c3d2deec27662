package trigo_admin.util;

import austin.util.Configuration;

import java.io.File;

/** Helpers of the services' administration. */
public class SvcUtils {

    /** The path of a file of the settings folder (the folder of austin.properties). */
    public static String findFileInEtc(String fileName) {
        // Resolved against the folder of the settings file, not the working directory.
        return new File(Configuration.getFile().getParentFile(), fileName).getPath();
    }
}
