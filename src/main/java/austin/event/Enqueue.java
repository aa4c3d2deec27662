package austin.event;

import austin.context.AustinContext;
import austin.db.Query;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.gendb.GenCtgFeeFeed;
import austin.gendb.GenTable;
import austin.security.interfaces.IUserData;

import java.util.Date;

import trigo_content.interfaces.IItem;

/**
 * Puts the events of the application on the event queue (table tevt_evq_event_queue): the type,
 * the message, the parameters joined by '|', who raised it and when. The event processor reads the
 * queue and raises the alerts subscribed to each type.
 */
public class Enqueue {

    /** Queues one event in the current transaction; returns its id. */
    public static int enQueue(AustinContext ctx, String type, String message, Object... params) throws Exception {
        // Parameters are joined by '|' in order, with a null as an empty field, so positions hold:
        // (5, null, 7) gives "5||7". Alerts.matches reads them back by position. A null params
        // array gives no parameters.
        StringBuffer p = new StringBuffer();
        for (int i = 0; params != null && i < params.length; i++) {
            if (i > 0) p.append('|');
            p.append(params[i] == null ? "" : params[i].toString());
        }
        // The security context must be an IUserData, or the cast throws ClassCastException.
        IUserData user = (IUserData) ctx.getSecurityContext();
        int id = GenTable.nextId(ctx);
        new Query(ctx, "insert into tevt_evq_event_queue (evq_id, evq_type, evq_message, evq_params, evq_company_id, "
            + "evq_user_id, evq_date, evq_processed) values (?, ?, ?, ?, ?, ?, ?, 0)",
            new Object[] {id, type, message, p.toString(), ctx.getCompanyId(), user.getUserId(), new Date()}).executeUpdate();
        return id;
    }

    public static void enQueueRoleAdded(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "ROLE_ADDED", message, params);
    }

    public static void enQueueRoleModified(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "ROLE_MODIFIED", message, params);
    }

    /** Called where no checked exception may pass: a failure is an IllegalStateException. */
    public static void enQueueRoleDeleted(AustinContext ctx, String message, Object... params) {
        try {
            enQueue(ctx, "ROLE_DELETED", message, params);
        } catch (Exception e) {
            throw new IllegalStateException("cannot queue the event ROLE_DELETED", e);
        }
    }

    /** Called where no checked exception may pass: a failure is an IllegalStateException. */
    public static void enQueueRoleObgsDeleted(AustinContext ctx, String message, Object... params) {
        try {
            enQueue(ctx, "ROLE_OBGS_DELETED", message, params);
        } catch (Exception e) {
            throw new IllegalStateException("cannot queue the event ROLE_OBGS_DELETED", e);
        }
    }

    public static void enQueueDbQueryExecuted(AustinContext ctx, String sql) throws Exception {
        enQueue(ctx, "DB_QUERY_EXECUTED", sql);
    }

    public static void enQueueCategoryTreeMapModified(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "CATEGORY_TREE_MAP_MODIFIED", message, params);
    }

    public static void enQueueCategoryTreeMapDeleted(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "CATEGORY_TREE_MAP_DELETED", message, params);
    }

    public static void enQueueDataSourceAdded(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "DATA_SOURCE_ADDED", message, params);
    }

    public static void enQueueDataSourceModified(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "DATA_SOURCE_MODIFIED", message, params);
    }

    public static void enQueueRequestApproved(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "REQUEST_APPROVED", message, params);
    }

    public static void enQueueRequestRejected(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "REQUEST_REJECTED", message, params);
    }

    public static void enQueueRequestCancelled(AustinContext ctx, String message, Object... params) throws Exception {
        enQueue(ctx, "REQUEST_CANCELLED", message, params);
    }

    public static void enQueueTriggerScriptInvoked(AustinContext ctx, Object result, Object... params) throws Exception {
        // A null result is queued as an empty message.
        enQueue(ctx, "TRIGGER_SCRIPT_INVOKED", result == null ? "" : result.toString(), params);
    }

    /**
     * An item written through the item screens, data entry, bulk edit or an import load, or
     * exported, as the usage report counts it: type ITEM_ADDED, ITEM_MODIFIED, ITEM_DELETED or
     * CATALOG_ITEMS; the parameters are the catalog's and the item's ids.
     */
    public static void enQueueItem(AustinContext ctx, UsageReportDataTypeEnum type, IItem item) throws Exception {
        // The catalog id comes first and the item id second. Alerts.matches pairs values with
        // parameter names by position, so this order must not change. The message uses type.str,
        // not the text for ctx.
        enQueue(ctx, type.db, type.str + ": " + item.getPrimaryKey() + " in " + item.getCatalog().getName(), item.getCatalogId(),
            item.getId());
    }

    /** A file uploaded for a feed (CTG_FILE_TO_DB_UPLOADED); the parameter is the feed's id. */
    public static void enQueueFeedFileUploaded(AustinContext ctx, GenCtgFeeFeed feed, String docPath) throws Exception {
        // The document path goes only into the message; the feed id is the sole parameter.
        enQueue(ctx, UsageReportDataTypeEnum.CTG_FILE_TO_DB_UPLOADED_ENUM.db, "Feed " + feed.getName() + ": " + docPath + " uploaded",
            feed.getFeedId());
    }

    /** An export of a catalog ended (DB_TO_MKT); its parameter expid is the export's id. */
    public static void enQueueDbToMkt(AustinContext ctx, String message, Object... params) throws Exception {
        // The literal must equal UsageReportDataTypeEnum.DB_TO_MKT_ENUM.db for the usage report to
        // count the event.
        enQueue(ctx, "DB_TO_MKT", message, params);
    }
}
