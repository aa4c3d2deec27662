package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.enum_.gen.SaveEventTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCtrCategoryTree;
import austin.gendb.GenCtgCtrCategoryTreeTable;
import austin.gendb.GenCtgCoaContainerAttribute;
import austin.gendb.GenCtgCoaContainerAttributeTable;
import austin.gendb.GenCtgCtgCatalogTable;
import austin.util.StringUtils;

import java.util.ArrayList;

import trigo_content.interfaces.ILookupTable;
import trigo_element.interfaces.ICacheable;
import trigo_element.interfaces.ISpec;

/** The session's access to the lookup tables (ctx.getLkpMgr()): they are made, and read through LookupTableCache. */
public class LkpMgr {

    /** The name of the company's hierarchy the lookup tables share as their primary one. */
    public static final String HIERARCHY = "Lookup Tables";

    private final AustinContext ctx;

    public LkpMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** Whether the company has a catalog (a lookup table or another) of that name. */
    public boolean exists(String name) throws Exception {
        return GenCtgCtgCatalogTable.getByName(ctx, ctx.getCompanyId(), name) != null;
    }

    /**
     * Makes an empty lookup table of a lookup spec, of a kind (CatalogAttributeEnum db value). Its
     * rows are in no category, but the item pages need a catalog's primary hierarchy: the lookup
     * tables share the company's hierarchy "Lookup Tables", made with the first of them.
     */
    public ILookupTable newLookupTable(String name, ISpec spec, String type) throws Exception {
        Catalog c = new Catalog(ctx);
        c.setName(name);
        c.setSpec(spec);
        // The hierarchy is found by name within the company, so every lookup table after the first
        // reuses it.
        GenCtgCtrCategoryTree tree = GenCtgCtrCategoryTreeTable.getByName(ctx, HIERARCHY, ctx.getCompanyId());
        if (tree == null) {
            CategoryTree t = new CategoryTree(ctx);
            t.setName(HIERARCHY);
            t.setSpec(spec);
            // The new hierarchy takes the object group of the catalog it is made for.
            t.setObjectGroupId(c.getObjectGroupId());
            t.setNewRootCategory();
            ArrayList errors = new ArrayList();
            // The hierarchy is saved before the catalog, and its errors stop the catalog from
            // being saved, so no lookup table is left without a primary hierarchy.
            t.toDB(0, errors, SaveEventTypeEnum.OTHER_ENUM);
            if (!errors.isEmpty()) throw new AustinException(StringUtils.formatErrors(errors));
            c.addToCategoryTreeList(t);
        } else {
            c.addToCategoryTreeList(ctx.getCatalogMgr().getCategoryTreeById(tree.getId()));
        }
        c.setAttributeValue(CatalogAttributeEnum.LOOKUP_TABLE_TYPE_ENUM.db, type);
        // A stamp is set at creation so the cache has a LAST_MODIFIED to compare against from the
        // first read on.
        c.setAttributeValue(CatalogAttributeEnum.LAST_MODIFIED_ENUM.db, "" + System.currentTimeMillis());
        // toDB gives the new catalog's id; the table is read back through the cache as it is now.
        return getById(c.toDB(0), Catalog.CURRENT);
    }

    /** The lookup table as it is now (an ILookupTable), from the cache while its rows are unchanged. */
    public ICacheable getById(int id) throws Exception {
        LookupTableCache cache = LookupTableCache.getInstance();
        // A cached table whose LAST_MODIFIED differs from the catalog's current attribute is a
        // miss, and the table is then read again and replaced.
        ICacheable t = cache.get(id, lastModified(id));
        if (t == null) {
            t = LookupTable.load(ctx, id, Catalog.CURRENT);
            cache.put(id, t);
        }
        return t;
    }

    /** The lookup table at a version (999999999: as it is now). */
    public ILookupTable getById(int id, int version) throws Exception {
        // Only the current version goes through the cache; every other version is loaded each
        // time.
        return version == Catalog.CURRENT ? (ILookupTable) getById(id) : LookupTable.load(ctx, id, version);
    }

    /** The LAST_MODIFIED attribute of a catalog, "" if none. */
    private String lastModified(int catalogId) throws Exception {
        GenCtgCoaContainerAttribute a = GenCtgCoaContainerAttributeTable.getByContainerName(ctx, catalogId, CatalogAttributeEnum.LAST_MODIFIED_ENUM.db);
        return a == null ? "" : StringUtils.checkString(a.getValue());
    }
}
