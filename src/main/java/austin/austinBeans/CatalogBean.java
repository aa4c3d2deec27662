/*
 * Holds the chosen catalog and keeps the bean's name equal to that catalog's name, or empty when
 * the catalog is null.
 */
package austin.austinBeans;

import trigo_content.interfaces.ICatalog;

/** A catalog the user chose. */
public class CatalogBean extends AustinBean {

    public CatalogBean() {
    }

    public CatalogBean(ICatalog catalog) {
        setBean(catalog);
    }

    public ICatalog getBean() {
        return (ICatalog) get();
    }

    public void setBean(ICatalog catalog) {
        set(catalog);
        setName(catalog == null ? "" : catalog.getName());
    }
}
