package trigo_scheduler.executables;

import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.error.AustinException;
import austin.interpreter.engine.Script;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Undefined;

import trigo_docstore.interfaces.IDoc;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * Runs a script of the document store, the job's parameter "script_path". The script reads the
 * context as ctx and its run as job (job.debug(text), job.progress(done, total, text)); what it
 * writes to err goes to the run's debug output; the run's return value is what it wrote to out,
 * or else the value the script ends with. A stop requested ends the script within some thousands
 * of its instructions.
 */
public class ScriptExecutable implements IExecutable {

    /**
     * Holds the run of the script on this thread, so that the single global observer can tell
     * which run to check for a stop.
     */
    private static final ThreadLocal<RunningInfoPlus> current = new ThreadLocal<RunningInfoPlus>();

    static {
        // The global factory can be set only once. If one is already set, it is kept and this
        // observer is not installed.
        if (!ContextFactory.hasExplicitGlobal()) {
            ContextFactory.initGlobal(new ContextFactory() {
                protected Context makeContext() {
                    Context cx = super.makeContext();
                    // observeInstructionCount is called about every 10000 instructions the script
                    // runs.
                    cx.setInstructionObserverThreshold(10000);
                    return cx;
                }

                protected void observeInstructionCount(Context cx, int instructionCount) {
                    RunningInfoPlus run = current.get();
                    // This is thrown from inside the script's run, so it unwinds out of execute
                    // and ends the job in error.
                    if (run != null && run.isStopRequested()) throw new Error("The run was stopped");
                }
            });
        }
    }

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        String path = job.getParam("script_path");
        IDoc doc = path == null ? null : ctx.getDocStoreMgr().get(path);
        if (doc == null) throw new AustinException("There is no script " + path);
        run.debug("Running " + path);
        // This is removed in the finally block, so that a thread reused for another job never
        // checks this run.
        current.set(run);
        try {
            Script script = Script.getScript(ctx, doc.getContentReader(),
                "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db)));
            StringWriter out = new StringWriter();
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("ctx", ctx);
            vars.put("job", run);
            vars.put("out", new PrintWriter(out));
            vars.put("err", run.getDebugWriter());
            Object result = script.run(ctx, path, vars);
            // Anything written to out wins over the final value. For example, a script that ends
            // in 42 and writes nothing returns "42", and one that writes "ok" returns "ok". A null
            // or undefined result with nothing written gives "".
            if (out.getBuffer().length() > 0 || result == null || result instanceof Undefined || "undefined".equals(result)) {
                return out.toString();
            }
            return String.valueOf(result);
        } finally {
            current.remove();
        }
    }
}
