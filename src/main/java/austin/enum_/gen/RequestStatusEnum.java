/*
 * Lists the six statuses an approval request can have, each with a number, a stored name and a
 * display text, and maps a stored name back to its constant through getEnumFromDbName, which
 * searches ALL.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The status of an approval request; num 0, 4 and 5 are not reviewed yet. */
public class RequestStatusEnum extends Enum {

    public static final RequestStatusEnum NEW_ENUM = new RequestStatusEnum(0, "NEW", "New");
    public static final RequestStatusEnum REJECTED_ENUM = new RequestStatusEnum(1, "REJECTED", "Rejected");
    public static final RequestStatusEnum APPROVED_ENUM = new RequestStatusEnum(2, "APPROVED", "Approved");
    public static final RequestStatusEnum CANCELED_ENUM = new RequestStatusEnum(3, "CANCELED", "Canceled");
    public static final RequestStatusEnum PENDING_ENUM = new RequestStatusEnum(4, "PENDING", "Pending approval");
    public static final RequestStatusEnum IN_PROGRESS_ENUM = new RequestStatusEnum(5, "IN_PROGRESS", "In progress");

    /**
     * Must stay above dbNames: static fields initialize in text order, so moving this line below
     * it would hand dbNames a null array.
     */
    private static final RequestStatusEnum[] ALL = {NEW_ENUM, REJECTED_ENUM, APPROVED_ENUM, CANCELED_ENUM, PENDING_ENUM, IN_PROGRESS_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private RequestStatusEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static RequestStatusEnum getEnumFromDbName(String db) {
        return (RequestStatusEnum) fromDbName(ALL, db);
    }
}
