package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String2DProcessor;
import austin.gendb.GenTable;
import austin.util.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/** A named group of distributions of a company (tsyn_dgr_distribution_group). */
public class DistributionGroup {

    /**
     * A new group has id -1 and no name.
     */
    private int distributionGroupId = -1;
    private String distributionGroupName = "";
    /** The ids of the distributions held, as the group page chooses them. */
    private final Set<Integer> distributionIds = new LinkedHashSet<Integer>();

    /** No group yet (id -1): the one a session is making. */
    public DistributionGroup() {
    }

    /**
     * The row holds the id and then the name. An id that does not parse becomes -1.
     */
    private DistributionGroup(String[] row) {
        distributionGroupId = StringUtils.checkInt(row[0], -1);
        distributionGroupName = row[1];
    }

    /**
     * The where text is spliced into the SQL, and its values are bound from params. Rows come back
     * ordered by name.
     */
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
        // Matching the context's company means another company's group id finds nothing.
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

    /** Makes this the group given (a new one for null), holding the distributions it holds. */
    public void set(AustinContext ctx, DistributionGroup g) throws Exception {
        distributionGroupId = g == null ? -1 : g.distributionGroupId;
        distributionGroupName = g == null ? "" : g.distributionGroupName;
        distributionIds.clear();
        // The ids come from the stored membership of g, not from g's own set, so choices not yet
        // committed on g are not carried over.
        for (Distribution d : g == null ? new Distribution[0] : g.getDistributions(ctx)) distributionIds.add(d.getDistributionId());
    }

    /** Whether another group of the company worked on has the name. */
    public boolean isNameTaken(AustinContext ctx, String name) throws Exception {
        // The group's own id is excluded, so keeping its own name is allowed. A new group (-1) is
        // checked against all of the company's groups.
        return read(ctx, "dgr_company_id = ? and dgr_distribution_group_name = ? and dgr_distribution_group_id <> ?",
            ctx.getCompanyId(), name, distributionGroupId).length > 0;
    }

    /** Writes the group and the distributions it holds: a new one (id -1) gets its id. */
    public void commitToDb(AustinContext ctx) throws Exception {
        if (distributionGroupId <= 0) {
            distributionGroupId = GenTable.nextId(ctx);
            new Query(ctx, "insert into tsyn_dgr_distribution_group (dgr_distribution_group_id, dgr_company_id, dgr_distribution_group_name)"
                + " values (?, ?, ?)", new Object[] {distributionGroupId, ctx.getCompanyId(), distributionGroupName}).executeUpdate();
        } else {
            new Query(ctx, "update tsyn_dgr_distribution_group set dgr_distribution_group_name = ? where dgr_distribution_group_id = ?",
                new Object[] {distributionGroupName, distributionGroupId}).executeUpdate();
            // The old memberships are removed and rewritten from distributionIds, so ids taken out
            // of the set leave the group. A new group has none to remove.
            new Query(ctx, "delete from tsyn_dgm_distribution_group_map where dgm_distribution_group_id = ?",
                new Object[] {distributionGroupId}).executeUpdate();
        }
        // The set holds no duplicates, so each id gets one map row.
        for (int id : distributionIds) {
            new Query(ctx, "insert into tsyn_dgm_distribution_group_map (dgm_distribution_group_id, dgm_distribution_id) values (?, ?)",
                new Object[] {distributionGroupId, id}).executeUpdate();
        }
    }

    /** Deletes a group of the company worked on (its distributions stay). */
    public static void deleteById(AustinContext ctx, int id) throws Exception {
        // Returns without deleting anything when the id is not one of the company's own. The map
        // rows go before the group row.
        if (getById(ctx, id) == null) return;
        new Query(ctx, "delete from tsyn_dgm_distribution_group_map where dgm_distribution_group_id = ?", new Object[] {id}).executeUpdate();
        new Query(ctx, "delete from tsyn_dgr_distribution_group where dgr_distribution_group_id = ?", new Object[] {id}).executeUpdate();
    }

    public int getDistributionGroupId() { return distributionGroupId; }
    public String getDistributionGroupName() { return distributionGroupName; }
    public void setDistributionGroupName(String name) { distributionGroupName = name; }
    public Set<Integer> getDistributionIds() { return distributionIds; }
}
