package austin.selectBeans;

import austin.austinBeans.ObjectGroupBean;
import austin.austinBeans.ObjectTypeBean;
import austin.context.AustinContext;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.util.StringUtils;

/** The step choosing the object group of the company an object of a type (an import...) goes into. */
public class SelectObjectGroup extends SelectBean {

    private final ObjectGroupBean group;
    private final ObjectTypeBean type;

    public SelectObjectGroup(AustinContext ctx, ObjectGroupBean group, ObjectTypeBean type) {
        super(ctx, group, "Object Group");
        this.group = group;
        this.type = type;
    }

    public String getTitle() {
        return type.isSet() ? type.getBean().getName() + " Object Group" : "Object Group";
    }

    protected void setValue(String posted) throws Exception {
        GenSecObgObjectGroup g = GenSecObgObjectGroupTable.getById(ctx, StringUtils.checkInt(posted, -1));
        if (g != null && g.getCompanyId() == ctx.getCompanyId()) group.setBean(g);
    }

    protected String describe() {
        return group.getName();
    }

    public String renderSelect() throws Exception {
        String preferred = group.isSet() ? group.getName() : null;
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (GenSecObgObjectGroup g : GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId())) {
            b.append("<option value='").append(g.getId()).append("'").append(g.getName().equals(preferred) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(g.getName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
