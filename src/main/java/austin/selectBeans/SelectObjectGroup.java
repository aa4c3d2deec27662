/*
 * Chooses an object group of the current company and stores it in the ObjectGroupBean. The options
 * list every group of the company. A posted id is loaded and kept only if that group belongs to
 * the current company; otherwise the bean is cleared.
 */
package austin.selectBeans;

import austin.austinBeans.ObjectGroupBean;
import austin.austinBeans.ObjectTypeBean;
import austin.context.AustinContext;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.util.StringUtils;

/** A step choosing the object group (access control group) of the company an object of a type goes into. */
public class SelectObjectGroup extends SelectBean {

    private final ObjectGroupBean obgBean;

    public SelectObjectGroup(AustinContext ctx, ObjectGroupBean obgBean, ObjectTypeBean typeBean) {
        // The type bean is used only here, to name the object type in the title when one is set.
        super(ctx, obgBean, "Access Control Group" + (typeBean.isSet() ? " of the " + typeBean.getName() : ""));
        this.obgBean = obgBean;
    }

    protected void setValue(String posted) throws Exception {
        GenSecObgObjectGroup obg = GenSecObgObjectGroupTable.getById(ctx, StringUtils.checkInt(posted, -1));
        // The company check applies to any posted id, so a group of another company is stored as
        // null.
        obgBean.setBean(obg != null && obg.getCompanyId() == ctx.getCompanyId() ? obg : null);
    }

    protected String describe() {
        // Needs a chosen group: getBean() is null after a rejected post.
        return obgBean.getBean().getName();
    }

    public String renderSelect() throws Exception {
        // -1 stands for no choice, so no option is marked selected.
        int chosen = obgBean.isSet() ? obgBean.getBean().getId() : -1;
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (GenSecObgObjectGroup g : GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId())) {
            b.append("<option value='").append(g.getId()).append("'").append(g.getId() == chosen ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(g.getName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
