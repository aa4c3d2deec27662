package austin.event;

/**
 * The types of the events the application puts on the event queue (see Enqueue), by group: for
 * each event its name (the queue's type), its group, and its description. Groups have a short
 * name (groupsAbbr) the pages use to build form field names.
 */
public class EventXML {

    public static final String[] groups = {"Security", "Data Sources", "Hierarchy Maps", "Requests", "Scripts", "Database"};
    public static final String[] groupsAbbr = {"sec", "dsrc", "ctm", "req", "scr", "db"};

    public static final String[] eventName = {"ROLE_ADDED", "ROLE_MODIFIED", "ROLE_DELETED", "ROLE_OBGS_DELETED",
        "DATA_SOURCE_ADDED", "DATA_SOURCE_MODIFIED", "CATEGORY_TREE_MAP_MODIFIED", "CATEGORY_TREE_MAP_DELETED",
        "REQUEST_APPROVED", "REQUEST_REJECTED", "REQUEST_CANCELLED", "TRIGGER_SCRIPT_INVOKED", "DB_QUERY_EXECUTED"};
    public static final String[] eventGroup = {"Security", "Security", "Security", "Security", "Data Sources", "Data Sources",
        "Hierarchy Maps", "Hierarchy Maps", "Requests", "Requests", "Requests", "Scripts", "Database"};
    public static final String[] eventDesc = {"Role added", "Role modified", "Role deleted", "Access of a role deleted",
        "Data source added", "Data source modified", "Hierarchy map modified", "Hierarchy map deleted", "Request approved",
        "Request rejected", "Request cancelled", "Trigger script invoked", "Database query executed"};

    /** The index of an event type in these lists, or -1. */
    public static int getEventId(String name) {
        for (int i = 0; i < eventName.length; i++) {
            if (eventName[i].equals(name)) return i;
        }
        return -1;
    }
}
