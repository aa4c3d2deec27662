package trigo_content.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.enum_.gen.SpecMapType;
import austin.error.AustinException;
import austin.gendb.GenCtgSmpSpecMap;
import austin.gendb.GenCtgSmpSpecMapTable;
import austin.gendb.GenCtgSpcSpecification;
import austin.gendb.GenCtgSpcSpecificationTable;
import trigo_content.interfaces.ISpecMap;
import trigo_element.common.Spec;
import trigo_element.common.SpecLoader;
import trigo_element.interfaces.IMutableSpec;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecDriven;
import trigo_element.interfaces.ISpecView;
import trigo_element.view.SpecView;

/**
 * The session's access to the content objects (ctx.getCatalogMgr()): the spec and spec map members,
 * and the members the role pages call, naming the catalog or hierarchy a role's locales are kept
 * for; catalogs and hierarchies are not kept yet, so no id names one. The catalog, hierarchy and
 * lookup table areas add theirs.
 */
public class CatalogMgr {

    private final AustinContext ctx;

    public CatalogMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The current version of a spec (shared, cached: do not change it); null if there is none. */
    public ISpec getSpecById(int specId) throws Exception {
        return SpecLoader.getInstance().getSpec(ctx, specId);
    }

    /** A copy of a spec to change and write (toDB); an AustinException if there is no such spec. */
    public IMutableSpec getMutableSpecById(int specId) throws Exception {
        return SpecLoader.getInstance().getMutable(ctx, specId);
    }

    /** The spec of that name of a company (or a system spec), to change; null if there is none. */
    public IMutableSpec getMutableSpecByName(String name, int companyId) throws Exception {
        GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getByName(ctx, name, companyId);
        return row == null ? null : getMutableSpecById(row.getId());
    }

    public IMutableSpec newSpec() {
        Spec s = new Spec(ctx);
        s.setCompanyId(ctx.getCompanyId());
        return s;
    }

    /** The editor (viewOnly: viewer) of a spec. */
    public ISpecView getSpecView(ISpec spec, boolean viewOnly) {
        return new SpecView(ctx, (IMutableSpec) spec, viewOnly);
    }

    public String getSpecNameById(int specId) throws Exception {
        ISpec s = getSpecById(specId);
        return s == null ? null : s.getName();
    }

    /** The spec a node belongs to, as it was at a version (999999999: as it is). */
    public ISpec getSpecByNodeIdVersion(int nodeId, int version) throws Exception {
        int[] specIds = (int[]) new Query(ctx, "select distinct nod_spec_id from nod where nod_id = ?", new Object[] {nodeId})
            .execute(Int1DProcessor.inst());
        if (specIds.length == 0) return null;
        return version >= 999999999 ? getSpecById(specIds[0]) : SpecLoader.getInstance().load(ctx, specIds[0], version);
    }

    /** A new map of a SpecMapType (db value) from a source to a destination object. */
    public ISpecMap newSpecMap(String type, ISpecDriven src, ISpecDriven dst) {
        return new SpecMap(ctx, SpecMapType.getEnumFromDbName(type), src, dst);
    }

    public ISpecMap getSpecMapById(int mapId) throws Exception {
        return SpecMap.load(ctx, mapId);
    }

    public ISpecMap getSpecMapByName(String name) throws Exception {
        GenCtgSmpSpecMap row = GenCtgSmpSpecMapTable.getByName(ctx, name, ctx.getCompanyId());
        return row == null ? null : SpecMap.load(ctx, row.getId());
    }

    /** A catalog as it is: catalogs are not kept yet (the catalog area keeps them), so there is none. */
    public trigo_content.interfaces.ICatalog getCatalogById(int catalogId) throws Exception {
        throw new austin.error.AustinException("There is no catalog " + catalogId + ".");
    }

    /** The name of a catalog; an AustinException if there is no such catalog. */
    public String getCatalogNameById(int catalogId) throws Exception {
        throw new austin.error.AustinException("There is no catalog " + catalogId + ".");
    }

    /** The name of a hierarchy; an AustinException if there is no such hierarchy. */
    /** A hierarchy as it is; an AustinException if there is no such hierarchy. */
    public trigo_content.interfaces.ICategoryTree getCategoryTreeById(int categoryTreeId) throws Exception {
        return CategoryTree.load(ctx, categoryTreeId, austin.gendb.GenCtgCtrPartTable.CURRENT);
    }

    public String getCategoryTreeNameById(int categoryTreeId) throws Exception {
        throw new AustinException("There is no hierarchy " + categoryTreeId + ".");
    }
}
