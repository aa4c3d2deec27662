package trigo_workflow.common.steps;

/** A step of any type but a nested workflow: entries wait in it until they are moved on by an exit value. */
public class Step extends AbstractStep {
}
