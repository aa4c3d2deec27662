/*
 * Chooses which of three catalog attribute kinds a lookup table bean has, storing the kind's db
 * code. TYPES fixes both the options offered and the values accepted: type() maps a code back to
 * its enum or returns null. A posted code outside TYPES therefore clears the choice, and
 * isSelected is false for any stored code not in the list.
 */
package austin.selectBeans;

import austin.austinBeans.LookupTableBean;
import austin.context.AustinContext;
import austin.enum_.gen.CatalogAttributeEnum;

/** The step choosing the kind of a new lookup table: a single string key, a string range or a number range. */
public class SelectLookupTableType extends SelectBean {

    private static final CatalogAttributeEnum[] TYPES = {CatalogAttributeEnum.LOOKUP_SINGLE_STRING_ENUM,
        CatalogAttributeEnum.LOOKUP_STRING_RANGE_ENUM, CatalogAttributeEnum.LOOKUP_NUMBER_RANGE_ENUM};

    private final LookupTableBean lkp;

    public SelectLookupTableType(AustinContext ctx, LookupTableBean lkp) {
        super(ctx, lkp, "Lookup Table Type");
        this.lkp = lkp;
    }

    private static CatalogAttributeEnum type(String db) {
        for (CatalogAttributeEnum t : TYPES) if (t.db.equals(db)) return t;
        return null;
    }

    public boolean isSelected() {
        return type(lkp.getLkpType()) != null;
    }

    public void clear() {
        lkp.setLkpType("");
    }

    protected void setValue(String posted) {
        lkp.setLkpType(type(posted) == null ? "" : posted);
    }

    protected String describe() {
        // type() returns null for a code outside TYPES, so this needs a selected value;
        // renderSelected checks isSelected before calling it.
        return type(lkp.getLkpType()).toString(ctx);
    }

    public String renderSelected() {
        return isSelected() ? describe() : "";
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (CatalogAttributeEnum t : TYPES) {
            b.append("<option value='").append(t.db).append("'").append(t.db.equals(lkp.getLkpType()) ? " selected" : "")
                .append(">").append(t.toString(ctx)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
