package austin.austinBeans;

import austin.context.AustinContext;
import austin.enum_.gen.DataSourceEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgDsoDataSource;
import austin.gendb.GenCtgDsoDataSourceTable;
import austin.gendb.GenTable;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.selectBeans.BackLink;
import austin.util.common.Attributes;

/**
 * A data source being chosen, made or edited: its id (sourceId, -1 for a new one), whether it is
 * edited ("true") or new, and its values by DataSourceEnum name (its name, kind and the details of
 * its kind), stored as a row of tctg_dso_data_source.
 */
public class DataSourceBean extends AustinBean {

    /**
     * Public fields read and written by pages; edit is the text "true" or "false", not a boolean.
     */
    public int sourceId = -1;
    public String edit = "false";
    /**
     * Null until init; getById, insert and update need it.
     */
    private AustinContext ctx;
    private int companyId;
    private Attributes values = new Attributes();

    public DataSourceBean() {
    }

    public DataSourceBean(AustinContext ctx, int companyId) {
        init(ctx, companyId);
    }

    /** Starts a new data source of the company. */
    public void init(AustinContext ctx, int companyId) {
        this.ctx = ctx;
        this.companyId = companyId;
        sourceId = -1;
        edit = "false";
        // A fresh Attributes, so values of a previous source do not carry over.
        values = new Attributes();
        clear();
    }

    /** Whether the bean has been started for a company (init). */
    public boolean isInitialized() {
        return ctx != null;
    }

    /** A value (DataSourceEnum db name), or null. */
    public String get(String name) {
        return values.getValue(name);
    }

    public void set(String name, String value) {
        values.addToValues(name, value);
        // Setting the source name also renames the bean, so the two stay equal.
        if (DataSourceEnum.SOURCE_NAME_ENUM.db.equals(name)) setName(value);
    }

    /** Reads a stored data source to edit it. */
    public void getById(int id) throws Exception {
        GenCtgDsoDataSource row = GenCtgDsoDataSourceTable.getById(ctx, id);
        // A source of another company is refused as if it did not exist.
        if (row == null || row.getCompanyId() != companyId) throw new AustinException("There is no data source " + id);
        // Details first, then name and type from their own columns, so those two win over
        // same-named details.
        values = Attributes.unflatten(row.getDetails());
        sourceId = id;
        edit = "true";
        set(DataSourceEnum.SOURCE_NAME_ENUM.db, row.getName());
        set(DataSourceEnum.SOURCE_TYPE_ENUM.db, row.getProtocolId());
        set(this);
    }

    /** Stores a new data source; its id becomes sourceId. */
    public void insert() throws Exception {
        // The new id is set before toRow so the row carries it.
        sourceId = GenTable.nextId(ctx);
        GenCtgDsoDataSourceTable.insert(ctx, toRow());
        edit = "true";
        set(this);
    }

    public void update() throws Exception {
        GenCtgDsoDataSourceTable.update(ctx, toRow());
    }

    private GenCtgDsoDataSource toRow() {
        GenCtgDsoDataSource row = new GenCtgDsoDataSource();
        row.setId(sourceId);
        row.setCompanyId(companyId);
        row.setName(get(DataSourceEnum.SOURCE_NAME_ENUM.db));
        row.setProtocolId(get(DataSourceEnum.SOURCE_TYPE_ENUM.db));
        Attributes details = new Attributes();
        // Name and type have their own columns; every other value goes into the flattened details.
        for (String n : values.getNames()) {
            if (!n.equals(DataSourceEnum.SOURCE_NAME_ENUM.db) && !n.equals(DataSourceEnum.SOURCE_TYPE_ENUM.db)) details.addToValues(n, get(n));
        }
        row.setDetails(details.flatten());
        return row;
    }

    /** The script opening a data source to edit it: edit_data_source(id) posts getDataSourceForm. */
    public static String getDataSourceJS() {
        // Needs the form of getDataSourceForm on the same page: it fills that form's source_id and
        // posts it.
        return "<script language='JavaScript'>\nfunction edit_data_source(id)\n{\n    var f = document.edit_data_source_details_form;\n"
            + "    f.source_id.value = id;\n    f.submit();\n}\n</script>\n";
    }

    /** The form edit_data_source posts to the data source page. */
    public static String getDataSourceForm(AustinContext ctx, BackLink backLink) {
        return "<form method=post name=edit_data_source_details_form action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE)
            + "'>\n<input type=hidden name=doit value=edit_source>\n<input type=hidden name=source_id>\n" + backLink.getIntoForm() + "\n</form>\n";
    }
}
