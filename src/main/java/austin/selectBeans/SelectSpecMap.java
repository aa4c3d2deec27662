package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.MapBean;
import austin.austinBeans.SpecBean;
import austin.context.AustinContext;
import austin.enum_.gen.SpecMapType;
import austin.gendb.GenCtgSmpSpecMap;
import austin.gendb.GenCtgSmpSpecMapTable;
import austin.util.StringUtils;

/** The step choosing a map from the chosen file spec to the spec of the chosen catalog. */
public class SelectSpecMap extends SelectBean {

    private final MapBean map;
    private final SpecBean fileSpec;
    private final CatalogBean catalog;

    public SelectSpecMap(AustinContext ctx, MapBean map, SpecBean fileSpec, CatalogBean catalog) {
        super(ctx, map, "Spec Map");
        this.map = map;
        this.fileSpec = fileSpec;
        this.catalog = catalog;
    }

    private GenCtgSmpSpecMap[] maps() throws Exception {
        if (!fileSpec.isSet() || !catalog.isSet()) return new GenCtgSmpSpecMap[0];
        return GenCtgSmpSpecMapTable.getByTypeSrcDst(ctx, ctx.getCompanyId(), SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db,
            fileSpec.getSpecId(), catalog.getBean().getSpec().getId());
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        for (GenCtgSmpSpecMap m : maps()) {
            if (m.getId() == id) map.setBean(ctx.getCatalogMgr().getSpecMapById(id));
        }
    }

    protected String describe() {
        return map.getName();
    }

    public String renderSelect() throws Exception {
        GenCtgSmpSpecMap[] maps = maps();
        if (maps.length == 0) return "There is no map from the file spec to the catalog's spec: make one in the spec map console.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (GenCtgSmpSpecMap m : maps) {
            b.append("<option value='").append(m.getId()).append("'>").append(StringUtils.escapeForHTML(m.getName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
