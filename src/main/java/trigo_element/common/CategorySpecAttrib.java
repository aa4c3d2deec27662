package trigo_element.common;

import austin.util.StringUtils;
import trigo_element.interfaces.INode;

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
        int i = name.indexOf('/');
        return i < 0 ? name : name.substring(i + 1);
    }

    public String flatten() {
        return "ctg_id::" + ctgId + "||specId::" + specId + "||id::" + id + "||type::" + type + "||name::" + name;
    }

    public static CategorySpecAttrib unflatten(String flat) {
        int ctgId = -1, specId = -1, id = -1;
        String type = null, name = "";
        for (String part : flat.split("\\|\\|")) {
            int i = part.indexOf("::");
            if (i < 0) continue;
            String k = part.substring(0, i), v = part.substring(i + 2);
            if ("ctg_id".equals(k)) ctgId = StringUtils.checkInt(v, -1);
            else if ("specId".equals(k)) specId = StringUtils.checkInt(v, -1);
            else if ("id".equals(k)) id = StringUtils.checkInt(v, -1);
            else if ("type".equals(k)) type = v;
            else if ("name".equals(k)) name = v;
        }
        return new CategorySpecAttrib(ctgId, specId, id, type, name);
    }
}
