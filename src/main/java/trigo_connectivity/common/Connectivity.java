package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.util.Const;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** The documents and scripts of the document store the queues and web services work with. */
class Connectivity {

    private static File file(String path) {
        return new File(new File(Const.TOP, "docstore"), path);
    }

    /** The content of a document, or null if there is none at the path. */
    static String readDoc(AustinContext ctx, String path) throws IOException {
        File f = file(path);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    static void writeDoc(AustinContext ctx, String path, String content) throws IOException {
        File f = file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static void deleteDoc(AustinContext ctx, String path) {
        if (path != null) file(path).delete();
    }

    /**
     * Runs the script stored at a path with the given variables and a variable "out" to write to;
     * returns what it wrote.
     */
    static String runScript(AustinContext ctx, String path, Map<String, Object> vars) throws Exception {
        String source = readDoc(ctx, path);
        if (source == null) throw new AustinException("Script " + path + " not found");
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            for (Map.Entry<String, Object> v : vars.entrySet()) {
                ScriptableObject.putProperty(scope, v.getKey(), Context.javaToJS(v.getValue(), scope));
            }
            ScriptableObject.putProperty(scope, "out", Context.javaToJS(out, scope));
            cx.evaluateString(scope, source, path, 1, null);
        } catch (RhinoException e) {
            throw new AustinException("Script " + path + " failed: " + e.getMessage(), e);
        } finally {
            Context.exit();
        }
        out.flush();
        return text.toString();
    }
}
