/*
 * Lets a step pick a hierarchy kind, storing its CategoryTreeTypeEnum db name as the StringBean's
 * name. Any posted text is stored as given, but isSelected holds only when that text maps to a
 * known enum, so an unknown value leaves the step unchosen.
 */
package austin.selectBeans;

import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.util.StringUtils;

/** A step choosing the kind of a hierarchy (CategoryTreeTypeEnum), kept as its db value. */
public class SelectTreeType extends SelectBean {

    public SelectTreeType(AustinContext ctx, StringBean bean) {
        super(ctx, bean, "Hierarchy Type");
    }

    public boolean isSelected() {
        return CategoryTreeTypeEnum.getEnumFromDbName(bean.getName()) != null;
    }

    protected void setValue(String posted) {
        bean.setName(posted);
    }

    public String renderSelected() {
        // describe needs a known name, so it runs here only after isSelected holds.
        return isSelected() ? StringUtils.escapeForHTML(describe()) : "";
    }

    protected String describe() {
        return CategoryTreeTypeEnum.getEnumFromDbName(bean.getName()).toString(ctx);
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        // Options follow the order of dbNames, and each label is the enum's text for the context.
        for (String db : CategoryTreeTypeEnum.dbNames) {
            b.append("<option value='").append(db).append("'").append(db.equals(bean.getName()) ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(CategoryTreeTypeEnum.getEnumFromDbName(db).toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
