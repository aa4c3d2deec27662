package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenAppReqRequest;

/**
 * Syndication of a catalog to its distributions. Only the member the request page calls is here;
 * the syndications themselves belong to the exports area, which is not built yet.
 */
public class DbToMkt {

    /** Sends what an approved syndication request held back: not possible before syndications exist. */
    public static void sendCompletionMessages(AustinContext ctx, GenAppReqRequest request) throws Exception {
        throw new AustinException("Syndications are not available, so syndication request " + request.getId()
            + " cannot complete");
    }
}
