package austin.event;

import austin.enum_.gen.UsageReportDataTypeEnum;

/**
 * The kinds of usage the usage pages report, each a name and the event types counted for it (as
 * the boxes of the usage report group them): usgName[i] is made of the types usgEvtMap[i], comma
 * separated.
 */
public class UsageXML {

    public static final String[] usgName = {"Feeds", "Syndications", "SKUs", "Orders"};

    /**
     * Index i belongs to usgName[i], so a new kind needs an entry in both arrays. The types are
     * joined by commas with no spaces.
     */
    public static final String[] usgEvtMap = {
        UsageReportDataTypeEnum.CTG_FILE_TO_DB_UPLOADED_ENUM.db,
        UsageReportDataTypeEnum.DB_TO_MKT_ENUM.db + "," + UsageReportDataTypeEnum.CATALOG_ITEMS_ENUM.db,
        UsageReportDataTypeEnum.ITEM_ADDED_ENUM.db + "," + UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM.db + ","
            + UsageReportDataTypeEnum.ITEM_DELETED_ENUM.db,
        UsageReportDataTypeEnum.PO_STATUS_NEW_ENUM.db + "," + UsageReportDataTypeEnum.PO_STATUS_CLOSED_ENUM.db,
    };
}
