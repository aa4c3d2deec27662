/*
 * Static access to tevt_ads_alert_subscription through the shared INSTANCE. A subscription is
 * stored, read and removed by the pair of alert definition id and company.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenEvtAdsAlertSubscriptionTable extends GenTable {

    private static final GenEvtAdsAlertSubscriptionTable INSTANCE = new GenEvtAdsAlertSubscriptionTable();

    private GenEvtAdsAlertSubscriptionTable() {
        super("tevt_ads_alert_subscription", GenEvtAdsAlertSubscription.class);
    }

    public static GenEvtAdsAlertSubscriptionTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenEvtAdsAlertSubscription subscription) throws Exception {
        return INSTANCE.insertBean(ctx, subscription);
    }

    public static GenEvtAdsAlertSubscription getById(AustinContext ctx, int descId, int cmpId) throws Exception {
        // The key is the pair: the same descId in another company is a different row, so both
        // values are needed to find it.
        return (GenEvtAdsAlertSubscription) INSTANCE.selectOne(ctx, "ads_desc_id = ? and ads_cmp_id = ?", descId, cmpId);
    }

    public static int delById(AustinContext ctx, int descId, int cmpId) throws Exception {
        // Removes the subscription for the pair, leaving the alert definition's own row in
        // tevt_ald_alert_description untouched.
        return INSTANCE.delete(ctx, "ads_desc_id = ? and ads_cmp_id = ?", descId, cmpId);
    }
}
