package trigo_element.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.enum_.gen.SchemaFacetEnum;
import austin.enum_.gen.SpecMapType;

import java.util.Set;

/** Whether a spec, or nodes of it, are used by other objects and so cannot be removed. */
public class SpecUsage {

    private SpecUsage() {
    }

    private static int count(AustinContext ctx, String sql, Object... params) throws Exception {
        // The count is the first value of the one-column result.
        return ((int[]) new Query(ctx, sql, params).execute(Int1DProcessor.inst()))[0];
    }

    /** Whether a spec map reads from or writes to the spec, another spec holds it as a sub-spec, or a catalog is on it. */
    public static boolean isSpecUsed(AustinContext ctx, int specId) throws Exception {
        // The source and destination lists differ in their third map type. The db names are quoted
        // straight into the SQL.
        String specSrc = "'" + SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db + "', '" + SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db
            + "', '" + SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db + "'";
        String specDst = "'" + SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db + "', '" + SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db
            + "', '" + SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM.db + "'";
        return count(ctx, "select count(*) from tctg_smp_spec_map where (smp_src_id = ? and smp_type in (" + specSrc
                + ")) or (smp_dst_id = ? and smp_type in (" + specDst + "))", specId, specId) > 0
            || count(ctx, "select count(*) from tctg_noa_node_attribute where noa_name = ? and noa_value = ?"
                + " and noa_next_version_id = 999999999 and noa_spec_id <> ?", SchemaFacetEnum.SUB_SPEC_ENUM.db, "" + specId, specId) > 0
            || count(ctx, "select count(*) from tctg_ctg_catalog where ctg_spec_id = ?", specId) > 0;
    }

    /** Whether none of the spec's current nodes left out of the kept ones is mapped by a spec map. */
    public static boolean unusedNodes(AustinContext ctx, int specId, Set<Integer> keptIds) throws Exception {
        // Gives true when the spec has no stored nodes. Each node not kept costs one count query.
        int[] ids = (int[]) new Query(ctx, "select nod_id from tctg_nod_node where nod_spec_id = ? and nod_next_version_id = 999999999",
            new Object[] {specId}).execute(Int1DProcessor.inst());
        for (int nodeId : ids) {
            if (!keptIds.contains(nodeId)
                && count(ctx, "select count(*) from tctg_smd_spec_map_detail where smd_expression_id = ? or smd_dst_node_id = ?", nodeId, nodeId) > 0) {
                return false;
            }
        }
        return true;
    }
}
