/*
 * Keeps an item's values and category links in memory beside a snapshot of them as last read or
 * written, so that a change can be detected before anything is written. load fills both from the
 * catalog's rows at its version. The setters and category methods change only the working copies,
 * and isModified compares those copies with the snapshot. validate runs the build and
 * pre-processing scripts and then checks each non-root leaf node of the spec. save closes and
 * rewrites every row in the open version and refreshes the snapshot, while delete only closes the
 * rows.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.ContainerAttributeEnum;
import austin.enum_.gen.MapTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.gendb.GenCtgIcmItemCategoryMap;
import austin.gendb.GenCtgIcmItemCategoryMapTable;
import austin.gendb.GenCtgItaItemAttributes;
import austin.gendb.GenCtgItaItemAttributesTable;
import austin.gendb.GenCtgItmItem;
import austin.gendb.GenCtgItmItemTable;
import austin.gendb.GenTable;
import austin.interpreter.engine.Script;
import austin.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.IItem;
import trigo_element.common.AbstractEntry;
import trigo_element.common.DbEntryToEntryMap;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * An item of a catalog held in memory: its values by node (several for a node that may occur more
 * than once) and its categories, as read at the catalog's version. save() writes what changed in
 * the catalog's open version: the item's row, its values and its categories are closed (see
 * Catalog.closeRows) and written anew, so the frozen versions keep the item as it was. The
 * catalog's post-processing script runs before the writing, its post-save script after.
 */
public class Item extends AbstractEntry implements IItem {

    private final Catalog catalog;
    /**
     * -1 marks an item never saved: isModified reports true for it, validate runs the entry build
     * script on it, and save gives it a new id from GenTable.nextId.
     */
    private int id = -1;
    /**
     * Lists of values keyed by node id. save writes each list's entries with occurrences 0, 1, 2
     * and so on. A node without values has no key, because setValues removes it.
     */
    private Map<Integer, List<String>> values = new LinkedHashMap<Integer, List<String>>();
    /**
     * Deep copy of values as of the last load or save. Map equality ignores key order but list
     * equality does not, so reordering a node's values counts as a change.
     */
    private Map<Integer, List<String>> readValues = new HashMap<Integer, List<String>>();
    /**
     * Pairs of {category tree id, category id}. addToCategoryMapAndCCMCategories never adds a pair
     * that is already present.
     */
    private List<int[]> categories = new ArrayList<int[]>();
    /**
     * Copy of the list as last read or written; its pair arrays are shared with categories, and no
     * code here changes a pair in place.
     */
    private List<int[]> readCategories = new ArrayList<int[]>();

    Item(Catalog catalog) {
        this.catalog = catalog;
    }

    /** The item at its catalog's version, or null. */
    static Item load(Catalog catalog, int itemId) throws Exception {
        AustinContext ctx = catalog.getContext();
        GenCtgItmItem row = GenCtgItmItemTable.getById(ctx, catalog.getId(), itemId, catalog.getVersionId());
        if (row == null) return null;
        Item item = new Item(catalog);
        item.id = itemId;
        // Each attribute row appends one value to its node's list, so a node with several
        // occurrences gets them in the order getByItem returns the rows.
        for (GenCtgItaItemAttributes a : GenCtgItaItemAttributesTable.getByItem(ctx, catalog.getId(), itemId, catalog.getVersionId())) {
            item.valuesOf(a.getNodeId()).add(StringUtils.checkString(a.getValue()));
        }
        for (GenCtgIcmItemCategoryMap m : GenCtgIcmItemCategoryMapTable.getByItem(ctx, catalog.getId(), itemId, catalog.getVersionId())) {
            item.categories.add(new int[] {m.getCategoryTreeId(), m.getCategoryId()});
        }
        // The snapshot is taken last, so a freshly loaded item is not modified.
        item.markRead();
        return item;
    }

    private void markRead() {
        readValues = new HashMap<Integer, List<String>>();
        // Each list is copied so that later edits to values cannot also change the snapshot.
        for (Map.Entry<Integer, List<String>> e : values.entrySet()) readValues.put(e.getKey(), new ArrayList<String>(e.getValue()));
        readCategories = new ArrayList<int[]>(categories);
    }

    /**
     * Returns the live list for a node, creating it when absent. Only load uses this, and it adds
     * a value at once, so no empty list is left behind.
     */
    private List<String> valuesOf(int nodeId) {
        List<String> v = values.get(nodeId);
        if (v == null) values.put(nodeId, v = new ArrayList<String>());
        return v;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public ICatalog getCatalog() { return catalog; }
    public int getCatalogId() { return catalog.getId(); }
    public trigo_element.interfaces.IContainer getContainer() { return catalog; }
    public Object getScriptContextType() { return ScriptContextEnum.ITEM_ENUM; }
    public ISpec getSpec() { return catalog.getSpec(); }
    public int getVersionId() { return catalog.getVersionId(); }

    public List getValues(int nodeId) {
        List<String> v = values.get(nodeId);
        // Returns a copy, so callers can change values only through setValues; a node without
        // values yields an empty list.
        return v == null ? new ArrayList<String>() : new ArrayList<String>(v);
    }

    public void setValues(int nodeId, List newValues) {
        List<String> v = new ArrayList<String>();
        // Nulls and values whose text is empty are dropped, and kept values are stored as their
        // toString. For example, ["a", null, ""] stores ["a"], and [null] removes the node
        // altogether.
        for (Object o : newValues) if (o != null && o.toString().length() > 0) v.add(o.toString());
        if (v.isEmpty()) values.remove(nodeId);
        else values.put(nodeId, v);
    }

    public String getAttributeValue(String path) {
        INode n = getSpec().getINode(path);
        List v = n == null ? null : getValues(n.getId());
        // Returns only the first value of a multi-value node, and null both for a path the spec
        // lacks and for a node without values.
        return v == null || v.isEmpty() ? null : (String) v.get(0);
    }

    public void setAttributeValue(String path, String value) {
        INode n = getSpec().getINode(path);
        if (n == null) throw new IllegalArgumentException("The spec has no attribute " + path);
        List<String> v = new ArrayList<String>();
        // A null value leaves the list empty, which makes setValues clear the node.
        if (value != null) v.add(value);
        setValues(n.getId(), v);
    }

    /** The value of the spec's primary key node; the item's id when the spec has none. */
    public String getPrimaryKey() {
        int pk = getSpec().getPrimaryKeyAttribute();
        // Without a primary key node (pk < 0) the id serves as the key, so an unsaved item's key
        // is "" and a saved one with id 42 has the key "42".
        if (pk < 0) return id < 0 ? "" : "" + id;
        List v = getValues(pk);
        return v.isEmpty() ? "" : (String) v.get(0);
    }

    public String getName() {
        return getPrimaryKey();
    }

    /** Sets the value of the primary key node. */
    public void setName(String name) {
        int pk = getSpec().getPrimaryKeyAttribute();
        // The name is ignored when the spec has no key node. A null name gives [null], which
        // setValues turns into removing the key.
        if (pk >= 0) setValues(pk, java.util.Arrays.asList(name));
    }

    public String getDisplayName() {
        INode d = catalog.getDisplayAttribute();
        List v = d == null ? new ArrayList() : getValues(d.getId());
        // Falls back to the primary key when there is no display attribute or it has no value.
        return v.isEmpty() ? getPrimaryKey() : (String) v.get(0);
    }

    public boolean isAccessibleAfterFilteredWithSelectionACGs() {
        return false;
    }

    // categories

    public void addToCategoryMapAndCCMCategories(ICategory category) {
        // A pair already present is not added again, so each {tree, category} appears at most
        // once.
        for (int[] c : categories) if (c[0] == category.getCategoryTreeId() && c[1] == category.getId()) return;
        categories.add(new int[] {category.getCategoryTreeId(), category.getId()});
    }

    public void removeFromCategories(int categoryTreeId) {
        // Removes every link of the item into one category tree at once.
        categories.removeIf(c -> c[0] == categoryTreeId);
    }

    public List getCategoryIds() {
        return new ArrayList<int[]>(categories);
    }

    public ArrayList getCategoryIdsForCategoryTreeId(int categoryTreeId) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int[] c : categories) if (c[0] == categoryTreeId) ids.add(c[1]);
        return ids;
    }

    /** The categories of the item as maps from the item to each category, at the catalog's version. */
    public ArrayList __getEEMs() {
        ArrayList<DbEntryToEntryMap> maps = new ArrayList<DbEntryToEntryMap>();
        for (int[] c : categories) {
            maps.add(new DbEntryToEntryMap(getCatalogId(), id, getVersionId(), c[0], c[1], getVersionId(), getVersionId(), MapTypeEnum.ICM_ENUM.db));
        }
        return maps;
    }

    // checks

    /** Runs the catalog's entry build script on a new item and its pre-processing script, then checks the item. */
    public List validate(AustinContext ctx) throws Exception {
        // The build script runs only while the item is unsaved, and the pre-processing script runs
        // on every call. Both run before any check, so the checks see their changes.
        if (id < 0) catalog.runScript(ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM, this);
        catalog.runScript(ContainerAttributeEnum.PRE_SCRIPT_NAME_ENUM, this);
        List<String> errors = new ArrayList<String>();
        String label = "Item [" + getPrimaryKey() + "]: ";
        ISpec spec = getSpec();
        for (Object o : spec.getNodes()) {
            INode n = (INode) o;
            // Only nodes that have a parent and no children are checked.
            if (n.getParent() == null || !n.getChildren().isEmpty()) continue;
            List v = getValues(n.getId());
            // The primary key node counts as required even when the spec does not mark it so.
            if ((n.isRequired() || n.getId() == spec.getPrimaryKeyAttribute()) && v.isEmpty()) {
                errors.add(label + n.getPath() + " is required.");
            }
            // For example, a node with a maximum of 1 and two values gets this error.
            if (v.size() > n.getMaxOccurrence()) errors.add(label + n.getPath() + " has more than " + n.getMaxOccurrence() + " values.");
            Collection enumeration = n.getAttributeValues(SchemaFacetEnum.STRING_ENUMERATION_ENUM.db);
            for (Object x : v) {
                String s = (String) x;
                // A maximum length of 0 or less means no limit.
                if (n.getMaxLength() > 0 && s.length() > n.getMaxLength()) {
                    errors.add(label + n.getPath() + " is longer than " + n.getMaxLength() + " characters.");
                }
                if (!isOfType(s, n.getAttrType())) errors.add(label + n.getPath() + " is not a " + n.getAttrType().toString(ctx) + ".");
                // An empty enumeration allows any value; otherwise the exact string must be one of
                // its values.
                if (!enumeration.isEmpty() && !enumeration.contains(s)) errors.add(label + n.getPath() + " is not one of its values.");
                String rule = (String) n.getAttributeValue(SchemaFacetEnum.VALIDATION_RULE_ENUM.db);
                if (!StringUtils.isEmpty(rule) && !passes(ctx, rule, s)) errors.add(label + n.getPath() + " fails its validation rule.");
            }
        }
        int pk = spec.getPrimaryKeyAttribute();
        // Uniqueness is checked only for a non-empty key. A match on the item's own id is not an
        // error, but an unsaved item (id -1) clashes with any match.
        if (pk >= 0 && getPrimaryKey().length() > 0) {
            int other = catalog.getItemIdByPrimaryKey(getPrimaryKey());
            if (other >= 0 && other != id) errors.add(label + spec.getINode(pk).getPath() + " is the key of another item.");
        }
        return errors;
    }

    private static boolean isOfType(String s, BasicTypeEnum type) {
        try {
            // Number and currency must parse as a double, and integer as a long. A flag must be
            // exactly "true" or "false", and other types always pass. For example, "1e3" passes as
            // a number but fails as an integer.
            if (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.CURRENCY_ENUM) Double.parseDouble(s);
            else if (type == BasicTypeEnum.INTEGER_ENUM) Long.parseLong(s);
            else if (type == BasicTypeEnum.FLAG_ENUM) return "true".equals(s) || "false".equals(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Runs a validation rule on a value (variables val and item): it fails when it sets result to false. */
    private boolean passes(AustinContext ctx, String rule, String value) throws Exception {
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("val", value);
        vars.put("item", this);
        // The result variable starts as TRUE, so a rule that never sets it passes.
        vars.put(ScriptContextEnum.RULE_RESULT_ENUM.db, Boolean.TRUE);
        // the script's value is its result variable as the rule left it (run does not hand its variables back)
        Script script = Script.getScript(ctx, new StringReader(rule + "\n;" + ScriptContextEnum.RULE_RESULT_ENUM.db));
        Object r = script.run(ctx, "validation rule", vars);
        // Fails only on Boolean false or a value whose text is "false"; null or any other value
        // passes.
        return !(Boolean.FALSE.equals(r) || "false".equals(String.valueOf(r)));
    }

    public boolean isModified() {
        return id < 0 || !values.equals(readValues) || !sameCategories();
    }

    private boolean sameCategories() {
        // Pairs are compared in order, so the same categories in another order count as a change.
        if (categories.size() != readCategories.size()) return false;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i)[0] != readCategories.get(i)[0] || categories.get(i)[1] != readCategories.get(i)[1]) return false;
        }
        return true;
    }

    // writing

    public void save() throws Exception {
        // The check comes before anything else, so a catalog that cannot be changed gets no
        // scripts and no writes.
        if (!catalog.isModifiable()) throw new austin.error.AustinException("The catalog " + catalog.getName() + " cannot be changed now.");
        AustinContext ctx = catalog.getContext();
        // An existing unchanged item is neither rewritten nor passed to the scripts. Changes that
        // only the post-processing script would make are therefore never written for it.
        if (id >= 0 && !isModified()) return;
        // This script runs before the rows are built, so the values it sets are the ones written.
        catalog.runScript(ContainerAttributeEnum.SCRIPT_NAME_ENUM, this);
        int open = Catalog.openVersion(ctx, getCatalogId());
        // A new item takes a fresh id and has no rows to close. An existing item has its current
        // rows closed first, before the replacements are inserted in the same open version.
        if (id < 0) {
            id = GenTable.nextId(ctx);
        } else {
            close(ctx);
        }
        GenCtgItmItem row = new GenCtgItmItem();
        row.setCompanyId(catalog.getCompanyId());
        row.setContainerId(getCatalogId());
        row.setId(id);
        row.setPrimaryKey(getPrimaryKey());
        row.setVersionId(open);
        row.setNextVersionId(Catalog.CURRENT);
        GenCtgItmItemTable.insert(ctx, row);
        for (Map.Entry<Integer, List<String>> e : values.entrySet()) {
            // Occurrences are numbered from 0 within each node, in the list's order.
            int occurrence = 0;
            for (String v : e.getValue()) {
                GenCtgItaItemAttributes a = new GenCtgItaItemAttributes();
                a.setCompanyId(catalog.getCompanyId());
                a.setCatalogId(getCatalogId());
                a.setItemId(id);
                a.setNodeId(e.getKey());
                a.setOccurrence(occurrence++);
                a.setValue(v);
                a.setVersionId(open);
                a.setNextVersionId(Catalog.CURRENT);
                GenCtgItaItemAttributesTable.insert(ctx, a);
            }
        }
        for (int[] c : categories) {
            GenCtgIcmItemCategoryMap m = new GenCtgIcmItemCategoryMap();
            m.setCompanyId(catalog.getCompanyId());
            m.setCatalogId(getCatalogId());
            m.setItemId(id);
            m.setCategoryTreeId(c[0]);
            m.setCategoryId(c[1]);
            m.setVersionId(open);
            m.setNextVersionId(Catalog.CURRENT);
            GenCtgIcmItemCategoryMapTable.insert(ctx, m);
        }
        // The snapshot is refreshed only after every row is inserted, so a repeated save without
        // changes returns early.
        markRead();
        if (catalog.isLkp()) MutableLookupTable.updateLkpTimestamp(ctx, getCatalogId());
        // This runs after markRead, so changes this script makes leave the item modified but
        // unwritten until the next save.
        catalog.runScript(ContainerAttributeEnum.POST_SAVE_SCRIPT_NAME_ENUM, this);
    }

    /** Closes the current rows of the item, its values and its categories in the open version. */
    private void close(AustinContext ctx) throws Exception {
        // The item row, its values and its category links are closed together, so no version keeps
        // values without their item.
        catalog.closeRows("tctg_itm_item", "itm", "itm_container_id = ? and itm_id = ?", getCatalogId(), id);
        catalog.closeRows("tctg_ita_item_attributes", "ita", "ita_catalog_id = ? and ita_item_id = ?", getCatalogId(), id);
        catalog.closeRows("tctg_icm_item_category_map", "icm", "icm_catalog_id = ? and icm_item_id = ?", getCatalogId(), id);
    }

    public void delete() throws Exception {
        if (!catalog.isModifiable()) throw new austin.error.AustinException("The catalog " + catalog.getName() + " cannot be changed now.");
        // An unsaved item has no rows, so for it delete only checks that the catalog can be
        // changed. The object keeps its id and values either way.
        if (id >= 0) close(catalog.getContext());
        if (id >= 0 && catalog.isLkp()) MutableLookupTable.updateLkpTimestamp(catalog.getContext(), getCatalogId());
    }

    public IEntry cloneEntry(boolean withCategories) {
        // The copy has id -1 and an empty snapshot, so it counts as modified and saving it writes
        // a new item. Its value lists are copied, and the category pairs, when requested, are
        // shared.
        Item copy = new Item(catalog);
        for (Map.Entry<Integer, List<String>> e : values.entrySet()) copy.values.put(e.getKey(), new ArrayList<String>(e.getValue()));
        if (withCategories) copy.categories.addAll(categories);
        return copy;
    }

    public String toString() {
        return getPrimaryKey();
    }
}
