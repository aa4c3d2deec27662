/*
 * Holds a spec map in memory: its kind, its source and destination objects, and at most one
 * mapping per destination node. addMapping edits the mappings in memory, toDB writes the header
 * row and replaces every detail row, and the load methods rebuild the map from those rows.
 * isSpecEnd tells from the kind's number whether each end is a spec or a catalog. That answer
 * decides how nodes are tagged, how a source is encoded in the edit form, and whether load(ctx,
 * id) accepts the map at all. displayAddModTable renders the editing rows, and displayJS supplies
 * the clear_ function their [clear] links call.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.SpecMapType;
import austin.error.AustinException;
import austin.gendb.GenCtgSmdSpecMapDetail;
import austin.gendb.GenCtgSmdSpecMapDetailTable;
import austin.gendb.GenCtgSmpSpecMap;
import austin.gendb.GenCtgSmpSpecMapTable;
import austin.gendb.GenTable;
import austin.jspTools.TableBean;
import austin.util.StringUtils;
import trigo_content.interfaces.ISpecMap;
import trigo_element.common.CategorySpecAttrib;
import trigo_element.common.SpecLoader;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecDriven;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A spec map held in memory, with its mappings by destination node; read and written as rows of smp and smd. */
public class SpecMap implements ISpecMap, IUnique, INamed, IVersioned {

    /** How one destination node is computed. */
    public static class Mapping {
        /**
         * srcNodeId -1 means the mapping has no source node, so only its script computes the
         * destination value.
         */
        public final int srcObjId;
        public final int srcNodeId;
        public final int dstObjId;
        public final int dstNodeId;
        public final String script;

        Mapping(int srcObjId, int srcNodeId, int dstObjId, int dstNodeId, String script) {
            this.srcObjId = srcObjId;
            this.srcNodeId = srcNodeId;
            this.dstObjId = dstObjId;
            this.dstNodeId = dstNodeId;
            this.script = script;
        }
    }

    private final AustinContext ctx;
    private final SpecMapType type;
    private final ISpecDriven src;
    private final ISpecDriven dst;
    /**
     * Stays -1 until the map is saved or loaded; toDB takes a negative id as a new map and gives
     * it a fresh id.
     */
    private int id = -1;
    private int versionId = -1;
    private String name = "";
    /**
     * Keyed by destination node id; putting a key that is already there replaces its mapping but
     * keeps its place in the order.
     */
    private final Map<Integer, Mapping> mappings = new LinkedHashMap<Integer, Mapping>();

    public SpecMap(AustinContext ctx, SpecMapType type, ISpecDriven src, ISpecDriven dst) {
        this.ctx = ctx;
        this.type = type;
        this.src = src;
        this.dst = dst;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name.trim(); }
    public String getType() { return type.db; }
    public int getVersionId() { return versionId; }
    public SpecMapType getMapType() { return type; }
    public ISpecDriven getSrcObject() { return src; }
    public ISpecDriven getDstObject() { return dst; }

    /** Whether the source (src true) or the destination of this kind of map is a spec (else a catalog). */
    public static boolean isSpecEnd(SpecMapType type, boolean src) {
        // Kinds 0 to 2 read from a spec, and kinds 0, 1 and 3 write to one: kind 2 goes from a
        // spec to a catalog, kind 3 from a catalog to a spec, and kind 4 or higher joins two
        // catalogs.
        return src ? type.num <= 2 : type.num <= 1 || type.num == 3;
    }

    public ArrayList getOrderedSrcObjectNodes(boolean withoutRoot) {
        return nodes(src, isSpecEnd(type, true), withoutRoot);
    }

    public ArrayList getOrderedDstObjectNodes(boolean withoutRoot) {
        return nodes(dst, isSpecEnd(type, false), withoutRoot);
    }

    private static ArrayList nodes(ISpecDriven o, boolean spec, boolean withoutRoot) {
        ArrayList<CategorySpecAttrib> list = new ArrayList<CategorySpecAttrib>();
        // Nodes of a catalog end are tagged with the catalog's id; nodes of a spec end get -1.
        int ctgId = spec ? -1 : ((IUnique) o).getId();
        for (Iterator it = o.getSpec().getNodes().iterator(); it.hasNext();) {
            INode n = (INode) it.next();
            if (withoutRoot && n.getParent() == null) continue;
            list.add(new CategorySpecAttrib(ctgId, n));
        }
        return list;
    }

    /** How the destination nodes are computed, in the order they were mapped. */
    public java.util.Collection<Mapping> getMappings() {
        return mappings.values();
    }

    public void addMapping(int srcObjId, int srcNodeId, int dstObjId, int dstNodeId, String script) {
        // A mapping with no source node and a blank script is removed; otherwise it replaces the
        // old one, with a blank script stored as null.
        boolean noScript = script == null || script.trim().length() == 0;
        if (srcNodeId == -1 && noScript) mappings.remove(dstNodeId);
        else mappings.put(dstNodeId, new Mapping(srcObjId, srcNodeId, dstObjId, dstNodeId, noScript ? null : script));
    }

    public int toDB(int mode) throws Exception {
        // Mode 1 deletes the detail rows before the header row and returns the id it had.
        if (mode == 1) {
            GenCtgSmdSpecMapDetailTable.deleteByMap(ctx, id);
            GenCtgSmpSpecMapTable.delete(ctx, id);
            return id;
        }
        GenCtgSmpSpecMap other = GenCtgSmpSpecMapTable.getByName(ctx, name, ctx.getCompanyId());
        // Another map of the company already has this name: 0 is returned and nothing is written.
        // An unsaved map (id -1) never matches, so any taken name stops it.
        if (other != null && other.getId() != id) return 0;
        GenCtgSmpSpecMap row = new GenCtgSmpSpecMap();
        // Mode 0, or a map never saved, takes a new id; every write takes a new version id.
        if (mode == 0 || id < 0) id = GenTable.nextId(ctx);
        versionId = GenTable.nextId(ctx);
        row.setId(id);
        row.setCompanyId(ctx.getCompanyId());
        row.setName(name);
        row.setType(type.db);
        row.setSrcId(((IUnique) src).getId());
        row.setDstId(((IUnique) dst).getId());
        row.setVersionId(versionId);
        // The header row is updated in place, and inserted only when no row was updated.
        if (GenCtgSmpSpecMapTable.update(ctx, row) == 0) GenCtgSmpSpecMapTable.insert(ctx, row);
        // The detail rows are replaced wholesale, so mappings removed in memory disappear from the
        // database too.
        GenCtgSmdSpecMapDetailTable.deleteByMap(ctx, id);
        for (Mapping m : mappings.values()) {
            GenCtgSmdSpecMapDetail d = new GenCtgSmdSpecMapDetail();
            d.setMapId(id);
            d.setSrcId(m.srcObjId);
            d.setExpressionId(m.srcNodeId);
            d.setDstObjId(m.dstObjId);
            d.setDstNodeId(m.dstNodeId);
            d.setScript(m.script);
            GenCtgSmdSpecMapDetailTable.insert(ctx, d);
        }
        return id;
    }

    public void displayAddModTable(TableBean table, String formName, boolean readOnly, ArrayList newAttribs, boolean allowAdd)
        throws Exception {
        ArrayList rows = getOrderedDstObjectNodes(true);
        if (newAttribs != null) rows.addAll(newAttribs);
        boolean specSource = isSpecEnd(type, true);
        for (Object o : rows) {
            CategorySpecAttrib dst = (CategorySpecAttrib) o;
            Mapping m = mappings.get(dst.getId());
            // A missing mapping, or one with a negative source node, shows an empty source.
            INode srcNode = m == null || m.srcNodeId < 0 ? null : src.getSpec().getINode(m.srcNodeId);
            String srcName = srcNode == null ? "" : srcNode.getEntryNodeDisplayName(ctx);
            // A spec source is encoded "-1|obj|node", a catalog source "obj|-1|node"; for example,
            // node 40 of spec 12 gives "-1|12|40".
            String value = srcNode == null ? "" : specSource ? "-1|" + m.srcObjId + "|" + m.srcNodeId : m.srcObjId + "|-1|" + m.srcNodeId;
            String script = m == null || m.script == null ? "" : m.script;
            // Every field of the row is named after the destination node id: ita_<id>,
            // ita_<id>_name and ita_<id>_script.
            String id = "ita_" + dst.getId();
            String source;
            if (readOnly) {
                source = StringUtils.escapeForHTML(srcName);
            } else {
                String f = "document." + formName + ".";
                // The hidden field carries the encoded source, and the read-only text field shows
                // its name; [clear] empties both.
                source = "<input type=hidden name='" + id + "' value='" + value + "'><input type=text readonly size=30 name='" + id
                    + "_name' value='" + StringUtils.escapeForHTML(srcName) + "'> <a href='#' onclick=\"popup_(" + f + id + "_name, " + f + id
                    + "); return false\">[set]</a> <a href='#' onclick=\"clear_(" + f + id + "_name, " + f + id + "); return false\">[clear]</a>";
            }
            String expr = "<textarea name='" + id + "_script' rows=2 cols=30" + (readOnly ? " readonly" : "") + ">"
                + StringUtils.escapeForHTML(script) + "</textarea>";
            if (!readOnly) {
                String field = "document." + formName + "." + id + "_script";
                // A saved map passes its own id to the editor; an unsaved one passes its kind and
                // the ids of both specs instead.
                expr += " " + austin.web.webobjects.controls.ExpressionBuilderCtrl.editorLink(ctx, field, field, "editor_type="
                    + austin.enum_.gen.DynamicRuleTypeEnum.SCRIPTLET_ENUM.db + "&attrib_id=" + dst.getId() + (this.id >= 0 ? "&spec_map_id=" + this.id
                    : "&map_type=" + type.db + "&src_spec_id=" + ((IUnique) src.getSpec()).getId() + "&dst_spec_id=" + ((IUnique) this.dst.getSpec()).getId()));
            }
            // Columns: the source, the script, an arrow, the destination attribute's name, and its
            // type ("" if none).
            table.addRow(new String[] {source, expr, "=&gt;", StringUtils.escapeForHTML(dst.getDisplayAttributeName()),
                dst.getType() == null ? "" : dst.getType()});
        }
    }

    public String displayJS() {
        return "<script language='JavaScript'>\nfunction clear_(handle1, handle2) { handle1.value = ''; handle2.value = ''; }\n</script>";
    }

    /** Reads a map whose ends are specs; a map reading or writing a catalog is read by the catalog manager. */
    public static SpecMap load(AustinContext ctx, int id) throws Exception {
        GenCtgSmpSpecMap row = GenCtgSmpSpecMapTable.getById(ctx, id);
        if (row == null) return null;
        SpecMapType type = SpecMapType.getEnumFromDbName(row.getType());
        // This method only accepts maps whose ends are both specs.
        if (!isSpecEnd(type, true) || !isSpecEnd(type, false)) {
            throw new AustinException("The map " + row.getName() + " reads or writes a catalog: open it from the catalog");
        }
        ISpec src = SpecLoader.getInstance().getSpec(ctx, row.getSrcId());
        ISpec dst = SpecLoader.getInstance().getSpec(ctx, row.getDstId());
        if (src == null || dst == null) throw new AustinException("A spec of the map " + row.getName() + " no longer exists");
        return load(ctx, row, type, src, dst);
    }

    /** A map read from its row, with its ends given. */
    public static SpecMap load(AustinContext ctx, GenCtgSmpSpecMap row, SpecMapType type, ISpecDriven src, ISpecDriven dst) throws Exception {
        SpecMap m = new SpecMap(ctx, type, src, dst);
        m.id = row.getId();
        m.name = row.getName();
        m.versionId = row.getVersionId();
        // Each detail row gives one mapping, its expression id becoming the source node; if two
        // rows name the same destination node, the later one wins.
        for (GenCtgSmdSpecMapDetail d : GenCtgSmdSpecMapDetailTable.getByMap(ctx, m.id)) {
            m.mappings.put(d.getDstNodeId(), new Mapping(d.getSrcId(), d.getExpressionId(), d.getDstObjId(), d.getDstNodeId(), d.getScript()));
        }
        return m;
    }
}
