/*
 * Turns every row of a JDBC result into a String array of all its columns, and collects the rows
 * into a two-dimensional array.
 */
package austin.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Reads all rows as String[row][column]; a null column reads as null. */
public class String2DProcessor implements IProcessor {

    private static final String2DProcessor INSTANCE = new String2DProcessor();

    public static String2DProcessor inst() {
        return INSTANCE;
    }

    public Object process(ResultSet rs) throws SQLException {
        // The column count is read once from the metadata, so every row array has the same length.
        int n = rs.getMetaData().getColumnCount();
        List<String[]> rows = new ArrayList<String[]>();
        while (rs.next()) {
            String[] row = new String[n];
            // JDBC columns are numbered from 1, so row[0] holds column 1; with three columns,
            // row[2] holds column 3.
            for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1);
            rows.add(row);
        }
        return rows.toArray(new String[0][]);
    }
}
