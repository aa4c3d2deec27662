/*
 * Keeps one hierarchy in memory and writes it back in versions. load reads the tree row and its
 * attributes; categories() reads the categories, their parent links and their values at the same
 * version on first use. Edits only set flags: attributesChanged on the tree, and isNew,
 * attribDirty or pathDirty on each Category. toDB validates the flagged categories, inserts or
 * updates the tree row, then ends the old rows of each changed part in the open version and
 * inserts fresh ones. deleteCategory is the exception and writes at once. tag and rollbackTo open
 * a new version through openVersion, which moves the tree row's version pointer.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.CategoryTreeAttributeEnum;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.enum_.gen.ContainerAttributeEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.CtgVersionEnum;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.LockObjectEnum;
import austin.enum_.gen.SaveEventTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCaaCategoryAttribute;
import austin.gendb.GenCtgCaaCategoryAttributeTable;
import austin.gendb.GenCtgCatCategory;
import austin.gendb.GenCtgCatCategoryTable;
import austin.gendb.GenCtgCcmCategoryCategoryMapTable;
import austin.gendb.GenCtgChiCategoryHierarchy;
import austin.gendb.GenCtgChiCategoryHierarchyTable;
import austin.gendb.GenCtgCtaCategTreeAttribute;
import austin.gendb.GenCtgCtaCategTreeAttributeTable;
import austin.gendb.GenCtgCtrCategoryTree;
import austin.gendb.GenCtgCtrCategoryTreeTable;
import austin.gendb.GenCtgCtrPartTable;
import austin.gendb.GenCtgVerVersion;
import austin.gendb.GenCtgVerVersionTable;
import austin.gendb.GenTable;
import austin.locale.ResourceList;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICategoryTreeMap;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_workflow.interfaces.ICollaborationArea;

/**
 * A hierarchy held in memory: its row, its attributes and, read when first needed, its categories
 * as they were at its version. Changes stay in memory until toDB writes them into the open (latest)
 * version; rollback forgets what was not written. A tag freezes the open version and opens a new one.
 */
public class CategoryTree implements ICategoryTree {

    private final AustinContext ctx;
    private int id = -1;
    private int companyId;
    private String name = "";
    private CategoryTreeTypeEnum type = CategoryTreeTypeEnum.CATEGORY_TREE_ENUM;
    private int objectGroupId;
    private int specId = -1;
    /** The version read: CURRENT for the latest one. */
    private int versionId = GenCtgCtrPartTable.CURRENT;
    /** The open version, the one changes are written in. */
    private int openVersion = -1;
    /**
     * Set by every attribute setter; cleared by readAttributes and writeAttributes. toDB rewrites
     * the attributes only when this is set or the tree is being inserted.
     */
    private boolean attributesChanged;
    /**
     * Maps an attribute name to its values in read order. getAttributeValue returns only the first
     * value.
     */
    private Map<String, ArrayList<String>> attributes = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * Keyed by category id. It stays null until categories() fills it, and rollback sets it back
     * to null.
     */
    private Map<Integer, Category> categories;
    /**
     * The root is the parentless category with the lowest id; -1 while not yet known.
     */
    private int rootId = -1;

    /**
     * load replaces this company id with the one on the tree row.
     */
    public CategoryTree(AustinContext ctx) {
        this.ctx = ctx;
        companyId = ctx.getCompanyId();
    }

    /** The hierarchy as it was at a version (999999999: as it is); an AustinException if there is none. */
    public static CategoryTree load(AustinContext ctx, int treeId, int version) throws Exception {
        GenCtgCtrCategoryTree row = GenCtgCtrCategoryTreeTable.getById(ctx, treeId);
        if (row == null) throw new AustinException("There is no hierarchy " + treeId + ".");
        CategoryTree t = new CategoryTree(ctx);
        t.id = row.getId();
        t.companyId = row.getCompanyId();
        t.name = row.getName();
        t.type = CategoryTreeTypeEnum.getEnumFromDbName(row.getType());
        t.objectGroupId = row.getObjectGroupId();
        t.specId = row.getSpecId();
        t.openVersion = row.getVersionId();
        // A version at or past the row's open version reads as CURRENT, so the tree counts as
        // latest and can be changed. For example, with the row at 500, load(..., 999999999) and
        // load(..., 500) give CURRENT, while load(..., 400) reads version 400, and isLatest then
        // blocks writing.
        t.versionId = version >= row.getVersionId() ? GenCtgCtrPartTable.CURRENT : version;
        // Attributes are read eagerly; categories wait for the first call to categories().
        t.readAttributes();
        return t;
    }

    private void readAttributes() throws Exception {
        attributes = new LinkedHashMap<String, ArrayList<String>>();
        for (GenCtgCtaCategTreeAttribute a : GenCtgCtaCategTreeAttributeTable.getByTree(ctx, id, versionId)) {
            // A name that appears on several rows collects all its values in the order they were
            // read.
            attributes.computeIfAbsent(a.getName(), k -> new ArrayList<String>()).add(StringUtils.checkString(a.getValue()));
        }
        attributesChanged = false;
    }

    public AustinContext getContext() { return ctx; }
    public int getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type.db; }
    public int getCompanyId() { return companyId; }
    public int getVersionId() { return versionId; }
    public boolean isLatest() { return versionId == GenCtgCtrPartTable.CURRENT; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
    public CategoryTreeTypeEnum getCategoryTreeTypeEnum() { return type; }
    public void setCategoryTreeTypeEnum(CategoryTreeTypeEnum type) { this.type = type; }

    public void setName(String name) {
        this.name = StringUtils.checkString(name).trim();
    }

    public ISpec getSpec() {
        try {
            // A negative specId means no spec. A failed lookup is rethrown unchecked, because the
            // interface method declares no exception.
            return specId < 0 ? null : ctx.getCatalogMgr().getSpecById(specId);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read spec " + specId, e);
        }
    }

    public void setSpec(ISpec spec) {
        specId = spec == null ? -1 : spec.getId();
    }

    /** A node of the spec named by the id an attribute holds, or null. */
    private INode nodeOf(String attr) {
        ISpec spec = getSpec();
        // The value is read as a node id with -1 as the fallback. A missing attribute, a missing
        // spec or a -1 id all give null.
        int nodeId = StringUtils.checkInt(getAttributeValue(attr), -1);
        return spec == null || nodeId < 0 ? null : spec.getINode(nodeId);
    }

    /** The display attribute; the path attribute when none is set. */
    public INode getDisplayAttribute() {
        INode n = nodeOf(ContainerAttributeEnum.DISPLAY_ATTRIBUTE_ENUM.db);
        // The lookup falls back in turn: display node, then path node, then the spec's primary key
        // node.
        return n != null ? n : getPathAttribute();
    }

    public void setDisplayAttribute(INode node) {
        setAttributeValue(ContainerAttributeEnum.DISPLAY_ATTRIBUTE_ENUM.db, node == null ? null : "" + node.getId());
    }

    public void setDisplayAttributeId(String nodeId) {
        setAttributeValue(ContainerAttributeEnum.DISPLAY_ATTRIBUTE_ENUM.db, nodeId);
    }

    /** The path attribute; the spec's primary key node when none is set. */
    public INode getPathAttribute() {
        INode n = nodeOf(CategoryTreeAttributeEnum.PATH_ATTRIBUTE_ENUM.db);
        ISpec spec = getSpec();
        // Returns the set node when there is one; with no spec and no set node the result is null.
        return n != null || spec == null ? n : spec.getINode(spec.getPrimaryKeyAttribute());
    }

    public void setPathAttribute(INode node) {
        setAttributeValue(CategoryTreeAttributeEnum.PATH_ATTRIBUTE_ENUM.db, node == null ? null : "" + node.getId());
    }

    public void setInheritanceOption(boolean inheritance) {
        setAttributeValue(CategoryTreeAttributeEnum.INHERITANCE_ON_ENUM.db, inheritance ? "Y" : "N");
    }

    public boolean itemsOnlyOnLeaves() {
        return "Y".equals(getAttributeValue(CategoryTreeAttributeEnum.ITEMS_ONLY_ON_LEAVES_ENUM.db));
    }

    public void itemsOnlyOnLeaves(boolean onlyOnLeaves) {
        setAttributeValue(CategoryTreeAttributeEnum.ITEMS_ONLY_ON_LEAVES_ENUM.db, onlyOnLeaves ? "Y" : "N");
    }

    public java.util.HashMap getAttributes() {
        // The copy is shallow: the value lists inside it are the tree's own lists.
        return new LinkedHashMap<String, ArrayList<String>>(attributes);
    }

    public boolean isSystemAttribute(String attr) {
        return CategoryTreeAttributeEnum.getEnumFromDbName(attr) != null || ContainerAttributeEnum.getEnumFromDbName(attr) != null;
    }

    public String getAttributeValue(String attr) {
        List<String> v = attributes.get(attr);
        // An absent name or an empty list both give null.
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public ArrayList getAttributeValues(String attr) {
        List<String> v = attributes.get(attr);
        // A fresh list is returned, so changing it does not change the tree.
        return v == null ? new ArrayList<String>() : new ArrayList<String>(v);
    }

    /** The collaboration areas working on the hierarchy's categories. */
    public ICollaborationArea[] getCollaborationAreas() throws Exception {
        return trigo_workflow.common.CollaborationArea.getBySrcContainer(ctx, getId());
    }

    public void setAttributeValue(String attr, String value) {
        // A null or empty value removes the attribute. Any other value replaces all earlier values
        // with this single one.
        if (value == null || value.length() == 0) attributes.remove(attr);
        else attributes.put(attr, new ArrayList<String>(Arrays.asList(value)));
        attributesChanged = true;
    }

    public void addToAttributeValues(String attr, String value) {
        // Appends to the existing values instead of replacing them.
        attributes.computeIfAbsent(attr, k -> new ArrayList<String>()).add(value);
        attributesChanged = true;
    }

    public void deleteAttribute(String attr) {
        attributes.remove(attr);
        attributesChanged = true;
    }

    /** The scripts of the document store a hierarchy may run. */
    public String[] getScriptNames() {
        // Lists the directory under Const.TOP/docstore. File.list returns null when the directory
        // is missing, which becomes an empty array.
        String[] names = new File(new File(Const.TOP, "docstore"), DirectoriesEnum.CATEGORY_TREE_SCRIPTS_DIR_ENUM.str).list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    public boolean isLocked() throws Exception {
        // A tree that was never saved (id below 0) is never locked, and the lock check does not
        // query the database for it.
        return id >= 0 && LockMgr.isLockedByOther(LockObjectEnum.CATEGORY_TREE_ENUM, id, ctx.getDBContext().getConnection());
    }

    public boolean isModifiable() throws Exception {
        // Only the latest version, when no one else holds its lock, may be changed.
        return isLatest() && !isLocked();
    }

    // ---------------------------------------------------------------- categories

    private Map<Integer, Category> categories() throws Exception {
        // The map is cached until rollback, so edits to Category objects stay in memory between
        // calls.
        if (categories != null) return categories;
        categories = new LinkedHashMap<Integer, Category>();
        // An unsaved tree has no rows, so it starts with an empty map.
        if (id < 0) return categories;
        // All three reads use the same version, so the categories, links and values match one
        // another.
        int v = versionId;
        for (GenCtgCatCategory c : GenCtgCatCategoryTable.getByTree(ctx, id, v)) {
            categories.put(c.getId(), new Category(this, c.getId(), c.getName()));
        }
        for (GenCtgChiCategoryHierarchy h : GenCtgChiCategoryHierarchyTable.getByTree(ctx, id, v)) {
            Category parent = categories.get(h.getParentId());
            Category child = categories.get(h.getChildId());
            // Links or values that name a category not read at this version are skipped.
            if (parent == null || child == null) continue;
            parent.children.add(child);
            // Parents are keyed by their id as a string; children keep the order of the link rows.
            child.parents.put(String.valueOf(parent.id), parent);
        }
        for (GenCtgCaaCategoryAttribute a : GenCtgCaaCategoryAttributeTable.getByTree(ctx, id, v)) {
            Category c = categories.get(a.getCategoryId());
            if (c == null) continue;
            // A negative node id marks a system attribute kept by name, where a later row
            // overwrites an earlier one. Any other node id collects spec values as a list.
            if (a.getNodeId() < 0) c.sysAttributes.put(a.getName(), a.getValue());
            else c.values.computeIfAbsent(a.getNodeId(), k -> new ArrayList<String>()).add(StringUtils.checkString(a.getValue()));
        }
        for (Category c : categories.values()) {
            // Picks the lowest id among parentless categories. For example, parentless categories
            // 12 and 7 give a root of 7. rootId is not cleared here; rollback clears it.
            if (c.parents.isEmpty() && (rootId < 0 || c.id < rootId)) rootId = c.id;
        }
        return categories;
    }

    /** Takes a category (new, or changed in another copy of the hierarchy) into this one's, for toDB. */
    void register(Category c) {
        try {
            Map<Integer, Category> all = categories();
            // Removes by identity any entry holding this same object, even one under another key,
            // then stores the object under its id. A different object with the same id is
            // replaced.
            all.values().removeIf(x -> x == c);
            all.put(c.id, c);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the categories of " + name, e);
        }
    }

    public void setNewRootCategory() {
        // The new root takes a fresh id and the tree's name. Replacing the map drops every
        // category held in memory before.
        Category root = new Category(this, nextId(), name);
        root.setName(name);
        root.isNew = true;
        root.attribDirty = true;
        categories = new LinkedHashMap<Integer, Category>();
        categories.put(root.id, root);
        rootId = root.id;
    }

    private int nextId() {
        try {
            // The same sequence also supplies tree ids and version ids in toDB and openVersion.
            return GenTable.nextId(ctx);
        } catch (Exception e) {
            throw new IllegalStateException("No id for a new category", e);
        }
    }

    public ICategory getRootCategory() throws Exception {
        categories();
        // categories() also sets rootId when it reads the rows.
        Category root = categories.get(rootId);
        if (root == null) throw new AustinException("The hierarchy " + name + " has no root category.");
        return root;
    }

    public ICategory getCategory(int categoryId) throws Exception {
        Category c = categories().get(categoryId);
        if (c == null) throw new AustinException("The hierarchy " + name + " has no category " + categoryId + ".");
        return c;
    }

    /** Every category, the root first. */
    public List getCategories() throws Exception {
        return new ArrayList<Category>(categories().values());
    }

    public trigo_element.interfaces.ITrigoObjectSet getCategorySet() throws Exception {
        final List all = getCategories();
        return new trigo_element.interfaces.ITrigoObjectSet() {
            public java.util.Iterator getIterator() {
                return all.iterator();
            }

            public trigo_element.interfaces.IIdSource getIdSource() {
                // Ids are listed in the same order as the categories.
                return new trigo_element.common.ArrayIdSource(all.stream().mapToInt(c -> ((Category) c).getId()).toArray());
            }
        };
    }

    public ICategory newCategory(String catName, String displayValue) throws Exception {
        // The category is only marked new here. toDB writes it only once it is in this tree's map,
        // which is what register does.
        Category c = new Category(this, nextId(), "");
        c.setName(catName);
        INode display = getDisplayAttribute();
        // The display value is kept only when a display node exists, a value is given, and the
        // display node is not the path node. The nodes are compared by reference.
        if (display != null && !StringUtils.isEmpty(displayValue) && display != getPathAttribute()) {
            c.setValues(display.getId(), Arrays.asList(displayValue));
        }
        c.isNew = true;
        return c;
    }

    /** Deletes a category without children from the open version: its row, its values and its links to its parents. */
    public void deleteCategory(ICategory category) throws Exception {
        Category c = (Category) category;
        if (!isLatest()) throw new AustinException("Only the latest version of a hierarchy can be changed.");
        if (!c.children.isEmpty()) throw new AustinException("The category " + c.name + " has categories below it.");
        // Unlike other edits, deletion does not wait for toDB: it ends the category's row, its
        // values and its parent links in the open version right away.
        GenCtgCatCategoryTable.inst().endVersion(ctx, id, openVersion, "cat_id = ?", c.id);
        GenCtgCaaCategoryAttributeTable.inst().endVersion(ctx, id, openVersion, "caa_category_id = ?", c.id);
        GenCtgChiCategoryHierarchyTable.inst().endVersion(ctx, id, openVersion, "chi_child_id = ?", c.id);
        // The category is also removed from its parents' child lists in memory, so the order
        // written later for its siblings leaves it out.
        for (ICategory p : c.parents.values()) ((Category) p).children.remove(c);
        categories().remove(c.id);
    }

    /** Forgets the changes not written: the categories are read again when needed. */
    public void rollback() throws Exception {
        // Deletions already written stay deleted. Attributes are read again only for a saved tree.
        categories = null;
        rootId = -1;
        if (id >= 0) readAttributes();
    }

    // ---------------------------------------------------------------- writing

    public void toDB(int mode, ArrayList errors, SaveEventTypeEnum event) throws Exception {
        if (!isLatest()) throw new AustinException("Only the latest version of a hierarchy can be changed.");
        GenCtgCtrCategoryTree other = GenCtgCtrCategoryTreeTable.getByName(ctx, name, companyId);
        // A saved hierarchy of the same company with this name and another id is a conflict. The
        // tree's own row does not count, so saving under an unchanged name works.
        if (other != null && other.getId() != id) {
            throw new AustinException(ctx.getMessage(ResourceList.CATALOG_ERROR_DUPLICATE_CATEGORY_TREE_NAME, null));
        }
        List<Category> changed = new ArrayList<Category>();
        for (Category c : categories().values()) {
            // Only categories marked new, changed in values or changed in links are validated and
            // written.
            if (c.isNew || c.attribDirty || c.pathDirty) changed.add(c);
        }
        int before = errors.size();
        for (Category c : changed) validate(c, errors);
        // When validation adds any error, nothing at all is written and the method returns
        // normally, so callers must check errors.
        if (errors.size() > before) return;
        // Mode 0 always inserts, giving a new tree id and a new open version even when the tree
        // already has an id.
        boolean insert = mode == 0 || id < 0;
        if (insert) {
            id = GenTable.nextId(ctx);
            openVersion = GenTable.nextId(ctx);
        }
        int v = openVersion;
        GenCtgCtrCategoryTree row = new GenCtgCtrCategoryTree(id, companyId, name, type.db, objectGroupId);
        row.setSpecId(specId);
        row.setVersionId(v);
        if (insert) {
            GenCtgCtrCategoryTreeTable.insert(ctx, row);
            // The first version of an inserted tree is recorded as ORIGINAL and has an empty name.
            recordVersion(v, CtgVersionEnum.ORIGINAL_ENUM, "");
        } else {
            GenCtgCtrCategoryTreeTable.update(ctx, row);
        }
        // When written, the attributes are rewritten as a whole and not one by one.
        if (attributesChanged || insert) writeAttributes(v);
        for (Category c : changed) write(c, v);
    }

    /** Adds to errors what is wrong with a category's name and values. */
    private void validate(Category c, ArrayList errors) {
        // An empty name is the only check for the root; the spec checks skip it.
        String label = "Category [" + c.name + "]: ";
        if (c.name.length() == 0) errors.add(label + "the name is empty.");
        ISpec spec = getSpec();
        if (spec == null || c.id == rootId) return;
        for (Object o : spec.getNodes()) {
            INode n = (INode) o;
            // Only leaf nodes below the spec's top are checked, meaning nodes with a parent and no
            // children.
            if (n.getParent() == null || !n.getChildren().isEmpty()) continue;
            List<String> v = c.values.get(n.getId());
            if (n.isRequired() && (v == null || v.isEmpty())) errors.add(label + n.getPath() + " is required.");
            for (int i = 0; v != null && i < v.size(); i++) {
                // A maximum length of 0 or less means no limit. Each value that is too long adds
                // its own error; with a maximum of 10, the values "abc" and a 12-character value
                // add one error.
                if (n.getMaxLength() > 0 && v.get(i).length() > n.getMaxLength()) {
                    errors.add(label + n.getPath() + " is longer than " + n.getMaxLength() + " characters.");
                }
            }
        }
    }

    private void writeAttributes(int v) throws Exception {
        // All current attribute rows of the tree are ended in v, with no condition, before all
        // attributes are inserted again. seq numbers the values of each name from 0.
        GenCtgCtaCategTreeAttributeTable.inst().endVersion(ctx, id, v, null);
        for (Map.Entry<String, ArrayList<String>> e : attributes.entrySet()) {
            int seq = 0;
            for (String value : e.getValue()) {
                GenCtgCtaCategTreeAttribute a = new GenCtgCtaCategTreeAttribute();
                a.setCompanyId(companyId);
                a.setCatTreeId(id);
                a.setName(e.getKey());
                a.setValue(value);
                a.setSeq(seq++);
                a.setVersionId(v);
                a.setNextVersionId(GenCtgCtrPartTable.CURRENT);
                GenCtgCtaCategTreeAttributeTable.inst().insert(ctx, a);
            }
        }
        attributesChanged = false;
    }

    private void write(Category c, int v) throws Exception {
        if (c.isNew || c.attribDirty) {
            // The category's row and all its values are ended in v, then written again from
            // memory. The spec values and system attributes are therefore always saved together.
            GenCtgCatCategoryTable.inst().endVersion(ctx, id, v, "cat_id = ?", c.id);
            GenCtgCaaCategoryAttributeTable.inst().endVersion(ctx, id, v, "caa_category_id = ?", c.id);
            GenCtgCatCategory row = new GenCtgCatCategory();
            row.setId(c.id);
            row.setCompanyId(companyId);
            row.setCatTreeId(id);
            row.setName(c.name);
            row.setVersionId(v);
            row.setNextVersionId(GenCtgCtrPartTable.CURRENT);
            GenCtgCatCategoryTable.inst().insert(ctx, row);
            for (Map.Entry<Integer, List<String>> e : c.values.entrySet()) {
                // A spec value is stored under its node id with no name; seq is its position in
                // the list.
                for (int i = 0; i < e.getValue().size(); i++) writeValue(c, e.getKey(), null, i, e.getValue().get(i), v);
            }
            // A system attribute is stored under node id -1 with its name and seq 0. categories()
            // tells the two kinds apart by that negative id.
            for (Map.Entry<String, String> e : c.sysAttributes.entrySet()) writeValue(c, -1, e.getKey(), 0, e.getValue(), v);
        }
        if (c.isNew || c.pathDirty) {
            // The category's parent links are ended in v, then one link row is inserted for each
            // parent held in memory.
            GenCtgChiCategoryHierarchyTable.inst().endVersion(ctx, id, v, "chi_child_id = ?", c.id);
            for (ICategory p : c.parents.values()) {
                GenCtgChiCategoryHierarchy h = new GenCtgChiCategoryHierarchy();
                h.setCompanyId(companyId);
                h.setCatTreeId(id);
                h.setParentId(p.getId());
                h.setChildId(c.id);
                // The order is the category's position among the parent's children. When it is
                // absent, indexOf gives -1, which is stored as 0.
                h.setOrder(Math.max(0, ((Category) p).children.indexOf(c)));
                h.setVersionId(v);
                h.setNextVersionId(GenCtgCtrPartTable.CURRENT);
                GenCtgChiCategoryHierarchyTable.inst().insert(ctx, h);
            }
        }
        // Clearing the flags means a second toDB with no new edits writes nothing for this
        // category.
        c.isNew = c.attribDirty = c.pathDirty = false;
    }

    private void writeValue(Category c, int nodeId, String attr, int seq, String value, int v) throws Exception {
        GenCtgCaaCategoryAttribute a = new GenCtgCaaCategoryAttribute();
        a.setCompanyId(companyId);
        a.setCatTreeId(id);
        a.setCategoryId(c.id);
        a.setNodeId(nodeId);
        a.setName(attr);
        a.setSeq(seq);
        a.setValue(value);
        a.setVersionId(v);
        a.setNextVersionId(GenCtgCtrPartTable.CURRENT);
        GenCtgCaaCategoryAttributeTable.inst().insert(ctx, a);
    }

    /** Records a version of the hierarchy (its first one, one opened by a tag or a rollback). */
    private void recordVersion(int v, CtgVersionEnum kind, String versionName) throws Exception {
        // The version row takes the given id, so the tree row's version id and this row point to
        // the same version.
        GenCtgVerVersion ver = new GenCtgVerVersion();
        ver.setId(v);
        ver.setCompanyId(companyId);
        ver.setContainerId(id);
        ver.setContainerType(ContainerTypeEnum.CATEGORY_TREE_ENUM.db);
        ver.setDate(new Date());
        ver.setType(kind.db);
        ver.setName(versionName);
        GenCtgVerVersionTable.insert(ctx, ver);
    }

    /** Freezes the open version under a name and opens a new one of a kind, which the tree is then at. */
    void tag(CtgVersionEnum kind, String versionName) throws Exception {
        if (!isLatest()) throw new AustinException("Only the latest version of a hierarchy can be tagged.");
        // The open version gets its name and so becomes frozen. The new open version is then
        // recorded, and the tree row points to it.
        GenCtgVerVersion open = GenCtgVerVersionTable.getById(ctx, openVersion);
        open.setName(versionName);
        GenCtgVerVersionTable.update(ctx, open);
        // This object keeps versionId at CURRENT, so later toDB calls write into the new version.
        openVersion = openVersion(ctx, id, kind);
    }

    /** Opens a new version of a hierarchy: it is the one changes are written in from now on. */
    private static int openVersion(AustinContext ctx, int treeId, CtgVersionEnum kind) throws Exception {
        GenCtgCtrCategoryTree row = GenCtgCtrCategoryTreeTable.getById(ctx, treeId);
        // A minimal tree is built only to supply the id and company id that recordVersion needs.
        CategoryTree t = new CategoryTree(ctx);
        t.id = treeId;
        t.companyId = row.getCompanyId();
        int v = GenTable.nextId(ctx);
        t.recordVersion(v, kind, "");
        // Moving the row's version pointer is what makes load and toDB use the new version.
        row.setVersionId(v);
        GenCtgCtrCategoryTreeTable.update(ctx, row);
        return v;
    }

    public String checkIfCanDelete(int mode) throws Exception {
        String catalogs = names(austin.db.QueryExec.getCatalogNamesOfTree(ctx, id));
        // Returns the first reason that blocks deletion, or null when the hierarchy can be
        // deleted. Catalogs are checked before categorization maps.
        if (catalogs.length() > 0) return "The hierarchy cannot be deleted: it is a hierarchy of the catalog(s) " + catalogs + ".";
        String maps = names(austin.db.QueryExec.getCategorizationMapNamesOfTree(ctx, id));
        if (maps.length() > 0) return "The hierarchy cannot be deleted: the categorization map(s) " + maps + " put entries into it.";
        return null;
    }

    private static String names(String[][] rows) {
        StringBuffer b = new StringBuffer();
        // Joins the first column of each row with ", " and escapes each name for HTML.
        for (int i = 0; i < rows.length; i++) b.append(i > 0 ? ", " : "").append(StringUtils.escapeForHTML(rows[i][0]));
        return b.toString();
    }

    public ICategoryTreeMap getCategoryTreeMap(ICategoryTree dst) throws Exception {
        return new CategoryTreeMap(ctx, this, dst);
    }

    /** Deletes a hierarchy with its categories, versions, hierarchy maps, logs and processor runs. */
    public static void delete(AustinContext ctx, int treeId) throws Exception {
        // Removes the logs, then the attributes, categories, links, values and hierarchy maps,
        // then the versions after -1. The tree row goes last.
        UserDefinedLog.deleteByContainer(ctx, treeId, ContainerTypeEnum.CATEGORY_TREE_ENUM);
        GenCtgCtaCategTreeAttributeTable.inst().deleteByTree(ctx, treeId);
        GenCtgCatCategoryTable.inst().deleteByTree(ctx, treeId);
        GenCtgChiCategoryHierarchyTable.inst().deleteByTree(ctx, treeId);
        GenCtgCaaCategoryAttributeTable.inst().deleteByTree(ctx, treeId);
        GenCtgCcmCategoryCategoryMapTable.deleteByTree(ctx, treeId);
        GenCtgVerVersionTable.deleteAfter(ctx, ContainerTypeEnum.CATEGORY_TREE_ENUM.db, treeId, -1);
        GenCtgCtrCategoryTreeTable.delete(ctx, treeId);
    }

    /** Makes a hierarchy's contents those of a frozen version: the later versions go, a new one is opened. */
    public static void rollbackTo(AustinContext ctx, int treeId, int version) throws Exception {
        GenCtgCtrCategoryTree row = GenCtgCtrCategoryTreeTable.getById(ctx, treeId);
        if (row == null) throw new AustinException("There is no hierarchy " + treeId + ".");
        if (GenCtgVerVersionTable.getById(ctx, version) == null) throw new AustinException("There is no version " + version + ".");
        // Each of the four versioned tables is set back to the given version, and the later
        // version rows are deleted. A new ROLLBACK version is then opened, so later edits do not
        // go into the frozen one.
        GenCtgCtaCategTreeAttributeTable.inst().rollback(ctx, treeId, version);
        GenCtgCatCategoryTable.inst().rollback(ctx, treeId, version);
        GenCtgChiCategoryHierarchyTable.inst().rollback(ctx, treeId, version);
        GenCtgCaaCategoryAttributeTable.inst().rollback(ctx, treeId, version);
        GenCtgVerVersionTable.deleteAfter(ctx, ContainerTypeEnum.CATEGORY_TREE_ENUM.db, treeId, version);
        openVersion(ctx, treeId, CtgVersionEnum.ROLLBACK_ENUM);
    }

    public String toString() {
        return name;
    }
}
