package trigo_content.common;

import austin.context.AustinContext;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;

/** The items of a catalog in a category of a hierarchy, or (category -3) those in none of its categories. */
public class CategorySelection extends Selection {

    /** The category id standing for the items in no category of a hierarchy. */
    public static final int UNASSIGNED = -3;

    public CategorySelection(AustinContext ctx, ICatalog catalog, ICategory category) {
        this(ctx, catalog, category.getCategoryTreeId(), category.getId());
    }

    public CategorySelection(AustinContext ctx, ICatalog catalog, int categoryTreeId, int categoryId) {
        super(ctx, catalog, -1, "", rule(categoryTreeId, categoryId));
    }

    private static String rule(int treeId, int categoryId) {
        // A link counts at VERSION when icm_version_id <= VERSION <= icm_next_version_id.
        String map = "select 1 from tctg_icm_item_category_map m where m.icm_catalog_id = itm.itm_container_id"
            + " and m.icm_item_id = itm.itm_id and m.icm_category_tree_id = " + treeId + " and m.icm_version_id <= " + VERSION
            + " and m.icm_next_version_id >= " + VERSION;
        // UNASSIGNED selects the items with no link to any category of this hierarchy at that
        // version.
        return categoryId == UNASSIGNED ? "not exists (" + map + ")" : "exists (" + map + " and m.icm_category_id = " + categoryId + ")";
    }
}
