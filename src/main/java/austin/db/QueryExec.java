package austin.db;

import austin.context.AustinContext;

/**
 * The named queries of the pages, in one place. Each query is a static method named after what it
 * reads: {@code getXxxQ(ctx, params...)} returns the IQuery (to run with a processor, to page or to
 * count it), {@code getXxx(ctx, params...)} runs it and returns its rows as String[][], and
 * {@code delXxx}/{@code updXxx} run an update and return its count. Values are ? parameters:
 * <pre>
 * public static IQuery getUsersOfCompanyQ(AustinContext ctx, int companyId) {
 *     return q(ctx, "select scu_user_id, scu_username from tsec_scu_user where scu_company_id = ? order by 2", companyId);
 * }
 * public static String[][] getUsersOfCompany(AustinContext ctx, int companyId) throws Exception {
 *     return rows(getUsersOfCompanyQ(ctx, companyId));
 * }
 * </pre>
 * Each area adds its queries here, in a section of its own.
 */
public class QueryExec {

    protected static IQuery q(AustinContext ctx, String sql, Object... params) {
        return new Query(ctx, sql, params);
    }

    protected static String[][] rows(IQuery query) throws Exception {
        return (String[][]) query.execute(String2DProcessor.inst());
    }

    protected static int update(AustinContext ctx, String sql, Object... params) throws Exception {
        return new Query(ctx, sql, params).executeUpdate();
    }
}
