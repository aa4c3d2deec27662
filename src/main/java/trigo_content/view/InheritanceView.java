package trigo_content.view;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.ContainerTypeEnum;
import austin.util.StringUtils;

import java.util.List;

/** The paths of an inheritance rule, as a list in their order. */
public class InheritanceView {

    /**
     * The paths of a rule at a version, each a catalog or a hierarchy, with below each the names of
     * the given nodes of its kind (ctgNodes below catalogs, otherNodes below hierarchies); editable
     * puts a checkbox del_path (valued the path's sequence) before each path to remove it.
     */
    public static String getHierarchicalViewForRuleVersion(AustinContext ctx, int ruleId, int version, boolean editable, List ctgNodes,
                                                           List otherNodes) throws Exception {
        StringBuffer b = new StringBuffer("<ol>");
        // p[0] is the path's sequence, p[1] its container id, p[2] its container type and p[3] its
        // name. Paths are listed in the order the query returns them.
        for (String[] p : QueryExec.getInhRulePaths(ctx, ruleId, version)) {
            ContainerTypeEnum type = ContainerTypeEnum.getEnumFromDbName(p[2]);
            b.append("<li>").append(editable ? "<input type=checkbox name=del_path value='" + p[0] + "'> " : "")
                .append(type.toString(ctx)).append(" <b>").append(StringUtils.escapeForHTML(StringUtils.checkString(p[3]))).append("</b>");
            // The same node list appears under every path of that kind, whatever that path's
            // container is.
            List nodes = type == ContainerTypeEnum.CATALOG_ENUM ? ctgNodes : otherNodes;
            if (!nodes.isEmpty()) {
                b.append("<ul>");
                for (Object n : nodes) b.append("<li>").append(StringUtils.escapeForHTML(String.valueOf(n))).append("</li>");
                b.append("</ul>");
            }
            b.append("</li>");
        }
        return b.append("</ol>").toString();
    }
}
