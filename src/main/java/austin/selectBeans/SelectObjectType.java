package austin.selectBeans;

import austin.austinBeans.ObjectTypeBean;
import austin.context.AustinContext;
import austin.gendb.GenSecObtObjectType;
import austin.security.ObjectTypeInfo;
import austin.util.StringUtils;

/**
 * A step choosing a type of object put into access control groups or given locales: catalogs and
 * hierarchies, workflows and collaboration areas too if allTypes, and, if withAll, "All" (id -3:
 * every catalog and hierarchy). Until one is chosen the bean holds a type of id -1.
 */
public class SelectObjectType extends SelectBean {

    /** The type standing for every catalog and hierarchy. */
    public static final int ALL = -3;

    private final ObjectTypeBean typeBean;
    private final boolean allTypes;
    private final boolean withAll;

    public SelectObjectType(AustinContext ctx, ObjectTypeBean typeBean) {
        this(ctx, typeBean, true, false);
    }

    public SelectObjectType(AustinContext ctx, ObjectTypeBean typeBean, boolean allTypes, boolean withAll) {
        super(ctx, typeBean, "Object Type");
        this.typeBean = typeBean;
        this.allTypes = allTypes;
        this.withAll = withAll;
        // A bean arriving without a type gets the -1 placeholder at once, so later code can call
        // getBean().getId() without a null check.
        if (typeBean.getBean() == null) clear();
    }

    private int[] types() {
        if (allTypes) return new int[] {ObjectTypeInfo.Catalog, ObjectTypeInfo.Hierarchy, ObjectTypeInfo.Workflow, ObjectTypeInfo.CollaborationArea};
        // allTypes takes precedence: when it is set, withAll is ignored and ALL is never offered.
        return withAll ? new int[] {ALL, ObjectTypeInfo.Catalog, ObjectTypeInfo.Hierarchy} : new int[] {ObjectTypeInfo.Catalog, ObjectTypeInfo.Hierarchy};
    }

    private static GenSecObtObjectType type(int id) {
        GenSecObtObjectType t = new GenSecObtObjectType();
        t.setId(id);
        // ALL and collaboration areas get fixed names and other negative ids (the -1 placeholder)
        // an empty one; only the remaining ids go to ObjectTypeInfo.
        t.setName(id == ALL ? "All" : id == ObjectTypeInfo.CollaborationArea ? "CollaborationArea" : id < 0 ? ""
            : ObjectTypeInfo.getObjectType(id).getName());
        return t;
    }

    public boolean isSelected() {
        // The -1 placeholder counts as nothing chosen.
        return typeBean.getBean() != null && typeBean.getBean().getId() != -1;
    }

    public void clear() {
        typeBean.setBean(type(-1));
    }

    protected void setValue(String posted) {
        int id = StringUtils.checkInt(posted, -1);
        // A posted id not among the offered types leaves the current choice unchanged rather than
        // clearing it.
        for (int t : types()) if (t == id) typeBean.setBean(type(id));
    }

    protected String describe() {
        return typeBean.getBean().getName();
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (int t : types()) {
            b.append("<option value='").append(t).append("'").append(t == typeBean.getBean().getId() ? " selected" : "").append('>')
                .append(t == ALL ? "All catalogs and hierarchies" : type(t).getName()).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
