/*
 * Holds one company row as fields. Code and name are only read here, while id and locales can also
 * be set before GenSecCmpCompanyTable.update writes the bean back.
 */
package austin.gendb;

/** A company: a row of tsec_cmp_company. */
public class GenSecCmpCompany {

    private int companyId;
    private String companyCode;
    private String companyName;
    /**
     * Has no getter in this class; GenSecCmpCompanyTable sorts companies on its column.
     */
    private String companyType;
    private int defaultObgId;
    private String locales;

    public GenSecCmpCompany() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getCompanyCode() { return companyCode; }
    public String getCompanyName() { return companyName; }
    public int getDefaultObgId() { return defaultObgId; }
    public String getLocales() { return locales; }
    public void setLocales(String locales) { this.locales = locales; }
}
