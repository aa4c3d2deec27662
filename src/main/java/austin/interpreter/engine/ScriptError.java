package austin.interpreter.engine;

/** An error found in a script's text: the message, where it is (line and column) and the line itself. */
public class ScriptError {

    private final String message;
    private final int line;
    private final int column;
    private final String lineSource;

    public ScriptError(String message, int line, int column, String lineSource) {
        this.message = message;
        this.line = line;
        this.column = column;
        this.lineSource = lineSource;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return "line " + line + ", column " + column + ": " + message + (lineSource == null ? "" : " [" + lineSource + "]");
    }
}
