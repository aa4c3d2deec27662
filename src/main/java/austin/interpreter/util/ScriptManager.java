package austin.interpreter.util;

import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.error.AustinException;
import austin.enum_.gen.ScriptTypeEnum;
import austin.gendb.GenSecRsmRoleToScriptMapTable;
import austin.util.Const;

import java.io.File;
import java.util.Arrays;

import trigo_docstore.interfaces.IDoc;

/** The scripts stored in the document store, in one folder per kind of script. */
public class ScriptManager {

    private final AustinContext ctx;

    public ScriptManager(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The folder of the document store that holds the scripts of a kind. */
    public static String getScriptDir(ScriptTypeEnum type) {
        // Each kind has its own folder; category tree and hierarchy scripts share one.
        if (type == ScriptTypeEnum.REPORT_ENUM) return DirectoriesEnum.REPORT_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.CATALOG_EXPORT_ENUM) return DirectoriesEnum.CATALOG_EXPORT_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.CTG_TO_CTG_EXPORT_ENUM) return DirectoriesEnum.CTG_TO_CTG_EXPORT_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.DISTRIBUTION_ENUM) return DirectoriesEnum.DISTRIBUTION_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.CATEGORY_TREE_ENUM || type == ScriptTypeEnum.HIERARCHY_ENUM) return DirectoriesEnum.CATEGORY_TREE_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.ENTRY_PREVIEW_ENUM) return DirectoriesEnum.ENTRY_PREVIEW_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.CATALOG_PREVIEW_ENUM) return DirectoriesEnum.CATALOG_PREVIEW_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.AGGREGATE_UPDATE_ENUM) return DirectoriesEnum.AGGREGATE_UPDATE_SCRIPTS_DIR_ENUM.str;
        if (type == ScriptTypeEnum.ENTRY_BUILD_ENUM) return DirectoriesEnum.ENTRY_BUILD_SCRIPTS_DIR_ENUM.str;
        // Every other kind, including null, falls to the application scripts folder.
        return type == ScriptTypeEnum.TRIGGER_ENUM ? DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str
            : DirectoriesEnum.TRIGO_APP_SCRIPTS_DIR_ENUM.str;
    }

    /** The names of the scripts of a kind, sorted. */
    public String[] getScriptNames(ScriptTypeEnum type) {
        // The folder is listed on the file system under Const.TOP/docstore, not through the
        // document store manager.
        String[] names = new File(new File(Const.TOP, "docstore"), getScriptDir(type)).list();
        // list gives null when the folder is missing or cannot be read.
        if (names == null) return new String[0];
        // Natural String order, so upper case sorts before lower case.
        Arrays.sort(names);
        return names;
    }

    /** The path in the document store of a script of a kind. */
    public static String getScriptPath(ScriptTypeEnum type, String name) {
        // The name is appended directly to the folder string, with no separator added between
        // them.
        return getScriptDir(type) + name;
    }

    /**
     * The names of the scripts of a kind, each with the value of an attribute of its document ("" if
     * it has none): {name, value}.
     */
    public String[][] getScriptNamesWithAttrib(ScriptTypeEnum type, DocAttrsEnum attr) throws AustinException {
        String[] names = getScriptNames(type);
        String[][] result = new String[names.length][];
        try {
            for (int i = 0; i < names.length; i++) {
                IDoc doc = ctx.getDocStoreMgr().get(getScriptPath(type, names[i]), false);
                // A missing document reads as having no value.
                Object value = doc == null ? null : doc.getAttribute(attr.db);
                result[i] = new String[] {names[i], value == null ? "" : value.toString()};
            }
        } catch (Exception e) {
            throw new AustinException("cannot read the scripts of " + getScriptDir(type), e);
        }
        return result;
    }

    /** The document of a script, or null if there is none. */
    public IDoc getScript(ScriptTypeEnum type, String name) throws Exception {
        return ctx.getDocStoreMgr().get(getScriptPath(type, name), false);
    }

    /**
     * Stores a script's text, and whether it is written like a JSP page; a new script (mustBeNew)
     * may not have the name of an existing one.
     */
    public void saveScript(ScriptTypeEnum type, String name, String text, boolean jspLike, boolean mustBeNew) throws Exception {
        IDoc doc = ctx.getDocStoreMgr().create(getScriptPath(type, name), mustBeNew);
        doc.setContent(text);
        // A script that is not JSP-like gets null for the attribute, not "false".
        doc.setAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db, jspLike ? "true" : null);
    }

    /** Deletes a script; an application script is taken from the roles it was mapped to as well. */
    public void deleteScript(ScriptTypeEnum type, String name) throws Exception {
        ctx.getDocStoreMgr().delete(getScriptPath(type, name), true);
        // Only application scripts have role mappings; these are removed after the document, so a
        // failing delete leaves them in place.
        if (type == ScriptTypeEnum.TRIGO_APP_ENUM) GenSecRsmRoleToScriptMapTable.delByScriptName(ctx, ctx.getCompanyId(), name);
    }

    /** Whether a name can name a script: not empty, no folder in it. */
    public static boolean isValidScriptName(String name) {
        // Trimming only serves the emptiness test; "." and ".." are refused along with folder
        // separators, so the name stays within the folder.
        return name != null && name.trim().length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
            && !name.equals(".") && !name.equals("..");
    }
}
