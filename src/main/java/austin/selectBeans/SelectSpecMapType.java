/*
 * Lets a step pick the kind of a new spec map, stored on the SpecMapTypeBean as a SpecMapType db
 * name. The step counts as chosen only while that name matches a known type.
 */
package austin.selectBeans;

import austin.austinBeans.SpecMapTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.SpecMapType;

/** The step choosing the kind of a new spec map. */
public class SelectSpecMapType extends SelectBean {

    private final SpecMapTypeBean typeBean;

    public SelectSpecMapType(AustinContext ctx, SpecMapTypeBean typeBean) {
        super(ctx, typeBean, "Map Type");
        this.typeBean = typeBean;
    }

    public boolean isSelected() {
        return SpecMapType.getEnumFromDbName(typeBean.getName()) != null;
    }

    protected void setValue(String posted) {
        // An unknown post stores an empty name, which isSelected then treats as unchosen.
        typeBean.setName(ctx, SpecMapType.getEnumFromDbName(posted) == null ? "" : posted);
    }

    protected String describe() {
        return SpecMapType.getEnumFromDbName(typeBean.getName()).toString(ctx);
    }

    public String renderSelected() {
        // describe looks the name up with no null check, so it is called here only once isSelected
        // holds.
        return isSelected() ? describe() : "";
    }

    public String renderSelect() {
        return SpecMapType.newDropDown(ctx, getParamName(), typeBean.getName());
    }
}
