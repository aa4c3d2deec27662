/*
 * Lets a step pick a spec, by id, from the specs of the current company. renderSelect reads rows
 * of id, name and type from QueryExec. It skips lookup specs unless setLkpIncluded was called,
 * specs of another type when a type is set, and specs whose name ends with the filter. setValue
 * loads the posted id through the catalog manager.
 */
package austin.selectBeans;

import austin.austinBeans.SpecBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.SpecTypeEnum;
import austin.util.StringUtils;

/**
 * A step choosing a spec of the company (or a system spec). Lookup specs are left out unless
 * included; specs whose name ends with the filter text are left out.
 */
public class SelectSpec extends SelectBean {

    private final SpecBean specBean;
    /**
     * Keys the parameter and bean strings; for example, "source" gives sb_spec_source and
     * select_spec_source.
     */
    private final String name;
    private String filter;
    private boolean lkpIncluded;
    private SpecTypeEnum type;

    public SelectSpec(AustinContext ctx, SpecBean specBean, String name) {
        // Only "destination" and "source" get a prefix; any other name gives the title " Spec"
        // with a leading space.
        super(ctx, specBean, ("destination".equals(name) ? "Destination" : "source".equals(name) ? "Source" : "") + " Spec");
        this.specBean = specBean;
        this.name = name;
    }

    /** A step offering only the specs of a type. */
    public SelectSpec(AustinContext ctx, SpecBean specBean, String name, SpecTypeEnum type) {
        this(ctx, specBean, name);
        this.type = type;
    }

    /** A step choosing a spec of one type only, titled "&lt;typeName&gt; Spec". */
    public SelectSpec(AustinContext ctx, SpecBean specBean, String name, SpecTypeEnum type, String typeName) {
        super(ctx, specBean, typeName + " Spec");
        this.specBean = specBean;
        this.name = name;
        this.type = type;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setLkpIncluded() {
        lkpIncluded = true;
    }

    protected String getParamName() {
        return "sb_spec_" + name;
    }

    public String getSelectBeanString() {
        return "select_spec_" + name;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        // A negative or non-numeric post clears the spec.
        specBean.setBean(id < 0 ? null : ctx.getCatalogMgr().getSpecById(id));
    }

    protected String describe() {
        return specBean.getBean().getName();
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        String[][] specs = QueryExec.getSpecsOfCompany(ctx, ctx.getCompanyId());
        for (String[] s : specs) {
            // Each row is read as s[0] id, s[1] name and s[2] the type's db value.
            if (!lkpIncluded && SpecTypeEnum.LKP_SPEC_ENUM.db.equals(s[2])) continue;
            if (type != null && !type.db.equals(s[2])) continue;
            if (filter != null && filter.length() > 0 && s[1].endsWith(filter)) continue;
            if (type != null && !type.db.equals(s[2])) continue;
            // The id is compared as text with the chosen spec's id to mark the selected option.
            b.append("<option value='").append(s[0]).append("'").append(s[0].equals("" + specBean.getSpecId()) ? " selected" : "")
                .append(">").append(StringUtils.escapeForHTML(s[1])).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
