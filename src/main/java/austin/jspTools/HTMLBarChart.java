package austin.jspTools;

import austin.util.StringUtils;

/** Bar charts drawn with HTML tables. */
public class HTMLBarChart {

    /**
     * Vertical bars, one per value, of the given width (at least 1 pixel) and heights in proportion
     * to the largest value, which gets the full height; each bar's tooltip is its description.
     */
    public static String drawVerticalBars(int[] values, int barWidth, int height, String[] descriptions) {
        int max = 0;
        // All values zero or less leave max at 0, and every bar gets height 0 instead of dividing
        // by zero.
        for (int v : values) max = Math.max(max, v);
        int w = Math.max(1, barWidth);
        StringBuffer b = new StringBuffer("<table border='0' cellspacing='0' cellpadding='0'><tr valign='bottom'>");
        for (int i = 0; i < values.length; i++) {
            // Integer division rounds down: 3 of a largest 7 at height 100 gives 42 pixels.
            int h = max == 0 ? 0 : values[i] * height / max;
            // Descriptions, when given, need at least as many entries as values.
            String title = StringUtils.escapeForHTML(descriptions == null ? String.valueOf(values[i]) : descriptions[i]);
            b.append("<td title='").append(title).append("'><div style='width:").append(w).append("px; height:").append(h)
                .append("px; background-color:#466C80; font-size:0'></div></td>");
        }
        // The baseline spans all bars; colspan stays at least 1 when there are no values.
        b.append("</tr><tr><td colspan='").append(Math.max(1, values.length))
            .append("' style='border-top:1px solid #000000; font-size:0' height='1'></td></tr></table>");
        return b.toString();
    }
}
