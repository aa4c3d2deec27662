package austin.web.webactions;

/** A JavaScript expression given to a web action: evaluated in the browser when the action runs. */
public class Exp {

    /**
     * Written into the JavaScript unquoted and unescaped.
     */
    private final String expression;

    public Exp(String expression) {
        this.expression = expression;
    }

    /**
     * getJsSubmit appends this text as it is.
     */
    public String toString() {
        return expression;
    }
}
