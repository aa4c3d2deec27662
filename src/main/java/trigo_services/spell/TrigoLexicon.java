package trigo_services.spell;

import java.io.File;

/** A lexicon of the spelling service: a list of words, one a line, in a file named after it. */
public class TrigoLexicon {

    private final String name;
    private final File file;

    /**
     * As SpellService builds it, name is the file name without ".lex".
     */
    public TrigoLexicon(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
