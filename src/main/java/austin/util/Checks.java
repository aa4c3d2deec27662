/*
 * Turns request texts into ids with StringUtils.checkInt, falling back to -1, and judges ids by
 * sign alone. Every kind-specific reader and validity test delegates to check or isValid, so they
 * differ only in name. A malformed value such as "abc" becomes -1 and then fails isValid, so
 * callers need a single test.
 */
package austin.util;

/**
 * Reads ids from request values and tells whether an id names a stored object. A missing or
 * malformed id reads as the id's default value, -1, which is never valid; stored ids start at 1.
 */
public class Checks {

    /**
     * The fallback of every check method; isValid rejects it because it is not above zero.
     */
    public static final int DEFAULT_ID = -1;

    /**
     * All per-kind defaults equal DEFAULT_ID, so comparing a parsed id with any of them is the
     * same as comparing it with -1.
     */
    public static final int ATTR_GROUP_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int CATALOG_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int CATEGORY_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int CATEGORY_TREE_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int CTG_VIEW_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int ITEM_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int SELECTION_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int SPEC_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int TAB_VIEW_ID_DEFAULT_VALUE = DEFAULT_ID;
    public static final int USER_ID_DEFAULT_VALUE = DEFAULT_ID;

    /**
     * Any text checkInt cannot read comes back as DEFAULT_ID, so the result is always an int and
     * never an exception.
     */
    public static int check(String id) {
        return StringUtils.checkInt(id, DEFAULT_ID);
    }

    /**
     * Only ids of 1 and above pass: 0 fails as well as -1 and any other negative number.
     */
    public static boolean isValid(int id) {
        return id > 0;
    }

    /**
     * Each reader below is check under another name, with no range test of its own, so
     * checkCatalogId("12") and checkUserId("12") both give 12.
     */
    public static int checkActionableId(String id) { return check(id); }
    public static int checkAlertDescId(String id) { return check(id); }
    public static int checkCatalogCatalogExportId(String id) { return check(id); }
    public static int checkCatalogId(String id) { return check(id); }
    public static int checkCategoryId(String id) { return check(id); }
    public static int checkCategoryTreeId(String id) { return check(id); }
    public static int checkCtgViewId(String id) { return check(id); }
    public static int checkDataSourceId(String id) { return check(id); }
    public static int checkDistId(String id) { return check(id); }
    public static int checkFeedId(String id) { return check(id); }
    public static int checkItemId(String id) { return check(id); }
    public static int checkJobId(String id) { return check(id); }
    public static int checkNodeId(String id) { return check(id); }
    public static int checkObjectGroupId(String id) { return check(id); }
    public static int checkPageId(String id) { return check(id); }
    public static int checkReportInstanceId(String id) { return check(id); }
    public static int checkRequestId(String id) { return check(id); }
    public static int checkRoleId(String id) { return check(id); }
    public static int checkScheduleId(String id) { return check(id); }
    public static int checkSelectionId(String id) { return check(id); }
    public static int checkSpecId(String id) { return check(id); }
    public static int checkSyndicationId(String id) { return check(id); }
    public static int checkUserId(String id) { return check(id); }
    public static int checkVersionId(String id) { return check(id); }
    public static int checkWorkflowId(String id) { return check(id); }

    /**
     * Each of these is isValid under another name, so validity is the same id > 0 test for every
     * kind of object.
     */
    public static boolean isAlertDescIdValid(int id) { return isValid(id); }
    public static boolean isCatalogIdValid(int id) { return isValid(id); }
    public static boolean isCategoryIdValid(int id) { return isValid(id); }
    public static boolean isCategoryTreeIdValid(int id) { return isValid(id); }
    public static boolean isCollaborationAreaIdValid(int id) { return isValid(id); }
    public static boolean isCtgViewIdValid(int id) { return isValid(id); }
    public static boolean isDataSourceIdValid(int id) { return isValid(id); }
    public static boolean isDistIdValid(int id) { return isValid(id); }
    public static boolean isItemIdValid(int id) { return isValid(id); }
    public static boolean isFeedIdValid(int id) { return isValid(id); }
    public static boolean isJobIdValid(int id) { return isValid(id); }
    public static boolean isNodeIdValid(int id) { return isValid(id); }
    public static boolean isObjectGroupIdValid(int id) { return isValid(id); }
    public static boolean isPageIdValid(int id) { return isValid(id); }
    public static boolean isRequestIdValid(int id) { return isValid(id); }
    public static boolean isRoleIdValid(int id) { return isValid(id); }
    public static boolean isScheduleIdValid(int id) { return isValid(id); }
    public static boolean isSelectionIdValid(int id) { return isValid(id); }
    public static boolean isSpecIdValid(int id) { return isValid(id); }
    public static boolean isUserIdValid(int id) { return isValid(id); }
    /**
     * Takes the raw text, so isUserIdValid("7") is true, while a text that check reads as -1 is
     * false.
     */
    public static boolean isUserIdValid(String id) { return isValid(check(id)); }
    public static boolean isVersionIdValid(int id) { return isValid(id); }
    public static boolean isWorkflowIdValid(int id) { return isValid(id); }

    /** Schedule indexes count from 0. */
    public static int checkScheduleIndex(String index) { return check(index); }

    /**
     * Unlike isValid, 0 passes here, so a posted "0" counts as the first schedule while a
     * malformed index, read as -1, still fails.
     */
    public static boolean isScheduleIndexValid(int index) { return index >= 0; }

    /** Whether a text is a valid id. */
    public static boolean isCatalogIdValid(String id) { return isValid(check(id)); }
    /**
     * Same check-then-isValid shortcut as isCatalogIdValid(String): "5" passes, "-5" and
     * unreadable text fail.
     */
    public static boolean isCategoryIdValid(String id) { return isValid(check(id)); }
    public static boolean isItemIdValid(String id) { return isValid(check(id)); }
}
