package trigo_content.common;

import austin.context.AustinContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/** Helpers of the views of containers. */
public class CtgViewUtils {

    /** The nodes with each grouping node (one with children) replaced by the leaves below it, in order, each once. */
    public static ArrayList splitNodes(List nodes) {
        // The LinkedHashSet keeps first-seen order and drops a leaf reached twice, as when both a
        // group and one of its leaves are given.
        Set<INode> leaves = new LinkedHashSet<INode>();
        for (Object o : nodes) addLeaves((INode) o, leaves);
        return new ArrayList<INode>(leaves);
    }

    private static void addLeaves(INode node, Set<INode> leaves) {
        // A node without children is kept as it is; a grouping node gives only leaves, never
        // itself.
        if (node.getChildren().isEmpty()) {
            leaves.add(node);
            return;
        }
        for (Object c : node.getChildren()) addLeaves((INode) c, leaves);
    }

    /**
     * The options of a list of the attributes of a container's spec: {String[] texts, String[]
     * values}; grouping nodes too if withGrouping, the text a node's path if pathText (else its
     * name), the value its path if pathValue (else its id).
     */
    public static Object[][] getSelectOptionsTextValues(AustinContext ctx, IContainer container, boolean withGrouping, boolean pathText,
            boolean pathValue) {
        List<String> texts = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        ISpec spec = container.getSpec();
        if (spec != null) {
            for (Object o : spec.getNodes()) {
                INode n = (INode) o;
                // The root is always skipped; grouping nodes are skipped unless asked for.
                if (n.getParent() == null || (!withGrouping && !n.getChildren().isEmpty())) continue;
                texts.add(pathText ? n.getPath() : n.getName());
                values.add(pathValue ? n.getPath() : String.valueOf(n.getId()));
            }
        }
        // The two arrays are parallel: the same index is the same node. With no spec, both are
        // empty.
        return new Object[][] {texts.toArray(new String[0]), values.toArray(new String[0])};
    }
}
