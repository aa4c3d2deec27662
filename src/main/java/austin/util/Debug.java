package austin.util;

import austin.logger.Logger;

/** Debug output of the pages, to the "debug" log. */
public class Debug {

    public static void print(String msg, Throwable t) {
        // The throwable is logged along with the message.
        Logger.getLogger("debug").debug(msg, t);
    }

    public static void print(String msg) {
        Logger.getLogger("debug").debug(msg);
    }
}
