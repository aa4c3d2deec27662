package austin.db;

/** A statement with its parameters, run on the connection of the current request. */
public interface IQuery {

    /** Runs a select and hands its rows to the processor. */
    Object execute(IProcessor processor) throws austin.error.AustinException;

    /** Runs a select, returning its rows as String[][], or an update, returning its count. */
    Object execute() throws austin.error.AustinException;

    /**
     * Replaces the driver's message in the AustinException a failing statement throws.
     */
    void setErrMsg(String msg);

    /** The same query with rows first..last (counted from 0) only. */
    IQuery getRangeQuery(int first, int last);

    /** The same query ordered by the given columns (counted from 0). */
    IQuery getOrderByQuery(int[] columns, boolean ascending);

    /**
     * As the int[] form with one column; column 0 sorts by the first column.
     */
    IQuery getOrderByQuery(int column, boolean ascending);

    /** A query counting the rows of this one. */
    IQuery getCountQuery();

    /** The same query ordered by an expression of its columns. */
    IQuery getOrderByQuery(String expression, boolean ascending);

    /** A query of the place (counted from 0) of the first row meeting a condition on the given columns. */
    IQuery getRowNumberQuery(String[] columns, String condition);
}
