package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.SpecBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import trigo_element.interfaces.ISpec;

/**
 * A step choosing the collection of attributes (a spec) of the catalog chosen in the catalog bean
 * to take an attribute from: the spec of its items, or the spec of the categories of the hierarchy
 * chosen in the hierarchy bean. Relation type 1 (the destination of a file spec map) offers only
 * the spec of the items.
 */
public class SelectCtgRelatedAttributeGroup extends SelectBean {

    private final CatalogBean catalogBean;
    private final CategoryTreeBean treeBean;
    private final SpecBean specBean;
    private final int relationType;

    public SelectCtgRelatedAttributeGroup(AustinContext ctx, CatalogBean catalogBean, CategoryTreeBean treeBean, SpecBean specBean,
            Object securityObject, int relationType) {
        // The step works on the spec bean, so the spec is what is chosen and posted.
        super(ctx, specBean, "Attribute Collection");
        this.catalogBean = catalogBean;
        this.treeBean = treeBean;
        this.specBean = specBean;
        this.relationType = relationType;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        specBean.setBean(id < 0 ? null : ctx.getCatalogMgr().getSpecById(id));
    }

    protected String describe() {
        return specBean.getBean().getName();
    }

    private String option(ISpec spec, String of) {
        // An option is marked selected when its id equals the id the spec bean holds.
        return "<option value='" + spec.getId() + "'" + (spec.getId() == specBean.getSpecId() ? " selected" : "") + ">"
            + StringUtils.escapeForHTML(spec.getName() + " (" + of + ")") + "</option>";
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        // The spec of the items is offered only once a catalog is chosen.
        ISpec items = catalogBean.isSet() ? catalogBean.getBean().getSpec() : null;
        if (items != null) b.append(option(items, "items of " + catalogBean.getBean().getName()));
        // Relation type 1 never offers the spec of the categories.
        ISpec categories = relationType != 1 && treeBean.isSet() ? treeBean.getBean().getSpec() : null;
        // When both specs are the same one, it is listed once, labelled as the items'.
        if (categories != null && (items == null || categories.getId() != items.getId())) {
            b.append(option(categories, "categories of " + treeBean.getBean().getName()));
        }
        // With neither spec found, the list is empty.
        return b.append("</select>").toString();
    }
}
