/*
 * Builds the action that shows one document store document on the view document page, given its
 * path. It can be made from a path or from a request, and getDocPath reads the path back.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Shows a document of the document store on the View Document page. */
public class ViewDocStoreDocWA extends WebAction {

    /**
     * The path travels under "docstore_selected_path", not "docPath", so any form posting to this
     * action must use that key.
     */
    private static final Info INFO = new Info("ViewDocStoreDoc", ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT, "view",
        new String[] {"docstore_selected_path"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    public ViewDocStoreDocWA(AustinContext ctx, String docPath) {
        super(ctx, INFO);
        set("docstore_selected_path", docPath);
    }

    public ViewDocStoreDocWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public String getDocPath() {
        return getString("docstore_selected_path");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
