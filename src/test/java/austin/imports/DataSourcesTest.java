/*
 * Drives one data source through its whole life by posting to its web pages after logging in. An
 * FTP source is created, and a second create that reuses its name must fail. Its id is then
 * scraped from the console, its details are edited through the create page, and a delete removes
 * it from the console. The steps must run in this order, because every post after the console read
 * needs that id.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Data sources: made, listed, edited and deleted through their pages; a name taken is refused. */
class DataSourcesTest extends ImportsWebTest {

    @Test
    void aDataSourceIsMadeEditedAndDeleted() throws Exception {
        login();
        assertTrue(dataSource("Nightly", "PULL_FTP", "ds_SERVER", "localhost", "ds_PORT", "2121", "ds_USERNAME", "feeds", "ds_PASSWORD", "secret",
            "ds_DIRECTORY", "out", "ds_FILENAME", "items.csv").contains("The data source 'Nightly' was added successfully"));
        // The name 'Nightly' is already taken, so this create must be refused even though the type
        // differs.
        assertTrue(dataSource("Nightly", "DOC_STORE", "ds_DOC_STORE_PATH", "/x").contains("There was an error adding this data source"));
        String console = get("/selletec/data_src_console.jsp").body();
        // The id is taken from the console's edit_data_src(id) link whose text is the name; the
        // edit and delete posts below need it.
        String id = find("edit_data_src\\((\\d+)\\)\">Nightly<", console);
        assertTrue(text(console).contains("Nightly Retrieve via FTP"), text(console));

        String page = "/selletec/data_source_create.jsp";
        String edit = post(page, "doit", "edit_source", "source_id", id).body();
        assertTrue(edit.contains("name='ds_SERVER' value='localhost'"), edit);
        // After edit_source, the details step (sequence 3) saves over the source being edited, so
        // reopening it must show the new file name.
        assertTrue(post(page, "doit", "select_selectdatasourcedetails", "sequence", "3", "ds_SERVER", "ftp.example", "ds_PORT", "21",
            "ds_USERNAME", "feeds", "ds_PASSWORD", "secret", "ds_DIRECTORY", "out", "ds_FILENAME", "all.csv").body()
            .contains("The data source 'Nightly' was updated successfully"));
        assertTrue(post(page, "doit", "edit_source", "source_id", id).body().contains("name='ds_FILENAME' value='all.csv'"));

        assertTrue(post("/selletec/data_src_console.jsp", "doit", "delete_data_src", "data_src_id", id, "data_src_name", "Nightly").body()
            .contains("and it's related imports have been successfully deleted"));
        assertFalse(get("/selletec/data_src_console.jsp").body().contains(">Nightly<"));
    }
}
