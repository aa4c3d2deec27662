package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The tables whose size a user sets (rows per page, and the rows and columns of text areas); each
 * db name is the instance of the user's TABLE_ROWS_PER_PAGE setting and the key of its default in
 * the settings file.
 */
public class TableRowsPerPageEnum extends Enum {

    /**
     * Each num is the constant's place in ALL, 0 to 6. A new constant needs the next num and an
     * entry in ALL, or getEnumFromDbName cannot find it.
     */
    public static final TableRowsPerPageEnum ALERTS_DISPLAY_ENUM = new TableRowsPerPageEnum(0, "ALERTS_DISPLAY", "Rows per page of the alerts display");
    public static final TableRowsPerPageEnum SCRIPTS_CONSOLE_ENUM = new TableRowsPerPageEnum(1, "SCRIPTS_CONSOLE", "Rows per page of the scripts console");
    public static final TableRowsPerPageEnum USER_CONSOLE_ENUM = new TableRowsPerPageEnum(2, "USER_CONSOLE", "Rows per page of the user console");
    public static final TableRowsPerPageEnum ROLE_CONSOLE_ENUM = new TableRowsPerPageEnum(3, "ROLE_CONSOLE", "Rows per page of the role console");
    public static final TableRowsPerPageEnum MULTI_EDIT_ENUM = new TableRowsPerPageEnum(4, "MULTI_EDIT", "Rows per page of multi-edit");
    public static final TableRowsPerPageEnum TEXTAREA_ROWS_ENUM = new TableRowsPerPageEnum(5, "TEXTAREA_ROWS", "Rows of text areas");
    public static final TableRowsPerPageEnum TEXTAREA_COLS_ENUM = new TableRowsPerPageEnum(6, "TEXTAREA_COLS", "Columns of text areas");

    private static final TableRowsPerPageEnum[] ALL = {ALERTS_DISPLAY_ENUM, SCRIPTS_CONSOLE_ENUM, USER_CONSOLE_ENUM,
        ROLE_CONSOLE_ENUM, MULTI_EDIT_ENUM, TEXTAREA_ROWS_ENUM, TEXTAREA_COLS_ENUM};

    /**
     * Static fields initialize top to bottom, so this must stay below ALL. The names come in ALL's
     * order.
     */
    public static final String[] dbNames = dbNames(ALL);

    private TableRowsPerPageEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static TableRowsPerPageEnum getEnumFromDbName(String db) {
        return (TableRowsPerPageEnum) fromDbName(ALL, db);
    }
}
