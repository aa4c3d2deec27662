package trigo_content.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.gendb.GenCtgInrInheritanceRule;
import austin.gendb.GenCtgInrInheritanceRuleTable;
import austin.gendb.GenTable;
import austin.util.Configuration;

import java.util.List;

/**
 * Writes the inheritance rules (see the inheritance section of schema.sql): a rule names a catalog
 * or hierarchy, whose entries may inherit the values of the attributes of an attribute collection,
 * and its paths, the containers they inherit them from in order. A change ends the rule's current
 * rows and writes new ones as of a new version, so the older versions keep the rule as it was.
 */
public class InheritanceRulesMgr {

    /** Whether the install turned inheritance off (setting disable_inheritance=true). */
    public static final boolean inheritanceDisabled = "true".equals(Configuration.getValue("disable_inheritance", "false"));

    /** Writes a rule (a new one for id -1) with its paths (container type and id each, in order); returns its id. */
    public static int save(AustinContext ctx, int id, String name, String containerType, int containerId, int attrGroupId,
                           List<String[]> paths) throws Exception {
        // The version comes first so that end closes the old rows at version - 1 and the new rows
        // start at version.
        int version = GenTable.nextId(ctx);
        if (id < 0) id = GenTable.nextId(ctx);
        else end(ctx, id, version);
        GenCtgInrInheritanceRuleTable.insert(ctx, new GenCtgInrInheritanceRule(id, ctx.getCompanyId(), name, containerId, containerType,
            attrGroupId, version));
        for (int i = 0; i < paths.size(); i++) {
            // Rows ending at 999999999 count as current; end closes exactly those. The second
            // column is the path's place in order. An id that is not a number throws after the
            // earlier paths were written.
            new Query(ctx, "insert into tctg_inp_inheritance_path values (?, ?, ?, ?, ?, 999999999)",
                new Object[] {id, i, Integer.parseInt(paths.get(i)[1]), paths.get(i)[0], version}).executeUpdate();
        }
        return id;
    }

    /** Deletes a rule: from a new version on it is gone. */
    public static void delete(AustinContext ctx, int id) throws Exception {
        // Nothing new is written, so from this version on the rule has no rows.
        end(ctx, id, GenTable.nextId(ctx));
    }

    /** Ends the current rows of a rule and its paths before a version. */
    private static void end(AustinContext ctx, int id, int version) throws Exception {
        // version - 1 is the last version the old rows still belong to.
        GenCtgInrInheritanceRuleTable.endVersion(ctx, id, version - 1);
        new Query(ctx, "update tctg_inp_inheritance_path set inp_next_version_id = ? where inp_rule_id = ? and inp_next_version_id = 999999999",
            new Object[] {version - 1, id}).executeUpdate();
    }
}
