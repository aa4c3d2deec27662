/*
 * Keeps the chosen group ids and distribution ids apart; their getters turn an unset list into
 * empty text.
 */
package austin.austinBeans;

/** The distribution groups and distributions chosen (ids joined by '|'). */
public class DistributionGroupBean extends AustinBean {

    private String distGrps;
    private String dists;

    public void setChosen(String distGrps, String dists) {
        this.distGrps = distGrps;
        this.dists = dists;
        set(distGrps + ";" + dists);
    }

    public String getDistGrpsString() {
        return distGrps == null ? "" : distGrps;
    }

    public String getDistsString() {
        return dists == null ? "" : dists;
    }

    /**
     * Both lists are reset along with the base value and name, so the getters return empty text
     * again.
     */
    public void clear() {
        super.clear();
        distGrps = null;
        dists = null;
    }
}
