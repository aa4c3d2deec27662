package austin.austinBeans;

import austin.util.Checks;

import trigo_content.common.Catalog;

/** A version of a catalog the user chose (999999999: the catalog as it is now). */
public class CatalogVersionBean extends AustinBean {

    private int catalogId = Checks.CATALOG_ID_DEFAULT_VALUE;

    public CatalogVersionBean() {
    }

    /** A version given by its id, named (its type) as the session's version beans are. */
    public CatalogVersionBean(int versionId, String name) {
        set(versionId);
        // The name given is stored as the type, not the name; catalogId keeps its default.
        setType(name);
    }

    /** The version chosen; the catalog as it is now (999999999) when none is. */
    public int getId() {
        // Unboxes the Integer this class stores; Catalog.CURRENT when nothing is chosen.
        return isSet() ? (Integer) get() : Catalog.CURRENT;
    }

    /** The catalog of the version chosen. */
    public int getCatalogId() {
        return catalogId;
    }

    public void setVersion(int catalogId, int versionId, String name) {
        this.catalogId = catalogId;
        set(versionId);
        setName(name);
    }
}
