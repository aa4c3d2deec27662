package austin.gendb;

import austin.context.AustinContext;

public class GenEvtAldAlertDescriptionTable extends GenTable {

    private static final GenEvtAldAlertDescriptionTable INSTANCE = new GenEvtAldAlertDescriptionTable();

    private GenEvtAldAlertDescriptionTable() {
        super("tevt_ald_alert_description", GenEvtAldAlertDescription.class);
    }

    public static GenEvtAldAlertDescriptionTable inst() {
        return INSTANCE;
    }

    /** A new id for an alert definition. */
    public static int getSequence(AustinContext ctx) throws Exception {
        // The id is drawn separately from the insert, so set it on the bean before insertAll.
        return nextId(ctx);
    }

    public static int insertAll(AustinContext ctx, GenEvtAldAlertDescription alert) throws Exception {
        return INSTANCE.insertBean(ctx, alert);
    }

    public static GenEvtAldAlertDescription getById(AustinContext ctx, int id) throws Exception {
        // Looks up by id alone, with no company check.
        return (GenEvtAldAlertDescription) INSTANCE.selectOne(ctx, "ald_arl_desc_id = ?", id);
    }

    /** The alerts a user defined in a company. */
    public static GenEvtAldAlertDescription[] getByUserCmp(AustinContext ctx, int userId, int cmpId) throws Exception {
        // Ordered by id, so definitions come in the order their ids were drawn.
        return (GenEvtAldAlertDescription[]) INSTANCE.select(ctx, "ald_user_id = ? and ald_cmp_id = ? order by ald_arl_desc_id",
            userId, cmpId);
    }

    /** The alerts of a company on a type of event, enabled or not. */
    public static GenEvtAldAlertDescription[] getByEvent(AustinContext ctx, int cmpId, String eventName) throws Exception {
        // Disabled definitions are included, so callers that raise alerts must check the enabled
        // flag.
        return (GenEvtAldAlertDescription[]) INSTANCE.select(ctx, "ald_cmp_id = ? and ald_event_name = ? order by ald_arl_desc_id",
            cmpId, eventName);
    }

    /** Sets only the enabled flag of the alert with the id of the given one. */
    public static int updateEnabled(AustinContext ctx, GenEvtAldAlertDescription alert) throws Exception {
        // Only id and enabled are read from the bean; its other fields are ignored.
        return new austin.db.Query(ctx, "update tevt_ald_alert_description set ald_enabled = ? where ald_arl_desc_id = ?",
            new Object[] {alert.getEnabled(), alert.getArlDescId()}).executeUpdate();
    }

    public static int delById(AustinContext ctx, int id) throws Exception {
        // Removes only the definition; its subscription and actionables are deleted through
        // GenEvtAdsAlertSubscriptionTable and GenEvtActActionablesTable.
        return INSTANCE.delete(ctx, "ald_arl_desc_id = ?", id);
    }
}
