/*
 * Lists the spec maps that fit the objects chosen in earlier steps and stores one on the MapBean.
 * Which constructor ran decides the query. With a file spec it finds maps from that spec to the
 * catalog's spec, and with a destination catalog it finds catalog-to-catalog maps. Otherwise it
 * finds catalog-to-market-spec and catalog-spec-to-market-spec maps for the destination spec.
 * maps() is read both to render the options and to check a posted id, so only an offered id is
 * accepted.
 */
package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.MapBean;
import austin.austinBeans.SpecBean;
import austin.context.AustinContext;
import austin.enum_.gen.SpecMapType;
import austin.gendb.GenCtgSmpSpecMap;
import austin.gendb.GenCtgSmpSpecMapTable;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import trigo_element.interfaces.IUnique;

/**
 * The step choosing a spec map between the objects chosen: from the chosen file spec to the spec
 * of the chosen catalog (a feed's), from a catalog (or its spec) to a destination spec (an
 * export's), or from a catalog to another catalog.
 */
public class SelectSpecMap extends SelectBean {

    private final MapBean map;
    /**
     * Each public constructor fills one of fileSpec, dstSpec and dstCatalog and passes null for
     * the other two; maps() tests them in that order.
     */
    private final SpecBean fileSpec;
    private final CatalogBean catalog;
    private final SpecBean dstSpec;
    private final CatalogBean dstCatalog;

    public SelectSpecMap(AustinContext ctx, MapBean map, SpecBean fileSpec, CatalogBean catalog) {
        this(ctx, map, fileSpec, catalog, null, null);
    }

    /** Maps from the catalog chosen, or its spec, to the destination spec chosen. */
    public SelectSpecMap(AustinContext ctx, MapBean map, CatalogBean catalog, SpecBean dstSpec) {
        this(ctx, map, null, catalog, dstSpec, null);
    }

    /** Maps from the catalog chosen to the other catalog chosen. */
    public SelectSpecMap(AustinContext ctx, MapBean map, CatalogBean catalog, CatalogBean dstCatalog) {
        this(ctx, map, null, catalog, null, dstCatalog);
    }

    private SelectSpecMap(AustinContext ctx, MapBean map, SpecBean fileSpec, CatalogBean catalog, SpecBean dstSpec, CatalogBean dstCatalog) {
        super(ctx, map, "Spec Map");
        this.map = map;
        this.fileSpec = fileSpec;
        this.catalog = catalog;
        this.dstSpec = dstSpec;
        this.dstCatalog = dstCatalog;
    }

    private List<GenCtgSmpSpecMap> maps() throws Exception {
        List<GenCtgSmpSpecMap> maps = new ArrayList<GenCtgSmpSpecMap>();
        // With no catalog chosen the list is empty, so renderSelect shows its hint and setValue
        // accepts no id.
        if (!catalog.isSet()) return maps;
        int cmp = ctx.getCompanyId();
        int ctg = catalog.getBean().getId();
        if (fileSpec != null) {
            // File-spec maps use the catalog's spec id, not the catalog id, as destination; with
            // no file spec chosen nothing is added.
            if (fileSpec.isSet()) add(maps, GenCtgSmpSpecMapTable.getByTypeSrcDst(ctx, cmp, SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db,
                fileSpec.getSpecId(), catalog.getBean().getSpec().getId()));
        } else if (dstCatalog != null) {
            if (dstCatalog.isSet()) add(maps, GenCtgSmpSpecMapTable.getByTypeSrcDst(ctx, cmp, SpecMapType.CATALOG_CATALOG_MAP_ENUM.db, ctg,
                dstCatalog.getBean().getId()));
        } else if (dstSpec.isSet()) {
            // Both kinds are merged, catalog-sourced maps first, so one dropdown covers maps from
            // the catalog and maps from its spec.
            add(maps, GenCtgSmpSpecMapTable.getByTypeSrcDst(ctx, cmp, SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM.db, ctg, dstSpec.getSpecId()));
            add(maps, GenCtgSmpSpecMapTable.getByTypeSrcDst(ctx, cmp, SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db,
                catalog.getBean().getSpec().getId(), dstSpec.getSpecId()));
        }
        return maps;
    }

    private static void add(List<GenCtgSmpSpecMap> list, GenCtgSmpSpecMap[] maps) {
        for (GenCtgSmpSpecMap m : maps) list.add(m);
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        for (GenCtgSmpSpecMap m : maps()) {
            // A matching map is loaded again by id through the catalog manager; a posted id not
            // among the fitting maps leaves the bean unchanged.
            if (m.getId() == id) map.setBean(ctx.getCatalogMgr().getSpecMapById(id));
        }
    }

    protected String describe() {
        return map.getName();
    }

    public String renderSelect() throws Exception {
        List<GenCtgSmpSpecMap> maps = maps();
        // With no fitting map, plain text replaces the dropdown, so the form posts no value for
        // this step.
        if (maps.isEmpty()) return "There is no map between the objects chosen: make one in the spec map console.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (GenCtgSmpSpecMap m : maps) {
            // The current bean is cast to IUnique to read the id that marks the selected option.
            b.append("<option value='").append(m.getId()).append("'").append(m.getId() == ((IUnique) map.getBean()).getId() ? " selected" : "")
                .append(">").append(StringUtils.escapeForHTML(m.getName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
