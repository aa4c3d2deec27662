/*
 * Reads the first column of every row of a JDBC result into a String array, through one shared
 * instance that keeps no fields.
 */
package austin.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Reads the first column of all rows as String[]. */
public class String1DProcessor implements IProcessor {

    private static final String1DProcessor INSTANCE = new String1DProcessor();

    public static String1DProcessor inst() {
        return INSTANCE;
    }

    public Object process(ResultSet rs) throws SQLException {
        // An empty result gives a zero-length array, and a SQL NULL in column 1 gives a null
        // element.
        List<String> values = new ArrayList<String>();
        while (rs.next()) values.add(rs.getString(1));
        return values.toArray(new String[0]);
    }
}
