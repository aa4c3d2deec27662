package trigo_services.spell;

import austin.util.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The spelling service of the spelling dialog. Its lexicons are the files "&lt;name&gt;.lex" of the
 * folder spell/ under the data folder, one word a line; the dialog offers them by name.
 */
public class SpellService {

    public static final String EXTENSION = ".lex";

    public static File getLexiconDir() {
        return new File(Const.TOP, "spell");
    }

    /** The lexicons, ordered by name. */
    public static List getLexiconList() {
        List<TrigoLexicon> lexicons = new ArrayList<TrigoLexicon>();
        File[] files = getLexiconDir().listFiles();
        // listFiles gives null when the folder is missing or is not a folder, and the list is then
        // empty.
        if (files == null) return lexicons;
        // Files compare by path name, so the lexicons come out by name. Whether case counts
        // depends on the platform.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(EXTENSION)) {
                // The name is the file name without its extension: "fr.lex" gives "fr".
                lexicons.add(new TrigoLexicon(f.getName().substring(0, f.getName().length() - EXTENSION.length()), f));
            }
        }
        return lexicons;
    }
}
