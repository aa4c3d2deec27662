package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String2DProcessor;
import austin.util.StringUtils;

/** A distribution: a destination the syndications and alerts of a company are sent to (tsyn_dis_distribution). */
public class Distribution {

    private int distributionId;
    private String distributionName;
    private String distributionType;

    /** No distribution yet (id -1): the one a session is choosing. */
    public Distribution() {
        this(new String[] {"-1", "", ""});
    }

    /** Makes this the distribution given. */
    public void set(Distribution d) {
        distributionId = d.distributionId;
        distributionName = d.distributionName;
        distributionType = d.distributionType;
    }

    private Distribution(String[] row) {
        distributionId = StringUtils.checkInt(row[0], -1);
        distributionName = row[1];
        distributionType = row[2];
    }

    private static Distribution[] read(AustinContext ctx, String where, Object... params) throws Exception {
        String[][] rows = (String[][]) new Query(ctx, "select dis_distribution_id, dis_distribution_name, dis_distribution_type"
            + " from tsyn_dis_distribution where " + where + " order by dis_distribution_name", params).execute(String2DProcessor.inst());
        Distribution[] ds = new Distribution[rows.length];
        for (int i = 0; i < rows.length; i++) ds[i] = new Distribution(rows[i]);
        return ds;
    }

    /** The distribution of the company worked on with the id, or null. */
    public static Distribution getById(AustinContext ctx, int id) throws Exception {
        Distribution[] ds = read(ctx, "dis_company_id = ? and dis_distribution_id = ?", ctx.getCompanyId(), id);
        return ds.length == 0 ? null : ds[0];
    }

    public static Distribution[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        return read(ctx, "dis_company_id = ?", companyId);
    }

    public int getDistributionId() { return distributionId; }
    public String getDistributionName() { return distributionName; }
    public String getDistributionType() { return distributionType; }
}
