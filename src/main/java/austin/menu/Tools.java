/*
 * Builds page URLs and window titles from the context for a page id, and the document-viewer link
 * for a stored path.
 */
package austin.menu;

import austin.context.AustinContext;

public class Tools {

    public static String getURL(AustinContext ctx, int pageId) {
        return ctx.getPageURL(pageId);
    }

    public static String displayTitle(AustinContext ctx, int pageId) {
        return "Acme Product Center :: " + ctx.getPageTitle(pageId);
    }

    /** The URL showing the content of a document of the document store. */
    public static String getDocURL(AustinContext ctx, String path) {
        try {
            // URL-encoding keeps the path one query value; "a b/c" becomes "a+b%2Fc".
            return ctx.getPageURL(austin.locale.ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT) + "?doit=browse&docstore_selected_path="
                + java.net.URLEncoder.encode(path, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
