/*
 * Keeps named values per role in tsec_rat_role_attributes through one shared instance. A value is
 * read by role and name, set by replacing any earlier row under that name, and removed singly or
 * for the whole role.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecRatRoleAttributesTable extends GenTable {

    private static final GenSecRatRoleAttributesTable INSTANCE = new GenSecRatRoleAttributesTable();

    private GenSecRatRoleAttributesTable() {
        super("tsec_rat_role_attributes", GenSecRatRoleAttributes.class);
    }

    public static GenSecRatRoleAttributesTable inst() {
        return INSTANCE;
    }

    public static GenSecRatRoleAttributes get(AustinContext ctx, int roleId, String name) throws Exception {
        // Matches role and name without the company, so the role id alone scopes the lookup.
        return (GenSecRatRoleAttributes) INSTANCE.selectOne(ctx, "rat_role_id = ? and rat_name = ?", roleId, name);
    }

    /** Sets the value, replacing the one kept under that name. */
    public static void set(AustinContext ctx, GenSecRatRoleAttributes attr) throws Exception {
        // Deleting first is what makes this a replace: if the insert ran first, this delete would
        // remove the new row as well.
        delete(ctx, attr.getRoleId(), attr.getName());
        INSTANCE.insertBean(ctx, attr);
    }

    public static int delete(AustinContext ctx, int roleId, String name) throws Exception {
        return INSTANCE.delete(ctx, "rat_role_id = ? and rat_name = ?", roleId, name);
    }

    public static int deleteByRole(AustinContext ctx, int roleId) throws Exception {
        // Removes every named value of the role at once.
        return INSTANCE.delete(ctx, "rat_role_id = ?", roleId);
    }
}
