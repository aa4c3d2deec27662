/*
 * Picks one object of the type held by the ObjectTypeBean. objects() lists id/name pairs for the
 * company's catalogs, accessible hierarchies, workflow definitions or collaboration areas,
 * depending on that type. Both rendering and validation use that list. A posted id is accepted
 * only if it appears in the list; the matching object is then loaded through the catalog or
 * workflow manager and stored, with its name, in the ObjectBean. The type is read again at every
 * call, so this step always follows what the type bean currently holds.
 */
package austin.selectBeans;

import austin.austinBeans.ObjectBean;
import austin.austinBeans.ObjectTypeBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.gendb.GenCtgCtgCatalogTable;
import austin.gendb.GenWflCoaCollaborationArea;
import austin.gendb.GenWflCoaCollaborationAreaTable;
import austin.gendb.GenWflWfdWorkflowDef;
import austin.gendb.GenWflWfdWorkflowDefTable;
import austin.security.ObjectTypeInfo;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import trigo_element.common.DbContainer;
import trigo_element.interfaces.INamed;

/**
 * A step choosing an object of the type chosen before (ObjectTypeBean): a catalog, a hierarchy, a
 * workflow or a collaboration area of the company, read as it is into the object bean.
 */
public class SelectObject extends SelectBean {

    private final ObjectTypeBean typeBean;
    private final ObjectBean objectBean;

    public SelectObject(AustinContext ctx, ObjectTypeBean typeBean, ObjectBean objectBean) {
        super(ctx, objectBean, "Object");
        this.typeBean = typeBean;
        this.objectBean = objectBean;
    }

    public String getTitle() {
        // The step is titled with the chosen type's name; no type, or a type with a negative id,
        // gives the generic title.
        return typeBean.getBean() == null || typeBean.getBean().getId() < 0 ? "Object" : typeBean.getBean().getName();
    }

    private int type() {
        // -1 when the type bean holds no type.
        return typeBean.getBean() == null ? -1 : typeBean.getBean().getId();
    }

    /** The objects of the type: id, name. */
    private List<String[]> objects() throws Exception {
        List<String[]> list = new ArrayList<String[]>();
        if (type() == ObjectTypeInfo.Catalog) {
            for (DbContainer c : GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId())) {
                list.add(new String[] {String.valueOf(c.getId()), c.getName()});
            }
        } else if (type() == ObjectTypeInfo.Hierarchy) {
            // Hierarchy rows carry the id in the first column and the name in the third.
            for (String[] t : QueryExec.getHierarchiesAccessible(ctx, ctx.getCompanyId(), "", true)) list.add(new String[] {t[0], t[2]});
        } else if (type() == ObjectTypeInfo.Workflow) {
            for (GenWflWfdWorkflowDef w : GenWflWfdWorkflowDefTable.getByCompany(ctx, ctx.getCompanyId())) {
                list.add(new String[] {String.valueOf(w.getId()), w.getName()});
            }
        } else if (type() == ObjectTypeInfo.CollaborationArea) {
            for (GenWflCoaCollaborationArea a : GenWflCoaCollaborationAreaTable.getByCompany(ctx, ctx.getCompanyId())) {
                list.add(new String[] {String.valueOf(a.getId()), a.getName()});
            }
        }
        return list;
    }

    protected void setValue(String posted) throws Exception {
        // Input that is not a number becomes -1 before it is compared with the listed ids.
        int id = StringUtils.checkInt(posted, -1);
        Object o = null;
        for (String[] r : objects()) {
            // The parsed int is turned back into a string, so the comparison uses the normalized
            // id rather than the raw posted text.
            if (r[0].equals(String.valueOf(id))) {
                // The last branch covers collaboration areas: rows exist only when objects()
                // matched one of the four types, so no other type reaches this expression.
                o = type() == ObjectTypeInfo.Catalog ? ctx.getCatalogMgr().getCatalogById(id)
                    : type() == ObjectTypeInfo.Hierarchy ? ctx.getCatalogMgr().getCategoryTreeById(id)
                    : type() == ObjectTypeInfo.Workflow ? (Object) ctx.getWorkflowMgr().getWorkflowById(id)
                    : ctx.getWorkflowMgr().getCollaborationAreaById(id);
            }
        }
        objectBean.setBean(o);
        // An unmatched id stores a null bean and an empty name; the cast expects every loaded
        // object to implement INamed.
        objectBean.setName(o == null ? "" : ((INamed) o).getName());
    }

    protected String describe() {
        return objectBean.getName();
    }

    public String renderSelect() throws Exception {
        List<String[]> list = objects();
        // The title is escaped because it can be the name of an object type.
        if (list.isEmpty()) return "There is no " + StringUtils.escapeForHTML(getTitle()) + " to choose.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (String[] r : list) {
            // The current choice is marked by matching the stored name, not the id.
            b.append("<option value='").append(r[0]).append(r[1].equals(objectBean.getName()) ? "' selected>" : "'>").append(StringUtils.escapeForHTML(r[1])).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
