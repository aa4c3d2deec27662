/*
 * Static access to tdoc_doc_document through the shared INSTANCE. A document's row, holding the
 * object group that guards it, is inserted, read and deleted by path alone.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenDocDocDocumentTable extends GenTable {

    private static final GenDocDocDocumentTable INSTANCE = new GenDocDocDocumentTable();

    private GenDocDocDocumentTable() {
        super("tdoc_doc_document", GenDocDocDocument.class);
    }

    public static GenDocDocDocumentTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenDocDocDocument doc) throws Exception {
        return INSTANCE.insertBean(ctx, doc);
    }

    public static GenDocDocDocument getByPath(AustinContext ctx, String path) throws Exception {
        // Exact match on the path string: a path differing only in case or in a trailing slash is
        // a different key.
        return (GenDocDocDocument) INSTANCE.selectOne(ctx, "doc_path = ?", path);
    }

    public static int delByPath(AustinContext ctx, String path) throws Exception {
        // Removes the guarding row for the path; any attributes stored under the same path in
        // tdoc_dat_doc_attribute are left as they are.
        return INSTANCE.delete(ctx, "doc_path = ?", path);
    }
}
