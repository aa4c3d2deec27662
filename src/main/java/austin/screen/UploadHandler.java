package austin.screen;

import austin.context.AustinContext;
import austin.event.Enqueue;
import austin.selectBeans.BackLink;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.MultipartRequest;
import austin.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import trigo_connectivity.common.Aggregation;
import trigo_connectivity.common.Feed;

/**
 * Takes a file uploaded from the browser (a multipart form posting doit=upload_file and a file)
 * into the document store: into the folder of the feed given as feed_id, marked as fetched by it,
 * else into the company's upload folder. Afterwards docStorePath is the document's path and
 * back_links the back links the form carried.
 */
public class UploadHandler {

    private final AustinContext ctx;
    public String back_links = "";
    public String docStorePath = "";
    private String displayFileName = "";

    public UploadHandler(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The name of the uploaded file on the user's machine (without its path). */
    public String getDisplayFileName() {
        return displayFileName;
    }

    /** Stores the file the request uploads; false if it brings none (or an empty one) or is not an upload. */
    public boolean processRequest(HttpServletRequest request) throws Exception {
        String type = request.getContentType();
        // Requests that are not multipart are not parsed at all.
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) return false;
        MultipartRequest multi = new MultipartRequest(request, ctx, Configuration.getValue("tmp_dir"));
        // back_links is read before the doit check, so it is set even when the request is no
        // upload.
        back_links = StringUtils.checkString(multi.getParameter(BackLink.PARAM), "");
        if (!"upload_file".equals(multi.getParameter("doit"))) return false;
        Enumeration<String> names = multi.getFileNames();
        // Only the first file field of the form is stored.
        if (!names.hasMoreElements()) return false;
        String input = names.nextElement();
        File file = multi.getFile(input);
        // The display name may carry the client's path, including backslashes. Turning those into
        // slashes lets getName keep the last part: C:\docs\a.txt gives a.txt.
        displayFileName = new File(StringUtils.checkString(multi.getDisplayFileName(input), "").replace('\\', '/')).getName();
        try {
            // From here on, the finally block deletes the temporary file on every path, including
            // these early returns and failed stores.
            if (file.length() == 0 || displayFileName.length() == 0) return false;
            // The time stamp prefix gives uploads of the same name at different times different
            // paths.
            String stamp = ctx.getDateContext().formatAustinFilename(new Date()) + "_";
            int feedId = Checks.checkFeedId(multi.getParameter("feed_id"));
            try (InputStream in = new FileInputStream(file)) {
                // A missing or invalid feed_id sends the file to the company's upload folder.
                if (Checks.isFeedIdValid(feedId)) {
                    Feed feed = Feed.getById(ctx, feedId);
                    docStorePath = Aggregation.store(ctx, feed, feed.getDocStorePath() + stamp + displayFileName, in);
                    // The event is queued only after the store has succeeded, and it carries the
                    // stored path.
                    Enqueue.enQueueFeedFileUploaded(ctx, feed, docStorePath);
                } else {
                    docStorePath = "/upload/" + ctx.getCompanyId() + "/" + stamp + displayFileName;
                    ctx.getDocStoreMgr().create(docStorePath, false).setContent(in);
                }
            }
            return true;
        } finally {
            file.delete();
        }
    }
}
