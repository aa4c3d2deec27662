package austin.gendb;

/**
 * How a user has configured a table of a page (a console): rows per page, the sort ("column|order")
 * and the hidden columns (names joined by '|'); a row of tper_ucs_user_console_setting, keyed by
 * company, user and the page's key.
 */
public class GenPerUcsUserConsoleSetting {

    private int companyId;
    private int userId;
    /**
     * A String key naming the page, not a number; with company and user it keys the row.
     */
    private String pageId;
    /**
     * Rows shown on each page of the table.
     */
    private int pageSize;
    /**
     * The column name, then '|', then the sort order.
     */
    private String sortData;
    /**
     * Hidden column names joined by '|', for example "date|owner" hides two columns.
     */
    private String hideColumns;

    public GenPerUcsUserConsoleSetting() {
    }

    public GenPerUcsUserConsoleSetting(int companyId, int userId, String pageId, int pageSize, String sortData, String hideColumns) {
        this.companyId = companyId;
        this.userId = userId;
        this.pageId = pageId;
        this.pageSize = pageSize;
        this.sortData = sortData;
        this.hideColumns = hideColumns;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getPageId() { return pageId; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public String getSortData() { return sortData; }
    public void setSortData(String sortData) { this.sortData = sortData; }
    public String getHideColumns() { return hideColumns; }
    public void setHideColumns(String hideColumns) { this.hideColumns = hideColumns; }
}
