/*
 * Holds one item-to-category row of tctg_icm_item_category_map as a bean;
 * GenCtgIcmItemCategoryMapTable reads an item's rows at a version and inserts new ones.
 */
package austin.gendb;

/** An item in a category of a hierarchy at a version: a row of tctg_icm_item_category_map. */
public class GenCtgIcmItemCategoryMap {

    private int companyId;
    private int catalogId;
    private int itemId;
    private int categoryTreeId;
    private int categoryId;
    /**
     * With nextVersionId, bounds the versions the row holds for: getByItem keeps it when versionId
     * <= v <= nextVersionId, so a row from 3 to 7 is read at version 5 or 7 but not at 8.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgIcmItemCategoryMap() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatalogId() { return catalogId; }
    public void setCatalogId(int catalogId) { this.catalogId = catalogId; }
    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public int getCategoryTreeId() { return categoryTreeId; }
    public void setCategoryTreeId(int categoryTreeId) { this.categoryTreeId = categoryTreeId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
