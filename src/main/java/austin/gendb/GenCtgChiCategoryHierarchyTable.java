/*
 * Reads the parent/child links of a hierarchy at a version through the versioned reads shared by
 * GenCtgCtrPartTable.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgChiCategoryHierarchyTable extends GenCtgCtrPartTable {

    private static final GenCtgChiCategoryHierarchyTable INSTANCE = new GenCtgChiCategoryHierarchyTable();

    private GenCtgChiCategoryHierarchyTable() {
        // The parent constructor takes the column prefix from the second part of the table name,
        // so tctg_chi_category_hierarchy gives chi.
        super("tctg_chi_category_hierarchy", GenCtgChiCategoryHierarchy.class);
    }

    public static GenCtgChiCategoryHierarchyTable inst() {
        return INSTANCE;
    }

    /** The parent/child links of a hierarchy valid at a version. */
    public static GenCtgChiCategoryHierarchy[] getByTree(AustinContext ctx, int treeId, int version) throws Exception {
        // Expands to chi_cat_tree_id = ? and chi_version_id <= ? and chi_next_version_id >= ?,
        // with the version bound twice.
        return (GenCtgChiCategoryHierarchy[]) INSTANCE.byTree(ctx, treeId, version, "chi_parent_id, chi_order");
    }
}
