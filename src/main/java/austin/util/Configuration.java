package austin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the installation, read once from etc/austin.properties under the folder named by
 * the system property "austin.home" (the working folder by default). A system property of the same
 * name overrides a value of the file.
 */
public class Configuration {

    private static Properties props;

    /** The settings file that the other classes ask for by name. */
    public static File getFile() {
        // The relative path is resolved under austin.home, else under the working folder.
        return new File(System.getProperty("austin.home", "."), "etc/austin.properties");
    }

    /**
     * Synchronized so concurrent first calls load the file only once.
     */
    private static synchronized Properties getProperties() {
        if (props == null) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(getFile())) {
                p.load(in);
            } catch (IOException e) {
                // A missing or unreadable file fails every lookup, except keys given as system
                // properties, which never reach here.
                throw new IllegalStateException("cannot read " + getFile().getAbsolutePath(), e);
            }
            // Assigned only after a full load, so a failed load is retried on the next call.
            props = p;
        }
        return props;
    }

    public static String getValue(String key) {
        // A system property of the same key wins over the file.
        String value = System.getProperty(key);
        return value != null ? value : getProperties().getProperty(key);
    }

    public static String getValue(String key, String defaultValue) {
        String value = getValue(key);
        // The default applies only when neither source has the key; an empty value in the file is
        // kept.
        return value != null ? value : defaultValue;
    }
}
