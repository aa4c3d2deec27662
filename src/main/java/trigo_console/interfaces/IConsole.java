package trigo_console.interfaces;

/**
 * A console as the pages use it: a table of objects in a form (startTableForm, display,
 * endTableForm), its parameters as hidden fields for a back link, and the form reloading it.
 */
public interface IConsole {

    /** Opens the form of the table under the name given (the page adds its fields before endTableForm). */
    void startTableForm(String formName) throws Exception;

    void display() throws Exception;

    void endTableForm() throws Exception;

    /** The number of rows the table shows. */
    int getTotalRows() throws Exception;

    /** Hidden fields bringing the console back as it is. */
    String getBackLinkParameters();

    void displayReloadForm() throws Exception;
}
