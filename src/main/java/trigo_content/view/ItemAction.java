package trigo_content.view;

import austin.context.AustinContext;
import austin.util.StringUtils;

import java.util.List;

/** What the entry pages do with the outcome of a save. */
public class ItemAction {

    /** The errors of a save (its invalid values), one a line. */
    public static String renderAllErrors(AustinContext ctx, List errors) {
        StringBuffer b = new StringBuffer();
        for (Object e : errors) b.append(StringUtils.escapeForHTML(String.valueOf(e))).append('\n');
        return b.toString();
    }
}
