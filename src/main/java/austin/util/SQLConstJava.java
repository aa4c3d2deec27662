package austin.util;

import austin.enum_.gen.BasicTypeEnum;

/** SQL the pages build their queries from (the spec explorers' and attribute pickers'). */
public class SQLConstJava {

    private SQLConstJava() {
    }

    /**
     * The FROM clause of a node query: noh and nod, the node's LOCALIZED attribute as
     * noa_localized (outer joined), with noa_type (to be joined on TYPE) and spc if asked, then the
     * tables given (null for none).
     */
    public static String attributeSelectionGetNodesQueryStrGetFromSubClause(String extraTable, String extraTable2,
                                                                            boolean withSpc, boolean withType) {
        // A next version id of 999999999 marks the current row of a versioned table. The outer
        // join keeps nodes that have no LOCALIZED attribute, with noa_localized null. Its ON may
        // refer only to nod and noa, because the comma-joined tables bind after it. noa_type has
        // no condition here, so the caller's where must join it.
        return " FROM noh, nod LEFT JOIN noa noa_localized ON (noa_localized.noa_node_id = nod_id"
            + " AND noa_localized.noa_name = 'LOCALIZED' AND noa_localized.noa_next_version_id = 999999999)"
            + (withType ? ", noa noa_type" : "") + (withSpc ? ", spc" : "")
            + (extraTable == null ? "" : ", " + extraTable) + (extraTable2 == null ? "" : ", " + extraTable2);
    }

    /** The join of the node query's tables: the hierarchy row and the node belong to one spec. */
    public static String attributeSelectionGetNodesQueryStrGetWhereClauseJoins1() {
        // Starts with AND, so it has to follow another condition.
        return " AND nod_spec_id = noh_spec_id";
    }

    /** The nodes (nod_id, nod_name, spc_name, spc_id) of a spec at and below a node, for the spec explorer's search. */
    public static String specExplorerServerSearchQuery(int specId, int nodeId) {
        // Nodes below are found by name: a/b finds a/b and a/b/c but not a/bc. Only current
        // versions of the node and of p are taken.
        return "select n.nod_id, n.nod_name, spc_name, spc_id from nod n, nod p, spc where p.nod_id = " + nodeId
            + " and p.nod_next_version_id = 999999999 and n.nod_spec_id = " + specId + " and spc_id = n.nod_spec_id"
            + " and n.nod_next_version_id = 999999999 and (n.nod_name = p.nod_name or n.nod_name like p.nod_name || '/%')";
    }

    /** A day the user entered (MM/dd/yyyy) as the database compares days (yyyy-MM-dd), for DBConst.getDateFormatStr. */
    public static String getComparatorDateFormat(austin.context.AustinContext ctx, String day) {
        return ctx.getDateContext().formatJava4DBDate(ctx.getDateContext().parseCurrentDate(day));
    }

    /** The children (name, id, type) of a node, for browsing nodes in a dynamic selection. */
    public static String specExplorerServerDynamicSelectionBrowseNodeQuery(String parentNodeId, String parentNodeName) {
        // An id that is not a number falls back to -1. The name, when given, can still pick the
        // parent.
        int id = StringUtils.checkInt(parentNodeId, -1);
        // Matching by name can find several parents; distinct lists a child reached more than once
        // only once.
        String byName = parentNodeName == null ? "" : " or p.nod_name = '" + parentNodeName.replace("'", "''") + "'";
        // A node with no current TYPE attribute counts as a string.
        return "select distinct nod.nod_name, nod.nod_id, coalesce(t.noa_value, '" + BasicTypeEnum.STRING_ENUM.db + "')"
            + " from nod p, noh, nod left join noa t on (t.noa_node_id = nod.nod_id and t.noa_name = 'TYPE' and t.noa_next_version_id = 999999999)"
            + " where (p.nod_id = " + id + byName + ") and p.nod_next_version_id = 999999999"
            + " and noh_parent_node_id = p.nod_id and noh_next_version_id = 999999999"
            + " and nod.nod_id = noh_child_node_id and nod.nod_next_version_id = 999999999";
    }

    /**
     * The member nodes (nod_name, nod_id, how included, noh_order) of a spec in an attribute group
     * at a version, without the nodes of the given kind (the left-out ones).
     */
    public static String attributeGroupServerGetAttrsForSpecQuery(int specId, int attrGroupId, int version, String excluded) {
        // A row is valid at a version when it starts at or before it and ends at or after it:
        // version 5 takes rows 3..5 and 5..999999999.
        String valid = " and agn_version_id <= " + version + " and agn_next_version_id >= " + version;
        // The outer join keeps nodes with no current hierarchy row; their noh_order becomes 0.
        String noh = " left join noh on (noh_child_node_id = nod_id and noh_next_version_id = 999999999)";
        // The first half lists the nodes the group names itself, leaving out R rows and the
        // excluded kind. For each R row, the second half adds every current node of that spec,
        // except nodes listed at the version as excluded or as L or D. excluded goes between
        // quotes without doubling. union removes identical rows.
        return "select nod_name, nod_id, agn_included, coalesce(noh_order, 0) noh_order from agn, nod" + noh
            + " where agn_attr_group_id = " + attrGroupId + " and agn_spec_id = " + specId + valid
            + " and agn_included not in ('R', '" + excluded + "') and nod_id = agn_node_id and nod_next_version_id = 999999999"
            + " union select nod_name, nod_id, agn_included, coalesce(noh_order, 0) from agn, nod" + noh
            + " where agn_attr_group_id = " + attrGroupId + " and agn_spec_id = " + specId + valid
            + " and agn_included = 'R' and nod_spec_id = agn_spec_id and nod_next_version_id = 999999999"
            + " and not exists (select 1 from agn x where x.agn_attr_group_id = " + attrGroupId + " and x.agn_node_id = nod_id"
            + " and x.agn_included = '" + excluded + "' and x.agn_version_id <= " + version + " and x.agn_next_version_id >= " + version + ")"
            + " and not exists (select 1 from agn y where y.agn_attr_group_id = " + attrGroupId + " and y.agn_node_id = nod_id"
            + " and y.agn_included in ('L', 'D') and y.agn_version_id <= " + version + " and y.agn_next_version_id >= " + version + ")";
    }

    /** The categories the given categories are mapped to by hierarchy maps at a version: hierarchy id, category id. */
    public static String ccmGetAssociatedCategoriesFromQuery(int companyId, int version, MultiTypeList srcCategoryIds) {
        // Version bounds are inclusive at both ends. distinct merges source categories that map to
        // the same destination.
        return "select distinct ccm_dst_ctr_id, ccm_dst_cat_id from tctg_ccm_category_category_map where ccm_company_id = " + companyId
            + " and ccm_version_id <= " + version + " and ccm_next_version_id >= " + version + " and "
            + DelimitedStringTools.fixInStatementMaxExpression("ccm_src_cat_id in", srcCategoryIds, false);
    }

    /**
     * Puts the items of a category (the current mappings of a hierarchy's category) into another
     * category of the hierarchy, as mappings from a version.
     */
    public static String categoryToDBCloneCategorySetMappings(int categoryId, int version, int companyId, int nextVersion,
                                                             int origCategoryId, int categoryTreeId) {
        // The copies keep every column except the category, the version and the next version. Only
        // rows whose next version equals nextVersion are copied, so nextVersion both picks the
        // current rows and ends the new ones.
        return "insert into tctg_icm_item_category_map (icm_company_id, icm_catalog_id, icm_item_id, icm_category_tree_id, "
            + "icm_category_id, icm_version_id, icm_next_version_id) select icm_company_id, icm_catalog_id, icm_item_id, "
            + "icm_category_tree_id, " + categoryId + ", " + version + ", " + nextVersion + " from tctg_icm_item_category_map "
            + "where icm_company_id = " + companyId + " and icm_category_tree_id = " + categoryTreeId + " and icm_category_id = "
            + origCategoryId + " and icm_next_version_id = " + nextVersion;
    }
}
