package austin.gendb;

/** A category a rule of a categorization map puts the matching rows into: a row of tctg_cmc_categmap_categories. */
public class GenCtgCmcCategmapCategories {

    private int companyId;
    /**
     * The rule this category belongs to. It has no setter, so in code only the three-argument
     * constructor gives it a value.
     */
    private int detailId;
    private int categoryId;

    public GenCtgCmcCategmapCategories() {
    }

    public GenCtgCmcCategmapCategories(int companyId, int detailId, int categoryId) {
        this.companyId = companyId;
        this.detailId = detailId;
        this.categoryId = categoryId;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getDetailId() { return detailId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
}
