package trigo_console.interfaces;

/**
 * A console a page shows: a table of objects in a form (startTableForm, display, endTableForm, in
 * this order), and a form reloading it with its parameters (displayReloadForm).
 */
public interface IConsole {

    /** The console's title, the title of a back link to it. */
    String getTitle();

    void startTableForm() throws Exception;

    void display() throws Exception;

    void endTableForm() throws Exception;

    /** Hidden fields bringing the console back as it is. */
    String getBackLinkParameters();

    void displayReloadForm() throws Exception;
}
