package austin.interpreter.util;

import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.util.Const;

import java.io.File;
import java.util.Arrays;

/** The scripts stored in the document store, in one folder per kind of script. */
public class ScriptManager {

    private final AustinContext ctx;

    public ScriptManager(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The folder of the document store that holds the scripts of a kind. */
    public static String getScriptDir(ScriptTypeEnum type) {
        if (type == ScriptTypeEnum.REPORT_ENUM) return DirectoriesEnum.REPORT_SCRIPTS_DIR_ENUM.str;
        return type == ScriptTypeEnum.TRIGGER_ENUM ? DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str
            : DirectoriesEnum.TRIGO_APP_SCRIPTS_DIR_ENUM.str;
    }

    /** The names of the scripts of a kind, sorted. */
    public String[] getScriptNames(ScriptTypeEnum type) {
        String[] names = new File(new File(Const.TOP, "docstore"), getScriptDir(type)).list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }
}
