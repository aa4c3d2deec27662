/*
 * Selects every item of a catalog: it hands Selection -1, a label built from the catalog's name
 * and an empty string, and reports the entire-catalog type.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.SelectionTypeEnum;

import trigo_content.interfaces.ICatalog;

/** Every item of a catalog. */
public class EntireCatalogSelection extends Selection {

    public EntireCatalogSelection(AustinContext ctx, ICatalog catalog) {
        super(ctx, catalog, -1, "Entire catalog " + catalog.getName(), "");
    }

    public String getType() {
        return SelectionTypeEnum.ENTIRECATALOG_ENUM.db;
    }
}
