/*
 * Holds one version range of an inheritance rule of tctg_inr_inheritance_rule, built through its
 * full constructor and read back by GenCtgInrInheritanceRuleTable.
 */
package austin.gendb;

/** An inheritance rule in one range of versions: a row of tctg_inr_inheritance_rule. */
public class GenCtgInrInheritanceRule {

    private int id;
    private int companyId;
    private String name;
    private int containerId;
    private String containerType;
    private int attrGroupId;
    private int versionId;
    private int nextVersionId;

    public GenCtgInrInheritanceRule() {
    }

    /**
     * A new rule starts open-ended: nextVersionId is set to GenCtgSpecPartTable.CURRENT, the value
     * getById and getByCompany filter on, until endVersion writes a real version over it and the
     * row becomes history.
     */
    public GenCtgInrInheritanceRule(int id, int companyId, String name, int containerId, String containerType, int attrGroupId,
                                    int versionId) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.containerId = containerId;
        this.containerType = containerType;
        this.attrGroupId = attrGroupId;
        this.versionId = versionId;
        this.nextVersionId = GenCtgSpecPartTable.CURRENT;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getContainerId() { return containerId; }
    public String getContainerType() { return containerType; }
    public int getAttrGroupId() { return attrGroupId; }
}
