/*
 * Stores a user's saved links in tsec_lnk_mylinks through one shared instance. Links are listed
 * per company and user, added one bean at a time, and removed by their exact link text.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecLnkMylinksTable extends GenTable {

    private static final GenSecLnkMylinksTable INSTANCE = new GenSecLnkMylinksTable();

    private GenSecLnkMylinksTable() {
        super("tsec_lnk_mylinks", GenSecLnkMylinks.class);
    }

    public static GenSecLnkMylinksTable inst() {
        return INSTANCE;
    }

    /** A user's links, in the order they were added. */
    public static GenSecLnkMylinks[] getByUser(AustinContext ctx, int companyId, int userId) throws Exception {
        // Ascending lnk_date puts the oldest link first.
        return (GenSecLnkMylinks[]) INSTANCE.select(ctx, "lnk_company_id = ? and lnk_user_id = ? order by lnk_date", companyId, userId);
    }

    public static int insert(AustinContext ctx, GenSecLnkMylinks link) throws Exception {
        return INSTANCE.insertBean(ctx, link);
    }

    public static int delByUserLink(AustinContext ctx, int companyId, int userId, String link) throws Exception {
        // Matches the whole link string exactly, so if a link was saved twice for the user, both
        // rows are removed.
        return INSTANCE.delete(ctx, "lnk_company_id = ? and lnk_user_id = ? and lnk_link = ?", companyId, userId, link);
    }
}
