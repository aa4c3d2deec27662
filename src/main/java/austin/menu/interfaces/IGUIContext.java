package austin.menu.interfaces;

/** Where the pages of a session go: the URL a page forwards to once the user is logged in. */
public interface IGUIContext {

    /** The URL to go to after login for a requested one (the main frame for one that is no page). */
    String validateGotoURL(String url);

    /**
     * Sets the URL the page forwards to.
     */
    void setJSPForwardURL(String url);
}
