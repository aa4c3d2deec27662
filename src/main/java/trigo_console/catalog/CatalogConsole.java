/*
 * Renders the catalog console page and handles two requests it posts back. display lets
 * displayNewCatalog take over first: while a new-catalog request is in progress, it renders the
 * wizard steps instead of the list. Otherwise display handles a default-view change, then lists
 * the accessible catalogs. While building the rows it fills the privileges map and the
 * child-catalog list, so their getters return data only after display has run. startTableForm is
 * meant to come before display, because the wizard branch closes the open table form and reopens
 * it.
 */
package trigo_console.catalog;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.SpecBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.enum_.gen.SpecTypeEnum;
import austin.gendb.GenSecCduDefaultViewUser;
import austin.gendb.GenSecCduDefaultViewUserTable;
import austin.gendb.GenSecCviCtgView;
import austin.gendb.GenSecCviCtgViewTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.selectBeans.SelectSpec;
import austin.selectBeans.SelectStringBean;
import austin.util.DelimitedStringTools;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.db.QueryExec;
import austin.web.webactions.gen.CatItemListWA;
import austin.web.webactions.gen.NewCatalogWA;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.AbstractConsole;
import trigo_console.interfaces.IConsole;
import trigo_content.common.CategorySelection;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;

/**
 * The catalog console: the catalogs of the company the user may list (a radio button each, their
 * spec, primary hierarchy, item count and the user's default view, chosen there) in the table form
 * the console page's buttons post, the
 * object actions the user holds on each (by its object group), and the making of a new catalog
 * (NewCatalogWA): its spec, name and primary hierarchy, chosen step by step.
 */
public class CatalogConsole extends AbstractConsole implements IConsole {

    /**
     * The actions tested for each listed catalog; only these ids can end up in the privilege sets.
     */
    private static final int[] CATALOG_ACTIONS = {ObjectActionInfo.Catalog__add_items, ObjectActionInfo.Catalog__attributes,
        ObjectActionInfo.Catalog__delete, ObjectActionInfo.Catalog__delete_items, ObjectActionInfo.Catalog__differences,
        ObjectActionInfo.Catalog__edit_catalog_views, ObjectActionInfo.Catalog__export, ObjectActionInfo.Catalog__list,
        ObjectActionInfo.Catalog__modify_items, ObjectActionInfo.Catalog__recategorize_items, ObjectActionInfo.Catalog__rollback,
        ObjectActionInfo.Catalog__run_preview_script, ObjectActionInfo.Catalog__search, ObjectActionInfo.Catalog__summary_items,
        ObjectActionInfo.Catalog__view_items};

    /**
     * Keyed by the catalog id string from the query row; a LinkedHashMap keeps the listing order.
     */
    private final Map<String, HashSet<Integer>> privileges = new LinkedHashMap<String, HashSet<Integer>>();
    /**
     * Holds '|'-separated catalog ids, filled row by row in display.
     */
    private final StringBuffer withChildren = new StringBuffer();

    public CatalogConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
    }

    /** The table form, after the form of the catalogs' links to their items (forms do not nest). */
    public void startTableForm() throws IOException {
        // The item-list form and its script go out before the table form, with a back link to this
        // console page.
        out.println(CatItemListWA.getFormAndJS(ctx, new austin.selectBeans.BackLink(request).addNewLink(Tools.getURL(ctx, subMenu),
            " Catalog Console", "")));
        out.println(tableForm());
    }

    private String tableForm() {
        return "<form method=post name=table_bean_form action='" + Tools.getURL(ctx, subMenu) + "' onsubmit='return true'>";
    }

    public void display() throws Exception {
        // On a successful creation displayNewCatalog returns false, so the list still shows,
        // headed by the message it stored in showMessage.
        if (displayNewCatalog()) return;
        // The default view is saved before the listing is built, so the choosers below already
        // show the new choice.
        if (getStringParameter("doit", "").equals("def_view")) setDefaultView();
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        Object groups = sec.getSelectBeanSecurityObject(ObjectActionInfo.Catalog__list);
        // The object groups the user may list are joined with commas; "-1" is checkString's
        // fallback for that list.
        String[][] catalogs = QueryExec.getCatalogsAccessible(ctx, ctx.getCompanyId(),
            StringUtils.checkString(DelimitedStringTools.arrayListToDelim((java.util.Collection) groups, ","), "-1"), sec.isAdmin());
        String[] headers = {"", "Catalog", "Spec", "Primary Hierarchy", "Items", "View"};
        TableBean tb = new TableBean(request, ctx, subMenu, ctx.getPageTitle(subMenu), headers.length, headers, null, "width='100%'");
        // Every column except the radio button and the view chooser can be sorted.
        tb.setSortColumns(new boolean[] {false, true, true, true, true, false});
        GenSecCviCtgView[] views = GenSecCviCtgViewTable.getByCmp(ctx, ctx.getCompanyId());
        Map<Integer, Integer> defaults = new HashMap<Integer, Integer>();
        // Only catalog-type defaults are kept, mapping catalog id to view id; a later row for the
        // same catalog replaces an earlier one.
        for (GenSecCduDefaultViewUser cdu : GenSecCduDefaultViewUserTable.getByUser(ctx, ctx.getCompanyId(), ((IUserData) sec).getUserId())) {
            if (SessionBeanEnum.CTG_ENUM.db.equals(cdu.getObjectType())) defaults.put(cdu.getObjectId(), cdu.getViewId());
        }
        tb.setMsgIfEmpty("There is no catalog.");
        for (String[] c : catalogs) {
            // c[1] holds the catalog id; parseInt throws if it is not a number.
            ICatalog ctg = ctx.getCatalogMgr().getCatalogById(Integer.parseInt(c[1]));
            HashSet<Integer> actions = new HashSet<Integer>();
            // An action is kept only when the user holds it on the catalog's object group.
            for (int a : CATALOG_ACTIONS) if (sec.hasAccess(a, ctg.getObjectGroupId())) actions.add(a);
            privileges.put(c[1], actions);
            if (!ctg.getAttributeValues(CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM.db).isEmpty()) {
                // Ids are joined by '|', so catalogs 7 and 12 give "7|12".
                withChildren.append(withChildren.length() > 0 ? "|" : "").append(c[1]);
            }
            ICategoryTree primary = ctg.getPrimaryCategoryTree();
            String name = StringUtils.escapeForHTML(ctg.getName());
            // Only a catalog with a primary hierarchy gets its name turned into a submit button to
            // its unassigned items; otherwise the name stays plain escaped text.
            if (primary != null) {
                name = new CatItemListWA(ctx, CategorySelection.UNASSIGNED, ctg.getId(), -1, primary.getId(), ctg.getVersionId()).getSubmit(name);
            }
            // The count is taken from the current version to itself, and the first cell of the
            // first row is shown.
            String[][] count = QueryExec.getItemCountInCtgVer(ctx, ctx.getCompanyId(), ctg.getId(), ctg.getVersionId(), ctg.getVersionId());
            tb.addRow(new String[] {"<input type=radio name=radio_ctg_id value='" + ctg.getId() + "'>", name,
                StringUtils.escapeForHTML(ctg.getSpec().getName()), primary == null ? "" : StringUtils.escapeForHTML(primary.getName()),
                count[0][0], viewChooser(ctg, views, defaults.get(ctg.getId()))});
        }
        totalRows = catalogs.length;
        // This is the message set by a creation in displayNewCatalog during this same request.
        String msg = (String) request.getAttribute("showMessage");
        if (!StringUtils.isEmpty(msg)) out.println(msg);
        out.println(tb.displayTable());
    }

    /** The views of a catalog to choose the user's default among (view_sel of the console page), the one chosen selected. */
    private String viewChooser(ICatalog ctg, GenSecCviCtgView[] views, Integer chosen) {
        // The first option stands for the system default, with value -1, which is the id
        // setDefaultView reads as "the system's".
        List<String> names = new ArrayList<String>(List.of("[System Default]"));
        List<String> ids = new ArrayList<String>(List.of("-1"));
        for (GenSecCviCtgView v : views) {
            // Only catalog-type views attached to this catalog are offered.
            if (v.getObjectId() == ctg.getId() && SessionBeanEnum.CTG_ENUM.db.equals(v.getObjectType())) {
                names.add(v.getViewName());
                ids.add(String.valueOf(v.getViewId()));
            }
        }
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, "select_view_" + ctg.getId(), names.toArray(new String[0]), ids.toArray(new String[0]));
        // With no stored default, -1, the system default, is selected.
        ctrl.setValue(chosen == null ? "-1" : String.valueOf(chosen));
        // A change posts through view_sel with the catalog id, the option's text and the view id.
        ctrl.addJSEventHandler(InputCtrl.ONCHANGE, new JSEventHandler("view_sel('" + ctg.getId() + "', this.options[this.selectedIndex].text, this.value)"));
        return ctrl.toString();
    }

    /** Makes the view the request names (viewid, -1: the system's) the user's default view of its catalog (catalog_id). */
    private void setDefaultView() throws Exception {
        int viewId = getIntParameter("viewid", -1);
        // The change runs in a transaction. A failure is rolled back and shown as an error instead
        // of being thrown, so the listing still follows.
        ctx.getDBContext().useTransaction(true);
        try {
            ctx.getCtgViewMgr().setDefault(SessionBeanEnum.CTG_ENUM, getIntParameter("catalog_id", -1), viewId);
            ctx.getDBContext().commit();
            out.println(UtilBean.showResult(ctx, viewId != -1 ? "Default View has been set successfully"
                : "System Default View has been set successfully"));
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showError(ctx, "Error setting default view", e));
        }
    }

    /** Leads the making of a new catalog when the request asks for it; whether it did. */
    private boolean displayNewCatalog() throws Exception {
        String doit = getStringParameter("doit", "");
        // These session beans keep the wizard's choices between requests; a fresh DOIT request
        // clears them so the steps start empty.
        SpecBean spec = SessionBeanBasket.getSpec(ctx, "Catalog Spec");
        StringBean name = SessionBeanBasket.getStringBean(ctx, "Catalog Name");
        CategoryTreeBean tree = SessionBeanBasket.getCatTree(ctx, "Primary");
        if (doit.equals(NewCatalogWA.DOIT)) {
            spec.clear();
            name.clear();
            tree.clear();
        }
        Object groups = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__list);
        ISelectBean[] steps = {new SelectSpec(ctx, spec, "Catalog Spec", SpecTypeEnum.PRIMARY_SPEC_ENUM, "Catalog"),
            new SelectStringBean(ctx, name, "[]{}:\\/\"'#@<>,*|"), new SelectCategoryTree(ctx, tree, groups)};
        // The wizard is active when it is being started, when a step form posts sequence, or when
        // doit names one of the steps' own actions.
        boolean creating = doit.equals(NewCatalogWA.DOIT) || request.getParameter("sequence") != null;
        for (ISelectBean s : steps) {
            if (s instanceof austin.selectBeans.ISelectBeanAdapter && doit.equals(((austin.selectBeans.ISelectBeanAdapter) s).getSelectBeanString())) {
                creating = true;
            }
        }
        if (!creating) return false;
        SelectBeanManager mgr = new SelectBeanManager(ctx, request, subMenu, " Catalog Console", "", false, steps);
        // Starting anew sets the sequence to 1.
        if (doit.equals(NewCatalogWA.DOIT)) mgr.setSequence(1);
        // Once all three steps are chosen, the catalog is built and saved in one transaction.
        if (mgr.isComplete()) {
            ctx.getDBContext().useTransaction(true);
            try {
                ICatalog ctg = ctx.getCatalogMgr().newCatalog();
                ctg.setName(name.getName());
                ((trigo_content.common.Catalog) ctg).setSpec(spec.getBean());
                ctg.addToCategoryTreeList(tree.getBean());
                ctg.toDB(0);
                ctx.getDBContext().commit();
                request.setAttribute("showMessage", UtilBean.showResult(ctx, "Catalog " + StringUtils.escapeForHTML(ctg.getName())
                    + " was created."));
                // Only the name is cleared; the chosen spec and hierarchy stay in the session
                // beans.
                name.clear();
                // Returning false lets display list the catalogs, including the new one, under the
                // success message.
                return false;
            } catch (Exception e) {
                // After a rollback the error is printed and the steps are rendered again below it.
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, "The catalog could not be created", e));
            }
        }
        // the steps' forms stand between the table form's end and a new one (forms do not nest)
        out.println("</form>" + mgr.render(subMenu, "New Catalog", "Choose the spec of the catalog's items, its name and its primary hierarchy.")
            + tableForm());
        return true;
    }

    /** The object actions the user holds on each catalog listed: catalog id to the set of action ids. */
    public Map getCatalogPrivileges() {
        // Empty until display has run; the map is returned itself, not a copy.
        return privileges;
    }

    /** The catalogs listed that have child catalogs, their ids separated by '|'. */
    public StringBuffer getCatalogsWithChildren() {
        return withChildren;
    }

    /** The catalog the request names (catalog_id), or null. */
    public ICatalog getSelectedCatalog() throws Exception {
        int id = getIntParameter("catalog_id", -1);
        // A missing or negative id gives null without asking the catalog manager.
        return id < 0 ? null : ctx.getCatalogMgr().getCatalogById(id);
    }

    /** The console needs no parameter to come back as it is. */
    public String getBackLinkParameters() {
        return "";
    }
}
