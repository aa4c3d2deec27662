package trigo_element.interfaces;

import austin.util.ButtonList;

import javax.servlet.http.HttpServletRequest;

/** The editor (or viewer) of a spec kept in the session while the user works on it. */
public interface ISpecView {

    /** Carries out the request's action on the spec and returns the spec's HTML; adds its buttons. */
    String getHTML(HttpServletRequest request, ButtonList buttons) throws Exception;

    /** The script the HTML's links and buttons call. */
    String getFormJS(HttpServletRequest request);

    /**
     * The spec the view works on; it lives as long as the view does in the session.
     */
    ISpec getSpec();
}
