/*
 * Static access to tdoc_doc_attribute rows through the shared INSTANCE. Path and name together
 * select one attribute, and the path alone selects all of a document's attributes, both for reads
 * and for deletes.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenDocDatDocAttributeTable extends GenTable {

    private static final GenDocDatDocAttributeTable INSTANCE = new GenDocDatDocAttributeTable();

    private GenDocDatDocAttributeTable() {
        super("tdoc_dat_doc_attribute", GenDocDatDocAttribute.class);
    }

    public static GenDocDatDocAttributeTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenDocDatDocAttribute attribute) throws Exception {
        return INSTANCE.insertBean(ctx, attribute);
    }

    public static GenDocDatDocAttribute getByPathName(AustinContext ctx, String path, String name) throws Exception {
        // The path and name pair serves as the key here and in delByPathName; the single-row
        // result is cast to the attribute bean.
        return (GenDocDatDocAttribute) INSTANCE.selectOne(ctx, "dat_path = ? and dat_name = ?", path, name);
    }

    /** The attributes of a document, by name. */
    public static GenDocDatDocAttribute[] getByPath(AustinContext ctx, String path) throws Exception {
        return (GenDocDatDocAttribute[]) INSTANCE.select(ctx, "dat_path = ? order by dat_name", path);
    }

    public static int delByPathName(AustinContext ctx, String path, String name) throws Exception {
        // Removes only the named attribute of the document and returns what delete reports.
        return INSTANCE.delete(ctx, "dat_path = ? and dat_name = ?", path, name);
    }

    public static int delByPath(AustinContext ctx, String path) throws Exception {
        // Removes every attribute under the path in one statement, whatever their names.
        return INSTANCE.delete(ctx, "dat_path = ?", path);
    }
}
