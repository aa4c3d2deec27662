/*
 * Puts documents into the store directly through the server's context API, then checks them
 * through the browse, view, content, delete and explorer pages over HTTP. Each test uploads its
 * own document. The explorer's node script is run in an embedded Rhino JavaScript engine to check
 * how it renders a folder name.
 */
package austin.alerts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import austin.context.AustinContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/** Browsing the document store by folder, viewing, deleting and auditing a document; the store's explorer. */
class DocStoreTest extends AlertsWebTest {

    /**
     * The browse page, which lists and deletes by docstore_selected_path.
     */
    private static final String BROWSE = "/privevel/adm_browse_docstore.jsp";

    /** Uploads a file of the server into the store, as the administrator. */
    private static void upload(String docPath, String text) throws Exception {
        base();
        File f = File.createTempFile("upload", ".txt");
        // The text goes to a temporary local file first, because the store's upload takes a file
        // path.
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        AustinContext ctx = AustinContext.getInitializedContext("acme", "admin");
        ctx.getDocStoreMgr().upload(f.getPath(), docPath);
        // The content type is set so the view page has an attribute to list.
        ctx.getDocStoreMgr().get(docPath).setAttribute("CONTENT_TYPE", "text/plain");
        ctx.getDBContext().cleanUp();
    }

    @Test
    void anUploadedDocumentIsListedOpensAndKeepsItsAudit() throws Exception {
        // The folder name holds a space: the posts send it raw and the GET below sends it encoded
        // as %20.
        upload("/reports/week 1/summary.txt", "Sales are up 12%");
        login();
        assertTrue(post(BROWSE, "doit", "browse", "docstore_selected_path", "/").body().contains("(\"/reports/\"); return false;'>reports</a>"));
        String folder = post(BROWSE, "doit", "browse", "docstore_selected_path", "/reports/week 1/").body();
        // The folder page lists its documents as script variables, path_0 for the first.
        assertTrue(folder.contains("var path_0 = \"/reports/week 1/summary.txt\";"));
        assertTrue(get("/privevel/adm_view_document_content.jsp?doit=browse&docstore_selected_path=/reports/week%201/summary.txt").body()
            .contains("Sales are up 12%"));
        String view = post("/privevel/adm_view_document.jsp", "docstore_selected_path", "/reports/week 1/summary.txt").body();
        assertTrue(view.contains("CONTENT_TYPE") && view.contains("text/plain"));
        // The audit entries recorded for the upload.
        assertTrue(view.contains("[Create]") && view.contains("[Write]") && view.contains("[Read]"));
        folder = post(BROWSE, "doit", "delete", "docstore_selected_path", "/reports/week 1/summary.txt").body();
        assertFalse(folder.contains("var path_0"));
        // Deleting must also remove the file under data_dir/docstore, not only the listing.
        assertFalse(new File(System.getProperty("data_dir"), "docstore/reports/week 1/summary.txt").exists());
    }

    @Test
    void theExplorerListsAFolder() throws Exception {
        upload("/manuals/setup.txt", "Step 1");
        login();
        assertTrue(get("/js/modules/docStoreExplorer.jsp").body().contains("DocStoreExplorer.prototype.browseDirectory"));
        // LIST on the empty path lists the root, where a folder has type d and a file type f.
        assertTrue(get("/modules/docStoreExplorer.jsp?method=LIST&path=").body().contains("<entry type='d' name='manuals'/>"));
        assertTrue(get("/modules/docStoreExplorer.jsp?method=LIST&path=/manuals").body().contains("<entry type='f' name='setup.txt'/>"));
    }

    @Test
    void theExplorerShowsAFolderNameAsWritten() throws Exception {
        String script = get("/js/modules/docNode.jsp").body();
        try (Context js = Context.enter()) {
            Scriptable scope = js.initStandardObjects();
            // An empty TreeNode is declared ahead of the script so that the script can be
            // evaluated outside its page.
            js.evaluateString(scope, "function TreeNode() {}\n" + script, "docNode.jsp", 1, null);
            // The name holds angle brackets, and the tree stub gives toString the container id it
            // reads.
            Object label = js.evaluateString(scope, "var n = new DocNode('notes <old>'); n.tree = {container: {id: 1}}; n.toString()", "test", 1, null);
            // The label must show the name escaped, not as markup.
            assertTrue(String.valueOf(label).contains(">notes &lt;old&gt;</a>"), String.valueOf(label));
        }
    }
}
