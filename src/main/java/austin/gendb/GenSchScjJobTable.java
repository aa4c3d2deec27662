/*
 * Maps rows of tsch_scj_job to GenSchScjJob beans through one shared instance, built when the
 * class is initialised and reached only through static helpers. Each helper hands a where clause
 * with ? placeholders, and the bind values in the order of those marks, to an inherited GenTable
 * method, so callers never build SQL themselves.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSchScjJobTable extends GenTable {

    private static final GenSchScjJobTable INSTANCE = new GenSchScjJobTable();

    private GenSchScjJobTable() {
        super("tsch_scj_job", GenSchScjJob.class);
    }

    public static GenSchScjJobTable inst() {
        return INSTANCE;
    }

    public static GenSchScjJob getById(AustinContext ctx, int jobId) throws Exception {
        return (GenSchScjJob) INSTANCE.selectOne(ctx, "scj_job_id = ?", jobId);
    }

    public static GenSchScjJob[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // Ordering by scj_job_id keeps a company's jobs in the same order from one call to the
        // next.
        return (GenSchScjJob[]) INSTANCE.select(ctx, "scj_company_id = ? order by scj_job_id", companyId);
    }

    public static int insert(AustinContext ctx, GenSchScjJob job) throws Exception {
        return INSTANCE.insertBean(ctx, job);
    }

    public static int update(AustinContext ctx, GenSchScjJob job) throws Exception {
        // The row to change is picked by the bean's own job id, so that id must be set before the
        // call.
        return INSTANCE.updateBean(ctx, job, "scj_job_id = ?", job.getJobId());
    }

    public static int delete(AustinContext ctx, int jobId) throws Exception {
        return INSTANCE.delete(ctx, "scj_job_id = ?", jobId);
    }
}
