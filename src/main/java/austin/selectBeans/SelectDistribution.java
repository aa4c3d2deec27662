/*
 * Picks one distribution of the current company and sets it into the Distribution object the step
 * was given. The choice counts as made while that object's id passes Checks.isDistIdValid, and
 * clear sets a fresh Distribution. The drop-down lists the company's distributions and marks the
 * one whose id matches.
 */
package austin.selectBeans;

import austin.context.AustinContext;
import austin.util.Checks;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

import trigo_connectivity.common.Distribution;

/** A step choosing one of the distributions of the company worked on. */
public class SelectDistribution implements ISelectBeanAdapter {

    private final AustinContext ctx;
    private final Distribution distribution;

    public SelectDistribution(AustinContext ctx, Distribution distribution) {
        this.ctx = ctx;
        this.distribution = distribution;
    }

    public String getTitle() {
        return "Distribution";
    }

    public String getSelectBeanString() {
        return "select_distribution";
    }

    public boolean isSelected() {
        return Checks.isDistIdValid(distribution.getDistributionId());
    }

    public void clear() {
        distribution.set(new Distribution());
    }

    public void processRequest(ServletRequest request) throws Exception {
        // The posted distribution_id goes through Checks.checkDistId before the lookup; when no
        // distribution is found, the current choice is kept.
        Distribution d = Distribution.getById(ctx, Checks.checkDistId(request.getParameter("distribution_id")));
        if (d != null) distribution.set(d);
    }

    public String renderSelect() throws Exception {
        Distribution[] all = Distribution.getByCompany(ctx, ctx.getCompanyId());
        // With no distributions there is nothing to choose, so plain text replaces the drop-down.
        if (all.length == 0) return "The company has no distributions.";
        StringBuffer b = new StringBuffer("<select class='form' name='distribution_id'>");
        for (Distribution d : all) {
            b.append("<option value='").append(d.getDistributionId()).append("'")
                .append(d.getDistributionId() == distribution.getDistributionId() ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(d.getDistributionName())).append("</option>");
        }
        return b.append("</select>").toString();
    }

    public String renderSelected() {
        return StringUtils.escapeForHTML(distribution.getDistributionName());
    }
}
