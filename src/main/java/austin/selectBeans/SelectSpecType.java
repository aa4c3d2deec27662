/*
 * Lets the spec wizard choose the new spec's type, kept on the SpecTypeBean as a SpecTypeEnum db
 * name. An unknown post stores an empty type, so isSelected turns false.
 */
package austin.selectBeans;

import austin.austinBeans.SpecTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.SpecTypeEnum;

/** The spec wizard's step choosing the type of the new spec. */
public class SelectSpecType extends SelectBean {

    private final SpecTypeBean stBean;

    public SelectSpecType(AustinContext ctx, SpecTypeBean stBean) {
        super(ctx, stBean, "Spec Type");
        this.stBean = stBean;
    }

    public boolean isSelected() {
        return SpecTypeEnum.getEnumFromDbName(stBean.specType) != null;
    }

    protected void setValue(String posted) {
        stBean.setType(SpecTypeEnum.getEnumFromDbName(posted) == null ? "" : posted);
    }

    protected String describe() {
        // Needs a known type; renderSelected checks isSelected before calling it.
        return SpecTypeEnum.getEnumFromDbName(stBean.specType).toString(ctx);
    }

    public String renderSelected() {
        return isSelected() ? describe() : "";
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        // Every SpecTypeEnum is offered, lookup included, and the option matching the bean's
        // stored type is marked selected.
        for (SpecTypeEnum t : SpecTypeEnum.getEnums()) {
            b.append("<option value='").append(t.db).append("'").append(t.db.equals(stBean.specType) ? " selected" : "")
                .append(">").append(t.toString(ctx)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
