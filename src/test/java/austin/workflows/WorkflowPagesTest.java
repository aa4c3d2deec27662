/*
 * Sets up catalog workflows through the setup pages and walks items through collaboration areas,
 * checking the HTML each page returns. The workflow method builds a workflow with a Review step
 * and finds its id on the console. The tests then view, draw, edit and delete that workflow, or
 * build a spec, a tree, a catalog and an item to send through an area. The setup pages keep the
 * workflow being edited between requests, which the get_from_session calls read back, so the GET
 * that opens new_wfl or edit_wfl must come before the posts that change it. Item screens are
 * driven through the renderer: open remembers the widget type and name of the page just opened,
 * and screen adds them to each post.
 */
package austin.workflows;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Workflows: created with their steps, next steps and diagram, listed, viewed, and deleted; a
 * collaboration area on a catalog: an item checked out, edited in a step, moved on and checked back in,
 * then checked out into a step of that workflow nested in another area's.
 */
class WorkflowPagesTest extends WebTest {

    static final String SETUP = "/talladex/workflow_setup.jsp";
    static final String STEP = "/talladex/workflow_step_setup.jsp";
    static final String CONSOLE = "/talladex/workflow_console.jsp";

    /** A catalog workflow Initial -> Review (DONE -> Success, NEEDS_WORK -> Failure); returns its id. */
    String workflow(String name) throws Exception {
        get(SETUP + "?doit=new_wfl");
        // Creates the workflow, which at this point has no Review step.
        assertTrue(post(SETUP, "doit", "save_wfl", "doit2", "new_wfl", "wfl_name", name, "wfl_desc", "d", "wfl_container_type",
            "CATALOG", "object_group_id", "1").body().contains("Workflow " + name + " created."));
        // Exit values use # and performers use * as separators; the performer *user_1 displays as
        // admin, and the deadline is 2 days.
        assertTrue(post(STEP, "doit", "save_wfl_step", "wfl_name", name, "old_step_name", "", "wfl_step_name", "Review",
            "wfl_step_desc", "check", "wfl_step_type", "GENERAL", "cur_exit_vals_ids", "#DONE#NEEDS_WORK", "cur_exit_vals_names",
            "#DONE#NEEDS_WORK", "cur_performers_ids", "*user_1", "cur_performers_names", "*admin [User]", "deadline_choice",
            "duration_checked", "wfl_step_duration", "2", "wfl_step_deadline_type", "days").body().contains("Step successfully added"));
        // The three colon lists line up by position: Initial's SUCCESS goes to Review, Review's
        // DONE goes to Success, and NEEDS_WORK goes to Failure; each list opens with a colon, and
        // a * marks a step name.
        assertTrue(post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_name", name, "wfl_desc", "d", "wfl_container_type",
            "CATALOG", "object_group_id", "1", "cur_steps", ":Initial:Review:Review", "cur_exit_vals", ":SUCCESS:DONE:NEEDS_WORK",
            "cur_exit_val_next_step_names", ":*Review:*Success:*Failure").body().contains("Workflow " + name + " saved."));
        // The tempered group stops at the next radio_wfl_id, so the id taken is the radio closest
        // before the name rather than an earlier one.
        Matcher m = Pattern.compile("radio_wfl_id value='(\\d+)'(?:(?!radio_wfl_id).)*?" + name, Pattern.DOTALL).matcher(get(CONSOLE).body());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void workflowIsSetUpViewedAsListAndGraphAndDeleted() throws Exception {
        login();
        String id = workflow("Wfl A");
        // Tags turn into spaces and runs of whitespace collapse, so the step table reads as one
        // line of words.
        String view = get(SETUP + "?doit=view_wfl&wfl_id=" + id).body().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
        assertTrue(view.contains("Review General DONE Success NEEDS_WORK Failure"), view);
        String step = get(STEP + "?doit=view_wfl_step&wfl_id=" + id + "&wfl_name=Wfl+A&wfl_step_name=Review").body();
        // The duration of 2 comes back as 2.0.
        assertTrue(step.contains("admin") && step.contains("NEEDS_WORK") && step.contains("value='2.0'"), step);

        get(SETUP + "?doit=edit_wfl&wfl_id=" + id);
        // The diagram HTML is saved against the workflow opened by the GET above, and the save
        // that follows stores it.
        post("/talladex/edit_gui.jsp", "doit", "save_wfl", "wfl_html", "<table id=big_table><tr><td stepname='Review'></td></tr></table>");
        post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_id", id, "wfl_name", "Wfl A", "wfl_container_type", "CATALOG");
        String gui = get("/talladex/edit_gui.jsp?doit=edit_wfl").body();
        // The reloaded diagram keeps the step cell and defines Review with its exits.
        assertTrue(gui.contains("stepname='Review'") && gui.contains("define_step('Review', 'GENERAL', -1, {'DONE': ['Success']"), gui);

        // Removes the step from the workflow held between requests; the next save writes that
        // change.
        post(SETUP, "doit", "delete_step", "doit2", "get_from_session", "cb_wfl_step", "Review");
        post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_id", id, "wfl_name", "Wfl A", "wfl_container_type", "CATALOG");
        assertFalse(get(SETUP + "?doit=view_wfl&wfl_id=" + id).body().contains(">Review<"));
        assertTrue(post(CONSOLE, "doit", "delete_wfl", "radio_wfl_id", id).body().contains("Workflow has been deleted successfully"));
        assertFalse(get(CONSOLE).body().contains("Wfl A"));
    }

    @Test
    void unsavedStepsGiveTheSetupScriptNamesItCanRun() throws Exception {
        login();
        get(SETUP + "?doit=new_wfl");
        // The step is saved while the new workflow still has no name and has never been stored.
        post(STEP, "doit", "save_wfl_step", "wfl_name", "", "old_step_name", "", "wfl_step_name", "Check", "wfl_step_type", "GENERAL",
            "cur_exit_vals_ids", "#OK", "cur_exit_vals_names", "#OK", "deadline_choice", "none_checked");
        String page = get(SETUP + "?doit=get_from_session").body();
        // Even for an unsaved step, the generated script functions are numbered from 0, and no
        // name carries -1.
        assertTrue(page.contains("Check") && page.contains("function add_next_step_0_"), page);
        assertFalse(page.contains("_-1"), page);
    }

    private static final String TREE = "/cyvaro/spec_tree.jsp";
    private static final String CTG_CONSOLE = "/cyvaro/ctg_console.jsp";
    private static final String RENDERER = "/veltero/renderer.jsp";
    /**
     * The type and name of the widget last opened; open sets them and screen reads them.
     */
    private String widget;
    private String widgetName;

    /**
     * Returns the page unchanged so the call can wrap a request.
     */
    private String open(String page) {
        widget = find("name=type value='([^']+)'", page);
        widgetName = find("name=name value='([^']+)'", page);
        return page;
    }

    /**
     * Puts the type and name pairs ahead of the form; for example, screen("edit_entry", "7") posts
     * type, the widget, name, its name, edit_entry and 7.
     */
    private String screen(String... form) throws Exception {
        String[] all = new String[form.length + 4];
        all[0] = "type";
        all[1] = widget;
        all[2] = "name";
        all[3] = widgetName;
        System.arraycopy(form, 0, all, 4, form.length);
        return post(RENDERER, all).body();
    }

    @Test
    void itemGoesThroughTheAreaAndBackWithItsEdits() throws Exception {
        login();
        // Builds a primary spec named Cap whose nodes the later pages list as Cap/sku and a second
        // field.
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", "Cap");
        post(TREE, "doit", "new_node", "node_path", "Cap", "spec_form", "1", "detail_path", "Cap");
        post(TREE, "doit", "new_node", "node_path", "Cap", "spec_form", "1", "detail_path", "Cap/New_Node", "node_name", "sku");
        post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", "Cap/New_Node", "node_name", "color", "spec_name", "Cap");
        String spec = find("value='(\\d+)'>Cap<", get("/cyvaro/view_spec.jsp").body());
        // The tree wizard's first four choices are posted with sequence 1 to 4; the last answer
        // lists the spec's attributes for step 5.
        String[][] steps = {{"select_string_bean", "string_bean", "CapStyles"}, {"select_yes_no_inheritance", "sb_yes_no_inheritance", "N"},
            {"select_spec_PrimaryKey", "sb_spec_PrimaryKey", spec}, {"select_attribute_display_attribute", "sb_attribute_display_attribute", "-1"}};
        String step = "";
        for (int i = 0; i < steps.length; i++) {
            step = post("/cyvaro/ctr_create.jsp", "doit", steps[i][0], "sequence", "" + (i + 1), steps[i][1], steps[i][2]).body();
        }
        // Step 5 takes the Cap/sku option from that last page as the path attribute.
        post("/cyvaro/ctr_create.jsp", "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute",
            find("<option value='(\\d+)'>Cap/sku", step));
        post("/cyvaro/ctr_create.jsp", "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", "CATEGORY_TREE");
        post("/cyvaro/ctr_create.jsp", "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1");
        post(CTG_CONSOLE, "doit", "new_catalog");
        post(CTG_CONSOLE, "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", spec);
        // The tree id is read from the CapStyles option on the answer to the catalog wizard's step
        // 2.
        String ctr = find("<option value='(\\d+)'>CapStyles<", post(CTG_CONSOLE, "doit", "select_string_bean", "sequence", "2", "string_bean", "Caps").body());
        String made = post(CTG_CONSOLE, "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", ctr).body();
        String ctg = find("radio_ctg_id value='(\\d+)'>(?:(?!radio_ctg_id).)*?>Caps<", made);
        // category_id -3, the Unassigned node seen in the browse test, with count 1 asks for a
        // single new item.
        String entry = open(post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", ctg, "category_tree_id", ctr,
            "category_id", "-3", "count", "1").body());
        String sku = find("name='node_(\\d+)'", entry);
        // Searches from 10 characters past the start of the sku field, so the next node_ field
        // found is the other one, which is used as color.
        String color = find("name='node_(\\d+)'", entry.substring(entry.indexOf("name='node_" + sku + "'") + 10));
        // the spec has no primary key attribute: an item's key is its id
        String item = find("(\\d+)\\W* was added", screen("de_action", "save", "node_" + sku, "C-1", "node_" + color, "red"));

        // Reuses workflow and adds an APPROVAL step; the save then routes Review's DONE to
        // Approve, APPROVED to Success, and REJECTED back to Review.
        String wfl = workflow("Caps flow");
        get(SETUP + "?doit=edit_wfl&wfl_id=" + wfl);
        post(STEP, "doit", "save_wfl_step", "wfl_name", "Caps flow", "old_step_name", "", "wfl_step_name", "Approve", "wfl_step_type",
            "APPROVAL", "cur_exit_vals_ids", "#APPROVED#REJECTED", "cur_exit_vals_names", "#APPROVED#REJECTED", "deadline_choice", "none_checked");
        assertTrue(post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_id", wfl, "wfl_name", "Caps flow", "wfl_container_type", "CATALOG",
            "cur_steps", ":Initial:Review:Approve:Approve", "cur_exit_vals", ":SUCCESS:DONE:APPROVED:REJECTED", "cur_exit_val_next_step_names",
            ":*Review:*Approve:*Success:*Review").body().contains("saved."));
        String setup = "/talladex/collaboration_area_setup.jsp";
        // The area runs this workflow on the catalog with admin as the performer.
        assertTrue(post(setup, "doit", "save_col_area", "col_area_name", "CapWork", "col_area_desc", "d", "col_area_wfl", wfl,
            "col_area_container", ctg, "cur_performers_ids", "*user_1", "cur_performers_names", "*admin [User]", "object_group_id", "1",
            "deadline_choice", "none_checked").body().contains("Collaboration Area successfully added."));
        // Takes the first area id the console lists.
        String ca = find("radio_coa_id value='(\\d+)'", post("/talladex/collaboration_console.jsp", "doit", "ca_display_choice").body());
        String edit = get(setup + "?doit=edit_col_area&col_area_id=" + ca).body();
        assertTrue(edit.contains("Edit Collaboration Area") && edit.contains("name=col_area_desc"), edit);

        // Checking the item out at Initial brings it into the area, where it leaves Initial for
        // Review and gets its own entry id.
        open(get("/cyvaro/item_workflow_step.jsp?col_area_id=" + ca + "&step_path=Initial").body());
        assertTrue(screen("pks", item, "checkout", "1").contains("Item " + item + " checked out."));
        String review = screen("open_step", ca + "|Review");
        String id = find("name=entry_id value='(\\d+)'", review);
        assertTrue(screen("edit_entry", id).contains("name=node_" + color));
        // save_entry sets color to blue on the area's entry.
        assertTrue(screen("save_entry", "1", "node_" + color, "blue").contains("saved."));
        // A post with entry_id and exit_value moves the entry on, after which Review shows no
        // entries.
        assertTrue(screen("entry_id", id, "exit_value", "DONE", "comment", "fine").contains("Entry moved by DONE."));
        assertTrue(screen("open_step", ca + "|Review").contains("No entries in this step."));
        String history = get("/talladex/col_area_item_differences.jsp?doit=view_diffs&src_catalog_id=" + ctg + "&col_area_id=" + ca
            + "&src_item_id=" + item + "&col_area_item_id=" + id).body().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
        // The history lists each step event and shows both the new and the old color.
        assertTrue(history.contains("Initial admin EXITED SUCCESS") && history.contains("Review admin MODIFIED")
            && history.contains("Review admin EXITED DONE fine") && history.contains("Approve admin ENTERED") && history.contains("blue red"), history);
        assertTrue(screen("open_step", ca + "|Approve", "entry_id", id, "exit_value", "APPROVED").contains("Approve"));
        // APPROVED leads to Success, after which the catalog item below must hold blue.
        assertTrue(screen("entry_id", id, "exit_value", "APPROVED").contains("Entry moved by APPROVED."));

        assertTrue(get("/cyvaro/item_data_entry.jsp?doit=modify_item_in_data_entry&catalog_id=" + ctg + "&item_id=" + item
            + "&version_id=999999999").body().contains("value='blue'"));

        // an area whose workflow nests Caps flow: the step of the nested workflow the entry waits in offers its exit values
        get(SETUP + "?doit=new_wfl");
        // Caps outer starts out empty, and import_wfl adds Caps flow to it as a nested step.
        post(SETUP, "doit", "save_wfl", "doit2", "new_wfl", "wfl_name", "Caps outer", "wfl_container_type", "CATALOG", "object_group_id", "1");
        assertTrue(post(SETUP, "doit", "import_wfl", "wfl_import_id", wfl).body().contains("added as the nested workflow step Caps flow."));
        // Routes Initial into the nested step, and that step's SUCCESS and FAILURE outcomes to the
        // end steps.
        assertTrue(post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_name", "Caps outer", "wfl_container_type", "CATALOG", "cur_steps",
            ":Initial:Caps flow:Caps flow", "cur_exit_vals", ":SUCCESS:SUCCESS:FAILURE", "cur_exit_val_next_step_names", ":*Caps flow:*Success:*Failure")
            .body().contains("saved."));
        // The area's workflow id is found by name on the console with the same tempered pattern
        // that workflow uses.
        post(setup, "doit", "save_col_area", "col_area_name", "CapNest", "col_area_desc", "d", "col_area_wfl", find("radio_wfl_id value='(\\d+)'"
            + "(?:(?!radio_wfl_id).)*?Caps outer", get(CONSOLE).body()), "col_area_container", ctg, "cur_performers_ids", "*user_1",
            "cur_performers_names", "*admin [User]", "object_group_id", "1", "deadline_choice", "none_checked");
        String nest = find("radio_coa_id value='(\\d+)'(?:(?!radio_coa_id).)*?CapNest", post("/talladex/collaboration_console.jsp", "doit",
            "ca_display_choice").body());
        open(get("/cyvaro/item_workflow_step.jsp?col_area_id=" + nest + "&step_path=Initial").body());
        assertTrue(screen("pks", item, "checkout", "1").contains("Item " + item + " checked out."));
        // step_path joins the outer step and the inner step with a slash.
        String nested = get("/cyvaro/item_workflow_step.jsp?col_area_id=" + nest + "&step_path=Caps+flow/Review").body();
        assertTrue(nested.contains("name=entry_id") && nested.contains("name=exit_value value='DONE'"), nested);
    }
}
