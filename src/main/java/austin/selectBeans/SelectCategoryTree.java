package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import trigo_content.interfaces.ICategoryTree;

/**
 * The step choosing a hierarchy among those the user may use (the object groups given): those of
 * a catalog when one is given, else all of the company's.
 */
public class SelectCategoryTree extends SelectBean {

    private final CategoryTreeBean tree;
    private final CatalogBean catalog;
    private final Object objectGroups;
    private boolean collaborationAreaIncluded;

    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean tree, Object objectGroups) {
        this(ctx, tree, null, objectGroups);
    }

    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean tree, CatalogBean catalog, Object objectGroups) {
        super(ctx, tree, "Hierarchy");
        this.tree = tree;
        this.catalog = catalog;
        this.objectGroups = objectGroups;
    }

    /** Whether hierarchies that are collaboration areas are offered too. */
    public void setCollaborationAreaIncluded(boolean included) {
        collaborationAreaIncluded = included;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        if (id > 0) tree.setBean(ctx.getCatalogMgr().getCategoryTreeById(id));
    }

    protected String describe() {
        return tree.getName();
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        int n = 0;
        if (catalog != null && catalog.isSet()) {
            for (Iterator it = catalog.getBean().getCategoryTreeList().iterator(); it.hasNext(); n++) {
                ICategoryTree t = (ICategoryTree) it.next();
                option(b, t.getId(), t.getName());
            }
        } else {
            String groups = objectGroups instanceof Set ? String.join(",", toStrings((Set) objectGroups)) : "-1";
            boolean admin = ctx.getSecurityContext().isAdmin();
            for (String[] row : QueryExec.getHierarchiesAccessible(ctx, ctx.getCompanyId(), groups, admin)) {
                ICategoryTree t = ctx.getCatalogMgr().getCategoryTreeById(Integer.parseInt(row[0]));
                if (t.isCollaborationArea() && !collaborationAreaIncluded) continue;
                option(b, t.getId(), t.getName());
                n++;
            }
        }
        if (n == 0) return "There is no hierarchy to choose.";
        return b.append("</select>").toString();
    }

    private void option(StringBuffer b, int id, String name) {
        b.append("<option value='").append(id).append("'").append(tree.isSet() && tree.getTree().getId() == id ? " selected" : "")
            .append(">").append(StringUtils.escapeForHTML(name)).append("</option>");
    }

    private static ArrayList<String> toStrings(Set groups) {
        ArrayList<String> list = new ArrayList<String>();
        for (Object g : groups) list.add(String.valueOf(g));
        return list;
    }
}
