/*
 * Rewrites the parameters of a placed module: deleteOldParams removes every row for the instance,
 * and addNewParam inserts one name/value row. Deleting first keeps names from repeating, since
 * MyHome.getParam reads only the first row it finds. Both return the number of rows affected.
 */
package trigo_customization.common;

import austin.context.AustinContext;
import austin.db.Query;

/** Writes the parameters of a module placed on a home page (tper_prm_module_param). */
public class SaveParams {

    public static int deleteOldParams(AustinContext ctx, int instanceId) throws Exception {
        return new Query(ctx, "delete from tper_prm_module_param where prm_instance_id = ?", new Object[] {instanceId}).executeUpdate();
    }

    public static int addNewParam(AustinContext ctx, int instanceId, String name, String value) throws Exception {
        return new Query(ctx, "insert into tper_prm_module_param (prm_instance_id, prm_name, prm_value) values (?, ?, ?)",
            new Object[] {instanceId, name, value}).executeUpdate();
    }
}
