package trigo_perf.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.db.String2DProcessor;
import austin.enum_.gen.PerfLogEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Statistics of the stored page profiles (tpfm_ppr_profile): of one page or of all pages, of one
 * company or all, of one user or all, between two dates or over all time (null for "all").
 */
public class PerfLogAnalyzer {

    /** Count, min, max and average elapsed ms (keys: PerfLogEnum db names), or null if no profile matches. */
    public static HashMap getStatistics(AustinContext ctx, String profileName, String companyCode, String username,
                                        Date from, Date to) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String where = where(profileName, companyCode, username, from, to, params);
        // An aggregate without group by returns exactly one row. Count "0" means no match, where
        // min, max and avg would be empty.
        String[] r = ((String[][]) new Query(ctx, "select count(*), min(ppr_elapsed), max(ppr_elapsed), avg(ppr_elapsed) "
            + "from tpfm_ppr_profile p " + where, params.toArray()).execute(String2DProcessor.inst()))[0];
        if ("0".equals(r[0])) return null;
        HashMap stats = new HashMap();
        stats.put(PerfLogEnum.COUNT_ENUM.db, r[0]);
        stats.put(PerfLogEnum.MIN_ELAPSED_TIME_ENUM.db, r[1]);
        stats.put(PerfLogEnum.MAX_ELAPSED_TIME_ENUM.db, r[2]);
        // Rounded half up to whole ms, e.g. 1234.5 becomes 1235.
        stats.put(PerfLogEnum.AVG_ELAPSED_TIME_ENUM.db, String.valueOf(Math.round(Double.parseDouble(r[3]))));
        return stats;
    }

    /**
     * How many of the matching profiles took a time in each of numIntervals equal intervals from
     * minMillis to maxMillis; only the latest maxProfiles profiles count (-1: all).
     */
    public static int[] getFrequencies(AustinContext ctx, String profileName, String companyCode, String username, Date from,
                                       Date to, int minMillis, int maxMillis, int numIntervals, int maxProfiles) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String where = where(profileName, companyCode, username, from, to, params);
        String sql = "select ppr_elapsed from tpfm_ppr_profile p " + where + " order by ppr_start desc";
        // With the descending order, this keeps only the newest maxProfiles profiles.
        if (maxProfiles >= 0) sql += " fetch first " + maxProfiles + " rows only";
        int[] elapsed = (int[]) new Query(ctx, sql, params.toArray()).execute(Int1DProcessor.inst());
        int[] freqs = new int[numIntervals];
        // Example: 0..1000 ms in 4 intervals gives width 250, and 600 ms counts in interval 2.
        // Times outside [minMillis, maxMillis) are skipped. Math.min keeps rounding from indexing
        // past the last interval.
        double width = (double) (maxMillis - minMillis) / numIntervals;
        for (int e : elapsed) {
            if (e < minMillis || e >= maxMillis) continue;
            freqs[Math.min(numIntervals - 1, (int) ((e - minMillis) / width))]++;
        }
        return freqs;
    }

    /** The page profiles matching the criteria that are given. */
    private static String where(String profileName, String companyCode, String username, Date from, Date to,
                                List<Object> params) {
        // Only page profiles count, so a profileName that doesn't begin with "Page::" matches
        // nothing.
        StringBuffer w = new StringBuffer("where ppr_name like 'Page::%'");
        if (profileName != null && profileName.length() > 0) {
            w.append(" and ppr_name = ?");
            params.add(profileName);
        }
        if (companyCode != null && companyCode.length() > 0) {
            // Each criterion appends its placeholder and its value in the same order, keeping them
            // aligned.
            w.append(" and ppr_company_id = (select cmp_company_id from tsec_cmp_company where cmp_company_code = ?)");
            params.add(companyCode);
        }
        if (username != null && username.length() > 0) {
            w.append(" and ppr_user_id in (select scu_user_id from tsec_scu_user where scu_username = ?)");
            params.add(username);
        }
        if (from != null) {
            w.append(" and ppr_start >= ?");
            params.add(from);
        }
        if (to != null) {
            // from is inclusive, to exclusive.
            w.append(" and ppr_start < ?");
            params.add(to);
        }
        return w.toString();
    }
}
