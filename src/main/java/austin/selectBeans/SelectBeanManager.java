package austin.selectBeans;

import austin.context.AustinContext;
import austin.jspTools.UtilBean;
import austin.menu.Tools;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/**
 * Leads the user through steps (select beans), one choice after the other. The sequence is the
 * number of the current step, counted from 1; sequence n+1 (for n steps) means all are chosen, and
 * a page may use higher numbers for its own states. A step's form posts to the page "doit" =
 * the step's select-bean string (or "select_bean_&lt;n&gt;"), "sequence" = its number and its
 * inputs: the manager has the step read its value and moves on to the next visible step once it is
 * chosen. A chosen step shows its value with a link back to it (sequence = its number). Hidden
 * steps are skipped. The request's back links are carried on in every form.
 */
public class SelectBeanManager {

    private final AustinContext ctx;
    private final ServletRequest request;
    private final int subMenu;
    private final String title;
    private final String formName;
    private final boolean readOnly;
    private final ISelectBean[] beans;
    private final boolean[] hidden;
    private int sequence = 1;

    /**
     * @param title the title the back link to this page gets
     * @param formName the name of the steps' forms ("" for select_bean_form)
     * @param readOnly whether chosen steps are shown without the link back to them
     */
    public SelectBeanManager(AustinContext ctx, ServletRequest request, int subMenu, String title, String formName, boolean readOnly,
            ISelectBean[] beans) throws Exception {
        this.ctx = ctx;
        this.request = request;
        this.subMenu = subMenu;
        this.title = title == null ? "" : title.trim();
        this.formName = StringUtils.isEmpty(formName) ? "select_bean_form" : formName;
        this.readOnly = readOnly;
        this.beans = beans;
        // Indexed by step number from 1, so slot 0 is never used.
        this.hidden = new boolean[beans.length + 1];
        // A posted sequence below 1 is raised to 1.
        sequence = Math.max(1, StringUtils.checkInt(request.getParameter("sequence"), 1));
        String doit = StringUtils.checkString(request.getParameter("doit"));
        // Only a form of the current step, posting that step's doit, is read; a change link posts
        // no doit, so the page just returns to that step.
        if (sequence <= beans.length && doit.equals(selectString(sequence))) {
            ISelectBean bean = beans[sequence - 1];
            bean.processRequest(request);
            // This advances by a single step; hidden steps are passed over later, by
            // getShownSequence.
            if (bean.isSelected()) sequence++;
        }
    }

    private String selectString(int index) {
        ISelectBean b = beans[index - 1];
        // A step that is not an ISelectBeanAdapter is named by its place, so step 2 posts
        // "select_bean_2".
        return b instanceof ISelectBeanAdapter ? ((ISelectBeanAdapter) b).getSelectBeanString() : "select_bean_" + index;
    }

    /**
     * The current step: the one after the last step chosen (render shows the first step from here
     * on that is not hidden; a page hides and shows steps by it).
     */
    public int getSequence() {
        return sequence;
    }

    /** The step shown: the current one, past the hidden ones that a shown step follows. */
    private int getShownSequence() {
        int current = sequence;
        while (current <= beans.length && hidden[current] && shownAfter(current)) current++;
        return current;
    }

    private boolean shownAfter(int step) {
        for (int i = step + 1; i <= beans.length; i++) if (!hidden[i]) return true;
        return false;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isCurrentSequence(int sequence) {
        return getSequence() == sequence;
    }

    /** Whether every step is chosen. */
    public boolean isComplete() {
        // With three steps, the shown sequence must reach 4.
        return getShownSequence() > beans.length;
    }

    /** The number of a step (from 1), or -1. */
    public int getIndexForBean(ISelectBean bean) {
        for (int i = 0; i < beans.length; i++) if (beans[i] == bean) return i + 1;
        return -1;
    }

    /** Whether the step has been passed with its value chosen. */
    public boolean isBeanSelected(ISelectBean bean) {
        int i = getIndexForBean(bean);
        // i > 0 rules out a bean that is not one of this manager's steps.
        return i > 0 && getSequence() > i && bean.isSelected();
    }

    /** Hides a step, given by its place in the array of steps (counted from 0, as the pages count). */
    public void hideBean(int index) {
        // Pages count from 0 while hidden counts from 1; an index out of range is ignored.
        if (index >= 0 && index < beans.length) hidden[index + 1] = true;
    }

    public void showBean(int index) {
        if (index >= 0 && index < beans.length) hidden[index + 1] = false;
    }

    public boolean isBeanVisible(int index) {
        return index >= 0 && index < beans.length && !hidden[index + 1];
    }

    /** The steps in a titled box: the chosen ones with their values, then the current one's form. */
    public String render(int subMenu, String title, String description) throws Exception {
        int current = getShownSequence();
        String url = Tools.getURL(ctx, subMenu);
        String back = new BackLink(request).getIntoForm();
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu, title, -1));
        if (!StringUtils.isEmpty(description)) b.append("<p>").append(description).append("</p>");
        b.append("<table border=0 cellspacing=1 cellpadding=3 width='100%'>");
        // Steps after the current one are not drawn; when every step is chosen, all of them show
        // their values.
        for (int i = 1; i <= beans.length && i <= current; i++) {
            if (hidden[i]) continue;
            ISelectBean bean = beans[i - 1];
            b.append("<tr><th align=left valign=top nowrap width='25%'>").append(bean.getTitle()).append("</th><td>");
            if (i < current) {
                b.append(bean.renderSelected());
                if (!readOnly) {
                    // Each chosen step gets its own form name, so the change links do not collide.
                    String f = formName + "_" + i;
                    b.append(" <form method=post name=").append(f).append(" action='").append(url).append("' style='display:inline'>")
                        .append("<input type=hidden name=sequence value=").append(i).append('>').append(back)
                        .append("<a href='#' onclick='document.").append(f).append(".submit(); return false'>[change]</a></form>");
                }
            } else {
                // Only one step is current, so the shared form name is unique, and the submit
                // button finds the form by it.
                String f = formName;
                b.append("<form method=post name=").append(f).append(" action='").append(url).append("'>")
                    .append("<input type=hidden name=doit value='").append(StringUtils.escapeForHTML(selectString(i))).append("'>")
                    .append("<input type=hidden name=sequence value=").append(i).append('>').append(back)
                    .append(bean.renderSelect()).append(' ')
                    .append(UtilBean.getSubmitButton(ctx, bean instanceof SelectBean ? ((SelectBean) bean).getButtonText()
                        : ctx.getMap(austin.locale.ResourceList.COMMON_MAP_SUBMIT), f, true))
                    .append("</form>");
            }
            b.append("</td></tr>");
        }
        b.append("</table>").append(ctx.getGUIContext().getLook().endParagraph());
        return b.toString();
    }
}
