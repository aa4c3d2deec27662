package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.context.AustinContext;

import java.util.HashSet;
import java.util.Set;

/**
 * A step choosing a catalog among those the user may see (the object groups given). Catalogs are
 * not kept yet, so there is none to choose: the catalog area lists them here.
 */
public class SelectCtg extends SelectBean {

    private final CatalogBean catalogBean;
    private final Set<Integer> hidden = new HashSet<Integer>();
    private boolean lkpIncluded;
    private boolean collaborationAreaIncluded;

    public SelectCtg(AustinContext ctx, CatalogBean catalogBean, Object limitCatalogIds) {
        super(ctx, catalogBean, "Catalog");
        this.catalogBean = catalogBean;
    }

    /** Whether lookup tables are offered too. */
    public void setLkpIncluded(boolean included) {
        lkpIncluded = included;
    }

    /** Whether collaboration areas are offered too. */
    public void setCollaborationAreaIncluded(boolean included) {
        collaborationAreaIncluded = included;
    }

    /** Leaves a catalog out of the choice. */
    public void hideCatalog(int catalogId) {
        hidden.add(catalogId);
    }

    protected void setValue(String posted) {
    }

    protected String describe() {
        return catalogBean.getName();
    }

    public String renderSelect() {
        return "There is no catalog to choose.";
    }
}
