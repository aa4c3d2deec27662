package austin.gendb;

import austin.context.AustinContext;
import austin.enum_.gen.SortingOrderEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.security.interfaces.IUserSettingMgr;
import austin.util.StringUtils;

/**
 * Reads and writes tper_ucs_user_console_setting, where a row is found by company, user and page.
 */
public class GenPerUcsUserConsoleSettingTable extends GenTable {

    private static final GenPerUcsUserConsoleSettingTable INSTANCE = new GenPerUcsUserConsoleSettingTable();

    private GenPerUcsUserConsoleSettingTable() {
        super("tper_ucs_user_console_setting", GenPerUcsUserConsoleSetting.class);
    }

    public static GenPerUcsUserConsoleSettingTable inst() {
        return INSTANCE;
    }

    /**
     * The user's settings of a page's table; a user who has none yet gets them made, with the
     * rows per page of his settings (20 when unset), no sort and no hidden column. Texts are never
     * null.
     */
    public static GenPerUcsUserConsoleSetting getUserConsoleSetting(AustinContext ctx, int companyId, int userId, String pageId)
            throws Exception {
        GenPerUcsUserConsoleSetting s = (GenPerUcsUserConsoleSetting) INSTANCE.selectOne(ctx,
            "ucs_company_id = ? and ucs_user_id = ? and ucs_page_id = ?", companyId, userId, pageId);
        if (s == null) {
            // The cast needs the security context to be an IUserSettingMgr; otherwise it throws
            // ClassCastException.
            int rows = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(
                UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, "DEFAULT_INSTANCE"), 20);
            // The sort text is an empty column name, a '|', then the ascending order value.
            s = new GenPerUcsUserConsoleSetting(companyId, userId, pageId, rows, "|" + SortingOrderEnum.ASCENDING_ENUM.db, "");
            // The new row is stored at once, so the next call finds it and doesn't make another.
            INSTANCE.insertBean(ctx, s);
        }
        // an empty text reads back as null in Oracle mode
        if (s.getSortData() == null) s.setSortData("");
        if (s.getHideColumns() == null) s.setHideColumns("");
        return s;
    }

    /**
     * Rows are matched by company, user and page, the same key the read uses.
     */
    public static int updateUserConsoleSetting(AustinContext ctx, GenPerUcsUserConsoleSetting s) throws Exception {
        return INSTANCE.updateBean(ctx, s, "ucs_company_id = ? and ucs_user_id = ? and ucs_page_id = ?", s.getCompanyId(),
            s.getUserId(), s.getPageId());
    }
}
