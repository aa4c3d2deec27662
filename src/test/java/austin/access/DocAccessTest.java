/*
 * Checks as the administrator that a document path added on the document access page can be put
 * into a new group, and that the page then shows that group in its edit form and its view.
 */
package austin.access;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Document store access: a document put into an access control group, which then decides who may see it. */
class DocAccessTest extends AccessWebTest {

    private static final String DOC_ACCESS = "/administration/edit_doc_access.jsp";

    @Test
    void aDocumentIsMappedToAGroup() throws Exception {
        login();
        String obg = addGroup("Papers", addRole("Paper readers"), "DocStore__view_files");
        assertTrue(post(DOC_ACCESS, "doit", "submit_add", "doc_path", "/papers/a.txt").body()
            .contains("Docstore security access successfully added."));
        // The edit step answers with the group list, where the chosen group must be the selected
        // option.
        assertTrue(post(DOC_ACCESS, "doit", "submit_edit", "doc_path", "/papers/a.txt", "object_group_id", obg).body()
            .contains("<option value='" + obg + "' selected>Papers</option>"));
        assertTrue(post(DOC_ACCESS, "doit", "view", "doc_path", "/papers/a.txt").body().contains("Access Control Group</td><td>Papers"));
    }
}
