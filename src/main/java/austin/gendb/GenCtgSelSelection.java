package austin.gendb;

/** A saved selection of items of a catalog: a row of tctg_sel_selection; its rule picks the items. */
public class GenCtgSelSelection {

    private int selectionId;
    private int companyId;
    private int catalogId;
    private int categoryTreeId;
    private String name;
    private String rule;
    private String type;
    private String hidden;
    private int objectGroupId;

    public GenCtgSelSelection() {
    }

    public int getSelectionId() { return selectionId; }
    public void setSelectionId(int selectionId) { this.selectionId = selectionId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatalogId() { return catalogId; }
    public void setCatalogId(int catalogId) { this.catalogId = catalogId; }
    public int getCategoryTreeId() { return categoryTreeId; }
    public void setCategoryTreeId(int categoryTreeId) { this.categoryTreeId = categoryTreeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRule() { return rule; }
    public void setRule(String rule) { this.rule = rule; }
    /** SelectionTypeEnum: STATICSELECTION or DYNAMICSELECTION. */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /** SelectionTypeEnum: VISIBLESELECTION ("N") or HIDDENSELECTION ("Y"). */
    public String getHidden() { return hidden; }
    public void setHidden(String hidden) { this.hidden = hidden; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
}
