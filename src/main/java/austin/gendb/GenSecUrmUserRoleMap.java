/*
 * Bean for one user-role pairing, one row each. GenTable maps userId, roleId and companyId to
 * urm_user_id, urm_role_id and urm_company_id.
 */
package austin.gendb;

/** A role given to a user: a row of tsec_urm_user_role_map. */
public class GenSecUrmUserRoleMap {

    private int userId;
    private int roleId;
    private int companyId;

    public GenSecUrmUserRoleMap() {
    }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
}
