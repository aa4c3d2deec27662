/*
 * Lists the views saved for one container, a catalog or (through SelectCtrView) a hierarchy, and
 * stores the posted one in a CtgViewBean. views() reads every view row of the company and keeps
 * those whose object id and object type match the container. setValue and renderSelect both work
 * from that list, so only listed views can be stored.
 */
package austin.selectBeans;

import austin.austinBeans.AustinBean;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CtgViewBean;
import austin.context.AustinContext;
import austin.enum_.gen.SessionBeanEnum;
import austin.gendb.GenSecCviCtgView;
import austin.gendb.GenSecCviCtgViewTable;
import austin.util.StringUtils;

import trigo_content.interfaces.ICategoryTree;
import trigo_element.interfaces.IUnique;

/** A step choosing a view of the catalog chosen before (a view of the hierarchy, for SelectCtrView). */
public class SelectCtgView extends SelectBean {

    private final CtgViewBean viewBean;
    private final AustinBean containerBean;
    /**
     * Object type matched against each view row: the catalog type by default, the hierarchy type
     * from SelectCtrView.
     */
    private final String objectType;

    public SelectCtgView(AustinContext ctx, CtgViewBean viewBean, CatalogBean catalogBean) {
        this(ctx, viewBean, catalogBean, SessionBeanEnum.CTG_ENUM.db);
    }

    /**
     * Package-private so SelectCtrView can pass a hierarchy bean and its type.
     */
    SelectCtgView(AustinContext ctx, CtgViewBean viewBean, AustinBean containerBean, String objectType) {
        super(ctx, viewBean, "View");
        this.viewBean = viewBean;
        this.containerBean = containerBean;
        this.objectType = objectType;
    }

    /** The views of the container: rows of tsec_cvi_ctg_view. */
    private java.util.List<GenSecCviCtgView> views() throws Exception {
        java.util.List<GenSecCviCtgView> list = new java.util.ArrayList<GenSecCviCtgView>();
        // With no container chosen, the list is empty, so renderSelect shows its message.
        if (!containerBean.isSet()) return list;
        // Any container that is not a CatalogBean is cast to CategoryTreeBean, and its tree's id
        // is read through IUnique.
        int id = containerBean instanceof CatalogBean ? ((CatalogBean) containerBean).getBean().getId()
            : ((IUnique) ((austin.austinBeans.CategoryTreeBean) containerBean).getBean()).getId();
        for (GenSecCviCtgView v : GenSecCviCtgViewTable.getByCmp(ctx, ctx.getCompanyId())) {
            // Both the id and the type must match, since a catalog and a hierarchy may share an
            // id.
            if (v.getObjectId() == id && v.getObjectType().equals(objectType)) list.add(v);
        }
        return list;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        // Cleared first, so a posted id not among the container's views leaves no view stored; for
        // example, posting 9 when only views 3 and 7 exist.
        viewBean.clear();
        for (GenSecCviCtgView v : views()) {
            if (v.getViewId() == id) {
                viewBean.setCtgViewId(id);
                viewBean.setCtgViewName(v.getViewName());
            }
        }
    }

    protected String describe() {
        return viewBean.getCtgViewName();
    }

    public String renderSelect() throws Exception {
        java.util.List<GenSecCviCtgView> list = views();
        // A container without views gets a message instead of an empty select.
        if (list.isEmpty()) return "There is no view to choose.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (GenSecCviCtgView v : list) {
            b.append("<option value='").append(v.getViewId()).append("'").append(v.getViewId() == viewBean.getCtgViewId() ? " selected" : "")
                .append('>').append(StringUtils.escapeForHTML(v.getViewName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
