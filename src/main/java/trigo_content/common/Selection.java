package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.SelectionTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgSelSelection;
import austin.gendb.GenCtgSelSelectionTable;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ISelection;

/**
 * A selection of items of a catalog: a saved one (a row of tctg_sel_selection) or one made on the
 * fly. Its condition is an SQL condition on the item rows (alias itm) in which #VERSION# stands for
 * the version the catalog is read at: its rule, or for a dynamic selection the items its rule (in
 * the rule language of SelectionRule) picks; ItemDataSource lists the items it selects.
 */
public class Selection implements ISelection {

    /** What stands for the catalog's version in a rule. */
    public static final String VERSION = "#VERSION#";

    protected final AustinContext ctx;
    protected final ICatalog catalog;
    protected int id;
    protected String name;
    protected String rule;
    protected int objectGroupId;
    /** Whether the rule is in the rule language of SelectionRule (a dynamic selection's), not SQL. */
    protected boolean ruleLanguage;

    protected Selection(AustinContext ctx, ICatalog catalog, int id, String name, String rule) {
        this.ctx = ctx;
        this.catalog = catalog;
        this.id = id;
        this.name = name;
        this.rule = rule;
        this.objectGroupId = catalog.getObjectGroupId();
    }

    /** The saved selection of that id, on the catalog given; SELECTION_ID_DEFAULT_VALUE selects all its items (the entire catalog). */
    public Selection(AustinContext ctx, ICatalog catalog, int selectionId) throws Exception {
        // The defaults are those of the entire catalog. A null rule reads as "", which adds no
        // condition and so selects all items.
        this(ctx, catalog, selectionId, "Entire catalog " + catalog.getName(), null);
        // The entire catalog has no row of its own, so nothing is read.
        if (selectionId == GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE) return;
        GenCtgSelSelection row = GenCtgSelSelectionTable.getById(ctx, selectionId);
        if (row == null) throw new AustinException("There is no selection " + selectionId + ".");
        name = row.getName();
        rule = row.getRule();
        objectGroupId = row.getObjectGroupId();
        // Only a stored dynamic selection has a rule in the rule language; every other stored rule
        // is used as SQL.
        ruleLanguage = SelectionTypeEnum.DYNAMICSELECTION_ENUM.db.equals(row.getType());
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public ICatalog getCatalog() { return catalog; }
    public int getObjectGroupId() { return objectGroupId; }

    /** A saved selection is of its stored type, one made on the fly dynamic; the entire catalog says so itself. */
    public String getType() {
        // Saved selections (id >= 0) in SQL are static. Any selection with a negative id, or with
        // a rule-language rule, is dynamic.
        return (id >= 0 && !ruleLanguage ? SelectionTypeEnum.STATICSELECTION_ENUM : SelectionTypeEnum.DYNAMICSELECTION_ENUM).db;
    }

    public String getRule() throws Exception {
        return rule == null ? "" : rule;
    }

    /** A rule in the rule language: the items it picks, by id; an AustinException telling why if it does not parse. */
    public String getCondition() throws Exception {
        // An SQL rule is returned with #VERSION# still in it, for ItemDataSource to replace. An
        // empty rule selects everything.
        if (!ruleLanguage || getRule().trim().length() == 0) return getRule();
        // The leading -1 keeps the list valid when the rule picks nothing. For example, ids 5 and
        // 9 give "itm.itm_id in (-1, 5, 9)".
        StringBuffer ids = new StringBuffer("-1");
        for (int id : SelectionRule.getItemIds(ctx, catalog, getRule())) ids.append(", ").append(id);
        return "itm.itm_id in (" + ids + ")";
    }

    public Object getItemSet(boolean readOnly) {
        return new ItemSet(ctx, this, readOnly);
    }

    public void delete(boolean withDependents) throws Exception {
        // Only a saved selection has a row to delete.
        if (id >= 0) GenCtgSelSelectionTable.delete(ctx, id);
    }

    /** A selection of the items matching an SQL condition the program made (not the rule language), made on the fly. */
    public static class Dynamic extends DynamicSelection {
        public Dynamic(AustinContext ctx, ICatalog catalog, String name, String rule) {
            super(ctx, catalog, name, rule);
            // This is set after the super constructor, so the rule is always taken as SQL whatever
            // DynamicSelection sets.
            ruleLanguage = false;
        }
    }
}
