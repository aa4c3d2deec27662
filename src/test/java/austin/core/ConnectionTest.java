/*
 * Builds a spec "Pool" with one attribute "code" and a category tree on it through the page steps,
 * then reads the tree's id from the catalog explorer's module list. It then runs 200 rounds that
 * each clear the client's cookies, log in anew and fetch one of four server pages, checking that
 * the answer opens with its expected tag. Last, a fresh session must still log in and reach the
 * home page. The cookie store is shared with WebTest's client, so clearing it is what makes each
 * round a new session.
 */
package austin.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import austin.WebTest;

import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The database connections a request took are given back when it ends, even where the page does not free them. */
class ConnectionTest extends WebTest {

    @Test
    void twoHundredSessionsOfTheServerPagesLeaveTheProgramAnswering() throws Exception {
        login();
        String spec = "/cyvaro/spec_tree.jsp", create = "/cyvaro/ctr_create.jsp";
        // The spec steps follow the page's sequence numbers in order: start a new spec, pick its
        // type, name it, add a node, then save that node as Pool/New_Node renamed to "code".
        post(spec, "doit", "new");
        post(spec, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(spec, "doit", "select_selectspecname", "sequence", "2", "spec_name", "Pool");
        post(spec, "doit", "new_node", "node_path", "Pool", "spec_form", "1", "detail_path", "Pool");
        post(spec, "doit", "save_spec", "spec_form", "1", "detail_path", "Pool/New_Node", "node_name", "code", "node_path", "Pool/New_Node");
        post(create, "doit", "select_string_bean", "sequence", "1", "string_bean", "Pool");
        post(create, "doit", "select_yes_no_inheritance", "sequence", "2", "sb_yes_no_inheritance", "N");
        // The spec's id is read from view_spec.jsp and sent as the tree's primary key spec. The
        // page that answers lists the spec's attribute paths, from which the id of Pool/code is
        // taken for use as both display and path attribute.
        String node = find("<option value='(\\d+)'>Pool/code<", post(create, "doit", "select_spec_PrimaryKey", "sequence", "3",
            "sb_spec_PrimaryKey", find("value='(\\d+)'>Pool<", get("/cyvaro/view_spec.jsp").body())).body());
        post(create, "doit", "select_attribute_display_attribute", "sequence", "4", "sb_attribute_display_attribute", node);
        post(create, "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute", node);
        post(create, "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", "CATEGORY_TREE");
        post(create, "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1");
        // The tree id is pulled from the module list's entry for CategoryTreeExplorer::Pool, whose
        // ctgId is -1, so that hierarchyBrowser.jsp can be asked about this tree.
        String tree = find("\"CategoryTreeExplorer::Pool\":\\{\"ctgId\":-1,\"ctrId\":(\\d+)",
            get("/trigo_content/catalogExplorerServer.jsp?ctgExplorerId=1&verId=999999999&doit=MODULES").body());
        // as their page scripts ask them (AttributePicker.js, AttributeGroup.js, HierarchyListView.js); each answer is one a query gave
        String[][] pages = {{"/cyvaro/specExplorerServer.jsp?doit=SEARCH&specSearchStr=a&start=0&maxResults=10", "<specs start=\"0\""},
            {"/beldatra/attributeSelectionServer.jsp?doit=SEARCH&isSpecOnly=false&browseMaxResults=25&listMaxResults=25&start=0&searchSelection="
                + URLEncoder.encode("<attributeSelection type='dynamic' specOnly='false'><specName>*</specName><nodeName>*</nodeName>"
                + "</attributeSelection>", StandardCharsets.UTF_8), "<nodes start=\"0\""},
            {"/cyvaro/attributeGroupServer.jsp?doit=SPEC_LIST&attr_group_id=1&spec_start=0&spec_max_res=20&node_start=0&node_max_res=50",
                "<specList start=\"0\""},
            {"/cyvaro/hierarchyBrowser.jsp?count=20&start=0&ctrId=" + tree + "&catId=-1&ctgId=-1&verId=999999999&selId=-1&fruitful=false",
                "<results start=\"0\""}};
        // i % pages.length cycles the four pages, so each is fetched 50 times; for example, i = 6
        // gives pages[2], the attribute group spec list.
        for (int i = 0; i < 200; i++) {
            ((CookieManager) client.cookieHandler().get()).getCookieStore().removeAll();
            login();
            String answer = get(pages[i % pages.length][0]).body();
            // The answer is the failure message, so a page that answers wrongly shows what came
            // back.
            assertTrue(answer.contains(pages[i % pages.length][1]), answer);
        }
        ((CookieManager) client.cookieHandler().get()).getCookieStore().removeAll();
        // After the 200 sessions, a new session must still reach the main frame and the home page.
        assertTrue(login().contains("/utils/trigoMain.jsp"));
        assertTrue(get("/my_home.jsp").body().contains("Get started by clicking on the 'Add New Page' button."));
    }
}
