package austin.util;

/** Pieces of SQL for the database of the installation (H2) that the pages put into their queries. */
public class DBConst {

    private DBConst() {
    }

    /** The day of a timestamp column, to compare with getDateFormatStr. */
    public static String getTimeStampDatePartStr(String column) {
        // The cast drops the time of day, so a timestamp on a given day equals that day's literal.
        return "cast(" + column + " as date)";
    }

    /** A day literal of a day written yyyy-MM-dd (as SQLConstJava.getComparatorDateFormat writes it). */
    public static String getDateFormatStr(String day) {
        // The day is inserted as it is, so it must already be yyyy-MM-dd.
        return "date '" + day + "'";
    }
}
