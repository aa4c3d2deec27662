package austin.context.common;

import austin.context.AustinContext;
import austin.locale.PageList;
import austin.locale.ResourceList;
import austin.menu.AustinLook;
import austin.menu.ColorScheme;
import austin.menu.Tools;
import austin.menu.interfaces.IColorScheme;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * What a session shows: its look, the page it is on, and the page a request goes on to. A page
 * that sets a forward URL is left for that URL once it has run; reading the URL clears it.
 */
public class GUIContext implements austin.menu.interfaces.IGUIContext {

    private final AustinContext ctx;
    private AustinLook look;
    private int currentSubMenu = -1;
    private String forwardURL;
    /**
     * A LinkedHashMap, so the parameters keep the order they were set in.
     */
    private HashMap<String, String> forwardParams = new LinkedHashMap<String, String>();

    public GUIContext(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** Builds the named look, or the default one when name is null. */
    public void buildLook(String name) {
        look = new AustinLook(ctx, name == null ? AustinLook.DEFAULT : name);
    }

    public AustinLook getLook() {
        // The default look is built at the first call when buildLook has not run.
        if (look == null) buildLook(null);
        return look;
    }

    public IColorScheme getColorScheme(String name) {
        return new ColorScheme(name);
    }

    public void setCurrentSubMenu(int subMenu) {
        currentSubMenu = subMenu;
    }

    public int getCurrentSubMenu() {
        return currentSubMenu;
    }

    /** The URL itself when it is the URL of a page, else that of the main frame. */
    public String validateGotoURL(String url) {
        return PageList.getByURL(url) != null ? url : Tools.getURL(ctx, ResourceList.PAGE_OBJ_TRIGO_APPLICATION);
    }

    public void setJSPForwardURL(String url) {
        forwardURL = url;
    }

    public void setJSPForwardParam(String name, String value) {
        forwardParams.put(name, value);
    }

    public boolean isJSPForwardSet() {
        return forwardURL != null;
    }

    /**
     * The live map: parameters set later show in it, but getJSPForwardURL replaces it, so read the
     * parameters before the URL.
     */
    public HashMap getJSPForwardParams() {
        return forwardParams;
    }

    /** The forward URL, which is cleared with its parameters. */
    public String getJSPForwardURL() {
        String url = forwardURL;
        forwardURL = null;
        // A new map rather than clear(), so a map handed out earlier keeps its parameters.
        forwardParams = new LinkedHashMap<String, String>();
        return url;
    }

    /** The URL a request goes on to: the forward URL, read and cleared like getJSPForwardURL. */
    public String getGotoURL() {
        // Reading clears, so a second call returns null until a page sets the URL again.
        return getJSPForwardURL();
    }
}
