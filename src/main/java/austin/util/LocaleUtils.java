package austin.util;

import javax.servlet.ServletRequest;
import java.util.List;
import java.util.ArrayList;
import austin.web.webobjects.validators.RequiredValidator;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.Form;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.jspTools.TableBean;
import austin.gendb.GenSecCmpCompanyTable;
import austin.gendb.GenSecCmpCompany;
import austin.context.AustinContext;
import austin.gendb.GenSecRatRoleAttributes;
import austin.gendb.GenSecRatRoleAttributesTable;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Locales as the company, the roles and the users keep them: lists of locale codes ("en_US")
 * separated by commas. A role's locales are the role attribute ROLE_LOCALES (for every catalog and
 * hierarchy), ROLE_LOCALES_CATALOG_<id> or ROLE_LOCALES_CATEGORY_TREE_<id>.
 */
public class LocaleUtils {

    /** The role attribute naming the locales of a role for every catalog and hierarchy. */
    public static final String ROLE_LOCALES = "ROLE_LOCALES";

    /** The locale of a code such as "en_US". */
    public static Locale getLocale(String code) {
        // A limit of 3 keeps the underscores of a variant: "de_DE_x_y" gives variant "x_y". "en"
        // gives a locale with language only.
        String[] parts = code.trim().split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /** The locales of a comma separated list of codes, by code; none for null. */
    public static Set<Locale> getLocalesFromCSVLocaleString(String csv) {
        // Ordered and compared by code, so the order is stable and two locales with the same code
        // count as one.
        Set<Locale> locales = new TreeSet<Locale>((a, b) -> a.toString().compareTo(b.toString()));
        if (csv == null) return locales;
        // Empty entries are skipped: "en_US,,de" gives two locales.
        for (String code : csv.split(",")) {
            if (code.trim().length() > 0) locales.add(getLocale(code));
        }
        return locales;
    }

    /** The comma separated codes of the locales. */
    public static String getCSVLocaleStringForLocales(Collection<Locale> locales) {
        StringBuffer b = new StringBuffer();
        for (Locale l : sorted(locales)) {
            if (b.length() > 0) b.append(',');
            b.append(l.toString());
        }
        return b.toString();
    }

    private static Set<Locale> sorted(Collection<Locale> locales) {
        // The empty set brings the by-code ordering.
        Set<Locale> set = getLocalesFromCSVLocaleString(null);
        if (locales != null) set.addAll(locales);
        return set;
    }

    /**
     * Sets the locales of a role; container is the catalog or hierarchy they are for
     * (ROLE_LOCALES_CATALOG_&lt;id&gt;, ROLE_LOCALES_CATEGORY_TREE_&lt;id&gt;), null for the role's
     * locales for every catalog and hierarchy (ROLE_LOCALES).
     */
    public static void setRoleLocales(AustinContext ctx, int roleId, String locales, Object container) throws Exception {
        GenSecRatRoleAttributes attr = new GenSecRatRoleAttributes();
        attr.setCompanyId(ctx.getCompanyId());
        attr.setRoleId(roleId);
        // The container must be IUnique or this throws ClassCastException. Only an ICategoryTree
        // counts as a hierarchy; anything else is treated as a catalog.
        attr.setName(container == null ? ROLE_LOCALES : roleLocalesName(container instanceof trigo_content.interfaces.ICategoryTree,
            ((trigo_element.interfaces.IUnique) container).getId()));
        attr.setAttrValue(locales);
        GenSecRatRoleAttributesTable.set(ctx, attr);
    }

    /** Sets the locales of a role for every catalog and hierarchy. */
    public static void setRoleLocales(AustinContext ctx, int roleId, String locales) throws Exception {
        setRoleLocales(ctx, roleId, locales, null);
    }

    private static String roleLocalesName(boolean hierarchy, int containerId) {
        return ROLE_LOCALES + (hierarchy ? "_CATEGORY_TREE_" : "_CATALOG_") + containerId;
    }

    /** The locales of a role in a catalog: those set for it, else the role's for every container (catalogId -1: those). */
    public static Set<Locale> getRoleLocalesForCatalog(AustinContext ctx, int roleId, int catalogId) throws Exception {
        // A negative catalog id skips the per-catalog attribute and reads ROLE_LOCALES directly.
        return roleLocales(ctx, roleId, catalogId < 0 ? null : roleLocalesName(false, catalogId));
    }

    /** The locales of a role in a hierarchy: those set for it, else the role's for every container. */
    public static Set<Locale> getRoleLocalesForCategoryTree(AustinContext ctx, int roleId, int categoryTreeId) throws Exception {
        // Hierarchy ids have no such shortcut; the per-hierarchy attribute is always tried first.
        return roleLocales(ctx, roleId, roleLocalesName(true, categoryTreeId));
    }

    private static Set<Locale> roleLocales(AustinContext ctx, int roleId, String name) throws Exception {
        GenSecRatRoleAttributes attr = name == null ? null : GenSecRatRoleAttributesTable.get(ctx, roleId, name);
        // The fallback applies only when the specific attribute is absent. One present with an
        // empty value is used and gives no locales.
        if (attr == null) attr = GenSecRatRoleAttributesTable.get(ctx, roleId, ROLE_LOCALES);
        // A role with neither attribute gets an empty set.
        return getLocalesFromCSVLocaleString(attr == null ? null : attr.getAttrValue());
    }

    /** Deletes the role attribute named bean (ROLE_LOCALES_CATALOG_<id>...). */
    public static void deleteRoleLocales(AustinContext ctx, int roleId, String bean) throws Exception {
        // Once a per-container attribute is deleted, that container falls back to ROLE_LOCALES.
        GenSecRatRoleAttributesTable.delete(ctx, roleId, bean);
    }

    /** The name of the list of locales selectLocalesForUserSetting shows. */
    public static final String SELECTED_LOCALES = "selected_locales";

    /** The name of the list of the company's locales on the company attributes page. */
    public static final String COMPANY_LOCALES = "company_locales";

    /** The locales of language and country the platform knows, by code. */
    public static Set<Locale> getAvailableLocales() {
        Set<Locale> locales = getLocalesFromCSVLocaleString(null);
        for (Locale l : Locale.getAvailableLocales()) {
            // Only a two-letter country with no variant or script: "en_US" is kept; "en", "es_419"
            // and "ja_JP_JP" are not.
            if (l.getCountry().matches("[A-Z]{2}") && l.getVariant().length() == 0 && l.getScript().length() == 0) locales.add(l);
        }
        return locales;
    }

    /** The locales chosen in the list selectLocalesForUserSetting shows, as a comma separated list; null when none is. */
    public static String getSelectedLocales(ServletRequest request) {
        String[] codes = request.getParameterValues(SELECTED_LOCALES);
        // With nothing chosen the list posts nothing, hence null rather than "".
        if (codes == null) return null;
        Set<Locale> locales = getLocalesFromCSVLocaleString(null);
        for (String code : codes) locales.add(getLocale(code));
        // Duplicate codes collapse and the result is sorted by code.
        return getCSVLocaleStringForLocales(locales);
    }

    /** The names of the locales of a comma separated list. */
    public static String viewLocalesForUserSetting(AustinContext ctx, String csv) {
        StringBuffer b = new StringBuffer();
        for (Locale l : getLocalesFromCSVLocaleString(csv)) {
            // Names are in the viewer's locale.
            b.append(b.length() > 0 ? ", " : "").append(StringUtils.escapeForHTML(l.getDisplayName(ctx.getLocaleContext().getLocale())));
        }
        return b.toString();
    }

    /** A list of the company's locales to choose several of, those of the comma separated list chosen. */
    public static String selectLocalesForUserSetting(AustinContext ctx, String formName, String csv) throws Exception {
        return localeList(ctx, SELECTED_LOCALES, ((ISecurityAccessHandler) ctx.getSecurityContext()).getCompanyLocales(),
            getLocalesFromCSVLocaleString(csv)).toString();
    }

    private static SelectInputCtrl localeList(AustinContext ctx, String name, Set<Locale> options, Set<Locale> chosen) {
        List<String> names = new ArrayList<String>();
        List<String> codes = new ArrayList<String>();
        for (Locale l : options) {
            codes.add(l.toString());
            names.add(l.toString() + " - " + l.getDisplayName(ctx.getLocaleContext().getLocale()));
        }
        SelectInputCtrl list = new SelectInputCtrl(ctx, name, names, codes, true, false);
        // Between 2 and 10 rows tall: 1 locale gives 2 rows, 30 give 10.
        list.setSize(Math.min(10, Math.max(2, codes.size())));
        List<String> values = new ArrayList<String>();
        for (Locale l : chosen) values.add(l.toString());
        // The chosen codes are preselected.
        list.init(values.toArray(new String[0]));
        return list;
    }

    /** The table choosing the locales of the company; its list registers on the form, which requires one. */
    public static TableBean displayLocalizationTable(AustinContext ctx, ServletRequest request, Form form) throws Exception {
        SelectInputCtrl list = localeList(ctx, COMPANY_LOCALES, getAvailableLocales(),
            ((ISecurityAccessHandler) ctx.getSecurityContext()).getCompanyLocales());
        // Requires at least one locale to be chosen.
        list.addValidator(new RequiredValidator(list, "- Choose at least one locale."));
        TableBean tb = new TableBean(request, ctx, ctx.getGUIContext().getCurrentSubMenu(), "Locales", 2, null, null, "");
        tb.setType(TableBean.TYPE_PROPERTIES);
        tb.addRow(new Object[] {"Locales of the company", list}, form);
        return tb;
    }

    /** Saves the locales of the company chosen in the table of displayLocalizationTable. */
    public static void handleLocalizationTable(AustinContext ctx, ServletRequest request) throws Exception {
        String[] codes = request.getParameterValues(COMPANY_LOCALES);
        // With nothing posted the company's locales stay as they were.
        if (codes == null) return;
        Set<Locale> locales = getLocalesFromCSVLocaleString(null);
        for (String code : codes) locales.add(getLocale(code));
        GenSecCmpCompany cmp = GenSecCmpCompanyTable.getById(ctx, ctx.getCompanyId());
        cmp.setLocales(getCSVLocaleStringForLocales(locales));
        GenSecCmpCompanyTable.update(ctx, cmp);
    }

    /** A list of the locales offered to choose several of (named so getSelectedLocales reads it), the chosen ones selected. */
    public static String getLocaleSelectionControl(AustinContext ctx, Set offered, Set chosen, String formName) {
        // Unchecked casts: a set holding anything but Locales throws ClassCastException once it is
        // iterated.
        return localeList(ctx, SELECTED_LOCALES, (Set<Locale>) offered, (Set<Locale>) chosen).toString();
    }

    /** The locales of a set, sorted by their codes. */
    public static Locale[] convertLocaleSetToSortedArray(Set locales) {
        // A set holding anything but Locales throws ArrayStoreException here.
        Locale[] a = (Locale[]) locales.toArray(new Locale[0]);
        java.util.Arrays.sort(a, (x, y) -> x.toString().compareTo(y.toString()));
        return a;
    }
}
