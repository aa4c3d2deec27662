package austin.austinBeans;

import austin.enum_.gen.ScriptTypeEnum;
import austin.interpreter.util.ScriptManager;
import austin.util.StringUtils;

/** A script chosen among the scripts of a kind (ScriptTypeEnum, by its number); its name is the script's name. */
public class ScriptBean extends DocBean {

    /**
     * -1 until a kind is set.
     */
    private int scriptType = -1;
    private String inputSpecId = "";
    private int specId = -1;
    private final java.util.HashMap<String, String> scriptAttributes = new java.util.HashMap<String, String>();

    public ScriptTypeEnum getScriptType() {
        // Finds the kind whose number matches; null when no kind has this number.
        for (String db : ScriptTypeEnum.dbNames) {
            if (ScriptTypeEnum.getEnumFromDbName(db).num == scriptType) return ScriptTypeEnum.getEnumFromDbName(db);
        }
        return null;
    }

    public void setScriptType(int scriptType) {
        this.scriptType = scriptType;
    }

    public void setName(String name) {
        // An empty name stores null as the value, not the empty text.
        super.setName(name);
        set(StringUtils.isEmpty(name) ? null : name);
    }

    /** The path of the script in the document store. */
    public String getPath() {
        // For a workflow step script named approve, this gives /scripts/workflow/approve.
        return getDir() + getName();
    }

    /** The kind of the workflow step scripts, kept under /scripts/workflow/ (names "workflow/step"). */
    public static final int WORKFLOW_STEP = 21;

    private String content;

    /** The folder of the document store holding the scripts of the bean's kind. */
    public String getDir() {
        // Workflow step scripts use a fixed folder rather than one looked up by kind.
        return scriptType == WORKFLOW_STEP ? "/scripts/workflow/" : ScriptManager.getScriptDir(getScriptType());
    }

    /** The text read (fromDb) or set, or null. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Reads the text of the script of the bean's name (null when there is none). */
    public void fromDb(austin.context.AustinContext ctx) throws Exception {
        trigo_docstore.interfaces.IDoc doc = ctx.getDocStoreMgr().get(getPath(), false);
        // A missing script leaves content null rather than failing.
        content = doc == null ? null : doc.getContent();
    }

    /** Writes the text under the bean's name. */
    public void toDB(austin.context.AustinContext ctx) throws Exception {
        // Null content is written as an empty text.
        ctx.getDocStoreMgr().create(getPath(), false).setContent(content == null ? "" : content);
    }

    /** Whether the script has input parameters (a spec of them) to be given values. */
    public boolean needInputParameters() {
        // Needs both a chosen script and a non-empty input spec id.
        return isSet() && inputSpecId.length() > 0;
    }

    /** The spec whose entries the script works on (a feed's file spec), or -1. */
    public int getSpecId() {
        return specId;
    }

    /** Also binds the script chosen next to the spec (SelectScript). */
    public void setSpecId(austin.context.AustinContext ctx, int specId) {
        this.specId = specId;
        // Kept as text under the spec id attribute until replaced, so the next script chosen is
        // bound to it.
        scriptAttributes.put(austin.enum_.gen.DocAttrsEnum.ATTR_SPEC_ID_ENUM.db, String.valueOf(specId));
    }

    /** The catalog a catalog to catalog export script is to read: the script chosen next is bound to it. */
    public void setSourceCatalogId(int catalogId) {
        scriptAttributes.put(austin.enum_.gen.DocAttrsEnum.CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM.db, String.valueOf(catalogId));
    }

    /** The catalog a catalog to catalog export script is to write: the script chosen next is bound to it. */
    public void setDestinationCatalogId(int catalogId) {
        scriptAttributes.put(austin.enum_.gen.DocAttrsEnum.CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM.db, String.valueOf(catalogId));
    }

    /** The attributes (by DocAttrsEnum db name) a script chosen for this bean is bound to. */
    public java.util.Map<String, String> getScriptAttributes() {
        // Returns the map itself, not a copy, so entries put through it are kept.
        return scriptAttributes;
    }

    /** The id of the spec of the script's input parameters, or "" if it has none. */
    public String getInputSpecId() {
        return inputSpecId;
    }

    public void setInputSpecId(String inputSpecId) {
        // Null becomes "", so needInputParameters can test the length.
        this.inputSpecId = inputSpecId == null ? "" : inputSpecId;
    }
}
