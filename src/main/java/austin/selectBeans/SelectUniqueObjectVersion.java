/*
 * Lets a step pick a version of the hierarchy held in another step's bean, storing the version id
 * in the session's version bean. versions() reads the version summary through the catalog manager.
 * Unless withOpenVersion is set, it drops the first entry, which is taken to be the open version.
 * renderSelect labels each remaining version, and setValue accepts a posted id only if it is among
 * them.
 */
package austin.selectBeans;

import austin.austinBeans.UniqueBean;
import austin.austinBeans.UniqueObjectVersionBean;
import austin.context.AustinContext;
import austin.enum_.gen.CtgVersionEnum;
import austin.gendb.GenCtgVerVersion;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.util.List;

import trigo_content.interfaces.ICategoryTree;

/**
 * A step choosing a version of the hierarchy of another step, kept in the session's version bean;
 * the open (latest) version is offered only when asked.
 */
public class SelectUniqueObjectVersion extends SelectBean {

    private final UniqueBean objectBean;
    private final UniqueObjectVersionBean versionBean;
    private final boolean withOpenVersion;

    public SelectUniqueObjectVersion(AustinContext ctx, UniqueBean objectBean, boolean withOpenVersion) {
        // The version bean is fetched from the session basket rather than passed in.
        this(ctx, objectBean, SessionBeanBasket.getUniqueObjectVersion(ctx), withOpenVersion);
    }

    private SelectUniqueObjectVersion(AustinContext ctx, UniqueBean objectBean, UniqueObjectVersionBean versionBean, boolean withOpenVersion) {
        super(ctx, versionBean, "Version");
        this.objectBean = objectBean;
        this.versionBean = versionBean;
        this.withOpenVersion = withOpenVersion;
    }

    private List versions() throws Exception {
        List v = ctx.getCatalogMgr().getVersionSummaryForObject((ICategoryTree) objectBean.getBean());
        // The open version is taken to be the list's first entry, and an empty list is returned as
        // it is; for example, three versions without the open one leave the two after the first.
        return withOpenVersion || v.isEmpty() ? v : v.subList(1, v.size());
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        for (Object o : versions()) {
            // An id that is not in the list leaves the stored version unchanged.
            if (((GenCtgVerVersion) o).getId() == id) versionBean.setId(id);
        }
    }

    protected String describe() throws Exception {
        return ctx.getCatalogMgr().getVersionDisplayName((ICategoryTree) objectBean.getBean(), versionBean.getId());
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (Object o : versions()) {
            GenCtgVerVersion v = (GenCtgVerVersion) o;
            // A named version reads "name - type date"; an unnamed one drops the name and the
            // dash.
            String label = (StringUtils.isEmpty(v.getName()) ? "" : v.getName() + " - ")
                + CtgVersionEnum.getEnumFromDbName(v.getType()).toString(ctx) + " " + v.getDate();
            b.append("<option value='").append(v.getId()).append("'").append(v.getId() == versionBean.getId() ? " selected" : "")
                .append('>').append(StringUtils.escapeForHTML(label)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
