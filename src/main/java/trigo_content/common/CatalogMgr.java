package trigo_content.common;

import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.enum_.gen.SpecMapType;
import austin.error.AustinException;
import austin.gendb.GenCtgSmpSpecMap;
import austin.gendb.GenCtgSmpSpecMapTable;
import austin.gendb.GenCtgSpcSpecification;
import austin.gendb.GenCtgSpcSpecificationTable;
import austin.gendb.GenCtgSpecPartTable;
import austin.gendb.GenCtgCtrCategoryTree;
import austin.gendb.GenCtgCtrCategoryTreeTable;
import austin.gendb.GenCtgCtrPartTable;
import austin.gendb.GenCtgVerVersion;
import austin.gendb.GenCtgVerVersionTable;
import austin.gendb.GenTable;
import austin.db.QueryExec;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.CtgVersionEnum;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IDynamicSelection;
import trigo_content.interfaces.ISelection;
import trigo_content.interfaces.ICatalog;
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
public class CatalogMgr implements trigo_content.interfaces.ICatalogMgr {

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
        // Loading by id gives a copy to change, not the shared cached spec.
        return row == null ? null : getMutableSpecById(row.getId());
    }

    public IMutableSpec newSpec() {
        Spec s = new Spec(ctx);
        // A new spec belongs to the session's company.
        s.setCompanyId(ctx.getCompanyId());
        return s;
    }

    /** The editor (viewOnly: viewer) of a spec. */
    public ISpecView getSpecView(ISpec spec, boolean viewOnly) {
        // The spec must be an IMutableSpec, else the cast throws ClassCastException.
        return new SpecView(ctx, (IMutableSpec) spec, viewOnly);
    }

    public String getSpecNameById(int specId) throws Exception {
        ISpec s = getSpecById(specId);
        return s == null ? null : s.getName();
    }

    /** The spec a node belongs to, as it was at a version (999999999: as it is). */
    public ISpec getSpecByNodeIdVersion(int nodeId, int version) throws Exception {
        // A node may be listed with several spec ids; only the first one returned is used. No rows
        // gives null.
        int[] specIds = (int[]) new Query(ctx, "select distinct nod_spec_id from nod where nod_id = ?", new Object[] {nodeId})
            .execute(Int1DProcessor.inst());
        if (specIds.length == 0) return null;
        // CURRENT or above gets the shared cached spec; lower versions are loaded as they were.
        return version >= GenCtgSpecPartTable.CURRENT ? getSpecById(specIds[0]) : SpecLoader.getInstance().load(ctx, specIds[0], version);
    }

    /** A new map of a SpecMapType (db value) from a source to a destination object. */
    public ISpecMap newSpecMap(String type, ISpecDriven src, ISpecDriven dst) {
        return new SpecMap(ctx, SpecMapType.getEnumFromDbName(type), src, dst);
    }

    /** A spec map, null if there is none; a catalog it reads or writes is read as it is now. */
    public ISpecMap getSpecMapById(int mapId) throws Exception {
        GenCtgSmpSpecMap row = GenCtgSmpSpecMapTable.getById(ctx, mapId);
        SpecMapType type = row == null ? null : SpecMapType.getEnumFromDbName(row.getType());
        // && binds tighter than ||, so this reads "no row, or both ends are specs". Such maps are
        // read whole by id. The short-circuit also keeps a null type from reaching isSpecEnd.
        if (row == null || SpecMap.isSpecEnd(type, true) && SpecMap.isSpecEnd(type, false)) return SpecMap.load(ctx, mapId);
        // The ends are resolved here so that a catalog end is the catalog as it is now.
        // getCatalogById throws if that catalog is gone.
        ISpecDriven src = SpecMap.isSpecEnd(type, true) ? getSpecById(row.getSrcId()) : getCatalogById(row.getSrcId());
        ISpecDriven dst = SpecMap.isSpecEnd(type, false) ? getSpecById(row.getDstId()) : getCatalogById(row.getDstId());
        return SpecMap.load(ctx, row, type, src, dst);
    }

    public ISpecMap getSpecMapByName(String name) throws Exception {
        GenCtgSmpSpecMap row = GenCtgSmpSpecMapTable.getByName(ctx, name, ctx.getCompanyId());
        // The name is looked up within the session's company only.
        return row == null ? null : SpecMap.load(ctx, row.getId());
    }

    /** The name of a catalog; an AustinException if there is no such catalog. */
    public String getCatalogNameById(int catalogId) throws Exception {
        // getCatalogById throws for a missing catalog, so getName is never called on null.
        return getCatalogById(catalogId).getName();
    }

    // hierarchies

    /** The name of a hierarchy; an AustinException if there is no such hierarchy. */
    public String getCategoryTreeNameById(int categoryTreeId) throws Exception {
        GenCtgCtrCategoryTree row = GenCtgCtrCategoryTreeTable.getById(ctx, categoryTreeId);
        if (row == null) throw new AustinException("There is no hierarchy " + categoryTreeId + ".");
        return row.getName();
    }

    /** A new hierarchy of the company, not yet written. */
    public ICategoryTree newCategoryTree() {
        return new CategoryTree(ctx);
    }

    /** A hierarchy as it is; an AustinException if there is no such hierarchy. */
    public ICategoryTree getCategoryTreeById(int categoryTreeId) throws Exception {
        return CategoryTree.load(ctx, categoryTreeId, GenCtgCtrPartTable.CURRENT);
    }

    /** The company's hierarchies of a kind, by name. */
    public ICategoryTree[] getCategoryTreesByType(austin.enum_.gen.CategoryTreeTypeEnum type) throws Exception {
        List<ICategoryTree> trees = new ArrayList<ICategoryTree>();
        // An empty group list with isAdmin true returns all of the company's hierarchies, with no
        // access check. Column 0 is the id and column 3 the type.
        for (String[] t : getHierarchiesAccessible(ctx, ctx.getCompanyId(), "", true)) {
            // Each matching hierarchy is loaded in full, one load per row.
            if (t[3].equals(type.db)) trees.add(getCategoryTreeById(Integer.parseInt(t[0])));
        }
        return trees.toArray(new ICategoryTree[0]);
    }

    /** A hierarchy as it was at a version (999999999: as it is). */
    public ICategoryTree getCategoryTreeByIdVersion(int categoryTreeId, int version) throws Exception {
        return CategoryTree.load(ctx, categoryTreeId, version);
    }

    /**
     * The hierarchies of a company (-2: the system ones) the user may list (those in the object
     * groups given, comma-separated, or all for an administrator): id, company id, name, type,
     * object group id.
     */
    public static String[][] getHierarchiesAccessible(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin)
            throws Exception {
        return QueryExec.getHierarchiesAccessible(ctx, companyId, objectGroupIds, isAdmin);
    }

    /** The versions of a hierarchy, the open one first. */
    public ArrayList getVersionSummaryForObject(ICategoryTree tree) throws Exception {
        // The rows are copied into a new ArrayList so the caller may change the list.
        return new ArrayList<GenCtgVerVersion>(Arrays.asList(
            GenCtgVerVersionTable.getByContainer(ctx, ContainerTypeEnum.CATEGORY_TREE_ENUM.db, tree.getId())));
    }

    /** Freezes a hierarchy's open version under a name and opens a new one of a kind (CtgVersionEnum db value). */
    public void insertNewVersion(ICategoryTree tree, String type, String name) throws Exception {
        ((CategoryTree) tree).tag(CtgVersionEnum.getEnumFromDbName(type), name);
    }

    /** Gives a version of a hierarchy a new name. */
    public void renameVersion(ICategoryTree tree, int versionId, String name) throws Exception {
        GenCtgVerVersion ver = GenCtgVerVersionTable.getById(ctx, versionId);
        // The version must belong to this container, so an id from another object is refused
        // rather than renamed.
        if (ver == null || ver.getContainerId() != tree.getId()) throw new AustinException("The hierarchy has no version " + versionId + ".");
        ver.setName(name);
        GenCtgVerVersionTable.update(ctx, ver);
    }

    /** A version of a hierarchy as the user reads it: its name, else its kind and date. */
    public String getVersionDisplayName(ICategoryTree tree, int versionId) throws Exception {
        GenCtgVerVersion ver = GenCtgVerVersionTable.getById(ctx, versionId);
        // A missing version is shown as its bare number rather than failing.
        if (ver == null) return "" + versionId;
        if (!StringUtils.isEmpty(ver.getName())) return ver.getName();
        return CtgVersionEnum.getEnumFromDbName(ver.getType()).toString(ctx) + " " + ver.getDate();
    }

    /** The version number what is written now gets: a new number of the shared sequence. */
    public int getCurrentVersion() throws Exception {
        // Each call takes a fresh number from the sequence rather than reading an existing one.
        return GenTable.nextId(ctx);
    }

    // catalogs

    /** A new catalog of the company, not yet written. */
    public ICatalog newCatalog() {
        return new Catalog(ctx);
    }

    /** A catalog as it is; an AustinException if there is no such catalog. */
    public ICatalog getCatalogById(int catalogId) throws Exception {
        return Catalog.load(ctx, catalogId, Catalog.CURRENT);
    }

    /** A catalog as it was at a version (999999999, or its open version: as it is). */
    public ICatalog getCatalogByIdVersion(int catalogId, int version) throws Exception {
        return Catalog.load(ctx, catalogId, version);
    }

    /** The company's catalog of that name, or null. */
    public ICatalog getCatalogByName(String name) throws Exception {
        austin.gendb.GenCtgCtgCatalog row = austin.gendb.GenCtgCtgCatalogTable.getByName(ctx, ctx.getCompanyId(), name);
        return row == null ? null : getCatalogById(row.getId());
    }

    /**
     * The catalogs of a company the user may list (those in the object groups given, comma-separated,
     * or all for an administrator): company id, id, name, spec id, object group id.
     */
    public static String[][] getCtgAccessibleByCompany(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin)
            throws Exception {
        return QueryExec.getCatalogsAccessible(ctx, companyId, objectGroupIds, isAdmin);
    }

    /** The versions of a catalog, the open one first. */
    public ArrayList getVersionSummaryForObject(ICatalog catalog) throws Exception {
        return new ArrayList<GenCtgVerVersion>(Arrays.asList(
            GenCtgVerVersionTable.getByContainer(ctx, ContainerTypeEnum.CATALOG_ENUM.db, catalog.getId())));
    }

    /** Freezes a catalog's open version under a name and opens a new one of a kind (CtgVersionEnum db value). */
    public void insertNewVersion(ICatalog catalog, String type, String name) throws Exception {
        // Naming is done before newVersion, while openVersion still gives the version being
        // frozen.
        GenCtgVerVersion open = GenCtgVerVersionTable.getById(ctx, Catalog.openVersion(ctx, catalog.getId()));
        open.setName(name);
        GenCtgVerVersionTable.update(ctx, open);
        // The new open version gets an empty name, so getVersionDisplayName shows it by kind and
        // date until it is renamed.
        Catalog.newVersion(ctx, catalog.getId(), ctx.getCompanyId(), CtgVersionEnum.getEnumFromDbName(type), "");
    }

    /** Gives a version of a catalog a new name. */
    public void renameVersion(ICatalog catalog, int versionId, String name) throws Exception {
        GenCtgVerVersion ver = GenCtgVerVersionTable.getById(ctx, versionId);
        if (ver == null || ver.getContainerId() != catalog.getId()) throw new AustinException("The catalog has no version " + versionId + ".");
        ver.setName(name);
        GenCtgVerVersionTable.update(ctx, ver);
    }

    /** A version of a catalog as the user reads it: its name, else its kind and date; the current one for 999999999. */
    public String getVersionDisplayName(ICatalog catalog, int versionId) throws Exception {
        // The tree argument is not read by the overload called, so passing null lets catalog
        // versions share it. The current version gets a fixed label instead.
        return versionId == Catalog.CURRENT ? "Current version" : getVersionDisplayName((ICategoryTree) null, versionId);
    }

    /** The items of these ids of a catalog; readOnly: only to be looked at. */
    public ItemSet getItemSet(ICatalog catalog, int[] ids, boolean readOnly) {
        return new ItemSet(ctx, catalog, ids, readOnly);
    }

    /** How the items of a catalog differ from a version (from) to another (to). */
    public trigo_content.interfaces.ICatalogDifferences getCatalogDifferences(ICatalog catalog, austin.austinBeans.CatalogVersionBean from,
            austin.austinBeans.CatalogVersionBean to) throws Exception {
        // Each bean id goes through getCatalogByIdVersion, so 999999999 or the open version
        // resolves to the catalog's real version id.
        return new CatalogDifferences(ctx, catalog.getId(), getCatalogByIdVersion(catalog.getId(), from.getId()).getVersionId(),
            getCatalogByIdVersion(catalog.getId(), to.getId()).getVersionId());
    }

    /** A saved selection of items; an AustinException if there is none. */
    public ISelection getSelection(AustinContext context, int selectionId) throws Exception {
        austin.gendb.GenCtgSelSelection row = austin.gendb.GenCtgSelSelectionTable.getById(context, selectionId);
        if (row == null) throw new AustinException("There is no selection " + selectionId + ".");
        ICatalog catalog = getCatalogById(row.getCatalogId());
        // Type values that are neither dynamic nor static fall through to a plain Selection.
        if (austin.enum_.gen.SelectionTypeEnum.DYNAMICSELECTION_ENUM.db.equals(row.getType())) {
            return new DynamicSelection(context, catalog, selectionId);
        }
        if (austin.enum_.gen.SelectionTypeEnum.STATICSELECTION_ENUM.db.equals(row.getType())) {
            return new StaticSelection(context, catalog, selectionId);
        }
        return new Selection(context, catalog, selectionId);
    }

    /** A saved selection of the items of a catalog (as it is read); an AustinException if there is none. */
    public ISelection getSelection(AustinContext context, ICatalog catalog, int selectionId) throws Exception {
        // The catalog is used as given, so its version decides which items are read.
        return new Selection(context, catalog, selectionId);
    }

    /** A selection of the items of a catalog matching a rule (an SQL condition on the item rows, alias itm). */
    public IDynamicSelection buildDynamicSelection(AustinContext context, ICatalog catalog, String name, String rule) {
        return new DynamicSelection(context, catalog, name, rule);
    }

    /** The lookup tables of the company (catalogs of a lookup table type), as catalogs, by name. */
    public ICatalog[] getLookupTables() throws Exception {
        int[] ids = QueryExec.getLookupTableIds(ctx, ctx.getCompanyId());
        ICatalog[] tables = new ICatalog[ids.length];
        // The order of the ids returned is kept.
        for (int i = 0; i < ids.length; i++) tables[i] = getCatalogById(ids[i]);
        return tables;
    }

    /** The catalogs of the company worked on, by name (those of the collaboration areas too). */
    public ICatalog[] getCatalogs() throws Exception {
        // In catalog rows the id is column 1 (column 0 is the company), unlike hierarchy rows.
        String[][] rows = QueryExec.getCatalogsAccessible(ctx, ctx.getCompanyId(), "", true);
        ICatalog[] c = new ICatalog[rows.length];
        for (int i = 0; i < rows.length; i++) c[i] = getCatalogById(Integer.parseInt(rows[i][1]));
        return c;
    }

    /**
     * The hierarchies of the company worked on (ICategoryTree), by name: withSystem adds the system
     * hierarchies (company -2), accessibleOnly keeps those the user may list.
     */
    public ArrayList getCategoryTreeSummary(boolean withSystem, boolean accessibleOnly) throws Exception {
        ArrayList trees = new ArrayList();
        // -2 is the company of the system hierarchies.
        int[] companies = withSystem ? new int[] {ctx.getCompanyId(), -2} : new int[] {ctx.getCompanyId()};
        for (int company : companies) {
            // Rows are fetched as for an administrator, then filtered below, so system hierarchies
            // pass the same check.
            String[][] rows = QueryExec.getHierarchiesAccessible(ctx, company, "", true);
            for (String[] r : rows) {
                // Column 4 is the object group id that list access is checked against.
                if (accessibleOnly && !ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Hierarchy__list,
                    Integer.parseInt(r[4]))) continue;
                trees.add(getCategoryTreeById(Integer.parseInt(r[0])));
            }
        }
        return trees;
    }

    /** The company's hierarchy of that name, as it is; an AustinException if there is none. */
    public ICategoryTree getCategoryTreeByName(String name) throws Exception {
        GenCtgCtrCategoryTree row = GenCtgCtrCategoryTreeTable.getByName(ctx, name, ctx.getCompanyId());
        if (row == null) throw new AustinException("There is no hierarchy " + name + ".");
        return getCategoryTreeById(row.getId());
    }

    /** A catalog or a hierarchy as it is; an AustinException if there is none. */
    public trigo_element.interfaces.IContainer getContainerByIdType(int id, austin.enum_.gen.ContainerTypeEnum type) throws Exception {
        // Any type other than CATEGORY_TREE_ENUM is taken as a catalog id.
        return type == austin.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM ? getCategoryTreeById(id) : getCatalogById(id);
    }

    /**
     * The query of the exports of catalogs into catalogs of a company whose source catalog is in the
     * object groups given (ids separated by commas), or all of them for an administrator.
     */
    public static IQuery getExportAccessibleQ(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin) {
        // -1 means every source catalog.
        return getExportAccessibleCtgIdQ(ctx, companyId, -1, objectGroupIds, isAdmin);
    }

    /** The same, of one source catalog (all of them for -1). */
    public static IQuery getExportAccessibleCtgIdQ(AustinContext ctx, int companyId, int catalogId, String objectGroupIds, boolean isAdmin) {
        // Only a comma-separated list of integers (negatives and spaces around commas allowed) is
        // spliced into the SQL. Anything else, the empty string included, becomes "-1". So "3, 7"
        // is kept as it is, while "3;x" turns into "-1".
        String groups = objectGroupIds.matches("-?\\d+(\\s*,\\s*-?\\d+)*") ? objectGroupIds : "-1";
        // The catalog id is bound twice, in the order of the placeholders: company, catalog,
        // catalog. Any id below 1 (such as -1) makes "? < 1" true, so exports of every source
        // catalog are listed.
        return new Query(ctx, "select cce.* from tctg_cce_ctlg_ctlg_export cce, tctg_ctg_catalog ctg where cce.cce_company_id = ?"
            + " and ctg.ctg_id = cce.cce_src_catalog_id and (? < 1 or cce.cce_src_catalog_id = ?)"
            + (isAdmin ? "" : " and ctg.ctg_object_group_id in (" + groups + ")") + " order by cce.cce_name",
            new Object[] {companyId, catalogId, catalogId});
    }
}
