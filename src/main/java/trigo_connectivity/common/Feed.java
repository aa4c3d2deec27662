package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.error.AustinException;

/**
 * A feed of the imports area. Only the member the document pages call is here; feeds belong to
 * the imports area, which is not built yet (no document has a FEED_ID attribute before it is).
 */
public class Feed {

    /** The type of a feed: not known before feeds exist. */
    public static String getFeedTypeById(AustinContext ctx, int companyId, int feedId) throws Exception {
        throw new AustinException("Feeds are not available: feed " + feedId + " is unknown");
    }
}
