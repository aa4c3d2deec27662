package austin.gendb;

/** An attribute collection a step works on: a row of twfl_wsa_step_attr_group. */
public class GenWflWsaStepAttrGroup {

    /**
     * Has a setter only: rows are selected by step, not read back through it.
     */
    private int stepId;
    private int attrGroupId;

    public GenWflWsaStepAttrGroup() {
    }

    public void setStepId(int stepId) { this.stepId = stepId; }
    public int getAttrGroupId() { return attrGroupId; }
    public void setAttrGroupId(int attrGroupId) { this.attrGroupId = attrGroupId; }
}
