package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The attributes a document of the document store may have; the name is both db and text. */
public class DocAttrsEnum extends NonLocalizedEnum {

    /** "true" for a script written like a JSP page: text with &lt;% code %&gt; and &lt;%= expression %&gt;. */
    public static final DocAttrsEnum ATTR_JSPLIKE_ENUM = new DocAttrsEnum(0, "ATTR_JSPLIKE", "ATTR_JSPLIKE");

    /** The charset of a text document. */
    public static final DocAttrsEnum CHARSET_ENUM = new DocAttrsEnum(1, "CHARSET", "CHARSET");
    /** The MIME type of a document ("text/xml"). */
    public static final DocAttrsEnum CONTENT_TYPE_ENUM = new DocAttrsEnum(2, "CONTENT_TYPE", "CONTENT_TYPE");
    /** The kind of file, as its extension names it ("ZIP"). */
    public static final DocAttrsEnum ATTR_TYPE_ENUM = new DocAttrsEnum(3, "ATTR_TYPE", "ATTR_TYPE");
    /** The ids of the users (joined by '|') who alone may read the content; empty for everyone. */
    public static final DocAttrsEnum DOCUMENT_PERMISSION_ENUM = new DocAttrsEnum(4, "DOCUMENT_PERMISSION", "DOCUMENT_PERMISSION");
    /** "yes" for a document the application made (such as a generated script), which users view but do not edit. */
    public static final DocAttrsEnum GENERATED_ENUM = new DocAttrsEnum(5, "GENERATED", "GENERATED");

    /** Of a script: the id of the spec of its input parameters. */
    public static final DocAttrsEnum INPUT_SPEC_ID_ENUM = new DocAttrsEnum(6, "INPUT_SPEC_ID", "INPUT_SPEC_ID");
    /** The same attribute, under the name the export consoles read it. */
    public static final DocAttrsEnum ATTR_SCRIPT_INPUT_SPEC_ID_ENUM = INPUT_SPEC_ID_ENUM;
    /** Of a generated script: the id of the spec it reads. */
    public static final DocAttrsEnum ATTR_SPEC_ID_ENUM = new DocAttrsEnum(7, "ATTR_SPEC_ID", "ATTR_SPEC_ID");
    /** "true" of a generated script that reads the spec a feed generates for its file. */
    public static final DocAttrsEnum ATTR_AUTO_GEN_SPEC_ENUM = new DocAttrsEnum(8, "ATTR_AUTO_GEN_SPEC", "ATTR_AUTO_GEN_SPEC");
    /** Of a document a feed fetched: the id of the feed. */
    public static final DocAttrsEnum FEED_ID_ENUM = new DocAttrsEnum(9, "FEED_ID", "FEED_ID");

    /** Of a catalog to catalog export script: the ids of the catalogs it reads and writes. */
    public static final DocAttrsEnum CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM = new DocAttrsEnum(10,
        "CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID", "CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID");
    public static final DocAttrsEnum CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM = new DocAttrsEnum(11,
        "CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID", "CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID");
    /** Of a catalog preview script: the id of the catalog it previews. */
    public static final DocAttrsEnum CATALOG_ID_ENUM = new DocAttrsEnum(12, "CATALOG_ID", "CATALOG_ID");

    private static final DocAttrsEnum[] ALL = {ATTR_JSPLIKE_ENUM, CHARSET_ENUM, CONTENT_TYPE_ENUM, ATTR_TYPE_ENUM, DOCUMENT_PERMISSION_ENUM,
        GENERATED_ENUM, INPUT_SPEC_ID_ENUM,
        ATTR_SPEC_ID_ENUM, ATTR_AUTO_GEN_SPEC_ENUM, FEED_ID_ENUM, CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM,
        CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM, CATALOG_ID_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private DocAttrsEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static DocAttrsEnum getEnumFromDbName(String db) {
        return (DocAttrsEnum) fromDbName(ALL, db);
    }
}
