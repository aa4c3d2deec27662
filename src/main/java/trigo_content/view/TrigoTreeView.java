package trigo_content.view;

import austin.context.AustinContext;

import java.io.Writer;

import trigo_content.common.EntryDataGatherer;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ISelection;

/** The browsing of hierarchies by the tree controls of the pages (the hierarchy browser server). */
public class TrigoTreeView {

    /**
     * A page of the children of a category (see EntryDataGatherer.getChildCategories); with a
     * catalog, fruitful keeps those holding its items at the version (of the selection, if any).
     * The writer is the one the server answers on.
     */
    public static EntryDataGatherer.OutputData browseCategory(AustinContext ctx, Writer out, ICategoryTree tree, int categoryId,
            ICatalog catalog, int catalogVersion, boolean fruitful, ISelection selection, boolean leavesOnly, int start, int count,
            boolean sorted) throws Exception {
        // No catalog goes as id -1 and no selection as an empty condition; note that sorted comes
        // before start and count here.
        return EntryDataGatherer.getChildCategories(ctx, tree, categoryId, catalog == null ? -1 : catalog.getId(), catalogVersion,
            fruitful, selection == null ? "" : selection.getCondition(), leavesOnly, sorted, start, count);
    }
}
