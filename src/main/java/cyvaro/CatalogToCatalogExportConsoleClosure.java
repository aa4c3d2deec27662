package cyvaro;

import austin.db.IProcessor;
import austin.gendb.GenCtgCceCtlgCtlgExportTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of the catalog to catalog export console's query into its exports
 * (GenCtgCceCtlgCtlgExport[]). The query already keeps the exports of the catalogs in the object
 * groups where the user holds the console's permission, so the page and the permission it passes
 * need no further check here.
 */
class CatalogToCatalogExportConsoleClosure implements IProcessor {

    CatalogToCatalogExportConsoleClosure(catalog_to_catalog_export_console page, int permissionId) {
    }

    public Object process(ResultSet rs) throws SQLException {
        // Each call hands the whole result set to the generated table's reader, which builds the
        // export rows.
        return GenCtgCceCtlgCtlgExportTable.inst().process(rs);
    }
}
