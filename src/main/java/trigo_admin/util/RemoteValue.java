package trigo_admin.util;

/** The answer of a service to a command: whether it went well, and the text to show. */
public class RemoteValue {

    private final boolean status;
    private final String stringStatus;

    /**
     * stringStatus is shown as HTML, so the maker must escape any outside text in it, as RootAdmin
     * does.
     */
    public RemoteValue(boolean status, String stringStatus) {
        this.status = status;
        this.stringStatus = stringStatus;
    }

    public boolean getStatus() {
        return status;
    }

    /** The text of the answer, as HTML. */
    public String getStringStatus() {
        return stringStatus;
    }
}
