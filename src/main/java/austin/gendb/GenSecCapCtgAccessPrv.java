/*
 * Holds one privilege row as plain fields with getters and setters. GenSecCapCtgAccessPrvTable
 * fills and reads these beans, selecting them by container and role and ordering them by cap_seq.
 */
package austin.gendb;

/** An attribute collection a role may see (permission V) or edit (E) in a catalog or hierarchy: a row of tsec_cap_ctg_access_prv. */
public class GenSecCapCtgAccessPrv {

    private int companyId;
    private String containerType;
    private int containerId;
    private int roleId;
    private int attrGroupId;
    /**
     * Expected to be V or E as the class comment says; nothing in this class checks the value.
     */
    private String permission;
    /**
     * Position among a role's privileges in one container, which the table class sorts on; it can
     * be set here but this class offers no getter.
     */
    private int seq;

    public GenSecCapCtgAccessPrv() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }
    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public int getAttrGroupId() { return attrGroupId; }
    public void setAttrGroupId(int attrGroupId) { this.attrGroupId = attrGroupId; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public void setSeq(int seq) { this.seq = seq; }
}
