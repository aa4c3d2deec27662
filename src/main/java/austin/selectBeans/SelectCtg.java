package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.DelimitedStringTools;
import austin.util.StringUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A step choosing a catalog of the company: one in the object groups of the security object
 * (getSelectBeanSecurityObject of an action), all of them for an administrator or when the object
 * is not a collection of groups; lookup tables only when included.
 */
public class SelectCtg extends SelectBean {

    private final CatalogBean catalogBean;
    private final Object securityObject;
    private final Set<Integer> hidden = new HashSet<Integer>();
    private boolean lkpIncluded;
    private boolean collaborationAreaIncluded;

    public SelectCtg(AustinContext ctx, CatalogBean catalogBean, Object securityObject) {
        // The title is "Catalog" for the plain type, otherwise the type ahead of it, e.g. "Source
        // Catalog".
        super(ctx, catalogBean, "Catalog".equals(catalogBean.getType()) ? "Catalog" : catalogBean.getType() + " Catalog");
        this.catalogBean = catalogBean;
        this.securityObject = securityObject;
    }

    private String key() {
        // The type is lowercased with spaces as underscores; it keeps the parameter names of steps
        // of different types apart.
        return catalogBean.getType().toLowerCase().replace(' ', '_');
    }

    public String getSelectBeanString() {
        return "select_ctg_" + key();
    }

    protected String getParamName() {
        return "sb_ctg_" + key();
    }

    /** Leaves a catalog out of the choice. */
    public void hideCatalog(int catalogId) {
        hidden.add(catalogId);
    }

    /** Whether a "(new)" choice, making a catalog, is offered: this step offers none (catalogs are made in the catalog console). */
    public void setShowNew(boolean showNew) {
    }

    /** Whether lookup tables are offered too. */
    public void setLkpIncluded(boolean included) {
        lkpIncluded = included;
    }

    /** Whether collaboration areas are offered too. */
    public void setCollaborationAreaIncluded(boolean included) {
        collaborationAreaIncluded = included;
    }

    public boolean isSelected() {
        return catalogBean.isSet() && catalogBean.getBean().getId() >= 0;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        catalogBean.setBean(id < 0 ? null : ctx.getCatalogMgr().getCatalogById(id));
    }

    protected String describe() {
        return catalogBean.getBean().getName();
    }

    public String renderSelect() throws Exception {
        String groups = securityObject instanceof Collection ? DelimitedStringTools.arrayListToDelim((Collection) securityObject, ",") : "";
        // Unlike the hierarchy step, any object that is not a collection, null included, gives
        // every catalog.
        boolean all = !(securityObject instanceof Collection) || ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();
        // An empty group list is sent as "-1".
        String[][] catalogs = QueryExec.getCatalogsAccessible(ctx, ctx.getCompanyId(), groups.length() == 0 ? "-1" : groups, all);
        int chosen = isSelected() ? catalogBean.getBean().getId() : -1;
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        int shown = 0;
        for (String[] c : catalogs) {
            // In these rows column 1 is the catalog id and column 2 its name, unlike the hierarchy
            // rows.
            int id = Integer.parseInt(c[1]);
            // The hidden set is tested first, so a hidden catalog costs no lookup.
            if (hidden.contains(id) || (!lkpIncluded && ctx.getCatalogMgr().getCatalogById(id).isLkp())) continue;
            if (!collaborationAreaIncluded && ctx.getCatalogMgr().getCatalogById(id).isCollaborationArea()) continue;
            b.append("<option value='").append(id).append("'").append(id == chosen ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(c[2])).append("</option>");
            shown++;
        }
        // With no option written, a message takes the place of an empty list.
        return shown == 0 ? "There is no catalog to choose." : b.append("</select>").toString();
    }
}
