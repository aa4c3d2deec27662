/*
 * Tabbed pane whose selected tab index is kept in current, which starts at 0. Each tab link writes
 * its index into the form's hidden tab field and submits the form, and update then keeps that
 * index for later renders.
 */
package trigo_rendering.test;

import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

import trigo_rendering.common.StandAloneWidget;

/** A tabbed pane of three tabs, to try it: the tab clicked is shown until another one is. */
public class TabbedPaneTestWidget extends StandAloneWidget {

    private static final String[] TABS = {"First", "Second", "Third"};

    private int current;

    public TabbedPaneTestWidget(AustinContext ctx, String type, String name) {
        super(ctx, type, name);
    }

    protected void update(HttpServletRequest request) {
        int t = StringUtils.checkInt(request.getParameter("tab"), current);
        // An index outside 0 to 2 leaves the selected tab unchanged.
        if (t >= 0 && t < TABS.length) current = t;
    }

    protected void render(StringBuffer b) {
        // Because the hidden field carries current, a submit not made through a tab link posts the
        // same tab back.
        b.append("<input type=hidden name=tab value='").append(current).append("'><table border=0 cellspacing=0 cellpadding=4><tr>");
        for (int i = 0; i < TABS.length; i++) {
            // document.<form name> reaches the enclosing form; for example, clicking Second sets
            // tab to 1 and submits.
            b.append("<td bgcolor='").append(i == current ? "#466C80" : "#d8d8d8").append("'>")
                .append("<a href='#' onclick='var f = document.").append(getFormName()).append("; f.tab.value = ").append(i)
                .append("; f.submit(); return false'>").append(i == current ? "<font color='#ffffff'><b>" + TABS[i] + "</b></font>" : TABS[i])
                .append("</a></td>");
        }
        b.append("</tr><tr><td colspan=").append(TABS.length).append(" style='border:1px solid #466C80'>Content of the ")
            .append(TABS[current].toLowerCase()).append(" tab</td></tr></table>");
    }
}
