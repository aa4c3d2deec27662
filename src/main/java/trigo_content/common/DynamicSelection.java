package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.SelectionTypeEnum;
import austin.gendb.GenCtgSelSelection;
import austin.gendb.GenCtgSelSelectionTable;
import austin.gendb.GenTable;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IDynamicSelection;

/**
 * A selection of the items of a catalog's latest version that match its rule (in the rule language
 * of SelectionRule): made on the fly (a search's, id -1) or saved, in an object group (the
 * catalog's when made).
 */
public class DynamicSelection extends Selection implements IDynamicSelection {

    /** The saved selection of that id. */
    public DynamicSelection(AustinContext ctx, ICatalog catalog, int selectionId) throws Exception {
        super(ctx, catalog, selectionId);
    }

    public DynamicSelection(AustinContext ctx, ICatalog catalog, String name, String rule) {
        super(ctx, catalog, -1, name, rule);
        // Only a selection made through this constructor is marked as written in the rule
        // language.
        ruleLanguage = true;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObjectGroupId(int objectGroupId) {
        this.objectGroupId = objectGroupId;
    }

    public int validate() throws Exception {
        // Gives the number of items the rule matches now.
        return new ItemDataSource(ctx, this).size();
    }

    public void save() throws Exception {
        // Id -1, or an id with no row left, is written as a new row under a new id. Since id is
        // updated, a second save updates that row.
        GenCtgSelSelection row = id >= 0 ? GenCtgSelSelectionTable.getById(ctx, id) : null;
        boolean saved = row != null;
        if (!saved) {
            row = new GenCtgSelSelection();
            row.setSelectionId(id = GenTable.nextId(ctx));
            row.setCompanyId(ctx.getCompanyId());
            // Company, hierarchy (-1), type and visibility are set only on insert; an update keeps
            // what the row holds.
            row.setCategoryTreeId(-1);
            row.setType(SelectionTypeEnum.DYNAMICSELECTION_ENUM.db);
            row.setHidden(SelectionTypeEnum.VISIBLESELECTION_ENUM.db);
        }
        // Catalog, name, rule and group are written on every save.
        row.setCatalogId(catalog.getId());
        row.setName(name);
        row.setRule(rule);
        row.setObjectGroupId(objectGroupId);
        if (saved) {
            GenCtgSelSelectionTable.update(ctx, row);
        } else {
            GenCtgSelSelectionTable.insert(ctx, row);
        }
    }
}
