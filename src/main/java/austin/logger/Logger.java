package austin.logger;

import java.util.logging.Level;

/** Named logger of the application, writing through java.util.logging. */
public class Logger {

    private final java.util.logging.Logger log;

    private Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(Object msg) { log.fine(String.valueOf(msg)); }
    public void debug(Object msg, Throwable t) { log.log(Level.FINE, String.valueOf(msg), t); }
    public void info(Object msg) { log.info(String.valueOf(msg)); }
    public void info(Object msg, Throwable t) { log.log(Level.INFO, String.valueOf(msg), t); }
    public void warn(Object msg) { log.warning(String.valueOf(msg)); }
    public void warn(Object msg, Throwable t) { log.log(Level.WARNING, String.valueOf(msg), t); }
    public void error(Object msg) { log.severe(String.valueOf(msg)); }
    public void error(Object msg, Throwable t) { log.log(Level.SEVERE, String.valueOf(msg), t); }
}
