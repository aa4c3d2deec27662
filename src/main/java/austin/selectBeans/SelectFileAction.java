package austin.selectBeans;

import austin.austinBeans.StringBean;
import austin.context.AustinContext;

/** The step choosing what a binary feed does with a file of its zip whose document exists: "replace" it or "keep" it. */
public class SelectFileAction extends SelectBean {

    private final StringBean action;

    public SelectFileAction(AustinContext ctx, StringBean action) {
        super(ctx, action, "Existing Documents");
        this.action = action;
    }

    public boolean isSelected() {
        // Only "replace" and "keep" count; any other stored text leaves the step unchosen.
        return "replace".equals(action.getName()) || "keep".equals(action.getName());
    }

    protected void setValue(String posted) {
        action.setName(posted);
    }

    public String renderSelected() {
        return isSelected() ? austin.util.StringUtils.escapeForHTML(describe()) : "";
    }

    protected String describe() {
        // Any value but "replace" reads as "Keep them"; renderSelected shows it only when the
        // value is one of the two.
        return "replace".equals(action.getName()) ? "Replace them" : "Keep them";
    }

    public String renderSelect() {
        // "replace" is never marked selected: as the first option the browser shows it unless
        // "keep" is stored.
        return "<select class='form' name='" + getParamName() + "'><option value='replace'>Replace them</option>"
            + "<option value='keep'" + ("keep".equals(action.getName()) ? " selected" : "") + ">Keep them</option></select>";
    }
}
