package austin.gendb;

import austin.context.AustinContext;

/**
 * Table access for tsec_cap_ctg_access_prv; rows are picked by container and role, or by company
 * and container type.
 */
public class GenSecCapCtgAccessPrvTable extends GenTable {

    private static final GenSecCapCtgAccessPrvTable INSTANCE = new GenSecCapCtgAccessPrvTable();

    private GenSecCapCtgAccessPrvTable() {
        super("tsec_cap_ctg_access_prv", GenSecCapCtgAccessPrv.class);
    }

    public static GenSecCapCtgAccessPrvTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenSecCapCtgAccessPrv row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    /** The privileges of a role in a container (ContainerTypeEnum db name), in order. */
    public static GenSecCapCtgAccessPrv[] getByContainerRole(AustinContext ctx, String containerType, int containerId, int roleId)
            throws Exception {
        // Ordered by cap_seq, so the caller gets the collections in their stored order.
        return (GenSecCapCtgAccessPrv[]) INSTANCE.select(ctx, "cap_container_type = ? and cap_container_id = ? and cap_role_id = ? "
            + "order by cap_seq", containerType, containerId, roleId);
    }

    /** The privileges set in the containers of a type of a company. */
    public static GenSecCapCtgAccessPrv[] getByContainerType(AustinContext ctx, int companyId, String containerType) throws Exception {
        // Sorted by container, then role, then seq, so the rows of one container and role come out
        // next to each other and in order, ready to be grouped in one pass.
        return (GenSecCapCtgAccessPrv[]) INSTANCE.select(ctx, "cap_company_id = ? and cap_container_type = ? "
            + "order by cap_container_id, cap_role_id, cap_seq", companyId, containerType);
    }

    /** Deletes the privileges of a role in a container. */
    public static int delete(AustinContext ctx, String containerType, int containerId, int roleId) throws Exception {
        // Container type and id pick the container without the company, and all the role's
        // collections there go, so replacing them means re-inserting the whole list.
        return INSTANCE.delete(ctx, "cap_container_type = ? and cap_container_id = ? and cap_role_id = ?", containerType, containerId, roleId);
    }
}
