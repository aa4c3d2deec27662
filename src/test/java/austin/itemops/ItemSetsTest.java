/*
 * Drives the item pages of one catalog per test: bulk edit, add and clone, version differences,
 * dynamic and static selections, a spec validation rule, a preview script and a mass-update job.
 * boots() builds the spec, the catalog and three items with ExportsFixture helpers. It then opens
 * a bulk edit form for I-1 to learn the node ids behind its sku and color fields. Tests post
 * fields named r<row>_node_<id> or node_<id> with those ids. A static counter gives every catalog
 * a fresh name such as IsBoot2s, and tests rebuild the spec name as IsBoot plus count when they
 * need it.
 */
package austin.itemops;

import austin.exports.ExportsFixture;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bulk operations, differences, selections and checks of items, on a catalog "IsBoots" (spec
 * IsBoot: sku, color) of three items, I-1 red, I-2 blue, I-3 green, each test on a catalog of its own.
 */
class ItemSetsTest extends ExportsFixture {

    private static final String BULK = "/cyvaro/cat_bulk_edit.jsp";
    /**
     * Static so the suffix keeps growing across test instances. Tests read it after boots() has
     * already increased it, so they get their own catalog's number.
     */
    private static int count;
    private String ctg;
    /**
     * Node id of the sku field in bulk edit and data entry forms, learned in boots().
     */
    private String sku;
    private String color;
    /**
     * Spec id returned by spec(), needed by the spec tree pages in the validation test.
     */
    private String spec;

    @BeforeEach
    void boots() throws Exception {
        login();
        String n = "IsBoot" + (++count);
        spec = spec("PRIMARY_SPEC", n, "sku", "color");
        String[] c = catalog(spec, n, "sku", n + "s");
        items(c[0], c[1], new String[] {"I-1", "red"}, new String[] {"I-2", "blue"}, new String[] {"I-3", "green"});
        ctg = c[0];
        String list = get("/cyvaro/cat_preview_select.jsp?catalog_id=" + ctg).body();
        // The preview must offer bulk edit and name the catalog as its whole-catalog selection
        // before any test relies on the three items.
        assertTrue(list.contains("submit_bulk_edit_items_form()") && list.contains(n + "s - 'Entire catalog " + n + "s'"), list);
        String form = post(BULK, "doit", "bulk_edit", "catalog_id", ctg, "pipe_delim_item_ids", id(list, "I-1")).body();
        // Row 1 of the form holds I-1, so the field whose value is I-1 carries the sku node id and
        // the field holding red carries the color node id.
        sku = find("name='r1_node_(\\d+)' value='I-1'", form);
        color = find("name='r1_node_(\\d+)' value='red'", form);
    }

    /** The id of the item of a key in an item list. */
    private static String id(String list, String key) {
        // Matches the checkbox value of the row whose cell is exactly the key. The lookahead keeps
        // the match inside one row, so asking for I-2 cannot return I-1's checkbox id.
        return find("itm_chkbox value='(\\d+)'>(?:(?!itm_chkbox).)*?>" + key + "<", list);
    }

    @Test
    void bulkEditChangesTheChosenItemsAndTheDifferencesShowExactlyThose() throws Exception {
        // A version is inserted before editing so the differences compare the edits with it. Its
        // id is read from the version radio on the detail page.
        post("/cyvaro/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctg, "attribute_value", "before");
        String version = find("radio_ver_id value='(\\d+)'", get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg).body());
        String list = get("/cyvaro/cat_preview_select.jsp?catalog_id=" + ctg).body();
        String one = id(list, "I-1");
        // Rows 1 and 2 follow the pipe-joined ids: I-1 becomes black and I-3 becomes white, while
        // I-2 is not sent.
        String saved = post(BULK, "doit", "bulk_edit_submit", "catalog_id", ctg, "pipe_delim_item_ids", one + "|" + id(list, "I-3"),
            "r1_node_" + sku, "I-1", "r1_node_" + color, "black", "r2_node_" + sku, "I-3", "r2_node_" + color, "white").body();
        assertTrue(saved.contains("2 item(s) saved.") && saved.contains("value='black'") && saved.contains("value='white'"), saved);

        // The wizard compares the catalog with the version saved above and asks for all four
        // kinds. Two items were edited and one was not, so the expected totals are 0 added, 0
        // deleted, 2 modified and 1 unchanged.
        String diff = text(wizard("/cyvaro/cat_differences.jsp", new String[] {"sb_ctg", ctg}, new String[] {"sb_ctg_version", "999999999"},
            new String[] {"sb_ctg_version_older", version}, new String[] {"diff_type", "A", "diff_type", "D", "diff_type", "M", "diff_type", "U"}));
        assertTrue(diff.contains("added: 0 Preview Number deleted: 0 Preview Number modified: 2 Preview Number unchanged: 1"), diff);
        // Step 5 displays one kind of result. M must list I-1 and I-3 and leave out the untouched
        // I-2.
        String modified = post("/cyvaro/cat_differences.jsp", "sequence", "5", "diff_type_to_display", "M").body();
        assertTrue(modified.contains(">I-1<") && modified.contains(">I-3<") && !modified.contains(">I-2<"), modified);

        assertTrue(get("/cyvaro/select_diff_type.jsp").body().contains("M|Modified"));
        String item = text(post("/cyvaro/cat_item_differences.jsp", "item_id", one, "version_id1", "999999999", "version_id2", version).body());
        // The item's comparison lists color with the current value black before the older red.
        assertTrue(item.contains("color black red"), item);
    }

    @Test
    void bulkAddAndCloneMakeNewItemsTheDifferencesCountAsAdded() throws Exception {
        post("/cyvaro/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctg, "attribute_value", "before");
        String version = find("radio_ver_id value='(\\d+)'", get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg).body());
        // Asking for 2 rows must render a sku field for row 2.
        assertTrue(post(BULK, "doit", "bulk_add", "catalog_id", ctg, "items_to_add", "2").body().contains("name='r2_node_" + sku + "'"));
        // Only checkbox 2 is sent, and row 1's sku is blank, so the single added item is N-1 pink.
        String added = post(BULK, "doit", "bulk_add_submit", "catalog_id", ctg, "itm_chkbox", "2", "itm_chkbox", "2", "r1_node_" + sku, "",
            "r2_node_" + sku, "N-1", "r2_node_" + color, "pink").body();
        assertTrue(added.contains("1 item(s) added.") && added.contains("value='N-1'"), added);
        String list = get("/cyvaro/cat_preview_select.jsp?catalog_id=" + ctg).body();
        // Cloning I-1 as I-1c adds a second new item, and I-2 is then removed. Compared with the
        // saved version, that gives 2 added and 1 deleted, and asking only for A and D keeps
        // modified off the page.
        assertTrue(post(BULK, "doit", "bulk_clone_submit", "catalog_id", ctg, "pipe_delim_item_ids", id(list, "I-1"), "r1_node_" + sku, "I-1c")
            .body().contains("1 item(s) cloned."));
        post("/cyvaro/cat_preview_select.jsp", "catalog_id", ctg, "action_doit", "rm_items", "pipe_delim_item_ids", id(list, "I-2"));
        String diff = text(wizard("/cyvaro/cat_differences.jsp", new String[] {"sb_ctg", ctg}, new String[] {"sb_ctg_version", "999999999"},
            new String[] {"sb_ctg_version_older", version}, new String[] {"diff_type", "A", "diff_type", "D"}));
        assertTrue(diff.contains("added: 2 Preview Number deleted: 1 Preview") && !diff.contains("modified"), diff);
        String gone = post("/cyvaro/cat_differences.jsp", "sequence", "5", "diff_type_to_display", "D").body();
        assertTrue(gone.contains(">I-2<") && !gone.contains(">I-1<"), gone);
    }

    @Test
    void bulkAddMakesOnlyTheCheckedRows() throws Exception {
        // Both rows are filled but only checkbox 1 is sent, so N-1 is added and N-2 must not
        // appear.
        String added = post(BULK, "doit", "bulk_add_submit", "catalog_id", ctg, "itm_chkbox", "1", "itm_chkbox", "2", "r1_node_" + sku, "N-1",
            "r1_node_" + color, "pink", "r2_node_" + sku, "N-2", "r2_node_" + color, "grey").body();
        assertTrue(added.contains("1 item(s) added."), added);
        String list = get("/cyvaro/cat_preview_select.jsp?catalog_id=" + ctg).body();
        assertTrue(list.contains(">N-1<") && !list.contains(">N-2<"), list);
    }

    @Test
    void dynamicSelectionRuleIsTranslatedSavedAndListed() throws Exception {
        String page = "/cyvaro/cat_item_sel_dynamic.jsp";
        wizard(page, new String[] {"sb_ctg", ctg}, new String[] {"sb_selectobjectgroup", "1"});
        // count is not increased here, so this is the spec name that boots() created.
        String n = "IsBoot" + count;
        // The value re lacks double quotes. For IsBoot1, r is the 27th character of the rule text,
        // which is where the error message points.
        String broken = text(post(page, "doit", "rule_edit_form_validate", "sequence", "3", "selection_id", "-1", "rule_name", "Bad",
            "d_rule", "([" + n + "/color] CONTAINS re)").body());
        assertTrue(broken.contains("The rule is invalid. At character 27 of the rule: a number or a string in double quotes expected"), broken);
        // The saved rule qualifies the color node with the catalog name. Of red, blue and green,
        // both red and green contain re, and the NOT clause drops I-3 (green), leaving I-1 as the
        // one item.
        String saved = text(post(page, "doit", "rule_edit_form_save", "sequence", "3", "selection_id", "-1", "rule_name", "Reds" + count,
            "d_rule", "([" + n + "s:" + n + "/color] CONTAINS \"RE\") AND NOT ([" + n + "/sku] = \"I-3\")").body());
        assertTrue(saved.contains("would have returned 1 item(s)"), saved);
        // The selection id is the digits that precede its name in the console's markup.
        String selection = find("(\\d+)[^<>]*>Reds" + count + "<", get("/cyvaro/selections_console.jsp").body());
        String list = get("/cyvaro/cat_preview_select.jsp?selection_id=" + selection).body();
        assertTrue(list.contains(">I-1<") && !list.contains(">I-3<") && !list.contains(">I-2<"), list);
    }

    @Test
    void basicSelectionOfChosenItemsIsSavedAndPreviewed() throws Exception {
        String page = "/cyvaro/cat_browse_select.jsp";
        String list = post("/cyvaro/cat_item_list.jsp", "doit", "get_items", "ctg_id", ctg, "version_id", "999999999").body();
        assertTrue(list.contains("name=save_as_static_selection_form action='" + page + "'") && list.contains("submit_save_selections_form(false)"), list);
        String one = id(list, "I-1");
        String three = id(list, "I-3");
        // checked in the item list, then one more handed back by the catalog browser popup
        String checked = post(page, "doit", "new", "selection_id", "-1", "catalog_id", ctg, "selected_item_ids", one).body();
        assertTrue(checked.contains("submit_browse_select(\"remove\", " + one + ")"), checked);
        // Adding I-3 to the id already kept gives one|three in the hidden field, the same value
        // the save post sends.
        String chosen = post(page, "doit", "add", "catalog_id", ctg, "selected_item_ids", one, "item_id", three).body();
        assertTrue(chosen.contains("name=selected_item_ids value='" + one + "|" + three + "'"), chosen);
        String saved = post(page, "doit", "save", "selection_id", "-1", "catalog_id", ctg, "selection_name", "Pair" + count, "selected_item_ids",
            one + "|" + three).body();
        assertTrue(saved.contains("The selection 'Pair" + count + "' was saved with 2 item(s)."), saved);
        // The saved page links to a preview by selection id, and that preview must show exactly
        // the two chosen items.
        String preview = get("/cyvaro/cat_preview_select.jsp?selection_id=" + find("selection_id=(\\d+)'>Preview it", saved)).body();
        assertTrue(preview.contains(">I-1<") && preview.contains(">I-3<") && !preview.contains(">I-2<"), preview);
    }

    @Test
    void validationRuleOfTheRuleEditorIsKeptBySavesAndRefusesAnItem() throws Exception {
        String tree = "/cyvaro/spec_tree.jsp";
        String n = "IsBoot" + count;
        // The spec is first viewed and then made editable. Then VALIDATION_RULE is added to color,
        // its script is stored, and the spec is saved at the color node and at its root before
        // being viewed again.
        post(tree, "doit", "view", "specid", spec);
        post(tree, "readonly", "false", "specid", spec);
        post(tree, "doit", "add_attr", "node_path", n + "/color", "node_attr_name", "VALIDATION_RULE", "spec_form", "1", "detail_path", n + "/color");
        // The stored script's result is false only when the value is pink.
        post("/cyvaro/validation_rule_editor.jsp", "action", "save", "nodepath", n + "/color", "type", "VALIDATION_RULE", "d_rule",
            "result = (val != 'pink');");
        post(tree, "doit", "save_spec", "spec_form", "1", "detail_path", n + "/color", "spec_name", n);
        post(tree, "doit", "save_spec", "spec_form", "1", "detail_path", n, "spec_name", n);
        post(tree, "doit", "view", "specid", spec);
        String shown = post(tree, "doit", "detail", "node_path", n + "/color").body();
        assertTrue(shown.contains("<pre>result = (val != &#39;pink&#39;);</pre>"), shown);
        // A one-item data entry screen supplies the type and name the renderer needs. Saving I-4
        // with pink must then be refused by the rule.
        String screen = post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", ctg, "category_id", "-3", "count", "1")
            .body();
        String refused = post("/veltero/renderer.jsp", "type", find("name=type value='([^']+)'", screen), "name", find("name=name value='([^']+)'",
            screen), "de_action", "save", "node_" + sku, "I-4", "node_" + color, "pink").body();
        assertTrue(refused.contains(n + "/color fails its validation rule."), refused);
    }

    @Test
    void previewScriptRunsOnTheItemsOfTheCatalog() throws Exception {
        // The script prints the first sku value of each item followed by a semicolon, so the three
        // items give I-1;I-2;I-3;.
        script("catalog_preview", "keys.js", "var it = items[0].getIterator(); while (it.hasNext()) out.print(it.next().getValues(" + sku
            + ").get(0) + ';');");
        String chosen = wizard("/cyvaro/cat_run_preview_script.jsp", new String[] {"sb_ctg", ctg}, new String[] {"ctg_selection", "-1"},
            new String[] {"sel_script_name", "keys.js"});
        // The wizard's page puts its target URL into a script line rather than a link, so the test
        // extracts it and requests it directly.
        String url = find("f.action = '([^']+)'", chosen);
        String preview = get(url).body();
        assertTrue(preview.contains("I-1;I-2;I-3;"), preview);
    }

    @Test
    void massUpdateJobChangesTheItemsOfTheSelection() throws Exception {
        // The macro sets every item's color to a one-element list holding grey.
        script("aggregate_update", "paint.js", "var it = items[0].getIterator(); while (it.hasNext()) it.next().setValues(" + color
            + ", java.util.List.of('grey'));");
        String made = wizard("/cyvaro/cat_aggregate_update.jsp", new String[] {"sb_ctg", ctg}, new String[] {"ctg_selection", "-1"},
            new String[] {"sel_script_name", "paint.js"});
        String job = find("job_id=(\\d+)", made);
        post("/dalbenix/job_console.jsp", "doit", "run_now", "job_id", job);
        String list = "";
        // Polls up to 50 times, 200 ms apart (about 10 seconds), for the job to finish. split with
        // limit -1 yields one piece more than there are matches, so 4 pieces mean all three items
        // show grey.
        for (int i = 0; i < 50 && list.split(">grey<", -1).length < 4; i++) {
            Thread.sleep(200);
            list = get("/cyvaro/cat_preview_select.jsp?catalog_id=" + ctg).body();
        }
        assertTrue(list.split(">grey<", -1).length == 4, list);
        String runs = text(post("/cyvaro/item_processor_runs.jsp", "reload", "true", "srch_by_status", "C", "srch_from_date", "", "srch_to_date", "").body());
        // The completed runs must list this catalog's macro with 3 of 3 entries processed.
        assertTrue(runs.contains("Item macro Completed Catalog [IsBoot" + count + "s] 3 3 of 3 entries processed."), runs);
    }
}
