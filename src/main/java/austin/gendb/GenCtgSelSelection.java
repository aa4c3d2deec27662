package austin.gendb;

/** A saved selection of items of a catalog: a row of tctg_sel_selection; its rule picks the items. */
public class GenCtgSelSelection {

    /**
     * The value -1 (GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE) stands for no saved
     * selection, meaning every item of the catalog.
     */
    private int selectionId;
    private int companyId;
    private int catalogId;
    private int categoryTreeId;
    private String name;
    /**
     * The rule is set only through setRule, so a selection built by the values constructor has a
     * null rule.
     */
    private String rule;
    private String type;
    private String hidden;
    private int objectGroupId;
    /**
     * The owner is -1 when the selection has no owner.
     */
    private int userId;

    /**
     * This empty bean is filled through the setters.
     */
    public GenCtgSelSelection() {
    }

    /**
     * A selection described by its values (such as the entire catalog, which is not saved): its
     * company, catalog, owner (-1: none), name, id, kind (SelectionTypeEnum), hierarchy, hidden
     * flag (SelectionTypeEnum's visible "N" or hidden "Y") and object group.
     */
    public GenCtgSelSelection(int companyId, int catalogId, int userId, String name, int selectionId, String type, int categoryTreeId,
            String hidden, int objectGroupId) {
        // The rule is not among these values and stays null.
        this.companyId = companyId;
        this.catalogId = catalogId;
        this.userId = userId;
        this.name = name;
        this.selectionId = selectionId;
        this.type = type;
        this.categoryTreeId = categoryTreeId;
        this.hidden = hidden;
        this.objectGroupId = objectGroupId;
    }

    public int getSelectionId() { return selectionId; }
    public void setSelectionId(int selectionId) { this.selectionId = selectionId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatalogId() { return catalogId; }
    public void setCatalogId(int catalogId) { this.catalogId = catalogId; }
    public int getCategoryTreeId() { return categoryTreeId; }
    public void setCategoryTreeId(int categoryTreeId) { this.categoryTreeId = categoryTreeId; }
    /**
     * getSelectionName below returns this same field, so both names always agree.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRule() { return rule; }
    public void setRule(String rule) { this.rule = rule; }
    /** The name, as the export consoles read it. */
    public String getSelectionName() { return name; }
    /** SelectionTypeEnum: STATICSELECTION or DYNAMICSELECTION. */
    public String getType() { return type; }
    /**
     * No check is made here, so any string is kept as given.
     */
    public void setType(String type) { this.type = type; }
    /** SelectionTypeEnum: VISIBLESELECTION ("N") or HIDDENSELECTION ("Y"). */
    public String getHidden() { return hidden; }
    /**
     * Only "N" (visible) or "Y" (hidden) are expected here; any other string is stored unchanged.
     */
    public void setHidden(String hidden) { this.hidden = hidden; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
}
