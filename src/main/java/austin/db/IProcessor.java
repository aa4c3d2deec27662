package austin.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Turns the rows of a query's result into the object the caller reads. */
public interface IProcessor {
    /**
     * rs is before its first row; the caller closes it once process returns, so the result must
     * not keep rs.
     */
    Object process(ResultSet rs) throws SQLException;
}
