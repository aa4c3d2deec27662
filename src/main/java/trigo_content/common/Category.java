/*
 * Holds one node of a category hierarchy: values keyed by spec node id, system attributes, parents
 * keyed by their id as a string, and an ordered list of children. Each mutating method sets isNew,
 * attribDirty or pathDirty and hands the category to tree.register, so the owning tree knows what
 * to write. Full paths are built by recursing up through the parents, so a category with several
 * parents has several paths, sorted by their raw form.
 */
package trigo_content.common;

import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_content.interfaces.ICategory;
import trigo_element.common.AbstractEntry;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * A category of a CategoryTree: its name, the values of the nodes of the hierarchy's spec, its
 * system attributes, its parents and children. Changes are marked for the hierarchy's toDB, which
 * writes the marked categories.
 */
public class Category extends AbstractEntry implements ICategory {

    /** The system attribute keeping the catalogs whose items of an item spec go into a category. */
    static final String ITEM_SPEC_PREFIX = "ITEM_SPEC_";

    CategoryTree tree;
    int id;
    String name;
    final Map<Integer, List<String>> values = new LinkedHashMap<Integer, List<String>>();
    final Map<String, String> sysAttributes = new LinkedHashMap<String, String>();
    /**
     * Keyed by String.valueOf(parent id), so adding the same parent twice keeps one entry;
     * removeFromParent removes by the same key.
     */
    final Map<String, ICategory> parents = new LinkedHashMap<String, ICategory>();
    final List<Category> children = new ArrayList<Category>();
    boolean isNew;
    boolean attribDirty;
    boolean pathDirty;

    Category(CategoryTree tree, int id, String name) {
        this.tree = tree;
        this.id = id;
        // A null name becomes the empty string, so getName, toString and the built paths never see
        // null.
        this.name = name == null ? "" : name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getPrimaryKey() { return name; }
    public int getCategoryTreeId() { return tree.getId(); }
    public trigo_element.interfaces.IContainer getContainer() { return tree; }
    public Object getScriptContextType() { return austin.enum_.gen.ScriptContextEnum.CATEGORY_ENUM; }
    public ISpec getSpec() { return tree.getSpec(); }
    public boolean isNewCategory() { return isNew; }
    public Map getParents() { return parents; }
    public List getChildren() { return Collections.unmodifiableList(children); }

    /** The kind of entry: an organization of an organization tree, else a category. */
    public String getType() {
        return tree.getCategoryTreeTypeEnum() == CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM ? "organization" : "category";
    }

    /** The name is also the value of the hierarchy's path attribute. */
    public void setName(String name) {
        // The path attribute's list is replaced by a single trimmed value; with no path attribute
        // only the name changes.
        this.name = StringUtils.checkString(name).trim();
        INode path = tree.getPathAttribute();
        if (path != null) {
            List<String> v = new ArrayList<String>();
            v.add(this.name);
            values.put(path.getId(), v);
        }
    }

    public List getValues(int nodeId) {
        List<String> v = values.get(nodeId);
        // Returns a copy, so callers cannot alter the stored list; an unknown node id gives an
        // empty list.
        return v == null ? new ArrayList<String>() : new ArrayList<String>(v);
    }

    public void setValues(int nodeId, List newValues) {
        List<String> v = new ArrayList<String>();
        for (Object o : newValues) {
            // Nulls and empty strings are dropped, and a list left empty removes the node's entry
            // entirely.
            if (o != null && o.toString().length() > 0) v.add(o.toString());
        }
        if (v.isEmpty()) values.remove(nodeId);
        else values.put(nodeId, v);
        INode path = tree.getPathAttribute();
        // Setting the path node's values also renames the category to the first value, e.g.
        // ["Shoes", "Boots"] gives the name "Shoes", and an empty list gives "".
        if (path != null && path.getId() == nodeId) name = v.isEmpty() ? "" : v.get(0);
    }

    public String getPrettyName() {
        INode display = tree.getDisplayAttribute();
        List<String> v = display == null ? null : values.get(display.getId());
        // Falls back to the raw name when there is no display attribute or its first value is
        // missing or empty.
        return v == null || v.isEmpty() || v.get(0).length() == 0 ? name : v.get(0);
    }

    public void addChild(ICategory child) {
        Category c = (Category) child;
        // Refuses cycles: for B.addChild(A) where A is already a parent of B, B.isBelow(A) is true
        // and this throws.
        if (c == this || isBelow(c)) throw new IllegalArgumentException("A category cannot go below itself: " + c.name);
        // The contains check keeps a re-added child from appearing twice in the list.
        if (!children.contains(c)) children.add(c);
        c.parents.put(String.valueOf(id), this);
        // The child is moved into this category's tree, so later registration goes to that tree.
        c.tree = tree;
        c.pathDirty = true;
        tree.register(c);
    }

    /** Takes the category out of a parent; it stays below its other parents (written by the next toDB). */
    public void removeFromParent(ICategory parent) {
        ((Category) parent).children.remove(this);
        parents.remove(String.valueOf(parent.getId()));
        pathDirty = true;
        tree.register(this);
    }

    /** Whether this category is below the other one. */
    private boolean isBelow(Category other) {
        for (ICategory p : parents.values()) {
            // Walks every ancestor; it ends at the roots because addChild refuses to create
            // cycles.
            if (p == other || ((Category) p).isBelow(other)) return true;
        }
        return false;
    }

    public void markForAttribUpdate() {
        attribDirty = true;
        tree.register(this);
    }

    public void markForPathUpdate(boolean withChildren) {
        pathDirty = true;
        tree.register(this);
        if (withChildren) {
            // Recurses so that the whole subtree is marked, not only the direct children.
            for (Category c : children) c.markForPathUpdate(true);
        }
    }

    /** The clone keeps the values and the parents; it has no children. */
    public void setIdForClone() {
        try {
            id = austin.gendb.GenTable.nextId(tree.getContext());
        } catch (Exception e) {
            // Wrapped as an unchecked exception because this method declares no checked
            // exceptions.
            throw new IllegalStateException("No id for the clone of " + name, e);
        }
        isNew = true;
        children.clear();
        for (ICategory p : parents.values()) {
            Category parent = (Category) p;
            // The clone keeps its parents, so it is added to each parent's children list to keep
            // both sides linked.
            if (!parent.children.contains(this)) parent.children.add(this);
        }
        attribDirty = true;
        pathDirty = true;
        tree.register(this);
    }

    public void addItemSpecById(int specId, String catalogIds) {
        // The key joins the prefix and the spec id, e.g. spec 12 is stored as ITEM_SPEC_12.
        sysAttributes.put(ITEM_SPEC_PREFIX + specId, StringUtils.checkString(catalogIds));
        markForAttribUpdate();
    }

    public String getCtgIdsForItemSpecId(int specId) {
        return StringUtils.checkString(sysAttributes.get(ITEM_SPEC_PREFIX + specId));
    }

    public String getSysAttribute(String attr) {
        return sysAttributes.get(attr);
    }

    public List getFullDisplayPathsAndRawPathsSorted(String displayDelimiter, String rawDelimiter) {
        List<String[]> paths = new ArrayList<String[]>();
        collectPaths(displayDelimiter, rawDelimiter, paths);
        // Sorted by the raw path (index 1); index 0 holds the matching display path.
        Collections.sort(paths, (a, b) -> a[1].compareTo(b[1]));
        return paths;
    }

    /** The paths from the root to here; the root's own path is empty. */
    private void collectPaths(String displayDelimiter, String rawDelimiter, List<String[]> paths) {
        if (parents.isEmpty()) {
            // A root contributes one empty pair, so its children's paths start with their own
            // names and the root's name never appears.
            paths.add(new String[] {"", ""});
            return;
        }
        for (ICategory p : parents.values()) {
            List<String[]> above = new ArrayList<String[]>();
            ((Category) p).collectPaths(displayDelimiter, rawDelimiter, above);
            for (String[] a : above) {
                // With delimiter "/" and root R above A above B, R gives ["", ""], A gives ["A",
                // "A"] and B gives ["A/B", "A/B"], using pretty names on the display side.
                paths.add(new String[] {a[0].length() == 0 ? getPrettyName() : a[0] + displayDelimiter + getPrettyName(),
                    a[1].length() == 0 ? name : a[1] + rawDelimiter + name});
            }
        }
    }

    public String toString() {
        return name;
    }

    public ArrayList getFullPaths(String delimiter, boolean display) {
        ArrayList<String> paths = new ArrayList<String>();
        // Uses the same delimiter for both forms and keeps the display form (index 0) or the raw
        // form (index 1).
        for (Object o : getFullDisplayPathsAndRawPathsSorted(delimiter, delimiter)) paths.add(((String[]) o)[display ? 0 : 1]);
        return paths;
    }

    /** The full paths (see getFullPaths) of categories given by id, each read in its hierarchy at a version. */
    public static List getFullPaths(austin.context.AustinContext ctx, int version, austin.util.MultiTypeList categoryIds, String delimiter,
            boolean display) throws Exception {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < categoryIds.size(); i++) {
            // One category id may occur in several trees, so each tree is read at the given
            // version and all of their paths are appended in order.
            int[] trees = (int[]) new austin.db.Query(ctx, "select distinct cat_cat_tree_id from tctg_cat_category where cat_id = ?",
                new Object[] {categoryIds.getInt(i)}).execute(austin.db.Int1DProcessor.inst());
            for (int t : trees) paths.addAll(ctx.getCatalogMgr().getCategoryTreeByIdVersion(t, version).getCategory(categoryIds.getInt(i))
                .getFullPaths(delimiter, display));
        }
        return paths;
    }
}
