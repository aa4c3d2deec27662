/*
 * Names the 36 settings a user can keep; each constant's db string is the setting's stored name
 * and its text is a readable form of that name. The constants are created first and gathered in
 * ALL. Both dbNames and getEnumFromDbName work only over ALL, so a new setting must be added both
 * as a constant and to ALL.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The settings a user keeps, by name. */
public class UserSettingEnum extends Enum {

    /**
     * Each text is the db name with underscores turned into spaces and only the first letter in
     * upper case: HIDE_LEFT_NAV_PANE becomes "Hide left nav pane". Here num runs from 0 to 35 in
     * the order the constants are written. That order is also ASCII order of the db names, which
     * puts REMEMBERED_CATEGORY_TREE_ID before REMEMBER_LOOKUP_TABLE_SORTS because 'E' sorts before
     * '_'.
     */
    public static final UserSettingEnum ALERT_EMAIL_NOTIFY_ENUM = new UserSettingEnum(0, "ALERT_EMAIL_NOTIFY", "Alert email notify");
    public static final UserSettingEnum ALWAYS_DISPLAY_HELP_TEXT_ENUM = new UserSettingEnum(1, "ALWAYS_DISPLAY_HELP_TEXT", "Always display help text");
    public static final UserSettingEnum ATTRIB_DISPLAY_TYPE_ENUM = new UserSettingEnum(2, "ATTRIB_DISPLAY_TYPE", "Attrib display type");
    public static final UserSettingEnum BASE_FONT_SIZE_ENUM = new UserSettingEnum(3, "BASE_FONT_SIZE", "Base font size");
    public static final UserSettingEnum DATAENTRY_SAVE_THRESHOLD_ENUM = new UserSettingEnum(4, "DATAENTRY_SAVE_THRESHOLD", "Dataentry save threshold");
    public static final UserSettingEnum DATAENTRY_SYNC_THRESHOLD_ENUM = new UserSettingEnum(5, "DATAENTRY_SYNC_THRESHOLD", "Dataentry sync threshold");
    public static final UserSettingEnum GROUPED_ATTRIBUTE_DISPLAY_ENUM = new UserSettingEnum(6, "GROUPED_ATTRIBUTE_DISPLAY", "Grouped attribute display");
    public static final UserSettingEnum HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM = new UserSettingEnum(7, "HIDE_EMPTY_CAS_ON_CA_CONSOLE", "Hide empty cas on ca console");
    public static final UserSettingEnum HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM = new UserSettingEnum(8, "HIDE_EMPTY_STEPS_ON_CA_CONSOLE", "Hide empty steps on ca console");
    public static final UserSettingEnum HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM = new UserSettingEnum(9, "HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE", "Hide inaccessible steps on ca console");
    public static final UserSettingEnum HIDE_LEFT_NAV_PANE_ENUM = new UserSettingEnum(10, "HIDE_LEFT_NAV_PANE", "Hide left nav pane");
    public static final UserSettingEnum ITEM_CATEGORY_DISPLAY_LOCALE_ENUM = new UserSettingEnum(11, "ITEM_CATEGORY_DISPLAY_LOCALE", "Item category display locale");
    public static final UserSettingEnum LAST_SAVED_CATEGORY_TREE_ENUM = new UserSettingEnum(12, "LAST_SAVED_CATEGORY_TREE", "Last saved category tree");
    public static final UserSettingEnum LOCALE_ENUM = new UserSettingEnum(13, "LOCALE", "Locale");
    public static final UserSettingEnum MULTIEDIT_ATTRIB_COUNT_ENUM = new UserSettingEnum(14, "MULTIEDIT_ATTRIB_COUNT", "Multiedit attrib count");
    public static final UserSettingEnum MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM = new UserSettingEnum(15, "MULTIEDIT_DROPDOWN_THRESHHOLD", "Multiedit dropdown threshhold");
    public static final UserSettingEnum MULTIEDIT_SORT_IN_PAGE_ENUM = new UserSettingEnum(16, "MULTIEDIT_SORT_IN_PAGE", "Multiedit sort in page");
    public static final UserSettingEnum MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM = new UserSettingEnum(17, "MULTIVALUED_ATTRIBUTE_DISPLAY", "Multivalued attribute display");
    public static final UserSettingEnum REMEMBERED_CATEGORY_TREE_ID_ENUM = new UserSettingEnum(18, "REMEMBERED_CATEGORY_TREE_ID", "Remembered category tree id");
    public static final UserSettingEnum REMEMBER_LOOKUP_TABLE_SORTS_ENUM = new UserSettingEnum(19, "REMEMBER_LOOKUP_TABLE_SORTS", "Remember lookup table sorts");
    public static final UserSettingEnum RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM = new UserSettingEnum(20, "RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE", "Restrict item category display to selected locale");
    public static final UserSettingEnum SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM = new UserSettingEnum(21, "SHOW_CATEGORY_SPECS_MULTI_EDIT", "Show category specs multi edit");
    public static final UserSettingEnum SHOW_LOADING_ENUM = new UserSettingEnum(22, "SHOW_LOADING", "Show loading");
    public static final UserSettingEnum SHOW_LOCK_ICON_ON_CONSOLES_ENUM = new UserSettingEnum(23, "SHOW_LOCK_ICON_ON_CONSOLES", "Show lock icon on consoles");
    public static final UserSettingEnum SHOW_UOM_BROWSER_ENUM = new UserSettingEnum(24, "SHOW_UOM_BROWSER", "Show uom browser");
    public static final UserSettingEnum SORT_ITEM_LIST_BY_DEFAULT_ENUM = new UserSettingEnum(25, "SORT_ITEM_LIST_BY_DEFAULT", "Sort item list by default");
    public static final UserSettingEnum SPEC_ATTRIBUTE_DISPLAY_ENUM = new UserSettingEnum(26, "SPEC_ATTRIBUTE_DISPLAY", "Spec attribute display");
    public static final UserSettingEnum SPEC_DISPLAY_FANCY_ENUM = new UserSettingEnum(27, "SPEC_DISPLAY_FANCY", "Spec display fancy");
    public static final UserSettingEnum SPEC_DISPLAY_TYPE_ENUM = new UserSettingEnum(28, "SPEC_DISPLAY_TYPE", "Spec display type");
    /**
     * TableRowsPerPageEnum is a separate enum that its own doc ties to this setting; none of its
     * db names, such as ALERTS_DISPLAY or TEXTAREA_COLS, is one of this class's db names.
     */
    public static final UserSettingEnum TABLE_ROWS_PER_PAGE_ENUM = new UserSettingEnum(29, "TABLE_ROWS_PER_PAGE", "Table rows per page");
    public static final UserSettingEnum TEXT_FIELD_THRESHHOLD_ENUM = new UserSettingEnum(30, "TEXT_FIELD_THRESHHOLD", "Text field threshhold");
    /**
     * TimezoneEnum keeps hour offsets from "-12" to "14" as its db names, and its doc calls them
     * the zones a user may set.
     */
    public static final UserSettingEnum TIMEZONE_ENUM = new UserSettingEnum(31, "TIMEZONE", "Timezone");
    public static final UserSettingEnum TOOLBAR_POS_ENUM = new UserSettingEnum(32, "TOOLBAR_POS", "Toolbar pos");
    public static final UserSettingEnum TRIGO_APPLICATIONS_AS_START_PAGE_ENUM = new UserSettingEnum(33, "TRIGO_APPLICATIONS_AS_START_PAGE", "Trigo applications as start page");
    public static final UserSettingEnum USE_DATA_ENTRY_ENUM = new UserSettingEnum(34, "USE_DATA_ENTRY", "Use data entry");
    public static final UserSettingEnum USE_ONE_ITEM_LIST_ENUM = new UserSettingEnum(35, "USE_ONE_ITEM_LIST", "Use one item list");

    /**
     * ALL must stay below the constants: static fields initialize in textual order, so an ALL
     * placed above them would capture 36 nulls. It lists every constant in the same order as their
     * nums, so each num equals that constant's index in ALL. Keep both in step when adding a
     * setting.
     */
    private static final UserSettingEnum[] ALL = {ALERT_EMAIL_NOTIFY_ENUM, ALWAYS_DISPLAY_HELP_TEXT_ENUM, ATTRIB_DISPLAY_TYPE_ENUM, BASE_FONT_SIZE_ENUM, DATAENTRY_SAVE_THRESHOLD_ENUM, DATAENTRY_SYNC_THRESHOLD_ENUM, GROUPED_ATTRIBUTE_DISPLAY_ENUM, HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM, HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM, HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM, HIDE_LEFT_NAV_PANE_ENUM, ITEM_CATEGORY_DISPLAY_LOCALE_ENUM, LAST_SAVED_CATEGORY_TREE_ENUM, LOCALE_ENUM, MULTIEDIT_ATTRIB_COUNT_ENUM, MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM, MULTIEDIT_SORT_IN_PAGE_ENUM, MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM, REMEMBERED_CATEGORY_TREE_ID_ENUM, REMEMBER_LOOKUP_TABLE_SORTS_ENUM, RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM, SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM, SHOW_LOADING_ENUM, SHOW_LOCK_ICON_ON_CONSOLES_ENUM, SHOW_UOM_BROWSER_ENUM, SORT_ITEM_LIST_BY_DEFAULT_ENUM, SPEC_ATTRIBUTE_DISPLAY_ENUM, SPEC_DISPLAY_FANCY_ENUM, SPEC_DISPLAY_TYPE_ENUM, TABLE_ROWS_PER_PAGE_ENUM, TEXT_FIELD_THRESHHOLD_ENUM, TIMEZONE_ENUM, TOOLBAR_POS_ENUM, TRIGO_APPLICATIONS_AS_START_PAGE_ENUM, USE_DATA_ENTRY_ENUM, USE_ONE_ITEM_LIST_ENUM};

    /**
     * Built from ALL once during class initialization, after ALL exists. Because final binds only
     * the reference, every caller reads this one shared array.
     */
    public static final String[] dbNames = dbNames(ALL);

    /**
     * Private, so the 36 constants above are the only instances, and code elsewhere cannot create
     * a setting outside ALL.
     */
    private UserSettingEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Searches only ALL, so a constant left out of ALL is never found. The cast relies on
     * fromDbName returning an element of the array it is given.
     */
    public static UserSettingEnum getEnumFromDbName(String db) {
        return (UserSettingEnum) fromDbName(ALL, db);
    }
}
