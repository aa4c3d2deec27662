package austin.util;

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
        String[] parts = code.trim().split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /** The locales of a comma separated list of codes, by code; none for null. */
    public static Set<Locale> getLocalesFromCSVLocaleString(String csv) {
        Set<Locale> locales = new TreeSet<Locale>((a, b) -> a.toString().compareTo(b.toString()));
        if (csv == null) return locales;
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
        Set<Locale> set = getLocalesFromCSVLocaleString(null);
        if (locales != null) set.addAll(locales);
        return set;
    }

    /**
     * Sets the locales of a role; container is the catalog or hierarchy they are for, null for the
     * role's locales for every catalog and hierarchy (the only form this area uses).
     */
    public static void setRoleLocales(AustinContext ctx, int roleId, String locales, Object container) throws Exception {
        if (container != null) throw new IllegalArgumentException("locales of a role per container are not kept yet");
        GenSecRatRoleAttributes attr = new GenSecRatRoleAttributes();
        attr.setCompanyId(ctx.getCompanyId());
        attr.setRoleId(roleId);
        attr.setName(ROLE_LOCALES);
        attr.setAttrValue(locales);
        GenSecRatRoleAttributesTable.set(ctx, attr);
    }

    /** Deletes the role attribute named bean (ROLE_LOCALES_CATALOG_<id>...). */
    public static void deleteRoleLocales(AustinContext ctx, int roleId, String bean) throws Exception {
        GenSecRatRoleAttributesTable.delete(ctx, roleId, bean);
    }
}
