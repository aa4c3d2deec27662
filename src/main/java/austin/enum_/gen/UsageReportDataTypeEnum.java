/*
 * Fixes the eight event types the usage report counts, tying each queue type name to a display
 * text. Enqueue writes the db string into evq_type, and CountUsage.change maps a queued type back
 * to its text through getEnumFromDbName. When no constant in ALL matches, CountUsage.change falls
 * back to the raw type.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The events the usage report counts; db is the event's type on the event queue
 * (tevt_evq_event_queue.evq_type), as austin.event.Enqueue puts it there.
 */
public class UsageReportDataTypeEnum extends Enum {

    /**
     * Enqueue.enQueueDbToMkt writes "DB_TO_MKT" as a literal rather than through this constant, so
     * the two strings must stay equal.
     */
    public static final UsageReportDataTypeEnum DB_TO_MKT_ENUM = new UsageReportDataTypeEnum(0, "DB_TO_MKT", "Catalog Syndicated");
    public static final UsageReportDataTypeEnum CTG_FILE_TO_DB_UPLOADED_ENUM = new UsageReportDataTypeEnum(1, "CTG_FILE_TO_DB_UPLOADED", "Feed Uploaded");
    public static final UsageReportDataTypeEnum PO_STATUS_NEW_ENUM = new UsageReportDataTypeEnum(2, "PO_STATUS_NEW", "New Order");
    public static final UsageReportDataTypeEnum PO_STATUS_CLOSED_ENUM = new UsageReportDataTypeEnum(3, "PO_STATUS_CLOSED", "Order Closed");
    /**
     * Enqueue.enQueueItem also puts str into the queued message, as in "Item Added: <primary key>
     * in <catalog name>", for this and the next three item types.
     */
    public static final UsageReportDataTypeEnum ITEM_ADDED_ENUM = new UsageReportDataTypeEnum(4, "ITEM_ADDED", "Item Added");
    public static final UsageReportDataTypeEnum ITEM_DELETED_ENUM = new UsageReportDataTypeEnum(5, "ITEM_DELETED", "Item Deleted");
    public static final UsageReportDataTypeEnum ITEM_MODIFIED_ENUM = new UsageReportDataTypeEnum(6, "ITEM_MODIFIED", "Item Modified");
    public static final UsageReportDataTypeEnum CATALOG_ITEMS_ENUM = new UsageReportDataTypeEnum(7, "CATALOG_ITEMS", "Items Syndicated");

    /**
     * ALL must come after the constants, since static fields initialize in textual order and an
     * earlier ALL would hold nulls. It is the only set that dbNames and getEnumFromDbName search.
     */
    private static final UsageReportDataTypeEnum[] ALL = {DB_TO_MKT_ENUM, CTG_FILE_TO_DB_UPLOADED_ENUM, PO_STATUS_NEW_ENUM,
        PO_STATUS_CLOSED_ENUM, ITEM_ADDED_ENUM, ITEM_DELETED_ENUM, ITEM_MODIFIED_ENUM, CATALOG_ITEMS_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private UsageReportDataTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static UsageReportDataTypeEnum getEnumFromDbName(String db) {
        return (UsageReportDataTypeEnum) fromDbName(ALL, db);
    }
}
