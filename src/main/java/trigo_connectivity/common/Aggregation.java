package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenAppReqRequest;

/**
 * Loading of feeds into catalogs. Only the member the request page calls is here; the feeds and
 * their loads belong to the imports area, which is not built yet.
 */
public class Aggregation {

    /** Runs the load an aggregation request held back for approval: not possible before feeds exist. */
    public static void completeLoad(AustinContext ctx, GenAppReqRequest request) throws Exception {
        throw new AustinException("Feed loads are not available, so aggregation request " + request.getId() + " cannot complete");
    }
}
