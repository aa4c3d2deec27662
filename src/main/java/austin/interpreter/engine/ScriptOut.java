package austin.interpreter.engine;

import java.io.Writer;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A writer as a script sees it (its "out"): the writer's own methods, and writeln(value), which
 * writes the value as JavaScript shows it (6 * 7 as "42") and a new line.
 */
class ScriptOut extends NativeJavaObject {

    private final Writer writer;

    ScriptOut(Scriptable scope, Writer writer) {
        // Wrapped as its runtime class, so the script sees that class's public methods.
        super(scope, writer, writer.getClass());
        this.writer = writer;
    }

    public boolean has(String name, Scriptable start) {
        // writeln shows as present even when the writer has no such member.
        return "writeln".equals(name) || super.has(name, start);
    }

    public Object get(String name, Scriptable start) {
        // A writer's own writeln member wins over the added function.
        if (!"writeln".equals(name) || super.has(name, start)) return super.get(name, start);
        return new BaseFunction() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                try {
                    // With no argument only the new line is written, and only the first argument
                    // is used; Context.toString writes 42, not 42.0.
                    writer.write((args.length == 0 ? "" : Context.toString(args[0])) + "\n");
                } catch (java.io.IOException e) {
                    // Rethrown so the script sees a write failure as a script error.
                    throw Context.throwAsScriptRuntimeEx(e);
                }
                return Undefined.instance;
            }
        };
    }
}
