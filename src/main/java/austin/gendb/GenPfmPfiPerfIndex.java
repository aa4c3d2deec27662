package austin.gendb;

import java.util.Date;

/** A stored snapshot of the page times: a row of tpfm_pfi_perf_index. */
public class GenPfmPfiPerfIndex {

    /**
     * The snapshot number, which rows of tpfm_pfm_performance carry as their profileId.
     */
    private int index;
    private String info;
    private Date date;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
}
