package austin.util;

/**
 * Keeps, for each request thread, the page it is serving, so the logs and the status pages can tell
 * what a thread is doing.
 */
public class FuzaoThread {

    private static final ThreadLocal<String> currentJSP = new ThreadLocal<String>();

    public static void registerJSP(String jsp) {
        // Request threads are reused, so unregisterThread must run when the request ends, or the
        // next request shows this page.
        currentJSP.set(jsp);
    }

    public static String getCurrentJSP() {
        return currentJSP.get();
    }

    public static void unregisterThread() {
        // remove() drops the entry rather than keeping a null in it.
        currentJSP.remove();
    }
}
