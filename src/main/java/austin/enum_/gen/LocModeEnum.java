package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The kinds of distributions, where a generated file goes: an FTP upload, a mail, an HTTP post, the
 * company's incoming FTP folder, a script; staging areas are kept with them but are not edited as
 * distributions.
 */
public class LocModeEnum extends Enum {

    /**
     * No kind uses num 3, so the numbers need not be consecutive; a new kind takes one none of
     * these uses.
     */
    public static final LocModeEnum FTP_ENUM = new LocModeEnum(0, "FTP", "Ftp");
    public static final LocModeEnum EMAIL_ENUM = new LocModeEnum(1, "EMAIL", "Email");
    public static final LocModeEnum HTTP_POST_ENUM = new LocModeEnum(2, "HTTP_POST", "Http Post");
    public static final LocModeEnum INCOMING_FTP_ENUM = new LocModeEnum(4, "INCOMING_FTP", "Incoming Ftp");
    public static final LocModeEnum SCRIPT_ENUM = new LocModeEnum(5, "SCRIPT", "Script");
    public static final LocModeEnum STAGING_AREA_ENUM = new LocModeEnum(6, "STAGING_AREA", "Staging Area");

    /** The kinds a distribution may be made of. */
    public static final LocModeEnum[] DISTRIBUTION_TYPES = {FTP_ENUM, EMAIL_ENUM, HTTP_POST_ENUM, INCOMING_FTP_ENUM, SCRIPT_ENUM};

    /**
     * Unlike DISTRIBUTION_TYPES, this includes STAGING_AREA, so a staging area is still found by
     * its db name.
     */
    private static final LocModeEnum[] ALL = {FTP_ENUM, EMAIL_ENUM, HTTP_POST_ENUM, INCOMING_FTP_ENUM, SCRIPT_ENUM, STAGING_AREA_ENUM};

    private LocModeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static LocModeEnum getEnumFromDbName(String db) {
        return (LocModeEnum) fromDbName(ALL, db);
    }
}
