package austin.db;

import austin.context.AustinContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Reads all rows of a result through a record processor, as Object[] of what it returns. */
public class RsProcessor implements IProcessor {

    private final IRecordProcessor recordProcessor;
    private AustinContext ctx;

    public RsProcessor(IRecordProcessor recordProcessor) {
        this.recordProcessor = recordProcessor;
    }

    /** The context handed to the record processor. */
    public void setContext(AustinContext ctx) {
        this.ctx = ctx;
    }

    public Object process(ResultSet rs) throws SQLException {
        List<Object> rows = new ArrayList<Object>();
        // A SQLException passes through as is; anything else the record processor throws is
        // wrapped, keeping it as the cause.
        try {
            while (rs.next()) rows.add(recordProcessor.processRecord(ctx, rs));
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
        // An Object[], not a typed array; no rows gives length 0.
        return rows.toArray();
    }
}
