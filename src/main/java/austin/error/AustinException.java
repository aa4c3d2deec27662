package austin.error;

/** An error of the application that carries a message meant for the user. */
public class AustinException extends Exception {

    public AustinException(String message) {
        super(message);
    }

    public AustinException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message is the cause's toString().
     */
    public AustinException(Throwable cause) {
        super(cause);
    }
}
