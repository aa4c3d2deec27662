package austin.db;

import austin.context.AustinContext;
import austin.enum_.gen.CatalogViewEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgSpecPartTable;

import austin.util.StringUtils;

/**
 * The named queries of the pages, in one place. Each query is a static method named after what it
 * reads: {@code getXxxQ(ctx, params...)} returns the IQuery (to run with a processor, to page or to
 * count it), {@code getXxx(ctx, params...)} runs it and returns its rows as String[][], and
 * {@code delXxx}/{@code updXxx} run an update and return its count. Values are ? parameters:
 * <pre>
 * public static IQuery getUsersOfCompanyQ(AustinContext ctx, int companyId) {
 *     return q(ctx, "select scu_user_id, scu_username from tsec_scu_user where scu_company_id = ? order by 2", companyId);
 * }
 * public static String[][] getUsersOfCompany(AustinContext ctx, int companyId) throws Exception {
 *     return rows(getUsersOfCompanyQ(ctx, companyId));
 * }
 * </pre>
 * Each area adds its queries here, in a section of its own.
 */
public class QueryExec {

    protected static IQuery q(AustinContext ctx, String sql, Object... params) {
        return new Query(ctx, sql, params);
    }

    protected static String[][] rows(IQuery query) throws Exception {
        return (String[][]) query.execute(String2DProcessor.inst());
    }

    protected static int update(AustinContext ctx, String sql, Object... params) throws Exception {
        return new Query(ctx, sql, params).executeUpdate();
    }

    // specs and spec maps

    /** The specs of a company and the system specs: id, name, type, by name. */
    public static String[][] getSpecsOfCompany(AustinContext ctx, int companyId) throws Exception {
        return rows(q(ctx, "select spc_id, spc_name, spa_value from spc left join spa on (spa_spec_id = spc_id and spa_name = 'TYPE'"
            + " and spa_next_version_id = 999999999) where spc_company_id in (?, -2) order by upper(spc_name)", companyId));
    }

    /** The specs of a company and of another (-2: the system) whose spec attribute has a value: id, name, by name. */
    public static String[][] getSpecsByCompanyAndType(AustinContext ctx, int companyId, int otherCompanyId, String attrName,
                                                      String attrValue) throws Exception {
        return rows(q(ctx, "select spc_id, spc_name from spc, spa where spc_company_id in (?, ?) and spa_spec_id = spc_id"
            + " and spa_name = ? and spa_value = ? and spa_next_version_id = 999999999 order by upper(spc_name)",
            companyId, otherCompanyId, attrName, attrValue));
    }

    /**
     * The spec maps of a company written up to a version: id, name, type, catalog id (of the end
     * that is a catalog, else -1), source name, destination id, destination name, source spec id and
     * name, destination spec id and name (-1 and "" for an end that is a catalog).
     */
    public static String[][] getSpecMapList(AustinContext ctx, int companyId, int version, int nextVersion) throws Exception {
        String specSrc = "smp_type in ('FILE_SPEC_CATALOG_SPEC_MAP', 'CATALOG_SPEC_MARKET_SPEC_MAP', 'FILE_SPEC_CATALOG_MAP')";
        String specDst = "smp_type in ('FILE_SPEC_CATALOG_SPEC_MAP', 'CATALOG_SPEC_MARKET_SPEC_MAP', 'CATALOG_MARKET_SPEC_MAP')";
        return rows(q(ctx, "select smp_id, smp_name, smp_type,"
            + " case when not " + specSrc + " then smp_src_id when not " + specDst + " then smp_dst_id else -1 end,"
            + " coalesce(s.spc_name, 'Catalog ' || smp_src_id), smp_dst_id, coalesce(d.spc_name, 'Catalog ' || smp_dst_id),"
            + " case when " + specSrc + " then smp_src_id else -1 end, coalesce(s.spc_name, ''),"
            + " case when " + specDst + " then smp_dst_id else -1 end, coalesce(d.spc_name, '')"
            + " from tctg_smp_spec_map left join spc s on (" + specSrc + " and s.spc_id = smp_src_id)"
            + " left join spc d on (" + specDst + " and d.spc_id = smp_dst_id)"
            + " where smp_company_id = ? and smp_version_id <= ? and smp_version_id <= ? order by upper(smp_name)",
            companyId, version, nextVersion));
    }

    /** The specs (id, name) one of whose nodes holds a copy of the sub-spec. */
    public static String[][] getSpecsHoldingSubSpec(AustinContext ctx, int subSpecId) throws Exception {
        return rows(q(ctx, "select distinct spc_id, spc_name from spc, noa where noa_spec_id = spc_id and noa_name = 'SUB_SPEC'"
            + " and noa_value = ? and noa_next_version_id = 999999999 order by 2", "" + subSpecId));
    }

    // users, roles and their access

    /** The object groups a role is granted actions in: obg id, obg name, obg description. */
    public static String[][] getOrmByRoleId(AustinContext ctx, int roleId, int companyId) throws Exception {
        return rows(q(ctx, "select g.obg_id, g.obg_name, g.obg_description from tsec_obg_object_group g where g.obg_company_id = ? "
            + "and g.obg_id in (select cma_obg_id from tsec_cma_cap_role_object_map where cma_role_id = ?) order by g.obg_name",
            companyId, roleId));
    }

    /**
     * The roles granted actions in an object group, one row each: role id, name, the role's map to
     * the group ("&lt;role id&gt;:&lt;obg id&gt;", as ISecurityAccessHandler.hasAccessToObjectAction
     * reads it), description.
     */
    public static String[][] getOrmByObgId(AustinContext ctx, int obgId, int companyId) throws Exception {
        return rows(q(ctx, "select r.rol_role_id, r.rol_role_name, r.rol_role_id || ':' || cast(? as varchar(16)), r.rol_role_desc "
            + "from tsec_rol_role r where r.rol_company_id = ? and r.rol_role_id in (select cma_role_id from tsec_cma_cap_role_object_map "
            + "where cma_obg_id = ?) order by r.rol_role_id", obgId, companyId, obgId));
    }

    /** The attributes of a role whose names are like the pattern (ROLE_LOCALES%), by name. */
    public static IQuery getAllRoleLocalesQ(AustinContext ctx, int companyId, int roleId, String namePattern) {
        return q(ctx, "select * from tsec_rat_role_attributes where rat_company_id = ? and rat_role_id = ? and rat_name like ? "
            + "order by rat_name", companyId, roleId, namePattern);
    }

    // queues: message queues, their message types, web services and their transactions

    public static int getMessageCountForQueue(AustinContext ctx, int queueId, int companyId) throws Exception {
        return Integer.parseInt(rows(q(ctx, "select count(*) from tque_msg_message where msg_queue_id = ? and msg_company_id = ?",
            queueId, companyId))[0][0]);
    }

    public static int getTransactionCountForWbs(AustinContext ctx, int wbsId, int companyId) throws Exception {
        return Integer.parseInt(rows(q(ctx, "select count(*) from twbs_wtr_transaction where wtr_wbs_id = ? and wtr_company_id = ?",
            wbsId, companyId))[0][0]);
    }

    /** The id of the web service of the user's company with this name; none throws ArrayIndexOutOfBoundsException. */
    public static int getWbsIdForWbsName(AustinContext ctx, String name) throws Exception {
        return Integer.parseInt(rows(q(ctx, "select wbs_id from twbs_wbs_webservice where wbs_company_id = ? and wbs_name = ?",
            ctx.getCompanyId(), name))[0][0]);
    }

    /** The newest message type of a queue with a name, as rows of tque_msd_message_definition. */
    public static IQuery getMessageTypeForQueueByNameQ(AustinContext ctx, int queueId, String name, int queueId2, String name2) {
        return q(ctx, "select * from tque_msd_message_definition where msd_queue_id = ? and msd_name = ? and msd_type_id = "
            + "(select max(msd_type_id) from tque_msd_message_definition where msd_queue_id = ? and msd_name = ?)",
            queueId, name, queueId2, name2);
    }

    // alerts: the actionables (raised alerts) of the user and of the queues, by event group

    /** The queries of the alert pages run where only an AustinException may pass. */
    private static Query aq(AustinContext ctx, String sql, Object... params) {
        return new Query(ctx, sql, params);
    }

    private static final String NOT_DELETED = " and act_status <> '" + austin.enum_.gen.ActionableStatusEnum.DELETED_ENUM.db + "'";

    /** The session user's alerts of the company that are not of a queue nor deleted, by group and level, newest first. */
    public static Query getOrderedActionablesForCompanyNonQueueQ(AustinContext ctx, int companyId) {
        return aq(ctx, "select * from tevt_act_actionables where act_cmp_id = ? and act_queue_id = -1 and act_recipient_id = ?"
            + NOT_DELETED + " order by act_event_group_name, act_level, act_time_stamp desc",
            companyId, ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId());
    }

    /** The event groups of the alerts getOrderedActionablesForCompanyNonQueueQ reads, one per row. */
    public static String[][] getEventGroups(AustinContext ctx, int companyId) throws austin.error.AustinException {
        return (String[][]) aq(ctx, "select distinct act_event_group_name from tevt_act_actionables where act_cmp_id = ? and act_queue_id = -1"
            + " and act_recipient_id = ?" + NOT_DELETED + " order by 1",
            companyId, ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId()).execute(String2DProcessor.inst());
    }

    /** The actionables of a queue that are not deleted, by event group and level, newest first. */
    public static Query getOrderedActionablesForCompanyQueueQ(AustinContext ctx, int companyId, int queueId) {
        return aq(ctx, "select * from tevt_act_actionables where act_cmp_id = ? and act_queue_id = ?" + NOT_DELETED
            + " order by act_event_group_name, act_level, act_time_stamp desc", companyId, queueId);
    }

    /** The actionables of a queue as messages (rows of tevt_acm_actionable_messages), by type, newest first. */
    public static Query getOrderedActionablesForCompanyQueueExternalQ(AustinContext ctx, int companyId, int queueId) {
        return aq(ctx, "select * from tevt_acm_actionable_messages where acm_cmp_id = ? and acm_queue_id = ? and acm_status <> ?"
            + " order by acm_type, acm_time_stamp desc", companyId, queueId, austin.enum_.gen.ActionableStatusEnum.DELETED_ENUM.db);
    }

    /** The message types of the actionables of a queue that are not deleted, one per row. */
    public static String[][] getEventGroupsForQueue(AustinContext ctx, int companyId, int queueId)
            throws austin.error.AustinException {
        return (String[][]) aq(ctx, "select distinct act_event_group_name from tevt_act_actionables where act_cmp_id = ? and act_queue_id = ?"
            + NOT_DELETED + " order by 1", companyId, queueId).execute(String2DProcessor.inst());
    }

    // ---- activity log: users and the pages they visited

    private static final String USER_LIST = "select u.scu_user_id, c.cmp_company_name, u.scu_log_flag, "
        + "coalesce(u.scu_notify_email, u.scu_user_email), u.scu_notify_email from tsec_scu_user u "
        + "join tsec_cmp_company c on c.cmp_company_id = u.scu_company_id ";

    /** The ids of the users logged in now. */
    public static String[][] getLoggedinUsers(AustinContext ctx) throws Exception {
        return rows(q(ctx, "select scu_user_id from tsec_scu_user where scu_logged_in = 1"));
    }

    public static String[][] getLoggedinUsersCompany(AustinContext ctx, int companyId) throws Exception {
        return rows(q(ctx, "select scu_user_id from tsec_scu_user where scu_logged_in = 1 and scu_company_id = ?", companyId));
    }

    /**
     * Every user: id, company name, log flag, the address mails to the user go to (the notification
     * e-mail, else the e-mail), notification e-mail; by last name.
     */
    public static String[][] getAllUserOrderbyLastname(AustinContext ctx) throws Exception {
        return rows(q(ctx, USER_LIST + "order by u.scu_last_name, u.scu_first_name"));
    }

    public static String[][] getCompanyUserOrderbyLastname(AustinContext ctx, int companyId) throws Exception {
        return rows(q(ctx, USER_LIST + "where u.scu_company_id = ? order by u.scu_last_name, u.scu_first_name", companyId));
    }

    /** As getAllUserOrderbyLastname, by company name, then last name. */
    public static String[][] getAllUserOrderbyCompany(AustinContext ctx) throws Exception {
        return rows(q(ctx, USER_LIST + "order by c.cmp_company_name, u.scu_last_name"));
    }

    public static String[][] getCompanyUserOrderbyCompany(AustinContext ctx, int companyId) throws Exception {
        return rows(q(ctx, USER_LIST + "where u.scu_company_id = ? order by c.cmp_company_name, u.scu_last_name", companyId));
    }

    /** The pages a user visited with the number of visits, the most visited first. */
    public static String[][] getLogActivitySumm(AustinContext ctx, int userId) throws Exception {
        return rows(q(ctx, "select log_page_id, count(*) from tsec_log_useractivity where log_user_id = ? "
            + "group by log_page_id order by 2 desc", userId));
    }

    // ---- performance profiles (tpfm_ppr_profile, tpfm_pfm_performance)

    /**
     * The profiles of a company taking at least some milliseconds whose name is like a pattern and
     * not like another: username, name, profile id, start (epoch ms), elapsed ms; the latest first.
     */
    public static String[][] getPerfProfileList(AustinContext ctx, int companyId, int elapsedMs, String likePattern,
                                                String likePatternExclude) throws AustinException {
        try {
            return (String[][]) q(ctx, "select u.scu_username, p.ppr_name, p.ppr_profile_id, p.ppr_start, p.ppr_elapsed "
                + "from tpfm_ppr_profile p left join tsec_scu_user u on u.scu_user_id = p.ppr_user_id where p.ppr_company_id = ? "
                + "and p.ppr_elapsed >= ? and p.ppr_name like ? and p.ppr_name not like ? order by p.ppr_start desc",
                companyId, elapsedMs, likePattern, likePatternExclude).execute(new IProcessor() {
                public Object process(java.sql.ResultSet rs) throws java.sql.SQLException {
                    java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
                    while (rs.next()) {
                        rows.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3),
                            String.valueOf(rs.getTimestamp(4).getTime()), rs.getString(5)});
                    }
                    return rows.toArray(new String[0][]);
                }
            });
        } catch (Exception e) {
            throw new AustinException("cannot read the performance profiles", e);
        }
    }

    /**
     * Deletes the profiles of a company that getPerfProfileList lists for the same arguments (their
     * rows stay until purgePerfProfiles).
     */
    public static int delPerfProfiles(AustinContext ctx, int companyId, int elapsedMs, String likePattern,
                                      String likePatternExclude) throws Exception {
        return update(ctx, "delete from tpfm_ppr_profile where ppr_company_id = ? and ppr_elapsed >= ? and ppr_name like ? "
            + "and ppr_name not like ?", companyId, elapsedMs, likePattern, likePatternExclude);
    }

    /** Deletes the performance rows that belong to no profile and no snapshot. */
    public static int purgePerfProfiles(AustinContext ctx) throws Exception {
        return update(ctx, "delete from tpfm_pfm_performance where pfm_profile_id not in (select ppr_profile_id from "
            + "tpfm_ppr_profile) and pfm_profile_id not in (select pfi_index from tpfm_pfi_perf_index)");
    }

    /** The companies that have page profiles: name, code. */
    public static String[][] getPerfCmpList(AustinContext ctx) throws Exception {
        return rows(q(ctx, "select cmp_company_name, cmp_company_code from tsec_cmp_company where cmp_company_id in "
            + "(select ppr_company_id from tpfm_ppr_profile where ppr_name like 'Page::%') order by cmp_company_name"));
    }

    /** The names of the page profiles ("Page::<url>"). */
    public static String[][] getPerfPageList(AustinContext ctx) throws Exception {
        return rows(q(ctx, "select distinct ppr_name from tpfm_ppr_profile where ppr_name like 'Page::%' order by ppr_name"));
    }

    // ---- usage: the events of the event queue (tevt_evq_event_queue) counted by the usage pages

    /**
     * The events of the current company from one day to another (both included; dates as
     * yyyy-MM-dd), counted per day and type: day, company id, event type, count.
     */
    public static String[][] getBetweenDates(AustinContext ctx, String fromDate, String toDate) throws Exception {
        return rows(q(ctx, "select cast(evq_date as date), evq_company_id, evq_type, count(*) from tevt_evq_event_queue "
            + "where evq_company_id = ? and evq_date >= cast(? as date) and evq_date < dateadd(day, 1, cast(? as date)) "
            + "group by cast(evq_date as date), evq_company_id, evq_type order by 1, 3", ctx.getCompanyId(), fromDate, toDate));
    }

    /** The events of a type of a company, the latest first: type, date, message, user id, username. */
    public static String[][] getFromUsgScu(AustinContext ctx, int companyId, String eventType) throws Exception {
        return rows(q(ctx, "select e.evq_type, e.evq_date, e.evq_message, e.evq_user_id, u.scu_username from tevt_evq_event_queue e "
            + "left join tsec_scu_user u on u.scu_user_id = e.evq_user_id where e.evq_company_id = ? and e.evq_type = ? "
            + "order by e.evq_date desc", companyId, eventType));
    }

    // hierarchies, categories and their maps

    /** The current categories of a hierarchy, without the given condition on c (a category row) failing. */
    private static String categoriesOf(String condition) {
        return "select c.cat_id from tctg_cat_category c where c.cat_cat_tree_id = ? and c.cat_version_id <= ? "
            + "and c.cat_next_version_id >= ? and (" + condition + ")";
    }

    /** The condition of a category c having no children at a version (two version parameters). */
    private static final String LEAF = " and not exists (select 1 from tctg_chi_category_hierarchy h where h.chi_parent_id = c.cat_id "
        + "and h.chi_version_id <= ? and h.chi_next_version_id >= ?)";

    /** The condition of a category c whose display value (or name) is like a pattern in upper case. */
    private static final String DISPLAY_LIKE = "upper(c.cat_name) like ? or exists (select 1 from tctg_caa_category_attribute a, "
        + "tctg_cta_categ_tree_attribute t where a.caa_category_id = c.cat_id and a.caa_next_version_id = c.cat_next_version_id "
        + "and t.cta_cat_tree_id = c.cat_cat_tree_id and t.cta_name = 'DISPLAY_ATTRIBUTE' and t.cta_next_version_id = 999999999 "
        + "and a.caa_node_id = cast(t.cta_value as int) and upper(a.caa_value) like ?)";

    /** The ids of the categories of a hierarchy at a version whose display value (or name) is like the pattern (upper case). */
    public static IQuery getCategoryIdByDisplayNameQ(AustinContext ctx, int ctrId, String upperPattern, int version, int nextVersion) {
        return q(ctx, categoriesOf(DISPLAY_LIKE) + " order by 1", ctrId, version, nextVersion, upperPattern, upperPattern);
    }

    /** As getCategoryIdByDisplayNameQ, for the categories without children. */
    public static IQuery getLeafCategoryIdsByDisplayNameQ(AustinContext ctx, int ctrId, String upperPattern, int version, int nextVersion,
            int chiVersion, int chiNextVersion, int ctrId2, int companyId) {
        return q(ctx, categoriesOf(DISPLAY_LIKE) + LEAF + " and c.cat_company_id = ? order by 1", ctrId, version, nextVersion, upperPattern,
            upperPattern, chiVersion, chiNextVersion, companyId);
    }

    /** The ids of the categories of a hierarchy at a version whose system attribute is like the pattern, ignoring case. */
    public static IQuery getCategoriesBySysAttribIgnoreCaseQ(AustinContext ctx, int companyId, int ctrId, String attrib, String upperPattern,
            int version, int nextVersion) {
        return q(ctx, categoriesOf(SYS_ATTRIB_LIKE) + " and c.cat_company_id = ? order by 1", ctrId, version, nextVersion, attrib,
            upperPattern, companyId);
    }

    private static final String SYS_ATTRIB_LIKE = "exists (select 1 from tctg_caa_category_attribute a where a.caa_category_id = c.cat_id "
        + "and a.caa_next_version_id = c.cat_next_version_id and a.caa_node_id = -1 and a.caa_name = ? and upper(a.caa_value) like ?)";

    /** As getCategoriesBySysAttribIgnoreCaseQ, for the categories without children. */
    public static IQuery getLeafCategoriesBySysAttribIgnoreCaseQ(AustinContext ctx, int companyId, int ctrId, String attrib,
            String upperPattern, int version, int nextVersion, int chiVersion, int chiNextVersion, int ctrId2, int companyId2) {
        return q(ctx, categoriesOf(SYS_ATTRIB_LIKE) + LEAF + " and c.cat_company_id = ? order by 1", ctrId, version, nextVersion, attrib,
            upperPattern, chiVersion, chiNextVersion, companyId);
    }

    /**
     * The categories below a category of a hierarchy at a version, once each with a parent it is
     * found below: parent id, category id. The first four values are those of the links below the first
     * level, the last five those of the first level.
     */
    public static String[][] getChiBelowCatId(AustinContext ctx, int companyId, int ctrId, int version, int nextVersion, int companyId2,
            int ctrId2, int categoryId, int version2, int nextVersion2) throws Exception {
        return rows(q(ctx, "with recursive below(parent_id, child_id) as (select chi_parent_id, chi_child_id from tctg_chi_category_hierarchy "
            + "where chi_company_id = ? and chi_cat_tree_id = ? and chi_parent_id = ? and chi_version_id <= ? and chi_next_version_id >= ? "
            + "union all select h.chi_parent_id, h.chi_child_id from tctg_chi_category_hierarchy h, below b where h.chi_parent_id = b.child_id "
            + "and h.chi_company_id = ? and h.chi_cat_tree_id = ? and h.chi_version_id <= ? and h.chi_next_version_id >= ?) "
            + "select min(parent_id), child_id from below group by child_id", companyId2, ctrId2, categoryId, version2, nextVersion2, companyId, ctrId,
            version, nextVersion));
    }

    /** The pairs of hierarchies of a company with a map between them at a version: source id, destination id. */
    public static String[][] getCcmByCompany(AustinContext ctx, int companyId, int version, int nextVersion) throws Exception {
        return rows(q(ctx, "select distinct ccm_src_ctr_id, ccm_dst_ctr_id from tctg_ccm_category_category_map where ccm_company_id = ? "
            + "and ccm_version_id <= ? and ccm_next_version_id >= ? order by 1, 2", companyId, version, nextVersion));
    }

    /** Puts the items of a category into another category (those it does not hold yet), in their catalogs' open versions. */
    public static int addItemsOfCategoryToCategory(AustinContext ctx, int srcCategoryId, int dstCategoryId) throws Exception {
        return update(ctx, "insert into tctg_icm_item_category_map (icm_company_id, icm_catalog_id, icm_item_id, icm_category_tree_id, "
            + "icm_category_id, icm_version_id, icm_next_version_id) select distinct s.icm_company_id, s.icm_catalog_id, s.icm_item_id, "
            + "d.cat_cat_tree_id, d.cat_id, (select max(ver_id) from tctg_ver_version where ver_container_type = 'CATALOG' "
            + "and ver_container_id = s.icm_catalog_id), 999999999 from tctg_icm_item_category_map s, tctg_cat_category d "
            + "where s.icm_category_id = ? and s.icm_next_version_id = 999999999 and d.cat_id = ? and d.cat_next_version_id = 999999999 "
            + "and not exists (select 1 from tctg_icm_item_category_map x where x.icm_item_id = s.icm_item_id "
            + "and x.icm_catalog_id = s.icm_catalog_id and x.icm_category_id = d.cat_id and x.icm_next_version_id = 999999999)",
            srcCategoryId, dstCategoryId);
    }

    /** The names of the catalogs whose hierarchies a hierarchy is among. */
    public static String[][] getCatalogNamesOfTree(AustinContext ctx, int ctrId) throws Exception {
        return rows(q(ctx, "select ctg_name from tctg_ctg_catalog, tctg_coa_container_attribute where coa_container_id = ctg_id "
            + "and coa_name = 'CATEGORY_TREE_IDS' and coa_value = ? order by 1", "" + ctrId));
    }

    /** The names of the categorization maps putting entries into a hierarchy. */
    public static String[][] getCategorizationMapNamesOfTree(AustinContext ctx, int ctrId) throws Exception {
        return rows(q(ctx, "select ctm_categmap_name from tctg_ctm_categorization_map where ctm_cattree_id = ? order by 1", ctrId));
    }

    /** Deletes the categories of the rules of a categorization map. */
    public static int delCmCategoriesByCategmapId(AustinContext ctx, int ctmId, int companyId) throws Exception {
        return update(ctx, "delete from tctg_cmc_categmap_categories where cmc_company_id = ? and cmc_detail_id in (select cmd_detail_id "
            + "from tctg_cmd_categmap_detail where cmd_categmap_id = ?)", companyId, ctmId);
    }

    /**
     * The hierarchies of a company (-2: the system ones) the user may list: id, company id, name,
     * type, object group id; all of them for an administrator, else those in the object groups
     * given (comma-separated ids).
     */
    public static String[][] getHierarchiesAccessible(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin)
            throws Exception {
        String groups = objectGroupIds.matches("-?\\d+(\\s*,\\s*-?\\d+)*") ? objectGroupIds : "-1";
        return rows(q(ctx, "select ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id from tctg_ctr_category_tree "
            + "where ctr_company_id = ?" + (isAdmin ? "" : " and ctr_object_group_id in (" + groups + ")") + " order by upper(ctr_name)",
            companyId));
    }

    /** The member nodes of an attribute collection in a spec: node id. */
    public static String[][] getAttrGroupMembersOfSpec(AustinContext ctx, int attrGroupId, int specId) throws Exception {
        return rows(q(ctx, "select agd_node_id from agd where agd_attr_group_id = ? and agd_spec_id = ?", attrGroupId, specId));
    }

    /**
     * The attribute collections of a company (and the system's): how a node is included in each (L:
     * listed, D: by a dynamic selection, R: with its whole spec; null when it is not), name, id.
     */
    public static IQuery getAttrGroupDataSourceQ(AustinContext ctx, int specId, int nodeId, int version, int nextVersion, int companyId,
            int companyId2) {
        return q(ctx, "select (select max(a.agn_included) from tctg_agn_attr_group_node a where a.agn_attr_group_id = g.atg_id "
            + "and a.agn_spec_id = ? and (a.agn_node_id = ? or a.agn_included = 'R') and a.agn_included <> 'N' "
            + "and a.agn_version_id <= ? and a.agn_next_version_id >= ? and not exists (select 1 from tctg_agn_attr_group_node x "
            + "where x.agn_attr_group_id = g.atg_id and x.agn_node_id = ? and x.agn_included = 'N' "
            + "and x.agn_next_version_id = 999999999)) agn_included, g.atg_name, g.atg_id from tctg_atg_attr_group g "
            + "where g.atg_company_id in (?, ?, -2)", specId, nodeId, version, nextVersion, nodeId, companyId, companyId2);
    }

    /** The categories holding items of a catalog at a version (of those meeting a selection rule on itm, "" for all): category id. */
    public static String[][] getCategoryIdsWithItems(AustinContext ctx, int catalogId, int version, String selectionRule) throws Exception {
        return rows(q(ctx, "select distinct icm_category_id from tctg_icm_item_category_map where icm_catalog_id = ? "
            + "and icm_version_id <= ? and icm_next_version_id >= ?" + (StringUtils.isEmpty(selectionRule) ? ""
            : " and exists (select 1 from tctg_itm_item itm where itm.itm_id = icm_item_id and itm.itm_container_id = icm_catalog_id "
            + "and itm.itm_version_id <= ? and itm.itm_next_version_id >= ? and (" + selectionRule + "))"),
            StringUtils.isEmpty(selectionRule) ? new Object[] {catalogId, version, version} : new Object[] {catalogId, version, version, version, version}));
    }

    // access control groups, container access privileges, views and their tabs

    /**
     * The objects of the kinds kept in an object group: kind ("catalogs", "hierarchies", "documents",
     * "workflows", "collaboration areas"), count.
     */
    public static String[][] getObjectsOfObjectGroup(AustinContext ctx, int obgId) throws Exception {
        return rows(q(ctx, "select 'catalogs', count(*) from tctg_ctg_catalog where ctg_object_group_id = ? union all "
            + "select 'hierarchies', count(*) from tctg_ctr_category_tree where ctr_object_group_id = ? union all "
            + "select 'documents', count(*) from tdoc_doc_document where doc_object_group_id = ? union all "
            + "select 'workflows', count(*) from twfl_wfd_workflow_def where wfd_object_group_id = ? union all "
            + "select 'collaboration areas', count(*) from twfl_coa_collaboration_area where coa_object_group_id = ?",
            obgId, obgId, obgId, obgId, obgId));
    }

    /** Deletes an object group with the grants of the roles in it and its object types. */
    public static int delObjectGroup(AustinContext ctx, int obgId) throws Exception {
        update(ctx, "delete from tsec_cma_cap_role_object_map where cma_obg_id = ?", obgId);
        update(ctx, "delete from tsec_ogt_obg_object_type where ogt_obg_id = ?", obgId);
        return update(ctx, "delete from tsec_obg_object_group where obg_id = ?", obgId);
    }

    /** Deletes a view of a container with its attribute collections, its tabs and the users' choices of it. */
    public static int delCtgView(AustinContext ctx, int viewId) throws Exception {
        austin.gendb.GenSecCvaCtgViewAttrGroupTable.deleteByViewType(ctx, viewId, null);
        austin.gendb.GenCtgEtpEntryTabbedPaneTable.deleteByView(ctx, viewId, -1);
        update(ctx, "delete from tsec_cdu_default_view_user where cdu_view_id = ?", viewId);
        return update(ctx, "delete from tsec_cvi_ctg_view where cvi_view_id = ?", viewId);
    }

    // catalogs and items

    /** The catalogs of a company the user may list (in the object groups given, comma-separated, or all for an administrator): company id, id, name, spec id, object group id. */
    public static String[][] getCatalogsAccessible(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin) throws Exception {
        String groups = objectGroupIds.matches("-?\\d+(\\s*,\\s*-?\\d+)*") ? objectGroupIds : "-1";
        return rows(q(ctx, "select ctg_company_id, ctg_id, ctg_name, ctg_spec_id, ctg_object_group_id from tctg_ctg_catalog where ctg_company_id = ?"
            + (isAdmin ? "" : " and ctg_object_group_id in (" + groups + ")") + " order by upper(ctg_name)", companyId));
    }

    /** The number of items of a catalog written at or before a version and valid at nextVersion. */
    public static String[][] getItemCountInCtgVer(AustinContext ctx, int companyId, int catalogId, int version, int nextVersion) throws Exception {
        return rows(q(ctx, "select count(*) from tctg_itm_item where itm_company_id = ? and itm_container_id = ? and itm_version_id <= ?"
            + " and itm_next_version_id >= ?", companyId, catalogId, version, nextVersion));
    }

    private static final String ICM_AT = " from tctg_icm_item_category_map where icm_company_id = ? and icm_catalog_id = ? and icm_category_tree_id = ?"
        + " and icm_version_id <= ? and icm_next_version_id >= ?";

    /** The number of items of a catalog in categories of one of its hierarchies, at a version. */
    public static String[][] getItemCountInCtgCtrVer(AustinContext ctx, int companyId, int catalogId, int treeId, int version, int nextVersion)
            throws Exception {
        return rows(q(ctx, "select count(distinct icm_item_id)" + ICM_AT, companyId, catalogId, treeId, version, nextVersion));
    }

    /** The number of categories of a hierarchy holding items of a catalog, at a version. */
    public static String[][] getCategoryCountInCtgCtrVer(AustinContext ctx, int companyId, int catalogId, int treeId, int version,
            int nextVersion) throws Exception {
        return rows(q(ctx, "select count(distinct icm_category_id)" + ICM_AT, companyId, catalogId, treeId, version, nextVersion));
    }

    /** The hierarchies of a company of either of two kinds (CategoryTreeTypeEnum db values), by name. */
    public static IQuery getCategoryTreesByTypeQ(AustinContext ctx, int companyId, String type1, String type2) {
        return q(ctx, "select * from tctg_ctr_category_tree where ctr_company_id = ? and ctr_type in (?, ?) order by upper(ctr_name)",
            companyId, type1, type2);
    }

    /** The saved windows of a user's left pane, those heading its chain of windows first (the last two values name the user again). */
    public static IQuery getLeftNavWindowsQ(AustinContext ctx, int companyId, int userId, int companyId2, int userId2) {
        return q(ctx, "select w.* from tper_lft_leftnav w where w.lft_company_id = ? and w.lft_user_id = ? order by case when exists"
            + " (select 1 from tper_lft_leftnav p where p.lft_company_id = ? and p.lft_user_id = ? and p.lft_window_id = w.lft_window_prev)"
            + " then 1 else 0 end, w.lft_window_id", companyId, userId, companyId2, userId2);
    }

    /** Deletes the links (bookmarks) of a company whose URL is like the pattern. */
    public static int deleteBookmarkForCatalog(AustinContext ctx, int companyId, String likePattern) throws Exception {
        return update(ctx, "delete from tsec_lnk_mylinks where lnk_company_id = ? and lnk_link like ?", companyId, likePattern);
    }

    /**
     * The attributes a view of a catalog (or hierarchy) shows on a kind of screen (CatalogViewEnum
     * number), those of its attribute collections in its container's spec, whose name contains a
     * text (escaped for an SQL like, see StringUtils.escapeSqlSearch): the tab showing the
     * attribute's collection ("" if none does), the attribute's name and the path of its parent.
     */
    public static IQuery viewNodeSearchQ(AustinContext ctx, int viewId, int viewType, String escapedText) {
        return q(ctx, "select distinct coalesce((select min(t.etp_tab_name) from tctg_etp_entry_tabbed_pane t, tctg_tpa_tabbed_pane_attr p"
            + " where t.etp_view_id = v.cvi_view_id and t.etp_sub_view_id = ? and p.tpa_tab_id = t.etp_tab_id"
            + " and p.tpa_attr_group_id = a.cva_attr_group_id), ''), regexp_replace(n.nod_name, '^.*/', ''),"
            + " regexp_replace(n.nod_name, '/[^/]*$', '') from tsec_cvi_ctg_view v, tsec_cva_ctg_view_attr_group a, agd g, tctg_nod_node n"
            + " where v.cvi_view_id = ? and a.cva_view_id = v.cvi_view_id and a.cva_view_type = ? and g.agd_attr_group_id = a.cva_attr_group_id"
            + " and g.agd_spec_id = case when v.cvi_object_type in ('CTG', 'CATALOG')"
            + " then (select ctg_spec_id from tctg_ctg_catalog where ctg_id = v.cvi_object_id)"
            + " else (select ctr_spec_id from tctg_ctr_category_tree where ctr_id = v.cvi_object_id) end"
            + " and n.nod_id = g.agd_node_id and n.nod_spec_id = g.agd_spec_id and n.nod_next_version_id = 999999999 and n.nod_name like '%/%'"
            + " and upper(regexp_replace(n.nod_name, '^.*/', '')) like upper('%' || ? || '%') order by 1, 3, 2", viewType, viewId,
            CatalogViewEnum.getEnumFromIntValue(viewType).db, escapedText);
    }

    // scheduler

    /** The database's current time, as yyyy-MM-dd HH:mm:ss (one row, one column). */
    public static String[][] getCurrentDbTime(AustinContext ctx) throws Exception {
        return rows(q(ctx, "select to_char(current_timestamp, 'YYYY-MM-DD HH24:MI:SS') from dual"));
    }

    // lookup tables and selections

    /**
     * The saved selections of a company that are visible or hidden (SelectionTypeEnum db value), by
     * name: catalog id, catalog version (999999999: selections are of the latest), name, id, type,
     * catalog name, object group name, hierarchy id, object group id, catalog object group id.
     */
    public static String[][] getSelectionsFullInfoByCompanyHiddenOrderByName(AustinContext ctx, int companyId, String hidden)
            throws Exception {
        return rows(q(ctx, "select sel_catalog_id, 999999999, sel_name, sel_selection_id, sel_type, ctg_name, obg_name, sel_category_tree_id,"
            + " sel_object_group_id, ctg_object_group_id from tctg_sel_selection join tctg_ctg_catalog on ctg_id = sel_catalog_id"
            + " left join tsec_obg_object_group on obg_id = sel_object_group_id where sel_company_id = ? and sel_hidden = ?"
            + " order by upper(sel_name)", companyId, hidden));
    }

    /** The lookup tables of a company (catalogs with a LOOKUP_TABLE_TYPE), by name: id. */
    public static int[] getLookupTableIds(AustinContext ctx, int companyId) throws Exception {
        return (int[]) q(ctx, "select ctg_id from tctg_ctg_catalog where ctg_company_id = ? and exists (select 1 from"
            + " tctg_coa_container_attribute where coa_container_id = ctg_id and coa_name = 'LOOKUP_TABLE_TYPE') order by upper(ctg_name)",
            companyId).execute(Int1DProcessor.inst());
    }

    /** The items (of a selection rule on itm, "" for all) of a catalog at a version in a category: item id, primary key. */
    public static String[][] getItemsOfCategory(AustinContext ctx, int catalogId, int version, int categoryId, String selectionRule)
            throws Exception {
        return rows(q(ctx, "select itm.itm_id, itm.itm_primary_key from tctg_itm_item itm, tctg_icm_item_category_map m "
            + "where itm.itm_container_id = ? and itm.itm_version_id <= ? and itm.itm_next_version_id >= ? and m.icm_item_id = itm.itm_id "
            + "and m.icm_catalog_id = itm.itm_container_id and m.icm_category_id = ? and m.icm_version_id <= ? and m.icm_next_version_id >= ?"
            + (StringUtils.isEmpty(selectionRule) ? "" : " and (" + selectionRule + ")") + " order by upper(itm.itm_primary_key)",
            catalogId, version, version, categoryId, version, version));
    }

    /** The items (of a selection rule on itm) of a catalog at a version in no category of a hierarchy: item id, primary key. */
    public static String[][] getItemsOutsideTree(AustinContext ctx, int catalogId, int version, int ctrId, String selectionRule)
            throws Exception {
        return rows(q(ctx, "select itm.itm_id, itm.itm_primary_key from tctg_itm_item itm where itm.itm_container_id = ? "
            + "and itm.itm_version_id <= ? and itm.itm_next_version_id >= ? and not exists (select 1 from tctg_icm_item_category_map m "
            + "where m.icm_item_id = itm.itm_id and m.icm_catalog_id = itm.itm_container_id and m.icm_category_tree_id = ? "
            + "and m.icm_version_id <= ? and m.icm_next_version_id >= ?)"
            + (StringUtils.isEmpty(selectionRule) ? "" : " and (" + selectionRule + ")") + " order by upper(itm.itm_primary_key)",
            catalogId, version, version, ctrId, version, version));
    }

    // imports

    /** The names of the feeds of a company reading a data source, by name. */
    public static String[][] getFeedsUsingDataSrc(AustinContext ctx, int companyId, int dataSourceId) throws Exception {
        return rows(q(ctx, "select fee_name from tctg_fee_feed where fee_company_id = ? and fee_data_src_id = ? order by upper(fee_name)",
            companyId, dataSourceId));
    }

    // inheritance

    /**
     * The condition of a rule (inr) holding a node in its attribute collection, itself or as a copy (in
     * a spec holding a sub-spec of the collection): the node's id and the versions of the rule, the
     * member and the node, two each.
     */
    private static final String INR_HOLDS_NODE = "inr_version_id <= ? and inr_next_version_id >= ? and exists (select 1 from agd, nod m, nod n "
        + "where agd_attr_group_id = inr_attr_group_id and m.nod_id = agd_node_id and n.nod_id = ? and (m.nod_id = n.nod_id "
        + "or n.nod_name like '%/' || m.nod_name) and m.nod_version_id <= ? and m.nod_next_version_id >= ? and n.nod_version_id <= ? "
        + "and n.nod_next_version_id >= ?)";

    /** The ids of the rules of a catalog or a hierarchy (-1: none) whose entries may inherit a node's values, at versions. */
    public static IQuery getInhRuleIdsByNodeIdQ(AustinContext ctx, int nodeId, int catalogId, int ctrId, int version, int nextVersion,
            int memberVersion, int memberNextVersion, int nodeVersion, int nodeNextVersion) {
        return q(ctx, "select inr_id from tctg_inr_inheritance_rule where inr_container_id in (?, ?) and " + INR_HOLDS_NODE + " order by 1",
            catalogId, ctrId, version, nextVersion, nodeId, memberVersion, memberNextVersion, nodeVersion, nodeNextVersion);
    }

    /** The current rules one of whose paths goes through a container, holding a node: the id, container id and type of each. */
    public static String[][] getInhRulesByPathNode(AustinContext ctx, int containerId, int nodeId) throws Exception {
        return rows(q(ctx, "select inr_id, inr_container_id, inr_container_type from tctg_inr_inheritance_rule where exists (select 1 "
            + "from tctg_inp_inheritance_path where inp_rule_id = inr_id and inp_container_id = ? and inp_next_version_id = 999999999) and "
            + INR_HOLDS_NODE, containerId, GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT, nodeId, GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT));
    }

    /** The paths of a rule at a version, in order: sequence, container id, container type, container name. */
    public static String[][] getInhRulePaths(AustinContext ctx, int ruleId, int version) throws Exception {
        return rows(q(ctx, "select inp_seq, inp_container_id, inp_container_type, coalesce(ctg_name, ctr_name) from tctg_inp_inheritance_path "
            + "left join tctg_ctg_catalog on ctg_id = inp_container_id left join tctg_ctr_category_tree on ctr_id = inp_container_id "
            + "where inp_rule_id = ? and inp_version_id <= ? and inp_next_version_id >= ? order by 1", ruleId, version, version));
    }

    /** The catalogs and hierarchies of a company: container type, id, name, by name. */
    public static String[][] getContainersOfCompany(AustinContext ctx, int companyId) throws Exception {
        return rows(q(ctx, "select 'CATALOG', ctg_id, ctg_name from tctg_ctg_catalog where ctg_company_id = ? union all "
            + "select 'CATEGORY_TREE', ctr_id, ctr_name from tctg_ctr_category_tree where ctr_company_id = ? order by 3", companyId, companyId));
    }

    /** The current items of a catalog (but one item) whose value of a node is the given one: item id, primary key. */
    public static String[][] getItemsByNodeValue(AustinContext ctx, int catalogId, int nodeId, String value, int exceptItemId) throws Exception {
        return rows(q(ctx, "select distinct itm_id, itm_primary_key from tctg_itm_item, tctg_ita_item_attributes "
            + "where ita_catalog_id = ? and ita_node_id = ? and ita_value = ? and ita_next_version_id = 999999999 and itm_container_id = "
            + "ita_catalog_id and itm_id = ita_item_id and itm_id <> ? and itm_next_version_id = 999999999 order by 2",
            catalogId, nodeId, value, exceptItemId));
    }

    // item sets: the differences between versions of a catalog

    /** The items of a catalog at a version: id, version their row was written in, primary key; by primary key. */
    public static String[][] getItemRowsAtVersion(AustinContext ctx, int catalogId, int version) throws Exception {
        return rows(q(ctx, "select itm_id, itm_version_id, itm_primary_key from tctg_itm_item where itm_container_id = ? and itm_version_id <= ?"
            + " and itm_next_version_id >= ? order by itm_primary_key, itm_id", catalogId, version, version));
    }

    // the left pane's explorers: the items of a category, the users of the organizations of organization hierarchies

    /** The number of current items of any catalog in a category. */
    public static String[][] getCurrentItemCountOfCategory(AustinContext ctx, int categoryId) throws Exception {
        return rows(q(ctx, "select count(*) from tctg_icm_item_category_map where icm_category_id = ? and icm_next_version_id = 999999999",
            categoryId));
    }

    /** The users of an organization: id, username, enabled (1 or 0); by username. */
    public static String[][] getUsersOfOrganization(AustinContext ctx, int orgId) throws Exception {
        return rows(q(ctx, "select scu_user_id, scu_username, scu_enabled from tsec_scu_user, tsec_uom_user_org_map where uom_org_id = ? "
            + "and uom_user_id = scu_user_id order by upper(scu_username)", orgId));
    }

    /** The users of a company in no organization of an organization hierarchy: id, username, enabled; by username. */
    public static String[][] getUsersOutsideOrgTree(AustinContext ctx, int companyId, int orgTreeId) throws Exception {
        return rows(q(ctx, "select scu_user_id, scu_username, scu_enabled from tsec_scu_user where scu_company_id = ? and not exists "
            + "(select 1 from tsec_uom_user_org_map where uom_user_id = scu_user_id and uom_org_tree_id = ?) order by upper(scu_username)",
            companyId, orgTreeId));
    }

    /** The organizations a user belongs to: hierarchy id, hierarchy name, organization id, organization name. */
    public static String[][] getOrganizationsOfUser(AustinContext ctx, int userId) throws Exception {
        return rows(q(ctx, "select uom_org_tree_id, ctr_name, uom_org_id, cat_name from tsec_uom_user_org_map, tctg_ctr_category_tree, "
            + "tctg_cat_category where uom_user_id = ? and ctr_id = uom_org_tree_id and cat_id = uom_org_id "
            + "and cat_next_version_id = 999999999 order by 2, 4", userId));
    }

    /** Puts a user into an organization of an organization hierarchy (if not there yet). */
    public static int addUserToOrganization(AustinContext ctx, int companyId, int userId, int orgTreeId, int orgId) throws Exception {
        return update(ctx, "insert into tsec_uom_user_org_map (uom_company_id, uom_user_id, uom_org_tree_id, uom_org_id) select ?, ?, ?, ? "
            + "from dual where not exists (select 1 from tsec_uom_user_org_map where uom_user_id = ? and uom_org_id = ?)",
            companyId, userId, orgTreeId, orgId, userId, orgId);
    }

    /** Takes a user out of an organization. */
    public static int removeUserFromOrganization(AustinContext ctx, int userId, int orgId) throws Exception {
        return update(ctx, "delete from tsec_uom_user_org_map where uom_user_id = ? and uom_org_id = ?", userId, orgId);
    }
}
