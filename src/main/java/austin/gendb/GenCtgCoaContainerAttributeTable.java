package austin.gendb;

import austin.context.AustinContext;

/** The attributes of the containers (catalogs, hierarchies): rows of tctg_coa_container_attribute. */
public class GenCtgCoaContainerAttributeTable extends GenTable {

    private static final GenCtgCoaContainerAttributeTable INSTANCE = new GenCtgCoaContainerAttributeTable();

    private GenCtgCoaContainerAttributeTable() {
        super("tctg_coa_container_attribute", GenCtgCoaContainerAttribute.class);
    }

    /** The attribute values of a container, each attribute's in order. */
    public static GenCtgCoaContainerAttribute[] getByContainer(AustinContext ctx, int containerId) throws Exception {
        // Sorting by name and then seq keeps all values of one attribute together, in seq order.
        return (GenCtgCoaContainerAttribute[]) INSTANCE.select(ctx, "coa_container_id = ? order by coa_name, coa_seq", containerId);
    }

    public static int insert(AustinContext ctx, GenCtgCoaContainerAttribute row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    public static int deleteByContainer(AustinContext ctx, int containerId) throws Exception {
        // Removes every attribute and value of the container at once. This table offers no delete
        // for a single attribute.
        return INSTANCE.delete(ctx, "coa_container_id = ?", containerId);
    }

    /** The (first) value of an attribute of a container, or null. */
    public static GenCtgCoaContainerAttribute getByContainerName(AustinContext ctx, int containerId, String name) throws Exception {
        // Ordering by seq puts the value with the lowest seq first.
        return (GenCtgCoaContainerAttribute) INSTANCE.selectOne(ctx, "coa_container_id = ? and coa_name = ? order by coa_seq", containerId, name);
    }
}
