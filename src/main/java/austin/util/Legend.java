/*
 * Builds an HTML legend inside the current look's paragraph, a table that pairs each texts[i] with
 * images[i]. A new row starts every perRow entries, and the texts are HTML-escaped while the image
 * markup is not.
 */
package austin.util;

import austin.context.AustinContext;
import austin.locale.MessageBundle;

/** The legend of the images of a page: each image with its meaning, a number of them per row. */
public class Legend {

    private final AustinContext ctx;
    private final String[] texts;
    private final MessageBundle.Image[] images;
    private final int perRow;
    private final int subMenu;

    public Legend(AustinContext ctx, String[] texts, MessageBundle.Image[] images, int perRow, int subMenu) {
        this.ctx = ctx;
        this.texts = texts;
        this.images = images;
        // A perRow below 1 becomes 1, which also keeps the modulo in toString from dividing by
        // zero.
        this.perRow = perRow < 1 ? 1 : perRow;
        this.subMenu = subMenu;
    }

    public String toString() {
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu, "Legend", -1));
        b.append("<table border='0' cellspacing='0' cellpadding='3'>");
        // images is read at the texts' positions, so it must hold at least texts.length entries.
        for (int i = 0; i < texts.length; i++) {
            // With perRow 3, entries 0, 3 and 6 start rows. Index 0 opens the first row, and each
            // later start closes the previous row first.
            if (i % perRow == 0) b.append(i == 0 ? "<tr>" : "</tr><tr>");
            b.append("<td nowrap>").append(images[i].toString(-1, -1, "absmiddle")).append("&nbsp;")
                .append(StringUtils.escapeForHTML(texts[i])).append("</td>");
        }
        // The last row is closed only when one was opened, so an empty legend yields an empty
        // table.
        b.append(texts.length > 0 ? "</tr>" : "").append("</table>");
        return b.append(ctx.getGUIContext().getLook().endParagraph()).toString();
    }
}
