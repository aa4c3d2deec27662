package austin.austinBeans;

import austin.util.Checks;

/** A version of a catalog the user chose (999999999: the catalog as it is now). */
public class CatalogVersionBean extends AustinBean {

    private int catalogId = Checks.CATALOG_ID_DEFAULT_VALUE;

    /** The version chosen, or the default (invalid) version id when none is. */
    public int getId() {
        return isSet() ? (Integer) get() : Checks.checkVersionId(null);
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
