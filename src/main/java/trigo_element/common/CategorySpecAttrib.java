package trigo_element.common;

import austin.util.StringUtils;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * An attribute (node) of a spec as an object uses it: the catalog (or -1), the spec and the node,
 * with the node's type and shown name. Flat form (for forms and scripts):
 * "ctg_id::7||specId::12||id::34||type::STRING||name::Root/attr".
 */
public class CategorySpecAttrib {

    private final int ctgId;
    private final int specId;
    private final int id;
    private final String type;
    private final String name;

    public CategorySpecAttrib(int ctgId, int specId, int id, String type, String name) {
        this.ctgId = ctgId;
        this.specId = specId;
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public CategorySpecAttrib(int ctgId, INode node) {
        this(ctgId, node.getSpecId(), node.getId(), node.getAttrType().db, node.getPath());
    }

    public int getCtgId() { return ctgId; }
    public int getSpecId() { return specId; }
    public int getId() { return id; }
    public String getType() { return type; }

    /** The node's path below its spec's root, as entries show it. */
    public String getDisplayAttributeName() {
        // Drops the first part of the path, the root's name: "Root/a/b" gives "a/b"; a name
        // without "/" is kept whole.
        int i = name.indexOf('/');
        return i < 0 ? name : name.substring(i + 1);
    }

    public String flatten() {
        return "ctg_id::" + ctgId + "||specId::" + specId + "||id::" + id + "||type::" + type + "||name::" + name;
    }

    public static CategorySpecAttrib unflatten(String flat) {
        // Missing or non-integer ids stay -1; a missing type stays null and a missing name "".
        int ctgId = -1, specId = -1, id = -1;
        String type = null, name = "";
        // Splits on the literal "||", since both bars are escaped.
        for (String part : flat.split("\\|\\|")) {
            int i = part.indexOf("::");
            // Parts without "::" and unknown keys are ignored, and a later repeat of a key wins.
            if (i < 0) continue;
            // The value is everything after the first "::", so it may itself contain "::".
            String k = part.substring(0, i), v = part.substring(i + 2);
            if ("ctg_id".equals(k)) ctgId = StringUtils.checkInt(v, -1);
            else if ("specId".equals(k)) specId = StringUtils.checkInt(v, -1);
            else if ("id".equals(k)) id = StringUtils.checkInt(v, -1);
            else if ("type".equals(k)) type = v;
            else if ("name".equals(k)) name = v;
        }
        return new CategorySpecAttrib(ctgId, specId, id, type, name);
    }

    /** The attributes of a catalog's spec (the root and grouping nodes too when asked), in the order of the spec. */
    public static java.util.ArrayList<CategorySpecAttrib> getCtgSpecAttribs(austin.context.AustinContext ctx, trigo_content.interfaces.ICatalog catalog,
            boolean withRoot, boolean withGroups) {
        return attribs(catalog.getId(), catalog.getSpec(), withRoot, withGroups);
    }

    /** The attributes of the specs of a catalog's hierarchies (the attributes of their categories), in order. */
    public static java.util.ArrayList<CategorySpecAttrib> getCategorySpecAttribs(austin.context.AustinContext ctx, trigo_content.interfaces.ICatalog catalog,
            boolean withRoot, boolean withGroups) throws Exception {
        java.util.ArrayList<CategorySpecAttrib> all = new java.util.ArrayList<CategorySpecAttrib>();
        for (Object t : catalog.getCategoryTreeList()) {
            ISpec spec = ((trigo_content.interfaces.ICategoryTree) t).getSpec();
            // Hierarchies without a spec add nothing.
            if (spec != null) all.addAll(attribs(catalog.getId(), spec, withRoot, withGroups));
        }
        return all;
    }

    /** The attributes of a spec as a catalog (or -1) uses them (the root and grouping nodes too when asked), in order. */
    public static java.util.ArrayList<CategorySpecAttrib> getSpecAttribs(int ctgId, ISpec spec, boolean withRoot, boolean withGroups) {
        return attribs(ctgId, spec, withRoot, withGroups);
    }

    private static java.util.ArrayList<CategorySpecAttrib> attribs(int ctgId, ISpec spec, boolean withRoot, boolean withGroups) {
        java.util.ArrayList<CategorySpecAttrib> all = new java.util.ArrayList<CategorySpecAttrib>();
        for (Object o : spec.getNodes()) {
            INode n = (INode) o;
            // The root is kept only with withRoot and nodes with children only with withGroups;
            // leaves are always kept.
            if ((n.getParent() == null && !withRoot) || (n.getParent() != null && !n.getChildren().isEmpty() && !withGroups)) continue;
            all.add(new CategorySpecAttrib(ctgId, n));
        }
        return all;
    }
}
