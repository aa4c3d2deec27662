package austin.screen;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SearchPredicateEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgSpecPartTable;

import java.util.List;

import trigo_content.common.DynamicSelection;
import trigo_content.common.ItemDataSource;
import trigo_content.interfaces.ICatalog;
import trigo_element.interfaces.INode;

/**
 * A search of the items of a catalog, made into a selection rule (in the rule language of
 * SelectionRule, which a dynamic selection runs and saves): each condition holds when a value of
 * the attribute meets the predicate (or, negated, when none does).
 */
public class Search {

    private String translatedRule = "";

    /** The rule of the last search built. */
    public String getTranslatedRule() {
        return translatedRule;
    }

    /** Builds the rule of the conditions, all of which must hold: each an Object[] {node id, type, negate (Boolean), predicate, value}. */
    public void buildSelectQuery(AustinContext ctx, List conditions) throws AustinException {
        // The conditions are joined with AND in list order, and an empty list gives an empty rule.
        // The rule is kept only once every condition has been built.
        StringBuffer b = new StringBuffer();
        for (Object o : conditions) {
            Object[] c = (Object[]) o;
            // A missing predicate is refused before the attribute is looked up. Otherwise
            // condition() would fall through its comparisons and dereference it.
            if (c[3] == null) throw new AustinException("A condition of the search has no predicate.");
            String one = condition(ctx, (Integer) c[0], (BasicTypeEnum) c[1], (SearchPredicateEnum) c[3], (String) c[4]);
            if (b.length() > 0) b.append(" AND ");
            // NOT wraps the whole parenthesised condition, e.g. NOT ([path] = 5).
            b.append(Boolean.TRUE.equals(c[2]) ? "NOT " + one : one);
        }
        translatedRule = b.toString();
    }

    /** The items of a catalog any of whose chosen attributes meets a condition (the first of those given); the rule is kept. */
    public ItemDataSource buildAggregateSelectQuery(AustinContext ctx, ICatalog catalog, List conditions) throws Exception {
        StringBuffer b = new StringBuffer();
        if (!conditions.isEmpty()) {
            // Only the first element is read, and it must be an AggregateSearchParameters.
            AggregateSearchParameters p = (AggregateSearchParameters) conditions.get(0);
            for (int id : p.getNodeIdsToIncludeInSearch()) {
                // Each chosen attribute gets the same predicate and value, ORed inside one outer
                // parenthesis. Two attributes give (([a] = "x") OR ([b] = "x")).
                b.append(b.length() == 0 ? "(" : " OR ").append(condition(ctx, id, p.getType(), p.getPredicate(), p.getValue()));
            }
        }
        translatedRule = b.length() == 0 ? "" : b.append(")").toString();
        // When no attribute is chosen, the result is an item source over no ids rather than a
        // selection with an empty rule.
        return b.length() == 0 ? new ItemDataSource(ctx, catalog, new int[0])
            : new ItemDataSource(ctx, new DynamicSelection(ctx, catalog, "aggregate search", translatedRule));
    }

    /** A condition of the rule: numbers compared as numbers on number attributes, text otherwise. */
    private static String condition(AustinContext ctx, int nodeId, BasicTypeEnum type, SearchPredicateEnum p, String value) throws AustinException {
        INode node;
        try {
            // Any failure of the lookup is reported as a missing attribute, with the cause kept.
            node = ctx.getCatalogMgr().getSpecByNodeIdVersion(nodeId, GenCtgSpecPartTable.CURRENT).getINode(nodeId);
        } catch (Exception e) {
            throw new AustinException("There is no attribute " + nodeId + ".", e);
        }
        String ref = "([" + node.getPath() + "] ";
        // IS EMPTY takes no value, so the value is ignored.
        if (p == SearchPredicateEnum.IS_EMPTY_ENUM) return ref + "IS EMPTY)";
        String v = value == null ? "" : value.trim();
        boolean number = type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.INTEGER_ENUM || type == BasicTypeEnum.CURRENCY_ENUM;
        // Predicates other than these three use their db name with underscores turned into spaces.
        String op = p == SearchPredicateEnum.EQUALS_ENUM ? "=" : p == SearchPredicateEnum.GREATER_THAN_ENUM ? ">"
            : p == SearchPredicateEnum.LESS_THAN_ENUM ? "<" : p.db.replace('_', ' ');
        // Only =, > and < compare as numbers, and only when the trimmed value is a plain decimal
        // such as -12 or 3.50. A value like 1e3 or .5 is compared as text.
        boolean numeric = number && op.length() == 1 && v.matches("-?[0-9]+(\\.[0-9]+)?");
        // Text keeps the untrimmed value. Backslashes are doubled before quotes are escaped, so
        // the backslashes added for quotes are not doubled again: a"b becomes "a\"b".
        return ref + op + " " + (numeric ? v : "\"" + (value == null ? "" : value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"") + ")";
    }
}
