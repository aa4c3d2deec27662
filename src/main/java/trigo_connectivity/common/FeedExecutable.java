package trigo_connectivity.common;

import austin.context.AustinContext;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * Runs a feed's job (ExecutableEnum FEED, parameter feed_id): loads the document doc_store_path
 * (with the parameters params_doc_path) when the job gives one, else fetches the feed's file from
 * its data source and loads it. The run's return value is the summary of the load.
 */
public class FeedExecutable implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        // feed_id must be an integer. Feed.getById rejects a feed of another company.
        Feed feed = Feed.getById(ctx, Integer.parseInt(job.getParam("feed_id")));
        String doc = job.getParam("doc_store_path");
        if (doc == null) {
            // A null from fetch means there was no file, and nothing is loaded.
            doc = Aggregation.fetch(ctx, feed, run);
            if (doc == null) return "There was nothing to fetch for " + feed.getName() + ".";
        }
        String params = job.getParam("params_doc_path");
        // The job's own params_doc_path wins over the feed's setting.
        return Aggregation.load(ctx, feed, doc, params != null ? params : feed.getExtraAttrib("params_doc_path"), run);
    }
}
