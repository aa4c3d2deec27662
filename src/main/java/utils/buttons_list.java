/*
 * Serves an HTML page listing images from the message bundle, each beside its alt text, one table
 * row per public field of ResourceList whose whole name matches kinds. The field's value is read
 * statically and used as the image id in the bundle. The bundle comes from the session's context,
 * or the US one when the session has none. The page is built in one buffer and written at the end.
 */
package utils;

import austin.context.AustinContext;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.util.Const;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * /utils/buttons_list.jsp, opened from the product help popup: the buttons the pages use (the maps and
 * the button images of the messages), each image with its label. icons_list shows the other images, the icons.
 */
public class buttons_list extends HttpJspBase {

    /**
     * Plain fields rather than constants, so a subclass constructor such as icons_list can set
     * both before any request is served.
     */
    String title = "Active Buttons List";
    /**
     * The name must be one run of capitals, an underscore, then MAP_ or IMAGE_ with BUTTON later
     * on. For example, X_IMAGE_OK_BUTTON matches, while X_IMAGE_LOGO and A_B_MAP_X do not, since
     * only the first segment may come before the kind.
     */
    String kinds = "[A-Z]+_(MAP_.*|IMAGE_.*BUTTON.*)";

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        // Without a ctx attribute in the session, the US bundle is used so the page still renders.
        MessageBundle bundle = ctx == null ? MessageBundle.getBundle(Locale.US) : ctx.getLocaleContext().getBundle();
        StringBuffer b = new StringBuffer("<html><head><title>" + title + "</title><link rel=stylesheet href='/help/HelpStyle.css'"
            + " type='text/css'></head><body><p class=title>" + title + "</p><table border=0 cellspacing=0 cellpadding=4>");
        for (Field f : ResourceList.class.getFields()) {
            if (!f.getName().matches(kinds)) continue;
            try {
                // getInt(null) reads the field as a static one; the table cell prints the image
                // object itself, then its alt text.
                MessageBundle.Image image = bundle.getImage(f.getInt(null), null);
                b.append("<tr><td>").append(image).append("</td><td class=body>").append(image.getAlt()).append("</td></tr>");
            } catch (IllegalAccessException e) {
                // Wraps the checked reflection exception, since _jspService declares only
                // IOException.
                throw new IllegalStateException(e);
            }
        }
        response.getWriter().println(b.append("</table></body></html>"));
    }
}
