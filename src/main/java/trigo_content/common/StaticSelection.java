package trigo_content.common;

import austin.context.AustinContext;
import austin.gendb.GenCtgSelSelectionTable;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IStaticSelection;

/** A saved selection of items a user picked in a hierarchy of its catalog: its rule lists the items. */
public class StaticSelection extends Selection implements IStaticSelection {

    private final int categoryTreeId;

    public StaticSelection(AustinContext ctx, ICatalog catalog, int selectionId) throws Exception {
        super(ctx, catalog, selectionId);
        // The hierarchy id is read once from the selection's row. getCategoryTree looks the
        // hierarchy up again on every call.
        categoryTreeId = GenCtgSelSelectionTable.getById(ctx, selectionId).getCategoryTreeId();
    }

    public ICategoryTree getCategoryTree() throws Exception {
        return ctx.getCatalogMgr().getCategoryTreeById(categoryTreeId);
    }
}
