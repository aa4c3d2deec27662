package trigo_scheduler.common;

import austin.context.AustinContext;
import austin.enum_.gen.AdminSvcTypeEnum;
import austin.enum_.gen.ScheduleStatusEnum;
import austin.gendb.GenSchSccCompletedschedules;
import austin.gendb.GenSchSccCompletedschedulesTable;
import austin.gendb.GenSchSchSchedule;
import austin.gendb.GenSchSchScheduleTable;
import austin.gendb.GenSecCmpCompanyTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.gendb.GenTable;
import austin.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import trigo_admin.common.IAdminService;
import trigo_admin.common.RootAdmin;

/**
 * The scheduler of this process, a service of the system status page: a background thread that
 * every few seconds starts a thread for each enabled schedule whose next running time has come
 * (unless its job is set to run on another scheduler) and moves the schedule on. A run executes
 * the job's executable as the job's user; when it ends, its status, return value, debug output,
 * performance and progress are stored as a finished run of the schedule.
 */
public class Scheduler implements Runnable, IAdminService {

    /** The short name of this scheduler, which jobs may be set to run on. */
    public static final String SVC_NAME = "scheduler";

    private static final long POLL_MILLIS = 2000;
    private static final Logger log = Logger.getLogger("scheduler");
    /**
     * One scheduler per process; init starts it and registers it.
     */
    private static final Scheduler instance = new Scheduler();

    private final AustinContext ctx = new AustinContext();
    private final AtomicInteger threadIndex = new AtomicInteger();
    private volatile Thread thread;

    /** Registers the scheduler of this process as a service of the system status page, and starts it. */
    public static void init() {
        instance.start();
        RootAdmin.register(instance);
    }

    public String getName() {
        return SVC_NAME;
    }

    public AdminSvcTypeEnum getType() {
        return AdminSvcTypeEnum.SCHEDULER_ENUM;
    }

    public boolean isRunning() {
        return thread != null;
    }

    /** Starts the thread that starts the due schedules. */
    public synchronized void start() {
        if (thread != null) return;
        thread = new Thread(this, SVC_NAME);
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts no more schedules; the runs in progress go on to their end. */
    public synchronized void stop() {
        // thread is cleared before the interrupt, so the loop's check ends it even if the
        // interrupt arrives outside sleep.
        Thread t = thread;
        thread = null;
        if (t != null) t.interrupt();
    }

    /** Starts no more schedules and stops the runs in progress. */
    public void abort() {
        stop();
        for (RunningInfo r : JobStatus.getRunning()) stopThread(r.getThreadIndex());
    }

    /** Whether it runs, and a line for each run in progress. */
    public String getStatus() {
        StringBuffer b = new StringBuffer(isRunning() ? "running" : "stopped");
        for (RunningInfo r : JobStatus.getRunning()) {
            b.append("\nthread ").append(r.getThreadIndex()).append(": job ").append(r.getJobId()).append(" ")
                .append(r.getJobDescription()).append(", schedule ").append(r.getScheduleId()).append(", since ").append(r.getStartTime());
        }
        return b.toString();
    }

    public void run() {
        // The loop ends once stop clears thread or start replaces it, so after a restart only the
        // new thread polls.
        while (thread == Thread.currentThread()) {
            try {
                runDue();
            } catch (Throwable t) {
                log.error("Could not read the due schedules", t);
            } finally {
                // Cleaned up every pass, so the loop's shared context holds no database resources
                // between polls.
                ctx.getDBContext().cleanUp();
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void runDue() throws Exception {
        for (GenSchSchSchedule row : GenSchSchScheduleTable.getDue(ctx, new Date())) {
            try {
                Job job = Job.getById(ctx, row.getJobId());
                String svc = job.getRunOnSvc();
                // A blank runOnSvc means any scheduler. A job set for another scheduler is skipped
                // without moving its schedule on, so it stays due for that one.
                if (svc != null && !svc.isEmpty() && !svc.equals(SVC_NAME)) continue;
                Schedule schedule = Schedule.of(ctx, row);
                // Moved on and stored before the run starts, so the next poll, 2 s later, does not
                // start it again. A failure here skips this schedule only.
                schedule.moveOn(row.getNextRunningTime());
                start(job, schedule);
            } catch (Exception e) {
                log.error("Could not start schedule " + row.getScheduleId(), e);
            }
        }
    }

    private void start(Job job, Schedule schedule) {
        // Indexes start at 1 and never repeat within the process.
        RunningInfoPlus run = new RunningInfoPlus(job, schedule, SVC_NAME, threadIndex.incrementAndGet());
        Thread t = new Thread(() -> execute(job, run), SVC_NAME + "-" + run.getThreadIndex());
        run.setThread(t);
        // Added before the thread starts, so the run can be seen and stopped at once, and the
        // remove in execute cannot come before this add.
        JobStatus.add(run);
        t.start();
    }

    /** Asks the run in a thread of this scheduler to stop; false if no run has that thread. */
    public boolean stopThread(int threadIndex) {
        RunningInfoPlus run = JobStatus.getByThreadIndex(threadIndex);
        if (run == null) return false;
        run.stop();
        return true;
    }

    /** A context logged in as the job's user, working on the job's company. */
    private static AustinContext contextOf(AustinContext ctx, Job job) throws Exception {
        // Logs in with the company of the job's user, then switches the effective company to the
        // job's company.
        GenSecScuUser user = GenSecScuUserTable.getById(ctx, job.getUserId());
        AustinContext jobCtx = AustinContext.getInitializedContext(
            GenSecCmpCompanyTable.getById(ctx, user.getCompanyId()).getCompanyCode(), user.getUsername());
        jobCtx.getSecurityContext().setEffCmpUsingCode(GenSecCmpCompanyTable.getById(ctx, job.getCompanyId()).getCompanyCode());
        return jobCtx;
    }

    private void execute(Job job, RunningInfoPlus run) {
        // This plain context looks up the user and is then cleaned up. If contextOf throws, the
        // rollback and the record below use it.
        AustinContext jobCtx = new AustinContext();
        ScheduleStatusEnum status = ScheduleStatusEnum.COMPLETED_ENUM;
        String result = null;
        String section = "Job::" + job.getDescription();
        try {
            AustinContext lookup = jobCtx;
            jobCtx = contextOf(lookup, job);
            lookup.getDBContext().cleanUp();
            jobCtx.getPerfLog().reset();
            run.setPerfLog(jobCtx.getPerfLog());
            jobCtx.getPerfLog().begin(section);
            // The job is reloaded in the job's context instead of passing the scheduler's copy.
            result = ExecutableCache.get(job.getExecutableEnum()).execute(jobCtx, Job.getById(jobCtx, job.getJobId()), run);
            jobCtx.getDBContext().commit();
        } catch (Throwable t) {
            jobCtx.getDBContext().rollback();
            // Any failure after a stop request, including the CancellationException from
            // checkStop, is stored as SYSTEM; other failures are stored as ERROR.
            status = run.isStopRequested() ? ScheduleStatusEnum.SYSTEM_ENUM : ScheduleStatusEnum.ERROR_ENUM;
            // A null message is stored as "null".
            result = String.valueOf(t.getMessage());
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            run.debugAfterEnd(trace.toString());
        }
        jobCtx.getPerfLog().end(section);
        Thread.interrupted(); // a stopped run was interrupted: its record is still written
        try {
            GenSchSccCompletedschedules done = new GenSchSccCompletedschedules();
            done.setIndex(GenTable.nextId(jobCtx));
            done.setScheduleId(run.getScheduleId());
            done.setJobId(run.getJobId());
            done.setCompanyId(run.getCompanyId());
            done.setUserId(run.getUserId());
            done.setJobDesc(run.getJobDescription());
            done.setSchDesc(run.getScheduleDescription());
            done.setRecurring(run.getRecurring());
            done.setSvcName(run.getSvcShortName());
            done.setStartTime(run.getStartTime());
            done.setCompletionTime(new Date());
            done.setStatus(status.db);
            // The return value is cut to its first 4000 characters.
            done.setReturnValue(result == null ? null : result.length() > 4000 ? result.substring(0, 4000) : result);
            done.setDebugLog(run.getDebugLog());
            done.setPerfInfo(RunningInfoPlus.flatten(run.getPerfInfo()));
            done.setProgress(RunningInfoPlus.flatten(run.getSchDetail()));
            GenSchSccCompletedschedulesTable.insert(jobCtx, done);
        } catch (Throwable t) {
            log.error("Could not store the run of schedule " + run.getScheduleId(), t);
        } finally {
            jobCtx.getDBContext().cleanUp();
            // In finally, so the run leaves the list of runs in progress even when storing its
            // record fails.
            JobStatus.remove(run);
        }
    }
}
