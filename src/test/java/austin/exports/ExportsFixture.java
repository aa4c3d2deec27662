package austin.exports;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the export tests share, made once through the pages: a catalog "ExBoots" (spec ExBoot: sku,
 * color; items B-1 red, B-2 blue), a destination spec "ExFeed" (code, colour) with a map BootsToFeed
 * from the catalog, and an export script writing a line of values per item.
 */
public abstract class ExportsFixture extends WebTest {

    static String ctg;
    static String ctr;
    static String feed;
    static String map;

    /** Puts a script of a kind (its folder) in the document store. */
    protected static void script(String folder, String name, String text) throws Exception {
        File d = new File(System.getProperty("data_dir"), "docstore/scripts/" + folder);
        d.mkdirs();
        Files.write(new File(d, name).toPath(), text.getBytes("UTF-8"));
    }

    /** A spec of a type with string attributes; returns its id. */
    protected String spec(String type, String name, String... attrs) throws Exception {
        String tree = "/cyvaro/spec_tree.jsp";
        post(tree, "doit", "new");
        post(tree, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", type);
        post(tree, "doit", "select_selectspecname", "sequence", "2", "spec_name", name);
        post(tree, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name);
        for (int i = 0; i < attrs.length; i++) {
            post(tree, "doit", i < attrs.length - 1 ? "new_node" : "save_spec", "node_path", name, "spec_form", "1", "detail_path",
                name + "/New_Node", "node_name", attrs[i], "facet_TYPE", "STRING", "spec_name", name);
        }
        return find("value='(\\d+)'>" + name + "<", get("/cyvaro/view_spec.jsp").body());
    }

    /** The ids of a spec's attributes, in order. */
    List<String> nodes(String spec) throws Exception {
        Matcher m = Pattern.compile("<node id=\"(\\d+)\"").matcher(post("/cyvaro/specExplorerServer.jsp", "doit", "GET_CHILDREN", "specId",
            spec, "nodeId", "rootNode").body());
        List<String> ids = new ArrayList<String>();
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    /** A catalog on a spec (first attribute first) with its hierarchy; returns {catalog id, hierarchy id}. */
    protected String[] catalog(String spec, String specName, String first, String name) throws Exception {
        String[][] steps = {{"select_string_bean", "string_bean", name + "Styles"}, {"select_yes_no_inheritance", "sb_yes_no_inheritance", "N"},
            {"select_spec_PrimaryKey", "sb_spec_PrimaryKey", spec}, {"select_attribute_display_attribute", "sb_attribute_display_attribute", "-1"}};
        String step = "";
        for (int i = 0; i < steps.length; i++) {
            step = post("/cyvaro/ctr_create.jsp", "doit", steps[i][0], "sequence", "" + (i + 1), steps[i][1], steps[i][2]).body();
        }
        post("/cyvaro/ctr_create.jsp", "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute",
            find("<option value='(\\d+)'>" + specName + "/" + first, step));
        post("/cyvaro/ctr_create.jsp", "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", "CATEGORY_TREE");
        post("/cyvaro/ctr_create.jsp", "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1");
        String console = "/cyvaro/ctg_console.jsp";
        post(console, "doit", "new_catalog");
        post(console, "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", spec);
        String tree = find("<option value='(\\d+)'>" + name + "Styles<", post(console, "doit", "select_string_bean", "sequence", "2",
            "string_bean", name).body());
        String made = post(console, "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", tree).body();
        return new String[] {find("radio_ctg_id value='(\\d+)'>(?:(?!radio_ctg_id).)*?>" + name + "<", made), tree};
    }

    /** Enters items (their values in the spec's order) in a catalog's data entry screen. */
    protected void items(String catalog, String tree, String[]... rows) throws Exception {
        String screen = post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", catalog, "category_tree_id", tree,
            "category_id", "-3", "count", "1").body();
        String type = find("name=type value='([^']+)'", screen);
        String name = find("name=name value='([^']+)'", screen);
        Matcher fields = Pattern.compile("name='node_(\\d+)'").matcher(screen);
        List<String> nodes = new ArrayList<String>();
        while (fields.find()) nodes.add(fields.group(1));
        for (int i = 0; i < rows.length; i++) {
            if (i > 0) post("/veltero/renderer.jsp", "type", type, "name", name, "de_action", "add");
            List<String> form = new ArrayList<String>(List.of("type", type, "name", name, "de_action", "save"));
            for (int j = 0; j < rows[i].length; j++) {
                form.add("node_" + nodes.get(j));
                form.add(rows[i][j]);
            }
            assertTrue(post("/veltero/renderer.jsp", form.toArray(new String[0])).body().contains("was added"));
        }
    }

    /** A map of a kind from a catalog to a spec or catalog, each source attribute mapped to the destination's of its place. */
    String map(String type, String name, String src, String srcSpec, String dstStep, String dst, String dstSpec) throws Exception {
        String page = "/cyvaro/spec_map.jsp";
        post(page, "doit", "new_map_with_type", "sequence", "2", "map_type", type);
        post(page, "doit", "select_ctg_source", "sequence", "3", "sb_ctg_source", src);
        post(page, "doit", "select_" + dstStep, "sequence", dstStep.startsWith("spec") ? "4" : "5", "sb_" + dstStep, dst);
        List<String> from = nodes(srcSpec);
        List<String> to = nodes(dstSpec);
        List<String> form = new ArrayList<String>(List.of("doit", "spec_map", "sequence", "5", "spec_map_id", "-1", "map_name", name));
        for (int i = 0; i < to.size(); i++) {
            form.add("ita_" + to.get(i));
            form.add(src + "|" + srcSpec + "|" + from.get(i));
        }
        assertTrue(post(page, form.toArray(new String[0])).body().contains("successfully"));
        return find(">" + name + "<.*?submitMapEditForm\\(\"(\\d+)\"", get("/cyvaro/mapping_console.jsp").body());
    }

    /** Logs in and, the first time, makes the shared catalog, destination spec, map and script. */
    synchronized void fixture() throws Exception {
        login();
        if (ctg != null) return;
        String boot = spec("PRIMARY_SPEC", "ExBoot", "sku", "color");
        String[] c = catalog(boot, "ExBoot", "sku", "ExBoots");
        items(c[0], c[1], new String[] {"B-1", "red"}, new String[] {"B-2", "blue"});
        feed = spec("DESTINATION_SPEC", "ExFeed", "code", "colour");
        map = map("CATALOG_MARKET_SPEC_MAP", "BootsToFeed", c[0], boot, "spec_destination", feed, feed);
        script("catalog_export", "lines.js", "for (var i = 0; i < entries.size(); i++) {"
            + " var v = entries.get(i).getValues().values().toArray(); out.println(v.join(';')); }");
        ctr = c[1];
        ctg = c[0];
    }

    /** Walks the steps of a wizard page, each posting its form's doit and sequence with the values given; returns the last page. */
    protected String wizard(String page, String[]... steps) throws Exception {
        String body = post(page, "sequence", "1").body();
        for (String[] values : steps) {
            String form = find("(<form method=post name=select_bean_form .*?</form>)", body);
            List<String> post = new ArrayList<String>(List.of("doit", find("name=doit value='([^']*)'", form), "sequence",
                find("name=sequence value=(\\d+)", form)));
            post.addAll(List.of(values));
            body = post(page, post.toArray(new String[0])).body();
        }
        return body;
    }

    /** The charset of the exports made next. */
    String charset = "UTF-8";

    /** Makes an export of the Boots through the export wizard, of a kind, to a distribution (or none), with an approver (or -1). */
    String export(String name, String type, String[] older, String dist, String approver) throws Exception {
        List<String[]> steps = new ArrayList<String[]>(List.of(new String[] {"string_bean", name}, new String[] {"sb_spec_destination", feed},
            new String[] {"sb_ctg_catalog", ctg}, new String[] {"sb_ctg_version", "999999999"}, new String[] {"ctg_selection", "-1"},
            new String[] {"sb_category_tree_hierarchy", ctr}, new String[] {"sb_selectsyndicationtype", type}));
        if (older != null) steps.add(older);
        if (older != null) steps.add(new String[] {"diff_type", "A", "diff_type", "M"});
        steps.addAll(List.of(new String[] {"sb_selectspecmap", map}, new String[] {"sb_selectcharset", charset},
            new String[] {"sb_selectdistributiongroup", "1", "dists", dist}, new String[] {"sel_script_name", "lines.js"},
            new String[] {"sb_selectuserid", approver}));
        String done = wizard("/selletec/cat_ctg_to_mkt_upload.jsp", steps.toArray(new String[0][]));
        assertTrue(done.contains("This profile was added to your list of exports"), done);
        return find("name=syn_checkbox value='(\\d+)'[^>]*>(?:(?!syn_checkbox).)*?>" + name + "<", get("/selletec/syndication_main.jsp").body());
    }

    /** Starts an export in the export center and waits for a file of the name in its row; returns the center. */
    String run(String id, String file) throws Exception {
        post("/selletec/syndication_main.jsp", "doit", "go_sel", "magic_number", "" + System.nanoTime(), "syn_checkbox", id);
        String center = "";
        for (int i = 0; i < 40 && !center.contains(file + "</a>"); i++) {
            Thread.sleep(250);
            center = get("/selletec/syndication_main.jsp").body();
        }
        assertTrue(center.contains(file + "</a>"), center);
        return center;
    }
}
