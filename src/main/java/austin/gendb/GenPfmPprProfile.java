/*
 * Row bean for one stored profile. It holds its id, the company and user it belongs to, its name,
 * when it started and how long it took, with accessors for the table helper to fill and read.
 */
package austin.gendb;

import java.util.Date;

/** The profile of one request or run (trigo_perf.common.PerfLog): a row of tpfm_ppr_profile. */
public class GenPfmPprProfile {

    private int profileId;
    private int companyId;
    private int userId;
    private String name;
    /**
     * The start time has a getter but no setter here.
     */
    private Date start;
    private long elapsed;

    public void setProfileId(int profileId) { this.profileId = profileId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Date getStart() { return start; }
    public long getElapsed() { return elapsed; }
    public void setElapsed(long elapsed) { this.elapsed = elapsed; }
}
