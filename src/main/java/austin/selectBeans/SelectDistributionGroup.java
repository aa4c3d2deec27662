/*
 * Lets the user tick any of the company's distribution groups and distributions, and stores both
 * choices in a DistributionGroupBean as ids joined by '|'. renderSelect writes a hidden marker
 * under the step's parameter name beside the checkboxes. processRequest acts only when that marker
 * is posted, so other forms leave the choice alone. describe turns the stored ids back into names
 * by looking each one up.
 */
package austin.selectBeans;

import austin.austinBeans.DistributionGroupBean;
import austin.context.AustinContext;
import austin.security.interfaces.IUserData;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

import trigo_connectivity.common.Distribution;
import trigo_connectivity.common.DistributionGroup;

/** The step choosing distribution groups (dist_grps) and distributions (dists); optional lets none be chosen. */
public class SelectDistributionGroup extends SelectBean {

    /**
     * When true, a post with nothing ticked clears the choice; when false, such a post is ignored
     * and the earlier choice stays.
     */
    private final boolean optional;

    public SelectDistributionGroup(AustinContext ctx, boolean optional, DistributionGroupBean bean) {
        super(ctx, bean, "Distributions");
        this.optional = optional;
    }

    private static String join(String[] values) {
        StringBuffer b = new StringBuffer();
        // A null array yields empty text; for example {"3", "7"} becomes "3|7".
        for (int i = 0; values != null && i < values.length; i++) b.append(i == 0 ? "" : "|").append(values[i]);
        return b.toString();
    }

    public void processRequest(ServletRequest request) {
        if (request.getParameter(getParamName()) == null) return;
        String groups = join(request.getParameterValues("dist_grps"));
        String dists = join(request.getParameterValues("dists"));
        // Unchecked boxes are not posted, so both strings are empty when nothing is ticked.
        if (optional || groups.length() + dists.length() > 0) ((DistributionGroupBean) bean).setChosen(groups, dists);
    }

    protected void setValue(String posted) {
    }

    /** The distributions chosen, their ids joined by '|'. */
    public String getDists() {
        return ((DistributionGroupBean) bean).getDistsString();
    }

    /** The distribution groups chosen, their ids joined by '|'. */
    public String getDistGrps() {
        return ((DistributionGroupBean) bean).getDistGrpsString();
    }

    protected String describe() throws Exception {
        DistributionGroupBean b = (DistributionGroupBean) bean;
        StringBuffer s = new StringBuffer();
        for (String id : StringUtils.getFields(b.getDistGrpsString(), "|")) {
            // Empty fields are skipped, and ids that do not parse become -1 before the lookup; an
            // id with no match adds no name.
            DistributionGroup g = id.length() == 0 ? null : DistributionGroup.getById(ctx, StringUtils.checkInt(id, -1));
            if (g != null) s.append(s.length() == 0 ? "" : ", ").append(g.getDistributionGroupName());
        }
        for (String id : StringUtils.getFields(b.getDistsString(), "|")) {
            Distribution d = id.length() == 0 ? null : Distribution.getById(ctx, StringUtils.checkInt(id, -1));
            if (d != null) s.append(s.length() == 0 ? "" : ", ").append(d.getDistributionName());
        }
        // Groups come first, then distributions, all joined by ', '; when no name is found the
        // summary reads None.
        return s.length() == 0 ? "None" : s.toString();
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<input type=hidden name=" + getParamName() + " value=1>");
        DistributionGroup[] groups = DistributionGroup.getByCompany(ctx);
        // Groups are read with the context alone, while distributions use the effective company id
        // from the security context's user data.
        Distribution[] dists = Distribution.getByCompany(ctx, ((IUserData) ctx.getSecurityContext()).getEffCmpId());
        for (DistributionGroup g : groups) {
            b.append("<input type=checkbox name=dist_grps value=").append(g.getDistributionGroupId()).append("> ")
                .append(StringUtils.escapeForHTML(g.getDistributionGroupName())).append("<br>");
        }
        for (Distribution d : dists) {
            b.append("<input type=checkbox name=dists value=").append(d.getDistributionId()).append("> ")
                .append(StringUtils.escapeForHTML(d.getDistributionName())).append("<br>");
        }
        if (groups.length + dists.length == 0) b.append("The company has no distributions.");
        return b.toString();
    }
}
