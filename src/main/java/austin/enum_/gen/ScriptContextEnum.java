package austin.enum_.gen;

import austin.enum_.Enum;

/** The objects a script is given; db is the variable the script reads it as. */
public class ScriptContextEnum extends Enum {

    /**
     * Each db is a variable name scripts use. Renaming one leaves existing scripts without the
     * object under the old name.
     */
    public static final ScriptContextEnum CTX_ENUM = new ScriptContextEnum(0, "ctx", "Context");
    public static final ScriptContextEnum OUT_ENUM = new ScriptContextEnum(1, "out", "Output");
    public static final ScriptContextEnum ERR_ENUM = new ScriptContextEnum(2, "err", "Errors");
    public static final ScriptContextEnum WRN_ENUM = new ScriptContextEnum(3, "wrn", "Warnings");
    public static final ScriptContextEnum IN_ENUM = new ScriptContextEnum(4, "in", "Input");
    public static final ScriptContextEnum REQUEST_ENUM = new ScriptContextEnum(5, "request", "Request parameters");
    public static final ScriptContextEnum HTTP_REQUEST_ENUM = new ScriptContextEnum(6, "http_request", "HTTP request");
    public static final ScriptContextEnum HTTP_RESPONSE_ENUM = new ScriptContextEnum(7, "http_response", "HTTP response");
    public static final ScriptContextEnum MULTI_REQUEST_ENUM = new ScriptContextEnum(8, "multi_request", "Multipart request");
    public static final ScriptContextEnum XML_ROOT_ENUM = new ScriptContextEnum(9, "xml_root", "XML input");
    /**
     * Scripts read the destination attributes as res; the db does not follow the constant's name.
     */
    public static final ScriptContextEnum SPECMAP_SCRIPT_DEST_ATTRIB_ENUM = new ScriptContextEnum(10, "res", "Destination attributes");
    /**
     * A script reads the queue message as message.
     */
    public static final ScriptContextEnum CURRENT_MESSAGE_ENUM = new ScriptContextEnum(11, "message", "Queue message");
    /** What a rule of an attribute (validation, value, enumeration rule) gives back. */
    public static final ScriptContextEnum RULE_RESULT_ENUM = new ScriptContextEnum(12, "result", "Rule result");
    /** The catalog a preview script runs on. */
    public static final ScriptContextEnum CTG_ENUM = new ScriptContextEnum(13, "ctg", "Catalog");
    /** The item sets (ItemSet[]) a script walks through. */
    public static final ScriptContextEnum ITEMS_ENUM = new ScriptContextEnum(14, "items", "Items");
    /** The entry (item or category) a script runs on, whatever its kind. */
    public static final ScriptContextEnum CURRENT_ENTRY_ENUM = new ScriptContextEnum(15, "entry", "Entry");
    /** An item, as a script is given it (ITrigoObject.getScriptContextType). */
    public static final ScriptContextEnum ITEM_ENUM = new ScriptContextEnum(16, "item", "Item");
    /** A category, as a script is given it. */
    public static final ScriptContextEnum CATEGORY_ENUM = new ScriptContextEnum(17, "category", "Category");

    /**
     * getEnumFromDbName searches only ALL, so a new constant must be added here too, below its
     * declaration.
     */
    private static final ScriptContextEnum[] ALL = {CTX_ENUM, OUT_ENUM, ERR_ENUM, WRN_ENUM, IN_ENUM, REQUEST_ENUM, HTTP_REQUEST_ENUM,
        HTTP_RESPONSE_ENUM, MULTI_REQUEST_ENUM, XML_ROOT_ENUM, SPECMAP_SCRIPT_DEST_ATTRIB_ENUM, CURRENT_MESSAGE_ENUM, RULE_RESULT_ENUM,
        CTG_ENUM, ITEMS_ENUM, CURRENT_ENTRY_ENUM, ITEM_ENUM, CATEGORY_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ScriptContextEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ScriptContextEnum getEnumFromDbName(String db) {
        return (ScriptContextEnum) fromDbName(ALL, db);
    }
}
