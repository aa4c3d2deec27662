package austin.logger;

import austin.util.Const;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Named logger of the application, writing through java.util.logging. The process's log also goes
 * to the file logs/austin.log under the data folder (the tail log page lists that folder).
 */
public class Logger {

    private static boolean fileAdded;

    private final java.util.logging.Logger log;

    private Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        // Every request for a logger makes sure the file is attached, so the first logger created
        // sets it up.
        addLogFile();
        return new Logger(name);
    }

    /** Adds the log file of the data folder to the root logger, once. */
    public static synchronized void addLogFile() {
        if (fileAdded) return;
        // Set before the attempt, so a failure to open the file is logged once and never retried.
        fileAdded = true;
        try {
            File dir = new File(Const.TOP, "logs");
            dir.mkdirs();
            // Must be set before the formatter is created. Each line gives the date and time, the
            // level, the logger name, the message, then any stack trace.
            System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tF %1$tT %4$s %3$s - %5$s%6$s%n");
            // Appends across restarts; with one file and a limit of 10000000 bytes, the file
            // starts over once it grows past about 10 MB.
            FileHandler file = new FileHandler(new File(dir, "austin.log").getPath(), 10000000, 1, true);
            file.setFormatter(new SimpleFormatter());
            // On the root logger, so every logger of the process writes to the file.
            java.util.logging.Logger.getLogger("").addHandler(file);
        } catch (IOException e) {
            java.util.logging.Logger.getLogger("austin").log(Level.WARNING, "cannot write the log file", e);
        }
    }

    /**
     * FINE is below the default INFO level, so debug output is dropped unless the level is
     * lowered.
     */
    public void debug(Object msg) { log.fine(String.valueOf(msg)); }
    public void debug(Object msg, Throwable t) { log.log(Level.FINE, String.valueOf(msg), t); }
    public void info(Object msg) { log.info(String.valueOf(msg)); }
    public void info(Object msg, Throwable t) { log.log(Level.INFO, String.valueOf(msg), t); }
    public void warn(Object msg) { log.warning(String.valueOf(msg)); }
    public void warn(Object msg, Throwable t) { log.log(Level.WARNING, String.valueOf(msg), t); }
    public void error(Object msg) { log.severe(String.valueOf(msg)); }
    public void error(Object msg, Throwable t) { log.log(Level.SEVERE, String.valueOf(msg), t); }
}
