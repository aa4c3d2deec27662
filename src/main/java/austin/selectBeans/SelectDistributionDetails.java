package austin.selectBeans;

import austin.context.AustinContext;
import austin.enum_.gen.LocModeEnum;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

import trigo_connectivity.common.Distribution;

/**
 * The step giving the details of the distribution being edited, as its kind needs them: the host,
 * user, password and folder of an FTP upload, the addresses of a mail, the URL and content type of
 * an HTTP post, the folder (with its user and host) of an incoming FTP area. Its form posts
 * doit=commit: the page writes the distribution once the details are read (doSelect).
 */
public class SelectDistributionDetails implements ISelectBeanAdapter {

    private final Distribution dist;

    /** The page and its back link are those the step's form is posted with (the manager carries them). */
    public SelectDistributionDetails(AustinContext ctx, Distribution dist, int subMenu, BackLink backLink) {
        this.dist = dist;
    }

    public String getTitle() {
        return "Details";
    }

    public String getSelectBeanString() {
        // The bean string "commit" is what makes the step's form post doit=commit.
        return "commit";
    }

    private LocModeEnum type() {
        return LocModeEnum.getEnumFromDbName(dist.getDistributionType());
    }

    public boolean isSelected() {
        // What counts as entered depends on the kind: a mail needs addresses, an incoming FTP area
        // a path, every other kind a host (an HTTP post keeps its URL as the host).
        LocModeEnum t = type();
        if (t == LocModeEnum.EMAIL_ENUM) return !StringUtils.isEmpty(dist.getEmail());
        if (t == LocModeEnum.INCOMING_FTP_ENUM) return !StringUtils.isEmpty(dist.getPath());
        return !StringUtils.isEmpty(dist.getHostname());
    }

    public void clear() {
        // Every field is emptied whatever the kind, so a kind's leftover values do not survive.
        dist.setEmail("");
        dist.setHostname("");
        dist.setUserid("");
        dist.setPassword("");
        dist.setPath("");
    }

    public void processRequest(ServletRequest request) {
        // Only posted fields are overwritten; fields the form does not show for this kind keep
        // their values.
        if (request.getParameter("dist_email") != null) dist.setEmail(request.getParameter("dist_email"));
        if (request.getParameter("dist_hostname") != null) dist.setHostname(request.getParameter("dist_hostname"));
        if (request.getParameter("dist_userid") != null) dist.setUserid(request.getParameter("dist_userid"));
        if (request.getParameter("dist_password") != null) dist.setPassword(request.getParameter("dist_password"));
        if (request.getParameter("dist_path") != null) dist.setPath(request.getParameter("dist_path"));
    }

    /** Reads the details posted with the commit. */
    public void doSelect(ServletRequest request) {
        processRequest(request);
    }

    /**
     * Only the value is escaped; label and name must stay fixed text that needs no escaping, as
     * every caller here passes.
     */
    private static String field(String label, String name, String value, String type) {
        return "<tr><td>" + label + "</td><td><input type=" + type + " class='form' size=40 name=" + name + " value='"
            + StringUtils.escapeForHTML(value) + "'></td></tr>";
    }

    public String renderSelect() {
        LocModeEnum t = type();
        StringBuffer b = new StringBuffer("<table border=0>");
        if (t == LocModeEnum.EMAIL_ENUM) {
            b.append(field("Email (addresses separated by ;)", "dist_email", dist.getEmail(), "text"));
        } else if (t == LocModeEnum.HTTP_POST_ENUM) {
            // An HTTP post keeps its URL in the host field and its content type in the user field.
            b.append(field("URL", "dist_hostname", dist.getHostname(), "text"));
            b.append(field("Content Type", "dist_userid", dist.getUserid(), "text"));
        } else {
            b.append(field("Host", "dist_hostname", dist.getHostname(), "text"));
            b.append(field("User", "dist_userid", dist.getUserid(), "text"));
            // Only a plain FTP upload shows a password field; other kinds keep whatever password
            // is stored.
            if (t == LocModeEnum.FTP_ENUM) b.append(field("Password", "dist_password", dist.getPassword(), "password"));
            b.append(field("Path", "dist_path", dist.getPath(), "text"));
        }
        return b.append("</table>").toString();
    }

    public String renderSelected() {
        LocModeEnum t = type();
        String s;
        if (t == LocModeEnum.EMAIL_ENUM) s = dist.getEmail();
        else if (t == LocModeEnum.HTTP_POST_ENUM) s = dist.getHostname() + " (" + dist.getUserid() + ")";
        else s = dist.getUserid() + "@" + dist.getHostname() + ":" + dist.getPath();
        return StringUtils.escapeForHTML(s);
    }
}
