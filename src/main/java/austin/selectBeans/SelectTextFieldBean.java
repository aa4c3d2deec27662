/*
 * Edits a bean's name through one text field; elementName names that field and also keys the
 * request parameter and the bean string. processRequest passes the posted text to setValue only
 * when the field is present. setValue trims the text and refuses it if it holds any of
 * invalidChars, storing either the text or an empty name and leaving an error for renderSelect.
 * The step counts as chosen while the name is non-empty.
 */
package austin.selectBeans;

import austin.austinBeans.AustinBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/**
 * A step entering the name of a bean in a text field (the field's name is given); its title is
 * the bean's type. A text holding one of the invalid characters is refused: the step stays
 * unchosen and says why.
 */
public class SelectTextFieldBean extends SelectBean {

    private final String elementName;
    private final String invalidChars;
    private String error = "";

    public SelectTextFieldBean(AustinContext ctx, AustinBean bean, String elementName, String invalidChars) {
        // A null title is passed up; getTitle supplies the bean's type instead.
        super(ctx, bean, null);
        this.elementName = elementName;
        // Null means no character is forbidden.
        this.invalidChars = invalidChars == null ? "" : invalidChars;
    }

    public String getTitle() {
        return bean.getType();
    }

    protected String getParamName() {
        return elementName;
    }

    public String getSelectBeanString() {
        return "select_" + elementName;
    }

    public boolean isSelected() {
        return getElementValue().length() > 0;
    }

    /** The text entered. */
    public String getElementValue() {
        return StringUtils.checkString(bean.getName());
    }

    public void setElementValue(String value) {
        bean.setName(value);
    }

    public void processRequest(ServletRequest request) throws Exception {
        String v = request.getParameter(elementName);
        // An absent field leaves the value as it was, unlike an empty one, which clears it.
        if (v != null) setValue(v);
    }

    protected void setValue(String posted) {
        String v = posted.trim();
        error = "";
        // The forbidden characters are sought one by one and the first found stops the loop; for
        // example, with '/' forbidden, "a/b" empties the name.
        for (int i = 0; i < invalidChars.length(); i++) {
            if (v.indexOf(invalidChars.charAt(i)) >= 0) {
                error = "The text may not contain any of the characters " + invalidChars;
                bean.setName("");
                return;
            }
        }
        bean.setName(v);
    }

    protected String describe() {
        return getElementValue();
    }

    public String renderSelected() {
        return StringUtils.escapeForHTML(getElementValue());
    }

    public String renderSelect() {
        return "<input class='form' type=text size=40 name='" + elementName + "' value='"
            + StringUtils.escapeForHTML(getElementValue()) + "'>"
            + (error.length() > 0 ? " <font color='#cc0000'>" + StringUtils.escapeForHTML(error) + "</font>" : "");
    }
}
