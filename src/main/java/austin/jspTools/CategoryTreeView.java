package austin.jspTools;

import austin.context.AustinContext;
import austin.db.QueryExec;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import trigo_content.common.Selection;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ISelection;

/**
 * The drill-down trees of the pages (/js/tree.js): the script making a CatNode of the page for the
 * root category and for each child of the opened categories, as
 * {@code tree['cn_<id>_cat'] = new CatNode("id=..&name=..&hasChildren=true&...")} with the values
 * URL-encoded, linked with addChild; {@code cnroot} is the root's node.
 */
public class CategoryTreeView {

    /** The script of a hierarchy with the given categories (ids) opened. */
    public static String displayDrillDown(AustinContext ctx, ICategoryTree tree, String[] openIds) throws Exception {
        // No destination ids and no items.
        return displayDrillDown(ctx, tree, openIds, null, null);
    }

    /** The id of the node of the items in no category of the hierarchy. */
    public static final int UNASSIGNED_ID = -3;

    /**
     * The script of a catalog's hierarchy with the given categories (and the category given) opened,
     * with the items of the selection (their nodes "&lt;id&gt;_itm", type item, pk) in the opened
     * categories; for the catalog's primary hierarchy also the node UNASSIGNED_ID of the items in no
     * category, its items shown when it is among the opened ones; a category holding items counts them as its children.
     */
    public static String displayDrillDown(AustinContext ctx, ISelection selection, ICategoryTree tree, String[] openIds, int categoryId,
            boolean withItems, Map dstIdsByCategory, ICategoryTree dst, boolean primary) throws Exception {
        // The selected category is opened even when openIds lacks it; openIds must not be null.
        Set<String> open = new HashSet<String>(Arrays.asList(openIds));
        open.add("" + categoryId);
        ICatalog catalog = selection.getCatalog();
        // The selection's condition with its version placeholder replaced by the catalog's version
        // id.
        String rule = selection.getCondition().replace(Selection.VERSION, "" + catalog.getVersionId());
        // A catalog is passed only with items, so only then does a category holding items count as
        // having children.
        StringBuffer b = new StringBuffer(displayDrillDown(ctx, tree, open.toArray(new String[0]), dstIdsByCategory, dst, withItems ? catalog : null, rule));
        if (!withItems) return b.toString();
        if (primary) {
            StringBuffer a = new StringBuffer();
            attr(a, "id", "" + UNASSIGNED_ID);
            attr(a, "name", "Unassigned");
            attr(a, "type", "cat");
            attr(a, "hasChildren", "true");
            // The unassigned node is defined but not added as a child of any node here.
            b.append("tree['cn_").append(UNASSIGNED_ID).append("_cat'] = new CatNode(\"").append(a).append("\");\n");
        }
        for (String id : open) {
            // An id that does not parse becomes 0.
            int c = austin.util.StringUtils.checkInt(id, 0);
            // Items are drawn only under categories whose node is already in the script, i.e. the
            // root and children of opened categories; the unassigned node exists only for the
            // primary hierarchy.
            boolean isNode = c == UNASSIGNED_ID ? primary : b.indexOf("tree['cn_" + c + "_cat'] = ") >= 0;
            if (!isNode) continue;
            String[][] items = c == UNASSIGNED_ID ? QueryExec.getItemsOutsideTree(ctx, catalog.getId(), catalog.getVersionId(), tree.getId(), rule)
                : QueryExec.getItemsOfCategory(ctx, catalog.getId(), catalog.getVersionId(), c, rule);
            for (String[] item : items) {
                StringBuffer a = new StringBuffer();
                // The "_itm" suffix keeps item ids apart from category ids of the same number.
                attr(a, "id", item[0] + "_itm");
                // The same column serves as pk and name.
                attr(a, "pk", item[1]);
                attr(a, "name", item[1]);
                attr(a, "type", "item");
                attr(a, "hasChildren", "false");
                b.append("tree['cn_").append(c).append("_cat'].addChild(new CatNode(\"").append(a).append("\"));\n");
            }
        }
        return b.toString();
    }

    /**
     * The script of a hierarchy with the given categories opened; a category mapped to categories
     * of the destination hierarchy gets them as attribute dst_ids ("|"-separated ids, as in the
     * attribute map by category id), keeping those the destination still has.
     */
    public static String displayDrillDown(AustinContext ctx, ICategoryTree tree, String[] openIds, Map dstIdsByCategory,
            ICategoryTree dst) throws Exception {
        return displayDrillDown(ctx, tree, openIds, dstIdsByCategory, dst, null, null);
    }

    /** As above; given a catalog, a category holding its items (of the rule) has children also without subcategories. */
    private static String displayDrillDown(AustinContext ctx, ICategoryTree tree, String[] openIds, Map dstIdsByCategory,
            ICategoryTree dst, ICatalog catalog, String rule) throws Exception {
        Set<String> open = new HashSet<String>(Arrays.asList(openIds));
        Locale locale = UtilBean.getEntryDisplayLocale(ctx);
        // A hierarchy with no spec counts as not localized.
        boolean localized = tree.getSpec() != null && tree.getSpec().isLocalized();
        StringBuffer nodes = new StringBuffer("var tree = new Array();\n");
        StringBuffer links = new StringBuffer();
        // A category reached twice, e.g. under two parents, is defined once; each parent still
        // links it.
        Set<Integer> done = new LinkedHashSet<Integer>();
        ICategory root = tree.getRootCategory();
        add(ctx, tree, root, open, done, nodes, links, dstIdsByCategory, dst, locale, localized, catalog, rule);
        // cnroot and the addChild links come after every node is defined, since a link names both
        // its nodes.
        return nodes.append("var cnroot = tree['cn_").append(root.getId()).append("_cat'];\n").append(links).toString();
    }

    /**
     * Defines the category's node and, when it is opened, those of its children and the links to
     * them, depth first.
     */
    private static void add(AustinContext ctx, ICategoryTree tree, ICategory c, Set<String> open, Set<Integer> done, StringBuffer nodes,
            StringBuffer links, Map dstIdsByCategory, ICategoryTree dst, Locale locale, boolean localized, ICatalog catalog, String rule) throws Exception {
        if (!done.add(c.getId())) return;
        StringBuffer a = new StringBuffer();
        attr(a, "id", "" + c.getId());
        attr(a, "name", c.getPrettyName());
        attr(a, "type", "cat");
        attr(a, "hasChildren", "" + (!c.getChildren().isEmpty()
            || catalog != null && QueryExec.getItemsOfCategory(ctx, catalog.getId(), catalog.getVersionId(), c.getId(), rule).length > 0));
        attr(a, "isLatest", "" + tree.isLatest());
        attr(a, "isLocalized", "" + localized);
        // Locale.toString gives e.g. "en_US", so the attribute looked up is
        // "locale_display_name_en_US".
        attr(a, "hasLocalizedName", "" + (locale != null && c.getSysAttribute("locale_display_name_" + locale) != null));
        if (dstIdsByCategory != null) attr(a, "dst_ids", dstIds(dstIdsByCategory.get("" + c.getId()), dst));
        nodes.append("tree['cn_").append(c.getId()).append("_cat'] = new CatNode(\"").append(a).append("\");\n");
        // Children of a closed category are not drawn; hasChildren still tells the page there are
        // some.
        if (!open.contains("" + c.getId())) return;
        for (Object o : c.getChildren()) {
            ICategory child = (ICategory) o;
            add(ctx, tree, child, open, done, nodes, links, dstIdsByCategory, dst, locale, localized, catalog, rule);
            links.append("tree['cn_").append(c.getId()).append("_cat'].addChild(tree['cn_").append(child.getId()).append("_cat']);\n");
        }
    }

    /** The "|"-separated ids of a category's attribute list, those of categories the destination has. */
    private static String dstIds(Object values, ICategoryTree dst) {
        // Only the first value of the attribute list is used; anything else yields "".
        if (!(values instanceof List) || ((List) values).isEmpty()) return "";
        StringBuffer b = new StringBuffer();
        for (String id : ((List) values).get(0).toString().split("\\|")) {
            try {
                // Each id kept is prefixed by '|': "3|x|5" with a destination holding 3 and 5
                // gives "|3|5". A non-number throws here; with no destination every non-empty id
                // is kept.
                if (id.length() > 0 && (dst == null || dst.getCategory(Integer.parseInt(id)) != null)) b.append('|').append(id);
            } catch (Exception e) {
                // a category the destination no longer has is left out
            }
        }
        return b.toString();
    }

    /**
     * Adds a name=value pair, '&'-joined, to the string a CatNode is made from.
     */
    private static void attr(StringBuffer b, String name, String value) throws Exception {
        if (b.length() > 0) b.append('&');
        // Encoded so that '&', '=' and quotes in a value cannot break the pair list or the
        // script's string; null becomes empty.
        b.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
