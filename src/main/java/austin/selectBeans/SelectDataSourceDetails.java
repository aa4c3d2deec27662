/*
 * Collects the type-specific fields of a DataSourceBean as text inputs named ds_ plus each field's
 * database name. fields() picks the list from the source type stored on the bean, so that type
 * must be set before this step renders or posts. processRequest writes every field in that list
 * back to the bean, and describe summarises them without the password.
 */
package austin.selectBeans;

import austin.austinBeans.DataSourceBean;
import austin.context.AustinContext;
import austin.enum_.gen.DataSourceEnum;
import austin.enum_.gen.DataSourceTypeEnum;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/**
 * The step giving the details of the kind of a data source: the server, port, user, password,
 * directory and file of an FTP source, the path of a document store source (an upload needs none).
 * A stored data source has its details given.
 */
public class SelectDataSourceDetails extends SelectBean {

    /**
     * The order of this array is the order of the inputs and of the summary.
     */
    private static final DataSourceEnum[] FTP = {DataSourceEnum.SERVER_ENUM, DataSourceEnum.PORT_ENUM, DataSourceEnum.USERNAME_ENUM,
        DataSourceEnum.PASSWORD_ENUM, DataSourceEnum.DIRECTORY_ENUM, DataSourceEnum.FILENAME_ENUM};
    private static final DataSourceEnum[] DOC_STORE = {DataSourceEnum.DOC_STORE_PATH_ENUM};

    private final DataSourceBean source;
    private boolean given;

    public SelectDataSourceDetails(AustinContext ctx, DataSourceBean source) {
        super(ctx, source, "Data Source Details");
        this.source = source;
    }

    private DataSourceEnum[] fields() {
        String type = source.get(DataSourceEnum.SOURCE_TYPE_ENUM.db);
        if (DataSourceTypeEnum.PULL_FTP_ENUM.db.equals(type)) return FTP;
        if (DataSourceTypeEnum.DOC_STORE_ENUM.db.equals(type)) return DOC_STORE;
        // Any other source type has no fields, so the step asks for nothing.
        return new DataSourceEnum[0];
    }

    public boolean isSelected() {
        // Counts as done once a request has been processed, or at once for a stored source
        // (positive sourceId).
        return given || source.sourceId > 0;
    }

    public void processRequest(ServletRequest request) {
        // A missing parameter is stored as an empty string and every value is trimmed; for
        // example, " host1 " becomes "host1".
        for (DataSourceEnum f : fields()) source.set(f.db, StringUtils.checkString(request.getParameter("ds_" + f.db), "").trim());
        // Set even when fields() is empty, so a source type that needs no details passes the step
        // in one request.
        given = true;
    }

    /**
     * Left empty because processRequest reads the fields itself.
     */
    protected void setValue(String posted) {
    }

    protected String describe() {
        StringBuffer b = new StringBuffer();
        for (DataSourceEnum f : fields()) {
            // The password is never shown in the summary.
            if (f == DataSourceEnum.PASSWORD_ENUM) continue;
            b.append(b.length() > 0 ? ", " : "").append(f.toString(ctx)).append(": ").append(StringUtils.checkString(source.get(f.db), ""));
        }
        return b.toString();
    }

    public String renderSelect() {
        DataSourceEnum[] fields = fields();
        if (fields.length == 0) return "No details are needed.";
        StringBuffer b = new StringBuffer("<table border=0>");
        for (DataSourceEnum f : fields) {
            // The password field uses a password input; each input is refilled from the bean, so
            // entered values survive a redisplay.
            b.append("<tr><td>").append(f.toString(ctx)).append(":</td><td><input class='form' size=40 type=")
                .append(f == DataSourceEnum.PASSWORD_ENUM ? "password" : "text").append(" name='ds_").append(f.db).append("' value='")
                .append(StringUtils.escapeForHTML(StringUtils.checkString(source.get(f.db), ""))).append("'></td></tr>");
        }
        return b.append("</table>").toString();
    }
}
