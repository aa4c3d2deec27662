/*
 * Holds one role: its id, company, name and description. GenSecRolRoleTable reads and writes these
 * beans.
 */
package austin.gendb;

/** A role of a company: a row of tsec_rol_role. */
public class GenSecRolRole {

    /**
     * GenSecRolRoleTable.update and delete both pick the row by this id.
     */
    private int roleId;
    private int companyId;
    private String roleName;
    private String roleDesc;

    public GenSecRolRole() {
    }

    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleDesc() { return roleDesc; }
    public void setRoleDesc(String roleDesc) { this.roleDesc = roleDesc; }
}
