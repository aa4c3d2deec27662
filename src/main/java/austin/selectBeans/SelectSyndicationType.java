/*
 * Lets a step pick the kind of a catalog export. renderSelect offers each SyndicationTypeEnum in
 * ALL by its db name, and setValue stores on the SyndicationTypeBean the enum that a posted db
 * name maps to.
 */
package austin.selectBeans;

import austin.austinBeans.SyndicationTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.SyndicationTypeEnum;
import austin.util.StringUtils;

/** The step choosing the kind of an export of a catalog (SyndicationTypeEnum). */
public class SelectSyndicationType extends SelectBean {

    private final SyndicationTypeBean type;

    public SelectSyndicationType(AustinContext ctx, SyndicationTypeBean type) {
        super(ctx, type, "Export Type");
        this.type = type;
    }

    protected void setValue(String posted) {
        SyndicationTypeEnum t = SyndicationTypeEnum.getEnumFromDbName(posted);
        // An unknown name leaves the type already held.
        if (t != null) type.setSyndicationType(t);
    }

    protected String describe() {
        return type.getSyndicationType().toString(ctx);
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (SyndicationTypeEnum t : SyndicationTypeEnum.ALL) {
            // The bean's type is compared with each enum by identity to mark the selected option.
            b.append("<option value='").append(t.db).append("'").append(t == type.getSyndicationType() ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(t.toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
