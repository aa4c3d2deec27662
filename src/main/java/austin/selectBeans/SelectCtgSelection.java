/*
 * Keeps a SelectionBean consistent with the catalog in a CatalogBean. The constructor drops a
 * selection belonging to any other catalog. setValue accepts only the whole catalog or a saved
 * selection whose row belongs to the chosen catalog. renderSelect lists the catalog's saved
 * selections from the GenCtgSelSelection table after an Entire catalog option.
 */
package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.SelectionBean;
import austin.context.AustinContext;
import austin.gendb.GenCtgSelSelection;
import austin.gendb.GenCtgSelSelectionTable;
import austin.util.StringUtils;

import trigo_content.common.EntireCatalogSelection;

/**
 * The step choosing the items of the catalog chosen: all of them (value -1) or a saved selection
 * of the catalog. A selection of another catalog is forgotten.
 */
public class SelectCtgSelection extends SelectBean {

    private final CatalogBean catalog;
    private final SelectionBean selection;

    public SelectCtgSelection(AustinContext ctx, CatalogBean catalog, SelectionBean selection) {
        super(ctx, selection, "Items");
        this.catalog = catalog;
        this.selection = selection;
        // The selection is also cleared when no catalog is chosen, so a stale selection never
        // outlives its catalog.
        if (selection.isSet() && (!catalog.isSet() || selection.getBean().getCatalog().getId() != catalog.getBean().getId())) {
            selection.clear();
        }
    }

    public String getSelectBeanString() {
        return "select_ctg_selection";
    }

    protected String getParamName() {
        return "ctg_selection";
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        // Without a catalog, nothing is stored.
        if (!catalog.isSet()) return;
        if (id < 0) {
            // A negative id, such as the -1 of the Entire catalog option, stores a selection of
            // the whole catalog.
            selection.setBean(new EntireCatalogSelection(ctx, catalog.getBean()));
            return;
        }
        GenCtgSelSelection row = GenCtgSelSelectionTable.getById(ctx, ctx.getCompanyId(), id);
        // A missing row, or a row of another catalog, leaves the bean unchanged; for example,
        // posting selection 5 of catalog 2 while catalog 3 is chosen does nothing.
        if (row != null && row.getCatalogId() == catalog.getBean().getId()) selection.setBean(ctx.getCatalogMgr().getSelection(ctx, id));
    }

    protected String describe() {
        return selection.getName();
    }

    public String renderSelect() throws Exception {
        // Renders nothing until a catalog is chosen.
        if (!catalog.isSet()) return "";
        int chosen = selection.isSet() ? selection.getBean().getId() : -1;
        // Entire catalog is never marked selected; when no saved selection matches, the browser
        // shows this first option.
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'><option value='-1'>Entire catalog</option>");
        for (GenCtgSelSelection s : GenCtgSelSelectionTable.getByCatalog(ctx, ctx.getCompanyId(), catalog.getBean().getId())) {
            b.append("<option value='").append(s.getSelectionId()).append("'").append(s.getSelectionId() == chosen ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(s.getName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
