package austin.web.webobjects;

/**
 * JavaScript run when an event of an input control fires (see InputCtrl.addJSEventHandler). Give
 * the code to the constructor, or override render to write it.
 */
public class JSEventHandler {

    private final String code;

    public JSEventHandler() {
        this("");
    }

    public JSEventHandler(String code) {
        // A null code is stored as "", so render and toString never append the text "null".
        this.code = code == null ? "" : code;
    }

    /** Appends the handler's code to out. */
    public void render(StringBuffer out) {
        out.append(code);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        render(b);
        return b.toString();
    }
}
