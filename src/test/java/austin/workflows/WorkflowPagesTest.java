package austin.workflows;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Workflows: created with their steps, next steps and diagram, listed, viewed, and deleted. */
class WorkflowPagesTest extends WebTest {

    static final String SETUP = "/talladex/workflow_setup.jsp";
    static final String STEP = "/talladex/workflow_step_setup.jsp";
    static final String CONSOLE = "/talladex/workflow_console.jsp";

    /** A catalog workflow Initial -> Review (DONE -> Success, NEEDS_WORK -> Failure); returns its id. */
    String workflow(String name) throws Exception {
        get(SETUP + "?doit=new_wfl");
        assertTrue(post(SETUP, "doit", "save_wfl", "doit2", "new_wfl", "wfl_name", name, "wfl_desc", "d", "wfl_container_type",
            "CATALOG", "object_group_id", "1").body().contains("Workflow " + name + " created."));
        assertTrue(post(STEP, "doit", "save_wfl_step", "wfl_name", name, "old_step_name", "", "wfl_step_name", "Review",
            "wfl_step_desc", "check", "wfl_step_type", "GENERAL", "cur_exit_vals_ids", "#DONE#NEEDS_WORK", "cur_exit_vals_names",
            "#DONE#NEEDS_WORK", "cur_performers_ids", "*user_1", "cur_performers_names", "*admin [User]", "deadline_choice",
            "duration_checked", "wfl_step_duration", "2", "wfl_step_deadline_type", "days").body().contains("Step successfully added"));
        assertTrue(post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_name", name, "wfl_desc", "d", "wfl_container_type",
            "CATALOG", "object_group_id", "1", "cur_steps", ":Initial:Review:Review", "cur_exit_vals", ":SUCCESS:DONE:NEEDS_WORK",
            "cur_exit_val_next_step_names", ":*Review:*Success:*Failure").body().contains("Workflow " + name + " saved."));
        Matcher m = Pattern.compile("radio_wfl_id value='(\\d+)'[^>]*>.*?" + name, Pattern.DOTALL).matcher(get(CONSOLE).body());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void workflowIsSetUpViewedAsListAndGraphAndDeleted() throws Exception {
        login();
        String id = workflow("Wfl A");
        String view = get(SETUP + "?doit=view_wfl&wfl_id=" + id).body().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
        assertTrue(view.contains("Review General DONE Success NEEDS_WORK Failure"), view);
        String step = get(STEP + "?doit=view_wfl_step&wfl_id=" + id + "&wfl_name=Wfl+A&wfl_step_name=Review").body();
        assertTrue(step.contains("admin") && step.contains("NEEDS_WORK") && step.contains("value='2.0'"), step);

        get(SETUP + "?doit=edit_wfl&wfl_id=" + id);
        post("/talladex/edit_gui.jsp", "doit", "save_wfl", "wfl_html", "<table id=big_table><tr><td stepname='Review'></td></tr></table>");
        post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_id", id, "wfl_name", "Wfl A");
        String gui = get("/talladex/edit_gui.jsp?doit=edit_wfl").body();
        assertTrue(gui.contains("stepname='Review'") && gui.contains("define_step('Review', 'GENERAL', -1, {'DONE': ['Success']"), gui);

        post(SETUP, "doit", "delete_step", "doit2", "get_from_session", "cb_wfl_step", "Review");
        post(SETUP, "doit", "save_wfl", "doit2", "edit_wfl", "wfl_id", id, "wfl_name", "Wfl A");
        assertFalse(get(SETUP + "?doit=view_wfl&wfl_id=" + id).body().contains(">Review<"));
        assertTrue(post(CONSOLE, "doit", "delete_wfl", "radio_wfl_id", id).body().contains("Workflow has been deleted successfully"));
        assertFalse(get(CONSOLE).body().contains("Wfl A"));
    }
}
