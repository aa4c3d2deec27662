/*
 * Reads and writes attribute groups and their member rows through SQL queries and the generated
 * tables. A group's own row is updated in place and inserted when no row matches. Locale rows and
 * member rows are versioned: the current rows carry the next version 999999999, a change closes
 * them by setting their next version to a fresh id, and new rows open at that id. Every change
 * drops the group from AttrGroupCache, so later reads rebuild it. The add and remove methods
 * funnel through setRow and end, which keep the L, D, R and N kinds consistent.
 */
package trigo_element.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.db.String1DProcessor;
import austin.db.String2DProcessor;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgAtgAttrGroup;
import austin.gendb.GenCtgAtgAttrGroupTable;
import austin.gendb.GenCtgSpecPartTable;
import austin.gendb.GenTable;
import austin.util.Checks;
import trigo_element.interfaces.IAttrGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * An attribute group (attribute collection) and the changes of its members: specs and nodes
 * listed one by one (L), nodes of a dynamic selection (D), whole specs (R) with the nodes left out
 * of them (N). Member rows are kept in versions like the specs' rows.
 */
public class AttrGroup implements IAttrGroup {

    /** Names of the groups made for catalogs: they cannot be changed or deleted. */
    public static final String GENERATED_PREFIX = "Generated Default Core Collection for ";

    private final int companyId;
    /**
     * The id is not final: write replaces the default id with a fresh one the first time the group
     * is saved.
     */
    private int id;
    private final String name;
    private final AttributeGroupTypeEnum type;
    private final String description;
    /**
     * Null means the locales were neither loaded nor set, and write then leaves the locale rows
     * untouched.
     */
    private Set locales;

    public AttrGroup(int companyId, int id, String name, AttributeGroupTypeEnum type, String description) {
        this.companyId = companyId;
        this.id = id;
        this.name = name == null ? "" : name.trim();
        this.type = type == null ? AttributeGroupTypeEnum.GENERAL_ENUM : type;
        this.description = description == null ? "" : description;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public AttributeGroupTypeEnum getType() { return type; }
    public String getDescription() { return description; }
    public int getCompanyId() { return companyId; }
    public void setLocales(Set locales) { this.locales = locales; }

    /**
     * Loads the locales only once, at the CURRENT version, and keeps them for later calls.
     */
    public Set getLocales(AustinContext ctx) throws Exception {
        if (locales == null) locales = getLocalesFromDb(ctx, id, GenCtgSpecPartTable.CURRENT);
        return locales;
    }

    /**
     * An AustinException passes through unchanged; any other failure is wrapped with the group's
     * name.
     */
    public void save(AustinContext ctx) throws AustinException {
        try {
            write(ctx);
        } catch (AustinException e) {
            throw e;
        } catch (Exception e) {
            throw new AustinException("The attribute collection " + name + " could not be written", e);
        }
    }

    private void write(AustinContext ctx) throws Exception {
        GenCtgAtgAttrGroup row = new GenCtgAtgAttrGroup();
        if (id == Checks.ATTR_GROUP_ID_DEFAULT_VALUE) id = GenTable.nextId(ctx);
        row.setId(id);
        row.setCompanyId(companyId);
        row.setName(name);
        row.setType(type.db);
        row.setDescription(description);
        // If the update matches no row, the group is new and its row is inserted instead.
        if (GenCtgAtgAttrGroupTable.update(ctx, row) == 0) GenCtgAtgAttrGroupTable.insert(ctx, row);
        if (locales != null) {
            int version = GenTable.nextId(ctx);
            // Closes the open locale rows at the new version before the new set is inserted, so
            // the current locales are replaced rather than added to.
            update(ctx, "update tctg_agl_attr_group_locale set agl_next_version_id = ? where agl_attr_group_id = ? and agl_next_version_id = 999999999",
                version, id);
            for (Iterator it = locales.iterator(); it.hasNext();) {
                // Each locale becomes a row opened at version and still current (999999999),
                // stored in its toString form.
                update(ctx, "insert into tctg_agl_attr_group_locale values (?, ?, ?, 999999999)", id, it.next().toString(), version);
            }
        }
        AttrGroupCache.getInstance().remove(id);
    }

    /** The groups of a type of the company and of the system: id, name, by name. */
    public static String[][] getAllAttrGroupIdNameByType(AustinContext ctx, AttributeGroupTypeEnum type) throws Exception {
        // Takes rows of the company and of company id -2. Sorting by upper-case name keeps names
        // that differ only in case side by side.
        return (String[][]) new austin.db.Query(ctx, "select atg_id, atg_name from tctg_atg_attr_group where atg_company_id in (?, -2) "
            + "and atg_type = ? order by upper(atg_name)", new Object[] {ctx.getCompanyId(), type.db}).execute(austin.db.String2DProcessor.inst());
    }

    public static AttrGroup getById(AustinContext ctx, int id) throws Exception {
        GenCtgAtgAttrGroup row = GenCtgAtgAttrGroupTable.getById(ctx, id);
        return row == null ? null : new AttrGroup(row.getCompanyId(), row.getId(), row.getName(),
            AttributeGroupTypeEnum.getEnumFromDbName(row.getType()), row.getDescription());
    }

    /** The id of the company's group of that name, or ATTR_GROUP_ID_DEFAULT_VALUE. */
    public static int getIdByName(AustinContext ctx, String name) throws AustinException {
        try {
            // The name is trimmed just as the constructor trims it, so a lookup matches the stored
            // name.
            GenCtgAtgAttrGroup row = GenCtgAtgAttrGroupTable.getByName(ctx, name == null ? "" : name.trim(), ctx.getCompanyId());
            return row == null ? Checks.ATTR_GROUP_ID_DEFAULT_VALUE : row.getId();
        } catch (Exception e) {
            throw new AustinException("The attribute collections could not be read", e);
        }
    }

    public static String getNameById(AustinContext ctx, int id) throws Exception {
        AttrGroup g = getById(ctx, id);
        return g == null ? null : g.getName();
    }

    /** The names of the groups of the ids (Integer), in their order; ids of no group are left out. */
    public static List getNamesByIds(AustinContext ctx, List ids) throws Exception {
        List<String> names = new ArrayList<String>();
        // Each element must be an Integer, or the cast throws.
        for (Object id : ids) {
            String name = getNameById(ctx, ((Integer) id).intValue());
            if (name != null) names.add(name);
        }
        return names;
    }

    /** The locales a group was restricted to at a version (999999999: now). */
    public static Set getLocalesFromDb(AustinContext ctx, int id, int version) throws Exception {
        // Picks the rows whose validity range holds the version; with 999999999 only the rows
        // still open qualify.
        String[] l = (String[]) new Query(ctx, "select agl_locale from tctg_agl_attr_group_locale where agl_attr_group_id = ?"
            + " and agl_version_id <= ? and agl_next_version_id >= ? order by agl_locale", new Object[] {id, version, version})
            .execute(String1DProcessor.inst());
        Set<Locale> set = new LinkedHashSet<Locale>();
        for (String s : l) {
            // Padding with "__" makes three parts possible: "en_US" becomes "en_US__", which
            // splits into "en", "US", "", "", giving Locale("en","US",""); "de" gives "de", "",
            // "".
            String[] p = (s + "__").split("_", -1);
            set.add(new Locale(p[0], p[1], p[2]));
        }
        return set;
    }

    /** Deletes a group and its members; false (nothing deleted) for a generated group. */
    public static boolean delete(AustinContext ctx, int id) throws Exception {
        AttrGroup g = getById(ctx, id);
        // A missing group and a generated group both return false, and nothing is touched.
        if (g == null || g.getName().startsWith(GENERATED_PREFIX)) return false;
        // The member and locale rows are removed outright rather than closed, so no version of
        // them remains.
        update(ctx, "delete from tctg_agn_attr_group_node where agn_attr_group_id = ?", id);
        update(ctx, "delete from tctg_agl_attr_group_locale where agl_attr_group_id = ?", id);
        GenCtgAtgAttrGroupTable.delete(ctx, id);
        AttrGroupCache.getInstance().remove(id);
        return true;
    }

    /** Adds a node (or, node id -1, the whole spec) to a group. */
    public static void add(AustinContext ctx, int groupId, SpecNodeId id, boolean listed) throws Exception {
        // Node id -1 stands for the whole spec: it is stored as an R row on the spec's current
        // root node, or on -1 when the spec has no current root.
        if (id.getNodeId() == -1) {
            setRow(ctx, groupId, id.getSpecId(), rootId(ctx, id.getSpecId()), "R");
        } else {
            // Closes any N row for this node first, so adding back a node that was left out
            // cancels that exclusion. A new row is written only when the node is not already a
            // member.
            end(ctx, groupId, id.getSpecId(), id.getNodeId(), "N");
            if (!isMember(ctx, groupId, id.getNodeId())) setRow(ctx, groupId, id.getSpecId(), id.getNodeId(), listed ? "L" : "D");
        }
        AttrGroupCache.getInstance().remove(groupId);
    }

    /** Takes a node (or, node id -1, the whole spec) out of a group. */
    public static void remove(AustinContext ctx, int groupId, SpecNodeId id, boolean listed) throws Exception {
        if (id.getNodeId() == -1) {
            // For the whole spec, only the open R row is closed; node rows of the spec stay as
            // they are.
            end(ctx, groupId, id.getSpecId(), -1, null);
        } else {
            // Passing null closes the node's open non-R rows of every kind.
            end(ctx, groupId, id.getSpecId(), id.getNodeId(), null);
            // A node that is still a member after that, for example through its spec's R row, gets
            // an N row that leaves it out.
            if (isMember(ctx, groupId, id.getNodeId())) setRow(ctx, groupId, id.getSpecId(), id.getNodeId(), "N");
        }
        AttrGroupCache.getInstance().remove(groupId);
    }

    public static void add(AustinContext ctx, int groupId, StaticAttributeSelection sel) throws Exception {
        for (Iterator it = sel.getSpecNodeIds().iterator(); it.hasNext();) {
            SpecNodeId id = (SpecNodeId) it.next();
            add(ctx, groupId, id, true);
            sel.setFirstSpecNodeAdded(id);
        }
    }

    public static void remove(AustinContext ctx, int groupId, StaticAttributeSelection sel) throws Exception {
        for (Iterator it = sel.getSpecNodeIds().iterator(); it.hasNext();) remove(ctx, groupId, (SpecNodeId) it.next(), true);
    }

    /** Adds the selected nodes; returns the spec and node id of the first, or {-1, -1}. */
    public static int[] add(AustinContext ctx, int groupId, AttributeSelection sel) throws Exception {
        // Column 0 of each row is the spec id and column 1 the node id, following the select list
        // given here.
        String[][] rows = (String[][]) new Query(ctx, sel.getNodesQueryStr("nod_spec_id, nod_id", false), null).execute(String2DProcessor.inst());
        int[] first = {-1, -1};
        for (int i = 0; i < rows.length; i++) {
            SpecNodeId id = new SpecNodeId(Integer.parseInt(rows[i][0]), Integer.parseInt(rows[i][1]));
            add(ctx, groupId, id, false);
            // Only the first row gives the returned pair; an empty selection keeps {-1, -1}.
            if (i == 0) first = new int[] {id.getSpecId(), id.getNodeId()};
        }
        return first;
    }

    /** Adds the selected specs as wholes; returns the id of the first, or -1. */
    public static int addDynamicSpecs(AustinContext ctx, int groupId, AttributeSelection sel) throws Exception {
        String[][] rows = (String[][]) new Query(ctx, sel.getSpecsQueryStr(), null).execute(String2DProcessor.inst());
        // The spec id is read from the second column of the specs query.
        for (String[] r : rows) add(ctx, groupId, new SpecNodeId(Integer.parseInt(r[1]), -1), false);
        return rows.length == 0 ? -1 : Integer.parseInt(rows[0][1]);
    }

    /** Takes the selected specs (spec-only selection) or nodes out of a group. */
    public static void remove(AustinContext ctx, int groupId, AttributeSelection sel) throws Exception {
        // A spec-only selection removes whole specs; any other selection removes its nodes one by
        // one.
        if (sel.isSpecOnly()) {
            String[][] rows = (String[][]) new Query(ctx, sel.getSpecsQueryStr(), null).execute(String2DProcessor.inst());
            for (String[] r : rows) remove(ctx, groupId, new SpecNodeId(Integer.parseInt(r[1]), -1), false);
        } else {
            String[][] rows = (String[][]) new Query(ctx, sel.getNodesQueryStr("nod_spec_id, nod_id", false), null).execute(String2DProcessor.inst());
            for (String[] r : rows) remove(ctx, groupId, new SpecNodeId(Integer.parseInt(r[0]), Integer.parseInt(r[1])), false);
        }
    }

    private static boolean isMember(AustinContext ctx, int groupId, int nodeId) throws Exception {
        return ((int[]) new Query(ctx, "select count(*) from agd where agd_attr_group_id = ? and agd_node_id = ?",
            new Object[] {groupId, nodeId}).execute(Int1DProcessor.inst()))[0] > 0;
    }

    private static int rootId(AustinContext ctx, int specId) throws Exception {
        int[] ids = (int[]) new Query(ctx, "select nod_id from nod where nod_spec_id = ? and nod_type = 'ROOTNODE'"
            + " and nod_next_version_id = 999999999", new Object[] {specId}).execute(Int1DProcessor.inst());
        // Only the current root node counts (next version 999999999); -1 when there is none.
        return ids.length == 0 ? -1 : ids[0];
    }

    private static void setRow(AustinContext ctx, int groupId, int specId, int nodeId, String included) throws Exception {
        // An R row is closed spec-wide (node -1), which leaves one open R row for the group and
        // spec once the insert below is done. Other kinds close only this node's open row of the
        // same kind.
        end(ctx, groupId, specId, "R".equals(included) ? -1 : nodeId, included);
        // The columns are group, spec, node, kind, start version and end version; each row opens
        // at a fresh id and stays current until it is closed.
        update(ctx, "insert into tctg_agn_attr_group_node values (?, ?, ?, ?, ?, 999999999)",
            groupId, specId, nodeId, included, GenTable.nextId(ctx));
    }

    /** Ends the current member rows of a spec's node (node -1: of the spec as a whole), of one kind or (null) all kinds. */
    private static void end(AustinContext ctx, int groupId, int specId, int nodeId, String included) throws Exception {
        // Example: end(ctx, 7, 12, 34, "N") sets a fresh next version on the open rows of group 7
        // and spec 12 whose node is 34, whose kind is not R and whose kind is N.
        String where = " where agn_attr_group_id = ? and agn_spec_id = ? and agn_next_version_id = 999999999";
        // The first parameter is the new closing version; the group and spec ids fill the two
        // placeholders of where, and the node and kind are written into the text.
        Object[] params = {GenTable.nextId(ctx), groupId, specId};
        if (nodeId == -1) where += " and agn_included = 'R'";
        else where += " and agn_node_id = " + nodeId + " and agn_included <> 'R'";
        if (included != null) where += " and agn_included = '" + included + "'";
        new Query(ctx, "update tctg_agn_attr_group_node set agn_next_version_id = ?" + where, params).executeUpdate();
    }

    private static int update(AustinContext ctx, String sql, Object... params) throws Exception {
        // Returns the number of rows the statement changed.
        return new Query(ctx, sql, params).executeUpdate();
    }
}
