package austin.austinBeans;

import austin.enum_.gen.CatalogCatalogExportTypeEnum;

/** The kind of an export of a catalog into a catalog; the items of a version until one is chosen. */
public class CatalogCatalogExportTypeBean extends AustinBean {

    public CatalogCatalogExportTypeEnum getExportType() {
        // Until a type is chosen ITEM_ALL_ENUM is returned, though isSet stays false.
        return isSet() ? (CatalogCatalogExportTypeEnum) get() : CatalogCatalogExportTypeEnum.ITEM_ALL_ENUM;
    }

    public void setExportType(CatalogCatalogExportTypeEnum type) {
        set(type);
        setName(type == null ? "" : type.str);
    }
}
