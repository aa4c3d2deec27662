package austin.gendb;

/** A rule of a categorization map: the file attributes (node ids, '|'-separated) whose values the expression (keywords or a regular expression) is matched against: a row of tctg_cmd_categmap_detail. */
public class GenCtgCmdCategmapDetail {

    private int companyId;
    /**
     * The map in tctg_ctm_categorization_map that this rule belongs to.
     */
    private int categmapId;
    private int detailId;
    /**
     * Several attributes are joined with '|', so one rule can test the values of more than one
     * attribute.
     */
    private String fileAttr;
    /**
     * A flag kept as a String. It chooses whether expression is read as a regular expression or as
     * keywords.
     */
    private String isregexp;
    private String expression;

    public GenCtgCmdCategmapDetail() {
    }

    public GenCtgCmdCategmapDetail(int companyId, int categmapId, int detailId, String fileAttr, String isregexp, String expression) {
        this.companyId = companyId;
        this.categmapId = categmapId;
        this.detailId = detailId;
        this.fileAttr = fileAttr;
        this.isregexp = isregexp;
        this.expression = expression;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCategmapId() { return categmapId; }
    public int getDetailId() { return detailId; }
    public String getFileAttr() { return fileAttr; }
    public String getIsregexp() { return isregexp; }
    public String getExpression() { return expression; }
}
