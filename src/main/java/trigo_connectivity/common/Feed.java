package trigo_connectivity.common;

import austin.austinBeans.DataSourceBean;
import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgFeeFeed;
import austin.gendb.GenCtgFeeFeedTable;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import trigo_scheduler.common.Job;

/**
 * A feed (import) of a company: where its file comes from (a data source), how it reads it (a file
 * spec, a character set, a spec map, a script) and what it loads it into (a catalog or a
 * hierarchy), with the approval request its loads wait on, if any. The fetched files are kept in
 * its folder of the document store. Each feed has a recurring scheduler job (ExecutableEnum FEED,
 * parameter feed_id) that fetches and loads its file, run now or on the schedules given to it.
 */
public class Feed extends GenCtgFeeFeed {

    /**
     * Starts empty, so getExtraAttrib works on a feed made with no attributes.
     */
    private Attributes extraAttribs = new Attributes();

    private Feed() {
    }

    public Feed(AustinContext ctx, int feedId, String name, String type, String semantics, int dataSourceId, int fileSpecId,
                String docStorePath, int catalogId, int specMapId, int categoryTreeId, int userId, String scriptPath, int requestId,
                String charset, Attributes extraAttribs, int objectGroupId) {
        setFeedId(feedId);
        setCompanyId(ctx.getCompanyId());
        setName(name);
        setType(type);
        setSemantics(semantics);
        setDataSrcId(dataSourceId);
        setFileSpecId(fileSpecId);
        // With no path given, the feed's folder comes from company and name. For example, company
        // 12 and "Prices" give "/feeds/12/Prices/".
        setDocStorePath(StringUtils.isEmpty(docStorePath) ? "/feeds/" + ctx.getCompanyId() + "/" + name + "/" : docStorePath);
        setCatalogId(catalogId);
        setSpecMapId(specMapId);
        setCategoryTreeId(categoryTreeId);
        setUserId(userId);
        setScriptPath(scriptPath);
        setRequestId(requestId);
        // With no charset given, the file is read as UTF-8.
        setCharset(StringUtils.isEmpty(charset) ? "UTF-8" : charset);
        this.extraAttribs = extraAttribs == null ? new Attributes() : extraAttribs;
        setObjectGroupId(objectGroupId);
    }

    private static Feed of(GenCtgFeeFeed row) {
        if (row == null) return null;
        // The row's columns are copied first. The extra attributes are then rebuilt from their
        // flattened text in the row.
        Feed f = GenCtgFeeFeedTable.inst().copy(row, new Feed());
        f.extraAttribs = Attributes.unflatten(row.getExtraAttribs());
        return f;
    }

    public static Feed getById(AustinContext ctx, int feedId) throws Exception {
        Feed f = of(GenCtgFeeFeedTable.getById(ctx, feedId));
        // A feed of another company gets the same answer as a missing one.
        if (f == null || f.getCompanyId() != ctx.getCompanyId()) throw new AustinException("There is no import " + feedId + ".");
        return f;
    }

    /** The company's feed of that name, or null. */
    public static Feed getByName(AustinContext ctx, String name) throws Exception {
        return of(GenCtgFeeFeedTable.getByName(ctx, ctx.getCompanyId(), name));
    }

    /** The type (FeedTypeEnum db name) of a feed of a company; an AustinException if there is none. */
    public static String getFeedTypeById(AustinContext ctx, int companyId, int feedId) throws Exception {
        GenCtgFeeFeed row = GenCtgFeeFeedTable.getById(ctx, feedId);
        if (row == null || row.getCompanyId() != companyId) throw new AustinException("There is no import " + feedId + ".");
        return row.getType();
    }

    /** A further setting of the feed (ExtraAttribsEnum db name, or "params_doc_path"), or null. */
    public String getExtraAttrib(String name) {
        return extraAttribs.getValue(name);
    }

    /** Takes the data source from the one chosen. */
    public void setDataSource(DataSourceBean dataSource) {
        setDataSrcId(dataSource.sourceId);
    }

    /** Stores the new feed with its job. */
    public void insert(AustinContext ctx) throws Exception {
        // The job is stored first so the feed's row can hold its id. Its feed_id parameter is what
        // FeedExecutable reads.
        Job job = new Job(ctx, ExecutableEnum.FEED_ENUM, "Import " + getName(), getUserId(), getCompanyId(), 'R');
        job.addParam("feed_id", getFeedId());
        job.insertToDb();
        setJobId(job.getJobId());
        // The attributes are flattened into the row's column just before the insert, and of
        // unflattens them when read.
        setExtraAttribs(extraAttribs.flatten());
        GenCtgFeeFeedTable.insert(ctx, this);
    }

    /** Deletes a feed with its job (its fetched files stay in the document store). */
    public static void deleteById(AustinContext ctx, int feedId) throws Exception {
        GenCtgFeeFeed row = GenCtgFeeFeedTable.getById(ctx, feedId);
        if (row == null) return;
        try {
            // A missing job does not stop the feed's row from being deleted.
            Job.getById(ctx, row.getJobId()).delete();
        } catch (AustinException noJob) {
            // a feed whose job was deleted on the job console
        }
        GenCtgFeeFeedTable.delete(ctx, feedId);
    }
}
