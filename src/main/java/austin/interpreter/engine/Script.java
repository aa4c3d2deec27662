package austin.interpreter.engine;

import austin.context.AustinContext;
import austin.error.AustinException;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script of the application, run through Rhino. A JSP-like script is text with &lt;% code %&gt; and
 * &lt;%= expression %&gt; blocks: the text and the expressions are written to the script's "out".
 * The script is compiled when it is read, so a syntax error shows at getScript.
 */
public class Script {

    /**
     * Always "script" when built by getScript.
     */
    private final String name;
    private final org.mozilla.javascript.Script compiled;

    private Script(String name, org.mozilla.javascript.Script compiled) {
        this.name = name;
        this.compiled = compiled;
    }

    public static Script getScript(AustinContext ctx, Reader reader) throws AustinException {
        return getScript(ctx, reader, false);
    }

    /** The script of the text; an AustinException tells a syntax error and where it is. */
    public static Script getScript(AustinContext ctx, Reader reader, boolean jspLike) throws AustinException {
        String text;
        try {
            StringBuffer b = new StringBuffer();
            char[] buf = new char[4096];
            // Reads to the end of the reader and holds the whole text in memory.
            for (int n; (n = reader.read(buf)) > 0;) b.append(buf, 0, n);
            text = b.toString();
        } catch (IOException e) {
            throw new AustinException("cannot read the script", e);
        }
        // Compiled from the generated JavaScript, so error line numbers count in that code, not in
        // the JSP-like text.
        if (jspLike) text = fromJspLike(text);
        // enter is paired with the exit in finally, so the thread is left clean even when
        // compiling fails.
        Context cx = Context.enter();
        try {
            // The same language version is set in run.
            cx.setLanguageVersion(Context.VERSION_ES6);
            // Errors report the source as "script", counting lines from 1.
            return new Script("script", cx.compileString(text, "script", 1, null));
        } catch (RhinoException e) {
            // Syntax errors come through here as an EvaluatorException, a RhinoException.
            throw new AustinException("Script error: " + e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /**
     * As getScript(ctx, reader, jspLike), collecting the script's syntax errors in errors (each a
     * ScriptError; the last one sums them up, as the exception thrown then does).
     */
    public static Script getScript(AustinContext ctx, Reader reader, boolean jspLike, final List errors) throws AustinException {
        // An outer enter makes the nested getScript reuse this Context, so it compiles with the
        // reporter set below.
        Context cx = Context.enter();
        try {
            cx.setErrorReporter(new ErrorReporter() {
                public void warning(String message, String source, int line, String lineSource, int offset) {
                }

                // Each syntax error is collected and compiling goes on, so one pass finds them
                // all.
                public void error(String message, String source, int line, String lineSource, int offset) {
                    errors.add(new ScriptError(message, line, offset, lineSource));
                }

                // Called once compiling has failed; its summary is the last entry, and the
                // exception returned is the one thrown.
                public EvaluatorException runtimeError(String message, String source, int line, String lineSource, int offset) {
                    errors.add(new ScriptError(message, line, offset, lineSource));
                    return new EvaluatorException(message, source, line, lineSource, offset);
                }
            });
            // The list is filled even when this throws.
            return getScript(ctx, reader, jspLike);
        } finally {
            Context.exit();
        }
    }

    /** The JavaScript of a JSP-like text. */
    static String fromJspLike(String text) {
        StringBuffer js = new StringBuffer();
        int pos = 0;
        while (pos < text.length()) {
            // The next block starts at the next "<%" after pos.
            int start = text.indexOf("<%", pos);
            if (start < 0) start = text.length();
            // Text outside blocks becomes a string literal written to out.
            if (start > pos) js.append("out.write(\"").append(literal(text.substring(pos, start))).append("\");\n");
            if (start >= text.length()) break;
            int end = text.indexOf("%>", start + 2);
            // An unclosed block runs to the end of the text; a "%>" inside a block's string still
            // ends the block.
            if (end < 0) end = text.length();
            String code = text.substring(start + 2, end);
            // "a<%=1+1%>b" gives out.write("a"); out.write(String(1+1)); out.write("b");.
            if (code.startsWith("=")) js.append("out.write(String(").append(code.substring(1)).append("));\n");
            else js.append(code).append('\n');
            // Past the end of the text for an unclosed block, which ends the loop.
            pos = end + 2;
        }
        return js.toString();
    }

    private static String literal(String s) {
        // Backslashes go first, so the ones added for quotes and line breaks are not doubled
        // again.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Runs the script with the objects of the context as its variables. */
    public Object run(AustinContext ctx, Map context) throws AustinException {
        // Errors name the script "script".
        return run(ctx, name, context);
    }

    /** Runs the script with the objects of the context as its variables; name tells the script in errors. */
    public Object run(AustinContext ctx, String name, Map context) throws AustinException {
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            // A fresh scope for each run, so variables set by one run never reach the next.
            Scriptable scope = cx.initStandardObjects();
            for (Iterator it = context.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Object v = e.getValue();
                // Writers are wrapped as ScriptOut so the script gets writeln; a null key becomes
                // "null".
                ScriptableObject.putProperty(scope, String.valueOf(e.getKey()),
                    v instanceof java.io.Writer ? new ScriptOut(scope, (java.io.Writer) v) : Context.javaToJS(v, scope));
            }
            Object result = compiled.exec(cx, scope);
            // Only the entry named "out" is flushed, and only if it is a Writer.
            Object out = context.get("out");
            if (out instanceof java.io.Writer) ((java.io.Writer) out).flush();
            // Hands back the script's last value as a Java object.
            return Context.jsToJava(result, Object.class);
        } catch (RhinoException e) {
            throw new AustinException("Error in script " + name + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new AustinException("Error in script " + name + ": " + e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }
}
