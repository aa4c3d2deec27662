package austin.screen;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SearchPredicateEnum;
import austin.error.AustinException;

import java.util.List;

import trigo_content.common.ItemDataSource;
import trigo_content.common.Selection;
import trigo_content.interfaces.ICatalog;

/**
 * A search of the items of a catalog, made into a selection rule (an SQL condition on the item
 * rows, alias itm; see Selection): each condition holds when a value of the attribute meets the
 * predicate (or, negated, when none does).
 */
public class Search {

    private String translatedRule = "";

    /** The rule of the last search built. */
    public String getTranslatedRule() {
        return translatedRule;
    }

    /** Builds the rule of the conditions, all of which must hold: each an Object[] {node id, type, negate (Boolean), predicate, value}. */
    public void buildSelectQuery(AustinContext ctx, List conditions) throws AustinException {
        StringBuffer b = new StringBuffer();
        for (Object o : conditions) {
            Object[] c = (Object[]) o;
            if (c[3] == null) throw new AustinException("A condition of the search has no predicate.");
            String one = exists("a.ita_node_id = " + c[0], (BasicTypeEnum) c[1], (SearchPredicateEnum) c[3], (String) c[4]);
            if (b.length() > 0) b.append(" and ");
            b.append(Boolean.TRUE.equals(c[2]) ? "not " + one : one);
        }
        translatedRule = b.toString();
    }

    /** The items of a catalog any of whose chosen attributes meets a condition (the first of those given); the rule is kept. */
    public ItemDataSource buildAggregateSelectQuery(AustinContext ctx, ICatalog catalog, List conditions) throws Exception {
        translatedRule = "1 = 0";
        if (!conditions.isEmpty()) {
            AggregateSearchParameters p = (AggregateSearchParameters) conditions.get(0);
            StringBuffer ids = new StringBuffer("-1");
            for (int id : p.getNodeIdsToIncludeInSearch()) ids.append(", ").append(id);
            translatedRule = exists("a.ita_node_id in (" + ids + ")", p.getType(), p.getPredicate(), p.getValue());
        }
        return new ItemDataSource(ctx, new Selection.Dynamic(ctx, catalog, "aggregate search", translatedRule));
    }

    private static String exists(String nodes, BasicTypeEnum type, SearchPredicateEnum predicate, String value) {
        String values = "select 1 from tctg_ita_item_attributes a where a.ita_catalog_id = itm.itm_container_id and a.ita_item_id = itm.itm_id"
            + " and " + nodes + " and a.ita_version_id <= " + Selection.VERSION + " and a.ita_next_version_id >= " + Selection.VERSION;
        if (predicate == SearchPredicateEnum.IS_EMPTY_ENUM) return "not exists (" + values + ")";
        return "exists (" + values + " and " + condition(type, predicate, value == null ? "" : value) + ")";
    }

    private static String condition(BasicTypeEnum type, SearchPredicateEnum p, String value) {
        boolean number = type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.INTEGER_ENUM || type == BasicTypeEnum.CURRENCY_ENUM;
        if (number && (p == SearchPredicateEnum.EQUALS_ENUM || p == SearchPredicateEnum.GREATER_THAN_ENUM || p == SearchPredicateEnum.LESS_THAN_ENUM)) {
            double d;
            try {
                d = Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                return "1 = 0";
            }
            String op = p == SearchPredicateEnum.EQUALS_ENUM ? "=" : p == SearchPredicateEnum.GREATER_THAN_ENUM ? ">" : "<";
            return "case when regexp_like(a.ita_value, '^-?[0-9]+(\\.[0-9]+)?$') then cast(a.ita_value as double) end " + op + " " + d;
        }
        String v = value.replace("'", "''");
        String upper = v.toUpperCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        if (p == SearchPredicateEnum.CONTAINS_ENUM) return "upper(a.ita_value) like '%" + upper + "%' escape '\\'";
        if (p == SearchPredicateEnum.STARTS_WITH_ENUM) return "upper(a.ita_value) like '" + upper + "%' escape '\\'";
        if (p == SearchPredicateEnum.ENDS_WITH_ENUM) return "upper(a.ita_value) like '%" + upper + "' escape '\\'";
        if (p == SearchPredicateEnum.GREATER_THAN_ENUM) return "a.ita_value > '" + v + "'";
        if (p == SearchPredicateEnum.LESS_THAN_ENUM) return "a.ita_value < '" + v + "'";
        return "a.ita_value = '" + v + "'";
    }
}
