package trigo_scheduler.interfaces;

import austin.context.AustinContext;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;

/**
 * What runs the jobs of one kind (an ExecutableEnum names the class). The scheduler calls execute
 * in its own thread, with a context logged in as the job's user; a job ends in error when it
 * throws.
 */
public interface IExecutable {

    /**
     * Runs a job: its parameters are job.getParam(name); debug output and progress go to run. What
     * it returns is the run's return value, shown on the status pages.
     */
    String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception;
}
