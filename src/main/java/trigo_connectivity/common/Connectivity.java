package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.enum_.gen.ScriptContextEnum;
import austin.error.AustinException;
import austin.interpreter.engine.Script;
import austin.util.Const;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import trigo_docstore.interfaces.IDoc;

/** The documents and scripts of the document store the queues and web services work with. */
class Connectivity {

    /** The content of a document, or null if there is none at the path. */
    static String readDoc(AustinContext ctx, String path) throws Exception {
        IDoc doc = ctx.getDocStoreMgr().get(path, false);
        return doc == null ? null : doc.getContent();
    }

    /**
     * Writes the content into the document that create returns for the path, with the same false
     * flag that the reads pass.
     */
    static void writeDoc(AustinContext ctx, String path, String content) throws Exception {
        ctx.getDocStoreMgr().create(path, false).setContent(content);
    }

    /**
     * Runs the script stored at a path with the given variables, and ctx, out, err and wrn; returns
     * what it wrote to out.
     */
    static String runScript(AustinContext ctx, String path, Map<String, Object> vars) throws Exception {
        IDoc doc = ctx.getDocStoreMgr().get(path, false);
        if (doc == null) throw new AustinException("Script " + path + " not found");
        StringWriter text = new StringWriter();
        // These entries overwrite any of the caller's variables with the same names, and they stay
        // in the caller's map after the run.
        vars.put(ScriptContextEnum.CTX_ENUM.db, ctx);
        vars.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(text));
        vars.put(ScriptContextEnum.ERR_ENUM.db, Const.SYSTEM_ERR_PW);
        vars.put(ScriptContextEnum.WRN_ENUM.db, Const.SYSTEM_ERR_PW);
        Script.getScript(ctx, doc.getContentReader()).run(ctx, path, vars);
        // The PrintWriter wraps the StringWriter without a buffer, so the text is complete here
        // without a flush.
        return text.toString();
    }
}
