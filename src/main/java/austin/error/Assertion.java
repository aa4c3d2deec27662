package austin.error;

/** Checks of what the code takes for granted; a failed one is a fault of the program. */
public class Assertion {

    private Assertion() {
    }

    public static void failIfNot(boolean condition) {
        if (!condition) throw new IllegalStateException("Assertion failed");
    }

    /** A switch met a value none of its cases takes. */
    public static void fellThroughSwitch(int value) {
        // This always throws, but the compiler cannot tell, so callers still end the path with a
        // return or throw.
        throw new IllegalStateException("No case for " + value);
    }
}
