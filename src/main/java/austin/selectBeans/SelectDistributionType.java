/*
 * Chooses the kind of a distribution from a fixed list of LocModeEnum values (by default, all
 * distribution types) and stores its db code in the Distribution. The step counts as chosen only
 * when the stored code maps to one of the listed kinds. The drop-down and the summary both rely on
 * chosen() for that match.
 */
package austin.selectBeans;

import austin.context.AustinContext;
import austin.enum_.gen.LocModeEnum;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

import trigo_connectivity.common.Distribution;

/** The step choosing the kind of the distribution being edited (dist_type), among the kinds given or all. */
public class SelectDistributionType implements ISelectBeanAdapter {

    private final AustinContext ctx;
    private final Distribution dist;
    private final LocModeEnum[] types;

    public SelectDistributionType(AustinContext ctx, Distribution dist) {
        this(ctx, dist, LocModeEnum.DISTRIBUTION_TYPES);
    }

    public SelectDistributionType(AustinContext ctx, Distribution dist, LocModeEnum[] types) {
        this.ctx = ctx;
        this.dist = dist;
        this.types = types;
    }

    public String getTitle() {
        return "Type";
    }

    public String getSelectBeanString() {
        return "select_distribution_type";
    }

    private LocModeEnum chosen() {
        LocModeEnum t = LocModeEnum.getEnumFromDbName(dist.getDistributionType());
        // The comparison is by identity, so a code for a kind outside the list makes chosen()
        // return null.
        for (LocModeEnum e : types) if (e == t) return t;
        return null;
    }

    public boolean isSelected() {
        return chosen() != null;
    }

    public void clear() {
        // Clearing falls back to the first listed kind, which needs the list to be non-empty.
        dist.setDistributionType(types[0].db);
    }

    public void processRequest(ServletRequest request) {
        LocModeEnum t = LocModeEnum.getEnumFromDbName(request.getParameter("dist_type"));
        // Any kind LocModeEnum knows is stored; one outside the list leaves isSelected false.
        if (t != null) dist.setDistributionType(t.db);
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name=dist_type>");
        for (LocModeEnum e : types) {
            b.append("<option value='").append(e.db).append("'").append(e == chosen() ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(e.toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }

    public String renderSelected() {
        LocModeEnum t = chosen();
        return t == null ? "" : StringUtils.escapeForHTML(t.toString(ctx));
    }
}
