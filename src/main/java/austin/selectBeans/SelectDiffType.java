/*
 * Turns the posted diff_type values into the diff bean's id string and display names. Both reading
 * and rendering walk the four diff types held at int values 0 to 3. When all four are posted, the
 * bean stores the ALL text for both ids and names. The multiple flag picks checkboxes or radio
 * buttons.
 */
package austin.selectBeans;

import austin.austinBeans.DiffTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.DiffTypeEnum;

import javax.servlet.ServletRequest;

/**
 * The step choosing the kinds of differences of items to take (diff_type): several (multiple) or
 * one; all of them are kept as the text of DiffTypeEnum.ALL, as the diff type popup returns them.
 */
public class SelectDiffType extends SelectBean {

    private final DiffTypeBean diff;
    private final boolean multiple;

    public SelectDiffType(AustinContext ctx, DiffTypeBean diff, boolean multiple) {
        super(ctx, diff, "Differences");
        this.diff = diff;
        this.multiple = multiple;
    }

    public void processRequest(ServletRequest request) {
        String[] posted = request.getParameterValues("diff_type");
        // With no diff_type posted, the bean keeps its earlier choice.
        if (posted == null) return;
        StringBuffer ids = new StringBuffer();
        StringBuffer names = new StringBuffer();
        int n = 0;
        for (int i = 0; i < 4; i++) {
            DiffTypeEnum t = DiffTypeEnum.getEnumFromIntValue(i);
            for (String p : posted) {
                if (t.db.equals(p)) {
                    ids.append(t.db);
                    names.append(n++ == 0 ? "" : ", ").append(t.toString(ctx));
                }
            }
        }
        // For example, posting all four codes gives n = 4, so ALL replaces the list. Posting two
        // gives their codes run together with no separator and their names joined by ', '.
        if (n == 4) diff.setDiffTypeIds(DiffTypeEnum.ALL_ENUM.toString(ctx), DiffTypeEnum.ALL_ENUM.toString(ctx));
        else diff.setDiffTypeIds(ids.toString(), names.toString());
    }

    protected void setValue(String posted) {
    }

    protected String describe() {
        return diff.getName();
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            DiffTypeEnum t = DiffTypeEnum.getEnumFromIntValue(i);
            // A box is ticked when ALL is stored or when its code occurs anywhere in the stored id
            // string.
            boolean on = diff.diff_type_ids.equals(DiffTypeEnum.ALL_ENUM.toString(ctx)) || diff.diff_type_ids.indexOf(t.db) >= 0;
            b.append("<input type=").append(multiple ? "checkbox" : "radio").append(" name=diff_type value='").append(t.db).append("'")
                .append(on ? " checked" : "").append("> ").append(t.toString(ctx)).append("<br>");
        }
        return b.toString();
    }
}
