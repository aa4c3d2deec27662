/*
 * Drives the /selletec distribution pages. distribution() walks the name, type and commit steps,
 * then reads the new row's id back from the distribution table. The tests use that id to edit and
 * delete a distribution, give a script distribution a script file written into the document store,
 * and build, edit, list and delete groups of distributions. The pages keep the distribution or
 * group they have open between posts, so each run of posts must keep its order.
 */
package austin.exports;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Distributions and distribution groups made, changed and deleted in the distribution pages. */
class DistributionsTest extends WebTest {

    static final String PAGE = "/selletec/distribution.jsp";

    /** Makes a distribution through the steps of the distribution page; returns its id. */
    String distribution(String name, String type, String... details) throws Exception {
        // Sequence -1 with an empty id starts a fresh distribution, so nothing left open by an
        // earlier call is carried into this one.
        post(PAGE, "sequence", "-1", "selected_distribution_id", "");
        post(PAGE, "doit", "select_distribution_name", "sequence", "1", "dist_name", name);
        post(PAGE, "doit", "select_distribution_type", "sequence", "2", "dist_type", type);
        // The commit form is doit=commit and sequence=3, followed by the details as name-value
        // pairs. For example, {"dist_email", "x"} gives six strings, so details must come in
        // pairs.
        String[] form = new String[details.length + 4];
        System.arraycopy(new String[] {"doit", "commit", "sequence", "3"}, 0, form, 0, 4);
        System.arraycopy(details, 0, form, 4, details.length);
        assertTrue(post(PAGE, form).body().contains("Commit Successful"));
        String table = get("/selletec/distribution_table.jsp").body();
        // DOTALL lets .*? cross lines from the name cell to the nearest edit1 call after it. If
        // two rows share a name, the first in the table wins.
        Matcher m = Pattern.compile("<td>" + name + "</td>.*?edit1\\(\"(\\d+)\"", Pattern.DOTALL).matcher(table);
        assertTrue(m.find(), table);
        return m.group(1);
    }

    @Test
    void distributionIsMadeChangedAndDeleted() throws Exception {
        login();
        String id = distribution("Buyer desk", "EMAIL", "dist_email", "buyer@example.com");
        String table = get("/selletec/distribution_table.jsp").body();
        assertTrue(table.contains("<b>Email:</b></td> <td>buyer@example.com"), table);

        // Sequence 3 with the id opens the distribution at its detail step, showing its current
        // email.
        String edit = post(PAGE, "sequence", "3", "selected_distribution_id", id, "dist_types", "").body();
        assertTrue(edit.contains("value='buyer@example.com'"), edit);
        // No id is sent, so the commit applies to the distribution opened just above.
        post(PAGE, "doit", "commit", "sequence", "3", "dist_email", "orders@example.com");
        assertTrue(get("/selletec/distribution_table.jsp").body().contains("orders@example.com"));

        post("/selletec/distribution_table.jsp", "doit", "delete", "selected_distribution_id", id);
        assertFalse(get("/selletec/distribution_table.jsp").body().contains("Buyer desk"));
        // After the delete, the console page still opens.
        assertTrue(get("/selletec/distribution_parent.jsp").body().contains("Distribution Console"));
    }

    @Test
    void scriptDistributionIsGivenItsScript() throws Exception {
        base();
        // The script file goes under data_dir's docstore/scripts/distribution before the type
        // step, so that step can list it as an option.
        File d = new File(System.getProperty("data_dir"), "docstore/scripts/distribution");
        d.mkdirs();
        Files.write(new File(d, "archive.js").toPath(), "out.print(file.getName());".getBytes("UTF-8"));
        login();
        post(PAGE, "sequence", "-1");
        post(PAGE, "doit", "select_distribution_name", "sequence", "1", "dist_name", "Archive");
        String step = post(PAGE, "doit", "select_distribution_type", "sequence", "2", "dist_type", "SCRIPT").body();
        assertTrue(step.contains("<option value='archive.js'"), step);
        // The script step is sequence 4 and commits by itself, with no separate commit post.
        assertTrue(post(PAGE, "doit", "select_selectscript", "sequence", "4", "sel_script_name", "archive.js").body().contains("Commit Successful"));
        assertTrue(get("/selletec/distribution_table.jsp").body().contains("<b>Script:</b></td> <td>archive.js"));
    }

    @Test
    void groupIsMadeChangedListedAndDeleted() throws Exception {
        login();
        String drop = distribution("Drop folder", "INCOMING_FTP", "dist_hostname", "ftp.acme.example", "dist_userid", "acme",
            "dist_path", "drop");
        String mail = distribution("Partner mail", "EMAIL", "dist_email", "partners@example.com");
        String group = "/selletec/distribution_group.jsp";
        post(group, "sequence", "-1", "groupId", "");
        // A group name of a single space is refused with "needs a name".
        assertTrue(post(group, "doit", "select_group_name", "sequence", "1", "group_name", " ").body().contains("needs a name"));
        post(group, "doit", "select_group_name", "sequence", "1", "group_name", "Partners");
        assertTrue(post(group, "doit", "select_group_distributions", "sequence", "2", "dists", drop).body().contains("Commit Successful"));
        String table = get("/selletec/distribution_table.jsp").body();
        String id = find("Partners</td>.*?editGroup\\(\"(\\d+)\"", table);
        assertTrue(table.contains("Drop folder<br>"), table);

        post(group, "sequence", "-1", "groupId", "");
        // Starting a new group under a name already in use is refused with "exists".
        assertTrue(post(group, "doit", "select_group_name", "sequence", "1", "group_name", "Partners").body().contains("exists"));

        // Sequence 2 with the group's id opens it at its distribution step: drop is checked and
        // mail is not.
        String edit = post(group, "sequence", "2", "groupId", id).body();
        assertTrue(edit.contains("value=" + drop + " checked>") && edit.contains("value=" + mail + ">"), edit);
        // Repeating "dists" sends both ids, and the table then lists both distributions in that
        // order.
        post(group, "doit", "select_group_distributions", "sequence", "2", "dists", drop, "dists", mail);
        assertTrue(get("/selletec/distribution_table.jsp").body().contains("Drop folder<br>Partner mail<br>"));
        // The distribution picker lists the group as an option whose value is G, the id, a bar,
        // then the name.
        assertTrue(get("/cyvaro/select_distribution.jsp").body().contains("value='G" + id + "|Partners'"));
        // Groups are deleted through doitGroup rather than doit.
        post("/selletec/distribution_table.jsp", "doitGroup", "deleteGroup", "selected_distribution_group_id", id);
        assertFalse(get("/selletec/distribution_table.jsp").body().contains("Partners"));
    }

    @Test
    void groupOpensByItsIdAlone() throws Exception {
        login();
        String mail = distribution("Alert mail", "EMAIL", "dist_email", "alerts@example.com");
        String group = "/selletec/distribution_group.jsp";
        post(group, "sequence", "-1", "groupId", "");
        post(group, "doit", "select_group_name", "sequence", "1", "group_name", "Alert desk");
        post(group, "doit", "select_group_distributions", "sequence", "2", "dists", mail);
        String id = find("Alert desk</td>.*?editGroup\\(\"(\\d+)\"", get("/selletec/distribution_table.jsp").body());
        // Resetting with sequence -1 clears the open group, so the get below must find the group
        // by its groupId alone.
        post(group, "sequence", "-1", "groupId", "");
        String page = get(group + "?groupId=" + id).body();
        assertTrue(page.contains("Alert desk") && page.contains("value=" + mail + " checked>"), page);
    }
}
