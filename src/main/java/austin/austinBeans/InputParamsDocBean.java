package austin.austinBeans;

import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.ScriptTypeEnum;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import trigo_docstore.interfaces.IDoc;

/**
 * A document of input parameters of a script: its name, in the folder of the script's parameters
 * (INPUT_PARAMS_DIR/kind/script/), holding a value for each parameter (as properties text), and
 * the spec of the parameters.
 */
public class InputParamsDocBean extends DocBean {

    private String dir = "";
    private String inputSpecId = "";
    private HashMap attributes = new HashMap();

    /** Puts the document in the folder of the parameters of the script. */
    public void setForScript(AustinContext ctx, ScriptBean script) {
        // An empty name makes dir end with '/', so getPath can append the document's name.
        dir = getPath(script.getScriptType(), script.getName(), "");
    }

    /** The path of a document of input parameters of a script of a kind. */
    public static String getPath(ScriptTypeEnum kind, String script, String name) {
        // A null kind drops that level: INPUT_PARAMS_DIR/script/name instead of
        // INPUT_PARAMS_DIR/kind/script/name.
        return DirectoriesEnum.INPUT_PARAMS_DIR_ENUM.str + (kind == null ? "" : kind.db + "/") + script + "/" + name;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getPath() {
        // dir must end with '/' (as setForScript gives) or the name runs into the folder's name.
        return dir + getName();
    }

    public String getInputSpecId() {
        return inputSpecId;
    }

    public void setInputSpecId(String inputSpecId) {
        this.inputSpecId = inputSpecId;
    }

    /** The values, by parameter. */
    public HashMap getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** Reads the values of the stored document at getPath() (none if there is no such document). */
    public void fromDb(AustinContext ctx) throws Exception {
        // Replaces the map: values set before reading are lost.
        attributes = read(ctx, getPath());
    }

    /** Writes the document: the values as properties. */
    public void toDB(AustinContext ctx) throws Exception {
        Properties p = new Properties();
        for (Object e : attributes.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            // Null values are skipped, as Properties refuses them; keys and values become text
            // through String.valueOf.
            if (entry.getValue() != null) p.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        StringWriter w = new StringWriter();
        // Properties.store escapes the text and adds a date comment line; read loads it back in
        // the same format.
        p.store(w, null);
        ctx.getDocStoreMgr().create(getPath(), false).setContent(w.toString());
    }

    /** The values of a stored document of parameters (none if there is no such document). */
    public static HashMap read(AustinContext ctx, String path) throws Exception {
        HashMap values = new HashMap();
        IDoc doc = ctx.getDocStoreMgr().get(path, false);
        // A missing document gives an empty map, not null.
        if (doc == null) return values;
        Properties p = new Properties();
        p.load(new StringReader(doc.getContent()));
        // Keys and values come back as Strings, whatever types were written.
        values.putAll(p);
        return values;
    }
}
