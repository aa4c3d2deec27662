package austin.itemops;

import austin.exports.ExportsFixture;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bulk operations and differences of items, on a catalog "IsBoots" (spec IsBoot: sku, color)
 * of three items, I-1 red, I-2 blue, I-3 green, each test on a catalog of its own.
 */
class ItemSetsTest extends ExportsFixture {

    private static final String BULK = "/cyvaro/cat_bulk_edit.jsp";
    private static int count;
    private String ctg;
    private String sku;
    private String color;

    private static String text(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ");
    }

    @BeforeEach
    void boots() throws Exception {
        login();
        String n = "IsBoot" + (++count);
        String spec = spec("PRIMARY_SPEC", n, "sku", "color");
        String[] c = catalog(spec, n, "sku", n + "s");
        items(c[0], c[1], new String[] {"I-1", "red"}, new String[] {"I-2", "blue"}, new String[] {"I-3", "green"});
        ctg = c[0];
        String list = get("/cyvaro/cat_preview_select.jsp?catalog_id=" + ctg).body();
        assertTrue(list.contains("submit_bulk_edit_items_form()"), list);
        String form = post(BULK, "doit", "bulk_edit", "catalog_id", ctg, "pipe_delim_item_ids", id(list, "I-1")).body();
        sku = find("name='r1_node_(\\d+)' value='I-1'", form);
        color = find("name='r1_node_(\\d+)' value='red'", form);
    }

    /** The id of the item of a key in an item list. */
    private static String id(String list, String key) {
        return find("itm_chkbox value='(\\d+)'>(?:(?!itm_chkbox).)*?>" + key + "<", list);
    }

    @Test
    void bulkEditChangesTheChosenItemsAndTheDifferencesShowExactlyThose() throws Exception {
        post("/cyvaro/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctg, "attribute_value", "before");
        String version = find("radio_ver_id value='(\\d+)'", get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg).body());
        String list = get("/cyvaro/cat_preview_select.jsp?catalog_id=" + ctg).body();
        String one = id(list, "I-1");
        String saved = post(BULK, "doit", "bulk_edit_submit", "catalog_id", ctg, "pipe_delim_item_ids", one + "|" + id(list, "I-3"),
            "r1_node_" + sku, "I-1", "r1_node_" + color, "black", "r2_node_" + sku, "I-3", "r2_node_" + color, "white").body();
        assertTrue(saved.contains("2 item(s) saved.") && saved.contains("value='black'") && saved.contains("value='white'"), saved);

        String diff = text(wizard("/cyvaro/cat_differences.jsp", new String[] {"sb_ctg", ctg}, new String[] {"sb_ctg_version", "999999999"},
            new String[] {"sb_ctg_version_older", version}, new String[] {"diff_type", "A", "diff_type", "D", "diff_type", "M", "diff_type", "U"}));
        assertTrue(diff.contains("added: 0 Preview Number deleted: 0 Preview Number modified: 2 Preview Number unchanged: 1"), diff);
        String modified = post("/cyvaro/cat_differences.jsp", "sequence", "5", "diff_type_to_display", "M").body();
        assertTrue(modified.contains(">I-1<") && modified.contains(">I-3<") && !modified.contains(">I-2<"), modified);

        String item = text(post("/cyvaro/cat_item_differences.jsp", "item_id", one, "version_id1", "999999999", "version_id2", version).body());
        assertTrue(item.contains("color black red"), item);
    }
}
