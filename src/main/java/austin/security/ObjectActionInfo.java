/*
 * Gives every object action a name and an int id and keeps them in one static, insertion-ordered
 * map that is filled once, when the class is loaded. The map takes the class's own public static
 * int constants first, read by reflection, and then one view action for each page that PageList
 * returns. Lookup by name, lookup by id, the GenSecOacObjectAction listing and the SQL seeding all
 * read that same map. Nothing writes to the map after class initialization.
 */
package austin.security;

import austin.gendb.GenSecOacObjectAction;
import austin.locale.AustinPage;
import austin.locale.PageList;
import austin.locale.ResourceList;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The object actions that roles are granted: "<object type>__<action>". Each page has a view
 * action, "<page key>__view" ("PAGE_OBJ_<id>__view" for a top menu), whose id is PAGE plus the
 * page's id; the other actions are the constants below.
 */
public class ObjectActionInfo {

    /** Added to a page's id to give the id of its view action. */
    public static final int PAGE = 1000;

    /**
     * The reflection loop enters each of these constants under its field name, so renaming a field
     * renames the action. The text before "__" is the object type:
     * ObjectTypeInfo.getObjectActionsForObjectType collects an action for a type when its name
     * starts with that type's name followed by "__".
     */
    public static final int Admin__access = 1;
    public static final int Catalog__add_items = 2;
    public static final int Catalog__attributes = 3;
    public static final int Catalog__delete = 4;
    public static final int Catalog__delete_items = 5;
    public static final int Catalog__differences = 6;
    public static final int Catalog__edit_catalog_views = 7;
    public static final int Catalog__export = 8;
    public static final int Catalog__list = 9;
    public static final int Catalog__modify_items = 10;
    public static final int Catalog__recategorize_items = 11;
    public static final int Catalog__rollback = 12;
    public static final int Catalog__run_preview_script = 13;
    public static final int Catalog__search = 14;
    public static final int Catalog__summary_items = 15;
    public static final int Catalog__view_items = 16;
    public static final int DocStore__delete_files = 17;
    public static final int DocStore__view_files = 18;
    public static final int Hierarchy__add_hierarchy_nodes = 19;
    public static final int Hierarchy__attributes = 20;
    public static final int Hierarchy__delete = 21;
    public static final int Hierarchy__delete_hierarchy_nodes = 22;
    public static final int Hierarchy__edit_hierarchy_views = 23;
    public static final int Hierarchy__list = 24;
    public static final int Hierarchy__modify_hierarchy_node_attributes = 25;
    public static final int Hierarchy__recategorize_hierarchy_nodes = 26;
    public static final int Hierarchy__rollback = 27;
    public static final int Hierarchy__specmap_hierarchy_nodes = 28;
    public static final int Hierarchy__summary_hierarchy_nodes = 29;
    public static final int Hierarchy__view_hierarchy_nodes = 30;
    public static final int Import__perform_import = 31;
    public static final int Scheduler__view_company_jobs = 32;
    public static final int Screen__view = 33;
    public static final int Script__create_modify_scripts = 34;
    public static final int Security__modify_roles_access = 35;
    public static final int Security__modify_users = 36;
    /**
     * Ids must stay unique. getObjectAction returns the first entry with a matching id, and
     * seedActions writes these numbers as oac_id. That is why the two later SelectionMembers
     * actions take 46 and 47 and do not renumber the entries that follow them.
     */
    public static final int SelectionMembers__view_items = 37;
    public static final int SelectionMembers__modify_items = 46;
    public static final int SelectionMembers__delete_items = 47;
    public static final int Selection__delete = 38;
    public static final int Selection__edit_rule = 39;
    public static final int Selection__list = 40;
    public static final int Spec__modify_spec = 41;
    public static final int Spec__modify_spec_map = 42;
    public static final int Workflow__delete = 43;
    public static final int Workflow__edit = 44;
    public static final int Workflow__list = 45;

    /**
     * These constants start with PAGE_OBJ_, so the static block skips them. The map gets its page
     * view actions from PageList instead. Each value is PAGE plus the page's ResourceList id: a
     * page id of 5, for example, gives 1005. Any page id of 0 or more lands at 1000 or above,
     * clear of the 1 to 47 range used by the constants above.
     */
    public static final int PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE;
    public static final int PAGE_OBJ_ACCESS_PARENT__view = PAGE + ResourceList.PAGE_OBJ_ACCESS_PARENT;
    public static final int PAGE_OBJ_ACG_PARENT__view = PAGE + ResourceList.PAGE_OBJ_ACG_PARENT;
    public static final int PAGE_OBJ_ADM_ALG_MAIN__view = PAGE + ResourceList.PAGE_OBJ_ADM_ALG_MAIN;
    public static final int PAGE_OBJ_ADM_ALG_PARENT__view = PAGE + ResourceList.PAGE_OBJ_ADM_ALG_PARENT;
    public static final int PAGE_OBJ_ADM_ALG_VIEWLOG__view = PAGE + ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG;
    public static final int PAGE_OBJ_ADM_COMPANY_ATTRIBUTES__view = PAGE + ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES;
    public static final int PAGE_OBJ_ADM_DB_PERF_INFO__view = PAGE + ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO;
    public static final int PAGE_OBJ_ADM_DISPLAY_USERS__view = PAGE + ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS;
    public static final int PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW__view = PAGE + ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW;
    public static final int PAGE_OBJ_ADM_PERF_INFO__view = PAGE + ResourceList.PAGE_OBJ_ADM_PERF_INFO;
    public static final int PAGE_OBJ_ADM_PERF_PROFILE__view = PAGE + ResourceList.PAGE_OBJ_ADM_PERF_PROFILE;
    public static final int PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS__view = PAGE + ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS;
    public static final int PAGE_OBJ_ADM_SCRIPT_SANDBOX__view = PAGE + ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX;
    public static final int PAGE_OBJ_ADM_SEC_ROLES__view = PAGE + ResourceList.PAGE_OBJ_ADM_SEC_ROLES;
    public static final int PAGE_OBJ_ALERTS_DISPLAY__view = PAGE + ResourceList.PAGE_OBJ_ALERTS_DISPLAY;
    public static final int PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE;
    public static final int PAGE_OBJ_CAL_COMPANY_PREFERENCE__view = PAGE + ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE;
    public static final int PAGE_OBJ_CATALOG_DETAIL__view = PAGE + ResourceList.PAGE_OBJ_CATALOG_DETAIL;
    public static final int PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN__view = PAGE + ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN;
    public static final int PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE;
    public static final int PAGE_OBJ_CAT_BROWSE_SELECT__view = PAGE + ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT;
    public static final int PAGE_OBJ_CAT_CREATE__view = PAGE + ResourceList.PAGE_OBJ_CAT_CREATE;
    public static final int PAGE_OBJ_CAT_DELETE__view = PAGE + ResourceList.PAGE_OBJ_CAT_DELETE;
    public static final int PAGE_OBJ_CAT_DIFFERENCES__view = PAGE + ResourceList.PAGE_OBJ_CAT_DIFFERENCES;
    public static final int PAGE_OBJ_CAT_FULL_SEARCH__view = PAGE + ResourceList.PAGE_OBJ_CAT_FULL_SEARCH;
    public static final int PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view = PAGE + ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC;
    public static final int PAGE_OBJ_CAT_MAP_CAT_GENERIC__view = PAGE + ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC;
    public static final int PAGE_OBJ_CAT_PREVIEW_SELECT__view = PAGE + ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT;
    public static final int PAGE_OBJ_CAT_ROLLBACK__view = PAGE + ResourceList.PAGE_OBJ_CAT_ROLLBACK;
    public static final int PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT__view = PAGE + ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT;
    public static final int PAGE_OBJ_CAT_USER_DEFINED_LOGS__view = PAGE + ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS;
    public static final int PAGE_OBJ_COLLABORATION_AREA_SETUP__view = PAGE + ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP;
    public static final int PAGE_OBJ_COLLABORATION_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE;
    public static final int PAGE_OBJ_CTG_ACCESS_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE;
    public static final int PAGE_OBJ_CTG_ACCESS_PRV__view = PAGE + ResourceList.PAGE_OBJ_CTG_ACCESS_PRV;
    public static final int PAGE_OBJ_CTG_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_CTG_CONSOLE;
    public static final int PAGE_OBJ_CTG_TAB_VIEW__view = PAGE + ResourceList.PAGE_OBJ_CTG_TAB_VIEW;
    public static final int PAGE_OBJ_CTG_VIEW__view = PAGE + ResourceList.PAGE_OBJ_CTG_VIEW;
    public static final int PAGE_OBJ_CTR_ACCESS_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE;
    public static final int PAGE_OBJ_CTR_ACCESS_PRV__view = PAGE + ResourceList.PAGE_OBJ_CTR_ACCESS_PRV;
    public static final int PAGE_OBJ_CTR_VIEW__view = PAGE + ResourceList.PAGE_OBJ_CTR_VIEW;
    public static final int PAGE_OBJ_DATA_SOURCE_CREATE__view = PAGE + ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE;
    public static final int PAGE_OBJ_DATA_SRC_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE;
    public static final int PAGE_OBJ_DISTRIBUTION__view = PAGE + ResourceList.PAGE_OBJ_DISTRIBUTION;
    public static final int PAGE_OBJ_DISTRIBUTION_GROUP__view = PAGE + ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP;
    public static final int PAGE_OBJ_DISTRIBUTION_TABLE__view = PAGE + ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE;
    public static final int PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view = PAGE + ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP;
    public static final int PAGE_OBJ_EDIT_ATTRIBUTE_GROUP__view = PAGE + ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP;
    public static final int PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS__view = PAGE + ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS;
    public static final int PAGE_OBJ_ENTRY_PROCESSOR_RUNS__view = PAGE + ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS;
    public static final int PAGE_OBJ_EXPRESSION_EDITOR__view = PAGE + ResourceList.PAGE_OBJ_EXPRESSION_EDITOR;
    public static final int PAGE_OBJ_IMPEXP_SPEC__view = PAGE + ResourceList.PAGE_OBJ_IMPEXP_SPEC;
    public static final int PAGE_OBJ_IMPORT_SPEC__view = PAGE + ResourceList.PAGE_OBJ_IMPORT_SPEC;
    public static final int PAGE_OBJ_INHERITANCE_RULE_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE;
    public static final int PAGE_OBJ_ITEM_WORKFLOW_STEP__view = PAGE + ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP;
    public static final int PAGE_OBJ_JOB_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_JOB_CONSOLE;
    public static final int PAGE_OBJ_LKP_ADD__view = PAGE + ResourceList.PAGE_OBJ_LKP_ADD;
    public static final int PAGE_OBJ_LKP_IMPORT_RES__view = PAGE + ResourceList.PAGE_OBJ_LKP_IMPORT_RES;
    public static final int PAGE_OBJ_LKP_MAIN__view = PAGE + ResourceList.PAGE_OBJ_LKP_MAIN;
    public static final int PAGE_OBJ_LKP_TABLE_POPUP__view = PAGE + ResourceList.PAGE_OBJ_LKP_TABLE_POPUP;
    public static final int PAGE_OBJ_LOAD_CCM_MAP__view = PAGE + ResourceList.PAGE_OBJ_LOAD_CCM_MAP;
    public static final int PAGE_OBJ_MAPPING_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_MAPPING_CONSOLE;
    public static final int PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP__view = PAGE + ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP;
    public static final int PAGE_OBJ_REPORT_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_REPORT_CONSOLE;
    public static final int PAGE_OBJ_REPORT_DEF__view = PAGE + ResourceList.PAGE_OBJ_REPORT_DEF;
    public static final int PAGE_OBJ_REPORT_VIEW__view = PAGE + ResourceList.PAGE_OBJ_REPORT_VIEW;
    public static final int PAGE_OBJ_SCH_SCHEDULE_STATUS__view = PAGE + ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS;
    public static final int PAGE_OBJ_SCRIPTS_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE;
    public static final int PAGE_OBJ_SELECTIONS_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE;
    public static final int PAGE_OBJ_SHOW_ALERT_SUBS__view = PAGE + ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS;
    public static final int PAGE_OBJ_SITE_MAP__view = PAGE + ResourceList.PAGE_OBJ_SITE_MAP;
    public static final int PAGE_OBJ_SPECS_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_SPECS_CONSOLE;
    public static final int PAGE_OBJ_SPEC_CACHE__view = PAGE + ResourceList.PAGE_OBJ_SPEC_CACHE;
    public static final int PAGE_OBJ_SPEC_MAP__view = PAGE + ResourceList.PAGE_OBJ_SPEC_MAP;
    public static final int PAGE_OBJ_SPEC_MAP_PARENT__view = PAGE + ResourceList.PAGE_OBJ_SPEC_MAP_PARENT;
    public static final int PAGE_OBJ_SPEC_TREE__view = PAGE + ResourceList.PAGE_OBJ_SPEC_TREE;
    public static final int PAGE_OBJ_STAGING_AREA_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE;
    public static final int PAGE_OBJ_STAGING_AREA_CREATE__view = PAGE + ResourceList.PAGE_OBJ_STAGING_AREA_CREATE;
    public static final int PAGE_OBJ_SUBSCRIBE_ALERTS__view = PAGE + ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS;
    public static final int PAGE_OBJ_SUPPLIER_HISTORY__view = PAGE + ResourceList.PAGE_OBJ_SUPPLIER_HISTORY;
    public static final int PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE;
    public static final int PAGE_OBJ_VALIDATION_RULE_EDITOR__view = PAGE + ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR;
    public static final int PAGE_OBJ_WORKFLOW_CONSOLE__view = PAGE + ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE;
    public static final int PAGE_OBJ_WORKFLOW_SETUP__view = PAGE + ResourceList.PAGE_OBJ_WORKFLOW_SETUP;

    /**
     * Maps each action name to its id. Because it is a LinkedHashMap, it keeps insertion order:
     * the constants first, then the pages. getObjectActions, getObjectActionIds and seedActions
     * all list actions in that order.
     */
    private static final Map<String, Integer> ids = new LinkedHashMap<String, Integer>();

    static {
        // getFields returns only public fields. The filter keeps static int fields whose name
        // holds "__" after its first character. PAGE has no "__", so indexOf gives -1 and it stays
        // out, while Catalog__list gives 7 and is kept.
        for (Field f : ObjectActionInfo.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getName().indexOf("__") > 0
                    && !f.getName().startsWith("PAGE_OBJ_")) {
                try {
                    // The field is static, so getInt reads it with a null target.
                    ids.put(f.getName(), f.getInt(null));
                } catch (IllegalAccessException e) {
                    // An exception thrown here, rethrown unchecked, makes class initialization
                    // fail. Every later use of the class then fails as well.
                    throw new IllegalStateException(e);
                }
            }
        }
        // This loop runs after the constants. A page whose derived name equals a name already in
        // the map replaces that entry's id, but the entry keeps its original position.
        for (AustinPage page : PageList.getPages()) {
            // A page flagged "top" gets the PAGE_OBJ_ prefix. A page keyed SITE_MAP with that flag
            // yields "PAGE_OBJ_SITE_MAP__view"; without it, the name is "SITE_MAP__view".
            // ObjectTypeInfo makes a screen object type only for the prefixed names.
            String prefix = page.hasFlag("top") ? "PAGE_OBJ_" : "";
            // A page whose getIntRef is 12 gets id 1012. Its object type is the name without the
            // trailing "__view".
            ids.put(prefix + page.getKey() + "__view", PAGE + page.getIntRef());
        }
    }

    /** The id of a named object action, or -1 when there is no such action. */
    public static int getObjectActionId(String name) {
        // The lookup is an exact, case-sensitive match on the full name, including the "__view"
        // suffix for pages. A null name finds nothing.
        Integer id = ids.get(name);
        // Callers must test for -1, not null, to detect an unknown name.
        return id == null ? -1 : id.intValue();
    }

    /** Every object action, in the order of their ids' definition. */
    public static GenSecOacObjectAction[] getObjectActions() {
        // The array is sized from the map, and each slot is filled by getObjectAction, which scans
        // the map again. If two names share an id, both slots hold the action of whichever name
        // came first.
        GenSecOacObjectAction[] actions = new GenSecOacObjectAction[ids.size()];
        int i = 0;
        for (Map.Entry<String, Integer> e : ids.entrySet()) actions[i++] = getObjectAction(e.getValue());
        return actions;
    }

    /** The object action of this id, or null. */
    public static GenSecOacObjectAction getObjectAction(int id) {
        // The scan is linear, in insertion order, and the first entry with the id wins. Because
        // the scan runs through the map's own entries, an id that getObjectActions passes in is
        // always found.
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            // getValue gives an Integer, which is unboxed against the int id. The comparison is
            // therefore numeric, not by reference.
            if (e.getValue() == id) {
                // The object type is the text before the last "__". "Catalog__add_items" gives
                // "Catalog", and "PAGE_OBJ_SITE_MAP__view" gives "PAGE_OBJ_SITE_MAP", which is the
                // screen type name ObjectTypeInfo builds. Every key contains "__", so lastIndexOf
                // is never -1 here.
                return new GenSecOacObjectAction(id, e.getKey(), e.getKey().substring(0, e.getKey().lastIndexOf("__")));
            }
        }
        // Only an id missing from the map reaches this line, so a caller looking up an arbitrary
        // id must handle null.
        return null;
    }

    /** Every object action by name, in the order of their ids' definition. */
    public static Map<String, Integer> getObjectActionIds() {
        // The caller gets the map itself, not a copy, so a caller that changes it changes every
        // later lookup and listing.
        return ids;
    }

    /**
     * Writes every object action to tsec_oac_object_action and grants them all to the seeded
     * administrator role (1) in the default object group (1) of the seeded company (1).
     */
    public static void seedActions(Connection conn) throws SQLException {
        // Both statements are prepared once and reused for every row. Try-with-resources closes
        // both, whether the loop ends normally or by an exception. This method never commits; the
        // caller's connection decides when the rows become permanent.
        try (PreparedStatement action = conn.prepareStatement(
                "insert into tsec_oac_object_action (oac_id, oac_name, oac_object_type) values (?, ?, ?)");
             PreparedStatement grant = conn.prepareStatement(
                "insert into tsec_cma_cap_role_object_map (cma_company_id, cma_role_id, cma_obg_id, cma_oac_id) values (1, 1, 1, ?)")) {
            // Each map entry writes one action row and one grant row, in map order.
            for (Map.Entry<String, Integer> e : ids.entrySet()) {
                action.setInt(1, e.getValue());
                action.setString(2, e.getKey());
                // The object type is derived exactly as in getObjectAction, so the stored rows
                // match what getObjectAction returns.
                action.setString(3, e.getKey().substring(0, e.getKey().lastIndexOf("__")));
                // Rows are written one at a time, not batched. An SQLException part way through
                // stops the loop, leaving the earlier rows written on this connection.
                action.executeUpdate();
                // The only parameter is the action id, because the company, role and object group
                // are fixed at 1 in the SQL.
                grant.setInt(1, e.getValue());
                grant.executeUpdate();
            }
        }
    }
}
