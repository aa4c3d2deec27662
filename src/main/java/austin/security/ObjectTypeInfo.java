package austin.security;

import austin.gendb.GenSecObtObjectType;
import austin.locale.AustinPage;
import austin.locale.PageList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The types of object roles are granted actions on. The named types below are granted either
 * system-wide, in the company's default object group, or per object group (catalogs, hierarchies,
 * selections, documents, workflows); each screen (page or top menu) is a type of its own, whose id is that of its view
 * action, and is granted system-wide. Admin and ObjectType are abstract.
 */
public class ObjectTypeInfo {

    public static final int Admin = 1;
    public static final int ObjectType = 2;
    public static final int Catalog = 3;
    public static final int DocStore = 4;
    public static final int Hierarchy = 5;
    public static final int Import = 6;
    public static final int Scheduler = 7;
    public static final int Screen = 8;
    public static final int Script = 9;
    public static final int Security = 10;
    public static final int Selection = 11;
    public static final int SelectionMembers = 12;
    public static final int Spec = 13;
    public static final int Workflow = 14;
    /** Collaboration areas: in object groups, with no actions of their own. */
    public static final int CollaborationArea = 15;

    /**
     * Insertion order is kept, so getObjectTypeIds lists the named types in the order they are
     * added, then the screens.
     */
    private static final Map<Integer, GenSecObtObjectType> types = new LinkedHashMap<Integer, GenSecObtObjectType>();

    static {
        // The last argument is "Y" for types granted system-wide in the default object group. It
        // is "N" for types granted per object group, which isGroupSpecific reports.
        add(Admin, "Admin", "Administration of the whole company", "Y");
        add(ObjectType, "ObjectType", "Every type of object", "Y");
        add(Catalog, "Catalog", "Catalogs and their items", "N");
        add(DocStore, "DocStore", "Files of the document store", "N");
        add(Hierarchy, "Hierarchy", "Hierarchies and their nodes", "N");
        add(Import, "Import", "Imports of feeds", "Y");
        add(Scheduler, "Scheduler", "Jobs of the scheduler", "Y");
        add(Screen, "Screen", "The screens of the application", "Y");
        add(Script, "Script", "Scripts", "Y");
        add(Security, "Security", "Users, roles and their access", "Y");
        add(Selection, "Selection", "Selections of items", "N");
        add(SelectionMembers, "SelectionMembers", "The items of selections", "N");
        add(Spec, "Spec", "Specs and spec maps", "Y");
        add(Workflow, "Workflow", "Workflows", "N");
        for (AustinPage page : PageList.getPages()) {
            // A screen becomes a type only when its built name starts with PAGE_OBJ_. That covers
            // every top-menu page, and any other page whose key already starts so.
            String name = page.hasFlag("top") ? "PAGE_OBJ_" + page.getKey() : page.getKey();
            // The id equals that of the screen's view action in ObjectActionInfo.
            if (name.startsWith("PAGE_OBJ_")) add(ObjectActionInfo.PAGE + page.getIntRef(), name, page.getTitle(), "Y");
        }
    }

    private static void add(int id, String name, String desc, String defaultObg) {
        types.put(id, new GenSecObtObjectType(id, name, desc, defaultObg));
    }

    /** The ids of every object type: the named types first, then the screens. */
    public static ArrayList getObjectTypeIds() {
        return new ArrayList<Integer>(types.keySet());
    }

    /** The object type of this id, or null. */
    public static GenSecObtObjectType getObjectType(int objectTypeId) {
        return types.get(objectTypeId);
    }

    /** The object type named so, or null. */
    public static GenSecObtObjectType getObjectType(String name) {
        for (GenSecObtObjectType t : types.values()) {
            // The first type of that name is returned.
            if (t.getName().equals(name)) return t;
        }
        return null;
    }

    /** The ids of the actions of an object type. */
    public static ArrayList getObjectActionsForObjectType(int objectTypeId) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        GenSecObtObjectType type = types.get(objectTypeId);
        if (type == null) return ids;
        for (Map.Entry<String, Integer> e : ObjectActionInfo.getObjectActionIds().entrySet()) {
            // Matching on the name plus "__" keeps "Selection" from taking the
            // "SelectionMembers__" actions.
            if (e.getKey().startsWith(type.getName() + "__")) ids.add(e.getValue());
        }
        return ids;
    }

    /** Whether actions on the type are granted per object group rather than system-wide. */
    public static boolean isGroupSpecific(String objectTypeName) {
        GenSecObtObjectType type = getObjectType(objectTypeName);
        // Unknown names count as system-wide.
        return type != null && "N".equals(type.getDefaultObg());
    }
}
