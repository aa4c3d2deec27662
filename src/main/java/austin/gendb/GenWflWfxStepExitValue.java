package austin.gendb;

/** An exit value of a step (nextStepId -1) or a next step it leads to: a row of twfl_wfx_step_exit_value. */
public class GenWflWfxStepExitValue {

    /**
     * Has a setter only: rows are selected by step, not read back through it.
     */
    private int stepId;
    private String exitValue;
    /**
     * -1 marks the row as an exit value of the step itself, not a link to a next step.
     */
    private int nextStepId;

    public GenWflWfxStepExitValue() {
    }

    public void setStepId(int stepId) { this.stepId = stepId; }
    public String getExitValue() { return exitValue; }
    public void setExitValue(String exitValue) { this.exitValue = exitValue; }
    public int getNextStepId() { return nextStepId; }
    public void setNextStepId(int nextStepId) { this.nextStepId = nextStepId; }
}
