package trigo_report.interfaces;

import trigo_docstore.interfaces.IDoc;
import trigo_scheduler.common.RunningInfoPlus;

/**
 * A report of a company: a report script (its type) run with a document of input parameters (its
 * name), whose output goes to a distribution; a job of the scheduler runs it.
 */
public interface IReport {

    /**
     * The report's own id, apart from the id of the job that runs it.
     */
    int getId();

    /** The report script. */
    String getType();

    /** The name of the document of input parameters. */
    String getName();

    /** The path of the document of input parameters in the document store. */
    String getParamsPath();

    /** The spec of the input parameters of the report script; -1 if it has none. */
    int getSpecId() throws Exception;

    /** The distribution the output goes to. */
    int getDestinationId();

    /**
     * The name of that distribution; unlike its id, getting it may throw.
     */
    String getDestinationName() throws Exception;

    /** The job running the report. */
    int getJobId();

    /** Stores a new report, with the job that runs it. */
    void insert() throws Exception;

    /** Gives the report's job a schedule running it at once. */
    void scheduleNow() throws Exception;

    /** Runs the report script and keeps its output in the document store; run (null from a page) gets its debug output. */
    IDoc[] generate(RunningInfoPlus run) throws Exception;
}
