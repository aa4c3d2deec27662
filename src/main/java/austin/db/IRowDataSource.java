package austin.db;

import austin.context.AustinContext;

/** Rows a table reads page by page, sorted where it asks, instead of being given them all. */
public interface IRowDataSource {

    /**
     * The number of rows getRows pages through, before any range is applied.
     */
    int getRowCount(AustinContext ctx) throws Exception;

    /** Rows first..first+count-1 (counted from 0), sorted by a column (-1: unsorted), as String[] cells. */
    Object[] getRows(AustinContext ctx, int first, int count, int sortColumn, boolean ascending) throws Exception;
}
