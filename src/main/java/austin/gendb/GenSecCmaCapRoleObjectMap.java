/*
 * Carries one grant as four ids: company, role, object group and object action. The four-argument
 * constructor builds a complete grant for GenSecCmaCapRoleObjectMapTable.insert; the no-argument
 * one leaves every id at 0 until set.
 */
package austin.gendb;

/** An object action granted to a role in an object group: a row of tsec_cma_cap_role_object_map. */
public class GenSecCmaCapRoleObjectMap {

    private int companyId;
    private int roleId;
    private int obgId;
    /**
     * Refers to an action's oac_id, as the subquery in GenSecOacObjectActionTable shows; it has no
     * setter, so it is fixed once built.
     */
    private int oacId;

    public GenSecCmaCapRoleObjectMap() {
    }

    public GenSecCmaCapRoleObjectMap(int companyId, int roleId, int obgId, int oacId) {
        this.companyId = companyId;
        this.roleId = roleId;
        this.obgId = obgId;
        this.oacId = oacId;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public int getObgId() { return obgId; }
    public void setObgId(int obgId) { this.obgId = obgId; }
    public int getOacId() { return oacId; }
}
