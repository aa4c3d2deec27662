/*
 * Builds on ExportsFixture's shared Boots catalog. It makes a second spec ExSandal and a catalog
 * on it, a catalog-to-catalog map from the Boots, and a script that writes color upper-cased into
 * shade. It then walks the export wizard, schedules the export from its console, polls the Sandals
 * item list until BLUE shows, and deletes the export.
 */
package austin.exports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** An export of the Boots into another catalog made in its wizard, run and deleted from its console. */
class CatalogToCatalogExportTest extends ExportsFixture {

    @Test
    void exportWritesTheItemsThroughItsMapAndScriptIntoTheOtherCatalog() throws Exception {
        fixture();
        String sandal = spec("PRIMARY_SPEC", "ExSandal", "code", "shade");
        String[] sandals = catalog(sandal, "ExSandal", "code", "ExSandals");
        // ExBoot's id is read again from the spec list, because fixture keeps only the ids of the
        // catalog, its tree, the feed spec and the feed map.
        String boot = find("value='(\\d+)'>ExBoot<", get("/cyvaro/view_spec.jsp").body());
        String toSandals = map("CATALOG_CATALOG_MAP", "BootsToSandals", ctg, boot, "ctg_destination", sandals[0], sandal);
        script("ctg_to_ctg_export", "upper.js", "item.setAttributeValue('ExSandal/shade', String(source.getAttributeValue('ExBoot/color')).toUpperCase());");
        // Each array fills one wizard step in the page's order, as name-value pairs posted with
        // that step's doit and sequence.
        String done = wizard("/cyvaro/new_catalog_to_catalog_export.jsp", new String[] {"sb_ctg_source", ctg}, new String[] {"ctg_selection", "-1"},
            new String[] {"sb_selectcatalogcatalogexporttype", "ITEM_ALL"}, new String[] {"sb_ctg_destination", sandals[0]},
            new String[] {"sb_selectspecmap", toSandals}, new String[] {"sel_script_name", "upper.js"},
            new String[] {"string_bean", "BootsIntoSandals"}, new String[] {"sb_selectuserid", "-1"});
        assertTrue(done.contains("This profile was added to your list of exports"), done);

        String console = "/cyvaro/catalog_to_catalog_export_console.jsp";
        String id = find("name='exp_checkbox' value='(\\d+)'", get(console).body());
        assertTrue(post(console, "doit", "go_sel", "magic_number", "1", "exp_checkbox", id).body().contains("Job has been scheduled to run"));
        String list = "";
        // The job runs after it is scheduled, so the list is polled up to 40 times at 250 ms
        // apart, about 10 seconds, stopping as soon as BLUE appears.
        for (int i = 0; i < 40 && !list.contains(">BLUE<"); i++) {
            Thread.sleep(250);
            list = post("/cyvaro/cat_item_list.jsp", "doit", "get_items", "selected_category", "-3", "ctg_id", sandals[0], "selection_id", "-1",
                "ctr_id", sandals[1], "version_id", "999999999").body();
        }
        // The map pairs attributes by position, sku to code and color to shade. So B-1 shows the
        // sku was copied, and RED and BLUE show the script upper-cased the fixture's red and blue.
        assertTrue(list.contains(">B-1<") && list.contains(">RED<") && list.contains(">BLUE<"), list);

        assertTrue(post(console, "doit", "rm_sel", "exp_checkbox", id).body().contains("1 exports have been successfully deleted."));
        assertFalse(get(console).body().contains("BootsIntoSandals"));
    }
}
