package austin.db;

import austin.context.AustinContext;

/**
 * The rows of a query as a table's data source. A subclass gives the query and a record processor
 * (usually itself, through {@code setRsProcessor(new RsProcessor(this))}) that makes each row's
 * cells, and may override getSortExpression to sort a column by an SQL expression.
 */
public abstract class QueryDataSource implements IRowDataSource {

    private final IQuery query;
    private RsProcessor rsProcessor;

    protected QueryDataSource(IQuery query) {
        this.query = query;
    }

    protected void setRsProcessor(RsProcessor rsProcessor) {
        this.rsProcessor = rsProcessor;
    }

    /** The SQL expression a column is sorted by: its position in the select list by default. */
    protected String getSortExpression(int column) {
        // Column 0 gives "1".
        return String.valueOf(column + 1);
    }

    public int getRowCount(AustinContext ctx) throws Exception {
        // The count query has one row, so its single value is at [0].
        return ((int[]) query.getCountQuery().execute(Int1DProcessor.inst()))[0];
    }

    public Object[] getRows(AustinContext ctx, int first, int count, int sortColumn, boolean ascending) throws Exception {
        IQuery q = query;
        // Sorting comes before the range, so a page is taken from the sorted rows.
        if (sortColumn >= 0) q = ((Query) q).getOrderByQuery(getSortExpression(sortColumn), ascending);
        // A count of 0 or less reads every row, and first is then not used.
        if (count > 0) q = q.getRangeQuery(first, first + count - 1);
        // The processor is given this call's context before it reads the rows.
        rsProcessor.setContext(ctx);
        return (Object[]) q.execute(rsProcessor);
    }
}
