package austin.selectBeans;

import austin.austinBeans.StringBean;
import austin.context.AustinContext;

/** A step entering the text of a StringBean. */
public class SelectStringBean extends SelectTextFieldBean {

    public SelectStringBean(AustinContext ctx, StringBean bean, String invalidChars) {
        // Every instance uses the field name "string_bean", so two on one page would post under
        // one name.
        super(ctx, bean, "string_bean", invalidChars);
    }

    /** The text the field shows until the user posts another. */
    public void setInitialValue(String value) {
        setElementValue(value);
    }
}
