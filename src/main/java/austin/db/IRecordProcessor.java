package austin.db;

import austin.context.AustinContext;

import java.sql.ResultSet;

/** Turns the current row of a result into one object, e.g. the String[] cells of a table row. */
public interface IRecordProcessor {
    /**
     * May throw any exception, unlike IProcessor, whose process throws SQLException only.
     */
    Object processRecord(AustinContext ctx, ResultSet rs) throws Exception;
}
