package austin.utils;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The spelling dialog: an English lexicon is there out of the box, offered and served to the dialog. */
class SpellCheckerTest extends WebTest {

    @Test
    void englishLexiconIsOfferedAndServed() throws Exception {
        login();
        assertTrue(get("/spell/spell_checker.jsp").body().contains("value=\"English\">English</option>"));
        String lexicon = get("/spell/lexicons/English.lex").body();
        assertTrue(lexicon.contains("\nthe\n") && lexicon.contains("\nlamp\n"));
    }
}
