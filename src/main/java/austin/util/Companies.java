package austin.util;

/** Checks of company ids given by the requests. */
public class Companies {

    /** The company id in a request value, or -1 if there is none. */
    public static int check(String id) {
        // Same rule as the other ids: missing or malformed reads as -1.
        return Checks.check(id);
    }
}
