/*
 * Builds one form row of search controls per attribute and turns the posted controls back into
 * search conditions or saved search parameters. The constructor picks the attributes, registers
 * their controls on the form and fills the parallel lists attributes and rows, which share an
 * index with the control names. getDataSource renders rows as text for a table.
 * getCheckedAttributes and populateSearchParameters read only the rows whose include box is
 * checked. getPreselectedAttribsHiddenForm writes every kept attribute back as a hidden field.
 */
package trigo_content.view;

import austin.austinBeans.SearchParametersBean;
import austin.context.AustinContext;
import austin.db.IRowDataSource;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SearchPredicateEnum;
import austin.util.StringUtils;
import austin.view.HTMLWidget;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.CheckboxInputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.ConditionalValidator;
import austin.web.webobjects.validators.TypeValidator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import trigo_content.interfaces.ICatalog;
import trigo_element.common.CategorySpecAttrib;
import trigo_element.interfaces.INode;
import trigo_element.view.AbstractEntrySearchView;

/**
 * The criteria of a search of a catalog's items: the attributes searched on are those the request
 * carries (search_attributes, the one added with add_attr_val), else those of the saved search
 * parameters, else every attribute of the catalog's spec; a row each of include_i, attr name,
 * negate_i, pred_i and data_i.
 */
public class ItemSearchView extends AbstractEntrySearchView {

    private final AustinContext ctx;
    private final ICatalog catalog;
    private final Form form;
    /**
     * Kept attributes in row order: entry i here belongs to rows entry i and to the controls
     * suffixed _i.
     */
    private final List<CategorySpecAttrib> attributes = new ArrayList<CategorySpecAttrib>();
    /**
     * Each entry holds five cells: 0 include checkbox, 1 escaped display name, 2 negate checkbox,
     * 3 predicate select, 4 data text input; later methods read them by these positions.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public ItemSearchView(AustinContext ctx, ICatalog catalog, String formName, Form form, HttpServletRequest request,
            SearchParametersBean parameters, boolean showLookupAttributes) {
        this.ctx = ctx;
        this.catalog = catalog;
        this.form = form;
        // The linked set keeps the first-seen order and drops duplicates, so an attribute both
        // posted and added with add_attr_val gets one row.
        Set<String> flats = new LinkedHashSet<String>();
        String[] posted = request.getParameterValues("search_attributes");
        if (posted != null) for (String p : posted) if (p.length() > 0) flats.add(p);
        if (!StringUtils.isEmpty(request.getParameter("add_attr_val"))) flats.add(request.getParameter("add_attr_val"));
        List saved = parameters.getParameters();
        // Saved entries are String arrays: [0] flattened attribute, [1] negate flag as "true", [2]
        // predicate db name, [3] data.
        if (flats.isEmpty()) for (Object o : saved) flats.add(((String[]) o)[0]);
        if (flats.isEmpty()) for (Object o : CategorySpecAttrib.getCtgSpecAttribs(ctx, catalog, false, false)) flats.add(((CategorySpecAttrib) o).flatten());
        for (String f : flats) {
            CategorySpecAttrib a = CategorySpecAttrib.unflatten(f);
            INode n = catalog.getSpec().getINode(a.getId());
            // Attributes whose node is no longer in the spec are skipped before i is taken, so
            // indices stay dense; for example the flats A, B(gone), C become rows 0 and 1.
            if (n == null) continue;
            int i = attributes.size();
            attributes.add(a);
            String[] s = savedFor(saved, f);
            // The include box starts checked only when a saved parameter exists for this
            // attribute.
            CheckboxInputCtrl include = new CheckboxInputCtrl(ctx, "include_" + i, "true", s != null);
            CheckboxInputCtrl negate = new CheckboxInputCtrl(ctx, "negate_" + i, "true", s != null && "true".equals(s[1]));
            // An unknown or missing predicate db name yields "" as the preselected value instead
            // of failing.
            SelectInputCtrl pred = HTMLWidget.getPredicateWidgetForType(ctx, n.getAttrType(), "pred_" + i,
                s == null || SearchPredicateEnum.getEnumFromDbName(s[2]) == null ? "" : SearchPredicateEnum.getEnumFromDbName(s[2]).toString(ctx), false);
            TextInputCtrl data = new TextInputCtrl(ctx, "data_" + i, s == null ? "" : s[3], 30);
            if (n.getAttrType() == BasicTypeEnum.NUMBER_ENUM || n.getAttrType() == BasicTypeEnum.INTEGER_ENUM) {
                // The number check runs only while include is checked, so an unchecked row with
                // non-numeric text still validates.
                data.addValidator(new ConditionalValidator(include, new TypeValidator(data, BasicTypeEnum.NUMBER_ENUM,
                    n.getEntryNodeDisplayName(ctx) + " must be a number.")));
            }
            form.registerCtrls(new austin.web.webobjects.controls.InputCtrl[] {include, negate, pred, data});
            rows.add(new Object[] {include, StringUtils.escapeForHTML(n.getEntryNodeDisplayName(ctx)), negate, pred, data});
        }
    }

    /**
     * Linear search for the first saved entry with this flattened attribute; null when none
     * matches.
     */
    private static String[] savedFor(List saved, String flat) {
        for (Object o : saved) if (((String[]) o)[0].equals(flat)) return (String[]) o;
        return null;
    }

    public Form getForm() {
        return form;
    }

    public IRowDataSource getDataSource() {
        return new IRowDataSource() {
            public int getRowCount(AustinContext c) {
                return rows.size();
            }

            // count <= 0 returns every row from first to the end; a first past the last row gives
            // an empty page. Each cell is String.valueOf of the control or name.
            public Object[] getRows(AustinContext c, int first, int count, int sortColumn, boolean ascending) {
                List<String[]> page = new ArrayList<String[]>();
                for (int i = first; i < rows.size() && (count <= 0 || i < first + count); i++) {
                    Object[] r = rows.get(i);
                    String[] cells = new String[r.length];
                    for (int j = 0; j < r.length; j++) cells[j] = String.valueOf(r[j]);
                    page.add(cells);
                }
                return page.toArray();
            }
        };
    }

    public List getCheckedAttributes() {
        List<Object[]> conditions = new ArrayList<Object[]>();
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = rows.get(i);
            if (!((CheckboxInputCtrl) r[0]).isChecked()) continue;
            // The constructor kept only attributes whose node it found, so this lookup is expected
            // to succeed.
            INode n = catalog.getSpec().getINode(attributes.get(i).getId());
            conditions.add(new Object[] {n.getId(), n.getAttrType(), ((CheckboxInputCtrl) r[2]).isChecked(),
                SearchPredicateEnum.getEnumFromStrValue(ctx, ((SelectInputCtrl) r[3]).getValue()), ((TextInputCtrl) r[4]).getValue()});
        }
        return conditions;
    }

    /**
     * One hidden field per kept attribute, checked or not, so posting it recreates the same rows.
     */
    public String getPreselectedAttribsHiddenForm(AustinContext c, String name) {
        StringBuffer b = new StringBuffer();
        for (CategorySpecAttrib a : attributes) {
            b.append("<input type=hidden name='").append(name).append("' value='").append(StringUtils.escapeForHTML(a.flatten())).append("'>");
        }
        return b.toString();
    }

    public void populateSearchParameters(SearchParametersBean parameters) {
        // Clearing first means only rows checked now survive; the constructor later reads the
        // entries back as [0]..[3].
        parameters.clearParameters();
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = rows.get(i);
            if (!((CheckboxInputCtrl) r[0]).isChecked()) continue;
            SearchPredicateEnum p = SearchPredicateEnum.getEnumFromStrValue(ctx, ((SelectInputCtrl) r[3]).getValue());
            // A predicate not matched by getEnumFromStrValue is saved as "".
            parameters.addParameter(attributes.get(i).flatten(), ((CheckboxInputCtrl) r[2]).isChecked(), p == null ? "" : p.db,
                ((TextInputCtrl) r[4]).getValue());
        }
    }
}
