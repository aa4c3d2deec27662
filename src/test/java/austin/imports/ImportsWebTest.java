package austin.imports;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** What the import tests share: finding in pages, uploading files, making data sources and feeds through their pages. */
abstract class ImportsWebTest extends WebTest {

    static final String FEED = "/selletec/add_new_feed.jsp";
    static final String CONSOLE = "/selletec/feeds_main.jsp";

    /** Files being received go to the test's data folder. */
    @org.junit.jupiter.api.BeforeEach
    void tmpDir() throws Exception {
        base();
        // If data_dir is unset, string concatenation yields "null/tmp/".
        System.setProperty("tmp_dir", System.getProperty("data_dir") + "/tmp/");
    }

    static final String TREE = "/cyvaro/spec_tree.jsp";

    /** A spec of a type whose two attributes are given as {name, type, required} (a primary spec's key: the first); returns its id. */
    String spec(String type, String name, String[] a, String[] b) throws Exception {
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", type);
        post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", name);
        // Only a file spec has a type details step. The ";" delimiter is the one the test CSV
        // files use.
        if (type.equals("FILE_SPEC")) post(TREE, "doit", "select_selectspectypedetails", "sequence", "3", "spec_file_type", "DELIMITED", "spec_delim", ";");
        post(TREE, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name);
        post(TREE, "doit", "add_attr", "node_path", name + "/New_Node", "node_attr_name", "MIN_OCCURRENCE", "spec_form", "1",
            "detail_path", name + "/New_Node", "node_name", a[0]);
        // The first node now goes by a[0]'s name, and it gets a[0]'s type and MIN_OCCURRENCE. Only
        // a needs three elements; b's third element is never read.
        post(TREE, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name + "/" + a[0], "node_name", a[0],
            "facet_MIN_OCCURRENCE", a[2], "facet_TYPE", a[1]);
        if (type.equals("PRIMARY_SPEC")) {
            // The primary key is set on a[0]. The node still named New_Node takes b's name and
            // type.
            post(TREE, "doit", "set_pk", "node_path", name + "/" + a[0], "spec_form", "1", "detail_path", name + "/New_Node", "node_name", b[0],
                "facet_TYPE", b[1]);
            post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", name + "/" + a[0], "spec_name", name);
        } else {
            post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", name + "/New_Node", "node_name", b[0], "facet_TYPE", b[1],
                "spec_name", name);
        }
        // The name is put into the pattern as it stands, and the id is taken from the option
        // carrying that name.
        return find("value='(\\d+)'>" + name + "<", get("/cyvaro/view_spec.jsp").body());
    }

    String node(String spec, String name) throws Exception {
        // Only the root's direct children are listed, so only top-level nodes are found.
        return find("<node id=\"(\\d+)\"[^>]*>" + name + "<",
            post("/cyvaro/specExplorerServer.jsp", "doit", "GET_CHILDREN", "specId", spec, "nodeId", "rootNode").body());
    }

    /** Makes a hierarchy on a spec, whose path attribute is the node at the path given. */
    void hierarchy(String name, String spec, String pathNode) throws Exception {
        // These are steps 1 to 4 in order, each step's sequence being its index + 1.
        String[][] steps = {{"select_string_bean", "string_bean", name}, {"select_yes_no_inheritance", "sb_yes_no_inheritance", "N"},
            {"select_spec_PrimaryKey", "sb_spec_PrimaryKey", spec}, {"select_attribute_display_attribute", "sb_attribute_display_attribute", "-1"}};
        String step = "";
        // Only the last answer is kept, because step 4's page lists the options for the path
        // attribute.
        for (int i = 0; i < steps.length; i++) step = post("/cyvaro/ctr_create.jsp", "doit", steps[i][0], "sequence", "" + (i + 1), steps[i][1], steps[i][2]).body();
        post("/cyvaro/ctr_create.jsp", "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute",
            find("<option value='(\\d+)'>" + pathNode, step));
        post("/cyvaro/ctr_create.jsp", "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", "CATEGORY_TREE");
        post("/cyvaro/ctr_create.jsp", "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1");
    }

    /**
     * Makes a spec (a required "sku", a number "color"), a file spec (code, colour) of the same name
     * with "File", a hierarchy and a catalog on them, and the map "&lt;name&gt;FileTo&lt;name&gt;" from the
     * file spec to the spec (code to sku, colour to color): {spec, file spec, hierarchy, catalog}.
     */
    String[] catalogAndMap(String name, String treeName, String catalogName) throws Exception {
        String spec = spec("PRIMARY_SPEC", name, new String[] {"sku", "STRING", "1"}, new String[] {"color", "NUMBER"});
        String file = spec("FILE_SPEC", name + "File", new String[] {"code", "STRING", "0"}, new String[] {"colour", "STRING"});
        hierarchy(treeName, spec, name + "/sku");
        String ctg = "/cyvaro/ctg_console.jsp";
        post(ctg, "doit", "new_catalog");
        post(ctg, "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", spec);
        // The tree's id is read from the answer to the catalog name step, which lists the trees.
        String ctr = find("<option value='(\\d+)'>" + treeName + "<",
            post(ctg, "doit", "select_string_bean", "sequence", "2", "string_bean", catalogName).body());
        // The match may not cross another radio_ctg_id, so the id is the one nearest before the
        // catalog's name, not the page's first.
        String catalog = find("radio_ctg_id value='(\\d+)'>(?:(?!radio_ctg_id).)*?>" + catalogName + "<",
            post(ctg, "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", ctr).body());
        String map = "/cyvaro/spec_map.jsp";
        post(map, "doit", "new_map_with_type", "sequence", "2", "map_type", "FILE_SPEC_CATALOG_SPEC_MAP");
        post(map, "doit", "select_spec_source", "sequence", "2", "sb_spec_source", file);
        post(map, "doit", "select_spec_destination", "sequence", "4", "sb_spec_destination", spec);
        assertTrue(post(map, "doit", "spec_map", "sequence", "5", "spec_map_id", "-1", "map_name", name + "FileTo" + name,
            "ita_" + node(spec, "sku"), "-1|" + file + "|" + node(file, "code"),
            "ita_" + node(spec, "color"), "-1|" + file + "|" + node(file, "colour")).body().contains("Mapping successfully inserted"));
        return new String[] {spec, file, ctr, catalog};
    }

    /** Makes an item feed (replacing) from a data source into a catalog through a map, in the new import page; returns its go_fetch arguments. */
    String[] itemFeed(String name, String source, String file, String catalog, String map) throws Exception {
        String page = feedSteps(new String[] {"select_selectfeedname", "1", "sb_selectfeedname", name},
            new String[] {"select_selectobjectgroup", "2", "sb_selectobjectgroup", "1"},
            new String[] {"select_selectdatafeedtype", "3", "sb_selectdatafeedtype", "ITEM_FEED"},
            new String[] {"select_selectfeedsemantics", "4", "sb_selectfeedsemantics", "FEED_REPLACE"});
        page = post(FEED, "doit", "select_selectdatasource", "sequence", "5", "sb_selectdatasource", find("value='(\\d+)'>" + source + "<", page)).body();
        post(FEED, "doit", "select_selectcharset", "sequence", "6", "sb_selectcharset", "UTF-8");
        post(FEED, "doit", "select_spec_file", "sequence", "7", "sb_spec_file", file);
        page = post(FEED, "doit", "select_ctg_catalog", "sequence", "8", "sb_ctg_catalog", catalog).body();
        // The map's option is found in the answer to the catalog step.
        page = post(FEED, "doit", "select_selectspecmap", "sequence", "11", "sb_selectspecmap", find("value='(\\d+)'>" + map + "<", page)).body();
        page = post(FEED, "doit", "select_selectuserid", "sequence", "16", "sb_selectuserid", "-1").body();
        assertTrue(page.contains("Successfully added this new entry to the Feed Table"), text(page));
        // The name is put into the pattern as it stands. The result splits into id, quoted name,
        // data source id and job id.
        return find("go_fetch\\((\\d+, \"" + name + "\", \\d+, \\d+)\\)", get(CONSOLE).body()).split(", ");
    }

    /** Uploads a file for a feed, loads it and waits for the load; returns the run's status page as text. */
    String uploadAndLoad(String[] fetch, String fileName, byte[] content) throws Exception {
        upload("/selletec/fetch_process_push_www.jsp", fileName, content, "doit", "upload_file", "feed_id", fetch[0]);
        // The stored path is found in the console by the file name.
        String doc = find("<option value='(/feeds/[^']*" + fileName + ")'", get(CONSOLE).body());
        String scheduled = post("/selletec/load_process.jsp", "feed_id", fetch[0], "job_id", fetch[3], "doc_store_path", doc,
            "params_doc_path", "", "request_id", "-1").body();
        return text(finished(find("sch_id=(\\d+)", scheduled)));
    }

    /** Posts a multipart form with a file "file" of a name and content, and the fields given. */
    String upload(String path, String fileName, byte[] content, String... fields) throws Exception {
        // The boundary differs on each call, and it must not appear in any field or in the
        // content.
        String b = "----imports" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // Fields come in name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // The file part comes last, after all the fields.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(content);
        // The closing boundary ends with "--".
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        return client.send(HttpRequest.newBuilder(URI.create(base() + path)).header("Content-Type", "multipart/form-data; boundary=" + b)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Makes a data source of a kind with its details (ds_ fields) through its page; returns the page's answer. */
    String dataSource(String name, String type, String... details) throws Exception {
        String page = "/selletec/data_source_create.jsp";
        post(page, "doit", "new_source");
        post(page, "doit", "select_selectdatasourcename", "sequence", "1", "sb_selectdatasourcename", name);
        post(page, "doit", "select_selectdatasourcetype", "sequence", "2", "sb_selectdatasourcetype", type);
        // The first four entries are the step's own fields, and the details follow as name/value
        // pairs.
        String[] form = new String[details.length + 4];
        form[0] = "doit";
        form[1] = "select_selectdatasourcedetails";
        form[2] = "sequence";
        form[3] = "3";
        System.arraycopy(details, 0, form, 4, details.length);
        return post(page, form).body();
    }

    /** Posts the steps of the new feed page in turn, each {doit, sequence, field, value}; returns the last answer. */
    String feedSteps(String[]... steps) throws Exception {
        // The new feed form is started over before the steps are posted.
        post(FEED, "doit", "add_new_feed");
        String page = "";
        for (String[] s : steps) page = post(FEED, "doit", s[0], "sequence", s[1], s[2], s[3]).body();
        return page;
    }

    /** Waits for the run of a schedule to end; returns the schedule's status page. */
    String finished(String scheduleId) throws Exception {
        String page = "";
        // There are at most 60 polls, 500 ms apart, so about 30 s. On timeout the last page is
        // returned, so the caller's assertions fail and show it.
        for (int i = 0; i < 60; i++) {
            page = get("/dalbenix/schedule_popup.jsp?sch_id=" + scheduleId).body();
            // The run has ended when the status reads, for example, "Took 3 s Completed", "Error"
            // or "Stopped".
            if (text(page).matches(".*(Took [0-9]+ s (Completed|Error|Stopped)).*")) return page;
            Thread.sleep(500);
        }
        return page;
    }
}
