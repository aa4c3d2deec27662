package trigo_rendering.interfaces;

/** How a widget is rendered; in debug mode each widget also shows its name, type and id. */
public interface IRenderer {
    /**
     * Turns on or off showing a widget's name, type and id with its content.
     */
    void setDebug(boolean debug);
    boolean isDebug();
}
