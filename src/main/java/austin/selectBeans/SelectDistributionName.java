/*
 * Edits the name of the Distribution the step was given, through a text field named dist_name. A
 * non-empty name counts as chosen, and clear empties it.
 */
package austin.selectBeans;

import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

import trigo_connectivity.common.Distribution;

/** The step naming the distribution being edited (dist_name). */
public class SelectDistributionName implements ISelectBeanAdapter {

    private final Distribution dist;

    public SelectDistributionName(AustinContext ctx, Distribution dist) {
        this.dist = dist;
    }

    public String getTitle() {
        return "Name";
    }

    public String getSelectBeanString() {
        return "select_distribution_name";
    }

    public boolean isSelected() {
        return !StringUtils.isEmpty(dist.getDistributionName());
    }

    public void clear() {
        dist.setDistributionName("");
    }

    public void processRequest(ServletRequest request) {
        // Only a posted dist_name changes the name, so a request from another form keeps it. An
        // empty post stores empty text, which leaves the step unchosen.
        if (request.getParameter("dist_name") != null) dist.setDistributionName(request.getParameter("dist_name"));
    }

    public String renderSelect() {
        return "<input type=text class='form' size=40 maxlength=256 name=dist_name value='"
            + StringUtils.escapeForHTML(dist.getDistributionName()) + "'>";
    }

    public String renderSelected() {
        return StringUtils.escapeForHTML(dist.getDistributionName());
    }
}
