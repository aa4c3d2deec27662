package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String2DProcessor;
import austin.util.StringUtils;

/** A named group of distributions of a company (tsyn_dgr_distribution_group). */
public class DistributionGroup {

    private final int distributionGroupId;
    private final String distributionGroupName;

    private DistributionGroup(String[] row) {
        distributionGroupId = StringUtils.checkInt(row[0], -1);
        distributionGroupName = row[1];
    }

    private static DistributionGroup[] read(AustinContext ctx, String where, Object... params) throws Exception {
        String[][] rows = (String[][]) new Query(ctx, "select dgr_distribution_group_id, dgr_distribution_group_name"
            + " from tsyn_dgr_distribution_group where " + where + " order by dgr_distribution_group_name", params)
            .execute(String2DProcessor.inst());
        DistributionGroup[] gs = new DistributionGroup[rows.length];
        for (int i = 0; i < rows.length; i++) gs[i] = new DistributionGroup(rows[i]);
        return gs;
    }

    /** The group of the company worked on with the id, or null. */
    public static DistributionGroup getById(AustinContext ctx, int id) throws Exception {
        DistributionGroup[] gs = read(ctx, "dgr_company_id = ? and dgr_distribution_group_id = ?", ctx.getCompanyId(), id);
        return gs.length == 0 ? null : gs[0];
    }

    /** The groups of the company worked on. */
    public static DistributionGroup[] getByCompany(AustinContext ctx) throws Exception {
        return read(ctx, "dgr_company_id = ?", ctx.getCompanyId());
    }

    /** The distributions of the group. */
    public Distribution[] getDistributions(AustinContext ctx) throws Exception {
        return Distribution.getByGroup(ctx, distributionGroupId);
    }

    /** Deletes a group of the company worked on (its distributions stay). */
    public static void deleteById(AustinContext ctx, int id) throws Exception {
        if (getById(ctx, id) == null) return;
        new Query(ctx, "delete from tsyn_dgm_distribution_group_map where dgm_distribution_group_id = ?", new Object[] {id}).executeUpdate();
        new Query(ctx, "delete from tsyn_dgr_distribution_group where dgr_distribution_group_id = ?", new Object[] {id}).executeUpdate();
    }

    public int getDistributionGroupId() { return distributionGroupId; }
    public String getDistributionGroupName() { return distributionGroupName; }
}
