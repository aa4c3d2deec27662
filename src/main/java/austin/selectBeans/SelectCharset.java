/*
 * Lists every character set the Java runtime offers as an HTML select and stores the posted name
 * in a name/value bean, as both its name and its value.
 */
package austin.selectBeans;

import austin.austinBeans.NameValuePairBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import java.nio.charset.Charset;

/** The step choosing the character set a feed's file is read in, among those of the Java runtime. */
public class SelectCharset extends SelectBean {

    private final NameValuePairBean charset;

    public SelectCharset(AustinContext ctx, NameValuePairBean charset) {
        super(ctx, charset, "Character Set");
        this.charset = charset;
    }

    protected void setValue(String posted) {
        // A name the runtime does not support is ignored, leaving the bean as it was.
        if (Charset.isSupported(posted)) charset.setValue(posted, posted);
    }

    protected String describe() {
        return charset.getName();
    }

    public String renderSelect() {
        // With nothing chosen yet, UTF-8 is preselected.
        String current = charset.isSet() ? charset.getValue() : "UTF-8";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        // availableCharsets is sorted by canonical name, and only an exact canonical name held in
        // the bean marks an option.
        for (String name : Charset.availableCharsets().keySet()) {
            b.append("<option value='").append(StringUtils.escapeForHTML(name)).append("'").append(name.equals(current) ? " selected" : "")
                .append(">").append(StringUtils.escapeForHTML(name)).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
