/*
 * Checks the left navigation pane: which windows it keeps, in what order and folded or not, and
 * the spec explorer server's search and child listing. Windows are saved with leftPaneWindows as
 * groups of id, moniker, maximized and state fields, and the pane page then rebuilds them as
 * createWindow calls.
 */
package austin.utils;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The left pane: the windows it keeps, and the spec explorer's server. */
class LeftPaneTest extends WebTest {

    @Test
    void windowsComeBackInTheirOrderAndFolding() throws Exception {
        login();
        // Id -1 marks both windows as new, and the reply holds the ids given to them, separated by
        // whitespace.
        String ids = post("/modules/leftPaneWindows", "id", "-1", "moniker", "Alerts", "maximized", "Y", "state", "",
            "id", "-1", "moniker", "Bookmarks", "maximized", "Y", "state", "").body();
        String[] kept = ids.trim().split("\\s+");
        // kept[1] is the id given to Bookmarks, now saved with maximized N; Alerts is left out,
        // and the assertion below expects it gone.
        post("/modules/leftPaneWindows", "id", kept[1], "moniker", "Bookmarks", "maximized", "N", "state", "",
            "id", "-1", "moniker", "Last Visited", "maximized", "Y", "state", "");
        String pane = get("/cyvaro/ctg_left_nav_pane.jsp").body();
        int bookmarks = pane.indexOf("createWindow(\"Bookmarks\", false, false, ");
        // The assertion checks that Bookmarks precedes Last Visited in the pane, in the order they
        // were posted, and that Alerts no longer appears.
        int lastVisited = pane.indexOf("createWindow(\"Last Visited\", false, true, ");
        assertTrue(bookmarks > 0 && lastVisited > bookmarks && !pane.contains("createWindow(\"Alerts\""), pane);
    }

    @Test
    void specExplorerFindsASpecAndItsNodes() throws Exception {
        login();
        String tree = "/cyvaro/spec_tree.jsp";
        // Builds a spec named Shirt with one leaf node, color, through the same wizard steps that
        // SpecPagesTest uses.
        post(tree, "doit", "new");
        post(tree, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(tree, "doit", "select_selectspecname", "sequence", "2", "spec_name", "Shirt");
        post(tree, "doit", "new_node", "node_path", "Shirt", "spec_form", "1", "detail_path", "Shirt");
        post(tree, "doit", "save_spec", "spec_form", "1", "detail_path", "Shirt/New_Node", "node_name", "color");
        // The search "sh*" with no node search finds the spec Shirt, and the reply is XML carrying
        // its id.
        String found = post("/cyvaro/specExplorerServer.jsp", "doit", "SEARCH", "specSearchStr", "sh*", "nodeSearchStr", "",
            "start", "0", "maxResults", "20").body();
        String specId = find("<spec id=\"(\\d+)\" rootNodeId=\"\\d+\" name=\"Shirt\">", found);
        // The (?s) flag lets the dots match across lines, so the color leaf may appear anywhere in
        // the reply.
        assertTrue(post("/cyvaro/specExplorerServer.jsp", "doit", "GET_CHILDREN", "specId", specId, "nodeId", "rootNode").body()
            .matches("(?s).*<node id=\"\\d+\" specId=\"" + specId + "\" type=\"LEAF\">color</node>.*"));
    }
}
