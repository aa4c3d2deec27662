package trigo_rendering.interfaces;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * A widget that lives in the session between requests: plugged into a page, it takes the values
 * the request posts to it and writes itself; its forms post back to the renderer page with its id.
 */
public interface IStandAloneWidget {

    /** The id the renderer page finds the widget by. */
    String getUUID();

    /** The widget's name, a path such as "/ITEM0". */
    String getName();

    /**
     * The widget's debug switch; StandAloneWidget returns the widget itself.
     */
    IRenderer getRenderer();

    /** Takes the request's values for the widget and writes the widget to out. */
    void plug(HttpServletRequest request, Writer out) throws Exception;
}
