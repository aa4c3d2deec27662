package austin.gendb;

/** A named value kept for a role, e.g. its locales (ROLE_LOCALES...): a row of tsec_rat_role_attributes. */
public class GenSecRatRoleAttributes {

    private int companyId;
    private int roleId;
    /**
     * The attribute's name; through the table class's set, a role keeps at most one row per name.
     */
    private String name;
    /**
     * Kept as a string, whatever the attribute.
     */
    private String attrValue;

    public GenSecRatRoleAttributes() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAttrValue() { return attrValue; }
    public void setAttrValue(String attrValue) { this.attrValue = attrValue; }
}
