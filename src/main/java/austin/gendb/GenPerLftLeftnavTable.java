package austin.gendb;

/** The saved windows of the users' left panes: rows of tper_lft_leftnav (read with QueryExec.getLeftNavWindowsQ). */
public class GenPerLftLeftnavTable extends GenTable {

    private static final GenPerLftLeftnavTable INSTANCE = new GenPerLftLeftnavTable();

    private GenPerLftLeftnavTable() {
        super("tper_lft_leftnav", GenPerLftLeftnav.class);
    }

    public static GenPerLftLeftnavTable inst() {
        return INSTANCE;
    }
}
