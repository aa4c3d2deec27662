/*
 * Static access to tctg_ver_version through one shared GenTable instance. Each method forwards to
 * a base operation (selectOne, select, insertBean, updateBean or delete) with a where-clause whose
 * placeholders are bound to the trailing arguments in order. The constructor is private, so
 * INSTANCE is the only object and inst() hands it out.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgVerVersionTable extends GenTable {

    private static final GenCtgVerVersionTable INSTANCE = new GenCtgVerVersionTable();

    private GenCtgVerVersionTable() {
        super("tctg_ver_version", GenCtgVerVersion.class);
    }

    public static GenCtgVerVersionTable inst() {
        return INSTANCE;
    }

    public static GenCtgVerVersion getById(AustinContext ctx, int id) throws Exception {
        // The base's single-row result is cast to the bean type given to the constructor.
        return (GenCtgVerVersion) INSTANCE.selectOne(ctx, "ver_id = ?", id);
    }

    /** The recorded versions of a container (ContainerTypeEnum db value), the latest first. */
    public static GenCtgVerVersion[] getByContainer(AustinContext ctx, String containerType, int containerId) throws Exception {
        return (GenCtgVerVersion[]) INSTANCE.select(ctx, "ver_container_type = ? and ver_container_id = ? order by ver_id desc",
            containerType, containerId);
    }

    public static int insert(AustinContext ctx, GenCtgVerVersion ver) throws Exception {
        return INSTANCE.insertBean(ctx, ver);
    }

    public static int update(AustinContext ctx, GenCtgVerVersion ver) throws Exception {
        // The row to change is picked by the bean's own id, so the bean must carry the id of a
        // stored row; with an id no row has, the where-clause matches nothing.
        return INSTANCE.updateBean(ctx, ver, "ver_id = ?", ver.getId());
    }

    /** Drops the versions of a container after a version (all of them for -1). */
    public static int deleteAfter(AustinContext ctx, String containerType, int containerId, int version) throws Exception {
        // Rows go only when ver_id is strictly greater: with version 5, ids 6, 7 and up are
        // removed and 5 stays; with -1, every non-negative id matches.
        return INSTANCE.delete(ctx, "ver_container_type = ? and ver_container_id = ? and ver_id > ?", containerType, containerId, version);
    }
}
