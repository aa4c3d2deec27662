/*
 * Queries and inserts web service call records of twbs_wtr_transaction. The range query builds its
 * where clause piece by piece, adding a ? mark and its parameter together for each filter given,
 * so the two stay in step.
 */
package austin.gendb;

import austin.context.AustinContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenWbsWtrTransactionTable extends GenTable {

    private static final GenWbsWtrTransactionTable INSTANCE = new GenWbsWtrTransactionTable();

    private GenWbsWtrTransactionTable() {
        super("twbs_wtr_transaction", GenWbsWtrTransaction.class);
    }

    public static GenWbsWtrTransactionTable inst() {
        return INSTANCE;
    }

    /**
     * The transactions of a company that arrived in [from, to), newest first: of one web service, or
     * of all when wbsId is -1; a null date leaves that end open.
     */
    public static GenWbsWtrTransaction[] getByWbsAndArrival(AustinContext ctx, int companyId, int wbsId, Date from, Date to)
            throws Exception {
        StringBuffer where = new StringBuffer("wtr_company_id = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(companyId);
        // A wbsId of -1 skips the service filter; any other value, including 0, filters on it.
        if (wbsId != -1) {
            where.append(" and wtr_wbs_id = ?");
            params.add(wbsId);
        }
        // For example, company 5 with wbsId -1, from set and to null gives "wtr_company_id = ? and
        // wtr_arrival_time >= ?" with params [5, from].
        if (from != null) {
            where.append(" and wtr_arrival_time >= ?");
            params.add(from);
        }
        if (to != null) {
            where.append(" and wtr_arrival_time < ?");
            params.add(to);
        }
        where.append(" order by wtr_arrival_time desc, wtr_id desc");
        // The order by travels inside the where text, and wtr_id breaks ties between equal arrival
        // times.
        return (GenWbsWtrTransaction[]) INSTANCE.select(ctx, where.toString(), params.toArray());
    }

    public static int insert(AustinContext ctx, GenWbsWtrTransaction t) throws Exception {
        return INSTANCE.insertBean(ctx, t);
    }
}
