/*
 * Chooses a role of the current company and stores it in the RoleBean. The list holds the
 * company's roles. It can skip roles the security context reports as having Admin__access, and it
 * can start with an empty option whose value is -1. setValue repeats the company and admin checks
 * on the posted id, so a role the list would hide clears the bean instead of being stored.
 */
package austin.selectBeans;

import austin.austinBeans.RoleBean;
import austin.context.AustinContext;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.StringUtils;

/**
 * A step choosing a role of the company; without the administrators' roles (those granted
 * Admin__access, which no privilege limits) if asked, and with an empty first entry if the role may
 * stay unchosen.
 */
public class SelectRole extends SelectBean {

    private final RoleBean roleBean;
    private final boolean withoutAdminRoles;
    private final boolean withEmpty;

    public SelectRole(AustinContext ctx, RoleBean roleBean, boolean withoutAdminRoles, boolean withEmpty) {
        super(ctx, roleBean, "Role");
        this.roleBean = roleBean;
        this.withoutAdminRoles = withoutAdminRoles;
        this.withEmpty = withEmpty;
    }

    protected void setValue(String posted) throws Exception {
        GenSecRolRole role = GenSecRolRoleTable.getById(ctx, StringUtils.checkInt(posted, -1));
        // && binds tighter than ||, so the admin check applies only when withoutAdminRoles is set,
        // and only after the null and company checks have passed.
        if (role == null || role.getCompanyId() != ctx.getCompanyId() || withoutAdminRoles
                && ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(role.getRoleId(), ObjectActionInfo.Admin__access)) {
            roleBean.clear();
        } else {
            // Only the id and name are copied from the row into the bean.
            roleBean.setRoleId(role.getRoleId());
            roleBean.setRoleName(role.getRoleName());
        }
    }

    protected String describe() {
        return roleBean.getRoleName();
    }

    public String renderSelect() throws Exception {
        // The cast happens once, outside the loop; each role still costs one access check when
        // withoutAdminRoles is set.
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        if (withEmpty) b.append("<option value='-1'></option>");
        for (GenSecRolRole r : GenSecRolRoleTable.getByCompany(ctx, ctx.getCompanyId())) {
            if (withoutAdminRoles && sec.hasAccessToObjectActionForRole(r.getRoleId(), ObjectActionInfo.Admin__access)) continue;
            // The stored role id marks the selected option.
            b.append("<option value='").append(r.getRoleId()).append("'").append(r.getRoleId() == roleBean.getRoleId() ? " selected" : "")
                .append('>').append(StringUtils.escapeForHTML(r.getRoleName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
