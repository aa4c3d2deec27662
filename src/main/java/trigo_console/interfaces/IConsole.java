package trigo_console.interfaces;

/**
 * A console: a table of objects in a form (startTableForm, display, endTableForm, in this order)
 * that the console page's buttons post, with the request's parameters and a form reloading the
 * console (displayReloadForm).
 */
public interface IConsole {

    /** The console's title, the title of a back link to it. */
    String getTitle();

    /**
     * Must open the form that display() writes into; endTableForm closes it.
     */
    void startTableForm() throws Exception;

    /** Opens the table form under the name the page gives it; a console whose form has a name of its own opens that one. */
    default void startTableForm(String formName) throws Exception {
        // The default ignores formName and opens the console's own form.
        startTableForm();
    }

    /** Opens the table form, with (withDoit) a hidden doit field for the page's scripts; a console whose form has one writes it. */
    default void startTableForm(boolean withDoit) throws Exception {
        // The default ignores withDoit and writes no doit field, so scripts that set doit need an
        // override.
        startTableForm();
    }

    /** Writes the console's table (or the task it leads). */
    void display() throws Exception;

    void endTableForm() throws Exception;

    /** The rows of the table displayed. */
    int getTotalRows();

    /**
     * Returns defaultValue when the parameter is absent.
     */
    String getStringParameter(String name, String defaultValue);

    int getIntParameter(String name, int defaultValue);

    /** Hidden fields bringing the console back as it is. */
    String getBackLinkParameters();

    /** Writes the form reloading the console and the table's sort and page form. */
    void displayReloadForm() throws Exception;

    /** Opens the form reloading the console, for the page to add fields to before endReloadForm. */
    void startReloadForm() throws Exception;

    /** Closes the reload form, and writes the table's sort and page form. */
    void endReloadForm() throws Exception;
}
