package trigo_element.view;

import austin.austinBeans.SearchParametersBean;
import austin.context.AustinContext;
import austin.db.IRowDataSource;
import austin.web.webobjects.Form;

import java.util.List;

/**
 * The criteria of a search of entries: the attributes searched on, a row of controls each (include,
 * attribute, negation, predicate, data) in the view's form, read from a table as a data source.
 */
public abstract class AbstractEntrySearchView {

    /**
     * The form that the controls of the criteria rows are written into and read back from.
     */
    public abstract Form getForm();

    /** The rows of the criteria table. */
    public abstract IRowDataSource getDataSource();

    /** The conditions of the rows included, as Search.buildSelectQuery takes them. */
    public abstract List getCheckedAttributes();

    /** Hidden fields (named name) carrying the attributes searched on to the next request. */
    public abstract String getPreselectedAttribsHiddenForm(AustinContext ctx, String name);

    /** Puts the conditions of the rows included into a set of search parameters. */
    public abstract void populateSearchParameters(SearchParametersBean parameters);
}
