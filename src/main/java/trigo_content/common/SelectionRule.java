package trigo_content.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.error.AustinException;
import austin.gendb.GenCtgSpcSpecification;
import austin.gendb.GenCtgSpcSpecificationTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * The rule language of advanced selections, translated into a query of the items of a catalog.
 * A rule is conditions joined by AND and OR (AND first), each maybe preceded by NOT or put in
 * parentheses; a condition is a reference, an operator and a literal: an attribute
 * [Catalog:Spec/path] (or [Spec/path]), or the categories of an item in a hierarchy
 * [Catalog.Hierarchy:CATEGORY NAME] or [Catalog.Hierarchy:CATEGORY PATH] (the primary hierarchy
 * without ".Hierarchy"; a path's names are joined by "/", a "/" or "\" in a name escaped by "\");
 * the operators are =, <>, !=, <, >, <=, >=, CONTAINS, STARTS WITH, ENDS WITH (the last three
 * ignore case) and IS EMPTY (no literal); a literal is a number (compared as a number) or a
 * string in double quotes ("\" escapes the next character). The literals are bound as
 * parameters.
 */
public class SelectionRule {

    private final AustinContext ctx;
    private final ICatalog catalog;
    private final String rule;
    private int pos;
    /** The last string literal as written, only its \" unescaped (category paths keep their escapes). */
    private String raw;
    private final List<Object> params = new ArrayList<Object>();

    private SelectionRule(AustinContext ctx, ICatalog catalog, String rule) {
        this.ctx = ctx;
        this.catalog = catalog;
        this.rule = rule;
    }

    /** The ids of the items of the catalog (at its version) the rule picks; an AustinException telling why if it does not parse. */
    public static int[] getItemIds(AustinContext ctx, ICatalog catalog, String rule) throws Exception {
        SelectionRule r = new SelectionRule(ctx, catalog, rule);
        r.params.add(catalog.getId());
        r.params.add(catalog.getVersionId());
        r.params.add(catalog.getVersionId());
        String sql = r.or();
        r.skip();
        if (r.pos < rule.length()) throw r.error("AND, OR or the end of the rule");
        return (int[]) new Query(ctx, "select itm.itm_id from tctg_itm_item itm where itm.itm_container_id = ? and itm.itm_version_id <= ?"
            + " and itm.itm_next_version_id >= ? and (" + sql + ")", r.params.toArray()).execute(Int1DProcessor.inst());
    }

    private AustinException error(String expected) {
        return new AustinException(" At character " + (pos + 1) + " of the rule: " + expected + " expected"
            + (pos < rule.length() ? ", not '" + rule.substring(pos, Math.min(rule.length(), pos + 20)) + "'." : ", the rule ends there."));
    }

    private void skip() {
        while (pos < rule.length() && Character.isWhitespace(rule.charAt(pos))) pos++;
    }

    /** Takes the word or symbol (of these, in the order given) that comes next, or returns null. */
    private String take(String... words) {
        skip();
        for (String w : words) {
            if (!rule.regionMatches(true, pos, w, 0, w.length())) continue;
            int end = pos + w.length();
            if (Character.isLetter(w.charAt(0)) && end < rule.length() && Character.isLetterOrDigit(rule.charAt(end))) continue;
            pos = end;
            return w;
        }
        return null;
    }

    private String or() throws Exception {
        String sql = and();
        while (take("OR") != null) sql = sql + " or " + and();
        return sql;
    }

    private String and() throws Exception {
        String sql = not();
        while (take("AND") != null) sql = sql + " and " + not();
        return sql;
    }

    private String not() throws Exception {
        if (take("NOT") != null) return "not (" + not() + ")";
        if (take("(") != null) {
            String sql = or();
            if (take(")") == null) throw error("')'");
            return "(" + sql + ")";
        }
        return condition();
    }

    private String condition() throws Exception {
        skip();
        if (take("[") == null) throw error("'[', '(' or NOT");
        int end = rule.indexOf(']', pos);
        if (end < 0) throw error("']'");
        String ref = rule.substring(pos, end).trim();
        pos = end + 1;
        String op = take("IS EMPTY", "CONTAINS", "STARTS WITH", "ENDS WITH", "<=", ">=", "<>", "!=", "=", "<", ">");
        if (op == null) throw error("an operator");
        op = op.toUpperCase();
        Object literal = "IS EMPTY".equals(op) ? null : literal();
        INode node = node(ref);
        if (node != null) return attribute(node, op, literal);
        String name = catalog.getName();
        int colon = ref.lastIndexOf(':');
        String prefix = colon < 0 ? "" : ref.substring(0, colon).trim();
        String what = ref.substring(colon + 1).trim().toUpperCase();
        if (!prefix.equals(name) && !prefix.startsWith(name + ".") || !what.equals("CATEGORY NAME") && !what.equals("CATEGORY PATH")) {
            throw new AustinException(" [" + ref + "] is neither an attribute of the catalog " + name + " nor its categories.");
        }
        ICategoryTree tree = prefix.equals(name) ? catalog.getPrimaryCategoryTree() : null;
        for (Object o : catalog.getCategoryTreeList()) {
            if (((ICategoryTree) o).getName().equals(prefix.substring(Math.min(prefix.length(), name.length() + 1)))) tree = (ICategoryTree) o;
        }
        if (tree == null) throw new AustinException(" The catalog " + name + " has no hierarchy named in [" + ref + "].");
        return categories(tree, what.endsWith("PATH"), op, literal);
    }

    /** The attribute node of a reference [Catalog:Spec/path] or [Spec/path], or null. */
    private INode node(String ref) throws Exception {
        String path = ref.startsWith(catalog.getName() + ":") ? ref.substring(catalog.getName().length() + 1) : ref;
        INode n = catalog.getSpec().getINode(path);
        if (n != null || path.indexOf('/') < 0) return n;
        GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getByName(ctx, path.substring(0, path.indexOf('/')), ctx.getCompanyId());
        ISpec spec = row == null ? null : ctx.getCatalogMgr().getSpecById(row.getId());
        return spec == null ? null : spec.getINode(path);
    }

    private Object literal() throws Exception {
        skip();
        if (pos < rule.length() && rule.charAt(pos) == '"') {
            int start = pos + 1;
            StringBuffer b = new StringBuffer();
            for (pos++; pos < rule.length() && rule.charAt(pos) != '"'; pos++) {
                if (rule.charAt(pos) == '\\' && pos + 1 < rule.length()) pos++;
                b.append(rule.charAt(pos));
            }
            if (pos >= rule.length()) throw error("a closing '\"'");
            raw = rule.substring(start, pos++).replace("\\\"", "\"");
            return b.toString();
        }
        int start = pos;
        if (pos < rule.length() && rule.charAt(pos) == '-') pos++;
        while (pos < rule.length() && (Character.isDigit(rule.charAt(pos)) || rule.charAt(pos) == '.')) pos++;
        try {
            return Double.valueOf(rule.substring(start, pos));
        } catch (NumberFormatException e) {
            pos = start;
            throw error("a number or a string in double quotes");
        }
    }

    private static String text(Object literal) {
        return literal instanceof Double && (Double) literal == Math.rint((Double) literal) ? "" + ((Double) literal).longValue() : "" + literal;
    }

    private String attribute(INode node, String op, Object literal) {
        String values = "select 1 from tctg_ita_item_attributes a where a.ita_catalog_id = itm.itm_container_id and a.ita_item_id = itm.itm_id"
            + " and a.ita_node_id = ? and a.ita_version_id <= ? and a.ita_next_version_id >= ?";
        params.add(node.getId());
        params.add(catalog.getVersionId());
        params.add(catalog.getVersionId());
        if (literal == null) return "not exists (" + values + ")";
        String cmp;
        if (op.endsWith("WITH") || op.equals("CONTAINS")) {
            String like = text(literal).toUpperCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            cmp = "upper(a.ita_value) like ? escape '\\'";
            literal = (op.startsWith("STARTS") ? "" : "%") + like + (op.startsWith("ENDS") ? "" : "%");
        } else if (literal instanceof Double) {
            cmp = "case when regexp_like(a.ita_value, '^-?[0-9]+(\\.[0-9]+)?$') then cast(a.ita_value as double) end " + sqlOp(op) + " ?";
        } else {
            cmp = "a.ita_value " + sqlOp(op) + " ?";
        }
        params.add(literal);
        return "exists (" + values + " and " + cmp + ")";
    }

    private static String sqlOp(String op) {
        return op.equals("!=") ? "<>" : op;
    }

    /** The items in a category of the hierarchy whose name (or one of whose paths) meets the condition; IS EMPTY: in none. */
    private String categories(ICategoryTree tree, boolean path, String op, Object literal) throws Exception {
        StringBuffer ids = new StringBuffer("-1");
        for (Iterator it = tree.getCategorySet().getIterator(); literal != null && it.hasNext();) {
            ICategory c = (ICategory) it.next();
            List<String> values = new ArrayList<String>();
            if (!path) values.add(c.getName());
            for (Object p : path ? c.getFullPaths("\u0000", false) : new ArrayList()) {
                StringBuffer b = new StringBuffer();
                for (String n : ((String) p).split("\u0000")) b.append(b.length() == 0 ? "" : "/").append(n.replace("\\", "\\\\").replace("/", "\\/"));
                values.add(b.toString());
            }
            for (String v : values) {
                if (meets(v, op, path && literal instanceof String ? raw : literal)) {
                    ids.append(", ").append(c.getId());
                    break;
                }
            }
        }
        params.add(tree.getId());
        params.add(catalog.getVersionId());
        params.add(catalog.getVersionId());
        return (literal == null ? "not " : "") + "exists (select 1 from tctg_icm_item_category_map m where m.icm_catalog_id = itm.itm_container_id"
            + " and m.icm_item_id = itm.itm_id and m.icm_category_tree_id = ? and m.icm_version_id <= ? and m.icm_next_version_id >= ?"
            + (literal == null ? "" : " and m.icm_category_id in (" + ids + ")") + ")";
    }

    private static boolean meets(String value, String op, Object literal) {
        String l = text(literal);
        if (op.equals("CONTAINS")) return value.toUpperCase().contains(l.toUpperCase());
        if (op.equals("STARTS WITH")) return value.toUpperCase().startsWith(l.toUpperCase());
        if (op.equals("ENDS WITH")) return value.toUpperCase().endsWith(l.toUpperCase());
        int c = value.compareTo(l);
        return op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c != 0;
    }
}
