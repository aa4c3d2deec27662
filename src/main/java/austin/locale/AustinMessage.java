package austin.locale;

/** A message of the bundle in the session's locale (ctx.getMessage(key)); it prints as its text. */
public class AustinMessage {

    private final String text;

    public AustinMessage(String text) {
        this.text = text;
    }

    /**
     * The message prints as its text, so it can be joined straight into a page.
     */
    public String toString() {
        return text;
    }
}
