package trigo_console.interfaces;

import java.io.IOException;

/**
 * A console a page shows: a table of objects with their actions, in a form of the given name
 * (startTableForm, display, endTableForm), and a form reloading the console with its parameters.
 */
public interface IConsole {

    void startTableForm(String formName) throws IOException;

    void display() throws Exception;

    void endTableForm() throws IOException;

    /** Hidden fields bringing the console back as it is. */
    String getBackLinkParameters();

    void displayReloadForm() throws IOException;
}
