/*
 * Nine keys that name the values of a data source, each stored by database value, with a lookup
 * that maps a stored key back to its constant.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The values of a data source: its name and kind, and the details its kind needs (an FTP server, port, user, password, directory and file; a document store path). */
public class DataSourceEnum extends Enum {

    public static final DataSourceEnum SOURCE_NAME_ENUM = new DataSourceEnum(0, "SOURCE_NAME", "Name");
    public static final DataSourceEnum SOURCE_TYPE_ENUM = new DataSourceEnum(1, "SOURCE_TYPE", "Type");
    public static final DataSourceEnum SERVER_ENUM = new DataSourceEnum(2, "SERVER", "Server");
    public static final DataSourceEnum PORT_ENUM = new DataSourceEnum(3, "PORT", "Port");
    public static final DataSourceEnum USERNAME_ENUM = new DataSourceEnum(4, "USERNAME", "Username");
    public static final DataSourceEnum PASSWORD_ENUM = new DataSourceEnum(5, "PASSWORD", "Password");
    public static final DataSourceEnum DIRECTORY_ENUM = new DataSourceEnum(6, "DIRECTORY", "Directory");
    public static final DataSourceEnum FILENAME_ENUM = new DataSourceEnum(7, "FILENAME", "File name");
    public static final DataSourceEnum DOC_STORE_PATH_ENUM = new DataSourceEnum(8, "DOC_STORE_PATH", "Document store path");

    /**
     * Each num equals its position here, from 0 for SOURCE_NAME to 8 for DOC_STORE_PATH, and
     * dbNames follows the same order.
     */
    private static final DataSourceEnum[] ALL = {SOURCE_NAME_ENUM, SOURCE_TYPE_ENUM, SERVER_ENUM, PORT_ENUM, USERNAME_ENUM, PASSWORD_ENUM, DIRECTORY_ENUM, FILENAME_ENUM, DOC_STORE_PATH_ENUM};

    /**
     * This field must stay below ALL, because static fields initialise from top to bottom and
     * dbNames(ALL) would throw on a still-null ALL.
     */
    public static final String[] dbNames = dbNames(ALL);

    private DataSourceEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * An exact, case-sensitive match over all nine: "PORT" gives PORT_ENUM, while "port" or null
     * gives null.
     */
    public static DataSourceEnum getEnumFromDbName(String db) {
        return (DataSourceEnum) fromDbName(ALL, db);
    }
}
