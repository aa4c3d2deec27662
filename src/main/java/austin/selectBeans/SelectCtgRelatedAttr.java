package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.SpecBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

import trigo_element.common.CategorySpecAttrib;

/**
 * A step choosing an attribute of the spec chosen in the spec bean, as used by the catalog chosen
 * in the catalog bean. The choice is posted as sel_attr_csa: the attribute's flat form
 * (CategorySpecAttrib) with "@@" for "||"; it lasts for the request that posts it.
 */
public class SelectCtgRelatedAttr implements ISelectBeanAdapter {

    private final CatalogBean catalogBean;
    private final SpecBean specBean;
    private CategorySpecAttrib chosen;

    public SelectCtgRelatedAttr(AustinContext ctx, CatalogBean catalogBean, CategoryTreeBean treeBean, SpecBean specBean, Object securityObject) {
        this.catalogBean = catalogBean;
        this.specBean = specBean;
    }

    public String getTitle() {
        return "Attribute";
    }

    public String getSelectBeanString() {
        return "select_ctg_related_attr";
    }

    public boolean isSelected() {
        return chosen != null;
    }

    public void clear() {
        chosen = null;
    }

    public void processRequest(ServletRequest request) {
        String v = request.getParameter("sel_attr_csa");
        // A missing or empty parameter clears the choice. "@@" is turned back into "||" before
        // unflattening, the reverse of renderSelect.
        chosen = StringUtils.isEmpty(v) ? null : CategorySpecAttrib.unflatten(v.replace("@@", "||"));
    }

    public String renderSelect() {
        // Without a spec there is no list, only this message.
        if (!specBean.isSet()) return "Choose an attribute collection first.";
        // With no catalog chosen, -1 is passed as the catalog id.
        int ctgId = catalogBean.isSet() ? catalogBean.getBean().getId() : -1;
        StringBuffer b = new StringBuffer("<select class='form' name='sel_attr_csa'>");
        for (CategorySpecAttrib a : CategorySpecAttrib.getSpecAttribs(ctgId, specBean.getBean(), false, false)) {
            // "||" in the value becomes "@@", and processRequest turns it back, so both must
            // change together. The option is marked selected by comparing flat forms.
            b.append("<option value='").append(StringUtils.escapeForHTML(a.flatten().replace("||", "@@")))
                .append(chosen != null && a.flatten().equals(chosen.flatten()) ? "' selected>" : "'>")
                .append(StringUtils.escapeForHTML(a.getDisplayAttributeName())).append("</option>");
        }
        return b.append("</select>").toString();
    }

    public String renderSelected() {
        return chosen == null ? "" : StringUtils.escapeForHTML(chosen.getDisplayAttributeName());
    }
}
