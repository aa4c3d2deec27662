/*
 * Reads three fields in its own processRequest instead of one posted value: the file type, the
 * delimiter and an ignore-header checkbox. The delimiter and header flag are stored on every call.
 * The file type is stored only if it is a known SpecFileTypeEnum and, for a delimited file, a
 * delimiter was given; otherwise it is emptied and the step stays unchosen with an error shown.
 */
package austin.selectBeans;

import austin.austinBeans.SpecTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.SpecFileTypeEnum;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/** The spec wizard's step giving a file spec its file's type, delimiter and header line. */
public class SelectSpecTypeDetails extends SelectBean {

    private final SpecTypeBean stBean;
    private String error = "";

    public SelectSpecTypeDetails(AustinContext ctx, SpecTypeBean stBean) {
        super(ctx, stBean, "File Details");
        this.stBean = stBean;
    }

    public boolean isSelected() {
        return stBean.fileType.length() > 0;
    }

    public void clear() {
        stBean.fileType = "";
    }

    public void processRequest(ServletRequest request) {
        String delim = StringUtils.checkString(request.getParameter("spec_delim"), "");
        String type = StringUtils.checkString(request.getParameter("spec_file_type"), "");
        // An unchecked box posts nothing, so any value but "true" stores "false".
        stBean.ignoreHeader = "true".equals(request.getParameter("spec_ignore_header")) ? "true" : "false";
        error = "";
        if (SpecFileTypeEnum.DELIMITED_ENUM.db.equals(type) && delim.length() == 0) {
            error = "A delimited file needs a delimiter";
            // Blanking the type makes setValue store an empty one, leaving the step unchosen while
            // the delimiter and flag are kept for the redisplayed form.
            type = "";
        }
        stBean.delim = delim;
        setValue(type);
    }

    protected void setValue(String posted) {
        stBean.fileType = SpecFileTypeEnum.getEnumFromDbName(posted) == null ? "" : posted;
    }

    protected String describe() {
        // For example, a delimited type with ',' and the box checked reads as the type's name
        // followed by ", delimiter ',', header ignored".
        return SpecFileTypeEnum.getEnumFromDbName(stBean.fileType).toString(ctx)
            + (stBean.delim.length() > 0 ? ", delimiter '" + stBean.delim + "'" : "") + ("true".equals(stBean.ignoreHeader) ? ", header ignored" : "");
    }

    public String renderSelected() {
        return isSelected() ? StringUtils.escapeForHTML(describe()) : "";
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("File type <select class='form' name='spec_file_type'>");
        for (SpecFileTypeEnum t : SpecFileTypeEnum.getEnums()) {
            // This type is never offered in the dropdown.
            if (t == SpecFileTypeEnum.GENERATED_DURING_FEED_ENUM) continue;
            b.append("<option value='").append(t.db).append("'").append(t.db.equals(stBean.fileType) ? " selected" : "").append(">")
                .append(t.toString(ctx)).append("</option>");
        }
        b.append("</select> Delimiter <input class='form' type=text size=3 name='spec_delim' value='").append(StringUtils.escapeForHTML(stBean.delim))
            .append("'> <input type=checkbox name='spec_ignore_header' value='true'").append("true".equals(stBean.ignoreHeader) ? " checked" : "")
            .append("> Ignore the header line");
        if (error.length() > 0) b.append(" <font color='#cc0000'>").append(error).append("</font>");
        return b.toString();
    }
}
