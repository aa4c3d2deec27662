package trigo_console.interfaces;

/**
 * A console as the pages use it: a table of objects in a form (startTableForm, display,
 * endTableForm), its parameters as hidden fields for a back link, and the form reloading it.
 */
public interface IConsole {

    void startTableForm() throws Exception;

    void display() throws Exception;

    void endTableForm() throws Exception;

    /** Hidden fields bringing the console back as it is. */
    String getBackLinkParameters();

    void displayReloadForm() throws Exception;
}
