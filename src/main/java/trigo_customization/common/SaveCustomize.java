/*
 * Applies the edits posted from the customize page to one of a user's home pages in a single
 * transaction. It first checks that the page belongs to the user and that the name is not blank.
 * It then either deletes the page with its modules and their parameters, or creates or renames the
 * page and applies removals, sequence changes and additions, in that order. The posted lists are
 * comma-separated, and list turns each into trimmed items. A refused edit raises
 * StayOnCustomizeThisPage, whose toString is only its message.
 */
package trigo_customization.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.gendb.GenTable;
import austin.util.StringUtils;

import java.util.StringTokenizer;

/**
 * Saves what the customize page changed on a user's home page: its name, the modules removed,
 * moved (new position, instance id) and added (module kind, position), or the whole page deleted.
 * Page 0 is a new page; a user has at most ten.
 */
public class SaveCustomize {

    /**
     * Checked only when a page is created; renaming or editing an existing page never hits this
     * limit.
     */
    public static final int MAX_PAGES = 10;

    /** A change that cannot be saved; the user stays on the customize page with its message. */
    public static class StayOnCustomizeThisPage extends Exception {
        public StayOnCustomizeThisPage(String msg) {
            super(msg);
        }

        public String toString() {
            return getMessage();
        }
    }

    /** Saves the changes and returns the id of the page changed (0 when it was deleted). */
    public static int makePageChanges(AustinContext ctx, int userId, int companyId, int pageId, String pageName, String remove,
            String move, String add, String deletePage) throws Exception {
        String[][] pages = MyHome.getUserPages(ctx, userId);
        boolean owned = false;
        // An id that matches none of the user's pages is refused when positive; 0 or a negative id
        // is treated as a new page.
        for (int i = 0; i < pages.length; i++) owned |= pages[i][0].equals(String.valueOf(pageId));
        if (pageId > 0 && !owned) throw new StayOnCustomizeThisPage("This page is not one of yours.");
        // Both checks come before the transaction, so a refused edit writes nothing.
        if (StringUtils.checkString(pageName).trim().length() == 0) throw new StayOnCustomizeThisPage("The page needs a name.");
        // The finally block calls rollback on every path, so an exception after some writes, such
        // as an unknown module kind in add, leaves none of them saved.
        ctx.getDBContext().useTransaction();
        try {
            // Deletion order matters: parameters first, because their subquery finds instance ids
            // through tper_prf_preferences rows, then modules, then the page. For a page that is
            // not the user's, nothing is deleted, but the method still commits and returns 0.
            if ("1".equals(deletePage)) {
                if (owned) {
                    new Query(ctx, "delete from tper_prm_module_param where prm_instance_id in (select prf_instance_id from "
                        + "tper_prf_preferences where prf_page_id = ?)", new Object[] {pageId}).executeUpdate();
                    new Query(ctx, "delete from tper_prf_preferences where prf_page_id = ?", new Object[] {pageId}).executeUpdate();
                    new Query(ctx, "delete from tper_hpg_home_page where hpg_page_id = ?", new Object[] {pageId}).executeUpdate();
                }
                ctx.getDBContext().commit();
                return 0;
            }
            if (!owned) {
                // With 10 pages already stored, an eleventh is refused before any insert.
                if (pages.length >= MAX_PAGES) throw new StayOnCustomizeThisPage("You already have " + MAX_PAGES + " pages.");
                pageId = GenTable.nextId(ctx);
                new Query(ctx, "insert into tper_hpg_home_page (hpg_page_id, hpg_user_id, hpg_page_name) values (?, ?, ?)",
                    new Object[] {pageId, userId, pageName.trim()}).executeUpdate();
            } else {
                new Query(ctx, "update tper_hpg_home_page set hpg_page_name = ? where hpg_page_id = ?",
                    new Object[] {pageName.trim(), pageId}).executeUpdate();
            }
            // Each delete is limited to pageId, so an instance id belonging to another page is
            // left alone; an id that does not parse becomes -1.
            for (String id : list(remove)) {
                int instanceId = StringUtils.checkInt(id, -1);
                new Query(ctx, "delete from tper_prm_module_param where prm_instance_id in (select prf_instance_id from "
                    + "tper_prf_preferences where prf_instance_id = ? and prf_page_id = ?)", new Object[] {instanceId, pageId})
                    .executeUpdate();
                new Query(ctx, "delete from tper_prf_preferences where prf_instance_id = ? and prf_page_id = ?",
                    new Object[] {instanceId, pageId}).executeUpdate();
            }
            String[] m = list(move);
            // move holds pairs of [sequence, instance id]: "2,57,1,63" sets instance 57 to
            // sequence 2 and instance 63 to sequence 1. A trailing odd item is ignored.
            for (int i = 0; i + 1 < m.length; i += 2) {
                new Query(ctx, "update tper_prf_preferences set prf_sequence = ? where prf_instance_id = ? and prf_page_id = ?",
                    new Object[] {StringUtils.checkInt(m[i], 0), StringUtils.checkInt(m[i + 1], -1), pageId}).executeUpdate();
            }
            String[] a = list(add);
            // add holds pairs of [kind, sequence]: "PAGES,3" inserts a new, not minimized PAGES
            // module at sequence 3 with a fresh id from GenTable.nextId.
            for (int i = 0; i + 1 < a.length; i += 2) {
                if (!isModule(a[i])) throw new StayOnCustomizeThisPage("There is no module " + a[i] + ".");
                new Query(ctx, "insert into tper_prf_preferences (prf_instance_id, prf_page_id, prf_module_name, prf_sequence, "
                    + "prf_minimized) values (?, ?, ?, ?, 0)", new Object[] {GenTable.nextId(ctx), pageId, a[i],
                    StringUtils.checkInt(a[i + 1], 0)}).executeUpdate();
            }
            ctx.getDBContext().commit();
            return pageId;
        } finally {
            ctx.getDBContext().rollback();
        }
    }

    /**
     * Only kinds listed in CustomizePage.MODULES may be inserted.
     */
    private static boolean isModule(String kind) {
        for (String[] m : CustomizePage.MODULES) if (m[0].equals(kind)) return true;
        return false;
    }

    /** The items of a comma list; "-1" and "" stand for none. */
    private static String[] list(String s) {
        // null, "-1" and blank input all mean no items. "a, b" gives ["a", "b"]; StringTokenizer
        // skips the empty token in "a,,b".
        if (s == null || s.equals("-1") || s.trim().length() == 0) return new String[0];
        StringTokenizer st = new StringTokenizer(s, ",");
        String[] items = new String[st.countTokens()];
        for (int i = 0; i < items.length; i++) items[i] = st.nextToken().trim();
        return items;
    }
}
