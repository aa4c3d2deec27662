/*
 * Collects the first column of every row into an int[], in row order. One shared, stateless
 * instance serves all callers through inst().
 */
package austin.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Reads the first column of all rows as int[]. */
public class Int1DProcessor implements IProcessor {

    private static final Int1DProcessor INSTANCE = new Int1DProcessor();

    public static Int1DProcessor inst() {
        return INSTANCE;
    }

    public Object process(ResultSet rs) throws SQLException {
        List<Integer> values = new ArrayList<Integer>();
        while (rs.next()) values.add(rs.getInt(1));
        // The rows are counted first, then copied into the primitive array. No rows give an empty
        // array.
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = values.get(i);
        return result;
    }
}
