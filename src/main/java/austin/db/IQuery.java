package austin.db;

/** A statement with its parameters, run on the connection of the current request. */
public interface IQuery {

    /** Runs a select and hands its rows to the processor. */
    Object execute(IProcessor processor) throws Exception;

    /** Runs a select, returning its rows as String[][], or an update, returning its count. */
    Object execute() throws Exception;

    void setErrMsg(String msg);

    /** The same query with rows first..last (counted from 0) only. */
    IQuery getRangeQuery(int first, int last);

    /** The same query ordered by the given columns (counted from 0). */
    IQuery getOrderByQuery(int[] columns, boolean ascending);

    IQuery getOrderByQuery(int column, boolean ascending);

    /** A query counting the rows of this one. */
    IQuery getCountQuery();
}
