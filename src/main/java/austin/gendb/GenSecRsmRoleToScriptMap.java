/*
 * Holds one role-to-script link: company, role and script name, built with the three-argument
 * constructor or set field by field, for GenSecRsmRoleToScriptMapTable.
 */
package austin.gendb;

/** A script a role may run as an application: a row of tsec_rsm_role_to_script_map. */
public class GenSecRsmRoleToScriptMap {

    private int companyId;
    private int roleId;
    /**
     * The key by which delByScriptName removes a script's links within a company.
     */
    private String scriptName;

    public GenSecRsmRoleToScriptMap() {
    }

    public GenSecRsmRoleToScriptMap(int companyId, int roleId, String scriptName) {
        this.companyId = companyId;
        this.roleId = roleId;
        this.scriptName = scriptName;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public String getScriptName() { return scriptName; }
    public void setScriptName(String scriptName) { this.scriptName = scriptName; }
}
