package trigo_content.controls;

import austin.context.AustinContext;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.util.ArrayList;
import java.util.List;

import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/** A drop-down of the attributes of a spec that hold one value (leaf nodes of at most one occurrence), by path. */
public class SingleValueSpecAttributesCtrl extends SelectInputCtrl {

    /** sorted: the attributes by path, else in the order of the spec. */
    public SingleValueSpecAttributesCtrl(AustinContext ctx, ISpec spec, String name, boolean sorted) {
        super(ctx, name);
        List<String> paths = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (Object o : spec.getNodes()) {
            INode n = (INode) o;
            // This skips the root (it has no parent), nodes with children, and nodes whose maximum
            // occurrence is above 1. Only leaf attributes remain.
            if (n.getParent() == null || !n.getChildren().isEmpty() || n.getMaxOccurrence() > 1) continue;
            paths.add(n.getPath());
            ids.add("" + n.getId());
        }
        setOptions(paths.toArray(new String[0]), ids.toArray(new String[0]));
        // Without sorting, the options keep the order of spec.getNodes().
        setSorted(sorted);
    }
}
