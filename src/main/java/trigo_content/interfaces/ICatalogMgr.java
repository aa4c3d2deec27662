package trigo_content.interfaces;

import austin.context.AustinContext;

/** The session's access to catalogs, hierarchies and selections (ctx.getCatalogMgr()), as the servers use it. */
public interface ICatalogMgr {

    /** A hierarchy as it was at a version (999999999: as it is). */
    ICategoryTree getCategoryTreeByIdVersion(int categoryTreeId, int version) throws Exception;

    /** A catalog as it was at a version (999999999: as it is). */
    ICatalog getCatalogByIdVersion(int catalogId, int version) throws Exception;

    /** A saved selection of a catalog's items. */
    ISelection getSelection(AustinContext ctx, ICatalog catalog, int selectionId) throws Exception;
}
