package austin.util;

import austin.context.AustinContext;

import javax.servlet.ServletRequest;

/**
 * Request values a page keeps in the session, so a later visit without the value goes on with the
 * last one. Values are kept under their name, after an optional prefix.
 */
public class PersistUtils {

    private static String key(String prefix, String name) {
        // Key format persist:<prefix>:<name>. Names under different prefixes never share a key.
        return "persist:" + StringUtils.checkString(prefix) + ":" + name;
    }

    /** The request's value of the name, or else the one last saved (null if none). */
    public static String getParameter(ServletRequest request, AustinContext ctx, String prefix, String name) {
        // An empty string in the request counts as a value and hides the saved one. Nothing is
        // saved here; that is left to saveParameter.
        String v = request == null ? null : request.getParameter(name);
        return v != null ? v : (String) ctx.getSessionContext().getFromSession(key(prefix, name));
    }

    public static void saveParameter(AustinContext ctx, String prefix, String name, String value) {
        ctx.getSessionContext().saveIntoSession(key(prefix, name), value);
    }
}
