package austin.util;

import austin.context.AustinContext;
import austin.selectBeans.BackLink;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of a page's toolbar, in the order added. A page fills it, prints
 * {@code look.getScroller(subMenu, buttons)} and then the list itself (toString or display).
 */
public class ButtonList {

    private static final String SPACE = "\u0000space";
    private static final String NEW_LINE = "\u0000newline";

    private final List<String> buttons = new ArrayList<String>();

    public void addButton(String button) {
        if (button != null && button.length() > 0) buttons.add(button);
    }

    /** Puts a button before all the others. */
    public void addFirstButton(String button) {
        if (button != null && button.length() > 0) buttons.add(0, button);
    }

    /** The Back button of a chain of back links (nothing when the chain is empty). */
    public void addButton(AustinContext ctx, BackLink backLink) {
        addButton(backLink.displayBackButton(ctx));
    }

    /** A gap between two groups of buttons. */
    public void addSpace() {
        buttons.add(SPACE);
    }

    /** Starts a new row of buttons. */
    public void newLine() {
        buttons.add(NEW_LINE);
    }

    public boolean isEmpty() {
        return buttons.isEmpty();
    }

    public String display() {
        return toString();
    }

    public String toString() {
        if (buttons.isEmpty()) return afterButtons.toString();
        StringBuffer b = new StringBuffer("<table class='buttonList' border=0 cellspacing=0 cellpadding=2><tr>");
        for (String button : buttons) {
            if (button == SPACE) b.append("<td width='16'>&nbsp;</td>");
            else if (button == NEW_LINE) b.append("</tr></table><table class='buttonList' border=0 cellspacing=0 cellpadding=2><tr>");
            else b.append("<td nowrap>").append(button).append("</td>");
        }
        return b.append("</tr></table>").append(afterButtons).toString();
    }

    private final StringBuffer afterButtons = new StringBuffer();

    /** HTML (the forms and scripts of the buttons' actions) written after the buttons. */
    public void addFormOrJsAfterButtons(String html) {
        if (html != null) afterButtons.append(html);
    }
}
