/*
 * Four figures are reported for each performance profile: the count and the minimum, maximum and
 * average elapsed time. Stored names map back to their constants through getEnumFromDbName over
 * ALL.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The figures of the statistics of the performance profiles (keys of PerfLogAnalyzer.getStatistics). */
public class PerfLogEnum extends Enum {

    public static final PerfLogEnum COUNT_ENUM = new PerfLogEnum(0, "COUNT", "Count");
    public static final PerfLogEnum MIN_ELAPSED_TIME_ENUM = new PerfLogEnum(1, "MIN_ELAPSED_TIME", "Min");
    public static final PerfLogEnum MAX_ELAPSED_TIME_ENUM = new PerfLogEnum(2, "MAX_ELAPSED_TIME", "Max");
    public static final PerfLogEnum AVG_ELAPSED_TIME_ENUM = new PerfLogEnum(3, "AVG_ELAPSED_TIME", "Avg");

    /**
     * Declared above dbNames, which is built from it when the class loads, so dbNames lists the
     * four names in this order.
     */
    private static final PerfLogEnum[] ALL = {COUNT_ENUM, MIN_ELAPSED_TIME_ENUM, MAX_ELAPSED_TIME_ENUM, AVG_ELAPSED_TIME_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private PerfLogEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static PerfLogEnum getEnumFromDbName(String db) {
        return (PerfLogEnum) fromDbName(ALL, db);
    }
}
