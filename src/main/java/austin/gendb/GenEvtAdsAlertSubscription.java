package austin.gendb;

/** Who an alert goes to: user ids, distribution groups and distributions, each list joined by '|' (an empty list reads as "", which the database keeps as null): a row of tevt_ads_alert_subscription. */
public class GenEvtAdsAlertSubscription {

    /**
     * Id of the alert definition this subscription belongs to; together with cmpId it keys the
     * row.
     */
    private int descId;
    /**
     * User ids joined by '|', for example users 3 and 7 as "3|7"; null reads back as "".
     */
    private String userIdList;
    private int cmpId;
    private String distGrps;
    private String dists;

    public GenEvtAdsAlertSubscription() {
    }

    public GenEvtAdsAlertSubscription(int descId, String userIdList, int cmpId, String distGrps, String dists) {
        this.descId = descId;
        this.userIdList = userIdList;
        this.cmpId = cmpId;
        this.distGrps = distGrps;
        this.dists = dists;
    }

    /**
     * Gives "" for null so callers can split the list without a null check.
     */
    public String getUserIdList() { return userIdList == null ? "" : userIdList; }
    public int getCmpId() { return cmpId; }
    public void setCmpId(int cmpId) { this.cmpId = cmpId; }
    public String getDistGrps() { return distGrps == null ? "" : distGrps; }
    public String getDists() { return dists == null ? "" : dists; }
}
