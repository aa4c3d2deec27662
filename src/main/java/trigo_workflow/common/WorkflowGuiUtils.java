package trigo_workflow.common;

import austin.context.AustinContext;
import austin.util.StringUtils;

import java.util.Iterator;

import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

/**
 * The script the workflow diagram pages (wfl_gui.js, wfl_step.js) start from: define_steps() tells
 * them each step (name, type, for a collaboration area the number of its entries in it, and the
 * next steps of each exit value).
 */
public class WorkflowGuiUtils {

    public static String getInitStepsFunction(AustinContext ctx, IWorkflow wfl) throws Exception {
        return function(wfl, null);
    }

    /** The steps of the area's workflow, with the number of the area's entries in each. */
    public static String getInitStepsFunction(AustinContext ctx, ICollaborationArea area) throws Exception {
        return function(area.getWorkflow(), area);
    }

    private static String function(IWorkflow wfl, ICollaborationArea area) throws Exception {
        // The whole script is returned even for a null workflow; define_steps then defines no
        // steps.
        StringBuffer b = new StringBuffer("var first_selected_object = null;\nfunction define_steps()\n{\n    wfl_steps = new Array();\n");
        if (wfl != null) {
            for (Iterator it = wfl.getSteps().values().iterator(); it.hasNext(); ) {
                IWorkflowStep s = (IWorkflowStep) it.next();
                // -1 when no area is given, so the page can tell it from an area with 0 entries in
                // the step.
                int count = area == null ? -1 : area.getEntryIdsInStep(s.getName()).size();
                // Names and exit values are escaped for single-quoted JavaScript strings. Step
                // "A", exit "OK" leading to B and C, no area: define_step('A', '<type db>', -1,
                // {'OK': ['B', 'C']});
                b.append("    define_step('").append(StringUtils.escapeForJS(s.getName())).append("', '").append(s.getStepType().db)
                    .append("', ").append(count).append(", {");
                // The flags put a comma only between items, never before the first.
                boolean first = true;
                for (Object ev : s.getExitValues()) {
                    b.append(first ? "" : ", ").append('\'').append(StringUtils.escapeForJS((String) ev)).append("': [");
                    first = false;
                    boolean firstNext = true;
                    for (Object n : s.getNextStepsForExitValue((String) ev)) {
                        b.append(firstNext ? "" : ", ").append('\'').append(StringUtils.escapeForJS((String) n)).append('\'');
                        firstNext = false;
                    }
                    b.append(']');
                }
                b.append("});\n");
            }
        }
        return b.append("}\n").toString();
    }
}
