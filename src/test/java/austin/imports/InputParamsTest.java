/*
 * Checks the input parameter editor. A script input spec with a string 'area' and an integer
 * 'limit' is made, and a new parameters document named East is started in a folder. Its form shows
 * a field for each attribute, keyed ita_ plus the node id. Values are saved, and when the document
 * is reopened by its path they come back filled in.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The input parameters of a script: a document of values for the attributes of a spec, named, saved and edited. */
class InputParamsTest extends ImportsWebTest {

    @Test
    void parametersAreNamedSavedAndEdited() throws Exception {
        login();
        String spec = spec("SCRIPT_INPUT_SPEC", "Region", new String[] {"area", "STRING", "0"}, new String[] {"limit", "INTEGER"});
        String area = node(spec, "area");
        String page = "/administration/edit_input_params.jsp";
        String dir = "/params/TRIGO_APP/report.js/";
        // The new step must first ask for the document's name.
        assertTrue(post(page, "doit", "new", "input_spec_id", spec, "params_doc_path", dir).body().contains("name='sel_params_doc_name'"));
        String form = post(page, "doit", "select_sel_params_doc_name", "sequence", "1", "sel_params_doc_name", "East", "input_spec_id", spec).body();
        assertTrue(form.contains("name='ita_" + area + "'") && form.contains("limit"), text(form));
        assertTrue(post(page, "doit", "save", "input_spec_id", spec, "ita_" + area, "North-East", "ita_" + node(spec, "limit"), "20").body()
            .contains("Values successfully saved."));
        // The document's path is the folder plus the chosen name, East.
        String edit = post(page, "doit", "edit", "input_spec_id", spec, "params_doc_path", dir + "East").body();
        assertTrue(edit.contains("value='North-East'") && edit.contains("value='20'"), text(edit));
    }
}
