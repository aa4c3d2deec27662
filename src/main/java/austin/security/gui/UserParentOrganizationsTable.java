package austin.security.gui;

import austin.context.AustinContext;
import austin.jspTools.TableBean;
import austin.util.Checks;

import javax.servlet.http.HttpServletRequest;

/**
 * The organizations a user belongs to: nodes of the company's organization hierarchies. A new user
 * made from the organization explorer is put into the node it was made in (organization_id of
 * organization_tree_id).
 */
public class UserParentOrganizationsTable {

    public String getHtmlforNewUser(HttpServletRequest request, AustinContext ctx, int subMenu, int organizationId, int organizationTreeId) {
        TableBean tb = new TableBean(request, ctx, subMenu, "Parent Organizations", 1, null, null, "");
        // A valid organization id names the node the new user will be put into; otherwise the user
        // gets no organization.
        tb.addRow(new String[] {Checks.isCategoryIdValid(organizationId)
            ? "Organization " + organizationId + " of organization hierarchy " + organizationTreeId : "The new user belongs to no organization."});
        return tb.displayTable();
    }

    public String getHtml(HttpServletRequest request, AustinContext ctx, int subMenu, int userId, int versionId) throws Exception {
        TableBean tb = new TableBean(request, ctx, subMenu, "Parent Organizations", 1, null, null, "");
        String[][] orgs = austin.db.QueryExec.getOrganizationsOfUser(ctx, userId);
        // Shows column 3 with column 1 in parentheses, escaped for HTML because both are stored
        // data.
        for (String[] o : orgs) tb.addRow(new String[] {austin.util.StringUtils.escapeForHTML(o[3] + " (" + o[1] + ")")});
        // An empty result gives one explanatory row instead of an empty table.
        if (orgs.length == 0) tb.addRow(new String[] {"The user belongs to no organization."});
        return tb.displayTable();
    }
}
