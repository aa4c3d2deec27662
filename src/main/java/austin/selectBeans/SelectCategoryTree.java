/*
 * Offers the company's hierarchies as an HTML select and stores the one posted in a
 * CategoryTreeBean. The list comes from QueryExec.getHierarchiesAccessible. It is limited by the
 * object groups of the security object, unless that object is null or the user is an
 * administrator. renderSelect then filters the list by the optional source bean, the catalog bean
 * and the collaboration-area flag. setValue turns the posted id back into a tree through the
 * catalog manager.
 */
package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.DelimitedStringTools;
import austin.util.StringUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import trigo_content.interfaces.ICategoryTree;

/**
 * A step choosing a hierarchy of the company: one the user may work on in the object groups of the
 * security object (getSelectBeanSecurityObject of an action), all of them for an administrator. A
 * step choosing the destination of a map leaves out the hierarchy chosen as its source; a step
 * given a catalog bean offers only the hierarchies of the catalog chosen there.
 */
public class SelectCategoryTree extends SelectBean {

    /**
     * Its type names the step: it feeds the title, the select bean string and the parameter name.
     */
    private final CategoryTreeBean treeBean;
    /**
     * Hierarchy chosen as the source of a map; when it is set, its id is left out of the options.
     */
    private final CategoryTreeBean other;
    private final Object securityObject;
    /**
     * Set only by the catalog constructor; when it holds a catalog, only that catalog's trees are
     * offered.
     */
    private CatalogBean catalogBean;
    /**
     * False by default, so collaboration areas are left out until the setter is called.
     */
    private boolean collaborationAreaIncluded;

    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean treeBean, Object securityObject) {
        this(ctx, treeBean, (CategoryTreeBean) null, securityObject);
    }

    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean treeBean, CategoryTreeBean other, Object securityObject) {
        // A type of Hierarchy gives the title Hierarchy; any other type, say Sales, gives Sales
        // Hierarchy.
        super(ctx, treeBean, "Hierarchy".equals(treeBean.getType()) ? "Hierarchy" : treeBean.getType() + " Hierarchy");
        this.treeBean = treeBean;
        this.other = other;
        this.securityObject = securityObject;
    }

    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean treeBean, CatalogBean catalogBean, Object securityObject) {
        this(ctx, treeBean, (CategoryTreeBean) null, securityObject);
        // Assigned after the delegating constructor, since that chain sets no catalog.
        this.catalogBean = catalogBean;
    }

    /** Whether hierarchies that are collaboration areas are offered too. */
    public void setCollaborationAreaIncluded(boolean included) {
        collaborationAreaIncluded = included;
    }

    private String key() {
        // Type Sales Item gives sales_item, so the select bean string is
        // select_category_tree_sales_item and the parameter is sb_category_tree_sales_item.
        return treeBean.getType().toLowerCase().replace(' ', '_');
    }

    public String getSelectBeanString() {
        return "select_category_tree_" + key();
    }

    protected String getParamName() {
        return "sb_category_tree_" + key();
    }

    public boolean isSelected() {
        // A held tree with a negative id counts as not chosen.
        return treeBean.isSet() && treeBean.getBean().getId() >= 0;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        // An id below zero empties the bean instead of looking up a tree.
        treeBean.setBean(id < 0 ? null : ctx.getCatalogMgr().getCategoryTreeById(id));
    }

    protected String describe() {
        return treeBean.getBean().getName();
    }

    public String renderSelect() throws Exception {
        String groups = securityObject instanceof Collection ? DelimitedStringTools.arrayListToDelim((Collection) securityObject, ",") : "";
        // A null security object or an administrator gets every hierarchy; groups are joined with
        // commas only when the object is a collection.
        boolean all = securityObject == null || ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();
        // An empty group list is sent as -1 instead of an empty string.
        String[][] trees = QueryExec.getHierarchiesAccessible(ctx, ctx.getCompanyId(), groups.length() == 0 ? "-1" : groups, all);
        int chosen = isSelected() ? treeBean.getBean().getId() : -1;
        ICategoryTree left = other != null && other.isSet() ? other.getBean() : null;
        Set<String> ofCatalog = null;
        if (catalogBean != null && catalogBean.isSet()) {
            ofCatalog = new HashSet<String>();
            // Ids are kept as strings so they can be matched against the first column of the query
            // rows.
            for (Object t : catalogBean.getBean().getCategoryTreeList()) ofCatalog.add("" + ((ICategoryTree) t).getId());
        }
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (String[] t : trees) {
            // Each row holds the id in column 0 and the shown name in column 2.
            if (left != null && t[0].equals("" + left.getId())) continue;
            if (ofCatalog != null && !ofCatalog.contains(t[0])) continue;
            // Every remaining tree is loaded by id to test it, so the query's ids must parse as
            // integers.
            if (!collaborationAreaIncluded && ctx.getCatalogMgr().getCategoryTreeById(Integer.parseInt(t[0])).isCollaborationArea()) continue;
            // An option is marked selected when its id string equals the chosen id, for example
            // "12" for tree 12; with nothing chosen, -1 matches no row.
            b.append("<option value='").append(t[0]).append("'").append(t[0].equals("" + chosen) ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(t[2])).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
