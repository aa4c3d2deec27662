/*
 * Holds one catalog in memory: its database row, its attributes as named lists of strings, and the
 * version it was read at, with CURRENT standing for the live state. load fills these from the
 * catalog and container-attribute tables, the setters change only memory, and toDB writes the row
 * and rewrites every attribute row. Versioned rows (items, their values and categories, links to
 * other catalogs) carry a version id and a next version id: new rows take the open version with
 * next CURRENT, and closeRows, rollbackTo and delete change those ids or remove rows with plain
 * SQL through update. Items are built through Item with this catalog as their owner.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.enum_.gen.ContainerAttributeEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.CtgVersionEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.LockObjectEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCgmCatalogCatalogMap;
import austin.gendb.GenCtgCgmCatalogCatalogMapTable;
import austin.gendb.GenCtgCoaContainerAttribute;
import austin.gendb.GenCtgCoaContainerAttributeTable;
import austin.gendb.GenCtgCtgCatalog;
import austin.gendb.GenCtgCtgCatalogTable;
import austin.gendb.GenCtgItmItem;
import austin.gendb.GenCtgItmItemTable;
import austin.gendb.GenCtgVerVersion;
import austin.gendb.GenCtgVerVersionTable;
import austin.gendb.GenTable;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptManager;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;
import trigo_docstore.interfaces.IDoc;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_workflow.interfaces.ICollaborationArea;

/**
 * A catalog held in memory: its row and attributes, read at a version (999999999: as it is now).
 * Its versions are rows of tctg_ver_version; the latest is open and its item changes are written
 * in it (see Item), tagging freezes it. Items are read and written through Item.
 */
public class Catalog implements ICatalog {

    /** The version id of a catalog (or a row) as it is now. */
    public static final int CURRENT = GenCtgItmItemTable.CURRENT;

    private final AustinContext ctx;
    /**
     * Starts as an empty row so a new catalog can be filled by setters; load replaces it with the
     * stored one.
     */
    private GenCtgCtgCatalog row = new GenCtgCtgCatalog();
    /**
     * Stays CURRENT unless load was asked for a version older than the open one.
     */
    private int versionId = CURRENT;
    /**
     * Keeps insertion order, which toDB follows when writing attribute rows; a name may map to an
     * empty list, which the readers treat as absent.
     */
    private final Map<String, ArrayList<String>> attributes = new LinkedHashMap<String, ArrayList<String>>();

    public Catalog(AustinContext ctx) {
        this.ctx = ctx;
        // -1 marks a catalog that was never stored, which makes toDB insert it under a new id.
        row.setId(-1);
        row.setCompanyId(ctx.getCompanyId());
        // A new catalog starts in the company's default access control group.
        row.setObjectGroupId(((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId());
    }

    /** The catalog at a version (CURRENT, or one at or after its open version, is the latest); an AustinException if there is none. */
    public static Catalog load(AustinContext ctx, int catalogId, int version) throws Exception {
        GenCtgCtgCatalog row = GenCtgCtgCatalogTable.getById(ctx, catalogId);
        if (row == null) throw new AustinException("There is no catalog " + catalogId + ".");
        Catalog c = new Catalog(ctx);
        c.row = row;
        // With open version 120, asking for 120, 130 or CURRENT gives CURRENT, while asking for
        // 100 keeps 100. A catalog with no versions has open version -1, so any request of -1 or
        // more gives CURRENT.
        c.versionId = version >= openVersion(ctx, catalogId) ? CURRENT : version;
        for (GenCtgCoaContainerAttribute a : GenCtgCoaContainerAttributeTable.getByContainer(ctx, catalogId)) {
            // Several rows with the same name collect into one list in the order the table returns
            // them.
            c.values(a.getName()).add(StringUtils.checkString(a.getValue()));
        }
        return c;
    }

    AustinContext getContext() {
        return ctx;
    }

    public int getId() { return row.getId(); }
    public String getName() { return row.getName(); }
    public void setName(String name) { row.setName(name); }
    public int getCompanyId() { return row.getCompanyId(); }
    public int getObjectGroupId() { return row.getObjectGroupId(); }
    public void setObjectGroupId(int objectGroupId) { row.setObjectGroupId(objectGroupId); }
    public int getVersionId() { return versionId; }
    public boolean isLatest() { return versionId == CURRENT; }

    /** The catalog's kind: a lookup table or a catalog. */
    public String getType() {
        // A catalog counts as a lookup table once the lookup-table-type attribute has a first
        // value.
        return isLkp() ? "LKP" : ContainerTypeEnum.CATALOG_ENUM.db;
    }

    public ISpec getSpec() {
        try {
            return ctx.getCatalogMgr().getSpecById(row.getSpecId());
        } catch (Exception e) {
            // The checked exception is rethrown unchecked, so callers need no throws clause but
            // may receive an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public void setSpec(ISpec spec) {
        row.setSpecId(spec.getId());
    }

    public boolean isLkp() {
        return getAttributeValue(CatalogAttributeEnum.LOOKUP_TABLE_TYPE_ENUM.db) != null;
    }

    public boolean isLocked() {
        try {
            return ctx.getLockMgr().isMasterLocked(LockObjectEnum.CATALOG_ENUM, getId());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isModifiable() {
        // Only the latest version, and only while it has no master lock, may be changed.
        return isLatest() && !isLocked();
    }

    private ArrayList<String> values(String name) {
        ArrayList<String> v = attributes.get(name);
        // Creates the list on first use, which is how empty lists end up in the map.
        if (v == null) attributes.put(name, v = new ArrayList<String>());
        return v;
    }

    public String getAttributeValue(String name) {
        ArrayList<String> v = attributes.get(name);
        // Only the first value counts; a missing name and an empty list both give null.
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public ArrayList getAttributeValues(String name) {
        ArrayList<String> v = attributes.get(name);
        // Returns a copy, so changing the returned list leaves the catalog unchanged.
        return v == null ? new ArrayList<String>() : new ArrayList<String>(v);
    }

    public HashMap getAttributes() {
        HashMap<String, ArrayList<String>> m = new LinkedHashMap<String, ArrayList<String>>();
        for (Map.Entry<String, ArrayList<String>> e : attributes.entrySet()) {
            // Empty lists are skipped and each list is copied, so the result shows only names with
            // values and is detached from the catalog.
            if (!e.getValue().isEmpty()) m.put(e.getKey(), new ArrayList<String>(e.getValue()));
        }
        return m;
    }

    public void setAttributeValue(String name, String value) {
        // Replaces every value of the name; null or "" only clears it, so setOrdered(false)
        // removes the flag rather than storing false.
        attributes.remove(name);
        if (value != null && value.length() > 0) values(name).add(value);
    }

    public void addToAttributeValues(String name, String value) {
        // No duplicate check here, unlike addToCategoryTreeList.
        values(name).add(value);
    }

    public void deleteAttribute(String name) {
        attributes.remove(name);
    }

    public boolean isSystemAttribute(String name) {
        return ContainerAttributeEnum.isContainerAttribute(name) || CatalogAttributeEnum.isCatalogAttribute(name);
    }

    public boolean getOrdered() {
        // Only the exact text true counts; a missing or any other value reads as false.
        return "true".equals(getAttributeValue(CatalogAttributeEnum.ORDERED_ENUM.db));
    }

    public void setOrdered(boolean ordered) {
        setAttributeValue(CatalogAttributeEnum.ORDERED_ENUM.db, ordered ? "true" : null);
    }

    public int getInheritanceKeyNodeId() {
        // -1 is the fallback for a missing or non-numeric value, which hasInheritanceDefined
        // treats as no inheritance.
        return StringUtils.checkInt(getAttributeValue(CatalogAttributeEnum.INHERITANCE_KEY_NODE_ID_ENUM.db), -1);
    }

    public boolean hasInheritanceDefined() {
        // The node must also exist in the catalog's spec, so a stale node id reads as no
        // inheritance.
        return getInheritanceKeyNodeId() >= 0 && getSpec().getINode(getInheritanceKeyNodeId()) != null;
    }

    public INode getDisplayAttribute() {
        int nodeId = StringUtils.checkInt(getAttributeValue(ContainerAttributeEnum.DISPLAY_ATTRIBUTE_ENUM.db), -1);
        // A missing or non-numeric id gives null without touching the spec.
        return nodeId < 0 ? null : getSpec().getINode(nodeId);
    }

    public void setDisplayAttributeId(String nodeId) {
        setAttributeValue(ContainerAttributeEnum.DISPLAY_ATTRIBUTE_ENUM.db, nodeId);
    }

    /** The trigger scripts of the document store, which a catalog may run before and after changes of its items. */
    public String[] getScriptNames() {
        return new ScriptManager(ctx).getScriptNames(ScriptTypeEnum.TRIGGER_ENUM);
    }

    /**
     * Runs the catalog's script of a kind (its entry build, pre-processing, post-processing or
     * post-save script), if it names one that is stored, on an item (item, entry) of the catalog (ctg).
     * The entry build script may be the catalog's own (CATALOG/&lt;id&gt;/ in its folder).
     */
    void runScript(ContainerAttributeEnum kind, IItem item) throws Exception {
        String name = getAttributeValue(kind.db);
        // Nothing runs when the catalog names no script of that kind, or below when neither lookup
        // finds a stored script.
        if (StringUtils.isEmpty(name)) return;
        boolean build = kind == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM;
        ScriptManager mgr = new ScriptManager(ctx);
        // Only the entry build script is first looked up under the catalog's own path: the catalog
        // type's db name, the catalog id and the script name joined with slashes.
        IDoc doc = build ? mgr.getScript(ScriptTypeEnum.ENTRY_BUILD_ENUM, ContainerTypeEnum.CATALOG_ENUM.db + "/" + getId() + "/" + name) : null;
        // When that path holds nothing, or for a trigger, the script is looked up by its plain
        // name among scripts of the matching type.
        if (doc == null) doc = mgr.getScript(build ? ScriptTypeEnum.ENTRY_BUILD_ENUM : ScriptTypeEnum.TRIGGER_ENUM, name);
        if (doc == null) return;
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put(ScriptContextEnum.CTX_ENUM.db, ctx);
        vars.put(ScriptContextEnum.CTG_ENUM.db, this);
        vars.put(ScriptContextEnum.ITEM_ENUM.db, item);
        // The item is bound under both the item and the current-entry names, so a script can use
        // either.
        vars.put(ScriptContextEnum.CURRENT_ENTRY_ENUM.db, item);
        // The script is parsed as JSP-like only when the document's attribute is exactly true.
        Script.getScript(ctx, doc.getContentReader(), "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db))).run(ctx, name, vars);
    }

    /** The collaboration areas working on the catalog's items. */
    public ICollaborationArea[] getCollaborationAreas() throws Exception {
        return trigo_workflow.common.CollaborationArea.getBySrcContainer(ctx, getId());
    }

    // hierarchies

    public ArrayList getCategoryTreeListIds() {
        return getAttributeValues(CatalogAttributeEnum.CATEGORY_TREE_IDS_ENUM.db);
    }

    public ArrayList getCategoryTreeList() throws Exception {
        ArrayList<ICategoryTree> trees = new ArrayList<ICategoryTree>();
        for (Object id : getCategoryTreeListIds()) {
            // An id that is not a number is passed on as -1.
            trees.add(ctx.getCatalogMgr().getCategoryTreeById(StringUtils.checkInt((String) id, -1)));
        }
        return trees;
    }

    public ICategoryTree getPrimaryCategoryTree() throws Exception {
        String id = getAttributeValue(CatalogAttributeEnum.CATEGORY_TREE_IDS_ENUM.db);
        // The primary hierarchy is the first listed id; null when the catalog lists none.
        return id == null ? null : ctx.getCatalogMgr().getCategoryTreeById(StringUtils.checkInt(id, -1));
    }

    public ICategoryTree getCategoryTree(int categoryTreeId) throws Exception {
        // Ids are stored as strings, so the id is compared as text; a hierarchy not listed gives
        // null even if it exists.
        return getAttributeValues(CatalogAttributeEnum.CATEGORY_TREE_IDS_ENUM.db).contains("" + categoryTreeId)
            ? ctx.getCatalogMgr().getCategoryTreeById(categoryTreeId) : null;
    }

    public void addToCategoryTreeList(ICategoryTree tree) {
        // Adding an already listed hierarchy does nothing.
        if (!getAttributeValues(CatalogAttributeEnum.CATEGORY_TREE_IDS_ENUM.db).contains("" + tree.getId())) {
            addToAttributeValues(CatalogAttributeEnum.CATEGORY_TREE_IDS_ENUM.db, "" + tree.getId());
        }
    }

    public void removeFromCategoryTreeList(ICategoryTree tree) {
        // Uses the live list from values rather than the copy from getAttributeValues, so the
        // removal takes effect; only the first matching string is removed.
        values(CatalogAttributeEnum.CATEGORY_TREE_IDS_ENUM.db).remove("" + tree.getId());
    }

    // links to other catalogs

    public void addLinkedCatalog(int dstCatalogId, int srcNodeId, int dstNodeId) throws Exception {
        // Any current link from the same source node is closed first, so that node keeps a single
        // current link after this call.
        deleteLinkedCatalog(srcNodeId);
        GenCtgCgmCatalogCatalogMap m = new GenCtgCgmCatalogCatalogMap();
        m.setCompanyId(getCompanyId());
        m.setSrcCtgId(getId());
        m.setSrcNodeId(srcNodeId);
        m.setDstCtgId(dstCatalogId);
        m.setDstNodeId(dstNodeId);
        // The link belongs to the open version and stays current until it is closed.
        m.setVersionId(openVersion(ctx, getId()));
        m.setNextVersionId(CURRENT);
        GenCtgCgmCatalogCatalogMapTable.insert(ctx, m);
    }

    public void deleteLinkedCatalog(int srcNodeId) throws Exception {
        // closeRows appends the version conditions to this condition and supplies the version
        // parameters.
        closeRows("tctg_cgm_catalog_catalog_map", "cgm", "cgm_src_ctg_id = ? and cgm_src_node_id = ?", getId(), srcNodeId);
    }

    // items

    public IItem getItemById(int itemId) throws Exception {
        return Item.load(this, itemId);
    }

    public IItem newItem() {
        return new Item(this);
    }

    /** The id of the item of a primary key at the catalog's version, or -1. */
    public int getItemIdByPrimaryKey(String primaryKey) throws Exception {
        GenCtgItmItem r = GenCtgItmItemTable.getByPrimaryKey(ctx, getId(), primaryKey, versionId);
        // Looked up at the version this catalog was loaded at, so an older version resolves keys
        // as they were then.
        return r == null ? -1 : r.getId();
    }

    // writing

    public int toDB(int mode) throws Exception {
        // Mode 1 deletes the catalog and everything under it; mode 0 always inserts a new catalog;
        // any other mode updates, or inserts if the catalog was never stored.
        if (mode == 1) {
            delete(ctx, getId());
            return getId();
        }
        // Checked after the delete branch, so a catalog loaded at an older version can still be
        // deleted.
        if (!isLatest()) throw new AustinException("Only the latest version of a catalog can be changed.");
        GenCtgCtgCatalog other = GenCtgCtgCatalogTable.getByName(ctx, getCompanyId(), getName());
        // Saving catalog 7 under a name held by catalog 9 fails; saving it under its own name
        // fails only in mode 0, which treats any same-named catalog as a clash.
        if (other != null && (mode == 0 || other.getId() != getId())) throw new AustinException("A catalog named " + getName() + " exists already.");
        if (mode == 0 || getId() < 0) {
            // Each insert gets a new id and an ORIGINAL version, so later item changes have an
            // open version to be written in.
            row.setId(GenTable.nextId(ctx));
            GenCtgCtgCatalogTable.insert(ctx, row);
            newVersion(ctx, getId(), getCompanyId(), CtgVersionEnum.ORIGINAL_ENUM, "");
        } else {
            GenCtgCtgCatalogTable.update(ctx, row);
            // Old attribute rows are removed so the loop below can write the full set; without
            // this, values removed in memory would stay stored.
            GenCtgCoaContainerAttributeTable.deleteByContainer(ctx, getId());
        }
        for (Map.Entry<String, ArrayList<String>> e : attributes.entrySet()) {
            // seq restarts at 0 for each name, keeping the order of a multi-valued attribute; a
            // name with an empty list writes no row.
            int seq = 0;
            for (String v : e.getValue()) {
                GenCtgCoaContainerAttribute a = new GenCtgCoaContainerAttribute();
                a.setContainerId(getId());
                a.setName(e.getKey());
                a.setValue(v);
                a.setSeq(seq++);
                GenCtgCoaContainerAttributeTable.insert(ctx, a);
            }
        }
        return getId();
    }

    /** Deletes a catalog with its items (in every version), links, selections, views, versions, logs and processor runs. */
    public static void delete(AustinContext ctx, int catalogId) throws Exception {
        // Dependent rows are removed before the catalog row itself.
        UserDefinedLog.deleteByContainer(ctx, catalogId, ContainerTypeEnum.CATALOG_ENUM);
        update(ctx, "delete from tctg_ita_item_attributes where ita_catalog_id = ?", catalogId);
        update(ctx, "delete from tctg_icm_item_category_map where icm_catalog_id = ?", catalogId);
        update(ctx, "delete from tctg_itm_item where itm_container_id = ?", catalogId);
        update(ctx, "delete from tctg_cgm_catalog_catalog_map where cgm_src_ctg_id = ? or cgm_dst_ctg_id = ?", catalogId, catalogId);
        update(ctx, "delete from tctg_sel_selection where sel_catalog_id = ?", catalogId);
        update(ctx, "delete from tsec_cvi_ctg_view where cvi_object_type = ? and cvi_object_id = ?", SessionBeanEnum.CTG_ENUM.db, catalogId);
        GenCtgVerVersionTable.deleteAfter(ctx, ContainerTypeEnum.CATALOG_ENUM.db, catalogId, -1);
        GenCtgCoaContainerAttributeTable.deleteByContainer(ctx, catalogId);
        GenCtgCtgCatalogTable.delete(ctx, catalogId);
    }

    /**
     * Makes a catalog's items, their values and categories and its links those of a frozen version:
     * the rows written after it go, those closed after it are current again, the later versions go
     * and a new (rollback) version is opened.
     */
    public static void rollbackTo(AustinContext ctx, int catalogId, int version) throws Exception {
        if (GenCtgVerVersionTable.getById(ctx, version) == null) throw new AustinException("There is no version " + version + ".");
        String[][] tables = {{"tctg_ita_item_attributes", "ita", "ita_catalog_id = ?"}, {"tctg_icm_item_category_map", "icm", "icm_catalog_id = ?"},
            {"tctg_itm_item", "itm", "itm_container_id = ?"}, {"tctg_cgm_catalog_catalog_map", "cgm", "cgm_src_ctg_id = ?"}};
        for (String[] t : tables) {
            // Rolling back to version 40 removes rows whose version id is above 40, e.g. written
            // in 45.
            update(ctx, "delete from " + t[0] + " where " + t[2] + " and " + t[1] + "_version_id > ?", catalogId, version);
            // Rows whose next version id is 40 or later become current again; the parameters
            // follow the placeholders, CURRENT for the set clause, then catalog id and version for
            // the where clause.
            update(ctx, "update " + t[0] + " set " + t[1] + "_next_version_id = ? where " + t[2] + " and " + t[1] + "_next_version_id >= ?",
                CURRENT, catalogId, version);
        }
        GenCtgVerVersionTable.deleteAfter(ctx, ContainerTypeEnum.CATALOG_ENUM.db, catalogId, version);
        // A new rollback version is opened afterwards, so later changes are written after the
        // restored state.
        newVersion(ctx, catalogId, GenCtgCtgCatalogTable.getById(ctx, catalogId).getCompanyId(), CtgVersionEnum.ROLLBACK_ENUM, "");
    }

    // versions

    /** The open (latest) version of a catalog, -1 if it has none. */
    public static int openVersion(AustinContext ctx, int catalogId) throws Exception {
        GenCtgVerVersion[] v = GenCtgVerVersionTable.getByContainer(ctx, ContainerTypeEnum.CATALOG_ENUM.db, catalogId);
        // Relies on getByContainer listing the open version first; a catalog with no version gives
        // -1.
        return v.length == 0 ? -1 : v[0].getId();
    }

    /** The frozen version before the open one, -1 if there is none. */
    static int previousVersion(AustinContext ctx, int catalogId) throws Exception {
        GenCtgVerVersion[] v = GenCtgVerVersionTable.getByContainer(ctx, ContainerTypeEnum.CATALOG_ENUM.db, catalogId);
        // Takes the second entry of the same list; fewer than two versions give -1.
        return v.length < 2 ? -1 : v[1].getId();
    }

    /** Opens a new version of a catalog: from now on its changes are written in it. */
    static int newVersion(AustinContext ctx, int catalogId, int companyId, CtgVersionEnum kind, String name) throws Exception {
        GenCtgVerVersion ver = new GenCtgVerVersion();
        ver.setId(GenTable.nextId(ctx));
        ver.setCompanyId(companyId);
        ver.setContainerId(catalogId);
        ver.setContainerType(ContainerTypeEnum.CATALOG_ENUM.db);
        ver.setType(kind.db);
        ver.setName(name);
        ver.setDate(new Date());
        GenCtgVerVersionTable.insert(ctx, ver);
        return ver.getId();
    }

    /**
     * Closes the current rows of a versioned table matching a condition, as a change in the open
     * version: rows written in it go, the others end at the frozen version before it.
     */
    void closeRows(String table, String prefix, String where, Object... params) throws Exception {
        int open = openVersion(ctx, getId());
        Object[] p = new Object[params.length + 1];
        System.arraycopy(params, 0, p, 0, params.length);
        // The delete takes the caller's parameters plus the open version for its last placeholder.
        p[params.length] = open;
        update(ctx, "delete from " + table + " where " + where + " and " + prefix + "_next_version_id = " + CURRENT + " and " + prefix
            + "_version_id = ?", p);
        // The same slot is reused for the previous version, -1 when there is none.
        p[params.length] = previousVersion(ctx, getId());
        Object[] q = new Object[params.length + 1];
        // In the update the set placeholder comes first, so the previous version is moved to the
        // front, ahead of the caller's parameters.
        q[0] = p[params.length];
        System.arraycopy(params, 0, q, 1, params.length);
        // Each remaining current row matching the condition gets that version as its next version
        // id.
        update(ctx, "update " + table + " set " + prefix + "_next_version_id = ? where " + where + " and " + prefix + "_next_version_id = "
            + CURRENT, q);
    }

    static int update(AustinContext ctx, String sql, Object... params) throws Exception {
        // Returns the number of rows affected.
        return new Query(ctx, sql, params).executeUpdate();
    }

    public String toString() {
        return getName();
    }
}
