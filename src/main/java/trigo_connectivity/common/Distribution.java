/*
 * Reads and writes the company's distributions in tsyn_dis_distribution and delivers generated
 * files to them. Every lookup goes through read, which builds objects from rows in name order;
 * commitToDb inserts or updates depending on whether the id is still unset. send picks the channel
 * from the stored kind and gives the same fields different meanings per kind: for an HTTP post,
 * hostname is the URL and userid the content type; for FTP they are the host and login; for the
 * incoming folder and the script, path names the folder or the script. A blank from the
 * no-argument constructor is filled through the setters before commitToDb.
 */
package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String2DProcessor;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.LocModeEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenTable;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptManager;
import austin.util.Const;
import austin.util.EmailNotification;
import austin.util.FileUtils;
import austin.util.StringUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import trigo_docstore.interfaces.IDoc;

/**
 * A distribution: where the files generated for a company (exports) and its alerts go
 * (tsyn_dis_distribution). Its kind (LocModeEnum) says how: an FTP upload to a host's folder as a
 * user, a mail to addresses, an HTTP post to a URL with a content type, a copy into a folder of the
 * company's incoming FTP area, or a distribution script run on the file.
 */
public class Distribution {

    /**
     * The column order must match the row indexes 0 to 8 in the row constructor and the
     * placeholder order in commitToDb's insert; reordering here means changing both.
     */
    private static final String COLUMNS = "dis_distribution_id, dis_company_id, dis_distribution_name, dis_distribution_type,"
        + " dis_email, dis_hostname, dis_userid, dis_password, dis_path";

    private int distributionId;
    private int companyId;
    private String distributionName;
    private String distributionType;
    private String email;
    private String hostname;
    private String userid;
    private String password;
    private String path;

    /** No distribution yet (id -1): the one a session is choosing. */
    public Distribution() {
        invalidate();
    }

    /**
     * The id and company id become -1 when they cannot be read as numbers; name and type are kept
     * exactly as read, while the five detail columns go through checkString.
     */
    private Distribution(String[] row) {
        distributionId = StringUtils.checkInt(row[0], -1);
        companyId = StringUtils.checkInt(row[1], -1);
        distributionName = row[2];
        distributionType = row[3];
        email = StringUtils.checkString(row[4]);
        hostname = StringUtils.checkString(row[5]);
        userid = StringUtils.checkString(row[6]);
        password = StringUtils.checkString(row[7]);
        path = StringUtils.checkString(row[8]);
    }

    /** Forgets the distribution: a new one (id -1) of the first kind, with no name or details. */
    public void invalidate() {
        distributionId = -1;
        distributionName = "";
        distributionType = LocModeEnum.FTP_ENUM.db;
        // All five details are blanked, but companyId keeps whatever it held.
        email = hostname = userid = password = path = "";
    }

    /** Makes this the distribution given. */
    public void set(Distribution d) {
        distributionId = d.distributionId;
        companyId = d.companyId;
        distributionName = d.distributionName;
        distributionType = d.distributionType;
        email = d.email;
        hostname = d.hostname;
        userid = d.userid;
        password = d.password;
        path = d.path;
    }

    /**
     * Callers pass the where clause and its parameters; because rows come back ordered by name,
     * getById simply takes the first row.
     */
    private static Distribution[] read(AustinContext ctx, String where, Object... params) throws Exception {
        String[][] rows = (String[][]) new Query(ctx, "select " + COLUMNS + " from tsyn_dis_distribution where " + where
            + " order by dis_distribution_name", params).execute(String2DProcessor.inst());
        Distribution[] ds = new Distribution[rows.length];
        for (int i = 0; i < rows.length; i++) ds[i] = new Distribution(rows[i]);
        return ds;
    }

    /** The distribution of the company worked on with the id, or null. */
    public static Distribution getById(AustinContext ctx, int id) throws Exception {
        // The lookup is limited to the session's company, so an id that belongs to another company
        // gives null, just as an unknown id does.
        Distribution[] ds = read(ctx, "dis_company_id = ? and dis_distribution_id = ?", ctx.getCompanyId(), id);
        return ds.length == 0 ? null : ds[0];
    }

    public static Distribution[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        return read(ctx, "dis_company_id = ?", companyId);
    }

    /** The distributions of a group. */
    static Distribution[] getByGroup(AustinContext ctx, int groupId) throws Exception {
        return read(ctx, "dis_distribution_id in (select dgm_distribution_id from tsyn_dgm_distribution_group_map"
            + " where dgm_distribution_group_id = ?)", groupId);
    }

    /** Deletes a distribution of the company worked on, and takes it out of its groups. */
    public static void deleteById(AustinContext ctx, int id) throws Exception {
        // Checking through getById limits deletion to the session's company. The group map rows go
        // first, so no group keeps pointing at the removed row.
        if (getById(ctx, id) == null) return;
        new Query(ctx, "delete from tsyn_dgm_distribution_group_map where dgm_distribution_id = ?", new Object[] {id}).executeUpdate();
        new Query(ctx, "delete from tsyn_dis_distribution where dis_distribution_id = ?", new Object[] {id}).executeUpdate();
    }

    /** Writes the distribution: a new one (id -1) gets its id, one read before is updated. */
    public void commitToDb(AustinContext ctx) throws Exception {
        if (StringUtils.isEmpty(distributionName)) throw new AustinException("A distribution needs a name.");
        // The values follow COLUMNS without the leading id column.
        Object[] values = {companyId, distributionName, distributionType, email, hostname, userid, password, path};
        // Any id of 0 or below, including the -1 set by invalidate, is treated as new and
        // inserted.
        if (distributionId <= 0) {
            int id = GenTable.nextId(ctx);
            // For the insert, the new id goes first and the eight values after it, giving 9
            // parameters for the 9 columns.
            Object[] params = new Object[values.length + 1];
            params[0] = id;
            System.arraycopy(values, 0, params, 1, values.length);
            new Query(ctx, "insert into tsyn_dis_distribution (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?)", params).executeUpdate();
            distributionId = id;
        } else {
            // For the update, the eight values fill the set clause and the id goes last, for the
            // where clause.
            Object[] params = new Object[values.length + 1];
            System.arraycopy(values, 0, params, 0, values.length);
            params[values.length] = distributionId;
            new Query(ctx, "update tsyn_dis_distribution set dis_company_id = ?, dis_distribution_name = ?, dis_distribution_type = ?,"
                + " dis_email = ?, dis_hostname = ?, dis_userid = ?, dis_password = ?, dis_path = ? where dis_distribution_id = ?", params)
                .executeUpdate();
        }
    }

    /**
     * Sends a file generated for the company to this distribution; title names it (the subject of a
     * mail), charset is what its text is written in (empty or null: the charset setting). Returns
     * where it went; an AustinException if it could not be delivered.
     */
    public String send(AustinContext ctx, File file, String title, String charset) throws Exception {
        LocModeEnum type = LocModeEnum.getEnumFromDbName(distributionType);
        try {
            if (type == LocModeEnum.EMAIL_ENUM) {
                // The whole file is read into memory. An empty or null charset falls back to
                // Const.CHARSET_VALUE.
                String text = new String(Files.readAllBytes(file.toPath()), StringUtils.checkString(charset, Const.CHARSET_VALUE));
                if (!EmailNotification.sendNotification(ctx, text, email, title)) throw new AustinException("the mail was not sent");
                return "mailed to " + email;
            }
            if (type == LocModeEnum.HTTP_POST_ENUM) {
                HttpURLConnection c = (HttpURLConnection) new URL(hostname).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                // For HTTP posts the userid field holds the content type; when it is empty, the
                // body is sent as application/octet-stream.
                c.setRequestProperty("Content-Type", StringUtils.isEmpty(userid) ? "application/octet-stream" : userid);
                try (OutputStream out = c.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                // Asking for the response code completes the request. Any code of 300 or more
                // fails, redirects included; for example, 302 throws "the server answered 302".
                int code = c.getResponseCode();
                if (code >= 300) throw new AustinException("the server answered " + code);
                return "posted to " + hostname;
            }
            if (type == LocModeEnum.FTP_ENUM) {
                // Leading and trailing slashes are stripped, so "/out/daily/" becomes "out/daily".
                // An empty path puts the file directly in the login's starting folder.
                String dir = path.replaceAll("^/+|/+$", "");
                // The user and password are URL-encoded so that characters such as @ or : cannot
                // split the URL; a userid of "a@b" becomes "a%40b". The ";type=i" suffix requests
                // a binary transfer.
                URLConnection c = new URL("ftp://" + URLEncoder.encode(userid, "UTF-8") + ":" + URLEncoder.encode(password, "UTF-8")
                    + "@" + hostname + "/" + (dir.length() == 0 ? "" : dir + "/") + file.getName() + ";type=i").openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                return "uploaded to ftp://" + hostname + "/" + dir;
            }
            if (type == LocModeEnum.INCOMING_FTP_ENUM) {
                // The folder is resolved for the distribution's own companyId, not the session's,
                // under that company's supplier base. A file with the same name is replaced.
                File dir = new File(FileUtils.getDirOffSupplierBase(ctx, companyId, path));
                Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return "copied to the folder " + path;
            }
            if (type == LocModeEnum.SCRIPT_ENUM) {
                // Here path is the name of a distribution script. The script receives ctx, file,
                // title and a writer, and anything it prints is appended to the returned
                // description.
                IDoc script = new ScriptManager(ctx).getScript(ScriptTypeEnum.DISTRIBUTION_ENUM, path);
                if (script == null) throw new AustinException("there is no distribution script " + path);
                StringWriter out = new StringWriter();
                Map<String, Object> vars = new HashMap<String, Object>();
                vars.put("ctx", ctx);
                vars.put("file", file);
                vars.put("title", title);
                vars.put("out", new PrintWriter(out));
                // A script whose jsplike attribute is "true" is parsed in JSP-like form.
                Script.getScript(ctx, script.getContentReader(), "true".equals(script.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db)))
                    .run(ctx, script.getPath(), vars);
                return "given to the script " + path + (out.getBuffer().length() == 0 ? "" : ": " + out);
            }
        } catch (AustinException e) {
            throw new AustinException("Distribution " + distributionName + ": " + e.getMessage());
        } catch (Exception e) {
            throw new AustinException("Distribution " + distributionName + ": " + e, e);
        }
        // Reached only when the kind is none of the five handled above, so nothing was delivered.
        throw new AustinException("Distribution " + distributionName + " (" + distributionType + ") cannot receive files");
    }

    public int getDistributionId() { return distributionId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getDistributionName() { return distributionName; }
    /**
     * Returns the same value as getDistributionName.
     */
    public String getName() { return distributionName; }
    /**
     * Each text setter trims its input except setPassword, which keeps surrounding spaces as part
     * of the password.
     */
    public void setDistributionName(String name) { distributionName = StringUtils.checkString(name).trim(); }
    public String getDistributionType() { return distributionType; }
    public void setDistributionType(String type) { distributionType = type; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = StringUtils.checkString(email).trim(); }
    public String getHostname() { return hostname; }
    public void setHostname(String hostname) { this.hostname = StringUtils.checkString(hostname).trim(); }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = StringUtils.checkString(userid).trim(); }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = StringUtils.checkString(password); }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = StringUtils.checkString(path).trim(); }
}
