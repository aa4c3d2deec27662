package austin.gendb;

import austin.context.AustinContext;

public class GenSecLogUseractivityTable extends GenTable {

    private static final GenSecLogUseractivityTable INSTANCE = new GenSecLogUseractivityTable();

    private GenSecLogUseractivityTable() {
        super("tsec_log_useractivity", GenSecLogUseractivity.class);
    }

    public static GenSecLogUseractivityTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenSecLogUseractivity activity) throws Exception {
        return INSTANCE.insertBean(ctx, activity);
    }
}
